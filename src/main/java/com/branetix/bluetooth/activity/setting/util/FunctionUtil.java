package com.branetix.bluetooth.activity.setting.util;

import com.branetix.bluetooth.util.BleDevicesScanlnfo;
import com.branetix.bluetooth.util.BluetoothLeClass;

import java.util.List;

/**
 * Commands of the command centre, one tag at a time.
 */
public class FunctionUtil {

	public static int getPower(BleDevicesScanlnfo b) {
		return b.getDv_Battery();
	}

	public static int getSensitivity(BleDevicesScanlnfo b) {
		return b.getmDeviceSensitivity();
	}

	public static int getVolume(BleDevicesScanlnfo b) {
		return b.getDe_Volume();
	}

	public static void setSensitivity(BleDevicesScanlnfo b, int sensitivity) {
		b.updateDeviceSensitivity(sensitivity);
	}

	public static void setVolume(BleDevicesScanlnfo b, int volume) {
		b.updateDeviceVolume(volume);
	}

	/** 1 switches the move alarm on, 0 off. */
	public static void setMovingAlarm(BleDevicesScanlnfo b, int on) {
		b.updateAletMode(on == 1);
	}

	/** 1 keeps the alert on until silenced, 0 ends it after 30 s. */
	public static void isAlawysAlarm(BleDevicesScanlnfo b, int on) {
		b.updateAlwaysAlert(on == 1);
	}

	/** Switching off also stops the tone of every listed tag that plays. */
	public static void setVolumeSwitch(List<BleDevicesScanlnfo> list, boolean on) {
		BluetoothLeClass.isPlaySound = on;
		if (!on) {
			for (BleDevicesScanlnfo b : list) {
				if (b.isPlaySound()) {
					b.stopAlertSound();
				}
			}
		}
	}
}
