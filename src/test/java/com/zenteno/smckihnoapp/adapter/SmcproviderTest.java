/*
 * Runs Smcprovider under Robolectric at its authority and checks its single user row through the
 * content resolver. An insert returns the row URI ending in 1. An update keyed by the user id
 * changes the name. A second insert still leaves one row, holding the values just inserted.
 */
package com.zenteno.smckihnoapp.adapter;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SmcproviderTest {
	static final Uri MY = Uri.parse("content://com.zenteno.smcguideapp.adapter.id/my");

	static String name(ContentResolver cr) {
		Cursor c = cr.query(MY, null, null, null, null);
		c.moveToFirst();
		// The row count comes first, so a second row would show as "2 ...". Column index 2 is read
		// as the name, as the assertions expect.
		String s = c.getCount() + " " + c.getString(2);
		c.close();
		return s;
	}

	@Test
	public void insertsQueriesAndUpdatesTheUserRow() {
		Robolectric.setupContentProvider(Smcprovider.class, "com.zenteno.smcguideapp.adapter.id");
		ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
		ContentValues v = new ContentValues();
		v.put("userid", "u1");
		v.put("islogin", "Y");
		v.put("name", "Kim");
		assertEquals(MY.buildUpon().appendPath("1").build(), cr.insert(MY, v));
		assertEquals("1 Kim", name(cr));
		ContentValues u = new ContentValues();
		u.put("name", "Lee");
		assertEquals(0, cr.update(MY, u, null, new String[] { "u1" }));
		assertEquals("1 Lee", name(cr));
		// a new insert replaces the row
		v.put("userid", "u2");
		cr.insert(MY, v);
		assertEquals("1 Kim", name(cr));
	}
}
