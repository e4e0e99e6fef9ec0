package ke.co.nationalbank.android;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;
import com.google.firebase.analytics.FirebaseAnalytics;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

import widget.BezelImageView;

/**
 * Home screen fragment. Binds the views of the inflated layout and runs the
 * startup logic once the activity has been created.
 */
public class HomeFragmentTwo extends Fragment implements CustomMapFragment.OnMapReadyListener, SwipeRefreshLayout.OnRefreshListener{

    // Holder
    private LinearLayout layoutDeals;
    private LinearLayout layoutPromo;
    private LinearLayout layoutStocks;
    private LinearLayout layoutForex;
    private LinearLayout layoutUserBills;
    private LinearLayout layoutBillers;
    private RelativeLayout layoutMap;
    private LinearLayout layoutTopServices;
    private LinearLayout layoutOpenAcc;
    private LinearLayout layoutKCBStockCard;
    private RelativeLayout layoutMortgage;
    private RelativeLayout layoutMapFragmentHolder;
    private LinearLayout layoutLoading;
    private LinearLayout layoutForexCalculator;
    private RelativeLayout layoutMortgageItem1;
    private RelativeLayout layoutMortgageItem2;
    private RelativeLayout layoutMortgageItem3;
    private RelativeLayout layoutNews1;
    private RelativeLayout layoutNews2;
    private LinearLayout layoutNewsCard;
    private  RelativeLayout layoutProfile;

    // Swipe Layout
    private SwipeRefreshLayout layoutRefresh;

    // Airtime Fragment
    private RelativeLayout layoutAirtimeFragment;
    private RelativeLayout layoutMpesaFragment;
    private RelativeLayout layoutBuyGoodsFragment;

    // Quick Services
    private Spinner spinnerServices;
    private ImageView imgSelectedQuickService;
    private TextView txtQuickService;

    // Pagers, Open Account, Map & Section Names
    private LinearLayout layoutOpenLinkMap;
    private ViewPager offersPager;
    private ViewPager dealsPager;
    private ViewPager billsPager;
    private RelativeLayout linkOpenAcc;
    private TextView txtOpenAccSummary;
    private TextView txtOpenAccLink;
    private TextView txtTimeToNearest;
    private TextView txtNearestBankingLocation;
    private TextView txtSectionNameMortgage;
    private TextView txtSectionNamePromo;
    private TextView txtSectionNameForexCalculator;
    private TextView txtSectionNameOpenAcc;

    // Top Services
    private RelativeLayout linkTopService1;
    private RelativeLayout linkTopService2;
    private RelativeLayout linkTopService3;
    private RelativeLayout linkTopService4;
    private TextView txtTopService1;
    private ImageView imgTopService1;
    private ImageView imgTopService2;
    private ImageView imgTopService3;
    private ImageView imgTopService4;
    private ImageView imgTopService22;
    private ImageView imgTopService33;
    private ImageView imgTopService44;
    private RelativeLayout linkTopService22;
    private RelativeLayout linkTopService33;
    private RelativeLayout linkTopService44;
    private TextView txtTopService11;
    private TextView txtSectionNameDeals;
    private TextView txtSectionNameKCBCard;
    private TextView txtSectionNameNewsCard;
    private TextView txtLinkDeals;
    private LinearLayout linkOpenMoreDeals;
    private TextView txtLinkPromo;
    private LinearLayout linkOpenMoreOffers;
    private LinearLayout linkEmail;
    private LinearLayout linkShare;
    private LinearLayout linkCall;
    private LinearLayout layoutOpenBillers;
    private TextView txtEmailLink;
    // Mortgage Section
    private TextView txtMortgageHeadlineTitle1;
    private TextView txtMortgageHeadlineTitle2;
    private TextView txtMortgageHeadlineTitle3;
    private TextView txtMortgageSummary1;
    private TextView txtMortgageSummary2;
    private TextView txtMortgageSummary3;
    private TextView txtMortgagePrice1;
    private TextView txtMortgagePrice2;
    private TextView txtMortgagePrice3;
    private ImageView imgMortgageHeadline1;
    private ImageView imgMortgageHeadline2;
    private ImageView imgMortgageHeadline3;
    // News Section
    private LinearLayout layoutOpenHeadlines;
    private TextView txtOpenHeadlines;

    private RelativeLayout layoutOpenForex;
    private TextView txtOpenForex;

    private LinearLayout layoutOpenMortgage;
    private TextView txtOpenMortgage;

    private TextView txtNewsHeadlineTitle1;
    private TextView txtNewsHeadlineTitle2;
    private TextView txtNewsSummary1;
    private TextView txtNewsSummary2;
    private ImageView imgNewsHeadline1;
    private ImageView imgNewsHeadline2;
    // KCB Stocks
    private TextView txtKCBStockName;
    private TextView txtKCBStockValue;
    private TextView txtKCBStockGain;
    private ImageView imgKCBStockStats;
    //  FOrex Converter
    private TextView txtFromCurrency;
    private TextView txtToCurrency;
    private ImageView imgFromCurrency;
    private EditText txtFromAmount;
    private EditText txtToAmount;
    private ImageView imgForexConverterIndicator;

    private  ImageView imgBill;

    private TextView txtOpenBillers;

    private TextView addBill;
    private TextView addBilltxt;

    /**
     * This field is static, so it is shared by every instance of this fragment.
     */
    public static ImageView backimg;
    private LinearLayout popularBills;
    private LinearLayout latesttransactions;
    private LinearLayout nobills;
    private LinearLayout linkAccessMobileBanking;
    private LinearLayout linkAccessAnalytics;
    private TextView txtAccessMobileBanking;
    private TextView txtAccessAnalytics;
    private TextView txtSectionNameBills;

    /**
     * This field is static, so it is shared by every instance of this fragment.
     */
    public static BezelImageView imgProfile;

    /**
     * Every view field is null until this method runs, and onActivityCreated relies on all of them
     * being set. findViewById returns null when an id is missing from the layout. A cast throws
     * ClassCastException when the view in the layout has a different type.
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

        // backimg is a static field. Each time a view is created it is overwritten, so it always
        // refers to the most recently inflated view.
        backimg=(ImageView)v.findViewById(R.id.backimg);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        // The superclass call comes first, before any work of this fragment.
        super.onActivityCreated(bundle);

        // Get FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());

        // App Specific
        app = (MyApplication) getActivity().getApplication();


        // Home Cards Model
        homeCards = UserUtils.initializeHomeCards(getActivity());

        // App Configs
        appConfigs = UserUtils.initializeAppConfigs(getActivity());


        // getArguments() must hold a Bundle, or this throws a NullPointerException. When the
        // Bundle has no "BELOWBANKING" key, getBoolean returns false.
        belowBankingDashboard = getArguments().getBoolean("BELOWBANKING");

        // SWIPE
        layoutRefresh.setColorSchemeResources(R.color.swipe_1,R.color.swipe_2,R.color.swipe_3,R.color.swipe_4);
        // The fragment itself implements SwipeRefreshLayout.OnRefreshListener, so a pull on this
        // layout calls its onRefresh.
        layoutRefresh.setOnRefreshListener(this);

        // Down Sample Widths
        downSampleImageWidth = getResources().getInteger(R.integer.down_sample_headline_image_width);
        profileImageWidth = getResources().getInteger(R.integer.down_sample_profile_image_width);
        profileImageHeight = getResources().getInteger(R.integer.down_sample_profile_image_height);

        // From the XML set page widths
        pageWidthDeals = Float.parseFloat(getResources().getString(R.string.page_width_deals));
        pageWidthBillers = Float.parseFloat(getResources().getString(R.string.page_width_billers));

        // Shared Preferences
        settings = getActivity().getSharedPreferences("lukalaEVLENORNationalBankMeBankPrefs", Context.MODE_PRIVATE);
        editor = settings.edit();

        // Decimal Formatter Setup
        formatter = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        // getDecimalFormatSymbols hands back a copy, so changing it alone has no effect. It has to
        // be written back with setDecimalFormatSymbols below.
        DecimalFormatSymbols symbols = formatter.getDecimalFormatSymbols();
        symbols.setGroupingSeparator(',');
        // With the defaults of this formatter, 1234567.5 formats as "1,234,567.5". Grouping uses
        // ',' and at most three fraction digits are kept.
        formatter.setDecimalFormatSymbols(symbols);


        // Remove Loading
        layoutLoading.setVisibility(View.GONE);
        // Both branches build the profile card, the top services and the popular bills in the same
        // order. Both then hide the profile holder and the open account holder.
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

            // Only the logged-out state sets this label. When logged in, the label keeps the text
            // it has from the layout.
            txtEmailLink.setText("Email");
           // This runs after the open account holder was hidden above. Any visibility that
           // buildOpenAccCard sets therefore takes effect over that hide.
           buildOpenAccCard();
        }


        // Retrieve MY FOREX LIST
        myForexList = fetchMyForexList();

        setForexCalculatorTextListeners();

        initializeApp(false);
        // The empty-bills view and the bill image both lead to the same billers screen.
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

}
