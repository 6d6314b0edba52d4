/*
 * Runs the device start-up check against the server each time the service is started. onCreate
 * must run first, because init builds the socket and JSON helpers that initsocket uses. initsocket
 * reads the remaining use time from the "userTime" preferences and sends it with the device
 * barcode. A nonzero time is turned into an end timestamp in the "endtime" preferences, and
 * MainActivity is opened. A zero time broadcasts "releaselock" instead.
 */
package com.branetix.vrvedioyule.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.branetix.vrvedioyule.activity.MainActivity;
import com.branetix.vrvedioyule.activity.WelcomeActivity;
import com.branetix.vrvedioyule.application.BaseApplication;
import com.branetix.vrvedioyule.entity.Message;
import com.branetix.vrvedioyule.socket.JsonManage;
import com.branetix.vrvedioyule.socket.SocketClientManage;

public class MyService extends Service {
    private Context context;
    private JsonManage jsonManage;
    private SocketClientManage socketClientManage;
    private WelcomeActivity activity;
    private int userTime;

    public MyService(){
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind, so the service is only driven through start
        // commands.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        init();
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        initsocket();
        // The socket message is sent before handing back the default start mode from the
        // superclass.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 发送给服务端，设备是否可以使用
     */
    private void initsocket() {
        // A time that was never stored reads as 0, which takes the release branch below.
        SharedPreferences userTimePreferences = getSharedPreferences("userTime", Context.MODE_PRIVATE);
        //获取最新的使用时间或者初始时间
        userTime = userTimePreferences.getInt("useTime", 0);
        // The current value goes to the server before the branch, so the server is told even when
        // it is zero.
        socketClientManage.sendMsg(jsonManage.reciverJson(userTime), Message.CONTENT_TYPE.TEXT);
        Log.e("服务", "" + userTime);
        // A nonzero value is taken as seconds. For example, 3600 becomes 3,600,000 ms, and that is
        // added to the current time to give the end timestamp.
        if (userTime != 0) {
            Log.e("isautologin", "Myservice");
            //剩余使用时间
            long usertime = userTime * 1000L;
            //系统当前时间戳
            long starttime = System.currentTimeMillis();
            //结束时间戳
            long endtime = starttime + usertime;
            Log.e("结束时间", "" + endtime);
            //将结束时间存入
            SharedPreferences endtimepreferences = getSharedPreferences("endtime", Context.MODE_PRIVATE);
            SharedPreferences.Editor endtimeeditor = endtimepreferences.edit();
            endtimeeditor.putLong("endtime", endtime);
            // commit writes synchronously, so the end time is stored before MainActivity starts
            // and reads it.
            endtimeeditor.commit();

            BaseApplication.isAutoLogin = false;
            Log.e("再次购买时间", "" + userTime);
            Intent mainactivity = new Intent(context, MainActivity.class);
            //message接受购买时间
            mainactivity.putExtra("usertime", userTime);
            // Starting an activity from a Service context, not an Activity, requires the new-task
            // flag.
            mainactivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(mainactivity);
            // The static welcome screen reference is null when that screen is not open, so it is
            // only flagged and finished if present.
            if (WelcomeActivity.shown != null) {
                WelcomeActivity.shown.isStop = true;
                WelcomeActivity.shown.finish();
            }

            if (BaseApplication.isFirstTime) {
                new MainActivity().clearData();
            }
        } else {
            // With no remaining time, any receiver of "releaselock" is notified.
            Intent intent1 = new Intent("releaselock");
            sendBroadcast(intent1);
            activity.finish();
        }
    }

    /**
     * Called once from onCreate, using the service itself as the Context for both helpers and
     * opening the socket connection.
     */
    private void init() {
        context = this;
        activity = new WelcomeActivity();
        jsonManage = new JsonManage(context);
        socketClientManage = new SocketClientManage(context);
        socketClientManage.intitSocket();
    }
}
