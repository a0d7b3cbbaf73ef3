/*
 * Fills a list view with teacher rows. The row count comes from the string list passed in, while
 * each row shows one fixed set of teacher texts. addShops and clear grow or empty that shared list
 * in place.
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

public class HotTeacherAdapter extends BaseAdapter{
	//	模拟的数据模式 
	
	Context context;  
	private LayoutInflater inflater;
	private List<String> hotteacherList;
	public HotTeacherAdapter(Context context,
			List<String> hotteacherLists) {
		this.context=context;
		this.inflater=LayoutInflater.from(context);
		// The list is kept by reference, so changes made through this adapter also reach the
		// caller's list.
		this.hotteacherList = hotteacherLists;

	}
	/**
	 * Appends all given entries; the view updates only after notifyDataSetChanged is called on
	 * this adapter.
	 */
	public void addShops(List<String> newhotteacherList) { 
		hotteacherList.addAll(newhotteacherList); 
	}
	
	/**
	 * Empties the shared list, so once notified, getCount returns 0 and no rows are shown.
	 */
	public void clear() { 
		hotteacherList.clear(); 
	}
	
	@Override
	public int getCount() {
		
		return hotteacherList.size();
	}

	@Override
	public Object getItem(int position) {
		return hotteacherList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// The seven text views are looked up once per new row and cached in the holder tag.
		if(convertView==null){
			holder =new ViewHolder();
			convertView = inflater.inflate(R.layout.adapter_hot_teacher, null);
			holder.hotTeacher_title=(TextView) convertView.findViewById(R.id.hotTeacher_title);
			holder.hotTeacher_time=(TextView) convertView.findViewById(R.id.hotTeacher_time);
			holder.hotTeacher_info=(TextView) convertView.findViewById(R.id.hotTeacher_info);
			holder.hotTeacher_num=(TextView) convertView.findViewById(R.id.hotTeacher_num);
			holder.hotTeacher_teacher_num=(TextView) convertView.findViewById(R.id.hotTeacher_teacher_num);
			holder.hotTeacher_assess_num=(TextView) convertView.findViewById(R.id.hotTeacher_assess_num);
			holder.hotTeacher_distance=(TextView) convertView.findViewById(R.id.hotTeacher_distance);
		convertView.setTag(holder);
		}else {
				holder =(ViewHolder) convertView.getTag();
			}
		// The bound values ignore the position and the list entries, so scrolling shows the same
		// texts in every row.
		holder.hotTeacher_title.setText("张三丰");
		holder.hotTeacher_time.setText("8年教龄");
		holder.hotTeacher_info.setText("数学、物理");
		holder.hotTeacher_num.setText("2项认证");
		holder.hotTeacher_teacher_num.setText("30位教师");
		holder.hotTeacher_assess_num.setText("1000条评价");
		holder.hotTeacher_distance.setText("1.0km");
		return convertView;
	}

	
	/**
	 * One field per text view in the row layout, filled once when the row is created.
	 */
	static class ViewHolder{
		public TextView hotTeacher_title;
		public TextView hotTeacher_time;
		public TextView hotTeacher_info;
		
		public TextView hotTeacher_num;
		public TextView hotTeacher_teacher_num;
		public TextView hotTeacher_assess_num;
		public TextView hotTeacher_distance;
		
	}
	
}
