/*
 * Runs background BLE scanning at a lengthening interval and reacts to Bluetooth broadcasts.
 * onStart takes the adapter and posts mTasks 30 s later. Each run starts or restarts a scanner,
 * sends "updatebroadcast", grows the shared ScannerBle.mWaitingTime and posts itself again after
 * that wait. The receiver registered in onCreate posts or cancels a notification as Bluetooth
 * turns off or on. On adapter on, device disconnect or adapter reset, it restarts the loop with
 * the counter cleared.
 */
package com.branetix.bluetooth.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.branetix.bluetooth.activity.DevicesMainActivity;
import com.branetix.vrvedioyule.R;

public class MainServer extends Service {
    private Handler objHandler = new Handler();
    private BroadcastReceiver receive;
    private NotificationManager manager;
    public static BluetoothAdapter mBluetoothAdapter;
    private BluetoothManager mBluetoothManager;

    public static boolean flag = true;
    private final int ServiceFirstPeriod = 30000;
    /**
     * Counts runs for the backoff in mTasks. It is cleared on reaching the cap and whenever the
     * loop is restarted.
     */
    private int mIntScanNumber = 0;
    public static ScannerBle scannerBle;

    private Runnable mTasks = new Runnable() {

        @Override
        public void run() {
            Intent updateIntent = new Intent();
            updateIntent.setAction("updatebroadcast");
            if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
                // Uses the activity's scanner when it exists. Otherwise a new scanner is created
                // in this class's static field on each run while the activity has none.
                if (DevicesMainActivity.scannerBle == null) {
                    scannerBle = new ScannerBle(MainServer.this,
                            mBluetoothAdapter);
                    scannerBle.scanLeDevice(true, 0);
                    sendBroadcast(updateIntent);
                } else {
                    // Stops and then restarts the activity's scanner, sending an update broadcast
                    // after each step.
                    DevicesMainActivity.scannerBle.scanLeDevice(false, 1);
                    sendBroadcast(updateIntent);
                    DevicesMainActivity.scannerBle.scanLeDevice(true, 1);
                    sendBroadcast(updateIntent);
                }
            }
            // Back off the scan interval up to a maximum of 120 seconds
            if (ScannerBle.mWaitingTime <= 120000) {
                mIntScanNumber++;
                // Integer division makes the factor 1 for runs 1 to 7, 2 at run 8, 3 at run 16,
                // and so on. Example from 10000 ms: run 8 gives 20000, run 16 gives 60000, and run
                // 24 gives 240000, which is capped to 120000 with the counter reset. Later runs
                // stay at 120000. A wait of 0 never grows.
                ScannerBle.mWaitingTime *= (mIntScanNumber / 8 + 1);
                if (ScannerBle.mWaitingTime >= 120000) {
                    ScannerBle.mWaitingTime = 120000;
                    mIntScanNumber = 0;
                }
            } else {
                mIntScanNumber = 0;
            }
            // Rescheduling itself keeps the loop going until removeCallbacks is called.
            objHandler.postDelayed(mTasks, ScannerBle.mWaitingTime);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    /*
     * 创建服务，并注册广播接收
     */
    @Override
    public void onCreate() {
        super.onCreate();
        receive = new receive();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
        intentFilter.addAction("com.android.im.devicedisconnected");
        intentFilter.addAction("com.android.im.restBluetoothAdapter");
        registerReceiver(receive, intentFilter);
    }

    /*
     * 开启服务，并且开启蓝牙扫描事件
     */
    @Override
    public void onStart(Intent intent, int startId) {
        mBluetoothManager = (BluetoothManager) this.getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = mBluetoothManager.getAdapter();

        // Removing first keeps repeated starts from running two loops at once.
        objHandler.removeCallbacks(mTasks);
        objHandler.postDelayed(mTasks, ServiceFirstPeriod);
        super.onStart(intent, startId);
    }

    /*
     * 服务结束，移除扫描任务；取消注册广播
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the scan loop and unregisters the receiver added in onCreate.
        objHandler.removeCallbacks(mTasks);
        unregisterReceiver(receive);
    }

    /*
     * 广播接受者接受的广播
     */
    public class receive extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action
                    .equals("android.bluetooth.adapter.action.STATE_CHANGED")) {
                int blueState = intent
                        .getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);

                switch (blueState) {
                    case BluetoothAdapter.STATE_TURNING_ON:
                        // manager is set only after a turning-off notification was posted, so
                        // notification 111 is cancelled only in that case.
                        if (manager != null) {
                            manager.cancel(111);
                        }
                        break;
                    case BluetoothAdapter.STATE_ON:
                        objHandler.removeCallbacks(mTasks);
                        // The loop restarts after the current wait; only the counter is reset, not
                        // the wait.
                        mIntScanNumber = 0;
                        objHandler.postDelayed(mTasks, ScannerBle.mWaitingTime);
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        manager = (NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE);
                        Notification notification = new Notification(R.drawable.logo, "", System.currentTimeMillis());

                        notification.tickerText = context.getResources().getString(R.string.noOpen);
                        // Ongoing plus auto-cancel: the notice cannot be swiped away, and it goes
                        // when tapped or when Bluetooth turns back on. The one-shot intent opens
                        // the main activity with new-task and clear-top flags.
                        notification.flags = Notification.FLAG_ONGOING_EVENT;
                        notification.flags |= Notification.FLAG_AUTO_CANCEL;

                        Intent clickIntent = new Intent(getApplicationContext(),
                                DevicesMainActivity.class);

                        clickIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                        PendingIntent contentIntent = PendingIntent
                                .getActivity(getApplicationContext(),
                                        0, clickIntent,
                                        PendingIntent.FLAG_ONE_SHOT);
                        notification.contentIntent = contentIntent;

                        manager.notify(111, notification);
                        break;
                    default:
                        break;
                }
            } else if (action.equals("com.android.im.devicedisconnected")) {
                objHandler.removeCallbacks(mTasks);
                mIntScanNumber = 0;
                objHandler.postDelayed(mTasks, ScannerBle.mWaitingTime);
            } else if (action.equals("com.android.im.restBluetoothAdapter")) {
                // Clears the shared connecting flag before restarting the loop.
                BleDevicesScanlnfo.mDeviceConnecting = false;
                Log.i("BluetoothLeClass", "重启蓝牙后的广播接受");
                objHandler.removeCallbacks(mTasks);
                mIntScanNumber = 0;
                objHandler.postDelayed(mTasks, ScannerBle.mWaitingTime);
            }
        }
    }

}
