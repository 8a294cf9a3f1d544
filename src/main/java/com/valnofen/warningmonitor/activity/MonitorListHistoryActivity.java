/*
 * Lists the saved members and marks the one whose history is shown. Choosing a row hands that
 * member to HistoryDataModule and returns RESULT_OK, and the calendar page reads the new member
 * back from that module.
 */
package com.valnofen.warningmonitor.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import business.core.HistoryDataModule;
import business.core.MonitorModule;
import business.core.obj.PgMonitor;

import com.valnofen.warningmonitor.R;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 历史成员页: the saved members; choosing one shows its history in the calendar.
 */
public class MonitorListHistoryActivity extends Activity {

    private List<PgMonitor> mMonitors;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the member-list layout and hides its add button, since members are not added from
        // here.
        setContentView(R.layout.act_monitor_list);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        findViewById(R.id.btn_monitor_list_add).setVisibility(View.GONE);
        mMonitors = MonitorModule.getInstance().queryAllPeople(1);
        SelectUserAcivity.MonitorAdapter adapter = new SelectUserAcivity.MonitorAdapter(this, mMonitors);
        // When no history member is set the id is 0, and the adapter never marks a row with id 0.
        PgMonitor shown = HistoryDataModule.getInstance().getHistoryMonitor();
        adapter.setCurrentId(shown == null ? 0 : shown.getMonitorId());
        ListView list = (ListView) findViewById(R.id.lv_monitor_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The choice travels through HistoryDataModule rather than the result Intent, so
                // RESULT_OK carries no data.
                HistoryDataModule.getInstance().setHistoryMonitor(mMonitors.get(position));
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("历史成员页");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("历史成员页");
        MobclickAgent.onPause(this);
    }
}
