/*
 * Shows one patrol task's details. initView reads the "patrolId" intent extra and binds the views;
 * initData then requests the task detail by that id and fills in the class name, the teacher names
 * and a day count. initView must run first because initData reads patrolId and writes into the
 * views it binds. The agent label comes from MyApplication rather than from the reply.
 */
package com.bralevo.guard.android.teacher.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralevo.guard.android.teacher.MyApplication;
import com.bralevo.guard.android.teacher.R;
import com.bralevo.guard.android.teacher.framework.AppManager;
import com.bralevo.guard.android.teacher.ui.UIFragmentActivity;
import com.bralevo.guard.android.teacher.utils.HttpUtil;
import com.bralevo.guard.android.teacher.utils.ToastUtil;
import com.loopj.android.http.RequestParams;

import java.util.Calendar;

import org.json.JSONObject;

/**
 *巡视任务细详情
 *
 */
public class ChangeCheckTaskActivity extends UIFragmentActivity implements View.OnClickListener {
	final Calendar c = Calendar.getInstance();
	private String patrolId;
	private TextView tv_className;
	private TextView tv_date;
	private TextView tv_teacher;
	private TextView agent;
	private String classId;
	private String teacherIdJSON;
	private String dateJSON;
	private String teacherNames;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_task);
		AppManager.getAppManager().addActivity(this);
		initView();
		initData();
	}
	
	private void initData() {
		// checktask 巡视任务
		RequestParams params = new RequestParams();
		// Sent as-is, even when the intent carried no "patrolId" extra.
		params.put("id", patrolId);
		HttpUtil.startHttp(this,"http://203.0.113.10:8080/weishi/action//organization/patrolTaskDetail", params,
				new HttpUtil.HttpCallBack() {
					@Override
					public void onOk(final JSONObject obj) {
						final String code = obj.optString("code");
						final String message = obj.optString("msg");
						// optJSONObject returns null when "data" is missing or not an object; the
						// success branch then leaves the views untouched.
						final JSONObject data = obj.optJSONObject("data");
						System.out.println(data);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (code.equals("0")) {
									if (data != null) {
										String className = data.optString("className");
										tv_className.setText(className);
										classId = data.optString("classId");
										teacherIdJSON = data.optString("teacherId");
										teacherNames = data.optString("teacherNames");
										tv_teacher.setText(teacherNames);
										dateJSON = data.optString("time");
										// The day count is the number of comma-separated entries
										// in "time": "a,b,c" gives 3 and shows "3天". A missing or
										// empty value still splits into one element and shows
										// "1天".
										String[] dates = dateJSON.split(",");
										tv_date.setText(dates.length+"天");
									}
							} else if (code.equals("-999")) {
									toLogin();
								} else {
									ToastUtil.MyToast(
											ChangeCheckTaskActivity.this, message);
								}
							}
						});
					}

					// Network failure leaves the screen blank with no message.
					@Override
					public void onFail() {

					}
				});
	
	}

	/**
	 * 初始化视图
	 */
	private void initView() {
		// 获取列表数据的id
		patrolId = getIntent().getStringExtra("patrolId");
		System.out.println("patrolId" + patrolId);
		TextView title_text = (TextView)findViewById(R.id.title_textView);
		title_text.setText("巡视任务详情");
		RelativeLayout fanhui_rl =(RelativeLayout)findViewById(R.id.fanhui_rl);
		fanhui_rl.setOnClickListener(this);
		agent = (TextView)findViewById(R.id.agent);
		agent.setText(MyApplication.getInstance().getAgentName());
		tv_className =(TextView)findViewById(R.id.tv_className);
		tv_date =(TextView)findViewById(R.id.tv_date);
		tv_teacher =(TextView)findViewById(R.id.tv_teacher);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fanhui_rl:
			finish();
			break;
		default:
			break;
		}
	}
}
