package com.aldatix.thermometer_sdk_4;

/**
 * A reading stored on the device: its number (from 1), temp in tenths of a degree, time in epoch
 * seconds.
 */
public class Temperature {

    private final int number;
    private final int temp;
    private final long time;

    public Temperature(int number, int temp, long time) {
        this.number = number;
        this.temp = temp;
        this.time = time;
    }

    public int getTemp() {
        return temp;
    }

    public long getTime() {
        return time;
    }

    @Override
    public String toString() {
        return "Temperature{number=" + number + ", temp=" + temp + ", time=" + time + '}';
    }
}
