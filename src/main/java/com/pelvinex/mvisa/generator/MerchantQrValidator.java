/*
 * Checks a merchant QR data request field by field and returns the integer error codes it finds,
 * or an empty list if it finds none. The validate method resets the instance state, copies nine
 * request fields into a QrSegments holder and checks the merchant PAN through isValidPan. It then
 * checks the name, category code, city, country, currency, amount, tip and fee indicator,
 * convenience fee fields, postal code, payload format indicator, segment lengths and the segment-9
 * letter set. Every failure goes through addError, which keeps each code once, in the order it was
 * first raised.
 */
package com.pelvinex.mvisa.generator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

class MerchantQrValidator {

    /**
     * Holds the codes for the current validate call; validate replaces it with a new list, so a
     * list it returned earlier is not altered by later calls.
     */
    private List<Integer> errorCodes;

    // this list contains two character country codes
    private final List<String> isoCountryCodes = Arrays.asList(Locale.getISOCountries());

    /**
     * Set when indicator "01" comes with a fee amount or percentage; the whole convenience fee
     * block is then skipped, so only code 29 reports that clash.
     */
    private boolean convenienceFeeConflict = false;

    public MerchantQrValidator() {
        errorCodes = new ArrayList<Integer>();
    }

    public final List<Integer> validate(MerchantQrDataRequest request) {

        errorCodes = new ArrayList<Integer>();
        convenienceFeeConflict = false;

        QrSegments segments = new QrSegments();

        // Segments 1 to 8 are later limited to 26 characters each; segment 9 is checked as a set
        // of the letters A, M and E.
        segments.setSegment1(request.getBillId());
        segments.setSegment2(request.getMobileNumber());
        segments.setSegment3(request.getStoreId());
        segments.setSegment4(request.getLoyaltyNumber());
        segments.setSegment5(request.getReferenceId());
        segments.setSegment6(request.getConsumerId());
        segments.setSegment7(request.getTerminalId());
        segments.setSegment8(request.getPurpose());
        segments.setSegment9(request.getAdditionalConsumerDataRequest());
        request.getTagSixtyTwo10();

        request.getAddDataMasterCard1();
        request.getAddDataMasterCard2();

        request.getAddDataNpci1();
        request.getAddDataNpci2();

        request.getTagSixtyTwo15();
        request.getTagSixtyTwo16();
        request.getTagSixtyTwo17();
        request.getTagSixtyTwo18();
        request.getTagSixtyTwo19();
        request.getTagSixtyTwo20();
        request.getTagSixtyTwo21();
        request.getTagSixtyTwo22();

        // Only the codes isValidPan adds (1 to 5) affect the result.
        isValidPan(request.getmVisaMerchantId());

        String merchantName = request.getMerchantName();
        if (merchantName == null) {
            addError(7);
        } else {
            // A null name gives 7. A name longer than 25 characters, or one that is empty or all
            // whitespace, gives 6.
            if (merchantName.length() > 25 || merchantName.trim().length() == 0) {
                addError(6);
            }
        }

        String merchantCategoryCode = request.getMerchantCategoryCode();
        if (merchantCategoryCode == null) {
            addError(9);
        } else {
            // The value must parse as an int and be four characters long: "5411" passes, while
            // "541" and "54A1" each give 8.
            try {
                Integer.parseInt(merchantCategoryCode);
                if (merchantCategoryCode.length() != 4) {
                    addError(8);
                }
            } catch (NumberFormatException nfe) {
                addError(8);
            }
        }

        String cityName = request.getCityName();
        if (cityName == null) {
            addError(11);
        } else {
            if (cityName.length() > 15 || cityName.trim().length() == 0) {
                addError(10);
            }
        }

        String countryCode = request.getCountryCode();
        if (countryCode == null) {
            addError(13);
        } else {
            // The match is exact against the JDK's uppercase two-letter codes, so "IN" passes and
            // "in" gives 12.
            if (!isoCountryCodes.contains(countryCode)) {
                addError(12);
            }
        }

        String currencyCode = request.getCurrencyCode();
        if (currencyCode == null) {
            addError(15);
        } else {
            try {

                // A non-numeric code, or a number that CurrencyRegistry does not find, gives 14.
                int currencyCodeInt = Integer.parseInt(currencyCode);

                if (CurrencyRegistry.findCurrency(currencyCodeInt) == null) {
                    addError(14);
                }
            } catch (NumberFormatException nfe) {
                addError(14);
            }
        }

        // The amount is optional: null skips every check here, and an empty string gives only 18.
        String transactionAmount = request.getTransactionAmount();
        if (transactionAmount != null) {
            if (transactionAmount.length() == 0) {
                addError(18);
            } else {
                // Example: "12345678901.5" (13 characters) passes, while "1234567890123" (13
                // digits with no point) gives 16 through the second check.
                if (transactionAmount.length() > 13) {
                    addError(16);
                }
                if (transactionAmount.indexOf('.') == -1 && transactionAmount.length() > 12) {
                    addError(16);
                }
                try {
                    // The amount is trimmed before parsing. Zero or a negative value gives 17, and
                    // text that is not a number gives 16; that 16 is still recorded only once.
                    double transactionAmountDouble = Double.parseDouble(transactionAmount.trim());
                    if (transactionAmountDouble <= 0) {
                        addError(17);
                    }
                } catch (NumberFormatException nfe) {
                    addError(16);
                }
                // Only letters, digits, '-', '?' and at most one '.' are allowed, so "1,000" gives
                // 19.
                if (!transactionAmount.matches("^[\\-?a-zA-Z0-9]*\\.?[a-zA-Z0-9]*$")) {
                    addError(19);
                }
            }
        }

        String tipAndFeeIndicator = request.getTipAndFeeIndicator();
        // When present, the indicator must be "01", "02" or "03". An empty string fails here with
        // 28 and also gives 30 below.
        if (tipAndFeeIndicator != null && !tipAndFeeIndicator.equals("01")
                && !tipAndFeeIndicator.equals("02")
                && !tipAndFeeIndicator.equals("03")) {
            addError(28);
        }

        String tipAndFeeIndicator2 = request.getTipAndFeeIndicator();
        String convenienceFeeAmount = request.getConvenienceFeeAmount();
        String convenienceFeePercentage = request.getConvenienceFeePercentage();

        // Example: indicator "01" with fee amount "5" gives 29 and sets the conflict flag.
        if (tipAndFeeIndicator2 != null && tipAndFeeIndicator2.equals("01")
                && (convenienceFeeAmount != null || convenienceFeePercentage != null)) {
            convenienceFeeConflict = true;
            addError(29);
        }

        String tipAndFeeIndicator3 = request.getTipAndFeeIndicator();
        if (tipAndFeeIndicator3 != null && tipAndFeeIndicator3.length() == 0) {
            addError(30);
        }

        // Convenience Fee Amount

        if (!convenienceFeeConflict) {

            // Convenience fee amount tip and fee indicator value check
            String tipAndFeeIndicator4 = request.getTipAndFeeIndicator();
            // A fee amount that is present must be 1 to 9 characters long, or it gives 31. It also
            // needs an indicator that is neither null nor "03", or it gives 39.
            String convenienceFeeAmount2 = request.getConvenienceFeeAmount();

            if (convenienceFeeAmount2 != null) {
                if (convenienceFeeAmount2.length() == 0 || convenienceFeeAmount2.length() > 9) {
                    addError(31);
                }
                if (tipAndFeeIndicator4 == null || tipAndFeeIndicator4.equals("03")) {
                    addError(39);
                }
            }

            // Convenience Fee Amount range check
            String tipAndFeeIndicator5 = request.getTipAndFeeIndicator();
            String convenienceFeeAmount3 = request.getConvenienceFeeAmount();

            // For indicator "02", a missing amount gives 32, and a non-empty amount that parses to
            // 0 or less gives 32. A non-empty amount that cannot be parsed gives 31. An empty
            // amount skips the parse and is reported as 34 below.
            if (tipAndFeeIndicator5 != null && tipAndFeeIndicator5.equals("02")) {
                try {
                    if (convenienceFeeAmount3 == null || (convenienceFeeAmount3.length() != 0 && Double.parseDouble(convenienceFeeAmount3) <= 0)) {
                        addError(32);
                    }
                } catch (NumberFormatException nce) {
                    addError(31);
                }
            }

            // Check Convenience Fee Amount regex
            String convenienceFeeAmount4 = request.getConvenienceFeeAmount();
            // A non-empty amount that fails the same character pattern as the transaction amount
            // gives 33.
            if (convenienceFeeAmount4 != null) {
                if (convenienceFeeAmount4.length() != 0 && !convenienceFeeAmount4.matches("^[\\-?a-zA-Z0-9]*\\.?[a-zA-Z0-9]*")) {
                    addError(33);
                }
			}

            String convenienceFeeAmount5 = request.getConvenienceFeeAmount();
            // An empty amount raises both 31 (above) and 34.
            if (convenienceFeeAmount5 != null && convenienceFeeAmount5.length() == 0) addError(34);

            // Convenience Fee Percentage
            // Convenience fee percentage tip and fee indicator value check
            String tipAndFeeIndicator6 = request.getTipAndFeeIndicator();
            String convenienceFeePercentage2 = request.getConvenienceFeePercentage();
            // A percentage that is present must be 1 to 5 characters long, so "12.345" gives 35.
            // An indicator that is null or "02" gives 39, which addError records only once even if
            // the amount check also raised it.
            if (convenienceFeePercentage2 != null) {
                int length = convenienceFeePercentage2.length();

                if (length <= 0 || length > 5) {
                    addError(35);
                }

                if (tipAndFeeIndicator6 == null || tipAndFeeIndicator6.equals("02")) {
                    addError(39);
                }
            }

            // Convenience Fee Percentage range check
            String tipAndFeeIndicator7 = request.getTipAndFeeIndicator();
            String convenienceFeePercentage3 = request.getConvenienceFeePercentage();
            // For indicator "03", a missing percentage, or a non-empty one outside 0.01 to 99.99,
            // gives 36. For example, "100" and "0" both give 36. A non-empty percentage that
            // cannot be parsed gives 35.
            if (tipAndFeeIndicator7 != null && tipAndFeeIndicator7.equals("03")) {
                try {
                    if (convenienceFeePercentage3 == null || (convenienceFeePercentage3.length() != 0 && (Double.parseDouble(convenienceFeePercentage3) < 0.01 || Double.parseDouble(convenienceFeePercentage3) > 99.99))) {
                        addError(36);
                    }
                } catch (NumberFormatException nce) {
                    addError(35);
                }
            }

            // Check Convenience Fee Percentage regex
            String convenienceFeePercentage4 = request.getConvenienceFeePercentage();
            // A non-empty percentage that fails the character pattern gives 37; an empty one gives
            // 38 below.
            if (convenienceFeePercentage4 != null) {
                if (!convenienceFeePercentage4.matches("^[\\-?a-zA-Z0-9]*\\.?[a-zA-Z0-9]*$") && convenienceFeePercentage4.length() != 0) {
                    addError(37);
                }
            }

            String convenienceFeePercentage5 = request.getConvenienceFeePercentage();
            if (convenienceFeePercentage5 != null && convenienceFeePercentage5.length() == 0) {
                addError(38);
            }

        }

        String postalCode = request.getPostalCode();
        // The postal code is optional; when it is present, an empty value or one longer than 10
        // characters gives 43.
        if (postalCode != null) {
            if (postalCode.length() == 0 || postalCode.length() > 10) {
                addError(43);
            }
        }

        String payloadFormatIndicator = request.getPayloadFormatIndicator();
        // Integer.parseInt(null) throws NumberFormatException, so a null indicator gives only 41.
        // "1" gives 41 for its length and 42 because it is not "01".
        try {
            Integer.parseInt(payloadFormatIndicator);
            if (payloadFormatIndicator == null || payloadFormatIndicator.length() != 2) {
                addError(41);
            }
        } catch (NumberFormatException nfe) {
            addError(41);
        }

        if (payloadFormatIndicator != null && !payloadFormatIndicator.equals("01")) {
            addError(42);
        }

        // Each segment from 1 to 8 that is longer than 26 characters fails, but 45 is recorded
        // once however many segments fail.
        if (segments.getSegment1() != null && !isWithinMaxLength(segments.getSegment1())) {
            addError(45);
        }

        if (segments.getSegment5() != null && !isWithinMaxLength(segments.getSegment5())) {
            addError(45);
        }

        if (segments.getSegment2() != null && !isWithinMaxLength(segments.getSegment2())) {
            addError(45);
        }

        if (segments.getSegment3() != null && !isWithinMaxLength(segments.getSegment3())) {
            addError(45);
        }

        if (segments.getSegment4() != null && !isWithinMaxLength(segments.getSegment4())) {
            addError(45);
        }

        if (segments.getSegment6() != null && !isWithinMaxLength(segments.getSegment6())) {
            addError(45);
        }

        if (segments.getSegment7() != null && !isWithinMaxLength(segments.getSegment7())) {
            addError(45);
        }

        if (segments.getSegment8() != null && !isWithinMaxLength(segments.getSegment8())) {
            addError(45);
        }

        // The segment must be at most 3 letters, each one A, M or E and none repeated. "AME" and
        // "E" pass; "X", "AA" and "AMEA" give 46.
        String tagArray = segments.getSegment9();
        if (tagArray != null && tagArray.length() != 0) {
            if (tagArray.length() > 3) {
                addError(46);
            } else {
                List<Character> valid = new ArrayList<Character>(3);
                valid.add('A');
                valid.add('M');
                valid.add('E');
                int i = 0;
                boolean invalid = false;
                // The loop stops at the first bad letter; each accepted letter is removed from the
                // valid list, so a repeat of it is caught.
                while (i < tagArray.length() && !invalid) {
                    if (!valid.contains(tagArray.charAt(i))) {
                        addError(46);
                        invalid = true;
                    } else {
                        // Character.valueOf makes this the remove(Object) overload; passing a char
                        // would widen it to an int index.
                        valid.remove(Character.valueOf(tagArray.charAt(i)));
                    }
                    i++;
                }
            }
        }

        return errorCodes;

    }

    /**
     * Strips all whitespace from the PAN before checking it. A null PAN gives 5; a PAN that is not
     * empty and does not start with '4' gives 1. A length outside 8 to 16, or any non-digit, gives
     * 2; a valid length with '0' as the seventh character gives 4; a failed Luhn checksum gives 3.
     * Returns false if any of these fail.
     */
    private boolean isValidPan(String pan) {
        boolean valid = true;
        String cleanPan = null;

        if (pan != null) {
            pan = pan.replaceAll("\\s+", "");
            // The Luhn check below runs on this padded value, while the length and prefix checks
            // use the stripped PAN.
            cleanPan = QrSegments.padWithZeros(pan);
        }

        if (pan == null) {
            valid = false;
            addError(5);
        } else {
            if (pan.length() != 0 && pan.charAt(0) != '4') {
                valid = false;
                addError(1);
            }

            // Length is below 8 or above 16
            if (pan.trim().length() < 8 || pan.length() > 16) {
                valid = false;
                addError(2);
            } else if (pan.length() >= 8) {
                // Length is valid, but 7th char is 0
                if (pan.charAt(6) == '0') {
                    valid = false;
                    addError(4);
                }
            }

            try {
                Long.parseLong(pan);
            } catch (NumberFormatException e) {
                valid = false;
                addError(2);
            }

            if (cleanPan != null) {
                // @formatter:off
                int sum = 0, i;

                // Walks pairs from the right: it adds the right digit of each pair as it is and
                // doubles the left digit. For "4111111111111111", seven pairs add 1+2 each, giving
                // 21, and the last pair adds 1+8, giving a total of 30, which passes.
                for (i = cleanPan.length() - 1; i > 0; i = i - 2) {
                    sum += Character.getNumericValue(cleanPan.charAt(i));
                    int doubled = Character.getNumericValue(cleanPan.charAt(i - 1)) * 2;

                    // A doubled digit above 9 adds its two digits, e.g. 7*2=14 adds 1+4=5.
                    if (doubled > 9) {
                        sum += (doubled % 10) + (doubled / 10);
                    } else {
                        sum += doubled;
                    }
                }

                // With an odd length the loop ends at i==0, leaving the leftmost digit unpaired,
                // so it is added without doubling.
                if (i == 0) {
                    sum += Character.getNumericValue(cleanPan.charAt(0));
                }

                if (sum % 10 != 0) {
                    valid = false;
                    addError(3);
                }

                // @formatter:on
            }
        }
        return valid;
    }

    /**
     * 26 characters is the limit for each of segments 1 to 8.
     */
    private static boolean isWithinMaxLength(String s) {
        return s.length() <= 26;
    }

    /**
     * Skips codes already in the list, so each code appears once, at the place it was first
     * raised.
     */
    private void addError(int error) {
        if (!errorCodes.contains(error)) {
            errorCodes.add(error);
        }
    }

}
