/*
 * Finds .apk files directly in the external storage root, reads each archive's package info, and
 * lists them. Tapping a row opens the system installer on that file. onCreateView builds the list
 * through getUnInstallAppList, which calls getUnInstallApkPath and fills apkFilePathes. So
 * mPackageManager must be set first, and row i of the adapter and entry i of apkFilePathes refer
 * to the same file.
 */
package com.branetix.bluetooth.activity.setting.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.branetix.bluetooth.activity.setting.adapter.AppManageAdapter;
import com.branetix.vrvedioyule.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("DefaultLocale")
public class UnInstallAppFragment extends Fragment {
	private List<PackageInfo> unInstallAppList;// 安卓包管理器下没安装该应用，但sd卡里存在该应用
	private List<String> apkFilePathes;// 存放所有未安装的apk包的路径
	private PackageManager mPackageManager;
	private AppManageAdapter mAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mPackageManager = getActivity().getPackageManager();
		// This must come after mPackageManager is set, because building the list parses each
		// archive with it.
		unInstallAppList = this.getUnInstallAppList();
		View view = inflater.inflate(R.layout.fragment_uninstall_app, container,
				false);
		ListView listview = (ListView) view.findViewById(R.id.lv_uninstall_app);
		mAdapter = new AppManageAdapter(getActivity(), unInstallAppList);

		listview.setAdapter(mAdapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				PackageInfo item = mAdapter.getItem(position);
				// The click position indexes apkFilePathes, which relies on both lists having been
				// filled in the same order.
				Log.d("bbb", "包名" + apkFilePathes.get(position));
				installAPK(apkFilePathes.get(position));
			}
		});
		return view;
	}

	// 获取尚未安装的apk包的路径
	private List<String> getUnInstallApkPath() {
		// 得到该路径文件夹下所有的文件
		apkFilePathes = new ArrayList<String>();
		File fileDir = Environment.getExternalStorageDirectory();
		// A missing storage directory returns null. The caller treats that as no files and
		// produces an empty list.
		if (!fileDir.exists()) {
			return null;
		} else {
			// Only the top level is listed, so .apk files in subfolders are not found.
			File[] files = fileDir.listFiles();
			if (files != null) {
				// The name is lowercased before the test, so a file named GAME.APK counts as well.
				for (File file : files) {
					// 对拿到的每一个文件进行判断，是apk包的文件则存放
					if (file.getName().toLowerCase().endsWith(".apk")) {
						apkFilePathes.add(file.getAbsolutePath());
					}
				}
			}
			return apkFilePathes;
		}
	}

	// 安装apk
	private void installAPK(String apkPath) {
		Intent intent = new Intent();
		// 执行动作
		intent.setAction(Intent.ACTION_VIEW);
		// NEW_TASK lets the installer start as its own task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// 执行的数据类型
		intent.setDataAndType(Uri.fromFile(new File(apkPath)),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}

	// 获取所有未安装的apk
	private List<PackageInfo> getUnInstallAppList() {
		List<PackageInfo> mList = new ArrayList<PackageInfo>();
		List<String> apkPathes = getUnInstallApkPath();
		if (apkPathes != null && apkPathes.size() > 0) {
			for (String apkPath : apkPathes) {
				PackageInfo pkgInfo = null;
				try {
					// This reads the archive file without installing it.
					pkgInfo = mPackageManager.getPackageArchiveInfo(apkPath,
							PackageManager.GET_ACTIVITIES
									| PackageManager.GET_SERVICES);
				} catch (Exception e) {
					Log.e("aaa", "获取未安装apk信息失败");
					e.printStackTrace();
				}
				// A failed parse still adds an entry (null), which keeps index i here equal to
				// index i of apkFilePathes.
				mList.add(pkgInfo);
			}
		}
		return mList;
	}

}
