/*
 * Shows a swipeable, zoomable full-screen gallery of one app's images, starting at the index
 * passed in the "num" extra. The "APPID" extra keys an AppArtistInformationLoader, which supplies
 * the background colour and, depending on the "poster" extra, either the poster list or the detail
 * image list. Paging through swipes or the left/right buttons updates the "n / total" counter and
 * hides the arrow at either end. Tapping a photo toggles the photoBack overlay. Pages dropped from
 * the pager have their bitmaps recycled.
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
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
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

public class Book_main_Detail extends Activity implements View.OnClickListener{
private HackyViewPager mPager;
LinearLayout photoBack;
PagerAdapterClass pagerAdapter;
TextView imageCount;
AppArtistInformationLoader subImageLoader;
FrameLayout bgLayout;
private ImageButton exitBtn;
private ImageButton leftBtn;
private ImageButton rightBtn;
/**
 * Set true when the user leaves through back or the exit button, and reset to false in onResume.
 */
boolean userPress=false;
/**
 * Read by the PagerAdapterClass constructor to choose between the poster list and the detail list.
 */
boolean poster=false;
@SuppressWarnings("deprecation")
protected void onCreate(Bundle savedInstanceState) {

	super.onCreate(savedInstanceState);
	setContentView(R.layout.book_main_detail);
	Intent intent=getIntent();
	// Zero-based index of the image to open first. It defaults to 0 when the extra is absent.
	int num=intent.getIntExtra("num", 0);
	String AppID=intent.getStringExtra("APPID");
	poster=intent.getBooleanExtra("poster", false);
	// Must be created before PagerAdapterClass, because that constructor reads subImageLoader.
	subImageLoader=new AppArtistInformationLoader(this,AppID);

	bgLayout=(FrameLayout)findViewById(R.id.detail_back_1);
	String appDetailColor=subImageLoader.getAppDetailColor();
	if(appDetailColor!=null && !appDetailColor.equals(""))
	{
		// The stored colour has no leading '#', so "336699" becomes "#336699" before parsing.
		bgLayout.setBackgroundColor(Color.parseColor("#"+appDetailColor));
	}
	imageCount=(TextView)findViewById(R.id.main_image_count_1);
	mPager=(HackyViewPager)findViewById(R.id.photo_detail_pager_1);
	exitBtn=(ImageButton)findViewById(R.id.photo_detail_exit_1);
	exitBtn.setOnClickListener(this);
	leftBtn=(ImageButton)findViewById(R.id.photo_detail_left_1);
	leftBtn.setOnClickListener(this);
	rightBtn=(ImageButton)findViewById(R.id.photo_detail_right_1);
	rightBtn.setOnClickListener(this);
	
	// Created only after poster, subImageLoader and rightBtn are set, because the adapter
	// constructor reads all three.
	pagerAdapter=new PagerAdapterClass(getApplicationContext(),num);
	// Java evaluates left to right, so num+1 is integer addition before concatenation. For
	// example, num=2 with five images shows "3 / 5".
	imageCount.setText(num+1+" / "+pagerAdapter.getCount());
	mPager.setAdapter(pagerAdapter);
	// Keeps up to three pages on each side alive. Pages further away go through destroyItem and
	// lose their bitmaps.
	mPager.setOffscreenPageLimit(3);
	
	

	// Registered before setCurrentItem(num), so the jump to num can fire onPageSelected and set
	// the arrows and counter for the starting page.
	mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
		public void onPageSelected(int position) {

			// 마지막 사진인 경우 Right Button을 삭제한다.
			if(mPager.getCurrentItem()==mPager.getAdapter().getCount()-1){
				rightBtn.setVisibility(View.GONE);
			}else if(rightBtn.getVisibility()==View.GONE){
				rightBtn.setVisibility(View.VISIBLE);
			}
			// 첫번째 사진인 경우 Left Button을 삭제한다.
			if(mPager.getCurrentItem()==0){
				leftBtn.setVisibility(View.GONE);
			}else if(leftBtn.getVisibility()==View.GONE){
				leftBtn.setVisibility(View.VISIBLE);
			}
			imageCount.setText(mPager.getCurrentItem()+1+" / "+mPager.getAdapter().getCount());
		}
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}
		public void onPageScrollStateChanged(int arg0) {
		}
	});
	photoBack=(LinearLayout)findViewById(R.id.home_photo_detail_back_1);
	mPager.setCurrentItem(num);
	
	
	
}

public void onBackPressed() {
	userPress=true;
	super.onBackPressed();
	
}
public void onClick(View btn) {
		switch(btn.getId()){
		case R.id.photo_detail_left_1:
			// On the first page this asks for -1, which ViewPager clamps to 0. The right button
			// likewise cannot go past the last page.
			mPager.setCurrentItem(mPager.getCurrentItem()-1);
			break;
		case R.id.photo_detail_right_1:
			mPager.setCurrentItem(mPager.getCurrentItem()+1);
			break;
		case R.id.photo_detail_exit_1:
			userPress=true;
			finish();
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
	super.onDestroy();
}
/**
 * Builds one PhotoView per page. Each view is also the key object ViewPager tracks, which is why
 * isViewFromObject compares by identity.
 */
private class PagerAdapterClass extends PagerAdapter{
	ArrayList<AppArtistImageData> appSubImageList;
	Context context;
	int num;

	public PagerAdapterClass(Context context, int num) {
		super();
		this.context=context;
		this.num=num;
			if(poster){
				appSubImageList=subImageLoader.getAppDetailPosterImage();
				// A single poster has nowhere to page to, so the right arrow is hidden from the
				// start.
				if(appSubImageList.size()==1){
					rightBtn.setVisibility(View.INVISIBLE);
				}
			}
			else{
				appSubImageList=subImageLoader.getAppDetailImage();
			}
	}
	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view==object;
	}

	@Override
	public void finishUpdate(View container) {
		
	}

	@Override
	public int getCount() {
		return appSubImageList.size();
	}

	@Override
	public Object instantiateItem(View container, int position) {
		PhotoView view=null;
		try {
			view = new PhotoView(context);
			// The image is loaded only when imageURI names an existing local file. Otherwise the
			// page is added with no image.
			File filecheck=new File(appSubImageList.get(position).imageURI);
			if(filecheck.exists())
			{
				Log.d("",appSubImageList.get(position).imageURI+"file exists");
				Uri appNoticeBG=Uri.parse(appSubImageList.get(position).imageURI);
				view.setImageURI(appNoticeBG);
			}
			view.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
				
				@Override
				public void onViewTap(View view, float x, float y) {
					// Toggles only between VISIBLE and GONE, so an INVISIBLE overlay is left
					// unchanged.
					if(photoBack.getVisibility() == View.VISIBLE){
						photoBack.setVisibility(View.GONE);
					}else
						if(photoBack.getVisibility() == View.GONE){
						photoBack.setVisibility(View.VISIBLE);
					}
				
				}
			});
			
			((ViewPager)container).addView(view,ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT);
		} catch (Exception e) {
			// On any exception the stack trace is printed and the view built so far, which may be
			// null, is still returned.
			e.printStackTrace();
		}
		return view;
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
		
	}

	@Override
	public Parcelable saveState() {
		return null;
	}

	@Override
	public void startUpdate(View container) {
	
	}
	
	@Override
	public void destroyItem(View container, int position, Object object) {
			
			// The bitmap is recycled and the drawable callback is detached before the view is
			// removed, to release page memory promptly.
			PhotoView item= (PhotoView)object;
			Drawable d= item.getDrawable();

			if (d != null) {
				Log.i("","d is not null");
				if (d instanceof BitmapDrawable) {
					Log.d("","PhotoDetail image recycle");
					Bitmap b = ((BitmapDrawable) d).getBitmap();
					if(b!=null){
						b.recycle();
					}
				}
				d.setCallback(null);
			}
			System.gc();
			((ViewPager)container).removeView((View)object);

	}
}
protected void onResume() {

	userPress=false;
	super.onResume();
}
protected void onPause() {
	super.onPause();
}
}
