package com.renlelix.contacts.utilities;

import android.os.Build;

/**
 * Platform version checks.
 */
public class Utilities {

    private Utilities() {
    }

    /** True on Android 3.0 (Honeycomb) or later. */
    public static boolean hasHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    /** True on Android 4.0 (Ice Cream Sandwich) or later. */
    public static boolean hasICS() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }
}
