package com.bralevo.guard.android.teacher.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

/**
 * Base of the tab and history fragments.
 */
public class Base2Fragment extends Fragment {

	/**
	 * Support library r7 has no nested fragments: the pages go to the activity's manager, inside
	 * this fragment's views.
	 */
	public FragmentManager getChildFragmentManager() {
		return getFragmentManager();
	}
}
