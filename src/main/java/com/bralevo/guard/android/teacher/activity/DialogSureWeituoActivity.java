/*
 * Confirms handing the current class over to another teacher for one or more dates. onCreate reads
 * teacherID, teacherName and dateJSON from the intent and shows the dates, class, current teacher
 * and target teacher. The send button posts the class, target teacher and the raw date string. A
 * code of "0" returns RESULT_OK to the caller and closes. Any other non-login code shows the
 * server message and closes without setting a result, so the caller sees Android's default
 * RESULT_CANCELED.
 */
package com.bralevo.guard.android.teacher.activity;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.TextView;

import com.bralevo.guard.android.teacher.MyApplication;
import com.bralevo.guard.android.teacher.R;
import com.bralevo.guard.android.teacher.framework.AppManager;
import com.bralevo.guard.android.teacher.ui.UIFragmentActivity;
import com.bralevo.guard.android.teacher.utils.DialogUtil;
import com.bralevo.guard.android.teacher.utils.HttpUtil;
import com.bralevo.guard.android.teacher.utils.HttpUtil.HttpCallBack;
import com.bralevo.guard.android.teacher.utils.ToastUtil;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class DialogSureWeituoActivity extends UIFragmentActivity implements
		OnClickListener {
	private Button send;
	private TextView tv_teacher, tv_class, tv_to, tv_time;
	private String teacherID, teacherName, dateJSON;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_sure_weituo);
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
		LayoutParams p = getWindow().getAttributes(); // 获取对话框当前的参数值
		p.height = LayoutParams.WRAP_CONTENT;
		p.width = (int) (d.getWidth() * 0.8); // 宽度设置为屏幕的0.8
		getWindow().setAttributes(p); // 设置生效
		getWindow().setBackgroundDrawable(new BitmapDrawable());
		teacherID = getIntent().getStringExtra("teacherID");
		teacherName = getIntent().getStringExtra("teacherName");
		dateJSON = getIntent().getStringExtra("dateJSON");
		System.out.println("teacherID1" + teacherID);
		System.out.println("teacherName1" + teacherName);
		tv_time = (TextView) findViewById(R.id.tv_time);
		// dateJSON must not be null. A single date is shown as is. A comma list shows only its
		// first and last entries joined by the separator, so "a,b,c" shows a and c.
		if (!dateJSON.contains(",")) {
			tv_time.setText(dateJSON);
		} else {
			String startStr = "";
			String endStr = "";
			// String.split drops trailing empty strings, so "d1,d2," still yields d2 as the last
			// date.
			String[] dates = dateJSON.split(",");
			startStr = dates[0];
			endStr = dates[dates.length - 1];
			tv_time.setText(startStr + "至" + endStr);
		}
		tv_class = (TextView) findViewById(R.id.tv_class);
		// The class name comes from the static MyApplication.className field, while the teacher
		// name comes from the instance getter.
		tv_class.setText(MyApplication.className);
		tv_teacher = (TextView) findViewById(R.id.tv_teacher);
		tv_teacher.setText(MyApplication.getInstance().getTeacherName());

		tv_to = (TextView) findViewById(R.id.tv_to);
		tv_to.setText(teacherName);
		send = (Button) findViewById(R.id.send);
		send.setOnClickListener(this);
		// The cancel view is not kept in a field; it is only wired to this listener, which
		// finishes on its id.
		findViewById(R.id.no).setOnClickListener(this);

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.no:
			finish();
			break;
		case R.id.send:
			send();
			break;
		}
	}

	private void send() {
		RequestParams params = new RequestParams();
		params.put("classID", MyApplication.classID);
		params.put("toteacherID", teacherID);
		// The server gets the full comma-separated date string, not the shortened range shown in
		// tv_time.
		params.put("dateStr", dateJSON);
		HttpUtil.startHttp(this, "http://203.0.113.10:8080/weishi/action//teacher/entrust", params,
				new HttpCallBack() {
					@Override
					public void onOk(JSONObject obj) {
						final String code = obj.optString("code");
						final String message = obj.optString("msg");
						obj.optJSONObject("data");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (code.equals("0")) {
									// DialogUtil's dialog is dismissed in every branch except the
									// login one, before any toast is shown.
									DialogUtil.dismissDialog();
									ToastUtil.MyToast(
											DialogSureWeituoActivity.this,
											"委托成功!");
									// setResult must come before finish() for RESULT_OK to reach
									// the activity that started this one.
									setResult(RESULT_OK);
									finish();

								} else if (code.equals("-999")) {
									toLogin();
								} else {
									DialogUtil.dismissDialog();
									ToastUtil.MyToast(
											DialogSureWeituoActivity.this,
											message);
									// On a server error the dialog closes without setting a
									// result, so the caller cannot tell it apart from cancel.
									finish();
								}
							}
						});
					}

					// A transport failure only dismisses DialogUtil's dialog; this activity stays
					// open, so send can be tapped again.
					@Override
					public void onFail() {
						DialogUtil.dismissDialog();
					}
				});
	}
}
