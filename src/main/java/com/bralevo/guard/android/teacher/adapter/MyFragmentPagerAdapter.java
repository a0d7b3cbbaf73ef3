package com.bralevo.guard.android.teacher.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.List;

/**
 * A pager of fragments, one page each.
 */
public class MyFragmentPagerAdapter extends MyFmPagerAdapter<Fragment> {

	public MyFragmentPagerAdapter(FragmentManager fm, List<Fragment> list) {
		super(fm, list);
	}
}
