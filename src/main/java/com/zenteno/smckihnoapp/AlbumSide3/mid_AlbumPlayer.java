/*
 * Plays one song from an app's song list through a CP3File, with timed subtitles drawn by an
 * AssRenderView, a circular position bar, a vocal-volume slider, repeat and shuffle controls, and
 * a record flow that ends in mid_AlbumMixing. init reads the chosen song and list from intent
 * extras and the database, builds playOrder, opens the file and either auto-plays, offers
 * recording, or shows the video choice. A play tap starts a thread that posts MSG_PLAYBACK every
 * threadInterval ms to m_handler, which moves the bar, lyrics, time text and notification;
 * CP3File's own messages arrive on the same handler. Shared state is the static m_cpFile, the
 * resume point PausePotion, and m_nCp3FileID, a step index into playOrder.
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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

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

/**
 * The activity is its own click and touch listener: onClick dispatches on view id and is also
 * called directly from init, the notification receiver, playNextSong and TimerHandler, while
 * onTouch turns the disc for both views that register it.
 */
public class mid_AlbumPlayer extends Activity implements View.OnClickListener , View.OnTouchListener{

	/**
	 * Message codes for m_handler, alongside CP3File's codes and the literal 9. MSG_PLAYBACK comes
	 * from the tracker threads; MSG_DISAPPEAR comes from the mixing-prep thread and dismisses the
	 * progress dialog.
	 */
	public final static int MSG_PLAYBACK = 65536;
	public final static  int	MSG_DISAPPEAR = 65555;

	public AudioManager aManager;
	StateListDrawable thumbDrawable ;
	StateListDrawable playerThumbDrawable ;
	
	RestoreSongData data;
	/**
	 * Set from data.getSongUri() in init and playNextSong, and passed to OpenFile.
	 */
	private static String MPlaypath;
	
	/**
	 * playOrder maps a step (m_nCp3FileID) to an index in songlist. cPos holds the songlist index
	 * last chosen.
	 */
	int[] playOrder;
	int cPos;
	
	/**
	 * Static, so TimerHandler reads it without its activity reference. The tracker threads poll
	 * it, and onDestroy sets it to null, which ends their loops.
	 */
	public static CP3File m_cpFile;
	/**
	 * Cycled 0→1→2→0 by the repeat button. At song end, 0 advances to the next step, 1 replays the
	 * same step, and 2 stops, which is the default.
	 */
	public int repeatType = 2;
	/**
	 * Resume point in seconds: set on pause, on a user seek, or on a phone-call pause, and reset
	 * to 0 on a song change or song end.
	 */
	private float PausePotion = 0.0f;
	
	public CircularSeekBar player_bar_musictime;
	public SeekBar player_bar_vocalvolume;
	public TextView player_txt_Lmusictime;
	public TextView player_txt_Rmusictime;
	
	ImageView player_bg;
	public LinearLayout player_chk_repeat;
	ImageView player_chk_repeat_img;
	
	public ImageButton player_chk_shuffle;
	private LinearLayout player_mode;
	
	/**
	 * Song length in milliseconds; it is also the position bar's maximum.
	 */
	public int musicDuration;
	private Thread m_TrackBarSeeker;
	private Thread m_TrackBarSeeker1;
	/**
	 * True when the earphone option was taken. At recording end this chooses CP3File conversion
	 * over the raw-to-WAV path.
	 */
	public boolean isRecmixoption;
	LinearLayout playerView;
	mid_MainPlayerNotification playerNoti; 
	BroadcastReceiver playerReceiver;
	
	public boolean isShuffle;
	
	/**
	 * Is 1 only between a pause caused by a ringing call and the next idle call state.
	 */
	private int phonestate_init = 0;
	
	FrameLayout new_albumplayer_ani;
	LinearLayout new_albumplayer_ani2;
	ImageView new_albumplayer_cd_img;
	
	Animation anima2;
	
	TextView song_name;
	TextView singer_name;
	
	FrameLayout playerBottomLayout;
	ImageView player_mode_img;
	ImageView player_speaker_img;
	
	FrameLayout coachLayout;
	ImageView coachImg;
	ImageButton coachButton;
	LinearLayout vs_layout;
	
	ImageView solo_camera;
	
	/**
	 * Set to true when the activity finishes because recording was interrupted; switch_pause
	 * compares it with AFTERREC and then skips resuming.
	 */
	boolean phoneState = false;
	
	LinearLayout change_songmode;
	
    final boolean AFTERREC = true;
    final boolean AFTERPLAY = false;
    
    boolean callF = false; 
    /**
     * Request code for mid_AlbumMixing, matched in onActivityResult.
     */
    final int MIXREQ =123123;
    
	/**
	 * Current step in playOrder. It starts at 0, which init fills with the selected song; ff, next
	 * and song completion move it with wraparound.
	 */
	private int m_nCp3FileID = 0;
	/**
	 * The change_songmode button cycles this 1→2→0→1. setRecVoice sets it to 2 or 0.
	 */
	int voiceType = 1;
	boolean dRecording = false;
	boolean dVideo = false;
	
	ImageButton rec,ff,next;
	private ImageButton speaker;
	 
	ImageButton playpause; 
	
	private final String bluetoothState = "android.bluetooth.headset.action.STATE_CHANGED";
	private BroadcastReceiver receiver;
	
	MusicIntentReceiver myReceiver;
	public boolean isWired;
	
	private AudioManager recordingManager;
	/**
	 * Subtitle offset handed to AssRenderView. It defaults to -400 and is replaced by the song's
	 * AssSync value when that is present.
	 */
	int assdelaytime = -400;
	com.android.jass.AssRenderView assView;
	
	 Intent r;

	 private ImageView player_txt_recording;
    
	 /**
	  * Runs the recording countdown and the delayed auto-play from playNextSong; onDestroy clears
	  * every pending message on it.
	  */
	 TimerHandler handler_rec = new TimerHandler(this);
	 public boolean isStop;
	 public boolean isVideoRecording = false;
	 
	 int jamagW;
	 int jamagH;
	 /**
	  * Maximum of the music stream volume, used as the vocal bar's maximum and full level.
	  */
	 int maxVol;
	  
	 PhoneStateListener phoneStateListener;
	 TelephonyManager mgr; 
	 
	ArrayList<RestoreSongData> songlist;
	
	/**
	 * False when the app's mrView setting is "N"; it chooses the setRecVoice arguments in the
	 * record flows.
	 */
	boolean mr_view = true;

	/**
	 * Subtracted from System.currentTimeMillis() to get the elapsed recording time in message 9
	 * and in the recorder-only completion path.
	 */
	private long m_lRecTime;
	private ProgressDialog m_ProgressDialog;
	private Thread m_RecordThread;
	/**
	 * The recorder and its reader thread are used only when data is null: they are stopped, joined
	 * and released in solo_camera, onDestroy and the completion thread.
	 */
	private AudioRecord m_arec;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the screen on for as long as this window is shown.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 
		setContentView(R.layout.new_album_songplayer);
		
		callF = getIntent().getBooleanExtra("call", false);
		
		dRecording = getIntent().getBooleanExtra("record", false);
		
		dVideo = getIntent().getBooleanExtra("video", false);
		
		// Runs before init creates the file. The ringing branch null-checks m_cpFile and the idle
		// branch waits on phonestate_init, so an early callback changes nothing.
		phoneStateListene();
		
		new_albumplayer_ani = (FrameLayout)findViewById(R.id.new_albumplayer_ani);
		new_albumplayer_ani2 = (LinearLayout)findViewById(R.id.new_albumplayer_ani2);
		anima2 = AnimationUtils.loadAnimation(this, R.anim.new_playerimg_ani2);
		coachLayout = (FrameLayout)findViewById(R.id.coach_layout);
		coachImg = (ImageView)findViewById(R.id.coach_guide_back_img); 
		 
		coachButton = (ImageButton)findViewById(R.id.coach_xbtn); 
		
		vs_layout = (LinearLayout)findViewById(R.id.vs_layout);  
		
		solo_camera = (ImageView) findViewById(R.id.solo_camera);
		change_songmode = (LinearLayout)findViewById(R.id.change_songmode);
		change_songmode.setOnClickListener(this);
		
		playerBottomLayout = (FrameLayout)findViewById(R.id.player_bottom_layout);
		player_mode_img = (ImageView)findViewById(R.id.player_mode_img);
		 
		
		// guideX defaults to true, so the coach overlay appears until its x button stores false.
		if(getx())
		{
			coachLayout.setVisibility(View.VISIBLE);
		}
		
		coachImg.setOnClickListener(this);
		
		coachButton.setOnClickListener(this);
		
		vs_layout.setOnClickListener(this);
		 
		solo_camera.setOnClickListener(this);
		
		// Both the disc container and the disc image send touches to onTouch, which turns both
		// views together.
		new_albumplayer_ani2.setOnTouchListener(this); 
				
		init();
		
	}
	
	
	/**
	 * Sets up everything when extras are present and finishes the activity when they are absent.
	 * Order matters: the song list must be filtered before positions are computed, playOrder must
	 * exist before shuffling, and the file must be open before its length sizes the bar.
	 */
	public void init()
	{
		
		// Two MusicIntentReceiver instances. receiver hears only headset plugs; myReceiver also
		// hears Bluetooth headset state, and its earPhoneOn is read by the record dialogs.
		// onDestroy unregisters both.
		receiver = new MusicIntentReceiver();
		
		  
		registerReceiver(receiver, new  
		        IntentFilter( "android.intent.action.HEADSET_PLUG" ));
		 
		playerView = (LinearLayout) findViewById(R.id.playerView);
		
		myReceiver = new MusicIntentReceiver(); 
		IntentFilter filter = new IntentFilter();   
		filter.addAction("android.intent.action.HEADSET_PLUG");      
		filter.addAction(bluetoothState);
		registerReceiver(myReceiver, filter);
		
		player_bg = (ImageView)findViewById(R.id.player_bg);
		
		new_albumplayer_cd_img = (ImageView)findViewById(R.id.new_albumplayer_cd_img);
		new_albumplayer_cd_img.setOnTouchListener(this); 
		
    	Bundle extras = getIntent().getExtras();
    	if(extras!=null)
    	{  
    		
    		// Everything below dereferences data, so a "resSong" parcelable must be present
    		// whenever extras exist.
    		data = extras.getParcelable("resSong");    		
    		
    		song_name = (TextView)findViewById(R.id.song_name);
    		song_name.setText(data.getTitle());
    		
    		Log.d("", "data.getCp3id()  :" + data.getCp3id());
    		
    		singer_name = (TextView)findViewById(R.id.singer_name);
    		singer_name.setText(data.getSinger());
    		
    		String F_APPID = getIntent().getStringExtra("APPID");
    		
    		String F_BG = getIntent().getStringExtra("BG");
    		String F_CD = getIntent().getStringExtra("CD");
     
    		appImageLoader = new ImageLoader(this, false);
    		
			// A null or empty URL skips loading and leaves the layout's default image.
			if(F_BG!=null && !F_BG.equals(""))
    		{
    			appImageLoader.DisplayImage(F_BG, player_bg);
    		}
			
			if(F_CD!=null && !F_CD.equals(""))
    		{
    			appImageLoader.DisplayImage(F_CD, new_albumplayer_cd_img);
    		}
    		
    		// The song list and app settings both come from one open/close of the adapter;
    		// appInfoData is dereferenced without a null check.
    		DbAdapter adapter = new DbAdapter(this);
	    	adapter.open();
	        adapter.begin();
	        songlist = adapter.getSongData(F_APPID); 
	        AppInformationData appInfoData = adapter.getInformationData(F_APPID);
	        adapter.close(); 
	        
	        if(appInfoData.mrView != null && appInfoData.mrView.equals("N"))
	        	mr_view = false;
	        
	        // Walks backwards so each remove(i) only shifts entries that were already checked.
	        // Songs whose file is missing are dropped, and every later position refers to the
	        // filtered list.
	        for (int i= songlist.size()-1; i>=0; i--)
	        {
	        	if(!songlist.get(i).getFileExists())
	        	{
	        		songlist.remove(i);
	        	}
	        }
	        
	        assdelaytime = -400;
    		
    		MPlaypath = data.getSongUri();
    		// parseInt throws NumberFormatException if AssSync holds anything other than an
    		// integer.
    		if(data.getAssSync() != null && !data.getAssSync().equals(""))
    			assdelaytime = Integer.parseInt(data.getAssSync());
    		
    		
    		int slength = songlist.size();
			int sPosition = 0;
    		
    		// A "resSongPosition" extra is used directly as an index into the filtered list.
    		// Otherwise the song is found by cp3id, the last match wins, and with no match the
    		// position stays 0.
    		if(getIntent().getIntExtra("resSongPosition", -1)!=-1)
    		{
    			int resSongPosition = getIntent().getIntExtra("resSongPosition",-1);
    			sPosition = resSongPosition;
    		}else{
    			for(int i=0; i<slength; i++)
				{
					if(songlist.get(i).getCp3id().equals(data.getCp3id()))
					{
						sPosition = i;
					}
				}
    		}
				
				// play order starts at the selected song and wraps around the list
				cPos = sPosition;
		        // Example: 4 songs with sPosition 2 give playOrder [2, 3, 0, 1], so step 0, the
		        // starting value of m_nCp3FileID, is the selected song.
		        playOrder = new int[slength]; 
		        for (int i = 0; i < slength; i++) { 
		            playOrder[i] = cPos++;
		            if (cPos > slength-1) {
		                cPos = 0;

		            }
		        }
		        cPos = sPosition;
	        
    		player_speaker_img =(ImageView)findViewById(R.id.player_speaker_img);
    		
    		ff = (ImageButton)findViewById(R.id.ff);
    		next = (ImageButton)findViewById(R.id.next);
    		rec   = (ImageButton)findViewById(R.id.rec);
    		
    		playpause = (ImageButton)findViewById(R.id.playpause);
    		
    		speaker   = (ImageButton)findViewById(R.id.speaker);
    		
    		player_bar_musictime   = (CircularSeekBar)findViewById(R.id.player_bar_musictime);
    		player_bar_vocalvolume = (SeekBar)findViewById(R.id.playerV_player_bar_vocalvolume);
    		player_txt_Lmusictime  = (TextView)findViewById(R.id.start_time);
    		player_txt_Rmusictime  = (TextView)findViewById(R.id.end_time);
    		
    		player_chk_repeat = (LinearLayout) findViewById(R.id.playerV_player_chk_repeat);
    		player_chk_shuffle = (ImageButton) findViewById(R.id.playerV_player_chk_shuffle);
    		player_txt_recording = (ImageView)findViewById(R.id.recording);
    		// Placeholder maximum; it is replaced by the song length once the file is open.
    		player_bar_musictime.setMax(100000);
    		
    		player_chk_repeat_img = (ImageView) findViewById(R.id.playerV_player_chk_repeat_img);
    		
    		ff    .setOnClickListener(this);
    		next  .setOnClickListener(this);
    		rec   .setOnClickListener(this);
    		playpause.setOnClickListener(this);
    		speaker.setOnClickListener(this);
    		player_chk_repeat.setOnClickListener(this);
    		player_chk_shuffle.setOnClickListener(this);
    		
    		DisplayMetrics dm = new DisplayMetrics();
    		getWindowManager().getDefaultDisplay().getMetrics(dm);
    		int w = dm.widthPixels;
    		int h = dm.heightPixels;
    		
    		// thumb size is forced to an odd number of pixels
    		int thumb = h/40;
    		// Example: a 1280-pixel-high screen gives 1280/40 = 32, so both thumb and thumb_small
    		// become 33; a height of 1000 gives 25, which is kept.
    		int thumb_small;
    		if(thumb%2==0)
    			thumb_small =  thumb + 1;
    		else
    			thumb_small =  thumb;
    		
    		if(thumb%2==0)
    			thumb++;
    		
    		// Each list holds a pressed copy and a default copy of the same scaled bitmap.
    		// onDestroy recycles the bitmaps of thumbDrawable, which is the vocal bar's thumb.
    		thumbDrawable = new StateListDrawable();
    		playerThumbDrawable = new StateListDrawable();
    		
    		Bitmap sthumbB = Bitmap.createScaledBitmap(((BitmapDrawable)getResources().getDrawable(R.drawable.kihno_smc_album_home_player_button03)).getBitmap(), thumb, thumb, true);
    		BitmapDrawable sdthumbB =new BitmapDrawable(getResources(), sthumbB);
    		
    		Bitmap sthumbB_p = Bitmap.createScaledBitmap(((BitmapDrawable)getResources().getDrawable(R.drawable.kihno_smc_album_home_player_button03)).getBitmap(), thumb, thumb, true);
    		BitmapDrawable sdthumbB_p =new BitmapDrawable(getResources(), sthumbB_p);
    		
    		
    		// The pressed state is added first because a StateListDrawable uses the first matching
    		// entry, and the empty state set matches every state.
    		playerThumbDrawable.addState(new int[]{android.R.attr.state_pressed}, sdthumbB);
    		playerThumbDrawable.addState(new int[]{},  sdthumbB_p);
    		
    		Bitmap thumbB = Bitmap.createScaledBitmap(((BitmapDrawable)getResources().getDrawable(R.drawable.kihno_smc_album_home_player_button03)).getBitmap(), thumb_small, thumb_small, true);
    		BitmapDrawable dthumbB =new BitmapDrawable(getResources(), thumbB);
    		
    		Bitmap thumbB_p = Bitmap.createScaledBitmap(((BitmapDrawable)getResources().getDrawable(R.drawable.kihno_smc_album_home_player_button03)).getBitmap(), thumb_small, thumb_small, true);
    		BitmapDrawable dthumbB_p =new BitmapDrawable(getResources(), thumbB_p);
    		
    		
    		thumbDrawable.addState(new int[]{android.R.attr.state_pressed}, dthumbB);
    		thumbDrawable.addState(new int[]{},  dthumbB_p);
    		
    		aManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
    		
    		recordingManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
    		
    		int initialVol;
    		
    		// The vocal bar spans 0..maxVol and starts full.
    		try {
    			maxVol =  aManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    			player_bar_vocalvolume.setMax(maxVol);
    			initialVol = maxVol;
    			player_bar_vocalvolume.setProgress(initialVol);
			} catch (NullPointerException e1) {
				e1.printStackTrace();
			}
    		
    		// Also fires on programmatic setProgress calls, so the mode button, the speaker button
    		// and setRecVoice all reach CP3File through this listener.
    		player_bar_vocalvolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
    			@Override
    			public void onStopTrackingTouch(SeekBar seekBar) {
    			}
    			@Override
    			public void onStartTrackingTouch(SeekBar seekBar) {
    			}
    			@Override
    			public void onProgressChanged(SeekBar seekBar, int progress,
    					boolean fromUser) 
    			{
    				if(m_cpFile !=null)
        			{
        				// Maps the bar to a vocal level of progress × 3.33 / 50. With maxVol 15,
        				// progress 15 gives 0.999 and progress 5 gives 0.333. Progress 0 also
        				// marks the speaker button as muted.
        				float d =3.33f;
            			d = progress * d;
            			d = d/50f;
        				m_cpFile.SetVolume_Vocal_CP3File(d);
        			}
    				
    				if(progress>0)
    					speaker.setSelected(false);
    				else
    					speaker.setSelected(true);
    			}
    		});
    		player_bar_vocalvolume.setThumb(thumbDrawable);
    		
    		player_bar_musictime.setOnSeekBarChangeListener(new CircularSeekBar.OnCircularSeekBarChangeListener() {
    			
    			@Override
    			public void onStopTrackingTouch(CircularSeekBar seekBar) { 
    			}
    			
    			@Override
    			public void onStartTrackingTouch(CircularSeekBar seekBar) {
    			}
    			
    			@Override
    			public void onProgressChanged(CircularSeekBar seekBar, int progress,
    					boolean fromUser) {
    				// No seeking while recording. MSG_PLAYBACK's own setProgress calls also land
    				// here, but they stay within the 5 s gap.
    				if(m_cpFile != null)
    				{
    					if(m_cpFile.IsRecording()) return;
    					
    					// only seek when the bar is more than 5 seconds away from playback
    					float curPos = m_cpFile.GetPosion_StreamManaged_CP3File();
    					// Bar progress is in milliseconds and the integer division drops the
    					// fraction, so 12345 seeks to 12 s. fromUser is checked only to keep a user's
    					// target as the resume point. The 5 s gap is what tells a drag apart from
    					// the 100 ms progress updates, which stay close to the playing position.
    					float tPos = progress/1000;
    					if(curPos-tPos>5 || m_cpFile.GetPosion_StreamManaged_CP3File()-tPos<-5)
    					{
    						m_cpFile.SetPosion_StreamManaged_CP3File(tPos);
    						if(fromUser)
    							PausePotion = tPos;
    					}
    				}
    			}
    		});
    		
    		
    		SharedPreferences pref = getSharedPreferences("player", 0);
    		isShuffle = pref.getBoolean("shuffle", false);
    		// Makes songlist.size() random swap attempts and skips any that touch index 0, so step
    		// 0 keeps the selected song that is about to be opened.
    		if(isShuffle)
    		{
    			player_chk_shuffle.setSelected(true);
    			Random r = new Random();
    			for(int i=0;i<songlist.size();i++)
    			{
    				int random_position = r.nextInt(songlist.size());
    				int random_position1 = r.nextInt(songlist.size());
    				
    				if(random_position != 0 && random_position1 !=0)
    				{
    					int temp = playOrder[random_position];
    				    playOrder[random_position] = playOrder[random_position1];
    				    playOrder[random_position1] = temp;
    				}
    			}
    		}
    		
    		
    		m_cpFile = new CP3File(this);
    		// CP3File sends completion, force-stop and recording messages to m_handler, so the
    		// handler must be set before playback starts.
    		m_cpFile.SetHandler(m_handler);
    		m_cpFile.OpenFile(MPlaypath,false);
    		
    		// The play length is in seconds. Example: 215.4 s gives 215400 ms, and the labels read
    		// "+00:00" and "-03:35".
    		musicDuration = (int) (m_cpFile.GetPlayLength_StreamManaged_CP3File()*1000);
    		player_bar_musictime.setMax(musicDuration);
    				
    		setMusicTime2TimeText(0,musicDuration/1000);
    		
			jamagW = w;
			jamagH = h;
			// The subtitle view is a square. Width is 80% of the screen, height is 50/91 of it
			// minus 2, and when the width exceeds that height, 80% of the height is used. Example:
			// 1080×1920 gives vW 864 and vH 1052, so vLen is 864.
			int vW = jamagW * 8/10;
			int vH =  jamagH * 50/91 - 2;
			int vLen = vW;
			
			if(vLen > vH)
				vLen = vH * 8/10;
			
			data.getSongFont();
			
				File karaokei = new File(data.getAssFileUrl());
				Log.d("", "data.getAssFileUrl()  :" + data.getAssFileUrl());
				 
	    	    LinearLayout.LayoutParams voc_params = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(vLen, vLen));
	    	    voc_params.gravity = Gravity.CENTER;
			// Adds the square subtitle view into playerView with the song's font, subtitle file
			// path and offset.
			assView = com.android.jass.AssRenderView.addTo(playerView, voc_params, vLen, data.getSongFont(), karaokei.getPath(), assdelaytime);

	    		// Three start modes: the record flag asks for earphone or speaker output, the
	    		// video flag shows the vs_layout choice, and otherwise a simulated play tap starts
	    		// playback.
	    		if(dRecording)
	    		{
	    			
	    			coachLayout.setVisibility(View.GONE);
	    			
	    			new AlertDialog.Builder(this)
		    		   .setTitle("Notice")
		    		   .setMessage("Recoring Option")
		    		   .setPositiveButton("Earphones", new DialogInterface.OnClickListener() {
		    		   public void onClick(DialogInterface dialog, int whichButton) {
		    			   dialog.dismiss();
		    			   
		    			   // The earphone option only proceeds when myReceiver reports earphones
		    			   // plugged in; otherwise a notice is shown and nothing starts.
		    			   if (myReceiver.earPhoneOn) {
		    				   isRecmixoption = true;
				    		   // Message 0 starts TimerHandler's countdown, which begins recorded
				    		   // playback about 4.2 s later.
				    		   handler_rec.sendEmptyMessageDelayed(0, 100);
							
		    				    if (mr_view) {
		    				    	setRecVoice(true, true);
								} else {
									setRecVoice(false, false);
								}
								// Locks the transport controls for the recording; they are
								// re-enabled when rec or solo_camera stops it.
								setEnable(false);
							} else {
								
								new AlertDialog.Builder(mid_AlbumPlayer.this) 
								   .setTitle("Notice") 
								   .setMessage("Plug in your earphones.")
								   .setNeutralButton("Okay", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
										
										dialog.dismiss();
									}
								   })
								   .create().show();
							}
		    		   }
		    		   })
		    		   .setNegativeButton("Speaker", new DialogInterface.OnClickListener() {
			    	    	public void onClick(DialogInterface dialog, int whichButton) {
			    	    		dialog.dismiss();
			    	    		
			    	    		isRecmixoption = false;
			    	    		handler_rec.sendEmptyMessageDelayed(0, 100);
			    	    		
			    	    		if (mr_view) {
			    	    			setRecVoice(true, true);
								} else {
									setRecVoice(false, false);
								}
								
								setEnable(false);
			    	    	}
			    	    })
		    		   .show();
	    			
	    		}else if(dVideo)
	    		{
	    			
	    			coachLayout.setVisibility(View.GONE);
	    			vs_layout.setVisibility(View.VISIBLE); 
	    		}
	    		else
	    			onClick(playpause);
			
    	}
    	else
    	{
    		finish();
    	}
	}
	
	/**
	 * Listens for call state changes so playback pauses on a ringing call. onDestroy stops
	 * listening with LISTEN_NONE.
	 */
	public void phoneStateListene()
	{
		phoneStateListener = new PhoneStateListener() {
			    @Override
			    public void onCallStateChanged(int state, String incomingNumber) {
			       // A ringing call during playback or recording pauses and sets phonestate_init. On
			       // idle, playback handling restarts only if this listener paused it, so the idle
			       // state reported at registration and a ring while paused do nothing.
			       if (state == TelephonyManager.CALL_STATE_RINGING) {
			            //Incoming call: Pause music
			    	   if (m_cpFile != null && (m_cpFile.IsPlay() || m_cpFile.IsRecording())) {
			    		   // While recording this finishes the activity; otherwise it saves the
			    		   // position and pauses.
			    		   switch_pause1();
			    		   phonestate_init = 1;
			    	   }
			            
			       } else if(state == TelephonyManager.CALL_STATE_IDLE) {
			    	   //Not in call: Play music
			    	   if(phonestate_init == 1){
			    		   // Resumes from PausePotion unless phoneState equals AFTERREC.
			    		   switch_pause();
			    		   
			    		   phonestate_init = 0;
			    	   }
			    	   
			       }
			       super.onCallStateChanged(state, incomingNumber);
			    }
			};
			
		mgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if(mgr!=null) {
			mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
		}
		
	}
	
	/**
	 * Receives the notification's "mainPlayer" broadcasts. The notibtn value PLAY toggles through
	 * onClick(playpause), NEXT advances through onClick(next), and other values are ignored.
	 */
	private void setReciver()
	{
		playerReceiver= new BroadcastReceiver() {
	        public void onReceive(Context context, Intent intent) {

	        	String action = intent.getAction();
	            if (action.equals("mainPlayer")) {
	            	int stateF = intent.getIntExtra("notibtn",0);
	            	Log.d("playerReceiver", "click");
	            	
	            	switch (stateF) {
	        		case mid_MainPlayerNotification.PLAY:
	        			onClick(playpause);
	        			break;
	        		case mid_MainPlayerNotification.NEXT:
	        			onClick(next);
	        			break;
	        		default:
	        			break;
					}
	            }
	       
	        }
	    };
		
	    IntentFilter filter = new IntentFilter();
    	filter.addAction("mainPlayer");
    	registerReceiver(playerReceiver, filter);
	}
    
    /**
     * Unregisters the notification receiver and closes the notification. The fields are set to
     * null so setNoti can recreate them, and a repeat call does nothing.
     */
    private void releaseNoti()
    {
    	if(playerReceiver!=null)
    	{
    		Log.d("", "unregisterReceiver : playerReceiver");
    		unregisterReceiver(playerReceiver);
    		playerReceiver = null;
        } 
    	
    	if(playerNoti!=null)
    	{
    		Log.d("playerNoti", "close");
    		playerNoti.closeNotification();
    		playerNoti = null;
    	}
    	else
    		Log.d("playerNoti", "playerNoti is null");
    	
    }
    
    /**
     * Creates the receiver and notification only when absent, so later play taps reuse them.
     */
    private void setNoti()
    {
    	if(	playerReceiver==null)
    		setReciver();
    	
    	if(playerNoti==null)
    	{
    		playerNoti = new mid_MainPlayerNotification(this, mid_MainPlayerNotification.KIHNOPLAYER); 
    		playerNoti.showNotification();
    	}
    	
    }
    
    /**
     * Enables or disables the transport, repeat and shuffle controls together. rec is left out, so
     * a recording can still be stopped with it.
     */
    public void setEnable(boolean F)
    {
    	if(!F)
    	{
    		ff.setEnabled(false);
    		next.setEnabled(false);
    		playpause.setEnabled(false);
    		player_chk_repeat.setEnabled(false);
    		player_chk_shuffle.setEnabled(false);
    	}else
    	{
    		ff.setEnabled(true);
    		next.setEnabled(true);
    		playpause.setEnabled(true);
    		player_chk_repeat.setEnabled(true);
    		player_chk_shuffle.setEnabled(true);
    	}
    	
    }
	
	/**
	 * Created in init; onDestroy clears its cache.
	 */
	ImageLoader appImageLoader;
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
    	Log.d("","player onDestroy");
    	
    	unregisterReceiver(myReceiver);
    	handler_rec.removeCallbacksAndMessages(null);
    	
		if(thumbDrawable!=null) {
		// recycleBitmap skips null entries in the children array.
		DrawableContainer.DrawableContainerState dcState = (DrawableContainer.DrawableContainerState) thumbDrawable.getConstantState();
		Drawable[] children = dcState.getChildren();
		
		for (int i = 0; i < children.length; i++) {
			  Drawable child = children[i];
			  recycleBitmap(child);
		}
		}
    	
    	if(appImageLoader!=null)
    		appImageLoader.clearCache();
		
		releaseNoti(); 
		
		//phone
		if(mgr!=null)mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		if(data!=null)
		{
			// The handler is detached first so CP3File messages are not delivered to m_handler
			// during teardown.
			m_cpFile.SetHandler(null);
			
			m_cpFile.Stop();
			
			m_cpFile.Release();
			m_cpFile.DestroyCP3File();
			m_cpFile = null;
			 
		}
		else
		{
			if(m_arec!=null)
			{
				m_arec.stop();
				if(m_RecordThread!=null)
				{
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
		
		// Leaving the screen while recording finishes the activity, and phoneState true stops
		// switch_pause from resuming.
		if(m_cpFile !=null)
		{
			if(m_cpFile.IsRecording())
			{
				Log.d("", "onPause finish();");
				phoneState = true;
				 
				finish();
				
			}
		}
		
	}

	@Override
	public void onClick(View v) {
		
    		switch (v.getId()) {
    		// Cycles the vocal level by setting the slider, whose listener applies it. Example
    		// with maxVol 15: type 0 goes to 15 and becomes 1, type 1 goes to 5 and becomes 2, and
    		// type 2 goes to 0 and becomes 0.
    		case R.id.change_songmode:
    			if(voiceType == 0)
	    		{
					player_mode_img.setImageResource(R.drawable.new_album_bocal_mode100);
					player_bg.setImageURI(Uri.fromFile(new File(mid_AlbumTabRootActivity.appPlayerBGURI)));
					
					player_speaker_img.setImageResource(R.drawable.player_speaker3);
					
					player_bar_vocalvolume.setProgress(maxVol); 
					
					voiceType = 1;
	    		}else if(voiceType == 1)
	    		{
	    			player_mode_img.setImageResource(R.drawable.new_album_bocal_mode0);
	    			player_bg.setImageURI(Uri.fromFile(new File(mid_AlbumTabRootActivity.appBGURI3))); 
	    			 
	    			player_speaker_img.setImageResource(R.drawable.player_speaker2);
	    			
	    			player_bar_vocalvolume.setProgress(maxVol/3);
	    			
	    			voiceType = 2;
	    		}else
	    		{
    				player_mode_img.setImageResource(R.drawable.new_album_bocal_mode50);
    				player_bg.setImageURI(Uri.fromFile(new File(mid_AlbumTabRootActivity.appBGURI4)));
	    			player_speaker_img.setImageResource(R.drawable.player_speaker1);
	    			
	    			player_bar_vocalvolume.setProgress(0); 
	    			
	    			voiceType=0;
	    		}
    				
    			break;
    			
    		case R.id.coach_guide_back_img:
    			
    			coachLayout.setVisibility(View.GONE);
    			break;
    			
    		case R.id.coach_xbtn:  
    			
    			coachLayout.setVisibility(View.GONE);
    			setX();
    			
    			break;
    			
			case R.id.ff:
				if(data==null)
				{
					return;
				}
				
				if(m_cpFile.IsRecording()) return;
				
				// restart the current song if more than 5 seconds have played
				float curPos = m_cpFile.GetPosion_StreamManaged_CP3File();
				if(curPos>5)
				{
					m_cpFile.SetPosion_StreamManaged_CP3File(0);
					break;
				}
				
				// Steps back with wraparound: with 5 songs, step 0 becomes 4.
				m_nCp3FileID--;
				if(m_nCp3FileID<0)
					m_nCp3FileID = (songlist.size()-1);
				
				playNextSong(m_nCp3FileID, true);
				break;
				
			case R.id.next:
				
				if(data==null)
				{
					return;
				}
				if(m_cpFile.IsRecording()) return;
				
				
				// Steps forward with wraparound: with 5 songs, step 4 becomes 0.
				m_nCp3FileID++;
				
				if(m_nCp3FileID>=songlist.size())
					m_nCp3FileID=0;
				playNextSong(m_nCp3FileID, false); 
				break;
				
			
			// When idle, shows vs_layout so the record mode can be chosen; while recording, stops
			// the file and restores the vocal level and the controls.
			case R.id.rec:
				
				if(!m_cpFile.IsRecording())
				{
					vs_layout.setVisibility(View.VISIBLE);
				}else
				{
					m_cpFile.Stop();
					if(mr_view)
						setRecVoice(false, true);
					else
						setRecVoice(false, false);
					
					setEnable(true);
				}
				break;
				
			case R.id.playpause:   
				
				if(data==null)
				{
					return;
				}
				if(m_cpFile.IsRecording()) return;
				
				// Toggles on the file's state: not playing starts from PausePotion, and playing
				// saves the position and pauses.
				if(!m_cpFile.IsPlay()) 
				{
					
					new_albumplayer_ani.startAnimation(anima2);
					
					Log.d("play","play");
					// isRecording is set by the countdown before it calls this, so recorded
					// playback runs without a notification.
					if (!isRecording) {
						setNoti();
					}
					
					// Playback resumes from PausePotion. That is the saved pause point or seek
					// target, or 0 after a song change or the end of a song.
					m_cpFile.SetPosion_StreamManaged_CP3File(PausePotion);
					
					
					// On failure the dialog is shown and the method returns before the tracker
					// starts, leaving the button unselected.
					if(!m_cpFile.Play())
					{
						AlertDialog alertDialog = new AlertDialog.Builder(mid_AlbumPlayer.this).create();
						alertDialog.setTitle("Error");
						alertDialog.setMessage("Failed to play.");
						alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Okay",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						alertDialog.show();
						return;
					}
					
					
					// The button is disabled during recording, so it is not shown as selected
					// then.
					if(playpause.isEnabled())
						playpause.setSelected(true);
					
					if(playerNoti!=null)
					{
						playerNoti.setPlayButtonImage(R.drawable.main_player_pause_img); 
						playerNoti.setTitle(data.getTitle());
					}
					
					// Posts MSG_PLAYBACK every threadInterval ms (100 by default) while the file
					// plays. It reads the field into a local on each check, so onDestroy's null
					// ends the loop.
					m_TrackBarSeeker = new Thread()
					{
						@Override
						public synchronized void run()
						{
							CP3File cpFile;
							while ((cpFile = m_cpFile) !=null && cpFile.IsPlay()) {
								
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
				}
				else
				{
					
					new_albumplayer_ani.clearAnimation();
					anima2.cancel();
					anima2.reset();
					
					Log.d("play","pause");
					
					// Saved before pausing so the next play tap resumes at the same point.
					PausePotion = m_cpFile.GetPosion_StreamManaged_CP3File();
					
					m_cpFile.Pause_CP3File();
					
					if(playerNoti!=null)
						playerNoti.setPlayButtonImage(R.drawable.main_player_play_img);
					
					playpause.setSelected(false);
				}
				  
				break;
				
			case R.id.speaker:
				
				if(data==null) return;
				
				// Mutes by setting the vocal slider to 0 and unmutes to the stream maximum. The
				// slider listener sets the same selected state.
				if(!speaker.isSelected())
				{
					player_bar_vocalvolume.setProgress(0);
					speaker.setSelected(true);
				}else
				{
					int maxVolume = aManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
					player_bar_vocalvolume.setProgress(maxVolume);
					speaker.setSelected(false);
				}
				
				break;
				
			case R.id.playerV_player_chk_repeat:
				
				// Clears the icon bitmap so the new background, which shows the mode, is visible.
				player_chk_repeat_img.setImageBitmap(null);
				if(repeatType==0)
				{
					player_chk_repeat.setBackgroundResource(R.drawable.new_album_oneplay);
					repeatType=1;
				}
				else if(repeatType==1)
				{
					player_chk_repeat.setBackgroundResource(R.drawable.kihno_smc_album_player_btm_icon01);
					repeatType=2;
				}
				else
				{
					player_chk_repeat.setBackgroundResource(R.drawable.kihno_smc_album_player_btm_icon01_eft);
					repeatType =0;
				}
					
				break;
				
			case R.id.playerV_player_chk_shuffle:
				
				try {
					if(!isShuffle)
					{
						isShuffle = true;
						player_chk_shuffle.setSelected(true);
						
						// swap random entries, leaving the current position in place
						Random r = new Random();
						// Makes songlist.size()+2 swap attempts; an empty list makes nextInt
						// throw, which the catch below absorbs.
						for(int i=0;i<songlist.size()+2;i++)
						{
							
							int random_position = r.nextInt(songlist.size());
							int random_position1 = r.nextInt(songlist.size());
							
							if(random_position != m_nCp3FileID && random_position1 !=m_nCp3FileID)
							{
								int temp = playOrder[random_position];
							    playOrder[random_position] = playOrder[random_position1];
							    playOrder[random_position1] = temp;
							}
						}
						 
						
						StringBuilder sb = new StringBuilder();
						for(int i=0; i<playOrder.length; i++)
						{
							sb.append(playOrder[i]+" ");
						}
						Log.d("", sb.toString());
						
					}else
					{
						isShuffle = false;
						player_chk_shuffle.setSelected(false);
						// rebuild a sequential order continuing from the current song
						int orderSP = playOrder[m_nCp3FileID]; //order
						int orderSP2 = m_nCp3FileID;
						
						
						for(int i=0; i<songlist.size(); i++)
						{
							playOrder[orderSP2] = orderSP;
							orderSP2++;
							orderSP++;
							 
							if(orderSP2 > songlist.size()-1)
								orderSP2 = 0;
							
							if(orderSP > songlist.size()-1)
								orderSP = 0;
							
						}
						
						
						StringBuilder sb = new StringBuilder();
						for(int i=0; i<playOrder.length; i++)
						{
							sb.append(playOrder[i]+" ");
						}
						Log.d("", sb.toString());
					}
					
					// Persisted so the next init shuffles again.
					SharedPreferences pref = getSharedPreferences("player", 0);
					SharedPreferences.Editor editor = pref.edit();
					editor.putBoolean("shuffle", isShuffle);
					editor.commit();
				}  catch (NullPointerException e) {
					e.printStackTrace();
				}catch (Exception e) {
					e.printStackTrace();
				}
				
				break;
				
			case R.id.solo_camera:
				
				vs_layout.setVisibility(View.GONE);
				
				// With no song loaded this is the recorder-only path, and it goes straight to
				// completion.
				if(data == null)
				{
					// Same order as in onDestroy: stop the recorder, wait for the reading thread,
					// then ask m_handler to hand off to mixing.
					m_arec.stop();
					try {
						m_RecordThread.join();
						m_RecordThread = null;
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					
					isRecmixoption = false;
					 
					m_handler.sendEmptyMessage(CP3File.MSG_RECORDING_COMPLETED);
					return ;
				}
				
				
				if(!m_cpFile.IsRecording())
				{
					// Playback is stopped and the notification removed before the record choice,
					// since recorded playback runs without a notification.
					m_cpFile.Stop();
					
					releaseNoti();
					
					new AlertDialog.Builder(this)
		    		   .setTitle("Notice")
		    		   .setMessage("Recoring Option")
		    		   .setPositiveButton("Earphones", new DialogInterface.OnClickListener() {
		    		   public void onClick(DialogInterface dialog, int whichButton) {
		    			   dialog.dismiss();
		    			   
		    			   if (myReceiver.earPhoneOn) {
		    				   isRecmixoption = true;
				    		   handler_rec.sendEmptyMessageDelayed(0, 100);
				    		   vs_layout.setVisibility(View.GONE);
		    				   
		    				    if (mr_view) {
		    				    	setRecVoice(true, true);
								} else {
									setRecVoice(false, false);
								}
								
								setEnable(false);
							} else {
								
								new AlertDialog.Builder(mid_AlbumPlayer.this) 
								   .setTitle("Notice") 
								   .setMessage("Plug in your earphones.")
								   .setNeutralButton("Okay", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
										
										dialog.dismiss();
									}
								   })
								   .create().show();
							}
		    		   }
		    		   })
		    		   .setNegativeButton("Speaker", new DialogInterface.OnClickListener() {
			    	    	public void onClick(DialogInterface dialog, int whichButton) {
			    	    		dialog.dismiss(); 
			    	    		
			    	    		isRecmixoption = false;
			    	    		handler_rec.sendEmptyMessageDelayed(0, 100);
			    	    		vs_layout.setVisibility(View.GONE);
			    	    		
			    				if (mr_view) {
			    					setRecVoice(true, true);
								} else {
									setRecVoice(false, false);
								}
								
								setEnable(false);
			    	    	}
			    	    })
		    		   .show();
				}
				else
				{
					m_cpFile.Stop();
					
					if(mr_view)
						setRecVoice(false, true);
					else
						setRecVoice(false, false);
					
					setEnable(true);
				}
				
			}
	}
	
	/**
	 * F true sets the vocal to 0 and voiceType to 2; F false sets the vocal to full and voiceType
	 * to 0. Each also sets the matching mode image, background and speaker icon.
	 */
	private void setRecVoice(boolean F, boolean multi)
	{
		if(F){
			 
			player_mode_img.setImageResource(R.drawable.new_album_bocal_mode50);
			player_bg.setImageURI(Uri.fromFile(new File(mid_AlbumTabRootActivity.appBGURI4)));
			
			player_speaker_img.setImageResource(R.drawable.player_speaker1);
			
			player_bar_vocalvolume.setProgress(0); 
			
			voiceType = 2;
		}else{
			 
			player_mode_img.setImageResource(R.drawable.new_album_bocal_mode100);
			player_bg.setImageURI(Uri.fromFile(new File(mid_AlbumTabRootActivity.appPlayerBGURI)));
			
			player_speaker_img.setImageResource(R.drawable.player_speaker3);
			
			player_bar_vocalvolume.setProgress(maxVol); 
			
			voiceType = 0;
		}
		
	}
	
	/**
	 * songcnt is a step; playOrder turns it into a songlist index. The same CP3File object is
	 * stopped, destroyed, reinitialised and reopened on the new path, then the bar, labels and
	 * subtitles are reset for the new song.
	 */
	public void playNextSong(int songcnt, boolean F)
	{
		int confirm = playOrder[songcnt];
		cPos = confirm;
        StringBuilder sb = new StringBuilder();
		for(int i=0; i<playOrder.length; i++)
		{
			sb.append(playOrder[i]+" ");
		}
		Log.d("", sb.toString());
		
		data = songlist.get(confirm);
		song_name.setText(data.getTitle());
		singer_name.setText(data.getSinger());
		
		MPlaypath = data.getSongUri();
		
		
		m_cpFile.Stop();
		m_cpFile.DestroyCP3File(); 
    	
    	m_cpFile.InitialCP3File();
    	m_cpFile.OpenFile(MPlaypath,false);
    	
    	// A song change always starts at 0.
    	PausePotion = 0f;
    	
    	musicDuration = (int) (m_cpFile.GetPlayLength_StreamManaged_CP3File()*1000);
    	player_bar_musictime.setMax(musicDuration);
		setMusicTime2TimeText(0,musicDuration/ 1000);
		
		if(data.getAssSync()!= null && !data.getAssSync().equals(""))
			assdelaytime = Integer.valueOf(data.getAssSync());
		else
			assdelaytime =-400;
		assView.setASSPath(data.getAssFileUrl());
		assView.setASSOffset(assdelaytime);
		
		// start playback half a second later, on handler_rec, which onDestroy clears
		handler_rec.postDelayed(new Runnable() {
			@Override
			public void run() {
				onClick(playpause);
				
			}
		}, 500);
		
	}
	
	/**
	 * l is elapsed seconds and r is total seconds. Example: l 75 and r 215 give "+01:15" and
	 * "-02:20". A NullPointerException from unbound labels is ignored.
	 */
	public void setMusicTime2TimeText(int l,int r)
	{
		int length = r - l;
		String left = String.format("+%02d:%02d", l / 60, l % 60);
		String right = String.format("-%02d:%02d", length / 60, length % 60);
		try{
			player_txt_Lmusictime.setText(left);
			player_txt_Rmusictime.setText(right);
		}catch (NullPointerException e){}
		

	}
	
	/**
	 * Returns the remaining time as mm:ss. Example: time 75 and dura 215 give "02:20". dura is
	 * logged when it is outside 0..100.
	 */
	public String showTime(int time, int dura)
	{
		if(dura>100||dura<0)
			Log.d("duration", dura+"");
		
		int r = dura - time;
		CharSequence formattedTime = String.format("%02d:%02d", r / 60, r % 60);
		try{
			return formattedTime.toString();
		}catch (NullPointerException e){
		}
		return "";
	}
	
	public void setWired(boolean isWired)
	{
		this.isWired = isWired;
	}
	
	
	/**
	 * Created during activity construction on the main thread, so tracker threads, CP3File and the
	 * mixing-prep thread all touch views through it.
	 */
	protected Handler m_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) 
		{
			switch (msg.what)
			{
			// Converts seconds to ms, for example 75.25 to 75250, and drives the bar, subtitles,
			// notification and labels from that value.
			case MSG_PLAYBACK:
				
					if(m_cpFile!=null)
					{
						float d = m_cpFile.GetPosion_StreamManaged_CP3File();
						int pp = (int)(d*1000);
						player_bar_musictime.setProgress(pp);
						assView.drawASS(pp);
						
						String msg2 = showTime(pp/1000, player_bar_musictime.getMax()/1000);
						
						if(playerNoti!=null)
							playerNoti.setProgessState(msg2, musicDuration ,pp);
						
						setMusicTime2TimeText(pp/1000, player_bar_musictime.getMax()/1000);
						
					}
					
				break;
				
			// With repeatType 0 the step advances with wraparound, with 1 the same step replays,
			// and with 2 playback stops with the button shown as paused.
			case CP3File.MSG_PLAYBACK_COMPLETED:
				PausePotion = 0.0f;
				player_bar_musictime.setProgress(0);
    			anima2.cancel();
				setMusicTime2TimeText(0, player_bar_musictime.getMax()/1000);
				
				if(repeatType==0)
				{
					m_nCp3FileID++;
					if(m_nCp3FileID>=songlist.size())
						m_nCp3FileID=0;
					playNextSong(m_nCp3FileID, false);
				}else if(repeatType==1)
				{
					playNextSong(m_nCp3FileID, false);
				}
				else
				{
					playpause.setSelected(false);
				}
				
				break;
			case CP3File.MSG_PLAYBACK_FORCE_STOP:
				PausePotion = 0.0f;
				player_bar_musictime.setProgress(0);
				setMusicTime2TimeText(0, player_bar_musictime.getMax()/1000);
				playpause.setSelected(false);
				
				break;
				
			case MSG_DISAPPEAR:
				
				if (m_ProgressDialog != null){
					
					m_ProgressDialog.dismiss();
				}
				
				break;
				
			// Shows elapsed recording time without zero padding, so 65 s reads "1:5".
			case 9: 
				int sec = (int) (System.currentTimeMillis() - m_lRecTime) / 1000;
				String s = String.format("%d:%d", sec / 60, sec % 60);
				player_txt_Lmusictime.setText(s);
				break;
				
			// Resets the recording UI, shows a progress dialog, then stops and converts on a
			// background thread before opening the mixing screen for a result.
			case CP3File.MSG_RECORDING_COMPLETED:
				playpause.setSelected(false);
				player_txt_recording.setVisibility(View.INVISIBLE);
				rec.setSelected(false);
				vs_layout.setVisibility(View.GONE);				
				
				if(m_ProgressDialog==null)
					m_ProgressDialog = new ProgressDialog(mid_AlbumPlayer.this);
				m_ProgressDialog.setMessage("Recording...");
				m_ProgressDialog.setIndeterminate(false);
				m_ProgressDialog.show(); 
				
				// Stopping and converting run off the UI thread, behind the progress dialog.
				// MSG_DISAPPEAR dismisses the dialog before the mixing screen is started.
				new Thread() {
					public void run() {
						float recF = 0;
						if (m_cpFile != null) {
							m_cpFile.Stop();
							recF = m_cpFile.getendrec();
						} else {

							// In the recorder-only path the length is whole seconds, since the
							// integer division happens before the float conversion.
							recF = (System.currentTimeMillis() - m_lRecTime)/1000;

							m_arec.release();
							m_arec = null;
						}

						Intent mix = new Intent(mid_AlbumPlayer.this,mid_AlbumMixing.class);
						
						// Earphone recordings are converted by CP3File; otherwise a WAV header is
						// added to the raw temp recording to make mixout.wav.
						if (isRecmixoption) {
							
							m_cpFile.setConvertSync(0.0F);
							
							m_cpFile.ConExceptMp3Enc(0.0F);
							
							mix.putExtra("recState", true); 
							Log.d("","isRecmixoption");
							
							}else {
								NewHeader.AttachWaveHeader(SmcInfo.APPDIRPATH + "/tmp/tempRecordFile.raw", SmcInfo.APPDIRPATH + "/tmp/mixout.wav");
								}
						
						m_handler.sendEmptyMessage(MSG_DISAPPEAR);

						// Without a song, empty strings are sent for every song field.
						if (data != null) {
							mix.putExtra("RecPath", data.getSongUri());
							mix.putExtra("songName", data.getTitle());
							mix.putExtra("cp3id", data.getCp3id());
							
						} else {
							mix.putExtra("RecPath", "");
							mix.putExtra("songName", "");
							mix.putExtra("cp3id", "");
						}
						
						mix.putExtra("RecEnd",recF);
						
						startActivityForResult(mix, MIXREQ);
						
					};
				}.start();

				break;

			default:
				break;
				
			}
		}
	}; 
	
	
	/**
	 * True from the countdown's start of recorded playback until the mixing screen returns; while
	 * true, playing shows no notification.
	 */
	boolean isRecording = false;
	int threadInterval = 100;
	
	/**
	 * Resumes after a phone call. It starts its own tracker thread even if Play fails, in which
	 * case the first IsPlay check ends that thread at once.
	 */
	public void switch_pause()
	{
		if(data==null)
    	{
    		return;
    	}
		
		if (phoneState == AFTERREC) {
			Log.d("play", "AFTERREC");
		}else {
		
			Log.d("play", "AFTERPLAY");
		m_cpFile.SetPosion_StreamManaged_CP3File(PausePotion);
		if (m_cpFile.Play()) {
			playpause.setSelected(true);
			if(playerNoti!=null)
				playerNoti.setPlayButtonImage(R.drawable.main_player_pause_img);
		}
		
		// This loop posts MSG_PLAYBACK until playback stops or onDestroy nulls the field.
		m_TrackBarSeeker1 = new Thread()
		{
			@Override
			public synchronized void run()
			{
				CP3File cpFile;
				while ((cpFile = m_cpFile) !=null && cpFile.IsPlay()) {
					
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
     * Any return from mixing clears isRecording. An OK result passes GoToMyRec = true to this
     * activity's caller and finishes.
     */
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data); 
    	
    	if (requestCode == MIXREQ) {
    		isRecording = false;
    		if(resultCode == RESULT_OK){
    			
    			Bundle extras = new Bundle();
    			
    			extras.putBoolean("GoToMyRec", true);
    			
    			Intent intent = new Intent();
    			intent.putExtras(extras);
    			
    			setResult(RESULT_OK,intent);
    			
    			finish();
    		}
	     }  
    	 
    }    
	
	/**
	 * Called on a ringing call. While recording it finishes with phoneState true; otherwise it
	 * saves the position and pauses like a pause tap.
	 */
	public void switch_pause1()
	{
		if(m_cpFile != null && m_cpFile.IsRecording())
		{
			phoneState = true;
			finish();
		}
		else
		{
			phoneState = false;
			PausePotion = m_cpFile.GetPosion_StreamManaged_CP3File();
			m_cpFile.Pause_CP3File();
			
			if(playerNoti!=null)
				playerNoti.setPlayButtonImage(R.drawable.main_player_play_img);
			
			playpause.setSelected(false);
		}
	}
	
	/**
	 * Static, holding the activity through a WeakReference so queued countdown messages do not
	 * keep it strongly reachable. Timeline from the dialog tap: message 0 at 100 ms, the indicator
	 * at 200 ms, "3", "2" and "1" a second apart, and recording starts at 4.2 s.
	 */
	static class TimerHandler extends Handler {

		// Refer to the Activity
		WeakReference<mid_AlbumPlayer> weakRefPH;

		TimerHandler(mid_AlbumPlayer view) {
			this.weakRefPH = new WeakReference<mid_AlbumPlayer>(view);
		}

		// recording countdown: 3, 2, 1, then start recording playback
		@Override
		public void handleMessage(Message msg) {
			mid_AlbumPlayer panelHandler = weakRefPH.get();
			
			switch (msg.what) {
			case 0:
				
				sendEmptyMessageDelayed(1, 100);
				
				break;

			case 1:
				panelHandler.player_txt_recording.setVisibility(View.VISIBLE);
				panelHandler.rec.setEnabled(false);
				sendEmptyMessageDelayed(2, 1000);	
				
				break;

			case 2:
				panelHandler.player_txt_recording.setImageResource(R.drawable.player_count_3);
				sendEmptyMessageDelayed(3, 1000);	
				
				break;

			case 3:
				panelHandler.player_txt_recording.setImageResource(R.drawable.player_count_2);
				sendEmptyMessageDelayed(4, 1000);	
				
				break;
			case 4:
				
				panelHandler.player_txt_recording.setImageResource(R.drawable.player_count_1);
				
				sendEmptyMessageDelayed(5, 1000);
				
				break;

			case 5:
				
				panelHandler.isRecording = true;
				
				panelHandler.player_txt_recording.setVisibility(View.GONE);
				
				// Rewinds, calls GetCal and sets record status, then calls onClick directly; a
				// direct call runs even though setEnable(false) disabled the button, because the
				// disabled state only blocks taps.
				m_cpFile.SetPositionCP3File(0);

				m_cpFile.GetCal();
				m_cpFile.SetRecordStatus(true);
				
				panelHandler.onClick(panelHandler.playpause);	
				
				panelHandler.rec.setSelected(true);
				panelHandler.rec.setEnabled(true);
				
				break;

			}
		}

	}

	/**
	 * Finger angle in degrees for the previous and current move events.
	 */
	private double mCurrAngle = 0;
	private double mPrevAngle = 0;
	
	/**
	 * Recycles a BitmapDrawable's bitmap and detaches the drawable's callback; null and non-bitmap
	 * drawables only lose the callback, if any.
	 */
	private static void recycleBitmap(Drawable drawable) {
		  if (drawable != null) {
		    if (drawable instanceof BitmapDrawable) {
		    	Log.d("","main player thumb recycle");
		      Bitmap bm = ((BitmapDrawable) drawable).getBitmap();
		      if (bm != null) {
		        bm.recycle();
		      }
		    }
		    drawable.setCallback(null);
		  }
		}
	
	/**
	 * Stores guideX = false so getx hides the coach overlay from then on.
	 */
	private void setX()
	{
		SharedPreferences s = getSharedPreferences("NewSMCKihnoZenteno", 0);
		SharedPreferences.Editor e = s.edit(); 
		e.putBoolean("guideX", false);
		e.commit();
	}
	
	private boolean getx()
	{
		SharedPreferences s = getSharedPreferences("NewSMCKihnoZenteno", 0); 
		return s.getBoolean("guideX", true);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The pivot is the centre of new_albumplayer_ani, while x and y come from the touched
		// view.
		float centerX = new_albumplayer_ani.getWidth() / 2;
		float centerY = new_albumplayer_ani.getHeight() / 2;
		
		float x = event.getX();
		float y = event.getY();

		switch (event.getAction()) {
		// The disc's spin animation pauses while touched and restarts on move and release, but
		// only while the file plays.
		case MotionEvent.ACTION_DOWN:
			if(m_cpFile.IsPlay())
			{
				new_albumplayer_ani.clearAnimation();
				anima2.cancel();
				anima2.reset();
			}
			
			break;

		case MotionEvent.ACTION_MOVE:
			
			if(m_cpFile.IsPlay())
			{
			
			new_albumplayer_ani.startAnimation(anima2);
			
			}
			
			// rotate the disc to follow the finger around the view center
			mPrevAngle = mCurrAngle;
			// Angle measured clockwise from straight up: a touch directly right of the centre
			// gives 90, and one directly below gives 180.
			mCurrAngle =  Math.toDegrees(Math.atan2(x-centerX, centerY-y)); 
			animate(mPrevAngle, mCurrAngle, 0);

			System.out.println(mCurrAngle);

			break;

		case MotionEvent.ACTION_UP:
			
			if(m_cpFile.IsPlay())
			{
				new_albumplayer_ani.startAnimation(anima2);
			}

			break;
		}
		// Consuming every event keeps move and up events coming to this view.
		return true; // indicate event was handled
	}

	
	/**
	 * With duration 0 and fill-after, both views jump to toDegrees around their own centres and
	 * stay there until the next move.
	 */
	private void animate(double fromDegrees, double toDegrees, long durationMillis) {
		
		RotateAnimation rotate = new RotateAnimation((float) fromDegrees, (float) toDegrees, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		
		rotate.setDuration(durationMillis);
		rotate.setFillEnabled(true);
		rotate.setFillAfter(true);
		
		new_albumplayer_cd_img.startAnimation(rotate); 
		new_albumplayer_ani2.startAnimation(rotate); 
		
		System.out.println(mCurrAngle); 
	}

}
