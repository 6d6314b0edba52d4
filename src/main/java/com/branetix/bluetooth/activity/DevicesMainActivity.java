/*
 * Hosts the main device screen. It builds the tile view, starts a background service and creates
 * one static BLE scanner, then routes scanner and broadcast events through mHandler on the UI
 * thread. An online change from ScannerBle posts message 20 for a connection. For a lost device, a
 * worker waits 4 seconds and posts message 10, which wakes the screen, shows a toast and may play
 * an alert. The static deviceInfos list is read by DevicesSearchActivity. DownLoadTask callbacks
 * drive a progress dialog and install a downloaded APK.
 */
package com.branetix.bluetooth.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.branetix.bluetooth.activity.setting.AppManageActivity;
import com.branetix.bluetooth.activity.setting.CodeInitActivity;
import com.branetix.bluetooth.activity.setting.SearchBleDeviceActivity;
import com.branetix.bluetooth.activity.setting.SettingButtonActivity;
import com.branetix.bluetooth.activity.setting.WifiInitActivity;
import com.branetix.bluetooth.engine.DownLoadTask;
import com.branetix.bluetooth.util.BleDevicesScanlnfo;
import com.branetix.bluetooth.util.BluetoothLeClass;
import com.branetix.bluetooth.util.Constant;
import com.branetix.bluetooth.util.MainServer;
import com.branetix.bluetooth.util.ScannerBle;
import com.branetix.bluetooth.util.ShakeListener;
import com.branetix.bluetooth.util.ViewGrops;
import com.branetix.vrvedioyule.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 主页面
 */
public class DevicesMainActivity extends Activity implements DownLoadTask.DownlaodListener,View.OnClickListener {

    private final static String TAG = "DevicesMainActivity";
    private BluetoothManager mBluetoothManager;
    public BluetoothAdapter mBluetoothAdapter;

    private ShakeListener mShakeListener = null;
    private Context mContext;

    /**
     * Static, so it outlives this activity; initMenuBar builds and starts a scan only while it is
     * still null.
     */
    public static ScannerBle scannerBle;
    public static ArrayList<String> adresses = new ArrayList<String>();
    /**
     * The GETMESSAGE case replaces this reference with the scanner's list. DevicesSearchActivity
     * copies the reference in its onCreate, so it keeps the list that was current at that moment.
     */
    public static List<BleDevicesScanlnfo> deviceInfos = new ArrayList<BleDevicesScanlnfo>();
    public static List<BleDevicesScanlnfo> dbList =   new ArrayList<BleDevicesScanlnfo>();
    private Intent service;
    private ViewGrops viewGrops;
    private BluetoothLeClass mBLE;
    private static NotificationManager manager;
    private static Notification notification;
    public static Handler mMainHandler;
    private ImageView noAlarm;

    //Button
    private Button mSetup;
    private Button mUpdate;
    private Button mCode;
    private Button mSetWifi;
    private Button mSearch;
    private Button mCenter;
    private Button mManage;
    private File file;


    private static final int SHOW_UPDATE_DIALOG = 11;
    /**
     * Posted by downLoadFinish when the success count is not 5, and shown as a failure toast.
     */
    private static final int DOWN_ERROR = 12;
    /**
     * Lets update set the dialog maximum only on the first progress callback; progressVaue then
     * sums the len of every callback.
     */
    private boolean flag = true;
    private int progressVaue;
    private ProgressDialog mProgressDialog;
    private DownLoadTask downLoadTask;

    /**
     * The handler is created on the main thread while the activity is constructed, so every case
     * runs on the UI thread. This holds even when a message is posted from the scanner callback or
     * from the worker thread. Codes 10 and 20 are raw values sent by
     * mOnDeviceOnlineChangeListener.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @SuppressWarnings("deprecation")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWN_ERROR:
                    mProgressDialog.dismiss();
                    Toast.makeText(DevicesMainActivity.this, ""+getResources().getString(R.string.faile),Toast.LENGTH_SHORT).show();
                    break;
                // Lost-device alert, where msg.obj is the device posted by the worker. The wake
                // lock turns the screen on for the toast and the alert check and is released at
                // the end of this case. ON_AFTER_RELEASE keeps the screen lit for a while after
                // that.
                case 10:
                    if (scannerBle != null) {
                        viewGrops.updateBleScanner();

                        PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
                        pm.isScreenOn();
                        PowerManager.WakeLock mWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "SimpleTimer");
                        mWakeLock.acquire();
                        String  disconnected = getResources().getString(R.string.disconnected);
                        Toast.makeText(mContext, ((BleDevicesScanlnfo) msg.obj).getDv_Name() + " "+disconnected+"报警声音打开", Toast.LENGTH_SHORT).show();

                        onNeedCheckAlert((BleDevicesScanlnfo) msg.obj); // 检测是否需要响铃
                        ((BleDevicesScanlnfo) msg.obj).addNotificactionDis("" + ((BleDevicesScanlnfo) msg.obj).getDv_Name());
                        if (mWakeLock != null) {
                            mWakeLock.release();
                        }
                    }
                    break;
                // Reloads the shared static list from the scanner, so the redraw queued after it
                // uses current devices.
                case Constant.GETMESSAGE:
                    if (scannerBle != null) {
                        deviceInfos = scannerBle.getBleDeviceInfos();

                    }
                    break;
                case Constant.NEED_UPDATE_DEVICE_VIEW:
                    if (scannerBle != null) {
                        viewGrops.updateBleScanner();
                    }
                    break;
                // Connection message from the listener: redraws the tiles and toasts the device
                // name.
                case 20:
                    if (scannerBle != null) {
                        viewGrops.updateBleScanner();
                        Toast.makeText(mContext, ((BleDevicesScanlnfo) msg.obj).getDv_Name() + " "+getResources().getString(R.string.connected), Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    };
    /**
     * flagoff starts true and is set false only by a connected online report, so until then the
     * lost-device worker exits without sleeping. A worker is started only while isthreadrun is
     * false.
     */
    boolean flagoff = true;
    boolean isthreadrun = false;

    /**
     * ScannerBle calls this on each online change. If the device is online and connected with the
     * adapter enabled, it posts message 20. Otherwise, with the adapter enabled, a worker runs the
     * 4 second recheck. In the remaining case it reloads and redraws.
     */
    private ScannerBle.OnDeviceOnlineChangeListener mOnDeviceOnlineChangeListener = new ScannerBle.OnDeviceOnlineChangeListener() {
        @Override
        public void onDeviceOnlineChange(final BleDevicesScanlnfo bleDevicesScanInfo, final boolean isOnline) {

            if (isOnline && bleDevicesScanInfo.getConnected() && mBluetoothAdapter.isEnabled()) {
                flagoff = false;
                isthreadrun = false;
                Message msg = new Message();
                msg.what = 20;
                msg.obj = bleDevicesScanInfo;
                mHandler.sendMessage(msg);
            } else if (mBluetoothAdapter != null &&mBluetoothAdapter.isEnabled()) {
                if (!isthreadrun) {
                    new Thread(new Runnable() {
                        public void run() {
                            // The body runs at most once. isOnline is fixed at the time of the
                            // callback, so after the 4 second sleep only the device's connected
                            // and lost flags are read afresh.
                            for (int intNum = 0; intNum < 1; intNum++) {
                                if (flagoff) {
                                    break;
                                }
                                try {
                                    Thread.sleep(4000);
                                    if (!isOnline && !bleDevicesScanInfo.getConnected()&&bleDevicesScanInfo.isLostDevice()) {
                                        Message msg = new Message();
                                        msg.what = 10;
                                        msg.obj = bleDevicesScanInfo;
                                        mHandler.sendMessage(msg);
                                    }
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }).start();
                }

            }else{

                // This branch runs when the adapter is off or null. GETMESSAGE is queued before
                // NEED_UPDATE_DEVICE_VIEW so the view redraws from the reloaded list, because
                // messages are handled in order.
                mHandler.sendEmptyMessage(Constant.GETMESSAGE);
                mHandler.sendEmptyMessage(Constant.NEED_UPDATE_DEVICE_VIEW);

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_home);

        initWindow();
        init();
        // initViews must run before initMenuBar, which hands the scanner to viewGrops, and before
        // initListener, which attaches click listeners to the buttons.
        initViews();
        initServer();
        initMenuBar();
        initReceiver();
        initListener();
    }

    /**
     * Forces a fixed 960 by 1100 pixel window with no decor padding; DevicesSearchActivity uses
     * the same size.
     */
    private void initWindow() {
        Window win = getWindow();
        win.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = 960;
        lp.height = 1100;
        win.setAttributes(lp);
    }

    private void initIntent(Intent intent){
        intent.setClass(this,SearchBleDeviceActivity.class);
        startActivity(intent);
    }
    /**
     * 初始化
     */
    private void init() {
        mContext = this;
        // Clears MainServer's static flag before initServer starts that service.
        MainServer.flag = false;
    }


    /**
     * Registered here in onCreate and unregistered in onDestroy. Senders must use exactly these
     * action strings.
     */
    private void initReceiver() {
    	IntentFilter filter = new IntentFilter();
        filter.addAction("broadcast");
        filter.addAction("updatebroadcast");
        registerReceiver(mReceiver, filter);
	}

    /**
     * "updatebroadcast" refreshes the tiles; the bottom bar's "broadcast" opens the screen of its
     * ViewID (main stays here).
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("updatebroadcast".equals(intent.getAction())) {
                mHandler.sendEmptyMessage(Constant.GETMESSAGE);
                mHandler.sendEmptyMessage(Constant.NEED_UPDATE_DEVICE_VIEW);
            } else if (intent.getIntExtra("ViewID", -1) == R.id.add) {
                initIntent(new Intent());
            } else if (intent.getIntExtra("ViewID", -1) == R.id.about_us) {
                startActivity(new Intent(DevicesMainActivity.this, FeedBackActivity.class));
            }
        }
    };


	/**
     * 初始化蓝牙与扫描
     */
    private void initMenuBar() {
        mBLE = new BluetoothLeClass(mContext);
        // finish only schedules the close, so the steps below still run in this call.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(this, ""+getResources().getString(R.string.support), Toast.LENGTH_SHORT)
                    .show();
            finish();
        }

        mBluetoothManager = (BluetoothManager)getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = mBluetoothManager.getAdapter();
        // With no adapter, or with Bluetooth off, this asks the user to enable it. The scan below
        // starts whenever an adapter exists, without waiting for the answer.
        if (mBluetoothAdapter==null||!mBluetoothAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            // onActivityResult checks this request code when the user declines to enable Bluetooth.
            startActivityForResult(enableBtIntent, Constant.REQUEST_ENABLE_BT);
        }

        if (!mBLE.initialize()) {
            Log.e(TAG, "Unable to initialize Bluetooth");
            finish();
        }


        if (mBluetoothAdapter != null) {
            // Only the first creation starts scanning. Later instances reuse the static scanner
            // but reattach this instance's listener and view.
            if (scannerBle == null) {
                scannerBle = new ScannerBle(this, mBluetoothAdapter);
                scannerBle.scanLeDevice(true, 0);
            }

            scannerBle.setOnDeviceOnlineChangeListener(mOnDeviceOnlineChangeListener);
            viewGrops.setBleScanner(scannerBle);

        }


    }

    private void initServer() {
        service = new Intent(Intent.ACTION_RUN);
        service.setClass(mContext, MainServer.class);
        mContext.startService(service);
    }

    private void initListener() {
        mManage.setOnClickListener(this);
        mCode.setOnClickListener(this);
        mSetup.setOnClickListener(this);
        mSearch.setOnClickListener(this);
        mCenter.setOnClickListener(this);
        mSetWifi.setOnClickListener(this);


        mShakeListener = ShakeListener.newInstance(mContext);
        mShakeListener.start();
        // A shake clears the alert flag of every device in the shared list.
        mShakeListener.setOnShakeListener(new ShakeListener.OnShakeListener() {
            @Override
            public void onShake() {
                for (BleDevicesScanlnfo bleDevicesScanlnfo : deviceInfos) {
                    if (bleDevicesScanlnfo.getIsAlert()) {
                        bleDevicesScanlnfo.setIsAlert(false);
                    }
                }
            }
        });
    }

    private void initViews() {
        viewGrops = (ViewGrops) findViewById(R.id.viewGrops);
        mManage = (Button) findViewById(R.id.act_setting_app_manage);
        mCode = (Button)findViewById(R.id.act_setting_code_init);
        mSearch = (Button) findViewById(R.id.act_setting_search);
        mSetup = (Button) findViewById(R.id.act_setting_setup);
        mCenter =(Button) findViewById(R.id.act_setting_center);
        mSetWifi = (Button) findViewById(R.id.act_setting_wifi_init);
    }

    @Override
    protected void onResume() {
         super.onResume();
        // Paired with setExit(false) in onStop. The queued reload and redraw refresh the tiles
        // each time the screen returns, for example after DevicesSearchActivity finishes.
        scannerBle.setExit(true);
        mHandler.sendEmptyMessage(Constant.GETMESSAGE);
        mHandler.sendEmptyMessage(Constant.NEED_UPDATE_DEVICE_VIEW);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a cancelled enable-Bluetooth request skips the superclass; every other result
        // reaches Activity's handler.
        if (requestCode != Constant.REQUEST_ENABLE_BT || resultCode != RESULT_CANCELED) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // The catch absorbs any exception from setExit, including a null scanner when no adapter
        // was found.
        try{
            scannerBle.setExit(false);
        }catch (Exception e){

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReceiver);
        ((SensorManager) getSystemService(SENSOR_SERVICE)).unregisterListener(mShakeListener);
        // The catch absorbs the IllegalArgumentException Android throws for a receiver not
        // registered here, as after onKeyDown has already removed it.
        try {
            if(ViewGrops.mDeleteReceiver!=null){
                unregisterReceiver(ViewGrops.mDeleteReceiver);
            }
        }catch (Exception e){

        }
    }

	@Override
	public void onClick(View v) {
        Intent intent = new Intent();
        // Each settings button opens its own screen; the setup button opens the system Settings
        // instead.
        switch(v.getId()){
        case R.id.act_setting_search:
            intent.setClass(this, SearchBleDeviceActivity.class);
            startActivity(intent);
            break;
        case R.id.act_setting_center:
            intent.setClass(this, SettingButtonActivity.class);
            startActivity(intent);
            break;
        case R.id.act_setting_wifi_init:
            intent.setClass(this, WifiInitActivity.class);
            startActivity(intent);
            break;
        case R.id.act_setting_code_init:
            intent.setClass(this, CodeInitActivity.class);
            startActivity(intent);
            break;
        case R.id.act_setting_setup:
            openSettings();
            break;
        case R.id.act_setting_app_manage:
            intent.setClass(this, AppManageActivity.class);
            startActivity(intent);
            break;
        }

	}
    /**
     * 打开设置
     */
    public void openSettings(){
        Intent intent = new Intent(Settings.ACTION_SETTINGS);
        startActivity(intent);
    }
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
      boolean consumed = false;
      
      // Back stops the scan and unregisters the ViewGrops receiver before finishing. Other keys
      // return false, so they stay unconsumed.
      if(KeyEvent.KEYCODE_BACK == keyCode){
        scannerBle.scanLeDevice(false, 1);
        unregisterReceiver(ViewGrops.mDeleteReceiver);
        finish();

        consumed = true;
      }
      return consumed;
  }
	/**
	 * Plays the given device's alert only when no device in deviceInfos is already playing, so a
	 * second lost device does not start another sound. A device with isAuto set also needs
	 * BluetoothLeClass.isPlaySound to be true.
	 */
	public void onNeedCheckAlert(BleDevicesScanlnfo bleDevicesScanInfo) {
		boolean isPlaying = false;

		for (BleDevicesScanlnfo tmpBleDevicesScanInfo : deviceInfos) {
			if (tmpBleDevicesScanInfo.isPlaySound()) {
				isPlaying = true;
				break;
			}
		}

		if (!isPlaying) {
			if (bleDevicesScanInfo.isAuto()) {
				Log.i("bbb", "播放声音状态" + BluetoothLeClass.isPlaySound);
				if (BluetoothLeClass.isPlaySound) {
					Log.i("bbb", "播放声音中...");
					bleDevicesScanInfo.playAlertSound();
				}
			} else {
				bleDevicesScanInfo.playAlertSound();
			}
		}

	}


	/**
	 * 获取客户端版本号
	 */
	private String getClientVersion() {
		// Returns the package versionName, or null if the lookup throws.
		String clientVersion = null;
		try {
			PackageManager manager = getPackageManager();
			PackageInfo packageInfo = manager.getPackageInfo(getPackageName(),
					0);
			clientVersion = packageInfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return clientVersion;
	}
	

	
	/**
	 * Non-cancellable horizontal dialog. It must exist before update or downLoadFinish runs, since
	 * both use it.
	 */
	private void initProgressDialog() {
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setCancelable(false);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgressDialog.setMessage(getString(R.string.downning));
		mProgressDialog.show();
	}
	/**
	 * file must already point to the downloaded APK. Uri.fromFile gives a file scheme uri for the
	 * installer intent.
	 */
	private void installApk() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// 源文件路径
		Uri url = Uri.fromFile(file);
		// 执行的数据类型
		intent.setDataAndType(url, "application/vnd.android.package-archive");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}
	@Override
	public void downLoadError(int type) {
	
	}
	@Override
	public void downLoadFinish(int totalSucess) {
		mProgressDialog.dismiss();
		// Installs only when totalSucess equals 5. Any other count posts DOWN_ERROR, whose case
		// dismisses the dialog and shows a failure toast.
		if (totalSucess == 5) {

			installApk();

		} else {

			Message.obtain(mHandler, DOWN_ERROR).sendToTarget();
		}


	}
	@Override
	public void update(int total, int len, int threadid) {
		// For example, with total 1000 and calls carrying len 200 then 300, the maximum is set to
		// 1000 once and the bar shows 200, then 500.
		if (flag) {
			mProgressDialog.setMax(total);
			flag = false;
		}
		progressVaue += len;
		mProgressDialog.setProgress(progressVaue);
	}
}
