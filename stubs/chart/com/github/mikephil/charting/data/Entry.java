/*
 * Stand-in for the old chart library (a renderer is not rebuilt here): one point of a line.
 */
package com.github.mikephil.charting.data;

public class Entry {

    private final float val;
    private final int xIndex;
    private Object data;

    public Entry(float val, int xIndex) {
        this.val = val;
        this.xIndex = xIndex;
    }

    public float getVal() {
        return val;
    }

    public int getXIndex() {
        return xIndex;
    }

    public Object getData() {
        return data;
    }

    @Override
    public String toString() {
        return "Entry{x=" + xIndex + ", val=" + val + '}';
    }
}
