/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry here serves.
 * Number formatting for chart labels.
 */
package com.github.mikephil.charting.utils;

import java.util.Locale;

public class Utils {

    /**
     * Formats with digitCount decimals, rounding half up, e.g. (1234.5f, 0, true) gives "1,235".
     */
    public static String formatNumber(float number, int digitCount, boolean separateThousands) {
        String pattern = (separateThousands ? "%," : "%") + "." + digitCount + "f";
        return String.format(Locale.US, pattern, number);
    }
}
