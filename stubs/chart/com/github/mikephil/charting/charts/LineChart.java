/*
 * Stand-in for the old chart library (a renderer is not rebuilt here): keeps the data it is given,
 * draws each line plainly between the y range's bounds, and a tap selects the nearest point and
 * tells the listener. Settings the app makes that change nothing here are accepted and ignored.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.XLabels;
import com.github.mikephil.charting.utils.YLabels;

public class LineChart extends View {

    private final XLabels xLabels = new XLabels();
    private final YLabels yLabels = new YLabels();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LineData data;
    private OnChartValueSelectedListener listener;
    private float yMin = 0;
    private float yMax = 100;
    private boolean touchEnabled = true;
    private boolean highlightEnabled = true;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(LineData data) {
        this.data = data;
        invalidate();
    }

    public LineData getData() {
        return data;
    }

    public XLabels getXLabels() {
        return xLabels;
    }

    public YLabels getYLabels() {
        return yLabels;
    }

    public void setYRange(float min, float max, boolean invalidate) {
        yMin = min;
        yMax = max;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        this.listener = listener;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public void setHighlightEnabled(boolean enabled) {
        highlightEnabled = enabled;
    }

    public void setStartAtZero(boolean startAtZero) {
    }

    public void setDrawYValues(boolean draw) {
    }

    public void setDrawBorder(boolean draw) {
    }

    public void setDrawLegend(boolean draw) {
    }

    public void setDescription(String description) {
    }

    public void setUnit(String unit) {
    }

    public void setDragEnabled(boolean enabled) {
    }

    public void setScaleEnabled(boolean enabled) {
    }

    public void setPinchZoom(boolean enabled) {
    }

    public void setDrawGridBackground(boolean draw) {
    }

    public void setDrawVerticalGrid(boolean draw) {
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
    }

    public void setHighlightLineWidth(float width) {
    }

    public void animateXY(int durationX, int durationY) {
        invalidate();
    }

    private int count() {
        return data == null ? 0 : Math.max(data.getXVals().size(), 1);
    }

    private float xOf(int index) {
        return getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) * (index + 0.5f) / count();
    }

    private float yOf(float val) {
        float clamped = Math.max(yMin, Math.min(yMax, val));
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        return getPaddingTop() + h - h * (clamped - yMin) / (yMax - yMin);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null) {
            return;
        }
        for (LineDataSet set : data.getDataSets()) {
            paint.setColor(set.getColor());
            paint.setStrokeWidth(set.getLineWidth());
            Entry last = null;
            for (Entry e : set.getYVals()) {
                if (last != null) {
                    canvas.drawLine(xOf(last.getXIndex()), yOf(last.getVal()), xOf(e.getXIndex()), yOf(e.getVal()), paint);
                }
                last = e;
            }
        }
        paint.setColor(0xFF88918F);
        paint.setTextSize(24);
        for (int i = 0; i < data.getXVals().size(); i++) {
            canvas.drawText(data.getXVals().get(i), xOf(i), getHeight() - getPaddingBottom(), paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled || data == null || listener == null) {
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            Entry nearest = null;
            int nearestSet = -1;
            for (int s = 0; s < data.getDataSets().size(); s++) {
                for (Entry e : data.getDataSets().get(s).getYVals()) {
                    if (nearest == null || Math.abs(xOf(e.getXIndex()) - event.getX()) < Math.abs(xOf(nearest.getXIndex()) - event.getX())) {
                        nearest = e;
                        nearestSet = s;
                    }
                }
            }
            if (nearest != null && highlightEnabled) {
                listener.onValueSelected(nearest, nearestSet);
            } else {
                listener.onNothingSelected();
            }
        }
        return true;
    }
}
