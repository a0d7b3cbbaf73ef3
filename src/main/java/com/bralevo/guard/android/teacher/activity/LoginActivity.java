/*
 * Validates phone and password and posts them to the login service. On code "0" it stores phone,
 * password and teacher name in MyApplication, then signs in to chat with the reply's huanxinID and
 * huanxinPwd. Only when that succeeds are the chat credentials stored and the main screen opened
 * in place of this one. Any other code, or a chat error, shows the returned message and leaves the
 * user here.
 */
package com.bralevo.guard.android.teacher.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.bralevo.guard.android.teacher.MyApplication;
import com.bralevo.guard.android.teacher.R;
import com.bralevo.guard.android.teacher.ui.UIFragmentActivity;
import com.bralevo.guard.android.teacher.utils.HttpUtil;
import com.bralevo.guard.android.teacher.utils.StringUtils;
import com.bralevo.guard.android.teacher.utils.ToastUtil;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

/**
 * Logs the teacher in with phone and password, signs in to chat and opens the main screen.
 */
public class LoginActivity extends UIFragmentActivity implements View.OnClickListener {
	private EditText et_phone;
	private EditText et_pwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		et_phone = (EditText) findViewById(R.id.login_phone);
		et_pwd = (EditText) findViewById(R.id.login_pwd);
		// The last saved phone is prefilled, so only the password needs typing.
		et_phone.setText(MyApplication.getInstance().getPhone());
		findViewById(R.id.login_btn).setOnClickListener(this);
		findViewById(R.id.login_register).setOnClickListener(this);
		findViewById(R.id.login_forget).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_btn:
			login();
			break;
		case R.id.login_register:
			startActivity(new Intent(this, RegisterActivity.class));
			break;
		case R.id.login_forget:
			startActivity(new Intent(this, ForgetPwdActivity.class));
			break;
		}
	}

	private void login() {
		// The phone is trimmed, but the password is taken exactly as typed.
		final String tel = et_phone.getText().toString().trim();
		final String pwd = et_pwd.getText().toString();
		if (StringUtils.isEmpty(tel)) {
			ToastUtil.MyToast(this, "请输入手机号");
			return;
		}
		if (StringUtils.isEmpty(pwd)) {
			ToastUtil.MyToast(this, "请输入密码");
			return;
		}
		RequestParams params = new RequestParams();
		params.put("tel", tel);
		params.put("pwd", pwd);
		String url = "http://203.0.113.10:8080/weishi/action//user/login";
		HttpUtil.startHttp(this, url, params, new HttpUtil.HttpCallBack() {
			@Override
			public void onOk(JSONObject obj) {
				// Comparing from the literal side means a missing code, read as "", counts as a
				// failure.
				if (!"0".equals(obj.optString("code"))) {
					ToastUtil.MyToast(LoginActivity.this, obj.optString("msg"));
					return;
				}
				JSONObject data = obj.optJSONObject("data");
				MyApplication app = MyApplication.getInstance();
				// Stored before chat login finishes, so these values stay even if chat login then
				// fails.
				app.setPhone(tel);
				app.setPwd(pwd);
				app.setTeacherName(data.optString("name"));
				loginChat(data.optString("huanxinID"), data.optString("huanxinPwd"));
			}

			@Override
			public void onFail() {
			}
		});
	}

	private void loginChat(final String hxId, final String hxPwd) {
		EMChatManager.getInstance().login(hxId, hxPwd, new EMCallBack() {
			@Override
			public void onSuccess() {
				// Stored before the screen switch, since the chat screens compare senders with
				// this user name.
				MyApplication.getInstance().setUserName(hxId);
				MyApplication.getInstance().setPassword(hxPwd);
				// runOnUiThread keeps the screen change on the UI thread, whatever thread calls
				// back.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						startActivity(new Intent(LoginActivity.this, HomeActivity.class));
						// Finishing removes login from the back stack, so back from the main
						// screen does not return here.
						finish();
					}
				});
			}

			@Override
			public void onProgress(int progress, String status) {
			}

			@Override
			public void onError(int code, final String message) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ToastUtil.MyToast(LoginActivity.this, message);
					}
				});
			}
		});
	}
}
