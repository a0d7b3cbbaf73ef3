/*
 * Shows a dialog-sized screen where a teacher confirms a handover for one student by entering a
 * code, and sends that code with the device's location. onCreate starts the Baidu location client
 * before it builds the view. The confirm button stays unclickable until MyLocationListenner
 * receives its first fix. On that fix the listener stores latitude and longitude in fields,
 * enables the button and stops the client. A tap on confirm then sends the class, the student, the
 * code and the coordinates through getData. On server code "0" a broadcast asks other screens to
 * refresh, and this screen closes.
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
import com.bralevo.guard.android.teacher.MyApplication;
import com.bralevo.guard.android.teacher.R;
import com.bralevo.guard.android.teacher.framework.AppManager;
import com.bralevo.guard.android.teacher.ui.UIFragmentActivity;
import com.bralevo.guard.android.teacher.utils.HttpUtil;
import com.bralevo.guard.android.teacher.utils.StringUtils;
import com.bralevo.guard.android.teacher.utils.ToastUtil;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class PunchCardActivity extends UIFragmentActivity implements View.OnClickListener {
	private LocationClient mLocClient;
	private EditText et_code;
	private String className;
	private String parentID;
	private String classID;
	private String studentID;
	private String studentName;
	/**
	 * Kept as strings built from the location doubles. They are null until the first fix and are
	 * sent as y and x respectively.
	 */
	private String latitude;
	private String longitude;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		// Must run before setContentView, because Android rejects window features requested after
		// the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_punch_card);
		startLocation();
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay(); //为获取屏幕宽、高  
		android.view.WindowManager.LayoutParams p = getWindow().getAttributes(); //获取对话框当前的参数值  
		p.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// The width is 70% of the display width, truncated; for example, a 1080-pixel-wide display
		// gives 756 pixels. The height follows the content.
		p.width = (int) (d.getWidth() * 0.7); //宽度设置为屏幕的0.7  
		getWindow().setAttributes(p);
		// An empty drawable replaces the default window background behind the dialog-sized layout.
		getWindow().setBackgroundDrawable(new BitmapDrawable());
		initView();

	}

	public void startLocation() {
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll"); //返回的定位结果是百度经纬度
		option.setIsNeedAddress(true);
		// Asks for a fix every 10 seconds, although the listener stops the client after the first
		// one.
		option.setScanSpan(1000 * 10);
		option.setNeedDeviceDirect(false);
		mLocClient.setLocOption(option);
		mLocClient.start();
	}

	private void initView() {
		Intent intent = getIntent();
		className = intent.getStringExtra("className");
		studentName = intent.getStringExtra("studentName");
		classID = intent.getStringExtra("classID");
		studentID = intent.getStringExtra("studentID");
		System.out.println("studentID" + studentID);
		et_code = (EditText) findViewById(R.id.et_code);

		TextView tv_name = (TextView) findViewById(R.id.tv_name);
		tv_name.setText(studentName);
		TextView tv_time = (TextView) findViewById(R.id.tv_time);
		tv_time.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		TextView tv_school = (TextView) findViewById(R.id.tv_school);
		tv_school.setText(MyApplication.getInstance().getAgentName());
		TextView tv_class = (TextView) findViewById(R.id.tv_class);
		tv_class.setText(className);
		TextView tv_teacher = (TextView) findViewById(R.id.tv_teacher);
		tv_teacher.setText(MyApplication.getInstance().getTeacherName());
		tv_yes = (TextView) findViewById(R.id.yes);
		TextView tv_cancel = (TextView) findViewById(R.id.cancel);
		tv_yes.setOnClickListener(this);
		// Must come after setOnClickListener, which makes the view clickable again. The button
		// becomes active only once the listener has a location.
		tv_yes.setClickable(false);
		tv_cancel.setOnClickListener(this);
	}

	/**
	 * Posts the handover with the coordinates as they are when the call is made. onFail is empty,
	 * so on failure the dialog stays open.
	 */
	private void getData(String code) {
		RequestParams params = new RequestParams();
		params.put("classID", classID);
		params.put("studentID", studentID);
		params.put("code", code);
		params.put("y", latitude);
		params.put("x", longitude);
		String url = "http://203.0.113.10:8080/weishi/action//teacher/addPatrolForOne";
		HttpUtil.startHttp(this, url, params, new HttpUtil.HttpCallBack() {
			@Override
			public void onFail() {

			}

			@Override
			public void onOk(JSONObject obj) {
				final String code = obj.optString("code");
				final String message = obj.optString("msg");
				obj.optJSONObject("data");
				PunchCardActivity.this.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// Code "0" means success, "-999" sends the user back to login through
						// toLogin, and any other code shows the server's msg.
						if (code.equals("0")) {
							Intent intent = new Intent("kaoqin.dataUpdate.broadcast.action");
							PunchCardActivity.this.sendBroadcast(intent);
							PunchCardActivity.this.finish();
						} else if (code.equals("-999")) {
							toLogin();
						} else {
							ToastUtil.MyToast(PunchCardActivity.this, message);
						}
					}
				});
			}
		});
	}

	@Override
	public void onClick(View v) {
		// This is read before the switch, so it is evaluated for every click, including cancel.
		String code = et_code.getText().toString().trim();
		switch (v.getId()) {
		case R.id.yes:
			if (StringUtils.isEmpty(code)) {
				ToastUtil.MyToast(PunchCardActivity.this, "交接码不能为空");
				return;
			} else
				getData(code);
			break;
		case R.id.cancel:
			// Closes the screen through AppManager, where onCreate registered this activity.
			AppManager.getAppManager().finishActivity();
			break;
		case R.id.fanhui_rl:
			AppManager.getAppManager().finishActivity();
			break;

		default:
			break;
		}

	}

	/**
	 * Created as a field initializer, so it already exists when onCreate calls startLocation.
	 */
	public MyLocationListenner myListener = new MyLocationListenner();
	/**
	 * Makes sure the button is enabled and the client stopped only once, on the first non-null
	 * fix.
	 */
	boolean isFirstLoc = true;
	private TextView tv_yes;

	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null location is ignored, so the coordinates and the button state stay unchanged.
			if (location != null) {

				latitude = location.getLatitude() + "";
				longitude = location.getLongitude() + "";
				Log.d("PunchCardActivity", "--------------获取到的经度是:" + longitude);
				Log.d("PunchCardActivity", "--------------获取到的纬度是:" + latitude);

				if (isFirstLoc && location != null) {
					isFirstLoc = false;
					tv_yes.setClickable(true);
					mLocClient.stop();

				}
			}

		}

		public void onReceivePoi(BDLocation poiLocation) {
		}

	}

}
