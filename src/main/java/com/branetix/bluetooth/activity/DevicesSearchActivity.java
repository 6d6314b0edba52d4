/*
 * Search screen that pulses a radar animation every 3 seconds while a worker thread polls the
 * device list shared with DevicesMainActivity. Each pass waits 3 seconds, then counts devices that
 * are online, not connected and at or above Constant.DEFAULT_MIN_RSSI. Exactly one such device is
 * connected and passed by index to SettingPicActivity; more than one shows a toast through
 * mToastHandler. The loop stops when mIsNeedLoop turns false, in onPause or after a hand-off, and
 * onResume restarts it on a new thread.
 */
package com.branetix.bluetooth.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.branetix.bluetooth.util.BleDevicesScanlnfo;
import com.branetix.bluetooth.util.BluetoothLeClass;
import com.branetix.bluetooth.util.BottomMenuBar;
import com.branetix.bluetooth.util.Constant;
import com.branetix.bluetooth.util.ScannerBle;
import com.branetix.vrvedioyule.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 搜索设备页面
 *
 */

public class DevicesSearchActivity extends Activity {
	
	
	private ImageView mobilephone;
	private Runnable runnable;
	private ImageView rad_bg;
	private Animation animation;
	
	private Handler handler;
	private Configuration config;
	private DisplayMetrics dm;
	private Resources resources;
	private TextView searchdevice;
	private int sizeOfText;
	private static final String TAG = DevicesSearchActivity.class.getSimpleName();
	private BluetoothLeClass mBLE;
	private List<BleDevicesScanlnfo> deviceInfos =  new ArrayList<BleDevicesScanlnfo>();
	/**
	 * volatile, so the worker sees the writes that onPause and onResume make on the main thread.
	 */
	private volatile boolean mIsNeedLoop = true;
	private Runnable mSearch;
	private Thread mSearchThread;

	/**
	 * Starts at 3, so the first pass sends the disconnect broadcast at once and resets to 0. The
	 * count then goes 1, 2, 3, so the broadcast repeats every third pass.
	 */
	private int intScanNumber = 3;
	
	private void initWindow() {
		Window win = getWindow();
		win.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams lp = win.getAttributes();
		lp.width = 960;
		lp.height = 1100;
		win.setAttributes(lp);
	}
	
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_searchdevices);
		
		initWindow();	
		
		//挂载控件
		findViewById();
		
		//底部 菜单
		BottomMenuBar menuBar = new BottomMenuBar(this,R.id.add);
		
		mBLE = new BluetoothLeClass(this);
        
        deviceInfos = DevicesMainActivity.deviceInfos;
        
        if (!mBLE.initialize()) {
            Log.e(TAG, "Unable to initialize Bluetooth");
            finish();
        }
		
		//对象挂载监听器
		setListener();
		
		handler = new Handler();
		runnable = new Runnable() {
			
			@Override
			public void run() {
				rad_bg.startAnimation(animation);
				handler.postDelayed(this, 3000);
			}
		};
		// The first run is 3 seconds away, so animation, loaded on the next line, is set before it
		// is used.
		handler.postDelayed(runnable, 3000);

		animation = AnimationUtils.loadAnimation(this, R.anim.translate);

        mSearch = new Runnable(){
        	public void run() {
        		// Looper.prepare lets the Handler work on this thread. Looper.loop only starts
        		// after mIsNeedLoop turns false, and the looper is quit first, so the thread ends.
        		Looper.prepare();
        		while(mIsNeedLoop) {
                	int intNewDeviceIndex = -1;
                	// -1000 lies below any real RSSI in dBm, so the first qualifying device
                	// becomes the strongest.
                	int intMaxRSSI = -1000;

                    if(intScanNumber / 3 == 1) {
                        // mWaitingTime is static, so this value applies across ScannerBle, not
                        // only to this screen.
                        ScannerBle.mWaitingTime = 8000;
                        Intent i = new Intent();
                        i.setAction("com.android.im.devicedisconnected");
                        sendBroadcast(i);
                        intScanNumber = 0;
                    }
                    try {
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    intScanNumber++;
                	int intDeviceNum = 0;
                	if(deviceInfos.size() > 0) {
                		for(int intNum = 0; intNum < deviceInfos.size(); intNum++) {
                			BleDevicesScanlnfo bleDeviceInfo = deviceInfos.get(intNum);
                			if(bleDeviceInfo == null) {
                				continue;
                			}
                			
                			if(bleDeviceInfo.getOnline() 
                					&& !bleDeviceInfo.getConnected() 
                					&& bleDeviceInfo.getDeviceRSSI() >= Constant.DEFAULT_MIN_RSSI) {
                				intDeviceNum++;
                				if(bleDeviceInfo.getDeviceRSSI() > intMaxRSSI) {
                					intNewDeviceIndex = intNum;
                					intMaxRSSI = bleDeviceInfo.getDeviceRSSI();
                				}
                			}
                		}
                	}
                			
                	// With exactly one candidate, its index is always set, because it beat -1000.
                	// It is passed to SettingPicActivity as the index extra.
                	if(intDeviceNum == 1) {
                		if(intNewDeviceIndex >= 0) {
            				Intent setPicIntent = new Intent(DevicesSearchActivity.this, SettingPicActivity.class);
                            deviceInfos.get(intNewDeviceIndex).connectService();
            				setPicIntent.putExtra("index", intNewDeviceIndex);
            				startActivityForResult(setPicIntent, Constant.REQUEST_OK);
            				finish();
            				// Ends this loop after the hand-off, so no second device is connected.
            				mIsNeedLoop = false;
                		}
                	} else if(intDeviceNum > 1) {
                        // Posts message 10 to the main-thread handler, which shows the toast; this
                        // repeats every pass while several candidates remain.
                        mToastHandler.sendEmptyMessage(10);
                	}
        		}
        		Looper.myLooper().quitSafely();
        		Looper.loop();
        	}
        };
        mSearchThread = new Thread(mSearch);
        mSearchThread.start();
        
	}

	/**
	 * 查找控件方法封装
	 */
	private void findViewById() {
		
		mobilephone = (ImageView)findViewById(R.id.mobilephone);
		rad_bg = (ImageView)findViewById(R.id.rad_bgt);
		
		//搜索
		searchdevice = (TextView)findViewById(R.id.searchdevice);
	}


	/**
	 * 监听器封装方法
	 */
	private void setListener() {
		 
	}

	@Override
	protected void onResume() {
		super.onResume();
        if (!mBLE.initialize()) {
            Log.e(TAG, "Unable to initialize Bluetooth");
            finish();
        }
		
		rad_bg.startAnimation(animation);
		// The loop that onPause ended runs again, on a new thread once the old one has ended.
		mIsNeedLoop = true;
		if (!mSearchThread.isAlive()) {
			mSearchThread = new Thread(mSearch);
			mSearchThread.start();
		}

	}

	@Override
	protected void onPause() {
		// The worker reads this only after its current sleep and pass, so one more device may
		// still be connected after the pause.
		mIsNeedLoop = false;
		super.onPause();
	}	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		rad_bg.clearAnimation();
		// Drops a pending toast and the repeating animation callback so they do not run after
		// destruction.
		mToastHandler.removeMessages(10);
		handler.removeCallbacks(runnable);
	}	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any RESULT_OK closes this screen; requestCode is not examined.
		switch(resultCode) {
		case RESULT_OK:
			finish();
			break;
		}
	}

    private Handler mToastHandler = new Handler() {
    	public void handleMessage(Message msg) {
    	    switch (msg.what) {
    	    case 10:
    	    	Toast.makeText(DevicesSearchActivity.this, ""+getResources().getString(R.string.toastcontent), Toast.LENGTH_SHORT).show();
    	    	break;   
    	    }
    	}
	};

    private ScannerBle.OnDeviceOnlineChangeListener mOnDeviceOnlineChangeListener = new ScannerBle.OnDeviceOnlineChangeListener() {
        @Override
        public void onDeviceOnlineChange(BleDevicesScanlnfo bleDevicesScanInfo, boolean isOnline) {

        }
    };
}
