/*
 * Hosts the transaction list fragment under a toolbar and status bar coloured from the category in
 * AccountActivityListFragment's static transactionCategory, which must be set before this screen
 * starts. A search term comes either from a search intent at launch or from the toolbar
 * SearchView. Each distinct text change is stored in mSearchTerm and passed to the fragment's
 * performSearch. Collapsing the search view clears the term and builds a fresh fragment, and every
 * fragment build logs an analytics event.
 */
package ke.co.nationalbank.android;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.renlelix.contacts.utilities.Utilities;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;

public class AccountActivityListActivity extends AppCompatActivity {
    /**
     * Static, so the title shown is whatever another screen last assigned before this one is
     * created.
     */
    public static int currentDrawerPosition;
    public static String actionBarTitle = "Transactions";
    private ActionBar actionBar;
    private ArrayList<String> spinnerOptions = new ArrayList<>();
    private String mSearchTerm;
    private boolean mIsSearchResultView = false;
    private AccountActivityListFragment fragment;
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for setStatusBarColor to take effect; the colour is the category's darker shade.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(ContextCompat.getColor(this, AccountActivityListFragment.transactionCategory.getCategoryColorDarker()));
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
        setContentView(R.layout.transactions_activity);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setTypeface(typeface);
        toolbarTitle.setText(actionBarTitle);

        toolbar.setBackgroundResource(AccountActivityListFragment.transactionCategory.getCategoryColor());
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        // The up arrow is handled in onOptionsItemSelected by finishing this screen.
        actionBar.setDisplayHomeAsUpEnabled(true);

        final Intent intent = getIntent();
        // A search intent keeps its query; the menu puts it into the search view, which filters the
        // fragment's list.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            mSearchTerm = intent.getStringExtra(SearchManager.QUERY);
        }
        initializeFragment();
    }

    /**
     * Does nothing until initializeFragment has created a fragment.
     */
    private void performSearch() {
        if (fragment != null) {
            fragment.performSearch(mSearchTerm);
        }
    }

    private void initializeFragment() {
        // A new fragment is created on every call, so the list and filter already in the holder
        // are replaced.
        fragment = AccountActivityListFragment.create();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.fragment_holder, fragment);
        fragmentTransaction.commit();
        // Logged on every fragment build, including the rebuild when the search view collapses.
        sendGoogleAnalyticsReport();
    }

    private void sendGoogleAnalyticsReport() {
        Bundle bundle = new Bundle();
        mFirebaseAnalytics.logEvent("view_expenses_breakdown", bundle);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.contact_list_menu, menu);

        final MenuItem searchItem = menu.findItem(R.id.menu_search);
        if (mIsSearchResultView) {
            searchItem.setVisible(false);
        }

        if (Utilities.hasHoneycomb()) {
            final SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
            final SearchView searchView = (SearchView) searchItem.getActionView();
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Returning true marks the submit as handled, so SearchView fires no search
                    // intent; filtering happens on text changes.
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    // Empty text becomes null so a cleared box and no search compare equal.
                    final String newFilter = !TextUtils.isEmpty(newText) ? newText : null;

                    // Skips repeat searches, when both are empty or the term is unchanged; e.g.
                    // two change events both reading 'ab' run one search.
                    if (mSearchTerm == null && newFilter == null) {
                        return true;
                    }
                    if (mSearchTerm != null && mSearchTerm.equals(newFilter)) {
                        return true;
                    }
                    mSearchTerm = newFilter;

                    performSearch();
                    return true;
                }
            });

            if (Utilities.hasICS()) {
                MenuItemCompat.setOnActionExpandListener(searchItem,
                        new MenuItemCompat.OnActionExpandListener() {
                            @Override
                            public boolean onMenuItemActionCollapse(MenuItem menuItem) {
                                // When the action view is collapsed, reset the query and initialize Fragment
                                mSearchTerm = null;
                                initializeFragment();
                                return true;
                            }

                            @Override
                            public boolean onMenuItemActionExpand(MenuItem menuItem) {
                                // Nothing to do here
                                return true;
                            }
                        });
            }

            // Restore an active search query into the search view
            if (mSearchTerm != null) {
                // Expanding clears the box, and the change listener then clears mSearchTerm.
                final String savedSearchTerm = mSearchTerm;
                if (Utilities.hasICS()) {
                    searchItem.expandActionView();
                }
                // Passing false fills the box without submitting. The change listener then
                // searches for the term again.
                searchView.setQuery(savedSearchTerm, false);
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemID = item.getItemId();
        // The up arrow closes this screen.
        if (itemID == android.R.id.home) {
            finish();
            return true;
        } else if (itemID == R.id.action_search) {
            // The separate search action opens the system search dialog.
            onSearchRequested();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void getContactId(String phoneNum) {
        Uri lookupUri = Uri.withAppendedPath(
                ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(phoneNum));

    }
}
