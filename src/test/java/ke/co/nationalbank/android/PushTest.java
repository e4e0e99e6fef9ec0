package ke.co.nationalbank.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Notification;
import android.widget.ListView;

import com.renlelix.fcm.MyFirebaseMessagingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ke.co.nationalbank.android.start.Device;

/** Push messages delivered to the app's messaging service as Firebase would. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private final Device device = new Device(null);

    @Test
    public void anAlertIsShownKeptInTheHistoryAndOpensIt() throws Exception {
        java.util.Map<String, String> data = new java.util.HashMap<>();
        data.put("TITLE", "Rates");
        data.put("MESSAGE", "Rates are unchanged");
        device.push(data);
        Notification shown = device.notification(MyFirebaseMessagingService.NOTIFICATION_ID);
        assertEquals("Rates", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(MyFirebaseMessagingService.ALERTS_CHANNEL_ID, shown.getChannelId());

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
        assertNull(device.notification(MyFirebaseMessagingService.NOTIFICATION_ID));
    }
}
