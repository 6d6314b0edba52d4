/*
 * Reads the saved Wi-Fi name and password from the "IdCode" preferences, returning an empty string
 * for either one that was never saved or has been cleared.
 */
package com.branetix.vrvedioyule.wifi;

import android.content.Context;

/**
 * WifiInitActivity 保存的 Wi-Fi 名称和密码（IdCode: wifiName, wifiPwd）
 */
public class WifiApConst {

	public static String getWIFI_AP_NAME(Context context) {
		return context.getSharedPreferences("IdCode", Context.MODE_PRIVATE).getString("wifiName", "");
	}

	public static String getWIFI_AP_PASSWORD(Context context) {
		return context.getSharedPreferences("IdCode", Context.MODE_PRIVATE).getString("wifiPwd", "");
	}
}
