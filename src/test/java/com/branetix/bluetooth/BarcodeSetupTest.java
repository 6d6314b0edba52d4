/*
 * Tests the barcode screen reached from the home settings. A code of digits is saved to
 * "barCodeId" in the "IdCode" preferences and set as the JPush alias, anything else is refused
 * with a toast, clear removes every IdCode entry, and cancel closes the screen. ids reads those
 * preferences directly to check what was stored.
 */
package com.branetix.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.branetix.bluetooth.activity.DevicesMainActivity;
import com.branetix.bluetooth.activity.setting.CodeInitActivity;
import com.branetix.vrvedioyule.Device;
import com.branetix.vrvedioyule.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.jpush.android.api.JPushInterface;

@RunWith(RobolectricTestRunner.class)
public class BarcodeSetupTest {
	final Device device = new Device();
	SharedPreferences ids;

	public BarcodeSetupTest() throws Exception {
		// This runs after the field initializer has created device, so device.app is ready.
		ids = device.app.getSharedPreferences("IdCode", 0);
	}

	@After
	public void tearDown() throws Exception {
		device.shutdown();
	}

	private Activity open() {
		// Home is launched only the first time. Later calls click the entry on whatever screen is
		// on top, so the last code screen must already have closed.
		if (device.top() == null) {
			device.launch(DevicesMainActivity.class);
		}
		device.top().findViewById(R.id.act_setting_code_init).performClick();
		device.settle();
		assertTrue(device.top() instanceof CodeInitActivity);
		return device.top();
	}

	private void enter(Activity screen, String code, int button) {
		((EditText) screen.findViewById(R.id.activity_code_et)).setText(code);
		screen.findViewById(button).performClick();
		device.settle();
	}

	@Test
	public void digitsAreSavedAsBarcodeAndPushAlias() {
		Activity screen = open();
		// Surrounding spaces are expected to be trimmed before the digits are saved.
		enter(screen, " 20160815 ", R.id.activity_code_btn_sure);
		assertEquals("20160815", ids.getString("barCodeId", null));
		assertEquals("20160815", JPushInterface.getAlias());
		assertTrue(screen.isFinishing());
		assertTrue(ShadowToast.showedToast("恭喜您，您已保存条形码"));
		TextView shown = open().findViewById(R.id.activity_code_tv);
		assertEquals("条形码 ：20160815", shown.getText().toString());
	}

	@Test
	public void aLetterOrSymbolAnywhereIsRefused() {
		ids.edit().putString("barCodeId", "1").commit();
		Activity screen = open();
		// A letter inside, a leading capital, a trailing symbol, a decimal point and a full-width
		// parenthesis are each refused with the same toast, leaving the stored "1" untouched.
		for (String code : new String[] {"12a34", "A1234", "1234#", "12.34", "12（34"}) {
			ShadowToast.reset();
			enter(screen, code, R.id.activity_code_btn_sure);
			assertEquals(code, "条形码包含字母或者非法字符", ShadowToast.getTextOfLatestToast());
			assertFalse(screen.isFinishing());
		}
		assertEquals("1", ids.getString("barCodeId", null));
	}

	@Test
	public void clearEmptiesTheCodesAndCancelCloses() {
		ids.edit().putString("barCodeId", "42").putString("wifiName", "hall").commit();
		Activity screen = open();
		// Clear ignores the typed text, empties the whole IdCode file including wifiName, and
		// hides the code label.
		enter(screen, "77", R.id.activity_code_btn_clear);
		assertTrue(ids.getAll().isEmpty());
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.activity_code_tv).getVisibility());
		assertEquals("清空成功", ShadowToast.getTextOfLatestToast());
		// Cancel closes back to home without saving the typed 77.
		enter(screen, "77", R.id.activity_code_btn_cancel);
		assertTrue(screen.isFinishing());
		assertTrue(device.top() instanceof DevicesMainActivity);
		assertTrue(ids.getAll().isEmpty());
	}
}
