/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry here serves.
 * YAxis is a value axis (left or right) of a line chart.
 */
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

    private boolean mStartAtZero = true;

    /** When on, the axis range always takes in zero; when off it fits the data's own range. */
    public void setStartAtZero(boolean enabled) {
        mStartAtZero = enabled;
    }

    public boolean isStartAtZeroEnabled() {
        return mStartAtZero;
    }
}
