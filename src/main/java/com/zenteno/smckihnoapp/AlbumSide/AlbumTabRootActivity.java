/*
 * Runs an album screen with three tabs (main, song and enjoy), whose tab bar swaps fragments in
 * one container and takes its theme from values loaded for the APPID in the launching intent.
 * Startup begins a tag lookup whose result is saved to preferences and a background content check.
 * It then copies theme colors and image URIs into fields, and builds the tabs only while the
 * static isRun flag is set; otherwise it shows a toast and finishes. The content check writes a
 * per-app "<APPID>_ADDCONTENT" preference. When that flag is set at startup, the user is offered a
 * download that chains a detail fetch into a file download with a progress dialog. A later intent
 * is refused while a download runs, finishes the activity when no session is active, or reloads
 * the theme and resets the tabs for the new APPID.
 */
package com.zenteno.smckihnoapp.AlbumSide;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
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

public class AlbumTabRootActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Session gate read by onCreate and onNewIntent: while it is false, both show the NFC toast
     * and finish instead of showing content. onBackPressed clears it when the user confirms exit.
     */
    public static boolean isRun = false;
    public static boolean isHome = false;
    /**
     * Cleared in onActivityResult when a request made with MOVE returns; here it and isHome are
     * only logged in onPause and onResume.
     */
    public static boolean isMove = false;
    /**
     * Set true at the start of every onCreate, even when the activity then finishes for lack of a
     * session.
     */
    public static boolean isAlreadyRun = false;
    /**
     * Request codes compared in onActivityResult: a result for MOVE clears isMove, while one for
     * allClose only leads to logging.
     */
    public static int allClose = 6969;
    public static int MOVE = 1747;
    /**
     * The theme values are static, so they can be read without a reference to the activity.
     * onCreate and onNewIntent overwrite them from the loader, so they follow the most recently
     * loaded APPID.
     */
    public static String appType;
    public static String mrView;
    public static String appColor;
    public static int appColorType = 0;
    public static String appMainColor;
    public static String appTabColor;
    public static String appDetailColor;
    public String appPlayerBGURI, appPlayerCDURI, appBGURI, appBGURI2, appBGURI3, appBGURI4;
    /**
     * Starts empty but is overwritten from the launch intent, where a missing extra gives null;
     * checkTAGID treats null and empty alike and skips the lookup.
     */
    public static String cardTAGID = "";
    /**
     * Created in onCreate before the session gate, so onDestroy can clear its cache even when
     * onCreate ended early.
     */
    public ImageLoader appImageLoader;
    public AppArtistInformationLoader appLoader;
    SquareImageButton homeBtn;
    ImageButton songBtn, enjoyBtn;
    LinearLayout mainBottomLayout;
    /**
     * Both dialogs are set to null by the download callbacks once dismissed, and every dismissal
     * path checks for null first, so a second end signal does nothing to them.
     */
    DownloadProgressDialog imageDownloadDialog;
    AlertDialog cancelDialog;
    /**
     * Holds the details from whichever request last published an AppInformationData; the download
     * path and the color checks in getAppInfo both read it.
     */
    AppInformationData appInfoData;
    /**
     * Filled by getAPPADDInformation and handed to dataListDownLoad; getAppInfo only clears these
     * fields and works on its own local lists.
     */
    ArrayList<AppArtistImageData> imageList;
    ArrayList<AppSongData> songDataList;
    /**
     * Kept in a field so the cancel confirmation in the progress dialog can stop the running
     * download.
     */
    AppDataFileDownLoad afd;
    int endFlag = 463828;
    /**
     * Index of the tab on screen. getFragment updates it whenever it builds a fragment for a known
     * index, and onClick and onBackPressed decide from it.
     */
    int fragmentPos = 0;
    /**
     * Only null-checked before use; when it is null, enabling and disabling foreground dispatch do
     * nothing.
     */
    private NfcAdapter mAdapter;
    private boolean mInWriteMode;
    public static String APPID;
    /**
     * Constant ints, so they can serve as case labels in getFragment's switch; moveFragment,
     * onClick and onBackPressed compare against the same values.
     */
    final int AlbumMainPOS = 0;
    final int AlbumSongPOS = 1;
    final int AlbumEnjoyPOS = 2;

    /**
     * Set when a download starts; while it is true, onNewIntent shows a wait notice and ignores
     * the new intent.
     */
    boolean isDownLoad = false;
    String topic_list = "";
    String shared_deviceid = "";
    String token = "";


    /**
     * The views are looked up only after the isRun gate, so nothing here touches a view when the
     * activity finishes early. The tag lookup, FCM update, content check and theme loading all run
     * before the gate, so they happen on every launch.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.album_tab);
        Log.i("", "AlbumTabRootActivity onCreate");
        isAlreadyRun = true;

        // True marks a launch from the player notification; it only changes behavior when no
        // session is running.
        boolean is = getIntent().getBooleanExtra("fromNOTI", false);
        APPID = getIntent().getStringExtra("APPID");
        cardTAGID = getIntent().getStringExtra("cardTAGID");
        Log.i("","APPID : "+APPID);

        Mqtt_Util.FCM_update(getApplicationContext(), APPID,cardTAGID);


        checkTAGID();
        getAppInfo(APPID);

        appLoader = new AppArtistInformationLoader(this, APPID);
        appImageLoader = new ImageLoader(this, false);

        // Each getter result comes from the loader built just above for APPID. getAppBG() and the
        // other image getters are dereferenced directly, so they must return an object even when
        // no image is stored.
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


        // finish() does not return from onCreate, so onCreate returns by itself after the
        // notification check below when no tag session is running.
        if (!isRun) {
            Toast.makeText(getApplicationContext(), "Please try to NFC TAG.", Toast.LENGTH_LONG).show();
            finish();
        } else {
            Log.e("", "AlbumTabRootActivity isRun ");
        }

        // With no session, the notification is shown and immediately closed before finishing,
        // along with the same NFC toast.
        if (is) {
            Log.e("", "AlbumTabRootActivity fromNOTI");
            if (!isRun) {
                Log.e("", "AlbumTabRootActivity !!!!isRun ");
                MainPlayerNotification mainPlayerNotification = new MainPlayerNotification(AlbumTabRootActivity.this);
                mainPlayerNotification.showNotification();
                mainPlayerNotification.closeNotification();
                Toast.makeText(getApplicationContext(), "Please try to NFC TAG.", Toast.LENGTH_LONG).show();
                finish();
            } else {

                Log.e("", "AlbumTabRootActivity isRun ");
            }
        }


        if (!isRun) {
            return;
        }

        // moveFragment, setAppColor and onNewIntent all use these fields, so they rely on this
        // point having been reached.
        homeBtn = (SquareImageButton) findViewById(R.id.tab_home_btn);
        songBtn = (ImageButton) findViewById(R.id.tab_song_btn);
        enjoyBtn = (ImageButton) findViewById(R.id.tab_enjoy_btn);
        mainBottomLayout = (LinearLayout) findViewById(R.id.tab_parent);

        homeBtn.setOnClickListener(this);
        songBtn.setOnClickListener(this);
        enjoyBtn.setOnClickListener(this);
        setAppColor();

        // getFragment(0) also sets fragmentPos as a side effect, so the following assignment only
        // restates it.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.tab_root_view, getFragment(0));
        fragmentPos = AlbumMainPOS;
        fragmentTransaction.commit();

        homeBtn.setSelected(true);
        // Reads the flag as stored right now; the content check started in getAppInfo also writes
        // it when its result arrives. For APPID "A1" the key is "A1_ADDCONTENT", defaulting to
        // false.
        if (getUpdateCheck(APPID)) {
            addContent(APPID);
        }
    }

    /**
     * Builds a fresh fragment on every call and records its index in fragmentPos. An unknown index
     * yields null and leaves fragmentPos as it was.
     */
    private Fragment getFragment(int idx) {
        Fragment newFragment;

        switch (idx) {
            case AlbumMainPOS:
                newFragment = new AlbumMain();
                fragmentPos = AlbumMainPOS;
                break;
            case AlbumSongPOS:
                newFragment = new AlbumSong();
                fragmentPos = AlbumSongPOS;
                break;
            case AlbumEnjoyPOS:
                newFragment = new AlbumEnjoy();
                fragmentPos = AlbumEnjoyPOS;
                break;
            default:
                Log.d("", "Unhandle case");
                newFragment = null;
                break;
        }
        return newFragment;
    }

    /**
     * Swaps in a new instance for pos with replace, then marks the matching tab button selected
     * and the other two unselected. A pos other than the three constants changes no button.
     */
    public void moveFragment(int pos) {
        // Create new fragment and transaction
        Fragment newFragment = getFragment(pos);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.tab_root_view, newFragment);

        // Commit the transaction
        transaction.commit();
        if (pos == AlbumSongPOS) {
            homeBtn.setSelected(false);
            enjoyBtn.setSelected(false);
            songBtn.setSelected(true);
        } else if (pos == AlbumEnjoyPOS) {
            homeBtn.setSelected(false);
            songBtn.setSelected(false);
            enjoyBtn.setSelected(true);
        } else if (pos == AlbumMainPOS) {
            songBtn.setSelected(false);
            enjoyBtn.setSelected(false);
            homeBtn.setSelected(true);
        }
    }

    /**
     * Starts the file download only when at least one image entry was collected; with a null or
     * empty image list nothing happens and no dialog appears. The task reports through
     * onProgressUpdate with three payload shapes, told apart by the type of the first value.
     */
    private void dataListDownLoad(final AppInformationData appInfo, final ArrayList<AppArtistImageData> imageList, final ArrayList<AppSongData> songList) {
        if (imageList != null && imageList.size() > 0) {
            isDownLoad = true;
            afd = new AppDataFileDownLoad(AlbumTabRootActivity.this, appInfo, imageList, songList) {
                @Override
                protected void onProgressUpdate(Object... values) {
                    // A Boolean first value marks the end: both dialogs are closed, then true
                    // clears the stored update flag and asks for a restart while false reports the
                    // error. Either OK button finishes the activity.
                    if (values[0] instanceof Boolean) {
                        if (cancelDialog != null && cancelDialog.isShowing()) {
                            cancelDialog.dismiss();
                            cancelDialog = null;
                        }
                        if (imageDownloadDialog != null && imageDownloadDialog.isShowing()) {
                            imageDownloadDialog.dismissManually();
                            imageDownloadDialog = null;
                        }
                        if ((boolean) values[0]) {
                            // Clearing the flag stops onCreate from offering the same download on
                            // the next launch.
                            setAddContentsFlag(false, AlbumTabRootActivity.APPID);
                            AlertDialog.Builder builder = new AlertDialog.Builder(AlbumTabRootActivity.this);
                            builder.setTitle("Notice").setMessage("Download Complete.\nPlease restart this application").setCancelable(false)
                                    .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();

                                            finish();
                                        }
                                    }).create().show();
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(AlbumTabRootActivity.this);
                            builder.setTitle("Notice").setMessage("An error occurred while downloading the resource file.\nPlease try again after the application exits.").setCancelable(false)
                                    .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();

                                            finish();
                                        }
                                    }).create().show();
                        }
                    } else if (values[0] instanceof String) {
                        // Three strings give the count done, the total and a label. For example,
                        // ("3", "10", "Image") shows "Image Downloading..." above "3/10".
                        String status = (String) values[0];
                        String total = (String) values[1];
                        String downloadType = (String) values[2];
                        imageDownloadDialog.setMessage(downloadType + " Downloading...\n" + status + "/" + total);
                    } else if (values[0] instanceof Integer) {
                        // Two ints drive the bar: the max is set before the progress. For example,
                        // (40, 200) shows 40 of 200.
                        int cur = (int) values[0];
                        int max = (int) values[1];
                        imageDownloadDialog.setMax(max);
                        imageDownloadDialog.setProgress(cur);
                    }
                }

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    imageDownloadDialog = new DownloadProgressDialog(AlbumTabRootActivity.this);
                    imageDownloadDialog.setTitle("Kihno Album Update");
                    imageDownloadDialog.setMessage("Resource Check...\n");
                    imageDownloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    imageDownloadDialog.setCancelable(false);
                    imageDownloadDialog.setButton(ProgressDialog.BUTTON_NEUTRAL, "Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            cancelDialog = new AlertDialog.Builder(AlbumTabRootActivity.this)
                                    .setTitle("Notice")
                                    .setMessage("Do you want to cancel the download?")
                                    .setCancelable(false)
                                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // On confirmation the progress dialog is closed and
                                            // afd is asked to stop; the end callbacks then find it
                                            // no longer showing and skip it.
                                            dialog.dismiss();
                                            imageDownloadDialog.dismissManually();
                                            afd.donwloadCancel();
                                        }
                                    })
                                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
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
                protected void onPostExecute(String str) {
                    super.onPostExecute(str);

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

            // The task receives the tag id and this install's persistent id from getID.
            afd.execute(cardTAGID, getID());
        }
    }

    /**
     * Replaces the field lists with fresh empty ones, then fetches details for appid, which arrive
     * piece by piece through onProgressUpdate. The final Boolean relies on the info, songs and
     * images having been published first, because true hands what was collected to
     * dataListDownLoad.
     */
    private void getAPPADDInformation(String appid) {
        if (imageList != null)
            imageList.clear();
        if (songDataList != null)
            songDataList.clear();
        imageList = null;
        songDataList = null;

        imageList = new ArrayList<>();
        songDataList = new ArrayList<>();

        new AppAddDetailAsync(this) {
            @Override
            protected void onProgressUpdate(Object... values) {
                if (values[0] instanceof Boolean) {
                    if ((boolean) values[0]) {
                        Log.i("", "return true");

                        // If no image list arrived before this point, dataListDownLoad receives an
                        // empty list and does nothing.
                        dataListDownLoad(appInfoData, imageList, songDataList);
                    } else {
                        new AlertDialog.Builder(AlbumTabRootActivity.this)
                                .setTitle("Notice")
                                .setMessage("Please check your network connection.")
                                .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).create().show();
                        Log.i("", "return false");
                    }
                } else if (values[0] instanceof AppInformationData) {
                    appInfoData = (AppInformationData) values[0];
                } else if (values[0] instanceof AppSongData) {
                    AppSongData appSongData = (AppSongData) values[0];
                    songDataList.add(appSongData);
                } else if (values[0] instanceof ArrayList) {
                    // The unchecked cast assumes any ArrayList payload holds image entries.
                    imageList.addAll((ArrayList<AppArtistImageData>) values[0]);
                }
            }
        }.execute(appid);
    }

    /**
     * Reads how many image and cp3 entries the local database holds for appid, then requests the
     * current details and compares the two in the callback. Results are gathered into local lists
     * that shadow the fields, so this check only decides the update flag.
     */
    private void getAppInfo(final String appid) {
        DbAdapter dbHelper = new DbAdapter(this);
        dbHelper.open();
        dbHelper.begin();
        int imageCount = dbHelper.getAppImageCount(appid);
        int cp3count = dbHelper.getAppCp3Count(appid);
        // The counts are taken once, before the request, and captured for the comparison below.
        dbHelper.close();
        if (imageList != null)
            imageList.clear();
        if (songDataList != null)
            songDataList.clear();
        imageList = null;
        songDataList = null;

        final ArrayList<AppArtistImageData> imageList = new ArrayList<>();
        final ArrayList<AppSongData> songDataList = new ArrayList<>();
        new AppDetailCheckAsync() {
            @Override
            protected void onProgressUpdate(Object... values) {
                if (values[0] instanceof Boolean) {
                    if ((boolean) values[0]) {
                        Log.i("", "return true");
                        // Clears the flag first so it ends true only if a check below finds
                        // something new; each later check can only set it.
                        setAddContentsFlag(false, appid);
                        appMainColor = appLoader.getAppMainBGColor();
                        appDetailColor = appLoader.getAppDetailColor();
                        appTabColor = appLoader.getAppTabColor();
                        // A color that the server sends but that has no local value also counts as
                        // new content. This reads appInfoData, so an AppInformationData payload
                        // must arrive before the Boolean.
                        if (appMainColor == null && appInfoData.app_main_Color != null && !appInfoData.app_main_Color.equals("")) {
                            setAddContentsFlag(true, appid);
                        }
                        if (appDetailColor == null && appInfoData.app_detail_Color != null && !appInfoData.app_detail_Color.equals("")) {
                            setAddContentsFlag(true, appid);
                        }
                        if (appTabColor == null && appInfoData.app_tab_Color != null && !appInfoData.app_tab_Color.equals("")) {
                            setAddContentsFlag(true, appid);
                        }
                        // The font file is named after albumFont plus ".ttf" in the external files
                        // directory; for example, "Bold" gives "<dir>/Bold.ttf".
                        String appDir = AlbumTabRootActivity.this.getExternalFilesDir(null).getAbsolutePath();
                        File font = new File(appDir,appInfoData.albumFont +".ttf");
                        // Content counts as current only when reported songs are at most the local
                        // cp3 count, reported images are at most the local image count, and the
                        // font file exists; any one failing sets the flag. For example, with 10
                        // local images, 5 cp3 entries and a server report of 12 images and 5
                        // songs, 12 > 10 sets the flag.
                        if (!(songDataList.size() <= cp3count && !(imageList.size() > imageCount) && font.exists())) {
                            setAddContentsFlag(true, appid);
                        }
                    }
                } else if (values[0] instanceof AppSongData) {
                    AppSongData appSongData = (AppSongData) values[0];
                    songDataList.add(appSongData);
                } else if (values[0] instanceof ArrayList) {
                    imageList.addAll((ArrayList<AppArtistImageData>) values[0]);
                } else if (values[0] instanceof AppInformationData) {
                    appInfoData = null;
                    appInfoData = (AppInformationData) values[0];
                }
            }
        }.execute(appid);
    }

    /**
     * Reads "<appid>_ADDCONTENT" from the app preferences; an id never checked gives false.
     */
    private boolean getUpdateCheck(final String appid) {
        SharedPreferences pref = getSharedPreferences("NewSMCKihnoZenteno", 0);
        return pref.getBoolean(appid + "_ADDCONTENT", false);
    }

    /**
     * Yes starts getAPPADDInformation. No only closes the dialog and leaves the stored flag as it
     * is, so the question can return on the next launch.
     */
    private void addContent(final String APPID) {
        AlertDialog.Builder builder = new AlertDialog.Builder(AlbumTabRootActivity.this);
        builder.setTitle("Notice").setMessage("New content has been added.\nDo you want to download Contents?")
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
     * commit writes synchronously, so getUpdateCheck sees the new value as soon as this returns.
     */
    private void setAddContentsFlag(boolean checkUpdate, String appid) {
        SharedPreferences pref = getSharedPreferences("NewSMCKihnoZenteno", 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(appid + "_ADDCONTENT", checkUpdate);
        editor.commit();
    }

    /**
     * Runs the lookup only for a non-null, non-empty tag id. When the task reports a String first
     * value, four strings (app id, artist name, album version, serial number) are saved under keys
     * built from the ids. For example, tag "T", device "D" and app "A" give "DA-use" and
     * "TD-appID".
     */
    private void checkTAGID() {
        if (AlbumTabRootActivity.cardTAGID != null && !AlbumTabRootActivity.cardTAGID.equals("")) {
            new TagCheckAsync() {
                @Override
                protected void onProgressUpdate(Object... values) {
                    super.onProgressUpdate(values);

                    if (values[0] instanceof String) {
                        Log.d("", "online save");
                        String appID = (String) values[0];
                        String artistNM = (String) values[1];
                        String album_version = (String) values[2];
                        String serialnum = (String) values[3];

                        SharedPreferences pref = getSharedPreferences("NewSMCKihnoZenteno", 0);
                        SharedPreferences.Editor editor = pref.edit();
                        // This key joins the device id with the reported app id and not the tag,
                        // so it marks the app as used on this install whichever tag led here.
                        editor.putBoolean(getID() + appID + "-use", true);
                        editor.putString(cardTAGID + getID() + "-appID", appID);
                        editor.putString(cardTAGID + getID() + "-artistNM", artistNM);
                        editor.putString(cardTAGID + getID() + "-album_version", album_version);
                        editor.putString(cardTAGID + getID() + "-serialnum", serialnum);
                        editor.commit();
                    }
                }
            }.execute(cardTAGID, getID());
        } else {
            Log.d("", "online don't save");
        }

    }

    /**
     * Returns a random UUID created on first use and stored under "UID", so later calls on this
     * install return the same value. A stored empty string counts as absent and is replaced.
     */
    private String getID() {
        SharedPreferences sharedPref = getSharedPreferences("NewSMCKihnoZenteno", 0);
        String generatedString = sharedPref.getString("UID", ""); // "" <--- Default value, empty string to start.
        if (generatedString.equalsIgnoreCase("")) {
            generatedString = UUID.randomUUID().toString();
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString("UID", generatedString);
            editor.commit();
        }
        return generatedString;
    }

    /**
     * Rebuilds a fragment only when a different tab is tapped, so tapping the current tab keeps
     * its state.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tab_home_btn:
                if (fragmentPos != AlbumMainPOS)
                    moveFragment(AlbumMainPOS);
                break;
            case R.id.tab_song_btn:
                if (fragmentPos != AlbumSongPOS)
                    moveFragment(AlbumSongPOS);
                break;
            case R.id.tab_enjoy_btn:
                if (fragmentPos != AlbumEnjoyPOS)
                    moveFragment(AlbumEnjoyPOS);
                break;
        }
    }

    /**
     * The loader's color is hex text without the leading '#'; for example, "1A2B3C" becomes
     * "#1A2B3C". Color.parseColor throws IllegalArgumentException for text that is not a valid
     * color, and a null color leaves the background unchanged.
     */
    private void setAppColor() {
        String appBgColor = appLoader.getAppColor();
        if (appBgColor != null)
            mainBottomLayout.setBackgroundColor(Color.parseColor("#" + appBgColor));
    }

    /**
     * From the song or enjoy tab, back returns to the main tab. Only on the main tab does it ask
     * to leave, and Yes clears isRun before finishing, so a later launch without a new session is
     * refused by onCreate.
     */
    @Override
    public void onBackPressed() {
        if (fragmentPos == AlbumSongPOS) {
            moveFragment(AlbumMainPOS);
        } else if (fragmentPos == AlbumEnjoyPOS) {
            moveFragment(AlbumMainPOS);
        } else {
            Log.i("", "AlbumTabRootActivity onBackPressed");
            new AlertDialog.Builder(AlbumTabRootActivity.this).setTitle("Notice").setMessage(getString(R.string.app_exit))
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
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
     * This and the following callbacks up to onUserLeaveHint only add logging to the default
     * behavior.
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

    /**
     * Routes ACTION_TAG_DISCOVERED intents to this activity while it is in front. SINGLE_TOP makes
     * them arrive through onNewIntent instead of creating a new instance, and nothing happens when
     * mAdapter is null.
     */
    private void enableWriteMode() {
        Log.i("", "enableWriteMode");
        mInWriteMode = true;

        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
        IntentFilter[] filters = new IntentFilter[]{new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED),};
        if (null != mAdapter) {
            mAdapter.enableForegroundDispatch(this, pendingIntent, filters, null);
        }
    }

    private void disableWriteMode() {
        Log.i("", "disableWriteMode");
        if (null != mAdapter) {
            mAdapter.disableForegroundDispatch(this);
        }
    }


    /**
     * While a download is flagged, any new intent gets a wait notice and is dropped, returning
     * before super.onNewIntent. Otherwise the same notification and session checks as in onCreate
     * apply, and with a session the theme is reloaded for the new APPID and the screen restarts on
     * the main tab.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        Log.i("", "AlbumTabRootActivity onNewIntent");

        boolean is = intent.getBooleanExtra("fromNOTI", false);
        if (isDownLoad) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setMessage("Please wait until the download is complete.");
            alertDialog.setCancelable(false);

            alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            alertDialog.create().show();
            return;
        }
        if (is) {
            Log.e("", "AlbumTabRootActivity fromNOTI");
            if (!isRun) {
                Log.e("", "AlbumTabRootActivity !!!!isRun ");
                MainPlayerNotification mainPlayerNotification = new MainPlayerNotification(AlbumTabRootActivity.this);
                mainPlayerNotification.showNotification();
                mainPlayerNotification.closeNotification();
                Toast.makeText(getApplicationContext(), "Please try to NFC TAG.", Toast.LENGTH_LONG).show();
                finish();
            } else {

                Log.e("", "AlbumTabRootActivity isRun ");
            }
        } else if (!isRun) {
            Toast.makeText(getApplicationContext(), "Please try to NFC TAG.", Toast.LENGTH_LONG).show();
            finish();
        } else {
            // Only the loader, the image loader and the theme values are refreshed here; no tag
            // lookup or content check starts for the new ids.
            APPID = intent.getStringExtra("APPID");
            cardTAGID = intent.getStringExtra("cardTAGID");
            appLoader = new AppArtistInformationLoader(AlbumTabRootActivity.this, APPID);
            appType = appLoader.getAppType();
            mrView = appLoader.getMrView();
            appImageLoader = new ImageLoader(AlbumTabRootActivity.this, false);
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
            setAppColor();
            // Every attached fragment is removed, each in its own transaction, before the main tab
            // is added, so nothing from the previous app stays in the container.
            // commitAllowingStateLoss lets these commits go through even after state has been
            // saved, but such a change is not kept if that state is later restored.
            List<Fragment> fl = getSupportFragmentManager().getFragments();
            for (Fragment f : fl)
                getSupportFragmentManager().beginTransaction().remove(f).commitAllowingStateLoss();

            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.tab_root_view, getFragment(0));
            fragmentPos = AlbumMainPOS;

            fragmentTransaction.commitAllowingStateLoss();

            // The selection is reset by hand because moveFragment is not used on this path.
            songBtn.setSelected(false);
            enjoyBtn.setSelected(false);
            homeBtn.setSelected(true);
        }
        super.onNewIntent(intent);


    }

    /**
     * Only a result for MOVE changes state, by clearing isMove; results for allClose are just
     * logged.
     */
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

    /**
     * appImageLoader is set in onCreate before the session gate, so it exists here even when
     * onCreate ended early.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        appImageLoader.clearCache();
        Log.i("", "AlbumTabRootActivity onDestroy");
    }

    /**
     * Logs which of the four combinations of isHome and isMove holds; the branches cover every
     * combination.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Log.i("", "AlbumTabRootActivity onPause");
        if(isHome){
            Log.i("", "isHome");
        }if(isMove){
            Log.i("", "isMove");
        }
        if (isHome && !isMove) {
            Log.i("", "isHome && !isMove");
        } else if (!isHome && isMove) {
            Log.i("", "!isHome && isMove");

        } else if (!isHome && !isMove) {
            Log.i("", "!isHome && !isMove");
        }else if (isHome && isMove) {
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
        if(isHome){
            Log.i("", "isHome");
        }if(isMove){
            Log.i("", "isMove");
        }
        if (isHome && !isMove) {
            Log.i("", "isHome && !isMove");
        } else if (!isHome && isMove) {
            Log.i("", "!isHome && isMove");

        } else if (!isHome && !isMove) {
            Log.i("", "!isHome && !isMove");
        }else if (isHome && isMove) {
            Log.i("", "isHome && isMove");
        }
        // Compares the whole flag set with ==, so this logs only when
        // FLAG_ACTIVITY_BROUGHT_TO_FRONT is the only flag on the intent.
        if (getIntent().getFlags() == Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) {
            Log.i("", "AlbumTabRootActivity FLAG_ACTIVITY_BROUGHT_TO_FRONT");
        }


    }
}
