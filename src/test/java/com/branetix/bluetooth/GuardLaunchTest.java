/*
 * Checks app start-up and the home screen. The welcome screen opens the guide on the first launch
 * and home on later ones. Home starts the service and the scan, places tags on their saved tiles,
 * its buttons lead to their screens, and it closes when Bluetooth is unsupported. Each test
 * creates its own Device, which tearDown shuts down.
 */
package com.branetix.bluetooth;

import static com.branetix.bluetooth.BindTagTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import com.branetix.bluetooth.activity.DevicesMainActivity;
import com.branetix.bluetooth.activity.GuideViewActivity;
import com.branetix.bluetooth.activity.WelcomeActivity;
import com.branetix.bluetooth.activity.setting.*;
import com.branetix.bluetooth.util.DBHelper;
import com.branetix.bluetooth.util.MainServer;
import com.branetix.vrvedioyule.Device;
import com.branetix.vrvedioyule.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothAdapter;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class GuardLaunchTest {
	/**
	 * Assigned by each test. A test that never assigns it makes tearDown throw a
	 * NullPointerException.
	 */
	Device device;

	@After
	public void tearDown() throws Exception {
		device.shutdown();
	}

	@Test
	public void firstLaunchShowsTheGuideThenHomeLaterLaunchesGoHome() throws Exception {
		device = new Device();
		device.app.getApplicationInfo().targetSdkVersion = Build.VERSION_CODES.N;
		device.launch(WelcomeActivity.class);
		// The welcome screen moves on after a delay. 1.5 s of device time is enough for it to open
		// the guide on this first run.
		assertTrue(device.run(Duration.ofMillis(1500)) instanceof GuideViewActivity);
		device.top().findViewById(R.id.guide_start).performClick();
		assertTrue(device.settle() instanceof DevicesMainActivity);
		// A second launch skips the guide and goes straight home.
		device.launch(WelcomeActivity.class);
		assertTrue(device.run(Duration.ofMillis(1500)) instanceof DevicesMainActivity);
		// Leaving a welcome screen with back must add no screen. After its delay would have run
		// out, the stack size must equal the size recorded before it.
		int screens = device.stack.size();
		device.launch(WelcomeActivity.class).onBackPressed();
		device.settle();
		device.run(Duration.ofMillis(1500));
		assertEquals(screens, device.stack.size());
	}

	@Test
	public void homeStartsTheServiceAndTheScanShowsPlacedTagsAndItsButtonsOpenTheirScreens() throws Exception {
		device = new Device();
		bound(A, R.drawable.green_bg);
		// Saves the bound tag at layout slot 3, so home must show it on tile 3 and not on the
		// first tile.
		DBHelper.getInstance(device.app, "devices.db").updateLayoutPosition(3, A);
		DevicesMainActivity home = device.launch(DevicesMainActivity.class);
		assertNotNull(device.services.get(MainServer.class));
		// A registered LE scan callback shows that home has started scanning.
		assertNotNull(shadowOf(BluetoothAdapter.getDefaultAdapter()).getSingleLeScanCallback());
		assertEquals(A, tile(device, 3).mBleDevicesScanlnfo.getDv_Adress());
		// Buttons and screens pair by index. The last button has no screen class, and it must open
		// the system settings instead.
		int[] buttons = { R.id.act_setting_search, R.id.act_setting_center, R.id.act_setting_wifi_init,
				R.id.act_setting_code_init, R.id.act_setting_app_manage, R.id.act_setting_setup };
		Class<?>[] screens = { SearchBleDeviceActivity.class, SettingButtonActivity.class, WifiInitActivity.class,
				CodeInitActivity.class, AppManageActivity.class };
		for (int i = 0; i < buttons.length; i++) {
			home.findViewById(buttons[i]).performClick();
			// Reads the application's queue of started activities directly, without settling, so
			// each click's intent is checked before anything starts it.
			Intent started = shadowOf(device.app).getNextStartedActivity();
			if (i < screens.length) {
				assertEquals(screens[i].getName(), started.getComponent().getClassName());
			} else {
				assertEquals(Settings.ACTION_SETTINGS, started.getAction());
			}
		}
	}

	@Test
	public void withoutBluetoothTheHomeScreenCloses() throws Exception {
		device = new Device();
		// Set before the activity exists, because home checks for Bluetooth support while it is
		// being created.
		ShadowBluetoothAdapter.setIsBluetoothSupported(false);
		// finished in onCreate, a device goes straight to onDestroy
		DevicesMainActivity home = Robolectric.buildActivity(DevicesMainActivity.class).create().destroy().get();
		assertTrue(home.isFinishing());
	}
}
