/*
 * Loads the tag at the intent's position from the shared DevicesMainActivity.deviceInfos list,
 * previews it in a SettingImageView, and listens on five colour views. A click stores the matching
 * drawable in memory and in devices.db, then calls onColorChosen, which subclasses such as
 * SettingTwo override to choose where the screen goes next.
 */
package com.branetix.bluetooth.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.branetix.bluetooth.util.BleDevicesScanlnfo;
import com.branetix.bluetooth.util.DBHelper;
import com.branetix.bluetooth.util.SettingImageView;
import com.branetix.vrvedioyule.R;

/**
 * Colour choice for the newly bound tag ("index" into DevicesMainActivity.deviceInfos). The choice
 * is stored in the tag's color column and the screen returns RESULT_OK.
 */
public class SettingPicActivity extends Activity implements View.OnClickListener {

	/**
	 * COLORS and VIEW_IDS are parallel: the view at VIEW_IDS[i] picks COLORS[i], so both arrays
	 * must keep the same order and length.
	 */
	private static final int[] COLORS = { R.drawable.green_bg, R.drawable.blue_bg, R.drawable.yellow1,
			R.drawable.rad_bg, R.drawable.white_bg };
	private static final int[] VIEW_IDS = { R.id.pic_green, R.id.pic_blue, R.id.pic_yellow, R.id.pic_rad,
			R.id.pic_white };

	protected BleDevicesScanlnfo mBleDevicesScanlnfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_pic);
		mBleDevicesScanlnfo = DevicesMainActivity.deviceInfos.get(getDeviceIndex());
		((SettingImageView) findViewById(R.id.setting_pic_device)).setSettingInfo(mBleDevicesScanlnfo);
		for (int id : VIEW_IDS) {
			findViewById(id).setOnClickListener(this);
		}
	}

	/** Position of the tag in DevicesMainActivity.deviceInfos. */
	protected int getDeviceIndex() {
		return getIntent().getIntExtra("index", -1);
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < VIEW_IDS.length; i++) {
			if (VIEW_IDS[i] == v.getId()) {
				// The field is set so the shared list shows the colour at once, and the row is
				// updated so it survives the next load.
				mBleDevicesScanlnfo.setColor(COLORS[i]);
				DBHelper.getInstance(this, "devices.db").updateColror(COLORS[i], mBleDevicesScanlnfo.getDv_Adress());
				onColorChosen();
			}
		}
	}

	protected void onColorChosen() {
		setResult(RESULT_OK);
		finish();
	}
}
