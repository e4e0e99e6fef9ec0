/*
 * Buys airtime through AirtimeActivity, once for the signed-in customer's own number and once for
 * a phone contact. Each test signs in and starts the activity directly with an Intent. It then
 * submits, proceeds, enters the PIN and reads the status summary. The debited balance is then read
 * from the server's account 1100123456.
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

import bankserver.Bank;
import ke.co.nationalbank.android.device.BankRule;
import ke.co.nationalbank.android.device.PhoneContacts;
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
        // The account starts at 45,250.00, so 45,250.00 - 100 = 45,150.00; the 0.001 delta absorbs
        // double rounding.
        assertEquals(45150.00, from.balance, 0.001);
    }

    @Test
    public void buyAirtimeForAContact() {
        Device device = Session.signIn(bank.server());
        // Contacts are installed before the activity starts, so the contact list has a first row
        // to pick. payViaSimbaPoints is a static, so it is set here rather than left to whatever
        // an earlier test set.
        PhoneContacts.install();
        AirtimeFragment.payViaSimbaPoints = false;
        device.start(new Intent(RuntimeEnvironment.getApplication(), AirtimeActivity.class));
        device.click("radio_other");
        device.item("list", 0);
        // The picked contact is shown grouped as 0722 111 222, while the summary below shows the
        // same number sent as 254722111222.
        assertEquals("0722 111 222", ((TextView) device.find("recipient_acc")).getText().toString());
        device.type("amount", "50");
        device.click("link_submit");
        device.click("proceed");
        Session.enterPin(device, Session.PIN);
        String summary = ((TextView) device.find("status_summary")).getText().toString();
        assertTrue(summary, summary.contains("Airtime KES 50.00 for 254722111222."));
        // 45,250.00 - 50 = 45,200.00.
        assertEquals(45200.00, bank.server().bank().findAccount("1100123456").balance, 0.001);
    }
}
