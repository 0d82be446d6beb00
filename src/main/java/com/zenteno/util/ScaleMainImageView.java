package com.zenteno.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Album cover of the main pager: a square as large as the space it is given, so the cover
 * shrinks and grows with its page.
 */
public class ScaleMainImageView extends ImageView {

	public ScaleMainImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int size = Math.min(getMeasuredWidth(), getMeasuredHeight());
		setMeasuredDimension(size, size);
	}
}
