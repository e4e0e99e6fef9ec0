/*
 * Tests the PIN keypad, the application's timed PIN reset and the routing of incoming SMS codes to
 * broadcasts. The keypad test enters the PIN in two parts through Session.enterPin. It expects a
 * toast after the partial entry, the full PIN stored on MyApplication, and the keypad finishing
 * with RESULT_OK. It then copies the PIN onto the user, starts the reset timer and moves the main
 * looper to just before and just after 40 seconds. The SMS tests clear the recorded broadcasts,
 * deliver a message through Device.sms and reduce each resulting broadcast to a string of its
 * action and extras for comparison.
 */
package ke.co.nationalbank.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import ke.co.nationalbank.android.device.Session;
import ke.co.nationalbank.android.start.Device;

/** The PIN keypad and its 40-second cache; the bank's SMS codes reaching the screens that wait. */
@RunWith(RobolectricTestRunner.class)
public class PinAndSmsTest {

    private final Device device = new Device(null);
    /**
     * Cast to MyApplication to reach its PIN cache, the user and the reset timer.
     */
    private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();

    @Test
    public void keypadHandsThePinBackAndTheCacheForgetsItAfter40Seconds() {
        Activity keypad = device.start(new Intent(app, PasscodeActivity.class));
        // Two digits alone are rejected with a toast; the next two are added to them, giving 1234.
        Session.enterPin(device, "12");
        assertEquals("Pin invalid", ShadowToast.getTextOfLatestToast());
        Session.enterPin(device, "34");
        assertEquals("1234", app.getTempPin());
        assertEquals(Activity.RESULT_OK, shadowOf(keypad).getResultCode());
        assertTrue(keypad.isFinishing());
        // a transaction keeps the PIN for the next one and starts the timer
        app.getUser_2().setPin(app.getTempPin());
        // After 39 seconds the PIN is still kept; after 2 more, 41 in all and past the 40-second
        // mark, it is empty.
        app.startResetPinTimer();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(39));
        assertEquals("1234", app.getUser_2().getPin());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("", app.getUser_2().getPin());
    }

    private List<String> broadcastsFor(String text) {
        // Uses the sender the app reads by default.
        return broadcastsFor("NBK", text);
    }

    private List<String> broadcastsFor(String from, String text) {
        // Clearing first keeps broadcasts from an earlier message out of this result.
        shadowOf(app).clearBroadcastIntents();
        device.sms(from, text);
        List<String> seen = new ArrayList<>();
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            // Only actions ending in intent.MAIN are collected; any other broadcast is ignored.
            if (i.getAction().endsWith("intent.MAIN")) {
                // An auth-code broadcast becomes its action plus the code. Otherwise it becomes
                // the action, the activation code and the KCBACTION number, which is 0 when that
                // extra is missing.
                seen.add(i.getAction() + " " + (i.hasExtra("KCBSVCAUTHCODE") ? i.getStringExtra("KCBSVCAUTHCODE")
                        : i.getStringExtra("KCBACTCODE") + " " + i.getIntExtra("KCBACTION", 0)));
            }
        }
        return seen;
    }

    @Test
    public void eachCodeGoesToTheScreenThatWaitsForIt() {
        // The action number tells the two activation messages apart: 1 for the reference, 2 for
        // the verification code.
        assertEquals("[KCBActMessage.intent.MAIN 482913 1]",
                broadcastsFor("NatMobile App activation reference: 482913. Enter it in the app to finish.").toString());
        assertEquals("[KCBActMessage.intent.MAIN 771204 2]",
                broadcastsFor("KCB M-PESA Verification Code: 771204").toString());
        assertEquals("[KCBPcpMessage.intent.MAIN 550011]",
                broadcastsFor("Authorization code to change your pin is 550011").toString());
        assertEquals("[KCBFtMessage.intent.MAIN 120934]",
                broadcastsFor("Authorization code to transfer funds is 120934").toString());
        assertEquals("[KCBBpsMessage.intent.MAIN 883201]",
                broadcastsFor("Authorization code to pay merchant is 883201").toString());
        // Text without a code, or text matching no known wording, produces no broadcast.
        assertEquals("[]", broadcastsFor("Authorization code for your request").toString());
        assertEquals("[]", broadcastsFor("Dear customer, your statement is ready").toString());
        // only the bank's pinned sender is read
        assertEquals("[]", broadcastsFor("NBKPROMO", "Authorization code to transfer funds is 120934").toString());
    }
}
