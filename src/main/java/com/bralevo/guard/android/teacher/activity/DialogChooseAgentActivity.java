/*
 * Dialog-style picker listing the organisation-school pairs the server returns. initData shows a
 * loading dialog that cannot be cancelled, requests the list, and on success turns each entry into
 * a map with a display name and a school ID, then binds the names to the grid. Tapping an entry
 * saves its ID and name in MyApplication, returns the name to the caller with RESULT_OK, and
 * closes.
 */
package com.bralevo.guard.android.teacher.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.bralevo.guard.android.teacher.MyApplication;
import com.bralevo.guard.android.teacher.R;
import com.bralevo.guard.android.teacher.ui.UIFragmentActivity;
import com.bralevo.guard.android.teacher.utils.HttpUtil;
import com.bralevo.guard.android.teacher.utils.ToastUtil;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 选择机构学校
 */
public class DialogChooseAgentActivity extends UIFragmentActivity implements
		View.OnClickListener {
	private ImageView cancle;
	private GridView agent_gv;
	private ArrayList<HashMap<String, Object>> list;
	private HashMap<String, Object> map;
	private SimpleAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_choose_agent);
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
		WindowManager.LayoutParams p = getWindow().getAttributes(); // 获取对话框当前的参数值
		p.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度自适应内容
		// For example, a 1080 px wide screen gives an 864 px wide dialog.
		p.width = (int) (d.getWidth() * 0.8); // 宽度设置为屏幕的0.8
		getWindow().setAttributes(p); // 设置生效
		getWindow().setBackgroundDrawable(new BitmapDrawable());
		initView();
		initData();

	}

	private void initView() {
		cancle = (ImageView) findViewById(R.id.cancle);
		cancle.setOnClickListener(this);

		agent_gv = (GridView) findViewById(R.id.agent_gv);
	}

	private void initData() {
		list = new ArrayList<HashMap<String, Object>>();
		
		final Dialog progressDialog;// 进度条对话框
		progressDialog = new Dialog(this, R.style.progress_dialog);
		progressDialog.setContentView(R.layout.mydialog);
		// Because the loader cannot be cancelled, it stays up until a reply branch or onFail
		// dismisses it.
		progressDialog.setCancelable(false);
		progressDialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		TextView text = (TextView) progressDialog
				.findViewById(R.id.id_tv_loadingmsg);
		text.setText("数据加载中...");
		progressDialog.show();// 显示进度条
		
		RequestParams params = new RequestParams();
		

		HttpUtil.startHttp(DialogChooseAgentActivity.this,
				"http://203.0.113.10:8080/weishi/action//teacher/mySchool", params, new HttpUtil.HttpCallBack() {

					@Override
					public void onOk(JSONObject obj) {
						final String code = obj.optString("code");
						final String message = obj.optString("msg");
						final JSONArray data = obj.optJSONArray("data");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Success dismisses the loader and builds one map per array
								// element, in reply order, so grid positions match list indexes in
								// ItemClickListener.
								if (code.equals("0")) {
									progressDialog.dismiss();
									for (int i = 0; i < data.length(); i++) {
										// A new HashMap is made for each element, so rows stay
										// separate even though the map field is reused.
										map = new HashMap<String, Object>();
										JSONObject object = data
												.optJSONObject(i);
										String id = object.optString("id");
										String orgName = object.optString("orgName");
										String schoolName = object.optString("schoolName");
										
										
										// The display name joins organisation and school with a
										// hyphen, e.g. orgName "A" and schoolName "B" give "A-B";
										// schoolID keeps the entry's id for the click handler.
										map.put("agentName", orgName+"-"+schoolName);
										map.put("schoolID", id);
										
										list.add(map);
									}
									// SimpleAdapter puts each row's agentName value into the
									// agent_item view of the item layout.
									adapter = new SimpleAdapter(
											DialogChooseAgentActivity.this, list,
											R.layout.dialog_choose_agent_item, new String[] { "agentName" },
											new int[] { R.id.agent_item });
									agent_gv.setAdapter(adapter);
									adapter.notifyDataSetChanged();
									agent_gv.setOnItemClickListener(new ItemClickListener());
									
								} else {
									// Code "-999" hands over to toLogin; other failing codes
									// dismiss the loader and toast the server's msg.
									if (code.equals("-999")) {
										toLogin();
									} else {
										progressDialog.dismiss();
										ToastUtil.MyToast(DialogChooseAgentActivity.this, message);
										
									}
								}
							}
						});
					}

					@Override
					public void onFail() {
						// A failed request only removes the loader, so the grid stays empty.
						progressDialog.dismiss();
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancle:
			finish();
			break;
		}
	}
	/**
	 * items选项点击事件
	 */
	class ItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// position indexes list directly because the adapter was built from that same list.
			String agentName = list.get(position).get("agentName").toString();
			String schoolID = list.get(position).get("schoolID").toString();
			// The saved agent ID is what ConfirmDeliveryActivity later sends as schoolID; the name
			// also goes back to the caller under the agentName extra.
			MyApplication.getInstance().setAgentID(schoolID);
			MyApplication.getInstance().setAgentName(agentName);
			Intent intent = new Intent();
			intent.putExtra("agentName", agentName);
			setResult(RESULT_OK, intent);
			finish();

		}
	}
}
