package com.zenteno.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView for a staggered-grid cell: it takes the width it is given and a height that keeps the
 * drawable's aspect ratio.
 */
public class ScaleImageView extends ImageView {

	public ScaleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Drawable d = getDrawable();
		if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		int width = MeasureSpec.getSize(widthMeasureSpec);
		setMeasuredDimension(width, width * d.getIntrinsicHeight() / d.getIntrinsicWidth());
	}
}
