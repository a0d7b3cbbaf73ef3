/*
 * Shows one class's attendance for a date: the student list plus counts of all, attended and
 * absent students, fetched from the server in a single page of up to 100 rows. initData builds a
 * fresh row list and sends the class ID, date string, page number and page size. On code "0" it
 * fills the three counters and rebuilds the list adapter on the UI thread. onClick later filters
 * that same row list to show either all students or only the absent ones. A reload runs on create
 * with an empty date, on every data-update broadcast, and whenever a started activity returns an
 * Intent, whose "date" extra is then used. The receiver is registered in onCreate and unregistered
 * in onDestroy, so the two calls must stay paired.
 */
package com.bralevo.guard.android.teacher.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralevo.guard.android.teacher.R;
import com.bralevo.guard.android.teacher.adapter.ClassAttendanceAdapter;
import com.bralevo.guard.android.teacher.framework.AppManager;
import com.bralevo.guard.android.teacher.qr_codescan.MipcaActivityCapture;
import com.bralevo.guard.android.teacher.ui.UIFragmentActivity;
import com.bralevo.guard.android.teacher.utils.HttpUtil;
import com.bralevo.guard.android.teacher.utils.ToastUtil;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClassAttendanceActivity extends UIFragmentActivity implements View.OnClickListener {
	private ClassAttendanceAdapter adapter;

	private TextView title_text;

	private ImageView rili;

	/**
	 * Set to this in onCreate before initView and initData run; used as the Context for adapters
	 * and intents.
	 */
	private ClassAttendanceActivity mContext;
	final Calendar c = Calendar.getInstance();

	private TextView textview_totalnum;
	private ListView lst;
	private TextView textview_absencenum;
	/**
	 * Scratch reference for the response loop; each student gets a newly created HashMap, so rows
	 * never share a map.
	 */
	private HashMap<String, Object> map;
	private TextView tv_attentCount;
	private TextView tv_studentCount;
	private TextView tv_absence;
	private String className;
	private String classID;

	/**
	 * Stays 1 in this class, so every request asks only for the first page of up to 100 students.
	 */
	private int pageNo = 1;
	private TextView time;
	/**
	 * Filtered view built on each absence tap; it holds the same map objects as lstImageItem, not
	 * copies.
	 */
	private ArrayList<HashMap<String, Object>> absenceLst;
	/**
	 * All rows from the latest response; replaced by a new list at the start of each initData so
	 * rows from an earlier date never mix in.
	 */
	private ArrayList<HashMap<String, Object>> lstImageItem;

	/**
	 * Reloads with an empty date string, the same request as the first load, not the date last
	 * picked.
	 */
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context arg0, Intent arg1) {
			//收到广播后做的事情
			initData("");
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_class_attendance);
		// 将当前界面添加到类对象栈中
		// 注册一个广播 接收者 动态注册广播
		AppManager.getAppManager().addActivity(this);
		// The action string must match the one senders broadcast, or updates never arrive here.
		IntentFilter filter = new IntentFilter("kaoqin.dataUpdate.broadcast.action");
		registerReceiver(broadcastReceiver, filter);
		mContext = this;
		// Must run before initData, because the response callback writes to the counter views and
		// the list view found in initView.
		initView();
		initData("");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in onCreate; without it the receiver stays registered after
		// the activity is gone.
		unregisterReceiver(broadcastReceiver);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * date is sent as dateStr: "" on the first load and on broadcasts, or the "date" extra
	 * returned to onActivityResult.
	 */
	private void initData(CharSequence date) {
		Log.d(getClass().getSimpleName(), "initData(Date)使用的date数据是：-------------" + date);
		classID = getIntent().getStringExtra("classID");
		lstImageItem = new ArrayList<HashMap<String, Object>>();
		// adapter is null only before the first successful response; on later reloads this clears
		// the visible list and sets the counters to "0" while the request runs.
		if (adapter != null) {
			adapter = new ClassAttendanceAdapter(mContext, lstImageItem);
			lst.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			tv_studentCount.setText("0");
			tv_attentCount.setText("0");
			tv_absence.setText("0");
		}
		// Modal loading dialog that the user cannot cancel; it is dismissed on success, on error
		// codes other than "-999", and in onFail.
		final Dialog progressDialog = new Dialog(this, R.style.progress_dialog);
		progressDialog.setContentView(R.layout.mydialog);
		progressDialog.setCancelable(false);
		progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		TextView msg = (TextView) progressDialog.findViewById(R.id.id_tv_loadingmsg);
		msg.setText("数据加载中...");
		progressDialog.show();
		RequestParams params = new RequestParams();
		params.put("classID", classID);
		params.put("dateStr", date);
		params.put("pageNo", pageNo);
		params.put("pageSize", "100");
		// The view updates are posted with runOnUiThread, so they run on the UI thread whatever
		// thread onOk arrives on.
		HttpUtil.startHttp(this, "http://203.0.113.10:8080/weishi/action//organization/attentByClass", params,
				new HttpUtil.HttpCallBack() {

			@Override
			public void onOk(final JSONObject obj) {
				// optString returns "" for a missing key, so the later code.equals calls never run
				// on null.
				final String code = obj.optString("code");
				final String message = obj.optString("msg");
				final JSONObject data = obj.optJSONObject("data");
				runOnUiThread(new Runnable() {
					public void run() {
						// "0" is success, "-999" sends the user to login, "-3" shows the message
						// and finishes via AppManager, and any other code only shows the message.
						if (code.equals("0")) {
							progressDialog.dismiss();
							// The counters come straight from allCount, attentCount and
							// noAttentCount in the response; they are not counted from the list.
							JSONArray studentlist = data.optJSONArray("studentlist");
							tv_studentCount.setText(data.optString("allCount"));
							tv_attentCount.setText(data.optString("attentCount"));
							tv_absence.setText(data.optString("noAttentCount"));

							// Each student becomes a map keyed attentAddress, id, avatar, name,
							// type and attentTime; a missing attentTime becomes "" through
							// optString, which the absence filter treats as absent.
							for (int i = 0; i < studentlist.length(); i++) {
								map = new HashMap<String, Object>();
								JSONObject item = studentlist.optJSONObject(i);
								String attentAddress = item.optString("attentAddress");
								String id = item.optString("student_id");
								String name = item.optString("name");
								String avatar = item.optString("avatar");
								String type = item.optString("type");
								String attentTime = item.optString("attentTime");
								map.put("attentAddress", attentAddress);
								map.put("id", id);
								map.put("avatar", avatar);
								map.put("name", name);
								map.put("type", type);
								map.put("attentTime", attentTime);
								lstImageItem.add(map);
							}
							// A new adapter over the full list replaces any absence filter that
							// was showing before the reload.
							adapter = new ClassAttendanceAdapter(mContext, lstImageItem);
							lst.setAdapter(adapter);
							adapter.notifyDataSetChanged();
						} else if (code.equals("-999")) {
							toLogin();
						} else if (code.equals("-3")) {
							progressDialog.dismiss();
							ToastUtil.MyToast(ClassAttendanceActivity.this, message);
							AppManager.getAppManager().finishActivity();
						} else {
							progressDialog.dismiss();
							ToastUtil.MyToast(ClassAttendanceActivity.this, message);
						}
					}
				});
			}

			@Override
			public void onFail() {
				// On failure only the dialog closes; the list and counters stay as they were
				// cleared above.
				progressDialog.dismiss();
			}
		});

	}

	// 初始化view
	private void initView() {
		// The title comes from the "ClassName" extra (capital C), while classID is read again in
		// each initData call.
		className = getIntent().getStringExtra("ClassName");
		TextView title_textView = (TextView) findViewById(R.id.title_textView);
		title_textView.setText(className);

		RelativeLayout fanhui_rl = (RelativeLayout) findViewById(R.id.fanhui_rl);
		fanhui_rl.setOnClickListener(this);
		tv_attentCount = (TextView) findViewById(R.id.attentCount);
		tv_studentCount = (TextView) findViewById(R.id.studentCount);
		tv_absence = (TextView) findViewById(R.id.absence);
		time = (TextView) findViewById(R.id.time);

		// 扫扫
		LinearLayout saosao = (LinearLayout) findViewById(R.id.saosao);
		saosao.setOnClickListener(this);
		// 开启碰碰
		LinearLayout pengpeng = (LinearLayout) findViewById(R.id.pengpeng);
		pengpeng.setOnClickListener(this);
		LinearLayout ll_absence = (LinearLayout) findViewById(R.id.ll_absence);
		ll_absence.setOnClickListener(this);

		// Today's date is shown as yyyy-MM-dd for display only; the first request still sends an
		// empty date string.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		// 获取当前时间
		Date curDate = new Date(System.currentTimeMillis());
		// 格式化时间
		String timeStr = formatter.format(curDate);
		time.setText(timeStr);

		rili = (ImageView) findViewById(R.id.rili);
		rili.setVisibility(View.VISIBLE);
		rili.setOnClickListener(this);
		title_text = (TextView) findViewById(R.id.title_textView);
		title_text.setText(className);

		// 全部人数
		LinearLayout total_studentnum = (LinearLayout) findViewById(R.id.total_studentnum);
		total_studentnum.setOnClickListener(this);
		textview_totalnum = (TextView) findViewById(R.id.textview_totalnum);
		// setFlags replaces the paint's whole flag set with only the underline flag.
		textview_totalnum.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		textview_absencenum = (TextView) findViewById(R.id.textview_absencenum);
		textview_absencenum.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

		lst = (ListView) findViewById(R.id.attendance_listview);
		// getItemAtPosition returns the map from whichever list the adapter currently holds, all
		// or absent, so a tap under the filter still opens the right student's history.
		lst.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(mContext, AttendanceHistoryActivity.class);
				HashMap<String, Object> row = (HashMap<String, Object>) parent.getItemAtPosition(position);
				String studentID = row.get("id").toString();
				String name = row.get("name").toString();
				intent.putExtra("className", className);
				intent.putExtra("classID", classID);
				intent.putExtra("studentID", studentID);
				intent.putExtra("name", name);
				startActivity(intent);
			}

		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.fanhui_rl:
				finish();
				break;
			// The calendar and the QR scanner both use request code 0, and onActivityResult does
			// not check it, so any returned Intent triggers a reload with its "date" extra.
			case R.id.rili:
				Intent intent = new Intent(mContext, ChooseDateActivity.class);
				startActivityForResult(intent, 0);
				break;
			// 扫描二维码
			case R.id.saosao:
				Intent saosao = new Intent(mContext, MipcaActivityCapture.class);
				startActivityForResult(saosao, 0);
				break;
			// 开启碰碰
			case R.id.pengpeng:
				startActivity(new Intent(this, PengPengActivity.class));
				break;
			//全部人数
			case R.id.total_studentnum:
				// Shows the full row list from the last response again, undoing the absence
				// filter.
				adapter = new ClassAttendanceAdapter(mContext, lstImageItem);
				lst.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				break;
			//未到人数
			case R.id.ll_absence:
				// A row counts as absent when attentTime is null or ""; for example, a row with
				// attentTime "" is kept, and any row with a time is dropped. The list is rebuilt
				// on every tap.
				absenceLst = new ArrayList<HashMap<String, Object>>();
				int size = lstImageItem.size();
				for (int i = 0; i < size; i++) {
					if (lstImageItem.get(i).get("attentTime") == null || "".equals(lstImageItem.get(i).get("attentTime"))) {
						absenceLst.add(lstImageItem.get(i));
					}
				}
				adapter = new ClassAttendanceAdapter(mContext, absenceLst);
				lst.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				break;
			default:
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Neither resultCode nor requestCode is checked; any non-null Intent updates the date
		// label and reloads for that date.
		if (data != null) {
			time.setText(data.getStringExtra("date"));
			initData(data.getStringExtra("date"));
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
