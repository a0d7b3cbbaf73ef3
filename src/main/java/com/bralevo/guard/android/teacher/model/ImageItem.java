package com.bralevo.guard.android.teacher.model;

import android.graphics.Bitmap;

/**
 * A photo chosen for a share post: the file, and the camera's bitmap when it has one.
 */
public class ImageItem {
	private String imagePath;
	private Bitmap bitmap;

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
