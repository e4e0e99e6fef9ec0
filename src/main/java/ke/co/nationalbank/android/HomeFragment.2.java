package ke.co.nationalbank.android;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import widget.BezelImageView;

/**
 * Home screen fragment. It implements the map-ready and pull-to-refresh callbacks, and
 * onCreateView keeps a field reference to every home view those handlers and the rest of the class
 * use.
 */
public class HomeFragment extends Fragment implements CustomMapFragment.OnMapReadyListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * These three fields are static, so they are shared by all instances. Each onCreateView call
     * overwrites them, and code that reads them sees the views from the most recently created
     * hierarchy, not necessarily this fragment's.
     */
    public static ImageView backimg;
    public static BezelImageView imgProfile;
    public static RelativeLayout layoutTopView;
    private RelativeLayout linkOpenAcc, layoutAirtimeFragment, layoutMpesaFragment, layoutBuyGoodsFragment, linkTopService1, linkTopService22, linkTopService2,
            linkTopService3, linkTopService33, linkTopService4, linkTopService7, linkTopService44, relViewMore, layoutMapFragmentHolder, layoutMap, layoutMortgage, layoutProfile, layoutMortgageItem1, layoutMortgageItem2, layoutMortgageItem3, layoutNews1, layoutNews2;
    private RelativeLayout layoutOpenForex;
    private SwipeRefreshLayout layoutRefresh;
    private LinearLayout linearLatest, layoutNewsCard, layoutOpenLinkMap, layoutOpenMortgage, layoutOpenHeadlines, layoutStocks, layoutForex, layoutForexCalculator, layoutPromo, layoutDeals, layoutOpenAcc, linkOpenMoreDeals, linkOpenMoreOffers, layoutKCBStockCard, layoutUserBills, linkEmail, linkCall, linkShare, linkAccessMobileBanking, linkAccessAnalytics, layoutBillers;
    private LinearLayout layoutTopServices;
    private LinearLayout layoutLoading;
    private EditText txtFromAmount;
    private LinearLayout latesttransactions;
    private LinearLayout frequenttransactions;
    private LinearLayout notransactions;
    private LinearLayout layoutOpenBillers;
    private HorizontalScrollView horizontalScrollView;
    private ViewPager offersPager, dealsPager, billsPager;
    private ImageView imgCancelBanner, imgMortgageHeadline1, imgMortgageHeadline2, imgMortgageHeadline3, imgNewsHeadline1, imgNewsHeadline2, imgSelectedQuickService, imgKCBStockStats, imgTopService1, imgTopService2, imgTopService3, imgTopService4, imgTopService7, imgTopService22, imgForexConverterIndicator, imgFromCurrency;
    private ImageView imgTopService44, imgTopService33;
    private TextView txtAccessMobileBanking, txtAccessAnalytics, txtEmailLink, txtLinkPromo, txtOpenAccLink, txtSectionNameMortgage, txtSectionNameForexCalculator, txtMortgageSummary1, txtMortgageSummary2, txtMortgagePrice1, txtMortgageSummary3, txtMortgageHeadlineTitle3, txtMortgageHeadlineTitle1, txtMortgageHeadlineTitle2, txtMortgagePrice2, txtMortgagePrice3, txtOpenForex, txtOpenHeadlines, txtOpenMortgage, txtNearestBankingLocation,
            txtOpenAccSummary, txtLinkDeals, txtSectionNameDeals, txtQuickService, txtKCBStockName, txtKCBStockValue, txtKCBStockGain, txtSectionNameKCBCard, txtOpenBillers, txtSectionNameBills, top_services_label, txtFromCurrency;
    private TextView txtNewsHeadlineTitle1, txtNewsHeadlineTitle2, txtNewsSummary1, txtNewsSummary2;
    private Spinner spinnerServices;
    /**
     * Whatever typefaces these hold when onCreateView runs are applied to the title views there.
     * Assigning them afterwards does not restyle views that were already created.
     */
    private Typeface tf, tf2;

    /**
     * Inflates the home layout and caches its child views in fields. The lookups are valid only
     * for this view hierarchy, and a later call replaces every cached reference with the new
     * hierarchy's views.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Passing false leaves attaching to the fragment framework, which adds the returned view
        // to the container itself. The container is still passed so the root's layout parameters
        // are resolved against it.
        View view = inflater.inflate(R.layout.home_fragment, container, false);
        // Assigned before any other lookup. From here on the static reference points at this
        // inflation's view.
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

        // These two views are dereferenced immediately below, so home_fragment must contain both
        // ids. If an id is missing, findViewById returns null and setTypeface throws.
        txtTitletrans = view.findViewById(R.id.txtTitletrans);
        txtTitledesc = view.findViewById(R.id.txtTitledesc);

        // The title uses tf2 and the description uses tf. Swapping these two changes which text
        // gets which face.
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

        // This id is looked up again into top_services_label further down, so both fields refer to
        // the same TextView.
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

        // The refresh layout is only looked up here. The class implements OnRefreshListener, but
        // this method does not register it.
        layoutRefresh = view.findViewById(R.id.list_swipe);

        // backimg is static like layoutTopView, so this assignment is visible to every instance
        // and overrides the previous one.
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
        // imgProfile is a static field, so the profile image reference survives beyond this
        // fragment instance until the next inflation replaces it.
        imgProfile = view.findViewById(R.id.profile);
        layoutMortgageItem1 = view.findViewById(R.id.layout_item_1_mortgage);
        layoutMortgageItem2 = view.findViewById(R.id.layout_item_2_mortgage);
        layoutMortgageItem3 = view.findViewById(R.id.layout_item_3_mortgage);
        layoutNews1 = view.findViewById(R.id.layout_item_1_news);
        layoutNews2 = view.findViewById(R.id.layout_item_2_news);
        layoutForexCalculator = view.findViewById(R.id.layout_forex_calculator);
        txtFromCurrency = view.findViewById(R.id.from_currency);
        txtToCurrency = view.findViewById(R.id.to_currency);
        // This is an EditText rather than a TextView, so the source amount for the forex
        // calculator is user-editable, while the target amount field is only displayed.
        txtFromAmount = view.findViewById(R.id.from_amount);
        txtToAmount = view.findViewById(R.id.to_amount);
        imgForexConverterIndicator = view.findViewById(R.id.forex_convert_indicator_image);
        imgFromCurrency = view.findViewById(R.id.from_image);
        txtNewsHeadlineTitle1 = view.findViewById(R.id.headline_title_1_news);
        txtNewsHeadlineTitle2 = view.findViewById(R.id.headline_title_2_news);
        txtNewsSummary1 = view.findViewById(R.id.summary_1_news);
        txtNewsSummary2 = view.findViewById(R.id.summary_2_news);

        // This is the same view as txtTopServiceLabel, since it is found by the same id.
        top_services_label = view.findViewById(R.id.top_services_label);

        // Styles the shared top-services label with tf. Setting a typeface through
        // txtTopServiceLabel would affect this same view, and the last call wins.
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

        // The scroll container and the frequent-transactions holder are cached separately, so code
        // can add items to the holder and scroll the outer view independently.
        horizontalScrollView = view.findViewById(R.id.frequent_transactions_holder_scroll);

        txtSectionNameBills = view.findViewById(R.id.section_name_bills_banner);
        // Every reference above must come from this view. Looking one up on another root would tie
        // the field to a different hierarchy than the one the fragment displays.
        return view;
    }

}
