/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry here serves.
 * A CandleEntry is a price range (high and low) at an x index; its value is the middle of the
 * range.
 */
package com.github.mikephil.charting.data;

public class CandleEntry extends Entry {

    private final float mHigh;

    public CandleEntry(int xIndex, float high, float low) {
        super((high + low) / 2f, xIndex);
        mHigh = high;
    }

    public float getHigh() {
        return mHigh;
    }
}
