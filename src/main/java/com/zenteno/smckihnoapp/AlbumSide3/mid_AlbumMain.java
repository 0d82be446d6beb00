/*
 * Shows an album home screen: a staggered grid of thumbnail items above a one-line music player
 * that plays the app's stored songs through a CP3File. onCreateView builds the views and calls
 * init. init first loads the song list and wires the player controls in setCP3Song, then fills the
 * grid in setImageSide. Playback state is kept in m_cpFile, playSongIdx, velleNexCrrPos and
 * currentPosID, and is shared by the play button, the notification's broadcast receiver, the
 * incoming-call listener and playerInnerHandler. That handler refreshes the bar every 200 ms
 * during play and advances to the next song on completion. onResume reloads the song list and
 * recovers the playing index by its cp3 id, and onDestroy releases the player, the listeners, the
 * receiver and the bitmaps.
 */
package com.zenteno.smckihnoapp.AlbumSide3;

import VelleNex.app.CP3File;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.zenteno.smckihnoapp.R;
import com.zenteno.smckihnoapp.adapter.DbAdapter;
import com.zenteno.smckihnoapp.adapter.StaggeredAdapter;
import com.zenteno.smckihnoapp.data.AppArtistImageData;
import com.zenteno.smckihnoapp.data.RestoreSongData;
import com.origamilabs.library.views.StaggeredGridView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * The View.OnClickListener implementation is empty; the player buttons get their own listeners in
 * setCP3Song.
 */
public class mid_AlbumMain extends Fragment implements View.OnClickListener {

    /**
     * Set to the newest instance in onCreate and cleared in onDestroy only while it still points
     * at this instance, so a newer fragment's reference survives an older one's teardown.
     */
    public static mid_AlbumMain albumMainContext;
    /**
     * Stays null when the database holds no songs; it is created once in setCP3Song and released
     * and nulled in onDestroy.
     */
    CP3File m_cpFile;

    PhoneStateListener phoneStateListener;
    TelephonyManager telephonyManage;

    ImageView mainBackImage;
    SeekBar mainPlayerSeekBar;
    ImageView mainPlayerImg;

    FrameLayout mainPlayerPlayBtn;
    FrameLayout mainPlayerNextBtn;
    TextView mainPlayerTitle;
    TextView mainPlayerRemainTime;

    private StaggeredGridView mSwitcher;
    ArrayList<AppArtistImageData> imageData;
    /**
     * Request code checked in onActivityResult for the result that may switch the host activity to
     * fragment 1.
     */
    final int SINGRESPONSE = 6580;
    StaggeredAdapter adapter;
    /**
     * Current song length in milliseconds; it is also the seek bar maximum.
     */
    int playSongDuration = 0;

    /**
     * Resume position in seconds. It is saved on pause, on an incoming call and in closeCP3, set
     * by user seeks, and reset to 0 before the next song; songPlay seeks to it before Play.
     */
    float velleNexCrrPos = 0;
    /**
     * Index into songlist of the current song; it wraps to 0 past the end.
     */
    int playSongIdx = 0;
    int displayW;

    /**
     * Songs for the current APPID, minus entries whose file is missing or flagged absent; reloaded
     * on every onResume.
     */
    ArrayList<RestoreSongData> songlist;

    /**
     * Cp3 id of the current song, used by onResume to find the song's new index after the list is
     * reloaded and filtered.
     */
    String currentPosID;

    mid_MainPlayerNotification playerNoti;
    BroadcastReceiver playerReceiver;

    /**
     * Created with the fragment; it holds the fragment only through a weak reference.
     */
    playerInnerHandler playerHandler = new playerInnerHandler(this);

    /**
     * Number of extra items placed at the front of imageData; it is subtracted from grid positions
     * before opening photo detail.
     */
    int thumbETCCount = 0;

    /**
     * Seek bar thumb built in onCreateView; its bitmaps are recycled in onDestroy.
     */
    StateListDrawable thumbDrawable;

    /**
     * Static flag set to true when a grid item is tapped and reset to false on create, view
     * creation, resume and destroy.
     */
    public static boolean movePhotoDetail = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.i("", "AlbumMain onCreate");

        albumMainContext = this;
        movePhotoDetail = false;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Log.i("", "AlbumMain onCreateView");
        View v = inflater.inflate(R.layout.album_main, container, false);

        mainPlayerSeekBar = (SeekBar) v.findViewById(R.id.main_player_seekbar);

        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int height = metrics.heightPixels;
        displayW = metrics.widthPixels;
        // Thumb size is one forty-fifth of the screen height, forced to an odd number. For
        // example, 1920 / 45 = 42, which is even, so it becomes 43 pixels; 1280 / 45 = 28, so it
        // becomes 29.
        int playerSize = height / 45;
        if( playerSize % 2 == 0 ){
            playerSize++;
        }
        thumbDrawable = new StateListDrawable();
        // Both states scale the same drawable, so the pressed and unpressed thumbs look alike.
        // Each state holds its own bitmap, and both are recycled in onDestroy.
        Bitmap clickImgBmp = Bitmap.createScaledBitmap(((BitmapDrawable) getResources()
                .getDrawable(R.drawable.kihno_smc_album_home_player_button03)).getBitmap(),
                playerSize, playerSize,
                true);
        BitmapDrawable b_clickImgBmp = new BitmapDrawable(getResources(), clickImgBmp);
        Bitmap unAbleImgBmp = Bitmap.createScaledBitmap(((BitmapDrawable) getResources()
                .getDrawable(R.drawable.kihno_smc_album_home_player_button03)).getBitmap(),
                playerSize, playerSize,
                true);
        BitmapDrawable b_unAbleImgBmp = new BitmapDrawable(getResources(), unAbleImgBmp);
        // Order matters: a StateListDrawable uses the first matching state set, and the empty set
        // matches everything, so the pressed entry must be added first.
        thumbDrawable.addState(new int[]{android.R.attr.state_pressed}, b_clickImgBmp);
        thumbDrawable.addState(new int[0], b_unAbleImgBmp);

        mainPlayerSeekBar.setThumb(thumbDrawable);
        mainPlayerSeekBar.setThumbOffset(15);
        mainBackImage = (ImageView) v.findViewById(R.id.main_back_imageview);
        mainPlayerPlayBtn = (FrameLayout) v.findViewById(R.id.main_playrt_play_btn);
        mainPlayerNextBtn = (FrameLayout) v.findViewById(R.id.main_playrt_next_btn);

        mainPlayerImg = (ImageView) v.findViewById(R.id.main_player_btn1);
        mainPlayerTitle = (TextView) v.findViewById(R.id.main_player_title);
        mainPlayerRemainTime = (TextView) v.findViewById(R.id.main_player_time);
        mSwitcher = (StaggeredGridView) v.findViewById(R.id.staggeredGridView_khino);

        // init needs the title, seek bar, buttons and grid found above, so it runs last.
        movePhotoDetail = false;
        init();

        return v;
    }

    @Override
    public void onClick(View v) {
    }


    /**
     * Toggles playback. When stopped it seeks to velleNexCrrPos, plays and starts a poller. When
     * playing it saves the position and pauses. The notification and its receiver are created on
     * the first call.
     */
    private void songPlay() {

        // The notification is rebuilt here after closeCP3 removed it. The receiver is registered
        // once, because playerReceiver stays set after the first call.
        if (playerNoti == null) {
            if (playerReceiver == null) {
                setReciver();
            }
            playerNoti = new mid_MainPlayerNotification(getActivity());
            playerNoti.showNotification();
        }

        if (!m_cpFile.IsPlay()) {
            Log.i("play", "play");
            // Seeking before Play makes a resume after a pause, a call or closeCP3 continue from
            // the saved second; for a new song the callers have set the position to 0.
            m_cpFile.SetPosion_StreamManaged_CP3File(velleNexCrrPos);

            boolean bResult = m_cpFile.Play();
            // On failure the icons stay as play and no poller thread starts.
            if (!bResult) {
                new AlertDialog.Builder(getActivity())
                        .setTitle("Error")
                        .setMessage("Failed to play.")
                        .setNegativeButton("Okay",
                                null).show();
                return;
            }

            mainPlayerImg.setImageResource(R.drawable.main_player_pause_img);
            playerNoti.setPlayButtonImage(R.drawable.main_player_pause_img);
            playerNoti.setTitle(songlist.get(playSongIdx).getTitle());

            // Remembered so onResume can locate this song again after reloading songlist.
            currentPosID = songlist.get(playSongIdx).getCp3id();

            // Posts message 65536 to playerHandler every 200 ms while the file reports playing.
            // The loop ends once IsPlay turns false or m_cpFile is set to null. A new thread is
            // started on each play, so every resume gets a fresh poller.
            Thread m_TrackBarSeeker = new Thread() {
                public synchronized void run() {
                    CP3File cp;
                    while ((cp = m_cpFile) != null) {
                        if (!cp.IsPlay())
                            break;

                        playerHandler.sendEmptyMessage(65536);
                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    Log.e("", "m_TrackBarSeeker end");
                }
            };
            m_TrackBarSeeker.start();

        } else {
            Log.i("play", "pause");
            // The position is saved before pausing so the next songPlay seeks back to it.
            velleNexCrrPos = m_cpFile.GetPosion_StreamManaged_CP3File();
            m_cpFile.Pause_CP3File();
            mainPlayerImg.setImageResource(R.drawable.main_player_play_img);
            if (playerNoti != null) {
                playerNoti.setPlayButtonImage(R.drawable.main_player_play_img);
            }
        }

    }


    /**
     * Advances playSongIdx cyclically, reopens the player on that song's file, resets the bar
     * maximum and remaining time, then calls songPlay. For example, with 3 songs and index 2, the
     * index becomes 0.
     */
    private void nextSongPlay() {
        playSongIdx++;
        if (playSongIdx >= songlist.size()) {
            playSongIdx = 0;
        }
        mainPlayerTitle.setText(songlist.get(playSongIdx).getTitle());

        currentPosID = songlist.get(playSongIdx).getCp3id();

        // The same CP3File object is reused: it is stopped, destroyed and initialised again before
        // OpenFile.
        m_cpFile.Stop();
        m_cpFile.DestroyCP3File();
        m_cpFile.InitialCP3File();

        m_cpFile.OpenFile(songlist.get(playSongIdx).getSongUri(), false);

        // The length comes back in seconds as a float; for example, 183.4 becomes 183400 ms for
        // the bar.
        playSongDuration = (int) (m_cpFile.GetPlayLength_StreamManaged_CP3File() * 1000);
        mainPlayerSeekBar.setMax(playSongDuration);
        showTime(0, playSongDuration / 1000);

        // Every caller sets velleNexCrrPos to 0 beforehand, so the seek inside songPlay starts the
        // new song at its beginning.
        songPlay();
    }


    /**
     * Writes dur - cur as mm:ss to the remaining-time view and returns the same text for the
     * notification. For example, cur 65 and dur 200 give rem 135, shown as 02:15. Minutes are not
     * capped at 59, so 3600 s shows 60:00.
     */
    public String showTime(int cur, int dur) {
        // Durations above 100 s or below zero are only logged; the text is still written.
        if (dur > 100 || dur < 0) {
            Log.d("duration", "" + dur);
        }
        int rem = dur - cur;
        @SuppressWarnings("static-access") CharSequence CS_format = String.format("%02d:%02d", rem / 60, rem % 60);
        try {
            mainPlayerRemainTime.setText(CS_format);
        } catch (NullPointerException e) {
            return "";
        }
        return CS_format.toString();
    }

    @Override
    public void onDestroy() {
        movePhotoDetail=false;
        // Each child of the state list is a BitmapDrawable created in onCreateView, so both scaled
        // bitmaps are recycled here.
        Drawable[] drawables = ((DrawableContainer.DrawableContainerState) thumbDrawable.getConstantState()).getChildren();
        for (Drawable drawable : drawables) {
            recycleBitmap(drawable);
        }
        if (m_cpFile != null) {
            // Detaches playerHandler, then stops, releases and destroys the player. Setting the
            // field to null also ends the poller thread's loop.
            m_cpFile.SetHandler(null);
            m_cpFile.Stop();
            m_cpFile.Release();
            m_cpFile.DestroyCP3File();
            m_cpFile = null;
        }

        // The call listener reads m_cpFile without a null check, so it is unregistered once the
        // player is gone.
        if (phoneStateListener != null && telephonyManage != null) {
            telephonyManage.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }

        if (playerNoti != null) {
            Log.d("playerNoti", "close");
            playerNoti.closeNotification();
            playerNoti = null;
        } else {
            Log.d("playerNoti", "playerNoti is null");
        }

        // playerReceiver exists only if songPlay ran at least once.
        if (playerReceiver != null) {
            Log.d("", "unregisterReceiver : playerReceiver");
            getActivity().unregisterReceiver(playerReceiver);
        }

        // adapter stays null when setImageSide found no items.
        if (adapter != null) {
            adapter.imageLoaderClear();
            adapter.clear();
        }

        super.onDestroy();

        if (albumMainContext == this) {
            albumMainContext = null;
        }

        Log.i("", "AlbumMain onDestroy");
    }


    @Override
    public void onStop() {
        super.onStop();
        Log.i("", "AlbumMain onStop");
    }

    /**
     * Pauses, saves the position and removes the notification. m_cpFile is kept, so a later
     * songPlay resumes from velleNexCrrPos and creates a new notification. It runs before leaving
     * for a video.
     */
    public void closeCP3() {

        Log.i("", "AlbumMain closeCP3");
        if (m_cpFile != null) {
            // playerReceiver stays registered here, so the next songPlay skips setReciver and only
            // rebuilds the notification.
            velleNexCrrPos = m_cpFile.GetPosion_StreamManaged_CP3File();
            m_cpFile.Pause_CP3File();
            mainPlayerImg.setImageResource(R.drawable.main_player_play_img);
            if (playerNoti != null) {
                playerNoti.setPlayButtonImage(R.drawable.main_player_play_img);
            }
        }

        if (playerNoti != null) {
            playerNoti.closeNotification();
            playerNoti = null;
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i("", "AlbumMain onPause");

        // The screen-off receiver lives only between onResume and onPause. Clearing the field lets
        // the next onResume register a new one.
        if (screenoff != null) {
            getActivity().unregisterReceiver(screenoff);
            screenoff = null;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i("", "AlbumMain onResume");
        movePhotoDetail = false;

        if (screenoff == null) {
            screenoff = new BroadcastReceiver() {

                // Same action string as Intent.ACTION_SCREEN_OFF used in the filter below; the
                // receiver only logs it.
                public static final String Screenoff = "android.intent.action.SCREEN_OFF";

                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent.getAction().equals(Screenoff)) {
                        Log.i("", "Screenoff");
                    }
                }
            };
            IntentFilter screenoff_ = new IntentFilter(Intent.ACTION_SCREEN_OFF);
            getActivity().registerReceiver(screenoff, screenoff_);
        }

        // Fills the static APPID from the host activity's loader when it is still null; the song
        // query below needs it.
        if (mid_AlbumTabRootActivity.APPID == null) {
            mid_AlbumTabRootActivity activity = (mid_AlbumTabRootActivity) getActivity();
            mid_AlbumTabRootActivity.APPID = activity.appLoader.getAppID();
        }

        // Reloads songs on each resume, so changes made while another screen was open are picked
        // up; the file already opened in m_cpFile is left as is.
        DbAdapter db = new DbAdapter(getActivity());
        db.open();
        db.begin();
        songlist = db.getSongData(mid_AlbumTabRootActivity.APPID);
        db.close();

        // One pass both finds currentPosID and removes unplayable songs. A removal shifts later
        // entries down, so i is decremented to check the same slot again. For example, in A,B,C
        // with B missing, B is removed at i=1 and C is then checked at i=1. Earlier removals have
        // already happened when a match is recorded, so playSongIdx indexes the filtered list.
        for (int i= 0; i< songlist.size(); i++) {
            if (songlist.get(i).getCp3id().equalsIgnoreCase(currentPosID)) {
                playSongIdx = i;
            }

            File checkFile = new File(songlist.get(i).getSongUri());
            if (!checkFile.exists() || !songlist.get(i).getFileExists()) {
                songlist.remove(i);
                i--;
            }
        }
        // Falls back to the first song when the list shrank below the saved index.
        if (playSongIdx >= songlist.size()) {
            playSongIdx = 0;
        }

    }

    public BroadcastReceiver screenoff;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == SINGRESPONSE) {
            if (resultCode == Activity.RESULT_OK) {

                Bundle bundle = new Bundle();
                // data must carry extras; only GoToMyRec true switches the host activity to
                // fragment 1.
                if (data.getExtras().getBoolean("GoToMyRec")) {

                    mid_AlbumTabRootActivity activity = (mid_AlbumTabRootActivity) getActivity();
                    activity.moveFragment(1);
                }

            }
        } else if (requestCode == mid_AlbumTabRootActivity.allClose) {
            if (resultCode == Activity.RESULT_OK) {
                Log.i("", "AlbumMain onActivityResult");
            } else {
                Log.i("", "AlbumMain not ok");
            }
        }
    }


    /**
     * Loads songs for APPID. When there is at least one, it creates the player and a call-state
     * listener, opens the song at playSongIdx, and wires the seek bar and both buttons. If
     * filtering removes every song, the player and listener exist, but no file is opened and the
     * controls stay unwired.
     */
    private void setCP3Song() {
        DbAdapter db = new DbAdapter(getActivity());
        db.open();
        db.begin();
        songlist = db.getSongData(mid_AlbumTabRootActivity.APPID);
        db.close();
        if (songlist != null) {
            if (songlist.size() > 0) {
                m_cpFile = new CP3File(getActivity());
                m_cpFile.SetHandler(playerHandler);

                telephonyManage = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
                phoneStateListener = new PhoneStateListener() {
                    @Override
                    public void onCallStateChanged(int state, String incomingNumber) {
                        // Only ringing pauses; the end of a call does not resume playback.
                        if (state == TelephonyManager.CALL_STATE_RINGING) {
                            velleNexCrrPos = m_cpFile.GetPosion_StreamManaged_CP3File();
                            m_cpFile.Pause_CP3File();
                            mainPlayerImg.setImageResource(R.drawable.main_player_play_img);
                            if (playerNoti != null) {
                                playerNoti.setPlayButtonImage(R.drawable.main_player_play_img);
                            }
                        }
                        super.onCallStateChanged(state, incomingNumber);
                    }
                };
                telephonyManage.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

                // Same removal of missing files as in onResume, with i stepped back after each
                // removal.
                for (int i= 0; i< songlist.size(); i++) {
                    File checkFile = new File(songlist.get(i).getSongUri());
                    if (!checkFile.exists() || !songlist.get(i).getFileExists()) {
                        songlist.remove(i);
                        i--;
                    }
                }
                if (songlist.size() == 0) return;

                // playSongIdx is still 0 on first creation.
                m_cpFile.OpenFile(songlist.get(playSongIdx).getSongUri(), false);
                currentPosID = songlist.get(playSongIdx).getCp3id();

                mainPlayerTitle.setText(songlist.get(playSongIdx).getTitle());

                playSongDuration = (int) (m_cpFile.GetPlayLength_StreamManaged_CP3File() * 1000);

                mainPlayerSeekBar.setMax(playSongDuration);
                mainPlayerSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        if (m_cpFile != null) {
                            if (!m_cpFile.IsRecording()) {
                                float currentPos = m_cpFile.GetPosion_StreamManaged_CP3File();
                                // progress is in milliseconds. Integer division drops the fraction
                                // before the float conversion, so 12750 gives 12.0 seconds.
                                float chkPos = (progress / 1000);

                                // Seeks only when the bar and the player differ by more than 5
                                // seconds. The poller's own setProgress stays within that gap and
                                // is ignored, while a user drag further than 5 s seeks. For
                                // example, at 30.2 s a drag to 12750 gives 12.0, which is 18.2 s
                                // away, so it seeks.
                                if (currentPos - chkPos > 5 || m_cpFile.GetPosion_StreamManaged_CP3File() - chkPos < -5) {
                                    m_cpFile.SetPosion_StreamManaged_CP3File(chkPos);
                                    // Only user drags update the saved position; bar changes made
                                    // by code seek without storing it.
                                    if (fromUser) {
                                        velleNexCrrPos = chkPos;
                                    }
                                }
                            }
                        }
                    }
                });

                mainPlayerPlayBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        songPlay();
                    }
                });

                mainPlayerNextBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Resets the position and display first, so the new song starts at 0.
                        velleNexCrrPos = 0;
                        mainPlayerSeekBar.setProgress(0);
                        showTime(0, mainPlayerSeekBar.getMax() / 1000);
                        nextSongPlay();
                    }
                });

            }
        }
    }

    /**
     * Builds imageData from the host loader's thumbnails with the ETC items placed first, colours
     * the background, and, if there are items, sets up the grid and its click routing.
     */
    private void setImageSide() {

        if (imageData != null) {
            imageData.clear();
        }

        mid_AlbumTabRootActivity activity = (mid_AlbumTabRootActivity) getActivity();
        imageData = activity.appLoader.getAppThumbImage();

        Log.i("", "imageData size : " + imageData.size());

        activity = (mid_AlbumTabRootActivity) getActivity();
        ArrayList<AppArtistImageData> tempList = activity.appLoader.getAppThumbImageETC();
        thumbETCCount = tempList.size();

        // ETC items go to the front, so position p >= thumbETCCount is thumbnail p -
        // thumbETCCount. For example, with 3 ETC items, a tap at 5 opens photo detail at 2.
        imageData.addAll(0, tempList);

        activity = (mid_AlbumTabRootActivity) getActivity();
        String appColor = activity.appLoader.getAppColor();

        activity = (mid_AlbumTabRootActivity) getActivity();
        String mainBGColor = activity.appLoader.getAppMainBGColor();
        // The main background colour takes precedence over the app colour. Both are hex without
        // '#'; for example, FF8800 is parsed as #FF8800.
        if (mainBGColor != null && !mainBGColor.equals("")) {
            mainBackImage.setBackgroundColor(Color.parseColor("#" + mainBGColor));
        } else {
            if (appColor != null)
                mainBackImage.setBackgroundColor(Color.parseColor("#" + appColor));
        }

        if (imageData != null) {
            if (imageData.size() > 0) {
                int itemMargin = getResources().getDimensionPixelSize(R.dimen.item_margin);
                mSwitcher.setItemMargin(itemMargin);

                activity = (mid_AlbumTabRootActivity) getActivity();
                int colCount = activity.appLoader.getAppMainColNum();

                mSwitcher.setColumnCount(colCount);
                Drawable d = getResources().getDrawable(R.drawable.main_image_selector);
                mSwitcher.setSelector(d);
                adapter = new StaggeredAdapter(getActivity(), R.id.imageView1, imageData);

                int mScaleViewWidth = getResources().getDisplayMetrics().widthPixels;
                // Column width is the screen width minus the gaps between columns. For example,
                // 1080 px, 3 columns and a 10 px margin give (1080 - 20) / 3 = 353.
                mScaleViewWidth = (mScaleViewWidth - (itemMargin * (colCount - 1))) / colCount;
                adapter.setViewScaleWidth(mScaleViewWidth);

                mSwitcher.setAdapter(adapter);
                adapter.notifyDataSetChanged();

                mSwitcher.setOnItemClickListener(new StaggeredGridView.OnItemClickListener() {
                    @Override
                    public void onItemClick(StaggeredGridView parent, View view, int position, long id) {
                        Log.i("", "position : " + position);
                        Log.i("", "thumbETCCount : " + thumbETCCount);

                        movePhotoDetail = true;
                        // imageType picks the destination. Types 7 and 31 pause the music through
                        // closeCP3 and open a video; 6 and 21 open other screens with the raw grid
                        // position; anything else opens photo detail with the ETC offset removed.
                        if (imageData.get(position).imageType == 7) {

                            closeCP3();

                            try {
                                // Builds a vnd.youtube: URI with the stored link appended. If no
                                // app handles it, the toast appears and the music stays paused.
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + imageData.get(position).youtubeLink));
                                startActivityForResult(intent, mid_AlbumTabRootActivity.MOVE);
                            } catch (ActivityNotFoundException ex) {
                                Toast.makeText(getActivity(), "Plase install Youtube app to see this video", Toast.LENGTH_LONG).show();
                            }

                        } else if (imageData.get(position).imageType == 31) {

                            // Opens the link as video/mp4. If no app can handle it, a toast says
                            // so.
                            closeCP3();

                            try {

                                Log.d("", imageData.get(position).youtubeLink + "|" + mid_AlbumTabRootActivity.cardTAGID);

                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                Uri data = Uri.parse(imageData.get(position).youtubeLink);
                                Log.d("uri", data.toString());
                                intent.setDataAndType(data, "video/mp4");
                                startActivityForResult(intent, mid_AlbumTabRootActivity.MOVE);
                            } catch (ActivityNotFoundException ex) {
                                Toast.makeText(getActivity(), "No app found to play this video", Toast.LENGTH_LONG).show();
                            }

                        } else if (imageData.get(position).imageType == 6) {
                            // Passes the raw position, ETC offset included.
                            Intent intent = new Intent(getActivity(), mid_AlbumPoster.class);
                            intent.putExtra("num", position);
                            intent.putExtra("poster", true);
                            intent.putExtra("APPID", mid_AlbumTabRootActivity.APPID);
                            startActivityForResult(intent, mid_AlbumTabRootActivity.allClose);
                        } else if (imageData.get(position).imageType == 21) {
                            Intent intent = new Intent(getActivity(), mid_AlbumGasa.class);
                            intent.putExtra("num", position);
                            intent.putExtra("poster", true);
                            intent.putExtra("APPID", mid_AlbumTabRootActivity.APPID);
                            startActivityForResult(intent, mid_AlbumTabRootActivity.allClose);
                        } else {
                            Intent intent = new Intent(getActivity(), mid_PhotoDetail.class);
                            intent.putExtra("num", position - thumbETCCount);
                            intent.putExtra("APPID", mid_AlbumTabRootActivity.APPID);
                            startActivityForResult(intent, mid_AlbumTabRootActivity.allClose);
                        }
                    }
                });

            }
        }
    }

    public void init() {
        setCP3Song();
        setImageSide();
    }


    /**
     * Static and holding only a weak reference, so queued messages don't keep a destroyed fragment
     * alive.
     */
    static class playerInnerHandler extends Handler {
        WeakReference<mid_AlbumMain> weakRefPH;

        playerInnerHandler(mid_AlbumMain ma) {
            this.weakRefPH = new WeakReference<>(ma);
        }

        // 65536: periodic progress update from the playback thread
        // CP3File.MSG_PLAYBACK_COMPLETED: moves on to the next song
        @Override
        public void handleMessage(Message msg) {
            mid_AlbumMain ma = this.weakRefPH.get();
            switch (msg.what) {
                case 65536:
                    if (ma.m_cpFile == null) {
                        Log.e("", "handleMessage m_cpFile is null");
                        break;
                    }

                    // Refresh seek bar and remaining time
                    int progress = (int) (ma.m_cpFile.GetPosion_StreamManaged_CP3File() * 1000);
                    ma.mainPlayerSeekBar.setProgress(progress);

                    // Whole seconds for the text. For example, progress 65432 and max 200000 give
                    // cur 65 and tot 200, shown as 02:15.
                    int cur = progress / 1000;
                    int tot = ma.mainPlayerSeekBar.getMax() / 1000;

                    String timeState = ma.showTime(cur, tot);
                    if (ma.playerNoti != null) {
                        // The notification receives the same text plus the raw duration and
                        // progress in milliseconds.
                        ma.playerNoti.setProgessState(timeState, ma.playSongDuration, progress);
                    }
                    break;
                case CP3File.MSG_PLAYBACK_COMPLETED:

                    // Same reset as the next button, so the following song begins at 0; the last
                    // song wraps to the first.
                    ma.velleNexCrrPos = 0;
                    ma.mainPlayerSeekBar.setProgress(0);
                    ma.showTime(0, ma.mainPlayerSeekBar.getMax() / 1000);
                    ma.nextSongPlay();
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * Handles "mainPlayer" broadcasts. notibtn PLAY toggles play and pause. NEXT resets the
     * position, bar and notification progress, then plays the next song. A missing extra defaults
     * to 0 and is ignored.
     */
    private void setReciver() {
        playerReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("mainPlayer")) {
                    int nPushID = intent.getIntExtra("notibtn", 0);
                    Log.d("playerReceiver", "click");
                    if (nPushID == mid_MainPlayerNotification.PLAY) {
                        songPlay();
                    } else if (nPushID == mid_MainPlayerNotification.NEXT) {
                        velleNexCrrPos = 0;
                        mainPlayerSeekBar.setProgress(0);
                        String timeState = showTime(0, mainPlayerSeekBar.getMax() / 1000);
                        if (playerNoti != null) {
                            playerNoti.setProgessState(timeState, playSongDuration, 0);
                        }

                        nextSongPlay();
                    }
                }
            }
        };

        IntentFilter playerFilter = new IntentFilter();
        playerFilter.addAction("mainPlayer");
        // Registered on the activity and unregistered only in onDestroy, so notification taps
        // still reach it while this fragment is paused.
        getActivity().registerReceiver(playerReceiver, playerFilter);
    }


    /**
     * Recycles the bitmap of a BitmapDrawable and detaches the callback of any drawable; null is
     * ignored. A recycled bitmap can't be drawn afterwards.
     */
    private static void recycleBitmap(Drawable drawable) {
        if (drawable != null) {
            if (drawable instanceof BitmapDrawable) {
                Log.d("", "main player thumb recycle");
                Bitmap b = ((BitmapDrawable) drawable).getBitmap();
                if (b != null)
                    b.recycle();
            }
            drawable.setCallback(null);
        }
    }
}
