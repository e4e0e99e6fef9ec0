/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry here serves.
 * LineChart draws each data set as a line (a path through its points, with a circle at each
 * point and the area under it filled) over value axes on the left and right and the x labels at
 * the top or bottom. It keeps the touch settings (drag, scale, pinch zoom) it is given.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.Utils;

import java.util.List;

/**
 * Draws each data set as a line with circles and a fill over the value axes and x labels. Unlike
 * MPAndroidChart's LineChart, it handles no touches, so the drag, scale, pinch zoom and marker
 * settings are only stored. Selected values are never drawn either.
 */
public class LineChart extends Chart<LineData> {

    /** Number of values marked on the value axes. */
    private static final int Y_LABEL_COUNT = 5;

    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis();
    private final YAxis mAxisRight = new YAxis();
    private boolean mDragEnabled = true;
    private boolean mScaleEnabled = true;
    private boolean mPinchZoom = false;
    private boolean mDrawGridBackground = true;
    private boolean mDrawMarkerViews = true;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public void setDragEnabled(boolean enabled) {
        mDragEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        mScaleEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        mPinchZoom = enabled;
    }

    /** Whether the plot area gets a light grey background. */
    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }

    public void setDrawMarkerViews(boolean enabled) {
        mDrawMarkerViews = enabled;
    }

    @Override
    protected void drawChart(Canvas canvas, RectF content) {
        List<String> xVals = mData.getXVals();
        float min = Float.MAX_VALUE;
        float max = -Float.MAX_VALUE;
        for (LineDataSet set : mData.getDataSets()) {
            for (Entry entry : set.getEntries()) {
                min = Math.min(min, entry.getVal());
                max = Math.max(max, entry.getVal());
            }
        }
        // Both axes show one shared range, and its start-at-zero setting comes from the left axis
        // unless only the right axis is on; MPAndroidChart instead sizes each axis from the data
        // sets bound to it.
        YAxis valueAxis = mAxisLeft.isEnabled() || !mAxisRight.isEnabled() ? mAxisLeft : mAxisRight;
        if (valueAxis.isStartAtZeroEnabled()) {
            min = Math.min(min, 0f);
            max = Math.max(max, 0f);
        }
        if (max == min) {
            max += 1f;
            if (!valueAxis.isStartAtZeroEnabled() || min != 0f) {
                min -= 1f;
            }
        }
        int decimals = max - min < 10f ? 2 : 0;

        mTextPaint.setTypeface(null);
        mTextPaint.setTextSize(TEXT_SIZE_DP * mDensity);
        Paint.FontMetrics metrics = mTextPaint.getFontMetrics();
        float textHeight = metrics.descent - metrics.ascent;
        float gap = 4f * mDensity;
        float labelWidth = Math.max(mTextPaint.measureText(Utils.formatNumber(min, decimals, true)),
                mTextPaint.measureText(Utils.formatNumber(max, decimals, true)));

        RectF plot = new RectF(content);
        if (mAxisLeft.isEnabled()) {
            plot.left += labelWidth + gap;
        }
        if (mAxisRight.isEnabled()) {
            plot.right -= labelWidth + gap;
        }
        boolean xLabels = mXAxis.isEnabled() && mXAxis.isDrawLabelsEnabled();
        boolean xAtBottom = mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        if (xLabels) {
            if (xAtBottom) {
                plot.bottom -= textHeight + gap;
            } else {
                plot.top += textHeight + gap;
            }
        }
        if (plot.width() <= 0f || plot.height() <= 0f) {
            return;
        }

        mPaint.setPathEffect(null);
        if (mDrawGridBackground) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(plot, mPaint);
        }

        drawValueAxis(canvas, mAxisLeft, plot, min, max, decimals, true);
        drawValueAxis(canvas, mAxisRight, plot, min, max, decimals, false);
        drawXAxis(canvas, xVals, plot, xLabels, xAtBottom, textHeight, gap);

        for (LineDataSet set : mData.getDataSets()) {
            drawDataSet(canvas, set, xVals.size(), plot, min, max);
        }
    }

    private float xPosition(int xIndex, int xCount, RectF plot) {
        return xCount <= 1 ? plot.centerX() : plot.left + plot.width() * xIndex / (xCount - 1);
    }

    private float yPosition(float value, float min, float max, RectF plot) {
        return plot.bottom - (value - min) / (max - min) * plot.height();
    }

    private void drawValueAxis(Canvas canvas, YAxis axis, RectF plot, float min, float max,
                               int decimals, boolean left) {
        if (!axis.isEnabled()) {
            return;
        }
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mDensity);
        mTextPaint.setColor(axis.getTextColor());
        mTextPaint.setTextAlign(left ? Paint.Align.RIGHT : Paint.Align.LEFT);
        float gap = 4f * mDensity;
        // Always marks evenly spaced values running exactly from the data's min to its max,
        // whereas MPAndroidChart rounds its axis labels to even steps.
        for (int i = 0; i < Y_LABEL_COUNT; i++) {
            float value = min + (max - min) * i / (Y_LABEL_COUNT - 1);
            float y = yPosition(value, min, max, plot);
            if (axis.isDrawGridLinesEnabled()) {
                mPaint.setColor(axis.getGridColor());
                canvas.drawLine(plot.left, y, plot.right, y, mPaint);
            }
            if (axis.isDrawLabelsEnabled()) {
                canvas.drawText(Utils.formatNumber(value, decimals, true),
                        left ? plot.left - gap : plot.right + gap,
                        y + mTextPaint.getTextSize() / 3f, mTextPaint);
            }
        }
        if (axis.isDrawAxisLineEnabled()) {
            mPaint.setColor(axis.getAxisLineColor());
            float x = left ? plot.left : plot.right;
            canvas.drawLine(x, plot.top, x, plot.bottom, mPaint);
        }
    }

    private void drawXAxis(Canvas canvas, List<String> xVals, RectF plot, boolean drawLabels,
                           boolean atBottom, float textHeight, float gap) {
        if (!mXAxis.isEnabled()) {
            return;
        }
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mDensity);
        int count = xVals.size();
        float widest = 0f;
        for (String label : xVals) {
            widest = Math.max(widest, mTextPaint.measureText(label));
        }
        // Labels that would overlap are skipped: every step-th label is written.
        int fitting = Math.max(1, (int) (plot.width() / (widest + 2f * gap)));
        int step = Math.max(1, (int) Math.ceil(count / (double) fitting));
        mTextPaint.setColor(mXAxis.getTextColor());
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        float labelY = atBottom ? plot.bottom + gap + textHeight - mTextPaint.getFontMetrics().descent
                : plot.top - gap - mTextPaint.getFontMetrics().descent;
        for (int i = 0; i < count; i += step) {
            float x = xPosition(i, count, plot);
            if (mXAxis.isDrawGridLinesEnabled()) {
                mPaint.setColor(mXAxis.getGridColor());
                canvas.drawLine(x, plot.top, x, plot.bottom, mPaint);
            }
            if (drawLabels) {
                canvas.drawText(xVals.get(i), x, labelY, mTextPaint);
            }
        }
        if (mXAxis.isDrawAxisLineEnabled()) {
            mPaint.setColor(mXAxis.getAxisLineColor());
            float y = atBottom ? plot.bottom : plot.top;
            canvas.drawLine(plot.left, y, plot.right, y, mPaint);
        }
    }

    private void drawDataSet(Canvas canvas, LineDataSet set, int xCount, RectF plot, float min,
                             float max) {
        List<Entry> entries = set.getEntries();
        int visible = (int) Math.ceil(entries.size() * mPhaseX);
        if (visible == 0) {
            return;
        }
        float[] xs = new float[visible];
        float[] ys = new float[visible];
        Path line = new Path();
        for (int i = 0; i < visible; i++) {
            Entry entry = entries.get(i);
            xs[i] = xPosition(entry.getXIndex(), xCount, plot);
            ys[i] = yPosition(min + (entry.getVal() - min) * mPhaseY, min, max, plot);
            if (i == 0) {
                line.moveTo(xs[i], ys[i]);
            } else {
                line.lineTo(xs[i], ys[i]);
            }
        }

        // The area under the line is filled whenever the fill alpha is above zero, whereas
        // MPAndroidChart fills only when drawing filled is turned on for the data set.
        if (set.getFillAlpha() > 0) {
            Path fill = new Path(line);
            fill.lineTo(xs[visible - 1], plot.bottom);
            fill.lineTo(xs[0], plot.bottom);
            fill.close();
            mPaint.setPathEffect(null);
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(set.getFillColor());
            mPaint.setAlpha(set.getFillAlpha());
            canvas.drawPath(fill, mPaint);
        }

        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(set.getColor(0));
        mPaint.setStrokeWidth(set.getLineWidth() * mDensity);
        float[] dash = set.getDashIntervals();
        if (dash != null) {
            mPaint.setPathEffect(new DashPathEffect(
                    new float[]{dash[0] * mDensity, dash[1] * mDensity}, set.getDashPhase() * mDensity));
        }
        canvas.drawPath(line, mPaint);
        mPaint.setPathEffect(null);

        float circleRadius = set.getCircleSize() * mDensity;
        mPaint.setStyle(Paint.Style.FILL);
        mTextPaint.setColor(set.getColor(0));
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < visible; i++) {
            mPaint.setColor(set.getCircleColor(i));
            canvas.drawCircle(xs[i], ys[i], circleRadius, mPaint);
            if (set.isDrawValuesEnabled()) {
                canvas.drawText(Utils.formatNumber(entries.get(i).getVal(), 1, true), xs[i],
                        ys[i] - circleRadius - 2f * mDensity, mTextPaint);
            }
        }
    }

    @Override
    protected void collectLegendEntries(List<String> labels, List<Integer> colors) {
        for (LineDataSet set : mData.getDataSets()) {
            labels.add(set.getLabel());
            colors.add(set.getColor(0));
        }
    }
}
