/*
 * Edits the teacher's sex with two radio buttons. onCreate checks one of them from the "sex"
 * extra, and save maps the choice to a code and posts it with key "sex" to the teacher update
 * endpoint. On a "0" reply the code, not the label, is returned as the "sex" result extra and the
 * screen closes. "-999" calls toLogin(), and other replies show the server message.
 */
package com.bralevo.guard.android.teacher.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralevo.guard.android.teacher.R;
import com.bralevo.guard.android.teacher.framework.AppManager;
import com.bralevo.guard.android.teacher.ui.UIFragmentActivity;
import com.bralevo.guard.android.teacher.utils.HttpUtil;
import com.bralevo.guard.android.teacher.utils.ToastUtil;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class ChangeTeacherSexActivity extends UIFragmentActivity implements OnClickListener{

	private TextView submit;// 提交按钮

	private TextView title_text;// 标题

	private String schoolID;

	private String sex;

	private RadioButton man;

	private RadioButton woman;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.activity_change_sex);
		schoolID = getIntent().getStringExtra("schoolID");
		// The "sex" extra must be non-null, because the checks below call equals on it; a null
		// extra throws during onCreate.
		sex = getIntent().getStringExtra("sex");
		title_text = (TextView) findViewById(R.id.title_textView);
		title_text.setText("性别");
		RelativeLayout fanhui_rl = (RelativeLayout) findViewById(R.id.fanhui_rl);
		fanhui_rl.setOnClickListener(this);
		man = (RadioButton) findViewById(R.id.man);
		woman = (RadioButton) findViewById(R.id.woman);
		// Only the exact labels "男" and "女" are recognised; any other value preselects man.
		if(sex.equals("男")){
			man.setChecked(true);
		}else if(sex.equals("女")){
			woman.setChecked(true);
		}else{
			man.setChecked(true);
		}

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
			// 1 为男，2 为女
			if(man.isChecked()){
				// If man is not checked, "2" is sent, so submit only ever receives "1" or "2".
				submit("1");
			}else{
				submit("2");
			}

			break;

		}

	}

	private void submit(final String sex) {
		RequestParams params = new RequestParams();
		// Only the field name and the value are sent; no teacher or school ID is added here.
		params.put("key", "sex");
		params.put("value", sex);
		HttpUtil.startHttp(ChangeTeacherSexActivity.this, "http://203.0.113.1:8080/weishi/action//teacher/update", params, new HttpUtil.HttpCallBack() {
			
			@Override
			public void onOk(JSONObject obj) {
				final String code = obj.optString("code");
				final String message = obj.optString("msg");
				
							// The callback may arrive off the main thread, so setting the result
							// and finishing are posted to the UI thread.
							ChangeTeacherSexActivity.this.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								if(code.equals("0")){
									Intent intent = new Intent();
									// Callers get "1" or "2" back rather than a label, so they
									// must map it for display themselves.
									intent.putExtra("sex", sex);
									setResult(RESULT_OK, intent);
									ChangeTeacherSexActivity.this.finish();
								}else if (code.equals("-999")) {
									toLogin();
								}else{
									ToastUtil.MyToast(ChangeTeacherSexActivity.this, message);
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
