/*
 * Holds the fields of a merchant payment QR payload and converts between them and a compact text
 * encoding. Each encoded field is one id character, one character giving the value length, and
 * then the value. Fields follow a fixed order: merchant type, number, name, category, country
 * code, and optionally currency code and amount. The string constructor walks that order with
 * getNextFieldValue, where each call returns a field value and the remaining text for the next
 * call. toString rebuilds the same layout, and numberLabel and numberFromLabel are the shared
 * length code that both directions depend on.
 */
package ke.co.nationalbank.android;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

public class QR {

    /**
     * These are source ids. Only the one with value 1 is assigned, by the parsing constructor when
     * the merchant type is recognised.
     */
    public static int QR_SOURCE_MASTERPASS = 3;
    public static int QR_SOURCE_MVISA = 2;
    public static int QR_SOURCE_KCB = 1;
    public static String QR_CATEGORY_BILL_PAYMENT = "6012";
    public static String QR_CATEGORY_AGENT = "6010";
    /**
     * These are the merchant type codes the parsing constructor accepts. With any other type, only
     * merchantType is set and every other field keeps its default.
     */
    public static String MERCHANT_TYPE_PAY_TILL ="001";
    public static String MERCHANT_TYPE_PAY_BILL = "002";
    public static String MERCHANT_TYPE_AGENT = "003";
    /**
     * A parsed QR starts as STATIC and becomes DYNAMIC only when an amount field follows the
     * currency field.
     */
    public static String QR_TYPE_STATIC = "STATIC";
    public static String QR_TYPE_DYNAMIC = "DYNAMIC";
    public static String MVISA_POINT_OF_INITIATION_STATIC_QR = "11";
    public static String MVISA_POINT_OF_INITIATION_DYNAMIC_QR = "12";

    private HashMap<Integer, String> map = new HashMap<>();
    private int qrSource;
    /**
     * toString emits fields 5 and 6 whenever currency code and amount are both non-empty. With
     * these defaults, a fresh instance still writes both fields.
     */
    private String currencyCode = "404";
    private String amount =  "0";
    private String qrType = QR.QR_TYPE_STATIC;
    private String merchantNumber;
    private String qrData = "";
    private String merchantType;
    private String merchantName;
    private String   countryCode;
    private String category;
    private String currency;
    private String billId;
    private String conveniencePercentage;
    private String convenienceFee;
    private String npciid1;
    private String masterCardPan1;
    private String terminalId;
    private String tipIndicator;
    private boolean requestCustomerToEnterBillIDFlag = false;
    private boolean requestCustomerToEnterConsumerIDFlag = false;


    /**
     * listQR is serialised into qrData by convertArrayToJsonObject.
     */
    private ArrayList<HashMap<String, String>> listQR = new ArrayList<>();

    public String getAmount() {
        return amount;
    }

    public String getBillId() {
        return billId;
    }

    public String getCategory() {
        return category;
    }

    public String getConvenienceFee() {
        return convenienceFee;
    }

    public String getConveniencePercentage() {
        return conveniencePercentage;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getCurrency() {
        return currency;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public ArrayList<HashMap<String, String>> getListQR() {
        return listQR;
    }

    public HashMap<Integer, String> getMap() {
        return map;
    }

    public String getMasterCardPan1() {
        return masterCardPan1;
    }

    public String getMerchantName() {
        return merchantName;
    }

    public String getMerchantNumber() {
        return merchantNumber;
    }

    public String getMerchantType() {
        return merchantType;
    }

    public String getNpciid1() {
        return npciid1;
    }

    public String getQrData() {
        return qrData;
    }

    public int getQrSource() {
        return qrSource;
    }

    public String getQrType() {
        return qrType;
    }

    public String getTerminalId() {
        return terminalId;
    }

    public String getTipIndicator() {
        return tipIndicator;
    }

    public boolean requestCustomerToEnterBillIDFlag() {
        return requestCustomerToEnterBillIDFlag;
    }

    public boolean requestCustomerToEnterConsumerIDFlag() {
        return requestCustomerToEnterConsumerIDFlag;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public void setListQR(ArrayList<HashMap<String, String>> listQR) {
        this.listQR = listQR;
    }

    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    public void setMerchantType(String merchantType) {
        this.merchantType = merchantType;
    }

    public void setRequestCustomerToEnterBillIDFlag(boolean requestCustomerToEnterBillIDFlag) {
        this.requestCustomerToEnterBillIDFlag = requestCustomerToEnterBillIDFlag;
    }

    public void setRequestCustomerToEnterConsumerIDFlag(boolean requestCustomerToEnterConsumerIDFlag) {
        this.requestCustomerToEnterConsumerIDFlag = requestCustomerToEnterConsumerIDFlag;
    }

    /**
     * The empty instance is meant to be filled through setField or the setters before toString is
     * called.
     */
    public QR(){

    }

    /**
     * The first five fields are read unconditionally, so a string too short for any of them throws
     * StringIndexOutOfBoundsException before the type check. Each getNextFieldValue call consumes
     * the remainder left by the previous call, so the order of these lines is the field order.
     */
    public QR(String qrString, String networkProvider) throws Exception {
        Log.e(">>>>>>", ">>>>>>>>>>Mvisa QR 2 ::::: ");

        ArrayList<String> merchantTypeArray = getNextFieldValue(qrString);
        ArrayList<String> merchantNumberArray = getNextFieldValue(merchantTypeArray.get(1));
        ArrayList<String> merchantNameArray = getNextFieldValue(merchantNumberArray.get(1));
        ArrayList<String> merchantCategoryArray = getNextFieldValue(merchantNameArray.get(1));
        ArrayList<String> countryCodeArray = getNextFieldValue(merchantCategoryArray.get(1));

        // If the type is not recognised, the values parsed above are discarded and qrSource stays
        // 0.
        merchantType = merchantTypeArray.get(0).trim();

        if (merchantType.equals(MERCHANT_TYPE_PAY_TILL) ||
                merchantType.equals(MERCHANT_TYPE_PAY_BILL) ||
                merchantType.equals(MERCHANT_TYPE_AGENT)) {
            qrSource = QR_SOURCE_KCB;
            // This assigns the value directly, so the 4-to-10 length rule in setMerchantNumber
            // does not apply on this path.
            merchantNumber = merchantNumberArray.get(0).trim();
            merchantName = merchantNameArray.get(0).trim();
            category = merchantCategoryArray.get(0).trim();
            countryCode = countryCodeArray.get(0).trim();

            ArrayList<String> currencyCodeArray = new ArrayList<>();

            // Currency and amount are optional. An empty remainder after the country code leaves
            // the default currency code and amount, and the QR stays STATIC.
            if (countryCodeArray.get(1).length() > 0) {
                currencyCodeArray = getNextFieldValue(countryCodeArray.get(1));
                currencyCode = currencyCodeArray.get(0).trim();
            }


            // The isEmpty check keeps get(1) off the empty list left when no currency field was
            // read. For example, the remainder "53333645000" yields currency "333", then amount
            // "5000", and the type becomes DYNAMIC.
            if(!currencyCodeArray.isEmpty() && currencyCodeArray.get(1).length() > 0) {
                ArrayList<String> amountArray = getNextFieldValue(currencyCodeArray.get(1));
                amount = amountArray.get(0).trim();
                qrType = QR_TYPE_DYNAMIC;
            }

        }
    }

    // Each field is: one id character, one length label character, then the value.
    private ArrayList<String> getNextFieldValue(String data){
        // The id character is dropped without being checked, so callers must read fields in their
        // fixed order.
        data = data.substring(1);
        int fieldLength = numberFromLabel(data.charAt(0));
        data = data.substring(1);
        // For example, "03001rest" loses '0', label '3' gives length 3, the value is "001" and the
        // remainder is "rest". A length that runs past the end of the text throws
        // StringIndexOutOfBoundsException.
        String fieldValue = data.substring(0, fieldLength);
        String restOfQRString = data.substring(fieldLength);
        ArrayList<String> values = new ArrayList<>();
        values.add(fieldValue);
        values.add(restOfQRString);
        // Index 0 holds the value and index 1 holds the unread remainder, which may be empty.
        return values;
    }

    /**
     * Ids 0 to 6 follow the encoding order, and unknown ids are ignored without error, unlike
     * getField, which throws. Id 1 goes through the 4-to-10 length check. Id 6 must parse as a
     * long, otherwise NumberFormatException propagates.
     */
    public void setField(int fieldID, String fieldValue)throws Exception{

        if(fieldID == 0){
            setMerchantType(fieldValue);
        }

        if(fieldID == 1){
            setMerchantNumber(fieldValue);
        }
        if(fieldID == 2){
            setMerchantName(fieldValue);
        }

        if(fieldID == 3){
            setCategory(fieldValue);
        }

        if(fieldID == 4){
            setCountryCode(fieldValue);
        }

        if(fieldID == 5){
            setCurrencyCode(fieldValue);
        }

        if(fieldID == 6){
            setAmount(Long.parseLong(fieldValue));
        }

    }

    /**
     * Returns the stored string for each id in setField's order. Any id outside 0 to 6 throws.
     */
    private String getField(int fieldID)throws Exception{
        if(fieldID == 0){
            return merchantType;
        }
        else if(fieldID == 1){
            return merchantNumber;
        }
        else if(fieldID == 2){
            return merchantName;
        }
        else if(fieldID == 3){
            return category;
        }
        else if(fieldID == 4){
            return countryCode;
        }
        else if(fieldID == 5){
            return currencyCode;
        }
        else if(fieldID == 6){
            return amount;
        }else{
            throw new Exception("Invalid field");
        }
    }

    /**
     * Accepts lengths from 4 to 10 inclusive. A null argument throws NullPointerException from
     * length().
     */
    public void setMerchantNumber(String merchantAccountNumber) throws Exception{
        if(merchantAccountNumber.length() >= 4 && merchantAccountNumber.length() <= 10){
            this.merchantNumber = merchantAccountNumber;
        }else{
            throw new Exception("merchantNumber invalid: ");
        }
    }

    /**
     * The amount is stored as decimal text so it can go straight into the encoding; for example,
     * 1500 becomes "1500".
     */
    public void setAmount(long amount) {
        this.amount = String.valueOf(amount);
    }

    @Override
    public String toString(){

        // Each field is its id label, then its length label, then its value; merchant type "001"
        // becomes "0" + "3" + "001" = "03001". A null field here throws in fieldLength.
        String merchantTypeField = numberLabel(0)+fieldLength(merchantType)+ merchantType;
        String merchantNumberField = numberLabel(1)+fieldLength(merchantNumber)+ merchantNumber;
        String merchantNameField = numberLabel(2) + fieldLength(merchantName) + merchantName;
        String categoryField = numberLabel(3) + fieldLength(category) + category;
        String countryCodeField =numberLabel(4) + fieldLength(countryCode) + countryCode;

        String qrString = merchantTypeField+merchantNumberField+merchantNameField+categoryField+countryCodeField;

        // Fields 5 and 6 are written together or not at all. This matches the parser, which reads
        // an amount only after a currency field.
        if(currencyCode != null && amount != null && !currencyCode.equals("") && !amount.equals("")) {
            String currencyCodeField = numberLabel(5) + fieldLength(currencyCode) + currencyCode;
            String amountField = numberLabel(6) + fieldLength(amount) + amount;
            qrString = qrString + currencyCodeField+amountField;

        }
        return qrString;
    }

    /**
     * The length goes through numberLabel so that lengths from 10 to 35 still fit in one
     * character; for example, a 12-character name gets label "C".
     */
    public String fieldLength(String value){
        int len = value.length();
        return numberLabel(len);
    }

    /**
     * Numbers 0 to 9 stay as their digit and 10 to 35 map to A to Z. Any other number, including a
     * negative one or 36 and above, comes back as its full decimal text.
     */
    public String numberLabel(int number){
        String result = "";
        if(number == 10){result = "A";}
        else if(number == 11){result = "B";}
        else if(number == 12){result = "C";}
        else if(number == 13){result = "D";}
        else if(number == 14){result = "E";}
        else if(number == 15){result = "F";}
        else if(number == 16){result = "G";}
        else if(number == 17){result = "H";}
        else if(number == 18){result = "I";}
        else if(number == 19){result = "J";}
        else if(number == 20){result = "K";}
        else if(number == 21){result = "L";}
        else if(number == 22){result = "M";}
        else if(number == 23){result = "N";}
        else if(number == 24){result = "O";}
        else if(number == 25){result = "P";}
        else if(number == 26){result = "Q";}
        else if(number == 27){result = "R";}
        else if(number == 28){result = "S";}
        else if(number == 29){result = "T";}
        else if(number == 30){result = "U";}
        else if(number == 31){result = "V";}
        else if(number == 32){result = "W";}
        else if(number == 33){result = "X";}
        else if(number == 34){result = "Y";}
        else if(number == 35){result = "Z";}
        else result = String.valueOf(number);
        return result;
    }

    /**
     * Reverses numberLabel for single characters: A to Z give 10 to 35 and a digit gives its
     * value. Any other character, including a lowercase letter, makes Integer.parseInt throw
     * NumberFormatException.
     */
    public int numberFromLabel(char label){
        int number;
        switch(label){
            case 'A':
                number = 10;
                break;
            case 'B':
                number = 11;
                break;
            case 'C':
                number = 12;
                break;
            case 'D':
                number = 13;
                break;
            case 'E':
                number = 14;
                break;
            case 'F':
                number = 15;
                break;
            case 'G':
                number = 16;
                break;
            case 'H':
                number = 17;
                break;
            case 'I':
                number = 18;
                break;
            case 'J':
                number = 19;
                break;
            case 'K':
                number = 20;
                break;
            case 'L':
                number = 21;
                break;
            case 'M':
                number = 22;
                break;
            case 'N':
                number = 23;
                break;
            case 'O':
                number = 24;
                break;
            case 'P':
                number = 25;
                break;
            case 'Q':
                number = 26;
                break;
            case 'R':
                number = 27;
                break;
            case 'S':
                number = 28;
                break;
            case 'T':
                number = 29;
                break;
            case 'U':
                number = 30;
                break;
            case 'V':
                number = 31;
                break;
            case 'W':
                number = 32;
                break;
            case 'X':
                number = 33;
                break;
            case 'Y':
                number = 34;
                break;
            case 'Z':
                number = 35;
                break;
            default:
                number = Integer.parseInt(String.valueOf(label));
        }
        return number;
    }

    /**
     * JSONArray turns each map in the list into a JSON object. The result replaces qrData, so call
     * this after listQR has been filled.
     */
    public void convertArrayToJsonObject(){
        qrData = new JSONArray(listQR).toString();
    }

    private boolean isValidMvisaQr(String qr){

        return false;
    }
}
