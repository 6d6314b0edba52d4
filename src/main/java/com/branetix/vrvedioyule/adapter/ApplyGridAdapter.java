/*
 * Binds ApplyEntity items to grid cells in list order, with the position as the item id. The list
 * is held by reference, so each bind shows its current contents.
 */
package com.branetix.vrvedioyule.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.branetix.vrvedioyule.R;
import com.branetix.vrvedioyule.entity.ApplyEntity;

import java.util.List;

/**
 * 应用网格：每格一个应用的图标和名称
 */
public class ApplyGridAdapter extends BaseAdapter {
	private Context context;
	private List<ApplyEntity> list;

	public ApplyGridAdapter(Context context, List<ApplyEntity> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled cells are reused; since icon and name are both set on every call, no value from
		// an earlier item remains.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_apply_grid, parent, false);
		}
		ApplyEntity entity = list.get(position);
		((ImageView) convertView.findViewById(R.id.apply_icon)).setImageDrawable(entity.getIcon());
		((TextView) convertView.findViewById(R.id.apply_name)).setText(entity.getAppName());
		return convertView;
	}
}
