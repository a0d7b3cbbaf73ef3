/*
 * Base FragmentActivity giving screens two helpers. toLogin shows a "请登录" toast and starts
 * LoginActivity. hideSoftInput closes the keyboard for the focused view.
 */
package com.bralevo.guard.android.teacher.ui;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.bralevo.guard.android.teacher.activity.LoginActivity;
import com.bralevo.guard.android.teacher.utils.ToastUtil;

/**
 * Base of the app's screens.
 */
public class UIFragmentActivity extends FragmentActivity {

	/** The session is gone (code -999): back to the login screen. */
	public void toLogin() {
		ToastUtil.MyToast(this, "请登录");
		Intent login = new Intent(this, LoginActivity.class);
		// This activity is not finished, so it stays on the back stack under the login screen.
		startActivity(login);
	}

	public void hideSoftInput() {
		View view = getCurrentFocus();
		// With nothing focused there is no window token to pass, so the call is skipped.
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
}
