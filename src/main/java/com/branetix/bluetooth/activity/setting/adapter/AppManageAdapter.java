/*
 * Binds a list of PackageInfo to ListView rows, each showing the app's icon and label taken from
 * the PackageManager. A null list is treated as empty by getCount, getItem and getItemId. getView
 * reuses recycled rows through a ViewHolder stored as the row's tag, so the findViewById lookups
 * run only when a row is first inflated.
 */
package com.branetix.bluetooth.activity.setting.adapter;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.branetix.vrvedioyule.R;

import java.util.List;

public class AppManageAdapter extends BaseAdapter {
	private Context mContext;
	private List<PackageInfo> mLists;

	public AppManageAdapter(Context context, List<PackageInfo> lists) {
		this.mContext = context;
		this.mLists = lists;
	}

	@Override
	public int getCount() {
		return mLists == null ? 0 : mLists.size();
	}

	@Override
	public PackageInfo getItem(int position) {
		return mLists == null ? null : mLists.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is simply the position, so ids are not stable across changes to the list.
		return mLists == null ? 0 : position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.app_manage_item, null);
			mHolder = new ViewHolder();
			mHolder.icon = (ImageView) convertView
					.findViewById(R.id.app_manage_iv_icon);
			mHolder.name = (TextView) convertView
					.findViewById(R.id.app_manage_tv_name);
			convertView.setTag(mHolder);
		} else {
			// A recycled row already carries its holder from when it was inflated, so no view
			// lookups are needed here.
			mHolder = (ViewHolder) convertView.getTag();
		}

		PackageInfo packageInfo = this.mLists.get(position);
		Drawable drawable = null;
		try {
			// If the package is not installed, this throws; drawable stays null and the row shows
			// no image but still shows its label.
			drawable = mContext.getPackageManager().getApplicationIcon(
					packageInfo.packageName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// The label comes from applicationInfo rather than the package name.
		CharSequence name = mContext.getPackageManager().getApplicationLabel(
				packageInfo.applicationInfo);
		mHolder.name.setText(name);
		mHolder.icon.setImageDrawable(drawable);
		return convertView;
	}

	static class ViewHolder {
		ImageView icon;
		TextView name;
	}

}
