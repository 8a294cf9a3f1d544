/*
 * Shows a month calendar for the monitor held by HistoryDataModule and opens a per-day detail
 * screen when a day is tapped. onCreate stores the module, builds the views and calendar fragment,
 * commits the fragment, then init attaches a listener. That listener's onChangeMonth loads the
 * month's daily readings into the fragment's extra-data map and keeps the month and year in static
 * fields. Tapping the avatar opens a monitor picker for a result, and a successful result makes
 * refresh reload the avatar and reload the month held in those static fields.
 */
package com.valnofen.warningmonitor.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import business.core.HistoryDataModule;
import business.core.MonitoringModule;
import business.core.obj.PgMonitor;
import business.core.obj.PgTemp;
import business.util.Constant;

import com.valnofen.warningmonitor.R;
import com.valnofen.warningmonitor.customcalendar.caldroid.CaldroidListener;
import com.valnofen.warningmonitor.fragment.CaldroidSampleCustomFragment;
import com.valnofen.warningmonitor.util.MyUtil;
import com.github.siyamed.shapeimageview.CircularImageView;
import com.velnozo.ln.Ln;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

@SuppressLint("SimpleDateFormat")
public class CalendarActivity extends FragmentActivity implements View.OnClickListener {

    // 设置自定义资源的日期
    private void setCustomResourceForDates() {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -18);
        Date blueDate = cal.getTime();

        // A fresh Calendar is taken so the +16 offset counts from today rather than from the date
        // already moved back 18 days.
        cal = Calendar.getInstance();
        cal.add(Calendar.DATE, 16);
        Date greenDate = cal.getTime();

        if (caldroidFragment != null) {
            caldroidFragment.setBackgroundResourceForDate(R.color.blue,
                    blueDate);
            caldroidFragment.setBackgroundResourceForDate(R.color.green,
                    greenDate);
            caldroidFragment.setTextColorForDate(R.color.white, blueDate);
            caldroidFragment.setTextColorForDate(R.color.white, greenDate);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_calendar);

        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Must be set before initView, which reads the history monitor through it.
        mHistoryDataModule = HistoryDataModule.getInstance();
        // initView creates caldroidFragment and mUserIcon; setListener and the transaction below
        // both need them.
        initView();
        setListener();

        // replace puts the calendar fragment into the calendar1 container, removing whatever
        // fragment was there.
        FragmentTransaction t = getSupportFragmentManager().beginTransaction();
        t.replace(R.id.calendar1, caldroidFragment);
        t.commit();
        // init runs after the commit is queued and attaches its listener to the same fragment
        // instance just added.
        init();

        MonitoringModule.getInstance().setBluetoothPopupsActivityState(true);
        MonitoringModule.getInstance().setTempPopupsActivityState(true);
    }

    private void init() {
        // When no monitor is chosen, the listener below is never attached, and refresh does not
        // call init to attach it later.
        mPgMonitor = mHistoryDataModule.getHistoryMonitor();
        final SimpleDateFormat formatter = new SimpleDateFormat("dd MM yyyy");
        setCustomResourceForDates();
        if (mPgMonitor != null) {
            Ln.d("CalendarActivity:mPgMonitor:" + mPgMonitor.toString());
            CaldroidListener listener = new CaldroidListener() {
                @Override
                public void onSelectDate(Date date, View view) {
                    // 取出点击日期的年份
                    SimpleDateFormat sf = new SimpleDateFormat("yyyy");
                    // The year comes from formatting the date as yyyy; month and day come from
                    // Date getters, and getMonth() is zero-based, so a day in March gives 2 and is
                    // passed on as 3.
                    int year = Integer.valueOf(sf.format(date));
                    Ln.d("CalendarActivity:year:" + year + ",date.getMonth():"
                            + (date.getMonth() + 1) + ",date.getDate():"
                            + date.getDate() + ",date.getHour():"
                            + date.getHours() + ",date.getMinutes():"
                            + date.getMinutes() + ",date.getSeconds():"
                            + date.getSeconds());
                    // 取出点击当天每小时的温度及当天的最高温度
                    List<PgTemp> tempsList = mHistoryDataModule
                            .getOneDayEveryHourTemps(
                                    mPgMonitor.getMonitorId(), year,
                                    date.getMonth() + 1, date.getDate());
                    // getMonthOneDayHighestTemp returns an object whose integer getTemp() is
                    // divided by ten just below.
                    int tempInt = mHistoryDataModule
                            .getMonthOneDayHighestTemp(
                                    mPgMonitor.getMonitorId(), year,
                                    date.getMonth() + 1, date.getDate())
                            .getTemp();
                    // A stored 325 becomes 32.5 and passes the 32 check; 319 becomes 31.9 and
                    // opens the detail page only when the tapped day is today.
                    float temp = tempInt / 10.0f;

                    Date todayDate = new Date(System.currentTimeMillis());
                    Ln.d("CalendarActivity:tempsList.size():"
                            + tempsList.size() + ",temp:" + temp
                            + ",date.getDate():" + date.getDate()
                            + " == todayDate.getDate():" + todayDate.getDate());
                    // Opens the detail page only if the day has hourly readings and either its
                    // peak is at least 32.0 or it is today. Otherwise a toast says there is no
                    // data.
                    if ((temp >= 32 || DateUtils.isToday(date.getTime()))
                            && tempsList.size() > 0) {
                        Bundle bind = new Bundle();
                        // The tapped Date goes in as a Serializable under the key date, which
                        // CalendarDetailActivity reads back with the same key.
                        bind.putSerializable("date", date);
                        Intent intent = new Intent(CalendarActivity.this,
                                CalendarDetailActivity.class);
                        intent.putExtras(bind);
                        startActivity(intent);
                    } else {
                        // The empty-data message differs depending on whether the tapped day is
                        // today.
                        if (DateUtils.isToday(date.getTime())) {
                            showToast("今天还没有数据哦~");
                        } else {
                            showToast("这天没有数据哦~");
                        }
                    }
                }

                @Override
                public void onChangeMonth(int month, int year) {
                    // Static fields keep the shown month and year so refresh can reload the same
                    // month after a monitor switch; being static, they outlive this activity
                    // instance.
                    MONTH = month;
                    YEAR = year;
                    mMonth.setText(String.valueOf(month));
                    mYear.setText(String.valueOf(year));
                    // The month and year are passed to getMonthEveryDayTemps exactly as received,
                    // and the same values are shown in the two text views.
                    mPgTempList = mHistoryDataModule
                            .getMonthEveryDayTemps(mPgMonitor.getMonitorId(),
                                    year, month);
                    Ln.d("OnChangeMonth.Size:" + mPgTempList.size());
                    // 遍历tempList，把PgTemp对象temp存到mExtraData中去
                    for (PgTemp pgTemp : mPgTempList) {
                        Date date = new Date(pgTemp.getDate());
                        Calendar cal = Calendar.getInstance();
                        cal.setTime(date);
                        // Each reading is keyed by its timestamp in whole seconds as a string, so
                        // a getDate() of 1,234,567 ms becomes key 1234; two readings in the same
                        // second share one key and the later one wins.
                        caldroidFragment.getExtraData().put(
                                pgTemp.getDate() / 1000 + "", pgTemp);
                        Ln.d("OnChangeMonth.Time:" + pgTemp.getDate());
                    }
                    // 遍历mPgTempList，输出其中的温度
                    for (PgTemp pgTemp : mPgTempList) {
                        Ln.d("CalendarActivity:mPgTempList.size():"
                                + mPgTempList.size());
                        Ln.d("CalendarActivity:pgTemp:" + pgTemp.getTemp());
                    }
                    // mExtraData is read again from the fragment, so the list put under dbTempList
                    // lands in the map the fragment returns.
                    mExtraData = caldroidFragment.getExtraData();
                    mExtraData.put("dbTempList", mPgTempList);
                }

                @Override
                public void onLongClickDate(Date date, View view) {

                }

                @Override
                public void onCaldroidViewCreated() {

                }

            };
            caldroidFragment.setCaldroidListener(listener);
        }
    }

    /**
     * Reloads the avatar and the shown month after a different monitor is picked.
     */
    public void refresh() {
        // With no monitor chosen, the avatar is left alone and the month below is reloaded for the
        // monitor already held.
        if (mHistoryDataModule.getHistoryMonitor() != null) {
            mPgMonitor = mHistoryDataModule.getHistoryMonitor();
            if (mPgMonitor.getIconUrl() != null
                    && !"".equals(mPgMonitor.getIconUrl())) {
                // The placeholder is set first so the previous avatar is not shown while
                // ImageLoader fetches the URL.
                mUserIcon.setImageResource(R.drawable.drw_1_touxiang);
                ImageLoader.getInstance().displayImage(
                        mPgMonitor.getIconUrl(), mUserIcon);
            } else {
                // With no URL the placeholder stays, unless templateId is nonzero, in which case
                // MyUtil maps it to a drawable.
                mUserIcon.setImageResource(R.drawable.drw_1_touxiang);
                if (mPgMonitor.getTemplateId() != 0) {
                    mUserIcon.setImageResource(MyUtil
                            .getTemplateIcon(mPgMonitor.getTemplateId()));
                }
            }
        }
        // YEAR and MONTH are whatever onChangeMonth last stored; until it has run they are both 0.
        mPgTempList = mHistoryDataModule.getMonthEveryDayTemps(mPgMonitor.getMonitorId(),
                YEAR,
                MONTH);
        Ln.d("Refresh:YEAR:" + YEAR + ",MONTH:" + MONTH);
        mExtraData.put("dbTempList", mPgTempList);
        // Only the dbTempList entry is replaced before the redraw; the per-second keys written in
        // onChangeMonth stay until the next month change.
        caldroidFragment.refreshView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Ln.d("onResume");
        // onPageStart here pairs with onPageEnd in onPause under the same page name.
        MobclickAgent.onPageStart("体温日历页");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("体温日历页");
        MobclickAgent.onPause(this);
    }

    private void showToast(String text) {
        // One Toast is reused, so repeated taps change the shown text instead of queuing several
        // toasts.
        if (mToast == null) {
            mToast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(text);
            mToast.setDuration(Toast.LENGTH_SHORT);
        }
        mToast.show();
    }

    private void cancelToast() {
        if (mToast != null) {
            // Called on back so a pending message does not stay on screen after leaving.
            mToast.cancel();
        }
    }

    @Override
    public void onBackPressed() {
        Ln.d("CalendarActivity:onBackPressed()");
        cancelToast();
        super.onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and sent through onBackPressed, so the toast is cancelled
        // first.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow acts like back; the event is still passed on to the
        // superclass.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    private void initView() {
        mMonth = (TextView) findViewById(R.id.tv_calendar_month);
        mYear = (TextView) findViewById(R.id.tv_calendar_year);
        // The fragment is only created here and is added by the transaction in onCreate;
        // mExtraData holds whatever map getExtraData returns at this point.
        caldroidFragment = new CaldroidSampleCustomFragment();
        mExtraData = caldroidFragment.getExtraData();
        mUserIcon = (CircularImageView) findViewById(R.id.iv_calendar_user_icon);
        // Same avatar rule as refresh: URL first, otherwise the placeholder or a template icon.
        if (mHistoryDataModule.getHistoryMonitor() != null) {
            mPgMonitor = mHistoryDataModule.getHistoryMonitor();
            if (mPgMonitor.getIconUrl() != null
                    && !"".equals(mPgMonitor.getIconUrl())) {
                mUserIcon.setImageResource(R.drawable.drw_1_touxiang);
                ImageLoader.getInstance().displayImage(
                        mPgMonitor.getIconUrl(), mUserIcon);
            } else {
                mUserIcon.setImageResource(R.drawable.drw_1_touxiang);
                if (mPgMonitor.getTemplateId() != 0) {
                    mUserIcon.setImageResource(MyUtil
                            .getTemplateIcon(mPgMonitor.getTemplateId()));
                }
            }
        }
    }

    private void setListener() {
        // Only the avatar is clickable; onClick opens the monitor picker.
        mUserIcon.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_calendar_user_icon) {
            Intent intent = new Intent(this, MonitorListHistoryActivity.class);
            // The request code must match the check in onActivityResult.
            startActivityForResult(intent, Constant.ACTIVITY_RESULT_MONITOR_LIST_HISTORY);
        }
    }

    private HistoryDataModule mHistoryDataModule;
    private CircularImageView mUserIcon;

    private TextView mMonth;

    private TextView mYear;

    private Toast mToast;

    private PgMonitor mPgMonitor;

    private List<PgTemp> mPgTempList;

    /**
     * Public and static, so MONTH and YEAR are shared across instances; both stay 0 until
     * onChangeMonth first runs.
     */
    public static int MONTH = 0;

    public static int YEAR = 0;

    private CaldroidSampleCustomFragment caldroidFragment;

    /**
     * The fragment's extra-data map, holding dbTempList plus one entry per reading keyed by
     * seconds.
     */
    private HashMap<String, Object> mExtraData;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK from the picker started in onClick triggers refresh; any other result
        // leaves the calendar as it is.
        Ln.d("CalendarActivity:onActivityResult:requestCode:" + requestCode
                + ",resultCode:" + resultCode);
        // 管家切换了
        if (requestCode == Constant.ACTIVITY_RESULT_MONITOR_LIST_HISTORY && resultCode == RESULT_OK) {
            Ln.d("CalendarActivity:onActivityResult:刷新数据");
            refresh();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

}
