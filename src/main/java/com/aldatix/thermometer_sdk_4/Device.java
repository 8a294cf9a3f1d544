/*
 * Holds a scanned thermometer's name and MAC address as immutable values.
 */
package com.aldatix.thermometer_sdk_4;

import android.bluetooth.BluetoothDevice;

/**
 * A thermometer found by a scan: its name and MAC address.
 */
public class Device {

    private final String name;
    private final String macAddress;

    public Device(String name, String macAddress) {
        this.name = name;
        this.macAddress = macAddress;
    }

    public Device(BluetoothDevice device) {
        // BluetoothDevice.getName can return null, so name may be null here.
        this(device.getName(), device.getAddress());
    }

    public String getMacAddress() {
        return macAddress;
    }

    @Override
    public String toString() {
        return "Device{name='" + name + "', macAddress='" + macAddress + "'}";
    }
}
