/*
 * A popup menu with a clean button and a cancel button, shown full width over a half-transparent
 * dark background. Both buttons report to the single click listener the caller supplies, which
 * tells them apart by view id. A touch released above the top of pop_layout dismisses the popup.
 */
package com.bralevo.guard.android.teacher.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.bralevo.guard.android.teacher.R;

public class CleanCacheWindow extends PopupWindow {
	private Button cleanBtn, cancelBtn;
	private int resource = R.layout.clean_cache_dialog;
	private View mMenuView;

	/**
	 * The layout passed in replaces the clean_cache_dialog default. It must contain views with the
	 * ids clean, cancelBtn and pop_layout, or a null view causes a crash.
	 */
	@SuppressLint("InflateParams")
	public CleanCacheWindow(Context context, View.OnClickListener itemsOnClick,
			int resource) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.resource = resource;
		mMenuView = inflater.inflate(this.resource, null);
		cleanBtn = (Button) mMenuView.findViewById(R.id.clean);
		cancelBtn = (Button) mMenuView.findViewById(R.id.cancelBtn);
		// 取消按钮
		cancelBtn.setOnClickListener(itemsOnClick);
		// 设置按钮监听
		cleanBtn.setOnClickListener(itemsOnClick);
		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.PopupAnimation);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0x80000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			@SuppressLint("ClickableViewAccessibility")
			public boolean onTouch(View v, MotionEvent event) {

				// 这里如果省略则点击外部无法消失
				int height = mMenuView.findViewById(R.id.pop_layout).getTop();
				// This is y within the root view, compared against pop_layout's top offset within
				// its parent, so a release in the band above the panel dismisses the popup.
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				// Returning true consumes every touch on the root view, including those that do
				// not dismiss.
				return true;
			}
		});

	}
}
