/*
 * Activity that shows one app's poster image, artist name and title, and a word-wrapped data.gasa
 * text. onCreate loads the poster from the first image entry and reads the info record from the
 * database. The wrapped text is built later, once the window gains focus and the info view has a
 * measured width. Wrapping runs on a background thread, and VideoInnerHandler delivers the result
 * to the view on the UI thread.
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

public class AlbumGasa extends Activity implements View.OnClickListener{

	ImageView albumImage;
	TextView artistName, artistSongTitle, artistInfo;
	ImageButton albumXbtn;

	AppArtistInformationLoader subImageLoader;
	ArrayList<AppArtistImageData> appSubImageList;
	
	AppInformationData data;
	/**
	 * Set once the wrapping thread starts, so repeated focus changes don't start it again.
	 */
	boolean isInfoTextLoading = false;
	Paint infoPaint;
    
    String infoText = "";
    VideoInnerHandler textLoading = new VideoInnerHandler(this);
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.album_detail_info);
	
		String appID = getIntent().getStringExtra("APPID");
		
		subImageLoader = new AppArtistInformationLoader(this, appID); 

		appSubImageList = subImageLoader.getAppDetailGasaImage();

		albumImage = (ImageView) findViewById(R.id.album_poster);
		albumXbtn = (ImageButton) findViewById(R.id.poster_detail_exit);
		artistName = (TextView) findViewById(R.id.poster_artist_name);
		artistSongTitle = (TextView) findViewById(R.id.poster_artist_title);
		artistInfo = (TextView) findViewById(R.id.poster_artist_info);
		

		// get(0) requires at least one image entry; the poster is shown only when that entry's
		// local file exists.
		if(new File(appSubImageList.get(0).imageURI).exists()){
			Log.d("", appSubImageList.get(0).imageURI + "file exists");
			 albumImage.setImageURI(Uri.parse(appSubImageList.get(0).imageURI));

		}
		DbAdapter db = new DbAdapter(this);
		db.open();
		db.begin();
		data = db.getInformationData(appID);
		db.close();
	
		albumXbtn.setOnClickListener(this);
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
	private void setInfoText() {
		artistName.setText(data.artistName);
		artistSongTitle.setText(data.appTitle);
		Log.d("", "artistInformation : "+data.artistInformation);

	}
	@Override
	protected void onDestroy() {
		// Recycles the poster bitmap and detaches the drawable's callback before the activity is
		// destroyed, releasing the bitmap memory.
		Drawable d = albumImage.getDrawable();
		if (d != null) {
			Log.d("", "d is not null");
			if (d instanceof BitmapDrawable) {

				Log.d("", "PhotoDetail image recycle");
				Bitmap b = ((BitmapDrawable) d).getBitmap();
				if (b != null)
					b.recycle();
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
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		try {
			setInformationText();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void setInformationText() {

		if (!isInfoTextLoading) {

			// wrap the lyrics off the UI thread, then hand the result to the handler
			infoPaint = new Paint(artistInfo.getPaint());
			new Thread(new Runnable() {
				@Override
				public void run() {
					// infoText is written here on the worker thread and read by the handler after
					// the message arrives.
					infoText = setTextInfo(data.gasa, artistInfo.getMeasuredWidth(),
							0);

					textLoading.sendEmptyMessage(0);
				}

			}).start();

			this.isInfoTextLoading = true;

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		
	}
	/**
	 * Greedy wrapper. Each pass strips one leading space, asks breakText how many leading
	 * characters fit in the width minus padding, and emits that many as a line; if an embedded
	 * newline comes first, the line stops there and the newline is consumed. It ends when
	 * breakText returns 0, meaning info is empty. Example: a width of 300 with padding 10+10
	 * leaves 280 px; if 12 characters fit and the third is a newline, the line is the first two
	 * characters and info advances by 3.
	 */
	private String setTextInfo(String info, int width, int imageWidth) {

		if (info.length() <= 0)
			return "";
		Log.i("", "setTextInfo");
		StringBuilder sb = new StringBuilder();
		// infoPaint is a copy of the view's paint, so setting its color and size here leaves the
		// TextView's own paint unchanged.
		Paint pt = infoPaint;

		pt.setColor(artistInfo.getTextColors().getDefaultColor());
		pt.setTextSize(artistInfo.getTextSize());

		String text = "";

		if (width > 0) {
			width -= (artistInfo.getPaddingLeft() + artistInfo
					.getPaddingRight());

			int startIdx = 0;
			int lineCount = 0;
			int breakTextCount;
			do {

				Log.d("", "do while " + lineCount);

				if (info.length() > 0 && info.charAt(0) == ' ') {
					info = info.replaceFirst(" ", "");
				}
				lineCount++;
				breakTextCount = pt.breakText(info, true,
						width, null);

				if (breakTextCount > 0) {
					text = info
							.substring(startIdx, breakTextCount);

					if (text.contains("\n")) {
						int p = text.indexOf("\n");
						sb.append(text.substring(0, p));
						sb.append("\n");

						info = info.substring(p + 1);

					} else {
						sb.append(text);
						sb.append("\n");

						info = info.substring(breakTextCount);
					}
				}

			} while (breakTextCount > 0);

		}
		return sb.toString();
	}

	/**
	 * Holds the activity only weakly, so a pending message doesn't keep a destroyed activity
	 * alive; once the reference is cleared, the message is dropped.
	 */
	static class VideoInnerHandler extends Handler {

		WeakReference<AlbumGasa> weakRefPH;

		VideoInnerHandler(AlbumGasa ph) {
			weakRefPH = new WeakReference<AlbumGasa>(ph);
		}

		@Override
		public void handleMessage(Message msg) {
			AlbumGasa ph = weakRefPH.get();
			if (ph == null)
				return;
			
			ph.artistInfo.setText(ph.infoText);
	
		}
	}

}
