/*
 * Shows a grid of thumbnail images taken from k_main.appLoader in a staggered layout. Tapping a
 * thumbnail with imageType 5 or lower opens Book_PhotoDetail for it. onCreate finds the views and
 * then calls setImageSide, which colors the background, builds a StaggeredAdapter over the
 * thumbnail list and sets the tap handler. onResume fills k_main.APPID when it is null, and
 * onDestroy clears the adapter and the static instance handle. The static movePhotoDetail flag is
 * set true when a tap is handled and reset to false on create, resume and destroy.
 */
package com.zenteno.smckihnoapp.kbook;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.zenteno.smckihnoapp.Book.Book_PhotoDetail;
import com.zenteno.smckihnoapp.R;
import com.zenteno.smckihnoapp.adapter.StaggeredAdapter;
import com.zenteno.smckihnoapp.data.AppArtistImageData;
import com.origamilabs.library.views.StaggeredGridView;

import java.util.ArrayList;

public class k_bookphoto extends Activity{
	
	/**
	 * Static handle to the instance most recently created. onCreate overwrites it and onDestroy
	 * clears it when it still points to the destroyed instance.
	 */
	public static k_bookphoto albumMainContext;
	
	///main_back_imageview
	ImageView mainBackImage;

	/**
	 * Replaced on each setImageSide call; the adapter is built over it and the tap handler indexes
	 * it by grid position.
	 */
	ArrayList<AppArtistImageData> imageData;
	
	private StaggeredGridView mSwitcher;
	
	final int SINGRESPONSE = 6580;
	
	StaggeredAdapter adapter;
	
	/**
	 * Static, so it is shared by all instances. A handled tap sets it true, and onCreate, onResume
	 * and onDestroy set it back to false.
	 */
	public static  boolean movePhotoDetail = false;

	int displayW;
	
	StateListDrawable thumbDrawable;
	
	/**
	 * Subtracted from the tapped position for the num extra. Nothing in this class changes it from
	 * 0, so num equals the grid position.
	 */
	int thumbETCCount = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.k_bookphoto);
	
		albumMainContext = this;
		movePhotoDetail = false;
	
		mSwitcher = (StaggeredGridView) findViewById(R.id.staggeredGridView_khino);
		mainBackImage = (ImageView) findViewById(R.id.main_back_imageview);
		movePhotoDetail = false;
		// Needs mSwitcher and mainBackImage from the lookups above, because setImageSide uses
		// both.
		setImageSide();
		
	}

	@Override
	public void onDestroy() {
		
		this.movePhotoDetail = false;
		
		// The adapter is null when there were no thumbnails, because setImageSide creates it only
		// for a non-empty list.
		if (adapter != null) {
			adapter.imageLoaderClear();
			adapter.clear();
		}
		
		super.onDestroy();
		// Clears the handle only if no newer instance has already replaced it in its own onCreate.
		if (albumMainContext == this) {
			albumMainContext = null;
		}

		Log.i("", "AlbumMain onDestroy");

	}

	@Override
	public void onStop() {

		super.onStop();

	}

	@Override
	public void onPause() {

		super.onPause();

	}

	@Override
	public void onResume() {

		super.onResume();

		Log.i("", "AlbumMain onResume");
		
		this.movePhotoDetail = false;
		
		// APPID is read here when it is null, and the tap handler later passes it to the detail
		// screen.
		if(k_main.APPID==null){
			k_main.APPID = k_main.appLoader.getAppID();
		}
	
		
	}

	private void setImageSide(){
		
		// Empties the list from an earlier call before the reference is replaced.
		if( imageData != null ){
			imageData.clear();
		}
		imageData = k_main.appLoader.getAppThumbImage();
		
		Log.i("", "imageData size : " + (imageData != null ? imageData.size() : 0));
		
		String appColor = k_main.appLoader.getAppColor();
		
		String mainBgCo = k_main.appLoader.getAppMainBGColor();
		
		// The main background color takes priority over the app color. Both are stored without a
		// leading '#', so "FF0000" becomes "#FF0000"; a malformed value makes Color.parseColor
		// throw IllegalArgumentException.
		if( mainBgCo != null && !mainBgCo.equals("")){
			mainBackImage.setBackgroundColor(Color.parseColor("#"+mainBgCo));	
		}else{
			if( appColor != null ){
				mainBackImage.setBackgroundColor(Color.parseColor("#"+appColor));	
			}
			
		}
		
					// With no thumbnails the grid is left unconfigured and adapter stays null.
					if(imageData != null && imageData.size() > 0 ){
						
						int itemMargin = getResources().getDimensionPixelSize(R.dimen.item_margin);
						mSwitcher.setItemMargin(itemMargin);
						int col = k_main.appLoader.getAppMainColNum();
						mSwitcher.setColumnCount(col);
						mSwitcher.setSelector(getResources().getDrawable(R.drawable.main_image_selector));
						
						adapter = new StaggeredAdapter(this, R.id.imageView1, imageData);
						
						// column width: screen width minus the margins between columns
						int imgW = (getResources().getDisplayMetrics().widthPixels - itemMargin*(col-1))/col;
						
							// Example: a 1080 px wide screen, a 10 px margin and 3 columns give
							// (1080 - 20) / 3 = 353 px. The column count must not be 0.
							adapter.setViewScaleWidth(imgW);
					
						mSwitcher.setAdapter(adapter);
						adapter.notifyDataSetChanged();
						
					
						mSwitcher.setOnItemClickListener(new StaggeredGridView.OnItemClickListener() {

							@Override
							public void onItemClick(StaggeredGridView parent,View view, int position, long id) {

								Log.i("", "position : " + position);
								Log.i("", "thumbETCCount : " + thumbETCCount);
								movePhotoDetail = true;
									
									// Items with a larger imageType open nothing, but
									// movePhotoDetail has already been set true.
									if( imageData.get(position).imageType <= 5){
											
											Log.d("@@@@@@@@@@@@@@@@@@@", "@@@@@@@@@@@@@@@@@@@@"+position);
											
											Intent intent = new Intent(k_bookphoto.this, Book_PhotoDetail.class);
											
											intent.putExtra("num", position-thumbETCCount);
											intent.putExtra("APPID", k_main.APPID);
											startActivityForResult(intent, k_main.allClose);
								}
							}
							
						});
					}
		
	}
	
	
	/**
	 * Recycles the bitmap behind a BitmapDrawable and detaches the drawable's callback. Once
	 * recycled, the bitmap can no longer be drawn.
	 */
	private static void recycleBitmap(Drawable d) {

		if (d != null) {

			if (d instanceof BitmapDrawable) {

				Log.d("", "main player thumb recycle");

				BitmapDrawable b = (BitmapDrawable) d;

				Bitmap bitmap = b.getBitmap();

				if (bitmap != null)

					bitmap.recycle();

			}

			d.setCallback(null);

		}

	}
	
	

}
