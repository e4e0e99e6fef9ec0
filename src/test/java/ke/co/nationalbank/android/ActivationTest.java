/*
 * Drives the app's activation screens under Robolectric against the bank server that BankRule
 * provides, then checks both sides: the screen or dialog the device ends on, flags and keys in
 * shared preferences, and the service codes the server recorded. Session helpers carry a device
 * through sign-in, number entry, PIN entry and SMS delivery. calls() and dialogText() read back
 * the server's request log and the newest dialog. JUnit builds a new test instance, and so a new
 * BankRule, for every test method.
 */
package ke.co.nationalbank.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import bankserver.Request;
import ke.co.nationalbank.android.device.BankRule;
import ke.co.nationalbank.android.device.Session;
import ke.co.nationalbank.android.start.Device;

/** Activation from the start against the bank server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ActivationTest {

    @Rule
    public BankRule bank = new BankRule();

    /**
     * Opens the app's preferences file by that exact name in private mode (0); the tests read the
     * flags and app key the app stores there.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("lukalaEVLENORNationalBankMeBankPrefs", 0);
    }

    /**
     * Maps the server's recorded requests to their service codes in the order requests() returns
     * them; callers use contains and containsAll, so order does not affect their checks.
     */
    private List<String> calls() {
        List<String> codes = new ArrayList<>();
        for (Request r : bank.server().requests()) {
            codes.add(r.svcCode());
        }
        return codes;
    }


    /**
     * Fails the test unless the newest dialog is showing, then returns the text of its
     * R.id.summary view.
     */
    private static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(R.id.summary)).getText().toString();
    }

    @Test
    public void anExistingCustomerActivatesAndLandsHome() {
        Device device = Session.signIn(bank.server());

        assertTrue(device.current() instanceof HomeActivity);
        // the app writes the flag from a background task (PersistWelcomeShownReadTask)
        for (int i = 0; i < 5 && !prefs().getBoolean("PS_WELCOME_SCREEN_SHOWN", false); i++) {
            device.settle();
        }
        // The loop above settles at most five times and stops as soon as the flag is true, so this
        // check fails only if the background write never lands in those rounds.
        assertTrue(prefs().getBoolean("PS_WELCOME_SCREEN_SHOWN", false));
        assertTrue(prefs().getBoolean("PS_USER_LOGGED_IN", false));
        // The application object holds the activated user, and its number must match in full,
        // country code included.
        assertEquals("254712345678", ((MyApplication) RuntimeEnvironment.getApplication()).getUser_2().getPhoneNumber());
        assertTrue(calls().containsAll(java.util.Arrays.asList("CCP", "PACT", "PESv2")));
    }

    @Test
    public void aWrongPinIsRefusedAndNoCodeIsSent() {
        Device device = Session.submitNumber(Session.PHONE);
        Session.enterPin(device, "9999");

        assertEquals("The PIN you entered is not correct", dialogText());
        // A wrong PIN must leave nothing in the server's outbox, so no SMS code went out, and the
        // device must stay on ActivationActivity.
        assertTrue(bank.server().takeOutbox().isEmpty());
        assertTrue(device.current() instanceof ActivationActivity);
    }

    @Test
    public void anUnknownKenyanNumberIsOfferedAnAccount() {
        Device device = Session.submitNumber("799999999");

        // An unknown number goes straight to the open-account form, again with an empty outbox.
        assertTrue(device.current() instanceof OpenAccountActivity);
        assertTrue(bank.server().takeOutbox().isEmpty());
        // a one-word name is the surname too; the account is reserved with the code from the SMS
        device.type("name", "WANJIKU");
        device.type("id_number", "30111222");
        device.type("date_of_birth", "1990-01-15");
        device.click("link_submit");
        Session.deliverSms(device, bank.server());
        // The last recorded request is the account opening; its service code, its "extra" field
        // and its reply status are joined so one assertion shows all three on failure.
        Request open = bank.server().requests().get(bank.server().requests().size() - 1);
        assertEquals("OPENACC WANJIKU**WANJIKU 1", open.svcCode() + " " + open.get("extra") + " " + open.reply.get("status"));
    }

    @Test
    public void skipNowStoresTheAppKeyAndGoesHome() {
        Device device = Session.toActivation();
        device.click("lineskip");

        assertTrue(device.current() instanceof HomeActivity);
        // Skipping must store a non-empty app key and make an APPK call.
        assertTrue(prefs().getString("PS_APP_KEY", "").length() > 0);
        assertTrue(calls().contains("APPK"));
    }

    @Test
    public void aOneTimePinCustomerIsAskedToChangeItAfterActivation() {
        Device device = Session.submitNumber("722000111");
        Session.enterPin(device, "4321");
        Session.deliverSms(device, bank.server());
        // The dialog text doubles as the assertion message, so a mismatch prints what was actually
        // shown.
        assertTrue(dialogText(), dialogText().startsWith("You are on one time pin."));
        device.click("action_ok");

        assertTrue(device.current() instanceof ChangePinActivity);
        // The stored value is compared through toString, so the check passes whether the app
        // stored the status as a string or as a number.
        assertEquals("505", prefs().getAll().get("PS_USER_PROFILE_PIN_STATUS").toString());
    }

    @Test
    public void theTermsComeFromTheBank() {
        Device device = Session.toActivation();
        device.link("terms_of_service");

        assertTrue(device.current() instanceof TermsActivity);
        TextView terms = device.current().findViewById(R.id.terms);
        assertTrue(terms.getText().length() > 20);
        // The terms must be longer than 20 characters and a DISCV request must have been made to
        // fetch them.
        assertTrue(calls().contains("DISCV"));
    }
}
