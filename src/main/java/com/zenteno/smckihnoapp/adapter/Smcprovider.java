package com.zenteno.smckihnoapp.adapter;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

/**
 * Serves a single user table through authority "com.zenteno.smcguideapp.adapter.id" and path "my"
 * (match code 1). Other URIs match NO_MATCH and go to the default branch.
 */
public class Smcprovider extends ContentProvider {
	public DbAdapter.DatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;
	DbAdapter db;
	private final Uri CONTENT_URI = Uri.parse("content://com.zenteno.smcguideapp.adapter.id/my");

	static final UriMatcher Matcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		Matcher.addURI("com.zenteno.smcguideapp.adapter.id", "my", 1);
		
	}
	
	/**
	 * Opens the writable database once. On SQLException it returns false and mDb stays null.
	 */
	@Override
	public boolean onCreate() {
		mDbHelper = null;
		mDbHelper = new DbAdapter.DatabaseHelper(getContext());
		try {
			mDb = mDbHelper.getWritableDatabase();
		} catch (SQLException e) {
			Log.e("db", "could not open database", e);
			return false;
		}
		return true;
	}
	
	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long row = -1;
		switch (Smcprovider.Matcher.match(uri)) {
		case 1:
			// The table only ever holds the latest user row, so it is recreated on each insert
			try {
				// The drop, create and insert share one transaction. An exception or a failed
				// insert rolls all three back, leaving the previous table.
				mDb.beginTransaction();
				mDb.execSQL("drop table if exists userid_table");
				mDb.execSQL("create table if not exists " + "userid_table" 
						+ " ( userid text primary key not null, islogin text not null, name text , image text);");
				Log.i("db","insert db");
				// insert returns -1 on failure, so the returned URI then ends in -1.
				row = mDb.insert("userid_table", null, values);
				if (row != -1) {
					mDb.setTransactionSuccessful();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
			finally {
				mDb.endTransaction();
			}
			
		
		default:
		}
		return ContentUris.withAppendedId(CONTENT_URI, row);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {

		Cursor cursor = null;
		// Unmatched URIs give a null cursor. Projection, selection and sort order are not used:
		// every column of every row is returned.
		switch (Smcprovider.Matcher.match(uri)) {
		case 1:
			cursor = mDb.rawQuery("SELECT * from userid_table", null);
		
		default:
		}
		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		int id = -1;
		switch (Smcprovider.Matcher.match(uri)) {
		case 1:
			try {
				// The where clause is fixed to one userid placeholder, so selectionArgs must hold
				// exactly one value. The result is 0 on success however many rows changed, and -1
				// on exception or an unmatched URI.
				mDb.update("userid_table", values  , "userid = ?",
						selectionArgs);
				id = 0;
			} catch (SQLException e) {
				e.printStackTrace();
				id = -1;
			}
		default:
		}
		return id;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// Nothing is removed; the result is always 0.
		int i =0 ;
		
		return i;
	}
}
