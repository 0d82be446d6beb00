/*
 * Records a camera video while a backing track plays, then uploads the finished file and stores a
 * database entry for it. onCreate reads the song path, output path, file type and ids from the
 * launching Intent. It then hooks the VideoView surface, and the SurfaceHolder callbacks open,
 * preview and release the camera. Pressing record starts MediaRecorder and the MediaPlayer
 * together, and RecordingHandler refreshes the elapsed-time label and seek bar every 200 ms. When
 * the track completes, the recorder stops, UserFileUpLoadAsync runs, and its String progress value
 * triggers the DbAdapter insert and finish(); an incoming ringing call also finishes the screen.
 */
package com.zenteno.smckihnoapp.AlbumSide3;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.media.AudioManager;
import android.media.CamcorderProfile;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.zenteno.smckihnoapp.Async.UserFileUpLoadAsync;
import com.zenteno.smckihnoapp.R;
import com.zenteno.smckihnoapp.adapter.DbAdapter;
import com.zenteno.smckihnoapp.information.SmcInfo;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The activity registers itself as the click listener for its buttons, as the callback of the
 * preview surface and as the touch listener of the VideoView. The state flags isRecoding and
 * isPreView are shared by the UI callbacks, the surface callbacks and RecordingHandler.
 */
public class mid_AlbumCamera extends Activity implements View.OnClickListener,SurfaceHolder.Callback ,View.OnTouchListener{
	/**
	 * Registered for call-state events in phoneStateListene and unregistered in onDestroy with
	 * LISTEN_NONE.
	 */
	TelephonyManager mgr;

	FrameLayout screenlayout;
	LinearLayout buttonset;
	public SeekBar camera_seekbar;
	LinearLayout lyricView;
	public SeekBar player_bar_vocalvolume;
	Animation anima2;
	Animation downAni, upAni;
	ImageView change_mode;
	ImageView switch_btn;
	ImageView rec_btn;
	ImageView checkBox_encoding;
	public AudioManager aManager ;
	int maxVol;
	LinearLayout lyricsShadow;
	ImageView close_camera;

	public TextView player_txt_Lmusictime;
	MediaPlayer mp;
	
	int w; //카메라 해상도 w
	int h; //카메라 해상도 h
	int pWidth; //프리뷰 가로길이
	int pHeight; //프리뷰 세로길이
	int viewW; //뷰 크기 w
	int viewH; //뷰 크기 h

	// 카메라 프리뷰 뷰 영역
	private VideoView mVideoView = null;
	private Camera mCamera; // 실질적인 카메라 자원
	 Camera.Parameters parameters; //get, set 하기 위한 카메라 파라미터
	private ArrayList<Size> oldSizes = new ArrayList<Size>(); //프리뷰 세팅을 위한 임시 객채
	private boolean isPreView = false; // 프리뷰중인지
	private MediaRecorder recorder = null; //레코더
	private String ID = null;
	private String cp3id = null;
	private String TITLE = "";
	private String REC_DATE = null;
	private String OUTPUT_FILE = null;
	private String FILE_TYPE = null;
	private long m_lRecTime;
	boolean isRecoding = false; //녹화중인지
	private static final int RECORDING_TIME = 300000;
	int count = 0;
	// 인코딩 정보
	int encoding_option = 0;

	// 카메라 정보
	int cameraid = 1;

	// 카메라 회전 기울기
	int rotation = 0;
	int land_pot=0;
	int witchcamera = 1;

	private int phonestate_init = 0;
	PhoneStateListener phoneStateListener;

	/**
	 * Cycles 0, 1, 2 on each change_mode click and selects both the seek bar level and the button
	 * icon.
	 */
	int chMode = 0;

	//ASS 파일 딜레이 타임
	int assdelaytime = -400;

	//보이스 타입
	int voiceType = 0;
	
	//View Mode
	boolean mr_view = true;	
	boolean setting = false;
	
	//앱 폰트 패스
	String appFontPath;
	String assPath;

	//카메라 녹화중 MR 컨트롤 핸들러
	RecordingHandler recordHandler = new RecordingHandler(this);

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen must not sleep during a recording that can last the whole track.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.new_album_camera);
        
        // The call listener is registered before any view is bound, so a ringing call finishes the
        // activity even during setup.
        phoneStateListene();

        screenlayout = (FrameLayout)findViewById(R.id.framelayout_id);
        buttonset = (LinearLayout)findViewById(R.id.button_set_id);
        lyricView = (LinearLayout)findViewById(R.id.lyric_view);
        player_txt_Lmusictime = (TextView)findViewById(R.id.play_time_id);
        player_bar_vocalvolume = (SeekBar)findViewById(R.id.camera_vol_seekbar);
        camera_seekbar = (SeekBar)findViewById(R.id.camera_seekbar);
        change_mode = (ImageButton)findViewById(R.id.change_mode);
        rec_btn = (ImageView)findViewById(R.id.RecStart);
        switch_btn = (ImageView)findViewById(R.id.switch_camera);
        checkBox_encoding = (ImageView)findViewById(R.id.checkBox_encoding);
        close_camera = (ImageButton)findViewById(R.id.close_camera);
        lyricsShadow = (LinearLayout)findViewById(R.id.camera_lyrics_shadow);
        
        
        rec_btn.setOnClickListener(this);
        switch_btn.setOnClickListener(this);
        change_mode.setOnClickListener(this);
        checkBox_encoding.setOnClickListener(this);
        close_camera.setOnClickListener(this);
        
        aManager = (AudioManager)this.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        maxVol = aManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        
        // The bar runs from 0 to the music stream's maximum, so the level presets below are
        // fractions of that maximum.
        player_bar_vocalvolume.setMax(maxVol);
        player_bar_vocalvolume.setProgress(maxVol);
        // Every callback body is empty, so moving this bar changes only what it shows, not the
        // audio stream.
        player_bar_vocalvolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                
            }
            
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            
            }
            
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                    boolean fromUser) {
                
            }
        });


        // ID is used later as the MediaPlayer data source and as the first upload argument;
        // RecPath is the file MediaRecorder writes and that the upload renames into the ucc
        // folder.
        Intent intent = getIntent();
        this.ID = intent.getStringExtra("ID");
        this.OUTPUT_FILE = intent.getStringExtra("RecPath");
        this.FILE_TYPE = intent.getStringExtra("filetype");
		this.cp3id = intent.getStringExtra("cp3id");
		this.TITLE = intent.getStringExtra("songName");
        
        Log.d("", "::::::::::::::::::::::ID::"+ID);
        Log.d("", "::::::::::::::::::::::TITLE::"+TITLE);
        Log.d("", "::::::::::::::::::::::OUTPUT_FILE::"+OUTPUT_FILE);
        Log.d("", "::::::::::::::::::::::FILE_TYPE::"+FILE_TYPE);

        // Locks the activity to landscape, which matches the landscape recorder profiles and the
        // preview sizing math.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		// This only attaches the surface callback; the camera itself is opened later in
		// surfaceCreated once the surface exists.
		setPreview(); // 프리뷰 설정
        
		// mr_view is initialised to true, so the vocal bar starts at 0 with voiceType 2.
		if(mr_view){
        	setRecVoice(true);
        }else{
        	setRecVoice(false);
        }
    }

	@Override
	public void onBackPressed() {
		// Pauses the track while the confirm dialog is open; "No" resumes it and "Yes" tears
		// everything down.
		if(isRecoding){
			mp.pause();
			
		}
		//종료 다이얼로그
		new AlertDialog.Builder(this)
		.setTitle("Notice")
		.setMessage("녹음을 중지 하시겠습니까?")
		.setNegativeButton("No", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(isRecoding){
					dialog.dismiss();
					mp.start();
				}else{
					dialog.dismiss();
				}
			}
		})
		.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Removing message 0 stops the 200 ms timer loop before the player it reads is
				// released.
				recordHandler.removeMessages(0);
				if(recorder != null){
					recorder.stop();
					recorder.release();
					recorder = null;
				}
				
				if(mp != null){
					mp.stop();
					mp.release();
					mp = null;
				}
				// isRecoding is still true here, so close_camera routes through
				// switch_pauseJNIBack to finish(); when not recording it finishes directly.
				mid_AlbumCamera.this.onClick(close_camera);
			}
		})
		.create()
		.show();
	}


	/**
	 * Setting mute to true moves the bar to 0 and sets voiceType 2; false restores the maximum and
	 * voiceType 0, matching the states that the camera_seaker case cycles through.
	 */
	private void setRecVoice(boolean mute){
		if(mute){
			player_bar_vocalvolume.setProgress(0);
			voiceType = 2;
		}else{
			player_bar_vocalvolume.setProgress(maxVol);
			voiceType = 0;
		}
	}

	public void onClick(View v) { 
		switch(v.getId()) {
		case R.id.RecStart:
			if(!isRecoding){
				// The message is only queued here and is handled after this method returns, by
				// which time beginRecording has set isRecoding, so the timer loop starts.
				recordHandler.sendEmptyMessage(0);
				if(mVideoView.getHolder() == null){
					Log.e("setButtons", "View Err!!!!!!!!!!!!!!!");
				}
				beginRecording(mVideoView.getHolder()); // 서피스 홀더를 전달하여 녹화를 시작한다.
				rec_btn.setSelected(true);
				// The track starts right after the recorder, and m_lRecTime is taken after both so
				// that the elapsed label counts from playback.
				startSong();
				m_lRecTime = System.currentTimeMillis();
		    	isRecoding = true;
		    	// Encoding cannot change mid-recording because the profile is fixed when the
		    	// recorder is prepared.
		    	checkBox_encoding.setEnabled(false);
			}else{
				if(isRecoding){
					mp.pause();
					
				}
				new AlertDialog.Builder(this)
				.setTitle("Notice")
				.setMessage("녹음을 중지 하시겠습니까?")
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(isRecoding){
							
							dialog.dismiss();
							mp.start();
						}else{
							dialog.dismiss();	
						}
						
					}
				})
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// While recording, this calls finish(); the recorder is not stopped here,
						// so onPause later resets and releases it because isRecoding is still
						// true.
						mid_AlbumCamera.this.onClick(close_camera);
						dialog.dismiss();
						recordHandler.removeMessages(0);
						mp.stop();
						mp.release();
						mp = null;
					}
				})
				.create()
				.show();
				
				
			}
			
			break;

		case R.id.camera_seaker:
			// Cycles voiceType 0 to 1 to 2 and back, setting full, one third and zero; for
			// example, with maxVol 15 the middle step is 5.
			if(voiceType == 0){
				player_bar_vocalvolume.setProgress(maxVol/3);
				voiceType = 1;
			}else if(voiceType == 1){
				player_bar_vocalvolume.setProgress(0);
				voiceType = 2;
			}else{
				player_bar_vocalvolume.setProgress(maxVol);
				voiceType = 0;
			}
			break;
		case R.id.change_mode:
			if(chMode == 0){
				// The first step is a fifth of the stream maximum, so a maximum of 15 gives 3.
				player_bar_vocalvolume.setProgress(aManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)/5);
				chMode = 1;
				change_mode.setImageResource(R.drawable.camera_record_modechange2);
			}else if(chMode==1){
				player_bar_vocalvolume.setProgress(0);
				chMode = 2;
				change_mode.setImageResource(R.drawable.camera_record_modechange3);
			}else{
				player_bar_vocalvolume.setProgress(aManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
				chMode = 0;
				change_mode.setImageResource(R.drawable.camera_record_modechange);
			}
			break;

		case R.id.checkBox_encoding:
			// Clicks are ignored during recording so encoding_option stays the value the running
			// recorder was configured with.
			if(isRecoding){
				break;
			}
			if(checkBox_encoding.isSelected()){
				encoding_option = 0;
				checkBox_encoding.setSelected(false);
			}else{
				// Devices whose Build.DEVICE matches this fixed list are kept on option 0 and
				// shown a notice instead of enabling option 1.
				if (Build.DEVICE.equals("SHW-M110S") || Build.DEVICE.equals("SHW-M110K") ||
						Build.DEVICE.equals("SHW-M250S") || Build.DEVICE.equals("SHW-M250K") ||
						Build.DEVICE.equals("SHW-M110SW") || Build.DEVICE.equals("SHW-M110KW") ||
						Build.DEVICE.equals("SHW-M250SW") || Build.DEVICE.equals("SHW-M250KW")){
					new AlertDialog.Builder(this)
					.setTitle("Notice")
					.setMessage("Use your mobile phone model does not support the high-definition encoded.\n")
					.setNegativeButton("Okay",null)
					.show();
					encoding_option = 0;
					checkBox_encoding.setSelected(false);
				}else{
					// Option 1 makes beginRecording skip the 720P profile and use QUALITY_HIGH.
					encoding_option = 1;
					checkBox_encoding.setSelected(true);
					new AlertDialog.Builder(this)
					.setTitle("HD encoding")
					.setMessage("High-Definition encoding, some of the mobile phone models are not recorded.\n")
					.setNegativeButton("Okay",null)
					.show();
				}
			}
			break;

		case R.id.close_camera:
			// When not recording this simply finishes; while recording it goes through
			// switch_pauseJNIBack, which also resets phonestate_init.
			if(!isRecoding){
				finish();
			}else{
				switch_pauseJNIBack();
			}
			break;

		case R.id.switch_camera:
			if(!isRecoding){
				// Switching is only possible on devices with two or more cameras, and only while
				// not recording, because the recorder holds the unlocked camera.
				if(Camera.getNumberOfCameras() > 1){
					if (isPreView) {
						mCamera.stopPreview();
					}
					isPreView = false;
					 
					// The current camera must be released before another can be opened, since
					// Camera.open fails on a camera that is still held.
					mCamera.release();
					mCamera = null;
					
					// cameraid holds the index to open on the next switch: starting from
					// surfaceCreated, camera 0 is open and cameraid is 1, so this opens camera 1
					// and stores 0.
					if(cameraid == 0) {
						cameraid = 1;
						mCamera = Camera.open(0);
					}else {
						cameraid = 0;
						mCamera = Camera.open(1);
					}

					// The new camera's own default parameters are written back unchanged; no
					// preview size is chosen for it here.
					Camera.Parameters parameters = mCamera.getParameters();
					
					// 종횡비를 유지시키며 스크린에 맞추기 위해서는 가로/세로 길이에 대한 계산을 통해
			        // 카메라 프리뷰의 비율에 맞춰서 프리뷰를 할 수 있는 것이다.
					setSurfaceSize();
					
					try {
						// The surface must be re-attached to the new Camera object before
						// startPreview, or nothing is drawn.
						mCamera.setParameters(parameters);
						mCamera.setPreviewDisplay(mVideoView.getHolder());
					} catch (IOException e) {
						e.printStackTrace();
					}

					if (!isPreView) {
						mCamera.startPreview();
					}
					isPreView = true;
					
				}
			}
			break;

		}
	}

	@Override
    protected void onResume() {
        super.onResume();
        Log.d("Camera_Jin_Back", "onResume");
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.d("Camera_Jin_Back", "onPause");

		// If the activity is paused mid-recording, the recorder is reset instead of stopped and
		// the camera is relocked, because MediaRecorder held it unlocked.
		try {
			if (recorder != null && isRecoding) {
				isRecoding = false;
				recorder.reset();
				recorder.release();
				recorder = null;
				if (this.mCamera != null) {
					this.mCamera.lock();
				}
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The camera is released on every pause, whether or not recording was running, so that
		// other apps can open it.
		if (mCamera != null) {
			mCamera.release();
			mCamera = null;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d("Camera_Jin_Back", "onDestroy");

		if (recordHandler != null) {
			recordHandler.removeMessages(0);
		}

		isRecoding = false;
    	if (mCamera != null) {
    		// The camera is only released here when a preview is still running; otherwise onPause
    		// or surfaceDestroyed has already released it.
    		if (isPreView) {
    			mCamera.stopPreview();
    			mCamera.release();
        		mCamera = null;
        		isPreView = false;
        	}
    	}
    	if(mgr != null) {
    		mgr.listen(phoneStateListener,PhoneStateListener.LISTEN_NONE );
    	}
    	if (mp != null) {
    		mp.release();
    		mp = null;
    	}
    }

    /**
     * Fits the VideoView to the w:h ratio only when w > h. Example: w=1280, h=720, pWidth=1920,
     * pHeight=1000 gives canbeh=720*1920/1280=1080. That is over 1000, so width becomes
     * 1000*1920/1080=1777 at full height; otherwise the view fills the width at height canbeh.
     */
    private void setSurfaceSize() {
    	if(w>h){
    		int canbeh = h * pWidth / w;
    		if(canbeh>pHeight){
    			int canbew = pHeight * pWidth / canbeh;
    			Log.d("", "play Height : "+pHeight);
    			Log.d("", "play Width : "+canbew);
    			FrameLayout.LayoutParams vlayoutParams = new FrameLayout.LayoutParams(canbew, FrameLayout.LayoutParams.FILL_PARENT);
    			vlayoutParams.gravity = Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL;
    			mVideoView.setLayoutParams(vlayoutParams);		
    		}else{
    			Log.d("", "play Height : "+canbeh);
    			Log.d("", "play Width : "+pWidth);
    			FrameLayout.LayoutParams vlayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,canbeh);
    			vlayoutParams.gravity = Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL;
    			mVideoView.setLayoutParams(vlayoutParams);
    		}
    	}
	}
    
    public void surfaceCreated(SurfaceHolder holder) { // SurfaceView가 사용될 준비가 되었을때 호출되는 메서드

    	// Camera 0 is always opened first and cameraid is set to 1, so the first switch goes to
    	// the other camera.
    	this.mCamera = Camera.open(0);
    	cameraid = 1;
		Log.d("Camera_Jin_Back", "surfaceCreated");
		
		if(this.mCamera != null){
			Camera.Parameters parameters = this.mCamera.getParameters();
			
			// Writes back the camera's current parameters unchanged; the preview itself starts in
			// surfaceChanged.
			this.mCamera.setParameters(parameters);
	
			setSurfaceSize();
		}else{
			// Closes the screen when no camera object was obtained.
			finish();
		}

    }
    /**
     * Called after surfaceCreated and again whenever the surface is resized; the preview is
     * stopped, rebound to the new holder and restarted each time.
     */
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    	Log.d("Camera_Jin_Back", "surfaceChanged (width : " + viewW +", height : " + viewH +")");
    	
    	if (this.mCamera != null) {
            // isPreView guards stopPreview so it only runs on a camera whose preview was started.
            if (isPreView) {
                this.mCamera.stopPreview();
            }
            isPreView = false;
            Camera.Parameters parameters = this.mCamera.getParameters();

            this.mCamera.setParameters(parameters);
            try {
                this.mCamera.setPreviewDisplay(holder);
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (!isPreView) {
                this.mCamera.startPreview();
            }
            isPreView = true;
        }
    }
    
    public void surfaceDestroyed(SurfaceHolder holder) {
		Log.d("Camera_Jin_Back", "surfaceDestroyed");

    	// The camera is released only when a preview was running; onPause handles the other case.
    	if (this.mCamera != null) {
        	if (isPreView) {
	            this.mCamera.stopPreview();
	            isPreView = false;
	            this.mCamera.release();
	            this.mCamera = null;
        	}
        }
    }

    private void setPreview()
    {
    	this.mVideoView = (VideoView)findViewById(R.id.videoView);

    	mVideoView.setOnTouchListener(this);
    	
		// 카메라는 surfaceCreated에서 연다
		SurfaceHolder holder = mVideoView.getHolder();
		holder.addCallback(this);
		// PUSH_BUFFERS is needed on older Android versions for camera preview surfaces; newer
		// versions set it automatically.
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		
    }

	public void startSong(){
		// Any earlier player is released before a new one is made, so a restart after a recorder
		// error does not leave two players.
		if (mp != null) {
			mp.release();
		}
		mp = new MediaPlayer();
		Log.d("@@@@@@@@@@","@@@@@@@@22222 : "+ID);
    	try
    	{
    		// prepare is synchronous and blocks until the file at ID is ready, so start follows it
    		// directly.
    		mp.setDataSource(ID);
    		mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
    		mp.prepare();
    		mp.start();

    	}
    	catch(IllegalArgumentException e)
    	{
    		e.printStackTrace();
    		// Any failure to load or start the track ends the screen, since the recording is timed
    		// by the song.
    		finish();
    	}
    	catch(IllegalStateException e)
    	{
    		e.printStackTrace();
    		finish();
    	}
    	catch(IOException e)
    	{
    		e.printStackTrace();
    		finish();
    	}
    	
    	// 곡 재생이 끝나면 녹화를 멈추고 업로드한다
    	mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            // The end of the track ends the recording: the UI is reset, the timer loop is stopped,
            // and the recorder is stopped before the file is uploaded.
            public void onCompletion(MediaPlayer mp) {
        		try{

        			rec_btn.setSelected(false);
        			checkBox_encoding.setEnabled(true);

        			recordHandler.removeMessages(0);

        			isRecoding = false;
        			if(recorder != null)
        			{
        				Log.e("setButtons", "CAMERA STOP!!!!!");
        				try{
        				recorder.stop();
        				recorder.release();
        				recorder = null;
        				}
        				catch(RuntimeException e){
        					// A failed stop (for example, when almost no data was written) still
        					// releases the recorder, so the camera can be relocked below.
        					e.printStackTrace();
        					recorder.release();
        					recorder = null;
        				}
        				catch(Exception e){
        					e.printStackTrace();
        				}
        				// The camera was unlocked for MediaRecorder and must be relocked before
        				// this activity can use it again.
        				mCamera.lock();
        			}

        			Date date= new Date();
        			SimpleDateFormat sdf=new SimpleDateFormat("yyyy.MM.dd.HH.mm.ss");
        			REC_DATE = sdf.format(date);
        			
        			File f = new File(OUTPUT_FILE);
        			// The upload target path keeps the output file's name but places it under the
        			// app's ucc folder; the same folder is used for the database path below.
        			String newPath = SmcInfo.APPDIRPATH + "/ucc/"+f.getName();
        			Log.d("", ":::::::::::::::::::::::::::::::::::::::::::::::newPath::"+newPath);

        			Log.i("", "*"+TITLE);
        			Log.i("", "*"+REC_DATE);
        			Log.i("", "*"+mp.getDuration()/1000);
        			Log.i("", "*"+FILE_TYPE);
        			
        			// The arguments are the track path, an empty string, the ucc target path, the
        			// app id and the card tag id.
        			new UserFileUpLoadAsync(mid_AlbumCamera.this, true){
						@Override
						protected void onProgressUpdate(Object... values) {
							// A Boolean first value reports status: false with a non-empty second
							// String shows that text in a non-cancelable dialog.
							if(values[0] instanceof Boolean){
								boolean bUpload = (Boolean) values[0];
								if(!bUpload){
									String status = (String) values[1];
									if(!status.equals("")){
										new AlertDialog.Builder(mid_AlbumCamera.this)
										.setTitle("Notice")
										.setMessage(status)
										.setCancelable(false)
										.setNegativeButton("OK", new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog,int which) {
												dialog.dismiss();
											}
										})
										.create().show();
									}
								}
							}else if(values[0] instanceof String){
								// A String first value is the uploaded file name, which finalises
								// the entry and closes the screen.
								String filename = (String)values[0];

								String outPath = SmcInfo.APPDIRPATH + "/ucc/"+filename;
								long now = System.currentTimeMillis();
								// hh is the hour on a 12-hour clock, so 14:05 is written as 02:05.
								SimpleDateFormat sdfNow = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
								String time = sdfNow.format(new Date(now));
								DbAdapter dba = new DbAdapter(mid_AlbumCamera.this.getApplicationContext());
								dba.open();
								dba.begin();
								// The duration is stored in whole seconds; for example, a 215300
								// ms track is saved as "215".
								dba.createMySongData(TITLE, time , mp.getDuration()/1000+"", outPath, FILE_TYPE,mid_AlbumTabRootActivity.APPID,cp3id);
								dba.close();
								mid_AlbumCamera.this.finish();
							}
						}
					}.execute(ID, "", newPath, mid_AlbumTabRootActivity.APPID,mid_AlbumTabRootActivity.cardTAGID);

        		}
        		catch(Exception e)
				{
					e.printStackTrace();
				}
            }
    	});
	}

    /**
     * 에러가 발생했을때 호출되는 함수
     */
    
    //에러 발생시 다시 설정으로 돌아간다.
	private void setErrState(int w, int h) {
		
		
		//프리뷰가 떠있는 상태에서 프리뷰를 멈출때 카메라를 멈춘다.
		if (isPreView) {
			// Stops the running preview, asks getOptimalPreviewSize for a smaller size with
			// rollback true, applies it, resizes the view and restarts the preview.
			mCamera.stopPreview();
		}
		//프리뷰를 일단 멈추고..
		isPreView = false;
		//카메라 파라미터를 불러온다.
		Camera.Parameters parameters = mCamera.getParameters();

		//최적의 프리뷰를 받아온다.
		Size size = this.getOptimalPreviewSize(parameters, w, h, true);
		//최적의 프리뷰를 관리자에게 알린다
		parameters.setPreviewSize(size.width, size.height);
		// w and h now hold the chosen preview size, which setSurfaceSize uses for the view ratio.
		this.w = size.width;
		this.h = size.height;
		Log.d("","PreviewSize (width : " + this.w +", height : " + this.h + ")");
		
		//비율 수정
		setSurfaceSize();
		
		//카메라의 환경을 수정한다.
		try {
			mCamera.setParameters(parameters);
			mCamera.setPreviewDisplay(mVideoView.getHolder());
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		//만약 수정한 환경에 프리뷰가 없으면 프리뷰를 발동한다.
		if (!isPreView) {
			mCamera.startPreview();
		}
		
		//프리뷰 가동 상태를 바꾼다
		isPreView = true;

	}
    
    // 영상을 녹화하는 부분
	private void beginRecording(SurfaceHolder holder) {
		// The flag is set before the recorder exists, so the timer loop queued by the record
		// button sees it as true.
		isRecoding = true;

		// 이전 recorder가 남아있으면 정지시킨다.
		if (recorder != null) {
			recorder.reset();
			recorder.release();
			recorder = null;
		}

		String state = Environment.getExternalStorageState(); // 외부저장장치 상태
		// An unmounted storage state is only logged and recording still goes ahead.
		if (!state.equals(Environment.MEDIA_MOUNTED)) { // 외부저장장치 미인식
			Log.e("beginRecording", "I/O Exception");
		}

		// Any file left from a previous take at the same path is deleted before the new recording
		// is written there.
		File fFilePath = new File(OUTPUT_FILE);
		if (fFilePath.exists()) {
			fFilePath.delete();
		}

		try {
			recorder = new MediaRecorder();

			recorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
				@Override
				public void onError(MediaRecorder mr, int what, int extra) {

					// Only the pair what 100, extra -1007 triggers a restart; any other recorder
					// error is ignored by this listener.
					if ((what == 100) && (extra == -1007)) {
						if (recordHandler != null) {
							recordHandler.removeMessages(0);
						}

						// isRecoding is cleared only when a recorder existed, and the track is
						// stopped only in that case.
						if (recorder != null) {
							isRecoding = false;

							recorder.reset();
							recorder.release();
							recorder = null;
						}
						// 녹음이 강제 stop되었기 때문에 음원재생도 멈춰주어야한다.

						if ((mp.isPlaying()) && !isRecoding) {
							mp.stop();
						}

						player_txt_Lmusictime.setText("0 : 0");
						Size cur = mCamera.getParameters().getPreviewSize();
						// Restarts the preview one size below the current preview size before
						// recording again.
						setErrState(cur.width, cur.height);
						// This recursive call builds a new recorder with a new listener,
						// overwrites the output file and sets isRecoding again; the song then
						// restarts from the beginning and the timer is re-queued.
						beginRecording(mVideoView.getHolder());
						
						m_lRecTime = System.currentTimeMillis();
						
						startSong();
						
						recordHandler.sendEmptyMessage(0);
					}
				}

			});
			
			// MediaRecorder can only take the camera after unlock; the matching lock calls are in
			// onPause and in the completion listener.
			mCamera.unlock();
			
			recorder.setCamera(mCamera); // 녹화화면을 처리하기 위한 카메라를 설정한다.
			
			// The sources must be set before setProfile, which configures format, encoders and
			// size for them.
			recorder.setAudioSource(MediaRecorder.AudioSource.VOICE_RECOGNITION);
			
			recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);

			// Option 0 prefers 720P when the device has that profile and otherwise falls back to
			// QUALITY_HIGH; option 1 always uses QUALITY_HIGH.
			if (encoding_option == 0 && CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_720P))
			{
				recorder.setProfile(CamcorderProfile.get(CamcorderProfile.QUALITY_720P));
			} else {
				recorder.setProfile(CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH));
			}

			// The recorder draws its preview on the same surface the camera preview uses.
			recorder.setPreviewDisplay(holder.getSurface());
			
			recorder.setOutputFile(OUTPUT_FILE);
			
			Log.i("OUTPUT_FILE", "OUTPUT_FILE : " + OUTPUT_FILE);
			
			// prepare must follow setting the output file and precede start; a failure at any step
			// closes the screen.
			recorder.prepare();
			
			recorder.start();
		} catch (IllegalStateException e) {
			e.printStackTrace();
			this.finish();
		} catch (Exception e) {
			e.printStackTrace();
			this.finish();
		}
	}
    
    /**
     * Picks a size close to w:h within 0.05 whose height is nearest h without exceeding w or h.
     * With rollback, it returns the first listed size that is smaller in both dimensions than that
     * pick. Example: for sizes 1920x1080, 1280x720, 640x480 with w=1280, h=720, the pick is
     * 1280x720, the first and second sizes are removed, and 640x480 is returned.
     */
    private Camera.Size getOptimalPreviewSize(Camera.Parameters parameter, int w, int h, boolean rollback) 
    {
        final double ASPECT_TOLERANCE = 0.05;
        // The target ratio comes from the requested size, so for example 1280x720 gives about
        // 1.778.
        double targetRatio = (double) w / h;

        Size optimalSize = null;
        double minDiff = Double.MAX_VALUE;

        // Try to find an size match aspect ratio and size

        List<Camera.Size> lsize = parameter.getSupportedPreviewSizes(); // 지원하는 프리뷰 사이즈를 가져온다.
        // lsize is scanned for the best size, while lsize2 keeps the candidates that rollback
        // trims.
        List<Camera.Size> lsize2 = parameter.getSupportedPreviewSizes();
             
        for (Camera.Size size : lsize) {
    		Log.d("getSupportedPreviewSizes size", size.width + " x " + size.height);
    	}
        
        // 지원하는 비디오 사이즈들을 newregularsize 리스트에 담는다...
        if (Build.VERSION.SDK_INT > 10) {
	    	// Above API 10, the video sizes replace the preview sizes in both lists when the
	    	// camera reports them; the preferred preview size is only logged.
	    	List<Size> newregularsize = getVideoSizes(parameter);
	    	Size preferpreview = PreferredPreviewSize(parameter);
	    	Log.d("PreferredPreviewSize size", preferpreview.width + " x " + preferpreview.height);
	    	
	    	if (newregularsize != null) {
	    		lsize.clear();
	    		lsize2.clear();
	    		lsize.addAll(newregularsize);
	    		lsize2.addAll(newregularsize);
	    		for (Camera.Size size : lsize) {
	        		Log.d("getSupportedVideoSizes size", size.width + " x " + size.height);
	        	}
	    	}
        }

        // Sizes whose ratio differs from the target by more than 0.05 are skipped, so 640x480
        // (1.333) is skipped for a 1.778 target.
        for (Size size : lsize) {
        	if (Math.abs((double)size.width / size.height - targetRatio) > ASPECT_TOLERANCE){
        		continue;
        	}
            // Sizes larger than w or h are excluded in either dimension; among the rest, the
            // smallest height difference to h wins, and the first size wins on ties.
            if (Math.abs(size.height - h) < minDiff && w >= size.width && h >= size.height)
            {
              optimalSize = size;
              minDiff = Math.abs(size.height - h);
            }
        }

        // Cannot find the one match the aspect ratio, ignore the requirement
        if (optimalSize == null) {
			// The fallback repeats the search without the ratio check, so it can still return null
			// when every size exceeds w or h.
			minDiff = Double.MAX_VALUE;
			for (Size size : lsize) {
				if (Math.abs(size.height - h) < minDiff && w >= size.width
						&& h >= size.height) {
					optimalSize = size;
					minDiff = Math.abs(size.height - h);
				}

			}
		}
        
        // 추출한 프리뷰 사이즈를 이전에 사용중이던 프리뷰사이즈 리스트에 담는다. 저장용.
        if (rollback) {
        	// oldSizes collects each pick; its size only sets how many times the inner loop
        	// repeats the same removal test.
        	oldSizes.add(optimalSize);
        	for(int i=0; i<lsize.size(); i++) {
        		Size lresult = (Size)lsize.get(i);
            	 
            	for (int j=0; j<oldSizes.size(); j++) {
            		// Removes the pick itself and any size wider or taller than it, leaving only
            		// sizes that fit inside it.
            		if ((optimalSize.height == lresult.height) && (optimalSize.width == lresult.width)) {
            			lsize2.remove(lresult);
            		} else if(optimalSize.height < lresult.height || optimalSize.width < lresult.width){
            			lsize2.remove(lresult);
            		}
            	}
            }
            // When nothing smaller remains, the pick itself is returned.
            return lsize2.isEmpty() ? optimalSize : (Size) lsize2.get(0);
        } else {
        	 return optimalSize;
        }
    }
	
    
    /**
     * Returns the camera's supported video sizes, which getOptimalPreviewSize null-checks before
     * using.
     */
    private List<Size> getVideoSizes(Parameters params) {
    	Log.d("", "getVideoSizes gogogo");
    	return params.getSupportedVideoSizes();
    }

    /**
     * Its result is only logged by getOptimalPreviewSize.
     */
    private Size PreferredPreviewSize(Parameters params) {
    	Log.d("", "PreferredPreviewSize gogogo");
    	return params.getPreferredPreviewSizeForVideo();
    }
    
    

    /**
     * Returning false leaves the touch to the VideoView's own handling; the event is only logged.
     */
    public boolean onTouch(View v, MotionEvent event) {	
    	Log.i("", "camera onTouch");
    	return false;
	}

	/**
	 * Used both by close_camera while recording and by the ringing-call listener; finish() leads
	 * to onPause, which resets and releases a running recorder.
	 */
	public void switch_pauseJNIBack() {
		phonestate_init = 0;
		finish();
	    	
		}
	
	public void phoneStateListene(){
		phoneStateListener = new PhoneStateListener() {
			public void onCallStateChanged(int state, String incomingNumber) {
				// Only the ringing state closes the screen; off-hook and idle events pass through
				// to the superclass.
				if(state == TelephonyManager.CALL_STATE_RINGING) {// 전화벨이울리고있을때
					switch_pauseJNIBack();
		        }
				super.onCallStateChanged(state, incomingNumber);
			}
		};

		mgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		if(mgr!=null) {
			mgr.listen(phoneStateListener,PhoneStateListener.LISTEN_CALL_STATE);
		}
	}

	/**
	 * Only logs the focus result.
	 */
	AutoFocusCallback autoFocusCB = new AutoFocusCallback() {
		@Override
		public void onAutoFocus(boolean success, Camera camera) {
			Log.d("", "onAutoFocus");
		}
	}; 

	//카메라 녹화중 MR 컨트롤 핸들러
	static class RecordingHandler extends Handler {
        /**
         * A weak reference lets the activity be collected even while delayed messages are still
         * queued.
         */
        WeakReference<mid_AlbumCamera> weakRefPH;

        RecordingHandler(mid_AlbumCamera outter) {
            weakRefPH = new WeakReference<mid_AlbumCamera>(outter);
        }

        @Override
        public void handleMessage(Message msg) {
        	// All state comes from the activity: the loop stops once isRecoding becomes false,
        	// because no further message is posted.
        	mid_AlbumCamera mid_AlbumCamera = weakRefPH.get();
        	if (mid_AlbumCamera.isRecoding)
			{
        		// Elapsed time is printed as minutes and seconds without zero padding; for
        		// example, 125000 ms gives 125 s and "2 : 5".
        		long lcurRecTm = System.currentTimeMillis() - mid_AlbumCamera.m_lRecTime;
				int ncurRecTm = (int)lcurRecTm / 1000;
				// The next tick is queued before the seek bar is updated, so the loop continues at
				// 200 ms intervals while recording.
				String timestring =
						String.format("%d : %d", ncurRecTm/60, ncurRecTm%60);
				Log.i("", timestring);
				mid_AlbumCamera.player_txt_Lmusictime.setText(timestring);
				// 녹화시작후 0.2초마다 재귀
				mid_AlbumCamera.recordHandler.sendEmptyMessageDelayed(0,200); // 0.2초마다

				//조종바
				mid_AlbumCamera.camera_seekbar.setMax(mid_AlbumCamera.mp.getDuration());
				// The seek bar's maximum is the track duration and its progress is the playback
				// position, both in milliseconds.
				int currentPosition = mid_AlbumCamera.mp.getCurrentPosition();	    	        
				mid_AlbumCamera.camera_seekbar.setProgress(currentPosition);
        	}
        }
    }

	
}
