/*
 * Robolectric tests of the BOOK card's inner screens: the photo grid player, the photo detail
 * pager and slideshow, the poster, both full-screen video players and the inline video list. Each
 * test starts from Book_main and follows a tap to the screen, mostly through open, which chains
 * install, a click and Cards.open. The helpers text, tap and res read a TextView, send a touch and
 * then idle the main looper, and read the resource id a drawable came from. ShadowVideoView
 * decodes nothing, so tests set durations and fire its prepared and completion listeners
 * themselves.
 */
package com.zenteno.smckihnoapp.Book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.zenteno.smckihnoapp.Cards;
import com.zenteno.smckihnoapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowVideoView;

import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BookScreensTest {

	/** Opens the book from its card, then the screen that a tap on the view id starts. */
	static <T extends Activity> T open(int id) throws Exception {
		Book_main m = Cards.open(Cards.install(Cards.BOOK));
		m.findViewById(id).performClick();
		// The generic return lets callers assign the screen to its expected type. A different
		// screen fails with ClassCastException at that assignment.
		return Cards.open(shadowOf(m).getNextStartedActivity());
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void tap(View v) {
		// A down at 0 ms and an up at 50 ms on the same point form a short tap. Idling 500 ms then
		// runs any delayed callbacks the touch posted.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 10, 10, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	static int res(ImageView v) {
		// Works only on drawables created from a resource, and returns the id for comparison with
		// R.drawable constants.
		return shadowOf(v.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void photoGridPlaysTheBookSongs() throws Exception {
		// The grid holds three photos, and the third opens a screen with num 2. Playing posts
		// notification 35345, whose content intent leads back to Book_img.
		Book_img img = open(R.id.dvd_img_full);
		assertEquals("Book Song One", text(img, R.id.main_player_title));
		ViewGroup grid = (ViewGroup) ((ViewGroup) img.findViewById(R.id.staggeredGridView_khino)).getChildAt(0);
		assertEquals(3, grid.getChildCount());
		grid.getChildAt(2).performClick();
		assertEquals(2, shadowOf(img).getNextStartedActivity().getIntExtra("num", -1));
		img.findViewById(R.id.main_playrt_play_btn).performClick();
		assertTrue(img.m_cpFile.IsPlay());
		// a tap on the notification brings back this player
		assertEquals(Book_img.class.getName(), shadowOf(shadowOf((NotificationManager) img.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(35345).contentIntent).getSavedIntent().getComponent().getClassName());
		img.findViewById(R.id.main_playrt_next_btn).performClick();
		assertEquals("Book Song Two", text(img, R.id.main_player_title));
		// the song ends: the next one (wrapping to the first) plays
		assertTrue(Cards.waitFor(() -> "Book Song One".equals(text(img, R.id.main_player_title)), 10000));
		// A tap on play while playing stops playback and turns the button image back to the play
		// drawable.
		img.findViewById(R.id.main_playrt_play_btn).performClick();
		assertFalse(img.m_cpFile.IsPlay());
		assertEquals(R.drawable.main_player_play_img, res((ImageView) img.findViewById(R.id.main_player_btn1)));
	}

	@Test
	public void detailPagerAndSlideshow() throws Exception {
		Book_main m = Cards.open(Cards.install(Cards.BOOK));
		((Gallery) m.findViewById(R.id.main_img)).performItemClick(null, 1, 0);
		Book_main_Detail detail = Cards.open(shadowOf(m).getNextStartedActivity());
		// Opened at index 1 of two, the counter reads 2 / 2 and the right arrow is hidden on the
		// last page. Going left shows 1 / 2 and hides the left arrow.
		assertEquals("2 / 2", text(detail, R.id.main_image_count_1));
		assertEquals(View.GONE, detail.findViewById(R.id.photo_detail_right_1).getVisibility());
		detail.findViewById(R.id.photo_detail_left_1).performClick();
		assertEquals("1 / 2", text(detail, R.id.main_image_count_1));
		assertEquals(View.GONE, detail.findViewById(R.id.photo_detail_left_1).getVisibility());
		View back = detail.findViewById(R.id.home_photo_detail_back_1);
		int shown = back.getVisibility();
		// A tap on the current page toggles the back button. Only a change is asserted, not its
		// direction.
		tap(((ViewGroup) detail.findViewById(R.id.photo_detail_pager_1)).getChildAt(0));
		assertTrue(back.getVisibility() != shown);
		m.findViewById(R.id.dvd_img_full).performClick();
		Book_img img = Cards.open(shadowOf(m).getNextStartedActivity());
		((ViewGroup) ((ViewGroup) img.findViewById(R.id.staggeredGridView_khino)).getChildAt(0)).getChildAt(1).performClick();
		Book_PhotoDetail photos = Cards.open(shadowOf(img).getNextStartedActivity());
		assertEquals("2 / 2", text(photos, R.id.main_image_count_1));
		// Book_PhotoDetail advances on its own: 2 s after opening at 2 / 2 it wraps to 1 / 2.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		assertEquals("1 / 2", text(photos, R.id.main_image_count_1));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		// After btn_auto_slide is tapped, the counter holds at 1 / 2 through 4 s of idling, so
		// automatic advancing has stopped.
		photos.findViewById(R.id.btn_auto_slide).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
		assertEquals("1 / 2", text(photos, R.id.main_image_count_1));
	}

	@Test
	public void posterShowsTheBookInfo() throws Exception {
		BookPoster2 poster = open(R.id.main_intro);
		assertNotNull(((ImageView) poster.findViewById(R.id.album_poster)).getDrawable());
		assertEquals("Test Writer", text(poster, R.id.poster_artist_name));
		assertEquals("Photo Book", text(poster, R.id.poster_artist_title));
		// Window focus is delivered by hand before polling. The info text must then start with the
		// writer's name and keep its line breaks.
		poster.onWindowFocusChanged(true);
		assertTrue(Cards.waitFor(() -> text(poster, R.id.poster_artist_info).startsWith("Test Writer"), 5000));
		assertTrue(text(poster, R.id.poster_artist_info).contains("book.\nIt has"));
		poster.findViewById(R.id.poster_detail_exit).performClick();
		assertTrue(poster.isFinishing());
	}

	@Test
	public void fullVideoResumesWhereItWasPaused() throws Exception {
		Book_fullscreen_f f = open(R.id.main_fullvideo);
		VideoView video = f.findViewById(R.id.videoView2);
		ShadowVideoView sv = shadowOf(video);
		// No path is set until the play image is tapped.
		assertNull(sv.getVideoPath());
		f.findViewById(R.id.fv_img_p).performClick();
		assertEquals("http://media.example:8088/files/clip.mp4", sv.getVideoPath());
		// The test sets a 125000 ms duration and fires the prepared listener itself to make the
		// video ready.
		sv.setDuration(125000);
		sv.getOnPreparedListener().onPrepared(null);
		assertEquals(ShadowVideoView.START, sv.getCurrentVideoState());
		// The position of 30000 set before the pause survives a second prepare, so playback
		// resumes where it was paused. After completion the next prepare starts from 0.
		video.seekTo(30000);
		f.findViewById(R.id.pause1).performClick();
		assertEquals(View.VISIBLE, f.findViewById(R.id.fv_img_p).getVisibility());
		f.findViewById(R.id.fv_img_p).performClick();
		sv.getOnPreparedListener().onPrepared(null);
		assertEquals(30000, video.getCurrentPosition());
		assertEquals(R.drawable.ic_media_pause, res((ImageView) f.findViewById(R.id.pause1)));
		sv.getOnCompletionListener().onCompletion(null);
		f.findViewById(R.id.fv_img_p).performClick();
		sv.getOnPreparedListener().onPrepared(null);
		assertEquals(0, video.getCurrentPosition());
	}

	@Test
	public void videoPlaysAtOnceWithItsControls() throws Exception {
		Book_main m = Cards.open(Cards.install(Cards.BOOK));
		Gallery videos = m.findViewById(R.id.main_dvd_img);
		assertTrue(Cards.waitFor(() -> videos.getAdapter() != null, 20000));
		videos.performItemClick(null, 1, 0);
		Book_fullscreen f = Cards.open(shadowOf(m).getNextStartedActivity());
		VideoView video = f.findViewById(R.id.videoView2);
		ShadowVideoView sv = shadowOf(video);
		// Unlike Book_fullscreen_f, this screen sets its path and starts as soon as it opens.
		assertEquals("http://api.example:8088/files/clip.mp4", sv.getVideoPath());
		assertEquals(ShadowVideoView.START, sv.getCurrentVideoState());
		sv.setDuration(125000);
		sv.getOnPreparedListener().onPrepared(null);
		video.seekTo(65000);
		// Idling 1 s lets the screen refresh its time label. 65000 ms is 65 s, shown as 01:05, and
		// the seek bar's max equals the 125000 ms duration.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals("01:05", text(f, R.id.h_time));
		assertEquals(125000, ((SeekBar) f.findViewById(R.id.seeb)).getMax());
		f.findViewById(R.id.pause1).performClick();
		assertEquals(ShadowVideoView.PAUSE, sv.getCurrentVideoState());
		assertEquals(View.VISIBLE, f.findViewById(R.id.fv_img_p).getVisibility());
		f.findViewById(R.id.fv_img_p).performClick();
		assertEquals(ShadowVideoView.START, sv.getCurrentVideoState());
		assertEquals(R.drawable.ic_media_pause, res((ImageView) f.findViewById(R.id.pause1)));
		// A copy of the current configuration, set to landscape, is passed straight to
		// onConfigurationChanged. ll_l1 must then be hidden.
		Configuration land = new Configuration(f.getResources().getConfiguration());
		land.orientation = Configuration.ORIENTATION_LANDSCAPE;
		f.onConfigurationChanged(land);
		assertEquals(View.GONE, f.findViewById(R.id.ll_l1).getVisibility());
	}

	@Test
	public void videoListPlaysInline() throws Exception {
		Book_movie movie = open(R.id.main_videoclip);
		ListView list = movie.findViewById(R.id.list1111);
		// At least two rows must be laid out. Row 1's thumbnail loads, while row 2's stays empty.
		assertTrue(Cards.waitFor(() -> list.getAdapter() != null && list.getChildCount() > 1, 20000));
		View row0 = list.getChildAt(0), row1 = list.getChildAt(1);
		assertTrue(Cards.waitFor(() -> ((ImageView) row1.findViewById(R.id.photo)).getDrawable() != null, 10000));
		assertNull(((ImageView) list.getChildAt(2).findViewById(R.id.photo)).getDrawable());
		assertEquals(View.GONE, row1.findViewById(R.id.photo_info).getVisibility());
		// photo_info reveals info_bg with the clip title. Tapping a row's photo starts its inline
		// video, and starting row 1 stops row 0 and shows its photo again.
		row0.findViewById(R.id.photo_info).performClick();
		assertEquals(View.VISIBLE, row0.findViewById(R.id.info_bg).getVisibility());
		assertEquals("Making of the book", ((TextView) row0.findViewById(R.id.main_artist_name1)).getText().toString());
		row0.findViewById(R.id.photo).performClick();
		ShadowVideoView v0 = shadowOf((VideoView) row0.findViewById(R.id.videoView1));
		assertEquals(ShadowVideoView.START, v0.getCurrentVideoState());
		row1.findViewById(R.id.photo).performClick();
		assertEquals(ShadowVideoView.STOP, v0.getCurrentVideoState());
		assertEquals(View.VISIBLE, row0.findViewById(R.id.photo).getVisibility());
		// fullscreen on row 1 starts a screen with position 1 and leaves that row's photo visible.
		// ful_img opens Book_fullscreen_f.
		row1.findViewById(R.id.fullscreen).performClick();
		Intent full = shadowOf(movie).getNextStartedActivity();
		assertEquals(1, full.getIntExtra("position", -1));
		assertEquals(View.VISIBLE, row1.findViewById(R.id.photo).getVisibility());
		movie.findViewById(R.id.ful_img).performClick();
		assertEquals(".Book.Book_fullscreen_f", shadowOf(movie).getNextStartedActivity().getComponent().getShortClassName());
		// a book without videos gives an empty list
		list.setAdapter(new CustomAdapter2(movie, new ArrayList<Object>(), new ArrayList<String>(), null, new ArrayList<String>(), new ArrayList<String>()));
		assertEquals(0, list.getChildCount());
	}
}
