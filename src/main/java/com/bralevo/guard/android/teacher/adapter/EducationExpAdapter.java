/*
 * Shows one list row per experience entry map, filling four text views from the keys school,
 * startTime, endTime, position, clazz and content. Row views are reused through a holder stored in
 * the view's tag.
 */
package com.bralevo.guard.android.teacher.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bralevo.guard.android.teacher.R;

import java.util.HashMap;
import java.util.List;

/**
 * 工作经验列表适配器: one row per entry (school, period, position, class, description).
 */
public class EducationExpAdapter extends BaseAdapter {
	private Context context;
	private List<HashMap<String, Object>> list;

	public EducationExpAdapter(Context context, List<HashMap<String, Object>> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.education_exp_item, null);
			holder.tv_school = (TextView) convertView.findViewById(R.id.tv_exp_school);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_exp_time);
			holder.tv_position = (TextView) convertView.findViewById(R.id.tv_exp_position);
			holder.tv_content = (TextView) convertView.findViewById(R.id.tv_exp_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// String.valueOf and string concatenation print a missing key as "null" instead of
		// throwing, so a partial entry still renders. For example, if only startTime is set, to
		// "S", the time line reads "S至null".
		HashMap<String, Object> item = list.get(position);
		holder.tv_school.setText(String.valueOf(item.get("school")));
		// The start and end times are joined into a single line with 至 between them.
		holder.tv_time.setText(item.get("startTime") + "至" + item.get("endTime"));
		// Position and class share one text view, separated by two spaces.
		holder.tv_position.setText(item.get("position") + "  " + item.get("clazz"));
		holder.tv_content.setText(String.valueOf(item.get("content")));
		return convertView;
	}

	class ViewHolder {
		public TextView tv_school, tv_time, tv_position, tv_content;
	}
}
