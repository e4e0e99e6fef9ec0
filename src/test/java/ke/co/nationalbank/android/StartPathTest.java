/*
 * Drives the app from a cold launch through the intro into one of two loading screens. Which one
 * depends on whether ShadowGoogleApiAvailability reports Play services. Deep links are then fed
 * straight into that screen's handleDeeplink, and the test reads the activity it starts. A third
 * test opens the get-started screen, signs in by card and checks the app key request and the
 * stored key. The availability flag is static and shared across tests, so it is put back after
 * each one.
 */
package ke.co.nationalbank.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;


import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ke.co.nationalbank.android.device.BankRule;
import ke.co.nationalbank.android.device.ShadowGoogleApiAvailability;
import ke.co.nationalbank.android.start.Device;

/** From the launcher to the welcome tour on both service variants, deep links, card sign-in. */
@RunWith(RobolectricTestRunner.class)
public class StartPathTest {

    @Rule public BankRule bank = new BankRule();

    private final Device device = new Device(null);

    @After
    public void playServicesBack() {
        // Without this reset, a test that turns Play services off would leave the later tests on
        // the alternate loading screen.
        ShadowGoogleApiAvailability.present = true;
    }

    /**
     * Casts the current screen to the loading activity that the variant uses, so the cast fails if
     * the launch ended elsewhere. The returned name is relative to the package, which is why the
     * expected values start with a dot.
     */
    private String openedBy(String link, boolean huawei) {
        if (huawei) {
            ((LoadingActivity_Huawei) device.current()).handleDeeplink(link);
        } else {
            ((LoadingActivity) device.current()).handleDeeplink(link);
        }
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return next.getComponent().getShortClassName();
    }

    @Test
    public void firstRunReachesTheTourAndLinksOpenTheirSection() {
        device.launch();
        assertEquals(IntroActivity.class, device.current().getClass());
        device.click("skip");
        assertEquals(LoadingActivity.class, device.current().getClass());
        // Play services' App Invite hands over the link the app was opened with
        assertEquals(".StocksActivity", openedBy("https://bank.example/stocks", false));
        assertEquals(".NewsActivity", openedBy("https://bank.example/news", false));
        assertEquals(".NewsOpenArticleActivity", openedBy("https://bank.example/news/4521", false));
        // The article link's last path segment, 4521, lands in a static field that the article
        // screen reads.
        assertEquals("4521", NewsOpenArticleActivity.articleID);
        assertEquals(".InitializeBillersActivity", openedBy("https://bank.example/pay_bill", false));
    }

    @Test
    public void aPhoneWithoutPlayServicesGetsTheHuaweiTour() {
        ShadowGoogleApiAvailability.present = false;
        device.launch();
        device.click("skip");
        assertEquals(LoadingActivity_Huawei.class, device.current().getClass());
        assertEquals(".ForexActivity", openedBy("https://app.example/forex", true));
        assertEquals(".OpenAccountActivity", openedBy("https://app.example/open_account", true));
    }

    @Test
    public void cardSignInIsSeenByTheApp() {
        device.start(new Intent(RuntimeEnvironment.getApplication(), GetStartedActivity.class));
        device.click("link_card");
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        // Reloads the application's user object before reading it, so the card login state written
        // during sign-in is seen.
        UserUtils.refreshApplicationObject(app, app);
        assertTrue(app.getUser_2().isUserLoggedInWithCard());
        // The very first request the server saw must be the app key request.
        assertEquals("APPK", bank.server().requests().get(0).svcCode());
        assertTrue(app.getSharedPreferences("lukalaEVLENORNationalBankMeBankPrefs", 0).contains("PS_APP_KEY"));
    }
}
