/*
 * Renders class attendance records into the same row layout that AttendanceAdapter uses, with one
 * map per row. getView builds or recycles the row through a ViewHolder, then fills the avatar,
 * time, student name and address and picks an icon for the attendance type. Here the address
 * visibility depends only on whether a time exists, and the icon is removed with GONE when the
 * type is empty. The type string passes through the instance field state between reading and
 * branching.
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
import com.bralevo.guard.android.teacher.ui.CircleImageView;
import com.bralevo.guard.android.teacher.utils.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class ClassAttendanceAdapter extends BaseAdapter{
	
	/** 上下文 */
    Context context;  
    private ArrayList<HashMap<String, Object>> lstImageItem;
    private LayoutInflater inflater;
    
    public ClassAttendanceAdapter(Context context,
			ArrayList<HashMap<String, Object>> lstImageItems) {
		this.context=context;
		this.inflater=LayoutInflater.from(context);
		this.lstImageItem = lstImageItems;
	}

	@Override
	public int getCount() {
		return lstImageItem.size();
	}

	@Override
	public Object getItem(int position) {
		return lstImageItem.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder ;
		if(convertView==null){
			holder = new ViewHolder();
			// View.inflate with a null root yields an unattached row, the same as the inflater
			// call with a null parent.
			convertView= View.inflate(context, R.layout.activity_class_attendance_item, null);
			holder.attendance_time=(TextView) convertView.findViewById(R.id.time1);
			holder.attendance_address=(TextView) convertView.findViewById(R.id.address1);
			holder.attendance_people=(TextView) convertView.findViewById(R.id.people1);
			holder.tv_teacher=(TextView) convertView.findViewById(R.id.tv_teacher1);
			holder.attendance_way=(ImageView) convertView.findViewById(R.id.way1);
			holder.head =(CircleImageView) convertView.findViewById(R.id.head1);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag(); 
		}
				// Each check reads the map again through lstImageItem.get(position), so the
				// position must lie inside the list.
				if (lstImageItem.get(position).get("avatar") != null) {
					String url = lstImageItem.get(position).get("avatar").toString();
					ImageLoader.getInstance().displayImage("http://media.example/"
	        					+ url, holder.head);
				}
				else {
					holder.head.setImageResource(R.drawable.image_head);
				}
				// The time is cast to String, so attentTime must hold a String value.
				if (lstImageItem.get(position).get("attentTime") != null) {
					holder.attendance_time.setText((String) lstImageItem.get(position).get("attentTime"));
					// A present time makes the address visible again, undoing the hidden state a
					// recycled row may carry.
					holder.attendance_address.setVisibility(View.VISIBLE);
				}else{
					// Without a time the time is cleared and the address is hidden, but its space is kept.
					holder.attendance_time.setText("");
					holder.attendance_address.setVisibility(View.INVISIBLE);
				}
				if (lstImageItem.get(position).get("name") != null) {
					holder.attendance_people.setText(lstImageItem.get(position).get("name").toString());
				}
				// The address text is set whatever visibility was chosen above.
				if (lstImageItem.get(position).get("attentAddress") != null) {
					holder.attendance_address.setText(lstImageItem.get(position).get("attentAddress").toString());
				}
				
				// type is converted with toString, so every map needs a non-null type; the result
				// is kept in state for the checks below.
				state = lstImageItem.get(position).get("type").toString();
				
				// A non-empty type first makes the icon visible and then selects way_phone for
				// "3", way_zhiwen for "1", check for "2", way_jiesong for "4" and weituo9 for "5";
				// an empty type removes the icon with GONE, freeing its space.
				if (!StringUtils.isEmpty(state)) {//判断是否为空
				
					holder.attendance_way.setVisibility(View.VISIBLE);//显示图片
					if (state.equals("3")) {//电话考勤
						holder.attendance_way.setImageResource(R.drawable.way_phone);
					}
					else if (state.equals("1")) {
						holder.attendance_way.setImageResource(R.drawable.way_zhiwen);
					}
					else if (state.equals("2")) {
						holder.attendance_way.setImageResource(R.drawable.check);
					}
					else if (state.equals("4")) {
						holder.attendance_way.setImageResource(R.drawable.way_jiesong);
					}
					else if (state.equals("5")) {
						//代表委托状态
						holder.attendance_way.setImageResource(R.drawable.weituo9);
					}
				}else {//不显示图片
					holder.attendance_way.setVisibility(View.GONE);
				}
		return convertView;
	}

	    /**
	     * Scratch field written and read only inside getView; after a bind it holds that row's
	     * type string.
	     */
	    private String state;
	    
		static class ViewHolder {
			CircleImageView head;
			public TextView tv_teacher;
			TextView attendance_time,attendance_people,attendance_address;
			ImageView attendance_way;
			}
			
}
