package ke.co.nationalbank.android;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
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
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.google.android.gms.maps.MapsInitializer;
import com.google.firebase.analytics.FirebaseAnalytics;
import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Home screen cards: stocks, forex rates, forex calculator, account opening and the nearest-branch
 * map. The static flags below let other screens ask for a rebuild, which onResume carries out by
 * reloading the activity.
 */
public class HomeFragment extends Fragment implements CustomMapFragment.OnMapReadyListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Switches the stocks card between portfolio mode (figures from the user's holdings) and
     * market mode (each stock's own percentage gain).
     */
    public static boolean displayStockPortfolio;
    public static boolean REBUILD_STOCKS_CARD;
    /**
     * Read and reset by buildMapCard, so the "Install Google Play Services" fallback shows for one
     * build only.
     */
    public static boolean googlePlayServicesNotInstalled = false;
    public static boolean reloadMap = false;
    private MyApplication app;
    private SharedPreferences settings;
    private LinearLayout layoutStocks;
    private LinearLayout layoutOpenLinkMap;
    private LinearLayout layoutForex;
    private RelativeLayout layoutMap;
    private RelativeLayout layoutOpenStocks;
    private LinearLayout layoutStocksPortfolio;
    private RelativeLayout layoutMapFragmentHolder;
    private LinearLayout layoutOpenAcc;
    private TextView txtOpenAccLink;
    private TextView txtOpenAccSummary;
    private TextView txtSectionNameOpenAcc;
    private TextView txtSectionNameStocks;
    private TextView txtSectionNameForex;
    private TextView txtSectionNameForexCalculator;
    private TextView txtOpenStocks;
    private TextView txtStocksPortfolio;
    private TextView txtTimeToNearest;
    private TextView txtNearestBankingLocation;
    private TextView txtViewLocations;
    private TextView txtToCurrency;
    private TextView txtFromCurrency;
    private static Typeface tfTitle;
    private Typeface tf;
    private Typeface tf2;
    private static Typeface tf3;
    private Typeface tfThin;
    private ImageView linkNegotiate;
    private EditText txtFromAmount;
    private ImageView imgFromCurrency;
    private DecimalFormat formatter;
    private ArrayList<ForexItem> lstForexItems = new ArrayList<>();
    private ArrayList<Stock> lstStocks = new ArrayList<>();
    private ArrayList<BankLocation> bankLocations = new ArrayList<>();
    private int userHasAccountFlag;
    private CustomMapFragment mMapFragment;
    private FirebaseAnalytics mFirebaseAnalytics;
    private ForexToTextWatcher forexTextWatcherTo;
    private ForexFromTextWatcher forexTextWatcherFrom;
    private ForexItem selectedForexItem;
    /**
     * adds stock header
     */
    private void addStockHeader() {

        // Inflated against layoutStocks without attaching, so layout params come from the parent.
        // The view is added explicitly at the end, after the separator is prepared.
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

        if (displayStockPortfolio) {

            stockPortfolioHeader.setVisibility(View.VISIBLE);
            layoutStocksPortfolioChange.setVisibility(View.VISIBLE);
            stockPortfolioHeaderLabel.setVisibility(View.VISIBLE);

            StockPortfolio stockPortfolio = new StockPortfolio(lstStocks);

            // The sign of the change picks colour and arrow. Exactly zero hides the arrow.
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

            stockPortfolioHeader.setText(Utils.getDefaultCurrency(app) + " " + formatter.format(stockPortfolio.getTotalCurrent()));
            // Shown as "<currency> <change> (<pct>%)". The percentage uses two decimals in the
            // default locale, e.g. -1.234 becomes "-1.23".
            stockPortfolioChange.setText(Utils.getDefaultCurrency(app) + " " + formatter.format(stockPortfolio.getChange()) + " (" + String.format("%.2f", stockPortfolio.getPercentageChange()) + "%)");

            txtSectionNameStocks.setText("Stocks");

        } else {

            stockPortfolioHeader.setVisibility(View.GONE);
            layoutStocksPortfolioChange.setVisibility(View.GONE);
            stockPortfolioHeaderLabel.setVisibility(View.GONE);
            txtSectionNameStocks.setText("Stocks");
        }

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openStocksActivity();
            }
        });

        layoutStocks.addView(v);
        layoutStocks.addView(childSeparator);
    }

    /**
     * Portfolio mode opens the portfolio screen. Otherwise the stocks list opens with showKeyboard
     * cleared beforehand.
     */
    private void openStocksActivity() {
        if (displayStockPortfolio) {
            ((HomeActivity) getActivity()).displayStockPortfolioActivity();
        } else {
            StocksFragment.showKeyboard = false;
            ((HomeActivity) getActivity()).displayStocksActivity();
        }
    }

    private void buildOpenAccCard() {

        txtOpenAccLink.setTypeface(tf2);
        txtOpenAccSummary.setTypeface(tf);
        txtSectionNameOpenAcc.setTypeface(tfTitle);
        txtOpenAccSummary.setLineSpacing(0, 1.4F);

        // A missing key counts as "no account". Any value other than the two known account flags
        // also falls to the "Link Account" branch.
        userHasAccountFlag = settings.getInt("PS_USER_HAS_ACC_KEY", Configs.USER_HAS_NO_ACCOUNT_FLAG);

        String linkName;

        if (userHasAccountFlag == Configs.USER_HAS_VERIFIED_ACCOUNT_FLAG) {

            txtSectionNameOpenAcc.setText("Account Created...");
            txtOpenAccSummary.setText("To proceed you need to link your account to this app by tapping on the Activate App link");
            linkName = "Activate App";
            txtOpenAccLink.setText(linkName);

            // The listener reads userHasAccountFlag at click time, so it sees the value from the
            // most recent build.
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

    private void addStockLink() {
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.home_section_layout_stocks_link, layoutStocks, false);
        layoutOpenStocks = v.findViewById(R.id.open_stocks_layout);
        txtOpenStocks = v.findViewById(R.id.open_stocks);
        layoutStocksPortfolio = v.findViewById(R.id.stocks_portfolio_layout);
        txtStocksPortfolio = v.findViewById(R.id.text_stock_portfolio);
        txtOpenStocks.setTypeface(tf2);
        txtStocksPortfolio.setTypeface(tf2);

        // In market mode the portfolio link shows only to logged-in users. INVISIBLE rather than
        // GONE keeps its space in the row.
        if (displayStockPortfolio) {
            layoutStocksPortfolio.setVisibility(View.VISIBLE);
            txtStocksPortfolio.setText("View my stocks");
        } else {
            if (app.getUser_2().isUserLoggedIn() || app.getUser_2().loggedInMk()) {
                layoutStocksPortfolio.setVisibility(View.VISIBLE);
                txtStocksPortfolio.setText("Track my stocks");
            } else {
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
        // Clearing first keeps a rebuild from duplicating rows. Order is header, up to three stock
        // rows, then the link.
        layoutStocks.removeAllViews();
        addStockHeader();
        int noOfStocks = lstStocks.size();
        // At most three rows. Five stocks show three, and an empty list shows only the header and
        // link.
        if (noOfStocks > 3) {
            noOfStocks = 3;
        }

        for (int i = 0; i < noOfStocks; i++) {
            addStockItem(i);
        }
        addStockLink();
    }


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
        // A null name leaves the summary with its layout default.
        if (null != stock.getStockName()) {
            stockSummary.setText(stock.getStockName());
        }
        stockTitle.setTypeface(tf);
        stockSummary.setTypeface(tfThin);
        stockValue.setTypeface(tf);
        stockGain.setTypeface(tf);

        double percentageGain;

        if (displayStockPortfolio) {
            // Gain from the holding rather than the market. Example: 100 shares at cost 20 now
            // worth 25 give 2000 invested, 2500 current, 25.0%. With zero invested, double
            // division yields Infinity or NaN. NaN fails both comparisons below and takes the
            // neutral branch.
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
            // INVISIBLE keeps the row's alignment when there is no gain or loss.
            stockStatsImage.setVisibility(View.INVISIBLE);
        }

        // One decimal, e.g. 25 becomes "25.0%".
        stockGain.setText(String.format("%.1f", percentageGain) + "%");

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The stock is re-read by index at click time and handed over through a static
                    // field, not an intent extra. Any failure is only logged.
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
        // Every forex item is shown, with no cap as on the stocks card.
        layoutForex.removeAllViews();
        addForexHeader();

        for (int i = 0; i < lstForexItems.size(); i++) {
            addForexItem(i);
        }
        addForexLink();

        layoutForex.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HomeActivity) getActivity()).displayForexActivity();
            }
        });

    }

    /**
     * selectedForexItem must be set before this is called.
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

    private void buildForexCalculatorCard() {
        setForexCalculatorTextListeners();
        // Requires a non-empty forex list, because get(0) throws IndexOutOfBoundsException on an
        // empty one. The first rate is the initial "from" currency.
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

    private void setForexCalculatorTextListeners() {
        // Both watchers are created here, but only the "from" watcher is attached to the amount
        // field.
        forexTextWatcherFrom = new ForexFromTextWatcher();
        forexTextWatcherTo = new ForexToTextWatcher();
        txtFromAmount.addTextChangedListener(forexTextWatcherFrom);
    }

    private void installGooglePlayServices() {
        Utils.openGooglePlayServices(getActivity());
    }

    private void buildMapCard() {

        // With no external cache directory the map card is hidden entirely.
        if (getActivity().getExternalCacheDir() == null) {
            layoutMap.setVisibility(View.GONE);
        } else {


            if (googlePlayServicesNotInstalled) {
                // Reset at once so the next build tries the map again.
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
                // A fresh map fragment replaces whatever the holder had. MapsInitializer runs so
                // map classes can be used before the map is ready.
                mMapFragment = CustomMapFragment.newInstance();
                getChildFragmentManager().beginTransaction().replace(R.id.map_fragment_holder, mMapFragment).commit();
                MapsInitializer.initialize(getActivity());

                txtViewLocations.setTypeface(tf2);
                txtTimeToNearest.setTypeface(tf2);
                txtNearestBankingLocation.setTypeface(tf2);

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
     * With location services off, the user is sent to the settings screen instead.
     */
    private void onNearestBankLocationLinkClicked() {
        if (Utils.isLocationServiceEnabled(getActivity())) {
            openNearestBankLocation();
        } else {
            openLocationSettingsActivity();
        }
    }

    private void openNearestBankLocation() {

        // Location is checked again at open time. An empty location list does nothing. The list is
        // handed to FindUsActivity through static fields, and the analytics event records only the
        // first entry.
        if (Utils.isLocationServiceEnabled(getActivity())) {
            if (!bankLocations.isEmpty()) {
                FindUsActivity.showNearestLocation = true;
                FindUsActivity.nearestBankLocationsOriginalList = bankLocations;
                Intent intent = new Intent(getActivity(), FindUsActivity.class);
                startActivity(intent);

                Bundle bundle = new Bundle();
                bundle.putString("name", bankLocations.get(0).getName());
                bundle.putString("location", bankLocations.get(0).getLocation());
                mFirebaseAnalytics.logEvent("open_nearest_bank_location", bundle);
            }

        } else {
            ((HomeActivity) getActivity()).openFindUsActivity();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e("APP>>", ">>>>>>>>>>>>>>>>>>>>>>>>>>>>Reload  >>>>>>>>>>" + reloadMap);
        if (getActivity() == null) {
            Log.i("APP>>", ">>>>>>>>>>>>>>>>>>>>>>>>>>>>Activity is null >>>>>>>>>>");
        }

        // The application object is fetched lazily, since it is needed before any reload.
        if (app == null) {
            app = (MyApplication) getActivity().getApplication();
        }

        //reload the activity if the map needs reloading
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
}
