/*
 * Drives one Bluetooth LE thermometer for the SDK: it scans for devices by name, connects over
 * GATT, enables notifications on a command characteristic, and turns each SDK request into a task
 * that writes a command and waits for a reply whose first two bytes match. mState moves from idle
 * to scanning, or to connecting and then connected, and one shared timeout runnable ends whichever
 * scan or connect is still running. GATT events come back through a listener handed to the
 * transfer object, and most results and failures are posted to a main-thread handler before
 * reaching the two listeners. Some requests chain others. The stored-temperature download, for
 * example, reads a count, then each group, then a start date and a start time, and the steps share
 * fields.
 */
package com.aldatix.thermometer_sdk_4.module;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.aldatix.thermometer_sdk_4.BluetoothManager;
import com.aldatix.thermometer_sdk_4.Device;
import com.aldatix.thermometer_sdk_4.OnBluetoothConnectStateListener;
import com.aldatix.thermometer_sdk_4.OnBluetoothGetDataListener;
import com.aldatix.thermometer_sdk_4.Temperature;
import com.aldatix.thermometer_sdk_4.constant.BTSTATES;
import com.aldatix.thermometer_sdk_4.constant.CMDS;
import com.aldatix.thermometer_sdk_4.constant.FailureCause;
import com.aldatix.thermometer_sdk_4.constant.TIMES;
import com.aldatix.thermometer_sdk_4.constant.UUIDS;
import com.aldatix.thermometer_sdk_4.old.BleUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * TargetApi only silences lint for the API 18 Bluetooth LE calls used below. It adds no runtime
 * check of the device's API level.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class BluetoothManagerImplNew extends BluetoothManager {
    /**
     * Receives scan, connection and connect-failure events. Most runnables posted for it call it
     * without a null check, so it should be set before scan or connect is used.
     */
    private OnBluetoothConnectStateListener mConnectListener;
    /**
     * Receives command results and failures. Each use in this class checks it for null, so
     * requests can be sent before a listener is set.
     */
    private OnBluetoothGetDataListener mGetListener;
    private Context mContext;
    /**
     * System Bluetooth service. It is used only to ask for the GATT link state of mBluetoothDevice
     * in isConnect and isConnecting.
     */
    private android.bluetooth.BluetoothManager mBtManager;
    private BluetoothAdapter mBtAdapter;
    /**
     * Device looked up by the latest connect call. The link-state checks read it, and connect
     * opens the GATT client on it.
     */
    private BluetoothDevice mBluetoothDevice;
    /**
     * Set by the scan callback on any match. The timeout reads it to decide whether onScanNotFound
     * is reported before the scan stops.
     */
    private boolean mFound = false;
    /**
     * The single GATT client. Connect closes any previous one before replacing it, and command
     * writes and notification setup all go through it.
     */
    private BluetoothGatt mBluetoothGatt;

    /**
     * Holds one of the BTSTATES values. Scan and connect refuse to start unless it is STATE_IDLE,
     * and the timeout runnable branches on it.
     */
    private int mState = BTSTATES.STATE_IDLE;
    /**
     * Bound to the main looper in init, so listener callbacks posted here run on the main thread
     * whichever thread raised the event.
     */
    private Handler mHandler;
    /**
     * Name filter for the current scan. Null means every discovered device is reported.
     */
    private String mDeviceName;
    /**
     * Receives each request task through addTask and supplies the GATT callback that connect
     * passes to connectGatt.
     */
    private BluetoothTransfer mTransfer;

    /**
     * Unregisters itself once the adapter reports STATE_ON or STATE_OFF. Other state changes are
     * ignored.
     */
    private BroadcastReceiver mStateChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // getInt returns 0 when the extra is absent. That matches neither case below, so the
            // receiver then stays registered.
            int state = intent.getExtras().getInt(BluetoothAdapter.EXTRA_STATE);
            switch (state) {
                case BluetoothAdapter.STATE_ON:
                case BluetoothAdapter.STATE_OFF:
                    //蓝牙已开启或已关闭
                    mContext.unregisterReceiver(this);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Must run before any other method, because it creates the handler, adapter, transfer and
     * system manager that the others dereference.
     */
    @Override
    public void init(Context context) {
        mContext = context;
        mHandler = new Handler(context.getMainLooper());
        mBtAdapter = BluetoothAdapter.getDefaultAdapter();
        mTransfer = new BluetoothTransfer();
        // mOnConnectListener is set by a field initializer, so it already exists when init runs
        // and the transfer gets a non-null listener.
        mTransfer.setConnectListener(mOnConnectListener);
        mBtManager = (android.bluetooth.BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
    }

    @Override
    public void setConnectListener(OnBluetoothConnectStateListener listener) {
        mConnectListener = listener;
    }

    @Override
    public void setGetDataListener(OnBluetoothGetDataListener listener) {
        mGetListener = listener;
    }

    @Override
    public int getState() {
        return mState;
    }

    /**
     * Reads the adapter directly, so it is still false while an enable request from openBluetooth
     * is pending.
     */
    @Override
    public boolean isOpen() {
        return mBtAdapter.isEnabled();
    }

    /**
     * Asks the system for the GATT link state instead of reading mState. It can therefore be true
     * while services are still being discovered and mState is still STATE_CONNECTING. It is false
     * when no device has been looked up yet.
     */
    @Override
    public boolean isConnect() {
        return (mBluetoothDevice != null && (mBtManager.getConnectionState(
                mBluetoothDevice, BluetoothProfile.GATT) == BluetoothProfile.STATE_CONNECTED));
    }

    /**
     * Same link-state query as isConnect, but compared with the system's connecting state. It is
     * false when no device has been looked up yet.
     */
    @Override
    public boolean isConnecting() {
        return mBluetoothDevice != null ?
                mBtManager.getConnectionState(
                        mBluetoothDevice, BluetoothProfile.GATT)==BluetoothProfile.STATE_CONNECTING:
                false;
    }

    /**
     * Registers the state receiver before asking the adapter to turn on, so the state it reaches
     * can unregister it.
     */
    public void openBluetooth() {
        IntentFilter stateFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        mContext.registerReceiver(mStateChangedReceiver, stateFilter);
        // enable returns before the adapter is on. The result arrives later as the state broadcast
        // the receiver listens for.
        mBtAdapter.enable();
    }

    /**
     * On success it reports onScanStart, then onScanning for each match, and ends through stopScan
     * with onScanStop, preceded by onScanNotFound when nothing matched. If the adapter is off, it
     * starts turning it on and reports onConnectFailed instead, leaving mState idle, so the caller
     * has to scan again once Bluetooth is up.
     */
    @Override
    public void scan(String name) throws IllegalArgumentException {
        Ln.d("scan");
        // A second scan, or a scan during a connection, is refused with onConnectFailed, and
        // mState is left as it was.
        if (mState != BTSTATES.STATE_IDLE) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mConnectListener.onConnectFailed("Current bluetooth state is not idle, you can not search");
                }
            });
            return;
        }
        // Reset before the scan starts so that a hit from an earlier scan cannot suppress
        // onScanNotFound for this one; a refused call leaves the running scan's result alone.
        mFound = false;
        if (!isOpen()) {
            openBluetooth();
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mConnectListener.onConnectFailed("正在打开手机蓝牙");
                }
            });
        } else {
            // Stored before startLeScan because the scan callback reads it to filter results.
            mDeviceName = name;
            // Set before the scan starts so that the timeout, when it fires, takes its scanning
            // branch.
            mState = BTSTATES.STATE_SCANNING;
            if (mBtAdapter.isEnabled()) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mConnectListener.onScanStart();
                    }
                });
                mBtAdapter.startLeScan(mScanner);
                // This is the same 10 s timeout runnable that connect() uses. While scanning it ends
                // the scan. One still pending from an earlier attempt is dropped first.
                mHandler.removeCallbacks(mTimeoutRunnable);
                mHandler.postDelayed(mTimeoutRunnable, TIMES.SCAN_LONG);
            }
        }
    }

    /**
     * Each call that passes the name filter posts its own onScanning. A device seen more than once
     * is therefore reported more than once.
     */
    private BluetoothAdapter.LeScanCallback mScanner = new BluetoothAdapter.LeScanCallback () {

        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
            Ln.d("onLeScan:" + device.getName());
            // A device whose name is null never equals a non-null mDeviceName, so unnamed devices
            // appear only in an unfiltered scan.
            if (mDeviceName != null && mDeviceName.equals(device.getName())) {
                mFound = true;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The Device is built inside the posted runnable from the final device
                        // parameter it captures.
                        final Device deviceInfo = new Device(device.getName(), device.getAddress());
                        mConnectListener.onScanning(deviceInfo);
                    }
                });
            } else if (mDeviceName == null) {
                mFound = true;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        final Device deviceInfo = new Device(device.getName(), device.getAddress());
                        mConnectListener.onScanning(deviceInfo);
                    }
                });
            }
        }
    };

    @Override
    public void stopScan() {
        mState = BTSTATES.STATE_IDLE;
        mHandler.removeCallbacks(mTimeoutRunnable);
        mBtAdapter.stopLeScan(mScanner);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mConnectListener.onScanStop();
            }
        });
    }

    /**
     * Shared 10 s timeout for scan and connect, chosen by mState when it fires. While scanning it
     * reports not-found if nothing matched and stops the scan. While connecting it reports a
     * connection timeout and disconnects. When idle or connected it does nothing, so it never has
     * to be removed after a successful connection.
     */
    private Runnable mTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            Ln.d("BluetoothManagerImplNew:mState:" + mState);
            if (mState == BTSTATES.STATE_SCANNING) {
                if (!mFound) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mConnectListener.onScanNotFound();
                        }
                    });
                }
                // stopScan posts onScanStop after the onScanNotFound posted just above, and the
                // handler runs them in that order.
                stopScan();
            } else if (mState == BTSTATES.STATE_CONNECTING) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mConnectListener.onConnectFailed("连接超时");
                    }
                });
                // disconnect sets mState to idle and asks the client to drop the link. If the
                // stack then reports STATE_DISCONNECTED, onConnectBreak follows this
                // onConnectFailed.
                disconnect();
            }
        }
    };

    /**
     * Time of the last onConnected report in epoch milliseconds. Because it starts at 0, the first
     * successful discovery is always reported.
     */
    private long lastConnectedTime = 0;


    /**
     * getRemoteDevice throws IllegalArgumentException for a string that is not a valid Bluetooth
     * address, and that is the exception this method declares. Every other outcome goes through
     * the listener: refused when not idle, not found, adapter off (which starts enabling it), or
     * onConnecting for a started attempt.
     */
    @Override
    public void connect(String address) throws IllegalArgumentException {
        Ln.d("BluetoothManagerImplNew:connect:address:" + address);
        mBluetoothDevice = mBtAdapter.getRemoteDevice(address);
        if (mState != BTSTATES.STATE_IDLE) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mConnectListener.onConnectFailed("Current bluetooth state is not idle, you can not search");
                }
            });
        } else if (mBluetoothDevice == null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mConnectListener.onScanNotFound();
                }
            });
        } else {
            // As in scan, an adapter that is off only triggers enabling. mState stays idle and the
            // caller must call connect again.
            if (!isOpen()) {
                openBluetooth();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mConnectListener.onConnectFailed("正在打开手机蓝牙");
                    }
                });
            } else {
                Ln.d("start connect");
                // mState stays STATE_CONNECTING until services are discovered, not just until the
                // link comes up. The timeout therefore also covers service discovery.
                mState = BTSTATES.STATE_CONNECTING;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mConnectListener != null) {
                            mConnectListener.onConnecting();
                        }
                    }
                });
                // The old client is released before connectGatt creates a new one, so at most one
                // client is held.
                if (mBluetoothGatt != null) {
                    mBluetoothGatt.close();
                    mBluetoothGatt = null;
                }
                // With autoConnect false, this makes a direct attempt to the device. The callback
                // comes from the transfer, which was given mOnConnectListener in init.
                mBluetoothGatt = mBluetoothDevice.connectGatt(mContext, false, mTransfer.getGattCallback());

                // A timeout still pending from an earlier attempt would cut this one short.
                mHandler.removeCallbacks(mTimeoutRunnable);
                mHandler.postDelayed(mTimeoutRunnable, TIMES.SCAN_LONG);
            }
        }
    }

    /**
     * Only asks the stack to drop the link. The client is kept until the next connect closes it,
     * and mState becomes idle at once, before any disconnect event arrives.
     */
    @Override
    public void disconnect() {
        mState = BTSTATES.STATE_IDLE;
        if (mBluetoothGatt != null) {
            mBluetoothGatt.disconnect();
        }
    }

    /**
     * Receives the gatt, status and state arguments of GATT events through the transfer. Link
     * changes drive mState and the connect listener, and service discovery completes the connect
     * sequence.
     */
    private BluetoothTransfer.OnConnectListener mOnConnectListener = new BluetoothTransfer.OnConnectListener() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            Ln.d("onConnectionStateChange,status:" + status + ",newState:" + newState);
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // Discovery starts at once. Its result arrives in onServicesDiscovered, and mState
                // stays STATE_CONNECTING until then.
                gatt.discoverServices();
                Ln.d("Connected to GATT server.");
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // Any drop, requested or not, returns to idle and posts onConnectBreak. status is
                // only logged, so a failed attempt that ends disconnected is also reported as a
                // break.
                mState = BTSTATES.STATE_IDLE;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mConnectListener.onConnectBreak();
                    }
                });
                Ln.d("Disconnected from GATT server.");
            } else if (newState == BluetoothProfile.STATE_CONNECTING) {
                mState = BTSTATES.STATE_CONNECTING;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mConnectListener.onConnecting();
                    }
                });
                Ln.d("connecting from GATT server.");
            } else if (newState == BluetoothProfile.STATE_DISCONNECTING) {
                // A disconnecting state is reported through onConnectFailed and leaves mState
                // unchanged.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mConnectListener.onConnectFailed("Disconnecting from GATT server.");
                    }
                });
                Ln.d("Disconnecting from GATT server.");
            }
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt gatt, int status) {
            Ln.d("onServicesDiscovered:" + status);
            // On a failed discovery nothing changes: mState stays STATE_CONNECTING, and the
            // pending timeout later reports a connect failure and disconnects.
            if (status == BluetoothGatt.GATT_SUCCESS) {

                // These loops only log each discovered service and characteristic UUID.
                for (BluetoothGattService server : gatt.getServices()) {
                    Ln.d("onServicesDiscovered,Services:" + server.getUuid().toString());
                    for (BluetoothGattCharacteristic characteristic : server.getCharacteristics()) {
                        Ln.d("onServicesDiscovered,Characteristic:" + characteristic.getUuid().toString());
                    }
                }
                // Notifications on the command characteristic must be enabled before the state
                // becomes STATE_CONNECTED, because every task reads its replies from those
                // notifications.
                setNotify(UUIDS.SERVICE_COMMAND, UUIDS.CHARACTERISTICS_COMMAND_SEND_DATA);
                mState = BTSTATES.STATE_CONNECTED;

                long currentTime = System.currentTimeMillis();
                // Debounce: a second discovery within 2000 ms of the last onConnected report is
                // not reported again, though mState still becomes STATE_CONNECTED.
                if (currentTime - lastConnectedTime > 2000) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mConnectListener.onConnected(new Device(gatt.getDevice()));
                        }
                    });
                    // The stamp moves only when a report goes out. Discoveries 1500 ms and 2500 ms
                    // after a report give 1500 (not reported) and 2500 (reported, since 2500 >
                    // 2000).
                    lastConnectedTime = currentTime;
                }

            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Every notification value is handed to doOnChange, and its return value is ignored
            // here.
            doOnChange(characteristic.getValue());
        }
    };

    /**
     * Requests the current temperature. A matching reply is decoded by BleUtil.getCurrentTemp and
     * delivered as a float through onGetCurrentTemp.
     */
    @Override
    public void getCurrentTemp() {
        // Each request is an anonymous SimpleBluetoothTask. onDo writes the command to the command
        // characteristic. onWrite compares a written value's first two bytes with the command
        // string and keeps the result in write. onChanged compares a notification's first two
        // bytes with the expected reply header and sets change. isFinish reports change. onFinish
        // posts a failure cause while change is still false. When each hook is called is decided
        // by the transfer.
        SimpleBluetoothTask bluetoothTask = new SimpleBluetoothTask() {
            @Override
            public boolean onWrite(byte[] bytes) {
                Ln.d("写入当前温度:指令FF0100FE");
                write = eqOnWrite(bytes, CMDS.TEMP_READ_CURRENT_TEMP_VALUE);
                return write;
            }

            @Override
            public boolean onChanged(final byte[] bytes) {
                // This log line decodes the value before the header check, so it runs for every
                // value onChanged receives, matching or not.
                Ln.d("获取当前温度:" + BleUtil.getCurrentTemp(bytes));
                if (eqOnChanged(bytes, CMDS.RETURN_CURRENT_TEMP_VALUE)) {
                    // Decoded once on the calling thread and captured as a final value for the
                    // posted runnable.
                    final float tempF = BleUtil.getCurrentTemp(bytes);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mGetListener != null) {
                                Ln.d("获取当前温度:回调温度");
                                mGetListener.onGetCurrentTemp(tempF);
                            } else {
                                Ln.d("获取当前温度:mGetListener == nul");
                            }
                        }
                    });
                    // change stays true once set, so isFinish keeps reporting finished and
                    // onFinish skips the failure report.
                    change = true;
                } else {
                    Ln.d("获取当前温度:" + BleUtil.byte2HexStr(bytes));
                }
                return change;
            }

            @Override
            public boolean isFinish() {
                return change;
            }

            @Override
            public void onFinish() {
                if (!change) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mGetListener != null) {
                                mGetListener.onReceiveFailed(FailureCause.FAILURE_CAUSE_GET_CURRENT_TEMP);
                            }
                        }
                    });
                }
            }

            @Override
            public void onDo() {
                cmd(BleUtil.hexStr2Bytes(CMDS.TEMP_READ_CURRENT_TEMP_VALUE));
            }
        };
        // The result is reported later through mGetListener, not returned here.
        mTransfer.addTask(bluetoothTask);
    }

    @Override
    public void getCurrentDate() {
        SimpleBluetoothTask bluetoothTask = new SimpleBluetoothTask() {
            @Override
            public boolean onWrite(byte[] bytes) {
                write = eqOnWrite(bytes, CMDS.TEMP_READ_DEVICE_DATE);
                return write;
            }

            @Override
            public boolean onChanged(final byte[] bytes) {
                // A matching reply only marks the task done. The posted runnable is empty, so no
                // success callback reaches the listener.
                if (eqOnChanged(bytes, CMDS.RETURN_READ_DEVICE_DATE)) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                    change = true;
                }
                return change;
            }

            @Override
            public boolean isFinish() {
                return change;
            }

            @Override
            public void onFinish() {
                if (!change) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mGetListener != null) {
                                mGetListener.onReceiveFailed(FailureCause.FAILURE_CAUSE_GET_CURRENT_DATA);
                            }
                        }
                    });
                }
            }

            @Override
            public void onDo() {
                cmd(BleUtil.hexStr2Bytes(CMDS.TEMP_READ_DEVICE_DATE));
            }
        };
        mTransfer.addTask(bluetoothTask);
    }

    @Override
    public void getCurrentTime() {
        SimpleBluetoothTask bluetoothTask = new SimpleBluetoothTask() {
            @Override
            public boolean onWrite(byte[] bytes) {
                write = eqOnWrite(bytes, CMDS.TEMP_READ_DEVICE_TIME);
                return write;
            }

            @Override
            public boolean onChanged(final byte[] bytes) {
                // The raw reply is sent as hex text behind a fixed prefix through
                // onReturnOtherDate. Nothing is decoded.
                if (eqOnChanged(bytes, CMDS.RETURN_READ_DEVICE_TIME)) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mGetListener != null) {
                                mGetListener.onReturnOtherDate("设置当前日期:" +
                                        BleUtil.byte2HexStr(bytes));
                            }
                        }
                    });
                    change = true;
                }
                return change;
            }

            @Override
            public boolean isFinish() {
                return change;
            }

            @Override
            public void onFinish() {
                if (!change) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mGetListener != null) {
                                mGetListener.onReceiveFailed(FailureCause.FAILURE_CAUSE_GET_CURRENT_TIME);
                            }
                        }
                    });
                }
            }

            @Override
            public void onDo() {
                cmd(BleUtil.hexStr2Bytes(CMDS.TEMP_READ_DEVICE_TIME));
            }
        };
        mTransfer.addTask(bluetoothTask);
    }

    /**
     * Sends the date command built by BleUtil.getDeviceDateCMD. Success queues setCurrentTime, so
     * date and time are set as two separate tasks, each with its own failure cause.
     */
    @Override
    public void setCurrentDate() {
        SimpleBluetoothTask bluetoothTask = new SimpleBluetoothTask() {
            @Override
            public boolean onWrite(byte[] bytes) {
                // The command string is rebuilt from getDeviceDateCMD for this comparison rather
                // than kept from onDo.
                write = eqOnWrite(bytes, BleUtil.getDeviceDateCMD());
                return write;
            }

            @Override
            public boolean onChanged(final byte[] bytes) {
                if (eqOnChanged(bytes, CMDS.RETURN_DEVICE_DATE)) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mGetListener != null) {
                                mGetListener.onReturnOtherDate("设置当前日期:" +
                                        BleUtil.byte2HexStr(bytes));
                            }
                            // Runs on the main thread after the date reply and adds the time task.
                            // A failure there reports FAILURE_CAUSE_SET_CURRENT_TIME, not the date
                            // cause.
                            setCurrentTime();
                        }
                    });
                    change = true;
                }
                return change;
            }

            @Override
            public boolean isFinish() {
                return change;
            }

            @Override
            public void onFinish() {
                if (!change) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mGetListener != null) {
                                mGetListener.onReceiveFailed(FailureCause.FAILURE_CAUSE_SET_CURRENT_DATA);
                            }
                        }
                    });
                }
            }

            @Override
            public void onDo() {
                cmd(BleUtil.hexStr2Bytes(BleUtil.getDeviceDateCMD()));
            }
        };
        mTransfer.addTask(bluetoothTask);
    }

    /**
     * setCurrentDate calls this after its date reply. Success is reported through
     * onReturnSetCurrentDate with the reply as hex text.
     */
    public void setCurrentTime() {
        SimpleBluetoothTask bluetoothTask = new SimpleBluetoothTask() {
            @Override
            public boolean onWrite(byte[] bytes) {
                write = eqOnWrite(bytes, BleUtil.getDeviceTimeCMD());
                return write;
            }

            @Override
            public boolean onChanged(final byte[] bytes) {
                if (eqOnChanged(bytes, CMDS.RETURN_DEVICE_TIME)) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mGetListener != null) {
                                mGetListener.onReturnSetCurrentDate("设置当前日期:" +
                                        BleUtil.byte2HexStr(bytes));
                            }
                        }
                    });
                    change = true;
                }
                return change;
            }

            @Override
            public boolean isFinish() {
                return change;
            }

            @Override
            public void onFinish() {
                if (!change) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mGetListener != null) {
                                mGetListener.onReceiveFailed(FailureCause.FAILURE_CAUSE_SET_CURRENT_TIME);
                            }
                        }
                    });
                }
            }

            @Override
            public void onDo() {
                cmd(BleUtil.hexStr2Bytes(BleUtil.getDeviceTimeCMD()));
            }
        };
        mTransfer.addTask(bluetoothTask);
    }

    /**
     * Debug logging with a fixed tag. Every log line in this class goes through it.
     */
    public static class Ln {
        public static void d(String text) {
            Log.d("BluetoothManager", text);
        }
    }

    /**
     * Start date and time of the stored readings, filled by getSaveTempStartDate and then
     * getSaveTempStartTime. The time step reads the date fields, so it must come after the date
     * step.
     */
    private int mYear;
    private int mMonth;
    private int mDay;
    private int mHour;
    private int mMinutes;
    private int mSecond;

    /**
     * Starts the stored-temperature download. A matching reply reports the raw count through
     * onGetSaveTempNumber, derives the last group index, and resets the list and counter. onFinish
     * then asks for group 0.
     */
    @Override
    public void getTempNumber() {
        SimpleBluetoothTask bluetoothTask = new SimpleBluetoothTask() {
            @Override
            public boolean onWrite(byte[] bytes) {
                write = eqOnWrite(bytes, CMDS.TEMP_READ_TEMP_NUMBERS);
                return write;
            }

            @Override
            public boolean onChanged(final byte[] bytes) {
                if (eqOnChanged(bytes, CMDS.RETURN_TEMP_NUMBERS)) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mGetListener != null) {
                                mGetListener.onGetSaveTempNumber(BleUtil.getTempNumber(bytes));
                            }
                        }
                    });
                    Ln.d("读取设备存储温度数量：" + BleUtil.byte2HexStr(bytes));
                    Ln.d("读取设备存储温度数量：" + BleUtil.getTempNumber(bytes));
                    // Integer division. A count of 20 gives 2 and a count of 7 gives 0.
                    // getGroupTemp then reads indices 0 through this value inclusive, which is 3
                    // groups or 1 group.
                    mTempTotalNumber = BleUtil.getTempNumber(bytes) / 8;
                    Ln.d("读取设备存储温度总数量：" + mTempTotalNumber);
                    // Clearing here keeps readings from an earlier download out of the list that
                    // getSaveTempStartTime builds.
                    mTempList.clear();
                    mTempCurrentNumber = 0;
                    change = true;
                }
                return change;
            }

            @Override
            public boolean isFinish() {
                return change;
            }

            @Override
            public void onFinish() {
                if (!change) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mGetListener != null) {
                                mGetListener.onReceiveFailed(FailureCause.FAILURE_CAUSE_GET_TEMP_NUMBER);
                            }
                        }
                    });
                } else {
                    // The counter was just reset to 0, so the first group requested is group 0.
                    getGroupTemp(mTempCurrentNumber);
                }
            }

            @Override
            public void onDo() {
                cmd(BleUtil.hexStr2Bytes(CMDS.TEMP_READ_TEMP_NUMBERS));
            }
        };
        mTransfer.addTask(bluetoothTask);
    }

    /**
     * Last group index to request, derived from the stored count.
     */
    private int mTempTotalNumber;
    /**
     * Next group index to request. Each matching group reply advances it, and it is reset to 0
     * once the date step is queued.
     */
    private int mTempCurrentNumber = 0;
    /**
     * Collects the values from each group reply in arrival order. getSaveTempStartTime turns them
     * into Temperature objects.
     */
    private List<Integer> mTempList = new ArrayList<>();

    /**
     * Reads one group of stored values. index is captured as final, so onWrite and onDo build the
     * same command. Each success queues the next index until the counter passes mTempTotalNumber,
     * and then queues the start-date step.
     */
    public void getGroupTemp(final int index) {
        SimpleBluetoothTask bluetoothTask = new SimpleBluetoothTask() {
            @Override
            public boolean onWrite(byte[] bytes) {
                String indexStr = Integer.toHexString(index);
                if (indexStr.length() == 1) {
                    indexStr = "0" + indexStr;
                }
                Ln.d("读取第" + indexStr + "组数据");
                // The index is written as lowercase hex padded to two digits: 5 gives FF0E0105FE,
                // 10 gives FF0E010aFE, 255 gives FF0E01ffFE. From 256 on, the hex has three digits
                // and is not padded.
                String cmd = "FF0E01" + indexStr + "FE";
                write = eqOnWrite(bytes, cmd);
                return write;
            }

            @Override
            public boolean onChanged(final byte[] bytes) {
                if (eqOnChanged(bytes, CMDS.RETURN_SAVE_TEMP_VALUE)) {
                    // Values are appended in the order BleUtil.getGroupTemp returns them, after
                    // those of earlier groups.
                    for (Integer temp : BleUtil.getGroupTemp(bytes)) {
                        mTempList.add(temp);
                    }
                    // This counter, not the captured index, decides which group onFinish requests
                    // next.
                    mTempCurrentNumber++;
                    Ln.d("读取第1组设备存储的温度值：总数：" + BleUtil.getGroupTemp(bytes).size());
                    Ln.d("读取第1组设备存储的温度值:mTempCurrentNumber：" + mTempCurrentNumber);
                    Ln.d("读取第1组设备存储的温度值:mTempTotalNumber：" + mTempTotalNumber);
                    change = true;
                }
                return change;
            }

            @Override
            public boolean isFinish() {
                return change;
            }

            @Override
            public void onFinish() {
                if (!change) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mGetListener != null) {
                                mGetListener.onReceiveFailed(FailureCause.FAILURE_CAUSE_GET_GROUP_TEMP);
                            }
                        }
                    });
                } else {
                    // With mTempTotalNumber at 2, the replies advance the counter to 1, 2 and 3.
                    // After the third, 3 <= 2 fails and the date step starts, so groups 0, 1 and 2
                    // are read.
                    if (mTempCurrentNumber <= mTempTotalNumber) {
                        getGroupTemp(mTempCurrentNumber);
                    } else {
                        Ln.d("获取设备起始时间");
                        getSaveTempStartDate();
                        // Reset after the date step is queued. mTempList is left intact for
                        // getSaveTempStartTime to read.
                        mTempCurrentNumber = 0;
                    }
                }
            }

            @Override
            public void onDo() {
                String indexStr = Integer.toHexString(index);
                if (indexStr.length() == 1) {
                    indexStr = "0" + indexStr;
                }
                Ln.d("读取第" + indexStr + "组数据");
                String cmd = "FF0E01" + indexStr + "FE";
                cmd(BleUtil.hexStr2Bytes(cmd));
            }
        };
        mTransfer.addTask(bluetoothTask);
    }

    /**
     * Reads the start date of the stored readings, and on success chains getSaveTempStartTime.
     * Calling it on its own still chains into the time step, which then sends whatever mTempList
     * currently holds.
     */
    @Override
    public void getSaveTempStartDate() {
        SimpleBluetoothTask bluetoothTask = new SimpleBluetoothTask() {
            @Override
            public boolean onWrite(byte[] bytes) {
                write = eqOnWrite(bytes, CMDS.TEMP_READ_SAVE_TEMP_START_DATE);
                return write;
            }

            @Override
            public boolean onChanged(final byte[] bytes) {
                if (eqOnChanged(bytes, CMDS.RETURN_SAVE_TEMP_START_DATE)) {
                    // This listener call is made directly in onChanged, not posted to the handler,
                    // so it runs on whichever thread delivered the reply.
                    if (mGetListener != null) {
                        mGetListener.onReturnOtherDate(BleUtil.byte2HexStr(bytes));
                    }
                    // Bytes 3 to 5 give year, month and day through getIntHigh. The year value is
                    // appended to the text "20" and parsed, so a two-digit value gives 2000 plus
                    // that value. The reply must have at least 6 bytes, or the array access
                    // throws.
                    mYear = Integer.parseInt("20" + BleUtil.getIntHigh(new byte[]{bytes[3]}));
                    mMonth = BleUtil.getIntHigh(new byte[]{bytes[4]});
                    mDay = BleUtil.getIntHigh(new byte[]{bytes[5]});

                    change = true;
                }
                return change;
            }

            @Override
            public boolean isFinish() {
                return change;
            }

            @Override
            public void onFinish() {
                if (!change) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mGetListener != null) {
                                mGetListener.onReceiveFailed(FailureCause.FAILURE_CAUSE_GET_SAVE_TEMP_START_DATE);

                            }
                        }
                    });
                } else {
                    getSaveTempStartTime();
                }
            }

            @Override
            public void onDo() {
                cmd(BleUtil.hexStr2Bytes(CMDS.TEMP_READ_SAVE_TEMP_START_DATE));
            }
        };
        mTransfer.addTask(bluetoothTask);
    }

    @Override
    public void getSaveTempStartTime() {
        SimpleBluetoothTask bluetoothTask = new SimpleBluetoothTask() {
            @Override
            public boolean onWrite(byte[] bytes) {
                write = eqOnWrite(bytes, CMDS.TEMP_READ_SAVE_TEMP_START_TIME);
                return write;
            }

            @Override
            public boolean onChanged(byte[] bytes) {
                if (eqOnChanged(bytes, CMDS.RETURN_SAVE_TEMP_START_TIME)) {
                    mHour = BleUtil.getIntHigh(new byte[]{bytes[3]});
                    mMinutes = BleUtil.getIntHigh(new byte[]{bytes[4]});
                    mSecond = BleUtil.getIntHigh(new byte[]{bytes[5]});
                    // Start instant from BleUtil, in whatever unit it returns. Each reading below
                    // is placed 10 of those units after the one before.
                    long deviceStartTime = BleUtil.getSaveTempStartTime(mYear,mMonth,mDay,mHour,mMinutes,mSecond);
                    List<Temperature> listTemp = new ArrayList<Temperature>();
                    for (int i = 0; i < mTempList.size(); i++) {
                        // Reading i gets start + i * 10, computed as int and then added to the
                        // long start: i = 0, 1, 2 give start, start + 10 and start + 20.
                        long l = deviceStartTime + i * 10;
                        // Numbering starts at 1, so the first collected value is reading 1 at the
                        // start instant.
                        listTemp.add(new Temperature(i+1,mTempList.get(i),l));
                    }

                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mGetListener != null) {
                                // listTemp is effectively final, which lets the posted runnable
                                // capture it. A new list is built for each matching reply.
                                mGetListener.onGetDeviceSaveTempList(listTemp);
                            }
                        }
                    });
                    change = true;
                }
                return change;
            }

            @Override
            public boolean isFinish() {
                return change;
            }

            @Override
            public void onFinish() {
                if (!change) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mGetListener != null) {
                                mGetListener.onReceiveFailed(FailureCause.FAILURE_CAUSE_GET_SAVE_TEMP_START_TIME);

                            }
                        }
                    });
                }
            }

            @Override
            public void onDo() {
                cmd(BleUtil.hexStr2Bytes(CMDS.TEMP_READ_SAVE_TEMP_START_TIME));
            }
        };
        mTransfer.addTask(bluetoothTask);
    }

    /**
     * Requests the battery level, which is delivered as an int through onGetBattery.
     */
    @Override
    public void getBattery() {
        SimpleBluetoothTask bluetoothTask = new SimpleBluetoothTask() {
            @Override
            public boolean onWrite(byte[] bytes) {
                write = eqOnWrite(bytes, CMDS.TEMP_READ_BATTERY_VALUE);
                return write;
            }

            @Override
            public boolean onChanged(byte[] bytes) {
                if (eqOnChanged(bytes, CMDS.RETURN_BATTERY_VALUE)) {
                    // Byte 4 is widened to int with sign extension, so values above 127 arrive as
                    // negative numbers. The reply must be at least 5 bytes long.
                    final int battery = bytes[4];
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mGetListener != null) {
                                mGetListener.onGetBattery(battery);
                            }
                        }
                    });
                    change = true;
                }
                return change;
            }

            @Override
            public boolean isFinish() {
                return change;
            }

            @Override
            public void onFinish() {
                if (!change) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mGetListener != null) {
                                mGetListener.onReceiveFailed(FailureCause.FAILURE_CAUSE_GET_BATTERY);
                            }
                        }
                    });
                }
            }

            @Override
            public void onDo() {
                cmd(BleUtil.hexStr2Bytes(CMDS.TEMP_READ_BATTERY_VALUE));
            }
        };
        mTransfer.addTask(bluetoothTask);
    }

    @Override
    public void getDeviceInformation() {
        SimpleBluetoothTask bluetoothTask = new SimpleBluetoothTask() {
            @Override
            public boolean onWrite(byte[] bytes) {
                write = eqOnWrite(bytes, CMDS.TEMP_READ_DEVICE_INFORMATION);
                return write;
            }

            @Override
            public boolean onChanged(final byte[] bytes) {
                if (eqOnChanged(bytes, CMDS.RETURN_DEVICE_INFORMATION)) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mGetListener != null) {
                                // Device information is passed on as raw hex text. Nothing is
                                // decoded here.
                                mGetListener.onReturnOtherDate(BleUtil.byte2HexStr(bytes));
                            }
                        }
                    });
                    change = true;
                }
                return change;
            }

            @Override
            public boolean isFinish() {
                return change;
            }

            @Override
            public void onFinish() {
                if (!change) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mGetListener != null) {
                                mGetListener.onReceiveFailed(FailureCause.FAILURE_CAUSE_GET_DEVICE_INFORMATION);
                            }
                        }
                    });
                }
            }

            @Override
            public void onDo() {
                cmd(BleUtil.hexStr2Bytes(CMDS.TEMP_READ_DEVICE_INFORMATION));
            }
        };
        mTransfer.addTask(bluetoothTask);
    }

    /**
     * Sends the start command, and success posts onStartMonitor. setMonitorLength also calls this
     * after its own reply.
     */
    @Override
    public void startMonitor() {
        SimpleBluetoothTask bluetoothTask = new SimpleBluetoothTask() {
            @Override
            public boolean onWrite(byte[] bytes) {
                write = eqOnWrite(bytes, CMDS.TEMP_WRITE_START_MONITOR);
                return write;
            }

            @Override
            public boolean onChanged(final byte[] bytes) {
                // Logs the raw hex of every value onChanged receives, before the header check.
                Ln.d("开始测量：" + BleUtil.byte2HexStr(bytes) + "=?FF11");
                if (eqOnChanged(bytes, CMDS.RETURN_START_MONITOR)) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mGetListener != null) {
                                mGetListener.onStartMonitor();
                            }
                        }
                    });
                    change = true;
                }
                return change;
            }

            @Override
            public boolean isFinish() {
                return change;
            }

            @Override
            public void onFinish() {
                Ln.d("开始测量:change:"+change);
                if (!change) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mGetListener != null) {
                                mGetListener.onReceiveFailed(FailureCause.FAILURE_CAUSE_START_MONITOR);
                            }
                        }
                    });
                }
            }

            @Override
            public void onDo() {
                cmd(BleUtil.hexStr2Bytes(CMDS.TEMP_WRITE_START_MONITOR));
            }
        };
        mTransfer.addTask(bluetoothTask);
    }


    /**
     * Sends the stop command. The reply is passed on as raw hex through onReturnOtherDate.
     */
    @Override
    public void stopMonitor() {
        SimpleBluetoothTask bluetoothTask = new SimpleBluetoothTask() {
            @Override
            public boolean onWrite(byte[] bytes) {
                write = eqOnWrite(bytes, CMDS.TEMP_WRITE_STOP_MONITOR);
                return write;
            }

            @Override
            public boolean onChanged(final byte[] bytes) {
                if (eqOnChanged(bytes, CMDS.RETURN_STOP_MONITOR)) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mGetListener != null) {
                                mGetListener.onReturnOtherDate(BleUtil.byte2HexStr(bytes));
                            }
                        }
                    });
                    change = true;
                }
                return change;
            }

            @Override
            public boolean isFinish() {
                return change;
            }

            @Override
            public void onFinish() {
                if (!change) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mGetListener != null) {
                                mGetListener.onReceiveFailed(FailureCause.FAILURE_CAUSE_STOP_MONITOR);
                            }
                        }
                    });
                }
            }

            @Override
            public void onDo() {
                cmd(BleUtil.hexStr2Bytes(CMDS.TEMP_WRITE_STOP_MONITOR));
            }
        };
        mTransfer.addTask(bluetoothTask);
    }

    /**
     * isMonitorOnce picks one of two length commands, and the same choice is repeated in onWrite
     * and onDo. On success startMonitor follows automatically, so the caller gets onStartMonitor
     * after the length reply without calling it.
     */
    @Override
    public void setMonitorLength(final boolean isMonitorOnce) {
        SimpleBluetoothTask bluetoothTask = new SimpleBluetoothTask() {
            @Override
            public boolean onWrite(byte[] bytes) {
                String cmd;
                if (isMonitorOnce) {
                    Ln.d("BluetoothManagerImpINew:设置测量时长：单次测量");
                    cmd = CMDS.TEMP_WRITE_MONITOR_LENGTH;
                } else {
                    Ln.d("设置测量时长：看护模式");
                    cmd = CMDS.TEMP_WRITE_MONITOR_LENGTH_LONG;
                }
                write = eqOnWrite(bytes, cmd);
                return write;
            }

            @Override
            public boolean onChanged(final byte[] bytes) {
                if (eqOnChanged(bytes, CMDS.RETURN_MONITOR_LENGTH)) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Ln.d("设置测量时长：" + BleUtil.byte2HexStr(bytes));
                            if (mGetListener != null) {
                                mGetListener.onReturnOtherDate(BleUtil.byte2HexStr(bytes));
                            }
                        }
                    });
                    change = true;
                }
                return change;
            }

            @Override
            public boolean isFinish() {
                return change;
            }

            @Override
            public void onFinish() {
                if (change) {
                    // startMonitor is added 300 ms after the length reply, from the main thread. A
                    // failure reports FAILURE_CAUSE_SET_MONITOR_LENGTH and starts nothing.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Ln.d("设置测量时长:开始测量");
                            startMonitor();
                        }
                    }, 300);
                } else {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mGetListener != null) {
                                mGetListener.onReceiveFailed(FailureCause.FAILURE_CAUSE_SET_MONITOR_LENGTH);
                            }
                        }
                    });
                }
            }

            @Override
            public void onDo() {
                String cmd;
                if (isMonitorOnce) {
                    Ln.d("BluetoothManagerImpINew:设置测量时长：单次测量");
                    cmd = CMDS.TEMP_WRITE_MONITOR_LENGTH;
                } else {
                    Ln.d("设置测量时长：看护模式");
                    cmd = CMDS.TEMP_WRITE_MONITOR_LENGTH_LONG;
                }
                cmd(BleUtil.hexStr2Bytes(cmd));
            }
        };
        mTransfer.addTask(bluetoothTask);
    }

    @Override
    public void getHardwareVersion() {
        SimpleBluetoothTask bluetoothTask = new SimpleBluetoothTask() {
            @Override
            public boolean onWrite(byte[] bytes) {
                write = eqOnWrite(bytes, CMDS.TEMP_READ_HARDWARE_VERSION);
                return write;
            }

            @Override
            public boolean onChanged(final byte[] bytes) {
                Ln.d("读取设备硬件版本号：" + BleUtil.byte2HexStr(bytes));
                if (eqOnChanged(bytes, CMDS.RETURN_HARDWARE_VERSION)) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mGetListener != null) {

                                // The reply bytes are only logged. The listener always receives
                                // this fixed string, not a value read from the reply.
                                mGetListener.onGetHardwareVersion("ECG-1");
                            }
                        }
                    });
                    change = true;
                }
                return change;
            }

            @Override
            public boolean isFinish() {
                return change;
            }

            @Override
            public void onFinish() {
                if (!change) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mGetListener != null) {
                                mGetListener.onReceiveFailed(FailureCause.FAILURE_CAUSE_GET_HARDWARE_VERSION);
                            }
                        }
                    });
                }
            }

            @Override
            public void onDo() {
                cmd(BleUtil.hexStr2Bytes(CMDS.TEMP_READ_HARDWARE_VERSION));

            }
        };
        mTransfer.addTask(bluetoothTask);
    }

    @Override
    public void getRomVersion() {
        SimpleBluetoothTask bluetoothTask = new SimpleBluetoothTask() {
            @Override
            public boolean onWrite(byte[] bytes) {
                write = eqOnWrite(bytes, CMDS.TEMP_READ_ROM_VERSION);
                return write;
            }

            @Override
            public boolean onChanged(final byte[] bytes) {
                if (eqOnChanged(bytes, CMDS.RETURN_ROM_VERSION)) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mGetListener != null) {
                                // BleUtil.getRomVersion decodes the version from the reply bytes
                                // inside the posted runnable.
                                mGetListener.onGetRomVersion(BleUtil.getRomVersion(bytes));
                            }
                        }
                    });
                    change = true;
                }
                return change;
            }

            @Override
            public boolean isFinish() {
                return change;
            }

            @Override
            public void onFinish() {
                if (!change) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mGetListener != null) {
                                mGetListener.onReceiveFailed(FailureCause.FAILURE_CAUSE_GET_ROM_VERSION);
                            }
                        }
                    });
                }
            }

            @Override
            public void onDo() {
                cmd(BleUtil.hexStr2Bytes(CMDS.TEMP_READ_ROM_VERSION));
            }
        };
        mTransfer.addTask(bluetoothTask);
    }

    /**
     * BLE notifications need both steps. setCharacteristicNotification turns on local delivery,
     * and writing the client configuration descriptor asks the device to send them. Android runs
     * one GATT operation at a time, so writeDescriptor can return false while another is pending,
     * and that result is only logged.
     */
    private void setNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {
        if (characteristic != null) {
            mBluetoothGatt.setCharacteristicNotification(characteristic, enabled);
            final BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUIDS.DESCRIPTOR_COMMAND_NOTIFICATION);
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            boolean result = mBluetoothGatt.writeDescriptor(descriptor);
            Ln.d("SetNotification result:" + result);
        }
    }

    /**
     * Returns null before connect has created a client, and also when the service is not among
     * those discovered.
     */
    private BluetoothGattService getSupportedGattService(UUID uuid) {
        return mBluetoothGatt == null ? null : mBluetoothGatt.getService(uuid);
    }

    private void getData(UUID server, UUID character) {
        Ln.d("getData server:" + server.toString() + ",character:" + character.toString());
        BluetoothGattService supportedGattService = getSupportedGattService(server);
        if (supportedGattService != null) {
            BluetoothGattCharacteristic bluetoothGattCharacteristic = getSupportedGattService(server).getCharacteristic(character);
            if (bluetoothGattCharacteristic != null) {
                Ln.d("ReadCharacteristic start read character:" + bluetoothGattCharacteristic.getUuid().toString());
                mBluetoothGatt.readCharacteristic(bluetoothGattCharacteristic);
            } else {
                Ln.d("GetData specific bluetoothGattCharacteristic is null :" + character.toString());
            }
        } else {
            Ln.d("GetData specific server is null :" + server.toString());
        }
    }

    /**
     * Every command goes to the same characteristic whose notifications were enabled after
     * discovery, so replies come back as notifications on it.
     */
    private void cmd(byte[] cmd) {
        setData(UUIDS.SERVICE_COMMAND, UUIDS.CHARACTERISTICS_COMMAND_SEND_DATA, cmd);
    }

    /**
     * writeCharacteristic only starts the write, and its outcome comes through the GATT callback.
     * A missing client, service or characteristic is logged and the command is dropped, so there
     * is no reply to match.
     */
    private void setData(UUID server, UUID character, byte[] bytes) {
        Ln.d("sendData:" + BleUtil.byte2HexStr(bytes));
        BluetoothGattService supportedGattService = getSupportedGattService(server);
        if (supportedGattService != null) {
            BluetoothGattCharacteristic bluetoothGattCharacteristic = getSupportedGattService(server).getCharacteristic(character);
            if (bluetoothGattCharacteristic != null) {
                bluetoothGattCharacteristic.setValue(bytes);
                Ln.d("WriteCharacteristic start write character:" + bluetoothGattCharacteristic.getUuid().toString());
                mBluetoothGatt.writeCharacteristic(bluetoothGattCharacteristic);
            } else {
                Ln.d("SetData specific bluetoothGattCharacteristic is null :" + character.toString());
            }
        } else {
            Ln.d("SetData specific server is null :" + server.toString());
        }
    }

    /**
     * Called from onServicesDiscovered, because getService finds nothing before discovery
     * completes.
     */
    private void setNotify(UUID server, UUID character) {
        Ln.d("setNotify server:" + server.toString() + ",character:" + character.toString());
        BluetoothGattService supportedGattService = getSupportedGattService(server);
        if (supportedGattService != null) {
            BluetoothGattCharacteristic bluetoothGattCharacteristic = getSupportedGattService(server).getCharacteristic(character);
            if (bluetoothGattCharacteristic != null) {
                setNotification(bluetoothGattCharacteristic, true);
            } else {
                Ln.d("setNotify specific bluetoothGattCharacteristic is null :" + character.toString());
            }
        } else {
            Ln.d("setNotify specific server is null :" + server.toString());
        }
    }

    public Object doOnChange(final byte[] bytes) {
        return null;
    }

    /**
     * Matches a notification against cmd using the hex text of its first two bytes. A value
     * shorter than two bytes throws ArrayIndexOutOfBoundsException.
     */
    public boolean eqOnChanged(final byte[] bytes, String cmd) {
        Ln.d("获取数据：eqOnChanged:" + BleUtil.byte2HexStr(new byte[]{bytes[0], bytes[1]}));
        return BleUtil.byte2HexStr(new byte[]{bytes[0], bytes[1]}).equals(cmd);
    }

    /**
     * Compares the hex text of the first two bytes of a written value, taken with
     * BleUtil.subArray, against cmd.
     */
    public boolean eqOnWrite(final byte[] bytes, String cmd) {
        return BleUtil.byte2HexStr(BleUtil.subArray(bytes, 0, 2)).equals(cmd);
    }
}
