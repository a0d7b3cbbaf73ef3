/*
 * An EditText whose right compound drawable works as a clear button. init fetches or loads the
 * drawable once, and setClearIconVisible shows or hides it by swapping only the right slot. Focus
 * changes and text changes both decide visibility, and a touch released inside the icon's strip
 * empties the text. Passing the other three compound drawables back unchanged lets a left icon
 * from the layout survive every toggle.
 */
package com.bralevo.guard.android.teacher.sortlistview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.bralevo.guard.android.teacher.R;

/**
 * 带清除按钮的输入框：有内容且有焦点时右侧显示删除图标，点它清空内容
 */
public class ClearEditText extends EditText implements View.OnFocusChangeListener,
		TextWatcher {
	/**
	 * Kept even while hidden, because hiding puts null in the right slot and the drawable could
	 * not be read back from there.
	 */
	private Drawable mClearDrawable;

	public ClearEditText(Context context) {
		this(context, null);
	}

	public ClearEditText(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.editTextStyle);
	}

	public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// Index 2 is the right drawable. One set in the layout is reused, otherwise close_icon is
		// loaded.
		mClearDrawable = getCompoundDrawables()[2];
		if (mClearDrawable == null) {
			mClearDrawable = getResources().getDrawable(R.drawable.close_icon);
		}
		// setCompoundDrawables needs explicit bounds; a 20px text size gives a 30x30 icon.
		int size = (int) (getTextSize() * 1.5f);
		mClearDrawable.setBounds(0, 0, size, size);
		setClearIconVisible(false);
		setOnFocusChangeListener(this);
		addTextChangedListener(this);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only a release counts, and only while the icon is shown, since a hidden icon leaves slot
		// 2 null.
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
			// The icon lies between the start of the total right padding (drawable plus padding)
			// and the start of the plain right padding. A release with x between those two edges
			// clears the field.
			boolean touchable = event.getX() > (getWidth() - getTotalPaddingRight())
					&& (event.getX() < ((getWidth() - getPaddingRight())));
			if (touchable) {
				this.setText("");
			}
		}
		// The event still reaches EditText, so cursor placement and focus behave as normal.
		return super.onTouchEvent(event);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			setClearIconVisible(getText().length() > 0);
		} else {
			setClearIconVisible(false);
		}
	}

	protected void setClearIconVisible(boolean visible) {
		Drawable right = visible ? mClearDrawable : null;
		setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], right,
				getCompoundDrawables()[3]);
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int count, int after) {
		// Without focus the icon stays hidden even when setText fills the field.
		if (hasFocus()) {
			setClearIconVisible(s.length() > 0);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}
