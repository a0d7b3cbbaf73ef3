/*
 * Base for fragments that supply a layout ID and implement initData and initView. onCreateView
 * inflates the layout without a parent into layout, then calls initData before initView, so both
 * can use layout, but initData runs first. Every activity started through this fragment, with or
 * without a result, is followed by ActivityAmin's transition call.
 */
package com.bralevo.guard.android.teacher.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bralevo.guard.android.teacher.amin.ActivityAmin;

public abstract class FragmentLin extends Base2Fragment implements View.OnClickListener{
	protected View layout = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		layout = inflater.inflate(layoutResId(), null);
		initData();
		initView();
		return layout;
	}
	
	protected abstract int layoutResId();
	protected abstract void initData();
	protected abstract void initView();

	@Override
	public void onClick(View v) {

	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		ActivityAmin.startActivityAmin(getActivity());
	}
	
	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		ActivityAmin.startActivityAmin(getActivity());
	}
}
