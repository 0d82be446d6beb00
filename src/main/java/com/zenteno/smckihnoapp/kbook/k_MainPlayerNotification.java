/*
 * Builds one ongoing notification whose custom layout shows a track title, a time label, a
 * progress bar and play and next buttons, and reposts it on every change. The constructor creates
 * the Notification and three PendingIntents. Two are broadcasts that the buttons fire, with action
 * "mainPlayer" and the extra "notibtn" set to PLAY or NEXT. The third opens an activity when the
 * notification body is tapped. Each setter stores its values in the noti* fields, rebuilds the
 * whole RemoteViews from them and reposts, so later setters keep what earlier ones set. callPlayer
 * picks which of three ids is posted and cancelled, and closeNotification drops the manager, so it
 * must be the last call on an instance.
 */
package com.zenteno.smckihnoapp.kbook;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViews;

import com.zenteno.smckihnoapp.KihnoMainActivity;
import com.zenteno.smckihnoapp.R;

public class k_MainPlayerNotification {
	private Context context;
	private Notification noti;
	private NotificationManager playerNoti;
	/**
	 * Built once per instance and reattached on every rebuild: content opens an activity, while
	 * playContent and nextContent broadcast the button presses.
	 */
	PendingIntent content, playContent, nextContent;
	/**
	 * Notification ids, one per callPlayer value: uniquePlayer for KIHNOPLAYER, uniqueKihnoMain
	 * for KIHNOMAIN and uniqueF for any other value.
	 */
	private final int uniqueF = 35345,uniquePlayer=35346,uniqueKihnoMain=35347;
	/**
	 * Values of the "notibtn" extra that tell the receiver of the "mainPlayer" broadcast which
	 * button was pressed.
	 */
	public static final int 
	PLAY = 876780,
	NEXT = 876781;
	
	//state
	public static final int 
	KIHNOPLAYER = 0,
	KIHNOALBUMMAIN = 1,		
	KIHNOMAIN = 2;
	/**
	 * Defaults to KIHNOALBUMMAIN, so an instance built with the one-argument constructor posts and
	 * cancels under uniqueF.
	 */
	int callPlayer = KIHNOALBUMMAIN;
	/**
	 * Last shown values, kept so each rebuild can restore the views the current setter does not
	 * change.
	 */
	private String notiTitle = "", notiTime = "00:00";
	private int notiAllTime = 100, notiCurrentTime = 0;
	private int notiPlayImg = R.drawable.main_player_play_img;
	
	
	/**
	 * The notification body always opens k_main here; the two-argument constructor can choose
	 * another target.
	 */
	public k_MainPlayerNotification(Context context){
		this.context	= context;
		
		playerNoti = (NotificationManager) this.context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// 생성자 Notification 객체생성해주는 생성자 필수
		noti = new Notification(R.drawable.icon, "SMCKihno",
				System.currentTimeMillis());

		// The ongoing flag keeps the user from dismissing the notification; only closeNotification
		// removes it.
		noti.flags |= Notification.FLAG_ONGOING_EVENT;
		Intent play = new Intent("mainPlayer");
		play.putExtra("notibtn", PLAY);
		play.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		
		Intent next = new Intent("mainPlayer");
		next.putExtra("notibtn", NEXT);
		next.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		
		
		// CLEAR_TOP with SINGLE_TOP brings an existing k_main forward instead of stacking a new
		// one, and NEW_TASK is needed because the start comes from outside an activity; fromNOTI
		// marks the launch as coming from the notification.
		Intent fromMain = new Intent(this.context.getApplicationContext(), k_main.class);
		fromMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP |Intent.FLAG_ACTIVITY_NEW_TASK);
		fromMain.putExtra("fromNOTI", true);		
		
		
		content = PendingIntent.getActivity(this.context.getApplicationContext(), 0,
				fromMain, PendingIntent.FLAG_UPDATE_CURRENT);		
		// Request codes 0 and 1 keep the two broadcasts as separate PendingIntents, because
		// intents that differ only in extras would match and the second would reuse the first's
		// PLAY extra.
		playContent = PendingIntent.getBroadcast(this.context.getApplicationContext(),
				0, play, 0);
		nextContent = PendingIntent.getBroadcast(this.context.getApplicationContext(),
				1, next, 0);
		

		// Initial layout: empty title, 00:00 and an empty bar at 0 of 100; the play image stays as
		// the layout defines it until a setter runs.
		RemoteViews oContentView = new RemoteViews(this.context.getPackageName(),
				R.layout.k_noti_main_player);
		oContentView.setTextViewText(R.id.noti_player_title, "");
		oContentView.setTextViewText(R.id.noti_player_time, "00:00");
		oContentView.setProgressBar(R.id.noti_player_seekbar, 100, 0, false);
		oContentView.setOnClickPendingIntent(R.id.noti_player_play_btn, playContent);
		oContentView.setOnClickPendingIntent(R.id.noti_playrt_next_btn, nextContent);
		// 노티피케이션에서 보여줄 뷰설정
		noti.contentView = oContentView;
		// 팬딩인텐트 설정의필수
		noti.contentIntent = content;
	}
	
	
	/**
	 * Same setup as the one-argument constructor, but callPlayer also fixes the notification id
	 * used later and, for KIHNOMAIN, the activity the body opens.
	 */
	public k_MainPlayerNotification(Context context,int callPlayer){
		this.context	= context;
		this.callPlayer = callPlayer;
		
		playerNoti = (NotificationManager) this.context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// 생성자 Notification 객체생성해주는 생성자 필수
		noti = new Notification(R.drawable.icon, "SMCKihno",
				System.currentTimeMillis());

		noti.flags |= Notification.FLAG_ONGOING_EVENT;
		Intent play = new Intent("mainPlayer");
		play.putExtra("notibtn", PLAY);
		play.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		
		Intent next = new Intent("mainPlayer");
		next.putExtra("notibtn", NEXT);
		next.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		
		
		
		Intent fromMain =null ;
				
		if(this.callPlayer == KIHNOMAIN){
			fromMain = new Intent(this.context.getApplicationContext(), KihnoMainActivity.class);
		}else{
			fromMain = new Intent(this.context.getApplicationContext(), k_main.class);
		}
		
		fromMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP |Intent.FLAG_ACTIVITY_NEW_TASK);
		fromMain.putExtra("fromNOTI", true);		
		
		
		// FLAG_UPDATE_CURRENT with request code 0 means a newer instance targeting the same
		// activity replaces the extras held by an older one.
		content = PendingIntent.getActivity(this.context.getApplicationContext(), 0,
				fromMain, PendingIntent.FLAG_UPDATE_CURRENT);		
		playContent = PendingIntent.getBroadcast(this.context.getApplicationContext(),
				0, play, 0);
		nextContent = PendingIntent.getBroadcast(this.context.getApplicationContext(),
				1, next, 0);
		

		RemoteViews oContentView = new RemoteViews(this.context.getPackageName(),
				R.layout.k_noti_main_player);
		oContentView.setTextViewText(R.id.noti_player_title, "");
		oContentView.setTextViewText(R.id.noti_player_time, "00:00");
		oContentView.setProgressBar(R.id.noti_player_seekbar, 100, 0, false);
		oContentView.setOnClickPendingIntent(R.id.noti_player_play_btn, playContent);
		oContentView.setOnClickPendingIntent(R.id.noti_playrt_next_btn, nextContent);
		// 노티피케이션에서 보여줄 뷰설정
		noti.contentView = oContentView;
		// 팬딩인텐트 설정의필수
		noti.contentIntent = content;
	}
	/**
	 * Starts a new track view: it stores the title and resets time and progress to 00:00 at 0 of
	 * 100, then rebuilds with the stored play image and reposts.
	 */
	public void setTitle(String title) {

		// A fresh RemoteViews is built on each update, so every view is set again from the stored
		// fields rather than carried over.
		RemoteViews oContentView = new RemoteViews(this.context.getPackageName(),
				R.layout.k_noti_main_player);
		notiTitle = title;
		notiTime = "00:00";
		notiAllTime = 100;
		notiCurrentTime = 0;
		oContentView.setImageViewResource(R.id.noti_player_playimg, notiPlayImg);
		oContentView.setTextViewText(R.id.noti_player_title, title);
		oContentView.setTextViewText(R.id.noti_player_time, "00:00");
		oContentView.setProgressBar(R.id.noti_player_seekbar, 100, 0, false);
		oContentView.setOnClickPendingIntent(R.id.noti_player_play_btn, playContent);
		oContentView.setOnClickPendingIntent(R.id.noti_playrt_next_btn, nextContent);
		// 노티피케이션에서 보여줄 뷰설정
		noti.contentView = oContentView;
		// 팬딩인텐트 설정의필수
		noti.contentIntent = content;

		
		// The same id choice appears in every posting and cancelling method, so updates replace
		// this instance's notification instead of adding a second one.
		if(this.callPlayer==KIHNOPLAYER){
			playerNoti.notify(uniquePlayer, noti);	
		}
		else if(this.callPlayer==KIHNOMAIN){
			playerNoti.notify(uniqueKihnoMain, noti);	
		}
		else{
			playerNoti.notify(uniqueF, noti);	
		}
		
		

			}

	/**
	 * Swaps the play button image and reposts, taking title, time and progress from the stored
	 * fields.
	 */
	public void setPlayButtonImage(int id) {

		RemoteViews oContentView = new RemoteViews(this.context.getPackageName(),
				R.layout.k_noti_main_player);
		// Stored so that later setTitle and setProgessState rebuilds keep this image.
		notiPlayImg = id;
		oContentView.setImageViewResource(R.id.noti_player_playimg, id);
		oContentView.setTextViewText(R.id.noti_player_title, notiTitle);
		oContentView.setTextViewText(R.id.noti_player_time, notiTime);
		oContentView.setProgressBar(R.id.noti_player_seekbar, notiAllTime, notiCurrentTime, false);

		oContentView.setOnClickPendingIntent(R.id.noti_player_play_btn, playContent);
		oContentView.setOnClickPendingIntent(R.id.noti_playrt_next_btn, nextContent);
		// 노티피케이션에서 보여줄 뷰설정
		noti.contentView = oContentView;
		// 팬딩인텐트 설정의필수
		noti.contentIntent = content;

		
		
	
		if(this.callPlayer==KIHNOPLAYER){
			playerNoti.notify(uniquePlayer, noti);	
		}
		else if(this.callPlayer==KIHNOMAIN){
			playerNoti.notify(uniqueKihnoMain, noti);	
		}
		else{
			playerNoti.notify(uniqueF, noti);	
		}

	}

	/**
	 * allTime is the bar maximum and currentTime its position; for example 180 and 45 fill a
	 * quarter of the bar, and time is shown as given.
	 */
	public void setProgessState(String time, int allTime, int currentTime) {

		RemoteViews oContentView = new RemoteViews(this.context.getPackageName(),
				R.layout.k_noti_main_player);
		notiTime = time;
		notiAllTime = allTime;
		notiCurrentTime = currentTime;
		oContentView.setImageViewResource(R.id.noti_player_playimg, notiPlayImg);
		oContentView.setTextViewText(R.id.noti_player_title, notiTitle);
		oContentView.setTextViewText(R.id.noti_player_time, time);
		oContentView
				.setProgressBar(R.id.noti_player_seekbar, allTime, currentTime,
						false);
		oContentView.setOnClickPendingIntent(R.id.noti_player_play_btn, playContent);
		oContentView.setOnClickPendingIntent(R.id.noti_playrt_next_btn, nextContent);
		// 노티피케이션에서 보여줄 뷰설정
		noti.contentView = oContentView;
		// 팬딩인텐트 설정의필수
		noti.contentIntent = content;

		if(this.callPlayer==KIHNOPLAYER){
			playerNoti.notify(uniquePlayer, noti);	
		}
		else if(this.callPlayer==KIHNOMAIN){
			playerNoti.notify(uniqueKihnoMain, noti);	
		}
		else{
			playerNoti.notify(uniqueF, noti);	
		}

	}

	/**
	 * Reposts the notification as last built without changing any view.
	 */
	public void showNotification() {
		Log.d("playerNoti","notify");
		if(this.callPlayer==KIHNOPLAYER){
			playerNoti.notify(uniquePlayer, noti);	
		}
		else if(this.callPlayer==KIHNOMAIN){
			playerNoti.notify(uniqueKihnoMain, noti);	
		}
		else{
			playerNoti.notify(uniqueF, noti);	
		}
		
		
	}

	/**
	 * Removes this instance's notification; playerNoti is null afterwards, so no posting method
	 * may follow.
	 */
	public void closeNotification() {
		Log.d("playerNoti","close");
		if(this.callPlayer==KIHNOPLAYER){
			playerNoti.cancel(uniquePlayer);	
		}
		else if(this.callPlayer==KIHNOMAIN){
			playerNoti.cancel(uniqueKihnoMain);	
		}
		else{
			playerNoti.cancel(uniqueF);	
		}
		
		playerNoti = null;
	}
}
