/*
 * Posts chat message notifications. init must run first to keep the context and the notification
 * manager. Each onNewMsg call then builds and posts one notification, using myUrl as its sound
 * when set and the system default otherwise. Tapping the notification sends a broadcast to
 * NotificationClickReceiver carrying the sender's id and name.
 */
package com.bralevo.guard.android.teacher.applib.model;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.bralevo.guard.android.teacher.R;
import com.bralevo.guard.android.teacher.receiver.NotificationClickReceiver;
import com.easemob.chat.EMMessage;

/**
 * Chat notifications, with the sound chosen in the settings.
 */
public class HXNotifier {
	/**
	 * The same id is used for both the notification and its pending intent. So each new message
	 * replaces the shown notification instead of adding another.
	 */
	private static final int NOTIFY_ID = 341;
	public Uri myUrl;
	private Context appContext;
	private NotificationManager notificationManager;

	public void init(Context context) {
		appContext = context;
		notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * Posts a notification of the message; tapping it sends the broadcast that opens the chat
	 * with its sender.
	 */
	public synchronized void onNewMsg(EMMessage message, String nick) {
		Intent intent = new Intent(appContext, NotificationClickReceiver.class);
		intent.putExtra("chatType", 1);
		intent.putExtra("userId", message.getFrom());
		intent.putExtra("StudentName", nick);
		// FLAG_UPDATE_CURRENT puts this message's extras into the existing pending intent, so a
		// tap carries the latest sender.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(appContext, NOTIFY_ID, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		Notification.Builder builder = new Notification.Builder(appContext)
				.setSmallIcon(R.drawable.ic_launcher)
				.setWhen(System.currentTimeMillis())
				.setAutoCancel(true)
				.setContentTitle(appContext.getString(R.string.app_name))
				.setContentText(nick + ": " + message.getText())
				.setTicker(nick + ": " + message.getText())
				.setContentIntent(pendingIntent);
		// A null myUrl falls back to the default sound flag.
		if (myUrl != null) {
			builder.setSound(myUrl);
		} else {
			builder.setDefaults(Notification.DEFAULT_SOUND);
		}
		notificationManager.notify(NOTIFY_ID, builder.getNotification());
	}
}
