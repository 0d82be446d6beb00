/*
 * Plays back one saved recording, either as video on a SurfaceView or as audio only, and lets the
 * user rename it, upload it to YouTube or share it. onCreate registers the activity as the surface
 * callback and wires the views in init; surfaceCreated then reads the MySongData record from the
 * intent, prepares the MediaPlayer on that surface and sizes the seek bar to the duration. The
 * play button starts the player and VideoInnerHandler, which moves the seek bar every 300 ms while
 * isplay is true. Title editing is shared by onClick, the Enter key listener and the back-key
 * callback through the isKeyEvent flag, and a confirmed title is written to DbAdapter under the
 * record's recid. surfaceDestroyed and onDestroy release the player.
 */
package com.zenteno.smckihnoapp.AlbumSide;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.StateListDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zenteno.android.youtube.client.OAuthConfig;
import com.zenteno.smckihnoapp.AlbumSide3.mid_YouTubeUpLoadDiaLog;
import com.zenteno.smckihnoapp.R;
import com.zenteno.smckihnoapp.adapter.DbAdapter;
import com.zenteno.smckihnoapp.data.MySongData;
import com.zenteno.util.BackKeyEditText;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;

public class AlbumMyrec extends Activity implements View.OnClickListener,SurfaceHolder.Callback
{
	/**
	 * Database adapter kept in a field only by DelFile; the other database writes open their own
	 * local adapter.
	 */
	DbAdapter db;
	ImageButton backBtn;
	ImageButton modify;
	TextView date;
	TextView title;
	ImageView AudioBG;
	BackKeyEditText titleEdit;
	Button namechange;
	Button namefinish;
	
	FrameLayout application_1;
	FrameLayout application_2;
	
	/**
	 * Null until surfaceCreated prepares it, and null again after a failed prepare or a release,
	 * so the play button checks it first.
	 */
	MediaPlayer player=null;
	ImageButton videoPlay;
	
	
	
	/**
	 * True while playback was started from the play button; the progress handler keeps ticking
	 * only while it is set, and completion, pause, back and the end-of-track check clear it.
	 */
	boolean isplay=false;
	/**
	 * True while the title edit field is open; the title button sets it, and Enter, the back key
	 * or a second tap clear it.
	 */
	boolean isKeyEvent = false;  

	private SurfaceView mPreview;
	private SurfaceHolder mHolder;
	private FrameLayout rl;
	/**
	 * Size of the video frame, read in surfaceCreated once layout is done and used by the
	 * video-size listener to fit the picture.
	 */
	int videoParentWidth;
	int videoParentHeight;
	
	OAuthConfig cOauthConfig;
	
	  // Global variable //
	  public static String mp3path;
	
	/**
	 * Recording record unparceled in surfaceCreated; it supplies the recid, file path, title,
	 * date, type and upload flag that the rest of the activity uses.
	 */
	MySongData data;

	Animation animationFadeIn;
	Animation animationFadeOut;
	
	/**
	 * Message what 0 is the only message used, as the progress tick.
	 */
	VideoInnerHandler mProgressHandler = new VideoInnerHandler(this);  
	/**
	 * Kept as a field so onDestroy can reach its bitmaps and recycle them.
	 */
	StateListDrawable thumbDrawable;
	private View.OnKeyListener mCompleteKeyListener = new View.OnKeyListener() {

		public boolean onKey(View v, int key_code, KeyEvent evt) {
			// Other keys return false so the edit field handles them as usual.
			if (evt.getKeyCode() != KeyEvent.KEYCODE_ENTER) {
				return false;
			}

			// Enter arrives as a down and an up event; isKeyEvent is cleared below on the first
			// one, so only one confirm dialog opens.
			if(isKeyEvent)
			{
		    	new AlertDialog.Builder(AlbumMyrec.this)
				.setTitle("Notice")
	       		.setMessage("Do you want to modify the title?")
				.setPositiveButton("Okay",new DialogInterface.OnClickListener() {  
				public void onClick(DialogInterface dialog, int whichButton) 
				{
					title.setText(titleEdit.getText().toString());	
					title.setVisibility(View.VISIBLE);
					modify.setSelected(false);
					
					
					titleEdit.setVisibility(View.GONE);
					DbAdapter adapter = new DbAdapter(AlbumMyrec.this);
					adapter.open();
					adapter.begin();
					// Saves the edited text to the database row of this recording's recid.
					adapter.modifiTitle(data.getRecid(),titleEdit.getText().toString());
					adapter.close();
					dialog.dismiss();
				} 
				})
				.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {  
				public void onClick(DialogInterface dialog, int whichButton) 
				{ 
				  	title.setVisibility(View.VISIBLE);
				  	modify.setSelected(false);
				  	titleEdit.setVisibility(View.GONE);
				  	dialog.dismiss();
				} 
				})
				.show();

			}
			// The keyboard is hidden and focus cleared whether or not a dialog was shown;
			// returning true consumes Enter so no newline goes into the title.
			isKeyEvent=false;
			InputMethodManager imm  =   (InputMethodManager)getSystemService ( Context.INPUT_METHOD_SERVICE );
			imm.hideSoftInputFromWindow ( v.getWindowToken ( ),  0 );
			titleEdit.clearFocus();
			
			return true;
		}
	};
	
	
	SeekBar.OnSeekBarChangeListener mOnSeek = new SeekBar.OnSeekBarChangeListener() {

		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// setProgress from the progress handler also calls this method; seeking only on user
			// moves keeps those ticks from seeking the player. Progress is in milliseconds because
			// the maximum is the duration.
			if(fromUser)
			{
				player.seekTo(progress);	
			}
		}

		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		public void onStopTrackingTouch(SeekBar seekBar) {
		}
	};

	SeekBar mProgress;
	MediaPlayer.OnCompletionListener onCom = new MediaPlayer.OnCompletionListener() {

		// Stops the ticks, rewinds the bar and fades the play button back in, so a later tap
		// starts again from the beginning.
		public void onCompletion(MediaPlayer mp) { 
			videoPlay.setSelected(false);
			mProgressHandler.removeMessages(0);
			mProgress.setProgress(0);
			videoPlay.startAnimation(animationFadeIn);
			isplay=false;
			
		}
	};

	MediaPlayer.OnErrorListener mOnError = new MediaPlayer.OnErrorListener() {

		// When the player reports an error, returning false lets it go on to call the completion
		// listener, which resets the controls.
		public boolean onError(MediaPlayer mp, int what, int extra) {
			String state = "OnError occured. what=" + what + ",extra = " + extra;

			new AlertDialog.Builder(AlbumMyrec.this)
			.setTitle("Notice")
			.setMessage("The file does not exist.")
			.setPositiveButton("Okay",new DialogInterface.OnClickListener() {  
				public void onClick(DialogInterface dialog, int whichButton) 
				{
					dialog.dismiss();
				} 
			})
			.show();
			return false;
		}
	};	
	private MediaPlayer.OnVideoSizeChangedListener onVideoSizeChangedListener = new MediaPlayer.OnVideoSizeChangedListener()
	{
		// Fits the surface inside the frame while keeping the video's aspect ratio, then centers
		// it.
		public void onVideoSizeChanged(MediaPlayer mediaplayer, int videosizewidth, int videosizeheight)
		{
			Log.i("", "width  :" + videosizewidth);
			Log.i("", "height  :" + videosizeheight);
			Log.i("", "videoParentWidth  :" + videoParentWidth);
			Log.i("", "videoParentHeight  :" + videoParentHeight);
			// no video track (e.g. audio only) or size not known yet
			if (videosizewidth == 0 || videosizeheight == 0)
			{
				return;
			}
			FrameLayout.LayoutParams p = null;
			
			if (videosizewidth >= videosizeheight)
			{
				// Width the video needs at full frame height. Frame 1080x720 with video 1920x1080:
				// 720*1920/1080 = 1280 > 1080, so width fills and height becomes 1080*720/1280 =
				// 607.
				int currentH = videoParentHeight*videosizewidth/videosizeheight;
				if (currentH > videoParentWidth)
				{
					int currentW = videoParentWidth*videoParentHeight/currentH;
					p = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, currentW);
					Log.i("", "currentW : -1" + "  currentH : " + currentW);
				}
				else
				{
					p = new FrameLayout.LayoutParams(currentH, FrameLayout.LayoutParams.MATCH_PARENT);
					Log.i("", "currentW : " + currentH + "  currentH : -1");
				}
			}
			else if (videosizewidth < videosizeheight)
			{
				// Height the video needs at full frame width. Frame 1080x720 with video 720x1280:
				// 1080*1280/720 = 1920 > 720, so height fills and width becomes 1080*720/1920 =
				// 405.
				int currentW = videoParentWidth*videosizeheight/videosizewidth;
				if (currentW > videoParentHeight)
				{
					int currentH = videoParentWidth*videoParentHeight/currentW;
					p = new FrameLayout.LayoutParams(currentH, FrameLayout.LayoutParams.MATCH_PARENT);
					Log.i("", "currentW : " + currentH + "  currentH : -1");
				}
				else
				{
					p = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, currentW);
					Log.i("", "currentW : -1" + "  currentH : " + currentW);
				}
			}
			// The second test is the negation of the first, so one of the branches has always set
			// p by this line.
			p.gravity = Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL;
			mPreview.setLayoutParams(p);
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Log.i("", "AlbumMyrec onCreate");
		// Keeps the screen from dimming while the recording plays.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.album_myrec);
		mPreview = (SurfaceView) findViewById(R.id.movie_view_id);
		mHolder = mPreview.getHolder();
        // Player setup waits for surfaceCreated, because the player needs this surface as its
        // display.
        mHolder.addCallback(this);
        // Surface type that older platform versions needed for video output; newer versions set it
        // on their own.
        mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		
		init();
		
	}

	public void init()
	{	
		titleEdit = (BackKeyEditText)findViewById(R.id.title_edittext);
		modify= (ImageButton) findViewById(R.id.title_btn);
		titleEdit.setOnKeyListener(mCompleteKeyListener);
		// Back key while editing closes the editor and drops the edited text without asking.
		BackKeyEditText.BackKeyFunc b = new BackKeyEditText.BackKeyFunc()
		{
			
			public void backKeyOn()
			{
			  	title.setVisibility(View.VISIBLE);
			  	modify.setSelected(false);
			  	titleEdit.setVisibility(View.GONE);
			  	isKeyEvent=false;
			  	InputMethodManager imm  =   (InputMethodManager)getSystemService ( Context.INPUT_METHOD_SERVICE );
				imm.hideSoftInputFromWindow ( titleEdit.getWindowToken ( ),  0 );
				titleEdit.clearFocus ( );
			}
		};
		titleEdit.setBackEvent(b);
		modify.setOnClickListener(this);
		AudioBG = 	(ImageView) findViewById(R.id.album_myrec_back_image);
		backBtn = (ImageButton)findViewById(R.id.video_back);
		
		application_1 = (FrameLayout) findViewById(R.id.application_1);
		application_2 = (FrameLayout) findViewById(R.id.application_2);
		videoPlay = (ImageButton) findViewById(R.id.bplay);

		rl  = (FrameLayout)findViewById(R.id.video_layout_id);
		
		title =  (TextView) findViewById(R.id.title);
		date =  (TextView) findViewById(R.id.date);
		mProgress = (SeekBar)findViewById(R.id.mProgress);
		mProgress.setOnSeekBarChangeListener(mOnSeek);
		
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		// Thumb size is one thirtieth of the screen height, made odd: 1920 gives 64, then 65; 1280
		// gives 42, then 43.
		int padding = (metrics.heightPixels/30);
		padding = padding%2==0?padding+1:padding;
		/* seekbar thumb */
		thumbDrawable = new StateListDrawable();
		
		// Each state gets its own scaled bitmap, and both are recycled in onDestroy.
		Bitmap d1 = Bitmap.createScaledBitmap(((BitmapDrawable)getResources().getDrawable(R.drawable.kihno_smc_albumplayer_btm_btn01)).getBitmap(), padding, padding, true);
		BitmapDrawable br = new BitmapDrawable(getResources(), d1);
		

		Bitmap d2 = Bitmap.createScaledBitmap(((BitmapDrawable)getResources().getDrawable(R.drawable.kihno_smc_albumplayer_btm_btn01)).getBitmap(), padding, padding, true);
		BitmapDrawable bd = new BitmapDrawable(getResources(), d2);
		// The pressed state is added first because a StateListDrawable uses the first match, and
		// the empty state set matches every state.
		thumbDrawable.addState(new int[]{android.R.attr.state_pressed}, br);
		thumbDrawable.addState(new int[]{}, bd);
		mProgress.setThumb(thumbDrawable);
		
		backBtn.setOnClickListener(this);
		application_1.setOnClickListener(this);
		application_2.setOnClickListener(this);
		videoPlay.setOnClickListener(this);

		// Visibility changes only when an animation ends, so the button stays visible through the
		// fade-out and shows only after the fade-in.
		animationFadeIn = AnimationUtils.loadAnimation(this,
				R.anim.fadein);
		animationFadeIn.setAnimationListener(new Animation.AnimationListener() {
			
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				videoPlay.setVisibility(View.VISIBLE);
				
			}
		});

		animationFadeOut = AnimationUtils.loadAnimation(this,
				R.anim.fadeout);
		animationFadeOut.setAnimationListener(new Animation.AnimationListener() {
			
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				videoPlay.setVisibility(View.INVISIBLE);
				
			}
		});
		
		// A tap on the video area toggles the play button; returning false leaves the touch free
		// for other handling.
		rl.setOnTouchListener(new View.OnTouchListener()
		{
			
			public boolean onTouch(View v, MotionEvent event) {
				if(videoPlay.getVisibility() ==View.VISIBLE)
				{
					videoPlay.startAnimation(animationFadeOut);
				}
				else
				{
					videoPlay.startAnimation(animationFadeIn);
				}
				return false;
			}
		});
		
		
		
	}

	

	/**
	 * With upload true, opens the upload dialog with the file URI, the shown title, the token
	 * config and the cp3 ID; with false it does nothing.
	 */
	public void setOauthConfig(OAuthConfig mConfig,boolean upload) {
		if(upload)
		{
			cOauthConfig =null;
			cOauthConfig = mConfig;
			
			new mid_YouTubeUpLoadDiaLog(this,data.getSongUri(),title.getText().toString(),cOauthConfig,data.getCp3ID()).show();
			
		
		}
		
	}
	/**
	 * Marks this recid as uploaded in the database; a result of 0 is taken as success and copied
	 * into data, so the next upload tap shows the already-uploaded notice.
	 */
	public int setUploadComplete()
	{
		DbAdapter adapter = new DbAdapter(AlbumMyrec.this);
		adapter.open();
		adapter.begin();
		int result = adapter.setYoutbeUpload(data.getRecid());
		adapter.close();
		if (result == 0)
			data.setYoutubeUploaded("true");
		return result;
		
	}
	


	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.title_btn:
			// The first tap opens the editor filled with the current title; the keyboard request
			// is posted so it runs after focus has moved to the field. The break skips the cleanup
			// below, which runs only for the second tap.
			if (!isKeyEvent)
			{
				isKeyEvent=true;
				title.setVisibility(View.GONE);
				modify.setSelected(true);
				titleEdit.setText(title.getText().toString());
				titleEdit.setVisibility(View.VISIBLE);
				titleEdit.requestFocus ( );
				titleEdit.post(new Runnable()
				{
					public void run()
					{
						InputMethodManager keyboard = (InputMethodManager)
						getSystemService(Context.INPUT_METHOD_SERVICE); 
						keyboard.showSoftInput(titleEdit,InputMethodManager.SHOW_IMPLICIT); 
					}
				});
				break;
			}
			else if (isKeyEvent) 
			{
				// The second tap asks to confirm the same way the Enter key does.
				new AlertDialog.Builder(this)
				.setTitle("Notice")
				.setMessage("Do you want to modify the title?")
				.setPositiveButton("Okay",new DialogInterface.OnClickListener() {  
				public void onClick(DialogInterface dialog, int whichButton) 
				{
					title.setText(titleEdit.getText().toString());
					modify.setSelected(false);
					title.setVisibility(View.VISIBLE);
					titleEdit.setVisibility(View.GONE);
					DbAdapter adapter = new DbAdapter(AlbumMyrec.this);
					adapter.open();
					adapter.begin();
					adapter.modifiTitle(data.getRecid(),titleEdit.getText().toString());
					adapter.close();
					dialog.dismiss();
				} 
				})
				.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {  
				public void onClick(DialogInterface dialog, int whichButton) 
				{
					title.setVisibility(View.VISIBLE);
					modify.setSelected(false);
					titleEdit.setVisibility(View.GONE);
					dialog.dismiss();
				} 
				})
				.show();
			}
			isKeyEvent=false;
			InputMethodManager imm  =   (InputMethodManager)getSystemService ( Context.INPUT_METHOD_SERVICE );
			imm.hideSoftInputFromWindow ( v.getWindowToken ( ),  0 );
			titleEdit.clearFocus ( );
			
			
			break;
		case R.id.application_1:
			{
				// The notice appears only when the record is already marked uploaded. Otherwise
				// the tap signs in and opens the upload dialog.
				if(data.getyoutubeUploaded()!=null && data.getyoutubeUploaded().equals("true"))
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle("Notice");
					builder.setMessage("already uploaded.");
					builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,int which) {
								dialog.dismiss();
							}
					});
					builder.create().show();
				
				}
				else
				{
					// Sign-in: an upload token of the phone's Google account
					AccountManager am = AccountManager.get(this);
					// Uses the first Google account on the device; with no account the tap does
					// nothing. getAuthToken may show a sign-in or permission prompt, then the
					// callback wraps the token in OAuthConfig and opens the upload dialog.
					Account[] accounts = am.getAccountsByType("com.google");
					if (accounts.length > 0)
						am.getAuthToken(accounts[0], "oauth2:https://www.googleapis.com/auth/youtube.upload", null, this, new AccountManagerCallback<Bundle>() {
							public void run(AccountManagerFuture<Bundle> future) {
								try {
									setOauthConfig(new OAuthConfig(future.getResult().getString(AccountManager.KEY_AUTHTOKEN)), true);
								} catch (Exception e) {
									e.printStackTrace();
									new AlertDialog.Builder(AlbumMyrec.this)
									.setTitle("Notice")
									.setMessage("Sign-in failed.")
									.setPositiveButton("Okay", null)
									.show();
								}
							}
						}, null);
				}

			}
			break;
			case R.id.application_2:
				// Hands the recording file to another app.
				PutEmail();
			break;
		case R.id.video_back:
			isplay=false;
			finish();
			break;
		case R.id.bplay:
			// No player while the surface is missing or after a failed prepare.
			if(player==null)
				break;
			if(!isplay)
			{
								
					player.start();
					videoPlay.setSelected(true);
					// Starts the 300 ms progress ticks.
					mProgressHandler.sendEmptyMessage(0);
					videoPlay.startAnimation(animationFadeOut);
					isplay = true;
			}
			else
			{
					// Pending ticks are not removed here; the next tick finds isplay false and
					// stops scheduling.
					player.pause();
					videoPlay.setSelected(false);
					isplay=false;
			}
			break;
		}
	}	
	/**
	 * Copies the file in 1024-byte chunks until read returns -1; the finally block closes both
	 * streams.
	 */
	public void copyFile(String srcpath, String copypath)
	{
		FileInputStream fis = null;  
		FileOutputStream fos = null;
		try
		{     
			fis = new FileInputStream(srcpath);  
		    fos = new FileOutputStream(copypath);  
		    
		    byte[] readData = new byte[1024];  
		    
		    while (true) 
		    {         
		    	int i_Read = fis.read(readData);          
		    	if (i_Read == -1)             
		    		break;          
		    	fos.write(readData, 0, i_Read);  
		    }
		}
	    catch (IOException e)
	    {  
	    	if(fis!= null)
	    	{
	    		try {
					fis.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
	    	}
	    	if(fos!=null)
	    	{
	    		try {
					fos.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
	    	}
		} 
	    finally 
	    {           
	    	if (fis!=null)  {try {fis.close();} catch(IOException e1){e1.printStackTrace();}}
	    	if (fos!=null) {try {fos.close();} catch(IOException e1){e1.printStackTrace();}}
	    }
	}
	
	/**
	 * Deletes the recording file at the stored path, then its database record by recid within a
	 * transaction that is committed.
	 */
	public void DelFile()
	{
       
		
    	String paths = data.getSongUri().toString();
    	File f = new File(paths);
    	f.delete();
    	db = new DbAdapter(AlbumMyrec.this);
    	db.open();
    	db.begin();
    	db.delMySongRecord(data.getRecid());
    	db.commit();
    	db.close();
	}
	public void PutEmail()
	{
		Intent intent01 = new Intent(Intent.ACTION_SEND);
		intent01.setType("video/mp4");
		intent01.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" +data.getSongUri().toString()));

		try
		{
			startActivity(Intent.createChooser(intent01,"Choose app"));
		}
		catch (ActivityNotFoundException ex)
		{
			ex.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.i("", "AlbumMyrec onResume");
		
	}
	@Override
	protected void onPause() {
		// Clears isplay so the progress ticks stop, and pauses the player; an
		// IllegalStateException from a player in a bad state is logged.
		super.onPause();
		Log.i("", "AlbumMyrec onPause");
		
		if(player!=null)
		{
			isplay=false;
			try
			{
				if(player.isPlaying())
				{
					player.pause();
				}
			} 
			catch (IllegalStateException e)
			{
				e.printStackTrace();
			}
			
		}
		
				
	}

	@Override
	protected void onDestroy() 
	{
			super.onDestroy();
		Log.i("", "AlbumMyrec onDestroy");
			isplay = false;
			
	
			// Drops any pending tick before the player goes away.
			mProgressHandler.removeMessages(0);
		
		
		
		if(player!=null)
		{
    		player.stop();
    		player.release();
    		player=null;
		}
				
		
		// The children of the thumb drawable are the two scaled BitmapDrawables made in init.
		Drawable[] ds = ((DrawableContainer.DrawableContainerState)thumbDrawable.getConstantState()).getChildren();
		for (Drawable d : ds)
			recycleBitmap(d);
	}
	
	/**
	 * Recycles a BitmapDrawable's bitmap and unhooks the drawable's callback; null drawables are
	 * skipped.
	 */
	private static void recycleBitmap(Drawable d)
	{
		if (d != null)
		{
			if (d instanceof BitmapDrawable)
			{
				Log.d("", "main player thumb recycle");
				Bitmap b = ((BitmapDrawable)d).getBitmap();
				if (b != null)
					b.recycle();
			}
			d.setCallback(null);
		}
	}

///////////////////////////////////////////////////////////////////////////////////////////////////


	
	public void surfaceCreated(SurfaceHolder holder)
	{
		// Runs each time the surface is created; the frame size is read here because layout is
		// complete by this point.
		Bundle bun = getIntent().getExtras();
		videoParentWidth = rl.getWidth();
		videoParentHeight = rl.getHeight();
		if (bun != null)
		{
			// The record comes from the intent extra under the key "challange".
			data = bun.getParcelable("challange");
			title.setText(data.getTitle());
			date.setText(data.getRecDate());
			player = new MediaPlayer();
			player.setOnVideoSizeChangedListener(onVideoSizeChangedListener);
			player.setOnErrorListener(mOnError);
			boolean prepared = false;
			try
			{
				player.setDataSource(data.getSongUri());
				player.setDisplay(holder);
				// prepare is synchronous, so the duration is known as soon as it returns.
				player.prepare();
				prepared = true;
			}
			catch (IllegalArgumentException e)
			{
				e.printStackTrace();
			}
			catch (IllegalStateException e)
			{
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			player.setOnCompletionListener(onCom);
			// Setting the maximum to the duration in milliseconds lets seek bar values go straight
			// into seekTo. On failure the error dialog shows, the player is released and the bar
			// is emptied.
			if (prepared)
				mProgress.setMax(player.getDuration());
			else {
				mOnError.onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
				player.release();
				player = null;
				mProgress.setMax(0);
			}
			
		}
		
		// Records that are not mp4 hide the video frame; playback still goes through the player.
		if(!data.getType().equals("mp4"))
			rl.setVisibility(View.GONE);
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder surfaceholder, int i, int j, int k)
	{
	}
	

	public void surfaceDestroyed(SurfaceHolder surfaceholder)
	{
		// Releasing here matches surfaceCreated, which builds a new player when the surface comes
		// back.
		if (player != null)
		{
			player.release();
			player = null;
		}
		
	}
	
	/**
	 * Holds only a weak reference, so pending messages do not keep the activity alive.
	 */
	static class VideoInnerHandler extends Handler
	{
		WeakReference<AlbumMyrec> weakRefPH;

		VideoInnerHandler(AlbumMyrec ph)
		{
			weakRefPH = new WeakReference<AlbumMyrec>(ph);
		}

		@Override
		public void handleMessage(Message msg)
		{
			AlbumMyrec ph = weakRefPH.get();
			
			// Each tick copies the position into the bar and schedules the next in 300 ms. Within
			// 100 ms of the end it resets: duration 60000 and position 59950 give 60050 >= 60000,
			// so the bar rewinds and isplay clears, and the tick scheduled below then stops.
			if (ph.isplay)  
			{
				ph.mProgress.setProgress( ph.player.getCurrentPosition() );  

				if (ph.player.getDuration() <= ( ph.player.getCurrentPosition() + 100 ) )
				{
					ph.mProgress.setProgress( 0 );  
					ph.mProgressHandler.removeMessages( 0 );
					ph.videoPlay.setSelected(false);   
					ph.isplay =false;  
				}  
				ph.mProgressHandler.sendEmptyMessageDelayed( 0, 300 );
			}
		}
	};

}
