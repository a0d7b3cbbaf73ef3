/*
 * Edits the teacher's own name. The field is prefilled from the "name" extra, save rejects an
 * empty field, and submit posts key "name" with the new value to the teacher update endpoint. A
 * reply code of "0" returns the name to the caller as the "name" result extra and closes the
 * screen. "-999" calls toLogin(), and anything else shows the server message, all on the UI
 * thread.
 */
package com.bralevo.guard.android.teacher.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralevo.guard.android.teacher.R;
import com.bralevo.guard.android.teacher.framework.AppManager;
import com.bralevo.guard.android.teacher.ui.UIFragmentActivity;
import com.bralevo.guard.android.teacher.utils.HttpUtil;
import com.bralevo.guard.android.teacher.utils.ToastUtil;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class ChangeTeacherNameActivity extends UIFragmentActivity implements OnClickListener{

	private TextView submit;// 提交按钮

	private TextView title_text;// 标题

	private EditText et_agentName;// 姓名
	private String schoolID;
	/**
	 * Initial name from the intent, used only to prefill the field; submit's parameter shadows it
	 * with the edited value.
	 */
	private String name;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.activity_change_name);
		schoolID = getIntent().getStringExtra("schoolID");
		name = getIntent().getStringExtra("name");
		title_text = (TextView) findViewById(R.id.title_textView);
		title_text.setText("姓名");
		RelativeLayout fanhui_rl = (RelativeLayout) findViewById(R.id.fanhui_rl);
		fanhui_rl.setOnClickListener(this);
		et_agentName = (EditText) findViewById(R.id.teacherName);
		et_agentName.setText(name);
		submit = (TextView) this.findViewById(R.id.save);
		submit.setVisibility(View.VISIBLE);
		submit.setOnClickListener(this);
	}

	public void back(View v) {
		this.finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fanhui_rl:
			this.finish();
			break;
		case R.id.save:
			// TextUtils.isEmpty checks length only, so a name made of spaces passes and is sent as
			// typed.
			if(!TextUtils.isEmpty(et_agentName.getText())){
				final String agentName =  et_agentName.getText().toString();
				submit(agentName);
			}else{
				ToastUtil.MyToast(ChangeTeacherNameActivity.this, "老师名字不能为空，请重新输入");
			}
			
			break;

		}

	}

	/**
	 * The request names only the field and the value; no teacher or school ID is added here.
	 */
	private void submit(final String name) {
		RequestParams params = new RequestParams();
		params.put("key", "name");
		params.put("value", name);
		HttpUtil.startHttp(ChangeTeacherNameActivity.this, "http://203.0.113.1:8080/weishi/action//teacher/update", params, new HttpUtil.HttpCallBack() {
			
			@Override
			public void onOk(JSONObject obj) {
				final String code = obj.optString("code");
				final String message = obj.optString("msg");
				
							// onOk may arrive off the main thread, so handling the result is
							// posted to the UI thread before views are touched or the activity
							// finishes.
							ChangeTeacherNameActivity.this.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								if(code.equals("0")){
									Intent intent = new Intent();
									// The submitted name is returned, not a value echoed by the
									// server, so the caller shows exactly what was typed.
									intent.putExtra("name", name);
									setResult(RESULT_OK, intent);
									ChangeTeacherNameActivity.this.finish();
								}else if (code.equals("-999")) {
									toLogin();
								}else{
									ToastUtil.MyToast(ChangeTeacherNameActivity.this, message);
								}
							}
						});
			}
			
			@Override
			public void onFail() {
				
			}
		});
		
	}
}
