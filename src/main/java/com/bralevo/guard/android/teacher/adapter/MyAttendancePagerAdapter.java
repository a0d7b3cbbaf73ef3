package com.bralevo.guard.android.teacher.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.List;

/**
 * Pages of the attendance history tabs, one fragment each.
 */
public class MyAttendancePagerAdapter<T extends Fragment> extends MyFmPagerAdapter<T> {

	public MyAttendancePagerAdapter(FragmentManager fm, List<T> fragments) {
		super(fm, fragments);
	}
}
