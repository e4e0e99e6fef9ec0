/*
 * Hosts the stock list screen. onCreate styles the status bar and toolbar, starts an App Invite
 * lookup, and places a new StocksFragment in the fragment holder. Search text comes from a
 * launching search intent or from the toolbar SearchView. It is kept in mSearchTerm and passed to
 * the current fragment by performSearch. Collapsing the search view clears the term and swaps in a
 * fresh fragment, which shows the full list again. invokedFromStockPortfolio is read by
 * StocksFragment to decide what tapping a stock does.
 */
package ke.co.nationalbank.android;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;

import com.renlelix.contacts.utilities.Utilities;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.appinvite.AppInvite;
import com.google.android.gms.appinvite.AppInviteInvitationResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;

import java.util.ArrayList;

public class StocksActivity extends AppCompatActivity implements

        GoogleApiClient.OnConnectionFailedListener {

    public static int currentDrawerPosition;
    /**
     * Checked by StocksFragment on an item tap. When true, the chosen stock is handed to
     * StockPortfolioFragment and the screen closes instead of opening details. Being static, it
     * keeps its value across activity instances, and nothing in this class resets it.
     */
    public static boolean invokedFromStockPortfolio=false;
    private StocksFragment fragment;
    private ActionBar actionBar;
    private ArrayList<String> spinnerOptions = new ArrayList<String>();
    /**
     * When true, onCreateOptionsMenu hides the search menu item.
     */
    private boolean mIsSearchResultView = false;
    /**
     * Current filter text, where null means no filter. Empty text from the SearchView is turned
     * into null before it is compared or stored, so clearing the box and having no term are the
     * same state.
     */
    private String mSearchTerm;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStatusBarColor only takes effect when the window draws the system bar backgrounds, so
        // this flag is added first.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(getResources().getColor(R.color.client_default_color_darker));
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
        setupDeepLinkListener();
        setContentView(R.layout.transactions_activity);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView txtTitle=(TextView)toolbar.findViewById(R.id.toolbar_title);
        txtTitle.setTypeface(tf);
        txtTitle.setText("Stocks");

        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        // On a search intent the term is kept and put back into the SearchView in
        // onCreateOptionsMenu.
        if (Intent.ACTION_SEARCH.equals(getIntent().getAction())) {
            mSearchTerm = getIntent().getStringExtra(SearchManager.QUERY);
            // initializeFragment must run before performSearch so there is a fragment to receive
            // the term. The fragment has not loaded any data yet, so it stores the term as pending
            // and applies it once the fetch finishes.
            initializeFragment();
            performSearch();
        } else {
            initializeFragment();
        }
    }

    /**
     * Passes the current term to the fragment. A null term makes the fragment show every stock.
     */
    private void performSearch() {
        if (fragment != null) {
            fragment.performSearch(mSearchTerm);
        }
    }

    /**
     * Each call builds a new fragment, replaces whatever is in the holder, and sends another
     * screen-view hit. Collapsing the search view therefore reloads the list and is counted as a
     * new view of this screen.
     */
    private void initializeFragment() {
        fragment = StocksFragment.create();

        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_holder, fragment).commit();
        sendGoogleAnalyticsReport();
    }

    private void sendGoogleAnalyticsReport() {
        MyApplication application = (MyApplication) getApplication();
        Tracker mTracker = application.getTracker(TrackerName.APP_TRACKER);
        // The screen name is set on the tracker before the hit is built, so the app-view hit is
        // reported under that name.
        mTracker.setScreenName("Stocks Screen");
        HitBuilders.AppViewBuilder builder = new HitBuilders.AppViewBuilder();
        mTracker.send(builder.build());
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.contact_list_menu, menu);
        MenuItem searchMenu = menu.findItem(R.id.menu_search);
        if (mIsSearchResultView) {
            searchMenu.setVisible(false);
        }

        // The SearchView wiring runs only on Honeycomb or later. On older versions the search item
        // stays plain and onOptionsItemSelected handles it instead.
        if (Utilities.hasHoneycomb()) {
            SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
            SearchView searchView = (SearchView) searchMenu.getActionView();
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

                @Override
                public boolean onQueryTextChange(String newText) {
                    if (TextUtils.isEmpty(newText)) {
                        newText = null;
                    }

                    // Unchanged terms are skipped so the list is not refiltered when the same text
                    // arrives again. Example: if the stored term is "ab", new text "ab" returns
                    // early, while "abc" is stored and filters the list.
                    if (mSearchTerm == null && newText == null) {
                        return true;
                    }
                    if (mSearchTerm != null && mSearchTerm.equals(newText)) {
                        return true;
                    }
                    mSearchTerm = newText;
                    performSearch();
                    return true;
                }

                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Submitting adds nothing, because filtering already happens on every text
                    // change. Returning true marks the event as handled.
                    return true;
                }
            });

            if (Utilities.hasICS()) {
                MenuItemCompat.setOnActionExpandListener(searchMenu, new MenuItemCompat.OnActionExpandListener() {

                    @Override
                    public boolean onMenuItemActionCollapse(MenuItem item) {
                        // Clearing the term and replacing the fragment brings back the unfiltered
                        // list. The new fragment starts with an empty original list, so it fetches
                        // the stocks again.
                        mSearchTerm = null;
                        initializeFragment();
                        return true;
                    }

                    @Override
                    public boolean onMenuItemActionExpand(MenuItem item) {
                        return true;
                    }
                });
            }

            // Restores a term that came from a search intent. The item is expanded first so the
            // SearchView is shown, then the text is set without submitting. If the text-change
            // callback fires, it sees the same term and returns early.
            if (mSearchTerm != null) {
                if (Utilities.hasICS()) {
                    searchMenu.expandActionView();
                }

                searchView.setQuery(mSearchTerm, false);
            }
        }

        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The up button just closes this activity rather than navigating to a declared parent.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }  else if (item.getItemId() == R.id.action_search) {
            onSearchRequested();
            return true;
        }

        // Items not handled here are reported as unhandled without calling the superclass.
        return false;
    }

    /**
     * enableAutoManage ties the client to this activity's lifecycle and registers this activity as
     * its connection-failure listener. getInvitation asks for a pending invite without launching
     * its deep link, and the result is only logged.
     */
    private void setupDeepLinkListener() {
        // Create an auto-managed GoogleApiClient with access to App Invites.
        GoogleApiClient mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(AppInvite.API)
                .build();

        // Check for App Invite invitations without auto-launching the deep link.
        boolean autoLaunchDeepLink = false;
        AppInvite.AppInviteApi.getInvitation(mGoogleApiClient, this, autoLaunchDeepLink)
                .setResultCallback(
                        new ResultCallback<AppInviteInvitationResult>() {
                            @Override
                            public void onResult(AppInviteInvitationResult result) {
                                Log.i(">>>>", ">>>>already handled---just implemented because: You normally call getInvitation() in the main activity as well as any activities launched by intent filters that match the link.");
                            }
                        });
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // The connection failure is only logged.
        Log.w(">>>", "onConnectionFailed:" + connectionResult);
    }
}
