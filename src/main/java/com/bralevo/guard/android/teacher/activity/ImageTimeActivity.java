/*
 * Shows begin- and end-time fields that each open a time-picker dialog at the bottom of the
 * screen; confirming writes the picked time into the field that was tapped. Tapping either field
 * runs showDialog, which remembers that field in myView, and the dialog's confirm button passes it
 * to showDate. The title bar search button only closes the screen.
 */
package com.bralevo.guard.android.teacher.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.bralevo.guard.android.teacher.R;
import com.bralevo.guard.android.teacher.ui.UIFragmentActivity;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class ImageTimeActivity extends UIFragmentActivity implements
		View.OnClickListener {

	private ImageView fanhui_iv;
	private TextView fanhui_tv;
	private Button sure;

	private TextView beginTime;
	private TextView endTime;
	private Dialog dialog;
	private TimePicker timePicker;
	private Button shaicha;
	private View myView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_shaixuan);

		beginTime = (TextView) findViewById(R.id.beginTime);
		endTime = (TextView) findViewById(R.id.endTime);

		shaicha = (Button) findViewById(R.id.title_bar_btn_search);
		shaicha.setText("筛查");
		shaicha.setVisibility(View.VISIBLE);
		shaicha.setOnClickListener(this);

		endTime.setOnClickListener(this);
		beginTime.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_bar_btn_search:
			finish();
			break;
		case R.id.beginTime:
			showDialog(v);

			break;
		case R.id.endTime:
			showDialog(v);

			break;

		default:
			break;
		}

	}

	/**
	 * 显示所选时间到时间框
	 */
	private void showDate(View v) {
		// Only hour and minute matter here, because the "kk:mm" pattern ignores the zero year,
		// month and day. In Android's DateFormat "kk" is the hour of day from 1 to 24, so 9:05
		// shows "09:05" and 0:30 shows "24:30".
		Integer hour = timePicker.getCurrentHour();
		Integer minute = timePicker.getCurrentMinute();
		Calendar c = new GregorianCalendar();
		c.set(0, 0, 0, hour, minute);
		String time = DateFormat.format("kk:mm", c.getTime()).toString();
		switch (v.getId()) {
		case R.id.beginTime:
			beginTime.setText(time);
			break;
		case R.id.endTime:
			endTime.setText(time);
			break;
		default:
			break;
		}

	}

	/**
	 * 显示时间选择框
	 */
	private void showDialog(final View v) {
		// Remembered so the confirm button, whose own click parameter is the button itself, knows
		// which field to fill.
		myView = v;
		View dview = this.getLayoutInflater()
				.inflate(R.layout.begintime, null);
		// A new dialog and picker are built on every tap, so showDate always reads the picker of
		// the latest dialog.
		dialog = new Dialog(this, R.style.transparentFrameWindowStyle);
		dialog.setContentView(dview, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		timePicker = (TimePicker) dialog.findViewById(R.id.timepicker);
		fanhui_iv = (ImageView) dialog.findViewById(R.id.fanhui_iv);
		fanhui_iv.setVisibility(View.INVISIBLE);
		fanhui_tv = (TextView) dialog.findViewById(R.id.fanhui_tv);
		fanhui_tv.setText("取消");
		sure = (Button) dialog.findViewById(R.id.title_bar_btn_search);

		sure.setVisibility(View.VISIBLE);
		sure.setText("确定");
		sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				showDate(myView);
				dialog.dismiss();

			}
		});

		// 控制窗口
		Window window = dialog.getWindow();

		// 设置窗口弹出动画
		window.setWindowAnimations(R.style.main_menu_animstyle);
		// 设置显示位置
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		// A y offset equal to the display height pushes the window to the bottom edge, with full
		// width and content height.
		wl.y = getWindowManager().getDefaultDisplay().getHeight();

		wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
		wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;

		dialog.onWindowAttributesChanged(wl);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}
}
