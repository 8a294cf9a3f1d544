package com.aldatix.thermometer_sdk_4;

/**
 * Scan and connection lifecycle callbacks. onBluetoothNotOpen reports a scan requested while
 * Bluetooth is off.
 */
public interface OnBluetoothConnectStateListener {
    /**
     * start scan
     */
    public abstract void onScanStart();

    /**
     * scanning
     */
    public abstract void onScanning(Device device);

    /**
     * stop scan
     */
    public abstract void onScanStop();

    /**
     * scan not found
     */
    public abstract void onScanNotFound();

    /**
     * start connect
     */
    public abstract void onConnecting();

    /**
     * connect succeed
     */
    public abstract void onConnected(Device device);

    /**
     * connect failed
     */
    public abstract void onConnectFailed(String cause);


    /**
     * break connect
     */
    public abstract void onConnectBreak();

    /**
     * not open bluetooth when start scan
     */
    public abstract void onBluetoothNotOpen();
}
