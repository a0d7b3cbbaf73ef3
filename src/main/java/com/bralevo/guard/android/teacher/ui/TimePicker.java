/*
 * A year and month picker made of two WheelViews. When inflation finishes it adds time_picker,
 * stores the wheels in the shared static fields and reads the current year and month. The year
 * wheel gets a leading blank entry followed by years counting down. The month wheel gets all
 * twelve months in rotated order.
 */
package com.bralevo.guard.android.teacher.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.bralevo.guard.android.teacher.R;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Year and month wheels.
 */
public class TimePicker extends LinearLayout {
	/**
	 * Static, so all pickers share these; each inflation overwrites them with its own wheels.
	 */
	public static WheelView mWheelYear;
	public static WheelView mWheelMonth;

	/**
	 * Current year and 1-based month, read once at inflation.
	 */
	private int year, month;

	public TimePicker(Context context) {
		this(context, null);
	}

	public TimePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		LayoutInflater.from(getContext()).inflate(R.layout.time_picker, this);
		mWheelYear = (WheelView) findViewById(R.id.year);
		mWheelMonth = (WheelView) findViewById(R.id.month);
		Calendar c = Calendar.getInstance();
		year = c.get(Calendar.YEAR);
		// Calendar.MONTH counts from 0.
		month = c.get(Calendar.MONTH) + 1;
		mWheelYear.setData(getYearData());
		mWheelMonth.setData(getMonthData());
	}

	// "" first (no year chosen yet), then the current year down to 1960
	private ArrayList<String> getYearData() {
		ArrayList<String> list = new ArrayList<String>();
		list.add("");
		// In year Y the list is "", "Y", "Y-1" … "1960", which is Y-1958 entries.
		for (int i = year; i > 1959; i--) {
			list.add(String.valueOf(i));
		}
		return list;
	}

	// Twelve months starting with the previous month, wrapping past December
	private ArrayList<String> getMonthData() {
		ArrayList<String> list = new ArrayList<String>();
		// Month 1 wraps back to 12; month 5 gives first 4, so the list runs 4 to 12 and then 1 to
		// 3.
		int first = month == 1 ? 12 : month - 1;
		for (int i = 0; i < 12; i++) {
			// Maps back into 1 to 12: with first 12, i=0 gives 12 and i=1 gives 1.
			list.add(String.valueOf((first - 1 + i) % 12 + 1));
		}
		return list;
	}
}
