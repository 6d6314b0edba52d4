/*
 * Plain holder of a version name and a download url, both null until set; no logic or validation
 * lives here.
 */
package com.branetix.bluetooth.util;

/**
 * The "version" object of the update check.
 */
public class Version {
	private String versionName;
	private String url;

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
