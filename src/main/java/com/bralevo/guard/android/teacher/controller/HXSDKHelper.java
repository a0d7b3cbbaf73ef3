package com.bralevo.guard.android.teacher.controller;

import android.content.Context;

import com.bralevo.guard.android.teacher.applib.model.HXNotifier;

/**
 * The chat helper: one instance, made by the application.
 */
public class HXSDKHelper {
	private static HXSDKHelper me;
	protected Context appContext;
	protected HXNotifier notifier;

	public HXSDKHelper() {
		me = this;
	}

	public static HXSDKHelper getInstance() {
		return me;
	}

	public void onInit(Context context) {
		appContext = context;
		notifier = new HXNotifier();
	}

	public HXNotifier getNotifier() {
		return notifier;
	}
}
