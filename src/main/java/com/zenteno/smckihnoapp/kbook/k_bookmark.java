/*
 * Runs a page-curl picture book with audio for each page, tab shortcuts to fixed pages, a
 * fullscreen view and a sound toggle. onCreate loads the page images (two per page, front and
 * back) and the tab, side and background images, sets up the CurlView with PageProvider, and loads
 * the "page" songs from the database. PageProvider.mp3position drives playback: it releases the
 * current player, plays the song for the given page and, when the song ends, turns the page and
 * calls itself again. The tab clicks and its own completion listeners call mp3position here. The
 * fields mp3, mp3_position and audio are shared by all of these, and full_position_mark and
 * fullvalue carry state across the fullscreen round trip.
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
import android.widget.LinearLayout;

import com.zenteno.loader.ImageLoader;
import com.zenteno.smckihnoapp.R;
import com.zenteno.smckihnoapp.adapter.AppArtistInformationLoader;
import com.zenteno.smckihnoapp.adapter.DbAdapter;
import com.zenteno.smckihnoapp.data.AppArtistImageData;
import com.zenteno.smckihnoapp.data.RestoreSongData;

import java.util.ArrayList;

public class k_bookmark extends Activity implements View.OnClickListener{

	CurlView k_bookmark_curl;
	ImageView img_bookmark_bg, bookmark_audio, bookmark_full;
	LinearLayout tab_bg1, tab_bg2, tab_bg3, tab_bg4;
	ImageView k_bookmark_leftbg, k_bookmark_img1, k_bookmark_img2,k_bookmark_img3,k_bookmark_img4;
	ArrayList<AppArtistImageData> bookmarkimg, bookmarkbg, bookmarkleftimg;
	AppArtistInformationLoader appLoader;
	ImageLoader appImageLoader;
	/**
	 * Holds two images per page, front then back, so the page count is half its size.
	 */
	ArrayList<AppArtistImageData> imageData;
	
	/**
	 * True means the sound is off; mp3position then plays nothing.
	 */
	boolean audio = false;
	/**
	 * The last position given to mp3position, sent as the "position" extra to the fullscreen
	 * screen.
	 */
	private int book_position = 0;
	/**
	 * Static, so it outlives this instance. It is -2 until the fullscreen screen returns a
	 * position, and 0 if the result lacks one; the next mp3position uses it and sets it back to -2.
	 */
	public static int full_position_mark  = -2;
	public static boolean fullvalue;
	
	/**
	 * Page number counted from 1 for audio: page p plays mp3list entry p-1, and page 0 has no song
	 * of its own.
	 */
	private int mp3_position = 0;
	/**
	 * At most one player is kept; each path stops and releases it before a new one is made.
	 */
	MediaPlayer mp3;
	ArrayList<RestoreSongData> mp3list;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.k_bookmark);


		appLoader = new AppArtistInformationLoader(k_bookmark.this, k_main.APPID);
		// The type code select_language+10 is the same value used for the song query below, so
		// images and songs follow the same language.
		imageData = appLoader.getImage(k_main.select_language+10);
		appImageLoader = new ImageLoader(k_bookmark.this,false);

	
		k_bookmark_curl = (CurlView) findViewById(R.id.k_bookmark_curl);
		k_bookmark_curl.setPageProvider(new PageProvider());
		k_bookmark_curl.setSizeChangedObserver(new SizeChangedObserver());
		// After a configuration change the page saved by onRetainNonConfigurationInstance is
		// restored; on a fresh start it opens at page 0.
		k_bookmark_curl.setCurrentIndex(getLastNonConfigurationInstance() == null ? 0 : (Integer) getLastNonConfigurationInstance());
		k_bookmark_curl.setBackgroundColor(Color.parseColor("#f6c93b"));

		bookmark_audio = (ImageView) findViewById(R.id.bookmark_audio);

		tab_bg1 = (LinearLayout) findViewById(R.id.tab_bg1);
		tab_bg2 = (LinearLayout) findViewById(R.id.tab_bg2);
		tab_bg3 = (LinearLayout) findViewById(R.id.tab_bg3);
		tab_bg4 = (LinearLayout) findViewById(R.id.tab_bg4);
		tab_bg1.setSelected(false);
		tab_bg2.setSelected(false);
		tab_bg3.setSelected(false);
		tab_bg4.setSelected(false);
		bookmark_full = (ImageView) findViewById(R.id.bookmark_full);

		k_bookmark_leftbg = (ImageView) findViewById(R.id.k_bookmark_leftbg);
		k_bookmark_img1 = (ImageView) findViewById(R.id.k_bookmark_img1);
		k_bookmark_img2 = (ImageView) findViewById(R.id.k_bookmark_img2);
		k_bookmark_img3 = (ImageView) findViewById(R.id.k_bookmark_img3);
		k_bookmark_img4 = (ImageView) findViewById(R.id.k_bookmark_img4);

		img_bookmark_bg = (ImageView) findViewById(R.id.img_bookmark_bg);

		// Each image set comes from its own loader with a different type code; the tab set must
		// have at least four entries, and the background set is indexed by language.
		bookmarkimg = new AppArtistInformationLoader(k_bookmark.this, k_main.APPID).getImage(5);
		appImageLoader.DisplayImage(bookmarkimg.get(0).imageURI,k_bookmark_img1);
		appImageLoader.DisplayImage(bookmarkimg.get(1).imageURI,k_bookmark_img2);
		appImageLoader.DisplayImage(bookmarkimg.get(2).imageURI,k_bookmark_img3);
		appImageLoader.DisplayImage(bookmarkimg.get(3).imageURI,k_bookmark_img4);

		bookmarkleftimg = new AppArtistInformationLoader(k_bookmark.this, k_main.APPID).getImage(15);
		appImageLoader.DisplayImage(bookmarkleftimg.get(0).imageURI, k_bookmark_leftbg);



		bookmarkbg = new AppArtistInformationLoader(k_bookmark.this, k_main.APPID).getImage(9);
		appImageLoader.DisplayImage(bookmarkbg.get(k_main.select_language).imageURI, img_bookmark_bg);
		
		// The fullscreen button image is set only when that background URI is non-empty.
		if (k_main.appBGURI4 != null && !k_main.appBGURI4.equals("")) {
			k_main.appImageLoader.DisplayImage(k_main.appBGURI4, bookmark_full);
		}

		bookmark_audio.setOnClickListener(k_bookmark.this);
		tab_bg1.setOnClickListener(k_bookmark.this);
		tab_bg2.setOnClickListener(k_bookmark.this);
		tab_bg3.setOnClickListener(k_bookmark.this);
		tab_bg4.setOnClickListener(k_bookmark.this);
		bookmark_full.setOnClickListener(k_bookmark.this);


		DbAdapter db= new DbAdapter(k_bookmark.this);
		db.open();
		db.begin();
		mp3list = db.getSongDataType(k_main.APPID,"page",String.valueOf(k_main.select_language+10));
		

		db.close();
		// The player for the first song is created and at once released, so the screen starts with
		// no audio; this still needs mp3list to have at least one entry.
		mp3 = MediaPlayer.create(k_bookmark.this, Uri.parse(mp3list.get(mp3_position).getSongUri()));
		if(mp3 != null)
		{
			mp3.stop();
			mp3.release();
			mp3 = null;
		}
	}
	

	@Override
	public void onPause() {
		super.onPause();
		// The curl view is paused and resumed along with the activity.
		k_bookmark_curl.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		k_bookmark_curl.onResume();
	}

	@Override
	public void onBackPressed() {
		finish();
		// The player is released after finish() so audio stops as the screen closes.
		if(mp3 != null)
		{
			mp3.stop();
			mp3.release();
			mp3 = null;
		}
	}



	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mp3 != null) {
			mp3.stop();
			mp3.release();
			mp3 = null;
		}
	}


	@Override
	public Object onRetainNonConfigurationInstance() {
		// Passed back into onCreate through getLastNonConfigurationInstance.
		return k_bookmark_curl.getCurrentIndex();
	}
	
	private class SizeChangedObserver implements CurlView.SizeChangedObserver {
		@Override
		public void onSizeChanged(int w, int h) {
			// Two pages in landscape, one page in portrait
			if (w > h) {
				k_bookmark_curl.setViewMode(CurlView.SHOW_TWO_PAGES);
			} else {
				k_bookmark_curl.setViewMode(CurlView.SHOW_ONE_PAGE);
			}
		}
	}
	
	

	private class PageProvider implements CurlView.PageProvider {


		public PageProvider() {
			super();
		}

		@Override
		public int getPageCount() {
			
			// For example, 20 images give 10 pages.
			return imageData.size()/ 2;	
		}
		
		private Bitmap loadBitmap(int width, int height, int index) {
			// The page starts white, so a page whose image file cannot be read stays blank white.
			Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			b.eraseColor(0xFFFFFFFF);
			Canvas c = new Canvas(b);

			// Back sides are mirrored so they read correctly when the page is turned
			if (index % 2 == 1) {
				c.scale(-1f, 1f, width / 2, height / 2);
			}
			
			

			// createFromPath returns null when the file cannot be decoded, and then nothing is
			// drawn.
			Drawable d = Drawable.createFromPath(imageData.get(index).imageURI);

			Rect r = new Rect(0, 0, width - 0, height - 0);

			if (d != null) {
				d.setBounds(r);
				d.draw(c);
			}

			return b;
		}

		@Override
		public void updatePage(CurlPage page, int width, int height, int index) {

			// The loop only matches when index is below imageData.size(); page 3 then uses images
			// 6 and 7 for front and back.
			for (int i=0; i<imageData.size(); i++) {
				if(index==i){
					int imageIndex = index*2;
					Bitmap front = loadBitmap(width, height, imageIndex);
					Bitmap back = loadBitmap(width, height, imageIndex+1);
					
					page.setTexture(front, CurlPage.SIDE_FRONT);
					page.setTexture(back, CurlPage.SIDE_BACK);
					
				}
			}

		}
		
		
		

		@Override
		public void mp3position( int position) {
			mp3_position = position;
			
		
			book_position = position;
			if(mp3 != null)
			{
				mp3.stop();
				mp3.release();
				mp3 = null;
			}
			if(!audio)
			{
				if(mp3_position >0)
				{
					if (mp3_position == imageData.size()/2) {
						
					
							if(mp3 != null)
							{
								mp3.stop();
								mp3 = null;
							}

						
					}
					else
					{
						// A returned fullscreen position one ahead of the page moves playback one
						// page forward before the song is chosen.
						if (full_position_mark-mp3_position==1) {
							mp3_position += 1;
						}
							
						mp3 = MediaPlayer.create(k_bookmark.this, Uri.parse(mp3list.get(mp3_position-1).getSongUri()));
						// create returns null when the audio cannot be opened; the mark is reset
						// here because the return skips the reset at the end.
						if (mp3 == null) {
							full_position_mark = -2;
							return;
						}
						mp3.start();
						
						// When a page's audio ends, turn to the next page and play its audio
						mp3.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

							@Override
							public void onCompletion(MediaPlayer mp) {
								
								

								// With 10 pages, the song ending on page 9 stops playback; on
								// earlier pages the view turns to the next page and the chain
								// continues through mp3position.
								if (mp3_position == (imageData.size()/2)-1) {

									
										mp3.stop();
										mp3.release();
										mp3 = null;
										
									

								}
								else
								{
									k_bookmark_curl.setCurrentIndex(mp3_position+1);
									
									mp3_position += 1;
									
									mp3position(mp3_position);
								}
							}
						});
						
					}
				}
				else{
						if(mp3 != null)
						{
							mp3.stop();
							mp3 = null;
						}
					// Page 0 with a returned mark of 1 plays the first song, and its completion
					// jumps two pages ahead, from 0 to 2.
					if(full_position_mark==1){
						mp3 = MediaPlayer.create(k_bookmark.this, Uri.parse(mp3list.get(full_position_mark-1).getSongUri()));
						if (mp3 == null) {
							full_position_mark = -2;
							return;
						}
						mp3.start();
						mp3.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

							@Override
							public void onCompletion(MediaPlayer mp) {

									k_bookmark_curl.setCurrentIndex(mp3_position+2);
									
									
									mp3_position += 2;
									
									mp3position(mp3_position);
								}
							
						});
					}
				}
			}
			else{
				if(mp3 != null)
				{
					mp3.stop();
					mp3 = null;
				}
			}
			// The mark is cleared after every call, so a fullscreen result affects only the next
			// one.
			full_position_mark = -2;



		}

	}


	@Override
	public void onClick(View v) {

		// Each tab jumps to a fixed page (1, 7, 12 or 16), marks itself with the k_round2
		// background, releases the player and starts that page's audio. A new PageProvider works
		// on the same activity fields, so it acts like the one held by the view.
		switch (v.getId()) {
		case R.id.tab_bg1:

			tab_bg1.setSelected(true);
			fullvalue = true;
			tab_bg1.setBackgroundResource(R.drawable.k_round2);
			tab_bg2.setBackgroundResource(R.drawable.k_round1);
			tab_bg3.setBackgroundResource(R.drawable.k_round1);
			tab_bg4.setBackgroundResource(R.drawable.k_round1);
			k_bookmark_curl.setCurrentIndex(1);
			k_bookmark_curl.setCurrentIndex(1);

			if (mp3 != null) {
				mp3.stop();
				mp3.release();
				mp3 =null;
			}
			new PageProvider().mp3position(k_bookmark_curl.getCurrentIndex());
			break;

		case R.id.tab_bg2:
			tab_bg2.setSelected(true);
			fullvalue = true;
			tab_bg1.setBackgroundResource(R.drawable.k_round1);
			tab_bg2.setBackgroundResource(R.drawable.k_round2);
			tab_bg3.setBackgroundResource(R.drawable.k_round1);
			tab_bg4.setBackgroundResource(R.drawable.k_round1);
			k_bookmark_curl.setCurrentIndex(7);

			if (mp3 != null) {
				mp3.stop();
				mp3.release();
				mp3 =null;
			}
			new PageProvider().mp3position(k_bookmark_curl.getCurrentIndex());
			break;

		case R.id.tab_bg3:
			tab_bg3.setSelected(true);
			fullvalue = true;
			tab_bg1.setBackgroundResource(R.drawable.k_round1);
			tab_bg2.setBackgroundResource(R.drawable.k_round1);
			tab_bg3.setBackgroundResource(R.drawable.k_round2);
			tab_bg4.setBackgroundResource(R.drawable.k_round1);
			k_bookmark_curl.setCurrentIndex(12);

			if (mp3 != null) {
				mp3.stop();
				mp3.release();
				mp3 =null;
			}
			new PageProvider().mp3position(k_bookmark_curl.getCurrentIndex());
			break;

		case R.id.tab_bg4:
			tab_bg4.setSelected(true);
			fullvalue = true;
			tab_bg1.setBackgroundResource(R.drawable.k_round1);
			tab_bg2.setBackgroundResource(R.drawable.k_round1);
			tab_bg3.setBackgroundResource(R.drawable.k_round1);
			tab_bg4.setBackgroundResource(R.drawable.k_round2);

			k_bookmark_curl.setCurrentIndex(16);

			if (mp3 != null) {
				mp3.stop();
				mp3.release();
				mp3 =null;
			}
			new PageProvider().mp3position(k_bookmark_curl.getCurrentIndex());
			break;


		// Audio is released before k_bookfullscreen2 opens with book_position under request code
		// 2; its result comes back in onActivityResult.
		case R.id.bookmark_full:
			if(mp3 != null)
			{
				mp3.stop();
				mp3.release();
				mp3 = null;
			}
				
			if (fullvalue) {
				Log.d("@@@@@@@@@@@@@@@@@", "@@@@@@@@@@@@@@@@@@@@@@ fullpos2 = "+book_position);
						Intent i = new Intent(k_bookmark.this, k_bookfullscreen2.class);
						i.putExtra("position", book_position);
						i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						startActivityForResult(i, 2);

				
			}else{
				Log.d("@@@@@@@@@@@@@@@@@", "@@@@@@@@@@@@@@@@@@@@@@ fullpos = "+book_position);
						Intent i = new Intent(k_bookmark.this, k_bookfullscreen2.class);
						i.putExtra("position", book_position);
						i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						startActivityForResult(i, 2);

				
			}
				
			break;

		case R.id.bookmark_audio:
			// Turning sound off releases the player; turning it on restarts the current page's
			// song from the beginning, but only on pages above 0.
			if (!audio) {
				if(mp3 != null)
				{
					mp3.stop();
					mp3.release();
					mp3 = null;
				}

				bookmark_audio.setImageBitmap(null);
				bookmark_audio.setBackgroundResource(R.drawable.k_audio_off);
				audio = true;
			}
			else
			{
				if(mp3_position >0)
				{
					mp3 = MediaPlayer.create(k_bookmark.this, Uri.parse(mp3list.get(mp3_position-1).getSongUri()));
					if (mp3 != null) {
						mp3.start();
					}
				}

				bookmark_audio.setBackgroundResource(R.drawable.k_audio_on);

				audio = false;
			}
			break;
			
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only a RESULT_OK result with data is used; a missing "position" extra gives 0. The
		// returned page becomes current, and the next mp3position call reads the mark.
		if(resultCode == Activity.RESULT_OK)
		{
			if(data != null)
			{
				full_position_mark = data.getIntExtra("position", 0);
				
				if(mp3 != null)
				{
					mp3.stop();
					mp3.release();
					mp3 = null;
				}

				k_bookmark_curl.setCurrentIndex(full_position_mark);
				fullvalue = false;
			}
		}
	}
}
