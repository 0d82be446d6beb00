/*
 * Tests the song tab's expandable list. A song not yet on the device is downloaded after the user
 * confirms, behind a progress dialog that must close both on success and on failure. The play,
 * record, video and info buttons of a child row either start the player with the matching flag or
 * show the song's info dialog. songTab and tapGroup are also used by the player tests to reach the
 * first song.
 */
package com.zenteno.smckihnoapp.AlbumSide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.View;

import com.zenteno.smckihnoapp.Cards;
import com.zenteno.smckihnoapp.R;
import com.zenteno.smckihnoapp.data.RestoreSongData;
import com.zenteno.util.SongInfoDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AlbumSongTest {

	/**
	 * Clicks the song tab button and pauses 200 ms before reading the fragment in tab_root_view.
	 */
	static AlbumSong songTab(AlbumTabRootActivity root) {
		root.findViewById(R.id.tab_song_btn).performClick();
		Cards.waitFor(() -> false, 200);
		return (AlbumSong) root.getSupportFragmentManager().findFragmentById(R.id.tab_root_view);
	}

	static void tapGroup(AlbumSong song, int group) {
		// Clicks the group row at that position, and the 200 ms pause lets the list lay out its
		// children.
		song.singasonglist.performItemClick(song.singasonglist.getChildAt(group), group, 0);
		Cards.waitFor(() -> false, 200);
	}

	@Test
	public void downloadsOnDemandAndChildButtonsOpenThePlayer() throws Exception {
		AlbumTabRootActivity root = Cards.open(Cards.install(Cards.ALBUM));
		AlbumSong song = songTab(root);
		// The song at index 2 starts without its file, so tapping it asks to download.
		assertFalse(song.list.get(2).getFileExists());
		tapGroup(song, 2);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Waits up to 20 s for the file flag and for the progress dialog to close; its message
		// names the song and the subtitle resource.
		assertTrue(Cards.waitFor(() -> song.list.get(2).getFileExists() && !ShadowDialog.getLatestDialog().isShowing(), 20000));
		assertEquals("Smart Music Album 'Song Three' Downloading...\nSubtitles Resource..", shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage().toString());

		tapGroup(song, 0);
		View child = song.singasonglist.getChildAt(1);
		child.findViewById(R.id.singasong_child_play_imgbtn).performClick();
		child.findViewById(R.id.singasong_child_record_imgbtn).performClick();
		child.findViewById(R.id.singasong_child_record_video_imgbtn).performClick();
		// The expected flags run in the reverse of the clicks, video first, matching the order in
		// which the started intents are read back.
		for (String flag : new String[] { "video", "record", null }) {
			ShadowActivity.IntentForResult started = shadowOf(root).getNextStartedActivityForResult();
			// Only the low 16 bits are compared, which is the request code the caller passed when
			// a fragment starts an activity for result.
			assertEquals(1004, started.requestCode & 0xffff);
			assertEquals(AlbumPlayer.class.getName(), started.intent.getComponent().getClassName());
			assertEquals("Song One", ((RestoreSongData) started.intent.getParcelableExtra("resSong")).getTitle());
			// When flag is null this reduces to false == false; otherwise that boolean extra must
			// be true.
			assertEquals(flag != null, flag != null && started.intent.getBooleanExtra(flag, false));
		}
		child.findViewById(R.id.singasong_child_info_imgbtn).performClick();
		Dialog info = ShadowDialog.getLatestDialog();
		assertTrue(info instanceof SongInfoDialog && shadowOf((AlertDialog) info).getMessage().toString().contains("Song One"));
	}

	@Test
	public void failedDownloadClosesTheDialog() throws Exception {
		AlbumSong song = songTab(Cards.open(Cards.install(Cards.ALBUM)));
		// Points the third song at port 1 on the local host so the download fails to connect.
		song.list.get(2).setSongUri("http://127.0.0.1:1/song.cp3");
		tapGroup(song, 2);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// After the failure the latest dialog must be a closed progress dialog, and the file flag
		// must still be false.
		assertTrue(Cards.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog && !ShadowDialog.getLatestDialog().isShowing(), 20000));
		assertFalse(song.list.get(2).getFileExists());
	}
}
