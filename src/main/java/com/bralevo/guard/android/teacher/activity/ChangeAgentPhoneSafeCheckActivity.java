/*
 * Verifies that the user controls the account's bound phone before a phone change. The user
 * retypes the number stored in MyApplication and requests an SMS code. The request button then
 * counts down 60 seconds, driven by a Timer whose task posts to a Handler. A six-character code is
 * sent for server verification, and success opens ChangeAgentPhoneFinishActivity with the number.
 * Countdown progress survives leaving the screen: onDestroy saves the remaining time and a
 * timestamp in the static TimeUtils.map, and onCreate restores them once.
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
import java.util.regex.Pattern;

import org.json.JSONObject;

public class ChangeAgentPhoneSafeCheckActivity extends UIFragmentActivity
		implements View.OnClickListener {

	/**
	 * 1000 * 60 = 60000 ms, which initTimer loads into time for each new countdown.
	 */
	private long lenght = 1000 * 60;// 倒计时长度,这里给了默认60秒
	private String textafter = "秒后重新获取";
	private String textbefore = "点击获取验证码";
	private EditText ed_tel;
	private EditText ed_code;
	private Button bt_getCode;
	private String tel;
	private String code;
	private TextView next;
	private TextView title_text;
	/**
	 * Keys under which onDestroy saves the remaining milliseconds (TIME) and the wall-clock time
	 * of saving (CTIME).
	 */
	private final String TIME = "time";
	private final String CTIME = "ctime";
	private TimerTask tt;
	private Timer t;
	private long time;
	
	/**
	 * Runs once per second on the main thread. It shows the whole seconds left, then subtracts
	 * 1000. Starting at 60000 it shows 60, 59 … 0; the next tick makes time -1000, which
	 * re-enables the button and stops the timer, so a full run takes 61 ticks.
	 */
	@SuppressLint("HandlerLeak")
	Handler han = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			bt_getCode.setText((time / 1000) + textafter);
			time -= 1000;
			if (time < 0) {
				bt_getCode.setEnabled(true);
				bt_getCode.setText(textbefore);
				clearTimer();
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.activity_safe_check);
		title_text = (TextView) findViewById(R.id.title_textView);
		title_text.setText("安全校验");
		RelativeLayout fanhui_rl=(RelativeLayout) findViewById(R.id.fanhui_rl);
		fanhui_rl.setOnClickListener(this);
		bt_getCode = (Button) findViewById(R.id.bt_getCode);
		bt_getCode.setOnClickListener(this);
		next = (TextView) findViewById(R.id.register_btn_next);
		next.setOnClickListener(this);
		ed_code = (EditText) findViewById(R.id.ed_code);
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.ll_phone);
		ed_tel = (EditText) findViewById(R.id.ed_tel);
		ed_tel.setFocusable(true);
		tel = MyApplication.getInstance().getPhone();
		if (TimeUtils.map != null && TimeUtils.map.size() > 0) {// 判断map中是否有数据
			// Gap since saving minus the time that was still left. Saved with 40000 ms left and
			// reopened 15000 ms later: 15000 - 40000 = -25000, so the countdown resumes from 25
			// seconds. Reopened 50000 ms later, the result is positive and nothing resumes.
			long before_lenght = System.currentTimeMillis()
					- TimeUtils.map.get(CTIME) - TimeUtils.map.get(TIME);// 获取上次发送验证码到此时的时间间隔
			// Clearing the map makes the restore happen once and lets the next onDestroy save
			// again, since it only writes into a null map.
			TimeUtils.map = null;// 清理map中的数据
			if (before_lenght <= 0) {// 如果此时还在倒计时中
				initTimer();
				// Must follow initTimer, which resets time to the full 60000.
				time = Math.abs(before_lenght);// 换算成正数才有用
				t.schedule(tt, 0, 1000);
				bt_getCode.setText(time / 1000 + textafter);// 初始化按钮文字
				bt_getCode.setEnabled(false);// 设置按钮为不可点击
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_getCode:
			String tel2 = ed_tel.getText().toString().trim();
			// Both the typed number and the stored account number must match the pattern and be
			// equal, so an account without a valid stored number can never request a code.
			if (isPhoneNumber(tel2) && isPhoneNumber(tel)) {
				if (tel.equals(tel2)) {
					getCode(tel);
				} else
					ToastUtil.MyToast(ChangeAgentPhoneSafeCheckActivity.this,
							"输入的手机号码非本账户绑定的号码，请重新输入");
			} else
				ToastUtil.MyToast(ChangeAgentPhoneSafeCheckActivity.this,
						"手机号码输入有误，请重新输入");
			break;
		case R.id.register_btn_next:
			if (isPhoneNumber(tel)) {
				code = ed_code.getText().toString();
				// Only the length is checked here; whether the code is all digits is left to the
				// server.
				if (code.length() == 6) {
					checkCode(tel, code);
				} else
					ToastUtil.MyToast(ChangeAgentPhoneSafeCheckActivity.this,
							"验证码为六位数字，请重新输入");
			} else
				ToastUtil.MyToast(ChangeAgentPhoneSafeCheckActivity.this,
						"手机号码输入有误，请重新输入");
			break;
		case R.id.fanhui_rl:
			finish();
			break;
		default:
			break;
		}
	}

	
	/**
	 * 发送校验验证码请求
	 * 
	 * @param tel
	 * @param captcha
	 */
	private void checkCode(String tel, String captcha) {
		RequestParams params = new RequestParams();
		params.put("tel", tel);
		params.put("code", captcha);
		HttpUtil.startHttp(this, "http://203.0.113.10:8080/weishi/action//register/checkCaptcha", params,
				new HttpUtil.HttpCallBack() {
					@Override
					public void onOk(final JSONObject obj) {

						final String code = obj.optString("code");
						final String message = obj.optString("msg");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (code.equals("0")) {
									ToastUtil.MyToast(
											ChangeAgentPhoneSafeCheckActivity.this,
											message);
									Intent reset_pwd = new Intent(
											ChangeAgentPhoneSafeCheckActivity.this,
											ChangeAgentPhoneFinishActivity.class);
									// Forwards the stored account number, which the typed number
									// had to match before a code could be requested.
									reset_pwd.putExtra("tel", tel);
									startActivity(reset_pwd);
								} else if(code.equals("-999")) {
									toLogin();
								}else {
									ToastUtil.MyToast(
											ChangeAgentPhoneSafeCheckActivity.this,
											message);
								}
							}
						});
					}

					// A failed verification request leaves the screen unchanged and shows nothing.
					@Override
					public void onFail() {

					}
				});
	}

	/**
	 * 向服务器请求验证码
	 */
	private void getCode(String tel) {
		RequestParams params = new RequestParams();
		params.put("tel", tel);
		HttpUtil.startHttp(this, "http://203.0.113.10:8080/weishi/action//register/getCodeforBackPWD", params,
				new HttpUtil.HttpCallBack() {
					@Override
					public void onOk(final JSONObject obj) {
						final String code = obj.optString("code");
						final String message = obj.optString("msg");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (code.equals("0")) {
									// Reloads time to 60000 and builds a new Timer and task before
									// the label is set and scheduling starts.
									initTimer();
									// 按钮初始化
									bt_getCode.setText(time / 1000 + textafter);// 按钮文字
									bt_getCode.setEnabled(false);// 按钮不可点
									t.schedule(tt, 0, 1000);
									ToastUtil.MyToast(
											ChangeAgentPhoneSafeCheckActivity.this,
											message);
								} else if(code.equals("-999")) {
									toLogin();
								}else {
									ToastUtil.MyToast(
											ChangeAgentPhoneSafeCheckActivity.this,
											message);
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
	 * 检验手机号
	 */
	private boolean isPhoneNumber(String str) {
		// Eleven digits: a 1, then 3 to 9, then nine more digits. "13912345678" matches;
		// "12912345678" and "1391234567" do not.
		String regex = "^1[3-9](\\d{9})$";
		return Pattern.matches(regex, str);
	}

	/**
	 * 初始化计时器
	 */
	private void initTimer() {
		// The shared countdown value, read by both the Handler and the TimerTask.
		this.time = lenght;
		t = new Timer();
		tt = new TimerTask() {
			@Override
			public void run() {
				Log.e("yung", "" + time / 1000);
				han.sendEmptyMessage(1);
			}
		};
	}

	/**
	 * 清除计时器
	 */
	private void clearTimer() {
		// Also called when no timer exists, as from onDestroy after a finished countdown; nulling
		// both fields prevents a cancelled Timer from being reused.
		if (tt != null) {
			tt.cancel();
			tt = null;
		}
		if (t != null)
			t.cancel();
		t = null;
	}

	/**
	 * Takes effect from the next Handler tick, since the label is rebuilt each second.
	 */
	public void setTextAfter(String text) {
		this.textafter = text;
	}

	/**
	 * Updates the button at once and returns this for chaining, so it needs onCreate to have bound
	 * bt_getCode.
	 */
	public ChangeAgentPhoneSafeCheckActivity setTextBefore(String text) {
		this.textbefore = text;
		bt_getCode.setText(textbefore);
		return this;
	}

	@Override
	public void onDestroy() {
		// Saves even when no countdown is running; a leftover time of -1000 or less gives a
		// positive gap on return, so nothing resumes.
		if (TimeUtils.map == null) {// map为空时保存倒计时状态，再次进入时恢复
			TimeUtils.map = new HashMap<String, Long>();// 实例化
			TimeUtils.map.put(TIME, time);// 剩余时长
			TimeUtils.map.put(CTIME, System.currentTimeMillis());// 获取当前系统时间
			clearTimer();
		}
		super.onDestroy();
	}
	
}
