/*
 * Shows a teacher's award records in a swipeable list loaded from the honorList endpoint, and lets
 * the user open one for editing, add a new one, or swipe to delete one. onCreate binds the views
 * in initView and then calls getData, which fetches the records, builds one map per record with
 * id, name and time, and hands the shared list field to a fresh HonorListViewAdapter. The swipe
 * delete item calls del with the record id, which asks the server to delete it and removes the row
 * from the adapter on success. Because onRestart calls getData again, returning from the add or
 * edit screen rebuilds the list from the server.
 */
package com.bralevo.guard.android.teacher.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.bralevo.guard.android.teacher.R;
import com.bralevo.guard.android.teacher.adapter.HonorListViewAdapter;
import com.bralevo.guard.android.teacher.framework.AppManager;
import com.bralevo.guard.android.teacher.ui.UIFragmentActivity;
import com.bralevo.guard.android.teacher.utils.HttpUtil;
import com.bralevo.guard.android.teacher.utils.ToastUtil;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class EducationHonorActivity extends UIFragmentActivity implements
		View.OnClickListener {

	public TextView submit;
	public SwipeMenuListView mListView;
	/**
	 * Rows for the adapter, each a map with the keys id, name and time; getData replaces it with a
	 * new list on every call.
	 */
	public List<HashMap<String, Object>> list;
	/**
	 * Scratch field that holds the row being built while the response is parsed.
	 */
	public HashMap<String, Object> map;
	private HonorListViewAdapter mAdapter;
	public int pageNo = 1;
	private String teacherID;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.activity_education_background);
		initView();
		getData();

	}

	private void getData() {
		teacherID = getIntent().getStringExtra("teacherID");
		list = new ArrayList<HashMap<String, Object>>();
		// The loading dialog cannot be cancelled by the user, so it stays up until a callback
		// branch or onFail dismisses it.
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
		HttpUtil.startHttp(this, "http://203.0.113.10:8080/weishi/action//teacher/honorList",
				params, new HttpUtil.HttpCallBack() {

					@Override
					public void onOk(JSONObject obj) {
						final String code = obj.optString("code");
						final String message = obj.optString("msg");
						final JSONArray data = obj.optJSONArray("data");

						// View and adapter changes are posted with runOnUiThread so they run on
						// the UI thread.
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// Code "0" is success, "-999" hands over to toLogin, and any other
								// code shows the server's msg in a toast; every branch closes the
								// dialog first.
								if (code.equals("0")) {
									progressDialog.dismiss();
									// A reply with fewer than 10 records turns off
									// pull-to-load-more.
									if (data != null && data.length() < 10) {
										mListView.setPullLoadEnable(false);
									}
									if (data != null) {
										// Walks the array from the end, so the list comes out in
										// reverse server order: records A, B, C become C, B, A.
										for (int i = data.length() - 1; i >= 0; i--) {
											map = new HashMap<String, Object>();
											JSONObject item = data
													.optJSONObject(i);
											String id = item.optString("id");
											String time = item.optString("time");
											String name = item
													.optString("name");
											map.put("id", id);
											map.put("name", name);
											map.put("time", time);
											list.add(map);
										}
										// A new adapter is made on each load instead of reusing
										// mAdapter, so del always acts on the adapter from the
										// latest load.
										mAdapter = new HonorListViewAdapter(
												EducationHonorActivity.this);
										mAdapter.setList(list);
										mListView.setAdapter(mAdapter);
									}
								} else if (code.equals("-999")) {
									progressDialog.dismiss();
									toLogin();
								} else {
									progressDialog.dismiss();
									ToastUtil.MyToast(
											EducationHonorActivity.this,message);
								}
							}
						});
					}

					@Override
					public void onFail() {
						// On a transport failure the dialog closes and the list keeps whatever it
						// showed before.
						progressDialog.dismiss();

					}
				});
		
		// Every row gets one red delete item 90 dp wide, and it is index 0 of the menu, which is
		// the index the click handler below matches.
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						getApplicationContext());
				// set item background
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F,
						0x25)));
				// set item width
				deleteItem.setWidth(dp2px(90));

				// set item title
				deleteItem.setTitle("删除");
				// set item title fontsize
				deleteItem.setTitleSize(18);
				// set item title font color
				deleteItem.setTitleColor(Color.parseColor("#FFFFFF"));

				// add to menu
				menu.addMenuItem(deleteItem);
			}
		};
		mListView.setMenuCreator(creator);
		mListView
				.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

					@Override
					public void onMenuItemClick(final int position, SwipeMenu menu,
							int index) {
						
						switch (index) {
						case 0:
							// position indexes list directly, and the record's id goes to del
							// together with that position so the row can be removed after the
							// server confirms.
							del((String) list.get(position).get("id"), position);
							break;
						}
						
					}

				});

		mListView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {

			@Override
			public void onSwipeStart(int position) {

			}

			@Override
			public void onSwipeEnd(int position) {
			}
		});
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {

				// Returning false leaves the long press unconsumed.
				return false;
			}
		});			

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent agentInfo = new Intent(EducationHonorActivity.this,EducationAddHonorActivity.class);					
				// The click position is shifted down by one before indexing list, so position 1
				// reads list entry 0.
				String honorId = (String) list.get(position-1).get("id");
				String honorTime = (String) list.get(position-1).get("time");
				String honorName = (String) list.get(position-1).get("name");
				Bundle bundle = new Bundle();
				// The edit launch sends from as "update" plus the record's id, time and name,
				// while the add launch in onClick sends only from as "add".
				bundle.putString("from", "update");
				bundle.putString("id", honorId);
				bundle.putString("time", honorTime);
				bundle.putString("name", honorName);
				agentInfo.putExtras(bundle);
				startActivity(agentInfo);
			}
		});

	}
	/**
	 * Converts dp to pixels for the current screen density and truncates the result: 90 dp at
	 * density 2.0 gives 180 px.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,	
				getResources().getDisplayMetrics());
	}
	/**
	 * Sends the record id to deleteHonor; position is the adapter row to remove once the server
	 * answers with code 0.
	 */
	protected void del(String id,final int position) {
		RequestParams params = new RequestParams();
		params.put("id", id);
		HttpUtil.startHttp(this, "http://203.0.113.10:8080/weishi/action//teacher/deleteHonor", params,
				new HttpUtil.HttpCallBack() {

					@Override
					public void onOk(JSONObject obj) {
						final String code = obj.optString("code");
						final String message = obj.optString("msg");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (code.equals("0")) {
									// deleteItem followed by notifyDataSetChanged removes the row
									// locally without fetching the list again.
									mAdapter.deleteItem(position);
									mAdapter.notifyDataSetChanged();
									ToastUtil.MyToast(EducationHonorActivity.this, message);
								}
								else if (code.equals("-999")) {
									toLogin();
								}
								else {
									ToastUtil.MyToast(EducationHonorActivity.this, message);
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
	 * Pull-to-refresh and pull-to-load-more both start disabled, and getData never turns them back
	 * on.
	 */
	private void initView() {
		RelativeLayout rl = (RelativeLayout) findViewById(R.id.fanhui_rl);

		rl.setOnClickListener(this);
		TextView titleView = (TextView) findViewById(R.id.title_textView);
		titleView.setText("获奖记录");
		// The right-hand icon in the title bar is made visible and acts as the add button handled
		// in onClick.
		ImageView rightView = (ImageView) findViewById(R.id.iv_new_contact1);
		rightView.setVisibility(View.VISIBLE);
		rightView.setOnClickListener(this);

		mListView = (SwipeMenuListView) findViewById(R.id.check_class_detail_lst);
		mListView.setPullRefreshEnable(false);
		mListView.setPullLoadEnable(false);
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {	
		super.onActivityResult(requestCode, resultCode, data);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fanhui_rl:
			finish();
			break;
		case R.id.iv_new_contact1:
			Intent s = new Intent(EducationHonorActivity.this,
					EducationAddHonorActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("from", "add");
			s.putExtras(bundle);	
			startActivity(s);
			break;
		default:
			break;
		}	
	}
	@Override
	protected void onRestart() {
	    // Reloads from the server each time the screen comes back into view, which also builds a
	    // fresh list and adapter and registers the list listeners again.
	    getData();
		super.onRestart();
	}

}
