/*
 * Final step of a phone number change: the user types the new number twice, and onClick runs the
 * checks in a fixed order, showing the first failure's toast and stopping. These are a network
 * state check, a non-empty first entry, a difference from the stored phone, a non-empty second
 * entry, matching entries and a valid phone format. checkPwd then posts the number under "tel"
 * behind a progress dialog. On code "0" it opens LoginActivity and finishes all registered
 * activities, on "-999" it calls toLogin, and otherwise it shows the server message.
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

import com.bralevo.guard.android.teacher.MyApplication;
import com.bralevo.guard.android.teacher.R;
import com.bralevo.guard.android.teacher.framework.AppManager;
import com.bralevo.guard.android.teacher.ui.UIFragmentActivity;
import com.bralevo.guard.android.teacher.utils.HttpUtil;
import com.bralevo.guard.android.teacher.utils.StringUtils;
import com.bralevo.guard.android.teacher.utils.ToastUtil;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class ChangeAgentPhoneFinishActivity extends UIFragmentActivity implements View.OnClickListener {
	/**
	 * Despite their names, both fields hold the new phone number: the entry and its confirmation.
	 */
	private EditText register2_edit_pwd1, register2_edit_pwd2;
	private Button register2_btn_register;
	private TextView title_textView;
	private RelativeLayout fanhui_rl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.change_agent_phone);
		initView();
	}

	public void initView() {
		register2_edit_pwd1 = (EditText) findViewById(R.id.register2_edit_pwd1);
		register2_edit_pwd2 = (EditText) findViewById(R.id.register2_edit_pwd2);
		register2_btn_register = (Button) findViewById(R.id.register2_btn_register);
		title_textView = (TextView) findViewById(R.id.title_textView);
		title_textView.setText("更改手机号");
		fanhui_rl = (RelativeLayout) findViewById(R.id.fanhui_rl);
		fanhui_rl.setOnClickListener(this);
		register2_btn_register.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.register2_btn_register:
			// The network check comes first, so no input is validated while offline.
			if (HttpUtil.netState(ChangeAgentPhoneFinishActivity.this)) {

				String phone1 = register2_edit_pwd1.getText().toString().trim();
				String phone2 = register2_edit_pwd2.getText().toString().trim();

				if (StringUtils.isEmpty(phone1)) {
					Toast.makeText(ChangeAgentPhoneFinishActivity.this, "手机号码不能为空", Toast.LENGTH_SHORT).show();
					return;
				}

				// Checked before the confirmation field is read, so re-entering the current number
				// is rejected even when the second field is empty.
				if (MyApplication.getInstance().getPhone().equals(phone1)) {
					Toast.makeText(ChangeAgentPhoneFinishActivity.this, "新手机号码不能与原手机号码相同", Toast.LENGTH_SHORT).show();
					return;
				}
				if (StringUtils.isEmpty(phone2)) {
					Toast.makeText(ChangeAgentPhoneFinishActivity.this, "请再次输入手机号码", Toast.LENGTH_SHORT).show();
					return;
				}

				// Equality is checked before format, e.g. two different entries get the mismatch
				// toast even if both are well formed; only matching, well-formed entries reach
				// checkPwd.
				if (phone1.equals(phone2)) {
					if (StringUtils.isPhone(phone1)) {
						checkPwd(phone1);
					} else {
						Toast.makeText(ChangeAgentPhoneFinishActivity.this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(ChangeAgentPhoneFinishActivity.this, "两次手机号码输入不一致，请重新输入", Toast.LENGTH_SHORT)
							.show();
					return;
				}
			} else {
				ToastUtil.MyToast(ChangeAgentPhoneFinishActivity.this, R.string.internet_fail);
			}

			break;

		case R.id.fanhui_rl:
			AppManager.getAppManager().finishActivity();
			break;
		default:
			break;
		}
	}

	private void checkPwd(String phone) {

		// The dialog cannot be cancelled by the user, so it stays up until a callback dismisses
		// it; every branch of onOk and onFail does so.
		final Dialog progressDialog = new Dialog(this, R.style.progress_dialog);
		progressDialog.setContentView(R.layout.mydialog);
		progressDialog.setCancelable(false);
		progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		TextView msg = (TextView) progressDialog.findViewById(R.id.id_tv_loadingmsg);
		msg.setText("修改手机号码中...");
		progressDialog.show();

		String url = "http://203.0.113.10:8080/weishi/action//register/updateUserNo";
		RequestParams params = new RequestParams();
		// The new number is the only request parameter.
		params.put("tel", phone);
		HttpUtil.startHttp(this, url, params, new HttpUtil.HttpCallBack() {

			@Override
			public void onOk(JSONObject obj) {
				// optString gives an empty string for a missing key, so a reply without "code"
				// takes the final else branch and shows whatever "msg" holds.
				final String code = obj.optString("code");
				final String message = obj.optString("msg");

				// Dialog, toast and activity work is posted to the UI thread so it runs there
				// whichever thread calls onOk.
				ChangeAgentPhoneFinishActivity.this.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (code.equals("0")) {
							progressDialog.dismiss();
							ToastUtil.MyToast(ChangeAgentPhoneFinishActivity.this, message);
							Intent reset_pwd = new Intent(ChangeAgentPhoneFinishActivity.this, LoginActivity.class);
							ChangeAgentPhoneFinishActivity.this.startActivity(reset_pwd);
							ChangeAgentPhoneFinishActivity.this.overridePendingTransition(R.anim.base_slide_right_in,
									R.anim.base_slide_remain);
							// Login is started before the registered screens are finished, so the
							// user ends up at the login screen.
							AppManager.getAppManager().finishAllActivity();
						} else if (code.equals("-999")) {
							progressDialog.dismiss();
							ChangeAgentPhoneFinishActivity.this.toLogin();
						} else {
							progressDialog.dismiss();
							ToastUtil.MyToast(ChangeAgentPhoneFinishActivity.this, message);
						}

					}
				});

			}

			@Override
			public void onFail() {
				// A failed request only closes the dialog; no message is shown here.
				progressDialog.dismiss();
			}
		});

	}

}
