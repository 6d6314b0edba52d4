package com.branetix.bluetooth.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;

/**
 * Checks that Bluetooth is available and holds the switch for the sound of auto tags.
 */
public class BluetoothLeClass {
	/** False while a customer is in the video screen; auto tags then stay silent. */
	public static boolean isPlaySound = true;

	private Context mContext;
	private BluetoothManager mBluetoothManager;
	private BluetoothAdapter mBluetoothAdapter;

	public BluetoothLeClass(Context context) {
		mContext = context;
	}

	/** False when there is no Bluetooth manager or adapter. */
	public boolean initialize() {
		mBluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
		if (mBluetoothManager == null) {
			return false;
		}
		mBluetoothAdapter = mBluetoothManager.getAdapter();
		return mBluetoothAdapter != null;
	}
}
