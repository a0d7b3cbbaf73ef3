/*
 * Renders a View offscreen into an ARGB_8888 bitmap, and scales bitmaps by a uniform factor.
 */
package com.bralevo.guard.android.teacher.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.View;

/**
 * 把View转成Bitmap，及缩放Bitmap
 */
public class BitmapLinUtils {

	public static Bitmap convertViewToBitmap(View view) {
		// UNSPECIFIED lets the view take its natural size. layout must run before draw, so even a
		// view that is not attached can be captured.
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(),
				Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	public static Bitmap smallBitmap(Bitmap bitmap, float scale) {
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		// Filtered scaling: scale 0.5 turns 200x100 into 100x50.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
}
