/*
 * Plays back a mixed WAV preview (APPDIRPATH/tmp/mixout.wav) with a MediaPlayer and a seek bar,
 * and lets the user re-mix, save or record the take. Apply, Save and Record stop playback, ask
 * MixingInnerHandler to show a progress dialog, then run the slow CP3File work on a worker thread
 * that sends numbered messages back to finish or reload. Save and Record also write a song row
 * through DbAdapter, and Record then opens mid_AlbumCamera. While isplay is true,
 * PlayerInnerHandler polls the player position every 300 ms. onDestroy deletes the temp files and
 * recycles the scaled thumb bitmaps built in onCreate.
 */
package com.zenteno.smckihnoapp.AlbumSide3;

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

public class mid_AlbumMixing extends Activity implements
		android.view.View.OnClickListener {

	ImageView mixingBg;
	private ImageButton chal_checkplay;
	SeekBar mProgress;
	/**
	 * Set while playback runs; the progress poller reschedules itself only while it is true, and
	 * the stop, pause, completion and Apply/Save/Record paths clear it.
	 */
	boolean isplay = false;
	/**
	 * Set in onDestroy so a late message 4 from a worker thread does not rebuild the player for a
	 * finished activity.
	 */
	private boolean mDestroyed = false;

	/**
	 * Track length in milliseconds from getDuration; it is also the seek bar maximum, so progress
	 * values are positions in ms.
	 */
	int mDuration;

	private TextView m_edtSync;

	ProgressDialog m_ProgressDialog;
	/**
	 * Receives requests from worker threads: 5 shows the progress dialog with msg.obj as its text,
	 * 2 dismisses it, 3 dismisses it and finishes with RESULT_OK, and 4 reloads the player.
	 */
	MixingInnerHandler musicInactive = new MixingInnerHandler(this);

	/**
	 * Request code compared in onActivityResult.
	 */
	private static final int Result_Code = 0;

	private SeekBar m_seekVolume;

	/**
	 * Both thumb lists are built in onCreate, and their bitmaps are recycled in onDestroy.
	 */
	StateListDrawable thumbDrawable;
	StateListDrawable playerThumbDrawable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().addFlags(
				android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The thumb edge is a fortieth of the screen height; for example, 1920 px gives 48, which
		// is rounded up to 49 below.
		int height = (dm.heightPixels / 40);

		// thumb sizes are forced to an odd pixel count
		int light_cur_size = (height % 2 == 0) ? height + 1 : height;
		int dark_cur_size = (height % 2 == 0) ? height + 1 : height;

		thumbDrawable = new StateListDrawable();
		playerThumbDrawable = new StateListDrawable();

		Bitmap button_darkcurrent = Bitmap.createScaledBitmap(
				((BitmapDrawable) getResources().getDrawable(
						R.drawable.kihno_smc_album_home_player_button03))
						.getBitmap(), dark_cur_size, dark_cur_size, true);
		BitmapDrawable dark_curr_size_drawable = new BitmapDrawable(
				getResources(), button_darkcurrent);
		Bitmap button_lightcurrent = Bitmap.createScaledBitmap(
				((BitmapDrawable) getResources().getDrawable(
						R.drawable.kihno_smc_album_home_player_button03))
						.getBitmap(), light_cur_size, light_cur_size, true);
		BitmapDrawable light_curr_size_drawable = new BitmapDrawable(
				getResources(), button_lightcurrent);
		// The pressed state is added before the empty state set because a StateListDrawable uses
		// the first matching entry, and the empty set matches every state.
		playerThumbDrawable.addState(new int[] { android.R.attr.state_pressed },
				dark_curr_size_drawable);
		playerThumbDrawable.addState(new int[] {}, light_curr_size_drawable);

		Bitmap button_dark_mainplayer_current_mini = Bitmap
				.createScaledBitmap(
						((BitmapDrawable) getResources().getDrawable(
								R.drawable.kihno_smc_album_home_player_button03))
								.getBitmap(), light_cur_size, light_cur_size,
						true);
		BitmapDrawable dark_main_mini_size_drawable = new BitmapDrawable(
				getResources(), button_dark_mainplayer_current_mini);
		Bitmap button_light_mainplayer_current_mini = Bitmap
				.createScaledBitmap(
						((BitmapDrawable) getResources().getDrawable(
								R.drawable.kihno_smc_album_home_player_button03))
								.getBitmap(), light_cur_size, light_cur_size,
						true);
		BitmapDrawable light_main_mini_size_drawable = new BitmapDrawable(
				getResources(), button_light_mainplayer_current_mini);
		thumbDrawable.addState(new int[] { android.R.attr.state_pressed },
				dark_main_mini_size_drawable);
		thumbDrawable.addState(new int[] {}, light_main_mini_size_drawable);

		setContentView(R.layout.new_album_mixing_speaker);

		mixingBg = (ImageView) findViewById(R.id.mixing_speaker_bg);

		mProgress = (SeekBar) findViewById(R.id.mProgress);
		mProgress.setThumb(playerThumbDrawable);
		mProgress.setOnSeekBarChangeListener(mOnSeek);

		chal_checkplay = (ImageButton) findViewById(R.id.chal_checkplay);

		// Runs after the seek bar is found, because setPlayerSide sets the bar's progress and max.
		setPlayerSide();

		chal_checkplay.setOnClickListener(this);

		if (mid_AlbumSongPlayer_rec.m_cpFile == null)
			Log.i("", "mixing onCreate mid_AlbumSongPlayer_rec.m_cpFile==null");
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.chal_checkplay:
			// No file was prepared, so the button does nothing.
			if (player == null)
				break;
			if (isplay == false) {
				player.start();
				isplay = true;
				chal_checkplay.setSelected(true);
				// Starts PlayerInnerHandler's 300 ms polling loop, which moves the seek bar.
				mProgressHandler.sendEmptyMessage(0);
			} else {
				player.pause();
				isplay = false;
				chal_checkplay.setSelected(false);
			}
			break;
		}

	}

	private MediaPlayer player;
	/**
	 * On natural end, resets the play button, stops the polling loop and rewinds the bar to 0.
	 */
	android.media.MediaPlayer.OnCompletionListener onCom = new android.media.MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {
			chal_checkplay.setSelected(false);

			mProgressHandler.removeMessages(0);
			mProgress.setProgress(0);
			isplay = false;
		}
	};
	SeekBar.OnSeekBarChangeListener mOnSeek = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// Only user drags seek. Progress set by the poller arrives with fromUser false, so it
			// does not feed back into seekTo; the value is in ms because the max is the duration.
			if (fromUser)
				player.seekTo(progress);

		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mDestroyed = true;

		// The player is released and the poll queue cleared before the temp files are deleted, so
		// no later tick reads a released player.
		if (player != null) {
			player.stop();
			player.release();
			player = null;
		}
		isplay = false;
		mProgressHandler.removeMessages(0);

		// Deletes the mixed preview and the temporary recording so the next visit starts without
		// them.
		String fileName = SmcInfo.APPDIRPATH + "/tmp/mixout.wav";
		String fileName2 = SmcInfo.APPDIRPATH + "/tmp/tempRecordFile";
		
		File f = new File(fileName);
		File f2 = new File(fileName2);
		if (f.exists())
			f.delete();
		
		if(f2.exists()) f2.delete();
		

		// Each child drawable's bitmap is recycled; these are the scaled copies made in onCreate.
		if (thumbDrawable != null) {
			DrawableContainer.DrawableContainerState d = (DrawableContainer.DrawableContainerState) thumbDrawable
					.getConstantState();
			Drawable[] drawableArray = d.getChildren();
			int size = drawableArray.length;
			for (int i = 0; i < size; i++) {
				Drawable draw = drawableArray[i];
				recycleBitmap(draw);
			}
		}
		if (playerThumbDrawable != null) {
			DrawableContainer.DrawableContainerState d = (DrawableContainer.DrawableContainerState) playerThumbDrawable
					.getConstantState();
			Drawable[] drawableArray = d.getChildren();
			int size = drawableArray.length;
			for (int i = 0; i < size; i++) {
				Drawable draw = drawableArray[i];
				recycleBitmap(draw);
			}
		}
	}

	// Player 준비
	public void setPlayerSide() {
		// Releases any previous player so a reload through message 4 after Apply does not keep the
		// old one.
		if (player != null) {
			isplay = false;
			player.release();
			player = null;
		}

		player = new MediaPlayer();
		// Playback errors show the notice dialog from mOnError.
		player.setOnErrorListener(mOnError);

		boolean prepared = false;
		try {
			player.setDataSource(SmcInfo.APPDIRPATH + "/tmp/mixout.wav");
			// prepare is synchronous, so getDuration below already reflects the file. On failure
			// the error is printed and the player is released and left null.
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
		// When prepare fails, the max becomes 0 so the bar cannot move, and onClick ignores
		// presses because player is null.
		if (!prepared) {
			player.release();
			player = null;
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

		// Shows the wait dialog before the long work starts; the dialog is created on the
		// handler's thread, not the worker.
		Message msg = musicInactive.obtainMessage();
		msg.what = 5;
		msg.obj = "Wait...";
		musicInactive.sendMessage(msg);

		Thread t = new Thread() {
			public void run() {

				String strPath = getIntent().getStringExtra("RecPath");
				Log.i("", "Path : " + strPath);

				// RecEnd defaults to 10 when the caller did not pass it.
				float fRecEnd = getIntent().getFloatExtra("RecEnd", 10);
				
				float fInputSync = 0.f;
				String strInputSync = m_edtSync.getText().toString();
				if (strInputSync.length() > 0) {
					fInputSync = Float.valueOf(strInputSync);
				}
				
				// The volume bar is centred on 30: progress 30 gives 0, 45 gives +15 and 0 gives
				// -30.
				int inputVolume = m_seekVolume.getProgress() - 30;

				// A new CP3File holds no recording, so there is nothing to mix; the dialog is
				// closed and the player reloaded as after a conversion.
				if (mid_AlbumSongPlayer_rec.m_cpFile == null) {
					Log.i("", "mixing Player.m_cpFile==null");
					musicInactive.sendEmptyMessage(2);
					musicInactive.sendEmptyMessage(4);
					return;
				}

				// Path, end time and sync offset are set on the shared CP3File first, so the
				// ConExceptMp3Enc call that follows uses this screen's values.
				mid_AlbumSongPlayer_rec.m_cpFile.setInputPath(strPath);
				mid_AlbumSongPlayer_rec.m_cpFile.setRectimeEnd(fRecEnd);
				mid_AlbumSongPlayer_rec.m_cpFile.setConvertSync(fInputSync);
				mid_AlbumSongPlayer_rec.m_cpFile
						.ConExceptMp3Enc(inputVolume);
				
				// 2 closes the dialog, then 4 reloads mixout.wav on the main thread so the new mix
				// can be played.
				musicInactive.sendEmptyMessage(2);
				musicInactive.sendEmptyMessage(4);
			}
		};
		t.start();
	}

	/**
	 * Encodes the recording and stores it with an empty song name. Message 3 then closes the
	 * dialog, sets RESULT_OK and finishes.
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

		Thread t = new Thread() {
			public void run() {

				String strPath = getIntent().getStringExtra("RecPath");
				float fRecEnd = getIntent().getFloatExtra("RecEnd", 10);

				Date current = new Date();
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
				String strSaveDate = sdf.format(current);

				// The shared CP3File is created on demand so saving still runs when the recorder
				// screen left it null.
				if (mid_AlbumSongPlayer_rec.m_cpFile == null)
					mid_AlbumSongPlayer_rec.m_cpFile = new CP3File(
							mid_AlbumMixing.this);

				// Mp3Enc returns the path of the encoded file, which is stored as the song's path.
				String strMp3Path = mid_AlbumSongPlayer_rec.m_cpFile.Mp3Enc(strPath,
						fRecEnd);

				String strCp3ID = getIntent().getStringExtra("cp3id");

				DbAdapter dbAdp = new DbAdapter(mid_AlbumMixing.this);
				dbAdp.open();
				dbAdp.begin();
				// fRecEnd + "" stores the length as text; for example, 12.5f becomes "12.5".
				dbAdp.createMySongData("", strSaveDate, fRecEnd + "",
						strMp3Path,"", mid_AlbumTabRootActivity.APPID, strCp3ID);

				dbAdp.close();

				musicInactive.sendEmptyMessage(3);
			}
		};

		t.start();
	}

	public void onClickRecord(View v) {
		if (player != null) {
			isplay = false;
			player.stop();
			chal_checkplay.setSelected(false);
		}

		Message msg = musicInactive.obtainMessage();
		msg.what = 5;
		msg.obj = "Saving...";
		musicInactive.sendMessage(msg);

		Thread t = new Thread() {
			public void run() {

				String strPath = getIntent().getStringExtra("RecPath");

				float fRecEnd = getIntent().getFloatExtra("RecEnd", 10);
				// Unlike Save, the row gets the caller's song name.
				String songName = getIntent().getStringExtra("songName");

				Date current = new Date();
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
				String strCp3ID = getIntent().getStringExtra("cp3id");

				String strSaveDate = sdf.format(current);

				if (mid_AlbumSongPlayer_rec.m_cpFile == null)
					mid_AlbumSongPlayer_rec.m_cpFile = new CP3File(
							mid_AlbumMixing.this);

				String strMp3Path = mid_AlbumSongPlayer_rec.m_cpFile.Mp3Enc(strPath,
						fRecEnd);

				DbAdapter dbAdp = new DbAdapter(mid_AlbumMixing.this);
				dbAdp.open();
				dbAdp.begin();
				dbAdp.createMySongData(songName, strSaveDate, fRecEnd + "",
						strMp3Path,"", mid_AlbumTabRootActivity.APPID, strCp3ID);

				dbAdp.close();

				// Message 3 finishes this screen, and the camera screen is started right after
				// from this worker thread.
				musicInactive.sendEmptyMessage(3);
				Intent i = new Intent(mid_AlbumMixing.this, mid_AlbumCamera.class);
				// The camera screen gets the encoded path with ".rec" replaced by ".mp4", e.g.
				// song1.rec becomes song1.mp4; a path without ".rec" is passed unchanged.
				String vstrRecMovPath = strMp3Path.replace(".rec", ".mp4");
				i.putExtra("RecPath", vstrRecMovPath);
				// 입력된 목소리의 제목
				i.putExtra("songName", songName + " Movie");
				i.putExtra("filetype", "mp4");
				// 테이블에서 키값전달용
				i.putExtra("ID", strMp3Path);
				i.putExtra("cp3id", strCp3ID);
				startActivity(i);
			}
		};
		t.start();
	}

	/**
	 * Only leaves the screen; onPause and onDestroy stop the player and delete the temp files.
	 */
	public void onClickCancel(View v) {
		isplay = false;
		finish();

	}

	protected void onActivityResult(int arg0, int arg1, Intent data) {
		super.onActivityResult(arg0, arg1, data);
		// Both branches show a one-button dialog whose button closes this screen; only the message
		// text differs.
		if (arg0 == Result_Code) {
			if (data.getStringExtra("resultValue").equals("SAVE")) {
				new AlertDialog.Builder(mid_AlbumMixing.this)
						.setTitle("")
						.setMessage("?")
						.setNeutralButton(
								"",
								new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
										mid_AlbumMixing.this.finish();
									}
								}).create().show();
			} else {
				new AlertDialog.Builder(mid_AlbumMixing.this)
						.setTitle("")
						.setMessage("")
						.setNeutralButton(
								"",
								new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
										mid_AlbumMixing.this.finish();
									}
								}).create().show();
			}
		}
	}

	/**
	 * For example, 3.14159f gives "3.14" and 0.5f gives ".5", since the pattern has no required
	 * integer digit.
	 */
	public String FormatDec(float fValue) {
		DecimalFormat FormatDecPoint = new DecimalFormat(".##"); // 소수점
		return FormatDecPoint.format(fValue);
	}

	/**
	 * Raises the sync offset by 50. An empty field gives 0, not 50, and a decimal is truncated, so
	 * "12.7" becomes 62.
	 */
	public void onClickSyncPlus(View v) {
		int inputSync = 0;
		String strInputSync = m_edtSync.getText().toString();

		if (strInputSync.length() > 0) {
			inputSync = (int) (Float.parseFloat(strInputSync) + 50);
		}

		m_edtSync.setText(inputSync + "");
	}

	/**
	 * Mirrors onClickSyncPlus: "120" becomes 70, and an empty field gives 0.
	 */
	public void onClickSyncMinus(View v) {
		int inputSync = 0;
		String strInputSync = m_edtSync.getText().toString();

		if (strInputSync.length() > 0) {
			inputSync = (int) (Float.parseFloat(strInputSync) - 50);
		}

		m_edtSync.setText(inputSync + "");
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The player is prepared again, so play and seek still work after a pause.
		if (player != null) {
			isplay = false;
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

	/**
	 * Static, with a weak reference, so queued messages do not keep the activity alive.
	 */
	static class MixingInnerHandler extends Handler {

		WeakReference<mid_AlbumMixing> weakRefPH;

		MixingInnerHandler(mid_AlbumMixing parent) {
			weakRefPH = new WeakReference<mid_AlbumMixing>(parent);
		}

		@Override
		public void handleMessage(Message msg) {
			mid_AlbumMixing PH = weakRefPH.get();

			switch (msg.what) {
			case 2:
				if (PH.m_ProgressDialog != null)
					if (PH.m_ProgressDialog.isShowing())
						PH.m_ProgressDialog.dismiss();
				break;
			case 3:
				if (PH.m_ProgressDialog != null) {
					if (PH.m_ProgressDialog.isShowing())
						PH.m_ProgressDialog.dismiss();
				}
				PH.setResult(Activity.RESULT_OK);
				PH.finish();
				break;
			case 4:
				// Checked so a mix that finishes after onDestroy does not create a new player.
				if (!PH.mDestroyed)
					PH.setPlayerSide();
				break;
			case 5:
				// The dialog is created once and reused by later Apply, Save and Record calls.
				if (PH.m_ProgressDialog == null)
					PH.m_ProgressDialog = new ProgressDialog(PH);

				PH.m_ProgressDialog.setMessage((String) msg.obj);
				PH.m_ProgressDialog.setIndeterminate(false);
				PH.m_ProgressDialog.show();
				break;
			}
		}
	}

	/**
	 * While isplay is true, copies the player position into the bar, then posts itself again 300
	 * ms later; after a stop, the next tick sees isplay false and ends the loop.
	 */
	static class PlayerInnerHandler extends Handler {
		WeakReference<mid_AlbumMixing> weakRefPH;

		PlayerInnerHandler(mid_AlbumMixing parent) {
			weakRefPH = new WeakReference<mid_AlbumMixing>(parent);
		}

		@Override
		public void handleMessage(Message msg) {
			mid_AlbumMixing PH = weakRefPH.get();

			if (PH.isplay == true) {

				PH.mProgress.setProgress(PH.player.getCurrentPosition());

				// A position past the duration is treated as the end, and the bar and button are
				// reset as in onCompletion.
				if (PH.player.getDuration() < PH.player.getCurrentPosition()) {
					PH.isplay = false;
					PH.mProgress.setProgress(0);
					PH.mProgressHandler.removeMessages(0);
					PH.chal_checkplay.setSelected(false);
				}
				PH.mProgressHandler.sendEmptyMessageDelayed(0, 300);
			}

		}

	}

	PlayerInnerHandler mProgressHandler = new PlayerInnerHandler(this);

	MediaPlayer.OnSeekCompleteListener mOnSeekComplete = new MediaPlayer.OnSeekCompleteListener() {

		public void onSeekComplete(MediaPlayer mp) {
		}

	};

	/**
	 * Recycles the bitmap of a BitmapDrawable and detaches the drawable's callback so it no longer
	 * refers to a view.
	 */
	private static void recycleBitmap(Drawable da) {
		if (da != null) {
			if (da instanceof BitmapDrawable) {
				Log.d("", "main player thumb recycle");
				((BitmapDrawable) da).getBitmap().recycle();
			}
			da.setCallback(null);
		}
	}

	/**
	 * Returning false makes MediaPlayer call the OnCompletionListener next, so onCom resets the
	 * controls after the notice.
	 */
	MediaPlayer.OnErrorListener mOnError = new MediaPlayer.OnErrorListener() {
		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			new AlertDialog.Builder(mid_AlbumMixing.this).setTitle("Notice")
					.setMessage("File does not exist.")
					.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							dialog.dismiss();
						}
					}).show();
			return false;
		}
	};
}
