/*
 * A progress dialog that dismiss calls leave open; only dismissManually closes it.
 */
package com.zenteno.util;

import android.app.ProgressDialog;
import android.content.Context;

public class DownloadProgressDialog extends ProgressDialog{
	public DownloadProgressDialog(Context context) {
		super(context);
	}

	public void dismissManually(){
		super.dismiss();
	}
	
	@Override
	public void dismiss(){
	}
}
