package com.zenteno.smckihnoapp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (README "Start"), not a test: runs the app in its host. It starts the stand-in server,
 * starts the launcher KihnoIntroActivity with the NDEF intent of the card named by -Dcard=<tag id> (else the
 * plain launch), follows the activities it opens (confirming each question) and saves a PNG of each screen
 * to target/screens/, printing the file names.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		server.StandInServer.start();
		try {
			String card = System.getProperty("card", "");
			Intent intent = card.isEmpty() ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER) : Cards.tap(card);
			Activity activity = Robolectric.buildActivity(KihnoIntroActivity.class, intent).setup().get();
			File dir = new File("target/screens");
			dir.mkdirs();
			save(activity, new File(dir, "1-" + activity.getClass().getSimpleName() + ".png"));
			Intent next = Cards.follow(60000);
			for (int n = 2; next != null && n < 10; n++) {
				activity = Cards.open(next);
				Cards.waitFor(() -> false, 1000);
				save(activity, new File(dir, n + "-" + activity.getClass().getSimpleName() + ".png"));
				next = Cards.follow(5000);
			}
		} finally {
			server.StandInServer.stop();
		}
	}

	/** Draws the activity's window into a bitmap and writes it as PNG. */
	static void save(Activity activity, File file) throws Exception {
		View decor = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen: " + file);
	}
}
