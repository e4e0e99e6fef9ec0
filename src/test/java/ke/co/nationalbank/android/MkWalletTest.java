/*
 * Signs in, opens the wallet screens and walks through their menus and services. It checks the
 * wallet requests the server receives, with their reply statuses, and the summaries shown to the
 * user. calls() keeps only service codes starting with MK, so sign-in requests stay out of the
 * comparisons. dashboard() and walletService() bring the device to the wallet dashboard and enter
 * the PIN whenever the passcode screen appears, so a test can chain several services. Balances
 * carry over between steps within a test, starting from the 1,500.00 the dashboard shows.
 */
package ke.co.nationalbank.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import bankserver.Request;
import ke.co.nationalbank.android.device.BankRule;
import ke.co.nationalbank.android.device.Session;
import ke.co.nationalbank.android.start.Device;

/** The mobile wallet dashboard and its menu against the bank stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MkWalletTest {

    /**
     * Supplies the server whose request log calls() reads.
     */
    @Rule
    public BankRule bank = new BankRule();

    private List<String> calls() {
        List<String> list = new ArrayList<>();
        for (Request r : bank.server().requests()) {
            // Only wallet service codes are kept, each paired with its reply status, so a refusal
            // shows up as a different number.
            if (r.svcCode().startsWith("MK")) {
                list.add(r.svcCode() + " " + r.reply.get("status"));
            }
        }
        return list;
    }

    private Device dashboard() {
        Device device = Session.signIn(bank.server());
        device.start(new Intent(RuntimeEnvironment.getApplication(), MKActivity.class));
        // The PIN is entered only when the passcode screen appears.
        if (device.current() instanceof PasscodeActivity) {
            Session.enterPin(device, Session.PIN);
        }
        return device;
    }

    @Test
    public void dashboardShowsTheWalletBalanceTheBankHolds() {
        Device device = dashboard();
        // Opening the dashboard makes exactly one wallet call, the balance query.
        assertEquals(List.of("MKPOS 1"), calls());
        assertEquals("KES 1,500.00", ((TextView) device.find("mk_account_amount")).getText().toString());
    }

    @Test
    public void menuStopsAStandingOrder() {
        Device device = dashboard();
        // clickMenuItem returns true when the item was handled.
        assertTrue(shadowOf(device.current()).clickMenuItem(R.id.action_stop_standing_orders));
        device.settle();
        device.click("link_standing_order_option_1");
        // With no standing order set up, the stop request is answered with status 2, whereas the
        // last step of the next test gets 1.
        assertEquals(List.of("MKPOS 1", "MKTSTSO 2"), calls());
    }

    @Test
    public void menuSetsUpAStandingOrderTheBankKeepsUntilItIsStopped() {
        Device device = dashboard();
        assertTrue(shadowOf(device.current()).clickMenuItem(R.id.action_standing_orders));
        device.settle();
        device.click("link_standing_order_option_1");
        assertTrue(device.current() instanceof MkStandingOrdersActivity);
        device.type("amount", "300");
        device.type("date", "5");
        device.click("duration");
        android.widget.ListView periods = (android.widget.ListView) device.find("list_profile");
        // Three periods follow the headers; position headers+1 is the second, shown as 2 months.
        assertEquals(3, periods.getAdapter().getCount() - periods.getHeaderViewsCount());
        periods.getAdapter().getView(periods.getHeaderViewsCount() + 1, null, periods).performClick();
        device.settle();
        assertEquals("2 months", ((TextView) device.find("duration")).getText().toString());
        device.click("submit_button");
        device.click("action_ok");
        assertTrue(device.current() instanceof TransactionStatusActivity);
        Request setup = bank.server().requests().get(bank.server().requests().size() - 1);
        // The amount goes as 300.0, the day of the month as 5, the two-month period as 2, and
        // so_type as 1.
        assertEquals("MKSSO 300.0 5 2 1", setup.svcCode() + " " + setup.get("amount") + " " + setup.get("so_date")
                + " " + setup.get("duration") + " " + setup.get("so_type"));
        assertEquals("Your standing order of KES 300.00 on day 5 of each month has been set up",
                ((TextView) device.find("status_summary")).getText().toString());
        // Backs out until the dashboard is current, so its menu can be used again.
        while (!(device.current() instanceof MKActivity)) {
            device.back();
        }
        assertTrue(shadowOf(device.current()).clickMenuItem(R.id.action_stop_standing_orders));
        device.settle();
        device.click("link_standing_order_option_1");
        // The order set up above is now found and stopped, so the status is 1.
        assertEquals("MKTSTSO 1", calls().get(calls().size() - 1));
    }

    @Test
    public void tappingTheBalanceShowsTheMiniStatementFromTheWalletsJournal() {
        Device device = dashboard();
        // A deposit first puts one entry in the wallet's journal for the statement to list.
        walletService(device, "link_deposit", "500");
        device.click("mk_account_amount");
        assertTrue(device.current() instanceof MkAccountStatementActivity);
        assertEquals("MKCSD 1", calls().get(calls().size() - 1));
        android.widget.ListView rows = (android.widget.ListView) device.find("list");
        // Only that deposit is listed, and its amount is shown without decimals.
        assertEquals(1, rows.getAdapter().getCount());
        android.view.View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("FROM M-PESA", ((TextView) row.findViewById(R.id.summary)).getText().toString());
        assertEquals("500", ((TextView) row.findViewById(R.id.amount_2)).getText().toString());
    }

    @Test
    public void topUpTargetSavingsFromTheWallet() {
        Device device = Session.signIn(bank.server());
        // Set before the screen starts, because this static code picks the service, and MKTST is
        // the only wallet call the test expects.
        MkSavingsFragment.serviceCode = "MKTST";
        device.start(new Intent(RuntimeEnvironment.getApplication(), MkSavingsActivity.class));
        device.type("amount", "500");
        device.click("radio_source_mk");
        device.click("link_submit");
        device.click("action_ok");
        if (device.current() instanceof PasscodeActivity) {
            Session.enterPin(device, Session.PIN);
        }
        assertEquals(List.of("MKTST 1"), calls());
        assertTrue(device.current() instanceof TransactionStatusActivity);
        // The summary reports the balance after the 500 is added.
        assertTrue(((TextView) device.find("status_summary")).getText().toString().contains("Balance KES 2,500.00"));
    }

    @Test
    public void savingsTabOpensFixedSavingsShowsItAndUnlocksTarget() {
        Device device = Session.signIn(bank.server());
        ((HomeActivity) device.current()).displayBankingActivity(2);
        device.settle();
        device.click("link_fixed_savings_open");
        device.type("amount", "800");
        device.type("duration", "6");
        device.click("radio_source_mk");
        device.click("link_submit");
        device.click("action_ok");
        if (device.current() instanceof PasscodeActivity) {
            Session.enterPin(device, Session.PIN);
        }
        assertTrue(((TextView) device.find("status_summary")).getText().toString().contains("Balance KES 800.00"));
        device.back();
        device.click("link_fixed_savings_status");
        assertEquals("Dear JANE WANJIKU, your fixed savings account balance is KES 800.00",
                ((TextView) device.find("status_summary")).getText().toString());
        device.back();
        device.click("link_target_savings_unlock");
        device.click("action_ok");
        // The test expects exactly these three wallet calls, in this order, over the three
        // actions.
        assertEquals(List.of("MKFSA 1", "MKPOS 1", "MKRTS 1"), calls());
        // Unlocking reports the amount released from target savings.
        assertTrue(((TextView) device.find("status_summary")).getText().toString().startsWith("KES 2,000.00 from your target savings"));
    }

    /**
     * Runs one wallet service end to end, returns the status summary and backs out to the
     * dashboard so the next service can start from it; the caller must already be on the
     * dashboard.
     */
    private String walletService(Device device, String link, String amount) {
        device.click(link);
        device.type("amount", amount);
        device.click("link_submit");
        device.click("action_ok");
        if (device.current() instanceof PasscodeActivity) {
            Session.enterPin(device, Session.PIN);
        }
        // Refused requests also reach this screen, so a refusal text is returned like any other
        // summary.
        assertTrue(device.current() instanceof TransactionStatusActivity);
        String shown = ((TextView) device.find("status_summary")).getText().toString();
        while (!(device.current() instanceof MKActivity)) {
            device.back();
        }
        return shown;
    }

    @Test
    public void depositFromMpesaThenWithdrawToMpesaFromTheWalletOpenedInTheServicesLoansTab() {
        Device device = Session.signIn(bank.server());
        device.click("access_mobile_banking_link");
        android.view.ViewGroup tabs = (android.view.ViewGroup) ((android.view.ViewGroup) device.find("sliding_tabs")).getChildAt(0);
        // Child 0 of the sliding tabs holds the tab views; index 1 is the second tab.
        tabs.getChildAt(1).performClick();
        device.settle();
        device.click("link_status_2");
        if (device.current() instanceof PasscodeActivity) {
            Session.enterPin(device, Session.PIN);
        }
        assertTrue(device.current() instanceof MKActivity);
        String in = walletService(device, "link_deposit", "500");
        // 1,500 plus the 500 deposited gives 2,000.
        assertTrue(in, in.startsWith("KES 500.00 deposited. Wallet balance KES 2,000.00"));
        String out = walletService(device, "link_withdraw", "1200");
        // 2,000 minus the 1,200 sent gives 800.
        assertTrue(out, out.startsWith("KES 1,200.00 sent to M-PESA. Wallet balance KES 800.00"));
        String refused = walletService(device, "link_withdraw", "5000");
        // 5,000 is more than the 800 left, so the withdrawal is refused, the balance stays the
        // same, and the refusal is recorded as status 2.
        assertEquals("Insufficient funds. Wallet balance KES 800.00", refused);
        assertTrue(calls().toString(), calls().containsAll(List.of("MKM2B 1", "MKB2M 1", "MKB2M 2")));
    }
}
