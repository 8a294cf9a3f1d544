/*
 * Runs a single guest temperature measurement on one screen, using the shared MonitoringModule
 * singleton for device state and MonitorService for timing, notifications and data resets, each
 * requested by a command extra on an intent. onCreate builds the views and registers a receiver
 * for Bluetooth connection actions. It rebuilds button and tip text from the module's state and
 * gives the service a Messenger wrapping MyHandler. If MonitorModule already has a current
 * monitor, onCreate and onResume stop the run and switch to WarningHomeNewActivity. Countdown
 * messages from the service relabel the button, and a count of zero or less ends the run through
 * stopMonitor, which reads the highest temperature and stops both the service timer and the
 * module.
 */
package com.valnofen.warningmonitor.activity;

import android.app.Activity;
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
import android.os.PowerManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import business.core.MonitorModule;
import business.core.MonitoringModule;
import business.core.listener.OnDeviceSaveTempReturnDataListener;
import business.core.listener.OnStartMonitorStateListener;
import business.util.Constant;
import business.util.SPreferences;

import com.valnofen.warningmonitor.R;
import com.valnofen.warningmonitor.service.MonitorService;
import com.valnofen.warningmonitor.util.CustomDialog;
import com.github.siyamed.shapeimageview.CircularImageView;
import com.velnozo.ln.Ln;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.Timer;

/**
 * 访客模式
 * 
 */
public class VisitorModeActivity extends Activity implements View.OnClickListener,
		OnDeviceSaveTempReturnDataListener, OnStartMonitorStateListener {

	/**
	 * Start or retry button; its text also shows the countdown. startMonitorOnce disables it and
	 * keeps the screen on, and stopMonitor undoes both.
	 */
	private Button mBeginMonitor;
	private ImageView mTempProcessBarGreen;
	private ImageView mTempProcessBarRed;
	/**
	 * The layout height of this view is the full pixel span that setImageViewHeight maps the 35 to
	 * 42 ℃ range onto.
	 */
	private View mScale;
	private Handler mHandler;
	/**
	 * Degrees Celsius, read from the module or derived in tempUpdate from tenths of a degree.
	 */
	private float mCurrentTemp = 0;
	private View mSetting;
	/**
	 * Set only after a start request from the button. A connection break calls stopMonitor only
	 * while this is true, and onDestroy clears it.
	 */
	private boolean isMonitored = false;
	private Context mContext;
	private Timer mTimer;
	/**
	 * Reset by startMonitorOnce and set by MyHandler when the countdown reaches zero.
	 * onDeviceSaveTempReturnData shows the result only while it is true.
	 */
	private boolean isMeasurementEnd = false;
	/**
	 * Peak reading taken from the module. Anything below 35 is shown as "<35" with a retry hint
	 * instead of a value.
	 */
	private float mHighestTemp = 0;
	private CircularImageView mUserIcon;
	private TextView mUserNameAndAge;
	private TextView mTempValue;
	/**
	 * Shown on connect success during a measurement and set back to null once device data returns,
	 * so a later connect success can show it again.
	 */
	private ProgressDialog mLoadingDataProgressDialog;
	// 双击退出
	private long exitTime = 0;
	private TextView mTip;
	/**
	 * Only the most recent connect dialog is kept here. The receiver dismisses it on break,
	 * failure or success.
	 */
	private ProgressDialog mConnectProgressDialog;
	private ImageView mTempBackground;
	private MonitoringModule mMonitoringModule;
	private View mUserInfo;
	private View mHelp;
	// 用于接收handler消息对象
	private final MyHandler handler = new MyHandler(this);
	private PowerManager.WakeLock wakeLock;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before initView, whose findViewById calls need this layout.
		setContentView(R.layout.activity_visitor_mode);
		// 隐藏导航栏
		if (getActionBar() != null) {
			getActionBar().hide();
		}
		// Assigns mMonitoringModule and every view that the steps below use, so it has to run
		// first.
		initView();
		if (MonitorModule.getInstance().getCurrentMonitor() != null) {
			Ln.d("VisitorModeActivity:mPgMonitor:"
					+ MonitorModule.getInstance().getCurrentMonitor().toString());
			// Ends any run and tells the service and module to stop before this screen hands over
			// and finishes.
			stopMonitor();
			// 如果正在检测,就去监测首页
			Ln.d("启动监测首页:WarningHomeActivity");
			startActivity(new Intent(this, WarningHomeNewActivity.class));
			finish();
		}
		// This still runs when the redirect above has called finish(). onDestroy always
		// unregisters mConnectStateReceiver, so the receiver must be registered on every path.
		setListener();
		// 注册广播
		registerAlarmServiceReceiver();
		// 前后台切换
		backToFront();
		// Sets the module's pop-up flags for this screen; onBackPressed sets the temperature flag
		// back to true when moving to the background.
		mMonitoringModule.setBluetoothPopupsActivityState(true);
		mMonitoringModule.setTempPopupsActivityState(false);
		// 启动MonitorService服务,用来更新数据
		Intent intent = new Intent(this, MonitorService.class);
		intent.putExtra(MonitorService.INTENT_CMD, MonitorService.CMD_HANDLER);
		// Passing the Messenger with CMD_HANDLER lets the service send countdown messages to
		// MyHandler.
		intent.putExtra(MonitorService.INTENT_MESSENGER, new Messenger(handler));
		startService(intent);
	}

	/**
	 * Sets button and tip text from the module's state. When connected, a running measurement
	 * restarts startMonitorOnce and an ended countdown shows the peak or a retry hint. When not
	 * connected it starts from an enabled retry button, and a bonded device then relabels it to
	 * start. For example, bonded, disconnected and idle gives 开始测量 with the button enabled.
	 */
	private void backToFront() {
		Ln.d("VisitorModeActivity:切换至前台");
		mCurrentTemp = mMonitoringModule.getCurrentTemp();
		mHighestTemp = mMonitoringModule.getHighestTemp();
		Ln.d("VisitorModeActivity:showTemperatureWarningState(当前温度"
				+ mCurrentTemp + "):后台切换至前台");
		Ln.d("VisitorModeActivity:backToFront:mMonitoringModule.getMonitorOnceState():"
				+ mMonitoringModule.getMonitorOnceState()
				+ ",mMonitoringModule.getCountdownToEndState():"
				+ mMonitoringModule.getCountdownToEndState());
		
		Ln.d("VisitorModeActivity:切换至前台:isConnect:" + mMonitoringModule.isConnect());
		Ln.d("VisitorModeActivity:切换至前台:isBondSuccess:" + mMonitoringModule.isBondSuccess());
		
		if (mMonitoringModule.isConnect()) {
			if (mMonitoringModule.getMonitorOnceState()) {
				startMonitorOnce();
				// Runs after startMonitorOnce, so this tip replaces the one that startMonitorOnce
				// sets.
				mTip.setText("正在测量,请耐心等待.");
			} else if (mMonitoringModule.getCountdownToEndState()) {
				mBeginMonitor.setText("重新测量");
				// 如果最高的体温小于35,默认为未佩戴
				if (mHighestTemp < 35) {
					mTip.setText("没有检测到您的体温值，请您检查设备后点击重新测量");
				}else {
					mTip.setText("您测量过程中最高体温为" + mHighestTemp
							+ "℃");
					// 显示检测体温状态
					showTemperatureWarningState(mHighestTemp);
				}
			} else {
				mBeginMonitor.setText("开始测量");
				// 倒计时不为0,检测状态,其他为正常待测量
				if (mMonitoringModule.getMonitorOnceState()) {
					mTip.setText("正在测量,请耐心等待.");
				} else {
					mTip.setText("请您放好温度计，点击开始测量按钮进行测量");
				}
			}
		}else{
			// Enabled by default here; the measuring branches below disable it again.
			mBeginMonitor.setEnabled(true);
			mBeginMonitor.setText("重新测量");
			
			if (mMonitoringModule.getMonitorOnceState()) {
				mTip.setText("正在测量,请耐心等待.");
				mBeginMonitor.setEnabled(false);
			} else {
				mTip.setText("请您放好温度计，点击重新测量");
			}
			
			// Runs after the block above, so for a bonded device its text and tip replace those
			// just set.
			if (mMonitoringModule.isBondSuccess()) {
				mBeginMonitor.setText("开始测量");
				// 倒计时不为0,检测状态,其他为正常待测量
				if (mMonitoringModule.getMonitorOnceState()) {
					mTip.setText("正在测量,请耐心等待.");
					mBeginMonitor.setEnabled(false);
				} else {
					mTip.setText("请您放好温度计，点击开始测量按钮进行测量");
				}
			}
		}
	}

	@Override
	public void onDeviceSaveTempReturnData() {
		Ln.d("从设备中获取数据：并刷新界面");
		if (mLoadingDataProgressDialog != null
				&& mLoadingDataProgressDialog.isShowing()) {
			mLoadingDataProgressDialog.dismiss();
			mLoadingDataProgressDialog = null;
		}
		// Any other state leaves the screen unchanged; only the dialog is closed.
		int state = mMonitoringModule.getCurrentActivityState();
		Ln.d("从设备中获取数据：onDeviceSaveTempReturnData:state:" + state);
		switch (state) {
		// 单次测量状态
		case Constant.ACTIVITY_STATE_CONNECT_MONITOR_ONCE:
			// Only the single measurement state is handled, and only after the countdown has
			// ended. Below 35 ℃ the screen shows "<35" and a retry hint instead of the value.
			if (isMeasurementEnd) {
				Ln.d("从设备中获取数据：onDeviceSaveTempReturnData:countdownToEnd()");
				mHighestTemp = mMonitoringModule.getHighestTemp();
				Ln.d("VisitorModeActivity:mHighestTemp:" + mHighestTemp);
				if (mHighestTemp < 35) {
					mTempValue.setText("<35");
					mTip.setText("没有检测到您的体温值，请您检查设备后点击重新测量");
				}else {
					mTempValue.setText(mHighestTemp + "");
					mTip.setText("您测量过程中最高体温为" + mHighestTemp
							+ "℃");
					// 显示检测体温状态
					showTemperatureWarningState(mHighestTemp);
				}
			}
			break;
		}
	}

	@Override
	public void onStartMonitorSuccess() {
		startMonitorOnce();
	}

	@Override
	public void onStartMonitorFail() {
		Ln.d("VisitorModeActivity:设备设置参数失败");
		// onClick only relabelled the button to 请稍等 and never disabled it, so resetting the label
		// is enough for a retry.
		mBeginMonitor.setText("重新测量");
	}

	/**
	 * 温度更新
	 * 
	 * @param newTemp
	 */
	private void tempUpdate(final int newTemp) {
		mCurrentTemp = newTemp / 10.0f;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// 显示温度计效果进行渐变
				showTemperatureWarningState(mCurrentTemp);
				Log.d("mCurrentTemp:", mCurrentTemp + "");
				Log.d("mHighestTemp:", mHighestTemp + "");
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The settings item is reported as handled; any other item goes to the default handling.
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * 初始化页面数据
	 */
	private void initView() {
		// Bound to the main looper so that posts from tempUpdate run on the UI thread.
		mHandler = new Handler(Looper.getMainLooper());
		mMonitoringModule = MonitoringModule.getInstance();
		mTempProcessBarGreen = (ImageView) findViewById(R.id.iv_visitor_temp_processbar_green);
		mTempProcessBarRed = (ImageView) findViewById(R.id.iv_visitor_temp_processbar_red);
		mScale = findViewById(R.id.rv_visitor_temperature_scale);
		mTempValue = (TextView) findViewById(R.id.tv_visitor_temperature);
		mTempBackground = (ImageView) findViewById(R.id.iv_visitor_temp_bg);
		mBeginMonitor = (Button) findViewById(R.id.btn_visitor_start_test);
		// 用户相关信息
		mSetting = findViewById(R.id.ll_visitor_setting);
		mUserInfo = findViewById(R.id.ll_visitor_user_info);
		mHelp = findViewById(R.id.ll_visitor_help);
		// 中央头像
		mUserIcon = (CircularImageView) findViewById(R.id.iv_visitor_user_icon);
		mUserNameAndAge = (TextView) findViewById(R.id.tv_visitor_user_name_and_age_range);
		mTip = (TextView) findViewById(R.id.tv_visitor_home_tip);
		// The guest screen always shows a placeholder face and a fixed name and starts with an
		// empty value.
		mUserIcon.setImageResource(R.drawable.drw_2_home_face_none);
		mUserNameAndAge.setText("访客");
		mTempValue.setText("");
		mContext = this;
		// Both listeners are set on the module singleton, so callbacks reach this instance.
		mMonitoringModule.setOnDeviceSaveTempReturnDataListener(this);
		mMonitoringModule.setOnStartMonitorStateListener(this);
	}

	/**
	 * 设置监听器
	 */
	private void setListener() {
		mBeginMonitor.setOnClickListener(this);
		mSetting.setOnClickListener(this);
		mUserInfo.setOnClickListener(this);
		mHelp.setOnClickListener(this);
		mUserIcon.setOnClickListener(this);
		mUserNameAndAge.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// 监测设置
		if (v.getId() == R.id.btn_visitor_start_test) {
			// isBondAndConnect returns true when the device is not ready and has already shown a
			// dialog, so a start request goes out only when it is bonded and connected.
			if (!isBondAndConnect()) {
				mBeginMonitor.setText("请稍等...");
				// 单次测量
				mMonitoringModule.startMonitorOnce();
				isMonitored = true;
			}

		} else if (v.getId() == R.id.ll_visitor_setting) {
			// Settings, history and user info are blocked while a measurement runs; help always
			// opens.
			if (!mMonitoringModule.getMonitorOnceState()) {
				startActivity(new Intent(this, SettingActivity.class));
			}
		} else if (v.getId() == R.id.iv_visitor_user_icon) {
			if (!mMonitoringModule.getMonitorOnceState()) {
				// 启动历史监测记录列表页面
				startActivity(new Intent(this, MonitorListActivity.class));
			}
		} else if (v.getId() == R.id.ll_visitor_user_info) {
			if (!mMonitoringModule.getMonitorOnceState()) {
				// 启动个人信息页面
				startActivity(new Intent(this, UserInfoActivity.class));
			}
		} else if (v.getId() == R.id.ll_visitor_help) {
			// 启动帮助页面
			startActivity(new Intent(this, HelpActivity.class));
		}

	}

	/**
	 * 蓝牙设备绑定与连接
	 */
	private boolean isBondAndConnect() {
		// Returns true when the device is unbonded or unconnected, after showing the matching
		// dialog, and false only when both checks pass. Binding is checked first, so an unbonded
		// device always gets the bind prompt.
		boolean notBondedAndConnected = true;
		Ln.d("VisitorModeActivity:测试:isBondAndConnect(判断连接状态)");
		if (!mMonitoringModule.isBondSuccess()) {
			// 显示连接设备蓝牙设备
			showBlueToothBondAndConnect("您还没有绑定设备,请您绑定", "立即绑定", "不测了", true);
		} else if (!mMonitoringModule.isConnect()) {
			showBlueToothBondAndConnect("请您开启测试仪蓝牙，点击连接按钮", "连接", "", false);
		} else {
			notBondedAndConnected = false;
		}

		return notBondedAndConnected;
	}

	/**
	 * 弹框
	 * 
	 * @param message
	 * @param positiveText
	 * @param negativeText
	 * @param isBond
	 */
	private void showBlueToothBondAndConnect(String message,
			String positiveText, String negativeText, final boolean isBond) {
		Ln.d("VisitorModeActivity:测试:showBlueToothBondAndConnect");
		// While a connection attempt is under way, only a toast is shown, so no second request
		// starts.
		if (!mMonitoringModule.isConnecting()) {
			CustomDialog.getPositiveNegativeDialog(this, false, false, "提示",
					message, positiveText, negativeText,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (isBond) {
								// 需要绑定设备
								mMonitoringModule.bindDevices();
								setConnectProgressDialog("绑定连接中...");
							} else {
								setConnectProgressDialog("连接中...");
								// 直接连接不需要绑定的设备
								mMonitoringModule.directConnect();
							}
							mTip.setText("蓝牙连接中,请稍等");
							dialog.dismiss();
						}
					}, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Declining tells the module its temperature data is not usable.
							mMonitoringModule.setTempIsUseful(false);
							dialog.dismiss();
						}
					}, null);
		} else {
			Toast.makeText(mContext, "连接中,请稍候...", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * 连接设备进度条
	 * 
	 * @param message
	 */
	private void setConnectProgressDialog(String message) {
		Ln.d("VisitorModeActivity:测试:setConnectProgressDialog");
		// Indeterminate and not cancelable, so back cannot close it; the cancel listener runs only
		// if the dialog is cancelled by code.
		mConnectProgressDialog = ProgressDialog.show(mContext, null, message,
				true, false, new DialogInterface.OnCancelListener() {
					@SuppressWarnings("deprecation")
					@Override
					public void onCancel(DialogInterface dialog) {
						dialog.dismiss();
						MonitoringModule.getInstance().stopScan();
					}
				});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 清除通知栏
		startServiceByParameters(MonitorService.CMD_CANCEL_NOTIFICATION);
		// 如果正在检测,就去监测首页
		if (MonitorModule.getInstance().getCurrentMonitor() != null) {
			Ln.d("VisitorModeActivity:mPgMonitor:"
					+ MonitorModule.getInstance().getCurrentMonitor().toString());
			stopMonitor();
			Ln.d("启动监测首页:WarningHomeActivity");
			startActivity(new Intent(this, WarningHomeNewActivity.class));
			finish();
		}
		// Umeng page and session tracking, paired with the calls in onPause.
		MobclickAgent.onPageStart("监测首页");
		MobclickAgent.onResume(this);
		Ln.d("当前页:VisitorModeActivity");
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("监测首页");
		MobclickAgent.onPause(this);
	}

	/**
	 * 初始化测量数据
	 */
	private void initTempData() {
		// Called from the receiver on ACTION_CONNECT_BREAK_REFRESH_DATA to redraw from the
		// module's stored state. For example, a countdown-ended state with a 37.2 peak shows that
		// value in the tip and a bar sized for 37.2.
		Ln.d("VisitorModeActivity:测试:initTempData(初始化温度数据)");
		Ln.d("刷新首页数据");
		mCurrentTemp = mMonitoringModule.getCurrentTemp();
		mHighestTemp = mMonitoringModule.getHighestTemp();
		// 清除通知栏
		startServiceByParameters(MonitorService.CMD_CANCEL_NOTIFICATION);
		// Only the states below are known. Any other value is only logged and the UI is left
		// unchanged.
		int state = mMonitoringModule.getCurrentActivityState();
		switch (state) {
		// 初始状态
		case Constant.ACTIVITY_STATE_INITIAL_STATE:
			Ln.d("VisitorModeActivity:初始状态");
			mTip.setText("请您放好温度计，点击开始测量按钮进行测量");
			// 显示体温视图刷新
			showTemperatureWarningState(0);
			break;
		// 单次测量状态
		case Constant.ACTIVITY_STATE_CONNECT_MONITOR_ONCE:
			Ln.d("VisitorModeActivity:initTempData:单次测量状态");
			mTip.setText("正在测量,请耐心等待.");
			break;
		// 倒计时结束可以进入看护模式状态
		case Constant.ACTIVITY_STATE_CONNECT_COUNTDOWN_TO_END_MONITOR:
			Ln.d("VisitorModeActivity:initTempData:倒计时结束可进入看护模式状态");
			mTip.setText("您测量过程中最高体温为" + mHighestTemp
					+ "℃");
			mBeginMonitor.setText("重新测量");
			// 显示检测体温状态
			showTemperatureWarningState(mHighestTemp);
			break;
		// 倒计时结束需重新测量状态
		case Constant.ACTIVITY_STATE_CONNECT_COUNTDOWN_TO_END_NO_MONITOR:
			Ln.d("VisitorModeActivity:initTempData:倒计时结束需重新测量状态");

			mTip.setText("没有检测到您的体温值，请您检查设备后点击重新测量");
			mBeginMonitor.setText("重新测量");
			// 显示体温视图刷新
			showTemperatureWarningState(mCurrentTemp);
			break;
		// 蓝牙连接异常可以进入看护模式状态
		case Constant.ACTIVITY_STATE_DISCONNECT_COUNTDOWN_TO_END_MONITOR:
			Ln.d("VisitorModeActivity:initTempData:断开连接可以进入看护模式状态");
			if (MonitoringModule.getInstance().getMonitorOnceState()) {
				mTip.setText("正在测量,请耐心等待.");
			} else {
				mTip.setText("蓝牙异常,请您检查设备后重新连接,"
						+ "本次监测记录将自动存入历史记录中");
			}
			// 显示检测体温状态
			mBeginMonitor.setText("重新测量");
			showTemperatureWarningState(mHighestTemp);
			break;
		// 蓝牙连接异常需重新测量状态
		case Constant.ACTIVITY_STATE_DISCONNECT_COUNTDOWN_TO_END_NO_MONITOR:
			Ln.d("VisitorModeActivity:initTempData:断开连接可以需重新测量状态");
			mTip.setText("没有检测到您的体温值，请您检查设备后点击重新测量");
			mBeginMonitor.setText("重新测量");
			// 显示体温视图刷新
			showTemperatureWarningState(mCurrentTemp);
			break;
		default:
			Ln.d("VisitorModeActivity:initTempData:未知状态");
			break;
		}
	}

	/**
	 * 广播
	 */
	public void registerAlarmServiceReceiver() {
		// Registered in onCreate and unregistered in onDestroy, and the two must pair exactly
		// once. With no handler given, onReceive runs on the main thread, so it updates views
		// directly.
		Ln.d("注册广播");
		IntentFilter filter = new IntentFilter();
		filter.addAction(Constant.ACTION_TEMPUPDATE);
		filter.addAction(Constant.ACTION_CONNECT_BREAK);
		filter.addAction(Constant.ACTION_CONNECT_FAILED);
		filter.addAction(Constant.ACTION_CONNECT_SUCCESS);
		filter.addAction(Constant.ACTION_CONNECT_BREAK_REFRESH_DATA);
		registerReceiver(mConnectStateReceiver, filter);
	}

	private BroadcastReceiver mConnectStateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Constant.ACTION_CONNECT_BREAK.equals(action)) {
				Ln.d("连接断开:isMonitored" + isMonitored);
				mTip.setText("请您放好温度计，点击重新测量");
				// Only a run started from this screen's button is stopped on a break.
				if (isMonitored) {
					stopMonitor();
					mBeginMonitor.setText("重新测量");
				}
				// 关闭"连接中"进度条
				if (mConnectProgressDialog != null) {
					mConnectProgressDialog.dismiss();
				}
			} else if (Constant.ACTION_CONNECT_FAILED.equals(action)) {
				mTip.setText("蓝牙连接失败,请您检查设备后点击重新连接");
				// 关闭"连接中"进度条
				if (mConnectProgressDialog != null) {
					mConnectProgressDialog.dismiss();
				}
			} else if (Constant.ACTION_CONNECT_SUCCESS.equals(action)) {
				mTip.setText("请您放好体温计,点击测量");
				Toast.makeText(mContext, "连接成功", Toast.LENGTH_SHORT).show();
				// 关闭"连接中"进度条
				if (mConnectProgressDialog != null) {
					mConnectProgressDialog.dismiss();
				}
				// During a measurement the reconnect is followed by a data read, so a loading
				// dialog stays up until onDeviceSaveTempReturnData closes it. The null check keeps
				// dialogs from stacking.
				if (mMonitoringModule.getMonitorOnceState()) {
					Ln.d("VisitorModeActivity:BroadcastReceiver:单次测量后从设备中获取数据");
					if (mLoadingDataProgressDialog == null) {
						mLoadingDataProgressDialog = ProgressDialog.show(
								VisitorModeActivity.this, null, "加载数据中", true,
								false, new DialogInterface.OnCancelListener() {
									@Override
									public void onCancel(DialogInterface dialog) {
										dialog.dismiss();
									}
								});
					}
				}
			} else if (Constant.ACTION_CONNECT_BREAK_REFRESH_DATA.equals(action)) {
				Ln.d("VisitorModeActivity:BroadcastReceiver:refresh_Data:");
				initTempData();
			}
		}
	};

	/**
	 * 开始单次测量
	 */
	public void startMonitorOnce() {
		// Cleared so that a result arriving before this run's countdown ends is not shown.
		isMeasurementEnd = false;
		mBeginMonitor.setEnabled(false);
		mBeginMonitor.setKeepScreenOn(true);
		mTip.setText("正在测量，请您耐心等待");
		// Starts the service countdown whose ticks reach MyHandler.
		startServiceByParameters(MonitorService.CMD_START_TIMER);
	}

	/**
	 * 停止测量
	 */
	public void stopMonitor() {
		// Reached from MyHandler at zero, from a connection break, and before each redirect. It
		// finishes the UI first, then stops the service timer and the module.
		mBeginMonitor.setKeepScreenOn(false);
		mBeginMonitor.setEnabled(true);
		mBeginMonitor.setText("重新测量");
		mHighestTemp = mMonitoringModule.getHighestTemp();
		Ln.d("VisitorModeActivity:mHighestTemp:" + mHighestTemp);
		if (mHighestTemp < 35) {
			mTempValue.setText("<35");
			mTip.setText("没有检测到您的体温值，请您检查设备后点击重新测量");
		} else {
			mTempValue.setText(mHighestTemp + "");
			mTip.setText("您测量过程中最高体温为" + mHighestTemp + "℃");
			// 显示检测体温状态
			showTemperatureWarningState(mHighestTemp);
		}
		startServiceByParameters(MonitorService.CMD_STOP_TIMER);
		mMonitoringModule.stopMonitor();
	}

	/**
	 * 设置体温显示高度
	 * 
	 * @param imageview
	 * @param height
	 */
	@SuppressWarnings("deprecation")
	private void setImageViewHeight(ImageView imageview, double height) {

		ViewGroup.LayoutParams lp = imageview.getLayoutParams();
		// 设定显示温度范围
		lp.height = (int) (mScale.getLayoutParams().height / 7.0 * (height - 35));
		imageview.setLayoutParams(lp);
	}

	private void showTemperatureWarningState(float temperature) {
		// The red bar is hidden in both branches, and only the green bar grows with the
		// temperature.
		if (temperature <= 35) {
			setImageViewHeight(mTempProcessBarRed, 0);
			setImageViewHeight(mTempProcessBarGreen, 0);
			mTempProcessBarRed.setVisibility(View.INVISIBLE);
			mTempProcessBarGreen.setVisibility(View.INVISIBLE);
			mTempBackground.setImageResource(R.drawable.drw_2_home_new_bg_blue);
			mTempValue.setText("<35");
			Ln.d("VisitorModeActivity:访客低于35:" + temperature);
		} else {
			mTempValue.setText(temperature + "");
			mTempProcessBarRed.setVisibility(View.INVISIBLE);
			mTempProcessBarGreen.setVisibility(View.VISIBLE);
			mTempBackground.setImageResource(R.drawable.drw_2_home_new_bg_blue);
			setImageViewHeight(mTempProcessBarGreen, temperature);
			Ln.d("VisitorModeActivity:访客高于35:" + temperature);
		}
	}

	/**
	 * 启用服务MonitorService
	 */
	private void startServiceByParameters(String parameters) {
		Ln.d("VisitorModeActivity:测试: startServiceByParameters(给service发送指令)");
		// Each command is sent as its own startService intent, and the service reads the command
		// from the INTENT_CMD extra.
		Intent intent = new Intent(this, MonitorService.class);
		// 发送给服务的指令
		intent.putExtra(MonitorService.INTENT_CMD, parameters);
		startService(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Ln.d("VisitorModeActivity:onDestroy");
		// Always runs, since onCreate registers on every path.
		unRegisterAlarmServiceReceiver();
		// 清除监测标记
		SPreferences.remove(this, Constant.IS_MONITORING);
		isMonitored = false;
		// 清除通知栏
		startServiceByParameters(MonitorService.CMD_CANCEL_NOTIFICATION);
		
	}

	public void unRegisterAlarmServiceReceiver() {
		Ln.d("取消广播");
		unregisterReceiver(mConnectStateReceiver);
	}

	/**
	 * 双击退出
	 */
	@Override
	public void onBackPressed() {
		// While a measurement runs, back sends the task to the background and marks the module as
		// in background instead of exiting. Otherwise two presses within 2000 ms exit: a press at
		// 10000 then one at 11500 gives 1500 < 2000, which resets service data and finishes. With
		// exitTime at 0, the first press always shows the toast.
		long currTime = System.currentTimeMillis();
		if (mMonitoringModule.getMonitorOnceState()) {
			// 程序进入后台
			mMonitoringModule.setTempPopupsActivityState(true);
			Toast.makeText(VisitorModeActivity.this, "进入后台",
					Toast.LENGTH_SHORT).show();
			mMonitoringModule.setAppLocation(Constant.IS_APP_ON_BACKGROUND);
			moveTaskToBack(true);
			Ln.d("VisitorModeActivity:onBackPressed:进入后台");
		} else {
			if (currTime - exitTime >= 2000) {
				Ln.d("VisitorModeActivity:onBackPressed:再按一次退出");
				Toast.makeText(VisitorModeActivity.this, "再按一次退出",
						Toast.LENGTH_SHORT).show();
				exitTime = currTime;
			} else {
				Ln.d("VisitorModeActivity:onBackPressed:退出");
				// 清除监测标记
				SPreferences.remove(this, Constant.IS_MONITORING);
				startServiceByParameters(MonitorService.CMD_RESET_DATA);
				finish();
			}
		}
	}

	/**
	 * 弱引用消除Handler Lint警告
	 */
	private static class MyHandler extends Handler {
		/**
		 * The weak reference keeps queued service messages from holding a destroyed activity; once
		 * it is gone, messages are dropped.
		 */
		private final WeakReference<VisitorModeActivity> mActivity;

		public MyHandler(VisitorModeActivity activity) {
			mActivity = new WeakReference<VisitorModeActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			VisitorModeActivity activity = mActivity.get();
			if (activity != null) {
				// 倒计时
				if (msg.arg1 == Constant.HANDLER_MESSENGER_TYPE_COUNTDOWN) {
					if (msg.arg2 > 0) {
						activity.mBeginMonitor.setText("倒计时" + msg.arg2 + "秒");
					} else {
						// Set before stopMonitor so that a device-data callback after the end
						// shows the final result.
						activity.isMeasurementEnd = true;
						activity.stopMonitor();
					}
					// 计时
				} else if (msg.arg1 == Constant.HANDLER_MESSENGER_TYPE_TEMPERATURE) {
					if (!activity.isMeasurementEnd) {
					}
				}
			}
		}
	}

}
