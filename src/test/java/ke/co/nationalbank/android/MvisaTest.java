package ke.co.nationalbank.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import bankserver.Bank;
import ke.co.nationalbank.android.device.BankRule;
import ke.co.nationalbank.android.device.Session;
import ke.co.nationalbank.android.start.Device;

/**
 * mVisa from the drawer of the signed-in app, and a contact picked for a payment, against the bank
 * server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MvisaTest {

    @Rule
    public BankRule bank = new BankRule();

    private Device device;

    @Before
    public void signIn() {
        // Gives each test a signed-in home screen, with the PIN kept from sign-in.
        device = Session.signIn(bank.server());
    }

    /** Opens mVisa from the drawer (entering the PIN when the app asks for it). */
    private void openMvisa() {
        device.item("left_drawer", 6);
        Session.pinIfAsked(device);
    }

    private static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Asserts the dialog is still showing, so a dismissed dialog's text cannot pass as the
        // current one.
        return ((TextView) dialog.findViewById(R.id.summary)).getText().toString();
    }

    private double balance(String account) {
        return bank.server().bank().findAccount(account).balance;
    }

    @Test
    public void payMerchantByTypedId() {
        openMvisa();
        device.click("link_pay_merchant");
        device.type("recipient_acc", "41234567");
        device.type("amount", "500");
        device.click("link_submit");
        // The confirmation dialog names the merchant the server looked up for ID 41234567.
        assertTrue(dialogText(), dialogText().contains("CITY BISTRO"));
        device.click("action_ok");
        Session.pinIfAsked(device);
        assertTrue(device.current() instanceof TransactionStatusActivity);
        assertTrue(TransactionStatusActivity.statusMessage.contains("Payment of KES 500.00 to CITY BISTRO"));
        // 45,250 − 500 = 44,750.00.
        assertEquals(44750.00, balance("1100123456"), 0.001);
        // The last journal entry is the merchant's credit, booked to the account "MV" plus the
        // merchant ID.
        Bank.Txn last = bank.server().bank().journal().get(bank.server().bank().journal().size() - 1);
        assertEquals("MV41234567", last.account);
        assertEquals(500, last.credit, 0.001);
    }

    /** The quick service PAY (MVISAPAYv2) before the dashboard has been opened: pay a merchant from my account. */
    @Test
    public void payMerchantFromTheQuickServiceBeforeTheDashboard() {
        // Clearing the static number makes the quick service run as if the dashboard had never
        // loaded it.
        MvisaFragment.mvisaNumber = null;
        // Opens whichever activity the app chooses for the quick service code, the same way a
        // tapped top service would.
        device.start(UserUtils.getServiceActivityToLoadForTopService(device.current(), new TopService("MVISAPAYv2", 1L)));
        device.type("recipient_acc", "42345678");
        device.type("amount", "400");
        device.click("link_submit");
        assertTrue(dialogText(), dialogText().contains("MAMA MBOGA GROCERS"));
        device.click("action_ok");
        Session.pinIfAsked(device);
        assertTrue(TransactionStatusActivity.statusMessage.contains("Payment of KES 400.00 to MAMA MBOGA GROCERS"));
        java.util.List<Bank.Txn> journal = bank.server().bank().journal();
        // The entry before the last is the debit of the customer's own account.
        assertEquals("1100123456", journal.get(journal.size() - 2).account);
        assertEquals(400, journal.get(journal.size() - 2).debit, 0.001);
    }

    @Test
    public void scanMerchantQrToPay() {
        openMvisa();
        device.click("link_pay_merchant");
        // an EMV payload (the generator's format) is not the bank's compact QR
        device.click("recipient_image_holder");
        // This payload is not in the format the app reads, so the app shows the invalid-QR dialog
        // instead of filling the form.
        device.scan("00020101021102164761360012345678520458125303404" + "5802KE5911CITY BISTRO6007NAIROBI6304ABCD");
        assertEquals("Invalid QR Code", dialogText());
        device.click("action_ok");
        device.click("recipient_image_holder");
        // The second tap opens the scanner screen, which the next scan answers.
        assertTrue(device.current() instanceof ToolbarCaptureActivity);
        device.scan("03001" + "1841234567" + "2BCITY BISTRO" + "345812" + "42KE");
        // The accepted scan fills the merchant ID field with 41234567.
        assertEquals("41234567", ((TextView) device.find("recipient_acc")).getText().toString());
        device.type("amount", "250");
        device.click("link_submit");
        // No PIN step follows because the PIN from sign-in is still kept.
        device.click("action_ok");
        assertTrue(TransactionStatusActivity.statusMessage.contains("Payment of KES 250.00 to CITY BISTRO"));
        // 45,250 − 250 = 45,000.00.
        assertEquals(45000.00, balance("1100123456"), 0.001);
    }

    @Test
    public void cashOutAboveTheLimitNeedsTheSmsCode() {
        openMvisa();
        device.click("link_get_cash");
        device.type("recipient_acc", "612345");
        device.type("amount", "12000");
        device.click("link_submit");
        assertTrue(dialogText().contains("KAMAU AGENCIES"));
        device.click("action_ok");
        // Confirming alone moves no money: above the limit the server waits for the SMS code.
        assertEquals(45250.00, balance("1100123456"), 0.001);
        Session.deliverSms(device, bank.server());
        assertTrue(TransactionStatusActivity.statusMessage.contains("Cash withdrawal of KES 12,000.00 at KAMAU AGENCIES"));
        // Once the SMS arrives the withdrawal completes: 45,250 − 12,000 = 33,250.00.
        assertEquals(33250.00, balance("1100123456"), 0.001);
    }

    @Test
    public void unknownMerchantAndAliasAreRefused() {
        openMvisa();
        device.click("link_pay_merchant");
        device.type("recipient_acc", "49999999");
        device.type("amount", "100");
        device.click("link_submit");
        // An unknown merchant ID goes straight to a status message, without a confirmation dialog.
        assertTrue(TransactionStatusActivity.statusMessage.contains("merchant ID 49999999 is not valid"));
        device.back();
        // Going back keeps the form; a phone number in the recipient field is treated as an alias
        // and fails for lack of a linked account.
        device.type("recipient_acc", "0722000111");
        device.click("link_submit");
        assertTrue(dialogText().contains("not linked to a Visa account"));
        device.click("action_ok");

        // the PIN kept since sign-in is forgotten when the app's 40 s reset timer runs out;
        // the keypad then asks for it, and a wrong one is refused
        MyApplication app = (MyApplication) device.current().getApplication();
        assertEquals(Session.PIN, app.getUser_2().getPin());
        // Moves the main looper 40 seconds ahead so the app's reset timer runs and clears the kept
        // PIN.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(40, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals("", app.getUser_2().getPin());
        // Journal size before the payment, so the refused PIN can be shown to book nothing.
        int journal = bank.server().bank().journal().size();
        device.type("recipient_acc", "41234567");
        device.click("link_submit");
        device.click("action_ok");
        // With the kept PIN gone, confirming opens the PIN keypad instead of paying.
        assertTrue(device.current() instanceof PasscodeActivity);
        Session.enterPin(device, "9999");
        assertTrue(TransactionStatusActivity.statusMessage, TransactionStatusActivity.statusMessage
                .contains("PIN you entered is not correct"));
        assertEquals(journal, bank.server().bank().journal().size());
        // Balance and journal are both unchanged after the wrong PIN.
        assertEquals(45250.00, balance("1100123456"), 0.001);
    }

    @Test
    public void dashboardListsMyMvisaPaymentsPayeesAndNumber() {
        openMvisa();
        device.click("link_pay_merchant");
        device.type("recipient_acc", "42345678");
        device.type("amount", "300");
        device.click("link_submit");
        device.click("action_ok");
        // Two backs return to the home screen, so reopening mVisa reloads the dashboard with the
        // new payment.
        device.back();
        device.back();
        openMvisa();
        ListView list = (ListView) device.find("list");
        // Skips the list's header views; the first data row is the payment just made.
        AccountActivity line = (AccountActivity) list.getAdapter().getItem(list.getHeaderViewsCount());
        assertTrue(line.getNarration().contains("MAMA MBOGA GROCERS"));
        // The payees list loaded with the dashboard is held in a static list.
        assertEquals("PETER OTIENO", MvisaFragment.mvisaPayeesOriginal.get(0).getRecipientName());
        // The menu item is clicked through the shadow because the test has no real menu UI.
        org.robolectric.Shadows.shadowOf(device.current()).clickMenuItem(R.id.action_show_mvisa_number);
        device.settle();
        android.app.AlertDialog number = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Your mVisa number is 4761360012345678",
                org.robolectric.Shadows.shadowOf(number).getMessage().toString());
    }

    @Test
    public void pickedContactIsTheMpesaRecipient() {
        // Installs the phone contacts the picker reads, before any screen queries them.
        ke.co.nationalbank.android.device.PhoneContacts.install();
        device.click("top_service_link_4");
        device.click("image_pick_contacts");
        // Picking the first contact returns to the payment screen with its number in the recipient
        // field.
        device.item("list", 0);
        assertTrue(device.current() instanceof MPESAActivity);
        assertEquals("0722 111 222", ((TextView) device.find("recipient_acc")).getText().toString());
    }

    /** The dashboard's Send lists the same payees: send to one, delete another. */
    @Test
    public void sendToAPayeeAndDeleteAnother() {
        openMvisa();
        device.click("link_send_money");
        ListView list = (ListView) device.find("list");
        // Two payees are listed; row 1 is the one paid below.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("ALICE MUTUA", ((Recipient) list.getAdapter().getItem(1)).getRecipientName());
        // Builds the row's view and clicks it, since the list has no laid-out children to tap.
        list.getAdapter().getView(1, null, list).performClick();
        device.settle();
        assertTrue(device.current() instanceof MvisaServiceActivity);
        device.type("amount", "700");
        device.click("link_submit");
        assertTrue(dialogText().contains("ALICE MUTUA"));
        device.click("action_ok");
        Session.pinIfAsked(device);
        Session.deliverSms(device, bank.server());
        assertTrue(TransactionStatusActivity.statusMessage, TransactionStatusActivity.statusMessage
                .contains("Sent KES 700.00 to ALICE MUTUA"));
        // 45,250 − 700 = 44,550.00, after the SMS completed the transfer.
        assertEquals(44550.00, balance("1100123456"), 0.001);
        // Backs out through the send flow until the payees screen is current again.
        while (!(device.current() instanceof UserRecipientsActivity)) {
            device.back();
        }
        list = (ListView) device.find("list");
        // Opens the options of payee row 0 and then picks the first option, which asks to confirm
        // the deletion.
        list.getAdapter().getView(0, null, list).findViewById(R.id.options_link).performClick();
        device.settle();
        device.click("holder_option_1");
        device.click("action_ok");
        // Checks every recorded request for a successful deletion (status 1) of payee "1".
        assertTrue(bank.server().requests().stream().anyMatch(r -> r.svcCode().equals("MVISADELPAYEE")
                && r.get("recipient_acc").equals("1") && Integer.valueOf(1).equals(r.reply.get("status"))));
        // The deletion also shrinks the static payees list from two to one.
        assertEquals(1, MvisaFragment.mvisaPayeesOriginal.size());
    }

    /** The dashboard's menu shows my mVisa number (MVISAPES): Share hands it to a share chooser, Copy to the clipboard. */
    @Test
    public void shareAndCopyMyMvisaNumber() {
        openMvisa();
        org.robolectric.Shadows.shadowOf(device.current()).clickMenuItem(R.id.action_show_mvisa_number);
        device.settle();
        android.app.AlertDialog number = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button shares the number: the app starts a chooser that wraps an
        // ACTION_SEND intent.
        number.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        android.content.Intent chooser = org.robolectric.Shadows.shadowOf(device.current().getApplication())
                .peekNextStartedActivity();
        // The chooser carries the real share intent in EXTRA_INTENT.
        android.content.Intent share = chooser.getParcelableExtra(android.content.Intent.EXTRA_INTENT);
        assertEquals(android.content.Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(android.content.Intent.EXTRA_TEXT).endsWith(": 4761360012345678"));
        device.settle();
        org.robolectric.Shadows.shadowOf(device.current()).clickMenuItem(R.id.action_show_mvisa_number);
        device.settle();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.app.AlertDialog.BUTTON_NEGATIVE)
                .performClick();
        device.settle();
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) device.current()
                .getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        assertEquals("4761360012345678", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Each of the two menu openings fetched the number from the server, hence two requests.
        assertEquals(2, bank.server().requests().stream().filter(r -> r.svcCode().equals("MVISAPES")).count());
    }

    /**
     * The dashboard's menu opens the options (the number from the profile activation stored):
     * link the phone as the Visa alias, delink it, and change the primary account there and on the
     * dashboard's "Primary account" list.
     */
    @Test
    public void optionsLinkAndDelinkTheAliasAndChangeThePrimaryAccount() {
        openMvisa();
        org.robolectric.Shadows.shadowOf(device.current()).clickMenuItem(R.id.action_visa_alias);
        device.settle();
        assertTrue(device.current() instanceof MvisaOptionsActivity);
        device.click("linkMobileNumber");
        device.click("checkbox_terms");
        device.click("linkShareMvisaNumber");
        // Ticking the terms and confirming sends the alias setup for the signed-in phone
        // 254712345678.
        device.click("action_ok");
        Session.pinIfAsked(device);
        assertEquals("Your phone number 254712345678 is now linked to your Visa account", dialogText());
        bankserver.Request link = lastRequest();
        assertEquals("MVISASETUPALIAS", link.svcCode());
        assertEquals("4761360012345678", link.get("recipient_acc"));
        device.click("action_ok");
        // After linking, the screen shows the linked-account layer with the delink option.
        assertEquals(android.view.View.VISIBLE, device.find("layer_linked_account").getVisibility());
        device.click("delink");
        device.click("action_ok");
        assertEquals("Your phone number 254712345678 is no longer linked to your Visa account", dialogText());
        assertEquals("MVISADISABLEALIAS", lastRequest().svcCode());
        device.click("action_ok");
        ((android.widget.Spinner) device.find("spinner_accounts")).setSelection(1);
        device.settle();
        bankserver.Request change = lastRequest();
        assertEquals("MVISACHGACC", change.svcCode());
        assertEquals("Your mVisa primary account is now " + change.get("recipient_acc"),
                org.robolectric.Shadows.shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getMessage()
                        .toString());
        // The new primary account differs from 1100123456, so the change back below has an effect
        // to reverse.
        assertTrue(!change.get("recipient_acc").equals("1100123456"));
        // the dashboard's "Primary account" list changes it back
        while (!(device.current() instanceof MvisaActivity)) {
            device.back();
        }
        org.robolectric.Shadows.shadowOf(device.current()).clickMenuItem(R.id.action_primary_account);
        device.settle();
        ListView accounts = (ListView) device.find("list");
        // Row 1 then row 0 is clicked, so the selection ends on row 0 and saving sends 1100123456
        // as primary again.
        accounts.getAdapter().getView(1, null, accounts).performClick();
        accounts.getAdapter().getView(0, null, accounts).performClick();
        device.click("save_layout");
        assertEquals("MVISACHGACC", lastRequest().svcCode());
        assertEquals("Your mVisa primary account is now 1100123456", lastRequest().reply.get("message"));
    }

    /**
     * The quick service SEND (MVISASENDv2) opens the payee screen; its "enter payee" tab sends to a typed number,
     * from my account, in a session that has not opened the mVisa dashboard.
     */
    @Test
    public void sendToAnEnteredPayeeFromTheQuickService() {
        // Keeps the payee screen from closing itself on resume, so the test can use its tabs.
        MvisaPayeeActivity.finishOnResume = false;
        MvisaFragment.mvisaNumber = null;
        device.start(UserUtils.getServiceActivityToLoadForTopService(device.current(), new TopService("MVISASENDv2", 1L)));
        assertTrue(device.current() instanceof MvisaPayeeActivity);
        device.click("mvisa_enter_payee_link");
        // The "enter payee" link shows the typed-payee form in place of the saved payees.
        assertEquals(android.view.View.VISIBLE, device.find("enter_payee_fragment_holder").getVisibility());
        device.type("recipient_acc", "0711222333");
        device.type("recipient_name", "ALICE MUTUA");
        device.click("link_submit");
        // The current activity is the assert message, so a failure names the screen reached.
        assertTrue(String.valueOf(device.current()), device.current() instanceof MvisaServiceActivity);
        device.type("amount", "200");
        device.click("link_submit");
        device.click("action_ok");
        Session.pinIfAsked(device);
        Session.deliverSms(device, bank.server());
        assertTrue(TransactionStatusActivity.statusMessage, TransactionStatusActivity.statusMessage
                .contains("Sent KES 200.00 to ALICE MUTUA"));
        // 45,250 − 200 = 45,050.00.
        assertEquals(45050.00, balance("1100123456"), 0.001);
        java.util.List<Bank.Txn> journal = bank.server().bank().journal();
        assertEquals("1100123456", journal.get(journal.size() - 2).account);
        assertEquals(200, journal.get(journal.size() - 2).debit, 0.001);
    }

    private bankserver.Request lastRequest() {
        return bank.server().requests().get(bank.server().requests().size() - 1);
    }
}
