package com.valnofen.warningmonitor.customcalendar.caldroid;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

/**
 * The cells of one month: six weeks from the Sunday on or before the 1st. A subclass draws the
 * cells its own way; this one shows the day number with the colours set for its date.
 */
public class CaldroidGridAdapter extends BaseAdapter {

    protected final Context context;
    protected final int month;
    protected final int year;
    protected final ArrayList<DateTime> datetimeList;
    protected DateTime minDateTime;
    protected DateTime maxDateTime;
    protected ArrayList<DateTime> disableDates;
    protected ArrayList<DateTime> selectedDates;
    protected HashMap<String, Object> caldroidData;
    protected HashMap<String, Object> extraData;

    public CaldroidGridAdapter(Context context, int month, int year, HashMap<String, Object> caldroidData,
                               HashMap<String, Object> extraData) {
        this.context = context;
        this.month = month;
        this.year = year;
        this.caldroidData = caldroidData;
        this.extraData = extraData;
        this.datetimeList = CaldroidFragment.monthCells(month, year);
        readData();
    }

    @SuppressWarnings("unchecked")
    private void readData() {
        minDateTime = (DateTime) caldroidData.get(CaldroidFragment.MIN_DATE_TIME);
        maxDateTime = (DateTime) caldroidData.get(CaldroidFragment.MAX_DATE_TIME);
        disableDates = (ArrayList<DateTime>) caldroidData.get(CaldroidFragment.DISABLE_DATES);
        selectedDates = (ArrayList<DateTime>) caldroidData.get(CaldroidFragment.SELECTED_DATES);
    }

    public HashMap<String, Object> getExtraData() {
        return extraData;
    }

    public DateTime getToday() {
        return DateTime.today(TimeZone.getDefault());
    }

    @Override
    public void notifyDataSetChanged() {
        readData();
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return datetimeList.size();
    }

    @Override
    public Object getItem(int position) {
        return datetimeList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Applies the background and text colour set for this date, if any.
     */
    @SuppressWarnings("unchecked")
    protected void setCustomResources(DateTime dateTime, View backgroundView, TextView textView) {
        Map<DateTime, Integer> backgrounds = (Map<DateTime, Integer>) caldroidData.get(CaldroidFragment.BACKGROUND_FOR_DATE);
        Map<DateTime, Integer> textColors = (Map<DateTime, Integer>) caldroidData.get(CaldroidFragment.TEXT_COLOR_FOR_DATE);
        if (backgrounds != null && backgrounds.containsKey(dateTime)) {
            backgroundView.setBackgroundResource(backgrounds.get(dateTime));
        }
        if (textColors != null && textColors.containsKey(dateTime)) {
            textView.setTextColor(context.getResources().getColor(textColors.get(dateTime)));
        }
    }

    protected void customizeTextView(int position, TextView cellView) {
        DateTime dateTime = datetimeList.get(position);
        cellView.setTextColor(dateTime.getMonth() == month ? Color.BLACK : Color.GRAY);
        setCustomResources(dateTime, cellView, cellView);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView cell = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        cell.setGravity(Gravity.CENTER);
        cell.setText(String.valueOf(datetimeList.get(position).getDay()));
        customizeTextView(position, cell);
        return cell;
    }
}
