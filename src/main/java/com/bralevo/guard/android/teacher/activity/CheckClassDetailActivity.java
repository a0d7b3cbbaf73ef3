/*
 * Shows one patrol record, given by the "patrolId" extra: the teacher, address, time, expected and
 * actual counts, and a list of students. initData fetches the record, fills the header views, and
 * builds a list of maps for CheckClassDetailAdapter. Tapping a student opens
 * CheckStudentDetailActivity. That screen sends "dataUpdate.broadcast.action" when a student's
 * state changed. The receiver registered in onCreate catches it and calls initData again, so the
 * list refreshes after the return. onDestroy unregisters the receiver.
 */
package com.bralevo.guard.android.teacher.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralevo.guard.android.teacher.R;
import com.bralevo.guard.android.teacher.adapter.CheckClassDetailAdapter;
import com.bralevo.guard.android.teacher.framework.AppManager;
import com.bralevo.guard.android.teacher.ui.UIFragmentActivity;
import com.bralevo.guard.android.teacher.utils.HttpUtil;
import com.bralevo.guard.android.teacher.utils.ToastUtil;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class CheckClassDetailActivity extends UIFragmentActivity implements View.OnClickListener {

	private ListView lst;
	private String patrolId;
	private HashMap<String ,Object> map;
	private ArrayList<HashMap<String, Object>> lists;
	/**
	 * Holds this activity so that the anonymous listeners and callbacks can use it as a Context.
	 */
	private CheckClassDetailActivity mContext;
	private TextView tv_agent, tv_time, teacher_name;
	private TextView tv_studentCount;
	private TextView tv_attentCount;
	private TextView tv_absence;
	/**
	 * Any "dataUpdate.broadcast.action" broadcast reloads the whole patrol from the server while
	 * this activity is registered.
	 */
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent thisIntent) {
			// 这个监听从发广播那边接受消息
			initData();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_class_detail);
		AppManager.getAppManager().addActivity(this);
		//动态注册filter和BroadcastReceiver
		IntentFilter intentFilter = new IntentFilter("dataUpdate.broadcast.action");
		// Registered here and unregistered in onDestroy; the two calls must stay paired.
		registerReceiver(broadcastReceiver, intentFilter);
		mContext=this;
		initView();
		initData();
	}

	private void initView() {
		Intent intent = getIntent();
		// Read before initData runs, because it is the only request parameter. It is kept so it
		// can be passed on to the student screen.
		patrolId = intent.getStringExtra("patrolId");

		TextView title_text = (TextView) findViewById(R.id.title_textView);
		title_text.setText("安全巡视");
		RelativeLayout fanhui_rl = (RelativeLayout) findViewById(R.id.fanhui_rl);
		fanhui_rl.setOnClickListener(this);
		teacher_name = (TextView) findViewById(R.id.teacher_name);
		tv_studentCount = (TextView) findViewById(R.id.shouldnum);
		tv_attentCount = (TextView) findViewById(R.id.realnum);
		tv_absence = (TextView) findViewById(R.id.absence);
		tv_time = (TextView) findViewById(R.id.time);
		tv_agent = (TextView) findViewById(R.id.agent);

		lst = (ListView) findViewById(R.id.check_class_detail_lst);

		// Reads the tapped row's map by position. This relies on lists being the same list the
		// current adapter shows.
		lst.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String workAttentID = lists.get(position).get("workAttentID").toString();
				String studentID = lists.get(position).get("id").toString();
				String type = lists.get(position).get("type").toString();
				String isinschool = lists.get(position).get("isinschool").toString();
				Log.d(getClass().getSimpleName(), "________isinschool的状态是：" + isinschool);
				Intent intent = new Intent(mContext, CheckStudentDetailActivity.class);
				// The presence of "from" is what enables the in-school toggle on
				// CheckStudentDetailActivity; its value is not checked there.
				intent.putExtra("from", CheckClassDetailActivity.class.getName());
				intent.putExtra("id", workAttentID);
				intent.putExtra("studentID",studentID);
				intent.putExtra("type", type);
				intent.putExtra("patrolID", patrolId);
				intent.putExtra("isinschool", isinschool);
				startActivity(intent);
			}
		});

	}

	private void initData() {
		// A fresh list on every call, so a reload replaces the rows instead of adding duplicates.
		// The adapter is rebuilt below to use it.
		lists = new ArrayList<HashMap<String,Object>>();

		// Non-cancelable loading dialog with a transparent window background. It closes on
		// success, on an error code, or on onFail.
		final Dialog progressDialog = new Dialog(this, R.style.progress_dialog);
		progressDialog.setContentView(R.layout.mydialog);
		progressDialog.setCancelable(false);
		progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		TextView msg = (TextView) progressDialog.findViewById(R.id.id_tv_loadingmsg);
		msg.setText("数据加载中...");
		progressDialog.show();


		RequestParams params = new RequestParams();
		System.out.println("patrolID" + patrolId);
		params.put("patrolID", patrolId);
		HttpUtil.startHttp(this, "http://203.0.113.1:8080/weishi/action//organization/patrolDetail", params, new HttpUtil.HttpCallBack() {
			@Override
			public void onOk(JSONObject obj) {
				Log.d(getClass().getSimpleName(), "___----------------------------------__/organization/patrolDetail___获得的完整数据是：" + obj);
				final String code = obj.optString("code");
				final String message = obj.optString("msg");
				final JSONObject data = obj.optJSONObject("data");
				// Views may only be touched on the UI thread, so the response is handled in this
				// runnable.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(code.equals("0")){
							progressDialog.dismiss();
							JSONArray studentlist = data.optJSONArray("studentlist");
							String shouldnum = data.optString("shouldnum");
							String address = data.optString("address");
							tv_agent.setText(address);
							String createTime = data.optString("createTime");
							tv_time.setText(createTime);
							String realnum = data.optString("realnum");
							String teacherName = data.optString("teacher_name");
							teacher_name.setText(teacherName);
							tv_studentCount.setText(shouldnum);
							tv_attentCount.setText(realnum);
							// The absent count is derived here, not read from the server. For
							// example, shouldnum "30" and realnum "27" give 3.
							int s = Integer.parseInt(shouldnum)-Integer.parseInt(realnum);
							tv_absence.setText(s+"");
							// Each student becomes a map whose keys match what the click handler
							// reads and what the adapter is given.
							for(int i =0;i< studentlist.length();i++){
								map = new HashMap<String, Object>();
								JSONObject item = studentlist.optJSONObject(i);
								String phone = item.optString("phone");
								String workAttentID = item.optString("workAttentID");
								// The server's "student_id" is stored under "id". The click
								// handler passes it on as "studentID".
								String id = item.optString("student_id");
								Log.d(getClass().getSimpleName(), "________item.optString(id)的状态是："+id);
								Log.d(getClass().getSimpleName(), "________item.optString(id)的状态是："+id);
								Log.d(getClass().getSimpleName(), "________item.optString(id)的状态是："+id);
								String avatar = item.optString("avatar");
								String name = item.optString("name");
								String type = item.optString("type");
								String isinschool = item.optString("isinschool");
								map.put("id", id);
								map.put("avatar", avatar);
								map.put("name", name);
								map.put("type", type);
								map.put("isinschool", isinschool);
								map.put("phone", phone);
								map.put("workAttentID", workAttentID);
								lists.add(map);
							}

							// A new adapter is set on each load, which replaces whatever the list
							// showed before.
							CheckClassDetailAdapter adapter = new CheckClassDetailAdapter(mContext, lists);
							lst.setAdapter(adapter);
							adapter.notifyDataSetChanged();

						}else if(code.equals("-999")){
							toLogin();
						}else{
							progressDialog.dismiss();
							ToastUtil.MyToast(CheckClassDetailActivity.this, message);
						}
					}
				});
			}

			@Override
			public void onFail() {
				// On a network failure the dialog closes and the current contents stay on screen.
				progressDialog.dismiss();
			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registerReceiver call in onCreate, so no broadcast reaches this activity
		// after it is destroyed.
		unregisterReceiver(broadcastReceiver);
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
