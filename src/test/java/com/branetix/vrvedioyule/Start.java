package com.branetix.vrvedioyule;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;

/**
 * The app's start under Robolectric, its host here. Not a test: it asserts nothing, and its name
 * keeps it off surefire's default pattern. It installs the app (grants the manifest's permissions),
 * starts the kiosk's launcher, or the tag guard's with -Dlauncher=guard, and prints what the screen
 * shows. With -Dseconds=N it then runs the app for N seconds of real time on the hotspot Wi-Fi,
 * whose DHCP server (the management server) is -Dserver (default 127.0.0.1), printing each new
 * screen.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws Exception {
		Device device = new Device();
		boolean guard = "guard".equals(System.getProperty("launcher"));
		Class<? extends Activity> launcher = guard ? com.branetix.bluetooth.activity.WelcomeActivity.class
				: com.branetix.vrvedioyule.activity.WelcomeActivity.class;
		device.launch(launcher);
		Activity shown = device.run(Duration.ofSeconds(2));
		System.out.println(Device.screen(shown));
		long end = System.currentTimeMillis() + 1000L * Integer.getInteger("seconds", 0);
		if (System.currentTimeMillis() < end) {
			joinHotspot(device, System.getProperty("server", "127.0.0.1"));
		}
		while (System.currentTimeMillis() < end) {
			Thread.sleep(200);
			Activity now = device.run(Duration.ofMillis(200));
			if (now != shown) {
				shown = now;
				System.out.println(Device.screen(shown));
			}
		}
		device.shutdown();
	}

	/** The headset joins the hotspot: Wi-Fi connects and DHCP names the server. */
	private static void joinHotspot(Device device, String server) throws Exception {
		WifiManager wifi = (WifiManager) device.app.getSystemService(Context.WIFI_SERVICE);
		DhcpInfo dhcp = new DhcpInfo();
		dhcp.serverAddress = ByteBuffer.wrap(InetAddress.getByName(server).getAddress()).order(ByteOrder.LITTLE_ENDIAN).getInt();
		dhcp.ipAddress = dhcp.serverAddress;
		shadowOf(wifi).setDhcpInfo(dhcp);
		NetworkInfo connected = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				android.net.ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		device.app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
				.putExtra(WifiManager.EXTRA_NETWORK_INFO, connected));
	}
}
