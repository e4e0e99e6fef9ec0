/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry here serves.
 * Ready-made colour lists for data sets.
 */
package com.github.mikephil.charting.utils;

import android.graphics.Color;

public class ColorTemplate {

    /** Five light pastel colours: green, yellow, orange, blue and pink. */
    public static final int[] VORDIPLOM_COLORS = {
            Color.rgb(190, 235, 150), Color.rgb(250, 240, 150), Color.rgb(250, 205, 150),
            Color.rgb(150, 220, 245), Color.rgb(245, 160, 175)
    };
}
