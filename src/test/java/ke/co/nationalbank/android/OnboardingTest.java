package ke.co.nationalbank.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.evlenor.android.bank.receiver.OTPSmsBroadcastReceiver;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.TimeUnit;

import bankserver.Bank;
import bankserver.Request;
import ke.co.nationalbank.android.device.BankRule;
import ke.co.nationalbank.android.device.Session;
import ke.co.nationalbank.android.start.Device;

/** Change PIN, registration for mobile banking and the non-customer options, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {

    @Rule public BankRule bank = new BankRule();

    private final Device device = new Device(null);

    private SharedPreferences prefs() {
        // The same preferences file the app reads its keys and phone number from.
        return RuntimeEnvironment.getApplication().getSharedPreferences("lukalaEVLENORNationalBankMeBankPrefs", 0);
    }

    /** The keys activation leaves in the preferences (the server's app and user keys). */
    private void storeKeys() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        JSONObject keys = ServerCommunication.fetchAppKey(ctx, (MyApplication) ctx, "0", "0", "0", "0", "254");
        prefs().edit().putString("PS_APP_KEY", keys.getString("appk")).putString("PS_USER_KEY", keys.getString("userk"))
                .putString("PS_USER_PHONE_NUMBER", "0712345678").putString("PS_USER_DIALING_CODE", "254").commit();
    }

    /** The device's part: Play services' SMS Retriever hands the bank's latest SMS to the app. */
    static void deliverSms(Bank b) {
        // Drains the outbox and uses only its last SMS; an empty outbox makes get(-1) throw
        // IndexOutOfBoundsException.
        List<Bank.Sms> sent = b.takeOutbox();
        Intent sms = new Intent("com.google.android.gms.auth.api.phone.SMS_RETRIEVED");
        // A success status is needed for the receiver to read the message, as the SMS Retriever
        // broadcast would carry it.
        sms.putExtra("com.google.android.gms.auth.api.phone.EXTRA_STATUS", new Status(CommonStatusCodes.SUCCESS));
        sms.putExtra("com.google.android.gms.auth.api.phone.EXTRA_SMS_MESSAGE", sent.get(sent.size() - 1).body);
        new OTPSmsBroadcastReceiver().onReceive(RuntimeEnvironment.getApplication(), sms);
    }

    static String dialogText(int id) {
        Dialog d = ShadowDialog.getLatestDialog();
        // Reads the given view of the latest dialog, so callers choose title or summary by id.
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    private void openChangePin() {
        // as ProfileActivity opens it, in a fresh process (no one-time PIN flow before)
        ChangePinFragment.currentPinHint = ChangePinFragment.CURRENT_PIN_HINT;
        ChangePinFragment.wrongCurrentPinMessage = ChangePinFragment.WRONG_CURRENT_PIN_MESSAGE;
        ChangePinFragment.customerProduct = 1;
        ChangePinFragment.dialingCode = "254";
        ChangePinFragment.phoneNumber = "0712345678";
        device.start(new Intent(RuntimeEnvironment.getApplication(), ChangePinActivity.class));
    }

    private void typePins(String current, String pin, String confirm) {
        device.type("current_pin", current);
        device.type("new_pin", pin);
        device.type("new_pin_confirm", confirm);
        // Submitting sends the change only if the local checks pass; otherwise a toast is shown.
        device.click("link_submit");
    }

    @Test
    public void oneTimePinIsReplacedWithTheCodeFromTheSms() {
        device.launch();
        device.click("skip");
        device.click("txtskip");
        device.type("phonenumber", "722000111");
        device.click("signin");
        Session.enterPin(device, "4321");
        Session.deliverSms(device, bank.server());
        device.click("action_ok");
        // Once activation is done, the app opens the change-PIN screen.
        assertEquals(ChangePinActivity.class, device.current().getClass());
        typePins("4321", "8642", "8642");
        List<Request> sent = bank.server().requests();
        // Status 301 means the change waits for the SMS code, not yet applied.
        assertEquals(301, sent.get(sent.size() - 1).reply.get("status"));
        // The static helper hands the SMS code to the app through its receiver, without going
        // through Session.
        deliverSms(bank.server().bank());
        device.settle();
        assertEquals("Success", dialogText(R.id.title));
        Bank.Customer peter = bank.server().bank().findCustomer("254722000111", "254");
        assertEquals("8642", peter.pin);
        // The new PIN is stored and the customer becomes active only after the code arrives.
        assertEquals(Bank.STATUS_ACTIVE, peter.status);
        device.click("action_ok");
        assertEquals(HomeActivity.class, device.current().getClass());
    }

    @Test
    public void changePinRules() throws Exception {
        storeKeys();
        openChangePin();
        typePins("1234", "98", "98");
        // Two digits fail the length check locally.
        assertEquals("Pin too short", ShadowToast.getTextOfLatestToast());
        typePins("1234", "9876", "9875");
        // A confirmation that differs is also refused locally.
        assertEquals("Please confirm password again", ShadowToast.getTextOfLatestToast());
        assertEquals(1, bank.server().requests().size()); // only the key fetch
        typePins("1111", "9876", "9876");
        // A wrong current PIN gets through to the server, which refuses it, and the stored PIN
        // stays 1234.
        assertEquals(ChangePinFragment.WRONG_CURRENT_PIN_MESSAGE, dialogText(R.id.summary));
        assertEquals("1234", bank.server().bank().findCustomer("254712345678", "254").pin);
    }

    @Test
    public void aCodeThatDoesNotComeBySmsIsTypedIntoTheDialog() throws Exception {
        storeKeys();
        openChangePin();
        typePins("1234", "9876", "9876");
        // With no SMS delivered within 31 seconds, the app falls back to a dialog for typing the
        // code.
        ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS);
        device.click("action_ok"); // nothing typed yet: the dialog waits for the code
        List<Bank.Sms> sent = bank.server().bank().takeOutbox();
        String sms = sent.get(sent.size() - 1).body;
        // The code is the last word of the SMS, taken after its last space.
        device.type("activation_code", sms.substring(sms.lastIndexOf(' ') + 1));
        device.click("action_ok");
        assertEquals("Success", dialogText(R.id.title));
        assertEquals("9876", bank.server().bank().findCustomer("254712345678", "254").pin);
    }

    @Test
    public void nonCustomerRegistersForMobileBanking() {
        device.start(new Intent(RuntimeEnvironment.getApplication(), NonCustomerOptionsActivity.class));
        device.click("link_mobi");
        assertEquals(RegisterMobileBankingActivity.class, device.current().getClass());
        device.type("name", "ALICE NJERI");
        device.type("phone_number", "0712345678"); // already registered for mobile banking: refused
        device.type("id_number", "29888777");
        device.type("email", "alice@example.com");
        device.click("link_submit");
        // The first request is refused with STATUS 2 because this phone is already registered.
        assertEquals(2, bank.server().requests().get(0).reply.get("STATUS"));
        assertEquals("Sorry", shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        device.type("phone_number", "0799111222");
        device.click("link_submit");
        Request r = bank.server().requests().get(1);
        // The second request goes to the registration route with the typed name.
        assertEquals("DISCV/Registrations/registerCustomer", r.route());
        assertEquals("ALICE NJERI", r.get("names"));
        assertEquals(1, r.reply.get("STATUS"));
        Dialog d = ShadowDialog.getLatestDialog();
        ((android.app.AlertDialog) d).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        device.settle();
        assertEquals(HomeActivity.class, device.current().getClass());
    }
}
