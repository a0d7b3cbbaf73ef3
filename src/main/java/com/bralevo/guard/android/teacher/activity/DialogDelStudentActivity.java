/*
 * Asks the teacher to confirm an unbinding request and, on yes, posts it to the server. The idJSON
 * intent extra is read only when yes is tapped and is sent as schoolID. A code of "0" shows a
 * fixed notice and closes the dialog; "-999" calls toLogin(); any other code shows the server
 * message and leaves the dialog open. Unlike the other dialogs, this one is not registered with
 * AppManager.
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
import android.widget.Toast;

import com.bralevo.guard.android.teacher.R;
import com.bralevo.guard.android.teacher.ui.UIFragmentActivity;
import com.bralevo.guard.android.teacher.utils.HttpUtil;
import com.bralevo.guard.android.teacher.utils.HttpUtil.HttpCallBack;
import com.bralevo.guard.android.teacher.utils.ToastUtil;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

// 解除绑定确认对话框
public class DialogDelStudentActivity extends UIFragmentActivity implements
		OnClickListener {
	private String type;
	private TextView no_bind, yes_bind;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_del_student);
		TextView tv_tishiyu = (TextView) findViewById(R.id.tv_tishiyu);
		tv_tishiyu.setText("是否解除绑定？");
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
		LayoutParams p = getWindow().getAttributes(); // 获取对话框当前的参数值
		p.height = LayoutParams.WRAP_CONTENT;
		p.width = (int) (d.getWidth() * 0.8); // 宽度设置为屏幕的0.8
		getWindow().setAttributes(p); // 设置生效
		getWindow().setBackgroundDrawable(new BitmapDrawable());
		no_bind = (TextView) findViewById(R.id.no_bind);
		yes_bind = (TextView) findViewById(R.id.yes_bind);
		no_bind.setOnClickListener(this);
		yes_bind.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.no_bind:
			finish();
			break;
		case R.id.yes_bind:
			// The extra is read at click time rather than in onCreate; if it is absent, null is
			// passed on as schoolID.
			String idJSON = getIntent().getStringExtra("idJSON");
			delAgent(idJSON);
			break;
		}
	}

	private void delAgent(final String schoolID) {
		RequestParams params = new RequestParams();
		// The parameter name is reused as the schoolID request key, so the value the caller put
		// under idJSON is what the server receives.
		params.put("schoolID", schoolID);
		HttpUtil.startHttp(this, "http://203.0.113.10:8080/weishi/action//teacher/askForNoBindSchool",
				params, new HttpCallBack() {
					@Override
					public void onOk(JSONObject obj) {
						final String code = obj.optString("code");
						final String message = obj.optString("msg");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (code.equals("0")) {
									// On success the fixed notice is shown instead of the server's
									// msg, and the dialog then closes.
									Toast.makeText(
											DialogDelStudentActivity.this,
											"你的申请已受理并通知对方，如果对方确认，关系将立刻解除，如果不确认，系统默认3天自动解除，并一周不能再次绑定!",
											Toast.LENGTH_SHORT).show();
									finish();
								} else if (code.equals("-999")) {
									toLogin();
								}
								else {
									ToastUtil.MyToast(
											DialogDelStudentActivity.this,
											message);
								}
							}
						});
					}

					// Nothing happens on failure: the dialog stays open with both buttons active,
					// so the teacher can tap yes again.
					@Override
					public void onFail() {
					}
				});
	}
}
