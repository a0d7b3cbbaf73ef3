package com.bralevo.guard.android.teacher.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.bralevo.guard.android.teacher.R;
import com.bralevo.guard.android.teacher.ui.UIFragmentActivity;
import com.easemob.chat.EMChatManager;

/**
 * The main screen: five tabs, added on first use and then switched with hide/show, since the
 * tabs reload in onHiddenChanged.
 */
public class HomeActivity extends UIFragmentActivity implements View.OnClickListener {
	private static final int[] TAB_IDS = { R.id.tab_home, R.id.tab_check, R.id.tab_share,
			R.id.tab_message, R.id.tab_me };
	private final Fragment[] tabs = new Fragment[TAB_IDS.length];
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
		showTab(0);
	}

	private Fragment newTab(int index) {
		switch (index) {
		// case 0: return new FragmentHome();
		// case 1: return new FragmentCheck();
		// case 2: return new FragmentSceneryShare();
		// case 3: return new FragmentMessage();
		// case 4: return new FragmentMe();
		}
		return null;
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < TAB_IDS.length; i++) {
			if (TAB_IDS[i] == v.getId()) {
				showTab(i);
			}
		}
	}

	private void showTab(int index) {
		if (index == current) {
			return;
		}
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (current >= 0 && tabs[current] != null) {
			ft.hide(tabs[current]);
		}
		if (tabs[index] == null) {
			tabs[index] = newTab(index);
			if (tabs[index] != null) {
				ft.add(R.id.fragment_container, tabs[index]);
			}
		} else {
			ft.show(tabs[index]);
		}
		ft.commit();
		for (int i = 0; i < TAB_IDS.length; i++) {
			findViewById(TAB_IDS[i]).setSelected(i == index);
		}
		current = index;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results of the tabs' own requests come back to this screen: hand them to the tab shown.
		if ((requestCode >> 16) == 0 && current >= 0 && tabs[current] != null) {
			tabs[current].onActivityResult(requestCode, resultCode, data);
		}
	}

	public boolean getCurrentAccountRemoved() {
		return isCurrentAccountRemoved;
	}

	/** Shows the number of unread chat messages on the message tab. */
	public void updateUnreadLabel() {
		int count = EMChatManager.getInstance().getUnreadMsgsCount();
		unreadLabel.setText(String.valueOf(count));
		unreadLabel.setVisibility(count > 0 ? View.VISIBLE : View.INVISIBLE);
	}
}
