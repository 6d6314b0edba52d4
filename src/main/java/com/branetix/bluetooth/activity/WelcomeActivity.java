/*
 * Shows a splash screen and after 1500 ms opens either the guide screen, on the first launch, or
 * DevicesMainActivity. The first-launch state lives in the "yang" preferences under key "Open".
 * isFirstEnter reads it and clears it in the same call. onCreate then posts the matching delayed
 * message to mHandler, whose handler starts the next screen and finishes this one.
 */
package com.branetix.bluetooth.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.branetix.vrvedioyule.R;

public class WelcomeActivity extends Activity {
	// 闪屏页面的跳转指示
	private static final int SWITCH_TWOACTIVITY = 1000;
	private static final int SWITCH_GUIDACTIVITY = 1001;
	private static final String SHAREDPREFERENCES_NAME = "yang";
	private static final String KEY_GUIDE_ACTIVITY = "Open";
	private SharedPreferences sharedPreferences;
	private SharedPreferences.Editor editor;
	
	/**
	 * Each message code opens its screen and then finishes the splash, so Back does not return
	 * here.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SWITCH_TWOACTIVITY:
				Intent mainIntent = new Intent();
				mainIntent.setClass(WelcomeActivity.this, DevicesMainActivity.class);
				WelcomeActivity.this.startActivity(mainIntent);
				WelcomeActivity.this.finish();
				break;
			case SWITCH_GUIDACTIVITY:
				Intent GuideIntent = new Intent();
				GuideIntent.setClass(WelcomeActivity.this,
						GuideViewActivity.class);
				startActivity(GuideIntent);
				finish();
				break;
			}
		}
	};
	
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		// 首次进入时跳转到引导页面，否则跳转到主页面
		boolean flag = isFirstEnter(getApplicationContext(), this.getClass()
				.getName());

		// Only one of the two messages is ever posted per creation.
		if (flag) {
			mHandler.sendEmptyMessageDelayed(SWITCH_GUIDACTIVITY, 1500);
		} else {
			mHandler.sendEmptyMessageDelayed(SWITCH_TWOACTIVITY, 1500);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Left during the splash delay, the next screen is not opened.
		mHandler.removeCallbacksAndMessages(null);
		System.gc();
	}

	/**
	 * Null context or empty class name returns false, sending the user to the main screen.
	 * Otherwise the stored flag defaults to true when never written; the first call commits false,
	 * so the first launch returns true and each later one returns false.
	 */
	private boolean isFirstEnter(Context context, String className) {
		boolean State = true;
		if (context == null || className == null || "".equalsIgnoreCase(className))
			return false;
		sharedPreferences = getSharedPreferences(SHAREDPREFERENCES_NAME,
				Context.MODE_PRIVATE);
		State = sharedPreferences.getBoolean(KEY_GUIDE_ACTIVITY, true);
		// 判断引导页面是否是第一次执行，如果是修改key—value
		if (State) {
			sharedPreferences = getSharedPreferences(SHAREDPREFERENCES_NAME,
					Context.MODE_PRIVATE);
			editor = sharedPreferences.edit();
			editor.putBoolean(KEY_GUIDE_ACTIVITY, false);
			editor.commit();
		}
		return State;
	}
}
