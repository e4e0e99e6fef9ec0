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

import bankserver.Bank;
import ke.co.nationalbank.android.device.BankRule;
import ke.co.nationalbank.android.device.Session;
import ke.co.nationalbank.android.start.Device;

/** Buying airtime from the services menu: the account pays the operator. */
@RunWith(RobolectricTestRunner.class)
public class AirtimeTest {

    @Rule
    public BankRule bank = new BankRule();

    @Test
    public void buyAirtimeForMyNumber() {
        Device device = Session.signIn(bank.server());
        device.start(new Intent(RuntimeEnvironment.getApplication(), AirtimeActivity.class));
        device.type("amount", "100");
        device.click("link_submit");
        device.click("proceed");
        Session.enterPin(device, Session.PIN);
        assertTrue(device.current() instanceof TransactionStatusActivity);
        String summary = ((TextView) device.find("status_summary")).getText().toString();
        assertTrue(summary, summary.contains("Paid KES 100.00 from account 1100123456"));
        Bank.Account from = bank.server().bank().findAccount("1100123456");
        assertEquals(45150.00, from.balance, 0.001);
    }
}
