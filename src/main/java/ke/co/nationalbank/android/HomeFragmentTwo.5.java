package ke.co.nationalbank.android;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.firebase.analytics.FirebaseAnalytics;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class HomeFragmentTwo extends Fragment implements CustomMapFragment.OnMapReadyListener,
        SwipeRefreshLayout.OnRefreshListener {



    // App shared preferences
    private SharedPreferences settings;

    ////// Layout holders
    private LinearLayout layoutStocks;


    // Stock portfolio specific layouts
    private LinearLayout layoutStocksPortfolio;


    private LinearLayout layoutForex;


    private Typeface tf2;
    private Typeface tf;
    /**
     * These typefaces are static, so every instance shares the same objects.
     */
    private static Typeface tf3;
    private static Typeface tfTitle;

    private DecimalFormat formatter;

    // Map stuff
    private CustomMapFragment mMapFragment;
    private GoogleMap mMap;
    private RelativeLayout layoutMap, layoutMapFragmentHolder;
    private TextView txtNearestBankingLocation, txtViewLocations, txtTimeToNearest;
    private LinearLayout layoutOpenLinkMap;



    // Special indicator variable that determines if the map will be reloaded or recreated.
    public static boolean reloadMap = false;
    /**
     * These static flags outlive any single fragment instance. onResume consumes them to force a
     * full reload.
     */
    public static boolean REBUILD_STOCKS_CARD = false;


    private MyApplication app;

    // Initializes the cards to be displayed (news, stocks,forex,map)
    private HomeCards homeCards;

    // News related variables
    private ArrayList<Event> lstNews = new ArrayList<>();


    // Forex calculator
    private ArrayList<ForexItem> lstForexItems = new ArrayList<>();


    // Stocks
    private ArrayList<Stock> lstStocks = new ArrayList<>();
    public static boolean displayStockPortfolio = false;


    public static boolean googlePlayServicesNotInstalled = false;

    // List of banks locations
    private ArrayList<BankLocation> bankLocations = new ArrayList<>();
    private LatLng myPosition;


    // Firebase analytics tracker
    private FirebaseAnalytics mFirebaseAnalytics;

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
        // displayStockPortfolio is static, so the portfolio summary and the link targets stay in
        // step across every place that reads it.
        if(displayStockPortfolio){
            txtStockPortfolio.setVisibility(View.VISIBLE);
            layoutStockProfileChange.setVisibility(View.VISIBLE);
            txtStockPortfolioHeader.setVisibility(View.VISIBLE);
            StockPortfolio portfolio = new StockPortfolio(lstStocks);
            // The sign of the percentage change picks the colour. Exactly zero gives the neutral
            // colour and hides the arrow.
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

        layoutStocks.addView(view3);
    }
    /**
     * The header click goes to the user's portfolio when one is shown, and to the global stock
     * feed otherwise.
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


    private TextView txtOpenAccSummary,txtOpenAccLink;
    private LinearLayout layoutOpenAcc;

    private RelativeLayout layoutOpenStocks;
    private int userHasAccountFlag;
    private void buildOpenAccCard()
    {
        txtOpenAccLink.setTypeface(tf2);
        txtOpenAccSummary.setTypeface(tf);
        txtSectionNameOpenAcc.setTypeface(tfTitle);
        txtOpenAccSummary.setLineSpacing(0,1.4f);
        // A missing preference counts as "no account". Each of the three states sets its own
        // title, summary and link text.
        userHasAccountFlag = settings.getInt("PS_USER_HAS_ACC_KEY",Configs.USER_HAS_NO_ACCOUNT_FLAG);
        if(userHasAccountFlag == Configs.USER_HAS_VERIFIED_ACCOUNT_FLAG){
            txtSectionNameOpenAcc.setText("Account Created...");
            txtOpenAccSummary.setText("To proceed you need to link your account to this app by tapping on the Activate App link");
            txtOpenAccLink.setText("Activate App");
            layoutOpenAcc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener reads the userHasAccountFlag field when it is clicked, not when
                    // it is created. A later rebuild that changes the flag changes what the click
                    // does.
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
            // If the user is not logged in by either check, the portfolio link is made INVISIBLE
            // rather than GONE, so its space is kept.
            if(!app.getUser_2().isUserLoggedIn() && !app.getUser_2().loggedInMk()){
                layoutStocksPortfolio.setVisibility(View.INVISIBLE);

            }else {
                layoutStocksPortfolio.setVisibility(View.VISIBLE);
                txtStocksPortfolio.setText("Track my stocks");
            }

        }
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
    private TextView txtOpenStocks,txtStocksPortfolio;
    /**
     * Clearing first lets the card be rebuilt without duplicating rows. After that, the order of
     * addView calls is the order shown on screen: header, up to three stock rows, then the link.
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

    private TextView txtSectionNameStocks, txtSectionNameForex, txtSectionNameOpenAcc,txtSectionNameForexCalculator;
    private ImageView linkNegotiate;
    private void addForexHeader(){


        LayoutInflater mInflater1 = LayoutInflater.from(getActivity());
        View view2 = mInflater1.inflate(R.layout.home_section_layout_forex_header, layoutStocks, false);
        LayoutInflater mInflater2 = LayoutInflater.from(getActivity());
        View view3 = mInflater2.inflate(R.layout.home_section_layout_separator, layoutStocks, false);
        txtSectionNameForex = (TextView) view2.findViewById(R.id.section_name_forex);
        linkNegotiate = view2.findViewById(R.id.negotiate_image);
        txtSectionNameForex.setTypeface(tfTitle);
        // The negotiate image opens its own dialog instead of the forex screen.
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
    private void buildForexCard(){
        // Remove all views in the layout
        layoutForex.removeAllViews();

        addForexHeader();
        for(int i=0;i<lstForexItems.size();i++){
            addForexItem(i);
        }
        // Add the open forex link
        addForexLink();
        // The whole forex card and its title both open the forex screen.
        layoutForex.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HomeActivity)getActivity()).displayForexActivity();
            }
        });
    }


    // Forex calculator
    private TextView txtFromCurrency, txtToCurrency;
    private ImageView imgFromCurrency;
    private EditText txtFromAmount;

    private ForexToTextWatcher forexTextWatcherTo;
    private ForexFromTextWatcher forexTextWatcherFrom;
    private ForexItem selectedForexItem;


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

    private void buildForexCalculatorCard(){


        setForexCalculatorTextListeners();
        // The calculator opens on the first forex item, so lstForexItems must hold at least one
        // entry. An empty list throws IndexOutOfBoundsException here.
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

    private void setForexCalculatorTextListeners(){
        forexTextWatcherFrom = new ForexFromTextWatcher();
        forexTextWatcherTo = new ForexToTextWatcher();

        txtFromAmount.addTextChangedListener(forexTextWatcherFrom);



    }

    private void installGooglePlayServices(){
        Utils.openGooglePlayServices(getActivity());
    }
    private void buildMapCard(){

        // With no external cache directory, the whole map card is hidden and none of the map setup
        // or click handlers below run.
        if(getActivity().getExternalCacheDir() == null)
        {
            layoutMap.setVisibility(View.GONE);
            return;
        }

        // The flag is cleared as soon as it is read, so the "install" card shows for this build
        // only. The next build tries the map again unless something sets the flag again.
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

        // A fresh map fragment is put in the holder through the child fragment manager, so it
        // belongs to this fragment. commit() only schedules the transaction, and the map reports
        // back later through onMapReady.
        mMapFragment = CustomMapFragment.newInstance();
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.map_fragment_holder,mMapFragment).commit();

        // Maps must be initialized before CameraUpdateFactory is used, which happens in
        // onMapReady.
        MapsInitializer.initialize(this.getActivity());
        // Stock rows are capped at three on the home card. For example, 10 stocks give 3 rows, and
        // an empty list gives only the header and the link.
        txtViewLocations.setTypeface(tf2);
        txtTimeToNearest.setTypeface(tf2);
        txtNearestBankingLocation.setTypeface(tf2);

        layoutOpenLinkMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With location services on, this opens the find-us screen. Otherwise the user is
                // sent to location settings.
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
     * Taps on the nearest-location text, the time text and the card all go through here.
     */
    private void onNearestBankLocationLinkClicked(){
        if(Utils.isLocationServiceEnabled(getActivity())){
            openNearestBankLocation();
        }
        else{
            openLocationSettingsActivity();
        }
    }
    private void openNearestBankLocation(){
        if(Utils.isLocationServiceEnabled(getActivity())){
            // With no nearby locations loaded, the tap does nothing. The list is handed to
            // FindUsActivity by reference through a static field, and the first entry is the one
            // logged to analytics.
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
        super.onResume();

        if(getActivity() == null)
        {
            Log.i("APP>>",">>>>>>>>>>>>>>>>>>>>>>>>>>>>Activity is null >>>>>>>>>>");
        }


        if(app == null){
            app = ((MyApplication)getActivity().getApplication());
        }


        // Each static flag is reset before reloadActivity is called. Otherwise the recreated
        // fragment's onResume would see it still set and reload again in a loop. Returning skips
        // the rest of this onResume.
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

        Location userLocation = null;
        try{
            userLocation = ((HomeActivity)getActivity()).getUserLocation();
            // This fixed default position is used whenever no user location is available. It is
            // replaced only when the map is shown and getUserLocation returned a non-null
            // location.
            myPosition = new LatLng(0.4,37.850000);
        }catch(Exception e){}
        if(homeCards.showMap()){
            layoutMap.setVisibility(View.VISIBLE);
            try {
                // Init
                mMap.getUiSettings().setZoomControlsEnabled(false);
                mMap.getUiSettings().setMyLocationButtonEnabled(true);
                com.google.android.gms.maps.CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLng(new LatLng(0.4 ,37.850000));

                if(userLocation != null){
                    cameraUpdate = CameraUpdateFactory.newLatLng(new LatLng(userLocation.getLatitude() ,userLocation.getLongitude()));
                    myPosition = new LatLng(userLocation.getLatitude() ,userLocation.getLongitude());
                }
                // The camera jumps straight to the position, then animates the zoom to level 12.6.
                CameraUpdate zoom = CameraUpdateFactory.zoomTo(12.6f);

                mMap.moveCamera(cameraUpdate);
                mMap.animateCamera(zoom);

                mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                    @Override
                    public void onMapClick(LatLng latLng) {
                        // When location services are off, a tap on the map does nothing.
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

                        // Returning true consumes the marker click, so the map's default marker
                        // behaviour does not run.
                        return true;
                    }
                });
            }catch(Exception e){}

        }else{

            layoutMap.setVisibility(View.GONE);


        }

        // This runs whether or not the map card is shown. It stores the position for HomeActivity
        // and looks up nearby locations around it.
        try{
            setUserLocation(myPosition.latitude,myPosition.longitude);
            fetchNearbyLocations(myPosition.latitude,myPosition.longitude);
            lstNews.isEmpty();
        }catch(Exception e){}

    }

    /**
     * These are static fields, so the last position written here is shared by every HomeActivity
     * user.
     */
    private void setUserLocation(double userLatitude, double userLongitude){
        HomeActivity.userLatitude = userLatitude;
        HomeActivity.userLongitude = userLongitude;
    }

}
