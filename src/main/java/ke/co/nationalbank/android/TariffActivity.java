/*
 * Shows the tariff guide, either as a scrolling list of category links or as a list of search
 * results, with exactly one of the two visible. Each link stores a category ID and label in static
 * fields of TariffDetailsActivity and opens that screen. A search term can come from an
 * ACTION_SEARCH intent or from the toolbar SearchView. It is kept in mSearchTerm, and
 * performSearch records it as a recent query and starts FetchTariffsTask. That task calls the
 * server off the UI thread, parses the JSON rows into Tariff objects, and on the UI thread copies
 * them into the list the adapter displays.
 */
package ke.co.nationalbank.android;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.SearchRecentSuggestions;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;

import com.renlelix.contacts.utilities.Utilities;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TariffActivity extends AppCompatActivity {

    /**
     * The adapter displays this list directly, so it is refilled in place rather than replaced,
     * which keeps the adapter's reference valid.
     */
    protected ArrayList<Tariff> tariffs = new ArrayList<>();

    private ActionBar actionBar;
    private Typeface tf2;

    private ListView listView;
    private ScrollView scrollView;

    private TariffsAdapter tariffsAdapter;

    private TextView txtLinkMobileBanking;
    private TextView txtLinkMk;
    private TextView txtLinkInternetBanking;
    private TextView txtLinkCurrentAccounts;
    private TextView txtLinkTransactionalAccounts;
    private TextView txtLinkSavingAccounts;
    private TextView txtLinkForeignCurrencyAccounts;
    private TextView txtLinkStandingOrders;
    private TextView txtLinkAtms;
    private TextView txtLinkLoans;
    private TextView txtLinkOtherServices;


    /**
     * The link for a category passes its ID to TariffDetailsActivity.tariffTypeID. Search requests
     * also send whatever that field holds, for example 11 after the ATMs link was tapped.
     */
    public static int TARIFF_TYPE_ID_MOBILE_BANKING = 1;
    public static int TARIFF_TYPE_ID_INTERNET_BANKING = 2;
    public static int TARIFF_TYPE_ID_MK = 5;
    public static int TARIFF_TYPE_ID_CURRENT_ACCOUNTS = 6;
    public static int TARIFF_TYPE_ID_TRANSACTIONAL_ACCOUNTS = 7;
    public static int TARIFF_TYPE_ID_SAVINGS_ACCOUNTS = 8;
    public static int TARIFF_TYPE_ID_FOREIGN_CURRENCY_ACCOUNTS = 9;
    public static int TARIFF_TYPE_ID_STANDING_ORDERS = 10;
    public static int TARIFF_TYPE_ID_ATMS = 11;
    public static int TARIFF_TYPE_ID_LOANS = 12;
    public static int TARIFF_TYPE_ID_OTHER_SERVICES = 13;


    /**
     * Each label is passed with its matching ID and becomes TariffDetailsActivity.tariffTypeLabel.
     */
    public static String TARIFF_TYPE_LABEL_MOBILE_BANKING = "Mobile Banking";
    public static String TARIFF_TYPE_LABEL_INTERNET_BANKING = "Internet Banking";
    public static String TARIFF_TYPE_LABEL_MK = "KCB M-PESA";
    public static String TARIFF_TYPE_LABEL_CURRENT_ACCOUNTS = "Current Accounts";
    public static String TARIFF_TYPE_LABEL_TRANSACTIONAL_ACCOUNTS = "Transactional Accounts";
    public static String TARIFF_TYPE_LABEL_SAVINGS_ACCOUNTS = "Savings Accounts";
    public static String TARIFF_TYPE_LABEL_FOREIGN_CURRENCY_ACCOUNTS = "Foreign Exchange A/C (FCY)";
    public static String TARIFF_TYPE_LABEL_STANDING_ORDERS = "Standing Orders";
    public static String TARIFF_TYPE_LABEL_ATMS = "ATMs";
    public static String TARIFF_TYPE_LABEL_LOANS = "Loans & Overdrafts";
    public static String TARIFF_TYPE_LABEL_OTHER_SERVICES = "Other Services";

    public static String FREE_LABEL = "FREE";
    public static String FREE_INDICATOR = "0";

    private MyApplication app;

    /**
     * Becomes true once a non-null term is searched; onCreateOptionsMenu reads it to hide the
     * search item.
     */
    private boolean mIsSearchResultView = false;
    private String mSearchTerm;
    private SearchView searchView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The status bar colour set on the next line takes effect only when the window draws the
        // system bar backgrounds, so this flag is added first.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(getResources().getColor(R.color.client_default_color_darker));

        tf2 = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf");
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");

        // The layout must be set before any findViewById call below, or the lookups return null.
        setContentView(R.layout.tariff_activity);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setTypeface(tf);
        toolbarTitle.setText("Tariff Guide");
        // This must come before getSupportActionBar() further down, which otherwise returns null.
        setSupportActionBar(toolbar);

        app = (MyApplication) TariffActivity.this.getApplication();

        scrollView = (ScrollView)findViewById(R.id.scroll_view);
        listView = (ListView)findViewById(android.R.id.list);

        txtLinkMobileBanking = (TextView)findViewById(R.id.link_mobile_banking);
        txtLinkMk = (TextView)findViewById(R.id.link_mk);
        txtLinkInternetBanking = (TextView)findViewById(R.id.link_internet_banking);
        txtLinkCurrentAccounts = (TextView)findViewById(R.id.link_current_accounts);
        txtLinkTransactionalAccounts = (TextView)findViewById(R.id.link_transactional_accs);
        txtLinkSavingAccounts = (TextView)findViewById(R.id.link_saving_accs);
        txtLinkForeignCurrencyAccounts = (TextView)findViewById(R.id.link_foreign_currency_accs);
        txtLinkStandingOrders = (TextView)findViewById(R.id.link_standing_orders);
        txtLinkAtms = (TextView)findViewById(R.id.link_atms);
        txtLinkLoans = (TextView)findViewById(R.id.link_loans);
        txtLinkOtherServices = (TextView)findViewById(R.id.link_other_services);

        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        setClickListeners();

        // Adapter holding the tariffs found by a search
        tariffsAdapter = new TariffsAdapter( TariffActivity.this, app, tariffs);
        // The adapter is bound once. Later searches change the contents of tariffs and call
        // notifyDataSetChanged instead of setting a new adapter.
        listView.setAdapter(tariffsAdapter);

        txtLinkMobileBanking.setTypeface(tf2);
        txtLinkMk.setTypeface(tf2);
        txtLinkInternetBanking.setTypeface(tf2);
        txtLinkCurrentAccounts.setTypeface(tf2);
        txtLinkTransactionalAccounts.setTypeface(tf2);
        txtLinkSavingAccounts.setTypeface(tf2);
        txtLinkForeignCurrencyAccounts.setTypeface(tf2);
        txtLinkStandingOrders.setTypeface(tf2);
        txtLinkAtms.setTypeface(tf2);
        txtLinkLoans.setTypeface(tf2);
        txtLinkOtherServices.setTypeface(tf2);

        // When the system search starts this activity, the query extra is searched at once;
        // otherwise the category links are shown.
        if (Intent.ACTION_SEARCH.equals(getIntent().getAction())) {
            mSearchTerm = getIntent().getStringExtra(SearchManager.QUERY);
            performSearch();
        } else {
            showDefaultView();
        }
    }

    /**
     * Shows the category links and hides the results list.
     */
    private void showDefaultView(){
        scrollView.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
    }

    /**
     * Shows the results list and hides the category links.
     */
    private void showSearchResultsView(){
        listView.setVisibility(View.VISIBLE);
        scrollView.setVisibility(View.GONE);
    }

    private void setClickListeners(){

        txtLinkMobileBanking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadTariffGuide(TARIFF_TYPE_ID_MOBILE_BANKING, TARIFF_TYPE_LABEL_MOBILE_BANKING);
            }
        });

        txtLinkMk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadTariffGuide(TARIFF_TYPE_ID_MK, TARIFF_TYPE_LABEL_MK);
            }
        });

        txtLinkInternetBanking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadTariffGuide(TARIFF_TYPE_ID_INTERNET_BANKING, TARIFF_TYPE_LABEL_INTERNET_BANKING);
            }
        });

        txtLinkCurrentAccounts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadTariffGuide(TARIFF_TYPE_ID_CURRENT_ACCOUNTS, TARIFF_TYPE_LABEL_CURRENT_ACCOUNTS);
            }
        });

        txtLinkTransactionalAccounts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadTariffGuide(TARIFF_TYPE_ID_TRANSACTIONAL_ACCOUNTS, TARIFF_TYPE_LABEL_TRANSACTIONAL_ACCOUNTS);
            }
        });

        txtLinkSavingAccounts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadTariffGuide(TARIFF_TYPE_ID_SAVINGS_ACCOUNTS, TARIFF_TYPE_LABEL_SAVINGS_ACCOUNTS);
            }
        });

        txtLinkForeignCurrencyAccounts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadTariffGuide(TARIFF_TYPE_ID_FOREIGN_CURRENCY_ACCOUNTS, TARIFF_TYPE_LABEL_FOREIGN_CURRENCY_ACCOUNTS);
            }
        });

        txtLinkStandingOrders.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadTariffGuide(TARIFF_TYPE_ID_STANDING_ORDERS, TARIFF_TYPE_LABEL_STANDING_ORDERS);
            }
        });

        txtLinkAtms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadTariffGuide(TARIFF_TYPE_ID_ATMS, TARIFF_TYPE_LABEL_ATMS);
            }
        });

        txtLinkLoans.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadTariffGuide(TARIFF_TYPE_ID_LOANS, TARIFF_TYPE_LABEL_LOANS);
            }
        });

        txtLinkOtherServices.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadTariffGuide(TARIFF_TYPE_ID_OTHER_SERVICES, TARIFF_TYPE_LABEL_OTHER_SERVICES);
            }
        });

    }

    /**
     * TariffDetailsActivity reads its input from static fields, and the Intent carries no extras.
     * The fields must therefore be assigned before startActivity, and they stay set for later
     * searches.
     */
    private void loadTariffGuide(int serviceTypeID, String serviceName){
        TariffDetailsActivity.tariffTypeID = serviceTypeID;
        TariffDetailsActivity.tariffTypeLabel = serviceName;
        Intent intent = new Intent(TariffActivity.this, TariffDetailsActivity.class);
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.contact_list_menu, menu);

        // In the search result view the search menu item is hidden.
        final MenuItem searchItem = menu.findItem(R.id.menu_search);
        if (mIsSearchResultView) {
            searchItem.setVisible(false);
        }

        if (Utilities.hasHoneycomb()) {
            final SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
            // Kept in a field so that performSearch can later hide the keyboard from this view.
            searchView = (SearchView) searchItem.getActionView();
            // Assumes current activity is the searchable activity
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            // Each change to the text that differs from the current term starts a new fetch.
            // Typing "atm" starts three tasks, and each finished task overwrites the list, so the
            // task that finishes last decides what is shown.
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextChange(String newText) {
                    // An empty string is turned into null, so a cleared field is treated as no
                    // filter and performSearch shows the default view.
                    final String newFilter = !TextUtils.isEmpty(newText) ? newText : null;
                    // Don't do anything if the filter is empty
                    if (mSearchTerm == null && newFilter == null) {
                        return true;
                    }
                    // Don't do anything if the new filter is the same as current filter
                    if (mSearchTerm != null && mSearchTerm.equals(newFilter)) {
                        return true;
                    }
                    // Updates current filter to new filter
                    mSearchTerm = newFilter;
                    // Runs a new search with the updated filter.
                    performSearch();
                    return true;
                }

                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Submitting only closes the keyboard, since the search already ran as the
                    // text changed. Returning true tells SearchView the query was handled, so it
                    // does not fire its default search action.
                    searchView.clearFocus();
                    return true;
                }
            });
            if (Utilities.hasICS()) {
                MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
                    @Override
                    public boolean onMenuItemActionCollapse(MenuItem item) {
                        // When the action bar is collapsed, reset the query filter and
                        // show the default view.
                        mSearchTerm = null;
                        showDefaultView();
                        return true;
                    }

                    @Override
                    public boolean onMenuItemActionExpand(MenuItem item) {
                        return true;
                    }
                });
            }
            // If a term is already set, for example from the ACTION_SEARCH intent, the field is
            // expanded and filled. setQuery with submit false calls onQueryTextChange with the
            // same term, and the equality check there stops a second search.
            if (mSearchTerm != null) {
                // Restores the saved state.
                if (Utilities.hasICS()) {
                    searchItem.expandActionView();
                }
                searchView.setQuery(mSearchTerm, false);
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        // The Up arrow in the toolbar closes this activity.
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        // This item ID differs from the menu_search item found above. This branch opens the system
        // search dialog through onSearchRequested.
        if (id == R.id.action_search) {
            this.onSearchRequested();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Chooses the view to show from mSearchTerm: null returns to the category links, and any other
     * value runs a server search.
     */
    private void performSearch() {
        // searchView is still null when this is called from onCreate before the menu exists, so
        // the keyboard handling is skipped in that case.
        if (mSearchTerm == null) {
            Log.i(">>", ">>>>>>>1");
            mIsSearchResultView = false;
            showDefaultView();
            if (searchView != null) {
                Log.i(">>", ">>>>>>>search view not null");
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
                searchView.clearFocus();
            }
        } else {
            Log.i(">>", ">>>>>>>2");
            mIsSearchResultView = true;
            // Saves the term in the recent-suggestions provider so that it can appear as a
            // suggestion in later searches.
            SearchRecentSuggestions suggestions = new SearchRecentSuggestions(
                    this, RenlelixSuggestionProvider.AUTHORITY, RenlelixSuggestionProvider.MODE);
            suggestions.saveRecentQuery(mSearchTerm, null);
            fetchTariffs(mSearchTerm);
        }
    }

    private void fetchTariffs(String searchTerm){
        // A new task is made for every search because an AsyncTask instance can be executed only
        // once.
        new TariffActivity.FetchTariffsTask().execute(searchTerm);
    }

    /**
     * Represents a request to fetch a list of search results matching a given query.
     * <p/>
     * The actual fetch is done in the background so that the UI does not lock up while the fetch is in progress.
     * <p/>
     * After the fetch is complete, the method displays the complete list of matching results.
     */
    private class FetchTariffsTask extends AsyncTask<String, Void, Boolean> {

        /**
         * Written in doInBackground and read in onPostExecute, which the framework runs after the
         * background work has finished.
         */
        private int status;
        private String statusMessage;

        private ArrayList<Tariff> fetchedItems = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The list is cleared here so that each task starts with no rows.
            fetchedItems.clear();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // params[0] is the search term passed by fetchTariffs.
            String SQL = params[0];

            try {
                // This blocking network call sends the user's phone number and dialing code, the
                // current TariffDetailsActivity.tariffTypeID, and the search term.
                JSONObject tarifsJSONObject = ServerCommunication.fetchTariffs(TariffActivity.this, app, app.getUser_2().getPhoneNumber(), app.getUser_2().getDialingCode(), TariffDetailsActivity.tariffTypeID , SQL);

                status = tarifsJSONObject.getInt("STATUS");
                statusMessage = tarifsJSONObject.getString("STATUS_MESSAGE");

                // Rows are parsed only when STATUS is 1. Any other value leaves fetchedItems
                // empty, and onPostExecute shows the server's STATUS_MESSAGE.
                if(status == 1){
                    JSONArray dataJSON = tarifsJSONObject.getJSONArray("DATA");

                    Tariff tariff;

                    // The loop walks backwards and inserts each row at index 0, which keeps the
                    // server's order. For DATA [A,B,C] the list goes from [C] to [B,C] to [A,B,C].
                    for(int i = dataJSON.length() - 1; i >= 0; i--) {
                        JSONObject jsonObj = dataJSON.getJSONObject(i);
                        String service = jsonObj.getString("service");
                        String charge = jsonObj.getString("charge");

                        // The two-argument constructor is used, so value and type keep their
                        // defaults.
                        tariff = new Tariff(service, charge);

                        fetchedItems.add(0, tariff);
                    }
                }

            } catch (JSONException e) {
                // status is set only after the server call returns. A failure before that point
                // leaves status at 0 and the generic message is shown. A failure while parsing
                // rows leaves status at 1, and the rows parsed so far are displayed.
                Log.e("APP ERROR>>>>>>>>>>>>", "APP>>>>>>>>>>>>>>>>>>>>>>>>>>");
                statusMessage = "An error occurred while fetching tariff guide";
            } catch (IOException e) {
                Log.e("APP ERROR>>>>>>>>>>>>", "APP>>>>>>>>>>>>>>>>>>>>>>>>>>");
                statusMessage = "An error occurred while fetching tariff guide";
            }catch (Exception e) {
                Log.e("APP ERROR>>>>>>>>>>>>", "APP>>>>>>>>>>>>>>>>>>>>>>>>>>");
                statusMessage = "An error occurred while fetching tariff guide";
            }
            // onPostExecute decides what to show from status, not from this return value.
            return null;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            try {

                // This method runs on the UI thread, so it can update the list and the views
                // directly.
                Log.e("APP>>>>", "APP  INFO SIZE>>>>>>>>>>>>>>>>>>>>>>>>>>" + tariffs.size());
                //Process infos.
                if (status == 1) {
                    // Clearing and refilling the same list keeps the reference the adapter holds,
                    // and the notify call redraws it.
                    tariffs.clear();
                    tariffs.addAll(fetchedItems);
                    tariffsAdapter.notifyDataSetChanged();

                    showSearchResultsView();//move to new view
                }else{
                    // When the fetch fails or returns a non-1 status, the view returns to the
                    // category links and the message is shown as a long toast.
                    showDefaultView();
                    Toast.makeText(TariffActivity.this, statusMessage, Toast.LENGTH_LONG).show();
                }
            } catch (Exception ex) {
                // Exceptions while updating the UI are only logged, so the screen keeps its
                // previous state.
                Log.e("APP ERROR>>>>>>>>>>>>", "APP>>>>>>>>>>>>>>>>>>>>>>>>>>");
            }

        }
    }
}
