/*
 * Tests the video browser against a fake media store that the Library application registers before
 * the app's own start-up runs. The store returns the ad path plus four videos laid out as
 * mode/type/name.mp4 under external storage, and the library built from it should hold the four
 * videos only. open builds a Device, polls until the library is filled, shows the welcome screen
 * and starts MainActivity with a given number of seconds. The tests cover filtering by type and
 * mode, the play intents, the countdown and its warning overlay, battery display, the apps tab and
 * the reminder dialogs. overlays lists the system-alert windows, and assertDialog checks the
 * latest dialog and closes it.
 */
package com.branetix.vrvedioyule;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.TextView;

import com.branetix.vrvedioyule.activity.MainActivity;
import com.branetix.vrvedioyule.activity.WelcomeActivity;
import com.branetix.vrvedioyule.application.BaseApplication;
import com.branetix.vrvedioyule.database.FileModel;
import com.branetix.vrvedioyule.database.GetVideoPathManage;
import com.branetix.vrvedioyule.entity.ApplyEntity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The video browser on a media store holding <mode>/<type>/<name>.mp4 videos and the ad. */
@RunWith(RobolectricTestRunner.class)
@Config(application = VideoBrowserTest.Library.class)
public class VideoBrowserTest {
	static final String[] VIDEOS = {"/3D/电影/Alpha.mp4", "/360/电影/Beta.mp4", "/2D/MV/Gamma.mp4", "/3D/MV/Delta.mp4"};
	static final String AD = "/storage/emulated/0/广告/影片60秒.mp4";
	Device device;

	/**
	 * Registers the fake provider and creates a poster for Alpha only; both happen before
	 * super.onCreate, so the app's start-up scan can already see them.
	 */
	public static class Library extends BaseApplication {
		@Override
		public void onCreate() {
			ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new Media());
			File poster = new File(Environment.getExternalStorageDirectory(), "海报/Alpha.png");
			poster.getParentFile().mkdirs();
			try {
				poster.createNewFile();
			} catch (java.io.IOException e) {
				throw new IllegalStateException(e);
			}
			super.onCreate();
		}
	}

	public static class Media extends ContentProvider {
		public boolean onCreate() { return true; }
		/**
		 * Ignores the uri, selection and order. Every row has one value, so the projection must
		 * name exactly one column, or MatrixCursor.addRow throws; the ad comes first, then the
		 * four videos.
		 */
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor rows = new MatrixCursor(projection);
			rows.addRow(new Object[] {AD});
			for (String video : VIDEOS) {
				rows.addRow(new Object[] {Environment.getExternalStorageDirectory() + video});
			}
			return rows;
		}
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String selection, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	/**
	 * With both arguments "全部" this returns all four videos; the fifth row, the ad, is not among
	 * them.
	 */
	List<FileModel> library(String type, String mode) {
		return new GetVideoPathManage(device.app).getVideoPath(type, mode);
	}

	String names(GridView grid) {
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			out.append(((FileModel) grid.getAdapter().getItem(i)).getFileName()).append(' ');
		}
		return out.toString().trim();
	}

	MainActivity open(int seconds) throws Exception {
		device = new Device();
		// The library is filled in the background at start-up, so this polls up to 250 times, 20
		// ms apart (about 5 s), until it holds all four videos.
		for (int i = 0; i < 250 && library("全部", "全部").size() < VIDEOS.length; i++) {
			Thread.sleep(20);
		}
		device.launch(WelcomeActivity.class);
		// The seconds are passed to MainActivity as the usertime extra; the welcome screen is
		// launched first so that MainActivity has a screen to return to.
		device.app.startActivity(new Intent(device.app, MainActivity.class).putExtra("usertime", seconds)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		return (MainActivity) device.settle();
	}

	<T extends View> T view(int id) {
		return device.top().findViewById(id);
	}

	String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	@Test
	public void appStartScansTheMediaStoreIntoTheLibrary() throws Exception {
		open(600);
		List<FileModel> all = library("全部", "全部");
		assertEquals(4, all.size());
		FileModel alpha = all.get(0);
		assertEquals("Alpha", alpha.getFileName());
		assertEquals(Environment.getExternalStorageDirectory() + VIDEOS[0], alpha.getFilePath());
		assertEquals("电影", alpha.ChildFileName);
		assertEquals("3D", alpha.getParentFileName());
		assertEquals(Environment.getExternalStorageDirectory() + "/海报/Alpha.png", alpha.getThumbnailPicturePath());
		// Only Alpha has a poster file, so Beta's thumbnail path is the empty string.
		assertEquals("", all.get(1).getThumbnailPicturePath());
	}

	@Test
	public void focusingATypeOrModeFiltersTheGrid() throws Exception {
		open(600);
		view(R.id.movie_tv).performClick();
		GridView grid = view(R.id.gv);
		// Opening the movie tab lists all four videos in library order; focusing a type or mode
		// then narrows the grid.
		assertEquals("Alpha Beta Gamma Delta", names(grid));
		view(R.id.type_movietv).requestFocus();
		device.settle();
		assertEquals("Alpha Beta", names(grid));
		view(R.id.model_3dtv).requestFocus();
		device.settle();
		// The filters combine: type 电影 and mode 3D leave only Alpha, and a type of all with mode
		// 3D gives Alpha and Delta.
		assertEquals("Alpha", names(grid));
		view(R.id.type_alltv).requestFocus();
		device.settle();
		assertEquals("Alpha Delta", names(grid));
	}

	@Test
	public void aTapOpensTheVideoInItsMode() throws Exception {
		open(600);
		view(R.id.movie_tv).performClick();
		GridView grid = view(R.id.gv);
		for (int i = 0; i < 3; i++) {
			// A null view is passed; position and id are both i, for Alpha, Beta and Gamma in
			// turn.
			grid.performItemClick(null, i, i);
			Intent play = shadowOf(device.app).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, play.getAction());
			assertEquals(Environment.getExternalStorageDirectory() + VIDEOS[i], play.getData().toString());
			assertEquals("video/*", play.getType());
			// Alpha, in 3D, is the only one sent with videoMode 1; Beta, in 360, is the only one
			// with isInVrMode true, and Gamma, in 2D, gets neither.
			assertEquals(i == 0 ? 1 : -1, play.getIntExtra("videoMode", -1));
			assertEquals(i == 1, play.getBooleanExtra("isInVrMode", false));
		}
	}

	@Test
	public void theCountdownShowsSavesWarnsAndEndsAtWelcome() throws Exception {
		// Starting from 301 s, one second later 300 s remain: "5分0秒", saved as currenttime 300,
		// and the 5-minute warning overlay appears once.
		open(301);
		device.run(Duration.ofSeconds(1));
		assertEquals("5分0秒", text(R.id.surplustimetv));
		assertEquals(300, device.app.getSharedPreferences("timetask", 0).getInt("currenttime", -1));
		List<View> overlays = overlays();
		assertEquals(1, overlays.size());
		assertEquals("剩余时间仅剩5分钟请联系管理员及时充值", ((TextView) overlays.get(0).findViewById(R.id.message)).getText().toString());
		// After 290 more seconds 10 s are left and MainActivity still shows; 20 more seconds run
		// the time out and return to the welcome screen.
		device.run(Duration.ofSeconds(290));
		assertTrue(device.top() instanceof MainActivity);
		device.run(Duration.ofSeconds(20));
		assertTrue(device.top() instanceof WelcomeActivity);
		assertEquals(1, device.stack.size());
		assertEquals("到时间", ShadowToast.getTextOfLatestToast());
		assertEquals(0, device.app.getSharedPreferences("timetask", 0).getInt("currenttime", -1));
		assertFalse(device.app.getSharedPreferences("AutoLogin", 0).getBoolean("auto", true));
		// Also checks that the activity's inner-class threads have stopped.
		assertTrue(Device.threadsEnd(MainActivity.class.getName() + "$"));
	}

	/**
	 * Collects the views held by Robolectric's window manager whose layout type is
	 * TYPE_SYSTEM_ALERT, which are the overlays shown over other windows.
	 */
	List<View> overlays() {
		List<View> overlays = new ArrayList<>();
		for (View view : ((ShadowWindowManagerImpl) Shadow.extract(device.app.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
			if (((WindowManager.LayoutParams) view.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_SYSTEM_ALERT) {
				overlays.add(view);
			}
		}
		return overlays;
	}

	@Test
	public void aBatteryChangeShowsAndStoresThePower() throws Exception {
		open(600);
		device.app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 37).putExtra("scale", 100));
		device.settle();
		// A level of 37 on a scale of 100 is shown as "37%" and stored as "0.37".
		assertEquals("37%", text(R.id.surplusbatterytv));
		assertEquals("0.37", device.app.getSharedPreferences("IdCode", 0).getString("Device_power", null));
	}

	@Test
	public void theAppsTabListsOtherLaunchersAndOpensOne() throws Exception {
		ComponentName notes = new ComponentName("com.example.notes", "com.example.notes.Notes");
		open(600);
		// The notes activity is added only after open, with a MAIN/LAUNCHER filter, and the apps
		// tab then lists it as its single entry.
		shadowOf(device.app.getPackageManager()).addActivityIfNotPresent(notes);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(device.app.getPackageManager()).addIntentFilterForActivity(notes, launcher);
		view(R.id.apply_tv).performClick();
		GridView apps = view(R.id.apply_grid_view);
		assertEquals(View.VISIBLE, apps.getVisibility());
		assertEquals(View.GONE, view(R.id.type_Layout).getVisibility());
		assertEquals(1, apps.getAdapter().getCount());
		assertEquals("com.example.notes", ((ApplyEntity) apps.getAdapter().getItem(0)).getPakageName());
		apps.performItemClick(null, 0, 0);
		assertEquals(notes, shadowOf(device.app).getNextStartedActivity().getComponent());
		// In each case BACK closes the open panel (first the apps grid, then the movie layout) and
		// shows the type layout again.
		device.top().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(View.GONE, apps.getVisibility());
		assertEquals(View.VISIBLE, view(R.id.type_Layout).getVisibility());
		view(R.id.movie_tv).performClick();
		assertEquals(View.VISIBLE, view(R.id.movie_layout).getVisibility());
		device.top().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(View.GONE, view(R.id.movie_layout).getVisibility());
		assertEquals(View.VISIBLE, view(R.id.type_Layout).getVisibility());
	}

	@Test
	public void remindersShowAndCloseAndTheOverlayShowsOnceUntilDismissed() throws Exception {
		MainActivity main = open(600);
		main.getAlertDialog();
		assertDialog("物品移动提醒", "你的设备被移动请及时处理...");
		main.getTimeDialog();
		assertDialog("剩余时间提醒", "剩余时间只剩5分钟,请联系管理人员及时充值");
		BaseApplication.getInstance().getWindowAlertDialog();
		// A second call while the overlay is showing adds no new window; once it is dismissed, the
		// next call shows one again.
		BaseApplication.getInstance().getWindowAlertDialog();
		assertEquals(1, overlays().size());
		overlays().get(0).findViewById(R.id.positiveButton).performClick();
		assertEquals(0, overlays().size());
		BaseApplication.getInstance().getWindowAlertDialog();
		assertEquals(1, overlays().size());
	}

	void assertDialog(String title, String message) {
		// Checks the latest dialog's title and message, then clicks its positive button and
		// expects the dialog to be closed.
		android.app.Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(title, ((TextView) dialog.findViewById(R.id.title)).getText().toString());
		assertEquals(message, ((TextView) dialog.findViewById(R.id.message)).getText().toString());
		dialog.findViewById(R.id.positiveButton).performClick();
		assertFalse(dialog.isShowing());
	}

	@After
	public void tearDown() throws Exception {
		device.shutdown();
	}
}
