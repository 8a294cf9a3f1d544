/*
 * Shows a temperature alert in a dialog-styled activity, filled from the temperature and
 * app-location extras of the starting intent and of each new intent. show binds the layout's
 * views, sets the message from getText and wires the buttons. A later intent reaches onNewIntent
 * and redraws the same views. The enter-app button appears only when the app-location extra
 * differs from the foreground value, and it opens the monitoring home when a current monitor
 * exists or visitor mode otherwise.
 */
package com.valnofen.warningmonitor.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import business.core.MonitorModule;
import business.core.MonitoringModule;
import business.util.Constant;

import com.valnofen.warningmonitor.R;
import com.valnofen.warningmonitor.activity.VisitorModeActivity;
import com.valnofen.warningmonitor.activity.WarningHomeNewActivity;
import com.velnozo.ln.Ln;

public class HighTempAlert extends Activity {

    private TextView titleTextView;
    private TextView contentTextView;
    private Button positiveButton;
    private Button negativeButton;

    private MonitoringModule mMonitoringModule;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dlg_activity);
        Ln.d("HighTempAlert:onCreate");
        mMonitoringModule = MonitoringModule.getInstance();
        Intent intent = getIntent();
        // A missing temperature defaults to 0, which shows the "not detected" text. A missing
        // APP_LOCATION defaults to the foreground, which hides the enter-app button.
        float currentTemp = intent.getFloatExtra(Constant.DIALOG_ALERT_TEMPERATURE,
                0);
        int isAppOnForeground = intent.getIntExtra(Constant.APP_LOCATION,
                Constant.IS_APP_ON_FOREGROUND);
        show(currentTemp, isAppOnForeground);
    }

    private String getText(float t) {
        String text = "没有检测到您的体温值，请您检查设备后点击重新测量";
        // Readings under 35 ℃, including the 0 default, keep the not-detected text. With a current
        // monitor, the prompt is looked up by age and by the reading in tenths, so 38.5 becomes
        // 385; without one, only the value is shown.
        if (t >= 35) {
            if (MonitorModule.getInstance().getCurrentMonitor() != null) {
                String name =  MonitorModule.getInstance().getCurrentMonitor().getName();
                text = name + "的体温为" + t + "℃," + MonitoringModule.getInstance().getPromptInfoWithTemperature(
                        MonitorModule.getInstance().getCurrentMonitor().getAge(), (int) (10 * t));
            } else {
                text = "您当前测得体温为" + t + "℃";
            }
        }

        return text;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Ln.d("HighTempAlert:onNewIntent");
        float currentTemp = intent.getFloatExtra(Constant.DIALOG_ALERT_TEMPERATURE,
                0);
        int isAppOnForeground = intent.getIntExtra(Constant.APP_LOCATION,
                Constant.IS_APP_ON_FOREGROUND);
        show(currentTemp, isAppOnForeground);
        // Kept, so a recreated alert shows this reading and not the first one.
        setIntent(intent);
        super.onNewIntent(intent);
    }

    private void show(float currentTemp, int isAppOnForeground) {
        // Views are looked up again on every call, so show behaves the same from onCreate and from
        // onNewIntent.
        titleTextView = (TextView) findViewById(R.id.tv_dlg_custom_title);
        contentTextView = (TextView) findViewById(R.id.tv_dlg_custom_content);
        positiveButton = (Button) findViewById(R.id.btn_dlg_custom_ok);
        negativeButton = (Button) findViewById(R.id.btn_dlg_custom_cancel);
        titleTextView.setText("提示");
        contentTextView.setText(getText(currentTemp));

        // The foreground value hides the enter-app button; any other value shows it with its click
        // handler.
        if (isAppOnForeground == Constant.IS_APP_ON_FOREGROUND) {
            positiveButton.setVisibility(View.GONE);
        } else {
            positiveButton.setVisibility(View.VISIBLE);
            positiveButton.setText("进入程序");
            positiveButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Silences the alert's vibration and plays a sound before the app is opened.
                    mMonitoringModule.closeVibrate();
                    mMonitoringModule
                            .soundPlay(4);
                    // A current monitor opens the monitoring home and no monitor opens visitor
                    // mode; the alert finishes in both cases.
                    if ( MonitorModule.getInstance().getCurrentMonitor() != null) {
                        Ln.d("启动监测首页:WarningHomeActivity");
                        Intent intent = new Intent(HighTempAlert.this,
                                WarningHomeNewActivity.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(HighTempAlert.this,
                                VisitorModeActivity.class);
                        startActivity(intent);
                    }
                    finish();
                }
            });
        }
        negativeButton.setText("知道了");
        // Dismissing stops the vibration, plays the same sound as the other button and closes the
        // alert.
        negativeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                mMonitoringModule.closeVibrate();
                mMonitoringModule
                        .soundPlay(4);
                finish();
            }
        });
    }


}
