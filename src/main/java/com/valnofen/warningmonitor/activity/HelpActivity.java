/*
 * Presents the help menu, where four text entries each open another screen, plus an action that
 * checks for an app update. onCreate configures an UpgradeAppManager with this context,
 * auto-install, the app's package name and an info URL. It then binds the views and only
 * afterwards attaches this activity as the click listener for all four entries. onUpgradeClick
 * uses the visibility of a progress view as its "check running" flag: the start callback shows it,
 * and the error, new-version and no-new-version callbacks hide it. The screen also marks both
 * popup flags on the shared MonitoringModule and reports page visits to the analytics agent.
 */
package com.valnofen.warningmonitor.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import business.core.MonitoringModule;
import business.util.Constant;

import com.valnofen.warningmonitor.R;
import com.velnozo.notification.downloader.upgrader.UpgradeAppManager;
import com.umeng.analytics.MobclickAgent;

/**
 * 帮助页
 */
public class HelpActivity extends Activity implements View.OnClickListener {

    /** 如何使用 TextView*/
    private TextView mHowToUse;
    /** 设备介绍 TextView*/
    private TextView mIntroduction;
    /** 购买设备 TextView*/
    private TextView mPurchaseDevice;
    /** 关于我们 TextView*/
    private TextView mAbout;

    /** MonitoringModule*/
    private MonitoringModule mMonitoringModule;

    /** 版本更新管理器*/
    private UpgradeAppManager mUpgradeAppManager;
    /**
     * 该 Activity 第一个生命周期
     * @param savedInstanceState 保存的数据
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_2_help);

        // 显示 back 按钮
        getActionBar().setDisplayHomeAsUpEnabled(true);

        // The manager is built once per activity and reused by every upgrade click. Configuring it
        // here lets onUpgradeClick start a check with no further setup.
        mUpgradeAppManager=new UpgradeAppManager();
        mUpgradeAppManager
                .context(this)
                .autoInstall(true)
                .packageName("com.valnofen.warningmonitor")
                .url(Constant.URL_GET_APPLICATION_INFO);
        initView();
        // setListener must come after initView because it uses the fields initView assigns. In the
        // other order, the setOnClickListener calls would run on null fields.
        setListener();
    }


    /**
     * Deal with widget here
     */
    private void initView() {
        mHowToUse = (TextView) findViewById(R.id.tv_help_how_to_use);
        mIntroduction = (TextView) findViewById(R.id.tv_help_hardware_introduction);
        mPurchaseDevice = (TextView) findViewById(R.id.tv_help_purchase_device);
        mAbout = (TextView) findViewById(R.id.tv_help_about);

        mMonitoringModule = MonitoringModule.getInstance();

        // 标记该页面处于开启状态
        mMonitoringModule.setBluetoothPopupsActivityState(true);
        // Both popup flags on the shared module are set to true when this screen is built.
        mMonitoringModule.setTempPopupsActivityState(true);
    }

    /**
     * 设置监听器
     */
    private void setListener() {
        mHowToUse.setOnClickListener(this);
        mIntroduction.setOnClickListener(this);
        mPurchaseDevice.setOnClickListener(this);
        mAbout.setOnClickListener(this);
    }

    /**
     * 按下按钮时调用
     * @param v 视图
     */
    @Override
    public void onClick(View v) {
        // One listener serves all four entries, so the view id decides which screen opens. A click
        // from any other view does nothing.
        if (v.getId() == R.id.tv_help_how_to_use) {
            startActivity(new Intent(HelpActivity.this, HowToUseActivity.class));
        } else if (v.getId() == R.id.tv_help_hardware_introduction) {
            startActivity(new Intent(HelpActivity.this, DeviceIntroductionActivity.class));
        } else if (v.getId() == R.id.tv_help_purchase_device) {
            startActivity(new Intent(HelpActivity.this, PurchaseActivity.class));
        } else if (v.getId() == R.id.tv_help_about) {
            startActivity(new Intent(HelpActivity.this, AboutActivity.class));
        }

    }
    /**
     * back 按钮被点击的回调函数
     */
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
        MobclickAgent.onPageStart("帮助页");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("帮助页");
        MobclickAgent.onPause(this);
    }

    //检查升级
    public void onUpgradeClick(View v) {
        // The progress view doubles as a busy flag. While it is visible a check is already
        // running, so a second click only shows a toast and does not start another check.
        if (findViewById(R.id.ll_setting_checking).getVisibility() == View
                .VISIBLE) {
            Toast.makeText(this, "正在检查中", Toast.LENGTH_SHORT).show();
        } else {
            // findViewById on the dialog works straight away because the dialog's constructor has
            // already set its content view.
            UpgradeDialog upgradeDialog=new UpgradeDialog(HelpActivity.this);
            TextView title= (TextView) upgradeDialog.findViewById(R.id.tv_dlg_custom_title);
            TextView content= (TextView) upgradeDialog.findViewById(R.id.tv_dlg_custom_content);
            Button ok= (Button) upgradeDialog.findViewById(R.id.btn_dlg_custom_ok);
            Button cancel= (Button) upgradeDialog.findViewById(R.id.btn_dlg_custom_cancel);
            title.setText("检查升级");
            ok.setText("升级");
            cancel.setText("取消");
            // The callbacks drive the busy flag: onCheckStart shows the progress view, and each
            // outcome of the check hides it again, which lets this method start a new check.
            mUpgradeAppManager.upgradeDefault(new UpgradeAppManager.OnUpgradeListener() {
                @Override
                public void onCheckStart() {
                    findViewById(R.id.ll_setting_checking).setVisibility(View
                            .VISIBLE);
                }

                @Override
                public void onCheckSuccess() {

                }

                @Override
                public void onCheckError(String s) {
                    // An error hides the busy indicator and shows a toast, so the user can retry
                    // with another click.
                    findViewById(R.id.ll_setting_checking).setVisibility(View
                            .GONE);
                    Toast.makeText(HelpActivity.this, "检查升级出错", Toast
                            .LENGTH_SHORT).show();
                }

                @Override
                public void onNewVersion() {
                    // For a new version this activity only hides the indicator and shows no
                    // message of its own.
                    findViewById(R.id.ll_setting_checking).setVisibility(View
                            .GONE);
                }

                @Override
                public void onNoNewVersion() {
                    findViewById(R.id.ll_setting_checking).setVisibility(View
                            .GONE);
                    Toast.makeText(HelpActivity.this, "没有新版本", Toast
                            .LENGTH_SHORT).show();
                }

                @Override
                public void onDownloadStart() {

                }

                @Override
                public void onDownloadSuccess(String s) {
                    // Only a toast is shown on a finished download; installation is not started
                    // from this activity.
                    Toast.makeText(HelpActivity.this, "下载成功", Toast
                            .LENGTH_SHORT).show();
                }

                @Override
                public void onDownloadError(String s) {

                }
            });
        }
    }

    /**
     * A plain dialog for the update prompt, with no title bar and a transparent window background
     * so the layout's own background shows through.
     */
    private class UpgradeDialog extends Dialog {
        public UpgradeDialog(Context context) {
            super(context);
            // requestWindowFeature has to be called before setContentView; Android throws an
            // exception if it is called after content has been added.
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
            this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            this.setContentView(R.layout.dlg_3_detection_updates);
        }
    }
}
