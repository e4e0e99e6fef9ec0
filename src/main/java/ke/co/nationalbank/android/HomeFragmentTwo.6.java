package ke.co.nationalbank.android;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

import widget.BezelImageView;

/**
 * Home screen fragment. It fills a set of cards (mortgages, news, offers, deals, bills, markets,
 * contact) from in-memory lists and shows each card only when its list has enough items.
 */
public class HomeFragmentTwo extends Fragment implements CustomMapFragment.OnMapReadyListener,
        SwipeRefreshLayout.OnRefreshListener {

    private FirebaseAnalytics mFirebaseAnalytics;

    private Typeface tf, tf2, tfThin;
    private static Typeface tfTitle;
    private ArrayList<Mortgage> mortgageProperties = new ArrayList<>();

    private SwipeRefreshLayout layoutRefresh;

    //headline feature
    public static String HOME_FRAGMENT_HEADLINES_TITLE = "News";
    /**
     * Static digest lists are shared across instances. initializeApp moves their contents into the
     * instance lists and empties them.
     */
    public static ArrayList<Event> digestNewsList = new ArrayList<>();
    private ArrayList<Event> lstNews = new ArrayList<>();
    private ImageView imgMortgageHeadline1, imgMortgageHeadline2, imgMortgageHeadline3;
    private RelativeLayout layoutMortgageItem1, layoutMortgageItem2, layoutMortgageItem3,
            layoutMortgage, layoutNews1, layoutNews2;
    private LinearLayout layoutOpenMortgage, layoutLoading, layoutOpenHeadlines;
    private TextView txtSectionNameMortgage, txtMortgageHeadlineTitle1, txtMortgageHeadlineTitle2,
            txtMortgageHeadlineTitle3, txtMortgageSummary1, txtMortgageSummary2, txtMortgageSummary3,
            txtMortgagePrice1, txtMortgagePrice2, txtMortgagePrice3, txtOpenMortgage;

    // offers feature
    public static BezelImageView imgProfile;
    public static String offersCardTitle = "You may like...";
    public static ArrayList<Offer> offers = new ArrayList<>();
    private TextView txtSectionNamePromo, txtLinkPromo;
    private LinearLayout layoutPromo, linkOpenMoreOffers;
    private OffersAdapter offersAdapter;
    private ViewPager offersPager;

    // deals feature
    public static ArrayList<Deal> deals = new ArrayList<>();
    private LinearLayout layoutDeals, linkOpenMoreDeals;
    private TextView txtSectionNameDeals, txtLinkDeals;
    private DealsAdapter dealsAdapter;
    private ViewPager dealsPager;

    // news feature
    private LinearLayout layoutNewsCard;
    private TextView txtSectionNameNewsCard, txtOpenHeadlines,
            txtNewsHeadlineTitle1, txtNewsHeadlineTitle2, txtNewsSummary1, txtNewsSummary2;

    // bills
    private TextView txtSectionNameBills, txtOpenBillers;
    private LinearLayout nobills;
    private LinearLayout layoutBillers;
    private LinearLayout layoutOpenBillers;

    // forex feature
    public static ArrayList<ForexItem> digestForexList = new ArrayList<>();
    private ArrayList<ForexItem> lstForexItems = new ArrayList<>();
    private LinearLayout layoutForex;
    private LinearLayout layoutForexCalculator;

    // stocks feature
    public static ArrayList<Stock> digestStockList = new ArrayList<>();
    private ArrayList<Stock> lstStocks = new ArrayList<>();
    private LinearLayout layoutStocks;

    // contact us feature
    private LinearLayout linkCall, linkShare, linkEmail;

    private AppConfigs appConfigs;
    private HomeCards homeCards;

    private MyApplication app;

    /**
     * Pages are counted and created by index into the static offers list. ViewPager throws if the
     * count changes without notifyDataSetChanged(), so any change to offers after setAdapter needs
     * that call.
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

        @Override
        public float getPageWidth(int position) {
            // 1.0 makes each page take the full width of the pager.
            return (1.00f);
        }
    }

    /**
     * Backed by the static deals list by position. The same notifyDataSetChanged rule applies as
     * for offers.
     */
    private class DealsAdapter extends FragmentStatePagerAdapter {

        public DealsAdapter(FragmentManager fm) {
            super(fm);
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


    private void buildContactUsCard() {
        //===========Set click listeners
        linkCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // CALL_PHONE is a runtime permission, and ACTION_CALL without it throws
                // SecurityException. If it is missing, only the request is made with request code
                // 11. The call is not placed on this tap, so the user taps again after granting.
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(getActivity(),
                            new String[]{Manifest.permission.CALL_PHONE}, 11);
                } else {
                    callUs(appConfigs.getPhoneNumber());
                }
            }
        });

        linkShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null activity or one that is not a HomeActivity throws here, and that ends in
                // the toast.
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


    private void buildMortgageCard() {
        // US number format with comma grouping. For example, 2500000 formats as "2,500,000" and
        // 1234567.5 as "1,234,567.5". The cast relies on getInstance returning a DecimalFormat.
        DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        DecimalFormatSymbols symbols = formatter.getDecimalFormatSymbols();

        symbols.setGroupingSeparator(',');
        formatter.setDecimalFormatSymbols(symbols);

        // Reads the first three properties unguarded. Callers must ensure the list holds at least
        // three, or IndexOutOfBoundsException is thrown.
        Picasso.get().load(mortgageProperties.get(0).getImageFileName()).into(imgMortgageHeadline1);
        Picasso.get().load(mortgageProperties.get(1).getImageFileName()).into(imgMortgageHeadline2);
        Picasso.get().load(mortgageProperties.get(2).getImageFileName()).into(imgMortgageHeadline3);

        txtMortgageHeadlineTitle1.setText(mortgageProperties.get(0).getTitle());
        txtMortgageHeadlineTitle2.setText(mortgageProperties.get(1).getTitle());
        txtMortgageHeadlineTitle3.setText(mortgageProperties.get(2).getTitle());

        txtMortgageSummary1.setText(mortgageProperties.get(0).getLocation() + "- 1.8 miles");
        txtMortgageSummary2.setText(mortgageProperties.get(1).getLocation());
        txtMortgageSummary3.setText(mortgageProperties.get(2).getLocation());

        // The text is the currency, a space, then the grouped price. For example, currency "USD"
        // and price 1500000 give "USD 1,500,000".
        txtMortgagePrice1.setText(mortgageProperties.get(0).getCurrency() + " "
                + formatter.format(mortgageProperties.get(0).getPrice()));
        txtMortgagePrice2.setText(mortgageProperties.get(0).getCurrency() + " "
                + formatter.format(mortgageProperties.get(1).getPrice()));
        txtMortgagePrice3.setText(mortgageProperties.get(0).getCurrency() + " "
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


        // The card is now populated, so the loading view gives way to the profile image.
        layoutLoading.setVisibility(View.GONE);
        imgProfile.setVisibility(View.VISIBLE);
    }

    /**
     * Passes the chosen property through the static DestinationDetailsActivity.currentMortgage
     * field. It must be set before startActivity so the new screen can read it.
     */
    private void openMortgageItem(int position) {
        try {
            DestinationDetailsActivity.currentMortgage = mortgageProperties.get(position);
            Intent news_intent = new Intent(getActivity(), DestinationDetailsActivity.class);
            startActivity(news_intent);

            // Logs a VIEW_ITEM analytics event with id, title, price, currency, and "Home" as the
            // origin.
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


    private void buildOffersCard() {
        //offers
        txtSectionNamePromo.setTypeface(tfTitle);
        txtLinkPromo.setTypeface(tf2);
        txtSectionNamePromo.setText(offersCardTitle);

        // The child fragment manager ties the page fragments to this fragment's lifecycle, not the
        // activity's.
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
     * Any exception, including one from the analytics report after the screen has started, ends in
     * the toast.
     */
    private void openOffersActivity() {
        try {
            startActivity(new Intent(getActivity(), OffersActivity.class));
            ((HomeActivity) getActivity()).sendGoogleAnalyticsReport("open_promos_section");
        } catch (Exception ex) {
            Toast.makeText(getActivity(), "Sorry, a problem occurred while opening offers.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Same flow as openOffersActivity, with the deals screen and report name.
     */
    private void openDealsActivity() {
        try {
            startActivity(new Intent(getActivity(), DealsActivity.class));
            ((HomeActivity) getActivity()).sendGoogleAnalyticsReport("open_deals_section");
        } catch (Exception ex) {
            Toast.makeText(getActivity(), "Sorry, a problem occurred while opening deals.", Toast.LENGTH_LONG).show();
        }
    }




    /**
     * Reads indices 0 and 1 of lstNews. Callers check the size first.
     */
    private void buildNewsCard() {
        Picasso.get().load(lstNews.get(0).getImageFileName()).into(imgMortgageHeadline1);
        Picasso.get().load(lstNews.get(1).getImageFileName()).into(imgMortgageHeadline2);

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

        // A failed open of a news item is ignored silently.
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
     * Stops the refresh spinner and hides the loading view before building anything. A failure in
     * a card builder below still leaves the screen out of its loading state.
     */
    private void displayMarketsData() {
        try {
            layoutRefresh.setRefreshing(false);

            // finish the initial loading
            layoutLoading.setVisibility(View.GONE);
            imgProfile.setVisibility(View.VISIBLE);

            // An empty list leaves that card's visibility unchanged.
            if (!lstStocks.isEmpty()) {
                buildStocksCard();
                layoutStocks.setVisibility(View.VISIBLE);
            }

            if (!lstForexItems.isEmpty()) {
                buildForexCard();
                layoutForex.setVisibility(View.VISIBLE);
                // The calculator card is only considered when forex rates are present and the
                // home-cards config enables it.
                if (homeCards.showForexCalculator()) {
                    buildForexCalculatorCard();
                    layoutForexCalculator.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception ex) {
            Log.i(">>>>>>>>", ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
        }
    }

    /**
     * THREAD_POOL_EXECUTOR lets the task run alongside other AsyncTasks. Plain execute() would
     * queue it behind them on the serial executor.
     */
    private void fetchNearbyLocations(double lat, double lng) {
        new FetchNearbyLocationsTask(lat, lng).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Builds every card in order inside one try. An exception from any card skips all cards after
     * it and is only logged.
     */
    public void showLoadedBills() {
        try {
            HomeActivity.backimg_2.setVisibility(View.GONE);

            buildBillsCard();
            // buildMortgageCard reads indices 0, 1 and 2, so it needs at least three properties.
            // With fewer it is not called and the card stays hidden.
            if (mortgageProperties.size() > 2) {
                layoutMortgage.setVisibility(View.VISIBLE);
                buildMortgageCard();
            }

            // buildNewsCard reads indices 0 and 1. This check asks for more than two items.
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
     * Users whose dialing code is "256" return before any bills view is set up.
     */
    private void buildBillsCard() {
        //pay bills
        if (app.getUser_2().getDialingCode().equals("256")) {
            return;
        }

        txtSectionNameBills.setTypeface(tf);
        // Saved biller accounts take precedence over the general billers list. When both are
        // empty, the nobills placeholder is shown.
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
        layoutOpenBillers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HomeActivity) getActivity()).openBillersPage();
            }
        });

    }

    private void shareApp() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "NationalBank App");
        shareIntent.putExtra(Intent.EXTRA_TEXT, "Bank on the go with the National Bank Mobile App - https://play.google.com/store/apps/details?id=ke.co.nationalbank.android");

        startActivity(Intent.createChooser(shareIntent, "Share via"));
    }

    /**
     * ACTION_CALL dials directly with no confirmation and needs CALL_PHONE granted. A
     * SecurityException or any other failure shows the toast.
     */
    private void callUs(String number) {
        try {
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
            // EXTRA_EMAIL must be a String array. A plain String is ignored by mail apps.
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{emailAddress});
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            intent.putExtra(Intent.EXTRA_TEXT, message);

            // The message/rfc822 type limits the chooser mostly to email clients.
            intent.setType("message/rfc822");
            startActivity(Intent.createChooser(intent, "Choose an Email client :"));
        } catch (Exception ex) {
            Toast.makeText(getActivity(), "A problem occurred while trying invoke the email app", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Reloads in the background on a manual refresh, or when an enabled card (headlines, stocks or
     * forex) has fewer than two items. Otherwise it builds from data already held, preferring
     * fresh digest lists over the instance lists.
     */
    private void initializeApp(boolean isManualRefresh) {
        // reload in the background when refreshing manually or when a shown card lacks data
        if (isManualRefresh || (homeCards.showHeadlines() && digestNewsList.size() < 2 && lstNews.size() < 2)
                || (homeCards.showStocks() && lstStocks.size() < 2) ||
                (homeCards.showForex() && lstForexItems.size() < 2)) {
            // Runs on the thread pool so it does not wait behind other queued AsyncTasks.
            new InitializeTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            // The digest is moved into lstNews and then cleared, so each digest is used once.
            // Later calls fall through to the lstNews branch.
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
                    // Stocks and forex digests are consumed the same way, only when they hold more
                    // than two items.
                    if (digestStockList.size() > 2) {
                        lstStocks.clear();
                        lstStocks.addAll(digestStockList);
                        digestStockList.clear();
                    }
                    if (digestForexList.size() > 2) {
                        lstForexItems.clear();
                        lstForexItems.addAll(digestForexList);
                        digestForexList.clear();
                    } else {
                        displayMarketsData();
                    }
                }
            }
        }
    }
}
