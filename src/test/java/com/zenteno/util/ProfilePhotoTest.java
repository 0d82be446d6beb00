/*
 * Tests the profile photo flow. ChoiceTypeDialog must start either a gallery pick or a camera
 * capture for a result, with fixed request codes and a fixed output path. PictureScaling must save
 * a square crop of temp.jpg, named after the user id that a card tap stored. For the dialog test,
 * MediaScanner is registered at the MediaStore authority so platform calls to that provider get an
 * answer.
 */
package com.zenteno.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import com.zenteno.smckihnoapp.Cards;
import com.zenteno.smckihnoapp.KihnoIntroActivity;
import com.zenteno.smckihnoapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

@RunWith(RobolectricTestRunner.class)
public class ProfilePhotoTest {

	/** Stands in for the device's media scanner, which the platform asks to scan a legacy app's file:// camera output. */
	public static class MediaScanner extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	@Test
	public void choiceDialogOffersGalleryOrCamera() {
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		// A plain Activity hosts the dialog, so the intents it starts are read from that
		// activity's shadow.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ChoiceTypeDialog dlg = new ChoiceTypeDialog(activity);
		dlg.show();
		dlg.findViewById(R.id.gallery_btn).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		assertEquals("vnd.android.cursor.dir/image", pick.intent.getType());
		assertEquals(7289, pick.requestCode);
		// This second dialog is never shown, yet clicking its camera button still starts the
		// capture.
		new ChoiceTypeDialog(activity).findViewById(R.id.photoshoot_btn).performClick();
		ShadowActivity.IntentForResult shoot = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shoot.intent.getAction());
		assertEquals(8, shoot.requestCode);
		// The camera is told to write temp.jpg in the app's external pictures folder. The next
		// test fills that same file before cropping.
		assertEquals(new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "temp.jpg").getPath(),
				shoot.intent.<Uri>getParcelableExtra(MediaStore.EXTRA_OUTPUT).getPath());
	}

	@Test
	public void pictureScalingSavesTheSquareCrop() throws Exception {
		// Only built, never created; it serves as the context for the pictures folder and
		// preferences.
		Activity host = Robolectric.buildActivity(Activity.class).get();
		File pictures = host.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		// bg.jpg from the server data takes the place of the camera's output.
		Files.copy(Paths.get("stubs/server/data/files/bg.jpg"), new File(pictures, "temp.jpg").toPath(), StandardCopyOption.REPLACE_EXISTING);
		// a card tap stores the install's user id, under which the crop is saved
		Robolectric.buildActivity(KihnoIntroActivity.class, Cards.tap(Cards.ALBUM)).create();
		// The id comes from preferences file NewSMCKihnoZenteno under key UID. The empty default
		// makes the next assertion fail if the tap stored nothing.
		String id = host.getSharedPreferences("NewSMCKihnoZenteno", 0).getString("UID", "");
		assertTrue(id.length() > 0);
		PictureScaling scaling = Robolectric.buildActivity(PictureScaling.class).setup().get();
		scaling.cropImageBtn.performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(scaling).getResultCode());
		assertTrue(scaling.isFinishing());
		BitmapFactory.Options o = new BitmapFactory.Options();
		// Decoding bounds only fills outWidth and outHeight without loading pixels. That is enough
		// to check that the saved crop is non-empty and square.
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(new File(pictures, id + ".jpg").getPath(), o);
		assertTrue(o.outWidth > 0);
		assertEquals(o.outWidth, o.outHeight);
	}
}
