package ke.co.nationalbank.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import bankserver.Bank;
import bankserver.Request;
import ke.co.nationalbank.android.device.BankRule;
import ke.co.nationalbank.android.device.Session;
import ke.co.nationalbank.android.start.Device;

/**
 * A wallet-only customer from the start: the product check (716) sends a Kenyan number to the
 * open-account screen; the account is opened with the number and the SMS code (INOPENACC,
 * OPENACC), the app goes on to activate the new bank customer with the wallet PIN, and the
 * wallet services open for the number.
 */
@RunWith(RobolectricTestRunner.class)
public class MkOnboardingTest {

    @Rule public BankRule bank = new BankRule();

    private List<String> calls() {
        List<String> codes = new ArrayList<>();
        for (Request r : bank.server().requests()) {
            codes.add(r.svcCode() + " " + r.reply.get("status"));
        }
        return codes;
    }

    @Test
    public void aWalletCustomerOpensAnAccountWithTheNumberThenActivates() {
        Device device = Session.submitNumber("700000333");
        assertEquals(OpenAccountActivity.class, device.current().getClass());

        device.type("name", "JOHN KAMAU");
        device.type("id_number", "31555666");
        device.type("date_of_birth", "1995-07-30");
        device.click("link_submit");
        Session.deliverSms(device, bank.server());
        Bank.Customer john = bank.server().bank().findCustomer("254700000333", "254");
        assertEquals("1100000333", john.accounts.get(0).number);
        assertTrue(calls().toString(), calls().contains("OPENACC 101"));
        device.click("button1"); // PROCEED

        Session.enterPin(device, "2468");
        Session.deliverSms(device, bank.server());
        assertEquals(HomeActivity.class, device.current().getClass());
        assertTrue(calls().toString(), calls().containsAll(java.util.Arrays.asList(
                "CCP 716", "INOPENACC 1", "CCP 715", "PACT 1", "PESv2 1")));
        SharedPreferences prefs = RuntimeEnvironment.getApplication()
                .getSharedPreferences("lukalaEVLENORNationalBankMeBankPrefs", 0);
        assertTrue(prefs.getBoolean("PS_USER_LOGGED_IN", false));
        assertEquals("JOHN KAMAU", prefs.getString("PS_USER_NAME", ""));

        // the wallet services, now as a bank customer: the bank confirms the wallet (MKFCD)
        device.start(new Intent(RuntimeEnvironment.getApplication(), MobiloanActivity.class));
        device.click("link_status_2");
        if (device.current() instanceof PasscodeActivity) {
            Session.enterPin(device, "2468");
        }
        assertEquals(MKActivity.class, device.current().getClass());
        assertTrue(prefs.getBoolean("PS_USER_LOGGED_IN_MK", false));
        assertTrue(calls().toString(), calls().containsAll(java.util.Arrays.asList("MKFCD 1", "MKPOS 1")));
        assertEquals("KES 350.00", ((TextView) device.find("mk_account_amount")).getText().toString());
    }
}
