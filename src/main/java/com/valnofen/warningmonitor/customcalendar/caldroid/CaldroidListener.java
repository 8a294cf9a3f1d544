package com.valnofen.warningmonitor.customcalendar.caldroid;

import android.view.View;

import java.util.Date;

/**
 * Told of the calendar's events: a tapped day and the month shown.
 */
public abstract class CaldroidListener {

    public abstract void onSelectDate(Date date, View view);

    public void onLongClickDate(Date date, View view) {
    }

    public void onChangeMonth(int month, int year) {
    }

    public void onCaldroidViewCreated() {
    }
}
