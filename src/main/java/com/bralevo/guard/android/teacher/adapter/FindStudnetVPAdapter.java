/*
 * Supplies a fixed list of page views to a ViewPager and pairs each page position with a record in
 * a parallel list of maps. instantiateItem attaches the view at the position and reads that
 * record's id, destroyItem detaches the view at the same index, and isViewFromObject matches
 * because each page is keyed by its own view. setPrimaryItem remembers the page on screen so
 * getPrimaryItem can return it. getData asks the server for a student's latest attendance and, on
 * success, copies the response fields into the map and list fields on the UI thread.
 */
package com.bralevo.guard.android.teacher.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.bralevo.guard.android.teacher.activity.LoginActivity;
import com.bralevo.guard.android.teacher.utils.HttpUtil;
import com.bralevo.guard.android.teacher.utils.ToastUtil;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class FindStudnetVPAdapter extends PagerAdapter{
	private ArrayList<HashMap<String, Object>> list;
	private HashMap<String, Object> map;
	private List<View> views;//存放页面的集合
	private Activity activity;
	private View mCurrentView;
	private ArrayList<HashMap<String, Object>> lst;
	/**
	 * views and lstImageItem are indexed together, so the record list needs at least as many
	 * entries as there are views.
	 */
	public FindStudnetVPAdapter(List<View> views, Activity activity,ArrayList<HashMap<String, Object>> lstImageItem ){
		this.views = views;
		this.lst=lstImageItem;
		this.activity = activity;
	}
	
	/**
	 * Removes the view at the position rather than the passed object; both are the same view,
	 * because instantiateItem returned it.
	 */
	@Override
	public void destroyItem(View container, int position, Object object) {//从ViewPager中删除集合中对应索引的view对象
		((ViewPager)container).removeView(views.get(position));
	}

	@Override
	public void finishUpdate(View container) {
		
	}

	@Override
	public int getCount() {//获取view对象的个数
		// A null page list counts as zero pages.
		return views != null ? views.size() : 0;
	}

	@Override
	public Object instantiateItem(View container, int position) {//将view对象添加到viewpager中，并返回和该对象相对应的对象
		((ViewPager) container).addView(views.get(position), 0);
		String id=lst.get(position).get("id").toString();
		System.out.println(id);
		return views.get(position);

	}

	@Override
	public boolean isViewFromObject(View view, Object object) {//判断Viewpager中的元素，是否和instantiateItem中添加的返回的元素相同
		// instantiateItem returns the page view itself, so an identity comparison is enough.
		return view == object;
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
		
	}

	@Override
	public Parcelable saveState() {
		// No state is saved, and restoreState ignores whatever it is given.
		return null;
	}

	@Override
	public void startUpdate(View container) {
		
	}
	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		mCurrentView = (View)object;
	}
	
	public View getPrimaryItem() {
		return mCurrentView;
	}
	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes the pager treat every page as removed on notifyDataSetChanged, so
		// all pages are destroyed and rebuilt.
		return POSITION_NONE;
	}
	private void getData(String studentID){
		// Each call starts a fresh list before the request, so results from an earlier call are
		// dropped.
		list = new ArrayList<HashMap<String,Object>>();
		RequestParams params = new RequestParams();
		params.put("studentID", studentID);
		HttpUtil.startHttp(activity,"http://media.example//organization/lastAttent", params, new HttpUtil.HttpCallBack() {

			@Override
			public void onOk(JSONObject obj) {

				// code, msg and data are read before switching threads; the runnable then touches
				// the map and list fields only on the UI thread.
				final String code =obj.optString("code");
				final String message=obj.optString("msg");
				final JSONObject data = obj.optJSONObject("data");
					activity.runOnUiThread(new Runnable(){
						@Override
						public void run() {
							// Code "0" copies address, createTime, id, name and type from data
							// into a new map appended to list; "-999" opens the login screen; any
							// other code shows msg as a toast.
							if(code.equals("0")){
								map = new HashMap<String, Object>();
								String address = data.optString("address");
								String createTime= data.optString("createTime");
								String id = data.optString("id");
								String name = data.optString("name");
								String type = data.optString("type");
								
								map.put("address", address);
								map.put("createTime", createTime);
								map.put("id", id);
								map.put("name", name);
								map.put("type", type);
								list.add(map);
								
							}else if(code.equals("-999")){
								Intent intent = new Intent(activity,LoginActivity.class);
								activity.startActivity(intent);
							}else{
								ToastUtil.MyToast(activity, message);
							}
						}
					});
			}
		
			// When the request fails, list stays the empty list created above.
			@Override
			public void onFail() {
			
			}
		});
	}
}
