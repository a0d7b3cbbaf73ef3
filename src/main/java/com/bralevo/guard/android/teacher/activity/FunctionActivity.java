/*
 * Shows a fixed layout under the title 功能介绍, with a back area that closes the screen.
 */
package com.bralevo.guard.android.teacher.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralevo.guard.android.teacher.R;
import com.bralevo.guard.android.teacher.framework.AppManager;
import com.bralevo.guard.android.teacher.ui.UIFragmentActivity;

/**
 * 功能介绍
 */
public class FunctionActivity extends UIFragmentActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.activity_function);
		TextView title_text = (TextView) findViewById(R.id.title_textView);
		title_text.setText("功能介绍");
		RelativeLayout fanhui_rl = (RelativeLayout) findViewById(R.id.fanhui_rl);
		fanhui_rl.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the back area is wired to this listener; any other id reaches default and does
		// nothing.
		switch (v.getId()) {
		case R.id.fanhui_rl:
			finish();
			break;
		default:
			break;
		}
	}
}
