package ke.co.nationalbank.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.SearchManager;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ke.co.nationalbank.android.device.BankRule;
import ke.co.nationalbank.android.start.Device;

/** News by section, search and reading an article, on the bank stand-in's stories. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    @Rule
    public BankRule bank = new BankRule();

    private final Device device = new Device(null);

    @Before
    public void freshProcess() {
        // The static category list outlives each test in the same JVM; clearing it makes every
        // test load sections as a new process would.
        NewsActivity.searchCategories.clear();
    }

    private ListView list() {
        // Looks the list up on whichever activity is current, so it must be called while the news
        // screen is showing.
        return (ListView) device.current().findViewById(android.R.id.list);
    }

    @Test
    public void theFirstSectionListsItsStoriesAndATapOpensTheArticle() {
        device.start(new Intent(RuntimeEnvironment.getApplication(), NewsActivity.class));
        ViewPager pager = device.current().findViewById(R.id.view_pager);
        assertEquals("Business", pager.getAdapter().getPageTitle(0));
        assertEquals("News", pager.getAdapter().getPageTitle(1));
        ListView list = list();
        // the top story in the header, the other Business story below it
        assertEquals(2, list.getCount());
        // The first section's headlines come from a fetchHeadlines request for category 2.
        assertTrue(bank.server().requests().stream().anyMatch(r -> r.get("task").equals("fetchHeadlines")
                && r.get("category_id").equals("2")));

        // Clicks position 1, the story below the header, which opens the full article.
        list.performItemClick(list.getChildAt(1), 1, 1);
        device.settle();
        assertEquals(FullEventActivity.class, device.current().getClass());
        assertEquals("Central bank holds the policy rate at ten percent", FullEventActivity.currentEvent.getTitle());
    }

    @Test
    public void aSearchListsTheMatchingStories() {
        Intent search = new Intent(RuntimeEnvironment.getApplication(), NewsActivity.class)
                .setAction(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "branch");
        device.start(search);
        // the one match is the top story
        assertEquals(1, list().getCount());
        assertEquals("OPENS IN KISUMU TOWN CENTRE",
                ((TextView) device.current().findViewById(R.id.headline_title_2)).getText().toString().trim());
    }

    @Test
    public void aDeepLinkOpensItsArticle() {
        // as LoadingActivity.handleDeeplink does for https://bank.example/news/504
        NewsOpenArticleActivity.articleID = "504";
        device.start(new Intent(RuntimeEnvironment.getApplication(), NewsOpenArticleActivity.class));
        assertEquals(FullEventActivity.class, device.current().getClass());
        assertEquals("Bank sponsors the national marathon again", FullEventActivity.currentEvent.getTitle());
    }
}
