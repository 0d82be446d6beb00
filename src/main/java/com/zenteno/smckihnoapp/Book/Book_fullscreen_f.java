/*
 * Shows a cover image with a play overlay and sets the video path, chosen from a list by the index
 * in the launching Intent, only when that overlay is tapped. Each overlay tap loads the path
 * again, so the player re-prepares and onPrepared seeks to currenttime. The pause button stores
 * the position there and completion resets it to 0, which lets a pause followed by an overlay tap
 * resume where it stopped. Once prepared, a once-a-second Runnable copies the position into the
 * seek bar and time label; tapping the video slides the control bar, rotation shows or hides two
 * layout blocks, and onDestroy cancels the Runnable.
 */
package com.zenteno.smckihnoapp.Book;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.zenteno.smckihnoapp.R;

import java.util.ArrayList;

/**
 * Pagina pentru rularea filmelor
 */public class Book_fullscreen_f extends Activity {
	ImageButton rotation, pause1;
	ImageView iv, iv2;
	TextView h_time;
	VideoView vv1 = null;
	SeekBar seeb;
	Runnable onEverySecond;
	LinearLayout ll_l1, ll_l2, ctl_bg1;
	private int count;
	/**
	 * True while a tap on the video has hidden the control bar; each touch event flips it.
	 */
	boolean flag = false;
     /**
      * Path taken from the Intent in onCreate and handed to the player again on every overlay tap.
      */
     String   videoPath;
	/**
	 * Position in ms that onPrepared seeks to: where the last pause left off, 0 after the end.
	 */
	int currenttime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.book_full_video2);

		Intent adata = this.getIntent();
		 // A missing "array" extra gives null here and the get below throws; an out-of-range
		 // "position" throws IndexOutOfBoundsException.
		 ArrayList<String> appImagePaths = (ArrayList<String>) adata.getSerializableExtra("array");
		 Log.i("array", "value = " + appImagePaths);
		 int position = adata.getIntExtra("position", 0);
           
		videoPath = appImagePaths.get(position);

		vv1 = (VideoView) findViewById(R.id.videoView2);

		ctl_bg1 = (LinearLayout) findViewById(R.id.ctl_bg1);
		pause1 = (ImageButton) findViewById(R.id.pause1);
		h_time = (TextView) findViewById(R.id.h_time);
		seeb = (SeekBar) findViewById(R.id.seeb);

		iv = (ImageView) findViewById(R.id.fv_img);
		iv2 = (ImageView) findViewById(R.id.fv_img_p);

		// Cover and overlay images load only for non-null, non-empty URIs; otherwise the views
		// keep whatever the layout gave them.
		if (Book_main.appBGURI != null && !Book_main.appBGURI.equals("")) {
			Book_main.appImageLoader.DisplayImage(Book_main.appBGURI, iv);
		}
		if (Book_main.appBGURI2 != null && !Book_main.appBGURI2.equals("")) {
			Book_main.appImageLoader.DisplayImage(Book_main.appBGURI2, iv2);
		}

		iv2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// setVideoPath restarts preparation on every tap, and the control bar is made
				// visible again here because pausing hid it.
				vv1.setVideoPath(videoPath);
				pause1.setImageResource(R.drawable.ic_media_pause);
				iv2.setVisibility(View.GONE);
				ctl_bg1.setVisibility(View.VISIBLE);
				vv1.setVisibility(View.VISIBLE);
				vv1.start();

			}
		});
		vv1.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// Resetting here makes the next overlay tap start from the beginning rather than
				// from the last pause.
				currenttime = 0;
				iv2.setVisibility(View.VISIBLE);
			}
		});
		vv1.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			private int time;

			@Override
			public void onPrepared(MediaPlayer mp) {
				// Progress is in milliseconds, matching getCurrentPosition and seekTo, so values
				// pass between bar and player unchanged.
				seeb.setMax(vv1.getDuration());
				// Only this first tick is posted on the seek bar; the Runnable reposts itself on
				// the video view.
				seeb.postDelayed(onEverySecond, 1000);

				time = vv1.getDuration();

				final long ss = time / 1000 % 60;
				final long mm = time / (60 * 1000) % 60;
				final long hrs = time / (60 * 60 * 1000);
				String h = ss < 10 ? "0" + ss : ss + "";
				String m = mm < 10 ? "0" + mm : mm + "";
				String t = (hrs > 0) ? hrs + ":" + m + ":" + h : m + ":" + h;

				vv1.start();
				// This seek is what resumes a reloaded video at the paused position, or at 0 after
				// completion.
				vv1.seekTo(currenttime);
			}
		});

		// Updates the seek bar and the elapsed time once a second
		onEverySecond = new Runnable() {

			private int run;

			@SuppressWarnings("deprecation")
			@Override
			public void run() {
				if (seeb != null) {
					seeb.setProgress(vv1.getCurrentPosition());
					run = vv1.getCurrentPosition();

					// Turns milliseconds into clock text, e.g. 59999 ms gives ss 59 and mm 0,
					// shown as "00:59"; 3600000 ms gives hrs 1 and shows "1:00:00".
					final long ss = run / 1000 % 60;
					final long mm = run / (60 * 1000) % 60;
					final long hrs = run / (60 * 60 * 1000);
					String h = ss < 10 ? "0" + ss : ss + "";
					String m = mm < 10 ? "0" + mm : mm + "";
					String t = (hrs > 0) ? hrs + ":" + m + ":" + h : m + ":" + h;

					h_time.setText(t + "");
				}
				// The ticker reposts whether or not the video plays, so it runs until onDestroy
				// removes it.
				if (vv1.isPlaying()) {
					vv1.postDelayed(onEverySecond, 1000);
				} else {
					vv1.postDelayed(onEverySecond, 1000);
				}
			}
		};
		seeb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Dragging already seeks in onProgressChanged; this last seek on release happens
				// only while playing.
				int progress = seekBar.getProgress();
				if (vv1 != null && vv1.isPlaying()) {
					vv1.seekTo(progress);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// The ticker's own setProgress calls arrive with fromUser false, so only user
				// drags move the player.
				if (fromUser) {
					vv1.seekTo(progress);
				}
			}
		});
		vv1.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (flag == true) {
					Animation animation = AnimationUtils.loadAnimation(
							getApplicationContext(), R.anim.slide_up);
					ctl_bg1.setVisibility(View.VISIBLE);
					ctl_bg1.startAnimation(animation);
					flag = false;
				} else {
					Animation animation = AnimationUtils.loadAnimation(
							getApplicationContext(), R.anim.slide_down);
					ctl_bg1.startAnimation(animation);
					ctl_bg1.setVisibility(View.INVISIBLE);
					flag = true;
				}
				// Not consuming the event lets the VideoView handle the same touch as well.
				return false;
			}
		});

		pause1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (vv1.isPlaying()) {
					pause1.setImageResource(R.drawable.ic_media_play);
					// The position is saved before pausing so a later overlay tap, which reloads
					// the video, can seek back to it; the other branch resumes without reloading.
					currenttime = vv1.getCurrentPosition();
					vv1.pause();
					ctl_bg1.setVisibility(View.INVISIBLE);
					iv2.setVisibility(View.VISIBLE);
				} else {
					pause1.setImageResource(R.drawable.ic_media_pause);
					vv1.start();
				}
			}
		});

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Portrait shows both layout blocks and landscape sets them GONE, so they take no space in
		// the layout.
		ll_l1 = (LinearLayout) findViewById(R.id.ll_l1);
		ll_l2 = (LinearLayout) findViewById(R.id.ll_l2);

		if (newConfig.orientation == newConfig.ORIENTATION_PORTRAIT) {
			// The listener is created but never attached to a player
			new MediaPlayer.OnVideoSizeChangedListener() {

				@Override
				public void onVideoSizeChanged(MediaPlayer mp, int width,
						int height) {

					WindowManager.LayoutParams lb = new WindowManager.LayoutParams(WindowManager.LayoutParams.FILL_PARENT,
							WindowManager.LayoutParams.FILL_PARENT);

					vv1.setLayoutParams(lb);

				}
			};
			Log.d("@@@@@@@@@@@@@@3", 123123123 + "");

			ll_l1.setVisibility(View.VISIBLE);
			ll_l2.setVisibility(View.VISIBLE);

		} else if (newConfig.orientation == newConfig.ORIENTATION_LANDSCAPE) {
			// The listener is created but never attached to a player
			new MediaPlayer.OnVideoSizeChangedListener() {

				@Override
				public void onVideoSizeChanged(MediaPlayer mp, int width,
						int height) {

					WindowManager.LayoutParams lb = new WindowManager.LayoutParams(WindowManager.LayoutParams.FILL_PARENT,
							WindowManager.LayoutParams.FILL_PARENT);

					vv1.setLayoutParams(lb);

				}
			};

			Log.d("@@@@@@@@@@@@@@3", 123123123 + "");
			ll_l1.setVisibility(View.GONE);
			ll_l2.setVisibility(View.GONE);
		}

	}

	@Override
	protected void onDestroy() {
		// The ticker may be queued on either view, so both are cleared to stop it from reading the
		// player after destruction.
		if (seeb != null) {
			seeb.removeCallbacks(onEverySecond);
		}
		if (vv1 != null) {
			vv1.removeCallbacks(onEverySecond);
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		finish();
	}
}
