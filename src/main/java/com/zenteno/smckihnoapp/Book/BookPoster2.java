/*
 * Shows a poster detail screen for the app ID passed in the intent. It loads the first poster
 * image if its file exists and reads the artist name and title from the database. Once the window
 * gains focus, the view has been measured, so a background thread wraps the artist information
 * into lines that fit the info view's width. The wrapped text is handed back through infoText and
 * a handler message, which sets it on the view on the main thread. onDestroy recycles the poster
 * bitmap.
 */
package com.zenteno.smckihnoapp.Book;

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

public class BookPoster2 extends Activity implements View.OnClickListener{
	TextView artistName, artistSongTitle, artistInfo;
	/**
	 * Focus can change many times, so this flag makes the wrapping thread start only once per
	 * activity instance.
	 */
	boolean isInfoTextLoading = false;
	Paint infoPaint;
	/**
	 * Written by the worker thread, then read on the main thread when the handler receives message
	 * 0.
	 */
	String infoText="";
	AppArtistInformationLoader subImageLoader;
	ArrayList<AppArtistImageData> appSubImageList;
	ImageView albumImage;
	ImageButton albumXbtn;
	AppInformationData data;
	/**
	 * Created during field initialisation on the main thread, so the no-arg Handler delivers
	 * messages to the main looper.
	 */
	VideoInnerHandler textLoading = new VideoInnerHandler(BookPoster2.this);	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.album_detail_info);
		Intent intent = getIntent();
		String appID = intent.getStringExtra("APPID");
		subImageLoader = new AppArtistInformationLoader(this, appID);
		appSubImageList = subImageLoader.getAppDetailPosterImage();
		albumImage = (ImageView)findViewById(R.id.album_poster);
		albumXbtn = (ImageButton)findViewById(R.id.poster_detail_exit);	
		artistName = (TextView)findViewById(R.id.poster_artist_name);
		artistSongTitle = (TextView)findViewById(R.id.poster_artist_title);
		artistInfo = (TextView)findViewById(R.id.poster_artist_info);	
		
		// Only the first entry of the poster list is shown, so the loader is expected to return at
		// least one image.
		File _file = new File(appSubImageList.get(0).imageURI);
		if(_file.exists()){
			Log.d("", appSubImageList.get(0).imageURI+"file exists");		
			albumImage.setImageURI(Uri.parse(appSubImageList.get(0).imageURI));
		}
		
		DbAdapter dBdapter = new DbAdapter(BookPoster2.this);
		dBdapter.open();
		dBdapter.begin();
		data = dBdapter.getInformationData(appID);
		dBdapter.close();
		
		albumXbtn.setOnClickListener(BookPoster2.this);
		
		setInfoText();
		
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.poster_detail_exit:
			finish();
			break;
		}
	}
	
	/**
	 * Only name and title are set here; the info text waits until the view has a measured width.
	 */
	private void setInfoText(){
		artistName.setText(data.artistName);
		artistSongTitle.setText(data.appTitle);
		Log.i("","artistInformation : "+data.artistInformation);		
	}
	
	@Override
	protected void onDestroy() {
		// Recycles the poster bitmap and detaches the drawable's callback before the activity goes
		// away.
		Drawable d = albumImage.getDrawable();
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
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Any exception from starting the wrap is caught and printed, so the focus callback itself
		// never throws.
		try{		
			setInformationText();			
		}catch(Exception e){e.printStackTrace();}
	}
	
	private void setInformationText(){		
		if(!isInfoTextLoading){
			// The copy is taken on the main thread before the worker starts measuring with it.
			infoPaint = new Paint(artistInfo.getPaint());
			new Thread(new Runnable() {					
				@Override
				public void run() {
					// Height is passed as 0 and is not used by setTextInfo.
					infoText = setTextInfo(data.artistInformation, artistInfo.getMeasuredWidth(), 0);
					textLoading.sendEmptyMessage(0);
				}
			}).start();
			isInfoTextLoading = true;
		}
	}
	
	/**
	 * Builds the text line by line. A single leading space is dropped, then breakText returns how
	 * many characters fit in the padded width. A newline inside that chunk ends the line there and
	 * is consumed. The loop stops when no characters fit, for example once the text is used up.
	 * Each line, including the last, ends with "\n". A width of 0 or less yields an empty string.
	 */
	private String setTextInfo(String source, int width, int height){
		if(source.length() > 0){
			Log.i("","setTextInfo");
			StringBuilder sb = new StringBuilder();		
			// Measuring with a copy of the view's paint keeps the breaks consistent with how the text is
			// drawn.
			Paint p = infoPaint;
			p.setColor(artistInfo.getTextColors().getDefaultColor());
			p.setTextSize(artistInfo.getTextSize());
			if(width>0){
				// Example: measured width 300 with 10 px padding on each side gives 280 px per
				// line.
				int l = width-artistInfo.getPaddingLeft()-artistInfo.getPaddingRight(); // TV Width (Drawable size)
				String tmpStr = source, str="";
				int breakLength=0;
				int a = 0;
				do{			
					Log.i("","do while "+a);
					if(tmpStr.length() > 0){
						if(tmpStr.charAt(0)==' '){
							tmpStr = tmpStr.replaceFirst(" ", "");
						}
					}
					a++;
					breakLength = p.breakText(tmpStr, true, l, null); // break length return
					if(breakLength>0){
						str = tmpStr.substring(0, breakLength);
						// Example: if the fitted chunk is "Hello\nWorld", "Hello" becomes a line
						// and the rest restarts at "World".
						if(str.contains("\n")){
							int idx = str.indexOf("\n");
							sb.append(str.substring(0, idx));
							sb.append("\n");
							tmpStr = tmpStr.substring(idx+1);
						}else{					
							sb.append(str);
							sb.append("\n");
							tmpStr = tmpStr.substring(breakLength);
						}	
					}				
				}while(breakLength>0);	
			}
			String returnStr = sb.toString();
			return returnStr;
		}else return "";
	}
	
	static class VideoInnerHandler extends Handler{
		WeakReference<BookPoster2> weakRefPH ;
		VideoInnerHandler(BookPoster2 ph){ weakRefPH = new WeakReference<BookPoster2>(ph); }
		@Override
		public void handleMessage(Message msg) {
			BookPoster2 ph = weakRefPH.get();
			if(ph != null){
				ph.artistInfo.setText(ph.infoText);
			}
		}
	};
	
	
}
