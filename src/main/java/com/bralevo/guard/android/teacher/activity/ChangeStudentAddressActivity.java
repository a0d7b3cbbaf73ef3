/*
 * Lets the user enter an institution address by typing it or by tapping the icon, which opens
 * AddStudentAddressActivity1 for a result that fills the field. "完成" returns the text to the
 * caller as the "address" extra with RESULT_OK. The back control finishes without setting a
 * result.
 */
package com.bralevo.guard.android.teacher.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralevo.guard.android.teacher.R;
import com.bralevo.guard.android.teacher.framework.AppManager;
import com.bralevo.guard.android.teacher.ui.UIFragmentActivity;
import com.bralevo.guard.android.teacher.utils.ToastUtil;

/**
 * 添加机构地址
 *
 */
public class ChangeStudentAddressActivity extends UIFragmentActivity implements View.OnClickListener {

	private EditText et_address1;
	private TextView submit;
	private TextView title_text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.activity_add_agentaddress);
		title_text = (TextView) findViewById(R.id.title_textView);
		title_text.setText("添加机构地址");
		RelativeLayout fanhui_rl =(RelativeLayout)findViewById(R.id.fanhui_rl);
		fanhui_rl.setOnClickListener(this);
		et_address1 = (EditText) findViewById(R.id.et_address1);
		ImageView iv_address = (ImageView) findViewById(R.id.iv_address);
		iv_address.setOnClickListener(this);
		submit = (TextView) findViewById(R.id.save);
		submit.setVisibility(View.VISIBLE);
		submit.setText("完成");
		submit.setOnClickListener(this);
	}

	/**
	 * Finishes without a result, like the fanhui_rl branch.
	 */
	public void back(View v) {
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_address:
			Intent intent = new Intent(this, AddStudentAddressActivity1.class);
			startActivityForResult(intent, 0);
			break;
		case R.id.fanhui_rl:
			finish();
			break;
		case R.id.save:
			// Only an empty field is rejected; text containing just spaces passes and is returned
			// untrimmed.
			if (!TextUtils.isEmpty(et_address1.getText())) {
				String address1 = et_address1.getText().toString();
				Intent i = new Intent();
				i.putExtra("address", address1);
				setResult(RESULT_OK, i);
				finish();
			} else {
				ToastUtil.MyToast(ChangeStudentAddressActivity.this, "机构地址不能为空，请重新输入");
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any returned Intent overwrites the field with its "address" extra, whatever the request
		// or result code; a cancel that returns no Intent keeps the current text.
		if (data != null) {
			et_address1.setText(data.getStringExtra("address"));
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
