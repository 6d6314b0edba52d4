/*
 * Shared Wi-Fi helper, built once per process from the application context. The connection and
 * DHCP details are snapshots taken at construction and on each setNewWifiManagerInfo call, so the
 * two address getters report the last refresh, while getSSID and isWifiConnect query the system
 * live. To join a network, build a configuration with createWifiInfo and pass it to addNetwork.
 */
package com.branetix.vrvedioyule.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * Wi-Fi 工具（单例）：连接信息、地址、打开 Wi-Fi、创建并加入网络
 */
public class WifiUtils {
	private static WifiUtils instance;
	private Context context;
	public WifiManager mWifiManager;
	private WifiInfo mWifiInfo;
	private DhcpInfo mDhcpInfo;

	private WifiUtils(Context context) {
		// The application context lets the cached singleton live for the whole process without
		// holding on to an Activity.
		this.context = context.getApplicationContext();
		mWifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
		setNewWifiManagerInfo();
	}

	/**
	 * Synchronized so that concurrent first calls build a single instance; the context passed on
	 * later calls is ignored.
	 */
	public static synchronized WifiUtils getInstance(Context context) {
		if (instance == null) {
			instance = new WifiUtils(context);
		}
		return instance;
	}

	/**
	 * 重新读取连接信息和 DHCP 信息
	 */
	public void setNewWifiManagerInfo() {
		mWifiInfo = mWifiManager.getConnectionInfo();
		mDhcpInfo = mWifiManager.getDhcpInfo();
	}

	public String getLocalIPAddress() {
		return intToIp(mWifiInfo.getIpAddress());
	}

	/**
	 * DHCP 服务器地址，即热点主机的地址
	 */
	public String getServerIPAddress() {
		return intToIp(mDhcpInfo.serverAddress);
	}

	// Android 以小端序保存地址：低字节在前
	private static String intToIp(int i) {
		// Example: 0x0101A8C0 gives 192.168.1.1. The & 0xFF masks also strip the sign bits that >>
		// copies in from negative values.
		return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF) + "." + ((i >> 24) & 0xFF);
	}

	public void OpenWifi() {
		if (!mWifiManager.isWifiEnabled()) {
			mWifiManager.setWifiEnabled(true);
		}
	}

	public String getSSID() {
		return mWifiManager.getConnectionInfo().getSSID();
	}

	public boolean isWifiConnect() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return info != null && info.isConnected();
	}

	/**
	 * @param type 3 为 WPA 加密
	 * @param mode "wt" 为客户端配置（SSID 加引号）
	 */
	public WifiConfiguration createWifiInfo(String ssid, String password, int type, String mode) {
		WifiConfiguration config = new WifiConfiguration();
		// Only mode "wt" wraps the name in double quotes; any other mode stores the name exactly
		// as given.
		config.SSID = "wt".equals(mode) ? "\"" + ssid + "\"" : ssid;
		if (type == 3) {
			config.preSharedKey = "\"" + password + "\"";
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
			config.status = WifiConfiguration.Status.ENABLED;
		}
		return config;
	}

	public void addNetwork(WifiConfiguration config) {
		int id = mWifiManager.addNetwork(config);
		mWifiManager.enableNetwork(id, true);
	}
}
