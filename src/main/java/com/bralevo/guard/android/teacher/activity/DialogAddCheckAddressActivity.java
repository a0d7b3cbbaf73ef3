/*
 * Dialog-style screen where the teacher types an attendance address before the safety-check
 * confirmation. It starts Baidu location on creation and keeps the confirm button disabled until
 * the first position arrives, then stops locating. Confirming with a non-empty address forwards
 * the class data from the incoming intent, the typed address and the stored coordinates to
 * DialogConfirmAddSafeCheckActivity, then closes.
 */
package com.bralevo.guard.android.teacher.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.bralevo.guard.android.teacher.R;
import com.bralevo.guard.android.teacher.framework.AppManager;
import com.bralevo.guard.android.teacher.utils.ToastUtil;

/**
 * 添加考勤地址
 */
public class DialogAddCheckAddressActivity extends BaseActivity implements
		View.OnClickListener {

	private EditText ed_address;
	private TextView call, cancle;

	/** 班级名称 */
	private String className;
	/** 整个JSONArray */
	private String idJSON;
	/** 全班总人数 */
	private String allCount;
	/** 班级缺勤人数 */
	private String absence, longitude, latitude;
	private String classID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_add_check_address);
		
		startLocation();
		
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
		//不获取到当前地址，不能确定
		call.setClickable(false);

		className = getIntent().getStringExtra("className");
		idJSON = getIntent().getStringExtra("idJSON");
		allCount = getIntent().getStringExtra("allCount");
		absence = getIntent().getStringExtra("absence");
		classID = getIntent().getStringExtra("classID");

	}
	
	public void startLocation() {
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setIsNeedAddress(true);
		// Scans every 10000 ms (10 s) until the first fix stops the client.
		option.setScanSpan(10000);
		option.setNeedDeviceDirect(false);
		mLocClient.setLocOption(option);
		mLocClient.start();

	}
	
	public MyLocationListenner myListener = new MyLocationListenner();

	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {
				// Coordinates are written on every callback, but the client is stopped after the
				// first one, so the forwarded values are those of the first fix.
				latitude = location.getLatitude() + "";
				longitude = location.getLongitude() + "";
				Log.d("PengPengActivity", "--------------获取到的经度是:" + longitude);
				Log.d("PengPengActivity", "--------------获取到的纬度是:" + latitude);

				// isFirstLoc makes the enable-and-stop step happen only once.
				if (isFirstLoc && location != null) {
					isFirstLoc = false;
					call.setClickable(true);
					// 停止定位
					mLocClient.stop();
				}

			}

		}

		public void onReceivePoi(BDLocation poiLocation) {

		}

	}

	boolean isFirstLoc = true;
	private LocationClient mLocClient;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.yes:
			// Only the typed text is checked; a blank address shows a toast and keeps the dialog
			// open.
			String address = ed_address.getText().toString();
			if (!address.isEmpty()) {
				Intent intent = new Intent(DialogAddCheckAddressActivity.this,
						DialogConfirmAddSafeCheckActivity.class);
				intent.putExtra("address", address);
				intent.putExtra("className", className);
				intent.putExtra("idJSON", idJSON);
				intent.putExtra("allCount", allCount);
				intent.putExtra("absence", absence);
				intent.putExtra("classID", classID);
				// These coordinates were set before the button became clickable, so they are never
				// null when this branch runs.
				intent.putExtra("longitude", longitude);
				intent.putExtra("latitude", latitude);
				startActivity(intent);
				AppManager.getAppManager().finishActivity();
				finish();
			} else {
				ToastUtil.MyToast(DialogAddCheckAddressActivity.this, "地址不能为空，请重新输入");
			}

			break;
		case R.id.no:
			finish();
			break;
		}

	}
}
