/*
 * Runs a landscape camera screen that records a music video while the shared AlbumPlayer.m_cpFile
 * track plays and ASS lyrics are drawn over the preview. onCreate reads the song, output path and
 * subtitle file from the launching Intent, builds the lyric view and registers itself as
 * SurfaceHolder callback, after which the surface callbacks open the back camera, pick a preview
 * size and start the preview. The record button starts a MediaRecorder on that same camera, starts
 * the song and a 200 ms handler loop that redraws lyrics and the elapsed time. Pressing it again
 * stops the recorder, renames the file with a timestamp, stores a database row and shows a dialog.
 * The fields w and h hold the current preview size, which preview setup, view sizing and the
 * recorder all share.
 */
package com.zenteno.smckihnoapp.AlbumSide;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.media.MediaRecorder.OnErrorListener;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.VideoView;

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

public class AlbumCamera extends Activity implements OnClickListener,
		SurfaceHolder.Callback, OnTouchListener {
	/**
	 * Its progress drives the vocal volume of AlbumPlayer.m_cpFile through the listener set in
	 * onCreate, so every setProgress call in this class also changes that volume and the speaker
	 * button's selected state.
	 */
	public SeekBar player_bar_vocalvolume;
	public TextView player_txt_Lmusictime;
	/**
	 * Limit passed to MediaRecorder.setMaxDuration, in milliseconds: 300000 ms is five minutes.
	 */
	private static final int RECORDING_TIME = 300000;
	ImageButton speaker, rec_btn, switch_btn, lyrics_show, change_mode, close_camera, checkBox_encoding;
	LinearLayout lyricView, buttonset, lyricsShadow;
	FrameLayout screenlayout;
	Animation upAni, downAni;

	Parameters parameters;
	/**
	 * Current preview width and height chosen by getOptimalPreviewSize; beginRecording reuses them
	 * as the recorded video size, and setSurfaceSize uses them to letterbox the view.
	 */
	int w;
	int h;
	int jamagH;
	int jamagW;

	private VideoView mVideoView = null;
	private Camera mCamera;
	/**
	 * Sizes already chosen on the error path (isOldSize true); it grows by one entry for each
	 * media-server error and is never cleared here.
	 */
	private ArrayList<Size> oldSizes = new ArrayList<Size>();
	/**
	 * True while mCamera's preview is running; guards stopPreview and startPreview so neither is
	 * called twice, and decides whether surfaceDestroyed and onDestroy release the camera.
	 */
	private boolean isPreView = false;

	private MediaRecorder recorder = null;
	private String TITLE = null;
	private String REC_DATE = null;
	private String OUTPUT_FILE = null;
	private String FILE_TYPE = null;
	private String Lyrics = null;
	private String ID = null;
	/**
	 * Set true both here and in beginRecording; the RecordingHandler loop keeps rescheduling
	 * itself only while it is true.
	 */
	boolean isRecoding = false;
	int count = 0;
	/**
	 * 0 selects H264 and 1 selects MPEG_4_SP in beginRecording; only the encoding button changes
	 * it, and only while not recording.
	 */
	int encoding_option = 0;
	/**
	 * Holds the facing of the camera to open on the next switch, which is the opposite of the one
	 * currently open: surfaceCreated opens the back camera and sets this to front.
	 */
	int cameraid = 1;
	int rotation = 0;
	int land_pot = 0;
	int witchcamera = 1;
	/**
	 * Picks the stop dialog: 1 shows the "stopped" notice, anything else shows the completion
	 * dialog that finishes the activity; switch_pauseJNIBack resets it to 0.
	 */
	private int phonestate_init = 0;
	TelephonyManager mgr;
	/**
	 * Cycles 0, 1, 2 on the change_mode button, setting the volume bar to the stream maximum, a
	 * fifth of it, or zero.
	 */
	int chMode = 0;
	/**
	 * All four are set to the display size in onCreate; pWidth and pHeight bound the letterboxed
	 * preview, viewW and viewH are the target when switching cameras.
	 */
	int pWidth, pHeight, viewW, viewH;
	public AudioManager aManager;
	int maxVol;
	/**
	 * Passed unchanged as the last argument of AssRenderView.addTo.
	 */
	int assdelaytime = -400;
	/**
	 * Speaker button state cycled 0, 1, 2, matching full, one third and zero vocal volume.
	 */
	int voiceType=0;
	/**
	 * From the "mr_view" extra; true starts with the vocal volume at zero (voiceType 2), false at
	 * full (voiceType 0).
	 */
	boolean mr_view = true;
	String assPath;
	com.android.jass.AssRenderView assView;
    String appFontPath;
	PhoneStateListener phoneStateListener;

	/**
	 * Order matters: the call listener is registered first, views and listeners are bound, Intent
	 * extras are read, the lyric view is sized and added, and only then is the surface callback
	 * registered by setPreview so the camera opens after the layout exists.
	 */
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		Log.d("Camera_Jin_Back", "onCreate");
		// Keeps the display on for the whole recording session.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.album_camera);

		phoneStateListene();

		screenlayout = (FrameLayout) findViewById(R.id.framelayout_id);
		buttonset = (LinearLayout) findViewById(R.id.button_set_id);
		lyricView = (LinearLayout) findViewById(R.id.lyric_view);
		player_txt_Lmusictime = (TextView) findViewById(R.id.play_time_id);
		player_bar_vocalvolume = (SeekBar) findViewById(R.id.camera_vol_seekbar);
		speaker = (ImageButton) this.findViewById(R.id.checkBox1);
		change_mode = (ImageButton) this.findViewById(R.id.change_mode);
		rec_btn = (ImageButton) this.findViewById(R.id.RecStart);
		switch_btn = (ImageButton) this.findViewById(R.id.switch_camera);
		checkBox_encoding = (ImageButton) this.findViewById(R.id.checkBox_encoding);
		close_camera = (ImageButton) this.findViewById(R.id.close_camera);
		lyrics_show = (ImageButton) this.findViewById(R.id.lyrics_show);
		lyricsShadow = (LinearLayout)this.findViewById(R.id.camera_lyrics_shadow);
		rec_btn.setOnClickListener(this);
		speaker.setOnClickListener(this);
		switch_btn.setOnClickListener(this);
		change_mode.setOnClickListener(this);
		lyrics_show.setOnClickListener(this);
		checkBox_encoding.setOnClickListener(this);
		close_camera.setOnClickListener(this);

		aManager = (AudioManager) getApplicationContext().getSystemService(
				Context.AUDIO_SERVICE);
		maxVol = aManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		player_bar_vocalvolume.setMax(maxVol);

		// Starts at full volume; setRecVoice at the end of onCreate may set it to zero.
		player_bar_vocalvolume.setProgress(maxVol);
		player_bar_vocalvolume
				.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
					public void onStopTrackingTouch(SeekBar seek) {
					}

					public void onStartTrackingTouch(SeekBar seek) {
					}

					// Maps progress to a vocal gain of progress times 3.33 divided by 50, so
					// progress 15 gives about 1.0; a value of 0 marks the speaker button selected,
					// any other value clears it.
					public void onProgressChanged(SeekBar seek, int progress,
							boolean fromUser) {
						if (AlbumPlayer.m_cpFile != null) {

							AlbumPlayer.m_cpFile
									.SetVolume_Vocal_CP3File(progress * 3.33f / 50f);
						}
						if (progress > 0)
							speaker.setSelected(false);
						else
							speaker.setSelected(true);
					}
				});
		Intent intent = getIntent();
		TITLE = intent.getStringExtra("songName");
		OUTPUT_FILE = intent.getStringExtra("RecPath");
		FILE_TYPE = intent.getStringExtra("filetype");
		Lyrics = intent.getStringExtra("Lyrics");
		ID = intent.getStringExtra("id");
		assPath = intent.getStringExtra("ass");
		appFontPath = intent.getStringExtra("appFontPath");

		// Logs the "Lyrics" extra as a message; Log.i rejects a null message, so this line expects
		// the extra to be present.
		Log.i("Lyrics  ", Lyrics);
		mr_view = intent.getBooleanExtra("mr_view", true);

		
		// Forces landscape, so the display metrics read next are used as the landscape width and
		// height.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		int deviceWidth = dm.widthPixels;
		int deviceHeight = dm.heightPixels;
		Log.d("", "(deviceWidth : " + deviceWidth + ", deviceHeight : " + deviceHeight + ")");

		jamagW = deviceWidth;
		jamagH = deviceHeight;
	
		pWidth = deviceWidth;
		pHeight = deviceHeight;
		
		viewW = deviceWidth;
		viewH = deviceHeight;
		Log.d("", "parentView (width : " + pWidth + ", height : " + pHeight + ")");
		
		// The lyric view is a square of side parentAssViewH: half the screen height, lowered to
		// nine tenths of jamagW*132/378 when that is smaller. Example: 1280x720 gives 360 and 446,
		// so the side stays 360; 720x1280 gives 640 and 251, so the side becomes 225.
		int parentAssViewH = jamagH / 2;
		int parentAssViewW = (jamagW * 132) / 378;
		Log.i("ftplayer", "parentAssViewH  :" + parentAssViewH);
		Log.i("ftplayer", "layoutW  :" + parentAssViewW);
		if (parentAssViewW < parentAssViewH) {
			parentAssViewH = parentAssViewW * 9 / 10;
		}

		
		String fontPath = null;
		// A null or empty "appFontPath" extra falls back to a font file in the app's external
		// files directory.
		if(appFontPath == null || appFontPath.equalsIgnoreCase("")){
			fontPath = getExternalFilesDir(null).getAbsolutePath()
						+ File.separator + "NanumGothicExtraBold.ttf";
		}else{
			fontPath = appFontPath;
		}
		
		Log.i("","fontPath : " + fontPath);

		// assPath comes straight from the "ass" extra; new File throws a NullPointerException if
		// it is absent.
		File getASSFile = new File(assPath);
		Log.i("", "assPath  :" + assPath);


		LinearLayout.LayoutParams mainViewParam = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(
				parentAssViewH, parentAssViewH));
		mainViewParam.gravity = Gravity.CENTER;
		// Creates the subtitle renderer inside lyricView; RecordingHandler later calls drawASS on
		// it with the song position in milliseconds.
		assView = com.android.jass.AssRenderView.addTo(lyricView, mainViewParam, parentAssViewH, fontPath, getASSFile.getPath(), assdelaytime);
		
		setPreview();
		if (mr_view)
			setRecVoice(true);
		else
			setRecVoice(false);
	}
	
	/**
	 * Back goes through the same path as the close button, so a running recording is handled
	 * identically.
	 */
	@Override
	public void onBackPressed() {
		onClick(close_camera);
	}
	
	/**
	 * Sets the initial vocal state; true mutes the vocal track, false plays it at full volume, and
	 * voiceType is set so the speaker button's cycle continues from here.
	 */
	private void setRecVoice(boolean b)
	{
		if(b){
			speaker.setImageResource(R.drawable.kihno_smc_album_player_btm_btn06_2);
			player_bar_vocalvolume.setProgress(0);	
			voiceType = 2;
		}else{
			speaker.setImageResource(R.drawable.kihno_smc_album_player_btm_btn06);
			player_bar_vocalvolume.setProgress(maxVol);		
			voiceType =0;
		}
	}

	/**
	 * Dispatches every button of the screen; the record button toggles between start and stop, and
	 * the encoding and camera-switch buttons are ignored while recording.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.RecStart:
			if(isRecoding == false){
				// Starts the lyric and timer loop before the recorder and song so the first redraw
				// happens right away; m_lRecTime is set after startSong, so the shown time counts
				// from song start.
				setRecordingHandler.sendEmptyMessage(0);
				if(mVideoView.getHolder() == null){
					Log.e("setButtons","View Err!!!!!!!!!!!!!!!");
				}
				beginRecording(mVideoView.getHolder());
				rec_btn.setSelected(true);				
				startSong();	
				m_lRecTime = System.currentTimeMillis();
				isRecoding = true;
				checkBox_encoding.setEnabled(false);
			}else{
				rec_btn.setSelected(false);
				checkBox_encoding.setEnabled(true);
				// Removing message 0 plus clearing isRecoding stops the RecordingHandler loop from
				// rescheduling.
				setRecordingHandler.removeMessages(0);
				isRecoding = false;
				
				if(AlbumPlayer.m_cpFile.IsPlay()){
					AlbumPlayer.m_cpFile.Stop();
				}
				if (recorder != null) {		
					Log.e("setButtons", "CAMERA STOP!!!!!");
					// MediaRecorder.stop throws a RuntimeException when no valid data was
					// recorded, so it is caught and the recorder is still released.
					try {
						recorder.stop();
					}catch (RuntimeException stopException) {
						stopException.printStackTrace();
					}catch (Exception e) {
						e.printStackTrace();
					}
					recorder.release();
					recorder = null;
					// MediaRecorder took the camera through unlock in beginRecording; lock gives
					// this process control of it again for the preview.
					mCamera.lock();
				}
				Date d=new Date();
				// The timestamp becomes both the stored record date and a file name prefix, e.g.
				// "2024.05.01.13.07.22_" followed by the original name, moved into the ucc folder
				// under SmcInfo.APPDIRPATH.
				SimpleDateFormat f = new SimpleDateFormat("yyyy.MM.dd.HH.mm.ss");
				REC_DATE = f.format(d);
				
				File old_filename = new File(OUTPUT_FILE);
				String newFileName = SmcInfo.APPDIRPATH + "/ucc/" + REC_DATE	+ "_" + old_filename.getName();
				File new_filename = new File(newFileName);
				Log.i("Before", "*" + old_filename.getPath());
				Log.i("After", "*" + new_filename.getPath());
				// A failed rename is only logged, yet newFileName is still what gets probed and
				// written to the database.
				if (old_filename.renameTo(new_filename) == false){
					Log.i("", "name change fail");
				}else{
					Log.i("", "");
				}
				// The MediaPlayer is only used to read the clip length; getDuration is divided by
				// 1000 to store whole seconds.
				MediaPlayer mp = new MediaPlayer();
				try {
					mp.setDataSource(newFileName);
					mp.prepare();
				} catch (IOException e) {
					e.printStackTrace();
				}

				Log.i("", "*" + TITLE);
				Log.i("", "*" + REC_DATE);
				Log.i("", "*" + mp.getDuration() / 1000);
				Log.i("", "*" + FILE_TYPE);

				// Inserts one row per stopped recording with title, date, duration, path, file
				// type, app id and song id.
				DbAdapter db_mydb = new DbAdapter(this);
				db_mydb.open();
				db_mydb.begin();
				db_mydb.createMySongData(TITLE, REC_DATE,
						"" + mp.getDuration() / 1000, newFileName, FILE_TYPE, AlbumTabRootActivity.APPID, ID);
				db_mydb.close();
				mp.release();
				if (phonestate_init == 1) {
					new AlertDialog.Builder(this)
							.setTitle("Notice")
							.setMessage(
									"Recording has been stopped.\n\nAgain recording..")
							.setNegativeButton("Okay", null).show();

				} else {

					new AlertDialog.Builder(this)
							.setTitle("Complete")
							.setMessage(
									"Recording was complete.\n\nWatch your music video in 'My REC'.\n")
							.setNegativeButton("Okay",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											setResult(RESULT_OK);
											finish();
											return;
										}
									}).show();
				}

			}

			break;
		// Each press moves to the next of three vocal levels; the setProgress call also updates
		// the speaker button through the seek bar listener.
		case R.id.change_mode:
			
			if (chMode == 0) {
				speaker.setSelected(false);
				player_bar_vocalvolume
						.setProgress((aManager
								.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 5));
				chMode = 1;
				change_mode.setImageResource(R.drawable.camera_record_modechange2);
			} else if (chMode == 1) {
				speaker.setSelected(true);
				player_bar_vocalvolume.setProgress(0);
				chMode = 2;
				change_mode.setImageResource(R.drawable.camera_record_modechange3);
			} else {
				speaker.setSelected(false);
				player_bar_vocalvolume.setProgress((aManager
						.getStreamMaxVolume(AudioManager.STREAM_MUSIC)));
				chMode = 0;
				change_mode.setImageResource(R.drawable.camera_record_modechange);
			}
			break;
        // Cycles voiceType 0 to 1 to 2 and back. With maxVol 15 the bar goes to 5, then 0, then
        // 15, and the icon changes to match.
        case R.id.checkBox1:
		if (voiceType==0) {
			speaker.setImageResource(R.drawable.kihno_smc_album_player_btm_btn06_1);
			player_bar_vocalvolume.setProgress((maxVol/3));
			voiceType = 1;
		}else if(voiceType==1){
			speaker.setImageResource(R.drawable.kihno_smc_album_player_btm_btn06_2);
			player_bar_vocalvolume.setProgress(0);		
			voiceType = 2;
		} else {
			speaker.setImageResource(R.drawable.kihno_smc_album_player_btm_btn06);
			player_bar_vocalvolume.setProgress(maxVol);		
			voiceType = 0;
		}
        	
		break;
		// Turning HD on is refused for a fixed list of Build.DEVICE values, which keep
		// encoding_option at 0; other devices get option 1 and a warning dialog.
		case R.id.checkBox_encoding:
			
			if(isRecoding == true)
				break;

			if(checkBox_encoding.isSelected() == false){

				if(Build.DEVICE.equals("SHW-M110S") || Build.DEVICE.equals("SHW-M110K") || Build.DEVICE.equals("SHW-M250S") || Build.DEVICE.equals("SHW-M250K") || Build.DEVICE.equals("SHW-M110SW") ||  Build.DEVICE.equals("SHW-M110KW") || Build.DEVICE.equals("SHW-M250SW") || Build.DEVICE.equals("SHW-M250KW"))
				{
					new AlertDialog.Builder(this).setTitle("Notice")
					.setMessage("Use your mobile phone model does not support the high-definition encoded.\n")
					.setNegativeButton("Okay", null).show();
					encoding_option = 0;
					checkBox_encoding.setSelected(false);
				}else{
					encoding_option = 1;
					checkBox_encoding.setSelected(true);
					new AlertDialog.Builder(this).setTitle("HD encoding")
					.setMessage("High-Definition encoding, some of the mobile phone models are not recorded.\n")
					.setNegativeButton("Okay", null).show();
				}
			}else{
				encoding_option = 0;
				checkBox_encoding.setSelected(false);
			}			
			break;
			
		case R.id.lyrics_show:
			if(lyricView.getVisibility() == View.INVISIBLE){
				lyricView.setVisibility(View.VISIBLE);
				lyrics_show.setSelected(false);
			}else{
				lyricView.setVisibility(View.INVISIBLE);
				lyrics_show.setSelected(true);
			}
			break;
		case R.id.close_camera:
			// While recording, closing goes through switch_pauseJNIBack, which also resets
			// phonestate_init before finishing.
			if (isRecoding == true)
				switch_pauseJNIBack();
			else
				finish();
			break;
		// The camera must be released before another can be opened, so the preview is stopped, the
		// camera released, the other one opened and its preview size recomputed for the display
		// size before the preview restarts on the same holder.
		case R.id.switch_camera:
			if(isRecoding == true)
				break;
			// Devices with fewer than two cameras keep the current one.
			if(Camera.getNumberOfCameras() < 2)
				break;
			if(isPreView == true)
				mCamera.stopPreview();
			isPreView = false;
			mCamera.release();
			mCamera = null;
			if(cameraid == Camera.CameraInfo.CAMERA_FACING_BACK){
				cameraid = Camera.CameraInfo.CAMERA_FACING_FRONT;
				mCamera = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);
				Log.d("", "Camera.open(0)");
			}else{
				cameraid = Camera.CameraInfo.CAMERA_FACING_BACK;
				mCamera = Camera.open(Camera.CameraInfo.CAMERA_FACING_FRONT);
				Log.d("", "Camera.open(1)");
			}
			Parameters param = mCamera.getParameters();
			Camera.Size optimalSize = getOptimalPreviewSize(param, viewW, viewH, false);
			param.setPreviewSize(optimalSize.width, optimalSize.height);
			w = optimalSize.width;
			h = optimalSize.height;
			Log.d("", "PreviewSize (width : " + w + ", height : " + h + ")");
			setSurfaceSize();
			try {
				mCamera.setParameters(param);
				mCamera.setPreviewDisplay(mVideoView.getHolder());
			} catch (IOException e) {
				e.printStackTrace();
			}
			if(isPreView == false)
				mCamera.startPreview();
			isPreView = true;
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Log.d("Camera_Jin_Back", "onResume");
	}
	
	/**
	 * Leaving the screen abandons a running recording: the recorder is reset and released without
	 * stop, the camera is released, and the song is stopped and rewound unless m_cpFile reports it
	 * is recording itself.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		Log.d("Camera_Jin_Back", "onPause");
		try {
			if (recorder != null) {
				if(isRecoding == true){
					isRecoding = false;
					recorder.reset();
					recorder.release();
					recorder = null;
					if(mCamera != null)
						mCamera.lock();
				}
			}
		} catch (RuntimeException stopException) {
			stopException.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(mCamera != null){
			mCamera.release();
			mCamera = null;
		}
		if (AlbumPlayer.m_cpFile != null) {
			if (!AlbumPlayer.m_cpFile.IsRecording()) {
				AlbumPlayer.m_cpFile.Stop();
				AlbumPlayer.m_cpFile.SetPosion_StreamManaged_CP3File(0);
			}
		}
		rec_btn.setSelected(false);
		checkBox_encoding.setEnabled(true);
		player_txt_Lmusictime.setText("0 : 0");
	}
	
	
	/**
	 * Stops the timer loop, releases the camera if its preview is still running, stops and rewinds
	 * the song under the same IsRecording rule as onPause, and unregisters the call listener with
	 * LISTEN_NONE.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d("Camera_Jin_Back", "onDestroy");
		if(setRecordingHandler != null)
			setRecordingHandler.removeMessages(0);
		isRecoding = false;
		if (mCamera != null && isPreView == true) {
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
			isPreView = false;
		}
		if (AlbumPlayer.m_cpFile != null) {
			if (!AlbumPlayer.m_cpFile.IsRecording()) {
				AlbumPlayer.m_cpFile.Stop();
				AlbumPlayer.m_cpFile.SetPosion_StreamManaged_CP3File(0);
			}
		}
		if(mgr != null)
			mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
	}
	
	/**
	 * Fits the view to the preview aspect ratio inside pWidth by pHeight and centres it. Example:
	 * 1280x720 display, preview 640x480 gives tempH 960, which exceeds 720, so tempW becomes
	 * 1280*720/960 = 960 and the view is 960 wide at full height.
	 */
	private void setSurfaceSize(){
		int tempW = 0;
		int tempH = 0;
		if(w > h){
			tempH = pWidth*h/w;
			if(tempH > pHeight){
				tempW = pWidth*pHeight / tempH;
				Log.d("", "play Height : " + pHeight);
				Log.d("", "play Width : " + tempW);
				LayoutParams param2 = new LayoutParams(tempW, LayoutParams.FILL_PARENT);
				param2.gravity = Gravity.CENTER;
				mVideoView.setLayoutParams(param2);
			}else{
				Log.d("", "play Height : " + tempH);
				Log.d("", "play Width : " + pWidth);
				LayoutParams param2 = new LayoutParams(LayoutParams.FILL_PARENT, tempH);
				param2.gravity = Gravity.CENTER;
				mVideoView.setLayoutParams(param2);
			}
		}else{
			tempW = pHeight*h/w;
			if(tempW > pWidth){
				tempH = pWidth*pHeight / tempW;
				Log.d("", "play Height : " + pHeight);
				Log.d("", "play Width : " + tempW);
				LayoutParams param2 = new LayoutParams(LayoutParams.FILL_PARENT, tempH);
				param2.gravity = Gravity.CENTER;
				mVideoView.setLayoutParams(param2);
			}else{
				Log.d("", "play Height : " + pHeight);
				Log.d("", "play Width : " + tempW);
				LayoutParams param2 = new LayoutParams(tempW, LayoutParams.FILL_PARENT);
				param2.gravity = Gravity.CENTER;
				mVideoView.setLayoutParams(param2);
			}
		}
	}
	
	/**
	 * Opens the back camera and sizes the preview for the display, but leaves starting the preview
	 * to surfaceChanged; if no camera could be opened the activity finishes.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mCamera = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);	
		cameraid = Camera.CameraInfo.CAMERA_FACING_FRONT;
		Log.d("Camera_Jin_Back", "surfaceCreated");
		if (mCamera != null){
			Camera.Parameters param = mCamera.getParameters();
			Camera.Size optimalSize = getOptimalPreviewSize(param, pWidth, pHeight, false);
			param.setPreviewSize(optimalSize.width, optimalSize.height);
			w = optimalSize.width;
			h = optimalSize.height;
			Log.d("", "PreviewSize (width : " + w + ", height : " + h + ")");
			mCamera.setParameters(param);
			setSurfaceSize();
		}else{
			finish();
		}
	}

	/**
	 * Called after surfaceCreated and on every size change: the preview is stopped, a size fitting
	 * the new surface dimensions is chosen, the holder is attached and the preview is restarted.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		Log.d("Camera_Jin_Back", "surfaceChanged (width : " + viewW + ", height : " + viewH + ")");
		if (mCamera != null) {
			if(isPreView == true)
				mCamera.stopPreview();
			isPreView = false;
			Camera.Parameters param = mCamera.getParameters();
			Camera.Size optimalSize = getOptimalPreviewSize(param, width, height, false);
			param.setPreviewSize(optimalSize.width, optimalSize.height);
			w = optimalSize.width;
			h = optimalSize.height;
			Log.d("", "PreviewSize (width : " + w + ", height : " + h + ")");
			mCamera.setParameters(param);
			try {
				mCamera.setPreviewDisplay(holder);
			} catch (IOException e) {
				e.printStackTrace();
			}
			if(isPreView == false)
				mCamera.startPreview();
			isPreView = true;
		}
	}

	/**
	 * The camera is released here only if its preview was running; onPause releases it in any
	 * case.
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.d("Camera_Jin_Back", "surfaceDestroyed");
		if (mCamera != null && isPreView == true) {
			mCamera.stopPreview();
			isPreView = false;
			mCamera.release();
			mCamera = null;
		}
	}

	/**
	 * Registers this activity as the holder callback, which triggers surfaceCreated and
	 * surfaceChanged once the view's surface exists; PUSH_BUFFERS is the type camera previews
	 * needed on older Android versions.
	 */
	private void setPreview() {
		mVideoView = (VideoView) this.findViewById(R.id.videoView);
		mVideoView.setOnTouchListener(this);
		SurfaceHolder mHolder = mVideoView.getHolder();
		mHolder.addCallback(this);
		mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}
	/**
	 * Created with this activity, so it posts on the main thread; message 0 is the only one used.
	 */
	Handler setRecordingHandler = new RecordingHandler(AlbumCamera.this);
	
	private long m_lRecTime;
	/**
	 * Does nothing if m_cpFile reports it is recording or already playing; otherwise it rewinds to
	 * position 0 and plays, showing an error dialog if Play returns false.
	 */
	public void startSong() {

		if (AlbumPlayer.m_cpFile.IsRecording() == true)
			return;

		if (!AlbumPlayer.m_cpFile.IsPlay()) {

			AlbumPlayer.m_cpFile.SetPosion_StreamManaged_CP3File(0);

			if (AlbumPlayer.m_cpFile.Play() == false) {
				new AlertDialog.Builder(AlbumCamera.this).setTitle("Error")
						.setMessage("Failed to play.")
						.setNegativeButton("Okay", null).show();
			}
		}

	}

 	/**
 	 * Used after a media-server error: it stops the preview, asks getOptimalPreviewSize for a size
 	 * on the isOldSize path, resizes the view and restarts the preview, so the next recording
 	 * attempt uses a different size.
 	 */
 	private void setErrState(int errW, int errH) {
 		if(isPreView == true)
			mCamera.stopPreview();
		isPreView = false;
		Camera.Parameters param = mCamera.getParameters();
		Camera.Size optimalSize = getOptimalPreviewSize(param, errW, errH, true);
		param.setPreviewSize(optimalSize.width, optimalSize.height);
		w = optimalSize.width;
		h = optimalSize.height;
		Log.d("", "PreviewSize (width : " + w + ", height : " + h + ")");
		setSurfaceSize();
		try {
			mCamera.setParameters(param);
			mCamera.setPreviewDisplay(mVideoView.getHolder());
		} catch (IOException e) {
			e.printStackTrace();
		}
		if(isPreView == false)
			mCamera.startPreview();
		isPreView = true;
 	}
 	
	/**
	 * Builds a fresh MediaRecorder each time: any previous one is released, an existing output
	 * file is deleted, then the camera is unlocked and attached. The source, format, encoder and
	 * output setters follow the order MediaRecorder requires before prepare and start.
	 */
	private void beginRecording(SurfaceHolder surfaceHolder) {
		isRecoding = true;
		Log.e("beginRecording", "#1 Begin REC!!!");

		if (recorder != null) {
			recorder.reset();
			recorder.release();
			recorder = null;
		}
		// An unmounted external storage is only logged; recording is still attempted.
		if (!Environment.getExternalStorageState().equals("mounted")) {
			Log.e("beginRecording", "I/O Exception");
		}
		Log.e("beginRecording", "#2 Create File!!!");
		File myFile = new File(OUTPUT_FILE);
		if (myFile.exists()) {
			myFile.delete();
		}

		try {
			recorder = new MediaRecorder();

			// On a media-server death with this specific extra code, the handler tears down
			// recorder, song and timer, switches to another preview size through setErrState and
			// restarts recording, song and timer in the same order as the record button.
			recorder.setOnErrorListener(new OnErrorListener() {
				
				@Override
				public void onError(MediaRecorder mr, int what, int extra) {
					Log.e("onError", "what : "+what+", extra : "+extra);
					// Media server died: fall back to another preview size and restart recording
					if(what == MediaRecorder.MEDIA_ERROR_SERVER_DIED && extra == -1007){
						if(setRecordingHandler != null)
							setRecordingHandler.removeMessages(0);
						if(recorder != null){
							isRecoding = false;
							recorder.reset();
							recorder.release();
							recorder = null;
						}
						if(AlbumPlayer.m_cpFile != null){
							  if(AlbumPlayer.m_cpFile.IsPlay() == true &&!AlbumPlayer.m_cpFile.IsRecording()){
								  AlbumPlayer.m_cpFile.Stop();
							  }
						}
						player_txt_Lmusictime.setText("0 : 0");
						setErrState(w, h);
						beginRecording(mVideoView.getHolder());
						m_lRecTime = System.currentTimeMillis();
						startSong();
						setRecordingHandler.sendEmptyMessage(0);
						
					}
				}
			});
			
			// MediaRecorder can only use the camera after this process unlocks it; the stop path
			// calls lock to take it back.
			mCamera.unlock();
			recorder.setCamera(mCamera);
			recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			recorder.setAudioSource(MediaRecorder.AudioSource.VOICE_RECOGNITION);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			// Records at the current preview size, so a preview size change before recording also
			// changes the video size.
			recorder.setVideoSize(w, h);
			if (encoding_option == 0)
				recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
			else
				recorder.setVideoEncoder(MediaRecorder.VideoEncoder.MPEG_4_SP);
	
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);

			recorder.setMaxDuration(RECORDING_TIME);
			
			recorder.setPreviewDisplay(surfaceHolder.getSurface());
			recorder.setOutputFile(OUTPUT_FILE);
			Log.i("OUTPUT_FILE", "OUTPUT_FILE : " + OUTPUT_FILE);
			recorder.prepare();
			recorder.start();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
			finish();
		}
	}
	
	/**
	 * Candidates are the supported preview sizes, replaced by the supported video sizes above API
	 * 10 when that list is non-null. The first pass keeps sizes within 0.05 of width/height that
	 * fit inside width by height and picks the height closest to the target; if none qualify, a
	 * second pass drops the ratio test. Example: target 1280x720 with 1920x1080, 1280x720 and
	 * 640x480 picks 1280x720, since 1920x1080 does not fit and 640x480 has ratio 1.33.
	 */
	private Size getOptimalPreviewSize(Parameters param, int width, int height, boolean isOldSize){
		List<Camera.Size> sizes = param.getSupportedPreviewSizes();
		List<Camera.Size> temp = param.getSupportedPreviewSizes();
		final double ASPECT_TOLERANCE = 0.05;
		double targetRatio = (double) width / height;
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1){
			List<Camera.Size> sizes2 = getVideoSizes(param);
			PreferredPreviewSize(param);
	
			
			if(sizes2 != null){
				sizes.clear();
				temp.clear();
				sizes.addAll(sizes2);
				temp.addAll(sizes2);
			}
		}
		Camera.Size optimalSize = null;
		double minDiff = Double.MAX_VALUE;

		int targetHeight = height;

		for(Camera.Size size : sizes){
			double ratio = (double) size.width / size.height;
			if(Math.abs(ratio - targetRatio)>ASPECT_TOLERANCE) continue;
			if(Math.abs(size.height - targetHeight) < minDiff && width >= size.width && height >= size.height){
				optimalSize = size;
				minDiff = Math.abs(size.height - targetHeight);
			}
		}
		if(optimalSize == null){
			minDiff = Double.MAX_VALUE;
			for(Camera.Size size : sizes){
				if(Math.abs(size.height - targetHeight) < minDiff && width >= size.width && height >= size.height){
					optimalSize = size;
					minDiff = Math.abs(size.height - targetHeight);
				}
			}
		}
		Log.d("optimal size", "" + optimalSize.width + " x " + optimalSize.height);
		// On the error path the chosen size is remembered in oldSizes, and that size plus every
		// size larger in either dimension is removed from temp; the first remaining size is
		// returned, or the chosen size if none remain.
		if(isOldSize == true){
			oldSizes.add(optimalSize);
			for(int i = 0 ; i < sizes.size() ; i++){
				Size tempTemp = sizes.get(i);
				for(int j = 0 ; j < oldSizes.size() ; j++){
					if(optimalSize.height == tempTemp.height && optimalSize.width == tempTemp.width){
						temp.remove(tempTemp);
					}else if(optimalSize.height < tempTemp.height || optimalSize.width < tempTemp.width)
						temp.remove(tempTemp);
				}
			}
			Camera.Size optimalSize2 = temp.isEmpty() ? optimalSize : temp.get(0);
			return optimalSize2;
		}
		return optimalSize;
	}

	private List<Camera.Size> getVideoSizes(Camera.Parameters param) {
		Log.d("" ,"getVideoSizes gogogo");
		return param.getSupportedVideoSizes();
	}

	private Camera.Size PreferredPreviewSize(Camera.Parameters param) {
		Log.d("" ,"PreferredPreviewSize gogogo");
		return param.getPreferredPreviewSizeForVideo();
	}
	
	Camera.AutoFocusCallback autoFocusCB = new Camera.AutoFocusCallback() {
		
		@Override
		public void onAutoFocus(boolean success, Camera camera) {
			Log.d("", "onAutoFocus");
		}
	};
	
	/**
	 * Each touch on the preview starts an autofocus; returning false leaves the event unconsumed.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		Log.i("", "camera onTouch");

		mCamera.autoFocus(autoFocusCB);
	return false;
	}

	
	public void switch_pauseJNIBack() {
		phonestate_init = 0;
		finish();
	}
	
	/**
	 * Registers a call-state listener that finishes the activity through switch_pauseJNIBack when
	 * the phone starts ringing; onDestroy unregisters it.
	 */
	public void phoneStateListene(){
		phoneStateListener = new PhoneStateListener() {
			public void onCallStateChanged(int state, String incomingNumber) {
				if (state == TelephonyManager.CALL_STATE_RINGING) {
					switch_pauseJNIBack();
				}
				super.onCallStateChanged(state, incomingNumber);
			}
		};
		mgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		if (mgr != null) {
			mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
		}
	}
	
	/**
	 * Static handler holding only a weak reference to the activity, so pending messages do not
	 * keep it alive.
	 */
	static class RecordingHandler extends Handler{
		WeakReference<AlbumCamera> weakRefPH;
		RecordingHandler(AlbumCamera agctx){
			weakRefPH = new WeakReference<AlbumCamera>(agctx);
		}
		
		@Override
		public void handleMessage(Message msg) {
			AlbumCamera agCtx = weakRefPH.get();
			if(agCtx.isRecoding){
				agCtx.assView.drawASS((long) (AlbumPlayer.m_cpFile.GetPosion_StreamManaged_CP3File() * 1000));

				long l_nowTime = System.currentTimeMillis();
				int second = (int) (l_nowTime - agCtx.m_lRecTime)/1000;
				String m_curTimeS = String.format("%d : %d", (second/60),(second%60));
				Log.i("", m_curTimeS);
				agCtx.player_txt_Lmusictime.setText(m_curTimeS);
				agCtx.setRecordingHandler.sendEmptyMessageDelayed(0, 200);
			}
		}
	}
}
