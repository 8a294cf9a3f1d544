/*
 * Stand-in for the old chart library (a renderer is not rebuilt here): the y axis labels' look.
 */
package com.github.mikephil.charting.utils;

public class YLabels {

    public void setDrawUnitsInYLabel(boolean draw) {
    }

    public void setLabelCount(int count) {
    }

    public void setDrawTopYLabelEntry(boolean draw) {
    }

    public void setTextColor(int color) {
    }

    public void setTextSize(float size) {
    }
}
