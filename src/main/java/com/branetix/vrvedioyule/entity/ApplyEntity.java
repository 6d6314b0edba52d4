/*
 * Plain holder for one app entry's display name, package name and icon, filled through setters;
 * ApplyGridAdapter reads the icon and name for its cells.
 */
package com.branetix.vrvedioyule.entity;

import android.graphics.drawable.Drawable;

/**
 * 应用列表中的一项：名称、包名、图标
 */
public class ApplyEntity {
	private String appName;
	private String pakageName;
	private Drawable icon;

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getPakageName() {
		return pakageName;
	}

	public void setPakageName(String pakageName) {
		this.pakageName = pakageName;
	}

	public Drawable getIcon() {
		return icon;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}
}
