/*
 * Checks two helpers: the version parser that reads an update reply, and the progress dialog shown
 * while checking. The parser must map the nested version object, return null for a body that is
 * not JSON, and throw when the JSON has no version entry. The dialog must show its message and
 * hide its loading image while its window has no focus.
 */
package com.branetix.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.branetix.bluetooth.activity.FeedBackActivity;
import com.branetix.bluetooth.util.CustomProgressDialog;
import com.branetix.bluetooth.util.Version;
import com.branetix.bluetooth.util.VersionParser;
import com.branetix.vrvedioyule.Device;
import com.branetix.vrvedioyule.R;

import org.json.JSONException;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParserDialogTest {
	final Device device = new Device();

	public ParserDialogTest() throws Exception {
	}

	@After
	public void tearDown() throws Exception {
		device.shutdown();
	}

	@Test
	public void versionParserMapsTheVersionObject() throws Exception {
		Version v = new VersionParser().parseJSON("{\"version\":{\"versionName\":\"2.1\",\"url\":\"http://127.0.0.1/guard.apk\"}}");
		assertEquals("2.1", v.getVersionName());
		assertEquals("http://127.0.0.1/guard.apk", v.getUrl());
		// A body that is not JSON gives null, while valid JSON without a version entry throws.
		// Callers must handle both outcomes.
		assertNull(new VersionParser().parseJSON("<html>busy</html>"));
		assertThrows(JSONException.class, () -> new VersionParser().parseJSON("{\"code\":1}"));
	}

	@Test
	public void progressDialogShowsItsMessage() {
		// The dialog needs an activity context, and the feedback screen is launched only to supply
		// one.
		CustomProgressDialog dialog = new CustomProgressDialog(device.launch(FeedBackActivity.class));
		dialog.setMessage("正在检查更新");
		dialog.show();
		assertTrue(dialog.isShowing());
		assertEquals("正在检查更新", ((TextView) dialog.findViewById(R.id.id_tv_loadingmsg)).getText().toString());
		// Losing window focus hides the loading image, and regaining it shows the image again.
		dialog.onWindowFocusChanged(false);
		assertEquals(View.GONE, dialog.findViewById(R.id.loadingImageView).getVisibility());
		dialog.onWindowFocusChanged(true);
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.loadingImageView).getVisibility());
	}
}
