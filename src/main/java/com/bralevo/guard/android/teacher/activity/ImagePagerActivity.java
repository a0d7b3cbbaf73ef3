/*
 * Shows the URLs from EXTRA_IMAGE_URLS in a ViewPager, one ImageView per page, starting at
 * EXTRA_IMAGE_INDEX. A 1-based "n/total" indicator follows the page.
 */
package com.bralevo.guard.android.teacher.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralevo.guard.android.teacher.R;
import com.bralevo.guard.android.teacher.ui.UIFragmentActivity;
import com.bralevo.guard.android.teacher.utils.ImageTools;

import java.util.ArrayList;

/**
 * A post's photos full screen, one at a time, starting at the one tapped.
 */
public class ImagePagerActivity extends UIFragmentActivity {
	public static final String EXTRA_IMAGE_URLS = "image_urls";
	public static final String EXTRA_IMAGE_INDEX = "image_index";

	private ViewPager mPager;
	private TextView indicator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_pager);

		// The index defaults to 0 when missing.
		int pagerPosition = getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0);
		final ArrayList<String> urls = getIntent().getStringArrayListExtra(EXTRA_IMAGE_URLS);

		mPager = (ViewPager) findViewById(R.id.pager);
		mPager.setAdapter(new ImagePagerAdapter(urls));
		indicator = (TextView) findViewById(R.id.indicator);
		mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// 1-based: page index 2 of 5 reads "3/5".
				indicator.setText((position + 1) + "/" + urls.size());
			}
		});
		mPager.setCurrentItem(pagerPosition);
		// Also set here, since setCurrentItem to the page already current, such as 0, fires no
		// onPageSelected.
		indicator.setText((pagerPosition + 1) + "/" + urls.size());
	}

	private class ImagePagerAdapter extends PagerAdapter {
		private ArrayList<String> urls;

		ImagePagerAdapter(ArrayList<String> urls) {
			this.urls = urls;
		}

		@Override
		public int getCount() {
			return urls.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the ImageView itself as the page key, so key and view are
			// the same object.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// A new ImageView per page, which destroyItem removes again, so only pages the pager
			// keeps stay in the container.
			ImageView image = new ImageView(ImagePagerActivity.this);
			ImageTools.getImageLoader().displayImage(urls.get(position), image);
			container.addView(image);
			return image;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
