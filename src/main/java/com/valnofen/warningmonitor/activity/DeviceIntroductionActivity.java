/*
 * Shows the device introduction layout with the action-bar arrow acting as back, and reports each
 * visit to Umeng analytics.
 */
package com.valnofen.warningmonitor.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;

import com.valnofen.warningmonitor.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 设备介绍页
 */
public class DeviceIntroductionActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_3_device_introduction);

        // 显示 back 按钮
        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The arrow behaves like the back key before the call falls through to super.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause under the same page name.
        MobclickAgent.onPageStart("设备介绍页");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("设备介绍页");
        MobclickAgent.onPause(this);
    }
}
