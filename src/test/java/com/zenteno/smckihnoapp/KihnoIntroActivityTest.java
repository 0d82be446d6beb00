package com.zenteno.smckihnoapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class KihnoIntroActivityTest {

	@Test
	public void launchWithoutCardOpensMainAfterOneSecond() {
		KihnoIntroActivity intro = Robolectric.buildActivity(KihnoIntroActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		Intent next = shadowOf(intro).getNextStartedActivity();
		assertEquals(KihnoMainActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void albumCardInstallsAndOpensAlbum() throws Exception {
		Intent next = Cards.install(Cards.ALBUM);
		assertEquals(com.zenteno.smckihnoapp.AlbumSide.AlbumTabRootActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("A_0001", next.getStringExtra("APPID"));
		Cards.open(next);
	}
}
