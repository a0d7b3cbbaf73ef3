/*
 * Lays out children in a box whose height follows its width. A float ratio, default 1, comes from
 * the ScaleLayout attributes, and onMeasure derives the height from the width with it before
 * measuring children.
 */
package com.bralevo.guard.android.teacher.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.bralevo.guard.android.teacher.R;

import java.lang.ref.WeakReference;

public class ScaleLayout extends RelativeLayout {
	float defaultWidthToHeight = 1;
	float widthToHeight;
	private WeakReference<Context> contextRef;
	
	public ScaleLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
			contextRef = new WeakReference<Context>(context);
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ScaleLayout);
		widthToHeight = array.getFloat(0, defaultWidthToHeight);
		array.recycle();
	}

	public ScaleLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		contextRef = new WeakReference<Context>(context);
	}

	public ScaleLayout(Context context) {
		this(context,null);
		contextRef = new WeakReference<Context>(context);
	}

	// Height is the measured width multiplied by the configured ratio
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// getDefaultSize returns the spec's size unless the spec is unspecified, in which case it
		// returns 0. Width 400 and ratio 0.75 give height 300, with the product truncated.
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), (int) (getDefaultSize(0, widthMeasureSpec) * widthToHeight));
		int childWidthSize = getMeasuredWidth();
		int childHeightSize = getMeasuredHeight();
		// EXACTLY specs make RelativeLayout's own measuring end at this same size instead of the
		// parent's original limits.
		widthMeasureSpec = MeasureSpec.makeMeasureSpec(childWidthSize, MeasureSpec.EXACTLY);
		heightMeasureSpec = MeasureSpec.makeMeasureSpec(childHeightSize, MeasureSpec.EXACTLY);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
