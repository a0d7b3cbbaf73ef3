/*
 * Logs a message at info level under a fixed tag; null logs as "null".
 */
package com.bralevo.guard.android.teacher.utils;

import android.util.Log;

/**
 * Debug log.
 */
public class SysooLin {

	public static void i(String msg) {
		Log.i("SysooLin", String.valueOf(msg));
	}
}
