/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry here serves.
 * PieChart draws the entries of its one data set as slices (arcs) of a circle, optionally with a
 * hole holding a centre text. A tap on a slice selects it and tells the listener; dragging turns
 * the pie when rotation is on.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.Utils;

import java.util.List;

/**
 * Draws one data set as slices with an optional hole and centre text, selects a slice on a tap and
 * turns the pie while a finger drags. Unlike MPAndroidChart's PieChart, it draws no translucent
 * ring around the hole.
 */
public class PieChart extends Chart<PieData> {

    /** How far a selected slice is pushed out of the circle, in dp. */
    private static final float SELECTION_SHIFT_DP = 6f;

    private boolean mUsePercentValues = false;
    private boolean mDrawSliceText = true;
    private boolean mDrawCenterText = true;
    private String mCenterText = "";
    private float mCenterTextSize = 12f;
    private int mCenterTextColor = Color.BLACK;
    private Typeface mCenterTextTypeface;
    private boolean mDrawHole = true;
    private float mHoleRadiusPercent = 50f;
    private float mRotationAngle = 270f;
    private boolean mRotationEnabled = true;

    private final Paint mSlicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mTouchSlop;
    private float mTouchDownX;
    private float mTouchDownY;
    private float mTouchAngleOffset;
    private boolean mTouchMoved;

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** With percent values on, slices are labelled with their share of the total. */
    public void setUsePercentValues(boolean enabled) {
        mUsePercentValues = enabled;
    }

    /** Whether each slice is labelled with its x label. */
    public void setDrawSliceText(boolean enabled) {
        mDrawSliceText = enabled;
    }

    public void setDrawCenterText(boolean enabled) {
        mDrawCenterText = enabled;
    }

    /** Text in the middle of the pie; "\n" starts a new line. */
    public void setCenterText(String text) {
        mCenterText = text;
    }

    /** In dp. */
    public void setCenterTextSize(float size) {
        mCenterTextSize = size;
    }

    public void setCenterTextColor(int color) {
        mCenterTextColor = color;
    }

    public void setCenterTextTypeface(Typeface typeface) {
        mCenterTextTypeface = typeface;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        mDrawHole = enabled;
    }

    /** Radius of the hole as a percentage of the pie's radius. */
    public void setHoleRadius(float percent) {
        mHoleRadiusPercent = percent;
    }

    /** Angle in degrees, clockwise from three o'clock, at which the first slice starts. */
    public void setRotationAngle(float angle) {
        mRotationAngle = angle;
    }

    /** Whether dragging a finger around the pie turns it. */
    public void setRotationEnabled(boolean enabled) {
        mRotationEnabled = enabled;
    }

    /** The centre of the pie, in this view's coordinates. */
    public PointF getCenterCircleBox() {
        RectF circle = getCircleBox();
        return new PointF(circle.centerX(), circle.centerY());
    }

    private RectF getCircleBox() {
        RectF content = getContentRect();
        float radius = Math.max(0f, Math.min(content.width(), content.height()) / 2f
                - SELECTION_SHIFT_DP * mDensity);
        return new RectF(content.centerX() - radius, content.centerY() - radius,
                content.centerX() + radius, content.centerY() + radius);
    }

    private float getHoleRadius(float radius) {
        return mDrawHole ? radius * mHoleRadiusPercent / 100f : 0f;
    }

    private float getTotal(List<Entry> entries) {
        float total = 0f;
        for (Entry entry : entries) {
            total += entry.getVal();
        }
        return total;
    }

    @Override
    protected void drawChart(Canvas canvas, RectF content) {
        PieDataSet set = mData.getDataSet();
        List<Entry> entries = set.getEntries();
        List<String> xVals = mData.getXVals();
        RectF circle = getCircleBox();
        float radius = circle.width() / 2f;
        float holeRadius = getHoleRadius(radius);
        float total = getTotal(entries);
        float shift = SELECTION_SHIFT_DP * mDensity;

        float angle = mRotationAngle;
        for (int i = 0; i < entries.size() && total > 0f; i++) {
            Entry entry = entries.get(i);
            float sweep = entry.getVal() / total * 360f * mPhaseX * mPhaseY;
            float drawSweep = sweep - set.getSliceSpace();
            if (drawSweep > 0f) {
                float start = angle + set.getSliceSpace() / 2f;
                double middle = Math.toRadians(start + drawSweep / 2f);
                float dx = 0f;
                float dy = 0f;
                if (isHighlighted(entry.getXIndex(), 0)) {
                    dx = (float) Math.cos(middle) * shift;
                    dy = (float) Math.sin(middle) * shift;
                }
                mSlicePaint.setColor(set.getColor(i));
                if (holeRadius > 0f) {
                    float ringRadius = (radius + holeRadius) / 2f;
                    mSlicePaint.setStyle(Paint.Style.STROKE);
                    mSlicePaint.setStrokeWidth(radius - holeRadius);
                    canvas.drawArc(new RectF(circle.centerX() + dx - ringRadius,
                            circle.centerY() + dy - ringRadius, circle.centerX() + dx + ringRadius,
                            circle.centerY() + dy + ringRadius), start, drawSweep, false, mSlicePaint);
                } else {
                    mSlicePaint.setStyle(Paint.Style.FILL);
                    RectF oval = new RectF(circle);
                    oval.offset(dx, dy);
                    canvas.drawArc(oval, start, drawSweep, true, mSlicePaint);
                }
                drawSliceTexts(canvas, entry, xVals, total, set.isDrawValuesEnabled(), circle,
                        holeRadius > 0f ? (radius + holeRadius) / 2f : radius * 0.6f, middle);
            }
            angle += sweep;
        }

        if (mDrawCenterText && mCenterText != null && !mCenterText.isEmpty()) {
            mTextPaint.setTypeface(mCenterTextTypeface);
            mTextPaint.setTextSize(mCenterTextSize * mDensity);
            mTextPaint.setColor(mCenterTextColor);
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            String[] lines = mCenterText.split("\n");
            Paint.FontMetrics metrics = mTextPaint.getFontMetrics();
            float lineHeight = metrics.descent - metrics.ascent;
            float y = circle.centerY() - lineHeight * lines.length / 2f - metrics.ascent;
            for (String line : lines) {
                canvas.drawText(line, circle.centerX(), y, mTextPaint);
                y += lineHeight;
            }
        }
    }

    private void drawSliceTexts(Canvas canvas, Entry entry, List<String> xVals, float total,
                                boolean drawValue, RectF circle, float textRadius, double middle) {
        String label = mDrawSliceText && entry.getXIndex() >= 0 && entry.getXIndex() < xVals.size()
                ? xVals.get(entry.getXIndex()) : null;
        String value = null;
        if (drawValue) {
            value = mUsePercentValues
                    ? Utils.formatNumber(entry.getVal() / total * 100f, 1, false) + " %"
                    : Utils.formatNumber(entry.getVal(), 1, true);
        }
        if (label == null && value == null) {
            return;
        }
        float x = circle.centerX() + (float) Math.cos(middle) * textRadius;
        float y = circle.centerY() + (float) Math.sin(middle) * textRadius;
        mTextPaint.setTypeface(null);
        mTextPaint.setTextSize(TEXT_SIZE_DP * mDensity);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        if (label != null && value != null) {
            canvas.drawText(label, x, y, mTextPaint);
            canvas.drawText(value, x, y + mTextPaint.getTextSize(), mTextPaint);
        } else {
            canvas.drawText(label != null ? label : value, x, y, mTextPaint);
        }
    }

    @Override
    protected void collectLegendEntries(List<String> labels, List<Integer> colors) {
        PieDataSet set = mData.getDataSet();
        List<String> xVals = mData.getXVals();
        for (int i = 0; i < xVals.size(); i++) {
            labels.add(xVals.get(i));
            colors.add(set.getColor(i));
        }
    }

    /** Angle of a point around the pie's centre, 0-360 clockwise from three o'clock. */
    private float angleAt(float x, float y, PointF center) {
        float angle = (float) Math.toDegrees(Math.atan2(y - center.y, x - center.x));
        return (angle + 360f) % 360f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mTouchEnabled || mData == null) {
            return super.onTouchEvent(event);
        }
        PointF center = getCenterCircleBox();
        float angle = angleAt(event.getX(), event.getY(), center);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mTouchDownX = event.getX();
                mTouchDownY = event.getY();
                mTouchAngleOffset = angle - mRotationAngle;
                mTouchMoved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.hypot(event.getX() - mTouchDownX, event.getY() - mTouchDownY) > mTouchSlop) {
                    mTouchMoved = true;
                }
                if (mTouchMoved && mRotationEnabled) {
                    mRotationAngle = angle - mTouchAngleOffset;
                    invalidate();
                }
                break;
            // Lifting the finger after a drag stops the pie at once, whereas MPAndroidChart by
            // default lets it keep turning and slow down.
            case MotionEvent.ACTION_UP:
                if (!mTouchMoved) {
                    selectSliceAt(event.getX(), event.getY(), center, angle);
                    performClick();
                }
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /**
     * Selects the slice under the point and tells the listener, or clears the selection and tells
     * the listener nothing was selected when the point is off the slices.
     */
    private void selectSliceAt(float x, float y, PointF center, float angle) {
        List<Entry> entries = mData.getDataSet().getEntries();
        float radius = getCircleBox().width() / 2f;
        float distance = (float) Math.hypot(x - center.x, y - center.y);
        float total = getTotal(entries);
        Entry selected = null;
        if (total > 0f && distance <= radius && distance >= getHoleRadius(radius)) {
            float relative = ((angle - mRotationAngle) % 360f + 360f) % 360f;
            float end = 0f;
            for (Entry entry : entries) {
                end += entry.getVal() / total * 360f;
                if (relative < end) {
                    selected = entry;
                    break;
                }
            }
        }
        if (selected == null) {
            highlightValues(null);
            if (mSelectionListener != null) {
                mSelectionListener.onNothingSelected();
            }
        } else {
            Highlight highlight = new Highlight(selected.getXIndex(), 0);
            highlightValues(new Highlight[]{highlight});
            if (mSelectionListener != null) {
                mSelectionListener.onValueSelected(selected, 0, highlight);
            }
        }
    }
}
