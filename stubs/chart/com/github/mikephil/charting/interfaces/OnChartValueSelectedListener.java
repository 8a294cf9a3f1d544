/*
 * Stand-in for the old chart library (a renderer is not rebuilt here): told of a tapped point.
 */
package com.github.mikephil.charting.interfaces;

import com.github.mikephil.charting.data.Entry;

public interface OnChartValueSelectedListener {

    void onValueSelected(Entry entry, int dataSetIndex);

    void onNothingSelected();
}
