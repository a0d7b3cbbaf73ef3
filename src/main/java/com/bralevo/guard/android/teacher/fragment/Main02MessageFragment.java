/*
 * Hosts two message tabs in a ViewPager of child fragments, with two tab labels and a sliding
 * cursor image under them. initView builds the pager first, then the labels, then sizes the cursor
 * to half the screen width. After that, page-change callbacks keep the label colors and the cursor
 * in step with the pager, and label clicks drive the pager. The selected page index is also kept
 * in the static currentIndex, so it can be read without an instance.
 */
package com.bralevo.guard.android.teacher.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralevo.guard.android.teacher.R;
import com.bralevo.guard.android.teacher.adapter.MyFragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

@SuppressLint({ "InflateParams", "CommitTransaction" })
public class Main02MessageFragment extends FragmentLin implements
		View.OnClickListener {
	// Number of tabs; the cursor width is the screen width divided by it.
	private static final int VIEWPAGER_SUM = 2;

	private ViewPager viewPager;
	public List<Fragment> fragments;
	private MyFragmentPagerAdapter myFragmentPagerAdapter;
	// Static, so it is shared by all instances and outlives this fragment; only onPageSelected
	// updates it.
	public static int currentIndex = 0;

	private int selectColor;
	private int unSelectColor;
	private TextView tv_tab_1;
	private TextView tv_tab_2;
	private ImageView imageView;
	private LinearLayout.LayoutParams layoutParams;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected int layoutResId() {
		return R.layout.fragment_main03_message;
	}

	@Override
	protected void initData() {
		

	}

	@Override
	protected void initView() {
		
		// Colors are read before the labels are built, since initTextView applies them; the pager
		// starts on page 0, and the labels are colored to match that page.
		selectColor = getResources().getColor(R.color.orange);
		unSelectColor = getResources().getColor(R.color.black);
		initViewPager();
		initTextView();
		initImageView();
	}

	private void initTextView() {
		tv_tab_1 = (TextView) layout.findViewById(R.id.tv_tab_1);
		tv_tab_2 = (TextView) layout.findViewById(R.id.tv_tab_2);
		tv_tab_1.setTextColor(selectColor);
		tv_tab_2.setTextColor(unSelectColor);
		tv_tab_1.setOnClickListener(this);
		tv_tab_2.setOnClickListener(this);
	}

	private void initImageView() {
		DisplayMetrics metric = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
		int screesW = metric.widthPixels;
		imageView = (ImageView)layout.findViewById(R.id.cursor);
		layoutParams = (LinearLayout.LayoutParams)imageView.getLayoutParams();
		// Example: a 1080-pixel-wide screen gives a 540-pixel cursor.
		layoutParams.width = screesW / VIEWPAGER_SUM;
		layoutParams.height =LinearLayout.LayoutParams.MATCH_PARENT;
		imageView.setLayoutParams(layoutParams);
	}

	private void initViewPager() {

		viewPager = (ViewPager) layout.findViewById(R.id.viewPager01);
		fragments = new ArrayList<Fragment>();
		fragments.add(new MessageTab01Fragment());
		fragments.add(new MessageTab02Fragment());
		myFragmentPagerAdapter = new MyFragmentPagerAdapter(getChildFragmentManager(), fragments);
		viewPager.setAdapter(myFragmentPagerAdapter);
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(myOnPageChangeListener);
	}

	private ViewPager.OnPageChangeListener myOnPageChangeListener = new ViewPager.OnPageChangeListener() {
		public void onPageSelected(int position) {
			changeTextViewColor(position);
			currentIndex = position;
		}

		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			layoutParams = (LinearLayout.LayoutParams)imageView.getLayoutParams();
			// The margin follows the drag: with a 540-pixel cursor, position 0 and offset 0.5 give
			// 270, and settling on page 1 gives 540. It uses the measured width, which is 0 before
			// layout.
			layoutParams.leftMargin = (int) (imageView.getWidth() * (position+positionOffset));
			imageView.setLayoutParams(layoutParams);
		}

		public void onPageScrollStateChanged(int state) {
			
		}
	};

	private void changeTextViewColor(int currentIndex) {
		// Index 0 or 1 highlights that tab's label; the other handled indices leave both labels
		// unhighlighted.
		switch (currentIndex) {
		case 0:
			tv_tab_1.setTextColor(selectColor);
			tv_tab_2.setTextColor(unSelectColor);
			break;
		case 1:
			tv_tab_1.setTextColor(unSelectColor);
			tv_tab_2.setTextColor(selectColor);
			break;
		case 2:
			tv_tab_1.setTextColor(unSelectColor);
			tv_tab_2.setTextColor(unSelectColor);
			break;
		case 3:
			tv_tab_1.setTextColor(unSelectColor);
			tv_tab_2.setTextColor(unSelectColor);
			break;
		default:
			break;
		}
	}

	public void onClick(View v) {
		// Any other view falls through to 0, the first tab; a resulting page change fires
		// onPageSelected, which recolors the labels and updates currentIndex.
		int tempCurrentItem = 0;
		switch (v.getId()) {
		case R.id.tv_tab_1:
			tempCurrentItem = 0;
			break;
		case R.id.tv_tab_2:
			tempCurrentItem = 1;
			break;
		default:
			break;
		}
		viewPager.setCurrentItem(tempCurrentItem);
	}


}
