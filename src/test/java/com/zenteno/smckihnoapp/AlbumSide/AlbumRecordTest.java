/*
 * Tests audio recording on the player. A fake microphone feeds a 440 Hz tone, and each recording
 * is started from the record dialog and polled until the player starts AlbumMixing. With earphones
 * plugged in, the mix is saved, results go back through the player and tab root, and the saved
 * file is opened, played and shared from AlbumMyrecAudio. With the speaker option, the player's
 * controls and vocal bar are checked once the mixing screen has been started. The microphone
 * source is set before each test and cleared after it.
 */
package com.zenteno.smckihnoapp.AlbumSide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.media.AudioManager;

import com.zenteno.smckihnoapp.Cards;
import com.zenteno.smckihnoapp.R;
import com.zenteno.smckihnoapp.data.MySongData;
import com.zenteno.smckihnoapp.information.SmcInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AlbumRecordTest {

	@Before
	public void microphone() {
		// a 440 Hz voice at the recorder's pace
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			// The sample counter is kept across reads so the sine wave continues from one buffer
			// to the next.
			long t;

			@Override
			public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
				for (int i = 0; i < size; i++, t++)
					data[offset + i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * t / 22050));
				try {
					// Sleeps for the buffer's real duration, so data arrives at the recorder's
					// pace; for example, 2205 samples take 100 ms.
					Thread.sleep(size * 1000L / 22050);
				} catch (InterruptedException e) {
					// An interrupted read reports 0 samples.
					return 0;
				}
				return size;
			}
		});
		// Every media source reports a 2000 ms duration with no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
	}

	@After
	public void noMicrophone() {
		ShadowAudioRecord.clearSource();
	}

	/** Starts a recording on the player with the option button given and returns the mixing intent that its end starts. */
	static ShadowActivity.IntentForResult record(AlbumPlayer player, int option) {
		// Presses the given button on the record dialog and then polls for up to 20 s. Each poll
		// takes one queued intent off the list and keeps it only if it is for AlbumMixing.
		ShadowAlertDialog.getLatestAlertDialog().getButton(option).performClick();
		ShadowActivity.IntentForResult[] mixing = new ShadowActivity.IntentForResult[1];
		assertTrue(Cards.waitFor(() -> {
			ShadowActivity.IntentForResult r = shadowOf(player).getNextStartedActivityForResult();
			if (r != null && r.intent.getComponent().getClassName().equals(AlbumMixing.class.getName()))
				mixing[0] = r;
			return mixing[0] != null;
		}, 20000));
		return mixing[0];
	}

	@Test
	public void earphoneRecordingIsMixedSavedAndListed() throws Exception {
		AlbumTabRootActivity[] root = new AlbumTabRootActivity[1];
		Intent playerIntent = AlbumPlayerTest.playerIntent(R.id.singasong_child_record_imgbtn, root);
		AlbumPlayer player = Cards.open(playerIntent);
		// A headset-plug broadcast with state 1 marks earphones as connected before recording.
		player.sendBroadcast(new Intent(AudioManager.ACTION_HEADSET_PLUG).putExtra("state", 1));
		ShadowActivity.IntentForResult mixing = record(player, AlertDialog.BUTTON_POSITIVE);
		// The earphone recording must reach mixing with recState set to true.
		assertTrue(mixing.intent.getBooleanExtra("recState", false));
		ActivityController<AlbumMixing> c = Robolectric.buildActivity(AlbumMixing.class, mixing.intent).setup();
		AlbumMixing mix = c.get();
		c.pause().resume();
		mix.findViewById(R.id.chal_checkplay).performClick();
		// Sync is moved one step and then applied, and the 1 s pause gives the apply step time
		// before saving.
		mix.onClickSyncPlus(null);
		mix.onClickApply(null);
		Cards.waitFor(() -> false, 1000);
		mix.onClickSave(null);
		// Saving must finish the screen within 20 s with RESULT_OK, and the temporary raw file
		// under APPDIRPATH/tmp must be gone afterwards.
		assertTrue(Cards.waitFor(mix::isFinishing, 20000));
		assertEquals(Activity.RESULT_OK, shadowOf(mix).getResultCode());
		c.destroy();
		assertFalse(new File(SmcInfo.APPDIRPATH + "/tmp/tempRecordFile.raw").exists());

		// Results are handed back by hand: first from mixing to the player, which finishes with
		// GoToMyRec, then from the player to the tab root, which opens AlbumMyrecAudio.
		shadowOf(player).receiveResult(mixing.intent, Activity.RESULT_OK, null);
		assertTrue(player.isFinishing() && shadowOf(player).getResultIntent().getBooleanExtra("GoToMyRec", false));
		shadowOf(root[0]).receiveResult(playerIntent, Activity.RESULT_OK, shadowOf(player).getResultIntent());
		Intent myrec = shadowOf(root[0]).getNextStartedActivity();
		assertEquals(AlbumMyrecAudio.class.getName(), myrec.getComponent().getClassName());
		MySongData rec = myrec.getParcelableExtra("challange");
		assertEquals("1101", rec.getCp3ID());
		// The saved file for song 1101 must hold more than 1000 bytes.
		assertTrue(new File(rec.getSongUri()).length() > 1000);

		AlbumMyrecAudio audio = Cards.open(myrec);
		audio.findViewById(R.id.chal_checkplay).performClick();
		assertTrue(audio.player.isPlaying());
		audio.findViewById(R.id.application_2).performClick();
		Intent[] share = new Intent[1];
		// Polls up to 5 s for a started chooser, taking one started intent off the queue on each
		// try.
		assertTrue(Cards.waitFor(() -> (share[0] = shadowOf(audio).getNextStartedActivity()) != null && Intent.ACTION_CHOOSER.equals(share[0].getAction()), 5000));
		assertEquals("audio/mp3", ((Intent) share[0].getParcelableExtra(Intent.EXTRA_INTENT)).getType());
	}

	@Test
	public void speakerRecordingEndedBySongLeavesControlsUsable() throws Exception {
		AlbumPlayer player = Cards.open(AlbumPlayerTest.playerIntent(R.id.singasong_child_record_imgbtn, null));
		// record returns once the mixing screen is started; from then on, next and voice_control
		// must be enabled and the vocal bar must be at maxVol.
		record(player, AlertDialog.BUTTON_NEGATIVE);
		assertTrue(player.findViewById(R.id.next).isEnabled() && player.findViewById(R.id.voice_control).isEnabled());
		assertEquals(player.maxVol, player.player_bar_vocalvolume.getProgress());
	}
}
