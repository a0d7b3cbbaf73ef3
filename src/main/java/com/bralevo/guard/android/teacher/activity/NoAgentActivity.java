/*
 * Lists the teacher's schools page by page in a pull-to-refresh, swipe-to-delete list, and deletes
 * schools that have no classes. initData posts pageNo with a fixed pageSize of 10 and shows a
 * blocking progress dialog. On code "0" it turns each returned object into a row map with
 * agentName, agentID and classCount, then rebinds a fresh AgentAdapter. lstImageItem, pageNo and
 * isLoadMore are shared: refresh and onRestart go back to page 1 and replace the rows, while
 * load-more moves to the next page and appends. A successful delete clears the rows and calls
 * initData again, and code "-999" from either request goes to toLogin.
 */
package com.bralevo.guard.android.teacher.activity;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import me.maxwin.view.XListView;

import org.json.JSONArray;
import org.json.JSONObject;

public class NoAgentActivity extends UIFragmentActivity implements
		View.OnClickListener {

	private TextView title_text;
	private TextView del;
	private NoAgentActivity mContext;
	private AgentAdapter mAdapter;
	/**
	 * Rows shown by the adapter, each a map with keys agentName, agentID and classCount; the
	 * adapter, both click handlers and del all index into this one list.
	 */
	private ArrayList<HashMap<String, Object>> lstImageItem;
	private HashMap<String, Object> map;
	private SwipeMenuListView mListView;
	/**
	 * 1-based page requested next; load-more increments it, while refresh and onRestart reset it
	 * to 1.
	 */
	private int pageNo = 1;

	/**
	 * Read by initData to choose whether the rows list is replaced (false) or appended to (true).
	 */
	private boolean isLoadMore = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.activity_my_agent_nomsg);
		mContext = this;
		initView();
		initData();
	}

	private void initData() {
		// 加载更多时接在已有的行后面
		if (!isLoadMore) {
			lstImageItem = new ArrayList<HashMap<String, Object>>();
		}
		// Not cancelable, so the user cannot dismiss it; the code dismisses it on success, on
		// codes other than "0" and "-999", and in onFail.
		final Dialog progressDialog = new Dialog(this, R.style.progress_dialog);
		progressDialog.setContentView(R.layout.mydialog);
		progressDialog.setCancelable(false);
		progressDialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		TextView msg = (TextView) progressDialog
				.findViewById(R.id.id_tv_loadingmsg);
		msg.setText("数据加载中...");
		progressDialog.show();
		// 获取请求参数对象
		RequestParams params = new RequestParams();
		// 这里以分页为例
		params.put("pageNo", pageNo);
		// 分页大小
		params.put("pageSize", "10");
		HttpUtil.startHttp(mContext,
				"http://203.0.113.10:8080/weishi/action//teacher/mySchool", params,
				new HttpUtil.HttpCallBack() {

					public void onOk(JSONObject obj) {
						final String code = obj.optString("code");
						final String message = obj.optString("msg");
						final JSONArray data = obj.optJSONArray("data");
						// A short page marks the end: with pageSize 10, a reply of 7 rows turns
						// off pull-to-load-more, while exactly 10 leaves it on for another page.
						if (data != null && data.length() < 10) {
							mListView.setPullLoadEnable(false);
						}
						runOnUiThread(new Runnable() {

							public void run() {
								// "0" is success, "-999" routes to toLogin, and any other code
								// shows the server's msg as a toast.
								if (code.equals("0")) {
									progressDialog.dismiss();
									for (int i = 0; i < data.length(); i++) {
										map = new HashMap<String, Object>();
										JSONObject school = data
												.optJSONObject(i);
										String id = school.optString("id");
										String agentName = school
												.optString("name");
										map.put("agentName", agentName);
										map.put("agentID", id);
										map.put("classCount", school.optString("classCount"));
										lstImageItem.add(map);
									}
									// A new adapter is built over the whole list each time, so
									// appended pages are shown together with the earlier ones.
									mAdapter = new AgentAdapter(mContext,
											lstImageItem);
									mListView.setAdapter(mAdapter);
									mAdapter.notifyDataSetChanged();
								} else if (code.equals("-999")) {
									toLogin();
								} else {
									progressDialog.dismiss();
									ToastUtil.MyToast(NoAgentActivity.this,
											message);
								}
							}
						});
					}

					public void onFail() {
						progressDialog.dismiss();
					}
				});
	}

	private void initView() {
		title_text = (TextView) findViewById(R.id.title_textView);
		title_text.setText("所属机构");
		del = (TextView) findViewById(R.id.save);
		del.setVisibility(View.GONE);
		mListView = (SwipeMenuListView) findViewById(R.id.agent_lst);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Indexes with position - 1, one less than the clicked position, whereas the
				// swipe-menu callback below uses its position directly.
				String agentID = (String) lstImageItem.get(position - 1).get(
						"agentID");
				String agentName = (String) lstImageItem.get(position - 1).get(
						"agentName");
				
			}

		});
		// 下拉刷新
		mListView.setXListViewListener(new XListView.IXListViewListener() {

			// Switches to page 1 in replace mode before starting initData; the request completes
			// later, so the new rows arrive through initData's own callback.
			public void onRefresh() {
				isLoadMore = false;
				pageNo = 1;
				initData();
				mListView.stopRefresh();
				SimpleDateFormat formatter = new SimpleDateFormat(
						"yyyy年MM月dd日    HH:mm:ss     ");
				Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
				String time = formatter.format(curDate);
				mListView.setRefreshTime(time);
				mAdapter = new AgentAdapter(mContext, lstImageItem);
				mListView.setAdapter(mAdapter);
				mAdapter.notifyDataSetChanged();
			}

			public void onLoadMore() {
				isLoadMore = true;
				// After page 1, for example, the next load requests pageNo 2 and appends its rows
				// after the first ten.
				pageNo = pageNo + 1;
				initData();
				mListView.stopLoadMore();
			}
		});
		// 侧滑删除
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
				deleteItem.setWidth(dp2px(90));
				// set a icon
				deleteItem.setIcon(R.drawable.ic_delete);
				// add to menu
				menu.addMenuItem(deleteItem);
			}
		};
		// set creator
		mListView.setMenuCreator(creator);
		// step 2. listener item click event
		mListView
				.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

					@Override
					public void onMenuItemClick(int position, SwipeMenu menu,
							int index) {
						 // Deletion is allowed only when the row's classCount string is exactly
						 // "0"; any other value, including the empty string optString gives for a
						 // missing count, shows a toast and sends nothing.
						 if(lstImageItem.get(position).get("classCount").equals("0")){
						 del(lstImageItem.get(position)
						 .get("agentID").toString());
						 }else{
						 ToastUtil.MyToast(NoAgentActivity.this,"班级数量不为零，无法删除");
						 }
					}
				});
	}

	private void del(final String agentID) {
		// 获取请求参数对象
		RequestParams params = new RequestParams();
		// The row's agentID is sent under the key schoolID.
		params.put("schoolID", agentID);
		HttpUtil.startHttp(mContext,
				"http://203.0.113.10:8080/weishi/action//organization/deleteSchool", params,
				new HttpUtil.HttpCallBack() {

					public void onOk(JSONObject obj) {
						final String code = obj.optString("code");
						final String message = obj.optString("msg");
						runOnUiThread(new Runnable() {

							public void run() {
								if (code.equals("0")) {
									// Empties the rows before reloading so that no stale rows, the
									// deleted one included, are kept alongside the server's new
									// list.
									lstImageItem.clear();
									initData();
									ToastUtil.MyToast(NoAgentActivity.this,
											message);
								} else if (code.equals("-999")) {
									toLogin();
								} else {
									ToastUtil.MyToast(NoAgentActivity.this,
											message);
								}
							}
						});
					}

					// A network failure here is silent: no toast, and the list is left as it was.
					public void onFail() {
					}
				});
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * applyDimension scales dp by the screen density and the cast truncates; at density 2.0, 90 dp
	 * gives 180 px, and at 1.5 it gives 135.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

	@Override
	protected void onRestart() {
		// 重新从第一页加载，不接在已有的行后面
		isLoadMore = false;
		pageNo = 1;
		// Runs before super.onRestart, so the list is reloaded from page 1 every time the activity
		// comes back from being stopped.
		initData();
		super.onRestart();
	}
}
