/*
 * Shows one student's recorded position on a Baidu map beside the student's details, with a
 * teacher shortcut and a call action. onCreate copies the intent extras into fields. initView then
 * fills the text views and starts the shared location client, whose listener feeds the map's
 * my-location layer. It also calls MapAddO, which draws a head-picture marker at the passed
 * coordinates and centers the map there. Marker size follows currentZoom through getFloat, and
 * mapCenterPoint resets currentZoom to 16, so each marker is scaled by the zoom that held before
 * the move. initdata can redraw the marker from the latest server record, falling back to the
 * static current-position fields.
 */
package com.bralevo.guard.android.teacher.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.bralevo.guard.android.teacher.MyApplication;
import com.bralevo.guard.android.teacher.R;
import com.bralevo.guard.android.teacher.framework.AppManager;
import com.bralevo.guard.android.teacher.model.MyCurrentLocation;
import com.bralevo.guard.android.teacher.ui.CircleImageView;
import com.bralevo.guard.android.teacher.ui.UIFragmentActivity;
import com.bralevo.guard.android.teacher.utils.AnimateFirstDisplayListener;
import com.bralevo.guard.android.teacher.utils.BitmapLinUtils;
import com.bralevo.guard.android.teacher.utils.HttpUtil;
import com.bralevo.guard.android.teacher.utils.ImageTools;
import com.bralevo.guard.android.teacher.utils.ToastUtil;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.HashMap;

import org.json.JSONObject;

public class LocationDetailActivity extends UIFragmentActivity implements
		View.OnClickListener {
	private TextView student_nameTextView,attend_type;
	private String type;
	private String createTime;
	// 地图相关
	BaiduMap mBaiduMap;
	MapView mMapView;
	/**
	 * Static, so shared by every instance of this activity; they stay 0.0 until MyLocationListener
	 * writes a fix, and the initdata fallback centers on whatever they hold.
	 */
	private static double currentLatitude = 0.0d;
	private static double currentLongitude = 0.0d;
	BitmapDescriptor mCurrentMarker;
	private MyLocationConfiguration.LocationMode mCurrentMode;
	private InfoWindow mInfoWindow;
	LocationClient mLocClient;
	RadioGroup.OnCheckedChangeListener radioButtonListener;
	Button requestLocButton;
	/**
	 * Registered on the application-wide client in initView and unregistered in onDestroy; it only
	 * updates the my-location layer and never moves the marker.
	 */
	public MyLocationListenner myListener = new MyLocationListenner();
	boolean isFirstLoc = true;
	private double jingdu;
	private double weidu;
	private String address;
	private String head;
	private String isInSchool;
	private String teacherName;
	private Button teachernameButton;
	private RelativeLayout detailinfo_chechteacher;
	private String teacherID;
	private String teacherAvatar;
	private ImageView teacherImageView;
	private String phone;

	/**
	 * mLocationClient and isFirstLocation belong to the initBaiMap/initLocation path, separate
	 * from mLocClient; isFirstLocation makes initBaiMap hide the map only on its first call.
	 */
	private LocationClient mLocationClient = null;
	private boolean isFirstLocation = false;

	/**
	 * Overwritten by the map status listener whenever a zoom or pan begins.
	 */
	private float startZoom = 16; // 初始地图缩放级别
	private String studentID;
	/**
	 * Created fresh by each initdata call and filled from the server record before the marker is
	 * redrawn.
	 */
	private HashMap<String, Object> map;
	private String name;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.activity_location_detail);
		Intent intent=getIntent();
		phone=intent.getStringExtra("phone");
		// The extra key is read as spelled, "studnetID"; a sender using any other key leaves
		// studentID null.
		studentID=intent.getStringExtra("studnetID");
		// Missing coordinate extras default to 0, so the first marker is then placed at (0, 0).
		jingdu=intent.getDoubleExtra("jingdu", 0);
		weidu=intent.getDoubleExtra("weidu", 0);
		type=intent.getStringExtra("type");
		createTime=intent.getStringExtra("createTime");
		name=intent.getStringExtra("name");
		address=intent.getStringExtra("address");
		head=intent.getStringExtra("head");
		isInSchool=intent.getStringExtra("isInSchool");
		teacherName=intent.getStringExtra("teacherName");
		teacherID=intent.getStringExtra("teacherID");
		teacherAvatar=intent.getStringExtra("teacherAvatar");
		// Must run after the extras are read, because initView shows these fields and draws the
		// marker from jingdu and weidu.
		initView();
	}

	private void initView() {
		attend_type = (TextView) findViewById(R.id.tv_jiesong);
		// The null checks keep the layout's own text when an extra is absent.
		if (type!=null) {
			attend_type.setText(type);
			
		}
		
		teachernameButton=(Button)findViewById(R.id.textView9);
	if (teacherName!=null) {
		teachernameButton.setText(teacherName);
	}
		
		
		teacherImageView=(ImageView)findViewById(R.id.imageView2);
		teacherImageView.setOnClickListener(this);
		
		TextView tv_createTime = (TextView) findViewById(R.id.tv_createTime);
		TextView tv_type=(TextView)findViewById(R.id.tv_type);
		TextView tv_address=(TextView)findViewById(R.id.tv_address);
		TextView tv_agent=(TextView)findViewById(R.id.tv_agent);
		student_nameTextView = (TextView) findViewById(R.id.tv_name);
		if(name!=null){
			student_nameTextView.setText(name);
		}
		TextView tv_isInSchool=(TextView)findViewById(R.id.tv_isInSchool);
		tv_createTime.setText(createTime);
		if(address!=null){
		tv_address.setText(address);
		}
		// findViewById returns null when the layout has no such id, so the agent label is only
		// filled when the view exists.
		if(tv_agent!=null){
			tv_agent.setText(MyApplication.getInstance().getAgentName());
		}
		if(isInSchool!=null){
			// Any non-empty isInSchool string selects the first label; an empty string selects the
			// second.
			if (!isInSchool.equals("")&&isInSchool!=null) {
			tv_isInSchool.setText("不在校");
				
			}else{
				tv_isInSchool.setText("在校");	
			}
		}
		
		RelativeLayout call=(RelativeLayout)findViewById(R.id.rl_call);
		call.setOnClickListener(this);
		//标题
		TextView texttile=((TextView)findViewById(R.id.title_textView));
		texttile.setText("定位详情");
		//详情面板
		detailinfo_chechteacher=(RelativeLayout)findViewById(R.id.checkstake);
		findViewById(R.id.location_iv_change).setOnClickListener(this);//切换详情面板显示
		RelativeLayout fanhui_rl=(RelativeLayout)findViewById(R.id.fanhui_rl);//返回标题上的按钮
		fanhui_rl.setOnClickListener(this);
		//---------------------------------------------------------
		mMapView = (MapView) findViewById(R.id.bdMapView);
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setMyLocationEnabled(true);
		// 定位初始化
		mLocClient  = MyApplication.getInstance().mLocationClient;
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		// A scan span of 1000 ms asks the client for a fix every second while it is started.
		option.setScanSpan(1000);
		mLocClient.setLocOption(option);
		mLocClient.start();
		// 图标加载
		mCurrentMarker = BitmapDescriptorFactory.fromResource(R.drawable.maker);
		// jingdu goes in as la and weidu as lo, and MapAddO builds LatLng(la, lo) from them in
		// that order.
		MapAddO(jingdu, weidu,R.drawable.maker);
		
	}

	/**
	 * Fetches the student's last attendance record and redraws the marker from it. The dialog is
	 * not cancelable, so only a response branch or onFail closes it.
	 */
	private void initdata() {
		System.out.println("initData1");
		System.out.println(studentID);
		map = new HashMap<String, Object>();
		final Dialog progressDialog  = new Dialog(this, R.style.progress_dialog);
		progressDialog .setContentView(R.layout.mydialog);
		progressDialog .setCancelable(false);
		progressDialog .getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		TextView msg = (TextView) progressDialog .findViewById(R.id.id_tv_loadingmsg);
		msg.setText("数据加载中...");
		progressDialog.show();
		RequestParams params=new RequestParams();
		params.put("studentID",studentID);
		// The callback only reads the JSON; all view and map work is passed to runOnUiThread.
		HttpUtil.startHttp(this, "http://203.0.113.10:8080/weishi/action//organization/lastAttent",params,new HttpUtil.HttpCallBack() {
			@Override
			public void onOk(final JSONObject obj) {
				Log.d("LocationDetailActivity", "-------------从服务器获取的obj是=="
						+ obj);
				final String code = obj.optString("code");
				final String message = obj.optString("msg");
				final JSONObject data = obj.optJSONObject("data");
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// "0" means success, "-999" sends the user to login, and any other code
						// closes the dialog and toasts the server's msg.
						if (code.equals("0")) {
							progressDialog .dismiss();
							if (data != null) {
								if (data.optString("createTime") != null) {
									String createTime = data
											.optString("createTime");
									// x and y are stored only when non-empty, and a non-numeric
									// value makes Double.parseDouble throw NumberFormatException.
									if(data.optString("x") != null&&!data.optString("x").equals("")){
										double longitude = Double.parseDouble(data.optString(
												"x").toString());
										map.put("jingdu", longitude);
									}
									if(data.optString("y") != null&&!data.optString("y").equals("")){
									double latitude = Double.parseDouble(data.optString("y"));
									map.put("weidu", latitude);	
									}
									String address = data.optString("address");
									String type = data.optString("type");
									map.put("createTime", createTime);
									map.put("address", address);
									map.put("type", type);
								}
								// id and name are stored whenever data exists, independent of the
								// createTime branch.
								String id = data.optString("id");
								String name = data.optString("name");
								map.put("id", id);
								map.put("name", name);
							}
							// Runs even when data was null; the map is then empty and the lookup
							// below takes the fallback.
							loadUesrIconForBaiduMap(map);
						} else if (code.equals("-999")) {
							toLogin();
						} else {
							progressDialog .dismiss();
							ToastUtil.MyToast(LocationDetailActivity.this, message);
						}
					}
					
					private void loadUesrIconForBaiduMap(
							HashMap<String, Object> map) {
						// The presence of "jingdu" selects the record path, which then calls
						// toString on weidu, type, name, createTime and address, so all of them
						// must be stored. Without "jingdu", the marker goes to the static current
						// position, which is 0.0 until a fix arrives.
						if (map.get("jingdu")!=null) {
							double longitude = Double.parseDouble(map.get("jingdu").toString());
							double latitude = Double.parseDouble(map.get("weidu").toString());
							String type = map.get("type").toString();
							String name = map.get("name").toString();
							String createTime = map.get("createTime").toString();
							String address = map.get("address").toString();
							// Latitude comes from "weidu" and is passed first as la; longitude
							// from "jingdu" is passed as lo.
							MapAddOverlay(latitude, longitude, name, createTime, type, address,R.drawable.maker);
						}else{
							MapAddO(currentLatitude,currentLongitude,R.drawable.maker);
						}
					}
				});

			}
			
			@Override
			public void onFail() {
				progressDialog .dismiss();
			}
		});
	}
	@Override
	protected void onPause() {
		// The MapView must receive the activity's pause and resume calls to pause and resume its
		// own rendering.
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Stops the shared client and removes myListener before tearing down the map; mMapView is
		// then nulled so MyLocationListenner ignores any late fix.
		mLocClient.stop();
		mLocClient.unRegisterLocationListener(myListener);
		// 关闭定位图层
		mBaiduMap.setMyLocationEnabled(false);
		mMapView.onDestroy();
		mMapView = null;
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageView2:
			Intent intent=new Intent(getApplicationContext(),TeacherHomeActivity.class);
			intent.putExtra("teacherID",teacherID);
			intent.putExtra("teacherName", teacherName);
			intent.putExtra("teacherHead", teacherAvatar);
			startActivity(intent);
			break;
		case R.id.rl_call:
			Intent call=new Intent(this,DialogCallActivity.class);
			call.putExtra("phone", phone);
			startActivity(call);
			break;
		case R.id.location_iv_change://切换详情面板的显示与隐藏
			// Each tap flips the detail panel between GONE and VISIBLE; any other state counts as
			// visible and becomes GONE.
			if (detailinfo_chechteacher.getVisibility()==View.GONE) {
				detailinfo_chechteacher.setVisibility(View.VISIBLE);
				
			}else {
				detailinfo_chechteacher.setVisibility(View.GONE);
				}
				break;
		case R.id.fanhui_rl:
			finish();
			break;
		default:
			break;
		}
		
	}

	// 定位到中心点
	private float currentZoom = 16;

	/**
	 * Always jumps to zoom 16 and records that in currentZoom, so the next marker drawn is scaled
	 * by getFloat as (16 - 12) / 5 = 0.8.
	 */
	private void mapCenterPoint(double la, double lo) {
		// 如果需要移动位置到一个坐标得这样做
		LatLng point0 = new LatLng(la, lo);
		currentZoom = 16;
		MapStatus mMapStatus = new MapStatus.Builder().target(point0)
				.zoom(currentZoom).build();
		MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
				.newMapStatus(mMapStatus);
		mBaiduMap.setMapStatus(mMapStatusUpdate);
	}

	/**
	 * The one marker this activity keeps; every drawing method removes it before adding a new one,
	 * so at most one such marker is on the map.
	 */
	private Marker myMarker = null;
	
	/**
	 * 添加点标记
	 */
	public void MapAddO(double la, double lo, int maker) {
		if (myMarker != null) {
			myMarker.remove();
		}
		// The marker layout is inflated detached and rendered to a bitmap; it is never added to
		// the window.
		final View v = View.inflate(this, R.layout.baidumap_maker, null);
		CircleImageView im = (CircleImageView)v.findViewById(R.id.iv_maker);
		BitmapDescriptor bitmap;
		// With a head path, the marker is built only in onLoadingComplete, once the picture is in
		// the view. A failed or cancelled load adds no marker, and the old one has already been
		// removed.
		if (head!=null&&!head.equals("")) {
			ImageTools.getImageLoader().displayImage("http://images.example/"+head, im, new ImageLoadingListener() {
				
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					
				}
				
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					
				}
				
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {//加载完成之后
					LatLng point = new LatLng(la, lo);
					//将view转换成Bitmap图片
					Bitmap bitmap2=BitmapLinUtils.convertViewToBitmap(v);
					// The scale is read when the load completes, so a zoom change during the
					// download affects the marker size.
					float size=getFloat();
					Bitmap bp =BitmapLinUtils. smallBitmap(bitmap2,size);
					BitmapDescriptor bitmap = BitmapDescriptorFactory.fromBitmap(bp);
					
					// 构建MarkerOption，用于在地图上添加Marker
					OverlayOptions option = new MarkerOptions().position(point)
							.icon(bitmap);
					// 在地图上添加Marker，并显示
					myMarker = (Marker) mBaiduMap.addOverlay(option);
					mapCenterPoint(la, lo);
				}
				
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					
				}
			});
		}else{
			// Without a head path the default picture is set at once, so the marker is added
			// synchronously.
			im.setImageResource(R.drawable.image_head);
			
			LatLng point = new LatLng(la, lo);
			//将view转换成Bitmap图片
			Bitmap bitmap2=BitmapLinUtils.convertViewToBitmap(v);
			float size=getFloat();
			Bitmap bp =BitmapLinUtils. smallBitmap(bitmap2,size);
			bitmap = BitmapDescriptorFactory.fromBitmap(bp);
			
			// 构建MarkerOption，用于在地图上添加Marker
			OverlayOptions option = new MarkerOptions().position(point)
					.icon(bitmap);
			// 在地图上添加Marker，并显示
			myMarker = (Marker) mBaiduMap.addOverlay(option);
			mapCenterPoint(la, lo);
		}
	}
	private void initView1() {
		// Shows the marker layout as an InfoWindow at myMarker's position and then removes the
		// marker, so myMarker must already be set.
		final View contentView = View.inflate(this, R.layout.baidumap_maker,null);// 弹出的窗口布局
		ImageView touxiang = (ImageView) contentView.findViewById(R.id.iv_maker);
		ImageLoadingListener animaterFirstListener = new AnimateFirstDisplayListener();// 显示图片
		ImageLoader.getInstance().displayImage(
				"http://images.example/" + head, touxiang,
				ImageTools.getOptionsDefault(), animaterFirstListener);
		mInfoWindow = new InfoWindow(contentView, myMarker.getPosition(), 0);
		mBaiduMap.showInfoWindow(mInfoWindow);
		if (myMarker != null) {
			myMarker.remove();
		}
	}
	/**
	 * 添加点标记
	 */
	private void MapAddOverlay(double la, double lo, String name,
			String createTime, String type,String address, int maker) {
		// Draws a plain resource marker at (la, lo) without scaling, then centers there at zoom
		// 16; unlike MapAddO it reads neither head nor currentZoom.
		if (myMarker != null) {
			myMarker.remove();
		}
		System.out.println("la" + la);
		System.out.println("lo" + lo);
		LatLng point = new LatLng(la, lo);
		BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.maker);
		// 构建MarkerOption，用于在地图上添加Marker
		OverlayOptions option = new MarkerOptions().position(point).icon(
				bitmap);
		System.out.println("option" + option);
		// 在地图上添加Marker，并显示
		myMarker = (Marker) mBaiduMap.addOverlay(option);
		System.out.println("myMarker" + myMarker);

		mapCenterPoint(la, lo);
	}

	/** 初始化百度地图 */
	private void initBaiMap() {
		// Sets up the map reference, the zoom listener and a new LocationClient; initLocation must
		// run after it, since it starts mLocationClient.
		mMapView = (MapView) findViewById(R.id.bdMapView);// 初始化百度地图
		if (!isFirstLocation) {
			mMapView.setVisibility(View.INVISIBLE);// 第一次时隐藏
			isFirstLocation = true;
		}

		// 隐藏缩放按钮
		mMapView.showZoomControls(false);
		mBaiduMap = mMapView.getMap();
		// The listener keeps currentZoom current, and getFloat reads it when sizing the next
		// marker.
		mBaiduMap.setOnMapStatusChangeListener(mOnMapStatusChangeListener); // 添加监听器

		// 定位初始化
		mLocationClient = new LocationClient(getApplicationContext());
		mLocationClient.registerLocationListener(myListener);
	}

	/** 初始化定位信息 */
	private void initLocation() {
		// Configures and starts mLocationClient with address and device direction enabled.
		LocationClientOption option = new LocationClientOption();
		option.setCoorType("bd09ll");
		// One fix every 5000 ms, compared with the 1000 ms used on mLocClient in initView.
		option.setScanSpan(5000);// 设置发起定位请求的间隔时间为5000ms
		option.setIsNeedAddress(true);
		option.setNeedDeviceDirect(true);// 获取手机方向信息
		mLocationClient.setLocOption(option);
		mLocationClient.start();
	}
	
	// 地图缩放级别监听
	private BaiduMap.OnMapStatusChangeListener mOnMapStatusChangeListener = new BaiduMap.OnMapStatusChangeListener() {

		@Override
		public void onMapStatusChangeStart(MapStatus mapStatus) {
			// Records the zoom at the moment a gesture or animation begins.
			startZoom = mapStatus.zoom;
		}

		@Override
		public void onMapStatusChangeFinish(MapStatus mapStatus) {
			float endZoom = mapStatus.zoom;
			float changeZoom = Math.abs(endZoom - startZoom);// 获得当前缩放级别与初始缩放级别之间的差值
		}

		@Override
		public void onMapStatusChange(MapStatus mapStatus) {
			// currentZoom follows every intermediate change, not just the final one.
			float curZoom = mapStatus.zoom;
			currentZoom = curZoom;
			System.out.println(curZoom + "");
		}
	};
	/***
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// map view 销毁后不在处理新接收的位置
			if (location == null || mMapView == null)
				return;
			// Direction is fixed at 100 instead of being taken from the fix; accuracy comes from
			// the fix radius.
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(100).latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			// Only the my-location layer enabled in initView changes; the head marker and the map
			// center stay where they are.
			mBaiduMap.setMyLocationData(locData);
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	/**
	 * 定位监听
	 */
	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation bdLocation) {
			// Saves each non-null fix into the static fields and into MyApplication along with its
			// city, then shows the map, undoing the first-call hide in initBaiMap.
			if (bdLocation != null) {
				double latitude = bdLocation.getLatitude(); // 获取纬度
				double longitude = bdLocation.getLongitude(); // 获取经度
				currentLatitude = latitude;
				currentLongitude = longitude;
				// 将当前位置存储下来
				MyApplication.getInstance().setMyCurrentLocation(
						new MyCurrentLocation(currentLatitude,
								currentLongitude, bdLocation.getCity()));
				mMapView.setVisibility(View.VISIBLE);
			}
		}
	}
	// 根据当前缩放级别计算标记图标的缩放比例
	private  float getFloat() {
		// Maps currentZoom to a bitmap scale: below 13 it is 0.2, from 13 to under 17 it is (zoom
		// - 12) / 5, and from 17 up it is 1. For example 13 gives 0.2, 15 gives 0.6 and 16 gives
		// 0.8, so the ramp has no jump at either end.
		float size = 0;
		if (currentZoom < 13) {
			size = 0.2f;
		} else if (currentZoom >= 13 && currentZoom < 17) {
			size = (currentZoom - 12) / 5;
		} else {
			size = 1;
		}
		return size;
	}

}
