/*
 * Passes straight through to Toast.makeText and returns the toast unshown, so callers still call
 * show().
 */
package com.branetix.bluetooth.activity.setting.util;

import android.content.Context;
import android.widget.Toast;

public class MyToast {

	public static Toast makeText(Context context, CharSequence text, int duration) {
		return Toast.makeText(context, text, duration);
	}
}
