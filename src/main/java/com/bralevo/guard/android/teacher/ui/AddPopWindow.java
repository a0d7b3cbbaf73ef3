/*
 * A drop-down menu tied to an anchor view that opens one of three screens about one student. The
 * constructor inflates popupwindow_add, keeps the student and class ids and names, and wires the
 * three entries to onClick. onClick picks the target activity, attaches the four values as extras
 * and closes the menu. showPopupWindow toggles, so the same button opens and closes the menu.
 */
package com.bralevo.guard.android.teacher.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.bralevo.guard.android.teacher.R;
import com.bralevo.guard.android.teacher.activity.AddAttendanceActivity;
import com.bralevo.guard.android.teacher.activity.PunchCardActivity;
import com.bralevo.guard.android.teacher.activity.TourActivity;

/**
 * The "+" menu of a student's attendance history: record attendance by hand, punch a card for
 * the student, or note the student on a patrol.
 */
public class AddPopWindow extends PopupWindow implements View.OnClickListener {
	private Activity context;
	private String studentID, studentName, classID, className;

	public AddPopWindow(Activity context, String studentID, String studentName, String classID,
			String className) {
		// Both dimensions wrap the inflated layout's content.
		super(LayoutInflater.from(context).inflate(R.layout.popupwindow_add, null),
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		this.context = context;
		this.studentID = studentID;
		this.studentName = studentName;
		this.classID = classID;
		this.className = className;
		View view = getContentView();
		view.findViewById(R.id.add_attendance).setOnClickListener(this);
		view.findViewById(R.id.punch_card).setOnClickListener(this);
		view.findViewById(R.id.tour).setOnClickListener(this);
		// Focusable, outside-touchable and given a background, the window closes on a touch
		// outside it or on Back; ColorDrawable(0) is fully transparent.
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(0));
		setAnimationStyle(R.style.PopupAnimation);
	}

	/** Shows the menu below the anchor, or hides it when it is showing. */
	public void showPopupWindow(View parent) {
		if (!isShowing()) {
			showAsDropDown(parent);
		} else {
			dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.add_attendance:
			intent = new Intent(context, AddAttendanceActivity.class);
			break;
		case R.id.punch_card:
			intent = new Intent(context, PunchCardActivity.class);
			break;
		case R.id.tour:
			intent = new Intent(context, TourActivity.class);
			break;
		// Any other id starts nothing and leaves the menu open.
		default:
			return;
		}
		// Every target gets the same four extras under these key names.
		intent.putExtra("studentID", studentID);
		intent.putExtra("studentName", studentName);
		intent.putExtra("classID", classID);
		intent.putExtra("className", className);
		context.startActivity(intent);
		// Dismissed after the start, so the menu is closed when the user comes back to this
		// screen.
		dismiss();
	}
}
