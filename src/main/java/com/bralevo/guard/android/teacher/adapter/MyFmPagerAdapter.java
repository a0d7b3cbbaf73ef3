/*
 * Serves a list of fragments to a pager, page i being list element i. The page count is the list
 * size.
 */
package com.bralevo.guard.android.teacher.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * A pager of fragments, one page each.
 */
public class MyFmPagerAdapter<T extends Fragment> extends FragmentPagerAdapter {
	/**
	 * Held by reference, so getItem and getCount read whatever this list holds at the time of the
	 * call.
	 */
	private List<T> list;

	public MyFmPagerAdapter(FragmentManager fm, List<T> list) {
		super(fm);
		this.list = list;
	}

	@Override
	public Fragment getItem(int position) {
		return list.get(position);
	}

	@Override
	public int getCount() {
		return list.size();
	}
}
