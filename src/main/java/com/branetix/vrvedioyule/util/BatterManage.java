/*
 * Keeps the battery charge as a fraction string in the "IdCode" preferences under "Device_power".
 * Register and unregister must pair on the same context. Because the battery broadcast is sticky,
 * registering delivers the current value straight away.
 */
package com.branetix.vrvedioyule.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.math.BigDecimal;

/**
 * 监听电量变化，把 level/scale 以文本存入 IdCode 的 Device_power，供心跳上报
 */
public class BatterManage {
	private Context context;

	private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
				// A level of 45 on a scale of 100 is stored as "0.45". With both extras missing,
				// the defaults give 0 over 100, stored as "0".
				BigDecimal level = new BigDecimal(intent.getIntExtra("level", 0));
				BigDecimal scale = new BigDecimal(intent.getIntExtra("scale", 100));
				context.getSharedPreferences("IdCode", Context.MODE_PRIVATE).edit()
						.putString("Device_power", level.divide(scale).toString()).apply();
			}
		}
	};

	public BatterManage(Context context) {
		this.context = context;
	}

	public void registerBatteryReceiver() {
		context.registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
	}

	public void unregisterBatteryReceiver() {
		context.unregisterReceiver(batteryReceiver);
	}
}
