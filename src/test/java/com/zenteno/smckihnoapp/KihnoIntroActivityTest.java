/*
 * Exercises the launcher activity, KihnoIntroActivity, under Robolectric. Each test starts it
 * either with a plain launch intent or with a card tap built by Cards.tap, then drives the main
 * looper and background work through Cards until the next activity starts. Install tests check the
 * screen that opens, its APPID extra, the stored content type, and that every file named by the DB
 * rows is non-empty. Other tests count the local server's requests, stop and restart that server,
 * or set standin.release.<appID> properties around an install, clearing them in finally so later
 * tests never see them.
 */
package com.zenteno.smckihnoapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.zenteno.smckihnoapp.AlbumSide.AlbumTabRootActivity;
import com.zenteno.smckihnoapp.AlbumSide3.mid_AlbumTabRootActivity;
import com.zenteno.smckihnoapp.Book.Book_main;
import com.zenteno.smckihnoapp.adapter.DbAdapter;
import com.zenteno.smckihnoapp.kbook.k_main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KihnoIntroActivityTest {

	@Test
	public void launchWithoutCardOpensMainAfterOneSecond() {
		// ACTION_MAIN carries no NDEF extras, so the intro takes its no-card path.
		KihnoIntroActivity intro = Robolectric.buildActivity(KihnoIntroActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		// Only 1000 ms of looper time passes, so the main screen must be started within that
		// delay.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		// If nothing was started, this is null and the next line fails with a NullPointerException
		// rather than an assertion message.
		Intent next = shadowOf(intro).getNextStartedActivity();
		assertEquals(KihnoMainActivity.class.getName(), next.getComponent().getClassName());
	}

	/** C2: the card's content is stored (DB rows, files) and its screen opens; the screen registers the device's token. */
	@Test
	public void albumCardInstallsAndOpensAlbum() throws Exception {
		// The helper also opens the album screen, and that screen's work sends the token
		// registration.
		installsAndOpens(Cards.ALBUM, AlbumTabRootActivity.class, "A_0001", "album");
		// Registration happens in the background, so the server's request log is polled for up to
		// 10 s rather than checked once.
		assertTrue(Cards.waitFor(() -> Cards.requests("TongHab_FireBaseToken_Add.jsp") > 0, 10000));
	}

	@Test
	public void bookCardInstallsAndOpensBook() throws Exception {
		installsAndOpens(Cards.BOOK, Book_main.class, "B_0002", "book");
	}

	@Test
	public void newAlbumCardInstallsAndOpensNewAlbum() throws Exception {
		// Each card leads to its own screen class and appType, and the expected appID comes from
		// the card data the server binds to the tag.
		installsAndOpens(Cards.NEW_ALBUM, mid_AlbumTabRootActivity.class, "N_0003", "New_album");
	}

	@Test
	public void kbookCardInstallsAndOpensKbook() throws Exception {
		installsAndOpens(Cards.KBOOK, k_main.class, "K_0004", "kbook");
	}

	/** C3: a second tap is answered from the cached tag info, without asking the server. */
	@Test
	public void installedCardOpensOffline() throws Exception {
		Cards.install(Cards.ALBUM);
		// The count after the first install is the baseline. The second tap must leave it
		// unchanged, which proves no tag check reached the server.
		long checks = Cards.requests("Smc_TagID_Chk2.jsp");
		assertEquals(AlbumTabRootActivity.class.getName(), Cards.install(Cards.ALBUM).getComponent().getClassName());
		assertEquals(checks, Cards.requests("Smc_TagID_Chk2.jsp"));
	}

	/** The opened screen's tag check caches the server's newer version; the next tap offers the update and fetches it. */
	@Test
	public void newerServerVersionIsUpdatedOnTheNextTap() throws Exception {
		// The property is set only for the first install and is cleared in finally even if the
		// install throws, so the later tap sees the server's default release.
		System.setProperty("standin.release.A_0001", "1.00");
		Intent old;
		try {
			old = Cards.install(Cards.ALBUM);
		} finally {
			System.clearProperty("standin.release.A_0001");
		}
		// The DB row holds the version that was installed, 1.00, before any update.
		assertEquals("1.00", version("A_0001"));
		// Opening the screen runs its tag check. With the property now cleared, the check sees the
		// newer version and caches it.
		Cards.open(old);
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("NewSMCKihnoZenteno", 0);
		// The cached key is the tag, then the UID pref (empty string when absent), then
		// "-album_version". For an empty UID that is "04A10000000001-album_version".
		assertTrue(Cards.waitFor(() -> "2.00".equals(prefs.getString(Cards.ALBUM + prefs.getString("UID", "") + "-album_version", "")), 10000));
		assertEquals(AlbumTabRootActivity.class.getName(), Cards.install(Cards.ALBUM).getComponent().getClassName());
		// The DB row now reads 2.00, so the second tap fetched the update and did not just offer
		// it.
		assertEquals("2.00", version("A_0001"));
	}

	/** Deleted files are found on the next (offline) tap; a failed repair goes to the main screen, a good one restores them and opens the content. */
	@Test
	public void deletedFilesAreRepairedOnTheNextTap() throws Exception {
		Cards.install(Cards.NEW_ALBUM);
		List<File> files = Cards.files("N_0003");
		// files.get(0) is an image because Cards.files lists images before songs.
		// findFirst().get() throws if the content has no .cp3 song.
		File image = files.get(0), song = files.stream().filter(f -> f.getName().endsWith(".cp3")).findFirst().get();
		assertTrue(image.delete() && song.delete());
		// With this release value the repair on the next tap fails.
		System.setProperty("standin.release.N_0003", "gone");
		try {
			// A failed repair sends the user to the main screen instead of the content.
			assertEquals(KihnoMainActivity.class.getName(), Cards.install(Cards.NEW_ALBUM).getComponent().getClassName());
		} finally {
			System.clearProperty("standin.release.N_0003");
		}
		// The failed repair left the deleted image missing.
		assertFalse(image.exists());
		assertEquals(mid_AlbumTabRootActivity.class.getName(), Cards.install(Cards.NEW_ALBUM).getComponent().getClassName());
		// Both deleted files exist again with data, so this second tap repaired them.
		assertTrue(image.length() > 0 && song.length() > 0);
	}

	@Test
	public void exceededCardShowsItsNotice() throws Exception {
		// This tag is the card whose installs are refused as exceeded.
		Robolectric.buildActivity(KihnoIntroActivity.class, Cards.tap("04E50000000001")).setup();
		// The notice comes after an asynchronous server answer, so the test polls for up to 10 s.
		assertTrue(Cards.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000));
		assertEquals("Install limit has been exceeded.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	/** C2: a tap while the server can't be reached shows the notice and goes on to the main screen. */
	@Test
	public void cardTappedWithoutNetworkShowsNoticeAndOpensMain() throws Exception {
		Intent tap = Cards.tap(Cards.ALBUM);
		// The server is stopped before the activity is built, so its first request fails. finally
		// restarts it for the tests that follow.
		server.StandInServer.stop();
		try {
			Robolectric.buildActivity(KihnoIntroActivity.class, tap).setup();
			assertTrue(Cards.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000));
		} finally {
			server.StandInServer.start();
		}
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Please try again after the application exits.", shadowOf(notice).getMessage().toString());
		// The negative button dismisses the notice, and within 5 s the app must then start the
		// main screen.
		notice.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertEquals(KihnoMainActivity.class.getName(), Cards.follow(5000).getComponent().getClassName());
	}

	/**
	 * Installs through Cards.install and checks each stage in turn: the started intent, the DB
	 * information row, the files the rows name, and finally opening the screen.
	 */
	static void installsAndOpens(String tag, Class<?> screen, String appID, String appType) throws Exception {
		Intent next = Cards.install(tag);
		assertEquals(screen.getName(), next.getComponent().getClassName());
		assertEquals(appID, next.getStringExtra("APPID"));
		DbAdapter db = new DbAdapter(RuntimeEnvironment.getApplication());
		db.open();
		assertEquals(appType, db.getInformationData(appID).appType);
		db.close();
		List<File> files = Cards.files(appID);
		// Guards against an empty list, which would let the loop below pass with nothing checked.
		assertFalse(files.isEmpty());
		for (File f : files) {
			// The path is the assertion message, so a failure names the empty or missing file.
			assertTrue(f.getPath(), f.length() > 0);
		}
		// Building the screen with the real intent runs its own setup, and any exception there
		// fails the test.
		Cards.open(next);
	}

	/**
	 * Reads appVersion from the content's information row, opening and closing its own DbAdapter.
	 */
	static String version(String appID) {
		DbAdapter db = new DbAdapter(RuntimeEnvironment.getApplication());
		db.open();
		String v = db.getInformationData(appID).appVersion;
		db.close();
		return v;
	}
}
