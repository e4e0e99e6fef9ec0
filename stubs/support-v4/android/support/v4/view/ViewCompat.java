/*
 * Stand-in for the pre-AndroidX support library (com.android.support:support-v4), which no
 * registry here serves: the members that SlidingUpPanelLayout 3.4.0 (built against it) calls,
 * passed on to the platform as the support library does on current Android.
 */
package android.support.v4.view;

import android.view.View;

public class ViewCompat {
    protected ViewCompat() {
    }

    public static boolean canScrollHorizontally(View view, int direction) {
        return view.canScrollHorizontally(direction);
    }

    public static boolean canScrollVertically(View view, int direction) {
        return view.canScrollVertically(direction);
    }

    public static void postInvalidateOnAnimation(View view) {
        view.postInvalidateOnAnimation();
    }

    public static void setTranslationY(View view, float value) {
        view.setTranslationY(value);
    }
}
