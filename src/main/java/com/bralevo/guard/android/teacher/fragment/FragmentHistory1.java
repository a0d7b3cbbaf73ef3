/*
 * Shows one student's attendance history in a list, loading records from the attentByStudent
 * endpoint with type -1. A load runs when the view is built, each time the fragment becomes
 * visible after being hidden, and whenever the kaoqin.dataUpdate.broadcast.action broadcast
 * arrives. This lets records added elsewhere show up without a manual refresh. Tapping a row opens
 * the roll-call or the attendance detail screen, depending on the row's type. The add button
 * passes the student and class on to AddAttendanceActivity.
 */
package com.bralevo.guard.android.teacher.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralevo.guard.android.teacher.R;
import com.bralevo.guard.android.teacher.activity.AddAttendanceActivity;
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

public class FragmentHistory1 extends Base2Fragment implements View.OnClickListener {
	/**
	 * Each map holds the strings parsed from one record, keyed by attentTime, id, patrolID, type
	 * and so on. It stays null until a load returns at least one record.
	 */
	private ArrayList<HashMap<String, Object>> lstImageItem;// 数据源
	private FragmentActivity activity;
	private AttendanceAdapter adapter;
	private XListView mListView;
	/**
	 * Scratch map for the row being parsed; each record gets a fresh instance before it is added.
	 */
	private HashMap<String, Object> map;
	/**
	 * studentID and studentName are required arguments; classID and className are optional and
	 * stay null when the arguments lack them.
	 */
	private String studentID, classID, studentName, className;
	private int pageNo = 1;
	/**
	 * Last value passed to onHiddenChanged: true while hidden.
	 */
	private boolean hidden;
	/**
	 * Empty-state layout, shown instead of the list when a successful load returns no records.
	 */
	private LinearLayout ll_no;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_attendance, container, false);
		activity = getActivity();
		// The receiver is registered for each view created and unregistered in onDestroyView, so
		// the two calls stay paired when the view is recreated.
		IntentFilter filter = new IntentFilter("kaoqin.dataUpdate.broadcast.action");
		activity.registerReceiver(broadcastReceiver, filter);
		// initView must run first, because it reads studentID from the arguments and initData
		// sends it with the request.
		initView(view);
		initData();
		return view;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// 隐藏的时候hidden=true
		// 显示的时候hidden=false
		this.hidden = hidden;// 获取fragment是否隐藏
		// Only the change to visible reloads; hiding just records the state.
		if (!hidden)// 显示的时候调用刷新数据
			initData();
	}

	private void initView(View view) {
		Bundle bundle = getArguments();
		// Both keys must be present, because get returns null for a missing key and toString would
		// then throw.
		studentID = bundle.get("studentID").toString();
		studentName = bundle.get("studentName").toString();
		if (bundle.containsKey("classID"))
			classID = bundle.get("classID").toString();
		if (bundle.containsKey("className"))
			className = bundle.get("className").toString();
		ll_no = (LinearLayout) view.findViewById(R.id.ll_no);
		TextView add = (TextView) view.findViewById(R.id.add);
		add.setOnClickListener(this);
		mListView = (XListView) view.findViewById(R.id.attendance_listview_history);
		// Pull-to-refresh and load-more are both off, so reloads come only from onCreateView,
		// onHiddenChanged and the broadcast receiver.
		mListView.setPullRefreshEnable(false);
		mListView.setPullLoadEnable(false);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
				// The position counts the list's header row, so data row n sits at position n + 1.
				// Type 2 rows open the roll-call detail with their id and patrolID. Other rows
				// open the attendance detail only when attentTime is non-empty; otherwise a tap
				// does nothing.
				if (lstImageItem.get(position - 1).get("type").equals("2")) {// 点名
					Intent intent = new Intent(activity, CheckStudentDetailActivity.class);
					intent.putExtra("id", lstImageItem.get(position - 1).get("id").toString());
					intent.putExtra("type", "2");
					intent.putExtra("studentID", studentID);
					intent.putExtra("patrolID", lstImageItem.get(position - 1).get("patrolID").toString());
					startActivity(intent);
				} else {
					if (!lstImageItem.get(position - 1).get("attentTime").toString().isEmpty()) {
						Intent intent = new Intent(activity, AttendanceDetailActivity.class);
						intent.putExtra("id", lstImageItem.get(position - 1).get("id").toString());
						intent.putExtra("type", lstImageItem.get(position - 1).get("type").toString());
						startActivity(intent);
					}
				}
			}
		});
	}

	private void initData() {
		// Each load fills its own list, which the rows read only once its answer has arrived.
		final ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
		// This non-cancelable dialog stays up until the callback dismisses it, which happens on
		// every outcome: success, login required, error message or failure.
		final Dialog progressDialog = new Dialog(activity, R.style.progress_dialog);
		progressDialog.setContentView(R.layout.mydialog);
		progressDialog.setCancelable(false);
		progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		TextView msg = (TextView) progressDialog.findViewById(R.id.id_tv_loadingmsg);
		msg.setText("数据加载中...");
		progressDialog.show();
		RequestParams params = new RequestParams();
		params.put("studentID", studentID);
		// Type -1 is sent here; the sibling fragments send 1 and 3 to the same endpoint.
		params.put("type", "-1");
		params.put("pageNo", pageNo);
		params.put("pageSize", "10");
		HttpUtil.startHttp(activity, "http://203.0.113.10:8080/weishi/action//organization/attentByStudent", params,
				new HttpUtil.HttpCallBack() {
			@Override
			public void onOk(JSONObject obj) {
				final String code = obj.optString("code");
				final String message = obj.optString("msg");
				final JSONArray data = obj.optJSONArray("data");
				// All view changes are posted through runOnUiThread, so they run on the main
				// thread whichever thread delivers the callback.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Code 0 is success. Code -999 sends the user to LoginActivity. Any other
						// code shows the server's msg as a toast.
						if (code.equals("0")) {
							progressDialog.dismiss();
							if (data != null && data.length() > 0) {
								// The field switches to this load's list only when records
								// arrived, so an empty answer keeps the previous rows in
								// lstImageItem while the empty-state view hides the list.
								lstImageItem = items;
								ll_no.setVisibility(View.GONE);
								mListView.setVisibility(View.VISIBLE);
								if (data.length() < 10) {
									mListView.setPullLoadEnable(false);
								}
								JSONObject item;
								for (int i = 0; i < data.length(); i++) {
									map = new HashMap<String, Object>();
									item = data.optJSONObject(i);
									// optString returns an empty string for a missing key, so
									// every row carries all keys; studentID is copied into each
									// row from the arguments.
									String createTime = item.optString("createTime");
									String id = item.optString("id");
									String address = item.optString("address");
									String name = item.optString("name");
									String type = item.optString("type");
									String teacherName = item.optString("teacherName");
									String avatar = item.optString("avatar");
									String patrolID = item.optString("patrolID");
									String isInSchool = item.optString("isinschool");
									map.put("attentTime", createTime);
									map.put("teacherName", teacherName);
									map.put("id", id);
									map.put("patrolID", patrolID);
									map.put("attentAddress", address);
									map.put("name", name);
									map.put("avatar", avatar);
									map.put("type", type);
									map.put("studentID", studentID);
									map.put("isinschool", isInSchool);
									lstImageItem.add(map);
								}

								// A new adapter is built on each successful load rather than
								// updating the old one.
								adapter = new AttendanceAdapter(activity, lstImageItem);
								mListView.setAdapter(adapter);
								adapter.notifyDataSetChanged();
							} else {
								ll_no.setVisibility(View.VISIBLE);
								mListView.setVisibility(View.GONE);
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
				progressDialog.dismiss();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add:
			// Add works only when classID came in the arguments; otherwise the tap is ignored.
			if (!TextUtils.isEmpty(classID)) {
				Intent intent = new Intent(activity, AddAttendanceActivity.class);
				intent.putExtra("studentID", studentID);
				intent.putExtra("studentName", studentName);
				intent.putExtra("classID", classID);
				intent.putExtra("className", className);
				startActivity(intent);
			}
			break;
		}
	}

	/**
	 * Any broadcast with the action registered in onCreateView reloads the list.
	 */
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			initData();
		}
	};

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Uses the activity captured in onCreateView, the same one the receiver was registered
		// with.
		activity.unregisterReceiver(broadcastReceiver);
	}
}
