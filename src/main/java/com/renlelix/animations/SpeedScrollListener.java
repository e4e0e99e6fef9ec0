package com.renlelix.animations;

import android.os.SystemClock;
import android.widget.AbsListView;

/**
 * Measures how fast a list scrolls, in rows per second. Adapters read getSpeed() when a new row
 * comes into view to shorten their entry animation on fast scrolls. The speed drops to 0 when the
 * list stops.
 */
public class SpeedScrollListener implements AbsListView.OnScrollListener {

    private int previousFirstVisibleItem = 0;
    private long previousEventTime = 0;
    private double speed = 0;

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (previousFirstVisibleItem != firstVisibleItem) {
            long currTime = SystemClock.uptimeMillis();
            long timeToScrollOneElement = currTime - previousEventTime;
            // Rows passed since the last change, over the time it took
            int rows = Math.abs(firstVisibleItem - previousFirstVisibleItem);
            speed = timeToScrollOneElement > 0 ? (rows * 1000.0) / timeToScrollOneElement : 0;

            previousFirstVisibleItem = firstVisibleItem;
            previousEventTime = currTime;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE) {
            speed = 0;
        }
        if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
            // A new gesture starts timing from now, not from the end of the previous one
            previousEventTime = SystemClock.uptimeMillis();
        }
    }

    public double getSpeed() {
        return speed;
    }
}
