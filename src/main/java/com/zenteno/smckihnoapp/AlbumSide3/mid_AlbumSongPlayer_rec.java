/*
 * Runs a full-screen album song player that can also record the user singing over the track and
 * then hand the take to a mixing screen. init reads the song list from DbAdapter, builds a play
 * order, opens the chosen track in the static CP3File and attaches an ASS subtitle view. Every
 * button tap goes through onClick, and the CP3File and the background poll threads report back
 * through m_handler on the main thread. A recording starts from a Speaker/Earphone dialog and the
 * TimerHandler countdown, and it ends in MSG_RECORDING_COMPLETED, which prepares the take and
 * starts mid_AlbumMixing. Phone calls, notification buttons and headset broadcasts feed the same
 * pause and click paths, and onDestroy releases the player and the receivers.
 */
package com.zenteno.smckihnoapp.AlbumSide3;

import VelleNex.app.CP3File;
import VelleNex.app.NewHeader;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.StateListDrawable;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zenteno.loader.ImageLoader;
import com.zenteno.smckihnoapp.R;
import com.zenteno.smckihnoapp.Receiver.MusicIntentReceiver;
import com.zenteno.smckihnoapp.adapter.DbAdapter;
import com.zenteno.smckihnoapp.data.AppInformationData;
import com.zenteno.smckihnoapp.data.RestoreSongData;
import com.zenteno.smckihnoapp.information.SmcInfo;
import com.origamilabs.library.views.CircularSeekBar;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Random;

public class mid_AlbumSongPlayer_rec extends Activity implements View.OnClickListener {

    /**
     * The poll threads post MSG_PLAYBACK every threadInterval ms while a track plays.
     * MSG_DISAPPEAR dismisses the "Finishing..." progress dialog.
     */
    public static final int MSG_PLAYBACK 		= 0x00010000;
    public static final int MSG_DISAPPEAR 		= 0x00010013;

    /**
     * These arrive on m_handler. MSG_PLAYEND resets the bar and may advance to the next track,
     * MSG_STOPPED only resets the bar, and MSG_RECORDING_COMPLETED starts the hand-off to the
     * mixing screen.
     */
    private static final int MSG_PLAYEND 			= 0x00010010;
    private static final int MSG_STOPPED 			= 0x00010012;
    private static final int MSG_RECORDING_COMPLETED 	= 0x00010100;

    /**
     * Path of the track now opened in m_cpFile. It is static, so every instance of this screen
     * shares it.
     */
    private static String MPlaypath;
    /**
     * Static player that TimerHandler and isSongPlaying share. Each init replaces it, and when
     * song data was present onDestroy releases it and sets it to null under the class lock.
     */
    public static CP3File m_cpFile = null;

    /**
     * isRepeat and isShuffle mirror the "player" preferences that the two toggle buttons write.
     */
    public boolean isRepeat;
    public boolean isShuffle;
    public boolean isWired;

    ImageButton ff, next, rec, playpause, coachButton;
    private ImageButton speaker;
    LinearLayout voiceVolCon;
    ImageView player_speaker_img;

    LinearLayout playerView;
    Intent r;
    FrameLayout playerBottomLayout;
    LinearLayout vs_layout;

    MusicIntentReceiver myReceiver; // 이어폰 리시버

    /**
     * Track length in milliseconds. It also serves as the maximum of player_bar_musictime.
     */
    public int musicDuration; // 음악 재생 시간
    public CircularSeekBar player_bar_musictime;
    public TextView player_txt_Lmusictime, player_txt_Rmusictime;
    public SeekBar player_bar_vocalvolume;
    public ImageButton player_chk_repeat, player_chk_shuffle;
    private ImageView player_txt_recording;



    /**
     * Drives the recording countdown. onDestroy removes its pending messages and posted runnables,
     * which also cancels a delayed auto-play queued by playNextSong.
     */
    TimerHandler handler_rec = new TimerHandler(this);

    BroadcastReceiver playerReceiver;
    mid_MainPlayerNotification playerNoti;


    /**
     * After init this holds only tracks whose files exist. The indices stored in playOrder point
     * into this list.
     */
    ArrayList<RestoreSongData> songlist;
    RestoreSongData data;
    TextView song_name, singer_name;
    ImageView new_albumplayer_cd_img;
    ImageLoader appImageLoader;
    /**
     * cPos is the songlist index of the current track. maxVol is the music stream's maximum volume
     * and also the vocal bar's maximum.
     */
    int cPos, maxVol;
    /**
     * Maps a step number (m_nCp3FileID) to a songlist index. It is built as a rotation that starts
     * at the opened track and can then be shuffled.
     */
    int[] playOrder;
    /**
     * When isVideoRecording is set, one MSG_PLAYEND is absorbed without advancing. isRecmixoption
     * is true for the earphone route and picks the encode path when a recording completes.
     */
    public boolean isVideoRecording = false, isRecmixoption, isStop;

    public AudioManager aManager;
    /**
     * Playback position in seconds from which play resumes. A pause or a user seek sets it, and a
     * stop, a track end or a track change resets it to 0.
     */
    private float PausePotion = 0F;
    /**
     * Holds 1 while a ringing call has paused playback, so the next idle call state resumes it.
     */
    private int phonestate_init = 0;
    private ProgressDialog m_ProgressDialog;

    /**
     * init overwrites this for each track with the song's sync value in milliseconds when one is
     * present.
     */
    int assdelaytime = -400; // 재생 싱크를 0.4초 뺀다.
    com.android.jass.AssRenderView assView;
    final boolean AFTERREC = true;
    final boolean AFTERPLAY = false;

    TelephonyManager mgr;
    PhoneStateListener phoneStateListener;

    /**
     * Becomes true when the activity finishes during a recording. switch_pause then only logs and
     * does not resume playback.
     */
    boolean phoneState = false;
    boolean callF = false;
    /**
     * Request code for the mixing activity, matched in onActivityResult.
     */
    final int MIXREQ = 123123;

    /**
     * False when the album's info has mrView equal to "N". Vocal mode switching is then refused
     * with a toast, and recordings disable the vocal control.
     */
    boolean mr_view = true;

    /**
     * Extra broadcast action that init registers with the headset receiver.
     */
    private final String bluetoothState = "android.bluetooth.headset.action.STATE_CHANGED";

    /**
     * Keeps the screen on and reads the call, record and video flags from the intent. It then
     * starts call-state listening, wires the coach guide and its buttons, and passes the rest of
     * the setup to init.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.new_album_songplayer_rec);
        callF = getIntent().getBooleanExtra("call", false);
        dRecording = getIntent().getBooleanExtra("record", false);
        dVideo = getIntent().getBooleanExtra("video", false);
        phoneStateListene();
        coachLayout = (FrameLayout) findViewById(R.id.coach_layout);
        coachImg = (ImageView) findViewById(R.id.coach_guide_back_img);
        coachButton = (ImageButton) findViewById(R.id.coach_xbtn);
        change_songmode = (LinearLayout) findViewById(R.id.change_songmode);
        playerBottomLayout = (FrameLayout) findViewById(R.id.player_bottom_layout);
        vs_layout = (LinearLayout) findViewById(R.id.vs_layout);
        vs_layout.setVisibility(View.VISIBLE);
        solo_camera = (ImageView)findViewById(R.id.solo_camera);
        // getx defaults to true, so the guide appears until the close button has stored false
        // through setX.
        if(getx()) {
            coachLayout.setVisibility(View.VISIBLE);
        }
        coachImg.setOnClickListener(this);
        coachButton.setOnClickListener(this);
        change_songmode.setOnClickListener(this);
        solo_camera.setOnClickListener(this);

        init();
    }

    private BroadcastReceiver receiver;

    /**
     * Registers the headset receivers and loads the song list and album info. It then builds the
     * play order, the controls, the thumbs, the two bar listeners and the CP3File for the starting
     * track. Without intent extras the activity finishes at once, and only playerView and the two
     * images get bound.
     */
    public void init() {

        // Two MusicIntentReceiver instances are registered: receiver listens for headset plugs
        // only, and myReceiver listens for plugs plus the headset state action. onDestroy
        // unregisters both.
        receiver =  new MusicIntentReceiver();
        registerReceiver(receiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));

        playerView = (LinearLayout) findViewById(R.id.playerView);
        myReceiver = new MusicIntentReceiver();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);

        intentFilter.addAction(bluetoothState);
        registerReceiver(myReceiver, intentFilter);

        Bundle b = getIntent().getExtras();

        new_albumplayer_cd_img = (ImageView) findViewById(R.id.new_albumplayer_cd_img);
        player_bg = (ImageView) findViewById(R.id.player_bg);
        if (b != null) {
            data = b.getParcelable("resSong");

            song_name = (TextView) findViewById(R.id.song_name);
            song_name.setText(data.getTitle());
            Log.d("", "data.getCp3id()  :" + data.getCp3id());
            singer_name = (TextView) findViewById(R.id.singer_name);
            singer_name.setText(data.getSinger());

            String id = getIntent().getStringExtra("APPID");
            String albumplayer_cd_img = getIntent().getStringExtra("BG");
            // The BG extra is drawn into player_bg and the CD extra into the disc image. A null or
            // empty URL leaves that view unchanged.
            String albumplayer_bg = getIntent().getStringExtra("CD");

            appImageLoader = new ImageLoader(this, false);

            if (albumplayer_cd_img != null && !albumplayer_cd_img.equals(""))
                appImageLoader.DisplayImage(albumplayer_cd_img, player_bg);
            if (albumplayer_bg != null && !albumplayer_bg.equals(""))
                appImageLoader.DisplayImage(albumplayer_bg, new_albumplayer_cd_img);

            // The database is opened and closed around the two reads, so nothing here keeps it
            // open afterwards.
            DbAdapter db = new DbAdapter(this);
            db.open();
            db.begin();
            songlist = db.getSongData(id);
            AppInformationData mdata = db.getInformationData(id);
            db.close();
            // Only an exact "N" turns the vocal mode feature off. A null mrView leaves it on.
            if(mdata.mrView != null && mdata.mrView.equals("N")){
                mr_view = false;
            }

            // The loop walks backwards so that removing an entry does not shift the indices still
            // to be checked.
            for (int i = songlist.size() - 1; i >= 0; i--) {
                if (!songlist.get(i).getFileExists())
                    songlist.remove(i);
            }

            assdelaytime = -400; // 재생 싱크를 0.4초 뺀다.

            /** 재생할 음악 설정 */
            MPlaypath = data.getSongUri(); // 처음 재생할 음악 설정.
            // The sync value is parsed as whole milliseconds. A non-numeric string throws
            // NumberFormatException here.
            if (data.getAssSync() != null && !data.getAssSync().equals("")) { // ass싱크가 설정된경우
                assdelaytime = Integer.parseInt(data.getAssSync());
            }

            // 재생 순서 설정
            int max = songlist.size();

            int k = 0;
            // An explicit position takes priority. Otherwise the last entry with the same cp3id is
            // used, and 0 if none matches.
            if (getIntent().getIntExtra("resSongPosition", -1) != -1)
                k = getIntent().getIntExtra("resSongPosition", -1);
            else {
                for (int i = 0; i < max; i++) {
                    if (songlist.get(i).getCp3id().equals(data.getCp3id()))
                        k = i;
                }
            }

            cPos = k;
            playOrder = new int[max];
            // Builds a rotation from k. With 4 songs and k = 2, playOrder becomes [2, 3, 0, 1], so
            // step 0 is the opened track and the first next goes to entry 3.
            for (int i = 0; i < max; i++) {
                playOrder[i] = cPos;
                cPos++;
                if (cPos > max - 1)
                    cPos = 0;
            }
            // The loop advanced cPos, so it is set back here to the opened track.
            cPos = k;

            voiceVolCon = (LinearLayout) findViewById(R.id.voice_control);
            player_speaker_img = (ImageView) findViewById(R.id.player_speaker_img);

            ff = (ImageButton) findViewById(R.id.ff);
            next = (ImageButton) findViewById(R.id.next);
            rec = (ImageButton) findViewById(R.id.rec);
            playpause = (ImageButton) findViewById(R.id.playpause);
            speaker = (ImageButton) findViewById(R.id.speaker);
            player_bar_musictime = (CircularSeekBar) findViewById(R.id.player_bar_musictime);
            player_bar_vocalvolume = (SeekBar) findViewById(R.id.playerV_player_bar_vocalvolume);

            player_txt_Lmusictime = (TextView) findViewById(R.id.start_time);
            player_txt_Rmusictime = (TextView) findViewById(R.id.end_time);
            player_chk_repeat = (ImageButton) findViewById(R.id.playerV_player_chk_repeat);
            player_chk_shuffle = (ImageButton) findViewById(R.id.playerV_player_chk_shuffle);
            player_txt_recording = (ImageView) findViewById(R.id.recording);

            player_mode_img = (ImageView) findViewById(R.id.player_mode_img);

            // This maximum is temporary; musicDuration replaces it once the file is open.
            player_bar_musictime.setMax(100000);

            voiceVolCon.setOnClickListener(this);
            ff.setOnClickListener(this);
            next.setOnClickListener(this);
            rec.setOnClickListener(this);
            playpause.setOnClickListener(this);
            speaker.setOnClickListener(this);
            player_chk_repeat.setOnClickListener(this);
            player_chk_shuffle.setOnClickListener(this);

            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            int width = dm.widthPixels;
            int height = dm.heightPixels;

            // The thumb edge is a 40th of the screen height, forced to an odd number. A height of
            // 1920 gives 48, which is raised to 49.
            int length = height / 40;
            if (length % 2 == 0)
                length = length + 1;

            int bArraySize = height / 40;
            if (bArraySize % 2 == 0)
                bArraySize = bArraySize + 1;
            // In both state lists the same image is used for the pressed and default states.
            // thumbDrawable becomes the vocal bar's thumb, and onDestroy recycles its bitmaps.
            thumbDrawable = new StateListDrawable();
            playerThumbDrawable = new StateListDrawable();

            Bitmap currentbmOrg2 = ((BitmapDrawable) getResources().getDrawable(
                    R.drawable.kihno_smc_album_home_player_button03)).getBitmap();
            Bitmap bmOrg = Bitmap.createScaledBitmap(currentbmOrg2, bArraySize, bArraySize, true);
            BitmapDrawable drawableBmOrg = new BitmapDrawable(this.getResources(), bmOrg);

            Bitmap currentbmOrg3 = ((BitmapDrawable) getResources().getDrawable(
                    R.drawable.kihno_smc_album_home_player_button03)).getBitmap();
            Bitmap bmInitial = Bitmap.createScaledBitmap(currentbmOrg3, bArraySize, bArraySize, true);
            BitmapDrawable drawableBmInitial = new BitmapDrawable(this.getResources(), bmInitial);

            playerThumbDrawable.addState(new int[]{android.R.attr.state_pressed}, drawableBmOrg);
            playerThumbDrawable.addState(new int[]{}, drawableBmInitial);

            Bitmap currentbmOrg4 = ((BitmapDrawable) getResources().getDrawable(
                    R.drawable.kihno_smc_album_home_player_button03)).getBitmap();
            Bitmap bmOrg2 = Bitmap.createScaledBitmap(currentbmOrg4, length, length, true);
            BitmapDrawable drawableBmOrg4 = new BitmapDrawable(this.getResources(), bmOrg2);

            Bitmap currentbmOrg5 = ((BitmapDrawable) getResources().getDrawable(
                    R.drawable.kihno_smc_album_home_player_button03)).getBitmap();
            Bitmap bmInitial3 = Bitmap.createScaledBitmap(currentbmOrg5, length, length, true);
            BitmapDrawable drawableBmInitial4 = new BitmapDrawable(this.getResources(), bmInitial3);

            thumbDrawable.addState(new int[]{android.R.attr.state_pressed}, drawableBmOrg4);
            thumbDrawable.addState(new int[]{}, drawableBmInitial4);

            // Both fields hold the same audio service. maxVol from the music stream sets the vocal
            // bar's range, and the bar starts at full.
            aManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
            recordingManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
            try {
                maxVol = aManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                player_bar_vocalvolume.setMax(maxVol);
                player_bar_vocalvolume.setProgress(maxVol);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }


            player_bar_vocalvolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                public void onProgressChanged(SeekBar seekBar, int progress,
                                              boolean fromUser) {
                    // Maps bar steps to a vocal gain. A progress of 15 gives 15 × 3.33 / 50 ≈ 1.0,
                    // and 0 mutes. The speaker button shows as selected exactly when the bar is at
                    // 0.
                    if (m_cpFile != null)
                        m_cpFile.SetVolume_Vocal_CP3File((progress * 3.33F) / 50F);
                    if (progress > 0)
                        speaker.setSelected(false);
                    else
                        speaker.setSelected(true);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            player_bar_vocalvolume.setThumb(thumbDrawable);
            player_bar_musictime.setOnSeekBarChangeListener(new CircularSeekBar.OnCircularSeekBarChangeListener() {
                @Override
                public void onProgressChanged(CircularSeekBar seekBar, int progress, boolean fromUser) {
                    // Seeks are ignored while recording. progress is in milliseconds, and the int
                    // division drops the fraction, so 65,400 becomes 65 seconds.
                    if (m_cpFile != null && !m_cpFile.IsRecording()) {
                        // 재생 위치와 5초 이상 차이날 때만 이동한다.
                        float tmp = m_cpFile.GetPosion_StreamManaged_CP3File();
                        float tmp2 = progress / 1000;
                        if (tmp - tmp2 > 5 || m_cpFile.GetPosion_StreamManaged_CP3File() - tmp2 < -5) {
                            m_cpFile.SetPosion_StreamManaged_CP3File(tmp2);
                            // A user seek also becomes the resume point used by the next play
                            // after a pause.
                            if (fromUser)
                                PausePotion = tmp2;
                        }
                    }

                }

                @Override
                public void onStartTrackingTouch(CircularSeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(CircularSeekBar seekBar) {
                }
            });

            // Repeat and shuffle come from the "player" preferences that the two toggle buttons
            // write.
            SharedPreferences prefs = getSharedPreferences("player", Context.MODE_PRIVATE);
            isRepeat = prefs.getBoolean("repeat", false);
            isShuffle = prefs.getBoolean("shuffle", false);
            if (isRepeat)
                player_chk_repeat.setSelected(true);
            if (isShuffle) {
                player_chk_shuffle.setSelected(true);
                // Makes songlist.size() random swaps. Any draw of index 0 skips that round, so
                // step 0 keeps the opened track in first place.
                Random random = new Random();
                for (int i = 0; i < songlist.size(); i++) {
                    int first = random.nextInt(songlist.size());
                    int second = random.nextInt(songlist.size());
                    if (first == 0 || second == 0)
                        continue;
                    int tmp = playOrder[first];
                    playOrder[first] = playOrder[second];
                    playOrder[second] = tmp;
                }
            }

            // Opens the starting track. GetPlayLength returns seconds, so 215.4 becomes 215400 ms
            // for the bar and 215 for the time text.
            m_cpFile = new CP3File(this);
            m_cpFile.SetHandler(m_handler);
            m_cpFile.OpenFile(MPlaypath, false);
            musicDuration = (int) (m_cpFile.GetPlayLength_StreamManaged_CP3File() * 1000F);
            player_bar_musictime.setMax(musicDuration);
            setMusicTime2TimeText(0, musicDuration / 1000);

            jamagW = width;
            jamagH = height;
            // The subtitle view is a square of 80% of the screen width, shrunk when it would
            // exceed a player area of 50/91 of the height. A 1080×1920 screen keeps 864; a
            // 1920×1080 screen has a player height of 591, so the size becomes 472.
            int size = (jamagW * 8) / 10;
            int heightRatio = (jamagH * 50) / 91;

            int playerHeight = heightRatio - 2;
            if (size > playerHeight) {
                size = (playerHeight * 8) / 10;
            }

            String mAssSrc = data.getSongFont();

            File assF = new File(data.getAssFileUrl());
            Log.d("", "data.getAssFileUrl()  :" + data.getAssFileUrl());

            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(size, size));
            p.gravity = Gravity.CENTER;
            // assdelaytime is passed as the render offset, so the subtitles follow the song's sync
            // value.
            assView = com.android.jass.AssRenderView.addTo(playerView, p, size, mAssSrc, assF.getPath(), assdelaytime);

        } else {
            this.finish();
        }
    }

    /**
     * Registers a call-state listener that pauses on ringing and resumes on idle. It is registered
     * only when the telephony service is available, and onDestroy unregisters it with LISTEN_NONE.
     */
    public void phoneStateListene() {
        phoneStateListener = new PhoneStateListener() {

            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                switch (state) {
                    // A ringing call during playback pauses it and remembers the pause. During
                    // recording it finishes the activity instead. A ring while paused does nothing.
                    case TelephonyManager.CALL_STATE_RINGING:

                        if (m_cpFile != null && (m_cpFile.IsPlay() || m_cpFile.IsRecording())) {
                            switch_pause1();
                            phonestate_init = 1;
                        }
                        break;
                    // Idle resumes only if the ring itself paused playback. When phoneState marks
                    // a finished recording, switch_pause only logs.
                    case TelephonyManager.CALL_STATE_IDLE:

                        if (phonestate_init == 1) {
                            switch_pause();
                            phonestate_init = 0;
                        }
                        break;

                    default:
                        break;
                }
                super.onCallStateChanged(state, incomingNumber);
            }
        };
        mgr = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);

        if (mgr != null) {
            mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    /**
     * Registers a receiver for "mainPlayer" broadcasts. Their notibtn extra picks the play or the
     * next button and replays the same onClick path as a tap; any other id is ignored.
     */
    private void setReciver() {
        playerReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {

                if (intent.getAction().equals("mainPlayer")) {
                    int currId = intent.getIntExtra("notibtn", 0);
                    Log.d("playerReceiver", "click");
                    if (currId == mid_MainPlayerNotification.PLAY) {
                        onClick(playpause);
                    } else if (currId == mid_MainPlayerNotification.NEXT) {
                        onClick(next);
                    }

                }

            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("mainPlayer");
        registerReceiver(playerReceiver, filter);

    }

    /**
     * Unregisters the notification receiver and closes the notification. Both are then set to
     * null, so a second call does nothing and setNoti can rebuild them.
     */
    private void releaseNoti() {
        if (playerReceiver != null) {
            Log.d("", "unregisterReceiver : playerReceiver");
            unregisterReceiver(playerReceiver);
            playerReceiver = null;
        }
        if (playerNoti != null) {
            Log.d("playerNoti", "close");
            playerNoti.closeNotification();
            playerNoti = null;
        } else
            Log.d("playerNoti", "playerNoti is null");

    }

    /**
     * Creates the receiver and the notification only when they are missing, so repeated plays
     * reuse them.
     */
    private void setNoti() {
        if (playerReceiver == null)
            setReciver();
        if (playerNoti == null) {
            playerNoti = new mid_MainPlayerNotification(this, mid_MainPlayerNotification.KIHNOPLAYER);
            playerNoti.showNotification();
        }
    }

    /**
     * Locks or unlocks the playback controls around a recording. rec is left untouched, so the
     * same button can still stop the take.
     */
    public void setEnable(boolean isEnable) {
        if (!isEnable) {
            ff.setEnabled(false);
            next.setEnabled(false);
            playpause.setEnabled(false);
            player_chk_repeat.setEnabled(false);
            player_chk_shuffle.setEnabled(false);

        } else {
            ff.setEnabled(true);
            next.setEnabled(true);
            playpause.setEnabled(true);
            player_chk_repeat.setEnabled(true);
            player_chk_shuffle.setEnabled(true);

        }
    }

    /**
     * Holds the class lock that onDestroy takes to tear down the shared player, so a poll loop
     * never reads it half released.
     */
    private static synchronized boolean isSongPlaying() {
        return m_cpFile != null && m_cpFile.IsPlay();
    }

    /**
     * Tears down in this order: receivers, countdown, thumb bitmaps, image cache, notification,
     * call listening, and then the audio source. With song data it releases the shared CP3File
     * under the class lock. Without song data it stops the AudioRecord, waits for the record
     * thread and then releases the AudioRecord.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d("", "player onDestroy");
        unregisterReceiver(myReceiver);
        // Dropping the pending messages keeps a running countdown or a delayed auto-play from
        // reaching a destroyed activity.
        handler_rec.removeCallbacksAndMessages(null);


        if (thumbDrawable != null) {
            DrawableContainer.DrawableContainerState drawableCon = (DrawableContainer.DrawableContainerState) thumbDrawable
                    .getConstantState();
            Drawable[] drawableItems = drawableCon.getChildren();

            // Each child of the state list is recycled and detached from its callback.
            for (Drawable item : drawableItems) {
                recycleBitmap(item);
            }
        }

        if (appImageLoader != null)
            appImageLoader.clearCache();
        releaseNoti();

        if (mgr != null) {
            mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }

        if (data != null) { // 녹음용이 아닌경우에만 cp파일 해제한다.
            synchronized (mid_AlbumSongPlayer_rec.class) {
                // The handler is detached first so no player message reaches this closing
                // activity. Setting m_cpFile to null ends any poll loop at its next isSongPlaying
                // check.
                m_cpFile.SetHandler(null);
                m_cpFile.Stop();
                m_cpFile.Release();
                m_cpFile.DestroyCP3File();
                m_cpFile = null;
            }
        } else {
            if (m_arec != null) {
                m_arec.stop();
                if (m_RecordThread != null) {
                    try {
                        // Joining after stop lets the record thread finish with the AudioRecord
                        // before it is released.
                        m_RecordThread.join();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                m_arec.release();
            }
        }

        unregisterReceiver(receiver);
    }


    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        Log.d("", "onUserLeaveHint");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("", "onResume");

    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d("", "onStart");

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.d("", "onRestart");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d("", "onStop");
    }

    /**
     * Leaving the screen during a recording ends the activity. phoneState records this, so a later
     * idle call state does not resume playback.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Log.d("", "onPause");
        if (m_cpFile != null && m_cpFile.IsRecording()) {
            Log.d("", "onPause finish();");
            phoneState = true;
            finish();
        }
    }

    /**
     * Handles every button, notification action and simulated tap. Buttons that need a song return
     * when data is null, and the playback buttons also return while the CP3File is recording.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            // Tapping the guide hides it for now only. The close button also stores that the guide
            // should not come back.
            case R.id.coach_guide_back_img: {
                coachLayout.setVisibility(View.GONE);
            }
            break;
            case R.id.coach_xbtn: {
                coachLayout.setVisibility(View.GONE);
                setX();
            }
            break;
            case R.id.playpause: {

                if (data == null) {
                    return;
                }

                if (m_cpFile.IsRecording())
                    return;

                // The notification is skipped while isRecording is set; the countdown sets it
                // before its simulated tap.
                if (!m_cpFile.IsPlay()) {
                    Log.d("play", "play");
                    if (!isRecording)
                        setNoti();

                    // Play resumes from the last pause position or seek target, which is 0 after a
                    // stop, a track end or a track change.
                    m_cpFile.SetPosion_StreamManaged_CP3File(PausePotion);

                    // If play fails, the button stays unselected and no poll thread starts.
                    if (!m_cpFile.Play()) {
                        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                        dialog.setTitle("Error").setMessage("Failed to play.").setNegativeButton("Okay", null)
                                .show();
                        return;
                    }

                    if (playpause.isEnabled()) {
                        playpause.setSelected(true);
                    }
                    if (playerNoti != null) {
                        playerNoti.setPlayButtonImage(R.drawable.main_player_pause_img);
                        playerNoti.setTitle(data.getTitle());
                    }
                    // Polls every threadInterval (100 ms) and posts MSG_PLAYBACK so that the bar,
                    // the subtitles and the time update on the main thread. The loop ends once
                    // playback stops.
                    m_TrackBarSeeker = new Thread() {
                        public synchronized void run() {
                            while (isSongPlaying()) {
                                m_handler.sendEmptyMessage(MSG_PLAYBACK);
                                try {
                                    Thread.sleep(threadInterval);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }

                        }
                    };
                    m_TrackBarSeeker.start();
                } else {

                    Log.d("play", "pause");
                    // The position is saved before pausing so that the next play resumes there.
                    PausePotion = m_cpFile.GetPosion_StreamManaged_CP3File();
                    m_cpFile.Pause_CP3File();

                    if (playerNoti != null)
                        playerNoti.setPlayButtonImage(R.drawable.main_player_play_img);

                    playpause.setSelected(false);
                }
            }

            break;

            case R.id.next: {

                if (data == null) {
                    return;
                }

                if (m_cpFile.IsRecording())
                    return;

                // m_nCp3FileID counts steps through playOrder and wraps at the end. With playOrder
                // [2, 3, 0, 1], the first next plays songlist entry 3.
                m_nCp3FileID++;
                if (m_nCp3FileID >= songlist.size()) {
                    m_nCp3FileID = 0;
                }
                playNextSong(m_nCp3FileID, false);

            }

            break;

            case R.id.ff: {

                if (data == null) {
                    return;
                }

                if (m_cpFile.IsRecording())
                    return;

                // More than 5 seconds into a track, this restarts the current track. Otherwise it
                // steps back one entry in playOrder, wrapping from 0 to the last entry.
                if (m_cpFile.GetPosion_StreamManaged_CP3File() > 5F) {
                    m_cpFile.SetPosion_StreamManaged_CP3File(0);
                } else {
                    m_nCp3FileID--;
                    if (m_nCp3FileID < 0) {
                        m_nCp3FileID = songlist.size() - 1;
                    }
                    playNextSong(m_nCp3FileID, true);
                }
            }
            break;

            case R.id.rec: {

                // With no song data, this screen records through AudioRecord alone. A press stops
                // capture, waits for the record thread, and then finishes through
                // MSG_RECORDING_COMPLETED.
                if (data == null) {
                    m_arec.stop();
                    try {
                        m_RecordThread.join();
                        m_RecordThread = null;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    isRecmixoption = false;
                    m_handler.sendEmptyMessage(MSG_RECORDING_COMPLETED);
                    return;
                }

                // Starting a take stops playback and removes the notification, and then the dialog
                // picks the route. Earphone requires MusicIntentReceiver.earPhoneOn and sets
                // isRecmixoption; Speaker clears it. Either route starts the countdown, hides
                // vs_layout, sets the vocal mode and locks the controls.
                if (!m_cpFile.IsRecording()) {
                    m_cpFile.Stop();
                    releaseNoti();
                    new AlertDialog.Builder(this).setTitle("Notice").setMessage("Recoring Option")
                            .setPositiveButton("Earphone", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();

                                    if (MusicIntentReceiver.earPhoneOn) {

                                        isRecmixoption = true;

                                        // Message 0 starts TimerHandler's countdown, and play
                                        // begins about 3.7 seconds later.
                                        handler_rec.sendEmptyMessageDelayed(0, 100);
                                        vs_layout.setVisibility(View.GONE);
                                        if(mr_view)
                                            setRecVoice(true, true);
                                        else
                                            setRecVoice(false, false);
                                        setEnable(false);
                                    } else {
                                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mid_AlbumSongPlayer_rec.this);
                                        alertDialog.setTitle("Notice").setMessage("Plug in your earphones.")
                                                .setNeutralButton("Okay", new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int whichButton) {
                                                        dialog.dismiss();
                                                    }
                                                });
                                        AlertDialog alert = alertDialog.create();
                                        alert.show();
                                    }

                                }

                            }).setNegativeButton("Speaker", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                            isRecmixoption = false;
                            handler_rec.sendEmptyMessageDelayed(0, 100);
                            vs_layout.setVisibility(View.GONE);
                            if(mr_view)
                                setRecVoice(true, true);
                            else
                                setRecVoice(false, false);
                            setEnable(false);
                        }

                    }).show();

                } else {
                    // Stopping a take returns the vocal bar to full volume, sets voiceType 0, and
                    // unlocks the playback controls.
                    m_cpFile.Stop();
                    if(mr_view) {
                        setRecVoice(false, true);
                    } else {
                        setRecVoice(false, false);
                    }
                    setEnable(true);
                }
            }
            break;
            // Same flow as rec, except that vs_layout is hidden at the start of every tap, even
            // when the dialog is then dismissed or the earphone check fails.
            case R.id.solo_camera: {

                vs_layout.setVisibility(View.GONE);
                if (data == null) {
                    m_arec.stop();
                    try {
                        m_RecordThread.join();
                        m_RecordThread = null;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    isRecmixoption = false;
                    m_handler.sendEmptyMessage(MSG_RECORDING_COMPLETED);
                    return;
                }

                if (!m_cpFile.IsRecording()) {
                    m_cpFile.Stop();
                    releaseNoti();
                    new AlertDialog.Builder(this).setTitle("Notice").setMessage("Recoring Option")
                            .setPositiveButton("Earphone", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();

                                    if (MusicIntentReceiver.earPhoneOn) {

                                        isRecmixoption = true;

                                        handler_rec.sendEmptyMessageDelayed(0, 100);
                                        if(mr_view)
                                            setRecVoice(true, true);
                                        else
                                            setRecVoice(false, false);
                                        setEnable(false);
                                    } else {
                                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mid_AlbumSongPlayer_rec.this);
                                        alertDialog.setTitle("Notice").setMessage("Plug in your earphones.")
                                                .setNeutralButton("Okay", new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int whichButton) {
                                                        dialog.dismiss();
                                                    }
                                                });
                                        AlertDialog alert = alertDialog.create();
                                        alert.show();
                                    }

                                }

                            }).setNegativeButton("Speaker", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                            isRecmixoption = false;
                            handler_rec.sendEmptyMessageDelayed(0, 100);
                            if(mr_view)
                                setRecVoice(true, true);
                            else
                                setRecVoice(false, false);
                            setEnable(false);
                        }

                    }).show();

                } else {
                    m_cpFile.Stop();
                    if(mr_view) {
                        setRecVoice(false, true);
                    } else {
                        setRecVoice(false, false);
                    }
                    setEnable(true);
                }
            }
            break;

            case R.id.change_songmode:{ // 보컬 모드 전환
                // Cycles voiceType 0 → 1 → 2 → 0, setting the vocal bar to full, to a third (5
                // when maxVol is 15) and to zero, each with its matching artwork.
                if(mr_view) {
                    if (data == null)
                        return;
                    if (voiceType == 0) { // 가수모드
                        player_mode_img.setImageResource(R.drawable.new_album_bocal_mode100);
                        player_bg.setImageURI(Uri.fromFile(new File(mid_AlbumTabRootActivity.appPlayerBGURI)));
                        player_speaker_img.setImageResource(R.drawable.player_speaker3);
                        player_bar_vocalvolume.setProgress(maxVol);
                        voiceType = 1;

                    } else if (voiceType == 1) { // mr 모드
                        player_mode_img.setImageResource(R.drawable.new_album_bocal_mode0);
                        player_bg.setImageURI(Uri.fromFile(new File(mid_AlbumTabRootActivity.appBGURI3)));
                        player_speaker_img.setImageResource(R.drawable.player_speaker2);
                        player_bar_vocalvolume.setProgress(maxVol / 3);
                        voiceType = 2;
                    } else { // 50%
                        player_mode_img.setImageResource(R.drawable.new_album_bocal_mode50);
                        player_bg.setImageURI(Uri.fromFile(new File(mid_AlbumTabRootActivity.appBGURI4)));
                        player_speaker_img.setImageResource(R.drawable.player_speaker1);
                        player_bar_vocalvolume.setProgress(0);
                        voiceType = 0;

                    }
                } else {
                    Toast.makeText(this, "이 앨범은 보컬 볼륨 조절 기능을 지원하지 않습니다.", Toast.LENGTH_SHORT).show();
                }
            }
            break;
            case R.id.speaker: {

                // Mute toggle: the first tap sets zero, and the next tap restores the stream
                // maximum. The bar listener then applies the gain.
                if (data == null)
                    return;
                if (!speaker.isSelected()) {
                    player_bar_vocalvolume.setProgress(0);
                    speaker.setSelected(true);
                } else {
                    player_bar_vocalvolume.setProgress(aManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
                    speaker.setSelected(false);
                }

            }
            break;
            // Each tap toggles the setting and stores it in the "player" preferences that onCreate
            // reads; a shuffled order is drawn the next time the player opens.
            case R.id.playerV_player_chk_repeat: {
                isRepeat = !isRepeat;
                player_chk_repeat.setSelected(isRepeat);
                getSharedPreferences("player", Context.MODE_PRIVATE).edit().putBoolean("repeat", isRepeat).commit();
            }
            break;
            case R.id.playerV_player_chk_shuffle: {
                isShuffle = !isShuffle;
                player_chk_shuffle.setSelected(isShuffle);
                getSharedPreferences("player", Context.MODE_PRIVATE).edit().putBoolean("shuffle", isShuffle).commit();
            }
            break;
            default:
                break;

        }

    }

    /**
     * Puts the vocal bar and the artwork into one of two modes. When b is true, progress becomes 0
     * and voiceType 2; when b is false, progress becomes full and voiceType 0. vol enables or
     * disables the vocal control container.
     */
    private void setRecVoice(boolean b, boolean vol) {
        if (b) {
            player_mode_img.setImageResource(R.drawable.new_album_bocal_mode50); // 50% 보컬볼륨
            player_bg.setImageURI(Uri.fromFile(new File(mid_AlbumTabRootActivity.appBGURI4)));
            player_speaker_img.setImageResource(R.drawable.player_speaker1);
            player_bar_vocalvolume.setProgress(0);
            voiceType = 2;
        } else {
            player_mode_img.setImageResource(R.drawable.new_album_bocal_mode100); // 가수 보컬볼륨
            player_bg.setImageURI(Uri.fromFile(new File(mid_AlbumTabRootActivity.appPlayerBGURI)));
            player_speaker_img.setImageResource(R.drawable.player_speaker3);
            player_bar_vocalvolume.setProgress(maxVol);
            voiceType = 0;
        }

        voiceVolCon.setEnabled(vol);
    }

    /**
     * Loads songlist[playOrder[pos]] into the same CP3File by stopping, destroying,
     * re-initialising and reopening it. It then resets the resume point to 0 and updates the
     * duration and the subtitle path and offset, so the delayed play click starts the new track
     * from the beginning.
     */
    public void playNextSong(int pos, boolean prev) { // 다음 곡 or 이전 곡 설정/재생
        cPos = playOrder[pos];
        StringBuilder sb = new StringBuilder();
        // Logs the whole order as a space-separated list of songlist indices.
        for (int i = 0; i < playOrder.length; i++) {
            int tmp = playOrder[i];
            sb.append(tmp + " ");
        }
        Log.d("", sb.toString());
        data = songlist.get(cPos);
        song_name.setText(data.getTitle());
        singer_name.setText(data.getSinger());
        MPlaypath = data.getSongUri();
        m_cpFile.Stop();
        m_cpFile.DestroyCP3File();
        m_cpFile.InitialCP3File();

        m_cpFile.OpenFile(MPlaypath, false);
        PausePotion = 0;
        musicDuration = (int) (m_cpFile.GetPlayLength_StreamManaged_CP3File() * 1000F);
        player_bar_musictime.setMax(musicDuration);
        setMusicTime2TimeText(0, musicDuration / 1000);
        // Falls back to -400 ms when the track has no sync value, so one track's offset never
        // carries over to the next.
        if (data.getAssSync() != null && !data.getAssSync().equals(""))
            assdelaytime = Integer.valueOf(data.getAssSync());
        else
            assdelaytime = -400;
        // The existing subtitle view gets the new path and offset instead of being rebuilt.
        assView.setASSPath(data.getAssFileUrl());
        assView.setASSOffset(assdelaytime);

        // The new track starts by simulating a playpause click 500 ms after the file is reopened,
        // on handler_rec, which onDestroy clears.
        handler_rec.postDelayed(new Runnable() {
            public void run() {
                onClick(playpause);
            }
        }, 500);

    }

    /**
     * Writes elapsed and remaining seconds as mm:ss. Position 65 with duration 200 gives "+01:05"
     * and "-02:15". A NullPointerException from an unbound text view is caught and ignored.
     */
    public void setMusicTime2TimeText(int position, int duration) {

        int remainning_sec = duration - position;
        String str_remain_time = String.format("%02d:%02d", remainning_sec / 60, remainning_sec % 60);
        String str_position_time = String.format("+%02d:%02d", position / 60, position % 60);
        str_remain_time = "-" + str_remain_time;

        try {
            player_txt_Lmusictime.setText(str_position_time);
            player_txt_Rmusictime.setText(str_remain_time);
        } catch (NullPointerException e) {

        }

    }

    /**
     * Returns only the remaining time, which goes to the notification. Position 30 of 245 gives
     * "03:35". Durations above 100 or below 0 are logged but still formatted.
     */
    public String showTime(int position, int duration) {
        if (duration > 100 || duration < 0) {
            Log.d("duration", "" + duration);
        }
        int remainning_sec = duration - position;
        /* 남은 시간 */
        String str_remain_time = String.format("%02d:%02d", remainning_sec / 60, remainning_sec % 60);

        try {

            return str_remain_time.toString();
        } catch (NullPointerException e) {

            return "";
        }

    }

    public void setWired(boolean b) {
        isWired = b;
    }

    /**
     * Runs the pre-recording countdown as a chain of delayed messages from 0 to 5. The delays are
     * 100 ms, 100 ms and 500 ms, then three 1 s steps showing 3, 2 and 1, about 3.7 s in all. It
     * holds the activity through a weak reference so pending messages do not keep it alive, and it
     * stops once the activity has been collected.
     */
    static class TimerHandler extends Handler {

        WeakReference<mid_AlbumSongPlayer_rec> weakRefPH;

        TimerHandler(mid_AlbumSongPlayer_rec p) {
            weakRefPH = new WeakReference<mid_AlbumSongPlayer_rec>(p);
        }

        @Override
        public void handleMessage(Message msg) {

            mid_AlbumSongPlayer_rec p = weakRefPH.get();
            if (p == null)
                return;
            switch (msg.what) {
                case 0:
                    sendEmptyMessageDelayed(1, 100);
                    break;
                case 1:
                    // rec is disabled during the countdown so a second tap cannot start another
                    // one.
                    p.player_txt_recording.setVisibility(View.VISIBLE);
                    p.rec.setEnabled(false);
                    sendEmptyMessageDelayed(2, 500);
                    break;
                case 2:
                    p.player_txt_recording.setImageResource(R.drawable.player_count_3);
                    sendEmptyMessageDelayed(3, 1000);
                    break;
                case 3:
                    p.player_txt_recording.setImageResource(R.drawable.player_count_2);
                    sendEmptyMessageDelayed(4, 1000);
                    break;
                case 4:
                    p.player_txt_recording.setImageResource(R.drawable.player_count_1);
                    sendEmptyMessageDelayed(5, 1000);
                    break;
                case 5:
                    // isRecording is set before the simulated play tap so that the tap skips the
                    // notification. The take starts at position 0 with recording status on.
                    p.isRecording = true;
                    p.player_txt_recording.setVisibility(View.GONE);
                    m_cpFile.SetPositionCP3File(0.0f);
                    m_cpFile.GetCal();
                    m_cpFile.SetRecordStatus(true);
                    p.onClick(p.playpause);
                    p.rec.setSelected(true);
                    p.rec.setEnabled(true);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Current step in playOrder, changed only by next and ff. It starts at 0, which is the opened
     * track.
     */
    private int m_nCp3FileID = 0;

    boolean dRecording; // 녹음으로부터 넘어오는지
    boolean dVideo; // 비디오로부터 넘어오는지


    ImageView player_bg;
    ImageView player_mode_img;
    ImageView solo_camera;

    /**
     * Screen size in pixels, captured in init to size the subtitle view.
     */
    int jamagW, jamagH;

    FrameLayout coachLayout;
    ImageView coachImg;
    LinearLayout change_songmode;

    StateListDrawable playerThumbDrawable;

    /**
     * Poll period in ms for the MSG_PLAYBACK threads. voiceType starts at 1, so the first mode tap
     * moves to 2.
     */
    int     threadInterval = 100;
    int 	voiceType = 1;

    /**
     * These serve the path without song data, where rec and solo_camera stop the AudioRecord
     * directly and completion measures the take by wall-clock time.
     */
    private AudioRecord m_arec;
    private long m_lRecTime;
    private Thread m_RecordThread;

    private AudioManager recordingManager;
    /**
     * The countdown sets this flag, and it suppresses the notification when the countdown starts
     * play.
     */
    boolean isRecording = false;
    private Thread m_TrackBarSeeker, m_TrackBarSeeker1;
    /**
     * Created with the activity on the main thread and passed to the CP3File, so player messages
     * and poll messages both update views there.
     */
    protected Handler m_handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {

                case 9: { // 녹음 경과 시간 표시
                    // Shows elapsed recording time without zero padding, so 65 seconds appears as
                    // "1:5".
                    int sec = (int) (System.currentTimeMillis() - m_lRecTime) / 1000;
                    String str_rec_time = String.format("%d:%d", sec / 60, sec % 60);
                    player_txt_Lmusictime.setText(str_rec_time);
                }
                    break;
                case MSG_DISAPPEAR:
                    if (m_ProgressDialog != null)
                        m_ProgressDialog.dismiss();
                    break;
                case MSG_PLAYBACK:
                    if (m_cpFile != null) {
                        // The position arrives in seconds and is scaled to ms for the bar and the
                        // subtitle renderer.
                        int nCurPos = (int) (m_cpFile.GetPosion_StreamManaged_CP3File() * 1000F);

                        player_bar_musictime.setProgress(nCurPos);
                        assView.drawASS(nCurPos);
                        String showDurationTime = showTime(nCurPos / 1000, player_bar_musictime.getMax() / 1000);

                        if (playerNoti != null) {
                            playerNoti.setProgessState(showDurationTime, musicDuration, nCurPos);
                        }
                        setMusicTime2TimeText(nCurPos / 1000, player_bar_musictime.getMax() / 1000);

                    }
                    break;
                // A stop resets the resume point so that the next play starts at 0.
                case MSG_STOPPED:
                    PausePotion = 0F;
                    player_bar_musictime.setProgress(0);
                    setMusicTime2TimeText(0, player_bar_musictime.getMax() / 1000);
                    playpause.setSelected(false);
                    break;
                case MSG_PLAYEND:
                    PausePotion = 0F;
                    player_bar_musictime.setProgress(0);
                    setMusicTime2TimeText(0, player_bar_musictime.getMax() / 1000);
                    // Advances only when the repeat button is selected and isRepeat agrees. While
                    // isVideoRecording is set, one track end is absorbed and the flag is cleared
                    // instead.
                    if (player_chk_repeat.isSelected()) {
                        if (isRepeat) {
                            if(!isVideoRecording)
                                onClick(next);
                            else
                                isVideoRecording = false;
                        } else {
                            playpause.setSelected(false);
                        }
                    } else {
                        playpause.setSelected(false);
                    }

                    break;
                case MSG_RECORDING_COMPLETED:

                    // Shows a progress dialog and then does the file work on a background thread.
                    // MSG_DISAPPEAR closes the dialog before the mixing screen opens.
                    playpause.setSelected(false);
                    player_txt_recording.setVisibility(View.INVISIBLE);
                    rec.setSelected(false);

                    if (m_ProgressDialog == null) {
                        m_ProgressDialog = new ProgressDialog(mid_AlbumSongPlayer_rec.this);
                    }
                    m_ProgressDialog.setMessage("Finishing...");
                    m_ProgressDialog.setIndeterminate(false);
                    m_ProgressDialog.show();

                    new Thread() {
                        public void run() {
                            // The take length comes from the player when there is one. Otherwise
                            // it is the wall-clock seconds since m_lRecTime, and the AudioRecord
                            // is then released.
                            float RecPos = 0F;
                            if (m_cpFile != null) {

                                m_cpFile.Stop();
                                RecPos = m_cpFile.getendrec();
                            } else {
                                RecPos = (System.currentTimeMillis() - m_lRecTime) / 1000L;
                                m_arec.release();
                                m_arec = null;
                            }

                            Intent i = new Intent(mid_AlbumSongPlayer_rec.this, mid_AlbumMixing.class);

                            // Earphone takes go through the player's conversion and are flagged
                            // with recState. Speaker takes get a WAV header attached to the raw
                            // capture file, written as mixout.wav.
                            if (isRecmixoption) {
                                m_cpFile.setConvertSync(0.0f);
                                m_cpFile.ConExceptMp3Enc(0.0f);

                                i.putExtra("recState", true);
                                Log.d("", "isRecmixoption");
                            } else {
                                NewHeader.AttachWaveHeader(SmcInfo.APPDIRPATH + "/tmp/tempRecordFile.raw", SmcInfo.APPDIRPATH + "/tmp/mixout.wav");
                            }

                            m_handler.sendEmptyMessage(MSG_DISAPPEAR);
                            // Without song data, the mixing screen receives empty song fields.
                            if (data != null) {
                                i.putExtra("RecPath", data.getSongUri());
                                i.putExtra("songName", data.getTitle());
                                i.putExtra("cp3id", data.getCp3id());
                            } else {
                                i.putExtra("RecPath", "");
                                i.putExtra("songName", "");
                                i.putExtra("cp3id", "");
                            }
                            i.putExtra("RecEnd", RecPos);
                            // MIXREQ ties the result back to onActivityResult.
                            startActivityForResult(i, MIXREQ);
                        }
                    }.start();
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Resumes playback after a call from PausePotion and starts a new poll thread. It does nothing
     * beyond a log when phoneState marks a finished recording, and it returns at once without song
     * data.
     */
    public void switch_pause() {
        if (data == null)
            return;

        if (phoneState) {
            Log.d("play", "AFTERREC");
        } else { // AFTERPLAY
            Log.d("play", "AFTERPLAY");
            m_cpFile.SetPosion_StreamManaged_CP3File(PausePotion);
            if (m_cpFile.Play()) {
                playpause.setSelected(true);
                if (playerNoti != null)
                    playerNoti.setPlayButtonImage(R.drawable.main_player_pause_img);
            }
            // The thread starts even when Play fails. isSongPlaying is then false, so the thread
            // ends at once.
            m_TrackBarSeeker1 = new Thread() {
                public synchronized void run() {
                    // This updater loops while playing, until playback stops or m_cpFile becomes
                    // null in onDestroy.
                    while (isSongPlaying()) {
                        m_handler.sendEmptyMessage(MSG_PLAYBACK);
                        try {
                            Thread.sleep(threadInterval);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            };
            m_TrackBarSeeker1.start();
        }
    }

    /**
     * A successful mix closes this screen and returns GoToMyRec true to the caller. Any other
     * result leaves the screen open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == MIXREQ && resultCode == RESULT_OK) {
            Bundle mbunble = new Bundle();
            mbunble.putBoolean("GoToMyRec", true);
            Intent mmIntent = new Intent();
            mmIntent.putExtras(mbunble);
            setResult(RESULT_OK, mmIntent);
            finish();
        }
    }

    /**
     * Handles a ringing call. During a recording it finishes the activity with phoneState set;
     * otherwise it saves the position and pauses playback. The else branch relies on m_cpFile
     * being set, which the ring handler checks before calling.
     */
    public void switch_pause1() {
        if (m_cpFile != null && m_cpFile.IsRecording()) {
            phoneState = true;
            finish();
        } else {
            phoneState = false;
            PausePotion = m_cpFile.GetPosion_StreamManaged_CP3File();
            m_cpFile.Pause_CP3File();

            if (playerNoti != null)
                playerNoti.setPlayButtonImage(R.drawable.main_player_play_img);

            playpause.setSelected(false);
        }
    }

    /**
     * Stores guideX false in the app's preferences file, so getx hides the coach guide from then
     * on.
     */
    private void setX() {

        SharedPreferences prefs = getSharedPreferences("NewSMCKihnoZenteno", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("guideX", false);
        editor.commit();

    }

    /**
     * Returns true until setX has run; a missing key counts as true.
     */
    private boolean getx() {

        SharedPreferences prefs = getSharedPreferences("NewSMCKihnoZenteno", Context.MODE_PRIVATE);
        return prefs.getBoolean("guideX", true);
    }

    /**
     * Recycles the bitmap of a BitmapDrawable and clears the callback of any drawable, and ignores
     * null. A recycled bitmap cannot be drawn again, which is why this is called only from
     * onDestroy.
     */
    private static void recycleBitmap(Drawable d) {
        if (d != null) {
            if (d instanceof BitmapDrawable) {
                Log.d("", "main player thumb recycle");
                Bitmap b = ((BitmapDrawable) d).getBitmap();
                if (b != null) {
                    b.recycle();

                }

            }
            d.setCallback(null);
        }
    }

    ImageView playerBG;
    StateListDrawable thumbDrawable;
}
