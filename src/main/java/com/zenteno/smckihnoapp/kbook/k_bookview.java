/*
 * Shows a book as page-curl pages and can play a sound track for each page. onCreate loads the
 * page images and the "page" song list, both keyed by k_main.select_language + 10. PageProvider
 * gives the CurlView two images per page, one for the front and one for the back. The CurlView
 * reports page changes through mp3position, which stops the current player, starts the track for
 * the new page and turns to the next page when that track ends. The full-screen button opens
 * k_bookfullscreen. Its returned page index sets the curl position and is kept in full_position
 * for the next mp3position call.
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
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenteno.loader.ImageLoader;
import com.zenteno.smckihnoapp.R;
import com.zenteno.smckihnoapp.adapter.AppArtistInformationLoader;
import com.zenteno.smckihnoapp.adapter.DbAdapter;
import com.zenteno.smckihnoapp.data.AppArtistImageData;
import com.zenteno.smckihnoapp.data.RestoreSongData;

import java.util.ArrayList;

public class k_bookview extends Activity implements View.OnClickListener{
	
	/**
	 * Static, and replaced on each onCreate with a loader for the current k_main.APPID.
	 */
	public static AppArtistInformationLoader appLoader;
	
	CurlView k_bookview_curl;
	TextView k_bookview_page;
	ImageView bookview_full, bookview_audio, k_bookview_bg;
	
	private static final int full_activity = 1201;
	boolean mp3_false;
	/**
	 * Set to the page index by mp3position. The track for page p is mp3list.get(p - 1), so page 0
	 * gets no track this way.
	 */
	private int mp3_position = 0;
	private int book_position = 0;
	/**
	 * Inverted flag: false, the default, means sound is on; true means the user switched it off.
	 */
	boolean audio = false;
	/**
	 * Page index returned by k_bookfullscreen. It is -2 until a result arrives; the next
	 * mp3position compares it with mp3_position to pick the next track and sets it back to -2.
	 */
	public static int full_position = -2;

	/**
	 * Holds two images per curl page: image 2i is the front of page i and image 2i+1 is the back.
	 */
	public static ArrayList<AppArtistImageData> imageData;
	public static ArrayList<RestoreSongData> mp3list;
	public static ImageLoader appImageLoader;
	MediaPlayer mp3;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.k_bookview);
		
		appLoader = new AppArtistInformationLoader(this, k_main.APPID);
		imageData = appLoader.getImage(k_main.select_language + 10);
		appImageLoader = new ImageLoader(this, false);
		
		k_bookview_curl = (CurlView) findViewById(R.id.k_bookview_curl);
		k_bookview_curl.setPageProvider(new PageProvider());
		k_bookview_curl.setSizeChangedObserver(new SizeChangedObserver());
		// After a configuration change, resumes at the page index returned by
		// onRetainNonConfigurationInstance. A fresh start opens at page 0.
		k_bookview_curl.setCurrentIndex(getLastNonConfigurationInstance() == null ? 0 : (Integer) getLastNonConfigurationInstance());
		k_bookview_curl.setBackgroundColor(Color.parseColor("#f6c93b"));
		
		bookview_audio = (ImageView) findViewById(R.id.bookview_audio);
		bookview_audio.setOnClickListener(this);
		bookview_full = (ImageView) findViewById(R.id.bookview_full);
		bookview_full.setOnClickListener(this);
		k_bookview_bg = (ImageView) findViewById(R.id.k_bookview_bg);
		
		// The two background images are loaded only when their URIs are set.
		if(k_main.appBGURI3!=null && !k_main.appBGURI3.equals("")){
			appImageLoader.DisplayImage(k_main.appBGURI3, k_bookview_bg);
		}
		
		if(k_main.appBGURI4!=null && !k_main.appBGURI4.equals("")){
			appImageLoader.DisplayImage(k_main.appBGURI4, bookview_full);
		}
		
		/**mp3 select song*/
		DbAdapter mDbOpenHelper = new DbAdapter(this);
		mDbOpenHelper.open();
		mDbOpenHelper.begin();
		
		// Page tracks for the same language key as the images, so list entry i belongs to page i +
		// 1.
		mp3list = mDbOpenHelper.getSongDataType(k_main.APPID, "page", String.valueOf(k_main.select_language + 10));

		mDbOpenHelper.close();
		
		if(mp3!=null){
			mp3.stop();
			mp3 = null;
		}
		
	}
	
	@Override
	public void onPause() {
		super.onPause();
		k_bookview_curl.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		k_bookview_curl.onResume();
		
	}
	
	@Override
	public void onBackPressed(){
		// Stops and releases the player before finishing, so sound does not continue after the
		// screen closes.
		if(mp3!=null){
			mp3.stop();
			mp3.release();
			mp3 = null;
		}
		finish();
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		if(mp3!=null){
			mp3.stop();
			mp3.release();
			mp3 = null;
		}
	}
	

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Boxed into an Integer that onCreate casts back when the activity is recreated.
        final int pageIndex = k_bookview_curl.getCurrentIndex();
		return pageIndex;
    }
    
    

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.bookview_full:
			// Playback stops before the full-screen page opens; the current page goes with it as
			// the position extra.
			if(mp3!=null){
				mp3.stop();
				mp3.release();
				mp3 = null;
			}
			Log.d("@@@@@@@@@@@@@@@@@", "@@@@@@@@@@@@@@@@@@@@@@ fullpos = " + book_position);
			Intent full = new Intent(k_bookview.this, k_bookfullscreen.class);
			full.putExtra("position", book_position);
			full.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			full.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivityForResult(full,full_activity);
			break;
			
		case R.id.bookview_audio:
			// The first tap, while audio is false, turns sound off.
			if(!audio){
				// Switching sound off stops any playback that is running.
				if(mp3!=null){
					mp3.stop();
					mp3.release();
					mp3 = null;
				}
				bookview_audio.setImageBitmap(null);
				bookview_audio.setBackgroundResource(R.drawable.k_audio_off);
				audio = true;
			}else{
				// Turning sound on replays the current page's track; page 3, for example, plays
				// mp3list.get(2). Unlike mp3position, no completion listener is set here, so the
				// page does not turn when this track ends.
				if(mp3_position > 0){
					mp3 = MediaPlayer.create(k_bookview.this, Uri.parse(mp3list.get(mp3_position-1).getSongUri()));
					if (mp3 != null) {
						mp3.start();
					}
				}
				bookview_audio.setBackgroundResource(R.drawable.k_audio_on);
				audio = false;
			}
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK result that carries data is used, and a missing position reads as 0.
		// The value stays in full_position until the next mp3position call reads it.
		if (resultCode == RESULT_OK && data != null) {
			full_position = data.getIntExtra("position", 0);
			if(mp3!=null){
				mp3.stop();
				mp3.release();
				mp3 = null;
			}
			k_bookview_curl.setCurrentIndex(full_position);
		}

	}
	
    /** CurlView size changed observer. */
    private class SizeChangedObserver implements CurlView.SizeChangedObserver {
        @Override
        public void onSizeChanged(final int w, final int h) {
            // two pages (landscape), one page (portrait)
            if (w > h) {
            	k_bookview_curl.setViewMode(CurlView.SHOW_TWO_PAGES);
            } else {
            	k_bookview_curl.setViewMode(CurlView.SHOW_ONE_PAGE);
            }
        }

    }
   
	/** Page bitmap provider for the CurlView. */
	private class PageProvider implements CurlView.PageProvider {

		@Override
		public int getPageCount() {
			// Integer division: 7 images give 3 pages, and the seventh image is never shown.
			return imageData.size() / 2;
		}

        private Bitmap loadBitmap(final int width, final int height, final int index) {
            Bitmap b = Bitmap.createBitmap( width, height, Bitmap.Config.ARGB_8888 );
            // A white fill shows through when the image fails to load or has transparent areas.
            b.eraseColor(0xFFFFFFFF);
            Canvas c = new Canvas(b);
            
            // 홀수 index는 좌우로 뒤집어서 그림
            if (index % 2 == 1) {
            	c.scale(-1f, 1f, width / 2, height / 2);
            }
    		
            // Loaded from a file path. A null drawable leaves the page plain white.
            Drawable d = Drawable.createFromPath(imageData.get(index).imageURI);
            int margin = 0;
            int hmargin = 0;
            if (d != null) {
                // With both margins 0, the image is stretched to the whole bitmap without keeping
                // its aspect ratio.
                d.setBounds(new Rect(margin, hmargin, width - margin, height - hmargin));
                d.draw(c);
            }
            
            return b;
        }
		
        /**페이지의 앞면(1)과 뒷면(2) bitmap을 로딩*/
		@Override
		public void updatePage(CurlPage page, int width, int height, int index) {
			// The body runs only when index is below imageData.size(). Page 2, for example, uses
			// images 4 and 5.
			for(int i = 0; i < imageData.size(); i++){
				if(index == i){
				int imageIndex = index * 2;
                Bitmap front = loadBitmap(width, height, imageIndex);
                Bitmap back = loadBitmap(width, height, imageIndex+1);
                page.setTexture(front, CurlPage.SIDE_FRONT);
                page.setTexture(back, CurlPage.SIDE_BACK);
				}
			}
		}

		@Override
		public void mp3position(int position) {
			// Both fields follow the page the CurlView reports; book_position is what the
			// full-screen button sends.
			mp3_position = position;
			book_position = position;
			Log.d("@@@@@@@@@@@@@@@@@", "@@@@@@@@@@@@@@@@@@@@@@ backpress3 = " + full_position);
			Log.d("@@@@@@@@@@@@@@@@@", "@@@@@@@@@@@@@@@@@@@@@@ backpress4 = " + mp3_position);
			
			//interface mp3position을 override해서 mp3play 시키는 부분
			if (mp3 != null) {//mp3 대기 또는 재생되고 있다면 stop 먼저 시킴
				mp3.stop();
				mp3.release();
				mp3 = null;
				}
			//audio.. true일 때 mp3 off / false일 때 mp3 on상태
			if(audio==false){
				//mp3_position 값이 0이면 곡이 없는 값
				if (mp3_position > 0) {
					if (mp3_position == (imageData.size() / 2)) { // 마지막 페이지면 mp3 삭제

						if (mp3 != null) {
							mp3.stop();
							mp3 = null;
						}
					} else {
					//full_position이 한 페이지 앞서 있으면 다음 곡으로 계산
					if(full_position- mp3_position==1){ 
						// Example: returning from full screen at page 4 while mp3_position is 3
						// moves it to 4, which plays mp3list.get(3).
						mp3_position++;
					}
					// mp3list must have at least mp3_position entries for this lookup.
					mp3 = MediaPlayer.create(k_bookview.this, Uri.parse(mp3list.get(mp3_position-1).getSongUri()));
					// MediaPlayer.create returns null when the track cannot be prepared.
					// full_position is reset here because this return skips the reset at the end
					// of the method.
					if (mp3 == null) {
						full_position = -2;
						return;
					}
					mp3.start();
					mp3.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
					{
						@Override
						public void onCompletion(MediaPlayer arg0)
						{
							if (mp3_position == (imageData.size() / 2) - 1) { // 마지막 페이지면 mp3 삭제
								mp3.stop();
								mp3.release();
								mp3 = null;
							} else {
								
								// Turns to the next page and plays its track. When page 2's track
								// ends, the view moves to page 3 and mp3list.get(2) starts.
								k_bookview_curl.setCurrentIndex(mp3_position+1);
								mp3_position++;
								mp3position(mp3_position);
							}
						}
					});
					}
				}else{
					if (mp3 != null) {
						mp3.stop();
						mp3 = null;
								}
					// At position 0, a track plays only after returning from full screen at
					// position 1. Completion then goes to curl index 0+2 = 2 and continues with
					// position 2.
					if (full_position == 1) {//1편일때
						mp3 = MediaPlayer.create(k_bookview.this, Uri.parse(mp3list.get(full_position-1).getSongUri()));
						if (mp3 == null) {
							full_position = -2;
							return;
						}
						mp3.start();
						mp3.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
						{
							@Override
							public void onCompletion(MediaPlayer arg0)
							{
								
								k_bookview_curl.setCurrentIndex(mp3_position+2);
								mp3_position += 2;
								mp3position(mp3_position);
							}
						});
					}
				}
			}else{
				// With sound off, any player still set is stopped and nothing new starts.
				if(mp3!=null){
					mp3.stop();
					mp3 = null;
				}
			}
			// Resets the value so a full-screen result is applied to only one page change.
			full_position = -2;
		}
	}
	
}
