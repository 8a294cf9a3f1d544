/*
 * Plots the history monitor's readings between two times as a smoothed, filled line chart.
 * initView reads startDate and endDate as millisecond timestamps plus a ready-made date string
 * from the intent, shows the time span and the avatar, and loads the readings into mList through
 * getChildCareTemps. initCubLineChart then styles the chart and calls setData, which turns mList
 * into HH:mm x labels and temperature points, so initView must run first.
 */
package com.valnofen.warningmonitor.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.TextView;

import business.core.HistoryDataModule;
import business.core.MonitoringModule;
import business.core.obj.PgMonitor;
import business.core.obj.PgTemp;

import com.valnofen.warningmonitor.R;
import com.valnofen.warningmonitor.util.MyUtil;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.XLabels;
import com.github.mikephil.charting.utils.YLabels;
import com.github.siyamed.shapeimageview.CircularImageView;
import com.velnozo.ln.Ln;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class CalendarTempretureTimeRange extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_calendar_tempreture_time_range);

        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }

        initView();
        initCubLineChart();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow finishes this activity directly instead of going through onBackPressed.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void initView() {
        mTimeRange = (TextView) findViewById(R.id.iv_calendar_temperature_time_range);
        mDate = (TextView) findViewById(R.id.tv_calendar_temperature_time_range_date);
        UserIcon = (CircularImageView) findViewById(R.id.iv_calendar_temperature_time_range_user_icon);
        Intent intent = getIntent();
        // A missing extra defaults to 0, which is then formatted as the epoch instant in the
        // device's time zone.
        startDate = intent.getLongExtra("startDate", 0);
        endDate = intent.getLongExtra("endDate", 0);
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        // SimpleDateFormat.format(Object) takes the boxed Long as milliseconds, so a range from
        // 09:05 to 10:35 shows as 09:05 - 10:35.
        String start = sdf.format(startDate);
        String end = sdf.format(endDate);
        mTimeRange.setText(start + " - " + end);
        mDate.setText(getIntent().getStringExtra("mDateStr"));
        mHistoryDataModule = HistoryDataModule.getInstance();
        mPgMonitor = mHistoryDataModule.getHistoryMonitor();
        // Readings for the chosen monitor between the two instants; the chart labels and points
        // below are built from this list alone.
        mList = mHistoryDataModule.getChildCareTemps(mPgMonitor.getMonitorId(), startDate,
                endDate);
        Log.d("mList", mList.toString());
        Log.d("startDate", "" + startDate);
        Log.d("endDate", "" + endDate);
        for (PgTemp dbtemp : mList) {
            Ln.d("CalendarTempretureTimeRange:mList.size():" + mList.size() + ",dbtemp:"
                    + dbtemp);
        }
        // Same avatar rule as the calendar screen: URL first, otherwise the placeholder or a
        // template icon when templateId is nonzero.
        if (mPgMonitor.getIconUrl() != null && !"".equals(mPgMonitor.getIconUrl())) {
            UserIcon.setImageResource(R.drawable.drw_1_touxiang);
            ImageLoader.getInstance().displayImage(mPgMonitor.getIconUrl(), UserIcon);
        } else {
            UserIcon.setImageResource(R.drawable.drw_1_touxiang);
            if (mPgMonitor.getTemplateId() != 0) {
                UserIcon.setImageResource(MyUtil.getTemplateIcon(mPgMonitor
                        .getTemplateId()));
            }
        }

        MonitoringModule.getInstance().setBluetoothPopupsActivityState(true);
        MonitoringModule.getInstance().setTempPopupsActivityState(true);
    }

    private LineChart mChart;

    private void initCubLineChart() {
        mChart = (LineChart) findViewById(R.id.iv_calendar_temperature_time_range_line_chart);
        // if enabled, the chart will always start at zero on the y-axis
        mChart.setStartAtZero(true);

        // 不显示y轴的值
        mChart.setDrawYValues(false);
        // 不显示边缘
        mChart.setDrawBorder(false);
        // 不显示图例
        mChart.setDrawLegend(false);
        // 不显示描述
        mChart.setDescription("");

        // This is the unit text for values; drawing it in the y labels is turned off further down.
        mChart.setUnit(" ℃");
        // no highlight
        mChart.setHighlightEnabled(false);
        // enable touch gestures
        mChart.setTouchEnabled(true);
        // enable dragging
        mChart.setDragEnabled(true);
        // 不绘制网格背景
        mChart.setDrawGridBackground(false);
        // 不显示竖线
        mChart.setDrawVerticalGrid(false);
        // 禁用双击缩放
        mChart.setDoubleTapToZoomEnabled(false);
        // 是否可同时缩放X和Y轴
        mChart.setPinchZoom(true);
        // 是否可缩放X和Y轴
        mChart.setScaleEnabled(true);
        // 设置Y轴差距范围
        mChart.setYRange(35f, 42f, true);
        // 设置高亮线宽度
        mChart.setHighlightLineWidth(2f);

        // 设置动画效果
        mChart.animateXY(0, 1000);

        // 更新绘制图表
        mChart.invalidate();

        // set x labels
        XLabels xLabels = mChart.getXLabels();
        // X labels sit under the plot in the same gray as the y labels.
        xLabels.setPosition(XLabels.XLabelPosition.BOTTOM);
        xLabels.setSpaceBetweenLabels(1);
        xLabels.setTextColor(Color.parseColor("#88918f"));
        xLabels.setTextSize(13f);
        xLabels.setAdjustXLabels(true);

        YLabels yLabels = mChart.getYLabels();
        yLabels.setDrawUnitsInYLabel(true);
        // Seven y labels are drawn, and because setDrawUnitsInYLabel is called with true and then
        // false, false is what stays in effect.
        yLabels.setLabelCount(7);
        // 不显示y轴值的单位
        yLabels.setDrawUnitsInYLabel(false);
        // 绘制最上面的y轴值
        yLabels.setDrawTopYLabelEntry(true);
        yLabels.setTextColor(Color.parseColor("#88918f"));
        yLabels.setTextSize(13f);

        // This draws whatever mList holds, so it needs initView to have filled the list first.
        setData(24, 42);
    }

    private void setData(int count, float range) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");

        ArrayList<String> xVals = new ArrayList<String>();
        Log.d("mListCalendar", mList.toString());
        Log.d("mListCalendarSize", "" + mList.size());
        // One label per reading in list order, so label i names the reading at x index i.
        for (int i = 0; i < mList.size(); i++) {
            xVals.add(sdf.format(mList.get(i).getDate()));
            // The last label gets four trailing spaces, so 10:35 becomes "10:35    ".
            if (i == mList.size() - 1) {
                xVals.set(mList.size() - 1,
                        sdf.format(mList.get(i).getDate()) + "    ");
            }
        }
        ArrayList<Entry> vals1 = new ArrayList<Entry>();
        for (int i = 0; i < mList.size(); i++) {
            // Readings are divided by 10, so 365 plots as 36.5, inside the 35 to 42 y range set in
            // initCubLineChart.
            float val = mList.get(i).getTemp() / 10.0f;
            // The x index i ties this point to xVals[i], which keeps each temperature under its
            // own time label.
            vals1.add(new Entry(val, i));
        }

        for (int i = 0; i < vals1.size(); i++) {
            Log.d("val", "" + vals1.get(i).getVal());
        }

        // This label text is not shown, because the legend is turned off in initCubLineChart.
        LineDataSet set1 = new LineDataSet(vals1, "DataSet 1");
        // 绘制为平滑曲线
        set1.setDrawCubic(true);
        // Cubic intensity 0.2 sets how much the curve bends between points, and circles are off,
        // so setCircleSize has no visible effect.
        set1.setCubicIntensity(0.2f);
        set1.setDrawCircles(false);
        // The area under the line is filled, and the highlight color applies only when
        // highlighting is enabled.
        set1.setDrawFilled(true);
        set1.setLineWidth(2.0f);
        set1.setCircleSize(5f);
        set1.setHighLightColor(Color.parseColor("#0a7e69"));
        set1.setColor(Color.parseColor("#96c4e0db"));

        ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();
        dataSets.add(set1); // add the datasets

        // create a data object with the datasets
        LineData data = new LineData(xVals, dataSets);
        // The chart takes the x labels and the single data set together; the label count and the
        // point count both equal mList.size().
        mChart.setData(data);
    }

    private CircularImageView UserIcon;
    private TextView mDate;
    private TextView mTimeRange;
    private HistoryDataModule mHistoryDataModule;
    private PgMonitor mPgMonitor;
    private List<PgTemp> mList;
    /**
     * Boxed Longs filled from getLongExtra in initView and passed both to the formatter and to the
     * history query.
     */
    private Long startDate;
    private Long endDate;

    @Override
    protected void onResume() {
        super.onResume();
        Ln.d("onResume");
        // onPageStart pairs with onPageEnd in onPause under the same page name.
        MobclickAgent.onPageStart("监控趋势页");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("监控趋势页");
        MobclickAgent.onPause(this);
    }

}
