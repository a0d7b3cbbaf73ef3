/*
 * Collects a new password twice, checks it locally, and posts it with the phone number held by
 * MyApplication to the server's reset endpoint; a success code opens LoginActivity. onCreate
 * registers the activity with AppManager and builds the view, and onClick drives both the submit
 * and back paths. Validation stops at the first failing rule and shows a toast, so the request in
 * checkPwd is sent only when every rule passes. A separate method can create a chat account on a
 * background thread and then open the login screen.
 */
package com.bralevo.guard.android.teacher.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.bralevo.guard.android.teacher.MyApplication;
import com.bralevo.guard.android.teacher.R;
import com.bralevo.guard.android.teacher.framework.AppManager;
import com.bralevo.guard.android.teacher.ui.UIFragmentActivity;
import com.bralevo.guard.android.teacher.utils.DialogUtil;
import com.bralevo.guard.android.teacher.utils.HttpUtil;
import com.bralevo.guard.android.teacher.utils.StringUtils;
import com.bralevo.guard.android.teacher.utils.ToastUtil;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

/**
 * 本类用于完成密码重置，输入新密码并校验后提交到服务器，成功后进入登陆界面
 */
public class ResetPwdActivity extends UIFragmentActivity implements View.OnClickListener{
	private RelativeLayout fanhui_rl;
	private Button register2_btn_register;
	private EditText register2_edit_pwd1;
	private EditText register2_edit_pwd2;
	private TextView title_textView;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The back branch of onClick goes through AppManager, so the activity is registered here
		// before the view is built.
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.register2);
		
		initView();
	}

	/**
	 * 控件初始化
	 */
	public void initView() {
		// Hints, button label and title are set in code, replacing whatever the inflated layout
		// shows.
		register2_edit_pwd1 = (EditText) findViewById(R.id.register2_edit_pwd1);
		register2_edit_pwd1.setHint("请输入新密码");
		register2_edit_pwd2 = (EditText) findViewById(R.id.register2_edit_pwd2);
		register2_edit_pwd2.setHint("请再次输入新密码");
		register2_btn_register = (Button) findViewById(R.id.register2_btn_register);
		register2_btn_register.setText("提交");
		title_textView = (TextView) findViewById(R.id.title_textView);
		title_textView.setText("重置登录密码");
		fanhui_rl=(RelativeLayout) findViewById(R.id.fanhui_rl);
		fanhui_rl.setOnClickListener(this);
		register2_btn_register.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 当点击提交时调用的方法
		case R.id.register2_btn_register:
			// With no connection, none of the checks run and only the internet-failure toast
			// appears.
			if (HttpUtil.netState(this)) {
				boolean isTrue = false;
				// Both entries are trimmed, so surrounding spaces never count: "  ab12cd  " is
				// measured and sent as "ab12cd".
				String pwd1 = register2_edit_pwd1.getText().toString().trim();
				String pwd2 = register2_edit_pwd2.getText().toString().trim();
				
				
				if(StringUtils.isEmpty(pwd1)){
					Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
					return;
				}else if (pwd1.length() < 6 || pwd1.length() > 12) {
					// At this point isTrue means "length out of range". A 5- or 13-character entry
					// shows the 6-12 toast and reaches none of the later rules.
					isTrue = true;
				}
				if (isTrue) {
					Toast.makeText(this, "请输入6-12位的密码", Toast.LENGTH_SHORT)
							.show();
				}else {
					
					// isTrue is reused from here to hold each rule's result in turn, and each
					// failure returns at once.
					isTrue  = StringUtils.pswContainsString(pwd1);
					if (!isTrue) {
						Toast.makeText(this, "密码必须是字母+数字组合", Toast.LENGTH_SHORT)
						.show();
						return;
					}
					
					isTrue = StringUtils.containsEmoji(pwd1);
					if (isTrue) {
						Toast.makeText(this, "请不要输入特殊字符", Toast.LENGTH_SHORT).show();
						return;
					}
					
					// The confirmation is checked for emptiness only after the first password has
					// passed every rule.
					if(StringUtils.isEmpty(pwd2)){
						Toast.makeText(this, "请再次输入密码", Toast.LENGTH_SHORT).show();
						return;
					}
					isTrue = pwd1.equals(pwd2);
					
					
					// 判断输入的两次密码是否一致
					if (isTrue == false) {

						Toast.makeText(this, "两次密码输入不一致，请重新输入",
								Toast.LENGTH_SHORT).show();
					} else {
						 // The phone number comes from the application object, not from the "tel"
						 // extra that the calling screen attaches.
						 String tel = MyApplication.getInstance().getPhone();
						// pwd2 equals pwd1 here, so the value sent is the checked password.
						checkPwd(tel, pwd2);
					}

				}
			} else {
				ToastUtil.MyToast(this, R.string.internet_fail);
			}

			break;
		case R.id.fanhui_rl:
			//返回键
			AppManager.getAppManager().finishActivity();
			break;
		}
	}

	private void checkPwd(String tel, String pwd) {
		RequestParams params = new RequestParams();
		params.put("tel", tel);
		params.put("pwd", pwd);
		String url = "http://203.0.113.10:8080/weishi/action//register/reSet";
		HttpUtil.startHttp(this, url, params ,new HttpUtil.HttpCallBack() {
			@Override
			public void onOk(JSONObject obj) {
				
				// optString yields an empty string for a missing key, so an absent code reaches
				// the final branch and only toasts the message.
				final String code = obj.optString("code");
				final String message = obj.optString("msg");
				
				// The UI work is posted with runOnUiThread, which runs it at once when already on
				// the UI thread and queues it otherwise.
				runOnUiThread(new Runnable() {


					@Override
					public void run() {
						if (code.equals("0")) {
							ToastUtil.MyToast(ResetPwdActivity.this, message);
							Intent reset_pwd = new Intent(ResetPwdActivity.this,LoginActivity.class);
							startActivity(reset_pwd);
							
						}else if (code.equals("-999")) {
							toLogin();
						}else {
							ToastUtil.MyToast(ResetPwdActivity.this, message);
						}
					}
				});
			}
			
			@Override
			public void onFail() {
			}
		});
		}

	/**
	 * 启动环信注册方法，在新线程中执行
	 * @param username
	 * @param pwd
	 */
	public void HuanXinRegister(final String username, final String pwd) {

		// The chat-account call runs on a new thread so the UI thread does not wait for it; any
		// exception only dismisses the dialog, with no message shown.
		new Thread(new Runnable() {
			public void run() {
				try {

					// 向服务器注册用户名，每个用户名不能相同
					EMChatManager.getInstance().createAccountOnServer(username,
							pwd);

					/**
					 * 注册完成销毁提示
					 */
					DialogUtil.dismissDialog();

					// 注册完成后
					Intent intent = new Intent(ResetPwdActivity.this, LoginActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.base_slide_right_in,
							R.anim.base_slide_remain);
				} catch (final Exception e) {
					DialogUtil.dismissDialog();
				}
			}
		}).start();
	}
}
