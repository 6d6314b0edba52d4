/*
 * Tests the bottom bar on a tile's settings screen. Its buttons lead to search, feedback and home,
 * and its no-alarm button toggles "IsNoAlert" in the "AlertMode" preferences. Tags are added
 * through CommandCentreTest.tag, and openTileSettings unwinds to the saved home screen before each
 * route, so every route starts from the same stack.
 */
package com.branetix.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.widget.EditText;

import com.branetix.bluetooth.activity.DevicesMainActivity;
import com.branetix.bluetooth.activity.DevicesSettingActivity;
import com.branetix.bluetooth.activity.FeedBackActivity;
import com.branetix.bluetooth.activity.setting.SearchBleDeviceActivity;
import com.branetix.bluetooth.util.BleDevicesScanlnfo;
import com.branetix.vrvedioyule.Device;
import com.branetix.vrvedioyule.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BottomBarTest {
	final Device device = new Device();
	Activity home;

	public BottomBarTest() throws Exception {
	}

	@After
	public void tearDown() throws Exception {
		device.shutdown();
	}

	/** Back to the home screen, then a tap on the first tile opens its settings, which hold the bar. */
	private void openTileSettings() {
		// Finishes screens from the top down until home is on top again.
		while (device.top() != home) {
			device.top().finish();
			device.settle();
		}
		((ViewGroup) home.findViewById(R.id.viewGrops)).getChildAt(0).performClick();
		device.settle();
		assertTrue(device.top() instanceof DevicesSettingActivity);
	}

	private void click(int id) {
		device.top().findViewById(id).performClick();
		device.settle();
	}

	@Test
	public void barItemsNavigateThroughTheHomeScreen() throws Exception {
		home = device.launch(DevicesMainActivity.class);
		CommandCentreTest.tag(device, "00:11:22:33:44:50");
		// Each row pairs a bar button with the screen expected on top after the tap.
		Object[][] routes = {{R.id.add, SearchBleDeviceActivity.class}, {R.id.about_us, FeedBackActivity.class},
				{R.id.main, DevicesMainActivity.class}};
		for (Object[] route : routes) {
			openTileSettings();
			click((Integer) route[0]);
			assertEquals(route[1], device.top().getClass());
			// Home must be the only screen left after main. After the other buttons, the stack is
			// home plus the new screen, so the settings screen itself has closed.
			assertEquals(home == device.top() ? 1 : 2, device.stack.size());
		}
	}

	@Test
	public void muteSilencesEveryAlertingTagAndUnmuteRaisesNone() throws Exception {
		home = device.launch(DevicesMainActivity.class);
		BleDevicesScanlnfo a = CommandCentreTest.tag(device, "00:11:22:33:44:50");
		BleDevicesScanlnfo b = CommandCentreTest.tag(device, "00:11:22:33:44:51");
		openTileSettings();
		a.setIsAlert(true);
		b.setIsAlert(true);
		device.settle();
		assertTrue(a.isPlaySound());
		SharedPreferences mode = device.app.getSharedPreferences("AlertMode", 0);
		click(R.id.noAlarm);
		assertTrue(mode.getBoolean("IsNoAlert", false));
		// Muting must clear the alert on every tag, stop the sound, and keep the settings screen
		// open.
		assertFalse(a.getIsAlert() || b.getIsAlert() || a.isPlaySound());
		assertTrue(device.top() instanceof DevicesSettingActivity);
		b.setIsAlert(true);
		// Unmuting flips the flag back but leaves b's new alert as it is, neither raising nor
		// clearing tags.
		click(R.id.noAlarm);
		assertFalse(mode.getBoolean("IsNoAlert", true));
		assertTrue(b.getIsAlert());
	}

	@Test
	public void feedbackRefusesEmptyTextAndThanksForText() throws Exception {
		Activity feedback = device.launch(FeedBackActivity.class);
		// Empty text must be refused with a prompt while the screen stays open; any text gets
		// thanks and closes the screen.
		click(R.id.submit_button);
		assertEquals("请输入您的意见", ShadowToast.getTextOfLatestToast());
		assertFalse(feedback.isFinishing());
		((EditText) feedback.findViewById(R.id.feedback_content_edit)).setText("很好");
		click(R.id.submit_button);
		assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
		assertTrue(feedback.isFinishing());
	}
}
