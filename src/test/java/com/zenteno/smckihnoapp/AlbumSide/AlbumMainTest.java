/*
 * Drives the album home tab under Robolectric. Its mini player starts playback, posts one
 * notification and moves to the next song on a broadcast, and each tile of the staggered grid
 * starts an activity or viewer intent in a fixed order. A second case checks that the home tab
 * still opens after the installed album's .cp3 files are deleted.
 */
package com.zenteno.smckihnoapp.AlbumSide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenteno.smckihnoapp.Cards;
import com.zenteno.smckihnoapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlbumMainTest {

	@Test
	public void miniPlayerPlaysAndTilesOpenTheirTargets() throws Exception {
		AlbumTabRootActivity root = Cards.open(Cards.install(Cards.ALBUM));
		AlbumMain main = (AlbumMain) root.getSupportFragmentManager().findFragmentById(R.id.tab_root_view);
		main.mainPlayerPlayBtn.performClick();
		assertTrue(main.m_cpFile.IsPlay());
		// Waits up to 5 s for the play position to pass 0.3, so playback has to advance and not
		// only be flagged as playing.
		assertTrue(Cards.waitFor(() -> main.m_cpFile.GetPosion_StreamManaged_CP3File() > 0.3f, 5000));
		assertEquals(1, shadowOf((NotificationManager) root.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().size());
		// After this broadcast and a 100 ms pause, the mini player's title must show the second
		// song.
		root.sendBroadcast(new Intent("mainPlayer").putExtra("notibtn", 876781));
		Cards.waitFor(() -> false, 100);
		assertEquals("Song Two", ((TextView) root.findViewById(R.id.main_player_title)).getText().toString());

		// The grid's first child holds the tiles. Each click must start an activity, which is
		// recorded as its short class name plus the num extra, or as type and data when the intent
		// has no component.
		ViewGroup grid = (ViewGroup) ((ViewGroup) root.findViewById(R.id.staggeredGridView_khino)).getChildAt(0);
		List<String> opened = new ArrayList<String>();
		for (int i = 0; i < grid.getChildCount(); i++) {
			grid.getChildAt(i).performClick();
			Intent next = shadowOf(root).getNextStartedActivity();
			opened.add(next.getComponent() != null ? next.getComponent().getShortClassName() + next.getIntExtra("num", -1) : next.getType() + " " + next.getData());
		}
		// Tile order matters: a poster, two video intents, AlbumGasa, and then two photo details.
		assertEquals("[.AlbumSide.AlbumPoster0, null vnd.youtube:mvA0001x001, video/mp4 http://media.example:8088/files/clip.mp4, .AlbumSide.AlbumGasa3, .AlbumSide.PhotoDetail0, .AlbumSide.PhotoDetail1]", opened.toString());
	}

	@Test
	public void homeTabOpensWithoutDownloadedSongs() throws Exception {
		Intent intent = Cards.install(Cards.ALBUM);
		// Deletes each .cp3 file among the album's files, leaving the rest of the install, so the
		// tab opens with no song file present.
		for (File f : Cards.files("A_0001"))
			if (f.getName().endsWith(".cp3"))
				f.delete();
		AlbumTabRootActivity root = Cards.open(intent);
		assertTrue(root.getSupportFragmentManager().findFragmentById(R.id.tab_root_view) instanceof AlbumMain);
	}
}
