/*
 * Runs the home screen for one monitored person. It draws the temperature on a thermometer graphic
 * with warning lines, and it drives two modes: a single timed measurement and continuous watching.
 * Countdown ticks and readings come from MonitorService through a Messenger that wraps MyHandler.
 * Connection changes come as broadcasts to mConnectStateReceiver. Both paths change the buttons
 * and the tip text. Mode, readings, countdown state and the current person live in the
 * MonitoringModule and MonitorModule singletons, which backToFront, onResume and
 * RefreshPgThermoHome read again. Which button is visible shows the mode: the once button alone,
 * the left/right pair after a measurement or warning, or mMonitorBtn while watching.
 */
package com.valnofen.warningmonitor.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import business.core.HistoryDataModule;
import business.core.MonitorModule;
import business.core.MonitoringModule;
import business.core.obj.DefaultWarnTemp;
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
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class WarningHomeActivity extends Activity implements View.OnClickListener{

	private CircularImageView mUserIcon;
	private ImageView mTempProcessBarGreen,mTempProcessBarRed,mWarningLine01,mWarningLine02,
				mWarningLine03,mWarningLine04,mWarningLineCustom,mTempBackground;
	private View mScale;
	private TextView mTempValue,mTip,mUserNameAndAge;
	private View mHistory,mUserInfo,mSetting,mHelp,mWarningLineIntroduction,mDivider01;
	private Button mMonitorBtn,mMonitorLeftBtn,mMonitorRightBtn,mMonitorOnceBtn;
	private ProgressDialog mConnectProgressDialog;
	private Handler mHandler;
	private PgMonitor mPgMonitor;
	/**
	 * mLowestTemp has no initializer, so it stays 0 until RefreshPgThermoHome sets it from the
	 * person's first default warning temperature. While it is 0, any reading above 35 is drawn in
	 * the red state.
	 */
	private float mCurrentTemp = 0f,mHighestTemp = 0f,mLowestTemp ;
	private List<ImageView> mWarningLineList;
	private boolean isWarningTemp = false;
	private MonitoringModule mMonitoringModule;
	private MonitorModule mMonitorModule;
	/**
	 * Time in milliseconds of the last back press that showed the exit toast. onBackPressed
	 * compares it with the 2000 ms window.
	 */
	private long exitTime = 0;
	/**
	 * Set by countdownToEnd. While it is true, MyHandler drops temperature messages so the final
	 * highest value stays on screen. startMonitorOnce and startMonitor clear it.
	 */
	private boolean isCountdown = false;
	private boolean isMonitor = false;
	/**
	 * Starts at -2. RefreshPgThermoHome and the disconnected branch of backToFront set it to the
	 * current person's id, and it is compared with mCurrentMonitorId to tell whether the person
	 * changed.
	 */
	private int monitorId = -2;
	/**
	 * Id of the person whose measurement belongs to this screen. It is set in initMembers and
	 * again when a single measurement starts from the once button.
	 */
	private int mCurrentMonitorId;
	/**
	 * Age in months from the birth date picker, defaulting to 1 when the picker is never changed.
	 */
	private int mAge = 1;

	/**
	 * Created on the thread that builds the activity, the main thread, and handed to the service
	 * inside a Messenger. Because the class is static and holds only a weak reference, queued
	 * messages do not keep the activity alive.
	 */
	private final MyHandler handler = new MyHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Ln.d("Activity:生命周期:onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_warning_home);
		Ln.d("首頁啟動一次");
		// 初始化所有View
		getActionBar().hide();
		// Order matters: views are bound before initMembers, which touches mTempBackground. Both
		// run before RefreshPgThermoHome, which needs the modules and the views.
		// RefreshPgThermoHome already calls initWarningLinesList when a person exists, so the next
		// call draws the lines a second time.
		initView();
		// 初始化所有变量
		initMembers();
		// 设置监听器
		setListener();
		// 刷新所有View状态
		RefreshPgThermoHome();
		// 处理预警线
		initWarningLinesList();
		//切到前台时刷新页面，保持数据一致
		backToFront();
		// Registers the Messenger with the service so countdown ticks and temperature readings
		// reach MyHandler.
		Intent intent = new Intent(WarningHomeActivity.this, MonitorService.class);
		intent.putExtra(MonitorService.INTENT_CMD, MonitorService.CMD_HANDLER);
		intent.putExtra(MonitorService.INTENT_MESSENGER, new Messenger(handler));
		startService(intent);
		//注册接收广播
		registerAlarmServiceReceiver();
		//注明启动这个Activity
		mMonitoringModule.setBluetoothPopupsActivityState(true);
		mMonitoringModule.setTempPopupsActivityState(false);
		// 年龄未设置时，弹出出生日期选择
		if (mPgMonitor!=null && mPgMonitor.getAge()<0) {
			Ln.d("onCreate:mPgMonitor.getAge():" + mPgMonitor.getAge());
			showSetAgeDateDialog();
		}
	}

	/**
	 * 定时器结束时调用此方法
	 */
	private void countdownToEnd() {
		// Reached from MyHandler when the countdown reaches zero, or from backToFront when the
		// countdown ended while the screen was away and the person is unchanged.
		Ln.d("倒计时结束");
		isCountdown = true;
		// 获取的服务中的数据
		mHighestTemp = mMonitoringModule.getHighestTemp();
		Ln.d("WarningHomeActivity:showThermometerWarningState(最高温:"+mHighestTemp+"):倒计时结束");
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				showThermometerWarningState(mHighestTemp, mLowestTemp);
				Ln.d("单次测量最高温：" + mHighestTemp);
			}
		});

		// The comparison works in tenths of a degree. A highest value of 37.2 becomes 372, which
		// is at least 350, so the user is offered to measure again or to start watching. A value
		// of 34.9 becomes 349 and is treated as no reading found.
		if ((int)(mHighestTemp * 10) >= 350) {
			Ln.d("WarningHomeActivity:倒计时结束:当前最高体温为:" + mHighestTemp +"℃");
			Ln.d("WarningHomeActivity:看护模式开启");
			mTip.setText("您测量过程中最高体温为" + mHighestTemp+"℃");
			mMonitorOnceBtn.setVisibility(View.INVISIBLE);
			mMonitorLeftBtn.setVisibility(View.VISIBLE);
			mMonitorRightBtn.setVisibility(View.VISIBLE);
			mMonitorBtn.setVisibility(View.GONE);
			mMonitorLeftBtn.setText("重新测量");
			mMonitorRightBtn.setText("开始看护");
		} else {
			mTip.setText("没有检测到您的体温值，请您检查设备后点击重新测量");
			mMonitorOnceBtn.setText("重新测量");
		}
		// Ends the measurement in the module and enables the once button again.
		stopMonitor();
	}

	/**
	 * 数据处理
	 * @param tempValue
	 * @param isWarningTemp
	 */
	private void tempUpdate(final int tempValue, boolean isWarningTemp) {
		// tempValue is in tenths of a degree, so 385 becomes 38.5.
		this.mCurrentTemp = (float)tempValue / 10;
		Ln.d("当前温度：" + mCurrentTemp + ",是否是预警温度:" + isWarningTemp);
		// 温度计图显示
		mHandler.post(new Runnable() {
			public void run() {
				Ln.d("WarningHomeActivity:showThermometerWarningState(当前温度:"+mCurrentTemp+"):广播获取温度");
				showThermometerWarningState(mCurrentTemp, mLowestTemp);
			}
		});
		// Tips and the switch to warning buttons apply only in the watching mode. On a warning
		// reading the state moves to the warning state, so this block runs for the first warning
		// only.
		if(mMonitoringModule.getMonitorState() == Constant.MONITOR_STATE_START_MONITOR) {
			// Passes the age and the reading back in tenths to get the tip text for this
			// temperature.
			String tip = mMonitoringModule.getPromptInfoWithTemperature(mPgMonitor.getAge(), ((int) (mCurrentTemp * 10)));
			mTip.setText(tip);
			// 根据获取的温度来决定是否切换到预警模式
			if (isWarningTemp) {
				// The button switch is posted to the main-thread handler. Once it runs, the new
				// monitor state keeps later readings out of the block above.
				mHandler.post(new Runnable() {
					public void run() {
						Ln.d("WarningHomeActivity:看护模式开启");
						mMonitorOnceBtn.setVisibility(View.GONE);
						mMonitorBtn.setVisibility(View.INVISIBLE);
						mMonitorLeftBtn.setVisibility(View.VISIBLE);
						mMonitorRightBtn.setVisibility(View.VISIBLE);
						mMonitorLeftBtn.setText("停止看护");
						mMonitorRightBtn.setText("继续看护");
						mMonitoringModule.setMonitorState(Constant.MONITOR_STATE_START_MONITOR_WARNING);
					}
				});
			}
		}
	}

	/**
	 * 切换到前台时执行此方法
	 */
	private void backToFront() {
		Ln.d("切换至前台");
		// Reads the current and highest temperatures again from the module, because readings may
		// have arrived while the screen was not in front.
		mCurrentTemp = mMonitoringModule.getCurrentTemp();
		mHighestTemp = mMonitoringModule.getHighestTemp();
		Ln.d("WarningHomeActivity:showThermometerWarningState(当前温度"+mCurrentTemp+"):后台切换至前台");
		Ln.d("WarningHomeActivity:showThermometerWarningState(当前最高温度"+mHighestTemp+"):后台切换至前台");
		Ln.d("WarningHomeActivity:切换至前台:mMonitoringModule.getMonitorOnceState():" + mMonitoringModule.getMonitorOnceState()+",mMonitoringModule.getMonitorState():"+mMonitoringModule.getMonitorState()+",mMonitoringModule.getCountdownToEndState():"+mMonitoringModule.getCountdownToEndState());
		Ln.d("WarningHomeActivity:切换至前台:mMonitoringModule.isConnect():"+mMonitoringModule.isConnect());

		// Asks the service to remove its notification now that the screen is visible.
		Intent intent = new Intent(this, MonitorService.class);
		intent.putExtra(MonitorService.INTENT_CMD, MonitorService.CMD_CANCEL_NOTIFICATION);
		startService(intent);

		// The three checks below are separate ifs rather than else-if. Each one is tested against
		// the module state on its own.
		if (mMonitoringModule.isConnect()) {
			Ln.d("WarningHomeActivity:切换至前台");
			// 切到前台时，判断监测模式并作相应的响应
			// 1.当前单次测量
			if (mMonitoringModule.getMonitorOnceState()) {
				Ln.d("WarningHomeActivity:切换至前台:当前为单次测量模式");
				// 定时器启动
				startMonitorOnce();
				mTip.setText("正在测量,请耐心等待.");
				Ln.d("WarningHomeActivity:看护模式关闭");
				mMonitorLeftBtn.setVisibility(View.INVISIBLE);
				mMonitorRightBtn.setVisibility(View.INVISIBLE);
				mMonitorOnceBtn.setVisibility(View.VISIBLE);
				mMonitorBtn.setVisibility(View.GONE);
				showThermometerWarningState(mCurrentTemp, mLowestTemp);
			}
			// 2.当前是看护模式
			if (mMonitoringModule.getMonitorState() == Constant.MONITOR_STATE_START_MONITOR) {
				Ln.d("WarningHomeActivity:切换至前台:当前为看护模式");
				Ln.d("WarningHomeActivity:看护模式关闭");
				startMonitor();
				mMonitorLeftBtn.setVisibility(View.INVISIBLE);
				mMonitorRightBtn.setVisibility(View.INVISIBLE);
				mMonitorOnceBtn.setVisibility(View.GONE);
				mMonitorBtn.setVisibility(View.VISIBLE);
				mMonitorBtn.setText("停止看护");
				mTip.setText("体温看护中,请您放心的陪伴吧");
				// 温度高于最低预警温度时更新预警状态
				if (mCurrentTemp > mLowestTemp) {
					tempUpdate((int) (10 * mCurrentTemp), true);
				}
			}
			// 3.当前是倒计时模式
			if (mMonitoringModule.getMonitorState() != Constant.MONITOR_STATE_START_MONITOR
					&& !mMonitoringModule.getMonitorOnceState()) {
				Ln.d("id是否相等:" + monitorId + "---" + mCurrentMonitorId);
				// 定时器结束
				if (mMonitoringModule.getCountdownToEndState() && monitorId == mCurrentMonitorId) {
					Ln.d("WarningHomeActivity:当前为倒计时结束");
					countdownToEnd();
				}
			}
		} else {// 未连接状态下，切到前台时，界面显示上次断开蓝牙时的样子。
			// Rebuilds the labels from module state, because the countdown that normally sets them
			// did not run while the device was disconnected.
			Ln.d("WarningHomeActivity:切换至前台:蓝牙断开");
			//这三个控件是根定时器变化，而显示不同的内容，因此从后台切换至前台时，控件显示的值根据状态显示
			mMonitorOnceBtn.setEnabled(true);
			mMonitorBtn.setEnabled(true);
			if (mMonitoringModule.isBondSuccess()) {
				mMonitorOnceBtn.setText("开始测量");
				mTip.setText("请您放好温度计，点击开始测量按钮进行测量");
			}
			if (mMonitoringModule.getMonitorOnceState()) {
				mMonitorOnceBtn.setText("重新测量");
				mTip.setText("请您放好温度计，点击重新测量");
			}
			if (mMonitoringModule.getMonitorState() == Constant.MONITOR_STATE_START_MONITOR) {
				mMonitorBtn.setText("继续看护");
				mTip.setText("蓝牙异常,请您检查设备后重新连接,本次看护记录将自动存入历史记录中");
			}

			// Refreshes monitorId here because this branch compares it with mCurrentMonitorId just
			// below.
			monitorId = mPgMonitor.getMonitorId();
			Ln.d("id是否相等:" + monitorId + "---" + mCurrentMonitorId);
			if (mMonitoringModule.getMonitorState() != Constant.MONITOR_STATE_START_MONITOR
					&& !mMonitoringModule.getMonitorOnceState() && mMonitoringModule.getCountdownToEndState()) {
				// Uses the same 35.0 degree threshold in tenths as countdownToEnd. It brings back
				// the re-measure and start-watching pair when the measurement ended away from the
				// screen.
				if ((int) (mHighestTemp * 10) >= 350 && monitorId == mCurrentMonitorId) {
					Ln.d("WarningHomeActivity:看护模式开启");
					mMonitorOnceBtn.setVisibility(View.GONE);
					mMonitorBtn.setVisibility(View.INVISIBLE);
					mMonitorLeftBtn.setVisibility(View.VISIBLE);
					mMonitorRightBtn.setVisibility(View.VISIBLE);
					mMonitorLeftBtn.setText("重新测量");
					mMonitorRightBtn.setText("开始看护");
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		// The four measurement buttons share one gate. If no device is bound, the bond dialog
		// opens. If it is bound but not connected, the connect dialog opens. Only when connected
		// does the action run. The isConnecting checks stop a second dialog while a connection
		// attempt is running.
		if (v.getId() == R.id.btn_2_start_monitor_once) {
			Ln.d("onClick:mPgMonitor.getAge():" + mPgMonitor.getAge());
			if (mPgMonitor.getAge() >= 0) {
				Ln.d("onClick:mMonitoringModule.isConnect():"+mMonitoringModule.isConnect());
				if (mMonitoringModule.isBondSuccess()) {// 1. 判断蓝牙是否绑定成功
					// 2. 已经绑定成功，判断是否真实联接
					if (mMonitoringModule.isConnect()) {
						// 定时器启动,并设置按钮不能再次启动
						startMonitorOnce();
						// Records which person this measurement belongs to, so backToFront can
						// tell later whether the result still applies.
						mCurrentMonitorId = monitorId;
						MobclickAgent.onEvent(this, Constant.BEGINTEST_ID);
					} else {
						// 蓝牙连接，防止重复进入
						if (!mMonitoringModule.isConnecting()) {
							checkBlueToothConnected();
						}
					}
				} else {
					// 蓝牙绑定
					if (!mMonitoringModule.isConnecting()) {
						checkBlueToothBond();
					}
				}
			} else {
				showSetAgeDateDialog();
			}
		} else if (v.getId() == R.id.btn_2_monitor_left) {
			// 1.判断蓝牙是否绑定成功
			if (mMonitoringModule.isBondSuccess()) {
				// 2. 已经绑定成功，判断是否真实联接
				if (mMonitoringModule.isConnect()) {
					// 切换显示的按钮
					if (mMonitoringModule.getMonitorState() == Constant.MONITOR_STATE_START_MONITOR) {
						stopMonitor();
						Ln.d("WarningHomeActivity:看护模式关闭");
						mMonitorLeftBtn.setVisibility(View.INVISIBLE);
						mMonitorRightBtn.setVisibility(View.INVISIBLE);
						mMonitorBtn.setVisibility(View.VISIBLE);
						mMonitorBtn.setText("继续看护");
					}else {
						Ln.d("WarningHomeActivity:看护模式关闭");
						mMonitorLeftBtn.setVisibility(View.INVISIBLE);
						mMonitorRightBtn.setVisibility(View.INVISIBLE);
						mMonitorOnceBtn.setVisibility(View.VISIBLE);
						mMonitorOnceBtn.setText("开始测量");
						startMonitorOnce();
					}

					// In both branches the service is told to close its warning.
					Intent intent = new Intent(this, MonitorService.class);
					intent.putExtra(MonitorService.INTENT_CMD, MonitorService.CMD_CLOSE_WARNING);
					startService(intent);
				} else {
					if (!mMonitoringModule.isConnecting()) {
						checkBlueToothConnected();
					}
				}
			} else {
				if (!mMonitoringModule.isConnecting()) {
					checkBlueToothBond();
				}
			}
		} else if (v.getId() == R.id.btn_2_monitor_right) {
			// 1.判断蓝牙是否绑定成功
			if (mMonitoringModule.isBondSuccess()) {
				// 2. 已经绑定成功，判断是否真实联接
				if (mMonitoringModule.isConnect()) {
					// 开始看护
					startMonitor();
					Ln.d("WarningHomeActivity:看护模式关闭");
					mMonitorLeftBtn.setVisibility(View.INVISIBLE);
					mMonitorRightBtn.setVisibility(View.INVISIBLE);
					mMonitorOnceBtn.setVisibility(View.GONE);
					mMonitorBtn.setVisibility(View.VISIBLE);
					mMonitorBtn.setText("停止看护");
					mTip.setText("体温看护中,请您放心的陪伴吧");
					MobclickAgent.onEvent(this, Constant.BEGIN_GUARDIANSHIP_ID);

					Intent intent = new Intent(this, MonitorService.class);
					intent.putExtra(MonitorService.INTENT_CMD, MonitorService.CMD_CLOSE_WARNING);
					startService(intent);
				} else {
					if (!mMonitoringModule.isConnecting()) {
						checkBlueToothConnected();
					}
				}
			} else {
				if (!mMonitoringModule.isConnecting()) {
					checkBlueToothBond();
				}
			}
		} else if (v.getId() == R.id.btn_2_start_monitor) {
			// 1. 判断蓝牙是否绑定成功
			if (mMonitoringModule.isBondSuccess()) {
				// 2. 已经绑定成功，判断是否真实联接
				if (mMonitoringModule.isConnect()) {
					// 切换显示的按钮
						if(mMonitoringModule.getMonitorState() == Constant.MONITOR_STATE_START_MONITOR){
							// 停止看护的操作
								this.stopMonitorDialog();
						}else{
							// 开始看护
							startMonitor();
							mMonitorBtn.setText("停止看护");
						}
				} else {
					if (!mMonitoringModule.isConnecting()) {
						checkBlueToothConnected();
					}
				}
			} else {
				if (!mMonitoringModule.isConnecting()) {
					checkBlueToothBond();
				}
			}
		} else if (v.getId() == R.id.ll_warning_home_history) {
			// The history button also records an analytics event before it opens the calendar
			// screen.
			MobclickAgent.onEvent(this, Constant.HISTORY_ID);
			startActivity(new Intent(this, CalendarActivity.class));

		} else if (v.getId() == R.id.ll_warning_home_setting) {
			startActivity(new Intent(this, SettingActivity.class));
		} else if(v.getId() == R.id.iv_warning_home_user_icon){
			startActivity(new Intent(this,MonitorListActivity.class));
		}else if(v.getId() == R.id.ll_warning_home_user_info){
			startActivity(new Intent(this, UserInfoActivity.class));
		}else if(v.getId() == R.id.ll_warning_home_help){
			startActivity(new Intent(this,HelpActivity.class));
		}
	}

	//停止看护对话框
	private void stopMonitorDialog() {
		// The positive action stops watching and shows the last known temperature as the tip.
		// There is no negative handler; the dialog helper handles the cancel button.
		CustomDialog.getPositiveNegativeDialog(this,false,false,"提示",
				"是否退出看护模式", "确定", "取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int i) {
						stopMonitor();
						mTip.setText( "您当前的体温值为" + mCurrentTemp + "℃");
						mMonitorBtn.setText("继续看护");
						dialog.dismiss();
					}
				},null,null);
	}

	/**
	 * 初始化所有View
	 */
	private void initView() {
		// Binds every view used by this class. It must run before any method that reads a view
		// field, and setImageViewHeight in particular needs mScale.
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

	/**
	 * 注册接收广播
	 */
	private void registerAlarmServiceReceiver() {
		Ln.d("监测首页注册广播");
		// Listens for connection break, failure and success, plus the temperature action. The
		// receiver is registered in onCreate and unregistered in onDestroy.
		IntentFilter filter = new IntentFilter();
		filter.addAction(Constant.ACTION_TEMPUPDATE);
		filter.addAction(Constant.ACTION_CONNECT_BREAK);
		filter.addAction(Constant.ACTION_CONNECT_FAILED);
		filter.addAction(Constant.ACTION_CONNECT_SUCCESS);
		registerReceiver(mConnectStateReceiver, filter);
	}

	/**
	 * 取消注册接收广播
	 */
	private void unRegisterAlarmServiceReceiver() {
		Ln.d("监测首页取消广播");
		unregisterReceiver(mConnectStateReceiver);
	}

	/**
	 * 蓝牙连接状态的接收器
	 */
	private BroadcastReceiver mConnectStateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Each connection branch dismisses any progress dialog left open by a bind or connect
			// request. Actions with no branch are ignored.
			String action = intent.getAction();
			if (action.equals(Constant.ACTION_CONNECT_BREAK)) {
				Ln.d("WarningHomeActivity:BroadcastReceiver:connectBreak:");
				if (mConnectProgressDialog != null) {
					mConnectProgressDialog.dismiss();
				}
				mMonitorOnceBtn.setEnabled(true);
				mMonitorBtn.setEnabled(true);
				// After a break, the labels depend on the mode that was active: the once button
				// offers to measure again, and watching offers to continue. When both modes match,
				// the watching tip is the one that stays.
				if (mMonitoringModule.getMonitorOnceState()) {
					mMonitorOnceBtn.setText("重新测量");
					mTip.setText("请您放好温度计，点击重新测量");
				}
				if (mMonitoringModule.getMonitorState() == Constant.MONITOR_STATE_START_MONITOR) {
					mMonitorBtn.setText("继续看护");
					mTip.setText("蓝牙异常,请您检查设备后重新连接,本次看护记录将自动存入历史记录中");
				}
			} else if (action.equals(Constant.ACTION_CONNECT_FAILED)) {
				Ln.d("WarningHomeActivity:BroadcastReceiver:connectFailed:");
				if (mConnectProgressDialog != null) {
					mConnectProgressDialog.dismiss();
				}
				mTip.setText("蓝牙连接失败,请您检查设备后点击重新连接");
				mMonitorOnceBtn.setEnabled(true);
				mMonitorBtn.setEnabled(true);
			} else if (action.equals(Constant.ACTION_CONNECT_SUCCESS)) {
				Ln.d("WarningHomeActivity:BroadcastReceiver:connectSuccess:");
				if (mConnectProgressDialog != null) {
					mConnectProgressDialog.dismiss();
				}
				mMonitorOnceBtn.setEnabled(true);
				mMonitorBtn.setEnabled(true);
				mTip.setText("请您放好体温计,点击测量");
			}

		}
	};

	private static class MyHandler extends Handler{
		private final WeakReference<WarningHomeActivity> mActivity;

		public MyHandler(WarningHomeActivity activity){
			mActivity = new WeakReference<WarningHomeActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			// The reference is null once the activity has been collected, and the message is then
			// dropped.
			WarningHomeActivity activity = mActivity.get();
			if(activity!=null){
				// A countdown tick carries the seconds left in arg2. A value of 0 or less ends the
				// single measurement.
				if (msg.arg1 == Constant.HANDLER_MESSENGER_TYPE_COUNTDOWN) {// 倒计时
					if (msg.arg2 > 0) {
						activity.mMonitorOnceBtn.setText("倒计时" + msg.arg2 + "秒");
					}else {
						Ln.d("倒计时结束");
						Ln.d("WarningHomeActivity:当前为倒计时结束");
						activity.countdownToEnd();
					}
				} else if (msg.arg1 == Constant.HANDLER_MESSENGER_TYPE_TEMPERATURE) {
					// The empty branch drops readings after the countdown has ended.
					if (activity.isCountdown) {
					}else{
						// msg.what tells a warning reading from a normal one, and msg.arg2 carries
						// the reading in tenths of a degree.
						if (msg.what == Constant.HANDLER_MESSENGER_WARNING_TEMP) {
							activity.tempUpdate(msg.arg2, true);
						}else if(msg.what == Constant.HANDLER_MESSENGER_NOT_WARNING_TEMP) {
							activity.tempUpdate(msg.arg2, false);
						}
					}
				}
			}
		}
	}

	/**
	 * 初始化成员变量
	 */
	private void initMembers() {
		// Both modules are process-wide singletons. They hold the state that outlives this
		// activity.
		mMonitoringModule =MonitoringModule.getInstance();
		mMonitorModule = MonitorModule.getInstance();
		// The current person can be null here. The code that follows guards against it before
		// reading the id.
		mPgMonitor = mMonitorModule.getCurrentMonitor();
		if (mPgMonitor != null) {
			mCurrentMonitorId = mPgMonitor.getMonitorId();
		}
		// Handler on the main looper that is used to post thermometer and button updates.
		mHandler = new Handler(Looper.getMainLooper());
		// Raises the thermometer background image to the top of its parent's drawing order.
		mTempBackground.bringToFront();

		// 取消通知
		Intent intent = new Intent(this, MonitorService.class);
		intent.putExtra(MonitorService.INTENT_CMD, MonitorService.CMD_CANCEL_NOTIFICATION);
		startService(intent);
	}

	/**
	 * 把预警线存入集合，方便控制
	 */
	private void initWarningLinesList() {
		// Holds the four default warning lines in order, so index i of this list draws default
		// warning temperature i.
		mWarningLineList = new ArrayList<ImageView>();
		mWarningLineList.add(mWarningLine01);
		mWarningLineList.add(mWarningLine02);
		mWarningLineList.add(mWarningLine03);
		mWarningLineList.add(mWarningLine04);
		// getDefaultWarnTemperature returns the warning temperatures for the person's age in
		// tenths of a degree.
		if (mPgMonitor != null && (mMonitoringModule.getDefaultWarnTemperature(mPgMonitor.getAge()) != null)) {
			Ln.d("initWarningLinesList:mPgMonitor:" + mPgMonitor.toString());
			for (int i = 0; i < mMonitoringModule.getDefaultWarnTemperature(mPgMonitor.getAge()).size(); i++) {
				Ln.d("initWarningLinesList" + i + ":" + (float) mMonitoringModule.getDefaultWarnTemperature(mPgMonitor.getAge()).get(i) / 10);
				// Converts tenths to degrees before sizing. For example, 375 becomes 37.5, which
				// is placed 2.5 steps up the 35 to 42 scale.
				setImageViewHeight(mWarningLineList.get(i), (float) mMonitoringModule.getDefaultWarnTemperature(mPgMonitor.getAge()).get(i) / 10);
				// When the age has fewer than four default temperatures, the fourth line is
				// hidden.
				if (mMonitoringModule.getDefaultWarnTemperature(mPgMonitor.getAge()).size() != 4) {
					mWarningLineList.get(3).setVisibility(View.INVISIBLE);
				}
				// With an age above 0, each line follows the person's notify flag: 0 hides the
				// line, and any other value shows it.
				if (mPgMonitor.getAge()>0) {
					Ln.d("DefaultWarnTemp:Notify:" + i + ":" + mPgMonitor.getDefaultWarnTemp().get(i).getNotify());
					if (mPgMonitor.getDefaultWarnTemp().get(i).getNotify() == 0) {
						mWarningLineList.get(i).setVisibility(View.INVISIBLE);
					} else {
						mWarningLineList.get(i).setVisibility(View.VISIBLE);
					}
				}
			}

			// The custom warning line is sized only when the stored custom value is above 32, and
			// it is drawn at that value divided by 10.
			if (mPgMonitor.getWarnTemp() > 32) {
				setImageViewHeight(mWarningLineCustom, mPgMonitor.getWarnTemp() / 10);
			}
		}
	}

	/**
	 * 监听器
	 */
	private void setListener() {
		mHistory.setOnClickListener(this);
		mSetting.setOnClickListener(this);
		mUserIcon.setOnClickListener(this);
		mMonitorRightBtn.setOnClickListener(this);
		mMonitorLeftBtn.setOnClickListener(this);
		mMonitorOnceBtn.setOnClickListener(this);
		mMonitorBtn.setOnClickListener(this);
		mUserInfo.setOnClickListener(this);
		mHelp.setOnClickListener(this);
	}

	private void setImageViewHeight(ImageView imageview, double height) { // 设置控件高度
		ViewGroup.LayoutParams lp = imageview.getLayoutParams();
		// Maps a temperature in °C onto the scale view, which spans 35 to 42 degrees (seven
		// steps). For example, with a scale 700 px high, 38.5 gives 700 / 7 * 3.5 = 350 px. It
		// reads mScale, so initView must have run first.
		lp.height = (int) (mScale.getLayoutParams().height / 7.0 * (height - 35));
		// Setting the layout params again makes the view lay itself out at the new height.
		imageview.setLayoutParams(lp);
	}

	/**
	 * 提示开启蓝牙并直接连接设备
	 */
	private void checkBlueToothConnected() {
		// After a tap on connect, it shows a progress dialog and starts a direct connection. The
		// broadcast receiver dismisses the progress dialog when success, failure or a break
		// arrives.
		CustomDialog.getPositiveNegativeDialog(this,false,false,"提示",
				"请您开启测试仪蓝牙，点击连接按钮", "连接", "", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						setConnectProgressDialog("连接中...");
						mTip.setText( "蓝牙连接中,请稍等");
						mMonitoringModule.directConnect();
						dialog.dismiss();
					}
				},null,null);
	}

	/**
	 * 检查蓝牙是否绑定，未绑定进入搜索并绑定
	 *
	 */
	private void checkBlueToothBond() {
		// "Bind now" opens the module's binding flow and shows a progress dialog. The other button
		// only closes the dialog.
		CustomDialog.getPositiveNegativeDialog(this,false,false,"提示",
				"您还没有绑定设备,请您绑定", "立即绑定", "不测了",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mMonitoringModule.bindDevices();// 进入绑定界面
						dialog.dismiss();
						setConnectProgressDialog("绑定连接中...");
					}
				}, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}, null);
	}

	/**
	 * 设置Connecte Device ProgressDialog
	 *
	 */
	private void setConnectProgressDialog(String title) {
		// The dialog is kept in mConnectProgressDialog so the broadcast receiver can dismiss it. A
		// new call replaces the stored reference. On cancel, scanning stops only when no
		// connection attempt is running.
		mConnectProgressDialog = ProgressDialog.show(this, null, title, true, false, new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				if (!mMonitoringModule.isConnecting()) {
					dialog.dismiss();
					MonitoringModule.getInstance().stopScan();
				}
			}
		});
	}

	/**
	 * 开始测量
	 */
	private void startMonitorOnce() {
		// Clears isCountdown so readings reach tempUpdate again. It disables the once button until
		// stopMonitor or a connection broadcast enables it, and it keeps the screen on during the
		// measurement.
		Ln.d("测量一次");
		isMonitor = true;
		isCountdown = false;
		mMonitorOnceBtn.setEnabled(false);
		//设置屏幕常亮
		mMonitorOnceBtn.setKeepScreenOn(true);
		mTip.setText( "正在测量,请耐心等待.");

		// Sends CMD_START_TIMER to the service. The countdown ticks then arrive in MyHandler.
		Intent intent = new Intent(WarningHomeActivity.this, MonitorService.class);
		intent.putExtra(MonitorService.INTENT_CMD, MonitorService.CMD_START_TIMER);
		startService(intent);

		mMonitoringModule.startMonitorOnce();
	}

	/**
	 * 开始看护
	 */
	private void startMonitor() {
		// Unlike the single measurement, watching starts no timer. Only the module state changes,
		// and the screen is kept on.
		Ln.d("开始看护");
		isMonitor = true;
		isCountdown = false;
		mMonitorBtn.setKeepScreenOn(true);
		mMonitoringModule.startMonitor();

		mTip.setText("体温看护中,请您放心的陪伴吧");
	}

	/**
	 * 结束测量
	 */
	private void stopMonitor() {
		// Enables the once button again and lets the screen turn off. The module then leaves
		// whichever mode was running.
		Ln.d("结束测量");
		isMonitor = false;
		mMonitorOnceBtn.setEnabled(true);
		mMonitorOnceBtn.setKeepScreenOn(false);
		mMonitoringModule.stopMonitor();
	}

	/**
	 * 弹出时间选择器
	 */
	private void showSetAgeDateDialog() {
		// The date dialog computes the age in months from the year and month alone; the day is
		// ignored. For example, with the current month at index 5 and a birth month of index 3 in
		// the previous year, the age is 12 + 2 = 14 months.
		Calendar calendar = Calendar.getInstance();
		int yearC = calendar.get(Calendar.YEAR);
		int monthC = calendar.get(Calendar.MONTH);
		int dayC = calendar.get(Calendar.DAY_OF_MONTH);
		long currentTime = System.currentTimeMillis();
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		Window window = dialog.getWindow();
		// The custom layout is set on the window after show(), because showing the AlertDialog
		// installs its own content first.
		dialog.show();
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		window.setContentView(R.layout.dlg_set_age_date);
		final DatePicker selectAge = (DatePicker) window.findViewById(R.id.dp_dlg_set_age);
		final TextView ok = (TextView) window.findViewById(R.id.btn_dlg_set_age_custom_ok);
		// 去除Calendar显示
		selectAge.setCalendarViewShown(false);
		// Future birth dates cannot be picked.
		selectAge.setMaxDate(currentTime);
		// 根据选择的出生日期计算月龄
		selectAge.init(yearC, monthC, dayC, new DatePicker.OnDateChangedListener() {
			@Override
			public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				int month = monthOfYear + 1;
				Ln.d("选择出生日期:" + year + "年" + month + "月" + dayOfMonth + "日");
				mAge = (yearC - year) * 12 + (monthC - monthOfYear);
			}
		});
		ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A birth date in the current month gives 0, and that value (or -1) is raised to 1
				// month.
				if (mAge == 0 || mAge == -1) {
					mAge = 1;
				}
				Ln.d("WarningHomeActivity:mAge:" + mAge);
				// Saves the person with the new age and makes the returned record current.
				// RefreshPgThermoHome then reloads it, and if its id differs from
				// mCurrentMonitorId, the screen is reset.
				mPgMonitor.setAge(mAge);
				PgMonitor monitor = mMonitorModule.insertMonitor(null, mPgMonitor.getName(), mAge, mPgMonitor.getSex(), mPgMonitor.getTemplateId());
				Ln.d("WarningHomeActivity:mPgMonitor:" + monitor.toString());
				mMonitorModule.setCurrentMonitor(monitor);
				RefreshPgThermoHome();
				mHistory.setVisibility(View.VISIBLE);
				mDivider01.setVisibility(View.VISIBLE);
				dialog.dismiss();
			}
		});

	}

	/**
	 * 刷新首页,显示新用户的信息，view合集
	 */
	private void RefreshPgThermoHome() {
		// Marks the app as in the foreground, then reads the current person again from
		// MonitorModule.
		HistoryDataModule.getInstance().setHistoryMonitor(mPgMonitor);
		mMonitoringModule.setAppLocation(Constant.IS_APP_ON_FOREGROUND);
		mPgMonitor = mMonitorModule.getCurrentMonitor();// 当前监测人的信息
		Ln.v("监护人ＩＤ：" + mCurrentMonitorId);
		if (mPgMonitor != null) {
			Ln.d("WarningHomeActivity:RefreshPgThermoHome():mPgMonitor:" + mPgMonitor.toString());
			// With an icon URL, the default avatar is shown first while ImageLoader fetches the
			// picture. Without one, a non-zero template id picks the template's icon instead.
			if (mPgMonitor.getIconUrl() != null && !"".equals(mPgMonitor.getIconUrl())) {
				mUserIcon.setImageResource(R.drawable.drw_1_touxiang);
				ImageLoader.getInstance().displayImage(mPgMonitor.getIconUrl(), mUserIcon);
			} else {
				mUserIcon.setImageResource(R.drawable.drw_1_touxiang);
				if (mPgMonitor.getTemplateId() != 0) {// 解决默认头像问题
					mUserIcon.setImageResource(MyUtil.getTemplateIcon(mPgMonitor.getTemplateId()));
				}
			}
			// 与最后保存的mCurrentMonitorId相比较，切换用户时重置界面并停止测量

			monitorId = mPgMonitor.getMonitorId();
			Ln.d("id是否相等:" + mPgMonitor.getMonitorId() + "---" + mCurrentMonitorId);
			// A different person from the one the measurement belongs to resets the buttons and
			// the thermometer, and stops any running mode.
			if (monitorId != mCurrentMonitorId) {
				Ln.d("悲催的日志");
				changeMonitor();
				stopMonitor();
			}

			mUserNameAndAge.setText(mPgMonitor.getName());
			// 最低预警温度
			mLowestTemp = (float)mMonitoringModule.getDefaultWarnTemperature(mMonitorModule.getCurrentMonitor().getAge()).get(0) / 10;
			mWarningLineIntroduction.setVisibility(View.VISIBLE);
			initWarningLinesList();

		}
	}

	/**
	 * 切换用户时清空所有数据
	 */
	private void changeMonitor() {
		Ln.d("换人啦!!!");
		Ln.d("WarningHomeActivity:看护模式关闭");
		// Restores the screen to its start state: only the once button is shown and it is enabled.
		mMonitorOnceBtn.setVisibility(View.VISIBLE);
		mMonitorLeftBtn.setVisibility(View.INVISIBLE);
		mMonitorRightBtn.setVisibility(View.INVISIBLE);
		mMonitorBtn.setVisibility(View.GONE);
		mMonitorOnceBtn.setText("开始测试");
		mMonitorOnceBtn.setEnabled(true);
		mTip.setText( "请您放好温度计，点击开始测量按钮进行测量");
		// 切换人的时重置温度
		showThermometerWarningState(0, 0);
		// Asks the service to reset its stored data for the new person.
		Intent intent = new Intent(this, MonitorService.class);
		intent.putExtra(MonitorService.INTENT_CMD, MonitorService.CMD_RESET_DATA);
		startService(intent);
	}

	/**
	 * 根据获取的温度来显示相应的界面
	 *
	 * @param temperature
	 * @param lowestWarningTemp
	 */
	private void showThermometerWarningState(float temperature, float lowestWarningTemp) {
		// Three bands, taking a lowest line of 37.5 as the example. A reading of 34.0 shows "<35"
		// with no bar on blue. A reading of 36.8 shows a green bar on blue. A reading of 38.1
		// shows a red bar on the red background. Exactly 35 shows "35.0" with no bar.
		if (temperature < 35) {
			mTempValue.setText("<35");
		} else {
			mTempValue.setText(""+temperature);
		}
		if (temperature <= 35) { // 无人测试,温度计显示蓝色
			setImageViewHeight(mTempProcessBarRed, 0);
			setImageViewHeight(mTempProcessBarGreen, 0);
			mTempProcessBarRed.setVisibility(View.INVISIBLE);
			mTempProcessBarGreen.setVisibility(View.INVISIBLE);
			mTempBackground.setImageResource(R.drawable.drw_2_home_new_bg_blue);
		} else if ((temperature < lowestWarningTemp) && (temperature > 35)) { // 一般状态,温度计显示绿色
			mTempValue.setTextColor(getResources().getColor(android.R.color.white));
			mTempProcessBarRed.setVisibility(View.INVISIBLE);
			mTempProcessBarGreen.setVisibility(View.VISIBLE);
			setImageViewHeight(mTempProcessBarGreen, temperature);
			setImageViewHeight(mTempProcessBarRed, temperature);
			// The format keeps one decimal place, so 36.8 is shown as "36.8".
			DecimalFormat df = new DecimalFormat(".0");
			mTempValue.setText("" + df.format(temperature));
			mTempBackground.setImageResource(R.drawable.drw_2_home_new_bg_blue);
		} else { // 高烧,温度计显示红色
			mTempProcessBarGreen.setVisibility(View.INVISIBLE);
			mTempProcessBarRed.setVisibility(View.VISIBLE);
			// Both bars are sized even though one is hidden, so moving between bands only changes
			// visibility.
			setImageViewHeight(mTempProcessBarGreen, temperature);
			setImageViewHeight(mTempProcessBarRed, temperature);
			DecimalFormat df = new DecimalFormat(".0");
			mTempValue.setText("" + df.format(temperature));
			mTempBackground.setImageResource(R.drawable.drw_2_home_new_bg);
		}
	}

	/**
	 * 看护中连按两次back键退出，否则进入后台
	 */
	@Override
	public void onBackPressed() {
		long currentTime = System.currentTimeMillis();
		Ln.d("WarningHomeActivity:onBackPressed:mMonitoringModule.getMonitorState():"+mMonitoringModule.getMonitorState());
		// Only in watching mode (not a single measurement) does back exit. It needs a
		// second press within 2000 ms, and exitTime starts at 0, so the first press always shows
		// the toast. Any other state just sends the task to the background.
		if ((mMonitoringModule.getMonitorState() == Constant.MONITOR_STATE_START_MONITOR)&&(!mMonitoringModule.getMonitorOnceState())) {
			if (currentTime - exitTime >= 2000) {
				Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
				exitTime = currentTime;
				Ln.d("WarningHomeActivity:onBackPressed:再按一次退出");
			} else {
				Ln.d("WarningHomeActivity:onBackPressed:退出");

				// Before finishing, it clears the saved watching flag and the countdown-end state,
				// and asks the service to reset its data.
				SPreferences.remove(this, Constant.IS_MONITORING);
				mMonitoringModule.setCountdownToEndState(false);
				Intent intent = new Intent(this, MonitorService.class);
				intent.putExtra(MonitorService.INTENT_CMD, MonitorService.CMD_RESET_DATA);//重置数据
				startService(intent);
				finish();
			}
		} else {
			// Temperature popups are turned back on while the task goes to the background, so
			// warnings can still reach the user.
			mMonitoringModule.setTempPopupsActivityState(true);
			Toast.makeText(this, "进入后台", Toast.LENGTH_SHORT).show();
			mMonitoringModule.setAppLocation(Constant.IS_APP_ON_BACKGROUND);
			moveTaskToBack(true);
			Ln.d("WarningHomeActivity:onBackPressed:进入后台");
		}
	}

	@Override
	protected void onRestart() {
		Ln.d("Activity:生命周期:onRestart");
		super.onRestart();
	}

	@Override
	protected void onStart() {
		Ln.d("Activity:生命周期:OnStart");
		super.onStart();
	}

	@Override
	protected void onResume() {
		Ln.d("Activity:生命周期:onResume");
		super.onResume();
		// Reclaims the popup flags and reads the temperature and person again on each return to
		// the screen. mPgMonitor must not be null here, because its toString is logged.
		mMonitoringModule.setBluetoothPopupsActivityState(true);
		mMonitoringModule.setTempPopupsActivityState(false);
		mCurrentTemp = mMonitoringModule.getCurrentTemp();
		mPgMonitor = mMonitorModule.getCurrentMonitor();
		Ln.d("WarningHomeActivity:onResume():mPgMonitor:" + mPgMonitor.toString());
		Ln.d("WarningHomeActivity:showThermometerWarningState(当前温度:"+mCurrentTemp+"):onResume");
		// Draws with the lowest line left from the previous refresh. The line is brought up to
		// date only by RefreshPgThermoHome just after.
		showThermometerWarningState(mCurrentTemp, mLowestTemp);
		RefreshPgThermoHome();
		// The once button's label is reset on every resume. The watching button reflects whether
		// watching is active.
		mMonitorOnceBtn.setText("开始测量");
		if (mMonitoringModule.getMonitorState() == Constant.MONITOR_STATE_START_MONITOR) {
			mMonitorBtn.setText("停止看护");
		}else {
			mMonitorBtn.setText("继续看护");
		}
		// 友盟统计启动
		MobclickAgent.onPageStart("监测首页");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		Ln.d("Activity:生命周期:onPause");
		super.onPause();

		// 友盟统计
		MobclickAgent.onPageEnd("监测首页");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onStop() {
		Ln.d("Activity:生命周期:onStop");
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		Ln.d("Activity:生命周期:onRestart");
		super.onDestroy();
		// Clears the countdown-end state and the saved watching flag, and unregisters the receiver
		// that was registered in onCreate.
		mMonitoringModule.setCountdownToEndState(false);
		SPreferences.remove(this, Constant.IS_MONITORING);// 清除看护状态
		unregisterReceiver(mConnectStateReceiver);
		// 取消通知
		Intent intent = new Intent(this, MonitorService.class);
		intent.putExtra(MonitorService.INTENT_CMD, MonitorService.CMD_CANCEL_NOTIFICATION);
		startService(intent);
	}

}
