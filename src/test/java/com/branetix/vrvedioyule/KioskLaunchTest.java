/*
 * Drives the kiosk's launcher under Robolectric through a Device harness that is made fresh before
 * each test and shut down after it. Each test sets SharedPreferences, sends broadcasts or key
 * events, or flips the headset's video state through HmdCtrl. It then lets Device settle or run
 * for a span of time and asserts on the top activity, the stack size, toasts and stored values.
 * The field helper reads private members by reflection, so the launch test can reach the UDP
 * thread's socket.
 */
package com.branetix.vrvedioyule;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.VideoView;

import com.branetix.bluetooth.activity.DevicesMainActivity;
import com.branetix.vrvedioyule.activity.MainActivity;
import com.branetix.vrvedioyule.activity.VideoPlayerActivity;
import com.branetix.vrvedioyule.activity.WelcomeActivity;
import com.branetix.vrvedioyule.socket.SocketService;
import com.branetix.vrvedioyule.socket.UDPSocketThread;
import com.haijing.highglass.HmdCtrl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.DatagramSocket;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class KioskLaunchTest {
	Device device;

	@Before
	public void setUp() throws Exception {
		device = new Device();
	}

	/**
	 * Reads a declared, possibly private field by reflection; pass a null owner for a static
	 * field, as is done for UDPSocketThread's instance.
	 */
	static Object field(Class<?> type, Object owner, String name) throws Exception {
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	@Test
	public void launchShowsWelcomeAndStartsServiceSocketAndBatteryRecorder() throws Exception {
		device.launch(WelcomeActivity.class);
		assertTrue(device.services.containsKey(SocketService.class));
		// The static instance field is read with a null owner, and its socket is then read from
		// that instance.
		Object udp = field(UDPSocketThread.class, null, "instance");
		assertTrue(((DatagramSocket) field(UDPSocketThread.class, udp, "socket")).isBound());
		// A level of 80 on a scale of 100 should be stored as the fraction 80/100, which is the
		// string "0.8".
		device.app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 80).putExtra("scale", 100));
		device.settle();
		assertEquals("0.8", device.app.getSharedPreferences("IdCode", 0).getString("Device_power", null));
	}

	@Test
	public void autoLoginOpensMainOnlyWhileTheEndTimeIsAhead() throws Exception {
		device.app.getSharedPreferences("AutoLogin", 0).edit().putBoolean("auto", true).commit();
		device.app.getSharedPreferences("timetask", 0).edit().putBoolean("islogin", true).putInt("currenttime", 500).commit();
		// An end time one second in the past must keep the kiosk on the welcome screen, even
		// though auto-login and islogin are both set.
		device.app.getSharedPreferences("endtime", 0).edit().putLong("endtime", System.currentTimeMillis() - 1000).commit();
		device.launch(WelcomeActivity.class);
		assertTrue(device.top() instanceof WelcomeActivity);
		// With the end time one minute ahead, a fresh start of the welcome screen goes on to
		// MainActivity.
		device.app.getSharedPreferences("endtime", 0).edit().putLong("endtime", System.currentTimeMillis() + 60000).commit();
		device.app.startActivity(new Intent(device.app, WelcomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		assertTrue(device.settle() instanceof MainActivity);
		device.run(Duration.ofSeconds(1));
		// The countdown starts from currenttime 500; after one second it shows 499 s, which is
		// 8×60+19, so "8分19秒".
		assertEquals("8分19秒", ((android.widget.TextView) device.top().findViewById(R.id.surplustimetv)).getText().toString());
	}

	@Test
	public void holdingUpMenuAndBackOpensTheManagementScreen() throws Exception {
		WelcomeActivity welcome = device.launch(WelcomeActivity.class);
		// UP, MENU and BACK are sent straight to onKeyDown, in that order and with no key-up
		// events; together they open the management screen.
		for (int key : new int[] {KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_MENU, KeyEvent.KEYCODE_BACK}) {
			welcome.onKeyDown(key, new KeyEvent(KeyEvent.ACTION_DOWN, key));
		}
		device.settle();
		assertEquals("打开管理系统", ShadowToast.getTextOfLatestToast());
		assertTrue(device.top() instanceof DevicesMainActivity);
	}

	/** Takes the headset off, then puts it on after the screen's next 2 s poll, and waits for the poll after. */
	void offAndOn(java.util.function.BooleanSupplier done) throws Exception {
		HmdCtrl.setVideoState((byte) 0);
		// Waits 2.5 s, which is longer than the screen's 2 s poll, so that poll sees the headset
		// off before it is put back on.
		Thread.sleep(2500);
		HmdCtrl.setVideoState((byte) 1);
		// Polls the condition at most 50 times, 100 ms apart, so it waits up to about 5 s and then
		// settles whatever was started.
		for (int i = 0; i < 50 && !done.getAsBoolean(); i++) {
			Thread.sleep(100);
		}
		device.settle();
	}

	@Test
	public void headsetOffAndOnAtWelcomeOpensTheAdAndItsSkipLabelReturns() throws Exception {
		device.launch(WelcomeActivity.class);
		// Done as soon as an activity start is pending on the application.
		offAndOn(() -> shadowOf(device.app).peekNextStartedActivity() != null);
		assertTrue(device.top() instanceof VideoPlayerActivity);
		// A stack size of one shows that the welcome screen finished when the ad opened; the later
		// check shows the same for the ad when the skip label returns.
		assertEquals(1, device.stack.size());
		assertEquals(VideoPlayerActivity.PLAYERPATH, shadowOf((VideoView) device.top().findViewById(R.id.videoview)).getVideoPath());
		device.top().findViewById(R.id.jumptv).performClick();
		device.settle();
		assertTrue(device.top() instanceof WelcomeActivity);
		assertEquals(1, device.stack.size());
	}

	@Test
	public void theAdRewindsWhenTheHeadsetIsPutBackOnAndReturnsAtItsEnd() throws Exception {
		Activity ad = device.launch(VideoPlayerActivity.class);
		VideoView video = ad.findViewById(R.id.videoview);
		// The ad is moved 30 s in, so that a rewind to 0 can be told apart from a player that
		// never moved.
		video.seekTo(30000);
		assertEquals(30000, video.getCurrentPosition());
		offAndOn(() -> video.getCurrentPosition() == 0);
		assertEquals(0, video.getCurrentPosition());
		// Calls the completion listener directly with a null player, as if the ad had played to
		// its end.
		shadowOf(video).getOnCompletionListener().onCompletion(null);
		device.settle();
		assertTrue(device.top() instanceof WelcomeActivity);
		assertEquals(1, device.stack.size());
	}

	@After
	public void tearDown() throws Exception {
		device.shutdown();
	}
}
