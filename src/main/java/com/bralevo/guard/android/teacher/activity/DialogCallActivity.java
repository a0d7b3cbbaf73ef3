/*
 * Shows the number passed in "phone" in a dialog-styled window 80% of the screen wide. Yes places
 * the call to that number and closes; no only closes.
 */
package com.bralevo.guard.android.teacher.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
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

//拨打家长电话确认框
public class DialogCallActivity extends UIFragmentActivity implements
		OnClickListener {

	private TextView cancle, call;
	private String phone;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_call);
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay();
		LayoutParams p = getWindow().getAttributes();
		p.height = LayoutParams.WRAP_CONTENT;
		// Example: a 1080-pixel-wide display gives 864.
		p.width = (int) (d.getWidth() * 0.8);
		getWindow().setAttributes(p);
		// An empty BitmapDrawable as the window background, so only the layout's own drawing
		// shows.
		getWindow().setBackgroundDrawable(new BitmapDrawable());
		phone = getIntent().getStringExtra("phone");
		TextView tv_phone = (TextView) findViewById(R.id.tv_phone);
		tv_phone.setText(phone);
		call = (TextView) findViewById(R.id.yes);
		cancle = (TextView) findViewById(R.id.no);
		call.setOnClickListener(this);
		cancle.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.no:
			finish();
			break;
		case R.id.yes:
			// ACTION_CALL dials directly, unlike ACTION_DIAL, which only opens the dialer; the
			// "tel:" scheme carries the number.
			Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
			startActivity(intent);
			finish();
			break;
		}
	}
}
