/*
 * Shows one school's staff in three tabs, fetched from the mySchoolClass endpoint with the agentID
 * extra sent as schoolID. onCreate reads that extra, then runs initView before initData so the
 * reply handler finds its views. initData replaces lst1, lst2 and lst3 with new lists. On a reply
 * with code "0" it fills them from headmasterList, assistantList and scheduledList and sets each
 * tab's count. onClick switches tabs by highlighting one LinearLayout and binding that tab's list
 * to a new StudnetClassAdapter. onRestart reloads the data and resets the screen to the first tab.
 */
package com.bralevo.guard.android.teacher.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralevo.guard.android.teacher.MyApplication;
import com.bralevo.guard.android.teacher.R;
import com.bralevo.guard.android.teacher.adapter.StudnetClassAdapter;
import com.bralevo.guard.android.teacher.framework.AppManager;
import com.bralevo.guard.android.teacher.ui.UIFragmentActivity;
import com.bralevo.guard.android.teacher.utils.HttpUtil;
import com.bralevo.guard.android.teacher.utils.ToastUtil;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyAgentZhiwuActivity extends UIFragmentActivity implements
		View.OnClickListener {

	private TextView title_text;
	/**
	 * The three tab buttons. The one carrying the pressed drawable marks which of lst1, lst2 or
	 * lst3 is in the list view.
	 */
	private LinearLayout ll_headTeacher, ll_zhujiao, ll_tongqin;
	private MyAgentZhiwuActivity mContext;
	private ListView mListView;
	private StudnetClassAdapter mAdapter;
	private TextView headTeacher_num, zhujiao_num, tongqin_num;
	private HashMap<String, Object> map;
	/**
	 * lst1, lst2 and lst3 hold the head-teacher, assistant and scheduled rows in reply order, each
	 * map keyed "name" and "id". lists gathers the rows of all three, in that same order.
	 */
	private ArrayList<HashMap<String, Object>> lists;
	private ArrayList<HashMap<String, Object>> lst1;
	private ArrayList<HashMap<String, Object>> lst2;
	private ArrayList<HashMap<String, Object>> lst3;
	private String agentID;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.activity_agent_zhiwu);
		mContext = this;
		// Read before initData, which sends it as schoolID. If the extra is absent, getStringExtra
		// returns null.
		agentID = getIntent().getStringExtra("agentID");
		initView();
		initData();
	}

	private void initData() {
		lst1 = new ArrayList<HashMap<String, Object>>();
		lst2 = new ArrayList<HashMap<String, Object>>();
		lst3 = new ArrayList<HashMap<String, Object>>();
		lists = new ArrayList<HashMap<String, Object>>();
		
		
		final Dialog progressDialog = new Dialog(MyAgentZhiwuActivity.this,
                R.style.progress_dialog);
        progressDialog.setContentView(R.layout.mydialog);
        // Not cancelable; it is dismissed on code "0", on any code other than "-999", and in
        // onFail.
        progressDialog.setCancelable(false);
        progressDialog.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);
        TextView msg = (TextView) progressDialog.findViewById(R.id.id_tv_loadingmsg);
        msg.setText("数据加载中...");
        progressDialog.show();
		
		RequestParams params = new RequestParams();
		params.put("schoolID",agentID);
		HttpUtil.startHttp(mContext, "http://203.0.113.10:8080/weishi/action//teacher/mySchoolClass",
				params, new HttpUtil.HttpCallBack() {

			@Override
			public void onOk(JSONObject obj) {
				final String code = obj.optString("code");
				final String message = obj.optString("msg");
				// No data object reads as three empty lists.
				final JSONObject data = obj.optJSONObject("data") != null ? obj.optJSONObject("data") : new JSONObject();
				System.out.println("data" + data);
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (code.equals("0")) {
							progressDialog.dismiss();
							JSONArray headmasterList = data.optJSONArray("headmasterList");
							JSONArray assistantList = data.optJSONArray("assistantList");
							JSONArray scheduledList = data.optJSONArray("scheduledList");
							// A missing or empty array skips its whole block. The count text for
							// that tab then keeps whatever it showed before, and for the
							// head-teacher block the list view is not rebound.
							if (headmasterList!=null&&headmasterList.length()>0) {
								for (int i = 0; i < headmasterList.length(); i++) {
									map = new HashMap<String, Object>();
									JSONObject temp = headmasterList
											.optJSONObject(i);
									String id=temp.optString("id");
									String name = temp.optString("name");
									map.put("name", name);
									map.put("id", id);
									lst1.add(map);
								}
								// The count is the number of rows parsed, so three head teachers
								// show "3".
								headTeacher_num.setText(lst1.size()+"");
								// The head-teacher tab is the one highlighted in initView and
								// onRestart, so its roster is bound first to match.
								mAdapter = new StudnetClassAdapter(mContext,lst1);
								mListView.setAdapter(mAdapter);
								mAdapter.notifyDataSetChanged();
								lists.addAll(lst1);
							}
							// Assistant and scheduled rows are only stored and counted here. They
							// reach the list view only when their tab is tapped.
							if (assistantList!=null&&assistantList.length()>0) {
								for (int i = 0; i < assistantList.length(); i++) {
									map = new HashMap<String, Object>();
									JSONObject temp = assistantList
											.optJSONObject(i);
									String id=temp.optString("id");
									String name = temp.optString("name");
									map.put("name", name);
									map.put("id", id);
									lst2.add(map);
								}
								zhujiao_num.setText(lst2.size()+"");
								lists.addAll(lst2);
							}
							if (scheduledList!=null&&scheduledList.length()>0) {
								for (int i = 0; i < scheduledList.length(); i++) {
									map = new HashMap<String, Object>();
									JSONObject temp = scheduledList
											.optJSONObject(i);
									String id=temp.optString("id");
									String name = temp.optString("name");
									map.put("name", name);
									map.put("id", id);
									lst3.add(map);
								}
								tongqin_num.setText(lst3.size()+"");
								lists.addAll(lst3);
							}
						} else if (code.equals("-999")) {
							toLogin();
						} else {
							progressDialog.dismiss();
							ToastUtil.MyToast(MyAgentZhiwuActivity.this, message);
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

	private void initView() {
		ll_headTeacher = (LinearLayout) findViewById(R.id.ll_headTeacher);
		ll_zhujiao = (LinearLayout) findViewById(R.id.ll_zhujiao);
		ll_tongqin = (LinearLayout) findViewById(R.id.ll_tongqin);
		ll_headTeacher.setOnClickListener(this);
		ll_zhujiao.setOnClickListener(this);
		ll_tongqin.setOnClickListener(this);

		title_text = (TextView) findViewById(R.id.title_textView);
		// The title is the agentName extra, the orgName-schoolName text built by MyAgentActivity.
		title_text.setText(getIntent().getStringExtra("agentName"));
		RelativeLayout fanhui_rl = (RelativeLayout) findViewById(R.id.fanhui_rl);
		fanhui_rl.setOnClickListener(this);

		ImageView add = (ImageView) findViewById(R.id.iv_new_contact1);
		add.setVisibility(View.VISIBLE);
		add.setOnClickListener(this);

		mListView = (ListView) findViewById(R.id.clazzLst);
		headTeacher_num = (TextView) findViewById(R.id.headTeacher_num);
		zhujiao_num = (TextView) findViewById(R.id.zhujiao_num);
		tongqin_num = (TextView) findViewById(R.id.tongqin_num);

		// Initial tab state: only the head-teacher button uses the pressed drawable.
		ll_headTeacher.setBackground(getResources().getDrawable(
				R.drawable.search_bar_edit_pressed));
		ll_zhujiao.setBackground(getResources().getDrawable(
				R.drawable.search_bar_edit_normal));
		ll_tongqin.setBackground(getResources().getDrawable(
				R.drawable.search_bar_edit_normal));
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Both add controls open SearchAgentActivity, as they do on the list screen.
		case R.id.add:
		case R.id.iv_new_contact1:
			Intent intent = new Intent(mContext, SearchAgentActivity.class);
			startActivity(intent);
			break;
		// Each tab case sets its own button to pressed and the other two to normal, then binds a
		// new adapter over that tab's list. Nothing is refetched.
		case R.id.ll_headTeacher:
			ll_headTeacher.setBackground(getResources().getDrawable(
					R.drawable.search_bar_edit_pressed));
			ll_zhujiao.setBackground(getResources().getDrawable(
					R.drawable.search_bar_edit_normal));
			ll_tongqin.setBackground(getResources().getDrawable(
					R.drawable.search_bar_edit_normal));

			mAdapter = new StudnetClassAdapter(mContext, lst1);
			mListView.setAdapter(mAdapter);
			mAdapter.notifyDataSetChanged();
			break;

		case R.id.ll_zhujiao:
			ll_zhujiao.setBackground(getResources().getDrawable(
					R.drawable.search_bar_edit_pressed));
			ll_headTeacher.setBackground(getResources().getDrawable(
					R.drawable.search_bar_edit_normal));
			ll_tongqin.setBackground(getResources().getDrawable(
					R.drawable.search_bar_edit_normal));

			mAdapter = new StudnetClassAdapter(mContext, lst2);
			mListView.setAdapter(mAdapter);
			mAdapter.notifyDataSetChanged();
			break;

		case R.id.ll_tongqin:
			ll_tongqin.setBackground(getResources().getDrawable(
					R.drawable.search_bar_edit_pressed));
			ll_headTeacher.setBackground(getResources().getDrawable(
					R.drawable.search_bar_edit_normal));
			ll_zhujiao.setBackground(getResources().getDrawable(
					R.drawable.search_bar_edit_normal));

			mAdapter = new StudnetClassAdapter(mContext, lst3);
			mListView.setAdapter(mAdapter);
			mAdapter.notifyDataSetChanged();
			break;

		case R.id.fanhui_rl:
			finish();
			break;
		}
	}

	
	
	
	@Override
	protected void onRestart() {
		// Coming back to this screen refetches all three rosters, on the head-teacher tab that the
		// reply lists first.
		initData();
		// This runs right after initData has swapped in a new, empty lst1, so the list shows blank
		// under the highlighted head-teacher tab. It stays blank until the reply binds the filled
		// roster, or stays empty if headmasterList comes back empty.
		onClick(ll_headTeacher);
		super.onRestart();
	}

}
