/*
 * Binds a list of attendance records, one map of string keys to values per row, to a list view
 * using the holder pattern. getView inflates the row layout only for new rows and caches its
 * widgets in a ViewHolder stored as the view tag. It then fills those widgets from the map at the
 * position: the avatar through the image loader, the teacher, time, student and address texts, the
 * address visibility, and an icon chosen from the type key. getCount, getItem and getItemId all
 * read the list passed to the constructor.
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
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class AttendanceAdapter extends BaseAdapter{
	
	/** 上下文 */
    Context context;  
    /**
     * Kept by reference, so the caller's list is the data source and its changes appear only after
     * the adapter is notified.
     */
    private ArrayList<HashMap<String, Object>> lstImageItem;
    private LayoutInflater inflater;
    public AttendanceAdapter(Context context,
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
		// A null convertView means no recycled row is available, so the layout is inflated and its
		// widgets are looked up once; recycled rows take the holder back from the tag and skip
		// findViewById.
		if(convertView==null){
			convertView= inflater.inflate(R.layout.activity_class_attendance_item,null);
			holder=new ViewHolder();
			holder.attendance_time=(TextView) convertView.findViewById(R.id.time1);
			holder.attendance_address=(TextView) convertView.findViewById(R.id.address1);
			holder.attendance_people=(TextView) convertView.findViewById(R.id.people1);
			holder.tv_teacher=(TextView) convertView.findViewById(R.id.tv_teacher1);
			holder.attendance_way=(ImageView) convertView.findViewById(R.id.way1);
			holder.head1=(CircleImageView) convertView.findViewById(R.id.head1);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		HashMap<String, Object> map = lstImageItem.get(position);
		if(map!=null){
			// The avatar value is appended to a fixed media host prefix to form the image address;
			// with no avatar the default head drawable is set so the row still gets an image.
			if(map.get("avatar")!=null){
				String url = map.get("avatar").toString();
				ImageLoader.getInstance().displayImage("http://media.example/"
    					+ url, holder.head1);
			}
			else{
				holder.head1.setImageResource(R.drawable.image_head);
			}
			// Each text is written only when its key holds a value.
			if (map.get("teacherName")!= null) {
				holder.tv_teacher.setText(map.get("teacherName").toString());
			}
			if(map.get("attentTime")!=null){
				holder.attendance_time.setText(map.get("attentTime").toString());
			}
			if(map.get("name")!=null){
				holder.attendance_people.setText(map.get("name").toString());
			}
				if (map.get("attentAddress")!= null) {
					holder.attendance_address.setText(map.get("attentAddress").toString());
				}
				// The address is hidden with INVISIBLE, keeping its space, when isinschool is "-1"
				// or attentTime is an empty string; otherwise it is made visible again, which
				// recycled rows need.
				if(map.get("isinschool").equals("-1")||lstImageItem.get(position).get("attentTime").equals("")){
					holder.attendance_address.setVisibility(View.INVISIBLE);
				}else{
					holder.attendance_address.setVisibility(View.VISIBLE);
				}
			// The type value picks the way icon: "3" way_phone, "1" way_zhiwen, "2" check, "4"
			// way_jiesong, "5" weituo9.
			if (lstImageItem.get(position).get("type").equals("3")) {
				holder.attendance_way.setImageResource(R.drawable.way_phone);
			}else if (lstImageItem.get(position).get("type").equals("1")) {
				holder.attendance_way.setImageResource(R.drawable.way_zhiwen);
			}else if (lstImageItem.get(position).get("type").equals("2")) {
				holder.attendance_way.setImageResource(R.drawable.check);
			}
			else if (lstImageItem.get(position).get("type").equals("4")) {
				holder.attendance_way.setImageResource(R.drawable.way_jiesong);
			}
			else if (lstImageItem.get(position).get("type").equals("5")) {
				holder.attendance_way.setImageResource(R.drawable.weituo9);
			}
		}
		return convertView;
	}
	
	/**
	 * Caches the row's widgets so each bind uses direct field access.
	 */
	static class ViewHolder {
		CircleImageView head1;
		public TextView tv_teacher;
		TextView attendance_time,attendance_people,attendance_address;
		ImageView attendance_way;
	}
}
