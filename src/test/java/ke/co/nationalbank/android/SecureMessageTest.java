/*
 * Two tests sign in against the fake bank server held by BankRule, open a message screen directly,
 * submit text and confirm it with the PIN. Each then checks the result dialog's summary and the
 * last request the server recorded. One test confirms through the shared Session.enterPin step.
 * The other clears the stored PIN first and taps the screen's own keypad digits and its go button.
 */
package ke.co.nationalbank.android;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import bankserver.Request;
import ke.co.nationalbank.android.device.BankRule;
import ke.co.nationalbank.android.device.Session;
import ke.co.nationalbank.android.start.Device;

/** Feedback and secure messages to the bank (INBX) from a signed-in customer. */
@RunWith(RobolectricTestRunner.class)
public class SecureMessageTest {

    @Rule
    public BankRule bank = new BankRule();

    @Test
    public void feedbackReachesTheBankAfterThePin() {
        Device device = Session.signIn(bank.server());
        // as ToolsActivity's help link opens it
        device.start(new Intent(device.current(), SendMessageActivity.class));
        device.type("message", "Please call me about a loan");
        device.click("submit");
        Session.enterPin(device, Session.PIN);

        TextView summary = ShadowDialog.getLatestDialog().findViewById(R.id.summary);
        assertEquals("Your message has been sent. The bank will reply shortly.", summary.getText().toString());
        // The newest recorded request is taken as the send, so any request issued after it would
        // make this check read the wrong one.
        Request sent = bank.server().requests().get(bank.server().requests().size() - 1);
        assertEquals("INBX", sent.svcCode());
        assertEquals("Please call me about a loan", sent.get("message"));
    }

    @Test
    public void aSecureMessageReachesTheBankAfterTheKeypadPin() {
        Device device = Session.signIn(bank.server());
        ((MyApplication) device.current().getApplication()).getUser_2().setPin("");
        device.start(new Intent(device.current(), ProfileActivity.class));
        // as ProfileActivity.displaySendMessageToBankActivity opens it
        device.start(new Intent(device.current(), SecuredMessageActivity.class));
        device.type("message", "Please send me a new card");
        device.click("send_button");
        device.click("action_ok");
        // Each PIN digit maps to a view id such as number_1_holder, so the PIN may only hold
        // digits that have a keypad button.
        for (char digit : Session.PIN.toCharArray()) {
            device.click("number_" + digit + "_holder");
        }
        device.click("go_button");

        TextView summary = ShadowDialog.getLatestDialog().findViewById(R.id.summary);
        assertEquals("Your message has been sent. The bank will reply shortly.", summary.getText().toString());
        Request sent = bank.server().requests().get(bank.server().requests().size() - 1);
        assertEquals("INBX", sent.svcCode());
        assertEquals("Please send me a new card", sent.get("message"));
        // The request must name the customer's own account as the recipient as well as the sender.
        assertEquals(sent.get("acc_no"), sent.get("recipient_acc"));
    }
}
