/*
 * Shows the signed-in teacher's schools as a one-row horizontal grid and, below it, a grid of
 * classes for whichever school is selected. onCreate starts two independent HTTP requests:
 * getAgent fills dataList and builds the school strip, while getEntrustClass builds classList, one
 * entry per school, each holding a merged list of class maps tagged by type. Each callback parses
 * on the UI thread via runOnUiThread and shows its own loading dialog. Clicking a school looks it
 * up in classList by its combined "orgName-schoolName" text and swaps the adapter of the lower
 * grid, so both requests must have finished before clicks show classes.
 */
package com.bralevo.guard.android.teacher.activity;

import android.app.Dialog;
import android.content.Context;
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
import com.bralevo.guard.android.teacher.adapter.WeituoMyClassAdapter;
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

public class MyClass1Activity extends UIFragmentActivity implements View.OnClickListener
{
	/**
	 * gridView is the top strip of schools backed by dataList; gv further down is the class grid
	 * backed by a WeituoMyClassAdapter.
	 */
	private GridView gridView;
	private GridViewAdapter adapter;
	private ArrayList<MySchool> dataList;
	private String agentID;
	/**
	 * Only the key "maker" is ever stored: the position in classList of the school whose id equals
	 * schoolID. If no school matches, the map stays empty and no class list is shown on load.
	 */
	private HashMap<String, Integer> myMap;
	/**
	 * Position in dataList to highlight first; stays 0 unless a school id equals the application's
	 * agent id.
	 */
	private int index = 0;
	/**
	 * Scratch map reassigned for every parsed item by both request callbacks; each classList entry
	 * is a separate instance.
	 */
	private HashMap<String, Object> map;

	private String schoolID;
	private WeituoMyClassAdapter weituoadapter;
	private GridView gv;

	/**
	 * Each entry has "name" (orgName-schoolName), "id" and "othertomeClassList", the merged class
	 * list for that school.
	 */
	private ArrayList<HashMap<String, Object>> classList;	

	private ArrayList<HashMap<String, Object>> othertomeClass;
	private ArrayList<HashMap<String, Object>> othertomeClassList;

	private HashMap<String, Object> othertomeClassMap;
	private HashMap<String, Object> metootherClassMap;
	private HashMap<String, Object> myClassMap;


	private ArrayList<HashMap<String, Object>> currentClass;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_weituo);

		// The intent extra picks which school's classes appear before any click; it is compared
		// with each entry's id in getEntrustClass.
		schoolID = getIntent().getStringExtra("id");
		myMap = new HashMap<String, Integer>();

		((TextView) findViewById(R.id.title_textView)).setText("我的班级");
		RelativeLayout fanhui_rl = (RelativeLayout) findViewById(R.id.fanhui_rl);
		fanhui_rl.setOnClickListener(this);
		
		gridView = (GridView) findViewById(R.id.grid);

		gridView.setOnItemClickListener(new ItemClickListener());
		gridView.setSelector(R.drawable.gridview_shape);
		gv = (GridView) findViewById(R.id.gridView1);
		getAgent();
		getEntrustClass();

		Display d = getWindowManager().getDefaultDisplay(); // 为获取屏幕宽、高
		DisplayMetrics dm = new DisplayMetrics();
		d.getMetrics(dm);
	}

	/**
	 * Lays the schools out as a single row: one column per school, so the row grows wider rather
	 * than wrapping. Example with 3 schools at density 2.0: grid width is 3 * (100 + 4) * 2 = 624
	 * px and each column is 100 * 2 = 200 px, leaving 8 px per item beyond the column width.
	 */
	private void setGridView()
	{
		int size = dataList.size();
		int length = 100;
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		float density = dm.density;
		int gridviewWidth = (int) (size * (length + 4) * density);
		int itemWidth = (int) (length * density);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(gridviewWidth, LinearLayout.LayoutParams.FILL_PARENT);
		gridView.setLayoutParams(params);
		gridView.setColumnWidth(itemWidth);
		gridView.setHorizontalSpacing(3);
		gridView.setStretchMode(GridView.NO_STRETCH);
		gridView.setNumColumns(size);
		gridView.requestFocus();
		adapter = new GridViewAdapter(getApplicationContext(), dataList);
		// The adapter draws the highlight from its own stored position, so the initial selection
		// must be set before it is attached.
		adapter.setSeclection(index);
		gridView.setAdapter(adapter);
	}

	class ItemClickListener implements AdapterView.OnItemClickListener
	{

		@SuppressWarnings("unchecked")
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			// Schools are matched by their display name, not by id, so two schools with identical
			// orgName and schoolName resolve to whichever comes last in classList.
			for (int i = 0; i < classList.size(); i++)
			{
				adapter.setSeclection(position);
				adapter.notifyDataSetInvalidated();
				if (classList.get(i).get("name").equals(dataList.get(position).getName()))
				{
					othertomeClass = (ArrayList<HashMap<String, Object>>) classList.get(i).get("othertomeClassList");
					// A school without the key keeps the previously shown class adapter.
					if (othertomeClass != null)
					{
						weituoadapter = new WeituoMyClassAdapter(getApplicationContext(), othertomeClass);
						gv.setAdapter(weituoadapter);
						weituoadapter.notifyDataSetChanged();
					}
				}

			}
		}

	}

	/**
	 * Fetches, for each school, the classes the teacher holds and the delegated ones, and flattens
	 * them into classList.
	 */
	private void getEntrustClass(){

		classList = new ArrayList<>();
		
		final Dialog progressDialog = new Dialog(MyClass1Activity.this, R.style.progress_dialog);
		progressDialog.setContentView(R.layout.mydialog);
		progressDialog.setCancelable(false);
		progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		TextView msg = (TextView) progressDialog.findViewById(R.id.id_tv_loadingmsg);
		msg.setText("数据加载中...");
		progressDialog.show();

		RequestParams params = new RequestParams();
		String url = "http://203.0.113.10:8080/weishi/action//teacher/myEntrustClass";
		HttpUtil.startHttp(MyClass1Activity.this, url, params, new HttpUtil.HttpCallBack()
		{

			@Override
			public void onOk(JSONObject obj)
			{
				// Response contract used here: code "0" is success with a data array, "-999" sends
				// the user to login, anything else shows msg as a toast.
				final String code = obj.optString("code");
				final String message = obj.optString("msg");
				final JSONArray data = obj.optJSONArray("data");
				runOnUiThread(new Runnable()
				{
					@SuppressWarnings("unchecked")
					@Override
					public void run()
					{
						if (code.equals("0"))
						{
							progressDialog.dismiss();
							if (data != null)
							{
								Log.d("ZJM", data.toString());
								for (int i = 0; i < data.length(); i++)
								{
									// A fresh list per school, so each classList entry owns its
									// own classes.
									othertomeClassList = new ArrayList<>();
									map = new HashMap<>();
									JSONObject obj = data.optJSONObject(i);
									String id = obj.optString("id");
									String agentName = obj.optString("orgName");
									String schoolName = obj.optString("schoolName");
									String name = agentName + "-" + schoolName;

									// All three arrays go into one list in a fixed order,
									// othertome entries first, then metoother, then myClass; the
									// "type" value ("1", "-1", "0") is what tells them apart
									// afterwards.
									JSONArray othertomeClass = obj.optJSONArray("othertomeClass");
									if(othertomeClass != null && othertomeClass.length() >0){
										for (int j = 0; j < othertomeClass.length(); j++) {
											othertomeClassMap = new HashMap<>();
											JSONObject s = othertomeClass.optJSONObject(j);
											String className = s.optString("name");
											String classID = s.optString("id");
											String allCount = s.optString("allCount");
											String allAttentCount = s.optString("allAttentCount");
											othertomeClassMap.put("className", className);
											othertomeClassMap.put("classID", classID);
											othertomeClassMap.put("allCount", allCount);
											othertomeClassMap.put("allAttentCount", allAttentCount);
											othertomeClassMap.put("type","1");
											othertomeClassList.add(othertomeClassMap);
										}
									}
									JSONArray metootherClass = obj.optJSONArray("metootherClass");
									if(metootherClass != null && metootherClass.length() >0){
										for (int j = 0; j < metootherClass.length(); j++) {
											metootherClassMap = new HashMap<>();
											JSONObject s = metootherClass.optJSONObject(j);
											String className = s.optString("name");
											String classID = s.optString("id");
											String allCount = s.optString("allCount");
											String allAttentCount = s.optString("allAttentCount");
											metootherClassMap.put("className", className);
											metootherClassMap.put("classID", classID);
											metootherClassMap.put("allCount", allCount);
											metootherClassMap.put("allAttentCount", allAttentCount);
											metootherClassMap.put("type", "-1");
											othertomeClassList.add(metootherClassMap);
										}
									}

									// Unlike the other two arrays, myClass entries copy only the
									// keys that are present, and a null element still adds a map
									// holding just type "0".
									JSONArray myClass = obj.optJSONArray("myClass");
									if(myClass != null && myClass.length() >0){
										for (int j = 0; j < myClass.length(); j++) {
											myClassMap = new HashMap<>();
											JSONObject s = myClass.optJSONObject(j);
											if(s != null){
												if (s.has("name")){
													String className = s.optString("name");
													myClassMap.put("className", className);
												}
												if (s.has("id")){
													String classID = s.optString("id");
													myClassMap.put("classID", classID);
												}
												if (s.has("allCount")){
													String allCount = s.optString("allCount");
													myClassMap.put("allCount", allCount);
												}
												if (s.has("allAttentCount")){
													String allAttentCount = s.optString("allAttentCount");
													myClassMap.put("allAttentCount", allAttentCount);
												}
											}
											myClassMap.put("type","0");
											othertomeClassList.add(myClassMap);
										}
									}

									// If several schools carry the same id, the last one's
									// position wins.
									if (id.equals(schoolID))
									{
										myMap.put("maker", i);
									}
									map.put("name", name);
									map.put("id", id);
									map.put("othertomeClassList", othertomeClassList);
										System.out.println("map"+String.valueOf(map));
									classList.add(map);
								}
								if (classList != null && classList.size() > 0 && myMap.size() >0)
								{
										// The position in data equals the position in classList
										// because exactly one map is added per data element.
										currentClass = (ArrayList<HashMap<String, Object>>) classList.get(myMap.get("maker")).get("othertomeClassList");

									weituoadapter = new WeituoMyClassAdapter(getApplicationContext(), currentClass);
									gv.setAdapter(weituoadapter);
									weituoadapter.notifyDataSetChanged();
								}
							}
						}
						else if (code.equals("-999"))
						{
							toLogin();
						}
						else
						{
							progressDialog.dismiss();
							ToastUtil.MyToast(MyClass1Activity.this, message);
						}
					}
				});
			}

			@Override
			public void onFail()
			{
				progressDialog.dismiss();
			}

		});
	}

	/**
	 * 获取学校列表
	 */
	private void getAgent()
	{
		// Fetches the school list for the top strip and works out which one to highlight.
		dataList = new ArrayList<MySchool>();
		final Dialog progressDialog = new Dialog(MyClass1Activity.this, R.style.progress_dialog);
		progressDialog.setContentView(R.layout.mydialog);
		progressDialog.setCancelable(false);
		progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		TextView msg = (TextView) progressDialog.findViewById(R.id.id_tv_loadingmsg);
		msg.setText("数据加载中...");
		progressDialog.show();

		RequestParams params = new RequestParams();
		String url = "http://203.0.113.10:8080/weishi/action//teacher/mySchool";
		HttpUtil.startHttp(MyClass1Activity.this, url, params, new HttpUtil.HttpCallBack()
		{

			@Override
			public void onOk(JSONObject obj)
			{
				final String code = obj.optString("code");
				final String message = obj.optString("msg");
				final JSONArray data = obj.optJSONArray("data");
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						if (code.equals("0"))
						{
							progressDialog.dismiss();

							if (data != null)
							{
								// Read once per response; a school whose id equals it becomes the
								// initial highlight.
								agentID = MyApplication.getInstance().getAgentID();
								for (int i = 0; i < data.length(); i++)
								{
									map = new HashMap<>();
									MySchool mySchool = new MySchool();
									JSONObject obj = data.optJSONObject(i);
									String id = obj.optString("id");

									String agentName = obj.optString("orgName");
									String schoolName = obj.optString("schoolName");
									String name = agentName + "-" + schoolName;

									if (id.equals(agentID))
									{
										Log.d("WeituoActivity", "---------两个名字是相同的-----i=----" + i);
										index = i;
									}
									mySchool.setId(id);
									mySchool.setName(name);
									dataList.add(mySchool);
								}
							}
							// Runs even when data is null, which builds an empty strip with zero
							// columns.
							setGridView();
						}
						else if (code.equals("-999"))
						{
							toLogin();
						}
						else
						{
							progressDialog.dismiss();
							ToastUtil.MyToast(MyClass1Activity.this, message);
						}
					}
				});
			}

			@Override
			public void onFail()
			{
				progressDialog.dismiss();
			}

		});
	}

	/**
	 * Draws one school name per cell and highlights the cell at clickTemp.
	 */
	public class GridViewAdapter extends BaseAdapter
	{
		List<MySchool> list;
		Context context;

		/**
		 * Selected position; both setGridView and the click listener set it before the grid is
		 * redrawn.
		 */
		private int clickTemp = 0;

		public GridViewAdapter(Context _context, List<MySchool> _list)
		{
			list = _list;
			context = _context;
		}

		public void setSeclection(int position)
		{
			clickTemp = position;
		}

		@Override
		public int getCount()
		{
			return list.size();
		}

		@Override
		public Object getItem(int position)
		{

			return list.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// A new view is inflated on every call and convertView is not reused, so the
			// background is set explicitly in both branches.
			View view = LayoutInflater.from(context).inflate(R.layout.horz_list_item, null);
			if (position == clickTemp)
			{
				view.setBackgroundResource(R.drawable.gridview_shape);
			}
			else
			{
				// Resource id 0 removes the highlight drawable from cells that are not selected.
				view.setBackgroundResource(0);
			}
			TextView mySchoolText = (TextView) view.findViewById(R.id.list_item_agentName);

			MySchool mySchool = list.get(position);

			mySchoolText.setText(mySchool.getName());

			return view;
		}

	}

	/**
	 * Only the back area is handled; it closes the activity.
	 */
	public void onClick(View v)
	{

		switch (v.getId())
		{

			case R.id.fanhui_rl:
				finish();
				break;
			default:
				break;
		}

	}

}
