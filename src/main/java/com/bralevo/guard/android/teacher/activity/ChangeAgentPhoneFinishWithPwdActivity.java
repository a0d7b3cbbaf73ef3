/*
 * Collects the account password and a new phone number typed twice, checks them locally, then runs
 * two chained server requests: a password check and, only if it succeeds, submission of the new
 * number. onClick validates and calls checkOldPwd, whose success callback calls checkPwd. State
 * crosses these calls in two fields: phone1 is captured at click time and read later by the
 * password callback, and progressDialog is created in checkOldPwd and dismissed by whichever
 * callback ends the chain. checkPwd therefore relies on checkOldPwd having run first. On final
 * success the app returns to the login screen and closes every registered activity.
 */
package com.bralevo.guard.android.teacher.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bralevo.guard.android.teacher.R;
import com.bralevo.guard.android.teacher.framework.AppManager;
import com.bralevo.guard.android.teacher.ui.UIFragmentActivity;
import com.bralevo.guard.android.teacher.utils.HttpUtil;
import com.bralevo.guard.android.teacher.utils.StringUtils;
import com.bralevo.guard.android.teacher.utils.ToastUtil;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class ChangeAgentPhoneFinishWithPwdActivity extends UIFragmentActivity
		implements View.OnClickListener {
	private Button register2_btn_register;
	/**
	 * Holds the first entry of the new phone number, not a password; its trimmed text becomes
	 * phone1.
	 */
	private EditText register2_edit_pwd1;
	private EditText register2_edit_pwd2;
	private EditText ed_pwd;
	/**
	 * Set on each submit click and read asynchronously by checkOldPwd's success callback, so it
	 * carries the number typed at click time.
	 */
	private String phone1;
	private String phone2;
	private TextView title_textView;
	private RelativeLayout fanhui_rl;
	private Dialog progressDialog;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.change_phone_withpwd);
		initView();
	}

	public void initView() {
		register2_edit_pwd1 = (EditText) findViewById(R.id.ed_newpwd1);
		register2_edit_pwd2 = (EditText) findViewById(R.id.ed_newpwd2);
		ed_pwd = (EditText) findViewById(R.id.ed_pwd);
		register2_btn_register = (Button) findViewById(R.id.resetPwd_next);
		title_textView = (TextView) findViewById(R.id.title_textView);
		title_textView.setText("更改手机号码");
		fanhui_rl=(RelativeLayout) findViewById(R.id.fanhui_rl);
		fanhui_rl.setOnClickListener(this);
		register2_btn_register.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.resetPwd_next:
			phone1 = register2_edit_pwd1.getText().toString().trim();
			phone2 = register2_edit_pwd2.getText().toString().trim();
			// Checks run in a fixed order and only the first failure is shown: password empty,
			// first number empty, second number empty, mismatch, then format. For example,
			// "13800000000" and "13800000001" stop at the mismatch toast before any format check.
			if (ed_pwd.getText() == null || StringUtils.isEmpty(ed_pwd.getText().toString())) {
				Toast.makeText(ChangeAgentPhoneFinishWithPwdActivity.this,
						"密码不能为空", Toast.LENGTH_SHORT).show();
			} else {

				if (StringUtils.isEmpty(phone1)) {
					Toast.makeText(ChangeAgentPhoneFinishWithPwdActivity.this,
							"手机号码不能为空", Toast.LENGTH_SHORT).show();
				} else if (StringUtils.isEmpty(phone2)) {
					Toast.makeText(ChangeAgentPhoneFinishWithPwdActivity.this,
							"请再次输入手机号码", Toast.LENGTH_SHORT).show();
				} else if (!phone1.equals(phone2)) {
					Toast.makeText(ChangeAgentPhoneFinishWithPwdActivity.this,
							"两次手机号码输入不一致，请重新输入", Toast.LENGTH_SHORT).show();
				} else if (!StringUtils.isPhone(phone1)) {
					Toast.makeText(ChangeAgentPhoneFinishWithPwdActivity.this,
							"请输入正确的手机号码", Toast.LENGTH_SHORT).show();
				} else {
					// The phone numbers are trimmed but the password is passed as typed.
					checkOldPwd(ed_pwd.getText().toString());

				}
			}

			break;
		case R.id.fanhui_rl:
			AppManager.getAppManager().finishActivity();
			break;
		default:
			break;
		}
	}

	
	/**
	 * 提交新手机号码
	 * 
	 * @param phone
	 */
	private void checkPwd(String phone) {
		// Sends only the new number; the dialog opened by checkOldPwd is still showing and is
		// dismissed here on every outcome except the -999 branch.
		RequestParams params = new RequestParams();
		params.put("tel", phone);
		HttpUtil.startHttp(this, "http://203.0.113.10:8080/weishi/action//register/updateUserNo", params,
				new HttpUtil.HttpCallBack() {
					@Override
					public void onOk(final JSONObject obj) {
						// optString returns an empty string when the key is absent, so a reply
						// without "code" falls through to the message branch and never hits a
						// null.
						final String code = obj.optString("code");
						final String message = obj.optString("msg");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (code.equals("0")) {
									progressDialog.dismiss();
									ToastUtil.MyToast(
											ChangeAgentPhoneFinishWithPwdActivity.this,
											message);
									Intent reset_pwd = new Intent(
											ChangeAgentPhoneFinishWithPwdActivity.this,
											LoginActivity.class);
									startActivity(reset_pwd);
									overridePendingTransition(
											R.anim.base_slide_right_in,
											R.anim.base_slide_remain);
									// Clears the activity stack that AppManager tracks, including
									// this screen, after the login screen has been started.
									AppManager.getAppManager().finishAllActivity();
								} else if(code.equals("-999")) {
									toLogin();
								}else{
									progressDialog.dismiss();
									ToastUtil.MyToast(
											ChangeAgentPhoneFinishWithPwdActivity.this,
											message);
								}
							}
						});
					}

					@Override
					public void onFail() {
						// A failed request only removes the dialog; no message is shown.
						progressDialog.dismiss();
					}
				});
	}
	
	/**
	 * 旧密码判断
	 * @param pwd
	 */
	void checkOldPwd(String pwd) {
		// A new non-cancellable dialog is built on every call, so the user cannot dismiss it; only
		// a callback can.
		progressDialog = new Dialog(ChangeAgentPhoneFinishWithPwdActivity.this,
				R.style.progress_dialog);
		progressDialog.setContentView(R.layout.mydialog);
		progressDialog.setCancelable(false);
		progressDialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		TextView msg = (TextView) progressDialog
				.findViewById(R.id.id_tv_loadingmsg);
		msg.setText("修改手机号码中...");
		progressDialog.show();
		RequestParams params = new RequestParams();
		params.put("password", pwd);
		HttpUtil.startHttp(this, "http://203.0.113.10:8080/weishi/action//register/checkPW", params,
				new HttpUtil.HttpCallBack() {
					@Override
					public void onOk(final JSONObject obj) {
						final String code = obj.optString("code");
						final String message = obj.optString("msg");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (code.equals("0")) {
									// Success does not dismiss the dialog: it stays up through the
									// second request, which submits phone1.
									checkPwd(phone1);
								} else if(code.equals("-999")) {
									toLogin();
								}else{
									progressDialog.dismiss();
									ToastUtil.MyToast(
											ChangeAgentPhoneFinishWithPwdActivity.this,
											message);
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
}
