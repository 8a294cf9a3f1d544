/*
 * Shows a dialog-styled activity that reports the thermometer battery percentage taken from the
 * launching intent. onCreate and onNewIntent both read the battery and app-location extras and
 * hand them to show, which fills in the title, message and buttons. The enter-app button appears
 * only when the location extra differs from the foreground value. That button and the acknowledge
 * button both stop vibration, play sound 4 and finish the activity; the enter-app button first
 * opens the monitoring home page when a current monitor exists, or visitor mode otherwise.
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

public class LowBatteryAlert extends Activity{
	
	/**
	 * Looked up again on every call to show, so they always refer to the current content view.
	 */
	private TextView titleTextView;
	private TextView contentTextView;
	private Button positiveButton;
	private Button negativeButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//去掉Activity自带的标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// Comes after requestWindowFeature because window features must be requested before the
		// content is set.
		setContentView(R.layout.dlg_activity);
		
		Ln.d("LowBatteryAlert");
		
        Intent intent = getIntent();
        // A missing battery extra shows 0%. A missing location extra counts as the foreground,
        // which hides the enter-app button.
        int iBattery = intent.getIntExtra(Constant.DIALOG_BATTERY, 0);
        int appLocation = intent.getIntExtra(Constant.APP_LOCATION, Constant.IS_APP_ON_FOREGROUND);

        show(iBattery, appLocation);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		
		int iBattery = intent.getIntExtra(Constant.DIALOG_BATTERY, 0);
		int appLocation = intent.getIntExtra(Constant.APP_LOCATION, Constant.IS_APP_ON_FOREGROUND);
		
		// Refreshes the views of the alert already on screen with the new battery level and
		// location.
		show(iBattery, appLocation);
		// Kept, so a recreated alert shows this level and not the first one.
		setIntent(intent);
		super.onNewIntent(intent);
	}
	
	/**
	 * Reassigns the text and both click listeners on each call, so it can run once for every
	 * incoming intent; a battery value of 15 makes the message end in 15%.
	 */
	private void show(int iBattery, int appLocation)
	{
		titleTextView = (TextView) this.findViewById(R.id.tv_dlg_custom_title);
	    contentTextView = (TextView) this.findViewById(R.id.tv_dlg_custom_content);
	    positiveButton = (Button) this.findViewById(R.id.btn_dlg_custom_ok);  
	    negativeButton = (Button) this.findViewById(R.id.btn_dlg_custom_cancel);  
	    
	    titleTextView.setText("低电量提示");
	    contentTextView.setText("您的体温计当前电量为："+iBattery+"%,请及时更换电池");
	    
	    // Any location value other than the foreground constant counts as background and shows the
	    // enter-app button.
	    if(appLocation == Constant.IS_APP_ON_FOREGROUND)//前台
	    {
	    	positiveButton.setVisibility(View.GONE);
	    }
	    else //后台
	    {
	    	positiveButton.setVisibility(View.VISIBLE);
	    	positiveButton.setText("进入程序");
		    positiveButton.setOnClickListener(new View.OnClickListener() {
	
				@Override
				public void onClick(View arg0) {
					
					MonitoringModule.getInstance().closeVibrate();
					MonitoringModule.getInstance().soundPlay(4);
					
					// The destination depends on whether a current monitor exists: with one, the
					// monitoring home page opens; without one, visitor mode opens.
					if (MonitorModule.getInstance().getCurrentMonitor() != null) 
					{
						Ln.d("启动监测首页:WarningHomeActivity");
						//启动监测首页
						Intent goToWarningHome = new Intent(LowBatteryAlert.this, WarningHomeNewActivity.class);
						startActivity(goToWarningHome);
					} 
					else 
					{
						Intent goToVisitorMode = new Intent(LowBatteryAlert.this, VisitorModeActivity.class);
						startActivity(goToVisitorMode);
					}
					
					// Finishing after startActivity removes the alert, so Back from the new screen
					// does not return to it.
					finish();
				}
		    });
	    }
	    
	    negativeButton.setText("知道了");
	    negativeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				
				// Does the same vibration and sound cleanup as the enter-app button, but opens no
				// screen.
				MonitoringModule.getInstance().closeVibrate();
				MonitoringModule.getInstance().soundPlay(4);
				finish();
			}
	    });
	}
}
