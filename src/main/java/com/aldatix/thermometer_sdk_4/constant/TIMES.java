/*
 * SCAN_LONG is the 10-second scan timeout in milliseconds, and TIME_FORMAT is a date-time pattern
 * with minute precision.
 */
package com.aldatix.thermometer_sdk_4.constant;

public class TIMES {

    public static final long SCAN_LONG=10000;//扫描超时时间 10秒
    public static final String TIME_FORMAT = "yyyy-MM-dd HH:mm";

    public static final int LOCK_WAIT_PERIOD = 2000;
    public static final int LOCK_WAIT_PERIOD_LONG = 5000;
    public static final int LOCK_WAIT_PERIOD_LONG_LONG = 16000;
}
