/*
 * Stand-in for the update SDK, which no registry serves. There is no update server here, so the
 * check finds no update and reports itself complete.
 */
package com.baidu.autoupdatesdk;

import android.content.Context;
import android.util.Log;

public class BDAutoUpdateSDK {
	public static void uiUpdateAction(Context context, UICheckUpdateCallback callback) {
		Log.i("BDAutoUpdateSDK", "no update server: check complete");
		callback.onCheckComplete();
	}
}
