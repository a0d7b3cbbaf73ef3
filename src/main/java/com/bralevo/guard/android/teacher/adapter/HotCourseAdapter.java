/*
 * Feeds a list view one row per string in the list it is given, but every row shows the same fixed
 * course texts, so only the list's size affects what appears. addShops and clear change that same
 * list object in place.
 */
package com.bralevo.guard.android.teacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bralevo.guard.android.teacher.R;

import java.util.List;

public class HotCourseAdapter extends BaseAdapter{
	//	模拟的数据模式 
	
	Context context;  
	private LayoutInflater inflater;
	private List<String> hotcourseList;
	public HotCourseAdapter(Context context,
			List<String> hotcourseLists) {
		this.context=context;
		this.inflater=LayoutInflater.from(context);
		// The list is kept by reference, so addShops and clear also change the caller's list.
		this.hotcourseList = hotcourseLists;

	}
	/**
	 * Neither addShops nor clear notifies the view; notifyDataSetChanged must be called afterwards
	 * for the row count to update.
	 */
	public void addShops(List<String> newhotcourseList) { 
		hotcourseList.addAll(newhotcourseList); 
	}
	
	public void clear() { 
		hotcourseList.clear(); 
	}
	
	@Override
	public int getCount() {
		
		return hotcourseList.size();
	}

	@Override
	public Object getItem(int position) {
		return hotcourseList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// New rows are inflated and their five text views cached in the holder; recycled rows
		// reuse that holder.
		if(convertView==null){
			holder =new ViewHolder();
			convertView = inflater.inflate(R.layout.adapter_hot_course, null);
			holder.hotcourse_title=(TextView) convertView.findViewById(R.id.hotcourse_title);
			holder.hotcourse_gride=(TextView) convertView.findViewById(R.id.hotcourse_gride);
			holder.hotcourse_object=(TextView) convertView.findViewById(R.id.hotcourse_object);
			holder.hotcourse_money=(TextView) convertView.findViewById(R.id.hotcourse_money);
			holder.hotcourse_data=(TextView) convertView.findViewById(R.id.hotcourse_data);
		convertView.setTag(holder);
		}else {
				holder =(ViewHolder) convertView.getTag();
			}
		// Neither position nor the list entries are read here, so every row gets identical text.
		holder.hotcourse_title.setText("考拉课堂平日A班");
		holder.hotcourse_gride.setText("七至八年级");
		holder.hotcourse_object.setText("语文、数学、英语");
		holder.hotcourse_money.setText("500.00元");
		holder.hotcourse_data.setText("该课程与2015年3月10日结束");
		return convertView;
	}

	
	/**
	 * Caches the five text views of one row.
	 */
	static class ViewHolder{
		public TextView hotcourse_title;
		public TextView hotcourse_gride;
		public TextView hotcourse_object;
		public TextView hotcourse_money;
		public TextView hotcourse_data;
	}
	
}
