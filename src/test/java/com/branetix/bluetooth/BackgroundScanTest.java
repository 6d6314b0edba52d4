/*
 * Tests the background MainServer service: its notification while Bluetooth is off, and the timing
 * of its LE rescans, counted as broadcasts with action "updatebroadcast". ScannerBle.mWaitingTime
 * is static, so it is read directly as the scanner's current delay.
 */
package com.branetix.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;

import com.branetix.bluetooth.activity.DevicesMainActivity;
import com.branetix.bluetooth.util.BleDevicesScanlnfo;
import com.branetix.bluetooth.util.MainServer;
import com.branetix.bluetooth.util.ScannerBle;
import com.branetix.vrvedioyule.Device;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BackgroundScanTest {
	final Device device = new Device();

	public BackgroundScanTest() throws Exception {
	}

	@After
	public void tearDown() throws Exception {
		device.shutdown();
	}

	/**
	 * Counts every such broadcast sent since the test began, so the value only grows.
	 */
	private long scans() {
		return shadowOf(device.app).getBroadcastIntents().stream().filter(i -> "updatebroadcast".equals(i.getAction())).count();
	}

	private void bluetooth(int state) {
		// The shadow adapter is reported enabled for STATE_ON and STATE_TURNING_OFF, matching a
		// radio that is still on while it shuts down. The matching state broadcast is then sent.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(state == BluetoothAdapter.STATE_ON || state == BluetoothAdapter.STATE_TURNING_OFF);
		device.app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, state));
		device.settle();
	}

	@Test
	public void bluetoothOffNotifiesAndOnSchedulesARescan() {
		device.launch(DevicesMainActivity.class);
		assertTrue(device.services.get(MainServer.class) != null);
		ShadowNotificationManager notes = shadowOf((NotificationManager) device.app.getSystemService(Context.NOTIFICATION_SERVICE));
		bluetooth(BluetoothAdapter.STATE_TURNING_OFF);
		// Notification 111 is expected on turning off, and its tap intent must reopen
		// DevicesMainActivity. Turning Bluetooth back on must remove it.
		assertEquals("蓝牙未打开", notes.getNotification(111).tickerText);
		assertEquals(DevicesMainActivity.class.getName(),
				shadowOf(notes.getNotification(111).contentIntent).getSavedIntent().getComponent().getClassName());
		bluetooth(BluetoothAdapter.STATE_OFF);
		bluetooth(BluetoothAdapter.STATE_TURNING_ON);
		assertNull(notes.getNotification(111));
		bluetooth(BluetoothAdapter.STATE_ON);
		// No scan may start in the first 30 s after Bluetooth comes on, but one must have run
		// after the rest of mWaitingTime. This assumes the period exceeds 30 s.
		device.run(Duration.ofSeconds(30));
		assertEquals(0, scans());
		device.run(Duration.ofMillis(ScannerBle.mWaitingTime - 30000));
		assertTrue(scans() > 0);
		assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter()).getSingleLeScanCallback() != null);
	}

	@Test
	public void rescansBackOffToTwoMinutes() {
		BleDevicesScanlnfo placed = new BleDevicesScanlnfo(device.app, "iM C01", "00:11:22:33:44:50", null);
		placed.connectService();
		placed.updateLayoutPosition(0);
		device.app.startService(new Intent(device.app, MainServer.class));
		device.settle();
		// The period is cut to 10 s once the service runs; the first 30 s then bring the first
		// scan.
		ScannerBle.mWaitingTime = 10000;
		device.run(Duration.ofSeconds(30));
		List<Integer> periods = new ArrayList<>();
		for (int run = 1; run <= 12; run++) {
			assertEquals(run, scans());
			periods.add(ScannerBle.mWaitingTime);
			device.run(Duration.ofMillis(ScannerBle.mWaitingTime));
		}
		// Traced: seven 10 s periods, then each doubles to 20, 40 and 80 s. The next doubling, 160
		// s, is held at 120 s.
		assertEquals(Arrays.asList(10000, 10000, 10000, 10000, 10000, 10000, 10000, 20000, 40000, 80000, 120000, 120000), periods);
	}
}
