package com.valnofen.warningmonitor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import business.core.HistoryDataModule;
import business.core.MonitorModule;
import business.core.MonitoringModule;
import business.core.obj.PgMonitor;

import com.valnofen.usermodule.business.UserModule;
import com.valnofen.warningmonitor.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 用户信息页: the signed-in account and the current member; signing out.
 */
public class UserInfoActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_user_info);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        UserModule.User user = UserModule.getInstance().getUser();
        ((TextView) findViewById(R.id.tv_user_info_name)).setText(user == null ? "未登录" : user.getUsername());
        PgMonitor monitor = MonitorModule.getInstance().getCurrentMonitor();
        ((TextView) findViewById(R.id.tv_user_info_member)).setText(monitor == null ? "访客" : monitor.getName());
        findViewById(R.id.btn_user_info_logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // As after a failed login: sign out and clear the modules' data.
                UserModule.getInstance().logout();
                MonitoringModule.getInstance().clearData();
                HistoryDataModule.getInstance().clearData();
                Intent intent = new Intent(UserInfoActivity.this, BindActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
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
        MobclickAgent.onPageStart("用户信息页");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("用户信息页");
        MobclickAgent.onPause(this);
    }
}
