/*
 * Device command strings in hex, each framed by FF at the start and FE at the end. The byte after
 * FF is the command code, and the next byte equals the number of payload bytes before FE. For
 * example, FF0E0101FE is code 0E with one payload byte, 01, and FF1302000CFE is code 13 with two
 * payload bytes, 000C.
 */
package com.aldatix.thermometer_sdk_4.constant;

public class CMDS {

    /**
     * These two hold exactly the same strings as TEMP_READ_CURRENT_TEMP_VALUE and
     * TEMP_READ_BATTERY_VALUE below.
     */
    public static final String GET_TEMP = "FF0100FE";
    public static final String GET_BATTERY = "FF0200FE";

    public static final String TEMP_READ_CURRENT_TEMP_VALUE = "FF0100FE";//读取当前的一个温度值
    public static final String TEMP_READ_ROM_VERSION = "FF0300FE";
    public static final String TEMP_READ_HARDWARE_VERSION = "FF1000FE";
    public static final String TEMP_READ_BATTERY_VALUE = "FF0200FE";// 读取电量
    public static final String TEMP_READ_DEVICE_INFORMATION = "FF0F00FE";// 读取设备信息
    public static final String TEMP_READ_TEMP_NUMBERS = "FF0B00FE";// 读取保存温度数量
    public static final String TEMP_READ_SAVE_TEMP_START_DATE = "FF0C00FE";// 读取温度存储起始日期
    public static final String TEMP_READ_SAVE_TEMP_START_TIME = "FF0D00FE";// 读取温度存储起始时间
    public static final String TEMP_READ_SAVE_TEMP_VALUE = "FF0E0101FE";// 读取温度值
    public static final String TEMP_READ_DEVICE_DATE = "FF0700FE";// 读取系统日期
    public static final String TEMP_READ_DEVICE_TIME = "FF0900FE";// 读取系统时间
    public static final String TEMP_WRITE_MONITOR_SITE = "FF040101FE";// 修改测量部位
    public static final String TEMP_WRITE_SAMPLE_TIME = "FF05010AFE";// 设置采样间隔
    public static final String TEMP_WRITE_NOTIFICATION_TIME = "FF06010AFE";
    /**
     * Both monitor-length commands use code 13 with a two-byte payload and differ only in that
     * payload.
     */
    public static final String TEMP_WRITE_MONITOR_LENGTH = "FF1302000CFE";
    public static final String TEMP_WRITE_MONITOR_LENGTH_LONG = "FF13020000FE";
    /**
     * The date and time writes carry fixed payload bytes inside the constant, so sending them as
     * they stand always writes those same three bytes.
     */
    public static final String TEMP_WRITE_DEVICE_DATE = "FF08030F080DFE";// 修改硬件RTC日期
    public static final String TEMP_WRITE_DEVICE_TIME = "FF0A030B0B0BFE";// 修改硬件RTC时间
    public static final String TEMP_WRITE_START_MONITOR = "FF1100FE";// 主动开始测量
    public static final String TEMP_WRITE_STOP_MONITOR = "FF1200FE";// 终止正在进行的本次测量

    /**
     * Reply prefixes are FF plus a command code, so a reply is matched to its request by code. For
     * example, sending FF0200FE for the battery is answered by data starting with FF02. FF07 and
     * FF09 are the read replies, while FF08 and FF0A answer the date and time writes.
     */
    public static final String RETURN_MONITOR_SITE = "FF04";// 上传测量位置
    public static final String RETURN_SAMPLE_TIME = "FF05";
    public static final String RETURN_NOTIFICATION_TIME = "FF06";
    public static final String RETURN_READ_DEVICE_DATE = "FF07";// 读取系统日期
    public static final String RETURN_DEVICE_DATE = "FF08";
    public static final String RETURN_DEVICE_TIME = "FF0A";
    public static final String RETURN_READ_DEVICE_TIME = "FF09";
    public static final String RETURN_TEMP_NUMBERS = "FF0B";
    public static final String RETURN_SAVE_TEMP_START_DATE = "FF0C";
    public static final String RETURN_SAVE_TEMP_START_TIME = "FF0D";
    public static final String RETURN_SAVE_TEMP_VALUE = "FF0E";
    public static final String RETURN_DEVICE_INFORMATION = "FF0F";
    public static final String RETURN_ROM_VERSION = "FF03";
    public static final String RETURN_HARDWARE_VERSION = "FF10";
    public static final String RETURN_BATTERY_VALUE = "FF02";
    public static final String RETURN_CURRENT_TEMP_VALUE = "FF01";
    public static final String RETURN_START_MONITOR = "FF11";//测量开始
    public static final String RETURN_STOP_MONITOR = "FF12";//测量结束
    public static final String RETURN_MONITOR_LENGTH = "FF13";//设置测量时长

}
