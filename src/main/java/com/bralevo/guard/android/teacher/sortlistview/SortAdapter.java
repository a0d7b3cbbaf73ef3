/*
 * Adapter for a ListView of SortModel rows. Each row shows a name, and the first row of each
 * letter group also shows a catalog header. getView shows the header only when
 * getPositionForSection, scanning from the top, finds this row as the first carrying its letter. A
 * list sorted by PinyinComparator keeps each letter's rows together under one header.
 * updateListView swaps in a whole new list and refreshes.
 */
package com.bralevo.guard.android.teacher.sortlistview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bralevo.guard.android.teacher.R;

import java.util.List;

/**
 * 按字母分组的机构列表，每组第一行显示字母
 */
public class SortAdapter extends BaseAdapter {
	/**
	 * Held by reference and replaced as a whole by updateListView.
	 */
	private List<SortModel> list;
	private Context mContext;

	public SortAdapter(Context mContext, List<SortModel> list) {
		this.mContext = mContext;
		this.list = list;
	}

	/**
	 * 当ListView数据发生变化时,调用此方法来更新ListView
	 */
	public void updateListView(List<SortModel> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	public int getCount() {
		return this.list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View view, ViewGroup arg2) {
		ViewHolder viewHolder;
		final SortModel mContent = list.get(position);
		// A row is inflated only when the ListView has no view to recycle, and its two TextViews
		// are cached in the tag.
		if (view == null) {
			viewHolder = new ViewHolder();
			view = View.inflate(mContext, R.layout.sort_agent_item, null);
			viewHolder.tvTitle = (TextView) view.findViewById(R.id.title);
			viewHolder.tvLetter = (TextView) view.findViewById(R.id.catalog);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		// 如果当前位置是该分类首字母第一次出现的位置，则显示字母
		if (position == getPositionForSection(getSectionForPosition(position))) {
			viewHolder.tvLetter.setVisibility(View.VISIBLE);
			viewHolder.tvLetter.setText(mContent.getSortLetters());
		} else {
			// GONE rather than INVISIBLE, so a recycled row doesn't keep empty header space.
			viewHolder.tvLetter.setVisibility(View.GONE);
		}
		viewHolder.tvTitle.setText(mContent.getName());
		return view;
	}

	final static class ViewHolder {
		TextView tvLetter;
		TextView tvTitle;
	}

	/**
	 * 当前位置的分类首字母的char值
	 */
	private int getSectionForPosition(int position) {
		// Returns the char code of the first letter ('A' is 65); an empty sortLetters makes charAt
		// throw.
		return list.get(position).getSortLetters().charAt(0);
	}

	/**
	 * 分类首字母第一次出现的位置，没有则返回-1
	 */
	public int getPositionForSection(int section) {
		// Linear scan that returns -1 when no row has that letter, such as a SideBar label with no
		// entries.
		for (int i = 0; i < getCount(); i++) {
			String sortStr = list.get(i).getSortLetters();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}
		return -1;
	}
}
