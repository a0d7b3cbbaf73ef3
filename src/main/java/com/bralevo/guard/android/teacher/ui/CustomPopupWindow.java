/*
 * A PopupWindow built from a given view and size that applies its animation style, focusability
 * and an empty bitmap background at construction.
 */
package com.bralevo.guard.android.teacher.ui;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.PopupWindow;

import com.bralevo.guard.android.teacher.R;

public class CustomPopupWindow extends PopupWindow {

	public CustomPopupWindow(View view, int w, int h) {
		super(view, w, h);
		init();
	}

	public void init() {
		// 设置PopupWindow弹出窗体的显示和消失动画的样式。
		setAnimationStyle(R.style.popup_animation);

		//设置此参数获得焦点，否则无法点击  
		setFocusable(true);
		setBackgroundDrawable(new BitmapDrawable());
	}
}
