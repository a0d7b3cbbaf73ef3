/*
 * Sets up the Universal Image Loader singleton with default options and hands it out.
 * initImageLoader must run once before getImageLoader is used to display images, as
 * CircleImageView does.
 */
package com.bralevo.guard.android.teacher.utils;

import android.content.Context;

import com.bralevo.guard.android.teacher.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Sets up and shares Universal Image Loader.
 */
public class ImageTools {

	public static void initImageLoader(Context context) {
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.defaultDisplayImageOptions(getOptionsDefault()).build();
		ImageLoader.getInstance().init(config);
	}

	public static ImageLoader getImageLoader() {
		return ImageLoader.getInstance();
	}

	/**
	 * The image_head placeholder appears while loading, for an empty URI and on failure. Loaded
	 * images are cached in memory and on disk.
	 */
	public static DisplayImageOptions getOptionsDefault() {
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.image_head)
				.showImageForEmptyUri(R.drawable.image_head)
				.showImageOnFail(R.drawable.image_head)
				.cacheInMemory(true).cacheOnDisc(true).build();
	}
}
