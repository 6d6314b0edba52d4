/*
 * Lists installed packages that lack the system flag, minus three named packages, and lets the
 * user uninstall them. A tap stores the row in selectedPosition and opens a custom confirm dialog
 * whose left button sends ACTION_DELETE for that row's package. A long press sends the same intent
 * at once, with no dialog. The uninstall itself runs in the system's activity, and the adapter's
 * list is built once in onCreateView. showUninstallDialog offers the same confirm step through a
 * stock AlertDialog, and openApk starts a package's launcher activity.
 */
package com.branetix.bluetooth.activity.setting.fragment;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.branetix.bluetooth.activity.setting.adapter.AppManageAdapter;
import com.branetix.vrvedioyule.R;

import java.util.ArrayList;
import java.util.List;

public class InstallAppFragment extends Fragment {
	private PackageManager mPackageManager;
	private AppManageAdapter mAdapter;
	/**
	 * Written by selectPosition on each tap and read later by the dialog buttons.
	 */
	int selectedPosition;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_install_app, container,
				false);
		// Kept in a field because openApk also queries it.
		mPackageManager = getActivity().getPackageManager();

		List<PackageInfo> installAppList = mPackageManager
				.getInstalledPackages(0);
		List<PackageInfo> userApps = new ArrayList<PackageInfo>();
		for (PackageInfo p : installAppList) {   
			Log.d("bbb", "看包名:" + p.packageName);
			// A non-zero result of the bit test means the app is marked as a system app, so it is
			// left out.
			if ((p.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0) {
				//当程序是系统应用的时候 不显示
			} else {
				// 当程序不是系统应用的时候 才显示
				if((p.packageName.equals("com.picovr.vrlauncher"))||(p.packageName.equals("com.example.vrvediodemo"))||(p.packageName.equals("com.example.test"))){
					// These three package names are skipped even though they are not system apps,
					// so they never appear as rows.
					Log.d("bbb", "别开炮，是友军！！！");
				}else{
					userApps.add(p);
				}	
			}
		}

		ListView listview = (ListView) view.findViewById(R.id.lv_install_app);
		mAdapter = new AppManageAdapter(getActivity(), userApps);
		listview.setAdapter(mAdapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The tapped position is stored in selectedPosition, and the dialog's confirm button
				// reads it only when clicked. So it must still match a row of the adapter by then.
				selectPosition(position);
				showOneDialog();
			}
		});
		//是否删除应用
		listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes userApps directly, the same list the adapter was given.
				PackageInfo item = mAdapter.getItem(position);
	            Uri packageURI = Uri.parse("package:"+item.packageName);
	            Intent uninstallIntent = new Intent(Intent.ACTION_DELETE,packageURI);
	            // NEW_TASK lets the system uninstall screen start as its own task.
	            uninstallIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			    startActivity(uninstallIntent);
				// This runs right after the uninstall screen is launched, before the user answers
				// it. Nothing here removes the entry from userApps, so the row stays until the
				// list is rebuilt.
				mAdapter.notifyDataSetChanged();
				// Returning true consumes the long press, so the ordinary click handler does not
				// also fire.
				return true;
			}
		});
		return view;
	}
	 
	public void selectPosition(int position){
		// This only records the row. The dialog buttons read the value later, at click time.
		selectedPosition=position;
	}
	 
	/**
	 * Custom confirm dialog. The left button uninstalls the app at row selectedPosition and the
	 * right button only closes the dialog.
	 */
	public void showOneDialog(){
		final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
		View views = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_view, null);
		// Zero spacing lets the custom layout fill the dialog frame.
		dialog.setView(views, 0, 0, 0, 0);
		dialog.show();
		
		// The window attributes are changed after show(), so the fixed width of 960 pixels is the
		// one in effect on the shown window. The height wraps the custom layout.
		WindowManager.LayoutParams params=dialog.getWindow().getAttributes();
		params.width=960;
		params.height=WindowManager.LayoutParams.WRAP_CONTENT;
		params.gravity = Gravity.CENTER;
		dialog.getWindow().setAttributes(params);
		
		final Button leftButton = (Button) views.findViewById(R.id.splash_dialog_left);
		final Button rightButton = (Button) views.findViewById(R.id.splash_dialog_right);
		TextView warnMessage = (TextView) views.findViewById(R.id.warnmessage);
		warnMessage.setText("确认删除该应用吗？");
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The row is looked up when the button is pressed, not when the dialog was opened.
				PackageInfo item = mAdapter.getItem(selectedPosition);
		        Uri packageURI = Uri.parse("package:"+item.packageName);
		        Intent uninstallIntent = new Intent(Intent.ACTION_DELETE,packageURI);
		        uninstallIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			    startActivity(uninstallIntent);
				mAdapter.notifyDataSetChanged();
				// A custom view button does not close the dialog by itself, so it is dismissed
				// explicitly. The right button below does the same.
				dialog.dismiss();
			}
		});

		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				
			}
		});		
	
	}
	
	/**
	 * Uses selectedPosition, the last tapped row, to pick the app. The position argument is not
	 * read.
	 */
	public void showUninstallDialog(int position) {
		// Positive and negative buttons of a stock AlertDialog close it on their own, so neither
		// handler dismisses it.
		new AlertDialog.Builder(getActivity()).setTitle("确认删除该应用吗？")
				.setIcon(android.R.drawable.ic_dialog_info)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						PackageInfo item = mAdapter.getItem(selectedPosition);
				        Uri packageURI = Uri.parse("package:"+item.packageName);
				        Intent uninstallIntent = new Intent(Intent.ACTION_DELETE,packageURI);
				        uninstallIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					    startActivity(uninstallIntent);
						mAdapter.notifyDataSetChanged();
					}
				})
				.setNegativeButton("返回", new DialogInterface.OnClickListener() {

					// An empty handler still shows the button, and the dialog closes when it is
					// pressed.
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create().show();

	}
	/**
	 * 启动某软件
	 * 
	 * @param packageName
	 *            包名
	 */
	private void openApk(String packageName) {
		// MAIN plus LAUNCHER, limited to one package, matches only that package's launcher
		// activities.
		Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
		resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		resolveIntent.setPackage(packageName);
		//通过getPackageManager()的queryIntentActivities方法遍历
		List<ResolveInfo> resolveinfoList = mPackageManager.queryIntentActivities(
		     resolveIntent, 0);
		for (ResolveInfo resolveinfo:resolveinfoList) {
			Log.e("bbb", "className=="+resolveinfo.activityInfo.name);
		}
		// The first match found is used. With several launcher activities, the later ones are
		// logged above but never started.
		ResolveInfo ri = resolveinfoList.iterator().next();
		if (ri != null) {
		  //这个就是我们要找的launcher Activity的全名
		  String className = ri.activityInfo.name;
		  Intent intent = new Intent(Intent.ACTION_MAIN);
		  intent.addCategory(Intent.CATEGORY_LAUNCHER);
		  // An explicit component targets that exact activity rather than letting the system
		  // choose one.
		  ComponentName cn = new ComponentName(packageName, className);
		  intent.setComponent(cn);
		  startActivity(intent);
		}
	}
	
}
