package com.aldatix.thermometer_sdk_4;

import java.util.List;

/**
 * Replies to BluetoothManager requests, one callback per kind of data. onReceiveFailed reports a
 * request that got no usable reply.
 */
public interface OnBluetoothGetDataListener {
    /**
     * 开始监测温度
     */
    public abstract void onStartMonitor();

    /**
     * 读取固件版本号
     *
     * @param version
     */
    public abstract void onGetRomVersion(String version);

    /**
     * 读取硬件版本号
     *
     * @param version
     */
    public abstract void onGetHardwareVersion(String version);

    /**
     * 读取保存温度数量
     *
     * @param number
     */
    public abstract void onGetSaveTempNumber(int number);

    /**
     * 读取保存温度列表
     *
     * @param tempes
     */
    public abstract void onGetDeviceSaveTempList(List<Temperature> tempes);

    /**
     * 读取实时温度
     *
     * @param temp
     */
    public abstract void onGetCurrentTemp(float temp);

    /**
     * 读取电量
     *
     * @param battery
     */
    public abstract void onGetBattery(int battery);

    /**
     * 通知日期错误
     *
     * @param date
     */
    public abstract void onReturnOtherDate(String date);
    /**
     * 返回修改日期
     *
     * @param date
     */
    public abstract void onReturnSetCurrentDate(String date);

    /**
     * 接收失败
     *
     * @param cause
     */
    public abstract void onReceiveFailed(String cause);
}
