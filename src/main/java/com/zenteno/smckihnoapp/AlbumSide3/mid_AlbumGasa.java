/*
 * Detail screen for the app ID passed in the "APPID" extra: shows the first artist image if its
 * local file exists, plus artist name and title read from the database. After the window gets
 * focus, the view has a measured width, so a single background thread wraps the lyrics (data.gasa)
 * into lines fitting artistInfo and signals VideoInnerHandler. The handler sets the wrapped text
 * on the main thread. onDestroy recycles the poster bitmap.
 */
package com.zenteno.smckihnoapp.AlbumSide3;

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

public class mid_AlbumGasa extends Activity implements View.OnClickListener {

	ImageView albumImage;

	ImageButton albumXbtn;

	TextView artistName;
	TextView artistSongTitle;
	TextView artistInfo;

	/**
	 * Set after the first wrap thread starts, so later focus changes do not wrap again.
	 */
	boolean isInfoTextLoading = false;
	Paint infoPaint;
	String infoText = "";

	ArrayList<AppArtistImageData> appSubImageList;
	AppArtistInformationLoader subImageLoader;
	AppInformationData data;

	/**
	 * Created during field initialisation, so the handler is bound to the looper of the thread
	 * constructing the activity, which is where handleMessage runs.
	 */
	VideoInnerHandler textLoading = new VideoInnerHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mid_album_detail_info);

		String appIDstr = getIntent().getStringExtra("APPID");
		
		subImageLoader = new AppArtistInformationLoader(this, appIDstr);

		appSubImageList = subImageLoader.getAppDetailGasaImage();

		albumImage = (ImageView) findViewById(R.id.album_poster);

		albumXbtn = (ImageButton) findViewById(R.id.poster_detail_exit);

		artistName = (TextView) findViewById(R.id.poster_artist_name);
		artistSongTitle = (TextView) findViewById(R.id.poster_artist_title);
		artistInfo = (TextView) findViewById(R.id.poster_artist_info);

		// Assumes the image list has at least one entry; imageURI is treated as a local file path.
		if (new File(appSubImageList.get(0).imageURI).exists()) {

			Log.d("", appSubImageList.get(0).imageURI + "file exists");
			albumImage.setImageURI(Uri.parse(appSubImageList.get(0).imageURI));
		}

		// The record is read once here and kept in data for both setInfoText and the later wrap
		// thread.
		DbAdapter dbAdapter = new DbAdapter(this);
		dbAdapter.open();
		dbAdapter.begin();
		data = dbAdapter.getInformationData(appIDstr);
		dbAdapter.close();

		albumXbtn.setOnClickListener(this);

		setInfoText();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.poster_detail_exit:
			finish();
			break;
		}
	}

	private void setInfoText() {

		// set Text
		artistName.setText(data.artistName);
		artistSongTitle.setText(data.appTitle);
		Log.d("","artistInformation : "+data.artistInformation);

	}

	@Override
	protected void onDestroy() {
		Drawable d = albumImage.getDrawable();

		if (d != null) {
			Log.d("", "d is not null");
			if (d instanceof BitmapDrawable) {
				Log.d("", "PhotoDetail image recycle");
				Bitmap bmp = ((BitmapDrawable) d).getBitmap();
				if (bmp != null) {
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

	/**
	 * Focus arrives after layout, so artistInfo has a measured width to wrap against; any
	 * exception from the wrap setup is only printed.
	 */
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

			// A copy of the view's paint, so the color and size changes in setTextInfo happen on
			// the copy, off the main thread.
			infoPaint = new Paint(artistInfo.getPaint());
			// wrap the lyrics off the main thread, then hand the result to the handler
			new Thread(new Runnable() {

				@Override
				public void run() {

					infoText = setTextInfo(
							data.gasa,
							artistInfo.getMeasuredWidth(), 0);

					// The message content is not read; it only tells the handler that infoText is
					// ready.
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

		// Using Weak Reference to avoid any leaks

		WeakReference<mid_AlbumGasa> weakRefPH;

		VideoInnerHandler(mid_AlbumGasa ph) {

			weakRefPH = new WeakReference<mid_AlbumGasa>(ph);

		}

		@Override
		public void handleMessage(Message msg) {

			// The weak reference keeps a queued message from holding the activity in memory.
			mid_AlbumGasa ph = weakRefPH.get();

			ph.artistInfo.setText(ph.infoText);
		}

	}

	/**
	 * Wraps by characters, not words: each pass drops one leading space, asks breakText how many
	 * characters fit in the width minus padding, and cuts at an earlier newline if one falls
	 * inside. Example: if 40 characters fit and none is a newline, those 40 plus "\n" are appended
	 * and the rest loops. It stops when breakText returns 0, and returns "" for empty text or a
	 * width of 0 or less.
	 */
	private String setTextInfo(String title, int screenWidth, int screenHeight) {

		if (title.length() <= 0) {
			return "";
		}

		Log.i("", "setTextInfo");
		StringBuilder parseSb = new StringBuilder();
		String tempstr = title;

		/* textview ready */
		Paint paint = infoPaint;

		paint.setColor(artistInfo.getTextColors().getDefaultColor());

		paint.setTextSize(artistInfo.getTextSize());

		if (screenWidth > 0) {

			int contentWidth = screenWidth
					- (artistInfo.getPaddingLeft() + artistInfo.getPaddingRight());
			int loopCount = 0;

			// break the text into lines that fit the view width
			while (true) {
				Log.d("", "do while " + loopCount);

				// Only one leading space is removed per line, so a line can still start with
				// further spaces.
				if (tempstr.length() > 0 && tempstr.charAt(0) == ' ') {
					tempstr = tempstr.replaceFirst(" ", "");
				}
				loopCount++;

				int tcount = paint.breakText(tempstr, true, contentWidth, null);

				if (tcount > 0) {
					String shownStr = tempstr.substring(0, tcount);
					if (shownStr.contains("\n")) {
						int idx = shownStr.indexOf("\n");
						parseSb.append(shownStr.substring(0, idx));
						parseSb.append("\n");
						tempstr = tempstr.substring(idx + 1);
					} else {
						parseSb.append(shownStr);
						parseSb.append("\n");
						tempstr = tempstr.substring(tcount);
					}
				}
				if (tcount <= 0)
					break;

			}

		}

		return parseSb.toString();
	}

}
