/*
 * Confirms a single patrol check for one student in a dialog-styled window that needs a location
 * fix first. onCreate sizes the window, starts the Baidu LocationClient and keeps the confirm
 * button unclickable. MyLocationListenner stores each fix as latitude and longitude strings and,
 * on the first one, enables the button and stops the client. Confirm calls getData, which posts
 * class, student, code and coordinates and, on success, broadcasts a data-update action and
 * finishes, while Cancel finishes without sending anything.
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
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.bralevo.guard.android.teacher.MyApplication;
import com.bralevo.guard.android.teacher.R;
import com.bralevo.guard.android.teacher.framework.AppManager;
import com.bralevo.guard.android.teacher.ui.UIFragmentActivity;
import com.bralevo.guard.android.teacher.utils.HttpUtil;
import com.bralevo.guard.android.teacher.utils.ToastUtil;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class TourActivity extends UIFragmentActivity implements View.OnClickListener{
	private LocationClient mLocClient;
	private String longitude;
	private String latitude;
	private String address;
	private String classID,studentID;
	private TextView call,cancle;
	/**
	 * Read by submit as integer strings, and Integer.parseInt throws NumberFormatException if
	 * either is null or not numeric.
	 */
	private String allCount,absence;
	private String className;
	private String idJSON;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		// 无标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_confirm_add_safe_check);
		startLocation();
		// 设置背景半透明
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay();
		WindowManager.LayoutParams p = getWindow().getAttributes();
		p.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// The width is ninety percent of the display width, truncated, so a 1080-pixel-wide
		// display gives 972.
		p.width = (int) (d.getWidth() * 0.9);
		getWindow().setAttributes(p);
		// An empty BitmapDrawable replaces the default window background, so only the layout's own
		// background shows.
		getWindow().setBackgroundDrawable(new BitmapDrawable());
		call = (TextView) findViewById(R.id.yes);
		cancle = (TextView) findViewById(R.id.no);
		call.setOnClickListener(this);
		// This must follow setOnClickListener, which makes a view clickable again. The listener
		// re-enables the button once the first location arrives.
		call.setClickable(false);
		cancle.setOnClickListener(this);
		
		classID = getIntent().getStringExtra("classID");
		studentID = getIntent().getStringExtra("studentID");
		className = getIntent().getStringExtra("className");
		
		TextView tv_time = (TextView) findViewById(R.id.time);
		TextView tv_className = (TextView) findViewById(R.id.className);
		TextView tv_teacher = (TextView) findViewById(R.id.teacher);
		
		// Uses a 24-hour clock, so a quarter past two in the afternoon shows as 14:15.
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        String timeStr = formatter.format(curDate);
        
		tv_time.setText(timeStr);
		tv_className.setText(className);
		tv_teacher.setText(MyApplication.getInstance().getTeacherName());
	}

	public MyLocationListenner myListener = new MyLocationListenner();

	public void startLocation() {
		mLocClient = new LocationClient(getApplicationContext());
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setIsNeedAddress(true);
		// Asks for a fix every 10000 ms, though the listener stops the client after the first one.
		option.setScanSpan(10000);
		option.setNeedDeviceDirect(false);
		mLocClient.setLocOption(option);
		mLocClient.start();
	}

	/**
	 * Cleared on the first non-null fix, so the button is enabled and the client stopped just
	 * once.
	 */
	boolean isFirstLoc = true;// 是否首次定位

	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null)
				return;
			// String concatenation turns each double into text such as "31.2304", and these values
			// are sent as y and x.
			latitude = location.getLatitude() + "";
			longitude = location.getLongitude() + "";
			Log.d("TourActivity", "--------------获取到的经度是:" + longitude);
			Log.d("TourActivity", "--------------获取到的纬度是:" + latitude);

			if (isFirstLoc) {
				isFirstLoc = false;
				if (location != null) {
					call.setClickable(true);
					mLocClient.stop();
				}
			}

		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.no:
			finish();
			break;
		case R.id.yes:	
			// Sends an empty code. The dialog stays open unless the server answers with code "0".
			getData(""); // 成功后才关闭
			break;
		default:
			break;
		}
	}

	private void getData(String code) {
		RequestParams params = new RequestParams();
		params.put("classID", classID);
		params.put("studentID", studentID);
		params.put("code", code);
		params.put("y", latitude);
		params.put("x", longitude);
		HttpUtil.startHttp(this, "http://203.0.113.10:8080/weishi/action//teacher/addPatrolForOne", params, new HttpUtil.HttpCallBack() {
			
			@Override
			public void onOk(JSONObject obj) {
				final String code = obj.optString("code");
				final String message = obj.optString("msg");
				obj.optJSONObject("data");
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// Code "0" broadcasts kaoqin.dataUpdate.broadcast.action and then closes
						// the activity. "-999" goes to login, and any other code toasts the server
						// message.
						if(code.equals("0")){
							Intent intent = new Intent("kaoqin.dataUpdate.broadcast.action");
							sendBroadcast(intent);
							finish();
						}else if(code.equals("-999")){
							toLogin();
						}else{
							ToastUtil.MyToast(TourActivity.this, message);
						}
					}
				});
			}
			
			@Override
			public void onFail() {
			}
		});
	}

	private void submit() {
		// The present count is the expected count minus absences, so allCount "40" and absence "3"
		// give 37.
		int realnum = Integer.parseInt(allCount) - Integer.parseInt(absence);
		RequestParams params = new RequestParams();
		params.put("schoolID", MyApplication.getInstance().getAgentID());
		params.put("classID", classID);
		params.put("shouldnum", allCount);
		params.put("studentID", idJSON);
		params.put("realnum", realnum);
		params.put("address", address);
		params.put("y", latitude);
		params.put("x", longitude);
		HttpUtil.startHttp(this, "http://203.0.113.10:8080/weishi/action//teacher/addPatrol", params, new HttpUtil.HttpCallBack() {
			
			@Override
			public void onOk(JSONObject obj) {
				final String code = obj.optString("code");
				final String message = obj.optString("msg");
				obj.optJSONArray("data");
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						if(code.equals("0")){
							ToastUtil.MyToast(TourActivity.this, message);
							// On success, AppManager's no-argument finishActivity runs first, and
							// then AddSafeCheckActivity is finished by class.
							AppManager.getAppManager().finishActivity();
							AppManager.getAppManager().finishActivity(AddSafeCheckActivity.class);
						}else if(code.equals("-999")){
							toLogin();
						}else{
							ToastUtil.MyToast(TourActivity.this, message);
						}
					}
				});
			}
			
			@Override
			public void onFail() {
			}
		});
	}

}
