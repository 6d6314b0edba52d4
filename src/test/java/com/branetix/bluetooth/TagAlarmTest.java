/*
 * Tests what the app does when a bound tag raises an alarm: a change on the interrupt
 * characteristic from a tag in alert mode, or a lost-device tag's connection dropping. Each test
 * binds tags with chosen options, launches home and connects them through the simulated GATT. It
 * then fires the interrupt or a disconnect and advances device time to check the sound,
 * notification, overlay and tile animation, and the timeouts that end them. The static
 * BluetoothLeClass.isPlaySound switch is set by one test, and Device.shutdown restores it
 * afterwards.
 */
package com.branetix.bluetooth;

import static com.branetix.bluetooth.BindTagTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.WindowManager;

import com.branetix.bluetooth.activity.DevicesMainActivity;
import com.branetix.bluetooth.util.BleDevicesScanlnfo;
import com.branetix.bluetooth.util.BluetoothLeClass;
import com.branetix.bluetooth.util.Constant;
import com.branetix.bluetooth.util.MainImageView;
import com.branetix.vrvedioyule.Device;
import com.branetix.vrvedioyule.R;
import com.branetix.vrvedioyule.application.BaseApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToneGenerator;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class TagAlarmTest {
	Device device;

	@After
	public void tearDown() throws Exception {
		device.shutdown();
	}

	void interrupt(BluetoothGatt gatt) {
		// Delivers the change through the connection's own callback, as a tag notification would
		// arrive, then settles so that every handler it posts has run.
		shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, chr(Constant.UUID_KEY_INTERRUPT));
		device.settle();
	}

	/** Two accelerometer readings 100 ms apart, far enough apart to be a shake. */
	static void shake(Device device, ShadowSensorManager sensors, Sensor accelerometer) {
		// Each reading comes 100 ms of device time after the one before. x jumps from 0 to 40, and
		// both events carry timestamp 0.
		for (float x : new float[] { 0, 40 }) {
			device.run(Duration.ofMillis(100));
			sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
					.setValues(new float[] { x, 0, 0 }).setTimestamp(0).build());
		}
	}

	void until(long uptime) {
		// Advances device time up to an absolute uptime, so checks can sit just before and just
		// after a deadline measured from a recorded start.
		device.run(Duration.ofMillis(uptime - SystemClock.uptimeMillis()));
	}

	Notification notification(String addr) {
		// The tag's notification is posted with the hash of its address as its id.
		return shadowOf((NotificationManager) device.app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(addr.hashCode());
	}

	@Test
	public void aMovedTagSpinsSoundsNotifiesShowsTheOverlayThenCalmsAfter5And30s() throws Exception {
		device = new Device();
		bound(A, R.drawable.green_bg);
		BaseApplication.isAutoLogin = true;
		device.launch(DevicesMainActivity.class);
		BluetoothGatt gatt = connect(device, A);
		MainImageView tile = tile(device, 0);
		BleDevicesScanlnfo tag = tile.mBleDevicesScanlnfo;
		// With alert mode off, an interrupt raises no alert.
		interrupt(gatt);
		assertFalse(tag.getIsAlert());
		tag.updateAletMode(true);
		// Taken just before the interrupt that alerts, so the 5 s and 30 s deadlines below are
		// measured from this moment.
		long start = SystemClock.uptimeMillis();
		interrupt(gatt);
		assertTrue(tag.getIsAlert());
		assertTrue(tag.isPlaySound());
		assertEquals(1, ShadowToneGenerator.getPlayedTones().size());
		assertNotNull(tile.getAnimation());
		assertNotNull(notification(A));
		WindowManager wm = (WindowManager) device.app.getSystemService(Context.WINDOW_SERVICE);
		// The overlay is recognised as a window-manager view that holds a positive button.
		assertTrue(((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews().stream()
				.anyMatch(v -> v.findViewById(R.id.positiveButton) != null));
		// Sound must stop between 4.9 s and 5.1 s after the alert starts.
		until(start + 4900);
		assertTrue(tag.isPlaySound());
		until(start + 5100);
		assertFalse(tag.isPlaySound());
		// The alert itself must end between 29.9 s and 30.1 s, and ending it also clears the
		// tile's animation.
		until(start + 29900);
		assertTrue(tag.getIsAlert());
		until(start + 30100);
		assertFalse(tag.getIsAlert());
		assertNull(tile.getAnimation());
	}

	@Test
	public void aTileClearedDuringAnAlertStillEndsItsTagsSoundAndAlert() throws Exception {
		device = new Device();
		bound(A, R.drawable.green_bg, "alertMode");
		device.launch(DevicesMainActivity.class);
		BluetoothGatt gatt = connect(device, A);
		MainImageView tile = tile(device, 0);
		BleDevicesScanlnfo tag = tile.mBleDevicesScanlnfo;
		interrupt(gatt);
		// Clears the tile during the alert. 31 s later the tag must still have ended its own sound
		// and alert.
		tile.setBleDevicesScanInfo(null);
		device.run(Duration.ofSeconds(31));
		assertFalse(tag.isPlaySound());
		assertFalse(tag.getIsAlert());
	}

	@Test
	public void anAlwaysAlertTagKeepsSoundingPast30sUntilAShake() throws Exception {
		device = new Device();
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		ShadowSensorManager sensors = shadowOf((SensorManager) device.app.getSystemService(Context.SENSOR_SERVICE));
		sensors.addSensor(accelerometer);
		bound(A, R.drawable.green_bg, "alertMode", "alwaysalert");
		device.launch(DevicesMainActivity.class);
		BluetoothGatt gatt = connect(device, A);
		BleDevicesScanlnfo tag = tile(device, 0).mBleDevicesScanlnfo;
		interrupt(gatt);
		// With always-alert on, 31 s is past the 30 s limit, yet the alert and sound carry on.
		device.run(Duration.ofSeconds(31));
		assertTrue(tag.getIsAlert());
		assertTrue(tag.isPlaySound());
		// Only the shake ends this alert.
		shake(device, sensors, accelerometer);
		assertFalse(tag.getIsAlert());
		assertFalse(tag.isPlaySound());
	}

	@Test
	public void oneTagSoundsAtATimeAndAnAutoTagOnlyWhileSoundIsOn() throws Exception {
		device = new Device();
		bound(A, R.drawable.green_bg, "alertMode");
		bound(B, R.drawable.blue_bg, "alertMode", "auto");
		device.launch(DevicesMainActivity.class);
		BluetoothGatt gattA = connect(device, A);
		BluetoothGatt gattB = connect(device, B);
		BleDevicesScanlnfo a = tile(device, 0).mBleDevicesScanlnfo, b = tile(device, 1).mBleDevicesScanlnfo;
		// With the global sound switch off, tag B, which has auto on, alerts but stays silent. Tag
		// A, which has no auto, still sounds.
		BluetoothLeClass.isPlaySound = false;
		interrupt(gattB);
		assertTrue(b.getIsAlert());
		assertFalse(b.isPlaySound());
		interrupt(gattA);
		assertTrue(a.isPlaySound());
		// Switching sound back on is not enough while A is still alerting, because only one tag
		// sounds at a time.
		b.setIsAlert(false);
		BluetoothLeClass.isPlaySound = true;
		interrupt(gattB);
		assertFalse(b.isPlaySound());
		// Once neither tag is alerting, B sounds. That makes two tones in all: A's and this one.
		a.setIsAlert(false);
		b.setIsAlert(false);
		interrupt(gattB);
		assertTrue(b.isPlaySound());
		assertEquals(2, ShadowToneGenerator.getPlayedTones().size());
	}

	@Test
	public void aLostTagSoundsAndNotifiesAfter4sFor5sThenAMovedTagStillSounds() throws Exception {
		device = new Device();
		bound(A, R.drawable.green_bg, "lostDevice");
		bound(B, R.drawable.blue_bg, "alertMode");
		device.launch(DevicesMainActivity.class);
		BluetoothGatt gatt = connect(device, A), moved = connect(device, B);
		BleDevicesScanlnfo tag = tile(device, 0).mBleDevicesScanlnfo;
		// A wall-clock start, because the 4 s delay is checked with System.currentTimeMillis and
		// not with device uptime.
		long start = System.currentTimeMillis();
		up(gatt, BluetoothProfile.STATE_DISCONNECTED);
		// Straight after the disconnect there is no notification yet. It appears only once the
		// sound starts.
		assertNull(notification(A));
		waitFor(tag::isPlaySound);
		assertTrue(System.currentTimeMillis() - start >= 4000);
		assertTrue(notification(A).extras.getString(Notification.EXTRA_TEXT).endsWith(device.app.getString(R.string.disconnected)));
		// The lost-tag sound lasts about 5 s of device time: still on at 4.9 s and off by 5.1 s.
		device.run(Duration.ofMillis(4900));
		assertTrue(tag.isPlaySound());
		device.run(Duration.ofMillis(200));
		assertFalse(tag.isPlaySound());
		// After the lost alarm has ended, a moved tag can still sound.
		interrupt(moved);
		assertTrue(tile(device, 1).mBleDevicesScanlnfo.isPlaySound());
	}
}
