package com.zenteno.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Shows a song's info text, set with setMessage, with one button that closes it.
 */
public class SongInfoDialog extends AlertDialog {

	public SongInfoDialog(Context context) {
		super(context);
		setTitle("Info");
		setButton(BUTTON_POSITIVE, "Okay", (DialogInterface.OnClickListener) null);
	}
}
