/*
 * Keeps an app's local data in one SQLite file: a user row, songs keyed by cp3id, numbered
 * recordings, and per-app settings and images keyed by app_id. A caller builds a DbAdapter with a
 * Context and calls open, which puts the writable database in mDb; every query and write method
 * then works on that handle, reading most results by column position. Explicit begin and commit
 * statements, tracked in the static FLAG, group writes, and close commits any transaction still
 * open. The delete methods also remove the files whose paths the rows hold, and DatabaseHelper
 * creates the tables or widens older ones.
 */
package com.zenteno.smckihnoapp.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.zenteno.smckihnoapp.data.AppArtistImageData;
import com.zenteno.smckihnoapp.data.AppInformationData;
import com.zenteno.smckihnoapp.data.MySongData;
import com.zenteno.smckihnoapp.data.RestoreSongData;

import java.io.File;
import java.util.ArrayList;

/**
 * One instance wraps one database handle. The SQL for every table is kept in the constants below,
 * so onCreate and delAllTable build the same schema.
 */
public class DbAdapter {
	
	/**
	 * Changing this name makes the helper open a different, new file that holds none of the stored
	 * rows.
	 */
	private static final String DATABASE_NAME = "kihnoapp_smc.db";
	private static final String DATABASE_USER_TABLE = "userid_table";
	private static final String DATABASE_SONG_TABLE = "table_song";
	private static final String DATABASE_MY_TABLE = "table_my";
	private static final String ARTIST_APP_IMAGE_TABLE = "artist_app_image";
	private static final String ARTIST_APP_INFORMATION_TABLE = "artist_app_information";
	
	
	/**
	 * After createUserInfo runs, this table holds at most one row, because that method empties
	 * every table before it inserts. The user getters keep the last row they read.
	 */
	private static final String USER_TABLE = 
				"create table if not exists " + DATABASE_USER_TABLE + " ( " +
				"userid text primary key not null, " +
				"islogin text not null, " +
				"name text , " +
				"image text);";
	
	/**
	 * The order of these 17 columns matters: getSongData and getSongDataType copy SELECT * results
	 * by position into RestoreSongData, so a new column must go at the end and those readers must
	 * change with it. Fifteen columns are not null; only download_complete and font_uri may be
	 * left null at insert.
	 */
	private static final String DATABASE_SONG =
				"create table if not exists " + DATABASE_SONG_TABLE + " ( " +
				"cp3id text primary key not null, " +
				"title text not null," +
				"singer text not null, " +
				"album text not null, " +
				"play_time text not null," +
				"image_uri text not null, " +
				"song_uri text not null, " +
				"type text not null, " +
				"lyrics text not null," +
				"lyricist text not null, " +
				"composer text not null, " +
				"ass_file_yn text not null, " +
				"ass_file text not null, " +
				"ass_sync text not null, " +
				"download_complete text, " +
				"app_id text not null, " +
				"font_uri text);";  
	
	/**
	 * SQLite fills recid on insert, and youtube_uploaded starts as 'N' until setYoutbeUpload
	 * writes 'true'. getMySongData reads all nine columns by position in this order.
	 */
	private static final String DATABASE_MY = 
				"create table if not exists " + DATABASE_MY_TABLE + " ( " +
				"recid integer primary key autoincrement, "
				+ "title text not null, " 
				+ "rec_date date not null," 
				+ "rec_time text not null, " 
				+ "song_uri text not null, "
				+ "type text not null, " 
				+ "youtube_uploaded text default 'N', " 
				+ "app_id text not null, " 
				+ "cp3id text null);"; 
	
	/**
	 * createAppImage uses image_id to choose between update and insert, and getImageData reads
	 * these seven columns by position in this order. image_link holds the value passed as
	 * youtubeLink.
	 */
	private static final String ARTIST_APP_IMAGE =
				"create table if not exists " + ARTIST_APP_IMAGE_TABLE+ " ( " +
				"image_id text primary key not null, " +
				"app_id text, " +
				"image_type integer," +
				"image_num integer, " +
				"image_uri text, " +
				"image_count integer, " +
				"image_link text);";
	
	/**
	 * getInformationData reads these thirty columns by position 0 to 29. onUpgrade also adds the
	 * columns from app_main_Color onward, and it appends them in this same order.
	 */
	private static final String ARTIST_APP_INFORMATION =
				"create table if not exists " + ARTIST_APP_INFORMATION_TABLE + " ( " +
				"app_id text primary key not null, " +
				"artist_version text, " +
				"artist_name text," +
				"artist_song_title text, " +
				"artist_information text, " +
				"app_font_id text, " +
				"app_color text, " +
				"color_type integer, " +
				"col_num integer," +
				"app_main_Color text, " +
				"app_detail_Color text, " +
				"app_tab_Color text, " +
				"app_type text, " +
				"mr_view text, " +
				"gasa text, " +
				"search_word text, " +
				"main_play_view text, " +
				"info_img_num integer," +
				"tab_nm text, " +
				"tab_key text, " +
				"app_icon_num integer, " +
				"app_icon2_num integer, " + 
				"book_maintxt1 text, " +
				"book_maintxt2 text, " +
				"book_maintxt3 text, " +
				"book_maintxt4 text, " +
				"book_maintxt5 text, " +
				"book_maintxt6 text, " +
				"book_maintxt7 text, " +
				"book_maintxt8 text);";
	
	
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade with the stored and the new number.
	 * onUpgrade acts only when the new number is 6 or more, and for a stored 6 only when the new
	 * number is exactly 7.
	 */
	private static final int DATABASE_VERSION = 7;
	/**
	 * These are the column names of the user table, shared by the ContentValues and where clauses
	 * of the user methods.
	 */
	public static final String KEY_UserID = "userid";
	public static final String KEY_ISLOGIN = "islogin";
	public static final String KEY_USERNAME = "name";
	public static final String KEY_USERIMAGE = "image";

	/**
	 * open replaces this on each call, and close closes whichever helper was built last.
	 */
	private DatabaseHelper mDbHelper;
	/**
	 * Every query and write uses this handle. It stays null until open succeeds, so any method
	 * called earlier fails with a NullPointerException.
	 */
	private SQLiteDatabase mDb;
	private Context mContext = null;
	/**
	 * Because this is static, every DbAdapter instance in the process shares it: a begin on one
	 * adapter makes close on any other adapter issue a commit. It is true between begin and the
	 * next commit.
	 */
	private static boolean FLAG = false;
	
	public DbAdapter(Context context) {
		mContext = context;
	}
	
	/**
	 * An SQLException from getWritableDatabase is printed and then passed on to the caller.
	 */
	public DbAdapter open() throws SQLException {
		mDbHelper = null;
		mDbHelper = new DatabaseHelper(mContext);
		try{
			// On first use getWritableDatabase creates the file and runs onCreate; when the stored
			// version is lower than DATABASE_VERSION it runs onUpgrade before returning.
			mDb = mDbHelper.getWritableDatabase();
		} catch (SQLException e){
			e.printStackTrace();
			throw e;
		}
		return this;
	}	
	public void close(){
		// This ends a transaction still opened by begin before the helper closes, so pending
		// writes are kept rather than rolled back when the connection closes.
		if(FLAG){
			commit();
		}
		mDbHelper.close();
	}
	/**
	 * Drops and recreates all five tables, which empties every stored row. It expects a
	 * transaction opened by begin, since the commit below ends it and SQLite rejects a COMMIT when
	 * none is active. The begin afterwards opens a new transaction that stays open until the next
	 * commit or close.
	 */
	public void delAllTable(){
		mDb.execSQL("drop table if exists " + DATABASE_USER_TABLE);
		mDb.execSQL("drop table if exists " + DATABASE_SONG_TABLE);
		mDb.execSQL("drop table if exists " + DATABASE_MY_TABLE);
		mDb.execSQL("drop table if exists " + ARTIST_APP_IMAGE_TABLE);
		mDb.execSQL("drop table if exists " + ARTIST_APP_INFORMATION_TABLE);
		
		mDb.execSQL(DATABASE_SONG);
		mDb.execSQL(DATABASE_MY);
		mDb.execSQL(USER_TABLE);
		mDb.execSQL(ARTIST_APP_IMAGE);
		mDb.execSQL(ARTIST_APP_INFORMATION);
		
		commit();
		begin(); 
	}
	/**
	 * Starts a transaction with plain SQL rather than SQLiteDatabase.beginTransaction, and records
	 * it in FLAG so that close knows to commit.
	 */
	public void begin(){
		mDb.execSQL("begin;");
		FLAG = true;
	}
	/**
	 * setYoutbeUpload, setDownloadComplete, createMySongData, createUserInfo and delAllTable call
	 * this right after their writes, so they rely on a transaction opened earlier by begin.
	 */
	public void commit(){
		mDb.execSQL("commit;");
		FLAG = false;
	}
	/**
	 * Tells whether a song row with this cp3id exists; createSongData uses it to refuse
	 * duplicates. String.valueOf turns a null id into the text "null", which is then looked up
	 * like any other id.
	 */
	public boolean isExist(String cp3id){
		boolean check = false;
		Cursor cur = null;
		cur = mDb.rawQuery("SELECT cp3id from " + DATABASE_SONG_TABLE + 
				" where cp3id = ?", new String[] {String.valueOf(cp3id)});

		if(cur != null && cur.getCount() > 0) check = true;
		cur.close();
		
		return check;
	}
	
	/**
	 * createAppInformaion uses this check to skip an app_id that is already stored.
	 */
	public boolean isExistApp(String app_id){
		boolean check = false;
		Cursor cur = null;
		cur = mDb.rawQuery("SELECT app_id from " + ARTIST_APP_INFORMATION_TABLE + 
				" where app_id = ?", new String[] {String.valueOf(app_id)});

		if(cur != null && cur.getCount() > 0) check = true;
		cur.close();
		
		return check;
	}
	
	/**
	 * createAppImage uses this check to choose an update over an insert.
	 */
	public boolean isExistAppImage(String image_id){
		boolean check = false;
		Cursor cur = null;
		cur = mDb.rawQuery("SELECT image_id from " + ARTIST_APP_IMAGE_TABLE + 
				" where image_id = ?", new String[] {String.valueOf(image_id)});

		if(cur != null && cur.getCount() > 0) check = true;
		cur.close();
		
		return check;
	}
	
	/**
	 * Counts one app's songs by fetching their ids and reading the cursor size. It returns -1 both
	 * when no song matches and when the query throws, so a caller never sees 0: three rows give 3,
	 * and none gives -1.
	 */
	public int getAppCp3Count(String app_id){
		Cursor mCursor = null;
		int count = -1;
		
		try {
			mCursor = mDb.rawQuery("SELECT cp3id from " + DATABASE_SONG_TABLE + 
					" where app_id = ?", new String[] {String.valueOf(app_id)});
			if(mCursor != null && mCursor.getCount() > 0)
				count = mCursor.getCount();
			
		} catch (SQLException e){
			e.printStackTrace();
		} finally {
			if(mCursor != null)
				mCursor.close();
		}
		return count;
	}
	
	
	/**
	 * Inserts one song unless its cp3id is already stored, in which case nothing changes and -1 is
	 * returned. Otherwise 0 is returned; the row id from insert is not read, so 0 means only that
	 * no duplicate was found. The parameters image, song, ass_file_sync and download_cp go to
	 * image_uri, song_uri, ass_sync and download_complete.
	 */
	public long createSongData(String cp3_id,String title,String singer,String album,String play_time,String image,String song,
			String Type,String lyrics,String lyricist,String composer,String ass_file_yn,String ass_file,String ass_file_sync,
			String download_cp,String Appid,String fontURI){
		
		if(this.isExist(cp3_id)){
			Log.i("db", "not insert db");
			return -1;
		}
		else {
			ContentValues values = new ContentValues();
			values.put("cp3id", cp3_id);
			values.put("title", title);
			values.put("singer", singer);
			values.put("album",album);
			values.put("play_time", play_time);
			values.put("image_uri", image);
			values.put("song_uri", song);
			values.put("type", Type);
			values.put("lyrics", lyrics);
			values.put("lyricist", lyricist);
			values.put("composer", composer);
			values.put("ass_file_yn", ass_file_yn);
			values.put("ass_file", ass_file);
			values.put("ass_sync", ass_file_sync);
			// download_complete may be null here; setDownloadComplete marks the row later.
			values.put("download_complete", download_cp);
			values.put("app_id",Appid);
			values.put("font_uri", fontURI);
			Log.i("db", "insert db");
			mDb.insert(DATABASE_SONG_TABLE, null, values);
		}
		return 0;
	}
	
	/**
	 * Inserts one app's settings row. An existing app_id is left untouched and false is returned,
	 * so changing stored settings needs updateAppInformaion. The int parameters go to the integer
	 * columns color_type, col_num, info_img_num, app_icon_num and app_icon2_num.
	 */
	public boolean createAppInformaion(String app_id,String app_version, String artist_name, String app_title,
			String appInformation,String appFontID,String app_color,int app_color_type,int appMainColNum,
			String app_main_Color,String app_detail_Color,String app_tab_Color,String appType ,String mrView ,String gasa ,String search_word ,
			String main_play_view ,int info_img_num ,String tab_nm ,String tab_key ,int app_icon_num ,int app_icon2_num,
			String book_maintxt1,String book_maintxt2,String book_maintxt3,String book_maintxt4,
			String book_maintxt5,String book_maintxt6,String book_maintxt7,String book_maintxt8){
		
		if(this.isExistApp(app_id)){
			Log.i("db", "not insert db");
			return false;
		}
		else {
			ContentValues values = new ContentValues();
			values.put("app_id", app_id);
			values.put("artist_version", app_version);
			values.put("artist_name", artist_name);
			values.put("artist_song_title",app_title);
			values.put("artist_information", appInformation);
			values.put("app_font_id", appFontID);
			values.put("app_color", app_color);
			values.put("color_type", app_color_type);
			values.put("col_num", appMainColNum);
			
			values.put("app_main_Color" ,app_main_Color);
			values.put("app_detail_Color" ,app_detail_Color);
			values.put("app_tab_Color" ,app_tab_Color);
			values.put("app_type" ,appType);
			values.put("mr_view" ,mrView);
			values.put("gasa" ,gasa);
			values.put("search_word" ,search_word);
			values.put("main_play_view" ,main_play_view);
			values.put("info_img_num" ,info_img_num);
			values.put("tab_nm" ,tab_nm);
			values.put("tab_key" ,tab_key);
			values.put("app_icon_num" ,app_icon_num);
			values.put("app_icon2_num" , app_icon2_num);
			values.put("book_maintxt1", book_maintxt1);
			values.put("book_maintxt2", book_maintxt2);
			values.put("book_maintxt3", book_maintxt3);
			values.put("book_maintxt4", book_maintxt4);
			values.put("book_maintxt5", book_maintxt5);
			values.put("book_maintxt6", book_maintxt6);
			values.put("book_maintxt7", book_maintxt7);
			values.put("book_maintxt8", book_maintxt8);
			
			Log.i("db", "insert db");
			mDb.insert(ARTIST_APP_INFORMATION_TABLE, null, values);
			
			return true;
		}
	}
	
	/**
	 * Overwrites 22 columns of the row whose app_id matches and returns true every time, including
	 * when no row matches. artist_name, artist_song_title, artist_information, app_font_id,
	 * app_color, color_type and col_num keep their stored values, because the matching parameters
	 * are not written.
	 */
	public boolean updateAppInformaion(String app_id,String app_version, String artist_name, String app_title,
			String appInformation,String appFontID,String app_color,int app_color_type,int appMainColNum,
			String app_main_Color,String app_detail_Color,String app_tab_Color,String appType ,String mrView ,String gasa ,String search_word ,
			String main_play_view ,int info_img_num ,String tab_nm ,String tab_key ,int app_icon_num ,int app_icon2_num,
			String book_maintxt1,String book_maintxt2,String book_maintxt3,String book_maintxt4,
			String book_maintxt5,String book_maintxt6,String book_maintxt7,String book_maintxt8) {
		
		
		ContentValues values = new ContentValues();
		String where = "app_id = ?";
		String[] whereValue = new String[] {app_id};
		values.put("artist_version", app_version);
		values.put("app_main_Color" ,app_main_Color);
		values.put("app_detail_Color" ,app_detail_Color);
		values.put("app_tab_Color" ,app_tab_Color);
		values.put("app_type" ,appType);
		values.put("mr_view" ,mrView);
		values.put("gasa" ,gasa);
		values.put("search_word" ,search_word);
		values.put("main_play_view" ,main_play_view);
		values.put("info_img_num" ,info_img_num);
		values.put("tab_nm" ,tab_nm);
		values.put("tab_key" ,tab_key);
		values.put("app_icon_num" ,app_icon_num);
		values.put("app_icon2_num" , app_icon2_num);
		values.put("book_maintxt1", book_maintxt1);
		values.put("book_maintxt2", book_maintxt2);
		values.put("book_maintxt3", book_maintxt3);
		values.put("book_maintxt4", book_maintxt4);
		values.put("book_maintxt5", book_maintxt5);
		values.put("book_maintxt6", book_maintxt6);
		values.put("book_maintxt7", book_maintxt7);
		values.put("book_maintxt8", book_maintxt8);
		
		mDb.update(ARTIST_APP_INFORMATION_TABLE, values,where,whereValue);
		return true;
	}
	
	/**
	 * Follows the same -1 rule as getAppCp3Count: two images give 2, and no images or a failing
	 * query give -1.
	 */
	public int getAppImageCount(String app_id){
		Cursor mCursor = null;
		int count = -1;
		
		try {
			mCursor = mDb.rawQuery("SELECT image_id from " + ARTIST_APP_IMAGE_TABLE + 
					" where app_id = ?", new String[] {String.valueOf(app_id)});
			if(mCursor != null && mCursor.getCount() > 0)
				count = mCursor.getCount();
			
		} catch (SQLException e){
			e.printStackTrace();
		} finally {
			if(mCursor != null)
				mCursor.close();
		}
		return count;
	}
	
	/**
	 * Writes one image row keyed by image_id. An existing id has its other six columns overwritten
	 * and returns false; a new id is inserted and returns true. The boolean tells whether a row
	 * was added, not whether the write worked.
	 */
	public boolean createAppImage(String image_id,String app_id,int image_type,int image_num,String image_uri, int imageCount,String youtubeLink){
		
		if(this.isExistAppImage(image_id)){
			Log.i("db", "update db");
			ContentValues values = new ContentValues();
			String where = "image_id = ?";
			String[] whereValue = new String[] {image_id};
			values.put("app_id", app_id);
			values.put("image_type", image_type);
			values.put("image_num", image_num);
			values.put("image_uri", image_uri);
			values.put("image_count", imageCount);
			values.put("image_link", youtubeLink);
			
			mDb.update(ARTIST_APP_IMAGE_TABLE, values,where,whereValue);
			return false;
		}
		else {
			ContentValues values = new ContentValues();
			values.put("image_id", image_id);
			values.put("app_id", app_id);
			values.put("image_type", image_type);
			values.put("image_num", image_num);
			values.put("image_uri", image_uri);
			values.put("image_count", imageCount);
			values.put("image_link", youtubeLink);
			
			Log.i("db", "insert db");
			mDb.insert(ARTIST_APP_IMAGE_TABLE, null, values);
			return true;
		}
	}
	
	/**
	 * Returns one app's songs as RestoreSongData, in cursor order. The list is empty when nothing
	 * matches and null only when the query throws before the list is built. A null app_id throws
	 * NullPointerException from indexOf, which the SQLException handler does not catch.
	 */
	public ArrayList<RestoreSongData> getSongData(String app_id){
		Cursor mCursor = null;
		ArrayList<RestoreSongData> itemArray = null;
		String[] value = new String[17];
		
		try{
			// An app_id that contains "K_" anywhere, such as "K_12" or "AK_3", is limited to rows
			// whose album is 'background'. Any other id, such as "A12", gets every row of that
			// app.
			if(app_id.indexOf("K_") > -1){
				mCursor = mDb.rawQuery("SELECT * from " + DATABASE_SONG_TABLE + 
						" where app_id = ? and album = 'background'" , new String[] {app_id});
			}
			else {
				mCursor = mDb.rawQuery("SELECT * from " + DATABASE_SONG_TABLE + 
						" where app_id = ?", new String[] {app_id});
			}
			itemArray = new ArrayList<RestoreSongData>();
			if(mCursor != null && mCursor.getCount() > 0 ){
				if(mCursor.moveToFirst()){
					do {
						// value is reused for each row, but each row's strings reach the
						// constructor before the next row overwrites them. The loop bound is the
						// cursor's column count, so the song table must keep exactly 17 columns in
						// DATABASE_SONG order for the array and the arguments to line up.
						for(int i=0; i<mCursor.getColumnCount();i++){
							value[i] = mCursor.getString(i);
						}
						itemArray.add(new RestoreSongData(value[0],value[1],value[2],value[3],value[4],value[5],value[6],
								value[7],value[8],value[9],value[10], value[11], value[12], value[13], value[14], value[15], value[16]));
					} while(mCursor.moveToNext());
				}
			}
		}catch (SQLException e){
				e.printStackTrace();
		} finally {
			if(mCursor != null){
				mCursor.close();
			}
		}
		return itemArray;
	}
	
	/**
	 * Filters one app's songs on the album column, which the type parameter is matched against,
	 * and optionally on ass_sync. An order that is null, empty or the text "null" skips the
	 * ass_sync filter; any other value must equal ass_sync exactly.
	 */
	public ArrayList<RestoreSongData> getSongDataType(String app_id,String type,String order){
		Cursor db = null;
		ArrayList<RestoreSongData> itemArray = null;
		Log.d("", "getSongDataType###############################################################");
		String[] value = new String[17];
		try{
			if(order == null || order.equals("null") || order.equals("")){
				db = mDb.rawQuery("SELECT * from " + DATABASE_SONG_TABLE + 
						" where app_id = ? and album = ?",
						new String[] {String.valueOf(app_id), String.valueOf(type)});
			}
			else {
				db = mDb.rawQuery("SELECT * from " + DATABASE_SONG_TABLE + 
						" where app_id = ? and album = ? and ass_sync = ?",
						new String[] {String.valueOf(app_id), String.valueOf(type), order});
				Log.d("", order);
			}
			
			itemArray = new ArrayList<RestoreSongData>();
			// The column positions follow DATABASE_SONG; the local names below only label them
			// before they are passed on in the same order.
			if(db != null && db.getCount() > 0 && db.moveToFirst()){
				do {
					for(int i=0;i<db.getColumnCount();i++)
						value[i] = db.getString(i);

					String cp3_id	    = value[0];
					String title 		= value[1];
					String singer 		= value[2];
					String album 		= value[3];
					String play_time	= value[4];
					String imageUri 	= value[5];
					String youtubeURI 	= value[6];
					String songType 	= value[7];
					String lyricsURI 	= value[8];
					String lyricist 	= value[9];
					String composer 	= value[10];
					String assFileYN 	= value[11];
					String assFileURI 	= value[12];
					String assFileSync 	= value[13];
					String downloadCP	= value[14];
					String appID		= value[15];
					String fontFileURI 	= value[16];
					
					itemArray.add(new RestoreSongData(cp3_id, title, singer, album, play_time, imageUri,
							youtubeURI, songType, lyricsURI,lyricist, composer, assFileYN, assFileURI, 
							assFileSync, downloadCP, appID, fontFileURI));

				} while(db.moveToNext());
			}
		}catch (SQLException e){
				e.printStackTrace();
		} finally {
			if(db != null){
				db.close();
			}
		}

		return itemArray;
	}
	
	
	/**
	 * Returns every stored song from all apps, read by position like getSongData(String). The list
	 * is empty when the table is empty and null only if the query throws.
	 */
	public ArrayList<RestoreSongData> getSongData(){
		Cursor db = null;
		ArrayList<RestoreSongData> itemArray = null;
		String[] value = new String[17];
		try{
				db = mDb.rawQuery("SELECT * from " + DATABASE_SONG_TABLE, null);

			itemArray = new ArrayList<RestoreSongData>();
			if(db != null && db.getCount() > 0 ){
				if(db.moveToFirst()){
					do {
						for(int i=0; i<db.getColumnCount();i++){
							value[i] = db.getString(i);
						}
						itemArray.add(new RestoreSongData(value[0],value[1],value[2],value[3],value[4],value[5],value[6],
								value[7],value[8],value[9],value[10], value[11], value[12], value[13], value[14], value[15], value[16]));
					} while(db.moveToNext());
				}
			}
		}catch (SQLException e){
				e.printStackTrace();
		} finally {
			if(db != null){
				db.close();
			}
		}
		return itemArray;
	}
	
	/**
	 * Returns one four-element array per song of the app, holding cp3id, song_uri, ass_file and
	 * download_complete in that order. The last element is null unless a value was given at insert
	 * or setDownloadComplete has marked the row.
	 */
	public ArrayList<String[]> getSongCheckInfo(String app_id){
		Cursor db = null;
		ArrayList<String[]> itemArray = null;
		try{
			db = mDb.rawQuery("SELECT " + 
					"cp3id, " +
					"song_uri, " + 
					"ass_file, " +
					"download_complete from " + DATABASE_SONG_TABLE + 
					" where app_id = ?", new String[] {String.valueOf(app_id)});

			itemArray = new ArrayList<String[]>();
			if(db != null && db.getCount() > 0 ){
				if(db.moveToFirst()){
					do {
						// Each row needs a new array because the list keeps the reference; reusing
						// one array would leave every element showing the last row.
						String[] value = new String[4];
						for(int i=0; i<db.getColumnCount();i++){
							value[i] = db.getString(i);
						}
						itemArray.add(value);
					} while(db.moveToNext());
				}
			}
		}catch (SQLException e){
				e.printStackTrace();
		} finally {
			if(db != null){
				db.close();
			}
		}
		return itemArray;
	}
	
	
	
	/**
	 * Loads one app's settings by column position 0 to 29. It returns an object even when no row
	 * matches, with its fields left as the constructor set them, so an empty result is not
	 * signalled by null. Null comes back only if the query throws before the object is built.
	 */
	public AppInformationData getInformationData(String app_id){
		AppInformationData artistData = null;
		Cursor mCursor = null;
		
		try {
			mCursor = mDb.rawQuery("SELECT * from " + ARTIST_APP_INFORMATION_TABLE 
					+ " where app_id = ?" , new String[] {String.valueOf(app_id)});
			artistData = new AppInformationData();
			
			if(mCursor != null && mCursor.getCount() > 0){
				if(mCursor.moveToFirst()){
					// app_id is the primary key, so this loop runs at most once.
					do {
						artistData.appID = mCursor.getString(0);
						artistData.appVersion = mCursor.getString(1);
						artistData.artistName = mCursor.getString(2);
						artistData.appTitle = mCursor.getString(3);
						artistData.artistInformation = mCursor.getString(4);
						artistData.albumFont = mCursor.getString(5);
						artistData.appColor = mCursor.getString(6);
						artistData.appColorType = mCursor.getInt(7);
						artistData.appMainColNum = mCursor.getInt(8);
						artistData.app_main_Color = mCursor.getString(9);
						artistData.app_detail_Color = mCursor.getString(10);
						artistData.app_tab_Color = mCursor.getString(11);
						artistData.appType = mCursor.getString(12);
						artistData.mrView = mCursor.getString(13);
						artistData.gasa = mCursor.getString(14);
						artistData.search_word = mCursor.getString(15);
						artistData.main_play_view = mCursor.getString(16);
						artistData.info_img_num = mCursor.getInt(17);
						artistData.tab_nm = mCursor.getString(18);
						artistData.tab_key = mCursor.getString(19);
						artistData.app_icon_num = mCursor.getInt(20);
						artistData.app_icon2_num = mCursor.getInt(21);
						artistData.book_maintxt1 = mCursor.getString(22);
						artistData.book_maintxt2 = mCursor.getString(23);
						artistData.book_maintxt3 = mCursor.getString(24);
						artistData.book_maintxt4 = mCursor.getString(25);
						artistData.book_maintxt5 = mCursor.getString(26);
						artistData.book_maintxt6 = mCursor.getString(27);
						artistData.book_maintxt7 = mCursor.getString(28);
						artistData.book_maintxt8 = mCursor.getString(29);
					} while(mCursor.moveToNext());
					
				}
			}
		}catch (SQLException e){
			e.printStackTrace();
		} finally {
			if(mCursor != null)
				mCursor.close();
		}
				
		return artistData;
	}
	
	
	/**
	 * Lists every stored app with its basic text fields, a cover value, an nfc cover value and
	 * app_type, in the order of the select list read below. Each app gives one element even when
	 * it has no images, and in that case both cover values are null.
	 */
	public ArrayList<AppInformationData>  getInstalledAppInfo(){
		Cursor mCursor = null;
		ArrayList<AppInformationData> array = null;
		
		try{
			// Cover is the type 0 image, else the joined type 2 images; the type 32 image becomes nfc_cover_uri
			String query = "" + "SELECT a.app_id, a.artist_version, a.artist_name, a.artist_song_title, a.artist_information, ";
			query += "ifnull((select image_uri from " + ARTIST_APP_IMAGE_TABLE;
			query += " where app_id = a.app_id and image_type = 0) ,";
			// group_concat joins values with a comma by default, so two type 2 images a.png and
			// b.png give "a.png,b.png". Grouping by app_id leaves one row per app for the
			// enclosing subquery.
			query += "(select image_uri from (select app_id, group_concat(image_uri) as image_uri from artist_app_image ";
			query += "Where app_id = a.app_id and image_type = 2 group by app_id)) ) as image_uri,";
			query += "(select image_uri from " + ARTIST_APP_IMAGE_TABLE + " ";
			query += "Where app_id = a.app_id and image_type = 32) as nfc_cover_uri";
			query += ", a.app_type from " + ARTIST_APP_INFORMATION_TABLE + " a";
			mCursor = mDb.rawQuery(query, null);
			array = new ArrayList<AppInformationData>();
			if(mCursor != null && mCursor.getCount() > 0 ){
				if(mCursor.moveToFirst()){
					do {
						AppInformationData data = new AppInformationData();
						data.appID = mCursor.getString(0);
						data.appVersion = mCursor.getString(1);
						data.artistName = mCursor.getString(2);
						data.appTitle = mCursor.getString(3);
						data.artistInformation = mCursor.getString(4);
						data.appCoverURI = mCursor.getString(5);
						data.appNfc_CoverURI = mCursor.getString(6);
						data.appType = mCursor.getString(7);
						array.add(data);
					}while(mCursor.moveToNext());
				}
			}
			
		}catch (SQLException e){
			e.printStackTrace();
		}finally {
			if(mCursor != null){
				mCursor.close();
			}
		}
		return array;
	}
	
	/**
	 * Returns every image row of one app, or an empty list when it has none. Each pass of the
	 * inner loop reads the same positions 0 to 6, so each object ends up holding one row's values
	 * whatever the column count.
	 */
	public ArrayList<AppArtistImageData> getImageData(String app_id) {
		Cursor mCursor = null;
		ArrayList<AppArtistImageData> itemArray = null;
		AppArtistImageData data = null;
		
		try {
			mCursor = mDb.rawQuery("SELECT * from " + ARTIST_APP_IMAGE_TABLE 
					+ " where app_id = ?", new String[] {String.valueOf(app_id)});
			itemArray = new ArrayList<AppArtistImageData>();
			if(mCursor != null && mCursor.getCount() > 0){
				if(mCursor.moveToFirst()){
					do {
						data = new AppArtistImageData(); 
						for(int i=0; i<mCursor.getColumnCount() ;i++){
							data.imageID = mCursor.getString(0);
							data.appID = mCursor.getString(1);
							data.imageType = mCursor.getInt(2);
							data.imageNum = mCursor.getInt(3);
							data.imageURI = mCursor.getString(4);
							data.imageCount = mCursor.getInt(5);
							data.youtubeLink = mCursor.getString(6);
						}
						itemArray.add(data);
					}while(mCursor.moveToNext());
				}
			}
		}catch (SQLException e){
			e.printStackTrace();
		} finally {
			if(mCursor != null)
				mCursor.close();
		}
		return itemArray;
	}
	
	/**
	 * Marks one recording, found by recid, as uploaded by storing "true" in youtube_uploaded, then
	 * commits. It returns 0 after both steps and -1 if either throws SQLException; an unknown
	 * recid updates nothing and still returns 0.
	 */
	public int setYoutbeUpload(String rowID){
		try {
			ContentValues values = new ContentValues();
			values.put("youtube_uploaded", "true");
			String where = "recid = ?";
			String[] whereValue = new String[] {rowID};
			mDb.update(DATABASE_MY_TABLE, values, where, whereValue);
			commit();
			return 0;
		}catch (SQLException e){
			 e.printStackTrace();
		}
		return -1;
	}
	
	/**
	 * Marks a song as downloaded: download_complete becomes the text "download_complete", and
	 * song_uri and ass_file take the given paths, which delRecord and delAppInfo later delete. It
	 * then commits, returning 0 on success and -1 on SQLException; an unknown cp3id changes
	 * nothing but still returns 0.
	 */
	public int setDownloadComplete(String cp3id, String fileURI, String assFileURI){
		try {
			ContentValues values = new ContentValues();
			values.put("download_complete", "download_complete");
			values.put("song_uri", fileURI);
			values.put("ass_file", assFileURI);
			String where = "cp3id = ?";
			String[] whereValue = new String[] {cp3id};
			mDb.update(DATABASE_SONG_TABLE, values, where, whereValue);
			commit();
			return 0;
		}catch (SQLException e){
			 e.printStackTrace();
		}
		return -1;
	}
	
	
	/**
	 * Inserts one recording, with recid filled by autoincrement and youtube_uploaded by its 'N'
	 * default. cp3id may be null because that column allows it. The method commits right away and
	 * always returns 0.
	 */
	public long createMySongData(String title, String recDate, String recTime, String songURI,String type, String app_id, String cp3id){

		ContentValues values = new ContentValues();
		values.put("title", title);
		values.put("rec_date", recDate);
		values.put("rec_time", recTime);
		values.put("song_uri", songURI);
		values.put("type", type);
		values.put("app_id", app_id);
		values.put("cp3id", cp3id);
		
		mDb.insert(DATABASE_MY_TABLE, null, values);
		commit();
		return 0;
	}
	
	/**
	 * Returns one app's recordings as MySongData, each built from all nine columns by position.
	 * Each row is added at index 0, so the list is the reverse of cursor order: rows read as recid
	 * 1, 2, 3 come back as 3, 2, 1.
	 */
	public ArrayList<MySongData> getMySongData(String app_id){
		Cursor db = null;
		ArrayList<MySongData> itemArray = null;
		String[] value = new String[9];
		
		try{
			db = mDb.rawQuery("SELECT * from " + DATABASE_MY_TABLE + 
					" where app_id = ?", new String[] {String.valueOf(app_id)});

			itemArray = new ArrayList<MySongData>();
			if(db != null && db.getCount() > 0 ){
				if(db.moveToFirst()){
					do {
						// The loop is bounded by the array's nine slots rather than the cursor's
						// column count, so only the first nine columns are read.
						for(int i=0; i<value.length;i++){
							value[i] = db.getString(i);
						}
						MySongData data = new MySongData(value[0], value[1], value[2], value[3], value[4], value[5], value[6], value[7], value[8]);
						itemArray.add(0,data);
					} while(db.moveToNext());
				}
			}
		}catch (SQLException e){
				e.printStackTrace();
		} finally {
			if(db != null){
				db.close();
			}
		}
		return itemArray;
	}
	
	/**
	 * Renames one recording by recid and returns true unless the update throws, including when no
	 * row matches. It does not commit, so inside an open begin the change waits for commit or
	 * close.
	 */
	public boolean modifiTitle(String rowId, String changed_title) {
		try {
			ContentValues values = new ContentValues();
			values.put("title", changed_title);
			mDb.update(DATABASE_MY_TABLE, values, "recid=?", new String[] {String.valueOf(rowId)});
		} catch (SQLException e){
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * Deletes the song row with this cp3id, then the files at its image_uri and song_uri.
	 * File.delete returns false without throwing when a file is missing, so absent files are
	 * skipped. The file named in ass_file is left in place here, unlike in delAppInfo.
	 */
	public void delRecord(String cp3_id){
		Cursor db = null;
		try {
			db = mDb.rawQuery("SELECT cp3id, " + 
					"image_uri, " +
					"song_uri from " + DATABASE_SONG_TABLE + 
					" where cp3id = ?" , new String[] {String.valueOf(cp3_id)});
			
			if(db != null && db.getCount() > 0 ){
				if(db.moveToFirst()){
					do {
						mDb.delete(DATABASE_SONG_TABLE, "cp3id = ?", new String[] {db.getString(0)});
						File file = null; 
						file = new File(db.getString(1));
						file.delete();
						file = new File(db.getString(2));
						file.delete();
					} while(db.moveToNext());
				}
			}
		}catch (SQLException e){
			e.printStackTrace();
		} finally {
			if(db != null){
				db.close();
			}
		}
		
	}
	
	/**
	 * Deletes one recording row and its media file, then a companion file whose path is derived
	 * from the same one.
	 */
	public void delMySongRecord(String recid){
		Cursor db = null;
		try {
			db = mDb.rawQuery("SELECT recid, " + 
					"song_uri from " + DATABASE_MY_TABLE + 
					" where recid = ?" , new String[] {String.valueOf(recid)});
			
			if(db != null && db.getCount() > 0 ){
				if(db.moveToFirst()){
					do {
						mDb.delete(DATABASE_MY_TABLE, "recid = ?", new String[] {db.getString(0)});
						File file = null; 
						file = new File(db.getString(1));
						file.delete();
						
						// The companion path replaces every ".mp4" with "_null.rec", so
						// "/rec/a1.mp4" becomes "/rec/a1_null.rec". A path without ".mp4" stays
						// the same; it then names the file already deleted above and fails the
						// exists check.
						file = new File(db.getString(1).replace(".mp4", "_null.rec"));
						if(file.exists()){
							file.delete();
						}
						
						
					} while(db.moveToNext());
				}
			}
		}catch (SQLException e){
			e.printStackTrace();
		} finally {
			if(db != null){
				db.close();
			}
		}
		
	}
	
	/**
	 * Removes one app's data in three passes: its image rows and image files, then its song rows
	 * with their song and ass files, and finally its settings row. Recordings in table_my with
	 * this app_id are kept. A SQLException stops the remaining passes, and files already deleted
	 * stay deleted.
	 */
	public void delAppInfo(String app_id){
		Cursor db = null;
		try {
			db = mDb.rawQuery("SELECT image_id, " + 
					"image_uri from " + ARTIST_APP_IMAGE_TABLE + 
					" where app_id = ?" , new String[] {String.valueOf(app_id)});
			
			if(db != null && db.getCount() > 0 ){
				if(db.moveToFirst()){
					do {
						mDb.delete(ARTIST_APP_IMAGE_TABLE, "image_id = ?", new String[] {db.getString(0)});
						
						File file = null; 
						file = new File(db.getString(1));
						if(file.exists()){
							file.delete();
						}
					} while(db.moveToNext());
				}
			}
			// Each cursor is closed before the variable is reused, because the finally block
			// closes only the last one.
			db.close();
			
			db = mDb.rawQuery("SELECT cp3id, " + 
					"song_uri, " + 
					"ass_file from " + DATABASE_SONG_TABLE + 
					" where app_id = ?" , new String[] {String.valueOf(app_id)});
			
			if(db != null && db.getCount() > 0 ){
				if(db.moveToFirst()){
					do {
						mDb.delete(DATABASE_SONG_TABLE, "cp3id = ?", new String[] {db.getString(0)});
						
						File file = null; 
						file = new File(db.getString(1));
						if(file.exists()){
							file.delete();
						}
						file = new File(db.getString(2));
						if(file.exists()){
							file.delete();
						}
					} while(db.moveToNext());
				}
			}
			db.close();
			
			db = mDb.rawQuery("SELECT app_id from " + ARTIST_APP_INFORMATION_TABLE + 
					" where app_id = ?" , new String[] {String.valueOf(app_id)});
			if(db != null && db.getCount() > 0 ){
				if(db.moveToFirst()){
					do {
						mDb.delete(ARTIST_APP_INFORMATION_TABLE, "app_id = ?", new String[] {db.getString(0)});
						
					} while(db.moveToNext());
				}
			}
			
			
		}catch (SQLException e){
			e.printStackTrace();
		} finally {
			if(db != null){
				db.close();
			}
		}
		
	}
	
	/**
	 * Returns the cp3id of every stored song across all apps, or an empty list when there are
	 * none.
	 */
	public ArrayList<String> getCP3ID(){
		Cursor db = null;
		String value = null;
		ArrayList<String> array = null;
		try {
			db = mDb.rawQuery("SELECT cp3id from " + DATABASE_SONG_TABLE,null);
			array = new ArrayList<String>();
			if(db != null && db.getCount() > 0 && db.moveToFirst()){
				do {
					value = db.getString(0);
					array.add(value);
				} while(db.moveToNext());
			}
			

		}catch (SQLException e){
			e.printStackTrace();
		} finally {
			if(db != null){
				db.close();
			}
		}
		return array;
	}
	
	/**
	 * Stores the signed-in user, but first calls delAllTable, which empties all five tables and so
	 * erases songs, recordings and app data as well. delAllTable leaves a transaction open, and
	 * the commit below ends it after the insert. The method always returns 0.
	 */
	public long createUserInfo(String userid, String islogin, String name, String image){
		delAllTable();
		ContentValues values = new ContentValues();
		values.put(KEY_UserID, userid);
		values.put(KEY_ISLOGIN, islogin);
		values.put(KEY_USERNAME, name);
		values.put(KEY_USERIMAGE,  image);
		
		Log.i("db", "insert db");
		mDb.insert(DATABASE_USER_TABLE, null, values);
		commit();
		return 0;
	}
	
	/**
	 * Updates islogin, name and image for one userid. It returns true unless the update throws,
	 * including when no row has that userid.
	 */
	public boolean setUploadOn(String userid, String islogin, String name, String image){
		try {
			ContentValues contentValues = new ContentValues();
			contentValues.put(KEY_ISLOGIN, islogin);
			contentValues.put(KEY_USERNAME, name);
			contentValues.put(KEY_USERIMAGE, image);
			mDb.update(DATABASE_USER_TABLE, 
					contentValues, KEY_UserID + " = ?", new String[] {String.valueOf(userid)});
			
		} catch (SQLException e){
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * Changes only the image column of one user, with the same return rule as setUploadOn.
	 */
	public boolean setImageOn(String userid, String image){
		try {
			ContentValues contentValues = new ContentValues();
			contentValues.put(KEY_USERIMAGE, image);
			mDb.update(DATABASE_USER_TABLE, 
					contentValues, KEY_UserID + " = ?", new String[] {String.valueOf(userid)});
		} catch (SQLException e){
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * Returns the image value of the last row read, which is the only row after createUserInfo, or
	 * null when the table is empty.
	 */
	public String getImageURL(){
		Cursor mCursor = null;
		String role = null;
		
		// This query runs outside the try, so an exception from it reaches the caller.
		mCursor = mDb.rawQuery("SELECT " + KEY_USERIMAGE + " from " + DATABASE_USER_TABLE, null);
		try {
			if(mCursor != null){
				if(mCursor.getCount() > 0){
					if(mCursor.moveToFirst()){
						do {
							for(int i=0; i<mCursor.getColumnCount();i++){
								role = mCursor.getString(i);
							}
						} while(mCursor.moveToNext());
					}
				}
			}
		}catch (Exception e){
			// getStackTrace only returns the trace array; nothing is printed or logged here.
			e.getStackTrace();
		} finally {
			if(mCursor != null){
				mCursor.close();
			}
		}
		return role;
	}
	
	/**
	 * Returns a four-element array of userid, islogin, name and image, in column order. With no
	 * row every element is null, and with several rows the last one wins. The returned array
	 * itself is never null.
	 */
	public String[] getUserInfo(){
		Cursor mCursor = null;
		int value = 0;
		String[] role = new String[4];
		
		mCursor = mDb.rawQuery("SELECT * from " + DATABASE_USER_TABLE, null);
		try {
			if(mCursor != null){
				if(mCursor.getCount() > 0){
					if(mCursor.moveToFirst()){
						do {
							value = mCursor.getColumnCount();
							// The user table has four columns, which matches the array length.
							for(int i=0; i<value;i++){
								role[i] = mCursor.getString(i);
							}
						} while(mCursor.moveToNext());
					}
				}
			}
		}catch (Exception e){
			e.getStackTrace();
		} finally {
			if(mCursor != null){
				mCursor.close();
			}
		}
		return role;
	}
	
	
	
	/**
	 * Being static, this class needs no DbAdapter instance. It passes DATABASE_NAME and
	 * DATABASE_VERSION to SQLiteOpenHelper, which compares that version with the one stored in the
	 * file to choose onCreate or onUpgrade.
	 */
	public static class DatabaseHelper extends SQLiteOpenHelper {
		
		public DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		/**
		 * Runs only when the database file is new, during the first getWritableDatabase call from
		 * open.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			
			db.execSQL(USER_TABLE);
			db.execSQL(DATABASE_SONG);
			db.execSQL(DATABASE_MY);
			db.execSQL(ARTIST_APP_IMAGE);
			db.execSQL(ARTIST_APP_INFORMATION);
			
		}

		/**
		 * Each branch adds the columns that are new since its stored version, and every list ends
		 * with table_my.cp3id. From 5 it adds the eight book_maintxt columns; from 4 also
		 * search_word through app_icon2_num; from 3 also app_type, mr_view and gasa; from 2 also
		 * the three color columns; and from 1 also artist_app_image.image_link.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion,
				int newVersion) {
			// Each branch matches one oldVersion, with newVersion 6 or later for oldVersion 1 to 5,
			// and a pair not listed runs no statements. Within a branch, the first ALTER that throws skips the
			// rest of that branch. The exception is only printed, so onUpgrade still returns
			// normally and the helper records the new version.
			if(oldVersion == 1 && newVersion >= 6){
				// For example, a stored version 1 reaching 7 adds 23 columns in total: one on
				// artist_app_image, 21 on artist_app_information and one on table_my.
				try {
					db.execSQL("ALTER TABLE artist_app_image ADD COLUMN image_link text");
					
					db.execSQL("ALTER TABLE artist_app_information ADD COLUMN app_main_Color text");
					db.execSQL("ALTER TABLE artist_app_information ADD COLUMN app_detail_Color text");
					db.execSQL("ALTER TABLE artist_app_information ADD COLUMN app_tab_Color text");
					db.execSQL("ALTER TABLE artist_app_information ADD COLUMN app_type text");
					db.execSQL("ALTER TABLE artist_app_information ADD COLUMN mr_view text");
					db.execSQL("ALTER TABLE artist_app_information ADD COLUMN gasa text");
					db.execSQL("ALTER TABLE artist_app_information ADD COLUMN search_word text");
					db.execSQL("ALTER TABLE artist_app_information ADD COLUMN main_play_view text");
					db.execSQL("ALTER TABLE artist_app_information ADD COLUMN info_img_num integer");
					db.execSQL("ALTER TABLE artist_app_information ADD COLUMN tab_nm text");
					db.execSQL("ALTER TABLE artist_app_information ADD COLUMN tab_key text");
					db.execSQL("ALTER TABLE artist_app_information ADD COLUMN app_icon_num integer");
					db.execSQL("ALTER TABLE artist_app_information ADD COLUMN app_icon2_num integer");
					
					db.execSQL("ALTER TABLE artist_app_information ADD COLUMN book_maintxt1 text");
					db.execSQL("ALTER TABLE artist_app_information ADD COLUMN book_maintxt2 text");
					db.execSQL("ALTER TABLE artist_app_information ADD COLUMN book_maintxt3 text");
					db.execSQL("ALTER TABLE artist_app_information ADD COLUMN book_maintxt4 text");
					db.execSQL("ALTER TABLE artist_app_information ADD COLUMN book_maintxt5 text");
					db.execSQL("ALTER TABLE artist_app_information ADD COLUMN book_maintxt6 text");
					db.execSQL("ALTER TABLE artist_app_information ADD COLUMN book_maintxt7 text");
					db.execSQL("ALTER TABLE artist_app_information ADD COLUMN book_maintxt8 text");
					
					// cp3id is added last because DATABASE_MY also declares it last and
					// getMySongData reads it by position.
					db.execSQL("ALTER TABLE table_my ADD COLUMN cp3id text");
					
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}else

			if(oldVersion == 2 && newVersion >= 6){
				try {
					db.execSQL("ALTER TABLE artist_app_information ADD COLUMN app_main_Color text");
					db.execSQL("ALTER TABLE artist_app_information ADD COLUMN app_detail_Color text");
					db.execSQL("ALTER TABLE artist_app_information ADD COLUMN app_tab_Color text");
					db.execSQL("ALTER TABLE artist_app_information ADD COLUMN app_type text");
					db.execSQL("ALTER TABLE artist_app_information ADD COLUMN mr_view text");
					db.execSQL("ALTER TABLE artist_app_information ADD COLUMN gasa text");
					db.execSQL("ALTER TABLE artist_app_information ADD COLUMN search_word text");
					db.execSQL("ALTER TABLE artist_app_information ADD COLUMN main_play_view text");
					db.execSQL("ALTER TABLE artist_app_information ADD COLUMN info_img_num integer");
					db.execSQL("ALTER TABLE artist_app_information ADD COLUMN tab_nm text");
					db.execSQL("ALTER TABLE artist_app_information ADD COLUMN tab_key text");
					db.execSQL("ALTER TABLE artist_app_information ADD COLUMN app_icon_num integer");
					db.execSQL("ALTER TABLE artist_app_information ADD COLUMN app_icon2_num integer");
					
					db.execSQL("ALTER TABLE artist_app_information ADD COLUMN book_maintxt1 text");
					db.execSQL("ALTER TABLE artist_app_information ADD COLUMN book_maintxt2 text");
					db.execSQL("ALTER TABLE artist_app_information ADD COLUMN book_maintxt3 text");
					db.execSQL("ALTER TABLE artist_app_information ADD COLUMN book_maintxt4 text");
					db.execSQL("ALTER TABLE artist_app_information ADD COLUMN book_maintxt5 text");
					db.execSQL("ALTER TABLE artist_app_information ADD COLUMN book_maintxt6 text");
					db.execSQL("ALTER TABLE artist_app_information ADD COLUMN book_maintxt7 text");
					db.execSQL("ALTER TABLE artist_app_information ADD COLUMN book_maintxt8 text");
					
					db.execSQL("ALTER TABLE table_my ADD COLUMN cp3id text");
					
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}else
				
				if(oldVersion == 3 && newVersion >= 6){
					try {
						db.execSQL("ALTER TABLE artist_app_information ADD COLUMN app_type text");
						db.execSQL("ALTER TABLE artist_app_information ADD COLUMN mr_view text");
						db.execSQL("ALTER TABLE artist_app_information ADD COLUMN gasa text");
						db.execSQL("ALTER TABLE artist_app_information ADD COLUMN search_word text");
						db.execSQL("ALTER TABLE artist_app_information ADD COLUMN main_play_view text");
						db.execSQL("ALTER TABLE artist_app_information ADD COLUMN info_img_num integer");
						db.execSQL("ALTER TABLE artist_app_information ADD COLUMN tab_nm text");
						db.execSQL("ALTER TABLE artist_app_information ADD COLUMN tab_key text");
						db.execSQL("ALTER TABLE artist_app_information ADD COLUMN app_icon_num integer");
						db.execSQL("ALTER TABLE artist_app_information ADD COLUMN app_icon2_num integer");
						
						db.execSQL("ALTER TABLE artist_app_information ADD COLUMN book_maintxt1 text");
						db.execSQL("ALTER TABLE artist_app_information ADD COLUMN book_maintxt2 text");
						db.execSQL("ALTER TABLE artist_app_information ADD COLUMN book_maintxt3 text");
						db.execSQL("ALTER TABLE artist_app_information ADD COLUMN book_maintxt4 text");
						db.execSQL("ALTER TABLE artist_app_information ADD COLUMN book_maintxt5 text");
						db.execSQL("ALTER TABLE artist_app_information ADD COLUMN book_maintxt6 text");
						db.execSQL("ALTER TABLE artist_app_information ADD COLUMN book_maintxt7 text");
						db.execSQL("ALTER TABLE artist_app_information ADD COLUMN book_maintxt8 text");
						
						db.execSQL("ALTER TABLE table_my ADD COLUMN cp3id text");
						
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}else
					
					if(oldVersion == 4 && newVersion >= 6){
						try {
							db.execSQL("ALTER TABLE artist_app_information ADD COLUMN search_word text");
							db.execSQL("ALTER TABLE artist_app_information ADD COLUMN main_play_view text");
							db.execSQL("ALTER TABLE artist_app_information ADD COLUMN info_img_num integer");
							db.execSQL("ALTER TABLE artist_app_information ADD COLUMN tab_nm text");
							db.execSQL("ALTER TABLE artist_app_information ADD COLUMN tab_key text");
							db.execSQL("ALTER TABLE artist_app_information ADD COLUMN app_icon_num integer");
							db.execSQL("ALTER TABLE artist_app_information ADD COLUMN app_icon2_num integer");
							
							db.execSQL("ALTER TABLE artist_app_information ADD COLUMN book_maintxt1 text");
							db.execSQL("ALTER TABLE artist_app_information ADD COLUMN book_maintxt2 text");
							db.execSQL("ALTER TABLE artist_app_information ADD COLUMN book_maintxt3 text");
							db.execSQL("ALTER TABLE artist_app_information ADD COLUMN book_maintxt4 text");
							db.execSQL("ALTER TABLE artist_app_information ADD COLUMN book_maintxt5 text");
							db.execSQL("ALTER TABLE artist_app_information ADD COLUMN book_maintxt6 text");
							db.execSQL("ALTER TABLE artist_app_information ADD COLUMN book_maintxt7 text");
							db.execSQL("ALTER TABLE artist_app_information ADD COLUMN book_maintxt8 text");
							
							db.execSQL("ALTER TABLE table_my ADD COLUMN cp3id text");
							
						} catch (SQLException e) {
							e.printStackTrace();
						}
					}else
						
						if(oldVersion == 5 && newVersion >= 6){
							try {
								db.execSQL("ALTER TABLE artist_app_information ADD COLUMN book_maintxt1 text");
								db.execSQL("ALTER TABLE artist_app_information ADD COLUMN book_maintxt2 text");
								db.execSQL("ALTER TABLE artist_app_information ADD COLUMN book_maintxt3 text");
								db.execSQL("ALTER TABLE artist_app_information ADD COLUMN book_maintxt4 text");
								db.execSQL("ALTER TABLE artist_app_information ADD COLUMN book_maintxt5 text");
								db.execSQL("ALTER TABLE artist_app_information ADD COLUMN book_maintxt6 text");
								db.execSQL("ALTER TABLE artist_app_information ADD COLUMN book_maintxt7 text");
								db.execSQL("ALTER TABLE artist_app_information ADD COLUMN book_maintxt8 text");
								
								db.execSQL("ALTER TABLE table_my ADD COLUMN cp3id text");
								
							} catch (SQLException e) {
								e.printStackTrace();
							}
						}else
							if(oldVersion == 6 && newVersion == 7){
								try {
									db.execSQL("ALTER TABLE table_my ADD COLUMN cp3id text");
								} catch (SQLException e) {
									e.printStackTrace();
								}
							}
		}
	}
}
