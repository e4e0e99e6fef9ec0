/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry here serves.
 * An Entry is one value of a data set, placed at an index of the chart data's x labels.
 */
package com.github.mikephil.charting.data;

public class Entry {

    private final float mVal;
    private final int mXIndex;

    public Entry(float val, int xIndex) {
        mVal = val;
        mXIndex = xIndex;
    }

    public float getVal() {
        return mVal;
    }

    public int getXIndex() {
        return mXIndex;
    }
}
