/*
 * Lets the user pick dates on a calendar running from today to one year ahead and joins them into
 * a comma-separated yyyy-MM-dd string. The teacher-choice screen opens with that string and the
 * classID only when one to five days are picked and they form one consecutive run. isSeries
 * performs the run check. onConfigurationChanged re-measures a calendar shown in a dialog if one
 * is on screen.
 */
package com.bralevo.guard.android.teacher.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralevo.guard.android.teacher.R;
import com.bralevo.guard.android.teacher.ui.UIFragmentActivity;
import com.bralevo.guard.android.teacher.utils.StringUtils;
import com.bralevo.guard.android.teacher.utils.ToastUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import com.squareup.timessquare.CalendarPickerView;

public class WeituoChooseTimeActivity extends UIFragmentActivity implements View.OnClickListener{

	private List<Date> dates;
	private CalendarPickerView calendar;
	private String date;
	private List<String> downList = new ArrayList<String>();
	private CalendarPickerView dialogView;
	private android.app.AlertDialog theDialog;
	private static final String TAG = "WeituoChooseTimeActivity";
	private String classID;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_weituo_choose_time);
		classID = getIntent().getStringExtra("classID");

		((TextView) findViewById(R.id.title_textView)).setText("选择日期");
		RelativeLayout fanhui_rl = (RelativeLayout) findViewById(R.id.fanhui_rl);
		fanhui_rl.setOnClickListener(this);
		TextView submit = (TextView) findViewById(R.id.save);
		submit.setText("下一步");
		submit.setVisibility(View.VISIBLE);

		Calendar nextYear = Calendar.getInstance();
		nextYear.add(Calendar.YEAR,1);
		calendar = (CalendarPickerView) findViewById(R.id.calendar_view);
		// MULTIPLE mode lets several dates be picked, and today starts out selected.
		calendar.init(new Date(), nextYear.getTime())//
				.inMode(CalendarPickerView.SelectionMode.MULTIPLE)
				.withSelectedDate(new Date());
		findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
			// Holds the latest isSeries result and starts as false.
			private boolean series;

			@Override
			public void onClick(View view) {
				dates = calendar.getSelectedDates();

				if (dates.size() != 0) {

					String dateJSON = "";
					// Each selected date is formatted and followed by a comma, so two dates give
					// "first,second,".
					for (int i = 0; i < dates.size(); i++) {
						long time = dates.get(i).getTime();
						SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
						Date curDate = new Date(time);
						date = formatter.format(curDate) + ",";

						dateJSON += date;
					}
					if (dateJSON.length() > 0) {
						// Removes the trailing comma; at least one date is selected here, so the
						// string is never empty.
						dateJSON = dateJSON.substring(0, dateJSON.length() - 1);
					} else {
						dateJSON = "";
					}

					try {
						series = isSeries(dateJSON);
					} catch (ParseException e) {
						e.printStackTrace();
					}

					// The count is checked before continuity, so six consecutive days get the
					// five-day message.
					if (dates.size() > 5) {
						ToastUtil.MyToast(WeituoChooseTimeActivity.this, "最多只能选择五天！");
					} else {
						if (series) {
							Intent intent = new Intent(WeituoChooseTimeActivity.this, WeituoChooseTeacherActivity.class);
							intent.putExtra("dateJSON", dateJSON);
							intent.putExtra("classID",classID);
							startActivity(intent);
							finish();
						} else {
							ToastUtil.MyToast(WeituoChooseTimeActivity.this, "请选择连续的天数!");
						}
					}
				} else {
					ToastUtil.MyToast(WeituoChooseTimeActivity.this, "请选择正确的天数!");
				}
			}
		});

	}

	/**
	 * 判断日期是否连续：所选日期连成一段（只有一个日期的前一天未选），只选一天也算连续
	 * @throws ParseException
     */
	public static boolean isSeries(String dataTime) throws ParseException {
		// Starts as true, so a single date counts as one run.
		boolean result = true;
		if(!StringUtils.isEmpty(dataTime)) {
			SimpleDateFormat idsf = new SimpleDateFormat("yyyy-MM-dd");
			List<String> list = Arrays.asList(dataTime.split(","));
			if(list.size() != 1) {
				int starts = 0;
				// Example: three consecutive days give starts = 1, so the result is true; the
				// first and third days alone both miss their previous day, so starts reaches 2 and
				// the result is false. The order of the dates does not matter because contains
				// searches the whole list.
				for(String time : list) {
					// 24*60*60*1000 = 86,400,000 ms, one day before the parsed midnight,
					// formatted back to compare as strings.
					String lastDay = idsf.format(new Date(idsf.parse(time).getTime() - (24 * 60 * 60 * 1000)));
					// A second day whose day before is not selected starts a second run.
					if(!list.contains(lastDay) && ++starts > 1) {
						result = false;
						break;
					}
				}
			}
		} else {
			// A null or empty string is not a run.
			result = false;
		}
		return result;
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		boolean onScreen = theDialog != null && theDialog.isShowing();
		if (onScreen) {
			Log.d(TAG, "Config change: unfix the dimens so I'll get remeasured!");
			dialogView.unfixDialogDimens();
		}

		super.onConfigurationChanged(newConfig);

		if (onScreen) {
			// Posting defers re-fixing the dimensions until the view has been laid out again for
			// the new configuration.
			dialogView.post(new Runnable() {
				@Override
				public void run() {
					Log.d(TAG, "Config change done: re-fix the dimens!");
					dialogView.fixDialogDimens();
				}
			});
		}
	}

	@Override
	public void onClick(View view) {

		// Handles only the back area; the next-step button has its own listener.
		switch (view.getId()) {
			case R.id.fanhui_rl:
				finish();
				break;

			default:
				break;
		}
	}
}
