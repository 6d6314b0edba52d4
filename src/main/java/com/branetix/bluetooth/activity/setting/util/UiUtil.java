package com.branetix.bluetooth.activity.setting.util;

import android.content.Context;
import android.widget.Toast;

public class UiUtil {

	/** Shown when a command finds no bound, connected tag. */
	public static void ToastBleDevicesScanlnfoError(Context context) {
		MyToast.makeText(context, "用户您好，非常抱歉，您需要先绑定后，才能查看此内容", Toast.LENGTH_SHORT).show();
	}
}
