/*
 * Robolectric tests of home features that depend on country and personal settings. They cover a
 * Burundi sign-in whose balance shortcut runs a balance enquiry, the stock and currency pickers
 * whose ticks reach the next INIT request and the markets cards, the pickers' search, and the
 * links on the home contact card and the tools screen. tick and rows read list and card rows by
 * view id; opened and chosen read the intents the app started from the application's queue. Each
 * call to opened takes one intent off that queue, so links are tapped and checked one at a time.
 */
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
        // Goes through activation with a +257 number instead of the ready signed-in session; PIN
        // 1357 is used both to set up and to confirm.
        Device device = Session.toActivation();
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
        // The SMS step runs again after submit, before the result screen is checked.
        Session.deliverSms(device, bank.server());
        assertTrue(device.current() instanceof TransactionStatusActivity);
        String shown = ((TextView) device.find("status_summary")).getText().toString();
        assertTrue(shown, shown.contains("2200334455 balance is BIF 820,000.00"));
        // The newest logged request must be the balance enquiry, BALENQ, with reply status 1.
        Request last = bank.server().requests().get(bank.server().requests().size() - 1);
        assertEquals("BALENQ", last.svcCode());
        assertEquals(1, last.reply.get("status"));
    }

    /** Ticks the row of the picker's list whose code (in codeId) is the given one. */
    private static void tick(Device device, int codeId, int checkId, String code) {
        // Only the rows the ListView currently has as children are searched, so a code scrolled
        // out of view ends in the AssertionError.
        android.widget.ListView list = device.current().findViewById(android.R.id.list);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(codeId);
            // name is null for a row that has no view with codeId; such rows are skipped.
            if (name != null && name.getText().toString().equals(code)) {
                list.getChildAt(i).findViewById(checkId).performClick();
                device.settle();
                return;
            }
        }
        throw new AssertionError(code + " not listed");
    }

    /**
     * Joins each child's text for the id, separated by spaces, then trims. Children without that
     * view add nothing, so rows KCB and GBP plus a header give "KCB GBP".
     */
    private static String rows(android.view.ViewGroup card, int id) {
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < card.getChildCount(); i++) {
            TextView t = card.getChildAt(i).findViewById(id);
            shown.append(t == null ? "" : t.getText() + " ");
        }
        return shown.toString().trim();
    }

    @Test
    public void theStocksAndCurrenciesIPickAreTheOnesTheHomeMarketsCardsShow() {
        Device device = Session.signIn(bank.server());
        ((android.widget.ListView) device.find("left_drawer")).performItemClick(null, 11, 11);
        device.settle();
        device.click("card_holder_2");
        assertEquals(PersonalizeStocksActivity.class, device.current().getClass());
        // Ticks KCB in the stock picker and GBP in the currency picker; the newest INIT afterwards
        // carries them as my_stocks and my_forex.
        tick(device, R.id.stock_name_1, R.id.checkbox_stock, "KCB");
        device.back();
        device.click("card_holder_3");
        assertEquals(PersonalizeForexActivity.class, device.current().getClass());
        tick(device, R.id.currency_code, R.id.forex_checkbox, "GBP");
        device.back();
        device.back();
        assertTrue(device.current() instanceof HomeActivity);
        Request init = null;
        for (Request r : bank.server().requests()) {
            // The conditional assignment keeps the newest INIT.
            init = r.svcCode().equals("INIT") ? r : init;
        }
        assertEquals("KCB", init.get("my_stocks"));
        assertEquals("GBP", init.get("my_forex"));
        assertEquals("KCB", rows((android.view.ViewGroup) device.find("layout_stocks"), R.id.stock_title));
        assertEquals("GBP", rows((android.view.ViewGroup) device.find("layout_forex"), R.id.forex_name));
    }

    @Test
    public void theStocksToPickComeBackWhenASearchThatFoundNoneIsCancelled() {
        Device device = Session.signIn(bank.server());
        ((android.widget.ListView) device.find("left_drawer")).performItemClick(null, 11, 11);
        device.settle();
        device.click("card_holder_2");
        // A search that finds nothing, followed by cancel, must leave the full list visible.
        device.type("filter_search_text", "XYZ");
        device.click("cancel_image");
        assertEquals(android.view.View.VISIBLE, device.current().findViewById(android.R.id.list).getVisibility());
    }

    /** Taps the link and returns what the app asked the phone to open. */
    private static android.content.Intent opened(Device device, String link) {
        device.find(link).performClick();
        // getNextStartedActivity removes the intent from the queue and returns null if no activity
        // was started.
        return org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * The email and share links start choosers, and the wrapped intent sits in EXTRA_INTENT.
     * EXTRA_EMAIL holds a String array, so its first address is returned; any other extra goes
     * through String.valueOf, which turns null into "null".
     */
    private static String chosen(android.content.Intent chooser, String extra) {
        android.content.Intent inner = chooser.getParcelableExtra(android.content.Intent.EXTRA_INTENT);
        Object value = inner.getExtras().get(extra);
        return value instanceof String[] ? ((String[]) value)[0] : String.valueOf(value);
    }

    @Test
    public void theToolsAndTheHomeContactCardOpenTheBanksLinks() {
        Device device = Session.signIn(bank.server());
        // the home contact card: call, e-mail, share
        assertEquals("tel:+254703088000", opened(device, "link_call").getDataString());
        assertEquals("contact@bank.example", chosen(opened(device, "link_email"), android.content.Intent.EXTRA_EMAIL));
        assertTrue(chosen(opened(device, "link_share"), android.content.Intent.EXTRA_TEXT)
                .endsWith("https://play.google.com/store/apps/details?id=ke.co.nationalbank.android"));
        ((android.widget.ListView) device.find("left_drawer")).performItemClick(null, 12, 12);
        device.settle();
        assertEquals(ToolsActivity.class, device.current().getClass());
        assertEquals("http://bank.example/terms-conditions/", opened(device, "terms_link").getDataString());
        assertEquals("https://play.google.com/store/apps/details?id=ke.co.nationalbank.android",
                opened(device, "rate_us_link").getDataString());
        assertEquals("tel:+254703088000", opened(device, "link_call").getDataString());
        assertEquals("contact@bank.example", chosen(opened(device, "link_email"), android.content.Intent.EXTRA_EMAIL));
        assertEquals("https://bank.example", opened(device, "link_website").getDataString());
        // The help and twitter links open in-app screens; the web link screen's address is read
        // from the static ViewWebLinkActivity.url.
        assertEquals(SendMessageActivity.class.getName(), opened(device, "help_link").getComponent().getClassName());
        assertEquals(ViewWebLinkActivity.class.getName(), opened(device, "link_twitter").getComponent().getClassName());
        assertEquals("https://twitter.com/bank_example", ViewWebLinkActivity.url);
        opened(device, "link_facebook");
        // The facebook address ends with the "f" entry of the bank's appConfigs content.
        assertEquals("https://www.facebook.com/"
                + ((java.util.Map<?, ?>) bank.server().bank().content("appConfigs")).get("f"), ViewWebLinkActivity.url);
        // The invite link starts an intent with the app-invite action and a message extra.
        android.content.Intent invite = opened(device, "share_app_link");
        assertEquals("com.google.android.gms.appinvite.ACTION_APP_INVITE", invite.getAction());
        assertEquals("Bank on the go with the bank's mobile app.",
                invite.getStringExtra("com.google.android.gms.appinvite.MESSAGE"));
    }
}
