package ke.co.nationalbank.android;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.loader.app.LoaderManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.analytics.FirebaseAnalytics;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.TreeMap;

import widget.BezelImageView;

/**
 * Home screen fragment. The biller, deal and offer pagers take their page counts from the static
 * lists below, so those lists are shared by every instance of this fragment.
 */
public class HomeFragment extends Fragment implements CustomMapFragment.OnMapReadyListener, SwipeRefreshLayout.OnRefreshListener {

	/**
	 * Pager over billersList. Each page is built from its position alone, so the list must not
	 * change while pages are shown unless the adapter is told.
	 */
	private class BillerAdapter extends FragmentStatePagerAdapter {

		public BillerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int i) {
			return BillerHomeFragment.create(i);
		}

		@Override
		public float getPageWidth(int position) {
			// A width of 0.3 gives each page 30% of the pager, so about 3.3 billers are visible at
			// once.
			return pageWidthBillers;
		}

		@Override
		public int getCount() {
			// This is read from the shared static list on every call. ViewPager throws if this
			// count changes without notifyDataSetChanged() being called on this adapter.
			return billersList.size();
		}
	}

	private class DealsAdapter extends FragmentStatePagerAdapter {

		public DealsAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int i) {
			return DealsHomeFragment.create(i);
		}

		@Override
		public float getPageWidth(int position) {
			// A width of 0.4 gives each page 40% of the pager, so two and a half deals are visible
			// at once.
			return pageWidthDeals;
		}

		@Override
		public int getCount() {
			return deals.size();
		}
	}

	private class OffersAdapter extends FragmentStatePagerAdapter {

		public OffersAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int i) {
			return OfferHomeFragment.create(i);
		}

		@Override
		public float getPageWidth(int position) {
			// Offers use full-width pages, one per screen.
			return 1f;
		}

		@Override
		public int getCount() {
			return offers.size();
		}
	}

	private static final boolean DEBUG = false;

	/**
	 * Key under which create() stores the flag in the arguments Bundle. Anything that reads the
	 * flag back must use this same constant.
	 */
	public static final String ARG_BELOW_BANKING_DASHBOARD = "BELOWBANKING";

	public static final int NUM_STOCKS_TO_SHOW = 3;

	private HomeCards homeCards;

	public static ImageView backimg;

	public static ImageView backimg2;

	public static BezelImageView imgProfile;

	public static BezelImageView profile_image;

	private RelativeLayout layoutProfile;

	public static RelativeLayout layoutTopView;

	private int profileImageWidth;

	private int profileImageHeight;;

	// Preferences for saving home page elements
	private SharedPreferences settings;
	private SharedPreferences.Editor editor;

	public static String HOME_FRAGMENT_HEADLINES_TITLE = "News";

	public static String offersCardTitle = "You may like...";

	public static ArrayList<Event> digestNewsList = new ArrayList<Event>();
	public static ArrayList<ForexItem> digestForexList = new ArrayList<ForexItem>();
	public static ArrayList<Stock> digestStockList = new ArrayList<Stock>();

	// Variable encapsulating the offers
	public static ArrayList<Offer> offers = new ArrayList<Offer>();

	// Variable encapsulating the deals
	public static ArrayList<Deal> deals = new ArrayList<Deal>();

	public static boolean reloadMap = false;

	private static Typeface tf3;

	private static Typeface tfTitle;

	private RelativeLayout relViewMore;

	public static int HOME_FRAGMENT_LAYOUT_RESOURCE = R.layout.home_fragment;

	/**
	 * Sorts recipients by amount, largest first. It compares the amounts instead of subtracting
	 * them, so no difference can overflow or be truncated. Equal amounts return 0, and
	 * Collections.sort is stable, so tied recipients keep their input order.
	 */
	public static Comparator<Recipient> UserBillerAccountsComparator = new Comparator<Recipient>() {

		public int compare(Recipient account1, Recipient account2) {
			if (account2.getAmount() > account1.getAmount())
				return 1;
			else if (account2.getAmount() < account1.getAmount())
				return -1;
			return 0;
		}
	};

	public static ArrayList<Recipient> userBillerAccountsList = new ArrayList<Recipient>();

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

	private DecimalFormat formatter;

	public static boolean REBUILD_STOCKS_CARD = false;

	private AlertDialog negotiateDialog;

	private static float pageWidthDeals = 0.4f;

	private static float pageWidthBillers = 0.3f;

	private Typeface tf2;

	/**
	 * Identifies the call-phone permission result. It must differ from every other request code
	 * handled by the same host, and fragment request codes must fit in the lower 16 bits.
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

	private boolean loadPromobanner = true;

	private ArrayList<TopService> userTopServicesArray = new ArrayList<TopService>();

	private ArrayList<HashMap<String, String>> quickServicesMapList = new ArrayList<HashMap<String, String>>();

	private String userTopServices = "";

	/**
	 * TreeMap keeps the service keys in String sort order, not insertion order.
	 */
	private TreeMap<String, Long> topServicesMap = new TreeMap<String, Long>();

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

	private ArrayList<BankLocation> bankLocations = new ArrayList<BankLocation>();

	private GoogleMap mMap;

	private RelativeLayout layoutMapFragmentHolder;

	private RelativeLayout layoutMap;

	private LinearLayout layoutOpenLinkMap;

	private CustomMapFragment mMapFragment;

	public static boolean displayStockPortfolio;

	private LatLng myPosition;

	private TextView txtTopServiceSeparator;

	private TextView txtSectionNameBills;

	private TextView txtQuickService;

	/**
	 * 10 * 1000 = 10000.
	 */
	private static final int SLIDESHOW_IMAGE_DURATION = 10 * 1000;

	/**
	 * Google Maps accepts fractional zoom levels, so 12.6 falls between levels 12 and 13.
	 */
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
	 * Decimal degrees: positive latitude is north of the equator.
	 */
	public static final double DEFAULT_LATITUDE = 0.4;

	/**
	 * Positive longitude is east of Greenwich.
	 */
	public static final double DEFAULT_LONGITUDE = 37.85;

	public static boolean googlePlayServicesNotInstalled = false;

	private LoaderManager.LoaderCallbacks<Cursor> mCallbacks;

	private ForexItemAdapter toForexItemAdapter;

	/**
	 * LoaderManager identifies loaders by this id. Starting a loader with an id that is already in
	 * use reuses or replaces the existing loader.
	 */
	private int ONLINE_LOADER_ID = 1;

	private ImageView imgToCurrency;

	private ImageView imgFromCurrency;

	private TextView txtFromCurrency;

	private TextView txtToCurrency;

	private TextWatcher textWatcherTo;

	private TextWatcher textWatcherFrom;

	private ForexToTextWatcher forexTextWatcherTo;

	private ForexFromTextWatcher forexTextWatcherFrom;

	private ForexItem selectedForexItem;

	private ArrayList<String> myForexList = new ArrayList<String>();

	// Firebase analytics.
	private FirebaseAnalytics mFirebaseAnalytics;

	private ArrayList<Mortgage> mortgageProperties = new ArrayList<Mortgage>();

	private ArrayList<Event> lstNews = new ArrayList<Event>();

	private ArrayList<ForexItem> lstForexItems = new ArrayList<ForexItem>();

	private ArrayList<ForexItem> lstForexItems_original = new ArrayList<ForexItem>();

	private ArrayList<Stock> lstStocks = new ArrayList<Stock>();

	private AlertDialog confirmationDialog;

	private AlertDialog enterBillerAccountDialog;

	private AlertDialog resultDialog;

	private AlertDialog updateAppDialog;

	private LinearLayout layoutBillers;

	private AppConfigs appConfigs;

	private ImageView imgCancelBanner;

	private boolean belowBankingDashboard;

	private SwipeRefreshLayout layoutRefresh;

	int phoneType;

	private int position;

	private int userHasAccountFlag;

	String msisdn = "";

	/**
	 * The flag goes into the arguments Bundle rather than a field. The system recreates fragments
	 * with the no-argument constructor and restores only the arguments, so a field value would be
	 * lost.
	 */
	public static HomeFragment create(boolean belowBanking) {
		HomeFragment fragment = new HomeFragment();
		Bundle args = new Bundle();
		args.putBoolean(ARG_BELOW_BANKING_DASHBOARD, belowBanking);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Runs while the fragment is attached, so getActivity() is non-null here.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Each call reads the font file from assets again. tf3 and tfTitle are static, so every
		// new instance replaces the typefaces that all instances share. tf2 and tfTitle load the
		// same file as separate objects.
		tfThin = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Thin.ttf");
		tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Light.ttf");
		tf2 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf");
		tf3 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Medium.ttf");
		tfTitle = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf");
	}

}
