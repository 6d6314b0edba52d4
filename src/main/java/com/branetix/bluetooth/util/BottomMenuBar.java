package com.branetix.bluetooth.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;

import com.branetix.bluetooth.activity.DevicesMainActivity;
import com.branetix.vrvedioyule.R;

/**
 * Main Menu Class 
 */
public class BottomMenuBar {
	
	private Context mContext = null;
	// Current View ID
	private int currentSelectID = -1;
	
	/**
	 * Constructor 
	 * @param context
	 * @param curID
	 */
	public BottomMenuBar(Context context ,int curID){
		// The context must be an Activity: every findViewById call below casts it, so any other
		// Context type throws ClassCastException.
		this.mContext = context;
		this.currentSelectID = curID;
		initMenuButton();
	}
	
	/**
	 * initMenuButton
	 */
	private void initMenuButton(){
		// Get Mute State 
		SharedPreferences shareData = mContext.getSharedPreferences("AlertMode", Context.MODE_PRIVATE);
		// A missing key reads as false, meaning not muted. The file name "AlertMode" and key
		// "IsNoAlert" must match the other two reads and the write below.
		boolean isNoAlertMode = shareData.getBoolean("IsNoAlert", false);
		// Update Mute Button State(Red Or White)
		if(isNoAlertMode){
			ImageView iv = (ImageView)((Activity)mContext).findViewById(R.id.noAlarm);
			iv.setImageResource(R.drawable.shake_ico_rad);
		}
		((Activity)mContext).findViewById(R.id.main).setOnClickListener(onBarItemClickListener);
		((Activity)mContext).findViewById(R.id.add).setOnClickListener(onBarItemClickListener);
		((Activity)mContext).findViewById(R.id.noAlarm).setOnClickListener(onBarItemClickListener);
		((Activity)mContext).findViewById(R.id.about_us).setOnClickListener(onBarItemClickListener);
		// Update Red Colored ImageViews According to the Current Activity.
		switch(currentSelectID){
		// Only main, add and about_us get a red icon. Any other ID leaves all three in their
		// layout default.
		case R.id.main:
			ImageView iv = (ImageView)((Activity)mContext).findViewById(R.id.main);
			iv.setImageResource(R.drawable.home_ico_rad);
			break;
		case R.id.add:
			iv = (ImageView)((Activity)mContext).findViewById(R.id.add);
			iv.setImageResource(R.drawable.menu_ico_rad);
			break;
		case R.id.about_us:
			iv = (ImageView)((Activity)mContext).findViewById(R.id.about_us);
			iv.setImageResource(R.drawable.setup_ico_rad);
			break;
		}
	}
	
	// Click Event For Mute Button and Menu Buttons 
	private View.OnClickListener onBarItemClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// A click on the item whose ID equals currentSelectID does nothing. The mute button is
			// skipped only when curID itself is R.id.noAlarm.
			if(currentSelectID!=v.getId()){
				if(v.getId() == R.id.noAlarm){
					// Get Mute State 
					SharedPreferences shareData = mContext.getSharedPreferences("AlertMode", Context.MODE_PRIVATE);
					boolean isNoAlertMode = shareData.getBoolean("IsNoAlert", false);
					// Set Mute State 
					SharedPreferences.Editor editor = shareData.edit();
					// isNoAlertMode still holds the value from before the toggle, so the branch
					// below tests the old state. True means it was muted and is now being unmuted.
					editor.putBoolean("IsNoAlert", !isNoAlertMode);
					// commit() writes synchronously, so updateMenuButton or a later read sees the
					// new value at once.
					editor.commit();
					// Update Mute Button State(Red Or White)
					if(isNoAlertMode){
						((ImageView)((Activity)mContext).findViewById(R.id.noAlarm)).setImageResource(R.drawable.shake);
					}else{
						((ImageView)((Activity)mContext).findViewById(R.id.noAlarm)).setImageResource(R.drawable.shake_ico_rad);
						// Turning mute on clears the alert flag of every listed device. Turning it
						// off sets none back.
						for(BleDevicesScanlnfo bleDevicesScanlnfo : DevicesMainActivity.deviceInfos) {
							if(bleDevicesScanlnfo.getIsAlert()) { 
								bleDevicesScanlnfo.setIsAlert(false);
							}
						}
					}
				}else {
					// Notify the selected menu item and finish the current activity unless it is the main one
					Intent intent = new Intent();
					intent.setAction(Constant.Bottom_Bar_Broadcast_Flag);
					intent.putExtra("ViewID", v.getId());
					mContext.sendBroadcast(intent);
					// The main activity stays open. Any other screen finishes after broadcasting,
					// leaving navigation to the receiver of ViewID.
					if(currentSelectID!=R.id.main){
						((Activity) mContext).finish();
					}
				}
			}
		 }
	};
	
	/**
	 * Update Menu Button(Mute Button)
	 */
	public void updateMenuButton() {
		// Get Mute State
		SharedPreferences shareData = mContext.getSharedPreferences("AlertMode", Context.MODE_PRIVATE);
		// Unlike initMenuButton, this sets both the red and the white icon, so it can resync after
		// the setting changed elsewhere.
		boolean isNoAlertMode = shareData.getBoolean("IsNoAlert", false);
		// Update Mute Button State(Red Or White)
		if(isNoAlertMode) {
			((ImageView)((Activity)mContext).findViewById(R.id.noAlarm)).setImageResource(R.drawable.shake_ico_rad);
		}else {
			((ImageView)((Activity)mContext).findViewById(R.id.noAlarm)).setImageResource(R.drawable.shake);
		}
	}
	

}
