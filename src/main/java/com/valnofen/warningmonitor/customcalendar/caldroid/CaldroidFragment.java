package com.valnofen.warningmonitor.customcalendar.caldroid;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

/**
 * A month grid with previous and next buttons. Each month shown is reported through
 * CaldroidListener.onChangeMonth before its cells are drawn; a tapped day through onSelectDate.
 */
public class CaldroidFragment extends Fragment {

    public static final String DISABLE_DATES = "disableDates";
    public static final String SELECTED_DATES = "selectedDates";
    public static final String MIN_DATE_TIME = "_minDateTime";
    public static final String MAX_DATE_TIME = "_maxDateTime";
    public static final String BACKGROUND_FOR_DATE = "_backgroundForDateTimeMap";
    public static final String TEXT_COLOR_FOR_DATE = "_textColorForDateTimeMap";
    private static final String[] WEEKDAYS = {"日", "一", "二", "三", "四", "五", "六"};

    public static int disabledTextColor = Color.GRAY;
    public static int disabledBackgroundDrawable = -1;
    public static int selectedBackgroundDrawable = -1;
    public static int selectedTextColor = Color.BLACK;

    protected int month;
    protected int year;
    protected final HashMap<String, Object> extraData = new HashMap<>();
    private final HashMap<String, Object> caldroidData = new HashMap<>();
    private final HashMap<DateTime, Integer> backgroundForDate = new HashMap<>();
    private final HashMap<DateTime, Integer> textColorForDate = new HashMap<>();
    private CaldroidListener caldroidListener;
    private CaldroidGridAdapter gridAdapter;
    private GridView gridView;
    private TextView title;

    public CaldroidFragment() {
        DateTime today = DateTime.today(TimeZone.getDefault());
        month = today.getMonth();
        year = today.getYear();
        caldroidData.put(BACKGROUND_FOR_DATE, backgroundForDate);
        caldroidData.put(TEXT_COLOR_FOR_DATE, textColorForDate);
    }

    /** The 42 days shown for a month, from the Sunday on or before its first day. */
    static ArrayList<DateTime> monthCells(int month, int year) {
        DateTime first = DateTime.forDateOnly(year, month, 1);
        DateTime day = first.minusDays(first.getWeekDay() - 1);
        ArrayList<DateTime> cells = new ArrayList<>();
        for (int i = 0; i < 42; i++) {
            cells.add(day);
            day = day.plusDays(1);
        }
        return cells;
    }

    public HashMap<String, Object> getExtraData() {
        return extraData;
    }

    public HashMap<String, Object> getCaldroidData() {
        return caldroidData;
    }

    public void setCaldroidListener(CaldroidListener caldroidListener) {
        this.caldroidListener = caldroidListener;
    }

    public void setBackgroundResourceForDate(int backgroundRes, Date date) {
        backgroundForDate.put(toDateTime(date), backgroundRes);
    }

    public void setTextColorForDate(int textColorRes, Date date) {
        textColorForDate.put(toDateTime(date), textColorRes);
    }

    private static DateTime toDateTime(Date date) {
        DateTime dateTime = DateTime.forInstant(date.getTime(), TimeZone.getDefault());
        return DateTime.forDateOnly(dateTime.getYear(), dateTime.getMonth(), dateTime.getDay());
    }

    /**
     * The adapter of a month's cells; a subclass returns its own.
     */
    public CaldroidGridAdapter getNewDatesGridAdapter(int month, int year) {
        return new CaldroidGridAdapter(getActivity(), month, year, caldroidData, extraData);
    }

    /** Draws the shown month again with the data now held. */
    public void refreshView() {
        if (gridAdapter != null) {
            gridAdapter.notifyDataSetChanged();
        }
    }

    public void prevMonth() {
        showMonth(month == 1 ? 12 : month - 1, month == 1 ? year - 1 : year);
    }

    public void nextMonth() {
        showMonth(month == 12 ? 1 : month + 1, month == 12 ? year + 1 : year);
    }

    private void showMonth(int month, int year) {
        this.month = month;
        this.year = year;
        if (caldroidListener != null) {
            caldroidListener.onChangeMonth(month, year);
        }
        title.setText(year + "-" + month);
        gridAdapter = getNewDatesGridAdapter(month, year);
        gridView.setAdapter(gridAdapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(getActivity());
        Button prev = new Button(getActivity());
        prev.setText("<");
        title = new TextView(getActivity());
        title.setGravity(Gravity.CENTER);
        Button next = new Button(getActivity());
        next.setText(">");
        bar.addView(prev);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(next);
        root.addView(bar);
        LinearLayout weekdays = new LinearLayout(getActivity());
        for (String name : WEEKDAYS) {
            TextView weekday = new TextView(getActivity());
            weekday.setText(name);
            weekday.setGravity(Gravity.CENTER);
            weekdays.addView(weekday, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        root.addView(weekdays);
        gridView = new GridView(getActivity());
        gridView.setNumColumns(7);
        root.addView(gridView);

        prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prevMonth();
            }
        });
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextMonth();
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (caldroidListener != null) {
                    DateTime day = gridAdapter.datetimeList.get(position);
                    caldroidListener.onSelectDate(new Date(day.getMilliseconds(TimeZone.getDefault())), view);
                }
            }
        });
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (caldroidListener != null) {
                    DateTime day = gridAdapter.datetimeList.get(position);
                    caldroidListener.onLongClickDate(new Date(day.getMilliseconds(TimeZone.getDefault())), view);
                }
                return true;
            }
        });
        showMonth(month, year);
        if (caldroidListener != null) {
            caldroidListener.onCaldroidViewCreated();
        }
        return root;
    }
}
