/*
 * Integer codes for the connection lifecycle: idle, then scanning and connecting, then connected
 * or failed.
 */
package com.aldatix.thermometer_sdk_4.constant;

public class BTSTATES {
    public static final int STATE_IDLE=1;
    public static final int STATE_SCANNING = 2;
    public static final int STATE_CONNECTING = 3;
    public static final int STATE_CONNECTED = 4;
    public static final int STATE_CONNECT_FAIL = 5;
}
