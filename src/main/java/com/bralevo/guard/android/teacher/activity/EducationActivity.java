/*
 * Shows the teacher's education-background records in a pull-to-refresh, swipe-to-delete list, and
 * sends add and edit to AddEducationActivity. onCreate runs initView, which binds the views and
 * the refresh/load-more listener, and then initData. initData posts pageNo to the list endpoint
 * and, on the UI thread, turns the JSON data array into maps in lstImageItem, which it hands to a
 * new adapter. pageNo and isLoadMore are the state shared by the list listeners, initData and
 * stopListRefresh. Swiping a row and tapping delete calls del, which removes the adapter row once
 * the server replies with code 0; a code of -999 in any reply sends the user to login.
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
import com.bralevo.guard.android.teacher.adapter.SwipeMenuListViewAdapter;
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

/**
 * 教育背景
 * @ClassName: EducationActivity
 */
public class EducationActivity extends UIFragmentActivity implements View.OnClickListener {

	private TextView title_text;
	private LinearLayout ll_nomsg;
	private SwipeMenuListViewAdapter mAdapter;
	private SwipeMenuListView mListView;
	private EducationActivity mContext;

	// 定义一个ArrayList<>集合.
	private ArrayList<HashMap<String, Object>> lstImageItem;
	/**
	 * Reused as the row under construction inside the response loop; a fresh map is assigned for
	 * each record before it is appended to lstImageItem.
	 */
	private HashMap<String, Object> map;

	/**
	 * Page sent by initData: reset to 1 on pull-to-refresh and incremented on load-more. onRestart
	 * does not reset it, so a reload after returning from another page asks for whichever page was
	 * requested last.
	 */
	private int pageNo = 1;
	//判断是否是加载更多
	private boolean isLoadMore = false;

	/**
	 * initView must run before initData, because initData uses mListView and ll_nomsg, which
	 * initView assigns.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 向List中加入此实例，以便后续操作
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.activity_education_background);
		mContext = this;
		initView();
		initData();
	}

	/**
	 * 初始化ListView方法.
	 */
	private void initData() {
		// Every call starts a new list, so lstImageItem only ever holds the rows of the latest
		// response; the item-click and swipe-delete handlers both index into it.
		lstImageItem = new ArrayList<HashMap<String, Object>>();
		// 为loading框定义样式
		final Dialog progressDialog = new Dialog(this, R.style.progress_dialog);
		progressDialog.setContentView(R.layout.mydialog);
		progressDialog.setCancelable(false);
		progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		TextView text = (TextView) progressDialog.findViewById(R.id.id_tv_loadingmsg);
		text.setText("数据加载中...");
		// 显示
		progressDialog.show();
		RequestParams params = new RequestParams();
		params.put("pageNo", pageNo);
		// 访问网络
		HttpUtil.startHttp(this, "http://203.0.113.10:8080/weishi/action//teacher/backgroudList", params, new HttpUtil.HttpCallBack() {

			@Override
			public void onOk(org.json.JSONObject obj) {
				// code, msg and data are read on the callback's thread, and all view work is then
				// posted through runOnUiThread.
				final String code = obj.optString("code");
				final String message = obj.optString("msg");
				final JSONArray data = obj.optJSONArray("data");
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// code的值是“-999”,代表提示信息遇到非法请求,提示重新登陆
						if (code.equals("0")) {
							// 收到结果，关闭Dialog
							progressDialog.dismiss();
							// Fewer than 10 rows is taken as the last page: 7 rows turn load-more
							// off, while 10 rows leave it on. A null array skips this check and
							// falls through to the empty-state view.
							if(data != null && data.length()<10){
								mListView.setPullLoadEnable(false);
							}
							if (data != null) {
								// Walks the array from its last element to its first, so the
								// response order is reversed in lstImageItem: a response of A, B,
								// C is stored as C, B, A.
								for (int i = data.length() - 1; i >= 0; i--) {
									map = new HashMap<String, Object>();
									JSONObject item = data.optJSONObject(i);
									// 获取code下面的具体值
									String id = item.optString("id");
									String teacherId = item.optString("teacherId");
									String startTime = item.optString("startTime");
									String endTime = item.optString("endTime");
									String school = item.optString("school");
									String major = item.optString("major");
									String education = item.optString("education");
									String createTime = item.optString("createTime");
									String updateTime = item.optString("updateTime");
									// 放值
									map.put("id", id);
									map.put("teacherId", teacherId);
									map.put("startTime", startTime);
									map.put("endTime", endTime);
									map.put("school", school);
									map.put("major", major);
									map.put("education", education);
									map.put("createTime", createTime);
									map.put("updateTime", updateTime);
									lstImageItem.add(map);
								}
								// A new adapter is built for every successful response. It is
								// attached, and the indicator stopped, only when at least one row
								// arrived.
								mAdapter = new SwipeMenuListViewAdapter(mContext);
								if (lstImageItem.size() > 0) {
									if (isLoadMore) {
										mAdapter.addList(lstImageItem);
										mListView.setAdapter(mAdapter);
									} else {
										mAdapter.setList(lstImageItem);
										mListView.setAdapter(mAdapter);
									}
									stopListRefresh();
								}
							} else {
								// Only a missing data array shows the no-message view; an empty
								// array leaves that view hidden.
								ll_nomsg.setVisibility(View.VISIBLE);
							}
						} else if (code.equals("-999")) {
							progressDialog.dismiss();
							toLogin();
						} else {
							// 收到结果，关闭Dialog
							progressDialog.dismiss();
							ToastUtil.MyToast(EducationActivity.this, message);
						}
					}
				});
			}

			// On failure only the loading dialog is closed; the list and its indicators stay as
			// they were.
			@Override
			public void onFail() {
				// 收到结果，关闭Dialog
				progressDialog.dismiss();
			}
		});
		// The swipe menu and the list listeners below are set again on every initData call,
		// replacing the earlier ones. The menu has a single red delete button, 90dp wide, at index
		// 0.
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
				// set item background
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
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
		// set creator 把menu装配到listview中
		mListView.setMenuCreator(creator);
		mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				// Index 0 is the only menu item. position is passed to del unchanged and is used
				// both to look up the record id and for the adapter removal.
				switch (index) {
				case 0:
					del((String) lstImageItem.get(position).get("id"), position);
					break;
				}
			}
		});
		mListView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {
			// 开始滑动
			@Override
			public void onSwipeStart(int position) {
				// swipe start
			}

			// 滑动完毕
			@Override
			public void onSwipeEnd(int position) {
				// swipe end
			}
		});
		// 监听长点击
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			// 长点击
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Returning false leaves the long press unconsumed.
				return false;

			}
		});
	}

	// 删除请求方法
	private void del(String idJSON, final int position) {
		// Sends the record id to the delete endpoint. The local row is removed only after the
		// server answers with code 0, and a failed request changes nothing.
		RequestParams params = new RequestParams();
		params.put("id", idJSON);
		// 访问网络
		HttpUtil.startHttp(this, "http://203.0.113.10:8080/weishi/action//teacher/deleteBackgroud", params, new HttpUtil.HttpCallBack() {

			@Override
			public void onOk(org.json.JSONObject obj) {
				final String code = obj.optString("code");
				final String message = obj.optString("msg");
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// code的值是“-999”,代表提示信息遇到非法请求,提示重新登陆
						if (code.equals("0")) {
							// Removes the row at the same position from the adapter and redraws
							// it; lstImageItem is not changed here.
							mAdapter.deleteItem(position);
							mAdapter.notifyDataSetChanged();
							ToastUtil.MyToast(EducationActivity.this, message);
						} else if (code.equals("-999")) {
							toLogin();
						} else {
							ToastUtil.MyToast(EducationActivity.this, message);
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
	 * Binds the title, back button, add icon and list, and connects the list's pull-to-refresh and
	 * load-more actions to initData.
	 */
	private void initView() {
		// 显示当前页面的标题
		title_text = (TextView) findViewById(R.id.title_textView);
		title_text.setText("教育背景");
		// 获取控件标识符
		RelativeLayout fanhui_rl = (RelativeLayout) findViewById(R.id.fanhui_rl);
		fanhui_rl.setOnClickListener(this);
		ll_nomsg = (LinearLayout) findViewById(R.id.ll_nomsg);
		ImageView add = (ImageView) findViewById(R.id.iv_new_contact1);
		add.setVisibility(View.VISIBLE);
		add.setOnClickListener(this);
		// 实例化
		mListView = (SwipeMenuListView) findViewById(R.id.check_class_detail_lst);
		mListView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				isLoadMore = false;
				pageNo = 1;
				initData();
				// initData only starts the request, so the refresh indicator is stopped here
				// before the response arrives; the header then shows the time of this pull.
				mListView.stopRefresh();
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日    HH:mm:ss     ");
				Date curDate = new Date(System.currentTimeMillis());
				String time = formatter.format(curDate);
				mListView.setRefreshTime(time);
			}

			@Override
			public void onLoadMore() {
				// Switches to append mode before raising the page: after a refresh at page 1, the
				// first load-more requests page 2.
				isLoadMore = true;
				pageNo++;
				initData();
				mListView.stopLoadMore();
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			// listItem点击跳转
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Rows are looked up with position - 1, so list position 1 reads lstImageItem
				// index 0. The record's fields are passed to AddEducationActivity with from set to
				// update.
				String agentID = (String) lstImageItem.get(position-1).get("id");
				Intent agentInfo = new Intent(EducationActivity.this, AddEducationActivity.class);
				// 学校
				String edu_school = (String) lstImageItem.get(position-1).get("school");
				//学校专业
				String edu_major = (String) lstImageItem.get(position-1).get("major");
				//开始时间
				String beginTime = (String) lstImageItem.get(position-1).get("startTime");
				//结束时间
				String endTime = (String) lstImageItem.get(position-1).get("endTime");
				//最高学历
				String education = (String) lstImageItem.get(position-1).get("education");
				Bundle bundle = new Bundle();
				bundle.putString("id", agentID);
				bundle.putString("from", "update");
				bundle.putString("school", edu_school);
				bundle.putString("major", edu_major);
				bundle.putString("startTime", beginTime);
				bundle.putString("endTime", endTime);
				bundle.putString("education", education);
				agentInfo.putExtras(bundle);
				startActivity(agentInfo);
			}
		});
	}

	/**
	 * The back row finishes the activity; the add icon opens AddEducationActivity with from set to
	 * add and no record fields.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fanhui_rl:
			finish();
			break;
		case R.id.iv_new_contact1:
			// 跳转到增加教育背景页面
			Intent searchAgent = new Intent(mContext,AddEducationActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("from", "add");
			searchAgent.putExtras(bundle);
			startActivity(searchAgent);
			break;

		default:
			break;
		}
	}

	/**
	 * Converts dp to pixels using the display density, truncating the result: at density 2.0, 90dp
	 * becomes 180px; at 1.5, 90dp becomes 135px.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}
	/**
	 * Reloads whenever the activity returns to the front, such as after AddEducationActivity
	 * finishes, using the current pageNo and isLoadMore.
	 */
	@Override
	protected void onRestart() {
		// 当你添加成功后 重启 该页面，使其重新加载数据
		initData();
		super.onRestart();
	}
	
	/**
	 * Stop refresh
	 */
	private void stopListRefresh() {
		// Stops whichever indicator matches the current mode, as set by onRefresh or onLoadMore.
		if (isLoadMore) {
			mListView.stopLoadMore();
		} else {
			mListView.stopRefresh();
		}
	}

}
