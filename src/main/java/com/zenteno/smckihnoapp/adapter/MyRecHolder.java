/*
 * Caches the views of one recording row so MyRecAdapter can reuse them.
 */
package com.zenteno.smckihnoapp.adapter;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

class MyRecHolder {
	ImageView upLoadedImage;
	ImageView videoImage;
	TextView upLoadedTitle;
	TextView upLoadedDate;	
	LinearLayout bgLayout;
}
