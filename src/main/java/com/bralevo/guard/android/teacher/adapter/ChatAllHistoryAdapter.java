/*
 * Fills one row per EMConversation, reusing row_chat_history views. The caller's names and avatars
 * maps translate a conversation's user name into a display name and an avatar path. Either map may
 * be null, and a missing entry falls back to the raw user name or the default head image.
 */
package com.bralevo.guard.android.teacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralevo.guard.android.teacher.R;
import com.bralevo.guard.android.teacher.utils.ImageTools;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * The conversations: the other user's name and avatar (by chat id), the last message, its time
 * and the unread count.
 */
public class ChatAllHistoryAdapter extends ArrayAdapter<EMConversation> {
	private LayoutInflater inflater;
	private Map<String, String> names;
	private Map<String, String> avatars;

	public ChatAllHistoryAdapter(Context context, int textViewResourceId,
			List<EMConversation> objects, Map<String, String> names, Map<String, String> avatars) {
		super(context, textViewResourceId, objects);
		this.inflater = LayoutInflater.from(context);
		this.names = names;
		this.avatars = avatars;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A row is inflated only when no recycled view is given; every field is set below, so
		// nothing carries over from a reused row.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.row_chat_history, parent, false);
		}
		EMConversation conversation = getItem(position);
		String username = conversation.getUserName();
		String name = names == null ? null : names.get(username);
		((TextView) convertView.findViewById(R.id.chat_name)).setText(name == null ? username : name);
		String avatar = avatars == null ? null : avatars.get(username);
		ImageView avatarView = (ImageView) convertView.findViewById(R.id.chat_avatar);
		// An empty path counts as missing and shows the default image instead of a bare host
		// prefix.
		if (avatar == null || avatar.length() == 0) {
			avatarView.setImageResource(R.drawable.image_head);
		} else {
			ImageTools.getImageLoader().displayImage("http://images.example/" + avatar, avatarView);
		}
		TextView unread = (TextView) convertView.findViewById(R.id.chat_unread);
		int count = conversation.getUnreadMsgCount();
		unread.setText(String.valueOf(count));
		// INVISIBLE rather than GONE keeps the row layout steady when the count drops to 0.
		unread.setVisibility(count > 0 ? View.VISIBLE : View.INVISIBLE);
		EMMessage last = conversation.getLastMessage();
		((TextView) convertView.findViewById(R.id.chat_message)).setText(last == null ? "" : last.getText());
		((TextView) convertView.findViewById(R.id.chat_time)).setText(last == null ? ""
				: new SimpleDateFormat("MM-dd HH:mm").format(new Date(last.getMsgTime())));
		return convertView;
	}
}
