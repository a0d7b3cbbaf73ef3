/*
 * Shows a student's hand-over details and records the hand-over along with the device's position.
 * onCreate runs initView first: it starts a Baidu location request and reads the parent, class and
 * student IDs from the intent. initData then sends those IDs to the server and fills the screen
 * from the reply. The location listener stores latitude, longitude and address in fields, and the
 * confirm button does nothing until both coordinates are set. After that, confirm posts the IDs,
 * the school ID kept in MyApplication and the position. Both replies treat code "0" as success,
 * "-999" as a call to toLogin, and any other code as a message to toast.
 */
package com.bralevo.guard.android.teacher.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.bralevo.guard.android.teacher.MyApplication;
import com.bralevo.guard.android.teacher.R;
import com.bralevo.guard.android.teacher.framework.AppManager;
import com.bralevo.guard.android.teacher.ui.CircleImageView;
import com.bralevo.guard.android.teacher.ui.UIFragmentActivity;
import com.bralevo.guard.android.teacher.utils.HttpUtil;
import com.bralevo.guard.android.teacher.utils.StringUtils;
import com.bralevo.guard.android.teacher.utils.ToastUtil;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * 确认交接
 */
public class ConfirmDeliveryActivity extends UIFragmentActivity implements
		View.OnClickListener {
	private CircleImageView head;
	private TextView confirm_delivery_name,confirm_delivery_phoneNumber; 
	private TextView tv_sex,tv_school,confirm_class,confirm_teacher,confirm_surrogate,confirm_time;
	private String classID,studentID,parentID,schoolID;
	private SimpleDateFormat format; 
	private String today;
	private Date curDate;
	private EditText et_phone; 
	private String phone;
	
	private String longitude,latitude;
	private String street,streetNumber;
	private String addrStr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.activity_confirm_delivery);
		// initView must run before initData because it copies the intent extras into classID,
		// studentID and parentID, which initData reads; in the reverse order the request would be
		// built while they are still null.
		initView();
		initData();
		// today holds the current date in year-month-day form; the time shown on screen is
		// formatted separately inside initData's reply handler.
		format = new SimpleDateFormat("yyyy-MM-dd");
        curDate = new Date();
        today = format.format(curDate);
	}

	@Override
	protected void onDestroy() {
		// 没等到定位就离开时也停止定位
		mLocClient.stop();
		super.onDestroy();
	}

	private void initView() {
		
		// 初始化定位
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);
		// Asks for coordinates in Baidu's bd09ll system with a street address attached; the scan
		// span of 1000000 ms is about 16.7 minutes, but the listener stops the client after its
		// first non-null location anyway.
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setIsNeedAddress(true);
		option.setScanSpan(1000000);
		option.setNeedDeviceDirect(false);
		mLocClient.setLocOption(option);
		mLocClient.start();

		((TextView) findViewById(R.id.title_textView)).setText("确认交接");
		RelativeLayout fanhui_rl = (RelativeLayout) findViewById(R.id.fanhui_rl);
		fanhui_rl.setOnClickListener(this);
		
		// getStringExtra returns null for a missing extra, so any of these IDs can be null; all
		// three are sent with both requests.
		parentID = getIntent().getStringExtra("parentID");
		classID = getIntent().getStringExtra("classID");
		studentID = getIntent().getStringExtra("studentID");
		
		head = (CircleImageView) findViewById(R.id.head_portrait);
		confirm_delivery_name = (TextView) findViewById(R.id.confirm_delivery_name);
		confirm_delivery_phoneNumber = (TextView) findViewById(R.id.confirm_delivery_phoneNumber);
		tv_sex = (TextView) findViewById(R.id.tv_sex);
		tv_school = (TextView) findViewById(R.id.tv_school);
		confirm_class = (TextView) findViewById(R.id.confirm_class);
		confirm_teacher = (TextView) findViewById(R.id.confirm_teacher);
		System.out.println(MyApplication.getInstance().getTeacherName());
		// The teacher label comes from MyApplication, while every other label waits for the server
		// reply in initData.
		confirm_teacher.setText(MyApplication.getInstance().getTeacherName());
		confirm_surrogate = (TextView) findViewById(R.id.confirm_surrogate);
		confirm_time = (TextView) findViewById(R.id.confirm_time);
		Button confirmed = (Button) findViewById(R.id.confirmed);
		confirmed.setOnClickListener(this);
		
	}

	/**
	 * Fetches the page data for the three IDs; the reply is handled inside runOnUiThread so that
	 * views are only touched on the UI thread.
	 */
	private void initData() {
		final RequestParams params = new RequestParams();
		params.put("classID", classID);
		params.put("studentID", studentID);
		params.put("parentID", parentID);
		HttpUtil.startHttp(ConfirmDeliveryActivity.this,
				"http://203.0.113.10:8080/weishi/action//teacher/sweepPage", params, new HttpUtil.HttpCallBack() {

					@Override
					public void onOk(JSONObject obj) {
						final String code = obj.optString("code");
						final String message = obj.optString("msg");
						final JSONObject data = obj.optJSONObject("data");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Views are filled only when the code is "0" and a data object is
								// present; code "0" without data leaves the screen as laid out.
								if (code.equals("0")) {
									if (data != null) {
										String className = data.optString("className");
										confirm_class.setText(className);
										String parentName = data.optString("parentName");
										confirm_surrogate.setText(parentName);
										String schoolName = data.optString("schoolName");
										tv_school.setText(schoolName);

										// The student object supplies avatar, name, phone and sex;
										// the avatar value is appended to a fixed CDN prefix to
										// form the image URL.
										JSONObject student = data.optJSONObject("student");
										student.optString("address");
										String avatar = student.optString("avatar");
										head.setImageUrl("http://cdn.example/" + avatar);
										
										student.optString("enterTime");
										// The displayed hand-over time is the device clock at the
										// moment the reply arrives, formatted to the minute, not a
										// value from the reply; this local curDate hides the field
										// of the same name.
										SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
										Date curDate = new Date(System.currentTimeMillis());
										String formattedTime = formatter.format(curDate);
										confirm_time.setText(formattedTime);
										
										student.optString("id");
										String name = student.optString("name");
										confirm_delivery_name.setText(name);
										String phone = student.optString("phone");
										confirm_delivery_phoneNumber.setText(phone);
										student.optString("schoolId");
										String sex = student.optString("sex");
										// Sex "1" shows 男 and "0" shows 女; an empty or any other
										// value leaves tv_sex with its layout text.
										if (!StringUtils.isEmpty(sex)) {
											if("1".equals(sex)){
												tv_sex.setText("男");
											}else if("0".equals(sex)){
												tv_sex.setText("女");
											}
										}

										
										student.optString("state");
										student.optString("tel");
									}
								} else {
									// Code "-999" hands over to toLogin; any other failing code
									// shows the server's msg as a toast.
									if (code.equals("-999")) {
										toLogin();
									} else {
										ToastUtil.MyToast(
												ConfirmDeliveryActivity.this,
												message);
									}
								}
							}
						});
					}

					@Override
					public void onFail() {

					}
				});
	}

	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fanhui_rl:
			finish();
			break;
		case R.id.confirmed:
			
			// Taps are ignored until the location listener has set both coordinates, and nothing
			// tells the user they are waiting.
			if(longitude != null && latitude != null){
				confirm();
			}
			
			break;
		}
	}

	/**
	 * Sends the hand-over with the agent ID that DialogChooseAgentActivity stores in MyApplication
	 * as schoolID, plus the three intent IDs, the reverse-geocoded address and the position.
	 */
	private void confirm() {
		RequestParams params = new RequestParams();

		params.put("schoolID", MyApplication.getInstance().getAgentID());
		params.put("classID", classID);
		params.put("studentID", studentID);
		params.put("parentID", parentID);

		params.put("address", addrStr);
		// Latitude is sent as y and longitude as x.
		params.put("y", latitude);
		params.put("x", longitude);
		
		HttpUtil.startHttp(ConfirmDeliveryActivity.this,
				"http://203.0.113.10:8080/weishi/action//teacher/sweep", params, new HttpUtil.HttpCallBack() {

					@Override
					public void onOk(JSONObject obj) {
						final String code = obj.optString("code");
						final String message = obj.optString("msg");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// On success a fixed toast is shown and the screen closes; the
								// server's msg is only shown for failures.
								if (code.equals("0")) {
									ToastUtil.MyToast(
											ConfirmDeliveryActivity.this,
											"考勤成功");
									finish();
								} else {
									if (code.equals("-999")) {
										toLogin();
									} else {
										ToastUtil.MyToast(
												ConfirmDeliveryActivity.this,
												message);
									}
								}
							}
						});
					}

					@Override
					public void onFail() {

					}
				});
	}
	
	
	/**
	 * Created as a field initializer, so it already exists when initView registers it with the
	 * location client.
	 */
	public MyLocationListenner myListener = new MyLocationListenner();
	
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {
				if (isFirstLoc) {
					isFirstLoc = false;
					
				}

				// Coordinates are kept as decimal strings by concatenation, e.g. a latitude of
				// 39.915 becomes "39.915", which is how confirm sends them.
				latitude = location.getLatitude() + "";
				longitude = location.getLongitude() + "";
				// 逆地理信息
				location.getCity();
				location.getDistrict();
				addrStr = location.getAddrStr();

				street = location.getStreet();
				
				streetNumber = location.getStreetNumber();
				// Stopping here after the first non-null location means later position updates are
				// never stored.
				if (location != null) {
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

}
