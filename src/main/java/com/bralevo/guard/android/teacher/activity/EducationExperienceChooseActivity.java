/*
 * Lists eight degree names and returns the tapped one to the caller as xueli and xueliName, then
 * closes; back closes with no result.
 */
package com.bralevo.guard.android.teacher.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralevo.guard.android.teacher.R;
import com.bralevo.guard.android.teacher.framework.AppManager;
import com.bralevo.guard.android.teacher.ui.UIFragmentActivity;

/**
 * 选择学历: returns the degree code (xueli, 0-7) and its name (xueliName).
 */
public class EducationExperienceChooseActivity extends UIFragmentActivity implements View.OnClickListener {
	private static final String[] NAMES = { "高中/中专", "大专", "本科", "硕士", "博士", "博士后", "MBA", "其他" };
	/**
	 * Parallel to NAMES by index: position 0 (高中/中专) returns 1, position 6 (MBA) returns 7, and
	 * the last, 其他, returns 0. Both arrays must keep the same length and order.
	 */
	private static final int[] CODES = { 1, 2, 3, 4, 5, 6, 7, 0 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.activity_education_experience_choose);
		TextView title_text = (TextView) findViewById(R.id.title_textView);
		title_text.setText("最高学历");
		RelativeLayout fanhui_rl = (RelativeLayout) findViewById(R.id.fanhui_rl);
		fanhui_rl.setOnClickListener(this);
		ListView lv_xueli = (ListView) findViewById(R.id.lv_xueli);
		lv_xueli.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, NAMES));
		lv_xueli.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				// position comes from the ArrayAdapter built on NAMES, so it always indexes both
				// arrays.
				intent.putExtra("xueli", CODES[position]);
				intent.putExtra("xueliName", NAMES[position]);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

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
