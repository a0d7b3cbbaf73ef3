/*
 * Opens the SDK conversation named by the intent's id and shows all its messages through
 * MessageAdapter. refresh reloads them whenever this screen sends a text or receives one from that
 * id. The listener is added in onCreate and removed in onDestroy, so it lives only as long as the
 * screen. Each row shows a name and head picture: the app's teacher values for the signed-in
 * user's messages, and the intent's StudentName and avatar for the rest.
 */
package com.bralevo.guard.android.teacher.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bralevo.guard.android.teacher.MyApplication;
import com.bralevo.guard.android.teacher.R;
import com.bralevo.guard.android.teacher.ui.UIFragmentActivity;
import com.bralevo.guard.android.teacher.utils.ImageTools;
import com.bralevo.guard.android.teacher.utils.StringUtils;
import com.bralevo.guard.android.teacher.utils.ToastUtil;
import com.easemob.EMCallBack;
import com.easemob.EMEventListener;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * A chat: the messages with one user (chatType 1, userId) or a group (chatType 2 or 3, groupId),
 * and a box to send text.
 */
public class ChatActivity extends UIFragmentActivity implements View.OnClickListener {
	public static final int CHATTYPE_SINGLE = 1;

	private String toChatUsername;
	private String toChatName;
	private String avatar;
	private EMConversation conversation;
	private List<EMMessage> messages = new ArrayList<EMMessage>();
	private MessageAdapter adapter;
	private ListView listView;
	private EditText mEditTextContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		// A missing chatType counts as a single chat.
		int chatType = getIntent().getIntExtra("chatType", CHATTYPE_SINGLE);
		if (chatType == CHATTYPE_SINGLE) {
			toChatUsername = getIntent().getStringExtra("userId");
			toChatName = getIntent().getStringExtra("StudentName");
			avatar = getIntent().getStringExtra("avatar");
		} else {
			// Group chats read no StudentName or avatar, so both stay null and rows fall back to
			// the sender id and the default head.
			toChatUsername = getIntent().getStringExtra("groupId");
		}
		((TextView) findViewById(R.id.title_textView)).setText(
				StringUtils.isEmpty(toChatName) ? toChatUsername : toChatName);
		findViewById(R.id.fanhui_rl).setOnClickListener(this);
		findViewById(R.id.btn_send).setOnClickListener(this);
		mEditTextContent = (EditText) findViewById(R.id.et_sendmessage);
		listView = (ListView) findViewById(R.id.chat_list);
		adapter = new MessageAdapter();
		listView.setAdapter(adapter);
		// conversation must be set before refresh, which reads it.
		conversation = EMChatManager.getInstance().getConversation(toChatUsername);
		refresh();
		// eventListener is a field set when the object is built, so it is already non-null here.
		EMChatManager.getInstance().addEventListener(eventListener);
	}

	@Override
	protected void onDestroy() {
		EMChatManager.getInstance().removeEventListener(eventListener);
		super.onDestroy();
	}

	/** A message from this user shows at once, read. */
	private EMEventListener eventListener = new EMEventListener() {
		@Override
		public void onNewMessage(EMMessage message) {
			// Only messages whose sender equals toChatUsername trigger a reload.
			if (message.getFrom().equals(toChatUsername)) {
				refresh();
			}
		}
	};

	private void refresh() {
		// Each refresh marks the whole conversation read.
		conversation.resetUnreadMsgCount();
		// Swaps in the conversation's list instead of copying into the old one; the adapter reads
		// messages on every call, so it sees the new list.
		messages = conversation.getAllMessages();
		adapter.notifyDataSetChanged();
		// Scrolls to the last message, index size - 1.
		listView.setSelection(messages.size() - 1);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fanhui_rl:
			finish();
			break;
		case R.id.btn_send:
			sendText(mEditTextContent.getText().toString());
			break;
		}
	}

	private void sendText(String content) {
		// Empty input sends nothing.
		if (StringUtils.isEmpty(content)) {
			return;
		}
		EMMessage message = EMMessage.createTxtSendMessage(content, toChatUsername);
		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
			@Override
			public void onSuccess() {
				// runOnUiThread keeps the view updates on the UI thread, whatever thread calls
				// back.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The box is cleared only on success, so a failed text stays for another
						// try.
						mEditTextContent.setText("");
						refresh();
					}
				});
			}

			@Override
			public void onError(int code, final String error) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ToastUtil.MyToast(ChatActivity.this, error);
					}
				});
			}

			@Override
			public void onProgress(int progress, String status) {
			}
		});
	}

	private class MessageAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public EMMessage getItem(int position) {
			return messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.row_chat_message, parent, false);
			}
			EMMessage message = getItem(position);
			// A message counts as the teacher's own when its sender equals the app's user name,
			// which LoginActivity sets after chat login.
			boolean mine = message.getFrom().equals(MyApplication.getInstance().getUserName());
			String name = mine ? MyApplication.teachername_formessage : toChatName;
			String head = mine ? MyApplication.teacheravatar_formessage : avatar;
			((TextView) convertView.findViewById(R.id.tv_userid)).setText(
					StringUtils.isEmpty(name) ? message.getFrom() : name);
			((TextView) convertView.findViewById(R.id.tv_chatcontent)).setText(message.getText());
			ImageView headView = (ImageView) convertView.findViewById(R.id.iv_userhead);
			// An empty head shows the default drawable; otherwise the picture is loaded from head
			// appended to the image base address.
			if (StringUtils.isEmpty(head)) {
				headView.setImageResource(R.drawable.image_head);
			} else {
				ImageTools.getImageLoader().displayImage("http://images.example/" + head, headView);
			}
			return convertView;
		}
	}
}
