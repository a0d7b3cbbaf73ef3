/*
 * Lists one student's attendance records of type 3 from the attentByStudent endpoint, loaded once
 * per view creation. initView reads the student ID and wires row taps. initData then blocks the
 * screen with a progress dialog, requests the first page and, on success, rebuilds the list from
 * the JSON array. Tapping a row with a time opens the roll-call detail for type 2 records. Type 1
 * records ignore taps, and every other record opens the attendance detail as type 3.
 */
package com.bralevo.guard.android.teacher.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.bralevo.guard.android.teacher.R;
import com.bralevo.guard.android.teacher.activity.AttendanceDetailActivity;
import com.bralevo.guard.android.teacher.activity.CheckStudentDetailActivity;
import com.bralevo.guard.android.teacher.activity.LoginActivity;
import com.bralevo.guard.android.teacher.adapter.AttendanceAdapter;
import com.bralevo.guard.android.teacher.utils.DialogUtil;
import com.bralevo.guard.android.teacher.utils.HttpUtil;
import com.bralevo.guard.android.teacher.utils.ToastUtil;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;

import me.maxwin.view.XListView;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentHistory3 extends Base2Fragment implements View.OnClickListener {
	/**
	 * Replaced by a fresh empty list at the start of each load and filled as records are parsed;
	 * the adapter is rebuilt around it.
	 */
	private ArrayList<HashMap<String, Object>> lstImageItem;// 数据源
	private FragmentActivity activity;
	private AttendanceAdapter adapter;
	private XListView mListView;
	/**
	 * Scratch map for the row being parsed; each record gets a new instance.
	 */
	private HashMap<String, Object> map;
	/**
	 * Sent as pageNo alongside a pageSize of 10.
	 */
	private int pageNo = 1;
	private String studentID;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_attendance, container, false);
		activity = getActivity();
		initView(view);
		initData();
		return view;
	}

	private void initView(View view) {
		Bundle bundle = getArguments();
		// The studentID argument must be present, since toString is called on the result of get.
		studentID = bundle.get("studentID").toString();
		mListView = (XListView) view.findViewById(R.id.attendance_listview_history);
		mListView.setPullRefreshEnable(false);
		// Both pull gestures are off, so loads happen only when the view is created.
		mListView.setPullLoadEnable(false);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
				// The position counts the header row, so data row n is at position n + 1. Rows
				// with an empty attentTime ignore taps. Type 2 opens the roll-call detail, type 1
				// does nothing, and any other type opens the attendance detail with type fixed to
				// "3" rather than the row's own type.
				if (!lstImageItem.get(position - 1).get("attentTime").toString().isEmpty()) {
					if (lstImageItem.get(position - 1).get("type").equals("2")) {// 点名
						Intent intent = new Intent(getActivity(), CheckStudentDetailActivity.class);
						intent.putExtra("id", lstImageItem.get(position - 1).get("id").toString());
						intent.putExtra("type", "2");
						startActivity(intent);
					} else if (!lstImageItem.get(position - 1).get("type").equals("1")) {
						Intent intent = new Intent(getActivity(), AttendanceDetailActivity.class);
						intent.putExtra("id", lstImageItem.get(position - 1).get("id").toString());
						intent.putExtra("type", "3");
						startActivity(intent);
					}
				}
			}
		});
	}

	private void initData() {
		lstImageItem = new ArrayList<HashMap<String, Object>>();
		// getActivity() here and activity in the callback name the same host while attached, since
		// activity is set from getActivity() in onCreateView.
		final Dialog progressDialog = new Dialog(getActivity(), R.style.progress_dialog);
		progressDialog.setContentView(R.layout.mydialog);
		progressDialog.setCancelable(false);
		progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		TextView msg = (TextView) progressDialog.findViewById(R.id.id_tv_loadingmsg);
		msg.setText("数据加载中...");
		progressDialog.show();
		RequestParams params = new RequestParams();
		params.put("studentID", studentID);
		// Type 3 is the filter sent to the endpoint; the sibling fragments send -1 and 1.
		params.put("type", "3");
		params.put("pageNo", pageNo);
		params.put("pageSize", "10");
		HttpUtil.startHttp(getActivity(), "http://203.0.113.10:8080/weishi/action//organization/attentByStudent",
				params, new HttpUtil.HttpCallBack() {
			@Override
			public void onOk(JSONObject obj) {
				final String code = obj.optString("code");
				final String message = obj.optString("msg");
				final JSONArray data = obj.optJSONArray("data");
				// View work is posted through runOnUiThread so it runs on the main thread.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Code 0 is success, -999 opens LoginActivity, and any other code shows
						// the server's msg as a toast. The dialog is closed in every branch.
						if (code.equals("0")) {
							progressDialog.dismiss();
							// A null data array leaves the list untouched. An empty array installs
							// an adapter over an empty list, because there is no empty-state view.
							if (data != null) {
								if (data.length() < 10) {
									mListView.setPullLoadEnable(false);
								}
								JSONObject item;
								for (int i = 0; i < data.length(); i++) {
									map = new HashMap<String, Object>();
									item = data.optJSONObject(i);
									// optString returns an empty string for missing keys, so every
									// row has all keys plus the fragment's studentID.
									String createTime = item.optString("createTime");
									String id = item.optString("id");
									String address = item.optString("address");
									String name = item.optString("name");
									String type = item.optString("type");
									String teacherName = item.optString("teacherName");
									String avatar = item.optString("avatar");
									String isInSchool = item.optString("isinschool");
									map.put("teacherName", teacherName);
									map.put("attentTime", createTime);
									map.put("id", id);
									map.put("attentAddress", address);
									map.put("name", name);
									map.put("avatar", avatar);
									map.put("type", type);
									map.put("studentID", studentID);
									map.put("isinschool", isInSchool);
									lstImageItem.add(map);
								}
								// Each successful load builds a new adapter instead of updating
								// the old one.
								adapter = new AttendanceAdapter(activity, lstImageItem);
								mListView.setAdapter(adapter);
								adapter.notifyDataSetChanged();
							}
						} else if (code.equals("-999")) {
							progressDialog.dismiss();
							ToastUtil.MyToast(activity, "请登录");
							// 返回登录界面
							Intent login = new Intent(activity, LoginActivity.class);
							startActivity(login);
						} else {
							progressDialog.dismiss();
							ToastUtil.MyToast(activity, message);
						}
					}
				});
			}

			@Override
			public void onFail() {
				// Failure only closes the dialog; the list keeps its current rows.
				progressDialog.dismiss();
			}
		});
	}

	/**
	 * Required by View.OnClickListener; it does nothing, and no view here is given this listener.
	 */
	@Override
	public void onClick(View v) {
	}
}
