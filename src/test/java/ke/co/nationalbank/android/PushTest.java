package ke.co.nationalbank.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.google.firebase.messaging.RemoteMessage;
import com.renlelix.fcm.MyFirebaseMessagingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ke.co.nationalbank.android.start.Device;

/** Push messages delivered to the app's messaging service as Firebase would. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private final Device device = new Device(null);

    private Notification push(String... keysAndValues) {
        RemoteMessage.Builder message = new RemoteMessage.Builder("nbk@fcm.googleapis.com");
        for (int i = 0; i < keysAndValues.length; i += 2) {
            message.addData(keysAndValues[i], keysAndValues[i + 1]);
        }
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(message.build());
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(MyFirebaseMessagingService.NOTIFICATION_ID);
    }

    @Test
    public void anAlertIsShownKeptInTheHistoryAndOpensIt() throws Exception {
        Notification shown = push("TITLE", "Rates", "MESSAGE", "Rates are unchanged", "URL", "https://bank.example/r");
        assertEquals("Rates", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(MyFirebaseMessagingService.ALERTS_CHANNEL_ID, shown.getChannelId());

        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(AlertsActivity.class.getName(), tap.getComponent().getClassName());
        device.start(tap);
        ListView alerts = device.current().findViewById(android.R.id.list);
        assertEquals(1, alerts.getAdapter().getCount());
        assertEquals("Rates", ((AlertEvent) alerts.getAdapter().getItem(0)).getTitle());
    }
}
