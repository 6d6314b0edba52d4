/*
 * Binds FileModel rows to grid cells in list order, with the position as the item id. Each cell
 * gets the file name and, when a path exists, a poster loaded through the Universal Image Loader
 * singleton, which must be initialised before the first getView.
 */
package com.branetix.vrvedioyule.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.branetix.vrvedioyule.R;
import com.branetix.vrvedioyule.database.FileModel;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 视频网格：每格一部影片的海报和名称
 */
public class GridAdapter extends BaseAdapter {
	private Context context;
	private List<FileModel> list;

	public GridAdapter(Context context, List<FileModel> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// The list must be non-null; it is held by reference, so its current size is reported each
		// time.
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
		// 不复用旧格子，避免无海报的影片显示上一部的海报
		convertView = LayoutInflater.from(context).inflate(R.layout.item_video_grid, parent, false);
		ImageView poster = (ImageView) convertView.findViewById(R.id.video_poster);
		TextView name = (TextView) convertView.findViewById(R.id.video_name);
		FileModel model = list.get(position);
		// 没有海报时路径为空串
		if (!TextUtils.isEmpty(model.getThumbnailPicturePath())) {
			ImageLoader.getInstance().displayImage("file://" + model.getThumbnailPicturePath(), poster);
		}
		name.setText(model.getFileName());
		return convertView;
	}
}
