/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry here serves.
 * XAxis is the horizontal axis of a line chart, carrying the data's x labels at the top or the
 * bottom of the plot.
 */
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {

    public enum XAxisPosition {
        TOP, BOTTOM
    }

    private XAxisPosition mPosition = XAxisPosition.TOP;

    public void setPosition(XAxisPosition position) {
        mPosition = position;
    }

    public XAxisPosition getPosition() {
        return mPosition;
    }
}
