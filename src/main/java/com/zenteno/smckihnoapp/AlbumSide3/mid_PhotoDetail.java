/*
 * Shows an artist's images full screen in a swipeable pager, starting at the page index given in
 * the num extra. The image list comes from an AppArtistInformationLoader built for the APPID
 * extra: its poster list when the poster extra is true, its detail list otherwise. A counter shows
 * the page as "n / total", arrow buttons step through pages and hide at the ends, and an
 * auto-slide loop advances every two seconds until the slide button turns it off. Each page is a
 * PhotoView loaded from a file path; tapping it toggles the back bar, and pages that leave the
 * pager have their bitmaps recycled.
 */
package com.zenteno.smckihnoapp.AlbumSide3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zenteno.smckihnoapp.R;
import com.zenteno.smckihnoapp.adapter.AppArtistInformationLoader;
import com.zenteno.smckihnoapp.data.AppArtistImageData;
import com.zenteno.util.HackyViewPager;

import java.io.File;
import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class mid_PhotoDetail extends Activity implements View.OnClickListener {

	PagerAdapterClass pagerAdapter;
	private HackyViewPager mPager;
	private ImageButton exitBtn;
	private ImageButton leftBtn;
	private ImageButton rightBtn;
	AppArtistInformationLoader subImageLoader;
	TextView imageCount;
	LinearLayout photoBack;
	boolean userPress = false;
	boolean poster=false;
	/**
	 * Starts true, so the slideshow runs from the moment the activity opens. The adapter
	 * constructor, the slide runnable and the slide button all read it.
	 */
	boolean auto_slider=true ;
	FrameLayout bgLayout;
	 Button btn_auto_slide;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mid_album_detail);
		Intent intent = getIntent();
		// Zero-based page index. A missing extra opens index 1, which the counter shows as 2.
		int num = intent.getIntExtra("num", 1);
		String id=intent.getStringExtra("APPID");
		poster=intent.getBooleanExtra("poster", false);
		subImageLoader = new AppArtistInformationLoader(this,id);
		
		
		bgLayout = (FrameLayout) findViewById(R.id.detail_back);
		// The stored color has no leading '#', so a value like 1A2B3C is parsed as #1A2B3C. Null
		// or empty leaves the layout's own background.
		String color = subImageLoader.getAppDetailColor();
		if (color != null && !color.equals(""))
			bgLayout.setBackgroundColor(Color.parseColor("#" + color));
		
		btn_auto_slide= (Button) findViewById(R.id.btn_auto_slide);
		btn_auto_slide.setOnClickListener(this);
		
		imageCount = (TextView) findViewById(R.id.main_image_count);
		mPager = (HackyViewPager) findViewById(R.id.photo_detail_pager);
		
		exitBtn = (ImageButton) findViewById(R.id.photo_detail_exit);
		exitBtn.setOnClickListener(this);
		leftBtn = (ImageButton) findViewById(R.id.photo_detail_left);
		leftBtn.setOnClickListener(this);
		rightBtn = (ImageButton) findViewById(R.id.photo_detail_right);
		rightBtn.setOnClickListener(this);
		
		
		// Must come after the arrow buttons are found and poster is read, because the adapter
		// constructor picks its list from poster and sets the arrows' visibility.
		pagerAdapter = new PagerAdapterClass(getApplicationContext(), num);
		imageCount.setText((num + 1) + " / " + pagerAdapter.getCount());
		mPager.setAdapter(pagerAdapter);
		// Keeps three pages on each side alive, so destroyItem recycles only pages farther than
		// that from the current one.
		mPager.setOffscreenPageLimit(3);
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int page) {
				// Reaching an end hides that arrow with GONE, and an arrow is made VISIBLE again
				// only if it was GONE, so the INVISIBLE arrows of auto-slide mode stay hidden
				// until the pager touches that end. With five images sliding from 0, the right
				// arrow turns GONE at 4 and VISIBLE when the loop wraps to 0; there the left arrow
				// turns GONE, then VISIBLE at 1.
				if (mPager.getCurrentItem() == mPager.getAdapter().getCount() - 1) {
					rightBtn.setVisibility(View.GONE);
				} else {
					if (rightBtn.getVisibility() == View.GONE) {
						rightBtn.setVisibility(View.VISIBLE);
					}
				}
				if (mPager.getCurrentItem() == 0) {
					leftBtn.setVisibility(View.GONE);
				} else {
					if (leftBtn.getVisibility() == View.GONE) {
						leftBtn.setVisibility(View.VISIBLE);
					}
				}
				imageCount.setText((mPager.getCurrentItem() + 1) + " / "
						+ mPager.getAdapter().getCount());
			}
		});
		photoBack = (LinearLayout) findViewById(R.id.home_photo_detail_back);
		mPager.setCurrentItem(num);
		
		if(auto_slider){
			auto_slidNextImage();
			mPager.performClick();
		}
		
	}

	/**
	 * Each call posts one runnable on a Handler for the calling thread's looper. The runnable
	 * moves one page and calls this method again, so the loop lasts only while auto_slider stays
	 * true. A runnable already posted when auto_slider turns false still runs once, moves one
	 * page, and then stops.
	 */
	public void auto_slidNextImage() {
		if(auto_slider){
			Handler handle =new Handler();
			
			// Advance one page every 2 seconds, wrapping to the first page
			handle.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					Log.d("", "::::::::::::::::pagerAdapter.getCount()::::::"+pagerAdapter.getCount());
					Log.d("", "::::::::::::::::mPager.getCurrentItem()::::::"+mPager.getCurrentItem());
					
					// Wraps from the last page to the first. With 5 images, page 4 goes to 0 and
					// page 2 goes to 3; an empty list also lands on 0.
					if(mPager.getCurrentItem() >= (pagerAdapter.getCount()-1 )){
						mPager.setCurrentItem(0);
					}	else{ 
						mPager.setCurrentItem(mPager.getCurrentItem()+1);
					} 
					
					if(auto_slider)
						auto_slidNextImage();
				}
			}, 2000);
		}
	}
	@Override
	public void onBackPressed() {
		userPress = true;
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.photo_detail_exit:
			userPress = true;
			finish();
			break;
		case R.id.photo_detail_left:
			mPager.setCurrentItem(mPager.getCurrentItem() - 1);
			break;
		case R.id.photo_detail_right:
			mPager.setCurrentItem(mPager.getCurrentItem() + 1);
			break;
		case R.id.btn_auto_slide:
			// The button hides itself on its first press, so from the screen this branch can
			// toggle only once.
			btn_auto_slide.setVisibility(View.GONE);
			// Turning the slideshow off shows the arrows according to the current page, since auto
			// mode left them INVISIBLE.
			if(auto_slider){
				auto_slider=false;
				leftBtn.setVisibility(mPager.getCurrentItem()==0?View.GONE:View.VISIBLE);
				rightBtn.setVisibility(mPager.getCurrentItem()>=pagerAdapter.getCount()-1?View.GONE:View.VISIBLE);
			}	else{
				auto_slider=true;
				auto_slidNextImage();
			}
			
			Log.d("", "###################이미지 슬라이더 모드::::"+String.valueOf(auto_slider));
			break;
		default:
			break;
		}
	}

	@Override
	public void onUserLeaveHint() {
		super.onUserLeaveHint();
		Log.i("", "PhotoDetail onUserLeaveHint");
		
	}

	@Override
	protected void onDestroy() {
		Log.i("", "PhotoDetail onDestroy");
		// Stops the slide loop from rescheduling itself once the activity is gone.
		auto_slider = false;

		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		userPress = false;
		super.onResume();
	}

	private class PagerAdapterClass extends PagerAdapter {

		Context context;
		ArrayList<AppArtistImageData> appSubImageList;
		int num;

		/**
		 * In poster mode, a single image hides the right arrow. Otherwise both arrows are
		 * INVISIBLE while auto-sliding and VISIBLE when not.
		 */
		public PagerAdapterClass(Context context, int num) {
			this.context = context;
			this.num = num;
			if(poster){
				appSubImageList = subImageLoader.getAppDetailPosterImage();
				if(appSubImageList.size()==1){
					rightBtn.setVisibility(View.INVISIBLE);
				}
			} else{
				if(auto_slider){
					rightBtn.setVisibility(View.INVISIBLE);
					leftBtn.setVisibility(View.INVISIBLE);
				}	else{
					rightBtn.setVisibility(View.VISIBLE);
					leftBtn.setVisibility(View.VISIBLE);
				}
				appSubImageList = subImageLoader.getAppDetailImage();	
			}
		}

		@Override
		public int getCount() {
			return appSubImageList.size();
		}

		/**
		 * Each page is a new PhotoView. If no file exists at the stored path, the page is still
		 * added, blank. Any exception is printed, and the view is returned even if it is null or
		 * was never added.
		 */
		@Override
		public Object instantiateItem(View pager, int position) {

			PhotoView view = null;
			try {
				view = new PhotoView(context);
				// imageURI holds a file path, which is checked on disk before it is parsed and
				// loaded.
				if(new File(appSubImageList.get(position).imageURI).exists()){
					Log.d("", appSubImageList.get(position).imageURI + "file exists");
					view.setImageURI(Uri.parse(appSubImageList.get(position).imageURI));
				}
				 
				// Tapping the image toggles the back bar
				view.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {

					@Override
					public void onViewTap(View view, float x, float y) {
						// Toggles only between VISIBLE and GONE; a bar that is INVISIBLE is left
						// as it is.
						if(photoBack.getVisibility()==View.VISIBLE)
							photoBack.setVisibility(View.GONE);	
						else if(photoBack.getVisibility()==View.GONE)
							photoBack.setVisibility(View.VISIBLE);	
					}
				});

				// Now just add PhotoView to ViewPager and return it
				((ViewPager) pager).addView(view, ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return view;
		}

		@Override
		public boolean isViewFromObject(View pager, Object obj) {
			// instantiateItem returns the page view itself, so an identity check is the match.
			return pager == obj;
		}

		@Override
		public void startUpdate(View container) {
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			// The bitmap is recycled because this view is removed just below and not reused.
			// Clearing the drawable's callback drops its link to the view.
			PhotoView d = (PhotoView) object;
			Drawable dd = d.getDrawable();
			if (dd != null) {
				Log.i("", "d is not null");
				if (dd instanceof BitmapDrawable) {
					Log.d("", "PhotoDetail image recycle");
					Bitmap bd = ((BitmapDrawable) dd).getBitmap();
					if (bd != null) {
						bd.recycle();
					}
				}
				dd.setCallback(null);
			}
			System.gc();
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public Parcelable saveState() {
			// Nothing is saved, and restoreState below ignores its input.
			return null;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

	}
}
