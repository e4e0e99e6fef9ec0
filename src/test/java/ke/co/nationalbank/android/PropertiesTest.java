package ke.co.nationalbank.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.SearchManager;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ke.co.nationalbank.android.device.BankRule;
import ke.co.nationalbank.android.start.Device;

/** Property listings from the bank's properties, a search among them, and a property's detail. */
@RunWith(RobolectricTestRunner.class)
public class PropertiesTest {

    @Rule
    public BankRule bank = new BankRule();

    private final Device device = new Device(null);

    private ListView list() {
        return (ListView) device.find("list");
    }

    @Test
    public void propertiesAreListedAndATappedOneShowsItsDetail() {
        MortgageTabbedActivity.searchCriteria = null;
        device.start(new Intent(RuntimeEnvironment.getApplication(), MortgageTabbedActivity.class));
        assertEquals(2, list().getAdapter().getCount());
        Mortgage first = (Mortgage) list().getAdapter().getItem(0);
        assertEquals("Garden Estate Villas", first.getTitle());
        list().performItemClick(null, 0, 0);
        device.settle();
        assertTrue(device.current() instanceof DestinationDetailsActivity);
        assertEquals("18500000", DestinationDetailsActivity.currentMortgage.getPrice());
    }

    @Test
    public void aSearchListsOnlyTheMatchingProperties() {
        Intent search = new Intent(RuntimeEnvironment.getApplication(), MortgageTabbedActivity.class)
                .setAction(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "mombasa");
        device.start(search);
        assertEquals(1, list().getAdapter().getCount());
        assertEquals("mombasa", bank.server().requests().get(bank.server().requests().size() - 1).get("search"));
    }
}
