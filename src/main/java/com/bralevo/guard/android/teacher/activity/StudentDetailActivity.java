/*
 * Shows one student's details, loaded from studentDetail with the "id" and "classID" extras, and
 * lets the home phone and address be changed. Both editing screens are opened for a result. The
 * phone screen saves its own value, so its result only updates the text. The address screen
 * returns the text, and saveAddress posts it to updateStudent before it is shown. Replies carry a
 * "code": "0" means success, "-999" leads to toLogin, and anything else shows "msg" as a toast.
 */
package com.bralevo.guard.android.teacher.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralevo.guard.android.teacher.R;
import com.bralevo.guard.android.teacher.framework.AppManager;
import com.bralevo.guard.android.teacher.ui.CircleImageView;
import com.bralevo.guard.android.teacher.ui.UIFragmentActivity;
import com.bralevo.guard.android.teacher.utils.HttpUtil;
import com.bralevo.guard.android.teacher.utils.ImageTools;
import com.bralevo.guard.android.teacher.utils.ToastUtil;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

/**
 * 学生详情：家庭电话和家庭住址可以修改
 */
public class StudentDetailActivity extends UIFragmentActivity implements View.OnClickListener {
	/**
	 * Request codes that let onActivityResult tell which editing screen returned.
	 */
	private static final int REQUEST_TEL = 1;
	private static final int REQUEST_ADDRESS = 2;

	/**
	 * Key for both the detail request and the address update; taken from the "id" extra.
	 */
	private String studentID;
	private String classID;
	private CircleImageView avatarImg;
	private TextView tv_name, tv_sex, tv_className, tv_phone, tv_tel, tv_address;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.activity_student_detail);
		studentID = getIntent().getStringExtra("id");
		classID = getIntent().getStringExtra("classID");
		((TextView) findViewById(R.id.title_textView)).setText("学生详情");
		RelativeLayout fanhui_rl = (RelativeLayout) findViewById(R.id.fanhui_rl);
		fanhui_rl.setOnClickListener(this);
		avatarImg = (CircleImageView) findViewById(R.id.avatarImg);
		tv_name = (TextView) findViewById(R.id.tv_name);
		// The name from the intent fills the screen until the server's copy replaces it.
		tv_name.setText(getIntent().getStringExtra("studentName"));
		tv_sex = (TextView) findViewById(R.id.tv_sex);
		tv_className = (TextView) findViewById(R.id.tv_className);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		tv_tel = (TextView) findViewById(R.id.tv_tel);
		tv_address = (TextView) findViewById(R.id.tv_address);
		LinearLayout ll_tel = (LinearLayout) findViewById(R.id.ll_tel);
		LinearLayout ll_address = (LinearLayout) findViewById(R.id.ll_address);
		ll_tel.setOnClickListener(this);
		ll_address.setOnClickListener(this);
		initData();
	}

	private void initData() {
		// The user cannot cancel this loading dialog; it is closed on success, on an error code
		// other than "-999", and in onFail.
		final Dialog progressDialog = new Dialog(this, R.style.progress_dialog);
		progressDialog.setContentView(R.layout.mydialog);
		progressDialog.setCancelable(false);
		progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		TextView msg = (TextView) progressDialog.findViewById(R.id.id_tv_loadingmsg);
		msg.setText("数据加载中...");
		progressDialog.show();
		RequestParams params = new RequestParams();
		params.put("studentID", studentID);
		params.put("classID", classID);
		HttpUtil.startHttp(this, "http://203.0.113.10:8080/weishi/action//organization/studentDetail", params,
				new HttpUtil.HttpCallBack() {

					@Override
					public void onOk(JSONObject obj) {
						final String code = obj.optString("code");
						final String message = obj.optString("msg");
						final JSONObject data = obj.optJSONObject("data");
						// The view updates are posted with runOnUiThread so they run on the main
						// thread.
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								if (code.equals("0")) {
									progressDialog.dismiss();
									tv_name.setText(data.optString("name"));
									// Sex "1" shows 男; any other value, empty included, shows 女.
									tv_sex.setText(data.optString("sex").equals("1") ? "男" : "女");
									tv_className.setText(data.optString("className"));
									tv_phone.setText(data.optString("phone"));
									tv_tel.setText(data.optString("tel"));
									tv_address.setText(data.optString("address"));
									// The avatar field is a path appended to a fixed host prefix.
									ImageTools.getImageLoader().displayImage(
											"http://media.example/" + data.optString("avatar"), avatarImg,
											ImageTools.getOptionsDefault());
								} else if (code.equals("-999")) {
									toLogin();
								} else {
									progressDialog.dismiss();
									ToastUtil.MyToast(StudentDetailActivity.this, message);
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

	/**
	 * 保存家庭住址
	 */
	private void saveAddress(final String address) {
		// The update names the field through "key" and its new content through "value"; this
		// method always sends the key "address".
		RequestParams params = new RequestParams();
		params.put("studentID", studentID);
		params.put("key", "address");
		params.put("value", address);
		HttpUtil.startHttp(this, "http://203.0.113.10:8080/weishi/action//organization/updateStudent", params,
				new HttpUtil.HttpCallBack() {

					@Override
					public void onOk(JSONObject obj) {
						final String code = obj.optString("code");
						final String message = obj.optString("msg");
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								if (code.equals("0")) {
									// The label changes only after the server accepts, so a
									// rejected address never appears on screen.
									tv_address.setText(address);
								} else if (code.equals("-999")) {
									toLogin();
								} else {
									ToastUtil.MyToast(StudentDetailActivity.this, message);
								}
							}
						});
					}

					@Override
					public void onFail() {
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_tel:
			Intent tel = new Intent(this, ChangeStudentTelActivity.class);
			// The current home phone is passed so the editing screen starts from it, along with
			// studentID for its own save.
			tel.putExtra("tel", tv_tel.getText().toString());
			tel.putExtra("studentID", studentID);
			startActivityForResult(tel, REQUEST_TEL);
			break;
		case R.id.ll_address:
			// The address screen gets no extras; onActivityResult reads the new text from its
			// "address" result extra.
			startActivityForResult(new Intent(this, ChangeStudentAddressActivity.class), REQUEST_ADDRESS);
			break;
		case R.id.fanhui_rl:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled screen, or a result with no data, changes nothing.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		if (requestCode == REQUEST_TEL) {
			// 家庭电话已由修改页面保存
			tv_tel.setText(data.getStringExtra("tel"));
		} else if (requestCode == REQUEST_ADDRESS) {
			// Unlike the phone, the address is saved from here rather than by the editing screen.
			saveAddress(data.getStringExtra("address"));
		}
	}
}
