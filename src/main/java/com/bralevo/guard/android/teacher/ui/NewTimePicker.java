/*
 * A layout that inflates time_picker_new into itself and fills two wheels with hour and minute
 * labels. Each list starts one unit before the current time and wraps around, with zero shown as
 * "00". Labels other than "00" are not zero-padded.
 */
package com.bralevo.guard.android.teacher.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.bralevo.guard.android.teacher.R;

import java.util.ArrayList;
import java.util.Calendar;

public class NewTimePicker extends LinearLayout {
	public static WheelView mWheelYear;
	/**
	 * These fields are static, so every inflated picker overwrites them, and readers see only the
	 * most recently inflated one.
	 */
	public static WheelView mWheelHour;
	public static WheelView mWheelMinute;

	public NewTimePicker(Context context) {
		this(context, null);
	}

	public NewTimePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * This runs only when the view is inflated from XML; a picker built purely in code never fills
	 * its wheels.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		LayoutInflater.from(getContext()).inflate(R.layout.time_picker_new,
				this);
		mWheelMinute = (WheelView) findViewById(R.id.day);
		mWheelHour = (WheelView) findViewById(R.id.month);
		mWheelMinute.setData(getMinuteData());
		mWheelHour.setData(getHourData());
	}

	/**
	 * 从当前小时的前一小时开始，依次列出24个小时，24显示为00
	 */
	private ArrayList<String> getHourData() {

		Calendar c = Calendar.getInstance();
		// HOUR_OF_DAY runs from 0 to 23.
		int hour = c.get(Calendar.HOUR_OF_DAY);
		ArrayList data = new ArrayList<String>();
		int flagH = 1;
		int lastH = 0;
		// With the hour at 1, the general formula would give 0, producing "0" rather than "00".
		// Seeding with "24" lets the loop add 1 to 23 and the later pass turn 24 into "00".
		if (hour == 1) {
			data.add(0, "24");
		} else {
			// Hour 0 starts at 23.
			data.add(0, (hour - flagH + 24) % 24 + "");
		}
		lastH = Integer.parseInt(data.get(0).toString());
		// With the hour at 10, the seed is 9. The loop adds 10 through 24, then falls through to 1
		// through 8, giving 9,10,…,23,00,1,…,8 (24 labels).
		for (int i = 1; i < 24; i++) {
			if (lastH + i > 24) {
				data.add(flagH + "");
				flagH++;
			} else {
				data.add((lastH + i) + "");
			}
		}
		// At most one entry equals "24", so replacing it in place keeps the list order and size.
		for (int i = 0; i < data.size(); i++) {
			if (data.get(i).equals("24")) {
				data.remove(i);
				data.add(i, "00");
			}
		}
		return data;
	}

	private ArrayList<String> getMinuteData() {

		Calendar c = Calendar.getInstance();
		int minute = c.get(Calendar.MINUTE);
		ArrayList data = new ArrayList<String>();
		int flagH = 1;
		int lastH = 0;
		// This mirrors the hour logic with 60. Minute 0 gives 59,00,1,…,58, and minute 1 gives
		// 00,1,…,59.
		if (minute == 1) {
			data.add(0, "60");
		} else {
			// Minute 0 starts at 59.
			data.add(0, (minute - flagH + 60) % 60 + "");
		}
		lastH = Integer.parseInt(data.get(0).toString());
		for (int i = 1; i < 60; i++) {
			if (lastH + i > 60) {
				data.add(flagH + "");
				flagH++;
			} else {
				data.add((lastH + i) + "");
			}
		}
		for (int i = 0; i < data.size(); i++) {
			if (data.get(i).equals("60")) {
				data.remove(i);
				data.add(i, "00");
			}
		}
		return data;
	}

}
