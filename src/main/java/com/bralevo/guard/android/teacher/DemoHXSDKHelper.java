package com.bralevo.guard.android.teacher;

import com.bralevo.guard.android.teacher.controller.HXSDKHelper;
import com.bralevo.guard.android.teacher.domain.User;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's chat helper: the signed-in chat account and its contacts.
 */
public class DemoHXSDKHelper extends HXSDKHelper {
	private Map<String, User> contactList = new HashMap<String, User>();
	private String hxId;
	private String password;

	public Map<String, User> getContactList() {
		return contactList;
	}

	public void setContactList(Map<String, User> contactList) {
		this.contactList = contactList;
	}

	public String getHXId() {
		return hxId;
	}

	public void setHXId(String hxId) {
		this.hxId = hxId;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void logout(EMCallBack callback) {
		hxId = null;
		password = null;
		contactList = new HashMap<String, User>();
		EMChatManager.getInstance().logout(callback);
	}
}
