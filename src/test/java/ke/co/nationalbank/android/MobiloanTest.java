package ke.co.nationalbank.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import bankserver.Bank;
import bankserver.Request;
import ke.co.nationalbank.android.device.BankRule;
import ke.co.nationalbank.android.device.Session;
import ke.co.nationalbank.android.start.Device;

/**
 * Mobiloan (the banking services' Loans tab and MobiloanActivity): its status, a loan request
 * credited to the account, and a repayment; the wallet's loan.
 */
@RunWith(RobolectricTestRunner.class)
public class MobiloanTest {

    @Rule
    public BankRule bank = new BankRule();

    private Device device;

    @Before
    public void signIn() {
        // Every test starts from the signed-in home screen this leaves in device.
        device = Session.signIn(bank.server());
    }

    private String status() {
        // Reads the summary text of the status screen that is current when called, so callers must
        // already be on that screen.
        return ((TextView) device.find("status_summary")).getText().toString();
    }

    private double balance() {
        return bank.server().bank().findAccount("1100123456").balance;
    }

    private void checkStatus() {
        // Opens the loan screen directly with an Intent, skipping the home screen's tabs.
        device.start(new Intent(RuntimeEnvironment.getApplication(), MobiloanActivity.class));
        device.click("link_status_1");
        // pinIfAsked enters the PIN only when the app prompts, so the step works whether or not a
        // PIN is still kept from sign-in.
        Session.pinIfAsked(device);
    }

    @Test
    public void theStatusTellsTheLoanBalance() {
        // from the home screen's banking services, the Loans tab
        device.click("access_mobile_banking_link");
        ((androidx.viewpager.widget.ViewPager) device.find("view_pager")).setCurrentItem(1);
        // settle lets the pager finish its page change before the Loans tab's links are clicked;
        // index 1 is that tab.
        device.settle();
        device.click("link_status_1");
        Session.pinIfAsked(device);
        // The first status link shows the loan status on the shared status screen, quoting the
        // borrowing limit of KES 30,000.00.
        assertTrue(device.current() instanceof TransactionStatusActivity);
        assertEquals("You have no Mobiloan. You can borrow up to KES 30,000.00.", status());
        // the wallet card: a customer with a wallet (MKFCD) goes to the wallet's screen
        device.back();
        device.click("link_status_2");
        Session.pinIfAsked(device);
        // The signed-in customer has a wallet, so the wallet's status opens MKActivity instead of
        // a status message.
        assertTrue(device.current() instanceof MKActivity);
    }

    @Test
    public void aLoanIsCreditedToTheAccount() {
        // Checking the status first lets the server tell the app the limit, which the request form
        // then enforces.
        checkStatus();
        device.back();
        device.click("link_request_1");
        ((Spinner) device.find("spinner_durations")).setSelection(0);
        device.settle();
        // above the limit the status gave: refused, nothing credited
        submitAmount("40000");
        assertEquals("You can borrow up to KES 30,000.00", status());
        // A refused request leaves the start balance of 45,250.00 untouched.
        assertEquals(45250.00, balance(), 0.001);
        device.back();
        submitAmount("5000");
        assertEquals("Your Mobiloan of KES 5,000.00 has been credited to 1100123456. Please repay KES 5,375.00 within 30 days.", status());
        // The balance rises by the principal only (50,250.00), while the debt quoted is KES
        // 5,375.00.
        assertEquals(45250.00 + 5000, balance(), 0.001);
    }

    /** Enters the amount on the request or repayment form and confirms it. */
    private void submitAmount(String amount) {
        // Fills the amount, submits, confirms the dialog, gives the PIN if asked, then delivers
        // the server's SMS, which completes the request or repayment.
        device.type("amount", amount);
        device.click("link_submit");
        device.click("action_ok");
        Session.pinIfAsked(device);
        Session.deliverSms(device, bank.server());
    }

    @Test
    public void aRepaymentLowersTheLoanButNeverBelowNothing() {
        // Replays the loan request so that a KES 5,375.00 debt exists before repaying.
        aLoanIsCreditedToTheAccount();
        device.start(new Intent(RuntimeEnvironment.getApplication(), MobiloanActivity.class));
        device.click("link_repay_1");
        submitAmount("6000");
        // 6,000 exceeds the 5,375.00 owed, so the repayment is refused and nothing is debited.
        assertEquals("The amount is more than your Mobiloan balance of KES 5,375.00", status());
        device.back();
        // Repaying exactly the amount owed brings the loan to KES 0.00.
        submitAmount("5375");
        assertEquals("You have repaid KES 5,375.00. Your Mobiloan balance is KES 0.00.", status());
        assertEquals("MLRP", TransactionStatusActivity.serviceCode);
        // 45,250 + 5,000 − 5,375 = 44,875.00: the credit stays and the full debt leaves the
        // account.
        assertEquals(45250.00 + 5000 - 5375, balance(), 0.001);
    }

    @Test
    public void aCustomerWithoutAWalletIsOfferedRegistration() {
        // another of the bank's customers, with no wallet, on this phone
        RuntimeEnvironment.getApplication().getSharedPreferences("lukalaEVLENORNationalBankMeBankPrefs", 0).edit()
                .putString("PS_USER_PHONE_NUMBER", "254722000111").putBoolean("PS_USER_LOGGED_IN_MK", false).commit();
        device.start(new Intent(RuntimeEnvironment.getApplication(), MobiloanActivity.class));
        device.click("link_status_2");
        // With the terms unticked no request goes out, so the last request is still the wallet
        // check that found no wallet (status 601).
        device.click("action_ok"); // REGISTER without the terms ticked: nothing is sent
        Request check = bank.server().requests().get(bank.server().requests().size() - 1);
        assertEquals("MKFCD 601", check.svcCode() + " " + check.reply.get("status"));
        ((android.widget.CheckBox) device.find("checkbox_terms")).setChecked(true);
        device.click("action_ok");
        Request register = bank.server().requests().get(bank.server().requests().size() - 1);
        assertEquals("MKREG 1", register.svcCode() + " " + register.reply.get("status"));
        // The app records the registration as pending in the same preferences file it read the
        // phone number from.
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("lukalaEVLENORNationalBankMeBankPrefs", 0)
                .getBoolean("PS_MK_REGISTRATION_PENDING", false));
    }

    /** The stand-in's journal lines of the customer's wallet, "source balance-after". */
    private java.util.List<String> walletLines() {
        // Keeps journal order, so the list reads as the wallet's history from oldest to newest.
        java.util.List<String> lines = new java.util.ArrayList<>();
        for (Bank.Txn t : bank.server().bank().journal()) {
            if (t.account.equals("MK0712345678")) {
                lines.add(t.source + " " + t.balanceAfter);
            }
        }
        return lines;
    }

    private void walletService(String link, String amount) {
        device.start(new Intent(RuntimeEnvironment.getApplication(), MobiloanActivity.class));
        device.click(link);
        device.type("amount", amount);
        // The choice of source is only tapped when the form shows it, so the same helper works for
        // the request and the repay screens.
        if (device.find("radio_source_mk").isShown()) {
            device.click("radio_source_mk");
        }
        device.click("link_submit");
        device.click("action_ok");
        Session.pinIfAsked(device);
    }

    @Test
    public void aWalletLoanIsCreditedToTheWalletAndRepaidFromIt() {
        // Clearing the static wallet account makes the screen work without a wallet position from
        // an earlier test in the same JVM.
        MKFragment.mkAccount = null; // no wallet position fetched in this run
        walletService("link_request_2", "1000");
        assertEquals("Your loan of KES 1,000.00 has been credited to your wallet. Loan balance KES 1,000.00", status());
        walletService("link_repay_2", "400");
        assertEquals("You have repaid KES 400.00. Loan balance KES 600.00", status());
        // The loan's entry leaves 2,500.0 in the wallet, so it held 1,500 before; repaying 400
        // leaves 2,100.0.
        assertEquals(java.util.List.of("MKLRS 2500.0", "MKLPS 2100.0"), walletLines());
        // Resets a static flag the repayment sets, so it does not carry over into later tests.
        MKFragment.reloadFragment = false; // set for a wallet dashboard that is not open here
    }
}
