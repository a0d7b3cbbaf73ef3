/*
 * Changes the password of a signed-in user. The current password and a new one entered twice are
 * checked, then posted to the server's update endpoint while a non-cancelable progress dialog
 * covers the screen. onCreate wires the views, onClick validates the input and calls checkPwd, and
 * the HTTP callback chooses between opening LoginActivity, handing off to toLogin, or showing the
 * server message. Only the new password is validated; the current one is sent as typed.
 */
package com.bralevo.guard.android.teacher.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bralevo.guard.android.teacher.R;
import com.bralevo.guard.android.teacher.ui.UIFragmentActivity;
import com.bralevo.guard.android.teacher.utils.HttpUtil;
import com.bralevo.guard.android.teacher.utils.StringUtils;
import com.bralevo.guard.android.teacher.utils.ToastUtil;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class ResetPwdWithPwdActivity extends UIFragmentActivity implements View.OnClickListener {
	
	
	private TextView next;
	private EditText ed_pwd;
	private EditText ed_newpwd1;
	private EditText ed_newpwd2;
	private TextView title_text;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.resetpwd_withpwd);
		
		title_text = (TextView) findViewById(R.id.title_textView);
		title_text.setText("重置登录密码");
		RelativeLayout fanhui_rl = (RelativeLayout) findViewById(R.id.fanhui_rl);
		fanhui_rl.setOnClickListener(this);
		
		next = (TextView) findViewById(R.id.resetPwd_next);
		next.setOnClickListener(this);
		ed_pwd = (EditText) findViewById(R.id.ed_pwd);
		ed_newpwd1 = (EditText) findViewById(R.id.ed_newpwd1);
		ed_newpwd2= (EditText) findViewById(R.id.ed_newpwd2);

	}
	
	public void back(View v){
		this.finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.resetPwd_next:
			// These values are not trimmed, so spaces count toward the 6-12 length and must match
			// exactly between the two new-password fields.
			String pwd = ed_pwd.getText().toString();
			String newpwd1 = ed_newpwd1.getText().toString();
			String newpwd2 = ed_newpwd2.getText().toString();
			
			if(StringUtils.isEmpty(newpwd1)){
				Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
				return;
			}else if (newpwd1.length() < 6 || newpwd1.length() > 12) {
				Toast.makeText(this, "请输入6-12位的密码", Toast.LENGTH_SHORT).show();
				return;
			}else{
				
				boolean isTrue  = StringUtils.pswContainsString(newpwd1);
				if (!isTrue) {
					Toast.makeText(this, "密码必须是字母+数字组合", Toast.LENGTH_SHORT)
					.show();
					return;
				}
				
				isTrue = StringUtils.containsEmoji(newpwd1);
				if (isTrue) {
					Toast.makeText(this, "请不要输入特殊字符", Toast.LENGTH_SHORT).show();
					return;
				}
			}

				
				// The second entry is checked only after the first has passed all rules, and an
				// empty one stops here before the comparison.
				if(StringUtils.isEmpty(newpwd2)){
					Toast.makeText(this, "请再次输入密码", Toast.LENGTH_SHORT).show();
					return;
				}
				boolean isTrue = newpwd1.equals(newpwd2);
				// 判断输入的两次密码是否一致
				if (!isTrue) {
					ToastUtil.MyToast(this,"密码两次输入不一致，请重新输入");
				}else{
					//post重置
					checkPwd(pwd,newpwd1);
				}
			
			break;
		case R.id.fanhui_rl:
			this.finish();
			break;

		default:
			break;
		}
	}
	
	private void checkPwd(String pwd,String newpwd) {
		//进行网络请求之前禁止点击事件
		final Dialog progressDialog = new Dialog(this,R.style.progress_dialog);
		progressDialog.setContentView(R.layout.mydialog);
		progressDialog.setCancelable(false);
		// With a transparent window background, only the custom loading layout is visible.
		progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		TextView msg = (TextView) progressDialog.findViewById(R.id.id_tv_loadingmsg);
		msg.setText("重置密码中...");
		progressDialog.show();
		
		RequestParams params = new RequestParams();
		params.put("pwd", pwd);
		params.put("newpwd", newpwd);
		String url = "http://203.0.113.10:8080/weishi/action//register/updatePWD";
		HttpUtil.startHttp(this, url, params ,new HttpUtil.HttpCallBack() {
			@Override
			public void onOk(JSONObject obj) {
				
				final String code = obj.optString("code");
				final String message = obj.optString("msg");
				
				// Dismissal, toasts and navigation run inside runOnUiThread because they touch
				// views.
				runOnUiThread(new Runnable() {


					@Override
					public void run() {
						if (code.equals("0")) {
							progressDialog.dismiss();
							ToastUtil.MyToast(ResetPwdWithPwdActivity.this, message);
							Intent reset_pwd = new Intent(ResetPwdWithPwdActivity.this,LoginActivity.class);
							startActivity(reset_pwd);
							
						}else if (code.equals("-999")) {
							toLogin();
						}else {
							progressDialog.dismiss();
							ToastUtil.MyToast(ResetPwdWithPwdActivity.this, message);
						}
					}
				});
			}
			
			@Override
			public void onFail() {
				// On failure, the dialog is dismissed with no toast, so the form is usable again
				// for a retry.
				progressDialog.dismiss();
			}
		});
		}
	
}
