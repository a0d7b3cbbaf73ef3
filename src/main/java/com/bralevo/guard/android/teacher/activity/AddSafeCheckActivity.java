/*
 * Loads a class's students into a pull-to-refresh list, lets the teacher tick students one by one
 * or all at once, and passes the unticked students on to an address-entry screen. onCreate
 * registers a receiver that closes the screen on a finish broadcast, sets up the views, then
 * requests the first page. Refresh and load-more reset or advance pageNo before calling getData
 * again, and its callback appends the parsed rows to the shared list. Tick state lives in
 * MyAdapter.isSelected, keyed by list index, which the click handlers read and write.
 */
package com.bralevo.guard.android.teacher.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bralevo.guard.android.teacher.R;
import com.bralevo.guard.android.teacher.framework.AppManager;
import com.bralevo.guard.android.teacher.ui.UIFragmentActivity;
import com.bralevo.guard.android.teacher.utils.HttpUtil;
import com.bralevo.guard.android.teacher.utils.ToastUtil;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import me.maxwin.view.XListView;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddSafeCheckActivity extends UIFragmentActivity implements
		View.OnClickListener {
	/**
	 * Scratch row for getData; each student gets a fresh map with the keys head, name, phone and
	 * id.
	 */
	public HashMap<String, Object> map;
	/**
	 * Rows gathered across pages; only pull-to-refresh clears it, and onClick reads it to count
	 * students and collect ids.
	 */
	public List<HashMap<String, Object>> list;
	public XListView mListView;
	public MyAdapter adapter;
	/**
	 * Page sent by getData: starts at 1, is reset to 1 on refresh and rises by one on each
	 * load-more.
	 */
	public int pageNo = 1;
	/**
	 * Tells the response handler and stopListRefresh whether the pending request came from a
	 * load-more or a refresh.
	 */
	private boolean isLoadMore = false;
	public TextView submit;

	/**
	 * Read from the launching intent in initView; it is sent with every request and forwarded on
	 * submit together with className.
	 */
	private String classID;
	private String className; 

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.activity_student_manage_del);
		// Any broadcast with this action closes the screen; onDestroy unregisters this same
		// receiver, so the two calls must stay paired.
		IntentFilter filter = new IntentFilter("finishActivity.broadcast.action");
		registerReceiver(broadcastReceiver, filter); 
		// initView must run before getData, because it creates list and reads classID, and the
		// first request needs both.
		initView();
		getData();
	}

	private void initView() {
		list = new ArrayList<HashMap<String, Object>>();
		TextView title = (TextView) findViewById(R.id.title_textView);
		title.setText("添加安全巡视");
		RelativeLayout fanhui_rl = (RelativeLayout) findViewById(R.id.fanhui_rl);
		fanhui_rl.setOnClickListener(this);
		classID = getIntent().getStringExtra("classID");
		className = getIntent().getStringExtra("className"); 
		LinearLayout unselect_all = (LinearLayout) findViewById(R.id.unselect_all);
		LinearLayout select_all = (LinearLayout) findViewById(R.id.select_all);
		unselect_all.setOnClickListener(this);
		select_all.setOnClickListener(this);
		mListView = (XListView) findViewById(R.id.student_lstview);
		mListView.setPullLoadEnable(true);
		mListView.setPullRefreshEnable(true);
		mListView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				// Clearing list before asking for page 1 keeps rows from being added twice; the
				// refresh time is stamped at once, before any reply.
				isLoadMore = false;
				pageNo = 1;
				list.clear();
				getData();
				SimpleDateFormat formatter = new SimpleDateFormat(
						"yyyy年MM月dd日    HH:mm:ss");
				Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
				String time = formatter.format(curDate);
				mListView.setRefreshTime(time);
			}

			@Override
			public void onLoadMore() {
				isLoadMore = true;
				pageNo++;
				getData();
			}
		});
		submit = (TextView) findViewById(R.id.save);
		submit.setVisibility(View.VISIBLE);
		submit.setText("完成");
		submit.setOnClickListener(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The list view's position is one past the data index, so position - 1 is the key
				// into isSelected.
				MyAdapter.ViewHolder holder = (MyAdapter.ViewHolder) view
						.getTag();
				holder.cb.toggle(); 
				MyAdapter.isSelected.put(position - 1, holder.cb
						.isChecked());
			}
		});
	}

	/**
	 * Shows a loading dialog that cannot be cancelled, posts classID, pageNo, a page size of 9999
	 * and state 1, and handles the JSON reply on the UI thread.
	 */
	private void getData() {
		final Dialog progressDialog = new Dialog(this, R.style.progress_dialog);
		progressDialog.setContentView(R.layout.mydialog);
		progressDialog.setCancelable(false);
		progressDialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		TextView msg = (TextView) progressDialog
				.findViewById(R.id.id_tv_loadingmsg);
		msg.setText("数据加载中...");
		progressDialog.show();
		RequestParams params = new RequestParams();
		params.put("classID", classID);
		params.put("pageNo", pageNo);
		params.put("pageSize", "9999");
		params.put("state", "1"); 
		HttpUtil.startHttp(this,
				"http://203.0.113.10:8080/weishi/action//organization/classStudent",
				params, new HttpUtil.HttpCallBack() {

					@Override
					public void onOk(JSONObject obj) {
						final String code = obj.optString("code");
						final String message = obj.optString("msg");
						final JSONArray data = obj.optJSONArray("data");
						runOnUiThread(new Runnable() {

							@Override
							public void run() {

								// Code "0" means success, "-999" sends the user to log in, and any
								// other code shows the server's msg as a toast.
								if (code.equals("0")) {
									progressDialog.dismiss();
									if (data != null) {
										for (int i = 0; i < data.length(); i++) {
											map = new HashMap<String, Object>();
											JSONObject data1 = data
													.optJSONObject(i);
											String head = data1
													.optString("avatar");
											String id = data1.optString("id");
											String name = data1
													.optString("name");
											String phone = data1
													.optString("phone");
											@SuppressWarnings("unused")
											String className = data1
													.optString("className");
											// The avatar field is a relative path, so the media
											// base is prepended here.
											map.put("head", "http://media.example/"
													+ head);
											map.put("name", name);
											map.put("phone", phone);
											map.put("id", id);
											list.add(map);
										}
										// The adapter is rebuilt from the whole accumulated list
										// on every successful reply.
										adapter = new MyAdapter(
												AddSafeCheckActivity.this, list);
										if (list.size() > 0) {
											if (isLoadMore)
												adapter.addList(list);
											else
												adapter.setList(list);
											// Fewer than 10 rows disables pull-to-load; a class of
											// 8 students, for example, turns load-more off.
											if (adapter.getList().size() < 10) {
												mListView.setPullLoadEnable(false);
											}
											mListView.setAdapter(adapter);
											stopListRefresh();
										}
									}
								} else if (code.equals("-999"))
									toLogin();
								else {
									progressDialog.dismiss();
									ToastUtil.MyToast(AddSafeCheckActivity.this,
											message);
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

	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() { 
		@Override
		public void onReceive(Context context, Intent intent) { 
			finish();
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(broadcastReceiver);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.unselect_all:
			// Only entries that are currently true are flipped to false.
			for (int i = 0; i < list.size(); i++) {
				if (MyAdapter.isSelected.get(i))
					MyAdapter.isSelected.put(i, false);
			}
			// adapter is null until the first successful load, so the refresh is skipped before
			// then.
			if (adapter != null) // 学生还没加载
				adapter.notifyDataSetChanged();
			break;
		case R.id.select_all:
			for (int i = 0; i < list.size(); i++) {
				MyAdapter.isSelected.put(i, true);
			}
			if (adapter != null) // 学生还没加载
				adapter.notifyDataSetChanged();
			break;
		case R.id.fanhui_rl:
			finish();
			break;
		case R.id.save:
			int absence = 0; 
			String idJSON = "";
			// Every unticked student counts as absent and adds its id plus a comma; if ids 5 and 9
			// are unticked, the string becomes "5,9,", and then the last comma is cut to give
			// "5,9".
			for (int i = 0; i < list.size(); i++) {
				if (!MyAdapter.isSelected.get(i)) {
					absence++;
					String id = list.get(i).get("id")
							.toString()+",";
					idJSON += id;
				}
			}
			if(idJSON.length() > 0){
				idJSON = idJSON.substring(0, idJSON.length()-1);
			}else
			{
				idJSON = "";
			}
			// If absence equals the row count, nobody is ticked, so a toast is shown; an empty
			// list gives 0 == 0 and lands here too.
			if(absence == list.size()){//没有学生被选中
				Toast.makeText(this, "请选择学生", Toast.LENGTH_SHORT).show(); 
			}else
			{
				Intent intent = new Intent(this,DialogAddCheckAddressActivity.class);
				intent.putExtra("className", className); 
				intent.putExtra("idJSON", idJSON); 
				intent.putExtra("classID", classID); 
				// The counts are sent as strings.
				intent.putExtra("allCount", list.size()+"");
				intent.putExtra("absence", absence+"");
				startActivity(intent); 
			}
			break;
		}
	}

	/**
	 * Ends whichever animation matches isLoadMore; it is called only after a reply that returned
	 * rows.
	 */
	private void stopListRefresh() {
		if (isLoadMore)
			mListView.stopLoadMore();
		else
			mListView.stopRefresh();
	}
}
