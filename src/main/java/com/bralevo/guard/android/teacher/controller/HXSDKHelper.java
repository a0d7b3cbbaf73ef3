package com.bralevo.guard.android.teacher.controller;

import android.content.Context;

import com.bralevo.guard.android.teacher.applib.model.HXNotifier;
import com.easemob.EMEventListener;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;

/**
 * The chat helper: one instance, made by the application.
 */
public class HXSDKHelper {
	private static HXSDKHelper me;
	protected Context appContext;
	protected HXNotifier notifier;

	private EMEventListener eventListener = new EMEventListener() {
		@Override
		public void onNewMessage(EMMessage message) {
			HXSDKHelper.this.onNewMessage(message);
		}
	};

	public HXSDKHelper() {
		me = this;
	}

	public static HXSDKHelper getInstance() {
		return me;
	}

	public void onInit(Context context) {
		appContext = context;
		notifier = new HXNotifier();
		notifier.init(context);
	}

	public HXNotifier getNotifier() {
		return notifier;
	}

	/** The main screen is up: from now on each message that reaches this account is notified. */
	public void notifyForRecevingEvents() {
		EMChatManager.getInstance().removeEventListener(eventListener);
		EMChatManager.getInstance().addEventListener(eventListener);
	}

	protected void onNewMessage(EMMessage message) {
		notifier.onNewMsg(message, getNick(message.getFrom()));
	}

	/** The name shown for a chat user. */
	protected String getNick(String username) {
		return username;
	}
}
