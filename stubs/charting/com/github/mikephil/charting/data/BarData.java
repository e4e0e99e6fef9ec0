/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry here serves.
 * BarData holds the x labels and the bar data sets of a bar chart, and the space between groups.
 */
package com.github.mikephil.charting.data;

import java.util.List;

public class BarData extends ChartData<BarDataSet> {

    private float mGroupSpace = 80f;

    public BarData(List<String> xVals, List<BarDataSet> dataSets) {
        super(xVals, dataSets);
    }

    /** Space between neighbouring groups of bars, as a percentage of one bar's slot. */
    public void setGroupSpace(float percent) {
        mGroupSpace = percent;
    }

    public float getGroupSpace() {
        return mGroupSpace;
    }
}
