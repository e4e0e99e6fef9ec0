/*
 * Pays billers, a school, a typed paybill number, a till and float through the bill payment
 * screens. Each test checks the status summary text, the codes the server recorded and the balance
 * of account 1100123456, which reads 45,250.00 before any payment. The static helpers are also
 * used by BillAccountsTest. openPayBill resets InitializeBillersActivity's static fields before
 * starting it. tap finds a shown view by its text through withText and clicks its nearest ancestor
 * that has a click listener.
 */
package ke.co.nationalbank.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import bankserver.Bank;
import ke.co.nationalbank.android.device.BankRule;
import ke.co.nationalbank.android.device.Session;
import ke.co.nationalbank.android.start.Device;

/** Pay Bill from the services menu: the biller's amount due, paid from the account. */
@RunWith(RobolectricTestRunner.class)
public class BillsTest {

    @Rule
    public BankRule bank = new BankRule();

    /** Signed in, with the image loader's provider started by the system, as its manifest has it. */
    static Device signIn(BankRule bank) {
        Device device = Session.signIn(bank.server());
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class,
                "ke.co.nationalbank.android.com.squareup.picasso");
        return device;
    }

    /** Opens Pay Bill as the services menu does. */
    static Device openPayBill(BankRule bank) {
        Device device = signIn(bank);
        // These statics outlive a single test, so each is set: no points payment, a fresh fetch,
        // and all of the user's bill accounts.
        InitializeBillersActivity.payViaSimbaPoints = false;
        InitializeBillersActivity.billerAccountsAlreadyFetched = false;
        InitializeBillersActivity.fetchBillersRequestType = UserBillerAccountsFragment.FETCH_USER_BILLER_ACCOUNTS_REQUEST_TYPE_ALL;
        device.start(new Intent(RuntimeEnvironment.getApplication(), InitializeBillersActivity.class));
        return device;
    }

    /** Taps the row showing this text (a list row or button). */
    static void tap(Device device, String text) {
        // The search starts at the window's decor view, so the whole current screen is searched.
        View v = withText(device.current().getWindow().getDecorView(), text);
        if (v == null) {
            throw new IllegalArgumentException("no '" + text + "' on " + device.current());
        }
        // Climbs from the matched text to the first ancestor with a click listener, because rows
        // and buttons may carry the listener on a parent. If none has one, the climb stops at the
        // topmost View.
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
        // settle lets the click's work run before the caller's next step.
        device.settle();
    }

    /**
     * Depth-first in child order: returns the first TextView whose text equals the given text
     * ignoring case, or null. Views not shown, either themselves or through a parent, are skipped,
     * so "Okay, Thanks" matches a shown "OKAY, THANKS" but never a hidden copy.
     */
    static View withText(View v, String text) {
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().equalsIgnoreCase(text)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = withText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static String text(Device device, String id) {
        return ((TextView) device.find(id)).getText().toString();
    }

    /** The biller searched by name on the POPULAR tab, then its amount due paid. */
    @Test
    public void payBillWithAmountDue() {
        Device device = openPayBill(bank);
        tap(device, "POPULAR");
        // both tabs hold a filter_search_text: the one of the page shown
        androidx.viewpager.widget.ViewPager pager = (androidx.viewpager.widget.ViewPager) device.find("view_pager");
        // instantiateItem at the current index returns the fragment held for the page shown, so
        // the filter text is typed into that page's search box.
        BillersFragment billers = (BillersFragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
        ((TextView) billers.getView().findViewById(R.id.filter_search_text)).setText("water");
        device.settle();
        android.widget.ListView list = billers.getView().findViewById(android.R.id.list);
        // The filter "water" leaves exactly one biller.
        assertEquals(1, list.getAdapter().getCount());
        tap(device, "NAIROBI WATER");
        device.type("biller_account", "2034567");
        device.click("link_action_ok");
        // Confirming the biller account fills in its amount due, 2350.
        assertEquals("2350", text(device, "amount"));
        device.click("link_submit");
        device.click("proceed");
        Session.enterPin(device, Session.PIN);
        assertTrue(device.current() instanceof TransactionStatusActivity);
        String summary = text(device, "status_summary");
        assertTrue(summary, summary.contains("Bill NAIROBI WATER account 2034567. Paid KES 2,350.00 from account 1100123456"));
        // 45,250.00 - 2,350 = 42,900.00.
        assertEquals(45250.00 - 2350, bank.server().bank().findAccount("1100123456").balance, 0.001);
    }

    @Test
    public void largePaymentAsksForTheCodeSentBySms() {
        Device device = openPayBill(bank);
        tap(device, "POPULAR");
        tap(device, "KPLC PREPAID");
        device.type("recipient_acc", "37145678901");
        device.type("amount", "12000");
        device.click("link_submit");
        device.click("proceed");
        Session.enterPin(device, Session.PIN);
        // After the PIN the balance is still 45,250.00: the 12,000 payment waits for the SMS code,
        // and after delivery it becomes 33,250.00.
        assertEquals(45250.00, bank.server().bank().findAccount("1100123456").balance, 0.001);
        Session.deliverSms(device, bank.server());
        assertTrue(device.current() instanceof TransactionStatusActivity);
        String summary = text(device, "status_summary");
        assertTrue(summary, summary.contains("Paid KES 12,000.00 from account 1100123456"));
        assertEquals(45250.00 - 12000, bank.server().bank().findAccount("1100123456").balance, 0.001);
    }

    @Test
    public void payFeesForAStudent() {
        Device device = signIn(bank);
        // Static fields are reset so a stamp or student list from another test does not carry
        // over.
        SchoolFeesFragment.clientStamp = "";
        UserSchoolsFragment.userSchoolAccountsList.clear();
        device.start(new Intent(RuntimeEnvironment.getApplication(), InitializeSchoolsActivity.class));
        tap(device, "ALLIANCE HIGH SCHOOL");
        device.type("student_reg_no", "AHS1234");
        device.type("student_name", "BRIAN KIMANI");
        device.type("amount", "5000");
        device.click("link_submit");
        device.click("action_ok");
        Session.enterPin(device, Session.PIN);
        assertTrue(device.current() instanceof TransactionStatusActivity);
        String summary = text(device, "status_summary");
        assertTrue(summary, summary.contains("School fees to ALLIANCE HIGH SCHOOL for AHS1234"));
        assertEquals(45250.00 - 5000, bank.server().bank().findAccount("1100123456").balance, 0.001);
    }

    @Test
    public void payATypedPaybillNumber() {
        Device device = openPayBill(bank);
        tap(device, "M-PESA BILL");
        device.type("paybill_number", "888880");
        device.type("recipient_acc", "HSE12");
        device.click("link_submit");
        assertTrue(device.current() instanceof BillPaymentActivity);
        device.type("amount", "700");
        device.click("link_submit");
        device.click("proceed");
        Session.enterPin(device, Session.PIN);
        String summary = text(device, "status_summary");
        assertTrue(summary, summary.contains("M-PESA Pay Bill to KPLC POSTPAID (888880). Paid KES 700.00"));
        // the save box was left unticked: the account is not saved
        assertTrue(bank.server().requests().stream().anyMatch(r -> Configs.NO_FLAG.equals(r.get("save_acc"))));
        // Both checks are needed: at least one request sent NO_FLAG and none sent YES_FLAG.
        assertTrue(bank.server().requests().stream().noneMatch(r -> Configs.YES_FLAG.equals(r.get("save_acc"))));
        assertEquals(45250.00 - 700, bank.server().bank().findAccount("1100123456").balance, 0.001);
    }

    /**
     * The M-PESA payments of the banking menu: a till (buy goods), then float for an agent the bank
     * names first. No fee is known for them: the confirmation tells of none.
     */
    @Test
    public void payATillAndBuyFloat() {
        Device device = signIn(bank);
        // {option, number, amount, summary}
        String[][] payments = {{"link_option_1", "522533", "300", "M-PESA buy goods to CITY SUPERMARKET (522533). Paid KES 300.00"},
                {"link_option_9", "123456", "2000", "M-PESA float to WESTLANDS AGENCY (123456). Paid KES 2,000.00"}};
        // Expected balance across the loop: 45,250.00 - 300 = 44,950.00, then - 2,000 = 42,950.00.
        double balance = 45250.00;
        for (String[] p : payments) {
            device.click("access_mobile_banking_link");
            // Each row of payments picks its option from the banking menu, then types the number
            // and amount.
            device.click(p[0]);
            assertTrue(device.current() instanceof BillPaymentActivity);
            device.type("recipient_acc", p[1]);
            device.type("amount", p[2]);
            device.click("link_submit");
            String confirm = text(device, "summary");
            // The confirmation must name the typed number and must not mention a fee.
            assertTrue(confirm, confirm.contains(p[1]) && !confirm.contains("fee"));
            device.click("proceed");
            if (device.current() instanceof PasscodeActivity) { // the PIN is kept after the first payment
                Session.enterPin(device, Session.PIN);
            }
            String summary = text(device, "status_summary");
            assertTrue(summary, summary.contains(p[3]));
            balance -= Double.parseDouble(p[2]);
            assertEquals(balance, bank.server().bank().findAccount("1100123456").balance, 0.001);
            // HomeActivity is started again so the next round opens the banking menu from the
            // start.
            device.start(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
        }
        StringBuilder codes = new StringBuilder();
        for (bankserver.Request r : bank.server().requests()) {
            codes.append(r.svcCode()).append(' ');
        }
        // The space-separated codes must show MB2BPT after some earlier code, and later
        // MPB2BVALIDATE immediately followed by MB2BBAF.
        assertTrue(codes.toString(), codes.toString().matches(".* MB2BPT .* MPB2BVALIDATE MB2BBAF .*"));
    }

    /** Airtime with a wrong PIN, then more than the balance; a bill account the biller doesn't know. */
    @Test
    public void refusedPaymentsLeaveTheBalance() {
        Device device = openPayBill(bank);
        tap(device, "POPULAR");
        tap(device, "NAIROBI WATER");
        // Account 999 is unknown to the biller, so the payment reaches the status screen as
        // FAILED.
        device.type("biller_account", "999");
        device.click("link_action_ok");
        device.type("amount", "500");
        device.click("link_submit");
        device.click("proceed");
        Session.enterPin(device, Session.PIN);
        assertEquals("FAILED", text(device, "status_label"));
        assertTrue(text(device, "status_summary").startsWith("Account 999 was not found at NAIROBI WATER"));
        // Each row is {amount, PIN, start of summary}: 100 with the wrong PIN 9999, then 60,000,
        // which is more than the 45,250.00 balance.
        String[][] tries = {{"100", "9999", "The PIN you entered is not correct"},
                {"60000", Session.PIN, "Insufficient funds in account 1100123456 to pay KES 60,000.00"}};
        for (String[] t : tries) {
            device.start(new Intent(RuntimeEnvironment.getApplication(), AirtimeActivity.class));
            device.type("amount", t[0]);
            device.click("link_submit");
            device.click("proceed");
            Session.enterPin(device, t[1]);
            assertEquals("FAILED", text(device, "status_label"));
            assertTrue(text(device, "status_summary").startsWith(t[2]));
        }
        // None of the three refused payments moved money: the balance is still 45,250.00.
        assertEquals(45250.00, bank.server().bank().findAccount("1100123456").balance, 0.001);
    }
}
