/*
 * UI tests of the history calendar: readings for two members are placed in the previous month, the
 * calendar is opened for 小明 and moved back one month with "<". The tests check the day cells'
 * highest reading and color, that reused cells show only their own day, the day overview with its
 * detail list and time-range chart, the toast for an empty day, and reloading when the member
 * changes.
 */
package com.valnofen.warningmonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import business.core.HistoryDataModule;
import business.core.HistoryDataModuleTest;
import business.core.MonitorModule;
import business.core.obj.PgTemp;
import business.util.SPreferences;

import com.github.mikephil.charting.charts.LineChart;
import com.valnofen.usermodule.business.UserModule;
import com.valnofen.warningmonitor.activity.CalendarActivity;
import com.valnofen.warningmonitor.activity.CalendarDetailActivity;
import com.valnofen.warningmonitor.activity.CalendarTempretureTimeRange;
import com.valnofen.warningmonitor.customcalendar.caldroid.CaldroidFragment;
import com.valnofen.warningmonitor.customcalendar.caldroid.CaldroidGridAdapter;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import testutil.AppTest;
import testutil.Host;
import testutil.Server;
import thermometer.Thermometer;

public class HistoryTest extends AppTest {

    private Host host;
    private int xiaoming;
    private int xiaohong;
    /** Midnight of the 1st of last month. */
    private Calendar month;

    private long at(int day, int hour, int minute) {
        // Works on a copy, so month stays at midnight on the 1st for each call.
        Calendar c = (Calendar) month.clone();
        c.set(Calendar.DAY_OF_MONTH, day);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        return c.getTimeInMillis();
    }

    @Before
    public void historyOfLastMonth() {
        Server.start();
        UserModule.getInstance().login("bob", "secret");
        SPreferences.putString(RuntimeEnvironment.getApplication(), "MAC_ADDRESS", Thermometer.ADDRESS);
        xiaoming = MonitorModule.getInstance().insertMonitor(null, "小明", 30, 1, 0).getMonitorId();
        xiaohong = MonitorModule.getInstance().insertMonitor(null, "小红", 40, 0, 0).getMonitorId();
        month = Calendar.getInstance();
        // Going back a month before setting the 1st still stays in the previous month: from a
        // 31st, the add clamps to that month's last day.
        month.add(Calendar.MONTH, -1);
        month.set(Calendar.DAY_OF_MONTH, 1);
        month.set(Calendar.HOUR_OF_DAY, 0);
        month.set(Calendar.MINUTE, 0);
        month.set(Calendar.SECOND, 0);
        month.set(Calendar.MILLISECOND, 0);
        HistoryDataModuleTest.temp(xiaoming, 382, at(3, 9, 10), 0);
        HistoryDataModuleTest.temp(xiaoming, 366, at(3, 10, 0), 1);
        HistoryDataModuleTest.temp(xiaoming, 368, at(3, 10, 3), 1);
        HistoryDataModuleTest.temp(xiaoming, 369, at(3, 10, 6), 1);
        HistoryDataModuleTest.temp(xiaoming, 370, at(3, 11, 30), 0);
        HistoryDataModuleTest.temp(xiaoming, 365, at(4, 8, 0), 0);
        // On day 3 小明 has 38.2 at 9:10, a type 1 run of 36.6, 36.8 and 36.9 from 10:00 to 10:06,
        // and 37.0 at 11:30; on day 4 he has 36.5 and 小红 has 39.0.
        HistoryDataModuleTest.temp(xiaohong, 390, at(4, 8, 0), 0);

        host = new Host().launch();
        host.click("小明");
        host.click("历史");
        assertTrue(host.texts(), host.top() instanceof CalendarActivity);
        host.click("<");
    }

    private View cell(int day) {
        GridView grid = host.findView(GridView.class);
        // The grid starts at the week of the 1st: with the 1st on a Wednesday (DAY_OF_WEEK 4), day
        // 3 is at position 3 + 2 = 5.
        int position = month.get(Calendar.DAY_OF_WEEK) - 1 + day - 1;
        // getChildAt counts only visible children, so the first visible position is taken off.
        return grid.getChildAt(position - grid.getFirstVisiblePosition());
    }

    private void tap(int day) {
        View cell = cell(day);
        GridView grid = (GridView) cell.getParent();
        int position = grid.getPositionForView(cell);
        grid.performItemClick(cell, position, position);
        // settle lets the click's activity or toast appear before the test checks it.
        host.settle();
    }

    private static String temp(View cell) {
        return ((TextView) cell.findViewById(R.id.tv2)).getText().toString();
    }

    private static int color(View cell) {
        return ((ColorDrawable) cell.findViewById(R.id.ll_calendar_temperature_bg).getBackground()).getColor();
    }

    @Test
    public void theMonthGridShowsEachDaysHighest() {
        host.waitFor("the days' highest readings", () -> "38.2".equals(temp(cell(3))) && "36.5".equals(temp(cell(4))));
        // Day 3's 38.2 gets the orange background and day 4's 36.5 the green one.
        assertEquals(Color.parseColor("#ff5c00"), color(cell(3)));
        assertEquals(Color.parseColor("#2cb99e"), color(cell(4)));
        // Day 5 has no readings, so its temperature background is hidden.
        assertEquals(View.INVISIBLE, cell(5).findViewById(R.id.ll_calendar_temperature_bg).getVisibility());
    }

    @Test
    public void recycledCellsShowOnlyTheirOwnDay() {
        CaldroidFragment calendar = (CaldroidFragment) ((FragmentActivity) host.top())
                .getSupportFragmentManager().findFragmentById(R.id.calendar1);
        GridView grid = host.findView(GridView.class);

        // Day 3's lookup answers after its cell shows day 10, which has no readings.
        CaldroidGridAdapter lastMonth = calendar.getNewDatesGridAdapter(month.get(Calendar.MONTH) + 1, month.get(Calendar.YEAR));
        int first = month.get(Calendar.DAY_OF_WEEK) - 1;
        // The view made for day 3 is passed back in to draw day 10, as a recycling grid would.
        View cell = lastMonth.getView(first + 9, lastMonth.getView(first + 2, null, grid), grid);
        boolean[] answered = {false};
        // A lookup for a date without readings, waited for so that the day 3 lookup queued before
        // it has answered too.
        HistoryDataModule.getInstance().getMonthOneDayHighestTempAsync(xiaoming, 2000, 1, 1, new HistoryDataModule.OnGetTempListener() {
            @Override public void onGet(PgTemp temp) { answered[0] = true; }
            @Override public void onError(String message) { answered[0] = true; }
        });
        host.waitFor("the lookups queued before", () -> answered[0]);
        assertEquals("", temp(cell));

        // Today's cell reused for tomorrow.
        Calendar today = Calendar.getInstance();
        Calendar firstOfMonth = (Calendar) today.clone();
        firstOfMonth.set(Calendar.DAY_OF_MONTH, 1);
        CaldroidGridAdapter thisMonth = calendar.getNewDatesGridAdapter(today.get(Calendar.MONTH) + 1, today.get(Calendar.YEAR));
        int todayAt = firstOfMonth.get(Calendar.DAY_OF_WEEK) - 1 + today.get(Calendar.DAY_OF_MONTH) - 1;
        View todayCell = thisMonth.getView(todayAt, null, grid);
        assertEquals("今天", temp(todayCell));
        // Drawn into today's view, tomorrow must not keep the "今天" label.
        assertEquals("", temp(thisMonth.getView(todayAt + 1, todayCell, grid)));
    }

    @Test
    public void aDaysOverviewAndDetailsSplitWornAndDetachedRuns() {
        // A lone type 1 reading at 12:00 is added for this test only.
        HistoryDataModuleTest.temp(xiaoming, 371, at(3, 12, 0), 1);
        tap(3);
        assertTrue(host.texts(), host.top() instanceof CalendarDetailActivity);
        assertTrue(host.texts(), host.texts().contains("最高体温 | 38.2 | "));
        LineChart chart = (LineChart) host.top().findViewById(R.id.chart1);
        // The overview chart has 25 points, and index 9 carries the 9:10 reading, 38.2.
        assertEquals(25, chart.getData().getDataSets().get(0).getYVals().size());
        assertEquals(38.2f, chart.getData().getDataSets().get(0).getYVals().get(9).getVal(), 0.001f);

        host.click("详情");
        String details = host.texts();
        // The type 1 readings from 10:00 to 10:06 show as one range, while type 0 readings show
        // their own temperature and time.
        assertTrue(details, details.contains("38.2℃ | 09:10 | 10:00~10:06 | 37.0℃ | 11:30"));
        // A row that showed a time range, reused for a run of one reading.
        ListView rows = host.findView(ListView.class);
        // Row 1 is the 10:00~10:06 range; its view reused for row 3, the 12:00 reading, must show
        // 37.1.
        View single = rows.getAdapter().getView(3, rows.getAdapter().getView(1, null, rows), rows);
        TextView temp = (TextView) single.findViewById(R.id.tv_item_calendar_detail_highest_temperature);
        assertEquals(View.VISIBLE, temp.getVisibility());
        assertEquals("37.1℃", temp.getText().toString());

        host.click("10:00~10:06");
        assertTrue(host.texts(), host.top() instanceof CalendarTempretureTimeRange);
        assertTrue(host.texts(), host.texts().contains("10:00 - 10:06"));
        LineChart range = (LineChart) host.top().findViewById(R.id.iv_calendar_temperature_time_range_line_chart);
        // The range chart holds the run's three readings, 36.8 in the middle.
        assertEquals(3, range.getData().getDataSets().get(0).getYVals().size());
        assertEquals(36.8f, range.getData().getDataSets().get(0).getYVals().get(1).getVal(), 0.001f);
    }

    @Test
    public void aDayWithoutReadingsSaysSo() {
        int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        // Today's cell is drawn differently, so day 11 stands in for day 10 when today is the
        // 10th.
        tap(today == 10 ? 11 : 10);
        assertEquals("这天没有数据哦~", ShadowToast.getTextOfLatestToast());
        assertTrue(host.top() instanceof CalendarActivity);
    }

    @Test
    public void switchingTheHistoryMemberReloadsTheMonth() {
        // Waiting for 小明's 36.5 first makes sure the 39.0 later comes from the reload, not from
        // the first load.
        host.waitFor("小明's readings", () -> "36.5".equals(temp(cell(4))));
        host.clickId(R.id.iv_calendar_user_icon);
        host.click("小红");
        assertTrue(host.texts(), host.top() instanceof CalendarActivity);
        host.waitFor("小红's readings", () -> "39.0".equals(temp(cell(4))));
        assertEquals(Color.parseColor("#ff5c00"), color(cell(4)));
    }
}
