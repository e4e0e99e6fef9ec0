/*
 * Checks three things UserUtils keeps in the application's shared preferences: the signed-in user
 * reloaded into a fresh User, a ranked list of most-used services built from recorded transaction
 * codes, and fee quotes read from a stored tariff string. Each test runs under BankRule, which
 * starts the bank server and points the app at it.
 */
package ke.co.nationalbank.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import ke.co.nationalbank.android.device.BankRule;
import ke.co.nationalbank.android.device.Session;

/** The session and settings the other jobs rest on: user restored, top services, fee quotes. */
@RunWith(RobolectricTestRunner.class)
public class UserUtilsTest {

    @Rule public BankRule bank = new BankRule();

    private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();

    private SharedPreferences prefs() {
        return app.getSharedPreferences("lukalaEVLENORNationalBankMeBankPrefs", 0);
    }

    @Test
    public void theSignedInUserIsRestoredFromPreferences() {
        Session.signIn(bank.server());
        app.setUser(new User());
        // The User was just replaced by an empty one, so the assertions below pass only if
        // refreshApplicationObject reloads the activated customer from the preferences written
        // during sign-in.
        UserUtils.refreshApplicationObject(app, app);
        assertTrue(app.getUser_2().isUserLoggedIn());
        assertEquals("254", app.getUser_2().getDialingCode());
        assertTrue(app.getUser_2().getPhoneNumber().endsWith("712345678"));
    }

    @Test
    public void mostUsedServicesComeFirstFourAtMost() {
        prefs().edit().putString("PS_USER_TOP_SERVICES", "NBK").commit();
        // Eight records: ATS with the same recipient three times, MPS twice, and BPS, IFT and FT
        // once each; the part after the comma is the recipient the test later reads back.
        for (String code : new String[] {"MPS", "ATS,0722000000", "ATS,0722000000", "BPS", "IFT", "MPS", "ATS,0722000000", "FT"}) {
            UserUtils.addTransactionToTopServiceCount(app, code);
        }
        List<TopService> top = UserUtils.fetchUserTopServices(app);
        // Five codes were recorded, so a size of four shows the list is cut, and ATS (3 uses)
        // ahead of MPS (2 uses) shows it is ordered by count.
        assertEquals(4, top.size());
        assertEquals("ATS", top.get(0).getServiceCode());
        assertEquals("0722000000", top.get(0).getRecipientAcc());
        assertEquals("MPS", top.get(1).getServiceCode());
    }

    @Test
    public void feesFromTheStoredTariffs() {
        prefs().edit().putString("PS_SERVICES_TARIFFS", "ATS*1*30.75,MPS*2*0.01,BPS*3*0-1000-30#1001-5000-50,IFT*1*0").commit();
        // Expected quotes: ATS gives 30 from its 30.75 entry, MPS gives 2000 × 0.01 = 20.0, BPS at
        // 2500 falls in the 1001-5000 band for 50, and RTGS, which has no entry, gives -1.
        assertEquals("30", UserUtils.getTransactionFee(app, "ATS", "500"));
        assertEquals("20.0", UserUtils.getTransactionFee(app, "MPS", "2000"));
        assertEquals("50", UserUtils.getTransactionFee(app, "BPS", "2500"));
        assertEquals("0", UserUtils.getTransactionFee(app, "IFT", "100"));
        assertEquals("-1", UserUtils.getTransactionFee(app, "RTGS", "100"));
    }
}
