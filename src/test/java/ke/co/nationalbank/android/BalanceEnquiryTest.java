/*
 * Checks balance enquiries from BalanceEnquiryActivity by listing the reply status of every BALENQ
 * request the server recorded, in request order. With the right PIN the first reply is 301; after
 * the SMS code a second BALENQ replies 1 and the balance is shown. A wrong PIN, a wrong code and a
 * device the server no longer holds each add their own status to the list. enquire() signs in,
 * submits, and enters the PIN only when the PIN screen appears.
 */
package ke.co.nationalbank.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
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

/** Balance enquiry from the signed-in app against the bank stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BalanceEnquiryTest {

    @Rule
    public BankRule bank = new BankRule();

    /**
     * Collects reply statuses for one service code in request order; going through Number.intValue
     * accepts whatever numeric type the reply map holds.
     */
    private List<Integer> statuses(String svc) {
        List<Integer> list = new ArrayList<>();
        for (Request r : bank.server().requests()) {
            if (r.svcCode().equals(svc)) {
                list.add(((Number) r.reply.get("status")).intValue());
            }
        }
        return list;
    }

    private Device enquire() {
        Device device = Session.signIn(bank.server());
        device.start(new Intent(RuntimeEnvironment.getApplication(), BalanceEnquiryActivity.class));
        device.click("link_submit");
        // The PIN screen is handled only when it is the current activity; otherwise the device is
        // returned as it stands.
        if (device.current() instanceof PasscodeActivity) {
            Session.enterPin(device, Session.PIN);
        }
        return device;
    }

    @Test
    public void balanceAfterTheAuthorisationCodeBySms() {
        Device device = enquire();
        assertEquals(List.of(301), statuses("BALENQ"));
        Session.deliverSms(device, bank.server());
        assertEquals(List.of(301, 1), statuses("BALENQ"));
        assertTrue(device.current() instanceof TransactionStatusActivity);
        String shown = ((TextView) device.find("status_summary")).getText().toString();
        assertTrue(shown, shown.contains("1100123456 balance is KES 45,250.00"));
    }

    @Test
    public void wrongPinAndWrongCodeFailOnTheStatusScreen() {
        Device device = Session.signIn(bank.server());
        ((MyApplication) RuntimeEnvironment.getApplication()).getUser_2().setPin("9999");
        // The user's stored PIN was just set to 9999, so the enquiry goes out with a wrong PIN
        // without one being typed, and the server replies 503 on the status screen.
        device.start(new Intent(RuntimeEnvironment.getApplication(), BalanceEnquiryActivity.class));
        device.click("link_submit");
        assertEquals(List.of(503), statuses("BALENQ"));
        assertTrue(device.current() instanceof TransactionStatusActivity);
        assertEquals("The PIN you entered is not correct",
                ((TextView) device.find("status_summary")).getText().toString());

        device.back();
        ((MyApplication) RuntimeEnvironment.getApplication()).getUser_2().setPin(Session.PIN);
        // The right PIN was restored after going back, so this submit gets 301 again.
        device.click("link_submit");
        // The code the server queued is taken off its outbox and dropped, and an SMS with a code
        // of zeros is delivered instead; the server answers that with 302.
        bank.server().takeOutbox();
        device.sms("NBK", "Authorization code to check your balance is 000000");
        assertEquals(List.of(503, 301, 302), statuses("BALENQ"));
        assertTrue(device.current() instanceof TransactionStatusActivity);

        // Clearing the customer's registered devices makes the next enquiry reply 404, which the
        // app shows in a dialog rather than on the status screen.
        bank.server().bank().findCustomer("712345678", "254").devices.clear();
        device.back();
        device.click("link_submit");
        assertEquals(List.of(503, 301, 302, 404), statuses("BALENQ"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
