/*
 * Declares the API an app uses to scan for, connect to and send commands to a Bluetooth
 * thermometer. Every command method returns nothing, so any reply has to arrive through the
 * listener passed to setGetDataListener, and scan and connection events go to the one passed to
 * setConnectListener. getInstance creates a BluetoothManagerImplNew on its first call and returns
 * that same object on every later call.
 */
package com.aldatix.thermometer_sdk_4;

import android.content.Context;

import com.aldatix.thermometer_sdk_4.module.BluetoothManagerImplNew;

/**
 * @ClassName: BluetoothManager
 */
public abstract class BluetoothManager {

    /**
     * monitor
     */
    public abstract void setGetDataListener(OnBluetoothGetDataListener listener);
    public abstract void startMonitor();//发送开始测温命令
    public abstract void stopMonitor();//发送结束测温命令
    public abstract void setMonitorLength(boolean isMonitorOnce);//设置测量时长
    public abstract void getCurrentTemp();//读取当前温度
    public abstract void getDeviceInformation();//读取设备信息
    public abstract void getHardwareVersion();//读取硬件版本号
    public abstract void getRomVersion();//读取固件版本号
    public abstract void getBattery();//读取电量
    public abstract void getCurrentDate();//读取当前日期
    public abstract void setCurrentDate();//设置当前日期
    public abstract void getCurrentTime();//读取当前时间
    public abstract void getSaveTempStartDate();//读取保存温度起始日期
    public abstract void getSaveTempStartTime();//读取保存温度起始时间
    public abstract void getTempNumber();//读取保存温度数量
    /**
     * connect
     */
    public abstract void connect(String address);
    public abstract void disconnect();
    public abstract boolean isOpen();
    /**
     * scan
     */
    public abstract void scan(String address);
    public abstract void stopScan();
    /**
     * listener
     */
    public abstract void setConnectListener(OnBluetoothConnectStateListener listener);

    /**
     * other
     */
    public abstract void init(Context context);
    public abstract boolean isConnecting();
    public abstract boolean isConnect();
    public abstract int getState();



    private static BluetoothManager mBluetoothManager;

    /**
     * The implementation is created lazily on the first call and then reused, so all callers share
     * one connection and one pair of listeners.
     */
    public static BluetoothManager getInstance() {
        if (mBluetoothManager == null) {
            mBluetoothManager = new BluetoothManagerImplNew();
        }
        return mBluetoothManager;
    }

}
