/*
 * Verifies that the user owns the account's phone number before a password reset. The typed number
 * must equal the one held by MyApplication. One button requests an SMS code and starts a 60-second
 * countdown that keeps it disabled, and the next button sends a six-character code for checking
 * and opens ResetPwdActivity on success. The countdown runs on a java.util.Timer thread that posts
 * each tick to a Handler, and onDestroy stores the remaining time in the static TimeUtils.map so a
 * new instance can resume it.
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
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralevo.guard.android.teacher.MyApplication;
import com.bralevo.guard.android.teacher.R;
import com.bralevo.guard.android.teacher.framework.AppManager;
import com.bralevo.guard.android.teacher.ui.UIFragmentActivity;
import com.bralevo.guard.android.teacher.utils.HttpUtil;
import com.bralevo.guard.android.teacher.utils.TimeUtils;
import com.bralevo.guard.android.teacher.utils.ToastUtil;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class SafeCheckActivity extends UIFragmentActivity implements View.OnClickListener {

	private EditText ed_tel;
	private Button bt_getCode;
	private TextView next;
	private EditText ed_code;
	private String tel;
	private TextView title_text;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.activity_safe_check);
		
		title_text = (TextView) findViewById(R.id.title_textView);
		title_text.setText("安全校验");
		

		tel = MyApplication.getInstance().getPhone();
		
		RelativeLayout fanhui_rl = (RelativeLayout) findViewById(R.id.fanhui_rl);
		fanhui_rl.setOnClickListener(this);
		
		bt_getCode = (Button) findViewById(R.id.bt_getCode);
		bt_getCode.setOnClickListener(this);
		
		next = (TextView) findViewById(R.id.register_btn_next);
		next.setOnClickListener(this);
		
		ed_tel = (EditText) findViewById(R.id.ed_tel);
		ed_code = (EditText) findViewById(R.id.ed_code);
		
		// Saved state is consumed once: it is read, then cleared. The value is (now − save time) −
		// saved remaining. For example, 40000 ms left and saved 10000 ms ago gives 10000 − 40000 =
		// −30000, so the countdown resumes at 30 s. A result above zero means the old countdown
		// has run out, and the button stays enabled.
		if(TimeUtils.map!=null&&TimeUtils.map.size()>0){
			long time =System.currentTimeMillis()- TimeUtils.map.get(CTIME)-TimeUtils.map.get(TIME);
			TimeUtils.map = null;
			if (time<=0) {//大于0了，计时不成功
					initTimer();
					// initTimer sets time to 60000, so it must run before this line replaces time
					// with the remaining value.
					this.time = Math.abs(time);
					t.schedule(tt, 0, 1000);
					bt_getCode.setText(this.time / 1000 + textafter);
					bt_getCode.setEnabled(false);
			}
			
		}
	
	}
	
	public void back(View v){
		this.finish();
	}

	@Override
	public void onClick(View v) {
		String editTel;
		switch (v.getId()) {
		case R.id.bt_getCode:
			//获取验证码
			editTel = ed_tel.getText().toString();
			if (editTel==null) {
				ToastUtil.MyToast(this,"手机号不能为空");
			} else if (editTel.equals(tel)) {
				//调用获取验证码接口，传入参数tel
				getCode(tel);
			}else {
				ToastUtil.MyToast(this, "请输入正确的手机号");
			}
			
			break;
		case R.id.register_btn_next:
			code = ed_code.getText().toString();
			editTel = ed_tel.getText().toString();
			if (editTel==null) {
				ToastUtil.MyToast(this,"手机号不能为空");
			}else if (editTel.equals(tel)) {
				// Only the length is checked here; any six characters are sent on to the server.
				if (code.length()==6) {
					checkCode(tel,code);
				}else{
					ToastUtil.MyToast(this, "验证码为六位数字，请重新输入");
				}
			}else {
				ToastUtil.MyToast(this, "请输入本账号的手机号码");
			}
			break;
		case R.id.fanhui_rl:
			this.finish();
			break;
		}
	}
	private void checkCode(String tel, String captcha) {
		RequestParams params = new RequestParams();
		params.put("tel", tel);
		params.put("code", captcha);
		String url = "http://203.0.113.10:8080/weishi/action//register/checkCaptcha";
		HttpUtil.startHttp(this, url, params ,new HttpUtil.HttpCallBack() {
			@Override
			public void onOk(JSONObject obj) {
				
				final String code = obj.optString("code");
				final String message = obj.optString("msg");
				
				runOnUiThread(new Runnable() {


					@Override
					public void run() {
						if (code.equals("0")) {
							ToastUtil.MyToast(SafeCheckActivity.this, message);
							Intent reset_pwd = new Intent(SafeCheckActivity.this,ResetPwdActivity.class);
							// The verified number is passed on as the "tel" extra.
							reset_pwd.putExtra("tel", tel);
							startActivity(reset_pwd);
							
						}else if (code.equals("-999")) {
							toLogin();
						}else {
							ToastUtil.MyToast(SafeCheckActivity.this, message);
						}
					}
				});
			}
			
			@Override
			public void onFail() {
			}
		});
		}
	
	private void getCode(String tel) {
		RequestParams params = new RequestParams();
		params.put("tel", tel);
		String url = "http://203.0.113.10:8080/weishi/action//register/getCodeforBackPWD";
		HttpUtil.startHttp(this, url, params ,new HttpUtil.HttpCallBack() {
			@Override
			public void onOk(JSONObject obj) {
				
				final String code = obj.optString("code");
				final String message = obj.optString("msg");
				
				runOnUiThread(new Runnable() {


					@Override
					public void run() {
						if (code.equals("0")) {
							//获取到验证码后表示获取成功，开始启动计时器
							initTimer();
							// initTimer must come first: it resets time to 60000 and creates a
							// fresh TimerTask, since a java.util.TimerTask cannot be scheduled
							// twice.
							bt_getCode.setText(time/1000 + textafter);
							bt_getCode.setEnabled(false);
							// Ticks start immediately and repeat every 1000 ms. The disabled
							// button blocks another request until the countdown ends.
							t.schedule(tt, 0, 1000);
							ToastUtil.MyToast(SafeCheckActivity.this, message);
						}else if (code.equals("-999")) {
							toLogin();
						}else {
							ToastUtil.MyToast(SafeCheckActivity.this, message);
						}
					}
				});
			}
			
			@Override
			public void onFail() {
				
			}
		});
		}

	// 60 秒
	private Timer t;
	private TimerTask tt;
	private long time;
	/**
	 * Countdown length in milliseconds: 60 × 1000 = 60000.
	 */
	private long lenght = 60 * 1000;
	private String textafter = "秒后重新获取";
	private String textbefore = "点击获取验证码";
	/**
	 * Keys into TimeUtils.map: TIME holds the remaining milliseconds and CTIME the wall-clock time
	 * of the save.
	 */
	private final String TIME = "time";
	private final String CTIME = "ctime";
	/**
	 * The Handler is created with the activity on the UI thread, so handleMessage may update the
	 * button even though the timer thread sends the messages.
	 */
	@SuppressLint("HandlerLeak")
	Handler han = new Handler() {
		public void handleMessage(Message msg) {
			// Each tick shows the value, then subtracts a second. Starting at 60000, the button
			// shows 60, 59 … 0. The tick that shows 0 also drops time to −1000, so the button is
			// re-enabled and the timer stopped at once.
			bt_getCode.setText((time / 1000) + textafter);
			time -= 1000;
			if (time < 0) {
				bt_getCode.setEnabled(true);
				bt_getCode.setText(textbefore);
				clearTimer();
			}
		};
	};
	private String code;

	// 重置倒计时并创建计时器
	private void initTimer() {
		time = lenght;
		t = new Timer();
		tt = new TimerTask() {
			@Override
			public void run() {
				// The timer thread only logs and posts a message; all view changes stay on the UI
				// thread.
				Log.e("timer", (time / 1000) + "");
				han.sendEmptyMessage(0x01);
			}
		};
	}

	// 停止定时器
	private void clearTimer() {
		// The null checks let this run again after the timer is already cleared, and nulling both
		// fields leaves initTimer a clean start.
		if (tt != null) {
			tt.cancel();
			tt = null;
		}
		if (t != null)
			t.cancel();

		t = null;
	}

	public void setTextAfter(String text) {
		this.textafter = text;
	}

	public SafeCheckActivity setTextBefore(String text) {
		this.textbefore = text;
		// bt_getCode is assigned in onCreate, so this must not be called before it.
		bt_getCode.setText(this.textbefore);
		return this;
	}

	@Override
	public void onDestroy() {
		// State is saved only when no earlier save is pending, and the timer is then cancelled so
		// no tick reaches the destroyed activity. A finished countdown leaves time negative, which
		// the next onCreate treats as expired.
		if (TimeUtils.map == null) {
			TimeUtils.map = new HashMap<String,Long>();
			TimeUtils.map.put(TIME, time);
			TimeUtils.map.put(CTIME, System.currentTimeMillis());
			clearTimer();
		}
		super.onDestroy();
	}

}
