/*
 * Shows a four-page attendance history for one student. It reads the student and optional class
 * details from the launching intent and hands them to four fragments through one shared argument
 * bundle. The fragments sit in a ViewPager, and four tab labels plus a sliding cursor image are
 * kept in step with it from both sides: tapping a label moves the pager, and the page-change
 * listener recolours the labels and slides the cursor while the user swipes. A header icon opens a
 * popup window with the student and class data.
 */
package com.bralevo.guard.android.teacher.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralevo.guard.android.teacher.R;
import com.bralevo.guard.android.teacher.adapter.MyAttendancePagerAdapter;
import com.bralevo.guard.android.teacher.fragment.FragmentHistory1;
import com.bralevo.guard.android.teacher.fragment.FragmentHistory2;
import com.bralevo.guard.android.teacher.fragment.FragmentHistory3;
import com.bralevo.guard.android.teacher.fragment.FragmentHistory4;
import com.bralevo.guard.android.teacher.framework.AppManager;
import com.bralevo.guard.android.teacher.ui.AddPopWindow;
import com.bralevo.guard.android.teacher.ui.UIFragmentActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AttendanceHistoryActivity extends UIFragmentActivity implements View.OnClickListener {
	private TextView type0, type1, type2, type3;

	private ImageView cursor;

	/**
	 * Screen width in pixels, read once in initView; the cursor width is derived from it.
	 */
	private int screesW;
	/**
	 * Colours for the active and inactive tab labels; every update sets all four labels, so
	 * exactly one label has selectColor at a time.
	 */
	private int selectColor, unSelectColor;
	private ViewPager viewpager;

	/**
	 * The cursor's layout params, fetched again on every scroll callback; the cast requires the
	 * cursor's parent to be a LinearLayout.
	 */
	private android.widget.LinearLayout.LayoutParams layoutParams;
	private FragmentHistory1 fragmenthistory1;
	private FragmentHistory2 fragmenthistory2;
	private FragmentHistory3 fragmenthistory3;
	private FragmentHistory4 fragmenthistory4;

	private List<Fragment> pagerList;

	private MyAttendancePagerAdapter<Fragment> myAttendancePagerAdapter;
	/**
	 * Set to the activity itself in onCreate, before initView uses it to load colours.
	 */
	private AttendanceHistoryActivity mContext;
	private String studentID, studentName, state;
	final Calendar c = Calendar.getInstance();
	private ImageView iv_new_contact1;
	private TextView title_text;
	private String classID;
	private String className;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_attendance_history);
		AppManager.getAppManager().addActivity(this);
		mContext = this;
		// Must run after setContentView, because initView looks up the views of that layout.
		initView();
	}

	private void initView() {

		RelativeLayout fanhui_rl = (RelativeLayout) this.findViewById(R.id.fanhui_rl);
		fanhui_rl.setOnClickListener(this);
		studentID = getIntent().getStringExtra("studentID");
		state = getIntent().getStringExtra("state");
		studentName = getIntent().getStringExtra("name");
		// classID and className are optional; when absent they stay null, which keeps them out of
		// the fragment bundle and makes the popup icon do nothing.
		if (getIntent().hasExtra("classID")) {
			classID = getIntent().getStringExtra("classID");
		}
		if (getIntent().hasExtra("className")) {
			className = getIntent().getStringExtra("className");
		}
		iv_new_contact1 = (ImageView) findViewById(R.id.iv_new_contact1);
		// Only the exact value "-1" hides the icon; any other state, including a missing extra
		// (null), shows it.
		if ("-1".equals(state)) {
			iv_new_contact1.setVisibility(View.GONE);
		} else {
			iv_new_contact1.setVisibility(View.VISIBLE);
		}
		iv_new_contact1.setOnClickListener(this);

		title_text = (TextView) findViewById(R.id.title_textView);
		title_text.setText("历史考勤");

		viewpager = (ViewPager) findViewById(R.id.viewpager);
		selectColor = mContext.getResources().getColor(R.color.course_select_color);
		unSelectColor = mContext.getResources().getColor(R.color.gray);
		cursor = (ImageView) findViewById(R.id.cursor);

		type0 = (TextView) findViewById(R.id.type0);
		type1 = (TextView) findViewById(R.id.type1);
		type2 = (TextView) findViewById(R.id.type2);
		type3 = (TextView) findViewById(R.id.type3);

		type0.setTextColor(selectColor);
		type1.setTextColor(unSelectColor);
		type2.setTextColor(unSelectColor);
		type3.setTextColor(unSelectColor);

		type0.setOnClickListener(this);
		type1.setOnClickListener(this);
		type2.setOnClickListener(this);
		type3.setOnClickListener(this);

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		screesW = metrics.widthPixels;

		// the cursor spans a quarter of the screen, one tab wide
		layoutParams = (android.widget.LinearLayout.LayoutParams) cursor.getLayoutParams();
		// Integer division drops the remainder, e.g. a 1080 px wide screen gives a 270 px cursor,
		// and so does a 1081 px one.
		layoutParams.width = screesW / 4;
		layoutParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
		cursor.setLayoutParams(layoutParams);

		// One Bundle object is passed to all four fragments, so they all receive the same keys;
		// note the name arrives as intent extra "name" but is passed on as "studentName".
		Bundle bundle = new Bundle();
		bundle.putString("studentID", studentID);
		bundle.putString("studentName", studentName);
		if (!TextUtils.isEmpty(classID)) {
			bundle.putString("classID", classID);
		}
		if (!TextUtils.isEmpty(className)) {
			bundle.putString("className", className);
		}

		fragmenthistory1 = new FragmentHistory1();
		fragmenthistory2 = new FragmentHistory2();
		fragmenthistory3 = new FragmentHistory3();
		fragmenthistory4 = new FragmentHistory4();
		fragmenthistory1.setArguments(bundle);
		fragmenthistory2.setArguments(bundle);
		fragmenthistory3.setArguments(bundle);
		fragmenthistory4.setArguments(bundle);

		// The list order fixes the page indices: page 0 to 3 pair with labels type0 to type3.
		pagerList = new ArrayList<Fragment>();
		pagerList.add(fragmenthistory1);
		pagerList.add(fragmenthistory2);
		pagerList.add(fragmenthistory3);
		pagerList.add(fragmenthistory4);

		myAttendancePagerAdapter = new MyAttendancePagerAdapter<Fragment>(getSupportFragmentManager(), pagerList);
		viewpager.setAdapter(myAttendancePagerAdapter);
		viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				if (position == 0) {
					type0.setTextColor(selectColor);
					type1.setTextColor(unSelectColor);
					type2.setTextColor(unSelectColor);
					type3.setTextColor(unSelectColor);
				} else if (position == 1) {
					type0.setTextColor(unSelectColor);
					type1.setTextColor(selectColor);
					type2.setTextColor(unSelectColor);
					type3.setTextColor(unSelectColor);
				} else if (position == 2) {
					type0.setTextColor(unSelectColor);
					type1.setTextColor(unSelectColor);
					type2.setTextColor(selectColor);
					type3.setTextColor(unSelectColor);
				} else {
					type0.setTextColor(unSelectColor);
					type1.setTextColor(unSelectColor);
					type2.setTextColor(unSelectColor);
					type3.setTextColor(selectColor);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				layoutParams = (android.widget.LinearLayout.LayoutParams) cursor
						.getLayoutParams();
				// The offset is the cursor width times the fractional page position, e.g. a 270 px
				// cursor halfway from page 1 to page 2 gets 270 × 1.5 = 405 px; getWidth is 0
				// until the cursor has been laid out.
				layoutParams.leftMargin = (int) ((cursor
						.getWidth()) * (position + positionOffset));
				cursor.setLayoutParams(layoutParams);
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}

		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.type0:
			// Labels are recoloured here directly and then setCurrentItem moves the pager, which
			// may trigger onPageSelected to apply the same colours again and onPageScrolled to
			// slide the cursor.
			type0.setTextColor(selectColor);
			type1.setTextColor(unSelectColor);
			type2.setTextColor(unSelectColor);
			type3.setTextColor(unSelectColor);
			viewpager.setCurrentItem(0);
			break;
		case R.id.type1:
			type0.setTextColor(unSelectColor);
			type1.setTextColor(selectColor);
			type2.setTextColor(unSelectColor);
			type3.setTextColor(unSelectColor);
			viewpager.setCurrentItem(1);
			break;
		case R.id.type2:
			type0.setTextColor(unSelectColor);
			type1.setTextColor(unSelectColor);
			type2.setTextColor(selectColor);
			type3.setTextColor(unSelectColor);
			viewpager.setCurrentItem(2);
			break;
		case R.id.type3:
			type0.setTextColor(unSelectColor);
			type1.setTextColor(unSelectColor);
			type2.setTextColor(unSelectColor);
			type3.setTextColor(selectColor);
			viewpager.setCurrentItem(3);
			break;
		case R.id.fanhui_rl:
			finish();
			break;
		case R.id.iv_new_contact1:
			// The popup needs a class, so without a classID the tap does nothing even though the
			// icon is visible.
			if (!TextUtils.isEmpty(classID)) {
				AddPopWindow addPopWindow = new AddPopWindow(AttendanceHistoryActivity.this, studentID, studentName,
						classID, className);
				addPopWindow.showPopupWindow(iv_new_contact1);
			}
			break;
		default:
			break;
		}
	}

}
