/*
 * Adds nothing: both constructors pass straight to ui.WheelView, so this wheel behaves exactly
 * like that one.
 */
package com.bralevo.guard.android.teacher.wheel;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The wheel of the honour time picker: the same picker as ui.WheelView.
 */
public class WheelView extends com.bralevo.guard.android.teacher.ui.WheelView {

	public WheelView(Context context) {
		super(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
