/*
 * Each instance mirrors one tag. The constructor loads saved settings from the device table when a
 * row exists. connectService inserts a row if needed and opens a GATT link; the callback then
 * discovers services, reads the battery, enables interrupt notifications and keeps the sensitivity
 * characteristic. Link and alert changes reach callers through the two listener interfaces. The
 * update* methods write both the field and this address's column, while the plain setters change
 * memory only. mDeviceConnecting is static, so every tag shares it.
 */
package com.branetix.bluetooth.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Handler;
import android.os.Looper;

import com.branetix.vrvedioyule.R;

/**
 * One BLE tag. A bound tag is a row of the device table (keyed by adress) and is connected over
 * GATT; its battery is read and its interrupt characteristic raises the alert.
 */
public class BleDevicesScanlnfo {
	/** True from connectService until the link is up or down. */
	public static boolean mDeviceConnecting = false;

	private Context mContext;
	private DBHelper db;
	private String dv_Name;
	private String dv_Adress;
	/**
	 * Grey until a bound row supplies a stored colour.
	 */
	private int color = R.drawable.grey_bg;
	private String dv_BitmapPath = "";
	private int dv_Battery;
	/**
	 * Defaults for an unbound tag, written into its new row by connectService: volume 8,
	 * sensitivity 10.
	 */
	private int de_Volume = 8;
	private int mDeviceSensitivity = 10;
	private boolean alwaysAlert, alertMode, lostDevice, auto;
	/**
	 * -1 stands for no stored position.
	 */
	private int layoutPosition = -1;
	private boolean bound, online, connected, disableDevice, haveLocation, isAlert, isPlaySound;
	private int deviceRSSI;
	/**
	 * Non-null from connectService until disconnectService or a disconnect callback clears it;
	 * while it is set, a second connect is blocked.
	 */
	private BluetoothGatt mBluetoothGatt;
	private BluetoothGattCharacteristic mSensitivityCharacteristic;
	private ToneGenerator mToneGenerator;
	/**
	 * Tied to the main looper, so the delayed stop runs on the UI thread whichever thread started
	 * the tone.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * One shared Runnable, so removeCallbacks in stopAlertSound cancels exactly the pending
	 * five-second stop.
	 */
	private final Runnable mStopAlertSound = new Runnable() {
		@Override
		public void run() {
			stopAlertSound();
		}
	};
	private OnOnlineChangeListener mOnOnlineChangeListener;
	private OnNeedAlertListener mOnNeedAlertListener;

	public interface OnOnlineChangeListener {
		void onOnlineChange(BleDevicesScanlnfo bleDevicesScanInfo, boolean isOnline);
	}

	public interface OnNeedAlertListener {
		void onNeedAlert(BleDevicesScanlnfo bleDevicesScanInfo, boolean isAlert);
	}

	public BleDevicesScanlnfo(Context context, String name, String address, ScannerBle scannerBle) {
		mContext = context;
		dv_Name = name;
		dv_Adress = address;
		db = DBHelper.getInstance(context, "devices.db");
		// A matching row means the tag was bound before; with none, the field defaults stay and
		// bound is false.
		Cursor c = db.query("device", null, "adress=?", new String[] { address }, null, null, null);
		if (c.moveToFirst()) {
			bound = true;
			color = c.getInt(c.getColumnIndex("color"));
			dv_BitmapPath = c.getString(c.getColumnIndex("path"));
			dv_Battery = c.getInt(c.getColumnIndex("battery"));
			de_Volume = c.getInt(c.getColumnIndex("mvolume"));
			mDeviceSensitivity = c.getInt(c.getColumnIndex("sensitivity"));
			alwaysAlert = c.getInt(c.getColumnIndex("alwaysalert")) == 1;
			alertMode = c.getInt(c.getColumnIndex("alertMode")) == 1;
			lostDevice = c.getInt(c.getColumnIndex("lostDevice")) == 1;
			auto = c.getInt(c.getColumnIndex("auto")) == 1;
			layoutPosition = c.getInt(c.getColumnIndex("layoutposition"));
		}
		// Closed on both paths, since the cursor exists whether or not a row matched.
		c.close();
	}

	/**
	 * These callbacks run on a Binder thread, so any listener reached from here is called off the
	 * main thread.
	 */
	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				connected = true;
				mDeviceConnecting = false;
				reportOnline(true);
				// Discovery starts only once the link is up; its result arrives in
				// onServicesDiscovered.
				gatt.discoverServices();
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				// Closed before the identity check, so a stale client is released even when
				// nothing is reported.
				gatt.close();
				// A link closed by disconnectService is no longer ours and reports nothing.
				if (gatt != mBluetoothGatt) {
					return;
				}
				// Nulling the handle lets setOnline(true) or connectService open a fresh link
				// later.
				mBluetoothGatt = null;
				connected = false;
				mDeviceConnecting = false;
				reportOnline(false);
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			for (BluetoothGattService service : gatt.getServices()) {
				for (BluetoothGattCharacteristic c : service.getCharacteristics()) {
					// Matching is by prefix on the lower-cased UUID, so the constants must be
					// lower-case prefixes.
					String uuid = c.getUuid().toString().toLowerCase();
					if (uuid.startsWith(Constant.UUID_BATTERY_LEVEL)) {
						gatt.readCharacteristic(c);
					} else if (uuid.startsWith(Constant.UUID_KEY_INTERRUPT)) {
						gatt.setCharacteristicNotification(c, true);
					} else if (uuid.startsWith(Constant.UUID_KEY_SENSITIVITY)) {
						// Stays null when the tag offers no such characteristic;
						// updateDeviceSensitivity then only stores values.
						mSensitivityCharacteristic = c;
					}
				}
			}
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic c, int status) {
			if (c.getUuid().toString().toLowerCase().startsWith(Constant.UUID_BATTERY_LEVEL)) {
				// The first byte, read unsigned, is kept and saved to the battery column; for
				// example 0x5A gives 90.
				dv_Battery = c.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
				db.updatedv_Battery(dv_Battery, dv_Adress);
			}
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic c) {
			// 移动报警: the tag was moved while the move alarm is on
			if (c.getUuid().toString().toLowerCase().startsWith(Constant.UUID_KEY_INTERRUPT) && alertMode) {
				setIsAlert(true);
			}
		}
	};

	/**
	 * Unlike setOnline, this notifies even when the state is unchanged.
	 */
	private void reportOnline(boolean isOnline) {
		online = isOnline;
		if (mOnOnlineChangeListener != null) {
			mOnOnlineChangeListener.onOnlineChange(this, isOnline);
		}
	}

	/** Binds the tag (inserts its row when it has none) and connects over GATT. */
	public void connectService() {
		// The bound flag keeps reconnects from inserting a second row.
		if (!bound) {
			ContentValues values = new ContentValues();
			values.put("name", dv_Name);
			values.put("adress", dv_Adress);
			values.put("sensitivity", mDeviceSensitivity);
			values.put("mvolume", de_Volume);
			values.put("color", color);
			values.put("battery", dv_Battery);
			values.put("path", dv_BitmapPath);
			values.put("alwaysalert", alwaysAlert ? 1 : 0);
			values.put("layoutposition", layoutPosition);
			values.put("lostDevice", lostDevice ? 1 : 0);
			values.put("alertMode", alertMode ? 1 : 0);
			values.put("auto", auto ? 1 : 0);
			db.insert(values, "device");
			bound = true;
		}
		// An existing handle means a link is open or pending, so on a repeat call only the row
		// step runs.
		if (mBluetoothGatt != null) {
			return;
		}
		// Set before connectGatt and cleared by the callback on connect or disconnect.
		mDeviceConnecting = true;
		mBluetoothGatt = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(dv_Adress)
				.connectGatt(mContext, false, mGattCallback);
	}

	/** Closes the link without reporting a loss; disable also disables the tag. */
	public void disconnectService(boolean disable) {
		if (disable) {
			disableDevice = true;
		}
		if (mBluetoothGatt != null) {
			// connected is cleared below rather than by the callback, whose identity check ignores
			// this link once the handle is nulled.
			mBluetoothGatt.disconnect();
			mBluetoothGatt.close();
			mBluetoothGatt = null;
		}
		connected = false;
	}

	/**
	 * Clears bound so the next connectService inserts a fresh row; the link and in-memory settings
	 * are left as they are.
	 */
	public void deleteDb(String address) {
		db.deleteDB(address);
		bound = false;
	}

	/** A tone with no alert raised (the lost alarm) has nothing else to stop it: it ends after 5 s. */
	public void playAlertSound() {
		// Releases any earlier generator and cancels its timeout before a new one is built.
		stopAlertSound();
		// Volume maps onto the 0–100 tone scale by integer division: the default 8 gives 800 / 14
		// = 57, and 14 gives 100.
		mToneGenerator = new ToneGenerator(AudioManager.STREAM_ALARM, de_Volume * 100 / 14);
		mToneGenerator.startTone(ToneGenerator.TONE_CDMA_EMERGENCY_RINGBACK);
		isPlaySound = true;
		if (!isAlert) {
			mHandler.postDelayed(mStopAlertSound, 5000);
		}
	}

	public void stopAlertSound() {
		// Cancelling matters on an early stop, since the shared Runnable would otherwise end a
		// later tone.
		mHandler.removeCallbacks(mStopAlertSound);
		if (mToneGenerator != null) {
			mToneGenerator.stopTone();
			mToneGenerator.release();
			mToneGenerator = null;
		}
		isPlaySound = false;
	}

	public void addNotificaction(String name) {
		postNotification(name, name + " 移动报警");
	}

	public void addNotificactionDis(String name) {
		postNotification(name, name + " " + mContext.getString(R.string.disconnected));
	}

	private void postNotification(String title, String text) {
		NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification.Builder(mContext).setSmallIcon(R.drawable.logo)
				.setContentTitle(title).setContentText(text).setTicker(text).setAutoCancel(true).build();
		// The id is the address hash, so each new notice for a tag replaces its previous one,
		// whether it reports a move or a disconnect.
		manager.notify(dv_Adress.hashCode(), notification);
	}

	/** Reports a change; a bound, enabled tag that is online but unconnected is connected. */
	public void setOnline(boolean online) {
		// Taken before the write, so the listener fires only on a real transition.
		boolean changed = this.online != online;
		this.online = online;
		// All checks must hold: for example, a disabled tag seen online stays unconnected.
		if (online && bound && !disableDevice && !connected && mBluetoothGatt == null) {
			connectService();
		}
		if (changed && mOnOnlineChangeListener != null) {
			mOnOnlineChangeListener.onOnlineChange(this, online);
		}
	}

	/** Reports a change; switching the alert off also stops the tone. */
	public void setIsAlert(boolean isAlert) {
		boolean changed = this.isAlert != isAlert;
		this.isAlert = isAlert;
		// Raising an alert plays no tone here; only clearing it touches the sound.
		if (!isAlert) {
			stopAlertSound();
		}
		if (changed && mOnNeedAlertListener != null) {
			mOnNeedAlertListener.onNeedAlert(this, isAlert);
		}
	}

	public void updateDeviceVolume(int volume) {
		de_Volume = volume;
		db.updateVolume(volume, dv_Adress);
	}

	/** Also written to the tag's sensitivity characteristic while connected. */
	public void updateDeviceSensitivity(int sensitivity) {
		mDeviceSensitivity = sensitivity;
		db.updateSensitivity(sensitivity, dv_Adress);
		if (connected && mBluetoothGatt != null && mSensitivityCharacteristic != null) {
			// Sent as one byte, so only 0–255 arrive intact; for example, 300 is written as 44.
			mSensitivityCharacteristic.setValue(new byte[] { (byte) sensitivity });
			mBluetoothGatt.writeCharacteristic(mSensitivityCharacteristic);
		}
	}

	public void updateAlwaysAlert(boolean always) {
		alwaysAlert = always;
		db.updateAlwaysAlert(always ? 1 : 0, dv_Adress);
	}

	public void updateAletMode(boolean mode) {
		alertMode = mode;
		db.updateAletMode(mode ? 1 : 0, dv_Adress);
	}

	public void updateLostDevice(boolean lost) {
		lostDevice = lost;
		db.updatelostDevice(lost ? 1 : 0, dv_Adress);
	}

	public void updateAuto(boolean auto) {
		this.auto = auto;
		db.updateauto(auto ? 1 : 0, dv_Adress);
	}

	public void updateLayoutPosition(int position) {
		layoutPosition = position;
		db.updateLayoutPosition(position, dv_Adress);
	}

	public void setOnOnlineChangeListener(OnOnlineChangeListener listener) {
		mOnOnlineChangeListener = listener;
	}

	public void setOnNeedAlertListener(OnNeedAlertListener listener) {
		mOnNeedAlertListener = listener;
	}

	public String getDv_Name() { return dv_Name; }
	public String getDv_Adress() { return dv_Adress; }
	public int getColor() { return color; }
	/**
	 * Memory only; SettingPicActivity writes the column separately through DBHelper.updateColror.
	 */
	public void setColor(int color) { this.color = color; }
	public String getDv_BitmapPath() { return dv_BitmapPath; }
	public int getDv_Battery() { return dv_Battery; }
	public int getDe_Volume() { return de_Volume; }
	public int getmDeviceSensitivity() { return mDeviceSensitivity; }
	/**
	 * Memory only, unlike updateDeviceSensitivity, which also saves and sends the value.
	 */
	public void setSensitivity(int sensitivity) { mDeviceSensitivity = sensitivity; }
	public boolean getAlwaysAlert() { return alwaysAlert; }
	public boolean getAlertMode() { return alertMode; }
	public boolean isLostDevice() { return lostDevice; }
	public boolean isAuto() { return auto; }
	public int getLayoutPosition() { return layoutPosition; }
	public boolean getOnline() { return online; }
	public boolean getConnected() { return connected; }
	public boolean getDisableDevice() { return disableDevice; }
	/**
	 * setOnline reads this before reconnecting; disconnectService(true) is the other place it is
	 * set.
	 */
	public void setDisableDevice(boolean disable) { disableDevice = disable; }
	public boolean getHaveLocation() { return haveLocation; }
	public void setHaveLocation(boolean have) { haveLocation = have; }
	public boolean getIsAlert() { return isAlert; }
	public boolean isPlaySound() { return isPlaySound; }
	public int getDeviceRSSI() { return deviceRSSI; }
	public void setDeviceRSSI(int rssi) { deviceRSSI = rssi; }
}
