/*
 * Robolectric tests of the app manager reached from the home screen's settings. One tab lists
 * user-installed packages and uninstalls them; the other lists APK files at the storage root and
 * installs them. Fake packages and archives are registered through the shadow package manager,
 * open navigates to a tab, names reads the list's package names, and assertStarted consumes the
 * next started activity.
 */
package com.branetix.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.widget.ListView;

import com.branetix.bluetooth.activity.DevicesMainActivity;
import com.branetix.bluetooth.activity.setting.AppManageActivity;
import com.branetix.vrvedioyule.Device;
import com.branetix.vrvedioyule.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppManagerTest {
	/**
	 * JUnit builds a new instance for each test, so each test gets its own Device, which is shut
	 * down afterwards.
	 */
	final Device device = new Device();

	public AppManagerTest() throws Exception {
	}

	@After
	public void tearDown() throws Exception {
		device.shutdown();
	}

	private static PackageInfo app(String name, int flags) {
		PackageInfo p = new PackageInfo();
		p.packageName = name;
		p.applicationInfo = new ApplicationInfo();
		p.applicationInfo.packageName = name;
		p.applicationInfo.flags = flags;
		return p;
	}

	private ListView open(int tab, int list) {
		device.launch(DevicesMainActivity.class).findViewById(R.id.act_setting_app_manage).performClick();
		device.settle();
		assertTrue(device.top() instanceof AppManageActivity);
		device.top().findViewById(tab).performClick();
		device.settle();
		return device.top().findViewById(list);
	}

	private List<String> names(ListView list) {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(((PackageInfo) list.getAdapter().getItem(i)).packageName);
		}
		return names;
	}

	private void assertStarted(String action, Uri data) {
		// getNextStartedActivity removes the intent it returns, so consecutive calls check
		// consecutive launches. It returns null when nothing was started.
		Intent started = shadowOf(device.app).getNextStartedActivity();
		assertEquals(action, started.getAction());
		assertEquals(data, started.getData());
	}

	@Test
	public void userAppsAreListedAndUninstalledByTapAndConfirmOrLongPress() {
		shadowOf(device.app.getPackageManager()).installPackage(app("com.example.notes", 0));
		// The system-flagged package and the launcher package, whose flags are 0, are both
		// expected to be missing from the list.
		shadowOf(device.app.getPackageManager()).installPackage(app("com.example.system", ApplicationInfo.FLAG_SYSTEM));
		shadowOf(device.app.getPackageManager()).installPackage(app("com.picovr.vrlauncher", 0));
		ListView list = open(R.id.app_manage_install_app, R.id.lv_install_app);
		List<String> names = names(list);
		assertTrue(names.contains("com.example.notes"));
		assertTrue(!names.contains("com.example.system") && !names.contains("com.picovr.vrlauncher"));
		// The row is looked up by name because this test does not fix the list order.
		int row = names.indexOf("com.example.notes");
		Uri notes = Uri.parse("package:com.example.notes");

		list.performItemClick(null, row, row);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// The right button is expected to close the dialog without starting anything; only the
		// left one starts the uninstall.
		dialog.findViewById(R.id.splash_dialog_right).performClick();
		assertNull(shadowOf(device.app).getNextStartedActivity());
		list.performItemClick(null, row, row);
		dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.findViewById(R.id.splash_dialog_left).performClick();
		assertStarted(Intent.ACTION_DELETE, notes);
		assertTrue(!dialog.isShowing());

		// A long press uninstalls straight away with no dialog, and returns true to mark the press
		// as consumed.
		assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, null, row, row));
		assertStarted(Intent.ACTION_DELETE, notes);
	}

	@Test
	public void apkFilesAtTheStorageRootInstallOnTap() throws Exception {
		File root = Environment.getExternalStorageDirectory();
		root.mkdirs();
		// The upper-case extension is expected to be matched while notes.txt is expected to be
		// skipped, leaving exactly one row.
		File game = new File(root, "Game.APK");
		game.createNewFile();
		new File(root, "notes.txt").createNewFile();
		shadowOf(device.app.getPackageManager()).setPackageArchiveInfo(game.getAbsolutePath(), app("com.example.game", 0));
		ListView list = open(R.id.app_manage_uninstall_app, R.id.lv_uninstall_app);
		assertEquals(1, list.getAdapter().getCount());
		list.performItemClick(null, 0, 0);
		Intent started = shadowOf(device.app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		// The tap is expected to hand the file to the system installer: a view intent with the
		// package-archive MIME type and the file's URI.
		assertEquals("application/vnd.android.package-archive", started.getType());
		assertEquals(Uri.fromFile(game), started.getData());
	}
}
