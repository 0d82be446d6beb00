/*
 * Exercises the My REC flow for the first song of an installed album. A video is recorded through
 * the player and camera screens, and that recording is then played, renamed, shared, uploaded and
 * deleted. Recordings are read back from the database through myRec, so each step is checked
 * against the stored row and not only the screen. recordVideo hands the tab root back through a
 * one-element array so the caller keeps working with the same activity. Before each test the
 * device gets a back camera, and every media source reports a 2000 ms length.
 */
package com.zenteno.smckihnoapp.AlbumSide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.widget.TextView;

import com.zenteno.smckihnoapp.AlbumSide3.mid_YouTubeUpLoadDiaLog;
import com.zenteno.smckihnoapp.Cards;
import com.zenteno.smckihnoapp.R;
import com.zenteno.smckihnoapp.adapter.DbAdapter;
import com.zenteno.smckihnoapp.data.MySongData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AlbumMyRecTest {

	@Before
	public void devices() {
		// Registers one back-facing camera at index 0 for the camera screen to use.
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(0, back);
		// Every media source reports a 2000 ms duration and no preparation delay, so players can
		// prepare without real media.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
	}

	/**
	 * Opens the database, reads every MySongData row saved for album A_0001 and closes it again;
	 * an empty list means nothing is stored.
	 */
	static ArrayList<MySongData> myRec(Activity a) {
		DbAdapter db = new DbAdapter(a);
		db.open();
		ArrayList<MySongData> list = db.getMySongData("A_0001");
		db.close();
		return list;
	}

	/** Records a video from the song tab's video button and checks it in My REC's rows. */
	static void recordVideo(AlbumTabRootActivity[] root) throws Exception {
		// Opens the player from the song tab's video-record button; the root activity is stored
		// into root[0] for the caller.
		AlbumPlayer player = Cards.open(AlbumPlayerTest.playerIntent(R.id.singasong_child_record_video_imgbtn, root));
		// Confirms the player's first dialog; after the pause the player must be in
		// video-recording mode.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Cards.waitFor(() -> false, 100);
		assertTrue(player.isVideoRecording);
		// The camera screen is started for result, and its intent carries the RecPath where the
		// recording has to end up.
		Intent camIntent = shadowOf(player).getNextStartedActivityForResult().intent;
		AlbumCamera camera = Cards.open(camIntent);
		// Surface callbacks are called by hand with a 1280x720 size before recording starts.
		camera.surfaceCreated(null);
		camera.surfaceChanged(null, 0, 1280, 720);
		// The first tap on RecStart starts recording and song playback; the second tap after the
		// copy stops it.
		camera.findViewById(R.id.RecStart).performClick();
		assertTrue(AlbumPlayer.m_cpFile.IsPlay());
		// the recorder's output
		Files.copy(Paths.get("stubs/server/data/files/clip.mp4"), Paths.get(camIntent.getStringExtra("RecPath")), StandardCopyOption.REPLACE_EXISTING);
		camera.findViewById(R.id.RecStart).performClick();
		// Choosing the negative button in the dialog shown after stopping must leave the camera
		// with RESULT_OK.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Cards.waitFor(() -> false, 100);
		assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
		// The single row at index 0 must be an mp4 for song id 1101 whose file is not empty.
		MySongData rec = myRec(player).get(0);
		assertEquals("mp4", rec.getType());
		assertEquals("1101", rec.getCp3ID());
		assertTrue(Files.size(Paths.get(rec.getSongUri())) > 0);
	}

	@Test
	public void recordingMenuVideoPassesTheVocalMode() throws Exception {
		// Opens the player from the plain play button and goes through the recording menu: the
		// negative button of the first dialog, then the positive button of the next one.
		AlbumPlayer player = Cards.open(AlbumPlayerTest.playerIntent(R.id.singasong_child_play_imgbtn, null));
		player.findViewById(R.id.rec).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Cards.waitFor(() -> false, 100);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Cards.waitFor(() -> false, 100);
		// the camera records with the vocal muted, as the player's menu asked
		AlbumCamera camera = Cards.open(shadowOf(player).getNextStartedActivityForResult().intent);
		// A vocal volume of 0 on the camera screen shows that the vocal mode chosen in the menu
		// was carried over to it.
		assertEquals(0, camera.player_bar_vocalvolume.getProgress());
	}

	@Test
	public void myRecPlaysRenamesSharesUploadsAndDeletes() throws Exception {
		// The one-element array lets recordVideo hand back the root activity it opened.
		AlbumTabRootActivity[] roots = new AlbumTabRootActivity[1];
		recordVideo(roots);
		AlbumTabRootActivity root = roots[0];
		AlbumSong song = (AlbumSong) root.getSupportFragmentManager().findFragmentById(R.id.tab_root_view);
		// The tab_sing02 button shows the list held in song.restore_list, whose first row is the
		// recording.
		root.findViewById(R.id.tab_sing02).performClick();
		Cards.waitFor(() -> false, 200);
		song.restore_list.performItemClick(song.restore_list.getChildAt(0), 0, 0);
		// The row click starts AlbumMyrec with the recording in its challange extra, which is read
		// again at the end to check that the file is gone.
		Intent open = shadowOf(root).getNextStartedActivity();
		AlbumMyrec myrec = Cards.open(open);
		myrec.surfaceCreated(null);
		// surfaceCreated is called first so the player has its surface before bplay starts
		// playback.
		myrec.findViewById(R.id.bplay).performClick();
		assertTrue(myrec.player.isPlaying());
		// The title button is pressed twice, once to edit and once to submit, and the submit asks
		// for confirmation.
		myrec.findViewById(R.id.title_btn).performClick();
		myrec.titleEdit.setText("My video");
		myrec.findViewById(R.id.title_btn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Cards.waitFor(() -> false, 100);
		assertEquals("My video", myRec(root).get(0).getTitle());
		// application_2 starts a chooser whose wrapped EXTRA_INTENT carries the share type.
		myrec.findViewById(R.id.application_2).performClick();
		Intent share = shadowOf(myrec).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("video/mp4", share.getType());

		// A Google account with a token already set for the YouTube upload scope is added to the
		// shadow AccountManager before application_1 is tapped.
		AccountManager am = AccountManager.get(myrec);
		Account account = new Account("singer@example.com", "com.google");
		shadowOf(am).addAccount(account);
		am.setAuthToken(account, "oauth2:https://www.googleapis.com/auth/youtube.upload", "token-1");
		myrec.findViewById(R.id.application_1).performClick();
		Cards.waitFor(() -> false, 200);
		Dialog upload = ShadowDialog.getLatestDialog();
		assertTrue(upload instanceof mid_YouTubeUpLoadDiaLog);
		// The proposed upload title joins the tag, the song title and the user's title.
		assertEquals("[KIHNO] Song One - My video", ((TextView) upload.findViewById(R.id.new_youtube_title)).getText().toString());
		upload.findViewById(R.id.upload_ok).performClick();
		// Waits up to 20 s for the row's youtubeUploaded field to become the string true, and then
		// the server log must show the YouTube_OK.jsp report with the title and apptype.
		assertTrue(Cards.waitFor(() -> "true".equals(myRec(root).get(0).getyoutubeUploaded()), 20000));
		assertTrue(StandInServer.log.stream().anyMatch(l -> l.contains("YouTube_OK.jsp") && l.contains("title=My video") && l.contains("apptype=A_0001")));

		// A long press on the row asks to delete; confirming must remove both the database row and
		// the recorded file.
		song.restore_list.getOnItemLongClickListener().onItemLongClick(song.restore_list, song.restore_list.getChildAt(0), 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Cards.waitFor(() -> false, 100);
		assertTrue(myRec(root).isEmpty());
		assertFalse(Files.exists(Paths.get(((MySongData) open.getParcelableExtra("challange")).getSongUri())));
	}
}
