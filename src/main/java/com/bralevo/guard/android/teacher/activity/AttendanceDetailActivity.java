/*
 * Shows the details of one attendance record, chosen by the id and type extras of the launching
 * intent. initView binds the views and hides sections according to type. initData then posts id
 * and type to the server and fills the fields from the response's data object on the UI thread. A
 * response code of -999 goes to login; any other code except 0 shows the server message as a
 * toast.
 */
package com.bralevo.guard.android.teacher.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralevo.guard.android.teacher.R;
import com.bralevo.guard.android.teacher.framework.AppManager;
import com.bralevo.guard.android.teacher.ui.UIFragmentActivity;
import com.bralevo.guard.android.teacher.utils.HttpUtil;
import com.bralevo.guard.android.teacher.utils.ToastUtil;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class AttendanceDetailActivity extends UIFragmentActivity implements View.OnClickListener{

	private TextView title_text,tv_name,tv_time,tv_address,tv_jiesong,tv_punchCard;
	private Button  bt_teacher,bt_parent;//老师 ，家长
	private LinearLayout ll_punch_card,ll_parent;
	private RelativeLayout rl_teacher_parent;
	/**
	 * Both come from the launching intent and are sent unchanged as request parameters.
	 */
	private String type,id;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除标题
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.activity_attendance_detail);
		initView();
		initData();
	}

	/***
	 * 初始化控件
	 */
	private void initView() {
		title_text = (TextView) findViewById(R.id.title_textView);
		title_text.setText("考勤详情");
		RelativeLayout fanhui_rl=(RelativeLayout) findViewById(R.id.fanhui_rl);
		fanhui_rl.setOnClickListener(this);

		tv_name = (TextView) findViewById(R.id.name);
		tv_jiesong = (TextView) findViewById(R.id.tv_jiesong);
		tv_time = (TextView) findViewById(R.id.time);
		tv_address = (TextView) findViewById(R.id.address);
		bt_teacher = (Button) findViewById(R.id.teacher);
		bt_parent = (Button) findViewById(R.id.parent);

		ll_punch_card = (LinearLayout) findViewById(R.id.ll_punch_card);
		tv_punchCard = (TextView) findViewById(R.id.tv_punchCard);//打卡
		rl_teacher_parent = (RelativeLayout) findViewById(R.id.rl_teacher_parent);
		ll_parent = (LinearLayout) findViewById(R.id.ll_parent);

		tv_name.setOnClickListener(this);
		tv_time.setOnClickListener(this);
		tv_address.setOnClickListener(this);
		bt_teacher.setOnClickListener(this);
		bt_parent.setOnClickListener(this);

		id = getIntent().getStringExtra("id");
		type = getIntent().getStringExtra("type");
		// 按考勤类型显示对应的区域
		if ("1".equals(type)) {
			ll_punch_card.setVisibility(View.GONE);
			rl_teacher_parent.setVisibility(View.GONE);
		}else if ("2".equals(type)) {
			ll_punch_card.setVisibility(View.GONE);
			ll_parent.setVisibility(View.GONE);
			tv_jiesong.setText("巡视老师");
		}else if ("3".equals(type)) {
			ll_punch_card.setVisibility(View.GONE);
			tv_jiesong.setText("家长接送");
		}else if ("4".equals(type)) {
			ll_punch_card.setVisibility(View.GONE);
			ll_parent.setVisibility(View.GONE);
			tv_jiesong.setText("考勤老师");
		}else if ("5".equals(type)) {
			ll_parent.setVisibility(View.GONE);
			tv_jiesong.setText("考勤老师");
		}

	}

	/***
	 * 获取考勤详情
	 */
	private void initData() {
		RequestParams params = new RequestParams();
		params.put("id", id);
		params.put("type", type);
		// HttpUtil makes the request. onOk receives the parsed JSON, and the view updates are
		// posted through runOnUiThread.
		HttpUtil.startHttp(this, "http://203.0.113.10:8080/weishi/action//organization/attentdetail", params,new HttpUtil.HttpCallBack() {
			@Override
			public void onOk(JSONObject obj) {
				// optString gives an empty string when code is missing, and that case falls
				// through to the toast branch.
				final String code = obj.optString("code");
				final String message = obj.optString("msg");
				final JSONObject data = obj.optJSONObject("data");
				System.out.println("data" + data);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (code.equals("0")) {
							String name = data.optString("name");
							String address = data.optString("address");
							String teacherName = data.optString("teacherName");
							String createTime = data.optString("createTime");
							String parentName = data.optString("parentName");
							// This local code hides the response code inside this block and holds
							// the punch-card text shown in tv_punchCard.
							String code = data.optString("code");
							String parentPhone = data.optString("parentPhone");
							String teacherPhone = data.optString("teacherPhone");
							tv_name.setText(name);
							tv_address.setText(address);
							bt_teacher.setText(teacherName);
							bt_parent.setText(parentName);
							tv_time.setText(createTime);
							tv_punchCard.setText(code);

						}else if(code.equals("-999")){
							toLogin();
						}
						else {
							ToastUtil.MyToast(AttendanceDetailActivity.this, message);
						}
					}
				});
			}

			@Override
			public void onFail() {

			}
		});
	}

	@Override
	public void onClick(View v) {
		// Only the back area does anything; the other registered views reach cases that do
		// nothing.
		switch (v.getId()) {
		case R.id.fanhui_rl:
			finish();
			break;
		case R.id.name:
			break;
		case R.id.time:
			break;
		case R.id.address:
			break;
		case R.id.teacher:
			break;
		case R.id.parent:
			break;
		}
	}

	private long exitTime = 0;
}
