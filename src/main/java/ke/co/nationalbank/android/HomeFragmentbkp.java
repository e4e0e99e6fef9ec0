package ke.co.nationalbank.android;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Typeface;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.renlelix.encryption.MCrypt;
import com.renlelix.utils.Installation;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import widget.BezelImageView;

/**
 * Listens for two callbacks: onRefresh, fired by the swipe layout, forces a server reload through
 * initializeApp(true), and onMapReady, from CustomMapFragment's listener interface, sets up the
 * camera and starts the nearest-location lookup. Most click handlers cast getActivity() to
 * HomeActivity, so the fragment must be hosted by that activity or those taps throw
 * ClassCastException.
 */
public class HomeFragmentbkp extends Fragment implements CustomMapFragment.OnMapReadyListener,
        SwipeRefreshLayout.OnRefreshListener {

    /**
     * Static, so it outlives this instance. onResume reads it only when reloadMap is false; when
     * it is set, onResume clears it and HomeActivity.reloadActivity() rebuilds the screen, so any
     * code that sets it gets exactly one reload on the next resume.
     */
    public static boolean REBUILD_STOCKS_CARD = false;
    /**
     * Header text that buildNewsCard writes into the news card; because it is public and static, a
     * value set anywhere applies to every later build of the card in any instance.
     */
    public static String HOME_FRAGMENT_HEADLINES_TITLE = "News";
    private ImageView imgNewsHeadline1;
    private ImageView imgNewsHeadline2;
    private ImageView imgMortgageHeadline1;
    private ImageView imgMortgageHeadline2;
    private ImageView imgMortgageHeadline3;
    private ImageView imgFromCurrency;
    private TextView txtMortgageHeadlineTitle1;
    private TextView txtMortgageHeadlineTitle2;
    private TextView txtMortgageHeadlineTitle3;
    private TextView txtMortgageSummary1;
    private TextView txtMortgageSummary2;
    private TextView txtMortgageSummary3;
    private TextView txtMortgagePrice1;
    private TextView txtMortgagePrice2;
    private TextView txtMortgagePrice3;
    private TextView txtNewsHeadlineTitle1;
    private TextView txtNewsHeadlineTitle2;
    private TextView txtNewsSummary1;
    private TextView txtNewsSummary2;
    private RelativeLayout layoutMortgageItem1;
    private RelativeLayout layoutMortgageItem2;
    private RelativeLayout layoutMortgageItem3;
    private RelativeLayout layoutNews1;
    private RelativeLayout layoutNews2;
    private RelativeLayout layoutProfile;
    private LinearLayout layoutForexCalculator;
    private RelativeLayout layoutMortgage;
    private RelativeLayout layoutMap;
    private LinearLayout layoutForex;
    private LinearLayout layoutStocks;
    private LinearLayout layoutTopServices;
    private LinearLayout layoutDeals;
    private LinearLayout layoutPromo;
    private RelativeLayout layoutOpenStocks;
    private RelativeLayout layoutOpenForex;
    private LinearLayout layoutOpenHeadlines;
    private LinearLayout layoutOpenMortgage;
    private RelativeLayout layoutNearbyMapHolder;
    private RelativeLayout layoutMapFragmentHolder;
    private LinearLayout layoutStocksPortfolio;
    private RelativeLayout linkOpenAcc;
    private LinearLayout layoutOpenAcc;
    private LinearLayout layoutNewsCard;
    private EditText txtToAmount;
    private EditText txtFromAmount;
    private TextView txtFromCurrency;
    private TextView txtToCurrency;
    private TextView txtOpenStocks;
    private TextView txtOpenForex;
    private TextView txtOpenHeadlines;
    private TextView txtOpenMortgage;
    private TextView txtStocksPortfolio;
    private TextView txtLinkDeals;
    private TextView txtLinkPromo;
    private ImageView imgForexConverterIndicator;
    private ImageView linkNegotiate;
    private TextView txtSectionNameForex;
    private TextView txtSectionNameMortgage;
    private TextView txtSectionNameNewsCard;
    private TextView txtSectionNameForexCalculator;
    private TextView txtSectionNameDeals;
    private TextView txtSectionNameStocks;
    private TextView txtSectionNameOpenAcc;
    private TextView txtSectionNamePromo;
    private LinearLayout linkEmail;
    private LinearLayout linkShare;
    private LinearLayout linkCall;
    private LoaderManager.LoaderCallbacks<Cursor> mCallbacks;
    private RelativeLayout linkTopService1;
    private RelativeLayout linkTopService2;
    private RelativeLayout linkTopService3;
    private RelativeLayout linkTopService4;
    private TextView txtTopService1;
    private TextView txtTopService2;
    private TextView txtTopService3;
    private TextView txtTopService4;
    private ImageView imgTopService1;
    private ImageView imgTopService2;
    private ImageView imgTopService3;
    private ImageView imgTopService4;
    private TextView txtEmailLink;
    private TextView txtTopServiceLabel;
    private TextView txtTopServiceSeparator;
    private ViewPager offersPager;
    private ViewPager accountsPager;
    private TextView txtTimeToNearest;
    private TextView txtNearestBankingLocation;
    private TextView txtViewLocations;
    private LinearLayout layoutOpenLinkMap;
    private TextView txtAccessMobileBanking;
    private TextView txtAccessAnalytics;
    private LinearLayout linkAccessMobileBanking;
    private LinearLayout linkAccessAnalytics;
    /**
     * Static, so it points at the profile image of the most recently inflated view; each
     * onCreateView replaces it, and buildProfileCard fills it when the user has a non-empty image
     * URL.
     */
    public static BezelImageView imgProfile;
    private ImageView imgKCBStockStats;
    private SwipeRefreshLayout layoutRefresh;
    private LinearLayout layoutLoading;
    private LinearLayout linkOpenMoreOffers;
    private TextView txtOpenAccLink;
    private LinearLayout linkOpenMoreDeals;
    private TextView txtOpenAccSummary;
    /**
     * Card switches (which cards show, and the user's chosen currencies) loaded by UserUtils in
     * onActivityCreated; initializeApp, onMapReady, displayMarketsData and fetchMyForexList all
     * read it, so it must be set before any of them run.
     */
    private HomeCards homeCards;
    /**
     * Contact numbers, addresses and the app version loaded by UserUtils; the call, email,
     * negotiate and update-dialog paths read their values from it.
     */
    private AppConfigs appConfigs;
    private Typeface tfThin;
    /**
     * tf3 and tfTitle are static and each onCreate reassigns them, so every instance shares
     * whichever typeface objects were loaded last.
     */
    private static Typeface tf3;
    private OffersAdapter offersAdapter;
    private SharedPreferences settings;
    private DealsAdapter dealsAdapter;
    private BillerAdapter billerAdapter;
    private TreeMap<String, Long> topServicesMap = new TreeMap<>();
    private AlertDialog updateAppDialog;
    private AlertDialog resultDialog;
    private AlertDialog forexConverterDialog;
    private AlertDialog negotiateDialog;
    private FirebaseAnalytics mFirebaseAnalytics;
    private MyApplication app;
    private SharedPreferences.Editor editor;
    /**
     * Currency codes the user picked, parsed by fetchMyForexList; InitializeTask filters cached
     * rates against it, which is why onActivityCreated loads it before initializeApp runs.
     */
    private ArrayList<String> myForexList = new ArrayList<>();
    /**
     * Shared number formatter for rates, portfolio totals and bill amounts: US locale with ',' as
     * grouping separator and the library default of at most three fraction digits, so 1234567.5
     * prints as "1,234,567.5" and 1234.5678 as "1,234.568".
     */
    private DecimalFormat formatter;
    private Typeface tf;
    private Typeface tf2;
    private static Typeface tfTitle;
    private ForexItemAdapter toForexItemAdapter;
    private TextWatcher textWatcherFrom;
    private TextWatcher textWatcherTo;
    /**
     * The two converter watchers are replaced together by setForexCalculatorTextListeners; each
     * watcher detaches both before writing the other field and reattaches them afterwards, which
     * keeps one edit from triggering the opposite conversion.
     */
    private ForexFromTextWatcher forexTextWatcherFrom;
    private ForexToTextWatcher forexTextWatcherTo;
    private ImageView imgToCurrency;
    /**
     * Fraction of the pager width each deal page takes; DealsAdapter returns it from getPageWidth.
     * The 0.4 start value holds only until onActivityCreated parses the page_width_deals string
     * resource over it.
     */
    private static float pageWidthDeals = 0.4f;
    private CustomMapFragment mMapFragment;
    private int ONLINE_LOADER_ID = 1;
    /**
     * Position used for nearby lookups and route drawing, set in onMapReady.
     * LoadInitialAppDataTask falls back to DEFAULT_LATITUDE and DEFAULT_LONGITUDE while it is
     * null, and setNearestBankLocationInfo skips the route then.
     */
    private LatLng myPosition;
    /**
     * Assigned by the getMapAsync callback in buildMapCard and null until then; every use sits
     * inside a try block, so calls made before the map arrives are swallowed or only logged.
     */
    private GoogleMap mMap;
    private int downSampleImageWidth;
    private int position;
    private boolean fetchedOnline = false;
    private boolean belowBankingDashboard;
    private String jobCategory;
    private int userHasAccountFlag;
    private ArrayList<Mortgage> mortgageProperties = new ArrayList<>();
    private ArrayList<Event> lstNews = new ArrayList<>();
    private ArrayList<ForexItem> lstForexItems = new ArrayList<>();
    /**
     * Currencies offered by the converter's picker dialog. InitializeTask fills it with every
     * cached rate, while LoadInitialAppDataTask replaces it with only the EUR, USD and GBP rows
     * whenever it fetched any of them.
     */
    private ArrayList<ForexItem> lstForexItems_original = new ArrayList<>();
    private ArrayList<Stock> lstStocks = new ArrayList<>();
    private ArrayList<BankLocation> bankLocations = new ArrayList<>();
    /**
     * Currency whose rates both converter watchers use; null until buildForexCalculatorCard takes
     * the first shown rate, and the watchers skip conversion while it is null.
     */
    private ForexItem selectedForexItem;
    private Stock kcbStock;
    private LinearLayout layoutKCBStockCard;
    private TextView txtKCBStockName;
    private TextView txtKCBStockValue;
    private TextView txtKCBStockGain;
    /**
     * Services for the quick slots, built by topServices_Ke from the user's saved list followed by
     * default codes; the list order decides which service lands in which slot.
     */
    private ArrayList<TopService> userTopServicesArray = new ArrayList<>();
    private TextView txtSectionNameKCBCard;
    private int profileImageWidth;
    private int profileImageHeight;
    private static float pageWidthBillers = 0.3f;
    /**
     * Upper bound on stock rows in buildStocksCard; with five stocks only indexes 0, 1 and 2 get
     * rows.
     */
    public static final int NUM_STOCKS_TO_SHOW = 3;
    private static final int SLIDESHOW_IMAGE_DURATION = 10000;
    private static final int FADE_IN_TIME = 200;
    /**
     * Request code used when asking for the call permission; onRequestPermissionsResult dials only
     * for this code.
     */
    public static final int PERMISSIONS_CALL_PHONE_REQUEST_CODE = 11;
    /**
     * Layout inflated by onCreateView. It is reset to home_fragment straight after inflation, so
     * any other value set on this static field applies to a single inflation only.
     */
    public static int HOME_FRAGMENT_LAYOUT_RESOURCE = R.layout.home_fragment;
    /**
     * Promo card title; buildOffersCard shows it, and LoadInitialAppDataTask replaces it with the
     * server's "offers_header" value when the response carries one.
     */
    public static String offersCardTitle = "You may like...";
    private ViewPager billsPager;

    /**
     * Camera and request fallbacks: onMapReady animates to zoom 12.6 after each camera move, and
     * the default coordinates stand in whenever no device location is available.
     */
    private static final float DEFAULT_ZOOM = 12.6f;
    public static final double DEFAULT_LATITUDE = 0.400000;
    public static final double DEFAULT_LONGITUDE = 37.850000;

    private static final boolean DEBUG = false;
    /**
     * Set by openLocationSettingsActivity before leaving for the system location settings;
     * onResume clears it and reloads HomeActivity, so coming back from settings rebuilds the map
     * with the new location state.
     */
    public static boolean reloadMap = false;
    /**
     * Up to three service codes with weights, sent to the server by LoadInitialAppDataTask.
     * topServices_Ke builds it as code plus " 4", then separator, code plus " 3", separator, code
     * plus " 2"; with no saved services it becomes "MB2BPT 4", "ATS 3" and "MPS 2" joined by
     * Configs.PARAMS_SEPARATOR. The fixed-set branches leave it empty.
     */
    String userTopServices = "";
    /**
     * Switches the stock card between market mode and portfolio mode. Both loading tasks set it
     * from their background threads, and addStockHeader, addStockItem, addStockLink and
     * openStocksActivity read it while building or on tap.
     */
    public static boolean displayStockPortfolio = false;
    public static final String ARG_BELOW_BANKING_DASHBOARD = "BELOWBANKING";

    /**
     * Lists filled elsewhere and consumed here: initializeApp moves their contents into the
     * instance lists and clears them, so each batch is shown by one instance only.
     */
    public static ArrayList<Event> digestNewsList = new ArrayList<>();
    public static ArrayList<ForexItem> digestForexList = new ArrayList<>();
    public static ArrayList<Stock> digestStockList = new ArrayList<>();

    /**
     * Static lists behind the offers and deals pagers; the adapters' getCount returns their size,
     * so every change must be followed by notifyPagerAdapters before the pager next lays out.
     */
    public static ArrayList<Offer> offers = new ArrayList<>();
    public static ArrayList<Deal> deals = new ArrayList<>();
    /**
     * One-shot flag read by buildMapCard: when set, the map card shows an install prompt in place
     * of a map, and the flag is cleared straight away.
     */
    public static boolean googlePlayServicesNotInstalled = false;

    /**
     * Public no-argument constructor, required because the framework recreates fragments by
     * reflection; configuration goes through create() and the arguments bundle instead.
     */
    public HomeFragmentbkp() {

    }

    /**
     * Stores the flag in the arguments bundle, which the framework keeps across recreation;
     * onActivityCreated reads it back. An instance built with the bare constructor has no
     * arguments and fails at that read.
     */
    public static HomeFragmentbkp create(boolean belowBankingDashboard) {
        HomeFragmentbkp homeFragment = new HomeFragmentbkp();
        Bundle args = new Bundle();
        args.putBoolean(ARG_BELOW_BANKING_DASHBOARD, belowBankingDashboard);
        homeFragment.setArguments(args);
        return homeFragment;
    }

    /**
     * Loads the typefaces every build method uses; createFromAsset reads from the activity's
     * assets, so the fragment must already be attached here. tfTitle loads the same file as tf2
     * but is kept as a separate static.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tfThin = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Thin.ttf");
        tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Light.ttf");
        tf2 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf");
        tf3 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Medium.ttf");
        tfTitle = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflates without attaching (false) because the framework adds the returned view to the
        // container itself.
        ViewGroup rootView = (ViewGroup) inflater.inflate(
                HOME_FRAGMENT_LAYOUT_RESOURCE, container, false);
        if (HOME_FRAGMENT_LAYOUT_RESOURCE != R.layout.home_fragment) {
            HOME_FRAGMENT_LAYOUT_RESOURCE = R.layout.home_fragment;
        }

        //top services
        layoutTopServices = rootView.findViewById(R.id.top_services_holder);
        // Views for the bills card; these fields are declared further down, next to the bills
        // code.
        layoutBillers = rootView.findViewById(R.id.layout_billers);
        linkTopService1 = rootView.findViewById(R.id.top_service_link_1);
        linkTopService2 = rootView.findViewById(R.id.top_service_link_2);
        linkTopService3 = rootView.findViewById(R.id.top_service_link_3);
        linkTopService4 = rootView.findViewById(R.id.top_service_link_4);
        txtTopServiceLabel = rootView.findViewById(R.id.top_services_label);
        txtTopServiceSeparator = rootView.findViewById(R.id.top_service_separator);
        txtTopService1 = rootView.findViewById(R.id.top_service_label_1);
        txtTopService2 = rootView.findViewById(R.id.top_service_label_2);
        txtTopService3 = rootView.findViewById(R.id.top_service_label_3);
        txtTopService4 = rootView.findViewById(R.id.top_service_label_4);
        imgTopService1 = rootView.findViewById(R.id.top_service_image_1);
        imgTopService2 = rootView.findViewById(R.id.top_service_image_2);
        imgTopService3 = rootView.findViewById(R.id.top_service_image_3);
        imgTopService4 = rootView.findViewById(R.id.top_service_image_4);
        layoutRefresh = rootView.findViewById(R.id.list_swipe);
        layoutLoading = rootView.findViewById(R.id.loading_layout);
        offersPager = rootView.findViewById(R.id.promo_banner_Page);

        //open accounts
        txtOpenAccSummary = rootView.findViewById(R.id.open_acc_summary);
        txtSectionNameOpenAcc = rootView.findViewById(R.id.section_name_open_acc);
        linkOpenAcc = rootView.findViewById(R.id.open_acc_link);
        txtOpenAccLink = rootView.findViewById(R.id.open_acc_link_text);
        layoutOpenAcc = rootView.findViewById(R.id.layout_open_acc);

        //map
        txtViewLocations = rootView.findViewById(R.id.view_locations);
        txtTimeToNearest = rootView.findViewById(R.id.time);
        txtNearestBankingLocation = rootView.findViewById(R.id.place);
        layoutOpenLinkMap = rootView.findViewById(R.id.open_link_layout);
        layoutMapFragmentHolder = rootView.findViewById(R.id.map_fragment_holder);

        txtSectionNameMortgage = rootView.findViewById(R.id.section_name_mortgage);
        txtSectionNameForexCalculator = rootView.findViewById(R.id.section_name_forex_calculator);
        txtSectionNameNewsCard = rootView.findViewById(R.id.section_name_news);

        //promo banner
        txtSectionNamePromo = rootView.findViewById(R.id.section_name_promo_banner);
        txtLinkPromo = rootView.findViewById(R.id.open_more_offers_label);
        linkOpenMoreOffers = rootView.findViewById(R.id.open_more_offers);
        linkEmail = rootView.findViewById(R.id.link_email);
        linkShare = rootView.findViewById(R.id.link_share);
        linkCall = rootView.findViewById(R.id.link_call);
        txtEmailLink = rootView.findViewById(R.id.text_email);
        layoutPromo = rootView.findViewById(R.id.layout_promo_banner);

        //deals banner
        layoutDeals = rootView.findViewById(R.id.layout_deals_banner);
        dealsPager = rootView.findViewById(R.id.deals_banner_Page);
        txtSectionNameDeals = rootView.findViewById(R.id.section_name_deals_banner);
        txtLinkDeals = rootView.findViewById(R.id.open_more_deals_label);
        linkOpenMoreDeals = rootView.findViewById(R.id.open_more_deals);

        layoutStocks = rootView.findViewById(R.id.layout_stocks);
        layoutForex = rootView.findViewById(R.id.layout_forex);
        layoutMap = rootView.findViewById(R.id.layout_map);
        layoutMortgage = rootView.findViewById(R.id.layout_mortgage_card);
        layoutProfile = rootView.findViewById(R.id.layout_holder_profile);
        layoutNewsCard = rootView.findViewById(R.id.layout_news_card);

        txtMortgageHeadlineTitle1 = rootView.findViewById(R.id.headline_title_1_mortgage);
        txtMortgageHeadlineTitle2 = rootView.findViewById(R.id.headline_title_2_mortgage);
        txtMortgageHeadlineTitle3 = rootView.findViewById(R.id.headline_title_3_mortgage);
        txtMortgageSummary1 = rootView.findViewById(R.id.summary_name_1_mortgage);
        txtMortgageSummary2 = rootView.findViewById(R.id.summary_name_2_mortgage);
        txtMortgageSummary3 = rootView.findViewById(R.id.summary_name_3_mortgage);
        txtMortgagePrice1 = rootView.findViewById(R.id.price_1_mortgage);
        txtMortgagePrice2 = rootView.findViewById(R.id.price_2_mortgage);
        txtMortgagePrice3 = rootView.findViewById(R.id.price_3_mortgage);

        imgMortgageHeadline1 = rootView.findViewById(R.id.headline_image_1_mortgage);
        imgMortgageHeadline2 = rootView.findViewById(R.id.headline_image_2_mortgage);
        imgMortgageHeadline3 = rootView.findViewById(R.id.headline_image_3_mortgage);
        imgNewsHeadline1 = rootView.findViewById(R.id.headline_image_1_news);
        imgNewsHeadline2 = rootView.findViewById(R.id.headline_image_2_news);
        txtAccessMobileBanking = rootView.findViewById(R.id.access_mobile_banking_text);
        txtAccessAnalytics = rootView.findViewById(R.id.access_analytics_text);

        linkAccessAnalytics = rootView.findViewById(R.id.access_analytics_link);
        linkAccessMobileBanking = rootView.findViewById(R.id.access_mobile_banking_link);

        imgProfile = rootView.findViewById(R.id.profile_image);

        layoutMortgageItem1 = rootView.findViewById(R.id.layout_item_1_mortgage);
        layoutMortgageItem2 = rootView.findViewById(R.id.layout_item_2_mortgage);
        layoutMortgageItem3 = rootView.findViewById(R.id.layout_item_3_mortgage);

        layoutNews1 = rootView.findViewById(R.id.layout_item_1_news);
        layoutNews2 = rootView.findViewById(R.id.layout_item_2_news);

        layoutForexCalculator = rootView.findViewById(R.id.layout_forex_calculator);

        txtFromCurrency = rootView.findViewById(R.id.from_currency);
        txtToCurrency = rootView.findViewById(R.id.to_currency);
        txtFromAmount = rootView.findViewById(R.id.from_amount);
        txtToAmount = rootView.findViewById(R.id.to_amount);

        imgForexConverterIndicator = rootView.findViewById(R.id.forex_convert_indicator_image);

        imgFromCurrency = rootView.findViewById(R.id.from_image);

        txtNewsHeadlineTitle1 = rootView.findViewById(R.id.headline_title_1_news);
        txtNewsHeadlineTitle2 = rootView.findViewById(R.id.headline_title_2_news);
        txtNewsSummary1 = rootView.findViewById(R.id.summary_1_news);
        txtNewsSummary2 = rootView.findViewById(R.id.summary_2_news);

        imgMortgageHeadline1 = rootView.findViewById(R.id.headline_image_1_mortgage);
        imgMortgageHeadline2 = rootView.findViewById(R.id.headline_image_2_mortgage);
        imgMortgageHeadline3 = rootView.findViewById(R.id.headline_image_3_mortgage);

        layoutOpenForex = rootView.findViewById(R.id.open_forex_layout);
        txtOpenForex = rootView.findViewById(R.id.open_forex);

        layoutOpenHeadlines = rootView.findViewById(R.id.open_headlines_layout);
        txtOpenHeadlines = rootView.findViewById(R.id.open_headlines);

        layoutOpenMortgage = rootView.findViewById(R.id.open_properties_layout);
        txtOpenMortgage = rootView.findViewById(R.id.open_properties);

        layoutKCBStockCard = rootView.findViewById(R.id.layout_kcb_stock);
        txtSectionNameKCBCard = rootView.findViewById(R.id.section_name_kcb_stock);
        txtKCBStockName = rootView.findViewById(R.id.stock_name);
        txtKCBStockValue = rootView.findViewById(R.id.stock_value);
        txtKCBStockGain = rootView.findViewById(R.id.stock_gain);
        imgKCBStockStats = rootView.findViewById(R.id.stats_image);

        layoutOpenBillers = rootView.findViewById(R.id.open_more_billers_link);
        txtOpenBillers = rootView.findViewById(R.id.open_more_billers_label);
        billsPager = rootView.findViewById(R.id.bills_pager);

        //user bills
        layoutUserBills = rootView.findViewById(R.id.layout_user_bills);
        txtSectionNameBills = rootView.findViewById(R.id.section_name_bills_banner);

        return rootView;
    }

    /**
     * Runs after the view exists, so setup that touches views and preferences lives here. Order
     * matters: homeCards, appConfigs, settings and the formatter are set before any card is built;
     * buildProfileCard hides the profile card, so each branch sets visibility after calling it;
     * myForexList and the converter watchers are ready before initializeApp starts loading.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        app = (MyApplication) getActivity().getApplication();
        homeCards = UserUtils.initializeHomeCards(getActivity());
        appConfigs = UserUtils.initializeAppConfigs(getActivity());
        // Only instances made through create() have arguments; getArguments() is null otherwise
        // and this line throws.
        belowBankingDashboard = getArguments().getBoolean(ARG_BELOW_BANKING_DASHBOARD);
        layoutRefresh.setColorSchemeResources(
                R.color.swipe_1,
                R.color.swipe_2,
                R.color.swipe_3,
                R.color.swipe_4);
        layoutRefresh.setOnRefreshListener(this);
        downSampleImageWidth = getResources().getInteger(
                R.integer.down_sample_headline_image_width);
        profileImageWidth = getResources().getInteger(
                R.integer.down_sample_profile_image_width);
        profileImageHeight = getResources().getInteger(
                R.integer.down_sample_profile_image_height);
        // The page widths come from string resources through Float.parseFloat, so a resource of
        // "0.35" gives pages 35% of the pager width; a non-numeric value throws
        // NumberFormatException here.
        pageWidthDeals = Float.parseFloat(getResources().getString(
                R.string.page_width_deals));
        pageWidthBillers = Float.parseFloat(getResources().getString(
                R.string.page_width_billers));
        // Private preferences file holding cached cards, the account and activation flags and the
        // stored phone number; the editor made from it is shared by every persistence call in this
        // class.
        settings = getActivity().getSharedPreferences(
                "lukalaEVLENORNationalBankMeBankPrefs",
                Context.MODE_PRIVATE);
        editor = settings.edit();
        // NumberFormat.getInstance(Locale.US) returns a DecimalFormat, so the cast holds; the
        // symbols are fetched, changed and set back because getDecimalFormatSymbols hands out a
        // copy, and changing the copy alone has no effect.
        formatter = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        DecimalFormatSymbols symbols = formatter.getDecimalFormatSymbols();
        symbols.setGroupingSeparator(',');
        formatter.setDecimalFormatSymbols(symbols);
        // Four sign-in states: full login and card login get the profile and quick services
        // without the open-account card; loggedInMk gets the profile plus the open-account card
        // but no quick services; anyone else gets all three and an "Email" label on the contact
        // link.
        if (app.getUser_2().isUserLoggedIn()) {
            buildProfileCard();
            initializeTopServices();
            layoutProfile.setVisibility(View.VISIBLE);
            layoutOpenAcc.setVisibility(View.GONE);
        } else if (app.getUser_2().isUserLoggedInWithCard()) {
            buildProfileCard();
            initializeTopServices();
            layoutProfile.setVisibility(View.VISIBLE);
            layoutOpenAcc.setVisibility(View.GONE);
        } else if (app.getUser_2().loggedInMk()) {
            buildProfileCard();
            layoutProfile.setVisibility(View.VISIBLE);
            layoutOpenAcc.setVisibility(View.VISIBLE);
            buildOpenAccCard();
        } else {
            buildProfileCard();
            initializeTopServices();
            layoutOpenAcc.setVisibility(View.VISIBLE);
            layoutProfile.setVisibility(View.VISIBLE);
            txtEmailLink.setText("Email");
            buildOpenAccCard();
        }
        layoutLoading.setVisibility(View.GONE);
        // Loaded before initializeApp because InitializeTask filters cached rates against this
        // list.
        myForexList = fetchMyForexList();
        // Registers the converter watcher before any data arrives; buildForexCalculatorCard
        // registers a fresh pair again later.
        setForexCalculatorTextListeners();
        initializeApp(false);
    }

    /**
     * Chooses the quick-service set by the user's dialing code: 250, 257, 255 and 256 each have a
     * fixed set of four, and any other code, an empty one included, goes to topServices_Ke, which
     * merges saved and default services.
     */
    private void initializeTopServices() {
        if (app.getUser_2().getDialingCode().equals("250")) {
            topServices_Rw();
        } else if (app.getUser_2().getDialingCode().equals("257")) {
            topServices_Bi();
        } else if (app.getUser_2().getDialingCode().equals("255")) {
            topServices_Tz();
        } else if (app.getUser_2().getDialingCode().equals("256")) {
            topServices_Ug();
        } else {
            topServices_Ke();
        }
        txtTopService1.setTypeface(tfThin);
        txtTopService2.setTypeface(tfThin);
        txtTopService3.setTypeface(tfThin);
        txtTopService4.setTypeface(tfThin);
        txtTopServiceLabel.setTypeface(tf);
        txtTopService1.setLetterSpacing(0.1f);
        txtTopService2.setLetterSpacing(0.1f);
        txtTopService3.setLetterSpacing(0.1f);
        txtTopService4.setLetterSpacing(0.1f);
    }

    /**
     * Clears the static selection fields of the mobile-money screen before opening it, since those
     * statics survive between visits and would otherwise carry the last recipient and stamp;
     * mnoCode picks the channel, and the callers pass a fixed code per slot.
     */
    private void openMpesaActivity(String mnoCode) {
        MPESAFragment.clientStamp = "";
        MPESAFragment.mnoCode = mnoCode;
        MPESAFragment.selectedRecipientAcc = "";
        MPESAFragment.selectedRecipientName = "";
        MPESAFragment.selectedRecipientPhotoUri = "";
        MPESAFragment.recipientSelected = false;
        startActivity(new Intent(getActivity(), MPESAActivity.class));
    }

    /**
     * Same pattern for airtime: resets the static recipient fields and turns points payment off
     * before starting the activity.
     */
    private void openAirtimeActivity() {
        AirtimeFragment.payViaSimbaPoints = false;
        AirtimeFragment.clientStamp = "";
        AirtimeFragment.selectedRecipientAcc = "";
        AirtimeFragment.selectedRecipientName = "";
        AirtimeFragment.selectedRecipientPhotoUri = "";
        AirtimeFragment.recipientSelected = false;
        startActivity(new Intent(getActivity(), AirtimeActivity.class));
    }

    /**
     * Clears the transfer stamp and resets the recipient screen's entry flag to false before
     * opening it.
     */
    private void openTransfersActivity() {
        FundsTransferFragment.clientStamp = "";
        UserRecipientsActivity.invokedFromPesalink = false;
        startActivity(new Intent(getActivity(), UserRecipientsActivity.class));
    }

    /**
     * Starts the biller screen from a known state: first pager page, accounts to be fetched again,
     * back press not routed home, and the request type that asks for all the user's biller
     * accounts.
     */
    private void openBillPaymentActivity() {
        InitializeBillersActivity.payViaSimbaPoints = false;
        BillPaymentFragment.clientStamp = "";
        InitializeBillersActivity.pagerPosition = 0;
        InitializeBillersActivity.billerAccountsAlreadyFetched = false;
        InitializeBillersActivity.openHomeOnBackPressed = false;
        InitializeBillersActivity.fetchBillersRequestType = UserBillerAccountsFragment.FETCH_USER_BILLER_ACCOUNTS_REQUEST_TYPE_ALL;
        startActivity(new Intent(getActivity(), InitializeBillersActivity.class));
    }

    private void openWithdrawActivity() {
        WithdrawFragment.clientStamp = "";
        startActivity(new Intent(getActivity(), WithdrawActivity.class));
    }

    private void openBalanceActivity() {
        startActivity(new Intent(getActivity(), BalanceEnquiryActivity.class));
    }

    /**
     * Fixed set for dialing code 250: transfer, two mobile-money channels and airtime. The
     * separator is hidden and the first label forced white; each link replaces any listener set on
     * it before.
     */
    private void topServices_Rw() {
        txtTopService1.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.white));
        txtTopServiceSeparator.setVisibility(View.GONE);
        txtTopServiceLabel.setText("TOP SERVICES");
        txtTopService1.setText("TRANSFER");
        txtTopService2.setText("TIGO CASH");
        txtTopService3.setText("MTN MONEY");
        txtTopService4.setText("AIRTIME");
        imgTopService1.setImageResource(R.drawable.service_ift_white);
        imgTopService2.setImageResource(R.drawable.service_tigo_cash_white);
        imgTopService3.setImageResource(R.drawable.service_mtn_money_white);
        imgTopService4.setImageResource(R.drawable.service_buy_airtime_white);
        linkTopService1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openTransfersActivity();
            }
        });
        linkTopService2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openMpesaActivity("TGO");
            }
        });
        linkTopService3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openMpesaActivity("MTN");
            }
        });
        linkTopService4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openAirtimeActivity();
            }
        });
    }

    /**
     * Fixed set for dialing code 256: bill payment first, two mobile-money channels through the
     * same launcher with different codes, then airtime.
     */
    private void topServices_Ug() {
        txtTopService1.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.white));
        txtTopServiceSeparator.setVisibility(View.GONE);
        txtTopServiceLabel.setText("TOP SERVICES");
        txtTopService1.setText("PAY BILL");
        txtTopService2.setText("MTN MONEY");
        txtTopService3.setText("AIRTEL MONEY");
        txtTopService4.setText("AIRTIME");
        imgTopService1.setImageResource(R.drawable.service_pay_bill_white);
        imgTopService2.setImageResource(R.drawable.service_mtn_money_white);
        imgTopService3.setImageResource(R.drawable.service_airtel_money_white);
        imgTopService4.setImageResource(R.drawable.service_buy_airtime_white);
        linkTopService1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openBillPaymentActivity();
            }
        });
        linkTopService2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openMpesaActivity("MTN");
            }
        });
        linkTopService3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openMpesaActivity("28");
            }
        });
        linkTopService4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openAirtimeActivity();
            }
        });
    }

    /**
     * Fixed set for dialing code 255: the first three slots all open the mobile-money screen, each
     * with its own channel code, and the fourth opens airtime.
     */
    private void topServices_Tz() {
        txtTopService1.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.white));
        txtTopServiceSeparator.setVisibility(View.GONE);
        txtTopServiceLabel.setText("TOP SERVICES");
        txtTopService1.setText("M-PESA");
        txtTopService2.setText("AIRTEL MONEY");
        txtTopService3.setText("TIGO CASH");
        txtTopService4.setText("AIRTIME");
        imgTopService1.setImageResource(R.drawable.service_mpesa_white);
        imgTopService2.setImageResource(R.drawable.service_airtel_money_white);
        imgTopService3.setImageResource(R.drawable.service_tigo_cash_white);
        imgTopService4.setImageResource(R.drawable.service_buy_airtime_white);
        linkTopService1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openMpesaActivity("vmcashin");
            }
        });
        linkTopService2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openMpesaActivity("amcashin");
            }
        });
        linkTopService3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openMpesaActivity("tpcashin");
            }
        });
        linkTopService4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openAirtimeActivity();
            }
        });
    }

    /**
     * Fixed set for dialing code 257: transfer, airtime, agent withdrawal and balance enquiry,
     * each opening its own activity.
     */
    private void topServices_Bi() {
        txtTopService1.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.white));
        txtTopServiceSeparator.setVisibility(View.GONE);
        txtTopServiceLabel.setText("TOP SERVICES");
        txtTopService1.setText("TRANSFER");
        txtTopService2.setText("AIRTIME");
        txtTopService3.setText("IWACU");
        txtTopService4.setText("BALANCE");
        imgTopService1.setImageResource(R.drawable.service_ift_white);
        imgTopService2.setImageResource(R.drawable.service_buy_airtime_white);
        imgTopService3.setImageResource(R.drawable.service_withdraw_agent_white);
        imgTopService4.setImageResource(R.drawable.service_balance_white);
        linkTopService1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openTransfersActivity();
            }
        });
        linkTopService2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openAirtimeActivity();
            }
        });
        linkTopService3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openWithdrawActivity();
            }
        });
        linkTopService4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openBalanceActivity();
            }
        });
    }

    /**
     * Fills slots 2 to 4 from the user's saved services topped up with defaults and makes slot 1
     * the QR scanner. Worked case: saved [IFT, ATS] leaves seven defaults after removal, the list
     * becomes IFT, ATS, MB2BPT, MPS, MB2ABW and so on, the slots show TRANSFER, AIRTIME and BUY
     * GOODS, and userTopServices becomes "IFT 4", "ATS 3", "MB2BPT 2" joined by the separator.
     */
    private void topServices_Ke() {
        userTopServicesArray = UserUtils.fetchUserTopServices(getActivity());
        if (userTopServicesArray.isEmpty()) {
            txtTopServiceLabel.setText("QUICK OPTIONS");
        } else {
            txtTopServiceLabel.setText("QUICK OPTIONS");
        }
        layoutTopServices.setVisibility(View.VISIBLE);
        // Order here is the fill order after the saved services, so the first defaults are the
        // ones that appear when the user has few or no saved services.
        ArrayList<String> defaultServiceCodes = new ArrayList<>();
        defaultServiceCodes.add("MB2BPT");
        defaultServiceCodes.add("ATS");
        defaultServiceCodes.add("MPS");
        defaultServiceCodes.add("MB2ABW");
        defaultServiceCodes.add("MLRQ");
        defaultServiceCodes.add("IFT");
        defaultServiceCodes.add("LKARO");
        defaultServiceCodes.add("CARDLCASH");
        defaultServiceCodes.add("MB2BBAF");
        // Icon for each known service code; both this map and the titles map need an entry for any
        // code that can reach the slots, since a lookup of an unknown code returns null.
        HashMap<String, Integer> serviceImages = new HashMap<>();
        serviceImages.put("IFT", R.drawable.service_eft_white);
        serviceImages.put("IFTMSISDN", R.drawable.service_eft_white);
        serviceImages.put("BPS", R.drawable.service_mpesa_pay_bill_white);
        serviceImages.put("ESP", R.drawable.service_pay_bill_white);
        serviceImages.put("MB2BPB", R.drawable.service_mpesa_pay_bill_white);
        serviceImages.put("MB2BPT", R.drawable.service_mpesa_pay_till_white);
        serviceImages.put("MB2BB", R.drawable.service_eft_white);
        serviceImages.put("MB2ABW", R.drawable.service_withdraw_agent_white);
        serviceImages.put("MB2BBAF", R.drawable.service_buy_float_white);
        serviceImages.put("EFT", R.drawable.service_eft_white);
        serviceImages.put("RTGS", R.drawable.avatar);
        serviceImages.put("SWIFT", R.drawable.service_swift_white);
        serviceImages.put("LKARO", R.drawable.service_lipakaro_white);
        serviceImages.put("WUREC", R.drawable.service_western_union);
        serviceImages.put("ATS", R.drawable.service_buy_airtime_white);
        serviceImages.put("ATO", R.drawable.service_buy_airtime_white);
        serviceImages.put("MPS", R.drawable.service_mpesa_white);
        serviceImages.put("B2W", R.drawable.avatar);
        serviceImages.put("B2MTN", R.drawable.avatar);
        serviceImages.put("ABW", R.drawable.service_withdraw_agent_white);
        serviceImages.put("RRA", R.drawable.service_pay_bill_white);
        serviceImages.put("MLRQ", R.drawable.mobiloan_request_white);
        serviceImages.put("MLRP", R.drawable.mobiloan_repay_white);
        serviceImages.put("MKLRS", R.drawable.mobiloan_request_white);
        serviceImages.put("MKLPS", R.drawable.mobiloan_repay_white);
        serviceImages.put("CARDLCASH", R.drawable.service_load_card_white);
        serviceImages.put("CRCARDLCASH", R.drawable.service_load_card_white);
        serviceImages.put("MVISASEND", R.drawable.service_ift_white);
        serviceImages.put("MVISAPAY", R.drawable.service_pay_bill_white);
        serviceImages.put("MVISACASHOUT", R.drawable.service_withdraw_agent_white);
        // Slot label for each code; several codes share a label, such as BPS, ESP and MB2BPB,
        // which all show "PAY BILL".
        HashMap<String, String> serviceTitles = new HashMap<>();
        serviceTitles.put("IFT", "TRANSFER");
        serviceTitles.put("IFTMSISDN", "TRANSFER");
        serviceTitles.put("BPS", "PAY BILL");
        serviceTitles.put("ESP", "PAY BILL");
        serviceTitles.put("MB2BPB", "PAY BILL");
        serviceTitles.put("MB2BPT", "BUY GOODS");
        serviceTitles.put("MB2BB", "TRANSFER");
        serviceTitles.put("MB2ABW", "WITHDRAW");
        serviceTitles.put("MB2BBAF", "BUY FLOAT");
        serviceTitles.put("EFT", "EFT");
        serviceTitles.put("RTGS", "RTGS");
        serviceTitles.put("SWIFT", "SWIFT");
        serviceTitles.put("LKARO", "PAY FEES");
        serviceTitles.put("WUREC", "WESTERN UNION");
        serviceTitles.put("ATS", "AIRTIME");
        serviceTitles.put("ATO", "AIRTIME");
        serviceTitles.put("MPS", "SEND M-PESA");
        serviceTitles.put("B2W", "MOBILE MONEY");
        serviceTitles.put("B2MTN", "MTN");
        serviceTitles.put("ABW", "WITHDRAW");
        serviceTitles.put("RRA", "RRA");
        serviceTitles.put("MLRQ", "BORROW");
        serviceTitles.put("MLRP", "REPAY");
        serviceTitles.put("MKLRS", "MERIDIAN MPESA");
        serviceTitles.put("MKLPS", "REPAY");
        serviceTitles.put("CARDLCASH", "LOAD CARD");
        serviceTitles.put("CRCARDLCASH", "LOAD CARD");
        serviceTitles.put("MVISASEND", "SEND");
        serviceTitles.put("MVISAPAY", "PAY");
        serviceTitles.put("MVISACASHOUT", "CASH OUT");
        // Removes each saved code from the defaults so no service appears twice;
        // List.remove(Object) drops the first match and ignores codes that are not defaults.
        for (TopService topService : userTopServicesArray) {
            defaultServiceCodes.remove(topService.getServiceCode());
        }
        // Defaults get a count of 1 and go after the saved services. Nine defaults exist and each
        // removal is matched by a saved entry, so the merged list always holds at least nine items
        // and the three get calls below stay in range.
        for (String serviceCode : defaultServiceCodes) {
            userTopServicesArray.add(new TopService(serviceCode, 1L));
        }
        userTopServices = "";
        // Index 0 goes to slot 2, index 1 to slot 3 and index 2 to slot 4, with weights 4, 3 and
        // 2; the first assignment uses = so any earlier string is replaced rather than extended.
        for (int i = 0; i < 3; i++) {
            TopService topService = userTopServicesArray.get(i);
            topService.setImage(serviceImages.get(topService.getServiceCode()));
            topService.setTitle(serviceTitles.get(topService.getServiceCode()));
            if (i == 0) {
                setupTopServiceView(topService, linkTopService2, txtTopService2, imgTopService2);
                userTopServices = topService.getServiceCode() + " 4";
            } else if (i == 1) {
                setupTopServiceView(topService, linkTopService3, txtTopService3, imgTopService3);
                userTopServices += Configs.PARAMS_SEPARATOR + topService.getServiceCode() + " 3";
            } else {
                setupTopServiceView(topService, linkTopService4, txtTopService4, imgTopService4);
                userTopServices += Configs.PARAMS_SEPARATOR + topService.getServiceCode() + " 2";
            }
        }
        // Slot 1 takes no saved service here; setupQrView binds the scanner action to it,
        // overriding any listener it had.
        setupQrView();
    }

    /**
     * Shows the title and icon, then captures the TopService so a tap asks UserUtils for the
     * matching Intent at click time and starts it.
     */
    private void setupTopServiceView(final TopService topService, RelativeLayout linkTopService, TextView txtTopService, ImageView imgTopService) {
        txtTopService.setText(topService.getTitle());
        imgTopService.setImageResource(topService.getImage());
        linkTopService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent loadActivity = UserUtils.getServiceActivityToLoadForTopService(getActivity(), topService);
                startActivity(loadActivity);
            }
        });
    }

    /**
     * Binds slot 1 to HomeActivity.scanQrCode; the slot keeps whatever label and icon it already
     * shows.
     */
    private void setupQrView() {
        linkTopService1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((HomeActivity) getActivity()).scanQrCode();
            }
        });
    }

    /**
     * Prepares the activation screen through its static fields for a customer whose account was
     * just created: not an existing app user, start with the customer product check, and use the
     * given phone number.
     */
    private void activateProfileOnAccountCreation(String mobileNumber) {
        ActivationFragment.profileFetchedBySmsReceiver = false;
        ActivationFragment.forceChangePin = false;
        ActivationFragment.alreadyUsingApp = false;
        ActivationFragment.initiateCheckCustomerProduct = true;
        ActivationFragment.mobileNumberTemp = mobileNumber;
        startActivity(new Intent(getActivity(), ActivationActivity.class));
    }

    /**
     * Routes the open-account card tap by the stored account flag: verified opens activation with
     * the phone saved under PS_USER_PHONE_NUMBER, or "" when none is saved; unverified shows an
     * info dialog; otherwise a loggedInMk user gets the open-account dialog and anyone else goes
     * to activation.
     */
    private void handleOpenAccLink(int userHasAccountFlag) {
        if (userHasAccountFlag == Configs.USER_HAS_VERIFIED_ACCOUNT_FLAG) {
            activateProfileOnAccountCreation(settings.getString("PS_USER_PHONE_NUMBER", ""));
        } else if (userHasAccountFlag == Configs.USER_HAS_UNVERIFIED_ACCOUNT_FLAG) {
            // A local dialog, separate from the resultDialog field, so its OK button dismisses
            // this one even if the field is reassigned meanwhile.
            final AlertDialog resultDialog = new AlertDialog.Builder(getActivity()).create();
            resultDialog.setTitle(Configs.OPEN_ACCOUNT_DIALOG_HEADER_2);
            // The summary is HTML, so Html.fromHtml renders its markup as styling.
            resultDialog.setMessage(Html.fromHtml(Configs.OPEN_ACCOUNT_DIALOG_SUMMARY_2));
            resultDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Okay", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    resultDialog.dismiss();
                }
            });
            resultDialog.show();
        } else if (app.getUser_2().loggedInMk()) {
            showOpenAccDialog();
        } else {
            openActivationActivity();
        }
    }

    /**
     * Opens activation for an existing app user with no preset phone number; whether a request was
     * already sent comes from preferences, defaulting to false.
     */
    private void openActivationActivity() {
        ActivationFragment.profileFetchedBySmsReceiver = false;
        ActivationFragment.forceChangePin = false;
        ActivationFragment.alreadyUsingApp = true;
        ActivationFragment.initiateCheckCustomerProduct = false;
        ActivationFragment.mobileNumberTemp = "";
        ActivationFragment.activationRequestAlreadySent = settings.getBoolean(
                "PS_ACTIVATION_REQUEST_ALREADY_SENT", false);
        startActivity(new Intent(getActivity(), ActivationActivity.class));
    }

    /**
     * Restarts at LoadingActivity: NEW_TASK with CLEAR_TASK drops the whole back stack so the
     * loading screen becomes the only activity, and NO_ANIMATION plus the zero pending transition
     * suppress the visible switch.
     */
    public void reloadApplication() {
        Intent intent = new Intent(getActivity(), LoadingActivity.class);
        getActivity().overridePendingTransition(0, 0);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK
                | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
    }

    /**
     * Sets fonts, the profile image and the three profile taps, then hides the card; the callers
     * in onActivityCreated set its visibility afterwards, so calling this on its own leaves the
     * card hidden. The image is decoded only when the URL is non-empty, at the downsample size
     * read from resources, and its padding is cleared.
     */
    private void buildProfileCard() {
        txtAccessMobileBanking.setTypeface(tf2);
        txtAccessAnalytics.setTypeface(tf2);
        txtAccessMobileBanking.setLetterSpacing(0.2f);
        txtAccessAnalytics.setLetterSpacing(0.2f);
        if (!app.getUser_2().getUserImageUrl().equals("")) {
            imgProfile.setImageBitmap(Utils.generateProfileImageBitmap(app.getUser_2().getUserImageUrl(),
                    profileImageWidth, profileImageHeight));
            imgProfile.setPadding(0, 0, 0, 0);
        }
        linkAccessAnalytics.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((HomeActivity) getActivity()).displayExpenseTrackerActivity();
            }
        });
        linkAccessMobileBanking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int defaultSection = 0;
                ((HomeActivity) getActivity()).displayBankingActivity(defaultSection);
            }
        });
        imgProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((HomeActivity) getActivity()).goToUserProfile();
            }
        });
        layoutProfile.setVisibility(View.GONE);
        // The four fixed-set dialing codes get the "TRANSACT" label; every other code gets the
        // other label.
        if (app.getUser_2().getDialingCode().equals("250")
                || app.getUser_2().getDialingCode().equals("257")
                || app.getUser_2().getDialingCode().equals("255")
                || app.getUser_2().getDialingCode().equals("256")) {
            txtAccessMobileBanking.setText("TRANSACT");
        } else {
            txtAccessMobileBanking.setText("MYKASH");
        }
    }

    /**
     * Fills the single-stock card. The gain's sign picks colour and trend icon, and a zero gain
     * hides the icon with INVISIBLE, which keeps its space. The text uses %.1f in the default
     * locale, so 2.36 shows "2.4%", while a comma-decimal locale would show "2,4%".
     */
    private void buildKCBStockCard() {
        txtSectionNameKCBCard.setTypeface(tfTitle);
        txtKCBStockName.setText(kcbStock.getStockCode());
        txtKCBStockValue.setText(kcbStock.getValue() + "");
        txtKCBStockName.setTypeface(tf2);
        txtKCBStockValue.setTypeface(tf2);
        txtKCBStockGain.setTypeface(tf2);
        double percentageGain = kcbStock.getPercentageGain();
        if (percentageGain > 0) {
            txtKCBStockGain.setTextColor(getResources().getColor(R.color.stock_positive));
            imgKCBStockStats.setImageResource(R.drawable.stock_stats_positive);
        } else if (percentageGain < 0) {
            txtKCBStockGain.setTextColor(getResources().getColor(R.color.stock_negative));
            imgKCBStockStats.setImageResource(R.drawable.stock_stats_negative);
        } else {
            txtKCBStockGain.setTextColor(getResources().getColor(R.color.theme_color_2));
            imgKCBStockStats.setVisibility(View.INVISIBLE);
        }
        txtKCBStockGain.setText(String.format("%.1f", percentageGain) + "%");
        // The tap hands the stock to the details screen through a static field; any exception
        // while starting it is logged and ignored.
        layoutKCBStockCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    StockDetailsActivity.currentStock = kcbStock;
                    Intent intent = new Intent(getActivity(), StockDetailsActivity.class);
                    startActivity(intent);

                } catch (Exception e) {
                    Log.e(">>>>>", ">>>>>>>>>>");
                }
            }

        });
    }

    /**
     * Adds one row for lstStocks[position]. In portfolio mode the gain comes from holdings: 100
     * shares bought at 20 and now worth 25 give buy 2000, current 2500, change 500 and 25.0%. A
     * zero cost makes the double division yield NaN (neutral style, "NaN%") or Infinity (positive
     * style) instead of throwing.
     */
    private void addStockItem(final int position) {
        // Inflated against layoutStocks with attach false so it takes that parent's layout params;
        // addView at the end appends it after the header and the earlier rows.
        View stockItem = LayoutInflater.from(getActivity()).inflate(
                R.layout.home_section_layout_stock_item, layoutStocks, false);
        TextView txtStockName = stockItem.findViewById(R.id.stock_title);
        TextView txtStockSummary = stockItem.findViewById(R.id.stock_summary);
        TextView txtStockValue = stockItem.findViewById(R.id.stock_value);
        TextView txtStockGain = stockItem.findViewById(R.id.stock_gain);
        ImageView imgStock = stockItem.findViewById(R.id.stats_image);
        Stock stock = lstStocks.get(position);
        txtStockName.setText(stock.getStockCode());
        txtStockValue.setText(stock.getValue() + "");
        if (stock.getStockName() != null) {
            txtStockSummary.setText(stock.getStockName());
        }
        txtStockName.setTypeface(tf);
        txtStockSummary.setTypeface(tfThin);
        txtStockValue.setTypeface(tf);
        txtStockGain.setTypeface(tf);
        double percentageGain = 0;
        if (displayStockPortfolio) {
            double buyValue = stock.getNumberShares() * stock.getCostPerShare();
            double currentValue = stock.getNumberShares() * stock.getValue();
            double change = currentValue - buyValue;
            percentageGain = (change / buyValue) * 100;
        } else {
            percentageGain = stock.getPercentageGain();
        }
        if (percentageGain > 0) {
            txtStockGain.setTextColor(getResources().getColor(R.color.stock_positive));
            imgStock.setImageResource(R.drawable.stock_stats_positive);
        } else if (percentageGain < 0) {
            txtStockGain.setTextColor(getResources().getColor(R.color.stock_negative));
            imgStock.setImageResource(R.drawable.stock_stats_negative);
        } else {
            txtStockGain.setTextColor(getResources().getColor(R.color.stock_neutral));
            imgStock.setVisibility(View.INVISIBLE);
        }
        txtStockGain.setText(String.format("%.1f", percentageGain) + "%");
        // The tap re-reads lstStocks at click time, so after a refresh it opens whatever stock
        // sits at that index then; an index out of range is caught and logged.
        stockItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    StockDetailsActivity.currentStock = lstStocks.get(position);
                    Intent intent = new Intent(getActivity(), StockDetailsActivity.class);
                    startActivity(intent);
                } catch (Exception e) {
                    Log.e(">>>>>", ">>>>>>>>>>");
                }
            }
        });
        layoutStocks.addView(stockItem);
    }

    /**
     * Builds the stock card header and a separator. In portfolio mode StockPortfolio totals
     * lstStocks and the change line reads currency, formatted change and a two-decimal percentage,
     * e.g. "<currency> 500 (25.00%)"; in market mode the value and change views are hidden. Both
     * modes title the card "Stocks" and open the stocks screen on tap.
     */
    private void addStockHeader() {
        View stockSectionHeaderItem = LayoutInflater.from(getActivity()).inflate(
                R.layout.home_section_layout_stocks_header, layoutStocks, false);
        View separator = LayoutInflater.from(getActivity()).inflate(
                R.layout.home_section_layout_separator, layoutStocks, false);
        TextView txtStockPortfolioValue = stockSectionHeaderItem.findViewById(R.id.stock_portfolio_header);
        TextView txtStockPortfolioLabel = stockSectionHeaderItem.findViewById(R.id.stock_portfolio_header_label);
        LinearLayout layoutPortfolioChange = stockSectionHeaderItem.findViewById(R.id.layout_stock_portfolio_change);
        TextView txtStockPortfolioChange = stockSectionHeaderItem.findViewById(R.id.change_text);
        ImageView imgStockChange = stockSectionHeaderItem.findViewById(R.id.change_image);
        // The header's title view is stored in the field, so the field points at the latest header
        // built.
        txtSectionNameStocks = stockSectionHeaderItem.findViewById(R.id.section_name_stocks);
        txtSectionNameStocks.setTypeface(tfTitle);
        txtStockPortfolioValue.setTypeface(tf2);
        txtStockPortfolioChange.setTypeface(tf);
        txtStockPortfolioLabel.setTypeface(tf);
        if (displayStockPortfolio) {
            txtStockPortfolioValue.setVisibility(View.VISIBLE);
            layoutPortfolioChange.setVisibility(View.VISIBLE);
            txtStockPortfolioLabel.setVisibility(View.VISIBLE);
            StockPortfolio stockPortfolio = new StockPortfolio(lstStocks);
            if (stockPortfolio.getPercentageChange() > 0) {
                txtStockPortfolioChange.setTextColor(getResources().getColor(R.color.stock_positive));
                imgStockChange.setImageResource(R.drawable.arrow_positive);
                imgStockChange.setVisibility(View.VISIBLE);
            } else if (stockPortfolio.getPercentageChange() < 0) {
                txtStockPortfolioChange.setTextColor(getResources().getColor(R.color.stock_negative));
                imgStockChange.setImageResource(R.drawable.arrow_negative);
                imgStockChange.setVisibility(View.VISIBLE);
            } else {
                txtStockPortfolioChange.setTextColor(getResources().getColor(R.color.stock_neutral));
                imgStockChange.setVisibility(View.GONE);
            }
            txtStockPortfolioValue.setText(Utils.getDefaultCurrency(app) + " "
                    + formatter.format(stockPortfolio.getTotalCurrent()));
            txtStockPortfolioChange.setText(Utils.getDefaultCurrency(app) + " "
                    + formatter.format(stockPortfolio.getChange()) + " ("
                    + String.format("%.2f", stockPortfolio.getPercentageChange()) + "%)");
            txtSectionNameStocks.setText("Stocks");
        } else {
            txtStockPortfolioValue.setVisibility(View.GONE);
            layoutPortfolioChange.setVisibility(View.GONE);
            txtStockPortfolioLabel.setVisibility(View.GONE);
            txtSectionNameStocks.setText("Stocks");
        }
        stockSectionHeaderItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openStocksActivity();
            }

        });
        layoutStocks.addView(stockSectionHeaderItem);
        layoutStocks.addView(separator);
    }

    /**
     * Portfolio mode opens the portfolio screen; market mode opens the stock list with the
     * keyboard flag off.
     */
    private void openStocksActivity() {
        if (displayStockPortfolio) {
            ((HomeActivity) getActivity()).displayStockPortfolioActivity();
        } else {
            StocksFragment.showKeyboard = false;
            ((HomeActivity) getActivity()).displayStocksActivity();
        }
    }

    /**
     * Shows one of three texts by the account flag saved under PS_USER_HAS_ACC_KEY, defaulting to
     * no account. Each listener reads the userHasAccountFlag field at tap time, so after
     * OpenAccTask saves the verified flag and calls this again, both the card and its tap move to
     * the activation path.
     */
    private void buildOpenAccCard() {
        txtOpenAccLink.setTypeface(tf2);
        txtOpenAccSummary.setTypeface(tf);
        txtSectionNameOpenAcc.setTypeface(tfTitle);
        txtOpenAccSummary.setLineSpacing(0, 1.4f);
        userHasAccountFlag = settings.getInt("PS_USER_HAS_ACC_KEY", Configs.USER_HAS_NO_ACCOUNT_FLAG);
        if (userHasAccountFlag == Configs.USER_HAS_VERIFIED_ACCOUNT_FLAG) {
            txtSectionNameOpenAcc.setText("Account Created...");
            txtOpenAccSummary.setText("To proceed you need to link your account to this app by tapping on the " +
                    "Activate App link");
            txtOpenAccLink.setText("Activate App");
            layoutOpenAcc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    handleOpenAccLink(userHasAccountFlag);
                }
            });
        } else if (userHasAccountFlag == Configs.USER_HAS_UNVERIFIED_ACCOUNT_FLAG) {
            txtSectionNameOpenAcc.setText("Account Created...");
            txtOpenAccSummary.setText("The next step is to activate your account by depositing an initial amount.");
            txtOpenAccLink.setText("Activate Account");
            layoutOpenAcc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    handleOpenAccLink(userHasAccountFlag);
                }
            });
        } else {
            txtSectionNameOpenAcc.setText("Do more...");
            txtOpenAccSummary.setText("Link your account today and do much more - transfer cash, buy airtime, " +
                    "send to M-PESA, pay bills, track your spending, earn points");
            txtOpenAccLink.setText("Link Account");
            layoutOpenAcc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    handleOpenAccLink(userHasAccountFlag);
                }
            });
        }
    }

    /**
     * Appends the footer links. The portfolio link reads "View my stocks" in portfolio mode and
     * "Track my stocks" for a full or loggedInMk login; for anyone else it is INVISIBLE, which
     * keeps the layout's spacing.
     */
    private void addStockLink() {
        View stockSectionLinkItem = LayoutInflater.from(getActivity()).inflate(
                R.layout.home_section_layout_stocks_link, layoutStocks, false);
        layoutOpenStocks = stockSectionLinkItem.findViewById(R.id.open_stocks_layout);
        txtOpenStocks = stockSectionLinkItem.findViewById(R.id.open_stocks);
        layoutStocksPortfolio = stockSectionLinkItem.findViewById(R.id.stocks_portfolio_layout);
        txtStocksPortfolio = stockSectionLinkItem.findViewById(R.id.text_stock_portfolio);
        txtOpenStocks.setTypeface(tf2);
        txtStocksPortfolio.setTypeface(tf2);
        if (displayStockPortfolio) {
            layoutStocksPortfolio.setVisibility(View.VISIBLE);
            txtStocksPortfolio.setText("View my stocks");
        } else if (app.getUser_2().isUserLoggedIn() || app.getUser_2().loggedInMk()) {
            layoutStocksPortfolio.setVisibility(View.VISIBLE);
            txtStocksPortfolio.setText("Track my stocks");
        } else {
            layoutStocksPortfolio.setVisibility(View.INVISIBLE);
        }
        layoutOpenStocks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StocksFragment.showKeyboard = false;
                ((HomeActivity) getActivity()).displayStocksActivity();
            }
        });
        layoutStocksPortfolio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((HomeActivity) getActivity()).displayStockPortfolioActivity();
            }
        });
        layoutStocks.addView(stockSectionLinkItem);
    }

    /**
     * Rebuilds the stock card from scratch; removeAllViews comes first so repeated builds from
     * cache and from the server don't stack duplicate rows. The order is header, up to
     * NUM_STOCKS_TO_SHOW rows, then the footer.
     */
    private void buildStocksCard() {
        layoutStocks.removeAllViews();
        addStockHeader();
        int size = lstStocks.size();
        if (size > NUM_STOCKS_TO_SHOW) {
            size = NUM_STOCKS_TO_SHOW;
        }
        for (int i = 0; i < size; i++) {
            addStockItem(i);
        }
        addStockLink();
    }

    /**
     * Adds one rate row for lstForexItems[position] to the forex card, formatting buying and
     * selling with the shared formatter, so 129.5 prints "129.5" and 1234.5 prints "1,234.5".
     */
    private void addForexItem(final int position) {
        View forexItem = LayoutInflater.from(getActivity()).inflate(
                R.layout.home_section_layout_forex_item, layoutStocks, false);
        TextView isoCode = forexItem.findViewById(R.id.forex_name);
        TextView buyingValue = forexItem.findViewById(R.id.forex_buying);
        TextView sellingValue = forexItem.findViewById(R.id.forex_selling);
        TextView buyingLabel = forexItem.findViewById(R.id.forex_buying_label);
        TextView sellingLabel = forexItem.findViewById(R.id.forex_selling_label);
        TextView currency = forexItem.findViewById(R.id.currency);
        ForexItem current = lstForexItems.get(position);
        currency.setText(current.getCurrencySymbol());
        isoCode.setText(current.getCurrencyCode());
        buyingValue.setText(formatter.format(current.getBuying()));
        sellingValue.setText(formatter.format(current.getSelling()));
        isoCode.setTypeface(tf3);
        buyingValue.setTypeface(tf);
        sellingValue.setTypeface(tf);
        buyingLabel.setTypeface(tf);
        sellingLabel.setTypeface(tf);
        currency.setTypeface(tf);
        layoutForex.addView(forexItem);
    }

    private void addForexLink() {
        View forexLink = LayoutInflater.from(getActivity()).inflate(
                R.layout.home_section_layout_forex_link, layoutStocks, false);
        TextView txtOpenForex = forexLink.findViewById(R.id.open_forex);
        txtOpenForex.setTypeface(tf2);
        layoutForex.addView(forexLink);
    }

    /**
     * Header of the forex card: the negotiate icon opens the negotiate dialog and the title opens
     * the full forex screen; a separator follows it.
     */
    private void addForexHeader() {
        View itemHeader = LayoutInflater.from(getActivity()).inflate(
                R.layout.home_section_layout_forex_header, layoutStocks, false);
        View separator = LayoutInflater.from(getActivity()).inflate(
                R.layout.home_section_layout_separator, layoutStocks, false);
        txtSectionNameForex = itemHeader.findViewById(R.id.section_name_forex);
        linkNegotiate = itemHeader.findViewById(R.id.negotiate_image);
        txtSectionNameForex.setTypeface(tfTitle);
        linkNegotiate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNegotiateDialog();
            }
        });
        txtSectionNameForex.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HomeActivity) getActivity()).displayForexActivity();
            }
        });
        layoutForex.addView(itemHeader);
        layoutForex.addView(separator);
    }

    /**
     * Rebuilds the forex card from scratch with one row for every entry in lstForexItems, with no
     * cap unlike stocks; a tap anywhere on the card opens the forex screen.
     */
    private void buildForexCard() {
        layoutForex.removeAllViews();
        addForexHeader();
        for (int i = 0; i < lstForexItems.size(); i++) {
            addForexItem(i);
        }
        addForexLink();
        layoutForex.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((HomeActivity) getActivity()).displayForexActivity();
            }
        });
    }

    /**
     * Shows the chosen currency's symbol and image; amounts already typed are not recomputed until
     * the next edit.
     */
    private void setSelectedForexItem() {
        txtFromCurrency.setText(selectedForexItem.getCurrencySymbol());
        imgFromCurrency.setImageResource(
                selectedForexItem.getForexItemImageResource());
    }

    private void getSimInfo() {
        TelephonyManager telephonyManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        String imei = telephonyManager.getDeviceId();
        String simId = telephonyManager.getSimSerialNumber();
        String phoneNumber = telephonyManager.getLine1Number();
        String subscriberId = telephonyManager.getSubscriberId();
    }

    /**
     * Re-registers the watchers, selects the first shown rate and makes the currency label and
     * image open the picker. get(0) needs a non-empty lstForexItems, which displayMarketsData
     * checks before calling here.
     */
    private void buildForexCalculatorCard() {
        setForexCalculatorTextListeners();
        selectedForexItem = lstForexItems.get(0);
        setSelectedForexItem();
        txtSectionNameForexCalculator.setTypeface(tfTitle);
        txtFromCurrency.setTypeface(tfTitle);
        txtToCurrency.setTypeface(tf2);
        txtFromCurrency.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showForexConverterDialog();
            }
        });
        imgFromCurrency.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showForexConverterDialog();
            }
        });
    }

    /**
     * Drops the old watchers, makes new ones, and attaches only the from-field watcher; the
     * to-field watcher is attached by the first from-field edit, which re-adds both, so typing in
     * the to field converts nothing before that.
     */
    private void setForexCalculatorTextListeners() {
        txtFromAmount.removeTextChangedListener(forexTextWatcherFrom);
        txtToAmount.removeTextChangedListener(forexTextWatcherTo);
        forexTextWatcherFrom = new ForexFromTextWatcher();
        forexTextWatcherTo = new ForexToTextWatcher();
        txtFromAmount.addTextChangedListener(forexTextWatcherFrom);
    }

    private void installGooglePlayServices() {
        Utils.openGooglePlayServices(getActivity());
    }

    /**
     * Three outcomes: no external cache directory hides the map card; the Play Services flag shows
     * an install prompt in place of the map; otherwise a CustomMapFragment goes into the holder
     * through the child fragment manager and the map links are wired.
     */
    private void buildMapCard() {
        if (getActivity().getExternalCacheDir() == null) {
            layoutMap.setVisibility(View.GONE);
        } else if (googlePlayServicesNotInstalled) {
            // Cleared as soon as it is read, so the next build of the card tries the map again.
            googlePlayServicesNotInstalled = false;
            layoutMap.setVisibility(View.VISIBLE);
            layoutMapFragmentHolder.setVisibility(View.GONE);
            txtTimeToNearest.setText("Cannot load map");
            txtNearestBankingLocation.setVisibility(View.GONE);
            txtViewLocations.setText("Install Google Play Services");
            layoutMap.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    installGooglePlayServices();
                }
            });
        } else {
            mMapFragment = CustomMapFragment.newInstance();
            // mMap is set whenever the map object arrives; until then the field stays null.
            mMapFragment.getMapAsync(googleMap -> mMap = googleMap);
            FragmentTransaction fragmentTransaction =
                    getChildFragmentManager().beginTransaction();
            // replace swaps out any map fragment already in the holder, so rebuilding the card
            // doesn't stack maps.
            fragmentTransaction.replace(R.id.map_fragment_holder, mMapFragment);
            fragmentTransaction.commit();
            // Initializes the Maps SDK so factory classes such as BitmapDescriptorFactory and
            // CameraUpdateFactory can be used.
            MapsInitializer.initialize(getActivity());
            txtViewLocations.setTypeface(tf2);
            txtTimeToNearest.setTypeface(tf2);
            txtNearestBankingLocation.setTypeface(tf2);
            // With location services on, the link opens the full locations screen; otherwise it
            // sends the user to the system location settings, which also arms reloadMap.
            layoutOpenLinkMap.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Utils.isLocationServiceEnabled(getActivity())) {
                        ((HomeActivity) getActivity()).openFindUsActivity();
                    } else {
                        openLocationSettingsActivity();
                    }
                }
            });
            txtNearestBankingLocation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onNearestBankLocationLinkClicked();
                }
            });
            txtTimeToNearest.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onNearestBankLocationLinkClicked();
                }
            });
            layoutMap.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onNearestBankLocationLinkClicked();
                }
            });
        }
    }

    /**
     * Shared tap handler for the nearest-location texts and the map card.
     */
    private void onNearestBankLocationLinkClicked() {
        if (Utils.isLocationServiceEnabled(getActivity())) {
            openNearestBankLocation();
        } else {
            openLocationSettingsActivity();
        }
    }

    /**
     * Passes the loaded location list by reference to FindUsActivity through static fields, opens
     * it, and logs the first entry's name and location to Analytics. With an empty list nothing
     * happens; with location services off the plain locations screen opens instead.
     */
    private void openNearestBankLocation() {
        if (Utils.isLocationServiceEnabled(getActivity())) {
            if (!bankLocations.isEmpty()) {
                FindUsActivity.showNearestLocation = true;
                FindUsActivity.nearestBankLocationsOriginalList = bankLocations;
                startActivity(new Intent(getActivity(), FindUsActivity.class));
                Bundle bundle = new Bundle();
                bundle.putString("name", bankLocations.get(0).getName());
                bundle.putString("location", bankLocations.get(0).getLocation());
                mFirebaseAnalytics.logEvent("open_nearest_bank_location", bundle);
            }
        } else {
            ((HomeActivity) getActivity()).openFindUsActivity();
        }
    }

    /**
     * Handles returns from other screens. reloadMap wins over REBUILD_STOCKS_CARD, and each flag
     * is cleared only in its own branch, so when both are set the stock flag survives to the next
     * resume. If app was lost, it is fetched from the activity again.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() == null) {
            Log.i("APP>>", ">>>>>>>>>>>>>>>>>>>>>>>>>>>>Activity is null >>>>>>>>>>");
        }
        if (app == null) {
            app = (MyApplication) getActivity().getApplication();
        }
        if (reloadMap) {
            reloadMap = false;
            ((HomeActivity) getActivity()).reloadActivity();
        } else if (REBUILD_STOCKS_CARD) {
            REBUILD_STOCKS_CARD = false;
            ((HomeActivity) getActivity()).reloadActivity();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Runs once the map reports readiness. The device location from HomeActivity, when there is
     * one, becomes the camera target; otherwise the camera stays on the default coordinates.
     * Failures inside the map block, such as a null mMap, are swallowed, and the position publish
     * and nearby lookup below run in their own try.
     */
    @Override
    public void onMapReady() {
        Location myLocation = null;
        try {
            myLocation = ((HomeActivity) getActivity()).getUserLocation();
            // myPosition is the device location when one exists, else the default coordinates.
            // If getUserLocation throws, this assignment is skipped as well.
            myPosition = myLocation != null ? new LatLng(myLocation.getLatitude(), myLocation.getLongitude()) : new LatLng(DEFAULT_LATITUDE, DEFAULT_LONGITUDE);
        } catch (Exception e) {

        }
        // When homeCards turns the map off, the card is hidden, yet the nearby lookup below still
        // runs.
        if (homeCards.showMap()) {
            layoutMap.setVisibility(View.VISIBLE);
            try {
                mMap.getUiSettings().setZoomControlsEnabled(false);
                mMap.getUiSettings().setMyLocationButtonEnabled(true);
                LatLng ltlLng = new LatLng(DEFAULT_LATITUDE, DEFAULT_LONGITUDE);
                CameraUpdate cameraPosition = CameraUpdateFactory.newLatLng(ltlLng);
                if (myLocation != null) {
                    cameraPosition = CameraUpdateFactory.newLatLng(
                            new LatLng(myLocation.getLatitude(), myLocation.getLongitude()));
                    myPosition = new LatLng(myLocation.getLatitude(), myLocation.getLongitude());
                }
                // Moves instantly to the target, then animates to DEFAULT_ZOOM.
                CameraUpdate zoomCamera = CameraUpdateFactory.zoomTo(DEFAULT_ZOOM);
                mMap.moveCamera(cameraPosition);
                mMap.animateCamera(zoomCamera);

                // A map tap opens the nearest location only while location services are on;
                // otherwise the tap does nothing.
                mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                    @Override
                    public void onMapClick(LatLng latLng) {
                        if (Utils.isLocationServiceEnabled(getActivity())) {
                            openNearestBankLocation();
                        }
                    }
                });

                // Returning true consumes the marker tap, so the map's default reaction of
                // centring on the marker and opening its info window does not run.
                mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                    @Override
                    public boolean onMarkerClick(Marker marker) {
                        if (Utils.isLocationServiceEnabled(getActivity())) {
                            openNearestBankLocation();
                        }
                        return true;
                    }
                });
            } catch (Exception e) {

            }
        } else {
            layoutMap.setVisibility(View.GONE);
        }
        try {

            // Needs myPosition; when getUserLocation threw above it is null, the dereference
            // throws and is swallowed, so neither the HomeActivity coordinates nor the lookup are
            // set.
            setUserLocation(myPosition.latitude, myPosition.longitude);
            fetchNearbyLocations(myPosition.latitude, myPosition.longitude);
            if (lstNews.isEmpty()) {

            }
        } catch (Exception e) {

        }
    }

    /**
     * Publishes the position through HomeActivity's static fields so code outside this fragment
     * can read it.
     */
    private void setUserLocation(double latitude, double longitude) {
        HomeActivity.userLatitude = latitude;
        HomeActivity.userLongitude = longitude;
    }

    /**
     * Wires the contact links. Calling needs the CALL_PHONE runtime permission: when it is missing
     * it is requested through the activity with PERMISSIONS_CALL_PHONE_REQUEST_CODE, and when
     * granted the number from appConfigs is dialled at once. Share and email failures show a
     * toast.
     */
    private void buildContactUsCard() {
        linkCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int permissionCheck = ContextCompat.checkSelfPermission(getActivity(),
                        Manifest.permission.CALL_PHONE);
                if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(getActivity(),
                            new String[]{Manifest.permission.CALL_PHONE},
                            PERMISSIONS_CALL_PHONE_REQUEST_CODE);
                } else {
                    callUs(appConfigs.getPhoneNumber());
                }
            }
        });

        linkShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    ((HomeActivity) getActivity()).shareApp();
                } catch (Exception e) {
                    Toast.makeText(getActivity(),
                            "Sorry an error occurred while opening that link", Toast.LENGTH_LONG).show();
                }
            }
        });

        linkEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    sendEmail(appConfigs.getEmailAddress(), "Enquiry from Lakeshore App User", "");
                } catch (Exception e) {
                    Toast.makeText(getActivity(),
                            "A problem occurred while trying invoke the email app", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Reads mortgageProperties at indexes 0 to 2 unguarded, so it needs at least three entries;
     * the caller in LoadInitialAppDataTask checks size > 2. Picasso loads each image
     * asynchronously into its view, and a local formatter with the same settings shadows the
     * field. The third row is filled and wired, then hidden by the closing lines.
     */
    private void buildMortgageCard() {
        DecimalFormat formatter = (DecimalFormat)
                NumberFormat.getInstance(Locale.US);
        DecimalFormatSymbols symbols = formatter.getDecimalFormatSymbols();
        symbols.setGroupingSeparator(',');
        formatter.setDecimalFormatSymbols(symbols);
        Picasso.get().load(mortgageProperties.get(0).getImageFileName()).into(imgMortgageHeadline1);
        Picasso.get().load(mortgageProperties.get(1).getImageFileName()).into(imgMortgageHeadline2);
        Picasso.get().load(mortgageProperties.get(2).getImageFileName()).into(imgMortgageHeadline3);
        txtMortgageHeadlineTitle1.setText(mortgageProperties.get(0).getTitle());
        txtMortgageHeadlineTitle2.setText(mortgageProperties.get(1).getTitle());
        txtMortgageHeadlineTitle3.setText(mortgageProperties.get(2).getTitle());
        txtMortgageSummary1.setText(mortgageProperties.get(0).getLocation() + "- 1.8 miles");
        txtMortgageSummary2.setText(mortgageProperties.get(1).getLocation());
        txtMortgageSummary3.setText(mortgageProperties.get(2).getLocation());
        txtMortgagePrice1.setText(mortgageProperties.get(0).getCurrency() + " "
                + formatter.format(mortgageProperties.get(0).getPrice()));
        txtMortgagePrice2.setText(mortgageProperties.get(1).getCurrency() + " "
                + formatter.format(mortgageProperties.get(1).getPrice()));
        txtMortgagePrice3.setText(mortgageProperties.get(2).getCurrency() + " "
                + formatter.format(mortgageProperties.get(2).getPrice()));
        txtMortgageHeadlineTitle1.setTypeface(tf2);
        txtMortgageHeadlineTitle2.setTypeface(tf2);
        txtMortgageHeadlineTitle3.setTypeface(tf2);
        txtMortgageSummary1.setTypeface(tf);
        txtMortgageSummary2.setTypeface(tf);
        txtMortgageSummary3.setTypeface(tf);
        txtMortgagePrice1.setTypeface(tf);
        txtMortgagePrice2.setTypeface(tf);
        txtMortgagePrice3.setTypeface(tf);
        txtMortgageSummary1.setLineSpacing(0, 1.2f);
        txtMortgageSummary2.setLineSpacing(0, 1.2f);
        txtMortgageSummary3.setLineSpacing(0, 1.2f);
        txtOpenMortgage.setTypeface(tf2);
        txtSectionNameMortgage.setTypeface(tfTitle);
        layoutOpenMortgage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HomeActivity) getActivity()).displayMortgageActivity();
            }
        });
        txtSectionNameMortgage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HomeActivity) getActivity()).displayMortgageActivity();
            }
        });
        layoutMortgageItem1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMortgageItem(0);
            }
        });
        layoutMortgageItem2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMortgageItem(1);
            }
        });
        layoutMortgageItem3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMortgageItem(2);
            }
        });
        layoutMortgageItem3.setVisibility(View.GONE);
        layoutLoading.setVisibility(View.GONE);
    }

    /**
     * Hands the chosen property to the details screen through a static field, then logs a
     * VIEW_ITEM Analytics event with id, title, price and currency. Any exception, such as an
     * index beyond the list, is swallowed.
     */
    private void openMortgageItem(int position) {
        try {
            DestinationDetailsActivity.currentMortgage = mortgageProperties.get(position);
            startActivity(new Intent(getActivity(), DestinationDetailsActivity.class));
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID,
                    String.valueOf(DestinationDetailsActivity.currentMortgage.getEventID()));
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, DestinationDetailsActivity.currentMortgage.getTitle());
            bundle.putString(FirebaseAnalytics.Param.VALUE,
                    String.valueOf(DestinationDetailsActivity.currentMortgage.getPrice()));
            bundle.putString(FirebaseAnalytics.Param.CURRENCY, DestinationDetailsActivity.currentMortgage.getCurrency());
            bundle.putString("item_opened_from", "Home");
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);

        } catch (Exception e) {

        }
    }

    /**
     * Makes a new OffersAdapter over the static offers list on each call; its pages come from
     * OfferHomeFragment.create(position), one full-width page per offer. The title and the link
     * both open the offers screen.
     */
    private void buildOffersCard() {
        txtSectionNamePromo.setTypeface(tfTitle);
        txtLinkPromo.setTypeface(tf2);
        txtSectionNamePromo.setText(offersCardTitle);
        offersAdapter = new OffersAdapter(getChildFragmentManager());
        offersPager.setAdapter(offersAdapter);
        txtSectionNamePromo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openOffersActivity();
            }
        });
        linkOpenMoreOffers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openOffersActivity();
            }
        });
    }

    /**
     * Same pattern for deals: a new DealsAdapter over the static deals list, pages pageWidthDeals
     * wide, with title and link opening the deals screen.
     */
    private void buildDealsCard() {
        txtSectionNameDeals.setTypeface(tfTitle);
        txtLinkDeals.setTypeface(tf2);
        txtSectionNameDeals.setText("Deals");
        dealsAdapter = new DealsAdapter(getChildFragmentManager());
        dealsPager.setAdapter(dealsAdapter);
        txtSectionNameDeals.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDealsActivity();
            }
        });
        linkOpenMoreDeals.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDealsActivity();
            }
        });
    }

    /**
     * Reports the section open through HomeActivity after starting the screen; any failure, a host
     * that isn't HomeActivity included, ends in a toast.
     */
    private void openOffersActivity() {
        try {
            startActivity(new Intent(getActivity(), OffersActivity.class));
            ((HomeActivity) getActivity()).sendGoogleAnalyticsReport("open_promos_section");
        } catch (Exception e) {
            Toast.makeText(getActivity(), "Sorry, a problem occurred while opening offers.",
                    Toast.LENGTH_LONG).show();
        }
    }

    private void openDealsActivity() {
        try {
            startActivity(new Intent(getActivity(), DealsActivity.class));
            ((HomeActivity) getActivity()).sendGoogleAnalyticsReport("open_deals_section");
        } catch (Exception e) {
            Toast.makeText(getActivity(), "Sorry, a problem occurred while opening deals.",
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Reads lstNews[0] and [1] unguarded, so at least two items must be present; the callers check
     * for more than two. Dates pass through Utils.formatDate, and each headline row opens its item
     * through openNewsItem.
     */
    private void buildNewsCard() {
        Picasso.get().load(lstNews.get(0).getImageFileName()).into(imgNewsHeadline1);
        Picasso.get().load(lstNews.get(1).getImageFileName()).into(imgNewsHeadline2);
        txtNewsHeadlineTitle1.setText(lstNews.get(0).getTitle());
        txtNewsHeadlineTitle2.setText(lstNews.get(1).getTitle());
        txtNewsSummary1.setText(Utils.formatDate(lstNews.get(0).getDate()));
        txtNewsSummary2.setText(Utils.formatDate(lstNews.get(1).getDate()));
        txtNewsHeadlineTitle1.setTypeface(tfThin);
        txtNewsHeadlineTitle2.setTypeface(tfThin);
        txtNewsSummary1.setTypeface(tfThin);
        txtNewsSummary2.setTypeface(tfThin);
        txtOpenHeadlines.setTypeface(tf2);
        txtSectionNameNewsCard.setTypeface(tfTitle);
        txtSectionNameNewsCard.setText(HOME_FRAGMENT_HEADLINES_TITLE);
        layoutOpenHeadlines.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HomeActivity) getActivity()).displayNewsActivity();
            }
        });
        txtSectionNameNewsCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HomeActivity) getActivity()).displayNewsActivity();
            }
        });
        layoutNews1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    int currentCategoryEventPosition = 0;
                    openNewsItem(currentCategoryEventPosition);
                } catch (Exception e) {

                }
            }
        });
        layoutNews2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    int currentCategoryEventPosition = 1;
                    openNewsItem(currentCategoryEventPosition);
                } catch (Exception e) {

                }
            }
        });
        layoutLoading.setVisibility(View.GONE);
    }

    /**
     * Builds a plain-text ACTION_SEND and wraps it in a chooser so the user picks the sharing app;
     * the share link in buildContactUsCard goes through HomeActivity.shareApp instead.
     */
    private void shareApp() {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Meridian App");
        sharingIntent.putExtra(Intent.EXTRA_TEXT,
                "Bank on the go with the Meridian Mobile App - https://play.google.com/store/apps/details?id=ke.co.nationalbank.android");
        startActivity(Intent.createChooser(sharingIntent, "Share via"));
    }

    /**
     * ACTION_CALL dials straight away rather than opening the dialler, which needs CALL_PHONE; a
     * missing permission or any other failure ends in a toast.
     */
    private void callUs(String phoneNumber) {
        try {
            Intent intent = new Intent(Intent.ACTION_CALL);
            intent.setData(Uri.parse("tel:" + phoneNumber));
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(getActivity(), "A problem occurred while trying make the call",
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The message/rfc822 type steers the chooser toward email apps, and EXTRA_EMAIL takes an array
     * even for one address. No matching app, or any other error, shows a toast.
     */
    private void sendEmail(String emailAddress, String subject, String content) {
        try {
            final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{emailAddress});
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, content);
            emailIntent.setType("message/rfc822");
            startActivity(Intent.createChooser(emailIntent, "Choose an Email client :"));
        } catch (Exception e) {
            Toast.makeText(getActivity(), "A problem occurred while trying invoke the email app",
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Decides between in-memory data and loading. Held data is used only when not forced and every
     * enabled card (news, stocks, forex) already has at least two items; otherwise InitializeTask
     * runs. On that path more than two news items build the news card and skip the markets, while
     * anything else moves digest stocks and forex holding more than two items into place and shows
     * markets. With exactly two digest news items the check passes but neither news branch fires,
     * so markets are shown.
     */
    private void initializeApp(boolean fetchOnline) {
        if (!fetchOnline
                && (!homeCards.showHeadlines() || digestNewsList.size() >= 2 || lstNews.size() >= 2)
                && (!homeCards.showStocks() || lstStocks.size() >= 2)
                && (!homeCards.showForex() || lstForexItems.size() >= 2)) {
            if (digestNewsList.size() > 2) {
                lstNews.clear();
                lstNews.addAll(digestNewsList);
                digestNewsList.clear();
                layoutNewsCard.setVisibility(View.VISIBLE);
                buildNewsCard();
            } else if (lstNews.size() > 2) {
                layoutNewsCard.setVisibility(View.VISIBLE);
                buildNewsCard();
            } else {
                if (digestStockList.size() > 2) {
                    lstStocks.clear();
                    lstStocks.addAll(digestStockList);
                    digestStockList.clear();
                }
                if (digestForexList.size() > 2) {
                    lstForexItems.clear();
                    lstForexItems.addAll(digestForexList);
                    digestForexList.clear();
                }
                displayMarketsData();
            }
        } else {
            // Runs on the thread pool so it doesn't queue behind tasks on the default serial
            // executor.
            new InitializeTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Bills card views, found in onCreateView.
     */
    private TextView txtOpenBillers;
    private TextView txtSectionNameBills;
    private LinearLayout layoutBillers;
    private LinearLayout layoutOpenBillers;
    private LinearLayout layoutUserBills;
    /**
     * Static lists behind the bills card, cleared and refilled by LoadInitialAppDataTask;
     * buildUserBillsCard also sorts userBillerAccountsList in place.
     */
    public static ArrayList<Recipient> userBillerAccountsList = new ArrayList<>();
    public static ArrayList<Merchant> billersList = new ArrayList<>();
    /**
     * Orders accounts by amount, largest first, using comparisons rather than subtraction: amounts
     * 50, 200 and 0 sort to 200, 50, 0, and equal amounts return 0.
     */
    public static Comparator<Recipient> UserBillerAccountsComparator = new Comparator<Recipient>() {
        @Override
        public int compare(Recipient lhs, Recipient rhs) {
            if (rhs.getAmount() > lhs.getAmount()) {
                return 1;
            } else if (rhs.getAmount() < lhs.getAmount()) {
                return -1;
            } else {
                return 0;
            }
        }
    };

    /**
     * Does nothing for dialing code 256, leaving the card as the layout defines it. Otherwise
     * saved biller accounts take priority and show as "My Bills" rows; with none, the billers
     * pager shows under "Pay Bill"; with neither, the card is hidden. The link listener is set in
     * all three cases.
     */
    private void buildBillsCard() {
        if (app.getUser_2().getDialingCode().equals("256")) {
            return;
        }
        txtSectionNameBills.setTypeface(tfTitle);
        if (!userBillerAccountsList.isEmpty()) {
            layoutBillers.setVisibility(View.VISIBLE);
            layoutUserBills.setVisibility(View.VISIBLE);
            billsPager.setVisibility(View.GONE);
            layoutOpenBillers.setVisibility(View.VISIBLE);
            buildUserBillsCard();
            txtSectionNameBills.setText("My Bills");
            txtOpenBillers.setText("More Bills");
        } else if (!billersList.isEmpty()) {
            layoutBillers.setVisibility(View.VISIBLE);
            layoutUserBills.setVisibility(View.GONE);
            billsPager.setVisibility(View.VISIBLE);
            layoutOpenBillers.setVisibility(View.VISIBLE);
            billerAdapter = new BillerAdapter(getChildFragmentManager());
            billsPager.setAdapter(billerAdapter);
            txtSectionNameBills.setText("Pay Bill");
            txtOpenBillers.setText("My Bills");
        } else {
            layoutBillers.setVisibility(View.GONE);
        }
        layoutOpenBillers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HomeActivity) getActivity()).openBillersPage();
            }
        });

    }

    /**
     * Stops the refresh spinner and rebuilds the stock and forex cards from the current lists. An
     * empty list leaves its card as it was, and the converter is built only when there are rates
     * and homeCards allows it. An exception is logged and the remaining cards are skipped.
     */
    private void displayMarketsData() {
        try {
            layoutRefresh.setRefreshing(false);
            layoutLoading.setVisibility(View.GONE);
            if (!lstStocks.isEmpty()) {
                buildStocksCard();
                layoutStocks.setVisibility(View.VISIBLE);
            }
            if (!lstForexItems.isEmpty()) {
                buildForexCard();
                layoutForex.setVisibility(View.VISIBLE);
                if (homeCards.showForexCalculator()) {
                    buildForexCalculatorCard();
                    layoutForexCalculator.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            Log.i(">>>>>>>>", ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
        }
    }

    /**
     * Each adapter exists only after its card was built, hence the null checks. ViewPager throws
     * IllegalStateException when an adapter's count changes without notifyDataSetChanged, so this
     * follows every change to the static lists.
     */
    private void notifyPagerAdapters() {
        if (offersAdapter != null) {
            offersAdapter.notifyDataSetChanged();
        }
        if (dealsAdapter != null) {
            dealsAdapter.notifyDataSetChanged();
        }
        if (billerAdapter != null) {
            billerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Uses the thread pool executor, so the lookup runs alongside the data loading tasks.
     */
    private void fetchNearbyLocations(double latitude, double longitude) {
        new FetchNearbyLocationsTask(latitude, longitude).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * First loading stage: rebuilds the market lists from JSON cached in preferences, shows them,
     * then starts LoadInitialAppDataTask for server data, so the screen fills from cache before
     * the network answers.
     */
    private class InitializeTask extends AsyncTask<String, Void, Boolean> {

        /**
         * Runs on the UI thread before the background step, emptying the lists that step refills
         * and showing the spinner.
         */
        protected void onPreExecute() {
            lstStocks.clear();
            lstForexItems.clear();
            lstForexItems_original.clear();
            layoutRefresh.setRefreshing(true);
        }

        /**
         * Reads three cached strings. A portfolio digest takes precedence and turns portfolio mode
         * on; otherwise the plain stocks array is parsed with fields keyed "1" to "7". Rates keyed
         * "1" to "6" are kept for the card when they match myForexList, or only EUR, USD and GBP
         * when that list is empty, while every rate goes to the picker list. A JSONException stops
         * parsing and keeps the items read so far.
         */
        protected Boolean doInBackground(String... urls) {
            try {
                String stocksDigest = settings.getString("PS_HOME_CARDS_STOCKS", "");
                String forexDigest = settings.getString("PS_HOME_CARDS_FOREX", "");
                String stockPortfolioDigest = settings.getString("PS_HOME_CARDS_STOCK_PORTFOLIO", "");
                displayStockPortfolio = false;
                if (!stockPortfolioDigest.equals("")) {
                    displayStockPortfolio = true;
                    lstStocks.addAll(Utils.formulateStockPortfolioItems(stockPortfolioDigest, false));
                } else if (!stocksDigest.equals("")) {
                    JSONArray stockArray = new JSONArray(stocksDigest);
                    for (int i = 0; i < stockArray.length(); i++) {
                        JSONObject stockObject = stockArray.getJSONObject(i);
                        long eventID = stockObject.getLong("1");
                        String field2 = stockObject.getString("2");
                        String field3 = stockObject.getString("3");
                        double field4 = stockObject.getDouble("4");
                        double field5 = stockObject.getDouble("5");
                        double field6 = stockObject
                                .getDouble("6");
                        String field7 = stockObject.getString("7");
                        Stock stock = new Stock(eventID, field2, field3, field4,
                                field5, field6, field7);
                        lstStocks.add(stock);
                    }
                }
                if (!forexDigest.equals("")) {
                    JSONArray forexArray = new JSONArray(forexDigest);
                    for (int i = 0; i < forexArray.length(); i++) {
                        JSONObject forexObject = forexArray.getJSONObject(i);
                        long eventID = forexObject.getLong("1");
                        String field2 = forexObject.getString("2").trim();
                        String field3 = forexObject.getString("3");
                        double field4 = forexObject.getDouble("4");
                        double field5 = forexObject.getDouble("5");
                        String field6 = forexObject.getString("6");
                        ForexItem forex = new ForexItem(eventID, field2, field3, field4,
                                field5, field6);
                        if (myForexList.isEmpty()) {
                            if (forex.getCurrencyCode().equals("EUR") || forex.getCurrencyCode().equals("USD") || forex.getCurrencyCode().equals("GBP")) {
                                lstForexItems.add(forex);
                            }
                        } else {
                            if (myForexList.contains(forex.getCurrencyCode())) {
                                lstForexItems.add(forex);
                            }
                        }
                        lstForexItems_original.add(forex);
                    }
                }
            } catch (JSONException e) {
                Log.e("APP ERROR3>>>>>>>>>>>>", "APP>>>>>>>>>>>>>>>>>>>>>>>>>>");
            }
            return null;
        }

        /**
         * Shows the cached data first, then chains the server fetch; the result value is not used.
         */
        protected void onPostExecute(Boolean result) {
            displayMarketsData();
            new LoadInitialAppDataTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Second loading stage: collects fresh data off the UI thread into private lists and swaps
     * them into the shared and displayed lists only in onPostExecute, on the UI thread.
     */
    private class LoadInitialAppDataTask extends AsyncTask<String, Void, Boolean> {
        private ArrayList<ForexItem> lstForexItems_Fetched = new ArrayList<>();
        private ArrayList<ForexItem> lstForexItems_Original_Fetched = new ArrayList<>();
        private ArrayList<Stock> lstStocks_Fetched = new ArrayList<>();
        // Offers, deals and billers are moved into the emptied static lists in onPostExecute.
        private ArrayList<Offer> offers_Fetched = new ArrayList<>();
        private ArrayList<Deal> deals_Fetched = new ArrayList<>();
        private ArrayList<Recipient> userBillerAccounts_Fetched = new ArrayList<>();
        private ArrayList<Merchant> billers_Fetched = new ArrayList<>();

        /**
         * Empties the static offers, deals and biller lists and notifies the adapters at once, so
         * the pagers show no pages while loading rather than keeping stale counts.
         */
        protected void onPreExecute() {
            layoutRefresh.setRefreshing(true);
            offers.clear();
            deals.clear();
            userBillerAccountsList.clear();
            billersList.clear();
            notifyPagerAdapters();
        }

        /**
         * Posts the position, the weighted top services and homeCards to the server. Status 1
         * means success; any other status leaves every fetched list empty, and each exception is
         * logged, so onPostExecute then keeps what is already shown.
         */
        protected Boolean doInBackground(String... urls) {
            try {
                double lat = DEFAULT_LATITUDE;
                double lon = DEFAULT_LONGITUDE;
                if (myPosition != null) {
                    lat = myPosition.latitude;
                    lon = myPosition.longitude;
                }
                JSONObject jsonResponse = ServerCommunication.loadInitialAppData(
                        getActivity(), app, userTopServices, lat, lon, homeCards, "");
                int status = jsonResponse.getInt("status");
                if (status == 1) {
                    String serverMessage = jsonResponse.getString("message");
                    // The message is split on "^^" (the regex escapes each caret): part 0 holds
                    // app configs, 1 the currency symbol, 2 the logo, then optional 3 saved biller
                    // accounts, 4 billers and 5 appConfigsServerMessage_tz. "a^^b^^c" gives three
                    // parts and no bills; fewer than three parts throws
                    // ArrayIndexOutOfBoundsException, caught below, and nothing further is read.
                    String[] appConfigsDataset = serverMessage.split("\\^\\^");
                    String appConfigsServerMessage = appConfigsDataset[0];
                    String currencySymbol = appConfigsDataset[1];
                    String logo = appConfigsDataset[2];
                    String appConfigsServerMessage_tz = "";
                    if (appConfigsDataset.length > 3) {
                        String userBillerAccountsDataset = appConfigsDataset[3];
                        userBillerAccounts_Fetched.addAll(Utils.populateUserBillerAccounts(userBillerAccountsDataset));
                    }
                    if (appConfigsDataset.length > 4) {
                        String billersDataset = appConfigsDataset[4];
                        billers_Fetched.addAll(Utils.populateBillers(billersDataset));
                    }
                    if (appConfigsDataset.length > 5) {
                        appConfigsServerMessage_tz = appConfigsDataset[5];
                    }
                    // Configs are applied and persisted before the remaining keys are read, so a
                    // failure further down keeps them.
                    UserUtils.setAppConfigs(appConfigsServerMessage);
                    Utils.persistAppConfigs(editor, appConfigsServerMessage, currencySymbol,
                            logo, appConfigsServerMessage_tz);
                    String offersDigest = jsonResponse.getString("offers");
                    offers_Fetched.addAll(Utils.formulateOffers(offersDigest));
                    Utils.persistOffers(editor, offersDigest);
                    // The offers header is optional; a missing key throws inside this try and
                    // leaves offersCardTitle unchanged.
                    try {
                        offersCardTitle = jsonResponse.getString("offers_header");
                    } catch (Exception e) {

                    }
                    String dealsDigest = jsonResponse.getString("deals");
                    deals_Fetched.addAll(Utils.formulateDeals(dealsDigest));
                    // The forex and stocks arrays are required; a missing key throws
                    // JSONException, yet the offers, deals and bills parsed before this point
                    // still reach the screen in onPostExecute.
                    JSONArray forexJSONArray = jsonResponse.getJSONArray("forex");
                    ArrayList<String> myForex = fetchMyForexList();
                    for (int i = 0; i < forexJSONArray.length(); i++) {
                        JSONObject forexObject = forexJSONArray.getJSONObject(i);
                        long eventID = forexObject.getLong("1");
                        String field2 = forexObject.getString("2").trim();
                        String field3 = forexObject.getString("3");
                        double field4 = forexObject.getDouble("4");
                        double field5 = forexObject.getDouble("5");
                        String field6 = forexObject.getString("6");
                        ForexItem forex = new ForexItem(eventID, field2, field3, field4,
                                field5, field6);
                        // Same shown-currency filter as InitializeTask, but the picker list here
                        // keeps only EUR, USD and GBP whatever the user chose.
                        if (myForex.isEmpty()) {
                            if (forex.getCurrencyCode().equals("EUR") || forex.getCurrencyCode().equals("USD") || forex.getCurrencyCode().equals("GBP")) {
                                lstForexItems_Fetched.add(forex);
                            }
                        } else {
                            if (myForex.contains(forex.getCurrencyCode())) {
                                lstForexItems_Fetched.add(forex);
                            }
                        }
                        if (forex.getCurrencyCode().equals("EUR") || forex.getCurrencyCode().equals("USD") || forex.getCurrencyCode().equals("GBP")) {
                            lstForexItems_Original_Fetched.add(forex);
                        }
                    }
                    JSONArray stocksJSONArray = jsonResponse.getJSONArray("stocks");
                    // The raw forex and stocks arrays, plus the portfolio string when present, go
                    // to Utils.persistMarketsData for the next start from cache.
                    String marketsDataForex = forexJSONArray.toString();
                    String portfolioDigest = "";
                    if (jsonResponse.has("stockportfolio")) {
                        portfolioDigest = jsonResponse.getString("stockportfolio");
                    }
                    // Portfolio mode goes off after a successful fetch, and lstStocks later takes
                    // the plain market stocks even when a portfolio string was received and saved.
                    displayStockPortfolio = false;
                    for (int i = 0; i < stocksJSONArray.length(); i++) {
                        JSONObject stockObject = stocksJSONArray.getJSONObject(i);
                        long eventID = stockObject.getLong("1");
                        String field2 = stockObject.getString("2");
                        String field3 = stockObject.getString("3");
                        double field4 = stockObject.getDouble("4");
                        double field5 = stockObject.getDouble("5");
                        double field6 = stockObject
                                .getDouble("6");
                        String field7 = stockObject.getString("7");
                        Stock stock = new Stock(eventID, field2, field3, field4,
                                field5, field6, field7);
                        lstStocks_Fetched.add(stock);
                    }
                    String marketsDataStocks = stocksJSONArray.toString();
                    Utils.persistMarketsData(editor, portfolioDigest, marketsDataStocks,
                            marketsDataForex);
                }

            } catch (IOException e) {
                Log.e("APP ERROR4>>>>>>>>>>>>", "APP>>>>>>>>>>>>>>>>>>>>>>>>>>");
            } catch (JSONException e) {
                Log.e("APP ERROR5>>>>>>>>>>>>", "APP>>>>>>>>>>>>>>>>>>>>>>>>>>" + e);
            } catch (Exception e) {
                Log.e("APP ERROR6>>>>>>>>>>>>", "APP>>>>>>>>>>>>>>>>>>>>>>>>>>" + e);
            }
            return null;
        }

        /**
         * Refills the static lists and notifies the adapters first, then builds the bills card
         * and, when enough data exists, the property and news cards. Market lists are replaced
         * only by non-empty fetches, so a failed request keeps the cached rows; markets, offers
         * and deals follow. Any exception is logged and the rest is skipped.
         */
        protected void onPostExecute(Boolean result) {
            try {
                offers.addAll(offers_Fetched);
                deals.addAll(deals_Fetched);
                userBillerAccountsList.addAll(userBillerAccounts_Fetched);
                billersList.addAll(billers_Fetched);
                notifyPagerAdapters();
                buildBillsCard();
                if (mortgageProperties.size() > 2) {
                    layoutMortgage.setVisibility(View.VISIBLE);
                    buildMortgageCard();
                }
                if (lstNews.size() > 2) {
                    layoutNewsCard.setVisibility(View.VISIBLE);
                    buildNewsCard();
                }
                if (!lstStocks_Fetched.isEmpty()) {
                    lstStocks.clear();
                    lstStocks.addAll(lstStocks_Fetched);
                }
                if (!lstForexItems_Fetched.isEmpty()) {
                    lstForexItems.clear();
                    lstForexItems.addAll(lstForexItems_Fetched);
                }
                if (!lstForexItems_Original_Fetched.isEmpty()) {
                    lstForexItems_original.clear();
                    lstForexItems_original.addAll(lstForexItems_Original_Fetched);
                }
                displayMarketsData();
                if (!offers.isEmpty()) {
                    buildOffersCard();
                    layoutPromo.setVisibility(View.VISIBLE);
                } else {
                    layoutPromo.setVisibility(View.GONE);
                }
                if (!deals.isEmpty()) {
                    buildDealsCard();
                    layoutDeals.setVisibility(View.GONE);
                } else {
                    layoutDeals.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                Log.e(">>>", ">>>>>>>>>>>>>>>>>>>error initializing fragment with initial data...............e: ");
            }
        }
    }

    /**
     * Splits homeCards' comma list and trims each part, so " USD, JPY" yields [USD, JPY]; an empty
     * setting gives an empty list, which both loading tasks read as showing EUR, USD and GBP.
     */
    private ArrayList<String> fetchMyForexList() {
        ArrayList<String> myForexList = new ArrayList<>();
        if (!homeCards.getMyForex().equals("")) {
            String[] myForexArray = homeCards.getMyForex().split(",");
            for (String s : myForexArray) {
                myForexList.add(s.trim());
            }
        }
        return myForexList;
    }

    /**
     * Saves news events through Utils.saveNewsItem, walking from the last item to the first, so
     * the list's first event is saved last.
     */
    public class PersistNewsEventsTask extends AsyncTask<String, Void, Boolean> {
        ArrayList<Event> eventsToSave = new ArrayList<>();

        public PersistNewsEventsTask(ArrayList<Event> eventsToSave) {
            this.eventsToSave = eventsToSave;
        }

        protected Boolean doInBackground(String... urls) {
            for (int i = eventsToSave.size() - 1; i >= 0; i--) {
                Event e = eventsToSave.get(i);
                Utils.saveNewsItem(getActivity(), e);
            }
            return null;
        }
    }

    /**
     * Fetches bank locations near the given point and marks the first one on the map.
     */
    private class FetchNearbyLocationsTask extends AsyncTask<String, Void, Boolean> {
        private double currentLatitude, currentLongitude;

        public FetchNearbyLocationsTask(double currentLatitude, double currentLongitude) {
            this.currentLatitude = currentLatitude;
            this.currentLongitude = currentLongitude;
        }

        /**
         * Parses fields "1" to "9" of each entry into a BankLocation and appends it to
         * bankLocations, which is never cleared here, so repeated lookups add to it and index 0
         * stays the first location received. Any failure is logged and onPostExecute still runs
         * with what was parsed.
         */
        protected Boolean doInBackground(String... urls) {
            try {
                int locationsToFetch = BankLocation.TYPE_NEAREST_BANK_LOCATION;
                if (app.getUser_2().isUserLoggedIn()) {
                    locationsToFetch = BankLocation.TYPE_NEAREST_BANK_LOCATION;
                }
                JSONObject jsonResponse = ServerCommunication.fetchNearbyBankLocations(getActivity(),
                        app, currentLatitude, currentLongitude, locationsToFetch);
                int status = jsonResponse.getInt("status");
                if (status == 1) {
                    JSONArray jsonDataArray = jsonResponse.getJSONArray("data");
                    for (int i = 0; i < jsonDataArray.length(); i++) {
                        JSONObject jsonObject = jsonDataArray.getJSONObject(i);
                        long field1 = jsonObject.getLong("1");
                        int field2 = jsonObject.getInt("2");
                        String field3 = jsonObject.getString("3");
                        String field4 = jsonObject.getString("4");
                        double field5 = jsonObject.getDouble("5");
                        double field6 = jsonObject.getDouble("6");
                        String field7 = jsonObject.getString("7");
                        String field8 = jsonObject.getString("8");
                        String field9 = jsonObject.getString("9");
                        BankLocation location = new BankLocation(field1, field2,
                                field3, field4, field5, field6, field7, field8, field9);
                        bankLocations.add(location);
                    }
                }
            } catch (Exception e) {
                Log.e("APP ERROR7>>>>>>>>>>>>", "APP>>>>>>>>>>>>>>>>>>>>>>>>>>");
            }
            return null;
        }

        /**
         * Treats bankLocations[0] as the nearest, picks the marker icon by type (ATM, agent, or
         * the default tag) and shows its text. If mMap is still null the exception is logged and
         * setNearestBankLocationInfo is skipped, since it sits after addMarker.
         */
        protected void onPostExecute(Boolean result) {
            if (bankLocations.size() > 0) {
                BankLocation nearestLocation = bankLocations.get(0);
                LatLng location = new LatLng(nearestLocation.getLatitude(), nearestLocation.getLongitude());
                MarkerOptions markerObj = new MarkerOptions();
                int resource = R.drawable.map_tag_1;
                if (nearestLocation.getType() == BankLocation.TYPE_ATMS) {
                    resource = R.drawable.map_tag_2;
                } else if (nearestLocation.getType() == BankLocation.TYPE_AGENTS) {
                    resource = R.drawable.map_tag_3;
                }
                try {
                    mMap.addMarker(
                            markerObj.position(location)
                                    .title(nearestLocation.getName())
                                    .icon(BitmapDescriptorFactory
                                            .fromResource(resource)));
                    setNearestBankLocationInfo(nearestLocation);
                } catch (Exception e) {
                    Log.e(">>>>>>>ERROR>>>>>>", ">>>>>>>>>>>>>>>>>>>>>>>>>exception>>>>>>>>>>>>>>");
                }
            }
        }
    }

    /**
     * With location services on, labels the card by location type and, given a known position,
     * starts the route lookup; with them off, it shows a prompt to turn location on, restyles the
     * text and hides the map holder.
     */
    private void setNearestBankLocationInfo(BankLocation nearestLocation) {
        if (Utils.isLocationServiceEnabled(getActivity())) {
            String timeText = "";
            if (nearestLocation.getType() == BankLocation.TYPE_BRANCHES) {
                timeText = "Nearest branch";
            } else if (nearestLocation.getType() == BankLocation.TYPE_ATMS) {
                timeText = "Nearest ATM";
            } else if (nearestLocation.getType() == BankLocation.TYPE_AGENTS) {
                timeText = "Nearest Bank Agent";
            } else {
                timeText = "Nearest location";
            }
            txtNearestBankingLocation.setText(nearestLocation.getName());
            txtTimeToNearest.setText(timeText);
            if (myPosition != null) {
                LatLng destinationPosition = new LatLng(nearestLocation.getLatitude(), nearestLocation.getLongitude());
                plotCurrentToDestination(myPosition, destinationPosition, nearestLocation.getType());
            }
        } else {
            txtTimeToNearest.setText("Turn on Location");
            txtNearestBankingLocation.setText("To see nearby branches, ATMs and MTAANI agents, turn on location");
            txtViewLocations.setText("Settings");
            txtNearestBankingLocation.setTypeface(tf);
            txtNearestBankingLocation.setLineSpacing(0, 1.3f);
            txtNearestBankingLocation.setTextColor(getResources().getColor(R.color.text_50));
            layoutMapFragmentHolder.setVisibility(View.GONE);
        }
    }

    /**
     * Arms reloadMap before opening the system location settings, so onResume reloads the screen
     * when the user comes back.
     */
    private void openLocationSettingsActivity() {
        reloadMap = true;
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        getActivity().startActivity(intent);
    }

    /**
     * Gets the directions URL from ServerCommunication and downloads it with execute(), which uses
     * the serial executor; the location type rides along for the label text.
     */
    private void plotCurrentToDestination(LatLng currentLocation, LatLng destination, int type) {
        String url = ServerCommunication.getDirectionsUrl(currentLocation, destination);
        PlotDirectionDownloadTask downloadTask = new PlotDirectionDownloadTask(type);
        downloadTask.execute(url);
    }

    private class PlotDirectionDownloadTask extends AsyncTask<String, Void, String> {
        private int type;

        public PlotDirectionDownloadTask(int type) {
            this.type = type;
        }

        /**
         * Returns the response body, or "" when the download fails; the parse step runs in either
         * case.
         */
        @Override
        protected String doInBackground(String... url) {
            String data = "";
            try {
                data = ServerCommunication.downloadUrl(url[0]);
            } catch (Exception e) {
                Log.d("Background Task", ">>>>>exception:");
            }
            return data;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                PlotDirectionParserTask parserTask = new PlotDirectionParserTask(type);
                parserTask.execute(result);
            } catch (Exception e) {
                Log.e(">>>>>>>ERROR>>>>>>", ">>>>>>>>>>>>>>>>>>>>>>>>>an error has occurred>>>>>>>>>>>>>>");
            }
        }
    }

    private class PlotDirectionParserTask extends
            AsyncTask<String, Integer, List<List<HashMap<String, String>>>> {
        private int type;

        public PlotDirectionParserTask(int type) {
            this.type = type;
        }

        /**
         * Parses the downloaded body as a JSONObject; an empty body from a failed download throws
         * here and the stack trace is printed.
         */
        @Override
        protected List<List<HashMap<String, String>>> doInBackground(
                String... jsonData) {

            JSONObject jObject;
            try {
                jObject = new JSONObject(jsonData[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Each path list holds distance at index 0, duration at index 1 and "lat"/"lng" strings
         * after that, so [{distance}, {duration}, {lat:"-1.2", lng:"36.8"}] yields one point. Only
         * the last path's lineOptions reaches the map, and the time label becomes the formatted
         * duration plus "to nearest" and the type word. A null or empty result leaves the earlier
         * label in place.
         */
        @Override
        protected void onPostExecute(List<List<HashMap<String, String>>> result) {
            try {
                ArrayList<LatLng> points = null;
                PolylineOptions lineOptions = null;
                MarkerOptions markerOptions = new MarkerOptions();
                String distance = "";
                String duration = "";
                if (result.size() < 1) {
                    return;
                }
                for (int i = 0; i < result.size(); i++) {
                    points = new ArrayList<LatLng>();
                    lineOptions = new PolylineOptions();
                    List<HashMap<String, String>> path = result.get(i);
                    for (int j = 0; j < path.size(); j++) {
                        HashMap<String, String> point = path.get(j);
                        if (j == 0) { // Get distance from the list
                            distance = point.get("distance");
                            continue;
                        } else if (j == 1) { // Get duration from the list
                            duration = point.get("duration");
                            continue;
                        }
                        double lat = Double.parseDouble(point.get("lat"));
                        double lng = Double.parseDouble(point.get("lng"));
                        LatLng position = new LatLng(lat, lng);
                        points.add(position);
                    }

                    lineOptions.addAll(points);
                    lineOptions.width(getResources().getInteger(R.integer.plot_direction_line_width));
                    lineOptions.color(getResources().getColor(R.color.plot_direction_color));
                }
                String typeString = "location";
                // Agents have no word of their own here and fall back to "location".
                if (type == BankLocation.TYPE_BRANCHES) {
                    typeString = "branch";
                } else if (type == BankLocation.TYPE_ATMS) {
                    typeString = "ATM";
                }
                txtTimeToNearest.setText(Utils.formatPointsDuration(duration) + " to nearest " + typeString);
                mMap.addPolyline(lineOptions);
                adjustZoomToFitPolyLine(lineOptions);
            } catch (Exception e) {
                Log.e(">>>>>>>ERROR>>>>>>", ">>>>>>>>>>>>>>>>>>>>>>>>>an error has occurred>>>>>>>>>>>>>>");
            }
        }
    }

    /**
     * Fits the camera to every route point with 50 px padding. LatLngBounds.Builder.build throws
     * IllegalStateException when no point was included, which the caller's try catches.
     */
    private void adjustZoomToFitPolyLine(PolylineOptions options) {
        List<LatLng> lstLatLngRoute = options.getPoints();
        LatLngBounds.Builder bld = new LatLngBounds.Builder();
        for (LatLng ll : lstLatLngRoute) {
            bld.include(ll);
        }
        LatLngBounds bounds = bld.build();
        mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50));
    }

    /**
     * One page per entry in the static offers list, each as wide as the pager.
     */
    private class OffersAdapter extends FragmentStatePagerAdapter {
        public OffersAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            return OfferHomeFragment.create(position);
        }

        @Override
        public int getCount() {
            return offers.size();
        }

        @Override
        public float getPageWidth(int position) {
            return 1f;
        }
    }

    /**
     * Pages are pageWidthDeals wide, so at the 0.4 default two and a half deals fit on screen at
     * once.
     */
    private class DealsAdapter extends FragmentStatePagerAdapter {
        public DealsAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            return DealsHomeFragment.create(position);
        }

        @Override
        public float getPageWidth(int position) {
            return pageWidthDeals;
        }

        @Override
        public int getCount() {
            return deals.size();
        }
    }

    /**
     * Billers pager over the static billersList; at the 0.3 default about three and a third pages
     * fit on screen.
     */
    private class BillerAdapter extends FragmentStatePagerAdapter {
        public BillerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            return BillerHomeFragment.create(position);
        }

        @Override
        public float getPageWidth(int position) {
            return pageWidthBillers;
        }

        @Override
        public int getCount() {
            return billersList.size();
        }
    }

    /**
     * Uses execute(), so saving runs on the serial executor behind other tasks started that way.
     */
    protected void saveNewsEventsLocally(ArrayList<Event> events) {
        new PersistNewsEventsTask(events).execute();
    }

    /**
     * Clears Fragment's private mChildFragmentManager field by reflection after detaching. If the
     * Fragment class in use has no field of that name, the exception is wrapped in a
     * RuntimeException and detaching crashes.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        try {
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Passes a shallow copy of lstNews, the chosen event and its index to FullEventActivity
     * through static fields, with back press set to return home, then logs a "view_item" Analytics
     * event. Errors are logged.
     */
    private void openNewsItem(final int currentCategoryEventPosition) {
        try {
            FullEventActivity.quickEvents = (ArrayList<Event>) lstNews.clone();
            Event quickEvent = lstNews.get(currentCategoryEventPosition);
            FullEventActivity.currentEvent = quickEvent;
            FullEventActivity.currentCategoryEventPosition = currentCategoryEventPosition;
            FullEventActivity.returnHomeOnBackPressed = true;
            startActivity(new Intent(getActivity(), FullEventActivity.class));
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, String.valueOf(quickEvent.getEventID()));
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, quickEvent.getTitle());
            bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, quickEvent.getCategoryName());
            bundle.putString("item_opened_from", "Home");
            mFirebaseAnalytics.logEvent("view_item", bundle);
        } catch (Exception e) {
            Log.e(">>>>>", ">>>>>>>>>ERROR>>>>");
        }
    }

    /**
     * Converts from the selected currency into the default currency using the buying rate. It
     * detaches both watchers before writing the other field so setText can't start the reverse
     * conversion, then re-adds both. With buying 130, typing "1,000" gives 1000 × 130 and shows
     * "130,000"; each successful conversion also logs a convert_forex Analytics event.
     */
    class ForexFromTextWatcher implements TextWatcher {
        @Override
        public void afterTextChanged(Editable arg0) {
            //can be empty
        }

        @Override
        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {
            //can be empty
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            txtToAmount.removeTextChangedListener(forexTextWatcherTo);
            txtFromAmount.removeTextChangedListener(forexTextWatcherFrom);
            String fromAmount = txtFromAmount.getText().toString();
            if (!fromAmount.equals("") && selectedForexItem != null) {
                try {
                    double rate = selectedForexItem.getBuying();
                    // amounts may carry the grouping separators added by the formatter
                    double toAmount = (Double.parseDouble(fromAmount.replace(",", "")) * rate);
                    txtToAmount.setText(formatter.format(toAmount) + "");
                    Bundle bundle = new Bundle();
                    bundle.putString("from_currency", selectedForexItem.getCurrencyCode());
                    bundle.putString("to_currency", Utils.getDefaultCurrency(app));
                    mFirebaseAnalytics.logEvent("convert_forex", bundle);
                } catch (NumberFormatException e) {
                    // incomplete input such as "." is not converted
                }
            }
            txtToAmount.addTextChangedListener(forexTextWatcherTo);
            txtFromAmount.addTextChangedListener(forexTextWatcherFrom);
        }
    }

    /**
     * Converts back by dividing by the selling rate: with selling 131, "130,000" gives 992.366
     * after the formatter's three-digit rounding. A zero selling rate yields Infinity, which the
     * formatter prints as "∞" rather than failing.
     */
    class ForexToTextWatcher implements TextWatcher {
        @Override
        public void afterTextChanged(Editable arg0) {
            //can be empty
        }

        @Override
        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {
            //can be empty
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            txtFromAmount.removeTextChangedListener(forexTextWatcherFrom);
            txtToAmount.removeTextChangedListener(forexTextWatcherTo);
            String toAmount = txtToAmount.getText().toString();
            if (!toAmount.equals("") && selectedForexItem != null) {
                try {
                    double rate = selectedForexItem.getSelling();
                    // amounts may carry the grouping separators added by the formatter
                    double fromAmount = (Double.parseDouble(toAmount.replace(",", "")) / rate);
                    txtFromAmount.setText(formatter.format(fromAmount) + "");
                } catch (NumberFormatException e) {
                    // incomplete input such as "." is not converted
                }
            }
            txtFromAmount.addTextChangedListener(forexTextWatcherFrom);
            txtToAmount.addTextChangedListener(forexTextWatcherTo);
        }
    }

    /**
     * Builds a fresh picker over lstForexItems_original on each call, adding the header before the
     * adapter. The dialog is centred, undimmed and dismissed by back or an outside tap; a row tap
     * sets the selection through the adapter.
     */
    private void showForexConverterDialog() {
        toForexItemAdapter = new ForexItemAdapter(getActivity(), lstForexItems_original);
        ContextThemeWrapper ctw = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        AlertDialog.Builder builder = new AlertDialog.Builder(ctw);
        View view = getActivity().getLayoutInflater().inflate(R.layout.select_user_account,
                null);
        ListView list = view.findViewById(R.id.list_profile);
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View header = inflater.inflate(R.layout.select_forex_dialog_header, null, false);
        TextView txtTitle = header.findViewById(R.id.header);
        txtTitle.setTypeface(tf2);
        list.addHeaderView(header);
        list.setAdapter(toForexItemAdapter);
        builder.setView(view);
        forexConverterDialog = builder.create();
        Window window = forexConverterDialog.getWindow();
        WindowManager.LayoutParams wlp = forexConverterDialog.getWindow().getAttributes();
        wlp.gravity = Gravity.CENTER;
        window.setAttributes(wlp);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        forexConverterDialog.setCancelable(true);
        forexConverterDialog.setCanceledOnTouchOutside(true);
        forexConverterDialog.show();
    }

    /**
     * Holds the given list by reference, so rows show the picker list as it stands when each row
     * is drawn.
     */
    class ForexItemAdapter extends BaseAdapter {
        private List<ForexItem> forexItems = new ArrayList<>();
        private Context context;

        public ForexItemAdapter(Context context, List<ForexItem> forexItems) {
            this.context = context;
            this.forexItems = forexItems;
        }

        @Override
        public int getCount() {
            return forexItems.size();
        }

        @Override
        public Object getItem(int position) {
            return forexItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses recycled rows through the ViewHolder tag and rebinds the click listener every
         * time, since a recycled row may now show a different currency. A tap sets
         * selectedForexItem, updates the label and dismisses forexConverterDialog.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(context);
            final ForexItem currentForexItem = forexItems.get(position);
            View vi = convertView;
            ViewHolder holder;
            if (convertView == null) {
                vi = inflater.inflate(R.layout.spinner_forex_item, parent, false);
                holder = new ViewHolder();
                holder.imgCurrency = vi.findViewById(R.id.forex_item_image);
                holder.txtCurrencyCode = vi.findViewById(R.id.currency_code);
                holder.txtCurrencyName = vi.findViewById(R.id.currency_name);
                vi.setTag(holder);
            } else {
                holder = (ViewHolder) vi.getTag();
            }
            holder.txtCurrencyCode.setTypeface(tf2);
            holder.txtCurrencyName.setTypeface(tf);
            holder.txtCurrencyCode.setText(currentForexItem.getCurrencyCode());
            holder.txtCurrencyName.setText(currentForexItem.getCurrencyName());
            holder.imgCurrency.setImageResource(
                    currentForexItem.getForexItemImageResource());
            vi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        selectedForexItem = currentForexItem;
                        setSelectedForexItem();
                        forexConverterDialog.dismiss();
                    } catch (Exception e) {

                    }
                }
            });
            return vi;
        }

        class ViewHolder {
            ImageView imgCurrency;
            TextView txtCurrencyCode;
            TextView txtCurrencyName;
        }
    }

    private ViewPager dealsPager;

    /**
     * Offers three actions: call the forex number, email the forex address with a fixed subject,
     * or close. Each one dismisses the dialog before acting.
     */
    private void showNegotiateDialog() {
        ContextThemeWrapper ctw = new ContextThemeWrapper(getActivity(),
                android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ctw);
        LayoutInflater li = getActivity().getLayoutInflater();
        View dialogView = li.inflate(R.layout.dialog_negotiate, null);
        TextView txtTitle = dialogView.findViewById(R.id.title);
        TextView txtSummary = dialogView.findViewById(R.id.summary);
        TextView txtOk = dialogView.findViewById(R.id.action_call_us);
        TextView txtCancel = dialogView.findViewById(R.id.action_email);
        TextView txtCancel2 = dialogView.findViewById(R.id.action_cancel);
        txtTitle.setTypeface(tf2);
        txtSummary.setTypeface(tf);
        txtOk.setTypeface(tf2);
        txtCancel.setTypeface(tf2);
        txtCancel2.setTypeface(tf2);
        txtSummary.setLineSpacing(0, 1.3f);
        txtTitle.setText("Negotiate Forex Exchange Rate");
        txtSummary.setText("Please note that this applies for exchanges of more than USD 2000 or equivalent");
        txtOk.setText("Call Us");
        txtCancel.setText("Email Us");
        txtCancel2.setText("No, Thanks");
        dialogBuilder.setView(dialogView);
        negotiateDialog = dialogBuilder.create();
        Window window = negotiateDialog.getWindow();
        WindowManager.LayoutParams wlp = negotiateDialog.getWindow().getAttributes();
        wlp.gravity = Gravity.CENTER;
        window.setAttributes(wlp);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        negotiateDialog.setCancelable(true);
        negotiateDialog.setCanceledOnTouchOutside(true);
        txtOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                negotiateDialog.dismiss();
                callUs(appConfigs.getForexPhoneNumber());
            }
        });
        txtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                negotiateDialog.dismiss();
                sendEmail(appConfigs.getForexEmail(), "Negotiate on Forex Exchange Rate", "");
            }
        });
        txtCancel2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                negotiateDialog.dismiss();
            }
        });
        negotiateDialog.show();
    }

    /**
     * Shows the update dialog at most once: only while the configured version differs from the
     * literal in this check and the shown flag is unset; commit writes the flag synchronously.
     */
    private void showUpdateAppDialogCheck() {
        boolean updateAppDialogShown = settings.getBoolean("PS_USER_SHOWN_UPDATE_APP_DIALOG", false);
        if ((!appConfigs.getAppVersion().equals("1.0.1")) && (!updateAppDialogShown)) {
            showUpdateAppDialog();
            editor.putBoolean("PS_USER_SHOWN_UPDATE_APP_DIALOG", true);
            editor.commit();
        }
    }

    private void showUpdateAppDialog() {
        ContextThemeWrapper ctw = new ContextThemeWrapper(getActivity(),
                android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ctw);
        LayoutInflater li = getActivity().getLayoutInflater();
        View dialogView = li.inflate(R.layout.dialog_view, null);
        TextView txtTitle = dialogView.findViewById(R.id.title);
        TextView txtSummary = dialogView.findViewById(R.id.summary);
        TextView txtOk = dialogView.findViewById(R.id.action_ok);
        TextView txtCancel = dialogView.findViewById(R.id.action_cancel);
        txtTitle.setTypeface(tf2);
        txtSummary.setTypeface(tf);
        txtOk.setTypeface(tf2);
        txtCancel.setTypeface(tf2);
        txtSummary.setLineSpacing(0, 1.3f);
        txtTitle.setText("Update App");
        txtSummary.setText("We are happy to announce the latest version of this app." +
                " Please update to enjoy all the latest new features.");
        txtOk.setText("UPDATE");
        txtCancel.setText("NOT NOW");
        dialogBuilder.setView(dialogView);
        updateAppDialog = dialogBuilder.create();
        Window window = updateAppDialog.getWindow();
        WindowManager.LayoutParams wlp = updateAppDialog.getWindow().getAttributes();
        wlp.gravity = Gravity.CENTER;
        window.setAttributes(wlp);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        updateAppDialog.setCancelable(true);
        updateAppDialog.setCanceledOnTouchOutside(true);
        txtOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateAppDialog.dismiss();
                Utils.openAppOnGooglePlayStore(getActivity());
            }
        });
        txtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateAppDialog.dismiss();
            }
        });
        updateAppDialog.show();
    }

    /**
     * Swipe-to-refresh always bypasses the in-memory shortcut and starts InitializeTask.
     */
    @Override
    public void onRefresh() {
        initializeApp(true);
    }

    /**
     * The open-account button proceeds only with the terms box ticked; otherwise a toast asks for
     * it. The link span covers the last 20 characters, exactly "Terms and Conditions"; tapping it
     * unchecks the box and opens the document. LinkMovementMethod is what lets the span receive
     * taps inside the checkbox text.
     */
    private void showOpenAccDialog() {
        final String userPhoneNumber = app.getUser_2().getPhoneNumber();
        String dialogSummary = "Open Account using my mobile number " + userPhoneNumber;
        ContextThemeWrapper ctw = new ContextThemeWrapper(getActivity(),
                android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ctw);
        LayoutInflater li = LayoutInflater.from(getActivity());
        View dialogView = li.inflate(R.layout.dialog_view_register, null);
        TextView txtTitle = dialogView.findViewById(R.id.title);
        TextView txtSummary = dialogView.findViewById(R.id.summary);
        TextView txtOk = dialogView.findViewById(R.id.action_ok);
        TextView txtCancel = dialogView.findViewById(R.id.action_cancel);
        final CheckBox chkTerms = dialogView.findViewById(R.id.checkbox_terms);
        txtSummary.setText(MyApplication.getStyledTextFromHtml(dialogSummary));
        txtTitle.setText("Open Account");
        txtOk.setText("OPEN ACCOUNT");
        txtCancel.setText("CANCEL");
        txtTitle.setTypeface(tf2);
        txtSummary.setTypeface(tf);
        txtOk.setTypeface(tf3);
        txtCancel.setTypeface(tf3);
        chkTerms.setTypeface(tf);
        txtSummary.setLineSpacing(0, 1.3f);
        dialogBuilder.setView(dialogView);
        resultDialog = dialogBuilder.create();
        Window window = resultDialog.getWindow();
        WindowManager.LayoutParams wlp = resultDialog.getWindow().getAttributes();
        wlp.gravity = Gravity.CENTER;
        window.setAttributes(wlp);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        resultDialog.setCancelable(true);
        resultDialog.setCanceledOnTouchOutside(true);
        txtOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!chkTerms.isChecked()) {
                    Toast.makeText(getActivity(),
                            "Please accept terms and conditions to proceed",
                            Toast.LENGTH_LONG).show();
                } else {
                    resultDialog.dismiss();
                    openAcc();
                }
            }
        });
        txtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resultDialog.dismiss();
            }
        });
        resultDialog.show();
        SpannableStringBuilder SS = new SpannableStringBuilder();
        SS.append("I agree to ");
        SS.append("Terms and Conditions");
        SS.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                chkTerms.setChecked(false);
                try {
                    Intent openDocumentIntent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://meridian.example"));
                    startActivity(openDocumentIntent);
                } catch (Exception e) {
                    Toast.makeText(getActivity(),
                            "Sorry, a problem occurred while opening.",
                            Toast.LENGTH_LONG).show();
                }
            }
        }, SS.length() - 20, SS.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        SS.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.button_color_1)),
                SS.length() - 20, SS.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        chkTerms.setText(SS);
        chkTerms.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Runs registration on the thread pool executor.
     */
    private void openAcc() {
        new OpenAccTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The progress dialog is built when the task is constructed, so getActivity() must be non-null
     * when openAcc runs.
     */
    private class OpenAccTask extends AsyncTask<String, Void, Boolean> {
        private ProgressDialog progressAlertDialog = new ProgressDialog(getActivity());
        private int status;
        private String serverStatusMessage;

        protected void onPreExecute() {
            super.onPreExecute();
            progressAlertDialog.setMessage("Processing...");
            progressAlertDialog.show();
        }

        /**
         * Sends a registration request with the install id, the IMSI, the user's phone number in
         * three fields and the dialing code, passing an MCrypt instance along. Status 1 saves the
         * verified flag; any exception sets a generic message and leaves status at 0.
         */
        protected Boolean doInBackground(String... urls) {
            try {
                String installID = Installation.id(getActivity());
                String imsi = Utils.getIMSI(getActivity(), app);
                JSONObject jsonResponse = ServerCommunication.registerCustomerRequest(
                        getActivity(), new MCrypt(app, true), app, 2,
                        "REGCUS", installID, imsi, app.getUser_2().getPhoneNumber(),
                        app.getUser_2().getPhoneNumber(), app.getUser_2().getPhoneNumber(), app.getUser_2().getDialingCode());
                status = jsonResponse.getInt("status");
                serverStatusMessage = jsonResponse.getString("message");
                if (status == 1) {
                    persistUserHasAccountFlag(Configs.USER_HAS_VERIFIED_ACCOUNT_FLAG);
                }
            } catch (IOException e) {
                serverStatusMessage = "An error occurred during processing of your request";
                Log.e("APP ERROR>>>>>>>>>>>>", "APP7>>>>>>>>>>>>>>>>>>>>>>>>>>");
            } catch (JSONException e) {
                serverStatusMessage = "An error occurred during processing of your request";
                Log.e("APP ERROR>>>>>>>>>>>>", "APP8>>>>>>>>>>>>>>>>>>>>>>>>>>");
            } catch (Exception e) {
                serverStatusMessage = "An error occurred during processing of your request";
                Log.e("APP ERROR>>>>>>>>>>>>", "APP9>>>>>>>>>>>>>>>>>>>>>>>>>>");
            }
            return null;
        }

        /**
         * Success rebuilds the open-account card, which now shows the activation text, and opens
         * the account-created dialog; any other status offers RETRY or SKIP FOR NOW.
         */
        protected void onPostExecute(Boolean result) {
            try {
                progressAlertDialog.dismiss();
                if (status == 1) {
                    buildOpenAccCard();
                    showResultDialog_Account_Created(app.getUser_2().getPhoneNumber(),
                            "Success", serverStatusMessage);
                } else {
                    showResultDialog_Retry(false, "Oops", serverStatusMessage, "RETRY", "SKIP FOR NOW");
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * With noError true the cancel button is hidden and OK only closes; otherwise OK closes and
     * runs openAcc again. Each call replaces the shared resultDialog field.
     */
    private void showResultDialog_Retry(boolean noError, String title, String summary, String action1, String action2) {
        ContextThemeWrapper ctw = new ContextThemeWrapper(getActivity(),
                android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ctw);
        LayoutInflater li = LayoutInflater.from(getActivity());
        View dialogView = li.inflate(R.layout.dialog_view, null);
        TextView txtTitle = dialogView.findViewById(R.id.title);
        TextView txtSummary = dialogView.findViewById(R.id.summary);
        TextView txtOk = dialogView.findViewById(R.id.action_ok);
        TextView txtCancel = dialogView.findViewById(R.id.action_cancel);
        txtSummary.setText(MyApplication.getStyledTextFromHtml(summary));
        txtTitle.setText(title);
        txtOk.setText(action1);
        txtCancel.setText(action2);
        txtTitle.setTypeface(tf2);
        txtSummary.setTypeface(tf);
        txtOk.setTypeface(tf3);
        txtCancel.setTypeface(tf3);
        if (noError) {
            txtCancel.setVisibility(View.GONE);
        }
        txtSummary.setLineSpacing(0, 1.3f);
        dialogBuilder.setView(dialogView);
        resultDialog = dialogBuilder.create();
        Window window = resultDialog.getWindow();
        WindowManager.LayoutParams wlp = resultDialog.getWindow().getAttributes();
        wlp.gravity = Gravity.CENTER;
        window.setAttributes(wlp);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        resultDialog.setCancelable(true);
        resultDialog.setCanceledOnTouchOutside(true);
        txtOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resultDialog.dismiss();
                if (!noError) {
                    openAcc();
                }
            }
        });
        txtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resultDialog.dismiss();
            }
        });
        resultDialog.show();
    }

    /**
     * Not cancelable by back or an outside tap, and the cancel button is hidden, so the only way
     * out is ACTIVATE APP, which opens activation for the given number.
     */
    private void showResultDialog_Account_Created(final String mobileNumber, String title, String summary) {
        ContextThemeWrapper ctw = new ContextThemeWrapper(getActivity(),
                android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ctw);
        LayoutInflater li = LayoutInflater.from(getActivity());
        View dialogView = li.inflate(R.layout.dialog_view, null);
        TextView txtTitle = dialogView.findViewById(R.id.title);
        TextView txtSummary = dialogView.findViewById(R.id.summary);
        TextView txtOk = dialogView.findViewById(R.id.action_ok);
        TextView txtCancel = dialogView.findViewById(R.id.action_cancel);
        txtSummary.setText(MyApplication.getStyledTextFromHtml(summary));
        txtTitle.setText(title);
        txtOk.setText("ACTIVATE APP");
        txtTitle.setTypeface(tf2);
        txtSummary.setTypeface(tf);
        txtOk.setTypeface(tf3);
        txtCancel.setTypeface(tf3);
        txtCancel.setVisibility(View.GONE);
        txtSummary.setLineSpacing(0, 1.3f);
        dialogBuilder.setView(dialogView);
        resultDialog = dialogBuilder.create();
        Window window = resultDialog.getWindow();
        WindowManager.LayoutParams wlp = resultDialog.getWindow().getAttributes();
        wlp.gravity = Gravity.CENTER;
        window.setAttributes(wlp);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        resultDialog.setCancelable(false);
        resultDialog.setCanceledOnTouchOutside(false);
        txtOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resultDialog.dismiss();
                activateProfileOnAccountCreation(mobileNumber);
            }
        });
        txtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resultDialog.dismiss();
            }
        });
        resultDialog.show();
    }

    /**
     * commit writes synchronously; OpenAccTask calls this from its background thread.
     */
    private void persistUserHasAccountFlag(int userHasAccountFlag) {
        editor.putInt("PS_USER_HAS_ACC_KEY", userHasAccountFlag);
        editor.commit();
    }

    /**
     * Dials only when the first result is a grant; an empty result array, as from a cancelled
     * request, does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            case PERMISSIONS_CALL_PHONE_REQUEST_CODE: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    callUs(appConfigs.getPhoneNumber());
                }
            }
        }
    }

    /**
     * Skips the row when the fragment is no longer attached. The summary is "<name> <number>"
     * unless the name is empty or the string "null", in which case it is "Acc <number>"; a
     * positive scheduled day adds the day plus the suffix from Utils.getDate_th, upper-cased, to
     * both summary and date. A zero amount hides the amount with INVISIBLE.
     */
    private void addUserBillItem(int position) {
        if (getActivity() != null) {
            View billItem = LayoutInflater.from(getActivity()).inflate(
                    R.layout.home_section_layout_user_bill_item, layoutUserBills, false);
            TextView txtName = billItem.findViewById(R.id.title);
            TextView txtSummary = billItem.findViewById(R.id.summary);
            TextView txtDate = billItem.findViewById(R.id.date);
            TextView txtAmount = billItem.findViewById(R.id.amount);
            TextView txtLink = billItem.findViewById(R.id.link_pay_label);
            LinearLayout linkPayBill = billItem.findViewById(R.id.link_pay);
            txtName.setTypeface(tf);
            txtSummary.setTypeface(tfThin);
            txtLink.setTypeface(tf);
            txtDate.setTypeface(tf);
            txtAmount.setTypeface(tf);
            final Recipient userBillerAccount = userBillerAccountsList.get(position);
            txtName.setText(userBillerAccount.getMerchant().getMerchantName().toUpperCase());
            String summary = "";
            if (!userBillerAccount.getRecipientName().equals("") && !userBillerAccount.getRecipientName().equals("null")) {
                summary = userBillerAccount.getRecipientName() + " " + userBillerAccount.getRecipientNumber();
            } else {
                summary = "Acc " + userBillerAccount.getRecipientNumber();
            }
            if (userBillerAccount.getScheduledDate() > 0) {
                txtDate.setVisibility(View.VISIBLE);
                txtDate.setText((userBillerAccount.getScheduledDate() + Utils.getDate_th(userBillerAccount.getScheduledDate())).toUpperCase());
                summary += " - " + (userBillerAccount.getScheduledDate() + Utils.getDate_th(userBillerAccount.getScheduledDate())).toUpperCase();
            } else {
                txtDate.setVisibility(View.GONE);
            }
            txtSummary.setText(summary);
            if (userBillerAccount.getAmount() != 0) {
                txtAmount.setVisibility(View.VISIBLE);
                txtAmount.setText(Utils.getDefaultCurrency(app)
                        + " " + formatter.format(userBillerAccount.getAmount()));
            } else {
                txtAmount.setVisibility(View.INVISIBLE);
            }
            // Copies the account's amount into its merchant before opening payment.
            billItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    userBillerAccount.getMerchant().setAmount(userBillerAccount.getAmount());
                    openBillPaymentFragment(userBillerAccount);
                }
            });
            layoutUserBills.addView(billItem);
        }
    }

    /**
     * Sorts the static list in place, largest amount first, then shows at most two rows: amounts
     * 50, 200 and 0 show the 200 and 50 accounts.
     */
    private void buildUserBillsCard() {
        Collections.sort(userBillerAccountsList, UserBillerAccountsComparator);
        layoutUserBills.removeAllViews();
        int size = userBillerAccountsList.size();
        if (size > 2) {
            size = 2;
        }
        for (int i = 0; i < size; i++) {
            addUserBillItem(i);
        }
    }

    /**
     * Passes the account to the payment screen through static fields, changing the shared merchant
     * object to carry the account number and, when set, the amount and reminder id. A missing
     * scheduled day is passed as -1, the extra field is cleared and saving the account is off.
     */
    private void openBillPaymentFragment(Recipient billerAccount) {
        BillPaymentFragment.selectedUserBillerAccount = billerAccount;
        BillPaymentFragment.selectedMerchant = billerAccount.getMerchant();
        BillPaymentFragment.selectedMerchant.setBillerAccount(billerAccount.getRecipientNumber());
        if (billerAccount.getAmount() != 0) {
            BillPaymentFragment.selectedMerchant.setAmount(billerAccount.getAmount());
        }
        if (billerAccount.getBillReminderID() != 0) {
            BillPaymentFragment.selectedMerchant.setBillReminderID(
                    billerAccount.getBillReminderID());
        }
        if (billerAccount.getScheduledDate() > 0) {
            BillPaymentFragment.scheduledDate = billerAccount.getScheduledDate();
        } else {
            BillPaymentFragment.scheduledDate = -1;
        }
        BillPaymentFragment.recipientAcc = billerAccount.getRecipientNumber();
        BillPaymentFragment.merchantExtra = "";
        BillPaymentFragment.saveAcc = Configs.NO_FLAG;
        Intent intent = new Intent(getActivity(), BillPaymentActivity.class);
        getActivity().startActivity(intent);
    }
}
