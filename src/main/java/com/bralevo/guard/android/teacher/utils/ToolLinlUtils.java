/*
 * The emoji check hands off to StringUtils.containsEmoji, and showToast shows a short toast, just
 * as ToastUtil's text variant does.
 */
package com.bralevo.guard.android.teacher.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Small helpers: emoji check and toast.
 */
public class ToolLinlUtils {

	/** True when the text holds an emoji (a surrogate pair or a symbol character). */
	public static boolean isContainEmoji(String str) {
		return StringUtils.containsEmoji(str);
	}

	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
