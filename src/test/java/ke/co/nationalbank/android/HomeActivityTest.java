/*
 * Robolectric tests of the home screen after sign-in. They check the dashboard cards against the
 * bank's INIT reply, open screens from the drawer by list position, and run the forex calculator,
 * a cheque book request and a launch from a notification. They also check that the last row of the
 * bills card can be scrolled fully onto the display. lastInit, and the loop in the cheque test,
 * scan the server's request log for the newest request with a given service code. Drawer entries
 * are addressed by fixed positions, so reordering the drawer breaks these tests.
 */
package ke.co.nationalbank.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import bankserver.Request;
import ke.co.nationalbank.android.device.BankRule;
import ke.co.nationalbank.android.device.Session;
import ke.co.nationalbank.android.start.Device;

/** The home screen: its data from the bank, the drawer, a tapped notification. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Rule
    public BankRule bank = new BankRule();

    /**
     * Later matches overwrite earlier ones, so the newest INIT wins; the result is null if no INIT
     * was sent.
     */
    private Request lastInit() {
        Request init = null;
        for (Request r : bank.server().requests()) {
            if (r.svcCode().equals("INIT")) {
                init = r;
            }
        }
        return init;
    }

    @Test
    public void theSignedInDashboardShowsMyBillsDealsMarketsAndOffers() {
        Device device = Session.signIn(bank.server());
        Request init = lastInit();
        assertEquals("254712345678", init.get("msisdn"));
        assertEquals(1, init.reply.get("status"));
        View home = device.current().getWindow().getDecorView();
        assertEquals(View.VISIBLE, home.findViewById(R.id.layout_billers).getVisibility());
        assertEquals("MY BILLS", ((TextView) device.find("section_name_bills_banner")).getText().toString());
        assertEquals(View.VISIBLE, home.findViewById(R.id.layout_deals_banner).getVisibility());
        // backimg_2 is read from a static field of HomeActivity, not from the view tree.
        assertEquals(View.GONE, HomeActivity.backimg_2.getVisibility());
        // the markets cards and the offers banner from the same reply
        android.view.ViewGroup stocks = home.findViewById(R.id.layout_stocks);
        assertEquals("SCOM", ((TextView) stocks.getChildAt(2).findViewById(R.id.stock_title)).getText().toString());
        android.view.ViewGroup forex = home.findViewById(R.id.layout_forex);
        View usd = forex.getChildAt(2);
        // In the INIT reply, USD sells at 131.4.
        assertEquals("USD", ((TextView) usd.findViewById(R.id.forex_name)).getText().toString());
        assertEquals("131.4", ((TextView) usd.findViewById(R.id.forex_selling)).getText().toString());
        assertEquals(2, ((androidx.viewpager.widget.ViewPager) home.findViewById(R.id.promo_banner_Page)).getAdapter().getCount());
        // Tapping the forex card opens ForexActivity; settling lets the new activity become the
        // current one.
        forex.performClick();
        device.settle();
        assertEquals(ForexActivity.class, device.current().getClass());
    }

    @Test
    public void theForexCalculatorTakesAnAmountBegunWithAPoint() {
        Device device = Session.signIn(bank.server());
        ((ListView) device.find("left_drawer")).performItemClick(null, 11, 11);
        device.settle();
        device.click("card_holder_4");
        device.back();
        // The amount is typed first as a bare point and then as ".5"; the final value, 0.5, must
        // show 64.05 in to_amount.
        device.type("from_amount", ".");
        device.type("from_amount", ".5");
        assertEquals("64.05", ((TextView) device.find("to_amount")).getText().toString());
    }

    @Test
    public void theDrawerOpensProfilePersonaliseAndTools() {
        Device device = Session.signIn(bank.server());
        ListView drawer = (ListView) device.find("left_drawer");
        Class<?>[] screens = {ProfileActivity.class, PersonalizeActivity.class, ToolsActivity.class};
        // positions[i] pairs with screens[i]: 1 is Profile, 11 is Personalize, 12 is Tools. Each
        // screen is finished to return home before the next tap.
        int[] positions = {1, 11, 12};
        for (int i = 0; i < positions.length; i++) {
            drawer.performItemClick(null, positions[i], positions[i]);
            device.settle();
            assertEquals(screens[i], device.current().getClass());
            device.current().finish();
            device.settle();
            assertTrue(device.current() instanceof HomeActivity);
        }
    }

    @Test
    public void anUpdateNotificationOpensHomeWithTheUpdateNoticeOnce() {
        // Marks the welcome screen as seen and stores an update notification type before the app
        // starts.
        SharedPreferences prefs = RuntimeEnvironment.getApplication()
                .getSharedPreferences("lukalaEVLENORNationalBankMeBankPrefs", 0);
        prefs.edit().putBoolean("PS_WELCOME_SCREEN_SHOWN", true).putString("GCM_NOTIFICATION_TYPE", "updateapp").commit();
        Device device = new Device(null);
        // The handler passes the user on to HomeActivity, which shows the Update App dialog and
        // clears the stored type to an empty string, so the notice shows only once.
        device.start(new Intent(RuntimeEnvironment.getApplication(), NotificationHandlerActivity.class));
        assertTrue(device.current() instanceof HomeActivity);
        TextView title = ShadowDialog.getLatestDialog().findViewById(R.id.title);
        assertEquals("Update App", title.getText().toString());
        assertEquals("", prefs.getString("GCM_NOTIFICATION_TYPE", null));
    }
    @Test
    public void theAccountSummaryOpensFromTheDrawer() {
        Device device = Session.signIn(bank.server());
        ((ListView) device.find("left_drawer")).performItemClick(null, 0, 0);
        device.settle();
        // Enters the PIN up to three times, stopping as soon as the passcode screen is no longer
        // current.
        for (int i = 0; i < 3 && device.current() instanceof PasscodeActivity; i++) {
            Session.enterPin(device, Session.PIN);
        }
        assertEquals(DashboardActivity.class, device.current().getClass());
        assertEquals("254712345678", ((TextView) device.find("account_num")).getText().toString());
    }

    @Test
    public void aChequeBookRequestReachesTheBank() {
        Device device = Session.signIn(bank.server());
        ((ListView) device.find("left_drawer")).performItemClick(null, 2, 2);
        device.settle();
        device.click("next");
        if (device.current() instanceof PasscodeActivity) {
            Session.enterPin(device, Session.PIN);
        }
        Request request = null;
        for (Request r : bank.server().requests()) {
            if (r.svcCode().equals("CHCKBKREQ")) {
                request = r;
            }
        }
        // request stays null if no CHCKBKREQ was logged, and this line then throws.
        assertEquals("1100123456", request.get("acc_no"));
        assertEquals(1, request.reply.get("status"));
        TextView summary = ShadowDialog.getLatestDialog().findViewById(R.id.summary);
        assertTrue(summary.getText().toString().startsWith("Your request for a cheque book"));
    }

    @Test
    public void theBillsCardCanBeScrolledIntoViewOnThePhone() {
        Device device = Session.signIn(bank.server());
        android.view.ViewGroup bills = (android.view.ViewGroup) device.find("layout_user_bills");
        assertTrue(bills.getChildCount() > 0);
        View last = bills.getChildAt(bills.getChildCount() - 1);
        android.util.DisplayMetrics screen = last.getResources().getDisplayMetrics();
        // the user scrolls the home screen to the card's last row
        last.requestRectangleOnScreen(new android.graphics.Rect(0, 0, last.getWidth(), last.getHeight()), true);
        device.settle();
        int[] at = new int[2];
        last.getLocationOnScreen(at);
        // The row must lie wholly within the display's width and height; a width above 0 rules out
        // a row that was never laid out.
        assertTrue(last.getWidth() > 0 && at[0] >= 0 && at[0] + last.getWidth() <= screen.widthPixels);
        assertTrue(at[1] >= 0 && at[1] + last.getHeight() <= screen.heightPixels);
    }
}
