/*
 * Checks k_main, the k-book's main screen, under Robolectric. It covers the language picker and
 * what that choice keeps across a new intent and a freshly opened screen. It covers the background
 * music with its song list, play modes, notification and call handling. It also checks that songs
 * whose files or database records are gone are left out. Static fields of k_main are read and
 * reset directly, so results depend on state that outlives one activity. Helpers read a text view,
 * inflate the notification posted with id 35345, and report which drawable the player button
 * shows.
 */
package com.zenteno.smckihnoapp.kbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenteno.smckihnoapp.Cards;
import com.zenteno.smckihnoapp.R;
import com.zenteno.smckihnoapp.adapter.DbAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KMainTest {

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static View notification(Activity a) {
		// The notification's RemoteViews are applied onto a throwaway FrameLayout so its views can
		// be looked up like a normal layout.
		return shadowOf(a.getSystemService(NotificationManager.class)).getNotification(35345).contentView.apply(a, new FrameLayout(a));
	}

	static int icon(Activity a) {
		// getCreatedFromResId names the drawable resource the player button was given, for example
		// k_main_stop while a song plays.
		return shadowOf(((ImageView) a.findViewById(R.id.new_main_player_btn1)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void languagePickedIsKeptForTheBook() throws Exception {
		Intent intent = Cards.install(Cards.KBOOK);
		ActivityController<k_main> c = Robolectric.buildActivity(k_main.class, intent).setup();
		assertEquals("책갈피", text(c.get(), R.id.k_main_bookmark_txt));
		// Opening the language menu and choosing English relabels the menu at once, as the "Read"
		// label checks.
		c.get().findViewById(R.id.k_main_language_bg).performClick();
		c.get().findViewById(R.id.language_eng).performClick();
		assertEquals("Read", text(c.get(), R.id.k_main_bookview_txt));
		// The background image paths are static. With English chosen they point to 4032.jpg, and a
		// new intent for the same card leaves them there.
		assertEquals("4032.jpg", new File(k_main.appBGURI3).getName());
		c.newIntent(intent);
		assertEquals("4032.jpg", new File(k_main.appBGURI3).getName());
		assertEquals("4034.jpg", new File(k_main.appBGURI4).getName());
		c.get().findViewById(R.id.k_main_bookinfo).performClick();
		// Book info is started with the card's app id K_0004.
		assertEquals("K_0004", shadowOf(c.get()).getNextStartedActivity().getStringExtra("APPID"));
		c.get().finish();
		k_main.APPID = null; // as in a new process
		k_main k = Cards.open(intent);
		// The English choice (select_language 1) still holds after APPID was cleared and a new
		// k_main was opened.
		assertEquals(1, k_main.select_language);
		assertEquals("Photos", text(k, R.id.k_main_photo_txt));
	}

	@Test
	public void backgroundMusicFollowsItsMode() throws Exception {
		k_main k = Cards.open(Cards.install(Cards.KBOOK));
		assertEquals("Morning Theme", text(k, R.id.k_main_title_name));
		// Tapping the title shows the song list. Idling lets the list lay out its rows before row
		// 1 is read.
		k.findViewById(R.id.k_main_title).performClick();
		ListView list = k.findViewById(R.id.k_main_listview);
		assertEquals(View.VISIBLE, list.getVisibility());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2. Evening Theme", ((TextView) list.getChildAt(1).findViewById(R.id.k_main_txt)).getText().toString());
		// Picking row 1 plays Evening Theme and swaps the player button to the stop icon.
		list.performItemClick(list.getChildAt(1), 1, 0);
		assertEquals("Evening Theme", text(k, R.id.k_main_title_name));
		assertTrue(k_main.m_cpFile.IsPlay());
		assertEquals(R.drawable.k_main_stop, icon(k));
		// Tapping the notification reopens k_main with fromNOTI set to true.
		Intent fromNoti = shadowOf(shadowOf((NotificationManager) k.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(35345).contentIntent).getSavedIntent();
		assertEquals(k_main.class.getName(), fromNoti.getComponent().getClassName());
		assertTrue(fromNoti.getBooleanExtra("fromNOTI", false));
		// A mainPlayer broadcast with notibtn 876781 acts as a notification button press. Here it
		// changes the song shown from Evening Theme to Morning Theme.
		k.sendBroadcast(new Intent("mainPlayer").putExtra("notibtn", 876781));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Morning Theme", text(k, R.id.k_main_title_name));
		// at its end the next song plays, then with mode "one" the same again
		assertTrue(Cards.waitFor(() -> "Evening Theme".equals(text(k, R.id.k_main_title_name)), 5000));
		// One press of the mode button reaches the repeat-one mode. After 3 s the title is still
		// Evening Theme and it is playing.
		k.findViewById(R.id.k_main_playrt_mode).performClick();
		Cards.waitFor(() -> false, 3000);
		assertEquals("Evening Theme", text(k, R.id.k_main_title_name));
		assertTrue(Cards.waitFor(() -> k_main.m_cpFile.IsPlay(), 1000));
		// A ringing call stops the music and puts the play icon back on the button.
		shadowOf((TelephonyManager) k.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_RINGING, "0");
		assertFalse(k_main.m_cpFile.IsPlay());
		assertEquals(R.drawable.k_main_play, icon(k));
		// Playback resumes here, so the notification should show the pause image.
		k.findViewById(R.id.k_main_player).performClick();
		// the notification shows the pause icon while playing and keeps the title after a pause
		assertEquals(R.drawable.main_player_pause_img, shadowOf(((ImageView) notification(k).findViewById(R.id.noti_player_playimg)).getDrawable()).getCreatedFromResId());
		k.findViewById(R.id.k_main_player).performClick();
		assertEquals(R.drawable.k_main_play, icon(k));
		assertEquals("Evening Theme", ((TextView) notification(k).findViewById(R.id.noti_player_title)).getText().toString());
	}

	@Test
	public void songsWithoutFilesAreLeftOut() throws Exception {
		Intent intent = Cards.install(Cards.KBOOK);
		// With 4501.cp3 deleted, the first title shown is Evening Theme. Two song-change
		// broadcasts still end on it, so the song without its file is skipped.
		assertTrue(new File(RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_MUSIC), "4501.cp3").delete());
		k_main k = Cards.open(intent);
		assertEquals("Evening Theme", text(k, R.id.k_main_title_name));
		k.findViewById(R.id.k_main_player).performClick();
		k.sendBroadcast(new Intent("mainPlayer").putExtra("notibtn", 876781));
		k.sendBroadcast(new Intent("mainPlayer").putExtra("notibtn", 876781));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Evening Theme", text(k, R.id.k_main_title_name));
		assertTrue(k_main.m_cpFile.IsPlay());
		k.findViewById(R.id.k_main_player).performClick();
		k.finish();
		// The records 4501 and 4502 are removed from the local database. Pressing play afterwards
		// must not finish the activity.
		DbAdapter db = new DbAdapter(k);
		db.open();
		db.delRecord("4501");
		db.delRecord("4502");
		db.close();
		k = Cards.open(intent);
		k.findViewById(R.id.k_main_player).performClick();
		assertFalse(k.isFinishing());
	}
}
