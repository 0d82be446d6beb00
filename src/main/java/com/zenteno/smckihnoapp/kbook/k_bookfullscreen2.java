/*
 * Shows a full-screen page-curl book whose images are loaded for page number select_language+10,
 * with two images per leaf for the front and the mirrored back. Narration tracks for the same page
 * number are read from the database, and PageProvider.mp3position plays the track for a page
 * position. On completion, mp3position turns the view to the next page and calls itself again,
 * chaining through the book until the last page. book_position2 holds the opening page until the
 * first mp3position call resets it to 0. Back stops playback and returns the last position to the
 * caller as "position".
 */
package com.zenteno.smckihnoapp.kbook;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.zenteno.loader.ImageLoader;
import com.zenteno.smckihnoapp.R;
import com.zenteno.smckihnoapp.adapter.AppArtistInformationLoader;
import com.zenteno.smckihnoapp.adapter.DbAdapter;
import com.zenteno.smckihnoapp.data.AppArtistImageData;
import com.zenteno.smckihnoapp.data.RestoreSongData;

import java.util.ArrayList;

public class k_bookfullscreen2 extends Activity {
	public static int book_position2=0;
	CurlView k_bookfullscreen_curl;
	AppArtistInformationLoader appLoader;
	ArrayList<AppArtistImageData> imageData;
	ImageLoader appImageLoader;
	MediaPlayer mp3;
	ArrayList<RestoreSongData> mp3list;
	/**
	 * Position last handled by mp3position, possibly moved up by one; onBackPressed returns it.
	 */
	int mp3_position;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.k_bookfullscreen);
		
		Intent intent = getIntent();
		int curl_position = intent.getIntExtra("position", 0);
		// The page this screen opened on; the first mp3position compares against it and clears it.
		book_position2=curl_position;
		
		
		appLoader = new AppArtistInformationLoader(k_bookfullscreen2.this,
				k_main.APPID);
		
		imageData = appLoader.getImage(k_main.select_language+10);//10은 pagenumber 한국어일때는 10
		
		appImageLoader = new ImageLoader(k_bookfullscreen2.this, false);
		
		k_bookfullscreen_curl = (CurlView) findViewById(R.id.k_bookfullscreen_curl);
		k_bookfullscreen_curl.setPageProvider(new PageProvider());
		k_bookfullscreen_curl.setSizeChangedObserver(new SizeChangedObserver());
		// After a configuration change, the index from onRetainNonConfigurationInstance replaces
		// the intent's position, so rotation keeps the page.
		k_bookfullscreen_curl.setCurrentIndex(getLastNonConfigurationInstance() == null ? curl_position : (Integer) getLastNonConfigurationInstance());
		k_bookfullscreen_curl.setBackgroundColor(Color.parseColor("#f6c93b"));
		
		DbAdapter dbAdapter = new DbAdapter(k_bookfullscreen2.this);
		dbAdapter.open();
		dbAdapter.begin();
		// Tracks share the images' page number; page position plays entry position-1 of this list.
		mp3list = dbAdapter.getSongDataType(k_main.APPID, "page", String.valueOf(k_main.select_language+10));
		dbAdapter.close();
	}

	@Override
	public void onPause() {
		super.onPause();
		k_bookfullscreen_curl.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		k_bookfullscreen_curl.onResume();

	}

	@Override
	protected void onDestroy() {
		if(mp3!=null){
			mp3.stop();
			mp3.release();
			mp3= null;
		}
		super.onDestroy();
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		return k_bookfullscreen_curl.getCurrentIndex();
	}
	
	/**
	 * Bitmap provider.
	 */
	private class PageProvider implements CurlView.PageProvider {

		@Override
		public int getPageCount() {
			// Two images make one curl page, so 10 images give 5 pages; an odd last image is never
			// shown.
			return imageData.size()/2;
		}


		private Bitmap loadBitmap(int width, int height, int index) {
			Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			b.eraseColor(0xFFFFFFFF);
			Canvas c = new Canvas(b);
			// Back faces (odd indices) are drawn mirrored left to right about the bitmap centre.
			if (index%2 == 1) {
				c.scale(-1, 1, width/2, height/2);
			}
			// If no drawable can be made from the path, the face stays plain white.
			Drawable d = Drawable.createFromPath(imageData.get(index).imageURI);
			if (d != null) {
				d.setBounds(new Rect(0, 0, width - 0, height - 0));

				d.draw(c);
			}

			return b;
		}

		@Override
		public void updatePage(CurlPage page, int width, int height, int index) {
			// Only index is used: page 3 takes images 6 and 7, and the match happens once.
			for(int i=0; i<imageData.size();i++){
				if(index == i){
					Bitmap front = loadBitmap(width, height, index*2);
					Bitmap back = loadBitmap(width, height, index*2+1);
					page.setTexture(front, CurlPage.SIDE_FRONT);
					page.setTexture(back, CurlPage.SIDE_BACK);
				}
			}
			
		}

		@Override
		public void mp3position(int position) {
			Log.d("@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@","@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@ full"+book_position2);
			 Log.d("@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@","@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@ full2"+mp3_position);
			mp3_position=position;
			
			
			if(mp3!=null){
				mp3.stop();
				mp3.release();
				mp3= null;
			}
			
			// Nothing plays for position 0 or for imageData.size()/2, one past the last page; any
			// other position plays entry position-1.
			if(mp3_position>0){
				if(mp3_position == imageData.size()/2){
					if(mp3!=null){
						mp3.stop();
						mp3= null;
					}
				}else{
					// Only on the first call after opening: opened at 5 and called with 4, the
					// position becomes 5 and entry 4 plays.
					if(book_position2-mp3_position==1){
						mp3_position++;
					}
					mp3 = MediaPlayer.create(k_bookfullscreen2.this, Uri.parse(mp3list.get(mp3_position-1).getSongUri()));
					// create yields null when the track cannot be prepared; the call returns early
					// after resetting book_position2.
					if (mp3 == null) {
						book_position2 = 0;
						return;
					}
					mp3.start();
					
					mp3.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

						@Override
						public void onCompletion(MediaPlayer mp) {
							// With 6 images there are pages 0 to 2: page 1 finishing turns the
							// view to 2 and plays it, and page 2 finishing stops playback.
							if(mp3_position==imageData.size()/2-1){
								mp3.stop();
								mp3.release();
								mp3=null;
							}else{
								k_bookfullscreen_curl.setCurrentIndex(mp3_position+1);
								mp3_position= mp3_position+1;
								mp3position(mp3_position);
								
							}
							
							
						}
					});
				}
				
			}else{
				if(mp3!=null){
					mp3.stop();
					mp3= null;
				}
			}
			// Reset after each call, so the one-page adjustment applies only once per opening.
			book_position2 = 0;
		}

	}

	/**
	 * CurlView size changed observer.
	 */
	private class SizeChangedObserver implements CurlView.SizeChangedObserver {
		@Override
		public void onSizeChanged(int w, int h) {
			// Wider than tall shows two pages side by side; otherwise one page.
			if (w > h) {
				k_bookfullscreen_curl.setViewMode(CurlView.SHOW_TWO_PAGES);
			} else {
				k_bookfullscreen_curl.setViewMode(CurlView.SHOW_ONE_PAGE);
			}
			
		}
	}
	@Override
	public void onBackPressed() {
		if(mp3!=null){
			mp3.stop();
			mp3.release();
			mp3= null;
		}
		  Intent backintent = new Intent();
		  // Returns the last played or requested page under "position", for example so the caller
		  // can reopen at it.
		  backintent.putExtra("position", mp3_position);

		  setResult(RESULT_OK, backintent);
		
		 
		
		Log.d("@@@@@@@@@@@@@@@@@","@@@@@@@@@@@@@@@@@@@@@@ backpress = "+ mp3_position);
		  finish();
	}
}
