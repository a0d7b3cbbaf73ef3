/*
 * Asks to confirm cancelling the entrust for the classID passed in. On yes it posts that classID
 * to the server and acts on the reply code: "0" closes with RESULT_OK so the opener can tell a
 * cancel happened, "-999" goes to toLogin, and any other code shows the server's msg and closes
 * with no result set. No closes at once.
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
import android.widget.TextView;

import com.bralevo.guard.android.teacher.R;
import com.bralevo.guard.android.teacher.framework.AppManager;
import com.bralevo.guard.android.teacher.ui.UIFragmentActivity;
import com.bralevo.guard.android.teacher.utils.HttpUtil;
import com.bralevo.guard.android.teacher.utils.HttpUtil.HttpCallBack;
import com.bralevo.guard.android.teacher.utils.ToastUtil;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

//取消委托确认框
public class DialogCancleWeituoActivity extends UIFragmentActivity implements
		OnClickListener {

	private TextView cancle, sure;
	private String classID;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_cancle_weituo);
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay();
		LayoutParams p = getWindow().getAttributes();
		p.height = LayoutParams.WRAP_CONTENT;
		// Example: a 720-pixel-wide display gives a 576-pixel dialog.
		p.width = (int) (d.getWidth() * 0.8);
		getWindow().setAttributes(p);
		getWindow().setBackgroundDrawable(new BitmapDrawable());
		classID = getIntent().getStringExtra("classID");
		sure = (TextView) findViewById(R.id.yes);
		cancle = (TextView) findViewById(R.id.no);
		sure.setOnClickListener(this);
		cancle.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.no:
			finish();
			break;
		case R.id.yes:
			cancleWeituo();
			break;
		}
	}

	private void cancleWeituo() {
		RequestParams params = new RequestParams();
		params.put("classID", classID);
		HttpUtil.startHttp(this, "http://203.0.113.10:8080/weishi/action//teacher/cancelEntrust", params,
				new HttpCallBack() {
					@Override
					public void onOk(JSONObject obj) {
						// optString gives "" for a missing key, so code is never null and the
						// equals calls below can't throw.
						final String code = obj.optString("code");
						final String message = obj.optString("msg");
						// The reply is handled inside runOnUiThread because it shows toasts and
						// finishes the activity.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (code.equals("0")) {
									ToastUtil.MyToast(DialogCancleWeituoActivity.this, "取消委托成功!");
									setResult(RESULT_OK);
									finish();
								} else if (code.equals("-999")) {
									// On "-999" this dialog is not finished here.
									toLogin();
								} else {
									ToastUtil.MyToast(DialogCancleWeituoActivity.this, message);
									// Finishing without setResult leaves the opener with
									// RESULT_CANCELED.
									finish();
								}
							}
						});
					}

					@Override
					public void onFail() {
					}
				});
	}
}
