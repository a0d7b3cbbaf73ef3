/*
 * Shows a class's student roster as a grid, fetching every student in one request (page 1, page
 * size 9999) when the activity is created. initData sends the class ID and paging values. On code
 * "0" it turns each JSON entry into a map with head, name, phone and id keys, appends it to list,
 * and attaches a new ClassGridAdapter on the UI thread. Tapping a cell looks up the same list by
 * position and opens StudentDetailActivity with the student's id, the name and the class ID.
 */
package com.bralevo.guard.android.teacher.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralevo.guard.android.teacher.R;
import com.bralevo.guard.android.teacher.adapter.ClassGridAdapter;
import com.bralevo.guard.android.teacher.framework.AppManager;
import com.bralevo.guard.android.teacher.ui.UIFragmentActivity;
import com.bralevo.guard.android.teacher.utils.HttpUtil;
import com.bralevo.guard.android.teacher.utils.ToastUtil;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 类概述：班级的学生花名册
 */
public class ClassGridViewActivity extends UIFragmentActivity implements View.OnClickListener {

	/**
	 * Rows behind the grid; created fresh in initData, and grid positions index directly into it.
	 */
	private ArrayList<HashMap<String, Object>> list;

	private GridView class_gv;

	private TextView title_text;

	private ClassGridAdapter adapter;
	private String classID;
	/**
	 * Fixed at 1 and paired with a page size of 9999, so the whole roster comes back as one page.
	 */
	private int pageNo = 1;

	private TextView submit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.activity_class_gridview);
		// initView reads classID, which initData then sends, so this order matters.
		initView();
		initData();

	}

	private void initView() {
		classID = getIntent().getStringExtra("classID");
		title_text = (TextView) findViewById(R.id.title_textView);
		title_text.setText("班级花名册");
		RelativeLayout fanhui_rl = (RelativeLayout)findViewById(R.id.fanhui_rl);
		fanhui_rl.setOnClickListener(this);

		class_gv = (GridView) findViewById(R.id.class_gv);
		class_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Indexing list by position is valid because the adapter is built over this same
				// list; optString stored "" for missing fields, so toString never runs on null.
				String studentId = list.get(position).get("id").toString();
				String studentName = list.get(position).get("name").toString();
				Intent intent = new Intent(ClassGridViewActivity.this, StudentDetailActivity.class);
				intent.putExtra("id", studentId);
				intent.putExtra("studentName", studentName);
				intent.putExtra("classID", classID);
				startActivity(intent);
			}
		});

	}

	private void initData() {
		list = new ArrayList<HashMap<String, Object>>();
		// Non-cancelable loading dialog, closed on success, on an error message and in onFail.
		final Dialog progressDialog = new Dialog(this, R.style.progress_dialog);
		progressDialog.setContentView(R.layout.mydialog);
		progressDialog.setCancelable(false);
		progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		TextView msg = (TextView) progressDialog.findViewById(R.id.id_tv_loadingmsg);
		msg.setText("数据加载中...");
		progressDialog.show();
		RequestParams params = new RequestParams();
		params.put("classID", classID);
		params.put("pageNo", pageNo);
		params.put("pageSize", "9999");
		HttpUtil.startHttp(ClassGridViewActivity.this, "http://203.0.113.10:8080/weishi/action//organization/classStudent", params, new HttpUtil.HttpCallBack() {

			@Override
			public void onOk(final JSONObject obj) {
				final String code = obj.optString("code");
				final String message = obj.optString("msg");
				// Here data is a top-level array of students, unlike the object-shaped data on the
				// attendance and detail screens.
				final JSONArray data = obj.optJSONArray("data");
				System.out.println(data);
				runOnUiThread(new Runnable() {
					// Reused per loop iteration, but each student gets its own new HashMap.
					private HashMap<String, Object> map;

					public void run() {
						if (code.equals("0")) {
							progressDialog.dismiss();
							for (int i = 0; i < data.length(); i++) {
								map = new HashMap<String, Object>();
								JSONObject item = data.optJSONObject(i);
								// The avatar is stored under the key "head", not "avatar".
								String head = item.optString("avatar");
								String id = item.optString("id");
								String name = item.optString("name");
								String phone = item.optString("phone");
								item.optString("className");
								map.put("head", head);
								Log.d("ClassGridActivity", "服务器获取到的头像连接是--------" + head + "   名字是" + name);
								map.put("name", name);
								map.put("phone", phone);
								map.put("id", id);
								list.add(map);
							}
							adapter = new ClassGridAdapter(list, ClassGridViewActivity.this);
							class_gv.setAdapter(adapter);
							class_gv.setAdapter(adapter);
							adapter.notifyDataSetChanged();
						} else if (code.equals("-999")) {
							// Code "-999" sends the user to login.
							toLogin();
						} else {
							progressDialog.dismiss();
							ToastUtil.MyToast(ClassGridViewActivity.this, message);
						}
					}
				});
			}

			@Override
			public void onFail() {
				// On failure only the dialog closes; the grid stays empty.
				progressDialog.dismiss();
			}
		});
	}

	/**
	 * 关闭当前页面
	 */
	public void back(View v) {
		// Takes a View so it can act as a click handler; it closes the screen just as the back row
		// does in onClick.
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.fanhui_rl:
				finish();
				break;

			default:
				break;
		}
	}

}
