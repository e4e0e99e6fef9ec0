/*
 * Delivers push data maps through Device.push, as the messaging service would receive them, then
 * checks the notifications posted, the preferences written and the screen a tap opens. Alerts and
 * update notices post under MyFirebaseMessagingService.NOTIFICATION_ID. Digest, bill reminder and
 * weekly story messages post under NewsNotificationService.NOTIFICATION_ID, each after a request
 * to the bank server that the tests find as the last recorded request. Static lists read by the
 * opened screens are cleared before the push, so their contents after the tap come from it.
 */
package ke.co.nationalbank.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.content.SharedPreferences;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renlelix.fcm.MyFirebaseMessagingService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import bankserver.Request;
import ke.co.nationalbank.android.device.BankRule;
import ke.co.nationalbank.android.device.Session;
import ke.co.nationalbank.android.start.Device;

/** Push messages delivered to the app's messaging service as Firebase would. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Rule
    public BankRule bank = new BankRule();

    private final Device device = new Device(null);
    /**
     * The app's shared preferences, which the tests use to seed push state and to read it back.
     */
    private final SharedPreferences prefs = RuntimeEnvironment.getApplication()
            .getSharedPreferences("lukalaEVLENORNationalBankMeBankPrefs", 0);

    /**
     * Reads the arguments as alternating keys and values, so data("TYPE", "digest") gives
     * {TYPE=digest}. An odd count throws ArrayIndexOutOfBoundsException on the last key.
     */
    private static Map<String, String> data(String... keysAndValues) {
        Map<String, String> data = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            data.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return data;
    }

    /**
     * Reads the text of a TextView found by id name on the current screen.
     */
    private String text(String id) {
        return ((TextView) device.find(id)).getText().toString();
    }

    @Test
    public void anAlertIsShownKeptInTheHistoryAndOpensIt() throws Exception {
        // With no TYPE key, a title and message alone post an alert on the alerts channel.
        java.util.Map<String, String> data = new java.util.HashMap<>();
        data.put("TITLE", "Rates");
        data.put("MESSAGE", "Rates are unchanged");
        device.push(data);
        Notification shown = device.notification(MyFirebaseMessagingService.NOTIFICATION_ID);
        assertEquals("Rates", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(MyFirebaseMessagingService.ALERTS_CHANNEL_ID, shown.getChannelId());

        // The tap opens the alert history with this alert as its only entry.
        device.tapNotification(MyFirebaseMessagingService.NOTIFICATION_ID);
        assertEquals(AlertsActivity.class, device.current().getClass());
        ListView alerts = device.current().findViewById(android.R.id.list);
        assertEquals(1, alerts.getAdapter().getCount());
        assertEquals("Rates", ((AlertEvent) alerts.getAdapter().getItem(0)).getTitle());
    }

    @Test
    public void aMessageOfAnUnknownTypeShowsNothing() {
        java.util.Map<String, String> data = new java.util.HashMap<>();
        data.put("TYPE", "somethingnew");
        data.put("TITLE", "Hello");
        device.push(data);
        // An unrecognised TYPE posts nothing under the alert id.
        assertNull(device.notification(MyFirebaseMessagingService.NOTIFICATION_ID));
    }

    @Test
    public void aTransactionResultIsShownOnTheStatusScreenOnce() {
        prefs.edit().putBoolean("PS_WELCOME_SCREEN_SHOWN", true).commit();
        // data-only, as the bank's server sends it: no notification payload
        device.push(data("TYPE", "TRXRESP", "title", "Transfer", "body", "KES 1,500 sent to 1100123457",
                "svc_code", ServiceUtils.SERVICE_CODE_FT, "trxid", "TRX42", "status", "1", "amt", "1500", "cur", "KES"));
        // The transaction id is stored in preferences as soon as the push arrives, before any tap.
        Notification shown = device.notification(MyFirebaseMessagingService.NOTIFICATION_ID);
        assertEquals("Transfer", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("TRX42", prefs.getString("GCM_TRXID", null));

        device.tapNotification(MyFirebaseMessagingService.NOTIFICATION_ID);
        assertEquals(TransactionStatusActivity.class, device.current().getClass());
        // The status screen shows the service's label for the FT code and the amount with its
        // currency.
        assertEquals("TRANSFER CASH", text("status_label"));
        assertEquals("KES 1,500", text("status_amount"));
        assertEquals("KES 1,500 sent to 1100123457", text("status_summary"));
        // After display the show flag is false, so the same result is not shown again.
        assertFalse(prefs.getBoolean("GCM_SHOWTRXRESP", true));
    }

    @Test
    public void aDigestPushFetchesTheHeadlinesBeforeItShowsAndOpensThemAtHome() {
        prefs.edit().putBoolean("PS_WELCOME_SCREEN_SHOWN", true).commit();
        // Cleared so the size check after the tap counts only headlines this push fetched.
        HomeFragment.digestNewsList.clear();
        device.push(data("TYPE", "digest", "TITLE", "Your morning digest", "MESSAGE", "Top stories"));
        Notification shown = device.notification(NewsNotificationService.NOTIFICATION_ID);
        assertEquals("Your morning digest", shown.extras.getString(Notification.EXTRA_TITLE));
        // The notification text is a fetched headline, not the push's MESSAGE.
        assertEquals("Bank posts strong half year results on digital growth",
                shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Request fetch = bank.server().requests().get(bank.server().requests().size() - 1);
        // The last recorded request carries the FTCHNEWS service code.
        assertEquals("FTCHNEWS", fetch.svcCode());

        device.tapNotification(NewsNotificationService.NOTIFICATION_ID);
        assertEquals(HomeActivity.class, device.current().getClass());
        assertTrue(HomeFragment.digestNewsList.size() > 1);
        // The stored headlines JSON is emptied once home has taken them.
        assertEquals("", prefs.getString("GCM_DIGEST_HEADLINES_JSON", null));
    }

    @Test
    public void aRedeliveredAlertIsKeptOnceAndOnlyTheNewest40Stay() {
        List<AlertEvent> stored = new ArrayList<>();
        // Stores 45 alerts, more than the 40 that are kept.
        for (int i = 0; i < 45; i++) {
            stored.add(new AlertEvent("Old " + i, "Kept?", "https://bank.example/", "2026-12-01 10:00:00"));
        }
        prefs.edit().putString("PS_ALERT_EVENTS_JSON", new Gson().toJson(stored)).commit();
        Map<String, String> alert = data("TYPE", "NOTIFICATION", "TITLE", "Rates", "MESSAGE", "Rates are unchanged",
                "URL", "https://bank.example/rates", "DATE", "2026-12-17 08:00:00");
        // The same alert is pushed twice and kept once. That gives 45 old plus 1 new, 46 in all,
        // trimmed to the newest 40 by dropping Old 0 to Old 5, which leaves Old 6 first and Rates
        // last.
        device.push(alert);
        device.push(alert);
        List<AlertEvent> kept = new Gson().fromJson(prefs.getString("PS_ALERT_EVENTS_JSON", ""),
                new TypeToken<ArrayList<AlertEvent>>() { }.getType());
        assertEquals(40, kept.size());
        assertEquals("Old 6", kept.get(0).getTitle());
        assertEquals("Rates", kept.get(39).getTitle());
    }

    @Test
    public void aProductAdStopsAtThePinnedCertificateKey() {
        device.push(data("TYPE", "productad", "TITLE", "New offer", "MESSAGE", "See our offer"));
        // PostHandler.sendRequestToServer pins one key the stand-in cannot present: no request, nothing kept
        assertNull(device.notification(NewsNotificationService.NOTIFICATION_ID));
        assertNull(prefs.getString("GCM_PRODUCTS_AD_JSON", null));
        // No recorded request may carry the INVST service code.
        for (Request r : bank.server().requests()) {
            assertFalse("INVST".equals(r.svcCode()));
        }
    }

    @Test
    public void aBillReminderPushListsTheBillsDueTodayAndOpensThem() {
        // Uses the Device returned by Session.signIn rather than the field's Device.
        Device home = Session.signIn(bank.server());
        // Setting the first bill account's day to today's day of the month makes that bill due
        // today.
        bank.server().bank().findCustomer("254712345678", "254").billAccounts.get(0)
                .put("day", (long) java.time.LocalDate.now().getDayOfMonth());
        home.push(data("TYPE", "billremindermulti", "TITLE", "Bills due today", "MESSAGE", "Pay them now"));
        Notification shown = home.notification(NewsNotificationService.NOTIFICATION_ID);
        assertEquals("Bills due today", shown.extras.getString(Notification.EXTRA_TITLE));
        // The text lists the due bill by name and amount, followed by a period and a space.
        assertEquals("KPLC PREPAID - KES 1,500. ", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Request fetch = bank.server().requests().get(bank.server().requests().size() - 1);
        assertEquals("BPSFETCHBILLERS", fetch.svcCode());

        home.tapNotification(NewsNotificationService.NOTIFICATION_ID);
        assertEquals(PayMultipleBillsActivity.class, home.current().getClass());
    }

    @Test
    public void aWeeklyStoryPushFetchesTheStoryFirstAndOpensIt() {
        // Cleared so that index 0 after the tap holds the story from this push.
        FullEventActivity.quickEvents.clear();
        device.push(data("TYPE", "weeklystory", "TITLE", "Your weekly story", "MESSAGE", "Read it"));
        Notification shown = device.notification(NewsNotificationService.NOTIFICATION_ID);
        assertEquals("Your weekly story", shown.extras.getString(Notification.EXTRA_TITLE));
        String story = shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
        Request fetch = bank.server().requests().get(bank.server().requests().size() - 1);
        // The story is requested by its category id before the notification shows.
        assertEquals(String.valueOf(Category.CATEGORY_ID_FETCH_WEEKLY), fetch.get("category_id"));

        device.tapNotification(NewsNotificationService.NOTIFICATION_ID);
        assertEquals(FullEventActivity.class, device.current().getClass());
        assertEquals(story, FullEventActivity.quickEvents.get(0).getTitle());
    }

    @Test
    public void anUpdatePushOpensHomeWithTheUpdateNotice() {
        prefs.edit().putBoolean("PS_WELCOME_SCREEN_SHOWN", true).commit();
        device.push(data("TYPE", "updateapp", "TITLE", "New version", "MESSAGE", "A new version is out"));
        Notification shown = device.notification(MyFirebaseMessagingService.NOTIFICATION_ID);
        assertEquals("New version", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(MyFirebaseMessagingService.ALERTS_CHANNEL_ID, shown.getChannelId());

        device.tapNotification(MyFirebaseMessagingService.NOTIFICATION_ID);
        assertEquals(HomeActivity.class, device.current().getClass());
        // The update notice is the latest dialog on home, identified by its title view.
        TextView title = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.title);
        assertEquals("Update App", title.getText().toString());
    }
}
