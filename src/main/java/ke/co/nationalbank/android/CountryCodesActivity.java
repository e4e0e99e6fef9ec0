/*
 * Shows a "Choose Country" screen that hosts a CountryCodesFragment and forwards search text to
 * it. A search can arrive in two ways. An ACTION_SEARCH intent's query is stored and run after the
 * fragment transaction. Text typed into the toolbar SearchView reaches the fragment's
 * performSearch each time the filter changes. mSearchTerm is the state shared by both paths and is
 * put back into the SearchView whenever the menu is built. Collapsing the search view clears the
 * term and replaces the fragment, which rebuilds the full list.
 */
package ke.co.nationalbank.android;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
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

public class CountryCodesActivity extends AppCompatActivity {

    private ActionBar actionBar;


    public static int currentDrawerPosition;
    /**
     * When true, the search menu item is hidden while the options menu is built.
     */
    private boolean mIsSearchResultView = false;
    /**
     * Current filter, set from the search intent or from the SearchView, where empty text is
     * stored as null.
     */
    private String mSearchTerm;
    /**
     * Replaced on every initializeFragment call, so performSearch always targets the latest
     * instance.
     */
    private CountryCodesFragment fragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(getResources().getColor(R.color.client_default_color_darker));

        setContentView(R.layout.transactions_activity);

        Typeface tf = Typeface.createFromAsset(getAssets(),
                "fonts/Roboto-Light.ttf");
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView title = (TextView) toolbar.findViewById(R.id.toolbar_title);
        title.setTypeface(tf);
        title.setText("Choose Country");

        setSupportActionBar(toolbar);

        actionBar = getSupportActionBar();

        actionBar.setDisplayHomeAsUpEnabled(true);

        // For a search intent the list is built first and searched once its view exists. The term
        // is later put back into the SearchView in onCreateOptionsMenu.
        if (Intent.ACTION_SEARCH.equals(getIntent().getAction())) {
            mSearchTerm = getIntent().getStringExtra(SearchManager.QUERY);
            initializeFragment();
            // The transaction committed by initializeFragment runs asynchronously, so the
            // fragment's list view does not exist yet. Posting to the decor view queues the search
            // to run after it.
            getWindow().getDecorView().post(this::performSearch);
        } else {
            initializeFragment();
        }
    }

    /**
     * Handle search operation.
     */
    private void performSearch() {
        // Skips the search when no fragment has been created yet.
        if (fragment != null) {
            fragment.performSearch(mSearchTerm);
        }
    }

    private void initializeFragment() {

        fragment = CountryCodesFragment.create();
        // replace() discards any earlier fragment in fragment_holder, so there is only ever one
        // list on screen.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_holder, fragment).commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.contact_list_menu, menu);
        final MenuItem searchMenuItem = menu.findItem(R.id.menu_search);
        if (mIsSearchResultView) {
            // hide search option
            searchMenuItem.setVisible(false);
        }
        if (Utilities.hasHoneycomb()) {
            final SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
            final SearchView searchView = (SearchView) searchMenuItem.getActionView();
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

            final SearchView.OnQueryTextListener listener = new SearchView.OnQueryTextListener() {

                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Returning true marks the submit as handled, so the SearchView does not run
                    // its default action of launching a search intent.
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    // Empty text is normalised to null, so "" and null count as the same cleared
                    // filter. For example, typing "ke" runs a search and a repeated "ke" is
                    // ignored. Clearing the box sets null and makes the fragment show every
                    // country again.
                    String newFilter = !TextUtils.isEmpty(newText) ? newText : null;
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
            };

            if (Utilities.hasICS()) {
                MenuItemCompat.setOnActionExpandListener(searchMenuItem,
                        new MenuItemCompat.OnActionExpandListener() {

                            @Override
                            public boolean onMenuItemActionExpand(final MenuItem item) {
                                // nothing to do
                                return true;
                            }

                            @Override
                            public boolean onMenuItemActionCollapse(final MenuItem item) {
                                // clear the search query
                                mSearchTerm = null;
                                // A fresh fragment copies the full country list in
                                // onActivityCreated, which undoes any filtering.
                                initializeFragment();
                                return true;

                            }
                        });
            }
            // Puts back a term that came from the search intent or was kept while the menu was
            // rebuilt.
            if (mSearchTerm != null) {
                if (Utilities.hasICS()) {
                    searchMenuItem.expandActionView();
                }
                searchView.setQuery(mSearchTerm, false);
            }
            // Listening starts after the term from the intent is back in the SearchView, since
            // expanding it clears the text.
            searchView.setOnQueryTextListener(listener);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar's up arrow closes this screen.
        if (id == android.R.id.home) {
            finish();
            return true;

        }

        if (id == R.id.action_search) {
            // Opens the platform search UI for this activity.
            onSearchRequested();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
