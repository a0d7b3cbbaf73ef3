/*
 * Keeps the attaching activity as a context, available from onAttach onward.
 */
package com.bralevo.guard.android.teacher.fragment;

import android.app.Activity;
import android.content.Context;

/**
 * Fragment base that keeps its context.
 */
public class BaseFragment extends Base2Fragment {
	protected Context mContext;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
	}
}
