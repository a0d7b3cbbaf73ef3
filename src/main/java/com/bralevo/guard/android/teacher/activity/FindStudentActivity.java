/*
 * Shows one class's students on a map and lets the user page through them one at a time. onCreate
 * loads the layout and calls initView, which wires the clicks, reads classID from the intent, sets
 * up the map and location client, and then calls initData to fetch the class's student list into
 * lstImageItem. initListShowData turns that list into one ViewPager page per student. initData1
 * fetches one student's last attendance record, and loadUesrIconForBaiduMap draws it as a marker
 * with an info window. Arrow clicks, swipes and search results all change mCurrentViewID and
 * reload the selected student. Location fixes are kept in static fields and are used as the
 * fallback marker position.
 */
package com.bralevo.guard.android.teacher.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.PoiOverlay;
import com.bralevo.guard.android.teacher.MyApplication;
import com.bralevo.guard.android.teacher.R;
import com.bralevo.guard.android.teacher.adapter.FindStudnetVPAdapter;
import com.bralevo.guard.android.teacher.framework.AppManager;
import com.bralevo.guard.android.teacher.model.MyCurrentLocation;
import com.bralevo.guard.android.teacher.ui.CircleImageView;
import com.bralevo.guard.android.teacher.ui.FixedSpeedScroller;
import com.bralevo.guard.android.teacher.ui.UIFragmentActivity;
import com.bralevo.guard.android.teacher.utils.HttpUtil;
import com.bralevo.guard.android.teacher.utils.ImageTools;
import com.bralevo.guard.android.teacher.utils.ToastUtil;
import com.bralevo.guard.android.teacher.widget.MyViewPager;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

//找学生画面
public class FindStudentActivity extends UIFragmentActivity implements View.OnClickListener,
		ViewPager.OnPageChangeListener {
	/**
	 * Filled from the latest per-student response in initData1 and passed to
	 * LocationDetailActivity when the info window is tapped.
	 */
	private String teacherName;
	private String teacherID;
	private String teacherAvatar;
	/**
	 * Set in onPageSelected from the selected student's avatar path.
	 */
	private String head;

	/**
	 * Marker data for the student being shown. initData1 replaces this map on each call and fills
	 * it later, in the network callback on the UI thread.
	 */
	private HashMap<String, Object> map;
	private HashMap<String, Object> classMap;
	/**
	 * One map per student, in server order. The index matches the ViewPager page and
	 * mCurrentViewID. Keys head, name, phone, class and id are always set; type, isinschool,
	 * createTime and address are set only when the entry has an attentMap.
	 */
	private ArrayList<HashMap<String, Object>> lstImageItem;
	private MyViewPager vp;
	private FindStudnetVPAdapter vpAdapter;
	private List<View> views;
	/**
	 * Reassigned on every loop pass in initListShowData, so after the loop these fields point at
	 * the last student's page.
	 */
	private View view;
	private View contentView;

	private TextView tv_time;
	private TextView tv_way;
	private TextView tv_address;

	private TextView tv_type;

	/**
	 * Copied from the entry passed to initData1 when it has isinschool, and used when the detail
	 * response lacks that key. If the entry has no such key, the value from an earlier student is
	 * kept.
	 */
	private String school_state;

	private String classID;
	/**
	 * Number of students in the list response; the right arrow stops at PAGER_NUM - 1.
	 */
	private int PAGER_NUM;
	/**
	 * Only page 1 is ever requested; together with pageSize 999 this means one request loads the
	 * whole class.
	 */
	private int pageNo = 1;
	private FixedSpeedScroller mScroller;

	private TextView phone;
	private ListView lv_serchStudent;
	/**
	 * Index of the selected page; it also indexes lstImageItem.
	 */
	private int mCurrentViewID;// 当前选中的viewID

	/**
	 * Scroll duration given to the FixedSpeedScroller: plus 100 on each right-arrow step and minus
	 * 100 on each left-arrow step. For example, 100, then right twice gives 300, then left once
	 * gives 200.
	 */
	private int mMyDuration = 100;

	private MyApplication myApp;

	// 定位相关
	private LocationClient mLocationClient = null;
	/**
	 * Registered on the shared client in initBaiMap and unregistered in onDestroy.
	 */
	private BDLocationListener myListener = new MyLocationListener();
	private MapView mMapView = null;
	/**
	 * Static, so every instance shares the last fix; both coordinates stay 0 until the first
	 * location arrives.
	 */
	private static double currentLatitude = 0;// 纬度
	private static double currentLongitude = 0;// 经度
	private BaiduMap mBaiduMap = null;
	/**
	 * While false, initBaiMap hides the map; MyLocationListener makes it visible when a fix
	 * arrives.
	 */
	private boolean isFirstLocation = false;// 判断是否是第一次定位
	private LinkedList<Marker> markerList = null;// 用于保存当前屏幕上的marker
	private Marker myMarker = null;// 能够显示我自己的图标
	/**
	 * Kept up to date by mOnMapStatusChangeListener, and reset to 16 by mapCenterPoint.
	 */
	private float currentZoom = 16;// 当前地图级别
	// 覆盖物相关
	private PoiOverlay mPopupOverlay = null;

	/**
	 * The call order matters: initBaiMap assigns mLocationClient, which initLocation then
	 * configures and starts. classID must be read before initData, which sends it.
	 */
	public void initView() {
		TextView tv = (TextView) this.findViewById(R.id.title_textView);
		tv.setText("找学生");

		RelativeLayout fanhui_rl = (RelativeLayout) findViewById(R.id.fanhui_rl);

		fanhui_rl.setOnClickListener(this);
		classID = getIntent().getStringExtra("classID");
		ImageView iv_left = (ImageView) findViewById(R.id.iv_left);
		iv_left.setOnClickListener(this);

		ImageView iv_right = (ImageView) findViewById(R.id.iv_right);
		iv_right.setOnClickListener(this);

		ImageView search = (ImageView) findViewById(R.id.search);
		search.setVisibility(View.VISIBLE);
		search.setOnClickListener(this);
		// 百度地图开发
		initBaiMap();
		// 配置定位的SDK参数
		initLocation();
		initData();
	}

	/**
	 * setContentView must run before initView because initView looks up views, and myApp must be
	 * set first because initBaiMap reads myApp.mLocationClient.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_student);
		myApp = MyApplication.getInstance();
		AppManager.getAppManager().addActivity(this);
		initView();

	}

	/**
	 * Posts the entry's id as studentID. When the response code is "0", it builds the marker map
	 * from data and hands it to loadUesrIconForBaiduMap. The request is asynchronous, so the
	 * returned map is still empty when this method returns.
	 */
	private HashMap<String, Object> initData1(Map mMap) {

		// Every entry built by initData has an id key; optString yields "" rather than null, so
		// toString does not fail on those entries.
		String studentID = mMap.get("id").toString();
		if (mMap.containsKey("isinschool")) {
			school_state = mMap.get("isinschool").toString();
		}
		Log.d("FindStudentActivity", "该学生在校信息——————————————:" + school_state);
		map = new HashMap<String, Object>();
		// 显示进度条
		final Dialog progressDialog = new Dialog(this, R.style.progress_dialog);
		progressDialog.setContentView(R.layout.mydialog);
		progressDialog.setCancelable(false);
		progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		TextView msg = (TextView) progressDialog.findViewById(R.id.id_tv_loadingmsg);
		msg.setText("数据加载中...");
		progressDialog.show();

		RequestParams params = new RequestParams();
		params.put("studentID", studentID);
		HttpUtil.startHttp(this, "http://203.0.113.1:8080/weishi/action//organization/lastAttent", params,
				new HttpUtil.HttpCallBack() {

			@Override
			public void onOk(JSONObject obj) {
				Log.d(getClass().getSimpleName(), "___studentID_____从服务器返回的该学生信息是：" + obj);
				final String code = obj.optString("code");
				final String message = obj.optString("msg");
				final JSONObject data = obj.optJSONObject("data");
				// UI and map changes from the HTTP callback are posted to the main thread.
				runOnUiThread(new Runnable() {
					public void run() {
						if (code.equals("0")) {
							progressDialog.dismiss();
							if (data != null) {
								// optString returns "" for a missing key, so this block runs
								// whenever data exists, even if createTime is empty.
								if (data.optString("createTime") != null) {
									String createTime = data.optString("createTime");
									// x and y are parsed only when non-empty. Without x, jingdu
									// stays absent and loadUesrIconForBaiduMap falls back to the
									// device position.
									if (data.optString("x") != null && !data.optString("x").equals("")) {
										double jingdu = Double.parseDouble(data.optString("x").toString());
										map.put("jingdu", jingdu);
									}
									if (data.optString("y") != null && !data.optString("y").equals("")) {
										double weidu = Double.parseDouble(data.optString("y"));
										map.put("weidu", weidu);
									}
									String address = data.optString("address");
									String type = data.optString("type");
									// isinschool from this response wins; otherwise the value
									// taken from the list entry is used.
									if (data.has("isinschool")) {
										String isInSchool = data.optString("isinschool");
										map.put("isInSchool", isInSchool);
									} else {
										map.put("isInSchool", school_state);
									}
									map.put("createTime", createTime);
									map.put("address", address);
									map.put("type", type);

								}
								String id = data.optString("id");
								String name = data.optString("name");
								teacherName = data.optString("teacherName");
								teacherID = data.optString("teacherID");
								teacherAvatar = data.optString("teacherAvatar");
								map.put("id", id);
								map.put("name", name);
							}

							// Also runs when data is null; the map is then empty, and the marker
							// goes to the device position.
							loadUesrIconForBaiduMap(map);

						} else if (code.equals("-999")) {
							// 登录时间过期
							toLogin();
						} else {
							progressDialog.dismiss();
							ToastUtil.MyToast(FindStudentActivity.this, message);
						}
					}

				});
			}

			@Override
			public void onFail() {
				progressDialog.dismiss();
			}
		});
		return map;
	}

	// 联网获取初始化数据
	private void initData() {
		// Recreated on each call, so results are not appended to an earlier list.
		lstImageItem = new ArrayList<HashMap<String, Object>>();
		// 显示进度条
		final Dialog progressDialog = new Dialog(this, R.style.progress_dialog);
		progressDialog.setContentView(R.layout.mydialog);
		progressDialog.setCancelable(false);
		progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		TextView msg = (TextView) progressDialog.findViewById(R.id.id_tv_loadingmsg);
		msg.setText("数据加载中...");
		progressDialog.show();
		RequestParams params = new RequestParams();
		params.put("classID", classID);
		params.put("pageNo", pageNo);
		// With pageSize 999 the whole class comes back in one page; state is sent as "1".
		params.put("pageSize", "999");
		params.put("state", "1");

		HttpUtil.startHttp(this, "http://203.0.113.1:8080/weishi/action//organization/classStudent", params,
				new HttpUtil.HttpCallBack() {

			@Override
			public void onOk(JSONObject obj) {
				Log.d(getClass().getSimpleName(), "________从服务器返回的所有学生信息是：" + obj);
				final String code = obj.optString("code");
				final String message = obj.optString("msg");
				final JSONArray data = obj.optJSONArray("data");
				runOnUiThread(new Runnable() {
					public void run() {
						if (code.equals("0")) {
							progressDialog.dismiss();
							// An empty or missing array shows only the device-position marker. No
							// pager is built and PAGER_NUM keeps its old value, 0 on first load.
							if (data == null || data.length() <= 0) {
								MapAddO(currentLatitude, currentLongitude, R.drawable.maker);
								return;
							}
							PAGER_NUM = data.length();
							for (int i = 0; i < data.length(); i++) {
								classMap = new HashMap<String, Object>();
								JSONObject item = data.optJSONObject(i);
								String head = item.optString("avatar");
								String id = item.optString("id");
								String name = item.optString("name");
								String phone = item.optString("phone");
								// attentMap holds the last attendance record. Without it the entry
								// has no createTime, which initListShowData uses to skip the
								// attendance fields.
								if (item.has("attentMap")) {
									JSONObject attentMap = item.optJSONObject("attentMap");
									String createTime = attentMap.optString("createTime");
									String address = attentMap.optString("address");
									String isInSchool = attentMap.optString("isinschool");
									String type = attentMap.optString("type");
									classMap.put("type", type);
									classMap.put("isinschool", isInSchool);
									classMap.put("createTime", createTime);

									Log.d(getClass().getSimpleName(), "________从服务器返回的createTime是：" + createTime);
									Log.d(getClass().getSimpleName(), "________从服务器返回的createTime是：" + createTime);
									Log.d(getClass().getSimpleName(), "________从服务器返回的createTime是：" + createTime);
									classMap.put("address", address);
								}
								String classList = item.optString("className");

								classMap.put("head", head);
								classMap.put("name", name);
								classMap.put("phone", phone);
								classMap.put("class", classList);
								classMap.put("id", id);

								lstImageItem.add(classMap);

							}

							// Starts the first student's detail request; the pager is built right
							// away, without waiting for that response.
							initData1(lstImageItem.get(0));

							initListShowData();
						} else if (code.equals("-999")) {
							toLogin();
						} else {
							progressDialog.dismiss();
							ToastUtil.MyToast(FindStudentActivity.this, message);
						}
					}
				});

			}

			@Override
			public void onFail() {
				progressDialog.dismiss();
			}
		});

	}

	@SuppressWarnings("deprecation")
	private void initListShowData() {
		views = new ArrayList<View>();
		for (int i = 0; i < lstImageItem.size(); i++) {
			view = LayoutInflater.from(this).inflate(R.layout.find_student_info, null);
			tv_time = (TextView) view.findViewById(R.id.time);
			CircleImageView tv_head = (CircleImageView) view.findViewById(R.id.head);
			TextView tv_name = (TextView) view.findViewById(R.id.name);
			TextView tv_phone = (TextView) view.findViewById(R.id.phone);
			tv_way = (TextView) view.findViewById(R.id.way);
			tv_address = (TextView) view.findViewById(R.id.address);
			ImageTools.getImageLoader().displayImage(
					"http://images.example/" + lstImageItem.get(i).get("head").toString(), tv_head);
			tv_name.setText(lstImageItem.get(i).get("name").toString());
			tv_phone.setText(lstImageItem.get(i).get("phone").toString());
			// createTime, address and type are put together from attentMap, so a present
			// createTime means address and type are present too.
			if (lstImageItem.get(i).get("createTime") != null) {
				Log.d(getClass().getSimpleName(), "____显示时间____" + lstImageItem.get(i).get("createTime").toString());
				tv_time.setText(lstImageItem.get(i).get("createTime").toString());
				tv_address.setText(lstImageItem.get(i).get("address").toString());
				// Type codes map to labels: "1" fingerprint, "2" patrol, "3" pick-up, "4" proxy
				// clock-in, "5" delegated; any other code leaves the layout's default text.
				if (lstImageItem.get(i).get("type").equals("1")) {
					tv_way.setText("指纹考勤");
				} else if (lstImageItem.get(i).get("type").equals("2")) {
					tv_way.setText("巡视考勤");
				} else if (lstImageItem.get(i).get("type").equals("3")) {
					tv_way.setText("接送考勤");
				} else if (lstImageItem.get(i).get("type").equals("4")) {
					tv_way.setText("代打卡考勤");
				} else if (lstImageItem.get(i).get("type").equals("5")) {
					tv_way.setText("委托考勤");
				}
			}
			views.add(view);
		}
		vpAdapter = new FindStudnetVPAdapter(views, FindStudentActivity.this, lstImageItem);
		vp = (MyViewPager) findViewById(R.id.myViewPager);
		vp.setAdapter(vpAdapter);
		// Makes this activity's onPageSelected run for swipes and for setCurrentItem calls.
		vp.setOnPageChangeListener(this);

		// Uses reflection to replace ViewPager's private mScroller with a FixedSpeedScroller, so
		// the arrow handlers can set the animation duration. If this fails, the stack trace is
		// printed and the ViewPager keeps its own scroller.
		try {
			Field mField = ViewPager.class.getDeclaredField("mScroller");
			mField.setAccessible(true);
			mScroller = new FixedSpeedScroller(vp.getContext(), new AccelerateInterpolator());
			mField.set(vp, mScroller);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// 配置定位的SDK参数
	private void initLocation() {
		// A scan span of 5000 ms makes the client report a fix every 5 seconds, not just once;
		// coordinates come back in bd09ll, the coordinate type the map uses here.
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 可选，默认高精度，设置定位模式，高精度，低功耗，仅设备
		option.setCoorType("bd09ll");// 可选，默认gcj02，设置返回的定位结果坐标系
		option.setScanSpan(5 * 1000);// 可选，默认0，即仅定位一次，设置发起定位请求的间隔需要大于等于1000ms才是有效的
		option.setIsNeedAddress(true);// 可选，设置是否需要地址信息，默认不需要
		option.setNeedDeviceDirect(true);// 可选，设置是否需要设备方向结果

		// mLocationClient comes from MyApplication and is set in initBaiMap.
		mLocationClient.setLocOption(option);
		// 启动地图定位
		mLocationClient.start();
	}

	// 百度地图开发相关
	private void initBaiMap() {
		// 获取地图控件引用
		mMapView = (MapView) findViewById(R.id.bdMapView);
		// Hides the map until the first fix arrives.
		if (!isFirstLocation) {
			mMapView.setVisibility(View.INVISIBLE);
			isFirstLocation = true;
		}
		mMapView.showZoomControls(false);
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setOnMapStatusChangeListener(mOnMapStatusChangeListener);
		mBaiduMap.setOnMarkerClickListener(mOnMarkerClickListener);
		// This activity does not create the location client; it registers its listener here and
		// undoes that in onDestroy.
		mLocationClient = myApp.mLocationClient;
		mLocationClient.registerLocationListener(myListener);
	}

	BitmapDescriptor mCurrentMarker;
	private InfoWindow mInfoWindow;

	/**
	 * Maps the zoom level to a scale factor: below 13 it is 0.2, from 13 up to 17 it is (zoom -
	 * 12) / 5, otherwise 1. For example, zoom 14 gives 0.4 and zoom 16 gives 0.8.
	 */
	private float getFloat() {
		float size = 0;
		if (currentZoom < 13) {
			size = 0.2f;
		} else if (currentZoom >= 13 && currentZoom < 17) {
			size = (currentZoom - 12) / 5f;
		} else {
			size = 1f;
		}
		return size;
	}

	/**
	 * Recenters on the point and resets currentZoom to 16, overwriting any zoom the user chose.
	 */
	private void mapCenterPoint(double la, double lo) {
		LatLng latlng = new LatLng(la, lo);
		currentZoom = 16;
		MapStatus mapStatus = new MapStatus.Builder().target(latlng).zoom(currentZoom).build();
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(mapStatus));
	}

	/**
	 * 定位地图上的学生点信息
	 */
	@SuppressWarnings("deprecation")
	public void loadUesrIconForBaiduMap(HashMap<String, Object> map) {
		// The presence of jingdu decides the path. With coordinates, the student's marker and info
		// window are shown, and weidu and type through isInSchool must also be present. Without
		// them, only a marker at the device's last known position is shown.
		removeAllMarker();
		markerList = new LinkedList<Marker>();
		String type = "";
		String name = "";
		String createTime = "";
		String address = "";
		String isInSchool = "";
		if (map.get("jingdu") != null) {
			double jingdu = Double.parseDouble(map.get("jingdu").toString());
			double weidu = Double.parseDouble(map.get("weidu").toString());
			type = map.get("type").toString();
			name = map.get("name").toString();
			createTime = map.get("createTime").toString();
			address = map.get("address").toString();
			isInSchool = map.get("isInSchool").toString();
			// 将数据添加到地图上
			MapAddOverlay(weidu, jingdu, name, createTime, type, address, isInSchool, R.drawable.maker);
			return;
		}
		MapAddO(currentLatitude, currentLongitude, R.drawable.maker);

	}

	/**
	 * Clears every overlay on the map, then adds one marker at the given point and recenters
	 * there.
	 */
	public void MapAddO(double la, double lo, int resId) {
		// 清除所有图层
		clearOverlay(null);
		// 先将之前的图标撤除掉
		if (myMarker != null) {
			myMarker.remove();
		}
		System.out.println("la" + la);
		System.out.println("lo" + lo);
		// 为掉色自己定位一个图标,显示在地图上
		LatLng point = new LatLng(la, lo);
		// 构建Marker图标
		BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(resId);
		// 构建MarkerOption，用于在地图上添加Marker
		OverlayOptions option = new MarkerOptions().position(point).icon(bitmap);
		System.out.println("option" + option);
		// 在地图上添加Marker，并显示
		myMarker = (Marker) (mBaiduMap.addOverlay(option));
		System.out.println("myMarker" + myMarker);

		mapCenterPoint(la, lo);
	}

	// 在地图上显示学生位置图标及信息窗口
	@SuppressLint("InflateParams")
	public void MapAddOverlay(final double la, final double lo, final String name, final String createTime,
			String type, final String address, final String isInSchool, int resId) {
		// 先将之前的图标撤除掉
		if (myMarker != null) {
			// Unlike MapAddO, this does not clear the map; it removes only the previous myMarker
			// before adding the new one.
			myMarker.remove();
		}
		System.out.println("la" + la);
		System.out.println("lo" + lo);
		// 为掉色自己定位一个图标,显示在地图上
		LatLng point = new LatLng(la, lo);
		// 构建Marker图标
		BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(resId);
		// 构建MarkerOption，用于在地图上添加Marker
		OverlayOptions option = new MarkerOptions().position(point).icon(bitmap);
		System.out.println("option" + option);
		// 在地图上添加Marker，并显示
		myMarker = (Marker) (mBaiduMap.addOverlay(option));
		System.out.println("myMarker" + myMarker);

		mapCenterPoint(la, lo);

		// The popup layout is inflated once and reused; its text views are updated on every call.
		if (contentView == null) {
			contentView = View.inflate(getApplicationContext(), R.layout.map_popwindow, null);
		}

		tv_type = (TextView) contentView.findViewById(R.id.type);
		TextView tv_class_state = (TextView) contentView.findViewById(R.id.tv_class_state);
		// Same type codes as the pager pages, but with location-oriented labels; an unknown code
		// keeps the text from the previous call.
		if (type.equals("1")) {
			tv_type.setText("指纹信息定位");
		} else if (type.equals("2")) {
			tv_type.setText("巡视定位");
		} else if (type.equals("3")) {
			tv_type.setText("APP接送");
		} else if (type.equals("4")) {
			tv_type.setText("代打卡");
		} else if (type.equals("5")) {
			tv_type.setText("委托");
		}
		if (isInSchool.equals("") || isInSchool == null) {
			tv_class_state.setText("在校");
		} else {
			tv_class_state.setText("不在校");
		}
		TextView tv_address = (TextView) contentView.findViewById(R.id.address);
		tv_address.setText(address);
		InfoWindow.OnInfoWindowClickListener listener = null;
		listener = new InfoWindow.OnInfoWindowClickListener() {
			private String phoneNumber;

			// The listener captures this call's values. The phone comes from index 0 when there is
			// a single student, otherwise from mCurrentViewID; the head always comes from
			// mCurrentViewID.
			public void onInfoWindowClick() {
				Intent loc = new Intent(FindStudentActivity.this, LocationDetailActivity.class);
				if (lstImageItem.size() == 1) {
					phoneNumber = lstImageItem.get(0).get("phone").toString();
				} else {
					phoneNumber = lstImageItem.get(mCurrentViewID).get("phone").toString();
				}
				loc.putExtra("phone", phoneNumber);
				loc.putExtra("jingdu", la);
				loc.putExtra("weidu", lo);
				loc.putExtra("type", tv_type.getText().toString());
				loc.putExtra("teacherName", teacherName);
				loc.putExtra("teacherID", teacherID);
				loc.putExtra("teacherAvatar", teacherAvatar);
				loc.putExtra("createTime", createTime);
				loc.putExtra("name", name);
				loc.putExtra("address", address);
				loc.putExtra("isInSchool", isInSchool);
				loc.putExtra("head", lstImageItem.get(mCurrentViewID).get("head").toString());
				startActivity(loc);
			}
		};

		// The window is drawn from a bitmap made from contentView at this moment and anchored at
		// the new marker's position.
		mInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(contentView), myMarker.getPosition(), -91,
				listener);
		System.out.println("mInfoWindow" + mInfoWindow);
		mBaiduMap.showInfoWindow(mInfoWindow);
		System.out.println("mBaiduMap.showInfoWindow(mInfoWindow)");
	}

	/**
	 * 清除所有Overlay
	 * 
	 * @param view
	 */
	public void clearOverlay(View view) {
		// The view argument is ignored; every overlay on the map, markers included, is removed.
		mBaiduMap.clear();
	}

	/**
	 * 重置地图
	 * 
	 * @param view
	 */
	public void resetOverlay(View view) {
		// Clears the map and reloads the first student's last location.
		clearOverlay(null);
		initData1(lstImageItem.get(0));
	}

	/**
	 * Removes every stored marker and then drops the list; it does nothing when the list is null
	 * or empty.
	 */
	private void removeAllMarker() {
		if (markerList != null && markerList.size() > 0) {
			for (Marker m : markerList) {
				if (m != null) {
					m.remove();
				}
			}
			markerList = null;
		}
	}

	@Override
	public void onResume() {
		// Forwards the lifecycle to MapView before the superclass call.
		mMapView.onResume();
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// 退出时销毁定位
		if (mLocationClient.isStarted()) {

			mLocationClient.stop();
		}
		mLocationClient.unRegisterLocationListener(myListener);
		mMapView.onDestroy();

		if (myMarker != null) {
			myMarker = null;
		}

	}

	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Each fix updates the static coordinates and the application's stored location and
			// shows the map; markers already drawn are not moved.
			if (location != null) {
				Log.d("FindStudentActivity", "定位到新的位置-----------:" + location);
				double la = location.getLatitude();
				double lo = location.getLongitude();
				currentLatitude = la;
				currentLongitude = lo;
				myApp.setMyCurrentLocation(
						new MyCurrentLocation(currentLatitude, currentLongitude, location.getCity()));
				mMapView.setVisibility(View.VISIBLE);
			}
		}

	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {

		case R.id.search:
			// 点击搜索框跳转到搜索界面
			intent = new Intent(this, SearchActivity.class);
			System.out.println("classID" + classID);
			intent.putExtra("classID", classID);
			// Request code 2; onActivityResult checks neither the request code nor the result
			// code, only whether data is non-null.
			startActivityForResult(intent, 2);
			break;
		case R.id.iv_left:
			// The left arrow does nothing on the first page; setCurrentItem also triggers
			// onPageSelected, which reloads the student.
			if (mCurrentViewID != 0) {
				mCurrentViewID--;
				vp.setCurrentItem(mCurrentViewID, true);
				mMyDuration -= 100;
				mScroller.setmDuration(mMyDuration);
			}
			break;
		case R.id.iv_right:
			// The right arrow stops at the last page, PAGER_NUM - 1.
			if (mCurrentViewID < PAGER_NUM - 1) {
				mCurrentViewID++;
				vp.setCurrentItem(mCurrentViewID, true);
				mMyDuration += 100;
				mScroller.setmDuration(mMyDuration);
			}
			break;
		case R.id.fanhui_rl:
			finish();
			break;
		default:
			break;
		}

	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int arg0) {
		// Runs for swipes, arrow clicks and search selections, and fetches the selected student's
		// last location, which redraws the marker.
		mCurrentViewID = arg0;
		if (lstImageItem.get(arg0).get("head") != null) {
			head = lstImageItem.get(arg0).get("head").toString();
		}

		System.out.println("arg0" + arg0);
		lstImageItem.get(arg0).get("id").toString();
		initData1(lstImageItem.get(arg0));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data != null) {
			// 用户在搜索界面选择了指定的一位学生
			String id = data.getStringExtra("teacherId");
			int size = lstImageItem.size();
			for (int j = 0; j < size; j++) {
				String id1 = lstImageItem.get(j).get("id").toString();
				if (id.equals(id1)) {
					mCurrentViewID = j;
					System.out.println(j);
					vp.setCurrentItem(mCurrentViewID, true);
					System.out.println("vp.setCurrentItem(mCurrentViewID, true)");
					vpAdapter.notifyDataSetChanged();

				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 点击图标时弹出提示
	 */
	private BaiduMap.OnMarkerClickListener mOnMarkerClickListener = new BaiduMap.OnMarkerClickListener() {
		// Shows a toast on every marker tap.
		public boolean onMarkerClick(final Marker marker) {
			Toast.makeText(FindStudentActivity.this.getApplicationContext(), "Marker被点击了！", Toast.LENGTH_SHORT).show();
			return false;
		}
	};

	/**
	 * Holds one student's attendance address, time, type and coordinates; fields are
	 * package-private and set only by the constructor.
	 */
	public class NearByStudent {
		String attentAddress;
		String id;
		String name;
		String type;
		String attentTime;
		double jingDu;
		double weiDu;

		public NearByStudent(String attentAddress, String id, String name, String type, String attentTime,
				double jingDu, double weiDu) {
			super();
			this.attentAddress = attentAddress;
			this.id = id;
			this.name = name;
			this.type = type;
			this.attentTime = attentTime;
			this.jingDu = jingDu;
			this.weiDu = weiDu;
		}

	}

	/**
	 * 监听地图状态变化
	 */
	private float startZoom = 16f;
	/**
	 * onMapStatusChangeStart records the zoom level at the start of a gesture in startZoom, and
	 * onMapStatusChange copies the live zoom into currentZoom on every change.
	 */
	private BaiduMap.OnMapStatusChangeListener mOnMapStatusChangeListener = new BaiduMap.OnMapStatusChangeListener() {
		/**
		 * 地图状态开始变化时触发
		 *
		 * @param mapStatus
		 */
		public void onMapStatusChangeStart(MapStatus mapStatus) {
			// 记录开始时的缩放等级
			startZoom = mapStatus.zoom;
		}

		/**
		 * 地图状态改变结束
		 *
		 * @param mapStatus
		 */
		public void onMapStatusChangeFinish(MapStatus mapStatus) {
			float endZoom = mapStatus.zoom;
			Math.abs(endZoom - startZoom);

		}

		/**
		 * 地图状态变化中
		 *
		 * @param mapStatus
		 */
		@Override
		public void onMapStatusChange(MapStatus mapStatus) {
			float zoom = mapStatus.zoom;
			currentZoom = zoom;
			System.out.println(zoom + "");

		}
	};

}
