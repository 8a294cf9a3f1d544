/*
 * Shows a Bluetooth connect-failed prompt in its own activity and keeps it in step with connection
 * broadcasts. onCreate registers the receiver and then shows the prompt. Retry starts a direct
 * connect or a bind through MonitoringModule behind a progress dialog, while dismissing or
 * cancelling ends the activity. A break or failure broadcast closes the progress dialog and shows
 * the prompt again, and a success broadcast closes the activity. The receiver registered in
 * onCreate is unregistered in onDestroy.
 */
package com.valnofen.warningmonitor.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import business.core.MonitoringModule;
import business.util.Constant;

import com.valnofen.warningmonitor.R;
import com.valnofen.warningmonitor.util.CustomDialog;
import com.velnozo.ln.Ln;

public class ConnectFailedAndConnectBreakAlert extends Activity {

    private TextView titleTextView;
    private TextView contentTextView;
    private Button positiveButton;
    private Button negativeButton;
    private Dialog mDialog;
    private ProgressDialog mConnectProgressDialog;
    private Context mContent;
    private MonitoringModule mMonitoringModule;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dlg_connect_failes_and_break);
        mMonitoringModule = MonitoringModule.getInstance();
        mContent = this;
        // Registered before the prompt appears so a result broadcast that arrives while it is open
        // is still handled.
        registerAlarmServiceReceiver();
        dialog();

    }

    private void dialog() {
        Ln.d("ConnectFailedAndConnectBreakAlert:" + "蓝牙断开弹窗。");
        // Dismissed first so a repeat call from the receiver replaces the open prompt instead of
        // stacking a second one.
        if (mDialog != null) {
            mDialog.dismiss();
            Ln.d("ConnectFailedAndConnectBreakAlert:mDialog.dismiss()");
        }
        mDialog =
                CustomDialog.getPositiveNegativeDialog(
                        ConnectFailedAndConnectBreakAlert.this,
                        false,
                        false,
                        "提示",
                        "连接失败，请重新开启手机蓝牙或靠近设备",

                        "重新连接",
                        "知道了",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                // While a connection is in progress a retry only shows a toast, so
                                // no second connect or bind is started.
                                if (!mMonitoringModule.isConnecting()) {
                                    mMonitoringModule.closeVibrate();
                                    mMonitoringModule
                                            .soundPlay(4);
                                    // A bonded device is connected directly; otherwise bindDevices
                                    // runs, with a matching progress label.
                                    if (mMonitoringModule.isBondSuccess()) {
                                        setConnectProgressDialog("连接中...");
                                        mMonitoringModule.directConnect();//蓝牙直接进行连接
                                    } else {
                                        setConnectProgressDialog("绑定连接中...");
                                        mMonitoringModule.bindDevices();
                                    }
                                } else {
                                    Toast.makeText(mContent, "连接中,请稍后...",
                                            Toast.LENGTH_SHORT).show();
                                }
                                // The prompt closes either way; the activity stays open and waits
                                // for a result broadcast.
                                arg0.dismiss();
                            }
                        },
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                // Dismissing marks the temperature as not usable before the
                                // activity closes.
                                mMonitoringModule.setTempIsUseful(false);
                                mMonitoringModule.closeVibrate();
                                mMonitoringModule
                                        .soundPlay(4);
                                arg0.dismiss();
                                finish();
                            }
                        }, new DialogInterface.OnCancelListener() {

                            @Override
                            public void onCancel(DialogInterface dialog) {
                                // Cancelling the prompt ends the activity without the other steps
                                // of the dismiss button.
                                finish();
                            }
                        }
                );
    }

    /**
     * Each call builds and shows a new dialog and keeps it in mConnectProgressDialog, which the
     * receiver and onDestroy dismiss.
     */
    private void setConnectProgressDialog(String text) {
        mConnectProgressDialog = new ProgressDialog(this);
        mConnectProgressDialog.setTitle(null);
        mConnectProgressDialog.setMessage(text);
        mConnectProgressDialog.setIndeterminate(true);
        // Not cancellable by the user, so the listener below runs only if code calls cancel() on
        // this dialog.
        mConnectProgressDialog.setCancelable(false);

        mConnectProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                if (mMonitoringModule.isConnecting())
                    mMonitoringModule.stopScan();
                finish();
            }

        });
        mConnectProgressDialog.show();
    }

    private BroadcastReceiver mConnectStateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A break and a failure are handled alike: the progress dialog closes and the prompt
            // is rebuilt so the user can retry.
            if (action.equals(Constant.ACTION_CONNECT_BREAK)) {
                Ln.d("ConnectFailedAndConnectBreakAlert:" + "BroadcastReceiver:connectBreak:");
                if (mConnectProgressDialog != null)
                    mConnectProgressDialog.dismiss();
                dialog();
            } else if (action.equals(Constant.ACTION_CONNECT_FAILED)) {
                Ln.d("ConnectFailedAndConnectBreakAlert:" + "BroadcastReceiver:connectFailed:");
                if (mConnectProgressDialog != null)
                    mConnectProgressDialog.dismiss();

                dialog();
            } else if (action.equals(Constant.ACTION_CONNECT_SUCCESS)) {
                // Success closes the progress dialog and the activity, with no prompt.
                Ln.d("ConnectFailedAndConnectBreakAlert:" + "BroadcastReceiver:connectSuccess:");
                if (mConnectProgressDialog != null)
                    mConnectProgressDialog.dismiss();
                finish();
            }
        }

    };

    public void registerAlarmServiceReceiver() {
        Ln.d("注册广播");
        // Only these three actions are delivered, so the action read in onReceive is never null.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Constant.ACTION_CONNECT_BREAK);
        intentFilter.addAction(Constant.ACTION_CONNECT_FAILED);
        intentFilter.addAction(Constant.ACTION_CONNECT_SUCCESS);
        registerReceiver(mConnectStateReceiver, intentFilter);
    }

    public void unRegisterAlarmServiceReceiver() {
        Ln.d("取消广播");
        unregisterReceiver(mConnectStateReceiver);
    }

    @Override
    public void onBackPressed() {
        // Back does what the dismiss button does, minus closing the vibration and playing the
        // sound.
        if (mDialog != null) {
            mDialog.dismiss();
        }
        mMonitoringModule.setTempIsUseful(false);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Unregisters first so no broadcast reaches dialog() while the activity is going away;
        // both dialogs are then dismissed along with their window.
        unRegisterAlarmServiceReceiver();
        if (mDialog != null) {
            mDialog.dismiss();
        }
        if (mConnectProgressDialog != null) {
            mConnectProgressDialog.dismiss();
        }
        super.onDestroy();
    }


}
