/*
 * Binds a list of string-keyed maps to rows of the fragment_attendance_item layout, showing an
 * image, name, course, time and a second image for each entry. The adapter keeps the caller's list
 * itself rather than a copy, so clear() and any outside change to that list alter what the list
 * view shows. getView reuses rows through a ViewHolder stored as the view tag.
 */
package com.bralevo.guard.android.teacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralevo.guard.android.teacher.R;

import java.util.HashMap;
import java.util.List;

/*
 * 考勤适配器
 */
public class KaoqinAdapter extends BaseAdapter {
	private List<HashMap<String, Object>> list;
	Context context;
	
	private LayoutInflater inflater;
	

	public KaoqinAdapter(Context context,List<HashMap<String, Object>> list){
		this.context=context;
		this.inflater = LayoutInflater.from(context);
		this.list=list;
	}

	public void addShops(List<String> list) {
		
	}

	/**
	 * Empties the shared list but does not call notifyDataSetChanged, so the list view redraws
	 * only once the caller notifies it.
	 */
	public void clear() {
		list.clear();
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
			convertView = inflater.inflate(R.layout.fragment_attendance_item,
					null);
			vh.head = (ImageView) convertView
					.findViewById(R.id.head);
			vh.check_name = (TextView) convertView
					.findViewById(R.id.check_name);
			vh.check_course = (TextView) convertView.findViewById(R.id.check_course);
			vh.check_time = (TextView) convertView.findViewById(R.id.check_time);
			vh.check_way = (ImageView) convertView.findViewById(R.id.check_way);

			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		// The head and way values must have text that parses as an int resource id. A missing key
		// throws NullPointerException on toString, and non-numeric text throws
		// NumberFormatException.
		vh.head.setBackgroundResource(Integer.parseInt(list.get(position).get("head").toString()));
		vh.check_name.setText(list.get(position).get("name").toString());
		vh.check_course.setText(list.get(position).get("course").toString());
		vh.check_time.setText(list.get(position).get("time").toString());
		vh.check_way.setBackgroundResource(Integer.parseInt(list.get(position).get("way").toString()));
		return convertView;
	}

	class ViewHolder {
		public ImageView head,check_way;
		public TextView check_name,check_course,check_time;
	}
}
