/*
 * Shows a read-only snapshot of the monitoring device's battery level, hardware version, firmware
 * version and connection status. All values are read once from the shared MonitoringModule
 * singleton when the screen is created, so changes while the screen stays open are not shown.
 * onCreate inflates the layout and then calls initView, which binds the views and fills them.
 * initView also sets both popup-activity flags on the module, and page visits are reported to the
 * analytics agent on resume and pause.
 */
package com.valnofen.warningmonitor.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.RelativeLayout;
import android.widget.TextView;

import business.core.MonitoringModule;

import com.valnofen.warningmonitor.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 设备信息页
 */
public class DeviceInformationActivity extends Activity {

    /** 名字相关*/
    private static final String PREFS_NAME = "com.valnofen.temperature_monitor";

    /** 硬件版本布局*/
    private RelativeLayout mHardwareVersionRL;
    /** 硬件版本*/
    private TextView mHardware;
    /** 固件信息*/
    private TextView mFirmware;
    /** 电量*/
    private TextView mPower;
    /** 连接状态*/
    private TextView mConnectStatus;

    /** Context*/
    private Context mContext;

    /** MonitoringModule*/
    private MonitoringModule mMonitoringModule;

    /**
     * 该 Activity 第一个生命周期
     * @param savedInstanceState 保存的数据
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_3_device_information);

        // 显示 back 按钮
        getActionBar().setDisplayHomeAsUpEnabled(true);

        // initView must run after setContentView, because findViewById only finds views that
        // belong to the inflated layout.
        initView();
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

    /**
     * Deal with widget here
     * And fill them with the device data from MonitoringModule
     */
    private void initView() {
        mHardwareVersionRL = (RelativeLayout) findViewById(R.id.rl_3_hardware_version);
        mConnectStatus = (TextView) findViewById(R.id.tv_3_connect_status);
        mFirmware = (TextView) findViewById(R.id.tv_3_firmware);
        mHardware = (TextView) findViewById(R.id.tv_3_hardware);
        mPower = (TextView) findViewById(R.id.tv_3_power);

        mMonitoringModule = MonitoringModule.getInstance();
        // 获取电量
        int battery = mMonitoringModule.getBattery();
        // 获取固件信息
        String firmwareVersion = mMonitoringModule.getFirmwareVersion();
        // 获取硬件信息
        String hardwareVersion = mMonitoringModule.getHardwareVersion();

        // The battery value is shown as a plain integer with a percent sign, so 80 becomes "80%".
        // No range check is done here.
        mPower.setText(battery + "%");
        // The hardware version gets a "V" prefix, so "1.2" displays as "V1.2". Because string
        // concatenation turns null into text, a null version would display as "Vnull".
        mHardware.setText("V" + hardwareVersion);
        mFirmware.setText(firmwareVersion);

        // The connection state is read only once and picks one of two fixed labels. The label is
        // not updated if the link changes later.
        if (mMonitoringModule.isConnect()) {
            mConnectStatus.setText("已连接");
        } else {
            mConnectStatus.setText("未连接");
        }

        // 标记该页面处于开启状态
        mMonitoringModule.setBluetoothPopupsActivityState(true);
        // Both flags are set to true when the screen is built, and nothing in this class sets them
        // back.
        mMonitoringModule.setTempPopupsActivityState(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Uses the same page name as onPageEnd in onPause, so the two analytics calls form a
        // matching start/end pair.
        MobclickAgent.onPageStart("设备信息页");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("设备信息页");
        MobclickAgent.onPause(this);
    }
}
