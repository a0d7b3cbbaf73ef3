/*
 * Loads the teachers for a class from the server, shows them as a single-choice list, and passes
 * the chosen teacher together with the incoming dates to a confirmation screen. onCreate calls
 * initView, which sets up the title bar and turns off both pull gestures, and then initData.
 * initData reads the classID and dateJSON extras, shows a progress dialog the user cannot cancel,
 * and posts the request. On success, each JSON item becomes a map, and initList builds the
 * selection flags and the adapter. A row tap updates teacherID and teacherName. The finish button
 * opens the confirmation screen for a result, and an OK result removes the chosen teacher from the
 * list and closes this screen.
 */
package com.bralevo.guard.android.teacher.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bralevo.guard.android.teacher.MyApplication;
import com.bralevo.guard.android.teacher.R;
import com.bralevo.guard.android.teacher.ui.CircleImageView;
import com.bralevo.guard.android.teacher.ui.UIFragmentActivity;
import com.bralevo.guard.android.teacher.utils.HttpUtil;
import com.bralevo.guard.android.teacher.utils.ImageTools;
import com.bralevo.guard.android.teacher.utils.ToastUtil;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.maxwin.view.XListView;

import org.json.JSONArray;
import org.json.JSONObject;

public class WeituoChooseTeacherActivity extends UIFragmentActivity implements View.OnClickListener{
	private XListView mListView;
	/**
	 * One map per teacher with the keys head, name, phone, class and id; the adapter reads this
	 * same list object, so adding or removing rows here changes what it shows.
	 */
	private ArrayList<HashMap<String, Object>> list;
	private int pageNo = 1;
	ListAdapter adapter;
	/**
	 * Selection flag keyed by list index, counted from 0 and not from the ListView position;
	 * initList sets every index to false, and the click handler keeps at most one of them true.
	 */
	private Map<Integer, Boolean> isSelected;
	private List<HashMap<String, Object>> beSelectedData = new ArrayList<HashMap<String, Object>>();
	/**
	 * teacherID and teacherName are written only by the row click handler; null (never tapped) or
	 * "" (deselected) means no teacher is chosen, which the finish button checks.
	 */
	private String classID,teacherID,teacherName;
	/**
	 * Comma-separated yyyy-MM-dd dates from the date-picking screen, forwarded unchanged to the
	 * confirmation screen.
	 */
	private String dateJSON;
	private static final int weituoTeacherREQUEST_CODE = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_class);
		initView();
		initData();
	}

	private void initView() {

		((TextView) findViewById(R.id.title_textView)).setText("选择委托老师");
		RelativeLayout fanhui_rl = (RelativeLayout) findViewById(R.id.fanhui_rl);
		fanhui_rl.setOnClickListener(this);
		TextView submit = (TextView) findViewById(R.id.save);
		submit.setText("完成");
		submit.setVisibility(View.VISIBLE);
		submit.setOnClickListener(this);

		mListView = (XListView) findViewById(R.id.classLst);
		// pageNo is never advanced, so only the first page of 10 rows is ever requested.
		mListView.setPullLoadEnable(false);
		// 不允许下拉
		mListView.setPullRefreshEnable(false);
	}

	private void initData() {
		classID = getIntent().getStringExtra("classID");
		dateJSON = getIntent().getStringExtra("dateJSON");
		list = new ArrayList<HashMap<String, Object>>();
    	final Dialog progressDialog = new Dialog(this, R.style.progress_dialog);
		progressDialog.setContentView(R.layout.mydialog);
		progressDialog.setCancelable(false);
		progressDialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		TextView msg = (TextView) progressDialog.findViewById(R.id.id_tv_loadingmsg);
		msg.setText("数据加载中...");
		progressDialog.show();
		
		RequestParams params = new RequestParams();
		params.put("schoolID", MyApplication.getInstance().getAgentID());
		params.put("classID", classID);
		params.put("pageNo",pageNo);
		params.put("pageSize","10");
		// The callback parses the JSON where it is called and posts every view change through
		// runOnUiThread.
		HttpUtil.startHttp(this, "http://203.0.113.1:8080/weishi/action//teacher/allscheduled", params, new HttpUtil.HttpCallBack() {

			public void onOk(JSONObject obj) {
				final String code = obj.optString("code");
				final String message = obj.optString("msg");
				final JSONArray data = obj.optJSONArray("data");
				runOnUiThread(new Runnable() {
					private HashMap<String, Object> map;
					public void run() {
						// "0" means success, "-999" sends the user to login, and any other code
						// shows the server's msg as a toast.
						if(code.equals("0")){
							progressDialog.dismiss();
							if (data != null) {
								// Fewer rows than the page size of 10 means there is no further
								// page, so load-more stays off.
								if (data.length() < 10) {
									mListView.setPullLoadEnable(false);
								}
								
								// optString gives "" for a missing key, so every stored value is a
								// String and the adapter's toString calls have a value to work
								// with.
								for (int i = 0; i < data.length(); i++) {
									map = new HashMap<String, Object>();
									JSONObject item = data.optJSONObject(i);
									String head = item.optString("avatar");
									String id = item.optString("id");
									String name = item.optString("name");
									String phone = item.optString("phone");
									String className = item.optString("className");

									map.put("head", head);
									map.put("name", name);
									map.put("phone", phone);
									map.put("class", className);
									map.put("id", id);
									
									list.add(map);
								}
								// initList returns early when the list is empty, so an empty data
								// array leaves the list without an adapter.
								initList();
							}
						}else if(code.equals("-999")){
		                   toLogin();
						}else{
							progressDialog.dismiss();
							ToastUtil.MyToast(WeituoChooseTeacherActivity.this, message);
						}
					}
				});
			}

			public void onFail() {
				progressDialog.dismiss();
			
			}

		});
	}

		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.fanhui_rl:

				finish();
				break;
			case R.id.save:
                 Intent intent = new Intent(this,DialogSureWeituoActivity.class);
                // Catches both states without a selection: null before any tap, and "" after a row
                // is tapped a second time.
                if (teacherID==null ||teacherID.equals("")){
                    Toast.makeText(this,"请选择老师",Toast.LENGTH_SHORT).show();
                }else {
                    intent.putExtra("teacherID",teacherID);
                    intent.putExtra("teacherName",teacherName);
                    intent.putExtra("dateJSON",dateJSON);
                    // The answer comes back through onActivityResult, matched by this request
                    // code.
                    startActivityForResult(intent,weituoTeacherREQUEST_CODE);
                }

				break;
			default:
				break;
			}
		}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on RESULT_OK for request code 0: the row whose id equals teacherID is removed,
        // the list is redrawn, and the screen closes.
        switch (resultCode){
            case RESULT_OK:
                if (requestCode==weituoTeacherREQUEST_CODE){//弹出框
                    for(int i=0;i<list.size();i++){
                        if(this.teacherID.equals(list.get(i).get("id").toString())) {
                            list.remove(i);
                            adapter.notifyDataSetChanged();
                            finish();
                        }
                    }

                }
        }
    }

    class ListAdapter extends BaseAdapter {

		// ------------ADAPTER CODE
		private Context context;
		private List<HashMap<String, Object>> cs;
		private LayoutInflater inflater;

		public ListAdapter(Context context, List<HashMap<String, Object>> data) {
			super();
			this.context = context;
			this.cs = data;
			initLayoutInflater();
		}

		void initLayoutInflater() {
			inflater = LayoutInflater.from(this.context);
		}

		public int getCount() {
			return cs.size();
		}

		public Object getItem(int position) {
			return cs.get(position);
		}

		/**
		 * Every row reports id 0; the click handler works from the position instead.
		 */
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Inflates a row only when there is no recycled view, and otherwise reuses the views
		 * cached in the tag's ViewHolder.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.activity_weituo_choose_teacher, null);
				holder = new ViewHolder();
				holder.item_iv = (ImageView) convertView.findViewById(R.id.item_iv);
				holder.check_name = (TextView) convertView.findViewById(R.id.check_name);
				holder.check_phone = (TextView) convertView.findViewById(R.id.check_phone);
				holder.head = (CircleImageView) convertView.findViewById(R.id.head);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (cs.get(position).get("head") != null) {
				// The stored avatar value is appended to the image host prefix before loading.
				ImageTools.getImageLoader().displayImage("http://images.example/"+cs.get(position).get("head").toString(), holder.head,ImageTools.getOptionsDefault());

			}
			holder.check_name.setText(cs.get(position).get("name").toString());
			holder.check_phone.setText(cs.get(position).get("phone").toString());
			// The checkmark or blank icon follows isSelected for this index, so a
			// notifyDataSetChanged call repaints the choice.
			if (WeituoChooseTeacherActivity.this.isSelected.get(position)) {
				holder.item_iv.setImageResource(R.drawable.choose);
			} else {
				holder.item_iv.setImageResource(R.drawable.white);
			}
			return convertView;
		}
	}

	class ViewHolder {
		public ImageView item_iv;
		public TextView check_name,check_phone;
		public CircleImageView head;
	}

	void initList() {
		if (list == null || list.size() == 0) {
			return;
		}

		if (isSelected != null) {
			isSelected = null;
		}
		// Starts from a fresh map with every index unselected; for example, three teachers give
		// {0:false, 1:false, 2:false}.
		isSelected = new HashMap<Integer, Boolean>();
		for (int i = 0; i < list.size(); i++) {
			isSelected.put(i, false);
		}
		if (beSelectedData.size() > 0) {
			beSelectedData.clear();
		}

		// The adapter holds the activity's list itself, which lets onActivityResult remove a row
		// and refresh it.
		adapter = new ListAdapter(this, list);
		mListView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ViewHolder vHollder = (ViewHolder) view.getTag();
				// 改变选中状态（列表有头部，所以位置减一）
				boolean cu = isSelected.get(position - 1) ? false : true;
				for (Integer p : isSelected.keySet()) {
					// 先将所有项设为未选中
					isSelected.put(p, false);
				}
				// Example: tapping ListView position 2 (index 1) while it is unchecked sets cu to
				// true, clears every flag, then sets index 1; tapping it again leaves every flag
				// false.
				isSelected.put(position - 1, cu);
				adapter.notifyDataSetChanged();// 通知listView刷新
				// Cleared first so that a deselect leaves teacherID empty, which the finish button
				// rejects.
				teacherID="";
				teacherName="";
				if(cu) {
					teacherID = list.get(position - 1).get("id").toString();
					teacherName = list.get(position - 1).get("name").toString();
					System.out.println("teacherID" + teacherID);
					System.out.println("teacherName" + teacherName);
				}
			}
		});
	}
}
