/*
 * Holds the app's process-wide state: a shared HTTP client, login and agency data, and the latest
 * device location. The constructor publishes the static instance and applicationContext before
 * onCreate runs, so any component can call getInstance once the process exists. onCreate then
 * starts the analytics, sharing, crash-report, chat, location and image-loader libraries, and
 * finally restores AgentID and AgentName from the "USER" SharedPreferences. Setters for agency,
 * phone and password write to those preferences and update static fields together. Chat account
 * accessors delegate to the shared hxSDKHelper, and the location listener stores address and
 * rounded coordinates in public fields.
 */
package com.bralevo.guard.android.teacher;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import cn.sharesdk.framework.ShareSDK;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChat;
import com.bralevo.guard.android.teacher.activity.MyInfoMyAlbumActivity;
import com.bralevo.guard.android.teacher.domain.User;
import com.bralevo.guard.android.teacher.model.Avatar;
import com.bralevo.guard.android.teacher.model.MyCurrentLocation;
import com.bralevo.guard.android.teacher.utils.HttpUtil;
import com.bralevo.guard.android.teacher.utils.ImageTools;
import com.loopj.android.http.AsyncHttpClient;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.Map;

public class MyApplication extends Application
{
	/**
	 * Created in the constructor with a 10000 ms timeout, so every request sent through this
	 * client uses that limit.
	 */
	public AsyncHttpClient asyncHttpClient = null;
	/**
	 * These are static, so every reference through getInstance sees the same values; only AgentID
	 * and AgentName are reloaded from preferences when the process starts.
	 */
	private static String AgentID = "";//考勤机构ID  用以老师登陆
	private static String AgentName = "";//考勤机构Name
	private static String teacherName = "";//老师姓名
	public static String className ="";//班级名字
	public static String classID = "";//班级ID
	public static Boolean isrunning_MyinfoMyAlbumActivity = false;
    public final String PREF_USERNAME = "username";
    private String code;
    public static String currentUserNick = "";
    /**
     * Built when the class loads; it stays unusable for chat until onCreate calls onInit with the
     * application context.
     */
    public static DemoHXSDKHelper hxSDKHelper = new DemoHXSDKHelper();
	private static String phone="",pwd="";
	public static String teachername_formessage ="";
	public static String teacheravatar_formessage ="";
	public HttpUtil http;
	
	private Avatar my_avatar = null;

	/**
	 * Runs before the framework attaches the base context, so only context-free setup belongs
	 * here; getSharedPreferences and similar calls work only from onCreate onward.
	 */
	public MyApplication()
	{
		applicationContext = this;
		instance = this;
		asyncHttpClient = new AsyncHttpClient();
		asyncHttpClient.setTimeout(10000);
		http = new HttpUtil();
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		//友盟参数
		 MobclickAgent.openActivityDurationTrack(false);//友盟页面统计

		ShareSDK.initSDK(applicationContext);
		
		CrashReport.initCrashReport(applicationContext, "YOUR_BUGLY_APP_ID", false);

        // Auto-login is switched off before the chat helper is initialised, so a chat session
        // starts only through an explicit login.
        EMChat.getInstance().setAutoLogin(false);

		//初始化环信
        hxSDKHelper.onInit(applicationContext);
        //设置debug开关
        EMChat.getInstance().setDebugMode(false);

		initBaiduMap();
		ImageTools.initImageLoader(instance);

		// Restores the persisted agency fields last, after every library has been set up.
		initUserInfo();

	}

	private static MyApplication instance;

	public static MyApplication getInstance()
	{
		return instance;
	}


	/**
	 * Reads only AgentID and AgentName. The phone and password saved by setPhone and setPwd under
	 * "phoneStr" and "passwordStr" are not read back, so getPhone and getPwd return "" after a
	 * restart until they are set again.
	 */
	private void initUserInfo(){
		sp = getSharedPreferences("USER", Context.MODE_PRIVATE);
		AgentID = sp.getString("AgentID", "");
		AgentName = sp.getString("AgentName", "");
	}

	
	public static Context applicationContext;
	private MyCurrentLocation myCurrentLocation=null;//我的位置信息对象
	public String address;
    // 定位相关
	public LocationClient mLocationClient;
	public Double  Latitude;
	public Double  Longitude;
	public MyLocationListener mMyLocationListener;
	private String tempcoor="bd09ll";
	private SharedPreferences sp;
	private LocationClientOption.LocationMode tempMode = LocationClientOption.LocationMode.Hight_Accuracy;
	boolean isFirstLoc = true;// 是否首次定位
	/**
	 * SDKInitializer runs before the location client is created. The client is set to GPS,
	 * "bd09ll" coordinates, a 100000 ms (100 s) scan span and full address, then started; the
	 * listener stops it after the first usable result.
	 */
	private void initBaiduMap() {
		SDKInitializer.initialize(getApplicationContext());
		
		mLocationClient = new LocationClient(getApplicationContext());
		mMyLocationListener = new MyLocationListener();
		mLocationClient.registerLocationListener(mMyLocationListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");// 可选，默认gcj02，设置返回的定位结果坐标系
		int span = 100000;
		option.setScanSpan(span);// 可选，默认0，即仅定位一次，设置发起定位请求的间隔需要大于等于1000ms才是有效的
		option.setAddrType("all");
		mLocationClient.setLocOption(option);
		mLocationClient.start();
	}
	
	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null result is ignored and the client keeps scanning, so fields update only on a
			// real fix.
			if (location != null) {
	        	address=location.getAddrStr();
	        	// The address is copied into MyInfoMyAlbumActivity's static field only while that
	        	// flag is set.
	        	if(isrunning_MyinfoMyAlbumActivity)
	        	{
	        		MyInfoMyAlbumActivity.address=address;
	        	}

	        	Log.d(getClass().getSimpleName(), "--------------MyLocationListener获取到的address是："+address);
	        	Log.d(getClass().getSimpleName(), "--------------MyLocationListener获取到的address是："+address);
	        	Log.d(getClass().getSimpleName(), "--------------MyLocationListener获取到的address是："+address);



				// Locale.US keeps '.' as the decimal separator so Double.parseDouble can read the
				// text back. For example, 39.91567 becomes "39.92" and then 39.92, and 116.4 stays
				// "116.4" because "##" drops trailing zeros.
				DecimalFormat formater = new DecimalFormat("#0.##", DecimalFormatSymbols.getInstance(Locale.US));

				Latitude = Double.parseDouble(formater.format(location
						.getLatitude()));
				Longitude = Double.parseDouble(formater.format(location
						.getLongitude()));
	        	
              // Stopping after the first non-null fix means address, Latitude and Longitude keep
              // that first fix until the client is started again.
              mLocationClient.stop();//停止
 		}
			
 	 }
		
    }
	public MyCurrentLocation getMyCurrentLocation() {
		return myCurrentLocation;
	}
	public void setMyCurrentLocation(MyCurrentLocation myCurrentLocation) {
		this.myCurrentLocation = myCurrentLocation;
	}

    public Map<String, User> getContactList() {
        return hxSDKHelper.getContactList();
    }

    public void setContactList(Map<String, User> contactList) {
        hxSDKHelper.setContactList(contactList);
    }

    /**
     * 获取当前登陆用户名
     * 
     * @return
     */
    public String getUserName() {
        return hxSDKHelper.getHXId();
    }

    /**
     * 获取密码
     * 
     * @return
     */
    public String getPassword() {
        return hxSDKHelper.getPassword();
    }

    /**
     * 设置用户名
     * 
     * @param username
     */
    public void setUserName(String username) {
        hxSDKHelper.setHXId(username);
    }

    /**
     * 设置密码
     * 
     * @param pwd
     */
    public void setPassword(String pwd) {
        hxSDKHelper.setPassword(pwd);
    }

    /**
     * 退出登录
     */
    public void logout(EMCallBack emCallBack) {

        hxSDKHelper.logout(emCallBack);
  	
    }

    public String getCode() {
        return code;
    }

    public void setCode(String myCode) {
         code = myCode;
    }

	public String getAgentID() {
		return AgentID;
	}

	/**
	 * 获取到考勤机构ID
	 * @param AgentID
     */
	public void setAgentID(String AgentID) {
		// commit writes synchronously before the static field changes, so getAgentID and the next
		// launch's initUserInfo agree on the value.
		sp = getSharedPreferences("USER", Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = sp.edit();
		editor.putString("AgentID", AgentID);
		editor.commit();
		MyApplication.AgentID = AgentID;
	}

	public String getAgentName() {
		return AgentName;
	}


	public void setAgentName(String AgentName) {
		sp = getSharedPreferences("USER", Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = sp.edit();
		editor.putString("AgentName", AgentName);
		editor.commit();
		MyApplication.AgentName = AgentName;
	}

	public String getTeacherName() {return teacherName;}

	/**
	 * teacherName is kept only in memory and resets to "" in a new process.
	 */
	public void setTeacherName(String teacherName) {MyApplication.teacherName = teacherName;}
	public void setPhone(String phone) {
		sp = getSharedPreferences("USER", Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = sp.edit();
		editor.putString("phoneStr", phone);
		editor.commit();
		MyApplication.phone = phone;
	}
		public String getPhone() {
		return phone;
	}
	public void setPwd(String pwd) {
		sp = getSharedPreferences("USER", Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = sp.edit();
		editor.putString("passwordStr", pwd);
		editor.commit();
		MyApplication.pwd = pwd;
	}
	public String getPwd() {
		return pwd;
	}

	/**
	 * The avatar is held only on this instance and is not persisted.
	 */
	public Avatar getAvatar()
	{
		return my_avatar;
	}

	public void setAvatar(Avatar ava)
	{
		this.my_avatar = ava;
	}

}
