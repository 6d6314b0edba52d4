/*
 * Draws a device tile: a background picked from the device's color and state, the device's
 * picture, a low-battery number and icon, and a red marker when the device is disabled. The three
 * public setters all end in setBaseSettingInfo, which copies the device's fields, chooses the
 * background, decodes the picture and invalidates so onDraw paints the overlays. Alert callbacks
 * from a bound device are handed to mHandler, which starts or clears the rotate animation on the
 * Handler's thread and tells the OnNeedCheckAlertListener.
 */
package com.branetix.bluetooth.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.branetix.vrvedioyule.R;

import java.io.IOException;
import java.io.InputStream;

public class SettingImageView extends ImageView {

	private Paint paint;
	private Bitmap bp;
	private Bitmap redBitmap;
	private Bitmap batteryBitmap;
	private Matrix matrix;
	private Matrix batteryMatrix;
	private Animation animation;

	public SettingImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initMainImageView();
	}

	public SettingImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initMainImageView();
	}

	public SettingImageView(Context context) {
		super(context);
		initMainImageView();
	}

	/**
	 * Starts with grey_bg as background, decodes the red marker and battery icon used by onDraw,
	 * and loads the rotate animation used for alerts.
	 */
	private void initMainImageView() {
		mDeviceBgColor = R.drawable.grey_bg;
		InputStream is = this.getResources().openRawResource(mDeviceBgColor);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = false;
		options.inSampleSize = 1;
		Bitmap btp = BitmapFactory.decodeStream(is, null, options);
		// 定义一个bitmap 读取资源文件
		this.setImageBitmap(btp);
		// RedBitmap
		redBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.redss);
		// The image is set three times; the last call, setImageResource, replaces the bitmaps set
		// before it.
		batteryBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.electricity);

		// 控件的背景
		this.setImageBitmap(btp);
		this.setImageResource(mDeviceBgColor);
		// 加载动画
		animation = AnimationUtils.loadAnimation(getContext(), R.anim.rotate);
	}

	/**
	 * 设备心跳信息
	 */
	public BleDevicesScanlnfo mBleDevicesScanlnfo;

	// 设备名称
	private String mDeviceName;
	// 背景颜色
	private int mDeviceBgColor;
	// 头像
	private Bitmap mDeviceBitmap;
	// 头像路径
	private String mDeviceBitmapPath;
	// 电池
	private int mDeviceBattery;
	// 设备已禁用
	private boolean mDeviceDisabled;

	/**
	 * Only ever set to true in this class, when a non-disabled device is bound through
	 * setBleDevicesScanInfo or updateBleDevicesScanInfo.
	 */
	public boolean mIsLocation = false;

	/**
	 * With null, the location flag and alert listener are skipped and setBaseSettingInfo stores
	 * null and only invalidates.
	 */
	public void setBleDevicesScanInfo(BleDevicesScanlnfo bleDevicesScanlnfo) {
		if (bleDevicesScanlnfo != null) {

			if (!bleDevicesScanlnfo.getDisableDevice()) {
				bleDevicesScanlnfo.setHaveLocation(true);
				mIsLocation = true;
			}

			bleDevicesScanlnfo.setOnNeedAlertListener(mOnNeedAlertListener);
		}

		setBaseSettingInfo(bleDevicesScanlnfo, R.drawable.grey_bg);

	}

	// 刷新设备信息并重新设置响铃监听
	public void updateBleDevicesScanInfo() {

		// Requires a device already bound; with mBleDevicesScanlnfo null this throws
		// NullPointerException.
		if (!mBleDevicesScanlnfo.getDisableDevice()) {
			mBleDevicesScanlnfo.setHaveLocation(true);
			mIsLocation = true;
		}

		mBleDevicesScanlnfo.setOnNeedAlertListener(mOnNeedAlertListener);
		setBaseSettingInfo(mBleDevicesScanlnfo, R.drawable.grey_bg);
	}

	/**
	 * Uses grey2 as the default, which selects the "2" background variants, and attaches no alert
	 * listener and sets no location.
	 */
	public void setSettingInfo(BleDevicesScanlnfo bleDevicesScanlnfo) {
		setBaseSettingInfo(bleDevicesScanlnfo, R.drawable.grey2);
	}

	private void setBaseSettingInfo(
			BleDevicesScanlnfo bleDevicesScanlnfo, int intDefaultBGRes) {
		mBleDevicesScanlnfo = bleDevicesScanlnfo;
		if (bleDevicesScanlnfo != null) {
			mDeviceBitmapPath = bleDevicesScanlnfo.getDv_BitmapPath();
			mDeviceName = bleDevicesScanlnfo.getDv_Name();
			mDeviceBgColor = bleDevicesScanlnfo.getColor();
			mDeviceBattery = bleDevicesScanlnfo.getDv_Battery();
			// onDraw draws the red marker while the device is disabled.
			mDeviceDisabled = bleDevicesScanlnfo.getDisableDevice();

			// For a connected, enabled device with grey2 as default, the device color maps to its
			// variant, e.g. blue_bg becomes blue2 and an unknown color becomes grey2; with grey_bg
			// as default the device color is kept.
			if (bleDevicesScanlnfo.getConnected()
					&& !bleDevicesScanlnfo.getDisableDevice()) {
				if (intDefaultBGRes == R.drawable.grey2) {
					switch (mDeviceBgColor) {
					case R.drawable.blue_bg:
						mDeviceBgColor = R.drawable.blue2;
						break;
					case R.drawable.green_bg:
						mDeviceBgColor = R.drawable.green2;
						break;
					case R.drawable.rad_bg:
						mDeviceBgColor = R.drawable.rad2;
						break;
					case R.drawable.white_bg:
						mDeviceBgColor = R.drawable.white;
						break;
					case R.drawable.yellow1:
						mDeviceBgColor = R.drawable.yellow;
						break;
					default:
						mDeviceBgColor = R.drawable.grey2;
						break;
					}
				}
			} else {
				// A disconnected or disabled device shows grey_bg, or grey2 when the call came
				// from setSettingInfo.
				mDeviceBgColor = R.drawable.grey_bg;
				if (intDefaultBGRes == R.drawable.grey2) {
					mDeviceBgColor = intDefaultBGRes;
				}
			}

			// The previous picture is recycled before a new one is decoded, so only one device
			// bitmap is held at a time.
			if (mDeviceBitmap != null) {
				mDeviceBitmap.recycle();
				mDeviceBitmap = null;
				System.gc();
			}

			// inJustDecodeBounds ends up false, so the picture is fully decoded at sample size 1.
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			opts.inSampleSize = 1;
			opts.inJustDecodeBounds = false;

			// 头像路径可能是资源ID,也可能是文件路径
			int intBitmapRes = -1;
			// A path that parses to a number above zero is used as a resource id; a parse failure
			// leaves -1, and a non-blank string is then decoded as a file path.
			try {
				Log.i("mDeviceBitmapPath", "" + mDeviceBitmapPath);
				intBitmapRes = Integer.parseInt(mDeviceBitmapPath);
			} catch (NumberFormatException e) {
			}
			if (intBitmapRes > 0) {
				mDeviceBitmap = BitmapFactory.decodeResource(getResources(),
						intBitmapRes, opts);
			} else {
				if (mDeviceBitmapPath.trim().length() > 0) {
					mDeviceBitmap = BitmapFactory.decodeFile(mDeviceBitmapPath,
							opts);
				}
			}
			// 加载bitmap
			InputStream is = this.getResources().openRawResource(mDeviceBgColor);
			// The chosen background resource is decoded from its raw stream, the stream is closed,
			// and the result becomes the view's image.
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = false;
			options.inSampleSize = 1;
			Bitmap btp = BitmapFactory.decodeStream(is, null, options);
			try {
				is.close();
			} catch (IOException e) {
			}
			// 定义一个bitmap 读取资源文件
			this.setImageBitmap(btp);
		}

		// Runs even for a null device, so onDraw repaints with the fields left from the last
		// non-null device.
		invalidate();

	}

	public interface OnNeedCheckAlertListener {
		void onNeedCheckAlert(BleDevicesScanlnfo bleDevicesScanInfo);
	}

	private OnNeedCheckAlertListener mOnNeedCheckAlertListener;

	/**
	 * Alerts can arrive from any thread, so they are only posted as messages here and the
	 * animation is changed in handleMessage.
	 */
	private BleDevicesScanlnfo.OnNeedAlertListener mOnNeedAlertListener = new BleDevicesScanlnfo.OnNeedAlertListener() {

		@Override
		public void onNeedAlert(BleDevicesScanlnfo bleDevicesScanInfo,
				boolean isAlert) {
			if (isAlert) {
				mHandler.sendEmptyMessage(MSG_START_ALERT);
			} else {
				mHandler.sendEmptyMessage(MSG_STOP_ALERT);
			}
		}
	};

	public void setOnNeedCheckAlertListener(
			OnNeedCheckAlertListener onNeedCheckAlertListener) {
		mOnNeedCheckAlertListener = onNeedCheckAlertListener;
	}

	// 开启动画
	private final static int MSG_START_ALERT = 4113;
	private final static int MSG_STOP_ALERT = 4114;

	/**
	 * Created without a Looper argument, so messages run on the thread that created this view.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A start alert begins the animation and passes the currently bound device to the
			// check-alert listener; a stop alert only clears the animation.
			switch (msg.what) {
			case MSG_START_ALERT:
				SettingImageView.this.startAnimation(animation);
				if (mOnNeedCheckAlertListener != null) {
					mOnNeedCheckAlertListener
							.onNeedCheckAlert(mBleDevicesScanlnfo);
				}
				break;
			case MSG_STOP_ALERT:
				SettingImageView.this.clearAnimation();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Overlays are drawn after the image, so they sit on top of the background bitmap.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		Paint paintcontent = new Paint();
		paintcontent.setColor(Color.WHITE);
		paintcontent.setTextAlign(Paint.Align.CENTER);

		// Width minus height, used below to center a height-sized square area for the picture; it
		// is negative when the view is taller than wide.
		int intNeedDiff = getWidth() - getHeight();

		// Only levels 1 to 19 are shown; on a 320x160 view the icon is scaled to about 21x27 and
		// placed at (240, 53).
		if (mDeviceBattery > 0 && mDeviceBattery < 20) {
			canvas.drawText(mDeviceBattery + "", getWidth() * 25 / 32,
					getHeight() * 7 / 12, paintcontent);

			batteryMatrix = new Matrix();
			batteryMatrix.postScale(getWidth() / 15f / batteryBitmap.getWidth(),
					getHeight() / 6f / batteryBitmap.getHeight());
			batteryMatrix.postTranslate(getWidth() * 3f / 4f, getHeight() / 3f);
			canvas.drawBitmap(batteryBitmap, batteryMatrix, paintcontent);
		}

		// Same size as the battery icon, placed at 11/16 of the width and 11/20 of the height.
		if (redBitmap != null && mDeviceDisabled) {
			batteryMatrix = new Matrix();
			batteryMatrix.postScale(getWidth() / 15f / redBitmap.getWidth(),
					getHeight() / 6f / redBitmap.getHeight());
			batteryMatrix.postTranslate(getWidth() * 11f / 16f,
					getHeight() * 11 / 20f);
			canvas.drawBitmap(redBitmap, batteryMatrix, paintcontent);
		}

		if (mDeviceBitmap != null) {
			matrix = new Matrix();
			// The picture fills a third of the height on each side and is centered across the
			// width; on a 320x160 view it is about 53x53 at (133, 40), so its center x is 160.
			matrix.postScale((getWidth() - intNeedDiff) / 3f
					/ mDeviceBitmap.getWidth(), getHeight() / 3f
					/ mDeviceBitmap.getHeight());
			matrix.postTranslate(intNeedDiff / 2f + (getWidth() - intNeedDiff)
					/ 3f, getHeight() / 4f);
			canvas.drawBitmap(mDeviceBitmap, matrix, paintcontent);
		}

	}
}
