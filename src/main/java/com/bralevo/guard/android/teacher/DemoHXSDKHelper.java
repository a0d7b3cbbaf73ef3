/*
 * Keeps the signed-in chat account's id and password, plus a map of contacts keyed by username,
 * and builds that map from the chat SDK's conversations. notifyForRecevingEvents rebuilds the map
 * from all conversations, onNewMessage adds each new sender, and getNick reads the map to show a
 * nickname. logout empties all three before it signs out of chat.
 */
package com.bralevo.guard.android.teacher;

import com.bralevo.guard.android.teacher.controller.HXSDKHelper;
import com.bralevo.guard.android.teacher.domain.User;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's chat helper: the signed-in chat account and its contacts, the users it chats with.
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
		// A new map replaces the old one instead of clearing it, so a map that getContactList
		// returned earlier keeps its entries.
		contactList = new HashMap<String, User>();
		if (callback == null) {
			EMChatManager.getInstance().logout();
		} else {
			EMChatManager.getInstance().logout(callback);
		}
	}

	/** The contacts are the users this account has conversations with. */
	@Override
	public void notifyForRecevingEvents() {
		Map<String, User> contacts = new HashMap<String, User>();
		for (String username : EMChatManager.getInstance().getAllConversations().keySet()) {
			// Existing User objects are reused, so nicknames survive, and users with no
			// conversation drop out. Example: a map of {a, b} with conversations {b, c} becomes {b
			// (kept), c (new User)}.
			User user = contactList.get(username);
			contacts.put(username, user == null ? new User(username) : user);
		}
		contactList = contacts;
		super.notifyForRecevingEvents();
	}

	@Override
	protected void onNewMessage(EMMessage message) {
		// The sender is added before the base class handles the message, so the sender is already
		// in the map at that point.
		addContact(message.getFrom());
		super.onNewMessage(message);
	}

	@Override
	protected String getNick(String username) {
		User user = contactList.get(username);
		// Falls back to the username when there is no User or the User has no nick.
		return user == null || user.getNick() == null ? username : user.getNick();
	}

	private void addContact(String username) {
		if (!contactList.containsKey(username)) {
			contactList.put(username, new User(username));
		}
	}
}
