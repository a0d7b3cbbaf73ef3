/*
 * Shows a confirmation dialog summarising a class patrol check and, when confirmed, posts it to
 * the server. onCreate copies the intent extras into fields and fills the views, and submit()
 * later reads those same fields. The yes button disables itself and calls submit(). The HTTP
 * callback then either broadcasts success and closes the screen, sends the user to login, or
 * re-enables the button so the teacher can retry.
 */
package com.bralevo.guard.android.teacher.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.TextView;

import com.bralevo.guard.android.teacher.MyApplication;
import com.bralevo.guard.android.teacher.R;
import com.bralevo.guard.android.teacher.framework.AppManager;
import com.bralevo.guard.android.teacher.ui.UIFragmentActivity;
import com.bralevo.guard.android.teacher.utils.HttpUtil;
import com.bralevo.guard.android.teacher.utils.HttpUtil.HttpCallBack;
import com.bralevo.guard.android.teacher.utils.ToastUtil;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class DialogConfirmAddSafeCheckActivity extends UIFragmentActivity implements
		OnClickListener {

	private TextView cancle, call;
	private String address, className, idJSON, allCount, absence,classID,latitude,longitude;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registering with AppManager pairs with the AppManager finishActivity() call in the
		// success branch of submit().
		AppManager.getAppManager().addActivity(this);
		// Android only accepts window features before setContentView and throws if this call comes
		// after it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_confirm_add_safe_check);
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay(); 
		LayoutParams p = getWindow().getAttributes(); 
		p.height = LayoutParams.WRAP_CONTENT;
		// The dialog is 90% of the display width; on a 1080-pixel-wide screen that is 972 pixels.
		p.width = (int) (d.getWidth() * 0.9); 
		getWindow().setAttributes(p); 
		// An empty BitmapDrawable replaces the default window background, so only the layout's own
		// background is drawn.
		getWindow().setBackgroundDrawable(new BitmapDrawable());
		call = (TextView) findViewById(R.id.yes);
		cancle = (TextView) findViewById(R.id.no);
		call.setOnClickListener(this);
		cancle.setOnClickListener(this);
		address = getIntent().getStringExtra("address");
		className = getIntent().getStringExtra("className");
		idJSON = getIntent().getStringExtra("idJSON");
		allCount = getIntent().getStringExtra("allCount");
		absence = getIntent().getStringExtra("absence");
		classID = getIntent().getStringExtra("classID");
		longitude = getIntent().getStringExtra("longitude");
		latitude = getIntent().getStringExtra("latitude");
		TextView tv_time = (TextView) findViewById(R.id.time);
		TextView tv_address = (TextView) findViewById(R.id.address);
		TextView tv_className = (TextView) findViewById(R.id.className);
		TextView tv_teacher = (TextView) findViewById(R.id.teacher);
		TextView tv_absence = (TextView) findViewById(R.id.absence);
		TextView tv_allCount = (TextView) findViewById(R.id.allCount);
		tv_address.setText(address);
		// The 24-hour time is taken when the dialog opens and is only displayed; submit() does not
		// send it.
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		String timeStr = formatter.format(curDate);
		tv_time.setText(timeStr);
		tv_className.setText(className);
		tv_teacher.setText(MyApplication.getInstance().getTeacherName());
		tv_absence.setText(absence);
		tv_allCount.setText(allCount);

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.no:
			finish();
			break;
		case R.id.yes:
			// Disabling the button stops repeated taps from sending duplicate patrols while a
			// request is pending; only a non-zero, non-"-999" code or onFail turns it back on.
			call.setClickable(false);
			submit();
			break;
		}
	}

	private void submit() {
		// Both extras must be decimal integer strings. realnum is the number present, so allCount
		// "40" and absence "3" give 37, sent next to shouldnum "40".
		int realnum=Integer.parseInt(allCount)-Integer.parseInt(absence);
		RequestParams params = new RequestParams();
		params.put("schoolID", MyApplication.getInstance().getAgentID());
		params.put("classID", classID);
		params.put("shouldnum", allCount);
		params.put("studentID", idJSON);
		params.put("realnum", realnum);
		params.put("address", address);
		// Latitude is sent under the key y and longitude under x.
		params.put("y", latitude);
		params.put("x", longitude);
		HttpUtil.startHttp(this, "http://203.0.113.10:8080/weishi/action//teacher/addPatrol",
				params, new HttpCallBack() {

					@Override
					public void onOk(JSONObject obj) {
						// optString returns an empty string for a missing key, so a reply without
						// code falls through to the retry branch.
						final String code = obj.optString("code");
						final String message = obj.optString("msg");
						obj.optJSONArray("data");
						// runOnUiThread makes the toast and view changes run on the main thread,
						// whichever thread calls onOk.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (code.equals("0")) {
									ToastUtil.MyToast(
											DialogConfirmAddSafeCheckActivity.this,
											message);
									// Success is announced with a broadcast of this action string
									// before this screen is closed.
									Intent intent = new Intent(
											"finishActivity.broadcast.action");
									sendBroadcast(intent);
									AppManager.getAppManager()
											.finishActivity();

								} else if (code.equals("-999")) {
									toLogin();
								} else {
									call.setClickable(true);
									ToastUtil.MyToast(
											DialogConfirmAddSafeCheckActivity.this,
											message);

								}
							}
						});
					}

					@Override
					public void onFail() {
						// A transport failure shows no message; it only makes the yes button
						// usable again.
						call.setClickable(true);
					}
				});
	}

}
