/*
 * Runs CheckEventAsync on a plain activity and captures its progress values by overriding
 * onProgressUpdate. The one-element array lets the anonymous subclass hand them back. The test
 * expects the values true and "13" and the progress dialog dismissed.
 */
package com.zenteno.smckihnoapp.Async;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import com.zenteno.smckihnoapp.Cards;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CheckEventAsyncTest {

	@Test
	public void readsTheNoticeWithAProgressDialog() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Object[][] got = new Object[1][];
		new CheckEventAsync(activity) {
			@Override
			protected void onProgressUpdate(Object... values) {
				got[0] = values;
			}
		}.execute();
		// The result of waitFor is ignored here; the assertions that follow report any failure.
		Cards.waitFor(() -> got[0] != null && !ShadowDialog.getLatestDialog().isShowing(), 5000);
		assertArrayEquals(new Object[] { true, "13" }, got[0]);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
