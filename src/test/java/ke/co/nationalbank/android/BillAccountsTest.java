/*
 * Exercises the customer's saved bill accounts as held on the server: the MY BILLS row, its
 * options for a reminder with a new name and for removal, removal of a saved student, and paying
 * the bills due today together. Tests edit the customer's billAccounts maps on the server
 * directly, since the app reads them back from there. They reset InitializeBillersActivity's
 * static fields so the next start fetches again in the wanted mode. Navigation goes through
 * BillsTest's helpers, and each check reads both the screen and the server's maps or balance.
 */
package ke.co.nationalbank.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import java.time.LocalDate;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ke.co.nationalbank.android.device.BankRule;
import ke.co.nationalbank.android.device.Session;
import ke.co.nationalbank.android.start.Device;

/** Saved bill accounts: the MY BILLS rows and today's bills paid at once. */
@RunWith(RobolectricTestRunner.class)
public class BillAccountsTest {

    @Rule
    public BankRule bank = new BankRule();

    @Test
    public void savedBillAccountShows() {
        Device device = BillsTest.openPayBill(bank);
        ListView list = (ListView) device.find("list");
        // getChildCount counts laid-out rows: one for the single saved meter.
        assertEquals(1, list.getChildCount());
        assertEquals("HOME METER - 37145678901", BillsTest.text(device, "summary"));
    }

    /** A saved bill: a reminder day and a new name set, its row paid, then removed from MY BILLS. */
    @Test
    public void setAReminderPayAndRemoveASavedBill() {
        Device device = BillsTest.openPayBill(bank);
        // A live reference to the server's first saved bill, so the name and day saved by the
        // dialog can be read back from it.
        Map<String, Object> meter = bank.server().bank().findCustomer("254712345678", "254").billAccounts.get(0);
        device.click("options_link");
        assertEquals("SET REMINDER", BillsTest.text(device, "title_option_1"));
        device.click("holder_option_1");
        device.type("biller_acc_name", "COTTAGE METER");
        device.type("scheduled_date", "15");
        device.click("action_ok");
        assertEquals("COTTAGE METER - 37145678901", BillsTest.text(device, "summary"));
        assertEquals("COTTAGE METER", meter.get("name"));
        // Compared as 15L: the server's map holds the day as a Long, and an Integer 15 would not
        // be equal.
        assertEquals(15L, meter.get("day"));
        BillsTest.tap(device, "COTTAGE METER - 37145678901");
        assertTrue(device.current() instanceof BillPaymentActivity);
        // Tapping the renamed row opens BillPaymentActivity with the saved amount, 1500, already
        // filled in.
        assertEquals("1500", BillsTest.text(device, "amount"));
        device.click("link_submit");
        device.click("proceed");
        Session.enterPin(device, Session.PIN);
        assertTrue(BillsTest.text(device, "status_summary").contains("Bill KPLC PREPAID account 37145678901. Paid KES 1,500.00"));
        // 45,250.00 - 1,500 = 43,750.00.
        assertEquals(45250.00 - 1500, bank.server().bank().findAccount("1100123456").balance, 0.001);
        device.back();
        device.click("options_link");
        // The third option removes the bill; after confirming, both the adapter and the server's
        // list are empty.
        device.click("holder_option_3");
        device.click("action_ok");
        assertEquals(0, ((ListView) device.find("list")).getAdapter().getCount());
        assertTrue(bank.server().bank().findCustomer("254712345678", "254").billAccounts.isEmpty());
    }

    @Test
    public void removeASavedStudent() {
        Device device = BillsTest.signIn(bank);
        // The static list is emptied so InitializeSchoolsActivity does not start from students
        // left in memory by an earlier test.
        UserSchoolsFragment.userSchoolAccountsList.clear();
        device.start(new Intent(RuntimeEnvironment.getApplication(), InitializeSchoolsActivity.class));
        ListView list = (ListView) device.find("list");
        assertEquals(1, list.getChildCount());
        device.click("options_link");
        device.click("holder_option_2");
        device.click("action_ok");
        assertEquals(0, list.getAdapter().getCount());
        // Requests are matched on their toString, which must contain both the delete service and
        // the reply message.
        String calls = bank.server().requests().toString();
        assertTrue(calls, calls.contains("DeleteUserStudentAccount") && calls.contains("Student account removed"));
    }

    @Test
    public void payTodaysBillsWithTheCodeSentBySms() {
        Device device = BillsTest.signIn(bank);
        Map<String, Object> meter = bank.server().bank().findCustomer("254712345678", "254").billAccounts.get(0);
        // Today's day of month and a due of 12,000 make the meter one of today's bills, at an
        // amount that also needs the SMS code.
        meter.put("day", (long) LocalDate.now().getDayOfMonth());
        meter.put("due", 12000);
        // a second saved bill, due on another day: not paid with today's
        Map<String, Object> tv = bankserver.Json.obj("id", 2L, "biller", "DSTV", "account", "7012345678",
                "name", "TV", "day", (long) LocalDate.now().plusDays(1).getDayOfMonth(), "due", 1850);
        // The TV bill is due tomorrow's day of month, so it must stay out of today's payment.
        bank.server().bank().findCustomer("254712345678", "254").billAccounts.add(tv);
        InitializeBillersActivity.billerAccountsAlreadyFetched = false;
        // A fresh fetch in the today's-bills-with-amount mode makes InitializeBillersActivity hand
        // over to PayMultipleBillsActivity, as the next assertion checks.
        InitializeBillersActivity.fetchBillersRequestType =
                UserBillerAccountsFragment.FETCH_USER_BILLER_ACCOUNTS_REQUEST_TYPE_TODAYS_BILLS_WITH_AMOUNT;
        device.start(new Intent(RuntimeEnvironment.getApplication(), InitializeBillersActivity.class));
        assertTrue(device.current() instanceof PayMultipleBillsActivity);
        device.click("submit_button");
        device.click("action_ok");
        // The PIN is typed on this screen's own keypad, one number_<digit>_holder button per
        // digit, then go_button submits.
        for (char digit : Session.PIN.toCharArray()) {
            device.click("number_" + digit + "_holder");
        }
        device.click("go_button");
        Session.deliverSms(device, bank.server());
        device.settle();
        String summary = BillsTest.text(device, "status_summary");
        assertTrue(summary, summary.contains("Bill KPLC PREPAID account 37145678901. Paid KES 12,000.00"));
        // 45,250.00 - 12,000 = 33,250.00: only the meter was paid.
        assertEquals(45250.00 - 12000, bank.server().bank().findAccount("1100123456").balance, 0.001);
        assertEquals(1, UserBillerAccountsFragment.userBillerAccountsList.size());
        // The TV bill's due is untouched at 1850, and the loop below requires every BPS request to
        // have gone to the meter's account.
        assertEquals(1850, ((Number) tv.get("due")).intValue());
        for (bankserver.Request r : bank.server().requests()) {
            assertTrue(!r.svcCode().equals("BPS") || r.get("recipient_acc").equals("37145678901"));
        }
    }

    /** A bill paid before a later one failed is not paid again when the bills are paid once more. */
    @Test
    public void payingTodaysBillsAgainSkipsTheOnePaid() {
        Device device = BillsTest.signIn(bank);
        Map<String, Object> meter = bank.server().bank().findCustomer("254712345678", "254").billAccounts.get(0);
        meter.put("day", (long) LocalDate.now().getDayOfMonth());
        meter.put("due", 1000);
        bank.server().bank().findCustomer("254712345678", "254").billAccounts.add(bankserver.Json.obj("id", 2L,
                "biller", "DSTV", "account", "7012345678", "name", "TV", "day", (long) LocalDate.now().getDayOfMonth(), "due", 1850));
        // With 2,500 the meter's 1,000 and the TV's 1,850 cannot both be paid (2,850 > 2,500), so
        // one payment must fail.
        bank.server().bank().findAccount("1100123456").balance = 2500;
        InitializeBillersActivity.billerAccountsAlreadyFetched = false;
        InitializeBillersActivity.fetchBillersRequestType =
                UserBillerAccountsFragment.FETCH_USER_BILLER_ACCOUNTS_REQUEST_TYPE_TODAYS_BILLS_WITH_AMOUNT;
        device.start(new Intent(RuntimeEnvironment.getApplication(), InitializeBillersActivity.class));
        // Two identical rounds of submit, confirm, PIN and dismissal; the second must not pay the
        // meter again.
        for (int run = 0; run < 2; run++) {
            device.click("submit_button");
            device.click("action_ok");
            for (char digit : Session.PIN.toCharArray()) {
                device.click("number_" + digit + "_holder");
            }
            device.click("go_button");
            device.settle();
            // The dismiss button is matched by text ignoring case, then clicked through its
            // clickable parent.
            BillsTest.tap(device, "Okay, Thanks");
        }
        // 2,500 - 1,000 = 1,500: the meter was paid exactly once and the TV bill never.
        assertEquals(2500 - 1000, bank.server().bank().findAccount("1100123456").balance, 0.001);
    }
}
