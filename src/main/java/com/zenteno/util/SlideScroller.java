package com.zenteno.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Panel that slides up into view with showMenu(true) and down out of view with showMenu(false),
 * where it is then hidden.
 */
public class SlideScroller extends FrameLayout {

	public SlideScroller(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private boolean shown = true;

	public void showMenu(boolean show) {
		shown = show;
		if (show) {
			setVisibility(View.VISIBLE);
			setTranslationY(getHeight());
			animate().translationY(0);
		} else {
			animate().translationY(getHeight()).withEndAction(new Runnable() {
				public void run() {
					// A showMenu(true) during the slide keeps the panel shown.
					if (!shown)
						setVisibility(View.GONE);
				}
			});
		}
	}
}
