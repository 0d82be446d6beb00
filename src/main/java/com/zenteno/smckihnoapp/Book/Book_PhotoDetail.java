/*
 * Shows a full-screen, swipeable gallery of an app's images, starting at the "num" index from the
 * intent. The "poster" extra chooses between poster and detail images. Page changes update an "n /
 * total" counter and hide the left or right button at either end. Tapping a photo toggles the
 * photoBack overlay. An auto-slide loop, on when the screen opens, advances one page every 2
 * seconds and wraps to the first page. auto_slider is shared by that loop, the slide button and
 * onDestroy. The adapter builds a PhotoView per page and recycles its bitmap when the page is
 * destroyed.
 */
package com.zenteno.smckihnoapp.Book;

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
import android.view.ViewGroup.LayoutParams;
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

public class Book_PhotoDetail extends Activity implements View.OnClickListener{
	private ImageButton exitBtn, leftBtn, rightBtn;
	private HackyViewPager mPager;
	LinearLayout photoBack;
	FrameLayout bgLayout;
	Button btn_auto_slide;
	/**
	 * Set true on back or exit and reset in onResume.
	 */
	boolean userPress = false;
	TextView imageCount;
	AppArtistInformationLoader subImageLoader;
	PagerAdapterClass pagerAdapter;
	boolean poster = false;
	/**
	 * Starts true, so onCreate begins auto-sliding right away.
	 */
	boolean auto_slider=true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.book_img_detail);
		Intent intent = getIntent();
		// Defaults to 0. The counter shows num+1, so num 2 with 5 images reads "3 / 5".
		final int num = intent.getIntExtra("num", 0);		
		final String appID = intent.getStringExtra("APPID");	
		poster = intent.getBooleanExtra("poster", false);
		subImageLoader = new AppArtistInformationLoader(this, appID);
		bgLayout = (FrameLayout)findViewById(R.id.detail_back_1);
		String color = subImageLoader.getAppDetailColor();
		// The stored colour has no '#', so it is prefixed before Color.parseColor, which throws on
		// a malformed value.
		if(color!=null && !color.equals("")){
			bgLayout.setBackgroundColor(Color.parseColor("#"+color));
		}
		btn_auto_slide=(Button)findViewById(R.id.btn_auto_slide);
		btn_auto_slide.setOnClickListener(this);
		imageCount = (TextView)findViewById(R.id.main_image_count_1);
		mPager = (HackyViewPager)findViewById(R.id.photo_detail_pager_1);
		exitBtn = (ImageButton) findViewById(R.id.photo_detail_exit_1);
		exitBtn.setOnClickListener(this);
		leftBtn = (ImageButton) findViewById(R.id.photo_detail_left_1);
		leftBtn.setOnClickListener(this);
		rightBtn = (ImageButton) findViewById(R.id.photo_detail_right_1);
		rightBtn.setOnClickListener(this);		
		// The adapter constructor reads poster and may hide rightBtn, so both must be set before
		// this line.
		pagerAdapter = new PagerAdapterClass(getApplicationContext(), num);		
		imageCount.setText(num+1+" / "+pagerAdapter.getCount());
		mPager.setAdapter(pagerAdapter);
		// Keeps up to 3 pages on each side of the current page alive before destroyItem recycles
		// them.
		mPager.setOffscreenPageLimit(3);
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				// Example: with 5 images, page index 4 hides the right button and index 0 hides
				// the left one.
				if (mPager.getCurrentItem() == mPager.getAdapter().getCount() - 1){
					rightBtn.setVisibility(View.GONE);
				}else{										
					if(rightBtn.getVisibility() == View.GONE){
						rightBtn.setVisibility(View.VISIBLE);
					}
				}	
				if (mPager.getCurrentItem() == 0){
					leftBtn.setVisibility(View.GONE);
				}else{
					if(leftBtn.getVisibility()==View.GONE){
						leftBtn.setVisibility(View.VISIBLE);
					}
				}
				imageCount.setText(mPager.getCurrentItem()+1+" / "+mPager.getAdapter().getCount());
			}			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			@Override
			public void onPageScrollStateChanged(int arg0) {			
			}
	    });		
		photoBack = (LinearLayout)findViewById(R.id.home_photo_detail_back_1);
		mPager.setCurrentItem(num);
		
		if(auto_slider){
			auto_slidNextImage();
			mPager.performClick();
		}
		
	}

	//자동 다음이 있음.
	public void auto_slidNextImage(){		
		// Only called from main-thread code here, so the no-arg Handler posts each run to the main
		// looper, which lets it touch the pager directly.
		if(auto_slider){
			// Each run advances one page and schedules the next, until auto_slider is false when a
			// run fires; a run that fires after that does nothing.
			new Handler().postDelayed(new Runnable() {				
			@Override
			public void run() {
					if(!auto_slider) return;
					Log.d("","::::::::::::::::pagerAdapter.getCount()::::::"+pagerAdapter.getCount());
					Log.d("","::::::::::::::::mPager.getCurrentItem()::::::"+mPager.getCurrentItem());				
					// Example: with 4 images and current index 3, the next page is 0.
					if(mPager.getCurrentItem() >= pagerAdapter.getCount()-1){//이미지의 끝일대 앞으로 이동
						mPager.setCurrentItem(0);
					}else{					
						mPager.setCurrentItem(mPager.getCurrentItem() + 1);
					}				
					
					//반복 메소드 이미지 닫을때까지 반복.
					if(auto_slider){
						// Re-posting a new delayed run, rather than looping in place, keeps each
						// step on its own message.
						auto_slidNextImage();
					}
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
		switch(v.getId()){
		case R.id.btn_auto_slide://자동 넘기기 미리보기.
			// The button hides itself on any press. Since auto_slider starts true, the first press
			// stops sliding.
			btn_auto_slide.setVisibility(View.GONE);
			if(auto_slider){
				auto_slider=false;
			}else{
				auto_slider=true;
				auto_slidNextImage();
			}
			Log.d("","###################이미지 슬라이더 모드::::"+String.valueOf(auto_slider));
		break;
		case R.id.photo_detail_exit_1:
			userPress = true;
			finish();
			break;
		case R.id.photo_detail_left_1:
			// ViewPager clamps out-of-range indexes, so pressing past either end stays on the edge
			// page.
			mPager.setCurrentItem(mPager.getCurrentItem()-1);
			break;
		case R.id.photo_detail_right_1:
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
		// stop the repeating slide loop once the screen is closed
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
	
	 
	
	private class PagerAdapterClass extends PagerAdapter{
		Context context;
		int num;
		ArrayList<AppArtistImageData> appSubImageList;
		public PagerAdapterClass(Context c, int number){
			context = c;
			num = number;
			// A single poster hides the right button with INVISIBLE, so its space is kept, unlike
			// the GONE used on page changes.
			if(poster){
				appSubImageList = subImageLoader.getAppDetailPosterImage();
				if(appSubImageList.size() == 1){
					rightBtn.setVisibility(View.INVISIBLE);
				}
			}else{
				appSubImageList = subImageLoader.getAppDetailImage();				
			}
		}
		@Override
		public int getCount() {
			return appSubImageList.size();
		}
		@Override
		public boolean isViewFromObject(View v, Object o) {
			// Each page's key object is its PhotoView itself, as returned by instantiateItem.
			return v == o;
		}
		
		/**
		 * A missing file still yields an empty PhotoView, so page positions stay aligned with the
		 * image list.
		 */
		@Override
        public Object instantiateItem(View container, int position) {
			PhotoView imageView = null;
			try{
				imageView = new PhotoView(context);
				File _file = new File(appSubImageList.get(position).imageURI);
				if(_file.exists()){
					Log.d("", appSubImageList.get(position).imageURI+"file exists");
					imageView.setImageURI(Uri.parse(appSubImageList.get(position).imageURI));
				}		
				
				imageView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
					@Override
					public void onViewTap(View view, float x, float y) {
						// Only switches between VISIBLE and GONE, so an INVISIBLE overlay is left
						// as it is.
						if(photoBack.getVisibility() == View.VISIBLE){
							photoBack.setVisibility(View.GONE);
						}else if(photoBack.getVisibility() == View.GONE){
							photoBack.setVisibility(View.VISIBLE);
						}
					}
				});
				
	            ((ViewPager) container).addView(imageView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			}catch(Exception e){e.printStackTrace();}
            return imageView;
        }
		
		@Override
		public void destroyItem(View container, int position, Object object) {
			// Frees the page's bitmap when it leaves the offscreen window. Swiping back reloads it
			// from its URI through instantiateItem.
			Drawable d = ((PhotoView)object).getDrawable();
			if(d != null){
				Log.i("", "d is not null");
				if(d instanceof BitmapDrawable){
					Log.d("", "PhotoDetail image recycle");
					Bitmap bmp = ((BitmapDrawable)d).getBitmap();
					if(bmp!=null){
						bmp.recycle();
					}
				}
				d.setCallback(null);
			}
			System.gc();
			
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public void finishUpdate(View container) {
			
		}		
		
		@Override
		public Parcelable saveState() {
			// No page state is saved, and restoreState ignores what it is given.
			return null;
		}
		
		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
			
		}
		
		@Override
		public void startUpdate(View container) {
			
		}
		
	}
}
