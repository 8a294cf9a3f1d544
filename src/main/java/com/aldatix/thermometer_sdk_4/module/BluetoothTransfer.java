/*
 * Runs BLE exchanges one at a time over a single GATT callback. Each queued BluetoothTask runs on
 * one worker thread. First its per-task listener is installed, then onDo starts the exchange, then
 * the worker blocks on a private lock. Write, read and changed replies reach the running task
 * through mOnCharacterListener. When a handler returns true and the task reports isFinish, the
 * lock is notified and onFinish runs. Connection, discovery and changed events also go to the
 * OnConnectListener. The callback from getGattCallback must be the one the connection reports to,
 * or no task ever sees a reply.
 */
package com.aldatix.thermometer_sdk_4.module;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.os.Build;
import android.util.Log;

import com.aldatix.thermometer_sdk_4.old.BleUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class BluetoothTransfer {
    private static final String TAG = "BluetoothTransfer";
    /**
     * Written on the worker thread and read on the GATT callback thread, so it is volatile. It is
     * never cleared, so a late reply after a task ends still reaches that task until the next task
     * replaces it; with no task yet run it is null and replies are only logged.
     */
    private volatile OnCharacterListener mOnCharacterListener;
    private OnConnectListener mConnectListener;
    private ExecutorService mExecutor;

    public BluetoothTransfer() {
        // One thread means tasks run strictly in the order addTask was called. A task that waits
        // blocks every later task until it is notified or times out.
        mExecutor = Executors.newSingleThreadExecutor();
    }

    private void log(String log) {
        Log.d(TAG, log);
    }

    private BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            log("onConnectionStateChange,status:" + status + ",newState:" + newState);

            // Service discovery starts on every connect, and its result arrives later in
            // onServicesDiscovered. The listener is told of each state change whatever the status.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                gatt.discoverServices();
                log("Connected to GATT server.");
            }

            if (mConnectListener != null) {
                mConnectListener.onConnectionStateChange(gatt, status, newState);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);
            log("onServicesDiscovered:status:" + status);
            log("onServicesDiscovered:BluetoothGatt:" + gatt.toString());
            if (mConnectListener != null) {
                mConnectListener.onServicesDiscovered(gatt, status);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt,
                                         BluetoothGattCharacteristic characteristic, int status) {
            log("onCharacteristicRead value:" + BleUtil.byte2HexStr(characteristic.getValue()));
            if (mOnCharacterListener != null) {
                mOnCharacterListener.onCharacteristicRead(gatt, characteristic, status);
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt,
                                          BluetoothGattCharacteristic characteristic, int status) {
            log("onCharacteristicWrite value:" + BleUtil.byte2HexStr(characteristic.getValue()));
            if (mOnCharacterListener != null) {
                mOnCharacterListener.onCharacteristicWrite(gatt, characteristic, status);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,
                                            BluetoothGattCharacteristic characteristic) {
            log("onCharacteristicChanged value:" + BleUtil.byte2HexStr(characteristic.getValue()));
            // Notifications go to both the running task and the connection listener, so each sees
            // every changed value.
            if (mOnCharacterListener != null) {
                mOnCharacterListener.onCharacteristicChanged(gatt, characteristic);
            }
            if (mConnectListener != null) {
                mConnectListener.onCharacteristicChanged(gatt, characteristic);
            }
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor,
                                     int status) {
            // Descriptor callbacks are only logged and never forwarded, so enabling notifications
            // cannot finish a task.
            log("onDescriptorRead value:" + BleUtil.byte2HexStr(descriptor.getValue()));
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor,
                                      int status) {
            log("onDescriptorWrite value:" + BleUtil.byte2HexStr(descriptor.getValue()));
        }
    };

    public BluetoothGattCallback getGattCallback() {
        return mGattCallback;
    }

    public void setConnectListener(OnConnectListener connectListener) {
        mConnectListener = connectListener;
    }

    public void addTask(final BluetoothTask bluetoothTask){

        mExecutor.execute(new Runnable() {
            BluetoothTask mBTask = bluetoothTask;
            @Override
            public void run() {
                log("<|------------------onStart----------------------|>");
                // This task's own lock: another task or device waits on its own.
                final Object lock = new Object();
                // Installed before onDo so that replies to the operations onDo issues are routed
                // to this task and not the previous one.
                mOnCharacterListener = new OnCharacterListener() {
                    @Override
                    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                        // Notifying needs both a true return and isFinish. A handler that returns
                        // false leaves the worker waiting even if the task is done.
                        if(mBTask.onWrite(characteristic.getValue())){
                            log("onWrite");
                            if(mBTask.isFinish()){
                                log("isFinish == true");
                                synchronized (lock) {
                                    lock.notify();
                                }
                            }
                        }
                    }

                    @Override
                    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                        if(mBTask.onRead(characteristic.getValue())){
                            log("onRead");
                            if(mBTask.isFinish()){
                                log("isFinish == true");
                                synchronized (lock) {
                                    lock.notify();
                                }
                            }
                        }
                    }

                    @Override
                    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
                        if(mBTask.onChanged(characteristic.getValue())){
                            log("onChanged");
                            if(mBTask.isFinish()){
                                log("isFinish == true");
                                synchronized (lock) {
                                    lock.notify();
                                }
                            }
                        }
                    }
                };
                log("onDo");
                mBTask.onDo();

                log("onWait");
                // The isFinish check and wait run while holding the lock that the callbacks must
                // take to notify. A finishing reply therefore lands either before the check or
                // after wait releases the lock, and cannot be lost in between.
                synchronized (lock) {
                    try {
                        // A reply that finished the task before this point has already
                        // notified, so there is nothing to wait for. Otherwise LOCK_WAIT (-1)
                        // blocks until a notify. Any other value is a timeout in milliseconds:
                        // 2000 gives up after two seconds, and 0 also waits without limit.
                        if (mBTask.isFinish()) {
                            log("finished before onWait");
                        } else if(mBTask.lockPeriod() == BluetoothTask.LOCK_WAIT) {
                            lock.wait();
                        }else {
                            lock.wait(mBTask.lockPeriod());
                        }
                    } catch (InterruptedException e) {
                        // An interrupt is only printed; the task still goes on to onFinish.
                        e.printStackTrace();
                    }
                }
                // Reached after a notify, a timeout or an interrupt alike, with nothing telling
                // onFinish which one happened. For example, a task whose period is 2000 and which
                // never finishes gets onFinish two seconds after onDo.
                mBTask.onFinish();
                log("<|------------------onFinish----------------------|>");
            }
        });
    }

    /**
     * Called on the GATT callback thread. onCharacteristicChanged here fires in addition to the
     * running task's handler.
     */
    public interface OnConnectListener {
        void onConnectionStateChange(BluetoothGatt gatt, int status, int newState);

        void onServicesDiscovered(BluetoothGatt gatt, int status);

        void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic);
    }

    /**
     * addTask builds one of these for each task and swaps it in as the current router of
     * characteristic replies.
     */
    public interface OnCharacterListener {
        void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status);

        void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status);

        void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic);
    }
}
