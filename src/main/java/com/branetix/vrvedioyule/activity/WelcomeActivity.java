/*
 * Start screen that brings up the socket service and client, the battery receiver and a socket
 * broadcast receiver, then routes the user on. onStart copies the saved auto-login flag into
 * BaseApplication, and if the stored end time is still in the future it opens MainActivity and
 * stops polling. A background thread polls HmdCtrl.getVideoState() every two seconds. After a 0
 * state followed by 1 while the activity is resumed, it opens VideoPlayerActivity and finishes.
 * Holding up, menu and back together sends a message whose handler opens DevicesMainActivity.
 */
package com.branetix.vrvedioyule.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.Toast;

import com.baidu.autoupdatesdk.BDAutoUpdateSDK;
import com.baidu.autoupdatesdk.UICheckUpdateCallback;
import com.branetix.bluetooth.activity.DevicesMainActivity;
import com.branetix.bluetooth.activity.setting.util.FunctionUtil;
import com.branetix.vrvedioyule.R;
import com.branetix.vrvedioyule.application.BaseApplication;
import com.branetix.vrvedioyule.broadcast.SocketBroadcast;
import com.branetix.vrvedioyule.socket.JsonManage;
import com.branetix.vrvedioyule.socket.SocketClientManage;
import com.branetix.vrvedioyule.socket.SocketService;
import com.branetix.vrvedioyule.socket.UDPSocketThread;
import com.branetix.vrvedioyule.util.BatterManage;
import com.branetix.vrvedioyule.util.WifiUtils;
import com.branetix.vrvedioyule.wifi.WifiapBroadcast;
import com.haijing.highglass.HmdCtrl;

import java.util.ArrayList;

public class WelcomeActivity extends Activity
{

	private boolean isClient = true;
	private TelephonyManager mTelephonyManager;
	private Intent serviceintent;
	private Context context;
	private SocketClientManage socketClientManage;
	private JsonManage jsonManage;
	private byte video_state;
	private BatterManage manage;
	private BaseApplication mApplication;
	private int userTime;
	private long starttime;
	private long endtime;
	private boolean isLock;
	private boolean isdark = false;
	private Thread viewThread;
	protected WifiUtils mWifiUtils;
	private ArrayList<String> mWifiApList;
	private WifiapBroadcast mWifiapBroadcast;
	private SocketBroadcast sBroadcast;
	/**
	 * Message code that onKeyDown sends to the handler to ask it to check the three key flags.
	 */
	public static final int COMBINATION = 789;
	protected UDPSocketThread mUDPSocketThread;
	boolean isConnectting = false;
	private int lefttime = 60;
	public volatile boolean isStop = false;
	/** The welcome screen now shown, which MyService finishes when time is granted. */
	public static WelcomeActivity shown;
	/**
	 * Each flag is set on key-down and cleared on key-up of its own key, so all three are true
	 * only while up, menu and back are held together.
	 */
	private boolean isFirstOpen;
	private boolean isSecondOpen;
	private boolean isThirdOpen;
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			// Each of the three key-downs sends this message, so the check runs after every press,
			// and the press that completes the set is the one that opens the screen.
			case COMBINATION:
				// all three keys held at once open the management screen
				if (isFirstOpen && isSecondOpen && isThirdOpen)
				{
					runOnUiThread(new Runnable()
					{

						@Override
						public void run()
						{
							Toast.makeText(WelcomeActivity.this, "打开管理系统", Toast.LENGTH_SHORT).show();
							Intent intent = new Intent(WelcomeActivity.this, DevicesMainActivity.class);
							startActivity(intent);

						}
					});
				}
				break;
			}
		};

	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.welcome_layout);
		// Cleared in onDestroy only if it still points to this instance, so a newer welcome screen
		// is not unset by an older one.
		shown = this;
		init();
		// Polls the headset video state every 2 seconds. It stops when isStop is set, either by
		// auto-login, by MyService on a grant or by onDestroy.
		viewThread = new Thread(new Runnable()
		{

			@Override
			public void run()
			{
				while (!isStop)
				{
					try
					{
						Thread.sleep(2000);
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
					isScreenLight();
				}

			}
		});
		viewThread.start();
	}

	private void init()
	{
		context = this;
		serviceintent = new Intent(context, SocketService.class);
		startService(serviceintent);
		jsonManage = new JsonManage(this);
		socketClientManage = new SocketClientManage(this);
		socketClientManage.intitSocket();
		manage = new BatterManage(context);
		manage.registerBatteryReceiver();
		registerSocketReceiver();
		FunctionUtil.setVolumeSwitch(DevicesMainActivity.deviceInfos, true);
		BaseApplication.isVoiceExist = true;

		// The completion callback is empty, so nothing here reacts to the result of the update
		// check.
		BDAutoUpdateSDK.uiUpdateAction(context, new UICheckUpdateCallback()
		{
			@Override
			public void onCheckComplete()
			{
			}
		});

	}

	private void registerSocketReceiver()
	{
		IntentFilter filter = new IntentFilter();
		// The filter matches these two action strings exactly as they are spelled here, so senders
		// must use the same spelling.
		filter.addAction("RECIVER_BIND_DEVICE_ACTIPN");
		filter.addAction("START_SEARCH_WIFI_ACTION");
		sBroadcast = new SocketBroadcast();
		registerReceiver(sBroadcast, filter);
	}

	/**
	 * Does nothing unless getUserLoginState has already set BaseApplication.isAutoLogin, which is
	 * why onStart calls the two in that order.
	 */
	public void isAutoLogin()
	{
		if (BaseApplication.isAutoLogin)
		{
			SharedPreferences sharedPrefs = getSharedPreferences("endtime", Context.MODE_PRIVATE); // 存取结束使用时间
			long endtime = sharedPrefs.getLong("endtime", 0);
			// A missing key reads as 0, which is always in the past, so no saved end time means no
			// auto-login. For example, endtime = now + 60000 gives a positive difference and opens
			// MainActivity.
			if (endtime - System.currentTimeMillis() > 0)
			{
				Intent intent = new Intent(this, MainActivity.class);
				startActivity(intent);
					// Ends the polling loop after its current pass; this activity itself is not
					// finished here.
					isStop  = true;
				
				if (BaseApplication.isFirstTime)
				{
					new MainActivity().clearData();
				}
			}
		}
	}

	/**
	 * Copies the "auto" flag from the "AutoLogin" preferences into the static
	 * BaseApplication.isAutoLogin, defaulting to false when it was never saved.
	 */
	public void getUserLoginState()
	{

		SharedPreferences share = this.getSharedPreferences("AutoLogin", Context.MODE_PRIVATE);
		boolean value = share.getBoolean("auto", false);
		if (value)
		{
			BaseApplication.isAutoLogin = true;
		}
		else
		{
			BaseApplication.isAutoLogin = false;
		}

	}

	/**
	 * Runs on viewThread. A -1 state is ignored and 0 marks the screen dark. A later 1 opens the
	 * video player only while isLock is false, and otherwise isdark stays true so the first 1
	 * after resuming triggers it.
	 */
	public void isScreenLight()
	{
		video_state = HmdCtrl.getVideoState();
		if (video_state == -1)
		{
		}
		else if (video_state == 0)
		{
			isdark = true;
		}
		else if (video_state == 1)
		{
			if (isdark)
			{
				Log.e("锁屏状态", "" + isLock);
				if (!isLock)
				{
					Intent intent = new Intent(this, VideoPlayerActivity.class);
					startActivity(intent);
					finish();
					isdark = false;
				}

			}

		}

	}

	@Override
	protected void onStart()
	{
		super.onStart();
		getUserLoginState();
		isAutoLogin();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// isLock is true between onPause and onResume, and the polling code reads it to hold back
		// the video player.
		isLock = true;
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		isLock = false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		switch (keyCode)
		{
		case KeyEvent.KEYCODE_DPAD_UP:
			isFirstOpen = true;
			handler.sendEmptyMessage(COMBINATION);
			break;
		case KeyEvent.KEYCODE_MENU:
			isSecondOpen = true;
			handler.sendEmptyMessage(COMBINATION);
			// Menu and back are consumed, so back does not close this screen; up falls through to
			// the default handling.
			return true;
		case KeyEvent.KEYCODE_BACK:
			isThirdOpen = true;
			handler.sendEmptyMessage(COMBINATION);
			return true;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);

	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		switch (keyCode)
		{
		case KeyEvent.KEYCODE_DPAD_UP:
			isFirstOpen = false;
			// Returning false reports the key-up as unhandled after the flag is cleared.
			return false;
		case KeyEvent.KEYCODE_MENU:

			isSecondOpen = false;
			return false;
		case KeyEvent.KEYCODE_BACK:
			isThirdOpen = false;
			return false;
		default:
			break;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if (mWifiapBroadcast != null)
		{
			unregisterReceiver(mWifiapBroadcast);
		}
		// stop the loop; the interrupt alone is swallowed by the sleep
		isStop = true;
		if (shown == this)
		{
			shown = null;
		}
		if (viewThread != null)
		{
			viewThread.interrupt();
		}
		// manage was created and registered in init during onCreate.
		manage.unregisterBatteryReceiver();

	}
}
