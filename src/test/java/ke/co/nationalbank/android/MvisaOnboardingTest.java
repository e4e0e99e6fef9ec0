package ke.co.nationalbank.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import ke.co.nationalbank.android.device.BankRule;
import ke.co.nationalbank.android.device.Session;
import ke.co.nationalbank.android.start.Device;

/** A customer not on mVisa opens mVisa from the drawer and registers (customer 254722000111). */
@RunWith(RobolectricTestRunner.class)
public class MvisaOnboardingTest {

    @Rule
    public BankRule bank = new BankRule();

    /**
     * Built here instead of by Session.signIn because this test has to run the first-launch
     * activation itself.
     */
    private final Device device = new Device(null);

    /** Peter activates with his one-time PIN, sets 8642 and lands on the home screen. */
    private void signInPeter() {
        device.launch();
        // Both skip links are tapped to get past the intro screens to the sign-in form.
        device.click("skip");
        device.click("txtskip");
        device.type("phonenumber", "722000111");
        device.click("signin");
        Session.enterPin(device, "4321");
        // The server's SMS completes the one-time PIN step, after which the app asks for a new
        // PIN.
        Session.deliverSms(device, bank.server());
        device.click("action_ok");
        device.type("current_pin", "4321");
        device.type("new_pin", "8642");
        device.type("new_pin_confirm", "8642");
        device.click("link_submit");
        // A second SMS confirms the PIN change before the home screen opens.
        Session.deliverSms(device, bank.server());
        device.click("action_ok");
        assertTrue(device.current() instanceof HomeActivity);
    }

    private static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Reads the summary view of the most recently shown dialog, so it must be called while the
        // dialog of interest is the latest one.
        return ((TextView) d.findViewById(R.id.summary)).getText().toString();
    }

    @Test
    public void notOnMvisaRegistersFromTheDrawer() {
        // Clears a static flag that an earlier test in the same JVM may have left set, which would
        // otherwise change where mVisa opens.
        MvisaFragment.paymentInProgress = false;
        signInPeter();
        // Drawer item 6 is mVisa; it asks for the new PIN before opening.
        device.item("left_drawer", 6);
        Session.enterPin(device, "8642");
        assertTrue(device.current() instanceof MvisaOnboardingActivity);
        device.click("checkbox_terms");
        device.click("link_action_ok");
        assertEquals("Please confirm you would like to register for Visa.", dialogText());
        device.click("action_ok");
        Session.enterPin(device, "8642");
        // The confirmed registration asks for the PIN again and replies with the new number
        // 4761367220001110.
        assertEquals("You have registered for mVisa. Your mVisa number is 4761367220001110.", dialogText());
        bankserver.Request optIn = bank.server().requests().get(bank.server().requests().size() - 1);
        assertEquals("MVISAOPTIN", optIn.svcCode());
        // req_type 1 marks the opt-in as a registration.
        assertEquals("1", optIn.get("req_type"));
        device.click("action_ok");
        assertTrue(device.current() instanceof MvisaOptionsActivity);
        // the options link the phone as the Visa alias of the number the registration gave
        device.click("linkMobileNumber");
        device.click("checkbox_terms");
        device.click("linkShareMvisaNumber");
        device.click("action_ok");
        // The PIN is asked here only when the app no longer keeps it, so the step is conditional.
        if (device.current() instanceof PasscodeActivity) {
            Session.enterPin(device, "8642");
        }
        assertEquals("Your phone number 254722000111 is now linked to your Visa account", dialogText());
        bankserver.Request alias = bank.server().requests().get(bank.server().requests().size() - 1);
        assertEquals("MVISASETUPALIAS", alias.svcCode());
        // The alias is set up against the number the registration just returned.
        assertEquals("4761367220001110", alias.get("recipient_acc"));
    }
}
