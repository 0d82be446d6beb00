package com.zenteno.smckihnoapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.zenteno.smckihnoapp.adapter.DbAdapter;
import com.zenteno.smckihnoapp.data.AppArtistImageData;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Test helper: taps the stand-in server's cards on the launcher as the phone hands them over (an NDEF
 * intent of MIME app/vnd.kihno with the tag), and runs the app's own flow until it opens a screen.
 * Cards of stubs/server/data/cards.tsv: album 04A10000000001, book 04B20000000001, New_album
 * 04C30000000001, kbook 04D40000000001, refused 04E50000000001 (exceeded) and 04F60000000001 (invalid).
 */
public class Cards {
	public static final String ALBUM = "04A10000000001", BOOK = "04B20000000001", NEW_ALBUM = "04C30000000001", KBOOK = "04D40000000001";

	static {
		try {
			server.StandInServer.start();
		} catch (IOException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	/** The intent of a tap of the card with this tag id; the payload is the one the data set binds to it. */
	public static Intent tap(String tagHex) throws IOException {
		String payload = null;
		for (String line : Files.readAllLines(Paths.get("stubs/server/data/cards.tsv"))) {
			if (line.startsWith(tagHex + "\t")) {
				payload = line.split("\t")[1];
			}
		}
		byte[] id = new byte[tagHex.length() / 2];
		for (int i = 0; i < id.length; i++) {
			id[i] = (byte) Integer.parseInt(tagHex.substring(2 * i, 2 * i + 2), 16);
		}
		Intent intent = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED);
		intent.setType("app/vnd.kihno");
		intent.putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[] { new NdefMessage(NdefRecord.createMime("app/vnd.kihno", payload.getBytes())) });
		intent.putExtra(NfcAdapter.EXTRA_TAG, Tag.createMockTag(id, new int[0], new Bundle[0], 0L));
		return intent;
	}

	/** Taps the card on the launcher, answers every question with its positive button, and returns the screen that opens. */
	public static Intent install(String tagHex) throws IOException {
		Robolectric.buildActivity(KihnoIntroActivity.class, tap(tagHex)).setup();
		return follow(60000);
	}

	/** Runs the main looper and the background tasks until an activity is started; confirms each question on the way. */
	public static Intent follow(long timeoutMs) {
		Intent[] next = new Intent[1];
		waitFor(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			if (d instanceof AlertDialog && d.isShowing()) {
				View yes = ((AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE);
				if (yes != null && yes.getVisibility() == View.VISIBLE) {
					yes.performClick();
				}
			}
			next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			return next[0] != null;
		}, timeoutMs);
		return next[0];
	}

	/** Opens the activity that an intent names, as the system would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T open(Intent intent) {
		try {
			return (T) Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The local files that an installed content's DB rows name: its images, and its downloaded songs and lyrics. */
	public static List<File> files(String appID) {
		DbAdapter db = new DbAdapter(RuntimeEnvironment.getApplication());
		db.open();
		List<File> files = new ArrayList<File>();
		for (AppArtistImageData image : db.getImageData(appID)) {
			files.add(new File(image.imageURI));
		}
		for (String[] song : db.getSongCheckInfo(appID)) {
			if ("download_complete".equals(song[3])) {
				files.add(new File(song[1]));
				if (!song[2].equals("empty")) {
					files.add(new File(song[2]));
				}
			}
		}
		db.close();
		return files;
	}

	/** How many requests for this JSP the stand-in server has had. */
	public static long requests(String jsp) {
		synchronized (server.StandInServer.log) {
			return server.StandInServer.log.stream().filter(r -> r.contains("/" + jsp + " ")).count();
		}
	}

	/** Idles the main looper in 100 ms steps (letting background tasks run) until the condition holds. */
	public static boolean waitFor(BooleanSupplier condition, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (condition.getAsBoolean()) {
				return true;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
		return false;
	}
}
