/*
 * Submits a number the bank does not know, backs out of the open-account screen and registers for
 * the wallet instead. It then checks the last request the server received and the pending flag
 * kept in preferences. The steps depend on their order: the terms box is ticked before OK, and the
 * SMS code is delivered before the reply is read.
 */
package ke.co.nationalbank.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import bankserver.Request;
import ke.co.nationalbank.android.device.BankRule;
import ke.co.nationalbank.android.device.Session;
import ke.co.nationalbank.android.start.Device;

/** A non-customer registers for the MK wallet from the activation screen, with the SMS code. */
@RunWith(RobolectricTestRunner.class)
public class MkRegistrationTest {

    @Rule public BankRule bank = new BankRule();

    @Test
    public void registerOnTheWalletWithTheSmsCode() {
        Device device = Session.submitNumber("799111222");
        assertEquals(OpenAccountActivity.class, device.current().getClass()); // not a customer
        // Going back returns to the screen that holds the wallet registration option.
        device.back();
        device.click("layout_open_mk");
        ((CheckBox) device.find("checkbox_terms")).setChecked(true);
        device.click("action_ok");
        Session.deliverSms(device, bank.server());
        Request last = bank.server().requests().get(bank.server().requests().size() - 1);
        // The registration must be the last request sent, and it must be answered with status 1.
        assertEquals("MKVEREG", last.svcCode());
        assertEquals(1, last.reply.get("status"));
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("lukalaEVLENORNationalBankMeBankPrefs", 0)
                .getBoolean("PS_MK_REGISTRATION_PENDING", false));
    }
}
