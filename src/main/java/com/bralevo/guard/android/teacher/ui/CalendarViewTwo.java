/*
 * A month grid built in code. init adds a header row and six rows of seven TextViews. fill writes
 * the days of curDate's month into those 42 cells and tags each real day with its midnight Date.
 * cellClick reads that tag, updates the selection's start and end, repaints through fill and
 * reports to the listener. clickLeftMonth and clickRightMonth move curDate by one month and
 * refill. The selection survives month changes because fill tests every date against it again.
 */
package com.bralevo.guard.android.teacher.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;

/**
 * A month calendar: a row of weekday names and six weeks of days. A tap on a day of the shown
 * month reports it; with selectMore two taps pick a range.
 */
public class CalendarViewTwo extends LinearLayout {
	private static final String[] WEEK_TEXT = { "日", "一", "二", "三", "四", "五", "六" };

	/**
	 * Both bounds are midnight Dates, so the range tests in fill compare whole days.
	 */
	private Date selectedStartDate;
	private Date selectedEndDate;
	private Date curDate; // 当前日历显示的月
	private Date downDate; // 按下的日期
	/**
	 * Scratch calendar shared by the month methods; each one resets it from curDate before use.
	 */
	private Calendar calendar;
	private boolean isSelectMore;
	/**
	 * In multi-select, false means a start is set and the next tap on or after it closes the
	 * range.
	 */
	private boolean completed; // 多选时已选完一段
	private OnItemClickListener onItemClickListener;
	/**
	 * Index w*7+d. Six weeks of seven days fit any month starting on any weekday; 31 days starting
	 * on Saturday use 6+31=37 cells.
	 */
	private TextView[] cells = new TextView[42];

	public CalendarViewTwo(Context context) {
		super(context);
		init();
	}

	public CalendarViewTwo(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOrientation(VERTICAL);
		setBackgroundColor(Color.WHITE);
		curDate = new Date();
		calendar = Calendar.getInstance();
		calendar.setTime(curDate);
		addView(row(WEEK_TEXT.length, true));
		for (int w = 0; w < 6; w++) {
			LinearLayout week = row(7, false);
			for (int d = 0; d < 7; d++) {
				// A flat array lets fill address cells by index without walking the layout.
				cells[w * 7 + d] = (TextView) week.getChildAt(d);
			}
			addView(week);
		}
		fill();
	}

	private LinearLayout row(int count, boolean header) {
		LinearLayout row = new LinearLayout(getContext());
		row.setOrientation(HORIZONTAL);
		float density = getResources().getDisplayMetrics().density;
		for (int i = 0; i < count; i++) {
			TextView tv = new TextView(getContext());
			tv.setGravity(Gravity.CENTER);
			tv.setPadding(0, (int) (10 * density), 0, (int) (10 * density));
			if (header) {
				tv.setText(WEEK_TEXT[i]);
				tv.setTextColor(Color.GRAY);
			} else {
				tv.setOnClickListener(cellClick);
			}
			// Zero width with weight 1 gives seven equal columns.
			row.addView(tv, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
		return row;
	}

	/** Puts the days of the shown month into the cells. */
	private void fill() {
		Calendar c = Calendar.getInstance();
		c.setTime(curDate);
		c.set(Calendar.DAY_OF_MONTH, 1);
		// 0 for Sunday through 6 for Saturday, matching WEEK_TEXT, which starts with Sunday. A
		// month starting on Wednesday gives 3, so cells 0 to 2 stay blank and cell 3 holds day 1.
		int first = c.get(Calendar.DAY_OF_WEEK) - 1;
		int days = c.getActualMaximum(Calendar.DAY_OF_MONTH);
		Calendar today = Calendar.getInstance();
		for (int i = 0; i < cells.length; i++) {
			// With first 3, cell 10 is day 8.
			int day = i - first + 1;
			TextView cell = cells[i];
			if (day < 1 || day > days) {
				cell.setText("");
				// A cleared tag makes cellClick ignore blank cells.
				cell.setTag(null);
				cell.setBackgroundColor(Color.TRANSPARENT);
				continue;
			}
			c.set(Calendar.DAY_OF_MONTH, day);
			// Cut to midnight so a tapped date compares equal to the stored bounds.
			Date date = dayStart(c.getTime());
			cell.setText(String.valueOf(day));
			cell.setTag(date);
			boolean isToday = c.get(Calendar.YEAR) == today.get(Calendar.YEAR)
					&& c.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR);
			cell.setTextColor(isToday ? Color.RED : Color.BLACK);
			// Highlighted only when both bounds are set and the date lies between them, inclusive.
			// After a single tap start equals end, so exactly one cell lights.
			boolean selected = selectedStartDate != null && !date.before(selectedStartDate)
					&& selectedEndDate != null && !date.after(selectedEndDate);
			cell.setBackgroundColor(selected ? Color.parseColor("#FFB6D7F5") : Color.TRANSPARENT);
		}
	}

	private static Date dayStart(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTime();
	}

	private final OnClickListener cellClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Making the calendar itself unclickable turns off all selection.
			if (!isClickable() || v.getTag() == null) {
				return;
			}
			downDate = (Date) v.getTag();
			// Extends the range only in multi-select, before completion, and when the tap is not
			// before the start. Otherwise a new range begins: tapping the 5th then the 12th gives
			// 5 to 12 and completes it, and a third tap on the 3rd resets both bounds to the 3rd.
			if (isSelectMore && !completed && selectedStartDate != null && !downDate.before(selectedStartDate)) {
				selectedEndDate = downDate;
				completed = true;
			} else {
				selectedStartDate = selectedEndDate = downDate;
				// In single-select every tap is a finished one-day selection.
				completed = !isSelectMore;
			}
			fill();
			if (onItemClickListener != null) {
				// In multi-select the first tap reports equal start and end, and the second tap
				// reports the range.
				onItemClickListener.OnItemClick(selectedStartDate, selectedEndDate, downDate);
			}
		}
	};

	/** The shown month as "yyyy-MM". */
	public String getYearAndmonth() {
		// Reloaded from curDate because other methods move calendar. Month index 2 becomes 3 and
		// is padded to "03".
		calendar.setTime(curDate);
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH) + 1;
		return year + "-" + (month < 10 ? "0" + month : String.valueOf(month));
	}

	/** 上一月 */
	public String clickLeftMonth() {
		calendar.setTime(curDate);
		// add rolls the year over, so going back from January gives December of the previous year.
		calendar.add(Calendar.MONTH, -1);
		curDate = calendar.getTime();
		fill();
		return getYearAndmonth();
	}

	/** 下一月 */
	public String clickRightMonth() {
		calendar.setTime(curDate);
		calendar.add(Calendar.MONTH, 1);
		curDate = calendar.getTime();
		fill();
		return getYearAndmonth();
	}

	/** 设置日历时间 */
	public void setCalendarData(Date date) {
		calendar.setTime(date);
		fill();
	}

	public void setSelectMore(boolean isSelectMore) {
		this.isSelectMore = isSelectMore;
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	public interface OnItemClickListener {
		void OnItemClick(Date selectedStartDate, Date selectedEndDate, Date downDate);
	}
}
