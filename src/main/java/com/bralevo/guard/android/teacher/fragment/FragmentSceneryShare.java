/*
 * Shows a paged feed of shares for the agent whose ID MyApplication holds, and lets the user add a
 * share by camera or album once an agent is chosen. Every reload goes through setData. It posts
 * the agent ID, pageNo and a page size of 10, turns each JSON row into a map, and then either
 * replaces or appends the adapter's rows depending on isLoadMore. pageNo and isLoadMore are shared
 * state. Pull-to-refresh, resume, being shown, choosing an agent and each returning picker reset
 * them to page 1 in replace mode before calling setData, while load-more moves to the next page. A
 * broadcast sent from elsewhere also triggers a reload.
 */
package com.bralevo.guard.android.teacher.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralevo.guard.android.teacher.MyApplication;
import com.bralevo.guard.android.teacher.R;
import com.bralevo.guard.android.teacher.activity.AlbumActivity;
import com.bralevo.guard.android.teacher.activity.DialogChooseAgentActivity;
import com.bralevo.guard.android.teacher.activity.LoginActivity;
import com.bralevo.guard.android.teacher.activity.MyInfoMyAlbumActivity;
import com.bralevo.guard.android.teacher.adapter.ShareAdapter;
import com.bralevo.guard.android.teacher.model.ImageItem;
import com.bralevo.guard.android.teacher.utils.Bimp;
import com.bralevo.guard.android.teacher.utils.FileUtils;
import com.bralevo.guard.android.teacher.utils.HttpUtil;
import com.bralevo.guard.android.teacher.utils.ToastUtil;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import me.maxwin.view.XListView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 分享
 */
public class FragmentSceneryShare extends Base2Fragment implements View.OnClickListener{
	
	private View view;
	private XListView lst;
	private FragmentActivity activity;
	/**
	 * Rows built by the current request; setData swaps in a new list on each call.
	 */
	private ArrayList<HashMap<String, Object>> lists = new ArrayList<HashMap<String, Object>>();
	/**
	 * Scratch maps for the row and image entry being parsed; a new map is made for each, so rows
	 * handed to the adapter do not share one.
	 */
	private HashMap<String, Object> map,map1;
	private ArrayList<HashMap<String,Object>> imgData;
	/**
	 * One-based page asked of the server; load-more increments it and a failed load-more steps it
	 * back.
	 */
	private int pageNo=1;
	private ShareAdapter mShareAdapter;
	private boolean hidden;
	private ImageView add;
	
	/**
	 * 拍照相关
	 */
	private String path="";
	private LinearLayout ll_popup;
	private PopupWindow pop=null;
	private static final int TAKE_PICTURE = 1;   
	private static final int REQUESTCODE_CHOOSEAGENT = 0;
	private RelativeLayout choose_agent;
	private TextView agent_name;
	
	public static Bitmap bimap;  
	/**
	 * Set by each trigger before setData: true appends the page and stops the load-more indicator,
	 * false replaces the rows and stops the refresh indicator.
	 */
	private boolean isLoadMore=false;

	/**
	 * Cleared only when a non-empty page arrives, so the blocking progress dialog shows on every
	 * load until then.
	 */
	private boolean isFirst=true;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view=inflater.inflate(R.layout.fragment_scenery_share, container,false);
		activity=getActivity();
		// Registered here and unregistered in onDestroy; no load starts here, since onResume
		// starts the first one.
		IntentFilter filter=new IntentFilter("deleteShareData.broadcast.action");
		activity.registerReceiver(broadcastReceiver, filter);
		initView(view);
		initPop(inflater);
		return view;
	}
	
	BroadcastReceiver broadcastReceiver=new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Reloads with whatever pageNo and isLoadMore the last trigger left.
			setData();
		}
	};
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		activity.unregisterReceiver(broadcastReceiver);
	}
	
	private void initPop(LayoutInflater inflater){
		// Builds the bottom sheet once, with camera, album and cancel buttons; tapping its
		// backdrop or cancel only dismisses it, and each dismiss clears the slide-in animation
		// started in onClick.
		pop = new PopupWindow(activity); 
		View view = inflater.inflate(R.layout.item_popupwindows, null); 
		ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup); 
		pop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT); 
		pop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT); 
		pop.setBackgroundDrawable(new BitmapDrawable()); 
		pop.setFocusable(true); 
		pop.setOutsideTouchable(true); 
		pop.setContentView(view);
		RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent); 
		Button bt1 = (Button) view .findViewById(R.id.item_popupwindows_camera); 
		Button bt2 = (Button) view.findViewById(R.id.item_popupwindows_Photo);
		Button bt3 = (Button) view.findViewById(R.id.item_popupwindows_cancel);
		parent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss(); 
				ll_popup.clearAnimation();
			} 
		});
		bt1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				photo();
				pop.dismiss(); 
				ll_popup.clearAnimation();
			} 
		}); 
		bt2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Request code 3; its result reloads page 1 whatever the result code.
				Intent intent = new Intent(activity,AlbumActivity.class);
				startActivityForResult(intent,3);
	        	activity.overridePendingTransition(R.anim.activity_translate_in, R.anim.activity_translate_out);
	        	pop.dismiss(); 
				ll_popup.clearAnimation();
			} 
		}); 
		bt3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss(); 
				ll_popup.clearAnimation();
			} 
		});
	}
	
	/**
	 * 调用照相机
	 */
	public void photo(){   
        // No output URI is given, so the camera returns only a small bitmap in the result's data
        // extra, which onActivityResult reads.
        Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);   
        startActivityForResult(openCameraIntent, TAKE_PICTURE);   
	}     
	
	/**
	 * 初始化
	 * @param view
	 */
	private void initView(View view){
		
		choose_agent=(RelativeLayout) view.findViewById(R.id.choose_agent);
		choose_agent.setOnClickListener(this);
		
		agent_name=(TextView) view.findViewById(R.id.agent_name);
		agent_name.setText(MyApplication.getInstance().getAgentName());
		
		TextView title_tv=(TextView) view.findViewById(R.id.title_textView);
		title_tv.setText("分享");
		
		add=(ImageView) view.findViewById(R.id.iv_new_contact2);
		add.setVisibility(View.VISIBLE);
		add.setOnClickListener(this);
		lst=(XListView) view.findViewById(R.id.share_lv);
		lst.setPullRefreshEnable(true);
		// Load-more stays off until a response brings a full page of 10 rows.
		lst.setPullLoadEnable(false);
		mShareAdapter=new ShareAdapter(activity,this);
		lst.setAdapter(mShareAdapter);
		lst.setXListViewListener(new XListView.IXListViewListener() {
			
			@Override
			public void onRefresh() {
				// Refresh restarts at page 1 in replace mode; the refresh time label is set right
				// away, not when the response arrives.
				isLoadMore=false;
				pageNo=1;
				setData();
				//刷新时间
				SimpleDateFormat    formatter   =   new SimpleDateFormat("yyyy年MM月dd日    HH:mm:ss     ");     
				Date    curDate    =   new    Date(System.currentTimeMillis());//获取当前时间     
				String    str    =    formatter.format(curDate);  
				lst.setRefreshTime(str);
			}
			@Override
			public void onLoadMore() {
				// Example: after page 2, load-more asks for page 3 and appends its rows; if that
				// request fails, onFail puts pageNo back to 2.
				isLoadMore=true;
				pageNo++;
				setData();
			}
		});
		
	}
	
	
	private void setData(){
		
		lists=new ArrayList<HashMap<String,Object>>();
		final Dialog progressDialog=new Dialog(activity, R.style.progress_dialog);
		progressDialog.setContentView(R.layout.mydialog);
		progressDialog.setCancelable(false);
		progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		TextView msg = (TextView) progressDialog.findViewById(R.id.id_tv_loadingmsg);
		msg.setText("数据加载中...");
		// The dialog is built on every call but shown only while isFirst holds; every response
		// path and onFail dismiss it.
		if (isFirst) {
			progressDialog.show();
		}
		
		RequestParams params=new RequestParams();
		params.put("schoolID", MyApplication.getInstance().getAgentID());
		params.put("pageNo", pageNo);
		// Page size 10 matches the fewer-than-10 test that decides whether another page may exist.
		params.put("pageSize", 10);
		
		HttpUtil.startHttp(activity, "http://203.0.113.1:8080/weishi/action//teacher/shareList", params, new HttpUtil.HttpCallBack() {
			
			@Override
			public void onOk(JSONObject obj) {
				String code=obj.optString("code");
				String message=obj.optString("msg");
				JSONArray data=obj.optJSONArray("data");
				// Code "0" is success, "-999" shows msg and opens the login screen, and any other
				// code only shows msg; only the success path stops the list indicators.
				if (code.equals("0")) {
					if(data!=null&&data.length()!=0){
						lists.clear();
						isFirst=false;
						progressDialog.dismiss();
						for(int i=0;i<data.length();i++){
							// Each row map holds head, id, teacherID, name, content, time and
							// address as strings, plus images only when imgList is non-empty;
							// optString yields an empty string for a missing key.
							map=new HashMap<String, Object>();
							JSONObject json=data.optJSONObject(i);
							String avatar=json.optString("avatar");
							String id=json.optString("id");
							String address=json.optString("address");
							String teacherID=json.optString("teacherID");
							String teacherName=json.optString("teacherName");
							String content=json.optString("content");
							String createTime=json.optString("createTime");
							JSONArray imgList=json.optJSONArray("imgList");
							if(imgList!=null&&imgList.length()>0){
								imgData=new ArrayList<HashMap<String,Object>>();
								for(int j=0;j<imgList.length();j++){
									map1=new HashMap<String,Object>();
									JSONObject json1=imgList.optJSONObject(j);
									// Image entries without a url are skipped, so images can be an
									// empty list if none had one.
									if (json1!=null&&json1.has("url")) {
										String url=json1.optString("url");
										map1.put("url", url);
										imgData.add(map1);
									}
								}
								map.put("images", imgData);
							}
							map.put("head", avatar);
							map.put("id", id);
							map.put("teacherID", teacherID);
							map.put("name", teacherName);
							map.put("content", content);
							map.put("time", createTime);
							map.put("address", address);
							lists.add(map);
						}
					}else{
						progressDialog.dismiss();
					}
					// Example: 10 rows enable load-more; 7 rows, or an empty data array, disable
					// it, since fewer than a full page means there is no next page.
					if (lists.size() < 10) {
						lst.setPullLoadEnable(false);
					} else {
						lst.setPullLoadEnable(true);
					}
					// An empty data array still reaches here, so replace mode hands the adapter an
					// empty list and append mode passes an empty list to addList.
					if(isLoadMore){
						mShareAdapter.addList(lists);
					}else{
						mShareAdapter.setList(lists);
					}
					stopListRefresh();
				}else if (code.equals("-999")) {
					progressDialog.dismiss();
					ToastUtil.MyToast(activity, message);
					Intent login = new Intent(activity,LoginActivity.class);
					startActivity(login);
				} else {
					progressDialog.dismiss();
					ToastUtil.MyToast(activity, message);
					
				}
			}
			
			@Override
			public void onFail() {
				progressDialog.dismiss();
				// The failed page is asked for again on the next load-more.
				if (isLoadMore) {
					pageNo--;
				}
				stopListRefresh();
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The chooser's result is handled under REQUESTCODE_CHOOSEAGENT in onActivityResult.
		case R.id.choose_agent:
			Intent rent=new Intent(activity,DialogChooseAgentActivity.class);
			startActivityForResult(rent, REQUESTCODE_CHOOSEAGENT);
			break;
		case R.id.iv_new_contact2:
			String name=agent_name.getText().toString().trim();
			// While the agent label still shows its prompt text, no agent is chosen, so adding a
			// share is refused with a toast.
			if("请选择机构".equals(name)){
				ToastUtil.MyToast(activity, "请先添加机构");
			}else{
				ll_popup.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.activity_translate_in));
				// Anchored to the fragment's root view, at the bottom of the window.
				pop.showAtLocation(view, Gravity.BOTTOM, 0, 0); 
			}
			break;
		default:
			break;
		}
		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {   
		switch(requestCode){   
			case REQUESTCODE_CHOOSEAGENT:
				// A null result means the chooser closed without a choice, and the list is kept.
				// lists may be the one the rows show, so the list is told it changed. The reload
				// reads the agent ID from MyApplication, not from this result, and starts again at
				// page 1 in replace mode.
				if (data!=null) {
					String name=data.getStringExtra("agentName");
					agent_name.setText(name);
					lists.clear();
					mShareAdapter.notifyDataSetChanged();
					isLoadMore=false;
					pageNo=1;
					setData();
				}
				break;
		    case TAKE_PICTURE:
		    	// At most 9 images are held in Bimp.tempSelectBitmap,
		    	// and a photo taken with 9 already held is dropped.
		    	if (Bimp.tempSelectBitmap.size() < 9 && resultCode == Activity.RESULT_OK) {
		        	// The current time in milliseconds names the saved file.
		        	String fileName = String.valueOf(System.currentTimeMillis());
		            Bitmap bm = (Bitmap) data.getExtras().get("data");
		            if(bm!=null){
		            	String urlpath=FileUtils.saveFile(activity, fileName, bm);
		            ImageItem takePhoto = new ImageItem();
		            takePhoto.setBitmap(bm);
		            takePhoto.setImagePath(urlpath);
		            // The photo joins the shared Bimp selection before MyInfoMyAlbumActivity opens
		            // with request code 4, whose result reloads page 1.
		            Bimp.tempSelectBitmap.add(takePhoto);
		        	Intent s = new Intent(activity,MyInfoMyAlbumActivity.class);
					startActivityForResult(s,4);
		            }
		        }
		    	break; 
	    	// Request codes 3, 4 and 11 each reload page 1 in replace mode, whatever the result
	    	// code or data.
	    	case 3:
	    		isLoadMore=false;
	    		pageNo=1;
	    		setData();
		    	break;
	    	case 4:
	    		isLoadMore=false;
	    		pageNo=1;
	    		setData();
		    	break;
	    	case 11:
	    		isLoadMore=false;
	    		pageNo=1;
	    		setData();
		    	break;
	    	default:
		    	break;
		    
	    }   
		super.onActivityResult(requestCode, resultCode, data);
	}   
	
	private void stopListRefresh(){
		// Stops the indicator that matches the mode of the current load.
		if(isLoadMore){
			lst.stopLoadMore();
		}else{
			lst.stopRefresh();
		}
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Showing the fragment takes the agent name from MyApplication unless it is empty, then
		// reloads page 1.
		this.hidden=hidden;
		if(!hidden){
			if (!TextUtils.isEmpty(MyApplication.getInstance().getAgentName())) {
				agent_name.setText(MyApplication.getInstance().getAgentName());
			}
			isLoadMore=false;
			pageNo=1;
			setData();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The reset runs even while hidden, so a later onHiddenChanged also starts from page 1.
		isLoadMore=false;
		pageNo=1;
		// Page 1 comes again in replace mode, so the list matches the reset page number.
		if (!isHidden()) {
			setData();
		}
	}
}
