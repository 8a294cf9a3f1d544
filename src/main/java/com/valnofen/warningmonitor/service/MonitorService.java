/*
 * Runs in the background, turning the monitoring module's Bluetooth-status, temperature and
 * low-battery callbacks into sounds, vibration, alert activities, broadcasts, status-bar
 * notifications and messages to a client Messenger. Commands arrive as a string extra on start
 * intents. A client first registers its Messenger with CMD_HANDLER; countdown ticks and
 * temperature readings are then sent to it as Messages told apart by arg1. A measurement countdown
 * started by CMD_START_TIMER ends with a sound, a background notification and the high-temperature
 * alert. A failed connection in care mode opens a 150-second reconnect window before monitoring is
 * stopped, and a java.util.Timer asks the module for an averaged temperature every minute from
 * onCreate until onDestroy.
 */
package com.valnofen.warningmonitor.service;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.widget.RemoteViews;
import android.widget.Toast;

import business.core.MonitorModule;
import business.core.MonitoringModule;
import business.core.listener.OnBluetoothBindStatusListener;
import business.core.listener.OnLowBatteryWarningListener;
import business.core.listener.OnTemperatureUpdateListener;
import business.util.Constant;
import business.util.SPreferences;

import com.valnofen.warningmonitor.R;
import com.valnofen.warningmonitor.activity.VisitorModeActivity;
import com.valnofen.warningmonitor.activity.WarningHomeNewActivity;
import com.valnofen.warningmonitor.dialog.ConnectFailedAndConnectBreakAlert;
import com.valnofen.warningmonitor.dialog.HighTempAlert;
import com.valnofen.warningmonitor.dialog.LowBatteryAlert;
import com.valnofen.warningmonitor.util.MyUtil;
import com.velnozo.ln.Ln;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Registers itself in onCreate as the module's listener for all three callback interfaces, so
 * every handler below runs when the module reports.
 */
public class MonitorService extends Service implements
        OnBluetoothBindStatusListener, OnTemperatureUpdateListener,
        OnLowBatteryWarningListener {
    /**
     * Prefix used only by the onCreate and onStartCommand logs; the other logs spell out the class
     * name themselves.
     */
    private String LOG = "MonitorService";

    /**
     * Extra key whose string value picks the branch in onStartCommand; each CMD_ constant below is
     * one possible value.
     */
    public static final String INTENT_CMD = "INTENT_CMD";
    public static final String CMD_START_TIMER = "CMD_START_TIMER";
    public static final String CMD_STOP_TIMER = "CMD_STOP_TIMER";
    public static final String CMD_CLOSE_WARNING = "CMD_CLOSE_WARNING";
    public static final String CMD_CANCEL_NOTIFICATION = "CMD_CANCEL_NOTIFICATION";
    /**
     * A CMD_HANDLER intent must also carry a Messenger under INTENT_MESSENGER, or nothing can be
     * sent to the client.
     */
    public static final String CMD_HANDLER = "CMD_HANDLER";
    public static final String INTENT_MESSENGER = "INTENT_MESSENGER";
    public static final String CMD_RESET_COUNTDOWN_TIME = "CMD_RESET_COUNTDOWN_TIME";
    public static final String CMD_RESET_DATA = "CMD_RESET_DATA";
    /**
     * Seconds. startTimer receives countdownTime * 1000, so a full countdown lasts 720 000 ms,
     * which is 12 minutes.
     */
    public static final int INIT_TIME = 720;
    private MonitoringModule mMonitoringModule;
    /**
     * Latest reading in degrees, rounded to one decimal by onTempUpdate; used in notification text
     * and in the high-temperature alert.
     */
    private float mCurrentTemp = 0.0f;
    /**
     * Seconds left in the countdown, rewritten on each tick. CMD_STOP_TIMER leaves the last tick's
     * value, so a later CMD_START_TIMER resumes from it; onFinish, CMD_RESET_COUNTDOWN_TIME and
     * CMD_RESET_DATA put it back to INIT_TIME.
     */
    private int countdownTime = INIT_TIME;
    private Handler mHandler;
    /**
     * Null until CMD_HANDLER arrives; every send path checks it before building a Message.
     */
    private Messenger mMessenger;
    /**
     * A single Toast is kept and reused, so a new message replaces the one on screen instead of
     * queuing behind it.
     */
    private Toast mToast;
    /**
     * Null means no countdown is running; startTimer relies on this to ignore a start while one is
     * active.
     */
    private CountDownTimer timer;
    /**
     * The application context. Activities started from it need FLAG_ACTIVITY_NEW_TASK, which every
     * alert intent below sets.
     */
    private Context mContext;
    /**
     * Non-null only while the 150-second reconnect window is open, which stops onConnectFailed
     * from opening a second one.
     */
    private CountDownTimer mConnectBreakTimer;
    /**
     * True from the moment the reconnect window opens until it finishes or a connection succeeds;
     * while true, break and failure alerts outside care mode are held back.
     */
    private boolean isReconnect = false;
    private static NotificationManager notificationManager;
    /**
     * Static so that the static notification builders can store their managers and
     * cancelNotification can reach them; each stays null until its builder has run once.
     */
    private static NotificationManager notificationManagerCustom;
    private static NotificationManager notificationManagerVisitor;
    private Timer mTimer;


    @Override
    public IBinder onBind(Intent intent) {
        // Returning null makes the service unbindable; clients reach it only through start intents
        // and the Messenger they hand over.
        return null;
    }

    @Override
    public void onCreate() {
        Ln.d(LOG + "：onCreate");
        super.onCreate();
        // Kept for broadcasts, preference reads and activity starts in the callbacks below.
        mContext = this.getApplication();
        mHandler = new Handler();
        // The module is a shared singleton; the three setters hand it this service as the target
        // of its callbacks.
        mMonitoringModule = MonitoringModule.getInstance();
        mMonitoringModule.setOnBluetoothBindStatusListener(this);
        mMonitoringModule.setOnTemperatureChangedListener(this);
        mMonitoringModule.setOnLowBatteryWarningListener(this);

        /**
         * 开启一个timer，每分钟进行一次平均温度采集
         */
        mTimer = new Timer();
        // First run happens immediately (delay 0), then every 60 000 ms until onDestroy. It runs
        // on the Timer's own thread, not the main thread.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Ln.d("MonitorService:mTimer:启动一次");
                mMonitoringModule.threeMinuteAverageTemp();
            }
        }, 0, 60 * 1000);


    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Ln.d(LOG + "：onStartCommadService");
        // The system may redeliver a null intent when it restarts the service; such a start does
        // nothing here.
        if (intent != null) {
            final String cmd = intent.getStringExtra(INTENT_CMD);
            Ln.d("MonitorService:cmd:" + cmd);
            if (CMD_START_TIMER.equals(cmd)) {
                // A countdown stopped after its last tick can leave 0 here; resetting it keeps
                // startTimer from getting 0 ms and finishing at once.
                if (countdownTime == 0) {
                    countdownTime = INIT_TIME;

                }
                Ln.d("MonitorService:CMD_START_TIMER:startTimer");
                // If a countdown is already running, startTimer does nothing, so this command
                // never restarts or lengthens it.
                startTimer(countdownTime * 1000);
            } else if (CMD_HANDLER.equals(cmd)) {
                // Replaces any Messenger registered earlier; all later countdown and temperature
                // messages go to this one.
                this.mMessenger = (Messenger) intent.getExtras().get(INTENT_MESSENGER);

            } else if (CMD_STOP_TIMER.equals(cmd)) {
                stopTimer();
            } else if (CMD_CLOSE_WARNING.equals(cmd)) {
                closeWarning();
            } else if (CMD_CANCEL_NOTIFICATION.equals(cmd)) {
                cancelNotification();
            } else if (CMD_RESET_COUNTDOWN_TIME.equals(cmd)) {
                countdownTime = INIT_TIME;
            } else if (CMD_RESET_DATA.equals(cmd)) {
                Ln.d("倒計時重置");
                // The countdown is cancelled before countdownTime is reset, so no tick still to
                // come can overwrite the reset value.
                stopTimer();
                countdownTime = INIT_TIME;
                cancelNotification();
            }
        }
        // The super call supplies the default restart mode for a started service.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Takes milliseconds. Each tick reports the remaining seconds to the client, and the finish
     * handler runs the end-of-measurement steps. A call while a countdown exists is ignored.
     */
    private void startTimer(int time) {
        Ln.d("MonitorService:startTimer");
        if (timer == null) {
            timer = new CountDownTimer(time, 1000) {
                @Override
                public void onTick(long l) {
                    Ln.d(">>>>>>>>>>>>>>>>>>>>>>>>>>>>onTick:" + l);
                    // l is the remaining milliseconds and the division truncates; for example, 719
                    // 400 ms gives 719 s.
                    countdownTime = (int) (l / 1000);
                    Ln.d(">>>>>>>>>>>>>>>>>>>>>>>>>>>>onTick:" + countdownTime);

                    if (countdownTime < 0) {
                        stopTimer();
                    }
                    if (mMessenger != null) {
                        Message msg = new Message();
                        // Message protocol for the client. A countdown update carries the seconds
                        // left in arg2, and 0 marks the end. A temperature reading (see
                        // onTempUpdate) is the other kind.
                        msg.arg1 = Constant.HANDLER_MESSENGER_TYPE_COUNTDOWN;
                        msg.arg2 = countdownTime;
                        try {
                            mMessenger.send(msg);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Ln.d("MonitorService:mMessenger == null");
                    }
                }

                @Override
                public void onFinish() {
                    // Sound index 1 plays on every finish, whether or not a client is registered.
                    mMonitoringModule.soundPlay(1);
                    // The count goes back to its full value and the timer reference is cleared
                    // before anything else, so the next CMD_START_TIMER starts a fresh 720-second
                    // countdown.
                    countdownTime = INIT_TIME;
                    timer = null;
                    // Read once here so that the alert receives the same value the notification
                    // shows.
                    float highTemp = mMonitoringModule.getHighestTemp();
                    // Only with a client Messenger does the finish send the final 0 update, mark
                    // the countdown ended in the module, post the background notification and open
                    // the alert; without one, only the sound and the reset happen.
                    if (mMessenger != null) {
                        Message msg = new Message();
                        msg.arg1 = Constant.HANDLER_MESSENGER_TYPE_COUNTDOWN;
                        msg.arg2 = 0;
                        try {
                            mMessenger.send(msg);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }

                        // The timer is already null here, so this call only logs and sets the
                        // module's countdown-ended state.
                        stopTimer();
                        countDownFinish();
                        startHighTempAlert(highTemp);
                        Ln.d("MonitorService:showThermometerWarningState(当前温度:" + mCurrentTemp + "):倒计时结束");
                    }
                }
            };
            timer.start();
        }
    }

    /**
     * 倒计时结束时，app在后台则在通知栏显示提示
     */
    private void countDownFinish() {
        if (!isAppOnForeground()) {
            String title = "妈咪助手体温测量完成";
            String text;
            Ln.d("MonitorService:mMonitoringModule.getHighestTemp():" + mMonitoringModule.getHighestTemp());
            // More than 35 counts as a valid reading. For example, 36.8 gives a text with the name
            // and 36.8, while 34.0 gives the text asking to measure again.
            if (mMonitoringModule.getHighestTemp() > 35) {
                // The notification opens WarningHomeNewActivity when a monitored person is
                // selected and VisitorModeActivity otherwise; the same choice is repeated in the
                // branch for an invalid reading.
                if (MonitorModule.getInstance().getCurrentMonitor() != null) {
                    String name = MonitorModule.getInstance().getCurrentMonitor().getName();
                    text = name + " 最高体温：" + mMonitoringModule.getHighestTemp() + "℃。 倒计时结束";
                    createNotificationCustom(System.currentTimeMillis(), mContext, title, text, WarningHomeNewActivity.class);
                } else {
                    text = "访客 最高体温：" + mMonitoringModule.getHighestTemp() + "℃。 倒计时结束";
                    createNotificationCustom(System.currentTimeMillis(), mContext, title, text, VisitorModeActivity.class);
                }
            } else {
                text = "体温获取失败，请重新测量";

                if (MonitorModule.getInstance().getCurrentMonitor() != null) {
                    createNotificationCustom(System.currentTimeMillis(), mContext, title, text, WarningHomeNewActivity.class);
                } else {
                    createNotificationCustom(System.currentTimeMillis(), mContext, title, text, VisitorModeActivity.class);
                }
            }
        }
    }


    /**
     * Can be called when no countdown is running; either way the module's countdown-ended state is
     * set to true at the end.
     */
    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
            Ln.d("MonitorService:stopTimer:停止倒计时");
        } else {
            Ln.d("MonitorService:stopTimer:timer = null");
        }
        mMonitoringModule.setCountdownToEndState(true);
    }


    /**
     * Stops vibration and plays sound index 4; runs on CMD_CLOSE_WARNING and whenever a connection
     * succeeds.
     */
    private void closeWarning() {
        mMonitoringModule.closeVibrate();
        mMonitoringModule.soundPlay(4);
    }

    /**
     * 开启报警音乐和震动
     *
     * @param soundIndex
     */
    private void openWarning(int soundIndex) {
        if (getAlarmRingtonesSwitchStatus()) {//默认开启提醒
            mMonitoringModule.soundPlay(soundIndex);
        }
        if (getAlarmVibrationSwitchStatus()) {//默认开启振动
            mMonitoringModule.openVibrate();
        }
    }

    /**
     * Does nothing unless the module reports its temperature-popup state as true; otherwise it
     * starts HighTempAlert with the temperature in its extras.
     */
    private void startHighTempAlert(float temp) {
        Ln.d("MonitorService:startHighTempAlert(温度:" + temp + "):startHighTempAlert");
        Ln.d("you:getTempPopupsActivityState:" + mMonitoringModule.getTempPopupsActivityState());
        if (mMonitoringModule.getTempPopupsActivityState()) {
            Intent intent = new Intent(this, HighTempAlert.class);
            intent.putExtra(Constant.DIALOG_ALERT_TEMPERATURE, temp);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // In the foreground CLEAR_TOP reuses the task, and in the background CLEAR_TASK
            // together with NEW_TASK starts it on a cleared task; APP_LOCATION tells the dialog
            // which case applied.
            if (isAppOnForeground()) {//app在前台
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra(Constant.APP_LOCATION, Constant.IS_APP_ON_FOREGROUND);
            } else {//app在后台
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra(Constant.APP_LOCATION, Constant.IS_APP_ON_BACKGROUND);
            }
            mContext.startActivity(intent);
        }
    }


    /**
     * Only a level strictly below 5 can alert. For example, 4 with the low-battery switch on plays
     * sound index 2, may vibrate and opens LowBatteryAlert; 5 does nothing.
     */
    @Override
    public void onLowBattery(int battery) {
        Ln.d("MonitorService:onLowBattery:" + battery);
        Ln.d("MonitorService:getAlarmLowBatterySwitchStatus():" + getAlarmLowBatterySwitchStatus());
        if (battery < 5) {
            if (getAlarmLowBatterySwitchStatus()) {
                openWarning(2);
                Intent intent = new Intent(this, LowBatteryAlert.class);
                intent.putExtra(Constant.DIALOG_BATTERY, battery);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (isAppOnForeground()) {//app在前台
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra(Constant.APP_LOCATION, Constant.IS_APP_ON_FOREGROUND);
                } else {//app在后台
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.putExtra(Constant.APP_LOCATION, Constant.IS_APP_ON_BACKGROUND);
                }
                mContext.startActivity(intent);
            }
        }
    }


    /**
     * data is the reading in tenths of a degree, and state is true for an alarm-level reading.
     * Each reading goes to the client, may raise the high-temperature alarm in care mode and
     * refreshes the background notification.
     */
    @Override
    public void onTempUpdate(int data, boolean state) {


        // Converts tenths to degrees at one decimal; for example, 372 becomes 37.2.
        mCurrentTemp = MyUtil.numberToNumber(data / 10f, 1);

        Ln.d("MonitorService:mCurrentTemp:" + mCurrentTemp);
        if (mMessenger != null) {
            Message msg = new Message();
            msg.arg1 = Constant.HANDLER_MESSENGER_TYPE_TEMPERATURE;
            // arg2 carries the raw reading in tenths of a degree, and what tells an alarm reading
            // from a normal one.
            msg.arg2 = data;
            if (state) {//报警温度
                msg.what = Constant.HANDLER_MESSENGER_WARNING_TEMP;
            } else {
                msg.what = Constant.HANDLER_MESSENGER_NOT_WARNING_TEMP;
            }
            try {
                mMessenger.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Ln.d("MonitorService:mMessenger == null");
        }

        // In care mode every alarm-level reading raises sound index 1, vibration and the alert
        // again, so the alarm repeats for as long as such readings keep arriving.
        if (state) {//高温时，且在测量时
            // Care mode with or without a warning takes the same path here as in onConnectBreak
            // and onConnectFailed.
            if (mMonitoringModule.getMonitorState() == Constant.MONITOR_STATE_START_MONITOR
                    || mMonitoringModule.getMonitorState() == Constant.MONITOR_STATE_START_MONITOR_WARNING) {//如果当前在看护模式时

                openWarning(1);
                startHighTempAlert(mCurrentTemp);
            }
        }

        Ln.d("MonitorService:onTempUpdate：1");
        // The notification is rebuilt on each background reading and posted under id 0, so it
        // replaces the previous one rather than adding another.
        if (!isAppOnForeground()) {//当前界面为后台
            if (mMonitoringModule.getMonitorState() == Constant.MONITOR_STATE_START_MONITOR
                    || mMonitoringModule.getMonitorState() == Constant.MONITOR_STATE_START_MONITOR_WARNING) {//如果当前在看护模式时
                Ln.d("MonitorService:onTempUpdate：1-1");
                String title = "妈咪助手体温看护中";
                // In care mode a monitored person is expected to be selected, since
                // getCurrentMonitor() is dereferenced here without a null check.
                String name = MonitorModule.getInstance().getCurrentMonitor().getName();
                String text;
                int time = mMonitoringModule.getMonitorTime();

                // The comparison is done in tenths. For example, 34.9 becomes 349 and shows "<35",
                // while 35.0 becomes 350 and shows the reading itself.
                if ((int) (mCurrentTemp * 10) >= 350) {

                    text = name + " 实时体温：" + mCurrentTemp + "℃。 已看护：" + time + "分钟";
                } else {
                    text = name + " 实时体温：<35℃。 已看护：" + time + "分钟";
                }


                Ln.d("MonitorService:onTempUpdate：1-2");
                createNotificationCustom(System.currentTimeMillis(), mContext, title, text, WarningHomeNewActivity.class);
            } else {//不在看护模式
                Ln.d("MonitorService:onTempUpdate：2-1");
                String title = "妈咪助手体温测量中";
                String text;
                if (MonitorModule.getInstance().getCurrentMonitor() != null) {
                    Ln.d("MonitorService:onTempUpdate：2-2");
                    String name = MonitorModule.getInstance().getCurrentMonitor().getName();
                    if ((int) (mCurrentTemp * 10) >= 350) {
                        // Outside care mode the text shows the seconds left in the countdown, as
                        // last written by onTick.
                        text = name + " 倒计时：" + countdownTime + "秒";
                    } else {
                        text = name + " 倒计时：" + countdownTime + "秒";
                    }
                    createNotificationCustom(System.currentTimeMillis(), mContext, title, text, WarningHomeNewActivity.class);
                } else {
                    Ln.d("MonitorService:onTempUpdate：2-3");
                    if ((int) (mCurrentTemp * 10) >= 350) {
                        text = "访客 倒计时：" + countdownTime + "秒";
                    } else {
                        text = "访客 倒计时：" + countdownTime + "秒";
                    }
                    createNotificationCustom(System.currentTimeMillis(), mContext, title, text, VisitorModeActivity.class);
                }
            }
        }
    }

    @Override
    public void onBluetoothNotOpen() {
        Ln.d("MonitorService:蓝牙没有打开");
        Intent intent = new Intent();
        intent.setAction(Constant.ACTION_BLUETOOTHNOTOPEN);
        mContext.sendBroadcast(intent);
    }

    @Override
    public void onConnecting() {
        Ln.d("MonitorService:连接中...");
    }

    @Override
    public void onConnectSuccess() {
        Ln.d("MonitorService:连接成功");
        // Silences any sound or vibration left over from an earlier break or failure.
        closeWarning();

        Intent intent = new Intent();
        intent.setAction(Constant.ACTION_CONNECT_SUCCESS);
        mContext.sendBroadcast(intent);
        // Clearing the flag lets later breaks and failures outside care mode alert again. An open
        // reconnect timer cancels itself on its next tick, once isConnect() is true.
        isReconnect = false;
    }

    @Override
    public void onConnectBreak(String name) {
        // Checked first, so a break reported while the module still holds a connection raises
        // nothing.
        if (!mMonitoringModule.isConnect()) {//如果有连接成功的则不在提示
            Ln.d("MonitorService:onConnectBreak:连接断开:" + name);
            // When getMonitorOnceState() is false, the countdown stops and care mode tries to
            // reconnect; otherwise only the switch-gated alert and two broadcasts follow.
            if (!mMonitoringModule.getMonitorOnceState()) {
                stopTimer();

                Ln.d("MonitorService:onConnectBreak:isBondSuccess():" + mMonitoringModule.isBondSuccess());
                Ln.d("MonitorService:onConnectBreak:getAlarmDisconnectSwitchStatus():" + getAlarmDisconnectSwitchStatus());
                Ln.d("MonitorService:onConnectBreak:getMonitorState:" + mMonitoringModule.getMonitorState());
                if ((mMonitoringModule.getMonitorState() == Constant.MONITOR_STATE_START_MONITOR)
                        || (mMonitoringModule.getMonitorState() == Constant.MONITOR_STATE_START_MONITOR_WARNING)) {//看护或者视频时断开连接后尝试重新连接
                    /**
                     * 如果不在连接中 尝试去重新连接
                     */
                    if (!mMonitoringModule.isConnect()) {
                        // In care mode a break starts a direct reconnect instead of alerting.
                        // If that attempt fails, onConnectFailed opens the 150 s window.
                        mMonitoringModule.directConnect();
                    }
                } else {
                    // This branch does not read the disconnect switch; it alerts whenever no
                    // reconnect window is open.
                    if (!isReconnect) {//不是重新连接中断开
                        openWarning(3);
                        if (mMonitoringModule.getBluetoothPopupsActivityState()) {
                            Intent intent = new Intent(this, ConnectFailedAndConnectBreakAlert.class);//调用本地activity
                            if (isAppOnForeground()) {//app在前台
                                // setFlags replaces any earlier flags, so NEW_TASK has to be added
                                // afterwards with addFlags for the start from a service to work.
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            } else {//app在后台
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            }
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }

                        Intent intent = new Intent();
                        intent.setAction(Constant.ACTION_CONNECT_BREAK);
                        mContext.sendBroadcast(intent);
                    }
                }
            } else {
                Ln.d("MonitorService:onConnectBreak:其他情况:getMonitorState:" + mMonitoringModule.getMonitorState());
                Ln.d("MonitorService:onConnectBreak:其他情况:getCurrentActivityState:" + mMonitoringModule.getCurrentActivityState());
                if (getAlarmDisconnectSwitchStatus()) {
                    openWarning(3);
                    if (mMonitoringModule.getBluetoothPopupsActivityState()) {
                        Intent intent = new Intent(this, ConnectFailedAndConnectBreakAlert.class);//调用本地activity
                        if (isAppOnForeground()) {//app在前台
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        } else {//app在后台
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        }
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                }
                // The refresh broadcast always goes out before the break broadcast, whether or not
                // the switch allowed an alert.
                Intent intent = new Intent();
                intent.setAction(Constant.ACTION_CONNECT_BREAK_REFRESH_DATA);
                mContext.sendBroadcast(intent);
                intent = new Intent();
                intent.setAction(Constant.ACTION_CONNECT_BREAK);
                mContext.sendBroadcast(intent);
            }
        }
    }

    @Override
    public void onConnectFailed(String name) {
        // Same guard as in onConnectBreak: nothing happens while the module reports a connection.
        if (!mMonitoringModule.isConnect()) {//如果有连接成功的则不在提示
            Ln.d("MonitorService:onConnectFailed:连接失败:" + name);
            Ln.d("MonitorService:onConnectFailed:isBondSuccess():" + mMonitoringModule.isBondSuccess());
            Ln.d("MonitorService:onConnectFailed:getAlarmDisconnectSwitchStatus():" + getAlarmDisconnectSwitchStatus());
            Ln.d("MonitorService:onConnectFailed:getMonitorState:" + mMonitoringModule.getMonitorState());
            if (!mMonitoringModule.getMonitorOnceState()) {
                if ((mMonitoringModule.getMonitorState() == Constant.MONITOR_STATE_START_MONITOR)
                        || (mMonitoringModule.getMonitorState() == Constant.MONITOR_STATE_START_MONITOR_WARNING)) {//看护或者视频时断开连接后尝试重新连接
                    /**
                     * 150秒内重新连接成功则取消计时，否则提示连接失败并停止看护
                     */
                    if (mConnectBreakTimer == null) {
                        // Set as the window opens; while mConnectBreakTimer is non-null, further
                        // failures add nothing.
                        isReconnect = true;
                        // 150 000 ms with ticks every 1000 ms; each tick polls the connection
                        // state.
                        mConnectBreakTimer = new CountDownTimer(1000 * 150, 1000) {
                            @Override
                            public void onTick(long l) {
                                // Cancelling from onTick means onFinish never runs for this
                                // window; isReconnect then stays true until onConnectSuccess
                                // clears it.
                                if (mMonitoringModule.isConnect()) {//已经重连接成功
                                    if (mConnectBreakTimer != null) {
                                        mConnectBreakTimer.cancel();
                                        mConnectBreakTimer = null;
                                    }
                                }
                            }

                            @Override
                            public void onFinish() {
                                // The state is cleared first, so a failure after this point can
                                // open a new window.
                                isReconnect = false;
                                mConnectBreakTimer = null;
                                // Checked again because a connection may have come back in the
                                // last second of the window.
                                if (!mMonitoringModule.isConnect()) {

                                    if (getAlarmDisconnectSwitchStatus()) {
                                        if (mMonitoringModule.getBluetoothPopupsActivityState()) {
                                            Intent intent = new Intent(MonitorService.this, ConnectFailedAndConnectBreakAlert.class);//调用本地activity
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            // SINGLE_TOP keeps an already visible failure dialog
                                            // from being stacked a second time.
                                            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                            startActivity(intent);
                                        } else {
                                            Ln.d("MonitorService:onConnectFailed:看护模式重新连接结束");
                                        }
                                    }

                                    showToast("连接失败,请您重新开关小助手或者确保距离在可识别范围内");
                                    // Care mode is stopped before the refresh and failure
                                    // broadcasts go out.
                                    mMonitoringModule.stopMonitor();

                                    Intent intent = new Intent();
                                    intent.setAction(Constant.ACTION_CONNECT_BREAK_REFRESH_DATA);
                                    mContext.sendBroadcast(intent);


                                    Intent failedIntent = new Intent();
                                    failedIntent.setAction(Constant.ACTION_CONNECT_FAILED);
                                    mContext.sendBroadcast(failedIntent);
                                }
                            }
                        }.start();

                    }
                } else {
                    // Outside care mode a failure alerts at once, unless a care-mode reconnect
                    // window is still open.
                    if (!isReconnect) {//不是重新连接中断开
                        if (!mMonitoringModule.isConnect()) {

                            if (getAlarmDisconnectSwitchStatus()) {
                                if (mMonitoringModule.getBluetoothPopupsActivityState()) {
                                    Intent intent = new Intent(this, ConnectFailedAndConnectBreakAlert.class);//调用本地activity
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    startActivity(intent);
                                } else {
                                    Ln.d("MonitorService:onConnectFailed:重新连接失败");
                                }
                            }


                            showToast("连接失败,请您重新开关小助手或者确保距离在可识别范围内");

                            Intent intent = new Intent();
                            intent.setAction(Constant.ACTION_CONNECT_BREAK_REFRESH_DATA);
                            mContext.sendBroadcast(intent);


                            Intent failedIntent = new Intent();
                            failedIntent.setAction(Constant.ACTION_CONNECT_FAILED);
                            mContext.sendBroadcast(failedIntent);

                        }
                    } else {
                        Ln.d("MonitorService:onConnectFailed:看护模式正在重新连接中");
                    }
                }
            }
        }
    }


    /**
     * All four switches read a stored boolean that defaults to true when it has never been set.
     */
    private boolean getAlarmDisconnectSwitchStatus() {
        return SPreferences.getBoolean(mContext, Constant.SP_ALARM_DISCONNECT, true);
    }

    private boolean getAlarmVibrationSwitchStatus() {
        return SPreferences.getBoolean(mContext, Constant.SP_ALARM_VIBRATION, true);
    }

    private boolean getAlarmRingtonesSwitchStatus() {
        return SPreferences.getBoolean(mContext, Constant.SP_ALARM_RINGTONES, true);
    }

    private boolean getAlarmLowBatterySwitchStatus() {
        return SPreferences.getBoolean(mContext, Constant.SP_ALARM_LOW_BATTERY, true);
    }


    /**
     * Creates the Toast on first use; later calls update its text and duration and show it again.
     */
    private void showToast(String text) {
        if (mToast == null) {
            mToast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(text);
            mToast.setDuration(Toast.LENGTH_SHORT);
        }
        mToast.show();
    }

    /**
     * 通知提醒   跳转至首页
     *
     * @param when
     * @param context
     * @param contentTitle
     * @param contentText
     */
    private static void createNotification(long when, Context context, CharSequence contentTitle, CharSequence contentText) {
        // Builds a standard notification that opens WarningHomeNewActivity through a
        // TaskStackBuilder, so the back stack follows that activity's declared parents.
        Ln.d("MonitorService:createNotification");
        Bitmap largeBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.app_icon);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(
                context)
                .setWhen(when)
                .setLargeIcon(largeBitmap)
                .setSmallIcon(R.drawable.app_icon_16)
                .setContentText(contentText)
                .setContentTitle(contentTitle)
                .setAutoCancel(true)
                .setTicker(contentTitle);

        Intent resultIntent = new Intent(context, WarningHomeNewActivity.class);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addNextIntent(resultIntent);

        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(
                        0,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );

        builder.setContentIntent(resultPendingIntent);

        Notification notification = builder.build();


        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Uses id 0, the same id as the other builders, so any of them replaces the notification
        // the others posted.
        notificationManager.notify(0, notification);
    }


    /**
     * 自定义布局的通知提醒   跳转至指定页面
     *
     * @param when
     * @param context
     * @param contentTitle
     * @param contentText
     * @param activity     当前跳转至的ac
     */
    private static void createNotificationCustom(long when, Context context, CharSequence contentTitle, CharSequence contentText, Class<?> activity) {
        // Builds the notification directly with a custom RemoteViews layout carrying the image,
        // the title and the text; clicking it opens the given activity.
        int icon = R.mipmap.ic_launcher;                           //通知icon
        CharSequence tickerText = "温度计提示";                 //通知首次出现在通知栏时显示的文字
        Notification notification = new Notification(icon, tickerText, when);

        RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.view_notification); //上下文，布局ID

        contentView.setImageViewResource(R.id.image, R.drawable.app_icon);       //设置图片

        contentView.setTextViewText(R.id.title, contentTitle);
        contentView.setTextViewText(R.id.text, contentText);


        notification.contentView = contentView;
        Intent notificationIntent = new Intent(context, activity);
        // Request code 0 with no flags: a PendingIntent already present for the same activity
        // class is matched and reused.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
        notification.contentIntent = contentIntent;

        notificationManagerCustom = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posted under id 0, which is how the repeated updates in onTempUpdate and countDownFinish
        // keep a single live notification.
        notificationManagerCustom.notify(0, notification);
    }


    /**
     * 通知提醒   跳转至访客模式页
     *
     * @param when
     * @param context
     * @param contentTitle
     * @param contentText
     */
    private static void createNotificationByVisitorModeActivity(long when, Context context, CharSequence contentTitle, CharSequence contentText) {
        Ln.d("MonitorService:createNotificationByVisitorModeActivity");
        Bitmap largeBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.app_icon);

        Intent intent = new Intent(context.getApplicationContext(), com.valnofen.warningmonitor.activity.VisitorModeActivity.class);
        intent.setData(Uri.parse("content://" + when));//使每次通知的Intent各不相同
        // FLAG_UPDATE_CURRENT refreshes the extras of a matching PendingIntent; the per-call data
        // URI above keeps each one distinct.
        PendingIntent pendingIntent = PendingIntent.getActivity(context.getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(
                context.getApplicationContext()).setWhen(when)
                .setContentText(contentText)
                .setContentTitle(contentTitle)
                .setSmallIcon(R.drawable.app_icon)
                .setAutoCancel(true)
                .setTicker(contentTitle)
                .setLargeIcon(largeBitmap)
                .setContentIntent(pendingIntent);

        Notification notification = builder.build();

        notificationManagerVisitor = (NotificationManager)
                context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManagerVisitor.notify(0, notification);
    }


    /**
     * Cancels id 0 through each manager a builder has stored. They all post under id 0 for this
     * app, so any non-null manager removes whichever notification is showing.
     */
    private void cancelNotification() {
        Ln.d("MonitorService:cancelNotification");
        if (notificationManagerCustom != null) {
            notificationManagerCustom.cancel(0);
        } else {
            Ln.d("MonitorService:cancelNotification:notificationManager == null");
        }
        if (notificationManager != null) {
            notificationManager.cancel(0);
        } else {
            Ln.d("MonitorService:cancelNotification:notificationManager == null");
        }

        if (notificationManagerVisitor != null) {
            notificationManagerVisitor.cancel(0);
        } else {
            Ln.d("MonitorService:cancelNotification:notificationManagerVisitor == null");
        }
    }


    /**
     * True only if a process named exactly as the package has IMPORTANCE_FOREGROUND. A null or
     * empty process list, or a process in the background, gives false.
     */
    public boolean isAppOnForeground() {
        // Returns a list of application processes that are running on the
        // device

        ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses != null) {
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                if (appProcess.processName.equals(mContext.getPackageName()) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    Ln.d("---> isRunningForeGround");
                    return true;
                }
            }
        }
        Ln.d("---> isRunningBackGround");
        return false;
    }

    @Override
    public void onDestroy() {
        Ln.d("MonitorService:onDestroy");
        // Stops the per-minute average-temperature task started in onCreate.
        mTimer.cancel();
        super.onDestroy();
    }
}
