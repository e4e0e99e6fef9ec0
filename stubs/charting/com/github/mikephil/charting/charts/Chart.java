/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry here serves.
 * Chart is the base of the chart views: a plain View that holds its data, its settings, the
 * selected values and its legend, and draws them in onDraw. Animations grow the drawing from
 * nothing (phase 0) to full (phase 1) along x, y or both.
 */
package com.github.mikephil.charting.charts;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.ArrayList;
import java.util.List;

public abstract class Chart<D extends ChartData<?>> extends View {

    /** Text size of labels, values and the description, in dp. */
    protected static final float TEXT_SIZE_DP = 10f;

    protected D mData;
    protected Highlight[] mHighlights;
    protected OnChartValueSelectedListener mSelectionListener;
    protected boolean mTouchEnabled = true;
    protected float mPhaseX = 1f;
    protected float mPhaseY = 1f;
    protected final float mDensity;
    protected final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Legend mLegend = new Legend();
    private String mDescription = "";
    private String mNoDataTextDescription = "";
    private ValueAnimator mAnimatorX;
    private ValueAnimator mAnimatorY;

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = getResources().getDisplayMetrics().density;
        mTextPaint.setTextSize(TEXT_SIZE_DP * mDensity);
    }

    /** Replaces the data; earlier selections no longer apply. */
    public void setData(D data) {
        mData = data;
        mHighlights = null;
        invalidate();
    }

    /** The data set last (as MPAndroidChart's getData). */
    public D getData() {
        return mData;
    }

    /** Text written in the bottom right corner; empty for none. */
    public void setDescription(String description) {
        mDescription = description;
    }

    /** Text shown in place of the chart while it has no data. */
    public void setNoDataTextDescription(String description) {
        mNoDataTextDescription = description;
    }

    /** With touch off, the chart ignores taps and drags. */
    public void setTouchEnabled(boolean enabled) {
        mTouchEnabled = enabled;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        mSelectionListener = listener;
    }

    /** Marks these values as selected; null clears the selection. */
    public void highlightValues(Highlight[] highlights) {
        mHighlights = highlights;
        invalidate();
    }

    public void animateX(int durationMillis) {
        animateX(durationMillis, null);
    }

    public void animateX(int durationMillis, Easing.EasingOption easing) {
        mAnimatorX = startPhaseAnimation(mAnimatorX, durationMillis, easing, true);
    }

    public void animateY(int durationMillis) {
        mAnimatorY = startPhaseAnimation(mAnimatorY, durationMillis, null, false);
    }

    public void animateXY(int durationMillisX, int durationMillisY) {
        animateX(durationMillisX);
        animateY(durationMillisY);
    }

    private ValueAnimator startPhaseAnimation(ValueAnimator running, int durationMillis,
                                              TimeInterpolator easing, final boolean xPhase) {
        if (running != null) {
            running.cancel();
        }
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.setInterpolator(easing != null ? easing : new LinearInterpolator());
        animator.addUpdateListener(animation -> {
            float phase = (float) animation.getAnimatedValue();
            if (xPhase) {
                mPhaseX = phase;
            } else {
                mPhaseY = phase;
            }
            invalidate();
        });
        animator.start();
        return animator;
    }

    protected boolean isHighlighted(int xIndex, int dataSetIndex) {
        if (mHighlights == null) {
            return false;
        }
        for (Highlight highlight : mHighlights) {
            if (highlight != null && highlight.getXIndex() == xIndex
                    && highlight.getDataSetIndex() == dataSetIndex) {
                return true;
            }
        }
        return false;
    }

    /** The area left for the chart itself once padding and the legend are taken off. */
    protected RectF getContentRect() {
        float margin = 8f * mDensity;
        RectF content = new RectF(getPaddingLeft() + margin, getPaddingTop() + margin,
                getWidth() - getPaddingRight() - margin, getHeight() - getPaddingBottom() - margin);
        if (mLegend.isEnabled() && mData != null) {
            List<String> labels = new ArrayList<>();
            collectLegendEntries(labels, new ArrayList<Integer>());
            float legendHeight = mLegend.getHeight(labels, content.width(), mDensity);
            if (legendHeight > 0f) {
                content.bottom -= legendHeight + margin;
            }
        }
        return content;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mTextPaint.setTypeface(null);
        mTextPaint.setTextSize(TEXT_SIZE_DP * mDensity);
        if (mData == null || mData.getEntryCount() == 0) {
            if (!mNoDataTextDescription.isEmpty()) {
                mTextPaint.setColor(Color.GRAY);
                mTextPaint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(mNoDataTextDescription, getWidth() / 2f, getHeight() / 2f, mTextPaint);
            }
            return;
        }
        RectF content = getContentRect();
        drawChart(canvas, content);
        if (mLegend.isEnabled()) {
            List<String> labels = new ArrayList<>();
            List<Integer> colors = new ArrayList<>();
            collectLegendEntries(labels, colors);
            mLegend.draw(canvas, labels, colors, content.left, content.bottom + 8f * mDensity,
                    content.width(), mDensity);
        }
        if (!mDescription.isEmpty()) {
            mTextPaint.setTypeface(null);
            mTextPaint.setTextSize(TEXT_SIZE_DP * mDensity);
            mTextPaint.setColor(Color.BLACK);
            mTextPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(mDescription, content.right, content.bottom, mTextPaint);
        }
    }

    /** Draws the data inside the given area. */
    protected abstract void drawChart(Canvas canvas, RectF content);

    /** Adds one legend label and its colour per legend entry. */
    protected abstract void collectLegendEntries(List<String> labels, List<Integer> colors);
}
