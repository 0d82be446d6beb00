/*
 * Shows the installed contents as a swipeable album pager and plays each content's songs through
 * CP3File, with a bottom player bar and a notification; when the database holds no installed
 * content it shows a practice pager instead and hides the player. onCreate reads the content list
 * from DbAdapter, and setMainArtistPager orders it, builds the pager and calls setCP3Song, which
 * loads one song list per content and opens the current song. Selecting a page posts a delayed
 * message to loadingHandler, which calls setNextAlbum to load that album. While a song plays, a
 * polling thread sends position updates to playerHandler every 200 ms, and playback completion
 * calls nextSongPlay, which walks through the songs and then the albums. appPos, playSongIdx and
 * velleNexCrrPos are shared by the pager callbacks, the player, the notification receiver and
 * deletion, and songAllList must stay index-aligned with dataList.
 */
package com.zenteno.smckihnoapp;

import VelleNex.app.CP3File;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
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
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.ViewPager.OnPageChangeListener;

import com.zenteno.smckihnoapp.Async.AppDeleteAsync;
import com.zenteno.smckihnoapp.Async.CheckEventAsync;
import com.zenteno.smckihnoapp.adapter.AlbumImagePagerAdapter;
import com.zenteno.smckihnoapp.adapter.DbAdapter;
import com.zenteno.smckihnoapp.adapter.PracticePagerAdapter;
import com.zenteno.smckihnoapp.data.AdData;
import com.zenteno.smckihnoapp.data.AppInformationData;
import com.zenteno.smckihnoapp.data.RestoreSongData;
import com.zenteno.util.AlbumPlayList;
import com.zenteno.util.ImageDownloader;
import com.zenteno.util.MainPlayerNotification;
import com.zenteno.util.SlideScroller;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.UUID;

public class KihnoMainActivity extends FragmentActivity implements OnClickListener{
	/**
	 * Installed contents in display order; pager positions, appPos and songAllList indexes all
	 * refer to this order, which is reordered by dragging and shortened by deletion.
	 */
	ArrayList<AppInformationData> dataList;
	/**
	 * Ad entries the ad pager reads at each page position for the image and link URLs.
	 */
	ArrayList<AdData> adList;

	ViewPager mPager;
	AlbumImagePagerAdapter mainPager;
	ImageButton kihnoFacebook, kihnoWeb;
	TextView artistName, artistInfo, artistSongTitle;
	ScrollView artistInfoScroll;
	ImageButton infoBtn;
	LinearLayout artistPagerLayout, infoPagerLayout;// 1앨범에 아티스트 정보와, 메뉴에 정보를 표시한후 오른쪽 스크롤시 나오는 어플리케이션 리스트 를 위해서 레이아웃을 분리함.
	LinearLayout kihnoPlayerLayout;
	LinearLayout linear_type_tab;
	RelativeLayout photoBack;
	TextView mainPlayerBottomTitle, mainPlayerBottomRemainTime;
	ImageButton mainBottomPlay, mainBottomNext;
	SeekBar mainPlayerBottomSeekBar;
	ViewPager practicePager, adPager;
	PracticePagerAdapter practicePagerAdapter;
	ImageButton appDelBtn, adXBtn;
	SlideScroller addLayout;
	/**
	 * Page indicator buttons for the practice pager; setMainInfoPager selects the slot matching
	 * the current page.
	 */
	ImageButton[] indi;
	ProgressDialog imageDownloadDialog;
	/**
	 * Main-thread handler that runs the ad rotation runnable and the delayed ad slide opening.
	 */
	private Handler handler = new Handler();


	int adCount = 0;
	AppPagerAdapterClass pagerAdapter;// 광고 처리
	public boolean isMenuShow = false;// 메뉴 활성화 처리
	int adPosition = 0;// 광고 넘기기를 위한 처리
	/**
	 * Advances the ad pager every 10 seconds and reposts itself, so it loops until the ad close
	 * button or onDestroy removes it. With adCount 3 the positions go 1, 2, 3 and then wrap to 0.
	 */
	private Runnable runnable = new Runnable() {

		@Override
		public void run() {

			if (adPosition >= adCount) {
				adPosition = 0;
			} else {
				adPosition++;
			}
			adPager.setCurrentItem(adPosition, true);

			handler.postDelayed(runnable, 10000);
		}
	};

	/**
	 * Set in onCreate; half of it pads each side of mPager so the neighbouring album images show
	 * beside the centred one.
	 */
	int pageMargin;
	ImageButton leftBtn, rightBtn;


	////////////////////////////////////////////////////////////////////////////
	//player
	int playSongDuration = 0;
	/**
	 * Playback position in CP3File's own unit (the seek bar holds it times 1000). It is saved on
	 * pause, user seek or an incoming call, songPlay seeks to it before playing, and it is reset
	 * to 0 on each track or album change.
	 */
	float velleNexCrrPos=0;
	/**
	 * Created by setCP3Song and set to null by clrearCP3 and onDestroy; the progress thread stops
	 * polling once it is null.
	 */
	CP3File m_cpFile;
	MainPlayerNotification playerNoti;
	/**
	 * Index of the current song inside songAllList.get(appPos).
	 */
	int playSongIdx=0;
	StateListDrawable thumbDrawable;
	TelephonyManager telephonyManage;
	PhoneStateListener phoneStateListener;
	/**
	 * Cp3 id of the song last opened or played.
	 */
	String currentPosID;
	/**
	 * One song list per dataList entry, in the same order, after songs whose file is missing or
	 * flagged as absent in the database have been removed.
	 */
	ArrayList<ArrayList<RestoreSongData>> songAllList;
	/**
	 * Current content index; set by page selection, by nextSongPlay and setNextAlbum, and re-read
	 * after a deletion.
	 */
	int appPos;
	/**
	 * True while an album change is pending; setNextAlbum clears it only after loading an album
	 * that has songs.
	 */
	boolean songLoading=false;
	/**
	 * Index into the '|'-separated name, title and info fields of "K_" contents, read from the
	 * preference key appID + "_language".
	 */
	int select_language = 0;

	/**
	 * Receives position updates from the polling thread and the playback-completed message from
	 * CP3File.
	 */
	KihnoMainInnerHandler playerHandler = new KihnoMainInnerHandler(this);
	/**
	 * Static and holding only a weak reference, so queued messages do not keep a strong reference
	 * to the activity.
	 */
	static class KihnoMainInnerHandler extends Handler {
		WeakReference<KihnoMainActivity> weakRefPH;
		KihnoMainInnerHandler(KihnoMainActivity activity) {
			weakRefPH = new WeakReference<KihnoMainActivity>(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			KihnoMainActivity activity =weakRefPH.get();
			switch(msg.what){
				case 65536:// 재생 위치 갱신
					if(activity.m_cpFile==null){
						Log.e("", "handleMessage m_cpFile is null");
						break;
					}
					// Converts the player position to the seek bar's millisecond scale; for
					// example, 12.5 becomes 12500.
					int cpf_position = (int) (activity.m_cpFile.GetPosion_StreamManaged_CP3File() * 1000);
					
					activity.mainPlayerBottomSeekBar.setProgress(cpf_position);
					
					// Both values are whole seconds; showTime formats the elapsed one, so 125000
					// ms of progress shows as 02:05.
					int time = activity.mainPlayerBottomSeekBar.getMax() / 1000;
					int time2 = cpf_position / 1000;
					String remainTimeStr = activity.showTime(time2, time);

					if (activity.playerNoti != null)
						activity.playerNoti.setProgessState(remainTimeStr, activity.playSongDuration, cpf_position);
					break;

				case CP3File.MSG_PLAYBACK_COMPLETED:
					// Resets the saved position and the bar before advancing, so the next song
					// starts from 0.
					activity.velleNexCrrPos = 0;
					activity.mainPlayerBottomSeekBar.setProgress(0);
					activity.showTime( 0, activity.mainPlayerBottomSeekBar.getMax() / 1000);
					activity.nextSongPlay();
					break;
			}
		}
	};

	/**
	 * Debounces page changes: onPageSelected removes any pending message 0 and posts a new one 300
	 * ms later, so rapid swipes load only the album of the last page reached.
	 */
	LoadingInnerHandler loadingHandler = new LoadingInnerHandler(this);
	static class LoadingInnerHandler extends Handler {
		WeakReference<KihnoMainActivity> weakRefPH;
		LoadingInnerHandler(KihnoMainActivity activity) {
			weakRefPH = new WeakReference<KihnoMainActivity>(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			KihnoMainActivity activity =(KihnoMainActivity)weakRefPH.get();
			if(msg.what == 0){
				activity.songLoading=true;
				Bundle bld = msg.getData();
				// Despite the key name, this holds the pager position that onPageSelected stored,
				// and setNextAlbum treats it as an index.
				int appID = bld.getInt("appID");
				activity.setNextAlbum(appID);
			}
		}
	};

	/**
	 * Runs the delayed one-page steps scheduled while an image is dragged over a neighbour; each
	 * drag callback clears pending steps first.
	 */
	PagerHandler pagerHandler = new PagerHandler(this);

	static class PagerHandler extends Handler {
		WeakReference<KihnoMainActivity> weakRefPH;
		PagerHandler(KihnoMainActivity activity) {
			weakRefPH = new WeakReference<KihnoMainActivity>(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			KihnoMainActivity activity =(KihnoMainActivity)weakRefPH.get();
			switch(msg.what){
				case 0:// 이동   - 즉 그전에서 다음으로 이동
					activity.mPager.setCurrentItem(activity.mPager.getCurrentItem()+1);
					break;
				case 1:// 되돌리기 - 즉 다음에서 - 그전으로 이동
					activity.mPager.setCurrentItem(activity.mPager.getCurrentItem()-1);
					break;
			}
		}
	};
	////////////////////////////////////////////////////////////////////////////

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		setContentView(R.layout.khino_main_layout);
		try {
			// Loads the AsyncTask class here on the main thread, before appDel or getEvent create
			// any task; failures are only logged.
			Class.forName("android.os.AsyncTask");
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
			Log.e("", "::::::::::::::::::::::::::::::::::::::::::::::::::::::::"+e.getMessage());
		}
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int width = dm.widthPixels;
		int height = dm.heightPixels;

		// With a width of 1080 this gives 540 + 154 = 694, which pads each side of the pager by
		// 347.
		pageMargin = (width / 2) + (width / 7);

		// Thumb size in pixels, forced to an odd number; a height of 1920 gives 42, which becomes
		// 43.
		int h = height / 45;

		if (h % 2 == 0) {
			h += 1;
		}
		// Both thumb states use the same image scaled to h by h; onDestroy recycles these bitmaps
		// through the drawable's constant state.
		thumbDrawable = new StateListDrawable();

		Drawable seekDrawable = getResources().getDrawable(R.drawable.kihno_smc_album_home_player_button03);
		Bitmap temp = ((BitmapDrawable) seekDrawable).getBitmap();
		Bitmap bitmap = Bitmap.createScaledBitmap(temp, h, h, true);
		BitmapDrawable pressed = new BitmapDrawable(getResources(), bitmap);

		// Scales the resource a second time so the normal state gets its own bitmap object.
		temp = ((BitmapDrawable) getResources().getDrawable(R.drawable.kihno_smc_album_home_player_button03)).getBitmap();
		bitmap = Bitmap.createScaledBitmap(temp, h, h, true);
		BitmapDrawable normal = new BitmapDrawable(getResources(), bitmap);

		thumbDrawable.addState(new int[] { android.R.attr.state_pressed }, pressed);
		// The empty state set matches every state, and StateListDrawable takes the first match, so
		// it has to be added after the pressed state.
		thumbDrawable.addState(new int[] {}, normal);
		////////////////////////////////////////////////////////////////////////////////////

		infoBtn = (ImageButton) findViewById(R.id.khino_oneinfo_btn);
		infoBtn.setOnClickListener(this);
		artistPagerLayout = (LinearLayout) findViewById(R.id.artist_layout);
		infoPagerLayout = (LinearLayout) findViewById(R.id.app_info_layout);

		leftBtn = (ImageButton) findViewById(R.id.main_pager_left_btn);
		leftBtn.setOnClickListener(this);
		// Hidden at start because the pager opens on page 0.
		leftBtn.setVisibility(View.INVISIBLE);


		rightBtn = (ImageButton) findViewById(R.id.main_pager_right_btn);
		rightBtn.setOnClickListener(this);

		appDelBtn = (ImageButton) findViewById(R.id.main_album_delete);
		appDelBtn.setOnClickListener(this);

		artistName = (TextView) findViewById(R.id.main_artist_name);
		artistSongTitle = (TextView) findViewById(R.id.main_artist_title);
		artistInfo = (TextView) findViewById(R.id.main_artist_info);
		mPager = (ViewPager) findViewById(R.id.main_photo_detail_pager);
		practicePager = (ViewPager) findViewById(R.id.main_info_pager);

		artistInfoScroll = (ScrollView) findViewById(R.id.main_artist_info_scrollView);
		kihnoFacebook = (ImageButton) findViewById(R.id.main_kihno_facebook);
		kihnoWeb = (ImageButton) findViewById(R.id.main_kihno_web);
		// Slots 0 to 3 are filled below and used by the practice pager's indicator logic.
		indi = new ImageButton[5];

		indi[0] = (ImageButton) findViewById(R.id.imageButton3);
		indi[1] = (ImageButton) findViewById(R.id.imageButton4);
		indi[2] = (ImageButton) findViewById(R.id.imageButton5);
		indi[3] = (ImageButton) findViewById(R.id.imageButton6);

		addLayout = (SlideScroller) findViewById(R.id.ad_slide);
		adPager = (ViewPager) findViewById(R.id.main_ad_pager);
		adXBtn = (ImageButton) findViewById(R.id.ad_x_btn);


		kihnoPlayerLayout = (LinearLayout) findViewById(R.id.kihno_main_player_layout);
		mainBottomPlay = (ImageButton) findViewById(R.id.main_btm_play);
		mainBottomNext = (ImageButton) findViewById(R.id.main_btm_next);
		mainPlayerBottomSeekBar = (SeekBar) findViewById(R.id.main_player_btm_seekbar);
		mainPlayerBottomTitle = (TextView) findViewById(R.id.main_player_btm_title);
		mainPlayerBottomRemainTime = (TextView) findViewById(R.id.main_player_btm_time);

		mainPlayerBottomSeekBar.setThumb(thumbDrawable);
		mainPlayerBottomSeekBar.setThumbOffset(15);

		// Reads the installed contents once, and the result decides which of the two pagers is
		// built.
		DbAdapter db = new DbAdapter(this);
		db.open();
		db.begin();
		dataList = db.getInstalledAppInfo();
		db.close();


		// A null or empty list leads to the practice pager with the player hidden; otherwise the
		// album pager and player are set up.
		if (dataList != null && dataList.size() > 0) {// 새로다운받을필요가없음.
			setMainArtistPager();// 아티스트 정보 리스트 이미지 넣기 - db
		} else {
			setMainInfoPager();
		}

		kihnoFacebook.setOnClickListener(this);
		kihnoWeb.setOnClickListener(this);
		adXBtn.setOnClickListener(this);
	}
	/**
	 * Formats cMsec as whole seconds into mm:ss, shows it in the time view and returns it; 75
	 * gives 01:15. tMsec is only logged when it is above 100 or negative. If the view is missing,
	 * the NullPointerException is caught and an empty string is returned.
	 */
	public String showTime( int cMsec, int tMsec) {

		if (tMsec > 100 || tMsec < 0) {
			Log.d( "duration", tMsec + "");
		}
		CharSequence remain_time = String.format("%02d:%02d", (cMsec / 60), (cMsec % 60));

		try {
			mainPlayerBottomRemainTime.setText(remain_time);
			
			return remain_time.toString();
		} catch (NullPointerException e) {
			
			return "";
		}
	}

	/**
	 * Rebuilds songAllList for every content, creates a new CP3File wired to playerHandler, starts
	 * listening for calls, drops songs without files, and opens song playSongIdx of album appPos.
	 * appPos must be a valid index into dataList. The player controls are wired only when that
	 * album still has songs.
	 */
	private void setCP3Song(String appNum) {

		if(songAllList==null){
			songAllList = new ArrayList<ArrayList<RestoreSongData>>();
		}
		songAllList.clear();

		/////////////////////////////////
		DbAdapter db = new DbAdapter(this);
		db.open();
		db.begin();
		// Querying in dataList order keeps songAllList.get(appPos) matched to
		// dataList.get(appPos).
		for(int i=0;i<dataList.size();i++){// 순서가 고정이 아니기 때문에.
			ArrayList<RestoreSongData> list = db.getSongData(dataList.get(i).appID);
			songAllList.add(list);
		}
		
		db.close();
		//////////////////////////////
		
		m_cpFile = new CP3File( this );
		m_cpFile.SetHandler(playerHandler);
		telephonyManage = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

		// A ringing call saves the position and pauses, so the next play resumes where the call
		// interrupted.
		phoneStateListener = new PhoneStateListener() {
			public void onCallStateChanged(int state, String incomingNumber) {
				if (state == TelephonyManager.CALL_STATE_RINGING) {
					velleNexCrrPos = m_cpFile.GetPosion_StreamManaged_CP3File();
					m_cpFile.Pause_CP3File();
					mainBottomPlay.setSelected(false);
					if (playerNoti != null) {
						playerNoti.setPlayButtonImage(R.drawable.main_player_play_img);
					}
				}
				super.onCallStateChanged(state, incomingNumber);
			}
		};

		telephonyManage.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
		// After a removal, j is decremented so the element that shifted into slot j is also
		// checked; in [a, b, c] with b missing, c is checked next at index 1.
		for(int i=0;i<songAllList.size();i++){// 일단 리스트에서 파일이 없는것들을 지워준다.
			for(int j=0;j<songAllList.get(i).size();j++){
				boolean fileOn=false;// 파일이 있는지 체크
				File file = new File(songAllList.get(i).get(j).getSongUri());
				fileOn = file.exists();
				if(fileOn && songAllList.get(i).get(j).getFileExists()){// db와 함께
					
				}else{
					songAllList.get(i).remove(j);
					j--;
				}
			}
		}
		// get(appPos) needs appPos to be within songAllList; an empty album leaves the bar and
		// buttons without new listeners.
		if(songAllList.get(appPos)!=null && songAllList.get(appPos).size()>0){
			m_cpFile.OpenFile(songAllList.get(appPos).get(playSongIdx).getSongUri(), false);
			currentPosID = songAllList.get(appPos).get(playSongIdx).getCp3id();
			mainPlayerBottomTitle.setText(songAllList.get(appPos).get(playSongIdx).getTitle());
			// The length is converted to milliseconds so it matches the progress that
			// playerHandler sets.
			playSongDuration = (int) (m_cpFile.GetPlayLength_StreamManaged_CP3File() * 1000);
			mainPlayerBottomSeekBar.setMax(playSongDuration);

			mainPlayerBottomSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
				@Override
				public void onStopTrackingTouch(SeekBar arg0) {
				}

				@Override
				public void onStartTrackingTouch(SeekBar arg0) {
				}

				@Override
				public void onProgressChanged(SeekBar arg0, int progress, boolean fromUser) {
					// This fires for the handler's setProgress calls as well as for user drags. It
					// seeks only when the bar and the player differ by more than 5 seconds, so the
					// 200 ms updates never seek. progress / 1000 is integer division: 12800
					// becomes 12, a gap of 0.8 that is ignored, while a drag to 60000 seeks to 60.
					if (m_cpFile != null)
						if (!m_cpFile.IsRecording()) {
							float cp3PlayPos = m_cpFile.GetPosion_StreamManaged_CP3File();
							float progressToTime = progress/1000;

							if (cp3PlayPos-progressToTime > 5 || m_cpFile.GetPosion_StreamManaged_CP3File()-progressToTime < -5) {
								m_cpFile.SetPosion_StreamManaged_CP3File(progressToTime);
								// Only user moves update the resume position; handler-driven
								// changes never reach here with a large gap.
								if (fromUser)
									velleNexCrrPos = progressToTime;
							}
						}
				}
			});

			mainBottomPlay.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					songPlay();
				}
			});


			mainBottomNext.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Resets the position and display before advancing, so nextSongPlay's songPlay
					// starts the next song from 0.
					velleNexCrrPos = 0;
					mainPlayerBottomSeekBar.setProgress(0);
					showTime( 0, mainPlayerBottomSeekBar.getMax() / 1000);
					nextSongPlay();
				}
			});


		}
	}

	/**
	 * Toggles playback. The first call registers the notification receiver and shows the
	 * notification. If the player is playing, it saves the position and pauses; otherwise it seeks
	 * to velleNexCrrPos, plays and starts a thread that polls the position.
	 */
	private void songPlay(){

		if(playerNoti==null){
			if(playerReceiver==null)
				setReciver();

			playerNoti = new MainPlayerNotification(this, MainPlayerNotification.KIHNOMAIN);
			playerNoti.showNotification();
		}

		if (!m_cpFile.IsPlay()) {
			Log.i("play", "play");
			// An empty album plays nothing, although the notification has already been shown
			// above.
			if (songAllList.get(appPos).size() == 0) {
				return;
			}
			// Resumes from the position saved on the last pause or seek, or from 0 after a track change.
			m_cpFile.SetPosion_StreamManaged_CP3File(velleNexCrrPos);
			if (m_cpFile.Play() == true) {
				mainBottomPlay.setSelected(true);
				playerNoti.setPlayButtonImage(R.drawable.main_player_pause_img);
				playerNoti.setTitle(songAllList.get(appPos).get(playSongIdx).getTitle());
				currentPosID = songAllList.get(appPos).get(playSongIdx).getCp3id();
				// Polls every 200 ms for as long as the player reports playing, then exits. The
				// field is re-read on each pass, so nulling m_cpFile also ends the loop. Each
				// resume starts a new thread.
				new Thread() {
					@Override
					public synchronized void run() {
						CP3File cpFile;
						while ((cpFile = m_cpFile) != null && cpFile.IsPlay() == true) {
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
				// Play returned false, so the button and notification stay in the paused state.
				new AlertDialog.Builder(this).setTitle("Error").setMessage("Failed to play.").setNegativeButton("Okay", null).show();
			}
		} else {
			Log.i("play", "pause");

			// The position is read before pausing so that the next songPlay resumes from it.
			velleNexCrrPos = m_cpFile.GetPosion_StreamManaged_CP3File();
			m_cpFile.Pause_CP3File();
			mainBottomPlay.setSelected(false);

			if (playerNoti != null)
				playerNoti.setPlayButtonImage(R.drawable.main_player_play_img);
		}
	}

	/**
	 * Moves to the next song, wrapping to the next album and then back to the first. With album
	 * sizes [3, 2], appPos 0 and index 2, the index becomes 3, which is at least 3, so it becomes
	 * index 0 of album 1. Within an album, the same CP3File is reopened on the new song and
	 * songPlay starts it.
	 */
	private void nextSongPlay(){
		songLoading =true;
		playSongIdx++;
		if (playSongIdx >= songAllList.get(appPos).size()) {// 현재 앨범의 곡이 다돌았습니다.!
			playSongIdx = 0;
			appPos++;
			if(appPos>=songAllList.size()){// 앨범을 다돌았습니다.!
				appPos =0;
			}
			// With the pager already on the target page, onPageSelected will not fire, so the
			// album is loaded directly; otherwise moving the pager loads it through
			// loadingHandler.
			if (mPager.getCurrentItem() == appPos) {
				setNextAlbum(appPos);
			} else {
				mPager.setCurrentItem(appPos,true);
			}
		} else {
			mainPlayerBottomTitle.setText(songAllList.get(appPos).get(playSongIdx).getTitle());
			currentPosID = songAllList.get(appPos).get(playSongIdx).getCp3id();
			//////////////////////////////////////////////////
			//////////////////////////////////////////////////
			m_cpFile.Stop();//스톱을해야지 포지션이 0 to 이 영향을
			m_cpFile.DestroyCP3File();
			m_cpFile.InitialCP3File();
			m_cpFile.OpenFile(songAllList.get(appPos).get(playSongIdx).getSongUri(), false);
			//////////////////////////////////////////////////
			playSongDuration = (int) (m_cpFile.GetPlayLength_StreamManaged_CP3File() * 1000);
			mainPlayerBottomSeekBar.setMax(playSongDuration);
			showTime( 0, playSongDuration / 1000);
			songPlay();
		}
	}
	/**
	 * Takes a pager position and loads that album's first song into the existing CP3File. Playback
	 * resumes only if the old song was playing or the play button was selected. An album without
	 * songs leaves the player and songLoading unchanged.
	 */
	private void setNextAlbum(int appPos) {


		playSongIdx = 0;
		velleNexCrrPos = 0;
		this.appPos = appPos;
		if(songAllList.get(this.appPos)!=null && songAllList.get(this.appPos).size()>0){
			mainPlayerBottomTitle.setText(songAllList.get(this.appPos).get(playSongIdx).getTitle());
			currentPosID = songAllList.get(this.appPos).get(playSongIdx).getCp3id();
			boolean playMode=false;


			if (m_cpFile != null) {
				playMode =  m_cpFile.IsPlay();
				//////////////////////////////////////////////////
				m_cpFile.Stop();//스톱을해야지 포지션이 0 to 이 영향을
				m_cpFile.DestroyCP3File();
				m_cpFile.InitialCP3File();
				m_cpFile.OpenFile(songAllList.get(this.appPos).get(playSongIdx).getSongUri(), false);
				//////////////////////////////////////////////////
			} 
			// A selected play button also counts as playing.
			if(mainBottomPlay.isSelected()){
				playMode = true;
			}
			playSongDuration = (int) (m_cpFile.GetPlayLength_StreamManaged_CP3File() * 1000);

			mainPlayerBottomSeekBar.setMax(playSongDuration);
			mainPlayerBottomSeekBar.setProgress(0);
			// Cleared here so that songPlay reselects the button only when Play succeeds.
			mainBottomPlay.setSelected(false);
			if(playerNoti!=null){
				playerNoti.setPlayButtonImage(R.drawable.main_player_play_img);
			}
			showTime( 0, playSongDuration / 1000);
			if(playMode==true){
				songPlay();
			}
			songLoading = false;
		}

	}

	/**
	 * Registered lazily by songPlay and unregistered by clrearCP3 and onDestroy.
	 */
	BroadcastReceiver playerReceiver;

	/**
	 * Notification buttons broadcast the "mainPlayer" action with the "notibtn" extra: PLAY
	 * toggles play and NEXT skips to the next song.
	 */
	private void setReciver() {

		playerReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals("mainPlayer")) {

					// A missing extra reads as 0.
					int clickId = intent.getIntExtra("notibtn", 0);
					Log.d("playerReceiver", "click");
					if (clickId == MainPlayerNotification.PLAY) {
						songPlay();
					}else if(clickId == MainPlayerNotification.NEXT){
						velleNexCrrPos = 0;
						mainPlayerBottomSeekBar.setProgress(0);
						// Resets the notification's progress right away, before nextSongPlay loads
						// the next song.
						String timeFormat = showTime( 0, mainPlayerBottomSeekBar.getMax() / 1000);
						if(playerNoti!=null){
							playerNoti.setProgessState(timeFormat, playSongDuration, 0);
						}
						nextSongPlay();
					}
				}
			}// end onReceive

		};

		IntentFilter filter = new IntentFilter();
		filter.addAction("mainPlayer");
		registerReceiver(playerReceiver, filter);
	}

	@Override
	protected void onPause() {
		// Playback is not paused here; it keeps running and stays controllable from the
		// notification.
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	/**
	 * Fully tears down the player: it resets the UI and indices, destroys CP3File, stops listening
	 * for calls, closes the notification and unregisters the receiver. setCP3Song must run again
	 * before songPlay can be used. Reordering and deletion both call this first.
	 */
	public void clrearCP3(){
		Log.i("", "kihnoMain clrearCP3");
		mainBottomPlay.setSelected(false);
		playSongIdx = 0;
		velleNexCrrPos = 0;
		mainPlayerBottomSeekBar.setProgress(0);
		mainPlayerBottomTitle.setText("");
		mainPlayerBottomRemainTime.setText("");

		if(m_cpFile!=null){
			// The handler is detached first so no completion message arrives while the player is
			// being torn down.
			m_cpFile.SetHandler(null);// 비지터블 클래스간 참조 문제
			m_cpFile.Stop();
			m_cpFile.Release();
			m_cpFile.DestroyCP3File();
			m_cpFile =null;
		}

		if (phoneStateListener != null && telephonyManage != null) {
			telephonyManage.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		}

		if (playerNoti != null) {
			Log.d("playerNoti", "close");
			playerNoti.closeNotification();
			playerNoti = null;
		}else{
			Log.d("playerNoti", "playerNoti is null");
		}

		if (playerReceiver != null) {
			Log.d("", "unregisterReceiver : playerReceiver");
			unregisterReceiver(playerReceiver);
			playerReceiver = null;
		}
		
	}
	/**
	 * Pauses and closes only the notification, keeping CP3File and the receiver. The next songPlay
	 * shows a new notification and resumes from the saved position without registering the
	 * receiver again.
	 */
	public void closeCP3(){
		Log.i("", "AlbumMain closeCP3");
		
		if(m_cpFile!=null){
			velleNexCrrPos = m_cpFile.GetPosion_StreamManaged_CP3File();
			m_cpFile.Pause_CP3File();
			mainBottomPlay.setSelected(false);
			if (playerNoti != null)
				playerNoti.setPlayButtonImage(R.drawable.main_player_play_img);

		}
		if (playerNoti != null) {
			playerNoti.closeNotification();
			playerNoti = null;
		}

	}
	@Override
	protected void onDestroy() {
		// Repeats clrearCP3's teardown and also clears the album pager, the ad rotation, pending
		// album loads and the seek thumb bitmaps.
		if (mainPager != null)
			mainPager.clearItem();


		if(handler!=null){
			handler.removeCallbacks(runnable);
		}
		loadingHandler.removeMessages(0);

		// The constant state's children are the two scaled BitmapDrawables added to thumbDrawable
		// in onCreate.
		Drawable[] drawables = ((DrawableContainer.DrawableContainerState)thumbDrawable.getConstantState()).getChildren();
		for(Drawable d : drawables) {
			recycleBitmap(d);
		}

		if(m_cpFile!=null){
			m_cpFile.SetHandler(null);// 비지터블 클래스간 참조 문제
			m_cpFile.Stop();
			m_cpFile.Release();
			m_cpFile.DestroyCP3File();
			m_cpFile =null;
		}

		if (phoneStateListener != null && telephonyManage != null) {
			telephonyManage.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		}

		if (playerNoti != null) {
			Log.d("playerNoti", "close");
			playerNoti.closeNotification();
			playerNoti = null;
		}else{
			Log.d("playerNoti", "playerNoti is null");
		}

		if (playerReceiver != null) {
			Log.d("", "unregisterReceiver : playerReceiver");
			unregisterReceiver(playerReceiver);
		}
		super.onDestroy();
	}

	/**
	 * Recycles the bitmap of a BitmapDrawable and detaches the callback of any drawable; null is
	 * ignored.
	 */
	private static void recycleBitmap(Drawable drawable) {
		if (drawable == null)
			return;
		if (drawable instanceof BitmapDrawable) {
			Log.d("", "main player thumb recycle");
			Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
			if (bitmap != null)
				bitmap.recycle();
		}
		drawable.setCallback(null);
	}


	/**
	 * Ad pager adapter: each page is an ImageView that loads adUrl through ImageDownloader, and
	 * tapping it opens adLinkUrl when that link is set. Its page count comes from adCount.
	 */
	private class AppPagerAdapterClass extends PagerAdapter {

		Context c;
		private final ImageDownloader imageDownloader;

		public AppPagerAdapterClass(Context context) {
			this.c = context;

			imageDownloader = new ImageDownloader();
			imageDownloader.setMode(ImageDownloader.Mode.CORRECT);
		}

		@Override
		public Object instantiateItem(View collection, final int position) {
			Log.i("", "instantiateItem  : "+position);
			ImageView iv = new ImageView(c);
			iv.setScaleType(ScaleType.FIT_CENTER);
			iv.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

			// The image loads asynchronously into the view through ImageDownloader.
			imageDownloader.download(adList.get(position).adUrl, iv);

			iv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {

					if (adList.get(position).adLinkUrl!=null) {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(adList.get(position).adLinkUrl));
						startActivity(intent);
					}

				}
			});

			((ViewPager) collection).addView(iv, 0);

			return iv;
		}

		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView((View) arg2);
		}

		@Override
		public int getCount() {
			return adCount;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Each page's key object is its own view, so a page matches only itself.
			return arg0 == arg1;
		}

		@Override
		public Parcelable saveState() {
			// Returns no state, so ad pages are not kept across restarts.
			return null;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public void finishUpdate(View arg0) {

		}

		@Override
		public void startUpdate(View arg0) {

		}

	}

	private void showEventDialog(final String checkStr) {

	}

	private void setMainArtistPager() {


			////////////////설치 된 어플 중 삭제된 어플이 있을때 빼는 작업////////////////////////////////////////////////
			AlbumPlayList albumSongList = new AlbumPlayList(this);
			// If a saved order exists, dataList is replaced by the list in that order.
			albumSongList.setSonglist(dataList);
			Log.i("", "aList : " + albumSongList.getListStr());

			if(albumSongList.getListStr() != null){
				albumSongList.sortPlayList();
				dataList = albumSongList.sortPlayList();
			}
			//////////////////////////////////////////////////////////////////
			infoPagerLayout.setVisibility(View.GONE);
			artistPagerLayout.setVisibility(View.VISIBLE);
			// With a single content there is no page to the right.
			if (dataList.size() == 1) {
				rightBtn.setVisibility(View.INVISIBLE);
			}

			mainPager = new AlbumImagePagerAdapter(this, getSupportFragmentManager(), dataList);
			mainPager.setOnUserImageButtonFunc(new AlbumImagePagerAdapter.UserImageButtonFunc() {

				@Override
				public void imageClick(int currentImage) {
					Log.i("", "click current num : " + mPager.getCurrentItem());
					Log.i("", "click image num : " + currentImage);
					// Only a tap on the centred image shows the toast; taps on the side images are
					// ignored.
					if (mPager.getCurrentItem() == currentImage) {
						Log.i("", "real onClick");
						Toast.makeText(getApplicationContext(), "Please try to NFC TAG.", Toast.LENGTH_SHORT).show();
					}
				}
			});

			mainPager.setOnDragFunc(new AlbumImagePagerAdapter.DragFunc() {

				@Override
				public void outImage() {
					// Leaving the drag area cancels pending page steps and resizes the images
					// around the current page.
					pagerHandler.removeMessages(0);
					pagerHandler.removeMessages(1);
					int changeNum = mPager.getCurrentItem();
					mainPager.setFragmentImageSize(changeNum);
					mPager.invalidate();
				}

				@Override
				public void inImage(int startBtnNum, int currentImage) {
					pagerHandler.removeMessages(0);
					pagerHandler.removeMessages(1);
					if (mPager.getCurrentItem() == currentImage) {
						return;
					}
					// what 0 steps forward and 1 steps back. The message comes from
					// loadingHandler, but sending it through pagerHandler makes pagerHandler its
					// target. It arrives after 800 ms only if the drag is still hovering.
					Message message = loadingHandler.obtainMessage();
					if (mPager.getCurrentItem() < currentImage) {
						message.what = 0;
					}else if(mPager.getCurrentItem() > currentImage){
						message.what = 1;
					}
					pagerHandler.sendMessageDelayed(message, 800);
				}

				@Override
				public void dropImage(int startBtnNum, int currentImage) {
					pagerHandler.removeMessages(0);
					pagerHandler.removeMessages(1);

					// Dropping an image back on its own slot changes nothing.
					if (startBtnNum == currentImage) {
						return;
					}
					// Swaps the two entries; with start 0 and target 2, [A, B, C] becomes [C, B,
					// A].
					AppInformationData start = dataList.get(startBtnNum);

					AppInformationData end = dataList.get(currentImage);

					dataList.set(currentImage, start);
					dataList.set(startBtnNum, end);


					int currentNum = mPager.getCurrentItem();
					mainPager.setChange(startBtnNum, currentImage);

					mainPager.notifyDataSetChanged();

					mainPager.setFragmentImageSize(currentNum);
					setInfoText(currentNum);

					// The player is rebuilt from scratch because songAllList must follow the new
					// order. clrearCP3 resets playSongIdx, so playback restarts at the first song
					// of album appPos.
					clrearCP3();
					setCP3Song(dataList.get(currentNum).appID);

					mPager.invalidate();

					AlbumPlayList albumSongList = new AlbumPlayList(KihnoMainActivity.this);
					albumSongList.setSonglist(dataList);
					// Swaps the same two entries in the saved order and writes it back, so the new
					// order persists.
					short[] songList = albumSongList.getListStr();
					if (songList != null) {
						short s = songList[startBtnNum];
						songList[startBtnNum] = songList[currentImage];
						songList[currentImage] = s;
						albumSongList.setSongList(songList);
					}
				}
			});
			mPager.setAdapter(mainPager);
			// Keeps up to five pages alive on each side of the current one.
			mPager.setOffscreenPageLimit(5);
			mPager.setPadding(pageMargin / 2, 0, pageMargin / 2, 0);
			// Lets the neighbouring pages draw inside the side padding.
			mPager.setClipToPadding(false);

			mPager.setOnPageChangeListener(new OnPageChangeListener() {
				@Override
				public void onPageSelected(int arg0) {
					Log.i("", "onPageSelected : " + arg0);
					// appPos changes at once, but the songs change only when the 300 ms loading
					// message runs.
					appPos =  arg0;
					setInfoText(arg0);
					loadingHandler.removeMessages(0);
					Message msg = loadingHandler.obtainMessage();
					msg.what = 0;
					Bundle bld = new Bundle();
					bld.putInt("appID", appPos);
					msg.setData(bld);
					loadingHandler.sendMessageDelayed(msg, 300);
					mainPager.setFragmentImageSize(appPos);

					// The arrow buttons are hidden at either end of the list and shown again when
					// leaving it.
					if (mPager.getCurrentItem() == mainPager.getCount() - 1) {
						rightBtn.setVisibility(View.INVISIBLE);
					} else if (rightBtn.getVisibility() == View.INVISIBLE) {
						rightBtn.setVisibility(View.VISIBLE);
					}

					if (mPager.getCurrentItem() == 0) {
						leftBtn.setVisibility(View.INVISIBLE);
					} else if (leftBtn.getVisibility() == View.INVISIBLE) {
						leftBtn.setVisibility(View.VISIBLE);
					}

				}

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {

				}

				@Override
				public void onPageScrollStateChanged(int arg0) {

				}
			});

			// Starts on content 0; with playSongIdx still 0, setCP3Song opens that content's first
			// song.
			setInfoText(0);
			appPos = 0;// 이부분 중요함... app 넘버를 전부 가지고 있어야 할 필요가 있음.
			setCP3Song(dataList.get(appPos).appID);
	}

	private void setMainInfoPager() {// 설치된 컨텐츠가 없는 경우

		// Hides the player and the artist layout, shows the practice pager, and marks indicator 0
		// as the current page.
		kihnoPlayerLayout.setVisibility(View.GONE);
		artistPagerLayout.setVisibility(View.GONE);
		infoPagerLayout.setVisibility(View.VISIBLE);

		indi[0].setSelected(true);
		
		practicePagerAdapter = new PracticePagerAdapter(getApplicationContext());
		practicePager.setAdapter(practicePagerAdapter);

		practicePager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {

				// Clears indicators 0 to 3 and selects the one for the new page, so the page index
				// must point at a filled slot.
				indi[0].setSelected(false);
				indi[1].setSelected(false);
				indi[2].setSelected(false);
				indi[3].setSelected(false);
				indi[arg0].setSelected(true);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.khino_oneinfo_btn:
				KhinoAlbumInfoDiaLog dlg = new KhinoAlbumInfoDiaLog(this);
				dlg.show();
				break;
			case R.id.main_album_delete:

				if(dataList!=null && dataList.size()>0){
					String tempStr ="";
					// "K_" contents store the name as '|'-separated variants; select_language
					// comes from the last setInfoText, so "A|B" with index 1 shows "B".
					if(dataList.get(appPos).appID.indexOf("K_") > -1){
						tempStr = dataList.get(appPos).artistName.split("\\|")[select_language];
					}else{
						tempStr = dataList.get(appPos).artistName;
					}

					new AlertDialog.Builder(this).setTitle("Notice").setMessage("Do you want to Delete '"+ tempStr +"' Kihno Contents?")
							.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									appDel();
								}
							}).setNegativeButton("No", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();
				}

				break;
			case R.id.ad_x_btn:
				// Closing the ad slide also stops the ad rotation.
				isMenuShow = false;

				addLayout.showMenu(false);

				if (handler != null) {
					handler.removeCallbacks(runnable);

				}
				break;
			case R.id.main_pager_left_btn:
				// Changing the page fires onPageSelected, which updates the text and schedules the
				// album load.
				mPager.setCurrentItem(mPager.getCurrentItem() - 1);
				break;
			case R.id.main_pager_right_btn:
				mPager.setCurrentItem(mPager.getCurrentItem() + 1);
				break;
			case R.id.main_kihno_facebook:
				// A missing handler for the view intent throws ActivityNotFoundException, which is
				// caught and only logged.
				try {
					Uri uri = Uri.parse("https://www.facebook.com/examplepage");
					startActivity(new Intent(Intent.ACTION_VIEW, uri));
				} catch (ActivityNotFoundException aex) {
					aex.printStackTrace();
				}
				break;
			case R.id.main_kihno_web:
				try {
					Uri uri = Uri.parse("http://www.brand.example");
					startActivity(new Intent(Intent.ACTION_VIEW, uri));
				} catch (ActivityNotFoundException aex) {
					aex.printStackTrace();
				}
				break;
		}
	}
	private void setInfoText(int position) {

		// For "K_" contents it reads the stored language index and shows that variant of each
		// '|'-separated field; others are shown as stored. It also updates select_language, which
		// the delete dialog reads.
		if (dataList.get(position).appID.indexOf("K_") > -1) {
			select_language = (getSharedPreferences("NewSMCKihnoZenteno", 0)).getInt(dataList.get(position).appID+"_language", 0);
			
			String[] artName = dataList.get(position).artistName.split("\\|");
			String[] contetName = dataList.get(position).appTitle.split("\\|");
			String[] contentInfo = dataList.get(position).artistInformation.split("\\|");
			
			artistName.setText(artName[select_language]);
			artistSongTitle.setText(contetName[select_language]);
			artistInfo.setText(contentInfo[select_language]);
		} else {
			artistName.setText(dataList.get(position).artistName);
			artistSongTitle.setText(dataList.get(position).appTitle);
			artistInfo.setText(dataList.get(position).artistInformation);
		}
	}

	/**
	 * Deletes the current content. First it tears down the player and shows a spinner. In the
	 * background it removes the database record and the related preference keys. When done it
	 * shows a notice, and tapping OK removes the entry from the list and the saved order,
	 * refreshes the pager and reloads the player.
	 */
	private void appDel() {

		new AppDeleteAsync() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// Playback of the content being removed is stopped before its records go.
				clrearCP3();// 음악 끊기.

				String tempStr ="";

				if(dataList.get(appPos).appID.indexOf("K_") > -1){

					SharedPreferences sf = KihnoMainActivity.this.getSharedPreferences("NewSMCKihnoZenteno", 0);
					select_language = sf.getInt(dataList.get(appPos).appID+"_language", 0);
					tempStr = dataList.get(appPos).artistName.split("\\|")[select_language];
				}else{
					tempStr = dataList.get(appPos).artistName;
				}

				imageDownloadDialog = new ProgressDialog(KihnoMainActivity.this);
				imageDownloadDialog.setTitle("Notice");
				imageDownloadDialog.setMessage("Delete a Kihno "+"\'"+tempStr+"\'"+" Contents..");
				imageDownloadDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				imageDownloadDialog.setCancelable(false);
				imageDownloadDialog.show();
			}

			@Override
			protected String doInBackground(String... params) {

				DbAdapter db = new DbAdapter(KihnoMainActivity.this);
				db.open();
				db.begin();
				// appPos still indexes the deleted entry here; it changes only after the notice's
				// OK.
				db.delAppInfo(dataList.get(appPos).appID);
				db.close();

				deleteTagPayload(dataList.get(appPos).appID);

				deleteAppInfo(dataList.get(appPos).appID);
				setAddContentsFlag(false, dataList.get(appPos).appID);
				return null;
			}

			@Override
			protected void onProgressUpdate(Object... values) {
				super.onProgressUpdate(values);
				
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				if (imageDownloadDialog != null) {
					if (imageDownloadDialog.isShowing()) {
						imageDownloadDialog.dismiss();
						imageDownloadDialog = null;
					}
				}

				String tempStr ="";

				// Here the name is split whenever it contains '|', whatever its id prefix.
				if(dataList.get(appPos).artistName.indexOf("|") > -1){
					SharedPreferences sf = KihnoMainActivity.this.getSharedPreferences("NewSMCKihnoZenteno", 0);
					select_language = sf.getInt(dataList.get(appPos).appID+"_language", 0);

					tempStr = dataList.get(appPos).artistName.split("\\|")[select_language];
				}else{
					tempStr = dataList.get(appPos).artistName;
				}
				new AlertDialog.Builder(KihnoMainActivity.this).setTitle("Notice").setMessage("Kihno "+"\'"+tempStr+"\'"+" has deleted.")
						.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();

								// The saved order holds DB indexes; the deleted one leaves it and the higher ones move down.
								AlbumPlayList albumSongList = new AlbumPlayList(KihnoMainActivity.this);
								albumSongList.setSonglist(dataList);
								// Drops the deleted index from the saved order and shifts larger
								// indexes down. For [2, 0, 1] with appPos 1 (value 0), it skips
								// index 1, 2 becomes 1 and 1 becomes 0, giving [1, 0].
								short[] songList = albumSongList.getListStr(), newList = new short[dataList.size() - 1];
								for (int i = 0, j = 0; songList != null && i < songList.length; i++)
									if (i != appPos)
										newList[j++] = (short) (songList[i] > songList[appPos] ? songList[i] - 1 : songList[i]);
								// Removed only after the loop, which reads songList[appPos].
								dataList.remove(appPos);

								AlbumImagePagerAdapter.loading = false;
								// Setting the adapter again makes the pager rebuild its pages from
								// the shortened list.
								mPager.setAdapter(mainPager);
								mainPager.notifyDataSetChanged();
								mPager.invalidate();
								// True while at least one content remains; otherwise the delete
								// button and player are hidden and the texts are cleared.
								if(dataList.size()-1 >= 0){
									if (songList != null)
										albumSongList.setSongList(newList);
									setInfoText(mPager.getCurrentItem());
									mainPager.setFragmentImageSize(mPager.getCurrentItem());

									if (mPager.getCurrentItem() == mainPager.getCount() - 1) {
										rightBtn.setVisibility(View.INVISIBLE);
									} else if (rightBtn.getVisibility() == View.INVISIBLE) {
										rightBtn.setVisibility(View.VISIBLE);
									}

									if (mPager.getCurrentItem() == 0) {
										leftBtn.setVisibility(View.INVISIBLE);
									} else if (leftBtn.getVisibility() == View.INVISIBLE) {
										leftBtn.setVisibility(View.VISIBLE);
									}
									// appPos follows the page the pager settled on before the
									// songs are reloaded.
									appPos = mPager.getCurrentItem();
									mPager.invalidate();
									setCP3Song(dataList.get(appPos).appID);
								}else{
									
									if (dataList == null || dataList.size() == 0) {
										appDelBtn.setVisibility(View.INVISIBLE);
										kihnoPlayerLayout.setVisibility(View.GONE);
									}
									artistName.setText("");
									artistSongTitle.setText("");
									artistInfo.setText("");
									
								}
								
							}
						}).show();


			}

			@Override
			protected void onCancelled() {
				super.onCancelled();
				if (imageDownloadDialog != null) {
					if (imageDownloadDialog.isShowing()) {
						imageDownloadDialog.dismiss();
						imageDownloadDialog = null;
					}
				}
			}
		}.execute();
	}

	private void setAddContentsFlag(boolean flag, String appID) {
		SharedPreferences sf = getSharedPreferences("NewSMCKihnoZenteno", 0);
		SharedPreferences.Editor ed = sf.edit();
		// Stored under appID + "_ADDCONTENT"; deletion writes false.
		ed.putBoolean(appID + "_ADDCONTENT", flag);
		ed.commit();
	}

	/**
	 * Preferences map appID to a URI that is itself a key. Both entries are removed together, and
	 * nothing is removed when appID has no mapping.
	 */
	private void deleteTagPayload(String appID) {
		SharedPreferences sf = getSharedPreferences("NewSMCKihnoZenteno", 0);
		String uri = sf.getString(appID, null);
		if (uri != null) {
			SharedPreferences.Editor ed = sf.edit();
			ed.remove(uri);
			ed.remove(appID);
			ed.commit();
		}
	}

	/**
	 * Creates a random UUID on the first call and stores it under "UID"; later calls return the
	 * same value.
	 */
	private String getID() {
		SharedPreferences sf = getSharedPreferences("NewSMCKihnoZenteno", 0);
		String id = sf.getString("UID", "");
		if (id.equalsIgnoreCase("")) {
			id = UUID.randomUUID().toString();
			SharedPreferences.Editor ed = sf.edit();
			ed.putString("UID", id);
			ed.commit();
		}
		return id;
	}

	private void deleteAppInfo(String appID) {
		SharedPreferences sf = getSharedPreferences("NewSMCKihnoZenteno", 0);
		SharedPreferences.Editor ed = sf.edit();
		// The usage key combines the device UID, the app id and "-use".
		ed.remove(getID() + appID + "-use");
		ed.commit();

	}

	/**
	 * Sets the "newmessage" preference to 1 and broadcasts a badge update with a count of 0.
	 */
	private void setMessageCounter() {
		SharedPreferences sf = getSharedPreferences("NewSMCKihnoZenteno", 0);
		SharedPreferences.Editor ed = sf.edit();
		ed.putInt("newmessage", 1);
		ed.commit();

		Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");

		intent.putExtra("badge_count_package_name", "com.kihno.smckihnoapp");
		intent.putExtra("badge_count_class_name", "com.kihno.smckihnoapp.KihnoIntroActivity");
		intent.putExtra("badge_count", 0);
		sendBroadcast(intent);
	}

	private void getEvent() {

		new CheckEventAsync(KihnoMainActivity.this) {

			@Override
			protected void onProgressUpdate(Object... values) {

				// The task publishes a Boolean and a check string; the dialog is shown only when
				// the flag is true and the notice was not suppressed.
				if (values[0] instanceof Boolean) {
					if ((Boolean) values[0]) {

						String checkStr = (String) values[1];

						boolean check = getNoticeNotShow(checkStr);

						if (!check)
							showEventDialog(checkStr);

					}
				}
			}
		}.execute();

	}

	private boolean getNoticeNotShow(String checkStr) {

		SharedPreferences sf = getSharedPreferences("NewSMCKihnoZenteno", 0);
		// A missing key reads as false, so the notice is shown by default.
		return sf.getBoolean(checkStr + "-notice", false);
	}

	private void setAdView() {

		// Attaches the ad adapter, opens the ad slide after 500 ms, and starts the 10-second
		// rotation from there.
		pagerAdapter = new AppPagerAdapterClass(KihnoMainActivity.this);
		adPager.setAdapter(pagerAdapter);

		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				isMenuShow = true;

				addLayout.showMenu(true);
				handler.postDelayed(runnable, 10000);
			}
		}, 500);
	}

	public void showInfo() {
		// Only toggles the slide and the flag; the ad rotation is left running.
		if (isMenuShow) {
			isMenuShow = false;

			addLayout.showMenu(false);

		} else {
			isMenuShow = true;

			addLayout.showMenu(true);
		}
	}
}
