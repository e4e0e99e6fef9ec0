/*
 * Stand-in for Google Analytics for Android's Tracker (com.google.android.gms.analytics), which no
 * registry here serves. It keeps every hit it is given, in order, as a map of hit parameters
 * ("&t" hit type, "&cd" screen name, "&tid" tracking id, "&sc" session control), instead of
 * sending it.
 */
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

    private final String mTrackingId;
    private final boolean mAutoActivityTracking;
    private final List<Map<String, String>> mHits = new ArrayList<>();
    private String mScreenName;
    private boolean mNewSession = true;

    Tracker(String trackingId, boolean autoActivityTracking) {
        mTrackingId = trackingId;
        mAutoActivityTracking = autoActivityTracking;
    }

    /**
     * The screen name goes with every later hit until it is set again.
     */
    public synchronized void setScreenName(String screenName) {
        mScreenName = screenName;
    }

    /**
     * Records a hit: the tracker's own parameters first, then the built hit's, which win.
     */
    public synchronized void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>();
        if (mTrackingId != null) {
            hit.put("&tid", mTrackingId);
        }
        if (mScreenName != null) {
            hit.put("&cd", mScreenName);
        }
        if (mNewSession) {
            hit.put("&sc", "start");
            mNewSession = false;
        }
        hit.putAll(params);
        mHits.add(hit);
    }

    /**
     * The hits sent so far, oldest first.
     */
    public synchronized List<Map<String, String>> getHits() {
        return Collections.unmodifiableList(new ArrayList<>(mHits));
    }

    boolean isAutoActivityTracking() {
        return mAutoActivityTracking;
    }

    synchronized void startNewSession() {
        mNewSession = true;
    }
}
