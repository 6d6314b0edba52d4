/*
 * Lays out seventeen MainImageView tiles at fixed design rectangles scaled to this view's size,
 * binds each tile to a scanned BLE device from a ScannerBle, and reacts to taps, long presses and
 * a delete broadcast. setBleScanner has to run first, because it creates the children that
 * onLayout, updateBleScanner and the receiver index into. A tile takes a device either by that
 * device's stored layout position or, failing that, by claiming a connected device that has no
 * fixed location. A DeleteReceiver registered in the constructor swaps a tile for a fresh empty
 * one, and the view unregisters its own receiver on detach.
 */
package com.branetix.bluetooth.util;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.branetix.bluetooth.activity.DevicesSettingActivity;
import com.branetix.vrvedioyule.R;
import com.branetix.vrvedioyule.application.BaseApplication;

@SuppressLint("DrawAllocation")
public class ViewGrops extends ViewGroup {
	private ScannerBle mScannerBle = null;
	/**
	 * Coordinates are in a design space of Constant.WIDTH by Constant.HEIGHT and are scaled in
	 * onLayout; entry n places child n, so the array must hold one rectangle per child.
	 */
	private Rect[] oneRects = // 17个view矩形
	new Rect[] { new Rect(132, 180, 292,360),
			new Rect(327, 180, 487,360), new Rect(230, 335, 390,515),
			new Rect(132, 500, 292,665), new Rect(327,500, 487,665),
			new Rect(35,335, 195,515), new Rect(425, 335, 585,515),
			new Rect(230, 25, 390,205), new Rect(230, 650, 390,830),
			new Rect(35, 25, 195,205), new Rect(425, 25, 585,205),
			new Rect(35, 650, 195,830), new Rect(425, 650, 585,830),
			new Rect(-63, 180, 97,360), new Rect(-63, 500, 97,665),
			new Rect(522, 180, 682,360), new Rect(522, 500, 682,665) };

	private int i;
		
	public static DeleteReceiver mDeleteReceiver; // 删除蓝牙连接设备广播接受者
	/** This view's own receiver, which the static above may no longer hold; released when the view leaves its window. */
	private DeleteReceiver mOwnDeleteReceiver;

	public Context mContext;

	public ViewGrops(Context context, AttributeSet attrs) {
		super(context, attrs);

		mContext = context;	
		
		// Every instance overwrites the static field, so it ends up holding only the newest view's
		// receiver; each instance stays registered until onDetachedFromWindow.
		mDeleteReceiver = new DeleteReceiver();
		mOwnDeleteReceiver = mDeleteReceiver;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("deletebroadcast");
        this.getContext().registerReceiver(mDeleteReceiver, intentFilter);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Unregistering a receiver that is no longer registered throws IllegalArgumentException,
		// so the exception is swallowed and detach does not crash.
		try {
			// The home screen may already have unregistered it through the static field.
			getContext().unregisterReceiver(mOwnDeleteReceiver);
		} catch (IllegalArgumentException e) {
		}
	}
	
	private Bitmap btp;
	private int mDeviceBgColor;

	private int[] pic = { R.drawable.green_border, R.drawable.rad_border,
			R.drawable.blue_border, R.drawable.yellow_border,
			R.drawable.grey_border, };
	private boolean flag = true;

	/**
	 * Only one device sounds at a time: if any scanned device is already playing, the new alert is
	 * dropped and only the window alert dialog is shown, and only when isAutoLogin is set.
	 */
	private MainImageView.OnNeedCheckAlertListener mOnNeedCheckAlertListener = new MainImageView.OnNeedCheckAlertListener() {

		@Override
		public void onNeedCheckAlert(BleDevicesScanlnfo bleDevicesScanInfo) {
			boolean isPlaying = false;
			for (BleDevicesScanlnfo tmpBleDevicesScanInfo : mScannerBle.getBleDeviceInfos()) {
				if (tmpBleDevicesScanInfo.isPlaySound()) {
					isPlaying = true;
					if (BaseApplication.isAutoLogin) {
						BaseApplication.getInstance().getWindowAlertDialog();
					}
					break;
				}
			}

			if (!isPlaying) {
				// A device in auto mode alerts only while BluetoothLeClass.isPlaySound is set; any
				// other device always plays the sound and posts a notification.
				if (bleDevicesScanInfo.isAuto()) {
					if (BluetoothLeClass.isPlaySound) {
						bleDevicesScanInfo.playAlertSound();
						bleDevicesScanInfo.addNotificaction(bleDevicesScanInfo.getDv_Name());
						if (BaseApplication.isAutoLogin) {
							BaseApplication.getInstance().getWindowAlertDialog();
						}
					}
				} else {
					bleDevicesScanInfo.playAlertSound();
					bleDevicesScanInfo.addNotificaction(bleDevicesScanInfo.getDv_Name());
					if (BaseApplication.isAutoLogin) {
						BaseApplication.getInstance().getWindowAlertDialog();
					}
				}
			}
		}
	};	
	
	private View.OnClickListener mOnItemClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The view id is its slot index.
			if (v.getId() >= 0) {
				BleDevicesScanlnfo bleDevicesScan = ((MainImageView) v).mBleDevicesScanlnfo;
				if (bleDevicesScan != null && bleDevicesScan.getLayoutPosition() >= 0) {
					// Tapping an alerting tile only clears its alert flag; a second tap then opens
					// the device settings.
					if (bleDevicesScan.getIsAlert()) {
						bleDevicesScan.setIsAlert(false);
					} else {
						// 传值进入设备设置页面
						Intent intent = new Intent(mContext, DevicesSettingActivity.class);	
						// indexOf yields -1 when the bound device is no longer in the scanner
						// list.
						intent.putExtra("id", mScannerBle.getBleDeviceInfos().indexOf(bleDevicesScan));   // 扫描到的
						intent.putExtra("index", v.getId());  // 第几个view 
						mContext.startActivity(intent);
					}
				}
			}
		}
	};

	/**
	 * A disabled device is re-enabled, marked online and reconnected; an online device is
	 * disconnected. An enabled device that is offline returns false, so the long press is not
	 * consumed.
	 */
	private View.OnLongClickListener mOnItemLongClick = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			if (v.getId() >= 0) {
				BleDevicesScanlnfo bleDevicesScan = ((MainImageView) v).mBleDevicesScanlnfo;

				if (bleDevicesScan != null) {
					if (bleDevicesScan.getDisableDevice()) {
						bleDevicesScan.setDisableDevice(false);
						bleDevicesScan.setOnline(true);
						bleDevicesScan.connectService();
						
						((MainImageView) v).updateBleDevicesScanInfo();
					} else {
						if (!bleDevicesScan.getOnline()) {
							return false;
						}
						bleDevicesScan.disconnectService(true);
						((MainImageView) v).updateBleDevicesScanInfo();
					}
				}
			}
			return true;
		}
	};

	
	/**
	 * 设置扫描数据对象
	 * 
	 * @param scannerBle
	 *            ScannerBle扫描蓝牙公共类
	 */
	@SuppressLint("UseValueOf") public void setBleScanner(ScannerBle scannerBle) {
		// onLayout reads all seventeen children created here, so this must run before the first
		// layout pass.
		mScannerBle = scannerBle;
		int i;
		for (i = 0; i < 17; i++) {
			MainImageView mainImageView = new MainImageView(getContext(), i);
			mainImageView.setId(i);
			mainImageView.setOnClickListener(mOnItemClick);
			mainImageView.setOnLongClickListener(mOnItemLongClick);
			mainImageView.setOnNeedCheckAlertListener(mOnNeedCheckAlertListener);
			addView(mainImageView, i);
			// Only slots below the device count get bound: with three devices, slots 0 to 2 may
			// take one and the rest stay empty.
			if (mScannerBle.getBleDeviceInfos().size() > i) {
				boolean isLocation = false;
				for (BleDevicesScanlnfo tmpBleDevice : mScannerBle.getBleDeviceInfos()) {
					if (tmpBleDevice.getLayoutPosition() == i) {
						mainImageView.setBleDevicesScanInfo(tmpBleDevice);
						isLocation = true;
						break;
					}
				}

				// Fallback: the first connected device without a fixed location and with a lower
				// position moves into this slot; for example, a device at position 1 can move to
				// slot 4.
				if (!isLocation) {
					for (BleDevicesScanlnfo tmpBleDevice : mScannerBle.getBleDeviceInfos()) {
						if (tmpBleDevice.getConnected()
								&& !tmpBleDevice.getHaveLocation()
								&& tmpBleDevice.getLayoutPosition() < i) {
							tmpBleDevice.updateLayoutPosition(i);
							mainImageView.setBleDevicesScanInfo(tmpBleDevice);
							break;
						}
					}
				}
			}
		}
	}

	/**
	 * 刷新列表
	 */
	public void updateBleScanner() {
		int i;
		// Bound tiles are only refreshed; an empty tile tries the same two binding rules as
		// setBleScanner, but without the device-count check.
		for (i = 0; i < 10; i++) {
			boolean isNeedContinue = false;
			MainImageView mainImageView = (MainImageView) getChildAt(i);
			if (mainImageView.mBleDevicesScanlnfo != null) {
				mainImageView.updateBleDevicesScanInfo();
				isNeedContinue = true;
			}

			if (!isNeedContinue) {
				boolean isLocation = false;
				for (BleDevicesScanlnfo tmpBleDevice : mScannerBle.getBleDeviceInfos()) {
					if (tmpBleDevice.getLayoutPosition() == i) {
						mainImageView.setBleDevicesScanInfo(tmpBleDevice);
						mainImageView.updateBleDevicesScanInfo();
						isLocation = true;
						break;
					}
				}

				if (!isLocation) {
					for (BleDevicesScanlnfo tmpBleDevice : mScannerBle.getBleDeviceInfos()) {
						if (tmpBleDevice.getConnected()
								&& !tmpBleDevice.getHaveLocation()
								&& tmpBleDevice.getLayoutPosition() < i) {
							// Unlike the direct match above, a device claimed here is bound
							// without an immediate refresh.
							tmpBleDevice.updateLayoutPosition(i);
							mainImageView.setBleDevicesScanInfo(tmpBleDevice);
							break;
						}
					}
				}
			}
		}
	}	
	
	/**
	 * 
	 *  定位显示17个View
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		
		for (int i = 0; i < 17; i++) {
			 // Multiplying before dividing keeps integer precision: at half of Constant.WIDTH,
			 // left 132 becomes 66 and right 292 becomes 146.
			 getChildAt(i).layout(oneRects[i].left*this.getWidth()/Constant.WIDTH, oneRects[i].top*this.getHeight()/Constant.HEIGHT, oneRects[i].right*this.getWidth()/Constant.WIDTH, oneRects[i].bottom*this.getHeight()/Constant.HEIGHT);
		}
		invalidate();  
	}

    public class DeleteReceiver extends BroadcastReceiver {

        private DeleteReceiver() {}

        @Override
        public void onReceive(Context context, Intent intent) {

            if ("deletebroadcast".equals(intent.getAction())) {          	
            	if (intent.getExtras() == null) {
            		return;
            	}
            	// Bundle.getInt returns 0 when viewIndex is absent, so a broadcast without that
            	// key resets slot 0.
            	int intDeviceIndex = intent.getExtras().getInt("viewIndex");
            	if (intDeviceIndex < 0 || intDeviceIndex >= getChildCount()) {
            		return;
            	}
            	           	
                // Removing and re-adding at the same index keeps the child order that onLayout and
                // the id-as-slot rule rely on; the new tile starts with no device bound.
                removeViewAt(intDeviceIndex);
                
	            MainImageView mainImageView = new MainImageView(getContext(),intDeviceIndex);
				mainImageView.setId(intDeviceIndex);
				mainImageView.setOnClickListener(mOnItemClick);
				mainImageView.setOnLongClickListener(mOnItemLongClick);
				mainImageView.setOnNeedCheckAlertListener(mOnNeedCheckAlertListener);
				addView(mainImageView, intDeviceIndex);
			
            }
        }
    }
	
}
