package com.zenteno.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * ImageButton whose height is always its measured width.
 */
public class SquareImageButton extends ImageButton {

	public SquareImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
	}
}
