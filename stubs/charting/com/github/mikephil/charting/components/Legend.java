/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry here serves.
 * The Legend is drawn below a chart: one entry per label, a coloured form followed by the label's
 * text. Sizes and spaces are in dp.
 */
package com.github.mikephil.charting.components;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.List;

public class Legend {

    /** Where below the chart the entries are lined up. */
    public enum LegendPosition {
        BELOW_CHART_LEFT, BELOW_CHART_CENTER
    }

    /** The shape drawn before each label. */
    public enum LegendForm {
        SQUARE, CIRCLE, LINE
    }

    private static final float TEXT_SIZE_DP = 10f;

    private boolean mEnabled = true;
    private LegendPosition mPosition = LegendPosition.BELOW_CHART_LEFT;
    private LegendForm mForm = LegendForm.SQUARE;
    private float mFormSize = 8f;
    private float mFormToTextSpace = 5f;
    private float mYEntrySpace = 0f;
    private float mStackSpace = 6f;
    private boolean mWordWrapEnabled = false;
    private int mTextColor = Color.BLACK;
    private Typeface mTypeface;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public void setPosition(LegendPosition position) {
        mPosition = position;
    }

    public void setForm(LegendForm form) {
        mForm = form;
    }

    public void setFormSize(float size) {
        mFormSize = size;
    }

    public void setFormToTextSpace(float space) {
        mFormToTextSpace = space;
    }

    /** Space between lines when the entries wrap. */
    public void setYEntrySpace(float space) {
        mYEntrySpace = space;
    }

    /** Space between one entry and the next on a line. */
    public void setStackSpace(float space) {
        mStackSpace = space;
    }

    /** With word wrap on, entries that do not fit the width go on further lines. */
    public void setWordWrapEnabled(boolean enabled) {
        mWordWrapEnabled = enabled;
    }

    public void setTextColor(int color) {
        mTextColor = color;
    }

    public void setTypeface(Typeface typeface) {
        mTypeface = typeface;
    }

    /** Height in pixels the legend needs for these labels in the given width. */
    public float getHeight(List<String> labels, float width, float density) {
        if (labels.isEmpty()) {
            return 0f;
        }
        int lineCount = breakLines(labels, width, density).size();
        return lineCount * lineHeight(density) + (lineCount - 1) * mYEntrySpace * density;
    }

    /** Draws the entries, label i with colour i, from the top left corner given. */
    public void draw(Canvas canvas, List<String> labels, List<Integer> colors, float left, float top,
                     float width, float density) {
        float lineHeight = lineHeight(density);
        float formSize = mFormSize * density;
        float y = top;
        for (List<Integer> line : breakLines(labels, width, density)) {
            float lineWidth = 0f;
            for (int i : line) {
                lineWidth += entryWidth(labels.get(i), density);
            }
            lineWidth += (line.size() - 1) * mStackSpace * density;
            float x = mPosition == LegendPosition.BELOW_CHART_CENTER
                    ? left + (width - lineWidth) / 2f : left;
            float centerY = y + lineHeight / 2f;
            for (int i : line) {
                mPaint.setColor(colors.get(i));
                switch (mForm) {
                    case CIRCLE:
                        mPaint.setStyle(Paint.Style.FILL);
                        canvas.drawCircle(x + formSize / 2f, centerY, formSize / 2f, mPaint);
                        break;
                    case LINE:
                        mPaint.setStyle(Paint.Style.STROKE);
                        mPaint.setStrokeWidth(3f * density);
                        canvas.drawLine(x, centerY, x + formSize, centerY, mPaint);
                        break;
                    default:
                        mPaint.setStyle(Paint.Style.FILL);
                        canvas.drawRect(x, centerY - formSize / 2f, x + formSize,
                                centerY + formSize / 2f, mPaint);
                        break;
                }
                prepareTextPaint(density);
                Paint.FontMetrics metrics = mPaint.getFontMetrics();
                float textX = x + formSize + mFormToTextSpace * density;
                canvas.drawText(labels.get(i), textX,
                        centerY - (metrics.ascent + metrics.descent) / 2f, mPaint);
                x += entryWidth(labels.get(i), density) + mStackSpace * density;
            }
            y += lineHeight + mYEntrySpace * density;
        }
    }

    private void prepareTextPaint(float density) {
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mTextColor);
        mPaint.setTypeface(mTypeface);
        mPaint.setTextSize(TEXT_SIZE_DP * density);
    }

    private float lineHeight(float density) {
        prepareTextPaint(density);
        Paint.FontMetrics metrics = mPaint.getFontMetrics();
        return Math.max(mFormSize * density, metrics.descent - metrics.ascent);
    }

    private float entryWidth(String label, float density) {
        prepareTextPaint(density);
        return (mFormSize + mFormToTextSpace) * density + mPaint.measureText(label);
    }

    /** Groups the label indexes into lines: one line, or as many as word wrap needs. */
    private List<List<Integer>> breakLines(List<String> labels, float width, float density) {
        List<List<Integer>> lines = new ArrayList<>();
        List<Integer> line = new ArrayList<>();
        float used = 0f;
        for (int i = 0; i < labels.size(); i++) {
            float needed = entryWidth(labels.get(i), density)
                    + (line.isEmpty() ? 0f : mStackSpace * density);
            if (mWordWrapEnabled && !line.isEmpty() && used + needed > width) {
                lines.add(line);
                line = new ArrayList<>();
                needed = entryWidth(labels.get(i), density);
                used = 0f;
            }
            line.add(i);
            used += needed;
        }
        if (!line.isEmpty()) {
            lines.add(line);
        }
        return lines;
    }
}
