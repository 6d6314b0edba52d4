/*
 * Settings dialog that sends commands to every bound Bluetooth tag held by the home screen's
 * scanner: it reads battery power, switches the moving and continuous alarms, reads or steps
 * sensitivity and volume, and unbinds all tags. onCreate sizes the window and runs initData, which
 * copies the static scanner and handler from the home and search screens and fills dvList.
 * initView and initListener then wire each button to onClick. Most commands walk dvList, act on
 * each connected entry through FunctionUtil and show one toast per tag, with an error toast for
 * null or disconnected entries and for an empty list.
 */
package com.branetix.bluetooth.activity.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.branetix.bluetooth.activity.DevicesMainActivity;
import com.branetix.bluetooth.activity.setting.util.FunctionUtil;
import com.branetix.bluetooth.activity.setting.util.MyToast;
import com.branetix.bluetooth.activity.setting.util.UiUtil;
import com.branetix.bluetooth.util.BleDevicesScanlnfo;
import com.branetix.bluetooth.util.Constant;
import com.branetix.bluetooth.util.DBHelper;
import com.branetix.bluetooth.util.ScannerBle;
import com.branetix.bluetooth.util.ShakeListener;
import com.branetix.vrvedioyule.R;

import java.util.ArrayList;
import java.util.List;

public class SettingButtonActivity extends Activity implements View.OnClickListener {
    private Context mContext ;
    /**
     * Copied from SearchBleDeviceActivity's static handler and may be null, so unBindService
     * checks it before removing pending messages.
     */
    public  Handler mMainHandler ;
    /**
     * deviceInfos is the home screen's scanner list, so clearing it here also empties it there.
     */
    public List<BleDevicesScanlnfo> deviceInfos ;
    /**
     * The subset of deviceInfos picked by SearchBleDeviceActivity.initData. It is never null after
     * initData and stays empty when the home screen has no scanner, so every command then takes
     * its error branch.
     */
    public List<BleDevicesScanlnfo> dvList ;
    /**
     * The static scanner of DevicesMainActivity, possibly null; unBindService refuses to unbind
     * without it.
     */
    public ScannerBle scannerBle;
    private Intent service;

    private ShakeListener mShakeListener;
    private Button mGetPower;
    private Button mAlarmMovingUp;
    private Button mAlarmMovingDown;
    private Button mAlarmAlawysUp;
    private Button mAlarmAlawysDown;
    private Button mUnBindAll;
    private Button mGetSensitivity;
    private Button mSetSensitivityUp;
    private Button mSetSensitivityDown;
    private Button mGetVolume;
    private Button mSetVolumUp;
    private Button mSetVolumDown;
    int volume = 10;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_view_button);
        mContext = this ;

        // initView must run before initListener, which dereferences the buttons it finds; initData
        // does not touch the views, so it can come first.
        initWindow();
        initData();
        initView();
        initListener();
    }

    /**
     * Fixes the window at 960 by 1100 pixels and removes the decor padding so the layout fills it.
     */
    private void initWindow() {
        Window win = getWindow();
        win.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = 960;
        lp.height = 1100;
        win.setAttributes(lp);
    }

    private void initListener() {

        mGetPower.setOnClickListener(this);
        mAlarmMovingUp.setOnClickListener(this);
        mAlarmMovingDown.setOnClickListener(this);
        mAlarmAlawysUp.setOnClickListener(this);
        mAlarmAlawysDown.setOnClickListener(this);
        mUnBindAll.setOnClickListener(this);
        mGetSensitivity.setOnClickListener(this);
        mSetSensitivityUp.setOnClickListener(this);
        mSetSensitivityDown.setOnClickListener(this);

        mGetVolume.setOnClickListener(this);
        mSetVolumUp.setOnClickListener(this);
        mSetVolumDown.setOnClickListener(this);
    }

    private void initView() {
        mGetPower = (Button) findViewById(R.id.setting_center_getpower) ;
        mAlarmMovingUp = (Button) findViewById(R.id.setting_center_alarm_moving_up) ;
        mAlarmMovingDown = (Button) findViewById(R.id.setting_center_alarm_moving_down) ;
        mAlarmAlawysUp = (Button) findViewById(R.id.setting_center_alarm_alawys_up) ;
        mAlarmAlawysDown = (Button) findViewById(R.id.setting_center_alarm_alawys_down) ;
        mUnBindAll = (Button) findViewById(R.id.setting_center_unbind_all) ;
        mGetSensitivity = (Button) findViewById(R.id.setting_center_getsensitivity) ;
        mSetSensitivityUp = (Button) findViewById(R.id.setting_center_setsensitivity_up) ;
        mSetSensitivityDown = (Button) findViewById(R.id.setting_center_setsensitivity_down) ;
        mGetVolume = (Button) findViewById(R.id.setting_center_getvolume) ;
        mSetVolumUp = (Button) findViewById(R.id.setting_center_setvolum_up) ;
        mSetVolumDown = (Button) findViewById(R.id.setting_center_setvolum_down) ;
    }

    /**
     * The bound tags of the home screen's scanner, selected as the bound-tag list selects them.
     */
    private void initData() {
        // Created before the null check so the command methods never see a null list; with no
        // scanner it stays empty.
        dvList = new ArrayList<>();
        scannerBle = DevicesMainActivity.scannerBle ;
        if (scannerBle != null) {
            deviceInfos = scannerBle.getBleDeviceInfos();
            SearchBleDeviceActivity.initData(deviceInfos, dvList);
        }
        mMainHandler = SearchBleDeviceActivity.mMainHandler ;
    }


    /**
     * Shows one toast per connected tag with its name and the percentage from
     * FunctionUtil.getPower. A null or disconnected entry adds an error toast, so three tags with
     * one offline give two power toasts and one error toast.
     */
    public void getPower(){
        Log.e("bbb", "进入此AAA" + (dvList != null));
        if(dvList!=null&&dvList.size()>0) {
            for (BleDevicesScanlnfo b : dvList) {
                Log.e("bbb", "进入此BBB");
                if (b != null && b.getConnected()) {
                    Log.e("aaa", "设备名称【" + b.getDv_Name() + "设备电量【" + (FunctionUtil.getPower(b)));

                    MyToast.makeText(this, "设备名称【" + b.getDv_Name() + "】设备电量【" + FunctionUtil.getPower(b) + "%】", Toast.LENGTH_SHORT).show();

                } else {
                    Log.e("bbb", "进入此CCC");
                    UiUtil.ToastBleDevicesScanlnfoError(this);
                }
            }
        }else{
            Log.e("bbb", "进入此DDD");
            UiUtil.ToastBleDevicesScanlnfoError(this);
        }
    }
    /**
     * Sends 1 to enable or 0 to disable the moving alarm on each connected tag and confirms per
     * tag by name.
     */
    public void setMovingAlarm(Boolean movingAlarm){
        if(dvList!=null&&dvList.size()>0){
            for(BleDevicesScanlnfo b:dvList) {
                if (b != null&&b.getConnected()) {
                    if(movingAlarm){
                        FunctionUtil.setMovingAlarm(b, 1);
                        Log.e("aaa", "设备名称【" + b.getDv_Name() + "】开启移动报警");
                        MyToast.makeText(this, "设备名称【" + b.getDv_Name() + "】开启移动报警", Toast.LENGTH_SHORT).show();

                    }else{
                        FunctionUtil.setMovingAlarm(b, 0);
                        Log.e("aaa", "设备名称【" + b.getDv_Name() + "】关闭移动报警");
                        MyToast.makeText(this, "设备名称【" + b.getDv_Name() + "】关闭移动报警", Toast.LENGTH_SHORT).show();
                    }

                }else{
                    UiUtil.ToastBleDevicesScanlnfoError(this);
                }
            }
        }else{
            UiUtil.ToastBleDevicesScanlnfoError(this);
        }

    }
    /**
     * Same pattern as setMovingAlarm for the continuous reminder: 1 turns it on and 0 turns it
     * off, for each connected tag.
     */
    public void setAlaysAlarm(Boolean alawysAlarm){
        if(dvList!=null&&dvList.size()>0){
            for(BleDevicesScanlnfo b:dvList){
                if(b!=null&&b.getConnected()){
                    if(alawysAlarm){
                        Log.e("aaa", b.getDv_Name()+"设为持续提醒");
                        FunctionUtil.isAlawysAlarm(b, 1);
                        MyToast.makeText(this, "设备名称【" + b.getDv_Name() + "】设为持续提醒", Toast.LENGTH_SHORT).show();
                    }else{
                        Log.e("aaa", b.getDv_Name()+"设为非持续提醒");
                        FunctionUtil.isAlawysAlarm(b,0);
                        MyToast.makeText(this, "设备名称【" + b.getDv_Name() + "】设为非持续提醒", Toast.LENGTH_SHORT).show();
                    }
                }else{
                    UiUtil.ToastBleDevicesScanlnfoError(this);
                }
            }
        }else{
            UiUtil.ToastBleDevicesScanlnfoError(this);
        }
    }
    /**
     * Needs both a non-empty dvList and the scanner. Scheduled messages and scanning are stopped
     * before any tag is touched. Each tag's records are then deleted, its connection is closed and
     * a broadcast is sent. Connection state is not checked here, unlike in the other commands.
     */
    public void unBindService(){
        if(dvList!=null&&dvList.size()>0){
            if(scannerBle!=null){
                // 如果没有关闭定时任务，则将其关闭
                // (the list screen's handler, set only once that screen was shown)
                if (mMainHandler != null) {
                    mMainHandler.removeMessages(Constant.GETMESSAGE);
                }
                //关闭蓝牙扫描
                scannerBle.scanLeDevice(false, 1);
                scannerBle.stopBleDevices();
                for (BleDevicesScanlnfo b :dvList) {
                    if (b != null) {
                        // The tag address is the key in both stores; null entries are skipped
                        // silently rather than toasted.
                        b.deleteDb(b.getDv_Adress());
                        b.disconnectService(false);
                        DBHelper.getInstance(mContext, "devices.db").delete(b.getDv_Adress());
                        // the home screen resets the tag's tile slot
                        sendBroadcast(new Intent("deletebroadcast").putExtra("viewIndex", b.getLayoutPosition()));
                    }
                }

                // Cleared only after the loop, because removing entries while the for-each walks
                // dvList would throw ConcurrentModificationException.
                deviceInfos.clear();
                dvList.clear();
                MyToast.makeText(this, "您好，所有设备已解绑", Toast.LENGTH_SHORT).show();
            }else {
                UiUtil.ToastBleDevicesScanlnfoError(this);
            }
        }else{
            UiUtil.ToastBleDevicesScanlnfoError(this);
        }
    }

    /**
     * Reports each connected tag's sensitivity as read by FunctionUtil.getSensitivity;
     * setSensitivity also calls it to show the values after a change.
     */
    public void getSensitivity(){
        if(dvList!=null&&dvList.size()>0){
            int sensitivity = 0 ;
            for(BleDevicesScanlnfo b:dvList){
                FunctionUtil.getSensitivity(b);
                if(b!=null&&b.getConnected()){
                    sensitivity = FunctionUtil.getSensitivity(b);
                    MyToast.makeText(this, "设备名称【" + b.getDv_Name() + "】设备灵敏度【" + sensitivity + "】", Toast.LENGTH_SHORT).show();
                }else{
                    UiUtil.ToastBleDevicesScanlnfoError(this);
                }
            }
        }else {
            UiUtil.ToastBleDevicesScanlnfoError(this);
        }
    }
    /**
     * Steps each connected tag's sensitivity by 2. Raising is allowed up to a current value of 17,
     * so 17 becomes 19 while 18 or more only shows a toast. Lowering needs at least 3, so 3
     * becomes 1 and 2 or less shows a toast. The new value comes from a fresh read, not from the
     * local.
     */
    public  void setSensitivity(Boolean change){
        if(dvList!=null&&dvList.size()>0){
            int sensitivity = 0 ;
            for(BleDevicesScanlnfo b:dvList){
                if(b!=null&&b.getConnected()){
                    sensitivity = FunctionUtil.getSensitivity(b);
                    if(change){
                        if(sensitivity<=17){
                            FunctionUtil.setSensitivity(b, FunctionUtil.getSensitivity(b) + 2);
                        }else{
                            MyToast.makeText(this, "您的设备灵敏度已达到最高，请不要重复操作", Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        if(sensitivity>=3){
                            FunctionUtil.setSensitivity(b, FunctionUtil.getSensitivity(b) - 2);
                        }else{
                            MyToast.makeText(this, "您的设备灵敏度已达到最低，请不要重复操作", Toast.LENGTH_SHORT).show();
                        }
                    }
                }else{
                    UiUtil.ToastBleDevicesScanlnfoError(this);
                }
            }
            // Shows the resulting values once every tag has been processed; it runs even when all
            // tags hit a limit.
            getSensitivity();
        }else {
            UiUtil.ToastBleDevicesScanlnfoError(this);
        }
    }

    /**
     * Reads the volume twice per connected tag, once for the log and once for the toast.
     */
    public void getVolume(){
        if(dvList!=null&&dvList.size()>0){
            for(BleDevicesScanlnfo b:dvList){
                if(b!=null&&b.getConnected()){
                    Log.e("aaa", "设备名称【" + b.getDv_Name() + "】获取音量大小【" + FunctionUtil.getVolume(b)+"】");
                    MyToast.makeText(this, "设备名称【" + b.getDv_Name() + "】获取音量大小【" + FunctionUtil.getVolume(b)+"】", Toast.LENGTH_SHORT).show();
                }else{
                    UiUtil.ToastBleDevicesScanlnfoError(this);
                }
            }
        }else{
            Log.e("bbb", "进入此DDD");
            UiUtil.ToastBleDevicesScanlnfoError(this);
        }
    }
    /**
     * Steps volume by 2 in the same way as setSensitivity, but the upper bound is 12: 12 becomes
     * 14, while 13 or more only shows a toast. Lowering needs 3 or more, so 3 becomes 1. The local
     * volume hides the field of the same name. A disconnected entry gets its own message instead
     * of UiUtil's error toast.
     */
    public void setVolume(Boolean change){
        int volume = 0;
        if(dvList!=null&&dvList.size()>0){
            for(BleDevicesScanlnfo b:dvList){
                if(b!=null&&b.getConnected()){
                    volume = FunctionUtil.getVolume(b);
                    if(change){
                        if(volume<=12){
                            FunctionUtil.setVolume(b, FunctionUtil.getVolume(b) + 2);
                        }else{
                            MyToast.makeText(this, "您的设备音量已最大，请不要重复操作", Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        if(volume>=3){
                            FunctionUtil.setVolume(b, FunctionUtil.getVolume(b) - 2);
                        }else{
                            MyToast.makeText(this, "您的设备音量已最小，请不要重复操作", Toast.LENGTH_SHORT).show();
                        }
                    }
                }else{
                    MyToast.makeText(this, "用户您好，非常抱歉，您需要先绑定后，才能查看此内容", Toast.LENGTH_SHORT).show();
                }
            }
            // Reports the new volume for all tags after the loop.
            getVolume();
        }else{
            Log.e("bbb", "进入此DDD");
            UiUtil.ToastBleDevicesScanlnfoError(this);
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the view id. Each up/down pair shares one method, with the Boolean
        // choosing the direction; ids with no case do nothing.
        switch(v.getId()){

            case R.id.setting_center_getpower:       //获取电量
                getPower();
                break;
            case R.id.setting_center_unbind_all:     //解绑
                unBindService();
                break;
            case R.id.setting_center_alarm_moving_up:    //移动报警
                setMovingAlarm(true);
                break;
            case R.id.setting_center_alarm_moving_down:
                setMovingAlarm(false);
                break;
            case R.id.setting_center_alarm_alawys_up:    //持续提醒报警
                setAlaysAlarm(true);
                break;
            case R.id.setting_center_alarm_alawys_down:
                setAlaysAlarm(false);
                break;
            case R.id.setting_center_getvolume:      //获取音量
                getVolume();
                break;
            case R.id.setting_center_setvolum_up:      //设置音量
                setVolume(true);
                break;
            case R.id.setting_center_setvolum_down:
                setVolume(false);
                break;
            case R.id.setting_center_getsensitivity:     //获取灵敏度
                getSensitivity();
                break;
            case R.id.setting_center_setsensitivity_up:    //设置灵敏度
                setSensitivity(true);
                break;
            case R.id.setting_center_setsensitivity_down:
                setSensitivity(false);
                break;
        }
    }
}
