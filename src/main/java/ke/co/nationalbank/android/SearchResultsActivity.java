/*
 * Shows news search results by handing HeadlinesFragment a single search category. handleIntent
 * runs for the launching intent and for each new intent delivered to the running activity. It
 * clears the shared categories list and, for ACTION_SEARCH, saves the query as a recent
 * suggestion. It then adds one category carrying the criteria and swaps in a new HeadlinesFragment
 * that reads it.
 */
package ke.co.nationalbank.android;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.SearchRecentSuggestions;
import android.text.Html;
import android.view.MenuItem;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

public class SearchResultsActivity extends AppCompatActivity {
    private ListView lstEvents;
    private MyApplication app = new MyApplication();
    private ArrayList<Event> events = new ArrayList<>();
    private AlertDialog internetDialog, resultsDialog;
    /**
     * The search categories HeadlinesFragment reads (NewsActivity.searchCategories), so the
     * category built in handleIntent is the one it shows.
     */
    public static ArrayList<Category> categories = NewsActivity.searchCategories;
    private String searchCriteria = "";
    private ActionBar actionBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.loan_calculator_activity);

        // Set the actionbar to enable the back button
        actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        Drawable upArrow = getResources().getDrawable(R.drawable.ic_up);
        actionBar.setIcon(upArrow);
        // Html.fromHtml turns the font tag into styled text, so the action bar title renders
        // white.
        actionBar.setTitle(Html.fromHtml("<font color='#ffffff'>Search Results</font>"));

        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent makes later getIntent calls return the newest search rather than the one that
        // first launched the activity.
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        // Clearing first keeps exactly one category in the shared list. For a non-search intent,
        // searchCriteria keeps its earlier value, which starts as "", because only ACTION_SEARCH
        // updates it.
        categories.clear();
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            searchCriteria = intent.getStringExtra(SearchManager.QUERY);

            SearchRecentSuggestions suggestions = new SearchRecentSuggestions(this,
                    RenlelixSuggestionProvider.AUTHORITY, RenlelixSuggestionProvider.MODE);
            suggestions.saveRecentQuery(searchCriteria, null);

        }

        Category category = new Category(Category.CATEGORY_ID_SEARCH_NEWS, 1, Category.CATEGORY_NAME_SEARCH_NEWS, 1, 1, 1, 1, 1);
        category.setSearchCriteria(searchCriteria);
        categories.add(category);

        // The fragment is replaced on every intent, not only on first creation, so each new query
        // produces a fresh fragment built from the updated category.
        HeadlinesFragment headlinesFragment = HeadlinesFragment.create(0, 3);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_holder, headlinesFragment).commit();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The up button finishes this activity and returns to the one that started the search.
        if (itemId == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }


}
