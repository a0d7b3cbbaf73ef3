/*
 * Shows one student's attendance history as a list. The student ID comes from the fragment
 * arguments, and initData requests the first page of type "2" records for that student. Each
 * returned record becomes a map of display fields that AttendanceAdapter renders. initView must
 * run before initData, because it sets studentID and mListView, which initData's request and
 * callback use. Tapping a row opens a detail screen chosen by that row's type. Pull-to-refresh and
 * load-more are both turned off, so only the first page is ever shown.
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

public class FragmentHistory4 extends Base2Fragment implements View.OnClickListener {

	private FragmentActivity activity;
	/**
	 * Rows shown by the list, one map per attendance record with keys such as "attentTime",
	 * "type", "id" and "patrolID"; the click handler reads it by list position.
	 */
	private ArrayList<HashMap<String,Object>> lstImageItem;
	private HashMap<String,Object> map;
	private AttendanceAdapter adapter;
	private XListView mListView;
	private String studentID;
	/**
	 * Sent as the page number; nothing in this class changes it, so every request asks for page 1.
	 */
	private int pageNo=1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_attendance, container,false);
		activity=getActivity();

		initView(view);
		initData();
		return view;
	}

	private void initView(View view) {
		// The fragment must be created with a "studentID" argument; a missing bundle or entry ends
		// in a NullPointerException here, because get and toString are called on the results
		// directly.
		studentID=getArguments().get("studentID").toString();
		mListView = (XListView) view.findViewById(R.id.attendance_listview_history);
		mListView.setPullRefreshEnable(false);
		mListView.setPullLoadEnable(false);
		// Positions are shifted by one because position 0 belongs to the list's header row, so row
		// n of lstImageItem sits at position n+1. A row whose attentTime is empty, which optString
		// gives when the record had no createTime, ignores the tap.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {//点击时进入详情
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				//若不是正常数据点击无效
				if(!lstImageItem.get(position-1).get("attentTime").toString().isEmpty())
				{
					// Type "2" opens CheckStudentDetailActivity with the patrol ID, type "1" does
					// nothing, and every other type opens AttendanceDetailActivity with type "3";
					// for example a row with type "4" and id "17" launches
					// AttendanceDetailActivity with id "17".
					if(lstImageItem.get(position-1).get("type").equals("2"))
					{
						Intent intent=new Intent(activity,CheckStudentDetailActivity.class);
						intent.putExtra("id",lstImageItem.get(position-1).get("id").toString());
						intent.putExtra("type","2");
						intent.putExtra("studentID",studentID);
						intent.putExtra("patrolID",lstImageItem.get(position-1).get("patrolID").toString());
						startActivity(intent);
					}else if(!lstImageItem.get(position-1).get("type").equals("1"))
					{
						Intent intent=new Intent(activity,AttendanceDetailActivity.class);
						intent.putExtra("id",lstImageItem.get(position-1).get("id").toString());
						intent.putExtra("type","3");
						startActivity(intent);
					}
				}
			}
		});
	}

	@SuppressWarnings("unchecked")
	private void initData() {
		lstImageItem = new ArrayList<HashMap<String,Object>>();
		// The loading dialog cannot be cancelled by the user, so it stays up until a callback
		// branch or onFail dismisses it.
		final Dialog progressDialog = new Dialog(activity, R.style.progress_dialog);
		progressDialog.setContentView(R.layout.mydialog);
		progressDialog.setCancelable(false);
		progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		TextView msg = (TextView) progressDialog.findViewById(R.id.id_tv_loadingmsg);
		msg.setText("数据加载中...");
		progressDialog.show();
		RequestParams params = new RequestParams();
		params.put("studentID", studentID);
		params.put("type", "2");
		params.put("pageNo", pageNo);
		// A page size of 10 matches the threshold tested when the answer arrives.
		params.put("pageSize", "10");
		HttpUtil.startHttp(activity, "http://203.0.113.7:8080/weishi/action//organization/attentByStudent", params, new HttpUtil.HttpCallBack() {
			@Override
			public void onOk(JSONObject obj) {
				final String code = obj.optString("code");// 返回码
				final String message = obj.optString("msg");// 提示信息
				final JSONArray data = obj.optJSONArray("data");
				// The list and dialog are changed inside runOnUiThread, so view updates happen on
				// the main thread whichever thread delivers onOk.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (code.equals("0")) {
							progressDialog.dismiss();
							if (data != null) {
								// A page shorter than the page size means there is nothing more to
								// load; for example, 7 records turn load-more off, though initView
								// has already turned it off.
								if (data.length() < 10) {
									mListView.setPullLoadEnable(false);
								}
								for (int i = 0; i < data.length(); i++) {
									// A fresh map for each record keeps the rows distinct even
									// though the map field is reused; createTime is stored under
									// "attentTime", the key the click handler tests.
									map = new HashMap<String, Object>();
									JSONObject jsonItem = data.optJSONObject(i);
									String createTime = jsonItem.optString("createTime");// 创建时间(考勤时间)
									String id = jsonItem.optString("id");// 数据ID
									String address = jsonItem.optString("address");// 考勤地点
									String name = jsonItem.optString("name");// 学生姓名
									String type = jsonItem.optString("type");// 考勤类型
									String teacherName = jsonItem.optString("teacherName");// 老师名字
									String avatar = jsonItem.optString("avatar");
									String patrolID = jsonItem.optString("patrolID");// 巡检ID
									String isinschool = jsonItem.optString("isinschool");// 是否在校

									map.put("teacherName", teacherName);
									map.put("attentTime", createTime);
									map.put("id", id);
									map.put("patrolID", patrolID);
									map.put("attentAddress", address);
									map.put("name", name);
									map.put("avatar", avatar);
									map.put("type", type);
									map.put("studentID", studentID);
									map.put("isinschool", isinschool);
									lstImageItem.add(map);
								}
								// The adapter is built over the filled list after the loop, so all
								// rows appear at once.
								adapter = new AttendanceAdapter(activity,lstImageItem);
								mListView.setAdapter(adapter);
								adapter.notifyDataSetChanged();
							}
						}else if(code.equals("-999")) {
							// Code "-999" dismisses both this dialog and DialogUtil's dialog, then
							// opens LoginActivity.
							progressDialog.dismiss();
							DialogUtil.dismissDialog();
							ToastUtil.MyToast(activity, "请登录");
							// 跳转到登陆页面
							Intent intent = new Intent(activity,LoginActivity.class);
							startActivity(intent);
						}else 
						{
							// Any other code shows the server's msg text as a toast.
							progressDialog.dismiss();
							ToastUtil.MyToast(activity,message);
						}
					}
				});
			}

			@Override
			public void onFail() {
				// On a failed request only the dialog is dismissed, and the list stays empty.
				progressDialog.dismiss();
			}

		});
	}


	@Override
	public void onClick(View v) {

	}
}
