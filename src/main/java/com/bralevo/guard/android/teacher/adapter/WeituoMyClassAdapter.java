/*
 * Shows the same class cells as the entrust grid, with a name, counts, an entrust label chosen by
 * "type", and a background that cycles with the position. Here every cell, whatever its type,
 * opens the class information screen for its classID. Cells are reused through a ViewHolder stored
 * in the view tag, and the list is held by reference, so clear() empties the caller's list.
 */
package com.bralevo.guard.android.teacher.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralevo.guard.android.teacher.R;
import com.bralevo.guard.android.teacher.activity.ClassBaseInfoActivity;

import java.util.HashMap;
import java.util.List;

/**
 * 我的班级列表adapter
 *
 */
public class WeituoMyClassAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<HashMap<String, Object>> othertomeClass;
	private Context context;

	/**
	 * The context is used both to build the launch intent and, through the inflater, to start the
	 * activity.
	 */
	public WeituoMyClassAdapter(Context context,
			List<HashMap<String, Object>> othertomeClass) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.othertomeClass = othertomeClass;
	}

	/**
	 * Clears the caller's list in place, because it is the same object.
	 */
	public void clear() {
		othertomeClass.clear();
	}

	@Override
	public int getCount() {
		return othertomeClass.size();
	}

	@Override
	public Object getItem(int position) {
		return othertomeClass.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.activity_weituo_gvitem,
					null);
			viewHolder.tv_className = (TextView) convertView
					.findViewById(R.id.tv_className1);// 班级名字
			viewHolder.realNum = (TextView) convertView
					.findViewById(R.id.realNum);// 已关注
			viewHolder.ll_weituo = (LinearLayout) convertView
					.findViewById(R.id.ll_weituo1);
			viewHolder.tv_weituo = (TextView) convertView
					.findViewById(R.id.tv_weituo);
			viewHolder.shouldNum = (TextView) convertView
					.findViewById(R.id.shouldNum);// 班级人数

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// 目前正在关注的用户数
		if (othertomeClass.get(position).get("allAttentCount") != null) {
			// A text is written only when its key is non-null, so a recycled cell keeps the
			// previous row's value when a key is missing.
			viewHolder.realNum.setText(othertomeClass.get(position)
					.get("allAttentCount").toString());
		}
		// 班级名字
		if (othertomeClass.get(position).get("className") != null) {
			viewHolder.tv_className.setText(othertomeClass.get(position).get("className").toString());
		}

		// 班级人数
		if (othertomeClass.get(position).get("allCount") != null) {
			viewHolder.shouldNum.setText(othertomeClass.get(position)
					.get("allCount").toString());
		}

		// 已委托
		if (othertomeClass.get(position).get("type").equals("-1")) {
			// "type" must be non-null on every row; only the strings "-1" and "1" get a label, and
			// any other value blanks it.
			viewHolder.tv_weituo.setText("已委托");
		}

		// 委托
		else if (othertomeClass.get(position).get("type").equals("1")) {
			viewHolder.tv_weituo.setText("委托");
		}

		// 其他状态不显示
		else {
			viewHolder.tv_weituo.setText("");
			
		}
		
		// 点击进入班级基本信息
		viewHolder.ll_weituo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// This listener is set on every cell, so it replaces whatever a recycled cell
				// carried; "classID" must be non-null or toString throws.
				Intent intent = new Intent(context,ClassBaseInfoActivity.class);
				intent.putExtra("classID", othertomeClass.get(position).get("classID").toString());
				// NEW_TASK lets the launch work even when the context is not an activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				inflater.getContext().startActivity(intent);
			}
		});
		
		// Four backgrounds repeat by position, e.g. position 6 gives 2 (weituo2) and position 8
		// gives 0 (weituo4).
		switch (position % 4) {
		case 0:
			viewHolder.ll_weituo.setBackgroundResource(R.drawable.weituo4);
			break;
		case 1:
			viewHolder.ll_weituo.setBackgroundResource(R.drawable.weituo1);
			break;
		case 2:
			viewHolder.ll_weituo.setBackgroundResource(R.drawable.weituo2);
			break;
		case 3:
			viewHolder.ll_weituo.setBackgroundResource(R.drawable.weituo3);
			break;
		default:
			viewHolder.ll_weituo.setBackgroundResource(R.drawable.weituo1);
			break; 
		}

		return convertView;
	}

	static class ViewHolder {
		public TextView tv_className;
		public TextView tv_weituo;
		public TextView shouldNum;
		public TextView realNum;
		public LinearLayout ll_weituo;

	}
}
