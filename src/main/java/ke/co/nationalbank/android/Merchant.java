/*
 * Holds one biller's display details and payment settings, plus the per-payment state (amount,
 * account, reminder, bill references) filled in while a bill is paid. The static constants give
 * the codes, labels and integer flags that other code compares against the code, entry type,
 * presentment flag and type fields. Values arrive through the constructor, which trims three of
 * its strings, and are then changed through setters that store values exactly as given.
 */
package ke.co.nationalbank.android;

import java.util.ArrayList;

public class Merchant {

    private long billerID;
    private String merchantCode;
    private String merchantName;
    private String merchantImageUrl;
    private String merchantSummary;
    private int merchantCategoryID;
    private String merchantAccountLabel;
    private int merchantAccEntryType;
    private double charge;
    private int hasPresentment;
    /**
     * Defaults are a zero reminder ID and empty strings, so these getters return non-null text
     * until a setter stores null.
     */
    private long billReminderID = 0;
    private String billerAccount = "";
    private String merchantExtra = "";
    private  String mpesaPayBill = "";

    public static String MERCHANT_ACCOUNT_LABEL_MPESA_PAY_BILL = "Account No";
    public static String MERCHANT_CODE_MPESA_PAY_BILL = "MPESAPAYBILL";
    public static String MERCHANT_CODE_MPESA_BUY_FLOAT = "MPESABUYFLOAT";

    public static String MERCHANT_ACCOUNT_LABEL_MPESA_PAY_TILL = "Till No";
    public static String MERCHANT_CODE_MPESA_PAY_TILL = "MPESAPAYTILL";

    public static String MERCHANT_ACCOUNT_LABEL_MPESA_WITHDRAW = "Agent Code";
    public static String MERCHANT_CODE_MPESA_WITHDRAW = "MPESAWITHDRAW";

    public static String MERCHANT_ACCOUNT_LABEL_MPESA_BUY_FLOAT = "Agent Code";
    public static String MERCHANT_CODE_LABEL_MPESA_PAY_BILL = "Pay bill No";
    public static String MERCHANT_CODE_NATIONAL_WATER_UGANDA = "NWSC";
    public static String MERCHANT_CODE_JUMIA = "Jumia";
    public static String MERCHANT_CODE_JAMBOJET = "JamboJet";

    /**
     * Values for hasPresentment; the adapter compares against YES to decide whether to ask for an
     * account and fetch the bill before paying.
     */
    public static int MERCHANT_HAS_PRESENTMENT_YES = 1;
    public static int MERCHANT_HAS_PRESENTMENT_NO = 0;
    /**
     * Values for merchantAccEntryType; NUMBER switches the dialog's account field to numeric
     * input, and any other value leaves the default input type.
     */
    public static int BILLER_ACC_ENTRY_TYPE_TEXT = 1;
    public static int BILLER_ACC_ENTRY_TYPE_NUMBER = 2;
    /**
     * Values for merchantType; every new instance starts as BILLER_TYPE_KCB_BILLERS until
     * setMerchantType changes it.
     */
    public static int BILLER_TYPE_KCB_BILLERS = 1;
    public static int BILLER_TYPE_KCB_MPESA_BILLER = 2;
    public static int BILLER_TYPE_KCB_MPESA_TILL = 3;

    /**
     * Whole-number amount; setAmount rounds into it.
     */
    private long amount = 0;
    private int merchantType = BILLER_TYPE_KCB_BILLERS;
    /**
     * Starts as an empty list owned by this instance; setBillReferences replaces the reference, so
     * the list passed in is then shared, not copied.
     */
    private ArrayList<Recipient> billReferences = new ArrayList<Recipient>();

    /**
     * Code, name and image URL are trimmed, so passing null for any of them throws
     * NullPointerException; summary and account label are stored as given, possibly null.
     */
    public Merchant(long billerID, String merchantCode, String merchantName, String merchantImageUrl,
                    String merchantSummary, String merchantAccountLabel, int merchantCategoryID,
                    int merchantAccEntryType, double charge, int hasPresentment) {
        this.billerID = billerID;
        this.merchantCode = merchantCode.trim();
        this.merchantName = merchantName.trim();
        this.merchantImageUrl = merchantImageUrl.trim();
        this.merchantSummary = merchantSummary;
        this.merchantAccountLabel = merchantAccountLabel;
        this.merchantCategoryID = merchantCategoryID;
        this.merchantAccEntryType = merchantAccEntryType;
        this.charge = charge;
        this.hasPresentment = hasPresentment;
    }

    /**
     * Math.round gives the nearest whole number with halves going up: 1234.5 becomes 1235 and -0.5
     * becomes 0. Values beyond the long range clamp to Long.MIN_VALUE or Long.MAX_VALUE, and NaN
     * becomes 0.
     */
    public void setAmount(double amount) {
        this.amount = Math.round(amount);
    }

    public long getAmount() {
        return amount;
    }

    /**
     * Returns the live list, so changes the caller makes show up in this merchant.
     */
    public ArrayList<Recipient> getBillReferences() {
        return billReferences;
    }

    public long getBillReminderID() {
        return billReminderID;
    }

    public String getBillerAccount() {
        return billerAccount;
    }

    public long getBillerID() {
        return billerID;
    }

    public double getCharge() {
        return charge;
    }

    public int getHasPresentment() {
        return hasPresentment;
    }

    public int getMerchantAccEntryType() {
        return merchantAccEntryType;
    }

    public String getMerchantAccountLabel() {
        return merchantAccountLabel;
    }

    public int getMerchantCategoryID() {
        return merchantCategoryID;
    }

    public String getMerchantCode() {
        return merchantCode;
    }

    public String getMerchantExtra() {
        return merchantExtra;
    }

    public String getMerchantImageUrl() {
        return merchantImageUrl;
    }

    public String getMerchantName() {
        return merchantName;
    }

    public String getMerchantSummary() {
        return merchantSummary;
    }

    public int getMerchantType() {
        return merchantType;
    }

    public String getMpesaPayBill() {
        return mpesaPayBill;
    }

    public void setBillReferences(ArrayList<Recipient> billReferences) {
        this.billReferences = billReferences;
    }

    public void setBillReminderID(long billReminderID) {
        this.billReminderID = billReminderID;
    }

    public void setBillerAccount(String billerAccount) {
        this.billerAccount = billerAccount;
    }

    public void setBillerID(long billerID) {
        this.billerID = billerID;
    }

    public void setCharge(double charge) {
        this.charge = charge;
    }

    public void setMerchantAccountLabel(String merchantAccountLabel) {
        this.merchantAccountLabel = merchantAccountLabel;
    }

    /**
     * Unlike the constructor, stores the code without trimming it.
     */
    public void setMerchantCode(String merchantCode) {
        this.merchantCode = merchantCode;
    }

    public void setMerchantExtra(String merchantExtra) {
        this.merchantExtra = merchantExtra;
    }

    public void setMerchantSummary(String merchantSummary) {
        this.merchantSummary = merchantSummary;
    }

    public void setMerchantType(int merchantType) {
        this.merchantType = merchantType;
    }

    public void setMpesaPayBill(String mpesaPayBill) {
        this.mpesaPayBill = mpesaPayBill;
    }
}
