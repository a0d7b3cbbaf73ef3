/*
 * Presents a dialog-sized window for recording one student's attendance. The class and student
 * come from intent extras, and the school and teacher names come from MyApplication. Location
 * tracking starts first, and the "yes" button stays unclickable until the first fix arrives. "Yes"
 * requires a non-empty handover code, while "no" submits an empty code; both post classID,
 * studentID and code. A response code of "0" closes the window, "-999" sends the user to login,
 * and anything else shows the server message.
 */
package com.bralevo.guard.android.teacher.activity;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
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

@SuppressWarnings("deprecation")
public class AddAttendanceActivity extends UIFragmentActivity implements View.OnClickListener {
	
	private LocationClient mLocClient;
	private String longitude;
	public MyLocationListenner myListener = new MyLocationListenner();
	private String latitude;
	private String className;
	private String classID;
	private String parentID;
	private String studentID;
	private String studentName;
	private TextView tv_yes;
	private EditText et_code;
	boolean isFirstLoc = true; // 是否首次定位

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		// requestWindowFeature must come before setContentView, or Android throws an exception.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_add_attendance);

		//开启定位
		startLocation();
		// The window width is 70% of the display, so a 1080 px display gives (int)756.0 = 756 px;
		// the height wraps the content.
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay();
		android.view.WindowManager.LayoutParams p = getWindow().getAttributes();
		p.height = ViewGroup.LayoutParams.WRAP_CONTENT; 
		p.width = (int) (d.getWidth() * 0.7); 
		getWindow().setAttributes(p); 
		// An empty BitmapDrawable replaces the default window background.
		getWindow().setBackgroundDrawable(new BitmapDrawable());
		initView();
		
	}
		
	/**
	 * 开启定位
	 */
	public void startLocation() {
		mLocClient = new LocationClient(AddAttendanceActivity.this);
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setIsNeedAddress(true);
		// Rescans every 10000 ms until the listener stops the client after the first fix.
		option.setScanSpan(10000);
		option.setNeedDeviceDirect(false);
		mLocClient.setLocOption(option);
		mLocClient.start();
	}

	private void initView() {
		
		className = getIntent().getStringExtra("className");
		studentName = getIntent().getStringExtra("studentName");
		classID = getIntent().getStringExtra("classID");
		studentID = getIntent().getStringExtra("studentID");
		
		System.out.println("studentID"+studentID);
		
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
		TextView tv_no = (TextView) findViewById(R.id.no);
		tv_yes.setOnClickListener(this);
		// setOnClickListener makes a view clickable, so this call must come after it to keep "yes"
		// disabled until a location arrives.
		tv_yes.setClickable(false); // 定位失败不能提交，等待定位
		tv_no.setOnClickListener(this);
	}

	private void getData(String code) {
    	String url="http://203.0.113.10:8080/weishi/action//teacher/addPatrolForOne";
		RequestParams params = new RequestParams();

		params.put("classID",classID);
		params.put("studentID",studentID);
		params.put("code",code);

		HttpUtil.startHttp(AddAttendanceActivity.this, url, params, new HttpUtil.HttpCallBack() {
			@Override
			public void onOk(JSONObject obj) {
				// optString returns "" for a missing key, so a response without "code" falls
				// through to the toast branch.
				final String code = obj.optString("code");
				final String msg = obj.optString("msg");
				JSONObject data = obj.optJSONObject("data");
				// The result handling is posted to the UI thread so finish, toLogin and the toast
				// run on the main thread, whatever thread HttpUtil calls back on.
				AddAttendanceActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (code.equals("0")){
							//考勤成功
							finish();
						}else if(code.equals("-999")){
							toLogin();
						}else{
							ToastUtil.MyToast(AddAttendanceActivity.this,msg);
						}
					}
				});

			}

			// A failed request does nothing, so the dialog stays open and the user can tap again.
			@Override
			public void onFail() {

			}
		});

	}
		
	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
        // The code is read on every click, but only the "yes" branch uses it.
        String code = et_code.getText().toString().trim();
		switch (v.getId()) {
		case R.id.no:// 否
			getData("");
			break;
		case R.id.yes:// 是
			if (StringUtils.isEmpty(code)) {
				ToastUtil.MyToast(AddAttendanceActivity.this, "交接码不能为空");
			}else{
				getData(code);
			}
			break;

		case R.id.fanhui_rl:
			finish(); //返回
			break;
		}
	}
	

	/**
	 * 实现定位回调监听
	 */
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// Receive Location 
			if (location != null) {
				
				// The coordinates are stored as text by string concatenation, for example 39.915
				// becomes "39.915".
				latitude = location.getLatitude() + "";
				longitude = location.getLongitude() + "";

				
				Log.d("AddAttendanceActivity","--------------获取到的经度是:"+longitude);
				Log.d("AddAttendanceActivity","--------------获取到的纬度是:"+latitude);
				
				// Only the first fix enables "yes" and stops the client, so latitude and longitude
				// keep that first reading.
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
