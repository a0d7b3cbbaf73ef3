/*
 * A NumberPicker whose values are indexes 0 to n-1 into data, displayed as data's strings.
 * getSelectedText maps the current value back to its string.
 */
package com.bralevo.guard.android.teacher.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import java.util.ArrayList;

/**
 * A wheel of text items; the item in the middle is the selected one.
 */
public class WheelView extends NumberPicker {
	private ArrayList<String> data = new ArrayList<String>();

	public WheelView(Context context) {
		super(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Shows these items, the first one selected. */
	public void setData(ArrayList<String> data) {
		this.data = data;
		// Dropping the old labels first keeps NumberPicker from pairing them with the new range
		// while min and max change.
		setDisplayedValues(null);
		setMinValue(0);
		// An empty list still gets a range of 0 to 0, and getSelectedText then returns "".
		setMaxValue(Math.max(0, data.size() - 1));
		setDisplayedValues(data.isEmpty() ? null : data.toArray(new String[data.size()]));
		setValue(0);
	}

	public String getSelectedText() {
		return data.isEmpty() ? "" : data.get(getValue());
	}
}
