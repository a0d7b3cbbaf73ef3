/*
 * Shows the students of one class, whose ID arrives in the launching Intent, and returns the
 * tapped student's ID to the caller as the activity result. onCreate runs initView before
 * initData, so classID is read and the list view exists before the paged request goes out. The
 * reply is parsed on the UI thread into HashMap rows kept in lists. list_used is whatever is on
 * screen: it starts as lists, the text filter replaces it, and item taps index into it. searchData
 * builds rows of the same shape from a keyword request.
 */
package com.bralevo.guard.android.teacher.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralevo.guard.android.teacher.MyApplication;
import com.bralevo.guard.android.teacher.R;
import com.bralevo.guard.android.teacher.adapter.SearchAdapter;
import com.bralevo.guard.android.teacher.framework.AppManager;
import com.bralevo.guard.android.teacher.ui.UIFragmentActivity;
import com.bralevo.guard.android.teacher.utils.HttpUtil;
import com.bralevo.guard.android.teacher.utils.ToastUtil;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.maxwin.view.XListView;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchActivity extends UIFragmentActivity implements
		View.OnClickListener {

	/**
	 * Pull refresh and pull load are both switched off in initView; searchData may switch pull
	 * load off again on a short page.
	 */
	private XListView mListView;
	private SearchAdapter adapter;
	/**
	 * Every row parsed from the server; each row has "avatar", "name", "phone", "class" and "id",
	 * plus "type", "createTime" and "address" when the record carries attentMap.
	 */
	private List<HashMap<String, Object>> lists;
	/**
	 * Sent as the page number by both requests; nothing here changes it, so it stays 1.
	 */
	private int pageNo = 1;
	private String classID;
	/**
	 * Scratch row shared by both parsers; each loop pass assigns a new HashMap, so every row added
	 * to lists is its own object.
	 */
	private HashMap<String, Object> map;
	/**
	 * Rows currently displayed; the item click reads from it, so it must hold the same data in the
	 * same order as the adapter.
	 */
	private List<HashMap<String, Object>> list_used;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 放入activity管理list
		AppManager.getAppManager().addActivity(this);
		// The layout must be set before initView looks up its views.
		setContentView(R.layout.find_student_activity);
		// 初始化view试图
		initView();
		// 初始化数据
		initData();
	}

	private void initData() {
		lists = new ArrayList<HashMap<String, Object>>();
		// The dialog cannot be cancelled by the user; it is dismissed on success, on any error
		// code other than -999, and in onFail.
		final Dialog progressDialog = new Dialog(SearchActivity.this,
				R.style.progress_dialog);
		progressDialog.setContentView(R.layout.mydialog);
		progressDialog.setCancelable(false);
		progressDialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		TextView msg = (TextView) progressDialog
				.findViewById(R.id.id_tv_loadingmsg);
		msg.setText("数据加载中...");
		progressDialog.show();

		RequestParams params = new RequestParams();
		// classID was read from the Intent by initView, which onCreate runs first.
		params.put("classID", classID);
		params.put("pageNo", pageNo);
		// pageSize goes as the string "10" while pageNo goes as an int.
		params.put("pageSize", "10");
		String url = "http://203.0.113.10:8080/weishi/action//organization/classStudent";
		HttpUtil.startHttp(SearchActivity.this, url, params, new HttpUtil.HttpCallBack() {

			@Override
			public void onOk(JSONObject obj) {
				final String code = obj.optString("code");
				final String message = obj.optString("msg");
				final JSONArray data = obj.optJSONArray("data");
				// All view and adapter changes are posted with runOnUiThread; the response fields
				// are read first into final locals so the Runnable can use them.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// Code "0" means success, "-999" hands off to toLogin, and any other code
						// shows the server's msg as a toast.
						if (code.equals("0")) {
							progressDialog.dismiss();
							for (int i = 0; i < data.length(); i++) {
								map = new HashMap<String, Object>();
								JSONObject jb = data.optJSONObject(i);
								String head = jb.optString("avatar");
								String id = jb.optString("id");
								String name = jb.optString("name");
								String phone = jb.optString("phone");
								// Rows whose record lacks attentMap get no "type", "createTime" or
								// "address" keys.
								if (jb.has("attentMap")) {
									JSONObject attentMap = jb
											.optJSONObject("attentMap");
									String createTime = attentMap
											.optString("createTime");
									String address = attentMap
											.optString("address");
									String type = attentMap
											.optString("type");
									map.put("type", type);
									map.put("createTime", createTime);
									map.put("address", address);
								}
								String className = jb
										.optString("className");
								map.put("avatar", head);
								map.put("name", name);
								map.put("phone", phone);
								map.put("class", className);
								map.put("id", id);
								lists.add(map);
							}
							// list_used points at the same list as lists, so with no filter the
							// clicks index the full data.
							list_used = lists;
							// A new adapter is built over lists on each load instead of updating
							// an existing one.
							adapter = new SearchAdapter(SearchActivity.this,
									lists);
							mListView.setAdapter(adapter);
							adapter.notifyDataSetChanged();

						} else if (code.equals("-999")) {
							toLogin();

						} else {
							progressDialog.dismiss();
							ToastUtil.MyToast(SearchActivity.this, message);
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
		classID = getIntent().getStringExtra("classID");
		TextView title = (TextView) findViewById(R.id.title_textView);
		title.setText("找学生");
		RelativeLayout fanhui_rl = (RelativeLayout) this
				.findViewById(R.id.fanhui_rl);
		fanhui_rl.setOnClickListener(this);
		mListView = (XListView) findViewById(R.id.Xlst);
		mListView.setPullRefreshEnable(false);
		mListView.setPullLoadEnable(false);
		ImageView map = (ImageView) findViewById(R.id.map);
		map.setVisibility(View.VISIBLE);
		map.setOnClickListener(this);
		mListView.setPullRefreshEnable(false);
		// 里面的item事件点击实现
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Positions from the list are one ahead of the data, so tapping the first student
				// (position 1) reads index 0 of list_used; the row's "id" is returned under the
				// extra "teacherId".
				String teacherId = list_used.get(position - 1).get("id").toString();
				Intent intent = new Intent();
				intent.putExtra("teacherId", teacherId);
				// RESULT_OK and the extra reach the activity that started this one for a result;
				// finish closes the screen.
				SearchActivity.this.setResult(RESULT_OK, intent);
				SearchActivity.this.finish();
			}
		});
		EditText query = (EditText) findViewById(R.id.query);
		query.addTextChangedListener(new TextWatcher() {

			// Every change to the query text refilters, including deleting back to empty.
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// 当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
				filterData(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	/**
	 * Empty text restores the full lists; otherwise a row is kept when its phone or name contains
	 * the text, case-sensitively. For example, "an" keeps the name "Jiang" and drops "Li".
	 */
	private void filterData(String filterStr) {
		List<HashMap<String, Object>> filterDateList = new ArrayList<HashMap<String, Object>>();
		if (TextUtils.isEmpty(filterStr)) {
			filterDateList = lists;
		} else {
			filterDateList.clear();
			for (int i = 0; i < lists.size(); i++) {
				HashMap<String, Object> sortModel = lists.get(i);
				String phone = (String) sortModel.get("phone");
				String name = (String) sortModel.get("name");
				if (phone.indexOf(filterStr) != -1 || name.indexOf(filterStr) != -1) {
					filterDateList.add(sortModel);
				}
			}
		}
		list_used = filterDateList;
		// Before the first reply the adapter is still null, so only list_used changes.
		if (adapter != null) // 列表还没加载
			adapter.updateListView(list_used);

	}

	/**
	 * 搜索
	 * 
	 * @param s
	 */
	protected void searchData(CharSequence s) {
		// Results replace earlier rows because lists is recreated on each call.
		lists = new ArrayList<HashMap<String, Object>>();
		RequestParams params = new RequestParams();
		params.put("keyword", s);
		// The school is taken from the agent ID held by MyApplication.
		params.put("schoolID", MyApplication.getInstance().getAgentID());
		params.put("pageNo", pageNo);
		params.put("pageSize", "10");
		String url = "http://203.0.113.10:8080/weishi/action//teacher/lookforStudent";
		HttpUtil.startHttp(SearchActivity.this, url, params, new HttpUtil.HttpCallBack() {

			@Override
			public void onOk(JSONObject obj) {
				// 返回数据为response 返回学生信息数据
				final JSONObject data = obj.optJSONObject("data");
				final String code = obj.optString("code");
				final String message = obj.optString("msg");
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (code.equals("0")) {
							if (data != null) {
								JSONArray studentList = data
										.optJSONArray("studentList");
								if (studentList.length() > 0) {
									// A page shorter than the requested 10 is taken as the last
									// one; for example, 7 results turn pull load off.
									if (studentList.length() < 10) {
										mListView.setPullLoadEnable(false);
									}
									for (int i = 0; i < studentList.length(); i++) {
										map = new HashMap<String, Object>();
										JSONObject jb = studentList
												.optJSONObject(i);
										String avatar = jb.optString("avatar");
										String id = jb
												.optString("id");

										String name = jb.optString("name");
										String phone = jb.optString("phone");
										String jobStr = jb
												.optString("className");
										map.put("avatar", avatar);
										map.put("name", name);
										map.put("phone", phone);
										map.put("class", jobStr);
										map.put("id", id);
										lists.add(map);
									}
								}
								// list_used is reset to the new results so item clicks index them
								// rather than an old filter.
								list_used = lists;
								adapter = new SearchAdapter(SearchActivity.this,
										list_used);
								mListView.setAdapter(adapter);
								adapter.notifyDataSetChanged();
							}
						} else if (code.equals("-999")) {
							toLogin();

						} else {
							ToastUtil.MyToast(SearchActivity.this, message);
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
	 * Both the back area and the map icon close the activity without setting a result.
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.fanhui_rl:
			finish();
			break;
		case R.id.map:
			finish();
			break;
		default:
			break;
		}

	}
}
