/*
 * Application object that holds process-wide state. It keeps a static instance pointer and static
 * flags that activities read and write (auto-login, voice, first time), plus an online-device map
 * keyed by imei and a session map. onCreate configures the image loader and a cache directory,
 * stores video paths, and initializes the Bluetooth list and the push library.
 * getWindowAlertDialog shows at most one system overlay dialog at a time, guarded by
 * isdialogexist.
 */
package com.branetix.vrvedioyule.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import cn.jpush.android.api.JPushInterface;

import com.branetix.bluetooth.activity.setting.SearchBleDeviceActivity;
import com.branetix.vrvedioyule.R;
import com.branetix.vrvedioyule.database.GetVideoPathManage;
import com.branetix.vrvedioyule.entity.VrDevice;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class BaseApplication extends Application
{
	private List<Activity> records = new ArrayList<Activity>();
	private byte video_state;
	public static String FILE_PATH = Environment.getExternalStorageDirectory().toString();
	/**
	 * Stays null until initParam or initOnlineUserMap runs, and the add, get and remove methods
	 * need that first. The LinkedHashMap keeps insertion order.
	 */
	private HashMap<String, VrDevice> mOnlineUsers;
	private HashMap<String, String> mLocalUserSession;
	private static BaseApplication instance;
	public boolean isdialogexist = true;
	public static boolean isAutoLogin;
	private static String cacheDir;
	public static boolean isVoiceExist = true;
	public static boolean isFirstTime = false;

	public static BaseApplication getInstance()
	{
		return instance;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		// Only the first onCreate sets instance, and getInstance returns null before it does.
		if (null == instance)
		{
			instance = this;
		}
		mLocalUserSession = new HashMap<String, String>(15);
		initImageloader();
		initCacheDirPath();
	
		// instance already refers to this object here, so the path manager gets a live context.
		GetVideoPathManage path = new GetVideoPathManage(instance);
		path.insertVideoPath();

		new SearchBleDeviceActivity().initBluelist();
		JPushInterface.setDebugMode(true); // 设置开启日志,发布时请关闭日志
		JPushInterface.init(this); // 初始化 JPush

	}

	private void initImageloader()
	{
		String path;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
		{
			path = Environment.getExternalStorageDirectory().getAbsolutePath()
					+ File.separator + "Vrvideo";
		}
		else
		{
			path = Environment.getDataDirectory().getAbsolutePath() + File.separator + "Vrvideo";
		}

		// The memory cache gets a quarter of the maximum heap, e.g. a 256 MB heap gives 64 MB.
		// Images kept in memory are decoded at most 200 by 200. The disk cache under the Vrvideo
		// folder is not bounded by size.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
				.memoryCache(new LruMemoryCache((int) (Runtime.getRuntime().maxMemory() / 4)))
				.diskCache(new UnlimitedDiskCache(new File(path)))
				.threadPoolSize(10)
				.memoryCacheExtraOptions(200, 200)
				.build();
		ImageLoader.getInstance().init(config);
	}

	public void getWindowAlertDialog()
	{
		// True means no overlay is showing. It is cleared before the view is added, so a second
		// call while the dialog is up does nothing, and the positive button sets it back after
		// removing the view.
		if (isdialogexist)
		{
			isdialogexist = false;
			final WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			WindowManager.LayoutParams para = new WindowManager.LayoutParams();
			// A fixed size of 750 by 450 pixels is used, whatever the screen size.
			para.height = 450;
			para.width = 750;
			para.format = PixelFormat.RGBA_8888;
			para.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
					| WindowManager.LayoutParams.FLAG_FULLSCREEN;
			// A system alert window draws above other apps and needs the overlay permission in the
			// manifest.
			para.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
			final View mView = LayoutInflater.from(this).inflate(R.layout.dialog_normal_layout,
					null);
			wm.addView(mView, para);

			mView.findViewById(R.id.positiveButton).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					wm.removeView(mView);
					isdialogexist = true;
				}
			});
		}
	}

	public void initParam()
	{
		initOnlineUserMap();

	}

	public void initOnlineUserMap()
	{
		mOnlineUsers = new LinkedHashMap<String, VrDevice>();
	}

	public HashMap<String, String> getUserSession()
	{
		return this.mLocalUserSession;
	}

	public void addOnlineUser(String imei, VrDevice device)
	{
		mOnlineUsers.put(imei, device);
	}

	public VrDevice getOnlineUser(String imei)
	{
		return mOnlineUsers.get(imei);
	}

	/**
	 * Type 1 removes the one entry, type 0 clears the whole map, and any other type leaves it
	 * unchanged.
	 */
	public void removeOnlineUser(String imei, int type)
	{
		if (type == 1)
		{
			mOnlineUsers.remove(imei);
		}
		else if (type == 0)
		{
			mOnlineUsers.clear();
		}

	}

	public HashMap<String, VrDevice> getOnlineUserMap()
	{
		return mOnlineUsers;
	}

	/**
	 * Same as WelcomeActivity.getUserLoginState, with an extra log of the result.
	 */
	public void getUserLoginState()
	{

		SharedPreferences share = this.getSharedPreferences("AutoLogin", Context.MODE_PRIVATE);
		boolean value = share.getBoolean("auto", false);
		if (value)
		{
			isAutoLogin = true;
		}
		else
		{
			isAutoLogin = false;
		}
		Log.e("isautologin", "Baseapplicant" + isAutoLogin);
	}

	public static String getCacheDirPath()
	{
		return cacheDir;
	}

	private void initCacheDirPath()
	{
		File cacheDirFile;
		// With external storage mounted, the cache is a hidden ".redbaby" folder at its root, made
		// with a single-level mkdir if it is missing. Otherwise the app's internal cache directory
		// is used. getCacheDirPath returns null until this has run.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			cacheDirFile = new File(Environment.getExternalStorageDirectory() + "/.redbaby/");
			if (!cacheDirFile.exists())
			{
				cacheDirFile.mkdir();
			}
		}
		else
		{
			cacheDirFile = getApplicationContext().getCacheDir();
		}
		cacheDir = cacheDirFile.getAbsolutePath();
	}

}
