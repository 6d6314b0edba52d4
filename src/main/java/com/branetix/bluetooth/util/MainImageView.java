/*
 * Shows a device tile: a background image picked from drawable resources, with the device name, a
 * low-battery icon and number, a disabled marker and the device picture painted over it in onDraw.
 * A constructor chooses a starting border from the slot number. setBleDevicesScanInfo,
 * updateBleDevicesScanInfo and setSettingInfo then copy a device record's fields into the view,
 * pick the background and invalidate. Alerts raised by the record reach mOnNeedAlertListener,
 * which forwards them as messages to mHandler. The handler starts or clears a rotate animation,
 * notifies the check-alert listener, and later ends the alert or its sound.
 */
package com.branetix.bluetooth.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.branetix.vrvedioyule.R;

import java.io.IOException;
import java.io.InputStream;

public class MainImageView extends ImageView {
    /**
     * btp holds the initial border bitmap, and redBitmap holds the disabled marker that onDraw
     * paints.
     */
    private Bitmap btp, redBitmap, bp;
    /**
     * Device picture decoded from the record's path. It is recycled and replaced on each settings
     * call, and drawn only when non-null.
     */
    private Bitmap mDeviceBitmap;

    private Bitmap batteryBitmap;

    private Matrix matrix, batteryMatrix;
    private Paint paint;

    /**
     * Holds a drawable resource id, not a color: it names the background image decoded into the
     * view and is compared with the white backgrounds in onDraw.
     */
    private int mDeviceBgColor;
    private String mDeviceBitmapPath;
    private String mDeviceName;
    private int mDeviceBattery;
    private boolean mDeviceDisabled;

    public BleDevicesScanlnfo mBleDevicesScanlnfo;
    /**
     * Border images indexed by initMainImageView: slot 2 uses index 0, slots 7 and 8 index 1,
     * slots 0, 1, 3 and 4 index 2, and slots 5 and 6 index 3. Slots 13 and 14 use index 5, slots
     * 15 and 16 index 6, and any other slot index 4.
     */
    private int[] pic = {R.drawable.green_border, R.drawable.rad_border, R.drawable.blue_border,
            R.drawable.yellow_border, R.drawable.grey_border, R.drawable.grey_border_right, R.drawable.grey_border_left};

    public boolean mIsLocation = false;
    /**
     * Slot number from the two-argument constructor. The XML constructors leave it 0, so those
     * views get the index-2 border.
     */
    private int num;
    private Animation animation, alphaAnimation;

    public MainImageView(Context context, int slot) {
        super(context);
        num = slot;
        initMainImageView();
    }

    public MainImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initMainImageView();
    }

    public MainImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initMainImageView();
    }

    /**
     * Must run after num is set, since the slot chooses the border. The background set here is
     * replaced once a device record is applied.
     */
    private void initMainImageView() {
        alphaAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.twoalpha);
        animation = AnimationUtils.loadAnimation(getContext(), R.anim.rotate);
        redBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.redss);

        batteryBitmap = BitmapFactory
                .decodeResource(this.getResources(), R.drawable.electricity);

        if (num == 7 || num == 8) {
            mDeviceBgColor = pic[1];
            // openRawResource reads the image file's bytes behind the drawable id, and
            // decodeStream with inSampleSize 1 decodes it at full size before it becomes the
            // view's image.
            InputStream is = this.getResources().openRawResource(mDeviceBgColor);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = false;
            options.inSampleSize = 1;
            btp = BitmapFactory.decodeStream(is, null, options);
            this.setImageBitmap(btp);
        } else if (num == 0 || num == 1 || num == 3 || num == 4) {
            mDeviceBgColor = pic[2];
            InputStream is = this.getResources().openRawResource(mDeviceBgColor);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = false;
            options.inSampleSize = 1;
            btp = BitmapFactory.decodeStream(is, null, options);
            this.setImageBitmap(btp);
        } else if (num == 5 || num == 6) {
            mDeviceBgColor = pic[3];
            InputStream is = this.getResources().openRawResource(mDeviceBgColor);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = false;
            options.inSampleSize = 1;
            btp = BitmapFactory.decodeStream(is, null, options);
            this.setImageBitmap(btp);
        } else if (num == 2) {
            mDeviceBgColor = pic[0];
            InputStream is = this.getResources().openRawResource(mDeviceBgColor);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = false;
            options.inSampleSize = 1;
            btp = BitmapFactory.decodeStream(is, null, options);
            this.setImageBitmap(btp);
        } else if (num == 13 || num == 14) {
            mDeviceBgColor = pic[5];
            InputStream is = this.getResources().openRawResource(mDeviceBgColor);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = false;
            options.inSampleSize = 1;
            btp = BitmapFactory.decodeStream(is, null, options);
            this.setImageBitmap(btp);
        } else if (num == 15 || num == 16) {
            mDeviceBgColor = pic[6];
            InputStream is = this.getResources().openRawResource(mDeviceBgColor);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = false;
            options.inSampleSize = 1;
            btp = BitmapFactory.decodeStream(is, null, options);
            this.setImageBitmap(btp);
        } else {
            mDeviceBgColor = pic[4];
            InputStream is = this.getResources().openRawResource(mDeviceBgColor);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = false;
            options.inSampleSize = 1;
            btp = BitmapFactory.decodeStream(is, null, options);
            this.setImageBitmap(btp);
        }
    }

    /**
     * Marks an enabled record as located and registers this tile's alert listener on it, so that
     * record's alerts animate this view. Passing grey_bg keeps the record's own color when it is
     * connected.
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

    /**
     * Re-applies the record already held, with the same steps as setBleDevicesScanInfo but without
     * replacing it.
     */
    public void updateBleDevicesScanInfo() {
        if (mBleDevicesScanlnfo != null && !mBleDevicesScanlnfo.getDisableDevice()) {
            mBleDevicesScanlnfo.setHaveLocation(true);
            mIsLocation = true;
        }
        mBleDevicesScanlnfo.setOnNeedAlertListener(mOnNeedAlertListener);

        setBaseSettingInfo(mBleDevicesScanlnfo, R.drawable.grey_bg);
    }

    /**
     * Settings-screen variant: grey2 makes connected colors map to their "2" images, and the
     * record is neither marked located nor given the alert listener.
     */
    public void setSettingInfo(BleDevicesScanlnfo bleDevicesScanlnfo) {
        setBaseSettingInfo(bleDevicesScanlnfo, R.drawable.grey2);
    }

    /**
     * With a null record only the reference is cleared and the view redrawn. Name, battery,
     * disabled flag and pictures keep their previous values.
     */
    private void setBaseSettingInfo(BleDevicesScanlnfo bleDevicesScanlnfo, int intDefaultBGRes) {
        mBleDevicesScanlnfo = bleDevicesScanlnfo;
        if (bleDevicesScanlnfo != null) {
            mDeviceBitmapPath = bleDevicesScanlnfo.getDv_BitmapPath();
            mDeviceName = bleDevicesScanlnfo.getDv_Name();
            mDeviceBgColor = bleDevicesScanlnfo.getColor();
            mDeviceBattery = bleDevicesScanlnfo.getDv_Battery();
            // onDraw shows redBitmap while the device is disabled.
            mDeviceDisabled = bleDevicesScanlnfo.getDisableDevice();

            // Connected and enabled: in settings mode the record's background id is mapped, e.g.
            // blue_bg becomes blue2 and any unlisted id becomes grey2; otherwise the record's id
            // is used as is. Disconnected or disabled devices get grey_bg, or grey2 in settings
            // mode.
            if (bleDevicesScanlnfo.getConnected() && !bleDevicesScanlnfo.getDisableDevice()) {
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
                mDeviceBgColor = R.drawable.grey_bg;
                if (intDefaultBGRes == R.drawable.grey2) {
                    mDeviceBgColor = intDefaultBGRes;
                }
            }

            // The old picture is recycled before a new one is decoded. Nulling it keeps onDraw
            // from drawing a recycled bitmap if the new path is blank.
            if (mDeviceBitmap != null) {
                mDeviceBitmap.recycle();
                System.gc();
                mDeviceBitmap = null;
            }
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // Setting inJustDecodeBounds and then clearing it leaves a full decode at sample size
            // 1.
            opts.inJustDecodeBounds = true;
            opts.inSampleSize = 1;
            opts.inJustDecodeBounds = false;

            // Stays -1 when the path is not a number, so the file branch is taken; "0" or a
            // negative number goes there too. Example: "12345" is decoded as a resource id, and
            // "/data/pic.png" as a file.
            int intBitmapRes = -1;

            // The bitmap path is either a drawable resource id or a file path
            try {
                intBitmapRes = Integer.parseInt(mDeviceBitmapPath);
            } catch (NumberFormatException e) {
            }

            if (intBitmapRes > 0) {
                mDeviceBitmap = BitmapFactory.decodeResource(getResources(), intBitmapRes, opts);
            } else {
                // A blank path leaves mDeviceBitmap null, so no picture is drawn.
                if (mDeviceBitmapPath.trim().length() > 0) {
                    mDeviceBitmap = BitmapFactory.decodeFile(mDeviceBitmapPath, opts);
                }
            }

            // The chosen background id is decoded in full and set as the view's image, so
            // ImageView scales it to the view. The overlays come after, in onDraw.
            InputStream is = this.getResources().openRawResource(mDeviceBgColor);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = false;
            options.inSampleSize = 1;
            Bitmap btp = BitmapFactory.decodeStream(is, null, options);
            try {
                is.close();
            } catch (IOException e) {
            }
            this.setImageBitmap(btp);
        }
        // Runs for a null record too, so the view repaints after every settings call.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The black paint is built once, on the first draw after layout, so its text size stays
        // fixed from that width. paintcontent is rebuilt on each draw and follows later size
        // changes. Example: width 220 gives text size 20.
        if (paint == null) {
            paint = new Paint();
            paint.setTextAlign(Align.CENTER);
            paint.setColor(Color.BLACK);
            paint.setTextSize(getWidth() / 11.0f);
        }
        Paint paintcontent = new Paint();
        // Black text is used only on the white backgrounds.
        paintcontent.setColor(Color.WHITE);
        paintcontent.setTextAlign(Align.CENTER);
        paintcontent.setTextSize(getWidth() / 11.0f);
        // Width minus height, used to center the device picture in a square whose side equals the
        // height.
        int intNeedDiff = getWidth() - getHeight();
        // The name is centered horizontally with its baseline at 13/16 of the height; it is black
        // on white backgrounds and white on all others.
        if (mDeviceName != null && mDeviceName.trim().length() > 0) {
            if (mDeviceBgColor == R.drawable.white_bg || mDeviceBgColor == R.drawable.white) {
                canvas.drawText(mDeviceName, getWidth() / 2, getHeight() * 13 / 16, paint);
            } else {
                canvas.drawText(mDeviceName, getWidth() / 2, getHeight() * 13 / 16, paintcontent);
            }
        }

        // Only values 1 to 19 show the warning; 0, or 20 and above, show nothing. Example at
        // 320×240: the number is drawn at (250, 140), and the icon is scaled to about 21×40 and
        // placed at (240, 80).
        if (mDeviceBattery > 0 && mDeviceBattery < 20) {
            canvas.drawText(mDeviceBattery + "", getWidth() * 25 / 32,
                    getHeight() * 7 / 12, paintcontent);
            batteryMatrix = new Matrix();
            batteryMatrix.postScale((getWidth() / 15.0f) / batteryBitmap.getWidth(),
                    (getHeight() / 6.0f) / batteryBitmap.getHeight());
            batteryMatrix.postTranslate(getWidth() * 3 / 4.0f, getHeight() / 3.0f);
            canvas.drawBitmap(batteryBitmap, batteryMatrix, paintcontent);
        }

        // The disabled marker has the same size as the battery icon but sits at 11/16 of the width
        // and 11/20 of the height, lower than the battery icon.
        if (redBitmap != null && mDeviceDisabled) {
            batteryMatrix = new Matrix();
            batteryMatrix.postScale((getWidth() / 15.0f) / redBitmap.getWidth(),
                    (getHeight() / 6.0f) / redBitmap.getHeight());
            batteryMatrix.postTranslate(getWidth() * 11.0f / 16, getHeight() * 11 / 20.0f);
            canvas.drawBitmap(redBitmap, batteryMatrix, paintcontent);
        }

        // Example at 300×200: diff is 100, so the picture is scaled to 100×100 and moved to (100,
        // 40). It then spans x 100–200 around the center 150, and y 40–140.
        if (mDeviceBitmap != null) {
            matrix = new Matrix();

            matrix.postScale(((getWidth() - intNeedDiff) / 2.0f) / mDeviceBitmap.getWidth(),
                    (getHeight() / 2.0f) / mDeviceBitmap.getHeight());
            matrix.postTranslate(intNeedDiff / 2.0f + (getWidth() - intNeedDiff) / 4.0f,
                    getHeight() / 5.0f);
            canvas.drawBitmap(mDeviceBitmap, matrix, paintcontent);
        }
    }

    /**
     * Called by the record with the alerting device. It only posts to mHandler, so the animation
     * and listener calls run on the handler's thread.
     */
    private BleDevicesScanlnfo.OnNeedAlertListener mOnNeedAlertListener = new BleDevicesScanlnfo.OnNeedAlertListener() {
        @Override
        public void onNeedAlert(BleDevicesScanlnfo _bleDevicesScanlnfo, boolean isAlert) {
            // The alert starts at once. DEVICE_NEED_TIMEOUT follows after 30 s, and STOP_SOUND
            // after 5 s unless the device always alerts. These delayed messages stay queued if the
            // alert is switched off meanwhile, and carry the alerting device, which the tile may no
            // longer hold.
            if (isAlert) {
                mHandler.sendEmptyMessage(Constant.DEVICE_NEED_OPEN_ALERT_MSG);
                mHandler.postDelayed(new Runnable() {
                    public void run() {
                        mHandler.obtainMessage(Constant.DEVICE_NEED_TIMEOUT, _bleDevicesScanlnfo).sendToTarget();
                    }
                }, 30000);
                if (!_bleDevicesScanlnfo.getAlwaysAlert()) {
                    mHandler.postDelayed(new Runnable() {
                        public void run() {
                            mHandler.obtainMessage(Constant.STOP_SOUND, _bleDevicesScanlnfo).sendToTarget();
                        }
                    }, 5000);
                }
            } else {
                mHandler.sendEmptyMessage(Constant.DEVICE_NEED_CLOSE_ALERT_MSG);
            }
        }
    };
    /**
     * Created at field initialization, so it runs on the looper of the thread that constructs the
     * view.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Constant.DEVICE_NEED_OPEN_ALERT_MSG:// 报警开启
                    // Receives the record this tile currently holds, not msg.obj. The rotate
                    // animation then runs until a close message clears it.
                    if (mOnNeedCheckAlertListener != null) {
                        mOnNeedCheckAlertListener.onNeedCheckAlert(mBleDevicesScanlnfo);
                    }
                    MainImageView.this.startAnimation(animation);
                    break;
                case Constant.DEVICE_NEED_CLOSE_ALERT_MSG:// 报警关闭
                    MainImageView.this.clearAnimation();
                    break;
                case Constant.DEVICE_NEED_TIMEOUT:// 报警时间结束
                    // alwaysAlert is read again at delivery, so a device switched to always alert
                    // in the meantime keeps alerting.
                    if (!((BleDevicesScanlnfo) msg.obj).getAlwaysAlert()) {
                        ((BleDevicesScanlnfo) msg.obj).setIsAlert(false);
                    }
                    break;
                case Constant.STOP_SOUND:// 声音报警时间结束
                    ((BleDevicesScanlnfo) msg.obj).stopAlertSound();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Only one listener is held; a new one replaces the previous one, and null stops the
     * open-alert callback.
     */
    public void setOnNeedCheckAlertListener(OnNeedCheckAlertListener _listener) {
        mOnNeedCheckAlertListener = _listener;
    }

    private OnNeedCheckAlertListener mOnNeedCheckAlertListener;

    public interface OnNeedCheckAlertListener {
        public void onNeedCheckAlert(BleDevicesScanlnfo _bleDevicesScanlnfo);
    }
}
