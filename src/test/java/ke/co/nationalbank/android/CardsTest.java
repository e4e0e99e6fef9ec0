/*
 * Drives the signed-in app through My Cards and the Load Card screens against a fresh test bank
 * server from BankRule. Each test checks the screens shown, the service code of the server's
 * latest request, and the server-side balance of account 1100123456. Every test first clears the
 * static card and balance lists and then signs in, because those lists outlive any activity.
 * Helpers open My Cards from the drawer, tap links inside a list row, read a server balance and
 * fill the Load Card form. The balance expectations imply that the account starts at 45250.00.
 */
package ke.co.nationalbank.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import ke.co.nationalbank.android.device.BankRule;
import ke.co.nationalbank.android.device.Session;
import ke.co.nationalbank.android.start.Device;

/** My Cards from the drawer of the signed-in app, against the bank server stand-in's cards. */
@RunWith(RobolectricTestRunner.class)
public class CardsTest {

    /**
     * BankRule supplies the server each test signs in against, and bank.server() is read for
     * balances and for the recorded requests.
     */
    @Rule
    public BankRule bank = new BankRule();

    private Device device;

    @Before
    public void signIn() {
        // Both lists are static and survive between tests, so a card left from an earlier test
        // would change row counts such as the single row expected below.
        CardsActivity.listCards.clear();
        DashboardActivity.myAccountBalances.clear();
        device = Session.signIn(bank.server());
    }

    /** Opens My Cards from the drawer (entering the PIN when the app asks for it). */
    private void openCards() {
        // Drawer index 3 is taken to be My Cards, and the instanceof assertion fails if the drawer
        // order changes.
        device.item("left_drawer", 3);
        Session.pinIfAsked(device);
        assertTrue(device.current() instanceof CardsActivity);
    }

    /** Taps a link of row n of the card list. */
    private void rowLink(int n, String link) {
        ListView list = (ListView) device.find("listView");
        // Passing null as the convert view makes the adapter build a fresh row, so the click lands
        // on a real view bound to row n.
        View row = list.getAdapter().getView(n, null, list);
        // The link's id is looked up by name at run time, so callers pass names such as
        // link_load_card instead of R.id constants.
        row.findViewById(device.current().getResources().getIdentifier(link, "id", device.current().getPackageName()))
                .performClick();
        device.settle();
    }

    private double balance(String account) {
        // Reads the balance from the server's account record rather than from the app, so
        // assertions check what was actually charged.
        return bank.server().bank().findAccount(account).balance;
    }

    /** Fills the Load Card form and confirms the load. */
    private void loadCard(String card, String name, String amount) {
        device.type("recipient_acc", card);
        device.type("recipient_name", name);
        device.type("amount", amount);
        // link_submit brings up a confirmation and action_ok accepts it; a PIN prompt, if one
        // follows, is left to the caller.
        device.click("link_submit");
        device.click("action_ok");
    }

    @Test
    public void theAddCardLinkShowsOnceMyCardsHaveLoaded() {
        CardsActivity.reloadBalances = false; // left set by an earlier test's card load
        openCards();
        assertEquals(View.VISIBLE, device.find("layout_add_card").getVisibility());
    }

    @Test
    public void myCardsListsTheLinkedCardsWithBalances() {
        device.item("left_drawer", 3);
        // A wrong PIN is entered first: the error dialog must appear, and after action_ok
        // dismisses it the correct PIN still gets through.
        Session.enterPin(device, "9999");
        assertEquals("The PIN you entered is not correct", ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(R.id.summary)).getText().toString());
        device.click("action_ok");
        Session.pinIfAsked(device);
        assertTrue(device.current() instanceof CardsActivity);
        ListView list = (ListView) device.find("listView");
        // The server links one card to this customer, shown grouped in fours with its name and a
        // balance of 3,500.
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("4243 1300 1234 5678", ((TextView) row.findViewById(R.id.card_number)).getText().toString());
        assertEquals("MY MECASH", ((TextView) row.findViewById(R.id.card_name)).getText().toString());
        assertEquals("3,500", ((TextView) row.findViewById(R.id.amount)).getText().toString());
        // The newest request must be NETWTH, so the balances on the list come from that service.
        assertEquals("NETWTH", bank.server().requests().get(bank.server().requests().size() - 1).svcCode());
    }

    @Test
    public void loadMyCardThenItsStatementListsTheLoad() {
        openCards();
        rowLink(0, "link_load_card");
        assertTrue(device.current() instanceof CardLoadCashActivity);
        // The card comes from the tapped row, so only the amount is typed.
        device.type("amount", "500");
        device.click("link_submit");
        device.click("action_ok");
        assertTrue(device.current() instanceof TransactionStatusActivity);
        assertTrue(TransactionStatusActivity.statusMessage.contains("Card 5678 loaded. Paid KES 500.00"));
        // Paying account after the load: 45250.00 - 500 = 44750.00.
        assertEquals(44750.00, balance("1100123456"), 0.001);
        device.back();
        ListView list = (ListView) device.find("listView");
        // Back on My Cards the row reads 4,000, which is 3,500 + 500, so the list shows the
        // balance after the load.
        assertEquals("4,000", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.amount))
                .getText().toString());
        rowLink(0, "link_statement");
        assertTrue(device.current() instanceof AccountActivityListActivity);
        list = (ListView) device.find("list");
        AccountActivity line = (AccountActivity) list.getAdapter().getItem(list.getAdapter().getCount() - 1); // the newest
        assertEquals(500, line.getAmount(), 0.001);
        // The narration is passed as the assertion message, so a failure prints what the statement
        // line actually said.
        assertTrue(line.getNarration(), line.getNarration().contains("LOAD CARD 4243130012345678"));
    }

    /** From the services' Load Card: the bank's own card directly; another bank's card through MasterPass. */
    @Test
    public void loadAnotherCardFromTheServicesThenThroughMasterPass() {
        device.click("access_mobile_banking_link");
        device.click("link_option_7");
        assertTrue(device.current() instanceof LoadOtherCardActivity);
        // The first load is charged directly: 45250.00 - 200 = 45050.00.
        loadCard("4180870055512347", "PETER", "200");
        Session.pinIfAsked(device);
        assertTrue(TransactionStatusActivity.statusMessage.contains("Card 2347 loaded. Paid KES 200.00"));
        assertEquals(45050.00, balance("1100123456"), 0.001);
        device.back();
        device.click("link_option_7");
        // This card goes to MasterPassActivity instead of being charged, so the balance stays at
        // 45050.00.
        loadCard("5413330089010434", "SISTER", "300");
        Session.pinIfAsked(device);
        assertTrue(device.current() instanceof MasterPassActivity);
        assertEquals(45050.00, balance("1100123456"), 0.001);
    }

    /** Turned while a card is typed: the screen keeps its one form and what was typed in it. */
    @Test
    public void theTypedCardStaysWhenTheLoadCardScreenIsTurned() {
        ActivityController<LoadOtherCardActivity> screen = Robolectric.buildActivity(LoadOtherCardActivity.class).setup();
        ((TextView) screen.get().findViewById(R.id.recipient_acc)).setText("5413330089010434");
        // recreate() destroys and rebuilds the activity as a rotation does; the typed digits must
        // survive and come back grouped in fours.
        screen.recreate();
        assertEquals("5413 3300 8901 0434",
                ((TextView) screen.get().findViewById(R.id.recipient_acc)).getText().toString());
    }

    /** Back from MasterPass with nothing paid there: the status fetch shows the load pending and charges nothing. */
    @Test
    public void masterPassStatusWithoutAPaymentLeavesTheBalance() {
        // Opened straight by Intent, skipping the services menu.
        device.start(new android.content.Intent(device.current(), LoadOtherCardActivity.class));
        loadCard("5413330089010434", "SISTER", "300");
        Session.pinIfAsked(device);
        // Back leaves MasterPassActivity with nothing paid, which leads to the status screen
        // checked next.
        device.back();
        assertTrue(device.current() instanceof TransactionStatusActivity);
        // Both the exact status code 901 and the pending message are checked, and the balance
        // stays at 45250.00 because nothing was paid.
        assertEquals(901, TransactionStatusActivity.serviceStatus);
        assertTrue(TransactionStatusActivity.statusMessage.contains("not completed in MasterPass"));
        assertEquals(45250.00, balance("1100123456"), 0.001);
        // MSTPSSFTCHS must be the last request, so no payment call was sent after the status
        // fetch.
        assertEquals("MSTPSSFTCHS", bank.server().requests().get(bank.server().requests().size() - 1).svcCode());
    }

    @Test
    public void linkMyCardThenBlockIt() {
        openCards();
        device.click("layout_add_card");
        // Adding a card takes the number, an alias, the expiry month and two-digit year, and the
        // date of birth as day, month and four-digit year.
        device.type("card_number", "4174820098765434");
        device.type("card_alias", "MY CREDIT");
        device.type("expiry_date_mm", "06");
        device.type("expiry_date_yy", "27");
        device.type("date_of_birth_dd", "12");
        device.type("date_of_birth_mm", "04");
        device.type("date_of_birth_yyyy", "1990");
        device.click("link_submit");
        Session.pinIfAsked(device);
        Dialog result = ShadowDialog.getLatestDialog();
        assertEquals("Your card MY CREDIT has been added to your profile",
                ((TextView) result.findViewById(R.id.summary)).getText().toString());
        // CRCARDADD is the last request sent by the time the success dialog shows.
        assertEquals("CRCARDADD", bank.server().requests().get(bank.server().requests().size() - 1).svcCode());
        device.click("link_action_ok");
        ListView list = (ListView) device.find("listView");
        // After link_action_ok the original card stays at index 0 and the new MY CREDIT card is
        // appended at index 1.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("MY CREDIT", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.card_name))
                .getText().toString());
        // Removing row 0 blocks the original card, so the credit card moves to index 0 and the
        // last request is CARDBLCK.
        rowLink(0, "link_remove");
        device.click("action_ok");
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("4174820098765434", CardsActivity.listCards.get(0).get(User.ACC_NUM_KEY));
        assertEquals("CARDBLCK", bank.server().requests().get(bank.server().requests().size() - 1).svcCode());
        // the blocked card takes no more cash (Load Card opens as the services' link does)
        device.start(new android.content.Intent(device.current(), LoadOtherCardActivity.class));
        loadCard("4243130012345678", "OLD CARD", "100");
        // The server refuses the blocked number, and 45250.00 stays untouched.
        assertTrue(TransactionStatusActivity.statusMessage.contains("4243130012345678 was not found or is blocked"));
        assertEquals(45250.00, balance("1100123456"), 0.001);
    }
}
