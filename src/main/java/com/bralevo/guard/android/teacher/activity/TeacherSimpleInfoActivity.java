/*
 * Shows one teacher's profile fetched from the server. onCreate registers the activity with
 * AppManager, then initView reads the teacherID and type extras and binds the views, and only then
 * does initData post the school ID and teacherID. That order matters because the request and its
 * callback use the fields initView fills. The response is applied on the UI thread, and the phone
 * number it stores is what the QR row later hands to SaosaoActivity.
 */
package com.bralevo.guard.android.teacher.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralevo.guard.android.teacher.MyApplication;
import com.bralevo.guard.android.teacher.R;
import com.bralevo.guard.android.teacher.framework.AppManager;
import com.bralevo.guard.android.teacher.ui.CircleImageView;
import com.bralevo.guard.android.teacher.ui.UIFragmentActivity;
import com.bralevo.guard.android.teacher.utils.HttpUtil;
import com.bralevo.guard.android.teacher.utils.ToastUtil;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Calendar;

import org.json.JSONObject;

public class TeacherSimpleInfoActivity extends UIFragmentActivity implements View.OnClickListener {
	private TextView tv_name,tv_sex,tv_phone,title_text;
	/**
	 * Set only from a successful detail response, so it is null until that response arrives.
	 */
	private String phone;
	private CircleImageView avatarImg;
	private String teacherID;
	final Calendar c = Calendar.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_teacher_simple_info);
		AppManager.getAppManager().addActivity(this);
		initView();
		initData();
	}

	private void initView() {
		title_text = (TextView) findViewById(R.id.title_textView);
				
		teacherID = getIntent().getStringExtra("teacherID");
		System.out.println(teacherID+"====teacherID");
		String type = getIntent().getStringExtra("type");
		// Type "1" and "2" each pick their own title, and every other value falls through to the
		// third.
		if(type.equals("1")){
			title_text.setText("班主任");
		}else if(type.equals("2")){
			title_text.setText("助教");
		}else{
			title_text.setText("通勤老师");
		}

		RelativeLayout fanhui_rl = (RelativeLayout) findViewById(R.id.fanhui_rl);

	    fanhui_rl.setOnClickListener(this);

		LinearLayout ll_qrcode = (LinearLayout) findViewById(R.id.qrcode);
		tv_name = (TextView) findViewById(R.id.name);
		tv_phone = (TextView) findViewById(R.id.phone);
		tv_sex = (TextView) findViewById(R.id.sex);

		avatarImg = (CircleImageView) findViewById(R.id.avatarImg);
		

		avatarImg.setOnClickListener(this);
		
		ll_qrcode.setOnClickListener(this);
		
	}

	private void initData() {
		// The user cannot cancel the dialog. It is dismissed on code "0", on any code other than
		// "-999", and in onFail.
		final Dialog progressDialog = new Dialog(this, R.style.progress_dialog);
		progressDialog.setContentView(R.layout.mydialog);
		progressDialog.setCancelable(false);
		progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		TextView msg = (TextView) progressDialog.findViewById(R.id.id_tv_loadingmsg);
		msg.setText("数据加载中...");
		progressDialog.show();
		RequestParams params = new RequestParams();
		params.put("schoolID", MyApplication.getInstance().getAgentID());
		params.put("teacherID", teacherID);
		HttpUtil.startHttp(this, "http://203.0.113.10:8080/weishi/action//organization/teacherDetail", params, new HttpUtil.HttpCallBack() {
			
			@Override
			public void onOk(JSONObject obj) {
				// Values are pulled out on the callback's thread and captured as finals, so the
				// Runnable can read them while it updates views on the UI thread.
				final String code = obj.optString("code");
				final String message = obj.optString("msg");
				final JSONObject data = obj.optJSONObject("data");
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						if(code.equals("0")){
							progressDialog.dismiss();
							
							String name = data.optString("name");
							tv_name.setText(name);					
							// optString yields an empty string for a missing key, so anything but
							// "1", including no value, shows the second label.
							if(data.optString("sex").equals("1")){
								tv_sex.setText("男");
							}else{
								tv_sex.setText("女");
							}
							phone = data.optString("phone");
							tv_phone.setText(phone);
							
							String avatar = data.optString("avatar");
							// The avatar value is appended to a fixed image base path, and
							// ImageLoader fetches it asynchronously into the circular view.
							ImageLoader.getInstance().displayImage("http://images.example/"+avatar, avatarImg);
							
							}else if(code.equals("-999")){
							toLogin();
						}else{
							progressDialog.dismiss();
							ToastUtil.MyToast(TeacherSimpleInfoActivity.this, message);
						}
					}
				});		
			}
			
			@Override
			public void onFail() {
				progressDialog.dismiss();
			}
		});
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.qrcode:
			Intent saosao = new Intent(TeacherSimpleInfoActivity.this,SaosaoActivity.class);
			// The stored phone, not teacherID, is sent under the "teacherID" key, together with
			// type "teacherID".
			saosao.putExtra("teacherID", phone);
			saosao.putExtra("type", "teacherID");
			startActivity(saosao);
			break;
		
		case R.id.fanhui_rl:
			TeacherSimpleInfoActivity.this.finish();
			break;
		default:
			break;
		}
	}

}
