/*
 * Tests the album's root activity: switching between the home and song tabs, back navigation and
 * its exit confirmation, registration with the server, and finding and downloading new album
 * content. The release that the server reports for A_0001 is set through the system property
 * standin.release.A_0001, and each test clears it again so later tests do not see it. message()
 * reads the latest alert's text and returns an empty string when no alert has been shown.
 */
package com.zenteno.smckihnoapp.AlbumSide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;

import com.zenteno.smckihnoapp.Cards;
import com.zenteno.smckihnoapp.R;
import com.zenteno.smckihnoapp.adapter.AppArtistInformationLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AlbumTabRootActivityTest {

	@Test
	public void tabsRegisterCardAndBackExits() throws Exception {
		Intent intent = Cards.install(Cards.ALBUM);
		// The log is cleared after install, so only requests made once the activity opens are
		// checked.
		StandInServer.log.clear();
		AlbumTabRootActivity root = Cards.open(intent);
		assertTrue(root.getSupportFragmentManager().findFragmentById(R.id.tab_root_view) instanceof AlbumMain);
		root.findViewById(R.id.tab_song_btn).performClick();
		Cards.waitFor(() -> false, 300);
		assertTrue(root.getSupportFragmentManager().findFragmentById(R.id.tab_root_view) instanceof AlbumSong);
		// Back from the song tab returns to home instead of exiting.
		root.onBackPressed();
		Cards.waitFor(() -> false, 300);
		assertTrue(root.getSupportFragmentManager().findFragmentById(R.id.tab_root_view) instanceof AlbumMain);
		// Waits up to 10 s for the token request in the log and for a preference key built from
		// the album id, the stored UID and -appID.
		assertTrue(Cards.waitFor(() -> StandInServer.log.toString().contains("TongHab_FireBaseToken_Add.jsp")
				&& root.getSharedPreferences("NewSMCKihnoZenteno", Context.MODE_PRIVATE).getAll().containsKey(Cards.ALBUM + root.getSharedPreferences("NewSMCKihnoZenteno", 0).getString("UID", "") + "-appID"), 10000));
		// Back on home asks to exit; confirming must clear isRun and finish the activity.
		root.onBackPressed();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Cards.waitFor(() -> false, 100);
		assertFalse(AlbumTabRootActivity.isRun);
		assertTrue(root.isFinishing());
	}

	@Test
	public void newContentIsFoundThenDownloaded() throws Exception {
		// The property is set only during install and cleared before the first open, so install
		// and open see different release values; the first open must then set A_0001_ADDCONTENT.
		System.setProperty("standin.release.A_0001", "1.00");
		Intent intent = Cards.install(Cards.ALBUM);
		System.clearProperty("standin.release.A_0001");
		AlbumTabRootActivity first = Cards.open(intent);
		assertTrue(Cards.waitFor(() -> first.getSharedPreferences("NewSMCKihnoZenteno", 0).getBoolean("A_0001_ADDCONTENT", false), 10000));
		first.finish();
		// Opening again with the flag set shows the add-content prompt; confirming downloads, and
		// the negative button of the completion dialog finishes the activity.
		AlbumTabRootActivity root = Cards.open(intent);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(Cards.waitFor(() -> message().startsWith("Download Complete."), 30000));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Cards.waitFor(() -> false, 100);
		assertTrue(root.isFinishing());
		// After the download the flag is cleared, and the album holds 3 detail images.
		assertFalse(root.getSharedPreferences("NewSMCKihnoZenteno", 0).getBoolean("A_0001_ADDCONTENT", true));
		assertEquals(3, new AppArtistInformationLoader(root, "A_0001").getAppDetailImage().size());
	}

	@Test
	public void failedAddContentDoesNotBlockNewIntents() throws Exception {
		Intent intent = Cards.install(Cards.ALBUM);
		// With the flag set ahead of time and release 0.00 reported, confirming the prompt must
		// end in the network-error message.
		RuntimeEnvironment.getApplication().getSharedPreferences("NewSMCKihnoZenteno", 0).edit().putBoolean("A_0001_ADDCONTENT", true).commit();
		System.setProperty("standin.release.A_0001", "0.00");
		try {
			ActivityController<AlbumTabRootActivity> c = Robolectric.buildActivity(AlbumTabRootActivity.class, intent).setup();
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			assertTrue(Cards.waitFor(() -> message().equals("Please check your network connection."), 10000));
			// A new intent marked fromNOTI must leave that same message as the latest alert.
			c.newIntent(new Intent(intent).putExtra("fromNOTI", true));
			assertEquals("Please check your network connection.", message());
		} finally {
			// Cleared in finally so that a failed assertion does not leak the release value into
			// later tests.
			System.clearProperty("standin.release.A_0001");
		}
	}

	static String message() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// String.valueOf turns a null message into the text "null", not an empty string.
		return d == null ? "" : String.valueOf(shadowOf(d).getMessage());
	}
}
