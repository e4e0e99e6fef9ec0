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

    @Rule
    public BankRule bank = new BankRule();

    private List<String> calls() {
        List<String> list = new ArrayList<>();
        for (Request r : bank.server().requests()) {
            if (r.svcCode().startsWith("MK")) {
                list.add(r.svcCode() + " " + r.reply.get("status"));
            }
        }
        return list;
    }

    private Device dashboard() {
        Device device = Session.signIn(bank.server());
        device.start(new Intent(RuntimeEnvironment.getApplication(), MKActivity.class));
        if (device.current() instanceof PasscodeActivity) {
            Session.enterPin(device, Session.PIN);
        }
        return device;
    }

    @Test
    public void dashboardShowsTheWalletBalanceTheBankHolds() {
        Device device = dashboard();
        assertEquals(List.of("MKPOS 1"), calls());
        assertEquals("KES 1,500.00", ((TextView) device.find("mk_account_amount")).getText().toString());
    }

    @Test
    public void menuStopsAStandingOrder() {
        Device device = dashboard();
        assertTrue(shadowOf(device.current()).clickMenuItem(R.id.action_stop_standing_orders));
        device.settle();
        device.click("link_standing_order_option_1");
        assertEquals(List.of("MKPOS 1", "MKTSTSO 2"), calls());
    }

    @Test
    public void topUpTargetSavingsFromTheWallet() {
        Device device = Session.signIn(bank.server());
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
        assertEquals(List.of("MKFSA 1", "MKPOS 1", "MKRTS 1"), calls());
        assertTrue(((TextView) device.find("status_summary")).getText().toString().startsWith("KES 2,000.00 from your target savings"));
    }

    private String walletService(Device device, String link, String amount) {
        device.click(link);
        device.type("amount", amount);
        device.click("link_submit");
        device.click("action_ok");
        if (device.current() instanceof PasscodeActivity) {
            Session.enterPin(device, Session.PIN);
        }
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
        tabs.getChildAt(1).performClick();
        device.settle();
        device.click("link_status_2");
        if (device.current() instanceof PasscodeActivity) {
            Session.enterPin(device, Session.PIN);
        }
        assertTrue(device.current() instanceof MKActivity);
        String in = walletService(device, "link_deposit", "500");
        assertTrue(in, in.startsWith("KES 500.00 deposited. Wallet balance KES 2,000.00"));
        String out = walletService(device, "link_withdraw", "1200");
        assertTrue(out, out.startsWith("KES 1,200.00 sent to M-PESA. Wallet balance KES 800.00"));
        String refused = walletService(device, "link_withdraw", "5000");
        assertEquals("Insufficient funds. Wallet balance KES 800.00", refused);
        assertTrue(calls().toString(), calls().containsAll(List.of("MKM2B 1", "MKB2M 1", "MKB2M 2")));
    }
}
