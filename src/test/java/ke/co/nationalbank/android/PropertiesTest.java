/*
 * Hosts the property list fragment in a bare FragmentActivity and polls the main looper until the
 * bank server's properties appear, then checks the listing, a search and a tap. The show helper
 * sets the static search criteria, makes sure Picasso has a singleton, adds the fragment for the
 * given page number and waits for rows in up to 100 rounds of 20 ms. The last two tests start the
 * full MortgageTabbedActivity through Device instead. One checks the toolbar's search item after a
 * search intent; the other switches to the second tab and taps its first story until the story
 * screen opens.
 */
package ke.co.nationalbank.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import ke.co.nationalbank.android.device.BankRule;
import ke.co.nationalbank.android.start.Device;

/**
 * The property list page (MortgageFragment, the first tab of MortgageTabbedActivity and its
 * search results page) loads the bank's properties and opens a tapped one. The tabbed screen
 * itself also builds the Property Trends tab (HeadlinesFragment, whose loaders belong to the
 * content part), so the page is hosted alone here.
 */
@RunWith(RobolectricTestRunner.class)
public class PropertiesTest {

    @Rule
    public BankRule bank = new BankRule();

    private ListView show(int page, String search) throws InterruptedException {
        // Static field the fragment reads when it loads: with null the tests see every property,
        // and with "mombasa" only the matching one.
        MortgageTabbedActivity.searchCriteria = search;
        // setSingletonInstance throws IllegalStateException once a singleton exists, so later
        // calls in the same run are ignored.
        try {
            // Picasso's own content provider (which gives Picasso.get() its context) is not run here
            com.squareup.picasso.Picasso.setSingletonInstance(
                    new com.squareup.picasso.Picasso.Builder(RuntimeEnvironment.getApplication()).build());
        } catch (IllegalStateException alreadySet) {
        }
        // A plain host activity that takes the app's no-action-bar theme.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.setTheme(R.style.AppTheme_NoActionBar);
        // The page number chooses what the fragment loads; the tests use 1 for the full list and
        // 101 together with a search.
        MortgageFragment fragment = MortgageFragment.create(page);
        // commitNow attaches the fragment at once, so getView is not null on the next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        ListView list = fragment.getView().findViewById(android.R.id.list);
        // Rows arrive asynchronously, so the loop idles the looper and sleeps until rows appear or
        // about 2 seconds pass; the list can still be empty when it returns.
        for (int i = 0; i < 100 && list.getAdapter().getCount() == 0; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        return list;
    }

    @Test
    public void propertiesAreListedAndATappedOneShowsItsDetail() throws Exception {
        ListView list = show(1, null);
        assertEquals(2, list.getAdapter().getCount());
        // Clicks position 0 with a null view and id 0, which is enough for the item click listener
        // to start the details screen.
        list.performItemClick(null, 0, 0);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DestinationDetailsActivity.class.getName(), next.getComponent().getClassName());
        // The tapped property reaches the details screen through its static currentMortgage field.
        assertEquals("Garden Estate Villas", DestinationDetailsActivity.currentMortgage.getTitle());
        assertEquals(18500000.0, DestinationDetailsActivity.currentMortgage.getPrice(), 0.001);
    }

    @Test
    public void aSearchListsOnlyTheMatchingProperties() throws Exception {
        ListView list = show(101, "mombasa");
        assertEquals(1, list.getAdapter().getCount());
        // The criteria reaches the server as the "search" field of the latest request.
        assertEquals("mombasa", bank.server().requests().get(bank.server().requests().size() - 1).get("search"));
    }

    @Test
    public void theTabsAfterASearchIntentOfferTheSearchAgain() {
        Device device = new Device(null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MortgageTabbedActivity.class);
        intent.setAction(Intent.ACTION_SEARCH);
        intent.putExtra(SearchManager.QUERY, "mombasa");
        device.start(intent);
        assertTrue(((Toolbar) device.find("toolbar")).getMenu().findItem(R.id.menu_search).isVisible());
    }

    @Test
    public void theTrendsTabListsPropertyNewsAndOpensAStory() throws Exception {
        // as HomeActivity.displayMortgageActivity opens it
        Device device = new Device(null);
        device.start(new Intent(RuntimeEnvironment.getApplication(), MortgageTabbedActivity.class));
        androidx.viewpager.widget.ViewPager pager = (androidx.viewpager.widget.ViewPager) device.find("view_pager");
        // Index 1 is the Property Trends tab.
        pager.setCurrentItem(1);
        device.settle();
        HeadlinesFragment trends = null;
        // Keeps the last HeadlinesFragment among the attached fragments; trends stays null if
        // there is none.
        for (androidx.fragment.app.Fragment f : ((FragmentActivity) device.current()).getSupportFragmentManager().getFragments()) {
            trends = f instanceof HeadlinesFragment ? (HeadlinesFragment) f : trends;
        }
        ListView list = trends.getView().findViewById(android.R.id.list);
        // The story list fills asynchronously, so the first row is tapped again, at most 100
        // times, until FullEventActivity is in front with a current event.
        for (int i = 0; i < 100 && !(FullEventActivity.currentEvent != null && device.current() instanceof FullEventActivity); i++) {
            list.getAdapter().getView(0, null, list).performClick(); // the top story
            device.settle();
            Thread.sleep(20);
        }
        assertEquals("Nairobi house prices rise for a third quarter", FullEventActivity.currentEvent.getTitle());
    }
}
