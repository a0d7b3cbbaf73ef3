/*
 * Lets a teacher edit a student's home phone number. onCreate fills the field from the "tel"
 * extra, and the save button checks the text with isPhoneNumber. submit then posts studentID with
 * key "tel" and the new value to the student update endpoint. On a "0" reply the new number goes
 * back to the caller as the "tel" result extra and the screen closes; "-999" calls toLogin(), and
 * any other code shows the server's message.
 */
package com.bralevo.guard.android.teacher.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralevo.guard.android.teacher.R;
import com.bralevo.guard.android.teacher.framework.AppManager;
import com.bralevo.guard.android.teacher.ui.UIFragmentActivity;
import com.bralevo.guard.android.teacher.utils.HttpUtil;
import com.bralevo.guard.android.teacher.utils.ToastUtil;
import com.loopj.android.http.RequestParams;

import java.util.regex.Pattern;

import org.json.JSONObject;

public class ChangeStudentTelActivity extends UIFragmentActivity implements
		OnClickListener {

	private TextView submit;// 提交按钮

	private TextView title_text;// 标题
	
	private TextView et_tel;// 家庭电话

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.activity_change_student_tel);
		RelativeLayout fanhui_rl = (RelativeLayout) findViewById(R.id.fanhui_rl);
		fanhui_rl.setOnClickListener(this);
		title_text = (TextView) findViewById(R.id.title_textView);
		title_text.setText("修改家庭电话");
		
		et_tel = (TextView) findViewById(R.id.et_tel);
		// If the "tel" extra is missing, the field starts empty, and an empty field fails
		// validation on save.
		String tel = getIntent().getStringExtra("tel");
		et_tel.setText(tel);

		submit = (TextView) this.findViewById(R.id.save);
		submit.setVisibility(View.VISIBLE);
		submit.setText("完成");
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
			String tel = et_tel.getText().toString();
			// Input that fails the check never reaches the network; the toast is the only effect.
			if(isPhoneNumber(tel)){
				submit(tel);
			}else{
				ToastUtil.MyToast(this, "号码格式不正确，请重新输入");
			}
		
			break;

		}

	}
	private void submit(final String tel) {
		// The student ID is read from the launching intent at submit time, not in onCreate, so the
		// caller must pass it as the "studentID" extra.
		String studentID = getIntent().getStringExtra("studentID");
		System.out.println("studentID:"+studentID);
		RequestParams params = new RequestParams();
		params.put("studentID", studentID);
		params.put("key", "tel");
		params.put("value", tel);
		HttpUtil.startHttp(ChangeStudentTelActivity.this, "http://203.0.113.1:8080/weishi/action//organization/updateStudent", params, new HttpUtil.HttpCallBack() {

			@Override
			public void onOk(JSONObject obj) {
				final String code = obj.optString("code");
				final String message = obj.optString("msg");
						// onOk may run off the main thread, so view updates and finish() are
						// posted to the UI thread.
						ChangeStudentTelActivity.this.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// optString returns an empty string when "code" is absent, so such
								// replies fall through to the message toast.
								if(code.equals("0")){
									Intent intent = new Intent();
									intent.putExtra("tel", tel);
									setResult(RESULT_OK, intent);
									ChangeStudentTelActivity.this.finish();
								}else if (code.equals("-999")) {
									toLogin();
								}else{
									ToastUtil.MyToast(ChangeStudentTelActivity.this, message);
								}
							}
						});
			}

			@Override
			public void onFail() {
				
			}
		});
	}

	private boolean isPhoneNumber(String phoneNumber) {
		// Pattern.matches must consume the whole input, so a number is accepted only if it fully
		// matches one of three forms. The first is a 0-prefixed area code with 2 to 4 more digits,
		// an optional hyphen and 7 or 8 digits ("010-12345678"). The second is a bare 7 or 8 digit
		// number ("1234567"). The third is 11 digits starting 13, 15, 17 or 18 ("13912345678");
		// "16912345678" is rejected.
		String regex = "^(0\\d{2,4}-{0,1}\\d{7,8})|(\\d{7,8})|1[3578]\\d{9}$";
		return Pattern.matches(regex, phoneNumber);
	}

}
