/*
 * Lists one day's temperature records for the history monitor, one row per HistoryDetails entry.
 * The date must be set through setmDate before the view is created, because initView formats it
 * and uses its year, month and day to fetch that day's details from HistoryDataModule. A row with
 * a single reading shows its time and temperature, in red when above the age-based warning
 * threshold. A row with several readings shows a time span and, when tapped, opens
 * CalendarTempretureTimeRange with the first and last reading times and the day label. onResume
 * redraws the rows from the list loaded when the view was created.
 */
package com.valnofen.warningmonitor.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import business.core.HistoryDataModule;
import business.core.MonitoringModule;
import business.core.obj.HistoryDetails;
import business.core.obj.PgMonitor;
import business.core.obj.PgTemp;

import com.valnofen.warningmonitor.R;
import com.valnofen.warningmonitor.activity.CalendarTempretureTimeRange;
import com.velnozo.ln.Ln;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CalendarDetailFragment extends Fragment {

    /**
     * Filled once in initView; the adapter reads it directly, so it must be set before the list
     * view receives the adapter.
     */
    private List<HistoryDetails> mList;
    private ListView mTemperatureListView;
    private View view;
    private HistoryDataModule mHistoryDataModule;
    private PgMonitor mPgMonitor;
    private TextView mDateTime;
    /**
     * Day to display; initView reads it without a null check, so setmDate must run before
     * onCreateView.
     */
    private Date mDate;
    private CalendarDetailAdapter mCalendarDetailAdapter;
    /**
     * Zero-padded month-day label, passed to the time-range screen as its mDateStr extra.
     */
    private String mDateStr;

    public Date getmDate() {
        return mDate;
    }

    public void setmDate(Date mDate) {
        this.mDate = mDate;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_calendar_detail, container, false);
        initView();
        return view;
    }

    private void initView() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM月dd日");
        mDateStr = simpleDateFormat.format(getmDate());
        mHistoryDataModule = HistoryDataModule.getInstance();
        mPgMonitor = mHistoryDataModule.getHistoryMonitor();

        SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("yyyy");

        int year = Integer.valueOf(simpleDateFormat2.format(getmDate()));

        // Date.getMonth() is zero-based, so one is added: March yields 2 and is passed as 3.
        // getDate() gives the day of the month.
        mList = mHistoryDataModule.getOneDateDetailsTemps(
                mPgMonitor.getMonitorId(), year, getmDate().getMonth() + 1, getmDate().getDate());


        mTemperatureListView = (ListView) view.findViewById(R.id.lv_fragment_calendar_detail);
        mDateTime = (TextView) view.findViewById(R.id.tv_fragment_calendar_detail_date);
        // Same day as mDateStr but without zero padding: month 3, day 5 shows 3月5日 here, while
        // mDateStr holds 03月05日.
        mDateTime.setText(getmDate().getMonth() + 1 + "月" + getmDate().getDate() + "日");

        mCalendarDetailAdapter = new CalendarDetailAdapter();
        if (mCalendarDetailAdapter == null) {
            mCalendarDetailAdapter = new CalendarDetailAdapter();
        }

        mTemperatureListView.setAdapter(mCalendarDetailAdapter);

        mTemperatureListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HistoryDetails historyDetails = (HistoryDetails) parent.getItemAtPosition(position);
                // Only rows with at least two readings open the range screen. The first and last
                // elements are taken as the range start and end, which relies on the list being in
                // time order.
                if (historyDetails.getPgTemps() != null && historyDetails.getPgTemps().size() > 1) {
                    Ln.d("startActivity");
                    Intent intent = new Intent(getActivity(), CalendarTempretureTimeRange.class);
                    intent.putExtra("startDate", historyDetails.getPgTemps().get(0).getDate());
                    int length = historyDetails.getPgTemps().size() - 1;
                    intent.putExtra("endDate", historyDetails.getPgTemps().get(length).getDate());
                    intent.putExtra("mDateStr",mDateStr);
                    startActivity(intent);
                }
            }
        });

    }


    class CalendarDetailAdapter extends BaseAdapter {


        @Override
        public int getCount() {
            // Counts mList as set in initView; the list is not fetched again later.
            return mList.size();
        }

        @Override
        public HistoryDetails getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; the click handler works from the position instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a row only when there is no recycled one to reuse; a reused row gets its
            // fields set again below.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity().getApplicationContext())
                        .inflate(R.layout.item_fragment_calendar_detail, null);
            }


            HistoryDetails historyDetails = getItem(position);
            Ln.d("CalendarDetailFragment:historyDetails:" + historyDetails.toString());

            TextView tempreture_high = (TextView) convertView.findViewById(R.id.tv_item_calendar_detail_highest_temperature);
            TextView test_start_time = (TextView) convertView.findViewById(R.id.tv_item_calendar_detail_test_start_time);
            ImageView jump_to_sencond_page_img = (ImageView) convertView.findViewById(R.id.iv_item_calendar_detail_jump_to_next);

            if (historyDetails != null) {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");

                // A single PgTemp marks a standalone reading; otherwise the row carries its
                // readings in getPgTemps.
                if (historyDetails.getPgTemp() != null) {
                    Ln.d("CalendarDetailFragment:historyDetails.getPgTemp():" + historyDetails.getPgTemp().toString());

                    test_start_time.setText(simpleDateFormat.format(historyDetails.getPgTemp().getDate()));

                    //温度预警判断，是否红色字体提醒
                    int tempWarnHigh = MonitoringModule.getInstance().getDefaultWarnTemperature(mPgMonitor.getAge()).get(0);
                    // Temperatures are stored in tenths of a degree and compared, in the same
                    // unit, with the first value of the age-based default warning list. With a
                    // threshold of 380, a reading of 385 prints 38.5℃ in red and 370 prints 37.0℃
                    // in grey.
                    if (historyDetails.getPgTemp().getTemp() > tempWarnHigh) {
                        tempreture_high.setText(historyDetails.getPgTemp().getTemp() / 10f + "℃");
                        tempreture_high.setTextColor(Color.parseColor("#ff0000"));
                    } else {
                        tempreture_high.setText(historyDetails.getPgTemp().getTemp() / 10f + "℃");
                        tempreture_high.setTextColor(Color.parseColor("#cccccc"));
                    }

                    tempreture_high.setVisibility(View.VISIBLE);
                    jump_to_sencond_page_img.setVisibility(View.INVISIBLE);
                } else {

                    // Always keeps one decimal place, so 360 tenths is shown as 36.0.
                    DecimalFormat decimalFormat = new DecimalFormat(".0");

                    if (historyDetails.getPgTemps() != null && !historyDetails.getPgTemps().isEmpty()) {

                        int length = historyDetails.getPgTemps().size() - 1;

                        // 首尾记录的时间比较
                        if (historyDetails.getPgTemps().get(0).getDate() != historyDetails.getPgTemps().get(length).getDate()) {
                            // Different first and last times mean a span. The row shows start~end,
                            // hides the temperature and shows the arrow that signals a tap will
                            // open the range screen.
                            test_start_time.setText(simpleDateFormat.format(new Date(historyDetails.getPgTemps().get(0).getDate())) + "~" + simpleDateFormat.format(new Date(historyDetails.getPgTemps().get(length).getDate())));
                            tempreture_high.setVisibility(View.INVISIBLE);
                            jump_to_sencond_page_img.setVisibility(View.VISIBLE);
                        } else {
                            Ln.d("CalendarDetailFragment:getDate:" + historyDetails.getPgTemps().get(0).getDate());

                            // Identical first and last times produce a span that ends at that time
                            // and starts three minutes (3 * 60 * 1000 ms) earlier: a reading at
                            // 10:05 shows 10:02~10:05.
                            test_start_time.setText(simpleDateFormat.format(new Date(historyDetails.getPgTemps().get(0).getDate() - 3 * 60 * 1000)) + "~" + simpleDateFormat.format(new Date(historyDetails.getPgTemps().get(length).getDate())));
                            int tempWarnHigh = MonitoringModule.getInstance().getDefaultWarnTemperature(mPgMonitor.getAge()).get(0);
                            // Colours the text with the same threshold rule as a single reading,
                            // using the first element's temperature.
                            if (historyDetails.getPgTemps().get(0).getTemp() > tempWarnHigh) {
                                tempreture_high.setText(decimalFormat.format(historyDetails.getPgTemps().get(0).getTemp() / 10f) + "℃");
                                tempreture_high.setTextColor(Color.parseColor("#ff0000"));
                            } else {
                                tempreture_high.setText(decimalFormat.format(historyDetails.getPgTemps().get(0).getTemp() / 10f) + "℃");
                                tempreture_high.setTextColor(Color.parseColor("#cccccc"));
                            }
                            tempreture_high.setVisibility(View.VISIBLE);
                            jump_to_sencond_page_img.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            }
            return convertView;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only redraws the rows; mList itself is fetched just once, in initView.
        mCalendarDetailAdapter.notifyDataSetChanged();
        // Analytics page timing; this onPageStart pairs with the onPageEnd in onPause under the
        // same page name.
        MobclickAgent.onPageStart("明细页");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("明细页");
    }
}
