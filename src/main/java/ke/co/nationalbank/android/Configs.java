package ke.co.nationalbank.android;

/**
 * App-wide constants: release number, flags sent to the server, separators of stored and sent
 * parameters, map keys of the app's lists, notification types and fixed dialog texts.
 */
public class Configs {

    /** This build's release number, compared with the server's latest_version_android. */
    public static final int APP_RELEASE = 1;

    public static final String YES_FLAG = "1";
    public static final String NO_FLAG = "0";
    /** Save-account flag for a transfer between the user's own accounts. */
    public static final String OWN_ACC_FLAG = "2";

    /** Funds transfer currency flag: both accounts hold the same currency. */
    public static final String FT_CURRENCY_FLAG_SAME_CURRENCY = "0";

    public static final int USER_HAS_NO_ACCOUNT_FLAG = 0;
    public static final int USER_HAS_VERIFIED_ACCOUNT_FLAG = 1;
    public static final int USER_HAS_UNVERIFIED_ACCOUNT_FLAG = 2;

    public static final int REGISTRATION_TYPE_REGISTER_ON_MOBI = 1;
    public static final int REGISTRATION_TYPE_PRODUCT_CONTACT_ME = 2;
    public static final int REGISTRATION_TYPE_APPLY_LOAN_REQUEST = 3;

    /** Joins parameters that are stored or sent as one string (read back with split("\\*")). */
    public static final String PARAMS_SEPARATOR = "*";
    /** Separates the secret key and the IV in the app and user keys the server hands out. */
    public static final String USER_KEYS_SEPARATOR = "::";

    /** A number containing this opens the demo profile instead of the real services. */
    public static final String demoPhone = "700000000";

    public static final String QUICK_SERVICES_MAP_NAME_KEY = "name";
    public static final String QUICK_SERVICES_MAP_IMG_KEY = "img";
    public static final String QUICK_SERVICES_MAP_INDICATOR_KEY = "indicator";
    public static final String DURATION_MAP_ID_KEY = "id";
    public static final String DURATION_MAP_LABEL_KEY = "label";
    public static final String PESALINK_MAP_ID_KEY = "id";
    public static final String PESALINK_MAP_LABEL_KEY = "label";

    public static final String GCM_NOTIFICATION_TYPE_BILL_REMINDER = "billreminder";
    public static final String GCM_NOTIFICATION_TYPE_OFFER = "offer";
    public static final String GCM_NOTIFICATION_TYPE_DEAL = "deal";
    public static final String GCM_NOTIFICATION_TYPE_NEW_DEALS = "newdeals";

    public static final String SERVICE_AUTH_CODE_HINT = "Authorization code";
    public static final String SERVICE_AUTH_CODE_DIALOG_TITLE = "AUTHORIZATION CODE";
    public static final String SERVICE_AUTH_CODE_DIALOG_SUMMARY =
            "We have sent an authorization code to your phone by SMS. Enter it to complete this request.";
    public static final String SERVICE_AUTH_CODE_DIALOG_POSITIVE_LABEL = "SUBMIT";

    public static final String OPEN_ACCOUNT_DIALOG_HEADER_2 = "OPEN AN ACCOUNT";
    public static final String OPEN_ACCOUNT_DIALOG_SUMMARY_2 =
            "Open an account with your phone number and start banking on the app.";
    public static final String OPEN_ACCOUNT_DIALOG_SUMMARY_3 =
            "By continuing you accept the terms and conditions of the account.";

    public static final String SCAN_MVISA_MERCHANT_LABEL = "Scan the merchant's mVisa QR code";
}
