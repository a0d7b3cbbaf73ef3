/*
 * Shows a class's basic details (name, head teacher, assistant, scheduled teacher and student
 * count), loaded once in onCreate. initView reads classID from the intent and wires up the rows.
 * initData's callback stores the three teacher IDs and the class name, then fills the text views
 * on the UI thread. onClick uses those stored IDs: each teacher row opens
 * TeacherSimpleInfoActivity with type "1", "2" or "3", but only once its ID is non-empty. The
 * roster row opens ClassGridViewActivity with the class ID.
 */
package com.bralevo.guard.android.teacher.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralevo.guard.android.teacher.R;
import com.bralevo.guard.android.teacher.framework.AppManager;
import com.bralevo.guard.android.teacher.ui.UIFragmentActivity;
import com.bralevo.guard.android.teacher.utils.HttpUtil;
import com.bralevo.guard.android.teacher.utils.ToastUtil;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

/**
 * 班级基本信息
 */
public class ClassBaseInfoActivity extends UIFragmentActivity implements
		View.OnClickListener {

	private TextView tv_headteacher;
	private TextView tv_className;
	private TextView tv_assistant;
	private TextView tv_scheduled;
	private TextView tv_studentCount;
	private String classID;
	private String className;
	/**
	 * These IDs stay null until a successful response sets them; they are "" when the server omits
	 * the key.
	 */
	private String headmasterID;
	private String assistantID;
	private String scheduledID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_class_base_info);
		AppManager.getAppManager().addActivity(this);
		// initView must run first because it reads the classID that initData sends.
		initView();
		initData();
	}

	private void initView() {
		classID = getIntent().getStringExtra("classID");
		TextView title_text = (TextView) findViewById(R.id.title_textView);
		title_text.setText("班级基本信息");

		RelativeLayout fanhui_rl = (RelativeLayout)findViewById(R.id.fanhui_rl);
		LinearLayout ll_lst = (LinearLayout) findViewById(R.id.ll_lst);
		LinearLayout ll_headTeacher = (LinearLayout) findViewById(R.id.ll_headTeacher);
		LinearLayout ll_assistant = (LinearLayout) findViewById(R.id.ll_assistant);
		LinearLayout ll_tongqin = (LinearLayout) findViewById(R.id.ll_tongqin);
		fanhui_rl.setOnClickListener(this);
		ll_lst.setOnClickListener(this);
		ll_headTeacher.setOnClickListener(this);
		ll_assistant.setOnClickListener(this);
		ll_tongqin.setOnClickListener(this);
		tv_headteacher = (TextView) findViewById(R.id.tv_headTeacher);
		tv_className = (TextView) findViewById(R.id.tv_className);
		tv_assistant = (TextView) findViewById(R.id.tv_assistant);
		tv_scheduled = (TextView) findViewById(R.id.tv_scheduled);
		tv_studentCount = (TextView) findViewById(R.id.tv_studentCount);
	}

	private void initData() {
		RequestParams params = new RequestParams();
		params.put("classID", classID);
		HttpUtil.startHttp(this, "http://203.0.113.10:8080/weishi/action//organization/classDetail", params,
				new HttpUtil.HttpCallBack() {

					@Override
					public void onOk(final JSONObject obj) {
						final String code = obj.optString("code");
						final String message = obj.optString("msg");
						final JSONObject data = obj.optJSONObject("data");
						runOnUiThread(new Runnable() {

							public void run() {
								if (code.equals("0")) {
									// The IDs come from the nested clazz object, while the
									// displayed names come from top-level data fields with the
									// same key names.
									JSONObject clazz = data.optJSONObject("clazz");
									headmasterID=clazz.optString("headmaster");
									assistantID=clazz.optString("assistant");
									scheduledID=clazz.optString("scheduled");
									className=clazz.optString("name");
									String headmaster = data.optString("headmaster");
									tv_headteacher.setText(headmaster);
									String assistant = data.optString("assistant");
									tv_assistant.setText(assistant);
									String scheduled = data.optString("scheduled");
									tv_scheduled.setText(scheduled);
									String studentCount = clazz.optString("studentCount");
									tv_studentCount.setText(studentCount);
									// optString yields "" rather than null for a missing name, so
									// in that case the label is set to empty text.
									if (className!=null) {
										tv_className.setText(className);
									}
								} else if (code.equals("-999")) {
									// Code "-999" sends the user to login instead of showing the
									// message.
									toLogin();
								} else {
									ToastUtil.MyToast(
											ClassBaseInfoActivity.this,
											message);
								}
							}
						});
					}

					// A failed request leaves the views unfilled and the IDs null, so the teacher
					// rows then do nothing when tapped.
					@Override
					public void onFail() {
					}
				});

	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.ll_headTeacher:
			// Taps before the data loads, or on a class without this teacher, are ignored.
			if (headmasterID!=null&&!headmasterID.equals("")) {
				intent = new Intent(this, TeacherSimpleInfoActivity.class);
				intent.putExtra("type","1");
				intent.putExtra("teacherID",headmasterID);
				startActivity(intent);
			}
			break;
		case R.id.ll_tongqin:
			if (scheduledID!=null&&!scheduledID.equals("")) {
				intent = new Intent(this, TeacherSimpleInfoActivity.class);
				intent.putExtra("type","3");
				intent.putExtra("teacherID",scheduledID);
				startActivity(intent);
			}
			break;
		// The roster needs only the classID from the intent, so it opens even if the detail
		// request failed.
		case R.id.ll_lst:
			intent = new Intent(this, ClassGridViewActivity.class);
			intent.putExtra("classID",classID);
			startActivity(intent);
			break;
		case R.id.ll_assistant:
			if (assistantID!=null&&!assistantID.equals("")) {
				intent = new Intent(this, TeacherSimpleInfoActivity.class);
				intent.putExtra("type","2");
				intent.putExtra("teacherID",assistantID);
				startActivity(intent);
			}
			break;
		case R.id.fanhui_rl:
			finish();
			break;
		default:
			break;
		}

	}

	@Override
	protected void onActivityResult(int arg0, int arg1, Intent arg2) {
		super.onActivityResult(arg0, arg1, arg2);
	}

}
