/*
 * Holds five tab fragments in one container and shows one at a time, with the shown index kept in
 * current. It listens to the chat SDK for new messages, which refresh the unread badge and the
 * message tab. It also listens for disconnects: a removed account or a sign-in elsewhere signs out
 * and returns to login. Listeners are added in onCreate and removed in onDestroy.
 */
package com.bralevo.guard.android.teacher.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.bralevo.guard.android.teacher.MyApplication;
import com.bralevo.guard.android.teacher.R;
import com.bralevo.guard.android.teacher.fragment.FragmentCheck;
import com.bralevo.guard.android.teacher.controller.HXSDKHelper;
import com.bralevo.guard.android.teacher.fragment.FragmentMe;
import com.bralevo.guard.android.teacher.fragment.FragmentHome;
import com.bralevo.guard.android.teacher.fragment.FragmentMessage;
import com.bralevo.guard.android.teacher.fragment.FragmentSceneryShare;
import com.bralevo.guard.android.teacher.ui.UIFragmentActivity;
import com.bralevo.guard.android.teacher.utils.ToastUtil;
import com.easemob.EMConnectionListener;
import com.easemob.EMError;
import com.easemob.EMEventListener;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;

/**
 * The main screen: five tabs, switched with hide/show, since the tabs load in onHiddenChanged.
 */
public class HomeActivity extends UIFragmentActivity implements View.OnClickListener {
	private static final int[] TAB_IDS = { R.id.tab_home, R.id.tab_check, R.id.tab_share,
			R.id.tab_message, R.id.tab_me };
	/**
	 * Index i matches TAB_IDS[i]; eventListener relies on the message tab being at index 3.
	 */
	private final Fragment[] tabs = { new FragmentHome(), new FragmentCheck(),
			new FragmentSceneryShare(), new FragmentMessage(), new FragmentMe() };
	/**
	 * -1 means no tab is shown yet, so the first showTab hides nothing.
	 */
	private int current = -1;
	private TextView unreadLabel;
	/** The chat account signed in elsewhere. */
	public boolean isConflict = false;
	private boolean isCurrentAccountRemoved = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		unreadLabel = (TextView) findViewById(R.id.unread_msg_number);
		for (int id : TAB_IDS) {
			findViewById(id).setOnClickListener(this);
		}
		addTabs();
		// addTabs commits first, so the fragments are already added when this transaction shows
		// index 0.
		showTab(0);
		EMChatManager.getInstance().addConnectionListener(connectionListener);
		EMChatManager.getInstance().addEventListener(eventListener);
		HXSDKHelper.getInstance().notifyForRecevingEvents();
	}

	@Override
	protected void onResume() {
		super.onResume();
		updateUnreadLabel();
	}

	@Override
	protected void onDestroy() {
		EMChatManager.getInstance().removeConnectionListener(connectionListener);
		EMChatManager.getInstance().removeEventListener(eventListener);
		super.onDestroy();
	}

	/** A message arrived: the unread count, and the conversation list when it is shown. */
	private EMEventListener eventListener = new EMEventListener() {
		@Override
		public void onNewMessage(EMMessage message) {
			updateUnreadLabel();
			// Calling onHiddenChanged(false) directly makes the shown message tab reload as if
			// just shown; hidden or other tabs are left alone.
			if (current == 3) {
				tabs[3].onHiddenChanged(false);
			}
		}
	};

	/** Signed in elsewhere, or the account removed: sign out of chat and back to login. */
	private EMConnectionListener connectionListener = new EMConnectionListener() {
		@Override
		public void onConnected() {
		}

		@Override
		public void onDisconnected(int error) {
			if (error == EMError.USER_REMOVED) {
				isCurrentAccountRemoved = true;
				ToastUtil.MyToast(HomeActivity.this, "帐号已被移除");
			} else if (error == EMError.CONNECTION_CONFLICT) {
				isConflict = true;
				ToastUtil.MyToast(HomeActivity.this, "帐号在其他设备登录");
			} else {
				// Any other disconnect error keeps the session and this screen.
				return;
			}
			MyApplication.getInstance().logout(null);
			startActivity(new Intent(HomeActivity.this, LoginActivity.class));
			finish();
		}
	};

	@Override
	public void onClick(View v) {
		for (int i = 0; i < TAB_IDS.length; i++) {
			if (TAB_IDS[i] == v.getId()) {
				showTab(i);
			}
		}
	}

	private void showTab(int index) {
		// Tapping the tab already shown does nothing.
		if (index == current) {
			return;
		}
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (current >= 0) {
			ft.hide(tabs[current]);
		}
		ft.show(tabs[index]);
		ft.commit();
		for (int i = 0; i < TAB_IDS.length; i++) {
			// Exactly one tab button ends up selected.
			findViewById(TAB_IDS[i]).setSelected(i == index);
		}
		current = index;
	}

	/** Adds every tab, all but the first hidden: a tab then loads when it is first shown. */
	private void addTabs() {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		for (int i = 0; i < tabs.length; i++) {
			ft.add(R.id.fragment_container, tabs[i]);
			if (i > 0) {
				ft.hide(tabs[i]);
			}
		}
		ft.commit();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results of the tabs' own requests come back to this screen: hand them to the tab shown.
		if ((requestCode >> 16) == 0 && current >= 0) {
			// FragmentActivity puts a fragment's index into the upper 16 bits of requests the
			// fragment starts and delivers those results itself. Forwarding only codes with zero
			// upper bits avoids a second delivery. Example: 5 >> 16 is 0, so it is forwarded;
			// 0x10005 >> 16 is 1, so it is not.
			tabs[current].onActivityResult(requestCode, resultCode, data);
		}
	}

	public boolean getCurrentAccountRemoved() {
		return isCurrentAccountRemoved;
	}

	/** Shows the number of unread chat messages on the message tab. */
	public void updateUnreadLabel() {
		int count = EMChatManager.getInstance().getUnreadMsgsCount();
		// INVISIBLE at zero keeps the label's space in the layout, unlike GONE.
		unreadLabel.setText(String.valueOf(count));
		unreadLabel.setVisibility(count > 0 ? View.VISIBLE : View.INVISIBLE);
	}
}
