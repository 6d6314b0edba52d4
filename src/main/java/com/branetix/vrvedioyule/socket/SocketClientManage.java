/*
 * Builds and sends UDP messages for this device. sendMsg wraps caller JSON, and sendHeartBeat
 * wraps a VrDevice status snapshot, in a Message stamped with the session IMEI and the current
 * time, then hands the network send to a five-thread pool. The socket thread is fetched inside the
 * pooled task when it is still null, so a send also works if intitSocket was never called.
 * setIPaddress and isValidated fill the address fields, and saveUserInfo copies them with the
 * phone model and telephony device id into SessionUtils, which the send path reads back for sender
 * and destination.
 */
package com.branetix.vrvedioyule.socket;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.branetix.bluetooth.activity.setting.SearchBleDeviceActivity;
import com.branetix.bluetooth.util.BleDevicesScanlnfo;
import com.branetix.vrvedioyule.application.BaseApplication;
import com.branetix.vrvedioyule.entity.Message;
import com.branetix.vrvedioyule.entity.VrDevice;
import com.branetix.vrvedioyule.util.DateUtils;
import com.branetix.vrvedioyule.util.SessionUtils;
import com.branetix.vrvedioyule.util.WifiUtils;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class SocketClientManage {


    private String localIPaddress;

    private String serverIPaddres;

    private boolean isClient = true;

    /**
     * Computed once, when the field is initialised, from the Build brand and model.
     */
    private String mDevice = getPhoneModel();

    private TelephonyManager mTelephonyManager;

    private BaseApplication mApplication;

    private Context context;


    protected UDPSocketThread mUDPSocketThread;

    private ExecutorService executorService;

    protected WifiUtils mWifiUtils;


    boolean isConnectting = false;


    public SocketClientManage(Context context) {
        this.context = context;
        mWifiUtils = WifiUtils.getInstance(context);
        mApplication = BaseApplication.getInstance();
        mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Up to five sends can run at once, so the order in which messages leave is not fixed.
        executorService = Executors.newFixedThreadPool(5);
        // Idle threads end after a minute, so pools of dropped instances leave no threads behind.
        ((ThreadPoolExecutor) executorService).setKeepAliveTime(60, TimeUnit.SECONDS);
        ((ThreadPoolExecutor) executorService).allowCoreThreadTimeOut(true);

    }

    public void intitSocket() {

        mUDPSocketThread = UDPSocketThread.getInstance(mApplication, context.getApplicationContext());

        // connectUDPSocket must run before sendUDPdata is called on the returned thread.
        mUDPSocketThread.connectUDPSocket();
    }

    /*
    发送
     */
    public void sendMsg(String json, Message.CONTENT_TYPE contentType) {
        // The Message is filled on the caller's thread; only the send itself runs in the pool, so
        // the task captures a finished, final msg.
        String nowtime = DateUtils.getNowtime();
        final Message msg = new Message();
        msg.setSenderIMEI(SessionUtils.getIMEI());
        msg.setSendTime(nowtime);
        msg.setContentType(contentType);
        msg.setMsgContent(json);
        Log.i("SocketSend", "发送" + json);

        executorService.execute(new Runnable() {
            @Override
            public void run() {
                // On the pool thread, the first send with no socket creates and connects it here.
                if (mUDPSocketThread == null) {
                    intitSocket();
                }
                // The destination is read from SessionUtils when the task runs, so it follows the
                // latest saveUserInfo call.
                mUDPSocketThread.sendUDPdata(32, SessionUtils.getServerIPaddress(), msg);
                Log.i("Test", "发送ip地址" + SessionUtils.getServerIPaddress());
                Log.i("Test", "发送ip数据" + msg);
            }
        });

    }

    public void sendHeartBeat() {
        String nowtime = DateUtils.getNowtime();
        final Message msg = new Message();
        msg.setSenderIMEI(SessionUtils.getIMEI());
        msg.setSendTime(nowtime);
        msg.setContentType(Message.CONTENT_TYPE.HEARTBEAT);
        // The payload is a fresh VrDevice snapshot, serialized at the moment of the call.
        String json = JsonManage.getJson(makeDevice());
        msg.setMsgContent(json);

        Log.i("Test", json);

        executorService.execute(new Runnable() {
            @Override
            public void run() {
                if (mUDPSocketThread == null) {
                    intitSocket();
                }
                mUDPSocketThread.sendUDPdata(32, SessionUtils.getServerIPaddress(), msg);
                Log.i("Test", "发送ip地址" + SessionUtils.getServerIPaddress());
                Log.i("Test", "发送ip数据" + msg);
            }
        });

    }

    public VrDevice makeDevice() {
        VrDevice info = new VrDevice();
        // Counts the static scanned-device list as it stands now; getEachDevicePower below
        // serializes the same list.
        info.setAntitheft_num(SearchBleDeviceActivity.dvList.size());
        info.setAntitheft_power(0.5);
        info.setDevice(SessionUtils.getDevice());
        // Stored as a string in the IdCode preferences; a missing key gives "0", which becomes
        // 0.0, and a non-numeric value makes parseDouble throw NumberFormatException.
        info.setDevice_power(Double.parseDouble(context.getSharedPreferences("IdCode", Context.MODE_PRIVATE).getString("Device_power", "0")));
        info.setIMEI(SessionUtils.getIMEI());
        info.setIpaddress(SessionUtils.getLocalIPaddress());
        info.setNickname("abcd");
        info.setOnlineStateInt(1);
        info.setBarcode(context.getSharedPreferences("IdCode", Context.MODE_PRIVATE).getString("barCodeId", "0"));
        info.setDeviceType("1");
        info.setVersion(getVersionName(context));

        info.setAntitheftInfos(getEachDevicePower(SearchBleDeviceActivity.dvList));

        return info;
    }

    private String getEachDevicePower(List<BleDevicesScanlnfo> dvList) {
        int length = dvList.size();
        String apStr = "";
        // For devices A at 80 and B at 60 this builds ":A-80:B-60", and the step below drops the
        // leading colon to give "A-80:B-60"; an empty list stays "".
        for (int i = 0; i < length; i++) {
            apStr += ":" + dvList.get(i).getDv_Name() + "-" + dvList.get(i).getDv_Battery();
        }
        if (!apStr.equals("")) {
            apStr = apStr.subSequence(1, apStr.length()).toString();
        }
        return apStr;
    }

    public static String getVersionName(Context context) {
        PackageManager pm = null;
        PackageInfo packInfo = null;
        try {
            pm = context.getPackageManager();
            packInfo = pm.getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
        }

        // Returns versionCode, not the version name, as text; for example, 12 becomes "12".
        return packInfo.versionCode + "";
    }

    //保存用户信息
    public void saveUserInfo() {
        // Call this after setIPaddress or isValidated, because the two address fields stay null
        // until one of them runs. getDeviceId needs the phone-state permission and throws
        // SecurityException without it.
        String logintime = DateUtils.getNowtime();
        SessionUtils.setDevice(mDevice);
        SessionUtils.setIMEI(mTelephonyManager.getDeviceId());
        SessionUtils.setIsClient(isClient);
        SessionUtils.setLocalIPaddress(localIPaddress);
        SessionUtils.setServerIPaddress(serverIPaddres);

        SessionUtils.setLoginTime(logintime);
    }

    public void setIPaddress(boolean isClient) {
        // The Wi-Fi manager info is refreshed first, so the client branch reads current addresses.
        mWifiUtils.setNewWifiManagerInfo();
        if (!isClient) {
            localIPaddress = "192.168.43.1";
            serverIPaddres = "192.168.43.1";
        } else {
            localIPaddress = mWifiUtils.getLocalIPAddress();
            serverIPaddres = mWifiUtils.getServerIPAddress();
        }
    }

    public boolean isValidated() {

        // Recomputes both fields as a side effect. It returns true only when both are non-null,
        // the local address has the hotspot prefix and the server equals the fixed address.
        setIPaddress(isClient);
        String hotspotPrefix = "192.168.43";
        return (localIPaddress != null && serverIPaddres != null
                && localIPaddress.startsWith(hotspotPrefix) &&
                "192.168.43.1".equals(serverIPaddres));
    }

    public String getPhoneModel() {
        // 品牌
        String brand = Build.BRAND;
        String model = Build.MODEL;
        // With brand "BrandA" and model "M1" the result is "BrandA_M1". A model already containing
        // the brand, ignoring case, such as "BRANDA M1", is kept as is.
        if (-1 == model.toUpperCase().indexOf(brand.toUpperCase())) {
            model = brand + "_" + model;
        }
        return model;
    }

}
