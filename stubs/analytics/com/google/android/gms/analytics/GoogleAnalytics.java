/*
 * Stand-in for Google Analytics for Android (com.google.android.gms.analytics), which no registry
 * here serves. It makes trackers from a tracker configuration XML resource and tells them when the
 * app's activities start and stop. Hits stay in memory in each Tracker; nothing goes on the network.
 */
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;
import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoogleAnalytics {

    private static GoogleAnalytics sInstance;

    private final Context mContext;
    private final List<Tracker> mTrackers = new ArrayList<>();
    private int mStartedActivities;

    private GoogleAnalytics(Context context) {
        mContext = context;
    }

    /**
     * One instance per application; a new application (a fresh process) gets a new instance.
     */
    public static synchronized GoogleAnalytics getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (sInstance == null || sInstance.mContext != appContext) {
            sInstance = new GoogleAnalytics(appContext);
        }
        return sInstance;
    }

    /**
     * Reads a tracker configuration (elements such as
     * {@code <string name="ga_trackingId">UA-1-1</string>} or
     * {@code <bool name="ga_autoActivityTracking">true</bool>}) and makes a tracker from it.
     */
    public synchronized Tracker newTracker(int configResId) {
        Map<String, String> config = new HashMap<>();
        XmlResourceParser parser = mContext.getResources().getXml(configResId);
        try {
            String name = null;
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {
                    name = parser.getAttributeValue(null, "name");
                } else if (event == XmlPullParser.TEXT && name != null) {
                    config.put(name, parser.getText().trim());
                } else if (event == XmlPullParser.END_TAG) {
                    name = null;
                }
                event = parser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            throw new IllegalArgumentException("Unreadable tracker configuration " + configResId, e);
        } finally {
            parser.close();
        }
        Tracker tracker = new Tracker(config.get("ga_trackingId"),
                Boolean.parseBoolean(config.get("ga_autoActivityTracking")));
        mTrackers.add(tracker);
        return tracker;
    }

    /**
     * Trackers configured for automatic activity tracking send a screen view named after the
     * activity's class.
     */
    public synchronized void reportActivityStart(Activity activity) {
        mStartedActivities++;
        for (Tracker tracker : mTrackers) {
            if (tracker.isAutoActivityTracking()) {
                tracker.setScreenName(activity.getClass().getName());
                tracker.send(new HitBuilders.AppViewBuilder().build());
            }
        }
    }

    /**
     * When the last started activity stops the app has left the screen, so every tracker's next
     * hit opens a new session.
     */
    public synchronized void reportActivityStop(Activity activity) {
        if (mStartedActivities > 0) {
            mStartedActivities--;
        }
        if (mStartedActivities == 0) {
            for (Tracker tracker : mTrackers) {
                tracker.startNewSession();
            }
        }
    }
}
