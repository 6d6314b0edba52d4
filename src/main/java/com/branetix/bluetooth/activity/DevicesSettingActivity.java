/*
 * Shows and edits the settings of one device entry taken from the shared
 * DevicesMainActivity.deviceInfos list, chosen by the "id" intent extra; the "index" extra is only
 * carried along to the next screen or the delete broadcast. onCreate looks up the entry, initViews
 * fills each control from the entry's getters, and setListener then wires each control back to the
 * entry's update methods. When the entry is not connected, the setting controls are shown but
 * disabled. The current entry is held in the static mBleDevicesScanlnfo, which every listener
 * reads and which the delete button sets to null.
 */
package com.branetix.bluetooth.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.branetix.bluetooth.util.BleDevicesScanlnfo;
import com.branetix.bluetooth.util.BottomMenuBar;
import com.branetix.bluetooth.util.MainImageView;
import com.branetix.bluetooth.util.OnChangedListener;
import com.branetix.bluetooth.util.SlipButton;
import com.branetix.vrvedioyule.R;

import java.io.File;

public class DevicesSettingActivity extends Activity {

	private SlipButton mSwitch;
	private SlipButton moveSwitch;
	private SlipButton lostSwitch;
	private SeekBar mDeviceVolume;
	private SeekBar mDeviceSensitivity;
	private MainImageView mDeviceContent;
	private RelativeLayout mRelativeLayout;
	private Dialog mDialog;
	private int deviceIndex;
	private int viewIndex;
	private int mProgress;
	public AudioManager audiomanage;
	private TextView mDevicebattery;
	private ImageView auto;

	private Button  delete;
	private String strFilePath;
	public static BleDevicesScanlnfo mBleDevicesScanlnfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		new BottomMenuBar(DevicesSettingActivity.this, -1);
		// A missing "id" gives -1, and any negative id closes the screen before any view is
		// touched.
		deviceIndex = getIntent().getIntExtra("id", -1);
		viewIndex = getIntent().getIntExtra("index", -1);
		if (deviceIndex < 0) {
			finish();
			return;
		} else {
			mBleDevicesScanlnfo = DevicesMainActivity.deviceInfos
					.get(deviceIndex);
		}
		// A null entry in the list also closes the screen, because every later step dereferences
		// it.
		if (mBleDevicesScanlnfo == null) {
			finish();
			return;
		}
		// initViews must run first: it assigns the fields that setListener and the disabling block
		// below use.
		initViews();
		setListener();
		// Only the setting controls are disabled; the device image and the delete button stay
		// usable when disconnected.
		if (mBleDevicesScanlnfo.getConnected() == false) {
			mSwitch.setEnabled(false);
			moveSwitch.setEnabled(false);
			lostSwitch.setEnabled(false);
			mDeviceVolume.setEnabled(false);
			mDeviceSensitivity.setEnabled(false);
			auto.setEnabled(false);
		}
		mDeviceContent.setSettingInfo(mBleDevicesScanlnfo);

		// Creates "/im/" and then "/im/images/" under external storage when they are missing.
		String strSdCard = Environment.getExternalStorageDirectory()
				.toString();
		strFilePath = strSdCard + "//im/images/";
		File imgFileDir = new File(strSdCard + "/im/");
		if (!imgFileDir.exists()) {
			imgFileDir.mkdirs();
		}
		imgFileDir = new File(strSdCard + "/im/images/");
		if (!imgFileDir.exists()) {
			imgFileDir.mkdirs();
		}
		delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Nulling the entry after a delete makes a second click do nothing.
				if (deviceIndex >= 0 && mBleDevicesScanlnfo != null) {
					// Steps run in order: the stored record is deleted by address, the device is
					// disconnected and dropped from the shared list, and then "deletebroadcast"
					// carries viewIndex to whoever removes the matching view.
					mBleDevicesScanlnfo.deleteDb(mBleDevicesScanlnfo
							.getDv_Adress());
					mBleDevicesScanlnfo.disconnectService(false);
					DevicesMainActivity.deviceInfos.remove(mBleDevicesScanlnfo);
					mBleDevicesScanlnfo = null;
					Intent intent = new Intent();  
					intent.setAction("deletebroadcast");
			        intent.putExtra("viewIndex", viewIndex);
			        sendBroadcast(intent);  
					finish();
				}
			}

		});

	}

	private void initViews() {
		delete = (Button) this.findViewById(R.id.delete);
		mSwitch = (SlipButton) this.findViewById(R.id.switch1);
		mSwitch.setChecked(mBleDevicesScanlnfo.getAlwaysAlert());
		moveSwitch = (SlipButton) this.findViewById(R.id.switch2);
		moveSwitch.setChecked(mBleDevicesScanlnfo.getAlertMode());
		lostSwitch = (SlipButton) this.findViewById(R.id.switch3);
		lostSwitch.setChecked(mBleDevicesScanlnfo.isLostDevice());
		mDeviceContent = (MainImageView) this.findViewById(R.id.bt_devices);
		mDeviceVolume = (SeekBar) this.findViewById(R.id.bar_Volume);
		mDeviceSensitivity = (SeekBar) this.findViewById(R.id.bar_Sensitivity);
		// Progress is set before setListener attaches the listeners, so filling the bars sends no
		// updates.
		mDeviceVolume.setProgress(mBleDevicesScanlnfo.getDe_Volume());
		// The entry stores sensitivity one-based and the bar is zero-based, e.g. a stored 3 shows
		// as progress 2.
		mDeviceSensitivity
				.setProgress(mBleDevicesScanlnfo.getmDeviceSensitivity() - 1);
		mProgress = mDeviceSensitivity.getProgress();
		mDevicebattery = (TextView) this.findViewById(R.id.batteryNum);
		mDevicebattery.setText(mBleDevicesScanlnfo.getDv_Battery() + "%");
		auto = (ImageView) this.findViewById(R.id.auto);
		// Gray icon means auto is off, red means on.
		if (mBleDevicesScanlnfo.isAuto()==false) {
			auto.setImageResource(R.drawable.icon_miniplayer_fav_gray);
	
		} else {
			auto.setImageResource(R.drawable.icon_miniplayer_fav_red);
			
		}
	}

	private void setListener() {

		// Opens SettingTwo for the same entry and view index, and this screen closes.
		mDeviceContent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(DevicesSettingActivity.this,
						SettingTwo.class);
				i.putExtra("id", deviceIndex);
				i.putExtra("index", viewIndex);
				startActivity(i);
				finish();
			}
		});

		mDeviceVolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Volume is pushed on every progress step, and fromUser is not checked.
				mBleDevicesScanlnfo.updateDeviceVolume(progress);
			}
		});

		// Sensitivity is sent only when the thumb is released, and only while the entry reports
		// online; mProgress + 1 turns it back to one-based, e.g. progress 4 becomes 5. Any
		// exception is dropped.
		mDeviceSensitivity
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						try {
							if (mBleDevicesScanlnfo.getOnline()) {
								mBleDevicesScanlnfo
										.updateDeviceSensitivity(mProgress + 1);
								mBleDevicesScanlnfo
										.setSensitivity(mProgress + 1);
							}
						} catch (Exception ex) {
						}
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {

					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						// Keeps the latest position for the release handler.
						mProgress = progress;
					}
				});

		mSwitch.SetOnChangedListener(new OnChangedListener() {

			@Override
			public void OnChanged(boolean CheckState) {
				mBleDevicesScanlnfo.updateAlwaysAlert(CheckState);
			}

		});
		moveSwitch.SetOnChangedListener(new OnChangedListener() {

			@Override
			public void OnChanged(boolean CheckState) {
				try {
					// Blocks the thread that delivers the change for 800 ms before sending; if
					// interrupted, the update is skipped.
					Thread.sleep(800);
					mBleDevicesScanlnfo.updateAletMode(CheckState);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		});
		lostSwitch.SetOnChangedListener(new OnChangedListener() {

			@Override
			public void OnChanged(boolean CheckState) {
				mBleDevicesScanlnfo.updateLostDevice(CheckState);
			}
		});
		auto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Flips the stored flag first, then redraws the icon from the new value.
				mBleDevicesScanlnfo.updateAuto(!mBleDevicesScanlnfo.isAuto());
				if (mBleDevicesScanlnfo.isAuto()==false) {
					auto.setImageResource(R.drawable.icon_miniplayer_fav_gray);
			
				} else {
					auto.setImageResource(R.drawable.icon_miniplayer_fav_red);
					
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	
	}

}
