/*
 * Adapts a checkable student list: each row shows a head picture, name and phone read from a
 * HashMap. Each row's checkbox state comes from the static isSelected map, keyed by position. The
 * list constructor stores the list and calls init, which marks every position unchecked.
 */
package com.bralevo.guard.android.teacher.activity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bralevo.guard.android.teacher.R;
import com.bralevo.guard.android.teacher.adapter.ListItemAdapter;
import com.bralevo.guard.android.teacher.ui.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;

class MyAdapter extends ListItemAdapter<HashMap<String, Object>> {
	public MyAdapter(Context ctx) {
		super(ctx);
	}

	public MyAdapter(Context ctx, List<HashMap<String, Object>> lists) {
		super(ctx);
		this.lists = lists;
		init();
	}
	private List<HashMap<String, Object>> lists;

	/**
	 * Static, so every MyAdapter shares one selection map; init replaces it, and the context-only
	 * constructor leaves the last one in place.
	 */
	public static HashMap<Integer, Boolean> isSelected = new HashMap<Integer, Boolean>();

	// 初始化 设置所有item都为未选择
	public void init() {
		isSelected = new HashMap<Integer, Boolean>();
		for (int i = 0; i < lists.size(); i++) {
			isSelected.put(i, false);
		}
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder = null;
		// Rows are inflated once and their child views cached in a ViewHolder tag, so recycled
		// rows skip findViewById.
		if (view == null) {
			holder = new ViewHolder();
			view = View.inflate(context,
					R.layout.activity_student_manage_del_item, null);
			holder.head = (CircleImageView) view.findViewById(R.id.head);
			holder.check_name = (TextView) view.findViewById(R.id.check_name);
			holder.check_phone = (TextView) view.findViewById(R.id.check_phone);
			holder.cb = (CheckBox) view.findViewById(R.id.item_cb);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// Row data comes from myList in ListItemAdapter, and head, name and phone must all be
		// present, since toString is called on each.
		if (myList.get(position) != null) {
			ImageLoader.getInstance().displayImage(myList.get(position).get("head").toString(), holder.head);
			holder.check_name.setText(myList.get(position).get("name").toString());
			holder.check_phone.setText(myList.get(position).get("phone").toString());
		}
		// 根据isSelected来设置checkbox的选中状况
		holder.cb.setChecked(isSelected.get(position));
		return view;
	}

	class ViewHolder {
		public CircleImageView head;
		public TextView check_name,check_phone;
		public TextView tv=null;
		public CheckBox cb=null;
	}
}
