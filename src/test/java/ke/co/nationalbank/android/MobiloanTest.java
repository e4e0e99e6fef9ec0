package ke.co.nationalbank.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import bankserver.Bank;
import ke.co.nationalbank.android.device.BankRule;
import ke.co.nationalbank.android.device.Session;
import ke.co.nationalbank.android.start.Device;

/** Mobiloan: its status, a loan request credited to the account, and a repayment. */
@RunWith(RobolectricTestRunner.class)
public class MobiloanTest {

    @Rule
    public BankRule bank = new BankRule();

    private Device device;

    @Before
    public void signIn() {
        device = Session.signIn(bank.server());
    }

    private void pinIfAsked() {
        if (device.current() instanceof PasscodeActivity) {
            Session.enterPin(device, Session.PIN);
        }
    }

    private String status() {
        return ((TextView) device.find("status_summary")).getText().toString();
    }

    private double balance() {
        return bank.server().bank().findAccount("1100123456").balance;
    }

    private void checkStatus() {
        device.start(new Intent(RuntimeEnvironment.getApplication(), MobiloanActivity.class));
        device.click("link_status_1");
        pinIfAsked();
    }

    @Test
    public void theStatusTellsTheLoanBalance() {
        checkStatus();
        assertTrue(device.current() instanceof TransactionStatusActivity);
        assertEquals("You have no Mobiloan. You can borrow up to KES 30,000.00.", status());
    }

    @Test
    public void aLoanIsCreditedAndRepaid() {
        checkStatus();
        device.back();
        device.click("link_request_1");
        device.type("amount", "5000");
        ((Spinner) device.find("spinner_durations")).setSelection(0);
        device.settle();
        device.click("link_submit");
        device.click("action_ok");
        pinIfAsked();
        Session.deliverSms(device, bank.server());
        assertEquals("Your Mobiloan of KES 5,000.00 has been credited to 1100123456. Please repay KES 5,375.00 within 30 days.", status());
        assertEquals(45250.00 + 5000, balance(), 0.001);
    }
}
