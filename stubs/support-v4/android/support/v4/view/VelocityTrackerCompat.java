/*
 * Stand-in for the pre-AndroidX support library (com.android.support:support-v4), which no
 * registry here serves: the members that SlidingUpPanelLayout 3.4.0 (built against it) calls,
 * passed on to the platform as the support library does on current Android.
 */
package android.support.v4.view;

import android.view.VelocityTracker;

public final class VelocityTrackerCompat {
    private VelocityTrackerCompat() {
    }

    public static float getXVelocity(VelocityTracker tracker, int pointerId) {
        return tracker.getXVelocity(pointerId);
    }

    public static float getYVelocity(VelocityTracker tracker, int pointerId) {
        return tracker.getYVelocity(pointerId);
    }
}
