/*
 * Hosts a two-page ViewPager holding FragmentSceneryScene and FragmentSceneryShare, with two tab
 * TextViews above it. onCreateView inflates the layout, stores the root view and calls initView,
 * which reads both colors before setting up the tabs and the pager. Clicking a tab recolors both
 * tabs and moves the pager. Swiping recolors through changeTextViewColor and writes the page into
 * the static currentIndex, which every instance shares.
 */
package com.bralevo.guard.android.teacher.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralevo.guard.android.teacher.R;
import com.bralevo.guard.android.teacher.adapter.MyFragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class FragmentScenery extends Base2Fragment implements View.OnClickListener {
	LayoutInflater inflater;
	/**
	 * 当前选中的viewPager的索引
	 */
	public static int currentIndex = 0;
	/**
	 * 滚动视图
	 */
	private ViewPager viewPager;

	/**
	 * ViewPager适配器
	 */
	private MyFragmentPagerAdapter myFragmentPagerAdapter;

	/**
	 * Fragment集合
	 */
	public List<Fragment> fragments;
	
	/**
	 * 选中
	 */
	private int selectColor;
	/**
	 * 未选中
	 */
	private int unSelectColor;

	/**
	 * Matches the two fragments added in initViewPager.
	 */
	private static final int VIEWPAGER_SUM = 2;
	private TextView tab_scenery_scene;
	private TextView tab_scenery_share;

	private LinearLayout.LayoutParams layoutParams;

	/**
	 * Set in onCreateView before initView runs, because initTextView and initViewPager look up
	 * their widgets through it.
	 */
	private View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		view = inflater.inflate(R.layout.fragment_scenery, container, false);
		System.out.println(view);
		initView(view);
		return view;
	}

	protected void initData() {

	}

	@Override
	public void onPause() {
		super.onPause();
	}
	
	public void initView(View view){
		
		// Colors are read first because initTextView applies them right away, with the first tab
		// selected.
		selectColor = view.getResources().getColor(R.color.green_pressed);
		unSelectColor = view.getResources().getColor(R.color.green_noraml);
		
		initTextView();
		initViewPager();
		
	}
	
	
	private void initTextView() {
		tab_scenery_scene = (TextView)view.findViewById(R.id.tab_scenery_scene);
		tab_scenery_share = (TextView)view.findViewById(R.id.tab_scenery_share);
		tab_scenery_scene.setBackgroundColor(selectColor);
		tab_scenery_share.setBackgroundColor(unSelectColor);
		
		tab_scenery_scene.setOnClickListener(this);
		tab_scenery_share.setOnClickListener(this);
	
	}

	private void initViewPager() {
		viewPager = (ViewPager) view.findViewById(R.id.viewPager01);
		fragments = new ArrayList<Fragment>();
		fragments.add(new FragmentSceneryScene());
		fragments.add(new FragmentSceneryShare());
		
		// The child fragment manager is used because the pages are nested inside this fragment.
		myFragmentPagerAdapter = new MyFragmentPagerAdapter(getChildFragmentManager(), fragments);
		viewPager.setAdapter(myFragmentPagerAdapter);
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(myOnPageChangeListener);
	}
	
	private ViewPager.OnPageChangeListener myOnPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			
			changeTextViewColor(position);
			
				currentIndex = position;
			}
	};

	/**
	 * Only positions 0 and 1 map to tabs; any other position leaves the colors unchanged.
	 */
	private void changeTextViewColor(int position){
		switch(position) {
		case 0:
			tab_scenery_scene.setBackgroundColor(selectColor);
			tab_scenery_share.setBackgroundColor(unSelectColor);
			break;
		case 1:
			tab_scenery_scene.setBackgroundColor(unSelectColor);
			tab_scenery_share.setBackgroundColor(selectColor);
			break;
		default:
			break;
		}
	
	}

	@Override
	public void onClick(View v) {
		
		// Starts at 0, so a click from an unknown view id returns to the first page. When
		// setCurrentItem changes the page, onPageSelected fires and also updates currentIndex.
		int index = 0;
		
		switch (v.getId()) {
		case R.id.tab_scenery_scene:
			tab_scenery_scene.setBackgroundColor(selectColor);
			tab_scenery_share.setBackgroundColor(unSelectColor);
			index = 0;
			break;
		case R.id.tab_scenery_share:
			tab_scenery_scene.setBackgroundColor(unSelectColor);
			tab_scenery_share.setBackgroundColor(selectColor);
			index = 1;
			break;
	
		default:
			break;
		}
		viewPager.setCurrentItem(index);
	}
}
