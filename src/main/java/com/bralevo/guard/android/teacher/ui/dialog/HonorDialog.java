/*
 * Dialog for picking a year and month whose finish button checks the choice against the current
 * date before reporting it. onClick reads the selected year and month from static wheel fields on
 * HonorTimePicker and builds yyyyMM numbers for now and for the choice. When the choice is later,
 * it shows a toast instead of reporting. Otherwise it sends "year-month" to the listener with tag
 * 102 and dismisses; the cancel control only dismisses.
 */
package com.bralevo.guard.android.teacher.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.bralevo.guard.android.teacher.R;
import com.bralevo.guard.android.teacher.utils.StringUtils;
import com.bralevo.guard.android.teacher.wheel.HonorTimePicker;

import java.util.Calendar;

/**
 * 自定义时间选择器
 *
 */
public class HonorDialog extends Dialog implements View.OnClickListener {
	private Context context;

	// 接口对象
	private OnHonorTimePickerClickListener mListener;
	/**
	 * Set on each finish click from the current date; monthIndex keeps Calendar's zero-based
	 * value.
	 */
	private int monthIndex;
	private int month;
	private int year;

	public HonorDialog(Context context) {
		super(context);
		this.context = context;
	}

	public HonorDialog(Context context, OnHonorTimePickerClickListener listener,
			int theme) {
		super(context, theme);
		this.context = context;
		mListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.dialog_honor);

		init();
	}

	public void init() {
		findViewById(R.id.honor_tv_cancel).setOnClickListener(this);
		findViewById(R.id.honor_btn_finish).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.honor_tv_cancel:
			dismiss();
			break;
		case R.id.honor_btn_finish:
			// Month from Calendar is zero-based, so the month field adds one to it.
			Calendar c = Calendar.getInstance();
			String year = Integer.toString((c.get(Calendar.YEAR)));
			String month = Integer.toString((c.get(Calendar.MONTH)));
			String day = Integer.toString((c.get(Calendar.DATE)));
			String hour = Integer.toString((c.get(Calendar.HOUR_OF_DAY)));
			String miniute = Integer.toString((c.get(Calendar.MINUTE)));



			
			this.year = Integer.parseInt(year);
			monthIndex = Integer.parseInt(month);

			this.month = monthIndex + 1;
			
			// Prefixing the string "0" pads a single-digit month so that concatenation yields six
			// digits, e.g. year 2023 and index 4 give 202304.
			if (month.length() == 1) {
				month = 0 + month;
			}
			String createTime = year + month;
			
			
			
			int createTime3 = Integer.parseInt(createTime);
			String choose_month_s = HonorTimePicker.mWheelMonth.getSelectedText();			
			if (choose_month_s.length() == 1) {
				choose_month_s = 0 + choose_month_s;
			}
			
			String choose_year_s = HonorTimePicker.mWheelYear.getSelectedText();
			String choose_time = choose_year_s + choose_month_s;
			int choose_time_i = Integer.parseInt(choose_time);
			
			// Negative when the chosen yyyyMM exceeds the current one. With 202304 now and 2023 /
			// 6 chosen, 202304 - 202306 = -2, which triggers the toast.
			int choose=createTime3 - choose_time_i;
			
			if (choose < 0) {
				Toast.makeText(context, "开始时间不能大于等于现在", Toast.LENGTH_SHORT).show();
			} else {
				
				if (StringUtils.isEmpty(HonorTimePicker.mWheelYear.getSelectedText())) {
					Toast.makeText(context, "请选择年", Toast.LENGTH_SHORT).show();
				}else{
			// Uses the raw wheel texts again, without the padding added above, so the result looks
			// like "2023-6".
			String date = HonorTimePicker.mWheelYear.getSelectedText() + "-"
					+ HonorTimePicker.mWheelMonth.getSelectedText();
			mListener.getText(date, 102);// 接收到点击响应
			dismiss();
			}
			}
			break;
		}
	}

	public interface OnHonorTimePickerClickListener {
		/** 点击响应 */
		public void getText(String text, int tag);
	}
}
