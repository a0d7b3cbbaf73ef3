/*
 * Shows a month calendar that opens on January 2015 and lets the user pick a day earlier than the
 * moment the screen opened. The day is returned to the caller as a "date" extra in yyyy-MM-dd
 * form. The month header is rebuilt from the calendar's year-month string whenever the arrows page
 * back or forward. The chosen day is kept in the now field, which starts as today's date and is
 * replaced only by an accepted tap.
 */
package com.bralevo.guard.android.teacher.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bralevo.guard.android.teacher.R;
import com.bralevo.guard.android.teacher.ui.CalendarViewTwo;
import com.bralevo.guard.android.teacher.ui.UIFragmentActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ChooseDateActivity extends UIFragmentActivity implements
		View.OnClickListener {

	private CalendarViewTwo calendar;
	private ImageButton calendarLeft;
	private TextView calendarCenter;
	private ImageButton calendarRight;
	private TextView submit;
	private String now;
	private SimpleDateFormat format;
	private Date curDate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_date);
		TextView textView = (TextView) findViewById(R.id.title_textView);
		textView.setText("选择日期");
		RelativeLayout fanhui_rl = (RelativeLayout) findViewById(R.id.fanhui_rl);
		fanhui_rl.setOnClickListener(this);
		submit = (TextView) findViewById(R.id.save);
		submit.setText("保存");
		submit.setVisibility(View.VISIBLE);
		submit.setOnClickListener(this);
		// setOnClickListener makes a view clickable, so this call must come after it to keep save
		// inert until a past day is accepted.
		submit.setClickable(false);

		format = new SimpleDateFormat("yyyy-MM-dd");

		calendar = (CalendarViewTwo) findViewById(R.id.calendar);

		calendar.setClickable(true);
		calendar.setSelectMore(false);
		// Holds the exact moment the screen opened, time of day included; it is the upper bound
		// for accepted taps.
		curDate = new Date(System.currentTimeMillis());
		now = format.format(curDate);

		calendarLeft = (ImageButton) findViewById(R.id.calendarLeft);
		calendarCenter = (TextView) findViewById(R.id.calendarCenter);
		calendarRight = (ImageButton) findViewById(R.id.calendarRight);
		try {
			// The calendar opens on this fixed date rather than on curDate; the parse can only
			// fail if the pattern is changed.
			java.util.Date date = format.parse("2015-01-01");
			calendar.setCalendarData(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// The year-month string is split on '-' and its first two parts form the header; e.g. a
		// value of "2015-01" gives "2015-01" followed by the month suffix.
		String[] ya = calendar.getYearAndmonth().split("-");
		calendarCenter.setText(ya[0] + "-" + ya[1] + "月");
		calendarLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String leftYearAndmonth = calendar.clickLeftMonth();
				String[] ya = leftYearAndmonth.split("-");
				calendarCenter.setText(ya[0] + "-" + ya[1] + "月");
			}
		});

		calendarRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String rightYearAndmonth = calendar.clickRightMonth();
				String[] ya = rightYearAndmonth.split("-");
				calendarCenter.setText(ya[0] + "-" + ya[1] + "月");
			}
		});

		calendar.setOnItemClickListener(new CalendarViewTwo.OnItemClickListener() {

			@Override
			public void OnItemClick(Date selectedStartDate,
					Date selectedEndDate, Date downDate) {

				// before() is strict, so the instant held in curDate itself is rejected. A
				// rejected tap leaves now and the save button unchanged.
				if (downDate.before(curDate)) {
					now = format.format(downDate);
					submit.setClickable(true);
				} else {
					Toast.makeText(getApplicationContext(), "只能查看早于今天的考勤信息",
							Toast.LENGTH_SHORT).show();
				}

			}

		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fanhui_rl:
			finish();
			break;
		case R.id.save:
			Intent intent = new Intent();
			// If save is reached without an accepted tap, now still holds today's date from
			// onCreate.
			intent.putExtra("date", now);
			setResult(RESULT_OK, intent);
			finish();
			break;

		default:
			break;
		}

	}
}
