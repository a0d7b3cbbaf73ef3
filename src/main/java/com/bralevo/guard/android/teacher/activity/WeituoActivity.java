/*
 * Shows the user's branch schools as a single horizontal row and, under it, a grid of the classes
 * tied to the selected school. On every resume it sends two independent requests. One fills
 * dataList with school names, picks the highlighted position by matching the name passed in the
 * intent, and sizes the top row. The other builds classList: one map per school holding its name,
 * id and a flat list of class maps. It then shows the classes of the school whose id equals the
 * application's agent id. Tapping a school finds its classes in classList by the shared
 * "orgName-schoolName" name.
 */
package com.bralevo.guard.android.teacher.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralevo.guard.android.teacher.MyApplication;
import com.bralevo.guard.android.teacher.R;
import com.bralevo.guard.android.teacher.adapter.WeituoAdapter;
import com.bralevo.guard.android.teacher.model.MySchool;
import com.bralevo.guard.android.teacher.ui.UIFragmentActivity;
import com.bralevo.guard.android.teacher.utils.HttpUtil;
import com.bralevo.guard.android.teacher.utils.ToastUtil;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WeituoActivity extends UIFragmentActivity  implements View.OnClickListener{
	/**
	 * Name received through the "agentname" intent extra; getAgent compares it against
	 * "orgName-schoolName" strings to choose the school highlighted at first.
	 */
	private String agentname;
	private WeituoAdapter weituoadapter;
	private GridView gv;//activity中的gridview
	private GridView gridView; //水平滚动的gridview
	private GridViewAdapter adapter;			//自定义的适配器
	/**
	 * Only the key "maker" is used: the position in classList whose classes are shown first.
	 */
	private HashMap<String, Integer> myMap;
	/**
	 * Scratch maps reassigned for every parsed JSON item, so each field only keeps the last
	 * instance built; the lists they were added to hold the real data.
	 */
	private HashMap<String, Object> map,othertomeClassMap,myClassMap,metootherClassMap;//封装数据的hashmap
	/**
	 * classList has one entry per school with keys "name", "id" and "othertomeClassList"; the
	 * field othertomeClassList ends up pointing at the last school's list.
	 */
	private ArrayList<HashMap<String, Object>> othertomeClassList,classList;//主要封装的班级list
	private ArrayList<HashMap<String, Object>> currentClass;//选中的当前班级信息
	private ArrayList<MySchool> dataList;//封装了当前用户所在的分校信息---集合
	private ArrayList<HashMap<String, Object>> othertomeClass;//当前用户关注的其他用户委托他的班级信息
	/**
	 * Position in dataList highlighted in the top row; it is never reset, so a reload with no name
	 * match keeps the previous value (0 the first time).
	 */
	private int index=0;//分校选中的背景色
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newweituo);
		agentname = getIntent().getStringExtra("agentname");
		Log.d("WeituoActivity", "传递过来的agentname是：-----"+agentname);
		myMap = new HashMap<String, Integer>();
		((TextView)findViewById(R.id.title_textView)).setText("委托");
		RelativeLayout fanhui_rl = (RelativeLayout)findViewById(R.id.fanhui_rl);
		fanhui_rl.setOnClickListener(this);
		gridView = (GridView) findViewById(R.id.grid);
		gridView.setOnItemClickListener(new ItemClickListener());
		gridView.setSelector(R.drawable.gridview_shape);//设置当前选中的背景色
		gv = (GridView)findViewById(R.id.gridView1);
		Display d1 = getWindowManager().getDefaultDisplay(); 
		DisplayMetrics dm = new DisplayMetrics();
		d1.getMetrics(dm);
	}
	/**
	 * Lays the school row out as a single line: the column count equals the school count and the
	 * width is set explicitly so the row can scroll sideways. With 3 schools on a density-2 screen
	 * the width is 3*(100+4)*2 = 624 px and each column is 100*2 = 200 px. It must run after
	 * dataList is filled, and it builds a new adapter each time.
	 */
	private void setGridView() {
		int size = dataList.size();
		int length =100;
		DisplayMetrics dm = new DisplayMetrics();        
		getWindowManager().getDefaultDisplay().getMetrics(dm);        
		float density = dm.density; 
		int gridviewWidth = (int) (size * (length + 4) * density);        
		int itemWidth = (int) (length * density);      
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(gridviewWidth, LinearLayout.LayoutParams.FILL_PARENT);        
		gridView.setLayoutParams(params); 
		gridView.setColumnWidth(itemWidth); 
		gridView.setHorizontalSpacing(3);
		gridView.setStretchMode(android.widget.GridView.NO_STRETCH);
		gridView.setNumColumns(size); 
		gridView.requestFocus();
		adapter = new GridViewAdapter(getApplicationContext(), dataList);
		// The highlight follows index as chosen in getAgent.
		adapter.setSeclection(index);
		gridView.setAdapter(adapter);
	}
	
	/**
	 * 获取当前用户关注别人后,别人的用户信息及班级信息
	 */
	private void getEntrustClass() {
		// classList is replaced before the request goes out, so each resume rebuilds it from
		// empty; until the response arrives a school tap finds nothing to match.
		classList = new ArrayList<HashMap<String,Object>>();

		// Non-cancelable loading dialog; every callback branch dismisses it except "-999", which
		// calls toLogin instead.
		final Dialog progressDialog = new Dialog(this, R.style.progress_dialog);
		progressDialog.setContentView(R.layout.mydialog);
		progressDialog.setCancelable(false);
		progressDialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		TextView tv = (TextView) progressDialog.findViewById(R.id.id_tv_loadingmsg);
		tv.setText("数据加载中...");
		progressDialog.show();
		
		RequestParams params = new RequestParams();	
		HttpUtil.startHttp(this, "http://203.0.113.1:8080/weishi/action//teacher/myEntrustClass", params, new HttpUtil.HttpCallBack() {
			@Override
			public void onOk(JSONObject obj) {
				Log.d("Weituo", "---------getEntrustClass()获取的数据是=----" + obj);
				final String code = obj.optString("code");
				final String message = obj.optString("msg");
				final JSONArray data = obj.optJSONArray("data");
				if (data != null) {
					Log.e("data", data.toString());
				}
				// Parsing and grid updates are posted to the UI thread because they touch views
				// and the fields that the click handler reads.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (code.equals("0")) {// 正常
							progressDialog.dismiss();
							
							if(data != null) {
								//没有当前机构时显示第一个，与上方默认选中的一致
								myMap.put("maker", 0);
								for (int i = 0; i < data.length(); i++) {
									// A fresh list per school collects its classes in a fixed
									// order: delegated to me ("type" "1"), delegated by me ("-1"),
									// then own classes ("0"). For example, 2, 1 and 3 entries give
									// a 6-item list with types 1,1,-1,0,0,0.
									othertomeClassList = new ArrayList<HashMap<String,Object>>();
									map = new HashMap<String, Object>();
									JSONObject item = data.optJSONObject(i);
									String id = item.optString("id");
									String orgName = item.optString("orgName");
									String schoolName = item.optString("schoolName");
									//解析关注别人---别人授权当前用户的信息
									JSONArray othertomeClass = item.optJSONArray("othertomeClass");
									if(othertomeClass != null&& othertomeClass.length() > 0){
										for (int j = 0; j < othertomeClass.length(); j++) {
											othertomeClassMap = new HashMap<String, Object>();
											JSONObject s = othertomeClass.optJSONObject(j);
											String className = s.optString("name");
											String classID = s.optString("id");
											String allCount = s.optString("allCount");
											String allAttentCount = s.optString("allAttentCount");
											// isHeadmaster is stored as an int only when the key
											// is present, so readers of these maps must allow it
											// to be absent.
											if(s.has("isHeadmaster")){
												int isHeadMaster = s.optInt("isHeadmaster");
												othertomeClassMap.put("isHeadmaster", isHeadMaster);
											}
											
											othertomeClassMap.put("className", className);
											othertomeClassMap.put("classID", classID);
											othertomeClassMap.put("allCount", allCount);
											othertomeClassMap.put("allAttentCount", allAttentCount);
											othertomeClassMap.put("type", "1");//关注别人
											othertomeClassList.add(othertomeClassMap);
											
										}
									}
									//解析被别人关注---当前用户授权用户的信息
									JSONArray metootherClass = item.optJSONArray("metootherClass");
									if(metootherClass != null&& metootherClass.length() > 0){
										for (int j = 0; j < metootherClass.length(); j++) {
											metootherClassMap = new HashMap<String, Object>();
											JSONObject s = metootherClass.optJSONObject(j);
											String className = s.optString("name");
											String classID = s.optString("id");
											String allCount = s.optString("allCount");
											String allAttentCount = s.optString("allAttentCount");
											if(s.has("isHeadmaster")){
												int isHeadMaster = s.optInt("isHeadmaster");
												metootherClassMap.put("isHeadmaster", isHeadMaster);
											}
											metootherClassMap.put("className", className);
											metootherClassMap.put("classID", classID);
											metootherClassMap.put("allCount", allCount);
											metootherClassMap.put("allAttentCount", allAttentCount);
											metootherClassMap.put("type", "-1");//被别人关注
											othertomeClassList.add(metootherClassMap);
											
										}
									}
									//解析当前用户自己的班级信息
									JSONArray myClass = item.optJSONArray("myClass");
									if(myClass != null&& myClass.length() > 0){
										for (int j = 0; j < myClass.length(); j++) {
											myClassMap = new HashMap<String, Object>();
											JSONObject s = myClass.optJSONObject(j);
											// Own classes copy each field only when its key
											// exists; a null entry still yields a map holding just
											// "type" "0".
											if(s != null){
			  									if(s.has("name")){
			    									String className = s.optString("name");
			    									myClassMap.put("className", className);
			  									}
			  									if(s.has("id")){
			    									String classID = s.optString("id");
			    									myClassMap.put("classID", classID);
			  									}
			  									if(s.has("allCount")){
			    									String allCount = s.optString("allCount");
			    									myClassMap.put("allCount", allCount);
			  									}
			  									if(s.has("allAttentCount")){
			    									String allAttentCount = s.optString("allAttentCount");
			    									myClassMap.put("allAttentCount", allAttentCount);
			  									}
			  									if(s.has("isHeadmaster")){
				                                    int isHeadMaster = s.optInt("isHeadmaster");
				                                    myClassMap.put("isHeadmaster", isHeadMaster);
				                                }
			  									
			  								}
											myClassMap.put("type", "0");
											othertomeClassList.add(myClassMap);
										}
									}

									Log.d("WeituoActivity", "---------获取classlist---------");
									Log.d("WeituoActivity", "---------id---------="+id);
									Log.d("WeituoActivity", "---------MyApplication.getInstance().getAgentID()---------="+MyApplication.getInstance().getAgentID());
									// The school whose id equals the application's agent id is
									// shown first; if several match, the last one wins because
									// each match overwrites "maker".
									if(id.equals(MyApplication.getInstance().getAgentID())){
										Log.d("WeituoActivity", "---------id---------="+id);
										Log.d("WeituoActivity", "---------i---------="+i);
										myMap.put("maker", i);
									}
									// The same "orgName-schoolName" form is built in getAgent; the
									// item click handler relies on this match to pair the two
									// lists.
									map.put("name", orgName + "-" + schoolName);
									map.put("id", id);
									//设置对应的班级信息
									map.put("othertomeClassList", othertomeClassList);
									classList.add(map);
									
								}
								if(classList != null&&classList.size() > 0){
									// The value stored under "othertomeClassList" is always the
									// ArrayList built above, so this unchecked cast holds.
									currentClass = (ArrayList<HashMap<String, Object>>) classList.get(myMap.get("maker")).get("othertomeClassList");
									Log.d("WeituoActivity", "------------classList.size() > 0----currentClass=--"+String.valueOf(currentClass));
									weituoadapter = new WeituoAdapter(WeituoActivity.this, currentClass);
									gv.setAdapter(weituoadapter);
									weituoadapter.notifyDataSetChanged();
								}
								
							}
						} else if (code.equals("-999")) { // 超时
							toLogin();
						} else { // 其他
							// Any other code closes the dialog and shows the server's msg text as
							// a toast.
							progressDialog.dismiss();
							ToastUtil.MyToast(WeituoActivity.this, message);
						}
					}
				});
			}

			@Override
			public void onFail() {
				// A network failure only closes the dialog; the class grid keeps whatever adapter
				// it already had.
				progressDialog.dismiss();
			}
		});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * Loads the user's schools into dataList, chooses the highlighted position and then builds the
	 * top row. It runs independently of getEntrustClass, so either response may arrive first.
	 */
	private void getAgent() {
		dataList = new ArrayList<MySchool>();

		final Dialog progressDialog = new Dialog(this, R.style.progress_dialog);
		progressDialog.setContentView(R.layout.mydialog);
		progressDialog.setCancelable(false);
		progressDialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		TextView tv = (TextView) progressDialog.findViewById(R.id.id_tv_loadingmsg);
		tv.setText("数据加载中...");
		progressDialog.show();

		RequestParams params = new RequestParams();	
		HttpUtil.startHttp(this, "http://203.0.113.1:8080/weishi/action//teacher/mySchool", params, new HttpUtil.HttpCallBack() {
			@Override
			public void onOk(JSONObject obj) {
				final String code = obj.optString("code");
				final String message = obj.optString("msg");
				final JSONArray data = obj.optJSONArray("data");
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (code.equals("0")) {// 正常
							progressDialog.dismiss();
							
							if(data != null) {
								for (int i = 0; i < data.length(); i++) {
									map = new HashMap<String, Object>();
									MySchool mySchool = new MySchool();
									JSONObject item = data.optJSONObject(i);
									String id = item.optString("id");
									String orgName = item.optString("orgName");
									String schoolName = item.optString("schoolName");
									String agentName = orgName + "-" + schoolName;
									// The highlight is chosen by display name, not by id; with
									// duplicate names the last match wins.
									if(agentName.equals(agentname)){
										Log.d("WeituoActivity", "---------两个名字是相同的-----i=----"+i);
										index = i;
									}
									mySchool.setId(id);
									mySchool.setName(orgName+"-"+schoolName);
									dataList.add(mySchool);
								}
							}
							
							// setGridView runs even when data is null, which gives an empty row of
							// width 0.
							setGridView();
							
						} else if (code.equals("-999")) { // 超时
							toLogin();
						} else { // 其他
							progressDialog.dismiss();
							ToastUtil.MyToast(WeituoActivity.this, message);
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
	/**
	 * Maps a tapped school to its classes by comparing display names, because dataList and
	 * classList come from separate requests and their positions are not tied together. While
	 * classList has entries, the highlight moves to the tapped position and the class grid is
	 * rebuilt from the matching entry. If no name matches, the class grid is left as it was.
	 */
	class ItemClickListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			
			for (int i = 0; i < classList.size(); i++) {
				adapter.setSeclection(position);
				adapter.notifyDataSetInvalidated();
				if(classList.get(i).get("name").equals(dataList.get(position).getName())){
					othertomeClass = (ArrayList<HashMap<String, Object>>) classList.get(i).get("othertomeClassList");
					if(othertomeClass != null){
						weituoadapter = new WeituoAdapter(WeituoActivity.this, othertomeClass);
						gv.setAdapter(weituoadapter);
						weituoadapter.notifyDataSetChanged();
					}
					
				}
				
			}
		}
		
	}
	/**
	 * Adapter for the horizontal school row; clickTemp is the highlighted position, and getView
	 * paints only that cell with the selector drawable.
	 */
	public class GridViewAdapter extends BaseAdapter {
		List<MySchool> list;
		Context context;
		
		private int clickTemp = 0;
		
		public GridViewAdapter(Context _context, List<MySchool> _list) {
			list = _list;
			context = _context;
		}
		
		//标识选择的Item
		public void setSeclection(int position){
			clickTemp = position;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new view is inflated on every call rather than reusing convertView, so background
			// and text are always set from scratch.
			View view = LayoutInflater.from(context).inflate(
					R.layout.horz_list_item, null);
			
			if(position == clickTemp){
				view.setBackgroundResource(R.drawable.gridview_shape);
			}else{
				// Resource id 0 removes the background for every cell that is not selected.
				view.setBackgroundResource(0);
			}
			
			TextView mySchoolText = (TextView) view.findViewById(R.id.list_item_agentName);

			MySchool mySchool = list.get(position);
			mySchoolText.setText(mySchool.getName());
			return view;
		}

	}
	
	@Override
	public void onClick(View v) {
		// Only the back area is registered with this listener in onCreate; tapping it closes the
		// screen.
		switch (v.getId()) {
		case R.id.fanhui_rl:
			finish();
			break;
		default:
			break;
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		getAgent();
		getEntrustClass();
	}
	

}
