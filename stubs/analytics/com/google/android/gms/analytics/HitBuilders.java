/*
 * Stand-in for Google Analytics for Android's HitBuilders (com.google.android.gms.analytics), which
 * no registry here serves. A builder makes the parameter map of one hit for Tracker.send.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    /**
     * A screen view hit; the tracker adds the current screen name when it is sent.
     */
    public static class AppViewBuilder {

        private final Map<String, String> mParams = new HashMap<>();

        public AppViewBuilder() {
            mParams.put("&t", "screenview");
        }

        public Map<String, String> build() {
            return new HashMap<>(mParams);
        }
    }
}
