/*
 * A strip that slides its first child, one third of its own width wide, in step with a ViewPager,
 * and recolors three tab labels for the selected page. setViewPager stores the pager and labels
 * and registers PageListener. After that, the pager's scroll callbacks call scrollTo on this view,
 * and each page selection sets one label blue and the other two black. onMeasure records the size
 * that both onLayout and the scroll math use.
 */
package com.bralevo.guard.android.teacher.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.Scroller;
import android.widget.TextView;

import com.bralevo.guard.android.teacher.R;

/**
 * 三页切换
 */
public class ViewPagerTabThree extends ViewGroup {
	/**
	 * ViewPager
	 */
	private ViewPager mViewPager;
	/**
	 * Registered on the pager in setViewPager; its callbacks read mWidth and the three label
	 * fields, so setViewPager must run before any page events arrive.
	 */
	private PageListener mPageListener = new PageListener();
	/** Scroller for scrolling. */
	private Scroller mScroller;

	private Context mContext;
	private TextView mvelocity_frag1_tab;
	private TextView mvelocity_frag2_tab;
	private TextView mvelocity_frag3_tab;

	/** View Width */
	private int mWidth;
	/** View Height */
	private int mHeight;

	public ViewPagerTabThree(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		mScroller = new Scroller(mContext);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Only the first child is positioned, at the left third; any further children are not laid
		// out here.
		if (getChildCount() > 0) {
			getChildAt(0).layout(0, 0, mWidth / 3, mHeight);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		mWidth = MeasureSpec.getSize(widthMeasureSpec);
		mHeight = MeasureSpec.getSize(heightMeasureSpec);
	}

	/**
	 * Set view pager.
	 * 
	 * @param viewPager
	 * @param velocity_frag3_tab
	 */
	public void setViewPager(ViewPager viewPager, TextView velocity_frag1_tab,
			TextView velocity_frag2_tab, TextView velocity_frag3_tab) {
		mViewPager = viewPager;
		mvelocity_frag1_tab = velocity_frag1_tab;
		mvelocity_frag2_tab = velocity_frag2_tab;
		mvelocity_frag3_tab = velocity_frag3_tab;
		mViewPager.setOnPageChangeListener(mPageListener);
	}

	@Override
	public void computeScroll() {
		super.computeScroll();
		// While the scroller reports an animation in progress, jump to its current offset and
		// request another frame so this method runs again.
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}

	/**
	 * Moves the indicator with the pager and highlights the selected tab.
	 */
	private class PageListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			// A negative scroll x shifts the content right, so the child moves one third of the
			// width per page plus the swipe fraction. Example: width 900, position 1 and offset
			// 0.5 give -300 - 150 = -450, which draws the child from 450 to 750.
			scrollTo(-position * mWidth / 3 - Math.round(mWidth * positionOffset / 3.0f), 0);

		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageSelected(int position) {
			System.out.println("position======" + position);
			// Positions other than 0, 1 and 2 leave every label's color unchanged.
			if (position == 0) {
				mvelocity_frag1_tab.setTextColor(getResources().getColor(R.color.common_top_bar_blue));
				mvelocity_frag2_tab.setTextColor(getResources().getColor(R.color.black));
				mvelocity_frag3_tab.setTextColor(getResources().getColor(R.color.black));
			}
			if (position == 1) {
				mvelocity_frag1_tab.setTextColor(getResources().getColor(R.color.black));
				mvelocity_frag2_tab.setTextColor(getResources().getColor(R.color.common_top_bar_blue));
				mvelocity_frag3_tab.setTextColor(getResources().getColor(R.color.black));
			}
			if (position == 2) {
				mvelocity_frag1_tab.setTextColor(getResources().getColor(R.color.black));
				mvelocity_frag2_tab.setTextColor(getResources().getColor(R.color.black));
				mvelocity_frag3_tab.setTextColor(getResources().getColor(R.color.common_top_bar_blue));
			}
		}
	}
}
