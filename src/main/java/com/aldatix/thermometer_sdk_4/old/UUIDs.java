/*
 * Holds the UUIDs and command frames for talking to the thermometer over GATT. The service, write
 * and read values name the device's service and characteristics. 00002902 in the Bluetooth base
 * UUID is the standard client characteristic configuration descriptor, which is written to turn
 * notifications on.
 */
package com.aldatix.thermometer_sdk_4.old;

import java.util.UUID;

/**
 * Every field is public, static and not final, so any caller can reassign it. Each byte array is
 * built once by hexStr2Bytes when the class loads and is shared by all users, so changing an
 * element changes that command for everyone. A malformed UUID string would make UUID.fromString
 * throw during class loading.
 */
public class UUIDs {

    //GATT SEVICE
    public static UUID THERMOMETER_SERVICE_UUID = UUID.fromString("00005500-D102-11E1-9B23-00025B00A5A5");
    //Write
    public static UUID THERMOMETER_WRITE_UUID = UUID.fromString("00005501-D102-11E1-9B23-00025B00A5A5");
    //Read
    public static UUID THERMOMETER_READ_UUID = UUID.fromString("00005502-D102-11E1-9B23-00025B00A5A5");
    //Descriptor
    public static UUID DESCRIPTOR_COMMAND_NOTIFICATION = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    //读取当前温度值
    public static byte[] TEMP_READ_CURRENT_TEMP_VALUE = BleUtil.hexStr2Bytes("FF0100FE");
    //读取设备日期
    public static byte[] TEMP_READ_DEVICE_DATE = BleUtil.hexStr2Bytes("FF0700FE");
    //读取设备时间
    public static byte[] TEMP_READ_DEVICE_TIME = BleUtil.hexStr2Bytes("FF0900FE");
    //读取所有体温测量值的个数
    public static byte[] TEMP_READ_TEMP_NUMBERS = BleUtil.hexStr2Bytes("FF0B00FE");
    //读取储存体温值开始日期
    public static byte[] TEMP_READ_SAVE_TEMP_START_DATE = BleUtil.hexStr2Bytes("FF0C00FE");
    //读取储存体温值开始时间
    public static byte[] TEMP_READ_SAVE_TEMP_START_TIME = BleUtil.hexStr2Bytes("FF0D00FE");
    //读取所有体温记录序列
    public static byte[] TEMP_READ_SAVE_TEMP_VALUE = BleUtil.hexStr2Bytes("FF0E0101FE");
    //读取电量
    public static byte[] TEMP_READ_BATTERY_VALUE = BleUtil.hexStr2Bytes("FF0200FE");
    //读取设备信息
    public static byte[] TEMP_READ_DEVICE_INFORMATION = BleUtil.hexStr2Bytes("FF0F00FE");
    //读取硬件版本
    public static byte[] TEMP_READ_HARDWARE_VERSION = BleUtil.hexStr2Bytes("FF1000FE");
    //读取ROM版本
    public static byte[] TEMP_READ_ROM_VERSION = BleUtil.hexStr2Bytes("FF0300FE");
    //修改体温枪测量部位
    public static byte[] TEMP_WRITE_MONITOR_SITE = BleUtil.hexStr2Bytes("FF040101FE");
    //修改体温枪点式体温仪的采样时间
    public static byte[] TEMP_WRITE_SAMPLE_TIME = BleUtil.hexStr2Bytes("FF05010AFE");
    //修改点式体温仪的推送通知的时间
    public static byte[] TEMP_WRITE_NOTIFICATION_TIME = BleUtil.hexStr2Bytes("FF06010AFE");
    //设置日期
    public static byte[] TEMP_WRITE_DEVICE_DATE = BleUtil.hexStr2Bytes("FF08030F080DFE");
    //设置时间
    public static byte[] TEMP_WRITE_DEVICE_TIME = BleUtil.hexStr2Bytes("FF0A030B0B0BFE");
    //开始温度实时监测
    public static byte[] TEMP_WRITE_START_MONITOR = BleUtil.hexStr2Bytes("FF1100FE");
    //停止温度实时监测
    public static byte[] TEMP_WRITE_STOP_MONITOR = BleUtil.hexStr2Bytes("FF1200FE");
    //设置温度实时监测实时输出的频率
    public static byte[] TEMP_WRITE_MONITOR_LENGTH = BleUtil.hexStr2Bytes("FF13023030FE");
}
