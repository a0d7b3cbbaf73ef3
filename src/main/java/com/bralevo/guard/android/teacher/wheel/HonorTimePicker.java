/*
 * Fills a year wheel and a month wheel once the view's layout is inflated. onFinishInflate
 * inflates the picker layout into this view and records today's year and 1-based month. Only then
 * does it build both wheels' lists, since the two list builders read those fields.
 */
package com.bralevo.guard.android.teacher.wheel;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.bralevo.guard.android.teacher.R;

import java.util.ArrayList;
import java.util.Calendar;

public class HonorTimePicker extends LinearLayout {

	private SharedPreferences sharedPreferences;
	/**
	 * These are static, so every instance shares these two wheels, and each inflation overwrites
	 * them with the latest picker's views.
	 */
	public static WheelView mWheelYear;
	public static WheelView mWheelMonth;

	private int year, month, monthIndex;
	private Context context;

	public HonorTimePicker(Context context) {
		this(context, null);
		this.context = context;
	}

	public HonorTimePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		LayoutInflater.from(getContext()).inflate(R.layout.honor_time_picker,
				this);
		mWheelYear = (WheelView) findViewById(R.id.honor_year);
		mWheelMonth = (WheelView) findViewById(R.id.honor_month);
		Calendar c = Calendar.getInstance();
		String year_have = Integer.toString(c.get(Calendar.YEAR));
		String month_have = Integer.toString(c.get(Calendar.MONTH));
		String day_have = Integer.toString(c.get(Calendar.DAY_OF_MONTH));
		String hour_have = Integer.toString(c.get(Calendar.HOUR_OF_DAY));
		String minute_have = Integer.toString(c.get(Calendar.MINUTE));
		year = Integer.parseInt(year_have);
		// Calendar.MONTH is zero-based, so month adds one: in May monthIndex is 4 and month is 5.
		monthIndex = Integer.parseInt(month_have);
		month = monthIndex + 1;
		mWheelYear.setData(getYearData());
		mWheelMonth.setData(getMonthData());
	}
	
	// Years from the current one down to 1960; the first entry is blanked out
	private ArrayList<String> getYearData(){
        ArrayList<String> list = new ArrayList<String>();
        for(int i = year ;i > 1959;i--){
            list.add(String.valueOf(i));
        }
        // For 2024 the loop gives 2024 down to 1960. This insert duplicates 2024 at index 1, and
        // the check below then blanks index 0, leaving "", 2024, 2023, ... 1960.
        list.add(1, year+"");
        String selectedItem = list.get(0);
        int j = Integer.parseInt(selectedItem);
        if(j == year){
            list.remove(0);
            list.add(0,"");
        }
        return list;
    }
	
	 // Twelve months starting with the previous month, wrapping past December
	 private ArrayList<String> getMonthData(){
	        ArrayList<String> list = new ArrayList<String>();
	        if(month == 1){
	            list.add(0,"12");
	        }else {
	            list.add(0,month -1+"");
	        }
	        String selectedItem = list.get(0);
	        int j = Integer.parseInt(selectedItem);
	        int k = 1;
	        // Adds the eleven months after the first, restarting at 1 past 12: in May j is 4,
	        // giving 4 to 12 and then 1, 2, 3.
	        for(int i=1;i<12;i++){
	            if(j+i > 12){
	                list.add(k+"");
	                k++;
	            }else {
	                list.add(j+i+"");
	            }
	        }
	        return list;
	    }
	
}
