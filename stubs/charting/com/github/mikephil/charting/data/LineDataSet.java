/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry here serves.
 * A LineDataSet holds the points of one line and how the line, its point circles and the area
 * under it are drawn. Sizes are in dp.
 */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class LineDataSet extends DataSet<Entry> {

    private final List<Integer> mCircleColors = new ArrayList<>();
    private float mCircleSize = 3f;
    private float mLineWidth = 1f;
    private int mFillColor = Color.GRAY;
    /** 0 leaves the area under the line unfilled. */
    private int mFillAlpha = 0;
    private float[] mDashIntervals;
    private float mDashPhase;

    public LineDataSet(List<Entry> yVals, String label) {
        super(yVals, label);
    }

    public void setCircleColor(int color) {
        mCircleColors.clear();
        mCircleColors.add(color);
    }

    /** Point i gets colour i, the colours repeating. */
    public void setCircleColors(int[] colors) {
        mCircleColors.clear();
        for (int color : colors) {
            mCircleColors.add(color);
        }
    }

    /** Without circle colours of their own, points take the line's colour. */
    public int getCircleColor(int index) {
        if (mCircleColors.isEmpty()) {
            return getColor(0);
        }
        return mCircleColors.get(index % mCircleColors.size());
    }

    /** Radius of the circle drawn at each point. */
    public void setCircleSize(float size) {
        mCircleSize = size;
    }

    public float getCircleSize() {
        return mCircleSize;
    }

    public void setLineWidth(float width) {
        mLineWidth = width;
    }

    public float getLineWidth() {
        return mLineWidth;
    }

    public void setFillColor(int color) {
        mFillColor = color;
    }

    public int getFillColor() {
        return mFillColor;
    }

    /** Opacity (0-255) of the area between the line and the bottom of the chart. */
    public void setFillAlpha(int alpha) {
        mFillAlpha = alpha;
    }

    public int getFillAlpha() {
        return mFillAlpha;
    }

    /** Draws the line in dashes of lineLength separated by spaceLength, starting at phase. */
    public void enableDashedLine(float lineLength, float spaceLength, float phase) {
        mDashIntervals = new float[]{lineLength, spaceLength};
        mDashPhase = phase;
    }

    /** The dash and gap lengths, or null for a solid line. */
    public float[] getDashIntervals() {
        return mDashIntervals;
    }

    public float getDashPhase() {
        return mDashPhase;
    }
}
