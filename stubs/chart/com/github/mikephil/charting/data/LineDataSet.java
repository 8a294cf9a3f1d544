/*
 * Stand-in for the old chart library (a renderer is not rebuilt here): the points of one line and
 * the look the app asks for; only the colour and the width are drawn.
 */
package com.github.mikephil.charting.data;

import java.util.List;

public class LineDataSet {

    private final List<Entry> yVals;
    private final String label;
    private int color = 0xFF2CB99E;
    private float lineWidth = 1f;

    public LineDataSet(List<Entry> yVals, String label) {
        this.yVals = yVals;
        this.label = label;
    }

    public List<Entry> getYVals() {
        return yVals;
    }

    public String getLabel() {
        return label;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    public void setDrawCubic(boolean drawCubic) {
    }

    public void setCubicIntensity(float intensity) {
    }

    public void setDrawCircles(boolean drawCircles) {
    }

    public void setDrawFilled(boolean drawFilled) {
    }

    public void setCircleSize(float size) {
    }

    public void setHighLightColor(int color) {
    }
}
