/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry here serves.
 * A MarkerView is a small view, inflated from a layout, that shows the value of a selected entry;
 * subclasses fill it in and say where it sits relative to the selected point.
 */
package com.github.mikephil.charting.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

public abstract class MarkerView extends RelativeLayout {

    public MarkerView(Context context, int layoutResource) {
        super(context);
        LayoutInflater.from(context).inflate(layoutResource, this);
    }

    /** Shows the given entry's content in the marker's views. */
    public abstract void refreshContent(Entry e, Highlight highlight);

    /** Horizontal offset of the marker from the selected point, in pixels. */
    public abstract int getXOffset(float xpos);

    /** Vertical offset of the marker from the selected point, in pixels. */
    public abstract int getYOffset(float ypos);
}
