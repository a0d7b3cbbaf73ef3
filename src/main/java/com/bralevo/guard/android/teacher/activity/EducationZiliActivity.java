/*
 * Shows a teacher's teaching years and specialty, taken from the launching intent's teachingYear
 * and teachingCharacter extras, and lets the user change either one through
 * ChangeWorkItemActivity. Each row click starts that screen for a result with its own type extra
 * and request code, and onActivityResult copies the returned agentName into the matching text
 * view. The work experience row opens EducationExperienceActivity without expecting a result.
 * submit posts the current teaching years to the update endpoint and closes the screen when the
 * request completes.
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
import com.bralevo.guard.android.teacher.ui.UIFragmentActivity;
import com.bralevo.guard.android.teacher.utils.HttpUtil;
import com.bralevo.guard.android.teacher.utils.ToastUtil;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;
import java.util.List;

import me.maxwin.view.XListView;

import org.json.JSONObject;

public class EducationZiliActivity extends UIFragmentActivity implements
		View.OnClickListener {

	public TextView submit;
	public XListView mListView;
	public List<HashMap<String, Object>> list;
	public HashMap<String, Object> map;
	public int pageNo = 1;
	private boolean isLoadMore = false;
	private String className;
	private String classID;
	private TextView tv_techang;
	private TextView tv_time;
	private String teachingYear;
	private String teachingCharacter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.activity_education_zili);
		initView();

	}

	private void initView() {
		TextView titleView = (TextView) findViewById(R.id.title_textView);
		titleView.setText("教育资历");
		RelativeLayout rl = (RelativeLayout) findViewById(R.id.fanhui_rl);
		
		rl.setOnClickListener(this);
		tv_time = (TextView) findViewById(R.id.tv_time);
		
		tv_techang = (TextView) findViewById(R.id.tv_techang);
		teachingCharacter=getIntent().getStringExtra("teachingCharacter");
		// Both extras are optional; when one is missing, its text view keeps the text from the
		// layout.
		if(teachingCharacter!=null){
			tv_techang.setText(teachingCharacter);
		}
		teachingYear = getIntent().getStringExtra("teachingYear");
		if(teachingYear!=null){
			tv_time.setText(teachingYear);
		}
		LinearLayout ll_techang = (LinearLayout) findViewById(R.id.ll_techang);
		LinearLayout ll_workExp = (LinearLayout) findViewById(R.id.ll_workExp);
		LinearLayout ll_time = (LinearLayout) findViewById(R.id.ll_time);

		ll_time.setOnClickListener(this);
		ll_techang.setOnClickListener(this);
		ll_workExp.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Request code 1 with type "5" is for teaching years and request code 0 with type "0" is
		// for specialty; onActivityResult uses these request codes to pick the view to update.
		case R.id.ll_time:
			Intent ll_time = new Intent(EducationZiliActivity.this,
					ChangeWorkItemActivity.class);
			ll_time.putExtra("type", "5");
			this.startActivityForResult(ll_time, 1);
			break;
		case R.id.ll_techang:
			Intent ll_techang = new Intent(EducationZiliActivity.this,
					ChangeWorkItemActivity.class);
			ll_techang.putExtra("type", "0");
			this.startActivityForResult(ll_techang, 0);
			break;
		case R.id.ll_workExp:
			Intent s = new Intent(EducationZiliActivity.this,
					EducationExperienceActivity.class);
			startActivity(s);
			break;
		case R.id.fanhui_rl:
			finish();
			break;
		default:
			break;
		}
	}

	private void submit() {
		final Dialog progressDialog = new Dialog(this, R.style.progress_dialog);
		progressDialog.setContentView(R.layout.mydialog);
		progressDialog.setCancelable(false);
		progressDialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		TextView tv = (TextView) progressDialog
				.findViewById(R.id.id_tv_loadingmsg);
		tv.setText("数据加载中...");
		progressDialog.show();

		RequestParams params = new RequestParams();
		// Only teachingYear is sent, as a key/value pair whose value is the current text of
		// tv_time; the specialty text is not included.
		params.put("key", "teachingYear");
		params.put("value", tv_time.getText());
		HttpUtil.startHttp(this, "http://203.0.113.10:8080/weishi/action//teacher/update",
				params, new HttpUtil.HttpCallBack() {

					@Override
					public void onOk(JSONObject obj) {
						final String code = obj.optString("code");
						final String message = obj.optString("msg");

						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// Code 0 closes the screen, -999 hands over to toLogin, and any
								// other code keeps the screen open and shows msg.
								if (code.equals("0")) {
									progressDialog.dismiss();
									finish();
								} else if (code.equals("-999")) {
									toLogin();
								} else {
									progressDialog.dismiss();
									ToastUtil.MyToast(
											EducationZiliActivity.this,
											message);
								}
							}
						});
					}

					@Override
					public void onFail() {
						// A transport failure also closes the screen, the same as success.
						progressDialog.dismiss();
						finish();
					}
				});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result is applied only when data is non-null, and resultCode is not checked, so any
		// returned intent with an agentName extra updates the view.
		switch (requestCode) {
		case 0:
			if (data != null) {
				tv_techang.setText(data.getStringExtra("agentName").toString());
			}
			break;
		case 1:
			if (data != null) {
				tv_time.setText(data.getStringExtra("agentName").toString());
			}
			break;
		default:
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

}
