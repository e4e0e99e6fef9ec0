/*
 * Turns Firebase Cloud Messaging pushes into stored app state and system notifications:
 * onMessageReceived reads the TYPE data key and picks one branch. That branch reads its own set of
 * data keys, may write them to the app's private preferences file with commit, and then calls a
 * send* or push* method that builds and posts the notification. Content pushes are forwarded as
 * service extras to NewsNotificationService instead, while the public fetch* methods run a
 * blocking server request, save the raw JSON reply to the same preferences file and turn it into a
 * push* notification. Every builder takes its channel from alertsChannel, and all posts but one
 * use NOTIFICATION_ID with no tag, so each new notification replaces the previous one. The only
 * state the methods share is that preferences file and the mNotificationManager field, which
 * several send* methods set before use.
 */
package com.renlelix.fcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.text.Html;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.security.Secrets;

import java.io.IOException;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import ke.co.nationalbank.android.AlertsActivity;
import ke.co.nationalbank.android.AlertEvent;
import ke.co.nationalbank.android.Category;
import ke.co.nationalbank.android.Configs;
import ke.co.nationalbank.android.DealsActivity;
import ke.co.nationalbank.android.FullEventActivity;
import ke.co.nationalbank.android.HomeActivity;
import ke.co.nationalbank.android.HomeCards;
import ke.co.nationalbank.android.MyApplication;
import ke.co.nationalbank.android.NewsNotificationService;
import ke.co.nationalbank.android.NotificationHandlerActivity;
import ke.co.nationalbank.android.OffersActivity;
import ke.co.nationalbank.android.PostHandler;
import ke.co.nationalbank.android.R;
import ke.co.nationalbank.android.ServerCommunication;
import ke.co.nationalbank.android.User;
import ke.co.nationalbank.android.UserBillerAccountsFragment;
import ke.co.nationalbank.android.UserUtils;
import ke.co.nationalbank.android.Utils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The messaging library calls onMessageReceived off the main thread, which is why the blocking
 * image downloads in the send* and push* methods and the server calls in the fetch* methods can
 * run inline here.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";
    /**
     * Each send* method that uses this field assigns it from the system service at its start, so
     * no value has to outlive a single call. The push* methods declare a local variable of the
     * same name, which shadows this field.
     */
    private NotificationManager mNotificationManager;

    /**
     * Every notify call here except the one in sendNotificationAlt passes this id with no tag. A
     * new notification of any type therefore replaces whatever this service posted last instead of
     * stacking beside it.
     */
    public static final int NOTIFICATION_ID = 1;

    /** The channel the app's notifications are posted on (Android 8 and later drop any without one). */
    public static final String ALERTS_CHANNEL_ID = "nbk_alerts";

    /** Creates the alerts channel where the platform has channels (again is harmless) and returns its id. */
    public static String alertsChannel(Context context) {
        // NotificationChannel only exists from API 26. Below that, the builders ignore the channel
        // id, so returning it unchanged is enough. Once the channel exists on a device, a later
        // change to the importance passed here does not raise that channel's importance.
        if (android.os.Build.VERSION.SDK_INT >= 26) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new android.app.NotificationChannel(ALERTS_CHANNEL_ID, "Alerts",
                    NotificationManager.IMPORTANCE_HIGH));
        }
        // The id is returned on every API level so each caller can pass the result straight into
        // the NotificationCompat.Builder constructor.
        return ALERTS_CHANNEL_ID;
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // getData returns the push's data payload as string keys and values. Every branch below
        // looks keys up by exact, case-sensitive name: the untyped and NOTIFICATION paths use
        // upper-case keys, and the transaction paths use lower-case ones.
        Map<String, String> data = remoteMessage.getData();
        Log.e(">>>>>>","Notifications >>>>>>"+data);


        // Any exception in dispatch lands in the single catch at the end, after which the message
        // is dropped with only a log line. This includes the NullPointerException from calling
        // trim on a required key that is missing. If that happens before an editor commit, nothing
        // is stored; if it happens after, the stored values stay.
        try {

            String type = data.get("TYPE");
            // A push with no TYPE key, or with an empty one, is handled as a generic app alert.
            // Only this path supplies defaults for the URL and the title.
            if(type == null || type.equals("")){

                String url = data.get("URL");
                // The receipt time is formatted in the device's default time zone as a zero-padded
                // 24-hour stamp, year first. This stamp, not any DATE key, is what the alert
                // history stores for untyped pushes.
                Calendar calendar = Calendar.getInstance();
                SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String date = format1.format(calendar.getTime());

                // Without a URL, the stored alert points at the app's store listing address.
                if(url == null || url.equals("")) {
                    url = "https://play.google.com/store/apps/details?id=ke.co.nationalbank.android";
                }

                // A data-only message has no notification payload: its TITLE and MESSAGE keys
                // carry the same, as for the NOTIFICATION type.
                RemoteMessage.Notification notification = remoteMessage.getNotification();
                String title = notification != null ? notification.getTitle() : data.get("TITLE");
                // The fallback is applied before trim. So a title of three spaces is not replaced:
                // it passes this check and is then trimmed to an empty title.
                if(title == null || title.equals("")){
                    title = "Alert";
                }
                title = title.trim();

                // The body gets no default. When both the notification body and the MESSAGE key
                // are absent, trim throws, and the catch below drops the push without storing or
                // showing anything.
                String message = (notification != null ? notification.getBody() : data.get("MESSAGE")).trim();
                // This preferences file name is shared by every method here. Readers and writers
                // elsewhere must use the same string to see these values.
                SharedPreferences sp = getSharedPreferences("lukalaEVLENORNationalBankMeBankPrefs", Context.MODE_PRIVATE);
                Boolean  arePsNotificationsOn = sp.getBoolean("PS_NOTIFICATIONS_ON", true);
                // PS_NOTIFICATIONS_ON defaults to true when it has never been written. Because
                // sendAppAlertNotification also writes the alert history, turning it off both
                // hides the notification and keeps the alert out of the history.
                if(arePsNotificationsOn) {
                    sendAppAlertNotification(this, title, message.trim(), url, date);
                }

            }
            else{

                // TYPE is trimmed before the comparisons, so " NOTIFICATION " still matches. Case
                // is not folded: "notification" matches no branch and the push is silently
                // ignored.
                type = type.trim();
                Log.e(">>>>>>","Notifications >>>>>>"+type);

                // TRXRESP takes title and body from the notification payload (a data-only message
                // has none: then from the data keys "title" and "body", as TRXRESPv2 below reads
                // them). The stored fields are otherwise the same.
                if(type.equals("TRXRESP")){

                    RemoteMessage.Notification notification = remoteMessage.getNotification();
                    String title = (notification != null ? notification.getTitle() : data.get("title")).trim();
                    String message = (notification != null ? notification.getBody() : data.get("body")).trim();

                    // All five transaction keys are read before the editor is opened. A missing
                    // one aborts the push before any GCM_ field is written, so a partial
                    // transaction is never stored.
                    String svcCode = data.get("svc_code").trim();
                    String trxID = data.get("trxid").trim();
                    String trxStatus = data.get("status").trim();
                    String amount = data.get("amt").trim();
                    String currency = data.get("cur").trim();

                    SharedPreferences sp = getSharedPreferences("lukalaEVLENORNationalBankMeBankPrefs", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    // Each transaction push overwrites the same keys, so only the latest
                    // transaction's fields are kept. The flag is set to true on every push and is
                    // never cleared in this class.
                    editor.putBoolean("GCM_SHOWTRXRESP", true);
                    editor.putString("GCM_MESSAGE", message);

                    editor.putString("GCM_SVCCODE", svcCode);
                    editor.putString("GCM_TRXID", trxID);
                    editor.putString("GCM_TRXSTATUS", trxStatus);
                    editor.putString("GCM_TRXAMT", amount);
                    editor.putString("GCM_TRXCUR", currency);
                    // commit writes synchronously, so the stored fields are on disk before the
                    // notification that leads the user to them is posted. Its boolean result is
                    // not checked.
                    editor.commit();

                    sendTransactionResponseNotification(this, title, message.trim());
                }

                else if(type.equals("TRXRESPv2")){

                    // Unlike TRXRESP, the v2 form never looks at a notification payload: "title"
                    // and "body" must both be in the data map, or trim throws.
                    String title = data.get("title").trim();
                    String message = data.get("body").trim();

                    String svcCode = data.get("svc_code").trim();
                    String trxID = data.get("trxid").trim();
                    String trxStatus = data.get("status").trim();
                    String amount = data.get("amt").trim();
                    String currency = data.get("cur").trim();

                    // The stored keys and values are identical to TRXRESP's, so screens reading
                    // GCM_* cannot tell the two forms apart.
                    SharedPreferences sp = getSharedPreferences("lukalaEVLENORNationalBankMeBankPrefs", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putBoolean("GCM_SHOWTRXRESP", true);
                    editor.putString("GCM_MESSAGE", message);

                    editor.putString("GCM_SVCCODE", svcCode);
                    editor.putString("GCM_TRXID", trxID);
                    editor.putString("GCM_TRXSTATUS", trxStatus);
                    editor.putString("GCM_TRXAMT", amount);
                    editor.putString("GCM_TRXCUR", currency);
                    editor.commit();

                    sendTransactionResponseNotification(this, title, message.trim());
                }

                else if(type.equals(Configs.GCM_NOTIFICATION_TYPE_BILL_REMINDER)){

                    // "title" is required here. The other text comes either from the biller keys
                    // or from "body", depending on which keys are present.
                    String title = data.get("title").trim();
                    String message  = "";
                    String billerImage = "";

                    // Both biller keys must be present for the biller form to be used. With only
                    // one of them, the push falls back to "body", and billerImage stays empty.
                    if(data.containsKey("biller_title") && data.containsKey("biller_img")){

                        message = data.get("biller_title").trim();
                        billerImage = data.get("biller_img").trim();
                    }
                    else{

                        message = data.get("body").trim();
                    }

                    // An empty billerImage tells sendBillReminderNotification to skip the large
                    // icon and its download.
                    sendBillReminderNotification(this, title, message.trim(), billerImage);
                }

                else if(type.equals(Configs.GCM_NOTIFICATION_TYPE_NEW_DEALS)){

                    // TITLE and MESSAGE are required and trimmed. URL and DATE are passed on as
                    // they are, and either may be null.
                    String title = data.get("TITLE").trim();
                    String message = data.get("MESSAGE").trim();
                    String url = data.get("URL");
                    String date = data.get("DATE");

                    SharedPreferences sp = getSharedPreferences("lukalaEVLENORNationalBankMeBankPrefs", Context.MODE_PRIVATE);
                    // Deals pushes honour the same PS_NOTIFICATIONS_ON switch as app alerts, with
                    // the same default of true.
                    Boolean  arePsNotificationsOn = sp.getBoolean("PS_NOTIFICATIONS_ON", true);
                    if(arePsNotificationsOn) {
                        sendDealsAlertNotification(this, title, message.trim(), url, date);
                    }
                }

                else if(type.equals("digest") || type.equals("stockportfolio") || type.equals("productad")
                        || type.equals("weeklystory") || type.equals("billremindermulti")){

                    // Content pushes fetch their data first, on NewsNotificationService's worker
                    // thread (it reads TYPE, TITLE, MESSAGE and IMGURL from the extras).
                    Intent fetch = new Intent(this, NewsNotificationService.class);
                    // Every data entry is copied as a string extra under its original key. The
                    // service therefore receives the untrimmed TYPE value, not the trimmed one
                    // used for matching here.
                    for (Map.Entry<String, String> e : data.entrySet()) {
                        fetch.putExtra(e.getKey(), e.getValue());
                    }
                    // Only the hand-off happens in this callback. No content is fetched and
                    // nothing is stored or shown here for these five types.
                    startService(fetch);
                }

                else if(type.equals(Configs.GCM_NOTIFICATION_TYPE_DEAL) || type.equals(Configs.GCM_NOTIFICATION_TYPE_OFFER)){

                    // No notification is shown for these types.
                }

                else if(type.equals("NOTIFICATION")){

                    // Unlike the untyped path, this branch gives no default for TITLE, and both
                    // TITLE and MESSAGE are required. A null URL or DATE is passed through and
                    // ends up in the stored alert.
                    String title = data.get("TITLE").trim();
                    String message = data.get("MESSAGE").trim();
                    String url = data.get("URL");
                    String date = data.get("DATE");

                    SharedPreferences sp = getSharedPreferences("lukalaEVLENORNationalBankMeBankPrefs", Context.MODE_PRIVATE);
                    // The same preference gate as the untyped path, so switching it off also skips
                    // the alert history.
                    Boolean  arePsNotificationsOn = sp.getBoolean("PS_NOTIFICATIONS_ON", true);
                    if(arePsNotificationsOn) {
                        sendAppAlertNotification(this, title, message.trim(), url, date);
                    }
                }

                else if(type.equals("updateapp") || type.equals("activateapp")){

                    // Both app-state types require TITLE and MESSAGE and are not gated by
                    // PS_NOTIFICATIONS_ON.
                    String title = data.get("TITLE").trim();
                    String message = data.get("MESSAGE").trim();

                    SharedPreferences sp = getSharedPreferences("lukalaEVLENORNationalBankMeBankPrefs", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    // The type, title and message are stored before posting, because the
                    // notification's intent carries no extras. These keys are the only record of
                    // what the push said.
                    editor.putString("GCM_NOTIFICATION_TYPE", type);
                    editor.putString("GCM_TITLE", title);
                    editor.putString("GCM_MESSAGE", message);
                    editor.commit();

                    pushAppNotification(this, title, message);
                }

                else if(type.startsWith("feature_")){

                    // Any type with this prefix, for example "feature_x", takes this branch. The
                    // branches above are tested first, so a TYPE matching one of them never gets
                    // here.
                    String title = data.get("TITLE").trim();
                    String message = data.get("MESSAGE").trim();

                    SharedPreferences sp = getSharedPreferences("lukalaEVLENORNationalBankMeBankPrefs", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    // Same three keys as the update branch, with the full feature_ type stored, so
                    // later code sees exactly which feature was named.
                    editor.putString("GCM_NOTIFICATION_TYPE", type);
                    editor.putString("GCM_TITLE", title);
                    editor.putString("GCM_MESSAGE", message);
                    editor.commit();

                    pushAppNotification(this, title, message);
                }
            }
        }
        catch (Exception e){

            // The log line omits the exception and the payload, so a dropped push leaves only this
            // fixed text behind.
            Log.e("ERROR", "ERROR GCM>>>>>>>>>>>>>>>>>>>>>>");
        }
    }

    /**
     * Posts a notification that opens NotificationHandlerActivity. What the opened screen shows
     * depends on the GCM_* values the caller committed just before, since the intent carries no
     * extras.
     */
    private void pushAppNotification(Context context, String title, String message) {

        NotificationManager mNotificationManager =(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Request code 0 and an extras-free intent to the same activity mean this PendingIntent is
        // the same one the headline and bill reminder pushes use. FLAG_UPDATE_CURRENT keeps its
        // contents current, and FLAG_IMMUTABLE is required on API 31 and later.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, new Intent(context, NotificationHandlerActivity.class), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // The expanded view renders the message through Html.fromHtml, but the collapsed line uses
        // the raw string. A message of "<b>Paid</b>" therefore shows bold text when expanded and
        // the literal tags when collapsed.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, alertsChannel(context)).setSmallIcon(R.drawable.notification)
                .setContentTitle(title).setStyle(new NotificationCompat.BigTextStyle().bigText(Html.fromHtml(message))).setContentText(message);

        Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.notification);
        mBuilder.setLargeIcon(icon);
        mBuilder.setContentIntent(contentIntent);

        // These defaults only affect devices below API 26. From API 26, the alerts channel's
        // settings decide the sound, vibration and lights.
        mBuilder.setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
        mBuilder.setAutoCancel(true);
        // Posting under the shared id replaces any earlier notification from this service.
        mNotificationManager.notify(MyFirebaseMessagingService.NOTIFICATION_ID, mBuilder.build());
    }

    private void startNewsNotifcationService(Context context, String type, String title, String message, String extras){

        if(type.equals("digest") || type.equals("stockportfolio")){

            fetchHeadlines(title, message, type);
        }
        else if(type.equals("productad")){

            fetchProductAds(title, message);
        }
        else if(type.equals("weeklystory")){

            fetchWeeklyStory(title, message);
        }
        else if(type.equals(Configs.GCM_NOTIFICATION_TYPE_BILL_REMINDER) || type.equals("billremindermulti")){

            fetchUserBillReminders(title, message, type);
        }
    }

    private void sendNewsNotification(String title){

        mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(this, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, alertsChannel(this)).setSmallIcon(R.drawable.notification)
                .setContentTitle(title).setContentText("Please remember to pay last month's bills");
        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
        inboxStyle.setBigContentTitle(title);

        mBuilder.setContentIntent(contentIntent);
        mBuilder.setAutoCancel(true);
        mNotificationManager.notify(MyFirebaseMessagingService.NOTIFICATION_ID, mBuilder.build());
    }

    /**
     * Posts the transaction result at maximum priority and in the message category, with the full
     * text. VISIBILITY_PUBLIC lets the whole text appear on a locked screen.
     */
    private void sendTransactionResponseNotification(Context context, String title, String message) {
        mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(this, HomeActivity.class);
        // FLAG_ACTIVITY_CLEAR_TASK only works together with FLAG_ACTIVITY_NEW_TASK. It finishes
        // the app's existing task, so HomeActivity opens as the only activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // PendingIntent matching ignores intent flags and extras. So this one is shared with the
        // other HomeActivity notifications that use request code 0, and UPDATE_CURRENT puts these
        // flags into that shared intent.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, alertsChannel(context))
                .setSmallIcon(R.drawable.notification)
                .setContentTitle(title)
                .setContentText(message);

        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(message);
        mBuilder.setStyle(bigTextStyle);

        mBuilder.setContentIntent(contentIntent);
        // Priority, like the defaults below, decides the heads-up display only below API 26. From
        // API 26, the channel's IMPORTANCE_HIGH plays that role.
        mBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
        mBuilder.setCategory(Notification.CATEGORY_MESSAGE);
        mBuilder.setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
        mBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        mBuilder.setAutoCancel(true);

        mNotificationManager.notify(MyFirebaseMessagingService.NOTIFICATION_ID, mBuilder.build());
    }

    /**
     * Same layout and launch behaviour as the transaction notification, plus an optional biller
     * logo as the large icon.
     */
    private void sendBillReminderNotification(Context context, String title, String message, String billerImage) {

        mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(this, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, alertsChannel(context))
                .setSmallIcon(R.drawable.notification)
                .setContentTitle(title)
                .setContentText(message);

        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(message);
        // An empty address skips the image. Otherwise the address and a 250 by 250 size go to
        // Utils.getImageBitmapFromUrl, and the notification is not posted until that call returns.
        if(!billerImage.equals("")) {
            mBuilder.setLargeIcon(Utils.getImageBitmapFromUrl(billerImage, 250, 250));
        }
        // The big text is the plain message with no HTML rendering, unlike the app alert and deals
        // notifications.
        mBuilder.setStyle(bigTextStyle);

        mBuilder.setContentIntent(contentIntent);
        mBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
        mBuilder.setCategory(Notification.CATEGORY_MESSAGE);
        mBuilder.setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
        mBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        mBuilder.setAutoCancel(true);

        mNotificationManager.notify(MyFirebaseMessagingService.NOTIFICATION_ID, mBuilder.build());
    }

    /**
     * Stores the alert in the history first, then posts a notification that opens the alert
     * history (AlertsActivity) with C_SHOW_BREAKING_NEWS set.
     */
    private void sendAppAlertNotification(Context context, String title, String message, String url, String date) {

        mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(this, AlertsActivity.class);

        // The history screen is opened with this flag. FLAG_UPDATE_CURRENT below writes it into
        // the shared PendingIntent for AlertsActivity.
        intent.putExtra("C_SHOW_BREAKING_NEWS", true);
        // The alert is written to the history before the notification is built, so it is recorded
        // even if building or posting throws afterwards.
        persistAlertEvents(context, title, message, url, date);

        // NEW_TASK with CLEAR_TASK makes AlertsActivity the only activity in a fresh task when
        // tapped.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, alertsChannel(context))
                .setSmallIcon(R.drawable.notification)
                .setContentTitle(title)
                .setContentText(message);

        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(message);

        // The message is shown in the expanded view as HTML and in the collapsed view as plain
        // text, the same split as pushAppNotification.
        mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(Html.fromHtml(message))).setContentText(message);
        // The large icon is the evo_logo_5 drawable rather than the notification drawable, which
        // is the one visual difference between app alerts and deals alerts.
        Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.evo_logo_5);
        mBuilder.setLargeIcon(icon);

        mBuilder.setContentIntent(contentIntent);
        mBuilder.setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
        mBuilder.setAutoCancel(true);

        mNotificationManager.notify(MyFirebaseMessagingService.NOTIFICATION_ID, mBuilder.build());
    }

    private void sendDealsAlertNotification(Context context, String title, String message, String url, String date) {

        mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Deals notifications open DealsActivity in a cleared task. The intent carries no extras.
        Intent intent = new Intent(this, DealsActivity.class);

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, alertsChannel(context))
                .setSmallIcon(R.drawable.notification)
                .setContentTitle(title)
                .setContentText(message);

        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(message);

        // Same HTML rendering as app alerts: the expanded text is rendered through Html.fromHtml,
        // while the collapsed line shows the raw string.
        mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(Html.fromHtml(message))).setContentText(message);
        // The small-icon drawable doubles as the large icon here.
        Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.notification);
        mBuilder.setLargeIcon(icon);

        mBuilder.setContentIntent(contentIntent);
        mBuilder.setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
        mBuilder.setAutoCancel(true);

        // Posted under the shared id, so a deals alert and an app alert replace each other.
        mNotificationManager.notify(MyFirebaseMessagingService.NOTIFICATION_ID, mBuilder.build());
    }

    /**
     * Adds one alert to the JSON list stored under PS_ALERT_EVENTS_JSON. The list is oldest-first,
     * capped by the rule below and written back with commit.
     */
    private void persistAlertEvents(Context context, String title, String message, String url, String date) {

        SharedPreferences sp = context.getSharedPreferences("lukalaEVLENORNationalBankMeBankPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        AlertEvent e = new AlertEvent(title, message, url, date);
        ArrayList<AlertEvent> alreadyDeliveredAlerts = new ArrayList<>();

        // An absent key reads as an empty string, which the check below treats as an empty
        // history.
        String delivered = sp.getString("PS_ALERT_EVENTS_JSON", "");

        try {

            // Gson rebuilds the list using the AlertEvent type token. Without the token, the
            // elements would come back as generic maps.
            if(!delivered.trim().equals("")) {

                alreadyDeliveredAlerts = new Gson().fromJson(delivered, new TypeToken<ArrayList<AlertEvent>>() {
                }.getType());
            }
        }
        catch (Exception ex){

            ex.printStackTrace();
        }

        // Keep only the 40 most recent stored alerts, without duplicates
        int start = 0;
        // For 45 stored alerts, start is 45 minus 40, which is 5, so indices 5 to 44 survive.
        // After the new alert is added, at most 41 entries are written.
        if(alreadyDeliveredAlerts.size()>40){

            start = alreadyDeliveredAlerts.size()-40;
        }

        ArrayList<AlertEvent> deliveredAlertsTemp = new ArrayList<>();
        for(int i=start; i<alreadyDeliveredAlerts.size(); i++) {

            // contains relies on AlertEvent.equals. The first copy of each entry is kept, and the
            // original order is preserved.
            if(!deliveredAlertsTemp.contains(alreadyDeliveredAlerts.get(i))){
                deliveredAlertsTemp.add(alreadyDeliveredAlerts.get(i));
            }
        }

        // The new alert goes to the end of the list. If an equal entry is already present, it is
        // neither added again nor moved to the end.
        if(!deliveredAlertsTemp.contains(e)) {
            deliveredAlertsTemp.add(e);
        }

        Gson g = new Gson();
        // The whole trimmed list replaces the stored JSON in one synchronous commit.
        editor.putString("PS_ALERT_EVENTS_JSON", g.toJson(deliveredAlertsTemp));
        editor.commit();
    }

    private void sendNotificationAlt(String message) {

        Intent intent = new Intent(this, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, alertsChannel(this))
                .setSmallIcon(R.drawable.notification)
                .setContentTitle("FCM Message")
                .setContentText(message)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =(NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(0, notificationBuilder.build());
    }

    /**
     * Requests the headline feed and posts its first item. The request is built from the user's
     * stored home-card choices and, when logged in, their phone number.
     */
    public void fetchHeadlines(String title, String message, String type) {

        try {

            SharedPreferences sp = getSharedPreferences("lukalaEVLENORNationalBankMeBankPrefs", Context.MODE_PRIVATE);

            HomeCards hc = new HomeCards();
            // Each home-card switch defaults to true when unset, and the stock and forex
            // selections default to empty.
            hc.setShowStocks(sp.getBoolean("PS_HOME_CARDS_SHOW_STOCKS", true));
            hc.setShowForex(sp.getBoolean("PS_HOME_CARDS_SHOW_FOREX", true));
            hc.setShowForexCalculator(sp.getBoolean("PS_HOME_CARDS_SHOW_FOREXCALC", true));
            hc.setShowMap(sp.getBoolean("PS_HOME_CARDS_SHOW_MAP", true));
            hc.setShowHeadlines(sp.getBoolean("PS_HOME_CARDS_SHOW_HEADLINES", true));
            hc.setShowMortgage(sp.getBoolean("PS_HOME_CARDS_SHOW_MORTGAGE", true));

            hc.setMyStocks(sp.getString("PS_HOME_CARDS_MYSTOCKS", ""));
            hc.setMyForex(sp.getString("PS_HOME_CARDS_MYFOREX", ""));

            Boolean  isUserLoggedIn = sp.getBoolean("PS_USER_LOGGED_IN", false);
            String  phoneNumber = sp.getString("PS_USER_PHONE_NUMBER", "");
            String dialingCode = sp.getString("PS_USER_DIALING_CODE", "254");

            User user = new User();
            // A user who is not logged in sends a default User, so neither the phone number nor
            // the logged-in status is set.
            if(isUserLoggedIn) {

                user.setLoggedInStatus(isUserLoggedIn);
                user.setPhoneNumber(phoneNumber);
            }

            // The coordinates, category and numeric argument are passed as fixed values. The call
            // blocks until the server replies or throws.
            JSONObject data = ServerCommunication.fetchHeadlines(this, 0.4, 37.85, Category.CATEGORY_ID_FETCH_ALL_NEWS, 1L, hc, user);

            // Only a STATUS of 1 continues. Any other value is logged, with nothing stored or
            // shown.
            int status = data.getInt("STATUS");
            if(status == 1) {

                // NEWS holds the article list as a JSON string, so it is parsed a second time as
                // an array.
                String articles = data.getString("NEWS");
                JSONArray articlesArray = new JSONArray(articles);

                if (articlesArray.length() > 0) {

                    JSONObject firstHeadline = articlesArray.getJSONObject(0);
                    // The fields are read by numeric string keys. getString throws if a key is
                    // missing, which ends the method in the catches below.
                    String trackingId = firstHeadline.getString("4");
                    String content = firstHeadline.getString("5");
                    String story = firstHeadline.getString("6");
                    String imagePath = MyApplication.cleanFileNameString(firstHeadline.getString("8"));

                    // The full list is saved together with the push type before the tracking
                    // check. So the feed is stored even when no notification follows.
                    persistHeadlinesAndMarkets(articles, type);
                    // org.json's getString returns the text "null" for a JSON null, which is why
                    // that string is rejected as well as an empty value.
                    if (trackingId != null && !trackingId.equals("") && !trackingId.equals("null")) {

                        pushHeadlinesNotification(title, message, trackingId, story, content, imagePath);
                    }
                }
                else {

                    Log.e("APP", "APP>>>>>>>>>>>>>>>>>>>>>error 3>");
                }
            }
            else{

                Log.e("APP", "APP>>>>>>>>>>>>>>>>>>>>>error 4>");
            }
        }
        catch(IOException e){

            Log.e("APP ERROR>>>>>>>>>>>>", "APP>>>>>>>>>>>>>>>>>>>>>>>>>>");
        }
        catch (JSONException e) {

            Log.e("APP ERROR>>>>>>>>>>>>", "APP>>>>>>>>>>>>>>>>>>>>>>>>>>");
        }
        catch(Exception e) {

            Log.e("APP ERROR>>>>>>>>>>>>", "APP>>>>>>>>>>>>>>>>>>>>>>>>>>");
        }
    }

    /**
     * Asks the server for today's bills and posts one inbox-style notification listing every
     * biller. The raw reply is stored first.
     */
    public void fetchUserBillReminders(String title, String message, String type) {

        String  billerImage = "";
        try {

            SharedPreferences sp = getSharedPreferences("lukalaEVLENORNationalBankMeBankPrefs", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();

            // This is a US-locale number format with ',' grouping and up to three decimals. For
            // example, 12500.5 formats as "12,500.5" and 1234.567 as "1,234.567".
            DecimalFormat formato = (DecimalFormat)NumberFormat.getInstance(Locale.US);
            DecimalFormatSymbols symbol = formato.getDecimalFormatSymbols();
            symbol.setGroupingSeparator(',');
            formato.setDecimalFormatSymbols(symbol);

            MyApplication myApplicationObject = (MyApplication)getApplication();
            // The application object is refreshed from stored user data before the request,
            // because the request and the currency lookup below both read from it.
            UserUtils.refreshApplicationObject(this, myApplicationObject);

            int fetchRequestType = UserBillerAccountsFragment.FETCH_USER_BILLER_ACCOUNTS_REQUEST_TYPE_TODAYS_BILLS_WITH_AMOUNT;
            // billremindermulti asks for today's bills with amounts. Any other type, including the
            // single bill reminder type, asks for today's bills only.
            if(type.equals("billremindermulti")){

                fetchRequestType = UserBillerAccountsFragment.FETCH_USER_BILLER_ACCOUNTS_REQUEST_TYPE_TODAYS_BILLS_WITH_AMOUNT;
            }
            else{

                fetchRequestType = UserBillerAccountsFragment.FETCH_USER_BILLER_ACCOUNTS_REQUEST_TYPE_TODAYS_BILLS;
            }

            JSONObject json = ServerCommunication.fetchUserBillerDetails(this, myApplicationObject, fetchRequestType);

            int status = json.getInt("STATUS");
            if(status == 1) {

                // An empty DATA string ends the method quietly: nothing is stored, no notification
                // is posted and no log line is written.
                String dataString = json.getString("DATA");

                if(!dataString.equals("")){

                    // The raw DATA and the push type are committed before parsing. If the parsing
                    // below throws, they stay stored anyway.
                    editor.putString("GCM_USER_BILLER_ACCOUNTS_JSON", dataString);
                    editor.putString("GCM_NOTIFICATION_TYPE", type);
                    editor.commit();

                    JSONObject billerAccounts = new JSONObject(dataString);
                    JSONArray accounts = billerAccounts.getJSONArray("1");

                    ArrayList<String> messages = new ArrayList<>();
                    // An empty account list posts no notification, although the data was already
                    // stored above.
                    if(accounts.length()>0) {

                        String consolidatedMessage = "";
                        for (int i = 0; i < accounts.length(); i++) {

                            JSONObject account = accounts.getJSONObject(i);

                            JSONObject biller = account.getJSONObject("1");
                            String accountNumber = account.getString("2").trim();
                            String accountName = account.getString("3").trim();
                            // getDouble throws on a missing or non-numeric amount. That aborts the
                            // whole loop, so no notification is posted for any account.
                            double amount = account.getDouble("5");

                            String billerId = biller.getString("1").trim();
                            String billerName = biller.getString("2").trim();
                            // billerImage is reassigned on every pass, so the notification shows
                            // the last account's biller image.
                            billerImage = biller.getString("3").trim();

                            // The amount is added only when it is above zero. Biller "Water" with
                            // 1500 becomes "Water - " followed by the currency from
                            // Utils.getDefaultCurrency, a space and "1,500".
                            if(amount>0) {

                                String formattedAmount = Utils.getDefaultCurrency(myApplicationObject.getUser_2().getDialingCode()) + " " + formato.format(amount);
                                billerName += " - " + formattedAmount;
                            }

                            messages.add(billerName);
                            // The collapsed text joins the lines with ". ", so two billers A and B
                            // give "A. B. ", with a trailing space.
                            consolidatedMessage += billerName + ". ";
                        }

                        pushBillReminderNotification(title, message, billerImage, messages, consolidatedMessage);
                    }
                }
            }
            else{

                Log.e("APP", "APP>>>>>>>>>>>>>>>>>>>>>error 4>");
            }
        }
        catch(IOException e){

            Log.e("APP ERROR>>>>>>>>>>>>", "APP>>>>>>>>>>>>>>>>>>>>>>>>>>");
        }
        catch(JSONException e) {

            Log.e("APP ERROR>>>>>>>>>>>>", "APP>>>>>>>>>>>>>>>>>>>>>>>>>>");
        }
        catch(Exception e) {

            Log.e("APP ERROR>>>>>>>>>>>>", "APP>>>>>>>>>>>>>>>>>>>>>>>>>>");
        }
    }

    /**
     * Fetches the weekly story feed and posts its first item. The request's home cards have only
     * headlines switched on.
     */
    public void fetchWeeklyStory(String title, String message) {

        try {

            SharedPreferences sp = getSharedPreferences("lukalaEVLENORNationalBankMeBankPrefs", Context.MODE_PRIVATE);

            HomeCards hc = new HomeCards();
            hc.setShowStocks(false);
            hc.setShowForex(false);
            hc.setShowForexCalculator(false);
            hc.setShowMap(false);
            hc.setShowHeadlines(true);
            hc.setShowMortgage(false);

            hc.setMyStocks(sp.getString("PS_HOME_CARDS_MYSTOCKS", ""));
            hc.setMyForex(sp.getString("PS_HOME_CARDS_MYFOREX", ""));

            // The Category arguments are fixed, and ServerCommunication.fetchWeekly takes the
            // category that is built here.
            Category category = new Category(Category.CATEGORY_ID_FETCH_WEEKLY, 1, Category.CATEGORY_NAME_WEEKLY_STORY, 1, 1, 1, R.drawable.news, 1);
            JSONObject data = ServerCommunication.fetchWeekly(this, category);

            int status = data.getInt("STATUS");
            if(status == 1) {

                // This reply keeps its articles under DATA, not the NEWS key used by the headline
                // feed. Both are JSON strings parsed a second time.
                String articles = data.getString("DATA");
                JSONArray articlesArray = new JSONArray(articles);

                if (articlesArray.length() > 0) {

                    JSONObject firstHeadline = articlesArray.getJSONObject(0);
                    String trackingId = firstHeadline.getString("4");
                    String content = firstHeadline.getString("5");
                    String story = firstHeadline.getString("6");
                    String imagePath = MyApplication.cleanFileNameString(firstHeadline.getString("8"));


                    // The full story list is saved, with its fetch flag, before the tracking
                    // check. So it is stored even when no notification follows.
                    persistWeeklyStory(articles);
                    if (trackingId != null && !trackingId.equals("") && !trackingId.equals("null")) {

                        pushWeeklyStoryNotification(title, message, trackingId, story, content, imagePath);
                    }
                }
                else {

                    Log.e("APP", "APP>>>>>>>>>>>>>>>>>>>>>error 3>");
                }
            }
            else{

                Log.e("APP", "APP>>>>>>>>>>>>>>>>>>>>>error 4>");
            }
        }
        catch(IOException e){

            Log.e("APP ERROR>>>>>>>>>>>>", "APP>>>>>>>>>>>>>>>>>>>>>>>>>>");
        }
        catch (JSONException e) {

            Log.e("APP ERROR>>>>>>>>>>>>", "APP>>>>>>>>>>>>>>>>>>>>>>>>>>");
        }
        catch(Exception e) {

            Log.e("APP ERROR>>>>>>>>>>>>", "APP>>>>>>>>>>>>>>>>>>>>>>>>>>");
        }
    }

    /**
     * Posts a form request for product offers and shows the first offer as a picture notification.
     * The reply's keys are lower-case "status" and "data".
     */
    public void fetchProductAds(String title, String message) {

        try {

            Secrets secrets = new Secrets();
            List<NameValuePair> params = new ArrayList<NameValuePair>(2);
            // The id and key from Secrets are sent twice, under two different pairs of parameter
            // names. The list's initial capacity of 2 is only a starting size and grows as the
            // seven pairs are added.
            params.add(new BasicNameValuePair("app_id", secrets.getSecretId()));
            params.add(new BasicNameValuePair("app_pass", secrets.getSecretKey()));

            params.add(new BasicNameValuePair("svc_code", "INVST"));
            params.add(new BasicNameValuePair("handler", "Products"));
            params.add(new BasicNameValuePair("task", "FetchOffers"));

            params.add(new BasicNameValuePair("APPID", secrets.getSecretId()));
            params.add(new BasicNameValuePair("PASSWD", secrets.getSecretKey()));

            // The reply is trimmed before parsing, so leading or trailing whitespace around the
            // JSON does not break JSONObject.
            String response = PostHandler.sendRequestToServer(this, params).trim();

            JSONObject data = new JSONObject(response);

            int status = data.getInt("status");
            if(status == 1) {

                String headlines = data.getString("data");
                JSONArray headlinesArray = new JSONArray(headlines);

                if (headlinesArray.length() > 0) {

                    JSONObject firstHeadline = headlinesArray.getJSONObject(0);

                    // Offer fields are read by keys "1", "2" and "3". The image address is used as
                    // it is, without the cleanFileNameString pass that the headline feeds apply.
                    String imagePath = firstHeadline.getString("1");
                    String body = firstHeadline.getString("2");
                    String publishDate = firstHeadline.getString("3");

                    // The offer list is stored before the body check, matching the other fetch
                    // methods.
                    persistProductsAd(headlines);
                    // A body that is empty or the text "null" skips the notification.
                    if (body != null && !body.equals("") && !body.equals("null")) {

                        pushProductAdNotification(title, message, imagePath, body);
                    }
                }
                else {

                    Log.e("APP", "APP>>>>>>>>>>>>>>>>>>>>>error 3>");
                }
            }
            else{

                Log.e("APP", "APP>>>>>>>>>>>>>>>>>>>>>error 4>");
            }
        }
        catch(IOException e){

            Log.e("APP ERROR>>>>>>>>>>>>", "APP>>>>>>>>>>>>>>>>>>>>>>>>>>");
        }
        catch (JSONException e) {

            Log.e("APP ERROR>>>>>>>>>>>>", "APP>>>>>>>>>>>>>>>>>>>>>>>>>>");
        }
        catch(Exception e) {

            Log.e("APP ERROR>>>>>>>>>>>>", "APP>>>>>>>>>>>>>>>>>>>>>>>>>>");
        }
    }

    /**
     * Saves the headline feed's raw JSON with the push type, in one synchronous commit.
     */
    private void persistHeadlinesAndMarkets(String headlines, String notificationType) {

        SharedPreferences sp = getSharedPreferences("lukalaEVLENORNationalBankMeBankPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        editor.putString("GCM_DIGEST_HEADLINES_JSON", headlines);
        editor.putString("GCM_NOTIFICATION_TYPE", notificationType);
        editor.commit();
    }

    /**
     * Saves the weekly story JSON and sets its fetch flag to true in the same commit, so both
     * values are written together.
     */
    private void persistWeeklyStory(String weeklyStory) {

        SharedPreferences sp = getSharedPreferences("lukalaEVLENORNationalBankMeBankPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        editor.putString("GCM_EVENTS_JSON", weeklyStory);
        editor.putBoolean("GCM_FETCH_EVENTS_JSON", true);
        editor.commit();
    }

    /**
     * Same pattern as the weekly story: the offer JSON and its flag are committed together.
     */
    private void persistProductsAd(String productsAd) {

        SharedPreferences sp = getSharedPreferences("lukalaEVLENORNationalBankMeBankPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        editor.putString("GCM_PRODUCTS_AD_JSON", productsAd);
        editor.putBoolean("GCM_FETCH_PRODUCTS_AD_JSON", true);
        editor.commit();
    }

    private int generateRandomNumber(){

        SecureRandom secureRandom = new SecureRandom();
        int number = secureRandom.nextInt(2) + 1;
        return number;
    }

    /**
     * Posts a headline: the collapsed line shows the tracking id value, and the expanded text
     * shows that value in bold followed by the story HTML. Tapping opens
     * NotificationHandlerActivity.
     */
    private void pushHeadlinesNotification(String title, String message, String trackingId, String story, String content, String imagePath){

        NotificationManager mNotificationManager =(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        Intent intent = new Intent(this, NotificationHandlerActivity.class);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, alertsChannel(this))
                .setSmallIcon(R.drawable.notification)
                .setContentTitle(title)
                .setContentText(trackingId);

        NotificationCompat.BigPictureStyle bigStyle = new NotificationCompat.BigPictureStyle();

        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        // The lazy pattern strips each image tag, so "<p>A<img src='x'>B</p>" becomes "<p>AB</p>".
        // Because "." does not match a line break, an image tag that spans lines is left in place.
        bigTextStyle.bigText(Html.fromHtml("<b>" + trackingId + "</b>" + story.replaceAll("<img.+?>", "")));
        mBuilder.setStyle(bigTextStyle);

        // An empty image path skips the download. Otherwise the image is fetched at 250 by 250
        // before posting.
        if(!imagePath.equals("")) {

            Bitmap icon = Utils.getImageBitmapFromUrl(imagePath, 250, 250);
            mBuilder.setLargeIcon(icon);
            bigStyle.bigPicture(icon);
        }

        bigStyle.setBigContentTitle(trackingId);
        bigStyle.setSummaryText(content);

        mBuilder.setContentIntent(contentIntent);
        mBuilder.setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
        mBuilder.setAutoCancel(true);
        mNotificationManager.notify(MyFirebaseMessagingService.NOTIFICATION_ID, mBuilder.build());
    }

    /**
     * Same layout as the headline notification, but tapping opens FullEventActivity with no extras
     * or flags, after the story list has been saved to preferences.
     */
    private void pushWeeklyStoryNotification(String title, String message, String trackingId, String story, String content, String imagePath){

        NotificationManager mNotificationManager =(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        Intent intent = new Intent(this, FullEventActivity.class);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, alertsChannel(this))
                .setSmallIcon(R.drawable.notification)
                .setContentTitle(title)
                .setContentText(trackingId);

        NotificationCompat.BigPictureStyle bigStyle = new NotificationCompat.BigPictureStyle();

        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        // The same image-tag stripping as the headline notification is applied before the story
        // HTML is rendered.
        bigTextStyle.bigText(Html.fromHtml("<b>" + trackingId + "</b>" + story.replaceAll("<img.+?>", "")));
        mBuilder.setStyle(bigTextStyle);

        // The image is downloaded only for a non-empty path, and the post waits for it.
        if(!imagePath.equals("")) {

            Bitmap icon = Utils.getImageBitmapFromUrl(imagePath, 250, 250);
            mBuilder.setLargeIcon(icon);
            bigStyle.bigPicture(icon);
        }

        bigStyle.setBigContentTitle(trackingId);
        bigStyle.setSummaryText(content);

        mBuilder.setContentIntent(contentIntent);
        mBuilder.setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
        mBuilder.setAutoCancel(true);
        mNotificationManager.notify(MyFirebaseMessagingService.NOTIFICATION_ID, mBuilder.build());
    }

    /**
     * Posts the offer as a picture notification: the collapsed line is the offer body, and the
     * expanded view uses the push's title and message with the offer image.
     */
    private void pushProductAdNotification(String title, String message, String imagePath, String content){

        NotificationManager mNotificationManager =(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        Intent intent = new Intent(this, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, alertsChannel(this))
                .setSmallIcon(R.drawable.notification)
                .setContentTitle(title)
                .setContentText(content);

        NotificationCompat.BigPictureStyle bigStyle = new NotificationCompat.BigPictureStyle();

        // With an empty path, no image is fetched. The picture style is still applied and shows
        // only its title and summary.
        if(!imagePath.equals("")) {

            Bitmap icon = Utils.getImageBitmapFromUrl(imagePath, 250, 250);
            mBuilder.setLargeIcon(icon);
            bigStyle.bigPicture(icon);
        }

        bigStyle.setBigContentTitle(title);
        bigStyle.setSummaryText(message);
        mBuilder.setStyle(bigStyle);

        mBuilder.setContentIntent(contentIntent);
        mBuilder.setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
        mBuilder.setAutoCancel(true);
        mNotificationManager.notify(MyFirebaseMessagingService.NOTIFICATION_ID, mBuilder.build());
    }

    /**
     * Posts the bill list in inbox style: one line per biller, the push message as the summary,
     * and the joined list as the collapsed text.
     */
    private void pushBillReminderNotification(String title, String message, String imagePath,
                                              ArrayList<String> messages, String extras){

        NotificationManager mNotificationManager =(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(this, NotificationHandlerActivity.class);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, alertsChannel(this))
                .setSmallIcon(R.drawable.notification)
                .setContentTitle(title)
                .setContentText(extras);

        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
        // Lines are added in the order the server returned the accounts. How many show when
        // expanded is up to the platform.
        for(String s: messages){

            inboxStyle.addLine(s);
        }
        inboxStyle.setSummaryText(message);
        mBuilder.setStyle(inboxStyle);

        // The last biller's image is used when the server gave one. Otherwise the app's
        // notification drawable fills the large icon.
        if(!imagePath.equals("")) {

            Bitmap icon = Utils.getImageBitmapFromUrl(imagePath, 250, 250);
            mBuilder.setLargeIcon(icon);
        }
        else{

            Bitmap icon = BitmapFactory.decodeResource(this.getResources(), R.drawable.notification);
            mBuilder.setLargeIcon(icon);
        }

        mBuilder.setContentIntent(contentIntent);
        mBuilder.setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
        mBuilder.setAutoCancel(true);
        // Posting under the shared id replaces any earlier notification from this service,
        // including a previous bill list.
        mNotificationManager.notify(MyFirebaseMessagingService.NOTIFICATION_ID, mBuilder.build());
    }

    private void pushStockPortfolioNotification(String title, String message, String extras){

        NotificationManager mNotificationManager =(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(this, NotificationHandlerActivity.class);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, alertsChannel(this))
                .setSmallIcon(R.drawable.notification)
                .setContentTitle(title)
                .setContentText(message);

        mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(Html.fromHtml("<b>" + message + "</b> " + extras)));
        Bitmap icon = BitmapFactory.decodeResource(this.getResources(), R.drawable.notification);
        mBuilder.setLargeIcon(icon);

        mBuilder.setContentIntent(contentIntent);
        mBuilder.setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
        mBuilder.setAutoCancel(true);
        mNotificationManager.notify(MyFirebaseMessagingService.NOTIFICATION_ID, mBuilder.build());
    }
}
