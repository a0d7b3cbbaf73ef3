/*
 * Offers two ways to change the login password. One starts SafeCheckActivity, a verification step,
 * and the other starts ResetPwdWithPwdActivity, which uses the current password. The back area
 * finishes the screen.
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

@SuppressWarnings({"unused", "ResultOfMethodCallIgnored"})
public class AccountManageActivity extends UIFragmentActivity implements View.OnClickListener{

	private TextView title_text;
	private TextView submit;//返回
	private LinearLayout ll_change_pwd,ll_by_pwd;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		
		setContentView(R.layout.activity_change_phone);
		
		title_text = (TextView)findViewById(R.id.title_textView);
		title_text.setText("修改登录密码");
		
		RelativeLayout fanhui_rl=(RelativeLayout) findViewById(R.id.fanhui_rl);
		fanhui_rl.setOnClickListener(this);
		
		// The field named ll_change_pwd is bound to the view with id ll_by_code. onClick
		// dispatches by view id, so that id decides which screen opens.
		ll_change_pwd = (LinearLayout) findViewById(R.id.ll_by_code);
		ll_by_pwd = (LinearLayout) findViewById(R.id.ll_by_pwd);
		
		ll_change_pwd.setOnClickListener(this);
		ll_by_pwd.setOnClickListener(this);
		
	}

	public void back(View v) {
		finish();
		
	}
	@Override
	public void onClick(View v) {
		
		// Ids without a case fall through the switch and nothing happens.
		switch (v.getId()) {

		case R.id.ll_by_code:
			
			Intent intent = new Intent(AccountManageActivity.this, SafeCheckActivity.class);
			startActivity(intent);
			break;
		case R.id.ll_by_pwd:
			Intent by_pwd = new Intent(AccountManageActivity.this,ResetPwdWithPwdActivity.class);
			startActivity(by_pwd);
			break;
		
			
		case R.id.fanhui_rl:
			finish();//返回
			break;
			
		}
	}

}
