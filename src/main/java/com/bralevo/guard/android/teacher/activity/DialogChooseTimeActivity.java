/*
 * Dialog-style screen that takes a typed address and passes it, together with the class data from
 * its intent, to DialogConfirmAddSafeCheckActivity. Unlike DialogAddCheckAddressActivity it does
 * no location lookup, so no coordinates are forwarded and the confirm button can be used at once.
 */
package com.bralevo.guard.android.teacher.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.bralevo.guard.android.teacher.R;
import com.bralevo.guard.android.teacher.framework.AppManager;
import com.bralevo.guard.android.teacher.utils.ToastUtil;

/**
 * 选择学生考勤时间提醒
 */
public class DialogChooseTimeActivity extends BaseActivity implements
		View.OnClickListener {

	private EditText ed_address;
	private TextView call, cancle;
	
	/**班级名称*/
	private String className;
	/**整个JSONArray*/
	private String idJSON;
	/**全班总人数*/
	private String allCount;
	/**班级缺勤人数*/
	private String absence;
	private String classID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Reuses the add-address dialog's layout, so the address, yes and no view IDs are the same
		// as in that dialog.
		setContentView(R.layout.dialog_add_check_address);
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
		WindowManager.LayoutParams p = getWindow().getAttributes(); // 获取对话框当前的参数值
		p.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度自适应内容
		// For example, a 1080 px wide screen gives a 972 px wide dialog.
		p.width = (int) (d.getWidth() * 0.9); // 宽度设置为屏幕的0.9
		getWindow().setAttributes(p); // 设置生效
		getWindow().setBackgroundDrawable(new BitmapDrawable());
		
		
		
		
		ed_address = (EditText) findViewById(R.id.address);
		call = (TextView) findViewById(R.id.yes);
		cancle = (TextView) findViewById(R.id.no);
		
		call.setOnClickListener(this);
		cancle.setOnClickListener(this);
		
		// These extras are only passed on to the next screen; this dialog never reads them itself.
		className = getIntent().getStringExtra("className");
        idJSON = getIntent().getStringExtra("idJSON");
        allCount = getIntent().getStringExtra("allCount");
        absence = getIntent().getStringExtra("absence");
        classID = getIntent().getStringExtra("classID");
		
		
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.yes:
			String address = ed_address.getText().toString();
			// An empty address shows a toast and keeps the dialog open; otherwise the address and
			// class data go to the confirm screen and this dialog finishes.
			if (!address.isEmpty()) {
				Intent intent = new Intent(DialogChooseTimeActivity.this, DialogConfirmAddSafeCheckActivity.class);
				intent.putExtra("address", address);
				intent.putExtra("className", className);
				intent.putExtra("idJSON", idJSON);
				intent.putExtra("allCount", allCount);
				intent.putExtra("absence", absence);
				intent.putExtra("classID", classID);
				startActivity(intent);
				finish();
			}else {
				ToastUtil.MyToast(DialogChooseTimeActivity.this, "地址不能为空，请重新输入");
			}
			break;
		// Cancel closes the dialog without starting anything.
		case R.id.no:
			finish();
			break;
		}

	}
}
