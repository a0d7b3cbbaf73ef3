/*
 * Lets the user pick a notification sound. Row 0 plays the system's default notification sound,
 * and each later row plays the matching system notification ringtone. A tap previews the sound,
 * stores the row in the "ring" preferences so the adapter can mark it next time, and points the
 * shared HXNotifier's myUrl at the sound's URI. It also sets an OK result whose "clock" extra
 * names the choice. The result is delivered when the back area finishes the screen, and the last
 * tap wins because the same intent is reused.
 */
package com.bralevo.guard.android.teacher.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralevo.guard.android.teacher.R;
import com.bralevo.guard.android.teacher.adapter.ChooseMusicAdapter;
import com.bralevo.guard.android.teacher.applib.model.HXNotifier;
import com.bralevo.guard.android.teacher.controller.HXSDKHelper;

import java.util.List;

public class ChooseMusicActivity extends BaseActivity implements
		android.view.View.OnClickListener {

	ListView listView;
	TextView sureBtn;

	private ChooseMusicAdapter mAdapter;
	private HXNotifier notifier;
	private Intent intent;
	SharedPreferences sp;
	SharedPreferences.Editor spe;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_music);
		notifier = HXSDKHelper.getInstance().getNotifier();
		intent = new Intent();
		TextView textView = (TextView) findViewById(R.id.title_textView);
		textView.setText("选择提示音");
		RelativeLayout fanhui_rl = (RelativeLayout) findViewById(R.id.fanhui_rl);
		fanhui_rl.setOnClickListener(this);
		// Both the preference file and the key are named "ring"; row 0, the default entry, is used
		// when nothing has been saved.
		sp = getSharedPreferences("ring", MODE_PRIVATE);
		spe = sp.edit();

		listView = (ListView) findViewById(R.id.ring_lv);
		mAdapter = new ChooseMusicAdapter(this, sp.getInt("ring", 0));
		listView.setAdapter(mAdapter);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setOnItemClickListener(mOnItemClickListener);
	}

	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			ChooseMusicAdapter.ViewHolder mHolder = new ChooseMusicAdapter.ViewHolder(parent);
			mHolder.iv.setClickable(false);

			// Clearing before putting leaves exactly one marked row in the adapter's map, which
			// matches single-choice mode.
			mAdapter.map.clear();
			mAdapter.map.put(position, true);
			mAdapter.notifyDataSetChanged();
			List<String> ringList = mAdapter.getRingList();

			if (position != 0) {
				try {
					RingtoneManager rm = new RingtoneManager(
							ChooseMusicActivity.this);
					rm.setType(RingtoneManager.TYPE_NOTIFICATION);
					// The cursor must be loaded before getRingtone and getRingtoneUri can look up
					// a ringtone by index.
					rm.getCursor();
					// Row n maps to ringtone index n - 1 because row 0 is the default entry; e.g.
					// row 3 plays ringtone 2.
					rm.getRingtone(position - 1).play();

					// In single-choice mode the checked position is the tapped row, so this stores
					// position.
					spe.putInt("ring", listView.getCheckedItemPosition())
							.commit();
					notifier.myUrl = rm.getRingtoneUri(position - 1);
					intent.putExtra("clock", ringList.get(position));
					setResult(RESULT_OK, intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (position == 0) {
				Uri uri = RingtoneManager
						.getActualDefaultRingtoneUri(
								ChooseMusicActivity.this,
								RingtoneManager.TYPE_NOTIFICATION);
				RingtoneManager.getRingtone(
						ChooseMusicActivity.this, uri).play();
				notifier.myUrl = uri;
				spe.putInt("ring", listView.getCheckedItemPosition())
						.commit();
				intent.putExtra("clock", "默认");
				setResult(RESULT_OK, intent);
			}

		}

	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.fanhui_rl:
			finish();
			break;
		default:
			break;

		}
	}
}
