/*
 * Shows a centered, cancelable loading dialog styled by a custom theme; its spinner is visible
 * only while the dialog window has focus, and its text is set through setMessage.
 */
package com.branetix.bluetooth.util;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.branetix.vrvedioyule.R;

/**
 * Custom ProgressDialog
 *
 */
public class CustomProgressDialog extends Dialog {

	/**
	 * Constructor
	 * @param context
	 */
	public CustomProgressDialog(Context context) {
		super(context, R.style.CustomProgressDialog);
		//Set Layout
		setContentView(R.layout.customdialoglayout);
		getWindow().getAttributes().gravity = Gravity.CENTER;
		setCancelable(true);
		
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		
		ProgressBar imageView = (ProgressBar) findViewById(R.id.loadingImageView);
	
		// Loading Animation（Scroll）
		if (hasFocus) {
			imageView.setVisibility(View.VISIBLE);
		} else {
			imageView.setVisibility(View.GONE);
		}
		
	}
	
	/**
	 * @param strMessage
	 */
	public void setMessage(String strMessage){
		// Works any time after construction, because the constructor has already set the layout
		// that holds this TextView.
		TextView tvMsg = (TextView)findViewById(R.id.id_tv_loadingmsg);
		tvMsg.setText(strMessage);
	}
	
	
}
