/*
 * Stand-in for the push service SDK's JPushInterface, which no registry serves. It keeps the
 * alias and the stopped flag in memory and logs each call; no push server is reached.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

import java.util.Set;

public class JPushInterface {
	private static final String TAG = "JPushInterface";
	private static boolean debugMode;
	private static boolean stopped;
	private static String alias;

	public static void setDebugMode(boolean debug) {
		debugMode = debug;
	}

	public static void init(Context context) {
		stopped = false;
		Log.i(TAG, "init, debug " + debugMode);
	}

	public static boolean isPushStopped(Context context) {
		return stopped;
	}

	public static void resumePush(Context context) {
		stopped = false;
		Log.i(TAG, "resumePush");
	}

	public static void stopPush(Context context) {
		stopped = true;
		Log.i(TAG, "stopPush");
	}

	public static void setAliasAndTags(Context context, String newAlias, Set<String> newTags, Object callback) {
		alias = newAlias;
		Log.i(TAG, "alias " + alias + ", tags " + newTags);
	}

	/** The alias last set, "" after it was cleared, null before any. */
	public static String getAlias() {
		return alias;
	}

	public static void setDefaultPushNotificationBuilder(BasicPushNotificationBuilder builder) {
		Log.i(TAG, "default notification builder");
	}

	public static void setPushNotificationBuilder(Integer id, BasicPushNotificationBuilder builder) {
		Log.i(TAG, "notification builder " + id);
	}
}
