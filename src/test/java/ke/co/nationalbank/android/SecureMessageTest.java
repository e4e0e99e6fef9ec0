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

/** Feedback to the bank (INBX) from a signed-in customer. */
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
        Request sent = bank.server().requests().get(bank.server().requests().size() - 1);
        assertEquals("INBX", sent.svcCode());
        assertEquals("Please call me about a loan", sent.get("message"));
    }
}
