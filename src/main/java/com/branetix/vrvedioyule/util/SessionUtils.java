/*
 * Static setters and getters over the application's UserSession, keyed by VrDevice constants, with
 * every value held as a string. IMEI, server address, local address and device each have both a
 * getter and a setter; the client flag and login time are only written here.
 */
package com.branetix.vrvedioyule.util;

import com.branetix.vrvedioyule.application.BaseApplication;
import com.branetix.vrvedioyule.entity.VrDevice;

/**
 * 本机会话信息，存于 BaseApplication 的 UserSession，键为 VrDevice 的常量
 */
public class SessionUtils {

	public static String getIMEI() {
		return BaseApplication.getInstance().getUserSession().get(VrDevice.IMEI);
	}

	public static void setIMEI(String imei) {
		BaseApplication.getInstance().getUserSession().put(VrDevice.IMEI, imei);
	}

	public static String getServerIPaddress() {
		return BaseApplication.getInstance().getUserSession().get(VrDevice.SERVERIPADDRESS);
	}

	public static void setServerIPaddress(String ip) {
		BaseApplication.getInstance().getUserSession().put(VrDevice.SERVERIPADDRESS, ip);
	}

	public static String getLocalIPaddress() {
		return BaseApplication.getInstance().getUserSession().get(VrDevice.IPADDRESS);
	}

	public static void setLocalIPaddress(String ip) {
		BaseApplication.getInstance().getUserSession().put(VrDevice.IPADDRESS, ip);
	}

	public static String getDevice() {
		return BaseApplication.getInstance().getUserSession().get(VrDevice.DEVICE);
	}

	public static void setDevice(String device) {
		BaseApplication.getInstance().getUserSession().put(VrDevice.DEVICE, device);
	}

	public static void setIsClient(boolean isClient) {
		// String.valueOf writes "true" or "false", so a reader of ISCLIENT gets text to parse, not
		// a boolean.
		BaseApplication.getInstance().getUserSession().put(VrDevice.ISCLIENT, String.valueOf(isClient));
	}

	public static void setLoginTime(String loginTime) {
		BaseApplication.getInstance().getUserSession().put(VrDevice.LOGINTIME, loginTime);
	}
}
