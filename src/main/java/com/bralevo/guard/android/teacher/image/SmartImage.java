/*
 * Contract for any source that can produce a Bitmap from an Android Context.
 */
package com.bralevo.guard.android.teacher.image;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * 缓存到本地实现接口
 */
public interface SmartImage {
	public Bitmap getBitmap(Context context);
}
