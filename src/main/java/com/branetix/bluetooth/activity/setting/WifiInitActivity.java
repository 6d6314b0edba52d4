/*
 * Dialog-sized screen for entering the Wi-Fi name and password, which are kept in the "IdCode"
 * shared preferences. On open it prefills both fields from those keys. The confirm button saves
 * trimmed non-empty values, broadcasts START_SEARCH_WIFI_ACTION and closes. The clear button
 * removes only the two keys, and cancel closes without saving.
 */
package com.branetix.bluetooth.activity.setting;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.branetix.bluetooth.activity.setting.util.MyToast;
import com.branetix.vrvedioyule.R;

/**
 * 用于连接Wifi界面
 */
public class WifiInitActivity extends Activity implements View.OnClickListener{


    private TextView mTv;
    private Button mBtnSure;
    private Button mBtnClear;
    private SharedPreferences.Editor editor;
    private EditText mEtName;
    private SharedPreferences preferencesWifi;
    private SharedPreferences.Editor editorName;
    private SharedPreferences.Editor editorPwd;
    private Button mBtnCancel;
    private EditText mEtPwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_init);
        //设置dialog弹出宽高
        Window win = getWindow();
        win.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = win.getAttributes();
        // Height is assigned twice and the second value wins, so the window ends up 960 by 1100
        // pixels.
        lp.width=960;
        lp.height=540;
        lp.height=1100;
        win.setAttributes(lp);
        // initView runs first because initListener and initData both use the views it looks up.
        initView();
        initListener();
        initData();

    }

    private void initData() {
        getWifi();
    }

    private void initListener() {
        mTv.setOnClickListener(this);
        mBtnSure.setOnClickListener(this);
        mBtnClear.setOnClickListener(this);
        mBtnCancel.setOnClickListener(this);
    }

    private void initView() {
        mEtName = (EditText) findViewById(R.id.activity_wifi_name);
        mEtPwd = (EditText) findViewById(R.id.activity_wifi_pwd);
        mTv = (TextView) findViewById(R.id.activity_wifi_tv);
        mBtnSure = (Button) findViewById(R.id.activity_wifi_btn_sure);
        mBtnClear = (Button) findViewById(R.id.activity_wifi_btn_clear);
        mBtnCancel = (Button) findViewById(R.id.activity_wifi_btn_cancel);
    }

    /**
     * Keys that were never saved read as empty strings, which leaves both fields blank on first
     * use.
     */
    private void getWifi() {
        String wifiName = getSharedPreferences("IdCode",MODE_PRIVATE).getString("wifiName","");
        mEtName.setText(wifiName);
        String wifiPwd = getSharedPreferences("IdCode",MODE_PRIVATE).getString("wifiPwd","");
        mEtPwd.setText(wifiPwd);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.activity_wifi_btn_sure:

                String wifiName = mEtName.getText().toString().trim();
                String wifiPwd = mEtPwd.getText().toString().trim();
                // Both values must be non-empty after trimming, so a name or password made only of
                // spaces is rejected and nothing is saved.
                if(!TextUtils.isEmpty(wifiName)&&!TextUtils.isEmpty(wifiPwd)){
                    // apply writes to disk in the background, so the broadcast and finish do not
                    // wait for the save to complete.
                    getSharedPreferences("IdCode",MODE_PRIVATE).edit().putString("wifiName",wifiName).putString("wifiPwd",wifiPwd).apply();
                    MyToast.makeText(WifiInitActivity.this,"恭喜您，您已保存Wifi信息", Toast.LENGTH_SHORT).show();
                    //发送广播开启wifi的重连
                    Intent intent = new Intent("START_SEARCH_WIFI_ACTION");
                    sendBroadcast(intent);
                    finish();
                }else{
                    MyToast.makeText(WifiInitActivity.this,"Wifi名或密码为空，请重新输入", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.activity_wifi_btn_clear:
                // The two EditTexts keep their text, so pressing confirm afterwards saves the same
                // values again. Each removal below is written synchronously with commit before the
                // toast.
                mTv.setText("");
                // 只移除保存的Wifi名和密码
                editorName = getSharedPreferences("IdCode",MODE_PRIVATE).edit();
                editorName.remove("wifiName");
                editorName.commit();
                editorPwd = getSharedPreferences("IdCode",MODE_PRIVATE).edit();
                editorPwd.remove("wifiPwd");
                editorPwd.commit();
                MyToast.makeText(WifiInitActivity.this,"清空成功", Toast.LENGTH_SHORT).show();
                break;
            case R.id.activity_wifi_btn_cancel:
                finish();
                break;
        }
    }
}
