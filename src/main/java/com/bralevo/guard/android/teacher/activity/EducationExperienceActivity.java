/*
 * Shows the teacher's list of experience entries fetched from a server, lets a swipe-revealed
 * delete button remove one, and opens EducationExperienceAddActivity to add a new entry or edit a
 * tapped one. onCreate binds the views in initView, then initData shows a blocking loading dialog,
 * requests the list and, on success, rebuilds the adapter; initData also installs the swipe menu
 * and its handlers. The field lstImageItem is shared by the adapter, the tap handler and the
 * delete handler, so row positions index the same list the adapter shows. onRestart reloads the
 * list so entries changed in the add screen appear on return.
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
import com.bralevo.guard.android.teacher.adapter.EducationExpAdapter;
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
 * 工作经验
 */
public class EducationExperienceActivity extends UIFragmentActivity implements View.OnClickListener{

	private SwipeMenuListView mListView ;
	private EducationExpAdapter adapter;
	/**
	 * Page counter, reset to 1 by onRefresh and advanced by onLoadMore.
	 */
	private int pageNo = 1;
	/**
	 * Scratch slot for the entry being built; each loop pass assigns a new map, so stored rows
	 * never share one instance.
	 */
	private HashMap<String, Object> map;
	/**
	 * One map per entry, keyed by the server's field names; replaced with a new list on every
	 * initData call.
	 */
	private ArrayList<HashMap<String, Object>> lstImageItem;
	private TextView title_text;
	private EducationExperienceActivity mContext;
	/**
	 * Chooses which list spinner stopListRefresh stops: load-more when true, refresh when false.
	 */
	private boolean isLoadMore = false ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.activity_education_experience);
		mContext = this;

		initView();

		initData();

	}
	private void initData() {

		// A fresh list on each call keeps a reload from appending to the previous rows.
		lstImageItem = new ArrayList<HashMap<String, Object>>();
		final Dialog progressDialog = new Dialog(EducationExperienceActivity.this,R.style.progress_dialog);
		progressDialog.setContentView(R.layout.mydialog);
		// Not cancelable, so the dialog blocks the screen until a response handler dismisses it.
		progressDialog.setCancelable(false);
		progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		TextView msg = (TextView) progressDialog.findViewById(R.id.id_tv_loadingmsg);
		msg.setText("数据加载中...");
		progressDialog.show();

		RequestParams params = new RequestParams();

		HttpUtil.startHttp(EducationExperienceActivity.this,"http://203.0.113.10:8080/weishi/action//teacher/experienceList",params,new HttpUtil.HttpCallBack(){

			@Override
			public void onOk(final JSONObject obj) {
				// optString yields an empty string for a missing key, so code is never null and
				// equals cannot throw.
				final String code = obj.optString("code");
				final String message = obj.optString("msg");
				final JSONArray data = obj.optJSONArray("data");
				System.out.println(data+"data");
				// View and dialog changes are posted to the main thread, since Android views may
				// only be touched there.
				runOnUiThread(new Runnable(){
					@Override
					public void run() {
						if(code.equals("0")){

							progressDialog.dismiss();

							if (data != null) {
								int len = data.length();

								// Walks from last to first, so rows appear in reverse server
								// order; a response of [A, B, C] becomes [C, B, A].
								for(int i = len - 1 ; i >= 0 ; i--){
									map = new HashMap<String, Object>();
									JSONObject json = data.optJSONObject(i);

									String id = json.optString("id");
									String teacherId = json.optString("teacherId");
									String startTime = json.optString("startTime");
									String endTime = json.optString("endTime");
									String school = json.optString("school");
									String position = json.optString("position");
									String clazz = json.optString("clazz");
									String content = json.optString("content");
									String createTime = json.optString("createTime");
									String updateTime = json.optString("updateTime");

									map.put("id", id);
									map.put("school", school);
									map.put("teacherId", teacherId);
									map.put("startTime", startTime);
									map.put("endTime", endTime);
									map.put("position", position);
									map.put("clazz", clazz);
									map.put("content", content);
									map.put("createTime", createTime);
									map.put("updateTime", updateTime);

									lstImageItem.add(map);
								}

								System.out.println("lstImageItem" + lstImageItem);
								// A new adapter is bound to the freshly built list, replacing any
								// adapter from an earlier load.
								adapter = new EducationExpAdapter(EducationExperienceActivity.this,  lstImageItem);

								mListView.setAdapter(adapter);
								adapter.notifyDataSetChanged();
								return ;
							}

						}else if(code.equals("-999")){//用户过期，去登录
							toLogin();
						}else{
							progressDialog.dismiss();
							ToastUtil.MyToast(EducationExperienceActivity.this, message);
						}
					}

				});
			}

			@Override
			public void onFail() {
				progressDialog.dismiss();

			}
		});

		// Each row's menu gets one red delete button 90 dp wide, so it is menu item index 0.
		SwipeMenuCreator creator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {

				SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
				deleteItem.setWidth(dp2px(90));
				deleteItem.setTitle("删除");
				deleteItem.setTitleSize(18);
				deleteItem.setTitleColor(Color.parseColor("#FFFFFF"));
				menu.addMenuItem(deleteItem);
			}
		};
		mListView.setMenuCreator(creator);


		// Index 0 is the only menu item, the delete button; position indexes lstImageItem
		// directly.
		mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public void onMenuItemClick(final int position, SwipeMenu menu, int index) {
				switch (index) {
				case 0:
					String agentID = (String) lstImageItem.get(position).get("id");
					del(agentID, position);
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
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {

				return false;
			}

		});

	}
	/**
	 * Sends the entry id to the delete endpoint; on code 0 it removes the row at position from the
	 * shared list and refreshes the adapter in place instead of reloading, so position must still
	 * name the same row when the reply arrives.
	 */
	private void del(String idJSON, final int position){

		RequestParams params = new RequestParams();
		params.put("id", idJSON);


		HttpUtil.startHttp(mContext,"http://203.0.113.10:8080/weishi/action//teacher/deleteExperience",params,new HttpUtil.HttpCallBack(){

			@Override
			public void onOk(final JSONObject obj) {
				final String code = obj.optString("code");
				final String message = obj.optString("msg");
				final JSONArray data = obj.optJSONArray("data");
				runOnUiThread(new Runnable(){
					@Override
					public void run() {
						if(code.equals("0")){

							// Removing by index shifts later rows up by one; notifyDataSetChanged
							// redraws them.
							lstImageItem.remove(position);
							adapter.notifyDataSetChanged();

							ToastUtil.MyToast(mContext, message);
						}else if(code.equals("-999")){//用户过期，去登录
							toLogin();
						}else{

							ToastUtil.MyToast(mContext, message);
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
	 * Sets the title, wires the back area and the add icon to onClick, and configures the list
	 * with both pull gestures turned off.
	 */
	private void initView() {

		title_text = (TextView)findViewById(R.id.title_textView);
		title_text.setText("工作经验");

		RelativeLayout fanhui_rl = (RelativeLayout)findViewById(R.id.fanhui_rl);
		fanhui_rl.setOnClickListener(this);

		ImageView add = (ImageView)findViewById(R.id.iv_new_contact1);
		add.setVisibility(View.VISIBLE);
		add.setOnClickListener(this);

		mListView = (SwipeMenuListView)findViewById(R.id.education_experience);
		mListView.setPullRefreshEnable(false);//关闭下拉刷新
		mListView.setPullLoadEnable(false);//关闭底栏
		mListView.setXListViewListener(XListViewListener);//设置监听
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				// The list counts its header row as position 0, so 1 is subtracted; tapping the
				// first entry gives position 1 and reads index 0.
				String agentID = (String) lstImageItem.get(position - 1).get("id");
				String agentName = (String) lstImageItem.get(position - 1).get("agentName");
				Intent alertAgent = new Intent(mContext,EducationExperienceAddActivity.class);
				Bundle bundle = new Bundle();
				// "alert" tells the add screen to edit the entry named by agentID; onClick sends
				// "add" for a new one.
				bundle.putString("state", "alert");
				bundle.putString("agentID", agentID);
				bundle.putString("agentName", agentName);
				alertAgent.putExtras(bundle);
				startActivity(alertAgent);
			}

		});



	}

	/**
	 * Refresh resets to page 1 and load-more advances the page; both call initData and stop the
	 * list spinner right away rather than when the response arrives.
	 */
	private XListView.IXListViewListener XListViewListener = new XListView.IXListViewListener(){

		@Override
		public void onRefresh() {
			isLoadMore = false ;
			pageNo = 1 ;
			initData();
			mListView.stopRefresh();
			// Formats the current time as the refresh label shown in the list header.
			SimpleDateFormat    formatter    =   new    SimpleDateFormat    ("yyyy年MM月dd日    HH:mm:ss     ");
			Date    curDate    =   new    Date(System.currentTimeMillis());//获取当前时间
			String    str    =    formatter.format(curDate);
			mListView.setRefreshTime(str);

		}

		@Override
		public void onLoadMore() {

			isLoadMore = true ;
			pageNo++ ;
			initData();
			mListView.stopLoadMore();

		}

	};

	/**
	 * Dispatches by view id: the back area closes this screen, the add icon opens the add screen
	 * in "add" state.
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.fanhui_rl:
			finish();
			break;
		case R.id.iv_new_contact1:
			//跳转至新增工作经验
			Intent searchAgent = new Intent(mContext,EducationExperienceAddActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("state", "add");
			searchAgent.putExtras(bundle);
			startActivity(searchAgent);

			break;

		}

	}
	/**
	 * Converts dp to pixels using the screen density, truncating; 90 dp at density 2.0 gives 180
	 * px.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

	/**
	 * Reloads whenever the user comes back to this screen, such as after saving in the add screen.
	 */
	@Override
	protected void onRestart() {

		initData();
		super.onRestart();
	}

	/**
	 * Stops whichever spinner matches the last gesture, as recorded in isLoadMore.
	 */
	private void stopListRefresh(){
		if(isLoadMore){
			mListView.stopLoadMore();
		}else {
			mListView.stopRefresh();
		}

	}

}
