package ke.co.nationalbank.android;

import android.Manifest;
import android.annotation.SuppressLint;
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
import android.text.InputType;
import android.text.Spannable;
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
import android.widget.Spinner;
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
import com.renlelix.encryption.MCrypt;
import com.renlelix.utils.Installation;
import com.squareup.picasso.Picasso;
import java.io.IOException;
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
 * Home screen fragment. Binds the views of the inflated layout and runs the
 * startup logic once the activity has been created.
 *
 * A simple {@link Fragment} subclass.
 *
 * Home screen showing the profile card, stock cards and top service shortcuts. It implements the
 * map-ready and swipe-refresh callbacks.
 *
 * Home screen fragment. It fills a set of cards (mortgages, news, offers, deals, bills, markets,
 * contact) from in-memory lists and shows each card only when its list has enough items.
 *
 * Home screen fragment. It shows the nearest bank location with a route on the map, opens news
 * items, and shows the forex, update and open-account dialogs.
 *
 * Home screen fragment. It lists saved bill accounts or billers and hands the chosen bill to
 * BillPaymentActivity through static fields on BillPaymentFragment. It also runs background tasks
 * for route plotting, saving news items and opening an account.
 */
public class HomeFragmentTwo extends Fragment implements
		CustomMapFragment.OnMapReadyListener, SwipeRefreshLayout.OnRefreshListener {

	/**
	 * onRequestPermissionsResult matches on this code. buildContactUsCard passes the literal 11
	 * instead of this constant, so the two values must stay equal for the call to go through after
	 * the user grants CALL_PHONE.
	 */
	public static final int PERMISSIONS_CALL_PHONE_REQUEST_CODE = 11;
	/**
	 * These lists are static, so every instance shares them and they last for the whole process.
	 *
	 * Static digest lists are shared across instances. initializeApp moves their contents into the
	 * instance lists and empties them.
	 */
	public static ArrayList<Event> digestNewsList = new ArrayList<Event>();
	// forex feature
	public static ArrayList<ForexItem> digestForexList = new ArrayList<ForexItem>();
	// stocks feature
	public static ArrayList<Stock> digestStockList = new ArrayList<Stock>();
	/**
	 * OffersAdapter.getCount reads this list's size live. showLoadedBills shows the offers card
	 * only when the list is non-empty. OfferHomeFragment.create receives only an index into the
	 * list, not the Offer object.
	 */
	public static ArrayList<Offer> offers = new ArrayList<Offer>();
	// deals feature
	public static ArrayList<Deal> deals = new ArrayList<Deal>();
	/**
	 * buildOffersCard writes this title onto the offers card. Because the field is static,
	 * whatever value was set before the card is built is the one that appears.
	 */
	public static String offersCardTitle = "You may like...";
	/**
	 * buildMapCard reads this flag, swaps the map for an install prompt and then clears the flag.
	 * The prompt therefore appears on one card build for each time the flag is set to true.
	 */
	public static boolean googlePlayServicesNotInstalled = false;
	/**
	 * onResume checks this flag. When it is true, onResume resets it to false and calls
	 * HomeActivity.reloadActivity, so the stocks card comes back from a fresh activity rather than
	 * being patched in place.
	 */
	public static boolean REBUILD_STOCKS_CARD;
	
	/**
	 * Default map centre. onMapReady writes the same values as the literals 0.4 and 37.85 instead
	 * of using these constants, so editing the constants alone does not move the camera.
	 */
	public static final double DEFAULT_LATITUDE = 00.40;
	public static final double DEFAULT_LONGITUDE = 037.85;
	/**
	 * onMapReady zooms with the literal 12.6f, not with this constant, so the two must be edited
	 * together.
	 */
	private static final float DEFAULT_ZOOM = 12.6f;

	/**
	 * Stores the dashboard-placement flag in the arguments Bundle. onActivityCreated calls
	 * getArguments().getBoolean, and getArguments returns null for a fragment built without
	 * arguments. Instances are therefore expected to be created through this factory rather than
	 * the bare constructor.
	 */
	public static HomeFragmentTwo create(boolean belowBankingDashboard) {
		HomeFragmentTwo f = new HomeFragmentTwo();
		Bundle bdl = new Bundle();
		bdl.putBoolean(ARG_BELOW_BANKING_DASHBOARD, belowBankingDashboard);
		f.setArguments(bdl);
		return f;
	}

	private static final boolean DEBUG = false;
	public static final String ARG_BELOW_BANKING_DASHBOARD = "BELOWBANKING";
	/**
	 * Fraction of the pager width taken by one page. At 0.4 the deals pager shows two and a half
	 * pages at once; at 0.3 the billers pager shows about three and a third. onActivityCreated
	 * overwrites both values from string resources, and because they are static the new values
	 * reach every instance's adapters.
	 */
	private static float pageWidthDeals = 0.4f, pageWidthBillers = 0.3f;
	public static int HOME_FRAGMENT_LAYOUT_RESOURCE = R.layout.home_fragment;
	//headline feature
	public static String HOME_FRAGMENT_HEADLINES_TITLE = "News";
	private static final int FADE_IN_TIME = 200, SLIDESHOW_IMAGE_DURATION = 10000;
	/**
	 * The getMapAsync callback in buildMapCard fills this field asynchronously, and it is null
	 * before that callback runs. The code that configures the camera, adds markers or draws routes
	 * runs inside try blocks that log or swallow the exception a null map would raise.
	 */
	private GoogleMap mMap;

	/**
	 * These two typefaces are static and are reassigned in onCreate of whichever instance ran
	 * last. The other typeface fields belong to each instance.
	 */
	private static Typeface tf3, tfTitle;

	/**
	 * Orders recipients by amount, largest first: compare returns 1 when the right-hand amount is
	 * larger, which moves it earlier. For amounts 500, 1200 and 0 the sorted order is 1200, 500,
	 * 0. Equal amounts return 0 and keep their relative order, because Collections.sort is stable.
	 */
	public static Comparator<Recipient> UserBillerAccountsComparator = new Comparator<Recipient>() {
		@Override
		public int compare(Recipient lhs, Recipient rhs) {

			if (rhs.getAmount() > lhs.getAmount())
				return 1;
			else if (rhs.getAmount() < lhs.getAmount())
				return -1;
			else
				return 0;
		}
	};

	// *****Panels and Cards to display
	// news feature
	private LinearLayout layoutNewsCard;
	private LinearLayout layoutForex;
	////// Layout holders
	private LinearLayout layoutStocks;
	/**
	 * buildBillsCard shows this container when saved user bills or general billers exist and hides
	 * it for the empty state.
	 */
	private LinearLayout layoutBillers;
	private RelativeLayout layoutMortgage;

	private LinearLayout layoutPromo;
	// Holder
	private LinearLayout layoutDeals;
	private LinearLayout layoutOpenAcc;
	private LinearLayout layoutTopServices;
	// Airtime Fragment
	private RelativeLayout layoutAirtimeFragment;
	private RelativeLayout layoutBuyGoodsFragment;
	private RelativeLayout layoutMpesaFragment;
	// Stock portfolio specific layouts
	private LinearLayout layoutStocksPortfolio;
	private LinearLayout layoutOpenBillers;
	private RelativeLayout layoutOpenStocks;
	private LinearLayout layoutOpenMortgage;
	public static ImageView backimg;
	public static ImageView backimg2;
	private RelativeLayout layoutOpenForex;
	private LinearLayout layoutLoading;
	private LinearLayout layoutUserBills;
	private RelativeLayout layoutMap;
	private RelativeLayout layoutMapFragmentHolder;
	private RelativeLayout layoutProfile;
	private LinearLayout layoutForexCalculator;
	private LinearLayout layoutKCBStockCard;
	// News Section
	private LinearLayout layoutOpenHeadlines;
	// Pagers, Open Account, Map & Section Names
	private LinearLayout layoutOpenLinkMap;
	private RelativeLayout layoutNearbyMapHolder;
	private RelativeLayout layoutNews1;
	private RelativeLayout layoutNews2;
	private RelativeLayout layoutMortgageItem1;
	private RelativeLayout layoutMortgageItem2;
	private RelativeLayout layoutMortgageItem3;
	// Swipe Layout
	private SwipeRefreshLayout layoutRefresh;

	// ****Textviews
	private TextView txtSectionNameNewsCard;
	private TextView txtSectionNameForex;
	private TextView txtSectionNameStocks;
	// bills
	private TextView txtSectionNameBills;
	private TextView txtSectionNameMortgage;
	private TextView txtSectionNamePromo;
	private TextView txtSectionNameDeals;
	private TextView txtSectionNameOpenAcc;
	private TextView txtSectionNameForexCalculator;
	private TextView txtSectionNameKCBCard;
	private TextView txtLinkPromo;
	private TextView txtLinkDeals;
	private TextView txtOpenAccLink;
	private TextView txtOpenAccSummary;
	private TextView txtOpenBillers;
	private TextView txtOpenStocks;
	private TextView txtOpenMortgage;
	private TextView txtOpenForex;
	private TextView txtOpenHeadlines;
	private TextView txtKCBStockValue;
	private TextView txtKCBStockGain;
	// KCB Stocks
	// Activity UI elements
	private TextView txtKCBStockName;
	private TextView txtNearestBankingLocation;
	private TextView txtTimeToNearest;
	private TextView txtViewLocations;
	private TextView txtTopServiceLabel;
	private TextView txtTopService1;
	private TextView txtTopService2;
	private TextView txtTopService3;
	private TextView txtTopService4;
	private TextView txtTopService11;
	private TextView txtTopService22;
	private TextView txtTopService33;
	private TextView txtTopService44;
	private TextView txtEmailLink;
	private TextView txtAccessMobileBanking;
	private TextView txtAccessAnalytics;
	private TextView txtTopServiceSeparator;
	private TextView txtQuickService;
	private TextView txtStocksPortfolio;

	private TextView txtNewsSummary1;
	private TextView txtNewsHeadlineTitle1;
	private TextView txtNewsSummary2;
	private TextView txtNewsHeadlineTitle2;

	private TextView txtMortgagePrice1;
	// Mortgage Section
	private TextView txtMortgageHeadlineTitle1;
	private TextView txtMortgageSummary1;
	private TextView txtMortgagePrice2;
	private TextView txtMortgageHeadlineTitle2;
	private TextView txtMortgageSummary2;
	private TextView txtMortgagePrice3;
	private TextView txtMortgageHeadlineTitle3;
	private TextView txtMortgageSummary3;

	// ******Image Views
	private ImageView imgForexConverterIndicator;
	private ImageView imgNewsHeadline1;
	private ImageView imgNewsHeadline2;
	private ImageView imgSelectedQuickService;
	private ImageView imgTopService1;
	private ImageView imgTopService2;
	private ImageView imgTopService3;
	private ImageView imgTopService4;
	private ImageView imgTopService22;
	private ImageView imgTopService33;
	private ImageView imgTopService44;
	private ImageView imgBill;
	private ImageView imgKCBStockStats;

	private ImageView imgMortgageHeadline1;
	private ImageView imgMortgageHeadline2;
	private ImageView imgMortgageHeadline3;

	private TreeMap<String, Long> topServicesMap = new TreeMap<String, Long>();

	private LinearLayout linkEmail;
	// contact us feature
	private LinearLayout linkCall;
	private LinearLayout linkShare;
	private LinearLayout linkAccessMobileBanking;
	private LinearLayout linkAccessAnalytics;
	private ImageView linkNegotiate;

	/**
	 * Currency codes chosen for the forex card, parsed by fetchMyForexList. onActivityCreated
	 * fills this list before calling initializeApp, because InitializeTask filters forex items
	 * against it. An empty list makes that filter fall back to EUR, USD and GBP.
	 */
	private ArrayList<String> myForexList = new ArrayList<String>();
	private int ONLINE_LOADER_ID = 1;
	private boolean fetchedOnline = false;

	/**
	 * buildMortgageCard reads positions 0, 1 and 2 without bounds checks. It must therefore run
	 * only when this list holds at least three entries, which showLoadedBills tests with size() >
	 * 2.
	 */
	private ArrayList<Mortgage> mortgageProperties = new ArrayList<Mortgage>();
	// News related variables
	private ArrayList<Event> lstNews = new ArrayList<Event>();

	// Forex calculator
	private ArrayList<ForexItem> lstForexItems = new ArrayList<ForexItem>();
	/**
	 * Holds every forex item InitializeTask parsed, before the user's currency filter is applied.
	 * The converter dialog lists this full set, while the forex card shows the filtered
	 * lstForexItems.
	 */
	private ArrayList<ForexItem> lstForexItems_original = new ArrayList<ForexItem>();
	// Stocks
	// stocks data array list
	private ArrayList<Stock> lstStocks = new ArrayList<Stock>();
	// List of banks locations
	// bank locations
	private ArrayList<BankLocation> bankLocations = new ArrayList<BankLocation>();

	private OffersAdapter offersAdapter;
	private DealsAdapter dealsAdapter;
	private BillerAdapter billerAdapter;

	// Firebase analytics tracker
	private FirebaseAnalytics mFirebaseAnalytics;
	private ViewPager offersPager, dealsPager, accountsPager, billsPager;
	private ArrayList<TopService> userTopServicesArray = new ArrayList<TopService>();
	private ArrayList<HashMap<String, String>> quickServicesMapList = new ArrayList<HashMap<String, String>>();
	private EditText txtFromAmount;
	private EditText txtToAmount;
	//  FOrex Converter
	// Forex calculator
	private TextView txtFromCurrency;
	private TextView txtToCurrency;
	private ImageView imgFromCurrency;
	private ImageView imgToCurrency;
	/**
	 * US-locale number formatter with ',' as the grouping separator, shared by forex rates,
	 * portfolio totals and bill amounts. The instance from NumberFormat.getInstance keeps at most
	 * three fraction digits, so 1234567.891 prints as "1,234,567.891" and 1234.56789 as
	 * "1,234.568".
	 */
	private DecimalFormat formatter;
	// Quick Services
	private Spinner spinnerServices;
	private int downSampleImageWidth;
	/**
	 * buildOpenAccCard copies this value from the PS_USER_HAS_ACC_KEY preference. The card's click
	 * listeners read the field at tap time, so they act on the value from the card's most recent
	 * build.
	 */
	private int userHasAccountFlag;
	/**
	 * Several dialog builders share resultDialog and each one overwrites it. Their buttons dismiss
	 * through the field, so a listener always acts on whichever dialog was created last.
	 */
	private AlertDialog enterBillerAccountDialog, forexConverterDialog,
			updateAppDialog, resultDialog, negotiateDialog;
	/**
	 * setForexCalculatorTextListeners replaces these two watchers as a pair. The watcher classes
	 * remove and re-add each other through these fields, which stops the two amount fields from
	 * updating each other in an endless loop.
	 */
	private ForexFromTextWatcher forexTextWatcherFrom;
	private ForexToTextWatcher forexTextWatcherTo;
	private TextWatcher textWatcherFrom;
	private TextWatcher textWatcherTo;
	private String jobCategory;

	private LoaderManager.LoaderCallbacks<Cursor> mCallbacks;

	private ForexItemAdapter toForexItemAdapter;
	/**
	 * Currency used for conversion. It stays null until buildForexCalculatorCard picks the first
	 * forex item, and both watchers skip conversion while it is null.
	 */
	private ForexItem selectedForexItem;

	// Initializes the cards to be displayed (news, stocks,forex,map)
	private HomeCards homeCards;

	/**
	 * topServices_Ke builds this string from the three chosen service codes. Each code is followed
	 * by a space and a weight of 4, 3 or 2, and the entries are joined with
	 * Configs.PARAMS_SEPARATOR.
	 */
	private String userTopServices = "";
	/**
	 * Supplies the main phone number and email, the forex phone number and email, and the app
	 * version. The contact card, the negotiate dialog and the update check read these values.
	 */
	private AppConfigs appConfigs;

	/**
	 * InitializeTask sets this flag on a background thread: true when the portfolio preference
	 * holds entries. The stock header, rows and links read it to choose between portfolio figures
	 * and plain market movement.
	 */
	public static boolean displayStockPortfolio;

	/**
	 * buildStocksCard caps the number of rows with the literal 3, which equals this constant.
	 */
	public static final int NUM_STOCKS_TO_SHOW = 3;
	/**
	 * onActivityCreated reads this value from the arguments Bundle.
	 */
	private boolean belowBankingDashboard;
	/**
	 * This field is static, so it is shared by every instance of this fragment.
	 *
	 * This is a static field shared by every instance of this fragment. loadimage dereferences it,
	 * so it must be assigned before loadimage runs.
	 *
	 * Static, so these views are shared by all instances of this fragment and outlive its view.
	 */
	// offers feature
	public static BezelImageView imgProfile, profile_image;
	// Map stuff
	private CustomMapFragment mMapFragment;
	/**
	 * onActivityCreated casts this from the activity's Application, and onResume fetches it again
	 * if it is null. Most builders read the current user through app.getUser_2().
	 */
	private MyApplication app;
	// Typeface objects
	private Typeface tf, tf2, tfThin;
	// App shared preferences
	private SharedPreferences settings;
	/**
	 * FetchBillRequestTask sends this value as the last argument of the bill-fetch request.
	 * onActivityCreated sets it.
	 */
	int phoneType;
	private LinearLayout nobills;
	private LinearLayout popularBills;
	private LinearLayout latesttransactions;
	private LinearLayout linkOpenMoreDeals;
	private LinearLayout linkOpenMoreOffers;
	private TextView addBill;
	private TextView addBilltxt;

	private RelativeLayout linkOpenAcc;
	// Top Services
	private RelativeLayout linkTopService1;
	private RelativeLayout linkTopService2;
	private RelativeLayout linkTopService3;
	private RelativeLayout linkTopService4;
	private RelativeLayout linkTopService22;
	private RelativeLayout linkTopService33;
	private RelativeLayout linkTopService44;

	private int position;
	/**
	 * The update-dialog flag and the has-account flag are both written through this one editor.
	 * Both writers call commit, which writes to disk synchronously.
	 */
	private SharedPreferences.Editor editor;
	// Custom objects
	private Stock kcbStock;
	/**
	 * Origin of the route to the nearest location. onMapReady sets it from the user's location or
	 * from the default coordinate. If that step throws before the assignment the field stays null,
	 * and setNearestBankLocationInfo then skips route plotting.
	 */
	private LatLng myPosition;

	// Dimension variables
	private int profileImageWidth, profileImageHeight;

	// Special indicator variable that determines if the map will be reloaded or recreated.
	public static boolean reloadMap = false;

	/**
	 * Loads the five typefaces from assets. The builders that run in onActivityCreated and later
	 * apply them, and the fragment lifecycle guarantees this method runs first. tf2 and tfTitle
	 * are loaded from the same font file.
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


    /**
     * The page count is read live from the static deals list. After that list changes, call
     * notifyDataSetChanged() on this adapter, or ViewPager throws when its cached count no longer
     * matches.
     *
     * Backed by the static deals list by position. The same notifyDataSetChanged rule applies as
     * for offers.
     */
    //pager adapter for the deals
    private class DealsAdapter extends FragmentStatePagerAdapter {

        public DealsAdapter(FragmentManager fm) {
            super(fm);
        }
        @Override
        public Fragment getItem(int position) {
            // Each page is a DealsHomeFragment built from its page index alone, with no Deal
            // object passed in.
            return DealsHomeFragment.create(position);
        }
        @Override
        public float getPageWidth(int position) {
            // Returns the static pageWidthDeals for every position, so all pages share the same
            // width fraction.
            return(pageWidthDeals);
        }
        @Override
        public int getCount() {
            return deals.size();
        }
    }






    /**
     * Offer pages fill the whole pager width, one offer at a time. Changes to the static offers
     * list need notifyDataSetChanged() as well.
     *
     * Pages are counted and created by index into the static offers list. ViewPager throws if the
     * count changes without notifyDataSetChanged(), so any change to offers after setAdapter needs
     * that call.
     */
    //inner class OffersAdapter
    private class OffersAdapter extends FragmentStatePagerAdapter {

        public OffersAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Each page is an OfferHomeFragment built from its page index alone.
            return OfferHomeFragment.create(position);
        }

        @Override
        public int getCount() {
            return offers.size();
        }

        @Override
        public float getPageWidth(int position) {
            // A width of 1 makes each offer fill the pager, unlike the fractional widths of the
            // deals and billers pagers.
            return 1f;
        }
    }
    /**
     * The page count comes from HomeFragment's static billersList, not from any list in this
     * class. That list is subject to the same notifyDataSetChanged() rule.
     */
    //pager adapter for the billers
    private class BillerAdapter extends FragmentStatePagerAdapter {
        public BillerAdapter(FragmentManager fm) {
            super(fm);
        }
        @Override
        public Fragment getItem(int position) {
            // Each page is a BillerHomeFragment built from its index into
            // HomeFragment.billersList.
            return BillerHomeFragment.create(position);
        }
        @Override
        public float getPageWidth(int position) {
            // Returns the static pageWidthBillers that onActivityCreated reads from resources.
            return(pageWidthBillers);
        }
        @Override
        public int getCount() {
            return HomeFragment.billersList.size();
        }
    }

    /**
     * Inflates home_fragment_two without attaching it, because the fragment manager attaches the
     * returned view, and then only looks up views. Listeners and content are set in
     * onActivityCreated, once the application object, configs and preferences are available. Some
     * fields are bound later instead: the stocks header and links in addStockHeader and
     * addStockLink, and the forex header in addForexHeader.
     */
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {

        // Inflater
        ViewGroup v = (ViewGroup) layoutInflater.inflate(R.layout.home_fragment_two,viewGroup, false);

        // Quick Services
        layoutAirtimeFragment = (RelativeLayout) v.findViewById(R.id.airtime_fragment_holder);
        layoutMpesaFragment = (RelativeLayout) v.findViewById(R.id.mpesa_fragment_holder);
        layoutBuyGoodsFragment = (RelativeLayout) v.findViewById(R.id.buy_goods_fragment_holder);
        spinnerServices = (Spinner) v.findViewById(R.id.spinner_services);
        imgSelectedQuickService = (ImageView) v.findViewById(R.id.quick_service_img);
        txtQuickService = (TextView)v.findViewById(R.id.quick_services_label);

        // Top Services
        layoutTopServices = (LinearLayout) v.findViewById(R.id.top_services_holder);
        popularBills = (LinearLayout) v.findViewById(R.id.popularBills);
        layoutBillers = (LinearLayout)v.findViewById(R.id.layout_billers);
        nobills = (LinearLayout) v.findViewById(R.id.nobills);
        imgBill= (ImageView) v.findViewById(R.id.imgBill);
        addBill =(TextView)v.findViewById(R.id.addBill);
        addBilltxt =(TextView)v.findViewById(R.id.addBilltxt);
        linkTopService1 = (RelativeLayout) v.findViewById(R.id.top_service_link_1);
        linkTopService2 = (RelativeLayout) v.findViewById(R.id.top_service_link_2);
        linkTopService3 = (RelativeLayout) v.findViewById(R.id.top_service_link_3);
        linkTopService4 = (RelativeLayout) v.findViewById(R.id.top_service_link_4);
        linkTopService22 = (RelativeLayout) v.findViewById(R.id.top_service_link_22);
        linkTopService33 = (RelativeLayout) v.findViewById(R.id.top_service_link_33);
        linkTopService44 = (RelativeLayout) v.findViewById(R.id.top_service_link_44);

        latesttransactions = (LinearLayout) v.findViewById(R.id.latesttransactions);
        txtTopServiceLabel = (TextView) v.findViewById(R.id.top_services_label);
        txtTopServiceSeparator= (TextView) v.findViewById(R.id.top_service_separator);
        txtTopService1 = (TextView) v.findViewById(R.id.top_service_label_1);
        txtTopService2 = (TextView) v.findViewById(R.id.top_service_label_2);
        txtTopService3 = (TextView) v.findViewById(R.id.top_service_label_3);
        txtTopService4 = (TextView) v.findViewById(R.id.top_service_label_4);
        imgTopService1 = (ImageView) v.findViewById(R.id.top_service_image_1);
        imgTopService2 = (ImageView) v.findViewById(R.id.top_service_image_2);
        imgTopService3 = (ImageView) v.findViewById(R.id.top_service_image_3);
        imgTopService4 = (ImageView) v.findViewById(R.id.top_service_image_4);
        txtTopService11 = (TextView) v.findViewById(R.id.top_service_label_11);
        txtTopService22 = (TextView) v.findViewById(R.id.top_service_label_22);
        txtTopService33 = (TextView) v.findViewById(R.id.top_service_label_33);
        txtTopService44 = (TextView) v.findViewById(R.id.top_service_label_44);
        imgTopService1 = (ImageView) v.findViewById(R.id.top_service_image_1);
        imgTopService2 = (ImageView) v.findViewById(R.id.top_service_image_2);
        imgTopService3 = (ImageView) v.findViewById(R.id.top_service_image_3);
        imgTopService4 = (ImageView) v.findViewById(R.id.top_service_image_4);
        imgTopService22 = (ImageView) v.findViewById(R.id.top_service_image_22);
        imgTopService33 = (ImageView) v.findViewById(R.id.top_service_image_33);
        imgTopService44 = (ImageView) v.findViewById(R.id.top_service_image_44);

        // SwipeLayout
        layoutRefresh = (SwipeRefreshLayout) v.findViewById(R.id.list_swipe);

        // Loading
        layoutLoading = (LinearLayout) v.findViewById(R.id.loading_layout);

        // Promo Banner
        offersPager = (ViewPager)v.findViewById(R.id.promo_banner_Page);

        //  Open Account
        txtOpenAccSummary = (TextView) v.findViewById(R.id.open_acc_summary);
        txtSectionNameOpenAcc = (TextView)v.findViewById(R.id.section_name_open_acc);
        linkOpenAcc = (RelativeLayout) v.findViewById(R.id.open_acc_link);
        txtOpenAccLink = (TextView)v.findViewById(R.id.open_acc_link_text);
        layoutOpenAcc = (LinearLayout) v.findViewById(R.id.layout_open_acc);

        // View Location & MAP Stuff
        txtViewLocations = (TextView)v.findViewById(R.id.view_locations);
        txtTimeToNearest = (TextView)v.findViewById(R.id.time);
        txtNearestBankingLocation = (TextView) v.findViewById(R.id.place);
        layoutOpenLinkMap = (LinearLayout) v.findViewById(R.id.open_link_layout);
        layoutMapFragmentHolder =(RelativeLayout) v.findViewById(R.id.map_fragment_holder);

        // Section Name Mortgags
        txtSectionNameMortgage = (TextView)v.findViewById(R.id.section_name_mortgage);
        txtSectionNameForexCalculator = (TextView) v.findViewById(R.id.section_name_forex_calculator);
        txtSectionNameNewsCard = (TextView) v.findViewById(R.id.section_name_news);
        txtSectionNamePromo = (TextView) v.findViewById(R.id.section_name_promo_banner);

        // link to more offers
        txtLinkPromo = (TextView) v.findViewById(R.id.open_more_offers_label);
        linkOpenMoreOffers = (LinearLayout) v.findViewById(R.id.open_more_offers);

        linkEmail = (LinearLayout) v.findViewById(R.id.link_email);
        linkShare = (LinearLayout) v.findViewById(R.id.link_share);
        linkCall = (LinearLayout) v.findViewById(R.id.link_call);
        txtEmailLink = (TextView) v.findViewById(R.id.text_email);

        // Promos
        layoutPromo = (LinearLayout) v.findViewById(R.id.layout_promo_banner);

        // Deals Banner
        layoutDeals = (LinearLayout) v.findViewById(R.id.layout_deals_banner);
        dealsPager = (ViewPager)v.findViewById(R.id.deals_banner_Page);

        // Section Name Deals
        txtSectionNameDeals = (TextView) v.findViewById(R.id.section_name_deals_banner);

        // link fo deals
        txtLinkDeals = (TextView)v.findViewById(R.id.open_more_deals_label);
        linkOpenMoreDeals = (LinearLayout) v.findViewById(R.id.open_more_deals);


        // KCB STocks
        layoutStocks = (LinearLayout) v.findViewById(R.id.layout_stocks);
        layoutForex = (LinearLayout) v.findViewById(R.id.layout_forex);

        // Layout Map
        layoutMap = (RelativeLayout) v.findViewById(R.id.layout_map);

        // Mortgage Hoder
        layoutMortgage = (RelativeLayout) v.findViewById(R.id.layout_mortgage_card);

        // Profile Card
        layoutProfile = (RelativeLayout) v.findViewById(R.id.layout_holder_profile);

        // News Headlines
        layoutNewsCard = (LinearLayout) v.findViewById(R.id.layout_news_card);

        //  Mortgage Headlines' Titles
        txtMortgageHeadlineTitle1 = (TextView)v.findViewById(R.id.headline_title_1_mortgage);
        txtMortgageHeadlineTitle2 = (TextView)v.findViewById(R.id.headline_title_2_mortgage);
        txtMortgageHeadlineTitle3 = (TextView)v.findViewById(R.id.headline_title_3_mortgage);

        //  Mortgage Headlines' Summary
        txtMortgageSummary1 = (TextView)v.findViewById(R.id.summary_name_1_mortgage);
        txtMortgageSummary2 = (TextView)v.findViewById(R.id.summary_name_2_mortgage);
        txtMortgageSummary3 = (TextView)v.findViewById(R.id.summary_name_3_mortgage);

        //  Mortgage Headlines' Price
        txtMortgagePrice1 = (TextView)v.findViewById(R.id.price_1_mortgage);
        txtMortgagePrice2 = (TextView)v.findViewById(R.id.price_2_mortgage);
        txtMortgagePrice3 = (TextView)v.findViewById(R.id.price_3_mortgage);

        // Mortgage Headiline Images
        imgMortgageHeadline1 = (ImageView)v.findViewById(R.id.headline_image_1_mortgage);
        imgMortgageHeadline2 = (ImageView)v.findViewById(R.id.headline_image_2_mortgage);
        imgMortgageHeadline3 = (ImageView)v.findViewById(R.id.headline_image_3_mortgage);

        // News
        imgNewsHeadline1 = (ImageView)v.findViewById(R.id.headline_image_1_news);
        imgNewsHeadline2 = (ImageView)v.findViewById(R.id.headline_image_2_news);

        // Get Linksm Mobile Banking Text and image
        txtAccessMobileBanking = (TextView)v.findViewById(R.id.access_mobile_banking_text);
        txtAccessAnalytics = (TextView)v.findViewById(R.id.access_analytics_text);

        linkAccessAnalytics = (LinearLayout)v.findViewById(R.id.access_analytics_link);
        linkAccessMobileBanking = (LinearLayout)v.findViewById(R.id.access_mobile_banking_link);

        //images
        imgProfile = (BezelImageView)v.findViewById(R.id.profile);

        // Mortgage Items
        layoutMortgageItem1 = (RelativeLayout) v.findViewById(R.id.layout_item_1_mortgage);
        layoutMortgageItem2 = (RelativeLayout) v.findViewById(R.id.layout_item_2_mortgage);
        layoutMortgageItem3 = (RelativeLayout) v.findViewById(R.id.layout_item_3_mortgage);

        // News
        layoutNews1 = (RelativeLayout)v.findViewById(R.id.layout_item_1_news);
        layoutNews2 = (RelativeLayout)v.findViewById(R.id.layout_item_2_news);

        // Forex Converter Holder
        layoutForexCalculator = (LinearLayout) v.findViewById(R.id.layout_forex_calculator);

        // Forex Converter
        txtFromCurrency = (TextView)v.findViewById(R.id.from_currency);
        txtToCurrency = (TextView)v.findViewById(R.id.to_currency);
        txtFromAmount = (EditText) v.findViewById(R.id.from_amount);
        txtToAmount = (EditText)v.findViewById(R.id.to_amount);
        imgForexConverterIndicator = (ImageView)v.findViewById(R.id.forex_convert_indicator_image);
        imgFromCurrency = (ImageView)v.findViewById(R.id.from_image);

        // News Text Stuff
        txtNewsHeadlineTitle1 = (TextView)v.findViewById(R.id.headline_title_1_news);
        txtNewsHeadlineTitle2 = (TextView)v.findViewById(R.id.headline_title_2_news);
        txtNewsSummary1 = (TextView)v.findViewById(R.id.summary_1_news);
        txtNewsSummary2 = (TextView)v.findViewById(R.id.summary_2_news);
        imgMortgageHeadline1 = (ImageView)v.findViewById(R.id.headline_image_1_mortgage);
        imgMortgageHeadline2 = (ImageView)v.findViewById(R.id.headline_image_2_mortgage);
        imgMortgageHeadline3 = (ImageView)v.findViewById(R.id.headline_image_3_mortgage);

        //  open forex
        layoutOpenForex = (RelativeLayout)v.findViewById(R.id.open_forex_layout);
        txtOpenForex = (TextView)v.findViewById(R.id.open_forex);

        // open headlines
        layoutOpenHeadlines = (LinearLayout)v.findViewById(R.id.open_headlines_layout);
        txtOpenHeadlines = (TextView)v.findViewById(R.id.open_headlines);

        // open properties
        layoutOpenMortgage = (LinearLayout)v.findViewById(R.id.open_properties_layout);
        txtOpenMortgage = (TextView)v.findViewById(R.id.open_properties);

        // KCB STock Stuff
        layoutKCBStockCard = (LinearLayout) v.findViewById(R.id.layout_kcb_stock);
        txtSectionNameKCBCard = (TextView) v.findViewById(R.id.section_name_kcb_stock);
        txtKCBStockName = (TextView) v.findViewById(R.id.stock_name);
        txtKCBStockValue = (TextView) v.findViewById(R.id.stock_value);
        txtKCBStockGain = (TextView) v.findViewById(R.id.stock_gain);
        imgKCBStockStats = (ImageView) v.findViewById(R.id.stats_image);

        layoutOpenBillers = (LinearLayout)v.findViewById(R.id.open_more_billers_link);
        txtOpenBillers = (TextView)v.findViewById(R.id.open_more_billers_label);
        billsPager = (ViewPager)v.findViewById(R.id.bills_pager);

        layoutUserBills=(LinearLayout)v.findViewById(R.id.layout_user_bills);

        txtSectionNameBills = (TextView)v.findViewById(R.id.section_name_bills_banner);

        // backimg and imgProfile are static fields, so each new view of this fragment replaces the
        // references other classes see. buildProfileCard later sets their bitmaps.
        backimg=(ImageView)v.findViewById(R.id.backimg);

        return v;
    }

    /**
     * Runs startup in a fixed order: analytics, app and config objects, arguments, swipe colours,
     * size resources, preferences and formatter, then the profile and service cards, the forex
     * list and watchers, and finally initializeApp. The formatter and myForexList must be ready
     * before initializeApp, because its in-memory path can build the forex and stock cards
     * straight away.
     */
    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);

        // Get FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());

        // App Specific
        app = (MyApplication) getActivity().getApplication();


        // Home Cards Model
        homeCards = UserUtils.initializeHomeCards(getActivity());

        // App Configs
        appConfigs = UserUtils.initializeAppConfigs(getActivity());


        // The key literal equals ARG_BELOW_BANKING_DASHBOARD. getArguments is null unless the
        // fragment came from create, in which case this line throws.
        belowBankingDashboard = getArguments().getBoolean("BELOWBANKING");

        // SWIPE
        layoutRefresh.setColorSchemeResources(R.color.swipe_1,R.color.swipe_2,R.color.swipe_3,R.color.swipe_4);
        // The four colour resources cycle in the refresh spinner. displayMarketsData and
        // InitializeTask.onPostExecute stop the spinner.
        layoutRefresh.setOnRefreshListener(this);

        // Down Sample Widths
        downSampleImageWidth = getResources().getInteger(R.integer.down_sample_headline_image_width);
        profileImageWidth = getResources().getInteger(R.integer.down_sample_profile_image_width);
        profileImageHeight = getResources().getInteger(R.integer.down_sample_profile_image_height);

        // From the XML set page widths
        pageWidthDeals = Float.parseFloat(getResources().getString(R.string.page_width_deals));
        // Float.parseFloat throws NumberFormatException unless each string resource holds a plain
        // number such as "0.4".
        pageWidthBillers = Float.parseFloat(getResources().getString(R.string.page_width_billers));

        // Shared Preferences
        settings = getActivity().getSharedPreferences("lukalaEVLENORNationalBankMeBankPrefs", Context.MODE_PRIVATE);
        editor = settings.edit();

        // Decimal Formatter Setup
        formatter = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        // getDecimalFormatSymbols returns a copy, so the changed symbols only take effect once
        // they are set back on the formatter. Only the grouping character changes; '.' stays the
        // decimal point.
        DecimalFormatSymbols symbols = formatter.getDecimalFormatSymbols();
        symbols.setGroupingSeparator(',');
        formatter.setDecimalFormatSymbols(symbols);


        // Remove Loading
        layoutLoading.setVisibility(View.GONE);
        // Both branches build the profile, top-service and popular-bill cards and hide the profile
        // and open-account containers. The logged-out branch also relabels the email link and
        // fills the open-account card, whose container stays hidden by the line above it.
        if(app.getUser_2().isUserLoggedIn()){
             buildProfileCard();
             initializeTopServices();
             initializePopularBills();
            layoutProfile.setVisibility(View.GONE);

           layoutOpenAcc.setVisibility(View.GONE);

        }else{
            buildProfileCard();
            initializeTopServices();
            initializePopularBills();

            layoutOpenAcc.setVisibility(View.GONE);
            layoutProfile.setVisibility(View.GONE);

            txtEmailLink.setText("Email");
           buildOpenAccCard();
        }


        // Retrieve MY FOREX LIST
        myForexList = fetchMyForexList();

        // Registers the From watcher now, so the calculator can react as soon as a currency is
        // chosen. buildForexCalculatorCard registers it again, and the method removes the previous
        // watcher first, so the two calls do not stack listeners.
        setForexCalculatorTextListeners();

        // false means this is not a manual refresh, so data already held in memory is used unless
        // a shown card lacks it.
        initializeApp(false);
        // The empty-bills placeholder and its image both open the billers flow, which checks login
        // and linked accounts itself.
        nobills.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openBillersActivity();
            }
        });
        imgBill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openBillersActivity();
            }
        });

        if (Utils.isHmsAvailable(getActivity())) {
            phoneType = HomeActivity.PHONE_TYPE;
        } else {
            phoneType = 1;
        }
        phoneType = HomeActivity.PHONE_TYPE;

    }

    /**
     * Starts the billers flow only for a logged-in user with at least one account; anyone else
     * gets a not-activated dialog. The static fields on InitializeBillersActivity and
     * BillPaymentFragment are reset first, so an earlier visit's pager position, fetched flag and
     * client stamp do not carry over.
     */
    private void openBillersActivity(){
        if (!app.getUser_2().getUserAccounts().isEmpty() && app.getUser_2().isUserLoggedIn()) {
            InitializeBillersActivity.payViaSimbaPoints = false;
            BillPaymentFragment.clientStamp = "";

            //set the pager initial position to 0
            InitializeBillersActivity.pagerPosition = 0;

            //set billers initialized indicator to false
            InitializeBillersActivity.billerAccountsAlreadyFetched = false;

            //static switcher deciding where to go when back is pressed
            InitializeBillersActivity.openHomeOnBackPressed = false;

            //set fetch user accounts request type
           InitializeBillersActivity.fetchBillersRequestType = UserBillerAccountsFragment.FETCH_USER_BILLER_ACCOUNTS_REQUEST_TYPE_ALL;

            Intent startIntent = new Intent(getActivity(), InitializeBillersActivity.class);
            startActivity(startIntent);
        } else {
            //user has no accounts or is not logged in
            Utils.showNotActivatedDialog(getActivity());
        }
    }

    /**
     * Decodes the profile image through Utils at the down-sampled profile size. An empty URL
     * leaves the current drawable in place. The padding is cleared so the bitmap fills the bezel.
     */
    private void loadimage() {
        int downSampleImgWidth = getResources().getInteger(R.integer.down_sample_profile_image_width);
        int downSampleImgHeight = getResources().getInteger(R.integer.down_sample_profile_image_height);
        //load profile image
        if (!app.getUser_2().getUserImageUrl().equals("")) {
            imgProfile.setImageBitmap(Utils.generateProfileImageBitmap(app.getUser_2().getUserImageUrl(), downSampleImgWidth, downSampleImgHeight));
            imgProfile.setPadding(0, 0, 0, 0);
        }
    }

    /**
     * Builds a strip of four fixed billers in latesttransactions. All four are created with
     * MERCHANT_HAS_PRESENTMENT_YES, so a tap opens the account-entry dialog rather than going
     * straight to payBill. The strip is appended to and never cleared here, so it shares its
     * container with the tiles addBillerItem adds.
     */
    private void initializePopularBills() {
        ArrayList<Merchant> merchantList = new ArrayList<>();
        Merchant merchant1 = new Merchant(1L, "KOCMERCHANT1", "KPLC", "http://merchants.example/img/kplc.jpg ", "KPLC", Merchant.MERCHANT_ACCOUNT_LABEL_MPESA_PAY_BILL, 11, Merchant.BILLER_ACC_ENTRY_TYPE_TEXT, 0, Merchant.MERCHANT_HAS_PRESENTMENT_YES);
        Merchant merchant2 = new Merchant(1L, "KOCMERCHANT2", "DSTV", " http://merchants.example/img/dstv.jpg ", "DSTV", Merchant.MERCHANT_ACCOUNT_LABEL_MPESA_PAY_BILL, 11, Merchant.BILLER_ACC_ENTRY_TYPE_TEXT, 0, Merchant.MERCHANT_HAS_PRESENTMENT_YES);
        Merchant merchant3 = new Merchant(1L, "KOCMERCHANT3", "GOTV", "http://merchants.example/img/gotv.jpg ", "GOTV", Merchant.MERCHANT_ACCOUNT_LABEL_MPESA_PAY_BILL, 11, Merchant.BILLER_ACC_ENTRY_TYPE_TEXT, 0, Merchant.MERCHANT_HAS_PRESENTMENT_YES);
        Merchant merchant4 = new Merchant(1L, "KOCMERCHANT4", "ZUKU", "http://merchants.example/img/zuku.jpg ", "ZUKU", Merchant.MERCHANT_ACCOUNT_LABEL_MPESA_PAY_BILL, 11, Merchant.BILLER_ACC_ENTRY_TYPE_TEXT, 0, Merchant.MERCHANT_HAS_PRESENTMENT_YES);
        merchantList.add(merchant1);
        merchantList.add(merchant2);
        merchantList.add(merchant3);
        merchantList.add(merchant4);

        //show popular bills layout
        popularBills.setVisibility(View.VISIBLE);

        //draw and attach a list item for each merchant
        for(final Merchant merchant : merchantList){
            // Inflates against latesttransactions with attachToRoot false, so the parent's layout
            // params apply, and adds the row explicitly further down.
            final View itemView= LayoutInflater.from(getActivity()).inflate(R.layout.item_latest_transaction, latesttransactions, false);
            final BezelImageView imgPopularBill = (BezelImageView) itemView.findViewById(R.id.img);
            final TextView txtPopularBill = (TextView) itemView.findViewById(R.id.title);

            //download merchant image
            Picasso.get().load(merchant.getMerchantImageUrl()).into(imgPopularBill);

            //set other text view stuff
            txtPopularBill.setTypeface(tf2);
            txtPopularBill.setText(merchant.getMerchantName());
            txtPopularBill.setTextColor(getResources().getColor(R.color.color_white));
            latesttransactions.addView(itemView);

            // The image gets the same handler as the row because a clickable child view receives
            // its own taps. Whichever view is touched, the same presentment branch runs.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(merchant.getHasPresentment() == Merchant.MERCHANT_HAS_PRESENTMENT_YES){
                        showEnterBillerAccountDialog(merchant);
                    }else{
                        payBill(merchant);
                    }
                }
            });
            imgPopularBill.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(merchant.getHasPresentment() == Merchant.MERCHANT_HAS_PRESENTMENT_YES){
                        showEnterBillerAccountDialog(merchant);
                    }else{
                        payBill(merchant);
                    }
                }
            });
        } //end for loop
    }

    /**
     * Calls topServices_ first, which wires the slot listeners and hides the top-services holder.
     * It then styles the eight labels and seven icons white, with thin type and 0.1em letter
     * spacing. Slot 11 has a label but no icon field.
     */
    private void initializeTopServices(){
        topServices_();
        //assign typeface
        addBill.setTypeface(tf);
        addBilltxt.setTypeface(tf);
        txtTopService1.setTypeface(tfThin);
        txtTopService2.setTypeface(tfThin);
        txtTopService3.setTypeface(tfThin);
        txtTopService4.setTypeface(tfThin);
        txtTopService11.setTypeface(tfThin);
        txtTopService22.setTypeface(tfThin);
        txtTopService33.setTypeface(tfThin);
        txtTopService44.setTypeface(tfThin);
        txtTopServiceLabel.setTypeface(tf);

        //set the text color
        txtTopService1.setTextColor(getResources().getColor(R.color.color_white));
        txtTopService2.setTextColor(getResources().getColor(R.color.color_white));
        txtTopService3.setTextColor(getResources().getColor(R.color.color_white));
        txtTopService4.setTextColor(getResources().getColor(R.color.color_white));
        txtTopService11.setTextColor(getResources().getColor(R.color.color_white));
        txtTopService22.setTextColor(getResources().getColor(R.color.color_white));
        txtTopService33.setTextColor(getResources().getColor(R.color.color_white));
        txtTopService44.setTextColor(getResources().getColor(R.color.color_white));
        txtTopServiceLabel.setTextColor(getResources().getColor(R.color.color_white));
        txtQuickService.setTextColor(getResources().getColor(R.color.color_white));

        txtTopService1.setLetterSpacing(0.1f);
        txtTopService2.setLetterSpacing(0.1f);
        txtTopService3.setLetterSpacing(0.1f);
        txtTopService4.setLetterSpacing(0.1f);
        txtTopService11.setLetterSpacing(0.1f);
        txtTopService22.setLetterSpacing(0.1f);
        txtTopService33.setLetterSpacing(0.1f);
        txtTopService44.setLetterSpacing(0.1f);

        //set image view colors
        imgTopService1.setColorFilter(getResources().getColor(R.color.color_white));
        imgTopService2.setColorFilter(getResources().getColor(R.color.color_white));
        imgTopService3.setColorFilter(getResources().getColor(R.color.color_white));
        imgTopService4.setColorFilter(getResources().getColor(R.color.color_white));
        imgTopService22.setColorFilter(getResources().getColor(R.color.color_white));
        imgTopService33.setColorFilter(getResources().getColor(R.color.color_white));
        imgTopService44.setColorFilter(getResources().getColor(R.color.color_white));
    }

    /**
     * Shows one of the three quick-service holders. The image resource id is stored as a string in
     * quickServicesMapList and parsed back with Integer.parseInt. All holders are hidden first, so
     * an indicator matching none of the three leaves every holder hidden and the icon unchanged.
     * The buy-goods case also resets PayTillFragment's statics to a fresh till merchant with
     * saving turned on.
     */
    private void showSelectedServiceFragment(int selectedFragmentIndicator, int indexOfSelectedService){
        //get selected service's image from the related map
        int selectedServiceImg = Integer.parseInt(quickServicesMapList.get(indexOfSelectedService).get(Configs.QUICK_SERVICES_MAP_IMG_KEY));

        layoutAirtimeFragment.setVisibility(View.GONE);
        layoutMpesaFragment.setVisibility(View.GONE);
        layoutBuyGoodsFragment.setVisibility(View.GONE);

        if(selectedFragmentIndicator == HomeActivity.SELECTED_FRAGMENT_INDICATOR_BUY_GOODS){
            //reset static fields of PayTillFragment
            PayTillFragment.selectedMerchant = Utils.formulateMpesaPayTillMerchantObj();
            PayTillFragment.recipientAcc = "";
            PayTillFragment.merchantExtra = "";
            PayTillFragment.scheduledDate = 0;
            PayTillFragment.saveAcc = Configs.YES_FLAG;

            layoutBuyGoodsFragment.setVisibility(View.VISIBLE);
            imgSelectedQuickService.setImageResource(selectedServiceImg);
        }else if(selectedFragmentIndicator == HomeActivity.SELECTED_FRAGMENT_INDICATOR_MPESA){
            layoutMpesaFragment.setVisibility(View.VISIBLE);
            imgSelectedQuickService.setImageResource(selectedServiceImg);
        }else if(selectedFragmentIndicator == HomeActivity.SELECTED_FRAGMENT_INDICATOR_AIRTIME){
            layoutAirtimeFragment.setVisibility(View.VISIBLE);
            imgSelectedQuickService.setImageResource(selectedServiceImg);
        }
    }


    /**
     * Prepares BillPaymentFragment for a till payment before BillPaymentActivity opens and reads
     * those statics. It sets the merchant from Utils.formulateMpesaPayTillMerchantObj, leaves the
     * account and extra empty, sets no schedule and turns saving on.
     */
    public void displayBuyGoodsActivity(){
        //reset static fields of BillPaymentFragment
        BillPaymentFragment.selectedMerchant = Utils.formulateMpesaPayTillMerchantObj();
        BillPaymentFragment.recipientAcc = "";
        BillPaymentFragment.merchantExtra = "";
        BillPaymentFragment.scheduledDate = 0;
        BillPaymentFragment.saveAcc = Configs.YES_FLAG;

        Intent billIntent = new Intent(getActivity(), BillPaymentActivity.class);
        startActivity(billIntent);
    }

    /**
     * The code passed in becomes MPESAFragment.mnoCode. The recipient fields and client stamp are
     * cleared so the screen opens with no recipient chosen.
     */
    private void openMpesaActivity(String mocCde) {
        //clear all static entries of the fragment
        MPESAFragment.clientStamp = "";
        MPESAFragment.mnoCode = mocCde;
        MPESAFragment.selectedRecipientAcc = "";
        MPESAFragment.selectedRecipientName = "";
        MPESAFragment.selectedRecipientPhotoUri = "";
        MPESAFragment.recipientSelected = false;

        Intent mpesaIntent = new Intent(getActivity(), MPESAActivity.class);
        startActivity(mpesaIntent);
    }

    /**
     * Clears the airtime statics before opening, including the points-payment switch and the
     * previously selected recipient.
     */
    private void openAirtimeActivity() {
        //clear all static entries of the fragment
        AirtimeFragment.payViaSimbaPoints = false;
        AirtimeFragment.clientStamp = "";
        AirtimeFragment.selectedRecipientAcc = "";
        AirtimeFragment.selectedRecipientName = "";
        AirtimeFragment.selectedRecipientPhotoUri = "";
        AirtimeFragment.recipientSelected = false;

        Intent airtimeIntent = new Intent(getActivity(), AirtimeActivity.class);
        startActivity(airtimeIntent);
    }

    /**
     * Clears the transfer stamp and marks the recipients screen as not opened from the pesalink
     * path.
     */
    private void openTransfersActivity() {
        //clear static entries used by transfers
        FundsTransferFragment.clientStamp = "";
        UserRecipientsActivity.invokedFromPesalink = false;

        Intent pesaLinkIntent = new Intent(getActivity(), UserRecipientsActivity.class);
        startActivity(pesaLinkIntent);
    }

    /**
     * Applies the same login-and-account gate and static reset as openBillersActivity.
     */
    private void openBillPaymentActivity(){
        if (!app.getUser_2().getUserAccounts().isEmpty() && app.getUser_2().isUserLoggedIn()) {
            InitializeBillersActivity.payViaSimbaPoints = false;
            BillPaymentFragment.clientStamp = "";

            //set the pager initial position to 0
            InitializeBillersActivity.pagerPosition = 0;

            //set billers initialized indicator to false
            InitializeBillersActivity.billerAccountsAlreadyFetched = false;

            //static switcher deciding where to go when back is pressed
            InitializeBillersActivity.openHomeOnBackPressed = false;

            //set fetch user accounts request type
            InitializeBillersActivity.fetchBillersRequestType = UserBillerAccountsFragment.FETCH_USER_BILLER_ACCOUNTS_REQUEST_TYPE_ALL;

            Intent startIntent = new Intent(getActivity(), InitializeBillersActivity.class);
            startActivity(startIntent);
        } else {
            //user has no accounts or is not logged in
            Utils.showNotActivatedDialog(getActivity());
        }
    }

    /**
     * Only the withdraw client stamp is reset before WithdrawActivity opens.
     */
    private void openWithdrawActivity() {
        //clear all static entries of the fragment
        WithdrawFragment.clientStamp = "";

        Intent withdrawIntent = new Intent(getActivity(), WithdrawActivity.class);
        startActivity(withdrawIntent);
    }

    private void openBalanceActivity(){
        Intent balanceEnq = new Intent(getActivity(), BalanceEnquiryActivity.class);
        startActivity(balanceEnq);
    }

    /**
     * Four-slot variant mapping the slots to transfer, two operator codes and airtime. Only the
     * first label's colour is set here, and the separator is hidden. Each call replaces all four
     * slot listeners.
     */
    private void topServices_Rw() {
        txtTopService1.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.white));
        txtTopServiceSeparator.setVisibility(View.GONE);
        txtTopServiceLabel.setText("TOP SERVICES");
        //set each service text
        txtTopService1.setText("TRANSFER");
        txtTopService2.setText("TIGO CASH");
        txtTopService3.setText("MTN MONEY");
        txtTopService4.setText("AIRTIME");
        imgTopService1.setImageResource(R.drawable.service_ift_white);
        imgTopService2.setImageResource(R.drawable.service_tigo_cash_white);
        imgTopService3.setImageResource(R.drawable.service_mtn_money_white);
        imgTopService4.setImageResource(R.drawable.service_buy_airtime_white);

        //attach services links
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
     * Variant with pay bill first, gated by openBillPaymentActivity's account check. The strings
     * "MTN" and "28" are handed on unchanged as mnoCode.
     */
    private void topServices_Ug() {
        txtTopService1.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.white));
        txtTopServiceSeparator.setVisibility(View.GONE);
        txtTopServiceLabel.setText("TOP SERVICES");
        //set each service text
        txtTopService1.setText("PAY BILL");
        txtTopService2.setText("MTN MONEY");
        txtTopService3.setText("AIRTEL MONEY");
        txtTopService4.setText("AIRTIME");
        imgTopService1.setImageResource(R.drawable.service_pay_bill_white);
        imgTopService2.setImageResource(R.drawable.service_mtn_money_white);
        imgTopService3.setImageResource(R.drawable.service_airtel_money_white);
        imgTopService4.setImageResource(R.drawable.service_buy_airtime_white);

        //attach services links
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
     * Variant whose first three slots open the same mobile-money screen with different operator
     * codes, while the fourth opens airtime.
     */
    private void topServices_Tz() {
        txtTopService1.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.white));
        txtTopServiceSeparator.setVisibility(View.GONE);
        txtTopServiceLabel.setText("TOP SERVICES");
        //set each service text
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
     * Variant mapping the slots to transfer, airtime, withdraw and balance enquiry; only the
     * withdraw path resets a static field first.
     */
    private void topServices_Bi() {
        txtTopService1.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.white));
        txtTopServiceSeparator.setVisibility(View.GONE);
        txtTopServiceLabel.setText("TOP SERVICES");
        //set each service text
        txtTopService1.setText("TRANSFER");
        txtTopService2.setText("AIRTIME");
        txtTopService3.setText("IWACU");
        txtTopService4.setText("BALANCE");

        imgTopService1.setImageResource(R.drawable.service_ift_white);
        imgTopService2.setImageResource(R.drawable.service_buy_airtime_white);
        imgTopService3.setImageResource(R.drawable.service_withdraw_agent_white);
        imgTopService4.setImageResource(R.drawable.service_balance_white);

        //attach services links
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
     * Reuses the registration dialog layout with its checkbox hidden, and both buttons only
     * dismiss the dialog. Clearing FLAG_DIM_BEHIND leaves the screen behind it undimmed. The
     * dialog is stored in resultDialog, replacing whatever dialog was there.
     */
    private void showComingsoonDialog(String title){
        ContextThemeWrapper ctw = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        final AlertDialog.Builder builder = new AlertDialog.Builder(ctw);
        final LayoutInflater inflater = getLayoutInflater();
        @SuppressLint("InflateParams") View dialogView = inflater.inflate(R.layout.dialog_view_register, null);
        TextView title_ = (TextView) dialogView.findViewById(R.id.title);
        TextView summary = (TextView) dialogView.findViewById(R.id.summary);
        TextView ok = (TextView) dialogView.findViewById(R.id.action_ok);
        TextView cancel = (TextView) dialogView.findViewById(R.id.action_cancel);
        CheckBox cbx = (CheckBox) dialogView.findViewById(R.id.checkbox_terms);

        cbx.setVisibility(View.GONE);

        summary.setText(MyApplication.getStyledTextFromHtml("Service coming soon"));
        title_.setText(title);
        ok.setText("OK");
        cancel.setText("CANCEL");

        title_.setTypeface(tf2);
        summary.setTypeface(tf);
        ok.setTypeface(tf2);
        cancel.setTypeface(tf2);
        cbx.setTypeface(tf);
        summary.setLineSpacing(0, 1.3f);

        builder.setView(dialogView);
        resultDialog = builder.create();
        Window window = resultDialog.getWindow();
        WindowManager.LayoutParams wlp = resultDialog.getWindow().getAttributes();
        wlp.gravity = Gravity.CENTER;
        window.setAttributes(wlp);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        resultDialog.setCancelable(true);
        resultDialog.setCanceledOnTouchOutside(true);

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resultDialog.dismiss();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resultDialog.dismiss();
            }
        });
        resultDialog.show();
    }

    /**
     * Hides the top-services holder and wires six slots: 2 opens bill payment (gated on login and
     * accounts), 3 opens recipients with cashTransferType 3, 4 requests a loan, 22 opens buy
     * goods, 33 opens mobile money with code "2", and 44 opens airtime. Slot 1 is not wired here;
     * setupQrView gives it the QR scanner when topServices_Ke runs.
     */
    private void topServices_() {
        layoutTopServices.setVisibility(View.GONE);

        linkTopService2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!app.getUser_2().getUserAccounts().isEmpty() && app.getUser_2().isUserLoggedIn()) {

                    InitializeBillersActivity.payViaSimbaPoints = false;
                    BillPaymentFragment.clientStamp = "";
                    InitializeBillersActivity.pagerPosition = 0;
                    InitializeBillersActivity.billerAccountsAlreadyFetched = false;
                    InitializeBillersActivity.openHomeOnBackPressed = false;
                    InitializeBillersActivity.fetchBillersRequestType = UserBillerAccountsFragment.FETCH_USER_BILLER_ACCOUNTS_REQUEST_TYPE_ALL;
                    Intent intent = new Intent(getActivity(), InitializeBillersActivity.class);
                    startActivity(intent);

                } else {
                    Utils.showNotActivatedDialog(getActivity());
                }
            }

        });

        // Sets transfer type 3, clears the transfer stamp and the pesalink marker, and then opens
        // UserRecipientsActivity, which reads those statics.
        linkTopService3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getActivity(), FundsTransferActivity.class);
                UserRecipientsActivity.cashTransferType = 3;
                FundsTransferFragment.clientStamp = "";
                UserRecipientsActivity.invokedFromPesalink = false;
                intent = new Intent(getActivity(), UserRecipientsActivity.class);
                startActivity(intent);
            }
        });

        linkTopService4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getActivity(), RequestMobiloanActivity.class);
                startActivity(intent);
            }
        });

        // The three lower slots reuse the same helpers that the region variants call, so they get
        // the same static resets.
        linkTopService22.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displayBuyGoodsActivity();
            }
        });

        linkTopService33.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMpesaActivity("2");
            }
        });

        linkTopService44.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAirtimeActivity();
            }
        });

    }

    /**
     * Picks three service shortcuts: the user's own list from UserUtils comes first, followed by
     * the nine defaults not already in it, each with count 1. Each removed default corresponds to
     * at least one user entry, so the merged list always holds at least nine items and indexes 0
     * to 2 exist. For a user list [ATS, IFT] the merged list starts ATS, IFT, MB2BPT, which fill
     * slots 2, 3 and 4.
     */
    private void topServices_Ke() {

        userTopServicesArray = UserUtils.fetchUserTopServices(getActivity());
        layoutTopServices.setVisibility(View.GONE);
        ArrayList<String> availableTopServices_ = new ArrayList<String>();

        availableTopServices_.add("MB2BPT");
        availableTopServices_.add("ATS");
        availableTopServices_.add("MPS");
        availableTopServices_.add("MB2ABW");
        availableTopServices_.add("MLRQ");
        availableTopServices_.add("IFT");
        availableTopServices_.add("LKARO");
        availableTopServices_.add("CARDLCASH");
        availableTopServices_.add("MB2BBAF");

        // The icon and title lookups cover more codes than the nine defaults, such as EFT or
        // SWIFT. Those codes can reach a slot from the user's saved list.
        HashMap<String, Integer> imagesMap = new HashMap<String, Integer>();
        imagesMap.put("IFT", R.drawable.service_eft_white);
        imagesMap.put("IFTMSISDN", R.drawable.service_eft_white);
        imagesMap.put("BPS", R.drawable.service_mpesa_pay_bill_white);
        imagesMap.put("ESP", R.drawable.service_pay_bill_white);
        imagesMap.put("MB2BPB", R.drawable.service_mpesa_pay_bill_white);
        imagesMap.put("MB2BPT", R.drawable.service_mpesa_pay_till_white);
        imagesMap.put("MB2BB", R.drawable.service_eft_white);
        imagesMap.put("MB2ABW", R.drawable.service_withdraw_agent_white);
        imagesMap.put("MB2BBAF", R.drawable.service_buy_float_white);
        imagesMap.put("EFT", R.drawable.service_eft_white);
        imagesMap.put("RTGS", R.drawable.avatar);
        imagesMap.put("SWIFT", R.drawable.service_swift_white);
        imagesMap.put("LKARO", R.drawable.service_lipakaro_white);
        imagesMap.put("WUREC", R.drawable.service_western_union);
        imagesMap.put("ATS", R.drawable.service_buy_airtime_white);
        imagesMap.put("ATO", R.drawable.service_buy_airtime_white);
        imagesMap.put("MPS", R.drawable.service_mpesa_white);
        imagesMap.put("B2W", R.drawable.avatar);
        imagesMap.put("B2MTN", R.drawable.avatar);
        imagesMap.put("ABW", R.drawable.service_withdraw_agent_white);
        imagesMap.put("RRA", R.drawable.service_pay_bill_white);
        imagesMap.put("MLRQ", R.drawable.mobiloan_request_white);
        imagesMap.put("MLRP", R.drawable.mobiloan_repay_white);
        imagesMap.put("MKLRS", R.drawable.mobiloan_request_white);
        imagesMap.put("MKLPS", R.drawable.mobiloan_repay_white);
        imagesMap.put("CARDLCASH", R.drawable.service_load_card_white);
        imagesMap.put("CRCARDLCASH", R.drawable.service_load_card_white);
        imagesMap.put("MVISASENDv2", R.drawable.service_ift_white);
        imagesMap.put("MVISAPAYv2", R.drawable.service_pay_bill_white);
        imagesMap.put("MVISACASHOUTv2", R.drawable.service_withdraw_agent_white);

        HashMap<String, String> titlesMap = new HashMap<String, String>();
        titlesMap.put("IFT", "TRANSFER");
        titlesMap.put("IFTMSISDN", "TRANSFER");
        titlesMap.put("BPS", "PAY BILL");
        titlesMap.put("ESP", "PAY BILL");
        titlesMap.put("MB2BPB", "PAY BILL");
        titlesMap.put("MB2BPT", "BUY GOODS");
        titlesMap.put("MB2BB", "TRANSFER");
        titlesMap.put("MB2ABW", "WITHDRAW");
        titlesMap.put("MB2BBAF", "BUY FLOAT");
        titlesMap.put("EFT", "EFT");
        titlesMap.put("RTGS", "RTGS");
        titlesMap.put("SWIFT", "SWIFT");
        titlesMap.put("LKARO", "PAY FEES");
        titlesMap.put("WUREC", "WESTERN UNION");
        titlesMap.put("ATS", "AIRTIME");
        titlesMap.put("ATO", "AIRTIME");
        titlesMap.put("MPS", "SEND M-PESA");
        titlesMap.put("B2W", "MOBILE MONEY");
        titlesMap.put("B2MTN", "MTN");
        titlesMap.put("ABW", "WITHDRAW");
        titlesMap.put("RRA", "RRA");
        titlesMap.put("MLRQ", "BORROW");
        titlesMap.put("MLRP", "REPAY");
        titlesMap.put("MKLRS", "NBK MPESA");
        titlesMap.put("MKLPS", "REPAY");
        titlesMap.put("CARDLCASH", "LOAD CARD");
        titlesMap.put("CRCARDLCASH", "LOAD CARD");
        titlesMap.put("MVISASENDv2", "SEND");
        titlesMap.put("MVISAPAYv2", "PAY");
        titlesMap.put("MVISACASHOUTv2", "CASH OUT");

        // ArrayList.remove(Object) drops only the first match. The defaults hold no repeated
        // codes, so one removal per user entry clears them fully.
        for (TopService topService : userTopServicesArray) {
            availableTopServices_.remove(topService.getServiceCode());
        }

        for (String serviceCode : availableTopServices_) {
            userTopServicesArray.add(new TopService(serviceCode, 1L));
        }

        // The string is rebuilt from scratch on each call, and the weights 4, 3 and 2 follow slot
        // order.
        userTopServices = "";

        for (int i = 0; i < 3; i++) {
            final TopService topService = userTopServicesArray.get(i);
            topService.setImage(imagesMap.get(topService.getServiceCode()));
            topService.setTitle(titlesMap.get(topService.getServiceCode()));

            if (i == 0) {
                setupTopServiceView(topService,
                        linkTopService2, txtTopService2, imgTopService2);
                // Example: codes ATS, IFT and MB2BPT produce "ATS 4", then "<sep>IFT 3", then
                // "<sep>MB2BPT 2", where <sep> is Configs.PARAMS_SEPARATOR.
                userTopServices = topService.getServiceCode() + " 4";
            } else if (i == 1) {
                setupTopServiceView(topService,
                        linkTopService3, txtTopService3, imgTopService3);
                userTopServices += Configs.PARAMS_SEPARATOR + topService.getServiceCode() + " 3";
            } else {
                setupTopServiceView(topService,
                        linkTopService4, txtTopService4, imgTopService4);
                userTopServices += Configs.PARAMS_SEPARATOR + topService.getServiceCode() + " 2";
            }
        }

        // Slot 1 is always the QR scanner in this variant, after the three service slots are
        // filled.
        setupQrView();

    }

    /**
     * The title and image come from the TopService fields set just before this call. UserUtils
     * resolves the target activity from the same TopService object when the slot is tapped, not
     * when it is set up.
     */
    private void setupTopServiceView(final TopService topService
            , RelativeLayout linkTopService, TextView txtTopService, ImageView imgTopService) {
        txtTopService.setText(topService.getTitle());
        imgTopService.setImageResource(topService.getImage());

        linkTopService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = UserUtils.getServiceActivityToLoadForTopService(getActivity(), topService);
                startActivity(intent);
            }
        });
    }

    /**
     * Casts the host to HomeActivity, which performs the scan.
     */
    private void setupQrView() {
        linkTopService1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ((HomeActivity)getActivity()).scanQrCode();
            }
        });
    }

    /**
     * Opens activation for a newly created account. It turns on the check-customer-product step,
     * marks the user as not already using the app, and passes the number through mobileNumberTemp.
     */
    private void activateProfileOnAccountCreation(String temp) {
        ActivationFragment.profileFetchedBySmsReceiver = false;
        ActivationFragment.forceChangePin = false;
        ActivationFragment.alreadyUsingApp = false;
        ActivationFragment.initiateCheckCustomerProduct = true;
        ActivationFragment.mobileNumberTemp = temp;
        Intent activationIntent = new Intent(getActivity(), ActivationActivity.class);
        startActivity(activationIntent);
    }

    /**
     * Routes the open-account card tap by stored account state. Verified goes to activation with
     * the saved phone number; unverified shows a deposit reminder; a user passing loggedInMk gets
     * the open-account dialog; anyone else goes to the regular activation flow.
     */
    private void handleOpenAccLink(int user_flag) {

        if (user_flag == Configs.USER_HAS_VERIFIED_ACCOUNT_FLAG) {
            activateProfileOnAccountCreation(settings.getString("PS_USER_PHONE_NUMBER", ""));
        } else if (user_flag == Configs.USER_HAS_UNVERIFIED_ACCOUNT_FLAG) {
            // A local dialog that shadows the resultDialog field; its Okay button dismisses this
            // local instance, not the field.
            AlertDialog resultDialog = new AlertDialog.Builder(getActivity()).create();
            resultDialog.setTitle(Configs.OPEN_ACCOUNT_DIALOG_HEADER_2);
            resultDialog.setMessage(Html.fromHtml(Configs.OPEN_ACCOUNT_DIALOG_SUMMARY_2));
            resultDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Okay",
                    new DialogInterface.OnClickListener() {
                        public void onClick(
                                DialogInterface dialog, int which) {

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
     * Opens activation for an existing user. It copies the stored
     * PS_ACTIVATION_REQUEST_ALREADY_SENT flag into ActivationFragment, defaulting to false when
     * the key is absent.
     */
    private void openActivationActivity() {
        ActivationFragment.profileFetchedBySmsReceiver = false;
        ActivationFragment.forceChangePin = false;
        ActivationFragment.alreadyUsingApp = true;
        ActivationFragment.initiateCheckCustomerProduct = false;
        ActivationFragment.mobileNumberTemp = "";
        ActivationFragment.activationRequestAlreadySent
                = settings.getBoolean("PS_ACTIVATION_REQUEST_ALREADY_SENT", false);
        Intent activationIntent = new Intent(getActivity(), ActivationActivity.class);
        startActivity(activationIntent);
    }

    /**
     * Starts LoadingActivity as the root of a new task, clearing the existing back stack, with no
     * transition animation.
     */
    public void reloadApplication() {

        Intent intent = new Intent(getActivity(), LoadingActivity.class);
        getActivity().overridePendingTransition(0, 0);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK
                | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
    }

    /**
     * Sets typefaces and decodes the profile and background images at the profile down-sample size
     * when their URLs are non-empty. It wires the analytics, banking and profile taps to
     * HomeActivity. The container is hidden at the end regardless of the user's state.
     */
    private void buildProfileCard() {

        txtAccessMobileBanking.setTypeface(tf2);
        txtAccessAnalytics.setTypeface(tf);

        txtAccessMobileBanking.setLetterSpacing(0.1f);
        txtAccessAnalytics.setLetterSpacing(0.2f);

        if (!app.getUser_2().getUserImageUrl().equals("")) {
            Log.e(">>>", ">>>>>>>>>>>>>>here::::setting image :: ");
            imgProfile.setImageBitmap(Utils.generateProfileImageBitmap(
                    app.getUser_2().getUserImageUrl(), profileImageWidth, profileImageHeight));
            imgProfile.setPadding(0, 0, 0, 0);
        }

        // backimg is static, so the bitmap set here also shows through any other reference to it.
        if (!app.getUser_2().getBackImageUrl().equals("")){
            backimg.setImageBitmap(Utils.generateProfileImageBitmap(
                    app.getUser_2().getBackImageUrl(), profileImageWidth,profileImageHeight));
            backimg.setPadding(0, 0, 0, 0);
        }

        linkAccessAnalytics.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HomeActivity) getActivity()).displayExpenseTrackerActivity();
            }
        });

        linkAccessMobileBanking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ((HomeActivity) getActivity())
                        .displayBankingActivity(0);
            }
        });

        imgProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HomeActivity) getActivity()).goToUserProfile();
            }
        });

        layoutProfile.setVisibility(View.GONE);

        // These four dialling codes get the label "TRANSACT"; any other code, including an empty
        // one, gets "MYKASH".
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
     * Fills the single-stock card from kcbStock, and the sign of the percentage gain picks the
     * colour and icon. A zero gain uses the theme colour and hides the icon with INVISIBLE, which
     * keeps its space. The card opens StockDetailsActivity through its static currentStock.
     */
    private void buildKCBStockCard() {

        txtSectionNameKCBCard.setTypeface(tfTitle);
        txtKCBStockName.setText(kcbStock.getStockCode());
        txtKCBStockValue.setText(kcbStock.getValue() + "");
        txtKCBStockName.setTypeface(tf2);
        txtKCBStockValue.setTypeface(tf2);
        txtKCBStockGain.setTypeface(tf2);

        double stockGain = kcbStock.getPercentageGain();

        if (stockGain > 0) {
            txtKCBStockGain.setTextColor(getResources()
                    .getColor(R.color.stock_positive));
            imgKCBStockStats.setImageResource(R.drawable.stock_stats_positive);
        } else if (stockGain < 0) {
            txtKCBStockGain.setTextColor(getResources()
                    .getColor(R.color.stock_negative));
            imgKCBStockStats.setImageResource(R.drawable.stock_stats_negative);
        } else {
            txtKCBStockGain.setTextColor(getResources()
                    .getColor(R.color.theme_color_2));
            imgKCBStockStats.setVisibility(View.INVISIBLE);
        }

        // String.format uses the default locale, so 2.36 prints as "2.4%" where '.' is the decimal
        // mark and as "2,4%" where a comma is.
        txtKCBStockGain.setText(String.format("%.1f", stockGain) + "%");

        layoutKCBStockCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    StockDetailsActivity.currentStock = kcbStock;
                    Intent intent = new Intent(getActivity(),
                            StockDetailsActivity.class);
                    startActivity(intent);
                } catch (Exception e) {
                    Log.e(">>>>>", ">>>>>>>>>>");
                }
            }
        });
    }

    /**
     * Adds one row for lstStocks at position. In portfolio mode the gain is the holding's return:
     * 100 shares bought at 20 and now worth 25 give a cost of 2000, a value of 2500 and (2500 −
     * 2000) / 2000 × 100 = 25.0%. Otherwise the stock's own percentage movement is used.
     */
    private void addStockItem(final int position) {

        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        View child = layoutInflater.inflate(
                R.layout.home_section_layout_stock_item, layoutStocks, false);

        TextView txtStockTitle = (TextView) child
                .findViewById(R.id.stock_title);
        TextView txtStockSummary = (TextView) child
                .findViewById(R.id.stock_summary);
        TextView txtStockValue = (TextView) child
                .findViewById(R.id.stock_value);
        TextView txtStockGain = (TextView) child.findViewById(R.id.stock_gain);
        ImageView imgStockStats = (ImageView) child
                .findViewById(R.id.stats_image);

        final Stock stockItem = lstStocks.get(position);

        txtStockTitle.setText(stockItem.getStockCode());
        txtStockValue.setText(stockItem.getValue() + "");
        // A null name leaves the layout's default summary text in place.
        if (stockItem.getStockName() != null) {
            txtStockSummary.setText(stockItem.getStockName());

        }
        txtStockTitle.setTypeface(tf);
        txtStockSummary.setTypeface(tfThin);
        txtStockValue.setTypeface(tf);
        txtStockGain.setTypeface(tf);

        double stockGain;
        if (displayStockPortfolio) {
            double costPerAllShares = stockItem.getNumberShares()
                    * stockItem.getCostPerShare();
            double valuePerAllShares = stockItem.getNumberShares()
                    * stockItem.getValue();

            // A cost of zero makes this double division return Infinity, or NaN if the value is
            // also zero; neither throws. NaN falls through to the neutral branch below, and
            // Infinity takes the positive one.
            stockGain = (valuePerAllShares - costPerAllShares)
                    / (costPerAllShares) * 100.0;
        } else {
            stockGain = stockItem.getPercentageGain();
        }

        if (stockGain > 0) {
            txtStockGain.setTextColor(getResources().getColor(
                    R.color.stock_positive));
            imgStockStats.setImageResource(R.drawable.stock_stats_positive);
        } else if (stockGain < 0) {
            txtStockGain.setTextColor(getResources().getColor(
                    R.color.stock_negative));
            imgStockStats.setImageResource(R.drawable.stock_stats_negative);
        } else {
            txtStockGain.setTextColor(getResources().getColor(
                    R.color.stock_neutral));
            // INVISIBLE rather than GONE keeps rows aligned when some have an icon and others do
            // not.
            imgStockStats.setVisibility(View.INVISIBLE);
        }

        txtStockGain.setText(String.format("%.1f", stockGain) + "%");

        child.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The row looks the stock up again at tap time. If InitializeTask has cleared
                    // lstStocks in the meantime, get throws and the catch only logs.
                    StockDetailsActivity.currentStock = lstStocks
                            .get(position);
                    Intent intent = new Intent(getActivity(), StockDetailsActivity.class);
                    startActivity(intent);
                } catch (Exception e) {
                    Log.e(">>>>>", ">>>>>>>>>>");
                }
            }
        });

        layoutStocks.addView(child);
    }

    /**
     * Appends the stocks header and then a separator to layoutStocks. In portfolio mode it shows
     * the total current value and the change with its percentage; a change of 150 at 1.234% reads
     * "<currency> 150 (1.23%)". Tapping the header opens either the portfolio or the market list,
     * depending on displayStockPortfolio.
     */
    private void addStockHeader(){


        LayoutInflater mInflater1 = LayoutInflater.from(getActivity());
        View view2 = mInflater1.inflate(R.layout.home_section_layout_stocks_header, layoutStocks, false);
        LayoutInflater mInflater2 = LayoutInflater.from(getActivity());
        View view3 = mInflater2.inflate(R.layout.home_section_layout_separator, layoutStocks, false);

        // Stock portfolio stuff
        TextView txtStockPortfolio = (TextView) view2.findViewById(R.id.stock_portfolio_header);
        TextView txtStockPortfolioHeader = (TextView) view2.findViewById(R.id.stock_portfolio_header_label);
        LinearLayout layoutStockProfileChange = (LinearLayout) view2.findViewById(R.id.layout_stock_portfolio_change);
        TextView txtChange = (TextView) view2.findViewById(R.id.change_text);
        ImageView imgViewChange = (ImageView) view2.findViewById(R.id.change_image);
        txtSectionNameStocks = (TextView) view2.findViewById(R.id.section_name_stocks);

        txtSectionNameStocks.setTypeface(tfTitle);
        txtStockPortfolio.setTypeface(tf2);
        txtChange.setTypeface(tf);
        txtStockPortfolioHeader.setTypeface(tf);
        if(displayStockPortfolio){
            txtStockPortfolio.setVisibility(View.VISIBLE);
            layoutStockProfileChange.setVisibility(View.VISIBLE);
            txtStockPortfolioHeader.setVisibility(View.VISIBLE);
            // StockPortfolio derives the current total, the change and the percentage from
            // lstStocks.
            StockPortfolio portfolio = new StockPortfolio(lstStocks);
            if(portfolio.getPercentageChange() > 0.00){
                txtChange.setTextColor(getResources().getColor(R.color.stock_positive));
                imgViewChange.setImageResource(R.drawable.arrow_positive);
                imgViewChange.setVisibility(View.VISIBLE);
            }
            else if(portfolio.getPercentageChange() < 0.00){
                txtChange.setTextColor(getResources().getColor(R.color.stock_negative));
                imgViewChange.setImageResource(R.drawable.arrow_negative);
                imgViewChange.setVisibility(View.VISIBLE);
            }
            else {
                txtChange.setTextColor(getResources().getColor(R.color.stock_neutral));
                // A zero change hides the arrow with GONE, so the text moves over into its place.
                imgViewChange.setVisibility(View.GONE);
            }
            txtStockPortfolio.setText(Utils.getDefaultCurrency(app)+" "+formatter.format(portfolio.getTotalCurrent()));
            txtChange.setText(Utils.getDefaultCurrency(app)+" "+formatter.format(portfolio.getChange())+" ("+
                    String.format("%.2f",portfolio.getPercentageChange())+"%)");
            txtSectionNameStocks.setText("Stocks");

        }
        else{
            txtStockPortfolio.setVisibility(View.GONE);
            layoutStockProfileChange.setVisibility(View.GONE);
            txtStockPortfolioHeader.setVisibility(View.GONE);
            txtSectionNameStocks.setText("Stocks");
        }
        // Stock portfolio stuff end



        view2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openStocksActivity();
            }
        });
        layoutStocks.addView(view2);

        // The separator is added after the header so it sits between the header and the first row.
        layoutStocks.addView(view3);
    }
    /**
     * Portfolio mode opens the user's holdings; otherwise the market list opens with its keyboard
     * suppressed.
     */
    private void openStocksActivity(){
        if(displayStockPortfolio){
            // Display user stock portfolio
            ((HomeActivity)getActivity()).displayStockPortfolioActivity();
        }else{
            // Display global stock feed
            StocksFragment.showKeyboard = false;
            ((HomeActivity)getActivity()).displayStocksActivity();
        }
    }
    /**
     * Sets the open-account card text from the PS_USER_HAS_ACC_KEY preference: verified,
     * unverified, or the no-account default when the key is absent. All three listeners do the
     * same thing, because handleOpenAccLink routes on userHasAccountFlag. OpenAccTask calls this
     * method again after saving the verified flag, so the text moves on to "Activate App".
     */
    private void buildOpenAccCard()
    {
        txtOpenAccLink.setTypeface(tf2);
        txtOpenAccSummary.setTypeface(tf);
        txtSectionNameOpenAcc.setTypeface(tfTitle);
        txtOpenAccSummary.setLineSpacing(0,1.4f);
        userHasAccountFlag = settings.getInt("PS_USER_HAS_ACC_KEY",Configs.USER_HAS_NO_ACCOUNT_FLAG);
        if(userHasAccountFlag == Configs.USER_HAS_VERIFIED_ACCOUNT_FLAG){
            txtSectionNameOpenAcc.setText("Account Created...");
            txtOpenAccSummary.setText("To proceed you need to link your account to this app by tapping on the Activate App link");
            txtOpenAccLink.setText("Activate App");
            layoutOpenAcc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleOpenAccLink(userHasAccountFlag);
                }
            });
        }
        else if(userHasAccountFlag == Configs.USER_HAS_UNVERIFIED_ACCOUNT_FLAG){
            txtSectionNameOpenAcc.setText("Account Created...");
            txtOpenAccSummary.setText("The next step is to activate your account by depositing an initial amount.");
            txtOpenAccLink.setText("Activate Account");
            layoutOpenAcc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleOpenAccLink(userHasAccountFlag);
                }
            });
        }
        else{
            txtSectionNameOpenAcc.setText("Do more...");
            txtOpenAccSummary.setText("Link your account today and do much more - transfer cash, buy airtime, send to M-PESA, pay bills, track your spending, earn points");
            txtOpenAccLink.setText("Link Account");

            layoutOpenAcc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleOpenAccLink(userHasAccountFlag);
                }
            });
        }}

    /**
     * Adds the bottom links. The open-stocks link is always added. The portfolio link reads "View
     * my stocks" in portfolio mode and "Track my stocks" for a user who passes either login check.
     * It is made INVISIBLE, keeping its space, when neither check passes.
     */
    private void addStockLink(){


        LayoutInflater mInflater1 = LayoutInflater.from(getActivity());
        View view1 = mInflater1.inflate(R.layout.home_section_layout_stocks_link, layoutStocks, false);
        layoutOpenStocks = view1.findViewById(R.id.open_stocks_layout);
        txtOpenStocks = view1.findViewById(R.id.open_stocks);

        layoutStocksPortfolio = view1.findViewById(R.id.stocks_portfolio_layout);
        txtStocksPortfolio = view1.findViewById(R.id.text_stock_portfolio);

        txtOpenStocks.setTypeface(tf2);
        txtStocksPortfolio.setTypeface(tf2);

        if(displayStockPortfolio){
            layoutStocksPortfolio.setVisibility(View.VISIBLE);
            txtStocksPortfolio.setText("View my stocks");

        }
        else{
            if(!app.getUser_2().isUserLoggedIn() && !app.getUser_2().loggedInMk()){
                layoutStocksPortfolio.setVisibility(View.INVISIBLE);

            }else {
                layoutStocksPortfolio.setVisibility(View.VISIBLE);
                txtStocksPortfolio.setText("Track my stocks");
            }

        }
        // The open-stocks link always shows the market list, even in portfolio mode, while the
        // portfolio link opens the holdings.
        layoutOpenStocks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StocksFragment.showKeyboard = false;
                ((HomeActivity)getActivity()).displayStocksActivity();
            }
        });
        layoutStocksPortfolio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Display user stock portfolio
                ((HomeActivity)getActivity()).displayStockPortfolioActivity();
            }
        });
        layoutStocks.addView(view1);



    }
    /**
     * Clears and rebuilds the stocks card: header first, then at most three rows, then the links,
     * in that order because addView appends. With five stocks only positions 0 to 2 are shown;
     * with two stocks both are.
     */
    private void buildStocksCard(){
        // Remove all views in the layout
        layoutStocks.removeAllViews();

        addStockHeader();
        int size = lstStocks.size();
        if(size>3)
        {
            size = 3;
        }
        for(int i=0;i<size;i++){
            addStockItem(i);
        }
        // Add the open stocks link
        addStockLink();
    }





    /**
     * Inflates against layoutStocks only to get layout params, then adds the view to layoutForex;
     * both are LinearLayouts, so the params fit. Rates go through the shared formatter, so 101.5
     * prints as "101.5" and 1234.5 as "1,234.5".
     */
    private void addForexItem(int ind){


        LayoutInflater mInflater1 = LayoutInflater.from(getActivity());
        View view1 = mInflater1.inflate(R.layout.home_section_layout_forex_item, layoutStocks, false);

        TextView txtForexName = (TextView) view1.findViewById(R.id.forex_name);
        TextView txtForexBuying = (TextView) view1.findViewById(R.id.forex_buying);
        TextView txtForexSelling = (TextView) view1.findViewById(R.id.forex_selling);
        TextView txtForexBuyingLabel = (TextView) view1.findViewById(R.id.forex_buying_label);
        TextView txtForexSellingLabel = (TextView) view1.findViewById(R.id.forex_selling_label);
        TextView txtCurrency = (TextView) view1.findViewById(R.id.currency);

        ForexItem forexItem = lstForexItems.get(ind);

        txtCurrency.setText(forexItem.getCurrencySymbol());
        txtForexName.setText(forexItem.getCurrencyCode());
        txtForexBuying.setText(formatter.format(forexItem.getBuying()));
        txtForexSelling.setText(formatter.format(forexItem.getSelling()));


        txtForexName.setTypeface(tf3);
        txtForexBuying.setTypeface(tf);
        txtForexSelling.setTypeface(tf);
        txtForexBuyingLabel.setTypeface(tf);
        txtForexSellingLabel.setTypeface(tf);
        txtCurrency.setTypeface(tf);


        layoutForex.addView(view1);
    }

    private void addForexLink(){


        LayoutInflater mInflater1 = LayoutInflater.from(getActivity());
        View view1 = mInflater1.inflate(R.layout.home_section_layout_forex_link, layoutStocks, false);
        TextView txt1 = (TextView) view1.findViewById(R.id.open_forex);

        txt1.setTypeface(tf2);
        layoutForex.addView(view1);
    }
    /**
     * Builds the header (section title and negotiate icon) and a separator. The title opens the
     * forex screen; the icon opens the negotiate dialog.
     */
    private void addForexHeader(){


        LayoutInflater mInflater1 = LayoutInflater.from(getActivity());
        View view2 = mInflater1.inflate(R.layout.home_section_layout_forex_header, layoutStocks, false);
        LayoutInflater mInflater2 = LayoutInflater.from(getActivity());
        View view3 = mInflater2.inflate(R.layout.home_section_layout_separator, layoutStocks, false);
        txtSectionNameForex = (TextView) view2.findViewById(R.id.section_name_forex);
        linkNegotiate = view2.findViewById(R.id.negotiate_image);
        txtSectionNameForex.setTypeface(tfTitle);
        linkNegotiate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNegotiateDialog();
            }
        });
        txtSectionNameForex.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                ((HomeActivity)getActivity()).displayForexActivity();
            }
        });
        layoutForex.addView(view2);
        layoutForex.addView(view3);
    }
    /**
     * Clears and rebuilds the forex card with a row for every item in lstForexItems, with no cap
     * as the stocks card has. A tap anywhere on the card opens the forex screen.
     */
    private void buildForexCard(){
        // Remove all views in the layout
        layoutForex.removeAllViews();

        addForexHeader();
        for(int i=0;i<lstForexItems.size();i++){
            addForexItem(i);
        }
        // Add the open forex link
        addForexLink();
        layoutForex.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HomeActivity)getActivity()).displayForexActivity();
            }
        });
    }


    /**
     * Updates only the currency label and icon. Amounts already in the fields are not recomputed
     * until the next edit.
     */
    private void setSelectedForexItem(){

        txtFromCurrency.setText(selectedForexItem.getCurrencySymbol());
        imgFromCurrency.setImageResource(selectedForexItem.getForexItemImageResource());
    }
    private void getSimInfo(){
        TelephonyManager tMgr =(TelephonyManager)getActivity().getSystemService(Context.TELEPHONY_SERVICE);

        String imei = tMgr.getDeviceId();
        String sim = tMgr.getSimSerialNumber();
        String msisdn = tMgr.getLine1Number();
        String subID = tMgr.getSubscriberId();

    }

    /**
     * Needs a non-empty lstForexItems because index 0 becomes the default currency.
     * displayMarketsData calls this only after checking that the list is non-empty.
     */
    private void buildForexCalculatorCard(){


        setForexCalculatorTextListeners();
        selectedForexItem = lstForexItems.get(0);
        setSelectedForexItem();
        txtSectionNameForexCalculator.setTypeface(tfTitle);
        txtFromCurrency.setTypeface(tfTitle);
        txtToCurrency.setTypeface(tf2);
        txtFromCurrency.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Display forex currency list.
                showForexConverterDialog();

            }
        });
        imgFromCurrency.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Display forex currency list.
                showForexConverterDialog();
            }
        });
    }

    /**
     * Removes the previous watchers before creating new ones, so repeated calls do not stack
     * listeners; removing a watcher that was never added has no effect. Only the From watcher is
     * attached here. ForexFromTextWatcher re-adds both watchers, so the To field starts converting
     * after the first edit in the From field.
     */
    private void setForexCalculatorTextListeners(){
        txtFromAmount.removeTextChangedListener(forexTextWatcherFrom);
        txtToAmount.removeTextChangedListener(forexTextWatcherTo);
        forexTextWatcherFrom = new ForexFromTextWatcher();
        forexTextWatcherTo = new ForexToTextWatcher();

        txtFromAmount.addTextChangedListener(forexTextWatcherFrom);



    }

    private void installGooglePlayServices(){
        Utils.openGooglePlayServices(getActivity());
    }
    /**
     * Has three outcomes. Without an external cache directory the map card is hidden. With the
     * Play Services flag set, an install prompt is shown and the flag is cleared. Otherwise a
     * CustomMapFragment goes into the holder through the child fragment manager and the text links
     * are wired.
     */
    private void buildMapCard(){

        if(getActivity().getExternalCacheDir() == null)
        {
            layoutMap.setVisibility(View.GONE);
            return;
        }

        if(googlePlayServicesNotInstalled)
        {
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
            return;
        }

        mMapFragment = CustomMapFragment.newInstance();
        // The lambda only stores the map. Camera setup and markers are handled by onMapReady and
        // FetchNearbyLocationsTask.
        mMapFragment.getMapAsync(googleMap -> mMap = googleMap);
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // The child fragment manager ties the map fragment's lifecycle to this fragment. replace
        // swaps out a map left from an earlier build.
        fragmentTransaction.replace(R.id.map_fragment_holder,mMapFragment).commit();

        MapsInitializer.initialize(this.getActivity());
        txtViewLocations.setTypeface(tf2);
        txtTimeToNearest.setTypeface(tf2);
        txtNearestBankingLocation.setTypeface(tf2);

        // The view-locations link opens the find-us screen when location is on and the system
        // location settings otherwise.
        layoutOpenLinkMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Utils.isLocationServiceEnabled(getActivity())){
                    ((HomeActivity) getActivity()).openFindUsActivity();
                }
                else{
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
    /**
     * Opens the nearest-location view when location services are on; otherwise it opens the system
     * location settings, which also sets reloadMap.
     */
    private void onNearestBankLocationLinkClicked(){
        if(Utils.isLocationServiceEnabled(getActivity())){
            openNearestBankLocation();
        }
        else{
            openLocationSettingsActivity();
        }
    }
    /**
     * Passes bankLocations to FindUsActivity by reference through a static field. It then logs the
     * first entry's name and location to analytics. An empty list does nothing.
     */
    private void openNearestBankLocation(){
        if(Utils.isLocationServiceEnabled(getActivity())){
            if(!bankLocations.isEmpty()){
                FindUsActivity.showNearestLocation = true;
                FindUsActivity.nearestBankLocationsOriginalList = bankLocations;
                Intent intent = new Intent(getActivity(), FindUsActivity.class);
                startActivity(intent);

                // Record the action

                Bundle params = new Bundle();
                params.putString("name",bankLocations.get(0).getName());
                params.putString("location",bankLocations.get(0).getLocation());
                mFirebaseAnalytics.logEvent("open_nearest_bank_location",params);
            }
        }
        else{
            // Open find us map
            ((HomeActivity) getActivity()).openFindUsActivity();
        }
    }


    ////////////////////////////////////////////////////////////////////////
    // Activity Lifecycle listeners ////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////
    @Override
    public void onResume() {
        // Handles returning from other screens. reloadMap (set before opening location settings)
        // and REBUILD_STOCKS_CARD each trigger a full activity reload. Each flag is cleared before
        // the reload so the new fragment's own onResume does not reload again.
        super.onResume();

        if(getActivity() == null)
        {
            Log.i("APP>>",">>>>>>>>>>>>>>>>>>>>>>>>>>>>Activity is null >>>>>>>>>>");
        }


        if(app == null){
            app = ((MyApplication)getActivity().getApplication());
        }


        // Returning right after the reload request skips any later checks for this resume.
        if(reloadMap){
            reloadMap = false;
            ((HomeActivity)getActivity()).reloadActivity();
            return;
        }
        if(REBUILD_STOCKS_CARD){
            REBUILD_STOCKS_CARD = false;
            ((HomeActivity)getActivity()).reloadActivity();
            return;

        }



    }
    @Override
    public void onPause() {
        super.onPause();
    }
    ////////////////////////////////////////////////////////////////////////
    // Map callback methods
    ////////////////////////////////////////////////////////////////////////
    @Override
    public void onMapReady() {

        // Centres the map and starts the nearest-location fetch, falling back to 0.4, 37.85
        // without a user location. Each block swallows its own exceptions, so a failure to read
        // the location leaves myPosition at its previous value. If map cards are turned off in
        // homeCards, the map is hidden but the fetch still runs.
        Location userLocation = null;
        try{
            userLocation = ((HomeActivity)getActivity()).getUserLocation();
            // This fixed default position is used whenever no user location is available.
            myPosition = userLocation != null ? new LatLng(userLocation.getLatitude() ,userLocation.getLongitude()) : new LatLng(0.4,37.850000);
        }catch(Exception e){}
        if(homeCards.showMap()){
            layoutMap.setVisibility(View.VISIBLE);
            try {
                // Init
                mMap.getUiSettings().setZoomControlsEnabled(false);
                // Turns the my-location button on and the zoom controls off.
                mMap.getUiSettings().setMyLocationButtonEnabled(true);
                com.google.android.gms.maps.CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLng(new LatLng(0.4 ,37.850000));

                if(userLocation != null){
                    cameraUpdate = CameraUpdateFactory.newLatLng(new LatLng(userLocation.getLatitude() ,userLocation.getLongitude()));
                    myPosition = new LatLng(userLocation.getLatitude() ,userLocation.getLongitude());
                }
                // The camera jumps to the point instantly and then animates to zoom 12.6.
                CameraUpdate zoom = CameraUpdateFactory.zoomTo(12.6f);

                mMap.moveCamera(cameraUpdate);
                mMap.animateCamera(zoom);

                // Map taps open the nearest location only when location services are on; with them
                // off the tap does nothing.
                mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                    @Override
                    public void onMapClick(LatLng latLng) {
                        if(Utils.isLocationServiceEnabled(getActivity())){
                            openNearestBankLocation();
                        }
                    }
                });
                mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                    @Override
                    public boolean onMarkerClick(Marker marker) {
                        if(Utils.isLocationServiceEnabled(getActivity())) {
                            openNearestBankLocation();
                        }

                        // Returning true consumes the marker tap, so the map neither opens the
                        // info window nor recentres on the marker.
                        return true;
                    }
                });
            }catch(Exception e){}

        }else{

            layoutMap.setVisibility(View.GONE);


        }

        try{
            // Publishes the position through HomeActivity's static fields and starts the
            // background fetch with it. A null myPosition throws here, and the catch skips both
            // steps.
            setUserLocation(myPosition.latitude,myPosition.longitude);
            fetchNearbyLocations(myPosition.latitude,myPosition.longitude);
            lstNews.isEmpty();
        }catch(Exception e){}

    }

    private void setUserLocation(double userLatitude, double userLongitude){
        HomeActivity.userLatitude = userLatitude;
        HomeActivity.userLongitude = userLongitude;
    }


    /**
     * Wires the call, share and email links. A call needs CALL_PHONE; without it, the request goes
     * through the activity. The grant result then reaches the activity's callback, and this
     * fragment's onRequestPermissionsResult sees it only if the activity passes it on. Failures to
     * share or email show a toast.
     */
    private void buildContactUsCard() {
        //===========Set click listeners
        linkCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(getActivity(),
                            new String[]{Manifest.permission.CALL_PHONE}, 11);
                } else {
                    // Uses the general contact number from appConfigs; the negotiate dialog uses
                    // the forex number instead.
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
                            "Sorry an error occurred while opening that link", Toast.LENGTH_LONG)
                            .show();
                }
            }
        });

        linkEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    sendEmail(appConfigs.getEmailAddress(), "Enquiry from KCB App User", "");
                } catch (Exception e) {
                    Toast.makeText(getActivity(),
                            "A problem occurred while trying invoke the email app",
                            Toast.LENGTH_LONG).show();
                }
            }
        });

    }


    /**
     * Fills three mortgage rows from mortgageProperties positions 0 to 2 with images, titles,
     * locations and prices. A local US-format formatter with the same setup shadows the field, so
     * 2500000 prints as "2,500,000". The third row is filled and then hidden.
     */
    private void buildMortgageCard() {
        DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        DecimalFormatSymbols symbols = formatter.getDecimalFormatSymbols();

        symbols.setGroupingSeparator(',');
        formatter.setDecimalFormatSymbols(symbols);

        Picasso.get().load(mortgageProperties.get(0).getImageFileName()).into(imgMortgageHeadline1);
        Picasso.get().load(mortgageProperties.get(1).getImageFileName()).into(imgMortgageHeadline2);
        Picasso.get().load(mortgageProperties.get(2).getImageFileName()).into(imgMortgageHeadline3);

        txtMortgageHeadlineTitle1.setText(mortgageProperties.get(0).getTitle());
        txtMortgageHeadlineTitle2.setText(mortgageProperties.get(1).getTitle());
        txtMortgageHeadlineTitle3.setText(mortgageProperties.get(2).getTitle());

        // The first summary gets a fixed distance suffix; the other two show the location alone.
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

        // mortgages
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
        imgProfile.setVisibility(View.VISIBLE);
    }

    /**
     * Hands the item to DestinationDetailsActivity through its static currentMortgage and starts
     * it. It then logs VIEW_ITEM with the id, title, price and currency. An out-of-range position
     * throws inside the try and is ignored, so nothing opens.
     */
    private void openMortgageItem(int position) {
        try {
            DestinationDetailsActivity.currentMortgage = mortgageProperties.get(position);
            Intent news_intent = new Intent(getActivity(), DestinationDetailsActivity.class);
            startActivity(news_intent);

            Bundle data = new Bundle();
            data.putString(FirebaseAnalytics.Param.ITEM_ID, String.valueOf(DestinationDetailsActivity.currentMortgage.getEventID()));
            data.putString(FirebaseAnalytics.Param.ITEM_NAME, DestinationDetailsActivity.currentMortgage.getTitle());
            data.putString(FirebaseAnalytics.Param.VALUE, String.valueOf(DestinationDetailsActivity.currentMortgage.getPrice()));
            data.putString(FirebaseAnalytics.Param.CURRENCY, DestinationDetailsActivity.currentMortgage.getCurrency());
            data.putString("item_opened_from", "Home");
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, data);
        } catch (Exception ex) {
            // do nothing
        }
    }


    /**
     * Sets a new OffersAdapter on the child fragment manager on each build. The title and the
     * more-offers link both open OffersActivity.
     */
    private void buildOffersCard() {
        //offers
        txtSectionNamePromo.setTypeface(tfTitle);
        txtLinkPromo.setTypeface(tf2);
        txtSectionNamePromo.setText(offersCardTitle);

        offersAdapter = new OffersAdapter(getChildFragmentManager());
        offersPager.setAdapter(offersAdapter);

        txtSectionNamePromo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openOffersActivity();
            }
        });

        linkOpenMoreOffers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openOffersActivity();
            }
        });
    }

    /**
     * Same pattern for deals: a fresh adapter on each build, with the title and the more-deals
     * link opening DealsActivity.
     */
    private void buildDealsCard() {
        //deals
        txtSectionNameDeals.setTypeface(tfTitle);
        txtLinkDeals.setTypeface(tf2);
        txtSectionNameDeals.setText("Deals");

        dealsAdapter = new DealsAdapter(getChildFragmentManager());
        dealsPager.setAdapter(dealsAdapter);

        txtSectionNameDeals.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openDealsActivity();
            }
        });

        linkOpenMoreDeals.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openDealsActivity();
            }
        });
    }

    /**
     * Starts OffersActivity and then reports the action through HomeActivity. A failure in either
     * step shows the toast.
     */
    private void openOffersActivity() {
        try {
            startActivity(new Intent(getActivity(), OffersActivity.class));
            ((HomeActivity) getActivity()).sendGoogleAnalyticsReport("open_promos_section");
        } catch (Exception ex) {
            Toast.makeText(getActivity(), "Sorry, a problem occurred while opening offers.", Toast.LENGTH_LONG).show();
        }
    }

    private void openDealsActivity() {
        try {
            startActivity(new Intent(getActivity(), DealsActivity.class));
            ((HomeActivity) getActivity()).sendGoogleAnalyticsReport("open_deals_section");
        } catch (Exception ex) {
            Toast.makeText(getActivity(), "Sorry, a problem occurred while opening deals.", Toast.LENGTH_LONG).show();
        }
    }




    /**
     * Fills two news rows from lstNews positions 0 and 1, with the summaries showing the date
     * formatted by Utils.formatDate. Callers build this card only when the list holds more than
     * two items, so a list of exactly two leaves it hidden.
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

        // news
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

        // Each row opens its own position; openNewsItem catches its own errors as well.
        layoutNews1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    openNewsItem(0);
                } catch (Exception ex) {
                    // do nothing
                }
            }
        });

        layoutNews2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    openNewsItem(1);
                } catch (Exception ex) {
                    // do nothing
                }
            }
        });


        layoutLoading.setVisibility(View.GONE);
        imgProfile.setVisibility(View.VISIBLE);
    }

    /**
     * Stops the refresh spinner and hides the loading view, then builds the stocks and forex cards
     * from whatever the lists hold. The calculator needs both a non-empty forex list and
     * homeCards.showForexCalculator(). An exception in one builder is logged, and the cards after
     * it are skipped.
     */
    private void displayMarketsData() {
        try {
            layoutRefresh.setRefreshing(false);

            // finish the initial loading
            layoutLoading.setVisibility(View.GONE);
            imgProfile.setVisibility(View.VISIBLE);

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
        } catch (Exception ex) {
            Log.i(">>>>>>>>", ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
        }
    }

    private void fetchNearbyLocations(double lat, double lng) {
        // executeOnExecutor with the thread pool runs this task alongside the others instead of
        // queueing it behind them on the default serial executor.
        new FetchNearbyLocationsTask(lat, lng).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Builds the data-dependent cards: bills, then mortgages and news (each needing more than two
     * items), then markets, offers and deals. An exception stops the remaining cards and is only
     * logged.
     */
    public void showLoadedBills() {
        try {
            HomeActivity.backimg_2.setVisibility(View.GONE);

            buildBillsCard();
            if (mortgageProperties.size() > 2) {
                layoutMortgage.setVisibility(View.VISIBLE);
                buildMortgageCard();
            }

            if (lstNews.size() > 2) {
                layoutNewsCard.setVisibility(View.VISIBLE);
                buildNewsCard();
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

        } catch (Exception ex) {
            Log.e(">>>", ">>>>>>>>>>>>>>>>>>>error initializing fragment with initial data...............e: ");
        }
    }

    /**
     * Returns early for dialling code "256", leaving the bill card as laid out. Otherwise saved
     * user bill accounts come first, then the general billers list, and then the empty-state
     * placeholder.
     */
    private void buildBillsCard() {
        //pay bills
        if (app.getUser_2().getDialingCode().equals("256")) {
            return;
        }

        txtSectionNameBills.setTypeface(tf);
        if (!HomeFragment.userBillerAccountsList.isEmpty()) {
            layoutBillers.setVisibility(View.VISIBLE);
            nobills.setVisibility(View.GONE);

            buildUserBillsCard(true);
            txtSectionNameBills.setText("MY BILLS");
            txtOpenBillers.setText("MORE BILLS");
        } else if (!HomeFragment.billersList.isEmpty()) {
            layoutBillers.setVisibility(View.VISIBLE);
            nobills.setVisibility(View.GONE);
            buildUserBillsCard(false);
            txtSectionNameBills.setText("PAY BILL");
            txtOpenBillers.setText("MORE BILLS");
        } else {
            layoutBillers.setVisibility(View.GONE);
            nobills.setVisibility(View.VISIBLE);
        }
        txtOpenBillers.setTypeface(tf);
        // The more-bills link goes through HomeActivity.openBillersPage for all three states.
        layoutOpenBillers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HomeActivity) getActivity()).openBillersPage();
            }
        });

    }

    private void shareApp() {
        // Shares plain text through a chooser, with a fixed subject and message.
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "NationalBank App");
        shareIntent.putExtra(Intent.EXTRA_TEXT, "Bank on the go with the National Bank Mobile App - https://play.google.com/store/apps/details?id=ke.co.nationalbank.android");

        startActivity(Intent.createChooser(shareIntent, "Share via"));
    }

    private void callUs(String number) {
        try {
            // ACTION_CALL dials at once and needs CALL_PHONE. A SecurityException, or no app able
            // to handle the intent, ends in the toast.
            Intent intent = new Intent(Intent.ACTION_CALL);
            intent.setData(Uri.parse("tel:" + number));
            startActivity(intent);
        } catch (Exception ex) {
            Toast.makeText(getActivity(), "A problem occurred while trying make the call", Toast.LENGTH_LONG).show();
        }
    }


    private void sendEmail(String emailAddress, String subject, String message) {
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{emailAddress});
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            intent.putExtra(Intent.EXTRA_TEXT, message);

            // The message/rfc822 type narrows the chooser to apps that handle email. The address
            // goes in as a one-element array, which EXTRA_EMAIL expects.
            intent.setType("message/rfc822");
            startActivity(Intent.createChooser(intent, "Choose an Email client :"));
        } catch (Exception ex) {
            Toast.makeText(getActivity(), "A problem occurred while trying invoke the email app", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Worked case: headlines, stocks and forex are all shown, with digestNewsList 5, lstNews 0,
     * lstStocks 4 and lstForexItems 3. No condition holds, so the in-memory path moves the five
     * digest items into lstNews and builds the news card. If lstStocks held 1 instead,
     * InitializeTask would reload the markets in the background.
     */
    private void initializeApp(boolean isManualRefresh) {
        // reload in the background when refreshing manually or when a shown card lacks data
        if (isManualRefresh || (homeCards.showHeadlines() && digestNewsList.size() < 2 && lstNews.size() < 2)
                || (homeCards.showStocks() && lstStocks.size() < 2) ||
                (homeCards.showForex() && lstForexItems.size() < 2)) {
            // The background path does not touch the news lists; it reloads only stocks and forex
            // from preferences.
            new InitializeTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            // Moving the items clears the digest, so the same items are never adopted twice. The
            // thresholds differ: a reload starts below 2 and adoption needs more than 2. A digest
            // of exactly 2 with an empty lstNews therefore neither triggers a reload nor fills the
            // card.
            if (digestNewsList.size() > 2) {
                lstNews.clear();
                lstNews.addAll(digestNewsList);
                digestNewsList.clear();

                layoutNewsCard.setVisibility(View.VISIBLE);
                buildNewsCard();
            } else {
                if (lstNews.size() > 2) {
                    layoutNewsCard.setVisibility(View.VISIBLE);
                    buildNewsCard();
                } else {
                    // Digest stocks and forex are adopted only on this inner branch, which runs
                    // when neither news list has more than two items.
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
                }
            }
            // Runs on every in-memory path, building the market cards from whatever the lists now
            // hold.
            displayMarketsData();
        }
    }

    /**
     * Downloads the directions response for one route off the UI thread. The location type is
     * carried through to the parser, so the time label can name the kind of location.
     */
    private class PlotDirectionDownloadTask extends AsyncTask<String, Void, String> {
        private int type;
        public PlotDirectionDownloadTask(int type) {
            this.type = type;
        }

        // Downloading data in non-ui thread
        @Override
        protected String doInBackground(String... url) {
            // For storing data from web service
            String data = "";
            // An exception leaves data as the empty string, which is passed on to the parser.
            try {
                // Fetching the data from web service
                data = ServerCommunication.downloadUrl(url[0]);
            } catch (Exception e) {
                Log.d("Background Task", ">>>>>exception:");
            }
            return data;
        }

        // Executes in UI thread, after the execution of
        // doInBackground()
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try{
                // The parser task runs on the default serial executor.
                new PlotDirectionParserTask(type).execute(result);
            }catch(Exception e){
                Log.e(">>>>>>>ERROR>>>>>>", ">>>>>>>>>>>>>>>>>>>>>>>>>an error has occurred>>>>>>>>>>>>>>");
            }

        }
    }


    /**
     * Writes news events to local storage through Utils.saveNewsItem, from the last element to the
     * first. The task keeps a reference to the caller's list, not a copy, so that list should not
     * change while the task runs.
     */
    public class PersistNewsEventsTask extends AsyncTask<String, Void, Boolean> {

        ArrayList<Event> eventsToSave;

        public PersistNewsEventsTask(ArrayList<Event> eventsToSave) {
            this.eventsToSave = new ArrayList<>();
            this.eventsToSave = eventsToSave;
        }

        // Saves the items in reverse order
        @Override
        protected Boolean doInBackground(String... args) {
            for(int i = eventsToSave.size() - 1; i >= 0; i--) {
                Event event = eventsToSave.get(i);
                Utils.saveNewsItem(getActivity(), event);
            }

            return null;
        }
    }



    /**
     * With location on, shows the location's name and a type label (branch, ATM, agent or generic)
     * and starts route plotting if myPosition is known. With location off, shows a turn-on prompt
     * in dimmed text and hides the map holder.
     */
    private void setNearestBankLocationInfo(BankLocation nearestLocation){
        if(Utils.isLocationServiceEnabled(getActivity())){
            String locationName = nearestLocation.getName();

            String message;
            if(nearestLocation.getType() == BankLocation.TYPE_BRANCHES){
                message = "Nearest branch";
            }else if(nearestLocation.getType() == BankLocation.TYPE_ATMS){
                message = "Nearest ATM";
            }else if(nearestLocation.getType() == BankLocation.TYPE_AGENTS){
                message = "Nearest Bank Agent";
            }else{
                message = "Nearest location";
            }

            txtNearestBankingLocation.setText(locationName);
            txtTimeToNearest.setText(message);

            if(myPosition != null){
                LatLng destinationPostion = new LatLng(nearestLocation.getLatitude(), nearestLocation.getLongitude());
                plotCurrentToDestination(myPosition, destinationPostion, nearestLocation.getType());
            }
        }else{
            txtTimeToNearest.setText("Turn on Location");
            txtNearestBankingLocation.setText("To see nearby branches, ATMs and MTAANI agents, turn on location");
            txtViewLocations.setText("Settings");

            txtNearestBankingLocation.setTypeface(tf);
            txtNearestBankingLocation.setLineSpacing(0f, 1.3f);
            txtNearestBankingLocation.setTextColor(getResources().getColor(R.color.text_50));
            layoutMapFragmentHolder.setVisibility(View.GONE);
        }
    }

    private void openLocationSettingsActivity(){
        // Set before leaving, so onResume reloads the activity when the user returns from settings
        // and the new location state is picked up.
        reloadMap = true;
        Intent settingsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        getActivity().startActivity(settingsIntent);
    }

    /**
     * ServerCommunication builds the Directions URL for the two points, and the download runs on
     * the default serial executor.
     */
    private void plotCurrentToDestination(LatLng currentPosition, LatLng destination, int type) {
        // Getting URL to the Google Directions API
        String url = ServerCommunication.getDirectionsUrl(currentPosition, destination);
        new PlotDirectionDownloadTask(type).execute(url);
    }

    /**
     * Fits the camera to every point of the polyline. LatLngBounds.Builder.build throws
     * IllegalStateException when no point was included; the caller's catch absorbs it.
     */
    private void adjustZoomToFitPolyLine(PolylineOptions polyLineOptions){
        List<LatLng> points = polyLineOptions.getPoints();
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for(LatLng point : points){
            builder.include(point);
        }

        int padding = 50;

        LatLngBounds bounds = builder.build();

        mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, padding));
    }


    protected void saveNewsEventsLocally(ArrayList<Event> eventsToSave) {
        new PersistNewsEventsTask(eventsToSave).execute();
    }

    private void openNewsItem(int position) {
        try {
            // FullEventActivity gets a new list holding the same Event objects, so rebuilding
            // lstNews later does not change what it shows.
            FullEventActivity.quickEvents = new ArrayList<Event>(lstNews);
            Event event = lstNews.get(position);
            FullEventActivity.currentEvent = event;
            FullEventActivity.currentCategoryEventPosition = position;
            FullEventActivity.returnHomeOnBackPressed = true;
            startActivity(new Intent(getActivity(), FullEventActivity.class));

            // The VIEW_ITEM event is logged after the activity starts and records the id, title
            // and category.
            Bundle firebaseAnalyticsBundle = new Bundle();
            firebaseAnalyticsBundle.putString(FirebaseAnalytics.Param.ITEM_ID, String.valueOf(event.getEventID()));
            firebaseAnalyticsBundle.putString(FirebaseAnalytics.Param.ITEM_NAME, event.getTitle());
            firebaseAnalyticsBundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, event.getCategoryName());
            firebaseAnalyticsBundle.putString("item_opened_from", "Home");
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, firebaseAnalyticsBundle);
        }catch(Exception e){
            Log.e(">>>>>", ">>>>>>>>>ERROR>>>>");
        }
    }


    private void showForexConverterDialog(){
        // Lists lstForexItems_original, the unfiltered set, so any parsed currency can be chosen,
        // not only those shown on the card.
        toForexItemAdapter = new ForexItemAdapter(getActivity(), lstForexItems_original);

        ContextThemeWrapper ctw = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        AlertDialog.Builder builder = new AlertDialog.Builder(ctw);
        View view = getActivity().getLayoutInflater().inflate(R.layout.select_user_account, null);
        ListView lstTransactions = (ListView)view.findViewById(R.id.list_profile);
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupMenuHeader = null;

        popupMenuHeader = inflater.inflate(R.layout.select_forex_dialog_header, null, false);
        TextView textView = (TextView)popupMenuHeader.findViewById(R.id.header);
        textView.setTypeface(tf2);
        // The header is added before setAdapter. Each row's own click listener in ForexItemAdapter
        // handles selection, so the header's offset in ListView positions does not affect which
        // item is picked.
        lstTransactions.addHeaderView(popupMenuHeader);
        lstTransactions.setAdapter(toForexItemAdapter);

        builder.setView(view);

        // Stored in a field because ForexItemAdapter dismisses it after a pick.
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
     * Both the call and email actions use the forex-specific contact from appConfigs, and each
     * action dismisses the dialog before acting.
     */
    private void showNegotiateDialog(){
        ContextThemeWrapper ctw = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        AlertDialog.Builder builder = new AlertDialog.Builder(ctw);
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_negotiate, null);
        TextView txtTitle = (TextView)view.findViewById(R.id.title);
        TextView txtMessage = (TextView)view.findViewById(R.id.summary);
        TextView txtAction1 = (TextView)view.findViewById(R.id.action_call_us);
        TextView txtAction2 = (TextView)view.findViewById(R.id.action_email);
        TextView txtAction3 = (TextView)view.findViewById(R.id.action_cancel);
        txtTitle.setTypeface(tf2);
        txtMessage.setTypeface(tf);
        txtAction1.setTypeface(tf2);
        txtAction2.setTypeface(tf2);
        txtAction3.setTypeface(tf2);

        txtMessage.setLineSpacing(0f, 1.3f);

        txtTitle.setText("Negotiate Forex Exchange Rate");
        txtMessage.setText("Please note that this applies for exchanges of more than USD 2000 or equivalent");
        txtAction1.setText("Call Us");
        txtAction2.setText("Email Us");
        txtAction3.setText("No, Thanks");

        builder.setView(view);

        negotiateDialog = builder.create();
        Window window = negotiateDialog.getWindow();
        WindowManager.LayoutParams wlp = negotiateDialog.getWindow().getAttributes();

        wlp.gravity = Gravity.CENTER;
        window.setAttributes(wlp);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        negotiateDialog.setCancelable(true);
        negotiateDialog.setCanceledOnTouchOutside(true);

        txtAction1.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                negotiateDialog.dismiss();
                callUs(appConfigs.getForexPhoneNumber());
            }
        });

        txtAction2.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                negotiateDialog.dismiss();
                sendEmail(appConfigs.getForexEmail(), "Negotiate on Forex Exchange Rate","");
            }
        });

        txtAction3.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                negotiateDialog.dismiss();
            }
        });

        negotiateDialog.show();
    }

    /**
     * Splits the configured list on commas and trims each part. "USD, EUR ,GBP" gives [USD, EUR,
     * GBP], and "USD," gives [USD] because split drops trailing empty strings. ", USD" gives ["",
     * "USD"]. An empty setting gives an empty list.
     */
    private ArrayList<String> fetchMyForexList(){
        ArrayList<String> listMyForex = new ArrayList<>();
        if (!homeCards.getMyForex().equals("")) {
            String[] forexItems = homeCards.getMyForex().split(",");
            for (String cardItem : forexItems) {
                listMyForex.add(cardItem.trim());
            }
        }

        return listMyForex;
    }

    /**
     * Shows the update dialog when appConfigs' version differs from the literal here and the user
     * has not seen the dialog yet. The seen flag is committed straight after, so the dialog
     * appears at most once while these preferences last.
     */
    private void showUpdateAppDialogCheck() {

        boolean userShownUpdateAppDialog = settings.getBoolean("PS_USER_SHOWN_UPDATE_APP_DIALOG", false);

        if(!appConfigs.getAppVersion().equals("1.0.1") && !userShownUpdateAppDialog){

            showUpdateAppDialog();
            editor.putBoolean("PS_USER_SHOWN_UPDATE_APP_DIALOG", true);
            editor.commit();
        }
    }

    /**
     * The UPDATE button dismisses the dialog and opens the store listing through Utils; NOT NOW
     * only dismisses it.
     */
    private void showUpdateAppDialog(){
        ContextThemeWrapper ctw = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        AlertDialog.Builder builder = new AlertDialog.Builder(ctw);
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_view, null);
        TextView txtTitle = (TextView)view.findViewById(R.id.title);
        TextView txtMessage = (TextView)view.findViewById(R.id.summary);
        TextView txtAction1 = (TextView)view.findViewById(R.id.action_ok);
        TextView txtAction2 = (TextView)view.findViewById(R.id.action_cancel);
        txtTitle.setTypeface(tf2);
        txtMessage.setTypeface(tf);
        txtAction1.setTypeface(tf2);
        txtAction2.setTypeface(tf2);

        txtMessage.setLineSpacing(0f, 1.3f);

        txtTitle.setText("Update App");
        txtMessage.setText("We are happy to announce the latest version of this app. Please update to enjoy all the latest new features.");
        txtAction1.setText("UPDATE");
        txtAction2.setText("NOT NOW");

        builder.setView(view);

        updateAppDialog = builder.create();
        Window window = updateAppDialog.getWindow();
        WindowManager.LayoutParams wlp = updateAppDialog.getWindow().getAttributes();

        wlp.gravity = Gravity.CENTER;
        window.setAttributes(wlp);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        updateAppDialog.setCancelable(true);
        updateAppDialog.setCanceledOnTouchOutside(true);

        txtAction1.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                updateAppDialog.dismiss();
                Utils.openAppOnGooglePlayStore(getActivity());
            }
        });

        txtAction2.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                updateAppDialog.dismiss();
            }
        });

        updateAppDialog.show();
    }

    /**
     * Builds the open-account dialog around the user's phone number. OPEN ACCOUNT goes ahead only
     * when the terms checkbox is ticked; otherwise a toast asks the user to accept.
     */
    private void showOpenAccDialog(){
        String message = "Open Account using my mobile number " + app.getUser_2().getPhoneNumber();

        ContextThemeWrapper ctw = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        AlertDialog.Builder builder = new AlertDialog.Builder(ctw);
        View view = null;
        LayoutInflater li = LayoutInflater.from(getActivity());
        view = li.inflate(R.layout.dialog_view_register, null);

        TextView txtTitle = (TextView)view.findViewById(R.id.title);
        TextView txtMessage = (TextView)view.findViewById(R.id.summary);
        TextView txtAction1 = (TextView)view.findViewById(R.id.action_ok);
        final TextView txtAction2 = (TextView)view.findViewById(R.id.action_cancel);
        final CheckBox chkTerms = (CheckBox)view.findViewById(R.id.checkbox_terms);

        Spanned spanned = MyApplication.getStyledTextFromHtml(message);
        txtMessage.setText(spanned);

        txtTitle.setText("Open Account");
        txtAction1.setText("OPEN ACCOUNT");
        txtAction2.setText("CANCEL");

        txtTitle.setTypeface(tf2);
        txtMessage.setTypeface(tf);
        txtAction1.setTypeface(tf3);
        txtAction2.setTypeface(tf3);
        chkTerms.setTypeface(tf);
        txtMessage.setLineSpacing(0f, 1.3f);

        builder.setView(view);

        resultDialog = builder.create();
        Window window = resultDialog.getWindow();
        WindowManager.LayoutParams wlp = resultDialog.getWindow().getAttributes();

        wlp.gravity = Gravity.CENTER;
        window.setAttributes(wlp);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        resultDialog.setCancelable(true);
        resultDialog.setCanceledOnTouchOutside(true);

        txtAction1.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // The checkbox is read at tap time, so ticking it after the dialog opens is
                // enough.
                if(chkTerms.isChecked()){
                    resultDialog.dismiss();
                    openAcc();
                }else{
                    Toast.makeText(getActivity(), "Please accept terms and conditions to proceed", Toast.LENGTH_LONG).show();
                }
            }
        });

        txtAction2.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                resultDialog.dismiss();
            }
        });

        resultDialog.show();

        SpannableStringBuilder spn = new SpannableStringBuilder();
        spn.append("I agree to ");
        spn.append("Terms and Conditions");
        spn.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Tapping the link unchecks the box before the page opens, so the user has to tick
                // it again afterwards.
                chkTerms.setChecked(false);
                try{
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://lender.example"));
                    startActivity(browserIntent);
                }catch(Exception e){
                    Toast.makeText(getActivity(), "Sorry, a problem occurred while opening.", Toast.LENGTH_LONG).show();
                }
            }
        }, spn.length() - 20, spn.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        spn.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.button_color_1)), spn.length() - 20 , spn.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        chkTerms.setText(spn);
        // LinkMovementMethod is what makes the ClickableSpan respond to taps inside the checkbox
        // text.
        chkTerms.setMovementMethod(LinkMovementMethod.getInstance());
    }


    private void openAcc(){
        OpenAccTask task = new OpenAccTask();
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Result dialog for the open-account request. With accountCreated true the second button is
     * hidden and the first only dismisses; otherwise the first button retries openAcc.
     */
    private void showResultDialog_Retry(boolean accountCreated, String header, String message, String actionString_Retry, String actionString_cancel){
        ContextThemeWrapper ctw = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        AlertDialog.Builder builder = new AlertDialog.Builder(ctw);
        View view = null;
        LayoutInflater li = LayoutInflater.from(getActivity());
        view = li.inflate(R.layout.dialog_view, null);

        // Copied into a final local so the anonymous listener can capture it.
        final boolean accCreated = accountCreated;

        TextView txtHeader = (TextView)view.findViewById(R.id.title);
        TextView txtMessage = (TextView)view.findViewById(R.id.summary);
        TextView txtAction1 = (TextView)view.findViewById(R.id.action_ok);
        TextView txtAction2 = (TextView)view.findViewById(R.id.action_cancel);

        Spanned spanned = MyApplication.getStyledTextFromHtml(message);
        txtMessage.setText(spanned);

        txtHeader.setText(header);
        txtAction1.setText(actionString_Retry);
        txtAction2.setText(actionString_cancel);

        txtHeader.setTypeface(tf2);
        txtMessage.setTypeface(tf);
        txtAction1.setTypeface(tf3);
        txtAction2.setTypeface(tf3);

        if(accountCreated){
            txtAction2.setVisibility(View.GONE);
        }

        txtMessage.setLineSpacing(0f, 1.3f);

        builder.setView(view);

        resultDialog = builder.create();
        Window window = resultDialog.getWindow();
        WindowManager.LayoutParams wlp = resultDialog.getWindow().getAttributes();

        wlp.gravity = Gravity.CENTER;
        window.setAttributes(wlp);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        resultDialog.setCancelable(true);
        resultDialog.setCanceledOnTouchOutside(true);

        txtAction1.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                resultDialog.dismiss();
                if(!accCreated){
                    openAcc();
                }
            }
        });

        txtAction2.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                resultDialog.dismiss();
            }
        });

        resultDialog.show();
    }

    /**
     * Cannot be cancelled by back or an outside touch, and the second button is hidden, so
     * ACTIVATE APP is the only way out. That button starts activation with the given number.
     */
    private void showResultDialog_Account_Created(final String mobileNumber, String header, String message){
        ContextThemeWrapper ctw = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        AlertDialog.Builder builder = new AlertDialog.Builder(ctw);
        View view = null;
        LayoutInflater li = LayoutInflater.from(getActivity());
        view = li.inflate(R.layout.dialog_view, null);

        TextView txtHeader = (TextView)view.findViewById(R.id.title);
        TextView txtMessage = (TextView)view.findViewById(R.id.summary);
        TextView txtAction1 = (TextView)view.findViewById(R.id.action_ok);
        TextView txtAction2 = (TextView)view.findViewById(R.id.action_cancel);

        Spanned spanned = MyApplication.getStyledTextFromHtml(message);
        txtMessage.setText(spanned);

        txtHeader.setText(header);
        txtAction1.setText("ACTIVATE APP");

        txtHeader.setTypeface(tf2);
        txtMessage.setTypeface(tf);
        txtAction1.setTypeface(tf3);
        txtAction2.setTypeface(tf3);

        txtAction2.setVisibility(View.GONE);

        txtMessage.setLineSpacing(0f, 1.3f);

        builder.setView(view);

        resultDialog = builder.create();
        Window window = resultDialog.getWindow();
        WindowManager.LayoutParams wlp = resultDialog.getWindow().getAttributes();

        wlp.gravity = Gravity.CENTER;
        window.setAttributes(wlp);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        resultDialog.setCancelable(false);
        resultDialog.setCanceledOnTouchOutside(false);

        txtAction1.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                resultDialog.dismiss();
                activateProfileOnAccountCreation(mobileNumber);
            }
        });

        txtAction2.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                resultDialog.dismiss();
            }
        });

        resultDialog.show();
    }

    /**
     * commit writes synchronously, and OpenAccTask calls this from its background thread.
     */
    private void persistUserHasAccountFlag(int hasAccount){
        editor.putInt("PS_USER_HAS_ACC_KEY", hasAccount);
        editor.commit();
    }

    /**
     * Handles the CALL_PHONE result. A cancelled request arrives with empty arrays, so no call is
     * placed.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case PERMISSIONS_CALL_PHONE_REQUEST_CODE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    callUs(appConfigs.getPhoneNumber());
                }
            }
        }
    }


    /**
     * Sorts HomeFragment.userBillerAccountsList in place by descending amount, even on the billers
     * path, which does not show that list, and every reader of the static list sees the new order.
     * At most two items are shown: five accounts give positions 0 and 1, and one account gives a
     * single row.
     */
    private void buildUserBillsCard(boolean showUserBillers) {




        Collections.sort(HomeFragment.userBillerAccountsList, UserBillerAccountsComparator);

        // Only the user-bill rows are cleared. Biller tiles go into latesttransactions, which is
        // not cleared here.
        layoutUserBills.removeAllViews();


        // at most two items are shown on the card
        int numBillerItemsToShow = 2;
        if (showUserBillers) {

            if (HomeFragment.userBillerAccountsList.size() <= numBillerItemsToShow)
                numBillerItemsToShow = HomeFragment.userBillerAccountsList.size();

            for (int i = 0; i < numBillerItemsToShow; i++) {

                addUserBillItem(i);
            }
        } else {

            if (HomeFragment.billersList.size() <= numBillerItemsToShow)
                numBillerItemsToShow = HomeFragment.billersList.size();

            for (int i = 0; i < numBillerItemsToShow; i++) {

                addBillerItem(i);
            }

        }



    }

    /**
     * Builds one saved-bill row. The summary starts with the recipient name, or "Acc " when the
     * name is empty or the text "null", followed by the account number. When a day is set, it adds
     * " - " and the day with Utils.getDate_th's suffix in upper case. A zero amount is hidden with
     * INVISIBLE so rows stay aligned.
     */
    private void addUserBillItem(int i) {
        // Returns without adding anything if the fragment has already detached.
        if (getActivity() == null) {
            return;
        }

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View v = inflater.inflate(R.layout.home_section_layout_user_bill_item, layoutUserBills, false);

        TextView txtTitle = (TextView) v.findViewById(R.id.title);
        TextView txtSummary = (TextView) v.findViewById(R.id.summary);
        TextView txtDate = (TextView) v.findViewById(R.id.date);
        TextView txtAmount = (TextView) v.findViewById(R.id.amount);
        TextView txtLinkPayLabel = (TextView) v.findViewById(R.id.link_pay_label);

        LinearLayout loutLinkPay = (LinearLayout) v.findViewById(R.id.link_pay);


        txtTitle.setTypeface(tf);
        txtSummary.setTypeface(tfThin);
        txtLinkPayLabel.setTypeface(tf);
        txtDate.setTypeface(tf);
        txtAmount.setTypeface(tf);


        final Recipient userBillerAccount = HomeFragment.userBillerAccountsList.get(i);


        txtTitle.setText(userBillerAccount.getMerchant().getMerchantName().toUpperCase());

        String summaryInfo = "";

        if (userBillerAccount.getRecipientName().equals("") == false && userBillerAccount.getRecipientName().equals("null") == false)
            summaryInfo += userBillerAccount.getRecipientName() + " ";
        else
            summaryInfo += "Acc ";

        summaryInfo += userBillerAccount.getRecipientNumber();


        if (userBillerAccount.getScheduledDate() > 0) {
            txtDate.setVisibility(View.VISIBLE);


            txtDate.setText((userBillerAccount.getScheduledDate() + Utils.getDate_th(userBillerAccount.getScheduledDate())).toUpperCase());

            summaryInfo += " - " + (userBillerAccount.getScheduledDate() + Utils.getDate_th(userBillerAccount.getScheduledDate())).toUpperCase();


        } else

            txtDate.setVisibility(View.GONE);


        txtSummary.setText(summaryInfo);


        if (userBillerAccount.getAmount() != 0) {

            txtAmount.setVisibility(View.VISIBLE);
            txtAmount.setText(Utils.getDefaultCurrency(app) + " " + formatter.format(userBillerAccount.getAmount()));
        } else
            txtAmount.setVisibility(View.INVISIBLE);

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The account's amount is copied onto its merchant before the payment screen
                // opens, including when it is zero.
                userBillerAccount.getMerchant().setAmount(userBillerAccount.getAmount());
                openBillPaymentFragment(userBillerAccount);

            }
        });

        layoutUserBills.addView(v);

    }




    /**
     * Builds one biller tile in latesttransactions. The image loads only for a non-empty URL, and
     * taps follow the same presentment rule as the popular bills.
     */
    private void addBillerItem(int i) {
        if (getActivity() == null) {
            return;
        }

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View v = inflater.inflate(R.layout.item_latest_transaction, latesttransactions, false);


        BezelImageView imageView = (BezelImageView) v.findViewById(R.id.img);

        TextView txtTitle = (TextView) v.findViewById(R.id.title);
        txtTitle.setTypeface(tf2);

        final Merchant merchant = HomeFragment.billersList.get(i);

        txtTitle.setText(merchant.getMerchantName().toUpperCase());

        if (!merchant.getMerchantImageUrl().equals(""))
            Picasso.get().load(merchant.getMerchantImageUrl()).into(imageView);

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (merchant.getHasPresentment() == Merchant.MERCHANT_HAS_PRESENTMENT_YES) {
                    showEnterBillerAccountDialog(merchant);
                } else {
                    payBill(merchant);
                }

            }
        });
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (merchant.getHasPresentment() == Merchant.MERCHANT_HAS_PRESENTMENT_YES) {
                    showEnterBillerAccountDialog(merchant);
                } else {
                    payBill(merchant);
                }
            }
        });

        latesttransactions.addView(v);

    }

























    /**
     * Hands a saved account to BillPaymentActivity through BillPaymentFragment's statics. The
     * amount and reminder id are copied only when non-zero, so otherwise the merchant keeps its
     * earlier values. A missing schedule is stored as -1 here, where the other paths use 0.
     * saveAcc is off because the account comes from the saved list.
     */
    private void openBillPaymentFragment(Recipient selUserBillerAcc) {


        BillPaymentFragment.selectedUserBillerAccount = selUserBillerAcc;
        BillPaymentFragment.selectedMerchant = selUserBillerAcc.getMerchant();
        BillPaymentFragment.selectedMerchant.setBillerAccount(selUserBillerAcc.getRecipientNumber());
        if (selUserBillerAcc.getAmount() != 0)
            BillPaymentFragment.selectedMerchant.setAmount(selUserBillerAcc.getAmount());

        if (selUserBillerAcc.getBillReminderID() != 0)
            BillPaymentFragment.selectedMerchant.setBillReminderID(selUserBillerAcc.getBillReminderID());
        if (selUserBillerAcc.getScheduledDate() > 0)
            BillPaymentFragment.scheduledDate = selUserBillerAcc.getScheduledDate();
        else
            BillPaymentFragment.scheduledDate = -1;
        BillPaymentFragment.recipientAcc = selUserBillerAcc.getRecipientNumber();
        BillPaymentFragment.merchantExtra = "";
        BillPaymentFragment.saveAcc = Configs.NO_FLAG;


        Intent mainActivityIntent = new Intent(getActivity(), BillPaymentActivity.class);
        getActivity().startActivity(mainActivityIntent);

    }



    /**
     * Prompts for the bill account. FETCH BILL validates the input and starts
     * FetchBillRequestTask. The button in the cancel slot is relabelled PAY and opens the payment
     * screen at once with whatever was typed, even nothing.
     */
    private void showEnterBillerAccountDialog(final Merchant merchant) {


        String merchantTitle = merchant.getMerchantName();
        String summaryInfo = "Please enter your Bill ";
        summaryInfo += merchant.getMerchantAccountLabel();
        final String hint = merchant.getMerchantAccountLabel().toUpperCase();

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        View promptsView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_view_enter_biller_account, null);

        TextView txtTitle = (TextView) promptsView.findViewById(R.id.merchant_title);
        TextView txtSummary = (TextView) promptsView.findViewById(R.id.summary);
        final EditText etxtBillerAccount = (EditText) promptsView.findViewById(R.id.biller_account);
        final TextView txtBillerAccountLine = (TextView) promptsView.findViewById(R.id.biller_account_line);
        TextView txtActionOk = (TextView) promptsView.findViewById(R.id.action_ok);
        TextView txtActionCancel = (TextView) promptsView.findViewById(R.id.action_cancel);

        RelativeLayout loutActionOk = (RelativeLayout) promptsView.findViewById(R.id.link_action_ok);
        RelativeLayout loutActionCancel = (RelativeLayout) promptsView.findViewById(R.id.link_action_cancel);

        BezelImageView merchantImageView = (BezelImageView) promptsView.findViewById(R.id.merchant_image);


        txtTitle.setText(merchantTitle);
        txtSummary.setText(summaryInfo);
        txtActionOk.setText("FETCH BILL");
        txtActionCancel.setText("PAY");
        loutActionCancel.setVisibility(View.VISIBLE);


        // Number-type accounts get a numeric keyboard; other entry types keep the layout's input
        // type.
        if (merchant.getMerchantAccEntryType() == Merchant.BILLER_ACC_ENTRY_TYPE_NUMBER) {
            etxtBillerAccount.setInputType(InputType.TYPE_CLASS_NUMBER);
        }

        if (merchant.getMerchantImageUrl() != null && merchant.getMerchantImageUrl().equals("") == false) {
            Picasso.get().load(merchant.getMerchantImageUrl()).into(merchantImageView);
        }

        txtTitle.setTypeface(tf2);
        txtTitle.setTypeface(tf2);
        txtSummary.setTypeface(tf);
        txtActionOk.setTypeface(tf);
        txtActionCancel.setTypeface(tf);
        txtSummary.setLineSpacing(0, 1.3f);


        etxtBillerAccount.setHint(hint);

        alertDialogBuilder.setView(promptsView);

        enterBillerAccountDialog = alertDialogBuilder.create();

        Window window = enterBillerAccountDialog.getWindow();
        WindowManager.LayoutParams wlp = enterBillerAccountDialog.getWindow().getAttributes();
        wlp.gravity = Gravity.CENTER;
        window.setAttributes(wlp);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);


        enterBillerAccountDialog.setCancelable(true);
        enterBillerAccountDialog.setCanceledOnTouchOutside(true);

        loutActionOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // Empty input, or input that Utils.isValidAccountRef rejects, turns the underline
                // red and shows a toast, and the dialog stays open.
                String billAcc = etxtBillerAccount.getText().toString().trim();
                if (billAcc.equals("")) {
                    txtBillerAccountLine.setBackgroundResource(R.color.red_text_color);
                    Toast.makeText(getActivity(), "Please enter the " + merchant.getMerchantAccountLabel(), Toast.LENGTH_SHORT).show();
                } else if (Utils.isValidAccountRef(billAcc) == false) {
                    txtBillerAccountLine.setBackgroundResource(R.color.red_text_color);
                    Toast.makeText(getActivity(), "Please enter a valid " + merchant.getMerchantAccountLabel(), Toast.LENGTH_LONG).show();

                } else {
                    enterBillerAccountDialog.dismiss();
                    fetchAndPayBill(merchant, billAcc);
                }

            }
        });


        loutActionCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                enterBillerAccountDialog.dismiss();

                // A non-empty value is also stored on the merchant. Empty input leaves the
                // merchant's earlier account untouched, while recipientAcc and merchantExtra
                // receive the empty string.
                String billAcc = etxtBillerAccount.getText().toString().trim();
                if (!billAcc.equals("")) {

                    merchant.setBillerAccount(billAcc);
                }

                BillPaymentFragment.selectedMerchant = merchant;
                BillPaymentFragment.recipientAcc = billAcc;
                BillPaymentFragment.merchantExtra = billAcc;
                BillPaymentFragment.scheduledDate = 0;
                BillPaymentFragment.saveAcc = Configs.YES_FLAG;


                Intent mainActivityIntent = new Intent(getActivity(), BillPaymentActivity.class);
                getActivity().startActivity(mainActivityIntent);
            }
        });

        enterBillerAccountDialog.show();


        // Attached after show; any edit resets the underline from the error red to the theme
        // colour.
        etxtBillerAccount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                txtBillerAccountLine.setBackgroundResource(R.color.theme_color_2);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }



    public void fetchAndPayBill(Merchant billMoreMerchant, String billerAccount) {


        // The task runs on the default serial executor and shows its own progress dialog.
        new FetchBillRequestTask(billMoreMerchant, billerAccount).execute();
    }





    /**
     * Opens payment with the merchant's stored biller account, no extra, no schedule and saving
     * turned on.
     */
    private void payBill(Merchant selectedMerchant) {
        BillPaymentFragment.selectedMerchant = selectedMerchant;
        BillPaymentFragment.recipientAcc = selectedMerchant.getBillerAccount();
        BillPaymentFragment.merchantExtra = "";
        BillPaymentFragment.scheduledDate = 0;
        BillPaymentFragment.saveAcc = Configs.YES_FLAG;


        Intent buyAirtimeActivityIntent = new Intent(getActivity(), BillPaymentActivity.class);
        getActivity().startActivity(buyAirtimeActivityIntent);

    }

    /**
     * Caches a forex row's three views, stored as the row's tag by ForexItemAdapter.
     */
    private class ViewHolder {
        TextView txtCurrencyCode;
        TextView txtCurrencyName;
        ImageView imgCurrency;
    }








    /**
     * Turns parsed route data into a polyline and a travel-time label. Each route is a list of
     * maps: index 0 holds "distance", index 1 holds "duration", and the rest hold "lat"/"lng"
     * pairs, so a path of five maps gives three points. An empty result returns without drawing
     * anything.
     */
    private class PlotDirectionParserTask extends AsyncTask<String, Integer, List<List<HashMap<String, String>>>> {
        private int type;

        public PlotDirectionParserTask(int type) {

            this.type = type;
        }

        @Override
        protected List<List<HashMap<String, String>>> doInBackground(String... jsonData) {

            List<List<HashMap<String, String>>> routes = null;

            try {
                JSONObject jsonObject = new JSONObject(jsonData[0]);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return routes;
        }

        @Override
        protected void onPostExecute(List<List<HashMap<String, String>>> result) {
            PolylineOptions polyLineOptions = null;
            try {
                MarkerOptions markerOptions = new MarkerOptions();

                String distance = "";
                String duration = "";

                if (result.size() < 1) {

                    return;
                }

                // Traversing through all the routes
                for (int i = 0; i < result.size(); i++) {

                    // New options are created for each route, so after the loop polyLineOptions
                    // holds the last route, which is the one drawn and zoomed to.
                    ArrayList<LatLng> points = new ArrayList<LatLng>();
                    polyLineOptions = new PolylineOptions();
                    List<HashMap<String, String>> path = result.get(i);

                    // Fetching all the points in i-th route
                    for (int j = 0; j < path.size(); j++) {
                        HashMap<String, String> point = path.get(j);

                        if (j == 0) { // Get distance from the list
                            distance = point.get("distance");
                            continue;
                        } else if (j == 1) { // Get duration from the list
                            duration = point.get("duration");
                            continue;
                        }

                        // Coordinates arrive as strings; a malformed value throws
                        // NumberFormatException, which the outer catch logs, and nothing is drawn.
                        double lat = Double.parseDouble(point.get("lat"));
                        double lng = Double.parseDouble(point.get("lng"));
                        LatLng position = new LatLng(lat, lng);

                        points.add(position);
                    }

                    polyLineOptions.addAll(points);
                    polyLineOptions.width(getResources().getInteger(R.integer.plot_direction_line_width));
                    polyLineOptions.color(getResources().getColor(R.color.plot_direction_color));



                }

                // Branches and ATMs get their own word; every other type, agents included, reads
                // "location".
                String locationName;
                if (type == BankLocation.TYPE_BRANCHES)
                    locationName = "branch";
                else if (type == BankLocation.TYPE_ATMS)
                    locationName = "ATM";
                else
                    locationName = "location";

                duration = Utils.formatPointsDuration(duration);

                // With a branch route, the label reads "<formatted duration> to nearest branch".
                txtTimeToNearest.setText(duration + " to nearest " + locationName);


                // Drawing polyLineOptions in the map

                mMap.addPolyline(polyLineOptions);



                // An exception from a null map or an empty route is logged, and the label keeps
                // whatever text it had before.
                adjustZoomToFitPolyLine(polyLineOptions);



            } catch (Exception e) {
                Log.e(">>>>>>>ERROR>>>>>>", ">>>>>>>>>>>>>>>>>>>>>>>>>an error has occurred>>>>>>>>>>>>>>");
            }

        }
    }




    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }



    @Override
    public void onRefresh() {
    }

    /**
     * Sends the open-account registration. onPreExecute shows a progress dialog, doInBackground
     * posts the request and records the status and message, and onPostExecute dismisses the dialog
     * and shows either success or retry.
     */
    private class OpenAccTask extends AsyncTask<String, Void, Boolean> {

        private String serverStatusMessage;
        /**
         * Created with the activity when the task object is built, which happens on the UI thread
         * in openAcc.
         */
        private ProgressDialog progressAlertDialog = new ProgressDialog(getActivity());

        /**
         * Stays 0 when the request throws, so onPostExecute treats a failure like a non-success
         * reply and offers a retry.
         */
        private int status;






        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressAlertDialog.setMessage("Processing...");
            progressAlertDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {

                MCrypt mc = new MCrypt(app, true);

                String IMEI = Installation.id(getActivity());
                String IMSI = Utils.getIMSI(getActivity(), app);

                // The user's phone number fills the three text fields of the request.
                String subHeader = app.getUser_2().getPhoneNumber();
                String title = app.getUser_2().getPhoneNumber();
                String message = app.getUser_2().getPhoneNumber();

                String phoneNumberPrefix = app.getUser_2().getDialingCode();



                JSONObject jsonObject = ServerCommunication.registerCustomerRequest(getActivity(), mc, app,
                        2, "REGCUS",IMEI,
                        IMSI, subHeader, title, message, phoneNumberPrefix);



                status = jsonObject.getInt("status");
                serverStatusMessage = jsonObject.getString("message");

                if (status == 1){

                    // Saves the verified state at once, so buildOpenAccCard shows "Activate App"
                    // both in onPostExecute and after a restart.
                    persistUserHasAccountFlag(Configs.USER_HAS_VERIFIED_ACCOUNT_FLAG);

                }

            } catch (IOException ignored) {

                Log.e("APP ERROR>>>>>>>>>>>>", "APP7>>>>>>>>>>>>>>>>>>>>>>>>>>");
                // Each failure kind logs its own tag and sets the same generic message, which the
                // retry dialog shows.
                serverStatusMessage = "An error occurred during processing of your request";
            } catch (JSONException ignored) {
                Log.e("APP ERROR>>>>>>>>>>>>", "APP8>>>>>>>>>>>>>>>>>>>>>>>>>>");
                serverStatusMessage = "An error occurred during processing of your request";

            } catch (Exception e) {
                Log.e("APP ERROR>>>>>>>>>>>>", "APP9>>>>>>>>>>>>>>>>>>>>>>>>>>");
                serverStatusMessage = "An error occurred during processing of your request";


            }

            return null;
        }

        @Override
        protected void onPostExecute(Boolean result) {

            try {


                // The progress dialog is dismissed before the result dialog appears. An exception
                // here, such as from a detached fragment, is swallowed and no result is shown.
                progressAlertDialog.dismiss();

                if (status == 1) {

                    buildOpenAccCard();

                   showResultDialog_Account_Created( app.getUser_2().getPhoneNumber(), "Success", serverStatusMessage);
                } else {
                    // RETRY runs openAcc again; SKIP FOR NOW only dismisses.
                    showResultDialog_Retry(false, "Oops", serverStatusMessage, "RETRY", "SKIP FOR NOW");


                }


            } catch (Exception e) {

            }
        }

    }




    //loads stuff displayed on the home page
    private class InitializeTask extends AsyncTask<String, Void, Boolean> {
        /**
         * Clears the market lists on the UI thread before the background parse refills them.
         */
        protected void onPreExecute(){
            lstStocks.clear();
            lstForexItems.clear();
            lstForexItems_original.clear();
        }

        /**
         * Reads the stock and forex JSON from preferences; a non-empty portfolio preference takes
         * priority over the top-stocks list. Stock objects use numbered keys: "1" id, "2" code,
         * "3" name, "4" price, "5" movement, "6" volume, "7" last date. A JSONException stops
         * parsing and keeps whatever was added before it.
         */
        protected Boolean doInBackground(String... args) {
            try{
                //get the list of stocks
                String homeCardStocks = settings.getString("PS_HOME_CARDS_STOCKS","");
                String homeCardForex = settings.getString("PS_HOME_CARDS_FOREX","");
                String portfolioStocks = settings.getString("PS_HOME_CARDS_STOCK_PORTFOLIO","");
                displayStockPortfolio = false;
                //check if has any stock portfolio entries
                if(!portfolioStocks.equals("")){
                    displayStockPortfolio = true;
                    // The false argument is passed through unchanged to
                    // Utils.formulateStockPortfolioItems.
                    ArrayList<Stock> temp = Utils.formulateStockPortfolioItems(portfolioStocks, false);
                    lstStocks.addAll(temp);
                }
                //no stock portfolio entries, check other defined top stocks
                else{
                    if(!homeCardStocks.equals("")){
                        displayStockPortfolio = false;
                        JSONArray jsonArray = new JSONArray(homeCardStocks);
                        for(int i=0;i<jsonArray.length();i++){
                            JSONObject stockDetails = jsonArray.getJSONObject(i);
                            long stockId = stockDetails.getLong("1");
                            String stockCode = stockDetails.getString("2");
                            String stockName = stockDetails.getString("3");
                            double stockPrice = stockDetails.getDouble("4");
                            double stockMovement = stockDetails.getDouble("5");
                            double volume = stockDetails.getDouble("6");
                            String lastDate = stockDetails.getString("7");
                            Stock stock = new Stock(stockId, stockCode, stockName,
                                    stockPrice, stockMovement,volume, lastDate);
                            lstStocks.add(stock);
                        }
                    }
                }

                //get the list of forex currencies
                if(!homeCardForex.equals("")){
                    // Forex objects use the keys "1" id, "2" code, "3" name, "4" buying, "5"
                    // selling and "6" image drawable name.
                    JSONArray jsonArray = new JSONArray(homeCardForex);
                    for(int i=0;i<jsonArray.length();i++){
                        JSONObject forexItemDetails = jsonArray.getJSONObject(i);
                        long forexId = forexItemDetails.getLong("1");
                        // Codes are trimmed, so " USD" matches the trimmed entries in myForexList.
                        String currencyCode = forexItemDetails.getString("2").trim();
                        String currencyName = forexItemDetails.getString("3");
                        double buying = forexItemDetails.getDouble("4");
                        double selling = forexItemDetails.getDouble("5");
                        String forexItemImageDrawable = forexItemDetails.getString("6");
                        ForexItem forexItem = new ForexItem(forexId,currencyCode,currencyName,buying,selling,forexItemImageDrawable);
                        //add to the forex items
                        if(myForexList.isEmpty()){
                            // With no user list, EUR, USD and GBP are the defaults; with
                            // myForexList [JPY], only JPY passes. Every item still goes into
                            // lstForexItems_original below.
                            if(forexItem.getCurrencyCode().equals("EUR") ||
                                    forexItem.getCurrencyCode().equals("USD") ||
                                    forexItem.getCurrencyCode().equals("GBP")){
                                lstForexItems.add(forexItem);
                            }
                        }
                        else{
                            if(myForexList.contains(forexItem.getCurrencyCode())){
                                lstForexItems.add(forexItem);
                            }
                        }
                        //add to the original list of forex currencies
                        lstForexItems_original.add(forexItem);
                    }
                }
            }
            catch(JSONException ex){
                Log.e("APP ERROR3>>>>>>>>>>>>", "APP>>>>>>>>>>>>>>>>>>>>>>>>>>");
            }

            return null;
        }
        /**
         * Builds the market cards on the UI thread and stops the refresh spinner.
         */
        protected void onPostExecute(Boolean result) {
            displayMarketsData();
            layoutRefresh.setRefreshing(false);

        }
    }



    //text watchers used to detect change in edit texts for converting amounts
    class ForexFromTextWatcher implements TextWatcher{

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        /**
         * Converts the typed foreign amount into the local one: commas are stripped and the number
         * is multiplied by the selected currency's buying rate. With a rate of 101.5, typing
         * "1,000" gives 1000 × 101.5 = "101,500". Both watchers are detached during the update, so
         * writing the To field does not start the reverse conversion.
         */
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            txtToAmount.removeTextChangedListener(forexTextWatcherTo);
            txtFromAmount.removeTextChangedListener(forexTextWatcherFrom);
            String forexAmount = txtFromAmount.getText().toString().replace(",", "");
            if(!forexAmount.equals("") && selectedForexItem != null){
                double factor = selectedForexItem.getBuying();//get the buying factor
                try {
                    // Text that is not a number, such as "1.2.3", throws NumberFormatException,
                    // which is ignored and leaves the To field unchanged.
                    double resultAmount = Double.parseDouble(forexAmount) * factor;
                    txtToAmount.setText("" + formatter.format(resultAmount));

                    //log the fact that the customer converted forex
                    Bundle bundle = new Bundle();
                    // A convert_forex event is logged for every edit that parses, not once per
                    // conversion session.
                    bundle.putString("from_currency", selectedForexItem.getCurrencyCode());
                    bundle.putString("to_currency", Utils.getDefaultCurrency(app));
                    mFirebaseAnalytics.logEvent("convert_forex", bundle);
                } catch (NumberFormatException e) {
                }
            }
            // Re-adding both watchers here is what first attaches the To watcher, which
            // setForexCalculatorTextListeners does not attach.
            txtToAmount.addTextChangedListener(forexTextWatcherTo);
            txtFromAmount.addTextChangedListener(forexTextWatcherFrom);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }
    /**
     * Reverse conversion: the local amount is divided by the selling rate, so with a rate of 102,
     * "10,200" becomes 10200 / 102 = "100". A zero rate gives Infinity, which DecimalFormat prints
     * as "∞". The watchers are detached during the write, as in the forward direction.
     */
    class ForexToTextWatcher implements TextWatcher{

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            txtFromAmount.removeTextChangedListener(forexTextWatcherFrom);
            txtToAmount.removeTextChangedListener(forexTextWatcherTo);
            String forexAmount = txtToAmount.getText().toString().replace(",", "");
            if(!forexAmount.equals("") && selectedForexItem != null){
                double factor = selectedForexItem.getSelling();//get the selling factor
                try {
                    double resultAmount = Double.parseDouble(forexAmount) / factor;
                    txtFromAmount.setText("" + formatter.format(resultAmount));
                } catch (NumberFormatException e) {
                }
            }
            // Re-attaches both watchers once the From field has been written.
            txtFromAmount.addTextChangedListener(forexTextWatcherFrom);
            txtToAmount.addTextChangedListener(forexTextWatcherTo);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    //Forex item adapter
    class ForexItemAdapter extends BaseAdapter{
        /**
         * The context is used only to inflate rows.
         */
        private Context context;
        private List<ForexItem> forexItems;
        public ForexItemAdapter(Context context,List<ForexItem> forexItems){
            this.context = context;
            this.forexItems = forexItems;
        }
        public int getCount() {
            return forexItems.size();
        }

        public Object getItem(int position) {
            return forexItems.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses convertView through ViewHolder. The click listener is reset on every bind, so a
         * recycled row selects the item it now shows rather than the one it was created for.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(context);
            final ForexItem currentForexItem = forexItems.get(position);
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.spinner_forex_item, parent, false);
                // Lookup view for data population
                holder = new ViewHolder();
                holder.imgCurrency = (ImageView) convertView.findViewById(R.id.forex_item_image);
                holder.txtCurrencyCode = (TextView) convertView.findViewById(R.id.currency_code);
                holder.txtCurrencyName = (TextView) convertView.findViewById(R.id.currency_name);

                // Cache the viewHolder object inside the fresh view
                convertView.setTag(holder);
            } else {
                //view exists, get viewHolder object from the view
                holder = (ViewHolder) convertView.getTag();
            }
            //set font
            holder.txtCurrencyCode.setTypeface(tf2);
            holder.txtCurrencyName.setTypeface(tf);

            holder.txtCurrencyCode.setText(currentForexItem.getCurrencyCode());
            holder.txtCurrencyName.setText(currentForexItem.getCurrencyName());

            //get forex image
            holder.imgCurrency.setImageResource(currentForexItem.getForexItemImageResource());

            //add on click listener for the item
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try{
                        // Selecting updates the label and icon and closes the dialog through
                        // forexConverterDialog; a failure to dismiss is ignored.
                        selectedForexItem = currentForexItem;
                        setSelectedForexItem();
                        forexConverterDialog.dismiss();
                    }
                    catch(Exception ex){

                    }
                }
            });
            return convertView;
        }
    }


    //asynchronously fetch bank locations
    private class FetchNearbyLocationsTask extends AsyncTask<String, Void, Boolean> {
        /**
         * Coordinates are captured at construction and sent with the request.
         */
        private double currentLatitude;
        private double currentLongitude;
        public FetchNearbyLocationsTask(double currentLatitude, double currentLongitude){
            this.currentLatitude = currentLatitude;
            this.currentLongitude = currentLongitude;
        }
        /**
         * Requests nearby locations and appends them to bankLocations. With status 1, each element
         * of "data" is read by the numbered keys "1" to "9": id, type, name, address, latitude,
         * longitude, city, phone and hours. An exception stops reading and keeps the locations
         * added so far. The list is not cleared, so after a second fetch the first element still
         * comes from the earlier one.
         */
        protected Boolean doInBackground(String... args) {
            try{
                int locationType;
                if(app.getUser_2().isUserLoggedIn()){
                    locationType = BankLocation.TYPE_NEAREST_BANK_LOCATION;
                }
                else{
                    locationType = BankLocation.TYPE_NEAREST_BANK_LOCATION;
                }
                //fetch the locations
                JSONObject jsonResponse = ServerCommunication.fetchNearbyBankLocations(getActivity(),app, currentLatitude, currentLongitude, locationType);
                int status = jsonResponse.getInt("status");
                if(status ==1){
                    JSONArray jsonArray = jsonResponse.getJSONArray("data");
                    //extract the arrays and add them to the array list
                    for(int i=0;i<jsonArray.length();i++){
                        JSONObject locationDetails = jsonArray.getJSONObject(i);
                        long  locationId = locationDetails.getLong("1");
                        int type = locationDetails.getInt("2");
                        String name = locationDetails.getString("3");
                        String address = locationDetails.getString("4");
                        double latitude = locationDetails.getDouble("5");
                        double longitude = locationDetails.getDouble("6");
                        String city = locationDetails.getString("7");
                        String phone = locationDetails.getString("8");
                        String hours = locationDetails.getString("9");
                        BankLocation bankBranche = new BankLocation(locationId, type, name, address, latitude, longitude, city, phone,hours);
                        bankLocations.add(bankBranche);
                    }
                }
            }
            catch(Exception ex){
                Log.e("APP ERROR7>>>>>>>>>>>>", "APP>>>>>>>>>>>>>>>>>>>>>>>>>>");
            }
            return null;
        }
        /**
         * Marks the first location with an icon chosen by type (ATM, agent, or the default) and
         * fills the nearest-location text. A null map throws before setNearestBankLocationInfo
         * runs, so the text stays unset.
         */
        protected void onPostExecute(Boolean result) {
            if(bankLocations.size() > 0){
                //take the first item, display it in the map and then show details
                BankLocation bankLocation = bankLocations.get(0);
                final LatLng eventLatLng = new LatLng(bankLocation.getLatitude(), bankLocation.getLongitude());

                //determine the image resource based on the type of the bank location
                int markerResourceId = 0;
                if(bankLocation.getType() == BankLocation.TYPE_ATMS){
                    markerResourceId = R.drawable.map_tag_2;
                }
                else if(bankLocation.getType() == BankLocation.TYPE_AGENTS){
                    markerResourceId = R.drawable.map_tag_3;
                }
                else{
                    markerResourceId = R.drawable.map_tag_1;
                }

                try{
                    mMap.addMarker(new MarkerOptions().position(eventLatLng).title(bankLocation.getName()).icon(BitmapDescriptorFactory.fromResource(markerResourceId)));
                    //set the location directly
                    setNearestBankLocationInfo(bankLocation);
                }
                catch(Exception ex){
                    Log.e(">>>>>>>ERROR>>>>>>", ">>>>>>>>>>>>>>>>>>>>>>>>>exception>>>>>>>>>>>>>>");
                }


            }
        }
    }

    /**
     * Fetches a bill for an account and then opens the payment screen whatever the outcome. The
     * amount comes from parsing the server message: "2450.00" gives 2450.0. A non-numeric message,
     * including every failure text set in doInBackground, leaves the amount at 0.
     */
    private class FetchBillRequestTask extends AsyncTask<Integer, Void, Boolean> {
        private ProgressDialog progressDialog = new ProgressDialog(getActivity());

        private int status;
        private String dialogTitle;
        private String message;

        //pass the data to this state
        private Merchant merchant;
        private String recipientAcc;


        public FetchBillRequestTask(Merchant merchant, String recipientAcc){
            this.merchant = merchant; this.recipientAcc = recipientAcc;
        }
        @Override
        protected void onPreExecute() {
            progressDialog.setMessage("Fetching Bill...");
            progressDialog.show();
        }
        @Override
        protected Boolean doInBackground(Integer... params) {
            try{
                // A client stamp is generated for each request through Utils, using this MCrypt
                // instance.
                MCrypt mCrypt = new MCrypt(app,true);
                //generate client stamp
                String clientStamp = Utils.generateClientStamp(app, mCrypt);

                int planId = 1;
                String klaneId = app.getUser_2().getPhoneNumber();

                // A BPSFETCH request from the user's default account to recipientAcc, with an
                // amount of zero and the merchant's code.
                JSONObject jsonObject = ServerCommunication.makeBillPaymentServiceRequest(getActivity(), mCrypt, app,
                        "BPSFETCH",  app.getUser_2().getPhoneID(), app.getUser_2().getImsi(),
                        app.getUser_2().getPhoneNumber(), app.getUser_2().getDefaultAccount().get(User.ACC_NUM_KEY), app.getUser_2().getPhoneNumber(),
                        recipientAcc, "", (double)0, this.merchant.getMerchantCode(), 1, (long)0,
                        klaneId, (long)0, "", clientStamp,
                        "","","",planId, phoneType);
                status = jsonObject.getInt("status");
                message = jsonObject.getString("message");
                if (status == 1) {
                    dialogTitle = "Success";

                } else {
                    // On a non-success status the server message is replaced, which also makes the
                    // amount parse below fail and fall back to 0.
                    dialogTitle = "Failure";
                    message = "Dear customer," +
                            " we are sorry we could not fetch your bill." + "\n";
                }


            }
            catch(Exception ex){
                status = 4;
                dialogTitle = "Failure";
                message = "An error occurred.";
                Log.e("ERROR>>>", ">>>>>>>>>>>>>>>>ERROR>>>");
                // The message mentions the internet connection only when Utils.isOnline reports
                // the device as offline.
                if(!Utils.isOnline(getActivity())){
                    message = "An error occurred. Kindly check your internet connection";
                }
            }
            return null;
        }
        @Override
        protected void onPostExecute(Boolean result) {
            // An exception anywhere in this block, such as from a detached fragment, is logged and
            // the payment screen does not open.
            try{
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                //bill fetched, store details in global variables so we can later on pass to the next fragment
                BillPaymentFragment.selectedMerchant = this.merchant;
                // The statics are written before BillPaymentActivity starts and reads them; the
                // merchant object also keeps the account and the amount.
                BillPaymentFragment.recipientAcc = this.recipientAcc;
                BillPaymentFragment.merchantExtra = "";
                BillPaymentFragment.scheduledDate = 0;
                BillPaymentFragment.saveAcc = Configs.YES_FLAG;
                merchant.setBillerAccount(recipientAcc);
                double billAmount = 0;
                try{
                    billAmount = Double.parseDouble(message);
                }
                catch(Exception ex){
                    Log.e(">>>>>>>>>>>>>>>>>>>>>>", ">>>>>>>exception>>>>");
                }
                // The parsed amount, possibly 0, replaces any amount the merchant held before.
                merchant.setAmount(billAmount);
                Intent intent = new Intent(getActivity(), BillPaymentActivity.class);
                getActivity().startActivity(intent);


            }
            catch(Exception ex){
                Log.e(">>>>>>>>>>>>>>>>>>>>>>", ">>>>>>>exception>>>>");
            }

        }
    }
}
