/*
 * A ViewPager with only the two standard constructors; it changes nothing in ViewPager's
 * behaviour.
 */
package com.bralevo.guard.android.teacher.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 找学生画面中学生卡片的ViewPager
 */
public class MyViewPager extends ViewPager {

	public MyViewPager(Context context) {
		super(context);
	}

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
