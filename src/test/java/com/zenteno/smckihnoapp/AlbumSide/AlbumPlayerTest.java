/*
 * Tests the album player activity started from the song tab; playerIntent is the shared helper
 * that the other player tests call to get a ready player intent. One case walks through playback,
 * the notification, the vocal and repeat controls, the coach guide, the next button, and pausing
 * on an incoming call. The other rebuilds the song data with one field emptied and checks that
 * playback still starts. m_cpFile is read as a static field of AlbumPlayer, not from the activity
 * instance.
 */
package com.zenteno.smckihnoapp.AlbumSide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.zenteno.smckihnoapp.Cards;
import com.zenteno.smckihnoapp.R;
import com.zenteno.smckihnoapp.data.RestoreSongData;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AlbumPlayerTest {

	/** The player intent that the song tab's child button (play, record or video) starts for the first song. */
	static Intent playerIntent(int button, AlbumTabRootActivity[] opened) throws Exception {
		// Installs the album and opens its root, which is handed back through opened[0] when an
		// array is given.
		AlbumTabRootActivity root = Cards.open(Cards.install(Cards.ALBUM));
		if (opened != null)
			opened[0] = root;
		// Opens the song tab, expands group 0 and taps the given button in child row 1, the row
		// whose song other tests check as Song One.
		AlbumSong song = AlbumSongTest.songTab(root);
		AlbumSongTest.tapGroup(song, 0);
		song.singasonglist.getChildAt(1).findViewById(button).performClick();
		// The player is started for result, so its intent is taken from the started-for-result
		// queue.
		return shadowOf(root).getNextStartedActivityForResult().intent;
	}

	@Test
	public void playsWithControlsNotificationAndCallPause() throws Exception {
		ActivityController<AlbumPlayer> controller = Robolectric.buildActivity(AlbumPlayer.class, playerIntent(R.id.singasong_child_play_imgbtn, null)).setup();
		AlbumPlayer player = controller.get();
		assertTrue(AlbumPlayer.m_cpFile.IsPlay());
		assertEquals(1, shadowOf((NotificationManager) player.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().size());
		player.findViewById(R.id.voice_control).performClick();
		// One tap on voice_control sets the vocal bar to a third of maxVol with integer division;
		// for example, maxVol 15 gives 5.
		assertEquals(player.maxVol / 3, player.player_bar_vocalvolume.getProgress());
		player.findViewById(R.id.playerV_player_chk_repeat).performClick();
		// Repeat and the coach close button are persisted to the preferences player/repeat and
		// NewSMCKihnoZenteno/guideX.
		assertTrue(player.getSharedPreferences("player", 0).getBoolean("repeat", false));
		player.findViewById(R.id.coach_xbtn).performClick();
		assertFalse(player.getSharedPreferences("NewSMCKihnoZenteno", 0).getBoolean("guideX", true));
		player.findViewById(R.id.next).performClick();
		assertTrue(Cards.waitFor(() -> AlbumPlayer.m_cpFile.IsPlay(), 2000));
		assertEquals("Song Two", ((TextView) player.findViewById(R.id.song_name)).getText().toString());

		TelephonyManager tm = (TelephonyManager) player.getSystemService(Context.TELEPHONY_SERVICE);
		// Ringing must pause playback and going back to idle must resume it, and both are checked
		// right after the state change.
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, "1");
		assertFalse(AlbumPlayer.m_cpFile.IsPlay());
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE, "");
		assertTrue(AlbumPlayer.m_cpFile.IsPlay());
		// with repeat on, the end of the song moves on to the next one
		assertTrue(Cards.waitFor(() -> "Song One".equals(((TextView) player.findViewById(R.id.song_name)).getText().toString()), 6000));
		// leaving within the half second before the next song's delayed start
		player.findViewById(R.id.next).performClick();
		controller.pause().stop().destroy();
		// Advancing the main looper by 1 s runs any callback posted by the last next tap after the
		// activity is already destroyed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void songWithoutLyricsSyncPlays() throws Exception {
		Intent intent = playerIntent(R.id.singasong_child_play_imgbtn, null);
		RestoreSongData s = intent.getParcelableExtra("resSong");
		// Copies every field of the song except the one after the ass file URL, which is set to
		// the empty string, and the status, which is set to download_complete.
		intent.putExtra("resSong", new RestoreSongData(s.getCp3id(), s.getTitle(), s.getSinger(), s.getAlbum(), s.getPlaytime(), s.getImageUri(), s.getSongUri(), s.getType(),
				s.getLyrics(), s.getLyricist(), s.getComposer(), s.getAssFileYn(), s.getAssFileUrl(), "", "download_complete", s.getAPPID(), s.getSongFont()));
		Cards.open(intent);
		// Playback must still start with that field empty.
		assertTrue(AlbumPlayer.m_cpFile.IsPlay());
	}
}
