/*
 * Shows one app's poster image, artist name, song title and an artist description that is
 * word-wrapped to the width of the info view. onCreate loads the image list and the information
 * record from the database. When the window gains focus, a worker thread breaks the description
 * into lines using a copy of the view's paint. A weak-referenced handler then posts the wrapped
 * text back to the UI thread. onDestroy recycles the poster bitmap.
 */
package com.zenteno.smckihnoapp.AlbumSide;

import android.app.Activity;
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

public class AlbumPoster extends Activity implements View.OnClickListener{
    AppArtistInformationLoader subImageLoader;
    TextView artistName, artistSongTitle, artistInfo;
    ImageView albumImage;
    ImageButton albumXbtn;
    ArrayList<AppArtistImageData> appSubImageList;
    AppInformationData data;

    /**
     * Set once the wrapping thread has started, so repeated focus changes never start a second
     * thread.
     */
    boolean isInfoTextLoading = false;
    Paint infoPaint;
    String infoText = "";
    /**
     * Delivers the finished text to the UI thread; see VideoInnerHandler for why it holds the
     * activity weakly.
     */
    VideoInnerHandler textLoading = new VideoInnerHandler(AlbumPoster.this);

    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.album_detail_info);
    	
    	String appId = getIntent().getStringExtra("APPID");
    	subImageLoader = new AppArtistInformationLoader(this, appId);
    	appSubImageList = subImageLoader.getAppDetailPosterImage();
    	
    	albumImage = (ImageView)findViewById(R.id.album_poster);
    	albumXbtn  = (ImageButton)findViewById(R.id.poster_detail_exit);
    	artistName = (TextView)findViewById(R.id.poster_artist_name);
    	artistSongTitle = (TextView)findViewById(R.id.poster_artist_title);
    	artistInfo = (TextView)findViewById(R.id.poster_artist_info);
    	
    	// Only the first image is shown, and only when its path names an existing file; an empty
    	// list would throw here.
    	if(new File(appSubImageList.get(0).imageURI).exists()){
    		Log.d("", appSubImageList.get(0).imageURI + "file exists");
			albumImage.setImageURI(Uri.parse(appSubImageList.get(0).imageURI));
		}

    	// The record is read synchronously because setInfoText, called below, dereferences data
    	// straight away.
    	DbAdapter mDbHelper = new DbAdapter(this);
    	mDbHelper.open();
    	mDbHelper.begin();
    	data = mDbHelper.getInformationData(appId);
    	mDbHelper.close();
    	
    	albumXbtn.setOnClickListener(this);
    	
    	setInfoText();
    	
    }

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch(id){
		case R.id.poster_detail_exit:
			finish();
			break;
		}
	}
	
	private void setInfoText(){
		artistName.setText(data.artistName);
		artistSongTitle.setText(data.appTitle);
		Log.i("", "artistInformation : "+ data.artistInformation);
		
	}
	
	 @Override
    protected void onDestroy() {
		// Recycling the decoded bitmap frees its pixels now; clearing the callback stops the
		// drawable from keeping a reference to the view.
		Drawable d = albumImage.getDrawable();
		if(d!=null) {
			Log.i("","d is not null");
			if(d instanceof BitmapDrawable){
				Log.d("","PhotoDetail image recycle");
				Bitmap b = ((BitmapDrawable)d).getBitmap();
				if(b!=null)b.recycle();
			}
			d.setCallback(null);
		}
		
        System.gc();
		super.onDestroy();
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus){
		super.onWindowFocusChanged(hasFocus);
		try{
			setInformationText();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
    private void setInformationText() {
    	if(isInfoTextLoading) return;
    	// Wrap the artist information on a worker thread, then hand it to the UI thread
    	infoPaint = new Paint(artistInfo.getPaint());
    	Thread infoTextThread = new Thread(new Runnable(){
			@Override
			public void run() {
				infoText = setTextInfo(data.artistInformation, artistInfo.getMeasuredWidth(),0);
				textLoading.sendEmptyMessage(0);
										
			}});
    	infoTextThread.start();
		isInfoTextLoading = true;
		
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}
    
	/**
	 * Greedy wrap with no word awareness. Example: with a width that fits 10 characters,
	 * "abcdefghijklmno" gives "abcdefghij\n" and leaves "klmno", which gives "klmno\n". The next
	 * pass measures 0 characters and stops. Empty info, or a width of 0 or less, returns "".
	 */
	private String setTextInfo(String info, int imageWidth, int score) {
		String resultText;
		StringBuilder tmp = new StringBuilder();
		if (info.length() <= 0) {
			return "";
		}
		Log.i("", "setTextInfo");

		// Uses a copy of the view's paint, colour and size so measured breaks match how the text
		// is drawn.
		Paint textPaint = infoPaint;
		String textToMesure = info;
		textPaint.setColor(artistInfo.getTextColors().getDefaultColor());
		textPaint.setTextSize(artistInfo.getTextSize());

		if (imageWidth > 0) {
			int availableWidth = imageWidth - artistInfo.getPaddingLeft()
					- artistInfo.getPaddingRight();
			int charsCount;
			int imageline = 0;
			do {



				Log.i("", "do while " + imageline);
				// Drops one leading space so a wrapped line does not start with the gap left by
				// the previous break.
				if (textToMesure.length() > 0 && textToMesure.charAt(0) == ' ') {
					textToMesure = textToMesure.replaceFirst(" ", "");
				}
				imageline++;

				// Counts how many leading characters fit in availableWidth; 0 ends the loop once
				// the text is used up.
				charsCount = textPaint.breakText(textToMesure, true,availableWidth, null);
				String imageline8 = null;
				if(charsCount > 0){
					imageline8 = textToMesure.substring(0, charsCount);
					// A newline inside the span cuts the line there, and measuring resumes after
					// it, so breaks in the source text are kept.
					if(imageline8.contains("\n")){

						int startNewLine = imageline8.indexOf("\n");  // 첫글자부터 개행을 만나는 지점까지의 텍스트
						tmp.append(imageline8.substring(0, startNewLine));  
						tmp.append("\n");
						textToMesure = textToMesure.substring(startNewLine+1);
					}else{	
	
						tmp.append( imageline8); 
						tmp.append("\n");
						textToMesure = textToMesure.substring(charsCount);
					}
				}

			} while (charsCount > 0);
		}

		resultText = tmp.toString();
		return resultText;
	}
	
	/**
	 * Static and holding the activity through a WeakReference, so a pending message does not keep
	 * a finished activity in memory.
	 */
	static class VideoInnerHandler extends Handler {
		WeakReference<AlbumPoster> weakRefPH;

		VideoInnerHandler (AlbumPoster appdetail) {
			this.weakRefPH = new WeakReference<AlbumPoster>(appdetail);
		}


		@Override
		public void handleMessage (Message msg) {
			AlbumPoster appDetail = weakRefPH.get();
			// The activity has already been collected, so there is no view left to update.
			if (appDetail == null) {
				return;
			}
			// Message 0, sent by the wrapping thread, copies infoText into the info view.
			switch(msg.what){
			case 0:
				appDetail.artistInfo.setText(appDetail.infoText);
				break;
			}
		}
	}
}
