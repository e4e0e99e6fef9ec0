/*
 * Turns each bank operation into a list of form fields, posts it, and returns the parsed reply.
 * Every list posted here starts from request, which adds the app credentials and the service code.
 * Content calls then add handler and task, while transaction calls layer deviceRequest,
 * customerRequest and addTransaction on top. add and addEncrypted turn null into empty text, and
 * addEncrypted uses the MCrypt the caller passes in. post parses the trimmed reply as JSON, and
 * postForStatus reads its status; any failure surfaces as IOException. Apart from one constant the
 * class holds no state. The two directions helpers use a plain HttpURLConnection instead of the
 * bank transport.
 */
package ke.co.nationalbank.android;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.renlelix.encryption.MCrypt;
import com.security.Secrets;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the app's requests to the bank server and returns the parsed replies.
 *
 * Transport: PostHandler.sendRequestToServerAlt(context, params, Utils.getTransactionEndpoint())
 * (form body "resp=json&..."; platform-trusted HTTPS). An empty or unreadable reply is an
 * IOException.
 *
 * Every request: app_id, app_pass, APPID, PASSWD (Secrets id/key), svc_code.
 * Content requests also carry handler + task (DiscoverPillarUtils names).
 * E(x) = MCrypt.bytesToHex(mcrypt.encrypt(x)) with the caller's MCrypt; fields marked * are E().
 * Short names below: DEV = phone_id, imsi; CUST = DEV, msisdn*, acc_no*, pin*;
 * TX = client_stamp, svc_auth_ref, svc_auth_code*, masterpass_code.
 *
 * checkRootDevice          CHROOT  phone_id imsi msisdn sim_serial dial_code jws
 * checkCustomerProduct     CCP     phone_id imsi msisdn sim_serial dial_code jws
 * fetchAppKey              APPK    phone_id imsi msisdn sim_serial dial_code
 * activateCustomer         PACT    product DEV msisdn* pin* dial_code
 * fetchProfileAccounts     PESv2   product DEV msisdn* pin* act_code* dial_code
 * changePin                PCP     product DEV msisdn* pin* new_pin* dial_code svc_auth_ref svc_auth_code* phone_type
 * initiateMkRegistration   MKINREG product DEV msisdn* pin* dial_code
 * initiateOpenAccount      INOPENACC product DEV msisdn* pin* dial_code
 * registerOnMk, registerCustomerRequest  (svc) product DEV msisdn* pin* act_code* dial_code
 * loyaltyEnroll, mvisaRegisterMobilePanNumber  (svc) product DEV msisdn* pin* recipient_acc* dial_code
 * mvisaOptIn               (svc)   same + req_type
 * checkMkCustomerExists    MKFCD   DEV msisdn* pin* dial_code
 * fetchCustomerPosition    MKPOS   DEV msisdn* pin* dial_code
 * fetchLoyaltyProfile      LPBAL   DEV msisdn* pin* dial_code
 * redeemSavings            (svc)   DEV msisdn* pin*
 * stopStandingOrder        (svc)   DEV msisdn* pin* so_type
 * setupStandingOrder       (svc)   DEV msisdn* pin* amount* so_date duration so_type
 * makeMkServiceRequest     (svc)   DEV msisdn* pin* amount* duration amount_src
 * openMbenkiAccout         (svc)   DEV msisdn* names id_no* act_code* extra dob acc_type
 * makeServiceRequest       (svc)   CUST recipient_acc* amount* extra category_id TX payment_method phone_type
 * makeBillPaymentServiceRequest (svc) CUST recipient_acc* recipient_name amount* merchant_code category_id
 *                                  biller_id extra reminder_id save_acc TX payment_method phone_type
 * makeCardServiceRequest   (svc)   CUST recipient_acc* amount* card_no* card_alias card_expiry* dob category_id TX payment_method
 * makeFundsTransferServiceRequest (svc) CUST recipient_acc* amount* currency extra save_acc category_id TX extra2
 *                                  payment_method phone_type
 * makestkTransferServiceRequest (svc) as makeFundsTransferServiceRequest without phone_type
 * makeMvisaServiceRequest  (svc)   CUST recipient_acc* amount* category_id recipient_name save_acc client_stamp
 *                                  svc_auth_ref svc_auth_code* phone_type
 * makeMvisaPaymentServiceRequest (svc) CUST recipient_acc* amount* qr_type qr_data category_id TX payment_method
 * makeLipakaroServiceRequest (svc) CUST recipient_acc* amount* school_id school_acc category_id extra customer_name
 *                                  save_acc TX payment_method phone_type
 * makeMasterPassServiceRequest (svc) CUST recipient_acc* amount*
 * makeRAPaymentRequest, makeWUReceiveServiceRequest (svc) CUST recipient_acc* amount* extra category_id
 *                                  client_stamp svc_auth_ref svc_auth_code*
 * makeRequestMobiloanServiceRequest (svc) CUST recipient_acc* amount* duration client_stamp svc_auth_ref svc_auth_code*
 * validateMpesaRecipient, validatePesalink (svc) CUST recipient_acc* amount* client_stamp svc_auth_ref extra
 *                                  payment_method req_type bank_code
 * makechequerequest, stopchequerequest (svc) CUST recipient_acc* amount* extra
 * makecustomerrequest      (svc)   CUST recipient_acc* amount* req_type date
 * sendSecuredMessage       (svc)   CUST recipient_acc* message
 * setBudget                (svc)   CUST recipient_acc* budgets (JSON array of the budget maps)
 * tagTransaction           (svc)   CUST recipient_acc* trx_id (already encrypted by callers) category_id narration extra
 * fetchMyNetWorth          (svc)   CUST recipient_acc* accounts (already encrypted by callers) req_type
 * fetchMyTransactions      (svc)   CUST recipient_acc* fetch_type category_id service num_trans
 * fetchAnalyticsData       (svc)   CUST recipient_acc* amount* period
 * userRecipientAccountsRequest (svc) Beneficiaries/fetchUserRecipientAccounts CUST recipient_acc* extra dial_code payment_method
 * loadInitialAppData       INIT    msisdn dial_code phone_id top_services send_top lat lng my_stocks my_forex my_headlines
 * fetchLoyaltyOffers       LOFFERS msisdn dial_code
 * fetchBankBranches        (channel: MPESALIST/INTERNATIONALLIST/INTERMEDIARY) dial_code query country_code
 * Content (svc_code handler/task fields; msisdn dial_code from the app's user where app is given):
 * fetchUserBillerDetails   BPSFETCHBILLERS Users/FetchUserBillers msisdn dial_code req_type
 * saveUserBillerAccount    BPSSAVEUBA Users/UpdateUserBillerAccount msisdn dial_code uba_id recipient_acc recipient_name scheduled_date
 * deleteUserBillerAccount  BPSDELUBA Users/DeleteUserBillerAccount msisdn dial_code uba_id
 * fetchUserSchools         SCHOOLS SchoolApi/FetchUserSchools msisdn dial_code req_type
 * searchSchools            SCHOOLS SchoolApi/SearchSchools msisdn dial_code search
 * deleteUserSchoolAccount  SCHOOLS SchoolApi/DeleteUserStudentAccount msisdn dial_code reg_no
 * fetchForex               FTCHFOREX Markets/fetchForex msisdn dial_code
 * fetchStocks              FTCHSTOCKS Markets/fetchStocks
 * fetchStockHistory        FTCHSTOCKHIST Markets/FetchStockHistory stock_code
 * stockPortfolioRequest    STCKPORTFOLIO Markets/saveStockPortfolioItem msisdn dial_code req_type stock_code
 *                          portfolio_id num_shares cost_per_share trade_date
 * fetchHeadlines           FTCHNEWS NewsInterface/fetchHeadlines lat lng category_id last_id my_headlines msisdn dial_code
 * fetchWeekly              FTCHNEWS NewsInterface/fetchNews category_id last_id search
 * fetchSocialEvents        SOCMED nat_social/index category_id handle
 * fetchOffers (dob,gender) FTCHOFFERS Products/FetchOffers dob gender
 * fetchOffers (app,..)     FTCHOFFERS Products/FetchOffers msisdn dial_code req_type search
 * fetchProducts            INVST Products/FetchProducts category_id
 *                          (reply STATUS, DATA[{"1" id,"2" title,"3" summary,"4" tag,"5" image,"6" link,
 *                          "7" [{"1" id,"2" title,"3" link}]}])
 * fetchBiasharaSmartProducts INVST Products/biasharaSmart
 *                          (reply STATUS, DATA[{"1" id,"2" name,"3" image,"4" link,"5" loan,"6" account,
 *                          "7" website,"8" bundles,"9" device,"10" extra}])
 * fetchApplyNowProducts    INVST Products/ApplyNowProducts
 * pushCalculateLoanRequest INVST Loans/calculateLoan loan_type amount duration rate
 * registerCustomer         DISCV Registrations/registerCustomer reg_type msisdn names email id_no narration
 * fetchTerms               DISCV Terms/FetchTerms (FetchTermsTz for dial code 255) msisdn dial_code product
 * fetchTutorials           DISCV Tutorials/fetchTutorial msisdn dial_code type_id
 * fetchTariffs             DISCV Tariffs/fetchTariff msisdn dial_code type_id search
 * fetchBankLocations       FTCHBANKLOC BankLocations/fetchBankLocations type lat lng search
 * fetchNearbyBankLocations FTCHBANKLOC BankLocations/fetchNearbyLocations type lat lng
 * fetchProperties          FTCHPROPERTIES DestinationsInterface/FetchDestinations type lat lng search
 */
public class ServerCommunication {

    /**
     * Default base for getDirectionsUrl. The query is appended after "?", so the base given here
     * or through the system property must not carry a query of its own.
     */
    private static final String DIRECTIONS_URL = "https://maps.googleapis.com/maps/api/directions/json";

    // ---------------------------------------------------------------- request building

    private static List<NameValuePair> request(String svcCode) {
        // Each call makes a fresh Secrets and a fresh, growable list, so builders can append
        // freely without touching other requests. The id and key go out twice, under two field
        // names each, and these five fields lead every body posted by this class.
        Secrets secrets = new Secrets();
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("app_id", secrets.getSecretId()));
        params.add(new BasicNameValuePair("app_pass", secrets.getSecretKey()));
        params.add(new BasicNameValuePair("APPID", secrets.getSecretId()));
        params.add(new BasicNameValuePair("PASSWD", secrets.getSecretKey()));
        params.add(new BasicNameValuePair("svc_code", svcCode));
        return params;
    }

    /**
     * handler and task follow svc_code directly, ahead of any field the caller appends.
     */
    private static List<NameValuePair> request(String svcCode, String handler, String task) {
        List<NameValuePair> params = request(svcCode);
        params.add(new BasicNameValuePair("handler", handler));
        params.add(new BasicNameValuePair("task", task));
        return params;
    }

    private static void add(List<NameValuePair> params, String name, Object value) {
        // Null becomes empty text, and anything else goes through String.valueOf, so numbers are
        // sent in Java's own format. For example, int 3 gives "3", long 42 gives "42", double 12.5
        // gives "12.5", and double 1000 gives "1000.0". A double of ten million or more comes out
        // in exponent form, such as "1.0E7".
        params.add(new BasicNameValuePair(name, value == null ? "" : String.valueOf(value)));
    }

    /**
     * Adds the value encrypted with the caller's MCrypt, as lower-case hex. A null value is sent
     * as an empty string, as PostHandler does for plain fields.
     */
    private static void addEncrypted(List<NameValuePair> params, MCrypt mcrypt, String name, Object value) throws IOException {
        // Numbers are turned into text before encryption, so an amount of 250 is encrypted as
        // "250.0". Any exception from MCrypt, checked or unchecked, is rethrown as an IOException
        // whose message names the field but not its value. Callers therefore meet it on the same
        // path as a failed network call.
        String plain = value == null ? "" : String.valueOf(value);
        try {
            params.add(new BasicNameValuePair(name, MCrypt.bytesToHex(mcrypt.encrypt(plain))));
        } catch (Exception e) {
            throw new IOException("Could not encrypt " + name, e);
        }
    }

    private static void addUser(List<NameValuePair> params, MyApplication app) {
        // Needs app.getUser_2() to be set. Both fields are sent as plain text here, unlike the
        // encrypted msisdn that deviceRequest adds.
        add(params, "msisdn", app.getUser_2().getPhoneNumber());
        add(params, "dial_code", app.getUser_2().getDialingCode());
    }

    /** DEV + msisdn*, pin* */
    private static List<NameValuePair> deviceRequest(MCrypt mcrypt, String svcCode, String phoneID, String imsi,
            String msisdn, String pin) throws IOException {
        // phone_id and imsi stay plain while msisdn and pin are encrypted. deviceCheck and the
        // content calls send msisdn as plain text instead, so which form the phone number takes
        // depends on the call.
        List<NameValuePair> params = request(svcCode);
        add(params, "phone_id", phoneID);
        add(params, "imsi", imsi);
        addEncrypted(params, mcrypt, "msisdn", msisdn);
        addEncrypted(params, mcrypt, "pin", pin);
        return params;
    }

    /** CUST: DEV, msisdn*, acc_no*, pin*, plus recipient_acc* and (when not null) amount*. */
    private static List<NameValuePair> customerRequest(MCrypt mcrypt, String svcCode, String phoneID, String imsi,
            String msisdn, String accNo, String pin, String recipientAcc, Double amount) throws IOException {
        // Callers that pass a primitive double have it boxed, so for them the amount is always
        // present. Passing null, as the message, budget, tagging, net worth, transactions and
        // recipient fetches do, leaves the amount field out entirely rather than sending it empty.
        // acc_no and recipient_acc are encrypted even when null, as encrypted empty text.
        List<NameValuePair> params = deviceRequest(mcrypt, svcCode, phoneID, imsi, msisdn, pin);
        addEncrypted(params, mcrypt, "acc_no", accNo);
        addEncrypted(params, mcrypt, "recipient_acc", recipientAcc);
        if (amount != null) {
            addEncrypted(params, mcrypt, "amount", amount);
        }
        return params;
    }

    /** TX: client_stamp, svc_auth_ref, svc_auth_code*, masterpass_code */
    private static void addTransaction(List<NameValuePair> params, MCrypt mcrypt, String clientStamp,
            String serviceAuthRef, String serviceAuthCode, String masterpassCode) throws IOException {
        // Only the auth code is encrypted; the stamp, reference and MasterPass code go plain. A
        // null in any of the four is sent as empty text rather than being left out.
        add(params, "client_stamp", clientStamp);
        add(params, "svc_auth_ref", serviceAuthRef);
        addEncrypted(params, mcrypt, "svc_auth_code", serviceAuthCode);
        add(params, "masterpass_code", masterpassCode);
    }

    private static String send(Context context, List<NameValuePair> params) throws IOException {
        // Every post in this class goes to Utils.getTransactionEndpoint(), content calls included.
        // The reply is trimmed so that surrounding whitespace or line breaks cannot stop the JSON
        // parse.
        return PostHandler.sendRequestToServerAlt(context, params, Utils.getTransactionEndpoint()).trim();
    }

    private static JSONObject post(Context context, List<NameValuePair> params) throws IOException {
        // org.json's checked JSONException is converted so callers handle a single exception type.
        // The trimmed reply goes into the message: a reply of OK gives IOException "Unreadable
        // server reply: "OK"", so the server's text appears wherever the exception is logged.
        String response = send(context, params);
        try {
            return new JSONObject(response);
        } catch (JSONException e) {
            throw new IOException("Unreadable server reply: \"" + response + "\"", e);
        }
    }

    private static int postForStatus(Context context, List<NameValuePair> params) throws IOException {
        // Reads the lower-case "status" key, while the product fetches read upper-case "STATUS".
        // getInt also accepts a numeric string such as "1". A missing or non-numeric status
        // becomes an IOException, so these calls either return a number or throw.
        try {
            return post(context, params).getInt("status");
        } catch (JSONException e) {
            throw new IOException("Server reply has no status", e);
        }
    }

    // ---------------------------------------------------------------- start, keys, onboarding

    public static JSONObject checkRootDevice(Context context, String phoneID, String imsi, String msisdn,
            String simSerial, String dialingCode, String safetyNetJws) throws IOException {
        // CHROOT shares deviceCheck with checkCustomerProduct and fetchAppKey, so no MCrypt is
        // needed. The phone number and SIM serial go as plain text beside the jws token.
        return post(context, deviceCheck("CHROOT", phoneID, imsi, msisdn, simSerial, dialingCode, safetyNetJws));
    }

    public static JSONObject checkCustomerProduct(Context context, String phoneID, String imsi, String msisdn,
            String simSerial, String dialingCode, String safetyNetJws) throws IOException {
        return post(context, deviceCheck(ServiceUtils.SERVICE_CODE_CHECK_CUSTOMER_PRODUCT, phoneID, imsi, msisdn,
                simSerial, dialingCode, safetyNetJws));
    }

    private static List<NameValuePair> deviceCheck(String svcCode, String phoneID, String imsi, String msisdn,
            String simSerial, String dialingCode, String safetyNetJws) {
        List<NameValuePair> params = request(svcCode);
        add(params, "phone_id", phoneID);
        add(params, "imsi", imsi);
        add(params, "msisdn", msisdn);
        add(params, "sim_serial", simSerial);
        add(params, "dial_code", dialingCode);
        if (safetyNetJws != null) {
            add(params, "jws", safetyNetJws);
        }
        return params;
    }

    public static JSONObject fetchAppKey(Context context, MyApplication app, String phoneID, String imsi,
            String msisdn, String simSerial, String dialingCode) throws IOException {
        // Same fields as checkCustomerProduct apart from the service code and the missing jws.
        return post(context, deviceCheck(ServiceUtils.SERVICE_CODE_FETCH_APP_KEY, phoneID, imsi, msisdn, simSerial,
                dialingCode, null));
    }

    public static JSONObject activateCustomer(Context context, MCrypt mcrypt, MyApplication app, int customerProduct,
            String phoneID, String imsi, String msisdn, String pin, String dialingCode) throws IOException {
        // The product number and dial code follow the encrypted msisdn and pin, both as plain
        // text; the product int is sent as its decimal text, such as "2".
        List<NameValuePair> params = deviceRequest(mcrypt, ServiceUtils.SERVICE_CODE_ACTIVATE_USER, phoneID, imsi,
                msisdn, pin);
        add(params, "product", customerProduct);
        add(params, "dial_code", dialingCode);
        return post(context, params);
    }

    public static JSONObject fetchProfileAccounts(Context context, MCrypt mcrypt, MyApplication app,
            int customerProduct, String phoneID, String imsi, String msisdn, String pin, String activationCode,
            String dialingCode) throws IOException {
        // Adds the activation code, encrypted, between product and dial_code.
        List<NameValuePair> params = deviceRequest(mcrypt, ServiceUtils.SERVICE_CODE_PROFILE_ENQUIRY, phoneID, imsi,
                msisdn, pin);
        add(params, "product", customerProduct);
        addEncrypted(params, mcrypt, "act_code", activationCode);
        add(params, "dial_code", dialingCode);
        return post(context, params);
    }

    public static JSONObject changePin(Context context, MCrypt mcrypt, MyApplication app, int customerProduct,
            String phoneID, String imsi, String msisdn, String currentPin, String newPin, String dialingCode,
            String serviceAuthRef, String serviceAuthCode, int phoneType) throws IOException {
        // The current PIN fills deviceRequest's pin slot and the new one goes into new_pin, both
        // encrypted with the same MCrypt. The auth reference stays plain while its code is
        // encrypted, as in addTransaction, but no client_stamp or masterpass_code is sent.
        List<NameValuePair> params = deviceRequest(mcrypt, ServiceUtils.SERVICE_CODE_PROFILE_CHANGE_PIN, phoneID,
                imsi, msisdn, currentPin);
        add(params, "product", customerProduct);
        addEncrypted(params, mcrypt, "new_pin", newPin);
        add(params, "dial_code", dialingCode);
        add(params, "svc_auth_ref", serviceAuthRef);
        addEncrypted(params, mcrypt, "svc_auth_code", serviceAuthCode);
        add(params, "phone_type", phoneType);
        return post(context, params);
    }

    public static JSONObject initiateMkRegistration(Context context, MCrypt mcrypt, MyApplication app,
            int customerProduct, String phoneID, String imsi, String msisdn, String pin, String dialingCode)
            throws IOException {
        // initiateMkRegistration and initiateOpenAccount build identical bodies through
        // productRequest and differ only in the service code.
        return productRequest(context, mcrypt, ServiceUtils.SERVICE_CODE_MK_INITIATE_REGISTER, customerProduct,
                phoneID, imsi, msisdn, pin, dialingCode);
    }

    public static JSONObject initiateOpenAccount(Context context, MCrypt mcrypt, int customerProduct,
            String phoneID, String imsi, String msisdn, String pin, String dialingCode) throws IOException {
        return productRequest(context, mcrypt, ServiceUtils.SERVICE_CODE_INITIATE_OPEN_ACCOUNT, customerProduct,
                phoneID, imsi, msisdn, pin, dialingCode);
    }

    private static JSONObject productRequest(Context context, MCrypt mcrypt, String svcCode, int customerProduct,
            String phoneID, String imsi, String msisdn, String pin, String dialingCode) throws IOException {
        // Device fields with encrypted msisdn and pin, followed by product and dial_code as plain
        // text.
        List<NameValuePair> params = deviceRequest(mcrypt, svcCode, phoneID, imsi, msisdn, pin);
        add(params, "product", customerProduct);
        add(params, "dial_code", dialingCode);
        return post(context, params);
    }

    public static JSONObject registerOnMk(Context context, MCrypt mcrypt, MyApplication app, int customerProduct,
            String serviceCode, String phoneID, String imsi, String msisdn, String pin, String verificationCode,
            String dialingCode) throws IOException {
        // The service code comes from the caller, so this one builder serves more than one
        // registration flow. registerCustomerRequest forwards here unchanged, so both send
        // identical bodies for the same arguments.
        List<NameValuePair> params = deviceRequest(mcrypt, serviceCode, phoneID, imsi, msisdn, pin);
        add(params, "product", customerProduct);
        addEncrypted(params, mcrypt, "act_code", verificationCode);
        add(params, "dial_code", dialingCode);
        return post(context, params);
    }

    public static JSONObject registerCustomerRequest(Context context, MCrypt mcrypt, MyApplication app,
            int customerProduct, String serviceCode, String phoneID, String imsi, String msisdn, String pin,
            String verificationCode, String dialingCode) throws IOException {
        return registerOnMk(context, mcrypt, app, customerProduct, serviceCode, phoneID, imsi, msisdn, pin,
                verificationCode, dialingCode);
    }

    public static JSONObject openMbenkiAccout(Context context, MCrypt mcrypt, String serviceCode, String phoneID,
            String imsi, String msisdn, String names, String idNumber, String verificationCode,
            String customerDetail, String dateOfBirth, String accountType) throws IOException {
        // Built from request rather than deviceRequest, so no pin field is sent. The phone number,
        // ID number and verification code are encrypted. Names, the extra detail, date of birth
        // and account type go as plain text exactly as passed.
        List<NameValuePair> params = request(serviceCode);
        add(params, "phone_id", phoneID);
        add(params, "imsi", imsi);
        addEncrypted(params, mcrypt, "msisdn", msisdn);
        add(params, "names", names);
        addEncrypted(params, mcrypt, "id_no", idNumber);
        addEncrypted(params, mcrypt, "act_code", verificationCode);
        add(params, "extra", customerDetail);
        add(params, "dob", dateOfBirth);
        add(params, "acc_type", accountType);
        return post(context, params);
    }

    public static JSONObject registerCustomer(Context context, int registrationType, String phoneNumber,
            String names, String emailAddress, String idNumber, String narration) throws IOException {
        // A content call with no MCrypt, so every field goes as plain text under the registrations
        // handler, the phone and ID numbers included.
        List<NameValuePair> params = request(ServiceUtils.SERVICE_CODE_DISCOVER_PILLAR,
                DiscoverPillarUtils.REGISTRATIONS_CONTROLLER_NAME, DiscoverPillarUtils.REGISTER_CUSTOMER_ACTION_NAME);
        add(params, "reg_type", registrationType);
        add(params, "msisdn", phoneNumber);
        add(params, "names", names);
        add(params, "email", emailAddress);
        add(params, "id_no", idNumber);
        add(params, "narration", narration);
        return post(context, params);
    }

    public static JSONObject fetchTerms(Context context, MyApplication app, int product) throws IOException {
        // Picks the Tanzania terms task only for dial code "255"; any other code gets the default
        // task. Because the comparison starts from the literal, a null dial code also gets the
        // default instead of throwing.
        String task = "255".equals(app.getUser_2().getDialingCode()) ? DiscoverPillarUtils.FETCH_TERMS_ACTION_NAME_TZ
                : DiscoverPillarUtils.FETCH_TERMS_ACTION_NAME;
        List<NameValuePair> params = request(ServiceUtils.SERVICE_CODE_DISCOVER_PILLAR,
                DiscoverPillarUtils.TERMS_CONTROLLER_NAME, task);
        addUser(params, app);
        add(params, "product", product);
        return post(context, params);
    }

    // ---------------------------------------------------------------- MK wallet, loyalty, mVisa profile

    public static JSONObject checkMkCustomerExists(Context context, MCrypt mcrypt, MyApplication app,
            String phoneID, String imsi, String msisdn, String pin, String dialingCode) throws IOException {
        // The three calls here share customerDialRequest and differ only in service code: device
        // fields with encrypted msisdn and pin, then the dial code as plain text.
        return customerDialRequest(context, mcrypt, ServiceUtils.SERVICE_CODE_MK_FETCH_CUSTOMER_DETAILS, phoneID,
                imsi, msisdn, pin, dialingCode);
    }

    public static JSONObject fetchCustomerPosition(Context context, MCrypt mcrypt, MyApplication app,
            String phoneID, String imsi, String msisdn, String pin, String dialingCode) throws IOException {
        return customerDialRequest(context, mcrypt, ServiceUtils.SERVICE_CODE_MK_CUSTOMER_POSITION_DETAILS, phoneID,
                imsi, msisdn, pin, dialingCode);
    }

    public static JSONObject fetchLoyaltyProfile(Context context, MCrypt mcrypt, MyApplication app,
            String phoneID, String imsi, String msisdn, String pin, String dialingCode) throws IOException {
        return customerDialRequest(context, mcrypt, ServiceUtils.SERVICE_CODE_LOYALTY_POINTS_BALANCE, phoneID,
                imsi, msisdn, pin, dialingCode);
    }

    private static JSONObject customerDialRequest(Context context, MCrypt mcrypt, String svcCode, String phoneID,
            String imsi, String msisdn, String pin, String dialingCode) throws IOException {
        List<NameValuePair> params = deviceRequest(mcrypt, svcCode, phoneID, imsi, msisdn, pin);
        add(params, "dial_code", dialingCode);
        return post(context, params);
    }

    public static JSONObject fetchLoyaltyOffers(Context context, MyApplication app, String phoneNumber,
            String dialingCode) throws IOException {
        // Sends the phone number and dial code as passed, both as plain text, with no device
        // fields.
        List<NameValuePair> params = request(ServiceUtils.SERVICE_CODE_LOYALTY_FETCH_OFFERS);
        add(params, "msisdn", phoneNumber);
        add(params, "dial_code", dialingCode);
        return post(context, params);
    }

    public static JSONObject loyaltyEnroll(Context context, MCrypt mcrypt, MyApplication app, int customerProduct,
            String serviceCode, String phoneID, String imsi, String msisdn, String pin, String recipientAcc,
            String dialingCode) throws IOException {
        // loyaltyEnroll and mvisaRegisterMobilePanNumber build the same body through
        // recipientProductRequest. Only the service code passed in tells them apart, and the mVisa
        // number goes into recipient_acc.
        return post(context, recipientProductRequest(mcrypt, customerProduct, serviceCode, phoneID, imsi, msisdn,
                pin, recipientAcc, dialingCode));
    }

    public static JSONObject mvisaRegisterMobilePanNumber(Context context, MCrypt mcrypt, MyApplication app,
            int customerProduct, String serviceCode, String phoneID, String imsi, String msisdn, String pin,
            String mvisaNumber, String dialingCode) throws IOException {
        return post(context, recipientProductRequest(mcrypt, customerProduct, serviceCode, phoneID, imsi, msisdn,
                pin, mvisaNumber, dialingCode));
    }

    public static JSONObject mvisaOptIn(Context context, MCrypt mcrypt, MyApplication app, int customerProduct,
            String serviceCode, String phoneID, String imsi, String msisdn, String pin, String recipientAcc,
            String dialingCode, String requestType) throws IOException {
        // Appends req_type after the dial code of the shared body.
        List<NameValuePair> params = recipientProductRequest(mcrypt, customerProduct, serviceCode, phoneID, imsi,
                msisdn, pin, recipientAcc, dialingCode);
        add(params, "req_type", requestType);
        return post(context, params);
    }

    private static List<NameValuePair> recipientProductRequest(MCrypt mcrypt, int customerProduct,
            String serviceCode, String phoneID, String imsi, String msisdn, String pin, String recipientAcc,
            String dialingCode) throws IOException {
        // After the device fields, recipient_acc is encrypted while product and dial_code go as
        // plain text.
        List<NameValuePair> params = deviceRequest(mcrypt, serviceCode, phoneID, imsi, msisdn, pin);
        add(params, "product", customerProduct);
        addEncrypted(params, mcrypt, "recipient_acc", recipientAcc);
        add(params, "dial_code", dialingCode);
        return params;
    }

    public static JSONObject redeemSavings(Context context, MCrypt mcrypt, MyApplication app, String serviceCode,
            String phoneID, String imsi, String msisdn, String pin) throws IOException {
        // Sends only the device fields with encrypted msisdn and pin: no account, amount or dial
        // code.
        return post(context, deviceRequest(mcrypt, serviceCode, phoneID, imsi, msisdn, pin));
    }

    public static JSONObject stopStandingOrder(Context context, MCrypt mcrypt, MyApplication app,
            String serviceCode, String phoneID, String imsi, String msisdn, String pin, int standingOrderType)
            throws IOException {
        // The order type int is sent as its decimal text after the device fields.
        List<NameValuePair> params = deviceRequest(mcrypt, serviceCode, phoneID, imsi, msisdn, pin);
        add(params, "so_type", standingOrderType);
        return post(context, params);
    }

    public static JSONObject setupStandingOrder(Context context, MCrypt mcrypt, MyApplication app,
            String serviceCode, String phoneID, String imsi, String msisdn, String pin, double amount, int date,
            int duration, int standingOrderType) throws IOException {
        // The amount is encrypted as Java's text of the double, so 500 becomes the encrypted
        // "500.0". so_date, duration and so_type are ints sent plain, so a date of 15 goes as
        // "15".
        List<NameValuePair> params = deviceRequest(mcrypt, serviceCode, phoneID, imsi, msisdn, pin);
        addEncrypted(params, mcrypt, "amount", amount);
        add(params, "so_date", date);
        add(params, "duration", duration);
        add(params, "so_type", standingOrderType);
        return post(context, params);
    }

    public static JSONObject makeMkServiceRequest(Context context, MCrypt mcrypt, MyApplication app,
            String serviceCode, String phoneID, String imsi, String msisdn, String pin, double amount, int duration,
            int amountSource) throws IOException {
        // Follows the same pattern as setupStandingOrder: an encrypted amount, then duration and
        // amount source as plain ints.
        List<NameValuePair> params = deviceRequest(mcrypt, serviceCode, phoneID, imsi, msisdn, pin);
        addEncrypted(params, mcrypt, "amount", amount);
        add(params, "duration", duration);
        add(params, "amount_src", amountSource);
        return post(context, params);
    }

    // ---------------------------------------------------------------- transactions

    public static JSONObject makeServiceRequest(Context context, MCrypt mcrypt, MyApplication app,
            String serviceCode, String phoneID, String imsi, String msisdn, String accountNumber, String pin,
            String recipientAcc, double amount, String extra, int categoryID, String clientStamp,
            String serviceAuthRef, String serviceAuthCode, String masterpassCode, int paymentMethod, int phoneType)
            throws IOException {
        // The generic transaction body runs in this order: the CUST fields with the amount, extra
        // and category, the TX group, then payment method and phone type. The amount double is
        // boxed, so it is always encrypted and sent. A null masterpassCode or clientStamp goes as
        // empty text.
        List<NameValuePair> params = customerRequest(mcrypt, serviceCode, phoneID, imsi, msisdn, accountNumber, pin,
                recipientAcc, amount);
        add(params, "extra", extra);
        add(params, "category_id", categoryID);
        addTransaction(params, mcrypt, clientStamp, serviceAuthRef, serviceAuthCode, masterpassCode);
        add(params, "payment_method", paymentMethod);
        add(params, "phone_type", phoneType);
        return post(context, params);
    }

    public static JSONObject makeBillPaymentServiceRequest(Context context, MCrypt mcrypt, MyApplication app,
            String serviceCode, String phoneID, String imsi, String msisdn, String accountNumber, String pin,
            String recipientAcc, String recipientName, double amount, String merchantCode, int merchantCategoryID,
            long billerID, String extra, long billReminderID, String saveAcc, String clientStamp,
            String serviceAuthRef, String serviceAuthCode, String masterpassCode, int paymentMethod, int phoneType)
            throws IOException {
        // Same shape as makeServiceRequest, with biller fields inserted before the TX group. The
        // payee name and merchant code are plain, and billerID and billReminderID go as decimal
        // text, so 0 is sent as "0" rather than left out. saveAcc is sent as the text the caller
        // supplies.
        List<NameValuePair> params = customerRequest(mcrypt, serviceCode, phoneID, imsi, msisdn, accountNumber, pin,
                recipientAcc, amount);
        add(params, "recipient_name", recipientName);
        add(params, "merchant_code", merchantCode);
        add(params, "category_id", merchantCategoryID);
        add(params, "biller_id", billerID);
        add(params, "extra", extra);
        add(params, "reminder_id", billReminderID);
        add(params, "save_acc", saveAcc);
        addTransaction(params, mcrypt, clientStamp, serviceAuthRef, serviceAuthCode, masterpassCode);
        add(params, "payment_method", paymentMethod);
        add(params, "phone_type", phoneType);
        return post(context, params);
    }

    public static JSONObject makeCardServiceRequest(Context context, MCrypt mcrypt, MyApplication app,
            String serviceCode, String phoneID, String imsi, String msisdn, String accountNumber, String pin,
            String recipientAcc, double amount, String cardNumber, String cardAlias, String cardExpiry,
            String dateOfBirth, int categoryID, String clientStamp, String serviceAuthRef, String serviceAuthCode,
            String masterpassCode, int paymentMethod) throws IOException {
        // The card number and expiry are encrypted, while the alias and date of birth go as plain
        // text. No phone_type is sent, unlike the bill and transfer calls.
        List<NameValuePair> params = customerRequest(mcrypt, serviceCode, phoneID, imsi, msisdn, accountNumber, pin,
                recipientAcc, amount);
        addEncrypted(params, mcrypt, "card_no", cardNumber);
        add(params, "card_alias", cardAlias);
        addEncrypted(params, mcrypt, "card_expiry", cardExpiry);
        add(params, "dob", dateOfBirth);
        add(params, "category_id", categoryID);
        addTransaction(params, mcrypt, clientStamp, serviceAuthRef, serviceAuthCode, masterpassCode);
        add(params, "payment_method", paymentMethod);
        return post(context, params);
    }

    public static JSONObject makeFundsTransferServiceRequest(Context context, MCrypt mcrypt, MyApplication app,
            String serviceCode, String phoneID, String imsi, String msisdn, String accountNumber, String pin,
            String recipientAcc, double amount, String currency, String extra, String saveAcc, int categoryID,
            String clientStamp, String serviceAuthRef, String serviceAuthCode, String masterpassCode, String extra2,
            int paymentMethod, int phoneType) throws IOException {
        // The shared transferRequest body followed by phone_type, which is the only field
        // makestkTransferServiceRequest leaves out.
        List<NameValuePair> params = transferRequest(mcrypt, serviceCode, phoneID, imsi, msisdn, accountNumber, pin,
                recipientAcc, amount, currency, extra, saveAcc, categoryID, clientStamp, serviceAuthRef,
                serviceAuthCode, masterpassCode, extra2, paymentMethod);
        // Appended last, after payment_method, so the two transfer calls share every earlier field
        // in the same order.
        add(params, "phone_type", phoneType);
        return post(context, params);
    }

    public static JSONObject makestkTransferServiceRequest(Context context, MCrypt mcrypt, MyApplication app,
            String serviceCode, String phoneID, String imsi, String msisdn, String accountNumber, String pin,
            String recipientAcc, double amount, String currency, String extra, String saveAcc, int categoryID,
            String clientStamp, String serviceAuthRef, String serviceAuthCode, String masterpassCode, String extra2,
            int paymentMethod) throws IOException {
        // Posts transferRequest's body as it is, ending at payment_method.
        return post(context, transferRequest(mcrypt, serviceCode, phoneID, imsi, msisdn, accountNumber, pin,
                recipientAcc, amount, currency, extra, saveAcc, categoryID, clientStamp, serviceAuthRef,
                serviceAuthCode, masterpassCode, extra2, paymentMethod));
    }

    private static List<NameValuePair> transferRequest(MCrypt mcrypt, String serviceCode, String phoneID,
            String imsi, String msisdn, String accountNumber, String pin, String recipientAcc, double amount,
            String currency, String extra, String saveAcc, int categoryID, String clientStamp,
            String serviceAuthRef, String serviceAuthCode, String masterpassCode, String extra2, int paymentMethod)
            throws IOException {
        // Field order is: CUST with the amount, currency, extra, save_acc, category_id, the TX
        // group, extra2, then payment_method. currency and extra2 go as plain text, and nothing is
        // checked here, so null values are sent as empty text.
        List<NameValuePair> params = customerRequest(mcrypt, serviceCode, phoneID, imsi, msisdn, accountNumber, pin,
                recipientAcc, amount);
        add(params, "currency", currency);
        add(params, "extra", extra);
        add(params, "save_acc", saveAcc);
        add(params, "category_id", categoryID);
        addTransaction(params, mcrypt, clientStamp, serviceAuthRef, serviceAuthCode, masterpassCode);
        add(params, "extra2", extra2);
        add(params, "payment_method", paymentMethod);
        return params;
    }

    public static JSONObject makeMvisaServiceRequest(Context context, MCrypt mcrypt, MyApplication app,
            String serviceCode, String phoneID, String imsi, String msisdn, String accountNumber, String pin,
            String recipientAcc, double amount, int categoryID, String recipientName, String saveAcc,
            String clientStamp, String serviceAuthRef, String serviceAuthCode, int phoneType) throws IOException {
        // Writes the auth fields one by one instead of calling addTransaction, so masterpass_code
        // is not sent, and there is no payment_method either. recipient_name and save_acc go
        // plain; beyond the CUST group, the auth code is the only encrypted field.
        List<NameValuePair> params = customerRequest(mcrypt, serviceCode, phoneID, imsi, msisdn, accountNumber, pin,
                recipientAcc, amount);
        add(params, "category_id", categoryID);
        add(params, "recipient_name", recipientName);
        add(params, "save_acc", saveAcc);
        add(params, "client_stamp", clientStamp);
        add(params, "svc_auth_ref", serviceAuthRef);
        addEncrypted(params, mcrypt, "svc_auth_code", serviceAuthCode);
        add(params, "phone_type", phoneType);
        return post(context, params);
    }

    public static JSONObject makeMvisaPaymentServiceRequest(Context context, MCrypt mcrypt, MyApplication app,
            String serviceCode, String phoneID, String imsi, String msisdn, String accountNumber, String pin,
            String recipientAcc, double amount, String qrType, String qrData, int categoryID, String clientStamp,
            String serviceAuthRef, String serviceAuthCode, String masterpassCode, int paymentMethod)
            throws IOException {
        // The QR type and raw QR data go as plain text before the category and the TX group; no
        // phone_type is sent.
        List<NameValuePair> params = customerRequest(mcrypt, serviceCode, phoneID, imsi, msisdn, accountNumber, pin,
                recipientAcc, amount);
        add(params, "qr_type", qrType);
        add(params, "qr_data", qrData);
        add(params, "category_id", categoryID);
        addTransaction(params, mcrypt, clientStamp, serviceAuthRef, serviceAuthCode, masterpassCode);
        add(params, "payment_method", paymentMethod);
        return post(context, params);
    }

    public static JSONObject makeLipakaroServiceRequest(Context context, MCrypt mcrypt, MyApplication app,
            String serviceCode, String phoneID, String imsi, String msisdn, String accountNumber, String pin,
            String recipientAcc, double amount, School school, int categoryID, String extra, String customerName,
            String saveAcc, String clientStamp, String serviceAuthRef, String serviceAuthCode, String masterpassCode,
            int paymentMethod, int phoneType) throws IOException {
        // school must not be null, since its id and account number are read first; both go as
        // plain text, as the School getters return them.
        List<NameValuePair> params = customerRequest(mcrypt, serviceCode, phoneID, imsi, msisdn, accountNumber, pin,
                recipientAcc, amount);
        add(params, "school_id", school.getSchoolId());
        add(params, "school_acc", school.getSchoolAccountNo());
        add(params, "category_id", categoryID);
        add(params, "extra", extra);
        add(params, "customer_name", customerName);
        add(params, "save_acc", saveAcc);
        addTransaction(params, mcrypt, clientStamp, serviceAuthRef, serviceAuthCode, masterpassCode);
        add(params, "payment_method", paymentMethod);
        add(params, "phone_type", phoneType);
        return post(context, params);
    }

    public static JSONObject makeMasterPassServiceRequest(Context context, MCrypt mcrypt, MyApplication app,
            String serviceCode, String phoneID, String imsi, String msisdn, String accountNumber, String pin,
            String recipientAcc, double amount) throws IOException {
        // Only the CUST fields with the amount: no category, auth or payment fields.
        return post(context, customerRequest(mcrypt, serviceCode, phoneID, imsi, msisdn, accountNumber, pin,
                recipientAcc, amount));
    }

    public static JSONObject makeRAPaymentRequest(Context context, MCrypt mcrypt, MyApplication app,
            String serviceCode, String phoneID, String imsi, String msisdn, String accountNumber, String pin,
            String recipientAcc, double amount, String extra, int categoryID, String clientStamp,
            String serviceAuthRef, String serviceAuthCode) throws IOException {
        // makeRAPaymentRequest and makeWUReceiveServiceRequest both use extraRequest, so for the
        // same arguments their bodies differ only in the service code passed.
        return post(context, extraRequest(mcrypt, serviceCode, phoneID, imsi, msisdn, accountNumber, pin,
                recipientAcc, amount, extra, categoryID, clientStamp, serviceAuthRef, serviceAuthCode));
    }

    public static JSONObject makeWUReceiveServiceRequest(Context context, MCrypt mcrypt, MyApplication app,
            String serviceCode, String phoneID, String imsi, String msisdn, String accountNumber, String pin,
            String recipientAcc, double amount, String extra, int categoryID, String clientStamp,
            String serviceAuthRef, String serviceAuthCode) throws IOException {
        return post(context, extraRequest(mcrypt, serviceCode, phoneID, imsi, msisdn, accountNumber, pin,
                recipientAcc, amount, extra, categoryID, clientStamp, serviceAuthRef, serviceAuthCode));
    }

    private static List<NameValuePair> extraRequest(MCrypt mcrypt, String serviceCode, String phoneID, String imsi,
            String msisdn, String accountNumber, String pin, String recipientAcc, double amount, String extra,
            int categoryID, String clientStamp, String serviceAuthRef, String serviceAuthCode) throws IOException {
        // Builds a TX group without masterpass_code: the stamp and reference go plain and the auth
        // code is encrypted, after extra and category.
        List<NameValuePair> params = customerRequest(mcrypt, serviceCode, phoneID, imsi, msisdn, accountNumber, pin,
                recipientAcc, amount);
        add(params, "extra", extra);
        add(params, "category_id", categoryID);
        add(params, "client_stamp", clientStamp);
        add(params, "svc_auth_ref", serviceAuthRef);
        addEncrypted(params, mcrypt, "svc_auth_code", serviceAuthCode);
        return params;
    }

    public static JSONObject makeRequestMobiloanServiceRequest(Context context, MCrypt mcrypt, MyApplication app,
            String serviceCode, String phoneID, String imsi, String msisdn, String accountNumber, String pin,
            String recipientAcc, double amount, long duration, String clientStamp, String serviceAuthRef,
            String serviceAuthCode) throws IOException {
        // duration is a long sent as decimal text. The auth fields follow, with only the code
        // encrypted, and there is no category or payment method.
        List<NameValuePair> params = customerRequest(mcrypt, serviceCode, phoneID, imsi, msisdn, accountNumber, pin,
                recipientAcc, amount);
        add(params, "duration", duration);
        add(params, "client_stamp", clientStamp);
        add(params, "svc_auth_ref", serviceAuthRef);
        addEncrypted(params, mcrypt, "svc_auth_code", serviceAuthCode);
        return post(context, params);
    }

    public static JSONObject validateMpesaRecipient(Context context, MCrypt mcrypt, MyApplication app,
            String serviceCode, String phoneID, String imsi, String msisdn, String accountNumber, String pin,
            String recipientAcc, double amount, String clientStamp, String serviceAuthRef, String extra,
            int paymentMethod, int type, String bankCode) throws IOException {
        // Sends svc_auth_ref but no svc_auth_code. The int type goes under req_type and bankCode
        // goes plain. validatePesalink forwards here, so both validations build the same body for
        // the same arguments.
        List<NameValuePair> params = customerRequest(mcrypt, serviceCode, phoneID, imsi, msisdn, accountNumber, pin,
                recipientAcc, amount);
        add(params, "client_stamp", clientStamp);
        add(params, "svc_auth_ref", serviceAuthRef);
        add(params, "extra", extra);
        add(params, "payment_method", paymentMethod);
        add(params, "req_type", type);
        add(params, "bank_code", bankCode);
        return post(context, params);
    }

    public static JSONObject validatePesalink(Context context, MCrypt mcrypt, MyApplication app,
            String serviceCode, String phoneID, String imsi, String msisdn, String accountNumber, String pin,
            String recipientAcc, double amount, String clientStamp, String serviceAuthRef, String extra,
            int paymentMethod, int type, String bankCode) throws IOException {
        return validateMpesaRecipient(context, mcrypt, app, serviceCode, phoneID, imsi, msisdn, accountNumber, pin,
                recipientAcc, amount, clientStamp, serviceAuthRef, extra, paymentMethod, type, bankCode);
    }

    // ---------------------------------------------------------------- account services

    public static JSONObject makechequerequest(Context context, MCrypt mcrypt, MyApplication app,
            String serviceCode, String phoneID, String imsi, String msisdn, String accountNumber, String pin,
            String recipientAcc, double amount, String leaves) throws IOException {
        // The leaf count goes under extra as given. stopchequerequest passes a cheque number
        // through the same slot, so both send the same field names.
        List<NameValuePair> params = customerRequest(mcrypt, serviceCode, phoneID, imsi, msisdn, accountNumber, pin,
                recipientAcc, amount);
        add(params, "extra", leaves);
        return post(context, params);
    }

    public static JSONObject stopchequerequest(Context context, MCrypt mcrypt, MyApplication app,
            String serviceCode, String phoneID, String imsi, String msisdn, String accountNumber, String pin,
            String recipientAcc, double amount, String chequeNumber) throws IOException {
        return makechequerequest(context, mcrypt, app, serviceCode, phoneID, imsi, msisdn, accountNumber, pin,
                recipientAcc, amount, chequeNumber);
    }

    public static JSONObject makecustomerrequest(Context context, MCrypt mcrypt, MyApplication app,
            String serviceCode, String phoneID, String imsi, String msisdn, String accountNumber, String pin,
            String recipientAcc, double amount, String requestType, String date) throws IOException {
        // requestType and date are free text sent plain after the CUST group.
        List<NameValuePair> params = customerRequest(mcrypt, serviceCode, phoneID, imsi, msisdn, accountNumber, pin,
                recipientAcc, amount);
        add(params, "req_type", requestType);
        add(params, "date", date);
        return post(context, params);
    }

    public static JSONObject sendSecuredMessage(Context context, MCrypt mcrypt, MyApplication app,
            String serviceCode, String phoneID, String imsi, String msisdn, String accountNumber, String pin,
            String recipientAcc, String message) throws IOException {
        // A null amount leaves the amount field out; the message goes as plain text.
        List<NameValuePair> params = customerRequest(mcrypt, serviceCode, phoneID, imsi, msisdn, accountNumber, pin,
                recipientAcc, null);
        add(params, "message", message);
        return post(context, params);
    }

    public static JSONObject setBudget(Context context, MCrypt mcrypt, MyApplication app, String serviceCode,
            String phoneID, String imsi, String msisdn, String accountNumber, String pin, String recipientAcc,
            ArrayList<HashMap<String, String>> budgets) throws IOException {
        List<NameValuePair> params = customerRequest(mcrypt, serviceCode, phoneID, imsi, msisdn, accountNumber, pin,
                recipientAcc, null);
        // Each map becomes one JSON object, and the whole array goes as a single plain field: one
        // map {"a":"1"} gives the text [{"a":"1"}]. An empty list sends "[]". budgets must not be
        // null, as the loop reads it directly.
        JSONArray budgetsArray = new JSONArray();
        for (HashMap<String, String> budget : budgets) {
            budgetsArray.put(new JSONObject(budget));
        }
        add(params, "budgets", budgetsArray.toString());
        return post(context, params);
    }

    public static JSONObject tagTransaction(Context context, MCrypt mcrypt, MyApplication app, String serviceCode,
            String phoneID, String imsi, String msisdn, String accountNumber, String pin, String recipientAcc,
            String transactionID, String categoryID, String narration, String extra) throws IOException {
        // No amount is sent; categoryID here is a String sent as given, unlike the int category of
        // the payment calls.
        List<NameValuePair> params = customerRequest(mcrypt, serviceCode, phoneID, imsi, msisdn, accountNumber, pin,
                recipientAcc, null);
        // callers hand in the transaction id already encrypted
        add(params, "trx_id", transactionID);
        add(params, "category_id", categoryID);
        add(params, "narration", narration);
        add(params, "extra", extra);
        return post(context, params);
    }

    public static JSONObject fetchMyNetWorth(Context context, MCrypt mcrypt, MyApplication app, String serviceCode,
            String phoneID, String imsi, String msisdn, String accountNumber, String pin, String recipientAcc,
            String encryptedAccounts, int requestType) throws IOException {
        // encryptedAccounts is added with add, not addEncrypted, so this method sends it
        // unchanged; req_type is an int.
        List<NameValuePair> params = customerRequest(mcrypt, serviceCode, phoneID, imsi, msisdn, accountNumber, pin,
                recipientAcc, null);
        add(params, "accounts", encryptedAccounts);
        add(params, "req_type", requestType);
        return post(context, params);
    }

    public static JSONObject fetchMyTransactions(Context context, MCrypt mcrypt, MyApplication app,
            String serviceCode, String phoneID, String imsi, String msisdn, String accountNumber, String pin,
            String recipientAcc, int fetchType, int categoryID, String service, String numTransactions)
            throws IOException {
        // numTransactions is a String and goes as given, while fetchType and categoryID are ints
        // sent as decimal text.
        List<NameValuePair> params = customerRequest(mcrypt, serviceCode, phoneID, imsi, msisdn, accountNumber, pin,
                recipientAcc, null);
        add(params, "fetch_type", fetchType);
        add(params, "category_id", categoryID);
        add(params, "service", service);
        add(params, "num_trans", numTransactions);
        return post(context, params);
    }

    public static JSONObject fetchAnalyticsData(Context context, MCrypt mcrypt, MyApplication app,
            String serviceCode, String phoneID, String imsi, String msisdn, String accountNumber, String pin,
            String recipientAcc, double amount, int period) throws IOException {
        // Sends an encrypted amount, unlike the other account fetches here, which pass null,
        // followed by the period as an int.
        List<NameValuePair> params = customerRequest(mcrypt, serviceCode, phoneID, imsi, msisdn, accountNumber, pin,
                recipientAcc, amount);
        add(params, "period", period);
        return post(context, params);
    }

    public static JSONObject userRecipientAccountsRequest(Context context, MCrypt mcrypt, MyApplication app,
            String serviceCode, String phoneID, String imsi, String msisdn, String accountNumber, String pin,
            String recipientAcc, String extra, String dialingCode, int paymentMethod) throws IOException {
        // handler and task are appended with add after the CUST fields instead of through
        // request's three-argument form, so they sit later in the body than in the content calls.
        // The dial code comes from the argument, not from app.
        List<NameValuePair> params = customerRequest(mcrypt, serviceCode, phoneID, imsi, msisdn, accountNumber, pin,
                recipientAcc, null);
        add(params, "handler", DiscoverPillarUtils.BENEFICIARIES_CONTROLLER_NAME);
        add(params, "task", DiscoverPillarUtils.FETCH_USER_RECIPIENT_ACCOUNTS_ACTION_NAME);
        add(params, "extra", extra);
        add(params, "dial_code", dialingCode);
        add(params, "payment_method", paymentMethod);
        return post(context, params);
    }

    public static JSONObject fetchBankBranches(Context context, MyApplication app, String dialingCode, String query,
            String countryCode, String channel) throws IOException {
        // The channel string becomes svc_code, so the caller picks which branch list is fetched;
        // no handler or task is sent.
        List<NameValuePair> params = request(channel);
        add(params, "dial_code", dialingCode);
        add(params, "query", query);
        add(params, "country_code", countryCode);
        return post(context, params);
    }

    // ---------------------------------------------------------------- bills and schools

    public static JSONObject fetchUserBillerDetails(Context context, MyApplication app, int requestType)
            throws IOException {
        // The user's msisdn and dial code come from app through addUser, both as plain text,
        // followed by the int request type.
        List<NameValuePair> params = request(ServiceUtils.SERVICE_CODE_BPS_FETCH_BILLERS,
                DiscoverPillarUtils.USERS_CONTROLLER_NAME, DiscoverPillarUtils.FETCH_USER_BILLER_DETAILS_ACTION_NAME);
        addUser(params, app);
        add(params, "req_type", requestType);
        return post(context, params);
    }

    public static int saveUserBillerAccount(Context context, MyApplication app, long userBillerAccountID,
            String accountNumber, String accountName, int scheduledDate) throws IOException {
        // Returns only the integer status of the reply, not the reply itself, and throws
        // IOException when the reply lacks a numeric status. The biller account id is a long sent
        // as decimal text.
        List<NameValuePair> params = request(ServiceUtils.SERVICE_CODE_BPS_SAVE_USER_BILLER_ACCOUNT,
                DiscoverPillarUtils.USERS_CONTROLLER_NAME, DiscoverPillarUtils.UPDATE_USER_BILLER_ACCOUNT_ACTION_NAME);
        addUser(params, app);
        add(params, "uba_id", userBillerAccountID);
        add(params, "recipient_acc", accountNumber);
        add(params, "recipient_name", accountName);
        add(params, "scheduled_date", scheduledDate);
        return postForStatus(context, params);
    }

    public static int deleteUserBillerAccount(Context context, MyApplication app, long userBillerAccountID)
            throws IOException {
        // Like saveUserBillerAccount, returns the status int; it sends just the user and the
        // account id.
        List<NameValuePair> params = request(ServiceUtils.SERVICE_CODE_BPS_DELETE_USER_BILLER_ACCOUNT,
                DiscoverPillarUtils.USERS_CONTROLLER_NAME, DiscoverPillarUtils.DELETE_USER_BILLER_ACCOUNT_ACTION_NAME);
        addUser(params, app);
        add(params, "uba_id", userBillerAccountID);
        return postForStatus(context, params);
    }

    public static JSONObject fetchUserSchools(Context context, MyApplication app, int requestType)
            throws IOException {
        // The three school calls share one service code and handler and differ only in task and
        // their last field.
        List<NameValuePair> params = request(ServiceUtils.SERVICE_CODE_SCHOOLS,
                DiscoverPillarUtils.SCHOOLS_CONTROLLER_NAME, DiscoverPillarUtils.FETCH_USER_SCHOOLS_ACTION_NAME);
        addUser(params, app);
        add(params, "req_type", requestType);
        return post(context, params);
    }

    public static JSONObject searchSchools(Context context, MyApplication app, String searchCriteria)
            throws IOException {
        List<NameValuePair> params = request(ServiceUtils.SERVICE_CODE_SCHOOLS,
                DiscoverPillarUtils.SCHOOLS_CONTROLLER_NAME, DiscoverPillarUtils.FETCH_SEARCH_SCHOOLS_ACTION_NAME);
        addUser(params, app);
        add(params, "search", searchCriteria);
        return post(context, params);
    }

    public static int deleteUserSchoolAccount(Context context, MyApplication app, String studentRegNo)
            throws IOException {
        // Returns the reply's status int; the registration number goes plain as reg_no.
        List<NameValuePair> params = request(ServiceUtils.SERVICE_CODE_SCHOOLS,
                DiscoverPillarUtils.SCHOOLS_CONTROLLER_NAME, DiscoverPillarUtils.DELETE_USER_SCHOOL_ACCOUNT_ACTION_NAME);
        addUser(params, app);
        add(params, "reg_no", studentRegNo);
        return postForStatus(context, params);
    }

    // ---------------------------------------------------------------- home, markets, content

    public static JSONObject loadInitialAppData(Context context, MyApplication app, String userTopServices,
            double latitude, double longitude, HomeCards homeCards, String sendTopServices) throws IOException {
        // Sends the home payload: user fields from app, the phone id, both top-services strings,
        // the coordinates and the three card selections. homeCards must not be null, and a null
        // selection goes as empty text. Coordinates use Java's double text, so latitude -1.5 gives
        // "-1.5", and a 0.0 position is sent as "0.0" rather than left out.
        List<NameValuePair> params = request(ServiceUtils.SERVICE_CODE_INITIALIZE_APP);
        addUser(params, app);
        add(params, "phone_id", app.getUser_2().getPhoneID());
        add(params, "top_services", userTopServices);
        add(params, "send_top", sendTopServices);
        add(params, "lat", latitude);
        add(params, "lng", longitude);
        add(params, "my_stocks", homeCards.getMyStocks());
        add(params, "my_forex", homeCards.getMyForex());
        add(params, "my_headlines", homeCards.getMyHeadlines());
        return post(context, params);
    }

    public static JSONObject fetchForex(Context context, MyApplication app) throws IOException {
        // Sends the user fields from app; the stock and stock-history calls below send no user
        // fields.
        List<NameValuePair> params = request(ServiceUtils.SERVICE_CODE_FETCH_FOREX,
                DiscoverPillarUtils.MARKETS_CONTROLLER_NAME, DiscoverPillarUtils.FETCH_FOREX_ACTION_NAME);
        addUser(params, app);
        return post(context, params);
    }

    public static JSONObject fetchStocks(Context context) throws IOException {
        // Carries only credentials, service code, handler and task.
        return post(context, request(ServiceUtils.SERVICE_CODE_FETCH_STOCKS,
                DiscoverPillarUtils.MARKETS_CONTROLLER_NAME, DiscoverPillarUtils.FETCH_STOCKS_ACTION_NAME));
    }

    public static JSONObject fetchStockHistory(Context context, String stockCode) throws IOException {
        List<NameValuePair> params = request(ServiceUtils.SERVICE_CODE_FETCH_STOCK_HISTORY,
                DiscoverPillarUtils.MARKETS_CONTROLLER_NAME, DiscoverPillarUtils.FETCH_STOCK_HISTORY_ACTION_NAME);
        add(params, "stock_code", stockCode);
        return post(context, params);
    }

    public static JSONObject stockPortfolioRequest(Context context, MyApplication app, int requestType,
            String stockCode, long stockPortfolioID, long numberShares, double costPerShare, String tradeDate)
            throws IOException {
        // One builder serves several portfolio actions, chosen by requestType. numberShares and
        // costPerShare are sent as Java text, so 100 shares at 12.5 go as "100" and "12.5".
        // tradeDate goes in whatever format the caller gives.
        List<NameValuePair> params = request(ServiceUtils.SERVICE_CODE_STOCK_PORTFOLIO,
                DiscoverPillarUtils.MARKETS_CONTROLLER_NAME, DiscoverPillarUtils.SAVE_MY_STOCKS_ACTION_NAME);
        addUser(params, app);
        add(params, "req_type", requestType);
        add(params, "stock_code", stockCode);
        add(params, "portfolio_id", stockPortfolioID);
        add(params, "num_shares", numberShares);
        add(params, "cost_per_share", costPerShare);
        add(params, "trade_date", tradeDate);
        return post(context, params);
    }

    public static JSONObject fetchHeadlines(Context context, double latitude, double longitude, int categoryID,
            long lastEventID, HomeCards homeCards, User user) throws IOException {
        // Takes a User directly instead of app, and its phone number and dial code go last.
        // last_id is a long, so 0 is sent as "0".
        List<NameValuePair> params = request(ServiceUtils.SERVICE_CODE_FETCH_NEWS,
                DiscoverPillarUtils.NEWS_CONTROLLER_NAME, DiscoverPillarUtils.FETCH_HEADLINES_ACTION_NAME);
        add(params, "lat", latitude);
        add(params, "lng", longitude);
        add(params, "category_id", categoryID);
        add(params, "last_id", lastEventID);
        add(params, "my_headlines", homeCards.getMyHeadlines());
        add(params, "msisdn", user.getPhoneNumber());
        add(params, "dial_code", user.getDialingCode());
        return post(context, params);
    }

    public static JSONObject fetchWeekly(Context context, Category category) throws IOException {
        // All three values come from the Category object, the last event id included.
        List<NameValuePair> params = request(ServiceUtils.SERVICE_CODE_FETCH_NEWS,
                DiscoverPillarUtils.NEWS_CONTROLLER_NAME, DiscoverPillarUtils.FETCH_NEWS_EVENTS_ACTION_NAME);
        add(params, "category_id", category.getCategoryID());
        add(params, "last_id", category.getLastEventID());
        add(params, "search", category.getSearchCriteria());
        return post(context, params);
    }

    public static JSONObject fetchSocialEvents(Context context, int categoryID, String socialHandle)
            throws IOException {
        // Sends the category id and the social handle as plain text.
        List<NameValuePair> params = request(ServiceUtils.SERVICE_CODE_FETCH_SOCIAL_MEDIA,
                DiscoverPillarUtils.SOCIAL_CONTROLLER_NAME, DiscoverPillarUtils.FETCH_SOCIAL_EVENTS_ACTION_NAME);
        add(params, "category_id", categoryID);
        add(params, "handle", socialHandle);
        return post(context, params);
    }

    public static JSONObject fetchOffers(Context context, String dateOfBirth, String gender) throws IOException {
        // Both fetchOffers overloads use the same service code, handler and task. This one sends
        // only dob and gender; the other sends the user, a request type and a search string.
        List<NameValuePair> params = request(ServiceUtils.SERVICE_CODE_FETCH_OFFERS,
                DiscoverPillarUtils.PRODUCTS_CONTROLLER_NAME, DiscoverPillarUtils.FETCH_OFFERS_ACTION_NAME);
        add(params, "dob", dateOfBirth);
        add(params, "gender", gender);
        return post(context, params);
    }

    public static JSONObject fetchOffers(Context context, MyApplication app, int requestType, String searchParams)
            throws IOException {
        List<NameValuePair> params = request(ServiceUtils.SERVICE_CODE_FETCH_OFFERS,
                DiscoverPillarUtils.PRODUCTS_CONTROLLER_NAME, DiscoverPillarUtils.FETCH_OFFERS_ACTION_NAME);
        addUser(params, app);
        add(params, "req_type", requestType);
        add(params, "search", searchParams);
        return post(context, params);
    }

    /**
     * Returns the products of a category, or an empty list when the fetch fails (callers treat
     * both alike).
     */
    public static ArrayList<Product> fetchProducts(Context context, int categoryID) {
        // Any fetch or parse failure still returns a list. Example: DATA
        // [{"1":4,"2":"Savings","7":[{"1":9,"2":"Kids","3":"x"}]}] gives one Product 4 "Savings",
        // with empty summary, tag, image and link, holding one item 9 "Kids" whose link is "x".
        ArrayList<Product> products = new ArrayList<Product>();
        List<NameValuePair> params = request(ServiceUtils.SERVICE_CODE_INVEST_PILLAR,
                DiscoverPillarUtils.PRODUCTS_CONTROLLER_NAME, DiscoverPillarUtils.FETCH_PRODUCTS_ACTION_NAME);
        add(params, "category_id", categoryID);
        try {
            JSONObject reply = post(context, params);
            // Reads upper-case STATUS, and getInt also accepts "1" given as text; any other status
            // leaves the list empty without raising an error.
            if (reply.getInt("STATUS") == 1) {
                JSONArray data = reply.getJSONArray("DATA");
                for (int i = 0; i < data.length(); i++) {
                    JSONObject productObj = data.getJSONObject(i);
                    ArrayList<Product> items = new ArrayList<Product>();
                    // The "7" sub-list is optional: optJSONArray returns null when it is missing
                    // or not an array, and the product then gets an empty item list.
                    JSONArray itemsArray = productObj.optJSONArray("7");
                    if (itemsArray != null) {
                        for (int j = 0; j < itemsArray.length(); j++) {
                            JSONObject itemObj = itemsArray.getJSONObject(j);
                            // Sub-items keep only the id, the title and the link from "3"; their
                            // summary, tag and image are empty text.
                            items.add(new Product(itemObj.getLong("1"), itemObj.getString("2"), "", "", "", "",
                                    itemObj.optString("3")));
                        }
                    }
                    // optString gives empty text for missing keys, so only "1" and "2" are
                    // required. A missing required key throws a JSONException that ends the loop,
                    // and the products read before it are still returned.
                    products.add(new Product(productObj.getLong("1"), productObj.getString("2"),
                            productObj.optString("3"), productObj.optString("4"), items, productObj.optString("5"),
                            productObj.optString("6")));
                }
            }
        } catch (IOException | JSONException e) {
            // Only IOException and JSONException are logged and swallowed here; other exceptions
            // still propagate.
            Log.e("APP ERROR>>>>>>>>>>>>", "fetchProducts>>>>>>>>>>>>" + e);
        }
        return products;
    }

    /**
     * Returns the Biashara Smart packages, or an empty list when the fetch fails.
     */
    public static ArrayList<BiasharaSmartProduct> fetchBiasharaSmartProducts(Context context) {
        // Follows the fetchProducts pattern: STATUS must be 1, the id "1" is read with getInt and
        // the name "2" with getString, and keys "3" to "10" default to empty text when missing.
        ArrayList<BiasharaSmartProduct> products = new ArrayList<BiasharaSmartProduct>();
        try {
            JSONObject reply = post(context, request(ServiceUtils.SERVICE_CODE_INVEST_PILLAR,
                    DiscoverPillarUtils.PRODUCTS_CONTROLLER_NAME,
                    DiscoverPillarUtils.FETCH_BIASHARA_SMART_PRODUCTS_ACTION_NAME));
            if (reply.getInt("STATUS") == 1) {
                JSONArray data = reply.getJSONArray("DATA");
                for (int i = 0; i < data.length(); i++) {
                    JSONObject p = data.getJSONObject(i);
                    products.add(new BiasharaSmartProduct(p.getInt("1"), p.getString("2"), p.optString("3"),
                            p.optString("4"), p.optString("5"), p.optString("6"), p.optString("7"),
                            p.optString("8"), p.optString("9"), p.optString("10")));
                }
            }
        } catch (IOException | JSONException e) {
            // A failure partway through the loop keeps the packages already read.
            Log.e("APP ERROR>>>>>>>>>>>>", "fetchBiasharaSmartProducts>>>>>>>>>>>>" + e);
        }
        return products;
    }

    public static JSONObject fetchApplyNowProducts(Context context) throws IOException {
        // Unlike the two fetches above, it returns the raw reply and throws on failure.
        return post(context, request(ServiceUtils.SERVICE_CODE_INVEST_PILLAR,
                DiscoverPillarUtils.PRODUCTS_CONTROLLER_NAME, DiscoverPillarUtils.FETCH_APPLY_NOW_PRODUCTS_ACTION_NAME));
    }

    public static JSONObject pushCalculateLoanRequest(Context context, long loanTypeID, double amount,
            double duration, double rate) throws IOException {
        // The loan figures go as plain text, not encrypted, in Java's number format: amount 50000,
        // duration 12 and rate 13.5 give "50000.0", "12.0" and "13.5". loan_type is a long.
        List<NameValuePair> params = request(ServiceUtils.SERVICE_CODE_INVEST_PILLAR,
                DiscoverPillarUtils.LOANS_CONTROLLER_NAME, DiscoverPillarUtils.CALCULATE_LOAN_ACTION_NAME);
        add(params, "loan_type", loanTypeID);
        add(params, "amount", amount);
        add(params, "duration", duration);
        add(params, "rate", rate);
        return post(context, params);
    }

    public static JSONObject fetchTutorials(Context context, MyApplication app, String phoneNumber,
            String dialingCode, int tutorialTypeID) throws IOException {
        // Takes the phone number and dial code from the arguments, as plain text, and not from
        // app.
        List<NameValuePair> params = request(ServiceUtils.SERVICE_CODE_DISCOVER_PILLAR,
                DiscoverPillarUtils.TUTORIALS_CONTROLLER_NAME, DiscoverPillarUtils.FETCH_TUTORIAL_ACTION_NAME);
        add(params, "msisdn", phoneNumber);
        add(params, "dial_code", dialingCode);
        add(params, "type_id", tutorialTypeID);
        return post(context, params);
    }

    public static JSONObject fetchTariffs(Context context, MyApplication app, String phoneNumber,
            String dialingCode, int tariffTypeID, String search) throws IOException {
        // Builds the same fields as fetchTutorials with a search string appended.
        List<NameValuePair> params = request(ServiceUtils.SERVICE_CODE_DISCOVER_PILLAR,
                DiscoverPillarUtils.TARIFFS_CONTROLLER_NAME, DiscoverPillarUtils.FETCH_TARIFFS_ACTION_NAME);
        add(params, "msisdn", phoneNumber);
        add(params, "dial_code", dialingCode);
        add(params, "type_id", tariffTypeID);
        add(params, "search", search);
        return post(context, params);
    }

    // ---------------------------------------------------------------- locations and directions

    public static JSONObject fetchBankLocations(Context context, MyApplication app, int locationType,
            double latitude, double longitude, String searchKeyWord) throws IOException {
        // Type and coordinates come first through addLocation, then the search keyword.
        // fetchProperties builds the same fields under its own service code and handler.
        List<NameValuePair> params = request(ServiceUtils.SERVICE_CODE_FETCH_BANK_LOCATIONS,
                DiscoverPillarUtils.BANK_LOCATIONS_CONTROLLER_NAME, DiscoverPillarUtils.FETCH_BANK_LOCATIONS_ACTION_NAME);
        addLocation(params, locationType, latitude, longitude);
        add(params, "search", searchKeyWord);
        return post(context, params);
    }

    public static JSONObject fetchNearbyBankLocations(Context context, MyApplication app, double latitude,
            double longitude, int locationType) throws IOException {
        // Sends no search field, only the type and the coordinates.
        List<NameValuePair> params = request(ServiceUtils.SERVICE_CODE_FETCH_BANK_LOCATIONS,
                DiscoverPillarUtils.BANK_LOCATIONS_CONTROLLER_NAME,
                DiscoverPillarUtils.FETCH_NEARBY_BANK_LOCATIONS_ACTION_NAME);
        addLocation(params, locationType, latitude, longitude);
        return post(context, params);
    }

    public static JSONObject fetchProperties(Context context, MyApplication app, int locationType,
            double latitude, double longitude, String searchKeyWord) throws IOException {
        List<NameValuePair> params = request(ServiceUtils.SERVICE_CODE_FETCH_PROPERTIES,
                DiscoverPillarUtils.DESTINATIONS_CONTROLLER_NAME, DiscoverPillarUtils.FETCH_DESTINATIONS_ACTION_NAME);
        addLocation(params, locationType, latitude, longitude);
        add(params, "search", searchKeyWord);
        return post(context, params);
    }

    private static void addLocation(List<NameValuePair> params, int locationType, double latitude,
            double longitude) {
        // type is the int location type; lat and lng go as Java double text, so -1.5 is sent as
        // "-1.5".
        add(params, "type", locationType);
        add(params, "lat", latitude);
        add(params, "lng", longitude);
    }

    /**
     * The Google Directions request for a driving route between the two points (to the
     * maps.directions.url setting when it is set).
     */
    public static String getDirectionsUrl(LatLng origin, LatLng destination) {
        // Plain concatenation of Java's double text with no URL encoding; only digits, minus
        // signs, dots, commas and the E of exponent form get inserted. Example: origin (-1.28,
        // 36.82) and destination (-1.3, 36.8) add
        // ?origin=-1.28,36.82&destination=-1.3,36.8&sensor=false&mode=driving after the base. When
        // the system property is set, it replaces the base only.
        return System.getProperty("maps.directions.url", DIRECTIONS_URL) + "?origin=" + origin.latitude + "," + origin.longitude
                + "&destination=" + destination.latitude + "," + destination.longitude
                + "&sensor=false&mode=driving";
    }

    /**
     * Reads the whole body of a GET on the URL; line breaks are dropped.
     */
    public static String downloadUrl(String strUrl) throws IOException {
        // getInputStream throws IOException when the connection fails or the reply has an error
        // status, so only a successful body is read. disconnect runs in finally on both paths.
        HttpURLConnection connection = (HttpURLConnection) new URL(strUrl).openConnection();
        try {
            connection.connect();
            // Bytes are decoded with the platform default charset, which is UTF-8 on Android.
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            StringBuilder data = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine strips line terminators, so a multi-line body becomes one string. JSON
                // bodies stay valid, since JSON strings cannot hold raw line breaks.
                data.append(line);
            }
            reader.close();
            return data.toString();
        } finally {
            connection.disconnect();
        }
    }
}
