/*
 * Builds a work experience entry form with begin time, end time, school, duties, class and
 * introduction rows. The school, duties and class rows start ChangeWorkItemActivity for a result
 * under request codes 0, 1 and 2, and onActivityResult writes the returned agentName extra into
 * the text view tied to that code. getData fetches one page of students for classID from the
 * classStudent endpoint into the list field as maps keyed head, name, phone and id, using classID
 * and pageNo as they stand when it is called.
 */
package com.bralevo.guard.android.teacher.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralevo.guard.android.teacher.R;
import com.bralevo.guard.android.teacher.framework.AppManager;
import com.bralevo.guard.android.teacher.ui.UIFragmentActivity;
import com.bralevo.guard.android.teacher.utils.HttpUtil;
import com.bralevo.guard.android.teacher.utils.ToastUtil;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.maxwin.view.XListView;

import org.json.JSONArray;
import org.json.JSONObject;

public class EducationZiliAddActivity extends UIFragmentActivity implements
		View.OnClickListener {

	public TextView submit;
	public XListView mListView;
	public List<HashMap<String, Object>> list;
	public HashMap<String, Object> map;
	/**
	 * Page number sent by getData; it starts at 1.
	 */
	public int pageNo = 1;
	private boolean isLoadMore = false;
	private Intent intent;
	private TextView tv_beginTime ;
	private TextView tv_endTime;
	private TextView tv_school;
	private TextView tv_zhineng;
	private TextView tv_class;
    private TextView tv_introduce;
	private String className;
	private String classID;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.activity_add_work_experience);
		initView();

	}

	private void initView() {
		tv_beginTime = (TextView) findViewById(R.id.tv_beginTime);
		tv_endTime = (TextView) findViewById(R.id.tv_endTime);
		tv_school = (TextView) findViewById(R.id.tv_school);
		tv_zhineng = (TextView) findViewById(R.id.tv_zhineng);
		tv_class = (TextView) findViewById(R.id.tv_class);
		tv_introduce = (TextView) findViewById(R.id.tv_introduce);
		LinearLayout ll_beginTime = (LinearLayout) findViewById(R.id.ll_beginTime);
		LinearLayout ll_endTime = (LinearLayout) findViewById(R.id.ll_endTime);
		LinearLayout ll_school = (LinearLayout) findViewById(R.id.ll_school);
		LinearLayout ll_zhineng = (LinearLayout) findViewById(R.id.ll_zhineng);
		LinearLayout ll_class = (LinearLayout) findViewById(R.id.ll_class);
		LinearLayout ll_introduce = (LinearLayout) findViewById(R.id.ll_introduce);
		 ll_beginTime.setOnClickListener(this);
		 ll_endTime.setOnClickListener(this);
		 ll_school.setOnClickListener(this);
		 ll_zhineng.setOnClickListener(this);
		 ll_class.setOnClickListener(this);
		 ll_introduce.setOnClickListener(this);

	}

	private void getData() {
		// Each call starts a new list, so rows from an earlier page are not kept.
		list = new ArrayList<HashMap<String, Object>>();
		final Dialog progressDialog = new Dialog(this, R.style.progress_dialog);
		progressDialog.setContentView(R.layout.mydialog);
		progressDialog.setCancelable(false);
		progressDialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		TextView tv = (TextView) progressDialog
				.findViewById(R.id.id_tv_loadingmsg);
		tv.setText("数据加载中...");
		progressDialog.show();

		// 设置请求参数
		RequestParams params = new RequestParams();
		params.put("classID", classID);
		params.put("pageNo", pageNo);
		// Pages are 10 rows, and a reply with fewer than 10 rows turns off pull-to-load-more.
		params.put("pageSize", "10");
		HttpUtil.startHttp(this,
				"http://203.0.113.10:8080/weishi/action//organization/classStudent", params,
				new HttpUtil.HttpCallBack() {

					@Override
					public void onOk(JSONObject obj) {
						final String code = obj.optString("code");
						final String message = obj.optString("msg");
						final JSONArray data = obj.optJSONArray("data");

						System.out.println(data);
						if (data.length() < 10) {
							mListView.setPullLoadEnable(false);
						}
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// Only code 0 parses the array; -999 hands over to toLogin, and
								// any other code closes the dialog and shows msg in a toast.
								if (code.equals("0")) {
									progressDialog.dismiss();

									// Rows are added in server order, one map per student, with
									// the avatar field stored under the key head.
									for (int i = 0; i < data.length(); i++) {
										map = new HashMap<String, Object>();
										JSONObject item = data
												.optJSONObject(i);
										String head = item
												.optString("avatar");
										String id = item.optString("id");
										String name = item
												.optString("name");
										String phone = item
												.optString("phone");
										map.put("head", head);
										map.put("name", name);
										map.put("phone", phone);
										map.put("id", id);
										list.add(map);
									}

								} else if (code.equals("-999")) {
									toLogin();
								} else {
									progressDialog.dismiss();
									ToastUtil.MyToast(
											EducationZiliAddActivity.this,
											message);
								}
							}
						});
					}

					@Override
					public void onFail() {

						// On a transport failure the dialog closes and list stays as getData left
						// it.
						progressDialog.dismiss();

					}
				});
	}

	@Override
	public void onClick(View v) {
		// One ChangeWorkItemActivity intent is built per click, with no extras, so only the
		// request code tells the rows apart when the result comes back.
		intent = new Intent(this,ChangeWorkItemActivity.class);
		switch (v.getId()) {
		// School is request 0, duties 1 and class 2, matching the cases in onActivityResult.
		case R.id.ll_school:		
			this.startActivityForResult(intent, 0);
			break;
		case R.id.ll_zhineng:		
			this.startActivityForResult(intent, 1);
			break;
		case R.id.ll_class:		
			this.startActivityForResult(intent, 2);
			break;

		// The begin time, end time and introduction rows also send their clicks here, but they
		// fall to default and start nothing.
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result is applied only when data is non-null, whatever resultCode says; for example, a
		// returned intent with agentName "Grade 2" under request code 2 sets tv_class to Grade 2.
		switch (requestCode) {
		case 0:
			if (data != null) {
				tv_school.setText(data.getStringExtra("agentName").toString());
			}
			break;
		case 1:
			if (data != null) {
				tv_zhineng.setText(data.getStringExtra("agentName"));
			}
			break;
		case 2:
			if (data != null) {
				tv_class.setText(data.getStringExtra("agentName"));
			}
			break;
		default:
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

}
