/*
 * Second registration step: the user chooses a password, which is checked on the device and then
 * registered against a phone number. RegisterActivity stored that number in MyApplication after
 * the SMS code was verified. onClick runs the checks only when HttpUtil.netState reports a
 * connection, and it calls register only when all of them pass. register posts the phone, the
 * password and role 2, and opens LoginActivity once the server answers code "0". HuanXinRegister
 * is a separate path that creates an account on the EaseMob chat server on a background thread.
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

public class Register2Activity extends UIFragmentActivity implements View.OnClickListener{
	private EditText register2_edit_pwd1;
	private EditText register2_edit_pwd2;
	private Button register2_btn_register;
	private TextView title_textView;
	private RelativeLayout fanhui_rl;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.register2);
		initView();
	}
	/**
	 * 初始化视图
	 */
	public void initView() {
		register2_edit_pwd1=(EditText)findViewById(R.id.register2_edit_pwd1);
		register2_edit_pwd2=(EditText)findViewById(R.id.register2_edit_pwd2);
		register2_btn_register=(Button)findViewById(R.id.register2_btn_register);
		title_textView=(TextView)findViewById(R.id.title_textView);
		title_textView.setText("注册");
		fanhui_rl=(RelativeLayout)findViewById(R.id.fanhui_rl);
		fanhui_rl.setOnClickListener(this);
		register2_btn_register.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.register2_btn_register:
			// Without a connection none of the checks run, and only the network failure toast is
			// shown.
			if (HttpUtil.netState(this)) {
			String pwd1=register2_edit_pwd1.getText().toString().trim();
			String pwd2=register2_edit_pwd2.getText().toString().trim();
			// The checks run in this order and stop at the first failure. For example, "abc12" is
			// rejected for length, since 5 is outside 6 to 12 inclusive, before the
			// letter-and-digit check is reached.
			if (StringUtils.isEmpty(pwd1)) {
				Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
			}else if(pwd1.length()<6||pwd1.length()>12){
				Toast.makeText(this, "请输入6-12位的密码", Toast.LENGTH_SHORT).show();
			}else if(!StringUtils.pswContainsString(pwd1)){
				Toast.makeText(this, "密码必须是字母+数字组合", Toast.LENGTH_SHORT).show();
			}else if (StringUtils.containsEmoji(pwd1)) {
				Toast.makeText(this, "请不要输入特殊字符", Toast.LENGTH_SHORT).show();
			}else if(StringUtils.isEmpty(pwd2)){
				Toast.makeText(this, "请再次输入密码", Toast.LENGTH_SHORT).show();
			}else if (!pwd1.equals(pwd2)) {
				Toast.makeText(this, "两次密码输入不一致，请重新输入", Toast.LENGTH_SHORT).show();
			}else{
				// the login screen is opened once the server confirms the registration
				register(MyApplication.getInstance().getPhone(), pwd1);
			}}else {
				ToastUtil.MyToast(this, R.string.internet_fail);;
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
	 * 网络注册
	 */
	public void register(final String phone,String pwd) {
		RequestParams params=new RequestParams();
		params.put("tel", phone);
		params.put("pwd", pwd);
		// Role 2 is sent as a fixed value for every registration from this screen.
		params.put("role", 2);
		String url="http://203.0.113.10:8080/weishi/action//register/register";
		HttpUtil.startHttp(this, url, params, new HttpUtil.HttpCallBack() {
			
			@Override
			public void onOk(JSONObject obj) {
				final String code=obj.optString("code");
				final String message=obj.optString("msg");
				// The result is applied on the UI thread because it shows toasts and starts an
				// activity.
				Register2Activity.this.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						if (code.equals("0")) {
							// On success the server message is shown and LoginActivity is started,
							// but this screen itself is not finished.
							ToastUtil.MyToast(Register2Activity.this, message);
							Intent intent=new Intent(Register2Activity.this, LoginActivity.class);
							startActivity(intent);
						} else if(code.equals("-999")){
							toLogin();
						}else{
							ToastUtil.MyToast(Register2Activity.this, message);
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
	 *注册
	 */
	public void HuanXinRegister(final String username, final String pwd) {
		// The account creation runs on a new thread. The progress dialog is dismissed whether the
		// call succeeds or throws, and the exception is otherwise discarded.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					EMChatManager.getInstance().createAccountOnServer(username,
							pwd);
					DialogUtil.dismissDialog();
					Intent intent = new Intent(Register2Activity.this,
							LoginActivity.class);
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
