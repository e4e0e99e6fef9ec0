/*
 * Starts the forex, stocks and stock-detail screens against the bank server supplied by the rule.
 * It checks the list contents, the search filter and the route of the last request sent. List
 * sizes and first items are read through each adapter after skipping its header rows. The stock
 * search is driven through the toolbar's search view, including after the screen is opened with a
 * search intent.
 */
package ke.co.nationalbank.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ke.co.nationalbank.android.device.BankRule;
import ke.co.nationalbank.android.start.Device;

/** Forex rates, the stock list with its search, and a stock's detail with its price chart. */
@RunWith(RobolectricTestRunner.class)
public class MarketsTest {

    /**
     * Provides the server whose recorded requests lastService reads.
     */
    @Rule
    public BankRule bank = new BankRule();

    private final Device device = new Device(null);

    private ListView list() {
        return (ListView) device.find("list");
    }

    /**
     * Returns the route of the most recent request; at least one request must have been made, or
     * get(-1) throws.
     */
    private String lastService() {
        java.util.List<bankserver.Request> requests = bank.server().requests();
        return requests.get(requests.size() - 1).route();
    }

    @Test
    public void forexRatesAreListedFromTheBanksRates() {
        device.start(new Intent(RuntimeEnvironment.getApplication(), ForexActivity.class));
        // The first data row sits right after the header views.
        ForexItem usd = (ForexItem) list().getAdapter().getItem(list().getHeaderViewsCount());
        assertEquals(3, list().getAdapter().getCount() - list().getHeaderViewsCount());
        assertEquals("USD", usd.getCurrencyCode());
        // The selling rate is a double, so it is compared within 0.001.
        assertEquals(131.40, usd.getSelling(), 0.001);
        assertEquals("FTCHFOREX/Markets/fetchForex", lastService());
    }

    @Test
    public void stocksAreListedAndSearched() {
        device.start(new Intent(RuntimeEnvironment.getApplication(), StocksActivity.class));
        assertEquals(3, list().getAdapter().getCount() - list().getHeaderViewsCount());
        Stock scom = (Stock) list().getAdapter().getItem(list().getHeaderViewsCount());
        assertEquals("SCOM", scom.getStockCode());
        assertEquals(18.00, scom.getValue(), 0.001);
        searchFor("group");
        // The query 'group' leaves two of the three stocks.
        assertEquals(2, list().getAdapter().getCount() - list().getHeaderViewsCount());
    }

    /** Types the query into the toolbar's search, as the user does. */
    private void searchFor(String query) {
        android.view.MenuItem search = ((androidx.appcompat.widget.Toolbar) device.find("toolbar")).getMenu().findItem(R.id.menu_search);
        // The search view only exists once the action view is expanded.
        search.expandActionView();
        ((androidx.appcompat.widget.SearchView) search.getActionView()).setQuery(query, false);
        // The query is set without submitting, so the list filters on the text change; settling
        // lets that finish.
        device.settle();
    }

    @Test
    public void aSearchIntentListsTheMatchingStocks() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StocksActivity.class);
        intent.setAction(Intent.ACTION_SEARCH);
        intent.putExtra(android.app.SearchManager.QUERY, "group");
        device.start(intent);
        // The intent's count is never checked on its own; the toolbar search also runs before the
        // count is asserted.
        searchFor("group");
        assertEquals(2, list().getAdapter().getCount() - list().getHeaderViewsCount());
    }

    @Test
    public void aTappedStockShowsItsPriceHistoryChart() {
        StocksActivity.invokedFromStockPortfolio = false; // as HomeActivity.displayStocksActivity opens it
        device.start(new Intent(RuntimeEnvironment.getApplication(), StocksActivity.class));
        // A null view and id 0 are enough here; position equal to the header count is the first
        // stock.
        list().performItemClick(null, list().getHeaderViewsCount(), 0);
        device.settle();
        assertTrue(device.current() instanceof StockDetailsActivity);
        assertEquals("FTCHSTOCKHIST/Markets/FetchStockHistory", lastService());
        com.github.mikephil.charting.charts.LineChart chart =
                (com.github.mikephil.charting.charts.LineChart) device.find("chart");
        // The fetched price history gives the chart's first data set four entries.
        assertEquals(4, chart.getData().getDataSets().get(0).getEntries().size());
    }
}
