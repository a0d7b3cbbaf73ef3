/*
 * Lists notification sounds so one can be picked. Position 0 is a fixed default entry, and the
 * positions after it hold the titles of the system's notification ringtones, read once at
 * construction. A public map from position to a checked flag decides which rows show the check
 * mark. Because the map is public, the mark can be moved by editing it and refreshing the adapter.
 */
package com.bralevo.guard.android.teacher.adapter;

import android.content.Context;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bralevo.guard.android.teacher.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 提示音列表：第一项为默认提示音，其后为系统的通知铃声；选中的一项打勾
 */
public class ChooseMusicAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Cursor row i lands at list position i + 1, because the default entry takes position 0.
	 */
	private List<String> ringList = new ArrayList<String>();
	/** 位置 → 是否选中 */
	public Map<Integer, Boolean> map = new HashMap<Integer, Boolean>();

	public ChooseMusicAdapter(Context context, int checkedPos) {
		this.context = context;
		ringList.add("默认");
		RingtoneManager rm = new RingtoneManager(context);
		rm.setType(RingtoneManager.TYPE_NOTIFICATION);
		Cursor cursor = rm.getCursor();
		// With a null cursor only the default entry remains, so the list always has at least one
		// row.
		if (cursor != null) {
			while (cursor.moveToNext()) {
				ringList.add(cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX));
			}
		}
		// Only the given position starts checked. A position past the end of the list leaves no
		// row marked.
		map.put(checkedPos, true);
	}

	public List<String> getRingList() {
		return ringList;
	}

	@Override
	public int getCount() {
		return ringList.size();
	}

	@Override
	public Object getItem(int position) {
		return ringList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.activity_choose_music_item, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.name.setText(ringList.get(position));
		// A position missing from the map counts as unchecked. The null test avoids unboxing a
		// missing Boolean.
		Boolean checked = map.get(position);
		// INVISIBLE rather than GONE keeps the mark's space in the row whether or not the row is
		// checked.
		holder.iv.setVisibility(checked != null && checked ? View.VISIBLE : View.INVISIBLE);
		return convertView;
	}

	public static class ViewHolder {
		TextView name;
		public View iv;

		public ViewHolder(View view) {
			name = (TextView) view.findViewById(R.id.ring_name);
			iv = view.findViewById(R.id.ring_check);
		}
	}
}
