/*
 * Shows the signed-in teacher's profile tab: agent name, avatar, name and phone, plus rows that
 * open the account, class, WeituoActivity, settings and feedback screens. Each time the fragment
 * becomes visible, through onResume or onHiddenChanged, it copies the agent name from
 * MyApplication. If an agent ID is set, it then calls initData to fetch the teacher detail over
 * HTTP. The response is applied on the UI thread, either filling the header or sending the user to
 * LoginActivity. Returning from the agent picker or from TeacherInfoActivity triggers another
 * fetch.
 */
package com.bralevo.guard.android.teacher.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralevo.guard.android.teacher.MyApplication;
import com.bralevo.guard.android.teacher.R;
import com.bralevo.guard.android.teacher.activity.AccountManageActivity;
import com.bralevo.guard.android.teacher.activity.DialogChooseAgentActivity;
import com.bralevo.guard.android.teacher.activity.LoginActivity;
import com.bralevo.guard.android.teacher.activity.MyClassActivity;
import com.bralevo.guard.android.teacher.activity.SysSettingActivity;
import com.bralevo.guard.android.teacher.activity.TeacherInfoActivity;
import com.bralevo.guard.android.teacher.activity.UserFeedbackActivity;
import com.bralevo.guard.android.teacher.activity.WeituoActivity;
import com.bralevo.guard.android.teacher.ui.CircleImageView;
import com.bralevo.guard.android.teacher.utils.DialogUtil;
import com.bralevo.guard.android.teacher.utils.HttpUtil;
import com.bralevo.guard.android.teacher.utils.ToastUtil;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;

public class FragmentMe extends Base2Fragment implements View.OnClickListener {
	private CircleImageView head;
	private FragmentActivity activity;
	private TextView agent_name;
	private TextView tv_name;
	private TextView tv_phone;
	private static final int REQUESTCODE_CHOOSEAGENT = 0;
	private static final int REQUESTCODE_INFO = 1;
	private RelativeLayout choose_agent;

	
	/**
	 * Stays true until the first response with code 0, so the loading dialog appears only for
	 * loads made before that first success; later refreshes run without it.
	 */
	private boolean isFirst=true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_me, container, false);
		activity = getActivity();
		initView(view);
		
		return view;
	}
    


	/**
	 * Show and hide calls from the hosting activity do not run onResume, so this repeats
	 * onResume's refresh of label and profile when the fragment becomes visible again.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			// An empty stored name leaves the label as it was rather than blanking it.
			if (!TextUtils.isEmpty(MyApplication.getInstance().getAgentName())) {
				agent_name.setText(MyApplication.getInstance().getAgentName());
			}
			// 当前机构ID不为空
			if (!MyApplication.getInstance().getAgentID().isEmpty()) {
				initData();
			}
		}
	}

	/**
	 * Binds the header and menu rows; every clickable view here routes to this fragment's onClick,
	 * which dispatches on the view ID.
	 */
	public void initView(View view) {
		TextView title_text = (TextView) view.findViewById(R.id.title_textView);
		title_text.setText("我");
		choose_agent = (RelativeLayout) view.findViewById(R.id.choose_agent);
		choose_agent.setOnClickListener(this);
		agent_name = (TextView) view.findViewById(R.id.agent_name);
		agent_name.setText(MyApplication.getInstance().getAgentName());
		head = (CircleImageView) view.findViewById(R.id.head);
		tv_name = (TextView) view.findViewById(R.id.name);
		tv_phone = (TextView) view.findViewById(R.id.phone);

		LinearLayout ll_account_manage = (LinearLayout) view
				.findViewById(R.id.ll_account_manage);
		LinearLayout ll_my_class = (LinearLayout) view
				.findViewById(R.id.ll_my_class);
		LinearLayout ll_weituo = (LinearLayout) view
				.findViewById(R.id.ll_weituo);
		LinearLayout ll_setting = (LinearLayout) view
				.findViewById(R.id.ll_setting);
		LinearLayout ll_feed = (LinearLayout) view.findViewById(R.id.ll_feed);
		head.setOnClickListener(this);
		ll_account_manage.setOnClickListener(this);
		ll_my_class.setOnClickListener(this);
		ll_weituo.setOnClickListener(this);
		ll_setting.setOnClickListener(this);
		ll_feed.setOnClickListener(this);

	}

	

	/**
	 * Builds a fresh non-cancelable progress dialog on each call and sends the teacher detail
	 * request. Every branch of both callbacks dismisses this dialog, including when isFirst kept
	 * it from being shown.
	 */
	private void initData() {
		// 加载提示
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
		String url = "http://203.0.113.10:8080/weishi/action//teacher/detail";
		HttpUtil.startHttp(activity, url, params,
				new HttpUtil.HttpCallBack() {

					@Override
					public void onOk(JSONObject obj) {
						final String code = obj.optString("code");
						final String message = obj.optString("msg");
						final JSONObject data = obj.optJSONObject("data");
						
						// code, msg and data are read first and captured as finals, then the view
						// updates are posted to the UI thread through runOnUiThread.
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (code.equals("0")) {
									isFirst = false;
									progressDialog.dismiss();
									
									String avatar = data.optString("avatar");
									// The avatar field is a path appended to a fixed base address,
									// and ImageLoader loads the result into the circular head
									// view.
									ImageLoader.getInstance().displayImage("http://cdn.example/"+avatar, head);
									
									
									String name = data.optString("name");
									tv_name.setText(name);

									String phone = data.optString("phone");
									tv_phone.setText(phone);
								} else if (code.equals("-999")) {
									DialogUtil.dismissDialog();
									progressDialog.dismiss();
									ToastUtil.MyToast(activity, "请登录");
									Intent login = new Intent(activity,
											LoginActivity.class);
									startActivity(login);
								} else {
									progressDialog.dismiss();
									ToastUtil.MyToast(activity, message);
								}
							}
						});
					}

					@Override
					public void onFail() {
						// On failure only the dialog is closed, and the header keeps its previous
						// values.
						Log.d("Fragment_me", "没有网络的时候会怎么样？");
						progressDialog.dismiss();
					}
				});
	}



	/**
	 * The head view and the agent row use startActivityForResult with distinct request codes so
	 * onActivityResult can tell which screen returned; the other rows are plain starts.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head:
			Intent intent_add = new Intent(activity,
					TeacherInfoActivity.class);
			startActivityForResult(intent_add, REQUESTCODE_INFO);
			break;
		case R.id.ll_account_manage:
			Intent intent = new Intent(activity,
					AccountManageActivity.class);
			startActivity(intent);
			break;
		case R.id.ll_my_class:
			Intent my_class = new Intent(activity, MyClassActivity.class);
			startActivity(my_class);
			break;
		case R.id.ll_weituo:
			Intent weituo = new Intent(activity, WeituoActivity.class);
			// Passes the label's current text, which may come from a picker result or from
			// MyApplication.
			weituo.putExtra("agentname", agent_name.getText());
			startActivity(weituo);
			break;
		case R.id.ll_setting:
			Intent ll_setting = new Intent(activity, SysSettingActivity.class);
			startActivity(ll_setting);
			break;
		case R.id.ll_feed:
			Intent ll_feed = new Intent(activity, UserFeedbackActivity.class);
			startActivity(ll_feed);
			break;
		case R.id.choose_agent:
			Intent chooseAgent = new Intent(activity,
					DialogChooseAgentActivity.class);
			startActivityForResult(chooseAgent, REQUESTCODE_CHOOSEAGENT);
			break;
		default:
			break;
		}

	}

	// 处理返回信息 修改 选中的机构的名称
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result code is never checked. Any return from TeacherInfoActivity reloads the
		// profile, while a picker return updates the label and reloads only when it carries an
		// Intent.
		switch (requestCode) {
		case REQUESTCODE_CHOOSEAGENT:
			if (data != null) {
				String agentName = data.getStringExtra("agentName");
				agent_name.setText(agentName);
				initData();
			}
			break;
		case REQUESTCODE_INFO:
			initData();
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	public void onPause() {
		super.onPause();
	
	}
	/**
	 * Mirrors onHiddenChanged for the normal lifecycle path, so both entry points keep the agent
	 * label and the profile current.
	 */
	@Override
	public void onResume() {
		super.onResume();
		  // 更新机构名称
		if (!TextUtils.isEmpty(MyApplication.getInstance().getAgentName())) {
			agent_name.setText(MyApplication.getInstance().getAgentName());
		}
		// 当前机构ID不为空
		if (!MyApplication.getInstance().getAgentID().isEmpty()) {
			initData();
		}
		
	}
}
