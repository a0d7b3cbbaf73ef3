/*
 * Shows a teacher's header, with the name and avatar taken from the launching intent, above a
 * pull-to-refresh XListView of that teacher's share posts in the current school, fetched ten at a
 * time from shareList. The list listener, the delete broadcast and setData share pageNo and
 * isLoadMore. A refresh or a broadcast resets to page 1 and replaces the rows; a load-more raises
 * the page and appends. The detail row opens TeacherDetailInfoActivity for the same teacher.
 */
package com.bralevo.guard.android.teacher.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bralevo.guard.android.teacher.MyApplication;
import com.bralevo.guard.android.teacher.R;
import com.bralevo.guard.android.teacher.adapter.ShareAdapter;
import com.bralevo.guard.android.teacher.framework.AppManager;
import com.bralevo.guard.android.teacher.ui.CircleImageView;
import com.bralevo.guard.android.teacher.ui.UIFragmentActivity;
import com.bralevo.guard.android.teacher.utils.HttpUtil;
import com.bralevo.guard.android.teacher.utils.ImageTools;
import com.bralevo.guard.android.teacher.utils.ToastUtil;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;

import me.maxwin.view.XListView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A teacher's page: the teacher and their share posts in the current school.
 */
public class TeacherHomeActivity extends UIFragmentActivity implements View.OnClickListener {
	private String teacherID;
	private XListView lst;
	private ShareAdapter mShareAdapter;
	private int pageNo = 1;
	/**
	 * Tells setData's reply whether to append to the adapter or replace its rows, and which
	 * XListView indicator to stop.
	 */
	private boolean isLoadMore = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_teacher_home);
		AppManager.getAppManager().addActivity(this);
		teacherID = getIntent().getStringExtra("teacherID");
		String teacherName = getIntent().getStringExtra("teacherName");
		String teacherHead = getIntent().getStringExtra("teacherHead");

		findViewById(R.id.fanhui_rl).setOnClickListener(this);
		findViewById(R.id.rl_detail).setOnClickListener(this);
		((TextView) findViewById(R.id.title_textView)).setText(teacherName);
		((TextView) findViewById(R.id.name)).setText(teacherName);
		CircleImageView head = (CircleImageView) findViewById(R.id.head);
		ImageTools.getImageLoader().displayImage("http://files.example/" + teacherHead, head,
				ImageTools.getOptionsDefault());

		lst = (XListView) findViewById(R.id.share_lv);
		lst.setPullRefreshEnable(true);
		// Load-more stays off until a reply returns a full page.
		lst.setPullLoadEnable(false);
		// The rows are this teacher's own: their avatars do not open this page again.
		mShareAdapter = new ShareAdapter(this, null) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				((ShareAdapter.ViewHolder) view.getTag()).head.setOnClickListener(null);
				return view;
			}
		};
		lst.setAdapter(mShareAdapter);
		lst.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				isLoadMore = false;
				pageNo = 1;
				setData();
			}

			@Override
			public void onLoadMore() {
				isLoadMore = true;
				// pageNo is raised before the request, so the second load-more after page 1 asks
				// for page 3.
				pageNo++;
				setData();
			}
		});
		// A post deleted here goes from this page as from the feed.
		registerReceiver(broadcastReceiver, new IntentFilter("deleteShareData.broadcast.action"));
		setData();
	}

	/**
	 * Any delete broadcast reloads page 1 in full, whichever post was removed.
	 */
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			isLoadMore = false;
			pageNo = 1;
			setData();
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registerReceiver in onCreate, so the receiver lives exactly as long as the
		// activity.
		unregisterReceiver(broadcastReceiver);
	}

	private void setData() {
		RequestParams params = new RequestParams();
		params.put("schoolID", MyApplication.getInstance().getAgentID());
		params.put("teacherID", teacherID);
		params.put("pageNo", pageNo);
		// The page size of 10 must match the full-page test further down.
		params.put("pageSize", 10);
		HttpUtil.startHttp(this, "http://203.0.113.1:8080/weishi/action//teacher/shareList", params, new HttpUtil.HttpCallBack() {
			@Override
			public void onOk(JSONObject obj) {
				String code = obj.optString("code");
				JSONArray data = obj.optJSONArray("data");
				if (code.equals("0")) {
					ArrayList<HashMap<String, Object>> lists = new ArrayList<HashMap<String, Object>>();
					for (int i = 0; i < data.length(); i++) {
						JSONObject json = data.optJSONObject(i);
						// Each post becomes a map keyed head, id, teacherID, name, content, time,
						// address and images, which is the row shape handed to the adapter.
						HashMap<String, Object> map = new HashMap<String, Object>();
						ArrayList<HashMap<String, Object>> images = new ArrayList<HashMap<String, Object>>();
						JSONArray imgList = json.optJSONArray("imgList");
						// A post with no imgList still gets an images entry, as an empty list.
						for (int j = 0; imgList != null && j < imgList.length(); j++) {
							HashMap<String, Object> image = new HashMap<String, Object>();
							image.put("url", imgList.optJSONObject(j).optString("url"));
							images.add(image);
						}
						map.put("images", images);
						map.put("head", json.optString("avatar"));
						map.put("id", json.optString("id"));
						map.put("teacherID", json.optString("teacherID"));
						map.put("name", json.optString("teacherName"));
						map.put("content", json.optString("content"));
						map.put("time", json.optString("createTime"));
						map.put("address", json.optString("address"));
						lists.add(map);
					}
					// A full page of 10 rows may have more behind it, so load-more is enabled; a
					// page of 7 rows is the last one and disables it.
					lst.setPullLoadEnable(lists.size() >= 10);
					if (isLoadMore) {
						mShareAdapter.addList(lists);
						lst.stopLoadMore();
					} else {
						mShareAdapter.setList(lists);
						lst.stopRefresh();
					}
				} else if (code.equals("-999")) {
					toLogin();
				} else {
					ToastUtil.MyToast(TeacherHomeActivity.this, obj.optString("msg"));
				}
			}

			@Override
			public void onFail() {
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fanhui_rl:
			finish();
			break;
		case R.id.rl_detail:
			Intent intent = new Intent(this, TeacherDetailInfoActivity.class);
			// Only teacherID is passed on to the detail screen.
			intent.putExtra("teacherID", teacherID);
			startActivity(intent);
			break;
		}
	}
}
