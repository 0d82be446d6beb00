/*
 * Shows a staggered grid of thumbnail images from Book_main.appLoader and a small audio player for
 * the songs that the database holds for Book_main.APPID. onCreate sizes the seek bar thumb, fills
 * the grid in setImageSide, then loads and opens the first song in setCP3Song. songPlay toggles
 * play and pause, and while playing a background thread posts message 65536 every 200 ms to
 * playerInnerHandler, which refreshes the seek bar, the remaining time and the notification. The
 * Next button, the notification's NEXT button and playback completion all go through nextSongPlay,
 * which wraps to the first song after the last. velleNexCrrPos is the resume position in seconds,
 * and pause, seeking, an incoming call and closeCP3 all write it.
 */
package com.zenteno.smckihnoapp.Book;

import VelleNex.app.CP3File;

import android.app.AlertDialog;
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
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.zenteno.smckihnoapp.R;
import com.zenteno.smckihnoapp.adapter.DbAdapter;
import com.zenteno.smckihnoapp.adapter.StaggeredAdapter;
import com.zenteno.smckihnoapp.data.AppArtistImageData;
import com.zenteno.smckihnoapp.data.RestoreSongData;
import com.zenteno.util.MainPlayerNotification;
import com.origamilabs.library.views.StaggeredGridView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class Book_img extends FragmentActivity implements View.OnClickListener{

    /**
     * Set to true just before a grid item opens Book_PhotoDetail, and reset to false in onCreate,
     * onResume and onDestroy.
     */
    public static boolean movePhotoDetail;
    BroadcastReceiver playerReceiver;
    MainPlayerNotification playerNoti;
    /**
     * Static handle to the most recently created instance, assigned in onCreate and cleared in
     * onDestroy.
     */
    public static Book_img albumMainContext;

    StateListDrawable thumbDrawable;
    int displayW;
    ImageView mainBackImage;
    SeekBar mainPlayerSeekBar;
    TextView mainPlayerTitle,mainPlayerRemainTime;
    ImageView mainPlayerImg;
    FrameLayout mainPlayerPlayBtn, mainPlayerNextBtn;

    ArrayList<AppArtistImageData> imageData;
    StaggeredAdapter adapter;
    private StaggeredGridView mSwitcher;
    final int SINGRESPONSE = 6580;
    CP3File m_cpFile;
    /**
     * Length of the open song in milliseconds, truncated from the player's length in seconds; it
     * is also the seek bar maximum.
     */
    int playSongDuration = 0;
    /**
     * Resume position in seconds, the same unit that GetPosion_StreamManaged_CP3File returns and
     * SetPosion_StreamManaged_CP3File takes.
     */
    float velleNexCrrPos = 0;
    /**
     * Index into songlist of the open song; it starts at 0 and nextSongPlay wraps it.
     */
    int playSongIdx = 0;
    /**
     * Subtracted from the grid position before it is sent as "num"; nothing in this class changes
     * it from 0.
     */
    int thumbETCCount = 0;
    TelephonyManager telephonyManage;
    ArrayList<RestoreSongData> songlist;
    PhoneStateListener phoneStateListener;
    /**
     * Created at field initialisation, so it already exists when setCP3Song hands it to m_cpFile.
     */
    playerInnerHandler playerHandler = new playerInnerHandler(this);

    LinearLayout main_player_layout;
    public BroadcastReceiver screenoff;
    /**
     * cp3id of the song that is open or playing, updated on open, play and next.
     */
    String currentPosID;

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.book_img);
        Log.i("", "AlbumMain onCreate");
        albumMainContext = this;
        movePhotoDetail = false;
        mainPlayerSeekBar = (SeekBar)findViewById(R.id.main_player_seekbar);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int displayH = metrics.heightPixels;
        displayW = metrics.widthPixels;

        // The thumb size is forced odd, so for example a 1920 px display gives 1920 / 45 = 42,
        // which becomes 43.
        int thumbSize = displayH / 45;
        if (thumbSize % 2 == 0) {
            thumbSize++;
        }

        // Pressed and default states get separate scaled copies of the same image, and onDestroy
        // recycles both bitmaps through this drawable.
        thumbDrawable = new StateListDrawable();
        Bitmap b1 = Bitmap.createScaledBitmap(((BitmapDrawable)getResources().getDrawable(R.drawable.kihno_smc_album_home_player_button03)).getBitmap(), thumbSize, thumbSize, true);
        Drawable d1 = new BitmapDrawable(getResources(), b1);

        Bitmap b2 = Bitmap.createScaledBitmap(((BitmapDrawable)getResources().getDrawable(R.drawable.kihno_smc_album_home_player_button03)).getBitmap(), thumbSize, thumbSize, true);
        Drawable d2 = new BitmapDrawable(getResources(), b2);

        thumbDrawable.addState(new int[]{android.R.attr.state_pressed}, d1);
        thumbDrawable.addState(new int[]{}, d2);

        mainPlayerSeekBar.setThumb(thumbDrawable);
        mainPlayerSeekBar.setThumbOffset(15);
        mainBackImage = (ImageView)findViewById(R.id.main_back_imageview);
        mainPlayerPlayBtn = (FrameLayout)findViewById(R.id.main_playrt_play_btn);
        mainPlayerNextBtn = (FrameLayout)findViewById(R.id.main_playrt_next_btn);
        mainPlayerImg = (ImageView)findViewById(R.id.main_player_btn1);
        mainPlayerTitle = (TextView)findViewById(R.id.main_player_title);
        mainPlayerRemainTime = (TextView)findViewById(R.id.main_player_time);
        mSwitcher = (StaggeredGridView)findViewById(R.id.staggeredGridView_khino);
        movePhotoDetail = false;
        // Both setup calls write to the views found above, so they must come after the
        // findViewById calls.
        setImageSide();
        setCP3Song();
    }

    private void songPlay() {
        // The notification and its receiver are created lazily on the first play, and the receiver
        // is registered only once for the life of the activity.
        if (playerNoti == null) {
            if (playerReceiver == null) {
                setReciver();
            }
            playerNoti = new MainPlayerNotification(this);
            playerNoti.showNotification();
        }
        if (!m_cpFile.IsPlay()) {
            Log.i("play", "play");
            // Resume from the position saved at the last pause or seek, or 0 after a track change.
            m_cpFile.SetPosion_StreamManaged_CP3File(velleNexCrrPos);
            // If Play fails, a dialog is shown and no progress thread is started.
            if (!m_cpFile.Play()) {
                new AlertDialog.Builder(Book_img.this).setTitle("Error").
                        setMessage("Failed to play.").setNegativeButton("Okay", null).show();
                return;
            } else {
                mainPlayerImg.setImageResource(R.drawable.main_player_pause_img);
                playerNoti.setPlayButtonImage(R.drawable.main_player_pause_img);
                playerNoti.setTitle(songlist.get(playSongIdx).getTitle());
                currentPosID = songlist.get(playSongIdx).getCp3id();

                // Posts a progress update every 200 ms while playback runs
                new Thread() {
                    public synchronized void run() {
                        while (isSongPlaying()) {
                            playerHandler.sendEmptyMessage(65536);
                            try {
                                Thread.sleep(200);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        Log.e("", "m_TrackBarSeeker end");
                    } // end run
                }.start();
            }
        } else {
            Log.i("play", "pause");
            // The position is saved before pausing so that the next songPlay resumes at the same
            // point.
            velleNexCrrPos = m_cpFile.GetPosion_StreamManaged_CP3File();
            m_cpFile.Pause_CP3File();

            mainPlayerImg.setImageResource(R.drawable.main_player_play_img);
            if (playerNoti != null) {
                playerNoti.setPlayButtonImage(R.drawable.main_player_play_img);
            }
        }
    }

    /**
     * Locks the activity, the same monitor onDestroy holds while it tears down and nulls m_cpFile,
     * so the progress thread reads a consistent reference.
     */
    private synchronized boolean isSongPlaying() {
        return m_cpFile != null && m_cpFile.IsPlay();
    }

    private void nextSongPlay() {
        // Wraps around, so with 3 songs index 2 becomes 3 and then 0.
        playSongIdx++;
        if (playSongIdx >= songlist.size()) {
            playSongIdx = 0;
        }
        mainPlayerTitle.setText(songlist.get(playSongIdx).getTitle());
        currentPosID = songlist.get(playSongIdx).getCp3id();
        // The player is stopped, destroyed and initialised again before the next file is opened on
        // the same object.
        m_cpFile.Stop();
        m_cpFile.DestroyCP3File();
        m_cpFile.InitialCP3File();
        m_cpFile.OpenFile(songlist.get(playSongIdx).getSongUri(), false);

        // For example, a length of 215.5 seconds gives 215500 ms.
        playSongDuration = (int) (m_cpFile.GetPlayLength_StreamManaged_CP3File() * 1000f);
        mainPlayerSeekBar.setMax(playSongDuration);
        // Before playback starts, the remaining time shows the full length.
        showTime(0, (playSongDuration/1000));
        // songPlay resumes from velleNexCrrPos, and every caller of nextSongPlay resets that value
        // to 0 first.
        songPlay();
    }

    /**
     * Both arguments are in seconds. The method writes the remaining time to the label and returns
     * it, or returns "" if the label is null. For example, position 30 and duration 215 give 185
     * s, shown as "03:05".
     */
    public String showTime(int position, int duration) {
        if (duration > 100 || duration < 0)
            Log.d("duration", "" + duration);

        int time = duration - position;
        // Minutes are not capped at 59, so 3725 s is shown as "62:05".
        String timeString = String.format("%02d:%02d", time / 60, time % 60);
        try {
            mainPlayerRemainTime.setText(timeString);
        } catch (NullPointerException e) {
            return "";
        }
        return timeString;
    }

    @Override
    public void onDestroy() {
        movePhotoDetail = false;
        // Reaches the children of the StateListDrawable so that the two scaled thumb bitmaps from
        // onCreate can be recycled.
        Drawable[] drawableChildren = ((DrawableContainer.DrawableContainerState)thumbDrawable.getConstantState()).getChildren();
        for (Drawable d : drawableChildren) {
            recycleBitmap(d);
        }

        // Runs under the same lock as isSongPlaying. SetHandler(null) comes first, so the handler
        // set in setCP3Song is detached before the player is stopped and released.
        synchronized (this) {
            if (m_cpFile != null) {
                m_cpFile.SetHandler(null);
                m_cpFile.Stop();
                m_cpFile.Release();
                m_cpFile.DestroyCP3File();
                m_cpFile = null;
            }
        }
        // Stops the call-state callbacks, which would otherwise use m_cpFile after it has been set
        // to null above.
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
        if (playerReceiver != null) {
            Log.d("", "unregisterReceiver : playerReceiver");
            unregisterReceiver(playerReceiver);
        }
        if (adapter != null) {
            adapter.imageLoaderClear();
            adapter.clear();
        }
        // Clears the static reference only if it still points at this instance, so a newer
        // instance keeps its own reference.
        if (albumMainContext == this) {
            albumMainContext = null;
        }
        super.onDestroy();
        Log.i("", "AlbumMain onDestroy");
    }


    @Override
    public void onStop() {
        super.onStop();
        Log.i("", "AlbumMain onStop");
    }

    /**
     * Pauses and saves the resume position, then closes the notification. m_cpFile and the
     * registered playerReceiver are kept.
     */
    public void closeCP3() {
        Log.i("", "AlbumMain closeCP3");
        if (m_cpFile != null) {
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
        // The null check and reset pair this with the registration in onResume, so the receiver is
        // registered at most once while the activity is resumed.
        if (screenoff != null) {
            unregisterReceiver(screenoff);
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
                public static final String Screenoff = "android.intent.action.SCREEN_OFF";
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if (action.equals(Screenoff)) {
                        Log.i("", "Screenoff");
                    }
                }
            };
            IntentFilter screenoff_x = new IntentFilter(
                    Intent.ACTION_SCREEN_OFF);
            registerReceiver(screenoff, screenoff_x);
        }
        // onCreate runs before onResume, so setCP3Song in onCreate uses Book_main.APPID as it
        // stood at that point.
        if (Book_main.APPID == null) {
            Book_main.APPID = Book_main.appLoader.getAppID();
        }

    }

    private void setCP3Song() {
        DbAdapter mDbAdapter = new DbAdapter(this);
        mDbAdapter.open();
        mDbAdapter.begin();
        // If the list is null or empty, nothing below runs. m_cpFile stays null and the player
        // buttons get no listeners.
        songlist = mDbAdapter.getSongData(Book_main.APPID);
        mDbAdapter.close();
        if (songlist != null && songlist.size() > 0) {
            m_cpFile = new CP3File(this);
            m_cpFile.SetHandler(playerHandler);

            telephonyManage = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
            // When a call starts ringing, playback pauses the same way songPlay pauses, and the
            // position is saved for resuming.
            phoneStateListener = new PhoneStateListener() {
                public void onCallStateChanged(int state, String callPhoneNO) {
                    if (state == TelephonyManager.CALL_STATE_RINGING) {
                        velleNexCrrPos = m_cpFile.GetPosion_StreamManaged_CP3File();
                        m_cpFile.Pause_CP3File();

                        mainPlayerImg.setImageResource(R.drawable.main_player_play_img);
                        if (playerNoti != null) {
                            playerNoti.setPlayButtonImage(R.drawable.main_player_play_img);
                        }
                    }
                    super.onCallStateChanged(state, callPhoneNO);
                }
            };
            telephonyManage.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

            // Drops songs whose file is missing or flagged as not existing. i-- re-checks the item
            // that shifted into the removed slot.
            for (int i=0; i<songlist.size(); i++) {
                File f = new File(songlist.get(i).getSongUri());
                if(!f.exists() || !songlist.get(i).getFileExists()) {
                    songlist.remove(i);
                    i--;
                }
            }
            // If every song was dropped, the player and call listener exist but no file is opened
            // and the buttons get no listeners.
            if (songlist.isEmpty()) {
                return;
            }

            // playSongIdx is still 0 here, so this opens the same song whose title is shown below.
            m_cpFile.OpenFile(songlist.get(playSongIdx).getSongUri(), false);
            currentPosID = songlist.get(playSongIdx).getCp3id();
            mainPlayerTitle.setText((songlist.get(0).getTitle()));

            playSongDuration = (int) (m_cpFile.GetPlayLength_StreamManaged_CP3File() * 1000f);
            mainPlayerSeekBar.setMax(playSongDuration);
            mainPlayerSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (m_cpFile != null) {
                        // Seeking is skipped while m_cpFile reports recording.
                        if (!m_cpFile.IsRecording()) {
                            float currentPos = m_cpFile.GetPosion_StreamManaged_CP3File();
                            float seekSec = progress / 1000;
                            // Only jumps of more than 5 seconds from the current position seek, so
                            // the 200 ms progress updates never trigger a seek. For example, at
                            // 40.2 s a drag to 100000 gives 40.2 - 100 = -59.8, which is below -5,
                            // so it seeks.
                            if ((currentPos - seekSec) > 5 || (m_cpFile.GetPosion_StreamManaged_CP3File() - seekSec) < -5) {
                                m_cpFile.SetPosion_StreamManaged_CP3File(seekSec);
                                velleNexCrrPos = seekSec;
                            }
                        }
                    }
                }
                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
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
                    // Next restarts from 0 and resets the bar and time label before nextSongPlay
                    // switches songs.
                    velleNexCrrPos = 0;
                    mainPlayerSeekBar.setProgress(0);
                    showTime(0, mainPlayerSeekBar.getMax()/1000);
                    nextSongPlay();
                }
            });
        }
    }

    public void onClick(View v) {
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SINGRESPONSE) {
            if (resultCode == RESULT_OK) {
                Bundle b = new Bundle();
                b = data.getExtras();
                boolean gotomyrec = b.getBoolean("GoToMyRec");
            }
        } else if (requestCode == Book_main.allClose) {
            if (resultCode == RESULT_OK) {
                Log.i("", "AlbumMain onActivityResult");
            } else {
                Log.i("", "AlbumMain not ok");
            }
        }
    }


    private void setImageSide() {
        // Any previous list is cleared before it is replaced with the loader's current thumbnails.
        if (imageData != null) {
            imageData.clear();
        }
        imageData = Book_main.appLoader.getAppThumbImage();
        Log.i("", "imageData size : " + imageData.size());
        String appColor = Book_main.appLoader.getAppColor();
        String mbgColor = Book_main.appLoader.getAppMainBGColor();
        // The main background colour takes priority over the app colour. Both are hex strings
        // without a leading '#'.
        if(mbgColor != null && !mbgColor.equals("")) {
            mainBackImage.setBackgroundColor(Color.parseColor("#" + mbgColor));
        } else {
            if(appColor != null) {
                mainBackImage.setBackgroundColor(Color.parseColor("#" + appColor));
            }
        }
        if(imageData != null && imageData.size() > 0) {
            int margin;
            margin = getResources().getDimensionPixelSize(R.dimen.item_margin);

            mSwitcher.setItemMargin(margin);
            final int mainCol = Book_main.appLoader.getAppMainColNum();
            mSwitcher.setColumnCount(mainCol);
            mSwitcher.setSelector(getResources().getDrawable(R.drawable.main_image_selector));
            adapter = new StaggeredAdapter(this, R.id.imageView1, imageData);
            // Splits the screen width minus the gaps between columns evenly, so 1080 px, a 10 px
            // margin and 3 columns give (1080 - 20) / 3 = 353 px.
            int scaleWidth = (getResources().getDisplayMetrics().widthPixels-(margin*(mainCol-1))) / mainCol;
            adapter.setViewScaleWidth(scaleWidth);
            mSwitcher.setAdapter(adapter);
            adapter.notifyDataSetChanged();

            mSwitcher.setOnItemClickListener(new StaggeredGridView.OnItemClickListener() {
                @Override
                public void onItemClick(StaggeredGridView parent, View view, final int position, long id) {
                    Log.i("", "position : " + position);
                    Log.i("", "thumbETCCount : " + thumbETCCount);
                    movePhotoDetail = true;

                    // Only items with imageType 5 or lower open the detail screen. Other items
                    // only set movePhotoDetail.
                    if (imageData.get(position).imageType <= 5) {
                        Log.d("@@@@@@@@@@@@@@@@@@@", "@@@@@@@@@@@@@@@@@@@@" + position);
                        Intent intent = new Intent(Book_img.this, Book_PhotoDetail.class);
                        intent.putExtra("num", position - thumbETCCount);
                        intent.putExtra("APPID", Book_main.APPID);
                        // Uses Book_main.allClose as the request code, which onActivityResult
                        // checks.
                        startActivityForResult(intent, Book_main.allClose);
                    }
                }
            });
        }
    }

    /**
     * Notification buttons send action "mainPlayer" with an int extra "notibtn". PLAY toggles
     * play or pause, NEXT skips to the next song, and other values are ignored.
     */
    private void setReciver() {
        playerReceiver = new BroadcastReceiver(){
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // Only the "mainPlayer" action is handled. PLAY and NEXT are constants of
                // MainPlayerNotification.
                if(action.equals("mainPlayer")) {
                    int clickButton = intent.getIntExtra("notibtn", 0);
                    Log.d("playerReceiver", "click");
                    if (clickButton == MainPlayerNotification.PLAY) {
                        songPlay();
                    } else if (clickButton == MainPlayerNotification.NEXT) {
                        velleNexCrrPos = 0;
                        mainPlayerSeekBar.setProgress(0);
                        String timeString = showTime(0, mainPlayerSeekBar.getMax()/1000);
                        if (playerNoti != null) {
                            // Resets the notification's progress to 0 before the next song is
                            // opened.
                            playerNoti.setProgessState(timeString, playSongDuration, 0);
                        }
                        nextSongPlay();
                    }
                }
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction("mainPlayer");
        registerReceiver(playerReceiver, filter);
    }


    /**
     * Recycles the bitmap of a BitmapDrawable and detaches any drawable's callback. A null
     * drawable is ignored.
     */
    private static void recycleBitmap(Drawable drawable){
        if(drawable != null){
            if(drawable instanceof BitmapDrawable){
                Log.d("", "main player thumb recycle");
                BitmapDrawable bd = (BitmapDrawable) drawable;
                Bitmap bm = bd.getBitmap();
                if(bm != null){
                    bm.recycle();
                }
            }
            drawable.setCallback(null);
        }
    }

    /**
     * Static, and holds the activity only through a WeakReference, so queued messages do not keep
     * a destroyed activity in memory.
     */
    static class playerInnerHandler extends Handler {
        WeakReference<Book_img> weakRefPH;
        playerInnerHandler(Book_img playerHandler) {
            weakRefPH = new WeakReference<Book_img>(playerHandler);
        }

        @Override
        public void handleMessage(Message inputMessage) {
            final Book_img handler  = weakRefPH.get();
            switch (inputMessage.what) {
                // playback position changed
                case 65536:
                    if (null == handler.m_cpFile) {
                        Log.e("", "handleMessage m_cpFile is null");
                        break;
                    }
                    // Converts the position from seconds to milliseconds to match the seek bar
                    // scale, so 12.345 s becomes 12345.
                    int currentMSec = (int) (handler.m_cpFile.GetPosion_StreamManaged_CP3File() * 1000f);
                    handler.mainPlayerSeekBar.setProgress(currentMSec);
                    String timeString = handler.showTime((currentMSec/1000), (handler.mainPlayerSeekBar.getMax()/1000));
                    if (handler.playerNoti != null) {
                        handler.playerNoti.setProgessState(timeString, handler.playSongDuration, currentMSec);
                    }
                    break;

                // At the end of a song the player moves on to the next one, and after the last
                // song it goes back to the first.
                case CP3File.MSG_PLAYBACK_COMPLETED:
                    handler.velleNexCrrPos = 0;
                    handler.mainPlayerSeekBar.setProgress(0);
                    handler.showTime(0, handler.mainPlayerSeekBar.getMax()/1000);
                    handler.nextSongPlay();
                    break;

                default:
                    break;
            }
        }
    }
}
