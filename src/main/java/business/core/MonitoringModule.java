/*
 * Drives a Bluetooth thermometer through the SDK's BluetoothManager and turns its callbacks into
 * stored readings, alarm flags and UI listener calls. init must run once with the Application
 * before any other call: it creates the Handler, the manager and the buffer map, and registers
 * this object as the manager's connect and data listener, so the overriding on... methods are SDK
 * callbacks. Two modes share the state fields: startMonitorOnce and startMonitor set the
 * temperature type, state and once flag, reset temperatures and start a Timer that polls the
 * device every ten seconds, and stopMonitor saves a final value, stops the device and clears the
 * alarm flags. Readings arrive in onGetCurrentTemp as tenths of a degree, raise the peak and set
 * alarm levels; insertTemp writes single-measurement peaks at once and buffers care readings that
 * threeMinuteAverageTemp averages, stores and uploads. getCurrentActivityState maps connection,
 * mode and peak onto a screen state.
 */
package business.core;

import android.app.Application;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Vibrator;

import business.core.listener.OnBluetoothBindStatusListener;
import business.core.listener.OnDeviceSaveTempReturnDataListener;
import business.core.listener.OnLowBatteryWarningListener;
import business.core.listener.OnStartMonitorStateListener;
import business.core.listener.OnTemperatureUpdateListener;
import business.db.DatabaseManager;
import business.db.obj.DbTemp;
import business.db.obj.DbThermoMonitor;
import business.net.Uploader;
import business.util.BusinessUtil;
import business.util.Constant;
import business.util.SPreferences;

import com.valnofen.temperature_monitor.business.R;
import com.velnozo.ln.Ln;
import com.aldatix.thermometer_sdk_4.BluetoothManager;
import com.aldatix.thermometer_sdk_4.Device;
import com.aldatix.thermometer_sdk_4.OnBluetoothConnectStateListener;
import com.aldatix.thermometer_sdk_4.OnBluetoothGetDataListener;
import com.aldatix.thermometer_sdk_4.Temperature;
import com.aldatix.thermometer_sdk_4.constant.FailureCause;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 体温模块
 */

public class MonitoringModule implements TempModuleInterface, OnBluetoothConnectStateListener, OnBluetoothGetDataListener {

    /**
     * Device name filter passed to scan by bindDevices and onOpen; onScanning then connects to the
     * device the scan reports and saves its address.
     */
    private static final String BT_NAME = "aigo MH01";     //蓝牙名称

    /**
     * Set only by init. getInstance passes it to the constructor, which ignores it, so it is null
     * until init runs and every SPreferences, Vibrator and MediaPlayer call needs init first.
     */
    private static Context mContext;

    /**
     * Created in init without a Looper argument, so it is bound to the thread that called init;
     * listener callbacks and media player work posted through it run on that thread.
     */
    private Handler mHandler;
    /**
     * Care readings keyed by monitor id, filled by insertTemp since the last three-minute mark;
     * threeMinuteAverageTemp averages each list, writes one row per id and clears the whole map.
     */
    private Map<Integer, List<DbTemp>> mTempsStore;
    /**
     * The timer tasks call this listener without a null check, so it must be registered before
     * startMonitorOnce or startMonitor.
     */
    private OnTemperatureUpdateListener mOnTemperatureUpdateListener;
    /**
     * Scan and connection callbacks call this listener without a null check, so it must be set
     * before bindDevices, directConnect or onOpen starts a scan.
     */
    private OnBluetoothBindStatusListener mOnBluetoothBindStatusListener;
    private OnLowBatteryWarningListener mOnLowBatteryWarningListener;
    /**
     * Checked for null before each use, so leaving it unset only skips the notification.
     */
    private OnDeviceSaveTempReturnDataListener mOnDeviceSaveTempReturnDataListener;
    private OnStartMonitorStateListener mOnStartMonitorStateListener;
    /**
     * Obtained and initialised in init; every device command in this class goes through it, and
     * its replies come back to this object's callbacks.
     */
    private BluetoothManager mBluetoothManager;

    /**
     * Set false by bindDevices and directConnect and true by cancelConnect.
     */
    private boolean mCancelConnectState;//是否取消连接
    //判断弹出界面是否活动:
    private boolean mBluetoothPopupsActivityState; //蓝牙连接弹框是否在活动
    /**
     * Only stored and returned through its setter and getter; nothing else in this class reads it.
     */
    private boolean mTempPopupsActivityState; //温度测量弹框是否在活动
    /**
     * Only stored and returned; no logic here branches on it.
     */
    private int appLocation;//应用停留在哪一层

    // 数据报警状态
    private boolean isWarned = false;
    // 第一级数据报警状态
    private boolean isWarned1 = false;
    // 第二级数据报警状态
    private boolean isWarned2 = false;
    // 第三级数据报警状态
    private boolean isWarned3 = false;
    // 第四级数据报警状态
    private boolean isWarned4 = false;
    // 第五级数据报警状态
    private boolean isWarned5 = false;

    /**
     * Tenths of a degree, so 385 is 38.5 °C; raised by onGetCurrentTemp and
     * onGetDeviceSaveTempList, capped at 420, and reset to 0 only by initializeTemp.
     */
    private int mHighestTemp = 0;
    /**
     * Latest reading in tenths, capped at 420 by onGetCurrentTemp; 0 until the first reply after
     * initializeTemp.
     */
    private int mCurrentTemp = 0;
    /**
     * MONITOR_STATE_NO_MONITOR after a single measurement starts, after a stop or after a reset;
     * then care mode, care warning mode and care finished. threeMinuteAverageTemp, the alarm
     * levels and getCurrentActivityState all branch on these values.
     */
    private int mMonitoringState = Constant.MONITOR_STATE_NO_MONITOR;

    //是否为初始状态
    private boolean isInitialState = true;

    //断开连接后收到的设备存储温度是否可用
    private boolean isUsefulTemp = false;

    /**
     * Singletons fetched in init; getCurrentMonitor decides whose id readings are stored under.
     */
    private static MonitorModule mMonitorModule;
    private static DatabaseManager mDatabaseManager;
    /**
     * Lazily created instance returned by getInstance; onConnectBreak reads the monitor state
     * through it.
     */
    private static MonitoringModule mMonitoringModule;

    /**
     * At most one polling timer: both start methods cancel the previous one before scheduling, and
     * stopMonitor cancels it. Its tasks run on the Timer's own background thread, not on the
     * Handler's thread.
     */
    private Timer mTimer;

    //温度获取类型
    private int tempType;

    /**
     * 单测-监测一次
     */
    private boolean isMonitorOnce;
    /**
     * 结束看护倒计时状态
     */
    private boolean isCountdownToEnd;
    /**
     * Wall-clock seconds at the last startMonitor; getMonitorTime subtracts it from the current
     * time.
     */
    private long monitorTime;

    /**
     * Player created by the latest soundPlay call with type 1 to 3; released on type 4, on a new
     * type 1 to 3, or after an error.
     */
    private MediaPlayer mediaPlayer;

    /**
     * All setup happens in init; the context argument is not used.
     */
    private MonitoringModule(Context context) {
    }

    /**
     * 获得单例对象
     *
     * @return 体温模块单例对象
     */
    public static MonitoringModule getInstance() {
        // Created on first call; whichever caller comes first creates it, and it is the only
        // instance stored here.
        if (mMonitoringModule == null) {
            mMonitoringModule = new MonitoringModule(mContext);
        }
        return mMonitoringModule;
    }

    /**
     * 初始化
     *
     * @param application 上下文
     */
    public void init(Application application) {
        // Must run before any other method; the fields created below are used without checks
        // elsewhere.
        Ln.d("MonitoringModule:init");
        mContext = application;
        // Bound to the calling thread's Looper, so calling init on the main thread makes posted
        // listener callbacks run on the main thread.
        mHandler = new Handler();
        mBluetoothManager = BluetoothManager.getInstance();
        mBluetoothManager.init(mContext);
        // Registering this object for both interfaces routes scan, connection and data events into
        // the overriding callbacks of this class.
        mBluetoothManager.setConnectListener(this);
        mBluetoothManager.setGetDataListener(this);
        // A fresh map each time init runs, so calling init again drops any buffered care readings.
        mTempsStore = new HashMap<>();
        mMonitorModule = MonitorModule.getInstance();
        mDatabaseManager = DatabaseManager.getInstance();
    }

    /**
     * 向数据库插入三分钟内的平均温度
     */
    public void threeMinuteAverageTemp() {
        // Meant to be called repeatedly. Each call samples once, and only calls that land on a
        // three-minute boundary, as judged by BusinessUtil.isThreeMinuteMark, write averages and
        // upload.
        long time = System.currentTimeMillis();
        // One timestamp serves the buffered sample, the three-minute check and the date of each
        // average row, so they all agree.
        Ln.d("当前时间:" + time);

        //读取电池电量
        if (null != mBluetoothManager) {
            // Only sends the request; the value arrives later in onGetBattery, which caches it and
            // notifies the low-battery listener.
            mBluetoothManager.getBattery();
        }

        // Only plain care mode buffers a sample here; the care warning state and single
        // measurements add nothing to the buffer.
        if (getMonitorState() == Constant.MONITOR_STATE_START_MONITOR) {
            if (mMonitorModule.getCurrentMonitor() != null) {

                Ln.d("MonitoringModule:monitorID:"+mMonitorModule.getCurrentMonitor().getMonitorId() + ",mCurrentTemp");
                // insertTemp drops values below 350, so the 0 left by initializeTemp before the
                // first reply is never buffered.
                insertTemp(mMonitorModule.getCurrentMonitor().getMonitorId(), mCurrentTemp, time,
                        Constant.DB_MONITOR_TEMP_TYPE, Constant.DB_STATUS_INSERT);
            }
        }

        // Only a call made at a three-minute mark writes averages and uploads; other calls only
        // sample.
        boolean isThreeMinuteMark = BusinessUtil.isThreeMinuteMark(time);
        Ln.d("是否为三分钟:" + isThreeMinuteMark);
        if (isThreeMinuteMark) {
            // Each monitor id in the buffer gets its own average row.
            Iterator<Integer> iterator = mTempsStore.keySet().iterator();
            Ln.d("是否有数据:" + (iterator.hasNext()));
            while (iterator.hasNext()) {
                int personId = iterator.next();
                List<DbTemp> temps = mTempsStore.get(personId);
                if (temps != null && !temps.isEmpty()) {
                    int temp = 0;
                    for (DbTemp dbTemp : temps) {
                        temp += dbTemp.getTemp();
                    }
                    // Integer division truncates: samples 368, 369 and 371 sum to 1108, and 1108 /
                    // 3 gives 369.
                    temp = temp / temps.size();
                    Ln.d("三分钟内的平均温度:" + temp);

                    // Written straight to the database instead of through insertTemp, which would
                    // buffer a care-type row again rather than store it.
                    DbTemp dbTemp = new DbTemp();
                    dbTemp.setMonitorId(personId);
                    dbTemp.setTemp(temp);
                    dbTemp.setStatus(Constant.DB_STATUS_INSERT);
                    dbTemp.setDate(time);
                    //平均温度：
                    dbTemp.setType(Constant.DB_MONITOR_TEMP_TYPE);
                    // 三分钟平均温度
                    mDatabaseManager.insertTemp(dbTemp);
                }
            }
            // Cleared after all ids are written so the next window starts empty; ids with empty
            // lists are dropped as well.
            mTempsStore.clear();

            // 三分钟上传一次
            Uploader.upload(mContext, Constant.UPLOADER_ALL);
        }
    }


    /**
     * @return 是否绑定过
     */
    public boolean isBondSuccess() {
        // 查看本地是否存储了MAC地址
        String mMacAddressStr = SPreferences.getString(mContext, Constant.MAC_ADDRESS, "");
        // True only when a non-empty address has been saved, which onScanning does; unbindDevices,
        // cancelConnect and stopScan remove it.
        Ln.d("mMacAddressStr:" + mMacAddressStr);
        return (mMacAddressStr != null && !mMacAddressStr.isEmpty());
    }


    /**
     * @return 是否连接中
     */
    public boolean isConnect() {
        // Delegates to the SDK manager, which only exists after init.
        return mBluetoothManager.isConnect();
    }

    /**
     * @return 是否绑定中
     */
    public boolean isConnecting() {
        return mBluetoothManager.isConnecting();
    }

    /**
     * 扫描并绑定设备
     */
    public void bindDevices() {
        // Clearing the cancel flag and scanning by name starts the bind chain that onScanning
        // finishes by stopping the scan, connecting and saving the address.
        Ln.d("绑定连接");
        setCancelConnectStatus(false);
        mBluetoothManager.scan(BT_NAME);
    }

    /**
     * 解绑
     */
    public void unbindDevices() {
        // Disconnects and forgets the address, so the next directConnect falls back to a scan.
        mBluetoothManager.disconnect();
        SPreferences.remove(mContext, Constant.MAC_ADDRESS);
    }

    /**
     * 取消连接
     */
    public void cancelConnect() {
        // Marks the attempt as cancelled before stopScan halts the scan and removes the saved
        // address.
        setCancelConnectStatus(true);
        stopScan();
        SPreferences.remove(mContext, Constant.MAC_ADDRESS);
    }

    /**
     * 设置是否取消连接
     *
     * @param bluetoothCancelConnectStatus 是否取消连接状态
     */
    private void setCancelConnectStatus(boolean bluetoothCancelConnectStatus) {
        mCancelConnectState = bluetoothCancelConnectStatus;
    }

    /**
     * 获取是否取消连接
     *
     * @return true:取消连接，false:不是取消连接
     */
    private boolean getCancelConnectState() {
        return mCancelConnectState;
    }

    /**
     * 设置蓝牙连接弹框是否在活动
     *
     * @param bluetoothPopupsActivityState true 在活动，false 不在活动
     */
    public void setBluetoothPopupsActivityState(boolean bluetoothPopupsActivityState) {
        mBluetoothPopupsActivityState = bluetoothPopupsActivityState;
    }

    /**
     * 获取蓝牙连接弹框是否在活动
     *
     * @return true 在活动，false 不在活动
     */
    public boolean getBluetoothPopupsActivityState() {
        return mBluetoothPopupsActivityState;
    }

    /**
     * 设置温度测量弹框是否在活动
     *
     * @param state true 在活动，false 不在活动
     */
    public void setTempPopupsActivityState(boolean state) {
        mTempPopupsActivityState = state;
    }

    public void setAppLocation(int location) {
        appLocation = location;
    }

    public int getAppLocation() {
        return appLocation;
    }

    /**
     * 获取温度测量弹框是否在活动
     *
     * @return true 在活动，false 不在活动
     */
    public boolean getTempPopupsActivityState() {
        return mTempPopupsActivityState;
    }

    /**
     * 直接连接已保存的设备，没有保存地址时先进行扫描
     */
    public void directConnect() {
        Ln.d("直接绑定");
        setCancelConnectStatus(false);
        // 查看本地存储的MAC地址
        String mMacAddressStr = SPreferences.getString(mContext, Constant.MAC_ADDRESS, null);
        if (mMacAddressStr != null && !mMacAddressStr.isEmpty()) {
            // Connects straight to the saved address without scanning; results arrive through
            // onConnecting, onConnected or onConnectFailed.
            mBluetoothManager.connect(mMacAddressStr);
        } else {
            Ln.d("MAC地址为空,请先进行一次扫描连接");
            // With no saved address, bindDevices scans, and onScanning then connects and saves the
            // address for later calls.
            bindDevices();
        }
    }

    /**
     * 停止扫描并清除保存的MAC地址
     */
    public void stopScan() {
        // Removing the address here means onClose and cancelConnect also forget the bound device,
        // and isBondSuccess then returns false.
        mBluetoothManager.stopScan();
        SPreferences.remove(mContext, Constant.MAC_ADDRESS);
    }

    /**
     * 控制手机振动
     */
    public void openVibrate() {
        // One vibration of 5000 ms; closeVibrate can cancel it earlier.
        Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(5000);
    }

    /**
     * 关闭手机振动
     */
    public void closeVibrate() {
        Vibrator vib = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
        vib.cancel();
    }

    /**
     * 获取温度获取类型
     *
     * @return 温度类型
     */
    private int getTempType() {
        // Chooses insertTemp's branch: startMonitorOnce sets the once type, startMonitor the care
        // type, stopMonitor the no-temp type.
        return tempType;
    }

    /**
     * 设置温度获取方式
     *
     * @param tempType 温度获取类型
     */
    private void setTempType(int tempType) {
        this.tempType = tempType;
    }

    /**
     * 设置模块状态
     *
     * @param monitoringState 模块状态
     */
    public void setMonitorState(int monitoringState) {
        // Any value is accepted without checks; stopMonitor, startMonitor, startMonitorOnce and
        // setIsChangeMonitor also write this state.
        mMonitoringState = monitoringState;
    }

    /**
     * 获取模块状态
     *
     * @return 模块状态
     */
    public int getMonitorState() {
        return mMonitoringState;
    }

    public void setTempIsUseful(boolean usefulTemp) {
        // onConnectBreak sets this true in once mode; onGetDeviceSaveTempList stores the
        // stored-reading peak only while it is true, and only this setter sets it back to false.
        this.isUsefulTemp = usefulTemp;
    }

    public boolean isUsefulTemp() {
        return isUsefulTemp;
    }

    /**
     * @param onceState 是否为监测一次
     */
    public void setMonitorOnceState(boolean onceState) {
        // Set by startMonitorOnce and cleared by startMonitor and stopMonitor; onConnectBreak and
        // getCurrentActivityState branch on it.
        this.isMonitorOnce = onceState;
    }

    /**
     * @return 是否为监测一次
     */
    public boolean getMonitorOnceState() {
        return isMonitorOnce;
    }


    /**
     * @param state 是否结束看护倒计时
     */
    public void setCountdownToEndState(boolean state) {
        // Set false by startMonitorOnce and true by stopMonitor; this class reads it only through
        // the getter.
        this.isCountdownToEnd = state;
    }

    /**
     * @return 是否结束看护倒计时
     */
    public boolean getCountdownToEndState() {
        return isCountdownToEnd;
    }

    /**
     * 插入体温
     *
     * @param monitorId 监控人id
     * @param temp      体温
     * @param date      日期
     * @param type      类型
     * @param status    状态
     */
    private void insertTemp(int monitorId, int temp, long date, int type, int status) {
        // Readings below 350 (35.0 °C) are dropped for every type. A single measurement is written
        // at once as the highest temperature, a care reading is buffered for the three-minute
        // average, and DB_NO_TEMP_TYPE stores nothing.
        if (temp >= 350) {
            // The record is filled from the arguments first; the once branch below then replaces
            // its temperature.
            Ln.d("MonitoringModule:insertTemp:monitorId:" + monitorId + ",temp:" + temp + ",time:" + date + ",type:" + type + ",status:" + status);
            DbTemp dbTemp = new DbTemp();
            dbTemp.setMonitorId(monitorId);
            dbTemp.setTemp(temp);
            dbTemp.setDate(date);
            dbTemp.setType(type);
            dbTemp.setStatus(status);
            Ln.d("insertTemp:DbTemp：" + dbTemp.toString());
            if (type != Constant.DB_NO_TEMP_TYPE) {
                // Example for the once branch: with mHighestTemp 385, getHighestTemp gives 38.5f
                // and times 10 gives 385, so the stored row holds the peak, whatever temp was
                // passed in, as long as that temp passed the 350 check.
                if (type == Constant.DB_MONITOR_ONCE_TEMP_TYPE) {
                    // 单测温度
                    dbTemp.setTemp((int) (getHighestTemp() * 10));
                    mDatabaseManager.insertTemp(dbTemp);
                    // Uploaded immediately, unlike care readings, which are uploaded only at
                    // three-minute marks.
                    Uploader.upload(mContext, Constant.UPLOADER_UPLOAD_TEMP);
                    Ln.d("向数据库中插入温度");
                } else if (type == Constant.DB_MONITOR_TEMP_TYPE) {
                    // Get-or-create: a new list is made for an unseen id, and put stores it; for
                    // an existing list put changes nothing.
                    List<DbTemp> dbTemps = mTempsStore.get(monitorId);
                    if (dbTemps == null) {
                        dbTemps = new ArrayList<>();
                    }
                    dbTemps.add(dbTemp);
                    mTempsStore.put(monitorId, dbTemps);
                    Ln.d("向内存中插入温度");
                }
            }
        } else {
            // Reached for any value below 350, not only 0.
            Ln.d("测量温度为0℃，不存入数据库中。");
        }
    }

    /**
     * 温度初始化
     */
    private void initializeTemp() {
        // Both go back to 0, so peak tracking restarts and getCurrentActivityState treats the
        // session as having no reading above 350.
        mCurrentTemp = 0;
        mHighestTemp = 0;
    }

    /**
     * Single measurement: no care state, the once flag set, temperatures reset, and
     * setMonitorLength(true) sent to the device.
     */
    public void startMonitorOnce() {
        Ln.d("监测一次");

        // The type, state and flags are set before the device command, so replies arriving
        // afterwards are handled as a single measurement.
        setTempType(Constant.DB_MONITOR_ONCE_TEMP_TYPE);
        setMonitorState(Constant.MONITOR_STATE_NO_MONITOR);
        setMonitorOnceState(true);
        setCountdownToEndState(false);
        initializeTemp();
        // Leaving the initial state makes getCurrentActivityState report the measurement screens
        // instead of ACTIVITY_STATE_INITIAL_STATE.
        isInitialState = false;
        //发送指令
        mBluetoothManager.setMonitorLength(true);

        // 每10s读取一次当前温度
        if (mTimer != null) {
            // Cancelling first keeps only one polling task alive.
            mTimer.cancel();
            mTimer = null;
        }
        // First poll after 10 s, then every 10 s.
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (null == mBluetoothManager) {
                    Ln.d("MonitoringModule:startMonitorOnce:mBluetoothManager == null");
                }
                // Only sends a request; the reply updates mCurrentTemp later in onGetCurrentTemp,
                // so the listener below gets the value from the last reply already received, with
                // the isWarned flag that reply set.
                mBluetoothManager.getCurrentTemp();
                // Runs on the Timer thread, so the listener is called off the Handler's thread.
                mOnTemperatureUpdateListener.onTempUpdate(mCurrentTemp, isWarned);
                Ln.d("MonitoringModule:startMonitorOnce:获取一次数据");
            }
        }, 10000, 10000);
    }

    /**
     * 开始看护
     */
    public void startMonitor() {
        Ln.d("MonitoringModule:开始看护");

        // 记录开始测量的绝对时间
        monitorTime = System.currentTimeMillis() / 1000;

        // Care type makes insertTemp buffer readings for the three-minute averages instead of
        // writing them at once.
        setTempType(Constant.DB_MONITOR_TEMP_TYPE);
        // 初始值
        initializeTemp();

        // isInitialState is left as it is here, unlike startMonitorOnce.
        setMonitorState(Constant.MONITOR_STATE_START_MONITOR);

        setMonitorOnceState(false);

        // Failures come back through onReceiveFailed, which notifies the start listener and stops
        // the device.
        mBluetoothManager.setMonitorLength(false);

        // 每10s读取一次当前温度
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
            Ln.d("MonitoringModule:mTimer = null");
        }
        mTimer = new Timer();
        // First poll after 1 s, then every 10 s.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (mBluetoothManager == null) {
                    Ln.d("MonitoringModule:startMonitor:mBluetoothManager == null");
                }
                mBluetoothManager.getCurrentTemp();
                mOnTemperatureUpdateListener.onTempUpdate(mCurrentTemp, isWarned);
                Ln.d("MonitoringModule:mTimer");
            }
        }, 1000, 10000);
    }

    /**
     * 停止监测
     */
    public void stopMonitor() {
        // Milliseconds, the same scale as the dates in the other stored rows.
        long time = System.currentTimeMillis();

        // Without a current monitor nothing is saved and the state is left as it is, but the
        // flags, timer and device are still reset below.
        if (mMonitorModule.getCurrentMonitor() != null) {
            // The previous state is kept because the next line overwrites it, and the branches
            // below depend on the mode the session was in.
            int state = getMonitorState();
            // A single measurement ends in the no-monitor state; the care branches below replace
            // it with the stop state.
            setMonitorState(Constant.MONITOR_STATE_NO_MONITOR);
            // In once mode the peak is stored with the current temp type, still the once type here.
            // insertTemp turns that into an immediate database write and upload.
            if (getMonitorOnceState()) {
                // 保存最高温度
                Ln.d("MonitoringModule:stopMonitor:结束监测:单侧测量");
                insertTemp(mMonitorModule.getCurrentMonitor().getMonitorId(),
                        mHighestTemp, time, getTempType(), Constant.DB_STATUS_INSERT);
            }

            // In care mode the care type is still set, so this last reading joins the buffer that
            // the next three-minute mark averages rather than being written directly.
            if (state == Constant.MONITOR_STATE_START_MONITOR) {
                // 看护模式结束监测
                Ln.d("MonitoringModule:stopMonitor:结束监测:看护模式");
                insertTemp(mMonitorModule.getCurrentMonitor().getMonitorId(),
                        mCurrentTemp, time, getTempType(), Constant.DB_STATUS_INSERT);
                setMonitorState(Constant.MONITOR_STATE_STOP_MONITOR);
            }

            if (state == Constant.MONITOR_STATE_START_MONITOR_WARNING) {
                // 预警模式结束监测
                Ln.d("MonitoringModule:stopMonitor:结束监测:看护预警模式");
                insertTemp(mMonitorModule.getCurrentMonitor().getMonitorId(),
                        mCurrentTemp, time, getTempType(), Constant.DB_STATUS_INSERT);
                setMonitorState(Constant.MONITOR_STATE_STOP_MONITOR);
            }
            // Logged on every path through this branch, not only for other modes.
            Ln.d("MonitoringModule:stopMonitor:结束监测:其他模式");
        } else {
            Ln.d("MonitoringModule:stopMonitor:结束监测:当前检测人为空");
        }

        // Clearing the once flag stops onConnectBreak treating later disconnects as
        // single-measurement ones.
        setMonitorOnceState(false);
        setCountdownToEndState(true);
        // Must come after the inserts above. DB_NO_TEMP_TYPE makes insertTemp store nothing, so
        // setting it earlier would drop the final record.
        setTempType(Constant.DB_NO_TEMP_TYPE);

        // 停止测量
        mBluetoothManager.stopMonitor();
        // 取消定时器
        if (mTimer != null) {
            Ln.d("结束监测");
            mTimer.cancel();
            mTimer = null;
        }


        // All alarm levels are re-armed, so the next session can raise each level again.
        isWarned = false;
        isWarned1 = false;
        isWarned2 = false;
        isWarned3 = false;
        isWarned4 = false;
        isWarned5 = false;
    }


    /**
     * 获取看护时长
     *
     * @return 监测时间
     */
    public int getMonitorTime() {
        // Example: monitorTime 1000 and now 1179 give 179 s, and 179 / 60 is 2 minutes, truncated.
        // monitorTime is 0 until startMonitor runs, so the result then counts from the epoch.
        long endTime = System.currentTimeMillis() / 1000;
        int minute = (int) (endTime - monitorTime) / 60;
        Ln.d("MonitoringModule:获取看护时长:" + minute + "分钟");
        return minute;
    }


    /**
     * 清除体温数据
     */
    public void clearData() {
        // Delegates to stopMonitor only, so it saves and stops as stopMonitor does and leaves the
        // buffer and the highest temperature untouched.
        stopMonitor();
    }

    /**
     * 获取电池电量
     *
     * @return 电池电量
     */
    public int getBattery() {
        // Value cached by onGetBattery; 0 until the first report.
        return SPreferences.getInt(mContext, Constant.SP_BATTERY, 0);
    }

    /**
     * 获取固件版本号
     *
     * @return 固件版本号
     */
    public String getFirmwareVersion() {
        // Default returned until onGetRomVersion stores the device's value.
        return SPreferences.getString(mContext, Constant.SP_FIRMWARE_VERSION, "1.0");
    }

    /**
     * 获取硬件版本号
     *
     * @return 硬件版本号
     */
    public String getHardwareVersion() {
        // Default returned until onGetHardwareVersion stores the device's value.
        return SPreferences.getString(mContext, Constant.SP_HARDWARE_VERSION, "ECG-1");
    }


    /**
     * 根据月龄获取默认警戒温度
     *
     * @param age 月龄
     * @return 温度警戒值
     */
    public List<Integer> getDefaultWarnTemperature(int age) {


        // Age is in months and levels are in tenths. Only the 0 to 24 band has a fourth level, so
        // the list has four entries there and three elsewhere; a negative age matches no band and
        // gives three zeros.
        List<Integer> list = new ArrayList<>();
        int warning1 = 0;
        int warning2 = 0;
        int warning3 = 0;
        int warning4 = 0;

        // Bands are 0 to 24, 25 to 60, 61 to 144, 145 to 216, 217 to 468, 469 to 720 and above 720
        // months. Example: age 30 gives 371, 381 and 390.
        if (age >= 0 && age <= 24) {
            warning1 = 375;
            warning2 = 381;
            warning3 = 385;
            warning4 = 395;
        } else if (age > 24 && age <= 60) {
            warning1 = 371;
            warning2 = 381;
            warning3 = 390;
        } else if (age > 60 && age <= 144) {
            warning1 = 373;
            warning2 = 381;
            warning3 = 390;
        } else if (age > 144 && age <= 216) {
            warning1 = 371;
            warning2 = 381;
            warning3 = 390;
        } else if (age > 216 && age <= 468) {
            warning1 = 375;
            warning2 = 381;
            warning3 = 390;
        } else if (age > 468 && age <= 720) {
            warning1 = 375;
            warning2 = 381;
            warning3 = 390;
        } else if (age > 720) {
            warning1 = 373;
            warning2 = 381;
            warning3 = 390;
        }

        list.add(warning1);
        list.add(warning2);
        list.add(warning3);
        // Adding the fourth value only when non-zero makes the list size tell callers whether a
        // fourth level exists; onGetCurrentTemp checks size 4.
        if (warning4 != 0) {
            list.add(warning4);
        }
        return list;
    }

    /**
     * 根据当前的月龄和当前体温 获取到当前体温下对应的 提示语
     *
     * @param month 月龄
     * @param temp  当前体温
     * @return 对应提示语
     */
    public String getPromptInfoWithTemperature(int month, int temp) {
        // The age bands are those of getDefaultWarnTemperature. Returns null only for a negative
        // month. Temperatures are in tenths, so 375 is 37.5 °C.
        String prompt = null;
        if (month >= 0 && month <= 24) {
            if (temp < 350) {
                prompt = "体温看护中,请您放心的陪伴吧。";
            } else if (temp >= 350 && temp < 369) {
                prompt = "体温看护中,请您放心的陪伴吧。";
            } else if (temp >= 369 && temp <= 374) {
                prompt = "宝宝的体温很正常,请不用担心~";
            } else if (temp >= 375 && temp <= 380) {
                // Example: month 12 and temp 382 skip this branch and take the 381 to 384 one
                // below.
                prompt = "宝宝有点儿低烧,要注意观察哦~";
            } else if (temp >= 381 && temp <= 384) {
                prompt = "宝宝有点儿发烧,试试物理降温哦~";
            } else if (temp >= 385 && temp <= 394) {
                prompt = "宝宝发烧了,该吃药了。";
            } else if (temp >= 395) {
                prompt = "宝宝发高烧了,快带宝宝去医院吧！";
            }
        } else if (month > 24 && month <= 60) {
            if (temp < 350) {
                prompt = "体温看护中,请您放心的陪伴吧。";
            } else if (temp >= 350 && temp <= 361) {
                prompt = "体温看护中,请您放心的陪伴吧。";
            } else if (temp >= 362 && temp <= 370) {
                prompt = "孩子的体温很正常,请不用担心~";
            } else if (temp >= 371 && temp <= 380) {
                prompt = "孩子发低烧了,记得随时观察。";
            } else if (temp >= 381 && temp <= 390) {
                prompt = "孩子发烧了,家里有没有发烧药？";
            } else if (temp > 390) {
                prompt = "孩子发高烧了,如果服药不管用的话快去医院吧！";
            }
        } else if (month > 60 && month <= 144) {
            if (temp < 350) {
                prompt = "体温看护中,请您放心的陪伴吧。";
            } else if (temp >= 350 && temp <= 358) {
                prompt = "体温看护中,请您放心的陪伴吧。";
            } else if (temp >= 359 && temp <= 372) {
                prompt = "体温正常,很健康哦~";
            } else if (temp >= 373 && temp <= 380) {
                prompt = "有点儿低烧,注意休息。";
            } else if (temp >= 381 && temp <= 390) {
                prompt = "发烧警报,在家休息吧。";
            } else if (temp > 390) {
                prompt = "高烧警报,建议到医院就诊。";
            }
        } else if (month > 144 && month <= 216) {
            if (temp < 350) {
                prompt = "体温看护中,请您放心的陪伴吧。";
            } else if (temp >= 350 && temp <= 359) {
                prompt = "体温看护中,请您放心的陪伴吧。";
            } else if (temp >= 360 && temp <= 370) {
                prompt = "体温正常。";
            } else if (temp >= 371 && temp <= 380) {
                prompt = "低烧,要适当休息。";
            } else if (temp >= 381 && temp <= 390) {
                prompt = "你发烧了,吃点儿发烧药吧。";
            } else if (temp > 390) {
                prompt = "高烧范围,建议就医。";
            }
        } else if (month > 216 && month <= 468) {
            if (temp < 350) {
                prompt = "体温看护中,请您放心的陪伴吧。";
            } else if (temp >= 350 && temp <= 359) {
                prompt = "体温看护中,请您放心的陪伴吧。。";
            } else if (temp >= 360 && temp <= 374) {
                prompt = "体温正常,要时常锻炼身体保持良好的状态哟。";
            } else if (temp >= 375 && temp <= 380) {
                prompt = "低烧了,用凉毛巾敷额头部位吧！注意保暖,不要吹风,多喝水。";
            } else if (temp >= 381 && temp <= 390) {
                prompt = "发烧成这样该吃药了,别硬挺啦！";
            } else if (temp > 390) {
                prompt = "温度太高啦！快去医院,在医生的建议下进行治疗哦。";
            }
        } else if (month > 468 && month <= 720) {
            if (temp < 350) {
                prompt = "体温看护中,请您放心的陪伴吧。";
            } else if (temp >= 350 && temp <= 359) {
                prompt = "体温看护中,请您放心的陪伴吧。";
            } else if (temp >= 360 && temp <= 374) {
                prompt = "您的体温正常,注意休息及锻炼身体,以保持健康体魄。";
            } else if (temp >= 375 && temp <= 380) {
                prompt = "您有一些低烧,请注意保暖,多喝水,适当休息。";
            } else if (temp >= 381 && temp <= 390) {
                prompt = "体温偏高,建议及时吃药或去医院就医。";
            } else if (temp > 390) {
                prompt = "您的体温已经属于高烧范围,建议及时到医院就医,在医生建议下进行治疗。";
            }
        } else if (month > 720) {
            if (temp < 350) {
                prompt = "体温看护中,请您放心的陪伴吧。";
            } else if (temp >= 350 && temp <= 359) {
                prompt = "体温看护中,请您放心的陪伴吧。";
            } else if (temp >= 360 && temp <= 374) {
                prompt = "体温正常,请您注意劳逸结合,做好保暖工作。";
            } else if (temp >= 375 && temp <= 380) {
                prompt = "您有一些低烧,建议吃药,不要在进行体力劳动。";
            } else if (temp >= 381 && temp <= 390) {
                prompt = "体温偏高,建议吃药并进行卧床休息,或去医院就医。";
            } else if (temp > 390) {
                prompt = "您的体温已经属于高烧范围,建议及时到医院就医,在医生建议下进行治疗。";
            }
        }
        return prompt;
    }

    /**
     * 四级报警温度开关状态
     *
     * @return 各级开关状态，1:打开，0:关闭
     */
    public List<Integer> getWarningSwitchStatusList() {
        int one = 0;
        int two = 0;
        int three = 0;
        int four = 0;
        List<Integer> warningSwitchStatusList = new ArrayList<>();
        // Each switch defaults to on when never saved; onGetCurrentTemp reads the same keys with
        // the same defaults.
        boolean mDefaultOneOpenRSP = SPreferences.getBoolean(mContext, Constant.SP_DEFAULT_ONE, true);
        boolean mDefaultTwoOpenRSP = SPreferences.getBoolean(mContext, Constant.SP_DEFAULT_TWO, true);
        boolean mDefaultThreeOpenRSP = SPreferences.getBoolean(mContext, Constant.SP_DEFAULT_THREE, true);
        boolean mDefaultFourOpenRSP = SPreferences.getBoolean(mContext, Constant.SP_DEFAULT_FOUR, true);
        if (mDefaultOneOpenRSP) {
            one = 1;
        }
        if (mDefaultTwoOpenRSP) {
            two = 1;
        }
        if (mDefaultThreeOpenRSP) {
            three = 1;
        }
        if (mDefaultFourOpenRSP) {
            four = 1;
        }
        Ln.d("getWarningSwitchStatusList:one:" + one + ",two:" + two + ",three:" + three + ",four:" + four);

        // List order is level one to four, each 1 for on and 0 for off.
        warningSwitchStatusList.add(one);
        warningSwitchStatusList.add(two);
        warningSwitchStatusList.add(three);
        warningSwitchStatusList.add(four);

        return warningSwitchStatusList;
    }

    /**
     * 初始化声音，并停止之前的播放，重新播放
     *
     * @param soundType 播放声音类型，4为停止播放
     */
    public void soundPlay(final int soundType) {
        // Type 4 only stops and releases the current player. Types 1 to 3 release the current
        // player and create a new one, and any other type replays whichever player was created
        // last.
        if (soundType >= 1 && soundType <= 3 && mediaPlayer != null) {
            // The old player is released before a new one replaces it.
            mediaPlayer.release();
        }
        if (soundType == 4) {
            // Stop and release run on the Handler's thread; the early return leaves the field
            // holding the released player.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (mediaPlayer != null) {
                            mediaPlayer.stop();
                            mediaPlayer.release();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            return;
        } else if (soundType == 1) {
            // Types 1, 2 and 3 each create a new player from their own raw sound resource.
            mediaPlayer = MediaPlayer.create(mContext, R.raw.one_high_temperature);
        } else if (soundType == 2) {
            mediaPlayer = MediaPlayer.create(mContext, R.raw.two_low_battery);
        } else if (soundType == 3) {
            mediaPlayer = MediaPlayer.create(mContext, R.raw.three_bluetooth_disconnect);
        }

        // 重新播放
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mediaPlayer != null) {
                        mediaPlayer.stop();
                        mediaPlayer.prepare();
                        mediaPlayer.start();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // On an error the player referenced by the field at that moment is released on the
        // Handler's thread. Returning false tells MediaPlayer the error was not handled, so it
        // then calls its completion listener.
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (mediaPlayer != null) {
                                mediaPlayer.release();
                            }
                        } catch (Exception e) {
                            Ln.d("TempModule:soundPlay:error:" + e);
                        }
                    }
                });
                return false;
            }
        });
    }

    /**
     * 设置温度变化监听器
     *
     * @param listener 温度变化监听器
     */
    @Override
    public void setOnTemperatureChangedListener(OnTemperatureUpdateListener listener) {
        mOnTemperatureUpdateListener = listener;
    }

    /**
     * 设置蓝牙绑定状态监听器
     *
     * @param listener 蓝牙绑定监听器
     */
    @Override
    public void setOnBluetoothBindStatusListener(OnBluetoothBindStatusListener listener) {
        mOnBluetoothBindStatusListener = listener;
    }

    /**
     * 低电量报警监听
     *
     * @param listener 低电量报警监听器
     */
    @Override
    public void setOnLowBatteryWarningListener(OnLowBatteryWarningListener listener) {
        mOnLowBatteryWarningListener = listener;
    }

    /**
     * 请求监听
     *
     * @param listener 读取设备中存储温度条数和时间的监听器
     */
    public void setOnDeviceSaveTempReturnDataListener(OnDeviceSaveTempReturnDataListener
                                                              listener) {
        mOnDeviceSaveTempReturnDataListener = listener;
    }

    /**
     * Checked for null before use in onStartMonitor and onReceiveFailed.
     */
    public void setOnStartMonitorStateListener(OnStartMonitorStateListener listener) {
        mOnStartMonitorStateListener = listener;
    }

    /**
     * 开始扫描
     */
    public void onOpen() {
        Ln.d("onOpen");
        // Unlike bindDevices, this scan leaves the cancel flag as it is.
        mBluetoothManager.scan(BT_NAME);
    }

    /**
     * 停止扫描
     */
    public void onClose() {
        Ln.d("onClose");
        // Also removes the saved address, as stopScan always does.
        stopScan();
    }

    /**
     * 开始扫描
     */
    @Override
    public void onScanStart() {
        Ln.d("开始扫描");
        // Scan start and scan stop both report onConnecting, so the UI sees both as part of
        // connecting.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mOnBluetoothBindStatusListener.onConnecting();
            }
        });
    }


    /**
     * 扫描中
     */
    @Override
    public void onScanning(Device device) {
        Ln.d("扫描...:device.toString():" + device.toString() + ",device.getAddress():" + device.getMacAddress());

        // The scan is stopped before connecting, and the address is saved before the connection
        // result is known, so a failed connection still leaves an address for isBondSuccess and
        // directConnect.
        String mMacAddressStr = device.getMacAddress();
        // 停止扫描
        mBluetoothManager.stopScan();
        // 连接设备
        mBluetoothManager.connect(mMacAddressStr);
        // 保存设备地址
        SPreferences.putString(mContext, Constant.MAC_ADDRESS, mMacAddressStr);
    }

    /**
     * 停止扫描
     */
    @Override
    public void onScanStop() {
        Ln.d("停止扫描");
        // Reports connecting rather than a result; success or failure comes later through
        // onConnected or onConnectFailed.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mOnBluetoothBindStatusListener.onConnecting();
            }
        });
    }


    /**
     * 未找到设备
     */
    @Override
    public void onScanNotFound() {
        Ln.d("未找到设备");
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The listener gets a fixed message for a scan that found nothing.
                mOnBluetoothBindStatusListener.onConnectFailed("未找到设备");
            }
        });
    }

    /**
     * 蓝牙未开启
     */
    @Override
    public void onBluetoothNotOpen() {

    }

    /**
     * 连接中
     */
    @Override
    public void onConnecting() {
        Ln.d("连接中...");
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Posted so the listener runs on the Handler's thread.
                mOnBluetoothBindStatusListener.onConnecting();
            }
        });
    }

    /**
     * 连接成功
     */
    @Override
    public void onConnected(Device device) {
        Ln.d("连接成功");

        //停止设备测量
        mBluetoothManager.stopMonitor();

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mOnBluetoothBindStatusListener.onConnectSuccess();
                if (mBluetoothManager != null) {
                    // Starts a request chain: onGetSaveTempNumber with count 0 sets the device
                    // date, onReturnSetCurrentDate asks for the hardware version,
                    // onGetHardwareVersion asks for the firmware version, and onGetRomVersion asks
                    // for the battery.
                    mBluetoothManager.getTempNumber();
                }
            }
        });
    }

    /**
     * 连接失败
     */
    @Override
    public void onConnectFailed(final String s) {
        Ln.d("连接失败:" + s);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The SDK's failure text is passed through unchanged.
                mOnBluetoothBindStatusListener.onConnectFailed(s);
            }
        });
    }

    /**
     * 连接断开
     */
    @Override
    public void onConnectBreak() {
        Ln.d("连接断开");
        // In single-measurement mode a disconnect only marks stored readings as usable, so the
        // peak from onGetDeviceSaveTempList is saved later; the UI is not told.
        if (!isMonitorOnce) {
            // 蓝牙断开
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // In any other mode the UI hears about the break first.
                    mOnBluetoothBindStatusListener.onConnectBreak("连接断开");
                }
            });
            // 不在看护或看护预警状态时结束监测
            if (mMonitoringModule.getMonitorState() != Constant.MONITOR_STATE_START_MONITOR
                    && mMonitoringModule.getMonitorState() != Constant.MONITOR_STATE_START_MONITOR_WARNING) {
                // Care and care warning sessions keep running across a break, timer included;
                // other states are stopped, which saves a once-mode peak and resets the flags.
                stopMonitor();
            }
        } else {
            isUsefulTemp = true;
        }
    }

    /**
     * 重置温度模块
     *
     * @param isInitialState 是否重置温度模块
     */
    public void setIsChangeMonitor(boolean isInitialState) {
        // Resets the state and temperatures. Passing true returns getCurrentActivityState to
        // ACTIVITY_STATE_INITIAL_STATE.
        setMonitorState(Constant.MONITOR_STATE_NO_MONITOR);
        // false keeps getCurrentActivityState on the measurement screens while the state and
        // temperatures are reset.
        this.isInitialState = isInitialState;
        //重置温度
        initializeTemp();
    }

    /**
     * 获取当前界面状态
     *
     * @return 界面状态
     */
    public int getCurrentActivityState() {
        //初始状态
        if (isInitialState) {
            // Reported until startMonitorOnce or setIsChangeMonitor(false) clears the flag;
            // startMonitor leaves it set.
            return Constant.ACTIVITY_STATE_INITIAL_STATE;
        } else {
            // Connected: once mode comes before the care states, and with none of them set the
            // peak chooses the countdown result. Example: a stopped single measurement with peak
            // 385 gives the countdown-with-monitor state.
            if (isConnect()) {
                if (getMonitorOnceState()) {
                    //监测一次
                    return Constant.ACTIVITY_STATE_CONNECT_MONITOR_ONCE;
                } else if (getMonitorState() == Constant.MONITOR_STATE_START_MONITOR) {
                    //看护模式
                    return Constant.ACTIVITY_STATE_CONNECT_START_MONITOR;
                } else if (getMonitorState() == Constant.MONITOR_STATE_START_MONITOR_WARNING) {
                    //看护预警模式
                    return Constant.ACTIVITY_STATE_CONNECT_START_MONITOR_WARNING;
                } else if (getMonitorState() == Constant.MONITOR_STATE_STOP_MONITOR) {
                    //看护完成
                    return Constant.ACTIVITY_STATE_CONNECT_STOP_MONITOR;
                } else if (mHighestTemp > 350) {
                    // Strictly above 350, so a peak of exactly 350, which insertTemp still stores,
                    // counts as no measurement here.
                    return Constant.ACTIVITY_STATE_CONNECT_COUNTDOWN_TO_END_MONITOR;
                } else {
                    return Constant.ACTIVITY_STATE_CONNECT_COUNTDOWN_TO_END_NO_MONITOR;
                }
            } else {
                // Disconnected: only the no-monitor state looks at the peak; care, care warning
                // and stopped all give the stop result.
                if (getMonitorState() == Constant.MONITOR_STATE_NO_MONITOR) {
                    if (mHighestTemp > 350) {
                        return Constant.ACTIVITY_STATE_DISCONNECT_COUNTDOWN_TO_END_MONITOR;
                    }
                    return Constant.ACTIVITY_STATE_DISCONNECT_COUNTDOWN_TO_END_NO_MONITOR;
                }
                return Constant.ACTIVITY_STATE_DISCONNECT_STOP_MONITOR;
            }
        }
    }

    /**
     * 获得最高体温
     *
     * @return 最高体温
     */
    public float getHighestTemp() {
        // Tenths to degrees: 368 gives 36.8f.
        float temp = mHighestTemp / 10.0f;
        return temp;
    }

    /**
     * 获得当前体温
     *
     * @return 当前体温
     */
    public float getCurrentTemp() {
        // Same conversion as getHighestTemp, applied to the latest reading.
        float temp = mCurrentTemp / 10.0f;
        return temp;
    }

    /**
     * 接收当前体温，更新最高体温并判断是否需要报警
     *
     * @param currentTemp 当前体温
     */
    @Override
    public void onGetCurrentTemp(float currentTemp) {
        // 体温最高按42℃计
        mCurrentTemp = (int) (10.0F * (currentTemp > 42.0 ? 42.0F : currentTemp));

        // Degrees to tenths, truncated and capped: 37.56 gives 375, and 43.1 is capped to 42.0 and
        // gives 420.
        Ln.d("MonitoringModule:当前温度(TempModule):" + mCurrentTemp);

        // Alarms need a current monitor for age and custom level; without one only the peak is
        // updated and isWarned is cleared.
        if (null != mMonitorModule.getCurrentMonitor()) {
            int warning4 = 0;
            int monitorId = mMonitorModule.getCurrentMonitor().getMonitorId();
            Ln.d("MonitoringModule:mHighestTemp1:" + mHighestTemp);
            // The peak is raised before the alarm checks, so the same reading counts for both.
            if (mHighestTemp < mCurrentTemp) {
                mHighestTemp = mCurrentTemp;
                Ln.d("MonitoringModule:highestTemp2:" + mHighestTemp);
            }
            // Queried on every reading, so age or custom level changes take effect from the next
            // reading; each getDefaultWarnTemperature call builds a new list for the same age.
            DbThermoMonitor dbThermoMonitor = mDatabaseManager.queryMonitorsByID(monitorId);
            Ln.d("MonitoringModule:当前监护人dbThermoMonitor:" + dbThermoMonitor.toString());
            int warning1 = getDefaultWarnTemperature(dbThermoMonitor.getAge()).get(0);
            int warning2 = getDefaultWarnTemperature(dbThermoMonitor.getAge()).get(1);
            int warning3 = getDefaultWarnTemperature(dbThermoMonitor.getAge()).get(2);
            // Level four exists only when the age band returned four values.
            if (getDefaultWarnTemperature(dbThermoMonitor.getAge()).size() == 4) {
                warning4 = getDefaultWarnTemperature(dbThermoMonitor.getAge()).get(3);
            }
            int default1 = 0;
            // A stored warn temperature of 0 means no custom level. Otherwise it is compared with
            // the tenths value as it stands.
            if (dbThermoMonitor.getWarnTemp() != 0.0f) {
                default1 = dbThermoMonitor.getWarnTemp();
            }

            // Same keys and defaults as getWarningSwitchStatusList; the custom fifth level has no
            // switch.
            boolean mDefaultOneOpenRSP = SPreferences.getBoolean(mContext, Constant.SP_DEFAULT_ONE, true);//1级报警开关
            boolean mDefaultTwoOpenRSP = SPreferences.getBoolean(mContext, Constant.SP_DEFAULT_TWO, true);//2级报警开关
            boolean mDefaultThreeOpenRSP = SPreferences.getBoolean(mContext, Constant.SP_DEFAULT_THREE, true);//3级报警开关
            boolean mDefaultFourOpenRSP = SPreferences.getBoolean(mContext, Constant.SP_DEFAULT_FOUR, true);//4级报警开关

            Ln.d("MonitoringModule:isWarned1:" + isWarned1);
            Ln.d("MonitoringModule:isWarned2:" + isWarned2);
            Ln.d("MonitoringModule:isWarned3:" + isWarned3);
            Ln.d("MonitoringModule:isWarned4:" + isWarned4);
            Ln.d("MonitoringModule:开关：" + mDefaultOneOpenRSP + "," + mDefaultTwoOpenRSP + "," + mDefaultThreeOpenRSP + "," + mDefaultFourOpenRSP);

            // Reset on every reading, so isWarned is true only from a reading that newly raises a
            // level until the next reading; the timer passes it to onTempUpdate.
            isWarned = false;
            // Only a reading below 36.0 °C re-arms the levels; between 360 and the thresholds the
            // flags stay set, so each level fires once until the temperature drops below 360 or
            // stopMonitor runs.
            if (mCurrentTemp < 360) {
                isWarned1 = false;
                isWarned2 = false;
                isWarned3 = false;
                isWarned4 = false;
                isWarned5 = false;
            }


            // Levels are checked from the highest down, so one reading raises at most the highest
            // level crossed. Levels 3 to 5 fire only in care mode; levels 1 and 2 fire
            // in any state.
            if (default1 != 0 && default1 < mCurrentTemp) {
                // Once the custom level is exceeded, no lower level is checked, even outside care
                // mode where this branch raises nothing; the levels four and three branches
                // likewise hide levels two and one.
                if (!isWarned5 && getMonitorState() == Constant.MONITOR_STATE_START_MONITOR) {
                    // 进行第五级报警
                    isWarned5 = true;
                    isWarned = true;
                }
            } else if (warning4 != 0 && warning4 < mCurrentTemp && mDefaultFourOpenRSP) {
                if (!isWarned4 && getMonitorState() == Constant.MONITOR_STATE_START_MONITOR) {
                    // 进行第四级报警
                    isWarned4 = true;
                    isWarned = true;
                }
            } else if (warning3 < mCurrentTemp && mDefaultThreeOpenRSP) {
                // Example: age 12 months, care mode, switches on, no custom level gives levels
                // 375, 381, 385 and 395; a reading of 386 misses level four, passes 385 and raises
                // level three, and a second 386 raises nothing because the level three flag is
                // already set.
                if (!isWarned3 && getMonitorState() == Constant.MONITOR_STATE_START_MONITOR) {
                    //进行第三级报警
                    isWarned3 = true;
                    isWarned = true;
                }
            } else if (warning2 < mCurrentTemp && mDefaultTwoOpenRSP) {
                // Reached in any state, including single measurements.
                if (!isWarned2) {
                    //进行第二级报警
                    isWarned2 = true;
                    isWarned = true;
                }
            } else if (warning1 < mCurrentTemp && mDefaultOneOpenRSP) {
                if (!isWarned1) {
                    //进行第一级报警
                    isWarned1 = true;
                    isWarned = true;
                }
            } else if (warning1 > mCurrentTemp) {
                isWarned = false;
            }
        } else {
            Ln.d("MonitoringModule:mHighestTemp3:" + mHighestTemp);
            // Without a current monitor the peak still rises, so getCurrentActivityState and later
            // saves still see it.
            if (mHighestTemp < mCurrentTemp) {
                mHighestTemp = mCurrentTemp;
                Ln.d("MonitoringModule:highestTemp4:" + mHighestTemp);
            }
            isWarned = false;
        }
    }

    /**
     * 接收设备中存储温度数量
     *
     * @param tempNumber 设备中存储温度数量
     */
    @Override
    public void onGetSaveTempNumber(int tempNumber) {
        Ln.d("接收设备中存储温度数量：" + tempNumber);
        // A count of 0 means nothing to fetch: the device date is set, which continues the version
        // and battery chain, and the listener hears that stored-data handling is done. Other
        // counts get no action here.
        if (tempNumber == 0) {
            mBluetoothManager.setCurrentDate();
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mOnDeviceSaveTempReturnDataListener != null) {
                        mOnDeviceSaveTempReturnDataListener.onDeviceSaveTempReturnData();
                    }
                }
            });
        }
    }

    /**
     * 成功返回设置设备当前日期
     *
     * @param s date
     */
    @Override
    public void onReturnSetCurrentDate(String s) {
        Ln.d("设置设备当前时间成功：" + s);
        // Next step of the chain started in onConnected; onGetHardwareVersion continues it.
        mBluetoothManager.getHardwareVersion();
    }

    /**
     * 接收电量
     *
     * @param battery 电量
     */
    @Override
    public void onGetBattery(final int battery) {
        Ln.d("接收电量:" + battery);
        // Cached for getBattery; the listener gets every reported value, not only low ones, and
        // decides what counts as low.
        SPreferences.putInt(mContext, Constant.SP_BATTERY, battery);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mOnLowBatteryWarningListener != null) {
                    mOnLowBatteryWarningListener.onLowBattery(battery);
                }
            }
        });
    }

    /**
     * 接收硬件版本号
     *
     * @param hardwareVersion 硬件版本号
     */
    @Override
    public void onGetHardwareVersion(String hardwareVersion) {
        Ln.d("接收硬件版本号：" + hardwareVersion);
        // Asks for the firmware version before storing this value; onGetRomVersion continues the
        // chain.
        mBluetoothManager.getRomVersion();
        SPreferences.putString(mContext, Constant.SP_HARDWARE_VERSION, hardwareVersion);
    }

    /**
     * 接收固件版本号
     *
     * @param romVersion 固件版本号
     */
    @Override
    public void onGetRomVersion(String romVersion) {
        Ln.d("接收固件版本号：" + romVersion);
        // Last step of the chain: the battery reply arrives in onGetBattery.
        mBluetoothManager.getBattery();
        SPreferences.putString(mContext, Constant.SP_FIRMWARE_VERSION, romVersion);
    }

    @Override
    public void onStartMonitor() {
        Ln.d("MonitoringModule:开始测量指令发送成功");
        // WarningHomeActivity starts measurements without registering this listener.
        if (mOnStartMonitorStateListener != null) {
            // Called directly, not through mHandler, so the listener runs on whatever thread the
            // SDK uses.
            mOnStartMonitorStateListener.onStartMonitorSuccess();
        }
    }


    /**
     * 接收设备中存储的全部温度列表，取其中的最高温度
     */
    @Override
    public void onGetDeviceSaveTempList(List<Temperature> temperatureList) {

        Ln.d("接收设备中存储的温度数量：" + temperatureList.size());
        Ln.d("接收设备中存储的温度：" + temperatureList);

        //取得最高温度数值。
        if (null != temperatureList && !temperatureList.isEmpty()) {
            Ln.d("接收设备中存储的温度（1）");
            for (Temperature temp : temperatureList) {
                Ln.d("接收设备中存储的温度（2）:temp:" + temp.toString());
                // Peak from stored readings, capped at 420. Example: peak 0 and stored 365, 391,
                // 433 give 365, then 391, then 420.
                if (mHighestTemp < temp.getTemp()) {
                    if (temp.getTemp() > 420) {
                        mHighestTemp = 420;
                    } else {
                        mHighestTemp = temp.getTemp();
                    }
                    Ln.d("接收设备中存储的温度（3）：mHighestTemp:" + mHighestTemp);
                }
            }

            // The listener is told before the peak is saved below.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mOnDeviceSaveTempReturnDataListener != null) {
                        Ln.d("接收设备中存储的温度：mOnDeviceSaveTempReturnDataListener != null");
                        mOnDeviceSaveTempReturnDataListener.onDeviceSaveTempReturnData();
                    } else {
                        Ln.d("接收设备中存储的温度：mOnDeviceSaveTempReturnDataListener == null");
                    }
                }
            });

            //以最后一个数据的时间作为插入时间
            long insertDbTime = temperatureList.get(temperatureList.size() - 1).getTime()
                    * 1000L;

            // Saved only after a break in once mode; with the once type the peak is written at
            // once, but after stopMonitor the type is the no-temp type and nothing is stored. The
            // date is the last entry's time scaled by 1000 to the millisecond scale of the other
            // rows.
            if (isUsefulTemp) {
                if (mMonitorModule.getCurrentMonitor() != null) {
                    // 保存最高温度到数据库
                    insertTemp(mMonitorModule.getCurrentMonitor().getMonitorId(),
                            mHighestTemp, insertDbTime, getTempType(), Constant.DB_STATUS_INSERT);
                }
            }

            // 设置设备当前日期
            mBluetoothManager.setCurrentDate();
        }
    }

    /**
     * 接收其他数据
     *
     * @param s date
     */
    @Override
    public void onReturnOtherDate(String s) {
        // Only logged.
        Ln.d("接收数据：" + s);
    }

    /**
     * 接收识别失败，根据错误类型，进行不同处理
     *
     * @param failureCause 失败原因
     */
    @Override
    public void onReceiveFailed(String failureCause) {

        // Most causes are only logged; the start and measurement-length failures also notify the
        // start listener and stop the device, called directly, not through mHandler.
        if (FailureCause.FAILURE_CAUSE_GET_CURRENT_TEMP.equals(failureCause)) {

            Ln.d("MonitoringModule:onReceiveFailed:读取温度失败");

        } else if (FailureCause.FAILURE_CAUSE_GET_CURRENT_DATA.equals(failureCause)) {

            Ln.d("MonitoringModule:onReceiveFailed:读取设备日期失败");

        } else if (FailureCause.FAILURE_CAUSE_GET_CURRENT_TIME.equals(failureCause)) {

            Ln.d("MonitoringModule:onReceiveFailed:读取设备时间失败");

        } else if (FailureCause.FAILURE_CAUSE_SET_CURRENT_DATA.equals(failureCause)) {

            Ln.d("MonitoringModule:onReceiveFailed:设置设备日期失败");

        } else if (FailureCause.FAILURE_CAUSE_SET_CURRENT_TIME.equals(failureCause)) {

            Ln.d("MonitoringModule:onReceiveFailed:设置设备时间失败");

        } else if (FailureCause.FAILURE_CAUSE_GET_TEMP_NUMBER.equals(failureCause)) {

            Ln.d("MonitoringModule:onReceiveFailed:读取设备存储温度数量失败");

        } else if (FailureCause.FAILURE_CAUSE_GET_GROUP_TEMP.equals(failureCause)) {

            Ln.d("MonitoringModule:onReceiveFailed:读取组温度失败");

        } else if (FailureCause.FAILURE_CAUSE_GET_SAVE_TEMP_START_DATE.equals(failureCause)) {

            Ln.d("MonitoringModule:onReceiveFailed:读取设备存储温度起始日期失败");

        } else if (FailureCause.FAILURE_CAUSE_GET_SAVE_TEMP_START_TIME.equals(failureCause)) {

            Ln.d("MonitoringModule:onReceiveFailed:读取设备存储温度起始时间失败");

        } else if (FailureCause.FAILURE_CAUSE_GET_BATTERY.equals(failureCause)) {

            Ln.d("MonitoringModule:onReceiveFailed:读取设备电量失败");

        } else if (FailureCause.FAILURE_CAUSE_GET_DEVICE_INFORMATION.equals(failureCause)) {

            Ln.d("MonitoringModule:onReceiveFailed:读取设备信息失败");

        } else if (FailureCause.FAILURE_CAUSE_START_MONITOR.equals(failureCause)) {

            Ln.d("MonitoringModule:onReceiveFailed:开始测量失败");
            if (mOnStartMonitorStateListener != null) {
                // The listener hears of the failure before the stop command is sent.
                mOnStartMonitorStateListener.onStartMonitorFail();
            }
            mBluetoothManager.stopMonitor();

        } else if (FailureCause.FAILURE_CAUSE_STOP_MONITOR.equals(failureCause)) {

            Ln.d("MonitoringModule:onReceiveFailed:结束测量失败");

        } else if (FailureCause.FAILURE_CAUSE_SET_MONITOR_LENGTH.equals(failureCause)) {

            Ln.d("MonitoringModule:onReceiveFailed:设置测量时长失败");
            if (mOnStartMonitorStateListener != null) {
                // Same handling as a failed start: notify, then send the stop command.
                mOnStartMonitorStateListener.onStartMonitorFail();
            }
            mBluetoothManager.stopMonitor();

        } else if (FailureCause.FAILURE_CAUSE_GET_HARDWARE_VERSION.equals(failureCause)) {

            Ln.d("MonitoringModule:onReceiveFailed:读取硬件版本号失败");

        } else if (FailureCause.FAILURE_CAUSE_GET_ROM_VERSION.equals(failureCause)) {

            Ln.d("MonitoringModule:onReceiveFailed:读取固件版本号失败");

        }
    }
}
