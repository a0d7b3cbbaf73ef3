/*
 * An ImageView clipped to the largest circle centred in its bounds, with images loaded through the
 * shared Universal Image Loader. onDraw rebuilds the circle on every draw so it follows size
 * changes, then clips before the normal image drawing.
 */
package com.bralevo.guard.android.teacher.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bralevo.guard.android.teacher.utils.ImageTools;

/**
 * A round avatar.
 */
public class CircleImageView extends ImageView {
	/**
	 * Reused across draws rather than allocating a Path each frame.
	 */
	private final Path clip = new Path();

	public CircleImageView(Context context) {
		super(context);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Loads the picture at this address. */
	public void setImageUrl(String url) {
		ImageTools.getImageLoader().displayImage(url, this);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		clip.reset();
		// A 100x80 view gets a circle of radius 40 centred at (50, 40).
		clip.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
		canvas.clipPath(clip);
		super.onDraw(canvas);
	}
}
