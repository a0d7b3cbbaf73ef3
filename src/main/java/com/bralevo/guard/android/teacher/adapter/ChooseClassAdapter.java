/*
 * Adapts a list of row maps to list items, showing one text value per row, read under a key fixed
 * at construction. The public constructor uses "className", and a subclass can pass another key.
 * Row views are reused through a holder kept in each view's tag.
 */
package com.bralevo.guard.android.teacher.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bralevo.guard.android.teacher.R;

import java.util.ArrayList;
import java.util.HashMap;

/*
 * 选择班级适配器: a list of rows, each shown by one of its values (className here).
 */
public class ChooseClassAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<HashMap<String, Object>> list;
	private String key;

	public ChooseClassAdapter(Context context, ArrayList<HashMap<String, Object>> list) {
		this(context, list, "className");
	}

	/**
	 * This constructor is protected so a subclass can show a different key of the same rows. The
	 * list is held by reference, so later edits to it show after notifyDataSetChanged.
	 */
	protected ChooseClassAdapter(Context context, ArrayList<HashMap<String, Object>> list, String key) {
		this.context = context;
		this.list = list;
		this.key = key;
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		// A row view is inflated, and its text view looked up, only when no recycled view is
		// given. A recycled view brings its holder back through getTag.
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = View.inflate(context, R.layout.activity_choose_class_item, null);
			vh.className = (TextView) convertView.findViewById(R.id.tv_className);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		// Each row needs a non-null value under key, because toString is called on it directly.
		vh.className.setText(list.get(position).get(key).toString());
		return convertView;
	}

	class ViewHolder {
		public TextView className;
	}
}
