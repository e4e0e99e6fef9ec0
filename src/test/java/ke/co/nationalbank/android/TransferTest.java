/*
 * Signs in before each test, then drives one money-moving screen as a user would: fill the form,
 * submit, confirm and enter the PIN. Where the bank sends an SMS code, the test delivers it back
 * to the phone. Each test then reads the status screen and checks balances, journal entries, the
 * outbox and the recorded requests on the fake bank. Several screens keep their state in static
 * fields that outlive a test, so tests set them before opening a screen. Account 1100123456 shows
 * 45,250.00 when nothing has moved, and every balance below is worked from that figure.
 */
package ke.co.nationalbank.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import bankserver.Bank;
import ke.co.nationalbank.android.device.BankRule;
import ke.co.nationalbank.android.device.PhoneContacts;
import ke.co.nationalbank.android.device.Session;
import ke.co.nationalbank.android.start.Device;

/** Transfers from the services menu: money moves in the bank, the status screen says so. */
@RunWith(RobolectricTestRunner.class)
public class TransferTest {

    @Rule
    public BankRule bank = new BankRule();
    /**
     * Set fresh by signIn before each test.
     */
    private Device phone;

    @Before
    public void signIn() {
        phone = Session.signIn(bank.server());
    }

    /** As the services menu's "Transfer Cash" does: the saved-recipients screen, then its NEW page. */
    private void openTransfer() {
        // These are static, so a value left by an earlier test, such as 7 or 9 below, would
        // otherwise carry over; 3 is the value this helper uses for a plain transfer.
        UserRecipientsActivity.cashTransferType = 3;
        UserRecipientsActivity.invokedFromPesalink = false;
        FundsTransferFragment.clientStamp = "";
        phone.start(new Intent(RuntimeEnvironment.getApplication(), UserRecipientsActivity.class));
    }

    /**
     * Fills in the recipient and the amount, submits, accepts the confirmation and enters the PIN;
     * any SMS step is left to the caller.
     */
    private void transfer(String account, String amount, String pin) {
        phone.type("recipient_acc", account);
        phone.type("amount", amount);
        phone.click("link_submit");
        phone.click("proceed");
        Session.enterPin(phone, pin);
    }

    /**
     * Reads the account on the server, not the screen, so the check holds whatever the app
     * displays.
     */
    private double balance(String account) {
        return bank.server().bank().findAccount(account).balance;
    }

    private String statusSummary() {
        // Checks the screen type first, so a flow that stopped elsewhere fails with a clear class
        // mismatch rather than a failed view lookup.
        Activity status = phone.current();
        assertEquals(TransactionStatusActivity.class, status.getClass());
        return ((TextView) status.findViewById(R.id.status_summary)).getText().toString();
    }

    @Test
    public void transferToAnAccountAtThisBankMovesTheMoney() {
        openTransfer();
        transfer("1100777888", "1000", "1234");
        // The PIN alone moves nothing; the bank first writes an authorization code SMS to its
        // outbox, and deliverSms hands that code to the phone.
        assertTrue(bank.server().bank().outbox().get(0).body.startsWith("Authorization code to transfer funds is "));
        Session.deliverSms(phone, bank.server());
        assertTrue(statusSummary().startsWith("Sent KES 1000.00 to PETER OTIENO"));
        // 45,250.00 minus 1,000.00 leaves 44,250.00, and the recipient's 3,200.00 becomes
        // 4,200.00.
        assertEquals(44250.00, balance("1100123456"), 0.001);
        assertEquals(4200.00, balance("1100777888"), 0.001);
        // The newest journal entry is the credit side, tagged IFT.
        Bank.Txn credit = bank.server().bank().journal().get(bank.server().bank().journal().size() - 1);
        assertEquals("IFT", credit.source);
        assertEquals(1000.00, credit.credit, 0.001);
    }

    @Test
    public void aWrongPinOrTooLittleMoneyMovesNothing() {
        openTransfer();
        transfer("1100777888", "1000", "9999");
        assertEquals("The PIN you entered is not correct", statusSummary());

        // back returns to the form, and each attempt types both fields again.
        phone.back();
        transfer("1100777888", "50000", "1234");
        // 50,000 is more than the 45,250.00 balance.
        assertEquals("You have insufficient funds in account 1100123456", statusSummary());

        phone.back();
        transfer("1100999999", "100", "1234");
        assertEquals("The recipient 1100999999 could not be found", statusSummary());

        // the screen's own check: no amount, nothing sent
        phone.back();
        // Request count before this attempt; an equal count afterwards shows that the screen's own
        // check stopped it without contacting the server.
        int sent = bank.server().requests().size();
        phone.type("recipient_acc", "1100777888");
        phone.type("amount", "");
        phone.click("link_submit");
        assertEquals("Please enter amount", ShadowToast.getTextOfLatestToast());
        assertEquals(sent, bank.server().requests().size());
        // After all four attempts the balance is unchanged and no SMS code was ever sent.
        assertEquals(45250.00, balance("1100123456"), 0.001);
        assertTrue(bank.server().bank().outbox().isEmpty());
    }

    /**
     * Returns the index of the first row whose recipient name matches exactly, or -1 when none
     * does; every adapter item is cast to Recipient.
     */
    private int row(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((Recipient) list.getAdapter().getItem(i)).getRecipientName().equals(name)) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void savedRecipientsAreListedAndDeleted() {
        openTransfer();
        ListView list = (ListView) phone.find("list");
        assertEquals(6, list.getAdapter().getCount());
        int alice = row(list, "ALICE MUTUA");
        assertEquals("EQUITY BANK", ((Recipient) list.getAdapter().getItem(alice)).getBank().getBankName());

        // the search bar filters by name; a number nobody saved is offered as a new transfer
        phone.type("filter_search_text", "peter");
        // The filter ignores case: lower-case "peter" matches two saved upper-case names.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(android.view.View.GONE, phone.find("link_funds_transfer_holder").getVisibility());
        // A number that matches nothing empties the list and shows the new-transfer link with that
        // number in its text.
        phone.type("filter_search_text", "0733444555");
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(android.view.View.VISIBLE, phone.find("link_funds_transfer_holder").getVisibility());
        assertEquals("Transfer cash to 0733444555",
                ((TextView) phone.find("link_funds_transfer_summary")).getText().toString());
        phone.click("link_funds_transfer_holder");
        assertEquals(FundsTransferActivity.class, phone.current().getClass());
        assertEquals("0733444555", ((TextView) phone.find("recipient_acc")).getText().toString());
        phone.back();
        phone.click("cancel_image");
        // Clearing the search brings all six rows back.
        assertEquals(6, list.getAdapter().getCount());

        // Builds the row view directly to reach its options link, then picks the first option and
        // confirms it.
        list.getAdapter().getView(row(list, "PETER OTIENO"), null, list).findViewById(R.id.options_link).performClick();
        phone.settle();
        phone.click("holder_option_1");
        phone.click("action_ok");

        // The delete request must name recipient 501, and the server must have replied with status
        // 1.
        assertTrue(bank.server().requests().stream().anyMatch(r -> r.svcCode().equals("FTDELUSERREC")
                && r.get("recipient_acc").equals("501") && Integer.valueOf(1).equals(r.reply.get("status"))));
        // After the successful reply the row is gone from the adapter, so six rows become five.
        assertEquals(5, list.getAdapter().getCount());
        assertEquals(-1, row(list, "PETER OTIENO"));
    }

    @Test
    public void sendToMpesaMovesTheMoneyToTheWallet() {
        // Every static field of this screen, mnoCode included, keeps its value between tests, so
        // each one is set before the screen starts.
        MPESAFragment.clientStamp = "";
        MPESAFragment.mnoCode = "2";
        MPESAFragment.selectedRecipientAcc = "";
        MPESAFragment.recipientSelected = false;
        phone.start(new Intent(RuntimeEnvironment.getApplication(), MPESAActivity.class));
        phone.click("radio_other");
        phone.back();
        phone.type("recipient_acc", "0711222333");
        phone.type("amount", "500");
        phone.click("link_submit");
        phone.click("proceed");
        Session.enterPin(phone, "1234");
        assertTrue(bank.server().bank().outbox().get(0).body.startsWith("Authorization code to transfer to MPESA is "));
        Session.deliverSms(phone, bank.server());

        assertTrue(statusSummary().startsWith("Sent KES 500.00 to ALICE MUTUA"));
        // 45,250.00 minus 500.00 is 44,750.00, and the last journal entry shows the wallet at
        // 3,500.00 afterwards.
        assertEquals(44750.00, balance("1100123456"), 0.001);
        assertEquals(3500.00, bank.server().bank().journal().get(bank.server().bank().journal().size() - 1).balanceAfter, 0.001);
    }

    /** Withdraws the amount at agent 123456 up to the PIN; the bank then sends its SMS code. */
    private void withdrawAtAgent(String amount) {
        // clientStamp is static, so it is reset before every start of this screen.
        WithdrawFragment.clientStamp = "";
        phone.start(new Intent(RuntimeEnvironment.getApplication(), WithdrawActivity.class));
        phone.click("radio_type_kcb");
        phone.type("recipient_acc", "123456");
        phone.type("amount", amount);
        phone.click("link_submit");
        // This screen confirms with action_ok rather than proceed.
        phone.click("action_ok");
        Session.enterPin(phone, "1234");
    }

    @Test
    public void withdrawAtAnAgentMovesTheMoneyToTheAgent() {
        withdrawAtAgent("2000");
        assertTrue(bank.server().bank().outbox().get(0).body.startsWith("Authorization code to withdraw cash at agent is "));
        Session.deliverSms(phone, bank.server());

        assertTrue(statusSummary().startsWith("Sent KES 2000.00 to WESTLANDS AGENCY"));
        // 45,250.00 minus 2,000.00 is 43,250.00.
        assertEquals(43250.00, balance("1100123456"), 0.001);
    }

    /** Cardless ATM cash: ATW for my own phone (not the agent's ABW), after the SMS code. */
    @Test
    public void withdrawAtAnAtmSendsAtwForMyPhone() {
        WithdrawFragment.clientStamp = "";
        phone.start(new Intent(RuntimeEnvironment.getApplication(), WithdrawActivity.class));
        phone.click("radio_type_atm");
        phone.type("amount", "1000");
        phone.click("link_submit");
        phone.click("action_ok");
        Session.enterPin(phone, "1234");
        assertTrue(bank.server().bank().outbox().get(0).body.startsWith("Authorization code to make an ATM withdrawal is "));
        Session.deliverSms(phone, bank.server());

        // The summary doubles as the failure message, so a mismatch shows what the screen actually
        // said.
        assertTrue(statusSummary(), statusSummary().startsWith("Sent KES 1000.00 to CARDLESS ATM CASH"));
        assertEquals(44250.00, balance("1100123456"), 0.001);
        // The recipient is the customer's own phone; checking only the last nine digits passes
        // with or without a country code in front.
        assertTrue(bank.server().requests().stream().anyMatch(r -> r.svcCode().equals("ATW")
                && r.get("recipient_acc").endsWith("712345678") && Integer.valueOf(1).equals(r.reply.get("status"))));
    }

    /** On a phone that writes a decimal comma, an amount with cents is withdrawn as typed. */
    @Test
    public void anAmountWithCentsIsWithdrawnOnAPhoneThatWritesADecimalComma() {
        Locale phoneLocale = Locale.getDefault();
        // The default locale is process-wide, and switching to Germany makes the comma the decimal
        // separator that the amount field must honour.
        Locale.setDefault(Locale.GERMANY);
        try {
            withdrawAtAgent("2000,50");
            Session.deliverSms(phone, bank.server());
        } finally {
            // Restored in finally, so a failure cannot leave later tests parsing amounts with a
            // comma.
            Locale.setDefault(phoneLocale);
        }
        // 45,250.00 minus 2,000.50 is 43,249.50, so the comma was read as a decimal point, not
        // dropped or taken as grouping.
        assertEquals(43249.50, balance("1100123456"), 0.001);
    }

    /**
     * Summary text of the most recent dialog.
     */
    private String dialogSummary() {
        return ((TextView) org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.summary))
                .getText().toString();
    }

    /** The drawer's Pesalink hub links my phone; the transfer screen's menu delinks it. */
    @Test
    public void pesalinkHubLinksMyPhoneAndTheTransferMenuDelinksIt() {
        // The server's customer record is changed in place and read again at the end, so its flag
        // shows what the server did.
        Bank.Customer me = bank.server().bank().findCustomer("254712345678", "");
        me.pesalinkRegistered = false;
        // Opens the fifth drawer entry.
        phone.item("left_drawer", 4);
        // A PIN screen may or may not come up at this point, so the PIN is entered only when it
        // does.
        if (phone.current() instanceof PasscodeActivity) {
            Session.enterPin(phone, "1234");
        }
        assertEquals(PesalinkActivity.class, phone.current().getClass());
        phone.click("pesalinkRegDelink");
        phone.click("checkbox_terms");
        phone.click("link_action_ok");
        if (phone.current() instanceof PasscodeActivity) {
            Session.enterPin(phone, "1234");
        }
        assertEquals("Your number 254712345678 is now linked on Pesalink", dialogSummary());
        assertTrue(me.pesalinkRegistered);
        phone.click("action_ok");

        // its "to an account" goes on to the bank picker of a Pesalink transfer
        phone.click("sendAccount");
        assertEquals(InitializeExtFundsTransferActivity.class, phone.current().getClass());
        openTransfer();
        // Clicks the delink menu item through the activity's shadow.
        org.robolectric.Shadows.shadowOf(phone.current()).clickMenuItem(R.id.menu_item_delink);
        phone.settle();
        phone.click("action_ok");
        if (phone.current() instanceof PasscodeActivity) {
            Session.enterPin(phone, "1234");
        }
        assertEquals("Your number 254712345678 has been delinked from Pesalink", dialogSummary());
        // The registration flag drops back after the delink.
        assertTrue(!me.pesalinkRegistered);
        assertTrue(bank.server().requests().stream().anyMatch(r -> r.svcCode().equals("PLNKDLNK")));
    }

    @Test
    public void transferToAnotherBankOverPesalinkMovesTheMoneyThere() {
        openTransfer();
        phone.click("radio_bank_other_holder");
        phone.click("sendAccount");
        ListView banks = (ListView) phone.find("list");
        // Picks the first bank in the picker.
        banks.performItemClick(null, 0, 0);
        phone.settle();
        phone.type("recipient_acc", "0123456789");
        phone.type("amount", "700");
        phone.type("recipient_ref", "RENT");
        phone.click("link_submit");
        phone.click("proceed");
        Session.enterPin(phone, "1234");
        Session.deliverSms(phone, bank.server());

        assertTrue(statusSummary().startsWith("Sent KES 700.00 to ALICE MUTUA"));
        // 45,250.00 minus 700.00 is 44,550.00, and the account at the other bank ends at 1,700.00.
        assertEquals(44550.00, balance("1100123456"), 0.001);
        assertEquals(1700.00, bank.server().bank().journal().get(bank.server().bank().journal().size() - 1).balanceAfter, 0.001);
    }

    /** The screen's own keypad dialog: the digits, then its GO button. */
    private void keypad(String pin) {
        // Each digit maps to a button id such as number_4_holder, so the PIN may only contain
        // digits.
        for (char digit : pin.toCharArray()) {
            phone.click("number_" + digit + "_holder");
        }
        phone.click("go_button");
    }

    @Test
    public void depositFromMpesaCreditsMyAccount() {
        DepositFragment.clientStamp = "";
        DepositFragment.recipientSelected = false;
        phone.start(new Intent(RuntimeEnvironment.getApplication(), DepositActivity.class));
        phone.type("amount", "1500");
        phone.click("link_submit");
        phone.click("proceed");
        // There is no SMS code step: the deposit completes on the PIN.
        Session.enterPin(phone, "1234");

        assertTrue(statusSummary(), statusSummary().startsWith("Received KES 1500.00 from JANE WANJIKU"));
        // 45,250.00 plus 1,500.00 is 46,750.00, and the entry before the last shows the paying
        // wallet at 6,500.00.
        assertEquals(46750.00, balance("1100123456"), 0.001);
        assertEquals(6500.00, bank.server().bank().journal().get(bank.server().bank().journal().size() - 2).balanceAfter, 0.001);
        assertTrue(bank.server().bank().outbox().isEmpty());
    }

    @Test
    public void westernUnionMoneyIsReceivedWithTheCountryPicked() {
        WUReceiveFragment.clientStamp = "";
        WUReceiveFragment.selectedCountry = null;
        phone.start(new Intent(RuntimeEnvironment.getApplication(), WUReceiveActivity.class));
        phone.click("country");
        assertEquals(CountryCodesActivity.class, phone.current().getClass());
        ListView countries = (ListView) phone.find("list");
        int us = -1;
        // Keeps the last row whose code is US; if there is none, us stays -1.
        for (int i = 0; i < countries.getAdapter().getCount(); i++) {
            if (((Country) countries.getAdapter().getItem(i)).getCountryCode().equals("US")) {
                us = i;
            }
        }
        phone.item("list", us);
        assertEquals("Country: United States", ((TextView) phone.find("country")).getText().toString());
        phone.type("recipient_acc", "1234567890");
        phone.type("amount", "5000");
        ((android.widget.CheckBox) phone.find("checkbox_terms")).setChecked(true);
        phone.click("submit_button");
        phone.click("action_ok");
        keypad("1234");
        Session.deliverSms(phone, bank.server());

        assertTrue(statusSummary(), statusSummary().startsWith("Received KES 5000.00 from WESTERN UNION"));
        // 45,250.00 plus 5,000.00 is 50,250.00.
        assertEquals(50250.00, balance("1100123456"), 0.001);
    }

    @Test
    public void rwandaRevenueIsPaidByItsToken() {
        RAPaymentFragment.clientStamp = "";
        phone.start(new Intent(RuntimeEnvironment.getApplication(), RAPaymentActivity.class));
        phone.type("recipient_acc", "RRA1234567");
        phone.type("amount", "2500");
        phone.click("submit_button");
        phone.click("action_ok");
        keypad("1234");
        Session.deliverSms(phone, bank.server());

        assertTrue(statusSummary(), statusSummary().startsWith("Sent KES 2500.00 to RWANDA REVENUE AUTHORITY"));
        // 45,250.00 minus 2,500.00 is 42,750.00.
        assertEquals(42750.00, balance("1100123456"), 0.001);
    }

    /** Typed key by key, an amount whose cents start with 0 keeps them. */
    @Test
    public void anAmountWithCentsIsTypedKeyByKey() {
        RAPaymentFragment.clientStamp = "";
        phone.start(new Intent(RuntimeEnvironment.getApplication(), RAPaymentActivity.class));
        TextView amount = (TextView) phone.find("amount");
        for (char key : "2500.05".toCharArray()) {
            // append adds one character at a time, as a keyboard would, so the field's formatting
            // runs after every key.
            amount.append(String.valueOf(key));
        }
        // Grouping has been added, and the .05 survives with its leading zero.
        assertEquals("2,500.05", amount.getText().toString());
    }

    @Test
    public void masterPassSendsToAPickedContactWhenTheServerHandsOver() {
        MasterPassFragment.clientStamp = "";
        MasterPassFragment.recipientSelected = false;
        // ROWS is a static list, so phoneContactsBack empties it after each test.
        PhoneContacts.ROWS.add(new String[] {"Alice Mutua", "0711222333", "content://com.android.contacts/contacts/4/photo"});
        PhoneContacts.install();
        // Opened through the app's helper with code MP1.
        Utils.openMasterPassModule(phone.current(), "MP1");
        phone.settle();
        phone.click("radio_other");
        phone.item("list", 0);
        assertEquals("0711222333", ((TextView) phone.find("recipient_acc")).getText().toString());
        // the contact's photo, loaded off the UI thread
        android.graphics.Bitmap photo = ((android.graphics.drawable.BitmapDrawable) ((android.widget.ImageView)
                phone.find("recipient_image")).getDrawable()).getBitmap();
        android.graphics.Bitmap avatar = android.graphics.BitmapFactory.decodeResource(
                phone.current().getResources(), R.drawable.avatar_white);
        // A width that differs from the bundled avatar's shows that the contact's own photo was
        // loaded.
        assertNotEquals(avatar.getWidth(), photo.getWidth());
        phone.type("amount", "300");
        phone.click("submit_button");
        phone.click("action_ok");
        keypad("1234");

        // 45,250.00 minus 300.00 is 44,950.00, with no SMS step in this flow.
        assertEquals(44950.00, balance("1100123456"), 0.001);
        assertTrue(bank.server().requests().stream().anyMatch(r -> r.svcCode().equals("MSTPSSFTCHS")
                && Integer.valueOf(1).equals(r.reply.get("status"))));
    }

    @Test
    public void swiftTransferGoesToTheBankPickedAbroad() {
        // the services menu's SWIFT: its NEW page is the plain form, whose bank row opens the
        // bank picker while the type is still 7
        UserRecipientsActivity.cashTransferType = 7;
        UserRecipientsActivity.invokedFromPesalink = false;
        FundsTransferFragment.clientStamp = "";
        phone.start(new Intent(RuntimeEnvironment.getApplication(), UserRecipientsActivity.class));
        assertTrue(phone.find("select_bank_holder").isShown());
        phone.click("select_bank_holder");
        assertEquals(InitializeExtFundsTransferActivity.class, phone.current().getClass());
        phone.type("filter_search_text_3", "united states");
        phone.item("list3", 0);
        phone.item("list", 0);
        assertEquals(FundsTransferActivity.class, phone.current().getClass());
        phone.type("recipient_acc", "4400556677");
        phone.type("recipient_name", "GRACE NJERI");
        phone.type("recipient_ref", "FEES");
        phone.type("recipient_address", "12 Main Street");
        phone.type("recipient_city", "Boston");
        ((android.widget.Spinner) phone.find("spinner_currency")).setSelection(5);
        phone.type("amount", "3000");
        phone.click("link_submit");
        phone.click("proceed");
        Session.enterPin(phone, "1234");
        Session.deliverSms(phone, bank.server());

        assertTrue(statusSummary(), statusSummary().startsWith("Sent KES 3000.00 to GRACE NJERI"));
        // 45,250.00 minus 3,000.00 is 42,250.00.
        assertEquals(42250.00, balance("1100123456"), 0.001);
        assertTrue(bank.server().requests().stream().anyMatch(r -> r.svcCode().equals("SWIFT")));
    }

    @Test
    public void sendByMvisaFromTheTransferMenu() {
        MvisaFundsTransferFragment.clientStamp = "";
        // Type 9 makes the recipients screen open this kind of transfer.
        UserRecipientsActivity.cashTransferType = 9;
        UserRecipientsActivity.invokedFromPesalink = false;
        phone.start(new Intent(RuntimeEnvironment.getApplication(), UserRecipientsActivity.class));
        phone.type("recipient_acc", "0711222333");
        phone.type("amount", "400");
        phone.click("link_submit");
        phone.click("action_ok");
        Session.enterPin(phone, "1234");
        Session.deliverSms(phone, bank.server());

        assertTrue(statusSummary(), statusSummary().startsWith("Sent KES 400.00 to ALICE MUTUA"));
        // 45,250.00 minus 400.00 is 44,850.00.
        assertEquals(44850.00, balance("1100123456"), 0.001);
    }

    @Test
    public void phoneTransferToAPickedContactAfterTheContactsPermissionIsRefusedOnce() {
        PhoneContacts.ROWS.add(new String[] {"Alice Mutua", "0711222333", null});
        PhoneContacts.install();
        // Static flag, set before the screen opens.
        FundsTransferFragment.userRegisteredOnPesalink = true;
        openTransfer();
        // With the permission denied, choosing the mobile option makes the screen ask for it.
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_CONTACTS);
        phone.click("radio_mobile_holder");
        // the device's permission dialog: the user refuses
        org.robolectric.shadows.ShadowActivity.PermissionsRequest asked =
                org.robolectric.Shadows.shadowOf(phone.current()).getLastRequestedPermission();
        // Robolectric does not answer a permission request on its own, so the test delivers the
        // refusal by hand, using the request code that was recorded.
        phone.current().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});
        phone.settle();
        assertEquals("Until you grant the permission, we canot display the names", ShadowToast.getTextOfLatestToast());
        // After the refusal the user stays on the recipients screen.
        assertEquals(UserRecipientsActivity.class, phone.current().getClass());

        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        phone.click("radio_mobile_holder");
        phone.item("list", 0);
        // The contact's local number 0711222333 arrives with its leading 0 replaced by 254.
        assertEquals("254711222333", ((TextView) phone.find("recipient_acc")).getText().toString());
        phone.type("amount", "600");
        phone.click("link_submit");
        phone.click("proceed");
        Session.enterPin(phone, "1234");
        Session.deliverSms(phone, bank.server());

        assertTrue(statusSummary(), statusSummary().startsWith("Sent KES 600.00 to ALICE MUTUA"));
        // 45,250.00 minus 600.00 is 44,650.00.
        assertEquals(44650.00, balance("1100123456"), 0.001);
        assertTrue(bank.server().requests().stream().anyMatch(r -> r.svcCode().equals("PLNKA2P")
                && r.get("recipient_acc").equals("254711222333")));
    }

    @Test
    public void aSavedPhoneAtThisBankIsPaidByIftmsisdn() {
        openTransfer();
        ListView list = (ListView) phone.find("list");
        // Tapping the saved phone recipient's row opens the transfer form for that recipient.
        list.getAdapter().getView(row(list, "PETER PHONE"), null, list).performClick();
        phone.settle();
        assertEquals(FundsTransferActivity.class, phone.current().getClass());
        phone.type("amount", "800");
        phone.click("link_submit");
        phone.click("proceed");
        Session.enterPin(phone, "1234");
        Session.deliverSms(phone, bank.server());

        assertTrue(statusSummary(), statusSummary().startsWith("Sent KES 800.00 to PETER OTIENO"));
        assertEquals(44450.00, balance("1100123456"), 0.001);
        // 45,250.00 minus 800.00 is 44,450.00, and the other customer's 3,200.00 becomes 4,000.00,
        // so a phone recipient resolves to an account at this bank.
        assertEquals(4000.00, balance("1100777888"), 0.001);
        assertTrue(bank.server().requests().stream().anyMatch(r -> r.svcCode().equals("IFTMSISDN")
                && r.get("recipient_acc").equals("504") && Integer.valueOf(1).equals(r.reply.get("status"))));
    }

    @After
    public void phoneContactsBack() {
        // Clears the static contact rows so the next test starts with none.
        PhoneContacts.reset();
    }
}
