/*
 * Drives a Bluetooth LE thermometer over GATT. It scans for a device whose advertised name matches
 * exactly, connects to an address, and enables notifications on the thermometer's write
 * characteristic. It then sends byte-frame commands and decodes the device's replies into listener
 * callbacks. Every command goes through sendData into a single-thread executor, where each GATT
 * operation waits on mBusyLock until the previous operation's callback clears mDeviceBusy or two
 * seconds pass. Callers get the instance, call init before enable, scan or connect, and set a data
 * listener before replies can be delivered.
 */
package com.aldatix.thermometer_sdk_4.old;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.aldatix.thermometer_sdk_4.Device;

import java.util.Calendar;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One shared instance holds the GATT client, the listeners and the group counters, which are
 * touched from the caller's thread, the executor thread, the main-looper handler and Bluetooth
 * callback threads.
 */
@TargetApi(18)
public class BleSdkManager {
	private static final String TAG = "BleSdkManagerNew";
	
	/**
	 * Created lazily by getInstance; the context given on that first call is kept and later
	 * contexts are ignored.
	 */
	private static BleSdkManager mManager = null;
	private Context mContext = null;
	private Handler mHandler = null;
	
	/**
	 * Device of the latest private connect; isConnect and isConnecting ask about this device only,
	 * and both return false while it is null.
	 */
	private BluetoothDevice mRemoteDevice = null;
	/**
	 * Name a scan result must equal exactly; scan sets it before queueing, so a scan already
	 * running starts matching the new name.
	 */
	private String mDeviceName = null;
	private BluetoothAdapter mBtAdapter = null;
	/**
	 * Blocks a second scan and lets the timeout runnable tell whether stopScan already ended this
	 * scan.
	 */
	private boolean mScanning = false;
	/**
	 * Scan timeout in milliseconds, 10 seconds.
	 */
	private static final int SCAN_PERIOD = 10000;
	/**
	 * Current GATT client, replaced on each connect; while it is null, getSupportedGattService
	 * returns null and sendData drops every command.
	 */
	private BluetoothGatt mBluetoothGatt = null;
	private BluetoothManager mBtManager = null;
    private BluetoothDataListener mGetDataListener;
    /**
     * True from issuing a GATT operation until its completion callback runs; executor tasks wait
     * on it before issuing the next one.
     */
    private boolean mDeviceBusy = false;
    /**
     * Monitor guarding mDeviceBusy and used for the wait/notify hand-off between executor tasks
     * and GATT callbacks.
     */
    private final Object mBusyLock = new Object();
    /**
     * Longest wait in milliseconds for the previous operation; after it the queued operation is
     * issued anyway.
     */
    private static final int LOCK_WAIT_PERIOD = 2000;

    /**
     * One-based index of the next stored group to request; read() resets it to 0 once the last
     * group has arrived.
     */
    private int mTempCurrentNumber = 0; // 当前组  
    private int mTempTotalNumber ; // 每次读取数据需要总组数 
	private BluetoothScanListener mScanListener = null;
	private BluetoothConnectListener mConnectListener = null;
	private BluetoothGattCallback mBluetoothGattCallback = null;
	private BluetoothAdapter.LeScanCallback mLeScanCallback = null;
	/**
	 * Scan tasks and every read and write task run here one at a time in submission order, so a
	 * task waiting on mBusyLock delays everything queued behind it.
	 */
	private ExecutorService mThread = null;
	
	private void log(String msg) {
		Log.d(TAG, msg);
	}
	
	/**
	 * The handler uses the main looper, so the scan timeout runs on the main thread; callbacks
	 * stay null until initListener builds them.
	 */
	private BleSdkManager(Context context) {
		mContext = context;
		mHandler = new Handler(context.getMainLooper());
		mThread = Executors.newSingleThreadExecutor();
		mBluetoothGattCallback = null;
		mLeScanCallback = null;
	}
	
	/**
	 * Returns the shared instance, building it on the first call with that call's context.
	 */
	public static BleSdkManager getInstance(Context context) {
		if (mManager == null) {
			mManager = new BleSdkManager(context);
		}
		return mManager;
	}
	
    /**
     * Returns false without setting anything up when the platform lacks BLE; otherwise fetches the
     * manager and adapter that the other methods dereference, and builds the callbacks.
     */
    public boolean init() {
        if(!isSupportBLE()) {
            return false;
        }
        
        mBtManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        mBtAdapter = BluetoothAdapter.getDefaultAdapter();
        
        initListener();
        return true;
    }
    
    public boolean isSupportBLE() {
    	return mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }
    
    /**
     * Builds the scan callback given to startLeScan and the GATT callback given to connectGatt;
     * init calls it, and scans and connects started before it get null callbacks.
     */
    public void initListener() {
    	//初始化搜索回调
    	mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
            @Override
            public void onLeScan(final BluetoothDevice device, int rssi,
                    byte[] scanRecord) {
            	// Devices that advertise no name are skipped; each matching advertisement is
            	// reported, so onScanning can fire more than once for one device.
            	if (mDeviceName != null
            			&& device.getName() != null
            			&& device.getName().equals(mDeviceName)) {
            		log("onLeScan:" + device.getName());
        			// The address placed in Device is what connect(String, ...) takes.
        			Device dev = new Device(device.getName(), device.getAddress());
        			mScanListener.onScanning(dev);
            	}
            }
        };
        
        //初始化连接回调
        mBluetoothGattCallback = new BluetoothGattCallback() {
        	@Override
        	public void onConnectionStateChange(final BluetoothGatt gatt, int status, int newState) {
        		log("onConnectionStateChange");
        		// On connect only discovery starts; onConnect is reported later from
        		// onServicesDiscovered, after notifications are set up. The disconnected branch
        		// also runs after disconnect() or when discovery drops the link.
        		if (newState == BluetoothProfile.STATE_CONNECTED) {
        			// 连接成功
                    log("Connected to GATT server.");
                    // Attempts to discover services after successful connection.
                    gatt.discoverServices();

                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                	// 连接断开
                	mConnectListener.onDisConnect();
                	log("DisConnect from GATT server");
                } else  if (newState == BluetoothProfile.STATE_CONNECTING) {
                	// 正在连接
                	mConnectListener.onConnecting();
                	log("Connecting from GATT server");
                }
        		else if(newState == BluetoothProfile.STATE_DISCONNECTING){
                 //正在断开
                    mConnectListener.onDisConnecting();
                    log("DisConnecting from GATT server");


                }
            }
        	
        	@Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) { 
        	    log("onServicesDiscovered");
                // The status only gates logging; the lookup below runs either way, so a failed
                // discovery with no service found ends in the descriptor-null disconnect.
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    for(BluetoothGattService server : gatt.getServices()) {
                        log("onServiceDiscovered:server:" + server.toString());
                    }
                }
                
                // Each lookup step yields null when the step before it did: service, then write
                // characteristic, then its notification descriptor.
                BluetoothGattService service = getSupportedGattService(UUIDs.THERMOMETER_SERVICE_UUID);
                BluetoothGattCharacteristic ch = service == null ? null : service.getCharacteristic(UUIDs.THERMOMETER_WRITE_UUID);
                BluetoothGattDescriptor descriptor = ch == null ? null : ch.getDescriptor(UUIDs.DESCRIPTOR_COMMAND_NOTIFICATION);
                // Without the thermometer's service the link is of no use: drop it, and the
                // listener hears onDisConnect.
                if (descriptor == null) {
                    log("thermometer service not found");
                    gatt.disconnect();
                    return;
                }

                // Local delivery of notifications; the device side is switched on by the
                // descriptor write below, and both are needed before onCharacteristicChanged
                // fires.
                mBluetoothGatt.setCharacteristicNotification(ch, true);   

                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE); 
                	
                // The descriptor write is a GATT operation too: commands queue behind it.
                synchronized (mBusyLock) {
                    mDeviceBusy = true;
                }
                // The result is only logged; if it is false no onDescriptorWrite follows,
                // mDeviceBusy stays true, and the first command waits the full LOCK_WAIT_PERIOD.
                boolean result = mBluetoothGatt.writeDescriptor(descriptor);  
                log("SetNotification result:" + result);
                
                // Reported as soon as the descriptor write is issued, before it completes;
                // commands sent from this callback queue behind it through mDeviceBusy.
                mConnectListener.onConnect();
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            	// Clearing busy and notifying wakes the executor's single thread if it is waiting;
            	// notify is enough because that thread is the only waiter.
            	synchronized (mBusyLock) {
                    mBusyLock.notify();
                    mDeviceBusy = false;
                }
            	// Only a successful read is decoded; a failed one still frees the busy flag above.
            	if (status == BluetoothGatt.GATT_SUCCESS) {
            		log("BleSdkManager:onCharacteristicRead:characteristic:" + BleUtil.byte2HexStr(characteristic.getValue()));
            		read(characteristic);
                }
            }
            
            @Override
            public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            	synchronized (mBusyLock) {
                    mBusyLock.notify();
                    mDeviceBusy = false;
                }
            }
            
            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            	log("BleSdkManager:onCharacteristicWrite:characteristic:" + BleUtil.byte2HexStr(characteristic.getValue()));
            	// Write completion frees the next queued command; the device's reply to the write
            	// arrives separately as a notification.
            	synchronized (mBusyLock) {
                    mBusyLock.notify();
                    mDeviceBusy = false;
                }
            }
            
            @Override
            public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            	// Completion of the notification-descriptor write set up in onServicesDiscovered,
            	// which releases commands queued after connecting.
            	synchronized (mBusyLock) {
                    mBusyLock.notify();
                    mDeviceBusy = false;
                }
            }
            
            @Override
            public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            	// Device replies to written commands usually arrive here and are decoded like read
            	// values.
            	log("BleSdkManager:onCharacteristicChanged:characteristic:" + BleUtil.byte2HexStr(characteristic.getValue()));
            	read(characteristic);
            }
        };
    }
    
    /**
     * The connection state is asked of BluetoothManager each time rather than tracked from
     * callbacks.
     */
    public boolean isConnect() {
    	if (mRemoteDevice == null) {
    		return false;
    	}
    	return mBtManager.getConnectionState(mRemoteDevice, BluetoothGatt.GATT) == BluetoothProfile.STATE_CONNECTED;
    }
    
    public boolean isConnecting() {
    	if (mRemoteDevice == null) {
    		return false;
    	}
    	return mBtManager.getConnectionState(mRemoteDevice, BluetoothGatt.GATT) == BluetoothProfile.STATE_CONNECTING;
    }
    
    /**
     * When Bluetooth is already on, onOpen fires at once with no receiver; otherwise a receiver
     * reports each state change and unregisters itself on reaching ON or OFF.
     */
    public void enable(final BluetoothOpenListener listener) {
        // Already on: no state broadcast will come.
        if (mBtAdapter.isEnabled()) {
            listener.onOpen();
            return;
        }
        BroadcastReceiver mStateChangedReceiver = new BroadcastReceiver(){

            @Override
            public void onReceive(Context context, Intent intent) {
                Bundle extras = intent.getExtras();
                // The new adapter state comes from the broadcast's EXTRA_STATE extra.
                int state = extras.getInt(BluetoothAdapter.EXTRA_STATE);
                switch(state) {
                case BluetoothAdapter.STATE_TURNING_ON:
                    listener.onOpening();
                    break;
                case BluetoothAdapter.STATE_TURNING_OFF:
                    listener.onClosing();
                    break;
                case BluetoothAdapter.STATE_ON:
                    listener.onOpen();
                    mContext.unregisterReceiver(this);
                    break;
                case BluetoothAdapter.STATE_OFF:
                    listener.onClose();
                    mContext.unregisterReceiver(this);
                    break;
                }
            }

        };

        IntentFilter stateFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        // Registered before enable() is requested, so the ON broadcast cannot be missed.
        mContext.registerReceiver(mStateChangedReceiver, stateFilter);
        // This only requests the change; the outcome reaches the listener through the receiver
        // above.
        mBtAdapter.enable();
    }
    
    //开启扫描
    public void scan(final String deviceName, final BluetoothScanListener scanListener) {
    	mDeviceName = deviceName;  
        // Read on the caller's thread; when a scan is running, the new listener is not installed
        // and only a log line is written.
        if(mScanning){
            log("is scanning");
        }else{
            // 开启一个线程 去扫描设备
            mThread.execute(new Runnable() {
                @Override
                public void run() {
                    log("BleSdkManager:scan:" + "new Thread");
                    // Runs on the same executor as GATT reads and writes, so the scan starts only
                    // after commands queued earlier have been issued.
                    scanBtSync(deviceName, scanListener);
                    log("BleSdkManager:scan:" + "thread death");
                }
            });
        }
    }
    
    /**
     * Synchronized on the instance, as connectSync is; when already scanning or with Bluetooth
     * off, nothing starts and no listener method is called.
     */
    public synchronized void scanBtSync(String deviceName, BluetoothScanListener scanListener) {
    	mDeviceName = deviceName;
    	mScanListener = scanListener;
        if (!mScanning && mBtAdapter.isEnabled()) {
            mBtAdapter.startLeScan(mLeScanCallback);
            mScanListener.onScanStart();
            // After 10 seconds the scan stops and onScanFinish fires, but only if it is still
            // running. An earlier stopScan means onScanFinish is never sent, and an earlier
            // scan's timeout is dropped so it cannot end this one.
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mScanning) {
                        stopScan();
                        mScanListener.onScanFinish();
                    }
                }
            }, SCAN_PERIOD);
            mScanning = true;
        }
    }

    /**
     * Safe to call repeatedly; it never calls onScanFinish, only the timeout does.
     */
    public void stopScan() {
        if (mScanning) {
            mScanning = false;
            mBtAdapter.stopLeScan(mLeScanCallback);
        }
    }
    
    //开始连接
    public void connect(final String address, final BluetoothConnectListener listener) {
    	log("BleSdkManager:connect:address:" + address);
    	// Both checks look at mRemoteDevice, not at the address given, so a connect to another
    	// address is ignored while the current device is connecting or connected.
    	if (isConnecting()) {
        	log("BleSdkManager:connect:is connecting");
    	} else if (isConnect()) {
    		log("BleSdkManager:connect:you have connected");
    	} else {
    		// A fresh thread rather than the executor, so connecting does not wait behind queued
    		// commands.
    		new Thread(new Runnable () {
				@Override
				public void run() {
					connectSync(address, listener);
				}
            }).start();
    	}
    }
    
    /**
     * Resolves the address to a device and hands it to the private connect.
     */
    public synchronized void connectSync(String address, BluetoothConnectListener listener) {
        BluetoothDevice dev = mBtAdapter.getRemoteDevice(address);
        if (dev == null) {
        	listener.onNotFound();
        } else {
        	connect(dev, listener);
        }
    }
    
    /**
     * Device and listener are stored for the GATT callbacks, which report through
     * mConnectListener.
     */
    private void connect(final BluetoothDevice bluetoothDevice, final BluetoothConnectListener listener) {
        log("BleSdkManager:connect():BluetoothDevice:" + bluetoothDevice.getAddress());
        mRemoteDevice = bluetoothDevice;
        mConnectListener = listener;
        // The previous GATT client is closed, so only one is held at a time.
        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
        }
        // autoConnect false makes a direct connection attempt; state changes come to
        // mBluetoothGattCallback.
        mBluetoothGatt = bluetoothDevice.connectGatt(mContext, false, mBluetoothGattCallback);
    }

    /**
     * The client stays open until the next connect closes it; the listener hears onDisConnect
     * through the callback.
     */
    public void disconnect() {
        if (mBluetoothGatt != null){
            mBluetoothGatt.disconnect();
        }
    }
    
    /**
     * Queued on the executor: waits for the previous operation, marks the device busy, then reads;
     * onCharacteristicRead frees it and decodes the value.
     */
    private void readCharacteristic(final BluetoothGattCharacteristic characteristic) {
    	mThread.execute(new Runnable() {
			@Override
			public void run() {
				log("start new thread");
				synchronized (mBusyLock) {
					// A single timed wait, not a loop: if the previous callback never comes, the
					// read goes out after 2000 ms anyway.
					if (mDeviceBusy) {
						try {
							log("Wait");
							mBusyLock.wait(LOCK_WAIT_PERIOD);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					mDeviceBusy = true;
				}
				mBluetoothGatt.readCharacteristic(characteristic);
			}
        });
    }
    
    /**
     * Same hand-off as readCharacteristic; sendData sets the characteristic's value before
     * queueing, and onCharacteristicWrite frees the next task.
     */
    private void writeCharacteristic(final BluetoothGattCharacteristic characteristic) {
    	mThread.execute(new Runnable() {
			@Override
			public void run() {
				log("start new thread");
				synchronized (mBusyLock) {
					if (mDeviceBusy) {
						try {
							log("Wait");
							mBusyLock.wait(LOCK_WAIT_PERIOD);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					mDeviceBusy = true;
				}
				mBluetoothGatt.writeCharacteristic(characteristic);
			}
        });
    }

    /**
     * Frames start with 0xFF and carry a command code in the second byte; with no listener the
     * reply is dropped, so a group sync chain also stops there.
     */
    private void read(BluetoothGattCharacteristic characteristic) {

        if (mGetDataListener == null) {
        	Log.w("BleSdkManager", "You should set a data listener");
        	return;
        }
        byte[] bt = characteristic.getValue();
        // Frames of three bytes or fewer are ignored without any callback.
        if(bt.length <= 3) {
            return;
        }
        if (bt[0] == (byte) 0xFF){
            if (bt[1] == (byte) 0x01){ // 当前温度
                mGetDataListener.onGetCurrentTemp(BleUtil.getCurrentTemp(bt));
                log("当前温度：" + BleUtil.getCurrentTemp(bt));
                log("当前温度：bt3:" + bt[3]);
                log("当前温度：bt4:" + bt[4]);
            } else if (bt[1] == (byte) 0x04){ //设置测量部位
                mGetDataListener.onReturnOtherDate("设置测量部位:" + BleUtil.byte2HexStr(bt));
                log("设置测量部位:" + BleUtil.byte2HexStr(bt));
            } else if (bt[1] == (byte) 0x05){ //设置采样时间
                mGetDataListener.onReturnOtherDate("设置采样时间:" + BleUtil.byte2HexStr(bt));
                log("设置采样时间:" + BleUtil.byte2HexStr(bt));
            } else if (bt[1] == (byte) 0x06){ //设置温度通知时间间隔
                mGetDataListener.onReturnOtherDate("设置温度通知时间间隔:" + BleUtil.byte2HexStr(bt));
                log("设置温度通知时间间隔:" + BleUtil.byte2HexStr(bt));
            }	else if (bt[1] == (byte) 0x07){ //读取当前日期
                mGetDataListener.onGetCurrentDate(BleUtil.getCurrentDate(bt));
                log("当前日期：" + BleUtil.getCurrentDate(bt));
            } else if (bt[1] == (byte) 0x08){ //设置当前日期
                mGetDataListener.onReturnOtherDate("设置当前日期:" + BleUtil.byte2HexStr(bt));
                log("设置当前日期：" + BleUtil.byte2HexStr(bt));
                // An acknowledged date setting is followed by sending the time, so setDeviceDate
                // ends up setting both date and time.
                setDeviceTime(); // 设置设备时间

            } else if (bt[1] == (byte) 0x09){ //读取当前时间
                mGetDataListener.onGetCurrentTime(BleUtil.getCurrentTime(bt));
                log("当前时间：" + BleUtil.getCurrentTime(bt));
            } else if (bt[1] == (byte) 0x0A){ //设置当前时间
                mGetDataListener.onReturnOtherDate("设置当前时间:" + BleUtil.byte2HexStr(bt));
                log("设置当前时间:" + BleUtil.byte2HexStr(bt));
            } else if (bt[1] == (byte) 0x0B){ //读取设备有效温度组数
                mGetDataListener.onGetSaveTempNumber(BleUtil.getTempNumber(bt));
                log("读取设备存储温度数量：" + BleUtil.byte2HexStr(bt));
                log("读取设备存储温度数量：" + BleUtil.getTempNumber(bt));

                // Readings come 8 per group, and a partial last group counts: 24 stored readings
                // give 3 groups, 20 give 3 and 5 give 1.
                mTempTotalNumber = (BleUtil.getTempNumber(bt) + 7)/8;
                 log("读取设备存储温度总数量：" + mTempTotalNumber);

                if(mTempTotalNumber != 0){ // 读取设置的存储温度是否有值 如果有值发起请求同步数据
                    // Group requests start at index 1.
                    mTempCurrentNumber = 1;
                    getGroupTemp(mTempCurrentNumber);
                }

            } else if (bt[1] == (byte) 0x0C){ //读取起始日期（年月日）
                mGetDataListener.onGetSaveTempStartDate(BleUtil.getCurrentDate(bt));
                log("读取设备存储温度起始日期：" + BleUtil.getCurrentDate(bt));
            } else if (bt[1] == (byte) 0x0D){ // 读取起始时间（时分秒）
                mGetDataListener.onGetSaveTempStartTime(BleUtil.getCurrentTime(bt));
                log("读取设备存储温度起始时间：" + BleUtil.getCurrentTime(bt));
            } else if (bt[1] == (byte) 0x0E){ // 读取一组存储的温度值
                mGetDataListener.onGetGroupTemp(BleUtil.getGroupTemp(bt));
                // Counting after each group: with a total of 3, replies to groups 1, 2 and 3 move
                // the counter to 2, 3 and 4, and at 4 the chain stops and resets it to 0.
                mTempCurrentNumber = mTempCurrentNumber + 1; // 加一组之后继续同步数据

                log("读取第1组设备存储的温度值："+BleUtil.getGroupTemp(bt).size());
              log("读取第1组设备存储的温度值:mTempCurrentNumber："+mTempCurrentNumber);
            log("读取第1组设备存储的温度值:mTempTotalNumber："+mTempTotalNumber);

             if(mTempCurrentNumber <= mTempTotalNumber){ //继续发起请求同步
                getGroupTemp(mTempCurrentNumber);
             }else{
                   mTempCurrentNumber = 0;
             }
            }
            else if (bt[1] == (byte) 0x02){ //获取设备剩余电量
                mGetDataListener.onGetBattery(BleUtil.getBattery(bt));
                log("读取设备电池电量1：" + BleUtil.getBattery(bt));
                log("读取设备电池电量2：" + BleUtil.byte2HexStr(bt));
                log("读取设备电池电量3：" + BleUtil.byte2HexStr(bt));
                log("读取设备电池电量4：bt[4]:" + bt[4]);
            } else if (bt[1] == (byte) 0x0F){ //获取设备信息
                mGetDataListener.onGetDeviceInformation(BleUtil.byte2HexStr(bt));
                log("读取设备信息：" + BleUtil.byte2HexStr(bt));
            }  else if (bt[1] == (byte) 0x10){ //获取设备硬件版本号
                // This reply is reported as a fixed string; its bytes are not read.
                mGetDataListener.onGetHardwareVersion("ECG-1");
                log("读取设备硬件版本号：" + "ECG-1");
            } else if (bt[1] == (byte) 0x03){ //获取设备固件版本号
                mGetDataListener.onGetRomVersion(BleUtil.getRomVersion(bt));
                log("读取设备固件版本号：" + BleUtil.getRomVersion(bt));
            } else if (bt[1] == (byte) 0x11){
                mGetDataListener.onStartMonitor(BleUtil.byte2HexStr(bt));
            }
            else if (bt[1] == (byte) 0x12){
                mGetDataListener.onStopMonitor(BleUtil.byte2HexStr(bt));
            } else if (bt[1] == (byte) 0x13){
                mGetDataListener.onSetMonitorLength(BleUtil.byte2HexStr(bt));
            } else if (bt[1] == (byte) 0x14){
                // Code 0x14 is reported through onStartMonitor as well, like 0x11.
                mGetDataListener.onStartMonitor(BleUtil.byte2HexStr(bt));
            } else if (bt[1] == (byte) 0x15){
                mGetDataListener.onSetCalibrationValue(BleUtil.byte2HexStr(bt));
            } else if (bt[1] == (byte) 0x16){
                mGetDataListener.onGetCalibrationValue(BleUtil.byte2HexStr(bt));
            } else {
                mGetDataListener.onReceiveFailed("读取数据失败:" + BleUtil.byte2HexStr(bt));
            }
        }else {
            mGetDataListener.onReceiveFailed("读取数据失败:" + BleUtil.byte2HexStr(bt));
        }
    }
    
    /**
     * Null when no GATT client exists or the service was not discovered.
     */
    public BluetoothGattService getSupportedGattService(UUID serverUUID) {
        return mBluetoothGatt == null ? null : mBluetoothGatt.getService(serverUUID);
    }
    
    /**
     * Dereferences the service directly, so it needs the service to be present.
     */
    private void getData(UUID server, UUID character) {
        readCharacteristic(getSupportedGattService(server).getCharacteristic(character));
    }
    
    public void setGetDataListener(BluetoothDataListener dataListener) {
        mGetDataListener = dataListener;
    }
    
    /**
     * Drops the command without any callback when a UUID is null, when there is no client, or when
     * the service or characteristic is absent, for example before discovery finishes.
     */
    private void sendData(byte[] data) {
        if(UUIDs.THERMOMETER_SERVICE_UUID == null
        		|| UUIDs.THERMOMETER_WRITE_UUID == null
        		|| getSupportedGattService(UUIDs.THERMOMETER_SERVICE_UUID) == null
        		|| getSupportedGattService(UUIDs.THERMOMETER_SERVICE_UUID).getCharacteristic(UUIDs.THERMOMETER_WRITE_UUID) == null) {
            return;
        }
        BluetoothGattCharacteristic ch = getSupportedGattService(UUIDs.THERMOMETER_SERVICE_UUID).getCharacteristic(UUIDs.THERMOMETER_WRITE_UUID);
        ch.setValue(data);
        writeCharacteristic(ch);
    }

    public void startMonitor() {
        this.sendData(UUIDs.TEMP_WRITE_START_MONITOR);
    }

    public void stopMonitor() {
        this.sendData(UUIDs.TEMP_WRITE_STOP_MONITOR);
    }
    
    public void setOther() {
    }
    
    public void setMonitorLength() {
        this.sendData(UUIDs.TEMP_WRITE_MONITOR_LENGTH);
    }

    /**
     * Builds an FF 08 03 frame followed by the two-digit year, the month and the day, each written
     * as its binary value: month 3 becomes "03" and day 15 becomes "0f".
     */
    public void setDeviceDate() {
        String yearsString = null;
        String monthString = null;
        String dayString = null;
        Calendar c = Calendar.getInstance();
        yearsString = Integer.toHexString(c.get(Calendar.YEAR) % 100);//获得年, two digits
        monthString = Integer.toHexString((c.get(Calendar.MONTH)+1));//获得月
        dayString = Integer.toHexString(c.get(Calendar.DAY_OF_MONTH));//获得日
        // Pads to two hex digits so each field fills one byte; the values stay below 100, so two
        // digits are always enough.
        if(yearsString.length() == 1) { // 小于16则需要补位
            yearsString = "0"+yearsString;
        }
        if(monthString.length() == 1) {
            monthString = "0"+monthString;
        }
        if(dayString.length() == 1) {
            dayString = "0"+dayString;
        }

        log("当前日期："+"setDeviceDate："+yearsString+"年"+monthString+"月"+dayString+"日");
        // In both frames built here and in getGroupTemp, the third byte equals the count of
        // payload bytes that follow (3 here, 1 there), and FE closes the frame.
        String  dateString = "FF0803"+yearsString+monthString+dayString+"FE";
        this.sendData(BleUtil.hexStr2Bytes(dateString));
    }

    /**
     * Same layout with command 0A: 13:05:45 gives "0d", "05" and "2d", so the frame is
     * FF0A030d052dFE.
     */
    public void setDeviceTime() {
        String hourString = null;
        String minuteString = null;
        String secondString = null;
        Calendar c = Calendar.getInstance();
        hourString = Integer.toHexString(c.get(Calendar.HOUR_OF_DAY));//获得小时hour
        minuteString = Integer.toHexString(c.get(Calendar.MINUTE));//获得分钟minute
        secondString = Integer.toHexString(c.get(Calendar.SECOND));//获得秒
        if(hourString.length() == 1) { // 小于16则需要补位
            hourString = "0"+hourString;
        }
        if(minuteString.length() == 1) {
            minuteString = "0"+minuteString;
        }
        if(secondString.length() == 1) {
            secondString = "0"+secondString;
        }

        log("当前时间：" + "setDeviceTime："+hourString+"时"+minuteString+"分"+secondString+"秒");
        String timeString = "FF0A03"+hourString+minuteString+secondString+"FE";
        this.sendData(BleUtil.hexStr2Bytes(timeString));
    }


    /**
     * Sends a fixed frame from UUIDs; the answer comes later through the data listener, matched on
     * its command code.
     */
    public void getCurrentTemp() {
        this.sendData(UUIDs.TEMP_READ_CURRENT_TEMP_VALUE);
    }

    /**
     * Starts the stored-reading sync: the count reply sets mTempTotalNumber and requests group 1,
     * and each group reply requests the next.
     */
    public void getTempNumber() {
        this.sendData(UUIDs.TEMP_READ_TEMP_NUMBERS);
    }

    public void getOneGroupTemp() {
        this.sendData(UUIDs.TEMP_READ_SAVE_TEMP_VALUE);
    }

    /**
     * The index fills one byte only up to 255: 10 becomes "0a" and gives the frame FF0E010aFE.
     */
    public void getGroupTemp(int index) {
        String indexString =null;
        indexString = Integer.toHexString(index);
        if(indexString.length() == 1) {
            indexString = "0"+indexString;
        }
        log("读取第"+indexString + "组数据");
        String groupTempString = "FF0E01"+indexString+"FE";
        this.sendData(BleUtil.hexStr2Bytes(groupTempString));
    }

    public void getCurrentDate() {
        this.sendData(UUIDs.TEMP_READ_DEVICE_DATE);
    }
    
    public void getCurrentTime() {
        this.sendData(UUIDs.TEMP_READ_DEVICE_TIME);
    }
    
    public void getSaveTempStartDate() {
        this.sendData(UUIDs.TEMP_READ_SAVE_TEMP_START_DATE);
    }
    
    public void getSaveTempStartTime() {
        this.sendData(UUIDs.TEMP_READ_SAVE_TEMP_START_TIME);
    }

    public void getBattery() {
        this.sendData(UUIDs.TEMP_READ_BATTERY_VALUE);
    }
    
    public void getHardwareVersion() {
        this.sendData(UUIDs.TEMP_READ_HARDWARE_VERSION);
    }
    
    public void getRomVersion() {
        this.sendData(UUIDs.TEMP_READ_ROM_VERSION);
    }
    
    public void getDeviceInformation() {
        this.sendData(UUIDs.TEMP_READ_DEVICE_INFORMATION);
    }
    
    public void getDeviceName() {
    	
    }
    
    public void getFactory() {
    	
    }
    
    /**
     * When started through scan(), onScanStart runs on the executor thread and onScanFinish runs
     * on the main thread through mHandler.
     */
    public interface BluetoothScanListener {
    	void onScanStart();
    	void onScanning(Device dev);
    	void onScanFinish();
    }
    
    /**
     * Apart from onNotFound, which connectSync sends, these are called from the GATT callback.
     */
    public interface BluetoothConnectListener {
    	void onNotFound();
    	void onConnecting();
    	void onDisConnecting();
    	void onConnect();
    	void onDisConnect();
    }
    
    /**
     * Called from the state receiver, or directly from enable when Bluetooth is already on.
     */
    public interface BluetoothOpenListener {
    	void onClosing();
    	void onClose();
    	void onOpening();
    	void onOpen();
    }
    
    //获取每种数据回调
    public interface BluetoothDataListener {
    	/**
    	 * Called from GATT callback threads as read() decodes each reply; callers that touch UI
    	 * state must switch threads themselves.
    	 */
    	void onGetCurrentTemp(float temperature);
    	void onGetBattery(int battery);
    	void onGetDeviceName(String name);
    	void onGetFactoryName(String name);
    	void onGetCurrentDate(long date);  //  当前日期
    	void onGetCurrentTime(String time); // 设备时间
    	void onGetSaveTempStartDate(long date);
    	void onGetSaveTempStartTime(String time);
    	void onGetDeviceInformation(String inf);
    	void onGetRomVersion(String version);
    	void onGetHardwareVersion(String version);
    	void onGetSaveTempNumber(int size);
    	/**
    	 * Called once per stored group during the sync chain.
    	 */
    	void onGetGroupTemp(List<Integer> list);

        void onStartMonitor(String otherData);
        void onStopMonitor(String otherData);
        void onSetMonitorLength(String otherData);
        void onSetCalibrationValue(String otherData);
        void onGetCalibrationValue(String otherData);

        /**
         * Receives acknowledgements of setting commands as a label followed by the reply's hex.
         */
        void onReturnOtherDate(String otherDate);
        void onReceiveFailed(String failInf);
    }
}
