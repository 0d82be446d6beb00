/*
 * Runs the main screen of one album or book, chosen by the "APPID" and "cardTAGID" extras of the
 * launching intent. onCreate starts two background tasks: one records the card tag in shared
 * preferences, and one compares server details with the local database and sets or clears the
 * "_ADDCONTENT" preference flag. It then copies theme image URIs and colors from
 * AppArtistInformationLoader into public static fields, posts a Volley request for the main video
 * list and builds the image gallery from local picture files. When the flag is set it offers a
 * download that runs getAPPADDInformation, then dataListDownLoad, then AppDataFileDownLoad, and
 * isDownLoad makes onNewIntent refuse new tags while that runs.
 */
package com.zenteno.smckihnoapp.Book;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zenteno.loader.ImageLoader;
import com.zenteno.smckihnoapp.Async.AppAddDetailAsync;
import com.zenteno.smckihnoapp.Async.AppDataFileDownLoad;
import com.zenteno.smckihnoapp.Async.AppDetailCheckAsync;
import com.zenteno.smckihnoapp.Async.TagCheckAsync;
import com.zenteno.smckihnoapp.DvDSide.AppController;
import com.zenteno.smckihnoapp.R;
import com.zenteno.smckihnoapp.adapter.AppArtistInformationLoader;
import com.zenteno.smckihnoapp.adapter.DbAdapter;
import com.zenteno.smckihnoapp.data.AppArtistImageData;
import com.zenteno.smckihnoapp.data.AppInformationData;
import com.zenteno.smckihnoapp.data.AppSongData;
import com.zenteno.util.DownloadProgressDialog;
import com.zenteno.util.MainPlayerNotification;
import com.zenteno.util.Mqtt_Util;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Book_main extends Activity implements View.OnClickListener {
	/**
	 * Request code handed to startActivityForResult when the intro poster screen is opened.
	 */
	public static int allClose = 6969;
	public static int MOVE = 1747;
	public static String APPID;
	/**
	 * Starts empty but onCreate replaces it with the intent extra, which may be null; checkTAGID
	 * skips both null and empty.
	 */
	public static String cardTAGID = "";

	Gallery main_img, main_video_img;
	LinearLayout main_top_ll, dvd_img_full, main_intro, main_intro_video,
			uservideo_ll, main_videoclip, main_hg;
	/**
	 * Decides whether a launch from the player notification keeps this screen open or closes it.
	 */
	public static boolean isRun, isHome;
	public static boolean isAlreadyRun;
	ImageView main_iv, sub_iv, tri_img;
	public static AppArtistInformationLoader appLoader;
	public static ImageLoader appImageLoader;
	public static String appColor, appTabColor;
	public static int appColorType;
	public static String appBGURI, appBGURI2, appBGURI3, appBGURI4,
			appPlayerBGURI, appIconImgURI, appIcon2ImgURI, appIcon2URI, appDetailColor;
	public String appPlayerCDURI;
	public static String appInfoImgURI, appMainColor;
	/**
	 * Thumbnail URLs for the video gallery, rebuilt from each successful server response.
	 */
	public static ArrayList<Object> video_thumbArrayList = new ArrayList<Object>();
	/**
	 * File URIs of the main images, in the reverse of the order the loader returns them.
	 */
	public static ArrayList<Object> image_thumbArray = new ArrayList<Object>();
	mainadapter adapter_videoImage, adapter_uservideoImage, adapter_mainImage;
	public static String VideoClipThumbUri;

	public static String[] tab_key;

	public static ArrayList<String> mp4_Info1_array = new ArrayList<String>();
	public static ArrayList<String> mp4_Info2_array = new ArrayList<String>();

	public static AppInformationData appInfoData;
	ArrayList<AppSongData> songDataList;
	ArrayList<AppArtistImageData> imageList, imageData;

	public static boolean isMove;
	AlertDialog cancelDialog;
	DownloadProgressDialog imageDownloadDialog;
	AppDataFileDownLoad afd;
	AppInformationData data;
	int endFlag = 463828;
	/**
	 * Set when fetching download details starts. It is reset only when that fetch fails or there
	 * are no images to download; after a successful download the screen finishes instead.
	 */
	boolean isDownLoad = false;
	/**
	 * Playable video URLs, appended in the same loop and order as the thumbnails, so a gallery
	 * position also indexes this list.
	 */
	private ArrayList<String> array = new ArrayList<String>();
	String topic_list = "";
	
	
	TextView textView1,textView2,textView3,textView4,textView5,textView6,textView7,textView8;
			
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.book_main);

		isAlreadyRun = true;
		boolean fromNOTI;
		// True when the player notification started this screen rather than a tag scan.
		fromNOTI = getIntent().getBooleanExtra("fromNOTI", false);
		APPID = getIntent().getStringExtra("APPID");
		cardTAGID = getIntent().getStringExtra("cardTAGID");

		Mqtt_Util.FCM_update(getApplicationContext(), APPID, cardTAGID);

		// Both calls start asynchronous tasks. Their progress callbacks run on the main thread
		// only after onCreate returns, so appLoader, created below, exists by the time
		// getAppInfo's callback reads it.
		checkTAGID();
		getAppInfo(APPID);

		appLoader = new AppArtistInformationLoader(this, APPID);
		appImageLoader = new ImageLoader(this, false);

		appColor = appLoader.getAppColor();
		appColorType = appLoader.getAppColorType();
		appBGURI = appLoader.getAppBG().imageURI;
		appBGURI2 = appLoader.getAppBG2().imageURI;
		appBGURI3 = appLoader.getAppBG3().imageURI;
		appBGURI4 = appLoader.getAppBG4().imageURI;
		appPlayerBGURI = appLoader.getAppPlayerBG().imageURI;
		appPlayerCDURI = appLoader.getAppPlayerCD().imageURI;
		appInfoImgURI = appLoader.getAppInfoImg().imageURI;
		appIconImgURI = appLoader.getAppIconImg().imageURI;
		appIcon2ImgURI = appLoader.getAppIcon2Img().imageURI;
		appIcon2URI = appLoader.getAppIcon2Img().youtubeLink;
		VideoClipThumbUri = appLoader.getAppMainImg().imageURI;
		Log.d("", "=================" + appIcon2URI);

		appMainColor = appLoader.getAppMainBGColor();// 로드부분앱메인 배경 컬러.
		appDetailColor = appLoader.getAppDetailColor();
		appTabColor = appLoader.getAppTabColor();
		
		// For a notification launch when the player is not running, the notification is shown and
		// closed at once and the user is told to scan a tag. finish() only schedules the close, so
		// the rest of onCreate still runs.
		if (fromNOTI) {
			Log.e("", "AlbumTabRootActivity fromNOTI");
				if(isRun != true){
					Log.e("", "AlbumTabRootActivity !!!!isRun ");
					MainPlayerNotification mpn = new MainPlayerNotification(this);
					mpn.showNotification();
					mpn.closeNotification();
					Toast.makeText(getApplicationContext(), "Please try to NFC TAG.", Toast.LENGTH_LONG).show();
				
					finish();
				}else{
					Log.e("", "AlbumTabRootActivity isRun ");
				}

		}

		main_img = (Gallery)findViewById(R.id.main_img);
		
		main_video_img = (Gallery) findViewById(R.id.main_dvd_img);

		

		dvd_img_full = (LinearLayout) findViewById(R.id.dvd_img_full);
		dvd_img_full.setOnClickListener(this);

		main_intro = (LinearLayout) findViewById(R.id.main_intro);
		main_intro.setOnClickListener(this);

		main_intro_video = (LinearLayout) findViewById(R.id.main_fullvideo);
		main_intro_video.setOnClickListener(this);

		main_videoclip = (LinearLayout) findViewById(R.id.main_videoclip);
		main_videoclip.setOnClickListener(this);

		main_iv = (ImageView) findViewById(R.id.main_iv);
		sub_iv = (ImageView) findViewById(R.id.sub_iv);
		tri_img = (ImageView) findViewById(R.id.tri_img);
		// Null or empty URIs are skipped so the image views keep their layout defaults.
		if (Book_main.appIconImgURI != null && !appIconImgURI.equals("")) {
			appImageLoader.DisplayImage(appIconImgURI, main_iv);
		}
		if (Book_main.appIcon2ImgURI != null && !appIcon2ImgURI.equals("")) {
			appImageLoader.DisplayImage(appIcon2ImgURI, sub_iv);
		}

		if (VideoClipThumbUri != null && !VideoClipThumbUri.equals("")) {
			appImageLoader.DisplayImage(
					VideoClipThumbUri, tri_img);
		}
		main_top_ll = (LinearLayout) findViewById(R.id.main_top_ll);
		
		textView1 = (TextView)findViewById(R.id.textView1);
		textView2 = (TextView)findViewById(R.id.TextView01);
		textView3 = (TextView)findViewById(R.id.TextView02);
		textView4 = (TextView)findViewById(R.id.TextView03);
		textView5 = (TextView)findViewById(R.id.TextView04);
		textView6 = (TextView)findViewById(R.id.TextView05);
		textView7 = (TextView)findViewById(R.id.textView2);
		textView8 = (TextView)findViewById(R.id.TextView13);
		
		// POSTs appid and gubn=ALL; the response fills the video gallery and the parallel URL list
		// used for full-screen playback.
		StringRequest getRequest = new StringRequest(Request.Method.POST,
				"http://api.example:8088/kihno_app498547823ruyfiwydj/kihno_mp4_Info.jsp",
				new Response.Listener<String>() {
					
					@Override
					public void onResponse(String response) {
						try {
							// Clearing the thumbnails first stops a repeated response from
							// duplicating gallery items.
							video_thumbArrayList.clear();
							Log.i("jsonmsg", response.toString());

							JSONObject jsonobject = new JSONObject(response);
							String result = jsonobject.getString("ErrorMSG");
							// Only an "OK" ErrorMSG, in any letter case, updates the gallery; any
							// other value leaves it as it was.
							if (result.equalsIgnoreCase("OK")) {
								JSONArray jarray = jsonobject.getJSONArray("main_video");
								for (int i = 0; i < jarray.length(); i++) {
									JSONObject object = jarray.getJSONObject(i);
									video_thumbArrayList.add((object.getString("mp4_url") + object.getString("mp4_thumb_img")));

									// The playable path joins the same mp4_url with mp4_filenm.
									array.add((object.getString("mp4_url") + object.getString("mp4_filenm")));
								}
								adapter_videoImage = new mainadapter(getApplicationContext(), R.layout.dvd_main_row, "video",video_thumbArrayList);
								main_video_img.setAdapter(adapter_videoImage);
								// Starts the gallery on its second item.
								main_video_img.setSelection(1);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Checks for a null message first because android.util.Log rejects a null
						// message.
						if (error.getMessage() != null) {
							Log.i("error", error.getMessage());
						}
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				try {
					params.put("appid", APPID);
					params.put("gubn", "ALL");
				} catch (Exception e) {
					e.printStackTrace();
				}
				return params;

			}
		};
		AppController.getInstance().addToRequestQueue(getRequest,"Book_main");

		
		// Drops any list held from earlier before the loader's fresh list replaces it.
		if (imageData != null) {
			imageData.clear();
		}
		imageData = appLoader.getAppMainThumbImage();
		image_thumbArray.clear();
		// Walks backwards so the newest entries come first: loader items a, b, c become c.jpg,
		// b.jpg, a.jpg under the app's external Pictures directory, each file named after its
		// imageID.
		for (int i = imageData.size() - 1; i > -1; i--) {
			image_thumbArray.add(Uri.fromFile(new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath(), imageData.get(i).imageID + ".jpg")));
		}
		Log.d("", "=========image_thumbArray.size():::::::::::::::"
				+ image_thumbArray.size());

		
		if(adapter_mainImage != null) {
			adapter_mainImage = null;
		}
		adapter_mainImage = new mainadapter(getApplicationContext(),
				R.layout.dvd_main_row, "mainImg", image_thumbArray);
		
		
		
		
		main_img.setAdapter(adapter_mainImage);
		// Starts the image gallery on its second item.
		main_img.setSelection(1);

		main_img.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int posit,
					long arg3) {
				
				// The position passed as "num" counts in the reversed order built above, so 0 is
				// the loader's last image.
				Intent intent = new Intent(Book_main.this, Book_main_Detail.class);
				 intent.putExtra("num", posit);
				 intent.putExtra("APPID", APPID);
				 startActivity(intent);
			}
		});
		main_video_img.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int posit,
									long arg3) {
				Intent intent = new Intent(Book_main.this, Book_fullscreen.class);
				// Passes the full URL list with the clicked index, which lines up because the URLs
				// and thumbnails were appended together.
				intent.putExtra("array", array);
				intent.putExtra("position", posit);
				startActivity(intent);
			}
		});
		setAppColor();
		// Reads the flag as an earlier check left it, because the check started by getAppInfo
		// cannot report until onCreate has returned.
		if (getUpdateCheck(APPID)) {
			addContent(APPID);
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;

		switch (v.getId()) {

			case R.id.dvd_img_full:
				intent = new Intent(Book_main.this, Book_img.class);
				startActivity(intent);
				break;

			// Opens the poster screen for a result under the allClose request code. InfoImg is
			// added only when an info image URI exists.
			case R.id.main_intro:
				intent = new Intent(Book_main.this, BookPoster2.class);
				intent.putExtra("poster", true);
				intent.putExtra("APPID", APPID);
				if (appInfoImgURI != null && !appInfoImgURI.equals("")) {
					intent.putExtra("InfoImg", appInfoImgURI);
				}
				startActivityForResult(intent, allClose);
				break;

			case R.id.main_fullvideo:

				// Plays the link stored with the second icon image as a one-item list starting at
				// index 0.
				ArrayList<String> mp4_url = new ArrayList<>();
				mp4_url.add(appIcon2URI);
				Intent	poster = new Intent(this, Book_fullscreen_f.class);
				poster.putExtra("array", mp4_url);
				poster.putExtra("position", 0);
				startActivity(poster);

				break;
			case R.id.main_videoclip:
				intent = new Intent(Book_main.this, Book_movie.class);
				intent.putExtra("APPID", APPID);
				startActivity(intent);
				break;


		}

	}

	/**
	 * Downloads the collected files only when there is at least one image. Progress arrives in
	 * three shapes: a Boolean for the final outcome, three Strings (current, total, label) for
	 * status text, or two Integers (value, max) for the bar.
	 */
	private void dataListDownLoad(final AppInformationData appInfoData, final ArrayList<AppArtistImageData> imageList, final ArrayList<AppSongData> songDataList) {
		isDownLoad = true;
		if (imageList != null && imageList.size() > 0) {
			afd = new AppDataFileDownLoad(Book_main.this, appInfoData, imageList, songDataList) {
				protected void onProgressUpdate(Object... progress) {
					// Both dialogs are closed and their fields nulled before the outcome is shown,
					// so the later cleanup callbacks find nothing left to dismiss.
					if (progress[0] instanceof Boolean) {
						if (cancelDialog != null && cancelDialog.isShowing()) {
							cancelDialog.dismiss();
							cancelDialog = null;
						}
						if (imageDownloadDialog != null && imageDownloadDialog.isShowing()) {
							imageDownloadDialog.dismissManually();
							imageDownloadDialog = null;
						}
						if ((Boolean) progress[0]) {
							// Clearing the flag stops the download prompt from coming back on the
							// next launch; the user is then asked to restart.
							setAddContentsFlag(false, APPID);
							new AlertDialog.Builder(Book_main.this).setTitle("Notice").setMessage("Download Complete.\nPlease restart this application").setCancelable(false).setNegativeButton("OK",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
											finish();
										}
									}).create().show();

						} else {
							new AlertDialog.Builder(Book_main.this).setTitle("Notice").setMessage("An error occurred while downloading the resource file.\nPlease try again after the application exits.")
									.setCancelable(false).setNegativeButton("OK", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									finish();
								}
							}).create().show();
						}

					} else if (progress[0] instanceof String) {

						String current = (String) progress[0];
						String total = (String) progress[1];
						String text = (String) progress[2];
						// For example ("3", "10", "Image") shows "Image Downloading..." with
						// "3/10" on the next line.
						imageDownloadDialog.setMessage(text + " Downloading...\n" + current + "/" + total);
					} else if (progress[0] instanceof Integer) {
						int value = (Integer) progress[0];
						int total = (Integer) progress[1];

						// The maximum is set before the value because the progress bar limits
						// progress to its current maximum.
						imageDownloadDialog.setMax(total);
						imageDownloadDialog.setProgress(value);

					}
				}

				// The dialog is created before the background work begins, so every progress
				// update can reach it. Because it cannot be cancelled, its Cancel button is the
				// only way to stop, and that button first asks for confirmation.
				protected void onPreExecute() {
					super.onPreExecute();
					imageDownloadDialog = new DownloadProgressDialog(Book_main.this);
					imageDownloadDialog.setTitle("Kihno Album Update");
					imageDownloadDialog.setMessage("Resource Check...\n");
					imageDownloadDialog.setProgressStyle(DownloadProgressDialog.STYLE_HORIZONTAL);

					imageDownloadDialog.setCancelable(false);

					imageDownloadDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "Cancel", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							cancelDialog = new AlertDialog.Builder(Book_main.this).setTitle("Notice").setMessage("Do you want to cancel the download?").setCancelable(false)

									.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog, int which) {

											dialog.dismiss();
											// On confirmation the progress dialog is closed and
											// the task is told to stop through donwloadCancel.
											imageDownloadDialog.dismissManually();
											afd.donwloadCancel();

										}

									}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog, int which) {

											dialog.dismiss();

										}

									}).create();
							cancelDialog.show();
						}
					});

					imageDownloadDialog.show();

				}

				// Repeats the dialog cleanup, with null checks because the Boolean progress branch
				// may already have closed them.
				@Override
				protected void onPostExecute(final String result) {
					super.onPostExecute(result);
					if (cancelDialog != null && cancelDialog.isShowing()) {
						cancelDialog.dismiss();
						cancelDialog = null;
					}
					if (imageDownloadDialog != null && imageDownloadDialog.isShowing()) {
						imageDownloadDialog.dismissManually();
						imageDownloadDialog = null;
					}
				}

				// Repeats the same cleanup when the task is cancelled.
				protected void onCancelled() {
					super.onCancelled();
					if (cancelDialog != null && cancelDialog.isShowing()) {
						cancelDialog.dismiss();
						cancelDialog = null;
					}
					if (imageDownloadDialog != null && imageDownloadDialog.isShowing()) {
						imageDownloadDialog.dismissManually();
						imageDownloadDialog = null;
					}
				}
			};
			// Sends the card tag and this install's generated ID with the download.
			afd.execute(cardTAGID, getID());
		} else {
			isDownLoad = false;
		}
	}

	/**
	 * Gathers everything a download needs through AppAddDetailAsync. Info, songs and image lists
	 * arrive as separate progress updates, and a final true passes whatever was collected up to
	 * that point to dataListDownLoad.
	 */
	private void getAPPADDInformation(final String appid) {
		isDownLoad = true;
		if (imageList != null) {
			// Clearing before replacing also empties any list already handed to an earlier
			// download, since it is the same object.
			imageList.clear();
		}
		if (songDataList != null) {
			songDataList.clear();
		}
		imageList = null;
		songDataList = null;
		imageList = new ArrayList<AppArtistImageData>();
		songDataList = new ArrayList<AppSongData>();
		AppAddDetailAsync asyncLoader = new AppAddDetailAsync(Book_main.this) {
			protected void onProgressUpdate(Object... values) {
				if (values[0] instanceof Boolean) {
					if ((Boolean) values[0]) {
						Log.i("", "return true");
						dataListDownLoad(appInfoData, imageList, songDataList);
					} else {
						// A false result means the details could not be fetched. The user is asked
						// to check the network, and isDownLoad is reset so tag scans are accepted
						// again.
						new AlertDialog.Builder(Book_main.this).setTitle("Notice").setMessage("Please check your network connection.").setNegativeButton("OK", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).create().show();
						isDownLoad = false;
						Log.i("", "return false");
					}
				} else if (values[0] instanceof AppInformationData) {
					appInfoData = (AppInformationData) values[0];
				} else if (values[0] instanceof AppSongData) {
					AppSongData sd = (AppSongData) values[0];
					songDataList.add(sd);
				} else if (values[0] instanceof ArrayList) {
					imageList.addAll((ArrayList<AppArtistImageData>) values[0]);
				}
			}
		};
		asyncLoader.execute(appid);
	}

	/**
	 * Counts the images and songs stored locally for the app, then lets AppDetailCheckAsync report
	 * the server's data. Songs and image lists are collected, the info object fills the eight text
	 * views, and a final true decides the add-content flag.
	 */
	private void getAppInfo(final String appID) {

		DbAdapter db = new DbAdapter(this);
		db.open();
		db.begin();

		// Read once, before the task starts, as the local baseline to compare with the server's
		// counts.
		final int imageCount = db.getAppImageCount(appID);
		final int cp3Count = db.getSongData(appID).size();

		db.close();

		if (imageList != null) {
			imageList.clear();
		}

		if (songDataList != null) {
			songDataList.clear();
		}

		imageList = null;
		songDataList = null;
		imageList = new ArrayList<AppArtistImageData>();
		songDataList = new ArrayList<AppSongData>();

		AppDetailCheckAsync asyncLoader = new AppDetailCheckAsync() {
			protected void onProgressUpdate(Object... value) {
				if (value[0] instanceof Boolean) {
					if ((Boolean) value[0]) {
						Log.i("", "return true");
						// The flag is cleared first so that only the conditions below, checked
						// now, can set it again.
						setAddContentsFlag(false, appID);

						appMainColor = appLoader.getAppMainBGColor();
						appDetailColor = appLoader.getAppDetailColor();
						appTabColor = appLoader.getAppTabColor();

						Log.d("", "======================appMainColor:" + appMainColor + "======================appInfoData.app_main_Color:" + appInfoData.app_main_Color);
						Log.d("", "======================appDetailColor:" + appDetailColor + "======================appInfoData.app_detail_Color:" + appInfoData.app_detail_Color);
						Log.d("", "======================appTabColor:" + appTabColor + "======================appInfoData.app_tab_Color:" + appInfoData.app_tab_Color);
						Log.d("", "======================songDataList.size():" + songDataList.size() + "======================cp3count:0");
						Log.d("", "======================imageList.size():" + imageList.size() + "======================imageCount:" + imageCount);

						// Relies on the AppInformationData update having arrived before this
						// Boolean. A color absent locally but present on the server marks new
						// content.
						if (appMainColor == null && (appInfoData.app_main_Color != null && !appInfoData.app_main_Color.equals(""))) {
							setAddContentsFlag(true, appID);
						}

						if (appDetailColor == null && (appInfoData.app_detail_Color != null && !appInfoData.app_detail_Color.equals(""))) {
							setAddContentsFlag(true, appID);
						}

						if (appTabColor == null && (appInfoData.app_tab_Color != null && !appInfoData.app_tab_Color.equals(""))) {
							setAddContentsFlag(true, appID);
						}
						Log.d("", "======================appInfoData.book_maintxt1:" + appInfoData.book_maintxt1);
						Log.d("", "======================appInfoData.book_maintxt2:" + appInfoData.book_maintxt2);
						Log.d("", "======================appInfoData.book_maintxt3:" + appInfoData.book_maintxt3);
						Log.d("", "======================appInfoData.book_maintxt4:" + appInfoData.book_maintxt4);
						Log.d("", "======================appInfoData.book_maintxt5:" + appInfoData.book_maintxt5);
						Log.d("", "======================appInfoData.book_maintxt6:" + appInfoData.book_maintxt6);
						Log.d("", "======================appInfoData.book_maintxt7:" + appInfoData.book_maintxt7);
						Log.d("", "======================appInfoData.book_maintxt8:" + appInfoData.book_maintxt8);

						// Matches "B_" anywhere in the ID, not only as a prefix. For such apps,
						// any empty text among the eight also marks new content.
						if (APPID.indexOf("B_") > -1) {//북

							if (appInfoData.book_maintxt1.isEmpty() || appInfoData.book_maintxt2.isEmpty() || appInfoData.book_maintxt3.isEmpty() || appInfoData.book_maintxt4.isEmpty() || appInfoData.book_maintxt5.isEmpty() || appInfoData.book_maintxt6.isEmpty() || appInfoData.book_maintxt7.isEmpty() || appInfoData.book_maintxt8.isEmpty()) {
								setAddContentsFlag(true, appID);
							}

						}

						// Looks for the album font as albumFont + ".ttf" in the root of the app's
						// external files directory.
						String filePath = getExternalFilesDir(null).getAbsolutePath();
						File fontFile = new File(filePath, appInfoData.albumFont + ".ttf");
						Log.d("", "======================fontFile.exists():" + fontFile.exists());

						// New content is flagged when the server has more songs or images than
						// stored locally, or the font is missing. For example, 12 server images
						// against 10 local fails 12 <= 10 and sets the flag.
						if (!((songDataList.size() <= cp3Count && imageList.size() <= imageCount) && fontFile.exists())) {
							setAddContentsFlag(true, appID);
						}


					}
				} else if (value[0] instanceof AppSongData) {
					AppSongData sd = (AppSongData) value[0];
					songDataList.add(sd);
				} else if (value[0] instanceof ArrayList) {
					imageList.addAll((ArrayList<AppArtistImageData>) value[0]);
				} else if (value[0] instanceof AppInformationData) {
					appInfoData = null;
					appInfoData = (AppInformationData) value[0];

					// Fills the eight text views directly from the server texts, even before the
					// final Boolean arrives.
					textView1.setText(appInfoData.book_maintxt1);
					textView2.setText(appInfoData.book_maintxt2);
					textView3.setText(appInfoData.book_maintxt3);
					textView4.setText(appInfoData.book_maintxt4);
					textView5.setText(appInfoData.book_maintxt5);
					textView6.setText(appInfoData.book_maintxt6);
					textView7.setText(appInfoData.book_maintxt7);
					textView8.setText(appInfoData.book_maintxt8);

				}
			}
		};
		asyncLoader.execute(appID);
	}

	/**
	 * Shares the preference file and key pattern (appID + "_ADDCONTENT") with setAddContentsFlag;
	 * it defaults to false when the key has never been written.
	 */
	private boolean getUpdateCheck(String appID) {
		SharedPreferences pref = getSharedPreferences("NewSMCKihnoZenteno", Activity.MODE_PRIVATE);
		return pref.getBoolean(appID + "_ADDCONTENT", false);
	}

	private void addContent(final String APPID) {
		new AlertDialog.Builder(Book_main.this).setTitle("Notice").setMessage("New content has been added.\nDo you want to download Contents?").setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

				getAPPADDInformation(APPID);

			}
		}).setNegativeButton("No", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).create().show();
	}

	// 애드 파일 유무 판별
	private void setAddContentsFlag(boolean flag, String appID) {
		// Uses commit, which writes synchronously, so a getUpdateCheck called right after sees the
		// new value.
		SharedPreferences pref = getSharedPreferences("NewSMCKihnoZenteno", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();

		editor.putBoolean(appID + "_ADDCONTENT", flag);
		editor.commit();
	}

	/**
	 * Registers a scanned tag with TagCheckAsync only when a non-empty tag ID exists. A String
	 * update carries, in order, the app ID, artist name, album version and serial number.
	 */
	private void checkTAGID() {
		if (cardTAGID != null && !cardTAGID.equals("")) {

			TagCheckAsync asyncLoader = new TagCheckAsync() {
				protected void onProgressUpdate(Object... values) {
					super.onProgressUpdate(values);
					if (values[0] instanceof String) {
						Log.d("", "online save");
						String appID = (String) values[0];
						String artistNM = (String) values[1];
						String album_version = (String) values[2];
						String serialnum = (String) values[3];

						SharedPreferences pref = getSharedPreferences("NewSMCKihnoZenteno", Activity.MODE_PRIVATE);

						SharedPreferences.Editor editor = pref.edit();
						// Keys join tag, install ID and field name; tag "T1" with ID "U" gives
						// "T1U-appID". The use flag is keyed by install ID and app ID alone.
						editor.putBoolean(getID() + appID + "-use", true);
						editor.putString(cardTAGID + getID() + "-appID", appID);

						editor.putString(cardTAGID + getID() + "-artistNM", artistNM);
						editor.putString(cardTAGID + getID() + "-album_version", album_version);
						editor.putString(cardTAGID + getID() + "-serialnum", serialnum);
						editor.commit();
					}
				}
			};
			asyncLoader.execute(cardTAGID, getID());

		} else {
			Log.d("", "online don't save");
		}

	}

	/**
	 * Generates a random UUID the first time and stores it under "UID", so every later call
	 * returns the same value. A stored empty string counts as missing.
	 */
	private String getID() {
		SharedPreferences pref = getSharedPreferences("NewSMCKihnoZenteno", Activity.MODE_PRIVATE);
		String uid = pref.getString("UID", "");
		if (uid.equalsIgnoreCase("")) {
			uid = UUID.randomUUID().toString();
			SharedPreferences.Editor editor = pref.edit();
			editor.putString("UID", uid);
			editor.commit();
		}
		return uid;
	}

	private void setAppColor() {
		appLoader.getAppColor();
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	/**
	 * Sends discovered NFC tags to this activity through a SINGLE_TOP pending intent, so they
	 * arrive in onNewIntent on this instance rather than starting a new one.
	 */
	private void enableWriteMode() {
		Log.i("", "enableWriteMode");
		mInWriteMode = true;
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
		IntentFilter FilterNdef = new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED);
		IntentFilter[] mWriteTagFilters = new IntentFilter[]{FilterNdef};
		// Does nothing when no NFC adapter is held.
		if (mAdapter != null)
			mAdapter.enableForegroundDispatch(this, pendingIntent, mWriteTagFilters, null);
	}

	private void disableWriteMode() {
		Log.i("", "disableWriteMode");
		// Does nothing when no NFC adapter is held.
		if (mAdapter != null)
			mAdapter.disableForegroundDispatch(this);
	}

	private NfcAdapter mAdapter;
	private boolean mInWriteMode;

	/**
	 * Handles a new intent in a fixed order. A running download blocks it with a dialog, a
	 * notification launch follows the same rule as in onCreate, and a non-running player closes
	 * the screen. Otherwise the theme is reloaded for the new APPID.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		Log.i("", "dvdmain onNewIntent");

		boolean isNOTI = intent.getBooleanExtra("fromNOTI", false);

		// Returns early so a tag scanned mid-download cannot switch the app while files are still
		// being written.
		if (isDownLoad) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("Please wait until the download is complete.");
			builder.setCancelable(false);
			builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.create().show();
			return;
		} else if (isNOTI) {
			Log.e("", "dvdmain fromNOTI");
				if(isRun != true) {
					Log.e("", "dvdmain !!!!isRun ");
					MainPlayerNotification mpn = new MainPlayerNotification(this);
					mpn.showNotification();
					mpn.closeNotification();
					Toast.makeText(getApplicationContext(),
							"Please try to NFC TAG.", Toast.LENGTH_LONG)
							.show();
					finish();
				}else{
					Log.e("", "AlbumTabRootActivity isRun ");
				}
		} else if (isRun == false) {
			Toast.makeText(getApplicationContext(), "Please try to NFC TAG.", Toast.LENGTH_LONG).show();
			finish();

		} else {

			// Only the static theme fields are reloaded here; the galleries and text views built
			// in onCreate are not rebuilt for the new ID.
			APPID = intent.getStringExtra("APPID");
			appLoader = new AppArtistInformationLoader(Book_main.this, APPID);
			appImageLoader = new ImageLoader(Book_main.this, false);
			appColor = appLoader.getAppColor();
			Log.e("", "::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::"
					+ appColor);
			appColorType = appLoader.getAppColorType();
			appBGURI = appLoader.getAppBG().imageURI; // 백그라운드 스타일 1
			appBGURI2 = appLoader.getAppBG2().imageURI; // 백그라운드 스타일 2
			appBGURI3 = appLoader.getAppBG3().imageURI; // 백그라운드 스타일 3
			appBGURI4 = appLoader.getAppBG4().imageURI;
			appPlayerBGURI = appLoader.getAppPlayerBG().imageURI; // 플레이어
			// 화면
			// 백그라운드
			appPlayerCDURI = appLoader.getAppPlayerCD().imageURI; // 플레이어 화면
			// 이미지
			appMainColor = appLoader.getAppMainBGColor();// 로드부분앱메인 배경 컬러.
			setAppColor();
		}
		super.onNewIntent(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the image loader's cache when the screen is destroyed.
		appImageLoader.clearCache();
		Log.i("", "AlbumTabRootActivity onDestroy");
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();


	}

}
