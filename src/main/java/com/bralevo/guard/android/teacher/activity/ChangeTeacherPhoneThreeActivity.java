/*
 * Last step of the phone-change flow. The teacher types the new mobile number twice, and only
 * identical entries are posted as "tel" to the user-number update endpoint. A "0" reply shows the
 * server message and closes this screen. "-999" calls toLogin(); other codes show the message and
 * leave the screen open for another try.
 */
package com.bralevo.guard.android.teacher.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralevo.guard.android.teacher.R;
import com.bralevo.guard.android.teacher.framework.AppManager;
import com.bralevo.guard.android.teacher.ui.UIFragmentActivity;
import com.bralevo.guard.android.teacher.utils.HttpUtil;
import com.bralevo.guard.android.teacher.utils.ToastUtil;
import com.loopj.android.http.RequestParams;

import java.util.regex.Pattern;

import org.json.JSONObject;

public class ChangeTeacherPhoneThreeActivity extends UIFragmentActivity implements OnClickListener {

	private TextView submit;// 提交按钮

	private TextView title_text;// 标题

	/**
	 * First entry of the new number; onClick compares it with editText2 before anything is sent.
	 */
	private EditText editText1;// 手机号

	/**
	 * Second entry of the new number, used only for the equality check.
	 */
	private EditText editText2;// 手机号

	
	private EditText et_phone;

	private String phone;
	
	private String schoolID;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.activity_change_phone_three);
		phone = getIntent().getStringExtra("phone");
		title_text = (TextView) findViewById(R.id.title_textView);
		editText1 = (EditText) findViewById(R.id.editText1);
		editText2 = (EditText) findViewById(R.id.editText2);
		title_text.setText("修改手机号码");
		RelativeLayout fanhui_rl = (RelativeLayout) findViewById(R.id.fanhui_rl);
		fanhui_rl.setOnClickListener(this);
		
		submit = (TextView) this.findViewById(R.id.save);
		submit.setVisibility(View.VISIBLE);
		submit.setText("提交");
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
			final String phone1,phone2;
			phone1	=	editText1.getText().toString();
			phone2	=	editText2.getText().toString();
			// Only the two entries are compared and no format check runs. Two empty fields are
			// equal, so they pass and an empty "tel" is sent.
			if(phone1.equals(phone2)){
				submit(phone1);
			}else{
				ToastUtil.MyToast(ChangeTeacherPhoneThreeActivity.this, "两次电话输入不一致，请重新输入");
			}
			
			break;

		}

	}
	private boolean isPhoneNumber(String phoneNumber) {
		String regex = "^1[3-9](\\d{9})$";
		return Pattern.matches(regex, phoneNumber);
	}
	
	/**
	 * The phone parameter shadows the field read from the intent, so the typed number is what gets
	 * sent.
	 */
	private void submit(String phone) {
		RequestParams params = new RequestParams();
		params.put("tel", phone);
		HttpUtil.startHttp(ChangeTeacherPhoneThreeActivity.this, "http://203.0.113.1:8080/weishi/action//register/updateUserNo", params, new HttpUtil.HttpCallBack() {
			
			@Override
			public void onOk(JSONObject obj) {
				final String code = obj.optString("code");
				final String message = obj.optString("msg");
				
							ChangeTeacherPhoneThreeActivity.this.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								if(code.equals("0")){
									ToastUtil.MyToast(ChangeTeacherPhoneThreeActivity.this, message);
									// Finishing closes only this screen. The earlier steps started
									// their successors without finishing, so they stay beneath it
									// on the back stack.
									ChangeTeacherPhoneThreeActivity.this.finish();
								}else if (code.equals("-999")) {
									toLogin();
								}else{
									ToastUtil.MyToast(ChangeTeacherPhoneThreeActivity.this, message);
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
