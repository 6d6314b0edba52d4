/*
 * Shows a fixed-size window with a two-button radio group that swaps between an install-apps panel
 * and an uninstall-apps panel in one container. Each panel's fragment is created the first time
 * its button is checked and kept in a field, so switching back reuses the same instance. Checking
 * the install button at the end of onCreate fires the group's listener, which places the first
 * panel. Focus changes recolour the buttons so that the checked one keeps its highlight.
 */
package com.branetix.bluetooth.activity.setting;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.branetix.bluetooth.activity.setting.fragment.InstallAppFragment;
import com.branetix.bluetooth.activity.setting.fragment.UnInstallAppFragment;
import com.branetix.vrvedioyule.R;

public class AppManageActivity extends Activity implements View.OnFocusChangeListener {

    private RadioGroup mRg;
    private RadioButton mRbInstall;
    private RadioButton mRbUnInstall;
    /**
     * Both fragment fields stay null until their button is first checked, then hold the instance
     * reused on every later switch.
     */
    private InstallAppFragment installAppFragment;
    private UnInstallAppFragment unInstallAppFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_manage);

        Window win = this.getWindow();
        win.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = win.getAttributes();
        // Window size is set in fixed pixels, 960 by 1100, whatever the screen density.
        lp.width = 960;
        lp.height = 1100;
        win.setAttributes(lp);


        initView();
        initListener();
        // Must follow initListener: the check event is what puts the first fragment into the
        // container, so checking before the listener is attached would leave the container empty.
        mRbInstall.setChecked(true);
    }

    private void setFragment(Fragment fragment) {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // replace removes whatever fragment the container already holds, so only one panel is
        // shown at a time.
        transaction.replace(R.id.app_manage_container_install_app, fragment);
        transaction.commit();
    }

    private void initListener() {
        mRbInstall.setOnFocusChangeListener(this);
        mRbUnInstall.setOnFocusChangeListener(this);
        mRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.app_manage_install_app) {
                    if (installAppFragment == null) {
                        installAppFragment = new InstallAppFragment();
                    }
                    setFragment(installAppFragment);
                } else if (checkedId == R.id.app_manage_uninstall_app) {
                    if (unInstallAppFragment == null) {
                        unInstallAppFragment = new UnInstallAppFragment();
                    }
                    setFragment(unInstallAppFragment);
                }
            }
        });
    }

    private void initView() {
        mRg = (RadioGroup) findViewById(R.id.app_manage_rg);
        mRbInstall = (RadioButton) findViewById(R.id.app_manage_install_app);
        mRbUnInstall = (RadioButton) findViewById(R.id.app_manage_uninstall_app);
        if (!mRg.hasFocus()) {
            // Color.alpha takes the top byte of 100, which is 0, so this sets a fully transparent
            // background.
            mRg.setBackgroundColor(Color.alpha(100));
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()) {
            case R.id.app_manage_install_app:
                if(hasFocus){
                    mRbInstall.setBackgroundColor(Color.BLUE);
                }else{
                    if(mRbInstall.isChecked()){
                        mRbInstall.setBackgroundColor(Color.BLUE);
                    }else{
                        mRbInstall.setBackgroundColor(Color.parseColor("#2A3E5F"));
                    }
                }
                break;
            case R.id.app_manage_uninstall_app:
                if(hasFocus){
                    mRbUnInstall.setBackgroundColor(Color.BLUE);
                }else{
                    if(mRbUnInstall.isChecked()){
                        mRbUnInstall.setBackgroundColor(Color.BLUE);
                    }else{
                        mRbUnInstall.setBackgroundColor(Color.parseColor("#2A3E5F"));
                    }
                }
                break;
            default:
                break;
        }
    }
}
