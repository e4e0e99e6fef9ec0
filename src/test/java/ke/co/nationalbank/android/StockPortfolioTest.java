/*
 * Drives the portfolio screen against the fake bank through a whole trade. It adds a trade by
 * picking a stock and filling the form, edits the share count, then deletes the trade and confirms
 * the dialog. After each step it checks the adapter's group count or the first group. Links inside
 * a trade row are reached by building the first child view from the adapter and clicking them
 * there, not through Device.click.
 */
package ke.co.nationalbank.android;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import ke.co.nationalbank.android.device.BankRule;
import ke.co.nationalbank.android.start.Device;

/** My stock portfolio: a trade is added from the stock list, then edited, then deleted. */
@RunWith(RobolectricTestRunner.class)
public class StockPortfolioTest {

    @Rule
    public BankRule bank = new BankRule();

    private final Device device = new Device(null);

    @Before
    public void signedIn() {
        // Gives the app's user a phone number and a dialing code before any screen starts.
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        app.getUser_2().setPhoneNumber("254712345678");
        app.getUser_2().setDialingCode("254");
    }

    /**
     * Looks the list up on each call, so it follows whichever screen is current.
     */
    private StockPortfolioAdapter adapter() {
        return (StockPortfolioAdapter) ((ExpandableListView) device.find("stock_portfolio_list")).getExpandableListAdapter();
    }

    private void clickInTradeRow(String link) {
        ExpandableListView list = (ExpandableListView) device.find("stock_portfolio_list");
        // Builds the first child row of the first group and finds the link id by name in the app
        // package. After the click the device settles, so the screen or dialog that opens is in
        // place.
        View row = adapter().getChildView(0, 0, true, null, list);
        row.findViewById(device.current().getResources().getIdentifier(link, "id", device.current().getPackageName()))
                .performClick();
        device.settle();
    }

    /**
     * Fills the trade form and confirms it; day and month are typed without padding, e.g. 3 and 5.
     */
    private void enterTrade(String shares, String cost) {
        device.type("num_shares", shares);
        device.type("cost_per_share", cost);
        device.type("date_dd", "3");
        device.type("date_mm", "5");
        device.type("date_yyyy", "2024");
        device.click("action_ok");
    }

    @Test
    public void aTradeIsAddedEditedAndDeleted() {
        device.start(new Intent(RuntimeEnvironment.getApplication(), StockPortfolioActivity.class));
        assertEquals(0, adapter().getGroupCount());

        device.click("layout_add_item");
        android.widget.ListView stocks = (android.widget.ListView) device.find("list");
        // ListView positions count header views, so adding the header count makes this the second
        // data row, which the test expects to be EQTY.
        stocks.performItemClick(null, stocks.getHeaderViewsCount() + 1, 0);
        device.settle();
        enterTrade("100", "40");
        assertEquals(1, adapter().getGroupCount());
        Stock trade = adapter().getGroup(0);
        assertEquals("EQTY", trade.getStockCode());
        assertEquals(100, trade.getNumberShares());
        // The header total carries the currency code and thousands grouping.
        assertEquals("KES 4,410", ((TextView) device.find("stock_portfolio_header")).getText().toString());

        clickInTradeRow("link_edit");
        // The edit form reopens with the stored day padded to two digits: typed as "3", it shows
        // as "03".
        assertEquals("03", ((TextView) device.find("date_dd")).getText().toString());
        device.type("num_shares", "150");
        device.click("action_ok");
        assertEquals(150, adapter().getGroup(0).getNumberShares());

        clickInTradeRow("link_delete");
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        device.settle();
        assertEquals(0, adapter().getGroupCount());
        // The request before the last one must carry req_type 3.
        assertEquals("3", bank.server().requests().get(bank.server().requests().size() - 2).get("req_type"));
    }
}
