/*
 * Plays a list of songs passed in through the launching Intent with CP3File, and shows a seek bar,
 * elapsed and remaining time, artist and background images, and previous, next, repeat and shuffle
 * buttons. init reads the list, builds playOrder, opens the starting song and starts playback
 * through onClick(playpause); playNextSong later reopens the same CP3File for another slot of
 * playOrder. While playing, a background thread posts MSG_PLAYBACK to VelleNexHandler every 200 ms
 * (100 ms after a call), and the handler moves the seek bar and time labels on the main thread.
 * The handler also takes CP3File's completion and forced-stop messages, a PhoneStateListener
 * pauses on ringing and resumes when the phone goes idle, and onDestroy clears the handler and
 * releases the player.
 */
package com.zenteno.smckihnoapp;

import VelleNex.app.CP3File;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zenteno.smckihnoapp.data.RestoreSongData;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Random;

public class Player extends Activity implements View.OnClickListener{

    /**
     * Handler message codes: MSG_PLAYBACK asks for a seek bar and label refresh from the current
     * position, MSG_DISAPPEAR dismisses the progress dialog.
     */
    public static final int MSG_PLAYBACK = 0x00010000;
    public static final int MSG_DISAPPEAR = 0x00010013;

	private ProgressDialog 		m_ProgressDialog; 		// 進度條
	private Thread 				m_TrackBarSeeker;		// 播放進度

	/**
	 * Static class holding only a WeakReference, so messages still queued do not keep the activity
	 * alive.
	 */
	static class VelleNexHandler extends Handler                           // 事件
	{
		WeakReference<Player> weakRefPH;

		VelleNexHandler(Player theActicity) {
			weakRefPH = new WeakReference<Player>(theActicity);
		}
		/**
		 *	播放進度
		 */
		@Override
		public void handleMessage(Message msg)
		{
			Player  theActicity = weakRefPH.get();

			switch(msg.what)
			{
				case MSG_PLAYBACK:                     						// 播放進度
				// The position comes in seconds as a float; times 1000 matches the seek bar, whose
				// max is the length in milliseconds. Example: 83.4 s gives progress 83400 and the
				// label +01:23.
				if(null != m_cpFile)
				{
					int nPlayCurPos = (int)(m_cpFile.GetPosion_StreamManaged_CP3File() * 1000);
					theActicity.player_bar_musictime.setProgress(nPlayCurPos);
					theActicity.setMusicTime2TimeText(nPlayCurPos/1000, theActicity.player_bar_musictime.getMax()/1000);
				}
				break;
				// Shows minutes and seconds since m_lRecTime without zero padding, so 125 s reads
				// 2:5.
				case 9:
					int extime = (int)(System.currentTimeMillis()-theActicity.m_lRecTime)/1000;
					String totaltime = extime/60 + ":" + extime%60;
					theActicity.player_txt_Lmusictime.setText(totaltime);
					break;
				case MSG_DISAPPEAR:
					if (theActicity.m_ProgressDialog != null)
					{
						theActicity.m_ProgressDialog.dismiss();
					}
					break;
				// Resets to the start so the next play begins at 0; with repeat on, onClick(next)
				// moves to the next slot, whose delayed playpause click starts it.
				case CP3File.MSG_PLAYBACK_COMPLETED:
	
					theActicity.PausePotion = 0;
					theActicity.player_bar_musictime.setProgress(0);     // 恢復進度
					theActicity.playpause.setImageResource(R.drawable.player_play_btn);
					Log.i("", "MSG_PLAYBACK_COMPLETED playpause player_play_btn");
					theActicity.setMusicTime2TimeText(0,theActicity.player_bar_musictime.getMax()/1000);
					if(theActicity.isRepeat)
						theActicity.onClick(theActicity.next);
					break;
				// Same reset as completion, but the play/pause icon is left as it is and nothing
				// advances.
				case CP3File.MSG_PLAYBACK_FORCE_STOP:
					theActicity.PausePotion = 0;
					theActicity.player_bar_musictime.setProgress(0);     // 恢復進度
					theActicity.setMusicTime2TimeText(0,theActicity.player_bar_musictime.getMax()/1000);
					Log.i("", "MSG_PLAYBACK_FORCE_STOP playpause player_play_btn");
					break;
				default:
					break;
			}
		}
	} // Handler

	private static String 		MPlaypath;				// 路徑
	/**
	 * Static and shared by the activity, the handler and the poll threads; the poll loops stop
	 * once it is set to null.
	 */
	public static CP3File 		 m_cpFile = null;
	/**
	 * Position in seconds that play resumes from; set on pause, seek and incoming call, reset to 0
	 * on completion, stop and song change.
	 */
	private float               PausePotion = 0;
	/**
	 * 1 only while playback is paused because the phone rang, so the idle state resumes only what
	 * the ringing paused.
	 */
	private int					phonestate_init = 0;

	/** 播放 */
	TextView song_name;
	TextView singer_name;
	ImageButton backBtn;
	ImageButton ff;
	ImageButton next;
	ImageButton playpause;

	ImageView	playerArtistImg;
	ImageView	playerBGImg;

	/**
	 * Progress and max are both in milliseconds.
	 */
	SeekBar  		player_bar_musictime;	// 當前播放的進度

	TextView player_txt_Lmusictime;
	TextView player_txt_Rmusictime;

	StateListDrawable 		thumbDrawable;	//進度條變色
	LinearLayout         playerView;

	int musicDuration;
	RestoreSongData data;
	ArrayList<RestoreSongData> songlist;
	/** 判斷要不要repeat */
	boolean isRepeat;
	ImageButton player_chk_repeat;
	ImageButton player_chk_shuffle;
	int cPos;
	/** 判斷要不要shuffle */
	boolean isShuffle;
	TelephonyManager mgr;
	PhoneStateListener phoneStateListener;
	boolean phoneState ;
	/** 大字幕 */	
	int jamagW;
	int jamagH;
	
    /**
     * Current slot in playOrder, not a songlist index; slot 0 holds the starting song.
     */
    private int m_nCp3FileID = 0;

	VelleNexHandler m_handler = new VelleNexHandler(this);

	/** Event Flag */
	final boolean AFTERREC = true;
	/**
	 * switch_pause resumes only when phoneState equals AFTERPLAY, which switch_pause1 sets.
	 */
	final boolean AFTERPLAY = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().addFlags(
		WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // 防止sleep
		setContentView(R.layout.player);
		phoneStateListene();
		init();
	}

	/**
	 * Needs the extras "position" and "songList"; without extras the activity finishes before any
	 * view or player is made, leaving data null, which the other methods check.
	 */
	public void init(){
		if(getIntent().getExtras()!=null){
			cPos = getIntent().getIntExtra("position", 0);
			songlist = getIntent().getParcelableArrayListExtra("songList");
			playOrder = new int[songlist.size()];
			// Builds a rotation starting at the chosen song. Example: 4 songs, position 2 gives
			// playOrder [2,3,0,1], and after the size increments cPos wraps back to 2.
			for(int i=0;i<songlist.size();i++){
				playOrder[i] = cPos;
				cPos++;
				if(cPos>songlist.size()-1){
					cPos = 0;
				}
			}
			data = songlist.get(cPos);
			Log.i("", "data.getCp3id()  :"+data.getCp3id());
			// A non-empty assSync must parse as an int; otherwise the delay defaults to -400.
			if(data.getAssSync()!=null && !data.getAssSync().equals("") ){
				assdelaytime = Integer.parseInt(data.getAssSync());
			}else{
				assdelaytime = -400;
			}
			MPlaypath = data.getSongUri();	               	
		}else{
			Toast.makeText(Player.this, "data is null",Toast.LENGTH_LONG).show();
			this.finish();
			return;
		}		

		backBtn = (ImageButton)findViewById(R.id.cp_player_back);
		playerView = (LinearLayout) findViewById(R.id.playerView);
		playerBGImg = (ImageView) findViewById(R.id.player_bg_img);
		playerArtistImg = (ImageView) findViewById(R.id.player_artist_image);
		song_name = (TextView) findViewById(R.id.song_name);
		singer_name = (TextView) findViewById(R.id.singer_name);
		ff = (ImageButton) findViewById(R.id.ff);
		next = (ImageButton) findViewById(R.id.next);
		playpause = (ImageButton) findViewById(R.id.playpause);
		player_bar_musictime = (SeekBar) findViewById(R.id.player_bar_musictime);
		player_txt_Lmusictime = (TextView) findViewById(R.id.start_time);
		player_txt_Rmusictime = (TextView) findViewById(R.id.end_time);
		player_chk_repeat = (ImageButton) findViewById(R.id.playerV_player_chk_repeat);
		player_chk_shuffle = (ImageButton) findViewById(R.id.playerV_player_chk_shuffle);

		backBtn.setOnClickListener(this);
		player_chk_repeat.setOnClickListener(this); //reapt
		player_chk_shuffle.setOnClickListener(this); //shuffle
		ff.setOnClickListener(this);		
		next.setOnClickListener(this);		
		playpause.setOnClickListener(this);	
		song_name.setText(data.getTitle());
		singer_name.setText(data.getSinger());

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width  = dm.widthPixels;
		int height = dm.heightPixels;

		// Thumb 拖動bar上的小圓點變色
		thumbDrawable = new StateListDrawable();
		
		// Thumb side is height/15 forced odd: a 1920 px height gives 128, then 129.
		int thumbRadius = height/15;
		if(thumbRadius%2==0){
			thumbRadius+=1;			
		}			
		Bitmap buttonthumbpressed = Bitmap.createScaledBitmap(((BitmapDrawable)(getResources().getDrawable(R.drawable.player_seek_thumb_button_interac))).getBitmap(),thumbRadius,thumbRadius,true);
		BitmapDrawable thumbpressed =  new BitmapDrawable(getResources(), buttonthumbpressed);
		Bitmap buttonthumb = Bitmap.createScaledBitmap(((BitmapDrawable)(getResources().getDrawable(R.drawable.player_seek_thumb_button))).getBitmap(),thumbRadius,thumbRadius,true);
		BitmapDrawable thumb =  new BitmapDrawable(getResources(), buttonthumb);
		// The pressed state is added first because StateListDrawable uses the first matching
		// entry, and the empty state set matches every state.
		thumbDrawable.addState(new int[]{android.R.attr.state_pressed}, thumbpressed);
		thumbDrawable.addState(new int[]{}, thumb);
		player_bar_musictime.setThumb(thumbDrawable);
		player_bar_musictime.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {			
			@Override
			public void onStopTrackingTouch(SeekBar arg0) {}				
			@Override
			public void onStartTrackingTouch(SeekBar arg0) {}				
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
				// fromUser keeps the handler's own setProgress calls from seeking. progress/1000
				// drops the milliseconds, and a seek happens only for a move of more than 5 s: at
				// 40.2 s, dragging to 43900 gives 43 and no seek, dragging to 52000 seeks to 52.
				if( m_cpFile != null && fromUser){
					float pos = m_cpFile.GetPosion_StreamManaged_CP3File();
					float xx = progress/1000;
					if( pos - xx >5 || m_cpFile.GetPosion_StreamManaged_CP3File() - xx < -5){
						m_cpFile.SetPosion_StreamManaged_CP3File(xx);
						PausePotion = xx;
					}
				}
			}
		});
		//repeat
		SharedPreferences playerconfig = getSharedPreferences("player",0);
		isRepeat = playerconfig.getBoolean("repeat", false);
		isShuffle = playerconfig.getBoolean("shuffle", false);
		if(isRepeat){
			player_chk_repeat.setSelected(true);
		}
		if(isShuffle){
			player_chk_shuffle.setSelected(true);
			Random r = new Random();
			// Swaps random pairs of slots but skips any pair touching slot 0, so the chosen
			// starting song stays first.
			for(int i=0;i<songlist.size();i++){
				int temp = 0;
				int x = r.nextInt(songlist.size());
				int y = r.nextInt(songlist.size());
				if(x!=0 && y!=0){
					temp = playOrder[x];
					playOrder[x] = playOrder[y];
					playOrder[y] = temp;
				}
			}
		}
		// Only the file name of each image path is used, looked up in the app's external pictures
		// directory.
		playerArtistImg.setImageURI(Uri.fromFile(new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath(),getFilePath(data.getplayerArtistImage()))));
		playerBGImg.setImageURI(Uri.fromFile(new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath(),getFilePath(data.getplayerBG()))));

		m_cpFile = new CP3File(this);                                
		m_cpFile.SetHandler(m_handler);
		m_cpFile.OpenFile(MPlaypath,false);

		// The length comes in seconds and is scaled to milliseconds for the seek bar.
		musicDuration = (int)(m_cpFile.GetPlayLength_StreamManaged_CP3File() * 1000);
		player_bar_musictime.setMax(musicDuration);
		setMusicTime2TimeText(0,musicDuration/1000);

		jamagW = width;
		jamagH = height;
		// Side is 8/10 of the width, or 8/10 of the lyric height when the width is larger.
		// Example: 1080x1920 keeps 864, since height gives 1920*57/91-2 = 1200; 1920x1080 gives
		// 1080*57/91-2 = 674, so 539.
		int lyricW = jamagW*8/10;//8/10的寬
		int lyricH = (jamagH*57/91)-2;
		//if大為 L,小為 S
		if(lyricW > lyricH){
			lyricW = lyricH*8/10;
		}
		
		Log.i("", "data.getAssFileUrl() : "+data.getAssFileUrl());
		File htmlf = new File(data.getAssFileUrl());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(lyricW,lyricW));
		params.gravity = Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL;
		// Playback starts as soon as the screen is set up, through the same path as the play
		// button.
		onClick(playpause);
	}
	
	public void phoneStateListene() {
		phoneStateListener = new PhoneStateListener() {
			@Override
			public void onCallStateChanged(int state, String incomingNumber) {
				// Pauses only if something is playing, and marks it so the idle state knows to
				// resume.
				if (state == TelephonyManager.CALL_STATE_RINGING) { // 電話響起時
					if (m_cpFile != null && m_cpFile.IsPlay()) {
						switch_pause1();
						phonestate_init = 1;
					}
				} else if (state == TelephonyManager.CALL_STATE_IDLE) { // 電話閒置時
					if (phonestate_init == 1){
						switch_pause();
						phonestate_init = 0;
					}
				}
				super.onCallStateChanged(state, incomingNumber);
			}
		};
		mgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		if (mgr != null) {
			mgr.listen(phoneStateListener,
					PhoneStateListener.LISTEN_CALL_STATE);
		} 		
	}	

	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		// Removes queued MSG_PLAYBACK messages and the delayed click posted by playNextSong so
		// they do not run against a destroyed activity.
		m_handler.removeCallbacksAndMessages(null);
		if(thumbDrawable != null){
		// The thumb bitmaps were scaled copies made in init; each child of the state list is
		// recycled.
		Drawable[] array = ((DrawableContainer.DrawableContainerState) thumbDrawable.getConstantState()).getChildren(); 
		for(Drawable item:array){ 
			recycleBitmap(item);
		}
		}
		if (mgr != null) {
			mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		}
		// data is non-null only when init got past the extras and created the player; setting
		// m_cpFile to null also ends the poll loops.
		if(data!=null){
			m_cpFile.SetHandler(null);
			m_cpFile.Stop();   
			m_cpFile.Release();
			m_cpFile.DestroyCP3File();
			m_cpFile = null;
		}

	}	

	@Override
	public void onClick(View v)
	{
		switch (v.getId()) { 
		case R.id.cp_player_back: 
			this.finish();
			break; 
		case R.id.ff:
			if(data == null) return;
			// More than 5 s into a song restarts it; otherwise goes to the previous slot, wrapping
			// from slot 0 to the last one (size 4 gives slot 3).
			if(m_cpFile.GetPosion_StreamManaged_CP3File()>5){
				m_cpFile.SetPosion_StreamManaged_CP3File(0);
			}else{
				m_nCp3FileID--;
				if (m_nCp3FileID < 0) 
					m_nCp3FileID = songlist.size() - 1;
				playNextSong(m_nCp3FileID,true);
			}
			break;
		case R.id.next:
			if(data == null) return;
			// Wraps past the last slot back to 0, e.g. slot 2 of 3 goes to 0.
			m_nCp3FileID++;
			if(m_nCp3FileID >= songlist.size()) 
				m_nCp3FileID = 0;
			playNextSong(m_nCp3FileID,false);
			break;
		case R.id.playerV_player_chk_repeat:
			if(!isRepeat){
				isRepeat = true;
				player_chk_repeat.setSelected(true);
			}else{
				isRepeat = false;
				player_chk_repeat.setSelected(false);
			}
			// The toggle and icon change happen even without data; only the saved setting depends
			// on it.
			if(data == null) return;
			try{
				SharedPreferences playerConfig = getSharedPreferences("player", 0);
				SharedPreferences.Editor editor = playerConfig.edit();
				editor.putBoolean("repeat", isRepeat);
				editor.commit();
			}catch(NullPointerException e){

			}
			break;
		case R.id.playerV_player_chk_shuffle:

			try{
				// size+2 random swaps, skipping any pair touching the current slot so the playing
				// song keeps its place.
				if(!isShuffle){
					isShuffle = true;
					player_chk_shuffle.setSelected(true);
					Random r = new Random();
					for(int i=0;i<songlist.size()+2;i++){						
						int temp = 0;
						int x = r.nextInt(songlist.size());
						int y = r.nextInt(songlist.size());
						if(x!=m_nCp3FileID && y!=m_nCp3FileID){
							temp = playOrder[x];
							playOrder[x] = playOrder[y];
							playOrder[y] = temp;
						}
						
					}
				}else{
					// Rebuilds a consecutive order from the current slot's song. Example: 4 songs,
					// slot 1, playOrder [2,0,3,1] becomes [3,0,1,2].
					isShuffle = false;
					player_chk_shuffle.setSelected(false);
					int temp = playOrder[m_nCp3FileID];
					int x = m_nCp3FileID;
					for(int i=0;i<songlist.size();i++){
						playOrder[x] = temp;
						x++;
						temp++;
						if(x>songlist.size()-1){
							x=0;
						}
						if(temp>songlist.size()-1){
							temp=0;
						}						
					}
				}		
				StringBuilder sb = new StringBuilder();
				for(int i=0;i<playOrder.length;i++){
					sb.append(playOrder[i]+" ");
				}
				Log.i("", ""+sb.toString());
				
				// Saved under "shuffle" in the "player" preferences, which init reads on the next
				// start.
				SharedPreferences playerConfig = getSharedPreferences("player", 0);
				SharedPreferences.Editor editor = playerConfig.edit();
				editor.putBoolean("shuffle", isShuffle);
				editor.commit();
			}catch(NullPointerException e){
				e.printStackTrace();
			}catch(Exception e){
				 e.printStackTrace();
			}
			break;
		case R.id.playpause:
			if(data == null) return;
			  // Play branch: seek to the saved position, then start the player and the poll
			  // thread.
			  if (!m_cpFile.IsPlay()) {
				  Log.i("play", "play");
				  // Resume starts from the position saved at the last pause or seek, or 0 after
				  // completion, a stop or a song change.
				  m_cpFile.SetPosion_StreamManaged_CP3File(PausePotion);			
					// On failure no poll thread is started and the icon stays as play.
					if(!m_cpFile.Play())
					{
						new AlertDialog.Builder(this)
						.setTitle("Error")
						.setMessage("Failed to play.")		.setNegativeButton("Okay", null)
						.show();
						break;
					}
					// Polls every 200 ms while playing; the loop exits when IsPlay turns false or
					// m_cpFile becomes null.
					m_TrackBarSeeker = new Thread() {
					    @Override
					    public synchronized void run()
					    {
					        CP3File cpFile;
					        while(null != (cpFile = m_cpFile) && cpFile.IsPlay())
					        {
					                m_handler.sendEmptyMessage(MSG_PLAYBACK);
					                try {
										Thread.sleep(200);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
					        }      
					    }
					};
		            m_TrackBarSeeker.start();
		            playpause.setImageResource(R.drawable.player_pause_btn);
		            Log.i("", "playpause playpause player_pause_btn");
		        } else {
		        	Log.i("play", "pause");
		        	// The position is read before pausing so the next play resumes there.
		        	PausePotion = m_cpFile.GetPosion_StreamManaged_CP3File();
					m_cpFile.Pause_CP3File();
					playpause.setImageResource(R.drawable.player_play_btn);
					Log.i("", "playpause playpause player_play_btn");
		        }
		        break;			
		default:
            break;
		}
	}   

	/**
	 * no is a slot in playOrder and is mapped to a songlist index first.
	 */
	public void playNextSong(int no,boolean p){
		no = playOrder[no];
		StringBuilder sb = new StringBuilder();
		for(int i=0;i<playOrder.length;i++){
			sb.append(playOrder[i]+" ");
		}
		Log.i("", ""+sb.toString());
		// This local copy is what is read here; the field data keeps the song chosen in init and
		// serves as the null guard elsewhere.
		final RestoreSongData data = songlist.get(no);
		song_name.setText(data.getTitle());
		singer_name.setText(data.getSinger());

		MPlaypath = data.getSongUri();  		
		playerArtistImg.setImageURI(Uri.fromFile(new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath(),getFilePath(data.getplayerArtistImage()))));
		playerBGImg.setImageURI(Uri.fromFile(new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath(),getFilePath(data.getplayerBG()))));

		// The same CP3File object is reused: stopped, destroyed, initialised again and opened on
		// the new path.
		m_cpFile.Stop();
		m_cpFile.DestroyCP3File();
		m_cpFile.InitialCP3File();
		m_cpFile.OpenFile(MPlaypath,false);
		PausePotion = 0;
		musicDuration = (int)(m_cpFile.GetPlayLength_StreamManaged_CP3File() * 1000);
		player_bar_musictime.setMax(musicDuration);
		setMusicTime2TimeText(0,musicDuration/1000);
		if(data.getAssSync()!=null && !data.getAssSync().equals("") ){
			assdelaytime = Integer.valueOf(data.getAssSync());
		}else{
			assdelaytime = -400;
		}		              	
		// After the delay, the playpause branch starts the new song from PausePotion, which was
		// just reset to 0. It is posted on m_handler, which onDestroy clears.
		m_handler.postDelayed(new Runnable() {  
	        public void run() {   
					onClick(playpause);
	        }   
	    }, 500);   
	}
	
		
	/**
	 * Both arguments are in seconds. Example: rnow 75 and rtotal 200 give +01:15 and -02:05.
	 */
	public void setMusicTime2TimeText(int rnow,int rtotal) {
		int rRest = (rtotal - rnow);

		String ltotalFormat = String.format("+%02d:%02d", rnow / 60, rnow % 60);
		String rtotalFormat = String.format("-%02d:%02d", rRest / 60, rRest % 60);
		
		try{
			player_txt_Lmusictime.setText(ltotalFormat);
			player_txt_Rmusictime.setText(rtotalFormat);
		}catch(NullPointerException e){
			e.getStackTrace();
		}
	}

	/**
	 * Resumes after a call from the position switch_pause1 saved, with its own poll thread at 100
	 * ms.
	 */
	public void switch_pause(){
		if(data == null) return;
		if(phoneState == AFTERREC){
			Log.i("play", "AFTERREC");			
		}
		else{
			Log.i("play", "AFTERPLAY");
			m_cpFile.SetPosion_StreamManaged_CP3File(PausePotion);			
			m_cpFile.Play();
			playpause.setImageResource(R.drawable.player_pause_btn);
			m_TrackBarSeeker1 = new Thread() {
			    @Override
			    public synchronized void run()
			    {
			        // This poll loop ends once IsPlay turns false or m_cpFile becomes null.
			        CP3File cpFile;
			        while(null != (cpFile = m_cpFile) && cpFile.IsPlay())
			        {
			                m_handler.sendEmptyMessage(MSG_PLAYBACK);
			                try {
								Thread.sleep(100);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
			        }
			    }
			};
            m_TrackBarSeeker1.start();
		}
	}
	private Thread 	m_TrackBarSeeker1;

	/**
	 * Sets phoneState to AFTERPLAY so switch_pause resumes once the phone is idle.
	 */
	public void switch_pause1(){ // 來電時暫停
		phoneState = AFTERPLAY;
		PausePotion = m_cpFile.GetPosion_StreamManaged_CP3File();
		m_cpFile.Pause_CP3File();
		playpause.setImageResource(R.drawable.player_play_btn);
		Log.i("", "switch_pause1 playpause player_play_btn");
	}

	/**
	 * Recycles the bitmap of a BitmapDrawable and detaches its callback; null items are skipped.
	 */
	private static void recycleBitmap(Drawable item){
		if(item!=null){
			if(item instanceof BitmapDrawable){
				Log.d("", "main player thumb recycle");
				((BitmapDrawable) item).getBitmap().recycle(); 
	        }
			item.setCallback(null);
		}
		
	}	
	/**
	 * Returns the text after the last '/', e.g. "a/b/c.jpg" gives "c.jpg"; a path with no '/'
	 * comes back whole.
	 */
	private String getFilePath(String path){
		String filename = path.substring(path.lastIndexOf("/")+1);
		Log.i("", "url filename :"+filename);
		return filename;
	}
	private long m_lRecTime;
	int assdelaytime = -400;
	/**
	 * Maps each slot to a songlist index; m_nCp3FileID moves through the slots.
	 */
	int[] playOrder;

}
