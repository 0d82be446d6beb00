/*
 * Plays a mixed WAV file from the app's tmp folder and lets the user adjust a sync offset and a
 * volume, then re-mix or save the recording. The Apply and Save buttons run their work on worker
 * threads. Those threads report back to the main thread through MixingInnerHandler with numbered
 * messages: 5 shows a progress dialog, 2 dismisses it, 3 finishes with RESULT_OK and 4 reloads the
 * player. While playback runs, PlayerInnerHandler polls the player every 300 ms to move the
 * progress bar. onDestroy releases the player, deletes the temporary audio files and recycles the
 * scaled thumb bitmaps.
 */
package com.zenteno.smckihnoapp.AlbumSide;

import VelleNex.app.CP3File;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.StateListDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zenteno.smckihnoapp.R;
import com.zenteno.smckihnoapp.adapter.DbAdapter;
import com.zenteno.smckihnoapp.information.SmcInfo;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AlbumMixing extends Activity implements
		View.OnClickListener {

	/**
	 * Request code that onActivityResult compares against.
	 */
	private static final int Result_Code = 0;

	private ImageButton chal_checkplay;
	private TextView m_edtSync;
	private SeekBar m_seekVolume;

	private MediaPlayer player;
	/**
	 * Tracks whether the player is started. Completion, pause, stop and cancel clear it, and the
	 * progress polling loop continues only while it is true.
	 */
	private boolean isplay = false;
	/**
	 * Set in onDestroy so that a pending reload message 4 does not build a new player after the
	 * activity is gone.
	 */
	private boolean mDestroyed = false;

	ImageView mixingBg;
	StateListDrawable thumbDrawable;
	StateListDrawable playerThumbDrawable;

	ProgressDialog m_ProgressDialog;

	/**
	 * Created during field initialisation on the main thread, so its handleMessage runs there even
	 * when the worker threads in onClickApply and onClickSave send the messages.
	 */
	MixingInnerHandler musicInactive = new MixingInnerHandler(this);

	/**
	 * Duration in milliseconds; it is also the progress bar's max, so bar values and player
	 * positions map one to one.
	 */
	int mDuration;

	SeekBar mProgress;
	SeekBar.OnSeekBarChangeListener mOnSeek = new SeekBar.OnSeekBarChangeListener() {
		public void onStopTrackingTouch(SeekBar seekBar) {
		}

		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// The polling handler's setProgress also fires this callback. Without the fromUser
			// check, every poll would seek the player to its own position.
			if (fromUser) {
				player.seekTo(progress);
			}
		}
	};
	MediaPlayer.OnCompletionListener onCom = new MediaPlayer.OnCompletionListener() {
		public void onCompletion(MediaPlayer mp) {
			chal_checkplay.setSelected(false);
			// Stops the 300 ms polling loop so the bar stays at 0.
			mProgressHandler.removeMessages(0);
			mProgress.setProgress(0);
			isplay = false;
		}
	};
	MediaPlayer.OnSeekCompleteListener mOnSeekComplete = new MediaPlayer.OnSeekCompleteListener() {
		public void onSeekComplete(MediaPlayer mp) {
		}
	};

	PlayerInnerHandler mProgressHandler = new PlayerInnerHandler(this);

	MediaPlayer.OnErrorListener mOnError = new MediaPlayer.OnErrorListener() {
		public boolean onError(MediaPlayer mp, int what, int extra) {
			new AlertDialog.Builder(AlbumMixing.this)
					.setTitle("Notice")
					.setMessage("File does not exist.")
					.setPositiveButton("Okay",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).show();

			// Returning false makes MediaPlayer also call the completion listener, which resets
			// the button and progress bar.
			return false;
		}
	};

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		boolean recState = false;
		
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		Intent i = this.getIntent();
		recState = i.getBooleanExtra("recState", false);

		// 화면사이즈에 따라 드로어블도 변화시키기.
	    DisplayMetrics dm = new DisplayMetrics();
	    
	    // 현재 해상도를 가져온다.
	    getWindowManager().getDefaultDisplay().getMetrics(dm);
	    
	    // Dividing by 40 and then forcing an odd size: 1280 px gives 32, which becomes 33; 1920 px
	    // gives 48, which becomes 49.
	    int HeightRate = dm.heightPixels / 40;
	    
	    if(HeightRate%2 == 0)
	    	HeightRate++;
	    
		// Computed the same way as HeightRate, so both thumbs end up the same size.
		int ThumbRate = dm.heightPixels / 40;
		
		if(ThumbRate%2 == 0)
			ThumbRate++;
		
		thumbDrawable = new StateListDrawable();
		playerThumbDrawable = new StateListDrawable();
		
		// 플레이어용 thumb
		Bitmap bp = ((BitmapDrawable)getResources().getDrawable(R.drawable.kihno_smc_album_home_player_button03)).getBitmap();
		// The pressed and default states use the same image at the same scale.
		Bitmap bpResize = Bitmap.createScaledBitmap(bp, HeightRate, HeightRate, true);
		BitmapDrawable bDraw = new BitmapDrawable(getResources(), bpResize);
		Bitmap fp = ((BitmapDrawable)getResources().getDrawable(R.drawable.kihno_smc_album_home_player_button03)).getBitmap();
		Bitmap fpResize = Bitmap.createScaledBitmap(fp, HeightRate, HeightRate, true);
		BitmapDrawable fDraw = new BitmapDrawable(getResources(), fpResize);
		
		// StateListDrawable uses the first state that matches, and the empty state set matches
		// everything, so it must be added after the pressed state.
		playerThumbDrawable.addState(new int[]{android.R.attr.state_pressed}, bDraw);
		playerThumbDrawable.addState(new int[]{}, fDraw);
		
		Bitmap bp2 = ((BitmapDrawable)getResources().getDrawable(R.drawable.kihno_smc_album_home_player_button03)).getBitmap();
		Bitmap bpResize2 = Bitmap.createScaledBitmap(bp2, ThumbRate, ThumbRate, true);
		BitmapDrawable bDraw2 = new BitmapDrawable(getResources(), bpResize2);
		Bitmap fp2 = ((BitmapDrawable)getResources().getDrawable(R.drawable.kihno_smc_album_home_player_button03)).getBitmap();
		Bitmap fpResize2 = Bitmap.createScaledBitmap(fp2, ThumbRate, ThumbRate, true);
		BitmapDrawable fDraw2 = new BitmapDrawable(getResources(), fpResize2);
		
		thumbDrawable.addState(new int[]{android.R.attr.state_pressed}, bDraw2);
		thumbDrawable.addState(new int[]{}, fDraw2);

		// Only the album_mixing layout has the sync field and the volume bar, and onClickApply and
		// the sync buttons read them.
		if (recState == false) {
			setContentView(R.layout.album_mixing_speaker);
		} else {
			setContentView(R.layout.album_mixing);
			// 싱크 및 볼륨 조절
			m_edtSync = (TextView) findViewById(R.id.edt_field);
			m_seekVolume = (SeekBar) findViewById(R.id.seek_Volme);
			m_seekVolume.setThumb(thumbDrawable);
			// Range 0 to 60 with 30 as the neutral value; onClickApply subtracts 30, so progress
			// 45 becomes a volume of +15.
			m_seekVolume.setMax(60);
			m_seekVolume.setProgress(30);
			m_edtSync.setText("0");
		}

		// player layout
		mixingBg = (ImageView) findViewById(R.id.mixing_speaker_bg);
		mProgress = (SeekBar) findViewById(R.id.mProgress);
		mProgress.setThumb(this.playerThumbDrawable);
		mProgress.setOnSeekBarChangeListener(mOnSeek);
		chal_checkplay = (ImageButton) findViewById(R.id.chal_checkplay);

		// Must run after mProgress is found, because it sets the bar's max and progress.
		setPlayerSide();

		chal_checkplay.setOnClickListener(this);

		if (AlbumPlayer.m_cpFile == null) {
			Log.i("", "mixing onCreate AlbumPlayer.m_cpFile==null");
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		switch (id) {
		case R.id.chal_checkplay:
			// The player is null when the mixed file failed to prepare, and then the button does
			// nothing.
			if (player == null)
				break;

			if (isplay == false) {
				player.start();
				isplay = true;

				chal_checkplay.setSelected(true);
				// Starts the polling loop in PlayerInnerHandler.
				mProgressHandler.sendEmptyMessage(0);
			} else {
				player.pause();
				isplay = false;
				chal_checkplay.setSelected(false);
			}

			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mDestroyed = true;
		if (player != null) {
			player.stop();
			player.release();
			player = null;
		}

		isplay = false;
		mProgressHandler.removeMessages(0);

		// The player in setPlayerSide reads mixout.wav. Both temporary files are deleted once the
		// player has been released.
		String path = SmcInfo.APPDIRPATH + "/tmp/mixout.wav";
		String recpath = SmcInfo.APPDIRPATH + "/tmp/tempRecordFile.raw";
		File mixfile = new File(path);
		File recfile = new File(recpath);

		if (mixfile.exists()) {
			mixfile.delete();
		}
		if (recfile.exists()) {
			recfile.delete();
		}

		if (thumbDrawable != null) {
			// The children are the scaled bitmaps created in onCreate. recycleBitmap skips null
			// slots in the array.
			Drawable[] array = ((DrawableContainer.DrawableContainerState) thumbDrawable.getConstantState()).getChildren();
				for (Drawable item : array) {
					recycleBitmap(item);
				}
		}
		
		if(playerThumbDrawable != null) {
			Drawable[] array = ((DrawableContainer.DrawableContainerState) playerThumbDrawable.getConstantState()).getChildren();
			for (Drawable item : array) {
				recycleBitmap(item);
			}
		}
	}

	/**
	 * Any earlier player is released before a new one is opened. If setDataSource or prepare
	 * fails, the error is printed and the player is released and left null.
	 */
	public void setPlayerSide() {
		if (player != null) {
			isplay = false;
			player.release();
			player = null;
		}
		player = new MediaPlayer();
		player.setOnErrorListener(mOnError);

		boolean prepared = false;
		try {
			player.setDataSource(SmcInfo.APPDIRPATH + "/tmp/mixout.wav");
			player.prepare();
			prepared = true;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		player.setOnCompletionListener(onCom);
		mProgress.setProgress(0);
		if (!prepared) {
			player.release();
			player = null;
			// A max of 0 keeps the bar from moving while there is nothing to play.
			mProgress.setMax(0);
			return;
		}
		mDuration = player.getDuration();
		mProgress.setMax(mDuration);
	}

	public void onClickApply(View v) {
		if (player != null) {
			isplay = false;
			player.stop();
			chal_checkplay.setSelected(false);
		}

		// The dialog is shown through the handler before the thread starts; the message is handled
		// on a later pass of the main loop.
		Message msg = musicInactive.obtainMessage();
		msg.what = 5;
		msg.obj = "Wait...";
		musicInactive.sendMessage(msg);

		// Posts 2 then 4 in that order: the dialog closes first, then the player reloads
		// mixout.wav to pick up the new mix.
		new Thread() {
			public void run() {
				String path = getIntent().getStringExtra("RecPath");
				Log.i("", "Path : " + path);
				// Defaults to 10 when the intent has no RecEnd extra.
				float end = getIntent().getFloatExtra("RecEnd", 10);
				String sync = m_edtSync.getText().toString();
				float bSync = 0;
				// The text comes from the sync buttons, which always write an integer, for example
				// "-50".
				if (sync.length() > 0)
					bSync = Float.valueOf(sync);

				int bVol = m_seekVolume.getProgress() - 30;

				// A new CP3File holds no recording, so there is nothing to mix; the dialog is
				// closed and the player reloaded as after a conversion.
				if (AlbumPlayer.m_cpFile == null) {
					Log.i("", "mixing Player.m_cpFile==null");
					musicInactive.sendEmptyMessage(2);
					musicInactive.sendEmptyMessage(4);
					return;
				}
				// The input path, end time and sync must all be set before ConExceptMp3Enc runs,
				// because the conversion is called with only the volume.
				AlbumPlayer.m_cpFile.setInputPath(path);
				AlbumPlayer.m_cpFile.setRectimeEnd(end);
				AlbumPlayer.m_cpFile.setConvertSync(bSync);
				AlbumPlayer.m_cpFile.ConExceptMp3Enc(bVol);

				musicInactive.sendEmptyMessage(2);

				musicInactive.sendEmptyMessage(4);
			}
		}.start();

	}

	/**
	 * Encodes the recording at RecPath up to RecEnd and stores a song row. It then sends message
	 * 3, which closes the dialog and finishes with RESULT_OK.
	 */
	public void onClickSave(View v) {
		if (player != null) {
			isplay = false;
			player.stop();
			chal_checkplay.setSelected(false);
		}

		Message msg = musicInactive.obtainMessage();
		msg.what = 5;
		msg.obj = "Saving...";
		musicInactive.sendMessage(msg);

		new Thread() {
			public void run() {
				String path = getIntent().getStringExtra("RecPath");
				float end = getIntent().getFloatExtra("RecEnd", 10);
				String filename = getIntent().getStringExtra("songName");

				Date recDate = new Date();
				// The pattern gives year.month.day hours:minutes:seconds in the device's default
				// time zone.
				SimpleDateFormat DateFor = new SimpleDateFormat(
						"yyyy.MM.dd HH:mm:ss");

				String AddDate = DateFor.format(recDate);

				if (AlbumPlayer.m_cpFile == null) {
					// Created here if needed, so saving works even when Apply was never pressed.
					AlbumPlayer.m_cpFile = new CP3File(AlbumMixing.this);
				}
				String convertedSongPath = AlbumPlayer.m_cpFile.Mp3Enc(path,
						end);

				DbAdapter dbA = new DbAdapter(AlbumMixing.this);

				dbA.open();
				dbA.begin();

				// The end time is stored as text through string concatenation, for example 12.5f
				// becomes "12.5". The path returned by Mp3Enc is stored with it.
				dbA.createMySongData(filename, AddDate, end + "",
						convertedSongPath, "", AlbumTabRootActivity.APPID, getIntent().getStringExtra("id"));

				dbA.close();

				musicInactive.sendEmptyMessage(3);
			}
		}.start();

	}

	public void onClickCancel(View v) {
		isplay = false;
		// The player and temporary files are cleaned up in onDestroy.
		finish();
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both branches show a dialog whose button dismisses it and finishes the activity; only
		// the message text differs, depending on whether resultValue is "SAVE".
		if (requestCode == Result_Code) {
			String va = data.getStringExtra("resultValue");

			if (va.equals("SAVE")) {
				new AlertDialog.Builder(this)
						.setTitle("")
						.setMessage("?")
						.setNeutralButton("",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();

										finish();
									}
								}).create().show();
			} else {
				new AlertDialog.Builder(this)
						.setTitle("")
						.setMessage("")
						.setNeutralButton("",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();

										finish();
									}
								}).create().show();
			}
		}
	}

	public String FormatDec(float Time) {

		// Writes up to two fraction digits with no forced integer digit: 3.456f gives "3.46" and
		// 0.5f gives ".5".
		DecimalFormat dformat = new DecimalFormat(".##");

		String value = dformat.format(Time);

		return value;
	}

	public void onClickSyncPlus(View v) {
		String st = m_edtSync.getText().toString();
		int end = 0;
		if (st.length() > 0)
			end = (int) (Float.parseFloat(st) + 50);

		m_edtSync.setText(end + "");
	}

	public void onClickSyncMinus(View v) {
		String st = m_edtSync.getText().toString();
		int end = 0;
		if (st.length() > 0)
			end = (int) (Float.parseFloat(st) - 50);

		m_edtSync.setText(end + "");
	}

	protected void onPause()
	{
		super.onPause();
		if (player != null) {
			isplay = false;
			// After stop, MediaPlayer cannot start again until it is prepared, so prepare is
			// called right away to let a later tap on play work.
			player.stop();

			try {
				player.prepare();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	// 메모리 릭 방지를 위해 액티비티를 약한 참조로 들고 있는 static 핸들러.

	static class PlayerInnerHandler extends Handler {
		/**
		 * Weak reference, so a queued message does not keep a finished activity in memory.
		 */
		WeakReference<AlbumMixing> weakRefPH;

		PlayerInnerHandler(AlbumMixing ref) {
			weakRefPH = new WeakReference<AlbumMixing>(ref);
		}
		
		@Override
		public void handleMessage(Message msg) {
			AlbumMixing ref = weakRefPH.get();
			
			if(ref.isplay == true) {
				int currentPos = ref.player.getCurrentPosition();
				ref.mProgress.setProgress(currentPos);
				int duration = ref.player.getDuration();
				// When the position passes the duration, playback is treated as over. The delayed
				// post below still queues one more message, which ends the loop because isplay is
				// now false.
				if (duration < ref.player.getCurrentPosition()) {
					ref.isplay = false;
					ref.mProgress.setProgress(0);
					ref.mProgressHandler.removeMessages(0);
					ref.chal_checkplay.setSelected(false);
				}
				
				// Re-posts itself, so the bar updates about every 300 ms while playing.
				ref.mProgressHandler.sendEmptyMessageDelayed(0, 300);
			}
		}
	}
	
	static class MixingInnerHandler extends Handler {
		WeakReference<AlbumMixing> weakRefMixingH;
		
		MixingInnerHandler(AlbumMixing ref) {
			weakRefMixingH = new WeakReference<AlbumMixing>(ref);
		}
		
		@Override
		public void handleMessage(Message msg) {
			AlbumMixing ref = weakRefMixingH.get();
			
			switch (msg.what) {
			case 2:
			{
				if (ref.m_ProgressDialog != null && ref.m_ProgressDialog.isShowing()) {
					ref.m_ProgressDialog.dismiss();
				}
			}
				break;

			case 3:
			{
				if (ref.m_ProgressDialog != null && ref.m_ProgressDialog.isShowing()) {
					ref.m_ProgressDialog.dismiss();
				}

				ref.setResult(Activity.RESULT_OK);
				ref.finish();
			}
				break;

			case 4: {
				// Skips the reload if onDestroy has already run.
				if (!ref.mDestroyed)
					ref.setPlayerSide();
				
				break;
			}
			case 5:
			{
				// Created once and reused for both "Wait..." and "Saving...".
				if (ref.m_ProgressDialog == null)
					ref.m_ProgressDialog = new ProgressDialog(ref);

				ref.m_ProgressDialog.setMessage((String) msg.obj);
				ref.m_ProgressDialog.setIndeterminate(false);
				ref.m_ProgressDialog.show();
			}
				break;
			}
		}
	}
	
	/**
	 * Recycles the bitmap behind a BitmapDrawable and clears the drawable's callback so it no
	 * longer refers to its view.
	 */
	private static void recycleBitmap(Drawable drawable) {
	    if (drawable != null) {   
	        if (drawable instanceof BitmapDrawable) {
	            Log.d("", "main player thumb recycle");
	            final Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
	            bitmap.recycle();   
	        }
	        drawable.setCallback(null);   
	    }
	}
}
