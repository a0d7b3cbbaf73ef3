/*
 * Binds a list of class records, each a string-keyed map, to grid cells and reuses inflated cells
 * through a ViewHolder kept in each view's tag. Each cell shows the class name, followed count and
 * total count when those keys are present. The "type" value decides the entrust area's label and
 * click action: "-1" opens a cancel dialog for result, "1" shows a label and takes clicks away,
 * and any other value lets a headmaster open the time-choosing screen. The list is held by
 * reference, so the caller and clear() change the same rows the grid shows.
 */
package com.bralevo.guard.android.teacher.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralevo.guard.android.teacher.MyApplication;
import com.bralevo.guard.android.teacher.R;
import com.bralevo.guard.android.teacher.activity.DialogCancleWeituoActivity;
import com.bralevo.guard.android.teacher.activity.WeituoChooseTimeActivity;
import com.bralevo.guard.android.teacher.utils.ToastUtil;

import java.util.HashMap;
import java.util.List;

/**
 * 班级委托列表adapter
 *
 */
public class WeituoAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * Same list object the caller passed in; adding or removing rows here or there changes what
	 * getCount and getView report.
	 */
	public List<HashMap<String, Object>> othertomeClass;
	private Activity mActivity;

	/**
	 * Keeps the activity so the click handlers can start activities from it and receive results.
	 */
	public WeituoAdapter(Activity activity,
			List<HashMap<String, Object>> othertomeClass) {
		this.mActivity = activity;
		this.inflater = LayoutInflater.from(activity);
		this.othertomeClass = othertomeClass;
	}

	/**
	 * Empties the shared list in place, which also empties the caller's copy of the reference.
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
			// A recycled cell already holds its ViewHolder, so the findViewById lookups run only
			// once per inflated cell.
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// 目前正在关注的用户数
		if (othertomeClass.get(position).get("allAttentCount") != null) {
			// Each text is set only when its key is non-null, so a recycled cell keeps the
			// previous row's text for any key this row lacks.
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

		// 已委托：点击可取消委托
		if (othertomeClass.get(position).get("type").equals("-1")) {
			// Every row needs a non-null "type" because it is dereferenced before any check; only
			// the strings "-1" and "1" match, and an Integer value falls through to the last
			// branch.
			viewHolder.tv_weituo.setText("已委托");
			
			// The click reads the row again at click time using the position captured at bind
			// time; the result comes back to the activity's onActivityResult with request code 0.
			viewHolder.ll_weituo.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String classID = othertomeClass.get(position).get("classID").toString();
					Intent intent = new Intent(mActivity,DialogCancleWeituoActivity.class);
					intent.putExtra("classID", classID);
					mActivity.startActivityForResult(intent, 0);
				}
			});
		}

		// 委托
		else if (othertomeClass.get(position).get("type").equals("1")) {
			viewHolder.tv_weituo.setText("委托");
			// Removing the listener matters because a recycled cell may still carry one from an
			// earlier "-1" or other row.
			viewHolder.ll_weituo.setOnClickListener(null);
		}

		// 其他状态：不显示文字，班主任点击可发起委托
		else {
			viewHolder.tv_weituo.setText("");
			viewHolder.ll_weituo.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// "isHeadmaster" must be non-null; an empty value makes the click do nothing
					// and a non-numeric value makes parseInt throw NumberFormatException.
					if (!TextUtils.isEmpty(othertomeClass.get(position).get("isHeadmaster").toString())) {
						if (Integer.parseInt(othertomeClass.get(position).get("isHeadmaster").toString()) == 1) {
							Intent intent = new Intent(
									mActivity,
									WeituoChooseTimeActivity.class);
							
							// The chosen class is also written to MyApplication's static fields,
							// replacing any class stored there before.
							MyApplication.className = othertomeClass.get(position).get("className").toString();
							MyApplication.classID = othertomeClass.get(position).get("classID").toString();
							intent.putExtra("classID", MyApplication.classID);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							inflater.getContext().startActivity(intent);
						}else {
							ToastUtil.MyToast(mActivity, "你不是班主任，不可以委托");	
						}
					}
					
				}
			});
		}

		// Backgrounds cycle every four cells and are reset on each bind so recycled cells match
		// their new position: position 5 gives 1 (weituo1) and position 4 gives 0 (weituo4);
		// default is reached only for a negative position.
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

	/**
	 * Holds the views found in one inflated cell; it is stored as the cell's tag and read back
	 * when the cell is recycled.
	 */
	static class ViewHolder {
		public TextView tv_className;
		public TextView tv_weituo;
		public TextView shouldNum;
		public TextView realNum;
		public LinearLayout ll_weituo;

	}
}
