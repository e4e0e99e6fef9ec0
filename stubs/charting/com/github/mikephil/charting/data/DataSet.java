/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry here serves.
 * A DataSet holds a labelled list of entries and the colours they are drawn in.
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.utils.ColorTemplate;

import java.util.ArrayList;
import java.util.List;

public abstract class DataSet<T extends Entry> {

    private final List<T> mEntries;
    private final String mLabel;
    private final List<Integer> mColors = new ArrayList<>();
    private boolean mDrawValues = true;

    public DataSet(List<T> entries, String label) {
        mEntries = new ArrayList<>(entries);
        mLabel = label;
    }

    public List<T> getEntries() {
        return mEntries;
    }

    public String getLabel() {
        return mLabel;
    }

    /** Draws every entry in this one colour. */
    public void setColor(int color) {
        mColors.clear();
        mColors.add(color);
    }

    /** Entry i is drawn in colour i, the list repeating when there are more entries than colours. */
    public void setColors(List<Integer> colors) {
        mColors.clear();
        mColors.addAll(colors);
    }

    /** With no colour given, entries take the colours of ColorTemplate.VORDIPLOM_COLORS in turn. */
    public int getColor(int index) {
        if (mColors.isEmpty()) {
            return ColorTemplate.VORDIPLOM_COLORS[index % ColorTemplate.VORDIPLOM_COLORS.length];
        }
        return mColors.get(index % mColors.size());
    }

    /** Whether each entry's value is written beside it on the chart. */
    public void setDrawValues(boolean enabled) {
        mDrawValues = enabled;
    }

    public boolean isDrawValuesEnabled() {
        return mDrawValues;
    }
}
