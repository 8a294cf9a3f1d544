/*
 * Contract for one queued GATT exchange: onDo starts it, the byte handlers return true to ask for
 * a finish check, isFinish ends the wait, and lockPeriod bounds it.
 */
package com.aldatix.thermometer_sdk_4.module;

public abstract class BluetoothTask {

    public static final int LOCK_WAIT = -1;//一直等待
    public static final int LOCK_WAIT_PERIOD = 2000;//等待两秒

    boolean read = false;
    boolean write = false;
    boolean change = false;

    abstract public void onDo();

    abstract public void onFinish();

    abstract public boolean onWrite(byte[] bytes);

    abstract public boolean onRead(byte[] bytes);

    /**
     * 读取到数组返回
     * */
    abstract public boolean onChanged(byte[] bytes);

    abstract public boolean isFinish();

    abstract public int lockPeriod();
}
