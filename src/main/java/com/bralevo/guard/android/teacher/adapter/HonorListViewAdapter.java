/*
 * Renders honour rows kept by the base list adapter, each showing its "name" and "time" values in
 * two text views. Row views are reused through a holder stored in the tag.
 */
package com.bralevo.guard.android.teacher.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bralevo.guard.android.teacher.R;

import java.util.HashMap;

/**
 * 获奖记录列表适配器: one row per honour (name and year-month).
 */
public class HonorListViewAdapter extends ListItemAdapter<HashMap<String, Object>> {

	public HonorListViewAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.honor_item, null);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_honor_name);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_honor_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// myList is read at each call, so after setList the next redraw shows the new rows. A
		// missing value prints as "null" instead of throwing.
		holder.tv_name.setText(String.valueOf(myList.get(position).get("name")));
		holder.tv_time.setText(String.valueOf(myList.get(position).get("time")));
		return convertView;
	}

	class ViewHolder {
		public TextView tv_name, tv_time;
	}
}
