/*
 * Shows one attendance record and, when opened from the patrol class list, lets the teacher toggle
 * the student's in-school state. initData loads the record by "id" and "type" and records the
 * loaded state in both state and stateStr. Each tap flips state, updates the icon, and sends the
 * change right away through AlertStateInSchool; a rejected or failed call reverts it with
 * revertState. On leaving, a difference between state and stateStr triggers
 * "dataUpdate.broadcast.action", which tells CheckClassDetailActivity to reload.
 */
package com.bralevo.guard.android.teacher.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralevo.guard.android.teacher.R;
import com.bralevo.guard.android.teacher.framework.AppManager;
import com.bralevo.guard.android.teacher.ui.UIFragmentActivity;
import com.bralevo.guard.android.teacher.utils.HttpUtil;
import com.bralevo.guard.android.teacher.utils.StringUtils;
import com.bralevo.guard.android.teacher.utils.ToastUtil;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class CheckStudentDetailActivity extends UIFragmentActivity
		implements View.OnClickListener {
	private TextView tv_name;
	private TextView tv_address;
	private TextView tv_time;
	private Button tv_teacher;
	private String id;
	private String patrolID;
	private String studentID;
	private String isinschool;
	/**
	 * Current in-school state as shown by the icon: "" shows open_icon and "-1" shows close_icon.
	 */
	private String state;
	/**
	 * State as loaded from the server. It is compared with state on exit to decide whether to
	 * broadcast a refresh.
	 */
	private String stateStr;
	private ImageView imageView1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_detail);
		AppManager.getAppManager().addActivity(this);
		initView();
		initData();
	}

	/**
	 * Set whenever the intent has a "from" extra. Only then is the icon tappable; otherwise the
	 * screen is read-only.
	 */
	private boolean isFromCheckClass = false;
	private void initView() {
		Intent intent = getIntent();
		studentID = intent.getStringExtra("studentID");
		patrolID  = intent.getStringExtra("patrolID");
		isinschool = intent.getStringExtra("isinschool");
		if(intent.hasExtra("from")){
			isFromCheckClass = true;
		}

		TextView title_text = (TextView) findViewById(R.id.title_textView);
		title_text.setText("巡视详情");
		RelativeLayout fanhui_rl = (RelativeLayout) findViewById(R.id.fanhui_rl);
		fanhui_rl.setOnClickListener(this);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_teacher = (Button) findViewById(R.id.tv_teacher);
		imageView1 = (ImageView) findViewById(R.id.imageView1);

		if(isFromCheckClass){//只有从 “巡视班级”进来的才可以点击
			imageView1.setOnClickListener(this);
		}
	}

	private void initData() {
		id = getIntent().getStringExtra("id");
		String type = getIntent().getStringExtra("type");
		RequestParams params = new RequestParams();
		params.put("id", id);
		params.put("type", type);
		HttpUtil.startHttp(this, "http://203.0.113.1:8080/weishi/action//organization/attentdetail", params, new HttpUtil.HttpCallBack() {
			@Override
			public void onOk(JSONObject obj) {
				final String code = obj.optString("code");
				final String message = obj.optString("msg");
				final JSONObject data = obj.optJSONObject("data");
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(code.equals("0")){

							String name = data.optString("name");
							String address = data.optString("address");
							String teacherName = data.optString("teacherName");
							String createTime = data.optString("createTime");
							String isInSchool = data.optString("isinschool");
							Log.d(getClass().getSimpleName(), "________isInSchool的状态是："+isInSchool);
							// An empty value and "-1" set both fields to the same value, so merely
							// viewing the record never causes a broadcast.
							if(StringUtils.isEmpty(isInSchool)){
								Log.d(getClass().getSimpleName(), "________isinschool的状态是："+"empty");
								imageView1.setBackgroundResource(R.drawable.open_icon);
								state = "";
								stateStr = state;
							}else if("-1".equals(isInSchool)){
								imageView1.setBackgroundResource(R.drawable.close_icon);
								state = "-1";
								stateStr = state;
							}
							tv_name.setText(name);
							tv_address.setText(address);
							tv_teacher.setText(teacherName);
							tv_time.setText(createTime);
						}else if (code.equals("-999")){
							toLogin();
						}else{
							ToastUtil.MyToast(CheckStudentDetailActivity.this,message);
						}
					}
				});
			}

			@Override
			public void onFail() {

			}
		});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Broadcasts only if the user changed the state in this visit. Toggling twice gets
			// back to stateStr, and then nothing is sent.
			if(!TextUtils.equals(stateStr, state)){
				Intent intent = new Intent("dataUpdate.broadcast.action");
				sendBroadcast(intent);//发送广播
			}
			finish();
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.imageView1:
				// Flips between "" and "-1". The icon changes right away, before the server
				// replies.
				if("".equals(state)){
					state = "-1";
					imageView1.setBackgroundResource(R.drawable.close_icon);
				}else if("-1".equals(state)){
					state = "";
					imageView1.setBackgroundResource(R.drawable.open_icon);
				}
				// Sends the new value at once. studentID and patrolID come from the intent extras.
				AlertStateInSchool(state);
				break;
			case R.id.fanhui_rl:
				if(!TextUtils.equals(stateStr, state)){
					Intent intent = new Intent("dataUpdate.broadcast.action");
					sendBroadcast(intent);//发送广播
				}
				finish();
				break;
			default:
				break;
		}
	}
	private void AlertStateInSchool(String state){
		RequestParams params = new RequestParams();
		params.put("studentID", studentID);
		Log.d(getClass().getSimpleName(), "________item.optString(id)的状态是："+studentID);
		Log.d(getClass().getSimpleName(), "________item.optString(id)的状态是："+studentID);
		Log.d(getClass().getSimpleName(), "________item.optString(id)的状态是："+studentID);
		params.put("patrolID", patrolID);
		Log.d(getClass().getSimpleName(), "________isInSchool的状态是："+state);
		params.put("state", state);
		HttpUtil.startHttp(this, "http://203.0.113.1:8080/weishi/action//teacher/updateSchoolState", params, new HttpUtil.HttpCallBack() {
			@Override
			public void onOk(JSONObject obj) {
				final String code = obj.optString("code");
				final String message = obj.optString("msg");
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Success needs no further work: state already matches what was sent.
						if(code.equals("0")){
						}else if (code.equals("-999")){
							toLogin();
						}else{
							ToastUtil.MyToast(CheckStudentDetailActivity.this,message);
							// A rejected change is undone so the icon and state match the server
							// again.
							revertState(state);
						}
					}
				});
			}

			@Override
			public void onFail() {
				// A network failure also reverts the change, with no message shown.
				revertState(state);
			}
		});
	}

	// 没有改成，恢复原来的状态和图标
	private void revertState(String sent) {
		// Computes the opposite of what was sent. For example, sent "-1" restores state "" and
		// open_icon, and sent "" restores "-1" and close_icon.
		state = "-1".equals(sent) ? "" : "-1";
		imageView1.setBackgroundResource("-1".equals(sent) ? R.drawable.open_icon : R.drawable.close_icon);
	}

}
