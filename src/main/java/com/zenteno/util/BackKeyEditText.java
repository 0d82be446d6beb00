/*
 * A text field that calls a listener when the back key is released, using onKeyPreIme so the key
 * is seen before the soft keyboard takes it.
 */
package com.zenteno.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class BackKeyEditText extends EditText {

	public interface BackKeyFunc {
		public void backKeyOn();
	}

	private BackKeyFunc backEvent;

	public BackKeyEditText(Context context) {
		super(context);
	}

	public BackKeyEditText(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public BackKeyEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setBackEvent(BackKeyFunc backEvent) {
		this.backEvent = backEvent;
	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		// Needs setBackEvent called first; fires on release only and never consumes the event.
		if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)
				&& (event.getAction() == KeyEvent.ACTION_UP))

			backEvent.backKeyOn();

		return super.onKeyPreIme(keyCode, event);

	}
}
