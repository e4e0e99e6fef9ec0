/*
 * Builds a banking app's home screen as a stack of cards and routes each card's taps to other
 * screens. The cards are profile, shortcuts, offers, deals, bills, stocks, forex, forex
 * calculator, account opening, a nearest-location map and contact links. onCreate loads fonts,
 * onCreateView caches the views, and onActivityCreated reads preferences and login state, builds
 * the fixed cards and calls initializeApp. initializeApp either reuses in-memory lists or starts
 * InitializeTask, which shows cached market data and then runs LoadInitialAppDataTask to fetch
 * fresh data and rebuild the cards. Static fields, here and on other screens, carry state between
 * screens and are set before each startActivity.
 */
package ke.co.nationalbank.android;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract.Contacts;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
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
import android.widget.HorizontalScrollView;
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
import com.renlelix.contacts.ContactsListFragment;
import com.renlelix.contacts.utilities.ImageLoader;
import com.renlelix.contacts.utilities.Utilities;
import com.renlelix.encryption.MCrypt;
import com.renlelix.utils.Installation;
import com.squareup.picasso.Picasso;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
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
 * Home screen fragment. The biller, deal and offer pagers take their page counts from the static
 * lists below, so those lists are shared by every instance of this fragment.
 *
 * Home screen fragment. It implements the map-ready and pull-to-refresh callbacks, and
 * onCreateView keeps a field reference to every home view those handlers and the rest of the class
 * use.
 *
 * Home screen cards: stocks, forex rates, forex calculator, account opening and the nearest-branch
 * map. The static flags below let other screens ask for a rebuild, which onResume carries out by
 * reloading the activity.
 *
 * Home screen fragment that builds the map, mortgage, offers, deals, news and contact cards. It is
 * notified when the map is ready and when a swipe-to-refresh happens.
 *
 * Home screen fragment that lists up to two saved biller accounts, or billers when there are none
 * to show, and starts bill payment from them. It also receives map-ready and pull-to-refresh
 * callbacks.
 *
 * Home screen fragment. It loads initial app data, offers, bills and markets, and plots directions
 * to the nearest bank location on the map.
 */
@SuppressWarnings("FieldCanBeLocal")
public class HomeFragment extends Fragment implements CustomMapFragment.OnMapReadyListener, SwipeRefreshLayout.OnRefreshListener {

	/**
	 * Pager adapter over the static billersList, with one BillerHomeFragment page per biller. Each
	 * page is created from its index alone, and pages are narrower than the pager, so several
	 * billers show side by side.
	 */
	private class BillerAdapter extends FragmentStatePagerAdapter {

		public BillerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int i) {
			// Only the position is passed, so each page matches whatever biller sits at that index
			// when the pager asks for it.
			return BillerHomeFragment.create(i);
		}

		@Override
		public float getPageWidth(int position) {
			// pageWidthBillers starts at 0.3, and onActivityCreated replaces it with the
			// page_width_billers resource. At 0.3 one page takes 30% of the width, so about 3.3
			// pages fit (1 / 0.3).
			return pageWidthBillers;
		}

		@Override
		public int getCount() {
			// The count is read live from the static list. ViewPager expects notifyDataSetChanged
			// after the list size changes, so any code that refills billersList while this adapter
			// is attached has to notify it.
			return billersList.size();
		}
	}


	/**
	 * The pager adapter, which provides the pages to the view pager widget.
	 *
	 * One page per element of deals. When getPageWidth is below 1, neighbouring pages show at the
	 * edges. For example, 0.8 makes each page 80% of the pager width, so 20% of the next page
	 * peeks in.
	 */
	private class DealsAdapter extends FragmentStatePagerAdapter {

		public DealsAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public float getPageWidth(int position) {
			// pageWidthDeals starts at 0.4 and is replaced in onActivityCreated from the
			// page_width_deals string resource. With 0.4, two and a half deal pages are visible at
			// once.
			return (pageWidthDeals);
		}

		@Override
		public Fragment getItem(int position) {
			// As with the biller pages, each deal page is built from nothing but its index into
			// the static deals list.
			return DealsHomeFragment.create(position);
		}

		@Override
		public int getCount() {
			// LoadInitialAppDataTask.onPostExecute clears and refills deals in place, then calls
			// notifyDataSetChanged on dealsAdapter when it exists. That keeps this count and the
			// pager in step.
			return deals.size();
		}
	}

  /**
   * Pager adapter over the static offers list, with one OfferHomeFragment per offer, each filling
   * the whole pager width.
   */
  private class OffersAdapter extends FragmentStatePagerAdapter {
    public OffersAdapter(FragmentManager manager) {
      super(manager);
    }

    @Override
    public Fragment getItem(int position) {
      return OfferHomeFragment.create(position);
    }

    @Override
    public int getCount() {
      // offers is refilled in place by LoadInitialAppDataTask.onPostExecute, which then calls
      // notifyDataSetChanged when offersAdapter exists.
      return offers.size();
    }

    @Override
    public float getPageWidth(int position) {
      // A width of 1.0 gives each offer the full pager width, so, unlike deals and billers, no
      // neighbouring page peeks in at the edge.
      return 1.0f;
    }
  }

	private static final boolean DEBUG = false;

	/**
	 * Argument key written by create. onActivityCreated reads it back with the literal
	 * "BELOWBANKING", which equals this value, so the two must change together.
	 */
	public static final String ARG_BELOW_BANKING_DASHBOARD = "BELOWBANKING";

	/**
	 * Three rows. buildStocksCard applies the same cap of 3 as a literal rather than through this
	 * constant, so both need changing together.
	 */
	public static final int NUM_STOCKS_TO_SHOW = 3;

	/**
	 * Per-user switches for which cards to load, from UserUtils.initializeHomeCards in
	 * onActivityCreated. initializeApp, onMapReady, displayMarketsData and fetchMyForexList all
	 * consult it, so it must be set before any of them runs.
	 */
	private HomeCards homeCards;

	/**
	 * Profile card background, set in onCreateView and filled by buildProfileCard from the saved
	 * background image URL. Being static, it refers to the view of whichever HomeFragment created
	 * its view last.
	 */
	public static ImageView backimg;

	public static ImageView backimg2;

	/**
	 * Profile picture view. LoadInitialAppDataTask.onPreExecute hides it while loading, and
	 * displayMarketsData, buildNewsCard and buildMortgageCard show it again.
	 */
	public static BezelImageView imgProfile;

	public static BezelImageView profile_image;

	private RelativeLayout layoutProfile;

	/**
	 * Root of the home views. It is static so the static enabled() can reach it. disabled() and
	 * enabled() switch the whole tree off and on around the banner confirmation overlay.
	 */
	public static RelativeLayout layoutTopView;

	/**
	 * Decode sizes for the profile and background bitmaps. They are read from integer resources in
	 * onActivityCreated and passed to Utils.generateProfileImageBitmap by buildProfileCard and
	 * setupTopServiceView.
	 */
	private int profileImageWidth;

	private int profileImageHeight;;

	// Preferences for saving home page elements
	private SharedPreferences settings;
	/**
	 * One editor is shared by every write in this class, including writes from background tasks.
	 * Some writers call apply and others commit; either call also saves any puts still pending on
	 * the same editor from earlier code.
	 */
	private SharedPreferences.Editor editor;

	/**
	 * Title for the news card, applied by buildNewsCard. It is public and static so other code can
	 * change it before the card is built.
	 */
	public static String HOME_FRAGMENT_HEADLINES_TITLE = "News";

	/**
	 * Title of the offers card. LoadInitialAppDataTask replaces it with the server's
	 * "offers_header" value when the response has one and keeps the last value otherwise.
	 */
	public static String offersCardTitle = "You may like...";

	/**
	 * Digest lists filled outside this class. initializeApp copies a digest into its local list
	 * only when it holds more than two items, then clears the digest so the same items are not
	 * copied twice.
	 */
	public static ArrayList<Event> digestNewsList = new ArrayList<Event>();
	public static ArrayList<ForexItem> digestForexList = new ArrayList<ForexItem>();
	public static ArrayList<Stock> digestStockList = new ArrayList<Stock>();

	// Variable encapsulating the offers
	public static ArrayList<Offer> offers = new ArrayList<Offer>();

	/**
	 * The deals
	 */
	// Variable encapsulating the deals
	public static ArrayList<Deal> deals = new ArrayList<Deal>();

	/**
	 * Set by openLocationSettingsActivity just before the location settings screen opens. onResume
	 * resets it and reloads the host activity, so the map card is rebuilt under the new location
	 * setting.
	 */
	public static boolean reloadMap = false;

	/**
	 * Medium and title fonts, loaded in onCreate. Because they are static, every instance shares
	 * them, and each newly created instance replaces them.
	 */
	private static Typeface tf3;

	private static Typeface tfTitle;

	private RelativeLayout relViewMore;

	/**
	 * Layout that onCreateView inflates. It is public and mutable: onCreateView reads it, then
	 * resets it to home_fragment, so a different layout stored here by other code applies to one
	 * inflation only.
	 */
	public static int HOME_FRAGMENT_LAYOUT_RESOURCE = R.layout.home_fragment;

	/**
	 * Orders saved biller accounts by amount, largest first. For amounts 500, 1200 and 0 the
	 * sorted order is 1200, 500, 0. Equal amounts compare as 0 and keep their relative order,
	 * since Collections.sort is stable.
	 */
	public static Comparator<Recipient> UserBillerAccountsComparator = new Comparator<Recipient>() {

		public int compare(Recipient account1, Recipient account2) {
			// Returning 1 when the second amount is bigger places the first account later, which
			// is what makes the order descending.
			if (account2.getAmount() > account1.getAmount())
				return 1;
			else if (account2.getAmount() < account1.getAmount())
				return -1;
			return 0;
		}
	};

	/**
	 * These static biller lists decide which bills card appears, and are shared by all instances.
	 *
	 * Static, so these lists outlive this fragment instance and are shared with every other user
	 * of HomeFragment.
	 */
	public static ArrayList<Recipient> userBillerAccountsList = new ArrayList<Recipient>();

	/**
	 * Billers offered when the user has no saved biller accounts. LoadInitialAppDataTask clears it
	 * before each fetch and refills it from the fifth token of the server message.
	 */
	public static ArrayList<Merchant> billersList = new ArrayList<Merchant>();

	private static final int FADE_IN_TIME = 200;

	private LinearLayout notransactions;

	private TextView txtTitletrans;

	private TextView txtTitledesc;

	private LinearLayout latesttransactions;

	private LinearLayout linearLatest;

	private ImageView imgTopService7;

	private ImageView imgTopService4;

	private ImageView imgTopService3;

	private ImageView imgTopService2;

	private ImageView imgTopService1;

	private LinearLayout linkCall;

	private TextView txtEmailLink;

	private LinearLayout linkEmail;

	private TextView top_services_label;

	private Typeface tfThin;

	private Typeface tf;

	private TextView txtTopService1;

	private TextView txtTopService2;

	private TextView txtTopService3;

	private TextView txtTopService4;

	private TextView txtTopService7;

	private TextView txtTopService22;

	private TextView txtTopService33;

	private TextView txtTopService44;

	private TextView txtTopService11;

	private LinearLayout layoutLoading;

	private String jobCategory;

	private ImageView linkNegotiate;

	/**
	 * Number formatter with US rules and ',' grouping, used for forex rates, portfolio totals,
	 * bill amounts and converter output. getInstance allows up to three fraction digits, so
	 * 1234567.8912 formats as "1,234,567.891" and 1285.0 as "1,285".
	 */
	private DecimalFormat formatter;

	/**
	 * Set by other screens when the stocks card must be rebuilt. onResume resets it and reloads
	 * the host activity. When reloadMap is also set, reloadMap is handled first and this flag
	 * waits for the next resume.
	 */
	public static boolean REBUILD_STOCKS_CARD = false;

	private AlertDialog negotiateDialog;

	private static float pageWidthDeals = 0.4f;

	private static float pageWidthBillers = 0.3f;

	private Typeface tf2;

	/**
	 * Request code for the CALL_PHONE runtime permission. onRequestPermissionsResult places the
	 * call only when it gets this code back.
	 */
	public static final int PERMISSIONS_CALL_PHONE_REQUEST_CODE = 11;

	private MyApplication app;

	private TextView txtSectionNamePromo;

	private TextView txtSectionNameNewsCard;

	private TextView txtSectionNameStocks;

	private TextView txtSectionNameForex;

	private TextView txtSectionNameKCBCard;

	private Stock kcbStock;

	private LinearLayout layoutKCBStockCard;

	private TextView txtKCBStockName;

	private TextView txtKCBStockValue;

	private TextView txtKCBStockGain;

	private ImageView imgKCBStockStats;

	private int downSampleImageWidth;

	private TextView txtLinkPromo;

	private LinearLayout linkShare;

	private ImageView imgTopService22;

	private RelativeLayout linkTopService22;

	private RelativeLayout linkTopService2;

	private ImageView imgTopService33;

	private RelativeLayout linkTopService33;

	private RelativeLayout linkTopService3;

	private ImageView imgTopService44;

	private RelativeLayout linkTopService44;

	private RelativeLayout linkTopService4;

	private LinearLayout layoutOpenBillers;

	private TextView txtOpenBillers;

	private LinearLayout layoutTopServices;

	private TextView txtTopServiceLabel;

	/**
	 * Whether to show the offers banner. LoadInitialAppDataTask.onPostExecute reads it from
	 * "PS_LOAD_PROMO_BANNER" with a default of true, and the banner confirmation overlay writes
	 * false under the same key.
	 */
	private boolean loadPromobanner = true;

	/**
	 * Saved top services from UserUtils.fetchUserTopServices, filled only on the topServices_Ke
	 * path. While it is empty, the data load asks the server for top services, and the latest
	 * transactions strip may replace the offers banner.
	 */
	private ArrayList<TopService> userTopServicesArray = new ArrayList<TopService>();

	private ArrayList<HashMap<String, String>> quickServicesMapList = new ArrayList<HashMap<String, String>>();

	/**
	 * Encoded list of the shortcut rows on screen, built by renderTopServices and sent to the
	 * server with each data load. It stays empty until renderTopServices runs.
	 */
	private String userTopServices = "";

	private TreeMap<String, Long> topServicesMap = new TreeMap<String, Long>();

	/**
	 * Maps a service code to its display name. It is refilled from Utils.getCommonServicesList
	 * each time renderTopServices runs.
	 */
	private HashMap<String, String> commonServicesList = new HashMap<String, String>();

	private Spinner spinnerServices;

	private TextView txtSectionNameForexCalculator;

	private LinearLayout frequenttransactions;

	private ImageView imgMortgageHeadline3;

	private ImageView imgMortgageHeadline1;

	private ImageView imgMortgageHeadline2;

	private ImageView imgNewsHeadline1;

	private ImageView imgNewsHeadline2;

	private TextView txtNewsHeadlineTitle1;

	private TextView txtNewsHeadlineTitle2;

	private TextView txtAccessMobileBanking;

	private TextView txtAccessAnalytics;

	private TextView txtMortgageHeadlineTitle2;

	private TextView txtMortgageHeadlineTitle1;

	private TextView txtMortgageHeadlineTitle3;

	private TextView txtNewsSummary1;

	private TextView txtNewsSummary2;

	private TextView txtMortgageSummary1;

	private TextView txtMortgageSummary2;

	private TextView txtMortgageSummary3;

	private TextView txtOpenForex;

	private TextView txtMortgagePrice1;

	private TextView txtMortgagePrice2;

	private TextView txtMortgagePrice3;

	private RelativeLayout linkOpenAcc;

	private ImageView imgSelectedQuickService;

	private RelativeLayout linkTopService7;

	private TextView txtSectionNameMortgage;

	private RelativeLayout linkTopService1;

	private RelativeLayout layoutAirtimeFragment;

	private RelativeLayout layoutMpesaFragment;

	private RelativeLayout layoutBuyGoodsFragment;

	private TextView txtSectionNameOpenAcc;

	private TextView txtOpenAccLink;

	private TextView txtOpenAccSummary;

	private TextView txtNearestBankingLocation;

	private TextView txtTimeToNearest;

	private TextView txtViewLocations;

	private RelativeLayout layoutNearbyMapHolder;

	private LinearLayout layoutUserBills;

	private LinearLayout layoutOpenMortgage;

	private RelativeLayout layoutMortgage;

	private RelativeLayout layoutMortgageItem2;

	private RelativeLayout layoutMortgageItem1;

	private LinearLayout layoutStocksPortfolio;

	private LinearLayout layoutPromo;

	private RelativeLayout layoutOpenForex;

	private LinearLayout layoutForex;

	private RelativeLayout layoutMortgageItem3;

	private LinearLayout layoutNewsCard;

	private LinearLayout layoutForexCalculator;

	private RelativeLayout layoutOpenStocks;

	private LinearLayout layoutStocks;

	private LinearLayout layoutOpenAcc;

	private LinearLayout layoutOpenHeadlines;

	private TextView txtOpenHeadlines;

	private RelativeLayout layoutNews2;

	private RelativeLayout layoutNews1;

	private TextView txtOpenMortgage;

	private TextView txtOpenStocks;

	private LinearLayout layoutDeals;

	private TextView txtSectionNameDeals;

	private TextView txtStocksPortfolio;

	/**
	 * Nearby bank locations in the order the server returns them. FetchNearbyLocationsTask appends
	 * to it, and the first entry is treated as the nearest everywhere below.
	 */
	private ArrayList<BankLocation> bankLocations = new ArrayList<BankLocation>();

	/**
	 * Set by the getMapAsync callback in buildMapCard and null before that. onMapReady and
	 * FetchNearbyLocationsTask.onPostExecute wrap their map calls in try blocks, which also covers
	 * the null case.
	 */
	private GoogleMap mMap;

	private RelativeLayout layoutMapFragmentHolder;

	private RelativeLayout layoutMap;

	private LinearLayout layoutOpenLinkMap;

	private CustomMapFragment mMapFragment;

	/**
	 * True when the stocks card shows the user's portfolio rather than market stocks.
	 * InitializeTask sets it when a cached portfolio exists, and LoadInitialAppDataTask sets it
	 * back to false before reading market stocks.
	 */
	public static boolean displayStockPortfolio;

	/**
	 * User position used for the route and the data request. It is null until onMapReady sets it;
	 * while null, LoadInitialAppDataTask sends fixed fallback coordinates and
	 * setNearestBankLocationInfo draws no route.
	 */
	private LatLng myPosition;

	private TextView txtTopServiceSeparator;

	private TextView txtSectionNameBills;

	private TextView txtQuickService;

	private static final int SLIDESHOW_IMAGE_DURATION = 10 * 1000;

	private static final float DEFAULT_ZOOM = 12.6f;

	private LinearLayout linkAccessMobileBanking;

	private LinearLayout linkAccessAnalytics;

	private HorizontalScrollView horizontalScrollView;

	private EditText txtFromAmount;

	private EditText txtToAmount;

	private AlertDialog forexConverterDialog;

	private ImageView imgForexConverterIndicator;

	private LinearLayout linkOpenMoreDeals;

	private TextView txtLinkDeals;

	private LinearLayout linkOpenMoreOffers;

	private ViewPager dealsPager;

	private ViewPager accountsPager;

	private ViewPager billsPager;

	private ViewPager offersPager;

	private boolean fetchedOnline = false;

	private BillerAdapter billerAdapter;

	private DealsAdapter dealsAdapter;

	private OffersAdapter offersAdapter;

	/**
	 * Fallback coordinates. onMapReady and LoadInitialAppDataTask use the same two numbers as
	 * literals, so all three places must change together.
	 */
	public static final double DEFAULT_LATITUDE = 0.4;

	public static final double DEFAULT_LONGITUDE = 37.85;

	/**
	 * One-shot flag set outside this class. buildMapCard resets it and shows an install prompt in
	 * place of the map.
	 */
	public static boolean googlePlayServicesNotInstalled = false;

	private LoaderManager.LoaderCallbacks<Cursor> mCallbacks;

	private ForexItemAdapter toForexItemAdapter;

	private int ONLINE_LOADER_ID = 1;

	private ImageView imgToCurrency;

	private ImageView imgFromCurrency;

	private TextView txtFromCurrency;

	private TextView txtToCurrency;

	private TextWatcher textWatcherTo;

	private TextWatcher textWatcherFrom;

	/**
	 * The two converter watchers. Each one detaches both before writing into the other field, so
	 * its write does not trigger the opposite watcher and start an endless back-and-forth of
	 * conversions.
	 */
	private ForexToTextWatcher forexTextWatcherTo;

	private ForexFromTextWatcher forexTextWatcherFrom;

	/**
	 * Currency used by the calculator. It is null until buildForexCalculatorCard picks the first
	 * shown rate, and both watchers skip conversion while it is null.
	 */
	private ForexItem selectedForexItem;

	/**
	 * Codes of the currencies the user chose to follow. An empty list means the default set of
	 * EUR, USD and GBP is shown.
	 */
	private ArrayList<String> myForexList = new ArrayList<String>();

	// Firebase analytics.
	private FirebaseAnalytics mFirebaseAnalytics;

	/**
	 * Properties for the mortgage card. buildMortgageCard reads indexes 0 to 2, so it is only
	 * called when the list holds more than two entries.
	 */
	private ArrayList<Mortgage> mortgageProperties = new ArrayList<Mortgage>();

	/**
	 * News shown on the home card. buildNewsCard reads indexes 0 and 1, and its callers call it
	 * only when the list holds more than two items.
	 */
	private ArrayList<Event> lstNews = new ArrayList<Event>();

	/**
	 * Rates shown on the forex card and used by the calculator, filtered by myForexList.
	 */
	private ArrayList<ForexItem> lstForexItems = new ArrayList<ForexItem>();

	/**
	 * Rates offered in the converter's currency picker. InitializeTask puts every cached rate
	 * here, while LoadInitialAppDataTask keeps only EUR, USD and GBP.
	 */
	private ArrayList<ForexItem> lstForexItems_original = new ArrayList<ForexItem>();

	private ArrayList<Stock> lstStocks = new ArrayList<Stock>();

	private AlertDialog confirmationDialog;

	private AlertDialog enterBillerAccountDialog;

	/**
	 * Shared field reused by several dialog builders. Each build replaces it, and button listeners
	 * dismiss whatever the field holds at the time of the click.
	 */
	private AlertDialog resultDialog;

	private AlertDialog updateAppDialog;

	private LinearLayout layoutBillers;

	private AppConfigs appConfigs;

	private ImageView imgCancelBanner;

	private boolean belowBankingDashboard;

	private SwipeRefreshLayout layoutRefresh;

	int phoneType;

	private int position;

	/**
	 * Account-opening state read from "PS_USER_HAS_ACC_KEY" in buildOpenAccCard. The card's click
	 * listeners read this field when tapped, so a later rebuild changes what an existing listener
	 * passes on.
	 */
	private int userHasAccountFlag;

	/**
	 * User phone number from "PS_USER_PHONE_NUMBER_TEMP", read once in onActivityCreated. Whenever
	 * it contains Configs.demoPhone, the shortcut taps open the demo profile instead of the real
	 * flow.
	 */
	String msisdn = "";

	/**
	 * Factory that stores the below-banking flag in the arguments Bundle, which the framework
	 * keeps across fragment recreation. onActivityCreated expects those arguments to exist.
	 */
	public static HomeFragment create(boolean belowBanking) {
		HomeFragment fragment = new HomeFragment();
		Bundle args = new Bundle();
		args.putBoolean(ARG_BELOW_BANKING_DASHBOARD, belowBanking);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Fonts are loaded here because onCreateView, which runs later, already applies tf and tf2 to
	 * some labels.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The activity is attached during onCreate, so reading its assets is valid here. Each
		// createFromAsset reads the font file again for every new instance.
		tfThin = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Thin.ttf");
		tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Light.ttf");
		tf2 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf");
		tf3 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Medium.ttf");
		tfTitle = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf");
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(HOME_FRAGMENT_LAYOUT_RESOURCE, container, false);
        // Reset right after inflating, so an alternative layout set from outside is used for a
        // single view only.
        HOME_FRAGMENT_LAYOUT_RESOURCE = R.layout.home_fragment;
        // Static field, so it ends up pointing at the top view of whichever instance created its
        // view last.
        layoutTopView = view.findViewById(R.id.top_view);
        layoutAirtimeFragment = view.findViewById(R.id.airtime_fragment_holder);
        layoutMpesaFragment = view.findViewById(R.id.mpesa_fragment_holder);
        layoutBuyGoodsFragment = view.findViewById(R.id.buy_goods_fragment_holder);
        spinnerServices = view.findViewById(R.id.spinner_services);
        imgSelectedQuickService = view.findViewById(R.id.quick_service_img);
        txtQuickService = view.findViewById(R.id.quick_services_label);
        layoutTopServices = view.findViewById(R.id.top_services_holder);

        layoutBillers = view.findViewById(R.id.layout_billers);

        notransactions = view.findViewById(R.id.notransactions);

        txtTitletrans = view.findViewById(R.id.txtTitletrans);
        txtTitledesc = view.findViewById(R.id.txtTitledesc);

        // tf and tf2 already exist here only because onCreate ran first.
        txtTitletrans.setTypeface(tf2);
        txtTitledesc.setTypeface(tf);

        imgCancelBanner = view.findViewById(R.id.cancel_ad);
        relViewMore = view.findViewById(R.id.view_more_link);
        linearLatest = view.findViewById(R.id.latest);
        linkTopService1 = view.findViewById(R.id.top_service_link_1);
        linkTopService2 = view.findViewById(R.id.top_service_link_2);
        linkTopService3 = view.findViewById(R.id.top_service_link_3);
        linkTopService4 = view.findViewById(R.id.top_service_link_4);

        linkTopService22 = view.findViewById(R.id.top_service_link_22);
        linkTopService33 = view.findViewById(R.id.top_service_link_33);
        linkTopService44 = view.findViewById(R.id.top_service_link_44);

        txtTopServiceLabel = view.findViewById(R.id.top_services_label);
        txtTopServiceSeparator = view.findViewById(R.id.top_service_separator);

        txtTopService1 = view.findViewById(R.id.top_service_label_1);
        txtTopService2 = view.findViewById(R.id.top_service_label_2);
        txtTopService3 = view.findViewById(R.id.top_service_label_3);
        txtTopService4 = view.findViewById(R.id.top_service_label_4);

        imgTopService1 = view.findViewById(R.id.top_service_image_1);
        imgTopService2 = view.findViewById(R.id.top_service_image_2);
        imgTopService3 = view.findViewById(R.id.top_service_image_3);
        imgTopService4 = view.findViewById(R.id.top_service_image_4);

        txtTopService11 = view.findViewById(R.id.top_service_label_11);
        txtTopService22 = view.findViewById(R.id.top_service_label_22);
        txtTopService33 = view.findViewById(R.id.top_service_label_33);
        txtTopService44 = view.findViewById(R.id.top_service_label_44);

        imgTopService1 = view.findViewById(R.id.top_service_image_1);
        imgTopService2 = view.findViewById(R.id.top_service_image_2);
        imgTopService3 = view.findViewById(R.id.top_service_image_3);
        imgTopService4 = view.findViewById(R.id.top_service_image_4);

        imgTopService7 = view.findViewById(R.id.top_service_image_7);
        txtTopService7 = view.findViewById(R.id.top_service_label_7);
        linkTopService7 = view.findViewById(R.id.top_service_link_7);

        imgTopService22 = view.findViewById(R.id.top_service_image_22);
        imgTopService33 = view.findViewById(R.id.top_service_image_33);
        imgTopService44 = view.findViewById(R.id.top_service_image_44);

        layoutRefresh = view.findViewById(R.id.list_swipe);

        backimg = view.findViewById(R.id.backimg);
        layoutLoading = view.findViewById(R.id.loading_layout);
        offersPager = view.findViewById(R.id.promo_banner_Page);
        txtOpenAccSummary = view.findViewById(R.id.open_acc_summary);
        txtSectionNameOpenAcc = view.findViewById(R.id.section_name_open_acc);
        linkOpenAcc = view.findViewById(R.id.open_acc_link);
        txtOpenAccLink = view.findViewById(R.id.open_acc_link_text);
        layoutOpenAcc = view.findViewById(R.id.layout_open_acc);
        txtViewLocations = view.findViewById(R.id.view_locations);
        txtTimeToNearest = view.findViewById(R.id.time);
        txtNearestBankingLocation = view.findViewById(R.id.place);
        layoutOpenLinkMap = view.findViewById(R.id.open_link_layout);
        layoutMapFragmentHolder = view.findViewById(R.id.map_fragment_holder);

        txtSectionNameMortgage = view.findViewById(R.id.section_name_mortgage);
        txtSectionNameForexCalculator = view.findViewById(R.id.section_name_forex_calculator);
        txtSectionNameNewsCard = view.findViewById(R.id.section_name_news);
        txtSectionNamePromo = view.findViewById(R.id.section_name_promo_banner);
        txtLinkPromo = view.findViewById(R.id.open_more_offers_label);
        linkOpenMoreOffers = view.findViewById(R.id.open_more_offers);
        linkEmail = view.findViewById(R.id.link_email);
        linkShare = view.findViewById(R.id.link_share);
        linkCall = view.findViewById(R.id.link_call);
        txtEmailLink = view.findViewById(R.id.text_email);
        layoutPromo = view.findViewById(R.id.layout_promo_banner);
        layoutDeals = view.findViewById(R.id.layout_deals_banner);
        dealsPager = view.findViewById(R.id.deals_banner_Page);
        txtSectionNameDeals = view.findViewById(R.id.section_name_deals_banner);
        txtLinkDeals = view.findViewById(R.id.open_more_deals_label);
        linkOpenMoreDeals = view.findViewById(R.id.open_more_deals);
        layoutStocks = view.findViewById(R.id.layout_stocks);
        layoutForex = view.findViewById(R.id.layout_forex);
        layoutMap = view.findViewById(R.id.layout_map);
        layoutMortgage = view.findViewById(R.id.layout_mortgage_card);
        layoutProfile = view.findViewById(R.id.layout_holder_profile);
        layoutNewsCard = view.findViewById(R.id.layout_news_card);
        txtMortgageHeadlineTitle1 = view.findViewById(R.id.headline_title_1_mortgage);
        txtMortgageHeadlineTitle2 = view.findViewById(R.id.headline_title_2_mortgage);
        txtMortgageHeadlineTitle3 = view.findViewById(R.id.headline_title_3_mortgage);
        txtMortgageSummary1 = view.findViewById(R.id.summary_name_1_mortgage);
        txtMortgageSummary2 = view.findViewById(R.id.summary_name_2_mortgage);
        txtMortgageSummary3 = view.findViewById(R.id.summary_name_3_mortgage);
        txtMortgagePrice1 = view.findViewById(R.id.price_1_mortgage);
        txtMortgagePrice2 = view.findViewById(R.id.price_2_mortgage);
        txtMortgagePrice3 = view.findViewById(R.id.price_3_mortgage);
        imgMortgageHeadline1 = view.findViewById(R.id.headline_image_1_mortgage);
        imgMortgageHeadline2 = view.findViewById(R.id.headline_image_2_mortgage);
        imgMortgageHeadline3 = view.findViewById(R.id.headline_image_3_mortgage);
        imgNewsHeadline1 = view.findViewById(R.id.headline_image_1_news);
        imgNewsHeadline2 = view.findViewById(R.id.headline_image_2_news);
        txtAccessMobileBanking = view.findViewById(R.id.access_mobile_banking_text);
        txtAccessAnalytics = view.findViewById(R.id.access_analytics_text);
        linkAccessAnalytics = view.findViewById(R.id.access_analytics_link);
        linkAccessMobileBanking = view.findViewById(R.id.access_mobile_banking_link);
        imgProfile = view.findViewById(R.id.profile);
        layoutMortgageItem1 = view.findViewById(R.id.layout_item_1_mortgage);
        layoutMortgageItem2 = view.findViewById(R.id.layout_item_2_mortgage);
        layoutMortgageItem3 = view.findViewById(R.id.layout_item_3_mortgage);
        layoutNews1 = view.findViewById(R.id.layout_item_1_news);
        layoutNews2 = view.findViewById(R.id.layout_item_2_news);
        layoutForexCalculator = view.findViewById(R.id.layout_forex_calculator);
        txtFromCurrency = view.findViewById(R.id.from_currency);
        txtToCurrency = view.findViewById(R.id.to_currency);
        txtFromAmount = view.findViewById(R.id.from_amount);
        txtToAmount = view.findViewById(R.id.to_amount);
        imgForexConverterIndicator = view.findViewById(R.id.forex_convert_indicator_image);
        imgFromCurrency = view.findViewById(R.id.from_image);
        txtNewsHeadlineTitle1 = view.findViewById(R.id.headline_title_1_news);
        txtNewsHeadlineTitle2 = view.findViewById(R.id.headline_title_2_news);
        txtNewsSummary1 = view.findViewById(R.id.summary_1_news);
        txtNewsSummary2 = view.findViewById(R.id.summary_2_news);

        // Same view id as txtTopServiceLabel, so both fields refer to one label.
        // initializeTopServices later sets its font to tf2, which replaces the tf set on the next
        // line.
        top_services_label = view.findViewById(R.id.top_services_label);

        top_services_label.setTypeface(tf);

        imgMortgageHeadline1 = view.findViewById(R.id.headline_image_1_mortgage);
        imgMortgageHeadline2 = view.findViewById(R.id.headline_image_2_mortgage);
        imgMortgageHeadline3 = view.findViewById(R.id.headline_image_3_mortgage);
        layoutOpenForex = view.findViewById(R.id.open_forex_layout);
        txtOpenForex = view.findViewById(R.id.open_forex);
        layoutOpenHeadlines = view.findViewById(R.id.open_headlines_layout);
        txtOpenHeadlines = view.findViewById(R.id.open_headlines);
        layoutOpenMortgage = view.findViewById(R.id.open_properties_layout);
        txtOpenMortgage = view.findViewById(R.id.open_properties);
        layoutKCBStockCard = view.findViewById(R.id.layout_kcb_stock);
        txtSectionNameKCBCard = view.findViewById(R.id.section_name_kcb_stock);
        txtKCBStockName = view.findViewById(R.id.stock_name);
        txtKCBStockValue = view.findViewById(R.id.stock_value);
        txtKCBStockGain = view.findViewById(R.id.stock_gain);
        imgKCBStockStats = view.findViewById(R.id.stats_image);
        layoutOpenBillers = view.findViewById(R.id.open_more_billers_link);
        txtOpenBillers = view.findViewById(R.id.open_more_billers_label);
        billsPager = view.findViewById(R.id.bills_pager);
        layoutUserBills = view.findViewById(R.id.layout_user_bills);
        latesttransactions = view.findViewById(R.id.latesttransactions);

        frequenttransactions = view.findViewById(R.id.frequent_transactions_holder);

        horizontalScrollView = view.findViewById(R.id.frequent_transactions_holder_scroll);

        txtSectionNameBills = view.findViewById(R.id.section_name_bills_banner);
        return view;
    }

    /**
     * Sets up preferences, the number formatter and the profile, open-account and top services
     * cards according to the user's login state.
     */


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        // Analytics handle used for map, news, mortgage and converter events. It has to exist
        // before any card that logs events is tapped.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());

        app = ((MyApplication) getActivity().getApplication());
        // homeCards and appConfigs are read before any card is built, because the builders consult
        // them. LoadInitialAppDataTask later replaces appConfigs with the server's values.
        homeCards = UserUtils.initializeHomeCards(getActivity());
        appConfigs = UserUtils.initializeAppConfigs(getActivity());
        // Reads the flag stored by create. getArguments() is null for an instance made without
        // create, and this call would then throw.
        belowBankingDashboard = getArguments().getBoolean("BELOWBANKING");

        // Four swipe colours. onRefresh, registered on the next line, rebuilds the shortcut row
        // and forces a full reload.
        layoutRefresh.setColorSchemeResources(R.color.swipe_1, R.color.swipe_2, R.color.swipe_3, R.color.swipe_4);
        layoutRefresh.setOnRefreshListener(this);

        downSampleImageWidth = getResources().getInteger(R.integer.down_sample_headline_image_width);
        profileImageWidth = getResources().getInteger(R.integer.down_sample_profile_image_width);
        profileImageHeight = getResources().getInteger(R.integer.down_sample_profile_image_height);
        // Float.parseFloat of the string resources, so "0.4" gives 0.4. A value that is not a
        // number throws NumberFormatException here and stops the rest of onActivityCreated.
        pageWidthDeals = Float.parseFloat(getResources().getString(R.string.page_width_deals));
        pageWidthBillers = Float.parseFloat(getResources().getString(R.string.page_width_billers));
        // Every preference key used in this class lives in this one private file.
        settings = getActivity().getSharedPreferences("lukalaEVLENORNationalBankMeBankPrefs", Context.MODE_PRIVATE);
        editor = settings.edit();
        // Read once per activity creation, so a change to the stored number is seen only after the
        // fragment is recreated.
        msisdn = settings.getString("PS_USER_PHONE_NUMBER_TEMP", "");
        // NumberFormat.getInstance returns a DecimalFormat for this locale, which makes the cast
        // valid. Grouping is set explicitly, so 2500000 prints as "2,500,000".
        formatter = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        DecimalFormatSymbols symbols = formatter.getDecimalFormatSymbols();
        symbols.setGroupingSeparator(',');
        formatter.setDecimalFormatSymbols(symbols);

        layoutLoading.setVisibility(View.GONE);

        // The checks run in a fixed order: full login, card login, loggedInMk, then guest. Every
        // branch calls buildProfileCard first, which hides layoutProfile, so the visibility calls
        // must come after it. Only the loggedInMk branch skips the shortcut row, and only the two
        // login branches hide the open-account card.
        if(app.getUser_2().isUserLoggedIn())
        {
            buildProfileCard();
            initializeTopServices();
            layoutProfile.setVisibility(View.VISIBLE);
            layoutOpenAcc.setVisibility(View.GONE);
        }else if(app.getUser_2().isUserLoggedInWithCard())
        {
            buildProfileCard();
            initializeTopServices();
            layoutProfile.setVisibility(View.VISIBLE);
            layoutOpenAcc.setVisibility(View.GONE);
        }else if (app.getUser_2().loggedInMk())
        {
            buildProfileCard();
            layoutProfile.setVisibility(View.VISIBLE);
            layoutOpenAcc.setVisibility(View.VISIBLE);
            buildOpenAccCard();
        }
        else
        {
            buildProfileCard();
            initializeTopServices();
            layoutOpenAcc.setVisibility(View.VISIBLE);
            layoutProfile.setVisibility(View.VISIBLE);
            txtEmailLink.setText("Email");
            buildOpenAccCard();
        }
        // Loaded before initializeApp, so InitializeTask, which reads this field, filters the
        // cached rates by the user's choice.
        myForexList  = fetchMyForexList();
        // Attaches the from-field watcher now. buildForexCalculatorCard repeats this call, and the
        // method first removes the watchers it made before, so they do not pile up.
        setForexCalculatorTextListeners();
        // Map and contact cards come before initializeApp. The map card decides whether the map
        // fragment is created at all.
        buildMapCard();
        buildContactUsCard();


        // Runs last because it reads homeCards and the list sizes and may start the background
        // loads that fill every data-driven card.
        initializeApp(false);
        if (Utils.isHmsAvailable(getActivity())) {
            phoneType=HomeActivity.PHONE_TYPE;
        }else
        {
            phoneType=1;
        }
        phoneType=HomeActivity.PHONE_TYPE;

    }

    private void loadimage()
    {
        int imageWidth = getResources().getInteger(R.integer.down_sample_profile_image_width);
        int imageHeight = getResources().getInteger(R.integer.down_sample_profile_image_height);

        String picUrl = "";
        if (!app.getUser_2().getUserImageUrl().equals("")) {
            picUrl = app.getUser_2().getUserImageUrl();
            imgProfile.setImageBitmap(Utils.generateProfileImageBitmap(picUrl, imageWidth, imageHeight));
            imgProfile.setPadding(0, 0, 0, 0);
        }
    }

    /**
     * Renders the latest transaction view data.
     * @param latestTransactionList The list of transaction objects created using our
     * {@link AccountActivity} class object.
     */
    private void renderLatestTransactions(ArrayList<AccountActivity> latestTransactionList) {


            // Hides the latest strip, the empty view, the shortcut scroller and the row list while
            // the rows are rebuilt.
            linearLatest.setVisibility(View.GONE);

            notransactions.setVisibility(View.GONE);

            horizontalScrollView.setVisibility(View.GONE);
            latesttransactions.setVisibility(View.GONE);


            // Clears earlier rows, so repeated calls do not stack duplicates.
            latesttransactions.removeAllViews();

            // Shows at most two transactions: a list of five gives two rows, a list of one gives
            // one row, and an empty list gives none.
            int maxTransactions = latestTransactionList.size();
            if (maxTransactions > 2) {
                maxTransactions = 2;
            }

            for (int i = 0; i < maxTransactions; i++) {
                final View transactionElement = LayoutInflater.from(getActivity()).inflate(R.layout.item_last_transaction, latesttransactions, false);
                final TextView txtDate = transactionElement.findViewById(R.id.txtDate);
                final TextView txtNarration = transactionElement.findViewById(R.id.txtNarration);
                final TextView txtAmount = transactionElement.findViewById(R.id.txtAmount);

                txtDate.setTypeface(tf);
                txtNarration.setTypeface(tf);
                txtAmount.setTypeface(tf);

                txtDate.setTextColor(getResources().getColor(R.color.color_white));
                txtNarration.setTextColor(getResources().getColor(R.color.color_white));
                txtAmount.setTextColor(getResources().getColor(R.color.color_white));

                final AccountActivity accountActivity = latestTransactionList.get(i);
                txtDate.setText(accountActivity.getDate());
                txtNarration.setText(accountActivity.getNarration());
                // The amount is shown as plain String.valueOf output, without the grouping
                // formatter used elsewhere.
                txtAmount.setText(String.valueOf(accountActivity.getAmount()));

                latesttransactions.addView(transactionElement);
            }

        // Tapping the strip opens the expense tracker, or the demo profile when the stored number
        // is the demo number.
        linearLatest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {



                if(msisdn.contains(Configs.demoPhone))
                {
                    Utils.demoProfile(getActivity(), app);
                } else
                    ((HomeActivity) getActivity()).displayExpenseTrackerActivity();
            }
        });

    }

    /**
     * Called from onActivityCreated and again on every pull-to-refresh. setOnClickListener
     * replaces any earlier listener, so repeat calls do not stack handlers.
     */
    private void initializeTopServices()
    {

        // Both run before the styling below. Where they set the same view, the later call's values
        // are the ones kept. Dialing codes 250, 257, 255 and 256 take their country's set.
        topServices_();
        // A dialing code outside the four listed falls to topServices_Ke, which is the only path
        // that loads the user's saved services.
        String dialCode = app.getUser_2().getDialingCode();
        if (dialCode.equals("250")) {
            topServices_Rw();
        } else if (dialCode.equals("257")) {
            topServices_Bi();
        } else if (dialCode.equals("255")) {
            topServices_Tz();
        } else if (dialCode.equals("256")) {
            topServices_Ug();
        } else {
            topServices_Ke();
        }



            txtTopService1.setTypeface(tf2);
            txtTopService2.setTypeface(tf2);
            txtTopService3.setTypeface(tf2);
            txtTopService4.setTypeface(tf2);
            txtTopService11.setTypeface(tf2);
            txtTopService22.setTypeface(tf2);
            txtTopService33.setTypeface(tf2);
            txtTopService44.setTypeface(tf2);
            txtTopServiceLabel.setTypeface(tf2);
      txtTopService7.setTypeface(tf2);


         // Runs after the country method, so the white colour set on txtTopService1 there is
         // replaced by this colour.
         txtTopService1.setTextColor(getResources().getColor(R.color.nat_black_color));
         txtTopService2.setTextColor(getResources().getColor(R.color.nat_black_color));
         txtTopService3.setTextColor(getResources().getColor(R.color.nat_black_color));
         txtTopService4.setTextColor(getResources().getColor(R.color.nat_black_color));
         txtTopService11.setTextColor(getResources().getColor(R.color.nat_black_color));
         txtTopService22.setTextColor(getResources().getColor(R.color.nat_black_color));
         txtTopService33.setTextColor(getResources().getColor(R.color.nat_black_color));
         txtTopService44.setTextColor(getResources().getColor(R.color.nat_black_color));
         txtTopServiceLabel.setTextColor(getResources().getColor(R.color.nat_black_color));
         txtTopService7.setTextColor(getResources().getColor(R.color.nat_black_color));
        txtQuickService.setTextColor(getResources().getColor(R.color.nat_black_color));

         // Letter spacing is measured in ems: 0.1 on a 14sp label adds about 1.4sp between
         // characters.
         txtTopService1.setLetterSpacing((float) 0.1);
         txtTopService2.setLetterSpacing((float) 0.1);
         txtTopService3.setLetterSpacing((float) 0.1);
         txtTopService4.setLetterSpacing((float) 0.1);
         txtTopService11.setLetterSpacing((float) 0.1);
         txtTopService22.setLetterSpacing((float) 0.1);
         txtTopService33.setLetterSpacing((float) 0.1);
         txtTopService44.setLetterSpacing((float) 0.1);
      txtTopService7.setLetterSpacing((float) 0.1);


    }
  /**
   * Shows the layout for the selected quick service and sets the service's image.
   * @param fragmentIndicatorCode Identifies which service layout to show.
   * @param rowIndex Points to the selected service row in the quick services list.
   */
  private void showSelectedServiceFragment(int fragmentIndicatorCode, int rowIndex) {
    HashMap<String, String> selectedRowMap = quickServicesMapList.get(rowIndex);
    int serviceImageResource = Integer.parseInt(selectedRowMap.get(Configs.QUICK_SERVICES_MAP_IMG_KEY));



    layoutAirtimeFragment.setVisibility(View.GONE);
    layoutMpesaFragment.setVisibility(View.GONE);
    layoutBuyGoodsFragment.setVisibility(View.GONE);

    if (fragmentIndicatorCode == HomeActivity.SELECTED_FRAGMENT_INDICATOR_BUY_GOODS) {
      PayTillFragment.selectedMerchant = Utils.formulateMpesaPayTillMerchantObj();
      PayTillFragment.recipientAcc = "";
      PayTillFragment.merchantExtra = "";
      PayTillFragment.scheduledDate = 0;
      PayTillFragment.saveAcc = Configs.YES_FLAG;
      layoutBuyGoodsFragment.setVisibility(View.VISIBLE);
      imgSelectedQuickService.setImageResource(serviceImageResource);

    } else if (fragmentIndicatorCode == HomeActivity.SELECTED_FRAGMENT_INDICATOR_MPESA) {
      layoutMpesaFragment.setVisibility(View.VISIBLE);
      imgSelectedQuickService.setImageResource(serviceImageResource);

    } else if (fragmentIndicatorCode == HomeActivity.SELECTED_FRAGMENT_INDICATOR_AIRTIME) {
      layoutAirtimeFragment.setVisibility(View.VISIBLE);

      imgSelectedQuickService.setImageResource(serviceImageResource);
    }

  }

  /**
   * Parameters reach the payment screen through BillPaymentFragment's static fields. Each one is
   * overwritten before startActivity, so nothing from an earlier payment carries over: the
   * recipient is empty, no day is scheduled (0) and the account is to be saved.
   */
  public void displayBuyGoodsActivity() {
    BillPaymentFragment.selectedMerchant = Utils.formulateMpesaPayTillMerchantObj();
    BillPaymentFragment.recipientAcc = "";
    BillPaymentFragment.merchantExtra = "";
    BillPaymentFragment.scheduledDate = 0;
    BillPaymentFragment.saveAcc = Configs.YES_FLAG;
    startActivity(new Intent(getActivity(), BillPaymentActivity.class));
  }

  public void displayDepositActivity() {
    startActivity(new Intent(getActivity(), DepositActivity.class));
  }

  /**
   * Clears the recipient fields held in MPESAFragment's statics and sets the operator code before
   * the screen opens. The callers pass a different code for each shortcut and country.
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
     * Shortcut set for dialing code 250. Slots 1 to 4 get new text, icons and listeners, while
     * slots 22, 33, 44 and 7 keep the handlers set by topServices_, which always runs first.
     * Unlike topServices_, these handlers do not check for the demo number.
     */
    private void topServices_Rw() {


        txtTopService1.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.white));
        // Each country set hides the separator. topServices_Ke leaves it as the layout defines it.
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
            public void onClick(View v) {
                openTransfersActivity();
            }
        });

        linkTopService2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               openMpesaActivity("TGO");

            }
        });

        linkTopService3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMpesaActivity("MTN");

            }
        });

        linkTopService4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAirtimeActivity();
            }
        });


    }

    /**
     * Shortcut set for dialing code 255. It has three mobile-money shortcuts, each passing its own
     * code to openMpesaActivity, and airtime in slot 4.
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
            public void onClick(View v) {
                openMpesaActivity("vmcashin");
            }
        });

        linkTopService2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMpesaActivity("amcashin");
            }
        });

        linkTopService3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMpesaActivity("tpcashin");

            }
        });

        linkTopService4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAirtimeActivity();
            }
        });


    }

    /**
     * Shortcut set for dialing code 256. Slot 1 opens bill payment behind the activation check in
     * openBillPaymentActivity, slots 2 and 3 open mobile money with their own codes, and slot 4
     * opens airtime.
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
            public void onClick(View v) {
                openBillPaymentActivity();
            }
        });

        linkTopService2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMpesaActivity("MTN");

            }
        });

        linkTopService3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMpesaActivity("28");

            }
        });

        linkTopService4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAirtimeActivity();
            }
        });


    }


    /**
     * Shortcut set for dialing code 257: transfer, airtime, withdrawal and balance enquiry, in
     * slot order.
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
            public void onClick(View v) {
                openTransfersActivity();
            }
        });

        linkTopService2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAirtimeActivity();
            }
        });

        linkTopService3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
           openWithdrawActivity();
            }
        });

        linkTopService4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               openBalanceActivity();
            }
        });


    }

    /**
     * Clears every recipient field in AirtimeFragment's statics and turns off points payment, so
     * each airtime flow starts blank.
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
    private void openSchoolFeesActivity() {

        SchoolFeesFragment.clientStamp = "";
        // Clears the shared school accounts list, so the schools screen does not show entries from
        // an earlier visit.
        UserSchoolsFragment.userSchoolAccountsList.clear();
        startActivity(new Intent(getActivity(), InitializeSchoolsActivity.class));

    }
    /**
     * Bill payment needs a logged-in user with at least one linked account. Otherwise the
     * not-activated dialog is shown and nothing opens.
     */
    private void openBillPaymentActivity() {

        if (app.getUser_2().getUserAccounts().isEmpty() || !app.getUser_2().isUserLoggedIn()) {
            Utils.showNotActivatedDialog(getActivity());
        } else {
            // Resets the billers screen's statics: first pager page, accounts fetched again, no
            // return home on back, and the full account list requested.
            InitializeBillersActivity.payViaSimbaPoints = false;
            BillPaymentFragment.clientStamp = "";
            InitializeBillersActivity.pagerPosition = 0;
            InitializeBillersActivity.billerAccountsAlreadyFetched = false;
            InitializeBillersActivity.openHomeOnBackPressed = false;
            InitializeBillersActivity.fetchBillersRequestType = UserBillerAccountsFragment.FETCH_USER_BILLER_ACCOUNTS_REQUEST_TYPE_ALL;
            startActivity(new Intent(getActivity(), InitializeBillersActivity.class));
        }
    }
    /**
     * Opens the recipients list for a normal transfer. invokedFromPesalink is cleared so that a
     * flag left by another entry point does not carry over.
     */
    private void openTransfersActivity() {
        FundsTransferFragment.clientStamp = "";
        UserRecipientsActivity.invokedFromPesalink = false;
        startActivity(new Intent(getActivity(), UserRecipientsActivity.class));

    }

    private void openWithdrawActivity() {
        WithdrawFragment.clientStamp ="";
        startActivity(new Intent(getActivity(), WithdrawActivity.class));

    }


    private void openBalanceActivity() {
        startActivity(new Intent(getActivity(), BalanceEnquiryActivity.class));

    }

	/**
	 * Default handlers for slots 2 to 4, 22, 33, 44 and 7, set before any country set. Every
	 * handler sends the demo number to the demo profile first.
	 */
	private void topServices_() {

		linkTopService2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// The demo check comes first, so the demo account never reaches the real billers
				// flow.
				if (msisdn.contains(Configs.demoPhone)) {
					Utils.demoProfile(getActivity(), app);
				} else if (!app.getUser_2().getUserAccounts().isEmpty()
						&& app.getUser_2().isUserLoggedIn()) {

					// initialize properties of BillersActivity
					InitializeBillersActivity.payViaSimbaPoints = false;
					// These are the same statics openBillPaymentActivity sets, written out inline
					// here.
					BillPaymentFragment.clientStamp = "";
					InitializeBillersActivity.pagerPosition = 0;
					InitializeBillersActivity.billerAccountsAlreadyFetched = false;
					InitializeBillersActivity.openHomeOnBackPressed = false;
					InitializeBillersActivity.fetchBillersRequestType = UserBillerAccountsFragment.FETCH_USER_BILLER_ACCOUNTS_REQUEST_TYPE_ALL;

					Intent initializeBillerflow = new Intent(getActivity(),
							InitializeBillersActivity.class);
					startActivity(initializeBillerflow);

				} else {
					Utils.showNotActivatedDialog(getActivity());
				}
			}
		});

		linkTopService3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				if (msisdn.contains(Configs.demoPhone)) {
					Utils.demoProfile(getActivity(), app);

				} else {
					Intent initializeFTflow = new Intent(getActivity(),
							FundsTransferActivity.class);

					// Sets cashTransferType to 3 and clears the transfer state before the
					// recipients screen opens.
					UserRecipientsActivity.cashTransferType = 3;
					FundsTransferFragment.clientStamp = "";
					UserRecipientsActivity.invokedFromPesalink = false;

					initializeFTflow = new Intent(
							getActivity(),
							UserRecipientsActivity.class);

					startActivity(initializeFTflow);

				}
			}
		});

		// Slot 4 opens mobile money with the code "2".
		linkTopService4.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				if (msisdn.contains(Configs.demoPhone)) {
					Utils.demoProfile(getActivity(), app);
				} else {
					openMpesaActivity("2");
				}
			}
		});

		// Slot 22 opens the deposit screen.
		linkTopService22.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				if (msisdn.contains(Configs.demoPhone)) {
					Utils.demoProfile(getActivity(), app);
				} else {

					displayDepositActivity();

				}
			}
		});

		// Slot 33 starts the QR scanner in the host activity.
		linkTopService33.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				if (msisdn.contains(Configs.demoPhone)) {
					Utils.demoProfile(getActivity(), app);
				} else {

					((HomeActivity) getActivity()).scanQrCode();

				}
			}
		});

		linkTopService44.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (msisdn.contains(Configs.demoPhone)) {
					Utils.demoProfile(getActivity(), app);
				} else {
					openAirtimeActivity();
				}
			}
		});

		// Slot 7 opens the school fees flow.
		linkTopService7.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				if (msisdn.contains(Configs.demoPhone)) {
					Utils.demoProfile(getActivity(), app);
				} else {
					openSchoolFeesActivity();
				}
			}
		});
	}

	private void showComingsoonDialog(String productTitle) {
		// custom dialog
		ContextThemeWrapper ctw = new ContextThemeWrapper(getActivity(),
				android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(ctw);

		LayoutInflater inflater = getLayoutInflater();
		View alertDialogView = inflater.inflate(R.layout.dialog_view_register,
				null);

		TextView txtTitle = (TextView) alertDialogView.findViewById(R.id.title);
		TextView txtSummary = (TextView) alertDialogView
				.findViewById(R.id.summary);
		TextView txtActionOk = (TextView) alertDialogView
				.findViewById(R.id.action_ok);
		TextView txtActionCancel = (TextView) alertDialogView
				.findViewById(R.id.action_cancel);
		CheckBox chkBxTerms = (CheckBox) alertDialogView
				.findViewById(R.id.checkbox_terms);

		chkBxTerms.setVisibility(View.GONE);

		txtSummary.setText(MyApplication
				.getStyledTextFromHtml("Service coming soon"));
		txtTitle.setText(productTitle);
		txtActionOk.setText("OK");
		txtActionCancel.setText("CANCEL");

		txtTitle.setTypeface(tf2);
		txtSummary.setTypeface(tf);
		txtActionOk.setTypeface(tf2);
		txtActionCancel.setTypeface(tf2);
		chkBxTerms.setTypeface(tf);
		txtSummary.setLineSpacing(0, 1.3f);

		alertDialog.setView(alertDialogView);
		resultDialog = alertDialog.create();
		Window window = resultDialog.getWindow();
		WindowManager.LayoutParams wlp = resultDialog.getWindow()
				.getAttributes();
		wlp.gravity = Gravity.CENTER;
		window.setAttributes(wlp);
		window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		resultDialog.setCancelable(true);
		resultDialog.setCanceledOnTouchOutside(true);

		txtActionOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				resultDialog.dismiss();
			}
		});

		txtActionCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				resultDialog.dismiss();
			}
		});
		resultDialog.show();
	}

	/**
	 * Used for every dialing code other than 250, 255, 256 and 257. With no saved services it also
	 * hides the offers banner, and LoadInitialAppDataTask decides later whether the banner comes
	 * back.
	 */
	private void topServices_Ke() {

		// Reloads the saved list on each call, so a refresh picks up services saved elsewhere
		// since the last call.
		userTopServicesArray = UserUtils.fetchUserTopServices(getActivity());
		if (userTopServicesArray.isEmpty()) {
			linearLatest.setVisibility(View.GONE);
			notransactions.setVisibility(View.GONE);
			layoutPromo.setVisibility(View.GONE);
		} else {
			linearLatest.setVisibility(View.GONE);
			notransactions.setVisibility(View.GONE);

			// With saved services, the horizontal row takes the place of the latest-transactions
			// strip.
			horizontalScrollView.setVisibility(View.VISIBLE);
			latesttransactions.setVisibility(View.GONE);
			relViewMore.setVisibility(View.GONE);

			renderTopServices();
		}
	}

	/**
	 * Adds one row per saved service, up to four, and builds the encoded string sent with the next
	 * data load.
	 */
	private void renderTopServices() {

		// Reset first, so the encoded list matches only the rows drawn in this pass.
		userTopServices = "";
		frequenttransactions.removeAllViews();
		// With six saved services only the first four are drawn; with two, both are.
		int userTopServicesDisplayCount = 4;
		int size = userTopServicesArray.size();
		if (size > userTopServicesDisplayCount) {
			// limit to four records
			size = userTopServicesDisplayCount;
		}

		// Display names come from Utils.getCommonServicesList and are refreshed on each pass.
		commonServicesList = Utils.getCommonServicesList();
		for (int i = 0; i < size; i++) {

			try {

				// Each row runs in its own try, so a bad record is logged and the loop moves on to
				// the next one. The row view is added to the list before setupTopServiceView fills
				// it.
				TopService topService = userTopServicesArray.get(i);
				View itemLatestTransaction = LayoutInflater.from(getActivity())
						.inflate(R.layout.item_latest_transaction,
								frequenttransactions, false);

				BezelImageView image = (BezelImageView) itemLatestTransaction
						.findViewById(R.id.img);
				TextView txtImageAlt = (TextView) itemLatestTransaction
						.findViewById(R.id.image_alt);
				TextView txtTitle = (TextView) itemLatestTransaction
						.findViewById(R.id.title);
				TextView txtSummary = (TextView) itemLatestTransaction
						.findViewById(R.id.summary);

				// add view
				frequenttransactions.addView(itemLatestTransaction);

				setupTopServiceView(topService, itemLatestTransaction, image,
						txtTitle, txtSummary, txtImageAlt);

				// Encoding: the first item's params get "#4", the second "#3" and every later one
				// "#2", joined by "^". With params A, B and C the result is "A#4^B#3^C#2", and a
				// fourth item D would add "^D#2".
				if (i == 0) {
					userTopServices = topService.getServiceParams() + "#"
							+ userTopServicesDisplayCount;
				} else if (i == 1) {
					userTopServices = userTopServices + "^"
							+ topService.getServiceParams() + "#"
							+ (userTopServicesDisplayCount - 1);
				} else {
					userTopServices = userTopServices + "^"
							+ topService.getServiceParams() + "#"
							+ (userTopServicesDisplayCount - 2);
				}

			} catch (Exception ex) {
				Log.e(">>>>>", ">>>>>exception:::::" + ex);
			}
		}

		// Runs after the rows, so on this path slot 1 opens the QR scanner. The country sets,
		// which set slot 1 themselves, never reach this method.
		setupQrView();

	}

	/**
	 * Fills one shortcut row from a saved service: a name from the service code, a title naming
	 * the recipient, and either an image or a short text badge.
	 */
	private void setupTopServiceView(final TopService topService,
			View latestTransactionView, ImageView image, TextView txtTitle,
			TextView txtSummary, TextView txtImageAlt) {

		// The raw code stays as the name only if the lookup throws. HashMap.get returns null for
		// an unknown code rather than throwing.
		String serviceName = topService.getServiceCode();
		try {

			serviceName = commonServicesList.get(topService.getServiceCode());
		} catch (Exception ex) {
			Log.e(">>>", ">>>>>>eception::" + ex);

		}
		txtImageAlt.setText(serviceName);

		txtImageAlt.setTextColor(getResources().getColor(R.color.color_white));

		txtTitle.setTextColor(getResources()
				.getColor(R.color.nat_yellow_color));

		txtImageAlt.setTypeface(tf2);
		txtTitle.setTypeface(tf);

		// Sets the service icon, but the view starts hidden and is shown only when a branch below
		// finds a real image.
		image.setImageResource(topService.getImage());
		boolean haveImage = false;

		String recipientAcc = topService.getRecipientAcc();
		recipientAcc.substring(0, Math.min(2, recipientAcc.length()));
		String summary = "";
		// The text badge is the default. showTopServiceImage applies the final choice after the
		// branches.
		image.setVisibility(View.GONE);
		txtImageAlt.setVisibility(View.VISIBLE);

		// Both the row and its image open the same service screen.
		latestTransactionView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				loadTopServiceActivity(topService);
			}
		});

		image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				loadTopServiceActivity(topService);
			}
		});

		recipientAcc = topService.getRecipientAcc();

		// Code ATS, or MPS sent to the user's own phone number, is shown as SELF.
		if (topService.getServiceCode().equals("ATS")
				|| (topService.getServiceCode().equals("MPS") && topService
						.getRecipientAcc().equals(
								app.getUser_2().getPhoneNumber()))) {

			recipientAcc = "SELF";
			txtTitle.setText("SELF");

			// Without a profile picture, the badge text comes from the user's name through
			// Utils.determineTopServiceRecipientImageAlt.
			if (app.getUser_2().getUserImageUrl().equals("")) {

				summary = Utils.determineTopServiceRecipientImageAlt(app
						.getUser_2().getName(), app.getUser_2().getName());

			} else {

				image.setImageBitmap(Utils.generateProfileImageBitmap(app
						.getUser_2().getUserImageUrl(), profileImageWidth,
						profileImageHeight));
				haveImage = true;

			}

		} else if (topService.getServiceCode().equals("ATO")
				|| topService.getServiceCode().equals("MPS")) {

			// A contact photo is loaded only when extra3 holds a photo key and READ_CONTACTS is
			// granted. Otherwise the badge is built from extra2.
			if (!topService.getExtra3().equals("")
					&& ContextCompat
							.checkSelfPermission(getActivity(),
									Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {

				// let's load the image if we have permission
				loadSelectedRecipientImage(topService.getExtra3(), image);
				haveImage = true;
			} else {

				haveImage = false;
				summary = Utils.determineTopServiceRecipientImageAlt(
						topService.getExtra2(), topService.getServiceCode());

			}
			// When extra2 is set, it replaces the account number in the title.
			if (!topService.getExtra2().equals("")) {
				// we are displaying name
				recipientAcc = topService.getExtra2();
			}

		} else if (topService.getServiceCode().equals("BPS")) {

			// BPS rows load a remote image from extra3 with Picasso. Without one, the badge is
			// built from extra.
			if (!topService.getExtra3().equals("")) {

				Picasso.get().load(topService.getExtra3()).into(image);
				haveImage = true;
			} else {

				haveImage = false;
				summary = Utils.determineTopServiceRecipientImageAlt(
						topService.getExtra(), topService.getExtra());

			}
			recipientAcc = topService.getExtra();

		} else if (topService.getServiceCode().equals("MB2BPB")) {

			// The remaining codes have fixed two-letter badges and no image: MB2BPB shows "PB",
			// MB2BPT "BG", ABW "WD", and the transfer codes "FT".
			haveImage = false;
			summary = "PB";
			recipientAcc = topService.getExtra();

		} else if (topService.getServiceCode().equals("MB2BPT")) {

			haveImage = false;
			summary = "BG";
			recipientAcc = topService.getRecipientAcc();

		} else if (topService.getServiceCode().equals("ABW")) {

			haveImage = false;
			summary = "WD";
			recipientAcc = topService.getRecipientAcc();

		} else if (topService.getServiceCode().equals("IFT")
				|| topService.getServiceCode().equals("MB2BB")
				|| topService.getServiceCode().equals("PLNKA2C")
				|| topService.getServiceCode().equals("PLNKA2P")
				|| topService.getServiceCode().equals("PLNKA2A")) {

			haveImage = false;
			summary = "FT";
			recipientAcc = topService.getExtra2();

		}

		showTopServiceImage(image, txtImageAlt, haveImage);

		// Traced for SELF: recipientAcc is "SELF", so the title set to "SELF" above becomes
		// "(SELF)" here. An account "ab12" shows as "(AB12)", and an empty value keeps the earlier
		// title.
		recipientAcc = recipientAcc.toUpperCase();

		if (recipientAcc != null && !recipientAcc.equals("")) {

			txtTitle.setText("(" + recipientAcc + ")");
		}
		txtSummary.setText(summary);

	}

	/**
	 * Shows exactly one of the image and the text badge, never both.
	 */
	private void showTopServiceImage(ImageView image, TextView txtImageAlt,
			boolean haveImage) {

		if (haveImage) {

			// Display image
			image.setVisibility(View.VISIBLE);
			txtImageAlt.setVisibility(View.GONE);
		} else {

			// Display background color and place initials
			image.setVisibility(View.GONE);
			txtImageAlt.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * UserUtils returns null for a service it cannot map, and the tap then does nothing.
	 */
	private void loadTopServiceActivity(TopService topService) {

		Intent activity = UserUtils.getServiceActivityToLoadForTopService(
				getActivity(), topService);
		if (activity != null) {
			// start selected Activity
			startActivity(activity);
		}

	}

	/**
	 * Replaces slot 1's listener with the QR scanner in the host activity.
	 */
	private void setupQrView() {

		linkTopService1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				((HomeActivity) getActivity()).scanQrCode();
			}
		});
	}

	/**
	 * Starts activation for a number that just had an account opened. The product check is on, the
	 * user is not marked as already using the app, and the number is passed through
	 * mobileNumberTemp.
	 */
	private void activateProfileOnAccountCreation(String mobileNumber) {

		// initialize activation properties
		ActivationFragment.profileFetchedBySmsReceiver = false;
		ActivationFragment.forceChangePin = false;
		ActivationFragment.alreadyUsingApp = false;
		ActivationFragment.initiateCheckCustomerProduct = true;
		ActivationFragment.mobileNumberTemp = mobileNumber;
		// start activation
		Intent activation = new Intent(getActivity(), ActivationActivity.class);
		startActivity(activation);
	}

	/**
	 * Chooses the next step of account opening from the stored account flag.
	 */
	private void handleOpenAccLink(final int hasOpenedAccount) {

		// 1. check if user is logged in or guest -> attempt to first log in
		// 2. check if they have verified initated account
		int hasVerifiedAcc = Configs.USER_HAS_VERIFIED_ACCOUNT_FLAG;
		int hasUverifiedAcc = Configs.USER_HAS_UNVERIFIED_ACCOUNT_FLAG;

		// Verified starts activation for the number saved under "PS_USER_PHONE_NUMBER", and
		// unverified shows an information dialog. Any other value sends loggedInMk users to the
		// open-account dialog and everyone else to activation.
		if (hasOpenedAccount == hasVerifiedAcc) {
			// activate profile
			String mobileNumber = settings.getString("PS_USER_PHONE_NUMBER",
					"");
			activateProfileOnAccountCreation(mobileNumber);

		} else if (hasOpenedAccount == hasUverifiedAcc) {
			// show dialog
			final AlertDialog resultDialog = new AlertDialog.Builder(
					getActivity()).create();
			// This local dialog shadows the resultDialog field, and its listener dismisses this
			// local one.
			resultDialog.setTitle(Configs.OPEN_ACCOUNT_DIALOG_HEADER_2);
			resultDialog.setMessage(Html
					.fromHtml(Configs.OPEN_ACCOUNT_DIALOG_SUMMARY_2));
			resultDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Okay",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface di, int which) {
							resultDialog.dismiss();
						}
					});
			resultDialog.show();

		} else {

			if (app.getUser_2().loggedInMk()) {
				// show info dialog
				showOpenAccDialog();
			} else {
				// forward to activation
				openActivationActivity();
			}
		}
	}

	/**
	 * Activation for an existing app user: already-using-app is true, there is no product check
	 * and no preset number. Whether a request was already sent is read from preferences.
	 */
	private void openActivationActivity() {

		// initialize activation properties
		ActivationFragment.profileFetchedBySmsReceiver = false;
		ActivationFragment.forceChangePin = false;
		ActivationFragment.alreadyUsingApp = true;
		ActivationFragment.initiateCheckCustomerProduct = false;
		ActivationFragment.mobileNumberTemp = "";

		ActivationFragment.activationRequestAlreadySent = settings
				.getBoolean("PS_ACTIVATION_REQUEST_ALREADY_SENT", false);

		// start activation
		Intent activation = new Intent(getActivity(), ActivationActivity.class);
		startActivity(activation);
	}

	/**
	 * Restarts from LoadingActivity in a new task with the old task cleared, so the back stack
	 * cannot lead to old screens. overridePendingTransition(0, 0) and FLAG_ACTIVITY_NO_ANIMATION
	 * suppress the transition.
	 */
	public void reloadApplication() {
		// reload the application
		Intent intent = new Intent(getActivity(), LoadingActivity.class);
		getActivity().overridePendingTransition(0, 0);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TASK
				| Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(intent);
	}

	/**
	 * Sets fonts, the two saved images and the three profile links, then hides layoutProfile.
	 * Every caller sets the final visibility after this returns.
	 */
	private void buildProfileCard() {

		txtAccessMobileBanking.setTypeface(tf2);
		txtAccessAnalytics.setTypeface(tf);

		// Letter spacing in ems: 0.1 for the banking label and 0.2 for the analytics label.
		txtAccessMobileBanking.setLetterSpacing(0.1f);
		txtAccessAnalytics.setLetterSpacing(.2f);

		// The image is decoded only when a URL is saved. With an empty URL the layout's default
		// picture stays.
		if (!app.getUser_2().getUserImageUrl().equals("")) {

			Log.e(">>>", ">>>>>>>>>>>>>>here::::setting image :: ");

			imgProfile.setImageBitmap(Utils.generateProfileImageBitmap(app
					.getUser_2().getUserImageUrl(), profileImageWidth,
					profileImageHeight));

			imgProfile.setPadding(0, 0, 0, 0);
		}

		if (!app.getUser_2().getBackImageUrl().equals("")) {

			backimg.setImageBitmap(Utils.generateProfileImageBitmap(app
					.getUser_2().getBackImageUrl(), profileImageWidth,
					profileImageHeight));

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

				((HomeActivity) getActivity()).displayBankingActivity(0);
			}
		});

		imgProfile.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				((HomeActivity) getActivity()).goToUserProfile();
			}
		});

		// Hidden here, so a caller that does not show it afterwards leaves the card invisible.
		layoutProfile.setVisibility(View.GONE);

		if (!app.getUser_2().getDialingCode().equals("250")
				&& !app.getUser_2().getDialingCode().equals("257")
				&& !app.getUser_2().getDialingCode().equals("255")
				&& !app.getUser_2().getDialingCode().equals("256")) {

			// dialing code other than 250, 257, 255 and 256
			txtAccessMobileBanking.setText("MYKASH");

		} else {

			// dialing code 250, 257, 255 or 256
			txtAccessMobileBanking.setText("TRANSACT");
		}

	}

	private void buildKCBStockCard() {

		txtSectionNameKCBCard.setTypeface(tfTitle);
		txtKCBStockName.setText(kcbStock.getStockCode());
		txtKCBStockValue.setText(kcbStock.getValue() + "");

		txtKCBStockName.setTypeface(tf2);
		txtKCBStockValue.setTypeface(tf2);
		txtKCBStockGain.setTypeface(tf2);

		double percentageGain = kcbStock.getPercentageGain();

		if (percentageGain > 0) {

			txtKCBStockGain
					.setTextColor(getResources().getColor(R.color.stock_positive));
			imgKCBStockStats.setImageResource(R.drawable.stock_stats_positive);

		} else if (percentageGain < 0) {

			txtKCBStockGain
					.setTextColor(getResources().getColor(R.color.stock_negative));
			imgKCBStockStats.setImageResource(R.drawable.stock_stats_negative);

		} else {

			txtKCBStockGain
					.setTextColor(getResources().getColor(R.color.theme_color_2));
			imgKCBStockStats.setVisibility(View.INVISIBLE);
		}

		txtKCBStockGain.setText(String.format("%.1f", percentageGain) + "%");

		layoutKCBStockCard.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {

					StockDetailsActivity.currentStock = kcbStock;
					Intent businessActivity = new Intent(getActivity(),
							StockDetailsActivity.class);
					startActivity(businessActivity);
				} catch (Exception ex) {
					Log.e(">>>>>", ">>>>>>>>>>");
				}
			}
		});

	}
    /**
     * adds stock header
     */
    private void addStockHeader() {

        // Builds the stocks header. Both views are inflated against layoutStocks for their layout
        // params and added at the end of the method.
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.home_section_layout_stocks_header, layoutStocks, false);
        View childSeparator = LayoutInflater.from(getActivity()).inflate(R.layout.home_section_layout_separator, layoutStocks, false);
        TextView stockPortfolioHeader = v.findViewById(R.id.stock_portfolio_header);
        TextView stockPortfolioHeaderLabel = v.findViewById(R.id.stock_portfolio_header_label);
        LinearLayout layoutStocksPortfolioChange = v.findViewById(R.id.layout_stock_portfolio_change);
        TextView stockPortfolioChange = v.findViewById(R.id.change_text);
        ImageView changeImage = v.findViewById(R.id.change_image);
        txtSectionNameStocks = v.findViewById(R.id.section_name_stocks);

        txtSectionNameStocks.setTypeface(tfTitle);
        stockPortfolioHeader.setTypeface(tf2);
        stockPortfolioChange.setTypeface(tf);
        stockPortfolioHeaderLabel.setTypeface(tf);

        // In portfolio mode the header shows the total value and the change. Otherwise it shows
        // only the "Stocks" title.
        if (displayStockPortfolio) {

            stockPortfolioHeader.setVisibility(View.VISIBLE);
            layoutStocksPortfolioChange.setVisibility(View.VISIBLE);
            stockPortfolioHeaderLabel.setVisibility(View.VISIBLE);

            StockPortfolio stockPortfolio = new StockPortfolio(lstStocks);

            // Colour and arrow follow the sign of the change. Zero uses the neutral colour and
            // hides the arrow.
            if (stockPortfolio.getPercentageChange() > 0) {
                stockPortfolioChange.setTextColor(getResources().getColor(R.color.stock_positive));
                changeImage.setImageResource(R.drawable.arrow_positive);
                changeImage.setVisibility(View.VISIBLE);
            } else if (stockPortfolio.getPercentageChange() < 0) {
                stockPortfolioChange.setTextColor(getResources().getColor(R.color.stock_negative));
                changeImage.setImageResource(R.drawable.arrow_negative);
                changeImage.setVisibility(View.VISIBLE);
            } else {
                stockPortfolioChange.setTextColor(getResources().getColor(R.color.stock_neutral));
                changeImage.setVisibility(View.GONE);
            }

            // With a total of 1234567.5 and default currency code C, the header reads "C
            // 1,234,567.5".
            stockPortfolioHeader.setText(Utils.getDefaultCurrency(app) + " " + formatter.format(stockPortfolio.getTotalCurrent()));
            // A change of 2.346% prints through "%.2f" as "(2.35%)" after the formatted amount.
            stockPortfolioChange.setText(Utils.getDefaultCurrency(app) + " " + formatter.format(stockPortfolio.getChange()) + " (" + String.format("%.2f", stockPortfolio.getPercentageChange()) + "%)");

            txtSectionNameStocks.setText("Stocks");

        } else {

            stockPortfolioHeader.setVisibility(View.GONE);
            layoutStocksPortfolioChange.setVisibility(View.GONE);
            stockPortfolioHeaderLabel.setVisibility(View.GONE);
            txtSectionNameStocks.setText("Stocks");
        }

        // The whole header opens the portfolio or stocks screen through openStocksActivity.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openStocksActivity();
            }
        });

        // The order of addView calls fixes the card's layout: header, separator, up to three stock
        // rows, then the link row.
        layoutStocks.addView(v);
        layoutStocks.addView(childSeparator);
    }

    /**
     * Opens the portfolio screen in portfolio mode, and otherwise the market list with the
     * keyboard closed.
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
     * Sets the open-account card's title, text and link from the stored account flag. OpenAccTask
     * calls this again after a successful request, so the card moves on to the next step.
     */
    private void buildOpenAccCard() {

        txtOpenAccLink.setTypeface(tf2);
        txtOpenAccSummary.setTypeface(tf);
        txtSectionNameOpenAcc.setTypeface(tfTitle);
        txtOpenAccSummary.setLineSpacing(0, 1.4F);

        // Falls back to USER_HAS_NO_ACCOUNT_FLAG when nothing is stored.
        userHasAccountFlag = settings.getInt("PS_USER_HAS_ACC_KEY", Configs.USER_HAS_NO_ACCOUNT_FLAG);

        String linkName;

        if (userHasAccountFlag == Configs.USER_HAS_VERIFIED_ACCOUNT_FLAG) {

            txtSectionNameOpenAcc.setText("Account Created...");
            txtOpenAccSummary.setText("To proceed you need to link your account to this app by tapping on the Activate App link");
            linkName = "Activate App";
            txtOpenAccLink.setText(linkName);

            // Each listener passes the field's value at click time to handleOpenAccLink.
            layoutOpenAcc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    handleOpenAccLink(userHasAccountFlag);
                }
            });

        } else if (userHasAccountFlag == Configs.USER_HAS_UNVERIFIED_ACCOUNT_FLAG) {

            txtSectionNameOpenAcc.setText("Account Created...");
            txtOpenAccSummary.setText("The next step is to activate your account by depositing an initial amount.");
            linkName = "Activate Account";
            txtOpenAccLink.setText(linkName);

            layoutOpenAcc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    handleOpenAccLink(userHasAccountFlag);
                }
            });
        } else {
            txtSectionNameOpenAcc.setText("Do more...");
            txtOpenAccSummary.setText("Link your account today and do much more - transfer cash, buy airtime, send to M-PESA, pay bills, track your spending, earn points");
            linkName = "Link Account";
            txtOpenAccLink.setText(linkName);

            layoutOpenAcc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    handleOpenAccLink(userHasAccountFlag);
                }
            });
        }
    }

    /**
     * Link row at the bottom of the stocks card. It reads "View my stocks" in portfolio mode and
     * "Track my stocks" for logged-in users, and is hidden for everyone else.
     */
    private void addStockLink() {
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.home_section_layout_stocks_link, layoutStocks, false);
        layoutOpenStocks = v.findViewById(R.id.open_stocks_layout);
        txtOpenStocks = v.findViewById(R.id.open_stocks);
        layoutStocksPortfolio = v.findViewById(R.id.stocks_portfolio_layout);
        txtStocksPortfolio = v.findViewById(R.id.text_stock_portfolio);
        txtOpenStocks.setTypeface(tf2);
        txtStocksPortfolio.setTypeface(tf2);

        if (displayStockPortfolio) {
            layoutStocksPortfolio.setVisibility(View.VISIBLE);
            txtStocksPortfolio.setText("View my stocks");
        } else {
            if (app.getUser_2().isUserLoggedIn() || app.getUser_2().loggedInMk()) {
                layoutStocksPortfolio.setVisibility(View.VISIBLE);
                txtStocksPortfolio.setText("Track my stocks");
            } else {
                // INVISIBLE rather than GONE, so the row keeps its space and the layout does not
                // shift.
                layoutStocksPortfolio.setVisibility(View.INVISIBLE);
            }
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

        layoutStocks.addView(v);
    }

    private void buildStocksCard() {
        // Removes the previous header, rows and link before rebuilding, so each call draws the
        // card only once.
        layoutStocks.removeAllViews();
        addStockHeader();
        int noOfStocks = lstStocks.size();
        // Five stocks give three rows, and two give two.
        if (noOfStocks > 3) {
            noOfStocks = 3;
        }

        for (int i = 0; i < noOfStocks; i++) {
            addStockItem(i);
        }
        addStockLink();
    }


    /**
     * Adds the stock row for index i. In portfolio mode the gain is computed from shares and cost;
     * otherwise the stock's own percentage gain is used.
     */
    private void addStockItem(final int i) {

        View v = LayoutInflater.from(getActivity()).inflate(R.layout.home_section_layout_stock_item, layoutStocks, false);
        TextView stockTitle = v.findViewById(R.id.stock_title);
        TextView stockSummary = v.findViewById(R.id.stock_summary);
        TextView stockValue = v.findViewById(R.id.stock_value);
        TextView stockGain = v.findViewById(R.id.stock_gain);
        ImageView stockStatsImage = v.findViewById(R.id.stats_image);

        Stock stock = lstStocks.get(i);

        stockTitle.setText(stock.getStockCode());
        stockValue.setText(stock.getValue() + "");
        // Without a name, the summary keeps the layout's default text.
        if (null != stock.getStockName()) {
            stockSummary.setText(stock.getStockName());
        }
        stockTitle.setTypeface(tf);
        stockSummary.setTypeface(tfThin);
        stockValue.setTypeface(tf);
        stockGain.setTypeface(tf);

        double percentageGain;

        if (displayStockPortfolio) {
            // Example: 100 shares bought at 20 and now at 25 give 2000 invested and 2500 current,
            // so the gain is (2500 - 2000) / 2000 × 100 = 25.0%. A zero cost or share count
            // divides by zero and yields NaN or infinity; NaN takes the neutral branch below.
            double totalInvested = (stock.getNumberShares()) * stock.getCostPerShare();
            double totalCurrent = stock.getNumberShares() * stock.getValue();
            percentageGain = ((totalCurrent - totalInvested) / totalInvested * 100);

        } else {
            percentageGain = stock.getPercentageGain();
        }
        if (percentageGain > 0) {
            stockGain.setTextColor(getResources().getColor(R.color.stock_positive));
            stockStatsImage.setImageResource(R.drawable.stock_stats_positive);
        } else if (percentageGain < 0) {
            stockGain.setTextColor(getResources().getColor(R.color.stock_negative));
            stockStatsImage.setImageResource(R.drawable.stock_stats_negative);
        } else {
            stockGain.setTextColor(getResources().getColor(R.color.stock_neutral));
            stockStatsImage.setVisibility(View.INVISIBLE);
        }

        // "%.1f" gives "25.0%" for 25 and "-3.5%" for -3.46.
        stockGain.setText(String.format("%.1f", percentageGain) + "%");

        // The listener reads lstStocks.get(i) at tap time, so after a reload it opens whatever
        // stock now sits at index i. The try covers an index that no longer exists.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    StockDetailsActivity.currentStock = lstStocks.get(i);
                    Intent intent = new Intent(getActivity(), StockDetailsActivity.class);
                    startActivity(intent);
                } catch (Exception e) {
                    Log.e(">>>>>", ">>>>>>>>>>");
                }

            }
        });

        layoutStocks.addView(v);

    }

    /**
     * Adds one rate row to the forex card. Both rates go through the shared formatter, so 130.5
     * shows as "130.5" and 1285 as "1,285".
     */
    private void addForexItem(final int i) {

        View v = LayoutInflater.from(getActivity()).inflate(R.layout.home_section_layout_forex_item, layoutStocks, false);
        TextView forexTitle = v.findViewById(R.id.forex_name);
        TextView forexBuying = v.findViewById(R.id.forex_buying);
        TextView forexSelling = v.findViewById(R.id.forex_selling);
        TextView forexBuyingLabel = v.findViewById(R.id.forex_buying_label);
        TextView forexSellingLabel = v.findViewById(R.id.forex_selling_label);
        TextView currencyView = v.findViewById(R.id.currency);

        ForexItem forexItem = lstForexItems.get(i);

        currencyView.setText(forexItem.getCurrencySymbol());
        forexTitle.setText(forexItem.getCurrencyCode());
        forexBuying.setText(formatter.format(forexItem.getBuying()));
        forexSelling.setText(formatter.format(forexItem.getSelling()));

        forexTitle.setTypeface(tf3);
        forexBuying.setTypeface(tf);
        forexSelling.setTypeface(tf);
        forexBuyingLabel.setTypeface(tf);
        forexSellingLabel.setTypeface(tf);
        currencyView.setTypeface(tf);

        layoutForex.addView(v);

    }

    private void addForexLink() {
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.home_section_layout_forex_link, layoutStocks, false);
        TextView openForex = v.findViewById(R.id.open_forex);
        openForex.setTypeface(tf2);

        layoutForex.addView(v);

    }

    /**
     * adds forex header
     */
    private void addForexHeader() {

        // Header of the forex card, followed by a separator. The negotiate icon opens the
        // negotiation dialog, and the title opens the full forex screen.
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.home_section_layout_forex_header, layoutStocks, false);
        View childSeparator = LayoutInflater.from(getActivity()).inflate(R.layout.home_section_layout_separator, layoutStocks, false);

        txtSectionNameForex = v.findViewById(R.id.section_name_forex);
        linkNegotiate = v.findViewById(R.id.negotiate_image);

        txtSectionNameForex.setTypeface(tfTitle);

        linkNegotiate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNegotiateDialog();
            }
        });

        txtSectionNameForex.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((HomeActivity) getActivity()).displayForexActivity();
            }
        });


        layoutForex.addView(v);
        layoutForex.addView(childSeparator);
    }

    /**
     * method to build forex card
     */
    private void buildForexCard() {
        // Removes the old rows first. Every rate in lstForexItems is shown; there is no cap as on
        // the stocks card.
        layoutForex.removeAllViews();
        addForexHeader();

        for (int i = 0; i < lstForexItems.size(); i++) {
            addForexItem(i);
        }
        addForexLink();

        // Tapping anywhere on the card also opens the forex screen.
        layoutForex.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HomeActivity) getActivity()).displayForexActivity();
            }
        });

    }

    /**
     * Updates the symbol and flag of the chosen currency. Amounts already typed are not converted
     * again until the next edit.
     */
    private void setSelectedForexItem() {
        txtFromCurrency.setText(selectedForexItem.getCurrencySymbol());
        imgFromCurrency.setImageResource(selectedForexItem.getForexItemImageResource());
    }

    private void getSimInfo() {
        TelephonyManager phoneManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);

        phoneManager.getDeviceId();
        phoneManager.getSimSerialNumber();
        phoneManager.getLine1Number();
        phoneManager.getSubscriberId();

    }

    /**
     * Needs lstForexItems to be non-empty because it reads index 0. displayMarketsData only calls
     * it after that check.
     */
    private void buildForexCalculatorCard() {
        setForexCalculatorTextListeners();
        // The first shown rate becomes the default currency each time the card is built, replacing
        // any earlier pick from the dialog.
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
     * Replaces the watcher objects. Removing a watcher that is null or not attached leaves the
     * listener list unchanged, so the first call does nothing here.
     */
    private void setForexCalculatorTextListeners() {
        txtFromAmount.removeTextChangedListener(forexTextWatcherFrom);
        txtToAmount.removeTextChangedListener(forexTextWatcherTo);
        forexTextWatcherFrom = new ForexFromTextWatcher();
        forexTextWatcherTo = new ForexToTextWatcher();
        // Only the from-field watcher is attached here. ForexFromTextWatcher attaches the to-field
        // watcher when it re-adds both after its first run.
        txtFromAmount.addTextChangedListener(forexTextWatcherFrom);
    }

    private void installGooglePlayServices() {
        Utils.openGooglePlayServices(getActivity());
    }

    /**
     * Shows the map card, an install prompt or nothing at all, and wires the card's links.
     */
    private void buildMapCard() {

        // getExternalCacheDir returns null when shared storage is unavailable, and the map card is
        // then hidden.
        if (getActivity().getExternalCacheDir() == null) {
            layoutMap.setVisibility(View.GONE);
        } else {


            // One-shot: the flag is cleared, so a later build tries the map again.
            if (googlePlayServicesNotInstalled) {
                googlePlayServicesNotInstalled = false;
                layoutMap.setVisibility(View.VISIBLE);
                layoutMapFragmentHolder.setVisibility(View.GONE);
                txtTimeToNearest.setText("Cannot load map");
                txtNearestBankingLocation.setVisibility(View.GONE);
                txtViewLocations.setText("Install Google Play Services");

                layoutMap.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        installGooglePlayServices();
                    }
                });
            } else {
                // A new map fragment is created on every call, and replace swaps out any earlier
                // one in the holder.
                mMapFragment = CustomMapFragment.newInstance();
                // The lambda only stores the map; onMapReady is what reads mMap.
                mMapFragment.getMapAsync(googleMap -> mMap = googleMap);
                getChildFragmentManager().beginTransaction().replace(R.id.map_fragment_holder, mMapFragment).commit();
                // Initializes the Maps API so marker icon factories can be used before the map
                // draws.
                MapsInitializer.initialize(getActivity());

                txtViewLocations.setTypeface(tf2);
                txtTimeToNearest.setTypeface(tf2);
                txtNearestBankingLocation.setTypeface(tf2);

                // With location on, opens the find-us screen. With it off, opens location settings
                // and sets reloadMap.
                layoutOpenLinkMap.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if (Utils.isLocationServiceEnabled(getActivity())) {
                            ((HomeActivity) getActivity()).openFindUsActivity();
                        } else {
                            openLocationSettingsActivity();
                        }
                    }
                });

                // The place name, the time line and the whole card all route through
                // onNearestBankLocationLinkClicked.
                txtNearestBankingLocation.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onNearestBankLocationLinkClicked();
                    }
                });

                txtTimeToNearest.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onNearestBankLocationLinkClicked();
                    }
                });

                layoutMap.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onNearestBankLocationLinkClicked();
                    }
                });
            }
        }

    }

    /**
     * With location off, sends the user to settings, which sets reloadMap so the card is rebuilt
     * on return.
     */
    private void onNearestBankLocationLinkClicked() {
        if (Utils.isLocationServiceEnabled(getActivity())) {
            openNearestBankLocation();
        } else {
            openLocationSettingsActivity();
        }
    }

    /**
     * Opens the find-us screen on the nearest location and logs its name and location to
     * analytics. Nothing happens while the list is empty.
     */
    private void openNearestBankLocation() {

        if (Utils.isLocationServiceEnabled(getActivity())) {
            if (!bankLocations.isEmpty()) {
                FindUsActivity.showNearestLocation = true;
                // The list object itself is handed over, not a copy, so later additions by
                // FetchNearbyLocationsTask appear there too.
                FindUsActivity.nearestBankLocationsOriginalList = bankLocations;
                Intent intent = new Intent(getActivity(), FindUsActivity.class);
                startActivity(intent);

                Bundle bundle = new Bundle();
                // Index 0 is the nearest entry, as ordered by the server.
                bundle.putString("name", bankLocations.get(0).getName());
                bundle.putString("location", bankLocations.get(0).getLocation());
                mFirebaseAnalytics.logEvent("open_nearest_bank_location", bundle);
            }

        } else {
            ((HomeActivity) getActivity()).openFindUsActivity();
        }
    }

    /**
     * Reloads the whole host activity when another screen has asked for a rebuild.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.e("APP>>", ">>>>>>>>>>>>>>>>>>>>>>>>>>>>Reload  >>>>>>>>>>" + reloadMap);
        if (getActivity() == null) {
            Log.i("APP>>", ">>>>>>>>>>>>>>>>>>>>>>>>>>>>Activity is null >>>>>>>>>>");
        }

        // Re-reads the application object if onActivityCreated has not set it yet.
        if (app == null) {
            app = (MyApplication) getActivity().getApplication();
        }

        //reload the activity if the map needs reloading
        if (reloadMap) {
            // Only one flag is handled per resume. If both are set, REBUILD_STOCKS_CARD stays true
            // and causes another reload at the next resume.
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
     * Called once the map can be used. It sets myPosition, moves the camera, installs the tap
     * handlers and starts the nearby-location fetch.
     */
    @Override
    public void onMapReady() {

        Location ulocation = null;
        try {
            ulocation = ((HomeActivity) getActivity()).getUserLocation();
            // With no known user location, myPosition falls back to the default coordinates. If
            // getUserLocation throws, myPosition keeps its earlier value, which may still be null.
            myPosition = ulocation != null ? new LatLng(ulocation.getLatitude(), ulocation.getLongitude()) : new LatLng( 0.4,37.85);
        } catch (Exception e) {
        }

        // The map setup runs only when the map card is enabled, but the nearby fetch below runs
        // either way.
        if (homeCards.showMap()){

            layoutMap.setVisibility(View.VISIBLE);

            try {
                mMap.getUiSettings().setZoomControlsEnabled(false);
                mMap.getUiSettings().setMyLocationButtonEnabled(true);

                // Starts at the default coordinates and switches to the user's location when one
                // exists.
                CameraUpdate center = CameraUpdateFactory.newLatLng(new LatLng( 0.4,37.85));

                if (ulocation != null) {
                    center = CameraUpdateFactory.newLatLng(new LatLng(ulocation.getLatitude(), ulocation.getLongitude()));
                    myPosition = new LatLng( ulocation.getLatitude(),ulocation.getLongitude());
                }

                // The camera jumps to the centre first, and the zoom to 12.6 then animates.
                CameraUpdate zoom = CameraUpdateFactory.zoomTo(12.6F);

                mMap.moveCamera(center);
                mMap.animateCamera(zoom);

                // Taps on the map open the nearest location only while location services are on.
                mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                    @Override
                    public void onMapClick(LatLng latLng) {
                        if(Utils.isLocationServiceEnabled(getActivity()))
                            openNearestBankLocation();
                    }
                });

                mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                    @Override
                    public boolean onMarkerClick(Marker marker) {
                        if (Utils.isLocationServiceEnabled(getActivity()))
                            openNearestBankLocation();

                        // Returning true consumes the marker tap, so the map's default info window
                        // and camera move do not run.
                        return true;
                    }
                });

            } catch (Exception e){

            }
        } else layoutMap.setVisibility(View.GONE);

        // If myPosition is null here, the exception is swallowed and no nearby fetch starts.
        try {
            // Publishes the position to HomeActivity's statics before the fetch uses it.
            setUserLocation(myPosition.latitude, myPosition.longitude);
            fetchNearbyLocations(myPosition.latitude, myPosition.longitude);
            lstNews.isEmpty();
        } catch (Exception e){}
    }

    private void setUserLocation(double myLat, double myLon){
        HomeActivity.userLatitude = myLat;
        HomeActivity.userLongitude = myLon;
    }

    /**
     * Wires the call, share and email links. The phone number and email address are read from
     * appConfigs at tap time, so server-supplied values are used once the data load has finished.
     */
    private void buildContactUsCard(){

        linkCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_CALL needs CALL_PHONE at runtime. When it is missing, this tap only
                // requests it and does not dial.
                if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED){
                    ActivityCompat.requestPermissions(getActivity(),new String[]{android.Manifest.permission.CALL_PHONE},PERMISSIONS_CALL_PHONE_REQUEST_CODE);
                }else{
                    callUs(appConfigs.getPhoneNumber());
                }
            }
        });

        linkShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               // Sharing goes through the host activity. Any failure, including a host that is not
               // HomeActivity, shows a toast.
               try {
                    ((HomeActivity)getActivity()).shareApp();
                } catch (Exception e){
                    Toast.makeText(getActivity(), "Sorry an error occurred while opening that link", Toast.LENGTH_LONG).show();
                }
            }
        });

        linkEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    sendEmail(appConfigs.getEmailAddress(), "Enquiry from KCB App User","");

                } catch (Exception e){
                    Toast.makeText(getActivity(), "A problem occurred while trying invoke the email app", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Fills the three property rows from mortgageProperties, which must hold at least three
     * entries.
     */
    private void buildMortgageCard(){

        // Price formatter
        DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        // Local formatter that shadows the field and is set up the same way, so 3500000 prints as
        // "3,500,000".
        DecimalFormatSymbols symbols = formatter.getDecimalFormatSymbols();
        symbols.setGroupingSeparator(',');
        formatter.setDecimalFormatSymbols(symbols);

        // Picasso loads the images asynchronously into the headline views.
        Picasso.get().load(mortgageProperties.get(0).getImageFileName()).into(imgMortgageHeadline1);
        Picasso.get().load(mortgageProperties.get(1).getImageFileName()).into(imgMortgageHeadline2);
        Picasso.get().load(mortgageProperties.get(2).getImageFileName()).into(imgMortgageHeadline3);

        txtMortgageHeadlineTitle1.setText(mortgageProperties.get(0).getTitle());
        txtMortgageHeadlineTitle2.setText(mortgageProperties.get(1).getTitle());
        txtMortgageHeadlineTitle3.setText(mortgageProperties.get(2).getTitle());

        txtMortgageSummary1.setText(mortgageProperties.get(0).getLocation() + "- 1.8 miles");
        txtMortgageSummary2.setText(mortgageProperties.get(1).getLocation());
        txtMortgageSummary3.setText(mortgageProperties.get(2).getLocation());

        // Each price line is the currency code, a space and the grouped price.
        txtMortgagePrice1.setText(mortgageProperties.get(0).getCurrency() + " " + formatter.format(mortgageProperties.get(0).getPrice()));
        txtMortgagePrice2.setText(mortgageProperties.get(1).getCurrency() + " " + formatter.format(mortgageProperties.get(1).getPrice()));
        txtMortgagePrice3.setText(mortgageProperties.get(2).getCurrency() + " " + formatter.format(mortgageProperties.get(2).getPrice()));

        txtMortgageHeadlineTitle1.setTypeface(tf2);
        txtMortgageHeadlineTitle2.setTypeface(tf2);
        txtMortgageHeadlineTitle3.setTypeface(tf2);
        txtMortgageSummary1.setTypeface(tf);
        txtMortgageSummary2.setTypeface(tf);
        txtMortgageSummary3.setTypeface(tf);
        txtMortgagePrice1.setTypeface(tf);
        txtMortgagePrice2.setTypeface(tf);
        txtMortgagePrice3.setTypeface(tf);

        txtMortgageSummary1.setLineSpacing(0,1.2f);
        txtMortgageSummary2.setLineSpacing(0,1.2f);
        txtMortgageSummary3.setLineSpacing(0,1.2f);

        txtOpenMortgage.setTypeface(tf2);
        txtSectionNameMortgage.setTypeface(tfTitle);

        // Add listener for the more section
        layoutOpenMortgage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HomeActivity)getActivity()).displayMortgageActivity();
            }
        });
        txtSectionNameMortgage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HomeActivity)getActivity()).displayMortgageActivity();
            }
        });

        // Add listeners for the mortgage items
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

        // The third row is filled and wired but then hidden, so only two properties show.
        layoutMortgageItem3.setVisibility(View.GONE);

        // Ends the loading state once the card is filled.
        layoutLoading.setVisibility(View.GONE);
        imgProfile.setVisibility(View.VISIBLE);
    }

    /**
     * Opens the details screen for the property at the given index. DestinationDetailsActivity
     * receives it through a static field set first.
     */
    private void openMortgageItem(int index) {
        // Open mortgage details activity for the selected mortgage
        try {
            DestinationDetailsActivity.currentMortgage = mortgageProperties.get(index);
            startActivity(new Intent(getActivity(), DestinationDetailsActivity.class));

            // Attach mortgage details on the analytics request
            Bundle bundle = new Bundle();
            // Logs an analytics VIEW_ITEM event with id, title, price, currency and origin "Home".
            // An out-of-range index throws before anything starts and is swallowed.
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, String.valueOf(DestinationDetailsActivity.currentMortgage.getEventID()));
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, DestinationDetailsActivity.currentMortgage.getTitle());
            bundle.putString(FirebaseAnalytics.Param.VALUE, String.valueOf(DestinationDetailsActivity.currentMortgage.getPrice()));
            bundle.putString(FirebaseAnalytics.Param.CURRENCY, DestinationDetailsActivity.currentMortgage.getCurrency());
            bundle.putString("item_opened_from", "Home");
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);
        } catch (Exception e){}

    }

    /**
     * Sets up the offers pager with a new adapter on every call, and wires the title, the more
     * link and the close icon.
     */
    private void buildOffersCard(){

        txtSectionNamePromo.setTypeface(tfTitle);
        txtLinkPromo.setTypeface(tf2);

        // The title and the more link are hidden, so only the pager and the close icon show.
        txtSectionNamePromo.setVisibility(View.GONE);
        linkOpenMoreOffers.setVisibility(View.GONE);

        txtSectionNamePromo.setText(offersCardTitle);

        offersAdapter = new OffersAdapter(getChildFragmentManager());
        offersPager.setAdapter(offersAdapter);

        // Set listeners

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

        // The close icon asks for confirmation before turning the banner off.
        imgCancelBanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showConfirmationDialog();
            }
        });
    }

    /**
     * Disables every view under layoutTopView, the static root, while the overlay is up.
     */
    public void disabled() {
        Utils.setViewAndChildrenEnabled(HomeFragment.layoutTopView, false);
    }

    /**
     * Static so it can restore the tree without an instance.
     */
    public static void enabled() {
        Utils.setViewAndChildrenEnabled(HomeFragment.layoutTopView, true);
    }

    /**
     * Builds the banner confirmation as a view added to HomeActivity.confirmScreen rather than as
     * a Dialog, and disables the home views beneath it.
     */
    private void showConfirmationDialog() {
        // checkExit is 1 while the overlay shows, and either button sets it back to 0.
        HomeActivity.checkExit = 1;
        disabled();
        HomeActivity.confirmScreen.setVisibility(View.VISIBLE);
        final View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_view_banner, HomeActivity.confirmScreen, false);
        TextView txtTitle = (TextView) dialogView.findViewById(R.id.txtTitle);
        txtTitle.setTypeface(tf);
        txtTitle.setText("Stop receiving \n latest deals and products \n from National Bank ?");
        LinearLayout btnCancel = (LinearLayout) dialogView.findViewById(R.id.cancel);//Find view for "Cancel" button
        LinearLayout btnProceed = (LinearLayout) dialogView.findViewById(R.id.proceed);//Find view for "Proceed" button
        HomeActivity.confirmScreen.addView(dialogView);
        btnProceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                notransactions.setVisibility(View.VISIBLE);
                layoutPromo.setVisibility(View.GONE);
                // Stored so later loads skip the offers banner. apply writes the file in the
                // background.
                editor.putBoolean("PS_LOAD_PROMO_BANNER", false);
                editor.apply();
                // Both buttons remove this view, hide the overlay and re-enable the home views, in
                // that order.
                HomeActivity.confirmScreen.removeView(dialogView);
                HomeActivity.confirmScreen.setVisibility(View.GONE);
                enabled();
                HomeActivity.checkExit =0;
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HomeActivity.confirmScreen.removeView(dialogView);
                HomeActivity.confirmScreen.setVisibility(View.GONE);
                enabled();
                HomeActivity.checkExit =0;
            }
        });

    }

    private void buildDealsCard(){

        txtSectionNameDeals.setTypeface(tfTitle);
        txtLinkDeals.setTypeface(tf2);

        txtSectionNameDeals.setText("Deals");

        // A new adapter is created on every call, backed by the static deals list.
        dealsAdapter = new DealsAdapter(getChildFragmentManager());
        dealsPager.setAdapter(dealsAdapter);

        // Set listeners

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

    private void openOffersActivity() {
        try {
            // Any exception from starting the screen or sending the report through HomeActivity
            // shows a toast.
            startActivity(new Intent(getActivity(), OffersActivity.class));
            ((HomeActivity)getActivity()).sendGoogleAnalyticsReport("open_promos_section");
        } catch (Exception e) {
            Toast.makeText(getActivity(), "Sorry, a problem occurred while opening offers.", Toast.LENGTH_LONG).show();
        }
    }

    private void openDealsActivity() {
        try {
            startActivity(new Intent(getActivity(), DealsActivity.class));
            ((HomeActivity)getActivity()).sendGoogleAnalyticsReport("open_deals_section");
        } catch (Exception e) {
            Toast.makeText(getActivity(), "Sorry, a problem occurred while opening deals.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Fills the two news rows from lstNews, which must hold at least two entries.
     */
    private void buildNewsCard(){

        Picasso.get().load(lstNews.get(0).getImageFileName()).into(imgNewsHeadline1);
        Picasso.get().load(lstNews.get(1).getImageFileName()).into(imgNewsHeadline2);

        txtNewsHeadlineTitle1.setText(lstNews.get(0).getTitle());
        txtNewsHeadlineTitle2.setText(lstNews.get(1).getTitle());

        // The summary line shows each item's date through Utils.formatDate.
        txtNewsSummary1.setText(Utils.formatDate(lstNews.get(0).getDate()));
        txtNewsSummary2.setText(Utils.formatDate(lstNews.get(1).getDate()));

        txtNewsHeadlineTitle1.setTypeface(tfThin);
        txtNewsHeadlineTitle2.setTypeface(tfThin);
        txtNewsSummary1.setTypeface(tfThin);
        txtNewsSummary2.setTypeface(tfThin);

        txtOpenHeadlines.setTypeface(tf2);
        txtSectionNameNewsCard.setTypeface(tfTitle);

        txtSectionNameNewsCard.setText(HOME_FRAGMENT_HEADLINES_TITLE);

        // Set listeners

        layoutOpenHeadlines.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HomeActivity)getActivity()).displayNewsActivity();
            }
        });

        txtSectionNameNewsCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HomeActivity)getActivity()).displayNewsActivity();
            }
        });

        // Add listeners for the news items
        layoutNews1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tap exceptions are swallowed here, and openNewsItem also catches its own.
                try {
                    openNewsItem(0);
                } catch (Exception e){}
            }
        });
        layoutNews2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    openNewsItem(1);
                } catch (Exception e){}
            }
        });

        // Ends the loading state.
        layoutLoading.setVisibility(View.GONE);
        imgProfile.setVisibility(View.VISIBLE);
    }

    private void shareApp() {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "NationalBank App");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, "Bank on the go with the National Bank Mobile App - https://play.google.com/store/apps/details?id=ke.co.nationalbank.android");
        startActivity(Intent.createChooser(sharingIntent, "Share via"));
    }

    /**
     * Dials directly. ACTION_CALL needs CALL_PHONE at run time; without it startActivity throws
     * SecurityException, which the catch turns into a toast. A number such as 123 becomes the URI
     * "tel:123".
     */
    private void callUs(String number) {
        try {
            Intent callIntent = new Intent(Intent.ACTION_CALL);//use ACTION_CALL class
            callIntent.setData(Uri.parse("tel:"+ number));    //this is the phone number calling
            startActivity(callIntent);  //call activity and make phone call
        } catch (Exception e){
            Toast.makeText(getActivity(), "A problem occurred while trying make the call", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Opens a chooser of email apps with the recipient, subject and body already filled in.
     */
    private void sendEmail(String recipient, String subject, String message) {
        try {
            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            // EXTRA_EMAIL takes an array of addresses, hence the one-element array.
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { recipient });
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            emailIntent.putExtra(Intent.EXTRA_TEXT, message);
            // The "message/rfc822" type limits the chooser to apps that handle email.
            emailIntent.setType("message/rfc822");
            startActivity(Intent.createChooser(emailIntent, "Choose an Email client :"));
        } catch (Exception e){
            Toast.makeText(getActivity(), "A problem occurred while trying invoke the email app", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * First step of drawing the route: downloads the directions JSON and hands it, with the
     * location type, to PlotDirectionParserTask.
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

            // Runs on a worker thread. A failure leaves data as "".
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

            try {
                // The location type goes with the result into the parser task.
                // Parsing starts as a second task from the UI thread. A failed download hands the parser
                // an empty string.
                PlotDirectionParserTask parserTask = new PlotDirectionParserTask(type);

                // Invokes the thread for parsing the JSON data
                parserTask.execute(result);

            } catch (Exception e) {
                Log.e(">>>>>>>ERROR>>>>>>", ">>>>>>>>>>>>>>>>>>>>>>>>>an error has occurred>>>>>>>>>>>>>>");
            }

        }
    }

    /**
     * Items are saved from the last to the first, so the head of the list is written last. The
     * result is always null.
     *
     * Saves the given news events on a background thread.
     */
    public class PersistNewsEventsTask extends AsyncTask<String, Void, Boolean> {
        /**
         * Events to write, held by reference as passed in.
         */
        ArrayList<Event> eventsToSave = new ArrayList<Event>();

        public PersistNewsEventsTask(ArrayList<Event> eventsToSave) {
            this.eventsToSave = eventsToSave;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // save from the end of the list back to its head
            for (int i = eventsToSave.size() - 1; i >= 0; i--) {
                // Each event is saved through Utils.saveNewsItem with the activity as context.
                Event currentItem = eventsToSave.get(i);
                Utils.saveNewsItem(getActivity(), currentItem);
            }
            return null;
        }
    }

    /**
     * Decides whether to fetch from the server or to rebuild the cards from lists already in
     * memory.
     */
    private void initializeApp(boolean forceRefresh) {
        // Fetches when forced or when an enabled card has fewer than two items. Example: headlines
        // on, digest 0 and lstNews 1 gives 1 < 2, so a fetch starts. With both news lists at
        // exactly 2 there is no fetch, since 2 < 2 is false, and no news card either, since
        // building needs more than two.
        if (forceRefresh || (homeCards.showHeadlines() && (digestNewsList.size() < 2) && (lstNews.size() < 2))
                || (homeCards.showStocks() && (lstStocks.size() < 2))
                || (homeCards.showForex() && (lstForexItems.size() < 2))) {
            // call for new data from the server
            new InitializeTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        } else {

            // Digest items take precedence over lstNews. They are copied in, then cleared, so the
            // next call does not copy them again.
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

                // This branch runs only when neither news list holds more than two items.
                // displayMarketsData is called after the news and digest handling.
                if (digestStockList.size() > 2) {
                    // The stock and forex digests are consumed only on this branch. When news is
                    // built above, they stay in place for a later call.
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
            // refresh UI !
            displayMarketsData();

        }
    }


    /**
     * Chooses the bills card content. For dialing code 256 it returns at once and leaves the card
     * as it was.
     */
    private void buildBillsCard() {
        if(app.getUser_2().getDialingCode().equals("256"))
            return;
        txtSectionNameBills.setTypeface(tf);

        // Saved biller accounts take priority over the general billers list.
        if (!userBillerAccountsList.isEmpty()) {
            // Saved accounts show under "MY BILLS". With none saved, the general billers list
            // shows under "PAY BILL", and with neither, the card is hidden.
            layoutBillers.setVisibility(View.VISIBLE);
            buildUserBillsCard(true);
            txtSectionNameBills.setText("MY BILLS");
            txtOpenBillers.setText("MORE BILLS");

        } else if (!billersList.isEmpty()) {
            layoutBillers.setVisibility(View.VISIBLE);
            buildUserBillsCard(false);
            txtSectionNameBills.setText("PAY BILL");
            txtOpenBillers.setText("MORE BILLS");

        } else {
            layoutBillers.setVisibility(View.GONE);
        }

        txtOpenBillers.setTypeface(tf);

        // The more link opens the billers page in the host activity, whichever list was shown.
        layoutOpenBillers.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((HomeActivity) getActivity()).openBillersPage();
            }
        });

    }


    /**
     * Stops the refresh spinner and redraws the market cards from the current lists. Cards with
     * empty lists are neither built nor hidden, so they keep their earlier visibility. Exceptions
     * are only logged.
     */
    private void displayMarketsData() {
        try {
            // hide loading box
            layoutRefresh.setRefreshing(false);
            layoutLoading.setVisibility(View.GONE);
            imgProfile.setVisibility(View.VISIBLE);
            if (!lstStocks.isEmpty()) {
                buildStocksCard();
                layoutStocks.setVisibility(View.VISIBLE);
            }
            if (!lstForexItems.isEmpty()) {
                buildForexCard();
                layoutForex.setVisibility(View.VISIBLE);
                // The calculator is built only when there are rates to convert and the card is
                // enabled.
                if (homeCards.showForexCalculator()) {
                    buildForexCalculatorCard();
                    layoutForexCalculator.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            Log.i(">>>>>>>>", ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
        }
    }

    private void fetchNearbyLocations(double latitude, double longitude) {
        // Uses the thread pool, so the fetch runs alongside other tasks. Plain execute() would
        // queue it behind them on the serial executor.
        new FetchNearbyLocationsTask(latitude, longitude).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Fills the map card's text from the nearest location and starts the route, or shows a prompt
     * to turn location on.
     */
    private void setNearestBankLocationInfo(BankLocation nearestBranch) {

        if (Utils.isLocationServiceEnabled(getActivity())) {

            String time = "Nearest location";
            // The type picks the label: branch, ATM, agent, or "Nearest location" for any other
            // type.
            if (nearestBranch.getType() == BankLocation.TYPE_BRANCHES) {
                time = "Nearest branch";

            } else if (nearestBranch.getType() == BankLocation.TYPE_ATMS) {
                time = "Nearest ATM";

            } else if (nearestBranch.getType() == BankLocation.TYPE_AGENTS) {
                time = "Nearest Bank Agent";
            }

            txtNearestBankingLocation.setText(nearestBranch.getName());
            txtTimeToNearest.setText(time);

            // draw the route from the current position when it is known
            if (myPosition != null) {
                LatLng pos = new LatLng(nearestBranch.getLatitude(), nearestBranch.getLongitude());
                plotCurrentToDestination(myPosition, pos, nearestBranch.getType());

            }

        } else {
            // With location off, the map holder is hidden and the card becomes a prompt, and the
            // card's link then leads to settings.
            txtTimeToNearest.setText("Turn on Location");
            txtNearestBankingLocation.setText("To see nearby branches, ATMs and MTAANI agents, turn on location");
            txtViewLocations.setText("Settings");
            txtNearestBankingLocation.setTypeface(tf);
            txtNearestBankingLocation.setLineSpacing(0, 1.3f);
            txtNearestBankingLocation.setTextColor(getResources().getColor(R.color.text_50));
            layoutMapFragmentHolder.setVisibility(View.GONE);

        }

    }

    private void openLocationSettingsActivity() {
        // Set before leaving, so onResume reloads the activity when the user comes back.
        reloadMap = true;
        Intent callGPSSettingIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        getActivity().startActivity(callGPSSettingIntent);
    }

    /**
     * Starts the route: builds the directions URL and runs the download, which passes its result
     * on to the parser.
     */
    private void plotCurrentToDestination(LatLng position, LatLng destination, int type) {
        // Creating a new non-ui thread task to download json data
        PlotDirectionDownloadTask downloadTask = new PlotDirectionDownloadTask(type);
        // Getting URL to the Google Directions API
        String url = ServerCommunication.getDirectionsUrl(position, destination);

        // execute() uses the process-wide serial executor, so the download waits behind other
        // serially run tasks such as FetchBillRequestTask.
        downloadTask.execute(url);

    }

    /**
     * Fits the camera to every point of the route with 50 pixels of padding.
     * LatLngBounds.Builder.build throws IllegalStateException when no point was included, and the
     * caller's try catches it.
     */
    private void adjustZoomToFitPolyLine(PolylineOptions rectLine) {
        List<LatLng> myPolyline = rectLine.getPoints();
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (LatLng latLng : myPolyline) {
            builder.include(latLng);
        }
        mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 50));
    }

    protected void saveNewsEventsLocally(ArrayList<Event> eventsToSave) {
        // Runs on the default serial executor.
        new PersistNewsEventsTask(eventsToSave).execute();
    }

    /**
     * Opens the full view of the news item at the given position.
     */
    private void openNewsItem(int currentCategoryEventPosition) {
        try {
            // FullEventActivity gets a copy of lstNews, so later reloads of lstNews do not change
            // the list that screen shows.
            FullEventActivity.quickEvents = new ArrayList<Event>(lstNews);
            Event currentEvent = lstNews.get(currentCategoryEventPosition);

            FullEventActivity.currentEvent = currentEvent;
            FullEventActivity.currentCategoryEventPosition = currentCategoryEventPosition;
            // The full view is told to return home when it is closed.
            FullEventActivity.returnHomeOnBackPressed = true;

            Intent showFullItem = new Intent(getActivity(), FullEventActivity.class);
            startActivity(showFullItem);

            // the user just opened a news item from the home page, log it
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, String.valueOf(currentEvent.getEventID()));
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, currentEvent.getTitle());
            bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, currentEvent.getCategoryName());
            bundle.putString("item_opened_from", "Home");

            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);

        } catch (Exception e) {
            Log.e(">>>>>", ">>>>>>>>>ERROR>>>>");
        }

    }

    private void showForexConverterDialog() {
        // custom dialog
        toForexItemAdapter = new ForexItemAdapter(getActivity(), lstForexItems_original);
        // Dialog listing the currencies from lstForexItems_original. Picking one updates the
        // calculator through the row listener in ForexItemAdapter.
        ContextThemeWrapper cw = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(cw);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View formElementsView = inflater.inflate(R.layout.select_user_account, null, false);
        ListView list_profile = (ListView) formElementsView.findViewById(R.id.list_profile);

        LayoutInflater inflater2 = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View headerView = inflater2.inflate(R.layout.select_forex_dialog_header, null, false);
        TextView title = (TextView) headerView.findViewById(R.id.header);
        title.setTypeface(tf2);
        // The header is added before setAdapter, because older ListView versions reject headers
        // added afterwards. Rows set their own click listeners, so the header at position 0 does
        // not shift the selection.
        list_profile.addHeaderView(headerView);

        list_profile.setAdapter(toForexItemAdapter);

        alertDialog.setView(formElementsView);

        forexConverterDialog = alertDialog.create();
        Window window = forexConverterDialog.getWindow();
        WindowManager.LayoutParams wlp = forexConverterDialog.getWindow().getAttributes();

        wlp.gravity = Gravity.CENTER;
        window.setAttributes(wlp);
        // Clearing FLAG_DIM_BEHIND keeps the screen under the dialog undimmed.
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        forexConverterDialog.setCancelable(true);
        forexConverterDialog.setCanceledOnTouchOutside(true);
        forexConverterDialog.show();
    }

    /**
     * Dialog offering to call or email the forex desk, using the number and address from
     * appConfigs.
     */
    private void showNegotiateDialog() {
        // custom dialog
        ContextThemeWrapper cw = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(cw);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View formElementsView = inflater.inflate(R.layout.dialog_negotiate, null, false);

        final TextView title = (TextView) formElementsView.findViewById(R.id.title);
        TextView message = (TextView) formElementsView.findViewById(R.id.summary);
        TextView txtCallUs = (TextView) formElementsView.findViewById(R.id.action_call_us);
        TextView txtEmailUs = (TextView) formElementsView.findViewById(R.id.action_email);
        TextView action_cancel = (TextView) formElementsView.findViewById(R.id.action_cancel);

        title.setTypeface(tf2);
        message.setTypeface(tf);
        txtCallUs.setTypeface(tf2);
        txtEmailUs.setTypeface(tf2);
        action_cancel.setTypeface(tf2);
        message.setLineSpacing(0, 1.3f);

        title.setText("Negotiate Forex Exchange Rate");
        message.setText("Please note that this applies for exchanges of more than USD 2000 or equivalent");
        txtCallUs.setText("Call Us");
        txtEmailUs.setText("Email Us");
        action_cancel.setText("No, Thanks");

        alertDialog.setView(formElementsView);

        negotiateDialog = alertDialog.create();
        Window window = negotiateDialog.getWindow();
        WindowManager.LayoutParams wlp = negotiateDialog.getWindow().getAttributes();

        wlp.gravity = Gravity.CENTER;
        window.setAttributes(wlp);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        negotiateDialog.setCancelable(true);
        negotiateDialog.setCanceledOnTouchOutside(true);

        // Call Us button
        txtCallUs.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The dialog closes before the call starts.
                negotiateDialog.dismiss();
                // call Forex
                callUs(appConfigs.getForexPhoneNumber());
            }
        });

        txtEmailUs.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                negotiateDialog.dismiss();
                // email Forex
                sendEmail(appConfigs.getForexEmail(), "Negotiate on Forex Exchange Rate", "");

            }
        });

        action_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                negotiateDialog.dismiss();

            }
        });
        negotiateDialog.show();
    }

    /**
     *
     * @return an array list of the saved forex currency codes. If none are
     *         saved, it returns an array list of size 0.
     */
    private ArrayList<String> fetchMyForexList() {

        // Always returns a new list, so callers can change it freely.
        ArrayList<String> myForexList = new ArrayList<String>();

        // "USD, EUR" gives ["USD", "EUR"] after trim, and "USD," gives ["USD"], because split
        // drops trailing empty strings. An empty setting gives an empty list.
        if (!(homeCards.getMyForex().equals(""))) {
            // fetch forex codes then split them using the comma separator

            String[] forexCodes = homeCards.getMyForex().split(",");

            for (String code : forexCodes) {
                myForexList.add(code.trim());
            }

        }

        return myForexList;
    }

    private void showUpdateAppDialogCheck() {
        boolean showUpdateAppDialogBefore = settings.getBoolean("PS_USER_SHOWN_UPDATE_APP_DIALOG", false) ? true : false;
        if (!appConfigs.getAppVersion().equals("1.0.1")) {
            // remember that the update has been flagged for this user
            if (!showUpdateAppDialogBefore) {
                editor.putBoolean("PS_USER_SHOWN_UPDATE_APP_DIALOG", true);
                editor.commit();
            }
        }
    }

    /**
     * Update prompt. A mandatory update can only be left by choosing UPDATE, which opens the app's
     * store page.
     */
    private void showUpdateAppDialog(boolean isMandatoryUpgrade) {
        // custom dialog
        ContextThemeWrapper cw = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(cw);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View formElementsView = inflater.inflate(R.layout.dialog_view, null, false);

        final TextView title = (TextView) formElementsView.findViewById(R.id.title);
        TextView message = (TextView) formElementsView.findViewById(R.id.summary);
        TextView okButton = (TextView) formElementsView.findViewById(R.id.action_ok);
        TextView cancelButton = (TextView) formElementsView.findViewById(R.id.action_cancel);

        RelativeLayout linkCancelButton = (RelativeLayout) formElementsView.findViewById(R.id.link_action_cancel);

        title.setTypeface(tf2);
        message.setTypeface(tf);
        okButton.setTypeface(tf2);
        cancelButton.setTypeface(tf2);
        message.setLineSpacing(0, 1.3f);

        title.setText("Update App");
        message.setText("We are happy to announce the latest version of this app. Please update to enjoy all the latest new features.");
        okButton.setText("UPDATE");
        cancelButton.setText("NOT NOW");

        alertDialog.setView(formElementsView);

        updateAppDialog = alertDialog.create();
        Window window = updateAppDialog.getWindow();
        WindowManager.LayoutParams wlp = updateAppDialog.getWindow().getAttributes();

        wlp.gravity = Gravity.CENTER;
        window.setAttributes(wlp);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        // For a mandatory update, back, outside taps and the cancel button are all disabled.
        if (isMandatoryUpgrade) {
            updateAppDialog.setCancelable(false);
            updateAppDialog.setCanceledOnTouchOutside(false);
            cancelButton.setVisibility(View.GONE);
            linkCancelButton.setVisibility(View.GONE);

        } else {
            updateAppDialog.setCancelable(true);
            updateAppDialog.setCanceledOnTouchOutside(true);
            cancelButton.setVisibility(View.VISIBLE);
            linkCancelButton.setVisibility(View.VISIBLE);

        }

        // OK button
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateAppDialog.dismiss();
                // navigate to the download link for the app

                Utils.openAppOnGooglePlayStore(getActivity());

            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                updateAppDialog.dismiss();

            }
        });
        updateAppDialog.show();
    }

    /**
     * Pull-to-refresh: rebuilds the shortcut row, then forces InitializeTask, which reloads cached
     * data first and then the server data.
     */
    @Override
    public void onRefresh() {

        initializeTopServices();
        initializeApp(true);
    }

    /**
     * Asks the user to open an account for their phone number. The request starts only after the
     * terms box is ticked.
     */
    private void showOpenAccDialog() {

        String message = "Open Account using my mobile number " + app.getUser_2().getPhoneNumber();

        ContextThemeWrapper cw = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(cw);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View formElementsView = inflater.inflate(R.layout.dialog_view_register, null, false);

        final TextView title = (TextView) formElementsView.findViewById(R.id.title);
        TextView summary = (TextView) formElementsView.findViewById(R.id.summary);
        final TextView okButton = (TextView) formElementsView.findViewById(R.id.action_ok);
        TextView cancelButton = (TextView) formElementsView.findViewById(R.id.action_cancel);

        final CheckBox chkTerms = (CheckBox) formElementsView.findViewById(R.id.checkbox_terms);

        // styled text built from the HTML message
        summary.setText(MyApplication.getStyledTextFromHtml(message));
        title.setText("Open Account");
        okButton.setText("OPEN ACCOUNT");
        cancelButton.setText("CANCEL");
        title.setTypeface(tf2);
        summary.setTypeface(tf);
        okButton.setTypeface(tf3);

        cancelButton.setTypeface(tf3);
        chkTerms.setTypeface(tf);
        summary.setLineSpacing(0, 1.3f);

        alertDialog.setView(formElementsView);

        resultDialog = alertDialog.create();
        Window window = resultDialog.getWindow();
        WindowManager.LayoutParams wlp = resultDialog.getWindow().getAttributes();

        wlp.gravity = Gravity.CENTER;
        window.setAttributes(wlp);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        resultDialog.setCancelable(true);
        resultDialog.setCanceledOnTouchOutside(true);

        // Open button
        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // An unticked box keeps the dialog open and shows a toast.
                if (!chkTerms.isChecked()) {
                    Toast.makeText(getActivity(), "Please accept terms and conditions to proceed", Toast.LENGTH_LONG).show();
                } else {
                    resultDialog.dismiss();
                    openAcc();
                }

            }
        });


        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                resultDialog.dismiss();

            }
        });

        // The terms text is built after show(), and setText on the box updates it while the dialog
        // is visible.
        resultDialog.show();

        // terms and conditions link
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append("I agree to ");
        ssb.append("Terms and Conditions");

        ssb.setSpan(new ClickableSpan() {

            @Override
            public void onClick(View widget) {

                // Set check state to false
                chkTerms.setChecked(false);

                try {

                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://lender.example"));
                    startActivity(i);

                } catch (Exception exception) {
                    Toast.makeText(getActivity(), "Sorry, a problem occurred while opening.", Toast.LENGTH_LONG).show();
                }

            }

        }, ssb.length() - 20, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The same range is coloured to look like a link.
        ssb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.button_color_1)), ssb.length() - 20,
                ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        chkTerms.setText(ssb);
        // LinkMovementMethod is needed for the ClickableSpan to receive taps.
        chkTerms.setMovementMethod(LinkMovementMethod.getInstance());

    }

    private void openAcc(){
        // Runs on the thread pool.
        new OpenAccTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    /**
     * Result dialog after an account request. On failure the positive button retries the request,
     * so the user can repeat until it succeeds or choose the negative button. On success only the
     * positive button shows, and it just closes.
     */
    private void showResultDialog_Retry(final boolean success, String title, String summary, String positiveActionText, String negativeActionText){
        ContextThemeWrapper ctw = new ContextThemeWrapper( getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ctw);

        // set dialog message
        LayoutInflater li = LayoutInflater.from(getActivity());
        View promptsView = li.inflate(R.layout.dialog_view, null);

        TextView txtTitle = (TextView) promptsView
                .findViewById(R.id.title);
        TextView txtSummary = (TextView) promptsView
                .findViewById(R.id.summary);

        TextView txtActionPositive = (TextView) promptsView
                .findViewById(R.id.action_ok);
        TextView txtActionNegative = (TextView) promptsView
                .findViewById(R.id.action_cancel);

        txtSummary.setText(MyApplication.getStyledTextFromHtml(summary));
        txtTitle.setText(title);
        txtActionPositive.setText(positiveActionText);
        txtActionNegative.setText(negativeActionText);

        txtTitle.setTypeface(tf2);
        txtSummary.setTypeface(tf);
        txtActionPositive.setTypeface(tf3);
        txtActionNegative.setTypeface(tf3);

        if(success){
            txtActionNegative.setVisibility(View.GONE);
        }
        txtSummary.setLineSpacing(0.0f, 1.3f);

        alertDialogBuilder.setView(promptsView);
        resultDialog = alertDialogBuilder.create();
        Window window = resultDialog.getWindow();

        WindowManager.LayoutParams lp = resultDialog.getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        resultDialog.setCancelable(true);
        resultDialog.setCanceledOnTouchOutside(true);


        txtActionPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resultDialog.dismiss();
                if(!success){
                    openAcc();
                }
            }
        });
        txtActionNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resultDialog.dismiss();

            }
        });

        // show it
        resultDialog.show();
    }

    /**
     * Success dialog that back and outside taps cannot dismiss. Its only button starts activation
     * for the given number.
     */
    private void showResultDialog_Account_Created(final String mobileNumber, String title, String summary){
        ContextThemeWrapper ctw = new ContextThemeWrapper( getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ctw);

        // set dialog message
        LayoutInflater li = LayoutInflater.from(getActivity());
        View promptsView = li.inflate(R.layout.dialog_view, null);

        TextView txtTitle = (TextView) promptsView
                .findViewById(R.id.title);
        TextView txtSummary = (TextView) promptsView
                .findViewById(R.id.summary);

        TextView txtActionPositive = (TextView) promptsView
                .findViewById(R.id.action_ok);
        TextView txtActionNegative = (TextView) promptsView
                .findViewById(R.id.action_cancel);

        txtSummary.setText(MyApplication.getStyledTextFromHtml(summary));
        txtTitle.setText(title);
        txtActionPositive.setText("ACTIVATE APP");

        txtTitle.setTypeface(tf2);
        txtSummary.setTypeface(tf);
        txtActionPositive.setTypeface(tf3);
        txtActionNegative.setTypeface(tf3);

        // The negative button is hidden, so activation is the only way out.
        txtActionNegative.setVisibility(View.GONE);

        txtSummary.setLineSpacing(0.0f, 1.3f);

        alertDialogBuilder.setView(promptsView);
        resultDialog = alertDialogBuilder.create();
        Window window = resultDialog.getWindow();

        WindowManager.LayoutParams lp = resultDialog.getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        resultDialog.setCancelable(false);
        resultDialog.setCanceledOnTouchOutside(false);


        txtActionPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resultDialog.dismiss();
                activateProfileOnAccountCreation(mobileNumber);
            }
        });
        txtActionNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resultDialog.dismiss();
            }
        });

        // show it
        resultDialog.show();
    }


    /**
     * commit writes synchronously. It is called from OpenAccTask's background thread, so the wait
     * does not block the UI, and buildOpenAccCard in onPostExecute then reads the new flag.
     */
    private void persistUserHasAccountFlag(int flag){
        editor.putInt("PS_USER_HAS_ACC_KEY", flag);
        editor.commit();
    }

    /**
     * Callback received when a permissions request has been completed.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // grantResults can be empty if the request was interrupted, so the length is checked before
        // index 0 is read.
        if (requestCode == PERMISSIONS_CALL_PHONE_REQUEST_CODE) {
            // Request for call permission.
            if (grantResults.length > 0  && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission has been granted. Place the call.
                callUs(appConfigs.getPhoneNumber());
            }
        }
    }

    /**
     * Adds a row for the saved biller account at the given index in the sorted list. Does nothing
     * while detached.
     */
    private void addUserBillItem(int index){
        if (getActivity() != null) {
            View userbillLayout = null;
            LayoutInflater vi = LayoutInflater.from( getActivity() );
            userbillLayout = vi.inflate(R.layout.home_section_layout_user_bill_item, layoutUserBills, false);
            TextView txtTitle = (TextView) userbillLayout.findViewById(R.id.title);
            TextView txtSummary = (TextView) userbillLayout.findViewById(R.id.summary);
            TextView txtDate = (TextView) userbillLayout.findViewById(R.id.date);
            TextView txtAmount = (TextView) userbillLayout.findViewById(R.id.amount);
            TextView txtLinkLabel = (TextView) userbillLayout.findViewById(R.id.link_pay_label);
            final LinearLayout linkPay = (LinearLayout) userbillLayout.findViewById(R.id.link_pay);

            txtTitle.setTypeface(tf);
            txtSummary.setTypeface(tfThin);
            txtLinkLabel.setTypeface(tf);
            txtDate.setTypeface(tf);
            txtAmount.setTypeface(tf);

            final Recipient userBillerAccount = userBillerAccountsList.get(index);
            txtTitle.setText(userBillerAccount.getMerchant().getMerchantName().toUpperCase());

            String subTitle = "";
            // An empty name, or the literal text "null", falls back to "Acc " plus the account
            // number.
            if(userBillerAccount.getRecipientName().equals("") || userBillerAccount.getRecipientName().equals("null")) {
                subTitle = "Acc "+userBillerAccount.getRecipientNumber();
            }else{
                subTitle = userBillerAccount.getRecipientName()+" "+userBillerAccount.getRecipientNumber();
            }
            // A scheduled day above 0 is shown with the suffix from Utils.getDate_th, upper-cased,
            // both in the date view and after " - " in the summary.
            if(userBillerAccount.getScheduledDate() > 0) {
                txtDate.setVisibility(View.VISIBLE);
                txtDate.setText((userBillerAccount.getScheduledDate()+Utils.getDate_th(userBillerAccount.getScheduledDate())).toUpperCase());
                subTitle = subTitle+" - "+(userBillerAccount.getScheduledDate()+Utils.getDate_th(userBillerAccount.getScheduledDate())).toUpperCase();
            }else{
                txtDate.setVisibility(View.GONE);
            }
            txtSummary.setText(subTitle);

            // A zero amount is hidden with INVISIBLE, so the rows keep the same height.
            if(userBillerAccount.getAmount() != 0){
                txtAmount.setVisibility(View.VISIBLE);
                txtAmount.setText(Utils.getDefaultCurrency(app)+" "+formatter.format(userBillerAccount.getAmount()));
            }else{
                txtAmount.setVisibility(View.INVISIBLE);
            }
            userbillLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The saved amount is copied onto the merchant before payment opens.
                    userBillerAccount.getMerchant().setAmount(userBillerAccount.getAmount());
                    openBillPaymentFragment(userBillerAccount);
                }
            });
            layoutUserBills.addView(userbillLayout);


        }
    }
    /**
     * Adds a row for a general biller, with no subtitle.
     */
    private void addBillerItem(int index){
        if (getActivity() != null) {
            View userbillLayout = null;
            LayoutInflater vi = LayoutInflater.from( getActivity() );
            userbillLayout = vi.inflate(R.layout.home_section_layout_user_bill_item, layoutUserBills, false);
            TextView txtTitle = (TextView) userbillLayout.findViewById(R.id.title);
            TextView txtSummary = (TextView) userbillLayout.findViewById(R.id.summary);
            TextView txtDate = (TextView) userbillLayout.findViewById(R.id.date);
            TextView txtAmount = (TextView) userbillLayout.findViewById(R.id.amount);
            TextView txtLinkLabel = (TextView) userbillLayout.findViewById(R.id.link_pay_label);
            final LinearLayout linkPay = (LinearLayout) userbillLayout.findViewById(R.id.link_pay);

            txtTitle.setTypeface(tf);
            txtSummary.setTypeface(tfThin);
            txtLinkLabel.setTypeface(tf);
            txtDate.setTypeface(tf);
            txtAmount.setTypeface(tf);

            final Merchant merchant = billersList.get(index);
            txtTitle.setText(merchant.getMerchantName().toUpperCase());

            String subTitle = "";
            if(!merchant.getMerchantImageUrl().equals("")){

            }
            txtSummary.setText(subTitle);

            userbillLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Billers with presentment first ask for an account to look the bill up. All
                    // others open payment directly.
                    if(merchant.getHasPresentment() == Merchant.MERCHANT_HAS_PRESENTMENT_YES) {
                        showEnterBillerAccountDialog(merchant);
                    }else{
                        payBill(merchant);
                    }
                }
            });
            layoutUserBills.addView(userbillLayout);


        }
    }

    private void buildUserBillsCard(boolean showUserBills){
        // Sorted by amount, largest first, before any rows are drawn. The sort runs even when
        // billers are shown instead.
        Collections.sort(userBillerAccountsList, UserBillerAccountsComparator);
        layoutUserBills.removeAllViews();
        if(showUserBills) {
            // At most two rows: amounts 0, 300 and 1500 show 1500, then 300.
            int numLatestUserBillerAccounts = userBillerAccountsList.size() <= 2 ?
                    userBillerAccountsList.size() : 2;
            for (int i = 0; i < numLatestUserBillerAccounts; i++) {
                addUserBillItem(i);
            }
        }else{
            int numBillers = billersList.size() <= 2 ?
                    billersList.size() : 2;
            for (int i = 0; i < numBillers; i++) {
                addBillerItem(i);
            }

        }
    }
    /**
     * Hands a saved account to the payment screen through BillPaymentFragment's statics.
     */
    private void openBillPaymentFragment(Recipient selectedUserBillerAccount){
        BillPaymentFragment.selectedUserBillerAccount = selectedUserBillerAccount;
        BillPaymentFragment.selectedMerchant = selectedUserBillerAccount.getMerchant();
        // The merchant object is shared with the saved account, so these setters change it there
        // as well.
        BillPaymentFragment.selectedMerchant.setBillerAccount(selectedUserBillerAccount.getRecipientNumber());
        // The amount and the reminder id are copied only when non-zero; otherwise the merchant
        // keeps the values it held.
        if(selectedUserBillerAccount.getAmount() != 0){
            BillPaymentFragment.selectedMerchant.setAmount(selectedUserBillerAccount.getAmount());
        }
        if(selectedUserBillerAccount.getBillReminderID() != 0){
            BillPaymentFragment.selectedMerchant.setBillReminderID(selectedUserBillerAccount.getBillReminderID());
        }

        // No scheduled day is passed as -1 here, while the other entry points pass 0.
        if(selectedUserBillerAccount.getScheduledDate() > 0){
            BillPaymentFragment.scheduledDate = selectedUserBillerAccount.getScheduledDate();
        }else{
            BillPaymentFragment.scheduledDate = -1;
        }
        BillPaymentFragment.recipientAcc = selectedUserBillerAccount.getRecipientNumber();
        BillPaymentFragment.merchantExtra = "";
        // The account is already saved, so it is not saved again.
        BillPaymentFragment.saveAcc = Configs.NO_FLAG;
        Intent intent = new Intent(getActivity(), BillPaymentActivity.class);


        getActivity().startActivity(intent);
    }
    /**
     * Dialog asking for a biller account. "FETCH BILL" validates the entry and looks the bill up,
     * while "PAY" opens payment straight away.
     */
    private void showEnterBillerAccountDialog(final Merchant merchant){
        String title = merchant.getMerchantName();
        // The texts use the merchant's own account label.
        String summary = "Please enter your Bill "+merchant.getMerchantAccountLabel();
        String accountNumberHint = merchant.getMerchantAccountLabel().toUpperCase();

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                getActivity());
        LayoutInflater li = LayoutInflater.from(getActivity());
        View promptsView = null;
        promptsView = li.inflate(R.layout.dialog_view_enter_biller_account, null);

        TextView txtMerchantTitle = (TextView) promptsView
                .findViewById(R.id.merchant_title);
        TextView txtSummary = (TextView) promptsView
                .findViewById(R.id.summary);
        final EditText txtBillerAccount = (EditText) promptsView
                .findViewById(R.id.biller_account);
        final TextView txtBillerAccountLine = (TextView) promptsView
                .findViewById(R.id.biller_account_line);
        TextView txtActionPositive = (TextView) promptsView
                .findViewById(R.id.action_ok);
        TextView txtActionNegative = (TextView) promptsView
                .findViewById(R.id.action_cancel);

        RelativeLayout linkPositiveAction = (RelativeLayout) promptsView
                .findViewById(R.id.link_action_ok);
        RelativeLayout linkNegativeAction = (RelativeLayout) promptsView
                .findViewById(R.id.link_action_cancel);

        final BezelImageView merchantImageView = (BezelImageView) promptsView.findViewById(R.id.merchant_image);

        txtMerchantTitle.setText(title);
        txtSummary.setText(summary);
        txtActionPositive.setText("FETCH BILL");
        txtActionNegative.setText("PAY");
        linkNegativeAction.setVisibility(View.VISIBLE);
        // Number-only keyboard for billers whose account is numeric.
        if(merchant.getMerchantAccEntryType() == Merchant.BILLER_ACC_ENTRY_TYPE_NUMBER){
            txtBillerAccount.setInputType(InputType.TYPE_CLASS_NUMBER);
        }


        if(merchant.getMerchantImageUrl() != null && !merchant.getMerchantImageUrl().equals("")) {
            Picasso.get().load(merchant.getMerchantImageUrl()).into(merchantImageView);
        }

        txtMerchantTitle.setTypeface(tf2);
        txtMerchantTitle.setTypeface(tf2);
        txtSummary.setTypeface(tf);
        txtActionPositive.setTypeface(tf);
        txtActionNegative.setTypeface(tf);

        txtSummary.setLineSpacing(0.0f, 1.3f);

        txtBillerAccount.setHint(accountNumberHint);

        alertDialogBuilder.setView(promptsView);
        enterBillerAccountDialog = alertDialogBuilder.create();
        Window window = enterBillerAccountDialog.getWindow();

        WindowManager.LayoutParams lp = enterBillerAccountDialog.getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        enterBillerAccountDialog.setCancelable(true);
        enterBillerAccountDialog.setCanceledOnTouchOutside(true);

        linkPositiveAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String billerAcc = txtBillerAccount.getText().toString().trim();
                // An empty value turns the underline red and shows a toast, and the dialog stays
                // open.
                if(billerAcc.equals("")) {
                    txtBillerAccountLine.setBackgroundResource(R.color.red_text_color);
                    Toast.makeText(getActivity(), "Please enter the "+
                            merchant.getMerchantAccountLabel(), Toast.LENGTH_SHORT).show();
                }else{
                    // A value that fails Utils.isValidAccountRef is rejected the same way.
                    if(!Utils.isValidAccountRef(billerAcc)){
                        txtBillerAccountLine.setBackgroundResource(R.color.red_text_color);
                        Toast.makeText(getActivity(), "Please enter a valid "+
                                merchant.getMerchantAccountLabel(), Toast.LENGTH_LONG).show();
                    }else {
                        enterBillerAccountDialog.dismiss();
                        fetchAndPayBill(merchant, billerAcc);
                    }
                }

            }
        });
        // PAY does not validate. An empty entry leaves the merchant's stored account unchanged but
        // is still passed on as the recipient.
        linkNegativeAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enterBillerAccountDialog.dismiss();
                String billerAcc = txtBillerAccount.getText().toString().trim();
                if(!billerAcc.equals("")){
                    merchant.setBillerAccount(billerAcc);
                }
                BillPaymentFragment.selectedMerchant = merchant;
                BillPaymentFragment.recipientAcc = billerAcc;
                // The typed account also goes into merchantExtra, whereas the other entry points
                // pass "".
                BillPaymentFragment.merchantExtra = billerAcc;
                BillPaymentFragment.scheduledDate = 0;
                BillPaymentFragment.saveAcc = Configs.YES_FLAG;
                Intent intent = new Intent(getActivity(), BillPaymentActivity.class);


                getActivity().startActivity(intent);


            }
        });

        // show it
        enterBillerAccountDialog.show();

        // Any edit resets the underline to its normal colour after a validation error.
        txtBillerAccount.addTextChangedListener(new TextWatcher() {


            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                txtBillerAccountLine.setBackgroundResource(R.color.theme_color_2);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {


            }

            @Override
            public void afterTextChanged(Editable s) {


            }
        });





    }

    public void fetchAndPayBill(Merchant merchant, String billerAcc){
        // Runs on the default serial executor.
        new FetchBillRequestTask(merchant, billerAcc).execute();
    }

    /**
     * Opens payment with the account stored on the merchant. Since the merchant object is shared,
     * that can be a value set in an earlier dialog.
     */
    private void payBill(Merchant merchant){
        BillPaymentFragment.selectedMerchant = merchant;
        BillPaymentFragment.recipientAcc = merchant.getBillerAccount();
        BillPaymentFragment.merchantExtra = "";
        BillPaymentFragment.scheduledDate = 0;
        BillPaymentFragment.saveAcc = Configs.YES_FLAG;
        Intent intent = new Intent(getActivity(), BillPaymentActivity.class);


        getActivity().startActivity(intent);
    }
    /**
     * Sets up a thumbnail of the selected image, so that the user is notified of their selection.
     */
    private void loadSelectedRecipientImage(String selectedRecipientImageKey, ImageView lvAvatar) {
        Log.i(">>>>>", ">>>>>"+selectedRecipientImageKey);

            // Subclass that decodes the contact thumbnail off the UI thread, sized to the list
            // item height.
            ImageLoader mImageLoader = new ImageLoader(getActivity(), getListPreferredItemHeight()) {
                @Override
                protected Bitmap processBitmap(Object data) {
                    // This gets called in a background thread and passed the data from
                    // ImageLoader.loadImage().
                    return loadContactPhotoThumbnail((String) data, getImageSize());
                }
            };
            // Add a cache to the image loader
            mImageLoader.addImageCache(getActivity().getSupportFragmentManager(), 0.1f);

            // Load the thumbnail image in the imageResizer object
            mImageLoader.loadImage(selectedRecipientImageKey, lvAvatar);

    }

    /**
     * Gets the list preferred item height.
     */
    private int getListPreferredItemHeight() {
        // Resolves the theme's list item height into pixels; for example, 64dp at density 2.0
        // gives 128.
        final TypedValue typedValue = new TypedValue();

        // Resolve list item preferred height theme attribute into typedValue
        getActivity().getTheme().resolveAttribute(
                android.R.attr.listPreferredItemHeight, typedValue, true);

        // Create a new DisplayMetrics object
        final DisplayMetrics metrics = new DisplayMetrics();

        // Populate the DisplayMetrics
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Return theme value based on DisplayMetrics
        return (int) typedValue.getDimension(metrics);
    }

    /**
     * Decodes and scales a contact's image from a file pointed to by a Uri in the contact's data,
     * and returns the result as a Bitmap. The column that contains the Uri varies according to the
     * platform version.
     *
     * @param photoData For platforms prior to Android 3.0, provide the Contact._ID column value.
     *                  For Android 3.0 and later, provide the Contact.PHOTO_THUMBNAIL_URI value.
     * @param imageSize The desired target width and height of the output image in pixels.
     * @return A Bitmap containing the contact's image, resized to fit the provided image size. If
     * no thumbnail exists, returns null.
     */
    private Bitmap loadContactPhotoThumbnail(String photoData, int imageSize) {

        // Ensures the Fragment is still added to an activity. As this method is called in a
        // background thread, there's the possibility the Fragment is no longer attached and
        // added to an activity. If so, no need to spend resources loading the contact photo.
        if (!isAdded() || getActivity() == null) {
            return null;
        }

        // Instantiates an AssetFileDescriptor. Given a content Uri pointing to an image file, the
        // ContentResolver can return an AssetFileDescriptor for the file.
        AssetFileDescriptor afd = null;

        // This "try" block catches an Exception if the file descriptor returned from the Contacts
        // Provider doesn't point to an existing file.
        try {
            Uri thumbUri;
            // If Android 3.0 or later, converts the Uri passed as a string to a Uri object.
            if (Utilities.hasHoneycomb()) {
                thumbUri = Uri.parse(photoData);
            } else {
                // For versions prior to Android 3.0, appends the string argument to the content
                // Uri for the Contacts table.
                final Uri contactUri = Uri.withAppendedPath(
                        ContactsListFragment.ContactsQuery.CONTENT_URI, photoData);

                // Appends the content Uri for the Contacts.Photo table to the previously
                // constructed contact Uri to yield a content URI for the thumbnail image
                thumbUri = Uri.withAppendedPath(contactUri, Contacts.Photo.CONTENT_DIRECTORY);
            }
            // Retrieves a file descriptor from the Contacts Provider.
            afd = getActivity().getContentResolver().openAssetFileDescriptor(thumbUri, "r");

            // Gets a FileDescriptor from the AssetFileDescriptor. A BitmapFactory object can
            // decode the contents of a file pointed to by a FileDescriptor into a Bitmap.
            FileDescriptor fileDescriptor = afd.getFileDescriptor();

            if (fileDescriptor != null) {
                // Decodes a Bitmap from the image pointed to by the FileDescriptor, and scales it
                // to the specified width and height
                return ImageLoader.decodeSampledBitmapFromDescriptor(
                        fileDescriptor, imageSize, imageSize);
            }
        } catch (FileNotFoundException e) {
            // If the file pointed to by the thumbnail URI doesn't exist, or the file can't be
            // opened in "read" mode, ContentResolver.openAssetFileDescriptor throws a
            // FileNotFoundException.
            return null;
        } finally {
            // If an AssetFileDescriptor was returned, try to close it
            if (afd != null) {
                try {
                    afd.close();
                } catch (IOException e) {
                    // Closing a file descriptor might cause an IOException if the file is
                    // already closed. Nothing extra is needed to handle this.
                }
            }
        }

        // If the decoding failed, returns null
        return null;
    }

    /**
     * Holds a row's views in its tag, so recycled rows skip findViewById.
     */
    private class ViewHolder{
        TextView txtCurrencyCode, txtCurrencyName;
        ImageView imgCurrency;
    }


  /**
   * Second step of the route: parses the directions JSON, draws the path on the map and shows the
   * travel time on the card.
   */
  private class PlotDirectionParserTask
      extends AsyncTask<String, Integer, List<List<HashMap<String, String>>>> {
    private int type;

    public PlotDirectionParserTask(int type) {
      this.type = type;
    }

    @Override
    protected List<List<HashMap<String, String>>> doInBackground(String... args) {
      try {
        // An empty or invalid string throws here, and the task returns null.
        return new DirectionsJSONParser().parse(new JSONObject(args[0]));
      } catch (Exception e) {
        e.printStackTrace();
      }
      return null;
    }

    @Override
    protected void onPostExecute(List<List<HashMap<String, String>>> routes) {
      try {
        new MarkerOptions();
        String duration = "";
        // A null result throws inside the try and is only logged, so no route is drawn.
        if (routes.size() < 1) {
          return;
        }
        PolylineOptions lineOptions = null;
        // lineOptions is created anew for each route, so the points drawn are those of the last
        // route, and duration comes from the last route that has one.
        for (int i = 0; i < routes.size(); i++) {
          ArrayList<LatLng> points = new ArrayList<>();
          lineOptions = new PolylineOptions();
          List<HashMap<String, String>> path = routes.get(i);
          // first entry holds the distance, second the duration, the rest the points
          for (int j = 0; j < path.size(); j++) {
            HashMap<String, String> point = path.get(j);
            if (j == 0) {
              String distance = point.get("distance");
            } else if (j == 1) {
              duration = point.get("duration");
            } else {
              double lat = Double.parseDouble(point.get("lat"));
              double lng = Double.parseDouble(point.get("lng"));
              points.add(new LatLng(lat, lng));
            }
          }
          lineOptions.addAll(points);
          // Line width and colour come from resources.
          lineOptions.width(getResources().getInteger(R.integer.plot_direction_line_width));
          lineOptions.color(getResources().getColor(R.color.plot_direction_color));
        }
        // Branches read "branch", ATMs "ATM" and every other type "location", so agents show "to
        // nearest location".
        String locationName = type == BankLocation.TYPE_BRANCHES ? "branch"
            : type == BankLocation.TYPE_ATMS ? "ATM" : "location";
        // The text is the formatted duration followed by " to nearest " and the label.
        txtTimeToNearest.setText(Utils.formatPointsDuration(duration) + " to nearest " + locationName);
        mMap.addPolyline(lineOptions);
        // The camera is fitted after the line has been added.
        adjustZoomToFitPolyLine(lineOptions);
      } catch (Exception e) {
        Log.e(">>>>>>>ERROR>>>>>>", ">>>>>>>>>>>>>>>>>>>>>>>>>an error has occurred>>>>>>>>>>>>>>");
      }
    }
  }

  /**
   * Sends an account-opening request for the user's phone number and shows the result.
   */
  private class OpenAccTask extends AsyncTask<String, Void, Boolean> {
    private String serverStatusMessage;
    private int status;
    /**
     * Built when the task is constructed, so the task must be created while the fragment is
     * attached.
     */
    private ProgressDialog progressAlertDialog = new ProgressDialog(HomeFragment.this.getActivity());

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      progressAlertDialog.setMessage("Processing...");
      progressAlertDialog.show();
    }

    @Override
    protected Boolean doInBackground(String... args) {
      try {
        // The installation id and the IMSI are sent with the request.
        String installationId = Installation.id(HomeFragment.this.getActivity());
        String imsi = Utils.getIMSI(HomeFragment.this.getActivity(), app);
        // The phone number fills three argument slots.
        JSONObject json = ServerCommunication.registerCustomerRequest(HomeFragment.this.getActivity(),
            new MCrypt(app, true), app, 2, "REGCUS", installationId, imsi,
            app.getUser_2().getPhoneNumber(),
            app.getUser_2().getPhoneNumber(),
            app.getUser_2().getPhoneNumber(),
            app.getUser_2().getDialingCode());
        status = json.getInt("status");
        serverStatusMessage = json.getString("message");
        // Status 1 stores the verified-account flag. Any other status leaves the flag as it was.
        if (status == 1) {
          persistUserHasAccountFlag(Configs.USER_HAS_VERIFIED_ACCOUNT_FLAG);
        }
      } catch (IOException e) {
        Log.e("APP ERROR>>>>>>>>>>>>", "APP7>>>>>>>>>>>>>>>>>>>>>>>>>>");
        // A failure before the status is read leaves status at 0, so onPostExecute shows the retry
        // dialog with this message.
        serverStatusMessage = "An error occurred during processing of your request";
      } catch (JSONException e) {
        Log.e("APP ERROR>>>>>>>>>>>>", "APP8>>>>>>>>>>>>>>>>>>>>>>>>>>");
        serverStatusMessage = "An error occurred during processing of your request";
      } catch (Exception e) {
        Log.e("APP ERROR>>>>>>>>>>>>", "APP9>>>>>>>>>>>>>>>>>>>>>>>>>>");
        serverStatusMessage = "An error occurred during processing of your request";
      }
      // The result is always null. onPostExecute works from status and serverStatusMessage
      // instead.
      return null;
    }

    @Override
    protected void onPostExecute(Boolean result) {
      try {
        progressAlertDialog.dismiss();
        // The card is rebuilt first, so it shows the activation step behind the dialog.
        if (status == 1) {
          buildOpenAccCard();
          showResultDialog_Account_Created(app.getUser_2().getPhoneNumber(), "Success",
              serverStatusMessage);
        } else {
          showResultDialog_Retry(false, "Oops", serverStatusMessage, "RETRY", "SKIP FOR NOW");
        }
      } catch (Exception e) {
      }
    }
  }

  /**
   * Loads the home data from the server in one request and rebuilds the cards from it on the UI
   * thread.
   */
  private class LoadInitialAppDataTask extends AsyncTask<String, Void, Boolean> {
    /**
     * Per-run result lists. onPostExecute copies the market ones into the fragment's lists only
     * when non-empty, so a failed run keeps the old market data.
     */
    private ArrayList<ForexItem> lstForexItems_Fetched = new ArrayList<>();
    private ArrayList<ForexItem> lstForexItems_Original_Fetched = new ArrayList<>();
    private ArrayList<Stock> lstStocks_Fetched = new ArrayList<>();
    private ArrayList<AccountActivity> lstAccountActivities = new ArrayList<>();
    private ArrayList<Offer> offers_Fetched = new ArrayList<>();
    private ArrayList<Deal> deals_Fetched = new ArrayList<>();


    @Override
    protected void onPreExecute() {
      // Hides the profile picture and shows the refresh spinner until displayMarketsData runs.
      layoutLoading.setVisibility(View.GONE);
      imgProfile.setVisibility(View.GONE);
      layoutRefresh.setRefreshing(true);

      lstAccountActivities.clear();
      // Both biller lists are cleared before the request, so they stay empty while it runs and
      // after a failure.
      userBillerAccountsList.clear();
      billersList.clear();
    }

    @Override
    protected Boolean doInBackground(final String... args) {
      try {
        // fall back to a default position when the device location is unknown
        LatLng latlng = (myPosition != null) ? myPosition : new LatLng(0.40000000, 37.85000000);
        // "1" asks the server to include top services when none are saved.
        String sendTopServices = userTopServicesArray.isEmpty() ? "1" : "0";

        JSONObject json = ServerCommunication.loadInitialAppData(
            HomeFragment.this.getActivity(), app, userTopServices,
            latlng.latitude, latlng.longitude, homeCards, sendTopServices);

        // Only status 1 fills anything. Any other status leaves every per-run list empty.
        int status = json.getInt("status");

        if (status == 1) {

          String serverMessage = json.getString("message");

          // "psk" is optional and read as an integer, with 1 meaning true. Here the value is only
          // staged on the shared editor.
          if (json.has("psk")) {
            String mPesaLinkRegisteredString =
                json.getString("psk");
            int mPesaLinkRegisteredInt = Integer.parseInt(mPesaLinkRegisteredString);
            boolean mPesaLinkRegisteredBoolean = mPesaLinkRegisteredInt == 1;
            editor
                .putBoolean("PS_USER_PESALINK_REGISTERED", mPesaLinkRegisteredBoolean)
            ;
          }


          // The message holds "^^"-separated tokens. Tokens 0 to 2 are required, and a shorter
          // message throws, which is caught below and skips the rest. Tokens 3 to 5 hold user
          // biller accounts, billers and top services and are optional: "a^^b^^c" gives three
          // tokens and no biller data.
          String[] tokensEncoded = serverMessage.split("\\^\\^");

          String strAppConfigs = tokensEncoded[0];
          String aboutText = tokensEncoded[1];
          String strSupportedChannelCodes = tokensEncoded[2];

          if (tokensEncoded.length > 3) {
            String strUserBillerAccounts = tokensEncoded[3];
            userBillerAccountsList.addAll(Utils.populateUserBillerAccounts(strUserBillerAccounts));
          }

          if (tokensEncoded.length > 4) {
            String strBillers = tokensEncoded[4];
            billersList.addAll(Utils.populateBillers(strBillers));
          }

          String strUserTopServices = "";
          if (tokensEncoded.length > 5) {
            strUserTopServices = tokensEncoded[5];
          }

          // set app configs before any use
          appConfigs = UserUtils.setAppConfigs(strAppConfigs);

          Utils.persistAppConfigs(
              editor, strAppConfigs, aboutText, strSupportedChannelCodes,
              strUserTopServices);

          // "offers" is required. Without it the JSON read throws, and deals and markets are
          // skipped.
          String encodedOffers = json.getString("offers");
          offers_Fetched.addAll(Utils.formulateOffers(encodedOffers));
          Utils.persistOffers(editor, encodedOffers);

          // fetch offer card title
          try {
            // Optional; without it the last title stays.
            offersCardTitle = json.getString("offers_header");
          } catch (Exception e) {
            // there is a possibility that no offer card title exists, its ok.
          }

          String encodedDeals = json.getString("deals");
          deals_Fetched.addAll(Utils.formulateDeals(encodedDeals));

          //statements
          if (json.has("statement_array")) {
            JSONArray jsonStatementsArray = json.getJSONArray("statement_array");
            // Walks the array from last to first, so the activities end up in reverse server
            // order.
            for (int i = jsonStatementsArray.length() - 1; i >= 0; i--) {
              JSONObject tmp = jsonStatementsArray.getJSONObject(i);

              // use the debit amount when present, otherwise the credit amount
              double debit = tmp.getDouble("2");
              double credit = tmp.getDouble("3");
              // The value under key "2" is used when positive, otherwise the one under key "3":
              // values 0 and 250 give 250.
              double act_amount = debit > 0 ? debit : credit;

              String description = tmp.getString("7").trim();
              String narration = tmp.getString("7").trim();
              String statement_source_type = tmp.getString("8");
              String statement_id = tmp.getString("1");

              String txn_date = tmp.getString("9").trim();
              String currency = Utils.getDefaultCurrency(app);

              Utils.getMonthFromMysqlDate(txn_date).trim();

              AccountActivity itm = new AccountActivity(1L, 1, act_amount,
                  "", description, narration, statement_source_type, statement_id, txn_date,
                  currency
              );
              lstAccountActivities.add(itm);
            }
          }


          //markets
          JSONArray forexJSONArray = json.getJSONArray("forex");
          ArrayList<String> myForex = fetchMyForexList();
          // Forex filter: with no chosen currencies, EUR, USD and GBP are shown; otherwise exactly
          // the chosen ones. The picker list gets only those three majors. For example, chosen
          // ["JPY"] and server rates USD and JPY give shown [JPY] and picker [USD].
          for (int i = 0; i < forexJSONArray.length(); i++) {
            JSONObject forexObject = forexJSONArray.getJSONObject(i);
            ForexItem forex = new ForexItem(forexObject.getLong("1"), forexObject.getString("2").trim(),
                forexObject.getString("3"), forexObject.getDouble("4"), forexObject.getDouble("5"),
                forexObject.getString("6"));
            boolean major = forex.getCurrencyCode().equals("EUR") || forex.getCurrencyCode().equals("USD")
                || forex.getCurrencyCode().equals("GBP");
            if (myForex.isEmpty() ? major : myForex.contains(forex.getCurrencyCode())) {
              lstForexItems_Fetched.add(forex);
            }
            if (major) {
              lstForexItems_Original_Fetched.add(forex);
            }
          }
          JSONArray stocksJSONArray = json.getJSONArray("stocks");
          String portfolioDigest = json.has("stockportfolio") ? json.getString("stockportfolio") : "";
          // Reset so the card shows market stocks. The portfolio digest is only stored, not parsed
          // here.
          displayStockPortfolio = false;
          for (int i = 0; i < stocksJSONArray.length(); i++) {
            JSONObject stockObject = stocksJSONArray.getJSONObject(i);
            lstStocks_Fetched.add(new Stock(stockObject.getLong("1"), stockObject.getString("2"),
                stockObject.getString("3"), stockObject.getDouble("4"), stockObject.getDouble("5"),
                stockObject.getDouble("6"), stockObject.getString("7")));
          }
          // Stored so InitializeTask can show this data at once next time.
          Utils.persistMarketsData(editor, portfolioDigest, stocksJSONArray.toString(),
              forexJSONArray.toString());

        }
      } catch (final IOException e1) {
        // All three handlers only log, and items this run already added to its lists stay.
        Log.e("APP ERROR4>>>>>>>>>>>>", "APP>>>>>>>>>>>>>>>>>>>>>>>>>>");
        e1.printStackTrace();
      } catch (final JSONException e2) {
        Log.e("APP ERROR5>>>>>>>>>>>>", "APP>>>>>>>>>>>>>>>>>>>>>>>>>>" + e2);
        e2.printStackTrace();
      } catch (final Exception e) {
        Log.e("APP ERROR6>>>>>>>>>>>>", "APP>>>>>>>>>>>>>>>>>>>>>>>>>>" + e);
        e.printStackTrace();
      }

      // Always null; onPostExecute ignores the value.
      return null;
    }

    @Override
    protected void onPostExecute(final Boolean result) {
      try {
        // offers and deals are refilled in place even after a failed fetch, which empties them,
        // and the adapters are then notified.
        offers.clear();
        offers.addAll(offers_Fetched);
        deals.clear();
        deals.addAll(deals_Fetched);
        if (offersAdapter != null) {
          offersAdapter.notifyDataSetChanged();
        }
        if (dealsAdapter != null) {
          dealsAdapter.notifyDataSetChanged();
        }
        // Hides HomeActivity's second background image once the data arrives.
        HomeActivity.backimg_2.setVisibility(View.GONE);

        // build bills card
        buildBillsCard();
        //reset exit
        HomeActivity.checkExit = 0;

        // build mortgage card
        if (mortgageProperties.size() > 2) {
          // Built only with more than two items, since buildMortgageCard reads three.
          layoutMortgage.setVisibility(View.VISIBLE);
          buildMortgageCard();
        }

        // build news card
        if (lstNews.size() > 2) {
          layoutNewsCard.setVisibility(View.VISIBLE);
          buildNewsCard();
        }

        // update markets
        if (!lstStocks_Fetched.isEmpty()) {
          // Market lists are replaced only when this run fetched something, so a failed run keeps
          // the cached data.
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
        // Redraws stocks and forex and stops the spinner.
        displayMarketsData();

        // render home items, default to offers
        loadPromobanner = settings.getBoolean("PS_LOAD_PROMO_BANNER", true);
        // Card choice: offers when allowed and present; else the latest transactions when no
        // services are saved but statement entries exist; otherwise the empty-state view.
        if (loadPromobanner && !offers.isEmpty()) {
          buildOffersCard();
          layoutPromo.setVisibility(View.VISIBLE);
          notransactions.setVisibility(View.GONE);
          linearLatest.setVisibility(View.GONE);
        } else { // choose next card
          if (userTopServicesArray.isEmpty() && !lstAccountActivities.isEmpty()) {
            layoutPromo.setVisibility(View.GONE);
            notransactions.setVisibility(View.GONE);
            linearLatest.setVisibility(View.VISIBLE);
            renderLatestTransactions(lstAccountActivities);
          } else {
            layoutPromo.setVisibility(View.GONE);
            notransactions.setVisibility(View.VISIBLE);
            linearLatest.setVisibility(View.GONE);
          }
        }
        // The deals card shows only when there are deals.
        if (!deals.isEmpty()) {
          buildDealsCard();
          layoutDeals.setVisibility(View.VISIBLE);
        } else {
          layoutDeals.setVisibility(View.GONE);
        }
        ((HomeActivity) getActivity()).showLoadedBills();

        // suggest an update if available.
        int releaseVersion = appConfigs.getLatestVersion();
        int codeVersion = Configs.APP_RELEASE;
        // Prompts when the server's latest release number is above Configs.APP_RELEASE, for
        // example 42 over 41. appConfigs is the server copy when parsing got that far, otherwise
        // the one from onActivityCreated.
        if (releaseVersion > codeVersion) {
          boolean forceUpdate = appConfigs.forceUpdateApp();
          showUpdateAppDialog(forceUpdate);
        }
      } catch (final Exception e) {
        e.printStackTrace();
      }
    }
  }

	/*Loads the cached stock, portfolio and forex cards, then starts the initial data load*/
	private class InitializeTask extends AsyncTask<String, Void, Boolean> {
		@Override
		protected void onPreExecute() {
			// Cleared on the UI thread before doInBackground refills them.
			lstStocks.clear();
			lstForexItems.clear();
			lstForexItems_original.clear();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				// Reads the market data that LoadInitialAppDataTask stored last time.
				String stocks = settings.getString("PS_HOME_CARDS_STOCKS", "");
				String forex = settings.getString("PS_HOME_CARDS_FOREX", "");
				String portfolio = settings.getString("PS_HOME_CARDS_STOCK_PORTFOLIO", "");

				displayStockPortfolio = false;
				// A stored portfolio takes precedence: when it is present, market stocks are not
				// loaded.
				if (!portfolio.equals("")) {
					displayStockPortfolio = true;
					lstStocks.addAll(Utils.formulateStockPortfolioItems(portfolio, false));
				} else if (!stocks.equals("")) {
					JSONArray stockItems = new JSONArray(stocks);
					for (int i = 0; i < stockItems.length(); ++i) {
						JSONObject object = stockItems.getJSONObject(i);
						long id = object.getLong("1");
						String name = object.getString("2");
						String symbol = object.getString("3");
						double open = object.getDouble("4");
						double high = object.getDouble("5");
						double low = object.getDouble("6");
						String date = object.getString("7");
						Stock stock = new Stock(id, name, symbol, open, high, low, date);
						lstStocks.add(stock);
					}
				}
				if (!forex.equals("")) {
					JSONArray forexItems = new JSONArray(forex);
					for (int i = 0; i < forexItems.length(); ++i) {
						JSONObject object = forexItems.getJSONObject(i);
						long id = object.getLong("1");
						String code = object.getString("2").trim();
						String name = object.getString("3");
						double buy = object.getDouble("4");
						double sell = object.getDouble("5");
						String flag = object.getString("6");
						ForexItem forexItem = new ForexItem(id, code, name, buy, sell, flag);

						// Shown rates use the same filter as the server load, but every cached
						// rate goes into the picker list.
						if (myForexList.isEmpty()) {
							//USD, EUR, GBP
							if (forexItem.getCurrencyCode().equals("EUR") || forexItem.getCurrencyCode().equals("USD") || forexItem.getCurrencyCode().equals("GBP")) {
								lstForexItems.add(forexItem);
							}
						} else if (myForexList.contains(forexItem.getCurrencyCode())) {
							lstForexItems.add(forexItem);
						}

						lstForexItems_original.add(forexItem);
					}
				}
			} catch (JSONException e) {
				// A JSON error stops the parse, and items added before it stay in the lists.
				Log.e("APP ERROR3>>>>>>>>>>>>", "APP>>>>>>>>>>>>>>>>>>>>>>>>>>");
			}

			return null;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Shows the cached data first, then starts the server load.
			displayMarketsData();
			// Runs on the thread pool, so it does not wait behind serial tasks.
			new LoadInitialAppDataTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
		}
	}

	/**
	 * Converts an amount typed in the local-currency field back into the chosen currency.
	 */
	class ForexToTextWatcher implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

		}

		@Override
		public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
			// Both watchers are detached while the other field is written, then attached again.
			txtFromAmount.removeTextChangedListener(forexTextWatcherFrom);
			txtToAmount.removeTextChangedListener(forexTextWatcherTo);
			// Commas added by the formatter are stripped first, so "1,300" parses as 1300.
			String amountText = txtToAmount.getText().toString().replace(",", "");
			if (!amountText.equals("") && selectedForexItem != null) {
				double rate = selectedForexItem.getSelling();
				try {
					// Divides by the selling rate: 1300 at 130 gives 10, shown as "10". Text that
					// is not a number leaves the other field unchanged.
					double amountAfterConversion = Double.parseDouble(amountText) / rate;
					txtFromAmount.setText("" + formatter.format(amountAfterConversion));
				} catch (NumberFormatException e) {
				}
			}
			// Re-attaching both here restores the watchers removed at the start of this call.
			txtFromAmount.addTextChangedListener(forexTextWatcherFrom);
			txtToAmount.addTextChangedListener(forexTextWatcherTo);
		}

		@Override
		public void afterTextChanged(Editable editable) {

		}
	}

	/**
	 * Converts an amount in the chosen currency into the local currency.
	 */
	class ForexFromTextWatcher implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

		}

		@Override
		public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
			txtToAmount.removeTextChangedListener(forexTextWatcherTo);
			txtFromAmount.removeTextChangedListener(forexTextWatcherFrom);
			String amountText = txtFromAmount.getText().toString().replace(",", "");
			if (!amountText.equals("") && selectedForexItem != null) {
				// Multiplies by the buying rate: 10 at 128.5 gives 1285, shown as "1,285".
				double rate = selectedForexItem.getBuying();
				try {
					double amountAfterConversion = Double.parseDouble(amountText) * rate;
					txtToAmount.setText("" + formatter.format(amountAfterConversion));

					// An analytics event is logged on every change to a numeric "from" amount, not
					// once per conversion. The "to" direction logs nothing.
					Bundle bundle = new Bundle();
					bundle.putString("from_currency", selectedForexItem.getCurrencyCode());
					bundle.putString("to_currency", Utils.getDefaultCurrency(app));
					mFirebaseAnalytics.logEvent("convert_forex", bundle);
				} catch (NumberFormatException e) {
				}
			}
			// Re-attaching both here is what first attaches the to-field watcher, which
			// setForexCalculatorTextListeners leaves off.
			txtToAmount.addTextChangedListener(forexTextWatcherTo);
			txtFromAmount.addTextChangedListener(forexTextWatcherFrom);
		}

		@Override
		public void afterTextChanged(Editable editable) {

		}
	}

	/**
	 * Adapter for the currency picker. Each row selects its currency and closes the dialog when
	 * tapped.
	 */
	class ForexItemAdapter extends BaseAdapter {
		private Context context;
		private List<ForexItem> forexItems = new ArrayList<>();

		public ForexItemAdapter(Context context, List<ForexItem> list) {
			this.context = context;
			// Keeps the given list itself, so later changes to it appear when the list is redrawn.
			this.forexItems = list;
		}

		@Override
		public int getCount() {
			return this.forexItems.size();
		}

		@Override
		public Object getItem(int i) {
			return this.forexItems.get(i);
		}

		@Override
		public long getItemId(int i) {
			// The position doubles as the item id.
			return i;
		}

		/**
		 * Builds the row for the forex item at the given position; clicking it selects that currency
		 *
		 * @param position    the index of the forex item
		 * @param convertView the recycled row view, if any
		 * @param parent      the item's parent view that its added to
		 * @return the row view
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = LayoutInflater.from(context);
			ViewHolder holder;
			final ForexItem currentForexItem = forexItems.get(position);

			// Inflates a new row only when there is none to reuse. A reused row already carries
			// its holder in the tag.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.spinner_forex_item, parent, false);
				holder = new ViewHolder();
				holder.imgCurrency = (ImageView) convertView.findViewById(R.id.forex_item_image);
				holder.txtCurrencyCode = (TextView) convertView.findViewById(R.id.currency_code);
				holder.txtCurrencyName = (TextView) convertView.findViewById(R.id.currency_name);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.txtCurrencyCode.setTypeface(tf2);
			holder.txtCurrencyName.setTypeface(tf);

			//Set the values of the spinner item
			holder.txtCurrencyCode.setText(currentForexItem.getCurrencyCode());
			holder.txtCurrencyName.setText(currentForexItem.getCurrencyName());
			holder.imgCurrency.setImageResource(currentForexItem.getForexItemImageResource());

			// The listener is set on every bind, so a reused row selects the item it now shows.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					try {
						// Stores the choice, updates the calculator label and closes the dialog.
						// The try covers a dialog that is already gone.
						selectedForexItem = currentForexItem;
						setSelectedForexItem();
						forexConverterDialog.dismiss();
					} catch (Exception e) {
					}
				}
			});

			return convertView;
		}
	}

	/**
	 * Looks up a bill for a merchant and account, then opens the payment screen with the amount
	 * found.
	 */
	private class FetchBillRequestTask extends AsyncTask<Integer, Void, Boolean> {
		/**
		 * Built at construction, so the task must be created while the fragment is attached.
		 */
		private ProgressDialog progressDialog = new ProgressDialog(getActivity());
		private String message, dialogTitle;
		private int status;
		private Merchant merchant;
		private String recipientAcc;

		public FetchBillRequestTask(Merchant merchant, String recipientAcc) {
			this.merchant = merchant;
			this.recipientAcc = recipientAcc;
		}

		@Override
		protected void onPreExecute() {
			progressDialog.setMessage("Fetching Bill...");
			progressDialog.show();
		}

		@Override
		protected Boolean doInBackground(Integer... params) {
			try {
				MCrypt mCrypt2 = new MCrypt(app, true);
				// A fresh client stamp is generated for each request.
				String clientStamp = Utils.generateClientStamp(app, mCrypt2);
				String username = app.getUser_2().getPhoneNumber();
				// BPSFETCH request using the user's default account. The amount is 0.0 because
				// this only looks the bill up.
				JSONObject result  = ServerCommunication.makeBillPaymentServiceRequest(getActivity(),
                        mCrypt2, app, "BPSFETCH", app.getUser_2().getPhoneID(), app.getUser_2().getImsi(),
                        app.getUser_2().getPhoneNumber(), app.getUser_2().getDefaultAccount().get(User.ACC_NUM_KEY),
                        app.getUser_2().getPhoneNumber(), recipientAcc, "", 0.0, merchant.getMerchantCode(),
                        1, 0L, username, 0L, "", clientStamp, "", "", "", 1, phoneType);

				status = result.getInt("status");
				message = result.getString("message");
				// On success the message is kept, since onPostExecute reads it as the bill amount.
				if (status == 1) { //the bill fetch operation succeeded
					dialogTitle = "Success";
				}
				else {
					// Any other status replaces the message with fixed text, which later parses as
					// 0.
					dialogTitle = "Failure";
					message = "Dear customer, we are sorry we could not fetch your bill.\n";
				}
			}
			catch (Exception e) {
				// Status 4 marks a local failure. The message mentions the connection when the
				// device is offline.
				status = 4;
				dialogTitle = "Failure";
				message = "An error occurred.";
				Log.e("ERROR>>>", ">>>>>>>>>>>>>>>>ERROR>>>"+e);
				if (!Utils.isOnline(getActivity())) {
					message = "An error occurred. Kindly check your internet connection";
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			try {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				// The payment screen opens after every outcome, with the bill amount when the
				// lookup succeeded and 0 otherwise.
				BillPaymentFragment.selectedMerchant = merchant;
				BillPaymentFragment.recipientAcc = recipientAcc;
				BillPaymentFragment.merchantExtra = "";
				BillPaymentFragment.scheduledDate = 0;
				BillPaymentFragment.saveAcc = Configs.YES_FLAG;

				merchant.setBillerAccount(recipientAcc);
				double amount = 0;
				try {
					// "1520.50" gives 1520.5, and text that is not a number gives 0.
					amount = Double.parseDouble(message);
				}
				catch (Exception e){
					Log.e(">>>>>>>>>>>>>>>>>>>>>>", ">>>>>>>exception>>>>"+e);
				}	//it may happen that because we have been getting the amount as a message we may not have it
				merchant.setAmount(amount);

				Intent myIntent = new Intent(getActivity(), BillPaymentActivity.class);
				getActivity().startActivity(myIntent);
			}
			catch(Exception e){
				Log.e(">>>>>>>>>>>>>>>>>>>>>>", ">>>>>>>exception>>>>"+e);
			}
		}
	}

	/**
	 * Fetches nearby bank locations for a position, then marks the first one on the map.
	 */
	private class FetchNearbyLocationsTask extends AsyncTask<String, Void, Boolean> {
		private double currentLatitude, currentLongitude;

		public FetchNearbyLocationsTask(double currentLatitude, double currentLongitude) {
			this.currentLatitude = currentLatitude;
			this.currentLongitude = currentLongitude;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				int locationType = app.getUser_2().isUserLoggedIn() ? BankLocation.TYPE_NEAREST_BANK_LOCATION : BankLocation.TYPE_NEAREST_BANK_LOCATION;
				JSONObject result = ServerCommunication.fetchNearbyBankLocations(getActivity(), app, this.currentLatitude, this.currentLongitude, locationType);
				int status = result.getInt("status");

				if (status == 1) {
					JSONArray array = result.getJSONArray("data");
					// Each record's numbered keys 1 to 9 map in order onto the BankLocation
					// constructor's arguments.
					for (int i = 0; i < array.length(); ++i) {
						JSONObject object = array.getJSONObject(i);
						long id = object.getLong("1");
						int type = object.getInt("2");
						String name = object.getString("3");
						String address = object.getString("4");
						double latitude = object.getDouble("5");
						double longitude = object.getDouble("6");
						String phone = object.getString("7");
						String email = object.getString("8");
						String fax = object.getString("9");
						BankLocation location = new BankLocation(id, type, name, address, latitude, longitude, phone, email, fax);
						// Appended rather than replaced, so a second fetch adds to the entries of
						// the first.
						bankLocations.add(location);
					}
				}
			} catch (Exception e) {
				Log.e("APP ERROR7>>>>>>>>>>>>", "APP>>>>>>>>>>>>>>>>>>>>>>>>>>");
			}

			return null;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Nothing happens when the fetch returned no locations.
			if (bankLocations.size() > 0) {
				final BankLocation location = bankLocations.get(0);
				LatLng latlng = new LatLng(location.getLatitude(), location.getLongitude());
				// ATMs get map_tag_2, agents map_tag_3, and every other type map_tag_1.
				int markerRes = location.getType() == BankLocation.TYPE_ATMS ? R.drawable.map_tag_2 : location.getType() == BankLocation.TYPE_AGENTS ? R.drawable.map_tag_3 : R.drawable.map_tag_1;
				try {
					// If the map is not ready, addMarker throws, and the text and route set up on
					// the next line are skipped as well.
					mMap.addMarker(new MarkerOptions().position(latlng).title(location.getName()).icon(BitmapDescriptorFactory.fromResource(markerRes)));
					setNearestBankLocationInfo(location);
				} catch (Exception e) {
					Log.e(">>>>>>>ERROR>>>>>>", ">>>>>>>>>>>>>>>>>>>>>>>>>exception>>>>>>>>>>>>>>");
				}
			}
		}
	}
}
