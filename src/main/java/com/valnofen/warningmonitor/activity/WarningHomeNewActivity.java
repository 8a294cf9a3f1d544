/*
 * Drives the home screen of a temperature monitor. It shows the current person, a thermometer bar
 * with warning lines, and buttons and tips that change across single measurement, continuous
 * monitoring and disconnected states. Commands go to MonitorService as startService intents that
 * carry a command string. The service answers through a Messenger wrapping MyHandler, which
 * delivers countdown ticks and temperatures in tenths of a degree. Connection changes arrive as
 * broadcasts, and MonitoringModule listener callbacks report device data and whether a start
 * succeeded. Shared state lives in the singleton modules, whose monitor and screen states the
 * click, update and refresh paths read, plus the isCountdown flag that stops temperature updates
 * once a single measurement has ended.
 */
package com.valnofen.warningmonitor.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import business.core.HistoryDataModule;
import business.core.MonitorModule;
import business.core.MonitoringModule;
import business.core.listener.OnDeviceSaveTempReturnDataListener;
import business.core.listener.OnStartMonitorStateListener;
import business.core.obj.PgMonitor;
import business.util.Constant;
import business.util.SPreferences;

import com.valnofen.warningmonitor.R;
import com.valnofen.warningmonitor.service.MonitorService;
import com.valnofen.warningmonitor.util.CustomDialog;
import com.valnofen.warningmonitor.util.MyUtil;
import com.github.siyamed.shapeimageview.CircularImageView;
import com.velnozo.ln.Ln;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The activity is itself the click listener for all its controls and both MonitoringModule
 * listeners registered in setListener, so every callback works on its current view fields.
 */
public class WarningHomeNewActivity extends Activity implements View.OnClickListener, OnDeviceSaveTempReturnDataListener, OnStartMonitorStateListener {

    /**
     * Bottom of the thermometer scale, in degrees. Readings at or below it show as "<35", and
     * setImageViewHeight maps this value to a zero-height bar and the value 7 degrees above it to
     * the full scale height.
     */
    private static final float TEMPERATURE_35 = 35.0f;// 温度计显示的最低温度
    /**
     * Time in milliseconds of the last back press that showed the exit toast. It starts at 0, so
     * the first press is always 2000 ms or more later and only shows the toast.
     */
    private long exitTime = 0;// 上次按返回键的时间

    // 对象区域
    private Context mContext;// 页面的上下文
    private MonitoringModule mMonitoringModule;
    private MonitorModule mMonitorModule;
    private HistoryDataModule mHistoryDataModule;
    /**
     * Person currently shown, reloaded from MonitorModule in initHomeData. It is null when none is
     * selected. The readers check for null, except initWarningLinesList, which initHomeData calls
     * only when it is set.
     */
    private PgMonitor mPgMonitor;

    // 组件区域
    private View mScale;// 温度刻度条
    private ImageView mTempProcessBarRed;// 温度计进度条
    private ImageView mTempProcessBarGreen;// 温度计进度条
    private View mHistory;// 查看历史记录
    private View mDivider01;
    private View mSetting;// 设置
    private CircularImageView mUserIcon;// 用户头像
    private TextView mUserNameAndAge;// 用户姓名以及年龄
    private TextView mTempValue;// 温度数值textView
    private TextView mTip;// 提示信息textView
    private ImageView mTempBackground;// 背景图片根据温度的预警线改变
    private Button mMonitorLeftBtn;// 监测中的左按钮
    private Button mMonitorRightBtn;// 监测中的右按钮
    private Button mMonitorOnceBtn;// 单次测量
    private Button mMonitorBtn;// 监测
    private View mUserInfo;// 用户信息view
    private View mHelp;// 帮助view
    private ImageView mWarningLine01;
    private ImageView mWarningLine02;
    private ImageView mWarningLine03;
    private ImageView mWarningLine04;
    private ImageView mWarningLineCustom;
    private View mWarningLineIntroduction;
    /**
     * Filled in initWarningLinesList with the four default lines in order, so index i matches the
     * person's i-th default warning temperature.
     */
    private List<ImageView> mWarningLineList;// 所有默认温度线组件的集合
    /**
     * Shown while binding or connecting. mConnectStateReceiver dismisses it on any connection
     * broadcast.
     */
    private ProgressDialog mConnectProgressDialog;
    /**
     * Shown after a reconnect during a single measurement while the device's stored data loads. It
     * is set back to null when dismissed, so the next reconnect can show a new one.
     */
    private ProgressDialog mLoadingDataProgressDialog;

    // 数据区域
    private float mCurrentTemp = 0f;// 测量的温度
    /**
     * Highest reading of a single measurement in degrees, read from MonitoringModule when the
     * countdown ends or when the page is rebuilt.
     */
    private float mHighestTemp = 0;// 最高测量温度
    /**
     * Lowest age-based warning temperature in degrees. It stays 0 until initHomeData finds a
     * current person.
     */
    private float mLowestTemp;// 最低预警温度

    /**
     * Set when a single measurement's countdown ends. While it is true, MyHandler drops
     * temperature messages so the final result on screen is not overwritten. startMonitor and
     * startMonitorOnce clear it.
     */
    private boolean isCountdown = false; // 是否是倒计时结束

    // 接收MonitorService消息的handler
    private final MyHandler handler = new MyHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_warning_home);
        if (getActionBar() != null) {
            getActionBar().hide();
        }
        Ln.d("WarningHomeNewActivity:测试:onCreate");
        // The order matters. Views must exist before initMembers calls bringToFront on the
        // background. The modules set in initMembers must exist before setListener registers on
        // MonitoringModule. initHomeData needs both.
        initView();
        initMembers();
        setListener();
        initHomeData();
    }

    private void initView() {
        Ln.d("WarningHomeNewActivity:测试:initView");
        mTempProcessBarGreen = (ImageView) findViewById(R.id.iv_temp_processbar_green);
        mTempProcessBarRed = (ImageView) findViewById(R.id.iv_temp_processbar_red);
        mScale = findViewById(R.id.rv_warning_home_temperature_scale);
        mTempValue = (TextView) findViewById(R.id.tv_warning_home_temperature);
        mTip = (TextView) findViewById(R.id.tv_warning_home_tip);
        mHistory = findViewById(R.id.ll_warning_home_history);
        mDivider01 = findViewById(R.id.v_warning_home_divider_1);
        mUserInfo = findViewById(R.id.ll_warning_home_user_info);
        mHelp = findViewById(R.id.ll_warning_home_help);
        mTempBackground = (ImageView) findViewById(R.id.iv_warning_home_temp_bg);
        mUserIcon = (CircularImageView) findViewById(R.id.iv_warning_home_user_icon);
        mUserNameAndAge = (TextView) findViewById(R.id.tv_warning_home_user_name_and_age_range);
        mSetting = findViewById(R.id.ll_warning_home_setting);
        mMonitorLeftBtn = (Button) findViewById(R.id.btn_2_monitor_left);
        mMonitorRightBtn = (Button) findViewById(R.id.btn_2_monitor_right);
        mMonitorOnceBtn = (Button) findViewById(R.id.btn_2_start_monitor_once);
        mMonitorBtn = (Button) findViewById(R.id.btn_2_start_monitor);
        mWarningLineIntroduction = findViewById(R.id.ll_warning_home_warning_line_introduction);
        mWarningLine01 = (ImageView) findViewById(R.id.iv_temp_warning_line_01);
        mWarningLine02 = (ImageView) findViewById(R.id.iv_temp_warning_line_02);
        mWarningLine03 = (ImageView) findViewById(R.id.iv_temp_warning_line_03);
        mWarningLine04 = (ImageView) findViewById(R.id.iv_temp_warning_line_04);
        mWarningLineCustom = (ImageView) findViewById(R.id.iv_temp_warning_line_custom);
    }

    private void initMembers() {
        Ln.d("WarningHomeNewActivity:测试:initMembers");
        this.mMonitoringModule = MonitoringModule.getInstance();
        this.mMonitorModule = MonitorModule.getInstance();
        this.mHistoryDataModule = HistoryDataModule.getInstance();
        // Raises the background image above its siblings in the parent layout.
        this.mTempBackground.bringToFront();
        this.mContext = this;
        // 注册广播
        registerAlarmServiceReceiver();
        // Hands this Messenger to the service under the CMD_HANDLER command. The service uses it
        // to post countdown and temperature messages to MyHandler, which was created on the main
        // thread with the activity.
        Intent intent = new Intent(this, MonitorService.class);
        intent.putExtra(MonitorService.INTENT_CMD, MonitorService.CMD_HANDLER);
        intent.putExtra(MonitorService.INTENT_MESSENGER, new Messenger(handler));
        startService(intent);
    }

    private void setListener() {
        this.mHistory.setOnClickListener(this);
        this.mSetting.setOnClickListener(this);
        this.mUserIcon.setOnClickListener(this);
        this.mMonitorRightBtn.setOnClickListener(this);
        this.mMonitorLeftBtn.setOnClickListener(this);
        this.mMonitorOnceBtn.setOnClickListener(this);
        this.mMonitorBtn.setOnClickListener(this);
        this.mUserInfo.setOnClickListener(this);
        this.mHelp.setOnClickListener(this);

        // Both listeners are this activity. The module calls back onDeviceSaveTempReturnData,
        // onStartMonitorSuccess and onStartMonitorFail.
        mMonitoringModule.setOnDeviceSaveTempReturnDataListener(this);
        mMonitoringModule.setOnStartMonitorStateListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_2_start_monitor_once) {// 单次测量的监听事件
            // Each device action below runs only when isBondAndConnect returns false. A true
            // result means it has already shown a bind or connect dialog.
            if (!isBondAndConnect()) {// 判断连接状态
                Ln.d("WarningHomeNewActivity:中间的开始测量按钮");
                // Resets the service's data and then asks the module to start. The button stays
                // disabled with a wait text until onStartMonitorSuccess or onStartMonitorFail
                // re-enables it, and success then starts the countdown.
                startServiceByParameters(MonitorService.CMD_RESET_DATA);
                mMonitoringModule.startMonitorOnce(); // 开始发送数据
                mMonitorOnceBtn.setEnabled(false);
                mMonitorOnceBtn.setText("请稍后...");
                mTempValue.setText("");
                MobclickAgent.onEvent(this, Constant.BEGINTEST_ID);
            }
        } else if (v.getId() == R.id.btn_2_monitor_left) {// 监测模式的左按钮
            if (!isBondAndConnect()) {// 判断连接状态
                Ln.d("WarningHomeNewActivity:看护模式关闭");
                mMonitorLeftBtn.setVisibility(View.INVISIBLE);
                mMonitorRightBtn.setVisibility(View.INVISIBLE);
                startServiceByParameters(MonitorService.CMD_CLOSE_WARNING);// 关闭提示音
                // While monitoring, with or without a warning, the left button asks to stop. In
                // any other state it is the "重新测量" button and starts a new single measurement.
                if (mMonitoringModule.getMonitorState() == Constant.MONITOR_STATE_START_MONITOR
                        || mMonitoringModule.getMonitorState() == Constant.MONITOR_STATE_START_MONITOR_WARNING) {
                    mMonitorBtn.setVisibility(View.VISIBLE);
                    mMonitorOnceBtn.setVisibility(View.GONE);
                    mMonitorBtn.setText("停止看护");
                    stopMonitorDialog();
                } else {
                    mTempValue.setText("");
                    mMonitorBtn.setVisibility(View.GONE);
                    mMonitorOnceBtn.setVisibility(View.VISIBLE);
                    mMonitorOnceBtn.setText("请稍后...");
                    mMonitoringModule.startMonitorOnce(); // 开始发送数据
                    mMonitorOnceBtn.setEnabled(false);
                }
            }
        } else if (v.getId() == R.id.btn_2_monitor_right) {// 监测模式的右按钮
            if (!isBondAndConnect()) {// 判断连接状态
                // Starts continuous monitoring from the pair of choices offered after a single
                // measurement or a warning. It then swaps that pair for the single stop button.
                startMonitor();
                Ln.d("WarningHomeNewActivity:看护模式关闭");
                mMonitorLeftBtn.setVisibility(View.INVISIBLE);
                mMonitorRightBtn.setVisibility(View.INVISIBLE);
                mMonitorOnceBtn.setVisibility(View.GONE);
                mMonitorBtn.setVisibility(View.VISIBLE);
                mMonitorBtn.setText("停止看护");
                mTip.setText("体温看护中,请您放心的陪伴吧");
                MobclickAgent.onEvent(this, Constant.BEGIN_GUARDIANSHIP_ID);
            }
        } else if (v.getId() == R.id.btn_2_start_monitor) {// 进入看护模式监听事件
            if (!isBondAndConnect()) {// 判断连接状态
                // Only monitoring without a warning asks to stop. From any other state this button
                // starts monitoring again.
                if (mMonitoringModule.getMonitorState() == Constant.MONITOR_STATE_START_MONITOR) {// 当前处于看护功能
                    stopMonitorDialog();
                } else {
                    startMonitor();
                    mMonitorBtn.setText("停止看护");
                }
            }
        } else if (v.getId() == R.id.ll_warning_home_history) {// 查看历史记录的监听事件
            MobclickAgent.onEvent(this, Constant.HISTORY_ID);
            startActivity(new Intent(this, CalendarActivity.class));
        } else if (v.getId() == R.id.ll_warning_home_setting) {
            Ln.d("WarningHomeNewActivity:onClick:MonitorOnceState():" + mMonitoringModule.getMonitorOnceState());
            Ln.d("WarningHomeNewActivity:onClick:MonitorState():" + mMonitoringModule.getMonitorState());
            // 在单次测量和持续测量的时候设置不可点击
            if (!mMonitoringModule.getMonitorOnceState() && mMonitoringModule.getMonitorState() != Constant.MONITOR_STATE_START_MONITOR
                    && mMonitoringModule.getMonitorState() != Constant.MONITOR_STATE_START_MONITOR_WARNING) {
                Intent intent = new Intent(this, SettingActivity.class);
                // Matched in onActivityResult, which reloads the page on RESULT_OK.
                startActivityForResult(intent, Constant.ACTIVITY_RESULT_SETTING);
            }
        } else if (v.getId() == R.id.iv_warning_home_user_icon) {
            // Switching person is blocked during a single measurement or while monitoring. The
            // same three-part check guards the settings and user info entries.
            if (!mMonitoringModule.getMonitorOnceState() && mMonitoringModule.getMonitorState() != Constant.MONITOR_STATE_START_MONITOR
                    && mMonitoringModule.getMonitorState() != Constant.MONITOR_STATE_START_MONITOR_WARNING) {
                Intent intent = new Intent(this, MonitorListActivity.class);
                // Matched in onActivityResult, which handles a change of monitor.
                startActivityForResult(intent, Constant.ACTIVITY_RESULT_MONITOR_LIST);
            }
        } else if (v.getId() == R.id.ll_warning_home_user_info) {
            if (!mMonitoringModule.getMonitorOnceState() && mMonitoringModule.getMonitorState() != Constant.MONITOR_STATE_START_MONITOR
                    && mMonitoringModule.getMonitorState() != Constant.MONITOR_STATE_START_MONITOR_WARNING) {
                startActivity(new Intent(this, UserInfoActivity.class));
            }
        } else if (v.getId() == R.id.ll_warning_home_help) {
            startActivity(new Intent(this, HelpActivity.class));
        }
    }

    /**
     * 判断连接状态
     *
     * @return 未绑定或未连接时返回true
     */
    private boolean isBondAndConnect() {
        Ln.d("WarningHomeNewActivity:测试:isBondAndConnect(判断连接状态)");
        // Bonding is checked before connection. An unbound device always gets the bind dialog,
        // with isBond true, and only a bound but disconnected device gets the connect dialog.
        if (!mMonitoringModule.isBondSuccess()) {
            showBlueToothBondAndConnect("您还没有绑定设备,请您绑定", "立即绑定", "不测了", true);
            return true;
        } else {
            if (!mMonitoringModule.isConnect()) {
                showBlueToothBondAndConnect("请您开启测试仪蓝牙，点击连接按钮", "连接", "", false);
                return true;
            }
        }
        return false;
    }

    private void initHomeData() {
        Ln.d("WarningHomeNewActivity:测试:initHomeData(初始化首页数据)");
        // Reads the person anew on each call, because this also runs after the settings page and
        // the person list return.
        mPgMonitor = mMonitorModule.getCurrentMonitor();
        if (mPgMonitor != null) {
            Ln.d("WarningHomeNewActivity:refreshHomeData:mPgMonitor:" + mPgMonitor.toString());
            mHistoryDataModule.setHistoryMonitor(mPgMonitor);
            // A non-empty icon URL is loaded into the view on top of the placeholder set first.
            // Without one, a template icon replaces the placeholder when the template id is not 0.
            if (mPgMonitor.getIconUrl() != null && !"".equals(mPgMonitor.getIconUrl())) {
                mUserIcon.setImageResource(R.drawable.drw_1_touxiang);
                ImageLoader.getInstance().displayImage(mPgMonitor.getIconUrl(), mUserIcon);
            } else {
                mUserIcon.setImageResource(R.drawable.drw_1_touxiang);
                if (mPgMonitor.getTemplateId() != 0) {
                    mUserIcon.setImageResource(MyUtil.getTemplateIcon(mPgMonitor.getTemplateId()));
                }
            }
            mUserNameAndAge.setText(mPgMonitor.getName());

            // The age-based list holds tenths of a degree. Its first entry is used as the lowest
            // warning temperature, so for example 375 becomes 37.5, which colors the bar and flags
            // warnings.
            this.mLowestTemp = mMonitoringModule.getDefaultWarnTemperature(mPgMonitor.getAge()).get(0) / 10f;
            mWarningLineIntroduction.setVisibility(View.VISIBLE);
            initWarningLinesList();
            // Runs last because initTempData compares readings against the mLowestTemp set just
            // above.
            initTempData();
        }
    }

    /**
     * 根据记录的温度显示页面,只与当前状态有关
     */
    private void initTempData() {
        Ln.d("WarningHomeNewActivity:测试:initTempData(初始化温度数据)");
        Ln.d("刷新首页数据");
        // Copies the module's readings into the fields so a rebuilt page shows the earlier values.
        // It then picks the layout from the module's screen state, not from this activity's own
        // flags.
        mCurrentTemp = mMonitoringModule.getCurrentTemp();
        mHighestTemp = mMonitoringModule.getHighestTemp();
        // Asks the service to cancel its notification each time the page is redrawn from stored
        // state.
        startServiceByParameters(MonitorService.CMD_CANCEL_NOTIFICATION);
        int state = mMonitoringModule.getCurrentActivityState();
        switch (state) {
            case Constant.ACTIVITY_STATE_INITIAL_STATE:// 初始状态
                Ln.d("WarningHomeNewActivity:初始状态");
                mTip.setText("请您放好温度计，点击开始测量按钮进行测量");
                mMonitorLeftBtn.setVisibility(View.INVISIBLE);
                mMonitorRightBtn.setVisibility(View.INVISIBLE);
                mMonitorOnceBtn.setVisibility(View.VISIBLE);
                mMonitorBtn.setVisibility(View.GONE);
                mTempValue.setText("");
                break;
            case Constant.ACTIVITY_STATE_CONNECT_MONITOR_ONCE:// 单次测量状态
                Ln.d("WarningHomeNewActivity:initTempData:单次测量状态");
                mTip.setText("正在测量,请耐心等待.");
                mMonitorLeftBtn.setVisibility(View.INVISIBLE);
                mMonitorRightBtn.setVisibility(View.INVISIBLE);
                mMonitorOnceBtn.setVisibility(View.VISIBLE);
                mMonitorBtn.setVisibility(View.GONE);
                break;
            case Constant.ACTIVITY_STATE_CONNECT_START_MONITOR:// 看护中状态
                Ln.d("WarningHomeNewActivity:initTempData:看护中状态");
                mMonitorLeftBtn.setVisibility(View.INVISIBLE);
                mMonitorRightBtn.setVisibility(View.INVISIBLE);
                mMonitorOnceBtn.setVisibility(View.GONE);
                mMonitorBtn.setVisibility(View.VISIBLE);
                mMonitorBtn.setText("停止看护");
                mTip.setText("体温看护中,请您放心的陪伴吧");
                // Converts back to tenths, so 37.5 becomes 375. A reading above the lowest warning
                // line counts as a warning.
                this.tempUpdate((int) (mCurrentTemp * 10), mCurrentTemp > mLowestTemp);
                break;
            case Constant.ACTIVITY_STATE_CONNECT_START_MONITOR_WARNING: {// 看护中预警状态
                Ln.d("WarningHomeNewActivity:initTempData:看护中预警状态");
                mMonitorOnceBtn.setVisibility(View.GONE);
                mMonitorBtn.setVisibility(View.INVISIBLE);
                mMonitorLeftBtn.setVisibility(View.VISIBLE);
                mMonitorRightBtn.setVisibility(View.VISIBLE);
                mMonitorLeftBtn.setText("停止看护");
                mMonitorRightBtn.setText("继续看护");
                this.tempUpdate((int) (mCurrentTemp * 10), mCurrentTemp > mLowestTemp);
            }
            break;
            case Constant.ACTIVITY_STATE_CONNECT_STOP_MONITOR:// 停止看护可以进入继续看护状态
                Ln.d("WarningHomeNewActivity:initTempData:停止看护状态");
                // A reading below 0.1 means no temperature was recorded, because mCurrentTemp
                // starts at 0.
                if (mCurrentTemp < 0.1) {
                    mTip.setText("没有检测到您的体温值，请您检查设备后点击继续看护");
                } else {
                    mTip.setText("您当前的体温值为" + mCurrentTemp + "℃");
                }
                mMonitorOnceBtn.setVisibility(View.GONE);
                mMonitorBtn.setVisibility(View.VISIBLE);
                mMonitorLeftBtn.setVisibility(View.INVISIBLE);
                mMonitorRightBtn.setVisibility(View.INVISIBLE);
                mMonitorBtn.setText("继续看护");
                this.showTemperatureWarningState(mCurrentTemp, mLowestTemp);
                break;
            case Constant.ACTIVITY_STATE_CONNECT_COUNTDOWN_TO_END_MONITOR:// 倒计时结束可进入看护模式状态
                Ln.d("WarningHomeNewActivity:initTempData:倒计时结束可进入看护模式状态");
                mTip.setText("您测量过程中最高体温为" + mHighestTemp + "℃");
                // The same layout countdownToEnd builds when the highest reading is above 35.
                mMonitorOnceBtn.setVisibility(View.INVISIBLE);
                mMonitorLeftBtn.setVisibility(View.VISIBLE);
                mMonitorRightBtn.setVisibility(View.VISIBLE);
                mMonitorBtn.setVisibility(View.GONE);
                mMonitorLeftBtn.setText("重新测量");
                mMonitorRightBtn.setText("开始看护");
                this.showTemperatureWarningState(mCurrentTemp, mLowestTemp);
                break;
            case Constant.ACTIVITY_STATE_CONNECT_COUNTDOWN_TO_END_NO_MONITOR:// 倒计时结束需重新测量状态
                Ln.d("WarningHomeNewActivity:initTempData:倒计时结束需重新测量状态");
                mTip.setText("没有检测到您的体温值，请您检查设备后点击重新测量");
                mMonitorOnceBtn.setText("重新测量");
                mMonitorOnceBtn.setVisibility(View.VISIBLE);
                mMonitorLeftBtn.setVisibility(View.INVISIBLE);
                mMonitorRightBtn.setVisibility(View.INVISIBLE);
                mMonitorBtn.setVisibility(View.GONE);
                break;
            // The disconnected states change only buttons and tips. The bar and value keep
            // whatever was drawn last.
            case Constant.ACTIVITY_STATE_DISCONNECT_STOP_MONITOR:// 断开连接停止看护状态
                Ln.d("WarningHomeNewActivity:initTempData:断开连接停止看护状态");
                mTip.setText("蓝牙异常,请您检查设备后重新连接,本次看护记录将自动存入历史记录中");
                mMonitorBtn.setText("继续看护");
                mMonitorOnceBtn.setVisibility(View.GONE);
                mMonitorLeftBtn.setVisibility(View.INVISIBLE);
                mMonitorRightBtn.setVisibility(View.INVISIBLE);
                mMonitorBtn.setVisibility(View.VISIBLE);
                break;
            case Constant.ACTIVITY_STATE_DISCONNECT_COUNTDOWN_TO_END_NO_MONITOR:// 断开连接可以需重新测量状态
                Ln.d("WarningHomeNewActivity:initTempData:断开连接可以需重新测量状态");
                mTip.setText("没有检测到您的体温值，请您检查设备后点击重新测量");
                mMonitorOnceBtn.setText("重新测量");
                mMonitorOnceBtn.setVisibility(View.VISIBLE);
                mMonitorLeftBtn.setVisibility(View.INVISIBLE);
                mMonitorRightBtn.setVisibility(View.INVISIBLE);
                mMonitorBtn.setVisibility(View.GONE);
                break;
            case Constant.ACTIVITY_STATE_DISCONNECT_COUNTDOWN_TO_END_MONITOR:// 断开连接可以进入看护模式状态
                Ln.d("WarningHomeNewActivity:initTempData:断开连接可以进入看护模式状态");
                mTip.setText("蓝牙异常,请您检查设备后重新连接,本次监测记录将自动存入历史记录中");
                mMonitorOnceBtn.setVisibility(View.INVISIBLE);
                mMonitorLeftBtn.setVisibility(View.VISIBLE);
                mMonitorRightBtn.setVisibility(View.VISIBLE);
                mMonitorBtn.setVisibility(View.GONE);
                mMonitorLeftBtn.setText("重新测量");
                mMonitorRightBtn.setText("开始看护");
                break;
            default:
                Ln.d("WarningHomeNewActivity:initTempData:未知状态");
                break;
        }
    }

    /**
     * 初始化首页预警温度线的显示
     */
    private void initWarningLinesList() {
        Ln.d("WarningHomeNewActivity:测试:initWarningLinesList(初始化预警温度线显示)");
        mWarningLineList = new ArrayList<ImageView>();
        mWarningLineList.add(mWarningLine01);
        mWarningLineList.add(mWarningLine02);
        mWarningLineList.add(mWarningLine03);
        mWarningLineList.add(mWarningLine04);
        Ln.d("WarningHomeNewActivity:initWarningLinesList:mPgMonitor：" + mPgMonitor.toString());
        // With no default list nothing changes, so the lines keep their earlier heights and
        // visibility.
        if (mPgMonitor.getDefaultWarnTemp() != null && !mPgMonitor.getDefaultWarnTemp().isEmpty()) {
            Ln.d("WarningHomeNewActivity:initWarningLinesList:mPgMonitor.getDefaultWarnTemp().size():"
                    + mPgMonitor.getDefaultWarnTemp().size());
            // The fourth line shows only when there are exactly four defaults. With fewer, the
            // loop never reaches index 3, so that line stays hidden.
            if (mPgMonitor.getDefaultWarnTemp().size() != 4) {
                mWarningLineList.get(3).setVisibility(View.INVISIBLE);
            } else {
                mWarningLineList.get(3).setVisibility(View.VISIBLE);
            }
            for (int i = 0; i < mPgMonitor.getDefaultWarnTemp().size(); i++) {
                // Each default is stored in tenths and drawn at its place on the scale. For
                // example, 380 is drawn at 38.0 degrees. A notify value of 0 hides that line.
                float height = mPgMonitor.getDefaultWarnTemp().get(i).getDefaultWarnTemp() / 10f;
                Ln.d("WarningHomeNewActivity:initWarningLinesList:height:" + height);
                setImageViewHeight(mWarningLineList.get(i), height);
                if (mPgMonitor.getDefaultWarnTemp().get(i).getNotify() == 0) {// 0代表不启用
                    mWarningLineList.get(i).setVisibility(View.INVISIBLE);
                } else {
                    mWarningLineList.get(i).setVisibility(View.VISIBLE);
                }
            }
            Ln.d("WarningHomeNewActivity:initWarningLinesList:WarnTemp:" + mPgMonitor.getWarnTemp());
            // The person's own warning line is drawn only for a value above 320, in the same
            // tenths unit. Any other value hides it.
            if (mPgMonitor.getWarnTemp() > 320) {
                mWarningLineCustom.setVisibility(View.VISIBLE);
                setImageViewHeight(mWarningLineCustom, mPgMonitor.getWarnTemp() / 10f);
            } else {
                mWarningLineCustom.setVisibility(View.INVISIBLE);
            }
        } else {
            Ln.d("WarningHomeNewActivity:initWarningLinesList:默认预警温度空");
        }
    }

    /**
     * 根据温度值设置温度刻度的高度
     *
     * @param imageView
     * @param height
     */
    private void setImageViewHeight(ImageView imageView, float height) {
        Ln.d("WarningHomeNewActivity:测试:setImageViewHeight(设置温度计进图条高度)");
        Ln.d("WarningHomeNewActivity:setImageViewHeight:height:" + height);
        // Readings from 35.0 up to just under 35.3 are raised to 35.3, so they all draw the same
        // short bar. For example, 35.1 is drawn like 35.3.
        if (height >= 35.0 && height < 35.3) {
            height = 35.3f;// 35.0~35.3之间的进图条高度一律按35.3显示
        }
        ViewGroup.LayoutParams lp = imageView.getLayoutParams();
        // Maps the 7 degrees above 35 onto the scale view's layout height. With a 700-pixel scale,
        // 38.5 gives 700 / 7 × 3.5 = 350 pixels, and 35.3 gives 30 pixels.
        lp.height = (int) (mScale.getLayoutParams().height / 7.0 * (height - 35.0));
        imageView.setLayoutParams(lp);
    }

    /**
     * 显示绑定或连接设备的弹出框
     *
     * @param text     显示的話
     * @param ok       确定按钮的文字
     * @param cancel   取消按钮的文字
     * @param isBond   当前是否是绑定操作
     */
    private void showBlueToothBondAndConnect(String text, String ok, String cancel, final boolean isBond) {
        Ln.d("WarningHomeNewActivity:测试:showBlueToothBondAndConnect");
        // While the module is connecting, only a toast is shown, so repeated taps neither open
        // more dialogs nor start another bind or connect.
        if (!mMonitoringModule.isConnecting()) {
            CustomDialog.getPositiveNegativeDialog(mContext, false, false, "提示", text, ok, cancel, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // 执行连接操作，并设置滚轮样式的dialog
                    if (isBond) {
                        mMonitoringModule.bindDevices();
                        setConnectProgressDialog("绑定连接中...");
                    } else {
                        setConnectProgressDialog("连接中...");
                        mMonitoringModule.directConnect();
                    }
                    mTip.setText("蓝牙连接中,请稍等");
                    dialog.dismiss();
                }
            }, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Declining marks the temperature data as not useful in the module.
                    mMonitoringModule.setTempIsUseful(false);
                    dialog.dismiss();
                }
            }, null);
        } else {
            Toast.makeText(mContext, "连接中,请稍候...", Toast.LENGTH_SHORT).show();
        }
    }

    private void setConnectProgressDialog(String text) {
        Ln.d("WarningHomeNewActivity:测试:setConnectProgressDialog");
        // The dialog is indeterminate and the user cannot cancel it. If it is cancelled anyway,
        // the listener closes it and stops the module's scan.
        mConnectProgressDialog = ProgressDialog.show(mContext, null, text, true, false, new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
                MonitoringModule.getInstance().stopScan();
            }
        });
    }

    /**
     * 开始单次测量方法
     */
    private void startMonitorOnce() {
        Ln.d("WarningHomeNewActivity:测试:startMonitorOnce(单次测量)");
        // Called from onStartMonitorSuccess once the module has started a single measurement. It
        // keeps the screen on and asks the service to start the countdown whose ticks MyHandler
        // writes on this button.
        isCountdown = false;
        mMonitorOnceBtn.setEnabled(false);
        mMonitorOnceBtn.setKeepScreenOn(true);
        mTip.setText("正在测量,请耐心等待.");
        // 开启倒计时
        startServiceByParameters(MonitorService.CMD_START_TIMER);
    }

    /**
     * 开启监测
     */
    private void startMonitor() {
        Ln.d("WarningHomeNewActivity:测试:startMonitor(开始监测)");
        // Clearing isCountdown lets MyHandler pass temperature messages again after a finished
        // single measurement.
        isCountdown = false;
        mMonitorBtn.setKeepScreenOn(true);
        mMonitoringModule.startMonitor();
        mTip.setText("体温看护中,请您放心的陪伴吧");
    }

    private void stopMonitor() {
        Ln.d("WarningHomeNewActivity:测试:stopMonitor(停止监测)");
        // Re-enables the single-measurement button and lets the screen turn off, then has the
        // module send its stop command. It serves both single measurement and continuous
        // monitoring.
        mMonitorOnceBtn.setEnabled(true);
        mMonitorOnceBtn.setKeepScreenOn(false);
        mMonitoringModule.stopMonitor(); // 停止看护，发送停止看护指令
    }

    /**
     * 倒计时结束改变温度计进度以及温度值
     */
    private void countdownToEnd() {
        Ln.d("WarningHomeNewActivity:测试:countdownToEnd(倒计时结束)");
        Ln.d("倒计时结束");
        // Set first, so temperature messages that arrive from here on no longer change the screen.
        isCountdown = true;
        mHighestTemp = mMonitoringModule.getHighestTemp();
        showTemperatureWarningState(mHighestTemp, mLowestTemp);
        // When connected, the module is told to stop. When not, the button is reset here and the
        // dialog offered binds rather than only connects, because isBond is true.
        if (mMonitoringModule.isConnect()) {
            stopMonitor();
        } else {
            mMonitorOnceBtn.setEnabled(true);
            mMonitorOnceBtn.setKeepScreenOn(false);
            mMonitoringModule.getCurrentActivityState();
            showBlueToothBondAndConnect("请您开启测试仪蓝牙，点击连接按钮", "连接", "", true);
        }
        // A highest reading above 35, for example 38.2, offers retry or start-monitoring with a
        // tip showing 38.2℃. At or below 35 no temperature was found, and only the retry text is
        // set.
        if (mHighestTemp > TEMPERATURE_35) {
            // 展示进图条
            mTip.setText("您测量过程中最高体温为" + mHighestTemp + "℃");
            mMonitorOnceBtn.setVisibility(View.INVISIBLE);
            mMonitorLeftBtn.setVisibility(View.VISIBLE);
            mMonitorRightBtn.setVisibility(View.VISIBLE);
            mMonitorOnceBtn.setVisibility(View.GONE);
            mMonitorLeftBtn.setText("重新测量");
            mMonitorRightBtn.setText("开始看护");
        } else {
            mTip.setText("没有检测到您的体温值，请您检查设备后点击重新测量");
            mMonitorOnceBtn.setText("重新测量");
        }

        // Resets the service's data only after the highest reading has been read into mHighestTemp
        // and shown.
        startServiceByParameters(MonitorService.CMD_RESET_DATA);
        Ln.d("WarningHomeNewActivity:countdownToEnd:单次测量最高温:" + mHighestTemp);
    }

    /**
     * 主要体征返回数据时,分析温度值并显示在UI界面,只与返回的信号值有关
     *
     * @param currentTemp
     * @param isWarningTemp 当前温度是否是预警温度
     */
    private void tempUpdate(int currentTemp, boolean isWarningTemp) {
        Ln.d("WarningHomeNewActivity:测试:tempUpdate(首页显示温度)");
        Ln.d("当前温度：" + currentTemp + "℃,是否是预警温度:" + isWarningTemp);
        // Messages carry tenths, so 376 becomes 37.6 here, while the threshold checks below keep
        // the tenths value.
        this.mCurrentTemp = currentTemp / 10f;
        // The bar and value are not redrawn while a single measurement runs (its screen state or
        // the once-state set). That result is shown by countdownToEnd.
        if (mMonitoringModule.getCurrentActivityState() != Constant.ACTIVITY_STATE_CONNECT_MONITOR_ONCE
                && !mMonitoringModule.getMonitorOnceState()) {
            showTemperatureWarningState(mCurrentTemp, mLowestTemp);
        }
        // 如果是看护模式从这里判断
        if (mMonitoringModule.getMonitorState() == Constant.MONITOR_STATE_START_MONITOR
                || mMonitoringModule.getMonitorState() == Constant.MONITOR_STATE_START_MONITOR_WARNING) {
            // The module's prompt for this age and reading in tenths. It is null when no person is
            // loaded, which leaves the tip empty.
            String tip = mPgMonitor == null ? null : mMonitoringModule.getPromptInfoWithTemperature(mPgMonitor.getAge(), currentTemp);
            // 如果当前患者设置了预警温度且当前温度已达到
            if (mPgMonitor != null && mPgMonitor.getWarnTemp() != 0 && mPgMonitor.getWarnTemp() <= currentTemp) {
                mTip.setText("您的温度达到了预警线，请查看");
            } else {
                mTip.setText(tip);
            }
            // The flag comes from the message type in MyHandler, or in initTempData from comparing
            // with mLowestTemp. It replaces the single stop button with the stop/continue pair.
            if (isWarningTemp) {// 当前温度不安全
                mMonitorOnceBtn.setVisibility(View.GONE);
                mMonitorBtn.setVisibility(View.INVISIBLE);
                mMonitorLeftBtn.setVisibility(View.VISIBLE);
                mMonitorRightBtn.setVisibility(View.VISIBLE);
                mMonitorLeftBtn.setText("停止看护");
                mMonitorRightBtn.setText("继续看护");
                // Marks monitoring that has hit a warning. With and without a warning together
                // are what the other checks treat as monitoring in progress.
                mMonitoringModule.setMonitorState(Constant.MONITOR_STATE_START_MONITOR_WARNING);
            }
        }
    }

    /**
     * 显示温度预警状态
     *
     * @param temp
     * @param lowestWarningTemp
     */
    private void showTemperatureWarningState(float temp, float lowestWarningTemp) {
        Ln.d("WarningHomeNewActivity:测试:showTemperatureWarningState(显示温度是否超过预警温度)");
        Ln.d("WarningHomeNewActivity:showTemperatureWarningState:temp:" + temp);
        // At or below 35, both bars are hidden and the value shows "<35" on the blue background.
        if (temp <= TEMPERATURE_35) {
            mTempValue.setText("<35");
            mTempProcessBarRed.setVisibility(View.INVISIBLE);
            mTempProcessBarGreen.setVisibility(View.INVISIBLE);
            setImageViewHeight(mTempProcessBarRed, 0);
            setImageViewHeight(mTempProcessBarGreen, 0);
            mTempBackground.setImageResource(R.drawable.drw_2_home_new_bg_blue);
        } else {
            Ln.d("WarningHomeNewActivity:showTemperatureWarningState:temp > TEMPERATURE_35");
            mTempValue.setText("" + temp);
            // The coloring threshold is the lower of the age-based line and the person's non-zero
            // warn value, compared in tenths. For example, lowest 37.5 and warn 372 give 37.2.
            float lowest = lowestWarningTemp;
            if (mPgMonitor != null) {
                // 如果当前患者的warnTemp不为空
                if (mPgMonitor.getWarnTemp() != 0 && mPgMonitor.getWarnTemp() < (int) (lowestWarningTemp * 10)) {
                    Ln.d("WarningHomeNewActivity:showTemperatureWarningState:WarnTemp:" + mPgMonitor.getWarnTemp() / 10f);
                    // 如果warnTemp小于年龄对应预警温度的最低值,则用warnTemp替代lowest
                    lowest = mPgMonitor.getWarnTemp() / 10f;
                }
            }
            Ln.d("WarningHomeNewActivity:showTemperatureWarningState:lowestWarningTemp:" + lowestWarningTemp);
            Ln.d("WarningHomeNewActivity:showTemperatureWarningState:lowes:" + lowest);
            // Below the threshold the green bar shows on blue. At or above it the red bar shows on
            // the other background, so 37.3 against 37.2 is red.
            if (temp < lowest) {
                mTempProcessBarRed.setVisibility(View.INVISIBLE);
                mTempProcessBarGreen.setVisibility(View.VISIBLE);
                mTempBackground.setImageResource(R.drawable.drw_2_home_new_bg_blue);
            } else {
                mTempProcessBarRed.setVisibility(View.VISIBLE);
                mTempProcessBarGreen.setVisibility(View.INVISIBLE);
                mTempBackground.setImageResource(R.drawable.drw_2_home_new_bg);
            }
            // Both bars get the same height with one of them hidden, so whichever is visible
            // matches the reading.
            setImageViewHeight(mTempProcessBarRed, temp);
            setImageViewHeight(mTempProcessBarGreen, temp);

        }
    }

    /**
     * 停止看护的弹出框
     */
    private void stopMonitorDialog() {
        Ln.d("WarningHomeNewActivity:测试:stopMonitorDialog(退出看护模式)");
        // Only the confirm button has a listener. The cancel action passes null.
        CustomDialog.getPositiveNegativeDialog(mContext, false, false, "提示", "是否退出看护模式", "确定", "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                stopMonitor();
                // Same text as the stopped-monitoring state in initTempData, so the page reads the
                // same when it is rebuilt.
                if (mCurrentTemp < 0.1) {
                    mTip.setText("没有检测到您的体温值，请您检查设备后点击继续看护");
                } else {
                    mTip.setText("您当前的体温值为" + mCurrentTemp + "℃");
                }
                mMonitorBtn.setText("继续看护");// 按键改变
                dialog.dismiss();
            }
        }, null, null);
    }

    private void changeMonitor() {
        Ln.d("WarningHomeNewActivity:测试:changeMonitor(切换监测人)");
        Ln.d("WarningHomeNewActivity:changeMonitor:切換監測人");
        // Returns the page to the initial layout for the newly chosen monitor.
        mMonitorOnceBtn.setVisibility(View.VISIBLE);
        mMonitorBtn.setVisibility(View.GONE);
        mMonitorLeftBtn.setVisibility(View.INVISIBLE);
        mMonitorRightBtn.setVisibility(View.INVISIBLE);
        mMonitorOnceBtn.setText("开始测量");
        mMonitorOnceBtn.setEnabled(true);
        mTip.setText("请您放好温度计，点击开始测量按钮进行测量");
        // Also marks the module's data as not useful and asks the service to reset its data, so
        // the previous person's readings are cleared.
        mMonitoringModule.setTempIsUseful(false);
        mTempValue.setText("");
        startServiceByParameters(MonitorService.CMD_RESET_DATA);
    }

    /**
     * 处理其他页面的返回结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Ln.d("WarningHomeNewActivity:测试:onActivityResult");
        Ln.d("WarningHomeNewActivity:onActivityResult:requestCode:" + requestCode + ",resultCode:" + resultCode);
        if (requestCode == Constant.ACTIVITY_RESULT_MONITOR_LIST) {
            // 开启蓝牙的请求也使用同一请求码,此时没有返回数据
            if (resultCode == RESULT_OK && data != null) {
                // A missing extra counts as a change, because the default is true.
                boolean isChangeMonitor = data.getBooleanExtra(Constant.ACTIVITY_RESULT_CHANGE_MONITOR, true);
                if (isChangeMonitor) {
                    Ln.d("WarningHomeNewActivity:onActivityResult:换人啦！");
                    // The order is: flag the change in the module, load the new person and lines
                    // in initHomeData, reset buttons and tips in changeMonitor, then have the
                    // module stop in stopMonitor.
                    mMonitoringModule.setIsChangeMonitor(true);
                    initHomeData();
                    changeMonitor();
                    stopMonitor();
                } else {
                    Ln.d("WarningHomeNewActivity:onActivityResult:没换人");
                }
            }
        } else if (requestCode == Constant.ACTIVITY_RESULT_SETTING) {
            if (resultCode == RESULT_OK) {
                initHomeData();
            }
        } else if (requestCode == Constant.ACTIVITY_RESULT_BLUETOOTH) {
            // This request only leads to the connect dialog. The result code and data are not read.
            showBlueToothBondAndConnect("请您开启测试仪蓝牙，点击连接按钮", "连接", "", false);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 向MonitorService发送指令
     *
     * @param parameters
     */
    private void startServiceByParameters(String parameters) {
        Ln.d("WarningHomeNewActivity:测试: startServiceByParameters(给service发送指令)");
        // Each command is a separate startService call that carries only the command string.
        // Android creates the service if needed and passes it each intent.
        Intent intent = new Intent(this, MonitorService.class);
        intent.putExtra(MonitorService.INTENT_CMD, parameters);
        startService(intent);
    }

    /**
     * 注册广播
     */
    private void registerAlarmServiceReceiver() {
        Ln.d("WarningHomeNewActivity:测试:registerAlarmServiceReceiver(註冊廣播)");
        Ln.d("监测首页注册广播");
        // The receiver registered here is unregistered in onDestroy, so it lives as long as the
        // activity.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Constant.ACTION_CONNECT_BREAK);
        intentFilter.addAction(Constant.ACTION_CONNECT_FAILED);
        intentFilter.addAction(Constant.ACTION_CONNECT_SUCCESS);
        intentFilter.addAction(Constant.ACTION_BLUETOOTHNOTOPEN);
        intentFilter.addAction(Constant.ACTION_CONNECT_BREAK_REFRESH_DATA);
        registerReceiver(mConnectStateReceiver, intentFilter);
    }

    /**
     * 蓝牙连接状态的广播接收者
     */
    private BroadcastReceiver mConnectStateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Ln.d("WarningHomeNewActivity:测试:蓝牙连接广播");
            String action = intent.getAction();
            // Any of the five actions ends a connect attempt. The progress dialog closes and both
            // start buttons are enabled before the action is told apart.
            if (mConnectProgressDialog != null) {
                mConnectProgressDialog.dismiss();
            }
            mMonitorOnceBtn.setEnabled(true);
            mMonitorBtn.setEnabled(true);
            if (Constant.ACTION_BLUETOOTHNOTOPEN.equals(action)) {
                BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                if (bluetoothAdapter != null) {
                    // Asks the system to turn Bluetooth on only when the adapter exists and is
                    // off.
                    if (!bluetoothAdapter.isEnabled()) {// 弹出对话框提示用户是否打开
                        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        // This uses the monitor list's request code, which onActivityResult shares.
                        // The result carries no data, so it is skipped there.
                        startActivityForResult(enableBtIntent, Constant.ACTIVITY_RESULT_MONITOR_LIST);
                    }
                }
            } else if (Constant.ACTION_CONNECT_BREAK.equals(action)) {// 连接断开
                Ln.d("WarningHomeNewActivity:BroadcastReceiver:connectBreak");
                mTip.setText("蓝牙连接断开,请您检查设备后点击重新连接");
            } else if (Constant.ACTION_CONNECT_FAILED.equals(action)) {// 蓝牙连接失败
                Ln.d("WarningHomeNewActivity:BroadcastReceiver:connectFailed:");
                mTip.setText("蓝牙连接失败,请您检查设备后点击重新连接");
            } else if (Constant.ACTION_CONNECT_SUCCESS.equals(action)) {// 蓝牙連接成功
                Ln.d("WarningHomeNewActivity:BroadcastReceiver:connectSuccess:");
                mTip.setText("请您放好体温计,点击测量");
                Toast.makeText(mContext, "连接成功", Toast.LENGTH_SHORT).show();
                // 获取设备中存储温度
                if (mMonitoringModule.getMonitorOnceState()) {
                    Ln.d("WarningHomeNewActivity:BroadcastReceiver:单次测量后从设备中获取数据");
                    // The null check keeps a single loading dialog when success is broadcast more
                    // than once.
                    if (mLoadingDataProgressDialog == null) {
                        mLoadingDataProgressDialog = ProgressDialog.show(mContext, null, "加载数据中", true, false, new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                dialog.dismiss();
                            }
                        });
                    }
                    // 10秒后仍未返回数据则关闭加载框
                    final Timer timer = new Timer();
                    // If onDeviceSaveTempReturnData closes the dialog first, the timer finds it
                    // null and does nothing. Either way its thread ends after this one run.
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            if (mLoadingDataProgressDialog != null && mLoadingDataProgressDialog.isShowing()) {
                                mLoadingDataProgressDialog.dismiss();
                                mLoadingDataProgressDialog = null;
                            }
                            timer.cancel();
                        }
                    }, 10000);
                }
            } else if (Constant.ACTION_CONNECT_BREAK_REFRESH_DATA.equals(action)) {
                Ln.d("WarningHomeNewActivity:BroadcastReceiver:refresh_Data:");
                // Redraws the whole page from the module's current state.
                initTempData();
            }
        }
    };

    @Override
    public void onBackPressed() {
        Ln.d("WarningHomeNewActivity:测试:onBackPressed");
        long currentTime = System.currentTimeMillis();
        // During a single measurement or while monitoring, Back does not leave. It records in the
        // module that the app is in the background and moves the task back.
        if (mMonitoringModule.getMonitorOnceState()
                || mMonitoringModule.getMonitorState() == Constant.MONITOR_STATE_START_MONITOR
                || mMonitoringModule.getMonitorState() == Constant.MONITOR_STATE_START_MONITOR_WARNING) {
            mMonitoringModule.setTempPopupsActivityState(true);
            mMonitoringModule.setAppLocation(Constant.IS_APP_ON_BACKGROUND);
            moveTaskToBack(true);
            Ln.d("WarningHomeNewActivity:onBackPressed:进入后台");
        } else if (currentTime - exitTime >= 2000) {
            Toast.makeText(mContext, "再按一次退出", Toast.LENGTH_SHORT).show();
            exitTime = currentTime;
            Ln.d("WarningHomeNewActivity:onBackPressed:再按一次退出");
        } else {
            // 退出之前改变监测状态
            Ln.d("WarningHomeNewActivity:onBackPressed:退出");
            // Leaving clears the stored monitoring flag and countdown state, marks the person as
            // changed and resets the service data. It then only moves the task back and does not
            // finish the activity.
            SPreferences.remove(mContext, Constant.IS_MONITORING);
            mMonitoringModule.setCountdownToEndState(false);
            mMonitoringModule.setIsChangeMonitor(true);
            // 重置数据
            startServiceByParameters(MonitorService.CMD_RESET_DATA);
            moveTaskToBack(true);

        }
    }

    // 统计页面所使用的时间
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("监测首页");
        MobclickAgent.onPause(this);
    }

    // 统计页面所使用的时间
    @Override
    protected void onResume() {
        super.onResume();
        Ln.d("WarningHomeNewActivity:测试:onResume");
        // On each return to the front, the module is told this page shows Bluetooth popups and not
        // temperature popups. onBackPressed sets the temperature flag when going to the
        // background.
        mMonitoringModule.setBluetoothPopupsActivityState(true);
        mMonitoringModule.setTempPopupsActivityState(false);
        startServiceByParameters(MonitorService.CMD_CANCEL_NOTIFICATION);
        MobclickAgent.onPageStart("监测首页");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onDestroy() {
        Ln.d("WarningHomeNewActivity:测试:onDestroy");
        super.onDestroy();
        // Clears the same countdown flag and preference as the exit path of onBackPressed.
        // unregisterReceiver pairs with registerAlarmServiceReceiver in initMembers.
        mMonitoringModule.setCountdownToEndState(false);
        SPreferences.remove(this, Constant.IS_MONITORING);
        unregisterReceiver(mConnectStateReceiver);
        startServiceByParameters(MonitorService.CMD_CANCEL_NOTIFICATION);
    }

    /**
     * Static, with a weak reference, so queued service messages do not keep the activity alive.
     * Messages are dropped once it has been collected.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<WarningHomeNewActivity> mActivity;

        public MyHandler(WarningHomeNewActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            WarningHomeNewActivity activity = mActivity.get();
            if (activity != null) {
                // A countdown tick carries the seconds left in arg2. A value of 0 or less ends the
                // single measurement.
                if (msg.arg1 == Constant.HANDLER_MESSENGER_TYPE_COUNTDOWN) {
                    if (msg.arg2 > 0) {
                        activity.mMonitorOnceBtn.setText("倒计时" + msg.arg2 + "秒");
                    } else {
                        Ln.d("WarningHomeNewActivity:倒计时结束");
                        Ln.d("WarningHomeNewActivity:测试:倒计时结束");
                        activity.countdownToEnd();
                    }
                } else if (msg.arg1 == Constant.HANDLER_MESSENGER_TYPE_TEMPERATURE && !activity.isCountdown) {
                    if (msg.what == Constant.HANDLER_MESSENGER_WARNING_TEMP) {
                        activity.tempUpdate(msg.arg2, true);
                    } else if (msg.what == Constant.HANDLER_MESSENGER_NOT_WARNING_TEMP) {
                        activity.tempUpdate(msg.arg2, false);
                    }
                }
            }
        }
    }

    @Override
    public void onDeviceSaveTempReturnData() {
        Ln.d("从设备中获取数据：onDeviceSaveTempReturnData");
        // Closes the loading dialog opened by the connect-success path. Setting it to null makes
        // the pending timer do nothing.
        if (mLoadingDataProgressDialog != null && mLoadingDataProgressDialog.isShowing()) {
            mLoadingDataProgressDialog.dismiss();
            mLoadingDataProgressDialog = null;
        }
        int state = mMonitoringModule.getCurrentActivityState();
        Ln.d("从设备中获取数据：onDeviceSaveTempReturnData:state:" + state);
        // Reruns countdownToEnd only when the screen state is single measurement and its countdown
        // has already ended, so the result is taken again from the module's highest reading after
        // the device data arrives.
        if (state == Constant.ACTIVITY_STATE_CONNECT_MONITOR_ONCE) {
            if (isCountdown) {
                Ln.d("从设备中获取数据：onDeviceSaveTempReturnData:countdownToEnd()");
                countdownToEnd();
            }
        }
    }

    @Override
    public void onStartMonitorSuccess() {

        Ln.d("WarningHomeNewActivity：onStartMonitorSuccess");
        // Re-enables the button disabled on click. For a single measurement, startMonitorOnce then
        // disables it again and starts the countdown.
        mMonitorOnceBtn.setEnabled(true);
        if (mMonitoringModule.getMonitorOnceState() == true) {
            startMonitorOnce();
        }
    }

    @Override
    public void onStartMonitorFail() {
        // Every failure re-enables the button. A failed continuous start does nothing more.
        mMonitorOnceBtn.setEnabled(true);
        if (mMonitoringModule.getMonitorOnceState()) {
            Toast.makeText(mContext, "测量失败，请重新点击开始测量。", Toast.LENGTH_SHORT).show();
            // If a single measurement fails to start, the state falls back to no monitoring and
            // the button offers a retry.
            mMonitoringModule.setMonitorState(Constant.MONITOR_STATE_NO_MONITOR);
            mMonitorOnceBtn.setText("重新测量");
        }
    }
}
