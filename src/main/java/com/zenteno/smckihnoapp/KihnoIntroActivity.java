/*
 * Handles a card scan that arrives as an NFC intent with the app/vnd.kihno MIME type. It reads the
 * first NDEF record's payload and the tag id, ties them to a per-install UUID, and ends by opening
 * one of several content screens or the main screen. The chain runs userADD (an offline lookup in
 * shared preferences or the online SMCTagIDCheckAsync), then checkData, which either offers a
 * first download through getAPPInformation and dataListDownLoad or checks local files through
 * checkAppResource. A corrupted-file report from that check goes through DownloadFileHandler to
 * dowloadCorruptedFile. Each async task reports through onProgressUpdate, where the runtime type
 * of values[0] selects what the call means, and the sApp* fields, cardTAGID, cardPAYLOAD and the
 * shared dialogs carry state between steps.
 */
package com.zenteno.smckihnoapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.util.Base64;
import android.util.Log;

import com.zenteno.smckihnoapp.AlbumSide.AlbumTabRootActivity;
import com.zenteno.smckihnoapp.AlbumSide3.mid_AlbumTabRootActivity;
import com.zenteno.smckihnoapp.Async.AppDataFileCheck;
import com.zenteno.smckihnoapp.Async.AppDataFileDownLoad;
import com.zenteno.smckihnoapp.Async.AppDetailAsync;
import com.zenteno.smckihnoapp.Async.DataFileDownload;
import com.zenteno.smckihnoapp.Async.SMCTagIDCheckAsync;
import com.zenteno.smckihnoapp.Async.kbookDetailAsync;
import com.zenteno.smckihnoapp.Book.Book_main;
import com.zenteno.smckihnoapp.adapter.AppArtistInformationLoader;
import com.zenteno.smckihnoapp.adapter.DbAdapter;
import com.zenteno.smckihnoapp.data.AppArtistImageData;
import com.zenteno.smckihnoapp.data.AppInformationData;
import com.zenteno.smckihnoapp.data.AppSongData;
import com.zenteno.smckihnoapp.data.CheckDownloadData;
import com.zenteno.smckihnoapp.information.SmcInfo;
import com.zenteno.smckihnoapp.kbook.k_main;
import com.zenteno.util.DownloadNotification;
import com.zenteno.util.DownloadProgressDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.UUID;

public class KihnoIntroActivity extends Activity {
	public static boolean INTOROISDOWNLOAD = false;
	
	AppInformationData appInfoData;
	ArrayList<AppArtistImageData> imageList;
	ArrayList<AppSongData> songDataList;
	/**
	 * Cancelled with interruption in onDestroy when it is non-null.
	 */
	AsyncTask<Void, Void, Void> mRegisterTask;

	private NfcAdapter mAdapter;
	/**
	 * Set to true by enableWriteMode from onResume; onNewIntent looks at tag intents only while
	 * this is true.
	 */
	private boolean mInWriteMode;
	boolean downLoad = false;
	/**
	 * Compared with the launching intent's type in onCreate; any other type sends the user to the
	 * main screen.
	 */
	public static final String NFC_DEMO = "app/vnd.kihno";

	/**
	 * Set when an online check or download starts and cleared when dataListDownLoad finds no
	 * images; onNewIntent reads it to decide whether to show the wait notice for a second scan.
	 */
	boolean isDownLoad = false;

	int resultCode;

	/**
	 * Hex form of the scanned tag id, assigned in userADD before either lookup path. It is passed
	 * to every destination screen, used as the prefix of per-tag preference keys and sent as the
	 * first parameter of AppDataFileDownLoad.
	 */
	String cardTAGID;
	byte[] tagId;

	/**
	 * Holds the last value read by getTagID, or "" when nothing was stored for the payload.
	 */
	String usedTAGID;

	Handler notiHadler = new Handler();
	/**
	 * Closed in onDestroy when non-null.
	 */
	DownloadNotification donwNoti;

	int downLen;
	int downMax;

	AlertDialog cancelDialog;
	AppDataFileCheck ifc;
	AppDataFileDownLoad ifd;
	/**
	 * Progress dialog shared by the check and download tasks; every callback null-checks it and
	 * sets it to null after dismissing, so a later task builds a fresh one in onPreExecute.
	 */
	DownloadProgressDialog imageDownloadDialog;
	DataFileDownload dfd;

	/**
	 * Filled from the "download" progress of AppDataFileCheck and read later by
	 * DownloadFileHandler when it starts dowloadCorruptedFile.
	 */
	ArrayList<CheckDownloadData> corruptedFiles = null;
	ArrayList<String> songCorruptedFiles = null;

	int itemSelect = 0;

	/**
	 * The six sApp* fields come from the String progress of SMCTagIDCheckAsync in the order id,
	 * name, version, serial, use count, type. sAppType is also set on the offline path, and the
	 * download callbacks read it to choose the destination screen.
	 */
	String sAppID;
	String sAppName;
	String sAppVersion;
	String sAppSerial;
	String sAppUseCount;
	String sAppType;
	
	/**
	 * Text of the first NDEF record's payload, used as a raw preference key by getTagID and
	 * setTagID.
	 */
	String cardPAYLOAD;

	/**
	 * Receives the corrupted-file codes posted from checkAppResource.
	 */
	DownloadFileHandler handler = new DownloadFileHandler(this);
	/**
	 * Receives the delayed navigation codes posted by the start* methods.
	 */
	IntentHandler intentandler = new IntentHandler(this);

	/**
	 * Turns a message code into the next screen. The activity is held through a WeakReference, so
	 * a message still pending after the activity closes does not keep it reachable.
	 */
	static class IntentHandler extends Handler {
		WeakReference<KihnoIntroActivity> weakRefPH;

		IntentHandler(KihnoIntroActivity ac) {
			weakRefPH = new WeakReference<KihnoIntroActivity>(ac);
		}

		@Override
		public void handleMessage(Message msg) {
			KihnoIntroActivity ac = weakRefPH.get();
			Intent in;

			// Code 1, from startAlbum, opens AlbumTabRootActivity with the app id and the card's
			// tag id as extras.
			if (msg.what == 1) {
				ac.finish();
				String appID = msg.getData().getString("appID");
				in = new Intent(ac, AlbumTabRootActivity.class);
				in.putExtra("APPID", appID);
				in.putExtra("cardTAGID", ac.cardTAGID);

				// SDK_INT above 10 is API 11 or later, where FLAG_ACTIVITY_CLEAR_TASK exists.
				// Combined with NEW_TASK it clears the current task so the destination becomes its
				// root.
				if (Build.VERSION.SDK_INT > 10) {
					in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
					in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}

				ac.startActivity(in);
			} else if (msg.what == 2 || msg.what == 3 || msg.what == 4) {

			} else if (msg.what == 5) {
				// Code 5 opens Book_main. Codes 2, 3 and 4 match the branch just before this one,
				// which starts nothing.
				ac.finish();
				String appID = msg.getData().getString("appID");
				in = new Intent(ac, Book_main.class);
				in.putExtra("APPID", appID);
				in.putExtra("cardTAGID", ac.cardTAGID);

				if (Build.VERSION.SDK_INT > 10) {
					in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
					in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}

				ac.startActivity(in);
			} else if (msg.what == 7) {
				// Code 7 opens mid_AlbumTabRootActivity.
				ac.finish();
				String appID = msg.getData().getString("appID");
				in = new Intent(ac, mid_AlbumTabRootActivity.class);
				in.putExtra("APPID", appID);
				in.putExtra("cardTAGID", ac.cardTAGID);

				if (Build.VERSION.SDK_INT > 10) {
					in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
					in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}

				ac.startActivity(in);
			} else if (msg.what == 8) {
				// Code 8 opens k_main.
				ac.finish();
				String appID = msg.getData().getString("appID");
				in = new Intent(ac, k_main.class);
				in.putExtra("APPID", appID);
				in.putExtra("cardTAGID", ac.cardTAGID);

				if (Build.VERSION.SDK_INT > 10) {
					in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
					in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}

				ac.startActivity(in);
			} else {
				// Any other code, including 9 from startMain, returns to KihnoMainActivity without
				// extras.
				ac.finish();
				in = new Intent(ac, KihnoMainActivity.class);
				if (Build.VERSION.SDK_INT > 10) {
					in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
					in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				ac.startActivity(in);
			}
		}
	}

	/**
	 * Posts code 1 with the app id in a Bundle, one second later. The start* methods differ only
	 * in the code, and IntentHandler finishes this activity when the message arrives.
	 */
	private void startAlbum(String appID) {
		Message updateTimeMessage = intentandler.obtainMessage();
		updateTimeMessage.what = 1;

		Bundle data = new Bundle();
		data.putString("appID", appID);
		updateTimeMessage.setData(data);

		intentandler.sendMessageDelayed(updateTimeMessage, 1000);
	}

	/**
	 * Posts code 2, for which IntentHandler takes no action.
	 */
	private void startDvd(String appID) {
		Message updateTimeMessage = intentandler.obtainMessage();
		updateTimeMessage.what = 2;

		Bundle data = new Bundle();
		data.putString("appID", appID);
		updateTimeMessage.setData(data);

		intentandler.sendMessageDelayed(updateTimeMessage, 1000);
	}

	/**
	 * Posts code 3, which IntentHandler also leaves without action.
	 */
	private void startCard(String appID) {
		Message updateTimeMessage = intentandler.obtainMessage();
		updateTimeMessage.what = 3;
		

		Bundle data = new Bundle();
		data.putString("appID", appID);
		updateTimeMessage.setData(data);

		intentandler.sendMessageDelayed(updateTimeMessage, 1000);
	}

	/**
	 * Posts code 4, handled in the same no-action branch as codes 2 and 3.
	 */
	private void startCard_First(String appID) {
		Message updateTimeMessage = intentandler.obtainMessage();
		updateTimeMessage.what = 4;

		Bundle data = new Bundle();
		data.putString("appID", appID);
		updateTimeMessage.setData(data);

		intentandler.sendMessageDelayed(updateTimeMessage, 1000);
	}

	/**
	 * Posts code 5, which opens Book_main.
	 */
	private void startBook(String appID) {
		Message updateTimeMessage = intentandler.obtainMessage();
		updateTimeMessage.what = 5;

		Bundle data = new Bundle();
		data.putString("appID", appID);
		updateTimeMessage.setData(data);

		intentandler.sendMessageDelayed(updateTimeMessage, 1000);
	}

	/**
	 * Posts code 7, which opens mid_AlbumTabRootActivity.
	 */
	private void startNewAlbum(String appID) {
		Message updateTimeMessage = intentandler.obtainMessage();
		updateTimeMessage.what = 7;

		Bundle data = new Bundle();
		data.putString("appID", appID);
		updateTimeMessage.setData(data);

		intentandler.sendMessageDelayed(updateTimeMessage, 1000);
	}
	
	/**
	 * Posts code 8, which opens k_main.
	 */
	private void kbookstart(String appID) {
		Message updateTimeMessage = intentandler.obtainMessage();
		updateTimeMessage.what = 8;

		Bundle data = new Bundle();
		data.putString("appID", appID);
		updateTimeMessage.setData(data);

		intentandler.sendMessageDelayed(updateTimeMessage, 1000);
	}

	/**
	 * Posts code 9 without data; it falls to IntentHandler's default branch and opens the main
	 * screen.
	 */
	private void startMain() {
		Message updateTimeMessage = intentandler.obtainMessage();
		updateTimeMessage.what = 9;

		intentandler.sendMessageDelayed(updateTimeMessage, 1000);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("", "GuideIntroActivity onCreate");
		setContentView(R.layout.smc_guide_intro);
		
		// getDefaultAdapter returns null on devices without NFC; enableWriteMode and
		// disableWriteMode check for that.
		mAdapter = NfcAdapter.getDefaultAdapter(this);

		Intent intent = getIntent();

		Log.i("", "intent  :" + intent);
		Log.i("", "intentgetType  :" + intent.getType());

		// Loads AsyncTask on the main thread before any task subclass is created; a failure is
		// only printed.
		try {
			Class.forName("android.os.AsyncTask");
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (intent.getType() != null && intent.getType().equals(NFC_DEMO)) {
			Log.i("", "intent  :" + intent);
			Log.i("", "intent.getData()  :" + intent.getData());
			Log.i("", "intent.getDataString()  :" + intent.getDataString());
			Log.i("", "intent.getPackage()  :" + intent.getPackage());

			Log.i("", "after viewFile");

			// The extra array is indexed directly, so for this MIME type it must be present and
			// hold at least one message.
			NdefMessage msg = (NdefMessage) getIntent()
					.getParcelableArrayExtra(
							NfcAdapter.EXTRA_NDEF_MESSAGES)[0];

			// record 0 contains the MIME type, record 1 is the AAR, if present
			NdefRecord relayRecord = msg.getRecords()[0];
			// The payload bytes are decoded with the platform default charset; the result becomes
			// cardPAYLOAD.
			String consoleName = new String(relayRecord.getPayload());

			Tag tag = getIntent().getParcelableExtra(
					NfcAdapter.EXTRA_TAG);
			// Without a Tag extra nothing more happens here and the intro layout stays on screen.
			if (tag != null) {
				tagId = tag.getId();
				Log.i("", "tagId  :" + tagId.toString());
				Log.i("", "tagId hexString  :" + ByteArrayToHexString(tagId));
				downLoad = true;

				cardPAYLOAD = consoleName;
				// getID either returns the stored UUID or creates one, so its result is not empty
				// and userADD runs for every scanned tag.
				if (getID() != null && !getID().equals("")) {
					// The card number is the tag id in upper-case hex; for example, bytes 0x04 and
					// 0xA1 give "04A1".
					userADD(ByteArrayToHexString(tagId), getID());
					Log.i("", "is Login : " + getID());
				}
			}

			Log.i("", "intent consoleName  :" + consoleName);
		} else {
			startMain();
		}
	}

	/**
	 * Makes sure the app folders exist, then chooses the next step by local data. When the loader
	 * finds no app id for appID the download offer starts; otherwise the installed files are
	 * checked.
	 */
	private void checkData(String appID, String appName, String appVersion, String appSerialNum, String useCount, final String appType) {

		// The tmp, ucc, media and audio subfolders of SmcInfo.APPDIRPATH are created only when
		// they are not already directories.
		if (!SmcInfo.ARTISTAPPDIR.isDirectory()) {
			SmcInfo.ARTISTAPPDIR.mkdir();
		}

		File f = new File(SmcInfo.APPDIRPATH, "tmp");
		if (!f.isDirectory()) {
			f.mkdir();
		}

		f = new File(SmcInfo.APPDIRPATH, "ucc");
		if (!f.isDirectory()) {
			f.mkdir();
		}

		f = new File(SmcInfo.APPDIRPATH, "media");
		if (!f.isDirectory()) {
			f.mkdir();
		}

		f = new File(SmcInfo.APPDIRPATH, "audio");
		if (!f.isDirectory()) {
			f.mkdir();
		}

		AppArtistInformationLoader appLoader = new AppArtistInformationLoader(this, appID);

		if (appLoader.getAppID() == null) {

			downloadApp(appID, appName, useCount);

		} else {

			checkAppResource(appID, appName, appVersion, appType);

		}
	}

	/**
	 * Builds the AppDataFileCheck task, then compares the stored version with appVersion before
	 * running it.
	 */
	private void checkAppResource(final String appID, final String appName, String appVersion, final String appType) {
		ifc = new AppDataFileCheck(this) {
			@Override
			protected void onProgressUpdate(Object... values) {

				// A Boolean progress is the final check result. On true the app is bound to the
				// tag with setTagID and routed by type; on false the dialog is only dismissed. The
				// types "dvd" and "card" are not routed in this branch.
				if (values[0] instanceof Boolean) {

					boolean isOK = (Boolean) values[0];

					if (imageDownloadDialog != null && imageDownloadDialog.isShowing()) {
						imageDownloadDialog.dismissManually();
						imageDownloadDialog = null;
					}

					if (isOK) {
						if (appType.equals("album") ) {
							AlbumTabRootActivity.isRun = true;
							setTagID(cardTAGID, cardPAYLOAD, appID);
							startAlbum(appID);
						} else if (appType.equals("book") ) {
							Book_main.isRun = true;
							setTagID(cardTAGID, cardPAYLOAD, appID);
							startBook(appID);
						} else if (appType.equals("New_album") ||appType.equals("H_album") ) {
							mid_AlbumTabRootActivity.isRun = true;
							setTagID(cardTAGID, cardPAYLOAD, appID);
							startNewAlbum(appID);
						
						
						} else if (appType.equals("kbook") ||appType.equals("kbook") ) {
							k_main.isRun = true;
							setTagID(cardTAGID, cardPAYLOAD, appID);
							kbookstart(appID);
						
						}
					}

				} else if (values[0] instanceof String) {

					// A "download" progress carries the image list at values[1] and the song list
					// at values[2]. The casts are unchecked, and a value that is not a list leaves
					// the field as it was.
					if (((String) values[0]).equals("download")) {
						
						try {
							if (values[1] instanceof ArrayList<?>) {
								corruptedFiles = (ArrayList<CheckDownloadData>) values[1];
							}

							if (values[2] instanceof ArrayList<?>) {
								songCorruptedFiles = (ArrayList<String>) values[2];
							}
						} catch (Exception e) {
							e.printStackTrace();
						}


						// When either list is set, a message goes to DownloadFileHandler with a
						// code by type. A type outside this chain keeps the cleared code 0 from
						// obtainMessage, and DownloadFileHandler has no branch for 0.
						if (corruptedFiles != null || songCorruptedFiles != null) {
							if (imageDownloadDialog != null && imageDownloadDialog.isShowing()) {
								imageDownloadDialog.dismissManually();
								imageDownloadDialog = null;
							}

							Message updateTimeMessage = handler.obtainMessage();

							if (appType.equals("album")) {
								updateTimeMessage.what = 1;
							} else if (appType.equals("dvd"))  {
								updateTimeMessage.what = 2;
							} else if (appType.equals("card")) {
								updateTimeMessage.what = 3;
							} else if (appType.equals("book"))  {
								updateTimeMessage.what = 5;
							} else if (appType.equals("New_album") ||appType.equals("H_album") ) {
								updateTimeMessage.what = 7;
							} else if (appType.equals("kbook") ) {
								updateTimeMessage.what = 8;
							}

							Bundle data = new Bundle();
							data.putString("appID", appID);
							data.putString("appName", appName);
							updateTimeMessage.setData(data);
							
							handler.sendMessage(updateTimeMessage);

						}

					}
				}
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();

				imageDownloadDialog = new DownloadProgressDialog(KihnoIntroActivity.this);
				imageDownloadDialog.setTitle("Kihno '" + appName + "'");
				imageDownloadDialog.setMessage("Resource Check...\n");
				imageDownloadDialog.setProgressStyle(DownloadProgressDialog.STYLE_SPINNER);
				imageDownloadDialog.setCancelable(false);

				
				imageDownloadDialog.show();

			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);

				if (imageDownloadDialog != null && imageDownloadDialog.isShowing()) {
					imageDownloadDialog.dismissManually();
					imageDownloadDialog = null;
				}
			}

			@Override
			protected void onCancelled() {
				super.onCancelled();

				if (imageDownloadDialog != null && imageDownloadDialog.isShowing()) {
					imageDownloadDialog.dismissManually();
					imageDownloadDialog = null;
				}
			}
		};

		// Reads the stored app record to compare its version. The local appInfoData here shadows
		// the field of the same name.
		DbAdapter db = new DbAdapter(this);
		db.open();
		db.begin();
		AppInformationData appInfoData = db.getInformationData(appID);
		db.close();
		// When the versions differ, "Update" deletes the record and fetches it again, while "No"
		// runs the file check against the current version. For example, a stored "1.0" against
		// "1.1" from the tag check opens this dialog.
		if (!appInfoData.appVersion.equals(appVersion)) {

			AlertDialog.Builder updateDialog = new AlertDialog.Builder(this);
			updateDialog.setTitle("Kihno " + appInfoData.appType + " Update");
			updateDialog.setMessage("Do you want to update '" + appName + "' Kihno " + appInfoData.appType + "?").setPositiveButton("Update", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {

					dialog.dismiss();

					updateApp(appID, appName);

				}
			}).setNegativeButton("No", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {

					dialog.dismiss();
					// Runs the task built above; each AsyncTask instance can execute only once.
					ifc.execute(new String[] { appID });

				}
			});
			updateDialog.show();

		} else {
			// Check Image files
			ifc.execute(new String[] { appID });
		}

	}

	/**
	 * Deletes the stored app record and refetches it, so an update goes through the same path as a
	 * first download.
	 */
	private void updateApp(final String appID, final String appName) {
		DbAdapter db = new DbAdapter(this);
		db.open();
		db.begin();
		db.delAppInfo(appID);
		db.close();

		getAPPInformation(appID, appName);

	}

	/**
	 * Downloads the listed images and songs with DataFileDownload. Progress comes in three forms:
	 * a Boolean final result, an Integer pair for the bar, and a String pair for the count text.
	 */
	private void dowloadCorruptedFile(final String appID, final String appName, ArrayList<CheckDownloadData> corruptedFiles, ArrayList<String> songCorruptedFiles) {

		dfd = new DataFileDownload(this, corruptedFiles, songCorruptedFiles) {
			@Override
			protected void onProgressUpdate(Object... values) {

				if (values[0] instanceof Boolean) {

					if (cancelDialog != null && cancelDialog.isShowing()) {
						cancelDialog.dismiss();
						cancelDialog = null;
					}

					if (imageDownloadDialog != null && imageDownloadDialog.isShowing()) {
						imageDownloadDialog.dismissManually();
						imageDownloadDialog = null;
					}

					// On false the user returns to the main screen. On true the destination comes
					// from the sAppType field, not from the type of the earlier check.
					if (!(Boolean) values[0]) {
						startMain();
					} else if (sAppType.equals("album") ) {
						AlbumTabRootActivity.isRun = true;
						setTagID(cardTAGID, cardPAYLOAD, appID);
						startAlbum(appID);
					} else if (sAppType.equals("book") ) {
						Book_main.isRun = true;
						setTagID(cardTAGID, cardPAYLOAD, appID);
						startBook(appID);
					} else if (sAppType.equals("New_album") ||sAppType.equals("H_album") ) {
						mid_AlbumTabRootActivity.isRun = true;
						setTagID(cardTAGID, cardPAYLOAD, appID);
						startNewAlbum(appID);
					
					
					} else if (sAppType.equals("kbook") ) {
						k_main.isRun = true;
						setTagID(cardTAGID, cardPAYLOAD, appID);
						kbookstart(appID);
					
					}

				} else if (values[0] instanceof Integer) {

					// The pair is (position, total); for example, (3, 10) sets the bar maximum to
					// 10 and the position to 3.
					int pos = (Integer) values[0];
					int llen = (Integer) values[1];
					
					imageDownloadDialog.setMax(llen);
					imageDownloadDialog.setProgress(pos);
				} else if (values[0] instanceof String) {

					// For example, "3" and "10" show "Resource File Downloading..." with "3/10" on
					// the next line.
					String pos = (String) values[0];
					String llen = (String) values[1];

					imageDownloadDialog.setMessage("Resource File Downloading...\n" + pos + "/" + llen);
				}
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();

				imageDownloadDialog = new DownloadProgressDialog(KihnoIntroActivity.this);
				imageDownloadDialog.setTitle("Kihno '" + appName + "'");
				imageDownloadDialog.setMessage("Resource File Downloading...\n");
				imageDownloadDialog.setProgressStyle(DownloadProgressDialog.STYLE_HORIZONTAL);
				imageDownloadDialog.setCancelable(false);
				// The Cancel button asks for confirmation first. Ok closes the progress dialog and
				// calls donwloadCancel on dfd, while the second button only closes the question.
				imageDownloadDialog.setButton(DownloadProgressDialog.BUTTON_NEUTRAL, "Cancel", new OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						cancelDialog = new AlertDialog.Builder(KihnoIntroActivity.this).setTitle("Notice").setMessage("Do you want to cancel the download?").setCancelable(false).setPositiveButton("Ok", new OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								imageDownloadDialog.dismissManually();
								dfd.donwloadCancel();
							}
						}).setNegativeButton("Cancel", new OnClickListener() {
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

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// Closes both dialogs when the task ends; each is checked for null and visibility
				// first.
				if (cancelDialog != null && cancelDialog.isShowing()) {
					cancelDialog.dismiss();
					cancelDialog = null;
				}

				if (imageDownloadDialog != null && imageDownloadDialog.isShowing()) {
					imageDownloadDialog.dismissManually();
					imageDownloadDialog = null;
				}
			}

			@Override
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

		dfd.execute(new String[] { appID });
	}

	/**
	 * Chooses the confirmation text by the id prefix. Star Card ids skip the question and start
	 * the fetch at once.
	 */
	private void downloadApp(final String appID, final String appName, String useCount) {

		String msg;

		// indexOf above -1 matches the prefix anywhere in the id, not only at the start.
		if (appID.indexOf("C_") > -1) {
			msg = "Would you like to download '" + appName + "' Kihno Star Card?";
		} else if (appID.indexOf("D_") > -1) {
			msg = "Would you like to download '" + appName + "' Kihno DVD?";
		} else if (appID.indexOf("B_") > -1) {
			msg = "Would you like to download '" + appName + "' Kihno Book?";
		} else if (appID.indexOf("K_") > -1) {
			msg = "Would you like to download '" + appName + "' Kihno Book?";
		} else if (!useCount.equalsIgnoreCase("") && Integer.valueOf(useCount) > 0) {
			msg = "['" + appName + "' Kihno Album]\n\n새로운 디바이스에 키노앨범을 설치 합니다.\n\n이전 사용 중인 디바이스에서는"+ " 키노앨범 사용이 중지 됩니다.";
		} else {
			msg = "Would you like to download '" + appName + "' Kihno Album?";
		}

		// Only ids containing "C_" fetch without asking; every other id waits for "Yes", and "No"
		// returns to the main screen.
		if (appID.indexOf("C_") > -1) {
			// Star Card
			getAPPInformation(appID, appName);

		} else {

			new AlertDialog.Builder(this).setTitle("Notice").setMessage(msg).setCancelable(false).setPositiveButton("Yes", new OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					getAPPInformation(appID, appName);
				}
			}).setNegativeButton("No", new OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					startMain();
				}
			}).show();

		}

	}

	/**
	 * Starts a fresh detail fetch: kbookDetailAsync for ids containing "K_", AppDetailAsync for
	 * all others. Both report the same progress stream. An AppInformationData value replaces the
	 * appInfoData field, an AppSongData value is appended to songDataList, a list is appended to
	 * imageList, and a Boolean closes the fetch.
	 */
	private void getAPPInformation( final String appID, final String appName) {

		isDownLoad = true;

		if (imageList != null) {
			imageList.clear();
		}

		if (songDataList != null) {
			songDataList.clear();
		}

		// New lists are created so items from an earlier fetch do not mix in. The callbacks below
		// read the fields, so they see these new lists.
		imageList = null;
		songDataList = null;

		imageList = new ArrayList<AppArtistImageData>();
		songDataList = new ArrayList<AppSongData>();

		if (appID.indexOf("K_") > -1) {
			new kbookDetailAsync(this) {
				@Override
				protected void onProgressUpdate(Object... values) {

					// On true the download starts with whatever appInfoData and lists earlier
					// progress calls supplied; on false a network notice leads back to the main
					// screen.
					if (values[0] instanceof Boolean) {
						if ((Boolean) values[0]) {
							Log.i("", "return true");

							dataListDownLoad(appInfoData, imageList, songDataList, appName);

						} else {

							new AlertDialog.Builder(KihnoIntroActivity.this).setTitle("Notice").setMessage("Please check your network connection.").setNegativeButton("OK", new OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									startMain();
								}
							}).create().show();

						}
					} else if (values[0] instanceof AppInformationData) {
						appInfoData = (AppInformationData) values[0];
					} else if (values[0] instanceof AppSongData) {
						AppSongData data = (AppSongData) values[0];

						songDataList.add(data);
					} else if (values[0] instanceof ArrayList<?>) {
						imageList.addAll((ArrayList<AppArtistImageData>) values[0]);
					}

				}
			}.execute(new String[] { appID });

		} else {
			new AppDetailAsync(this) {
				@Override
				protected void onProgressUpdate(Object... values) {

					if (values[0] instanceof Boolean) {
						if ((Boolean) values[0]) {
							Log.i("", "return true");

							dataListDownLoad(appInfoData, imageList, songDataList, appName);

						} else {

							new AlertDialog.Builder(KihnoIntroActivity.this).setTitle("Notice").setMessage("Please check your network connection.").setNegativeButton("OK", new OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									startMain();
								}
							}).create().show();
							Log.i("", "return false");

						}
					} else if (values[0] instanceof AppInformationData) {
						appInfoData = (AppInformationData) values[0];
					} else if (values[0] instanceof AppSongData) {
						AppSongData data = (AppSongData) values[0];

						songDataList.add(data);
					} else if (values[0] instanceof ArrayList<?>) {
						imageList.addAll((ArrayList<AppArtistImageData>) values[0]);
					}

				}
			}.execute(new String[] { appID });

		}
	}

	/**
	 * Downloads the app's resource files with AppDataFileDownLoad and then routes to the content
	 * screen. A null or empty image list goes instead to an error notice and the main screen.
	 */
	private void dataListDownLoad(final AppInformationData listData, ArrayList<AppArtistImageData> imageList, ArrayList<AppSongData> songDataList, final String appName) {

		isDownLoad = true;

		if (imageList != null && imageList.size() > 0) {

			ifd = new AppDataFileDownLoad(this, listData, imageList, songDataList) {
				@Override
				protected void onProgressUpdate(Object... values) {

					if (values[0] instanceof Boolean) {
						if (cancelDialog != null && cancelDialog.isShowing()) {
							cancelDialog.dismiss();
							cancelDialog = null;
						}

						if (imageDownloadDialog != null && imageDownloadDialog.isShowing()) {
							imageDownloadDialog.dismissManually();
							imageDownloadDialog = null;
						}

						// Routing here falls back to the album screen for any type other than
						// book, New_album, H_album or kbook, including a null sAppType.
						if ((Boolean) values[0]) {
							
							if (sAppType !=null &&sAppType.equals("book")) {
								Book_main.isRun = true;
								setTagID(cardTAGID, cardPAYLOAD, listData.appID);
								startBook(listData.appID);
								
							}
							else if (sAppType !=null && (sAppType.equals("New_album") ||sAppType.equals("H_album")) ) {
								mid_AlbumTabRootActivity.isRun = true;
								setTagID(cardTAGID, cardPAYLOAD, listData.appID);
								startNewAlbum(listData.appID);
							
							} 
							else if (sAppType !=null &&sAppType.equals("kbook")) {
								k_main.isRun = true;
								setTagID(cardTAGID, cardPAYLOAD, listData.appID);
								kbookstart(listData.appID);
							} 
							
							else {
								AlbumTabRootActivity.isRun = true;
								setTagID(cardTAGID, cardPAYLOAD, listData.appID);
								startAlbum(listData.appID);
							}

						} else {
							// values[1] is cast to String. "cancel" returns to the main screen,
							// while any other failure shows an error and closes this activity.
							if (values.length > 1 && ((String) values[1]).equals("cancel")) {

								startMain();

							} else {
								new AlertDialog.Builder(KihnoIntroActivity.this).setTitle("Notice").setMessage("An error occurred while downloading the resource file.\nPlease try again after the application exits.").setCancelable(false).setNegativeButton("OK", new OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										finish();
									}
								}).create().show();
							}
						}
					} else if (values[0] instanceof String) {

						// The String progress is (position, total, label); for example, ("2", "5",
						// "Image") shows "Image Downloading..." with "2/5" on the next line.
						String pos = (String) values[0];
						String llen = (String) values[1];
						String mess = (String) values[2];

						// Star Card ids get no dialog in onPreExecute, so the text and bar updates
						// are skipped for them.
						if (sAppID != null && sAppID.indexOf("C_") > -1) {

						} else {
							imageDownloadDialog.setMessage(mess + " Downloading...\n" + pos + "/" + llen);
						}
					} else if (values[0] instanceof Integer) {

						int pos = (Integer) values[0];
						int llen = (Integer) values[1];

						if (sAppID != null && sAppID.indexOf("C_") > -1) {

						} else {
							imageDownloadDialog.setMax(llen);
							imageDownloadDialog.setProgress(pos);
						}
					}
				}

				@Override
				protected void onPreExecute() {
					super.onPreExecute();

					// For Star Card ids the download runs without a progress dialog. The null
					// checks in the other callbacks cover the missing dialog.
					if (sAppID != null && sAppID.indexOf("C_") > -1) {

					} else {
						imageDownloadDialog = new DownloadProgressDialog(KihnoIntroActivity.this);
						imageDownloadDialog.setTitle("Kihno '" + appName + "'");
						imageDownloadDialog.setMessage("Resource Check...\n");
						imageDownloadDialog.setProgressStyle(DownloadProgressDialog.STYLE_HORIZONTAL);
						imageDownloadDialog.setCancelable(false);
						imageDownloadDialog.setButton(DownloadProgressDialog.BUTTON_NEUTRAL, "Cancel", new OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {

								cancelDialog = new AlertDialog.Builder(KihnoIntroActivity.this).setTitle("Notice").setMessage("Do you want to cancel the download?").setCancelable(false).setPositiveButton("Ok", new OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										imageDownloadDialog.dismissManually();
										ifd.donwloadCancel();
									}
								}).setNegativeButton("Cancel", new OnClickListener() {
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

				}

				@Override
				protected void onPostExecute(String result) {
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

				@Override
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

			// The task parameters are the card's tag id followed by the per-install UUID.
			ifd.execute(new String[] { cardTAGID, getID() });

		} else {
			isDownLoad = false;
			new AlertDialog.Builder(KihnoIntroActivity.this).setTitle("Notice").setMessage("An error occurred while downloading the resource file.").setCancelable(false).setNegativeButton("OK", new OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					startMain();
				}
			}).create().show();
		}

	}

	/**
	 * Stores the last app id, app name and card id under fixed keys in the private preferences
	 * file; mode 0 is MODE_PRIVATE. commit writes synchronously.
	 */
	private void setAPPInfo(String appid, String appname, String cardID) {
		SharedPreferences settings = this.getSharedPreferences("NewSMCKihnoZenteno", 0);
		SharedPreferences.Editor editor = settings.edit();

		editor.putString("APPID", appid);
		editor.putString("APPNAME", appname);
		editor.putString("CARDID", cardID);

		editor.commit();

	}

	/**
	 * Returns a per-install UUID, creating and saving it on the first call. Later calls return the
	 * same string until the preferences are cleared, and it is part of every per-tag key.
	 */
	private String getID() {
		SharedPreferences prefs = this.getSharedPreferences("NewSMCKihnoZenteno", 0);

		String id = prefs.getString("UID", "");
		if (id.equalsIgnoreCase("")) {
			UUID uid = UUID.randomUUID();
			id = uid.toString();
			SharedPreferences.Editor edit = prefs.edit();
			edit.putString("UID", id);
			edit.commit();
		}

		return id;
	}

	/**
	 * Checks the scanned card against stored bindings, then starts from stored details (offline)
	 * or asks the server (online).
	 */
	private void userADD(String cardNum, String uID) {
		Log.i("", "checkNFCId");
		SMCTagIDCheckAsync ascobj = new SMCTagIDCheckAsync(this) {
			@Override
			protected void onProgressUpdate(Object... values) {
				super.onProgressUpdate(values);

				// On true, checkData runs with the sApp* fields filled by an earlier String
				// progress. On false the message in values[1] is shown, and an empty message goes
				// straight to the main screen.
				if (values[0] instanceof Boolean) {
					if ((Boolean) values[0]) {
						checkData(sAppID, sAppName, sAppVersion, sAppSerial, sAppUseCount, sAppType);
					} else {
						String msg = (String) values[1];
						if (msg.equals("")) {
							startMain();
						} else {
							new AlertDialog.Builder(KihnoIntroActivity.this).setTitle("Notice").setMessage(msg).setCancelable(false).setNegativeButton("OK", new OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									startMain();
								}
							}).create().show();
						}

					}

				} else if (values[0] instanceof String) {
					// Six strings in a fixed order arrive in one call. They are saved twice, once
					// under fixed keys and once under keys prefixed by cardTAGID, which is set
					// before the task executes.
					sAppID = (String) values[0];
					sAppName = (String) values[1];
					sAppVersion = (String) values[2];
					sAppSerial = (String) values[3];
					sAppUseCount = (String) values[4];
					sAppType = (String) values[5];

					setAPPInfo(sAppID, sAppName, "");

					// The version is passed as albumName and stored under "-album_version", which
					// getAppInfo reads back as the version.
					setAppInfo(sAppID, sAppName, sAppVersion, sAppSerial, cardTAGID, sAppType);
					Log.d("", "===============sAppID:" + sAppID);

				}
			}
		};

		// getTagID(cardPAYLOAD) gives the tag id bound to this payload by setTagID. A different,
		// non-empty id stops the flow; for example, payload P bound to "04A1" and then scanned on
		// tag "04B2" shows this notice and closes the activity.
		if (!getTagID(cardPAYLOAD).equalsIgnoreCase(cardNum) && !cardNum.equalsIgnoreCase("") && !getTagID(cardPAYLOAD).equalsIgnoreCase("")) {

			new AlertDialog.Builder(this).setTitle("Notice").setMessage("This is the TAG other.\nPlease remove and reinstall the Kihno Album.").setCancelable(false).setNegativeButton("OK", new OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					finish();
				}
			}).create().show();

		} else {

			// getAppInfo is called twice. When the first call succeeds through the first-run flag
			// it also sets the "-use" key, so the second call returns the same array.
			if (getAppInfo(cardNum) != null) {

				Log.d("", "offline start");

				cardTAGID = cardNum;

				String[] info = getAppInfo(cardNum);

				if (info != null) {
					sAppType = info[4];
					// The offline start passes "" as the use count, which downloadApp treats as no
					// prior use.
					checkData(info[0], info[1], info[2], info[3], "", info[4]);
				} else {
					isDownLoad = true;

					Log.d("", "online start");

					cardTAGID = cardNum;
					ascobj.execute(new String[] { cardNum, uID });
				}

			} else {

				// With no usable stored details the server check runs with the card number and the
				// UUID.
				isDownLoad = true;

				Log.d("", "online start");

				cardTAGID = cardNum;
				ascobj.execute(new String[] { cardNum, uID });

			}
		}

	}

	/**
	 * Keys are the tag id, then the UUID, then a suffix; for example, "04A1" + uuid + "-appID".
	 * This keeps details separate per card and per install.
	 */
	private void setAppInfo(String appID, String artistNM, String albumName, String serialNum, String tagID, String appType) {
		SharedPreferences settings = this.getSharedPreferences("NewSMCKihnoZenteno", 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(tagID + getID() + "-appID", appID);
		editor.putString(tagID + getID() + "-artistNM", artistNM);
		editor.putString(tagID + getID() + "-album_version", albumName);
		editor.putString(tagID + getID() + "-serialnum", serialNum);
		editor.putString(tagID + getID() + "-appType", appType);

		editor.commit();
	}

	/**
	 * Returns {appID, name, version, serial, type} for this tag, or null, with the type defaulting
	 * to "album". A missing field clears the first-run flag and returns null. Otherwise the
	 * first-run flag (default true) lets one lookup through and marks the app as used, and later
	 * lookups need the "-use" key for this UUID and app, which setTagID also writes.
	 */
	private String[] getAppInfo(String tagID) {

		SharedPreferences settings = this.getSharedPreferences("NewSMCKihnoZenteno", 0);

		String appID = settings.getString(tagID + getID() + "-appID", null);
		String appName = settings.getString(tagID + getID() + "-artistNM", null);
		String version = settings.getString(tagID + getID() + "-album_version", null);
		String serialNum = settings.getString(tagID + getID() + "-serialnum", null);
		String appType = settings.getString(tagID + getID() + "-appType", "album");

		if (appID == null || appName == null || version == null || serialNum == null) {

			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean("fisrtFLAG", false);
			editor.commit();

			return null;
		} else {

			boolean isFirst = settings.getBoolean("fisrtFLAG", true);
			boolean isFalse = settings.getBoolean(getID() + appID + "-use", false);

			if (isFirst) {

				SharedPreferences.Editor editor = settings.edit();
				editor.putBoolean("fisrtFLAG", false);
				editor.putBoolean(getID() + appID + "-use", true);
				editor.commit();

				return new String[] { appID, appName, version, serialNum, appType };

			} else {

				if (!isFalse) {
					return null;
				} else {
					return new String[] { appID, appName, version, serialNum, appType };
				}

			}

		}

	}

	/**
	 * Reads the preference keyed by the raw payload text, giving "" when nothing is stored, and
	 * keeps a copy in usedTAGID.
	 */
	private String getTagID(String tagID) {

		SharedPreferences settings = this.getSharedPreferences("NewSMCKihnoZenteno", 0);

		usedTAGID = settings.getString(tagID, "");

		return usedTAGID;

	}

	/**
	 * Makes three writes in one commit: the "-use" flag that getAppInfo checks, payload to tag id
	 * (read by getTagID in userADD), and app id to payload. Every route calls it before posting
	 * its navigation code.
	 */
	private void setTagID(String appTagID, String payload, String appID) {

		SharedPreferences settings = this.getSharedPreferences("NewSMCKihnoZenteno", 0);

		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(getID() + appID + "-use", true);
		editor.putString(payload, appTagID);
		editor.putString(appID, payload);

		editor.commit();

	}

	/**
	 * Logs digests of the signing certificates of the package named in the call. The "SHA"
	 * algorithm name gives SHA-1 in Java's standard providers, so the same digest is logged as
	 * Base64 (flag 0, DEFAULT, adds a line break) and as hex.
	 */
	public void getKey() {
		try {
			PackageInfo info = getPackageManager().getPackageInfo("com.kihno.smckihnoapp", PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				Log.e("Hash key", new String(Base64.encode(md.digest(), 0)));
				
			     MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
		         sha1.update(signature.toByteArray());

		         StringBuilder sb = new StringBuilder();
		         for (byte b : sha1.digest()) {
		             // "%02X" writes two upper-case hex digits per byte; for example, 10 gives
		             // "0A".
		             sb.append(String.format("%02X", b));
		         }

		         Log.e("SHA-1", sb.toString());
		         
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("Name not found", e.toString());

		} catch (NoSuchAlgorithmException e) {
			Log.e("No such an algorithm", e.toString());
		} catch (Exception e) {
			Log.e("Exception", e.toString());
		}
	}

	/**
	 * Handles tags delivered through foreground dispatch while this activity is on screen. It
	 * reads the message and tag id but starts no new flow, and during a download it only shows a
	 * wait notice.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		Log.d("", "GuideIntroActivity onNewIntent");
		super.onNewIntent(intent);

		if (mInWriteMode) {

			Parcelable[] rawMsgs = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);

			// Plain tag-discovered intents can lack NDEF messages; those are ignored.
			if (rawMsgs == null) {
				return;
			} else {
				NdefMessage msg = (NdefMessage) rawMsgs[0];

				// record 0 contains the MIME type, record 1 is the AAR, if
				// present
				NdefRecord relayRecord = msg.getRecords()[0];
				String consoleName = new String(relayRecord.getPayload());

				Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
				if (tag != null) {
					// This local tagId shadows the field, so the field keeps the id of the card
					// that launched the activity.
					byte[] tagId = tag.getId();

					Log.i("", "tagId  :" + tagId.toString());
					Log.i("", "tagId hexString  :" + ByteArrayToHexString(tagId));

					if (isDownLoad) {
						AlertDialog.Builder alert = new AlertDialog.Builder(this);
						alert.setMessage("Please wait until the download is complete.");
						alert.setCancelable(false);
						alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}

						});
						alert.create().show();
					}

				}

			}
		}

	}

	/**
	 * Routes tag-discovered intents to this activity while it is in front. With
	 * FLAG_ACTIVITY_SINGLE_TOP they arrive in onNewIntent instead of creating a new instance. The
	 * tech list is null, so only the action filter applies.
	 */
	private void enableWriteMode() {
		Log.i("", "enableWriteMode");

		mInWriteMode = true;
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);

		IntentFilter[] filters = new IntentFilter[1];

		filters[0] = new IntentFilter();
		filters[0].addAction(NfcAdapter.ACTION_TAG_DISCOVERED);

		if (mAdapter != null) {
			mAdapter.enableForegroundDispatch(this, pendingIntent, filters, null);
		}
	}

	/**
	 * Foreground dispatch must be turned off while the activity pauses, so onPause calls this.
	 */
	private void disableWriteMode() {
		Log.i("", "disableWriteMode");
		if (mAdapter != null) {
			mAdapter.disableForegroundDispatch(this);
		}
	}

	/**
	 * Masking with 0xff undoes sign extension before the byte is split into nibbles. For example,
	 * (byte) 0xA1 is -95, masks to 161, and gives "A" for the high nibble 10 and "1" for the low
	 * nibble. An empty array gives "".
	 */
	private String ByteArrayToHexString(byte[] inarray) { // converts byte to
															// HexString

		int i, j, in;
		String[] hex = { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "A", "B", "C", "D", "E", "F" };
		String out = "";

		for (j = 0; j < inarray.length; ++j) {
			in = (int) inarray[j] & 0xff;
			i = (in >> 4) & 0x0f;
			out += hex[i];
			i = in & 0x0f;
			out += hex[i];
		}
		return out;
	}

	/**
	 * Returns true only when the Wi-Fi network info reports a connection. Any exception, such as
	 * null info on a device without Wi-Fi, gives false.
	 */
	private boolean getWifiState() {
		try {
			ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo2 = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			boolean isWifiAvail = networkInfo2.isConnected();

			if (isWifiAvail) {
				return true;

			} else {

				return false;

			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Copies the bundled font asset to the app's external files folder when the file is not there.
	 */
	public void setFont() {

		StringBuffer strBuf = new StringBuffer();
		strBuf.append(this.getExternalFilesDir(null).getAbsolutePath());
		strBuf.append(File.separator);
		strBuf.append("NanumGothicExtraBold.ttf");

		String filePath = strBuf.toString();
		File file = new File(filePath);
		if (file.exists() == false) {
			OutputStream outputStream = null;
			AssetManager am = getResources().getAssets();
			InputStream inputStream = null;
			
			int fileSize = 0;
			try {
				inputStream = am.open("NanumGothicExtraBold.ttf");
				fileSize = inputStream.available();				
			} catch (IOException e) {
			}

			// The buffer and the read size come from available() on the asset stream. The loop
			// writes chunks until read returns -1, and errors in opening, copying or closing are
			// ignored.
			byte[] buffer = new byte[fileSize];
			
			try {
				outputStream = new FileOutputStream(filePath);
				while (true) {
					int read = inputStream.read(buffer, 0, fileSize);
					if (read == -1) {
						break;
					}
					outputStream.write(buffer, 0, read);
				}
			} catch (Exception e) {
			} finally {
				try {
					if (outputStream != null) {
						outputStream.close();
						outputStream = null;
					}
					if (inputStream != null) {
						inputStream.close();
						inputStream = null;
					}

				} catch (Exception e) {
				}
			}
		}

	}

	/**
	 * Cancels the register task before the superclass teardown and closes the download
	 * notification after it.
	 */
	@Override
	protected void onDestroy() {
		if (mRegisterTask != null) {
			mRegisterTask.cancel(true);
		}
		super.onDestroy();
		Log.i("", "onDestroy");

		if (donwNoti != null) {
			donwNoti.closeNotification();
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.i("", "onPause");
		disableWriteMode();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.i("", "onResume");
		enableWriteMode();
	}

	/**
	 * Handles the corrupted-file report from checkAppResource. On Wi-Fi the repair download starts
	 * at once; otherwise the user is asked. Code 2 is ignored.
	 */
	static class DownloadFileHandler extends Handler {
		WeakReference<KihnoIntroActivity> weakRefPH;

		DownloadFileHandler(KihnoIntroActivity ac) {
			weakRefPH = new WeakReference<KihnoIntroActivity>(ac);
		}

		@Override
		public void handleMessage(Message msg) {
			final KihnoIntroActivity ac = weakRefPH.get();

			if (msg.what == 1) {

				final String appID = msg.getData().getString("appID");
				final String appName = msg.getData().getString("appName");

				// Without Wi-Fi, "No" opens the album with the files already present, after
				// binding the tag with setTagID.
				if (ac.getWifiState()) {
					ac.dowloadCorruptedFile(appID, appName, ac.corruptedFiles, ac.songCorruptedFiles);
				} else {
					new AlertDialog.Builder(ac).setTitle("Notice").setMessage("Corrupted files found.\nDo you want to download Kihno File?").setPositiveButton("Yes", new OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

							dialog.dismiss();
							ac.dowloadCorruptedFile(appID, appName, ac.corruptedFiles, ac.songCorruptedFiles);

						}
					}).setNegativeButton("No", new OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							
							AlbumTabRootActivity.isRun = true;
							ac.setTagID(ac.cardTAGID, ac.cardPAYLOAD, appID);
							ac.startAlbum(appID);
						}
					}).show();
				}

			} else if (msg.what == 2) {

			} else if (msg.what == 3) {

				final String appID = msg.getData().getString("appID");
				final String appName = msg.getData().getString("appName");

				if (ac.getWifiState()) {
					ac.dowloadCorruptedFile(appID, appName, ac.corruptedFiles, ac.songCorruptedFiles);
				} else {
					new AlertDialog.Builder(ac).setTitle("Notice").setMessage("Corrupted files found.\nDo you want to download Kihno Star Card File?").setPositiveButton("Yes", new OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

							dialog.dismiss();
							ac.dowloadCorruptedFile(appID, appName, ac.corruptedFiles, ac.songCorruptedFiles);

						}
					}).setNegativeButton("No", new OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// For code 3, "No" only closes the dialog, so no route starts and the
							// activity stays open.
							dialog.dismiss();
							
						}
					}).show();
				}

			} else if (msg.what == 5) {

				final String appID = msg.getData().getString("appID");
				final String appName = msg.getData().getString("appName");

				if (ac.getWifiState()) {
					ac.dowloadCorruptedFile(appID, appName, ac.corruptedFiles, ac.songCorruptedFiles);
				} else {
					new AlertDialog.Builder(ac).setTitle("Notice").setMessage("Corrupted files found.\nDo you want to download Kihno Book File?").setPositiveButton("Yes", new OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

							dialog.dismiss();
							ac.dowloadCorruptedFile(appID, appName, ac.corruptedFiles, ac.songCorruptedFiles);

						}
					}).setNegativeButton("No", new OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							
							// For code 5, "No" opens the book screen with the existing files.
							Book_main.isRun = true;
							ac.setTagID(ac.cardTAGID, ac.cardPAYLOAD, appID);
							ac.startBook(appID);
						}
					}).show();
				}

			} 	else if (msg.what == 7) {

				final String appID = msg.getData().getString("appID");
				final String appName = msg.getData().getString("appName");

				if (ac.getWifiState()) {
					ac.dowloadCorruptedFile(appID, appName, ac.corruptedFiles, ac.songCorruptedFiles);
				} else {
					new AlertDialog.Builder(ac).setTitle("Notice").setMessage("Corrupted files found.\nDo you want to download Kihno File?").setPositiveButton("Yes", new OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

							dialog.dismiss();
							ac.dowloadCorruptedFile(appID, appName, ac.corruptedFiles, ac.songCorruptedFiles);

						}
					}).setNegativeButton("No", new OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							
							// For code 7, "No" opens mid_AlbumTabRootActivity with the existing
							// files.
							mid_AlbumTabRootActivity.isRun = true;
							ac.setTagID(ac.cardTAGID, ac.cardPAYLOAD, appID);
							ac.startNewAlbum(appID);
						}
					}).show();
				}

			} else if (msg.what == 8) {

				final String appID = msg.getData().getString("appID");
				final String appName = msg.getData().getString("appName");

				if (ac.getWifiState()) {
					ac.dowloadCorruptedFile(appID, appName, ac.corruptedFiles, ac.songCorruptedFiles);
				} else {
					new AlertDialog.Builder(ac).setTitle("Notice").setMessage("Corrupted files found.\nDo you want to download Kihno File?").setPositiveButton("Yes", new OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

							dialog.dismiss();
							ac.dowloadCorruptedFile(appID, appName, ac.corruptedFiles, ac.songCorruptedFiles);

						}
					}).setNegativeButton("No", new OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							
							// For code 8, "No" opens k_main with the existing files.
							k_main.isRun = true;
							ac.setTagID(ac.cardTAGID, ac.cardPAYLOAD, appID);
							ac.kbookstart(appID);
						}
					}).show();
				}

			} 

		}
	}
}
