/*
 * Menu screen that offers two ways to change the account phone number: the ll_by_code row opens
 * ChangeAgentPhoneSafeCheckActivity, the ll_by_pwd row opens
 * ChangeAgentPhoneFinishWithPwdActivity, and the header back area closes the screen.
 */
package com.bralevo.guard.android.teacher.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralevo.guard.android.teacher.R;
import com.bralevo.guard.android.teacher.framework.AppManager;
import com.bralevo.guard.android.teacher.ui.UIFragmentActivity;

public class ChangeAgentPhoneActivity extends UIFragmentActivity implements View.OnClickListener {
	/**
	 * ll_change_pwd is bound to the ll_by_code view, so it is the code route, not a password
	 * route.
	 */
	private LinearLayout ll_change_pwd, ll_by_pwd;
	private TextView title_text;
	private TextView submit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.activity_change_phone);
		title_text = (TextView) findViewById(R.id.title_textView);
		title_text.setText("更改手机号");

		RelativeLayout fanhui_rl = (RelativeLayout) this.findViewById(R.id.fanhui_rl);
		fanhui_rl.setOnClickListener(this);

		ll_change_pwd = (LinearLayout) findViewById(R.id.ll_by_code);
		ll_by_pwd = (LinearLayout) findViewById(R.id.ll_by_pwd);

		ll_change_pwd.setOnClickListener(this);
		ll_by_pwd.setOnClickListener(this);

	}

	/**
	 * Public with a single View parameter, the signature an XML onClick attribute requires.
	 */
	public void back(View v) {
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_by_code:
			Intent intent = new Intent(ChangeAgentPhoneActivity.this, ChangeAgentPhoneSafeCheckActivity.class);
			// This screen is not finished when a route opens, so going back returns here.
			startActivity(intent);
			break;
		case R.id.ll_by_pwd:
			Intent by_pwd = new Intent(ChangeAgentPhoneActivity.this, ChangeAgentPhoneFinishWithPwdActivity.class);
			startActivity(by_pwd);
			break;
		case R.id.fanhui_rl:
			ChangeAgentPhoneActivity.this.finish();
			break;
		default:
			break;
		}
	}

}
