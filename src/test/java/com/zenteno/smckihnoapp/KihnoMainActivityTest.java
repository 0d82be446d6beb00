/*
 * Tests KihnoMainActivity and its info dialog after content has been installed with Cards, so DB
 * rows and files exist before the main screen opens. The static helpers share the flow: openMain
 * runs the intro with a plain start and opens whatever it starts; songs reads DB rows; lengthen
 * rewrites a song file; drag sends a synthetic drag event to a cover; order reads the saved page
 * order; notification inflates the player notification; answer and delete click through the
 * confirmation dialogs. The playback tests finish by calling clrearCP3. Tests that stop the local
 * server restart it in finally.
 */
package com.zenteno.smckihnoapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.DragEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenteno.smckihnoapp.adapter.DbAdapter;
import com.zenteno.smckihnoapp.data.RestoreSongData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class KihnoMainActivityTest {

	/** The main screen as the launcher opens it after a plain start. */
	static KihnoMainActivity openMain() {
		// With ACTION_MAIN the intro starts the main screen after its delay. follow waits up to 5
		// s for that intent, and Cards.open builds the activity from it.
		Robolectric.buildActivity(KihnoIntroActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
		return Cards.open(Cards.follow(5000));
	}

	/** The installed songs of a content, in DB order. */
	static ArrayList<RestoreSongData> songs(String appID) {
		DbAdapter db = new DbAdapter(RuntimeEnvironment.getApplication());
		db.open();
		db.begin();
		ArrayList<RestoreSongData> list = db.getSongData(appID);
		db.close();
		return list;
	}

	/** Replaces a downloaded song by a silent one of the given length (the stand-in's songs last 2 s). */
	static void lengthen(String path, int seconds) throws IOException {
		// One second of this audio is 44100 samples × 2 channels × 2 bytes = 176400 bytes. For 12
		// s, n = 2,116,800.
		int n = seconds * 176400;
		// The 44 bytes are the RIFF/WAVE header. WAV fields are little-endian, and the fresh
		// buffer is zero-filled, so the samples are silence.
		ByteBuffer b = ByteBuffer.allocate(44 + n).order(ByteOrder.LITTLE_ENDIAN);
		// Header fields in order: RIFF size 36 + n, fmt chunk size 16, format 1 (PCM), 2 channels,
		// 44100 Hz, byte rate 176400, block align 4, 16 bits, then the data chunk of n bytes.
		b.put("RIFF".getBytes()).putInt(36 + n).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 2)
				.putInt(44100).putInt(176400).putShort((short) 4).putShort((short) 16).put("data".getBytes()).putInt(n);
		// The file is overwritten at the same path the DB row names, so the app plays the longer
		// file without any row change.
		Files.write(new File(path).toPath(), b.array());
	}

	static void drag(KihnoMainActivity main, int from, int onto, int action) {
		// A fragment appears in registeredFragments only once the pager has created it, so the
		// test waits up to 1 s for the target page.
		Cards.waitFor(() -> main.mainPager.registeredFragments.get(onto) != null, 1000);
		// The local state is the source page index as a string. For example, drag(main, 1, 0,
		// ACTION_DROP) drops "1" onto page 0's cover.
		main.mainPager.registeredFragments.get(onto).picImage.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(action).setLocalState("" + from).build());
		// The condition is always false, so this simply idles the looper about 200 ms to let the
		// drop's posted work run.
		Cards.waitFor(() -> false, 200);
	}

	static String order(Context c) throws IOException {
		// SongList.txt holds the page order as colon-joined indices, for example "1:0" after page
		// 1 is dropped on page 0.
		return new String(Files.readAllBytes(c.getFileStreamPath("SongList.txt").toPath()));
	}

	static View notification(Context c) {
		// The notification under id 35347 is inflated into a FrameLayout so its real views can be
		// queried and clicked. If no such notification exists, this throws.
		return shadowOf(c.getSystemService(NotificationManager.class)).getNotification(35347).contentView.apply(c, new FrameLayout(c));
	}

	/** Answers the showing question with its positive button once that button reads text. */
	static void answer(String text) {
		// The button text tells the dialogs of a sequence apart. If it never matches within 10 s,
		// the click below still goes to whatever dialog is latest.
		Cards.waitFor(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return d instanceof AlertDialog && d.isShowing() && ((AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE).getText().toString().equals(text);
		}, 10000);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the work the click posted before the next answer looks for its dialog.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void delete(KihnoMainActivity main) {
		main.appDelBtn.performClick();
		// Deleting asks a Yes question first, then shows a notice confirmed with OK.
		answer("Yes");
		answer("OK");
	}

	@Test
	public void browsesCoversAndKeepsDraggedOrder() throws Exception {
		Cards.install(Cards.ALBUM);
		Cards.install(Cards.NEW_ALBUM);
		// the new album's songs are gone, so only the album can play
		for (RestoreSongData s : songs("N_0003"))
			new File(s.getSongUri()).delete();
		KihnoMainActivity main = openMain();
		// Two installed contents give two pages.
		assertEquals(2, main.mainPager.getCount());
		// the pager spans the screen, so the covers inside its padding show at a visible size
		assertTrue(Cards.waitFor(() -> main.mainPager.registeredFragments.get(1) != null, 2000));
		for (int i = 0; i < 2; i++) {
			View cover = main.mainPager.registeredFragments.get(i).picImage;
			// Each cover must measure above 100 px in both dimensions.
			assertTrue(cover.getWidth() > 100 && cover.getHeight() > 100);
		}
		assertEquals("Test Artist", main.artistName.getText().toString());
		// Moves to the next page. The idle below lets the page change and the label update run.
		main.rightBtn.performClick();
		Cards.waitFor(() -> false, 500);
		assertEquals("New Band", main.artistName.getText().toString());
		// The right button hides on the last page.
		assertEquals(View.INVISIBLE, main.rightBtn.getVisibility());
		main.mainPager.registeredFragments.get(1).picImage.performClick();
		// The new album has no song files left, so tapping its cover only shows this toast.
		assertEquals("Please try to NFC TAG.", ShadowToast.getTextOfLatestToast());
		// the second cover dropped on the first: the album now shows on the current page 1 and plays there
		drag(main, 1, 0, DragEvent.ACTION_DROP);
		assertEquals("1:0", order(main));
		assertEquals("Test Artist", main.artistName.getText().toString());
		assertEquals("Song One", main.mainPlayerBottomTitle.getText().toString());
		// hovering over a neighbour pages the pager
		drag(main, 1, 0, DragEvent.ACTION_DRAG_ENTERED);
		Cards.waitFor(() -> main.mPager.getCurrentItem() == 0, 2000);
		assertEquals("New Band", main.artistName.getText().toString());
		// The finished screen saved the dragged order, so a fresh main screen opens on the moved
		// content.
		main.finish();
		assertEquals("New Band", openMain().artistName.getText().toString());
	}

	@Test
	public void showsGuidePagerWhenNothingIsInstalled() {
		KihnoMainActivity main = openMain();
		// With nothing installed, only the guide pager shows; the artist pager and the player stay
		// gone.
		assertEquals(View.VISIBLE, main.infoPagerLayout.getVisibility());
		assertEquals(View.GONE, main.artistPagerLayout.getVisibility());
		assertEquals(View.GONE, main.kihnoPlayerLayout.getVisibility());
		assertEquals(4, main.practicePager.getAdapter().getCount());
		main.practicePager.setCurrentItem(2);
		// The indicator dots follow the pager: only the current page's dot is selected.
		assertTrue(main.indi[2].isSelected());
		assertFalse(main.indi[0].isSelected());
	}

	@Test
	public void playsAlbumsInBackgroundWithNotification() throws Exception {
		Cards.install(Cards.ALBUM);
		Cards.install(Cards.NEW_ALBUM);
		// The first song is made 12 s long, so the seek to 9000 below falls inside it.
		lengthen(songs("A_0001").get(0).getSongUri(), 12);
		KihnoMainActivity main = openMain();
		assertEquals("Song One", main.mainPlayerBottomTitle.getText().toString());
		main.mainBottomPlay.performClick();
		assertTrue(main.mainBottomPlay.isSelected());
		// Progress reaching 500 shows that playback is advancing.
		assertTrue(Cards.waitFor(() -> main.mainPlayerBottomSeekBar.getProgress() >= 500, 5000));
		// the progress updates keep the title and the pause icon of the notification
		View noti = notification(main);
		assertEquals("Song One", ((TextView) noti.findViewById(R.id.noti_player_title)).getText().toString());
		assertEquals(R.drawable.main_player_pause_img, shadowOf(((ImageView) noti.findViewById(R.id.noti_player_playimg)).getDrawable()).getCreatedFromResId());
		main.mainPlayerBottomSeekBar.setProgress(9000);
		assertTrue(Cards.waitFor(() -> main.mainPlayerBottomRemainTime.getText().toString().equals("00:09"), 5000));
		// a ringing call pauses
		shadowOf(main.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_RINGING);
		// The call state reaches the app through a listener, so the pause is polled for.
		assertTrue(Cards.waitFor(() -> !main.m_cpFile.IsPlay(), 5000));
		assertFalse(main.mainBottomPlay.isSelected());
		noti = notification(main);
		assertEquals(R.drawable.main_player_play_img, shadowOf(((ImageView) noti.findViewById(R.id.noti_player_playimg)).getDrawable()).getCreatedFromResId());
		assertEquals("Song One", ((TextView) noti.findViewById(R.id.noti_player_title)).getText().toString());
		// the notification's buttons: play, then next
		noti.findViewById(R.id.noti_player_play_btn).performClick();
		assertTrue(Cards.waitFor(() -> main.m_cpFile.IsPlay(), 5000));
		notification(main).findViewById(R.id.noti_playrt_next_btn).performClick();
		assertTrue(Cards.waitFor(() -> main.mainPlayerBottomTitle.getText().toString().equals("Song Two"), 5000));
		// at the end of the album's last downloaded song the next album plays
		assertTrue(Cards.waitFor(() -> main.mainPlayerBottomTitle.getText().toString().equals("Night Song") && main.m_cpFile.IsPlay(), 8000));
		// Playback moved on to page 1, the next album.
		assertEquals(1, main.mPager.getCurrentItem());
		assertEquals("New Band", main.artistName.getText().toString());
		main.clrearCP3();
	}

	@Test
	public void theOnlyAlbumPlaysOnFromItsFirstSong() throws Exception {
		Cards.install(Cards.ALBUM);
		KihnoMainActivity main = openMain();
		main.mainBottomPlay.performClick();
		// From Song One, next goes to Song Two.
		notification(main).findViewById(R.id.noti_playrt_next_btn).performClick();
		assertTrue(Cards.waitFor(() -> main.mainPlayerBottomTitle.getText().toString().equals("Song Two"), 5000));
		// With no other album installed, the end of Song Two plays the same album again from Song
		// One.
		assertTrue(Cards.waitFor(() -> main.mainPlayerBottomTitle.getText().toString().equals("Song One") && main.m_cpFile.IsPlay(), 8000));
		main.clrearCP3();
	}

	@Test
	public void deletesContentWithItsRowsFilesAndPrefs() throws Exception {
		Cards.install(Cards.ALBUM);
		Cards.install(Cards.NEW_ALBUM);
		// The path is read before the delete removes the row that names it.
		String song = songs("A_0001").get(0).getSongUri();
		KihnoMainActivity main = openMain();
		// The main screen opens on the album's page, so this deletes A_0001.
		delete(main);
		assertTrue(songs("A_0001").isEmpty());
		assertFalse(new File(song).exists());
		SharedPreferences sf = main.getSharedPreferences("NewSMCKihnoZenteno", 0);
		assertNull(sf.getString("A_0001", null));
		assertNull(sf.getString("card-A_0001-1", null));
		assertFalse(sf.contains(sf.getString("UID", "") + "A_0001-use"));
		// The default is true, so false here means the key was written as false, not just removed.
		assertFalse(sf.getBoolean("A_0001_ADDCONTENT", true));
		// One page remains, and the player moved to the new album's song.
		assertEquals(1, main.mainPager.getCount());
		assertEquals("New Band", main.artistName.getText().toString());
		assertEquals("Night Song", main.mainPlayerBottomTitle.getText().toString());
	}

	@Test
	public void keepsDraggedOrderAfterDelete() throws Exception {
		Cards.install(Cards.ALBUM);
		Cards.install(Cards.BOOK);
		Cards.install(Cards.NEW_ALBUM);
		KihnoMainActivity main = openMain();
		// Dropping page 2 onto page 0 gives the order 2, 1, 0.
		drag(main, 2, 0, DragEvent.ACTION_DROP);
		assertEquals("2:1:0", order(main));
		// Page 1 in the new order is the book, so the book is the content deleted.
		main.rightBtn.performClick();
		Cards.waitFor(() -> false, 500);
		delete(main);
		main.finish();
		main = openMain();
		// After reopening, the dragged order is kept without the deleted book: New Band first,
		// then Test Artist.
		assertEquals("New Band", main.artistName.getText().toString());
		main.rightBtn.performClick();
		Cards.waitFor(() -> false, 500);
		assertEquals("Test Artist", main.artistName.getText().toString());
	}

	static KhinoAlbumInfoDiaLog openInfo(KihnoMainActivity main) {
		main.infoBtn.performClick();
		// The info button shows the dialog, so it is the latest one. The cast fails if another
		// dialog opened later.
		return (KhinoAlbumInfoDiaLog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void infoDialogShowsGuideTermsAndFaqPages() {
		KhinoAlbumInfoDiaLog dlg = openInfo(openMain());
		assertEquals(4, dlg.practicePager.getAdapter().getCount());
		dlg.practicePager.setCurrentItem(3);
		assertTrue(dlg.indi[3].isSelected());
		// menu2 loads the terms from the server in the background.
		dlg.menu2.performClick();
		assertTrue(Cards.waitFor(() -> dlg.textView1.getText().toString().startsWith("Usage guide"), 5000));
		dlg.menu3.performClick();
		// The FAQ shows 2 pages: 5 entries on the first, 1 on the second.
		assertTrue(Cards.waitFor(() -> dlg.faqCount.getText().toString().equals("1 / 2"), 5000));
		assertEquals(5, dlg.faqListView.getAdapter().getCount());
		dlg.rightBtn.performClick();
		assertEquals("2 / 2", dlg.faqCount.getText().toString());
		assertEquals(1, dlg.faqListView.getAdapter().getCount());
		// Clicking an entry loads its detail in the background.
		dlg.faqListView.performItemClick(null, 0, 0);
		assertTrue(Cards.waitFor(() -> dlg.faqDetailMessage.getText().toString().startsWith("The player pauses"), 5000));
		assertEquals("Why does the music stop during a call?", dlg.faqDetailTitle.getText().toString());
		// Back from a detail returns to the list and leaves the dialog open.
		dlg.onBackPressed();
		assertEquals(View.VISIBLE, dlg.faqListView.getVisibility());
		assertEquals(View.GONE, dlg.faqDetailLayout.getVisibility());
		assertTrue(dlg.isShowing());
	}

	@Test
	public void infoDialogKeepsEmptyTermsAndFaqWhenServerIsUnreachable() throws Exception {
		KihnoMainActivity main = openMain();
		// The server stops after the main screen is up and before the dialog asks for anything.
		server.StandInServer.stop();
		KhinoAlbumInfoDiaLog dlg = openInfo(main);
		// The texts shown before any request are captured to compare after the failed ones.
		String terms = dlg.textView1.getText().toString(), count = dlg.faqCount.getText().toString();
		try {
			dlg.menu2.performClick();
			dlg.menu3.performClick();
			// Idles 2 s so both failed requests run to their end.
			Cards.waitFor(() -> false, 2000);
		} finally {
			server.StandInServer.start();
		}
		assertEquals(View.VISIBLE, dlg.menuLayout3.getVisibility());
		assertEquals(count, dlg.faqCount.getText().toString());
		assertTrue(dlg.faqList.isEmpty());
		assertEquals(terms, dlg.textView1.getText().toString());
		// back online, the terms tab asks again and shows what the stand-in served
		dlg.menu2.performClick();
		assertTrue(Cards.waitFor(() -> dlg.textView1.getText().toString().startsWith("Usage guide"), 5000));
	}

	@Test
	public void facebookAndWebButtonsOpenTheirPages() {
		KihnoMainActivity main = openMain();
		main.kihnoFacebook.performClick();
		// Each button starts an ACTION_VIEW intent for its page rather than opening it in the app.
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, next.getAction());
		assertEquals("https://www.facebook.com/examplepage", next.getDataString());
		main.kihnoWeb.performClick();
		assertEquals("http://www.brand.example", shadowOf(main).getNextStartedActivity().getDataString());
	}
}
