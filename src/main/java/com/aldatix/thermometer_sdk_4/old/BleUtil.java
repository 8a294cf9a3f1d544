package com.aldatix.thermometer_sdk_4.old;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Hex helpers, the reply decoders and the date and time command builders of the thermometer's
 * frames: FF, command code, payload length, payload, FE. Numbers in a payload are unsigned and
 * high byte first; a current temperature is in hundredths of a degree, a stored one in tenths.
 */
public class BleUtil {

    public static String byte2HexStr(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format(Locale.US, "%02X", b & 0xFF));
        }
        return sb.toString();
    }

    public static byte[] hexStr2Bytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }

    public static byte[] subArray(byte[] bytes, int begin, int count) {
        byte[] sub = new byte[Math.min(count, bytes.length - begin)];
        System.arraycopy(bytes, begin, sub, 0, sub.length);
        return sub;
    }

    /**
     * The unsigned number the bytes hold, high byte first.
     */
    public static int getIntHigh(byte[] bytes) {
        int value = 0;
        for (byte b : bytes) {
            value = (value << 8) | (b & 0xFF);
        }
        return value;
    }

    private static byte[] payload(byte[] frame) {
        return subArray(frame, 3, frame[2] & 0xFF);
    }

    /** FF01: the current temperature in degrees. */
    public static float getCurrentTemp(byte[] frame) {
        return getIntHigh(payload(frame)) / 100f;
    }

    /** FF02: the battery level in percent. */
    public static int getBattery(byte[] frame) {
        return frame[4] & 0xFF;
    }

    /** FF0B: how many readings the device has stored. */
    public static int getTempNumber(byte[] frame) {
        return getIntHigh(payload(frame));
    }

    /** FF0E: one group of stored readings, tenths of a degree each. */
    public static List<Integer> getGroupTemp(byte[] frame) {
        byte[] payload = payload(frame);
        List<Integer> temps = new ArrayList<>();
        for (int i = 0; i + 1 < payload.length; i += 2) {
            temps.add(getIntHigh(new byte[]{payload[i], payload[i + 1]}));
        }
        return temps;
    }

    /** FF03: the firmware version, its bytes joined by dots. */
    public static String getRomVersion(byte[] frame) {
        StringBuilder sb = new StringBuilder();
        for (byte b : payload(frame)) {
            if (sb.length() > 0) {
                sb.append('.');
            }
            sb.append(b & 0xFF);
        }
        return sb.toString();
    }

    /** FF07 / FF0C: year of the century, month and day, as epoch milliseconds of that midnight. */
    public static long getCurrentDate(byte[] frame) {
        return getSaveTempStartTime(2000 + (frame[3] & 0xFF), frame[4] & 0xFF, frame[5] & 0xFF, 0, 0, 0) * 1000L;
    }

    /** FF09 / FF0D: hour, minute and second as HH:mm:ss. */
    public static String getCurrentTime(byte[] frame) {
        return String.format(Locale.US, "%02d:%02d:%02d", frame[3] & 0xFF, frame[4] & 0xFF, frame[5] & 0xFF);
    }

    /** The local date and time given, in epoch seconds. */
    public static long getSaveTempStartTime(int year, int month, int day, int hour, int minute, int second) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, day, hour, minute, second);
        return calendar.getTimeInMillis() / 1000;
    }

    /** FF08: sets the device's date to today. */
    public static String getDeviceDateCMD() {
        Calendar c = Calendar.getInstance();
        return frame("08", c.get(Calendar.YEAR) % 100, c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
    }

    /** FF0A: sets the device's time to now. */
    public static String getDeviceTimeCMD() {
        Calendar c = Calendar.getInstance();
        return frame("0A", c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND));
    }

    private static String frame(String code, int... values) {
        StringBuilder sb = new StringBuilder("FF").append(code).append(String.format(Locale.US, "%02X", values.length));
        for (int value : values) {
            sb.append(String.format(Locale.US, "%02X", value));
        }
        return sb.append("FE").toString();
    }
}
