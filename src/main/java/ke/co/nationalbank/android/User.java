/*
 * Holds the signed-in user's profile, session flags and account lists, plus constants for
 * account-map keys, account types, status codes and language codes. The constructor sets most
 * string fields to empty strings, the name to DEFAULT_USER_NAME and the language to English, so
 * their getters return non-null values from the start. imsi, phoneID, userSecretKey, userIv and
 * mkAccountNo start as null. setUserAccounts splits one incoming list into userAccounts and
 * userCards by each map's account type, and the payment-source getters build new lists from
 * userAccounts.
 */
package ke.co.nationalbank.android;

import java.util.ArrayList;
import java.util.HashMap;

public class User {

    /**
     * Two accepted card-number lengths, 16 and 19 digits.
     */
    public static final int CARD_NUMBER_LENGTH_1 = 16;
    public static final int CARD_NUMBER_LENGTH_2 = 19;
    public static String DEFAULT_USER_NAME = "Me";
    public static int USER_STATUS_ACTIVATED = 1;
    public static final String ACC_TYPE_ACCOUNT_NUMBER = "ACCOUNTNUM";
    public static final String ACC_TYPE_CARD_NUMBER = "CARDNUM";
    public static final String ACC_TYPE_SIMBA_POINTS = "SIMBAPOINTS";

    public static final String LANGUAGE_CODE_ENGLISH = "EN";
    public static final String LANGUAGE_CODE_FRENCH = "FR";
    public static final String LANGUAGE_CODE_SWAHILI = "SW";

    /**
     * Keys of the per-account maps; setUserAccounts reads ACC_TYPE_KEY to sort each map.
     */
    public static String ACC_TYPE_KEY = "accType";
    public static String ACC_NUM_KEY = "accNum";
    public static String ACC_NAME_KEY = "accName";
    public static String ACC_CUR_KEY = "accCur";
    public static String ACC_AVAILABLE_BALANCE_KEY = "avbal";
    public static String ACC_LEDGER_BALANCE_KEY = "lgbal";

    public static final int PRODUCT_MOBI = 1;
    public static final int PRODUCT_MK = 2;

    public static final int STATUS_REGISTERED_ON_MOBI = 101;

    public static final int USER_STATUS_CUSTOMER_DOES_NOT_EXIST = 701;

    /**
     * Shares the value 501 with USER_STATUS_CUSTOMER_DOES_NOT_EXIST_ON_MOBI, so a status of 501
     * compares equal to both.
     */
    public static int USER_STATUS_DOES_NOT_HAVE_KCB_ACCOUNT = 501;
    public static final int USER_STATUS_CUSTOMER_BLOCKED = 502;
    public static final int USER_STATUS_PASSWORD_NOT_MATCHED = 503;
    public static final int USER_STATUS_INVALID_PASSWORD_ATTEMPTS = 504;
    public static final int USER_STATUS_FORCE_CHANGE_PIN = 505;

    public static final int USER_STATUS_CUSTOMER_EXISTS_ON_MOBI = 715;
    public static final int USER_STATUS_CUSTOMER_EXISTS_ON_MK = 716;

    public static final int USER_STATUS_CUSTOMER_DOES_NOT_EXIST_ON_MK = 601;

    public static int USER_STATUS_ACTIVATED_ON_MVISA = 815;

    public static int USER_STATUS_NOT_ACTIVATED_ON_MVISA = 801;

    public static final int PAYMENT_METHOD_MOBI = 1;
    public static final int PAYMENT_METHOD_MASTERPASS = 2;


    public static String USER_STATUS_MESSAGE_CUSTOMER_BLOCKED = "CUSTOMER_BLOCKED";

    public static int USER_STATUS_CUSTOMER_DOES_NOT_EXIST_ON_MOBI = 501;


    public static int MOBILOAN_STATUS_SUCCESS_NO_LOANS = 1;
    public static int MOBILOAN_STATUS_NOT_REGISTERED = 2;
    public static int MOBILOAN_STATUS_SUCCESS_USER_HAS_LOAN = 3;


    public static final int AUTHENTICATION_PLATFORM_MOBI = 1;
    public static final int AUTHENTICATION_PLATFORM_MK = 2;

    public static final int MOBILOAN_STATUS_SUCCESSFULLY_REGISTERED = 5;

    private ArrayList<HashMap<String, String>> userAccounts;

    private ArrayList<HashMap<String, String>> userCards;

    private String phoneNumber;

    private String emailAddress;

    private String name;

    private String dateOfBirth;

    private String pin;

    private String idNumber;

    private String backImageUrl;

    private String userImageUrl;

    private String serverUserImageUrl;

    private String gender;

    private HashMap<String, String> defaultAccount;

    private String dialingCode;

    private String phoneID;

    private String imsi;

    private String preferredLanguageCode;

    private String userSecretKey;
    private String userIv;
    private String mkAccountNo;

    private boolean userKeySynced;

    private boolean loggedInStatus;

    private boolean loggedInMkStatus;

    private boolean loggedInCard;

    private boolean showStatsStatus;

    private boolean userRegisteredOnMobiloanStatus;

    public User() {

        phoneNumber = "";
        name = DEFAULT_USER_NAME;
        userImageUrl = "";
        serverUserImageUrl = "";
        idNumber = "";
        emailAddress = "";
        defaultAccount = new HashMap<>();
        userAccounts = new ArrayList<>();
        userCards = new ArrayList<>();
        backImageUrl = "";
        dateOfBirth = "";
        gender = "";
        pin = "";
        dialingCode = "";
        preferredLanguageCode = LANGUAGE_CODE_ENGLISH;
        loggedInStatus = false;
        loggedInCard = false;
        showStatsStatus = false;
        userRegisteredOnMobiloanStatus = false;

    }


    /**
     * Clears both lists, then files each map under userAccounts if its trimmed accType equals
     * ACC_TYPE_ACCOUNT_NUMBER, and under userCards otherwise. For example, " ACCOUNTNUM ",
     * "CARDNUM" and "SIMBAPOINTS" yield one account and two cards. A map without accType throws a
     * NullPointerException. The argument must be a different list from getUserAccounts(), because
     * that list is emptied before the loop reads it.
     */
    public void setUserAccounts(ArrayList<HashMap<String, String>> userAccounts) {

        this.userAccounts.clear();
        userCards.clear();

        for(HashMap<String,String> account : userAccounts) {

            if (account.get(ACC_TYPE_KEY).trim().equals(ACC_TYPE_ACCOUNT_NUMBER)) {

                this.userAccounts.add(account);

            } else {

                userCards.add(account);
            }

        }

    }

    /**
     * An empty name is ignored, keeping the previous value (initially DEFAULT_USER_NAME); a null
     * name throws.
     */
    public void setName(String name) {

        if (!name.equals("")) {
            this.name = name;
        }
    }


    /**
     * Returns a new list holding the same map objects as userAccounts, so adding or removing
     * entries leaves the user unchanged, while editing a map changes it.
     */
    public ArrayList<HashMap<String, String>> getPaymentSources() {

        ArrayList<HashMap<String, String>>  paymentSourcesHashList = new ArrayList<>();
        paymentSourcesHashList.addAll(userAccounts);

        return paymentSourcesHashList;
    }



    /**
     * Built from userAccounts alone, in the same way as getPaymentSources.
     */
    public ArrayList<HashMap<String, String>> getPaymentSourcesWithCard() {

        ArrayList<HashMap<String, String>>  paymentSourcesHashList = new ArrayList<>();
        paymentSourcesHashList.addAll(userAccounts);

        return paymentSourcesHashList;
    }

    /**
     * Built from userAccounts alone, in the same way as getPaymentSources.
     */
    public ArrayList<HashMap<String, String>> getPaymentSourcesWithSimbaPoints() {

        ArrayList<HashMap<String, String>>  paymentSourcesHashList = new ArrayList<>();
        paymentSourcesHashList.addAll(userAccounts);

        return paymentSourcesHashList;
    }



    /**
     * Delegates to getPaymentSourcesWithCard and copies its result into another new list.
     */
    public ArrayList<HashMap<String, String>> getPaymentSourcesWithCardAndSimbaPoints() {

        ArrayList<HashMap<String, String>>  paymentSourcesHashList = new ArrayList<>();
        paymentSourcesHashList.addAll(getPaymentSourcesWithCard());

        return paymentSourcesHashList;
    }


    /**
     * A value of "0" is ignored and the previous number kept; any other string, including an empty
     * one, replaces it.
     */
    public void setPhoneNumber(String phoneNumber) {

        if (!phoneNumber.equals("0")) {

            this.phoneNumber = phoneNumber;
        }
    }


    /**
     * Stored trimmed, so " 12 " becomes "12"; TutorialsActivity compares this exact string against
     * its list of codes.
     */
    public void setDialingCode(String dialingCode) {
        this.dialingCode = dialingCode.trim();
    }

    public String getBackImageUrl() {
        return backImageUrl;
    }

    public String getDateOfBirth() {
        return dateOfBirth;
    }

    /**
     * Returns the stored map itself, so callers' edits change this user's default account.
     */
    public HashMap<String, String> getDefaultAccount() {
        return defaultAccount;
    }

    public String getDialingCode() {

        return dialingCode;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public String getGender() {
        return gender;
    }

    public String getIdNumber() {
        return idNumber;
    }

    public String getImsi() {
        return imsi;
    }

    public String getMkAccountNo() {
        return mkAccountNo;
    }

    public String getName() {
        return name;
    }

    public String getPhoneID() {
        return phoneID;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getPin() {
        return pin;
    }

    public String getPreferredLanguageCode() {
        return preferredLanguageCode;
    }

    public String getServerUserImageUrl() {
        return serverUserImageUrl;
    }



    /**
     * Returns the live list, whose contents setUserAccounts replaces in place.
     */
    public ArrayList<HashMap<String, String>> getUserAccounts() {
        return userAccounts;
    }

    /**
     * Returns the live list of non-account entries, that is cards and any other accType.
     */
    public ArrayList<HashMap<String, String>> getUserCards() {
        return userCards;
    }

    public String getUserImageUrl() {
        return userImageUrl;
    }

    public String getUserIv() {
        return userIv;
    }

    public String getUserSecretKey() {
        return userSecretKey;
    }

    public boolean isUserKeySynced() {
        return userKeySynced;
    }

    public boolean isUserLoggedIn() {

        return loggedInStatus;
    }

    public boolean isUserLoggedInWithCard() {

        return loggedInCard;
    }

    public boolean isUserRegisteredOnMobiloan() {
        return userRegisteredOnMobiloanStatus;
    }

    public boolean loggedInMk() {
        return loggedInMkStatus;
    }


    public void setBackImageUrl(String backImageUrl) {
        this.backImageUrl = backImageUrl;
    }

    public void setDateOfBirth(String dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }

    /**
     * Keeps the caller's map by reference rather than copying it.
     */
    public void setDefaultAccount(HashMap<String, String> defaultAccount) {
        this.defaultAccount = defaultAccount;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setIdNumber(String idNumber) {
        this.idNumber = idNumber;
    }

    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    public void setLoggedInCard(boolean loggedInCard) {
        this.loggedInCard = loggedInCard;
    }

    public void setLoggedInMk(boolean loggedInMkStatus) {
        this.loggedInMkStatus = loggedInMkStatus;
    }

    public void setLoggedInStatus(boolean loggedInStatus) {
        this.loggedInStatus = loggedInStatus;
    }

    public void setMkAccountNo(String mkAccountNo) {
        this.mkAccountNo = mkAccountNo;
    }

    public void setPhoneID(String phoneID) {
        this.phoneID = phoneID;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public void setPreferredLanguageCode(String languageCode) {
        this.preferredLanguageCode = languageCode;
    }

    public void setServerUserImageUrl(String serverUserImageUrl) {
        this.serverUserImageUrl = serverUserImageUrl;
    }

    public void setShowStats(boolean showStatsStatus) {
        this.showStatsStatus = showStatsStatus;
    }

    public void setUserImageUrl(String userImageUrl) {
        this.userImageUrl = userImageUrl;
    }

    public void setUserIv(String userIv) {
        this.userIv = userIv;
    }

    public void setUserKeySynced(boolean userKeySynced) {
        this.userKeySynced = userKeySynced;
    }

    public void setUserRegisteredOnMobiloanStatus(boolean userRegisteredOnMobiloanStatus) {

        this.userRegisteredOnMobiloanStatus = userRegisteredOnMobiloanStatus;
    }

    public void setUserSecretKey(String userSecretKey) {
        this.userSecretKey = userSecretKey;
    }

    public boolean showStats() {

        return showStatsStatus;
    }
}
