/*
 * Keeps the phone joined to the configured hotspot and, once joined, sends a heartbeat every 30
 * seconds. WifiapBroadcast calls back into the three EventHandler methods, and each posts a code
 * to the handler. The handler then changes the connection state: isConnectting, the SSID list and
 * the search watchdog. Scan results showing the hotspot SSID lead to addNetwork. A connection
 * change fills and saves the addresses through SocketClientManage and starts the heartbeat timer.
 * WTSearchProcess is a 30-second watchdog that posts a timeout code, and the startwtrunnable
 * broadcast restarts it.
 */
package com.branetix.vrvedioyule.socket;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.branetix.vrvedioyule.application.BaseApplication;
import com.branetix.vrvedioyule.util.WifiUtils;
import com.branetix.vrvedioyule.wifi.WifiApConst;
import com.branetix.vrvedioyule.wifi.WifiapBroadcast;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class SocketService extends Service implements WifiapBroadcast.EventHandler {

    private SocketClientManage socketClientManage;
    private JsonManage jsonManage;
    private Context context;
    protected WifiUtils mWifiUtils;
    private WTSearchProcess mSearchApProcess;
    private ArrayList<String> mWifiApList;
    private WifiapBroadcast mWifiapBroadcast;
    private WTBroadcastReceive wtBroadcastReceive;
    private BaseApplication mApplication;

    private Timer timer;
    private MyTimeTask mytask;
    /**
     * True from addNetwork until a connect-change or timeout message clears it; while true, scans
     * make no further attempts and case 5 does not restart the search.
     */
    boolean isConnectting = false;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        init();
    }

    /**
     * 初始化
     */
    private void init() {
        // context must be set before initBroadcast registers receivers with it, and initBroadcast
        // must run before addehList, because it creates mWifiapBroadcast.
        context = this;
        socketClientManage = new SocketClientManage(context);
        mWifiUtils = WifiUtils.getInstance(context);
        mApplication = BaseApplication.getInstance();
        initBroadcast();
        initTimerTask();
        mWifiApList = new ArrayList<String>();
        mWifiapBroadcast.addehList(this);
        mSearchApProcess = new WTSearchProcess();
        jsonManage = new JsonManage(context);
        // Connects the socket at start, so later heartbeats find mUDPSocketThread already set.
        socketClientManage.intitSocket();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 初始化定时器
     */
    private void initTimerTask() {
        // A daemon timer thread, so the timer alone does not keep the process alive.
        timer = new Timer(true);
    }

    private void startTimerTask() {
        if (timer != null) {
            if (mytask != null) {
                // Cancelling the previous task keeps a single heartbeat scheduled when connect
                // changes repeat. The first run comes after 10 ms, then one every 30000 ms.
                mytask.cancel();    //将原任务从队列中移除
            }
            mytask = new MyTimeTask();        //新建一个任务
            timer.schedule(mytask, 10, 1000 * 30);
        }
    }

    private void stopTimerTask() {
        if (timer != null) {
            // A cancelled Timer drops all its tasks and accepts no new ones.
            timer.cancel();
        }
    }

    /**
     * Built without a Looper, so it binds to the thread that creates the service, and every case
     * below runs there.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Connected: clears the flag, stops the watchdog, fills the addresses (the boolean
                // result is ignored), saves the session and starts heartbeats.
                case 2:
                    Log.e("wifi", "连接成功");
                    isConnectting = false;
                    if (mSearchApProcess != null && mSearchApProcess.running) {
                        mSearchApProcess.stop();
                    }
                    mWifiUtils.setNewWifiManagerInfo();
                    System.out.println("连接成功");
                    socketClientManage.isValidated();
                    socketClientManage.saveUserInfo();
                    startTimerTask();
                    Log.i("Test", "Socket服务开启");
                    break;
                // Timeout: clearing the flag lets the next scan result try again.
                case 0:
                    Log.e("wifi", "搜索超时");
                    isConnectting = false;
                    if (mSearchApProcess != null && mSearchApProcess.running) {
                        mSearchApProcess.stop();
                    }
                    break;
                case 5:
                    Log.e("wifi", "连接状态发生改变时候调用");
                    if (mSearchApProcess != null && mSearchApProcess.running) {
                        mSearchApProcess.stop();
                    }
                    // Wi-Fi is switched on and a new search window starts only when no join is
                    // pending.
                    if (!isConnectting) {
                        mWifiUtils.OpenWifi();
                        mSearchApProcess.start();
                    }
                    break;
                case 1:
                    Log.e("wifi", "搜索结果");
                    mWifiApList.clear();
                    System.out.println("搜索结果" + isConnectting);
                    if (mSearchApProcess != null && mSearchApProcess.running) {
                        mSearchApProcess.stop();
                    }
                    if (mWifiUtils.mWifiManager.isWifiEnabled()) {
                        // The system reports the SSID in quotes, so they are stripped before it is
                        // compared with the configured name.
                        String ssdid = mWifiUtils.getSSID().replace("\"", "");
                        if (!ssdid.equals(WifiApConst.getWIFI_AP_NAME(context))) {
                            Log.e("wifi", WifiApConst.getWIFI_AP_NAME(context));
                            Log.e("wifi", ssdid);
                            int index = -1;
                            if (ssdid != null)
                                index = ssdid.indexOf(WifiApConst.getWIFI_AP_NAME(context));
                            // An attempt is made only when none is pending and either the current
                            // SSID lacks the hotspot name or Wi-Fi is not connected.
                            if (!isConnectting && (ssdid == null || (index <= -1) || (!mWifiUtils.isWifiConnect()))) {
                                int size = mWifiUtils.mWifiManager.getScanResults().size();
                                if (size > 0) {
                                    for (int i = 0; i < size; ++i) {
                                        ScanResult scanResult = mWifiUtils.mWifiManager.getScanResults().get(i);
                                        String apSSID = scanResult.SSID;
                                        // The contains check collapses several access points with
                                        // the same name, so the list holds at most that one name.
                                        if (apSSID.equals(WifiApConst.getWIFI_AP_NAME(context)) && !mWifiApList.contains(apSSID)) {
                                            mWifiApList.add(apSSID);
                                            System.out.println(apSSID);
                                        }
                                    }
                                }
                                if (mWifiApList.size() > 0) {
                                    // Only the first entry is used. Setting the flag after
                                    // addNetwork blocks repeat attempts until case 2 or 0 clears
                                    // it.
                                    if (!isConnectting) {
                                        System.out.println("wifi链接中");
                                        WifiConfiguration localWifiConfiguration =
                                                mWifiUtils.createWifiInfo(mWifiApList.get(0), WifiApConst.getWIFI_AP_PASSWORD(context), 3, "wt");
                                        mWifiUtils.addNetwork(localWifiConfiguration);
                                        isConnectting = true;
                                    }
                                }
                            }
                        }
                    }
                    break;
                // Only stops the watchdog and leaves the flag unchanged.
                case 6:
                    if (mSearchApProcess != null && mSearchApProcess.running) {
                        mSearchApProcess.stop();
                    }
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * 初始化广播
     */
    private void initBroadcast() {
        mWifiapBroadcast = new WifiapBroadcast();
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);//wifi搜索结果
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);//wifi开关状态改变
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);//wifi连接状态改变
        // The highest priority, so this receiver is placed ahead of lower-priority receivers for
        // these actions.
        filter.setPriority(Integer.MAX_VALUE);
        context.registerReceiver(mWifiapBroadcast, filter);

        // This custom action clears the flag and restarts the search watchdog.
        IntentFilter intentFilter = new IntentFilter("startwtrunnable");
        wtBroadcastReceive = new WTBroadcastReceive();
        context.registerReceiver(wtBroadcastReceive, intentFilter);
    }

    public void unRegisterReciver() {
        context.unregisterReceiver(mWifiapBroadcast);
    }


    @Override
    public void onDestroy() {
        // Unregisters both receivers from initBroadcast; without this, the system would flag a
        // leaked receiver.
        unRegisterReciver();
        context.unregisterReceiver(wtBroadcastReceive);
        stopTimerTask();
    }

    class WTBroadcastReceive extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("startwtrunnable")) {
                isConnectting = false;
                mSearchApProcess.start();
            }
        }
    }


    /**
     * The watchdog polls every 10 ms. Once 30000 ms have passed since start, it posts code 0 on
     * each pass until the handler's stop clears running.
     */
    public class WTSearchProcess implements Runnable {
        private Thread thread = null;
        public boolean running = false;
        private long startTime = 0;

        WTSearchProcess() {
        }

        @Override
        public void run() {
            while (running) {
                long time = System.currentTimeMillis();
                if (time - startTime >= 30000) {//30秒搜索链接超时
                    Log.e("wifi", "我又要重连了");
                    Message msg = handler.obtainMessage(0);
                    handler.sendMessage(msg);
                }
                try {
                    Thread.sleep(10);
                } catch (Exception e) {
                }
            }
        }

        /**
         * Each call spawns a new thread and resets the 30-second window.
         */
        public void start() {
            thread = new Thread(this);
            running = true;
            startTime = System.currentTimeMillis();
            thread.start();
        }

        /**
         * Does not interrupt the thread; the loop ends within about 10 ms, once it sees running is
         * false.
         */
        public void stop() {
            running = false;
            thread = null;
            startTime = 0;
        }

    }

    class MyTimeTask extends TimerTask {
        @Override
        public void run() {
            JsonManage.getJson(socketClientManage.makeDevice());
            // Runs on the timer thread; sendHeartBeat builds the message here and passes the send
            // to the pool.
            socketClientManage.sendHeartBeat();

        }
    }

    @Override
    public void handleConnectChange() {
        Log.e("wifi", "wifi连接改变");
        // Connect change maps to code 2, scan results to 1 and Wi-Fi state to 5, so the handler's
        // thread does all the work.
        Message msg = handler.obtainMessage(2);
        handler.sendMessage(msg);
    }

    @Override
    public void scanResultsAvailable() {
        Log.e("wifi", "wifi可用");
        // Posts code 1; the handler compares the latest scan list with the hotspot name.
        Message msg = handler.obtainMessage(1);
        handler.sendMessage(msg);
    }

    @Override
    public void wifiStatusNotification() {
        Log.e("wifi", "wifi状态更新");
        // Posts code 5, which turns Wi-Fi on and restarts the search when no join is pending.
        Message msg = handler.obtainMessage(5);
        handler.sendMessage(msg);

    }
}
