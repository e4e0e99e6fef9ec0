package ke.co.nationalbank.android;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextWatcher;
import android.widget.EditText;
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

public class HomeFragmentTwo extends Fragment implements
		CustomMapFragment.OnMapReadyListener, SwipeRefreshLayout.OnRefreshListener {

	/**
	 * Public so the permission result handler can match it against the code used in the request.
	 */
	public static final int PERMISSIONS_CALL_PHONE_REQUEST_CODE = 11;
	/**
	 * These lists are static, so every instance shares them and they last for the whole process.
	 */
	public static ArrayList<Event> digestNewsList = new ArrayList<Event>();
	public static ArrayList<ForexItem> digestForexList = new ArrayList<ForexItem>();
	public static ArrayList<Stock> digestStockList = new ArrayList<Stock>();
	public static ArrayList<Offer> offers = new ArrayList<Offer>();
	public static ArrayList<Deal> deals = new ArrayList<Deal>();
	public static String offersCardTitle = "You may like...";
	public static boolean googlePlayServicesNotInstalled = false;
	public static boolean REBUILD_STOCKS_CARD;
	
	/**
	 * Leading zeros in a floating-point literal do not make it octal, so these are 0.40 and 37.85
	 * degrees, the map's fallback centre.
	 */
	public static final double DEFAULT_LATITUDE = 00.40;
	public static final double DEFAULT_LONGITUDE = 037.85;
	/**
	 * Google Maps zoom level; fractional levels are allowed, and 12.6 sits between levels 12 and
	 * 13.
	 */
	private static final float DEFAULT_ZOOM = 12.6f;

	/**
	 * Use this factory rather than the constructor. The flag travels in the arguments Bundle,
	 * which the framework restores when it recreates the fragment; a field set in a constructor
	 * would be lost.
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
	 * Fraction of the pager's width each page takes: 0.4 shows about two and a half deal cards at
	 * once, and 0.3 about three and a third billers.
	 */
	private static float pageWidthDeals = 0.4f, pageWidthBillers = 0.3f;
	public static int HOME_FRAGMENT_LAYOUT_RESOURCE = R.layout.home_fragment;
	public static String HOME_FRAGMENT_HEADLINES_TITLE = "News";
	private static final int FADE_IN_TIME = 200, SLIDESHOW_IMAGE_DURATION = 10000;
	private GoogleMap mMap;

	private static Typeface tf3, tfTitle;

	/**
	 * Sorts by amount, largest first: a positive result puts lhs after rhs, so amounts 50 and 200
	 * order as 200, 50. Equal amounts return 0 and keep no particular order between them.
	 * Comparing rather than subtracting keeps the result's sign correct for any two amounts.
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

	private LinearLayout layoutNewsCard;
	private LinearLayout layoutForex;
	private LinearLayout layoutStocks;
	private LinearLayout layoutBillers;
	private RelativeLayout layoutMortgage;

	private LinearLayout layoutPromo;
	private LinearLayout layoutDeals;
	private LinearLayout layoutOpenAcc;
	private LinearLayout layoutTopServices;
	private RelativeLayout layoutAirtimeFragment;
	private RelativeLayout layoutBuyGoodsFragment;
	private RelativeLayout layoutMpesaFragment;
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
	private LinearLayout layoutOpenHeadlines;
	private LinearLayout layoutOpenLinkMap;
	private RelativeLayout layoutNearbyMapHolder;
	private RelativeLayout layoutNews1;
	private RelativeLayout layoutNews2;
	private RelativeLayout layoutMortgageItem1;
	private RelativeLayout layoutMortgageItem2;
	private RelativeLayout layoutMortgageItem3;
	private SwipeRefreshLayout layoutRefresh;

	// ****Textviews
	private TextView txtSectionNameNewsCard;
	private TextView txtSectionNameForex;
	private TextView txtSectionNameStocks;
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

	/**
	 * TreeMap keeps the service keys in sorted string order rather than insertion order.
	 */
	private TreeMap<String, Long> topServicesMap = new TreeMap<String, Long>();

	private LinearLayout linkEmail;
	private LinearLayout linkCall;
	private LinearLayout linkShare;
	private LinearLayout linkAccessMobileBanking;
	private LinearLayout linkAccessAnalytics;
	private ImageView linkNegotiate;

	private ArrayList<String> myForexList = new ArrayList<String>();
	/**
	 * Must be unique among the loaders of this fragment's LoaderManager.
	 */
	private int ONLINE_LOADER_ID = 1;
	private boolean fetchedOnline = false;

	private ArrayList<Mortgage> mortgageProperties = new ArrayList<Mortgage>();
	private ArrayList<Event> lstNews = new ArrayList<Event>();

	private ArrayList<ForexItem> lstForexItems = new ArrayList<ForexItem>();
	private ArrayList<ForexItem> lstForexItems_original = new ArrayList<ForexItem>();
	private ArrayList<Stock> lstStocks = new ArrayList<Stock>();
	private ArrayList<BankLocation> bankLocations = new ArrayList<BankLocation>();

	private OffersAdapter offersAdapter;
	private DealsAdapter dealsAdapter;
	private BillerAdapter billerAdapter;

	private FirebaseAnalytics mFirebaseAnalytics;
	private ViewPager offersPager, dealsPager, accountsPager, billsPager;
	private ArrayList<TopService> userTopServicesArray = new ArrayList<TopService>();
	private ArrayList<HashMap<String, String>> quickServicesMapList = new ArrayList<HashMap<String, String>>();
	private EditText txtFromAmount;
	private EditText txtToAmount;
	private TextView txtFromCurrency;
	private TextView txtToCurrency;
	private ImageView imgFromCurrency;
	private ImageView imgToCurrency;
	private DecimalFormat formatter;
	private Spinner spinnerServices;
	private int downSampleImageWidth;
	private int userHasAccountFlag;
	private AlertDialog enterBillerAccountDialog, forexConverterDialog,
			updateAppDialog, resultDialog, negotiateDialog;
	private ForexFromTextWatcher forexTextWatcherFrom;
	private ForexToTextWatcher forexTextWatcherTo;
	private TextWatcher textWatcherFrom;
	private TextWatcher textWatcherTo;
	private String jobCategory;

	private LoaderManager.LoaderCallbacks<Cursor> mCallbacks;

	private ForexItemAdapter toForexItemAdapter;
	private ForexItem selectedForexItem;

	private HomeCards homeCards;

	private String userTopServices = "";
	private AppConfigs appConfigs;

	public static boolean displayStockPortfolio;

	public static final int NUM_STOCKS_TO_SHOW = 3;
	private boolean belowBankingDashboard;
	public static BezelImageView imgProfile, profile_image;
	private CustomMapFragment mMapFragment;
	private MyApplication app;
	private Typeface tf, tf2, tfThin;
	private SharedPreferences settings;
	int phoneType;
	private LinearLayout nobills;
	private LinearLayout popularBills;
	private LinearLayout latesttransactions;
	private LinearLayout linkOpenMoreDeals;
	private LinearLayout linkOpenMoreOffers;
	private TextView addBill;
	private TextView addBilltxt;

	private RelativeLayout linkOpenAcc;
	private RelativeLayout linkTopService1;
	private RelativeLayout linkTopService2;
	private RelativeLayout linkTopService3;
	private RelativeLayout linkTopService4;
	private RelativeLayout linkTopService22;
	private RelativeLayout linkTopService33;
	private RelativeLayout linkTopService44;

	private int position;
	private SharedPreferences.Editor editor;
	private Stock kcbStock;
	private LatLng myPosition;

	private int profileImageWidth, profileImageHeight;

	public static boolean reloadMap = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getActivity() is non-null here because the fragment is attached before onCreate. Each
		// Typeface is read from the app's assets, so a renamed font file fails at runtime.
		tfThin = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Thin.ttf");
		tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Light.ttf");
		tf2 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf");
		// tf3 and tfTitle are static, so each new instance overwrites the values every other
		// instance shares.
		tf3 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Medium.ttf");
		tfTitle = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf");
	}

	/**
	 * The page count is read live from the static deals list. After that list changes, call
	 * notifyDataSetChanged() on this adapter, or ViewPager throws when its cached count no longer
	 * matches.
	 */
	private class DealsAdapter extends FragmentStatePagerAdapter {
		public DealsAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// FragmentStatePagerAdapter destroys off-screen pages and keeps only their saved
			// state, so each page is rebuilt from its position alone.
			return DealsHomeFragment.create(position);
		}

		@Override
		public int getCount() {
			return deals.size();
		}

		@Override
		public float getPageWidth(int position) {
			return pageWidthDeals;
		}
	}

	/**
	 * Offer pages fill the whole pager width, one offer at a time. Changes to the static offers
	 * list need notifyDataSetChanged() as well.
	 */
	private class OffersAdapter extends FragmentStatePagerAdapter {
		public OffersAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return OfferHomeFragment.create(position);
		}

		@Override
		public int getCount() {
			return offers.size();
		}

		public float getPageWidth(int position) {
			return 1f;
		}
	}

	/**
	 * The page count comes from HomeFragment's static billersList, not from any list in this
	 * class. That list is subject to the same notifyDataSetChanged() rule.
	 */
	private class BillerAdapter extends FragmentStatePagerAdapter {
		public BillerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return BillerHomeFragment.create(position);
		}

		@Override
		public int getCount() {
			return HomeFragment.billersList.size();
		}

		public float getPageWidth(int position) {
			return pageWidthBillers;
		}
	}

}
