/*
 * Drives the Player activity directly with an intent listing the album's playable songs and a
 * start position, without going through the main screen. The test plays, seeks, pauses for
 * incoming calls and resumes, skips, and turns on repeat and shuffle, checking the stored
 * preferences. Player.m_cpFile is read through the class, and the activity is destroyed at the
 * end.
 */
package com.zenteno.smckihnoapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.telephony.TelephonyManager;

import com.zenteno.smckihnoapp.data.RestoreSongData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

	@Test
	public void playsSkipsSeeksRepeatsAndResumesAfterCall() throws Exception {
		Cards.install(Cards.ALBUM);
		ArrayList<RestoreSongData> list = new ArrayList<RestoreSongData>();
		for (RestoreSongData s : KihnoMainActivityTest.songs("A_0001")) {
			// Only songs whose files exist are passed on, each using its cover as the background
			// and artist image.
			if (s.getFileExists()) {
				s.setplayerBG(s.getImageUri());
				s.setplayerArtistImage(s.getImageUri());
				list.add(s);
			}
		}
		// Song Two, at position 1, is made 12 s long so the seek to 9000 lands inside it.
		KihnoMainActivityTest.lengthen(list.get(1).getSongUri(), 12);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Player.class).putExtra("position", 1).putParcelableArrayListExtra("songList", list);
		ActivityController<Player> controller = Robolectric.buildActivity(Player.class, intent).setup();
		Player player = controller.get();
		assertEquals("Song Two", player.song_name.getText().toString());
		assertTrue(Cards.waitFor(() -> Player.m_cpFile.IsPlay(), 5000));
		// a user's drag of the bar seeks
		shadowOf(player.player_bar_musictime).getOnSeekBarChangeListener().onProgressChanged(player.player_bar_musictime, 9000, true);
		assertTrue(Cards.waitFor(() -> player.player_txt_Lmusictime.getText().toString().equals("+00:09"), 5000));
		// a call pauses; its end plays on
		TelephonyManager tm = player.getSystemService(TelephonyManager.class);
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING);
		assertTrue(Cards.waitFor(() -> !Player.m_cpFile.IsPlay(), 5000));
		// The call ends while playback had paused for it, so playback resumes.
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
		assertTrue(Cards.waitFor(() -> Player.m_cpFile.IsPlay(), 5000));
		// a call while the user has paused leaves it paused
		player.playpause.performClick();
		assertTrue(Cards.waitFor(() -> !Player.m_cpFile.IsPlay(), 5000));
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING);
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
		// The user had paused, so ending the call must not resume within 1 s.
		assertFalse(Cards.waitFor(() -> Player.m_cpFile.IsPlay(), 1000));
		player.playpause.performClick();
		// next wraps to the first song; with repeat on, its end plays the next one
		player.next.performClick();
		assertTrue(Cards.waitFor(() -> player.song_name.getText().toString().equals("Song One") && Player.m_cpFile.IsPlay(), 5000));
		player.player_chk_repeat.performClick();
		// Repeat is stored in the "player" preferences.
		assertTrue(player.getSharedPreferences("player", 0).getBoolean("repeat", false));
		assertTrue(Cards.waitFor(() -> player.song_name.getText().toString().equals("Song Two") && Player.m_cpFile.IsPlay(), 5000));
		player.player_chk_shuffle.performClick();
		assertTrue(player.getSharedPreferences("player", 0).getBoolean("shuffle", false));
		// Destroying the controller runs the Player's teardown at the end of the test.
		controller.destroy();
	}
}
