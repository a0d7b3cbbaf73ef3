/*
 * Shows a teacher's patrol tasks for one day in an expandable list, with one group per class, and
 * lets the user change the day, pick a date or school, and open a task or its results. Every
 * reload goes through initData, which sends the school ID from MyApplication and a date string,
 * then rebuilds the groups on the UI thread and installs a new adapter. The date label `now` is
 * the shared state. The day buttons, the pickers, the update broadcast and showing the fragment
 * all read or write it before reloading.
 */
package com.bralevo.guard.android.teacher.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralevo.guard.android.teacher.MyApplication;
import com.bralevo.guard.android.teacher.R;
import com.bralevo.guard.android.teacher.activity.ChangeCheckTaskActivity;
import com.bralevo.guard.android.teacher.activity.CheckClassDetailActivity;
import com.bralevo.guard.android.teacher.activity.ChooseDateActivity;
import com.bralevo.guard.android.teacher.activity.ChoosePatrolClassActivity;
import com.bralevo.guard.android.teacher.activity.DialogChooseAgentActivity;
import com.bralevo.guard.android.teacher.activity.LoginActivity;
import com.bralevo.guard.android.teacher.utils.HttpUtil;
import com.bralevo.guard.android.teacher.utils.ToastUtil;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentCheck extends Base2Fragment implements View.OnClickListener {
	private ExpandableListView expandableListView;
	private View view;
	private FragmentActivity activity;

	private TextView now;
	/**
	 * Today's date as yyyy-MM-dd, set once in onCreateView; later date changes live only in the
	 * `now` label.
	 */
	private String nowTime;
	private TextView title_text;
	private Button left_button;
	private ImageView iv_new_contact;
	/**
	 * Sent with a page size of 999. The shown code never changes it, so every request asks for
	 * page 1.
	 */
	private int pageNo = 1;
	private RelativeLayout choose_agent;
	private TextView agent_name;

	/**
	 * Scratch fields reused while parsing a response. Each iteration makes a new list and a new
	 * map, so rows already added to children are never overwritten.
	 */
	private ArrayList<HashMap<String, String>> list;
	/**
	 * The groups now on screen, one inner list per class. initData replaces the whole list, and
	 * the child click listener reads it by position.
	 */
	private List<List<HashMap<String, String>>> children;
	private MyExpandableListViewAdapter mAdapter;
	private HashMap<String, String> map;

	/**
	 * Request codes for onActivityResult. The class picker uses the literal 2.
	 */
	private static final int REQUESTCODE_CHOOSEAGENT = 0;
	private static final int REQUESTCODE_CHOOSEDATE = 1;
	private String className;
	
	/**
	 * Stays true until the first response with code "0". Only while it holds does initData show
	 * the loading dialog.
	 */
	private boolean isFirst =true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_check, container, false);
		// Cached for dialogs, intents, runOnUiThread and unregistering the receiver in onDestroy.
		activity = getActivity();
		// 动态注册broadcast
		IntentFilter filter = new IntentFilter("dataUpdate.broadcast.action");
		activity.registerReceiver(broadcastReceiver, filter);
		// 初始化时间
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		Date curDate = new Date(System.currentTimeMillis());
		// This must come before initView, which copies nowTime onto the date label. onCreateView
		// itself sends no request; the list is filled later by onHiddenChanged, the pickers or the
		// broadcast.
		nowTime = formatter.format(curDate);
		initView(view);
		return view;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Runs each time the fragment is shown again. A blank stored name leaves the current agent
		// label as it is.
		if (!hidden) {
			// An empty agent ID means no school is chosen, so no request is sent. The reload uses
			// the date currently on the label.
			if (!MyApplication.getInstance().getAgentID().isEmpty()) {
			 initData(now.getText().toString());
			}
			if (!TextUtils.isEmpty(MyApplication.getInstance().getAgentName())) {
				agent_name.setText(MyApplication.getInstance().getAgentName());
			}
		}
	}

	/**
	 * Finds the views and wires their clicks. From here on, the text of `now` is the only record
	 * of the selected day.
	 */
	public void initView(View view) {
		choose_agent = (RelativeLayout) view.findViewById(R.id.choose_agent);
		choose_agent.setOnClickListener(this);
		agent_name = (TextView) view.findViewById(R.id.agent_name);
		agent_name.setText(MyApplication.getInstance().getAgentName());
		title_text = (TextView) view.findViewById(R.id.title_textView);
		TextView yesterday = (TextView) view.findViewById(R.id.yesterday);
		TextView tomorrow = (TextView) view.findViewById(R.id.tomorrow);
		now = (TextView) view.findViewById(R.id.now);
		now.setText(nowTime);
		yesterday.setOnClickListener(this);
		tomorrow.setOnClickListener(this);
		now.setOnClickListener(this);
		left_button = (Button) view.findViewById(R.id.left_button);
		iv_new_contact = (ImageView) view.findViewById(R.id.iv_new_contact2);
		// The icon is forced visible and opens the class picker with request code 2.
		// onActivityResult reloads the same day when it returns.
		iv_new_contact.setVisibility(View.VISIBLE);
		iv_new_contact.setOnClickListener(this);
		TextView view2 = (TextView) view.findViewById(R.id.save);
		title_text.setText("巡视");
		left_button.setVisibility(View.GONE);
		expandableListView = (ExpandableListView) view
				.findViewById(R.id.expandable_list_view);

		// Both branches return true, so the list treats the click as handled. The row is looked up
		// in children at the clicked group and child positions.
		expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				String time = children.get(groupPosition).get(childPosition)
						.get("time");
				String patrolId = children.get(groupPosition).get(childPosition)
						.get("patrolId");
				// Rows with an empty time are patrol tasks not done yet: they open the task.
				if (!time.isEmpty()) {
					// A row with a recorded time opens its results, passing the same patrolId
					// extra as the task branch.
					Intent intent = new Intent(activity,
							CheckClassDetailActivity.class);
					intent.putExtra("patrolId", patrolId);
					startActivity(intent);
					return true;
				}
				Intent task = new Intent(activity, ChangeCheckTaskActivity.class);
				task.putExtra("patrolId", patrolId);
				startActivity(task);
				return true;
			}
		});
	}

	/**
	 * Rebuilds children from scratch on every call, one group per class in the response, so each
	 * date or agent switch replaces the list rather than appending to it. Each call fills its own
	 * list, which replaces children only when its response arrives, so overlapping loads do not
	 * mix and a row click reads the list the adapter shows.
	 */
	private void initData(String time) {
		final List<List<HashMap<String, String>>> newChildren = new ArrayList<List<HashMap<String, String>>>();
		// The dialog cannot be cancelled by the user, so every outcome (success, each error code,
		// onFail) dismisses it. On later loads it was never shown, and dismissing it does nothing.
		final Dialog progressDialog = new Dialog(activity, R.style.progress_dialog);
		progressDialog.setContentView(R.layout.mydialog);
		progressDialog.setCancelable(false);
		progressDialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		TextView msg = (TextView) progressDialog.findViewById(R.id.id_tv_loadingmsg);
		msg.setText("数据加载中...");
		if (isFirst) {
			progressDialog.show();
		}
		// schoolID comes from the chosen agent and time is the yyyy-MM-dd string taken from the
		// label.
		RequestParams params = new RequestParams();
		params.put("schoolID", MyApplication.getInstance().getAgentID());
		params.put("time", time);
		params.put("pageNo", pageNo);
		params.put("pageSize", "999");
		HttpUtil.startHttp(activity,
				"http://203.0.113.10:8080/weishi/action//organization/myPatrolTask",
				params, new HttpUtil.HttpCallBack() {

					@Override
					public void onOk(JSONObject obj) {
						// optString returns "" for a missing key, so code and message are never
						// null and the equals checks below cannot throw.
						final String code = obj.optString("code");
						System.out.println(code);
						final String message = obj.optString("msg");
						final JSONArray data = obj.optJSONArray("data");
						// onOk only reads JSON. All view and field updates are posted with
						// runOnUiThread, so they run on the main thread whichever thread delivers
						// the response.
						activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								if (code.equals("0")) {
									isFirst = false;
									progressDialog.dismiss();
									// With no data array, children and the adapter keep their old
									// contents and the list is only hidden.
									if (data != null) {
										children = newChildren;
										// Example: two classes, the first with three patrols, give
										// children two groups with the first of size 3. Every row
										// copies its className so the group header can read it
										// from row 0.
										for (int i = 0; i < data.length(); i++) {
											list = new ArrayList<HashMap<String, String>>();
											JSONObject item1 = data
													.optJSONObject(i);
											className = item1
													.optString("className");
											JSONArray patrolList = item1
													.optJSONArray("patrolList");
											for (int j = 0; j < patrolList
													.length(); j++) {
												map = new HashMap<String, String>();
												JSONObject item = patrolList
														.optJSONObject(j);
												String time = item
														.optString("time");
												String patrolId = item
														.optString("patrolId");
												String shouldnum = item
														.optString("shouldnum");
												String realnum = item
														.optString("realnum");
												String teachername = item
														.optString("teachername");
												map.put("className", className);
												map.put("time", time);
												map.put("shouldnum", shouldnum);
												map.put("patrolId", patrolId);
												map.put("realnum", realnum);
												map.put("teachername",
														teachername);
												list.add(map);
											}
											children.add(list);
										}
										// A new adapter is built around the same children list
										// instead of updating the old one.
										mAdapter = new MyExpandableListViewAdapter(
												activity, children);
										expandableListView.setAdapter(mAdapter);
										expandableListView.setVisibility(View.VISIBLE);
										mAdapter.notifyDataSetChanged();
									} else {
										expandableListView.setVisibility(View.GONE);
									}

								} else if (code.equals("-999")) {
									// This code shows the server message and opens LoginActivity;
									// the list is left unchanged.
									progressDialog.dismiss();
									ToastUtil.MyToast(activity, message);
									Intent login = new Intent(activity,LoginActivity.class);
									startActivity(login);
								} else {
									// Any other code only shows the server message.
									progressDialog.dismiss();
									ToastUtil.MyToast(activity, message);
								}

							}
						});
					}

					@Override
					public void onFail() {
						// A failed request only dismisses the dialog: no message, and the list
						// stays as it was.
						progressDialog.dismiss();
					}
				});
	}

	/**
	 * Renders children as class headers with patrol rows beneath. It holds the list reference it
	 * was given, so it shows exactly what initData built.
	 */
	class MyExpandableListViewAdapter extends BaseExpandableListAdapter {
		private Context context;
		private List<List<HashMap<String, String>>> list;

		public MyExpandableListViewAdapter(Context context,
				List<List<HashMap<String, String>>> children) {
			this.context = context;
			this.list = children;
		}

		@Override
		public int getGroupCount() {
			// A null list yields zero groups instead of an exception.
			return list != null ? list.size() : 0;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return list.get(groupPosition) != null ? list.get(groupPosition)
					.size() : 0;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return list.get(0);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return list.get(groupPosition).get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		/**
		 * Headers are drawn from row 0 of their group, so a class's header repeats its first
		 * patrol's time, teacher and counts.
		 */
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			GroupHolder groupHolder = null;
			// Recycled header views reuse their cached holder, so findViewById runs only when a
			// view is first inflated.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.fragment_check_item, null);
				groupHolder = new GroupHolder();
				groupHolder.check_class = (TextView) convertView
						.findViewById(R.id.check_class);
				groupHolder.teacher = (TextView) convertView
						.findViewById(R.id.teacher);
				groupHolder.time = (TextView) convertView
						.findViewById(R.id.time);
				groupHolder.studentNumber = (TextView) convertView
						.findViewById(R.id.studentNumber);
				groupHolder.totalStudent = (TextView) convertView
						.findViewById(R.id.totalStudent);
				groupHolder.xiegang = (TextView) convertView
						.findViewById(R.id.xiegang);
				groupHolder.unselect = (ImageView) convertView
						.findViewById(R.id.unselect);
				groupHolder.check_enter = (ImageView) convertView
						.findViewById(R.id.check_enter);
				convertView.setTag(groupHolder);
			} else {
				groupHolder = (GroupHolder) convertView.getTag();
			}
			groupHolder.check_class.setText(list.get(groupPosition).get(0)
					.get("className"));
			// An empty time puts "-" in both the time and separator fields; otherwise the
			// separator is "/" next to the time.
			if (list.get(groupPosition).get(0).get("time").isEmpty()) {
				groupHolder.time.setText("-");
				groupHolder.xiegang.setText("-");
			} else {
				groupHolder.xiegang.setText("/");
				groupHolder.time.setText(list.get(groupPosition).get(0)
						.get("time"));
			}

			groupHolder.teacher.setText(list.get(groupPosition).get(0)
					.get("teachername"));
			groupHolder.studentNumber.setText(list.get(groupPosition).get(0)
					.get("realnum"));
			groupHolder.totalStudent.setText(list.get(groupPosition).get(0)
					.get("shouldnum"));
			// The counts are compared as strings. "28" against "30" takes the second color, and so
			// would "30" against "030".
			if (list
					.get(groupPosition)
					.get(0)
					.get("realnum")
					.equals(list.get(groupPosition).get(0).get("shouldnum"))) {
				groupHolder.studentNumber.setTextColor(Color
						.parseColor("#696969"));
			} else {
				groupHolder.studentNumber.setTextColor(Color
						.parseColor("#FF6363"));
			}

			// The arrow image follows the expanded state the list passes in.
			if (isExpanded) {
				groupHolder.unselect.setImageResource(R.drawable.select);
			} else {
				groupHolder.unselect.setImageResource(R.drawable.unselect);
			}
			return convertView;
		}

		/**
		 * Child rows use the same holder caching and count coloring as headers, reading the row at
		 * childPosition instead of row 0.
		 */
		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			ItemHolder itemHolder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.fragment_check_item_detail, null);
				itemHolder = new ItemHolder();
				itemHolder.time_detail = (TextView) convertView
						.findViewById(R.id.time_detail);
				itemHolder.teacher_detail = (TextView) convertView
						.findViewById(R.id.teacher_detail);
				itemHolder.studentNumber_detail = (TextView) convertView
						.findViewById(R.id.studentNumber_detail);
				itemHolder.totalStudent_detail = (TextView) convertView
						.findViewById(R.id.totalStudent_detail);
				itemHolder.xiegang = (TextView) convertView
						.findViewById(R.id.xiegang);
				itemHolder.child_enter = (ImageView) convertView
						.findViewById(R.id.check_enter);
				convertView.setTag(itemHolder);
			} else {
				itemHolder = (ItemHolder) convertView.getTag();
			}
			// Child rows follow the same empty-time rule as the header, and also hide the enter
			// arrow; onChildClick opens the patrol task for these rows.
			if (list.get(groupPosition).get(childPosition).get("time")
					.isEmpty()) {
				itemHolder.time_detail.setText("-");
				itemHolder.xiegang.setText("-");
				itemHolder.child_enter.setVisibility(View.INVISIBLE);
			} else {
				itemHolder.xiegang.setText("/");
				itemHolder.time_detail.setText(list.get(groupPosition)
						.get(childPosition).get("time"));
				itemHolder.child_enter.setVisibility(View.VISIBLE);
			}
			itemHolder.teacher_detail.setText(list.get(groupPosition)
					.get(childPosition).get("teachername"));
			itemHolder.studentNumber_detail.setText(list.get(groupPosition)
					.get(childPosition).get("realnum"));
			itemHolder.totalStudent_detail.setText(list.get(groupPosition)
					.get(childPosition).get("shouldnum"));
			if (list.get(groupPosition).get(childPosition).get("realnum")
					.equals(list.get(groupPosition).get(childPosition)
							.get("shouldnum"))) {
				itemHolder.studentNumber_detail.setTextColor(Color
						.parseColor("#696969"));
			} else {
				itemHolder.studentNumber_detail.setTextColor(Color
						.parseColor("#FF6363"));
			}

			return convertView;
		}

		/**
		 * Returning true is what lets the list deliver row taps to the OnChildClickListener in
		 * initView.
		 */
		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

	}

	/**
	 * View lookups cached in each header view's tag.
	 */
	class GroupHolder {
		public TextView check_class;
		public TextView teacher;
		public TextView time;
		public TextView xiegang;
		public TextView studentNumber;
		public TextView totalStudent;
		public ImageView unselect;
		public ImageView check_enter;
	}

	/**
	 * View lookups cached in each child view's tag.
	 */
	class ItemHolder {
		public TextView time_detail;
		public TextView teacher_detail;
		public TextView studentNumber_detail;
		public TextView totalStudent_detail;
		public TextView xiegang;
		public ImageView child_enter;
	}

	@Override
	public void onClick(View v) {
		// Yesterday and tomorrow move the label by one day and reload that day. The date and agent
		// pickers reload later, in onActivityResult.
		switch (v.getId()) {
		case R.id.yesterday:
			String yesterday = getDateStr(now.getText().toString(), -1);
			now.setText(yesterday);
			initData(yesterday);
			break;
		case R.id.now:
			Intent s = new Intent(activity, ChooseDateActivity.class);
			startActivityForResult(s, REQUESTCODE_CHOOSEDATE);
			break;
		case R.id.tomorrow:
			String tomorrow = getDateStr(now.getText().toString(), +1);
			now.setText(tomorrow);
			initData(tomorrow);
			break;
		case R.id.choose_agent:
			Intent chooseAgent = new Intent(activity,
					DialogChooseAgentActivity.class);
			startActivityForResult(chooseAgent, REQUESTCODE_CHOOSEAGENT);
			break;

		case R.id.iv_new_contact2:
			Intent intent = new Intent(activity, ChoosePatrolClassActivity.class);
			startActivityForResult(intent, 2);
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A null data Intent means the picker returned no result, so label and list stay
		// unchanged.
		switch (requestCode) {
		// This branch reloads without the empty agent ID check used by the other reload paths.
		case REQUESTCODE_CHOOSEAGENT:
			if (data != null) {
				String agentName = data.getStringExtra("agentName");
				agent_name.setText(agentName);
				// After an agent change the list reloads for the date on the label.
				initData(now.getText().toString());
			}
			break;

		case REQUESTCODE_CHOOSEDATE:
			if (data != null) {
				String time = data.getStringExtra("date");
				now.setText(time);
				initData(time);
			}
			break;
		case 2:
			// Returning from the class picker reloads the label's day; a zero offset just parses
			// and re-formats it.
			if (!MyApplication.getInstance().getAgentID().isEmpty()) {
				String currentTime = getDateStr(now.getText().toString(), 0);
				 initData(currentTime);
			}
			break;

		default:
			break;
		}
		// The super call comes after this fragment's own handling of all three request codes.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Parses a yyyy-MM-dd string, adds whole days as milliseconds and formats the result the same
	 * way. The offset is multiplied in int arithmetic, so it stays exact only for offsets up to 24
	 * days either way; callers here pass -1, 0 or +1.
	 */
	public static String getDateStr(String day, int dayAddNum) {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		Date nowDate = null;
		try {
			nowDate = df.parse(day);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Example: an offset of -1 subtracts 86,400,000 ms, the length of one day.
		Date newDate2 = new Date(nowDate.getTime() + dayAddNum * 24 * 60 * 60
				* 1000);
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		return simpleDateFormat.format(newDate2);
	}

	// 广播接收者：收到数据更新广播时刷新当前日期的数据
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Uses the same empty agent ID guard as onHiddenChanged and reloads the day currently
			// on the label.
			if (!MyApplication.getInstance().getAgentID().isEmpty()) {
				String currentTime = getDateStr(now.getText().toString(), 0);
				initData(currentTime);
			}
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreateView on the same cached activity.
		activity.unregisterReceiver(broadcastReceiver);
	}
}
