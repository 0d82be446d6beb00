/*
 * Drives the k-book screens under Robolectric with native graphics. Each test installs the k-book
 * card through Cards, opens k_main, clicks a menu item and builds the activity that click started.
 * Every narration is given a one-second length, so advancing the main looper's clock can finish a
 * page's audio. Pages are turned by synthetic swipes on the curl views. Each step checks the page
 * index together with the narration file loaded into the activity's mp3 player.
 */
package com.zenteno.smckihnoapp.kbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenteno.smckihnoapp.Cards;
import com.zenteno.smckihnoapp.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KBookTest {

	/**
	 * Runs before each test. The provider ignores its data source, so every page's narration
	 * reports 1000 ms of duration and no preparation delay.
	 */
	@Before
	public void narrationLastsOneSecond() {
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	/** Opens the k-book from its card, then the screen that the k_main menu item opens. */
	static <T extends Activity> ActivityController<T> open(int id) throws Exception {
		k_main k = Cards.open(Cards.install(Cards.KBOOK));
		k.findViewById(id).performClick();
		// The click only records the start request. The next started intent names the class to
		// build, and setup takes it through create, start and resume.
		Intent next = shadowOf(k).getNextStartedActivity();
		ActivityController<T> c = Robolectric.buildActivity((Class<T>) Class.forName(next.getComponent().getClassName()), next).setup();
		// Idling the main looper runs the work posted during setup, so the screen has finished
		// loading before the caller inspects it.
		shadowOf(Looper.getMainLooper()).idle();
		return c;
	}

	/** The narration file of page audio id. */
	static DataSource page(int id) {
		// Narration files are named <id>.cp3 in the app's external music folder. The expected
		// source is built from that path so assertEquals can match it against the player's data
		// source.
		File music = RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_MUSIC);
		return DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(new File(music, id + ".cp3").getPath()));
	}

	static DataSource playing(MediaPlayer mp) {
		return shadowOf(mp).getDataSource();
	}

	/**
	 * Sends a down at x 150 and an up dx pixels away 10 ms later, both at y 100. As the index
	 * checks show, a negative dx turns forward and a positive one turns back.
	 */
	static void swipe(View curl, int dx) {
		curl.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 150, 100, 0));
		curl.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 150 + dx, 100, 0));
	}

	@Test
	public void bookReadsItsPagesAloud() throws Exception {
		ActivityController<k_bookview> c = open(R.id.k_main_bookview);
		k_bookview v = c.get();
		CurlView curl = v.findViewById(R.id.k_bookview_curl);
		assertNull(v.mp3);
		swipe(curl, -100);
		assertEquals(1, curl.getCurrentIndex());
		assertEquals(page(4401), playing(v.mp3));
		// Advancing the clock by the 1000 ms narration length ends page 1's audio. The book then
		// turns to page 2 by itself and loads 4402.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals(2, curl.getCurrentIndex());
		assertEquals(page(4402), playing(v.mp3));
		// The audio button toggles narration. Turning it off leaves mp3 null, and turning it on
		// again restarts the current page's file.
		v.findViewById(R.id.bookview_audio).performClick();
		assertNull(v.mp3);
		v.findViewById(R.id.bookview_audio).performClick();
		assertEquals(page(4402), playing(v.mp3));
		v.findViewById(R.id.bookview_full).performClick();
		Intent fullIntent = shadowOf(v).getNextStartedActivity();
		// Fullscreen opens on the same page with the same narration, and its swipes turn its own
		// curl view.
		ActivityController<k_bookfullscreen> fc = Robolectric.buildActivity(k_bookfullscreen.class, fullIntent).setup();
		shadowOf(Looper.getMainLooper()).idle();
		k_bookfullscreen full = fc.get();
		assertEquals(page(4402), playing(full.mp3));
		View fullCurl = full.findViewById(R.id.k_bookfullscreen_curl);
		swipe(fullCurl, 100);
		assertEquals(page(4401), playing(full.mp3));
		swipe(fullCurl, -100);
		swipe(fullCurl, -100);
		assertEquals(page(4403), playing(full.mp3));
		// The return from fullscreen is done by hand: pause the book, back out of fullscreen,
		// deliver its result intent, then resume. After this the book shows page 3, where
		// fullscreen ended.
		c.pause();
		full.onBackPressed();
		shadowOf(v).receiveResult(fullIntent, Activity.RESULT_OK, shadowOf(full).getResultIntent());
		c.resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, curl.getCurrentIndex());
		assertEquals(page(4403), playing(v.mp3));
		swipe(curl, 100);
		assertEquals(2, curl.getCurrentIndex());
		assertEquals(page(4402), playing(v.mp3));
		swipe(curl, -100);
		assertEquals(3, curl.getCurrentIndex());
		assertEquals(page(4403), playing(v.mp3));
		// The page index survives recreating the activity.
		c.recreate();
		assertEquals(3, ((CurlView) c.get().findViewById(R.id.k_bookview_curl)).getCurrentIndex());
	}

	@Test
	public void bookmarkTabOpensItsPageWithItsNarration() throws Exception {
		k_bookmark b = KBookTest.<k_bookmark>open(R.id.k_main_bookmark).get();
		CurlView curl = b.findViewById(R.id.k_bookmark_curl);
		// The swipe moves the book off its first page before the tab is pressed. Tab 2 then jumps
		// to page 7, plays 4407 and switches its background to k_round2.
		swipe(curl, -100);
		b.findViewById(R.id.tab_bg2).performClick();
		assertEquals(7, curl.getCurrentIndex());
		assertEquals(page(4407), playing(b.mp3));
		assertEquals(R.drawable.k_round2, shadowOf(b.findViewById(R.id.tab_bg2).getBackground()).getCreatedFromResId());
		b.findViewById(R.id.bookmark_full).performClick();
		// Fullscreen is started with the bookmark's page as its position extra.
		assertEquals(7, shadowOf(b).getNextStartedActivity().getIntExtra("position", -1));
	}

	@Test
	public void bookInfoAndPhotos() throws Exception {
		k_bookinfo info = KBookTest.<k_bookinfo>open(R.id.k_main_bookinfo).get();
		assertEquals("그림책", ((TextView) info.findViewById(R.id.k_bookname)).getText().toString());
		// The test delivers window focus itself, then polls for up to 5 s until the info text has
		// its expected beginning.
		info.onWindowFocusChanged(true);
		assertTrue(Cards.waitFor(() -> ((TextView) info.findViewById(R.id.k_bookInfo)).getText().toString().startsWith("열일곱"), 5000));
		assertNotNull(((ImageView) info.findViewById(R.id.k_bookposter)).getDrawable());
		k_main k = Cards.open(Cards.install(Cards.KBOOK));
		k.findViewById(R.id.k_main_bookphoto).performClick();
		k_bookphoto photos = Cards.open(shadowOf(k).getNextStartedActivity());
		// In the grid view class used here, the item views sit inside its single inner child, so
		// the second item is child 1 of that child.
		ViewGroup grid = (ViewGroup) ((ViewGroup) photos.findViewById(R.id.staggeredGridView_khino)).getChildAt(0);
		grid.getChildAt(1).performClick();
		Intent detail = shadowOf(photos).getNextStartedActivity();
		// The detail screen gets the tapped item's index 1, and its counter reads "2 / 2".
		assertEquals(1, detail.getIntExtra("num", -1));
		assertEquals("2 / 2", ((TextView) Cards.open(detail).findViewById(R.id.main_image_count_1)).getText().toString());
	}
}
