/*
 * Task that does nothing: onDo issues no operation, and each handler returns the inherited read,
 * write or change flag. Those flags are false unless code in the same package sets them. isFinish
 * is always false, so BluetoothTransfer never notifies for it and each run waits the full 2000 ms
 * before onFinish.
 */
package com.aldatix.thermometer_sdk_4.module;

public class SimpleBluetoothTask extends BluetoothTask{
    @Override
    public void onDo() {

    }

    @Override
    public void onFinish() {

    }

    @Override
    public boolean onWrite(byte[] bytes) {
        return write;
    }

    @Override
    public boolean onRead(byte[] bytes) {
        return read;
    }

    @Override
    public boolean onChanged(byte[] bytes){
        return change;
    }

    @Override
    public boolean isFinish() {
        return false;
    }

    @Override
    public int lockPeriod() {
        return LOCK_WAIT_PERIOD;
    }
}
