/*
 * Shows a full-screen, swipeable gallery of locally stored images for one app id, taken from
 * either the poster list or the detail list depending on the intent extras. onCreate reads the
 * "num", "APPID" and "poster" extras, builds an AppArtistInformationLoader, and hands it to the
 * inner pager adapter, which reads its image list once in its constructor. The page-change
 * listener and onClick keep the left and right arrows and the "n / total" counter in step with the
 * current page. While auto_slider is true, a Handler re-posts a runnable every two seconds to
 * advance the pager, and onDestroy clears those callbacks.
 */
package com.zenteno.smckihnoapp.AlbumSide;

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

public class PhotoDetail extends Activity implements View.OnClickListener {

	private ImageButton exitBtn,leftBtn,rightBtn;
	private HackyViewPager mPager;
	Button btn_auto_slide;
	TextView imageCount;
	boolean userPress = false;
	boolean poster =false;
	
	
	LinearLayout photoBack;

	boolean auto_slider=true;
	private final Handler slideHandler = new Handler();
	
	AppArtistInformationLoader subImageLoader;
	PagerAdapterClass pagerAdapter;

	FrameLayout bgLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.album_detail);

		Intent re = getIntent();
		// "num" is the zero-based start page and defaults to 1 when missing; the counter shows it
		// plus one, so page 0 reads "1 / total".
		int num = re.getIntExtra("num", 1);
		
				
		String appid = re.getStringExtra("APPID");

		poster= re.getBooleanExtra("poster", false);
		subImageLoader = new AppArtistInformationLoader(this,appid);
		
			
		bgLayout = (FrameLayout)findViewById(R.id.detail_back);
		String color = subImageLoader.getAppDetailColor();
		
		// The loader returns the color as a hex string without '#', so the prefix is added before
		// parsing; null or empty keeps the layout's own background.
		if(color!=null&&!color.equals("")){
		bgLayout.setBackgroundColor(Color.parseColor("#"+color));
		
		}
		

		btn_auto_slide=(Button)findViewById(R.id.btn_auto_slide);
		btn_auto_slide.setOnClickListener(this);
		
		imageCount=(TextView)findViewById(R.id.main_image_count);
		
		mPager = (HackyViewPager)findViewById(R.id.photo_detail_pager);
		exitBtn =(ImageButton)findViewById(R.id.photo_detail_exit);
		exitBtn.setOnClickListener(this);
		
		leftBtn =(ImageButton)findViewById(R.id.photo_detail_left);
		leftBtn.setOnClickListener(this);
		rightBtn =(ImageButton)findViewById(R.id.photo_detail_right);
		rightBtn.setOnClickListener(this);
		
		// The adapter must be built after leftBtn and rightBtn are found, because its constructor
		// changes their visibility.
		pagerAdapter = new PagerAdapterClass(getApplicationContext(), num);
		
		imageCount.setText((num+1)+" / "+pagerAdapter.getCount());
		
		mPager.setAdapter(pagerAdapter);
		mPager.setOffscreenPageLimit(3);


		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int index) {
				// Hides the right arrow on the last page and the left arrow on page 0; with 5
				// images, index 4 hides right and index 0 hides left.
				if(mPager.getCurrentItem()==mPager.getAdapter().getCount()-1){
					
					rightBtn.setVisibility(View.GONE);
				}else{
					
					if(rightBtn.getVisibility()==View.GONE){
						
						rightBtn.setVisibility(View.VISIBLE);
					}
					
				}
				if(mPager.getCurrentItem()==0){
					
					leftBtn.setVisibility(View.GONE);
				}else{
					
					if(leftBtn.getVisibility()==View.GONE){
						
						leftBtn.setVisibility(View.VISIBLE);
					}
					
				}
				
				
			    imageCount.setText((mPager.getCurrentItem()+1)+" / "+mPager.getAdapter().getCount());				
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
		
		photoBack = (LinearLayout)findViewById(R.id.home_photo_detail_back);
		
		
		
		mPager.setCurrentItem(num);
		// auto_slider starts true, so the slideshow runs from the start, and the first step comes
		// two seconds after creation.
		if(auto_slider){
			
			auto_slidNextImage();
			mPager.performClick();
			
		}
		

	}
	// Moves to the next image every two seconds, wrapping back to the first one.
	public void auto_slidNextImage(){
		if(auto_slider){
			Runnable r = new Runnable(){
				public void run(){
					Log.d("","::::::::::::::::pagerAdapter.getCount()::::::"+pagerAdapter.getCount());
					Log.d("","::::::::::::::::mPager.getCurrentItem()::::::"+mPager.getCurrentItem());
					// At or past the last index the pager wraps to 0, so with 3 images the
					// positions run 0, 1, 2, 0.
					if(mPager.getCurrentItem()>=(pagerAdapter.getCount()-1)){
						
						mPager.setCurrentItem(0);
					}else{
						mPager.setCurrentItem(mPager.getCurrentItem()+1);
					}
					
					
					// Once the flag is turned off, an already posted runnable still advances one
					// page, but it schedules no further step.
					if(auto_slider){
						auto_slidNextImage();
					}
					
				}
			};
			slideHandler.postDelayed(r, 2000);		
		}
		
			
	}
	
	
	/**
	 * Builds one PhotoView per image path, and pages beyond the offscreen limit of 3 are destroyed
	 * and later rebuilt from the file.
	 */
	private class PagerAdapterClass extends PagerAdapter {
		
		
		Context context;
		int num;
		ArrayList<AppArtistImageData> appSubImageList;
		
		
		public PagerAdapterClass(Context context,int num) {
			super();

			this.context = context;
			this.num = num;
			
			// In poster mode, a single image hides the right arrow; otherwise both arrows are
			// hidden while auto-sliding and shown when it is off.
			if(poster){
				appSubImageList=subImageLoader.getAppDetailPosterImage();
					if(appSubImageList.size()==1){
						rightBtn.setVisibility(View.INVISIBLE);
					}
				}
				else{
				
				if(auto_slider){
					rightBtn.setVisibility(View.INVISIBLE);
					leftBtn.setVisibility(View.INVISIBLE);
				}else{
					
					rightBtn.setVisibility(View.VISIBLE);
					leftBtn.setVisibility(View.VISIBLE);
				}
				appSubImageList=subImageLoader.getAppDetailImage();
				}
			
			
			
			
			
		}
		
		@Override
		public int getCount() {
			return appSubImageList.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			PhotoView photoView = null;

			// Any exception is printed, and whatever photoView holds at that point is returned as
			// the page key.
			try{
				photoView = new PhotoView(context);
							
				File f=new File(appSubImageList.get(position).imageURI);		
				
				// A missing file still yields an empty PhotoView in the pager, so positions stay
				// aligned with the list.
				if(f.exists()){
					
					Log.d("",appSubImageList.get(position).imageURI+"file exists");	
					photoView.setImageURI(Uri.parse(appSubImageList.get(position).imageURI));
					

				}

				photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
					
					@Override
					public void onViewTap(View arg0, float arg1, float arg2) {
						// A tap toggles photoBack between VISIBLE and GONE; if it is INVISIBLE,
						// the tap leaves it unchanged.
						if(photoBack.getVisibility()==View.VISIBLE){
							photoBack.setVisibility(View.GONE);
						}
						else if(photoBack.getVisibility()==View.GONE){
							photoBack.setVisibility(View.VISIBLE);
						}
						
					}
				});

				((ViewPager) container).addView(photoView, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
			} catch(Exception e){
				e.printStackTrace();
			}
			return photoView;
		}
		

		@Override
		public void destroyItem(View container, int position, Object object) {
			// Recycles the page's bitmap and detaches the drawable's callback before removing the
			// view, so revisiting the page reloads the image through instantiateItem.
			PhotoView ph = (PhotoView)object;
			Drawable d = ph.getDrawable();
			if(d!=null){
				Log.i("","d is not null");
				if(d instanceof BitmapDrawable){
					Log.d("","PhotoDetail image recycle");
					Bitmap b = ((BitmapDrawable)d).getBitmap();
					if(b!=null){
						b.recycle();
					}
				}
				d.setCallback(null);
			}
			System.gc();
			((ViewPager) container).removeView((View)object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the PhotoView itself as the key, so identity comparison
			// matches a page to its view.
			return view == object;
		}
		


		@Override
		public void startUpdate(View container) {
			
		}

		@Override
		public void finishUpdate(View container) {
			
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
			
		}


	}	
	@Override
	public void onBackPressed() {
		// userPress marks a user-initiated exit and is cleared again in onResume.
		userPress = true;
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_auto_slide:
			
			// The toggle button hides itself on the first tap; turning auto-slide off restores
			// each arrow according to the current page.
			btn_auto_slide.setVisibility(View.GONE);
			if(auto_slider){
				auto_slider=false;
				leftBtn.setVisibility(mPager.getCurrentItem()==0?View.GONE:View.VISIBLE);
				rightBtn.setVisibility(mPager.getCurrentItem()>=pagerAdapter.getCount()-1?View.GONE:View.VISIBLE);
			}
			else{
				auto_slider=true;
				
				auto_slidNextImage();
			}
			Log.d("", "###################이미지 슬라이더 모드::::"+String.valueOf(auto_slider));
			break;
					
			
		case R.id.photo_detail_exit:
			userPress = true;
			finish();
			break;
		case R.id.photo_detail_left:
			
			// Each arrow steps one page, and onPageSelected then updates the arrows and the
			// counter.
			mPager.setCurrentItem(mPager.getCurrentItem()-1);
			
			break;
		case R.id.photo_detail_right:
			
			mPager.setCurrentItem(mPager.getCurrentItem()+1);
			
			break;
			
		}

	}
	@Override
	public void onUserLeaveHint() {
		super.onUserLeaveHint();
		Log.i("","PhotoDetail onUserLeaveHint");
	}
	@Override
	protected void onDestroy() {
		Log.i("","PhotoDetail onDestroy");
		// Drops every pending slide runnable so that none touches the pager after the activity is
		// destroyed.
		slideHandler.removeCallbacksAndMessages(null);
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
}
