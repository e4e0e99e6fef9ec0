/*
 * Normalizes phone numbers to international digits without a plus. It also supplies the home
 * country list (ISO code, name, and dialing code with a leading plus), with Kenya as the default.
 * formatMSISDN builds on formatPhoneNumber. formatDialingCode turns the "+254"-style codes stored
 * in Country back into bare digits.
 */
package ke.co.nationalbank.android;

import android.util.Log;

import java.util.ArrayList;

public class MSISDNUtils {

    public static final String DIALING_CODE_KENYA = "254";
    private static final int MSISDN_LENGTH = 12;
    public static final String DIALING_CODE_PLUS_PLUS = "254";
    public static final String DIALING_CODE_PLUS_PLUS_ZERO = "0";
    public static final String DIALING_CODE_PLUS = "+";

    public static final String DIALING_CODE_RWANDA = "250";
    public static final String DIALING_CODE_TANZANIA = "255";
    public static final String DIALING_CODE_UGANDA = "256";
    public static final String DIALING_CODE_BURUNDI = "257";

    public static final String DIALING_CODE_SUDAN = "249";

    public static final String COUNTRY_ISO_CODE_KENYA = "KE";
    public static final String COUNTRY_ISO_CODE_RWANDA = "RW";
    public static final String COUNTRY_ISO_CODE_UGANDA = "UG";
    public static final String COUNTRY_ISO_CODE_TANZANIA = "TZ";
    public static final String COUNTRY_ISO_CODE_BURUNDI = "BI";

    public static final String COUNTRY_ISO_CODE_SUDAN = "SD";


    public static final String COUNTRY_KENYA = "Kenya";
    public static final String COUNTRY_RWANDA = "Rwanda";
    public static final String COUNTRY_UGANDA = "Uganda";
    public static final String COUNTRY_TANZANIA = "Tanzania";
    public static final String COUNTRY_BURUNDI = "Burundi";

    public static final String COUNTRY_SUDAN = "Sudan";


    public static final String TELCO_CODE_SAFARICOM_KENYA = "SAF";


    private static final String MSISDN_START_VALUE_ZERO = "0";

    //employed to strip passed in phone numbers of all whitespace
    public static String formatPhoneNumber(String unformattedPhoneNumber) {
        // replaceAll removes every whitespace character, inner ones included, so "0700 000 001 "
        // becomes "0700000001"; a null argument throws.
        return unformattedPhoneNumber.trim().replaceAll("\\s", "");
    }

    /**
     * With dialing code "254": "254700000001" is returned unchanged, "+254700000001" only loses
     * the plus, "0700000001" becomes "254700000001", and "700000001" gets "254" in front. The plus
     * branch drops the sign without checking which code follows it.
     */
    public static String formatMSISDN(String msisdn, String dialingCode) {
        msisdn = formatPhoneNumber(msisdn);
        //if it starts with regionDialingCode we can assume its valid format
        if (msisdn.startsWith(dialingCode)) {
            return msisdn;
        } else if (msisdn.startsWith(DIALING_CODE_PLUS)) {
            return msisdn.substring(1);
        } else if (msisdn.startsWith(MSISDN_START_VALUE_ZERO)) {
            return dialingCode + msisdn.substring(1);
        }
        return dialingCode + msisdn;
    }

    /**
     * Drops a leading "+", turning "+254" into "254"; a code without it is kept as it is.
     */
    public static String formatDialingCode(String dialingCode) {
        return dialingCode.startsWith("+") ? dialingCode.substring(1) : dialingCode;
    }

    public static Country getDefaultCountry() {
        Country country = new Country(COUNTRY_ISO_CODE_KENYA, COUNTRY_KENYA, DIALING_CODE_PLUS + DIALING_CODE_KENYA);
        return country;
    }

    /**
     * Built fresh on every call, in the fixed order Kenya, Rwanda, Uganda, Tanzania, Burundi; the
     * Sudan constants are not included.
     */
    public static ArrayList<Country> fetchHomeCountries() {
        ArrayList<Country> homeCountries = new ArrayList<>();
        Country kenya = new Country(COUNTRY_ISO_CODE_KENYA, COUNTRY_KENYA, DIALING_CODE_PLUS + DIALING_CODE_KENYA);
        Country rwanda = new Country(COUNTRY_ISO_CODE_RWANDA, COUNTRY_RWANDA, DIALING_CODE_PLUS + DIALING_CODE_RWANDA);
        Country uganda = new Country(COUNTRY_ISO_CODE_UGANDA, COUNTRY_UGANDA, DIALING_CODE_PLUS + DIALING_CODE_UGANDA);
        Country tanzania = new Country(COUNTRY_ISO_CODE_TANZANIA, COUNTRY_TANZANIA, DIALING_CODE_PLUS + DIALING_CODE_TANZANIA);
        Country burundi = new Country(COUNTRY_ISO_CODE_BURUNDI, COUNTRY_BURUNDI, DIALING_CODE_PLUS + DIALING_CODE_BURUNDI);


        homeCountries.add(kenya);
        homeCountries.add(rwanda);
        homeCountries.add(uganda);
        homeCountries.add(tanzania);
        homeCountries.add(burundi);

        return homeCountries;
    }

    /**
     * Drops the first dialCode.length() characters without checking that they match the code, so
     * ("254", "254700000001") gives "700000001". Input no longer than the code comes back whole.
     * Both arguments are logged at info level.
     */
    public static String extractPhoneNumberFromNumberAndDialCode(String dialCode, String phoneNumberPlusDialCode) {
        Log.i(">>>>>>>>",">>>>>>>>>>>>>>"+dialCode+">>>>"+phoneNumberPlusDialCode);
        if (phoneNumberPlusDialCode.length() > dialCode.length()) {
            return phoneNumberPlusDialCode.substring(dialCode.length());
        } else {
            return phoneNumberPlusDialCode;
        }
    }

    /**
     * Returns true for any argument without inspecting it.
     */
    public static boolean validatePhoneNumber(String dialingcode){
        return true;
    }
}
