/*
 * A WebView that keeps the input connection it creates for the soft keyboard so other code can
 * reach it through getInputC. The inner CustomInputConnection logs each text and key call and then
 * hands it to BaseInputConnection unchanged.
 */
package com.zenteno.util;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.webkit.WebView;

public class EventWebview extends WebView {
	
	/**
	 * Null until the keyboard first asks this view for a connection.
	 */
	InputConnection inputConnection;
	public CustomInputConnection cip;

	public EventWebview(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public EventWebview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public EventWebview(Context context) {
		super(context);
	}
	
	@Override
	public void createContextMenu(ContextMenu menu) {
		super.createContextMenu(menu);
	}
	
	/**
	 * Inner rather than static, so an instance needs an enclosing EventWebview; the fullEditor
	 * flag is passed straight to BaseInputConnection.
	 */
	public class CustomInputConnection extends BaseInputConnection {

		public CustomInputConnection(View targetView, boolean fullEditor) {
			super(targetView, fullEditor);
		}

		@Override
		public boolean commitText(CharSequence text, int newCursorPosition) {
			// Only logs before delegating, so the behaviour matches BaseInputConnection.
			Log.i("", "test commitText : "+text.toString());
			return super.commitText(text, newCursorPosition);
		}

		@Override
		public boolean setComposingText(CharSequence text, int newCursorPosition) {
			Log.i("", "test setComposingText : "+text.toString());
			return super.setComposingText(text, newCursorPosition);
		}

		@Override
		public boolean finishComposingText() {
			Log.i("", "finishComposingText");
			return super.finishComposingText();
		}

		@Override
		public boolean setComposingRegion(int start, int end) {
			Log.i("", "setComposingRegion");
			return super.setComposingRegion(start, end);
		}

		@Override
		public boolean sendKeyEvent(KeyEvent event) {
			Log.i("", "sendKeyEvent");
			return super.sendKeyEvent(event);
		}
		
		
	}

	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
		// The field keeps the result of the second call, which is the connection returned to the
		// caller.
		super.onCreateInputConnection(outAttrs);
        inputConnection = super.onCreateInputConnection(outAttrs); 
        return inputConnection;
	}
	
	public InputConnection getInputC() {
       	return inputConnection;
       }
}
