/*
 * Tests the kiosk against a management server played by a local UDP socket on the server port,
 * with the hotspot Wi-Fi faked through Robolectric's DHCP info and a connected-network broadcast.
 * connect must run first: it launches the welcome screen if nothing is shown, joins the network
 * and waits for the first heartbeat. receive records the kiosk's address from each packet, and
 * grant needs that address to send back. Grants are TEXT messages whose JSON carries a barcode and
 * a number of seconds, and the kiosk answers each grant it acts on with the same JSON. Other tests
 * cover the heartbeat contents, Wi-Fi joining from scan results and setting the push alias from a
 * saved barcode.
 */
package com.branetix.vrvedioyule;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.branetix.bluetooth.activity.setting.CodeInitActivity;
import com.branetix.bluetooth.activity.setting.WifiInitActivity;
import com.branetix.vrvedioyule.activity.MainActivity;
import com.branetix.vrvedioyule.activity.WelcomeActivity;
import com.branetix.vrvedioyule.entity.Message;
import com.branetix.vrvedioyule.socket.SocketService;
import com.branetix.vrvedioyule.socket.UDPSocketThread;
import com.branetix.vrvedioyule.util.JpushManage;
import com.google.gson.Gson;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The kiosk and the management server (a local UDP socket) on the hotspot Wi-Fi. */
@RunWith(RobolectricTestRunner.class)
public class TimeGrantTest {
	Device device;
	/**
	 * Bound only by connect and closed in tearDown; the tests that never connect leave it null.
	 */
	DatagramSocket server;
	/**
	 * The kiosk's UDP address, taken from the last packet received; it is null until receive has
	 * run.
	 */
	SocketAddress kiosk;

	@Before
	public void setUp() throws Exception {
		device = new Device();
	}

	SharedPreferences prefs(String name) {
		return device.app.getSharedPreferences(name, 0);
	}

	WifiManager wifi() {
		return (WifiManager) device.app.getSystemService(Context.WIFI_SERVICE);
	}

	/** The welcome screen joins the hotspot (DHCP server 127.0.0.1) and the server gets its first heartbeat. */
	JSONObject connect() throws Exception {
		// Binds before the network comes up, so the first heartbeat is not lost; the 5 s timeout
		// makes receive throw instead of blocking for ever.
		server = new DatagramSocket(new InetSocketAddress("127.0.0.1", UDPSocketThread.SERVER_PORT));
		server.setSoTimeout(5000);
		if (device.top() == null) {
			device.launch(WelcomeActivity.class);
		}
		DhcpInfo dhcp = new DhcpInfo();
		dhcp.serverAddress = 0x0100007f; // 127.0.0.1, low byte first
		shadowOf(wifi()).setDhcpInfo(dhcp);
		NetworkInfo connected = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		device.app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, connected));
		device.settle();
		// The heartbeat's content is itself JSON, which is parsed for the report test.
		return new JSONObject(receive(Message.CONTENT_TYPE.HEARTBEAT));
	}

	/**
	 * Reads datagrams until one has the wanted content type and drops the others, such as
	 * heartbeats; each must start with "32:" followed by a Gson Message, which substring(3) strips
	 * off.
	 */
	String receive(Message.CONTENT_TYPE type) throws Exception {
		while (true) {
			DatagramPacket packet = new DatagramPacket(new byte[8192], 8192);
			server.receive(packet);
			String text = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
			assertTrue(text, text.startsWith("32:"));
			// Updated on every packet, so grant always replies to the kiosk's latest source
			// address.
			kiosk = packet.getSocketAddress();
			Message msg = new Gson().fromJson(text.substring(3), Message.class);
			if (msg.getContentType() == type) {
				return msg.getMsgContent();
			}
		}
	}

	void grant(String barcode, int seconds) throws Exception {
		Message msg = new Message();
		msg.setContentType(Message.CONTENT_TYPE.TEXT);
		// For example, barcode "0" with 600 seconds gives
		// {"type":1,"data":{"barcode":"0","useTime":600}}.
		msg.setMsgContent("{\"type\":1,\"data\":{\"barcode\":\"" + barcode + "\",\"useTime\":" + seconds + "}}");
		byte[] data = ("32:" + new Gson().toJson(msg)).getBytes(StandardCharsets.UTF_8);
		server.send(new DatagramPacket(data, data.length, kiosk));
	}

	/**
	 * Polls the condition up to 100 times, 50 ms apart, settling the device each time, and fails
	 * if it still does not hold after about 5 s.
	 */
	void await(BooleanSupplier done) throws Exception {
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			device.settle();
		}
		assertTrue(done.getAsBoolean());
	}

	/**
	 * The reply expected from the kiosk, which matches the grant JSON for barcode "0".
	 */
	static String answer(int seconds) {
		return "{\"type\":1,\"data\":{\"barcode\":\"0\",\"useTime\":" + seconds + "}}";
	}

	@Test
	public void aGrantStoresTheTimeAnswersTheServerAndOpensTheBrowser() throws Exception {
		connect();
		grant("0", 600);
		await(() -> device.top() instanceof MainActivity);
		assertEquals(answer(600), receive(Message.CONTENT_TYPE.TEXT));
		assertEquals(600, prefs("userTime").getInt("useTime", 0));
		// The end time should be now plus 600×1000 ms, allowed to be off by up to 5 s for the time
		// spent waiting.
		assertEquals(System.currentTimeMillis() + 600000, prefs("endtime").getLong("endtime", 0), 5000);
		device.run(Duration.ofSeconds(1));
		// One second after a 600 s grant, 599 s remain, which is 9×60+59, shown as "9分59秒".
		assertEquals("9分59秒", ((TextView) device.top().findViewById(R.id.surplustimetv)).getText().toString());
	}

	@Test
	public void aGrantForAnotherBarcodeIsIgnored() throws Exception {
		connect();
		// In these tests no barCodeId is stored, so the "999" grant goes unanswered and only the
		// "0" grant of 700 s takes effect.
		grant("999", 100);
		grant("0", 700);
		await(() -> device.top() instanceof MainActivity);
		// The first TEXT reply is the 700 answer, so nothing was sent back for the "999" grant.
		assertEquals(answer(700), receive(Message.CONTENT_TYPE.TEXT));
		// one browser, and the welcome screen is finished
		assertEquals(1, device.stack.size());
	}

	@Test
	public void aZeroGrantSendsReleaselockWhichEndsTheSession() throws Exception {
		connect();
		grant("0", 600);
		await(() -> device.top() instanceof MainActivity);
		grant("0", 0);
		await(() -> device.top() instanceof WelcomeActivity);
		// Both replies wait in the socket buffer and are read in arrival order: the 600 grant's
		// answer first, then the 0 answer.
		assertEquals(answer(600), receive(Message.CONTENT_TYPE.TEXT));
		assertEquals(answer(0), receive(Message.CONTENT_TYPE.TEXT));
		assertEquals(1, device.stack.size());
		assertFalse(prefs("AutoLogin").getBoolean("auto", true));
		assertFalse(prefs("timetask").getBoolean("islogin", false));
	}

	@Test
	public void theHeartbeatReportsTheDeviceOnceConnected() throws Exception {
		// The barcode and the battery level are set before connect, so the first heartbeat already
		// carries them: 50/100 gives a device_power of 0.5.
		prefs("IdCode").edit().putString("barCodeId", "12345").commit();
		device.launch(WelcomeActivity.class);
		device.app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 50).putExtra("scale", 100));
		JSONObject report = connect();
		assertEquals("12345", report.getString("barcode"));
		assertEquals(0.5, report.getDouble("device_power"), 0);
		assertEquals(0, report.getInt("antitheft_num"));
		assertEquals("", report.getString("antitheftInfos"));
		assertEquals("1", report.getString("version"));
		// Removes the socket service from the harness and destroys it, then checks that the timer
		// threads it ran come to an end.
		device.services.remove(SocketService.class).onDestroy();
		assertTrue(Device.threadsEnd("java.util.TimerThread"));
	}

	/**
	 * Each name becomes a WPA2 result with the same BSSID, signal and frequency; the scan-results
	 * broadcast then makes the kiosk look them over.
	 */
	void scan(String... names) {
		List<ScanResult> results = new ArrayList<>();
		for (String name : names) {
			results.add(ShadowScanResult.newInstance(name, "00:11:22:33:44:55", "[WPA2-PSK]", -50, 2412));
		}
		shadowOf(wifi()).setScanResults(results);
		device.app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		device.settle();
	}

	void assertJoined(int networks, String name, String password) {
		// Android stores SSID and preSharedKey wrapped in double quotes, and the network added
		// last is expected at the end of the list.
		List<WifiConfiguration> configured = wifi().getConfiguredNetworks();
		assertEquals(networks, configured.size());
		assertEquals("\"" + name + "\"", configured.get(networks - 1).SSID);
		assertEquals("\"" + password + "\"", configured.get(networks - 1).preSharedKey);
	}

	@Test
	public void scanResultsWithTheSavedNetworkJoinItAndSavingWifiRestartsTheSearch() throws Exception {
		prefs("IdCode").edit().putString("wifiName", "KioskAP").putString("wifiPwd", "secret123").commit();
		device.launch(WelcomeActivity.class);
		scan("Cafe", "KioskAP");
		assertJoined(1, "KioskAP", "secret123");
		Activity setup = device.launch(WifiInitActivity.class);
		((EditText) setup.findViewById(R.id.activity_wifi_name)).setText("HallAP");
		((EditText) setup.findViewById(R.id.activity_wifi_pwd)).setText("hall5678");
		// Names typed into the setup screen do not count until they are saved, so a scan showing
		// HallAP still leaves only the KioskAP network.
		scan("HallAP");
		assertJoined(1, "KioskAP", "secret123");
		setup.findViewById(R.id.activity_wifi_btn_sure).performClick();
		device.settle();
		assertEquals("重新搜索wifi", ShadowToast.getTextOfLatestToast());
		// After saving, the search restarts and HallAP is added as a second configured network.
		scan("Cafe", "HallAP");
		assertJoined(2, "HallAP", "hall5678");
	}

	@Test
	public void savingABarcodeSetsThePushAliasAndStopJPushClearsIt() throws Exception {
		Activity code = device.launch(CodeInitActivity.class);
		((EditText) code.findViewById(R.id.activity_code_et)).setText("12345");
		code.findViewById(R.id.activity_code_btn_sure).performClick();
		// Saving the barcode also stores it under IdCode/barCodeId; stopJPush then resets the
		// alias to the empty string and stops push.
		assertEquals("12345", JPushInterface.getAlias());
		assertEquals("12345", prefs("IdCode").getString("barCodeId", null));
		JpushManage.getJpushManage().stopJPush();
		assertEquals("", JPushInterface.getAlias());
		assertTrue(JPushInterface.isPushStopped(device.app));
	}

	@After
	public void tearDown() throws Exception {
		if (server != null) {
			server.close();
		}
		device.shutdown();
	}
}
