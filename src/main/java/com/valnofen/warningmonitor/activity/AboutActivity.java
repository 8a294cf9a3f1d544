/*
 * Shows the app name followed by the installed version name, with the action-bar arrow acting as
 * back. Each visit is reported to Umeng analytics as a page start and end.
 */
package com.valnofen.warningmonitor.activity;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import com.valnofen.warningmonitor.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 关于我们页
 */
public class AboutActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_3_about);

        // 显示 back 按钮
        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }
        String version;
        try {
            // The version name comes from this app's own package info. If the lookup fails the
            // text shows just "V" after the name.
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            version = "";
        }
        ((TextView) findViewById(R.id.tv_about_version)).setText(getString(R.string.app_name) + " V" + version);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Treats the action-bar arrow like the back key. The call still falls through to super.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onPageStart must pair with onPageEnd in onPause under the same page name, or the page
        // time is not recorded.
        MobclickAgent.onPageStart("关于我们页");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("关于我们页");
        MobclickAgent.onPause(this);
    }
}
