/*
 * Opens the tariff guide against the fake bank in two ways. Tapping a category link moves to the
 * details screen, which lists that category's charges. An ACTION_SEARCH intent with a query makes
 * the guide list the matching charges itself, without leaving the screen.
 */
package ke.co.nationalbank.android;

import static org.junit.Assert.assertEquals;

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

/** The tariff guide: a category's charges, and a search across them. */
@RunWith(RobolectricTestRunner.class)
public class TariffsTest {

    @Rule
    public BankRule bank = new BankRule();

    private final Device device = new Device(null);

    @Test
    public void aCategoryListsItsCharges() {
        // as MKActivity opens the guide
        device.start(new Intent(RuntimeEnvironment.getApplication(), TariffActivity.class));
        device.click("link_atms");
        assertEquals(TariffDetailsActivity.class, device.current().getClass());
        ListView list = device.current().findViewById(android.R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        // The category tap sent type_id 11 in the first request the server saw.
        assertEquals("11", bank.server().requests().get(0).get("type_id"));
    }

    @Test
    public void aSearchListsTheMatchingChargesInPlace() {
        // The search action and the query travel in the launch intent, as the platform's search
        // dispatch would deliver them.
        device.start(new Intent(RuntimeEnvironment.getApplication(), TariffActivity.class)
                .setAction(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "m-pesa"));
        ListView list = device.current().findViewById(android.R.id.list);
        // The results fill the guide's own list, and the current screen stays the same.
        assertEquals(2, list.getAdapter().getCount());
    }
}
