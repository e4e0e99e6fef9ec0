package ke.co.nationalbank.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.util.SparseArray;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renlelix.encryption.MCrypt;
import com.renlelix.encryption.RSAEncryptor;
import com.security.Secrets;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shared helpers of the app: device and network state, keys, formatting, validation, parsing of
 * server data and preferences.
 */
public class Utils {

    private static final String PREFS_NAME = "lukalaEVLENORNationalBankMeBankPrefs";

    // ---------------------------------------------------------------- device and network state

    public static boolean isOnline(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Like isOnline, but tells the user when there is no connection.
     */
    public static boolean checkInternetConnection(Context context) {
        if (isOnline(context)) {
            return true;
        }
        Toast.makeText(context, "No internet connection. Kindly check your connection and try again.",
                Toast.LENGTH_LONG).show();
        return false;
    }

    public static boolean isGmsAvailable(Context context) {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    }

    /**
     * No Huawei Mobile Services library is on the class path, so HMS cannot be asked directly. The
     * callers use the HMS branch for devices without Google Play services (the opposite of
     * isGmsAvailable), which is what this answers.
     */
    public static boolean isHmsAvailable(Context context) {
        return !isGmsAvailable(context);
    }

    /**
     * Reads the SIM's IMSI and keeps it on the app's user. Where the device does not give it
     * (permission missing, or Android 10+ where only privileged apps may read it) "0" is used, the
     * value the app sends for every device field it does not have.
     */
    public static String getIMSI(Context context, MyApplication app) {
        String imsi = null;
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                imsi = telephonyManager.getSubscriberId();
            }
        } catch (SecurityException e) {
            Log.e("APP ERROR>>>>>>>>>>>>", "APP>>>>>>>>>>IMSI not readable: " + e);
        }
        if (imsi == null || imsi.trim().equals("")) {
            imsi = "0";
        }
        if (app != null && app.getUser_2() != null) {
            app.getUser_2().setImsi(imsi);
        }
        return imsi;
    }

    public static boolean isLocationServiceEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return false;
        }
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /** D: whether this build is debuggable. */
    public static boolean checkD(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /** E: whether the app runs on an emulator. */
    public static boolean checkE(Context context) {
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for x86")
                || Build.MANUFACTURER.contains("Genymotion")
                || Build.HARDWARE.contains("goldfish")
                || Build.HARDWARE.contains("ranchu")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || "google_sdk".equals(Build.PRODUCT);
    }

    public static void setViewAndChildrenEnabled(View view, boolean enabled) {
        view.setEnabled(enabled);
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                setViewAndChildrenEnabled(viewGroup.getChildAt(i), enabled);
            }
        }
    }

    public static void openAppOnGooglePlayStore(Activity activity) {
        openOnPlayStore(activity, activity.getPackageName());
    }

    public static void openGooglePlayServices(Activity activity) {
        openOnPlayStore(activity, GoogleApiAvailability.GOOGLE_PLAY_SERVICES_PACKAGE);
    }

    private static void openOnPlayStore(Activity activity, String packageName) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, "Google Play Store is not available on this device", Toast.LENGTH_LONG).show();
        }
    }

    // ---------------------------------------------------------------- dialogs

    private static AlertDialog.Builder dialogBuilder(Activity activity) {
        return new AlertDialog.Builder(new ContextThemeWrapper(activity,
                android.R.style.Theme_Holo_Light_Dialog_NoActionBar));
    }

    private static void openActivation(Activity activity, boolean clearTask) {
        ActivationFragment.profileFetchedBySmsReceiver = false;
        ActivationFragment.forceChangePin = false;
        ActivationFragment.initiateCheckCustomerProduct = false;
        ActivationFragment.mobileNumberTemp = "";
        Intent intent = new Intent(activity, ActivationActivity.class);
        if (clearTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        activity.startActivity(intent);
    }

    /** For a user without accounts or login: offers to activate mobile banking. */
    public static void showNotActivatedDialog(final Activity activity) {
        MyApplication app = (MyApplication) activity.getApplication();
        dialogBuilder(activity)
                .setTitle(ResponseUtils.getProfileDialog_Activate_Title(activity, app))
                .setMessage(ResponseUtils.getProfileDialog_Activate_Summary(activity, app))
                .setPositiveButton(ResponseUtils.getDialogLabel_ActivateNow(activity, app),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                openActivation(activity, false);
                            }
                        })
                .setNegativeButton(ResponseUtils.getDialogLabel_Cancel(activity, app), null)
                .show();
    }

    /**
     * For a server reply of 404 (the bank no longer knows this profile): the user logs out, the
     * stored login is cleared and activation starts again.
     */
    public static void showProfileResetDialog(final Activity activity) {
        final MyApplication app = (MyApplication) activity.getApplication();
        dialogBuilder(activity)
                .setTitle(ResponseUtils.getProfileDialog_Reactivate_Title(activity, app))
                .setMessage(ResponseUtils.getProfileDialog_Reactivate_Summary(activity, app))
                .setCancelable(false)
                .setPositiveButton(ResponseUtils.getDialogLabel_Reset(activity, app),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                SharedPreferences.Editor editor = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
                                editor.putBoolean("PS_USER_LOGGED_IN", false);
                                editor.putString("PS_USER_PHONE_NUMBER", "");
                                editor.putString("PS_USER_NAME", "");
                                editor.putString("PS_USER_IMAGE_URL", "");
                                editor.putString("PS_USER_DOB", "");
                                editor.putString("PS_USER_GENDER", "");
                                editor.putBoolean("PS_USER_LOGGED_IN_MK", false);
                                editor.putBoolean("PS_MVISA_ONBOARDED", false);
                                editor.putString("PS_MVISA_NUMBER", "");
                                editor.putString("PS_MVISA_PRIMARY_ACCOUNT", "");
                                editor.commit();
                                app.getUser_2().setLoggedInStatus(false);
                                app.getUser_2().setLoggedInMk(false);
                                app.getUser_2().setPin(null);
                                dialog.dismiss();
                                openActivation(activity, true);
                            }
                        })
                .show();
    }

    /** The demo number may look around but not transact. */
    public static void demoProfile(Activity activity, MyApplication app) {
        dialogBuilder(activity)
                .setTitle(ResponseUtils.getDemoProfileDialog_Title(activity, app))
                .setMessage(ResponseUtils.getDemoProfile_Summary(activity, app))
                .setPositiveButton(ResponseUtils.getDialogLabel_Demo(activity, app), null)
                .show();
    }

    /**
     * Reply 902: the payment continues in MasterPass with the transaction code the server issued.
     * Hands the code to the app's MasterPass screen, whose result comes back to the caller.
     */
    public static void openMasterPassModule(Activity activity, String masterpassCode) {
        Intent intent = new Intent(activity, MasterPassActivity.class);
        intent.putExtra("masterpassCode", masterpassCode);
        activity.startActivityForResult(intent, MasterPassActivity.REQUEST_CODE_MASTERPASS);
    }

    // ---------------------------------------------------------------- keys and preferences

    /** Opens an "appk"/"userk" token: {secret key, iv}, or null when it does not open. */
    private static String[] openKeyToken(String token) {
        if (token == null || token.trim().equals("")) {
            return null;
        }
        try {
            String opened = new String(new RSAEncryptor().decrypt(token.trim()), "UTF-8");
            String[] parts = opened.split(Configs.USER_KEYS_SEPARATOR);
            return parts.length == 2 ? parts : null;
        } catch (Exception e) {
            Log.e("APP ERROR>>>>>>>>>>>>", "APP>>>>>>>>>>key token not opened: " + e);
            return null;
        }
    }

    public static void updateDefaultAppKey(Context context, MyApplication app, SharedPreferences prefs) {
        String[] appKey = openKeyToken(prefs.getString("PS_APP_KEY", ""));
        if (appKey != null) {
            app.setDefaultAppSecretKey(appKey[0]);
            app.setDefaultAppIv(appKey[1]);
        }
    }

    public static boolean updateUserKeyLocally(Context context, SharedPreferences.Editor editor, MyApplication app,
            SharedPreferences prefs) {
        String[] userKey = openKeyToken(prefs.getString("PS_USER_KEY", ""));
        boolean updated = userKey != null;
        if (updated) {
            app.getUser_2().setUserSecretKey(userKey[0]);
            app.getUser_2().setUserIv(userKey[1]);
        }
        app.getUser_2().setUserKeySynced(updated);
        editor.putBoolean("PS_USER_KEY_SYNCED", updated);
        editor.commit();
        return updated;
    }

    /**
     * Applies the stored keys at once, then fetches fresh ones from the server off the main thread
     * and applies those when they arrive.
     */
    public static void updateUserKey(final Context context, final SharedPreferences.Editor editor,
            final MyApplication app, final SharedPreferences prefs) {
        updateDefaultAppKey(context, app, prefs);
        updateUserKeyLocally(context, editor, app, prefs);
        final User user = app.getUser_2();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject reply = ServerCommunication.fetchAppKey(context, app, user.getPhoneID(),
                            user.getImsi(), user.getPhoneNumber(), "0", user.getDialingCode());
                    String appKey = reply.getString("appk").trim();
                    String userKey = reply.getString("userk").trim();
                    editor.putString("PS_APP_KEY", appKey);
                    editor.putString("PS_USER_KEY", userKey);
                    editor.commit();
                    updateDefaultAppKey(context, app, prefs);
                    updateUserKeyLocally(context, editor, app, prefs);
                } catch (Exception e) {
                    Log.e("APP ERROR>>>>>>>>>>>>", "APP>>>>>>>>>>user key not fetched: " + e);
                }
            }
        }).start();
    }

    /** Keeps a user key the server sent with a reply and puts it to use. */
    public static void saveUserK(Context context, String userk) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("PS_USER_KEY", userk);
        editor.commit();
        updateUserKeyLocally(context, editor, (MyApplication) context.getApplicationContext(), prefs);
    }

    public static void saveWelcomeShownToPreferences(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean("PS_WELCOME_SCREEN_SHOWN", true);
        editor.commit();
    }

    public static String getTransactionEndpoint() {
        return new Secrets().getLiveUrl();
    }

    /**
     * A stamp unique to one request attempt (phone number and time), encrypted with the caller's
     * MCrypt; a resend of the same attempt reuses it.
     */
    public static String generateClientStamp(MyApplication app, MCrypt mcrypt) {
        String stamp = app.getUser_2().getPhoneNumber() + Configs.PARAMS_SEPARATOR + System.currentTimeMillis();
        try {
            return MCrypt.bytesToHex(mcrypt.encrypt(stamp));
        } catch (Exception e) {
            Log.e("APP ERROR>>>>>>>>>>>>", "APP>>>>>>>>>>client stamp not encrypted: " + e);
            throw new IllegalStateException("client stamp not encrypted", e);
        }
    }

    // ---------------------------------------------------------------- user and country

    /** First, middle and last name as one field, in that order. */
    public static String customerDetail(String firstName, String middleName, String surname) {
        return firstName.trim() + Configs.PARAMS_SEPARATOR + middleName.trim() + Configs.PARAMS_SEPARATOR
                + surname.trim();
    }

    /**
     * The default account of a profile's accounts object (objects of accName, accNum, accType):
     * the first bank account, or the first entry when there is none. Returned as JSON text of
     * those three keys.
     */
    public static String getDefaultUserAccount(JSONObject accounts) throws JSONException {
        JSONObject chosen = null;
        Iterator<String> keys = accounts.keys();
        while (keys.hasNext()) {
            JSONObject account = accounts.getJSONObject(keys.next());
            if (chosen == null) {
                chosen = account;
            }
            if (User.ACC_TYPE_ACCOUNT_NUMBER.equals(account.optString(User.ACC_TYPE_KEY))) {
                chosen = account;
                break;
            }
        }
        JSONObject defaultAccount = new JSONObject();
        if (chosen != null) {
            defaultAccount.put(User.ACC_NAME_KEY, chosen.getString(User.ACC_NAME_KEY));
            defaultAccount.put(User.ACC_NUM_KEY, chosen.getString(User.ACC_NUM_KEY));
            defaultAccount.put(User.ACC_TYPE_KEY, chosen.getString(User.ACC_TYPE_KEY));
        }
        return defaultAccount.toString();
    }

    /** The English name of the SIM's country (else the network's, else the device locale's). */
    public static String getUserCountry(Context context) {
        String iso = "";
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            iso = telephonyManager.getSimCountryIso();
            if (iso == null || iso.length() != 2) {
                iso = telephonyManager.getNetworkCountryIso();
            }
        }
        if (iso == null || iso.length() != 2) {
            iso = Locale.getDefault().getCountry();
        }
        return new Locale("", iso.toUpperCase(Locale.ENGLISH)).getDisplayCountry(Locale.ENGLISH);
    }

    /** The country of that name in the list, or null. */
    public static Country getCountry(Context context, ArrayList<Country> countries, String countryName) {
        for (Country country : countries) {
            if (country.getCountryName().equalsIgnoreCase(countryName.trim())) {
                return country;
            }
        }
        return null;
    }

    /** The country with that dialing code, given with or without "+", or null. */
    public static Country getDialingCodeCountry(Context context, ArrayList<Country> countries, String dialingCode) {
        String code = dialingCode.trim();
        for (Country country : countries) {
            if (country.getDialingCode().equals(code) || country.getFormattedDialingCode().equals(code)) {
                return country;
            }
        }
        return null;
    }

    /**
     * The customer's name from a reply message addressed to them ("Dear NAME, ..."); the given
     * name when the message names nobody.
     */
    public static String parseCustomerName(String message, String currentName) {
        if (message != null) {
            String text = message.trim();
            int comma = text.indexOf(',');
            if (text.toLowerCase(Locale.ENGLISH).startsWith("dear ") && comma > 5) {
                String name = text.substring(5, comma).trim();
                if (!name.equals("")) {
                    return name;
                }
            }
        }
        return currentName;
    }

    public static String getDefaultCurrency(MyApplication app) {
        return getDefaultCurrency(app.getUser_2().getDialingCode());
    }

    /** The currency of the country with this dialing code; Kenya's for any other. */
    public static String getDefaultCurrency(String dialingCode) {
        if (dialingCode == null) {
            return "KES";
        }
        switch (dialingCode.trim()) {
            case MSISDNUtils.DIALING_CODE_UGANDA:
                return "UGX";
            case MSISDNUtils.DIALING_CODE_TANZANIA:
                return "TZS";
            case MSISDNUtils.DIALING_CODE_RWANDA:
                return "RWF";
            case MSISDNUtils.DIALING_CODE_BURUNDI:
                return "BIF";
            case MSISDNUtils.DIALING_CODE_SUDAN:
                return "SDG";
            default:
                return "KES";
        }
    }

    // ---------------------------------------------------------------- images

    /** A picture file decoded no larger than needed for width x height; null if it can't be read. */
    public static Bitmap generateProfileImageBitmap(String path, int width, int height) {
        if (path == null || path.equals("")) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = calculateInSampleSizeAlt(options, width, height);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /** The largest power of two that keeps the decoded image at least reqWidth x reqHeight. */
    public static int calculateInSampleSizeAlt(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /** Downloads an image and scales it to width x height; null on any failure. Not on the main thread. */
    public static Bitmap getImageBitmapFromUrl(String imageUrl, int width, int height) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(imageUrl).openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(input);
            input.close();
            if (bitmap == null) {
                return null;
            }
            return Bitmap.createScaledBitmap(bitmap, width, height, true);
        } catch (Exception e) {
            Log.e("APP ERROR>>>>>>>>>>>>", "APP>>>>>>>>>>image not loaded: " + e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /** Whether a server image field names an image (org.json gives "null" for a JSON null). */
    public static boolean isImageSet(String image) {
        return image != null && !image.trim().equals("") && !image.trim().equals("null");
    }

    // ---------------------------------------------------------------- labels

    public static String getEnterPinLabel(MyApplication app) {
        if (app.getUser_2().loggedInMk() && !app.getUser_2().isUserLoggedIn()) {
            return "Enter KCB M-PESA PIN";
        }
        return "Enter Mobi PIN";
    }

    /**
     * The title of a transaction in the user's activity. For bill payments extra holds
     * "code*name*...", and the biller's name is shown.
     */
    public static String getTransactionServiceLabel(String serviceCode, String extra) {
        String code = serviceCode == null ? "" : serviceCode.trim();
        switch (code) {
            case ServiceUtils.SERVICE_CODE_AIRTIME_TOPUP_SELF:
            case ServiceUtils.SERVICE_CODE_AIRTIME_TOPUP_OTHER:
                return ServiceUtils.SERVICE_LABEL_AIRTIME_TOPUP;
            case ServiceUtils.SERVICE_CODE_MPESA_TRANSFER:
                return ServiceUtils.MPESA_TRANSFER_LABEL;
            case ServiceUtils.SERVICE_CODE_BANK_TO_MTN:
                return ServiceUtils.MTN_MONEY_LABEL;
            case ServiceUtils.SERVICE_CODE_BANK_TO_WALLET:
                return ServiceUtils.BANK_TO_WALLET;
            case ServiceUtils.SERVICE_CODE_BILL_PAYMENT:
            case ServiceUtils.SERVICE_CODE_ESALE_PAYMENT:
            case ServiceUtils.SERVICE_CODE_MPESA_B2B_PAY_BILL:
                if (extra != null && !extra.trim().equals("")) {
                    String[] parts = extra.split("\\*");
                    String name = parts.length > 1 ? parts[1].trim() : parts[0].trim();
                    if (!name.equals("")) {
                        return name;
                    }
                }
                return ServiceUtils.BILL_PAYMENT_LABEL;
            case ServiceUtils.SERVICE_CODE_MPESA_B2B_PAY_TILL:
                return "Buy Goods";
            case ServiceUtils.SERVICE_CODE_MPESA_B2B_BUY_AGENT_FLOAT:
                return "Buy Float";
            case ServiceUtils.SERVICE_CODE_FT:
            case ServiceUtils.SERVICE_CODE_FT_MSISDN:
            case ServiceUtils.SERVICE_CODE_MPESA_B2B_BANK_TO_BANK:
            case "PLNKA2A":
            case "PLNKA2P":
            case "PLNKA2C":
                return ServiceUtils.INTERNAL_FUNDS_TRANSFER_LABEL;
            case ServiceUtils.SERVICE_CODE_EFT:
                return ServiceUtils.EFT_LABEL;
            case ServiceUtils.SERVICE_CODE_RTGS:
                return ServiceUtils.RTGS_LABEL;
            case ServiceUtils.SERVICE_CODE_SWIFT:
                return ServiceUtils.SWIFT_LABEL;
            case ServiceUtils.SERVICE_CODE_LIPA_KARO:
                return ServiceUtils.LIPA_KARO_LABEL;
            case ServiceUtils.SERVICE_CODE_CARD_LOAD_CASH:
            case ServiceUtils.SERVICE_CODE_LOAD_OTHER_CARD:
                return ServiceUtils.LOAD_CARD_LABEL;
            case ServiceUtils.SERVICE_CODE_AGENCY_BANKING_WITHDRAWAL:
                return ServiceUtils.WITHDRAW_LABEL_AGENT;
            case ServiceUtils.SERVICE_CODE_ATM_WITHDRAWAL:
            case ServiceUtils.SERVICE_CODE_MPESA_B2B_AGENT_WITHDRAW:
                return ServiceUtils.WITHDRAW_LABEL;
            case ServiceUtils.SERVICE_CODE_M2B:
                return "Deposit";
            case ServiceUtils.SERVICE_CODE_WESTERN_UNION_RECEIVE:
                return ServiceUtils.WESTERN_UNION_RECIEVE_LABEL;
            case ServiceUtils.SERVICE_CODE_MOBILOAN_REQUEST:
            case ServiceUtils.SERVICE_CODE_MK_LOAN_REQUEST:
                return "Loan";
            case ServiceUtils.SERVICE_CODE_MOBILOAN_REPAY:
            case ServiceUtils.SERVICE_CODE_MK_LOAN_PAYMENT:
                return "Loan Repayment";
            case "":
                return "Transaction";
            default:
                return code;
        }
    }

    /** The words put before a transaction's destination, e.g. "Paid to " + "KPLC". */
    public static String getUserAccountLabel(String serviceCode) {
        String code = serviceCode == null ? "" : serviceCode.trim();
        switch (code) {
            case ServiceUtils.SERVICE_CODE_AIRTIME_TOPUP_SELF:
            case ServiceUtils.SERVICE_CODE_AIRTIME_TOPUP_OTHER:
                return "Airtime for ";
            case ServiceUtils.SERVICE_CODE_MPESA_TRANSFER:
            case ServiceUtils.SERVICE_CODE_BANK_TO_MTN:
            case ServiceUtils.SERVICE_CODE_BANK_TO_WALLET:
                return "Sent to ";
            case ServiceUtils.SERVICE_CODE_BILL_PAYMENT:
            case ServiceUtils.SERVICE_CODE_ESALE_PAYMENT:
            case ServiceUtils.SERVICE_CODE_MPESA_B2B_PAY_BILL:
            case ServiceUtils.SERVICE_CODE_MPESA_B2B_PAY_TILL:
            case ServiceUtils.SERVICE_CODE_MPESA_B2B_BUY_AGENT_FLOAT:
            case ServiceUtils.SERVICE_CODE_LIPA_KARO:
                return "Paid to ";
            case ServiceUtils.SERVICE_CODE_CARD_LOAD_CASH:
            case ServiceUtils.SERVICE_CODE_LOAD_OTHER_CARD:
                return "Loaded to ";
            case ServiceUtils.SERVICE_CODE_AGENCY_BANKING_WITHDRAWAL:
            case ServiceUtils.SERVICE_CODE_ATM_WITHDRAWAL:
            case ServiceUtils.SERVICE_CODE_MPESA_B2B_AGENT_WITHDRAW:
                return "Withdrawn at ";
            case ServiceUtils.SERVICE_CODE_M2B:
            case ServiceUtils.SERVICE_CODE_WESTERN_UNION_RECEIVE:
                return "Received into ";
            default:
                return "To ";
        }
    }

    /** Service code to the caption shown for it among the user's top services on the home screen. */
    public static HashMap<String, String> getCommonServicesList() {
        HashMap<String, String> services = new HashMap<String, String>();
        services.put(ServiceUtils.SERVICE_CODE_AIRTIME_TOPUP_SELF, ServiceUtils.SERVICE_HOME_SCREEN_LABEL_AIRTIME_TOPUP_SELF);
        services.put(ServiceUtils.SERVICE_CODE_AIRTIME_TOPUP_OTHER, ServiceUtils.SERVICE_HOME_SCREEN_LABEL_AIRTIME_TOPUP_SELF);
        services.put(ServiceUtils.SERVICE_CODE_MPESA_TRANSFER, ServiceUtils.SERVICE_HOME_SCREEN_LABEL_MPESA_TRANSFER);
        services.put(ServiceUtils.SERVICE_CODE_BANK_TO_MTN, ServiceUtils.SERVICE_HOME_SCREEN_LABEL_BANK_TO_MTN);
        services.put(ServiceUtils.SERVICE_CODE_BANK_TO_WALLET, ServiceUtils.SERVICE_HOME_SCREEN_LABEL_BANK_TO_WALLET);
        services.put(ServiceUtils.SERVICE_CODE_BILL_PAYMENT, ServiceUtils.SERVICE_HOME_SCREEN_LABEL_BILL_PAYMENT);
        services.put(ServiceUtils.SERVICE_CODE_ESALE_PAYMENT, ServiceUtils.SERVICE_HOME_SCREEN_LABEL_ESALE_PAYMENT);
        services.put(ServiceUtils.SERVICE_CODE_MPESA_B2B_PAY_BILL, ServiceUtils.SERVICE_HOME_SCREEN_LABEL_MPESA_B2B_PAY_BILL);
        services.put(ServiceUtils.SERVICE_CODE_MPESA_B2B_PAY_TILL, ServiceUtils.SERVICE_HOME_SCREEN_LABEL_MPESA_B2B_PAY_TILL);
        services.put(ServiceUtils.SERVICE_CODE_MPESA_B2B_BUY_AGENT_FLOAT, ServiceUtils.SERVICE_HOME_SCREEN_LABEL_MPESA_B2B_BUY_FLOAT);
        services.put(ServiceUtils.SERVICE_CODE_MPESA_B2B_AGENT_WITHDRAW, ServiceUtils.SERVICE_HOME_SCREEN_LABEL_MPESA_B2B_WITHDRAW);
        services.put(ServiceUtils.SERVICE_CODE_MPESA_B2B_BANK_TO_BANK, ServiceUtils.SERVICE_HOME_SCREEN_LABEL_MPESA_B2B_BANK_TO_BANK);
        services.put(ServiceUtils.SERVICE_CODE_FT, ServiceUtils.SERVICE_HOME_SCREEN_LABEL_FT);
        services.put(ServiceUtils.SERVICE_CODE_FT_MSISDN, ServiceUtils.SERVICE_HOME_SCREEN_LABEL_FT);
        services.put("PLNKA2A", ServiceUtils.SERVICE_HOME_SCREEN_LABEL_FT);
        services.put("PLNKA2P", ServiceUtils.SERVICE_HOME_SCREEN_LABEL_FT);
        services.put("PLNKA2C", ServiceUtils.SERVICE_HOME_SCREEN_LABEL_FT);
        services.put(ServiceUtils.SERVICE_CODE_EFT, ServiceUtils.SERVICE_HOME_SCREEN_LABEL_EFT);
        services.put(ServiceUtils.SERVICE_CODE_RTGS, ServiceUtils.SERVICE_HOME_SCREEN_LABEL_RTGS);
        services.put(ServiceUtils.SERVICE_CODE_SWIFT, ServiceUtils.SERVICE_HOME_SCREEN_LABEL_SWIFT);
        services.put(ServiceUtils.SERVICE_CODE_LIPA_KARO, ServiceUtils.SERVICE_HOME_SCREEN_LABEL_LIPA_KARO);
        services.put(ServiceUtils.SERVICE_CODE_CARD_LOAD_CASH, ServiceUtils.SERVICE_HOME_SCREEN_LABEL_CARD_LOAD_CASH);
        services.put(ServiceUtils.SERVICE_CODE_LOAD_OTHER_CARD, ServiceUtils.SERVICE_HOME_SCREEN_LABEL_CARD_LOAD_CASH);
        services.put(ServiceUtils.SERVICE_CODE_AGENCY_BANKING_WITHDRAWAL, ServiceUtils.SERVICE_HOME_SCREEN_LABEL_AGENCY_BANKING_WITHDRAWAL);
        services.put(ServiceUtils.SERVICE_CODE_MOBILOAN_REQUEST, ServiceUtils.SERVICE_HOME_SCREEN_LABEL_MOBILOAN_REQUEST);
        services.put(ServiceUtils.SERVICE_CODE_MOBILOAN_REPAY, ServiceUtils.SERVICE_HOME_SCREEN_LABEL_MOBILOAN_REPAY);
        services.put(ServiceUtils.SERVICE_CODE_MK_LOAN_REQUEST, ServiceUtils.SERVICE_HOME_SCREEN_LABEL_MK_LOAN_REQUEST);
        services.put(ServiceUtils.SERVICE_CODE_MK_LOAN_PAYMENT, ServiceUtils.SERVICE_HOME_SCREEN_LABEL_MK_LOAN_PAYMENT);
        services.put(ServiceUtils.SERVICE_CODE_WESTERN_UNION_RECEIVE, ServiceUtils.SERVICE_HOME_SCREEN_LABEL_WESTERN_UNION_RECEIVE);
        return services;
    }

    /** A loan's standing from its due date (yyyy-MM-dd): OVERDUE, DUE TODAY or ACTIVE. */
    public static String getLoanStatusLabel(String dueDate) {
        try {
            Date due = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse(dueDate.trim());
            Calendar today = Calendar.getInstance();
            today.set(Calendar.HOUR_OF_DAY, 0);
            today.set(Calendar.MINUTE, 0);
            today.set(Calendar.SECOND, 0);
            today.set(Calendar.MILLISECOND, 0);
            int compared = due.compareTo(today.getTime());
            if (compared < 0) {
                return "OVERDUE";
            } else if (compared == 0) {
                return "DUE TODAY";
            }
        } catch (ParseException e) {
            Log.e("APP ERROR>>>>>>>>>>>>", "APP>>>>>>>>>>loan due date not read: " + e);
        }
        return "ACTIVE";
    }

    /* ------------------------------------------------------------------------------------------
     * Masking, validation, number and date formatting
     * ---------------------------------------------------------------------------------------- */

    /** Server statement dates (MySQL style), with or without the time part. */
    private static final String[] MYSQL_DATE_FORMATS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"};

    /** Core banking (T24) dates, e.g. "20160315". */
    private static final String T24_DATE_FORMAT = "yyyyMMdd";

    /** Date at the start of each card statement row, e.g. "15 Mar 2016". */
    private static final String CARD_STATEMENT_DATE_FORMAT = "dd MMM yyyy";

    /** Any date the bank server sends: MySQL style first, then T24. */
    private static final String[] SERVER_DATE_FORMATS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd", T24_DATE_FORMAT};

    /** Shows only the last four characters of an account number, e.g. "****6789". */
    public static String maskAccountNumber(String accountNumber) {
        return "****" + getAccountLastFourChars(accountNumber);
    }

    /** The last four characters, or the whole value when it is four characters or shorter. */
    public static String getAccountLastFourChars(String accountNumber) {
        if (accountNumber.length() <= 4) {
            return accountNumber;
        }
        return accountNumber.substring(accountNumber.length() - 4);
    }

    /** Masked card text for input fields: first and last four digits, e.g. "4111 xxxx xxxx 1111". */
    public static String maskCardNumberAlt(String cardNumber) {
        String digits = cardNumber.replace(" ", "");
        return digits.substring(0, 4) + " xxxx xxxx " + digits.substring(digits.length() - 4);
    }

    /** Masked card text for card images and rows: only the last four digits, e.g. "**** **** **** 1111". */
    public static String maskCardNumberAlt2(String cardNumber) {
        String digits = cardNumber.replace(" ", "");
        return "**** **** **** " + getAccountLastFourChars(digits);
    }

    /** True when the card number starts with one of the bank's credit card prefixes. */
    public static boolean isCreditCard(String cardNumber) {
        return cardNumber.startsWith(CardUtils.CARD_NUMBER_START_CHARACTERS_VISA_CLASSIC_CREDIT)
                || cardNumber.startsWith(CardUtils.CARD_NUMBER_START_CHARACTERS_VISA_GOLD_CREDIT)
                || cardNumber.startsWith(CardUtils.CARD_NUMBER_START_CHARACTERS_VISA_PLATINUM_CREDIT);
    }

    /** A card number of CardUtils.CARD_NUMBER_LENGTH digits that passes the Luhn check. */
    public static boolean isValidCardNumber(String cardNumber) {
        if (cardNumber.length() != CardUtils.CARD_NUMBER_LENGTH || !cardNumber.matches("[0-9]+")) {
            return false;
        }
        int sum = 0;
        boolean doubleDigit = false;
        for (int i = cardNumber.length() - 1; i >= 0; i--) {
            int digit = cardNumber.charAt(i) - '0';
            if (doubleDigit) {
                digit *= 2;
                if (digit > 9) {
                    digit -= 9;
                }
            }
            sum += digit;
            doubleDigit = !doubleDigit;
        }
        return sum % 10 == 0;
    }

    /** Names, aliases and references: letters (at least one), digits, spaces and . ' - & , */
    public static boolean isValidName(String name) {
        return name.trim().matches("(?=.*[A-Za-z])[A-Za-z0-9 .'&,-]+");
    }

    /** Bill and till account references: letters and digits, with inner spaces, "/" or "-". */
    public static boolean isValidAccountRef(String accountRef) {
        return accountRef.trim().matches("[A-Za-z0-9][A-Za-z0-9 /-]*");
    }

    /** Postal or street addresses: letters, digits, spaces and , . - / # ' */
    public static boolean isValidAddress(String address) {
        return address.trim().matches("(?=.*[A-Za-z0-9])[A-Za-z0-9 ,.\\-/#']+");
    }

    public static boolean isValidEmail(String emailAddress) {
        return Patterns.EMAIL_ADDRESS.matcher(emailAddress.trim()).matches();
    }

    /** US number format with "," grouping, e.g. 1234567.5 shows as "1,234,567.5". */
    public static DecimalFormat getNumberFormatter() {
        DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        DecimalFormatSymbols symbols = formatter.getDecimalFormatSymbols();
        symbols.setGroupingSeparator(',');
        formatter.setDecimalFormatSymbols(symbols);
        return formatter;
    }

    /** A numeric string with grouping, e.g. "15000000" gives "15,000,000"; other text is returned as is. */
    public static String getDecimalFormattedString(String value) {
        try {
            return getNumberFormatter().format(Double.parseDouble(value.replace(",", "").trim()));
        } catch (NumberFormatException e) {
            return value;
        }
    }

    /** An amount with grouping and two decimals, e.g. "1500.5" gives "1,500.50". */
    public static String formatMoney(String amount) {
        DecimalFormat formatter = getNumberFormatter();
        formatter.applyPattern("#,##0.00");
        return formatter.format(Double.parseDouble(amount.replace(",", "").trim()));
    }

    /** Keeps only digits, the decimal point and the sign, e.g. "KES 1,500.00" gives "1500.00". */
    public static String cleanAmountString(String amount) {
        return amount.replaceAll("[^0-9.\\-]", "");
    }

    /** Shortens a directions duration, e.g. "1 hour 5 mins" gives "1 hr 5 min". */
    public static String formatPointsDuration(String duration) {
        return duration.replace("hours", "hrs").replace("hour", "hr").replace("mins", "min");
    }

    /** Ordinal suffix of a day of the month: 1 "st", 2 "nd", 3 "rd", 11 to 13 and the rest "th". */
    public static String getDate_th(int day) {
        if (day % 100 >= 11 && day % 100 <= 13) {
            return "th";
        }
        switch (day % 10) {
            case 1:
                return "st";
            case 2:
                return "nd";
            case 3:
                return "rd";
            default:
                return "th";
        }
    }

    /**
     * The first pattern that reads the whole text, or null. Parsing is strict, so "2016-03-15"
     * is not read as "yyyyMMdd".
     */
    private static Date parseDateString(String date, String... patterns) {
        String text = date.trim();
        for (String pattern : patterns) {
            SimpleDateFormat parser = new SimpleDateFormat(pattern, Locale.ENGLISH);
            parser.setLenient(false);
            ParsePosition position = new ParsePosition(0);
            Date parsed = parser.parse(text, position);
            if (parsed != null && position.getIndex() == text.length()) {
                return parsed;
            }
        }
        return null;
    }

    /** The date in outPattern, or the text unchanged when none of inPatterns reads it. */
    private static String reformatDateString(String date, String outPattern, String... inPatterns) {
        Date parsed = parseDateString(date, inPatterns);
        if (parsed == null) {
            return date;
        }
        return new SimpleDateFormat(outPattern, Locale.ENGLISH).format(parsed);
    }

    /**
     * Two display parts of a date (first and second line of a row). Text that cannot be read is
     * returned as the first part, with an empty second part.
     */
    private static ArrayList<String> splitDateString(String date, String firstPattern, String secondPattern,
                                                     String... inPatterns) {
        ArrayList<String> dates = new ArrayList<String>();
        Date parsed = parseDateString(date, inPatterns);
        if (parsed == null) {
            dates.add(date);
            dates.add("");
        } else {
            dates.add(new SimpleDateFormat(firstPattern, Locale.ENGLISH).format(parsed));
            dates.add(new SimpleDateFormat(secondPattern, Locale.ENGLISH).format(parsed));
        }
        return dates;
    }

    /** A server date as "15 Mar 2016"; other text (e.g. "active") is returned as is. */
    public static String formatDate(String date) {
        return reformatDateString(date, "dd MMM yyyy", SERVER_DATE_FORMATS);
    }

    /** Month name of a statement date, e.g. "March". */
    public static String formatDate_Month(String date) {
        return reformatDateString(date, "MMMM", SERVER_DATE_FORMATS);
    }

    /** Short month name of a statement date, e.g. "Mar". */
    public static String formatDate_Month_Shortname(String date) {
        return reformatDateString(date, "MMM", SERVER_DATE_FORMATS);
    }

    /** Month and year of a statement date, e.g. "March 2016". */
    public static String formatDate_Month_Year(String date) {
        return reformatDateString(date, "MMMM yyyy", SERVER_DATE_FORMATS);
    }

    /** Month key of a statement date, "yyyy-MM", which sorts in time order. */
    public static String getMonthFromDate(String date) {
        return reformatDateString(date, "yyyy-MM", SERVER_DATE_FORMATS);
    }

    /** Month key of a MySQL date, "yyyy-MM", the same form as getSpendingMonthDateKeysAndLabels. */
    public static String getMonthFromMysqlDate(String date) {
        return reformatDateString(date, "yyyy-MM", MYSQL_DATE_FORMATS);
    }

    /** Month name of a MySQL date, e.g. "March". */
    public static String formatMysqlDate_Month(String date) {
        return formatMysqlDate_Month(date, "MMMM");
    }

    /** A MySQL date in the given pattern, e.g. "MMM" gives "Mar". */
    public static String formatMysqlDate_Month(String date, String pattern) {
        return reformatDateString(date, pattern, MYSQL_DATE_FORMATS);
    }

    /**
     * Keys and labels of the spending periods, in this order: this month's key, last month's key
     * (both "yyyy-MM"), this month's name, last month's name, the label of the last three months.
     */
    public static ArrayList<String> getSpendingMonthDateKeysAndLabels() {
        SimpleDateFormat keyFormat = new SimpleDateFormat("yyyy-MM", Locale.ENGLISH);
        SimpleDateFormat labelFormat = new SimpleDateFormat("MMMM", Locale.ENGLISH);
        Calendar thisMonth = Calendar.getInstance();
        Calendar lastMonth = Calendar.getInstance();
        lastMonth.set(Calendar.DAY_OF_MONTH, 1);
        lastMonth.add(Calendar.MONTH, -1);

        ArrayList<String> result = new ArrayList<String>();
        result.add(keyFormat.format(thisMonth.getTime()));
        result.add(keyFormat.format(lastMonth.getTime()));
        result.add(labelFormat.format(thisMonth.getTime()));
        result.add(labelFormat.format(lastMonth.getTime()));
        result.add("Last 3 Months");
        return result;
    }

    public static long getTimeNow() {
        return System.currentTimeMillis();
    }

    /** A time in milliseconds as month and year, e.g. "March 2016". */
    public static String formatTimeNow_Month_Year(long timeInMillis) {
        return new SimpleDateFormat("MMMM yyyy", Locale.ENGLISH).format(new Date(timeInMillis));
    }

    /** Day and month of an account activity date, e.g. ["15", "Mar"]. */
    public static ArrayList<String> getExpenseDates(String date) {
        return splitDateString(date, "dd", "MMM", MYSQL_DATE_FORMATS);
    }

    /** Date and time of an account activity, e.g. ["15 Mar", "10:30 AM"]. */
    public static ArrayList<String> getExpenseDates_alt(String date) {
        return splitDateString(date, "dd MMM", "hh:mm a", MYSQL_DATE_FORMATS);
    }

    /** Day with month, and year, of a card statement date, e.g. ["15 Mar", "2016"]. */
    public static ArrayList<String> getExpenseDates_alt2(String date) {
        return splitDateString(date, "dd MMM", "yyyy", CARD_STATEMENT_DATE_FORMAT);
    }

    /** Day and month of a card statement date, e.g. ["15", "Mar"]. */
    public static ArrayList<String> getCardDates(String date) {
        return splitDateString(date, "dd", "MMM", CARD_STATEMENT_DATE_FORMAT);
    }

    /** Date and time of an M-PESA (MK) statement item, e.g. ["15 Mar", "10:30 AM"]. */
    public static ArrayList<String> getMkDates(String date) {
        return splitDateString(date, "dd MMM", "hh:mm a", MYSQL_DATE_FORMATS);
    }

    /** Day and month of a T24 date, e.g. "20160315" gives ["15", "Mar"]. */
    public static ArrayList<String> getT24Dates(String date) {
        return splitDateString(date, "dd", "MMM", T24_DATE_FORMAT);
    }

    /** Day and month of a stock price date, e.g. ["15", "Mar"]. */
    public static ArrayList<String> getStockDates(String date) {
        return splitDateString(date, "dd", "MMM", SERVER_DATE_FORMATS);
    }

    /** A T24 date for display, e.g. "20160315" gives "15 Mar 2016". */
    public static String convertT24DateStringToDate(String date) {
        return reformatDateString(date, "dd MMM yyyy", T24_DATE_FORMAT);
    }

    /** Chart label of a server date, e.g. "15 Mar". */
    public static String formatChartDate(String date) {
        return reformatDateString(date, "dd MMM", SERVER_DATE_FORMATS);
    }

    /** Chart label of a card statement date, e.g. "15 Mar". */
    public static String formatChartDate_Card(String date) {
        return reformatDateString(date, "dd MMM", CARD_STATEMENT_DATE_FORMAT);
    }

    /** Chart label of an M-PESA (MK) statement date, e.g. "15 Mar". */
    public static String formatChartDate_Mk(String date) {
        return reformatDateString(date, "dd MMM", MYSQL_DATE_FORMATS);
    }

    /** An M-PESA (MK) statement date with its time, e.g. "15 Mar 2016 10:30 AM". */
    public static String formatMkStatementDate(String date) {
        return reformatDateString(date, "dd MMM yyyy hh:mm a", MYSQL_DATE_FORMATS);
    }

    /** An M-PESA (MK) account date such as a maturity date, e.g. "15 Mar 2016". */
    public static String formatMkDate(String date) {
        return reformatDateString(date, "dd MMM yyyy", MYSQL_DATE_FORMATS);
    }

    /** The date of one statement line, e.g. "Tue 15 Mar". */
    public static String formatStatementDate(String date) {
        return reformatDateString(date, "EEE dd MMM", SERVER_DATE_FORMATS);
    }

    /** Twitter-style age of a post: "now", "5m", "3h", then "15 Mar" (with the year if not this year). */
    public static String formatTwitterDate(String date) {
        Date parsed = parseDateString(date, MYSQL_DATE_FORMATS);
        if (parsed == null) {
            return date;
        }
        long minutes = (System.currentTimeMillis() - parsed.getTime()) / 60000;
        if (minutes < 1) {
            return "now";
        } else if (minutes < 60) {
            return minutes + "m";
        } else if (minutes < 24 * 60) {
            return (minutes / 60) + "h";
        }
        Calendar posted = Calendar.getInstance();
        posted.setTime(parsed);
        String pattern = posted.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR) ? "d MMM" : "d MMM yyyy";
        return new SimpleDateFormat(pattern, Locale.ENGLISH).format(parsed);
    }

    /**
     * Facebook-style age of a post: "Just now", "5 mins", "3 hrs", "Yesterday at 10:30 AM", then
     * "15 March at 10:30 AM".
     */
    public static String formatFacebookDate(String date) {
        Date parsed = parseDateString(date, MYSQL_DATE_FORMATS);
        if (parsed == null) {
            return date;
        }
        long minutes = (System.currentTimeMillis() - parsed.getTime()) / 60000;
        if (minutes < 1) {
            return "Just now";
        } else if (minutes < 60) {
            return minutes + (minutes == 1 ? " min" : " mins");
        } else if (minutes < 24 * 60) {
            long hours = minutes / 60;
            return hours + (hours == 1 ? " hr" : " hrs");
        } else if (minutes < 48 * 60) {
            return "Yesterday at " + new SimpleDateFormat("h:mm a", Locale.ENGLISH).format(parsed);
        }
        return new SimpleDateFormat("d MMMM 'at' h:mm a", Locale.ENGLISH).format(parsed);
    }

    /**
     * Turns the card statement in a CARDSTAT reply into one line per transaction, the form the
     * statement screens split on single spaces: "15 Mar 2016, NAIVAS WESTGATE -1500.50 KES" (date,
     * description, amount, currency). Rows in the reply are separated by "|" or line breaks; runs
     * of spaces become one space and grouping commas leave the amount.
     */
    public static String formatCardStatement(String statement) {
        StringBuilder lines = new StringBuilder();
        for (String row : statement.split("[|\\n]")) {
            String[] tokens = row.trim().split("\\s+");
            if (tokens.length < 2) {
                continue;
            }
            tokens[tokens.length - 2] = tokens[tokens.length - 2].replace(",", "");
            if (lines.length() > 0) {
                lines.append("\n");
            }
            lines.append(TextUtils.join(" ", tokens));
        }
        return lines.toString();
    }

    /**
     * The title of a statement narration: the text before the first " - ", e.g. "ATM - NAIROBI"
     * gives "ATM"; a narration without one is its own title.
     */
    public static String getTitleFromStatementNarration(String narration) {
        int separator = narration.indexOf(" - ");
        if (separator > 0) {
            return narration.substring(0, separator).trim();
        }
        return narration.trim();
    }

    /**
     * Day of the week of a server date as Calendar numbers it (1 Sunday ... 7 Saturday), or 0 when
     * the date cannot be read.
     */
    public static int getDayOfWeekFromDate(String date) {
        Date parsed = parseDateString(date, SERVER_DATE_FORMATS);
        if (parsed == null) {
            return 0;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(parsed);
        return calendar.get(Calendar.DAY_OF_WEEK);
    }

    // ------------------------------------------------------------------ merchants and banks

    /** Merchant for paying an M-PESA till (buy goods); the till number is the account. */
    public static Merchant formulateMpesaPayTillMerchantObj() {
        Merchant merchant = new Merchant(0, Merchant.MERCHANT_CODE_MPESA_PAY_TILL, "M-PESA Buy Goods", "",
                "Pay for goods at an M-PESA till", Merchant.MERCHANT_ACCOUNT_LABEL_MPESA_PAY_TILL,
                TransactionCategory.CATEGORY_ID_MPESA, Merchant.BILLER_ACC_ENTRY_TYPE_NUMBER, 0,
                Merchant.MERCHANT_HAS_PRESENTMENT_NO);
        merchant.setMerchantType(Merchant.BILLER_TYPE_KCB_MPESA_TILL);
        return merchant;
    }

    /**
     * Merchant for paying an M-PESA pay bill number. The pay bill number itself goes in the
     * merchant extra; the account is the reference at that pay bill.
     */
    public static Merchant formulateMpesaPayBillMerchantObj() {
        Merchant merchant = new Merchant(0, Merchant.MERCHANT_CODE_MPESA_PAY_BILL, "M-PESA Pay Bill", "",
                "Pay to an M-PESA pay bill number", Merchant.MERCHANT_ACCOUNT_LABEL_MPESA_PAY_BILL,
                TransactionCategory.CATEGORY_ID_MPESA, Merchant.BILLER_ACC_ENTRY_TYPE_TEXT, 0,
                Merchant.MERCHANT_HAS_PRESENTMENT_NO);
        merchant.setMerchantType(Merchant.BILLER_TYPE_KCB_MPESA_BILLER);
        return merchant;
    }

    /** Merchant for withdrawing cash at an M-PESA agent; the agent code is the account. */
    public static Merchant formulateMpesaWithdrawMerchantObj() {
        return new Merchant(0, Merchant.MERCHANT_CODE_MPESA_WITHDRAW, "M-PESA Withdraw", "",
                "Withdraw cash at an M-PESA agent", Merchant.MERCHANT_ACCOUNT_LABEL_MPESA_WITHDRAW,
                TransactionCategory.CATEGORY_ID_MPESA, Merchant.BILLER_ACC_ENTRY_TYPE_NUMBER, 0,
                Merchant.MERCHANT_HAS_PRESENTMENT_NO);
    }

    /** Merchant for buying M-PESA float for an agent; the agent code is the account. */
    public static Merchant formulateMpesaBuyFloatMerchantObj() {
        return new Merchant(0, Merchant.MERCHANT_CODE_MPESA_BUY_FLOAT, "M-PESA Float", "",
                "Buy M-PESA float for an agent", Merchant.MERCHANT_ACCOUNT_LABEL_MPESA_BUY_FLOAT,
                TransactionCategory.CATEGORY_ID_MPESA, Merchant.BILLER_ACC_ENTRY_TYPE_NUMBER, 0,
                Merchant.MERCHANT_HAS_PRESENTMENT_NO);
    }

    /**
     * Rebuilds a biller from the details kept with a top service (code, name, image, account
     * label, category, entry type, presentment), as BillPaymentFragment records them.
     */
    public static Merchant formulatePayBillMerchantObj(String merchantCode, String merchantName,
            String merchantImageUrl, String merchantAccountLabel, int merchantCategoryID,
            int merchantAccEntryType, int hasPresentment) {
        return new Merchant(0, merchantCode, merchantName, merchantImageUrl, "", merchantAccountLabel,
                merchantCategoryID, merchantAccEntryType, 0, hasPresentment);
    }

    /** The bank entry used when money goes out through Pesalink to a phone number. */
    public static Bank formulatePesalinkBankObj() {
        return new Bank(Bank.BANK_NAME_PESALINK, Bank.BANK_CODE_PESALINK, Bank.BANK_CODE_PESALINK,
                Bank.BANK_CODE_PESALINK, "", "", Bank.RELATION_EXISTS_VALUE, "");
    }

    // ------------------------------------------------------------------ server data parsers

    /**
     * Billers from a JSON array text: {"1" id, "2" code, "3" name, "4" image, "5" summary,
     * "6" account label, "7" category, "8" entry type, "9" charge, "10" presentment}. Text that
     * doesn't parse gives the billers read before the fault (none for an empty text).
     */
    public static ArrayList<Merchant> populateBillers(String billersJson) {
        ArrayList<Merchant> billers = new ArrayList<Merchant>();
        try {
            JSONArray items = new JSONArray(billersJson);
            for (int i = 0; i < items.length(); i++) {
                billers.add(billerFromJson(items.getJSONObject(i)));
            }
        } catch (JSONException e) {
            Log.e("Utils", "billers: " + e);
        }
        return billers;
    }

    private static Merchant billerFromJson(JSONObject item) throws JSONException {
        return new Merchant(item.getLong("1"), item.getString("2"), item.getString("3"),
                item.optString("4", ""), item.optString("5", ""), item.optString("6", ""),
                item.optInt("7", 0), item.optInt("8", Merchant.BILLER_ACC_ENTRY_TYPE_TEXT),
                item.optDouble("9", 0), item.optInt("10", Merchant.MERCHANT_HAS_PRESENTMENT_NO));
    }

    /**
     * The user's saved bill accounts from a JSON array text: {"1" id, "2" account, "3" name,
     * "4" reminder day, "5" amount due, "6" biller (keys as in populateBillers)}.
     */
    public static ArrayList<Recipient> populateUserBillerAccounts(String accountsJson) {
        ArrayList<Recipient> accounts = new ArrayList<Recipient>();
        try {
            JSONArray items = new JSONArray(accountsJson);
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                Recipient account = new Recipient(Recipient.RECIPIENT_TYPE_USER_BILLER_ACCOUNT,
                        item.optString("3", ""), item.getString("2"));
                account.setUserBillerAccountID(item.getLong("1"));
                account.setScheduledDate(item.optInt("4", 0));
                account.setAmount(item.optDouble("5", 0));
                Merchant merchant = billerFromJson(item.getJSONObject("6"));
                merchant.setBillerAccount(account.getRecipientNumber());
                account.setMerchant(merchant);
                accounts.add(account);
            }
        } catch (JSONException e) {
            Log.e("Utils", "user biller accounts: " + e);
        }
        return accounts;
    }

    /**
     * Schools from a JSON array text: {"id", "name", "acc", "logo", "schacclabel", "msisdn"}, and
     * for the user's saved schools also "sendalert", "regno" and "studentname".
     */
    public static ArrayList<School> populateUserSchoolAccounts(String schoolsJson) {
        ArrayList<School> schools = new ArrayList<School>();
        try {
            JSONArray items = new JSONArray(schoolsJson);
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                schools.add(new School(item.getLong("id"), item.getString("name"), item.getString("acc"),
                        item.optString("logo", ""), item.optString("schacclabel", ""),
                        item.optString("msisdn", ""), item.optInt("sendalert", 0),
                        item.optString("regno", ""), item.optString("studentname", "")));
            }
        } catch (JSONException e) {
            Log.e("Utils", "schools: " + e);
        }
        return schools;
    }

    /**
     * Offers from a JSON array text: {"1" id, "2" title, "3" summary, "4" image, "5" link,
     * "6" hashtag, "7" phone, "8" email, "9" read-more label}. All are promotions.
     */
    public static ArrayList<Offer> formulateOffers(String offersJson) {
        ArrayList<Offer> offers = new ArrayList<Offer>();
        try {
            JSONArray items = new JSONArray(offersJson);
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                offers.add(new Offer(Offer.TYPE_PROMO, item.getString("2"), item.optString("3", ""),
                        item.optString("4", ""), item.optString("5", ""), item.optString("6", ""),
                        item.optString("7", ""), item.optString("8", ""), item.optString("9", "")));
            }
        } catch (JSONException e) {
            Log.e("Utils", "offers: " + e);
        }
        return offers;
    }

    /**
     * Deals from a JSON array text: {"1" type, "2" title, "3" description, "4" summary,
     * "5" [image urls], "6" link, "7" price, "8" discount, "9" phone}.
     */
    public static ArrayList<Deal> formulateDeals(String dealsJson) {
        ArrayList<Deal> deals = new ArrayList<Deal>();
        try {
            JSONArray items = new JSONArray(dealsJson);
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                ArrayList<String> images = new ArrayList<String>();
                JSONArray imageItems = item.optJSONArray("5");
                if (imageItems != null) {
                    for (int j = 0; j < imageItems.length(); j++) {
                        images.add(imageItems.getString(j));
                    }
                }
                deals.add(new Deal(item.getInt("1"), item.getString("2"), item.optString("3", ""),
                        item.optString("4", ""), images, item.optString("6", ""), item.optString("7", ""),
                        item.optString("8", ""), item.optString("9", "")));
            }
        } catch (JSONException e) {
            Log.e("Utils", "deals: " + e);
        }
        return deals;
    }

    /**
     * The user's stock trades from a JSON array text: the stock keys "1" id, "2" code, "3" name,
     * "4" value, "5" gain, "6" percentage gain, "7" date, plus "8" portfolio id, "9" number of
     * shares, "10" cost per share and "11" trade date. With withChildItems each stock gets the
     * child row (view / edit / delete) of the portfolio list.
     */
    public static ArrayList<Stock> formulateStockPortfolioItems(String portfolioJson, boolean withChildItems) {
        ArrayList<Stock> stocks = new ArrayList<Stock>();
        try {
            JSONArray items = new JSONArray(portfolioJson);
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                Stock stock = new Stock(item.getLong("1"), item.getString("2"), item.getString("3"),
                        item.getDouble("4"), item.getDouble("5"), item.getDouble("6"), item.optString("7", ""));
                stock.setStockPortfolioID(item.getLong("8"));
                stock.setNumberShares(item.getLong("9"));
                stock.setCostPerShare(item.getDouble("10"));
                stock.setTradeDate(item.optString("11", ""));
                if (withChildItems) {
                    stock.getChildItems().add(new StockPortfolioChildItem(
                            StockPortfolioChildItem.ID_STOCK_PORTFOLIO_CHILD_ITEM, stock.getStockCode()));
                }
                stocks.add(stock);
            }
        } catch (JSONException e) {
            Log.e("Utils", "stock portfolio: " + e);
        }
        return stocks;
    }

    // ------------------------------------------------------------------ persistence

    /** Saves the chosen stock codes, comma separated, as the home cards' "my stocks". */
    public static void persistMyStocks(Context context, List<String> myStocks, HomeCards homeCards) {
        SharedPreferences.Editor editor = context.getSharedPreferences(
                "lukalaEVLENORNationalBankMeBankPrefs", Context.MODE_PRIVATE).edit();
        StringBuilder joined = new StringBuilder();
        for (String stockCode : myStocks) {
            if (joined.length() > 0) {
                joined.append(",");
            }
            joined.append(stockCode);
        }
        PersonalizeActivity.updateCards = true;
        homeCards.setMyStocks(joined.toString());
        editor.putString("PS_HOME_CARDS_MYSTOCKS", joined.toString());
        editor.commit();
    }

    /** The stock codes of a comma-separated "my stocks" text, trimmed, blanks left out. */
    public static ArrayList<String> initializeMyStocksList(String myStocks) {
        ArrayList<String> stockCodes = new ArrayList<String>();
        for (String stockCode : myStocks.split(",")) {
            if (!stockCode.trim().equals("")) {
                stockCodes.add(stockCode.trim());
            }
        }
        return stockCodes;
    }

    /**
     * Caches the markets cards (stock portfolio, stocks and forex JSON texts) that HomeFragment's
     * InitializeTask shows before the next load, and commits.
     */
    public static void persistMarketsData(SharedPreferences.Editor editor, String stockPortfolio,
            String stocks, String forex) {
        editor.putString("PS_HOME_CARDS_STOCK_PORTFOLIO", stockPortfolio);
        editor.putString("PS_HOME_CARDS_STOCKS", stocks);
        editor.putString("PS_HOME_CARDS_FOREX", forex);
        editor.commit();
    }

    /** Caches the offers text of the last home data load and commits. */
    public static void persistOffers(SharedPreferences.Editor editor, String offers) {
        editor.putString("PS_HOME_CARDS_OFFERS", offers);
        editor.commit();
    }

    /**
     * Stores the home data's app configs (read back by UserUtils.initializeAppConfigs), about text
     * and supported channel codes, and the user's top services when the server sent them
     * (read by UserUtils.fetchUserTopServices), then commits.
     */
    public static void persistAppConfigs(SharedPreferences.Editor editor, String appConfigs, String aboutText,
            String supportedChannelCodes, String userTopServices) {
        editor.putString("PS_APP_CONFIGS", appConfigs);
        editor.putString("PS_APP_ABOUT", aboutText);
        editor.putString("PS_APP_SUPPORTED_CHANNEL_CODES", supportedChannelCodes);
        if (!userTopServices.equals("")) {
            editor.putString("PS_USER_TOP_SERVICES", userTopServices);
        }
        editor.commit();
    }

    /** News items kept on the device, newest first. */
    private static final int SAVED_NEWS_ITEMS_LIMIT = 100;

    /**
     * Keeps a news item on the device (Gson list under PS_NEWS_EVENTS_JSON, newest first). An item
     * already kept (same category and id) is replaced and moves to the top; the oldest items beyond
     * the limit are dropped.
     */
    public static synchronized void saveNewsItem(Context context, Event event) {
        SharedPreferences prefs = context.getSharedPreferences("lukalaEVLENORNationalBankMeBankPrefs", Context.MODE_PRIVATE);
        ArrayList<Event> saved = new ArrayList<Event>();
        String stored = prefs.getString("PS_NEWS_EVENTS_JSON", "");
        try {
            if (!stored.trim().equals("")) {
                saved = new Gson().fromJson(stored, new TypeToken<ArrayList<Event>>() {
                }.getType());
            }
        } catch (Exception e) {
            Log.e("Utils", "saved news: " + e);
        }
        saved.remove(event);
        saved.add(0, event);
        while (saved.size() > SAVED_NEWS_ITEMS_LIMIT) {
            saved.remove(saved.size() - 1);
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("PS_NEWS_EVENTS_JSON", new Gson().toJson(saved));
        editor.commit();
    }

    /** Inbox messages kept on the device. */
    private static final int INBOX_MESSAGES_LIMIT = 40;

    /**
     * Adds a service result to the inbox (Gson list under PS_INBOX_MESSAGES_JSON, oldest first).
     * The message is stored with the next message id, since callers build it with a placeholder
     * id; the oldest messages beyond the limit are dropped.
     */
    public static synchronized void saveInboxMessage(Context context, MyApplication app, InboxMessage message) {
        SharedPreferences prefs = context.getSharedPreferences("lukalaEVLENORNationalBankMeBankPrefs", Context.MODE_PRIVATE);
        ArrayList<InboxMessage> messages = new ArrayList<InboxMessage>();
        String stored = prefs.getString("PS_INBOX_MESSAGES_JSON", "");
        try {
            if (!stored.trim().equals("")) {
                messages = new Gson().fromJson(stored, new TypeToken<ArrayList<InboxMessage>>() {
                }.getType());
            }
        } catch (Exception e) {
            Log.e("Utils", "inbox: " + e);
        }
        long nextID = 1;
        for (InboxMessage kept : messages) {
            nextID = Math.max(nextID, kept.getMessageID() + 1);
        }
        messages.add(new InboxMessage(nextID, message.getType(), message.getTitle(), message.getNarration(),
                message.getDate()));
        while (messages.size() > INBOX_MESSAGES_LIMIT) {
            messages.remove(0);
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("PS_INBOX_MESSAGES_JSON", new Gson().toJson(messages));
        editor.commit();
    }

    // ------------------------------------------------------------------ lists for the screens

    /**
     * Service areas for the area picker: a placeholder row (type 0), then the areas of the app
     * configs ("code*name" entries joined by "^").
     */
    public static ArrayList<Area> initilializeAreasList(Context context) {
        ArrayList<Area> areas = new ArrayList<Area>();
        areas.add(new Area(0, "", "Select area"));
        String configAreas = UserUtils.initializeAppConfigs(context).getAreas();
        if (configAreas != null && !configAreas.trim().equals("")) {
            for (String entry : configAreas.split("\\^")) {
                String[] parts = entry.split("\\*");
                if (parts.length > 1) {
                    areas.add(new Area(1, parts[0].trim(), parts[1].trim()));
                }
            }
        }
        return areas;
    }

    /** Clears every category's spending total and transaction count before a recount. */
    public static void resetSpendingCategoryTotalExpenses(SparseArray<TransactionCategory> categories) {
        for (int i = 0; i < categories.size(); i++) {
            TransactionCategory category = categories.valueAt(i);
            category.setTotalExpense(0);
            category.setNumberTransactions(0);
        }
    }

    /**
     * The twelve transaction categories keyed by id. The M-PESA category is named "Mpesa" for
     * Kenyan users (dialing code 254) and "Wallet" elsewhere.
     */
    public static SparseArray<TransactionCategory> constructTransactionCategoriesArray(MyApplication app) {
        String mpesaName = "254".equals(app.getUser_2().getDialingCode())
                ? TransactionCategory.CATEGORY_NAME_MPESA : TransactionCategory.CATEGORY_NAME_MPESA_ALT;
        return transactionCategories(mpesaName);
    }

    /** The category with the given id, or General for an id that is no category (e.g. untagged). */
    public static TransactionCategory getDefaultTransactionCategory(int categoryID) {
        SparseArray<TransactionCategory> categories = transactionCategories(TransactionCategory.CATEGORY_NAME_MPESA);
        return categories.get(categoryID, categories.get(TransactionCategory.CATEGORY_ID_GENERAL));
    }

    private static SparseArray<TransactionCategory> transactionCategories(String mpesaName) {
        SparseArray<TransactionCategory> categories = new SparseArray<TransactionCategory>();
        addCategory(categories, TransactionCategory.CATEGORY_ID_GENERAL, TransactionCategory.CATEGORY_IMAGE_GENERAL,
                TransactionCategory.CATEGORY_IMAGE_GENERAL_WHITE, TransactionCategory.CATEGORY_NAME_GENERAL);
        addCategory(categories, TransactionCategory.CATEGORY_ID_UTILITIES, TransactionCategory.CATEGORY_IMAGE_UTILITIES,
                TransactionCategory.CATEGORY_IMAGE_UTILITIES_WHITE, TransactionCategory.CATEGORY_NAME_UTILITIES);
        addCategory(categories, TransactionCategory.CATEGORY_ID_SHOPPING, TransactionCategory.CATEGORY_IMAGE_SHOPPING,
                TransactionCategory.CATEGORY_IMAGE_SHOPPING_WHITE, TransactionCategory.CATEGORY_NAME_SHOPPING);
        addCategory(categories, TransactionCategory.CATEGORY_ID_ENTERTAINMENT,
                TransactionCategory.CATEGORY_IMAGE_ENTERTAINMENT, TransactionCategory.CATEGORY_IMAGE_ENTERTAINMENT_WHITE,
                TransactionCategory.CATEGORY_NAME_ENTERTAINMENT);
        addCategory(categories, TransactionCategory.CATEGORY_ID_TRANSPORT, TransactionCategory.CATEGORY_IMAGE_TRANSPORT,
                TransactionCategory.CATEGORY_IMAGE_TRANSPORT_WHITE, TransactionCategory.CATEGORY_NAME_TRANSPORT);
        addCategory(categories, TransactionCategory.CATEGORY_ID_FOOD_DINING, TransactionCategory.CATEGORY_IMAGE_FOOD_DINING,
                TransactionCategory.CATEGORY_IMAGE_FOOD_DINING_WHITE, TransactionCategory.CATEGORY_NAME_FOOD_DINING);
        addCategory(categories, TransactionCategory.CATEGORY_ID_FEES_PAYMENTS,
                TransactionCategory.CATEGORY_IMAGE_FEES_PAYMENTS, TransactionCategory.CATEGORY_IMAGE_FEES_PAYMENTS_WHITE,
                TransactionCategory.CATEGORY_NAME_FEES_PAYMENTS);
        addCategory(categories, TransactionCategory.CATEGORY_ID_HEALTH, TransactionCategory.CATEGORY_IMAGE_HEALTH,
                TransactionCategory.CATEGORY_IMAGE_HEALTH_WHITE, TransactionCategory.CATEGORY_NAME_HEALTH);
        addCategory(categories, TransactionCategory.CATEGORY_ID_FRIENDS_FAMILY,
                TransactionCategory.CATEGORY_IMAGE_FRIENDS_FAMILY, TransactionCategory.CATEGORY_IMAGE_FRIENDS_FAMILY_WHITE,
                TransactionCategory.CATEGORY_NAME_FRIENDS_FAMILY);
        addCategory(categories, TransactionCategory.CATEGORY_ID_TRANSFERS, TransactionCategory.CATEGORY_IMAGE_TRANSFERS,
                TransactionCategory.CATEGORY_IMAGE_TRANSFERS_WHITE, TransactionCategory.CATEGORY_NAME_TRANSFERS);
        addCategory(categories, TransactionCategory.CATEGORY_ID_MPESA, TransactionCategory.CATEGORY_IMAGE_MPESA,
                TransactionCategory.CATEGORY_IMAGE_MPESA_WHITE, mpesaName);
        addCategory(categories, TransactionCategory.CATEGORY_ID_AIRTIME, TransactionCategory.CATEGORY_IMAGE_AIRTIME,
                TransactionCategory.CATEGORY_IMAGE_AIRTIME_WHITE, TransactionCategory.CATEGORY_NAME_AIRTIME);
        return categories;
    }

    private static void addCategory(SparseArray<TransactionCategory> categories, int categoryID, int image,
            int imageWhite, String name) {
        categories.put(categoryID, new TransactionCategory(categoryID, image, imageWhite, name));
    }

    /**
     * Two letters shown in place of a top service recipient's picture: the initials of the first
     * two words of the name (or of the fallback when the name is blank), or the first two letters
     * of a single word, in upper case.
     */
    public static String determineTopServiceRecipientImageAlt(String name, String fallback) {
        String text = (name == null || name.trim().equals("")) ? fallback : name;
        if (text == null || text.trim().equals("")) {
            return "";
        }
        String[] words = text.trim().split("\\s+");
        String initials;
        if (words.length > 1) {
            initials = words[0].substring(0, 1) + words[1].substring(0, 1);
        } else {
            initials = words[0].substring(0, Math.min(2, words[0].length()));
        }
        return initials.toUpperCase();
    }
}
