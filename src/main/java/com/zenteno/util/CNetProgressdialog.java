/*
 * A small, untitled, non-cancelable loading dialog whose window, once shown, becomes a transparent
 * square a quarter of the screen width on each side, centred and animated like a toast. The screen
 * size is read once in the constructor.
 */
package com.zenteno.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zenteno.smckihnoapp.R;

public class CNetProgressdialog extends Dialog {

	int deviceWidth;
	int deviceHeight;
	public CNetProgressdialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_progressdialog);
		setCancelable(false);
		
		DisplayMetrics dm = new DisplayMetrics();

		// The context must be an Activity, since its window manager supplies the display size.
		Activity activity = (Activity) context;
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

		deviceWidth = dm.widthPixels;
		deviceHeight = dm.heightPixels;
	}

	public void setText(String text) {
		((TextView) findViewById(androidx.loader.R.id.text)).setText(text);
	}

	@Override
	public void show(){
		super.show();
		getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
		
		// For example, a 1080-pixel-wide screen gives a 270 by 270 window.
		int dialogSize = deviceWidth / 4;
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.width = dialogSize;
		params.height = dialogSize;
		
		getWindow().setAttributes(params);
		getWindow().setGravity(Gravity.CENTER);
		getWindow().setWindowAnimations(android.R.style.Animation_Toast);	
	}
}
