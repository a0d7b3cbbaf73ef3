/*
 * Lets the user pick up to five dates from today through one year ahead and returns them to the
 * calling activity. The done button turns the selected dates into a comma-joined string of
 * yyyy-MM-dd values plus a count, sets them as the result and finishes. Selecting six or more
 * shows a toast and keeps the screen open. A configuration change re-measures an open dialog
 * calendar by unfixing its dimensions before the change and re-fixing them after.
 */
package com.bralevo.guard.android.teacher.timessquare;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.bralevo.guard.android.teacher.R;
import com.bralevo.guard.android.teacher.activity.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import com.squareup.timessquare.CalendarPickerView;

public class MultiSampleTimesSquareActivity extends BaseActivity {
	private static final String TAG = "MultiSampleTimesSquareActivity";
	private AlertDialog theDialog;
	private CalendarPickerView dialogView;
	private CalendarPickerView calendar;
	private String date;
	private List<Date> dates;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.sample_calendar_picker);

		Calendar nextYear = Calendar.getInstance();
		nextYear.add(Calendar.YEAR, 1);

		calendar = (CalendarPickerView) findViewById(R.id.calendar_view);
		// MULTIPLE mode allows several days at once, with today preselected.
		calendar.init(new Date(), nextYear.getTime())
				.inMode(CalendarPickerView.SelectionMode.MULTIPLE)
				.withSelectedDate(new Date());
		findViewById(R.id.done_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// 将选中的日期拼成以逗号分隔的字符串返回
				String dateJSON = "";
				dates = calendar.getSelectedDates();
				// Fewer than six means one to five dates, or none if the user cleared them all.
				if (dates.size() < 6) {

					for (int i = 0; i < dates.size(); i++) {
						long time = dates.get(i).getTime();
						SimpleDateFormat sdf = new SimpleDateFormat(
								"yyyy-MM-dd");
						Date date1 = new Date(time);
						date = sdf.format(date1) + ",";
						dateJSON = dateJSON + date;
					}
					// Each pass appends one date and a comma, so two dates give "A,B," and the
					// trim yields "A,B". With no dates the string stays empty.
					if (dateJSON.length() > 0) {
						dateJSON = dateJSON.substring(0, dateJSON.length() - 1);
					} else {
						dateJSON = "";
					}

					Intent intent = new Intent();
					intent.putExtra("dateJSON", dateJSON);
					// The count is sent as a String, such as "2", not as an int extra.
					intent.putExtra("dates", dates.size() + "");
					setResult(RESULT_OK, intent);
					finish();
				} else {
					Toast.makeText(getApplicationContext(), "选择的日期数必须小于等于五", Toast.LENGTH_SHORT).show();
				}

			}
		});

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Captured before super runs, so both the unfix and the re-fix branches act on the same
		// state.
		final boolean dialogWasOpen = theDialog != null && theDialog.isShowing();

		// Let the dialog view be remeasured during the configuration change.
		if (dialogWasOpen) {
			Log.d(TAG, "Config change: unfix the dimens so I'll get remeasured!");
			dialogView.unfixDialogDimens();
		}

		super.onConfigurationChanged(newConfig);

		// Fix the dialog dimensions again once the change has been applied.
		if (dialogWasOpen) {
			// Posting defers the re-fix until the view's queue runs after the new layout pass.
			dialogView.post(new Runnable() {
				@Override
				public void run() {
					Log.d(TAG, "Config change done: re-fix the dimens!");
					dialogView.fixDialogDimens();
				}
			});
		}
	}
}
