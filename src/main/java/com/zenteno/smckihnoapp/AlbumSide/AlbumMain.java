/*
 * Plays the app's songs through a CP3File player with a small on-screen control bar, and shows the
 * app's images in a staggered grid whose taps open videos, posters, lyrics or photo details.
 * onCreateView builds the seek-bar thumb and calls init, which loads songs from DbAdapter, drops
 * entries whose files are missing, opens the song at playSongIdx and then fills the grid. The play
 * button, the next button, notification buttons (delivered as broadcasts) and playback completion
 * go through songPlay and nextSongPlay, which share m_cpFile, songlist, playSongIdx and
 * velleNexCrrPos. While a song plays, a background thread posts a tick every 200 ms to
 * playerHandler, which updates the seek bar, the remaining time and the notification on the main
 * thread. onDestroy tears down the player, phone listener, receiver, notification and thumb
 * bitmaps.
 */
package com.zenteno.smckihnoapp.AlbumSide;

import VelleNex.app.CP3File;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.zenteno.smckihnoapp.R;
import com.zenteno.smckihnoapp.adapter.DbAdapter;
import com.zenteno.smckihnoapp.adapter.StaggeredAdapter;
import com.zenteno.smckihnoapp.data.AppArtistImageData;
import com.zenteno.smckihnoapp.data.RestoreSongData;
import com.zenteno.util.MainPlayerNotification;
import com.origamilabs.library.views.StaggeredGridView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class AlbumMain extends Fragment implements View.OnClickListener {

	ImageView mainBackImage;
	ImageView mainPlayerImg;
	FrameLayout mainPlayerPlayBtn;
	FrameLayout mainPlayerNextBtn;
	TextView mainPlayerTitle;
	TextView mainPlayerRemainTime;
	SeekBar mainPlayerSeekBar;
	/**
	 * Stays null when the database returns no songs, and is set back to null in onDestroy; the
	 * tick thread and seek listener check it before each use.
	 */
	CP3File m_cpFile;
	/**
	 * Loaded in setCP3Song and loaded again in each onResume, each time with missing-file entries
	 * removed, so playSongIdx always indexes this pruned list.
	 */
	ArrayList<RestoreSongData> songlist;
	BroadcastReceiver playerReceiver;
	MainPlayerNotification playerNoti;
	StateListDrawable thumbDrawable;

	private StaggeredGridView mSwitcher;
	StaggeredAdapter adapter;
	/**
	 * Request code whose OK result carrying the GoToMyRec extra switches the activity to fragment
	 * 1.
	 */
	final int SINGRESPONSE = 6580;

	/**
	 * Static handle to the live instance; onDestroy clears it only if it still points here, so a
	 * newer instance is not wiped.
	 */
	public static AlbumMain albumMainContext;
	/**
	 * Set true when a grid item is tapped and reset to false on create, view creation, resume and
	 * destroy.
	 */
	public static boolean movePhotoDetail;
	int displayW;
	/**
	 * Length of the open song in milliseconds; also the seek bar's maximum.
	 */
	int playSongDuration = 0;
	/**
	 * Resume position in seconds, saved on pause, user seek, incoming ring and closeCP3, and reset
	 * to 0 before moving to the next song.
	 */
	float velleNexCrrPos = 0;
	int playSongIdx = 0;
	/**
	 * Number of extra images placed at the front of imageData; photo-detail positions are offset
	 * by it.
	 */
	int thumbETCCount = 0;
	
	/**
	 * cp3id of the current song, used by onResume to find the song again after songlist is
	 * reloaded and pruned.
	 */
	String currentPosID = "";
	ArrayList<AppArtistImageData> imageData;
	
	TelephonyManager telephonyManage;
	PhoneStateListener phoneStateListener;
	public BroadcastReceiver screenoff=null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("", "AlbumMain onCreate");

		albumMainContext = this;
		AlbumMain.movePhotoDetail = false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i("", "AlbumMain onCreateView");

		View view = inflater.inflate(R.layout.album_main, container, false);

		mainPlayerSeekBar = (SeekBar) view.findViewById(R.id.main_player_seekbar);

		DisplayMetrics m_metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay()
				.getMetrics(m_metrics);
		int max_h = m_metrics.heightPixels;
		displayW = m_metrics.widthPixels;
		// Thumb side is a 45th of the screen height, raised to the next odd number when even: 1920
		// / 45 = 42, so 43 pixels.
		int sel_h = max_h / 45;
		if (sel_h % 2 == 0)
			sel_h += 1;

		thumbDrawable = new StateListDrawable();

		// Pressed and default states use the same resource scaled to sel_h; both scaled bitmaps
		// are recycled in onDestroy.
		BitmapDrawable thumbOffBd = ((BitmapDrawable) this.getResources()
				.getDrawable(
						R.drawable.kihno_smc_album_home_player_button03));
		Bitmap thumbOffImg = Bitmap.createScaledBitmap(
				thumbOffBd.getBitmap(), sel_h, sel_h, true);
		BitmapDrawable thumbOffBitmap = new BitmapDrawable(
				this.getResources(), thumbOffImg);

		BitmapDrawable thumbOnBd = ((BitmapDrawable) this.getResources()
				.getDrawable(
						R.drawable.kihno_smc_album_home_player_button03));
		Bitmap thumbOnImg = Bitmap.createScaledBitmap(
				thumbOnBd.getBitmap(), sel_h, sel_h, true);
		BitmapDrawable thumbOnBitmap = new BitmapDrawable(this.getResources(),
				thumbOnImg);

		thumbDrawable.addState((new int[] { android.R.attr.state_pressed }),
				thumbOnBitmap);
		// The empty state set matches every state, so it is added after the pressed state; a
		// StateListDrawable uses the first matching entry.
		thumbDrawable.addState((new int[] {}), thumbOffBitmap);
		mainPlayerSeekBar.setThumb(thumbDrawable);
		mainPlayerSeekBar.setThumbOffset(15);

		mainBackImage = (ImageView) view.findViewById(R.id.main_back_imageview);
		mainPlayerPlayBtn=(FrameLayout)view.findViewById(R.id.main_playrt_play_btn);
		mainPlayerNextBtn=(FrameLayout)view.findViewById(R.id.main_playrt_next_btn);
		
		mainPlayerImg = (ImageView) view.findViewById(R.id.main_player_btn1);
		mainPlayerTitle = (TextView) view.findViewById(R.id.main_player_title);
		mainPlayerRemainTime = (TextView) view.findViewById(R.id.main_player_time);
		
		mSwitcher = (StaggeredGridView) view.findViewById(R.id.staggeredGridView_khino);
		AlbumMain.movePhotoDetail = false;
		// init must run after every view above is assigned, because setCP3Song writes the title
		// and seek bar and setImageSide uses mSwitcher and mainBackImage.
		init();
		
		return view;
	}

	/**
	 * Toggles playback. The first call creates the notification and registers the
	 * notification-button receiver; after closeCP3 drops the notification, the next call makes a
	 * new one but keeps the existing receiver.
	 */
	private void songPlay() {
		if (playerNoti == null) {
			if (null == playerReceiver) {
				setReciver();
			}

			playerNoti = new MainPlayerNotification(getActivity());
			playerNoti.showNotification();
		}		
		if (!m_cpFile.IsPlay()) {
			Log.i("play", "play");
			// Playback resumes from the position saved at the last pause or seek; this is 0 after a
			// skip to the next song.
			m_cpFile.SetPosion_StreamManaged_CP3File(velleNexCrrPos);
			// If Play fails, a dialog is shown and the method returns before the icon or
			// notification changes, so the button still shows play.
			boolean playBool = m_cpFile.Play();
			if (!playBool) {
				AlertDialog dlg = new AlertDialog.Builder(getActivity()).setTitle(
						"Error").setMessage("Failed to play.")
						.setNegativeButton("Okay", null).show();
				return;
			}
			mainPlayerImg
			.setImageResource(R.drawable.main_player_pause_img);
			playerNoti.setPlayButtonImage(R.drawable.main_player_pause_img);
			playerNoti.setTitle(songlist.get(playSongIdx)
					.getTitle());
			
			currentPosID = songlist.get(playSongIdx).getCp3id();
			// Tick thread: each pass copies m_cpFile into a local, so the loop ends once the field
			// is nulled in onDestroy or the player stops reporting IsPlay. Each play start
			// launches a new thread.
			new Thread() {
				@Override
				public synchronized void run() {
					CP3File cpFile;
					while (null != (cpFile = m_cpFile) && cpFile.IsPlay()) {
						playerHandler.sendEmptyMessage(65536);
						try {
							Thread.sleep(200);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					Log.e("", "m_TrackBarSeeker end");
				}
			}.start();
		} else {
			Log.i("play", "pause");
			// The position is read before pausing so the next play resumes from the same spot.
			velleNexCrrPos = m_cpFile
					.GetPosion_StreamManaged_CP3File();
			m_cpFile.Pause_CP3File();
			mainPlayerImg
					.setImageResource(R.drawable.main_player_play_img);
			if (playerNoti != null) {
				playerNoti
						.setPlayButtonImage(R.drawable.main_player_play_img);
			}
		}
	}

	/**
	 * Wraps to the first song after the last, e.g. with 3 songs index 2 becomes 3 and then 0.
	 */
	private void nextSongPlay() {
		playSongIdx++;
		if (playSongIdx >= songlist.size()) {playSongIdx = 0;}
		mainPlayerTitle.setText(songlist.get(playSongIdx)
				.getTitle());
		
		currentPosID = songlist.get(playSongIdx).getCp3id();
		// The player is stopped, destroyed and re-initialised before opening the new file;
		// songPlay then starts it only if IsPlay reports false.
		m_cpFile.Stop();
		m_cpFile.DestroyCP3File();
		m_cpFile.InitialCP3File();
		m_cpFile.OpenFile(
				songlist.get(playSongIdx).getSongUri(), false);
		// The player length is in seconds and is scaled to milliseconds for the seek bar, e.g.
		// 245.3 s becomes 245300.
		playSongDuration = (int) (m_cpFile
				.GetPlayLength_StreamManaged_CP3File() * 1000);
		mainPlayerSeekBar.setMax(playSongDuration);
		showTime(0, playSongDuration / 1000);
		songPlay();
	}

	/**
	 * Both arguments are seconds and the text shows remaining time as total minus current: total
	 * 245 and current 30 give 215, shown as "03:35". Minutes are not capped, so 3725 s shows
	 * "62:05". The same string is returned for the notification, or "" if the time view is null.
	 */
	public String showTime(int current, int total) {
		String totalText = "";
		StringBuilder totalTimeString;

		// Only logs an out-of-range total; the value is used unchanged.
		if (total > 100 || total < 0) {
			Log.d("duration", "" + total);
		}
		total = total - current;

		totalTimeString = new StringBuilder();
		totalTimeString.append(String.format("%02d:%02d", total / 60,
				total % 60));
		totalText = totalTimeString.toString();
		try {
			mainPlayerRemainTime.setText(totalTimeString);
		} catch (NullPointerException e) {
			return "";
		}
		return totalText;
	}

	@Override
	public void onDestroy() {
		AlbumMain.movePhotoDetail = false;
		// The thumb's state-list children are the two bitmaps scaled in onCreateView.
		Drawable[] myDrawable = ((DrawableContainer.DrawableContainerState) thumbDrawable
				.getConstantState()).getChildren();
		for (Drawable aMyDrawable : myDrawable) {
			recycleBitmap(aMyDrawable);
		}
		// The handler is detached before the player is stopped and released. Nulling the field
		// also ends the tick thread, which rereads it on each pass.
		if (m_cpFile != null) {
			m_cpFile.SetHandler(null);
			m_cpFile.Stop();
			m_cpFile.Release();
			m_cpFile.DestroyCP3File();
			m_cpFile = null;
		}
		if (phoneStateListener!=null){ 
			if (telephonyManage!=null) {
				telephonyManage.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		    }
		}
			
		if (playerNoti != null) {
			Log.d("playerNoti", "close");
			playerNoti.closeNotification();
			playerNoti = null;
		} else {
			Log.d("playerNoti", "playerNoti is null");
		}
		// playerReceiver exists only if songPlay ran at least once in this instance.
		if (playerReceiver != null) {
			Log.d("", "unregisterReceiver : playerReceiver");
			getActivity().unregisterReceiver(playerReceiver);
		}
		if (adapter!=null) {
			adapter.imageLoaderClear();
			adapter.clear();
		}
		if (albumMainContext == this) {
			albumMainContext = null;
		}
		super.onDestroy();
		Log.i("", "AlbumMain onDestroy");
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.i("", "AlbumMain onStop");
	}

	/**
	 * Pauses the music and removes the notification before the fragment hands off to an external
	 * video player; the saved position lets songPlay resume later.
	 */
	public void closeCP3() {
		Log.i("", "AlbumMain closeCP3");
		if (m_cpFile != null) {
			velleNexCrrPos = m_cpFile
					.GetPosion_StreamManaged_CP3File();
			m_cpFile.Pause_CP3File();
			mainPlayerImg
					.setImageResource(R.drawable.main_player_play_img);
			if (playerNoti != null) {
				playerNoti
						.setPlayButtonImage(R.drawable.main_player_play_img);
			}
		}
		if (playerNoti != null) {
			playerNoti.closeNotification();
			playerNoti = null;
		}
		
	}
	
	@Override
	public void onPause() {
		super.onPause();
		Log.i("", "AlbumMain onPause");

		// The screen-off receiver is registered in onResume and removed here; nulling it lets the
		// next onResume register a new one.
		if (screenoff!=null) {
			getActivity().unregisterReceiver(screenoff);
			screenoff=null;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.i("", "AlbumMain onResume");
		AlbumMain.movePhotoDetail = false;
		
		if (screenoff==null) {
			screenoff = new BroadcastReceiver() {
				public static final String Screenoff = "android.intent.action.SCREEN_OFF";
	
				@Override
				public void onReceive(Context arg0, Intent intent) {
					
				    if(intent.getAction().equals(Screenoff)){
				    	Log.i("","Screenoff");
				    }
				} 
			};
			
			IntentFilter filter = new IntentFilter("android.intent.action.SCREEN_OFF");
			getActivity().registerReceiver(screenoff, filter);	
		}
		// APPID is fetched from the activity's loader only when not already set, before the song
		// query that depends on it.
		if (AlbumTabRootActivity.APPID == null)
			AlbumTabRootActivity.APPID = ((AlbumTabRootActivity) getActivity()).appLoader
					.getAppID();
		DbAdapter db = new DbAdapter(getActivity());
		db.open();
		db.begin();
		songlist = db.getSongData(AlbumTabRootActivity.APPID);
		db.close();
		
		// Matching runs before the file check and uses indices in the list as pruned so far. For
		// [A missing, B, C] with C current, A is removed, i goes back to 0 for B, and C matches at
		// 1, which is its index in the pruned list.
		for(int i=0;i<songlist.size();i++){
			if(currentPosID.equalsIgnoreCase(songlist.get(i).getCp3id())) playSongIdx = i;
			File file = new File(songlist.get(i).getSongUri());
			if((!file.exists())||(!songlist.get(i).getFileExists())){
				songlist.remove(i);
				i--;
			}
		}
		// Keeps the index in range when the list shrank or the current song was not found again.
		if (playSongIdx >= songlist.size()) {
			playSongIdx = 0;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == SINGRESPONSE) {
			if (resultCode == Activity.RESULT_OK) {
				Bundle bd = new Bundle();

				bd = data.getExtras();

				if (bd.getBoolean("GoToMyRec")) {
					((AlbumTabRootActivity) getActivity()).moveFragment(1);
				}
			}
		} else if (requestCode == AlbumTabRootActivity.allClose) {
			if (resultCode == Activity.RESULT_OK) {
				Log.i("", "AlbumMain onActivityResult");
			} else {
				Log.i("", "AlbumMain not ok");
			}
		}
	}

	private void setCP3Song() {
		DbAdapter db = new DbAdapter(getActivity());
		db.open();
		db.begin();
		songlist = db.getSongData(AlbumTabRootActivity.APPID);
		db.close();

		// With no songs, no player, phone listener or button listeners are created, so the play
		// and next buttons do nothing.
		if (null != songlist && songlist.size() > 0) {
			m_cpFile = new CP3File(getActivity());
			m_cpFile.SetHandler(playerHandler);
			telephonyManage = (TelephonyManager)getActivity().getSystemService(Context.TELEPHONY_SERVICE);
		    phoneStateListener = new PhoneStateListener() {
		    	@Override
				public void onCallStateChanged(int state, String incomingNumber) {
					// A ringing call saves the position and pauses, just like the pause branch of
					// songPlay; the listener is removed in onDestroy.
					if (state == TelephonyManager.CALL_STATE_RINGING) {
						velleNexCrrPos = m_cpFile
								.GetPosion_StreamManaged_CP3File();
						m_cpFile.Pause_CP3File();
						mainPlayerImg
								.setImageResource(R.drawable.main_player_play_img);
						if (playerNoti != null) {
							playerNoti
									.setPlayButtonImage(R.drawable.main_player_play_img);
						}
					}
					super.onCallStateChanged(state, incomingNumber);
				}
			};
			telephonyManage.listen( phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
			// Stepping i back after each removal makes the next pass check the element that moved
			// into slot i.
			for(int i=0;i<songlist.size();i++){
				File file = new File(songlist.get(i).getSongUri());
				if((!file.exists())||(!songlist.get(i).getFileExists())){
					songlist.remove(i);
					i--;
				}
			}
			// If every file is missing, the method returns after the phone listener is registered
			// but before any file is opened or button listeners are set.
			if (songlist.isEmpty()) return;

			m_cpFile.OpenFile(songlist.get(playSongIdx)
					.getSongUri(), false);
			currentPosID = songlist.get(playSongIdx).getCp3id();
			mainPlayerTitle.setText(songlist.get(playSongIdx).getTitle());
			playSongDuration = (int) (m_cpFile
					.GetPlayLength_StreamManaged_CP3File() * 1000);
			mainPlayerSeekBar.setMax(playSongDuration);

			mainPlayerSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
					if (null != m_cpFile && !m_cpFile.IsRecording()) {
						float currentPos = m_cpFile
								.GetPosion_StreamManaged_CP3File();
						// Integer division truncates to whole seconds, e.g. 61500 ms becomes 61.0.
						float seekPos = progress / 1000;

						// Jumps only when the bar is more than 5 s from the player. The 200 ms
						// ticks set progress to the real position and so never trigger a seek,
						// while a user drag farther away does.
						if (((currentPos - seekPos) > 5)
								|| ((m_cpFile.GetPosion_StreamManaged_CP3File() - seekPos) < -5)) {
							m_cpFile.SetPosion_StreamManaged_CP3File(seekPos);
							if (fromUser)
								velleNexCrrPos = seekPos;
						}

					}
				}
			});

			mainPlayerPlayBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					songPlay();
				}
			});
			mainPlayerNextBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Clears the resume position so nextSongPlay starts the new song from the
					// beginning.
					velleNexCrrPos = 0;
					mainPlayerSeekBar.setProgress(0);
					showTime(0, mainPlayerSeekBar.getMax() / 1000);
					nextSongPlay();
				}
			});
		}
	}

	private void setImageSide() {
		if (imageData != null)
			imageData.clear();
		// The grid list is replaced by the loader's thumbnails, with the extra images inserted at
		// index 0, so positions below thumbETCCount are extras.
		imageData = ((AlbumTabRootActivity) getActivity()).appLoader
				.getAppThumbImage();
		Log.i("", "imageData size : " + imageData.size());
		ArrayList<AppArtistImageData> etcImage = ((AlbumTabRootActivity) getActivity()).appLoader
				.getAppThumbImageETC();
		thumbETCCount = etcImage.size();
		imageData.addAll(0, etcImage);
		String bgColor = ((AlbumTabRootActivity) getActivity()).appLoader
				.getAppColor();
		String mainBgColor=((AlbumTabRootActivity) getActivity()).appLoader.getAppMainBGColor();
		// A non-empty main background colour wins over the app colour; both are hex strings stored
		// without the leading '#'.
		if(null!=mainBgColor&&!mainBgColor.equals(""))
		{
			mainBackImage.setBackgroundColor(Color.parseColor("#"+mainBgColor));
		}
		else if (null != bgColor)
			mainBackImage.setBackgroundColor(Color.parseColor("#" + bgColor));
		
		if (null != imageData && imageData.size() > 0) {
			final int gapMargin = getResources().getDimensionPixelSize(
					R.dimen.item_margin);
			mSwitcher.setItemMargin(gapMargin); // set the GridView margin
			int colNum = ((AlbumTabRootActivity) getActivity()).appLoader
					.getAppMainColNum();
			mSwitcher.setColumnCount(colNum);
			mSwitcher.setSelector(getResources().getDrawable(
					R.drawable.main_image_selector));
			adapter = new StaggeredAdapter(getActivity(),
					R.id.imageView1, imageData);
			DisplayMetrics displayMetrics = getResources()
					.getDisplayMetrics();
			int deviceWidth = displayMetrics.widthPixels;
			// Column width leaves room for the gaps between columns, e.g. width 1080, margin 8 and
			// 3 columns give (1080 - 16) / 3 = 354.
			int scaleWidth =  (deviceWidth - gapMargin * (colNum - 1))/colNum;
			adapter.setViewScaleWidth(scaleWidth);
			mSwitcher.setAdapter(adapter);
	        adapter.notifyDataSetChanged();
			mSwitcher.setOnItemClickListener(new StaggeredGridView.OnItemClickListener()
			{
                @Override
                public void onItemClick(StaggeredGridView parent, View view, int position, long id) 
                {
                	Log.i("","position : "+position);
                	Log.i("","thumbETCCount : "+thumbETCCount);
                	AlbumMain.movePhotoDetail = true;
                	// 7: YouTube link
                	if(imageData.get(position).imageType == 7)
        			{
                		// Music is paused before switching to the external app; if no app can
                		// handle the link, a toast is shown instead.
                		closeCP3();
                		try {
                			Intent intent = new Intent(Intent.ACTION_VIEW,
                					Uri.parse("vnd.youtube:" + imageData.get(position).youtubeLink));
                			startActivityForResult(intent,AlbumTabRootActivity.MOVE);
                		} catch (ActivityNotFoundException ex) {
                			Toast toast = Toast.makeText(getActivity(), "Plase install Youtube app to see this video", Toast.LENGTH_LONG);
                			toast.show();
                		}
        			}
                	// 31: video file
                	else if(imageData.get(position).imageType == 31)
        			{
                		closeCP3();
                		try {
                			Log.d("",""+imageData.get(position).youtubeLink+"|"+AlbumTabRootActivity.cardTAGID);
                			
	                		Intent intent = new Intent();
	                		intent.setAction(android.content.Intent.ACTION_VIEW);
	                		Uri uri = Uri.parse(imageData.get(position).youtubeLink);
	                		Log.d("uri", uri.toString());
	                		intent.setDataAndType(uri, "video/mp4");
					
	                		startActivityForResult(intent,AlbumTabRootActivity.MOVE);
                		} catch (ActivityNotFoundException ex) {
                			Toast toast = Toast.makeText(getActivity(), "No app found to play this video", Toast.LENGTH_LONG);
                			toast.show();
                			
                		}
        			}
                	// 6: poster
                	else if(imageData.get(position).imageType == 6)
        			{
        				// Posters and lyrics receive the raw grid position; only the photo-detail
        				// branch subtracts thumbETCCount.
        				Intent intent = new Intent(getActivity(), AlbumPoster.class);
        				intent.putExtra("num", position);
        				intent.putExtra("poster", true);
        				intent.putExtra("APPID",AlbumTabRootActivity.APPID);
        				startActivityForResult(intent, AlbumTabRootActivity.allClose);
        			}
                	// 21: lyrics
                	else if(imageData.get(position).imageType == 21)
        			{
        				Intent intent = new Intent(getActivity(), AlbumGasa.class);
        				intent.putExtra("num", position);
        				intent.putExtra("poster", true);
        				intent.putExtra("APPID",AlbumTabRootActivity.APPID);
        				startActivityForResult(intent, AlbumTabRootActivity.allClose);
        			}
					else
                	{
                		Intent intent = new Intent(getActivity(), PhotoDetail.class);
    					// Offsets past the extra images, e.g. with 2 extras, position 5 is sent as
    					// 3.
    					intent.putExtra("num", position - thumbETCCount);
    					intent.putExtra("APPID",AlbumTabRootActivity.APPID);
						startActivityForResult(intent, AlbumTabRootActivity.allClose);
                	}
                }
            });
		}
	}

	@Override
	public void onClick(View v) {
	}

	public void init() {
		this.setCP3Song();
		this.setImageSide();
	}

	/**
	 * Listens for "mainPlayer" broadcasts whose notibtn extra, defaulting to 0, tells play from
	 * next. The next path matches the on-screen next button and also resets the notification's
	 * progress.
	 */
	private void setReciver() {
		playerReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals("mainPlayer")) {
					int btnid = intent.getIntExtra("notibtn", 0);
					Log.d("playerReceiver", "click");
					if (btnid == MainPlayerNotification.PLAY) {
						songPlay();

					} else if (btnid == MainPlayerNotification.NEXT) {
						velleNexCrrPos = 0;
						mainPlayerSeekBar.setProgress(0);
						String playTime = showTime(0, mainPlayerSeekBar
								.getMax() / 1000);
						if (playerNoti != null) {
							playerNoti.setProgessState(playTime,
									playSongDuration, 0);
						}
						nextSongPlay();
					}

				}
			}
		};

		IntentFilter filter = new IntentFilter();
		filter.addAction("mainPlayer");
		this.getActivity().registerReceiver(playerReceiver, filter);

	}

	/**
	 * Play ticks, playback completion and the phone listener's updates all touch views, so the
	 * tick and completion messages go through this handler.
	 */
	playerInnerHandler playerHandler = new playerInnerHandler(this);

	/**
	 * Holds the fragment only through a weak reference, so queued messages do not keep it alive.
	 */
	static class playerInnerHandler extends Handler {
		WeakReference<AlbumMain> weakRefPH;

		playerInnerHandler(AlbumMain _main) {
			weakRefPH = new WeakReference<AlbumMain>(_main);
		}

		@Override
		public void handleMessage(Message msg) {
			AlbumMain _mainPlayer = weakRefPH.get();
			switch (msg.what) {
			// periodic tick from the play thread: update progress and remaining time
			case 65536:
				if (_mainPlayer.m_cpFile == null)
					Log.e("", "handleMessage m_cpFile is null");
				else {
					int currentTime = (int) (_mainPlayer.m_cpFile
							.GetPosion_StreamManaged_CP3File() * 1000);
					_mainPlayer.mainPlayerSeekBar.setProgress(currentTime);
					String playTime = _mainPlayer.showTime(
							currentTime / 1000,
							_mainPlayer.mainPlayerSeekBar.getMax() / 1000);
					if(_mainPlayer.playerNoti!=null){
						_mainPlayer.playerNoti.setProgessState(playTime, _mainPlayer.playSongDuration, currentTime);
					}
				}
				break;
			// move on to the next song
			case CP3File.MSG_PLAYBACK_COMPLETED:
				_mainPlayer.velleNexCrrPos = 0;
				_mainPlayer.mainPlayerSeekBar.setProgress(0);
				_mainPlayer.showTime(0, _mainPlayer.mainPlayerSeekBar
						.getMax() / 1000);
				_mainPlayer.nextSongPlay();
				break;
			}
		}
	};

	/**
	 * Bitmaps of BitmapDrawables are recycled and state-list containers are skipped;
	 * setCallback(null) detaches the drawable from any view that still refers to it.
	 */
	private static void recycleBitmap(Drawable drawable) {
		if (null != drawable) {
			if (drawable instanceof StateListDrawable) {
				// do nothing. it will be handled in parents
			} else if (drawable instanceof BitmapDrawable) {
				Log.d("", "main player thumb recycle");
				BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
				Bitmap bitmap = bitmapDrawable.getBitmap();
				if (null != bitmap) {
					bitmap.recycle();
				}
			}
			drawable.setCallback(null);
		}
	}
}
