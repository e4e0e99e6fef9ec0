/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry here serves.
 * BarChart draws one group of bars per x label, one bar per data set, rising from a zero line,
 * with the value above each bar and the x label under each group.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.utils.Utils;

import java.util.List;

/**
 * Draws grouped bars with their values above them and the x labels under each group, but no value
 * axes, grid lines or tap selection, unlike MPAndroidChart's BarChart, which draws its axes and
 * highlights a tapped bar.
 */
public class BarChart extends Chart<BarData> {

    private final Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawChart(Canvas canvas, RectF content) {
        List<String> xVals = mData.getXVals();
        List<BarDataSet> sets = mData.getDataSets();
        float min = 0f;
        float max = 0f;
        for (BarDataSet set : sets) {
            for (BarEntry entry : set.getEntries()) {
                min = Math.min(min, entry.getVal());
                max = Math.max(max, entry.getVal());
            }
        }
        if (max == min) {
            max = 1f;
        }

        mTextPaint.setTypeface(null);
        mTextPaint.setTextSize(TEXT_SIZE_DP * mDensity);
        Paint.FontMetrics metrics = mTextPaint.getFontMetrics();
        float textHeight = metrics.descent - metrics.ascent;
        float gap = 4f * mDensity;
        // Room for the x labels below and the values above the tallest bar.
        RectF plot = new RectF(content.left, content.top + textHeight + gap, content.right,
                content.bottom - textHeight - gap);
        int xCount = Math.max(1, xVals.size());
        if (plot.height() <= 0f || sets.isEmpty()) {
            return;
        }

        // Each group takes one slot per data set plus the group space (a percentage of a slot).
        float groupSlots = sets.size() + mData.getGroupSpace() / 100f;
        float slot = plot.width() / (xCount * groupSlots);
        float zeroY = plot.bottom - (0f - min) / (max - min) * plot.height();

        mTextPaint.setTextAlign(Paint.Align.CENTER);
        for (int s = 0; s < sets.size(); s++) {
            BarDataSet set = sets.get(s);
            float inset = slot * set.getBarSpacePercent() / 100f / 2f;
            List<BarEntry> entries = set.getEntries();
            for (int i = 0; i < entries.size(); i++) {
                BarEntry entry = entries.get(i);
                float left = plot.left + entry.getXIndex() * groupSlots * slot
                        + mData.getGroupSpace() / 100f / 2f * slot + s * slot;
                float top = plot.bottom - (entry.getVal() * mPhaseY - min) / (max - min) * plot.height();
                mBarPaint.setColor(set.getColor(i));
                canvas.drawRect(left + inset, Math.min(top, zeroY), left + slot - inset,
                        Math.max(top, zeroY), mBarPaint);
                if (set.isDrawValuesEnabled()) {
                    mTextPaint.setColor(Color.DKGRAY);
                    canvas.drawText(Utils.formatNumber(entry.getVal(), 1, true), left + slot / 2f,
                            Math.min(top, zeroY) - gap, mTextPaint);
                }
            }
        }

        mTextPaint.setColor(Color.DKGRAY);
        for (int i = 0; i < xVals.size(); i++) {
            canvas.drawText(xVals.get(i), plot.left + (i + 0.5f) * groupSlots * slot,
                    plot.bottom + gap - metrics.ascent, mTextPaint);
        }
    }

    @Override
    protected void collectLegendEntries(List<String> labels, List<Integer> colors) {
        for (BarDataSet set : mData.getDataSets()) {
            labels.add(set.getLabel());
            colors.add(set.getColor(0));
        }
    }
}
