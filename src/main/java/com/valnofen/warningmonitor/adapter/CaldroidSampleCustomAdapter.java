/*
 * Draws each cell of a month calendar and colours it by the highest temperature recorded that day
 * for the history monitor. getView resets the recycled cell and styles it as out-of-month,
 * disabled, selected or today. It then paints a temperature from the PgTemp that extraData holds
 * under the day's epoch seconds, and again through getData. getData answers from mCache, keyed by
 * monitor id, year and day of year, or asks HistoryDataModule asynchronously and caches any
 * non-null answer. notifyDataSetChanged reloads mPgMonitor before redrawing, so later cells use
 * the current history monitor.
 */
package com.valnofen.warningmonitor.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import business.core.HistoryDataModule;
import business.core.MonitorModule;
import business.core.MonitoringModule;
import business.core.obj.PgMonitor;
import business.core.obj.PgTemp;
import business.util.Constant;

import com.valnofen.warningmonitor.R;
import com.valnofen.warningmonitor.activity.CalendarActivity;
import com.valnofen.warningmonitor.customcalendar.caldroid.CaldroidFragment;
import com.valnofen.warningmonitor.customcalendar.caldroid.CaldroidGridAdapter;
import com.velnozo.ln.Ln;

import hirondelle.date4j.DateTime;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class CaldroidSampleCustomAdapter extends CaldroidGridAdapter {

    private MonitorModule mMonitorModule;
    private PgMonitor mPgMonitor;
    /**
     * Holds only non-null lookup results; because the key carries the monitor id, switching
     * monitors does not return another monitor's readings.
     */
    private final Map<String, PgTemp> mCache = new HashMap<>();

    /**
     * Stored as the tag of each inflated cell so a recycled cell reuses its views; dateTime
     * records which date the cell shows now.
     */
    public final class ViewHolder {
        public TextView bigText;
        public TextView littleText;
        public TextView uniteText;
        public View viewBg;
        public DateTime dateTime;
    }

    public CaldroidSampleCustomAdapter(Context context, int month, int year,
                                       HashMap<String, Object> caldroidData,
                                       HashMap<String, Object> extraData) {
        super(context, month, year, caldroidData, extraData);
        mMonitorModule = MonitorModule.getInstance();
        mPgMonitor = HistoryDataModule.getInstance().getHistoryMonitor();
        Ln.d("CaldroidSampleCustomAdapter:" + "mPgMonitor:" +  mPgMonitor.toString());
    }

    @Override
    public void notifyDataSetChanged() {
        // Reloaded before super so cells redrawn by this refresh read the monitor chosen last.
        mPgMonitor = HistoryDataModule.getInstance().getHistoryMonitor();
        Ln.d("CaldroidSampleCustomAdapter:" + "notifyDataSetChanged:" +  mPgMonitor.toString());
        super.notifyDataSetChanged();
    }

    private int j = 0;
    private int total = 0;
    private DateTime mCurrentDateTime;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        long t = System.currentTimeMillis();
        // Used here only for the size logged below.
        List<PgTemp> dbTempList = (List<PgTemp>) getExtraData().get("dbTempList");
        Ln.d("CaldroidSampleCustomAdapter:" + "dbTempList.size():" +  dbTempList.size());//当前月份共的数据量

        final ViewHolder cache;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A null convertView means a new cell; otherwise the holder set as its tag earlier is
        // reused.
        if (convertView == null) {
            cache = new ViewHolder();
            convertView = inflater.inflate(R.layout.calendar_custom_cell, null);
            cache.bigText = (TextView) convertView.findViewById(R.id.tv1);
            cache.littleText = (TextView) convertView.findViewById(R.id.tv2);
            cache.uniteText = (TextView) convertView.findViewById(R.id.tv_calendar_unite);
            cache.viewBg = convertView.findViewById(R.id.ll_calendar_temperature_bg);
            convertView.setTag(cache);
        } else {
            cache = (ViewHolder) convertView.getTag();
        }

        // Read before any background change so the values can be restored after
        // setBackgroundResource further down.
        int topPadding = convertView.getPaddingTop();
        int leftPadding = convertView.getPaddingLeft();
        int bottomPadding = convertView.getPaddingBottom();
        int rightPadding = convertView.getPaddingRight();

        TextView tv1 = cache.bigText;
        TextView tv2 = cache.littleText;
        TextView tv3 = cache.uniteText;
        View calendar_temperature_bg = cache.viewBg;

        // Reset on every call because recycled cells keep the previous cell's colour, label,
        // temperature and background.
        tv1.setTextColor(Color.BLACK);
        tv2.setTextColor(Color.BLACK);
        tv2.setText("");
        tv3.setText("");
        calendar_temperature_bg.setVisibility(View.INVISIBLE);
        // Set color of the dates in previous / next month
        DateTime dateTime = datetimeList.get(position);
        mCurrentDateTime = dateTime;
        // A lookup that answers after the cell shows another date draws nothing.
        cache.dateTime = dateTime;

        Resources resources = context.getResources();

        // Cells whose month differs from the adapter's month get grey day numbers.
        if (dateTime.getMonth() != month)
            tv1.setTextColor(resources
                    .getColor(R.color.caldroid_darker_gray));

        boolean shouldResetDiabledView = false;
        boolean shouldResetSelectedView = false;

        // Customize for disabled dates and date outside min/max dates
        if ((minDateTime != null && dateTime.lt(minDateTime))
                || (maxDateTime != null && dateTime.gt(maxDateTime))
                || (disableDates != null && disableDates.indexOf(dateTime) != -1)) {

            // Dates before minDateTime, after maxDateTime or listed in disableDates take the
            // disabled text colour and background.
            tv1.setTextColor(CaldroidFragment.disabledTextColor);
            if (CaldroidFragment.disabledBackgroundDrawable == -1) {
                convertView.setBackgroundResource(R.drawable.calendar_disable_cell);
            } else {
                convertView
                        .setBackgroundResource(CaldroidFragment.disabledBackgroundDrawable);
            }

            // Checked after the disabled background is set, so a disabled today ends with the red
            // border on grey.
            if (dateTime.equals(getToday())) {
                convertView
                        .setBackgroundResource(R.drawable.calendar_red_border_gray_bg);
            }

        } else {
            shouldResetDiabledView = true;
        }

        // Customize for selected dates
        if (selectedDates != null && selectedDates.indexOf(dateTime) != -1) {
            // Runs after the disabled check, so a selected date overrides the disabled background
            // and text colour set above.
            if (CaldroidFragment.selectedBackgroundDrawable != -1) {
                convertView
                        .setBackgroundResource(CaldroidFragment.selectedBackgroundDrawable);
            } else {
                convertView.setBackgroundColor(resources
                        .getColor(R.color.caldroid_sky_blue));
            }

            tv1.setTextColor(CaldroidFragment.selectedTextColor);

        } else {
            shouldResetSelectedView = true;
        }

        // Both flags are true only for a date that is neither disabled nor selected; only such
        // cells get the today marking or a cleared background.
        if (shouldResetDiabledView && shouldResetSelectedView) {

            if (dateTime.equals(getToday())) {
                convertView
                        .setBackgroundResource(R.drawable.calendar_red_border);
//                设置文字颜色
                tv2.setTextColor(Color.parseColor("#1ca188"));
                Ln.d("CaldroidSampleCustomAdapter:当前检测人ID:" +mMonitorModule.getCurrentMonitor().getMonitorId());
                Ln.d("CaldroidSampleCustomAdapter:当前历史监测人ID:" +HistoryDataModule.getInstance().getHistoryMonitor().getMonitorId());
                // Shows "监护中" only when the history monitor is also the current monitor and the
                // module is monitoring, with or without a warning. getCurrentMonitor() must be
                // non-null here.
                if(mMonitorModule.getCurrentMonitor().getMonitorId()==HistoryDataModule.getInstance().getHistoryMonitor().getMonitorId()
                        &&( MonitoringModule.getInstance().getMonitorState()==Constant.MONITOR_STATE_START_MONITOR
                        || MonitoringModule.getInstance().getMonitorState()==Constant.MONITOR_STATE_START_MONITOR_WARNING)){
                    tv2.setText("监护中");
                }else {
                    tv2.setText("今天");
                }

            } else {
                // Clearing the background keeps a recycled cell from showing a previous cell's
                // today, disabled or selected drawable.
                convertView.setBackgroundResource(0);
            }
        }

        tv1.setText("" + dateTime.getDay());

        // Somehow after setBackgroundResource, the padding collapse.
        // This is to recover the padding
        convertView.setPadding(leftPadding, topPadding, rightPadding,
                bottomPadding);

        // Set custom color if required
        setCustomResources(dateTime, convertView, tv1);

        // With no history monitor the cell shows only its day number.
        if(mPgMonitor != null) {
            // Seconds since the epoch for this date in the default time zone, turned into a
            // string, is the key under which extraData holds readings.
            long time = dateTime.getMilliseconds(TimeZone.getDefault()) / 1000;
            Ln.d("GetView.Time:" + time);
            PgTemp pgTemp = (PgTemp) getExtraData().get("" + time);//由这个能够得到单个数据
            if(pgTemp != null){
                // Paints at once from extraData; the getData call below may repaint the same views
                // with its own reading.
                customizeTextView(tv2,tv3,calendar_temperature_bg,pgTemp,dateTime);

            }

            // On a cache hit the listener runs synchronously inside this getView call. Otherwise
            // it runs whenever the async lookup answers, if the cell still shows this date.
            getData(mPgMonitor.getMonitorId(), dateTime, new OnGetDataListener() {
                @Override
                public void onGet(PgTemp pgTemp) {
                    if (dateTime.equals(cache.dateTime)) {
                        customizeTextView(tv2,tv3,calendar_temperature_bg,pgTemp,dateTime);
                    }
                }
            });
        }

        Ln.d("GetViewCostTime:" + (System.currentTimeMillis() - t) + "毫秒");
        return convertView;

    }

    /**
     * Calls listener at most once: synchronously on a cache hit, later on a non-null async answer,
     * or not at all when the month check fails or the lookup errs or returns null.
     */
    public void getData(int monitorId,DateTime dateTime,OnGetDataListener listener){
        // Example: monitor 7 on day 45 of its year gives "7_<year>_45"; the year part keeps equal
        // day numbers of different years apart.
        String key = monitorId + "_" + dateTime.getYear() + "_" + dateTime.getDayOfYear();
        Ln.d("CaldroidSampleCustomAdapter:key" + key);
        if(mCache.containsKey(key)){
            listener.onGet(mCache.get(key));
        }else {
            // Only dates whose month equals CalendarActivity.MONTH are fetched; other dates show a
            // reading only if it is already cached or in extraData.
            if(dateTime.getMonth() == CalendarActivity.MONTH){//在本月?
                HistoryDataModule.getInstance().getMonthOneDayHighestTempAsync(monitorId,
                        dateTime.getYear(), dateTime.getMonth(), dateTime.getDay(),
                        new HistoryDataModule.OnGetTempListener() {
                            @Override
                            public void onGet(PgTemp pgTemp) {
                                // A null answer is neither cached nor delivered, so the next
                                // getView for that date asks again.
                                if (pgTemp != null) {
                                    mCache.put(key, pgTemp);
                                    listener.onGet(pgTemp);
                                }
                            }

                            // Errors are dropped: the listener is not called and the cell keeps
                            // what extraData gave it.
                            @Override
                            public void onError(String err) {

                            }
                        });
            }
        }
    }

    /**
     * Lets getView receive a day's PgTemp the same way whether getData answers from the cache or
     * from the async lookup.
     */
    private interface OnGetDataListener{

        void onGet(PgTemp pgTemp);

    }

    /**
     * Left empty, so the call in getView leaves the cell as styled above.
     */
    @Override
    protected void setCustomResources(DateTime dateTime, View backgroundView,
                                      TextView textView) {
    }

    /**
     * Left empty; cells are styled through the five-argument overload below instead.
     */
    @Override
    protected void customizeTextView(int position, TextView cellView) {

    }

    /**
     * Temperatures are in tenths of a degree: 368 is shown as "36.8". Only days before today are
     * styled; today and later keep the cell as getView left it.
     */
    protected void customizeTextView(TextView bigText, TextView unite,View bg,PgTemp pgTemp,DateTime dateTime){
        int temp = pgTemp.getTemp();
        // First entry of the default warning list for the monitor's age, cast to int and compared
        // in the same tenths as temp.
        int warningTemp = (int) MonitoringModule.getInstance().getDefaultWarnTemperature(mPgMonitor.getAge()).get(0);
        Ln.d("CaldroidSampleCustomAdapter:" + "mPgMonitorName" + mPgMonitor.getName());
        Ln.d("CaldroidSampleCustomAdapter:" + "historyTemp" +  temp);
        Ln.d("CaldroidSampleCustomAdapter:" + "warningTemp" +  warningTemp);

        DecimalFormat    df   = new DecimalFormat(".0");
        if(dateTime.compareTo(getToday()) < 0){
            // Example with warningTemp 375: 368 shows "36.8" ℃ on green, 380 shows "38.0" on
            // orange, and 310 hides the background.
            if (temp >= 320 && temp < warningTemp) {//正常
                bigText.setText("" + temp / 10.0F);
                unite.setText("℃");
                bg.setVisibility(View.VISIBLE);
                bg.setBackgroundColor(Color.parseColor("#2cb99e"));
            } else if (temp >= warningTemp && warningTemp != 0) {//预警
                bigText.setText("" + temp / 10.0F);
                unite.setText("℃");
                bg.setVisibility(View.VISIBLE);
                bg.setBackgroundColor(Color.parseColor("#ff5c00"));
            } else {
                // Readings under 320 hide the background and leave bigText and unite as getView
                // set them.
                bg.setVisibility(View.INVISIBLE);
            }

        }
    }

}
