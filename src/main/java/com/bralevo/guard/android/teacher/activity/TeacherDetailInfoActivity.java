/*
 * Shows one teacher's details. initView reads teacherID from the launching Intent, binds the views
 * and fills in the agent name from application state. initData then shows a loading dialog that
 * cannot be cancelled and requests the details, sending teacherID along with the agent ID as
 * schoolID. A reply code of "0" fills in name, phone, school, class and job and loads the avatar,
 * "-999" calls toLogin(), and any other code shows the reply's "msg" in a toast.
 */
package com.bralevo.guard.android.teacher.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralevo.guard.android.teacher.MyApplication;
import com.bralevo.guard.android.teacher.R;
import com.bralevo.guard.android.teacher.framework.AppManager;
import com.bralevo.guard.android.teacher.ui.CircleImageView;
import com.bralevo.guard.android.teacher.ui.UIFragmentActivity;
import com.bralevo.guard.android.teacher.utils.HttpUtil;
import com.bralevo.guard.android.teacher.utils.ToastUtil;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;

/**
 * 分享老师页面
 * 
 */
public class TeacherDetailInfoActivity extends UIFragmentActivity implements
		OnClickListener {

	private TextView tv_agent;
	private TextView tv_name;
	
	private TextView tv_phone;
	private TextView tv_school;
	private TextView tv_class;
	private TextView tv_zhiwu;
	private String teacherID;
	private CircleImageView head;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_teacher_detail_info);
		AppManager.getAppManager().addActivity(this);
		// initView must run first, because initData reads teacherID and writes into the text views
		// bound there.
		initView();
		initData();
	}

	private void initView() {
		teacherID = getIntent().getStringExtra("teacherID");
		
		LinearLayout ll_fengxiang=(LinearLayout) findViewById(R.id.ll_fengxiang);
		ll_fengxiang.setOnClickListener(this);
		RelativeLayout fanhui_rl=(RelativeLayout) findViewById(R.id.fanhui_rl);
		fanhui_rl.setOnClickListener(this);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_agent = (TextView) findViewById(R.id.tv_agent);
		// The agent name comes from MyApplication, not from the detail response.
		tv_agent.setText(MyApplication.getInstance().getAgentName());
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		tv_school = (TextView) findViewById(R.id.tv_school);
		tv_class = (TextView) findViewById(R.id.tv_class);
		tv_zhiwu = (TextView) findViewById(R.id.tv_zhiwu);
		head=(CircleImageView) findViewById(R.id.head);
	}

	private void initData() {
		
		// Because setCancelable(false) blocks the back key, the dialog closes only through the
		// dismiss calls on success, on a non-"-999" error code, or in onFail.
		final Dialog progressDialog = new Dialog(this, R.style.progress_dialog);
		progressDialog.setContentView(R.layout.mydialog);
		progressDialog.setCancelable(false);
		progressDialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		TextView msg = (TextView) progressDialog
				.findViewById(R.id.id_tv_loadingmsg);
		msg.setText("数据加载中...");
		progressDialog.show();
		
		RequestParams para=new RequestParams();
		para.put("teacherID", teacherID);
		// The schoolID parameter carries the agent ID held by MyApplication.
		para.put("schoolID", MyApplication.getInstance().getAgentID());
		HttpUtil.startHttp(this, "http://203.0.113.10:8080/weishi/action//teacher/shareTeacherDetail", para, new HttpUtil.HttpCallBack() {
			@Override
			public void onOk(JSONObject obj) {
				// optString returns an empty string for a missing key, so an absent "code" falls
				// through to the toast branch.
				final String code=obj.optString("code");
				final String message=obj.optString("msg");
				final JSONObject data=obj.optJSONObject("data");
				System.out.println("data==="+data);
				
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						if (code.equals("0")) {
							progressDialog.dismiss();
							
							// Each field is read with optString, so a missing key shows as empty
							// text rather than failing.
							String jobStr = data.optString("jobStr");
							String name = data.optString("name");
							String className = data.optString("className");
							String avatar = data.optString("avatar");
							String phone = data.optString("phone");
							String schoolName = data.optString("schoolName");
							
							tv_name.setText(name);
							tv_phone.setText(phone);
							tv_school.setText(schoolName);
							tv_class.setText(className);
							tv_zhiwu.setText(jobStr);
							// avatar is treated as a path appended to a fixed image base.
							// ImageLoader loads it asynchronously into the circular head view.
							ImageLoader.getInstance().displayImage("http://images.example/"+avatar, head);
							
						} else if (code.equals("-999")) {
							toLogin();
						}else {
							progressDialog.dismiss();
							ToastUtil.MyToast(TeacherDetailInfoActivity.this, message);
						}
					}
				});
				
			}
			
			@Override
			public void onFail() {
				progressDialog.dismiss();
			}
		});
	}

	public void onClick(View v) {
		switch (v.getId()) {
		// The share row and the back area behave the same way: both only finish the screen.
		case R.id.ll_fengxiang:
			finish();
			break;
		case R.id.fanhui_rl:
			finish();
			break;

		}
	}
}
