package com.branetix.bluetooth.activity;

import android.content.Intent;

/**
 * The colour choice for a bound tag ("id" into DevicesMainActivity.deviceInfos), opened from its
 * settings; afterwards the settings open again with the same "id" and "index".
 */
public class SettingTwo extends SettingPicActivity {

	@Override
	protected int getDeviceIndex() {
		return getIntent().getIntExtra("id", -1);
	}

	@Override
	protected void onColorChosen() {
		Intent i = new Intent(this, DevicesSettingActivity.class);
		i.putExtra("id", getIntent().getIntExtra("id", -1));
		i.putExtra("index", getIntent().getIntExtra("index", -1));
		startActivity(i);
		finish();
	}
}
