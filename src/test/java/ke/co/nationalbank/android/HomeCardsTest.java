package ke.co.nationalbank.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import bankserver.Request;
import ke.co.nationalbank.android.device.BankRule;
import ke.co.nationalbank.android.device.Session;
import ke.co.nationalbank.android.start.Device;

/** Home jobs by country, personalisation and the tools' links. */
@RunWith(RobolectricTestRunner.class)
public class HomeCardsTest {

    @Rule
    public BankRule bank = new BankRule();

    @Test
    public void aBurundiCustomersBalanceTopServiceShowsTheBalance() {
        Device device = new Device(null);
        device.launch();
        device.click("skip");
        device.click("txtskip");
        device.type("dialcode", "+257");
        device.type("phonenumber", "79123456");
        device.click("signin");
        Session.enterPin(device, "1357");
        Session.deliverSms(device, bank.server());
        assertTrue(device.current() instanceof HomeActivity);
        assertEquals("BALANCE", ((TextView) device.find("top_service_label_4")).getText().toString());
        device.click("top_service_link_4");
        assertEquals(BalanceEnquiryActivity.class, device.current().getClass());
        device.click("link_submit");
        if (device.current() instanceof PasscodeActivity) {
            Session.enterPin(device, "1357");
        }
        Session.deliverSms(device, bank.server());
        assertTrue(device.current() instanceof TransactionStatusActivity);
        String shown = ((TextView) device.find("status_summary")).getText().toString();
        assertTrue(shown, shown.contains("2200334455 balance is BIF 820,000.00"));
        Request last = bank.server().requests().get(bank.server().requests().size() - 1);
        assertEquals("BALENQ", last.svcCode());
        assertEquals(1, last.reply.get("status"));
    }
}
