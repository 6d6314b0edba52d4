/*
 * Shows and edits the settings of one Bluetooth device record chosen by the launching intent:
 * three alarm toggles, sensitivity and volume bars, battery level and an unbind button. onCreate
 * depends on its order: initData picks the record from one of SearchBleDeviceActivity's static
 * lists, initView reads that record to fill the controls, initState loads the alarm flags and the
 * icon background, and initListener attaches the handlers last. Bar moves and toggle clicks are
 * written to the record at once. Unbinding removes the record from both shared lists and
 * broadcasts its positions. Focus changes highlight the row that holds the focused control.
 */
package com.branetix.bluetooth.activity.setting;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.branetix.bluetooth.activity.DevicesMainActivity;
import com.branetix.bluetooth.util.BleDevicesScanlnfo;
import com.branetix.vrvedioyule.R;

public class BleSettingDetailsActivity extends Activity implements SeekBar.OnSeekBarChangeListener, View.OnFocusChangeListener, View.OnClickListener {

	private RelativeLayout rl_always;
	private RelativeLayout rl_battery;
	private RelativeLayout rl_lost;
	private RelativeLayout rl_move;
	private RelativeLayout rl_sen;
	private RelativeLayout rl_volume;
	private SeekBar mBar_Sensitivity;
	private SeekBar mBar_Volume;
	private Button mUnBind;
	private TextView mBatteryNum;
	private ImageView mMove_alarm, mLost_alarm, mAlways_alarm;
	/**
	 * Holds a drawable resource id for the icon background, not a colour value.
	 */
	private int color;
	private String dv_Name;
	private BleDevicesScanlnfo mBleDevicesScanlnfo;
	private ImageView mIv_icon;

	private boolean mIsMovingAlarm;// 移动报警
	private boolean mIsLostAlarm; //失联报警

	private boolean mIsAlwaysAlarm;// 持续報警
	int index = -1; // 保存传递过来的数据索引
	/**
	 * Bar progress from 0 to 19, one below the sensitivity sent to the device.
	 */
	int mSenProgress = 10; // 灵敏度值

	/**
	 * Bar progress from 0 to 14, sent to the device unchanged.
	 */
	int mVolumeProgress = 8; // 音量值


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ble_details);

		initWindow();
		initData();

		initView();
		initState();
		initListener();
	}

	private void initState() {
		mIsMovingAlarm = mBleDevicesScanlnfo.getAlertMode();
		setStatusIsSelceted(mMove_alarm, mIsMovingAlarm);
		mIsLostAlarm = mBleDevicesScanlnfo.isLostDevice();
		setStatusIsSelceted(mLost_alarm, mIsLostAlarm);
		mIsAlwaysAlarm = mBleDevicesScanlnfo.getAlwaysAlert();
		setStatusIsSelceted(mAlways_alarm, mIsAlwaysAlarm);
		dv_Name = mBleDevicesScanlnfo.getDv_Name();

		// Checks run in order and the first matching code wins. A name containing C03 gets
		// yellow1, and a name with none of C01 to C05 falls back to grey.
		if (dv_Name.contains("C01")) {
			color = R.drawable.green_bg;
		} else if (dv_Name.contains("C02")) {
			color = R.drawable.blue_bg;
		} else if (dv_Name.contains("C03")) {
			color = R.drawable.yellow1;
		} else if (dv_Name.contains("C04")) {
			color = R.drawable.rad_bg;
		} else if (dv_Name.contains("C05")) {
			color = R.drawable.white_bg;
		} else {
			color = R.drawable.grey_bg;
		}
		mIv_icon.setBackgroundResource(color);
	}

	private void initWindow() {
		Window win = this.getWindow();
		win.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams lp = win.getAttributes();
		lp.width = 960;
		lp.height = 1100;
		win.setAttributes(lp);
	}

	private void initData() {
		Intent intent = getIntent();

		// The action chooses both the list and the extra key. search_to_details indexes
		// SearchBleDeviceActivity.deviceInfos by index_search, and onItemClick indexes dvList by
		// index_onitem. The extra must be present and within that list's range. With any other
		// action the record stays null, and initView then fails when it reads it.
		if (intent.getAction().equals("search_to_details")) {
			index = intent.getIntExtra("index_search", -1);
			mBleDevicesScanlnfo = SearchBleDeviceActivity.deviceInfos
					.get(index);
		} else if (intent.getAction()
				.equals("onItemClick")) {
			index = intent.getIntExtra("index_onitem", -1);
			mBleDevicesScanlnfo = SearchBleDeviceActivity.dvList.get(index);
		}
	}

	private void initListener() {
		mBar_Sensitivity.setOnFocusChangeListener(this);
		mBar_Volume.setOnFocusChangeListener(this);
		mUnBind.setOnFocusChangeListener(this);
		mMove_alarm.setOnFocusChangeListener(this);
		mLost_alarm.setOnFocusChangeListener(this);
		mAlways_alarm.setOnFocusChangeListener(this);

		mBar_Sensitivity.setOnSeekBarChangeListener(this);
		mBar_Volume.setOnSeekBarChangeListener(this);

		mUnBind.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The null check turns a second click into a no-op. The record is deleted and the
				// device disconnected before it is removed from both shared lists. Its tile slot is
				// then broadcast so the home screen resets that tile.
				if (mBleDevicesScanlnfo != null) {
					mBleDevicesScanlnfo.deleteDb(mBleDevicesScanlnfo
							.getDv_Adress()); // 删除信息
					mBleDevicesScanlnfo.disconnectService(false); // 断开连接
					DevicesMainActivity.deviceInfos
							.remove(mBleDevicesScanlnfo);
					SearchBleDeviceActivity.dvList.remove(mBleDevicesScanlnfo);
					Intent intent = new Intent();
					// index is the position in whichever list initData read from. viewIndex is the
					// record's tile position, read before the field is cleared two lines below.
					intent.putExtra("unbind", index);
					intent.putExtra("viewIndex", mBleDevicesScanlnfo.getLayoutPosition());
					mBleDevicesScanlnfo = null;// 释放
					intent.setAction("deletebroadcast");
					sendBroadcast(intent);
					finish();
				}
			}
		});

		mMove_alarm.setOnClickListener(this);
		mLost_alarm.setOnClickListener(this);

		mAlways_alarm.setOnClickListener(this);
		
	}

	private void initView() {
		rl_always = (RelativeLayout) findViewById(R.id.rl_always);
		rl_battery = (RelativeLayout) findViewById(R.id.rl_battery);
		rl_lost = (RelativeLayout) findViewById(R.id.rl_lost);
		rl_move = (RelativeLayout) findViewById(R.id.rl_move);
		rl_sen = (RelativeLayout) findViewById(R.id.rl_sen);
		rl_volume = (RelativeLayout) findViewById(R.id.rl_volume);
		mIv_icon = (ImageView) findViewById(R.id.iv_icon_wifi);
		mBar_Sensitivity = (SeekBar) findViewById(R.id.bar_Sensitivity);
		mBar_Volume = (SeekBar) findViewById(R.id.bar_Volume);
		mMove_alarm = (ImageView) findViewById(R.id.move_alarm);
		mLost_alarm = (ImageView) findViewById(R.id.lost_alarm);
		mAlways_alarm = (ImageView) findViewById(R.id.always_alarm);
		mBatteryNum = (TextView) findViewById(R.id.batteryNum);
		mUnBind = (Button) findViewById(R.id.delete);
		// The sensitivity bar spans 0 to 19 for device values 1 to 20; the volume bar spans 0 to
		// 14.
		mBar_Sensitivity.setMax(19);
		mBar_Volume.setMax(14);
		// Without a connection the bars and toggles are disabled, but the unbind button stays
		// usable, so an offline device can still be removed.
		if (!mBleDevicesScanlnfo.getConnected()) {
			mBar_Sensitivity.setEnabled(false);
			mBar_Volume.setEnabled(false);
			mMove_alarm.setEnabled(false);
			mLost_alarm.setEnabled(false);
			mAlways_alarm.setEnabled(false);
			mBatteryNum.setEnabled(false);
		}
		// The flag fields are still false at this point; initState runs next and sets the real
		// toggle images from the record.
		setStatusIsSelceted(mAlways_alarm, mIsAlwaysAlarm);
		setStatusIsSelceted(mMove_alarm, mIsMovingAlarm);
		setStatusIsSelceted(mLost_alarm, mIsLostAlarm);
		// The seek listeners are not attached yet, so setting progress here does not write back to
		// the device. Example: a stored sensitivity of 10 places the bar at 9.
		mBar_Volume.setProgress(mBleDevicesScanlnfo.getDe_Volume());
		mBar_Sensitivity.setProgress(mBleDevicesScanlnfo.getmDeviceSensitivity() - 1);
		mBatteryNum.setText(mBleDevicesScanlnfo.getDv_Battery() + "%");

	}


	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Runs on every progress change, whether made by the user or not, and writes the value
		// each time. Sensitivity example: progress 4 sends 5 both to the device update and to the
		// stored setting.
		if (seekBar.equals(mBar_Sensitivity)) {
			Log.e("当前灵敏度", progress + "");
			mSenProgress = progress;
			mBleDevicesScanlnfo.updateDeviceSensitivity(mSenProgress + 1);
			mBleDevicesScanlnfo.setSensitivity(mSenProgress + 1);
		} else if (seekBar.equals(mBar_Volume)) {
			mVolumeProgress = progress;
			mBleDevicesScanlnfo.updateDeviceVolume(mVolumeProgress);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Sends the final position once more when the drag ends. The volume branch has no
		// connection check.
		if (seekBar.equals(mBar_Sensitivity)) {
			// 设备在线且已连接时才写入
			if (mBleDevicesScanlnfo.getOnline() && mBleDevicesScanlnfo.getConnected()) {
				Log.e("onstopTrack灵敏度", mSenProgress + "");
				mBleDevicesScanlnfo.updateDeviceSensitivity(mSenProgress + 1);
				mBleDevicesScanlnfo.setSensitivity(mSenProgress + 1);
			}
		} else if (seekBar.equals(mBar_Volume)) {
			mBleDevicesScanlnfo.updateDeviceVolume(mVolumeProgress);
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Each control lights up the row layout around it rather than itself, except the unbind
		// button, which is recoloured directly.
		switch (v.getId()) {
			case R.id.bar_Sensitivity:
				if (hasFocus) {
					rl_sen.setBackgroundColor(Color.BLUE);
				} else {
					rl_sen.setBackgroundColor(Color.parseColor("#2A3E5F"));
				}
				break;

			case R.id.bar_Volume:
				if (hasFocus) {
					rl_volume.setBackgroundColor(Color.BLUE);
				} else {
					rl_volume.setBackgroundColor(Color.parseColor("#2A3E5F"));
				}
				break;
			case R.id.delete:
				if (hasFocus) {
					mUnBind.setBackgroundColor(Color.BLUE);
				} else {
					mUnBind.setBackgroundColor(Color.parseColor("#2A3E5F"));
				}
				break;
			case R.id.move_alarm:
				if (hasFocus) {
					rl_move.setBackgroundColor(Color.BLUE);
				} else {
					rl_move.setBackgroundColor(Color.parseColor("#2A3E5F"));
				}
				break;
			case R.id.lost_alarm:
				if (hasFocus) {
					rl_lost.setBackgroundColor(Color.BLUE);
				} else {
					rl_lost.setBackgroundColor(Color.parseColor("#2A3E5F"));
				}
				break;
			case R.id.always_alarm:
				if (hasFocus) {
					rl_always.setBackgroundColor(Color.BLUE);
				} else {
					rl_always.setBackgroundColor(Color.parseColor("#2A3E5F"));
				}
				break;
			default:
				break;
		}
	}

	// 给ImageView设置资源(选中还是关闭)
	private void setStatusIsSelceted(ImageView imageview,
									 boolean isSelected) {
		if (isSelected) {
			imageview
					.setImageResource(R.drawable.toggle_on);
		} else {
			imageview
					.setImageResource(R.drawable.toggle_off);
		}
	}

	@Override
	public void onClick(View v) {
		// Each toggle rereads its flag from the record, shows the opposite image and writes the
		// opposite value, so the next click starts from whatever the record then reports. Example:
		// alert mode true shows toggle_off and writes false.
		switch (v.getId()) {
			case R.id.move_alarm:
				mIsMovingAlarm = mBleDevicesScanlnfo.getAlertMode();
				setStatusIsSelceted(mMove_alarm, !mIsMovingAlarm);
				mBleDevicesScanlnfo.updateAletMode(!mIsMovingAlarm);
				break;

			case R.id.lost_alarm:
				mIsLostAlarm = mBleDevicesScanlnfo.isLostDevice();
				setStatusIsSelceted(mLost_alarm, !mIsLostAlarm);
				mBleDevicesScanlnfo.updateLostDevice(!mIsLostAlarm);
				break;
			case R.id.always_alarm:
				mIsAlwaysAlarm = mBleDevicesScanlnfo.getAlwaysAlert();
				setStatusIsSelceted(mAlways_alarm, !mIsAlwaysAlarm);
				mBleDevicesScanlnfo.updateAlwaysAlert(!mIsAlwaysAlarm);
				break;
			default:
				break;
		}

	}

}
