/*
 * First registration step: the user enters a phone number, requests an SMS code, agrees to the
 * terms and submits the code for verification. getCode asks the server for a code. On success it
 * starts a 60-second countdown on the request button, driven by a java.util.Timer whose ticks go
 * to the Handler han for UI updates. checkCode verifies the code and, on success, stores the phone
 * in MyApplication for Register2Activity. onDestroy saves the remaining countdown and the current
 * time in the static TimeUtils.map. initTime resumes the countdown if the screen is reopened
 * before that time has run out.
 */
package com.bralevo.guard.android.teacher.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralevo.guard.android.teacher.MyApplication;
import com.bralevo.guard.android.teacher.R;
import com.bralevo.guard.android.teacher.framework.AppManager;
import com.bralevo.guard.android.teacher.ui.UIFragmentActivity;
import com.bralevo.guard.android.teacher.utils.HttpUtil;
import com.bralevo.guard.android.teacher.utils.MatcherUtil;
import com.bralevo.guard.android.teacher.utils.StringUtils;
import com.bralevo.guard.android.teacher.utils.TimeUtils;
import com.bralevo.guard.android.teacher.utils.ToastUtil;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class RegisterActivity extends UIFragmentActivity implements View.OnClickListener {

	private EditText register_edit_mobile;
	private Button register_btn_code;
	private TextView register_enter;
	private CheckBox register_agree_clause;
	private TextView register_provision;
	private EditText register_edit_code;
	private String phone;
	private long time;
	/**
	 * Countdown length in milliseconds. time is reset to this value each time initTimer runs.
	 */
	private long lenght = 60 * 1000;
	private String textafter = "秒后重新获取";
	private String textbefore = "点击获取验证码";
	private Timer t;
	private TimerTask tt;
	/**
	 * Keys into TimeUtils.map for the remaining milliseconds and for the moment they were saved.
	 */
	private final String TIME = "time";
	private final String CTIME = "ctime";
	private TextView title_textView;

	@SuppressLint("HandlerLeak")
	Handler han = new Handler() {
		public void handleMessage(Message msg) {
			// Shows the value before decrementing it. Starting at 60000 the button reads 60, 59
			// and so on down to 0. The tick after 0 drops time to -1000 and restores the button,
			// so a countdown lasts 61 ticks.
			register_btn_code.setText(time / 1000 + textafter);
			time -= 1000;
			if (time < 0) {
				register_btn_code.setEnabled(true);
				register_btn_code.setText(textbefore);
				clearTimer();
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.register);
		initView();
	}

	/**
	 * 初始化视图
	 */
	public void initView() {
		register_edit_mobile = (EditText) findViewById(R.id.register_edit_mobile);
		register_btn_code = (Button) findViewById(R.id.register_btn_code);
		register_enter = (TextView) findViewById(R.id.register_enter);
		register_agree_clause = (CheckBox) findViewById(R.id.register_agree_clause);
		register_edit_code = (EditText) findViewById(R.id.register_edit_code);
		RelativeLayout fanhui_rl = (RelativeLayout)findViewById(R.id.fanhui_rl);
		fanhui_rl.setOnClickListener(this);
		title_textView=(TextView)findViewById(R.id.title_textView);
		title_textView.setText("注册1/2");

		register_btn_code.setOnClickListener(this);
		register_enter.setOnClickListener(this);
		register_provision = (TextView) findViewById(R.id.register_provision);
		register_provision.setOnClickListener(this);
		initTime();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.register_btn_code:
			if (HttpUtil.netState(this)) {
				phone = register_edit_mobile.getText().toString().trim();
				// An empty number and a number that fails MatcherUtil.matchesPhone both show the
				// same prompt.
				if (StringUtils.isEmpty(phone)) {
					ToastUtil.MyToast(this, getString(R.string.input_phone));
				} else if (!MatcherUtil.matchesPhone(phone)) {
					ToastUtil.MyToast(this, getString(R.string.input_phone));
				} else {
					hideSoftInput();
					getCode(phone);
				}

			} else {
				ToastUtil.MyToast(this, R.string.internet_fail);
			}
			break;
		case R.id.register_provision:
			Intent intent = new Intent(this,ProvisionActivity.class);
			startActivity(intent);
			break;
		case R.id.register_enter:
			hideSoftInput();
			// The checks run in order: terms accepted, phone not empty, code not empty. Only then
			// is the code sent to the server.
			if (register_agree_clause.isChecked()) {
				if(!register_edit_mobile.getText().toString().equals("")){
					if(!register_edit_code.getText().toString().equals("")){
						checkCode();
					}else{
						ToastUtil.MyToast(RegisterActivity.this, "验证码不能为空");
					}
				}else{
					ToastUtil.MyToast(RegisterActivity.this, "手机号码不能为空");
				}
			} else {
				ToastUtil.MyToast(RegisterActivity.this, "服务条款需同意");

			}
			break;
		case R.id.fanhui_rl:
			finish();

		default:
			break;
		}
	}
	/**
	 * 验证验证码
	 */
private void checkCode() {
	RequestParams params=new RequestParams();
	// Both fields are read when the request is built, so their contents at submit time are what
	// gets verified.
	params.put("code", register_edit_code.getText());
	params.put("tel", register_edit_mobile.getText());
	String url="http://203.0.113.10:8080/weishi/action//register/checkCaptcha";
	HttpUtil.startHttp(this, url, params, new HttpUtil.HttpCallBack() {
		
		@Override
		public void onOk(JSONObject obj) {
			final String code=obj.optString("code");
			final String message=obj.optString("msg");
			RegisterActivity.this.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					if (code.equals("0")) {
						// Stored here because Register2Activity reads it from MyApplication to
						// register the password.
						MyApplication.getInstance().setPhone(register_edit_mobile.getText().toString());
						Intent intent =new Intent(RegisterActivity.this,Register2Activity.class);
						startActivity(intent);
					} else if(code.equals("-999")){
						toLogin();
					}else{
						ToastUtil.MyToast(RegisterActivity.this, message);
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
	 * 获取验证码
	 */
public void getCode(String phone) {
	RequestParams params=new RequestParams();
	params.put("tel", phone.trim());
	String url="http://203.0.113.10:8080/weishi/action//register/getCodeforRegister";
	HttpUtil.startHttp(this, url, params, new HttpUtil.HttpCallBack() {
		
		@Override
		public void onOk(JSONObject obj) {
			final String code=obj.optString("code");
			final String message=obj.optString("msg");
			RegisterActivity.this.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					if (code.equals("0")) {
						// A fresh Timer and TimerTask are needed on every run. clearTimer cancels
						// both, and a cancelled Timer or TimerTask cannot be scheduled again.
						initTimer();
						register_btn_code.setText(time / 1000 + textafter);
						register_btn_code.setEnabled(false);
						// The delay is zero, so the first tick fires at once and then every
						// second.
						t.schedule(tt, 0, 1000);
						ToastUtil.MyToast(RegisterActivity.this, message);
					} else if(code.equals("-999")){
						toLogin();
					}else{
						ToastUtil.MyToast(RegisterActivity.this, message);
					}
				}
			});
		}
		
		@Override
		public void onFail() {
			
		}
	});
}
	
	private void initTimer() {
		time = lenght;
		t = new Timer();
		tt = new TimerTask() {
			@Override
			public void run() {
				Log.e("timer", time / 1000 + "");
				han.sendEmptyMessage(1);
			}
		};
	}

	/**
	 * Can be called repeatedly: each object is cancelled only if it is present, and the references
	 * are then nulled.
	 */
	private void clearTimer() {
		if (tt != null) {
			tt.cancel();
			tt = null;
		}
		if (t != null)
			t.cancel();
		t = null;
	}

	public void setTextAfter(String text1) {
		this.textafter = text1;
	}

	public RegisterActivity setTextBefore(String text0) {
		this.textbefore = text0;
		register_btn_code.setText(textbefore);
		return RegisterActivity.this;
	}

	@Override
	public void onDestroy() {
		// State is saved only when no earlier saved countdown is pending. time is 0 if no
		// countdown ran, and initTime later treats that as already expired.
		if (TimeUtils.map == null) {
			TimeUtils.map = new HashMap<String, Long>();
			TimeUtils.map.put(TIME, time);
			TimeUtils.map.put(CTIME, System.currentTimeMillis());
			clearTimer();
		}
		super.onDestroy();
	}

	void initTime() {
		if (TimeUtils.map != null && TimeUtils.map.size() > 0) {
			// Elapsed time minus the saved remainder. For example, 30000 ms left when saved and a
			// reopen 10000 ms later gives -20000, so the countdown resumes with 20000 ms. Any
			// positive result means the countdown has already run out.
			long time = System.currentTimeMillis() - TimeUtils.map.get(CTIME) - TimeUtils.map.get(TIME);
			// Cleared before it is used, so a saved countdown is restored at most once.
			TimeUtils.map = null;
			if (time <= 0) {
				initTimer();
				this.time = Math.abs(time);
				t.schedule(tt, 0, 1000);
				register_btn_code.setText(time + textafter);
				register_btn_code.setEnabled(false);
			}
		}
	}
}
