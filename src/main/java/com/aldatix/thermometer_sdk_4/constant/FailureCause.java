/*
 * Chinese failure messages, one for each operation that can fail: reading temperature, battery,
 * versions, device information, the stored-temperature count and its start date and time, setting
 * the date, time and measuring length, and starting or stopping a measurement. They fit the String
 * cause parameter of the receive-failure callback.
 */
package com.aldatix.thermometer_sdk_4.constant;

public class FailureCause {

    /**
     * The texts are fixed Chinese strings, so anything that shows them displays Chinese whatever
     * the device locale.
     */
    public static final String FAILURE_CAUSE_GET_CURRENT_TEMP = "读取温度失败";
    public static final String FAILURE_CAUSE_GET_CURRENT_TIME = "读取设备时间失败";
    public static final String FAILURE_CAUSE_SET_CURRENT_TIME = "设置设备时间失败";
    public static final String FAILURE_CAUSE_GET_CURRENT_DATA = "读取设备日期失败";
    public static final String FAILURE_CAUSE_SET_CURRENT_DATA = "设置设备日期失败";
    public static final String FAILURE_CAUSE_GET_BATTERY = "读取电量失败";
    public static final String FAILURE_CAUSE_START_MONITOR = "开始测量失败";
    public static final String FAILURE_CAUSE_STOP_MONITOR = "停止温度失败";
    public static final String FAILURE_CAUSE_GET_DEVICE_INFORMATION = "读取设备信息失败";
    public static final String FAILURE_CAUSE_SET_MONITOR_LENGTH = "设置测量时长失败";
    public static final String FAILURE_CAUSE_GET_ROM_VERSION = "读取固件版本号失败";
    public static final String FAILURE_CAUSE_GET_HARDWARE_VERSION = "读取硬件版本号失败";
    public static final String FAILURE_CAUSE_GET_GROUP_TEMP = "读取组温度失败";
    public static final String FAILURE_CAUSE_GET_TEMP_NUMBER = "读取设备存储温度数量失败";
    public static final String FAILURE_CAUSE_GET_SAVE_TEMP_START_DATE="读取设备存储温度起始日期失败";
    public static final String FAILURE_CAUSE_GET_SAVE_TEMP_START_TIME="读取设备存储温度起始时间失败";

}
