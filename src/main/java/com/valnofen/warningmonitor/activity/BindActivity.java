/*
 * Shows the device-binding screen: the user connects a monitoring device now or skips ahead to
 * member selection, after first making sure they are logged in. onCreate sets up the view, starts
 * MonitorService and registers mConnectStateReceiver. It then either opens the login screen for a
 * result or, if a device is already bonded, goes straight to SelectUserAcivity. Connection and
 * login outcomes arrive only as broadcasts, which the receiver turns into button states,
 * navigation, or logout with data clearing. The "activity" intent extra decides the exit route: 1
 * means going back to the caller, and any other value means opening member selection.
 */
package com.valnofen.warningmonitor.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import business.core.HistoryDataModule;
import business.core.MonitorModule;
import business.core.MonitoringModule;
import business.util.Constant;

import com.valnofen.usermodule.business.UserModule;
import com.valnofen.usermodule.ui.LoginActivity;
import com.valnofen.warningmonitor.R;
import com.valnofen.warningmonitor.service.MonitorService;
import com.valnofen.warningmonitor.util.CustomDialog;
import com.velnozo.ln.Ln;
import com.umeng.analytics.MobclickAgent;

public class BindActivity extends Activity implements View.OnClickListener {
    private TextView mBindLater, mBindNow;
    private ProgressDialog mProgressDialog, mConnectProgressDialog;
    /**
     * Singleton assigned in initView; onCreate reads isBondSuccess from it, so initView must run
     * before that check or the field is still null.
     */
    private MonitoringModule mMonitoringModule;
    private long exitTime = 0;

	/**
	 * One Toast is kept and reused, so a new message replaces the text shown instead of queueing
	 * another toast.
	 */
	private Toast mToast;

	private ImageView mBindAnimation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_2_bind);
		getActionBar().hide();
        test();
        // The receiver is registered before login can start, so the login and register-finish
        // broadcasts sent while LoginActivity is on top are not missed.
        initView();
        setListener();
		registerAlarmServiceReceiver();

        if (!UserModule.getInstance().isLogin()) {
            Ln.d("onCreate:LoginActivity;");
            Intent intent = new Intent(BindActivity.this, LoginActivity.class);
            intent.putExtra("BUNDLE_AUTO_FINISH", false);
            // The request code must match the check in onActivityResult.
            startActivityForResult(intent, Constant.ACTIVITY_RESULT_LOGIN);
        } else {
            // When the user is logged in but not bonded, the screen stays open to offer binding.
            if (mMonitoringModule.isBondSuccess()) {
				Ln.d("BindActivity:finish:onCreate:跳转到选择成员页");
				startActivity(new Intent(BindActivity.this, SelectUserAcivity.class));
				finish();
			}
        }
    }

    private void test() {
    }

    private void initView() {
        mBindLater = (TextView) findViewById(R.id.btn_bind_later);
        mBindNow = (TextView) findViewById(R.id.btn_bind_now);
		mBindAnimation = (ImageView) findViewById(R.id.iv_bind_animation_switch);

        // Both buttons start enabled; onClick disables them while a connection is pending, and the
        // receiver re-enables them on break or failure.
        mBindLater.setEnabled(true);
        mBindNow.setEnabled(true);

		mMonitoringModule = MonitoringModule.getInstance();
		mMonitoringModule.setBluetoothPopupsActivityState(false);
		mMonitoringModule.setTempPopupsActivityState(true);
		mMonitoringModule.setAppLocation(Constant.IS_APP_ON_FOREGROUND);
        //启动服务
        Intent intent=new Intent(this, MonitorService.class);
        // Calling startService when the service already runs does not create a second instance; it
        // only delivers another start request.
        startService(intent);

		//获取动画资源
		mBindAnimation.setBackgroundResource(R.drawable.animation_bind);
		//动画对象
		AnimationDrawable mBindAnimationDrawable = (AnimationDrawable)(mBindAnimation.getBackground());
		//动画开启
		mBindAnimationDrawable.start();

    }

    private void setListener() {
        mBindLater.setOnClickListener(this);
        mBindNow.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_bind_now) {
			MobclickAgent.onEvent(this, Constant.BANDING_ID);
			mBindNow.setText("连接中...");
			mBindNow.setEnabled(false);
			mBindLater.setEnabled(false);
            // bindDevices returns no result here; the outcome comes back as an ACTION_CONNECT_*
            // broadcast handled in mConnectStateReceiver.
            mMonitoringModule.bindDevices();
            //连接进度
            mConnectProgressDialog = ProgressDialog.show(this, null, "连接中...", true, false, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    Ln.d("mConnectProgressDialog:onCancel:dismiss");
                    dialog.dismiss();
                    mMonitoringModule.cancelConnect();
                    mBindNow.setText("重新尝试");
                    mBindNow.setEnabled(true);
                    mBindLater.setEnabled(true);
                }
            });
        } else if (v.getId() == R.id.btn_bind_later) {

			// A missing extra defaults to 0, which is treated like any value other than 1: open
			// member selection and finish.
			int activity=getIntent().getIntExtra("activity",0);
			if(activity!=1){
					startActivity(new Intent(BindActivity.this, SelectUserAcivity.class));
					Ln.d("BindActivity:finish:onClick:跳转到选择成员页");
					finish();
			}else{
				onBackPressed();
				Ln.d("BindActivity:finish:onBackPressed:跳转到选择成员页");
			}
        }
    }

	private void showToast(String str) {
		if (null == mToast) {
			mToast = Toast.makeText(BindActivity.this, str, Toast.LENGTH_SHORT);
		} else {
			mToast.setText(str);
			mToast.setDuration(Toast.LENGTH_SHORT);
		}
		mToast.show();
	}

	/**
	 * Called before the exit dialog opens, so no pending toast stays over it.
	 */
	private void cancelToast() {
		if (null != mToast) {
			mToast.cancel();
		}
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Ln.d("BindActivity:onActivityResult");
        // Leaving the login screen without a result also gives RESULT_CANCELED, so it closes this
        // page too.
        if (requestCode == Constant.ACTIVITY_RESULT_LOGIN && resultCode == RESULT_CANCELED) {
            Ln.d("BindActivity:finish:onActivityResult:登录页返回关闭");
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

	/**
	 * Registered dynamically, so onReceive runs on the main thread, and the UI updates below need
	 * no extra posting.
	 */
	private BroadcastReceiver mConnectStateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Ln.d("BindActivity:mConnectStateReceiver:action:" + action);
			if (action.equals(Constant.ACTION_CONNECT_BREAK)) {
				Ln.d("BindActivity:onConnectBreak");
				if (mConnectProgressDialog != null) {
					mConnectProgressDialog.dismiss();
				}
				// A break and a failure are handled the same way: the button offers a retry and
				// both buttons work again.
				mBindNow.setText("重新尝试");
				mBindNow.setEnabled(true);
				mBindLater.setEnabled(true);
			} else if (action.equals(Constant.ACTION_CONNECT_FAILED)) {
				Ln.d("BindActivity:onConnectFailed");
				if (mConnectProgressDialog != null) {
					mConnectProgressDialog.dismiss();

				}
				mBindNow.setText("重新尝试");
				mBindNow.setEnabled(true);
				mBindLater.setEnabled(true);
			} else if (action.equals(Constant.ACTION_CONNECT_SUCCESS)) {
				Ln.d("BindActivity:onConnectSuccess");
				if (mConnectProgressDialog != null) {
					mConnectProgressDialog.dismiss();
					Ln.d("BindActivity:onConnectSuccess:mConnectProgressDialog:" + mConnectProgressDialog);
				}
				mBindNow.setText("连接成功");
				// The buttons stay disabled while the screen is leaving, so no second bind can
				// start.
				mBindNow.setEnabled(false);
				mBindLater.setEnabled(false);
				int activity=getIntent().getIntExtra("activity",0);
				if(activity!=1){
					startActivity(new Intent(BindActivity.this, SelectUserAcivity.class));
					Ln.d("BindActivity:finish:BroadcastReceiver:连接成功");
					finish();
				}else{
					Ln.d("BindActivity:finish:onBackPressed:连接成功");
					onBackPressed();
				}

			} else if (action.equals("com.valnofen.usermodule.registerFinish")) {
				Ln.d("BindActivity:onActivityResult:注册成功");
				// The close request to the user-module screens is sent one second after
				// registration finishes.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						sendBroadcast(new Intent("com.valnofen.usermodule.BROADCAST_FINISH"));
					}
				}, 1000);
			} else if (action.equals("com.valnofen.usermodule.login")) {
				Ln.d("BindActivity:onActivityResult:登录成功");
				// The username is captured before the token request, so the download runs for the
				// user who just logged in.
				final String username = UserModule.getInstance().getUser().getUsername();
				UserModule.getInstance().getToken(new UserModule.OnReceiveTokenListener() {
					@Override
					public void onReceive(String token, String userId) {
						Ln.d("BindActivity:onActivityResult:onReceive:");
						MonitorModule.GetPersonListAndHistoryDataSafeAsyncTask getPersonListAndHistoryDataSafeAsyncTask = new MonitorModule.GetPersonListAndHistoryDataSafeAsyncTask(username, token) {
							@Override
							protected void onSuccess(Boolean isSuccess) throws Exception {
								if (isSuccess) {
									// After a successful download, it waits 5000 ms, then closes
									// the user-module screens. It opens member selection only if a
									// device is already bonded; otherwise the bind screen remains.
									new Handler().postDelayed(new Runnable() {
										@Override
										public void run() {
											sendBroadcast(new Intent("com.valnofen.usermodule.BROADCAST_FINISH"));
											if (mMonitoringModule.isBondSuccess()) {
												startActivity(new Intent(BindActivity.this, SelectUserAcivity.class));
												Ln.d("BindActivity:finish:onSuccess:");
												finish();
											}
										}
									}, 5000);
									Ln.d("下载数据成功");
								} else {
									Ln.d("下载数据失败");
									// Logout happens at once, while the hide-progress broadcast
									// and toast follow 5000 ms later. Both module caches are
									// cleared so no partial person list or history survives.
									UserModule.getInstance().logout();
									new Handler().postDelayed(new Runnable() {
										@Override
										public void run() {
											sendBroadcast(new Intent("com.valnofen.usermodule.BROADCAST_HIDE_PROGRESS_DIALOG"));
											showToast("登录失败");
										}
									}, 5000);
									// 下载失败，清除相关数据。
									MonitoringModule.getInstance().clearData();
									HistoryDataModule.getInstance().clearData();
								}
							}

							@Override
							protected void onException(Exception e) {
								// The exception path mirrors the failed-download path but shows no
								// toast.
								Ln.e(e);
								// 因发生异常，注销，清除相关数据。
								UserModule.getInstance().logout();
								new Handler().postDelayed(new Runnable() {
									@Override
									public void run() {
										sendBroadcast(new Intent("com.valnofen.usermodule.BROADCAST_HIDE_PROGRESS_DIALOG"));
									}
								}, 5000);
								MonitoringModule.getInstance().clearData();
								HistoryDataModule.getInstance().clearData();
							}
						};
						getPersonListAndHistoryDataSafeAsyncTask.execute();
					}

					@Override
					public void onError(String message) {
						Ln.d("BindActivity:onActivityResult:onError:" + message);
						// Without a token nothing can be downloaded: sign out as a failed download
						// does, and say so.
						UserModule.getInstance().logout();
						sendBroadcast(new Intent("com.valnofen.usermodule.BROADCAST_HIDE_PROGRESS_DIALOG"));
						showToast("登录失败");
					}
				});
			}

		}
	};
	//注册广播
	private void registerAlarmServiceReceiver() {
		Ln.d("绑定页注册广播");
		IntentFilter filter = new IntentFilter();
		filter.addAction(Constant.ACTION_CONNECT_BREAK);
		filter.addAction(Constant.ACTION_CONNECT_FAILED);
		filter.addAction(Constant.ACTION_CONNECT_SUCCESS);
		filter.addAction("com.valnofen.usermodule.registerFinish");
		filter.addAction("com.valnofen.usermodule.login");
		// From API 33 the receiver is registered as not exported, so broadcasts from other apps
		// cannot reach it; older versions use the call without the flag.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mConnectStateReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mConnectStateReceiver, filter);
		}
	}

	//取消广播
	private void unRegisterAlarmServiceReceiver() {
		Ln.d("绑定页取消广播");
		// Paired with the registration in onCreate, so the receiver also gets broadcasts while the
		// activity is paused.
		unregisterReceiver(mConnectStateReceiver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onPageStart here and onPageEnd in onPause time this page as one analytics session per
		// visible period.
		MobclickAgent.onPageStart("绑定页");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("绑定页");
		MobclickAgent.onPause(this);
	}

	@Override
	public void onBackPressed() {
		// With 1 the activity closes normally and returns to its caller; any other value asks for
		// confirmation, and finish() runs only from the positive button.
		int i=getIntent().getIntExtra("activity", 0);
		Ln.d("BindActivity:finish:onBackPressed():i:"+i);
		if(i==1){
			super.onBackPressed();
		}else{
			cancelToast();
			CustomDialog.getPositiveNegativeDialog(BindActivity.this, false, false,
					"提示", "还没有开始测试,确定退出程序？", "是", "否",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							finish();
						}
					}, null, null);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
            Ln.d("BindActivity:finish:onOptionsItemSelected");
            // The action-bar home button uses the same exit rules as the back key.
            onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy() {
		Ln.d("BindActivity:finish:onDestroy()");
		unRegisterAlarmServiceReceiver();
		super.onDestroy();
	}
}
