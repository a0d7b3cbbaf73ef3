/*
 * Shows a post's images as a grid of thumbnails, one cell per map. Each cell's "url" path is
 * joined to a fixed base address and loaded into the cell by the shared image loader.
 */
package com.bralevo.guard.android.teacher.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bralevo.guard.android.teacher.R;
import com.bralevo.guard.android.teacher.utils.ImageTools;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The photos of a share post, as thumbnails.
 */
public class MyGridAdapter extends BaseAdapter {
	private ArrayList<HashMap<String, Object>> images;
	private Context context;

	public MyGridAdapter(ArrayList<HashMap<String, Object>> images, Context context) {
		this.images = images;
		this.context = context;
	}

	@Override
	public int getCount() {
		return images.size();
	}

	@Override
	public Object getItem(int position) {
		return images.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only new cells are inflated. With no holder, findViewById runs on every call, and a
		// reused cell has the new address loaded into its existing image view.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_grid_image, null);
		}
		ImageView image = (ImageView) convertView.findViewById(R.id.iv_image);
		// Each map needs a non-null "url" value, since toString is called on it.
		ImageTools.getImageLoader().displayImage(
				"http://files.example/" + images.get(position).get("url").toString(), image);
		return convertView;
	}
}
