/*
 * Builds the attendance screen: it inflates the layout, sets the title, and fills a list with ten
 * identical rows that KaoqinAdapter renders. Clicks from the class chooser, the pengpeng area and
 * the saosao area all go to this fragment's onClick, and only saosao starts an activity. Screen
 * width goes into screesW when initImageView runs, and that method also sizes the cursor image
 * from it.
 */
package com.bralevo.guard.android.teacher.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralevo.guard.android.teacher.R;
import com.bralevo.guard.android.teacher.activity.SaosaoActivity;
import com.bralevo.guard.android.teacher.adapter.KaoqinAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class FragmentAttendance extends Base2Fragment implements View.OnClickListener{

	private View view;


	/**
	 * Each row map carries "head" and "way" as drawable resource IDs and "name", "course" and
	 * "time" as strings.
	 */
	private ArrayList<HashMap<String,Object>> attendanceList;

	private ListView attendanceListview;
	private KaoqinAdapter attendanceAdapter;
	private LinearLayout pengpeng,saosao;
	private LinearLayout.LayoutParams layoutParams;
	private int screesW;
	private ImageView imageView;
	
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		view = inflater.inflate(R.layout.fragment_attendance, container, false);
		initView(view);
		return view;
	}
	
	
	/**
	 * Needs the inflated fragment layout, since every lookup below finds views inside it.
	 */
	public void initView(View view){

		// 选择班级
		RelativeLayout choose_kid = (RelativeLayout) view.findViewById(R.id.choose_kid);
		
		TextView product_name = (TextView)view.findViewById(R.id.title_textView);
		product_name.setText("考勤");
		
		
		choose_kid.setOnClickListener(this);

		//考勤
		attendanceList = new ArrayList<HashMap<String,Object>>();

		//假数据
		for(int i = 0;i<10;i++){
			HashMap<String,Object> map = new HashMap<String, Object>();
			map.put("head", R.drawable.ic_launcher);
			map.put("name", "王老师");
			map.put("course", "数学课");
			map.put("time", "2010年 六月");
			map.put("way", R.drawable.way_phone);
			attendanceList.add(map);
		}
		attendanceListview = (ListView)view.findViewById(R.id.attendance_listview);
		//listview的点击事件
		attendanceListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
			}
		});
		// A fading edge of length zero turns off the fade at the list's top and bottom.
		attendanceListview.setFadingEdgeLength(0);
		attendanceAdapter = new KaoqinAdapter(getActivity(), attendanceList);
		attendanceListview.setAdapter(attendanceAdapter);
		attendanceAdapter.notifyDataSetChanged();


		pengpeng = (LinearLayout) view.findViewById(R.id.pengpeng);
		saosao = (LinearLayout) view.findViewById(R.id.saosao);
		// Both areas report to onClick; pengpeng, like choose_kid, matches no case there and does
		// nothing.
		pengpeng.setOnClickListener(this);
		saosao.setOnClickListener(this);
	}
	
	
	/**
	 * Fills screesW from the display metrics; until this runs the field keeps its default of 0.
	 */
	private void initImageView(){
		DisplayMetrics dm = new DisplayMetrics();
		//取得窗口属性
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		//窗口的宽度
		screesW = dm.widthPixels;

		imageView = (ImageView) view.findViewById(R.id.cursor);
		// The cast needs the cursor's parent to be a LinearLayout; any other parent makes it throw
		// ClassCastException.
		layoutParams =(LinearLayout.LayoutParams) imageView.getLayoutParams();
		// The cursor spans a quarter of the screen, e.g. 1080 px wide gives 270 px.
		layoutParams.width =screesW/4;
		// The cursor fills its parent's height while its width is a quarter of the screen.
		layoutParams.height=LinearLayout.LayoutParams.MATCH_PARENT;

		imageView.setLayoutParams(layoutParams);
	}
	
	@Override
	public void onClick(View v) {
		int one = screesW/4;
		int two = screesW/2;
		int three = (screesW/4)*3;
		switch (v.getId()) {
		case R.id.saosao:
			// Starts the scan screen from the host activity; every other view ID falls through to
			// default.
			getActivity().startActivity(new Intent(getActivity(),SaosaoActivity.class));
			break;
			
		default:
			break;
		}
	}
	
	
	/**
	 * Adds nothing to the base pause handling.
	 */
	@Override
	public void onPause() {
		super.onPause();
	}	
}
