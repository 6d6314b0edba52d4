/*
 * Tests the Wi-Fi setup screen reached from home. Saving stores the name and password in the
 * IdCode preferences and broadcasts a restart of the search. Blank input is refused, clear removes
 * only those two entries, and cancel closes the screen. open() launches home only when no screen
 * is up, so a test can reopen the screen after it closed itself and read back what was saved.
 */
package com.branetix.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.branetix.bluetooth.activity.DevicesMainActivity;
import com.branetix.bluetooth.activity.setting.WifiInitActivity;
import com.branetix.vrvedioyule.Device;
import com.branetix.vrvedioyule.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WifiSetupTest {
	final Device device = new Device();
	/**
	 * The IdCode preferences the screen writes to, opened with mode 0, which is MODE_PRIVATE.
	 */
	SharedPreferences ids;

	public WifiSetupTest() throws Exception {
		// Opened in the constructor because it needs device.app, and field initialisers run before
		// it.
		ids = device.app.getSharedPreferences("IdCode", 0);
	}

	@After
	public void tearDown() throws Exception {
		device.shutdown();
	}

	private Activity open() {
		// Reuses whatever screen is on top, which is home again after the setup screen closed
		// itself, instead of launching a second home.
		if (device.top() == null) {
			device.launch(DevicesMainActivity.class);
		}
		device.top().findViewById(R.id.act_setting_wifi_init).performClick();
		device.settle();
		assertTrue(device.top() instanceof WifiInitActivity);
		return device.top();
	}

	private void enter(Activity screen, String name, String pwd, int button) {
		((EditText) screen.findViewById(R.id.activity_wifi_name)).setText(name);
		((EditText) screen.findViewById(R.id.activity_wifi_pwd)).setText(pwd);
		// Settles after the press, so any finish, toast or broadcast the button causes has already
		// happened.
		screen.findViewById(button).performClick();
		device.settle();
	}

	private long searches() {
		// Robolectric keeps every broadcast sent by the application, so this counts all
		// search-start broadcasts in the test.
		return shadowOf(device.app).getBroadcastIntents().stream()
				.map(Intent::getAction).filter("START_SEARCH_WIFI_ACTION"::equals).count();
	}

	@Test
	public void nameAndPasswordAreSavedAndTheSearchRestarts() {
		Activity screen = open();
		enter(screen, "hall", "secret1", R.id.activity_wifi_btn_sure);
		assertEquals("hall", ids.getString("wifiName", null));
		assertEquals("secret1", ids.getString("wifiPwd", null));
		assertEquals(1, searches());
		assertTrue(screen.isFinishing());
		screen = open();
		assertEquals("hall", ((EditText) screen.findViewById(R.id.activity_wifi_name)).getText().toString());
		assertEquals("secret1", ((EditText) screen.findViewById(R.id.activity_wifi_pwd)).getText().toString());
	}

	@Test
	public void bothNameAndPasswordAreNeeded() {
		Activity screen = open();
		// A password of a single space must count as empty, as must an empty name.
		for (String[] input : new String[][] {{"hall", " "}, {"", "secret1"}}) {
			ShadowToast.reset();
			enter(screen, input[0], input[1], R.id.activity_wifi_btn_sure);
			assertEquals("Wifi名或密码为空，请重新输入", ShadowToast.getTextOfLatestToast());
		}
		// Nothing is saved, no search is broadcast, and the screen stays open.
		assertFalse(screen.isFinishing());
		assertEquals(0, searches());
		assertFalse(ids.contains("wifiName") || ids.contains("wifiPwd"));
	}

	@Test
	public void clearRemovesNameAndPasswordOnlyAndCancelCloses() {
		// barCodeId is stored as well, to show that clear removes only the name and the password.
		ids.edit().putString("wifiName", "hall").putString("wifiPwd", "secret1").putString("barCodeId", "42").commit();
		Activity screen = open();
		enter(screen, "hall", "secret1", R.id.activity_wifi_btn_clear);
		assertNull(ids.getString("wifiName", null));
		assertNull(ids.getString("wifiPwd", null));
		assertEquals("42", ids.getString("barCodeId", null));
		assertEquals("清空成功", ShadowToast.getTextOfLatestToast());
		// Cancel closes the screen without saving the newly typed values and without starting a
		// search.
		enter(screen, "other", "pwd", R.id.activity_wifi_btn_cancel);
		assertTrue(screen.isFinishing());
		assertFalse(ids.contains("wifiName"));
		assertEquals(0, searches());
	}
}
