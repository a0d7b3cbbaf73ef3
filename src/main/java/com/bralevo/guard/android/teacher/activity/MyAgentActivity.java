/*
 * Lists the schools returned by the mySchool endpoint as a swipeable list and routes taps and
 * swipes onward. onCreate runs initView before initData, because the reply handler writes into
 * ll_nomsg and mListView. initData rebuilds lstImageItem, shows a blocking dialog, and on the UI
 * thread turns each returned row into a map. AgentAdapter, the row-tap handler and the swipe
 * handler all read those maps by position. onRestart repeats the fetch, so the list is reloaded
 * each time the activity comes back from being stopped.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.bralevo.guard.android.teacher.R;
import com.bralevo.guard.android.teacher.adapter.AgentAdapter;
import com.bralevo.guard.android.teacher.framework.AppManager;
import com.bralevo.guard.android.teacher.ui.UIFragmentActivity;
import com.bralevo.guard.android.teacher.utils.HttpUtil;
import com.bralevo.guard.android.teacher.utils.ToastUtil;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyAgentActivity extends UIFragmentActivity implements View.OnClickListener {

	private TextView title_text;
	private int pageNo = 1;
	/**
	 * Rows from the last reply, each holding "agentName" (orgName-schoolName) and "agentID".
	 * initData replaces this list on every call, and both click handlers read it by position.
	 */
	private ArrayList<HashMap<String, Object>> lstImageItem;
	private AgentAdapter mAdapter;
	private SwipeMenuListView mListView;
	private boolean isLoadMore = false;
	private MyAgentActivity mContext;
	private HashMap<String, Object> map;
	private LinearLayout ll_nomsg;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.activity_agent_manage);
		mContext = this;
		initView();
		initData();
	}

	private void initData() {
		// A new list on each call keeps a reload from appending to the rows of the previous one.
		lstImageItem = new ArrayList<HashMap<String, Object>>();

		final Dialog progressDialog = new Dialog(MyAgentActivity.this,
                R.style.progress_dialog);
        progressDialog.setContentView(R.layout.mydialog);
        // Not cancelable, so only the reply handlers close it: on code "0", on any code other than
        // "-999", and in onFail.
        progressDialog.setCancelable(false);
        progressDialog.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);
        TextView msg = (TextView) progressDialog.findViewById(R.id.id_tv_loadingmsg);
        msg.setText("数据加载中...");
        progressDialog.show();
		
		RequestParams params = new RequestParams();
		HttpUtil.startHttp(MyAgentActivity.this, "http://203.0.113.10:8080/weishi/action//teacher/mySchool", params,new HttpUtil.HttpCallBack() {
			
			@Override
			public void onOk(JSONObject obj) {
				final String code = obj.optString("code");
				final String message = obj.optString("msg");
				final JSONArray data = obj.optJSONArray("data");
				
				// The JSON fields are read first into finals, and the Runnable captures them to
				// update the views on the UI thread.
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						if (code.equals("0")) {
							progressDialog.dismiss();
							if (data!=null) {
							ll_nomsg.setVisibility(View.GONE);
							// A reply with fewer than 10 rows, such as 4, means there is no
							// further page, so pull-to-load stays off. initView has already
							// switched it off.
							if (data.length() < 10) {
								mListView.setPullLoadEnable(false);
							}
							for (int i = 0; i < data.length(); i++) {
								map = new HashMap<String, Object>();
								JSONObject temp = data.optJSONObject(i);
								String agentID = temp.optString("id");
								String orgName = temp.optString("orgName");
								String schoolName = temp.optString("schoolName");
								// A row with orgName "A" and schoolName "B" is shown as "A-B".
								map.put("agentName", orgName+"-"+schoolName);
								map.put("agentID", agentID);
								lstImageItem.add(map);
							}
							mAdapter = new AgentAdapter(mContext,lstImageItem);
							mListView.setAdapter(mAdapter);
							mAdapter.notifyDataSetChanged();
							}else {
								ll_nomsg.setVisibility(View.VISIBLE);
								// The rows of an earlier load go too.
								mAdapter = new AgentAdapter(mContext,lstImageItem);
								mListView.setAdapter(mAdapter);
							}
						}else if(code.equals("-999")){
							toLogin();
						}else {
							progressDialog.dismiss();
							ToastUtil.MyToast(MyAgentActivity.this, message);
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

		title_text = (TextView) findViewById(R.id.title_textView);
		title_text.setText("所属机构");
		RelativeLayout fanhui_rl = (RelativeLayout) findViewById(R.id.fanhui_rl);
		fanhui_rl.setOnClickListener(this);
		ll_nomsg = (LinearLayout) findViewById(R.id.ll_nomsg);
		TextView addSchool = (TextView) findViewById(R.id.add);
		addSchool.setOnClickListener(this);

		ImageView add = (ImageView) findViewById(R.id.iv_new_contact1);
		add.setVisibility(View.VISIBLE);
		add.setOnClickListener(this);

		mListView = (SwipeMenuListView) findViewById(R.id.agent_lst);
		mListView.setPullRefreshEnable(false);
		mListView.setPullLoadEnable(false);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The tapped position is one past the index in lstImageItem, so position 1 reads
				// lstImageItem[0]. That row's id and name go to MyAgentZhiwuActivity as extras.
				String agentID = (String) lstImageItem.get(position-1).get("agentID");
				String agentName = (String) lstImageItem.get(position-1).get(
						"agentName");
				Intent agentInfo = new Intent(mContext,
						MyAgentZhiwuActivity.class);
				agentInfo.putExtra("agentID", agentID);
				agentInfo.putExtra("agentName", agentName);
				startActivity(agentInfo);
			}
		});
		// step 1. create a MenuCreator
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
				deleteItem.setWidth(dp2px(80));
				// set item title
				deleteItem.setTitle("解除申请");
				// set item title fontsize
				deleteItem.setTitleSize(15);
				// set item title font color
				deleteItem.setTitleColor(Color.parseColor("#FFFFFF"));
				// add to menu
				menu.addMenuItem(deleteItem);
			}
		};
		// set creator
		mListView.setMenuCreator(creator);
		// step 2. listener item click event
		mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				// The menu has a single item, so index is not checked. The swiped row's agentID is
				// passed to DialogDelStudentActivity under the key "idJSON".
				Intent deleteIntent = new Intent(mContext,DialogDelStudentActivity.class);
				deleteIntent.putExtra("idJSON", lstImageItem.get(position).get("agentID").toString());
				startActivity(deleteIntent);
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The text button and the icon both open SearchAgentActivity.
		case R.id.add:
		case R.id.iv_new_contact1:
			Intent searchAgent = new Intent(mContext, SearchAgentActivity.class);
			startActivity(searchAgent);
			break;

		case R.id.fanhui_rl:
			finish();
			break;
		}

	}

	/**
	 * Converts dp to whole pixels for the current screen: 80 dp at density 2.0 gives 160 px, and
	 * the int cast drops any fraction.
	 */
	private int dp2px(int size) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				size, getResources().getDisplayMetrics());
	}
	
	
	/**
	 * Refetches when the activity restarts, for example after SearchAgentActivity or the removal
	 * dialog closes. Because initData starts from a new list, the rows do not double.
	 */
	@Override
	protected void onRestart() {
		initData();
		super.onRestart();
	}

}
