/*
 * Shows one day picked on the calendar through two fragments, an overview and a detail view, that
 * take turns in a single container. initView reads the Date from the intent extra date and gives
 * it to both fragments, then onCreate shows the overview. The two text buttons call
 * showOverViewFragment or showDetailFragment and swap their backgrounds and text colors so that
 * the active one is marked.
 */
package com.valnofen.warningmonitor.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import business.core.MonitoringModule;

import com.valnofen.warningmonitor.R;
import com.valnofen.warningmonitor.fragment.CalendarDetailFragment;
import com.valnofen.warningmonitor.fragment.CalendarOverViewFragment;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;

public class CalendarDetailActivity extends FragmentActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_calendar_detail);

        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }

        initView();
        setListener();
        showOverViewFragment();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_calendar_detail_overview) {
            showOverViewFragment();
            // The active button gets the focus drawable with white text, and the other gets a
            // transparent background with #0a7e69 text.
            mOverView.setBackgroundResource(R.drawable.drw_3_calendar_detail_btn_foucus_bg);
            mOverView.setTextColor(Color.parseColor("#ffffff"));
            mDetail.setTextColor(Color.parseColor("#0a7e69"));
            mDetail.setBackgroundResource(android.R.color.transparent);
        } else if (v.getId() == R.id.btn_calendar_detail_detail) {
            // Clearing the overview fragment makes the next overview tap build a fresh one through
            // the null check in showOverViewFragment; the detail fragment is kept and reused.
            mCalendarOverViewFragment = null;
            showDetailFragment();
            mDetail.setBackgroundResource(R.drawable.drw_3_calendar_detail_btn_foucus_bg);
            mDetail.setTextColor(Color.parseColor("#ffffff"));
            mOverView.setTextColor(Color.parseColor("#0a7e69"));
            mOverView.setBackgroundResource(android.R.color.transparent);
        }
    }

    private void setListener() {
        mOverView.setOnClickListener(this);
        mDetail.setOnClickListener(this);
    }

    private void initView() {
        // The key date matches the extra put by CalendarActivity; if it is absent, both fragments
        // receive null.
        mDate = (Date) getIntent().getSerializableExtra("date");

        mFragmentManager = getSupportFragmentManager();
        mOverView = (TextView) findViewById(R.id.btn_calendar_detail_overview);
        mDetail = (TextView) findViewById(R.id.btn_calendar_detail_detail);

        // Both fragments are built up front with the date, so either one can be shown right away.
        mCalendarOverViewFragment = new CalendarOverViewFragment();
        mCalendarDetailFragment = new CalendarDetailFragment();
        mCalendarOverViewFragment.setDate(mDate);
        mCalendarDetailFragment.setmDate(mDate);

        MonitoringModule.getInstance().setBluetoothPopupsActivityState(true);
        MonitoringModule.getInstance().setTempPopupsActivityState(true);
    }

    private void showOverViewFragment() {
        // This is null only after the detail button cleared it, and a rebuilt fragment must get
        // the date again before it is shown.
        if (mCalendarOverViewFragment == null) {
            mCalendarOverViewFragment = new CalendarOverViewFragment();
            mCalendarOverViewFragment.setDate(mDate);
        }
        // replace removes the fragment currently in the container, so only one of the two is
        // attached at a time.
        mFragmentManager
                .beginTransaction().replace(R.id.fl_calendar_detail_show_fragment,
                        mCalendarOverViewFragment).commit();
    }

    private void showDetailFragment() {
        if (mCalendarDetailFragment == null) {
            mCalendarDetailFragment = new CalendarDetailFragment();
            mCalendarDetailFragment.setmDate(mDate);
        }
        mFragmentManager
                .beginTransaction().replace(R.id.fl_calendar_detail_show_fragment,
                        mCalendarDetailFragment).commit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and sent through onBackPressed, the same path the up arrow
        // takes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The MobclickAgent resume here pairs with the pause call in onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private FragmentManager mFragmentManager;

    private TextView mOverView;
    private TextView mDetail;
    private CalendarDetailFragment mCalendarDetailFragment;
    private CalendarOverViewFragment mCalendarOverViewFragment;
    private Date mDate;
}
