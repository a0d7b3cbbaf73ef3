/*
 * Shows one row per student with avatar, name, phone and an in-school mark. getView inflates the
 * item layout only when no recycled view is passed, keeps the looked-up widgets in a ViewHolder
 * tag, and binds the map at the given position. The list given to the constructor backs the count,
 * the items and the ids, and each id is simply the position.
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

public class CheckClassDetailAdapter extends BaseAdapter{
	Context context;  
	private LayoutInflater inflater;
	private ArrayList<HashMap<String, Object>> studentList;
	public CheckClassDetailAdapter(Context context,
			ArrayList<HashMap<String, Object>> studentList) {
		this.context=context;
		this.inflater=LayoutInflater.from(context);
		this.studentList = studentList;
	}
	
	@Override
	public int getCount() {
		
		return studentList.size();
	}

	@Override
	public Object getItem(int position) {
		return studentList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflation and lookups run only for new rows; recycled rows take the holder back from the
		// tag.
		if(convertView==null){
			holder =new ViewHolder();
			convertView = inflater.inflate(R.layout.activity_check_class_detail_item, null);
			holder.head=(CircleImageView) convertView.findViewById(R.id.head);
			holder.check_name=(TextView) convertView.findViewById(R.id.check_name);
			holder.check_phone=(TextView) convertView.findViewById(R.id.check_phone);
			holder.student_state=(ImageView) convertView.findViewById(R.id.student_state);
		convertView.setTag(holder);
		}else {
				holder =(ViewHolder) convertView.getTag();
			}
		// The avatar value is appended to a fixed media host prefix and loaded into the head view
		// by the image loader.
		ImageLoader.getInstance().displayImage(
						"http://media.example/"+ studentList.get(position).get("avatar"),
						holder.head);
		// toString is called directly on name and phone, so every map needs non-null values for
		// both.
		holder.check_name.setText(studentList.get(position).get("name").toString());//姓名
		holder.check_phone.setText(studentList.get(position).get("phone").toString());//电话
		// The mark is set as a background in both branches, so every bind replaces what a recycled
		// row showed.
		if (studentList.get(position).get("isinschool").equals("-1")) {//-1为离校
			holder.student_state.setBackgroundResource(R.drawable.no);
		}
		else {//在校
			holder.student_state.setBackgroundResource(R.drawable.yes);
		}
		return convertView;
	}

	
	static class ViewHolder{
		public TextView check_phone;
		public CircleImageView head;
		public TextView check_name;
		public ImageView student_state;
	}
	
}
