/*
 * Shows an album's three-tab screen (main, songs, enjoy) for the app id in the launching intent,
 * swapping fragments in one container and highlighting the matching tab button. onCreate registers
 * the card tag in shared preferences through TagCheckAsync and starts AppDetailCheckAsync to
 * compare server content with local counts. It then copies the album's images and colours from
 * AppArtistInformationLoader into public static fields. If a stored per-app flag says new content
 * exists, the user is offered a download that runs AppAddDetailAsync and then AppDataFileDownLoad
 * behind a progress dialog. Both onCreate and onNewIntent check static isRun and finish with a
 * toast when it is false.
 */
package com.zenteno.smckihnoapp.AlbumSide3;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.zenteno.loader.ImageLoader;
import com.zenteno.smckihnoapp.Async.AppAddDetailAsync;
import com.zenteno.smckihnoapp.Async.AppDataFileDownLoad;
import com.zenteno.smckihnoapp.Async.AppDetailCheckAsync;
import com.zenteno.smckihnoapp.Async.TagCheckAsync;
import com.zenteno.smckihnoapp.R;
import com.zenteno.smckihnoapp.adapter.AppArtistInformationLoader;
import com.zenteno.smckihnoapp.adapter.DbAdapter;
import com.zenteno.smckihnoapp.data.AppArtistImageData;
import com.zenteno.smckihnoapp.data.AppInformationData;
import com.zenteno.smckihnoapp.data.AppSongData;
import com.zenteno.util.DownloadProgressDialog;
import com.zenteno.util.MainPlayerNotification;
import com.zenteno.util.Mqtt_Util;
import com.zenteno.util.SquareImageButton;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Acts as the single click listener for all three tab buttons, and onClick dispatches by view id.
 */
public class mid_AlbumTabRootActivity extends FragmentActivity implements View.OnClickListener {

	/**
	 * Request codes compared in onActivityResult: a returning MOVE request clears isMove, while an
	 * allClose result is only logged.
	 */
	public static int MOVE = 1747;
	public static int allClose = 6969;

	/**
	 * Card tag id from the intent extra. A null or empty value makes checkTAGID skip tag
	 * registration, and AppDataFileDownLoad receives it along with the device id.
	 */
	public static String cardTAGID = "";
	/**
	 * Rebuilt for the current APPID in onCreate and onNewIntent. setAppColor and getAppInfo's
	 * callback read colours from it, so it must be assigned before either of them runs.
	 */
	public static AppArtistInformationLoader appLoader;

	/**
	 * Created on every load, and onDestroy clears its cache.
	 */
	public static ImageLoader appImageLoader;

	public static String appColor;
	public static int appColorType;

	/**
	 * Holds the latest AppInformationData sent as progress by AppDetailCheckAsync or
	 * AppAddDetailAsync. getAppInfo's callback reads its colour and font fields, and
	 * dataListDownLoad passes it to AppDataFileDownLoad.
	 */
	AppInformationData appInfoData;
	/**
	 * Filled by AppAddDetailAsync progress in getAPPADDInformation and handed to dataListDownLoad.
	 * getAppInfo fills local lists of its own instead.
	 */
	ArrayList<AppArtistImageData> imageList;
	ArrayList<AppSongData> songDataList;

	public static boolean isAlreadyRun = false;
	/**
	 * Must be true when the activity is created or gets a new intent, or it finishes with a toast.
	 * This class only ever sets it to false, in the exit dialog.
	 */
	public static boolean isRun = false;

	/**
	 * Cleared when a MOVE request returns. onPause and onResume only log how it combines with
	 * isHome.
	 */
	public static boolean isMove = false;
	public static boolean isHome = false;

	/**
	 * Background image URIs copied from the loader. The first two are instance fields and the last
	 * two are static.
	 */
	public String appBGURI, appBGURI2;
	public static String appBGURI3, appBGURI4;

	/**
	 * Colour strings from the loader. getAppInfo tests them for null to decide whether colours
	 * known to the server are still missing locally.
	 */
	public static String appMainColor, appDetailColor, appTabColor;

	public static String appPlayerBGURI;

	public static String appType;

	public static String mrView;

	public static String appMainimg;

	/**
	 * App id from the intent extra. It also forms the key prefix of the add-content preference
	 * flag.
	 */
	public static String APPID;

	SquareImageButton homeBtn;
	ImageButton songBtn;
	ImageButton enjoyBtn;

	public String appPlayerCDURI;
	
	int endFlag = 463828;
	
	/**
	 * The download task's Boolean progress, onPostExecute and onCancelled paths all dismiss these
	 * dialogs and null them. Each path checks for null first, so a dialog already closed by
	 * another path is skipped.
	 */
	AlertDialog cancelDialog;
	DownloadProgressDialog imageDownloadDialog;
	
	/**
	 * Kept so the cancel confirmation can call donwloadCancel on the running task.
	 */
	AppDataFileDownLoad afd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.mid_album_tab);

		Log.i("", "AlbumTabRootActivity onCreate");

		 
		isAlreadyRun = true;

		// A launch from the player notification gets an extra check below, which also deals with
		// the notification when the screen cannot run.
		boolean fromNOTI = getIntent().getBooleanExtra("fromNOTI", false);

		APPID = getIntent().getStringExtra("APPID");

		cardTAGID = getIntent().getStringExtra("cardTAGID");

		Log.i("", "APPID : " + APPID);

		Mqtt_Util.FCM_update(getApplicationContext(), APPID, cardTAGID);
		


		// Tag registration and the server content check both run asynchronously, so their progress
		// callbacks run after onCreate has set up the screen.
		checkTAGID();
		
		// The callback started here reads appLoader, which is assigned on the following lines, so
		// the callback must not run before this method carries on.
		getAppInfo(APPID);


		// Every look-and-feel value below comes from this loader for APPID, and onNewIntent
		// repeats the same sequence.
		appLoader = new AppArtistInformationLoader(this, APPID);

		appImageLoader = new ImageLoader(this, false);

		appType = appLoader.getAppType();

		mrView = appLoader.getMrView();

		appColor = appLoader.getAppColor();
		appColorType = appLoader.getAppColorType();

		// imageURI is read directly from each getter's result, so these getters must return an
		// object and not null.
		appBGURI = appLoader.getAppBG().imageURI;

		appBGURI2 = appLoader.getAppBG2().imageURI;

		appBGURI3 = appLoader.getAppBG3().imageURI;

		appBGURI4 = appLoader.getAppBG4().imageURI;

		appPlayerBGURI = appLoader.getAppPlayerBG().imageURI;

		appPlayerCDURI = appLoader.getAppIconImg().imageURI;

		appMainColor = appLoader.getAppMainBGColor();

		appDetailColor = appLoader.getAppDetailColor();

		appTabColor = appLoader.getAppTabColor();

		appMainimg = appLoader.getAppMainImg().imageURI;

		// Without isRun the screen refuses to show album content.
		if (!isRun) {
			Toast.makeText(getApplicationContext(), "Please try to NFC TAG.", Toast.LENGTH_LONG).show();
			// finish() does not end onCreate, so onCreate returns by itself after the
			// notification check below.
			finish();
		} else {
			Log.e("", "AlbumTabRootActivity isRun ");
		}

		if (fromNOTI) {
			Log.e("", "AlbumTabRootActivity fromNOTI");
			if (!isRun) {
				Log.e("", "AlbumTabRootActivity !!!!isRun ");

				MainPlayerNotification mpn = new MainPlayerNotification(this);
				mpn.showNotification();
				mpn.closeNotification();

				Toast.makeText(getApplicationContext(), "Please try to NFC TAG.", Toast.LENGTH_LONG).show();
				finish();
			} else {
				Log.e("", "AlbumTabRootActivity isRun ");
			}
		}

		if (!isRun) {
			return;
		}

		// These buttons are assigned only on the isRun path. moveFragment and onNewIntent use them
		// directly.
		homeBtn = (SquareImageButton) findViewById(R.id.tab_home_btn);
		songBtn = (ImageButton) findViewById(R.id.tab_song_btn);
		enjoyBtn = (ImageButton) findViewById(R.id.tab_enjoy_btn);

		homeBtn.setOnClickListener(this);
		songBtn.setOnClickListener(this);
		enjoyBtn.setOnClickListener(this);
		
		// Must be found before setAppColor, which paints this layout.
		mainBottomLayout= (LinearLayout)findViewById(R.id.tab_parent);

		setAppColor();
		// The first fragment is added, not replaced, because the container is still empty. Later
		// switches use replace in moveFragment.
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.add(R.id.tab_root_view, getFragment (AlbumMainPOS));
		fragmentPos=AlbumMainPOS;
		ft.commit();
		
		homeBtn.setSelected(true);
		
		// getAppInfo's result has not arrived yet, so this reads the flag saved by an earlier
		// content check. A true flag shows the download prompt.
		if(getUpdateCheck(APPID))addContent(APPID);
	}
	
	

	
	/**
	 * Tab positions shared by getFragment, moveFragment, onClick and onBackPressed.
	 */
	final int AlbumMainPOS = 0;
	final int AlbumSongPOS = 1;
	final int AlbumEnjoyPOS = 2;
	
	/**
	 * Set when a resource download starts. While it is true, onNewIntent only asks the user to
	 * wait.
	 */
	boolean isDownLoad = false;
	/**
	 * Position of the fragment now shown. getFragment updates it as a side effect, so building a
	 * fragment also records it as current.
	 */
	int fragmentPos=0;
	
	/**
	 * Returns null for an unknown position. The callers in this class only ever pass the three
	 * position constants.
	 */
	private Fragment getFragment(int pos) {
		Fragment fragment = null;
		switch (pos) {
			  
		case AlbumMainPOS:
			fragment = new mid_AlbumMain();
			fragmentPos=AlbumMainPOS;
			break;

			
		case AlbumSongPOS:
			fragment = new mid_AlbumSong();
			fragmentPos=AlbumSongPOS;
			break;

		case AlbumEnjoyPOS:
			fragment = new mid_AlbumEnjoy();
			fragmentPos=AlbumEnjoyPOS;
			break;
			   
		default:
			Log.d("", "Unhandle case");
			break;
		}
		return fragment;
	}
	
	/**
	 * Replaces the shown fragment, then selects exactly one tab button. For example,
	 * moveFragment(1) shows mid_AlbumSong and selects only songBtn. An unknown selectType changes
	 * none of the buttons.
	 */
	public void moveFragment (int selectType) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.tab_root_view, getFragment (selectType));
		ft.commit();

		if (selectType == AlbumSongPOS) {
			homeBtn.setSelected(false);
			enjoyBtn.setSelected(false);
			songBtn.setSelected(true);
		} else if (selectType == AlbumEnjoyPOS) {
			homeBtn.setSelected(false);
			songBtn.setSelected(false);
			enjoyBtn.setSelected(true);
		} else if (selectType == AlbumMainPOS) {
			songBtn.setSelected(false);
			enjoyBtn.setSelected(false);
			homeBtn.setSelected(true);
		}
	}

	private void dataListDownLoad (AppInformationData appInfo, ArrayList<AppArtistImageData>imageList, ArrayList<AppSongData>songList) {
				// Runs only when the server sent at least one image. With a null or empty image
				// list nothing is downloaded and isDownLoad stays false, even if songs are
				// pending.
				if (imageList != null && imageList.size() > 0) {
					isDownLoad =true;
								 
					afd = new AppDataFileDownLoad (this, appInfo, imageList, songList) {
				 
						@Override
						protected void onProgressUpdate(Object... progress) {
							if (progress[0] instanceof Boolean) {
								if (cancelDialog != null && cancelDialog.isShowing()) {
									cancelDialog.dismiss();
									cancelDialog = null;
								}

								if (imageDownloadDialog != null && imageDownloadDialog.isShowing()) {
									imageDownloadDialog.dismissManually();
									imageDownloadDialog = null;
								}
				 
								// On success the add-content flag is cleared before the restart
								// notice, so the prompt does not come back on the next launch.
								// Both notices can't be cancelled, and their OK button finishes
								// the activity.
								if ((boolean)progress[0]) {
									setAddContentsFlag (false, APPID);
									
									new AlertDialog.Builder(mid_AlbumTabRootActivity.this)
										.setTitle("Notice")
										.setMessage("Download Complete.\nPlease restart this application")
										.setCancelable(false)
										.setNegativeButton("OK", new DialogInterface.OnClickListener() {
										
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
									
											finish();
										}
									}).create().show();
								} else {
									new AlertDialog.Builder(mid_AlbumTabRootActivity.this)
									.setTitle("Notice")
									.setMessage("An error occurred while downloading the resource file.\nPlease try again after the application exits.")
									.setCancelable(false)
									.setNegativeButton("OK", new DialogInterface.OnClickListener() {
										
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										
											finish();
										}
									}).create().show();
								
								}
							} else if (progress[0] instanceof String) {
				 
								String cur = (String)progress[0];
								String len = (String)progress[1];
								String fileNm = (String)progress[2];
								 
								imageDownloadDialog.setMessage(fileNm + " Downloading...\n" + cur + "/" + len);
							} else if (progress[0] instanceof Integer) {
				 
								int cur = (int)progress[0];
								int len = (int)progress[1];
				 
								// The maximum is set again on every update, so a total that
								// changes during the download is picked up.
								imageDownloadDialog.setMax(len);
								imageDownloadDialog.setProgress(cur);
							}
						}
				 
						@Override
						protected void onPreExecute() {
							super.onPreExecute();
				 
							// Built on the UI thread before the background work begins, so String
							// and Integer progress updates have a dialog to write into.
							imageDownloadDialog = new DownloadProgressDialog(mid_AlbumTabRootActivity.this);
							imageDownloadDialog.setTitle("Kihno Album Update");
							imageDownloadDialog.setMessage("Resource Check...\n");
				 
							imageDownloadDialog.setProgressStyle(DownloadProgressDialog.STYLE_HORIZONTAL);
							imageDownloadDialog.setCancelable(false);
							// Cancel only opens a confirmation. Its Ok dismisses the progress
							// dialog and calls donwloadCancel, while its Cancel leaves the
							// download running.
							imageDownloadDialog.setButton(DownloadProgressDialog.BUTTON_NEUTRAL, "Cancel", new DialogInterface.OnClickListener() {
				 
								@Override
								public void onClick(DialogInterface dialog, int which) {
									 
									cancelDialog = new AlertDialog.Builder(mid_AlbumTabRootActivity.this).setTitle("Notice")
																						.setMessage("Do you want to cancel the download?").setCancelable(false)
																						.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
													 
																							@Override
																							public void onClick(DialogInterface dialog, int which) {
																								dialog.dismiss();
													 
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
				 
						@Override
						protected void onPostExecute(String result) {
							// Same clean-up as the Boolean progress branch. The null and isShowing
							// checks let it run after that branch has already closed both dialogs.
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
					 
					// The task gets the card tag id and the per-install id from getID.
					afd.execute(cardTAGID,getID());
				}

	}
	
	/**
	 * Starts new lists, then AppAddDetailAsync streams the app info, songs one at a time and image
	 * batches. A true Boolean hands the collected data to dataListDownLoad.
	 */
	private void getAPPADDInformation(String appID) {
		
		if(imageList !=null)imageList.clear();
		if(songDataList !=null)songDataList.clear();
		
		imageList =null;
		songDataList=null;
		
		imageList  = new ArrayList<AppArtistImageData>();
		songDataList = new ArrayList<AppSongData>();

		new AppAddDetailAsync(this) {
			@Override
			protected void onProgressUpdate(Object... progress) {
				// A Boolean is treated as the end of the stream, so the info, songs and images
				// must all arrive before it.
				if(progress[0] instanceof Boolean){

					if ((boolean)progress[0]) {
						Log.i("", "return true");
						dataListDownLoad(appInfoData, imageList,songDataList);
					} else {
						// A false result only reports a network problem. The add-content flag
						// stays set, so the prompt comes back on the next launch.
						new AlertDialog.Builder(mid_AlbumTabRootActivity.this)
								.setTitle("Notice")
								.setMessage(
										"Please check your network connection.")
								.setNegativeButton("OK", new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										dialog.dismiss();

									}
								}).create().show();
						Log.i("", "return false");
					}

				}else if(progress[0] instanceof AppInformationData ){
					appInfoData = (AppInformationData) progress[0];

				}else if (progress[0] instanceof AppSongData) {
					AppSongData sd = (AppSongData) progress[0];
					songDataList.add(sd);

				} else if (progress[0] instanceof ArrayList) {

					// Any ArrayList progress is cast as a list of AppArtistImageData.
					imageList.addAll((ArrayList<AppArtistImageData>)progress[0]);
				}
			}
		}.execute(appID);
	}

	/**
	 * Compares server content with local data and stores the per-app add-content flag that the
	 * next getUpdateCheck reads. Local image and cp3 counts are read from DbAdapter first.
	 * AppDetailCheckAsync then streams info, songs and images, and a true Boolean starts the
	 * comparison.
	 */
	private void getAppInfo(String appID) {

		DbAdapter db = new DbAdapter(this);
		db.open();
		db.begin();

		int imageCount = db.getAppImageCount(appID);
		int cp3count = db.getAppCp3Count(appID);

		db.close();


		if(imageList !=null)imageList.clear();
		if(songDataList !=null)songDataList.clear();
		
		imageList =null;
		songDataList=null;
		
		// The callback fills these locals. The fields cleared just above stay null until
		// getAPPADDInformation runs.
		final ArrayList<AppArtistImageData> imageList = new ArrayList<AppArtistImageData>();
		final ArrayList<AppSongData> songDataList = new ArrayList<AppSongData>();

		new AppDetailCheckAsync() {
			@Override
			protected void onProgressUpdate(Object... progress) {
				// A false Boolean leaves the stored flag as it was.
				if(progress[0] instanceof Boolean){

					if ((boolean)progress[0]) {

						Log.i("", "return true");
						// The flag is reset to false first, and each check below can only raise it
						// again, so a single missing item is enough to set it.
						setAddContentsFlag(false, appID);

						appMainColor = appLoader.getAppMainBGColor();

						appDetailColor = appLoader.getAppDetailColor();

						appTabColor = appLoader.getAppTabColor();
						
						
						// A colour the server has but the loader lacks means local data is out of
						// date. For example, a null local main colour with server value "FF0000"
						// sets the flag.
						if(appMainColor ==null && appInfoData.app_main_Color !=null &&!appInfoData.app_main_Color.equals(""))setAddContentsFlag(true, appID);
						
						

						if(appDetailColor ==null && appInfoData.app_detail_Color!=null && !appInfoData.app_detail_Color.equals(""))setAddContentsFlag(true, appID);
						
						

						if(appTabColor ==null && appInfoData.app_tab_Color!=null && !appInfoData.app_tab_Color.equals(""))setAddContentsFlag(true, appID);
						

						
						// The album font is looked for as albumFont plus ".ttf" in the app's
						// external files directory.
						String packName = mid_AlbumTabRootActivity.this.getExternalFilesDir(null).getAbsolutePath();

						File f = new File(packName,appInfoData.albumFont + ".ttf");

						// New content is pending when the server lists more songs/images than stored locally or the album font is missing
						if (!(songDataList.size()<=cp3count && imageList.size() <= imageCount && f.exists())){
							// For example, 12 server songs against 10 local cp3 rows sets the flag
							// even when all images and the font are present.
							setAddContentsFlag(true, appID);
						}

					}

				}else if (progress[0] instanceof AppSongData) {
					AppSongData sd = (AppSongData) progress[0];
					songDataList.add(sd);

				} else if (progress[0] instanceof ArrayList) {

					imageList.addAll((ArrayList<AppArtistImageData>)progress[0]);
					
				}else if (progress[0] instanceof AppInformationData) {
					
					appInfoData = null;
					appInfoData = (AppInformationData)progress[0];

				} 
			}
		}.execute(appID);
	}
	
	
	/**
	 * Reads the flag that setAddContentsFlag stores under APPID + "_ADDCONTENT", and returns false
	 * when it was never written.
	 */
	private boolean getUpdateCheck(String appID) {
		
		
		SharedPreferences sp = getSharedPreferences("NewSMCKihnoZenteno", MODE_PRIVATE);
		boolean flag = sp.getBoolean(appID+"_ADDCONTENT", false);
		
		return flag;
		
	}
	
	
	/**
	 * Asks before downloading. Yes starts getAPPADDInformation, and No leaves the flag set, so the
	 * question comes back on the next launch.
	 */
	private void addContent(final String APPID) {
		
		new AlertDialog.Builder(mid_AlbumTabRootActivity.this)
		.setTitle("Notice")
		.setMessage("New content has been added.\nDo you want to download Contents?")
		.setCancelable(false)
		.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			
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
	
	
	
	/**
	 * commit writes synchronously, so a getUpdateCheck that follows sees the new value.
	 */
	private void setAddContentsFlag (boolean yn, String APPID) {
		SharedPreferences sp = getSharedPreferences("NewSMCKihnoZenteno", MODE_PRIVATE);
		SharedPreferences.Editor e = sp.edit();
		e.putBoolean(APPID+"_ADDCONTENT", yn);
		e.commit();
	}

	/**
	 * Registers the scanned card for this device. TagCheckAsync gets the tag id and the device id.
	 * A String result carrying app id, artist name, album version and serial number is saved under
	 * keys built from both ids. A null or empty tag id means no task is started.
	 */
	private void checkTAGID() {

		if (cardTAGID == null || cardTAGID.equals("")) {

			Log.d("","online don't save");

			return;
		}

		new TagCheckAsync() {

			@Override
			protected void onProgressUpdate(Object... progress) {

				super.onProgressUpdate(progress);

				if (progress[0] instanceof String) {
					 Log.d("","online save");
					String appID = (String) progress[0];
					String ArtistName = (String) progress[1];

					String album_version = (String) progress[2];

					String serialnum = (String)progress[3];

					SharedPreferences sp =getSharedPreferences("NewSMCKihnoZenteno", MODE_PRIVATE);

					SharedPreferences.Editor e = sp.edit();

					// The use mark is keyed by device id plus app id, while the other entries are
					// keyed by tag id plus device id, so one device can hold details for several
					// tags.
					e.putBoolean(getID() + appID +"-use", true);
					e.putString(cardTAGID +getID()+"-appID", appID);
					
					e.putString(cardTAGID +getID()+"-artistNM", ArtistName);
					

					e.putString(cardTAGID +getID()+"-album_version", album_version);
					e.putString(cardTAGID +getID()+"-serialnum", serialnum);

					e.commit();
				}

			}
		}.execute(cardTAGID, getID());

	}
	
	/**
	 * Creates a random UUID on the first call and stores it under "UID", so the same id comes back
	 * for this install until the app's preferences are cleared.
	 */
	private String getID() {


		SharedPreferences sp =getSharedPreferences( "NewSMCKihnoZenteno", MODE_PRIVATE);


		String uid = sp.getString("UID", "");

		if (uid.equalsIgnoreCase("")) {

			uid = UUID.randomUUID().toString();
			SharedPreferences.Editor e = sp.edit();
			e.putString("UID", uid);
			e.commit();
		}
		return uid;
	}
	
	/**
	 * Switching is skipped when the tapped tab is already shown, so tapping it again does not
	 * rebuild its fragment.
	 */
	@Override
	public void onClick(View v) {
		
		switch (v.getId()){
		
		  case R.id.tab_home_btn:
			  if (fragmentPos != AlbumMainPOS) moveFragment (AlbumMainPOS);
		    break;
		    
		  case R.id.tab_song_btn:
			  if (fragmentPos != AlbumSongPOS) moveFragment (AlbumSongPOS);
			
			break;
			
		  case R.id.tab_enjoy_btn:
			  if (fragmentPos != AlbumEnjoyPOS) moveFragment (AlbumEnjoyPOS);
			break;
		}
	}

	LinearLayout mainBottomLayout;
	/**
	 * Tints the bottom tab bar with the loader's hex colour, adding the "#" itself. A null colour
	 * keeps the layout's own background. Color.parseColor throws on text that is not a valid
	 * colour.
	 */
	private void setAppColor () {
		String bottomColor = appLoader.getAppColor();
		if (bottomColor != null) {
			mainBottomLayout.setBackgroundColor(Color.parseColor("#" + bottomColor));
		}
	}
	
	/**
	 * Back from the song or enjoy tab returns to the main tab. Only the main tab asks about
	 * exiting, and Yes clears isRun, so later launches are refused until isRun is set again.
	 */
	@Override
	public void onBackPressed() {
		if (fragmentPos == AlbumSongPOS) {
			moveFragment(AlbumMainPOS);
		} else if (fragmentPos == AlbumEnjoyPOS) {
			moveFragment(AlbumMainPOS);
		} else {
			Log.i("", "AlbumTabRootActivity onBackPressed");

			new AlertDialog.Builder(this).setTitle("Notice").setMessage(getString(R.string.app_exit)).setNegativeButton("No", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();

				}
			}).setPositiveButton("Yes", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					isRun = false;
					finish();
				}
			}).create().show();
		}
	}

	/**
	 * These lifecycle overrides only log and call through to the superclass.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		Log.i("", "AlbumTabRootActivity onWindowFocusChanged");
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.i("", "AlbumTabRootActivity onConfigurationChanged");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		Log.i("", "AlbumTabRootActivity onSaveInstanceState");
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		Log.i("", "AlbumTabRootActivity onRestoreInstanceState");
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onUserInteraction() {
		super.onUserInteraction();
		Log.i("", "AlbumTabRootActivity onUserInteraction");
	}

	@Override
	public void onUserLeaveHint() {
		super.onUserLeaveHint();
		Log.i("", "AlbumTabRootActivity onUserLeaveHint");
	}

	private NfcAdapter mAdapter;

	private boolean mInWriteMode;

	/**
	 * Foreground dispatch sends discovered tags back to this activity as single-top, which
	 * delivers them through onNewIntent. With mAdapter null, nothing is registered.
	 */
	private void enableWriteMode() {
		Log.i("", "enableWriteMode");
		mInWriteMode = true;
		PendingIntent pi = PendingIntent.getActivity(this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);

		IntentFilter ndef = new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED);
		IntentFilter[] writeTagFilter = { ndef };

		if (mAdapter != null) {
			mAdapter.enableForegroundDispatch(this, pi, writeTagFilter, null);
		}
	}

	private void disableWriteMode() {
		Log.i("", "disableWriteMode");
		if (mAdapter != null) {
			mAdapter.disableForegroundDispatch(this);
		}
	}
	
	String topic_list ="";
	/**
	 * Handles a relaunch of the existing instance. During a download it only shows a wait dialog.
	 * Otherwise it checks isRun like onCreate and, when allowed, reloads everything for the
	 * intent's APPID and returns to the main tab.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		Log.i("", "AlbumTabRootActivity onNewIntent");
		boolean fromNOTI = intent.getBooleanExtra("fromNOTI", false);

		if(  isDownLoad) {
			AlertDialog.Builder builder = new AlertDialog.Builder(mid_AlbumTabRootActivity.this);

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

		} else {

		if(fromNOTI){

			Log.e("", "AlbumTabRootActivity fromNOTI");

			if(!isRun){
				Log.e("", "AlbumTabRootActivity !!!!isRun ");

				MainPlayerNotification mpn = new MainPlayerNotification(this);
				mpn.showNotification();
				mpn.closeNotification();

				Toast.makeText(getApplicationContext(), "Please try to NFC TAG.", Toast.LENGTH_LONG).show();
				finish();
			}else{
				Log.e("", "AlbumTabRootActivity isRun ");
			}
		}else{
			if(!isRun){
				Toast.makeText(getApplicationContext(), "Please try to NFC TAG.", Toast.LENGTH_LONG).show();

				finish();
			} else {

				// Unlike onCreate, the CD image comes from getAppPlayerCD here, not getAppIconImg.
				APPID = intent.getStringExtra("APPID");
				// Unlike onCreate, checkTAGID, getAppInfo and the add-content prompt are not run
				// for the new ids.
				cardTAGID = intent.getStringExtra("cardTAGID");


				appLoader = new AppArtistInformationLoader(this, APPID);

				appImageLoader = new ImageLoader(this, false);

				appType = appLoader.getAppType();
				mrView = appLoader.getMrView();

				appColor = appLoader.getAppColor();
				appColorType = appLoader.getAppColorType();

				appBGURI = appLoader.getAppBG().imageURI;

				appBGURI2 = appLoader.getAppBG2().imageURI;
				appBGURI3 = appLoader.getAppBG3().imageURI;
				appBGURI4 = appLoader.getAppBG4().imageURI;
				appPlayerBGURI = appLoader.getAppPlayerBG().imageURI;

				appPlayerCDURI = appLoader.getAppPlayerCD().imageURI;

				appMainColor = appLoader.getAppMainBGColor();
				appDetailColor = appLoader.getAppDetailColor();
				appTabColor = appLoader.getAppTabColor();
				appMainimg = appLoader.getAppMainImg().imageURI;

				setAppColor();

				// Every current fragment is removed and a new main fragment added, so no tab keeps
				// views from the previous app. commitAllowingStateLoss lets this run even after
				// state has been saved.
				List<Fragment> currFragmentList = getSupportFragmentManager().getFragments();
				for (Fragment frag : currFragmentList) {
					getSupportFragmentManager().beginTransaction().remove(frag).commitAllowingStateLoss();
				}

				FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
				ft.add(R.id.tab_root_view, getFragment (AlbumMainPOS));
				fragmentPos=AlbumMainPOS;
				ft.commitAllowingStateLoss();
				songBtn.setSelected(false);
				enjoyBtn.setSelected(false);
				homeBtn.setSelected(true);
			}
		}
		}
		
		// The download-wait branch returns before reaching this call.
		super.onNewIntent(intent);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		Log.i("", "AlbumTabRootActivity onActivityResult");
		if (requestCode == MOVE) {
			isMove = false;
		} else if (requestCode == allClose) {

			if (resultCode == Activity.RESULT_OK) {
				Log.i("", "allClose");

			} else {

				Log.i("", "allClose not ok");
			}

		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// appImageLoader is created in onCreate before the isRun check, so it exists even when the
		// screen finished early.
		appImageLoader.clearCache();

		Log.i("", "AlbumTabRootActivity onDestroy");
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.i("", "AlbumTabRootActivity onPause");

		if (isHome)
			Log.i("", "isHome");

		if (isMove)
			Log.i("", "isMove");

		// Only logs which of the four isHome and isMove combinations holds, and changes no state.
		if(isHome && !isMove){
			Log.i("", "isHome && !isMove");

		}else if(!isHome && isMove){

			Log.i("", "!isHome && isMove");

		}else if(!isHome && !isMove){

			Log.i("", "!isHome && !isMove");

		}else if(isHome && isMove){

			Log.i("", "isHome && isMove");

		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.i("", "AlbumTabRootActivity onStop");

	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.i("", "AlbumTabRootActivity onStart");
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		Log.i("", "AlbumTabRootActivity onRestart");
	}

	@Override
	protected void onResume() {
		super.onResume();

		Log.i("", "AlbumTabRootActivity onResume");

		if (isHome)
			Log.i("", "isHome");

		if (isMove)
			Log.i("", "isMove");

		if(isHome && !isMove){
			Log.i("", "isHome && !isMove");

		}else if(!isHome && isMove){

			Log.i("", "!isHome && isMove");

		}else if(!isHome && !isMove){

			Log.i("", "!isHome && !isMove");

		}else if(isHome && isMove){

			Log.i("", "isHome && isMove");

		}

		// Exact equality means the log appears only when the intent's flags are BROUGHT_TO_FRONT
		// alone. Any extra flag bit skips it.
		if (getIntent().getFlags() == Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) {
			Log.i("", "AlbumTabRootActivity FLAG_ACTIVITY_BROUGHT_TO_FRONT");
		}

	}

}
