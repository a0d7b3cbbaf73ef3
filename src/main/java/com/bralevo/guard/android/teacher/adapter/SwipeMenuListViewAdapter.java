/*
 * Binds education-history entries to rows of activity_education_background_item, showing a period,
 * an education label, major and school from one map per entry. It relies on the inherited myList
 * and context, and reuses rows through a ViewHolder stored as the view tag.
 */
package com.bralevo.guard.android.teacher.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bralevo.guard.android.teacher.R;
import com.bralevo.guard.android.teacher.ui.CircleImageView;

import java.util.HashMap;

/**
 *  教育背景列表适配器
 */
public class SwipeMenuListViewAdapter extends ListItemAdapter<HashMap<String, Object>> {

	public SwipeMenuListViewAdapter(Context context) {
		super(context);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.activity_education_background_item,null);
			holder.tv_school = (TextView) convertView.findViewById(R.id.tv_school);
			holder.tv_education = (TextView) convertView.findViewById(R.id.tv_education);
			holder.tv_major = (TextView) convertView.findViewById(R.id.tv_major);
			holder.tv_school1 = (TextView) convertView.findViewById(R.id.tv_school1);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The period is startTime and endTime joined by 至, so "2010" and "2014" give 2010至2014.
		holder.tv_school.setText(myList.get(position).get("startTime").toString() +"至"+myList.get(position).get("endTime").toString());
		// education is matched with Object.equals against the strings "0" to "7", so the value
		// must be a String for any label to apply. Any other value sets no text.
		if(myList.get(position).get("education").equals("1")){
			holder.tv_education.setText("高中/中专");
		}else if(myList.get(position).get("education").equals("2")){
			holder.tv_education.setText("大专");
		}else if(myList.get(position).get("education").equals("3")){
			holder.tv_education.setText("本科");
		}else if(myList.get(position).get("education").equals("4")){
			holder.tv_education.setText("硕士");
		}else if(myList.get(position).get("education").equals("5")){
			holder.tv_education.setText("博士");
		}else if(myList.get(position).get("education").equals("6")){
			holder.tv_education.setText("博士后");
		}else if(myList.get(position).get("education").equals("7")){
			holder.tv_education.setText("MBA");
		}else if(myList.get(position).get("education").equals("0")){
			holder.tv_education.setText("其他");
		}
		holder.tv_major.setText(myList.get(position).get("major").toString());
		holder.tv_school1.setText(myList.get(position).get("school").toString());
		return convertView;
	}

	class ViewHolder {
		public TextView check_name, check_phone, tv_school;
		public TextView tv_education;
		public TextView tv_major, student_class,tv_school1;
		public CircleImageView head;
	}

}
