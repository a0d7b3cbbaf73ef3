/*
 * First step of the phone-change flow. The teacher must retype the mobile number currently stored
 * in MyApplication, and only an exact match opens ChangeTeacherPhoneTwoActivity with that number
 * as the "phone" extra. The field starts filled with the "phone" extra, so if that already equals
 * the stored number, one tap on "下一步" moves on. On this path the screen sends nothing to the
 * server; verification and the update happen in the later steps.
 */
package com.bralevo.guard.android.teacher.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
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

import java.util.regex.Pattern;

import org.json.JSONObject;

public class ChangeTeacherPhoneActivity extends UIFragmentActivity implements OnClickListener{

	private TextView submit;// 提交按钮

	private TextView title_text;// 标题

	private EditText et_phone;// 手机号

	private String phone;
	private String schoolID;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.activity_change_phone_one);
		phone = getIntent().getStringExtra("phone");
		title_text = (TextView) findViewById(R.id.title_textView);
		title_text.setText("修改手机号码");
		RelativeLayout fanhui_rl = (RelativeLayout) findViewById(R.id.fanhui_rl);
		fanhui_rl.setOnClickListener(this);
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_phone.setText(phone);
		submit = (TextView) this.findViewById(R.id.save);
		submit.setVisibility(View.VISIBLE);
		submit.setText("下一步");
		submit.setOnClickListener(this);
	}

	public void back(View v) {
		this.finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fanhui_rl:
			this.finish();
			break;
		case R.id.save:
			// An empty field is stopped here with a toast, before any comparison.
			if(StringUtils.isEmpty(et_phone.getText().toString())){
				Toast.makeText(this, "手机号码不能为空", Toast.LENGTH_SHORT).show();
			}else{
				// 只有输入当前绑定的手机号才进入验证步骤
				if(et_phone.getText().toString().equals(MyApplication.getInstance().getPhone())){
				// A mismatch falls through with no message. Equality is exact, so a number with
				// spaces or a hyphen counts as a mismatch.
				Intent intent = new Intent(ChangeTeacherPhoneActivity.this,ChangeTeacherPhoneTwoActivity.class);
				intent.putExtra("phone", et_phone.getText().toString());
				// This screen is not finished, so backing out of the next step returns here with
				// the field as it was left.
				startActivity(intent);}
			}
			break;

		}

	}
	private boolean isPhoneNumber(String phoneNumber) {
		String regex = "^1[3-9](\\d{9})$";
		return Pattern.matches(regex, phoneNumber);
	}
	
	private void submit(String phone) {
		RequestParams params = new RequestParams();
		params.put("schoolID", schoolID);
		params.put("key", "phone");
		params.put("value", phone);
		HttpUtil.startHttp(ChangeTeacherPhoneActivity.this, "http://203.0.113.1:8080/weishi/action//organization/updateSchool", params, new HttpUtil.HttpCallBack() {
			
			@Override
			public void onOk(JSONObject obj) {
				final String code = obj.optString("code");
				final String message = obj.optString("msg");
				
							ChangeTeacherPhoneActivity.this.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								if(code.equals("0")){
									ChangeTeacherPhoneActivity.this.finish();
								}else if (code.equals("-999")) {
									toLogin();
								}else{
									ToastUtil.MyToast(ChangeTeacherPhoneActivity.this, message);
								}
							}
						});
			}
			
			@Override
			public void onFail() {
				
			}
		});
		
	}
}
