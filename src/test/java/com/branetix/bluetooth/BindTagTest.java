/*
 * Tests how BLE tags are found, bound and brought online. Fake scan results go straight into the
 * adapter's one registered LE scan callback, and GATT links are driven through their shadow
 * callbacks. Bound tags are rows written directly into the "device" table of devices.db; column
 * reads a value back, or Integer.MIN_VALUE when the row is gone. These static helpers are shared
 * with other tests through a static import.
 */
package com.branetix.bluetooth;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.GridView;

import com.branetix.bluetooth.activity.DevicesMainActivity;
import com.branetix.bluetooth.activity.DevicesSearchActivity;
import com.branetix.bluetooth.activity.SettingPicActivity;
import com.branetix.bluetooth.util.BleDevicesScanlnfo;
import com.branetix.bluetooth.util.DBHelper;
import com.branetix.bluetooth.util.MainImageView;
import com.branetix.bluetooth.util.ScannerBle;
import com.branetix.bluetooth.util.ViewGrops;
import com.branetix.vrvedioyule.Device;
import com.branetix.vrvedioyule.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class BindTagTest {
	/**
	 * Four addresses that differ only in the last byte.
	 */
	static final String A = "00:11:22:33:44:0A", B = "00:11:22:33:44:0B", C = "00:11:22:33:44:0C",
			D = "00:11:22:33:44:0D";
	Device device;

	@After
	public void tearDown() throws Exception {
		device.shutdown();
	}

	static BluetoothDevice dev(String addr) {
		return BluetoothAdapter.getDefaultAdapter().getRemoteDevice(addr);
	}

	/**
	 * A scan must be running, because getSingleLeScanCallback expects exactly one registered
	 * callback. The scan record is empty, so only the name, address and signal reach the app.
	 */
	static void scan(String name, String addr, int rssi) {
		BluetoothDevice d = dev(addr);
		shadowOf(d).setName(name);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).getSingleLeScanCallback().onLeScan(d, rssi, new byte[0]);
	}

	/**
	 * Polls up to 100 times with 50 ms pauses, about 5 s in all, idling the main looper each round
	 * so that work posted from background threads runs. The final assert fails the test if the
	 * condition never held.
	 */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	/** The tag's GATT link once the app has opened it. */
	static BluetoothGatt gatt(String addr) throws InterruptedException {
		List<BluetoothGatt> gatts = shadowOf(dev(addr)).getBluetoothGatts();
		waitFor(() -> !gatts.isEmpty());
		return gatts.get(gatts.size() - 1);
	}

	static void up(BluetoothGatt gatt, int state) {
		// Status 0 is GATT_SUCCESS, so only the new state varies.
		shadowOf(gatt).getGattCallback().onConnectionStateChange(gatt, 0, state);
	}

	/** A bound tag: its row, with the named flag columns on. */
	static void bound(String addr, int color, String... on) {
		ContentValues v = new ContentValues();
		// For A, substring(15) is "0A", giving the name "iM-0A".
		v.put("name", "iM-" + addr.substring(15));
		v.put("adress", addr);
		v.put("color", color);
		v.put("path", "");
		v.put("mvolume", 8);
		v.put("sensitivity", 10);
		// -1 leaves the tag off every home tile; each column named in on is then set to 1.
		v.put("layoutposition", -1);
		for (String column : on) {
			v.put(column, 1);
		}
		DBHelper.getInstance(RuntimeEnvironment.getApplication(), "devices.db").insert(v, "device");
	}

	/** A scan finds the bound tag, the app connects it, the link comes up with these services. */
	static BluetoothGatt connect(Device device, String addr, BluetoothGattService... services) throws InterruptedException {
		scan("iM", addr, -50);
		BluetoothGatt gatt = gatt(addr);
		for (BluetoothGattService service : services) {
			// Services are added before the link comes up so that the app's discovery finds them.
			shadowOf(gatt).addDiscoverableService(service);
		}
		up(gatt, BluetoothProfile.STATE_CONNECTED);
		device.settle();
		return gatt;
	}

	static MainImageView tile(Device device, int slot) {
		return (MainImageView) ((ViewGrops) device.stack.get(0).get().findViewById(R.id.viewGrops)).getChildAt(slot);
	}

	static BluetoothGattCharacteristic chr(String prefix) {
		// The prefix must supply the first group and its dash: for example, "00001234-" gives
		// "00001234-0000-1000-8000-00805f9b34fb", inside the Bluetooth base UUID.
		return new BluetoothGattCharacteristic(UUID.fromString(prefix + "0000-1000-8000-00805f9b34fb"),
				BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE, 0);
	}

	static int column(String addr, String column) {
		Cursor c = DBHelper.getInstance(RuntimeEnvironment.getApplication(), "devices.db").query("device",
				new String[] { column }, "adress=?", new String[] { addr }, null, null, null);
		// MIN_VALUE stands for no matching row, which the tests read as an unbound tag.
		int value = c.moveToFirst() ? c.getInt(0) : Integer.MIN_VALUE;
		c.close();
		return value;
	}

	@Test
	public void theOneNearTagIsBoundColouredAndShownOnTheHomeTilesAndTheList() throws Exception {
		device = new Device();
		device.launch(DevicesMainActivity.class);
		// With A at -60 dBm and B at -61 dBm, binding is expected to pick A alone.
		scan("iM-C01", A, -60);
		scan("iM-C02", B, -61);
		device.top().findViewById(R.id.act_setting_search).performClick();
		device.settle().findViewById(R.id.start_bind).performClick();
		DevicesSearchActivity search = (DevicesSearchActivity) device.settle();
		// The search screen finishes on its own once it binds, then opens the picture screen for
		// slot 0.
		waitFor(search::isFinishing);
		SettingPicActivity pic = (SettingPicActivity) device.settle();
		assertEquals(0, pic.getIntent().getIntExtra("index", -1));
		pic.findViewById(R.id.pic_green).performClick();
		// The green choice stores the colour. A's link then comes up, while B is never opened.
		up(gatt(A), BluetoothProfile.STATE_CONNECTED);
		assertTrue(shadowOf(dev(B)).getBluetoothGatts().isEmpty());
		assertEquals(R.drawable.green_bg, column(A, "color"));
		GridView grid = device.settle().findViewById(R.id.gridview_wifi);
		assertEquals(1, grid.getAdapter().getCount());
		assertEquals(A, ((BleDevicesScanlnfo) grid.getAdapter().getItem(0)).getDv_Adress());
		device.top().onBackPressed();
		assertTrue(device.settle() instanceof DevicesMainActivity);
		assertEquals(A, tile(device, 0).mBleDevicesScanlnfo.getDv_Adress());
	}

	@Test
	public void twoNearTagsOnlyShowTheToastAndNoneIsBound() throws Exception {
		device = new Device();
		device.launch(DevicesMainActivity.class);
		// At -50 and -60 dBm the app is expected to show the toastcontent message instead of
		// binding either tag.
		scan("iM-C01", A, -50);
		scan("iM-C02", B, -60);
		device.launch(DevicesSearchActivity.class);
		String toast = device.app.getString(R.string.toastcontent);
		waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
		for (BleDevicesScanlnfo tag : DevicesMainActivity.deviceInfos) {
			assertFalse(tag.getConnected());
			// deviceInfos is static, so these tags outlive this test's device; each is left at
			// -100 dBm.
			tag.setDeviceRSSI(-100);
		}
		assertTrue(shadowOf(dev(A)).getBluetoothGatts().isEmpty());
		assertTrue(shadowOf(dev(B)).getBluetoothGatts().isEmpty());
		assertEquals(Integer.MIN_VALUE, column(A, "color"));
	}

	@Test
	public void aSearchLeftAWhileEndsItsThreadAndOnReturnStillBindsTheNearTag() throws Exception {
		device = new Device();
		device.launch(DevicesMainActivity.class);
		DevicesSearchActivity search = device.launch(DevicesSearchActivity.class);
		// Pausing the search screen must end every thread running code of its nested classes, the
		// ones named with $. After resuming, a near tag must still be bound.
		device.stack.get(1).pause();
		waitFor(() -> Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
				.noneMatch(e -> e.getClassName().startsWith(DevicesSearchActivity.class.getName() + "$")));
		device.stack.get(1).resume();
		scan("iM-C01", A, -50);
		waitFor(search::isFinishing);
	}

	@Test
	public void theScannerKeepsNamelessAndIMTagsOnceIgnoresOthersAndStopsAfter7s() throws Exception {
		device = new Device();
		ScannerBle scanner = new ScannerBle(device.app, BluetoothAdapter.getDefaultAdapter());
		// Nameless A, iM-1, i+M2 and Phone are scanned, then A again with a stronger signal. The
		// scanner must keep three tags in first-seen order, name the nameless one IM, update A to
		// -40 instead of adding it twice, drop Phone, and stop scanning 7 s after starting.
		scanner.scanLeDevice(true, 0);
		scan(null, A, -70);
		scan("iM-1", B, -70);
		scan("i+M2", C, -70);
		scan("Phone", D, -70);
		scan(null, A, -40);
		List<BleDevicesScanlnfo> tags = scanner.getBleDeviceInfos();
		assertEquals(3, tags.size());
		assertEquals("IM", tags.get(0).getDv_Name());
		assertEquals(-40, tags.get(0).getDeviceRSSI());
		assertEquals("iM-1", tags.get(1).getDv_Name());
		assertEquals("i+M2", tags.get(2).getDv_Name());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
		assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
	}

	@Test
	public void aRescanBringsOnlyPlacedTagsOnlineAndThePeriodIsLongOnlyWhileTheyAreAllConnected() throws Exception {
		device = new Device();
		bound(A, R.drawable.green_bg);
		bound(B, R.drawable.blue_bg);
		// a closed helper opens the database again on its next call
		DBHelper.getInstance(device.app, "devices.db").close();
		DBHelper.getInstance(device.app, "devices.db").updateLayoutPosition(0, A);
		ScannerBle scanner = new ScannerBle(device.app, BluetoothAdapter.getDefaultAdapter());
		scanner.scanLeDevice(true, 0);
		// The period is 8000 ms before any tag connects and 120000 ms after a rescan with A
		// connected. It drops back to 8000 ms once A disconnects, and a disconnect broadcast is
		// then the last one sent.
		assertEquals(8000, ScannerBle.mWaitingTime);
		scanner.scanLeDevice(true, 1);
		scan("iM", B, -50);
		scan("iM", A, -50);
		BluetoothGatt gatt = gatt(A);
		up(gatt, BluetoothProfile.STATE_CONNECTED);
		// B, scanned but not placed on a tile, must stay offline with no link opened.
		assertFalse(scanner.getBleDeviceInfos().get(1).getOnline());
		assertTrue(shadowOf(dev(B)).getBluetoothGatts().isEmpty());
		scanner.scanLeDevice(true, 1);
		assertEquals(120000, ScannerBle.mWaitingTime);
		up(gatt, BluetoothProfile.STATE_DISCONNECTED);
		assertEquals(8000, ScannerBle.mWaitingTime);
		List<Intent> sent = shadowOf(device.app).getBroadcastIntents();
		assertEquals("com.android.im.devicedisconnected", sent.get(sent.size() - 1).getAction());
	}
}
