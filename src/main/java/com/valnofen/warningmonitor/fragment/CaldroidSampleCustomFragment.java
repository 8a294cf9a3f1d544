package com.valnofen.warningmonitor.fragment;

import com.valnofen.warningmonitor.adapter.CaldroidSampleCustomAdapter;
import com.valnofen.warningmonitor.customcalendar.caldroid.CaldroidFragment;
import com.valnofen.warningmonitor.customcalendar.caldroid.CaldroidGridAdapter;

/**
 * The history calendar: its cells show each day's highest temperature.
 */
public class CaldroidSampleCustomFragment extends CaldroidFragment {

    @Override
    public CaldroidGridAdapter getNewDatesGridAdapter(int month, int year) {
        return new CaldroidSampleCustomAdapter(getActivity(), month, year, getCaldroidData(), extraData);
    }
}
