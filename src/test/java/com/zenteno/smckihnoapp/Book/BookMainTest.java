/*
 * Robolectric tests of the BOOK card's home screen Book_main. They install and open the card, wait
 * for its galleries, title and server requests, and check what each tap starts. The next helper
 * clicks a view and returns the short class name of the activity it started, consuming that start.
 * The third test drives the add-content prompt through the B_0002_ADDCONTENT preference and a
 * deleted font file.
 */
package com.zenteno.smckihnoapp.Book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenteno.smckihnoapp.Cards;
import com.zenteno.smckihnoapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BookMainTest {

	/**
	 * Short class names are relative to the application package, so results read like
	 * .Book.Book_img.
	 */
	static String next(Book_main m, int id) {
		m.findViewById(id).performClick();
		return shadowOf(m).getNextStartedActivity().getComponent().getShortClassName();
	}

	@Test
	public void homeShowsTheBookAndOpensItsScreens() throws Exception {
		Intent intent = Cards.install(Cards.BOOK);
		StandInServer.log.clear();
		Book_main m = Cards.open(intent);
		Gallery photos = m.findViewById(R.id.main_img), videos = m.findViewById(R.id.main_dvd_img);
		// Waits up to 20 s for the video gallery's adapter, the Photo Book title, and both the tag
		// check and token registration requests.
		assertTrue(Cards.waitFor(() -> videos.getAdapter() != null && "Photo Book".equals(((TextView) m.findViewById(R.id.textView1)).getText().toString())
				&& Cards.requests("Smc_TagID_Chk2.jsp") > 0 && Cards.requests("TongHab_FireBaseToken_Add.jsp") > 0, 20000));
		assertEquals("2018", ((TextView) m.findViewById(R.id.TextView13)).getText().toString());
		// The first photo is a Uri whose last segment is 2021.jpg. The video gallery holds three
		// entries.
		assertEquals("2021.jpg", ((Uri) photos.getAdapter().getItem(0)).getLastPathSegment());
		assertEquals(3, videos.getAdapter().getCount());
		photos.performItemClick(null, 1, 0);
		assertEquals(1, shadowOf(m).getNextStartedActivity().getIntExtra("num", -1));
		videos.performItemClick(null, 2, 0);
		// The full-screen intent for video 2 carries the whole URL list as array and its index as
		// position.
		Intent full = shadowOf(m).getNextStartedActivity();
		assertEquals("http://api.example:8088/files/clip.mp4", ((java.util.List<?>) full.getSerializableExtra("array")).get(2));
		assertEquals(2, full.getIntExtra("position", -1));
		assertEquals(".Book.Book_img", next(m, R.id.dvd_img_full));
		assertEquals(".Book.BookPoster2", next(m, R.id.main_intro));
		assertEquals(".Book.Book_fullscreen_f", next(m, R.id.main_fullvideo));
		assertEquals(".Book.Book_movie", next(m, R.id.main_videoclip));
	}

	@Test
	public void aThumbnailThatFailsShowsNoImage() throws Exception {
		Book_main m = Cards.open(Cards.install(Cards.BOOK));
		Gallery videos = m.findViewById(R.id.main_dvd_img);
		assertTrue(Cards.waitFor(() -> videos.getAdapter() != null, 20000));
		ImageView shown = videos.getAdapter().getView(1, null, videos).findViewById(R.id.row_iv);
		ImageView failed = videos.getAdapter().getView(2, null, videos).findViewById(R.id.row_iv);
		// the rows come back before their thumbnails have downloaded
		assertNull(shown.getDrawable());
		assertTrue(Cards.waitFor(() -> shown.getDrawable() != null, 10000));
		assertNull(failed.getDrawable());
	}

	@Test
	public void newContentIsAskedForWhileAFileIsMissing() throws Exception {
		Intent intent = Cards.install(Cards.BOOK);
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("NewSMCKihnoZenteno", 0);
		// Setting the flag before the open makes the card show its prompt. After the negative
		// answer the flag must turn false.
		prefs.edit().putBoolean("B_0002_ADDCONTENT", true).commit();
		Cards.open(intent);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertTrue(Cards.waitFor(() -> !prefs.getBoolean("B_0002_ADDCONTENT", true), 20000));
		// Deleting font file 2901.ttf makes the next open set the flag again. On the third open
		// the positive answer must download the font back and clear the flag, within 30 s.
		File font = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "2901.ttf");
		assertTrue(font.delete());
		Cards.open(intent);
		assertTrue(Cards.waitFor(() -> prefs.getBoolean("B_0002_ADDCONTENT", false), 20000));
		Cards.open(intent);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(Cards.waitFor(() -> font.exists() && !prefs.getBoolean("B_0002_ADDCONTENT", true), 30000));
	}
}
