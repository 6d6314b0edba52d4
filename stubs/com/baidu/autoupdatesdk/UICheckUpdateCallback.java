/*
 * Stand-in for the update SDK's callback interface, which no registry serves.
 */
package com.baidu.autoupdatesdk;

public interface UICheckUpdateCallback {
	void onCheckComplete();
}
