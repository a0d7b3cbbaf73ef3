/*
 * Lists the teacher's classes for the school ID held by MyApplication. When a class is tapped, a
 * second request checks that the class has students before FindStudentActivity opens with the
 * class's ID and name. initData fills the shared list field from the class request, and the click
 * listener set in initView reads rows from that same list, so taps only work once the adapter has
 * been built from it. Both requests answer in a callback and move to the UI thread with
 * runOnUiThread before touching views. A code of "0" is success and "-999" leads to toLogin.
 */
package com.bralevo.guard.android.teacher.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralevo.guard.android.teacher.MyApplication;
import com.bralevo.guard.android.teacher.R;
import com.bralevo.guard.android.teacher.adapter.ChooseClassAdapter;
import com.bralevo.guard.android.teacher.ui.UIFragmentActivity;
import com.bralevo.guard.android.teacher.utils.HttpUtil;
import com.bralevo.guard.android.teacher.utils.ToastUtil;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;

import me.maxwin.view.XListView;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChooseClassActivity extends UIFragmentActivity implements
		View.OnClickListener {

	private XListView classLst;

	/**
	 * Never changed in this class, so both requests always ask for the first page.
	 */
	private int pageNo = 1;
	/**
	 * Scratch reference reused while parsing; each row gets a fresh HashMap, so rows already added
	 * to list are not overwritten.
	 */
	private HashMap<String, Object> map;
	/**
	 * Rows keyed by "classID" and "className", in the order the server returned them.
	 */
	private ArrayList<HashMap<String, Object>> list;
	private ChooseClassAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_class);
		initView();
		initData();
	}

	private void initView() {
		TextView textView = (TextView) findViewById(R.id.title_textView);
		textView.setText("选择班级");
		RelativeLayout fanhui_rl = (RelativeLayout) findViewById(R.id.fanhui_rl);
		fanhui_rl.setOnClickListener(this);
		classLst = (XListView) findViewById(R.id.classLst);
		classLst.setPullRefreshEnable(false);
		classLst.setPullRefreshEnable(false);

		TextView save = (TextView) findViewById(R.id.save);
		save.setVisibility(View.VISIBLE);
		save.setVisibility(View.GONE);
		classLst.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// XListView positions count its header row, so tapped position 1 is list index 0.
				String classID = list.get(position - 1).get("classID").toString();
				String className = list.get(position - 1).get("className")
						.toString();
				HaveStudent(classID, className);
			}
		});
	}

	/**
	 * Asks for the class's students only to learn whether any exist. The returned array itself is
	 * not kept, and FindStudentActivity receives just the ID and name.
	 */
	private void HaveStudent(final String classID, final String className) {
		RequestParams params = new RequestParams();
		params.put("classID", classID);
		params.put("pageNo", pageNo);
		params.put("pageSize", "999");
		HttpUtil.startHttp(this,
				"http://203.0.113.10:8080/weishi/action//organization/classStudent", params,
				new HttpUtil.HttpCallBack() {

					@Override
					public void onOk(JSONObject obj) {

						final String code = obj.optString("code");
						final String message = obj.optString("msg");
						final JSONArray data = obj.optJSONArray("data");

						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// Only a success code with a non-empty array opens the student
								// screen; success with a missing or empty array shows a toast
								// instead.
								if (code.equals("0")) {
									if(data != null && data.length()>0){
										Intent intent = new Intent(
												ChooseClassActivity.this,
												FindStudentActivity.class);
										intent.putExtra("classID", classID);
										intent.putExtra("className", className);
										startActivity(intent);
									}else{
										ToastUtil.MyToast(ChooseClassActivity.this, "该班级没有学生");
									}
								} else if (code.equals("-999")) {
									toLogin();
								} else {
									ToastUtil.MyToast(
											ChooseClassActivity.this, message);
									
									
								}
							}
						});

					}

					@Override
					public void onFail() {

					}
				});
	}

	/**
	 * Shows a non-cancelable loading dialog, then requests the classes and turns each JSON
	 * object's "id" and "name" into a row of list. The dialog is closed on success, on an error
	 * code other than "-999", and on transport failure.
	 */
	private void initData() {
		list = new ArrayList<HashMap<String, Object>>();

		// -------加进度条------
		final Dialog progressDialog = new Dialog(ChooseClassActivity.this,
				R.style.progress_dialog);
		progressDialog.setContentView(R.layout.mydialog);
		progressDialog.setCancelable(false);
		progressDialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		TextView msg = (TextView) progressDialog
				.findViewById(R.id.id_tv_loadingmsg);
		msg.setText("数据加载中...");
		progressDialog.show();

		RequestParams params = new RequestParams();

		// The app-wide agent ID is sent as the school ID.
		params.put("schoolID", MyApplication.getInstance().getAgentID());
		params.put("pageNo", pageNo);
		// One page of up to 999 classes is requested, and load-more is switched off once they are
		// shown, so no further page is ever fetched.
		params.put("pageSize", 999);

		HttpUtil.startHttp(this,
				"http://203.0.113.10:8080/weishi/action//teacher/myClass", params,
				new HttpUtil.HttpCallBack() {

					@Override
					public void onOk(JSONObject obj) {

						final String code = obj.optString("code");
						final String message = obj.optString("msg");
						final JSONArray data = obj.optJSONArray("data");
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								if (code.equals("0")) {

									progressDialog.dismiss();
									if (data != null) {

										for (int i = 0; i < data.length(); i++) {

											map = new HashMap<String, Object>();
											JSONObject object = data.optJSONObject(i);
											// optString returns a default instead of throwing, so
											// an object lacking "id" or "name" still becomes a
											// row.
											String id = object.optString("id");
											String name = object.optString("name");

											map.put("className", name);
											map.put("classID", id);

											list.add(map);

										}
										// The adapter is created only here, after list is filled;
										// if data is null, no adapter is set and the list stays
										// blank.
										adapter = new ChooseClassAdapter(ChooseClassActivity.this, list);
										classLst.setAdapter(adapter);
										adapter.notifyDataSetChanged();
										classLst.setPullLoadEnable(false);
									}

								} else if (code.equals("-999")) {
									toLogin();
								} else {
									progressDialog.dismiss();
									ToastUtil.MyToast(
											ChooseClassActivity.this, message);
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
		// Only fanhui_rl is given this listener in initView; both cases simply close the screen.
		switch (v.getId()) {

		case R.id.cancle:
			finish();
			break;
		case R.id.fanhui_rl:
			finish();
			break;
		default:
			break;

		}
	}

}
