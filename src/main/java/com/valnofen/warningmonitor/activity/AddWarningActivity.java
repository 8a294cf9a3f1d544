/*
 * Edits the current member's own warning temperature. The page shows it in degrees and saves it in
 * tenths through MonitorModule.updateMonitor, keeping the other fields as they are, and closes
 * once the save is done.
 */
package com.valnofen.warningmonitor.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import business.core.MonitorModule;
import business.core.obj.PgMonitor;
import business.util.Constant;

import com.valnofen.warningmonitor.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 自定义预警温度页: the current member's own warning temperature, in degrees on screen and
 * tenths of a degree when saved.
 */
public class AddWarningActivity extends Activity {

    private EditText mTemp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_add_warning);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        mTemp = (EditText) findViewById(R.id.et_add_warning_temp);
        // Read once on creation and captured by the save listener. It is null after the visitor
        // choice, which clears the current member.
        final PgMonitor monitor = MonitorModule.getInstance().getCurrentMonitor();
        if (monitor != null && monitor.getWarnTemp() != 0) {
            // Tenths to degrees for display, for example 375 shows as "37.5".
            mTemp.setText(String.valueOf(monitor.getWarnTemp() / 10f));
        }
        findViewById(R.id.btn_add_warning_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a member, or with a template that has no id yet, there is no row to
                // update, so the user is asked to choose a member first.
                if (monitor == null || monitor.getMonitorId() == 0) {
                    Toast.makeText(AddWarningActivity.this, "请先选择成员", Toast.LENGTH_SHORT).show();
                    return;
                }
                float degrees;
                try {
                    // Blank or non-numeric input becomes 0, which the range check below then
                    // rejects.
                    degrees = Float.parseFloat(mTemp.getText().toString().trim());
                } catch (NumberFormatException e) {
                    degrees = 0;
                }
                // Both ends are allowed, so 35 and 42 pass while 34.9 and 42.1 do not.
                if (degrees < 35 || degrees > 42) {
                    Toast.makeText(AddWarningActivity.this, "请输入35~42℃之间的温度", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Passes the member's other fields back unchanged so that only the warning level
                // changes. For example, 37.5 is saved as Math.round(375.0) = 375.
                MonitorModule.getInstance().updateMonitor(monitor.getMonitorId(), monitor.getIconUrl(), monitor.getName(),
                        monitor.getAge(), monitor.getSex(), Math.round(degrees * 10), Constant.DB_STATUS_UPDATE);
                // Closes without a result, so the calling page has to re-read the current member
                // itself.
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
        MobclickAgent.onPageStart("自定义预警温度页");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("自定义预警温度页");
        MobclickAgent.onPause(this);
    }
}
