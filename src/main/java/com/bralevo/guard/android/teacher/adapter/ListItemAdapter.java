/*
 * Base for list adapters that keep their rows in one list. setList, addList and deleteItem change
 * that list and then notify the attached view, and subclasses supply getView.
 */
package com.bralevo.guard.android.teacher.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter base over one list of rows.
 */
public abstract class ListItemAdapter<T> extends BaseAdapter {
	protected Context context;
	protected List<T> myList = new ArrayList<T>();

	public ListItemAdapter(Context context) {
		this.context = context;
	}

	public void setList(List<T> list) {
		// A null list becomes an empty one, so getCount returns zero. A non-null list is kept by
		// reference, not copied.
		myList = list == null ? new ArrayList<T>() : list;
		notifyDataSetChanged();
	}

	public void addList(List<T> list) {
		// Appends to the current list, which after setList is the caller's own list object.
		myList.addAll(list);
		notifyDataSetChanged();
	}

	public List<T> getList() {
		return myList;
	}

	public void deleteItem(int position) {
		myList.remove(position);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return myList.size();
	}

	@Override
	public Object getItem(int position) {
		return myList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
