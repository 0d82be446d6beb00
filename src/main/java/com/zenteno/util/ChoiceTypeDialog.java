/*
 * A borderless two-button dialog that starts either an image picker or the camera from its host
 * Activity and then closes itself; the chosen image comes back through that Activity. It also
 * forwards the menu key to the Activity so its options menu can open while the dialog has focus.
 */
package com.zenteno.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;

import com.zenteno.smckihnoapp.R;
import com.zenteno.smckihnoapp.information.SmcInfo;

import java.io.File;
import java.io.IOException;

/**
 * Offers gallery pick or camera capture. The context must be an Activity. Results reach its
 * onActivityResult with request code SmcInfo.GALLERYREQ for the gallery and SmcInfo.CAMERAREQ
 * for the camera.
 */
public class ChoiceTypeDialog extends Dialog implements View.OnClickListener {
	ImageButton goPhotoShootBtn, goGalleryBtn;
	private Context mContext;

	public ChoiceTypeDialog(Context context) {
		super(context);
		mContext=context;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		setContentView(R.layout.pic_choice_dialog);
		goGalleryBtn = (ImageButton)findViewById(R.id.gallery_btn);
		goPhotoShootBtn = (ImageButton)findViewById(R.id.photoshoot_btn);
		goGalleryBtn.setOnClickListener(this);
		goPhotoShootBtn.setOnClickListener(this);
	}
	
	@Override
	public void dismiss() {
		super.dismiss();
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.gallery_btn) {
			Log.i("pic", "gallery_btn");
			Intent pickImageIntent = new Intent(Intent.ACTION_PICK);
			pickImageIntent.setType("vnd.android.cursor.dir/image");
			((Activity) mContext).startActivityForResult(pickImageIntent, SmcInfo.GALLERYREQ);
			dismiss();
		} else if (id == R.id.photoshoot_btn) {
			Log.i("pic", "photoshoot_btn");
			Intent camera = new Intent();
			// The photo goes to a fixed temp.jpg in the app's external pictures folder; any
			// earlier file is deleted and recreated empty, so each capture overwrites it.
			File cameraFile = new File(mContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() , "temp.jpg");
			if(cameraFile.exists()) {
				cameraFile.delete();
				try {
					cameraFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			// The camera app writes the full image to that file rather than returning a thumbnail
			// in the result.
			camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
			camera.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
			
			((Activity) mContext).startActivityForResult(camera, SmcInfo.CAMERAREQ);
			dismiss();
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		dismiss();
	}
	
	private String loadIDINFO() {
		// Reads the stored UID from the NewSMCKihnoZenteno preferences, or an empty string when
		// none is set.
		SharedPreferences pref = mContext.getSharedPreferences("NewSMCKihnoZenteno", 0);
		return pref.getString("UID", "");
	}
		
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// The menu key is passed to the Activity on every action, and its options panel is toggled
		// on release, so one press opens or closes the menu.
		if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
			((Activity) mContext).dispatchKeyEvent(event);
			
			if(event.getAction() == KeyEvent.ACTION_UP) {
				((Activity) mContext).getWindow().togglePanel(Window.FEATURE_OPTIONS_PANEL, event);
			}
		}
		return super.dispatchKeyEvent(event);
	
	}	
}
