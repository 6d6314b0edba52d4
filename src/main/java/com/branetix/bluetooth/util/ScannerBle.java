/*
 * Runs Bluetooth LE scans and keeps a list of BleDevicesScanlnfo entries that are matched to scan
 * results by MAC address. scanLeDevice with x == 0 first loads saved name/address rows from the
 * "device" table into the list, then starts a scan that a Handler stops 7000 ms later. The scan
 * callback either marks a known entry online and updates its RSSI, or adds a new entry for a
 * device with no name or a name starting with "iM" or "i+M". Online changes reported by entries
 * pass through mOnOnlineChangeListener to the outside listener, and going offline also resets
 * mWaitingTime and sends a broadcast.
 */
package com.branetix.bluetooth.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class ScannerBle {

	private BluetoothAdapter mBluetoothAdapter;

	private Context mContext;
	private boolean mScanning;// 扫描模式
	private Handler mHandler;
	/**
	 * Set to 120000 by scanLeDevice when the connected count equals the count of entries with
	 * layout position >= 0, and reset to 8000 whenever an entry reports going offline.
	 */
	public static int mWaitingTime = 8000; // 扫描周期

	private List<BleDevicesScanlnfo> bleList = new ArrayList<BleDevicesScanlnfo>();
	private OnDeviceOnlineChangeListener mOnDeviceOnlineChangeListener = null;
	private DBHelper db;
	private boolean isExit = true;
	/**
	 * The last x passed to scanLeDevice; 0 makes the scan callback wait for
	 * BleDevicesScanlnfo.mDeviceConnecting to clear before marking an entry online.
	 */
	private int mPosition = 0;

	public boolean isExit() {
		return isExit;
	}

	public void setExit(boolean isExit) {
		this.isExit = isExit;
	}

	// 蓝牙扫描
	private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

		@Override
		public void onLeScan(final BluetoothDevice device, int rssi,
				byte[] scanRecord) {

			// 扫描周围存在iM的MAC
			boolean bolIsExist = false;
			// Linear search by address; the first match wins and the loop breaks, so an address
			// listed twice only ever updates its first entry.
			for (final BleDevicesScanlnfo tmpBleevicesScanlnfo : bleList) {
				if (tmpBleevicesScanlnfo.getDv_Adress().equals(
						device.getAddress())) {
					// With a nonzero mPosition, only entries whose layout position is not -1 are
					// set online; entries at -1 just get their RSSI updated.
					if ((mPosition != 0)
							&& (tmpBleevicesScanlnfo.getLayoutPosition() != -1)) {
						// setOnline runs on a new thread so the scan callback returns without
						// waiting on it.
						new Thread(new Runnable() {

							@Override
							public void run() {
								tmpBleevicesScanlnfo.setOnline(true);
							}
						}).start();
					} else if (mPosition == 0) {
						new Thread(new Runnable() {

							@Override
							public void run() {

								// 等待其他设备连接完成
								while (BleDevicesScanlnfo.mDeviceConnecting) {
									try {
										Thread.sleep(500);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
								tmpBleevicesScanlnfo.setOnline(true);
							}
						}).start();
					}

					// The RSSI is stored right away in the callback, whichever online branch was
					// taken.
					tmpBleevicesScanlnfo.setDeviceRSSI(rssi);
					bolIsExist = true;
					break;
				}
			}

			// 添加新扫描到的iM
			if (!bolIsExist) {

				// Any exception while reading the name or building the entry is swallowed, so that
				// device is simply not added on this result.
				try {
					// A device with no name is stored as "IM"; a named device is added only if its
					// name starts with "iM" or "i+M", so a name like "Phone" is skipped.
					if (device.getName() == null) {

						bleList.add(new BleDevicesScanlnfo(mContext, "IM",
								device.getAddress(), ScannerBle.this));

						BleDevicesScanlnfo bleDeviceInfo = bleList.get(bleList
								.size() - 1);
						// The listener is attached before setOnline(true), so an online change
						// reported by that call can reach mOnOnlineChangeListener.
						bleDeviceInfo
								.setOnOnlineChangeListener(mOnOnlineChangeListener);
						bleDeviceInfo.setOnline(true);
						bleDeviceInfo.setDeviceRSSI(rssi);

					} else if (device.getName().startsWith("iM")
							|| (device.getName().startsWith("i+M") == true)) {

						bleList.add(new BleDevicesScanlnfo(mContext, device
								.getName(), device.getAddress(), ScannerBle.this));

						BleDevicesScanlnfo bleDeviceInfo = bleList.get(bleList
								.size() - 1);

						bleDeviceInfo
								.setOnOnlineChangeListener(mOnOnlineChangeListener);
						bleDeviceInfo.setOnline(true);
						bleDeviceInfo.setDeviceRSSI(rssi);
					}
				} catch (Exception e) {

				}
			}

		}
	};

	// 定义设备在线改变的监听器
	private BleDevicesScanlnfo.OnOnlineChangeListener mOnOnlineChangeListener = new BleDevicesScanlnfo.OnOnlineChangeListener() {

		@Override
		public void onOnlineChange(BleDevicesScanlnfo bleDevicesScanInfo,
				boolean isOnline) {
			// Forwards every change to the outside listener when one is set, before the offline
			// handling below.
			if (mOnDeviceOnlineChangeListener != null) {
				mOnDeviceOnlineChangeListener.onDeviceOnlineChange(
						bleDevicesScanInfo, isOnline);
			}

			// Going offline puts the scan period back to 8000 ms and broadcasts the disconnected
			// action.
			if (!isOnline) {
				mWaitingTime = 8000;
				Intent i = new Intent();
				i.setAction("com.android.im.devicedisconnected");
				mContext.sendBroadcast(i);
				Log.i("endy1", "com.android.im.devicedisconnected");
			}

		}
	};

	// 设置设备在线改变的监听器
	public void setOnDeviceOnlineChangeListener(
			OnDeviceOnlineChangeListener listener) {
		mOnDeviceOnlineChangeListener = listener;
	}

	// 取得蓝牙适配器
	public ScannerBle(Context context, BluetoothAdapter bluetoothAdapter) {
		mContext = context;
		mBluetoothAdapter = bluetoothAdapter;
	}

	// 定义设备在线改变的监听器
	public interface OnDeviceOnlineChangeListener {
		public void onDeviceOnlineChange(
				BleDevicesScanlnfo bleDevicesScanInfo, boolean isOnline);
	}

	/**
	 * enable true starts a scan and false stops it; x is stored in mPosition, and x == 0 also
	 * loads the saved devices first.
	 */
	public void scanLeDevice(final boolean enable, final int x) {
		mPosition = x;
		// With no adapter, the call does nothing, not even the database load.
		if (mBluetoothAdapter == null) {

		} else {
			if (x == 0) {
				// Reads the name and adress columns of each row in the "device" table and appends
				// one entry per row with the online listener attached; the cursor is closed after
				// the loop.
				db = DBHelper.getInstance(mContext, "devices.db");
				Cursor mCursor = db.query("device",
						new String[] { "name", "adress" }, null, null, null,
						null, null);
				if (mCursor != null) {
					while (mCursor.moveToNext()) {

						String dv_Name = mCursor.getString(mCursor
								.getColumnIndex("name"));
						String address = mCursor.getString(mCursor
								.getColumnIndex("adress"));

						// A failure while building one entry is logged and that row is skipped;
						// the remaining rows are still read.
						try {
							bleList.add(new BleDevicesScanlnfo(mContext,
									dv_Name, address, this));
							bleList.get(bleList.size() - 1)
									.setOnOnlineChangeListener(
											mOnOnlineChangeListener);

						} catch (Exception e) {
							Log.e("Exception", e + "+++++++++++");
						}
					}
					mCursor.close();
				}
			}

			// When Bluetooth is off, neither starting nor stopping happens, although the database
			// load above has already run.
			if (mBluetoothAdapter.isEnabled()) {
				if (enable) {

					int intNumber = 0;
					int intTotalNeedConnected = 0;

					// Counts entries that have a layout position and entries that are connected;
					// for example two positioned entries that are both connected give 2 == 2, and
					// an empty list gives 0 == 0.
					for (final BleDevicesScanlnfo tmpBleevicesScanlnfo : bleList) {
						if (tmpBleevicesScanlnfo.getLayoutPosition() >= 0) {
							intTotalNeedConnected++;
						}

						if (tmpBleevicesScanlnfo.getConnected()) {
							intNumber++;
						}
					}

					if (intNumber == intTotalNeedConnected) {
						mWaitingTime = 120 * 1000;
					}
					// The stop is posted at a fixed 7000 ms on a new Handler each call, whatever
					// mWaitingTime holds.
					mHandler = new Handler();
					// 在指定的时间后,停止扫描
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							mScanning = false;
							
								mBluetoothAdapter.stopLeScan(mLeScanCallback);
								Log.i("ScanCallback", "stopLeScan1");
							
						}
					}, 7000);

					mScanning = true;
					try {
						// mScanning is already true when startLeScan is called, and any exception
						// from it is ignored.
						mBluetoothAdapter.startLeScan(mLeScanCallback);
					} catch (Exception e) {
					}
				} else {
					mScanning = false;
					mBluetoothAdapter.stopLeScan(mLeScanCallback);
					Log.i("ScanCallback", "stopLeScan");
				}
			}
		}
	}

	// 停止扫描
	public void stopDevice() {
		// Stops the scan only; mScanning and the list are left unchanged.
		if (mBluetoothAdapter != null) {
			mBluetoothAdapter.stopLeScan(mLeScanCallback);

		}

	}

	// 取出蓝牙列表
	public List<BleDevicesScanlnfo> getBleDeviceInfos() {
		// Returns the live list field itself, so callers see later additions and the clear in
		// stopBleDevices.
		return bleList;
	}

	/**
	 * Calls disconnectService(false) on every non-null entry, then empties the list.
	 */
	public void stopBleDevices() {
		for (BleDevicesScanlnfo bleDevicesScanlnfo : bleList) {
			if (bleDevicesScanlnfo != null) {
				bleDevicesScanlnfo.disconnectService(false);
			}
		}
		bleList.clear();
	}
}
