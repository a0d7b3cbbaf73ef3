/*
 * Keeps at most one progress dialog in a static field. Showing a new one first dismisses any
 * earlier one, and dismissDialog closes it and forgets it.
 */
package com.bralevo.guard.android.teacher.utils;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The one shared progress dialog.
 */
public class DialogUtil {
	private static ProgressDialog progressDialog;

	public static void showProgressDialog(Context context) {
		dismissDialog();
		// Indeterminate and cancelable; a cancelled dialog stays in the field until dismissDialog
		// clears it.
		progressDialog = ProgressDialog.show(context, null, "加载中...", true, true);
	}

	public static void dismissDialog() {
		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				try {
					progressDialog.dismiss();
				} catch (IllegalArgumentException e) {
					// its window is already gone
				}
			}
			// Cleared even when not showing, so the field no longer holds the dialog or its
			// Context.
			progressDialog = null;
		}
	}
}
