/*
 * Robolectric tests that drive the NEW_ALBUM card from end to end. Each test installs the card,
 * opens its tab root activity, clicks views, answers dialogs and polls with Cards.waitFor until
 * the app reaches the expected state. The helpers build on one another: tapGrid and songButton
 * rely on tab(), recordAndMix feeds cameraIntent, shoot and recordVideo, and openVideo with
 * signInToUpload leads to the YouTube upload dialog. The fields root, intent, recIntent, mixIntent
 * and rec carry state between helpers within one test. Server traffic is checked through
 * StandInServer.log and Cards.requests, and withServer puts a local HttpServer with a fixed JSON
 * answer on a port to force failure paths.
 */
package com.zenteno.smckihnoapp.AlbumSide3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zenteno.smckihnoapp.Cards;
import com.zenteno.smckihnoapp.R;
import com.zenteno.smckihnoapp.AlbumSide.AlbumMyrec;
import com.zenteno.smckihnoapp.AlbumSide.AlbumMyrecAudio;
import com.zenteno.smckihnoapp.adapter.AppArtistInformationLoader;
import com.zenteno.smckihnoapp.adapter.DbAdapter;
import com.zenteno.smckihnoapp.data.MySongData;
import com.zenteno.smckihnoapp.data.RestoreSongData;
import com.zenteno.smckihnoapp.information.SmcInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewAlbumTest {
	/**
	 * Launch intent returned by Cards.install, kept so tests can reopen the album after finishing
	 * it.
	 */
	Intent intent;
	/**
	 * The activity under test. Tests reassign it when they reopen the album, so the helpers act on
	 * whichever instance was opened last.
	 */
	mid_AlbumTabRootActivity root;

	/**
	 * Runs before every test. It checks that the card's launch intent targets the tab root
	 * activity and empties StandInServer.log, so request checks count only this test's traffic.
	 * Only then is the activity opened.
	 */
	@Before
	public void install() throws Exception {
		intent = Cards.install(Cards.NEW_ALBUM);
		assertEquals(mid_AlbumTabRootActivity.class.getName(), intent.getComponent().getClassName());
		StandInServer.log.clear();
		root = Cards.open(intent);
	}

	/**
	 * The condition never holds, so waitFor serves only as a 200 ms pause. That pause lets a
	 * fragment transaction started by a tab click commit before the container is looked up.
	 */
	Fragment tab() {
		Cards.waitFor(() -> false, 200);
		return root.getSupportFragmentManager().findFragmentById(R.id.tab_root_view);
	}

	/**
	 * Removes and returns the next activity start that Robolectric recorded for the application,
	 * or null when none is queued. Each call consumes one entry.
	 */
	Intent next() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Taps the first home grid item of this image type and returns the screen it opens. */
	Intent tapGrid(int imageType) {
		// The index into imageData also serves as the child index inside the grid's first child
		// group, so the view order must follow the imageData order for the right item to be
		// clicked.
		mid_AlbumMain main = (mid_AlbumMain) tab();
		for (int i = 0; i < main.imageData.size(); i++)
			if (main.imageData.get(i).imageType == imageType) {
				((ViewGroup) ((ViewGroup) root.findViewById(R.id.staggeredGridView_khino)).getChildAt(0)).getChildAt(i).performClick();
				return next();
			}
		// Reached only when no imageData entry has the requested type. The test then fails, naming
		// that type.
		throw new AssertionError("no image of type " + imageType);
	}

	/**
	 * Switches across the three tabs and checks that back from the enjoy tab returns to the home
	 * fragment. It then waits up to 10 s for the token registration request and for the preference
	 * keyed by card name, UID and -appID to hold N_0003. A second back opens an exit dialog whose
	 * positive button clears isRun and finishes the activity.
	 */
	@Test
	public void n1TabsRegisterCardAndBackExits() {
		assertTrue(tab() instanceof mid_AlbumMain);
		root.findViewById(R.id.tab_song_btn).performClick();
		assertTrue(tab() instanceof mid_AlbumSong);
		root.findViewById(R.id.tab_enjoy_btn).performClick();
		assertTrue(tab() instanceof mid_AlbumEnjoy);
		root.onBackPressed();
		assertTrue(tab() instanceof mid_AlbumMain);
		String uid = root.getSharedPreferences("NewSMCKihnoZenteno", Context.MODE_PRIVATE).getString("UID", "");
		assertTrue(Cards.waitFor(() -> Cards.requests("TongHab_FireBaseToken_Add.jsp") > 0
				&& "N_0003".equals(root.getSharedPreferences("NewSMCKihnoZenteno", Context.MODE_PRIVATE).getString(Cards.NEW_ALBUM + uid + "-appID", null)), 10000));
		root.onBackPressed();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the work posted by the dialog click before isRun and
		// isFinishing are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(mid_AlbumTabRootActivity.isRun);
		assertTrue(root.isFinishing());
	}

	/** A newer release is found by the check; a failed add-content download leaves new intents open, a good one stores the new content. */
	@Test
	public void n1NewContentIsFoundThenDownloaded() {
		// On the first open the test needs only the ADDCONTENT key to exist; its value does not
		// matter yet.
		SharedPreferences prefs = root.getSharedPreferences("NewSMCKihnoZenteno", 0);
		assertTrue(Cards.waitFor(() -> prefs.contains("N_0003_ADDCONTENT"), 10000));
		root.finish();
		try {
			// The system property sets the release the server reports for N_0003. With 2.00 the
			// app's check must set the ADDCONTENT flag to true on the next open.
			System.setProperty("standin.release.N_0003", "2.00");
			root = Cards.open(intent);
			assertTrue(Cards.waitFor(() -> prefs.getBoolean("N_0003_ADDCONTENT", false), 10000));
			root.finish();
			// With the reported release set to 0.00, accepting the prompt must end in the network
			// error dialog. A new intent carrying fromNOTI must then leave that dialog as the
			// latest one.
			System.setProperty("standin.release.N_0003", "0.00");
			// A controller is built here instead of using Cards.open, so newIntent can be
			// delivered to this same instance.
			ActivityController<mid_AlbumTabRootActivity> c = Robolectric.buildActivity(mid_AlbumTabRootActivity.class, intent).setup();
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			assertTrue(Cards.waitFor(() -> message().equals("Please check your network connection."), 10000));
			c.newIntent(new Intent(intent).putExtra("fromNOTI", true));
			assertEquals("Please check your network connection.", message());
			c.get().finish();
			System.setProperty("standin.release.N_0003", "2.00");
			root = Cards.open(intent);
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			// With 2.00 restored, accepting the prompt downloads the content. The completion
			// dialog may take up to 30 s to appear.
			assertTrue(Cards.waitFor(() -> message().startsWith("Download Complete."), 30000));
		} finally {
			// The property is cleared in finally, so a failed assertion cannot carry the release
			// setting into later tests.
			System.clearProperty("standin.release.N_0003");
		}
		// The negative button of the completion dialog closes the album. Afterwards the flag must
		// read false and the artist loader must find exactly two detail images for N_0003.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Cards.waitFor(() -> false, 100);
		assertTrue(root.isFinishing());
		assertFalse(prefs.getBoolean("N_0003_ADDCONTENT", true));
		assertEquals(2, new AppArtistInformationLoader(root, "N_0003").getAppDetailImage().size());
	}

	/**
	 * Returns the latest AlertDialog's message, or an empty string when no dialog has been shown,
	 * so polling lambdas can call equals and startsWith without a null check.
	 */
	static String message() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d == null ? "" : String.valueOf(shadowOf(d).getMessage());
	}

	/**
	 * Starts the home mini player and waits up to 5 s for the reported position to pass 0.3. It
	 * then reads notification 35345, which must lead back to the tab root activity and show the
	 * current song title with the pause image.
	 */
	@Test
	public void n2MiniPlayerPlaysWithNotificationToThisAlbum() {
		mid_AlbumMain main = (mid_AlbumMain) tab();
		root.findViewById(R.id.main_playrt_play_btn).performClick();
		assertTrue(main.m_cpFile.IsPlay());
		assertTrue(Cards.waitFor(() -> main.m_cpFile.GetPosion_StreamManaged_CP3File() > 0.3f, 5000));
		Notification n = shadowOf((NotificationManager) root.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(35345);
		assertEquals(mid_AlbumTabRootActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		// apply inflates the notification's RemoteViews into real views, so the title text and the
		// image resource can be read.
		View noti = n.contentView.apply(root, null);
		assertEquals(main.songlist.get(main.playSongIdx).getTitle(), ((TextView) noti.findViewById(R.id.noti_player_title)).getText().toString());
		assertEquals(R.drawable.main_player_pause_img, shadowOf(((ImageView) noti.findViewById(R.id.noti_player_playimg)).getDrawable()).getCreatedFromResId());
		// Sends the broadcast the notification's play button sends. While the player is playing,
		// PLAY must stop playback within 2 s.
		root.sendBroadcast(new Intent("mainPlayer").putExtra("notibtn", mid_MainPlayerNotification.PLAY));
		assertTrue(Cards.waitFor(() -> !main.m_cpFile.IsPlay(), 2000));
	}

	/**
	 * Image types 6, 3 and 7 must open the poster, the photo detail and the URI
	 * vnd.youtube:mvN0003x001. Type 21 opens the lyrics screen.
	 */
	@Test
	public void n9GridOpensPosterLyricsPhotosAndVideo() {
		assertEquals(mid_AlbumPoster.class.getName(), tapGrid(6).getComponent().getClassName());
		Intent photo = tapGrid(3);
		assertEquals(mid_PhotoDetail.class.getName(), photo.getComponent().getClassName());
		assertEquals("vnd.youtube:mvN0003x001", tapGrid(7).getDataString());
		Cards.open(photo);
		// windowFocusChanged(true) is delivered before polling. The lyrics text must then come to
		// hold the song title followed by its first line.
		mid_AlbumGasa gasa = Robolectric.buildActivity(mid_AlbumGasa.class, tapGrid(21)).setup().windowFocusChanged(true).get();
		assertTrue(Cards.waitFor(() -> gasa.artistInfo.getText().toString().contains("Morning Song\nline one"), 5000));
	}

	@Test
	public void homeTabOpensWithoutDownloadedSongs() {
		// The album is finished before every .cp3 file of N_0003 is deleted. The reopened home tab
		// must still be mid_AlbumMain.
		root.finish();
		for (File f : Cards.files("N_0003"))
			if (f.getName().endsWith(".cp3")) f.delete();
		root = Cards.open(intent);
		assertTrue(tab() instanceof mid_AlbumMain);
	}

	/** Opens the song tab and taps a button of the first song's row. */
	Intent songButton(int id) {
		root.findViewById(R.id.tab_song_btn).performClick();
		mid_AlbumSong song = (mid_AlbumSong) tab();
		// Clicking group 0 expands the first song row. The assertion ensures the row is open
		// before its child buttons are used.
		song.singasonglist.performItemClick(null, 0, 0);
		assertTrue(song.singasonglist.isGroupExpanded(0));
		// The child view comes straight from the adapter's getChildView, so the listeners bound
		// there are the ones that fire on the click.
		song.songAdapter.getChildView(0, 0, true, null, song.singasonglist).findViewById(id).performClick();
		// Removes and returns the intent the button started for a result.
		return shadowOf(root).getNextStartedActivityForResult().intent;
	}

	/** Taps a song's row that is not yet downloaded and answers the download question. */
	void download(mid_AlbumSong song, int group) {
		song.singasonglist.performItemClick(null, group, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The download shows a ProgressDialog. The wait ends once that dialog has been dismissed,
		// whether the download succeeded or failed, and allows up to 20 s.
		assertTrue(Cards.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog && !ShadowDialog.getLatestDialog().isShowing(), 20000));
	}

	@Test
	public void n3SongRowDownloadsPlaysRecordsAndInforms() {
		root.findViewById(R.id.tab_song_btn).performClick();
		mid_AlbumSong song = (mid_AlbumSong) tab();
		// Keeps row 2's real URI, so it can be restored after the failing attempt.
		String url = song.list.get(2).getSongUri();
		// An unreachable loopback address makes the first download fail. The row must then still
		// report no file.
		song.list.get(2).setSongUri("http://127.0.0.1:1/song.cp3");
		download(song, 2);
		assertFalse(song.list.get(2).getFileExists());
		song.list.get(2).setSongUri(url);
		// With the real URI back, the second attempt succeeds. The last progress message names the
		// song Evening Song and its subtitle step.
		download(song, 2);
		assertTrue(song.list.get(2).getFileExists());
		assertEquals("Smart Music Album 'Evening Song' Downloading...\nSubtitles Resource..", shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		// Row 0's play button opens mid_AlbumPlayer with Night Song as the resSong parcelable.
		Intent play = songButton(R.id.singasong_child_play_imgbtn);
		assertEquals(mid_AlbumPlayer.class.getName(), play.getComponent().getClassName());
		assertEquals("Night Song", ((RestoreSongData) play.getParcelableExtra("resSong")).getTitle());
		// The record button of the same row must open the recorder for a result.
		song.songAdapter.getChildView(0, 0, true, null, song.singasonglist).findViewById(R.id.singasong_child_record_imgbtn).performClick();
		assertEquals(mid_AlbumSongPlayer_rec.class.getName(), shadowOf(root).getNextStartedActivityForResult().intent.getComponent().getClassName());
		// The info button must show an AlertDialog whose message starts with the song title and
		// New Band.
		song.songAdapter.getChildView(0, 0, true, null, song.singasonglist).findViewById(R.id.singasong_child_info_imgbtn).performClick();
		assertTrue(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString().startsWith("Night Song\nNew Band"));
	}

	/**
	 * Plays the first song and waits for the position to pass 0.3. Next must move the title to
	 * Morning Song within a second while playback goes on. m_cpFile is static on mid_AlbumPlayer,
	 * so it is read through the class.
	 */
	@Test
	public void n4PlayerPlaysAndSkips() {
		mid_AlbumPlayer player = Cards.open(songButton(R.id.singasong_child_play_imgbtn));
		player.findViewById(R.id.playpause).performClick();
		assertTrue(Cards.waitFor(() -> mid_AlbumPlayer.m_cpFile.GetPosion_StreamManaged_CP3File() > 0.3f, 5000));
		player.findViewById(R.id.next).performClick();
		Cards.waitFor(() -> false, 1000);
		assertEquals("Morning Song", ((TextView) player.findViewById(R.id.song_name)).getText().toString());
		assertTrue(mid_AlbumPlayer.m_cpFile.IsPlay());
	}

	/**
	 * Set by recordAndMix and used by n5 to hand results back to the recorder and the tab root by
	 * hand.
	 */
	Intent recIntent, mixIntent;
	/**
	 * Recorder activity opened by recordAndMix.
	 */
	mid_AlbumSongPlayer_rec rec;

	/** Records a second of voice over the first song through the speaker and returns the mixer as the recorder opens it. */
	ActivityController<mid_AlbumMixing> recordAndMix() {
		// Replaces the microphone with a sine source. Each read sleeps n*1000/22050 ms, which
		// paces samples at 22050 per second; for example, 2205 samples take 100 ms, so the
		// recording position grows close to real time.
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			public int readInShortArray(short[] b, int off, int n, boolean blocking) {
				try {
					Thread.sleep(n * 1000L / 22050);
				} catch (InterruptedException e) {
				}
				// An amplitude of 8000 stays inside the short range. The phase restarts at i = 0
				// on every read, so each buffer begins at zero.
				for (int i = 0; i < n; i++) b[off + i] = (short) (8000 * Math.sin(i / 10.0));
				return n;
			}
		});
		recIntent = songButton(R.id.singasong_child_record_imgbtn);
		rec = Cards.open(recIntent);
		rec.findViewById(R.id.solo_camera).performClick();
		// solo_camera opens a choice dialog. Its negative button starts the recording that the
		// next wait checks for.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Waits up to 10 s until the recorder reports recording and its position passes 1.
		assertTrue(Cards.waitFor(() -> mid_AlbumSongPlayer_rec.m_cpFile.IsRecording() && mid_AlbumSongPlayer_rec.m_cpFile.GetPosion_StreamManaged_CP3File() > 1f, 10000));
		rec.findViewById(R.id.rec).performClick();
		// The mixer start is peeked rather than taken, so a failed poll does not consume it. It is
		// removed on the next line.
		assertTrue(Cards.waitFor(() -> mid_AlbumMixing.class.getName().equals(shadowOf(rec).peekNextStartedActivityForResult().intent.getComponent().getClassName()), 10000));
		mixIntent = shadowOf(rec).getNextStartedActivityForResult().intent;
		assertEquals("Night Song", mixIntent.getStringExtra("songName"));
		// Gives the mix output file a 1000 ms duration with no preparation delay, so the shadow
		// MediaPlayer can prepare it when the mixer plays it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(SmcInfo.APPDIRPATH + "/tmp/mixout.wav"), new ShadowMediaPlayer.MediaInfo(1000, 0));
		return Robolectric.buildActivity(mid_AlbumMixing.class, mixIntent).setup();
	}

	@Test
	public void n5RecordMixSaveOpensMyRec() throws Exception {
		ActivityController<mid_AlbumMixing> mixer = recordAndMix();
		// The mixed output must be larger than 22050 bytes.
		assertTrue(new File(SmcInfo.APPDIRPATH + "/tmp/mixout.wav").length() > 22050);
		// Pause followed by resume runs the mixer through its lifecycle before playback is
		// checked.
		mixer.pause().resume();
		mixer.get().findViewById(R.id.chal_checkplay).performClick();
		assertTrue(mixer.get().isplay);
		// Saving with a null view must finish the mixer and store a My REC row. That row has cp3
		// ID 3101 and a non-empty .rec file.
		mixer.get().onClickSave(null);
		assertTrue(Cards.waitFor(() -> mixer.get().isFinishing(), 10000));
		MySongData saved = myRec().get(0);
		assertEquals("3101", saved.getCp3ID());
		assertTrue(new File(saved.getSongUri()).getName().endsWith(".rec") && new File(saved.getSongUri()).length() > 0);
		// Robolectric does not route activity results, so they are delivered by hand. On OK the
		// recorder finishes, and its result intent given to the tab root makes it open
		// AlbumMyrecAudio on the saved row.
		shadowOf(rec).receiveResult(mixIntent, Activity.RESULT_OK, null);
		assertTrue(rec.isFinishing());
		shadowOf(root).receiveResult(recIntent, Activity.RESULT_OK, shadowOf(rec).getResultIntent());
		Intent open = next();
		assertEquals(AlbumMyrecAudio.class.getName(), open.getComponent().getClassName());
		assertEquals(saved.getRecid(), ((MySongData) open.getParcelableExtra("challange")).getRecid());
	}

	/** Records a voice, saves it from the mixer for a video and returns the camera as the mixer starts it. */
	Intent cameraIntent() {
		// onClickRecord moves on from the mixer to video. Other activity starts may be queued
		// ahead of the camera.
		recordAndMix().get().onClickRecord(null);
		Intent[] camIntent = new Intent[1];
		assertTrue(Cards.waitFor(() -> {
			// Each poll drains every queued start and keeps the camera one. The one-element array
			// lets the lambda hand the result out.
			for (Intent i; (i = next()) != null;)
				if (mid_AlbumCamera.class.getName().equals(i.getComponent().getClassName())) camIntent[0] = i;
			return camIntent[0] != null;
		}, 10000));
		return camIntent[0];
	}

	/** Shoots a video over a recorded voice and returns its My REC row once the server has mixed it. */
	MySongData recordVideo() {
		mid_AlbumCamera camera = shoot(cameraIntent());
		// Waits up to 10 s for the camera to finish after shoot, then returns My REC row 0.
		assertTrue(Cards.waitFor(() -> camera.isFinishing(), 10000));
		return myRec().get(0);
	}

	@Test
	public void n6VideoOverMyVoiceIsMixedByTheServerListedAndDeleted() throws Exception {
		MySongData video = recordVideo();
		assertEquals("mp4", video.getType());
		assertEquals("Night Song Movie", video.getTitle());
		// The saved file's content is exactly the five bytes shoot wrote, and only one mix request
		// has reached the server.
		assertEquals("video", new String(Files.readAllBytes(new File(video.getSongUri()).toPath())));
		assertEquals(1, Cards.requests("kihno_mp3mp4_mix_Ok.jsp"));
		root.findViewById(R.id.tab_song_btn).performClick();
		mid_AlbumSong song = (mid_AlbumSong) tab();
		// tab_sing02 switches the song tab to the My REC list, whose first row must be the video.
		song.onClick(root.findViewById(R.id.tab_sing02));
		assertEquals(video.getRecid(), ((MySongData) song.restore_list.getAdapter().getItem(0)).getRecid());
		// A long press on row 0 asks for deletion. Once confirmed and idled, one row must be left
		// both in the database and in the list, and the video file must be gone.
		song.restore_list.getOnItemLongClickListener().onItemLongClick(song.restore_list, null, 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, myRec().size());
		assertEquals(1, song.restore_list.getAdapter().getCount());
		assertFalse(new File(video.getSongUri()).exists());
	}

	/** Records a video and opens it from the My REC list. */
	AlbumMyrec openVideo() {
		String video = recordVideo().getSongUri();
		root.findViewById(R.id.tab_song_btn).performClick();
		mid_AlbumSong song = (mid_AlbumSong) tab();
		song.onClick(root.findViewById(R.id.tab_sing02));
		song.restore_list.performItemClick(null, 0, 0);
		AlbumMyrec myrec = Cards.open(next());
		// Gives the video file a 1000 ms duration so the shadow player can prepare it.
		// surfaceCreated is called by hand with the view's holder.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video), new ShadowMediaPlayer.MediaInfo(1000, 0));
		myrec.surfaceCreated(((SurfaceView) myrec.findViewById(R.id.movie_view_id)).getHolder());
		return myrec;
	}

	/** Taps YouTube upload with a Google account on the phone and returns the upload dialog it opens. */
	mid_YouTubeUpLoadDiaLog signInToUpload(AlbumMyrec myrec) {
		Account google = new Account("singer@example.com", "com.google");
		// Adds a com.google account and sets a token for the YouTube upload scope, so a token
		// request on that account for that scope returns "token".
		shadowOf(AccountManager.get(root)).addAccount(google);
		AccountManager.get(root).setAuthToken(google, "oauth2:https://www.googleapis.com/auth/youtube.upload", "token");
		// application_1 must bring up mid_YouTubeUpLoadDiaLog within 5 s.
		myrec.findViewById(R.id.application_1).performClick();
		assertTrue(Cards.waitFor(() -> ShadowDialog.getLatestDialog() instanceof mid_YouTubeUpLoadDiaLog, 5000));
		return (mid_YouTubeUpLoadDiaLog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void n7VideoUploadsToYouTubeAndIsMarked() throws Exception {
		// The dialog's title must be built from the song name and the video title. After OK it
		// closes within 10 s, row 0's youtubeUploaded turns "true", and the server log contains
		// apptype=N_0003.
		mid_YouTubeUpLoadDiaLog upload = signInToUpload(openVideo());
		assertEquals("[KIHNO] Night Song - Night Song Movie", upload.new_youtube_title.getText().toString());
		upload.descriptionText.setText("my take");
		upload.findViewById(R.id.upload_ok).performClick();
		assertTrue(Cards.waitFor(() -> !upload.isShowing(), 10000));
		assertEquals("true", myRec().get(0).getyoutubeUploaded());
		assertTrue(StandInServer.log.toString().contains("apptype=N_0003"));
	}

	/** Opens the camera as the mixer starts it, records while the voice plays (the test stands in for the camera's file) until the voice ends. */
	mid_AlbumCamera shoot(Intent camIntent) {
		// Registers camera 0 and a 720p recording profile for it, so the camera screen finds a
		// device and a profile.
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_720P, ShadowCamcorderProfile.createProfile(0, CamcorderProfile.QUALITY_720P, 2, 2, 8000000, 30, 1280, 720, 3, 96000, 44100, 1));
		// The voice file named by the ID extra gets a 1000 ms duration, so the shadow player can
		// prepare and play it through.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(camIntent.getStringExtra("ID")), new ShadowMediaPlayer.MediaInfo(1000, 0));
		mid_AlbumCamera camera = Cards.open(camIntent);
		// surfaceCreated is called by hand with null before recording starts.
		camera.surfaceCreated(null);
		camera.findViewById(R.id.RecStart).performClick();
		try {
			// These five bytes at RecPath are what n6 later reads back from the saved video.
			Files.write(new File(camIntent.getStringExtra("RecPath")).toPath(), "video".getBytes());
		} catch (IOException e) {
			// A write failure is rethrown as AssertionError, so Runnable callers such as
			// withServer's step need no checked exception.
			throw new AssertionError(e);
		}
		return camera;
	}

	@Test
	public void n8EnjoyListsVideosAndOpensYouTube() {
		// The word list must reach exactly one entry, whose click opens vnd.youtube:mvN0003x001.
		// tab_vod01 then shows the user video list, and its first row must open
		// vnd.youtube:ucN0003x001.
		root.findViewById(R.id.tab_enjoy_btn).performClick();
		mid_AlbumEnjoy enjoy = (mid_AlbumEnjoy) tab();
		assertTrue(Cards.waitFor(() -> enjoy.wordList.getAdapter() != null && enjoy.wordList.getAdapter().getCount() == 1, 10000));
		enjoy.wordList.performItemClick(null, 0, 0);
		assertEquals("vnd.youtube:mvN0003x001", next().getDataString());
		root.findViewById(R.id.tab_vod01).performClick();
		assertTrue(Cards.waitFor(() -> enjoy.uccListView.getAdapter() != null && enjoy.uccListView.getAdapter().getCount() > 0, 10000));
		enjoy.uccListView.performItemClick(null, 0, 0);
		assertEquals("vnd.youtube:ucN0003x001", next().getDataString());
	}

	@Test
	public void recorderShowsItsGuideOnceAndItsNotificationOpensIt() {
		// The coach layout is visible on the first open and gone on the next one, so its dismissal
		// outlives the instance. Playing posts notification 35346, which leads back to the
		// recorder.
		Intent recIntent = songButton(R.id.singasong_child_record_imgbtn);
		mid_AlbumSongPlayer_rec rec = Cards.open(recIntent);
		assertEquals(View.VISIBLE, rec.coachLayout.getVisibility());
		rec.findViewById(R.id.coach_xbtn).performClick();
		rec.findViewById(R.id.playpause).performClick();
		Notification n = shadowOf((NotificationManager) root.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(35346);
		assertEquals(mid_AlbumSongPlayer_rec.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		View repeat = rec.findViewById(R.id.playerV_player_chk_repeat);
		// Each tap on repeat flips both the view's selected state and the repeat preference in
		// "player". Two taps return both to off.
		repeat.performClick();
		assertTrue(repeat.isSelected() && rec.getSharedPreferences("player", 0).getBoolean("repeat", false));
		repeat.performClick();
		assertFalse(repeat.isSelected() || rec.getSharedPreferences("player", 0).getBoolean("repeat", true));
		rec.finish();
		assertEquals(View.GONE, ((mid_AlbumSongPlayer_rec) Cards.open(recIntent)).coachLayout.getVisibility());
	}

	/** Runs the step while the given ports answer every request with the given text instead of the stand-in. */
	void withServer(Runnable step, int port, String answer) throws IOException {
		// The test server is stopped first so the given port is free to bind. It is restarted in
		// finally even when the step throws.
		StandInServer.stop();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", x -> {
			// Every path gets this same body with status 200. The body length is taken from the
			// encoded bytes, so the header always matches what is written.
			byte[] b = answer.getBytes();
			x.sendResponseHeaders(200, b.length);
			x.getResponseBody().write(b);
			x.close();
		});
		server.start();
		try {
			step.run();
		} finally {
			// stop(0) closes the server without waiting for open exchanges.
			server.stop(0);
			StandInServer.start();
		}
	}

	@Test
	public void refusedMixShowsNoticeAndKeepsCamera() throws Exception {
		// cameraIntent runs before the swap, so the recording and the saved voice go through the
		// normal server. Only the camera's mix request meets port 8090.
		Intent camIntent = cameraIntent();
		withServer(() -> {
			mid_AlbumCamera camera = shoot(camIntent);
			assertTrue(Cards.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 10000));
			assertEquals("Upload failed. Please try again.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
			assertFalse(camera.isFinishing());
		}, 8090, "{\"ErrorMSG\":\"NO\",\"content_id\":\"\"}");
		assertEquals(1, myRec().size());
	}

	@Test
	public void failedUploadReportClosesSpinner() throws Exception {
		mid_YouTubeUpLoadDiaLog upload = signInToUpload(openVideo());
		// Port 8088 answers every request with {"id":"up1"}. Both the dialog and its spinner must
		// close within 10 s, and row 0's youtubeUploaded must stay "N".
		withServer(() -> {
			upload.findViewById(R.id.upload_ok).performClick();
			assertTrue(Cards.waitFor(() -> !upload.isShowing() && !upload.mSpinner.isShowing(), 10000));
		}, 8088, "{\"id\":\"up1\"}");
		assertEquals("N", myRec().get(0).getyoutubeUploaded());
	}

	/**
	 * Reads the My REC rows of N_0003 straight from the database. A new DbAdapter is opened and
	 * closed on every call, so callers hold no adapter between reads.
	 */
	List<MySongData> myRec() {
		DbAdapter db = new DbAdapter(root);
		db.open();
		List<MySongData> list = db.getMySongData("N_0003");
		db.close();
		return list;
	}
}
