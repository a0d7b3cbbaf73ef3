/*
 * Plays an animated GIF from a raw resource using android.graphics.Movie. setMovieResource decodes
 * the stream and asks for new layout and drawing. onMeasure then sizes the view to the movie, and
 * onDraw picks the frame from elapsed uptime and invalidates itself, so it keeps redrawing while
 * the view is shown.
 */
package com.bralevo.guard.android.teacher.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * Plays a GIF from a raw resource.
 */
public class GifView extends View {
	private Movie mMovie;
	/**
	 * Uptime of the first draw; 0 means not started yet.
	 */
	private long mMovieStart;

	public GifView(Context context) {
		super(context);
	}

	public GifView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMovieResource(int resId) {
		mMovie = Movie.decodeStream(getResources().openRawResource(resId));
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mMovie != null) {
			setMeasuredDimension(resolveSize(mMovie.width(), widthMeasureSpec),
					resolveSize(mMovie.height(), heightMeasureSpec));
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mMovie == null) {
			return;
		}
		long now = SystemClock.uptimeMillis();
		if (mMovieStart == 0) {
			mMovieStart = now;
		}
		// Protects the modulo: a movie reporting zero length loops over a 1000 ms period.
		int duration = mMovie.duration() > 0 ? mMovie.duration() : 1000;
		// Elapsed time wraps, so 2500 ms into a 1000 ms GIF shows the frame at 500 ms.
		mMovie.setTime((int) ((now - mMovieStart) % duration));
		mMovie.draw(canvas, 0, 0);
		// Asks for the next frame at once.
		invalidate();
	}
}
