/*
 * Tests the album's content screens: the enjoy tab's music-video list, the users' video list with
 * paging by touch-scroll, the sheets opened from grid tiles, and the photo pager with its
 * slideshow. Lists fill from the server in the background, so each check polls with Cards.waitFor.
 * The slideshow is driven by advancing the main looper's clock.
 */
package com.zenteno.smckihnoapp.AlbumSide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zenteno.smckihnoapp.Cards;
import com.zenteno.smckihnoapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AlbumViewsTest {

	/**
	 * Reads the text of the TextView with that id in the given activity.
	 */
	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void enjoyListsMusicVideosAndUsersVideos() throws Exception {
		AlbumTabRootActivity root = Cards.open(Cards.install(Cards.ALBUM));
		root.findViewById(R.id.tab_enjoy_btn).performClick();
		Cards.waitFor(() -> false, 200);
		ListView mv = root.findViewById(R.id.vocoobox_listview_id);
		// The music-video list must show two rows, and a click on the first opens its vnd.youtube
		// link.
		assertTrue(Cards.waitFor(() -> mv.getAdapter() != null && mv.getAdapter().getCount() == 2, 10000));
		mv.performItemClick(mv.getChildAt(0), 0, 0);
		assertEquals("vnd.youtube:mvA0001x001", shadowOf(root).getNextStartedActivity().getDataString());
		root.findViewById(R.id.tab_vod01).performClick();
		ListView ucc = root.findViewById(R.id.smc_ucc_listview);
		// The users' video list loads 30 rows for page 1, which shows in the server log as
		// pagenum=1 and rowcount=30.
		assertTrue(Cards.waitFor(() -> ucc.getAdapter() != null && ucc.getAdapter().getCount() == 30, 10000));
		assertTrue(StandInServer.log.toString().contains("pagenum=1") && StandInServer.log.toString().contains("rowcount=30"));
		ucc.performItemClick(ucc.getChildAt(1), 1, 0);
		assertTrue(shadowOf(root).getNextStartedActivity().getDataString().startsWith("vnd.youtube:"));
		// a touch-scroll to the end of the list loads page 2 (33 rows in all)
		long t = SystemClock.uptimeMillis();
		// Forty events 50 ms apart start at y 300 and move up 100 px each step, dragging the list
		// to its end; the last MOVE is at y = 300 - 39 * 100 = -3600.
		for (int i = 0; i < 40; i++)
			ucc.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 10, 300 - i * 100, 0));
		assertTrue(Cards.waitFor(() -> ucc.getCount() == 33, 10000));
	}

	@Test
	public void posterLyricsSheetAndPhotoPager() throws Exception {
		AlbumTabRootActivity root = Cards.open(Cards.install(Cards.ALBUM));
		ViewGroup grid = (ViewGroup) ((ViewGroup) root.findViewById(R.id.staggeredGridView_khino)).getChildAt(0);
		// Tiles 0 and 3 open screens whose class comes from the started intent; window focus is
		// set to true after setup, and then each sheet is matched on a known phrase.
		for (int i : new int[] { 0, 3 }) {
			grid.getChildAt(i).performClick();
			Intent open = shadowOf(root).getNextStartedActivity();
			Activity sheet = Robolectric.buildActivity(Class.forName(open.getComponent().getClassName()).asSubclass(Activity.class), open).setup().windowFocusChanged(true).get();
			assertTrue(Cards.waitFor(() -> text(sheet, R.id.poster_artist_info).contains(i == 0 ? "placeholder band" : "line two"), 5000));
		}
		grid.getChildAt(5).performClick();
		// The photo tile opens on photo 2 of 3, and the right button moves to 3 of 3.
		PhotoDetail photos = Cards.open(shadowOf(root).getNextStartedActivity());
		assertEquals("2 / 3", text(photos, R.id.main_image_count));
		photos.findViewById(R.id.photo_detail_right).performClick();
		assertEquals("3 / 3", text(photos, R.id.main_image_count));
		// the slideshow wraps from the last photo, and stops on the button
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		assertTrue(!text(photos, R.id.main_image_count).equals("3 / 3"));
		// After the auto-slide button, the count read after 2.1 s must stay the same for another
		// 4.1 s.
		photos.findViewById(R.id.btn_auto_slide).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		String stopped = text(photos, R.id.main_image_count);
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(4100));
		assertEquals(stopped, text(photos, R.id.main_image_count));
	}
}
