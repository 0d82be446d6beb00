/*
 * Shows an artist poster screen for the APPID passed in the intent: the first poster image from
 * AppArtistInformationLoader, plus the artist name, title and information from the DbAdapter row.
 * Name and title are set in onCreate. The information text is wrapped to the TextView width on a
 * worker thread started at the first window focus change, and VideoInnerHandler puts the result
 * into the view. onDestroy recycles the poster bitmap.
 */
package com.zenteno.smckihnoapp.AlbumSide3;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenteno.smckihnoapp.R;
import com.zenteno.smckihnoapp.adapter.AppArtistInformationLoader;
import com.zenteno.smckihnoapp.adapter.DbAdapter;
import com.zenteno.smckihnoapp.data.AppArtistImageData;
import com.zenteno.smckihnoapp.data.AppInformationData;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class mid_AlbumPoster extends Activity implements View.OnClickListener {
	ImageView albumImage;
	TextView artistName;
	TextView artistSongTitle;
	TextView artistInfo;
	ImageButton albumXbtn;
	ArrayList<AppArtistImageData> appSubImageList;
	AppArtistInformationLoader subImageLoader;
	AppInformationData data;
	/**
	 * Guards setInformationText so repeated focus changes start the wrapping thread only once.
	 */
	boolean isInfoTextLoading = false;
	/**
	 * Copy of the info TextView's paint, used off the main thread for measuring.
	 */
	Paint infoPaint;
	String infoText = "";
	/**
	 * Sets infoText on the info TextView from the main thread after the worker finishes.
	 */
	VideoInnerHandler textLoading = new VideoInnerHandler(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mid_album_detail_info);
		
		Intent intent = getIntent();
		String APPID = intent.getStringExtra("APPID");
		subImageLoader = new AppArtistInformationLoader(
				mid_AlbumPoster.this, APPID);
		appSubImageList = subImageLoader.getAppDetailPosterImage();
		
		albumImage = (ImageView)findViewById(R.id.album_poster);
		albumXbtn = (ImageButton)findViewById(R.id.poster_detail_exit);
		artistName = (TextView)findViewById(R.id.poster_artist_name);
		artistSongTitle = (TextView)findViewById(R.id.poster_artist_title);
		artistInfo = (TextView)findViewById(R.id.poster_artist_info);
		
		// Only the first poster image is shown, and only if its file exists on disk.
		File imageFile = new File(appSubImageList.get(0).imageURI);
		if(imageFile.exists()) {
			Log.d("", appSubImageList.get(0).imageURI + "file exists");
			albumImage.setImageURI(Uri.parse(appSubImageList.get(0).imageURI));
		}
		
		DbAdapter dbAdp = new DbAdapter(mid_AlbumPoster.this);

		dbAdp.open();
		dbAdp.begin();
		// Name, title and artist information all come from the database row for this APPID.
		data = dbAdp.getInformationData(APPID);
		dbAdp.close();
		
		albumXbtn.setOnClickListener(this);
		
		// Name and title are set now; the info text waits for onWindowFocusChanged because
		// wrapping needs the view's measured width.
		setInfoText();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.poster_detail_exit:
			this.finish();
			break;
		}
	}
	
	private void setInfoText() {
		artistName.setText(data.artistName);
		artistSongTitle.setText(data.appTitle);
		Log.i("", "artistInformation : " + data.artistInformation);
	}

	@Override
	protected void onDestroy() {
		// The poster bitmap is recycled before super.onDestroy, then a garbage collection is
		// requested.
		Drawable d = albumImage.getDrawable();
		if (d != null) {
			Log.i("", "d is not null");
			if (d instanceof BitmapDrawable) {
				Log.d("", "PhotoDetail image recycle");
				Bitmap bitmap = ((BitmapDrawable) d).getBitmap();
				if (bitmap != null)
					bitmap.recycle();
			}
			d.setCallback(null);
		}

		System.gc();

		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		
		// Exceptions from starting the wrap are printed and dropped, so they do not propagate out
		// of the focus callback.
		try {
			setInformationText();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	private void setInformationText() {
		if(!isInfoTextLoading) {	
			// The paint is copied so the worker can change colour and size without touching the
			// view's own paint.
			infoPaint = new Paint(artistInfo.getPaint());
			new Thread(new Runnable() {
				@Override
				public void run() {
					infoText = setTextInfo(data.artistInformation, artistInfo.getMeasuredWidth(), 0);
					
					textLoading.sendEmptyMessage(0);
				}
			}).start();
			
			isInfoTextLoading = true;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	static class VideoInnerHandler extends Handler {
		WeakReference<mid_AlbumPoster> weakRefPH;

		VideoInnerHandler(mid_AlbumPoster parent) {
			weakRefPH = new WeakReference<mid_AlbumPoster>(parent);
		}

		@Override
		public void handleMessage(Message msg) {
			mid_AlbumPoster PH = weakRefPH.get();
			PH.artistInfo.setText(PH.infoText);
		}
	}
	
	/**
	 * Wraps text into lines that fit the view. Each pass drops one leading space, asks breakText
	 * how many characters fit, and appends that chunk plus a newline. For a 300 px view with 10 px
	 * padding on each side, chunks are measured against 280 px. Returns an empty string for empty
	 * text or a width of 0 or less.
	 */
	private String setTextInfo(String text, int mViewWidth, int option) {
		String info = text;
		if(info.length()>0) {
			Log.i("", "setTextInfo");
			StringBuilder sb = new StringBuilder();
			Paint paint = infoPaint;
			// draw in its text color
			paint.setColor(artistInfo.getTextColors().getDefaultColor());
			// transfer the text size to the paint
			paint.setTextSize(artistInfo.getTextSize());
			int text_end = 0;
			if (mViewWidth > 0) {
				int availableWidth = mViewWidth - artistInfo.getPaddingLeft() - artistInfo.getPaddingRight();
				int loopCount = 0;

				do {
					Log.i("", "do while " + loopCount);
					// Only one leading space is removed per line, so a run of spaces shrinks one
					// character at a time.
					if(info.length()>0 && info.charAt(0) == ' ') {
						info = info.replaceFirst(" ", "");
					}
					loopCount++;
						
					// get the number of characters which will go into the width
					text_end = paint.breakText(info, true, availableWidth, null);

					if (text_end > 0) {
						String result = info.substring(0, text_end);
						
						// A newline inside the chunk ends the line there: for chunk "ab\ncd", "ab"
						// plus a newline is appended, and the next pass starts at "cd".
						if(result.contains("\n")) {
							int tempPosition = result.indexOf("\n");
							sb.append(result.substring(0,tempPosition)).append("\n");
							info = info.substring(tempPosition+1);
						} else {
							sb.append(result).append("\n");
							// cut this substring part from the original string
							info = info.substring(text_end);
						}
					}
				} while (text_end > 0);
			}
			return sb.toString();
		}
		return "";
	}
}
