/*
 * Starts the player on the first song and reads the lyrics view's private mBitmapData frame
 * through reflection. It waits up to 3 s for any non-zero pixel inside the outer one-pixel border.
 * The view is the first child of playerView, and the activity is destroyed at the end.
 */
package com.zenteno.smckihnoapp.AlbumSide;

import static org.junit.Assert.assertTrue;

import android.widget.LinearLayout;

import com.android.jass.AssRenderView;
import com.zenteno.smckihnoapp.Cards;
import com.zenteno.smckihnoapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class AlbumPlayerLyricsTest {

	/** song1's .ass has events over its whole 2 s, so every tick while it plays must draw lyrics inside the panel. */
	@Test
	public void lyricsDrawnInPanelWhileSongPlays() throws Exception {
		ActivityController<AlbumPlayer> player = Robolectric.buildActivity(AlbumPlayer.class, AlbumPlayerTest.playerIntent(R.id.singasong_child_play_imgbtn, null)).setup();
		AssRenderView lyrics = (AssRenderView) ((LinearLayout) player.get().findViewById(R.id.playerView)).getChildAt(0);
		// The array reference is read once, so the loop sees new frames only if the view keeps
		// drawing into this same array.
		Field f = AssRenderView.class.getDeclaredField("mBitmapData");
		f.setAccessible(true);
		int[] frame = (int[]) f.get(lyrics);
		int w = lyrics.getLayoutParams().width;
		assertTrue(Cards.waitFor(() -> {
			// The buffer is read row-major with width w, so pixel (x, y) is at y * w + x; the
			// loops skip indices 0 and w - 1 on each axis.
			for (int y = 1; y < w - 1; y++) {
				for (int x = 1; x < w - 1; x++) {
					if (frame[y * w + x] != 0) {
						return true;
					}
				}
			}
			return false;
		}, 3000));
		player.destroy();
	}
}
