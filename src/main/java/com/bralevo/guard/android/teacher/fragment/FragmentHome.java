/*
 * Home screen showing attendance totals and a grid of classes for the teacher's current school.
 * Each time the fragment resumes or is shown again, it clears the grid and calls getAgent.
 * getAgent picks the school, stores its name and ID in MyApplication, and then calls initData.
 * initData sends that stored ID and fills the three counters and the class grid from the answer,
 * so the ID must be stored before it runs. Header controls open the scan, PengPeng, student search
 * and school picker screens, and tapping a class opens that class's attendance.
 */
package com.bralevo.guard.android.teacher.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bralevo.guard.android.teacher.MyApplication;
import com.bralevo.guard.android.teacher.R;
import com.bralevo.guard.android.teacher.activity.ChooseClassActivity;
import com.bralevo.guard.android.teacher.activity.ClassAttendanceActivity;
import com.bralevo.guard.android.teacher.activity.DialogChooseAgentActivity;
import com.bralevo.guard.android.teacher.activity.LoginActivity;
import com.bralevo.guard.android.teacher.activity.PengPengActivity;
import com.bralevo.guard.android.teacher.adapter.HomeGridAdapter;
import com.bralevo.guard.android.teacher.qr_codescan.MipcaActivityCapture;
import com.bralevo.guard.android.teacher.utils.DialogUtil;
import com.bralevo.guard.android.teacher.utils.HttpUtil;
import com.bralevo.guard.android.teacher.utils.ToastUtil;
import com.bralevo.guard.android.teacher.widget.ExpandGridView;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentHome extends Base2Fragment implements View.OnClickListener {
	private HashMap<String, Object> map;
	/**
	 * Rows of the class grid, shared with HomeGridAdapter and ItemClickListener; null before the
	 * first load and after a load that returned no schools.
	 */
	private ArrayList<HashMap<String, Object>> gridItems;
	private TextView agent_name;
	private TextView title_text;
	private RelativeLayout choose_agent;
	private ExpandGridView gridview;
	private HomeGridAdapter adapter;
	private FragmentActivity activity;
	private View view;
	private Button title_right_search_btn;
	private TextView tv_absence, tv_allAttentCount, tv_allCount;
	int colnum = 1;
	/**
	 * Request code used when opening DialogChooseAgentActivity; onActivityResult does not check
	 * it.
	 */
	private static final int REQUESTCODE_CHOOSEAGENT = 0;
	private String agentName;
	/**
	 * True until the first successful main load; initData shows its loading dialog only while this
	 * is true, so later refreshes run without it.
	 */
	private boolean isFirst = true;
	/**
	 * The chosen school's display name, built as orgName-schoolName, and its ID, both set in
	 * getAgent's loop.
	 */
	private String myName, myID;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_home, container, false);
		activity = getActivity();
		initView();
		return view;
	}

	/**
	 * Asks for the teacher's schools and keeps the entry whose id equals the ID already stored in
	 * MyApplication, or the first entry if none matches.
	 */
	private void getAgent() {
		RequestParams params = new RequestParams();
		HttpUtil.startHttp(activity, "http://203.0.113.7:8080/weishi/action//teacher/mySchool",
				params, new HttpUtil.HttpCallBack() {
					@Override
					public void onOk(JSONObject obj) {
						final String code = obj.optString("code");// 返回码
						final String message = obj.optString("msg");// 提示信息
						final JSONArray data = obj.optJSONArray("data");
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (code.equals("0")) {
									if (data != null && data.length() > 0) {
										for (int i = 0; i < data.length(); i++) {
											JSONObject jsonObject = data
													.optJSONObject(i);
											String id = jsonObject.optString("id");
											String orgName = jsonObject
													.optString("orgName");
											String schoolName = jsonObject
													.optString("schoolName");
											// Worked example: with stored ID "B" and schools [A,
											// B, C], i=0 picks A, i=1 overwrites it with the match
											// B, and C is skipped, so B is kept; with stored ID
											// "X" the choice stays A.
											if (id.equals(MyApplication
													.getInstance().getAgentID())) {
												myID = id;
												myName = orgName + "-"
														+ schoolName;
											} else {
												if (i == 0) {
													myID = id;
													myName = orgName + "-"
															+ schoolName;
												}
											}
										}
										agent_name.setText(myName);
										MyApplication.getInstance().setAgentName(myName);
										MyApplication.getInstance().setAgentID(myID);
										// initData is called only after the new ID is stored,
										// because it reads the school ID from MyApplication.
										initData();
									} else {
										// With no schools, the label shows the choose-school
										// prompt, the stored ID is emptied, the counters read 0
										// and the grid shows its empty view; initData is not
										// called.
										MyApplication.getInstance().setAgentName("请选择机构");
										agent_name.setText(MyApplication
												.getInstance().getAgentName());
										MyApplication.getInstance().setAgentID("");
										tv_absence.setText("0");
										tv_allAttentCount.setText("0");
										tv_allCount.setText("0");
										// A null gridItems makes onResume and onHiddenChanged skip
										// their clear step on the next refresh.
										gridItems = null;
										adapter = new HomeGridAdapter(gridItems, activity);
										gridview.setAdapter(adapter);
										gridview.setEmptyView(view.findViewById(R.id.empty));
										adapter.notifyDataSetChanged();
									}

								} else if (code.equals("-999")) {
									// Code "-999" dismisses the shared dialog, shows a login
									// prompt and opens LoginActivity.
									DialogUtil.dismissDialog();
									ToastUtil.MyToast(activity, "请登录");
									Intent intent = new Intent(activity,
											LoginActivity.class);
									startActivity(intent);
								} else {
									ToastUtil.MyToast(activity, message);
									DialogUtil.dismissDialog();
								}
							}
						});
					}

					@Override
					public void onFail() {
						DialogUtil.dismissDialog();
					}
				});
	}

	/**
	 * Binds the header, counters, action panels and grid, and routes clicks on the search button,
	 * school picker, saosao and pengpeng to onClick; no data is loaded here, because onResume
	 * starts the first load.
	 */
	public void initView() {
		agent_name = (TextView) view.findViewById(R.id.agent_name);
		agent_name.setText(MyApplication.getInstance().getAgentName());
		title_text = (TextView) view.findViewById(R.id.title_textView);
		title_text.setText("考勤明细");
		title_right_search_btn = (Button) view.findViewById(R.id.title_bar_btn_search);
		title_right_search_btn.setOnClickListener(this);
		title_right_search_btn.setText("找学生");
		title_right_search_btn.setVisibility(View.VISIBLE);
		choose_agent = (RelativeLayout) view.findViewById(R.id.choose_agent);
		choose_agent.setOnClickListener(this);
		tv_absence = (TextView) view.findViewById(R.id.absence);
		tv_allAttentCount = (TextView) view.findViewById(R.id.allAttentCount);
		tv_allCount = (TextView) view.findViewById(R.id.allCount);
		LinearLayout saosao = (LinearLayout) view.findViewById(R.id.saosao);
		saosao.setOnClickListener(this);
		LinearLayout pengpeng = (LinearLayout) view.findViewById(R.id.pengpeng);
		pengpeng.setOnClickListener(this);
		gridview = (ExpandGridView) view.findViewById(R.id.class_gv);
		// The grid sits inside a ScrollView; with grid focus off and a scroll to 0,0, the page
		// starts at its top.
		gridview.setFocusable(false);
		ScrollView sv = (ScrollView) view.findViewById(R.id.sv);
		sv.setFillViewport(true);
		sv.scrollTo(0, 0);
		gridview.setOnItemClickListener(new ItemClickListener());
	}

	/**
	 * Loads the totals and class list for the school ID currently stored in MyApplication.
	 */
	private void initData() {
		// This load's rows become the grid's list when its answer arrives.
		final ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
		final Dialog progressDialog = new Dialog(activity,
				R.style.progress_dialog);
		progressDialog.setContentView(R.layout.mydialog);
		progressDialog.setCancelable(false);
		progressDialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		TextView msg = (TextView) progressDialog
				.findViewById(R.id.id_tv_loadingmsg);
		msg.setText("数据加载中...");
		if (isFirst) {
			progressDialog.show();
		}
		RequestParams params = new RequestParams();
		params.put("schoolID", MyApplication.getInstance().getAgentID());
		HttpUtil.startHttp(activity, "http://203.0.113.7:8080/weishi/action//teacher/main",
				params, new HttpUtil.HttpCallBack() {
					@Override
					public void onOk(JSONObject obj) {
						final String code = obj.optString("code");// 返回码
						final String message = obj.optString("msg");// 提示信息
						final JSONObject data = obj.optJSONObject("data");
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (code.equals("0")) {
									// isFirst is cleared only on success, so after a failed or
									// rejected first load the next load shows the dialog again.
									isFirst = false;
									progressDialog.dismiss();
									if (data != null) {
										JSONArray classLst = data.optJSONArray("class");
										String allAttentCount = data.optString("allAttentCount");
										tv_allAttentCount.setText(allAttentCount);
										String allCount = data.optString("allCount");
										tv_allCount.setText(allCount);
										String noAttentCount = data.optString("noAttentCount");
										tv_absence.setText(noAttentCount);
										// gridItems now points at this load's own list, so the
										// rows added below replace the previous rows instead of
										// adding to them.
										gridItems = items;
										// A school without classes may come without the class array.
										for (int i = 0; classLst != null && i < classLst.length(); i++) {
											// Each class becomes a map with name, id, attendance
											// count and student count, plus the isEntrust flag
											// stored under "weituo"; HomeGridAdapter and
											// ItemClickListener read these keys.
											map = new HashMap<String, Object>();
											JSONObject jsonItem = classLst.optJSONObject(i);
											String id = jsonItem.optString("id");// 班级ID
											String attentCount = jsonItem.optString("attentCount");// 考勤数
											String weituo = jsonItem.optString("isEntrust");// 是否是委托班级
											String name = jsonItem.optString("name");// 班级昵称
											String studentcountString = jsonItem.optString("studentcount");// 班级人数

											map.put("weituo", weituo);
											map.put("attentCount", attentCount);
											map.put("studentcount", studentcountString);
											map.put("name", name);
											map.put("id", id);
											gridItems.add(map);
										}
										// A new adapter is set over the new list, and the click
										// listener is attached again.
										adapter = new HomeGridAdapter(gridItems,activity);
										gridview.setAdapter(adapter);
										adapter.notifyDataSetChanged();
										gridview.setOnItemClickListener(new ItemClickListener());
									}

								} else if (code.equals("-999")) {
									// Unlike getAgent, this "-999" branch toasts the server's msg
									// rather than a fixed prompt.
									progressDialog.dismiss();
									ToastUtil.MyToast(activity, message);
									// 跳转到登陆页面
									Intent intent = new Intent(activity,LoginActivity.class);
									startActivity(intent);

								} else {
									progressDialog.dismiss();
									ToastUtil.MyToast(activity, message);
								}
							}
						});

					}

					@Override
					public void onFail() {
						// On failure only the dialog closes; the counters keep their old values,
						// and the grid stays as onResume or onHiddenChanged cleared it.
						progressDialog.dismiss();
					}
				});
	}

	/**
	 * Clearing rows before the refresh keeps stale classes off screen while getAgent and initData
	 * run; this also runs on first display, which is what starts the first load.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (gridItems != null) {
			gridItems.clear();
			adapter.notifyDataSetChanged();
		}
		getAgent();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Opens ClassAttendanceActivity for the tapped class; position indexes gridItems directly,
	 * with no header offset.
	 */
	class ItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, // The AdapterView where
														// the click happened
				View view, // The view within the AdapterView that was clicked
				int position, // The position of the view in the adapter
				long id // The row id of the item that was clicked
		) {
			gridItems.get(position).get("ClassName");
			final Intent intent = new Intent();
			intent.setClass(activity, ClassAttendanceActivity.class);
			// Concatenating with "" turns the stored Object into a String, which would be "null"
			// if the key were absent.
			intent.putExtra("ClassName", ""
					+ gridItems.get(position).get("name"));
			intent.putExtra("classID", ""
					+ gridItems.get(position).get("id"));
			startActivity(intent);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pengpeng:
			activity.startActivity(new Intent(activity, PengPengActivity.class));
			break;
		case R.id.saosao:
			Intent intent = new Intent(activity, MipcaActivityCapture.class);
			activity.startActivity(intent);
			break;
		case R.id.title_bar_btn_search:
			Intent intent2 = new Intent(activity, ChooseClassActivity.class);
			startActivity(intent2);
			break;
		// The school picker is opened for a result, which onActivityResult handles.
		case R.id.choose_agent:
			Intent intent1 = new Intent(activity,
					DialogChooseAgentActivity.class);
			this.startActivityForResult(intent1, REQUESTCODE_CHOOSEAGENT);
			break;
		default:
			break;
		}
	}

	/**
	 * Any returned Intent, whatever the request or result code, puts its "agentName" on the label
	 * and empties the grid; the reload comes from onResume, which Android calls after delivering
	 * the result.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data != null) {
			agentName = data.getStringExtra("agentName");
			agent_name.setText(agentName);
			if (gridItems != null) {
				gridItems.clear();
				adapter.notifyDataSetChanged();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		// When the fragment is shown again through show/hide, it refreshes the same way onResume
		// does, clearing rows and then calling getAgent.
		if (!hidden) {
			if (gridItems != null) {
				gridItems.clear();
				adapter.notifyDataSetChanged();
			}
			getAgent();
		}
		super.onHiddenChanged(hidden);
	}
}
