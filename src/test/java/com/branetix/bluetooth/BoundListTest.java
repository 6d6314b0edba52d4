/*
 * Tests the bound-tag list opened from the home settings, the details screen behind each entry,
 * unbinding from either place, and a list screen run without the home screen. Rows, links and
 * tiles are prepared and checked with the BindTagTest helpers; list opens the grid from whatever
 * screen is on top.
 */
package com.branetix.bluetooth;

import static com.branetix.bluetooth.BindTagTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.branetix.bluetooth.activity.DevicesMainActivity;
import com.branetix.bluetooth.activity.DevicesSearchActivity;
import com.branetix.bluetooth.activity.setting.BleSettingDetailsActivity;
import com.branetix.bluetooth.activity.setting.SearchBleDeviceActivity;
import com.branetix.bluetooth.util.BleDevicesScanlnfo;
import com.branetix.bluetooth.util.Constant;
import com.branetix.vrvedioyule.Device;
import com.branetix.vrvedioyule.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class BoundListTest {
	Device device;

	@After
	public void tearDown() throws Exception {
		device.shutdown();
	}

	GridView list() {
		device.top().findViewById(R.id.act_setting_search).performClick();
		return device.settle().findViewById(R.id.gridview_wifi);
	}

	@Test
	public void theListShowsColouredTagsATapOpensDetailsALongPressUnbindsTheButtonSearches() throws Exception {
		device = new Device();
		bound(A, R.drawable.green_bg);
		bound(B, R.drawable.grey_bg);
		device.launch(DevicesMainActivity.class);
		BluetoothGatt gatt = connect(device, A);
		connect(device, B);
		GridView grid = list();
		// Both tags are connected, yet the grey one is expected to be left out, leaving one entry.
		assertEquals(1, grid.getAdapter().getCount());
		BleDevicesScanlnfo tag = (BleDevicesScanlnfo) grid.getAdapter().getItem(0);
		grid.performItemClick(null, 0, 0);
		Activity details = device.settle();
		assertTrue(details instanceof BleSettingDetailsActivity);
		// The details screen receives the tapped position as index_onitem.
		assertEquals(0, details.getIntent().getIntExtra("index_onitem", -1));
		details.onBackPressed();
		device.settle();
		// A long press must unbind at once: the row is deleted, the link closed, the tag removed
		// from deviceInfos and its home tile emptied.
		assertTrue(grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0));
		assertEquals(0, grid.getAdapter().getCount());
		assertEquals(Integer.MIN_VALUE, column(A, "color"));
		assertTrue(shadowOf(gatt).isClosed());
		assertFalse(DevicesMainActivity.deviceInfos.contains(tag));
		device.settle();
		assertNull(tile(device, 0).mBleDevicesScanlnfo);
		// With the list empty, the bind button leads to the search screen.
		device.top().findViewById(R.id.start_bind).performClick();
		assertTrue(device.settle() instanceof DevicesSearchActivity);
	}

	@Test
	public void detailsShowTheBatterySetAlarmsSensitivityAndVolumeAndUnbindResettingOnlyTheTagsTile() throws Exception {
		device = new Device();
		bound(A, R.drawable.green_bg);
		bound(B, R.drawable.blue_bg);
		device.launch(DevicesMainActivity.class);
		connect(device, A);
		BluetoothGattService service = new BluetoothGattService(UUID.randomUUID(), BluetoothGattService.SERVICE_TYPE_PRIMARY);
		BluetoothGattCharacteristic battery = chr(Constant.UUID_BATTERY_LEVEL);
		// The battery characteristic reads 77, which the details screen must show as 77%.
		battery.setValue(new byte[] { 77 });
		service.addCharacteristic(battery);
		service.addCharacteristic(chr(Constant.UUID_KEY_SENSITIVITY));
		BluetoothGatt gatt = connect(device, B, service);
		GridView grid = list();
		grid.performItemClick(null, 1, 1);
		Activity details = device.settle();
		assertEquals("77%", ((TextView) details.findViewById(R.id.batteryNum)).getText().toString());
		for (int id : new int[] { R.id.move_alarm, R.id.lost_alarm, R.id.always_alarm }) {
			details.findViewById(id).performClick();
		}
		// Each click turns one flag on. The & of the three columns is 1 only when all three are
		// odd, that is, all set.
		assertEquals(1, column(B, "alertMode") & column(B, "lostDevice") & column(B, "alwaysalert"));
		((SeekBar) details.findViewById(R.id.bar_Volume)).setProgress(12);
		SeekBar sensitivity = details.findViewById(R.id.bar_Sensitivity);
		// Progress 4 is stored as sensitivity 5 straight away. On release, the same 5 is written
		// to the tag as one byte, and volume 12 is saved.
		sensitivity.setProgress(4);
		assertEquals(5, column(B, "sensitivity"));
		shadowOf(sensitivity).getOnSeekBarChangeListener().onStopTrackingTouch(sensitivity);
		assertEquals(12, column(B, "mvolume"));
		assertEquals(5, column(B, "sensitivity"));
		assertArrayEquals(new byte[] { 5 }, shadowOf(gatt).getLatestWrittenBytes());
		// Delete must return to the same grid instance with A still listed, close B's link, delete
		// B's row, and empty only tile 1.
		details.findViewById(R.id.delete).performClick();
		assertSame(grid, device.settle().findViewById(R.id.gridview_wifi));
		assertEquals(1, grid.getAdapter().getCount());
		assertEquals(Integer.MIN_VALUE, column(B, "color"));
		assertTrue(shadowOf(gatt).isClosed());
		assertEquals(A, tile(device, 0).mBleDevicesScanlnfo.getDv_Adress());
		assertNull(tile(device, 1).mBleDevicesScanlnfo);
	}

	@Test
	public void withoutAScannerTheListTakesAShakeAndClosingAndStopsListening() throws Exception {
		device = new Device();
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		ShadowSensorManager sensors = shadowOf((SensorManager) device.app.getSystemService(Context.SENSOR_SERVICE));
		sensors.addSensor(accelerometer);
		// Launched directly, with no home screen before it. After the shake and back there is no
		// screen left, and the accelerometer listener must be gone.
		device.launch(SearchBleDeviceActivity.class);
		TagAlarmTest.shake(device, sensors, accelerometer);
		device.top().onBackPressed();
		assertNull(device.settle());
		assertTrue(sensors.getListeners().isEmpty());
	}
}
