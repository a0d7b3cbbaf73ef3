/*
 * Handles a notification tap by opening the chat screen on top of the home screen. The tapped
 * intent's extras decide which chat: a one-to-one chat or one of two group chat types. Both
 * activities are started together, so backing out of the chat lands on home.
 */
package com.bralevo.guard.android.teacher.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.bralevo.guard.android.teacher.activity.ChatActivity;
import com.bralevo.guard.android.teacher.activity.HomeActivity;

public class NotificationClickReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent[] mIntents = new Intent[2];
		// The intent must carry extras; if getExtras returns null, the next line throws.
		Bundle mBundle = intent.getExtras();
		Log.d("NotificationReceiver", "----------------------通知被点击了");
		int chatType = mBundle.getInt("chatType", -1);
		Log.d("NotificationReceiver", "----------------------chatType is  ="
				+ chatType);
		Intent mainActivity = new Intent(context, HomeActivity.class);
		// The receiver's context is not an activity, so the first intent needs NEW_TASK to start
		// at all.
		mainActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Intent detailIntent = new Intent(context, ChatActivity.class);
		// A chatType of 1 copies the user id and student name. A chatType of 2 or 3 copies the
		// group id. Any other value, including the -1 default, opens ChatActivity with no extras.
		if (chatType == 1) {
			detailIntent.putExtra("userId", intent.getStringExtra("userId"));
			detailIntent.putExtra("StudentName",
					intent.getStringExtra("StudentName"));
			detailIntent.putExtra("chatType", 1);

		} else if (chatType == 2) {
			detailIntent.putExtra("groupId", intent.getStringExtra("groupId"));
			detailIntent.putExtra("chatType", 2);

		} else if (chatType == 3) {
			detailIntent.putExtra("groupId", intent.getStringExtra("groupId"));
			detailIntent.putExtra("chatType", 3);

		}
		mIntents[0] = mainActivity;
		mIntents[1] = detailIntent;
		// The array order is the back stack: index 0 sits below index 1, which is shown.
		context.startActivities(mIntents);

	}
}
