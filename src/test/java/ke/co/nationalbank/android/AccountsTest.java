/*
 * Drives the app under Robolectric against the bank server held by the rule. Each test signs in,
 * moves around by drawer item, click and back, and asserts on the views shown and on the recorded
 * requests, read by service code, reply status and sent fields. The helpers build on each other:
 * fromDrawer answers PIN prompts, last picks the newest request of a service, and paidMerchant
 * feeds updates so that one payment reaches the updates screen and the inbox. Static fields of the
 * app's activities are read and cleared along the way.
 */
package ke.co.nationalbank.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import bankserver.Request;
import ke.co.nationalbank.android.device.BankRule;
import ke.co.nationalbank.android.device.Session;
import ke.co.nationalbank.android.start.Device;

/** The account summary's balances with card rows, a category's transactions, tagging an expense, the account updates and the inbox. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

    @Rule
    public BankRule bank = new BankRule();

    private List<String> calls() {
        List<String> list = new ArrayList<>();
        for (Request r : bank.server().requests()) {
            list.add(r.svcCode() + " " + r.reply.get("status"));
        }
        return list;
    }

    /**
     * Reads the text of the TextView with that id inside the given view; the cast fails if the id
     * names another kind of view.
     */
    private static String text(android.view.View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private Device dashboard() {
        return fromDrawer(Session.signIn(bank.server()), 0);
    }

    private Device fromDrawer(Device device, int item) {
        ExpenseTrackerFragment.reloadOnResume = false; // a static an earlier dashboard may have left set
        ((ListView) device.find("left_drawer")).performItemClick(null, item, item);
        device.settle();
        // Enters the PIN at most three times, so a prompt that keeps coming back ends the loop
        // instead of hanging the test.
        for (int i = 0; i < 3 && device.current() instanceof PasscodeActivity; i++) {
            Session.enterPin(device, Session.PIN);
        }
        return device;
    }

    /**
     * Same as text, but looks the view up on the current screen by its id name.
     */
    private String shown(Device device, String id) {
        return ((TextView) device.find(id)).getText().toString();
    }

    /**
     * Overwrites the result on every match, so it returns the newest request with that service
     * code, or null if there is none.
     */
    private Request last(String svc) {
        Request found = null;
        for (Request r : bank.server().requests()) {
            if (r.svcCode().equals(svc)) {
                found = r;
            }
        }
        return found;
    }

    @Test
    public void balancesShowEachAccountTheTotalAndTheLinkedCard() {
        Device device = dashboard();
        android.view.View summary = device.find("account_frag");
        ViewGroup accounts = summary.findViewById(R.id.layout_account_balances);
        ViewGroup cards = summary.findViewById(R.id.layout_card_balances);
        assertEquals(2, accounts.getChildCount());
        assertEquals("A/C 1100123456", text(accounts.getChildAt(0), R.id.account_num));
        // Whole amounts show no decimals and others keep theirs: 45,250 plus 12,800.5 gives the
        // 58,050.5 total, so the card's 3,500 is not part of it.
        assertEquals("KES 45,250", text(accounts.getChildAt(0), R.id.amount));
        assertEquals("KES 12,800.5", text(accounts.getChildAt(1), R.id.amount));
        assertEquals(1, cards.getChildCount());
        // Only the last four digits of the card number sent in the statement request appear.
        assertEquals("**** **** **** 5678", text(cards.getChildAt(0), R.id.card_number));
        assertEquals("KES 3,500", text(cards.getChildAt(0), R.id.amount));
        assertEquals("KES 58,050.5", text(summary, R.id.account_total_amount));
        assertEquals(1, last("NETWTH").reply.get("status"));

        // the card row opens the card's statement from the bank
        cards.getChildAt(0).performClick();
        // Opening the statement may ask for the PIN again, answered up to three times as in
        // fromDrawer.
        device.settle();
        for (int i = 0; i < 3 && device.current() instanceof PasscodeActivity; i++) {
            Session.enterPin(device, Session.PIN);
        }
        assertTrue(device.current() instanceof AccountActivityListActivity);
        Request statement = last("CARDSTAT");
        assertEquals(1, statement.reply.get("status"));
        assertEquals("4243130012345678", statement.get("card_no"));
        ListView rows = (ListView) device.find("list");
        assertEquals(2, rows.getAdapter().getCount() - rows.getHeaderViewsCount());
        // The adapter counts header rows too, so both the count and the index skip them; this is
        // the second of the two statement rows.
        AccountActivity spent = (AccountActivity) rows.getAdapter().getItem(rows.getHeaderViewsCount() + 1);
        assertEquals("07 May 2024", spent.getDate());
        assertEquals(1500.0, spent.getAmount(), 0.001);
        assertEquals(2, spent.getType()); // money out
    }

    @Test
    public void theSecondAccountRowIsWithinTheScreensWidthAndReachedByScrolling() {
        Device device = dashboard();
        android.view.View row = ((ViewGroup) device.find("layout_account_balances")).getChildAt(1);
        android.util.DisplayMetrics screen = row.getResources().getDisplayMetrics();
        int[] at = new int[2];
        row.getLocationOnScreen(at);
        // Before any scrolling the row must lie fully within the screen's width; the vertical
        // check waits until the request to bring it on screen has settled.
        assertTrue(at[0] >= 0 && row.getWidth() > 0 && at[0] + row.getWidth() <= screen.widthPixels);
        row.requestRectangleOnScreen(new android.graphics.Rect(0, 0, row.getWidth(), row.getHeight()), true);
        device.settle();
        row.getLocationOnScreen(at);
        assertTrue(at[1] >= 0 && at[1] + row.getHeight() <= screen.heightPixels);
    }

    @Test
    public void theMonthsSpendingIsSearchedAndATappedRowOpensThatRow() {
        Device device = dashboard();
        device.click("budget");
        device.click("total_expense_holder");
        ListView rows = (ListView) device.find("list");
        assertEquals(3, rows.getAdapter().getCount());
        assertEquals("ATM WITHDRAWAL WESTLANDS", ((AccountActivity) rows.getAdapter().getItem(1)).getNarration());
        device.item("list", 1);
        assertTrue(device.current() instanceof TransactionStatusActivity);
        assertEquals("ATM WITHDRAWAL WESTLANDS", shown(device, "status_summary"));

        device.back();
        androidx.appcompat.widget.SearchView search = (androidx.appcompat.widget.SearchView)
                ((androidx.appcompat.widget.Toolbar) device.find("toolbar")).getMenu().findItem(R.id.menu_search).getActionView();
        // A lower-case query still matches the upper-case narration, and the same list view now
        // holds one row instead of three.
        search.setQuery("kplc", false);
        device.settle();
        assertEquals(1, rows.getAdapter().getCount());
        device.item("list", 0);
        assertEquals("KPLC PREPAID 37145678901", shown(device, "status_summary"));
    }

    @Test
    public void aSearchIntentListsTheMonthsMatchingSpending() {
        Device device = dashboard();
        device.click("budget");
        device.click("total_expense_holder");
        // Starting the list screen with a search intent filters the same way, without the toolbar.
        device.start(new android.content.Intent(device.current(), AccountActivityListActivity.class)
                .setAction(android.content.Intent.ACTION_SEARCH).putExtra(android.app.SearchManager.QUERY, "KPLC"));
        ListView rows = (ListView) device.find("list");
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals("KPLC PREPAID 37145678901", ((AccountActivity) rows.getAdapter().getItem(0)).getNarration());
    }

    @Test
    public void anExpenseTaggedFromItsResultScreenReachesTheBank() {
        Device device = dashboard();
        device.click("budget");
        device.click("total_expense_holder");
        // The id is taken before tagging so that the expense can be found again in the refreshed
        // data.
        long tagged = ((AccountActivity) ((ListView) device.find("list")).getAdapter().getItem(1)).getTransactionID();
        device.item("list", 1);
        device.click("proceed");
        android.widget.GridView grid = (android.widget.GridView) device.find("gridview");
        TransactionCategory chosen = (TransactionCategory) grid.getAdapter().getItem(3);
        device.item("gridview", 3);
        device.click("link_submit");
        assertTrue(device.current() instanceof TransactionStatusActivity);
        Request tag = last("TRXTAG");
        assertEquals(1, tag.reply.get("status"));
        // The request carries the chosen category's id as text, and the result screen's header
        // shows only the name.
        assertEquals(String.valueOf(chosen.getCategoryID()), tag.get("category_id"));
        assertEquals(chosen.getName(), shown(device, "tag_header"));

        // the account summary opened again fetches the expense in its new category
        device.back();
        device.back();
        device.back();
        ((ListView) device.find("left_drawer")).performItemClick(null, 0, 0);
        device.settle();
        List<Request> all = bank.server().requests();
        // The fetch must come after the tag in the recorded order, so the summary holds data
        // fetched after the re-tagging.
        assertTrue(all.indexOf(last("TRXFTCH")) > all.indexOf(tag));
        AccountActivity expense = null;
        // Scans every month's list in the static map; a later match replaces an earlier one.
        for (List<AccountActivity> month : DashboardActivity.accountActivities.values()) {
            for (AccountActivity a : month) {
                expense = a.getTransactionID() == tagged ? a : expense;
            }
        }
        assertEquals(chosen.getCategoryID(), expense.getCategoryID());
    }

    /** Pays a merchant 500 with mVisa from the drawer, then goes back to the home screen. */
    private Device paidMerchant() {
        Device device = Session.signIn(bank.server());
        device.item("left_drawer", 6);
        Session.pinIfAsked(device);
        device.click("link_pay_merchant");
        device.type("recipient_acc", "41234567");
        device.type("amount", "500");
        device.click("link_submit");
        device.click("action_ok");
        Session.pinIfAsked(device);
        assertTrue(device.current() instanceof TransactionStatusActivity);
        // Finishes the top activity and lets the device settle, repeating until the home screen is
        // current.
        while (!(device.current() instanceof HomeActivity)) {
            device.current().finish();
            device.settle();
        }
        return device;
    }

    /** The account updates from the drawer: the summary opens first while no statement is fetched. */
    private Device updates() {
        // The map is static; clearing it makes the first pick of drawer item 14 open the summary
        // rather than the updates.
        DashboardActivity.accountActivities.clear();
        Device device = fromDrawer(paidMerchant(), 14);
        assertEquals(DashboardActivity.class, device.current().getClass());
        // Back from the summary, the same drawer item now reaches the updates screen.
        device.back();
        device.item("left_drawer", 14);
        assertEquals(AccountUpdatesActivity.class, device.current().getClass());
        return device;
    }

    @Test
    public void accountUpdatesShowThisMonthsPaymentAndOpenMobiloan() {
        Device device = updates();
        ViewGroup recent = (ViewGroup) device.find("layout_recent_transactions");
        assertEquals(2, recent.getChildCount()); // a separator above the row
        // Child 1 is the payment row, whose amount is the 500 paid in paidMerchant.
        assertEquals("KES 500", text(recent.getChildAt(1), R.id.amount));
        device.click("link_access_mobiloan");
        assertEquals(MobiloanActivity.class, device.current().getClass());
    }

    @Test
    public void aRecentTransactionReTaggedFromItsDetailsReachesTheBank() {
        Device device = updates();
        ((ViewGroup) device.find("layout_recent_transactions")).getChildAt(1).performClick();
        device.settle();
        assertEquals(TransactionDetailsActivity.class, device.current().getClass());
        assertEquals(TransactionDetailsFragment.accountActivity.getNarration(), shown(device, "status_summary"));
        device.click("tag_transaction_layout");
        TransactionCategory chosen = (TransactionCategory) ((android.widget.GridView) device.find("gridview")).getAdapter().getItem(3);
        device.item("gridview", 3);
        device.click("link_submit");
        assertEquals(TransactionDetailsActivity.class, device.current().getClass());
        Request tag = last("TRXTAG");
        assertEquals(1, tag.reply.get("status"));
        assertEquals(String.valueOf(chosen.getCategoryID()), tag.get("category_id"));
        // Unlike the result screen after tagging from the month's spending, this header appends "
        // Category" to the name.
        assertEquals(chosen.getName() + " Category", shown(device, "tag_header"));
    }

    @Test
    public void aPaymentsMessageShowsInTheInboxFromTheDrawer() {
        Device device = paidMerchant();
        // Captured right after paying, because the inbox message's narration must equal the status
        // text that payment produced.
        String paid = TransactionStatusActivity.statusMessage;
        device.item("left_drawer", 13);
        assertEquals(InboxActivity.class, device.current().getClass());
        ListView messages = (ListView) device.find("list");
        assertEquals(1, messages.getAdapter().getCount());
        // Drawer item 13 opens the inbox with that payment as its only message.
        assertEquals("Funds Transfer", text(messages.getChildAt(0), R.id.title));
        assertEquals(paid, text(messages.getChildAt(0), R.id.narration));
    }
}
