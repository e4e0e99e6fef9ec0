/*
 * Drives the content screens. These are the loyalty screen with its point balance, offers, cash
 * redemption and enrolment, and the deals list with a deal's detail. They also include a tutorial
 * topic, the social feed and an article's image pager. Tests that need a customer sign in through
 * Session, while the tutorial, social and gallery tests use a Device built with null. Checks read
 * on-screen text by view id, plus the server's newest request through last(), comparing its
 * service code or handler and the status in its reply.
 */
package ke.co.nationalbank.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import bankserver.Request;
import ke.co.nationalbank.android.device.BankRule;
import ke.co.nationalbank.android.device.Session;
import ke.co.nationalbank.android.start.Device;

/** Simba Points with enrolment, deals, tutorials, social feeds and an article's image gallery, on the stand-in's content. */
@RunWith(RobolectricTestRunner.class)
public class ContentTest {

    @Rule
    public BankRule bank = new BankRule();

    private String text(Device device, String id) {
        // Looks the view up by its id name and returns its text; a view that is not a TextView
        // fails with a ClassCastException.
        return ((TextView) device.find(id)).getText().toString();
    }

    private Request last() {
        // Requests are kept in the order sent, so the last entry is the one from the most recent
        // screen action.
        return bank.server().requests().get(bank.server().requests().size() - 1);
    }

    @Test
    public void simbaPointsShowTheBalanceAndOffersAndRedeemForCash() {
        Device device = Session.signIn(bank.server());
        device.item("left_drawer", 7); // Simba Points
        Session.enterPin(device, Session.PIN);
        assertTrue(device.current() instanceof LoyaltyActivity);
        assertEquals("LOFFERS", last().svcCode()); // once the balance is in
        // The balance reads 1,250, and the footer must show exactly two offers under a visible
        // header.
        assertEquals("1,250", text(device, "my_points"));
        android.view.ViewGroup offers = (android.view.ViewGroup) device.find("loyalty_footer");
        assertTrue(offers.isShown() && device.find("offers_header").isShown());
        assertEquals(2, offers.getChildCount());
        assertEquals("Cash back", ((TextView) offers.getChildAt(0).findViewById(R.id.title)).getText().toString());
        assertEquals("200 points", ((TextView) offers.getChildAt(1).findViewById(R.id.price)).getText().toString());
        assertEquals("300", text(device, "redeemed_points"));
        device.click("link_redeem_cash");
        assertTrue(device.current() instanceof RedeemCashActivity);
        // The redeem screen keeps the point balance in a static field of RedeemCashFragment, and
        // its label caps redemption at that 1,250.
        assertEquals(1250, RedeemCashFragment.customerSimbaPoints, 0.001);
        assertEquals("Redeem your points for up to KES 1,250", text(device, "redeem_label"));
        device.type("amount", "500");
        device.click("link_submit");
        device.click("action_ok");
        // The PIN screen may or may not come up after confirming, so the PIN is entered only when
        // it is shown.
        if (device.current() instanceof PasscodeActivity) {
            Session.enterPin(device, Session.PIN);
        }
        assertTrue(device.current() instanceof TransactionStatusActivity);
        assertTrue(text(device, "status_summary").contains("Redeemed 500 points worth KES 500.00. Points left 750"));
        // Service code and reply status are joined into one string, so a single assertion checks
        // both LRCSH and status 1.
        assertEquals("LRCSH 1", last().svcCode() + " " + last().reply.get("status"));
        // Redeeming 500 points credits KES 500 to the account: 45250.00 + 500.
        assertEquals(45250.00 + 500, bank.server().bank().findAccount("1100123456").balance, 0.001);
        // HomeActivity is started afresh to reach the drawer again, and reopening the loyalty
        // screen must show 1250 - 500 = 750 points.
        device.start(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
        device.item("left_drawer", 7);
        if (device.current() instanceof PasscodeActivity) {
            Session.enterPin(device, Session.PIN);
        }
        assertEquals("750", text(device, "my_points"));
    }

    @Test
    public void redeemingWithOnlyADecimalPointAsksForTheAmount() {
        Device device = Session.signIn(bank.server());
        device.item("left_drawer", 7); // Simba Points
        Session.enterPin(device, Session.PIN);
        device.click("link_redeem_cash");
        // A lone decimal point is not taken as an amount: a toast asks for one and the screen
        // stays open.
        device.type("amount", ".");
        device.click("link_submit");
        assertEquals("Please enter amount", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertTrue(device.current() instanceof RedeemCashActivity);
    }

    private String dialog(int id) {
        // Reads a text view of the newest dialog through Robolectric's ShadowDialog.
        return ((TextView) org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    private void enroll(Device device) {
        device.click("link_enroll");
        ((android.widget.CheckBox) device.find("checkbox_terms")).setChecked(true);
        device.click("action_ok");
    }

    @Test
    public void aCustomerNotOnSimbaPointsEnrollsOnceOnly() {
        Device device = Session.signIn(bank.server());
        // another of the bank's customers, not a member, on this phone
        ((MyApplication) RuntimeEnvironment.getApplication()).getUser_2().setPhoneNumber("254722000111");
        device.item("left_drawer", 7); // Simba Points
        Session.enterPin(device, "4321");
        // A customer who is not enrolled sees link_enroll.
        assertTrue(device.find("link_enroll").isShown());
        enroll(device); // the PIN of the balance fetch is reused
        assertEquals("LENR 1", last().svcCode() + " " + last().reply.get("status"));
        assertEquals("You have been enrolled on Simba Points", dialog(R.id.summary));
        device.click("action_ok");
        // Enrolling a second time brings an Oops dialog instead of a second enrolment.
        enroll(device);
        assertEquals("Oops", dialog(R.id.title));
        assertEquals("You are already enrolled on Simba Points", dialog(R.id.summary));
    }

    @Test
    public void theDealsOfTheHomeDashboardAreListed() {
        Device device = Session.signIn(bank.server());
        // as the home screen's deals card opens it
        device.start(new Intent(RuntimeEnvironment.getApplication(), DealsActivity.class));
        ListView list = (ListView) device.find("list");
        // The server offers two deals, and tapping the first opens OfferDetailsActivity titled
        // with that deal.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("20% off at City Bistro", ((Deal) list.getAdapter().getItem(0)).getTitle());
        list.getAdapter().getView(0, null, list).performClick();
        device.settle();
        assertEquals(OfferDetailsActivity.class, device.current().getClass());
        assertEquals("20% off at City Bistro", text(device, "event_title"));
        // a deal with no image opens too
        device.back();
        list.getAdapter().getView(1, null, list).performClick();
        device.settle();
        // Its detail is titled All deals.
        assertEquals("All deals", text(device, "event_title"));
    }

    @Test
    public void aTutorialTopicOpensItsGuide() {
        // Built with null and without Session.signIn, so these screens open without signing in.
        Device device = new Device(null);
        device.start(new Intent(RuntimeEnvironment.getApplication(), TutorialsActivity.class));
        device.click("link_basics");
        assertTrue(device.current() instanceof TutorialDetailsActivity);
        // Content requests carry a handler field, and this reply's status key is upper-case STATUS
        // rather than status.
        assertEquals("Tutorials", last().get("handler"));
        assertEquals(1, last().reply.get("STATUS"));
    }

    @Test
    public void theSocialFeedsListTheBanksPosts() {
        Device device = new Device(null);
        device.start(new Intent(RuntimeEnvironment.getApplication(), SocialEventsActivity.class));
        ListView list = (ListView) device.find("list");
        // Item 0 is read from the adapter's data, not from the row view.
        Event post = (Event) list.getAdapter().getItem(0);
        // the row shows the description as its message and the image file name as its picture
        assertEquals("Our Kisumu branch is now open!", post.getDescription());
        assertEquals("https://bank.example/img/s1.png", post.getImageFileName());
    }

    @Test
    public void anArticlesImageOpensInTheGallery() {
        Device device = new Device(null);
        // as FullEventActivity's image tap hands it over
        ArticleImagesActivity.imagesStr = "https://bank.example/img/news-rate.png";
        ArticleImagesActivity.eventTitle = "Central bank holds the policy rate at ten percent";
        device.start(new Intent(RuntimeEnvironment.getApplication(), ArticleImagesActivity.class));
        androidx.viewpager.widget.ViewPager pager = (androidx.viewpager.widget.ViewPager) device.find("images_pager");
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals(ArticleImagesActivity.eventTitle, text(device, "description"));
    }
}
