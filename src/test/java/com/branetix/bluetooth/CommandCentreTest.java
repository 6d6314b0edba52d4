/*
 * Drives the settings command centre from the home screen with one or two bound tags connected. It
 * checks that each button's command reaches every connected tag, changes the tag's recorded state,
 * writes to its GATT connection and shows the expected toast. Each test builds its tags with tag()
 * and opens the centre with centre(). It then presses buttons through click(), which settles the
 * simulated device after each press so that toasts, writes and screen changes are done before the
 * asserts run. The Device is shut down after every test so that static app state is not carried
 * into the next one.
 */
package com.branetix.bluetooth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.branetix.bluetooth.BindTagTest.bound;
import static com.branetix.bluetooth.BindTagTest.chr;
import static com.branetix.bluetooth.BindTagTest.connect;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import com.branetix.bluetooth.activity.DevicesMainActivity;
import com.branetix.bluetooth.activity.setting.SettingButtonActivity;
import com.branetix.bluetooth.util.BleDevicesScanlnfo;
import com.branetix.bluetooth.util.Constant;
import com.branetix.vrvedioyule.Device;
import com.branetix.vrvedioyule.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class CommandCentreTest {
	/**
	 * Toast text the centre shows when no connected bound tag can take a command. It is compared
	 * verbatim, so it must match the app's text exactly.
	 */
	static final String NO_TAG = "用户您好，非常抱歉，您需要先绑定后，才能查看此内容";
	/**
	 * JUnit builds a new instance for each test, so every test gets its own Device, with an empty
	 * back stack and an empty service map.
	 */
	final Device device = new Device();

	public CommandCentreTest() throws Exception {
	}

	@After
	public void tearDown() throws Exception {
		// Closes screens and services and restores the app's statics, so no tags, scanner or
		// database are left over for the next test.
		device.shutdown();
	}

	/** A bound green tag that the home screen's scan finds and connects, its battery at 87. */
	static BleDevicesScanlnfo tag(Device device, String mac) throws InterruptedException {
		// Records the address as bound with the green picture before it connects, so the home
		// screen's scan treats it as a bound tag.
		bound(mac, R.drawable.green_bg);
		// The service carries a battery and a sensitivity characteristic. The battery value 87 is
		// what the power button later reports as 87%.
		BluetoothGattService svc = new BluetoothGattService(UUID.fromString("0000fed0-0000-1000-8000-00805f9b34fb"), 0);
		BluetoothGattCharacteristic battery = chr(Constant.UUID_BATTERY_LEVEL);
		battery.setValue(new byte[] {87});
		svc.addCharacteristic(battery);
		svc.addCharacteristic(chr(Constant.UUID_KEY_SENSITIVITY));
		connect(device, mac, svc);
		// Takes the last entry of the scanner's list, relying on the tag just connected being
		// appended at the end.
		List<BleDevicesScanlnfo> list = DevicesMainActivity.scannerBle.getBleDeviceInfos();
		return list.get(list.size() - 1);
	}

	static byte[] written(String mac) {
		// Bytes of the latest write on the first GATT connection opened to the address. The
		// address must have been connected first, or get(0) throws IndexOutOfBoundsException.
		return shadowOf(shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac)).getBluetoothGatts().get(0)).getLatestWrittenBytes();
	}

	/** The command centre, opened straight from home once the app has connected the bound tags. */
	private Activity centre(BleDevicesScanlnfo... tags) throws InterruptedException {
		// Fills the caller's array in place, so the test keeps handles on the tags. Tag i gets
		// address 00:11:22:33:44:5i, so index 1 gives ...:51, the address that
		// commandsReachEveryBoundTag reads back with written().
		device.launch(DevicesMainActivity.class);
		for (int i = 0; i < tags.length; i++) {
			tags[i] = tag(device, "00:11:22:33:44:5" + i);
		}
		// Opens the centre through the home screen's button, and fails at once if any other screen
		// came up.
		click(R.id.act_setting_center);
		assertTrue(device.top() instanceof SettingButtonActivity);
		return device.top();
	}

	private void click(int id) {
		// Settles after the click so that the activities, toasts and GATT writes the click causes
		// are finished before the caller asserts.
		device.top().findViewById(id).performClick();
		device.settle();
	}

	@Test
	public void commandsReachEveryBoundTag() throws Exception {
		BleDevicesScanlnfo[] t = new BleDevicesScanlnfo[2];
		centre(t);
		click(R.id.setting_center_alarm_moving_up);
		// Switching the moving alarm on must set alert mode on both tags, not only on the first.
		assertTrue(t[0].getAlertMode() && t[1].getAlertMode());
		assertTrue(ShadowToast.showedToast("设备名称【iM】开启移动报警"));
		click(R.id.setting_center_alarm_moving_down);
		assertFalse(t[0].getAlertMode() || t[1].getAlertMode());
		click(R.id.setting_center_alarm_alawys_up);
		assertTrue(t[0].getAlwaysAlert() && t[1].getAlwaysAlert());
		click(R.id.setting_center_alarm_alawys_down);
		assertFalse(t[0].getAlwaysAlert() || t[1].getAlwaysAlert());
		// The power reading comes from the battery characteristic that tag() set to 87.
		click(R.id.setting_center_getpower);
		assertEquals("设备名称【iM】设备电量【87%】", ShadowToast.getTextOfLatestToast());
		// Sensitivity up from 10 gives 12. That single byte must be written to the second tag's
		// connection (address ending 51), which shows the command reaches tags after the first.
		click(R.id.setting_center_setsensitivity_up);
		assertEquals("设备名称【iM】设备灵敏度【12】", ShadowToast.getTextOfLatestToast());
		assertArrayEquals(new byte[] {12}, written("00:11:22:33:44:51"));
		click(R.id.setting_center_setvolum_down);
		assertEquals(6, t[0].getDe_Volume());
		assertEquals("设备名称【iM】获取音量大小【6】", ShadowToast.getTextOfLatestToast());
		// Unbind all must empty the scanner list, clear both tiles and disconnect the tags. A new
		// info built for the second tag's address then reports grey instead of the bound green.
		click(R.id.setting_center_unbind_all);
		assertEquals("您好，所有设备已解绑", ShadowToast.getTextOfLatestToast());
		assertTrue(DevicesMainActivity.scannerBle.getBleDeviceInfos().isEmpty());
		assertNull(BindTagTest.tile(device, 0).mBleDevicesScanlnfo);
		assertNull(BindTagTest.tile(device, 1).mBleDevicesScanlnfo);
		assertFalse(t[0].getConnected());
		assertEquals(R.drawable.grey_bg, new BleDevicesScanlnfo(device.app, "x", t[1].getDv_Adress(), null).getColor());
		// With nothing bound, even a read command gives the bind error.
		click(R.id.setting_center_getvolume);
		assertEquals(NO_TAG, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void sensitivityAndVolumeStepWithinBounds() throws Exception {
		BleDevicesScanlnfo[] t = new BleDevicesScanlnfo[1];
		centre(t);
		BleDevicesScanlnfo b = t[0];
		// Each row holds a start value, a button and the expected value, and a step is 2. 17 up
		// gives 19, but 18 up is refused and stays 18. 3 down gives 1, but 2 down is refused and
		// stays 2. So the refusal depends on the start value, not on the result.
		int[][] cases = { // start, button, result
				{17, R.id.setting_center_setsensitivity_up, 19}, {18, R.id.setting_center_setsensitivity_up, 18},
				{3, R.id.setting_center_setsensitivity_down, 1}, {2, R.id.setting_center_setsensitivity_down, 2}};
		// The expected refusal toast for each row, with null meaning none. String.valueOf(null)
		// gives the text "null", which no toast shows, so showedToast is false for those rows.
		String[] refused = {null, "您的设备灵敏度已达到最高，请不要重复操作", null, "您的设备灵敏度已达到最低，请不要重复操作"};
		for (int i = 0; i < cases.length; i++) {
			b.updateDeviceSensitivity(cases[i][0]);
			// Reset so that only this row's toast is checked.
			ShadowToast.reset();
			click(cases[i][1]);
			assertEquals(cases[i][2], b.getmDeviceSensitivity());
			// The written byte must equal the stored value even for a refused press, so a refusal
			// still writes the current value to the tag.
			assertEquals(cases[i][2], written(b.getDv_Adress())[0]);
			assertEquals(refused[i] != null, ShadowToast.showedToast(String.valueOf(refused[i])));
		}
		// Volume follows the same pattern with limits 13 and 2. 12 up gives 14, while 13 up is
		// refused. This loop does not check the written bytes.
		int[][] vcases = {{12, R.id.setting_center_setvolum_up, 14}, {13, R.id.setting_center_setvolum_up, 13},
				{3, R.id.setting_center_setvolum_down, 1}, {2, R.id.setting_center_setvolum_down, 2}};
		String[] vrefused = {null, "您的设备音量已最大，请不要重复操作", null, "您的设备音量已最小，请不要重复操作"};
		for (int i = 0; i < vcases.length; i++) {
			b.updateDeviceVolume(vcases[i][0]);
			ShadowToast.reset();
			click(vcases[i][1]);
			assertEquals(vcases[i][2], b.getDe_Volume());
			assertEquals(vrefused[i] != null, ShadowToast.showedToast(String.valueOf(vrefused[i])));
		}
	}

	@Test
	public void withoutAConnectedBoundTagEveryCommandShowsTheBindError() throws Exception {
		BleDevicesScanlnfo[] t = new BleDevicesScanlnfo[1];
		centre(t);
		// Leaves the only tag bound but no longer connected.
		t[0].disconnectService(false);
		// Every command, whether it reads or writes, must give the same bind error.
		for (int id : new int[] {R.id.setting_center_getpower, R.id.setting_center_alarm_moving_up,
				R.id.setting_center_alarm_alawys_up, R.id.setting_center_getsensitivity,
				R.id.setting_center_setsensitivity_up, R.id.setting_center_getvolume, R.id.setting_center_setvolum_up}) {
			ShadowToast.reset();
			click(id);
			assertEquals(NO_TAG, ShadowToast.getTextOfLatestToast());
		}
		// The refused commands must leave the tag as it was: alert mode still off and sensitivity
		// still 10.
		assertFalse(t[0].getAlertMode());
		assertEquals(10, t[0].getmDeviceSensitivity());
	}
}
