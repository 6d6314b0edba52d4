/*
 * Lets the user enter a barcode, stores it in the IdCode shared preferences under barCodeId and
 * passes it to JpushManage.initJPush before closing. initData shows any saved code when the screen
 * opens and creates the editor that the clear button later reuses. The confirm button rejects
 * input that contains letters or listed symbols, saves and registers a valid code, and closes the
 * screen on empty input. The cancel button just closes it.
 */
package com.branetix.bluetooth.activity.setting;

import android.app.Activity;
import android.content.Context;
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
import com.branetix.vrvedioyule.util.JpushManage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CodeInitActivity extends Activity implements View.OnClickListener {
    private EditText mEt;
    private TextView mTv;
    private Button mBtnSure;
    private Button mBtnClear;
    private Button mBtnCancel;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_code_init);
        Window win = this.getWindow();
        win.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = 960;
        lp.height = 540;
        // The second assignment wins, so the window is 960 by 1000 pixels.
        lp.height = 1000;
        win.setAttributes(lp);
        initView();
        initListener();
        initData();
    }


    private void initData() {
        preferences = getSharedPreferences("IdCode", Context.MODE_PRIVATE);
        editor = preferences.edit();
        String savedBarCode = preferences.getString("barCodeId", "");
        // A missing key returns the empty default, so the label keeps its layout-defined state
        // until a code has been saved.
        if (savedBarCode != null && savedBarCode.length() != 0) {
            mTv.setVisibility(View.VISIBLE);
            mTv.setText("条形码 ：" + savedBarCode);
        }
    }

    private void initListener() {
        mTv.setOnClickListener(this);
        mBtnSure.setOnClickListener(this);
        mBtnClear.setOnClickListener(this);
        mBtnCancel.setOnClickListener(this);
    }

    private void initView() {
        mEt = (EditText) findViewById(R.id.activity_code_et);
        mTv = (TextView) findViewById(R.id.activity_code_tv);
        mBtnSure = (Button) findViewById(R.id.activity_code_btn_sure);
        mBtnClear = (Button) findViewById(R.id.activity_code_btn_clear);
        mBtnCancel = (Button) findViewById(R.id.activity_code_btn_cancel);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_code_btn_sure:
                String barCode = mEt.getText().toString().trim();
                // Any letter, or any of the listed ASCII or full-width symbols, rejects the input,
                // while digits pass. Example: 12345 is accepted and 12a45 is rejected.
                Pattern p = Pattern.compile("[a-zA-Z`~!@#$%^&*()+=|{}':;',\\\\[\\\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]");
                Matcher m = p.matcher(barCode);
                if (m.find()) {
                    MyToast.makeText(this, "条形码包含字母或者非法字符", Toast.LENGTH_SHORT).show();
                } else {
                    // commit writes the preference synchronously, before initJPush receives the
                    // code and the screen closes.
                    if (!TextUtils.isEmpty(barCode)) {
                        mTv.setTextSize(80);
                        mTv.setText("条形码 ：" + barCode);
                        preferences = getSharedPreferences("IdCode", Context.MODE_PRIVATE);
                        editor = preferences.edit();
                        editor.putString("barCodeId", barCode);
                        editor.commit();
                        MyToast.makeText(this, "恭喜您，您已保存条形码", Toast.LENGTH_SHORT).show();
                        JpushManage.getJpushManage().initJPush(barCode); //设置极光推送
                        finish();
                    } else {
                        // getText().toString().trim() never yields null, so empty input always
                        // takes this branch and closes without saving.
                        if (barCode != null) {
                            finish();

                        } else {
                            MyToast.makeText(this, "您输入的条形码为空", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;
            case R.id.activity_code_btn_clear:
                mTv.setText("");
                // clear removes every key in the IdCode file, not just barCodeId. It uses the
                // editor created in initData.
                editor.clear();
                editor.commit();
                mTv.setVisibility(View.INVISIBLE);
                MyToast.makeText(this, "清空成功", Toast.LENGTH_SHORT).show();
                break;
            case R.id.activity_code_btn_cancel:
                finish();
                break;
        }
    }
}
