/*
 * Tests the home screen's tiles. A tap silences an alerting tag or else opens its settings, and a
 * long press disables and re-enables the tag. The settings screen stores switch and seek-bar
 * changes on the tag and in the devices table, the picture screen changes the tag's colour, and
 * delete empties the slot. It also checks that settings for an unconnected tag are shown but
 * locked, and that closing home screens unregisters the tiles' delete receiver. Database values
 * are read with column(), keyed by address.
 */
package com.branetix.bluetooth;

import static com.branetix.bluetooth.BindTagTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothGatt;
import android.os.Environment;
import android.widget.SeekBar;

import com.branetix.bluetooth.activity.DevicesMainActivity;
import com.branetix.bluetooth.activity.DevicesSettingActivity;
import com.branetix.bluetooth.activity.SettingTwo;
import com.branetix.bluetooth.util.BleDevicesScanlnfo;
import com.branetix.bluetooth.util.Constant;
import com.branetix.bluetooth.util.DBHelper;
import com.branetix.bluetooth.util.MainImageView;
import com.branetix.bluetooth.util.ViewGrops;
import com.branetix.vrvedioyule.Device;
import com.branetix.vrvedioyule.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class TileTest {
	Device device;

	@After
	public void tearDown() throws Exception {
		device.shutdown();
	}

	/**
	 * The default of -1 makes a missing extra fail the comparison against any real id or index.
	 */
	void assertSettings(Activity top, int id, int index) {
		assertTrue(top instanceof DevicesSettingActivity);
		assertEquals(id, top.getIntent().getIntExtra("id", -1));
		assertEquals(index, top.getIntent().getIntExtra("index", -1));
	}

	@Test
	public void aTapSilencesAnAlertingTileElseOpensItsSettingsALongPressDisablesAndReenables() throws Exception {
		device = new Device();
		bound(A, R.drawable.green_bg, "alertMode");
		device.launch(DevicesMainActivity.class);
		BluetoothGatt gatt = connect(device, A);
		MainImageView tile = tile(device, 0);
		BleDevicesScanlnfo tag = tile.mBleDevicesScanlnfo;
		shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, chr(Constant.UUID_KEY_INTERRUPT));
		device.settle();
		assertTrue(tag.isPlaySound());
		// The first tap only ends the alert and the sound, and no screen opens.
		tile.performClick();
		assertFalse(tag.getIsAlert());
		assertFalse(tag.isPlaySound());
		assertTrue(device.settle() instanceof DevicesMainActivity);
		// With nothing alerting, a second tap opens settings with id 0 at index 0.
		tile.performClick();
		assertSettings(device.settle(), 0, 0);
		device.top().onBackPressed();
		device.settle();
		// A long press disables the tag, drops its connection and closes its GATT.
		tile.performLongClick();
		assertTrue(tag.getDisableDevice());
		assertFalse(tag.getConnected());
		assertTrue(shadowOf(gatt).isClosed());
		// A second long press re-enables the tag and reconnects it, so a different GATT object now
		// stands for A.
		tile.performLongClick();
		assertFalse(tag.getDisableDevice());
		assertNotSame(gatt, gatt(A));
	}

	@Test
	public void tileSettingsChangeTheTagThePictureOpensSettingTwoAndDeleteEmptiesTheSlot() throws Exception {
		device = new Device();
		bound(A, R.drawable.green_bg);
		bound(B, R.drawable.blue_bg);
		device.launch(DevicesMainActivity.class);
		connect(device, A);
		connect(device, B);
		MainImageView tile = tile(device, 0);
		BleDevicesScanlnfo tag = tile.mBleDevicesScanlnfo;
		tile.performClick();
		Activity settings = device.settle();
		// Turns on the three switches and auto. The & of the four columns is 1 only when all four
		// are stored as 1; for example, one 0 makes the result 0.
		for (int id : new int[] { R.id.switch1, R.id.switch2, R.id.switch3, R.id.auto }) {
			settings.findViewById(id).performClick();
		}
		assertTrue(tag.getAlwaysAlert() && tag.getAlertMode() && tag.isLostDevice() && tag.isAuto());
		assertEquals(1, column(A, "alwaysalert") & column(A, "alertMode") & column(A, "lostDevice") & column(A, "auto"));
		((SeekBar) settings.findViewById(R.id.bar_Volume)).setProgress(12);
		SeekBar sensitivity = settings.findViewById(R.id.bar_Sensitivity);
		shadowOf(sensitivity).getOnSeekBarChangeListener().onStopTrackingTouch(sensitivity);
		assertEquals(10, column(A, "sensitivity"));
		// Progress 4 is stored as sensitivity 5, one above the bar's position. The volume progress
		// of 12 is stored unchanged.
		sensitivity.setProgress(4);
		shadowOf(sensitivity).getOnSeekBarChangeListener().onStopTrackingTouch(sensitivity);
		assertEquals(12, column(A, "mvolume"));
		assertEquals(5, column(A, "sensitivity"));
		// The devices button opens the picture screen. Picking blue returns to settings for the
		// same tag and stores the blue drawable as its colour.
		settings.findViewById(R.id.bt_devices).performClick();
		Activity two = device.settle();
		assertTrue(two instanceof SettingTwo);
		two.findViewById(R.id.pic_blue).performClick();
		settings = device.settle();
		assertSettings(settings, 0, 0);
		assertEquals(R.drawable.blue_bg, column(A, "color"));
		// Delete sets the row's colour to Integer.MIN_VALUE, removes the tag from the home list
		// and empties tile 0.
		settings.findViewById(R.id.delete).performClick();
		assertTrue(device.settle() instanceof DevicesMainActivity);
		assertEquals(Integer.MIN_VALUE, column(A, "color"));
		assertFalse(DevicesMainActivity.deviceInfos.contains(tag));
		assertNull(tile(device, 0).mBleDevicesScanlnfo);
		// Tile 1 still opens settings, now with id 0 at index 1.
		tile(device, 1).performClick();
		assertSettings(device.settle(), 0, 1);
	}

	@Test
	public void aDisconnectedTagsSettingsAreShownButLocked() throws Exception {
		device = new Device();
		Environment.getExternalStorageDirectory().mkdirs();
		new File(Environment.getExternalStorageDirectory(), "im").createNewFile();
		bound(A, R.drawable.green_bg);
		// Slot 0 holds the tag, but it is never connected, so its settings open for an unconnected
		// tag.
		DBHelper.getInstance(device.app, "devices.db").updateLayoutPosition(0, A);
		device.launch(DevicesMainActivity.class);
		tile(device, 0).performClick();
		Activity settings = device.settle();
		// The lost-device switch press is not stored, and the volume bar is disabled.
		settings.findViewById(R.id.switch3).performClick();
		assertEquals(0, column(A, "lostDevice"));
		assertFalse(settings.findViewById(R.id.bar_Volume).isEnabled());
		// Delete still works for an unconnected tag.
		settings.findViewById(R.id.delete).performClick();
		assertEquals(Integer.MIN_VALUE, column(A, "color"));
	}

	@Test
	public void everyHomeScreenReleasesItsTilesDeleteReceiverWhenClosed() throws Exception {
		device = new Device();
		// Stacks two home screens and finishes them from the top down. Afterwards no
		// DeleteReceiver may remain registered.
		device.launch(DevicesMainActivity.class);
		device.launch(DevicesMainActivity.class);
		while (device.top() != null) {
			device.top().finish();
			device.settle();
		}
		assertTrue(shadowOf(device.app).getRegisteredReceivers().stream()
				.noneMatch(r -> r.getBroadcastReceiver() instanceof ViewGrops.DeleteReceiver));
	}
}
