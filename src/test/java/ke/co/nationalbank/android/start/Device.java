package ke.co.nationalbank.android.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The host's part: a simulated phone that runs the app's activities as Android would (the
 * launcher intent, each started activity in turn, back, finished activities popped) and acts for
 * the user on the screen on top. Used by the start command and by the tests.
 */
public class Device {

    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<Intent> intents = new ArrayList<>();
    private final File screens;
    private int shots;
    /** The screen landed on whose PNG waits until what it queued has run. */
    private String unshot;
    private int toasts;

    public Device(File screens) {
        this.screens = screens;
        // a clean release phone: release-keys build (the path without su is set in the pom)
        ShadowBuild.setTags("release-keys");
        // a phone on a Kenyan network with a Kenyan SIM
        android.telephony.TelephonyManager phone = (android.telephony.TelephonyManager)
                RuntimeEnvironment.getApplication().getSystemService(android.content.Context.TELEPHONY_SERVICE);
        shadowOf(phone).setSimCountryIso("ke");
        shadowOf(phone).setNetworkCountryIso("ke");
        // the phone is at Westlands, Nairobi, with location on
        ke.co.nationalbank.android.device.FusedLocation.moveTo(-1.2700, 36.8100);
        // the user allows what the app asks for (phone state, SMS, contacts, location, camera)
        try {
            String[] asked = RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo(
                    RuntimeEnvironment.getApplication().getPackageName(),
                    android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions;
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
            // the app's process starts its content providers (Picasso's among them), as Android does
            android.content.pm.ProviderInfo[] providers = RuntimeEnvironment.getApplication().getPackageManager()
                    .getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(),
                            android.content.pm.PackageManager.GET_PROVIDERS).providers;
            for (android.content.pm.ProviderInfo provider : providers == null
                    ? new android.content.pm.ProviderInfo[0] : providers) {
                android.content.ContentProviderClient client = RuntimeEnvironment.getApplication()
                        .getContentResolver().acquireContentProviderClient(provider.authority.split(";")[0]);
                if (client != null) {
                    client.close();
                }
            }
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the manifest's launcher activity. */
    public Activity launch() {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
        return start(launch);
    }

    @SuppressWarnings("unchecked")
    public Activity start(Intent intent) {
        try {
            Class<? extends Activity> type =
                    (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            int newTask = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
            if (!stack.isEmpty() && (intent.getFlags() & newTask) == newTask) {
                // a new task replaces the old one: a phone destroys all of its screens
                top().pause().stop();
                while (!stack.isEmpty()) {
                    stack.remove(stack.size() - 1).destroy();
                    intents.remove(intents.size() - 1);
                }
            } else if (!stack.isEmpty() && top().get().isFinishing()) {
                // an activity that finished as it started the next one goes away (its receivers with it)
                stack.remove(stack.size() - 1).pause().stop().destroy();
                intents.remove(intents.size() - 1);
            } else if (!stack.isEmpty()) {
                top().pause().stop();
            }
            ActivityController<? extends Activity> c = Robolectric.buildActivity(type, intent).setup();
            stack.add(c);
            intents.add(intent);
            System.out.println("screen: " + type.getSimpleName());
            unshot = type.getSimpleName();
            settle();
            return c.get();
        } catch (Exception e) {
            throw new IllegalStateException("cannot start " + intent, e);
        }
    }

    private ActivityController<? extends Activity> top() {
        return stack.get(stack.size() - 1);
    }

    public Activity current() {
        return stack.isEmpty() ? null : top().get();
    }

    /** Runs what the app queued (main looper and background tasks) and follows started activities. */
    public void settle() {
        try {
            settleOrFail();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private void settleOrFail() throws java.io.IOException {
        for (int round = 0; round < 40; round++) {
            ShadowLooper.idleMainLooper();
            printToasts();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            String pkg = RuntimeEnvironment.getApplication().getPackageName();
            if (next != null && next.getComponent() != null && next.getComponent().getPackageName().equals(pkg)) {
                shotLanded();
                start(next);
                return;
            }
            if (next != null) {
                // another app's screen (share, e-mail, a call, a web page, a viewer): the user sees it open
                System.out.println("opens outside the app: " + describe(next));
                continue;
            }
            if (!stack.isEmpty() && top().get().isFinishing()) {
                ActivityController<? extends Activity> done = stack.remove(stack.size() - 1);
                Intent request = intents.remove(intents.size() - 1);
                done.pause().stop().destroy();
                if (stack.isEmpty()) {
                    System.out.println("screen: (app closed)");
                    unshot = null;
                    return;
                }
                // a screen started for a result hands it back to the one below
                try {
                    shadowOf(top().get()).receiveResult(request, shadowOf(done.get()).getResultCode(),
                            shadowOf(done.get()).getResultIntent());
                } catch (RuntimeException notStartedForResult) {
                    // started with startActivity: no result to hand back
                }
                top().restart().resume();
                String name = top().get().getClass().getSimpleName();
                System.out.println("screen: " + name);
                unshot = name;
                continue;
            }
            if (round > 2 && !shadowOf(Looper.getMainLooper()).isIdle()) {
                continue;
            }
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        shotLanded();
    }

    /** Saves the PNG of the screen landed on, once it has shown what it loads. */
    private void shotLanded() throws java.io.IOException {
        if (screens != null && unshot != null) {
            shot(unshot);
        }
        unshot = null;
    }

    /** Prints each toast once, as it shows. */
    private void printToasts() {
        List<android.widget.Toast> shown = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        for (; toasts < shown.size(); toasts++) {
            android.widget.Toast toast = shown.get(toasts);
            Object text;
            try {
                java.lang.reflect.Field f = org.robolectric.shadows.ShadowToast.class.getDeclaredField("text");
                f.setAccessible(true);
                text = f.get(shadowOf(toast));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            if (text == null && toast.getView() != null) {
                List<TextView> views = new ArrayList<>();
                texts(toast.getView(), views);
                StringBuilder b = new StringBuilder();
                for (TextView v : views) {
                    b.append(b.length() == 0 ? "" : " ").append(v.getText());
                }
                text = b;
            }
            System.out.println("toast: " + text);
        }
    }

    /** An intent as the user would know it: action, data, type, extras (a chooser's target intent inside). */
    private static String describe(Intent intent) {
        StringBuilder b = new StringBuilder(String.valueOf(intent.getAction()));
        if (intent.getData() != null) {
            b.append(' ').append(intent.getData());
        }
        if (intent.getComponent() != null) {
            b.append(' ').append(intent.getComponent().flattenToShortString());
        }
        if (intent.getType() != null) {
            b.append(" type ").append(intent.getType());
        }
        android.os.Bundle extras = intent.getExtras();
        Intent target = null;
        if (extras != null) {
            for (String key : new java.util.TreeSet<>(extras.keySet())) {
                Object value = extras.get(key);
                if (Intent.EXTRA_INTENT.equals(key) && value instanceof Intent) {
                    target = (Intent) value;
                    continue;
                }
                b.append(", ").append(key).append('=').append(value instanceof Object[]
                        ? java.util.Arrays.toString((Object[]) value) : String.valueOf(value));
            }
        }
        if (target != null) {
            b.append(" -> ").append(describe(target));
        }
        return b.toString();
    }

    private static void texts(View view, List<TextView> into) {
        if (view instanceof TextView) {
            into.add((TextView) view);
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), into);
            }
        }
    }

    private View root() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            return dialog.getWindow().getDecorView();
        }
        return current().getWindow().getDecorView();
    }

    public View find(String idName) {
        Activity a = current();
        int id = a.getResources().getIdentifier(idName, "id", a.getPackageName());
        if (id == 0) {
            id = a.getResources().getIdentifier(idName, "id", "android");
        }
        View v = id == 0 ? null : root().findViewById(id);
        if (v == null && id != 0) {
            v = a.getWindow().getDecorView().findViewById(id);
        }
        if (v == null) {
            throw new IllegalArgumentException("no view '" + idName + "' on " + a.getClass().getSimpleName());
        }
        return v;
    }

    public void click(String idName) {
        find(idName).performClick();
        settle();
    }

    /** Chooses an item of the screen's options menu (the toolbar's actions and overflow). */
    public void menu(String idName) {
        Activity a = current();
        org.robolectric.Shadows.shadowOf(a).clickMenuItem(a.getResources().getIdentifier(idName, "id", a.getPackageName()));
        settle();
    }

    /** Taps the link (a clickable span) in a text view. */
    public void link(String idName) {
        TextView view = (TextView) find(idName);
        android.text.Spanned text = (android.text.Spanned) view.getText();
        text.getSpans(0, text.length(), android.text.style.ClickableSpan.class)[0].onClick(view);
        settle();
    }

    public void type(String idName, String text) {
        ((TextView) find(idName)).setText(text);
        settle();
    }

    /** Taps row n of a list (as a finger on its item). */
    public void item(String idName, int n) {
        android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) find(idName);
        list.performItemClick(list.getAdapter().getView(n, null, list), n, list.getAdapter().getItemId(n));
        settle();
    }

    /**
     * Taps the view showing this text on the screen or dialog on top, as a finger would: the
     * nearest clickable view that holds it (a list's row without a listener of its own: the list's
     * item click). A shown text equal to it (case aside) wins over one that contains it.
     */
    public void tap(String text) {
        List<TextView> views = new ArrayList<>();
        texts(root(), views);
        TextView hit = null;
        for (TextView v : views) {
            String shown = v.getText().toString().trim();
            if (v.isShown() && shown.equalsIgnoreCase(text)) {
                hit = v;
                break;
            }
            if (hit == null && v.isShown() && shown.toLowerCase().contains(text.toLowerCase())) {
                hit = v;
            }
        }
        if (hit == null) {
            throw new IllegalArgumentException("no view showing '" + text + "' on " + current().getClass().getSimpleName());
        }
        for (View v = hit; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.isClickable()) {
                v.performClick();
                break;
            }
            if (v.getParent() instanceof android.widget.AdapterView) {
                android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) v.getParent();
                int n = list.getPositionForView(v);
                list.performItemClick(v, n, list.getItemIdAtPosition(n));
                break;
            }
        }
        settle();
    }

    /** Selects item n of a spinner; its listener runs as on a phone. */
    public void choose(String idName, int n) {
        ((android.widget.AdapterView<?>) find(idName)).setSelection(n);
        settle();
    }

    /** Pulls a SwipeRefreshLayout down: it shows refreshing and calls its refresh listener, as a pull does. */
    public void refresh(String idName) {
        androidx.swiperefreshlayout.widget.SwipeRefreshLayout layout =
                (androidx.swiperefreshlayout.widget.SwipeRefreshLayout) find(idName);
        layout.setRefreshing(true);
        try {
            java.lang.reflect.Field f = androidx.swiperefreshlayout.widget.SwipeRefreshLayout.class
                    .getDeclaredField("mListener");
            f.setAccessible(true);
            Object listener = f.get(layout);
            if (listener != null) {
                ((androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener) listener).onRefresh();
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        settle();
    }

    /**
     * The camera's part: the scanner on top reads this text and hands it back as zxing's capture
     * does when it decodes a code (its result intent, then it closes).
     */
    public void scan(String text) {
        Activity scanner = current();
        com.google.zxing.Result read = new com.google.zxing.Result(text, text.getBytes(
                java.nio.charset.StandardCharsets.UTF_8), null, com.google.zxing.BarcodeFormat.QR_CODE);
        scanner.setResult(Activity.RESULT_OK, com.journeyapps.barcodescanner.CaptureManager.resultIntent(
                new com.journeyapps.barcodescanner.BarcodeResult(read, null), null));
        scanner.finish();
        settle();
    }

    /**
     * The phone network's part: an SMS from this sender arrives, broadcast as the system does
     * (SMS_RECEIVED, ordered, with the GSM PDU).
     */
    /** A push message arrives: Firebase hands its data to the app's messaging service. */
    public void push(java.util.Map<String, String> data) {
        com.google.firebase.messaging.RemoteMessage.Builder message =
                new com.google.firebase.messaging.RemoteMessage.Builder("nbk@fcm.googleapis.com");
        for (java.util.Map.Entry<String, String> e : data.entrySet()) {
            message.addData(e.getKey(), e.getValue());
        }
        Robolectric.setupService(com.renlelix.fcm.MyFirebaseMessagingService.class).onMessageReceived(message.build());
        runStartedServices();
        settle();
    }

    /** Android's part: each IntentService the app has started handles its intent (other services are left). */
    @SuppressWarnings("unchecked")
    public void runStartedServices() {
        Intent started;
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            try {
                Class<?> service = started.getComponent() == null ? Object.class
                        : Class.forName(started.getComponent().getClassName());
                if (android.app.IntentService.class.isAssignableFrom(service)) {
                    Robolectric.buildIntentService((Class<? extends android.app.IntentService>) service, started)
                            .create().handleIntent().destroy();
                }
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The notification showing under this id, or null. */
    public android.app.Notification notification(int id) {
        android.app.NotificationManager manager = (android.app.NotificationManager) RuntimeEnvironment
                .getApplication().getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(id);
    }

    /** The user taps the notification showing under this id: its screen opens. */
    public Activity tapNotification(int id) {
        return start(shadowOf(notification(id).contentIntent).getSavedIntent());
    }

    public void sms(String from, String text) {
        Intent received = new Intent(android.provider.Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
        received.putExtra("pdus", new Object[] {deliverPdu(from, text)});
        received.putExtra("format", "3gpp");
        RuntimeEnvironment.getApplication().sendOrderedBroadcast(received, null);
        settle();
    }

    /** A GSM SMS-DELIVER PDU with an alphanumeric sender and a 7-bit body. */
    private static byte[] deliverPdu(String from, String text) {
        try {
            return deliverPduOrFail(from, text);
        } catch (com.android.internal.telephony.EncodeException e) {
            throw new IllegalArgumentException("not a GSM 7-bit text: " + text, e);
        }
    }

    private static byte[] deliverPduOrFail(String from, String text)
            throws com.android.internal.telephony.EncodeException {
        java.io.ByteArrayOutputStream pdu = new java.io.ByteArrayOutputStream();
        pdu.write(0x00); // no service centre address
        pdu.write(0x04); // SMS-DELIVER
        byte[] address = com.android.internal.telephony.GsmAlphabet.stringToGsm7BitPacked(from);
        pdu.write((address.length - 1) * 2); // length in semi-octets
        pdu.write(0xD0); // alphanumeric address
        pdu.write(address, 1, address.length - 1);
        pdu.write(0x00); // protocol identifier
        pdu.write(0x00); // GSM 7-bit alphabet
        pdu.write(new byte[] {0x62, 0x21, 0x71, 0x21, 0x00, 0x00, 0x00}, 0, 7); // time stamp
        byte[] body = com.android.internal.telephony.GsmAlphabet.stringToGsm7BitPacked(text);
        pdu.write(body, 0, body.length); // septet count, then the packed septets
        return pdu.toByteArray();
    }

    public void back() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            dialog.onBackPressed();
        } else {
            current().onBackPressed();
        }
        settle();
    }

    /** Saves the screen on top (with a dialog showing over it) as a PNG. */
    public File shot(String name) throws java.io.IOException {
        Activity a = current();
        View decor = a.getWindow().getDecorView();
        int w = a.getResources().getDisplayMetrics().widthPixels;
        int h = a.getResources().getDisplayMetrics().heightPixels;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        draw(decor, canvas, w, h, View.MeasureSpec.EXACTLY);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            canvas.drawColor(0x99000000);
            draw(dialog.getWindow().getDecorView(), canvas, w, h, View.MeasureSpec.AT_MOST);
        }
        screens.mkdirs();
        File out = new File(screens, String.format("%02d-%s.png", ++shots, name));
        try (FileOutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("saved: " + out);
        return out;
    }

    private static void draw(View view, Canvas canvas, int w, int h, int heightMode) {
        view.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, heightMode));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        int save = canvas.save();
        canvas.translate((w - view.getMeasuredWidth()) / 2f, (h - view.getMeasuredHeight()) / 2f);
        view.draw(canvas);
        canvas.restoreToCount(save);
    }
}
