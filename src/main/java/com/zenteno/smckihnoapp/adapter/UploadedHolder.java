/*
 * Row views of UpLoadSongAdapter, looked up once per inflated row and kept in its tag.
 */
package com.zenteno.smckihnoapp.adapter;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

 class UploadedHolder {
	
	LinearLayout bgLayout;
	ImageView upLoadedImage;
	ImageView videoImage;
	TextView upLoadedTitle;
	TextView upLoadedDate;

}
