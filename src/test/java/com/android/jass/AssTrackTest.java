/*
 * Renders a one-event subtitle script into an in-memory ARGB buffer and checks that the event is
 * drawn only between its start and end times. It then checks that changing the style's primary
 * colour changes the drawn pixels. The library, renderer and track are created in that order and
 * disposed in reverse at the end.
 */
package com.android.jass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AssTrackTest {

	/**
	 * Renders one 160x90 frame at the given time and counts the pixels that are not zero, so a
	 * fully transparent frame gives 0.
	 */
	private static int lit(AssTrack track, long ms) {
		int[] argb = new int[160 * 90];
		track.renderFrame(argb, ms, 160, 90);
		return (int) Arrays.stream(argb).filter(p -> p != 0).count();
	}

	@Test
	public void eventDrawnOnlyInsideItsTime() {
		AssLibrary library = new AssLibrary();
		AssRenderer renderer = new AssRenderer(library);
		renderer.setFrameSize(160, 90);
		renderer.setFonts(new File("stubs/server/data/files/font.ttf").getAbsolutePath(), "Sans", 0, null, 0);
		AssTrack track = AssTrack.readMemory(renderer, "[Script Info]\nScriptType: v4.00+\nPlayResX: 160\nPlayResY: 90\n\n"
				+ "[V4+ Styles]\nFormat: Name, Fontname, Fontsize, PrimaryColour\nStyle: lyr1,Sans,20,&H00FFFFFF\n\n"
				+ "[Events]\nFormat: Layer, Start, End, Style, Text\nDialogue: 0,0:00:01.00,0:00:02.00,lyr1,Hello\n");
		// 1500 ms lies inside the event's 1.00 to 2.00 s window, while 500 and 2500 fall before
		// and after it.
		assertTrue(lit(track, 1500) > 0);
		assertEquals(0, lit(track, 500));
		assertEquals(0, lit(track, 2500));
		// the lyrics' colour asked for is the colour drawn: red, not blue
		track.ChangePrimaryColorWithStyle(true, 0xFFFF0000);
		int[] argb = new int[160 * 90];
		track.renderFrame(argb, 1500, 160, 90);
		// Red sits in bits 16 to 23 and blue in bits 0 to 7, so this looks for a strongly red
		// pixel; for example 0xFFFF0000 gives red 255 and blue 0.
		assertTrue(Arrays.stream(argb).anyMatch(p -> (p >> 16 & 0xFF) > 200 && (p & 0xFF) < 60));
		track.dispose();
		renderer.dispose();
		library.dispose();
	}
}
