/*
 * Shows the splash layout for SHOW_TIME milliseconds. It then opens LoginActivity, or only closes
 * when the intent's "type" extra is "about". The splash always finishes, so pressing back never
 * returns to it.
 */
package com.bralevo.guard.android.teacher.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.bralevo.guard.android.teacher.R;
import com.bralevo.guard.android.teacher.ui.UIFragmentActivity;

/**
 * The launcher: shows the welcome page, then opens the login screen. Started with type "about",
 * it shows the page and closes.
 */
public class SplashActivity extends UIFragmentActivity {
	private static final int SHOW_TIME = 2000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		// Read once and made final so the delayed Runnable can use it; a missing extra compares
		// unequal and takes the login path.
		final boolean about = "about".equals(getIntent().getStringExtra("type"));
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!about) {
					startActivity(new Intent(SplashActivity.this, LoginActivity.class));
				}
				finish();
			}
		}, SHOW_TIME);
	}
}
