/*
 * Stand-in for the old chart library (a renderer is not rebuilt here): the x axis labels' look.
 */
package com.github.mikephil.charting.utils;

public class XLabels {

    public enum XLabelPosition {
        TOP, BOTTOM
    }


    public void setPosition(XLabelPosition position) {
    }

    public void setSpaceBetweenLabels(int space) {
    }

    public void setAdjustXLabels(boolean adjust) {
    }

    public void setTextColor(int color) {
    }

    public void setTextSize(float size) {
    }
}
