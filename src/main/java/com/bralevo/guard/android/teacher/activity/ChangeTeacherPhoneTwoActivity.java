/*
 * Second step of the phone-change flow. onCreate at once calls getCode, which posts the "phone"
 * extra, trimmed, as "tel" to request an SMS code and shows a toast on "0". Tapping next runs
 * checkCode, which posts the typed code and the same number to the captcha check endpoint. On "0"
 * it stores the number in MyApplication and opens ChangeTeacherPhoneThreeActivity, keeping this
 * screen on the back stack. Every reply is handled on the UI thread with the same scheme: "0"
 * means success, "-999" calls toLogin(), and anything else shows the server message.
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

import com.bralevo.guard.android.teacher.MyApplication;
import com.bralevo.guard.android.teacher.R;
import com.bralevo.guard.android.teacher.framework.AppManager;
import com.bralevo.guard.android.teacher.ui.UIFragmentActivity;
import com.bralevo.guard.android.teacher.utils.DialogUtil;
import com.bralevo.guard.android.teacher.utils.HttpUtil;
import com.bralevo.guard.android.teacher.utils.ToastUtil;
import com.loopj.android.http.RequestParams;

import java.util.regex.Pattern;

import org.json.JSONObject;

public class ChangeTeacherPhoneTwoActivity extends UIFragmentActivity implements OnClickListener{

	private TextView submit;// 提交按钮

	private TextView title_text;// 标题

	/**
	 * Holds the SMS verification code, not a phone number; onCreate sets its hint to match.
	 */
	private EditText et_phone;// 验证码

	/**
	 * The number being verified, taken from the "phone" extra. getCode and checkCode both send it;
	 * a null extra makes getCode throw on trim().
	 */
	private String phone;
	
	private String schoolID;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.activity_change_phone_two);
		phone = getIntent().getStringExtra("phone");
		title_text = (TextView) findViewById(R.id.title_textView);
		title_text.setText("修改手机号码");
		RelativeLayout fanhui_rl = (RelativeLayout) findViewById(R.id.fanhui_rl);
		fanhui_rl.setOnClickListener(this);
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_phone.setHint("请输入手机验证码");
		submit = (TextView) this.findViewById(R.id.save);
		submit.setVisibility(View.VISIBLE);
		submit.setText("下一步");
		submit.setOnClickListener(this);
		// The code request fires on every onCreate, so recreating the activity, for example on
		// rotation, asks for another code.
		getCode(phone);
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
			checkCode();
			break;

		}
	}
	private void checkCode() {
		// An empty code is rejected here with a toast, and no request is sent.
		if(!TextUtils.isEmpty(et_phone.getText())){
			RequestParams params = new RequestParams();
			params.put("code", et_phone.getText());
			params.put("tel", phone);
			HttpUtil.startHttp(ChangeTeacherPhoneTwoActivity.this, "http://203.0.113.1:8080/weishi/action//register/checkCaptcha", params, new HttpUtil.HttpCallBack() {

				@Override
				public void onOk(JSONObject obj) {
					final String code = obj.optString("code");
					final String message = obj.optString("msg");

					ChangeTeacherPhoneTwoActivity.this.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if(code.equals("0")){
								// DialogUtil's dialog is closed on the success branch, on the
								// message branch and in onFail.
								DialogUtil.dismissDialog();
								// The verified number is written to MyApplication before moving
								// on, so later checks against getPhone() see it.
								MyApplication.getInstance().setPhone(phone);
								Intent intent = new Intent(ChangeTeacherPhoneTwoActivity.this,ChangeTeacherPhoneThreeActivity.class);
								intent.putExtra("phone", phone);
								// This screen is not finished, so the final step returns here when
								// it closes.
								startActivity(intent);
							}else if (code.equals("-999")) {
								toLogin();
							}else{
								DialogUtil.dismissDialog();
								ToastUtil.MyToast(ChangeTeacherPhoneTwoActivity.this, message);
							}
						}
					});
				}

				@Override
				public void onFail() {
					DialogUtil.dismissDialog();
				}
			});
		}else{
			ToastUtil.MyToast(ChangeTeacherPhoneTwoActivity.this, "验证码不能为空");
		}
		
	}
	private boolean isPhoneNumber(String phoneNumber) {
		String regex = "^1[3-9](\\d{9})$";
		return Pattern.matches(regex, phoneNumber);
	}
	
	private void submit(String phone) {
		RequestParams params = new RequestParams();
		params.put("schoolID", schoolID);
		params.put("key", "phone");
		params.put("value", phone);
		HttpUtil.startHttp(ChangeTeacherPhoneTwoActivity.this, "http://203.0.113.1:8080/weishi/action//organization/updateSchool", params, new HttpUtil.HttpCallBack() {
			
			@Override
			public void onOk(JSONObject obj) {
				final String code = obj.optString("code");
				final String message = obj.optString("msg");
				
							ChangeTeacherPhoneTwoActivity.this.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								if(code.equals("0")){
									ChangeTeacherPhoneTwoActivity.this.finish();
								}else if (code.equals("-999")) {
									toLogin();
								}else{
									ToastUtil.MyToast(ChangeTeacherPhoneTwoActivity.this, message);
								}
							}
						});
			}
			
			@Override
			public void onFail() {
				
			}
		});
		
	}
	public void getCode(final String phone){
		RequestParams params = new RequestParams();
		// Leading and trailing spaces are removed before sending, but the success toast still
		// shows phone exactly as passed in.
		params.put("tel",phone.trim());
		HttpUtil.startHttp(ChangeTeacherPhoneTwoActivity.this,"http://203.0.113.1:8080/weishi/action//register/getCodeforBackPWD",params,new HttpUtil.HttpCallBack(){

			@Override
			public void onOk(JSONObject obj) {
				final String code = obj.optString("code");
				final String message = obj.optString("msg");
				
							// Only the reply handling is moved to the UI thread; the toast text is
							// built from the final phone parameter captured by the callback.
							ChangeTeacherPhoneTwoActivity.this.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								if(code.equals("0")){
									ToastUtil.MyToast(ChangeTeacherPhoneTwoActivity.this, "验证码已发送至" + phone + ",请注意查收");
								}else if (code.equals("-999")) {
									toLogin();
								}else{
									ToastUtil.MyToast(ChangeTeacherPhoneTwoActivity.this, message);
								}
							}
						});
			}

			@Override
			public void onFail() {
				
			}});
	}
}
