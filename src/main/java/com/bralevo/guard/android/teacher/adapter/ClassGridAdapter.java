/*
 * Shows a class roster as a grid of cells, one per row map, each with the student's avatar and
 * name. Each row map is read under "name" and "head". Cell views are reused through a holder
 * stored in the tag. Avatars load through the shared image loader with its default options, from a
 * fixed base address joined with the "head" path.
 */
package com.bralevo.guard.android.teacher.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bralevo.guard.android.teacher.R;
import com.bralevo.guard.android.teacher.ui.CircleImageView;
import com.bralevo.guard.android.teacher.utils.ImageTools;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 班级花名册：学生头像和名字
 */
public class ClassGridAdapter extends BaseAdapter {
	private ArrayList<HashMap<String, Object>> list;
	private Context context;

	public ClassGridAdapter(ArrayList<HashMap<String, Object>> list, Context context) {
		this.list = list;
		this.context = context;
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		// Inflating and the two view lookups happen only for a new cell. A recycled cell gets its
		// holder back from getTag.
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = View.inflate(context, R.layout.class_grid_item, null);
			vh.head = (CircleImageView) convertView.findViewById(R.id.iv_head);
			vh.name = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		HashMap<String, Object> row = list.get(position);
		// Each row needs a non-null "name" value, since its toString is shown directly.
		vh.name.setText(row.get("name").toString());
		// 头像是服务器返回的相对路径，与其他学生列表用同一个图片地址
		ImageTools.getImageLoader().displayImage("http://media.example/" + row.get("head"),
				vh.head, ImageTools.getOptionsDefault());
		return convertView;
	}

	class ViewHolder {
		public CircleImageView head;
		public TextView name;
	}
}
