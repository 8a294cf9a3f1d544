/*
 * Builds, shows and returns an alert dialog that uses the dlg_custom layout in place of the
 * built-in one. It fills in the title and content, shows or hides each of the two buttons
 * depending on its text, and routes button clicks and cancel events to the listeners the caller
 * passes in.
 */
package com.valnofen.warningmonitor.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.valnofen.warningmonitor.R;

public class CustomDialog {

	/**
	 * Any listener may be null. A positive click passes which=0 and leaves the dialog open, while
	 * a negative click dismisses it first and then passes which=1.
	 */
	public static Dialog getPositiveNegativeDialog(Context context,boolean isUseInService,boolean isCanceledOnTouchOutside,
			CharSequence title, CharSequence content,
			CharSequence positiveButtonText, CharSequence negativeButtonText,
			final DialogInterface.OnClickListener positiveListener,
			final DialogInterface.OnClickListener negativeListener,
			final DialogInterface.OnCancelListener cancelListener) {
		final AlertDialog exitDialog = new AlertDialog.Builder(context).create();
		if(isUseInService){
			// TYPE_SYSTEM_ALERT lets the dialog be shown without an activity, for example from a
			// Service, and needs the system overlay permission.
			exitDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);		
		}
		exitDialog.setCanceledOnTouchOutside(isCanceledOnTouchOutside);
		// show() has to come before setContentView, because AlertDialog installs its own content
		// the first time it is shown, and that would replace a layout set earlier.
		exitDialog.show();
		exitDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				if (cancelListener != null) {
					// The wrapper skips a null cancelListener and hands it the AlertDialog itself.
					cancelListener.onCancel(exitDialog);
				}
			}
		});
		
		
		Window window = exitDialog.getWindow();
		window.setContentView(R.layout.dlg_custom);

		TextView tvTitle = (TextView) window.findViewById(R.id.tv_dlg_custom_title);
		TextView tvContent = (TextView) window.findViewById(R.id.tv_dlg_custom_content);
		Button btnOk = (Button) window.findViewById(R.id.btn_dlg_custom_ok);
		Button btnCancel = (Button) window.findViewById(R.id.btn_dlg_custom_cancel);

		tvTitle.setText(title);
		tvContent.setText(content);
		// Null or empty text hides the button entirely, so passing both texts empty leaves a
		// dialog with no buttons.
		if (positiveButtonText != null && !positiveButtonText.equals("")) {
			btnOk.setText(positiveButtonText);
			btnOk.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (positiveListener != null) {
						// The positive button does not dismiss the dialog, so the listener must
						// dismiss it if it should close.
						positiveListener.onClick(exitDialog, 0);
					}
				}
			});
		} else {
			btnOk.setVisibility(View.GONE);
		}
		if (negativeButtonText != null && !negativeButtonText.equals("")) {
			btnCancel.setText(negativeButtonText);
			btnCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					exitDialog.dismiss();
					if (negativeListener != null) {
						negativeListener.onClick(exitDialog, 1);
					}
				}
			});
		} else {
			btnCancel.setVisibility(View.GONE);
		}
		return exitDialog;
	}

}
