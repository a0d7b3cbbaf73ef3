/*
 * Lets the user pick a point on a Baidu map and returns its coordinates and address to the calling
 * screen. initView binds the views and sets up the map, the reverse geocoder and POI search, then
 * gives this activity's listener to the app's shared location client. The first usable fix centres
 * the map, drops the marker and fills the city that keyword searches use. A map tap, a POI tap or
 * a row picked from the search popup moves the single marker through popWin, which also records
 * mLatLng; reverse geocoding or the picked POI then fills address. The location client is started
 * in onResume and stopped in onPause.
 */
package com.bralevo.guard.android.teacher.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.BDNotifyListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.bralevo.guard.android.teacher.MyApplication;
import com.bralevo.guard.android.teacher.R;
import com.bralevo.guard.android.teacher.adapter.ListItemAdapter;
import com.bralevo.guard.android.teacher.framework.AppManager;
import com.bralevo.guard.android.teacher.ui.UIFragmentActivity;
import com.bralevo.guard.android.teacher.utils.DialogUtil;

import java.util.List;

/**
 * 功能：选择地址页
 **/
public class AddStudentAddressActivity1 extends UIFragmentActivity implements View.OnClickListener{
	/**
	 * Static, so every instance of this activity shares it; initMapView reassigns it on each
	 * creation.
	 */
	static MapView mMapView = null;
	private BaiduMap mBaiduMap;
	/**
	 * The last fix that was drawn, used to skip repeats with identical coordinates; onPause clears
	 * it, so the first fix after resuming is not skipped as a repeat.
	 */
	static BDLocation lastLocation = null;
	private MyLocationConfiguration.LocationMode mCurrentMode;
	private TextView title_text,right_button;
	private ImageView iv_serch;
	private EditText et_serchText;
	private RelativeLayout ll_serch;
	private GeoCoder mSearch;

	FrameLayout mMapViewContainer = null;
	LocationClient mLocClient;
	/**
	 * Registered on the shared location client in showMapWithLocationClient and unregistered in
	 * onDestroy.
	 */
	public MyLocationListenner myListener = new MyLocationListenner();
	public NotifyLister mNotifyer = null;
	private BaiduSDKReceiver mBaiduReceiver;// 接收百度SDK广播
	EditText indexText = null;
	int index = 0;
	/**
	 * Only the first non-repeated fix moves the map and marker; once it is false, later fixes
	 * never move them.
	 */
	private boolean is_first_dingwei = true;//true为第一次定位
	/**
	 * The address sent back with the result: set by the first fix, by reverse geocoding after a
	 * tap, or by a picked POI, whichever came last.
	 */
	private String address = "";
	/**
	 * Forward geocode results are only checked for failure; reverse results overwrite address and
	 * the search box text.
	 */
	OnGetGeoCoderResultListener listener = new OnGetGeoCoderResultListener() {
		// 地理编码查询结果回调函数
        @Override
        public void onGetGeoCodeResult(GeoCodeResult result) {
	        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
				showToast("未搜索到结果");
	            return;
	        }
        }
	    // 反向地理编码查询结果回调函数
        @Override
        public void onGetReverseGeoCodeResult(
                ReverseGeoCodeResult result) {
	        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
	        	showToast("未搜索到结果");
	        } else {
	        	// The search box now holds this text, so a later keyword search uses it as its
	        	// keyword.
	        	address = result.getAddress();
				et_serchText.setText(address);
	        }
        }
	};//经纬度转为地址
	//设置监听
	private BaiduMap.OnMapClickListener onMapClickListener = new BaiduMap.OnMapClickListener() {
		@Override
		public void onMapClick(LatLng point) {
			// The marker moves at once; the address arrives later through the reverse-geocode
			// callback in listener.
			popWin(point);
			mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(point));
		}

		@Override
		public boolean onMapPoiClick(MapPoi poi) {
			// A tapped POI is handled like a map tap at the POI's position.
			popWin(poi.getPosition());
			mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(poi.getPosition()));
			return true;
		}
	};
	private PoiSearch mPoiSearch;
	/**
	 * The latest keyword-search results. Popup row clicks index into this list by position.
	 */
	private List<PoiInfo> allPoi = null;
	//设置监听
	private OnGetPoiSearchResultListener poiListener = new OnGetPoiSearchResultListener() {
		@Override
		public void onGetPoiResult(PoiResult result) {
			//获取POI检索结果
			allPoi = result.getAllPoi();
			// A null or empty result list both show the not-found toast.
			if(allPoi!=null && allPoi.size()>0){
				runOnUiThread(new Runnable() {
					@Override
					public void run(){
						// getPopupWindow builds a new popup whose adapter gets the current allPoi,
						// and it is anchored below the search bar.
						getPopupWindow().showAsDropDown(ll_serch);
					}
				});

				for(int i=0;i<allPoi.size();i++){
				}
			}else{
				showToast("未搜索到结果");
			}
		}

		@Override
		public void onGetPoiDetailResult(PoiDetailResult result) {
			//获取Place详情页检索结果
		}
	};
	private LatLng mLatLng = null;
	private Marker mMarker = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered with AppManager, whose finishActivity() is what this class's close paths
		// call.
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.activity_choose_address);
		initView();
	}

	private void initView() {
		title_text = (TextView) findViewById(R.id.title_textView);
		title_text.setText("选择地址");
		RelativeLayout fanhui_rl=(RelativeLayout) findViewById(R.id.fanhui_rl);
		fanhui_rl.setOnClickListener(this);
		right_button = (TextView) findViewById(R.id.save);
		right_button.setText("完成");
		right_button.setVisibility(View.VISIBLE);
		right_button.setOnClickListener(this);
		iv_serch = (ImageView) findViewById(R.id.iv_serch);
		iv_serch.setOnClickListener(this);
		et_serchText = (EditText) findViewById(R.id.et_serchText);
		ll_serch = (RelativeLayout) findViewById(R.id.ll_serch);

		// 初始化地图
		initMapView();

		// mCurrentMode is set inside initMapView, so this line must run after that call.
		mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(mCurrentMode, true, null));
		// 显示带有定位的地图
		showMapWithLocationClient();

		// 注册 SDK 广播监听者
		IntentFilter iFilter = new IntentFilter();
		// The receiver listens for both action strings, but onReceive acts only on the network
		// one.
		iFilter.addAction("permission check error");
		iFilter.addAction("network error");
		mBaiduReceiver = new BaiduSDKReceiver();
		registerReceiver(mBaiduReceiver, iFilter);
		// Builds a first popup while allPoi is still null; each search result builds a new one.
		getPopupWindow();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_serch://搜索
				hideSoftInput();
				// The search is limited to city, which keeps its default value until the first fix
				// supplies the device's city.
				mPoiSearch.searchInCity(new PoiCitySearchOption()
						.city(city)//必填
						.keyword(et_serchText.getText().toString().trim())//必填
						.pageNum(0));
				break;
			case R.id.fanhui_rl:
				AppManager.getAppManager().finishActivity();
				break;
			case R.id.save:
				if (mLatLng == null) //还没有定位或选点
					break;
				// The launching intent is reused as the result, so its own extras go back too,
				// with latitude and longitude as doubles.
				Intent intent = getIntent();
				intent.putExtra("latitude", mLatLng.latitude);
				intent.putExtra("longitude", mLatLng.longitude);
				intent.putExtra("address", address);
				setResult(Activity.RESULT_OK, intent);
				AppManager.getAppManager().finishActivity();
		}
	}

	/**
	 * 初始化地图
	 **/
	private void initMapView() {
		mMapView = (MapView) findViewById(R.id.choose_address_map);
		mMapView.showZoomControls(false);
		mMapView.setLongClickable(true);
		// 移除地图上的附加视图
		mMapView.removeViewAt(1);
		mMapView.removeViewAt(1);
		mMapView.removeViewAt(1);

		mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
		mBaiduMap = mMapView.getMap();
		//地图缩放
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(15.0f);
		mBaiduMap.setMapStatus(msu);
		//设置点击监听
		mBaiduMap.setOnMapClickListener(onMapClickListener);
		//设置地址逆编码
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(listener);

		//初始化POI检索
		mPoiSearch = PoiSearch.newInstance();
		//设置POI监听
		mPoiSearch.setOnGetPoiSearchResultListener(poiListener);
	}

	/**
	 * 显示地图
	 */
	private void showMap(double latitude, double longtitude, String address) {
		LatLng llA = new LatLng(latitude, longtitude);
		CoordinateConverter converter = new CoordinateConverter();
		converter.coord(llA);
		converter.from(CoordinateConverter.CoordType.COMMON);
		LatLng convertLatLng = converter.convert();
		popWin(convertLatLng);
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(convertLatLng, 15.0f);
		mBaiduMap.animateMapStatus(u);
	}

	//在地图上标注选中位置
	public void popWin(LatLng point){
		// mLatLng always holds the latest marker position, which the finish button returns.
		this.mLatLng = point;

		// Only one marker is kept: the previous one is removed before the new one is added.
		if(mMarker != null){
			mMarker.remove();
		}
		//新建要显示的图标
		BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.maker);
		//设置坐标点和图标信息
		OverlayOptions option = new MarkerOptions().position(point).icon(bitmap);
		//在地图添加覆盖物
		mMarker = (Marker) mBaiduMap.addOverlay(option);
	}

	/**位置监听*/
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null fix is ignored and leaves open the progress dialog from
			// showMapWithLocationClient.
			if (location == null)
				return;
			// Any non-null fix closes the dialog, even one that is skipped below.
			DialogUtil.dismissDialog();
			// 如果位置没有变化，不重绘布局
			if (lastLocation != null) {
				// This is an exact double comparison, so only identical coordinates count as no
				// change.
				if (lastLocation.getLatitude() == location.getLatitude()
						&& lastLocation.getLongitude() == location.getLongitude()) {
					Log.d("map", "same location, skip refresh");
					return;
				}
			}
			if(is_first_dingwei){
				// address, the search box hint and city all come from this first fix; city then
				// limits later keyword searches.
				address = location.getAddrStr();
				et_serchText.setHint(address);
				city = location.getCity();

				lastLocation = location;
				mBaiduMap.clear(); //清除之前的标注
				LatLng llA = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
				CoordinateConverter converter = new CoordinateConverter();
				converter.coord(llA);
				converter.from(CoordinateConverter.CoordType.COMMON);
				LatLng convertLatLng = converter.convert();
				popWin(convertLatLng);
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(convertLatLng, 17.0f);
				mBaiduMap.animateMapStatus(u);

				// After this, later fixes only close the dialog and the marker stays where the
				// user placed it.
				is_first_dingwei = false;
			}
		}
	}

	/**
	 * 显示带有定位的地图
	 */
	private void showMapWithLocationClient() {
		// The dialog stays open until the first non-null fix reaches MyLocationListenner.
		DialogUtil.showProgressDialog(AddStudentAddressActivity1.this);
		// The client belongs to MyApplication and is shared. This activity only adds its listener
		// and replaces the options; onResume starts it.
		mLocClient = MyApplication.getInstance().mLocationClient;
		mLocClient.registerLocationListener(myListener);

		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll"); // 设置坐标类型
		// The scan span is in milliseconds, so fixes repeat every 100 s. The address type "all"
		// requests address text, which the first fix uses for address and city.
		option.setScanSpan(100000);
		option.setAddrType("all");
		mLocClient.setLocOption(option);
	}

	// 位置提醒监听器
	public class NotifyLister extends BDNotifyListener {
		@Override
		public void onNotify(BDLocation mlocation, float distance) {

		}
	}

	@Override
	protected void onPause() {
		// Updates run only while the screen is visible: stopped here and started again in
		// onResume.
		mMapView.onPause();
		if (mLocClient != null) {
			mLocClient.stop();
		}
		super.onPause();
		lastLocation = null;
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		if (mLocClient != null) {
			mLocClient.start();
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// The activity stops and detaches from the shared client before the map is destroyed, and
		// it releases the receiver registered in initView.
		if (mLocClient != null) {
			mLocClient.stop();
			mLocClient.unRegisterLocationListener(myListener);
		}
		mMapView.onDestroy();
		//解除 SDK 广播监听者
		unregisterReceiver(mBaiduReceiver);
		super.onDestroy();
	}

/**[Toast管理]*/
	protected void showToast(String string) {
		Toast.makeText(this, string, Toast.LENGTH_SHORT).show();
	}

	//popWindow内容
	private PopupWindow mPopupWindow = null;
	/**
	 * The default search city, used until the first fix replaces it.
	 */
	private String city = "北京";
	private ListView popupList;   //PopupWindow列表
	private PopupListAddressAdapter mPopupListAddressAdapter = null;//PopupWindow适配器
	/**
	 * Each row shows one PoiInfo's address; the view's tag is the TextView itself, reused when the
	 * row is recycled.
	 */
	private class PopupListAddressAdapter extends ListItemAdapter<PoiInfo>{

		public PopupListAddressAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(final int position, View v, ViewGroup parent) {
			TextView tv;
			if(v == null){
				v = View.inflate(context, R.layout.activity_choose_address_item, null);

				tv = (TextView) v.findViewById(R.id.address_item_address);

				v.setTag(tv);
			}else{
				tv = (TextView) v.getTag();
			}
			tv.setText(myList.get(position).address);

			// A new listener is attached on every bind, so the captured position always matches
			// the current row. The click reads from allPoi, not the adapter's list, then closes
			// the popup.
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					serchMapResultShow(allPoi.get(position));
					mPopupWindow.dismiss();
				}
			});
			return v;
		}
	}
private PopupWindow getPopupWindow() {
		// Each call creates a new popup and replaces mPopupWindow; the adapter is filled from
		// allPoi as it is at that moment.
		mPopupWindow = new PopupWindow(getApplicationContext());
		final View mMenuView = View.inflate(this, R.layout.popupwindow_address, null);
		popupList = (ListView) mMenuView.findViewById(R.id.clv_address);
		mPopupListAddressAdapter = new PopupListAddressAdapter(this);
		popupList.setAdapter(mPopupListAddressAdapter);
		mPopupListAddressAdapter.setList(allPoi);
		mPopupWindow.setContentView(mMenuView);
		mPopupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setBackgroundDrawable(null);

		mMenuView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A touch released below the top edge of ll_popupMenu closes the popup, and every
				// touch on the content view is consumed. For example, with that top at 40, a
				// release at y 120 closes it and one at y 20 does not.
				int height = mMenuView.findViewById(R.id.ll_popupMenu).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y > height) {
						mPopupWindow.dismiss();
					}
				}
				return true;
			}
		});
		return mPopupWindow;
	}
	/**选择搜索地址*/
	private void serchMapResultShow(PoiInfo mPoiInfo){
		// The POI's own address and coordinates become the result; no reverse geocode is run.
		address = mPoiInfo.address;
		et_serchText.setText(address);

		// The map is centred at zoom 16 without animation, then the POI is marked.
		mapCenterPoint(mPoiInfo.location.latitude, mPoiInfo.location.longitude);
		popWin(mPoiInfo.location);
	}

	private void mapCenterPoint(double la, double lo){
		LatLng latlng = new LatLng(la,lo);
		MapStatus mapStatus = new MapStatus.Builder().target(latlng).zoom(16).build();
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(mapStatus));
	}

	// 接受百度地图SDK信息处理广播
	public class BaiduSDKReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String s = intent.getAction();
			// Only the network action shows a toast; the permission action is received and
			// ignored.
			if (s.equals("network error")) {
				Toast.makeText(MyApplication.getInstance(), "网络出错", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**按键监听*/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back returns RESULT_OK with empty strings, so these extras are Strings here but doubles
		// when sent by the finish button.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {

			Intent intent = getIntent();
			intent.putExtra("latitude", "");
			intent.putExtra("longitude", "");
			intent.putExtra("address", "");
			setResult(Activity.RESULT_OK, intent);
			AppManager.getAppManager().finishActivity();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
