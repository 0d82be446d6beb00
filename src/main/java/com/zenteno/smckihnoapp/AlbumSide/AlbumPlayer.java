/*
 * Plays one song from an album's song list through a CP3File player, draws synced lyrics in an
 * AssRenderView, and offers sing-along recording as audio (earphone or speaker) or as video
 * through AlbumCamera. init builds the filtered song list, a playOrder array that maps each step
 * index to a song index, and all listeners. It then opens the starting song and, depending on the
 * intent extras, plays it, asks about recording, or asks about video. While playing, a background
 * thread posts MSG_PLAYBACK to m_handler every threadInterval ms; m_handler also takes completion,
 * stop and recording-finished messages from CP3File and redraws the seek bar, time labels, lyrics
 * and notification. Recording starts after a countdown run by TimerHandler messages 0 to 5, its
 * end launches AlbumMixing, and a RESULT_OK from AlbumMixing or AlbumCamera closes this screen. A
 * phone call pauses playback and resumes it when the line goes idle, or ends the activity if it is
 * recording.
 */
package com.zenteno.smckihnoapp.AlbumSide;

import VelleNex.app.CP3File;
import VelleNex.app.NewHeader;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer.DrawableContainerState;
import android.graphics.drawable.StateListDrawable;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.os.Build;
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.zenteno.loader.ImageLoader;
import com.zenteno.smckihnoapp.R;
import com.zenteno.smckihnoapp.Receiver.MusicIntentReceiver;
import com.zenteno.smckihnoapp.adapter.DbAdapter;
import com.zenteno.smckihnoapp.data.AppInformationData;
import com.zenteno.smckihnoapp.data.RestoreSongData;
import com.zenteno.smckihnoapp.information.SmcInfo;
import com.zenteno.util.MainPlayerNotification;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Random;

public class AlbumPlayer extends Activity implements View.OnClickListener {

	/**
	 * Static, so it is shared by every instance of this activity and read directly by the static
	 * TimerHandler. onDestroy stops, releases and sets it to null, and it is null before init
	 * opens a song.
	 */
	public static CP3File m_cpFile;
	ImageLoader appImageLoader;
	/**
	 * Maps a step index (m_nCp3FileID) to a songlist index. init fills it as a rotation starting
	 * at the opening song, the shuffle button swaps or rebuilds entries, and playNextSong reads
	 * it.
	 */
	int[] playOrder;
	/**
	 * Restored from and saved to the "player" preferences; while true, init and the shuffle button
	 * randomize playOrder.
	 */
	public boolean isShuffle;
	/**
	 * Restored from the "player" preferences; when a song completes, true advances to the next
	 * step instead of stopping.
	 */
	public boolean isRepeat;
	public boolean isStop;
	public boolean isWired;
	TelephonyManager mgr; 
	LinearLayout playerView;
	FrameLayout coachLayout;
	ImageView coachImg;
	FrameLayout playerBottomLayout;
	ImageButton ff, next, playpause, coachButton;
	
	ImageButton voiceVolCon;
	private ImageButton speaker;
	ImageButton rec;
	private TextView player_txt_recording;
	public SeekBar player_bar_musictime;
	public SeekBar player_bar_vocalvolume;
	public TextView player_txt_Lmusictime;
	public TextView player_txt_Rmusictime;
	public ImageButton player_chk_repeat;
	public ImageButton player_chk_shuffle;
	ImageView playerBG;
	ImageView cdImageView;

	/**
	 * Length of the current song in milliseconds, also used as the seek bar maximum; a 215.3 s
	 * song gives 215300.
	 */
	public int musicDuration;

	private ProgressDialog m_ProgressDialog;
	/**
	 * Path of the song being opened; it is taken from data before each OpenFile.
	 */
	private static String MPlaypath;
	/**
	 * m_TrackBarSeeker holds the most recent ticker thread started by the play path.
	 */
	private Thread m_TrackBarSeeker, m_TrackBarSeeker1;

	/**
	 * Posted by the ticker thread about every threadInterval ms while playing; each one pulls the
	 * player position into the UI.
	 */
	public static final int MSG_PLAYBACK = 0x10000;

	/**
	 * Current step in playOrder, not a songlist index. It starts at 0, which init maps to the
	 * opening song, and ff/next move it with wraparound.
	 */
	private int m_nCp3FileID = 0;

	/**
	 * Resume point in seconds for the play path. It is set on pause, on user seeks and on call
	 * interruptions, and zeroed on stop, completion, song change and recording start.
	 */
	private float PausePotion = 0;

	/**
	 * Set to 1 when ringing paused an active player, so that only the idle state that follows
	 * resumes it, and only once.
	 */
	private int phonestate_init = 0;
	Intent resultIntent;
	RestoreSongData data;
	/**
	 * Lyric offset handed to the AssRenderView; it is -400 unless the song's getAssSync string
	 * supplies another number.
	 */
	int assdelaytime = -400;
	com.android.jass.AssRenderView assView;
	/**
	 * Compared against phoneState in switch_pause. AFTERREC (true) means the interruption hit a
	 * recording, so playback is not resumed.
	 */
	final boolean AFTERREC = true;
	final boolean AFTERPLAY = false;
	ArrayList<RestoreSongData> songlist;
	boolean phoneState = false; // 녹음 도중 전화 수신시 녹음 종료를 하기 위한 변수
	boolean callF=false;
	/**
	 * Sent by the recording-finished worker thread so the progress dialog is dismissed on the UI
	 * thread.
	 */
	public static final int MSG_DISAPPEAR = 65555;
	/**
	 * Request code for both AlbumMixing and AlbumCamera; onActivityResult treats them alike.
	 */
	final int MIXREQ = 123123;
	/**
	 * Start time in milliseconds from which message 9 and the AudioRecord completion path compute
	 * elapsed recording seconds.
	 */
	private long m_lRecTime;
	private Thread m_RecordThread;

	/**
	 * Raw recorder used only on the paths where data is null; those paths stop and release it.
	 */
	private AudioRecord m_arec;

	/**
	 * Set when the video recording flow starts. The next playback completion clears it instead of
	 * advancing, even with repeat on.
	 */
	public boolean isVideoRecording = false;
	private AudioManager recordingManager;
	private BroadcastReceiver receiver;
	
	/**
	 * STREAM_MUSIC maximum, reused as the range of the vocal volume bar.
	 */
	int maxVol;
	public AudioManager aManager;
	/**
	 * Vocal preset shown on the voice button: 0 full, 1 one third, 2 muted.
	 */
	int voiceType = 0;

	/**
	 * Runs on the UI thread and turns CP3File events and ticker messages into UI changes. CP3File
	 * receives it through SetHandler in init.
	 */
	protected Handler m_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) 
			{
			case MSG_DISAPPEAR:
				if (m_ProgressDialog != null)
					m_ProgressDialog.dismiss();
				break;
			case MSG_PLAYBACK:
				if (m_cpFile == null)
					return;

				// 바의 위치 업데이트
				int nPosion = (int) (m_cpFile
						.GetPosion_StreamManaged_CP3File() * 1000);
				// The player reports a float number of seconds, scaled here to ms to match the
				// seek bar range, so 83.45 s becomes 83450. This setProgress also fires the seek
				// listener with fromUser false, and that listener ignores gaps of 5 s or less.
				player_bar_musictime.setProgress(nPosion);
				// Lyrics are redrawn at the same millisecond position.
				assView.drawASS(nPosion);
				// Remaining time as mm:ss for the notification; 83 s into a 215 s song gives
				// "02:12".
				String str = showTime(nPosion / 1000, player_bar_musictime
						.getMax() / 1000);
				if (playerNoti != null) {
					playerNoti.setProgessState(str, musicDuration, nPosion);
				}
				setMusicTime2TimeText(nPosion / 1000, player_bar_musictime
						.getMax() / 1000);
				break;
			// Rewinds the stored position. With repeat on, onClick(next) both advances the step
			// and starts the next song. A completion that follows video recording only clears
			// isVideoRecording.
			case CP3File.MSG_PLAYBACK_COMPLETED:
				PausePotion = 0;
				player_bar_musictime.setProgress(0);
				setMusicTime2TimeText(0, player_bar_musictime.getMax() / 1000);
				if (player_chk_repeat.isSelected() == false) {
					playpause.setSelected(false);
				} else {
					if(isRepeat){
						if(!isVideoRecording){
							onClick(next);
						}
						else{
							isVideoRecording = false;
						}
					}else{
						playpause.setSelected(false);
					}
				}
				break;
			// A forced stop resets to the start without advancing, even with repeat on.
			case CP3File.MSG_PLAYBACK_FORCE_STOP:
				PausePotion = 0;
				player_bar_musictime.setProgress(0);
				setMusicTime2TimeText(0, player_bar_musictime.getMax() / 1000);
				playpause.setSelected(false);
				break;
			// Clears the recording UI state here, then runs the stop, the file handling and the
			// launch of AlbumMixing on a worker thread while a progress dialog is shown.
			case CP3File.MSG_RECORDING_COMPLETED:
				playpause.setSelected(false);
				isRecording = false;
				setEnable(true);
				// Restores full vocal volume; the voice button is re-enabled only when the album
				// supports vocal control (mr_view).
				setRecVoice(false, mr_view);
				player_txt_recording.setVisibility(View.INVISIBLE);
				player_txt_recording.setText("");
				rec.setSelected(false);
				if(m_ProgressDialog == null){
					m_ProgressDialog = new ProgressDialog(AlbumPlayer.this);
				}
				m_ProgressDialog.setMessage("Finishing...");
				m_ProgressDialog.setIndeterminate(false);
				m_ProgressDialog.show();
				new Thread() {
					@Override
					public void run() {
						// Recording length in seconds, handed to AlbumMixing as RecEnd.
						float nEndRec = 0;
						if (m_cpFile != null) {
							m_cpFile.Stop();
							nEndRec = m_cpFile.getendrec();
						} else {
							// Integer division of milliseconds truncates to whole seconds: 12800
							// ms gives 12.
							nEndRec = (System.currentTimeMillis() - m_lRecTime) / 1000;
							m_arec.release();
							m_arec = null;
						}
						Intent intent = new Intent(AlbumPlayer.this,
								AlbumMixing.class);
						// Earphone mode converts through the player and flags recState. Speaker
						// mode wraps tmp/tempRecordFile.raw into tmp/mixout.wav with a WAV header.
						if (isRecmixoption) {
							m_cpFile.setConvertSync(0);
							m_cpFile.ConExceptMp3Enc(0);
							intent.putExtra("recState", true);
							Log.d("", "isRecmixoption");
						}
						else{
							NewHeader.AttachWaveHeader(
									SmcInfo.APPDIRPATH + "/tmp/tempRecordFile.raw",
									SmcInfo.APPDIRPATH + "/tmp/mixout.wav");
						}
						// Dismissal goes through the handler because this code runs off the UI
						// thread.
						m_handler.sendEmptyMessage(MSG_DISAPPEAR);
						// Without song data, AlbumMixing gets an empty path and name and no id.
						if(data!=null){
							intent.putExtra("RecPath", data.getSongUri());
							intent.putExtra("songName", data.getTitle());
							intent.putExtra("id", data.getCp3id());
						}else{
							intent.putExtra("RecPath", "");
							intent.putExtra("songName", "");
						}
						intent.putExtra("RecEnd", nEndRec);
						// AlbumMixing's result comes back through onActivityResult under MIXREQ.
						startActivityForResult(intent, MIXREQ);
					}
				}.start();
				break;
			// Elapsed recording time with unpadded minutes and seconds: 65 s shows as "1:5".
			case 9: // recording time update
				int nRecTime = (int) (System.currentTimeMillis() - m_lRecTime) / 1000;
				String strTempLength = String.format("%d:%d",
						nRecTime / 60, nRecTime % 60);
				player_txt_Lmusictime.setText(strTempLength);
				break;
			default:
				break;
			}
		}
	};
	int jamagW;
	int jamagH;
	MainPlayerNotification playerNoti;
	BroadcastReceiver playerReceiver;
	StateListDrawable thumbDrawable;
	StateListDrawable playerThumbDrawable;

	MusicIntentReceiver myReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the display on for as long as the activity is shown.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.album_player);
		callF = getIntent().getBooleanExtra("call", false);
		// The record and video extras decide, at the end of init, between the recording dialog,
		// the video dialog and plain playback.
		dRecording = getIntent().getBooleanExtra("record", false);
		dVideo = getIntent().getBooleanExtra("video", false);
		// The call listener is registered before init opens the player, and its ringing branch
		// checks m_cpFile for null.
		phoneStateListene();
		
		coachLayout = (FrameLayout)findViewById(R.id.coach_layout);
		coachImg = (ImageView)findViewById(R.id.coach_guide_back_img);
		coachButton = (ImageButton)findViewById(R.id.coach_xbtn);
		
		playerBottomLayout = (FrameLayout)findViewById(R.id.player_bottom_layout);
		cdImageView = (ImageView)	findViewById(R.id.player_cd_image);
		
		// guideX defaults to true, so the coach overlay shows until the user dismisses it with the
		// X button.
		if(getx()){
			coachLayout.setVisibility(View.VISIBLE);
		}

		coachImg.setOnClickListener(this);
		coachButton.setOnClickListener(this);
		init();
	}
	
	public void init(){
		// Two headset receivers are registered: receiver for plug events only, and myReceiver also
		// for Bluetooth headset state. onDestroy unregisters both. The recording dialogs read
		// MusicIntentReceiver.earPhoneOn.
		receiver = new MusicIntentReceiver();
		registerReceiver(receiver, new IntentFilter(AudioManager.ACTION_HEADSET_PLUG));
		playerView = (LinearLayout) findViewById(R.id.playerView);
		myReceiver = new MusicIntentReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(AudioManager.ACTION_HEADSET_PLUG);
		intentFilter.addAction("android.bluetooth.headset.action.STATE_CHANGED");
		registerReceiver(myReceiver, intentFilter);
		final Bundle extras = getIntent().getExtras();
		playerBG = (ImageView) findViewById(R.id.player_artist_img);
		if (extras != null) 
		{
			// When extras exist, resSong is expected among them; its title and singer fill the
			// header.
			data = extras.getParcelable("resSong");
			song_name = (TextView) findViewById(R.id.song_name);
			song_name.setText(data.getTitle());
			Log.d("", "data.getCp3id()  :" + data.getCp3id());
			singer_name = (TextView) findViewById(R.id.singer_name);
			singer_name.setText(data.getSinger());
			final String appid = getIntent().getStringExtra("APPID");

			// images

			String BG = getIntent().getStringExtra("BG");
			String CD = getIntent().getStringExtra("CD");

			// One specific app id swaps in a fixed turntable image; a non-empty CD URL loaded
			// below replaces it.
			if(appid.equals("A_GIRLSDAY")){
				cdImageView.setImageResource(R.drawable.kihno_smc_album_player_mid_gd_turntable_img01);
			}
			

			appImageLoader = new ImageLoader(this, false);
			appImageLoader.DisplayImage(BG, playerBG);
			if(CD!=null&&!CD.equals("")){
				appImageLoader.DisplayImage(CD, cdImageView);
			}
			// Reads the app's songs and its information row in one database session.
			DbAdapter dba = new DbAdapter(this);
			dba.open();
			dba.begin();
			songlist = dba.getSongData(appid);
			AppInformationData aid = dba.getInformationData(appid);
			dba.close();

			// An mrView value of "N" turns off vocal volume control for the whole album.
			if (aid.mrView != null && aid.mrView.equals("N") ) {
				mr_view = false;
			}

			// Drops songs whose files are missing. The loop walks backward so that removals don't
			// shift indices still to be visited.
			for (int i = songlist.size() - 1; i >= 0; i--) {
				if (!songlist.get(i).getFileExists()) {
					songlist.remove(i);
				}
			}
			assdelaytime = -400;
			MPlaypath = data.getSongUri();
			if (data.getAssSync() != null && !data.getAssSync().equals("")) {
				assdelaytime = Integer.parseInt(data.getAssSync());
			}

			int t = songlist.size();
			int cP = 0;
			// The starting songlist index comes from resSongPosition when given, else from the
			// last entry with the same cp3id, else it stays 0.
			if (getIntent().getIntExtra("resSongPosition", -1) != -1) {
				cP = getIntent().getIntExtra("resSongPosition", -1);

			} else {
				for (int g = 0; g < t; g++) {
					if (songlist.get(g).getCp3id().equals(data.getCp3id())) {
						cP = g;
					}
				}
			}
			cPos = cP;
			playOrder = new int[t];
			
			// Builds a rotation that begins at the starting song. With 4 songs and cP 2, playOrder
			// becomes [2, 3, 0, 1], so step 0 plays the opening song.
			for (int i = 0; i < t; i++) {
				playOrder[i] = cPos;
				cPos=cPos+1;
				if(cPos>t-1){
					cPos=0;
				}
			}
			cPos = cP;

			voiceVolCon = (ImageButton) findViewById(R.id.voice_control);
			ff = (ImageButton) findViewById(R.id.ff);
			next = (ImageButton) findViewById(R.id.next);
			rec = (ImageButton) findViewById(R.id.rec);
			playpause = (ImageButton) findViewById(R.id.playpause);
			speaker = (ImageButton) findViewById(R.id.speaker);

			player_bar_musictime = (SeekBar) findViewById(R.id.player_bar_musictime);
			player_bar_vocalvolume = (SeekBar) findViewById(R.id.playerV_player_bar_vocalvolume);
			player_txt_Lmusictime = (TextView) findViewById(R.id.start_time);
			player_txt_Rmusictime = (TextView) findViewById(R.id.end_time);
			player_chk_repeat = (ImageButton) findViewById(R.id.playerV_player_chk_repeat);
			player_chk_shuffle = (ImageButton) findViewById(R.id.playerV_player_chk_shuffle);
			player_txt_recording = (TextView) findViewById(R.id.recording);

			// Temporary maximum; it is replaced by the song length in milliseconds once the file
			// is opened.
			player_bar_musictime.setMax(100000);

			// onFired listener
			voiceVolCon.setOnClickListener(this);
			ff.setOnClickListener(this);
			next.setOnClickListener(this);
			rec.setOnClickListener(this);
			playpause.setOnClickListener(this);
			speaker.setOnClickListener(this);
			player_chk_repeat.setOnClickListener(this);
			player_chk_shuffle.setOnClickListener(this);
			
			String appColor  = AlbumTabRootActivity.appColor;
			
			if(appColor!=null){
				// appColor is a hex string without the leading #.
				playerBottomLayout.setBackgroundColor(Color.parseColor("#"+appColor));
			}

			findViewById(R.id.back).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							finish();
						}
					});

			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			int albumPlayerListWidth = metrics.widthPixels;
			int albumPlayerListHeight = metrics.heightPixels;
			// Thumb size is a fortieth of the screen height, forced to be odd: a height of 1280 px
			// gives 32, then 33. pxCustomSize and CustomSize end up equal.
			int CustomSize=albumPlayerListHeight/40;
			int pxCustomSize;

			if(CustomSize%2 == 0){
				pxCustomSize = CustomSize+1;
			}else{
				pxCustomSize = CustomSize;
			}
			if(CustomSize%2 == 0){
				CustomSize = CustomSize+1;
			}

			// Both seek bars use the same bitmap at the same size for the pressed and default
			// states. Only thumbDrawable's bitmaps are recycled in onDestroy.
			thumbDrawable = new StateListDrawable();
			playerThumbDrawable = new StateListDrawable();
			Bitmap newBitmap = Bitmap.createScaledBitmap(
					((BitmapDrawable) getResources().getDrawable (R.drawable.kihno_smc_album_home_player_button03))
					.getBitmap(), CustomSize, CustomSize,true);
			Drawable d1 = new BitmapDrawable(getResources(), newBitmap);
			Bitmap newBitmap22 = Bitmap.createScaledBitmap(
					((BitmapDrawable) getResources().getDrawable( R.drawable.kihno_smc_album_home_player_button03))
					.getBitmap(), CustomSize, CustomSize,true);
			Drawable d2 = new BitmapDrawable(getResources(), newBitmap22);
			playerThumbDrawable.addState(new int[] { android.R.attr.state_pressed }, d1);
			playerThumbDrawable.addState(new int[] {}, d2);

			Bitmap newBitmap2 = Bitmap.createScaledBitmap(
					((BitmapDrawable) getResources().getDrawable (R.drawable.kihno_smc_album_home_player_button03))
					.getBitmap(), pxCustomSize, pxCustomSize,true);
			Drawable d5 = new BitmapDrawable(getResources(), newBitmap2);
			Bitmap newBitmap3 = Bitmap.createScaledBitmap(
					((BitmapDrawable) getResources().getDrawable (R.drawable.kihno_smc_album_home_player_button03))
					.getBitmap(), pxCustomSize, pxCustomSize,true);
			Drawable d6 = new BitmapDrawable(getResources(), newBitmap3);
			thumbDrawable.addState(new int[] { android.R.attr.state_pressed }, d5);
			thumbDrawable.addState(new int[] {}, d6);

			aManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
			recordingManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);

			try{
				// A null audio service lands in the catch, which leaves maxVol at 0 and the vocal
				// bar's range unset.
				maxVol = aManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
				player_bar_vocalvolume.setMax(maxVol);
				player_bar_vocalvolume.setProgress(maxVol);
				
			}catch(NullPointerException e){
				e.printStackTrace();
			}

			player_bar_vocalvolume
			.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
				int pos;

				@Override
				public void onProgressChanged(SeekBar seekBar,
						int progress, boolean fromUser) {
					pos = progress;

					if (m_cpFile != null) {
						// Maps the bar to a vocal gain of progress*3.33/50. With a maximum of 15,
						// the top gives 0.999 and 5 gives 0.333.
						m_cpFile.SetVolume_Vocal_CP3File((float) pos * 3.33f / 50);
					}
					// The speaker button shows as selected (muted) exactly when the bar is at 0,
					// whoever moved the bar.
					if(progress>0){
						speaker.setSelected(false);
					}
					else{
						speaker.setSelected(true);
					}
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
				}

			});
			
			player_bar_musictime.setThumb(playerThumbDrawable);
			player_bar_vocalvolume.setThumb(thumbDrawable);
			player_bar_musictime.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
						int pos;

						@Override
						public void onProgressChanged(SeekBar seekBar,
								int progress, boolean fromUser) {
							// Progress is in ms, and pos/1000 is whole seconds, so 83999 ms seeks
							// to 83 s.
							pos = progress;
							if (m_cpFile != null) {
								// Seeking is ignored while the player is recording.
								if (!m_cpFile.IsRecording()) {
									float apos = m_cpFile.GetPosion_StreamManaged_CP3File();
									float pppos = pos / 1000;
									// Only jumps of more than 5 s from the player's own position
									// are applied, so the 100 ms updates from MSG_PLAYBACK never
									// seek. A seek made by the user also becomes the resume point.
									if (apos - pppos > 5 || m_cpFile.GetPosion_StreamManaged_CP3File() - pppos < -5) {
										m_cpFile.SetPosion_StreamManaged_CP3File(pos / 1000);
										if (fromUser)
											PausePotion = pos / 1000;
									}
								}
							}

						}

						@Override
						public void onStartTrackingTouch(SeekBar seekBar) {

						}

						@Override
						public void onStopTrackingTouch(SeekBar arg0) {

						}

					});

			// Repeat and shuffle persist across sessions in the "player" preferences; the two
			// buttons write them back.
			SharedPreferences pf = getSharedPreferences("player", 0);
			isRepeat = pf.getBoolean("repeat", false);
			isShuffle = pf.getBoolean("shuffle", false);
			
			if (isRepeat) {
				player_chk_repeat.setSelected(true);
			}
			if (isShuffle) {
				player_chk_shuffle.setSelected(true);
				// Each of songlist.size() rounds swaps two random entries, skipping any swap that
				// touches index 0, so step 0 still plays the opening song.
				Random rnd=new Random();
				for (int i = 0; i < songlist.size(); i++) {
					int a=rnd.nextInt(songlist.size());
					int b=rnd.nextInt(songlist.size());			
					if(a != 0 && b !=0){
						int temp=playOrder[a];
						playOrder[a]=playOrder[b];
						playOrder[b]=temp;
					}
				}
			}
			// The player posts its events to m_handler. The song is opened here, but playback
			// starts only from the branch chosen at the end of init.
			m_cpFile = new CP3File(AlbumPlayer.this);
			m_cpFile.SetHandler(m_handler);
			m_cpFile.OpenFile(MPlaypath, false);
			
			// The length in seconds is scaled to ms for the seek bar.
			musicDuration = (int) (m_cpFile
					.GetPlayLength_StreamManaged_CP3File() * 1000);
			player_bar_musictime.setMax(musicDuration);
			setMusicTime2TimeText(0, musicDuration / 1000);

			jamagW = albumPlayerListWidth;
			jamagH = albumPlayerListHeight;

			// The lyrics panel is square: 80% of the width, capped at 80% of the height limit when
			// it would exceed it. On 720x1280, 576 is below 1280*50/91-2 = 701, so it stays 576;
			// on 1280x720 the cap gives 393*8/10 = 314.
			int panelW = this.jamagW * 8 / 10;
			int panelH = this.jamagH * 50 / 91 - 2;
			if (panelW > panelH) {
				panelW = panelH * 8 / 10;
			}

			String fnt = data.getSongFont();
			File assPath = new File(data.getAssFileUrl());
			Log.d("", "data.getAssFileUrl()  :" + data.getAssFileUrl());

			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					new ViewGroup.LayoutParams(panelW, panelW));
			lp.gravity = Gravity.CENTER;
			// The render view is added to playerView with the lyric file, font and offset.
			// MSG_PLAYBACK and playNextSong drive it afterward.
			assView = com.android.jass.AssRenderView.addTo(playerView, lp, panelW, fnt, assPath.getPath(), assdelaytime);

			// Earphone recording requires MusicIntentReceiver.earPhoneOn; otherwise the user is
			// only asked to wear one. Either choice starts the countdown in handler_rec 100 ms
			// later, mutes the vocal when mr_view allows it, and locks the transport buttons.
			if (dRecording == true) {
				coachLayout.setVisibility(View.GONE);
				new AlertDialog.Builder(AlbumPlayer.this).setTitle("Notice")
				.setMessage("Recoring Option")
				.setPositiveButton("Earphone",new OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,int which) {
						dialog.dismiss();
						if (MusicIntentReceiver.earPhoneOn == true) {
							isRecmixoption = true;
							handler_rec.sendEmptyMessageDelayed(0, 100);
							if(mr_view) setRecVoice(true, true);
							else setRecVoice(false, false);
							setEnable(false);

						} else {
							new AlertDialog.Builder(AlbumPlayer.this)
							.setTitle("Notice")
							.setMessage(
									"Wear your ear microphone!")
									.setNeutralButton("Okay",
											new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									}).create().show();
						}
					}
				})
				.setNegativeButton("Speaker",
						new OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						dialog.dismiss();
						isRecmixoption = false;
						handler_rec.sendEmptyMessageDelayed(0, 100);
						if(mr_view) setRecVoice(true, true);
						else setRecVoice(false, false);
						setEnable(false);
					}
				}).show();
			} 
			else if(dVideo == true){
				// After the notice, AlbumCamera receives the song path with .cp3 changed to .mp4
				// as RecPath, plus the lyric, font and mr_view data it needs.
				coachLayout.setVisibility(View.GONE);
				new AlertDialog.Builder(AlbumPlayer.this).setTitle("Notice")
				.setMessage("\"Recording Music Video\" function may not be compatible with some types of resolution.")
				.setPositiveButton("Okay",new OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						isVideoRecording = true;
						final Intent p = new Intent(AlbumPlayer.this, AlbumCamera.class);
						p.putExtra("RecPath",data.getSongUri().replace(".cp3", ".mp4"));
						p.putExtra("songName",data.getTitle()+" Movie");
						p.putExtra("Lyrics",data.getLyrics());
						p.putExtra("filetype", "mp4");
						p.putExtra("id", data.getCp3id());
						p.putExtra("ass", data.getAssFileUrl());
						p.putExtra("appFontPath", data.getSongFont());
						p.putExtra("mr_view", mr_view);
						startActivityForResult(p, MIXREQ);
					}
				}).show();
			}
			else {
				// The default entry plays the opened song at once through the normal play path.
				onClick(playpause);
			}

		} else {
			// With no extras there is no song, so the activity closes and data stays null.
			finish();
		}
	}
	
	/**
	 * Registers for call state changes with the telephony service; onDestroy unregisters with
	 * LISTEN_NONE.
	 */
	public void phoneStateListene() {
		// 전화올때 노래 Pause
		phoneStateListener = new PhoneStateListener() {
			@Override
			public void onCallStateChanged(int state, String incomingNumber) {
				// Ringing pauses playback if it is playing, or ends the activity if recording. Idle
				// is acted on only after such a ringing, so other idle reports do nothing.
				if (state == TelephonyManager.CALL_STATE_RINGING) {
					// switch_pause1 either finishes the activity (recording) or saves the position
					// and pauses.
					if (m_cpFile != null && (m_cpFile.IsPlay() || m_cpFile.IsRecording())) {
						switch_pause1();
						phonestate_init = 1;
					}
				} else if (state == TelephonyManager.CALL_STATE_IDLE
						&& phonestate_init == 1) {
					// switch_pause resumes unless the interrupted session was a recording.
					switch_pause();
					phonestate_init = 0;
				}
				super.onCallStateChanged(state, incomingNumber);
			}
		};

		mgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (mgr != null) {
			mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
		}

	}
	PhoneStateListener phoneStateListener;

	/**
	 * The notification's buttons broadcast "mainPlayer" with a notibtn code. PLAY toggles
	 * play/pause and NEXT advances, both through onClick so the same guards apply.
	 */
	private void setReciver() {
		playerReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (action.equals("mainPlayer")) {
					int clickBtn = intent.getIntExtra("notibtn", 0);
					Log.d("playerReceiver", "click");
					if (clickBtn == MainPlayerNotification.PLAY) {
						onClick(playpause);
					} else if (clickBtn == MainPlayerNotification.NEXT) {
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
	 * Each part is set to null after release, so repeated calls do nothing further.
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
		} else {
			Log.d("playerNoti", "playerNoti is null");
		}
	}
	
	/**
	 * Creates the receiver and the notification only when they are null; releaseNoti undoes both.
	 */
	private void setNoti() {
		if (playerReceiver == null) {
			setReciver();
		}
		if (playerNoti == null) {
			playerNoti = new MainPlayerNotification(this,MainPlayerNotification.KIHNOPLAYER);		
			playerNoti.showNotification();
		}

	}

	public void setEnable(boolean enable) { //녹음 start/stop 시 다른 동작들 enable을 제어하기 위함
		// rec and the voice button are not touched here; TimerHandler and setRecVoice handle those
		// two.
		if(!enable){
			ff.setEnabled(false);
			next.setEnabled(false);
			playpause.setEnabled(false);
			player_chk_repeat.setEnabled(false);
			player_chk_shuffle.setEnabled(false);
		}else{
			ff.setEnabled(true);
			next.setEnabled(true);
			playpause.setEnabled(true);
			player_chk_repeat.setEnabled(true);
			player_chk_shuffle.setEnabled(true);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d("", "player onDestroy");
		unregisterReceiver(myReceiver);
		// Drops pending countdown steps and playNextSong's delayed play so they do not run after
		// destruction.
		handler_rec.removeCallbacksAndMessages(null);
		
		// Recycles the vocal bar's thumb bitmaps; playerThumbDrawable is not recycled here.
		if (thumbDrawable != null) {
		Drawable[] drawable = ((DrawableContainerState) thumbDrawable
				.getConstantState()).getChildren();
		for (Drawable drawable1 : drawable) {
			recycleBitmap(drawable1);
        }
		}
		if (appImageLoader != null)
			appImageLoader.clearCache();
		releaseNoti();
		
		if (mgr != null) {
			mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		}
		// With a song loaded, m_handler is detached first, then the player is stopped, released
		// and destroyed, and the static reference is cleared.
		if (data != null) {
			m_cpFile.SetHandler(null);
			m_cpFile.Stop();
			m_cpFile.Release();
			m_cpFile.DestroyCP3File();
			m_cpFile = null;
		} else {
			// Without song data, any raw recorder is stopped and its reading thread joined before
			// the recorder is released.
			if(m_arec!=null)
			{
				m_arec.stop();
				if(m_RecordThread!=null){
					try {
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

	@Override
	protected void onPause() {
		super.onPause();
		Log.d("", "onPause");
		// Leaving the screen while recording ends the activity. phoneState true marks the session
		// as a recording, so switch_pause will not restart playback.
		if (m_cpFile != null && m_cpFile.IsRecording()==true){
			Log.d("", "onPause finish();");
			phoneState = true;
			finish();
		}


	}

	public boolean isRecmixoption; // 이어폰 녹음 or 스피커 녹음에 대한 여부를 알리기 위한 변수
	TextView song_name;
	TextView singer_name;
	boolean isRecording = false;

	boolean mr_view = true;

	@Override
	public void onClick(View v) { //버튼 OnClick
		switch (v.getId()) {
		case R.id.coach_guide_back_img:
			// Hides the overlay for this visit only.
			coachLayout.setVisibility(View.GONE);
			break;
		case R.id.coach_xbtn:
			coachLayout.setVisibility(View.GONE);
			// Also stores guideX false, so later launches skip the overlay.
			setX();
			break;

		case R.id.voice_control:
			// Cycles full, one third, muted, full; with maxVol 15 the middle step is 5. The bar
			// listener applies the gain and the speaker state, and albums without mr_view only get
			// a toast.
			if(mr_view){
				if(data==null){
					break;
				}
				if(voiceType == 0){
					voiceVolCon.setImageResource(R.drawable.kihno_smc_album_player_btm_btn06_1);
					player_bar_vocalvolume.setProgress(maxVol/3);
					voiceType = 1;
				}
				else if(voiceType==1){
					voiceVolCon.setImageResource(R.drawable.kihno_smc_album_player_btm_btn06_2);
					player_bar_vocalvolume.setProgress(0);
					voiceType = 2;
				}
				else{
					voiceVolCon.setImageResource(R.drawable.kihno_smc_album_player_btm_btn06);
					player_bar_vocalvolume.setProgress(maxVol);
					voiceType = 0;
				}
			}else{
				Toast.makeText(AlbumPlayer.this, "이 앨범은 보컬 볼륨 조절 기능을 지원하지 않습니다.", Toast.LENGTH_SHORT).show();
			}
			break;

		case R.id.ff:
			if(data==null){
				break;
			}
			if (m_cpFile.IsRecording()) {
				break;
			}
			// More than 5 s into the song restarts it; otherwise it steps back in playOrder,
			// wrapping from step 0 to the last step.
			if (m_cpFile.GetPosion_StreamManaged_CP3File() > 5) {
				m_cpFile.SetPosion_StreamManaged_CP3File(0);
			} else {
				m_nCp3FileID--;
				if (m_nCp3FileID < 0)
					m_nCp3FileID = songlist.size() - 1;
				playNextSong(m_nCp3FileID, true);
			}
			break;
		case R.id.next:
			if(data==null){
				break;
			}
			if (m_cpFile.IsRecording()) {
				break;
			}
			// Steps forward in playOrder, wrapping from the last step to 0.
			m_nCp3FileID++;
			if (m_nCp3FileID >= songlist.size()) {
				m_nCp3FileID = 0;
			}
			
			playNextSong(m_nCp3FileID, false);
			break;
		case R.id.rec:
			// Without song data only the raw recorder can be running. It is stopped, its thread
			// joined, and the completion path runs with the WAV-header handling.
			if(data==null){
				m_arec.stop();
				try {
					m_RecordThread.join();
					m_RecordThread = null;
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				isRecmixoption = false;
				m_handler.sendEmptyMessage(CP3File.MSG_RECORDING_COMPLETED);
				break;
			}
			// Playback stops and the notification is removed before the user picks Audio or Video.
			if (!m_cpFile.IsRecording()) {
				m_cpFile.Stop();
				releaseNoti();

				new AlertDialog.Builder(AlbumPlayer.this)
				.setTitle("Notice")
				.setMessage("Recording Type")
				.setPositiveButton("Audio", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The same earphone/speaker choice as the record-extra path in init.
						new AlertDialog.Builder(AlbumPlayer.this)
						.setTitle("Notice")
						.setMessage("Recoring Option")
						.setPositiveButton("Earphone",
								new OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								if (MusicIntentReceiver.earPhoneOn == true) {
									isRecmixoption = true;
									handler_rec.sendEmptyMessageDelayed(0, 100);
									if(mr_view) setRecVoice(true, true);
									else setRecVoice(false, false);
									setEnable(false);

								} else {
									new AlertDialog.Builder(AlbumPlayer.this)
									.setTitle("Notice")
									.setMessage("Wear your ear microphone!")
									.setNeutralButton("Okay",
											new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									}).create().show();

								}

							}

						})
						.setNegativeButton("Speaker",
								new OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								isRecmixoption = false;
								handler_rec.sendEmptyMessageDelayed(0, 100);
								if(mr_view) setRecVoice(true, true);
								else setRecVoice(false, false);
								setEnable(false);
							}
						}).show();
					}
				}).setNegativeButton("Video", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The video path needs API level 9 or later, and one device model is
						// refused by name.
						if(Build.VERSION.SDK_INT<9){
							new AlertDialog.Builder(AlbumPlayer.this)
							.setTitle("Warning")
							.setMessage("Video recording support Android OS 2.3 or later versions only.")
							.setNeutralButton("Okay", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();

								}
							}).create().show();
						}
						else if (Build.VERSION.SDK_INT>=9) {
							// this device can't record music video
							if(Build.DEVICE.equals("SHW-M110S")){
								new AlertDialog.Builder(AlbumPlayer.this)
								.setTitle("Warning")
								.setMessage("Sorry. This device is not supported.")
								.setNeutralButton("Okay", new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();

									}
								}).create().show();
							}else{
								// Set before the notice is shown; the next playback completion
								// clears it instead of advancing.
								isVideoRecording = true;
								new AlertDialog.Builder(AlbumPlayer.this)
								.setTitle("Notice")
								.setMessage("\"Recording Music Video\" function may not be compatible with some types of resolution.")
								.setPositiveButton("Okay",new OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										final Intent p = new Intent(AlbumPlayer.this, AlbumCamera.class);
										p.putExtra("RecPath",data.getSongUri().replace(".cp3", ".mp4"));
										p.putExtra("songName",data.getTitle()+" Movie");
										p.putExtra("Lyrics",data.getLyrics());
										p.putExtra("filetype", "mp4");
										p.putExtra("id", data.getCp3id());
										p.putExtra("ass", data.getAssFileUrl());
										p.putExtra("appFontPath", data.getSongFont());
										p.putExtra("mr_view", mr_view);
										startActivityForResult(p, MIXREQ);
									}
								}).show();
							}
						}
					}

				}).show();

			}
			else {
				// Stops an active recording: vocal volume returns to full and the transport
				// buttons unlock. The voice button stays enabled only for mr_view albums.
				m_cpFile.Stop();
				if(mr_view) setRecVoice(false, true);
				else setRecVoice(false, false);
				setEnable(true);
			}

			break;
		case R.id.playpause:{
			if(data==null){
				break;
			}
			// Ignored while the player reports recording.
			if (m_cpFile.IsRecording()) {
				break;
			}

			if (!m_cpFile.IsPlay()) {
				Log.d("play", "play");
				// No notification is created while this activity's recording flag is set.
				if (!isRecording) {
					setNoti();
				}
				// Resume from the last saved pause or seek point. PausePotion is in seconds and is 0
				// after a stop, the end of a song or a song change.
				m_cpFile.SetPosion_StreamManaged_CP3File(PausePotion);
				boolean MusicFlag = m_cpFile.Play();
				if (MusicFlag == true) {
					// The button shows playing only while it is enabled, so it stays unselected
					// during recording, when setEnable(false) has disabled it.
					if (playpause.isEnabled()) {
						playpause.setSelected(true);
					}
					
					if (playerNoti != null) {
						playerNoti.setPlayButtonImage(R.drawable.main_player_pause_img);
						playerNoti.setTitle(data.getTitle());
					}

					// Each play starts a new ticker. It re-reads the static m_cpFile every round
					// and ends once that is null or no longer reports playing.
					m_TrackBarSeeker = new Thread() {
						public synchronized void run() {
							CP3File cpFile;
							while ((cpFile = m_cpFile) != null && cpFile.IsPlay()) {
								m_handler.sendEmptyMessage(MSG_PLAYBACK);
								try {
									this.sleep(threadInterval);
								} catch (InterruptedException e) {

									e.printStackTrace();
								}
							}
						}
					};
					m_TrackBarSeeker.start();

				} else {

					// On a play failure the button stays unselected and an error dialog is shown.
					AlertDialog.Builder alert = new AlertDialog.Builder(this);
					alert.setTitle("Error")
					.setMessage("Failed to play.")
					.setNegativeButton("Okay", null).show();
				}

			} else {
				Log.d("play", "pause");
				// 일시 정지를 누를 때 마다 마지막 position을 저장해줌
				PausePotion = m_cpFile.GetPosion_StreamManaged_CP3File();
				m_cpFile.Pause_CP3File();
				if (playerNoti != null) {
					playerNoti.setPlayButtonImage(R.drawable.main_player_play_img);
				}
				playpause.setSelected(false);
			}
		}

		break;
		case R.id.speaker:
			if(data==null){
				break;
			}

			// Toggles between mute (0) and the stream maximum; the bar listener sets the button
			// state as well.
			if(!speaker.isSelected()){
				player_bar_vocalvolume.setProgress(0);
				speaker.setSelected(true);
			}
			else{
				player_bar_vocalvolume.setProgress(aManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
				speaker.setSelected(false);
			}
			break;
		// 반복재생 설정. default = false
		case R.id.playerV_player_chk_repeat:
			// The toggle always flips the flag, but the flag is saved only when a song is loaded.
			if (isRepeat == false) {
				isRepeat = true;
				player_chk_repeat.setSelected(true);
			} else {
				isRepeat = false;
				player_chk_repeat.setSelected(false);
			}
			
			if(data==null){
				break;
			}
			try{
				SharedPreferences pf2 = getSharedPreferences("player", 0);
				SharedPreferences.Editor editor = pf2.edit();
				editor.putBoolean("repeat", isRepeat);
				editor.commit();
				
			}catch(NullPointerException e){
				
			}
			break;

			// 셔플재생 설정. default =false
		case R.id.playerV_player_chk_shuffle:{
			try {
				if (isShuffle == false) {
					isShuffle = true;
					player_chk_shuffle.setSelected(true);

					// Turning on runs songlist.size()+2 random swaps, skipping any that touch the
					// current step, so the playing song keeps its place.
					Random rnd=new Random();

					for (int i = 0; i < songlist.size()+2 ; i++) {
						int a=rnd.nextInt(songlist.size());
						int b=rnd.nextInt(songlist.size());		
						if(a != m_nCp3FileID && b != m_nCp3FileID){
							int temp=playOrder[a];
							playOrder[a]=playOrder[b];
							playOrder[b]=temp;
						}
						
					}
					String temp = "";
					for (int i = 0; i < playOrder.length; i++) {
						temp = temp + playOrder[i] + " ";
					}
					Log.d("", temp);
				
				} else {
					isShuffle = false;
					player_chk_shuffle.setSelected(false);
					
						// Turning off rebuilds a plain rotation around the current step and keeps
						// its song. With 4 songs, step 1 and playOrder[1] = 3, the result is [2,
						// 3, 0, 1].
						int temp = playOrder[m_nCp3FileID];
						int i = 0;
						i =m_nCp3FileID;
						for (int j = 0; j < songlist.size(); j++) {
							playOrder[i] = temp; 
							i = i + 1;
							temp = temp + 1;
							if(i>songlist.size()-1){
								i=0;
							}
							if(temp>songlist.size()-1){
								temp=0;
							}
							
						}

						String s= "";
						for (int j = 0; j < playOrder.length; j++) {
								s = s + playOrder[j] + " ";
						}
						Log.d("", s);
					
				}
				// The new state is saved in both directions.
				SharedPreferences pf3 = getSharedPreferences("player", 0);
				SharedPreferences.Editor editor = pf3.edit();
				editor.putBoolean("shuffle", isShuffle);
				editor.commit();
			} catch (NullPointerException e) {
				e.printStackTrace();
			}catch(Exception e){
				e.printStackTrace();
			}
			break;
		}
		}

	}

	/**
	 * changeVol true mutes the vocal (preset 2) and false restores it to full (preset 0); the bar
	 * listener applies either. enable sets whether the voice button accepts clicks.
	 */
	private void setRecVoice(boolean changeVol, boolean enable) {
		if(changeVol){
			voiceVolCon.setImageResource(R.drawable.kihno_smc_album_player_btm_btn06_2);
			player_bar_vocalvolume.setProgress(0);
			voiceType = 2;
		}
		else{
			voiceVolCon.setImageResource(R.drawable.kihno_smc_album_player_btm_btn06);
			player_bar_vocalvolume.setProgress(maxVol);
			voiceType = 0;
		}
		voiceVolCon.setEnabled(enable);
	}

	int cPos;
	/**
	 * pos is a step index; playOrder turns it into a songlist index, and data switches to that
	 * song. The player is stopped, destroyed, re-initialized and reopened in that order before the
	 * new length and lyrics are set.
	 */
	public void playNextSong(int pos,boolean pre) {
		cPos = playOrder[pos];
		String temp = "";
		for (int i = 0; i < playOrder.length; i++) {
			temp = temp+playOrder[i]+" ";
		}
		Log.d("", temp);
		data = songlist.get(cPos);
		song_name.setText(data.getTitle());
		singer_name.setText(data.getSinger());
		MPlaypath = data.getSongUri();

		m_cpFile.Stop();
		m_cpFile.DestroyCP3File();
		m_cpFile.InitialCP3File();
		m_cpFile.OpenFile(MPlaypath, false);

		// A new song always starts from 0 s.
		PausePotion = 0;
		musicDuration = (int) (m_cpFile.GetPlayLength_StreamManaged_CP3File() * 1000);
		player_bar_musictime.setMax(musicDuration);
		setMusicTime2TimeText(0, musicDuration / 1000);

		assdelaytime = -400;
		if (data.getAssSync() != null && !data.getAssSync().equals("")) {
			assdelaytime = Integer.valueOf(data.getAssSync());
		}
		assView.setASSPath(data.getAssFileUrl());
		assView.setASSOffset(assdelaytime);

		// Playback of the new song starts 500 ms later through the normal play path, which also
		// restarts the seek bar thread. It is posted on handler_rec, which onDestroy clears.
		handler_rec.postDelayed(new Runnable() 
		{
			@Override
			public void run() {
				onClick(playpause);
			}
		}, 500);

	}

	/**
	 * Shows elapsed and remaining whole seconds: nPos 75 and nMax 200 give "+01:15" and "-02:05".
	 */
	public void setMusicTime2TimeText(int nPos, int nMax) {
		int nLeftSeconds = nMax - nPos;
		String strLeftTime = String.format("+%02d:%02d", nPos / 60, nPos % 60);
		String strRightTime = String.format("-%02d:%02d", nLeftSeconds / 60, nLeftSeconds % 60);

		// The labels are null if this runs before init has found them, hence the catch.
		try {
			player_txt_Lmusictime.setText(strLeftTime);
			player_txt_Rmusictime.setText(strRightTime);
		} catch (NullPointerException e) {
			// do nothing
		}
	}

	/**
	 * Returns only the remaining time, without a sign. An nMax outside 0..100 is logged but still
	 * formatted.
	 */
	public String showTime(int nPos, int nMax) 
	{
		if (nMax > 100 || nMax < 0) {
			Log.d("duration", ""+nMax);
		}
		int nTime = nMax - nPos;
		String strTime = String.format("%02d:%02d", nTime / 60, nTime % 60);
		try {
			return strTime.toString();
		} catch (NullPointerException e) {
			return "";
		}
	}

	public void setWired(boolean isWired) {
		this.isWired = isWired;
	}

	/**
	 * Called when the line goes idle after ringing. It replays through onClick(playpause) only
	 * when phoneState marks a playback interruption (AFTERPLAY), which resumes from the
	 * PausePotion saved by switch_pause1.
	 */
	public void switch_pause() {
		if (data == null) {
			return;
		}
		if (phoneState == AFTERREC) {
			Log.d("play", "AFTERREC");
		} else {
			Log.d("play", "AFTERPLAY");
			onClick(playpause);
		}

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode==MIXREQ && resultCode==RESULT_OK){
			Bundle extras = new Bundle();
			extras.putBoolean("GoToMyRec", true);
			Intent i = new Intent();
			i.putExtras(extras);
			setResult(RESULT_OK, i);
			finish();
		}
	}

	/**
	 * Called on ringing. A recording ends the activity; otherwise the position is saved and
	 * playback paused, and phoneState false lets switch_pause resume later.
	 */
	public void switch_pause1() {
		if (m_cpFile != null && m_cpFile.IsRecording() == true) {
			phoneState = true;
			finish();
		} else {

			phoneState = false;
			PausePotion = m_cpFile.GetPosion_StreamManaged_CP3File();
			m_cpFile.Pause_CP3File();
			if (playerNoti != null) {
				playerNoti.setPlayButtonImage(R.drawable.main_player_play_img);
			}
			playpause.setSelected(false);
		}
	}
	
	private void setX() {
		SharedPreferences pf2 = getSharedPreferences("NewSMCKihnoZenteno", 0);
		SharedPreferences.Editor editor = pf2.edit();
		editor.putBoolean("guideX", false);
		editor.commit();
	}
	
	/**
	 * guideX lives in its own preferences file and defaults to true.
	 */
	private boolean getx() {
		SharedPreferences pf2 = getSharedPreferences("NewSMCKihnoZenteno", 0);
		return pf2.getBoolean("guideX", true);
	}
	
	private final String bluetoothState = "android.bluetooth.headset.action.STATE_CHANGED";
	/**
	 * Taken from the record and video intent extras; they choose init's opening branch.
	 */
	boolean dRecording, dVideo;
	/**
	 * Ticker period in ms for MSG_PLAYBACK.
	 */
	int threadInterval = 100;
	//set bitmap recycle;
	private static void recycleBitmap(Drawable d)
	{
		// Recycles the bitmap inside a BitmapDrawable and detaches the drawable's callback; other
		// drawable types only lose the callback. A recycled bitmap must not be drawn again, so
		// this runs only from onDestroy.
		if(d != null)
		{
			if(d instanceof BitmapDrawable)
			{
				Log.d("", "main player thumb recycle");
				BitmapDrawable bd = (BitmapDrawable)d;
				Bitmap b = bd.getBitmap();
				if(b != null)
				{
					b.recycle();
				}
			}
			
			d.setCallback(null);
		}
	}
	
	/**
	 * Countdown for the start of recording, keyed by msg.what. 0 waits 100 ms; 1 shows Ready and
	 * disables rec; 2 to 4 show 3, 2, 1 a second apart; 5 starts recording, about 4.1 s after
	 * message 0. The activity is held through a WeakReference, and onDestroy clears the queue.
	 */
	static class TimerHandler extends Handler
	{
		WeakReference<AlbumPlayer> weakRefPH;
		TimerHandler(AlbumPlayer app)
		{
			weakRefPH = new WeakReference<AlbumPlayer>(app);
		}
		
		@Override
		public void handleMessage(Message msg) {
			AlbumPlayer app = weakRefPH.get();
			switch(msg.what)
			{
			case 0:
				sendEmptyMessageDelayed(1, 100);
				break;
			case 1:
				app.player_txt_recording.setVisibility(View.VISIBLE);
				app.player_txt_recording.setText("Ready");
				app.rec.setEnabled(false);
				sendEmptyMessageDelayed(2, 1000);
				break;
			case 2:
				app.player_txt_recording.setText("3");
				sendEmptyMessageDelayed(3, 1000);
				break;
			case 3:
				app.player_txt_recording.setText("2");
				sendEmptyMessageDelayed(4, 1000);
				break;
			case 4:
				app.player_txt_recording.setText("1");
				sendEmptyMessageDelayed(5, 1000);
				break;
			case 5:
				// isRecording is set before the play click so the play path skips the
				// notification. PausePotion and the player position are set to 0, so recording
				// starts at the beginning.
				app.isRecording = true;
				app.PausePotion = 0;
				m_cpFile.SetPositionCP3File(0);
				m_cpFile.GetCal();
				m_cpFile.SetRecordStatus(true);
				app.onClick(app.playpause);
				app.player_txt_recording.setText("Recording...");
				Animation animation = AnimationUtils.loadAnimation(app, R.anim.textview_alpha);
				app.player_txt_recording.setAnimation(animation);
				app.player_txt_recording.setVisibility(View.VISIBLE);
				app.rec.setSelected(true);
				// rec is enabled again so the same button can stop the recording.
				app.rec.setEnabled(true);
				break;
			default:
				break;
			}
		}
	}
	/**
	 * Created with the activity and used for the recording countdown and for playNextSong's
	 * delayed play.
	 */
	TimerHandler handler_rec = new TimerHandler(this);
}
