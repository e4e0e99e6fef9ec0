/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry here serves.
 * LineData holds the x labels and the lines of a line chart.
 */
package com.github.mikephil.charting.data;

import java.util.List;

public class LineData extends ChartData<LineDataSet> {

    public LineData(List<String> xVals, List<LineDataSet> dataSets) {
        super(xVals, dataSets);
    }
}
