/*
 * Runs the main screen of the app named by the APPID intent extra. It loads that app's images,
 * colors and menu labels through AppArtistInformationLoader into public static fields, and routes
 * menu taps to the bookmark, view, info and photo screens. It plays the app's "background" songs
 * from the local database through the static CP3File player, and the song list, the on-screen
 * player, a "mainPlayer" broadcast from the notification and playerInnerHandler's completion
 * message all drive that player. The language index (0, 1 or 2) is stored in SharedPreferences
 * under "<APPID>_language" and picks entries from the per-language image lists and the tab-label
 * string. When "<APPID>_ADDCONTENT" is set, the user is asked to fetch new content:
 * AppAddDetailAsync collects its details, then AppDataFileDownLoad downloads them.
 */
package com.zenteno.smckihnoapp.kbook;

import VelleNex.app.CP3File;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenteno.loader.ImageLoader;
import com.zenteno.smckihnoapp.Async.AppAddDetailAsync;
import com.zenteno.smckihnoapp.Async.AppDataFileDownLoad;
import com.zenteno.smckihnoapp.Async.TagCheckAsync;
import com.zenteno.smckihnoapp.R;
import com.zenteno.smckihnoapp.adapter.AppArtistInformationLoader;
import com.zenteno.smckihnoapp.adapter.DbAdapter;
import com.zenteno.smckihnoapp.data.AppArtistImageData;
import com.zenteno.smckihnoapp.data.AppInformationData;
import com.zenteno.smckihnoapp.data.AppSongData;
import com.zenteno.smckihnoapp.data.RestoreSongData;
import com.zenteno.smckihnoapp.data.SmcUccData;
import com.zenteno.util.DownloadProgressDialog;
import com.zenteno.util.MainPlayerNotification;
import com.zenteno.util.Mqtt_Util;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.UUID;

/**
 * Every view registered with setOnClickListener(this) (menu items, title, repeat mode, language
 * panel) is handled by the single onClick switch; the player area and list rows use their own
 * listeners.
 */
public class k_main extends Activity implements View.OnClickListener {
	private boolean mInWriteMode;

	AppDataFileDownLoad afd;
	AlertDialog cancelDialog;
	DownloadProgressDialog imageDownloadDialog;
	public static int MOVE = 1747;
	public static int allClose = 6969;
	public static boolean isMove;
	/**
	 * Set from the intent in onCreate and onNewIntent; onResume falls back to appLoader.getAppID()
	 * when it is null.
	 */
	public static String APPID;
	int endFlag = 463828;
	/**
	 * A non-empty value makes checkTAGID run a tag lookup, and it is also passed to the content
	 * download.
	 */
	public static String cardTAGID = "";
	/**
	 * Set true when the extra-content fetch starts and set back to false only when the detail
	 * fetch reports failure or dataListDownLoad gets no images; while true, onNewIntent only shows
	 * a wait dialog.
	 */
	boolean isDownLoad = false;
	int listCount = 0;
	ArrayList<AppSongData> songDataList;
	ArrayList<AppArtistImageData> imageList;

	// CP3 Player
	public static CP3File m_cpFile;
	/**
	 * The loader, image loader and the URI and color fields below are static, so they are shared
	 * across instances and are overwritten each time onCreate or onNewIntent loads an APPID.
	 */
	public static AppArtistInformationLoader appLoader;
	public static ImageLoader appImageLoader;
	public static String appBGURI;
	public static String appBGURI2;
	public static String appBGURI3;
	public static String appBGURI4;
	public static String appPlayerBGURI;
	public static String appPlayerCDURI;
	public static String appMainImgURI;
	public static String appInfoImgURI;
	public static String appIconImgURI;
	public static String appIcon2ImgURI;
	public static String appIcon2URI;
	public static String appColor;
	public static int appColorType;
	public static String appMainColor;
	public static String appDetailColor;
	public static String appTabColor;
	public static String VideoClipThumbUri;

	public static boolean isAlreadyRun = false;

	public static AppInformationData appInfoData;

	/**
	 * Playback position saved on pause or an incoming call; songPlay seeks to it before each play
	 * and the completion handler resets it to 0.
	 */
	float velleNexCrrPos = 0f;
	/**
	 * Index into songlist of the current song; the NEXT broadcast and the completion handler
	 * change it, and playNextSong wraps it to 0 once it passes the end.
	 */
	int playSongIdx = 0;
	int cUccPageNum = 1;
	boolean pageLoading = false;
	int uccTotalCount = -1;
	boolean firstFlag = true;
	boolean cState = false;

	/**
	 * The screen only stays open while this is true; otherwise onCreate and onNewIntent show the
	 * NFC tag toast and finish.
	 */
	public static boolean isRun = false;
	public static boolean isHome = false;

	TelephonyManager telephonyManage;
	PhoneStateListener phoneStateListener;
	/**
	 * 0 advances to the next song, 1 repeats the same song, 2 picks a random one; read by
	 * playerInnerHandler when a song completes.
	 */
	public int repeatType = 0;
	/**
	 * Holds the state the next repeat-mode tap moves to: 1 sets repeatType 1, 2 sets repeatType 2,
	 * 3 sets repeatType 0, cycling 1, 2, 3, 1.
	 */
	int repeatType_img = 1;

	SmcUccData sud;
	k_main_adapter k_adapter;

	/**
	 * Songs of type "background" for APPID, with entries whose file is missing removed; reloaded
	 * in onResume.
	 */
	ArrayList<RestoreSongData> songlist;
	ArrayList<AppArtistImageData> fullimg;
	ArrayList<AppArtistImageData> bgimg;
	ListView k_main_listview;

	ImageView k_main_bg, mainPlayerImg;
	ImageView country_img_main, country_img_sub;

	LinearLayout k_main_songlist, k_main_title;
	TextView k_main_title_name;

	LinearLayout k_main_language_bg, k_main_language_bg_sub,
			k_main_language_bg_sub_1;
	LinearLayout language_kor, language_eng, language_jpn;
	/**
	 * Language index 0, 1 or 2; it indexes imageData, bgimg and main_menu, so each of those needs
	 * an entry for every index in use.
	 */
	public static int select_language;

	LinearLayout main_intro;
	LinearLayout main_musicvideo;
	LinearLayout main_clip;
	LinearLayout main_img_list;
	LinearLayout new_main_player;
	LinearLayout k_main_playrt_mode;
	ImageView k_main_playrt_mode_img;

	LinearLayout k_main_bookmark, k_main_bookview;
	LinearLayout k_main_bookinfo, k_main_bookphoto;

	TextView k_main_bookmark_txt, k_main_bookview_txt;
	TextView k_main_bookinfo_txt, k_main_photo_txt;

	LinearLayout k_main_bookmark2, k_main_bookview2;
	LinearLayout k_main_bookinfo2, k_main_bookphoto2;

	BroadcastReceiver playerReceiver;
	k_MainPlayerNotification playerNoti;

	/**
	 * Song id of the file opened in the player; onResume uses it to find that song's index again
	 * after reloading the list.
	 */
	String currentPosID;
	AppInformationData data;

	/**
	 * Given to m_cpFile in setCP3Song so player messages such as playback completion reach this
	 * activity.
	 */
	playerInnerHandler playerHandler = new playerInnerHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.k_main);

		SharedPreferences setting = getSharedPreferences("NewSMCKihnoZenteno",
				MODE_PRIVATE);
		// APPID is not assigned yet here, so the language key is built from the intent extra
		// directly; 0 is used when nothing was saved.
		select_language = setting.getInt(getIntent().getStringExtra("APPID") + "_language", 0);
		isAlreadyRun = true;

		boolean isFCM = getIntent().getBooleanExtra("fromNOTI", false);

		APPID = getIntent().getStringExtra("APPID");
		cardTAGID = getIntent().getStringExtra("cardTAGID");
		Mqtt_Util.FCM_update(getApplicationContext(), APPID, cardTAGID);
		// Runs a background tag lookup only when cardTAGID is non-empty.
		checkTAGID();

		mainPlayerImg = (ImageView) findViewById(R.id.new_main_player_btn1);
		new_main_player = (LinearLayout) findViewById(R.id.k_main_player);
		k_main_playrt_mode = (LinearLayout) findViewById(R.id.k_main_playrt_mode);
		k_main_playrt_mode.setOnClickListener(this);
		k_main_playrt_mode_img = (ImageView) findViewById(R.id.k_main_playrt_mode_img);

		k_main_bookmark = (LinearLayout) findViewById(R.id.k_main_bookmark);
		k_main_bookmark.setOnClickListener(this);

		k_main_bookview = (LinearLayout) findViewById(R.id.k_main_bookview);
		k_main_bookview.setOnClickListener(this);

		k_main_bookinfo = (LinearLayout) findViewById(R.id.k_main_bookinfo);
		k_main_bookinfo.setOnClickListener(this);

		k_main_bookphoto = (LinearLayout) findViewById(R.id.k_main_bookphoto);
		k_main_bookphoto.setOnClickListener(this);

		k_main_songlist = (LinearLayout) findViewById(R.id.k_main_songlist);
		k_main_title = (LinearLayout) findViewById(R.id.k_main_title);
		k_main_title.setOnClickListener(this);
		k_main_title_name = (TextView) findViewById(R.id.k_main_title_name);

		k_main_language_bg = (LinearLayout) findViewById(R.id.k_main_language_bg);
		k_main_language_bg_sub = (LinearLayout) findViewById(R.id.k_main_language_bg_sub);
		k_main_language_bg_sub_1 = (LinearLayout) findViewById(R.id.k_main_language_bg_sub_1);

		language_kor = (LinearLayout) findViewById(R.id.language_kor);
		language_eng = (LinearLayout) findViewById(R.id.language_eng);
		language_jpn = (LinearLayout) findViewById(R.id.language_jpn);

		country_img_main = (ImageView) findViewById(R.id.country_img_main);
		country_img_sub = (ImageView) findViewById(R.id.country_img_sub);

		// Sets both flag icons to the saved language; any value other than 1 or 2 shows the index
		// 0 icon.
		if (select_language == 0) {
			country_img_main.setBackgroundResource(R.drawable.k_main_language_kor_g);
			country_img_sub.setBackgroundResource(R.drawable.k_main_language_kor_g);
		} else if (select_language == 1) {
			country_img_main.setBackgroundResource(R.drawable.k_main_language_eng_g);
			country_img_sub.setBackgroundResource(R.drawable.k_main_language_eng_g);
		} else if (select_language == 2) {
			country_img_main.setBackgroundResource(R.drawable.k_main_language_jpn_g);
			country_img_sub.setBackgroundResource(R.drawable.k_main_language_jpn_g);
		}else{
			country_img_main.setBackgroundResource(R.drawable.k_main_language_kor_g);
			country_img_sub.setBackgroundResource(R.drawable.k_main_language_kor_g);			
		}
		
		k_main_bg = (ImageView) findViewById(R.id.k_main_bg);
		appLoader = new AppArtistInformationLoader(this, APPID);
		// Image group 8 holds one background per language, so the entry at select_language is
		// shown in k_main_bg.
		imageData = appLoader.getImage(8);
		appImageLoader = new ImageLoader(this, false);
		appImageLoader.clearCache();
		appImageLoader.DisplayImage(imageData.get(select_language).imageURI,
				k_main_bg);

		k_main_bookmark_txt = (TextView) findViewById(R.id.k_main_bookmark_txt);
		k_main_bookview_txt = (TextView) findViewById(R.id.k_main_bookview_txt);
		k_main_bookinfo_txt = (TextView) findViewById(R.id.k_main_bookinfo_txt);
		k_main_photo_txt = (TextView) findViewById(R.id.k_main_photo_txt);

		k_main_bookmark2 = (LinearLayout) findViewById(R.id.k_main_bookmark2);
		k_main_bookmark2.setOnClickListener(this);
		k_main_bookview2 = (LinearLayout) findViewById(R.id.k_main_bookview2);
		k_main_bookview2.setOnClickListener(this);
		k_main_bookinfo2 = (LinearLayout) findViewById(R.id.k_main_bookinfo2);
		k_main_bookinfo2.setOnClickListener(this);
		k_main_bookphoto2 = (LinearLayout) findViewById(R.id.k_main_bookphoto2);
		k_main_bookphoto2.setOnClickListener(this);

		k_main_language_bg.setOnClickListener(this);
		k_main_language_bg_sub_1.setOnClickListener(this);
		language_kor.setOnClickListener(this);
		language_eng.setOnClickListener(this);
		language_jpn.setOnClickListener(this);

		appColor = appLoader.getAppColor();
		appColorType = appLoader.getAppColorType();
		appBGURI = appLoader.getAppBG().imageURI;
		appBGURI2 = appLoader.getAppBG2().imageURI;

		// Group 6 is indexed by language to give appBGURI3, while only the first entry of group 7
		// is used for appBGURI4.
		bgimg = new AppArtistInformationLoader(this, APPID).getImage(6);
		appBGURI3 = bgimg.get(select_language).imageURI;

		fullimg = new AppArtistInformationLoader(this, APPID).getImage(7);
		appBGURI4 = fullimg.get(0).imageURI;

		appPlayerBGURI = appLoader.getAppPlayerBG().imageURI;
		appPlayerCDURI = appLoader.getAppPlayerCD().imageURI;
		appMainImgURI = appLoader.getAppMainImg().imageURI;
		appInfoImgURI = appLoader.getAppInfoImg().imageURI;
		appIconImgURI = appLoader.getAppIconImg().imageURI;
		appIcon2ImgURI = appLoader.getAppIcon2Img().imageURI;
		appIcon2URI = appLoader.getAppIcon2Img().youtubeLink;
		appMainColor = appLoader.getAppMainBGColor();
		appDetailColor = appLoader.getAppDetailColor();
		appTabColor = appLoader.getAppTabColor();

		// finish() only schedules closing, so the rest of onCreate still runs after the toast,
		// including the loaders and init below.
		if (!isRun) {
			Toast.makeText(getApplicationContext(),
					"Please try to NFC TAG.", Toast.LENGTH_LONG).show();
			finish();
		} else {
			Log.e("", "k_main isRun ");
		}

		// A launch from a notification with isRun false shows and then closes a
		// MainPlayerNotification before the same toast and finish.
		if (isFCM) {
			if (!isRun) {
				MainPlayerNotification pnoti = new MainPlayerNotification(this);
				pnoti.showNotification();
				pnoti.closeNotification();

				Toast.makeText(getApplicationContext(),
						"Please try to NFC TAG.", Toast.LENGTH_LONG).show();
				finish();
			}
		}

		// The flag is only read here, so the offer to download appears on each onCreate until a
		// successful download clears it.
		boolean addContentCheck = getUpdateCheck(APPID);
		if (addContentCheck) {
			addContent(APPID);
		}

		init();

		// The tab string holds one chunk per language separated by ':', each chunk holding four
		// labels separated by '|'; for "A|B|C|D:E|F|G|H" and select_language 1, the labels become
		// E, F, G, H.
		main_menu = appLoader.getAppTabColor().split(":");
		Cmain_menu = main_menu[select_language].split("\\|");

		k_main_bookmark_txt.setText(Cmain_menu[0]);
		k_main_bookview_txt.setText(Cmain_menu[1]);
		k_main_bookinfo_txt.setText(Cmain_menu[2]);
		k_main_photo_txt.setText(Cmain_menu[3]);

	}

	private void clearData() {

		listCount = 0;

	}

	/**
	 * Placeholders only; onCreate and onNewIntent replace both arrays with the split results.
	 */
	String[] main_menu = new String[3];
	String[] Cmain_menu = new String[4];

	/**
	 * Resets the list counter, then builds the song list and player before setAppColor.
	 */
	public void init() {
		clearData();

		setCP3Song();

		setAppColor();
	}

	private boolean getUpdateCheck(String appid) {
		SharedPreferences setting = getSharedPreferences("NewSMCKihnoZenteno",
				MODE_PRIVATE);
		// Defaults to false, so an app with no saved flag never gets the download prompt.
		boolean isNewContents = setting.getBoolean(appid + "_ADDCONTENT", false);
		return isNewContents;
	}

	/**
	 * "Yes" starts the detail fetch; "No" leaves the flag set, so the question comes back on the
	 * next onCreate.
	 */
	private void addContent(final String APPID) {

		new AlertDialog.Builder(this)
				.setTitle("Notice")
				.setMessage("New content has been added.\nDo you want to download Contents?")
				.setCancelable(false)
				.setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								getAPPADDInformation(APPID);
							}
						})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create().show();

	}

	/**
	 * Registered lazily on the first songPlay and unregistered in onDestroy; PLAY toggles play and
	 * pause, NEXT advances the index and lets playNextSong wrap it.
	 */
	private void setReciver() {
		playerReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals("mainPlayer")) {
					int notibtn = intent.getIntExtra("notibtn", 0);
					Log.d("playerReceiver", "click");
					if (notibtn == k_MainPlayerNotification.PLAY) {
						songPlay();
					} else if (notibtn == k_MainPlayerNotification.NEXT) {
						playSongIdx++;
						playNextSong();
					}
				}
			}
		};

		IntentFilter f = new IntentFilter();
		f.addAction("mainPlayer");
		registerReceiver(playerReceiver, f);
	}

	/**
	 * Loads the song list, wires the list view and, only when songs exist, creates the player,
	 * listens for incoming calls and opens the first playable file.
	 */
	private void setCP3Song() {
		DbAdapter db = new DbAdapter(this);
		db.open();
		db.begin();
		songlist = db.getSongDataType(APPID, "background", null);
		db.close();

		k_main_listview = (ListView) findViewById(R.id.k_main_listview);

		// Choosing a row hides the list, rebuilds the player with the chosen file and plays it;
		// the index is kept so later completions continue from that song.
		k_main_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				k_main_listview.setVisibility(View.GONE);
				k_main_songlist.setBackgroundDrawable(null);

				playSongIdx = position;
				currentPosID = songlist.get(position).getCp3id();
				k_main_title_name.setText(songlist.get(position).getTitle());
				m_cpFile.Stop();
				m_cpFile.DestroyCP3File();
				m_cpFile.InitialCP3File();
				m_cpFile.OpenFile(songlist.get(position).getSongUri(), false);
				songPlay();

			}

		});

		k_adapter = new k_main_adapter(this, R.layout.k_main_row, songlist);
		k_main_listview.setAdapter(k_adapter);

		// With no songs, no new CP3File is created and the player area gets no click listener.
		if (songlist != null && songlist.size() > 0) {
			m_cpFile = new CP3File(this);
			m_cpFile.SetHandler(playerHandler);

			telephonyManage = (TelephonyManager) this
					.getSystemService(Context.TELEPHONY_SERVICE);
			phoneStateListener = new PhoneStateListener() {
				@Override
				public void onCallStateChanged(int state,
						String incomingNumber) {
					// 전화가 오는 벨이 울릴때
					if (state == TelephonyManager.CALL_STATE_RINGING) {
						// Saves the position before pausing so songPlay can resume from the same
						// point.
						velleNexCrrPos = m_cpFile
								.GetPosion_StreamManaged_CP3File();
						m_cpFile.Pause_CP3File();
						mainPlayerImg.setImageResource(R.drawable.k_main_play);
					}
					super.onCallStateChanged(state, incomingNumber);
				}
			};
			telephonyManage.listen(phoneStateListener,
					PhoneStateListener.LISTEN_CALL_STATE);

			// Drops songs whose file is missing on disk or flagged as absent; i is decremented so
			// the entry that shifted into slot i is checked too, e.g. removing index 1 of 4
			// re-checks the old index 2 at index 1.
			for (int i = 0; i < songlist.size(); i++) {
				if (!new File(songlist.get(i).getSongUri()).exists()
						|| !songlist.get(i).getFileExists()) {
					songlist.remove(i);
					i--;
				}
			}
			// When every file is missing, the method returns with the player created but no file
			// opened and no player click listener set.
			if (songlist.isEmpty()) {
				return;
			}
			// On first creation playSongIdx is 0, so the first remaining song is opened, and the
			// title shows index 0 to match it.
			m_cpFile.OpenFile(songlist.get(playSongIdx).getSongUri(), false);

			currentPosID = songlist.get(playSongIdx).getCp3id();
			k_main_title_name.setText(songlist.get(0).getTitle());
			new_main_player.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					songPlay();
				}
			});
		}

	}

	/**
	 * Starts the file download only when there are images to fetch; with no images it clears
	 * isDownLoad and does nothing else, even if songs were listed.
	 */
	private void dataListDownLoad(final AppInformationData appInfo,
			final ArrayList<AppArtistImageData> imageList,
			final ArrayList<AppSongData> songList) {
		isDownLoad = true;
		if (imageList != null && imageList.size() > 0) {
			afd = new AppDataFileDownLoad(this, appInfo, imageList, songList) {

				@Override
				protected void onProgressUpdate(Object... values) {
					// Progress values take three forms: a Boolean is the final result (true for
					// success), three Strings are current item, total and title for the message,
					// and two Integers set the progress bar.
					if (values[0] instanceof Boolean) {
						if (cancelDialog != null && cancelDialog.isShowing()) {
							cancelDialog.dismiss();
							cancelDialog = null;
						}
						if (imageDownloadDialog != null
								&& imageDownloadDialog.isShowing()) {
							imageDownloadDialog.dismissManually();
							imageDownloadDialog = null;
						}

						// Success clears the add-content flag and asks for a restart, finishing
						// this screen when the dialog is dismissed.
						if ((Boolean) values[0]) {
							setAddContentsFlag(false, APPID);
							new AlertDialog.Builder(k_main.this)
									.setTitle("Notice")
									.setMessage(
											"Download Complete.\nPlease restart this application")
									.setCancelable(false)
									.setNegativeButton("OK",
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													dialog.dismiss();
													k_main.this.finish();
												}
											}).create().show();
						} else {
							// On failure the flag stays set, so the download is offered again on
							// the next start.
							new AlertDialog.Builder(k_main.this)
									.setTitle("Notice")
									.setMessage(
											"An error occurred while downloading the resource file.\nPlease try again after the application exits.")
									.setCancelable(false)
									.setNegativeButton("OK",
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													dialog.dismiss();
													k_main.this.finish();
												}
											}).create().show();
						}
					} else if (values[0] instanceof String) {
						String cId = (String) values[0];
						String tCount = (String) values[1];
						String title = (String) values[2];

						imageDownloadDialog.setMessage(title
								+ " Downloading...\n" + cId + "/" + tCount);
					} else if (values[0] instanceof Integer) {
						int cId = (Integer) values[0];
						int tCount = (Integer) values[1];
						imageDownloadDialog.setMax(tCount);
						imageDownloadDialog.setProgress(cId);
					}
				}

				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					imageDownloadDialog = new DownloadProgressDialog(
							k_main.this);
					imageDownloadDialog.setTitle("Kihno Album Update");
					imageDownloadDialog.setMessage("Resource Check...\n");
					imageDownloadDialog
							.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
					imageDownloadDialog.setCancelable(false);
					// The dialog's Cancel button opens a confirmation; only its "Ok" closes the
					// progress dialog and asks the task to stop through donwloadCancel.
					imageDownloadDialog.setButton(
							ProgressDialog.BUTTON_NEUTRAL, "Cancel",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									cancelDialog = new AlertDialog.Builder(
											k_main.this)
											.setTitle("Notice")
											.setMessage(
													"Do you want to cancel the download?")
											.setCancelable(false)
											.setPositiveButton(
													"Ok",
													new DialogInterface.OnClickListener() {

														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
															dialog.dismiss();
															imageDownloadDialog
																	.dismissManually();
															afd.donwloadCancel();
														}
													})
											.setNegativeButton(
													"Cancel",
													new DialogInterface.OnClickListener() {

														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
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
					// Closes whichever of the two dialogs is still open and drops the references;
					// onCancelled does the same for a cancelled task.
					super.onPostExecute(result);
					if (cancelDialog != null && cancelDialog.isShowing()) {
						cancelDialog.dismiss();
						cancelDialog = null;
					}
					if (imageDownloadDialog != null
							&& imageDownloadDialog.isShowing()) {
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
					if (imageDownloadDialog != null
							&& imageDownloadDialog.isShowing()) {
						imageDownloadDialog.dismissManually();
						imageDownloadDialog = null;
					}
				}
			};
			// The task receives the tag id and the persistent device id from getID.
			afd.execute(cardTAGID, getID());
		} else {
			isDownLoad = false;
		}
	}

	/**
	 * Starts from fresh image and song lists, which the detail task fills through progress updates
	 * before they are handed to dataListDownLoad.
	 */
	private void getAPPADDInformation(String appId) {
		isDownLoad = true;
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
		new AppAddDetailAsync(this) {
			@Override
			protected void onProgressUpdate(Object... values) {
				// The Boolean is read as the end signal, so the app info, songs and image list
				// need to be published before it for dataListDownLoad to see them.
				if (values[0] instanceof Boolean) {
					if ((Boolean) values[0]) {
						Log.i("", "return true");
						dataListDownLoad(appInfoData, imageList, songDataList);
					} else {
						k_main.this.isDownLoad = false;
						new AlertDialog.Builder(k_main.this)
								.setTitle("Notice")
								.setMessage("Please check your network connection.")
								.setNegativeButton("OK",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
											}
										}).create().show();
						Log.i("", "return false");
					}
				} else if (values[0] instanceof AppInformationData) {
					// Stored in the static appInfoData, which dataListDownLoad receives once the
					// Boolean true arrives.
					appInfoData = (AppInformationData) values[0];
				} else if (values[0] instanceof AppSongData) {
					AppSongData ad = (AppSongData) values[0];
					songDataList.add(ad);
				} else if (values[0] instanceof ArrayList) {
					imageList.addAll((ArrayList<AppArtistImageData>) values[0]);
				}
			}
		}.execute(appId);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// While a download is running, any new launch only shows a wait dialog and returns before
		// super.onNewIntent.
		boolean isFCM = intent.getBooleanExtra("fromNOTI", false);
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
		} else {
			if (isFCM) {

				Log.e("", "dvdmain fromNOTI");
				if (!isRun) {
					Log.e("", "k_main !!!!isRun ");
					MainPlayerNotification pnoti = new MainPlayerNotification(
							this);
					pnoti.showNotification();
					pnoti.closeNotification();

					Toast.makeText(getApplicationContext(),
							"Please try to NFC TAG.", Toast.LENGTH_LONG).show();
					finish();
				}else{
					Log.e("", "k_main isRun ");
				}
			} else {
				if (!isRun) {
					Toast.makeText(getApplicationContext(),
							"Please try to NFC TAG.", Toast.LENGTH_LONG).show();
					finish();
				} else {
					// Reloads every static URI, color and image list for the APPID in the new
					// intent, then redraws the background and tab labels with the current
					// select_language.
					APPID = intent.getStringExtra("APPID");

					appLoader = new AppArtistInformationLoader(this, APPID);
					appImageLoader = new ImageLoader(this, false);
					appColor = appLoader.getAppColor();
					Log.e("", "::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::" + appColor);
					appColorType = appLoader.getAppColorType();
					appBGURI = appLoader.getAppBG().imageURI;
					appBGURI2 = appLoader.getAppBG2().imageURI;
					appBGURI3 = appLoader.getImage(6).get(select_language).imageURI;
					appBGURI4 = appLoader.getImage(7).get(0).imageURI;
					appPlayerBGURI = appLoader.getAppPlayerBG().imageURI;
					appPlayerCDURI = appLoader.getAppPlayerCD().imageURI;
					appMainColor = appLoader.getAppMainBGColor();
					appMainImgURI = appLoader.getAppMainImg().imageURI;
					appInfoImgURI = appLoader.getAppInfoImg().imageURI;
					appIconImgURI = appLoader.getAppIconImg().imageURI;
					appIcon2ImgURI = appLoader.getAppIcon2Img().imageURI;
					appIcon2URI = appLoader.getAppIcon2Img().youtubeLink;
					appDetailColor = appLoader.getAppDetailColor();
					appTabColor = appLoader.getAppTabColor();
					imageData = appLoader.getImage(8);
					bgimg = new AppArtistInformationLoader(this, APPID).getImage(6);
					fullimg = new AppArtistInformationLoader(this, APPID).getImage(7);
					appImageLoader.DisplayImage(imageData.get(select_language).imageURI,
							k_main_bg);
					// Same ':' then '|' split as in onCreate, applied to the newly loaded tab
					// string.
					main_menu = appTabColor.split(":");
					Cmain_menu = main_menu[select_language].split("\\|");
					k_main_bookmark_txt.setText(Cmain_menu[0]);
					k_main_bookview_txt.setText(Cmain_menu[1]);
					k_main_bookinfo_txt.setText(Cmain_menu[2]);
					k_main_photo_txt.setText(Cmain_menu[3]);
					setAppColor();
				}
			}
		}

		super.onNewIntent(intent);
	}

	/**
	 * Closes the screen directly; onDestroy then stops the player and removes the notification,
	 * receiver and call listener.
	 */
	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Detaches the handler before stopping so no further player messages are delivered, then
		// releases and drops the static player.
		appImageLoader.clearCache();
		if (m_cpFile != null) {
			m_cpFile.SetHandler(null);
			m_cpFile.Stop();
			m_cpFile.Release();
			m_cpFile.DestroyCP3File();
			m_cpFile = null;
		}
		if (playerNoti != null) {
			Log.d("playerNoti", "close");
			playerNoti.closeNotification();
			playerNoti = null;
		} else {
			Log.d("playerNoti", "playerNoti is null");
		}
		if (phoneStateListener != null && telephonyManage != null) {
			// Passing 0 as the events stops the call-state listener registered in setCP3Song.
			telephonyManage.listen(phoneStateListener, 0);
		}
		if (playerReceiver != null) {
			Log.d("", "unregisterReceiver : playerReceiver");
			unregisterReceiver(playerReceiver);
		}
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

		// Shows the play icon on each resume, whatever state the player is in.
		mainPlayerImg.setImageResource(R.drawable.k_main_play);

		// APPID is static, so when it is null the id is taken from the loader that onCreate or
		// onNewIntent built.
		if (APPID == null) {
			APPID = appLoader.getAppID();
		}

		DbAdapter db = new DbAdapter(k_main.this);
		db.open();
		db.begin();
		songlist = db.getSongDataType(APPID, "background", null);
		db.close();

		// Finds the reloaded index of the song in currentPosID, e.g. a match at the third row sets
		// playSongIdx to 2, and removes rows whose files are missing with the same i-- step as
		// setCP3Song.
		for (int i = 0; i < songlist.size(); i++) {
			if (currentPosID != null && currentPosID.equalsIgnoreCase(songlist.get(i).getCp3id())) {
				playSongIdx = i;
			}
			if (!new File(songlist.get(i).getSongUri()).exists()
					|| !songlist.get(i).getFileExists()) {
				songlist.remove(i);
				i--;
			}
		}
	}

	/**
	 * Toggles play and pause; the first call creates the notification and, if needed, the
	 * broadcast receiver.
	 */
	private void songPlay() {
		if (playerNoti == null) {
			if (playerReceiver == null) {
				setReciver();
			}
			playerNoti = new k_MainPlayerNotification(this);
			playerNoti.showNotification();
		}
		if (!m_cpFile.IsPlay()) {
			Log.i("play", "play");
			// Seeks to the saved position, which is 0 after a completion and the paused point
			// after a pause or call.
			m_cpFile.SetPosion_StreamManaged_CP3File(velleNexCrrPos);

			// If Play fails, an error dialog is shown and both play icons stay unchanged.
			if (!m_cpFile.Play()) {
				new AlertDialog.Builder(k_main.this).setTitle("Error")
						.setMessage("Failed to play.")
						.setNegativeButton("Okay", null).show();
				return;
			}
			mainPlayerImg.setImageResource(R.drawable.k_main_stop);
			playerNoti.setPlayButtonImage(R.drawable.main_player_pause_img);
			playerNoti.setTitle(songlist.get(playSongIdx).getTitle());
		} else {
			Log.i("play", "pause");
			// Saves the position before pausing so the next play resumes there.
			velleNexCrrPos = m_cpFile.GetPosion_StreamManaged_CP3File();

			m_cpFile.Pause_CP3File();
			mainPlayerImg.setImageResource(R.drawable.k_main_play);
			if (playerNoti != null) {
				playerNoti.setPlayButtonImage(R.drawable.main_player_play_img);
			}
		}
	}

	private void playNextSong() {
		// The index wraps to the first song once it passes the end. With 4 songs, index 4 becomes
		// 0. The bound is the size of the list without the songs whose files are missing.
		if (playSongIdx >= songlist.size()) {
			playSongIdx = 0;
		}
		// The player is stopped, destroyed and re-initialised before each new file is opened, as
		// in the list click handler.
		m_cpFile.Stop();
		m_cpFile.DestroyCP3File();
		m_cpFile.InitialCP3File();
		m_cpFile.OpenFile(songlist.get(playSongIdx).getSongUri(), false);
		currentPosID = songlist.get(playSongIdx).getCp3id();

		k_main_title_name.setText(songlist.get(playSongIdx).getTitle());
		songPlay();
	}

	/**
	 * Image group 8, one background per language; filled in onCreate and onNewIntent and indexed
	 * by select_language.
	 */
	ArrayList<AppArtistImageData> imageData;

	@Override
	public void onClick(View view) {
		// An editor is opened for every click, but only the three language cases put a value; the
		// commit at the end runs each time.
		SharedPreferences setting = getSharedPreferences("NewSMCKihnoZenteno",
				MODE_PRIVATE);
		SharedPreferences.Editor editor = setting.edit();

		switch (view.getId()) {
		case R.id.k_main_bookmark: {

			Intent bookmark = new Intent(k_main.this, k_bookmark.class);
			startActivity(bookmark);
			break;
		}
		case R.id.k_main_bookmark2: {

			Intent bookmark = new Intent(k_main.this, k_bookmark.class);
			startActivity(bookmark);
			break;
		}
		case R.id.k_main_bookview: {
			Intent bookview = new Intent(k_main.this, k_bookview.class);
			startActivity(bookview);
			break;
		}
		case R.id.k_main_bookview2: {
			Intent bookview = new Intent(k_main.this, k_bookview.class);
			startActivity(bookview);
			break;
		}
		case R.id.k_main_bookinfo: {
			Intent bookview = new Intent(k_main.this, k_bookinfo.class);
			bookview.putExtra("APPID", APPID);
			startActivity(bookview);
			break;
		}
		case R.id.k_main_bookinfo2: {
			Intent bookview = new Intent(k_main.this, k_bookinfo.class);
			bookview.putExtra("APPID", APPID);
			startActivity(bookview);
			break;
		}
		case R.id.k_main_bookphoto: {
			Intent bookphoto = new Intent(k_main.this, k_bookphoto.class);
			startActivity(bookphoto);
			break;
		}
		case R.id.k_main_bookphoto2: {
			Intent bookphoto = new Intent(k_main.this, k_bookphoto.class);
			startActivity(bookphoto);
			break;
		}
		case R.id.k_main_title: {
			// song_bg tracks whether the song list is open; each title tap flips it and toggles
			// the list and its rounded background.
			if (!song_bg) {
				k_main_listview.setVisibility(View.VISIBLE);
				k_main_songlist.setBackgroundResource(R.drawable.k_round3);
				song_bg = true;
			} else {
				k_main_listview.setVisibility(View.GONE);
				k_main_songlist.setBackgroundDrawable(null);
				song_bg = false;
			}
			break;
		}
		case R.id.k_main_playrt_mode: {
			// Clears any bitmap so the mode icon set as background is shown.
			k_main_playrt_mode_img.setImageBitmap(null);
			k_main_playrt_mode_img.setScaleType(ImageView.ScaleType.FIT_CENTER);
			if (repeatType_img == 1) {
				k_main_playrt_mode_img
						.setBackgroundResource(R.drawable.k_main_player_one);
				repeatType = 1;
				repeatType_img = 2;
				Log.d("@@@@@@@@@@@@@@@", "===================="
						+ repeatType_img);
				Log.d("@@@@@@@@@@@@@@@", "====================2======"
						+ repeatType);
			} else if (repeatType_img == 2) {
				k_main_playrt_mode_img
						.setBackgroundResource(R.drawable.k_main_player_random);
				repeatType = 2;
				repeatType_img = 3;
				Log.d("@@@@@@@@@@@@@@@", "===================="
						+ repeatType_img);
				Log.d("@@@@@@@@@@@@@@@", "====================2======"
						+ repeatType);
			} else if (repeatType_img == 3) {
				k_main_playrt_mode_img
						.setBackgroundResource(R.drawable.k_main_player_all);
				repeatType = 0;
				repeatType_img = 1;
				Log.d("@@@@@@@@@@@@@@@", "===================="
						+ repeatType_img);
				Log.d("@@@@@@@@@@@@@@@", "====================2======"
						+ repeatType);
			}
			break;
		}
		// The two language panels swap visibility: this closes the choices and shows the collapsed
		// bar, and the next case does the reverse.
		case R.id.k_main_language_bg_sub_1: {
			k_main_language_bg_sub.setVisibility(View.GONE);
			k_main_language_bg.setVisibility(View.VISIBLE);
			break;
		}
		case R.id.k_main_language_bg: {
			k_main_language_bg_sub.setVisibility(View.VISIBLE);
			k_main_language_bg.setVisibility(View.GONE);
			break;
		}
		// Picking a language updates the background image, appBGURI3, the four tab labels and both
		// flag icons, and saves the index under "<APPID>_language"; the English and Japanese cases
		// do the same with 1 and 2.
		case R.id.language_kor: {
			select_language = 0;
			k_main_language_bg_sub.setVisibility(View.GONE);
			k_main_language_bg.setVisibility(View.VISIBLE);
			appImageLoader.clearCache();
			appImageLoader.DisplayImage(
					imageData.get(select_language).imageURI, k_main_bg);

			appBGURI3 = bgimg.get(select_language).imageURI;

			Cmain_menu = main_menu[select_language].split("\\|");

			k_main_bookmark_txt.setText(Cmain_menu[0]);
			k_main_bookview_txt.setText(Cmain_menu[1]);
			k_main_bookinfo_txt.setText(Cmain_menu[2]);
			k_main_photo_txt.setText(Cmain_menu[3]);

			country_img_main
			.setBackgroundResource(R.drawable.k_main_language_kor_g);

			country_img_sub
			.setBackgroundResource(R.drawable.k_main_language_kor_g);
			
			editor.putInt(APPID + "_language", 0);
			break;
		}
		case R.id.language_eng: {
			select_language = 1;
			k_main_language_bg_sub.setVisibility(View.GONE);
			k_main_language_bg.setVisibility(View.VISIBLE);
			appImageLoader.clearCache();
			appImageLoader.DisplayImage(
					imageData.get(select_language).imageURI, k_main_bg);

			appBGURI3 = bgimg.get(select_language).imageURI;

			Cmain_menu = main_menu[select_language].split("\\|");

			k_main_bookmark_txt.setText(Cmain_menu[0]);
			k_main_bookview_txt.setText(Cmain_menu[1]);
			k_main_bookinfo_txt.setText(Cmain_menu[2]);
			k_main_photo_txt.setText(Cmain_menu[3]);

			country_img_main
			.setBackgroundResource(R.drawable.k_main_language_eng_g);
			country_img_sub
			.setBackgroundResource(R.drawable.k_main_language_eng_g);
			editor.putInt(APPID + "_language", 1);
			break;
		}
		case R.id.language_jpn: {
			select_language = 2;
			k_main_language_bg_sub.setVisibility(View.GONE);
			k_main_language_bg.setVisibility(View.VISIBLE);
			appImageLoader.clearCache();
			appImageLoader.DisplayImage(
					imageData.get(select_language).imageURI, k_main_bg);

			appBGURI3 = bgimg.get(select_language).imageURI;

			Cmain_menu = main_menu[select_language].split("\\|");

			k_main_bookmark_txt.setText(Cmain_menu[0]);
			k_main_bookview_txt.setText(Cmain_menu[1]);
			k_main_bookinfo_txt.setText(Cmain_menu[2]);
			k_main_photo_txt.setText(Cmain_menu[3]);

			country_img_main
			.setBackgroundResource(R.drawable.k_main_language_jpn_g);
			country_img_sub
			.setBackgroundResource(R.drawable.k_main_language_jpn_g);
			editor.putInt(APPID + "_language", 2);
			break;
		}
		default:
			break;
		}
		editor.commit();
	}

	/**
	 * Returns a random UUID created on the first call and kept under "UID", so later calls return
	 * the same id.
	 */
	private String getID() {
		SharedPreferences pref = getSharedPreferences("NewSMCKihnoZenteno",
				MODE_PRIVATE);
		String id = pref.getString("UID", "");
		if (id.equalsIgnoreCase("")) {
			id = UUID.randomUUID().toString();
			SharedPreferences.Editor editor = pref.edit();
			editor.putString("UID", id);
			editor.commit();
		}

		return id;
	}

	private void setAppColor() {
		appLoader.getAppColor();
	}

	/**
	 * For a non-empty tag, stores the four strings the lookup returns under keys built from the
	 * tag and device id, e.g. tag "T1" and id "U" give "T1U-appID", plus a "<id><appID>-use" flag
	 * set to true.
	 */
	private void checkTAGID() {
		if (cardTAGID != null && !cardTAGID.equals("")) {
			new TagCheckAsync() {
				@Override
				protected void onProgressUpdate(Object... values) {
					super.onProgressUpdate(values);
					if (values[0] instanceof String) {
						Log.d("", "online save");
						String tag_appID = (String) values[0];
						String tag_artistNM = (String) values[1];
						String tag_albumVersion = (String) values[2];
						String tag_serialnum = (String) values[3];
						SharedPreferences setting = getSharedPreferences(
								"NewSMCKihnoZenteno", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = setting.edit();
						editor.putBoolean(getID() + tag_appID + "-use", true);
						editor.putString(cardTAGID + getID() + "-appID",
								tag_appID);
						editor.putString(cardTAGID + getID() + "-artistNM",
								tag_artistNM);
						editor.putString(cardTAGID + getID()
								+ "-album_version", tag_albumVersion);
						editor.putString(cardTAGID + getID() + "-serialnum",
								tag_serialnum);
						editor.commit();
					}
				}
			}.execute(cardTAGID, getID());
		} else {
			Log.d("", "online don't save");
		}
	}

	/**
	 * Written with false after a successful download, which stops the add-content prompt in
	 * onCreate.
	 */
	private void setAddContentsFlag(boolean addContentFlag, String APPID) {
		SharedPreferences setting = getSharedPreferences("NewSMCKihnoZenteno",
				MODE_PRIVATE);
		SharedPreferences.Editor editor = setting.edit();
		editor.putBoolean(APPID + "_ADDCONTENT", addContentFlag);
		editor.commit();
	}

	boolean song_bg = false;
	boolean language_bg = false;

	/**
	 * Static and holding the activity only through a WeakReference, so the player's handler does
	 * not keep the activity object alive by itself.
	 */
	static class playerInnerHandler extends Handler {
		WeakReference<k_main> weakRefPH;

		playerInnerHandler(k_main playerHandler2) {
			weakRefPH = new WeakReference<k_main>(playerHandler2);
		}

		@Override
		public void handleMessage(Message msg) {
			k_main pA = weakRefPH.get();
			switch (msg.what) {
			case CP3File.MSG_PLAYBACK_COMPLETED:
				// The saved position is reset so the next song starts from the beginning. songPlay
				// seeks to velleNexCrrPos before playing.
				pA.velleNexCrrPos = 0;
				// Mode 0 moves to the next song, mode 1 reopens the same index, and mode 2 picks a
				// random index, e.g. rand 0.73 with 5 songs gives (int) 3.65 = 3.
				if (pA.repeatType == 0) {
					pA.playSongIdx++;
					pA.playNextSong();
				} else if (pA.repeatType == 1) {
					pA.playSongIdx = pA.playSongIdx;
					pA.playNextSong();
				} else if (pA.repeatType == 2) {
					double rand = Math.random();
					pA.playSongIdx = (int) (rand * pA.songlist.size());
					pA.playNextSong();
				}
				break;
			}

		}
	}

}
