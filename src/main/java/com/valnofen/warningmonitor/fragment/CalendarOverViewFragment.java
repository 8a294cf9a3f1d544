/*
 * Shows one day's hourly temperatures for the history monitor as a line chart, under a header with
 * the monitor's icon, the day's highest temperature and its time. The date must be set through
 * setDate before onCreateView, which runs initView to load the data and then initCubLineChart to
 * configure the chart and call setData. initView fills mList and a map from temperature to time.
 * setData turns mList into 25 hourly points and installs a selection listener that looks up the
 * tapped value in that map to update the header.
 */
package com.valnofen.warningmonitor.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import business.core.HistoryDataModule;
import business.core.obj.PgMonitor;
import business.core.obj.PgTemp;

import com.valnofen.warningmonitor.R;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.XLabels;
import com.github.mikephil.charting.utils.YLabels;
import com.github.siyamed.shapeimageview.CircularImageView;
import com.velnozo.ln.Ln;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CalendarOverViewFragment extends Fragment {

    private HistoryDataModule mHistoryDataModule;

    private View view;

    private PgMonitor mPgMonitor;

    /**
     * Maps a temperature in degrees to the time of its reading. Equal temperatures share one key,
     * so the reading put last wins.
     */
    private Map<Float, Long> mTempMap;

    private List<PgTemp> mList;

    private LineChart mChart;

    private int mTemp;

    /**
     * Day to display; it is read without a null check from onCreateView onward, so setDate must be
     * called first.
     */
    private Date Date;

    private CircularImageView UserIcon;

    private TextView mHighTemp;

    private TextView mDateTime;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_calendar_over_view, container, false);

        initView();
        initCubLineChart();
        Ln.d("CalendarOverViewFragment:getDate():" + getDate().getYear() + "," + getDate().getMonth() + "," + getDate().getDay() + "," + getDate().getHours() + "," + getDate().getMinutes() + "," + getDate().getSeconds());
        return view;
    }

    private void initView() {

        mHistoryDataModule = HistoryDataModule.getInstance();
        UserIcon = (CircularImageView) view.findViewById(R.id.calender_over_view_user_icon);
        mPgMonitor = mHistoryDataModule.getHistoryMonitor();

        mTempMap = new HashMap<Float, Long>();

        // The default avatar is set first, so it shows until ImageLoader finishes, and it stays in
        // place when there is no icon URL.
        if (mPgMonitor.getIconUrl() != null) {
            UserIcon.setImageResource(R.drawable.drw_1_touxiang);
            ImageLoader.getInstance().displayImage(mPgMonitor.getIconUrl(), UserIcon);
        } else {
            UserIcon.setImageResource(R.drawable.drw_1_touxiang);
        }

        SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("HH:mm");

        simpleDateFormat1.format(getDate());

        SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("yyyy");

        int year = Integer.valueOf(simpleDateFormat2.format(getDate()));

        // Date.getMonth() is zero-based, hence the plus one; getDate() gives the day of the month.
        mList = mHistoryDataModule.getOneDayEveryHourTemps(mPgMonitor.getMonitorId(), year, getDate().getMonth() + 1, getDate().getDate());


        mHighTemp = (TextView) view.findViewById(R.id.calender_over_view_HighTemp);

        mDateTime = (TextView) view.findViewById(R.id.calender_over_view_datetime);

        // The day's highest reading fills the header at first, and the selection listener
        // overwrites it later. Its temperature and date are used without a null check.
        PgTemp mPgTemp = mHistoryDataModule.getMonthOneDayHighestTemp(mPgMonitor.getMonitorId(), year, getDate().getMonth() + 1, getDate().getDate());

        for (int i = 0; i < mList.size(); i++) {

            // Converts tenths to degrees, so 372 becomes 37.2f. setData uses the same division, so
            // its entry values match these keys exactly.
            mTempMap.put((float) mList.get(i).getTemp() / 10, mList.get(i).getDate());

            Log.d("tempmap", mTempMap.toString());

            Log.d("listlist", mList.get(i).getDate() + "");
        }


        SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("MM月dd日 HH:mm");

        mHighTemp.setText(mPgTemp.getTemp() / 10f + "");
        mDateTime.setText(mSimpleDateFormat.format(mPgTemp.getDate()));

    }

    private void initCubLineChart() {

        mChart = (LineChart) view.findViewById(R.id.chart1);

        mChart.setStartAtZero(true);
        mChart.setDrawYValues(false);
        mChart.setDrawBorder(false);
        mChart.setDrawLegend(false);
        mChart.setDescription("");
        mChart.setUnit(" ℃");


        mChart.setHighlightEnabled(true);

        // enable touch gestures
        mChart.setTouchEnabled(true);
        mChart.setDragEnabled(true);
        mChart.setScaleEnabled(true);
        mChart.setPinchZoom(false);
        mChart.setDrawGridBackground(false);

        mChart.setDrawVerticalGrid(false);
        mChart.setDoubleTapToZoomEnabled(false);
        mChart.setPinchZoom(false);
        mChart.setDrawVerticalGrid(false);
        // Overrides the earlier setScaleEnabled(true), so zooming ends up off while dragging stays
        // on.
        mChart.setScaleEnabled(false);


        // Fixes the y axis to the range 35 to 42 degrees.
        mChart.setYRange(35, 42, true);

        mChart.setHighlightLineWidth(2f);
        mChart.animateXY(0, 1000);

        mChart.invalidate();

        XLabels xLabels = mChart.getXLabels();
        xLabels.setPosition(XLabels.XLabelPosition.BOTTOM);
        xLabels.setSpaceBetweenLabels(1);
        xLabels.setTextColor(Color.parseColor("#88918f"));
        xLabels.setTextSize(13);


        YLabels yLabels = mChart.getYLabels();
        yLabels.setDrawUnitsInYLabel(true);
        yLabels.setLabelCount(7);
        yLabels.setDrawUnitsInYLabel(false);
        yLabels.setDrawTopYLabelEntry(true);
        yLabels.setTextColor(Color.parseColor("#88918f"));
        yLabels.setTextSize(13);

        // Covers hours 0 to 24 inclusive, which gives 25 labels and 25 points.
        setData(24, 24f);

    }


    /**
     * count is the last hour index and range is the last label index; initCubLineChart passes 24
     * for both.
     */
    private void setData(int count, float range) {

        ArrayList<String> xVals = new ArrayList<String>();

        for (int i = 0; i <= range; i++) {

            // Only the final label carries the unit suffix, so the labels read 0, 1, …, 23, 24h.
            if (i == count) {
                xVals.add(i + "h");
            } else {
                xVals.add((i) + "");
            }

        }

        ArrayList<Entry> vals1 = new ArrayList<Entry>();


        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("H");

        // Walks mList alongside the hour i, which needs mList in ascending time order. j stops at
        // the last element, so the remaining hours compare against the last reading. A day
        // without readings gets a zero for every hour.
        for (int i = 0, j = 0; i < count + 1; i++) {
            if (mList.isEmpty()) {
                vals1.add(new Entry(0, i));
                continue;
            }
            float values = 0;
            String hours = simpleDateFormat.format(mList.get(j).getDate());
            values = (float) mList.get(j).getTemp() / 10;
            // Trace with readings at hour 1 (365) and hour 3 (372). i=0 gives 0; i=1 gives 36.5
            // and advances j; i=2 gives 0; i=3 gives 37.2 and j stays on the last element; i=4 to
            // 24 give 0. With two readings in one hour, j stops on the second one and every later
            // hour stays 0, so the walk needs at most one reading per hour.
            if (Integer.valueOf(hours) == i) {
                vals1.add(new Entry(values, i));
                if (j < mList.size() - 1) {
                    j++;
                }
            } else {
                vals1.add(new Entry(0, i));
            }

        }

        LineDataSet set1;

        set1 = new LineDataSet(vals1, "DataSet 1");

        set1.setDrawCubic(false);
        set1.setCubicIntensity(0.2f);

        set1.setDrawCircles(false);
        set1.setDrawFilled(true);
        set1.setLineWidth(2f);
        set1.setCircleSize(5f);


        set1.setHighLightColor(Color.parseColor("#0a7e69"));
        set1.setColor(Color.parseColor("#96c4e0db"));

        Log.d("valuesY", set1.getYVals() + "");

        ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();
        dataSets.add(set1);

        LineData data = new LineData(xVals, dataSets);

        mChart.setData(data);

        mChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {


            @Override
            public void onValueSelected(Entry entry, int i) {
                SimpleDateFormat sSimpleDateFormat = new SimpleDateFormat("MM月dd日 HH:mm");

                // Hours without a reading have the value 0, which is not a key, so they show the
                // no-data text. A value shared by several readings shows the time of the one put
                // last in initView.
                if (mTempMap.get(entry.getVal()) != null) {

                    Ln.d("onValueSelectedClick:" + entry.getVal() + ",xIndex:" + entry.getXIndex() + ",data:" + entry.getData());

                    mHighTemp.setText(entry.getVal() + "");
                    mDateTime.setText(sSimpleDateFormat.format(mTempMap.get(entry.getVal())) + "");
                } else {
                    mHighTemp.setText("--" + "");
                    mDateTime.setText("当前时间无数据");
                }
            }

            @Override
            public void onNothingSelected() {

            }
        });


    }


    /**
     * Returns whatever setDate stored; onCreateView and initView call it without a null check.
     */
    public Date getDate() {
        return Date;
    }

    public void setDate(Date date) {
        this.Date = date;
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("概览页");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("概览页");
    }

}
