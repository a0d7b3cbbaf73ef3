/*
 * Lets a user who forgot their password request a verification code for a phone number, then
 * submit that code to move on to ResetPwdActivity. Tapping the code button checks the number and
 * calls getCode, and a success reply starts a 60-second countdown. The countdown runs on a
 * java.util.Timer whose task posts to han, which updates the button on the main thread. The
 * countdown state lives in t, tt and time. onDestroy saves the remaining time and a timestamp into
 * the shared TimeUtils.map, so initView can resume the countdown when the screen is opened again.
 * Server replies with code "0" succeed, "-999" calls toLogin, and any other code shows the reply's
 * msg.
 */
package com.bralevo.guard.android.teacher.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralevo.guard.android.teacher.MyApplication;
import com.bralevo.guard.android.teacher.R;
import com.bralevo.guard.android.teacher.framework.AppManager;
import com.bralevo.guard.android.teacher.ui.UIFragmentActivity;
import com.bralevo.guard.android.teacher.utils.DialogUtil;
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

public class ForgetPwdActivity extends UIFragmentActivity implements
		View.OnClickListener {

	private EditText forget_edit_mobile;
	private Button forget_btn_code;
	private Button forget_btn_next;
	private RelativeLayout fanhui_rl;
	private EditText forget_edit_code;
	private TextView title_textView;

	private Timer t;

	/**
	 * Full countdown length in milliseconds (60 s); initTimer copies it into time.
	 */
	private long lenght = 1000 * 60;
	/**
	 * Remaining countdown in milliseconds, lowered by han once per tick.
	 */
	private long time;
	private String textafter = "秒后重新获取";
	private String textbefore = "点击获取验证码";
	/**
	 * Keys into TimeUtils.map: TIME holds the remaining milliseconds, CTIME the wall-clock time
	 * when they were saved.
	 */
	private final String TIME = "time";
	private final String CTIME = "ctime";
	private boolean progressShow;
	private ProgressDialog pDialog;
	private String phone;

	@SuppressLint("HandlerLeak")
	Handler han = new Handler() {
		// Runs on the main thread for each timer tick: it shows whole seconds, then subtracts one
		// second. Starting from 60000 the button reads 60, 59, ... 0; on the 61st tick time drops
		// to -1000, so the button is re-enabled, reset to textbefore and the timer is stopped.
		public void handleMessage(Message msg) {
			forget_btn_code.setText(time / 1000 + textafter);
			time -= 1000;
			if (time < 0) {
				forget_btn_code.setEnabled(true);
				forget_btn_code.setText(textbefore);
				clearTimer();
			}
		};
	};
	private TimerTask tt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.forget_pwd);
		initView();
	}

	public void initView() {
		forget_edit_mobile = (EditText) findViewById(R.id.forget_edit_mobile);
		forget_btn_code = (Button) findViewById(R.id.forget_btn_code);
		forget_btn_next = (Button) findViewById(R.id.forget_btn_next);
		forget_edit_code = (EditText) findViewById(R.id.forget_edit_code);
		title_textView = (TextView) findViewById(R.id.title_textView);
		title_textView.setText("忘记密码");
		fanhui_rl = (RelativeLayout) findViewById(R.id.fanhui_rl);
		fanhui_rl.setOnClickListener(this);
		forget_btn_next.setOnClickListener(this);
		forget_btn_code.setOnClickListener(this);
		// 恢复上次未结束的倒计时
		if (TimeUtils.map != null && TimeUtils.map.size() > 0) {
			// Time elapsed since saving minus the remaining time. For example, 40000 ms left and
			// reopened 15000 ms later gives -25000, so 25000 ms are still left; a positive offset
			// means the countdown already ran out.
			long offset = System.currentTimeMillis() - TimeUtils.map.get(CTIME)
					- TimeUtils.map.get(TIME);
			// Cleared before use so the saved state is consumed only once and onDestroy can save
			// again.
			TimeUtils.map = null;
			if (offset > 0) {
				return;
			} else {
				initTimer();
				time = Math.abs(offset);
				t.schedule(tt, 0, 1000);
				forget_btn_code.setText(offset + textafter);
				forget_btn_code.setEnabled(false);
			}
		}
	}

	/**
	 * 控件监听事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fanhui_rl:
			// 返回
			AppManager.getAppManager().finishActivity();
			break;
		case R.id.forget_btn_next:
			String phoneNum = forget_edit_mobile.getText().toString().trim();
			String idCode = forget_edit_code.getText().toString().trim();
			if (TextUtils.isEmpty(phoneNum)) {
				ToastUtil.MyToast(this, "请输入手机号码");
				return;
			} else if (TextUtils.isEmpty(idCode)) {
				ToastUtil.MyToast(this, "请输入验证码");
				return;
			} else {
				checkCode();
			}
			break;
		case R.id.forget_btn_code:
			// Disabled first to block repeat taps while the number is checked; each rejection path
			// below re-enables it.
			forget_btn_code.setEnabled(false);
			if (HttpUtil.netState(this)) {
				phone = forget_edit_mobile.getText().toString().trim();
				if (StringUtils.isEmpty(phone)) {
					ToastUtil.MyToast(this, "请输入手机号码");
					forget_btn_code.setEnabled(true);
				} else if (!MatcherUtil.matchesPhone(phone)) {
					ToastUtil.MyToast(this, "请输入正确的手机号码");
					forget_btn_code.setEnabled(true);
				} else {
					getCode(phone);
				}
			} else {
				ToastUtil.MyToast(this, R.string.internet_fail);
				forget_btn_code.setEnabled(true);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 验证码检查
	 */
	private void checkCode() {
		// Sends the typed code and number. On code "0" it stores the number in MyApplication for
		// the next screen and opens ResetPwdActivity.
		if (forget_edit_mobile.getText() != null) {
			if (forget_edit_code.getText() != null) {
				RequestParams params = new RequestParams();
				params.put("code", forget_edit_code.getText());
				params.put("tel", forget_edit_mobile.getText());
				HttpUtil.startHttp(this, "http://203.0.113.10:8080/weishi/action//register/checkCaptcha",
						params, new HttpUtil.HttpCallBack() {

							@Override
							public void onOk(JSONObject obj) {

								String code = obj.optString("code");
								final String message = obj.optString("msg");

								// Posted to the UI thread because the reply handling touches views
								// and starts an activity.
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										if (code.equals("0")) {
											DialogUtil.dismissDialog();
											MyApplication instance = MyApplication
													.getInstance();
											instance.setPhone(forget_edit_mobile
													.getText().toString());
											Intent intent = new Intent(
													ForgetPwdActivity.this,
													ResetPwdActivity.class);
											startActivity(intent);
										} else if (code.equals("-999")) {
											toLogin();

										} else {
											DialogUtil.dismissDialog();
											ToastUtil.MyToast(
													ForgetPwdActivity.this,
													message);
										}
									}
								});
							}

							@Override
							public void onFail() {
								DialogUtil.dismissDialog();

							}
						});
			} else {
				ToastUtil.MyToast(this, "验证码不能为空");
			}

		} else {
			ToastUtil.MyToast(this, "手机号码不能为空");
		}
	}

	/**
	 * 获取验证码
	 */
	public void getCode(String mobile) {
		RequestParams param = new RequestParams();
		param.put("tel", mobile.trim());
		HttpUtil.startHttp(this, "http://203.0.113.10:8080/weishi/action//register/getCodeforBackPWD", param, new HttpUtil.HttpCallBack() {

			@Override
			public void onOk(JSONObject obj) {

				String code = obj.optString("code");
				final String message = obj.optString("msg");

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (code.equals("0")) {

							// Only a successful request starts the countdown, so any failure
							// leaves the button usable.
							initTimer();
							forget_btn_code.setText(time / 1000 + textafter);
							forget_btn_code.setEnabled(false);
							t.schedule(tt, 0, 1000);
							ToastUtil.MyToast(ForgetPwdActivity.this, message);

						} else if (code.equals("-999")) {
							toLogin();

						} else {
							forget_btn_code.setEnabled(true);
							ToastUtil.MyToast(ForgetPwdActivity.this, message);
						}
					}
				});

			}

			@Override
			public void onFail() {
				forget_btn_code.setEnabled(true);
			}
		});
	}

	/**
	 * 计时器
	 */
	private void initTimer() {
		// A fresh Timer and TimerTask are built each time because a cancelled Timer or TimerTask
		// cannot be scheduled again.
		time = lenght;
		t = new Timer();
		tt = new TimerTask() {
			@Override
			public void run() {
				// The TimerTask runs on the Timer's background thread, so it only posts a message
				// and leaves view updates to han.
				han.sendEmptyMessage(0x001);
			}
		};
	}

	/**
	 * The null checks let this run more than once, for example from han and then from onDestroy.
	 */
	private void clearTimer() {
		if (tt != null) {
			tt.cancel();
			tt = null;
		}
		if (t != null) {
			t.cancel();
		}
		t = null;
	}

	public void setTextAfter(String text1) {
		textafter = text1;
	}

	/**
	 * Updates the button at once and returns this for chaining; initView must have run so that the
	 * button exists.
	 */
	public ForgetPwdActivity setTextBefore(String text0) {
		textbefore = text0;
		forget_btn_code.setText(textbefore);
		return this;
	}

	@Override
	public void onDestroy() {
		// 保存倒计时状态
		if (TimeUtils.map == null) {
			TimeUtils.map = new HashMap<String, Long>();
			TimeUtils.map.put(TIME, time);
			TimeUtils.map.put(CTIME, System.currentTimeMillis());
			clearTimer();
		}
		super.onDestroy();
	}

	/**
	 * Same resume logic as the end of initView, so a saved countdown can be restarted later.
	 */
	void initTime() {
		if (TimeUtils.map != null && TimeUtils.map.size() > 0) {
			long offset = System.currentTimeMillis() - TimeUtils.map.get(CTIME)
					- TimeUtils.map.get(TIME);
			TimeUtils.map = null;
			if (offset > 0) {
				return;
			} else {
				initTimer();
				time = Math.abs(offset);
				t.schedule(tt, 0, 1000);
				forget_btn_code.setText(offset + textafter);
				forget_btn_code.setEnabled(false);
			}
		}
	}
}
