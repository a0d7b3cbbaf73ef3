package com.bralevo.guard.android.teacher.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bralevo.guard.android.teacher.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 我在机构中担任职务的班级列表
 */
public class StudnetClassAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<HashMap<String, Object>> list;

	public StudnetClassAdapter(Context context, ArrayList<HashMap<String, Object>> list) {
		this.context = context;
		this.list = list;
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
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = View.inflate(context, R.layout.student_class_item, null);
			vh.name = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		vh.name.setText(list.get(position).get("name").toString());
		return convertView;
	}

	class ViewHolder {
		public TextView name;
	}
}
