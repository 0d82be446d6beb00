/*
 * Pages through a fixed set of four drawable images, choosing between a Korean and an English set
 * by the default locale's language. The language is read once in the constructor and drives both
 * the page count and which array instantiateItem indexes. Each page inflates image_parent_layout
 * and adds a new ImageView scaled to fit inside its frame. The page is itself the key object that
 * isViewFromObject compares.
 */
package com.zenteno.smckihnoapp.adapter;

import android.content.Context;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zenteno.smckihnoapp.R;

import java.util.Locale;

public class PracticePagerAdapter extends PagerAdapter {
	private LayoutInflater mInflater;
	Context context;
	int imageResource_en[] = { R.drawable.kihno_01_2, R.drawable.kit_eng,R.drawable.card_eng, R.drawable.card_eng02 };
	int imageResource_ko[] = { R.drawable.kihno_01_2, R.drawable.kit_kor, R.drawable.card_kor, R.drawable.card_kor02 };
	int pageCount;
	String localeLan;

	public PracticePagerAdapter(Context context) {
		mInflater = LayoutInflater.from(context);	
		// Read only here, so a language change after construction does not switch this adapter's
		// image set.
		localeLan = Locale.getDefault().getLanguage();
		Log.i("", "localeLan : "+localeLan);
		this.context = context;
		
		// Only the exact code "ko" picks the Korean set; every other language gets the English
		// one.
		if(localeLan.equals("ko")){
			pageCount = imageResource_ko.length;
		}else{
			pageCount = imageResource_en.length;
		}
	}

	@Override
	public int getCount() {
		return pageCount;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(View container, int position) {
		Log.d("", "::::::::::::::::::::::::::::::::::::::::::::::::::::" + position);
		View itemView = mInflater.inflate(R.layout.image_parent_layout, null);

		FrameLayout layout = (FrameLayout) itemView
				.findViewById(R.id.pager_image_parent);
		ImageView imageView = new ImageView(context);
		imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// position must be below pageCount; both arrays hold four entries, so either set covers
		// every page.
		if(localeLan.equals("ko")){
			imageView.setImageResource(imageResource_ko[position]);
		}else{
			imageView.setImageResource(imageResource_en[position]);
		}
		
		layout.addView(imageView);
		((ViewPager) container).addView(itemView);
		return itemView;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public void finishUpdate(View container) {
	}

	/**
	 * Null means no pager state is saved.
	 */
	@Override
	public Parcelable saveState() {
		return null;
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
	}

	@Override
	public void startUpdate(View container) {
	}

}
