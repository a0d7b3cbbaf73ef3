/*
 * Shows the current notification ring name and opens ChooseMusicActivity to change it. The saved
 * index is read from the "ring" preferences and turned into a name through ChooseMusicAdapter's
 * ring list. A "clock" extra returned from the chooser replaces the label.
 */
package com.bralevo.guard.android.teacher.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralevo.guard.android.teacher.R;
import com.bralevo.guard.android.teacher.adapter.ChooseMusicAdapter;
import com.bralevo.guard.android.teacher.framework.AppManager;
import com.bralevo.guard.android.teacher.ui.UIFragmentActivity;

/**
 * 提示音设置：显示当前的消息提示音，点击进入选择提示音
 */
public class WarningSoundActivity extends UIFragmentActivity implements View.OnClickListener {
	private static final int REQUESTCODE_MUSIC = 0;
	private TextView tv_music;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.activity_warning_sound);
		TextView title_text = (TextView) findViewById(R.id.title_textView);
		title_text.setText("提示音");
		RelativeLayout fanhui_rl = (RelativeLayout) findViewById(R.id.fanhui_rl);
		fanhui_rl.setOnClickListener(this);
		LinearLayout ll_choose_music = (LinearLayout) findViewById(R.id.ll_choose_music);
		ll_choose_music.setOnClickListener(this);

		// 选择提示音界面保存的位置
		int ring = getSharedPreferences("ring", MODE_PRIVATE).getInt("ring", 0);
		tv_music = (TextView) findViewById(R.id.tv_music);
		// The adapter is built only to reach its ring name list, which is indexed by the saved
		// position.
		tv_music.setText(new ChooseMusicAdapter(this, ring).getRingList().get(ring));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_choose_music:
			Intent intent = new Intent(this, ChooseMusicActivity.class);
			startActivityForResult(intent, REQUESTCODE_MUSIC);
			break;
		case R.id.fanhui_rl:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a confirmed pick with data changes the label; this screen writes no preference
		// itself.
		if (requestCode == REQUESTCODE_MUSIC && resultCode == RESULT_OK && data != null) {
			tv_music.setText(data.getStringExtra("clock"));
		}
	}
}
