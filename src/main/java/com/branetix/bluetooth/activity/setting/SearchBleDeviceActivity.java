/*
 * Shows the bound Bluetooth tags in a grid and lets the user open one, unbind one with a long
 * press, or go to the search screen. deviceInfos holds the scanner's full device list, taken from
 * DevicesMainActivity.scannerBle. dvList is the subset that initData keeps, and it is the only
 * list the grid adapter reads. Both lists are static, so they outlive this activity and other
 * classes can reach them. mHandler refreshes deviceInfos and handles the alert-sound and timeout
 * messages; it is published through mMainHandler from the first pause until destroy.
 */
package com.branetix.bluetooth.activity.setting;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.branetix.bluetooth.activity.DevicesMainActivity;
import com.branetix.bluetooth.activity.DevicesSearchActivity;
import com.branetix.bluetooth.util.BleDevicesScanlnfo;
import com.branetix.bluetooth.util.BluetoothLeClass;
import com.branetix.bluetooth.util.Constant;
import com.branetix.bluetooth.util.DBHelper;
import com.branetix.bluetooth.util.ScannerBle;
import com.branetix.bluetooth.util.ShakeListener;
import com.branetix.vrvedioyule.R;
import com.branetix.vrvedioyule.application.BaseApplication;

import java.util.ArrayList;
import java.util.List;

public class SearchBleDeviceActivity extends Activity implements View.OnFocusChangeListener{

	private GridView mGridview;
	private Button mStartBind;
	private TextView mTextview;
	private SearchDeviceAdapter mAdapter;
	private Context mContext;
	private boolean mIsNeedLoop = true;
	private boolean mIsSearching = false;
	private int intScanNumber = 3;

	public static List<BleDevicesScanlnfo> dvList;
	private String dv_Name;
	private int color;
	public static List<BleDevicesScanlnfo> deviceInfos;

	private ShakeListener mShakeListener;


	public static ScannerBle scannerBle;
	public static Handler mMainHandler;


	private Intent service;
	private BluetoothLeClass mBLE;

	public BluetoothAdapter mBluetoothAdapter;
	private BluetoothManager mBluetoothManager;

	private Animation myAnimation;
	private Animation myAlphaAnimation;

	/**
	 * Scanning takes priority, then a non-empty dvList, and otherwise the empty message is shown.
	 */
	protected void changeTextView() {
		if(mIsSearching){
			mTextview.setText("正在扫描绑定蓝牙设备");
		}else if(dvList != null && dvList.size()> 0) {
			mTextview.setText("已经绑定蓝牙设备");
		} else {
			mTextview.setText("当前没有绑定的蓝牙设备");
		}

		mTextview.setTextColor(Color.WHITE);
	}

	//跳转到设备搜索界面
	private void searchBleDevice() {
		Intent intent = new Intent(SearchBleDeviceActivity.this, DevicesSearchActivity.class);
		startActivity(intent);

	}



	/**
	 * The order matters: init fills deviceInfos before initData reads it, initBluelist creates
	 * dvList before initData appends to it, and initView finds the widgets before initListener and
	 * initAdapter use them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		initWindow();
		init();
		initBluelist();
		initView();
		initListener();
		initData(deviceInfos, dvList);
		initAdapter();
	}

	/**
	 * Points the static field at a new list, so any reference to the previous list held elsewhere
	 * keeps the old contents.
	 */
	public void initBluelist() {
		dvList = new ArrayList<>();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Only redraws the grid, because onResume runs after onRestart and rebuilds dvList there.
		mAdapter.notifyDataSetChanged();


	}


	/** Adds the online, connected, coloured tags of deviceInfos to dvList; the command centre shares it. */
	public static void initData(List<BleDevicesScanlnfo> deviceInfos, List<BleDevicesScanlnfo> dvList) {

		// Appends without clearing, so a caller must empty dvList first or entries repeat;
		// onResume does this. Example: with three entries, one offline and one grey, only the
		// remaining online, connected, non-grey entry is added.
		if (deviceInfos != null) {
			if (deviceInfos.size() > 0) {
				for (int i = 0; i < deviceInfos.size(); i++) {
					BleDevicesScanlnfo b = deviceInfos.get(i);
					if (b != null) {
						//只保留在线且已连接的设备
						if (b.getOnline() && b.getColor() != R.drawable.grey_bg &&b.getConnected()) {
								Log.d("bbb", "是否在线"+b.getOnline());
								dvList.add(b);

						}
					}
				}
				if(dvList.size() != 0){

					Log.d("bbb","dvlist的长度"+dvList.size());

				}

			}
		}
		Log.d("bbb","查看列表deviceInfos"+deviceInfos);
		Log.d("bbb","查看列表dvList"+dvList);
	}



	private void initAdapter() {
		mAdapter = new SearchDeviceAdapter();
		mGridview.setAdapter(mAdapter);
	}

	private void initLoading() {

	}


	private void initWindow() {
		Window win = getWindow();
		win.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams lp = win.getAttributes();

		// The window gets a fixed pixel size, whatever the screen size is.
		lp.width = 960;
		lp.height = 1100;
		win.setAttributes(lp);

	}


	private void init() {
		mContext = this;
		scannerBle = DevicesMainActivity.scannerBle;
		// Without a scanner, deviceInfos is an empty list rather than null, so the shake loop and
		// onNeedCheckAlert can still iterate it.
		if (scannerBle != null) {
			deviceInfos = scannerBle.getBleDeviceInfos();
		} else {
			deviceInfos = new ArrayList<>();
		}

		// The receiver is registered here and unregistered in onDestroy.
		mDeleteReceiver = new DeleteReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("deletebroadcast");
		mContext.registerReceiver(mDeleteReceiver, intentFilter);


	}


	private void initView() {
		mGridview = (GridView) findViewById(R.id.gridview_wifi);
		mStartBind = (Button) findViewById(R.id.start_bind);
		mTextview = (TextView) findViewById(R.id.tv_notify);
	}

	private DeleteReceiver mDeleteReceiver;


	private void initListener() {
		mStartBind.setOnFocusChangeListener(this);
		mGridview.setOnFocusChangeListener(this);
		mShakeListener = ShakeListener.newInstance(mContext);
		mShakeListener.start();
		mShakeListener.setOnShakeListener(new ShakeListener.OnShakeListener() {
			@Override
			public void onShake() {
				// A shake clears the alert flag on every device in deviceInfos, including devices
				// that are not shown in the grid.
				for(BleDevicesScanlnfo bleDevicesScanlnfo: deviceInfos){
					if(bleDevicesScanlnfo.getIsAlert()){
						bleDevicesScanlnfo.setIsAlert(false);
					}
				}
			}
		});


		/**
		 * 开始绑定按钮的click监听器
		 */
		mStartBind.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				searchBleDevice();
			}
		});
		/**
		 * 跳转到其它界面的单击事件
		 */
		mGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(mContext,BleSettingDetailsActivity.class);
				intent.setAction("onItemClick");
				// The position indexes dvList, the list the grid shows, not deviceInfos.
				intent.putExtra("index_onitem",position);
				startActivity(intent);
			}
		});
		/**
		 * gridview中item的长按事件
		 * 长按item解绑对应的设备
		 */
		mGridview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
			                               int position, long id) {
				// Returning true consumes the long press, so no item click follows it.
				unBindService(mAdapter.getItem(position));

				return true;
			}
		});
	}


	/**
	 * Does nothing for null. Otherwise it deletes the device's record, disconnects it, drops it
	 * from deviceInfos, deletes it by address from devices.db, drops it from dvList, and then
	 * refreshes the grid and the status text before broadcasting.
	 */
	public void unBindService(BleDevicesScanlnfo bleDevicesScanlnfo) {
		if (bleDevicesScanlnfo != null) {

			bleDevicesScanlnfo.deleteDb(bleDevicesScanlnfo.getDv_Adress());
			bleDevicesScanlnfo.disconnectService(false);

			deviceInfos.remove(bleDevicesScanlnfo);
			DBHelper.getInstance(mContext,"devices.db").delete(bleDevicesScanlnfo.getDv_Adress());

			dvList.remove(bleDevicesScanlnfo);
			mAdapter.notifyDataSetChanged();
			changeTextView();
			// the home screen resets the tag's tile slot
			sendBroadcast(new Intent("deletebroadcast").putExtra("viewIndex", bleDevicesScanlnfo.getLayoutPosition()));
			Log.e("aaa","设备已解绑");

		}

	}

	public void unBindServices() {
		if (scannerBle != null) {

			// The pending refresh and the scan are stopped before the lists are cleared, so a
			// queued GETMESSAGE cannot reload deviceInfos afterwards.
			mHandler.removeMessages(Constant.GETMESSAGE);
			scannerBle.scanLeDevice(false, 1);
			scannerBle.stopBleDevices();

			// Only the dvList entries are disconnected and deleted. deviceInfos is still cleared
			// in full, but only when a scanner exists; without one, the method changes nothing.
			for(BleDevicesScanlnfo b:dvList){
				if (b != null) {
					b.deleteDb(b.getDv_Adress());
					b.disconnectService(false);
					DBHelper.getInstance(this, "devices.db").delete(b.getDv_Adress());
				}
			}


		deviceInfos.clear();

		dvList.clear();

		}
	}


	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilt, so a tag bound on the search screen shows on return.
		dvList.clear();
		initData(deviceInfos, dvList);
		changeTextView();
		mAdapter.notifyDataSetChanged();
		if (scannerBle != null) {
			mIsNeedLoop = false;
		}
		// This reloads deviceInfos from the scanner.
		mHandler.sendEmptyMessage(Constant.GETMESSAGE);
	}

	@Override
	protected void onPause() {
		// Exposes this handler through the static field, so code outside the activity can post
		// alert and timeout messages to it.
		mMainHandler = mHandler;
		mIsNeedLoop = false;
		if (scannerBle != null) {
			scannerBle.setExit(false);
		}
		mAdapter.notifyDataSetChanged();
		super.onPause();

	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mDeleteReceiver);
		((SensorManager) getSystemService(SENSOR_SERVICE)).unregisterListener(mShakeListener);
		mMainHandler = null;
		// Drops any queued messages so that none of them runs against the destroyed activity.
		mHandler.removeMessages(Constant.GETMESSAGE);
		mHandler.removeMessages(Constant.DEVICE_NEED_TIMEOUT);
		mHandler.removeMessages(Constant.DEVICE_NEED_OPEN_ALERT_MSG);
		mHandler.removeMessages(Constant.STOP_SOUND);
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case Constant.GETMESSAGE:
					// Replaces the deviceInfos reference with the scanner's list. It does not
					// rebuild dvList, so the grid changes only at the next onResume.
					if (scannerBle != null) {
						deviceInfos = scannerBle.getBleDeviceInfos();
					}
					break;
				case Constant.DEVICE_NEED_OPEN_ALERT_MSG:
					// For these three messages, msg.obj must be a BleDevicesScanlnfo.
					BleDevicesScanlnfo bleDevicesScanlnfo = (BleDevicesScanlnfo) msg.obj;
					onNeedCheckAlert(bleDevicesScanlnfo);
					break;
				case Constant.DEVICE_NEED_TIMEOUT:
					BleDevicesScanlnfo dv = (BleDevicesScanlnfo) msg.obj;
					// An always-alert device keeps its alert flag when the timeout fires.
					if (!dv.getAlwaysAlert()) {
						dv.setIsAlert(false);
					}
					break;
				case Constant.STOP_SOUND:
					BleDevicesScanlnfo scanInfo = (BleDevicesScanlnfo) msg.obj;
					scanInfo.stopAlertSound();
					break;
			}

		}
	};

	class ViewHolder {
		ImageView icon;
		TextView status;
	}


	class SearchDeviceAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// A null dvList is treated as empty.
			return dvList == null ? 0 : dvList.size();
		}

		@Override
		public BleDevicesScanlnfo getItem(int position) {
			return dvList == null ? null : dvList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = View.inflate(SearchBleDeviceActivity.this, R.layout.search_device_item, null);
				holder = new ViewHolder();
				holder.icon  = (ImageView)convertView.findViewById(R.id.iv_icon);
				holder.status = (TextView)convertView.findViewById(R.id.device_status);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}
			BleDevicesScanlnfo ble;
			ble = dvList.get(position);
			if(ble!=null){
				// The status text is set only for online devices.
				if(ble.getOnline() && ble.getConnected()){
					holder.status.setText(ble.getDv_Name()+"已绑定");
				}else if(ble.getOnline() && !ble.getConnected()){
					holder.status.setText(ble.getDv_Name()+"断开连接");
				}

				dv_Name = ble.getDv_Name();
				// The substrings are tested in order, so the first match wins: a name containing
				// both "C01" and "C03" gets green, and a name containing none of them gets grey.
				// The result only paints the icon; it is not written back to the device.
				if(dv_Name.contains("C01")){
					color = R.drawable.green_bg;
				}else if(dv_Name.contains("C02")){
					color = R.drawable.blue_bg;
				}else if(dv_Name.contains("C03")){
					color = R.drawable.yellow1;
				}else if(dv_Name.contains("C04")){
					color = R.drawable.rad_bg;
				}else if(dv_Name.contains("C05")){
					color = R.drawable.white_bg;
				}else{
					color = R.drawable.grey_bg;
				}
				holder.icon.setBackgroundResource(color);
			}

			return convertView;
		}

	}


	/**
	 * If any device in deviceInfos is already flagged to play sound, only the first such device is
	 * played, and the passed device is ignored. Otherwise the passed device is played, but an auto
	 * device plays only while BluetoothLeClass.isPlaySound is true. Every playback is skipped
	 * while BaseApplication.isVoiceExist is set.
	 */
	public void onNeedCheckAlert(BleDevicesScanlnfo bleDevicesScanInfo) {
		boolean isPlaying = false;
		for (BleDevicesScanlnfo tmpBleDevicesScanInfo : deviceInfos) {
			if (!tmpBleDevicesScanInfo.isPlaySound()) {
				continue;
			}
			isPlaying = true;
			if (!BaseApplication.isVoiceExist) {
				tmpBleDevicesScanInfo.playAlertSound();
			}

			break;
		}

		if (!isPlaying) {
			if (bleDevicesScanInfo.isAuto()) {
				Log.i("bbb","播放声音状态" + BluetoothLeClass.isPlaySound);
				if (BluetoothLeClass.isPlaySound) {
					Log.i("bbb","播放声音中...");
					if (!BaseApplication.isVoiceExist) {
						bleDevicesScanInfo.playAlertSound();
					}
				}
			} else {
				if (!BaseApplication.isVoiceExist) {
					bleDevicesScanInfo.playAlertSound();
				}
			}
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// The button and the grid each switch between a focused and an unfocused background
		// colour.
		switch(v.getId()){

			case R.id.start_bind:

				if(hasFocus){
					mStartBind.setBackgroundColor(Color.BLUE );
				}else{
					mStartBind.setBackgroundColor(Color.parseColor("#2A3E5F"));
				}
				break;

			case R.id.gridview_wifi:
				if(hasFocus){
					mGridview.setBackgroundColor(Color.parseColor( "#5868A6"));
				}else{
					mGridview.setBackgroundColor(Color.parseColor("#2A3E5F" ));
				}
				break;

		}

	}

	private class DeleteReceiver extends BroadcastReceiver {
		public DeleteReceiver() {

		}

		@Override
		public void onReceive(Context context, Intent intent) {

			// The action is checked again because onReceive is shared by every broadcast delivered
			// to this receiver.
			if ("deletebroadcast".equals(intent.getAction())) {
				// The unbind has already removed the tag from deviceInfos and dvList, so the grid
				// only needs a refresh.
				mAdapter.notifyDataSetChanged();
			}
		}
	}


}
