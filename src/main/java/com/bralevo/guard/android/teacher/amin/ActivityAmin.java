package com.bralevo.guard.android.teacher.amin;

import android.app.Activity;

import com.bralevo.guard.android.teacher.R;

/**
 * The transition of a screen that is started.
 */
public class ActivityAmin {

	public static void startActivityAmin(Activity activity) {
		activity.overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain);
	}
}
