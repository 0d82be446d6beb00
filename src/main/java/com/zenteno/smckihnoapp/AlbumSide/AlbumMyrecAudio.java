/*
 * Plays back one saved recording passed in through the launching intent, and lets the user rename
 * it, share it or set it as the phone ringtone. init reads the record, prepares a MediaPlayer and
 * scales the seek bar to the track length. The play button starts mProgressHandler, which polls
 * the player position every 300 ms for as long as isplay stays true. Title edits toggle between
 * the TextView and a BackKeyEditText under the isKeyEvent flag, and a confirmed title is written
 * through DbAdapter. Sharing may first copy the file on a worker thread and then return to the UI
 * thread through MailHandler.
 */
package com.zenteno.smckihnoapp.AlbumSide;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.StateListDrawable;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zenteno.smckihnoapp.R;
import com.zenteno.smckihnoapp.adapter.DbAdapter;
import com.zenteno.smckihnoapp.data.MySongData;
import com.zenteno.smckihnoapp.information.SmcInfo;
import com.zenteno.util.BackKeyEditText;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class AlbumMyrecAudio extends Activity implements View.OnClickListener{
	
	private static final String TAG = null;
	
	DbAdapter db;
	MediaPlayer player;
	ImageButton modify, chal_checkplay;
	SeekBar mProgress;
	TextView title, date;
	Button application_1;
	FrameLayout application_2;
	Handler mailHandler;
	String filepath;
	ImageView AudioBG;
	BackKeyEditText titleEdit;
	StateListDrawable thumbDrawable;
	
	/**
	 * isplay is true only while playback was started from this screen, and the progress polling
	 * loop runs only while it is true; isKeyEvent is true while the title editor is showing.
	 */
	boolean isplay = false, isKeyEvent = false;

	MySongData data;
	Message hMsg;
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.album_myrec_audio);
		
		mailHandler = new MailHandler(this);
		titleEdit = (BackKeyEditText)findViewById(R.id.title_edittext);
		modify = (ImageButton) findViewById(R.id.title_btn);
		
		titleEdit.setOnKeyListener(mCompleteKeyListener);
		// Back in the editor drops the edit without asking, restoring the same view state as the
		// Cancel path of the confirm dialogs.
		BackKeyEditText.BackKeyFunc backKeyFunc = new BackKeyEditText.BackKeyFunc()
        {
            @Override
            public void backKeyOn()
            {
        		title.setVisibility(View.VISIBLE);
                modify.setSelected(false);
                titleEdit.setVisibility(View.GONE);
                isKeyEvent = false;
	    		InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
	    		imm.hideSoftInputFromWindow(titleEdit.getWindowToken(),0); 
	    	 	titleEdit.clearFocus();
            }
        };
        
        titleEdit.setBackEvent( backKeyFunc );
		
		modify.setOnClickListener(this);
		init();
	}

	public void init(){
		AudioBG = (ImageView)findViewById(R.id.myrec_audio_bg);
		
		application_1 = (Button) findViewById(R.id.application_1);
		application_2 = (FrameLayout) findViewById(R.id.application_2);

		application_1.setOnClickListener(this);
		application_2.setOnClickListener(this);

		findViewById(R.id.back).setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// Clearing isplay before finishing stops the progress loop from scheduling another
				// tick.
				isplay = false;
				finish();
			}
		});

		title = (TextView) findViewById(R.id.title);
		date = (TextView) findViewById(R.id.date);
		chal_checkplay = (ImageButton)findViewById(R.id.chal_checkplay);
		chal_checkplay.setOnClickListener(this);

		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		
		int width = displayMetrics.widthPixels;
		int height = displayMetrics.heightPixels;

		// The thumb side is a thirtieth of the screen height, forced odd; a 1920 px tall screen
		// gives 64, bumped to 65.
		int _size = height/30;
		
		//thumb size는 홀수로 돌아가기에, Odd setting
		if(_size % 2 == 0)
			_size ++;
		
		thumbDrawable = new StateListDrawable();

		// Both states use the same image scaled to the same size, so the thumb does not change
		// when pressed; onDestroy recycles these scaled bitmaps.
		Bitmap pressed = ((BitmapDrawable)getResources().getDrawable(R.drawable.kihno_smc_albumplayer_btm_btn01)).getBitmap();
		Bitmap pressedBitmap = Bitmap.createScaledBitmap(pressed, _size, _size, true);
		Drawable pressed_modify = new BitmapDrawable(getResources(), pressedBitmap);

		Bitmap notPressed = ((BitmapDrawable)getResources().getDrawable(R.drawable.kihno_smc_albumplayer_btm_btn01)).getBitmap();
		Bitmap notPressedBitmap = Bitmap.createScaledBitmap(notPressed, _size, _size, true);
		Drawable notPressed_modify = new BitmapDrawable(getResources(), notPressedBitmap);
		
		thumbDrawable.addState(new int[] {android.R.attr.state_pressed}, pressed_modify);
		thumbDrawable.addState(new int [] {}, notPressed_modify);

		Bundle b = this.getIntent().getExtras();
		if(b!=null){
			// The record comes in as a parcelable under the key "challange"; without extras the
			// player and seek bar listener are never set up.
			data = (MySongData) b.getParcelable("challange");
			title.setText(data.getTitle());
			date.setText(data.getRecDate());

			player = new MediaPlayer();
			boolean prepared = false;
			try {
				player.setDataSource(data.getSongUri());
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
			player.setOnErrorListener(mOnError);

			mProgress = (SeekBar) findViewById(R.id.mProgress);
			mProgress.setThumb(thumbDrawable);
			mProgress.setOnSeekBarChangeListener(mOnSeek);
			// Seek bar units are milliseconds, so progress can be passed straight to seekTo and
			// compared with getCurrentPosition.
			if (prepared)
				mProgress.setMax(player.getDuration());
			else {
				// Calling the error listener by hand shows the missing-file dialog; the player is
				// then released and nulled, which makes the play button do nothing.
				mOnError.onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
				player.release();
				player = null;
				mProgress.setMax(0);
			}

		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch(id){
			case R.id.application_2:
				settingMail();
				break;
			case R.id.title_btn:
				// The first tap on the title button opens the editor prefilled with the current
				// title; the keyboard request is posted so it runs after the EditText has become
				// visible and focused.
				if(!isKeyEvent){
					isKeyEvent=true;
					title.setVisibility(View.GONE);
					modify.setSelected(true);
					titleEdit.setText(title.getText().toString());
					titleEdit.setVisibility(View.VISIBLE);
					titleEdit.requestFocus();
					titleEdit.post(new Runnable() {
						public void run() {
						InputMethodManager mgr = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
						mgr.showSoftInput(titleEdit, InputMethodManager.SHOW_IMPLICIT);
						}
					});
				}else{
					// The dialog is only shown here; the editor state is reset and the keyboard
					// hidden right away, before the user answers, and the title change happens in
					// the Okay callback.
					if(isKeyEvent){
						new AlertDialog.Builder(this)
						.setTitle("Notice")
						.setMessage("Do you want to modify the title?")
						.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								title.setText(titleEdit.getText().toString());
						    	modify.setSelected(false);
								title.setVisibility(View.VISIBLE);
								titleEdit.setVisibility(View.GONE);
								
								DbAdapter adapter = new DbAdapter(AlbumMyrecAudio.this);
								adapter.open();
								adapter.begin();
								// The new title is read from titleEdit, which still holds the
								// typed text because only its visibility was changed.
								adapter.modifiTitle(data.getRecid(), titleEdit.getText().toString());
								adapter.close();
								dialog.dismiss();
							}
						})
						.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								title.setVisibility(View.VISIBLE);
								modify.setSelected(false);
								titleEdit.setVisibility(View.GONE);
								dialog.dismiss();
							}
						}).show();
					}

					isKeyEvent = false;
		    		InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		    		imm.hideSoftInputFromWindow(v.getWindowToken(),0); 
		    	 	titleEdit.clearFocus();
				}
				break;
			case R.id.chal_checkplay:
				if(player==null)
					break;
				if(!isplay){
					// Starting playback also kicks off the polling loop with message 0; pausing
					// just clears isplay, so the next tick finds it false and stops rescheduling.
					player.start();
					isplay = true;
					chal_checkplay.setSelected(true);
					mProgressHandler.sendEmptyMessage(0);
				}else{
					player.pause();
					isplay = false;
					chal_checkplay.setSelected(false);
				}
				break;
		}
	}

	//파일 전송을 위한 설정. mp3 사본이 없으면 복사 후 전송
	public void settingMail(){
		try {
			// The shared copy sits beside the recording with the "_null.rec" ending swapped for an
			// mp3 name; if the path has no such ending, replace leaves it unchanged, the file
			// exists and is shared as is.
			filepath = data.getSongUri().replace("_null.rec", "_KpopLearner.mp3");
			File f = new File(filepath);
			if(!f.exists()){
				// The message is built before the thread starts and carries the target path, so
				// the handler can check the result of the copy on the UI thread.
				hMsg = Message.obtain(mailHandler, 1004, filepath);
				Thread t = new Thread(new Runnable() {
					
					@Override
					public void run() {
						copyFile(data.getSongUri(), filepath);
						mailHandler.sendMessage(hMsg);		
					}
				});
				t.start();
			}else
				PutEmail(filepath);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Created in onCreate on the main thread, so handleMessage runs on the UI thread and can start
	 * the share chooser; it keeps a plain reference to the activity.
	 */
	private static class MailHandler extends Handler{
		AlbumMyrecAudio activity;

		public MailHandler(AlbumMyrecAudio activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			if(msg.what==1004){
				String filepath = (String) msg.obj;
				// copyFile deletes a partly written output on failure, so sharing goes ahead only
				// if a copy file is actually there.
				if(new File(filepath).exists())
					activity.PutEmail(filepath);
			}
		}
	}
	
	public void SetBell() {
		Context context = getApplicationContext();
		// Moves the path from the app's ucc folder to the media ringtones folder and turns the
		// extension into mp3; "_null.rec" is replaced first so ".../ucc/a_null.rec" becomes
		// ".../ringtones/a.mp3", while ".../ucc/b.rec" becomes ".../ringtones/b.mp3".
		String ringtonPath = data.getSongUri().replace(SmcInfo.APPDIRPATH+"/ucc", SmcInfo.sdPATH+"/media/audio/ringtones").replace("_null.rec", ".mp3").replace(".rec", ".mp3");
		copyFile(data.getSongUri(), ringtonPath);
		if(!new File(ringtonPath).exists())
			return;

		File k = new File(ringtonPath); // copy under media/audio/ringtones
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DATA, k.getAbsolutePath());
		values.put(MediaStore.MediaColumns.TITLE, data.getTitle());
		values.put(MediaStore.MediaColumns.SIZE, 215454);
		values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
		values.put(MediaStore.Audio.Media.ARTIST, "Me");
		values.put(MediaStore.Audio.Media.DURATION, 10);
		values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
		values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
		values.put(MediaStore.Audio.Media.IS_ALARM, false);
		values.put(MediaStore.Audio.Media.IS_MUSIC, false);


		// The content URI depends on the storage the path lies on; the inserted row's URI then
		// becomes the default ringtone.
		Uri uri = MediaStore.Audio.Media.getContentUriForPath(k.getAbsolutePath());

		Uri newUri = context.getContentResolver().insert(uri, values);

		RingtoneManager.setActualDefaultRingtoneUri(
							  context,
							  RingtoneManager.TYPE_RINGTONE,
							  newUri
							  );
		
		new AlertDialog.Builder(this)
		.setTitle("Notice")
		.setMessage("")
		.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).show();
	}
	
	/**
	 * Copies in 1 KB chunks and overwrites any existing file at newPath; failures are only logged,
	 * so callers check for the output file themselves.
	 */
	public void copyFile(String oldPath, String newPath) {
		FileOutputStream fs = null;
		FileInputStream fi = null;
		try {
			int byteread = 0;
			fi = new FileInputStream(oldPath);
			fs = new FileOutputStream(newPath);
			byte[] buffer = new byte[1024];
			while ((byteread = fi.read(buffer)) != -1) {
				fs.write(buffer, 0, byteread);
			}
		} catch (IOException e) {
			// a partly written copy is removed; streams are closed below
			e.printStackTrace();
			if(fs!=null)
				new File(newPath).delete();
		}finally{
			if(fi!=null)
				try {
					fi.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			if(fs!=null)
				try {
					fs.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
	}

	//delete the recording file and its record.
	public void DelFile(){
		// Removes the audio file first and then the database row, the row deletion inside a
		// begin/commit pair.
		String filepath = data.getSongUri().toString();
		File f = new File(filepath);
		f.delete();
		db = new DbAdapter(AlbumMyrecAudio.this);
		db.open();
		db.begin();
		db.delMySongRecord(data.getRecid());
		db.commit();
		db.close();
	}

		public void PutEmail(String path){
			Intent intent = new Intent(Intent.ACTION_SEND);
			// Shares a raw file URI through the system chooser; if no app can take it the
			// exception is only logged.
			Uri uri= Uri.parse("file://"+path);
			intent.setType("audio/mp3");
			intent.putExtra(Intent.EXTRA_STREAM, uri);
			try {
				startActivity(Intent.createChooser(intent, "Choose app"));
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
		}

	SeekBar.OnSeekBarChangeListener mOnSeek = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// Only user drags seek the player; setProgress calls from the polling loop come in
			// with fromUser false and are ignored here.
			if(fromUser)
				player.seekTo(progress);
		}
	};

	private View.OnKeyListener mCompleteKeyListener = new View.OnKeyListener() {
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// The key action is not checked, so both the down and up events of Enter arrive here;
			// isKeyEvent is cleared on the first, so only one dialog appears and the second just
			// hides the keyboard again.
			if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
				if(isKeyEvent)
					new AlertDialog.Builder(AlbumMyrecAudio.this)
					.setTitle(getString(R.string.notice))
					.setMessage(getString(R.string.titlemodify))
					.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							title.setText(titleEdit.getText().toString());
							title.setVisibility(View.VISIBLE);
							modify.setSelected(false);
							titleEdit.setVisibility(View.GONE);
							
							DbAdapter adapter = new DbAdapter(AlbumMyrecAudio.this);
							adapter.open();
							adapter.begin();
							adapter.modifiTitle(data.getRecid(), titleEdit.getText().toString());
							adapter.close();
							dialog.dismiss();
						}
					})
					.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							title.setVisibility(View.VISIBLE);
							modify.setSelected(false);
							titleEdit.setVisibility(View.GONE);
							dialog.dismiss();
						}
					}).show();
				isKeyEvent = false;
	    		InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
	    		imm.hideSoftInputFromWindow(v.getWindowToken(),0); 
	    	 	titleEdit.clearFocus();
				// Returning true consumes Enter so no newline is typed into the title.
				return true;
			}
			return false;
		}
	};
	
	MediaPlayer.OnCompletionListener onCom = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer arg0) {
			// Resets the UI to the stopped state and cancels any pending polling tick so the bar
			// stays at 0.
			chal_checkplay.setSelected(false);
			mProgressHandler.removeMessages(0);
	        mProgress.setProgress(0);
	        isplay = false;
		}
	};

	@Override
	protected void onPause() {
		super.onPause();
		if(player!=null){
			try{
				// Clearing isplay also ends the polling loop; after coming back the user must tap
				// play again.
				if(isplay)
					player.pause();
				isplay = false;
			}catch(IllegalStateException e ){
				e.printStackTrace();
			}
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(player != null){
			player.stop();
			player.release();
		}
		player = null;
		isplay = false;
    	// Pending ticks are removed so none runs against the released, nulled player.
    	mProgressHandler.removeMessages(0);
    	
    	// The StateListDrawable's children are the two scaled thumb bitmaps added in init.
    	Drawable[] list = ((DrawableContainer.DrawableContainerState)thumbDrawable.getConstantState()).getChildren();
    	for(Drawable d : list){
    		recycleBitmap(d);
    	}
	}

	Handler mProgressHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Each tick moves the bar to the current position and posts the next one 300 ms later,
			// so updates end as soon as isplay turns false.
			if (isplay) {
				mProgress.setProgress(player.getCurrentPosition());
				// If the position ever passes the duration, playback is treated as finished the
				// same way onCompletion does it.
				if(player.getDuration() < player.getCurrentPosition()){
        			mProgress.setProgress(0);
        			mProgressHandler.removeMessages(0);
        			chal_checkplay.setSelected(false);
        			isplay = false;
        		}
				mProgressHandler.sendEmptyMessageDelayed(0, 300);
			}
		}
	};

	MediaPlayer.OnErrorListener mOnError = new MediaPlayer.OnErrorListener() {
		@Override
		public boolean onError(MediaPlayer arg0, int arg1, int arg2) {
			String msg = "OnError occured. what=" + arg1 + ",extra = " + arg2;
			 new AlertDialog.Builder(AlbumMyrecAudio.this)
		     .setTitle("확인")
		     .setMessage("재생파일이 존재하지 않습니다.")
		     .setPositiveButton("확인", new DialogInterface.OnClickListener() {
		         public void onClick(DialogInterface dialog, int which) {
		         	dialog.dismiss();
		         }
		     })
		     .show();
			// Returning false lets MediaPlayer go on to call the completion listener after a
			// playback error, which resets the play button and seek bar.
			return false;
		}
	};

	/**
	 * Frees the pixel memory of bitmap drawables and detaches every drawable from its callback;
	 * null entries are skipped.
	 */
	private static void recycleBitmap(Drawable bitmap) {
        if(bitmap != null) {
            if(bitmap instanceof BitmapDrawable) {
            	Log.d("", "main player thumb recycle");
                ((BitmapDrawable)bitmap).getBitmap().recycle();
            }
            bitmap.setCallback(null);
        }
    }
}
