/*
 * Simulates the phone side of each test. The constructor grants permissions and switches Bluetooth
 * LE on, and launch() starts an activity from a launcher intent. settle() repeatedly idles the
 * main looper and then carries out what the app asked for: it creates and starts services, pushes
 * activities onto a back stack kept by hand, and destroys finished ones while resuming the screen
 * below. Tests inspect the stack and services fields directly. shutdown() must end every test; it
 * closes everything and resets the app's statics through reflection. screen() renders an
 * activity's visible text.
 */
package com.branetix.vrvedioyule;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What the device does for the app under Robolectric: a headset with Bluetooth LE on, it grants
 * the manifest's permissions as an install does, and runs the activities and services the app starts, keeping a back stack.
 */
public class Device {
	/**
	 * The single Robolectric application. Every system-service shadow used here belongs to it.
	 */
	public final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Back stack from the bottom up. The last controller is the resumed top screen.
	 */
	public final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	/**
	 * One instance per service class, built on the first start request and reused for later ones.
	 */
	public final Map<Class<?>, Service> services = new HashMap<>();

	public Device() throws Exception {
		// Grants every permission the manifest requests, so the app's permission checks pass
		// without a prompt.
		String[] permissions = app.getPackageManager().getPackageInfo(app.getPackageName(),
				PackageManager.GET_PERMISSIONS).requestedPermissions;
		shadowOf(app).grantPermissions(permissions);
		// the headset has Bluetooth LE, switched on
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		shadowOf(android.bluetooth.BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
	}

	public <T extends Activity> T launch(Class<T> launcher) {
		// The intent has a component but no package, so start() keeps the requested class instead
		// of swapping in the first launcher.
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		start(intent.setClass(app, launcher));
		settle();
		// The cast gives null when the stack is empty, and throws ClassCastException if some other
		// screen ended up on top.
		return launcher.cast(top());
	}

	public Activity top() {
		// null once every screen has finished.
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	/** Runs the main looper for a while of device time, then whatever the app started. */
	public Activity run(Duration time) {
		// idleFor advances the clock and runs the tasks due within that window, so delayed posts
		// fire as they would on a device.
		shadowOf(Looper.getMainLooper()).idleFor(time);
		return settle();
	}

	/** Runs the main looper, the started services and activities, and the finishing ones. */
	@SuppressWarnings("unchecked")
	public Activity settle() {
		ShadowApplication shadow = shadowOf(app);
		// At most 20 rounds, each handling what the round before started. The loop stops at the
		// first round that changes nothing, and any start still queued after 20 rounds is left
		// pending.
		for (int round = 0; round < 20; round++) {
			shadowOf(Looper.getMainLooper()).idle();
			boolean changed = false;
			Intent intent;
			while ((intent = shadow.getNextStartedService()) != null) {
				changed = true;
				// A start request for a running service reaches the existing instance, so
				// onStartCommand runs again on the same object. The start id passed is the number
				// of service classes created so far.
				Class<? extends Service> type = (Class<? extends Service>) load(intent);
				Service service = services.get(type);
				if (service == null) {
					service = Robolectric.buildService(type, intent).create().get();
					services.put(type, service);
				}
				service.onStartCommand(intent, 0, services.size());
			}
			while ((intent = shadow.getNextStartedActivity()) != null) {
				changed = true;
				// Only intents naming a class of this app are started. Others, such as system
				// settings, are taken from the queue and dropped.
				if (intent.getComponent() != null && app.getPackageName().equals(intent.getComponent().getPackageName())) {
					start(intent);
				}
			}
			// Walks from the top down, so removing an entry does not shift the entries still to be
			// checked.
			for (int i = stack.size() - 1; i >= 0; i--) {
				if (stack.get(i).get().isFinishing()) {
					changed = true;
					// Only a finished top screen was resumed, so only it needs pausing. The screen
					// it uncovers is then restarted and resumed, as after pressing back.
					boolean wasTop = i == stack.size() - 1;
					close(stack.remove(i), wasTop);
					if (wasTop && !stack.isEmpty()) {
						stack.get(stack.size() - 1).restart().start().resume();
					}
				}
			}
			if (!changed) {
				break;
			}
		}
		return top();
	}

	@SuppressWarnings("unchecked")
	private void start(Intent intent) {
		// A launch intent with this package and the launcher category is pointed at the first
		// launcher in manifest order.
		if (app.getPackageName().equals(intent.getPackage()) && intent.hasCategory(Intent.CATEGORY_LAUNCHER)) {
			intent.setClassName(app, launcherInManifestOrder());
		}
		Class<? extends Activity> type = (Class<? extends Activity>) load(intent);
		// With CLEAR_TOP, the first entry of the same class and every entry above it are
		// destroyed, and then a new instance is pushed.
		if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
			for (int i = 0; i < stack.size(); i++) {
				if (stack.get(i).get().getClass() == type) {
					closeFrom(i);
					break;
				}
			}
		}
		// Pausing the old screen, creating and resuming the new one, and only then stopping the
		// old one follows the platform's order for forward navigation.
		ActivityController<? extends Activity> previous = stack.isEmpty() ? null : stack.get(stack.size() - 1);
		if (previous != null) {
			previous.pause();
		}
		stack.add(Robolectric.buildActivity(type, intent).setup());
		if (previous != null) {
			previous.stop();
		}
	}

	/**
	 * The package's launch intent names the first launcher of the manifest on a device; Robolectric
	 * names the first by class name.
	 */
	private String launcherInManifestOrder() {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		List<String> launchers = new ArrayList<>();
		// Every activity that answers the launcher intent, in whatever order the package manager
		// returns them.
		for (android.content.pm.ResolveInfo info : app.getPackageManager().queryIntentActivities(main, 0)) {
			launchers.add(info.activityInfo.name);
		}
		try {
			// The first of them in the manifest's activity order wins. If the manifest lists X
			// before Y and both are launchers, X is chosen even when the query put Y first.
			for (android.content.pm.ActivityInfo activity : app.getPackageManager().getPackageInfo(app.getPackageName(),
					PackageManager.GET_ACTIVITIES).activities) {
				if (launchers.contains(activity.name)) {
					return activity.name;
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
		// Reached only when the package declares no launcher activity.
		return null;
	}

	/** Closes the activities from stack position i up, the top one first. */
	private void closeFrom(int i) {
		// Only the topmost screen was resumed and needs pausing and stopping. The ones below were
		// already stopped by start(), so they are only destroyed.
		boolean top = true;
		while (stack.size() > i) {
			close(stack.remove(stack.size() - 1), top);
			top = false;
		}
	}

	private static void close(ActivityController<? extends Activity> controller, boolean resumed) {
		if (resumed) {
			controller.pause().stop();
		}
		controller.destroy();
	}

	private Class<?> load(Intent intent) {
		try {
			// Needs an explicit component; an intent without one throws NullPointerException here.
			return Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Ends the app as a process ends: closes its screens and services and gives the statics the
	 * values a new process starts with, so the next test's Application starts afresh.
	 */
	public void shutdown() throws Exception {
		// Screens close before services. Services get onDestroy called directly, since no
		// controller holds them.
		closeFrom(0);
		for (Service service : services.values()) {
			service.onDestroy();
		}
		// Closes the UDP thread's socket so the next test's instance can open its own.
		Object udp = get(com.branetix.vrvedioyule.socket.UDPSocketThread.class, "instance");
		if (udp != null) {
			((java.net.DatagramSocket) get(udp, "socket")).close();
		}
		// Closes the open database before the static instance is cleared.
		Object db = get(com.branetix.bluetooth.util.DBHelper.class, "mInstance");
		if (db != null) {
			((com.branetix.bluetooth.util.DBHelper) db).close();
		}
		// Each row holds a class, a static field name and the value to restore. List fields get
		// new empty lists instead of being cleared, so a list a test still holds keeps its
		// contents.
		for (Object[] field : new Object[][] {
				{com.branetix.vrvedioyule.application.BaseApplication.class, "instance", null},
				{com.branetix.vrvedioyule.application.BaseApplication.class, "isAutoLogin", false},
				{com.branetix.vrvedioyule.application.BaseApplication.class, "isVoiceExist", true},
				{com.branetix.vrvedioyule.application.BaseApplication.class, "isFirstTime", false},
				{com.branetix.vrvedioyule.util.WifiUtils.class, "instance", null},
				{com.branetix.vrvedioyule.socket.UDPSocketThread.class, "instance", null},
				{com.haijing.highglass.HmdCtrl.class, "videoState", (byte) 1},
				{com.branetix.bluetooth.util.DBHelper.class, "mInstance", null},
				{com.branetix.bluetooth.util.BleDevicesScanlnfo.class, "mDeviceConnecting", false},
				{com.branetix.bluetooth.util.BluetoothLeClass.class, "isPlaySound", true},
				{com.branetix.bluetooth.util.ScannerBle.class, "mWaitingTime", 8000},
				{com.branetix.bluetooth.util.MainServer.class, "flag", true},
				{com.branetix.bluetooth.util.MainServer.class, "scannerBle", null},
				{com.branetix.bluetooth.util.ViewGrops.class, "mDeleteReceiver", null},
				{com.branetix.bluetooth.activity.DevicesMainActivity.class, "scannerBle", null},
				{com.branetix.bluetooth.activity.DevicesMainActivity.class, "adresses", new ArrayList<>()},
				{com.branetix.bluetooth.activity.DevicesMainActivity.class, "deviceInfos", new ArrayList<>()},
				{com.branetix.bluetooth.activity.DevicesMainActivity.class, "dbList", new ArrayList<>()},
				{com.branetix.bluetooth.activity.DevicesSettingActivity.class, "mBleDevicesScanlnfo", null},
				{com.branetix.bluetooth.activity.setting.SearchBleDeviceActivity.class, "deviceInfos", null},
				{com.branetix.bluetooth.activity.setting.SearchBleDeviceActivity.class, "scannerBle", null},
				{com.branetix.bluetooth.activity.setting.SearchBleDeviceActivity.class, "mMainHandler", null}}) {
			// getDeclaredField finds only fields declared on that exact class. set(null, ...)
			// works because every listed field is static.
			java.lang.reflect.Field f = ((Class<?>) field[0]).getDeclaredField((String) field[1]);
			f.setAccessible(true);
			f.set(null, field[2]);
		}
	}

	/** Waits up to 3 s for every thread running code of the named class to end; false if one still runs. */
	public static boolean threadsEnd(String className) throws InterruptedException {
		// 61 checks 50 ms apart, about 3 s in all, before giving up.
		for (int i = 0; i <= 60; i++) {
			// Matches by class-name prefix, so a name like Foo also matches Foo$1 and FooBar.
			if (Thread.getAllStackTraces().values().stream().noneMatch(frames -> java.util.Arrays.stream(frames)
					.anyMatch(frame -> frame.getClassName().startsWith(className)))) {
				return true;
			}
			Thread.sleep(50);
		}
		return false;
	}

	private static Object get(Object owner, String name) throws Exception {
		// A Class owner means a static field, read with a null receiver. Any other owner is
		// searched on its runtime class only, not on its superclasses.
		Class<?> type = owner instanceof Class ? (Class<?>) owner : owner.getClass();
		java.lang.reflect.Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner instanceof Class ? null : owner);
	}

	/** The text a person sees on the activity's screen, one view a line. */
	public static String screen(Activity activity) {
		StringBuilder out = new StringBuilder(activity.getClass().getName()).append('\n');
		describe(activity.getWindow().getDecorView(), out);
		return out.toString();
	}

	private static void describe(View view, StringBuilder out) {
		// Views that are invisible or gone are skipped, together with all their children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Text views with empty text print nothing.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append("  ").append(view.getClass().getSimpleName()).append(": ")
					.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ImageView) {
			// Resource ids of the app carry 0x7f in their top byte, so only those get an entry
			// name. For example, 0x7f0a0012 >>> 24 is 0x7f, while View.NO_ID, which is -1, gives
			// 0xff and prints a bare ImageView.
			out.append("  ImageView").append(view.getId() >>> 24 == 0x7f ? ": " + view.getResources().getResourceEntryName(view.getId()) : "").append('\n');
		}
		// Adapter views report their item count, or 0 without an adapter, and their child views
		// are not walked.
		if (view instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) view;
			out.append("  ").append(view.getClass().getSimpleName()).append(": ")
					.append(list.getAdapter() == null ? 0 : list.getAdapter().getCount()).append(" items\n");
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				describe(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
