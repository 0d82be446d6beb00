/*
 * Builds one ongoing status-bar notification with a custom layout that shows a title, an
 * elapsed-time text, a progress bar and play and next buttons, then keeps it up to date. A
 * constructor creates the Notification, the intent used when it is tapped, and two broadcast
 * PendingIntents with action "mainPlayer" whose "notibtn" extra is PLAY or NEXT. Each setter
 * builds a new RemoteViews from the cached fields title, time, playImg, max and cur, so values set
 * by earlier calls are kept, and then reposts it. callPlayer picks the notification id, so posting
 * and cancelling must go through the same instance to reach the same entry.
 */
package com.zenteno.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViews;

import com.zenteno.smckihnoapp.AlbumSide.AlbumPlayer;
import com.zenteno.smckihnoapp.KihnoMainActivity;
import com.zenteno.smckihnoapp.R;

public class MainPlayerNotification {

	/**
	 * Supplies the package name and the application context for every intent and view built here.
	 */
	private Context context;
	private NotificationManager playerNoti;
	/**
	 * The single Notification object; every setter puts a new content view on it and posts it
	 * again.
	 */
	private Notification noti;
	/**
	 * The activity PendingIntent, attached again as contentIntent on each rebuild.
	 */
	PendingIntent content;
	PendingIntent playContent;
	PendingIntent nextContent;
	 /**
	  * The values carried in the "notibtn" extra, so a receiver of "mainPlayer" can tell the two
	  * buttons apart.
	  */
	 public static final int NEXT = 876781;
	 public static final int PLAY = 876780;
	 /**
	  * The allowed values of callPlayer; each one chooses which activity a tap opens and which
	  * notification id is used.
	  */
	 public static final int KIHNOPLAYER = 0;
	 public static final int KIHNOALBUMMAIN = 1;
	 public static final int KIHNOMAIN = 2;

	/**
	 * Posting again with the same id replaces the shown entry, while different ids give separate
	 * entries, so each mode keeps its own notification.
	 */
	private final int uniqueF = 35345;
	private final int uniquePlayer = 35346;
	private final int uniqueKihnoMain = 35347;
	/**
	 * The default is KIHNOALBUMMAIN, so the one-argument constructor posts under uniqueF.
	 */
	int callPlayer = KIHNOALBUMMAIN;
	/**
	 * The cached display state; every new RemoteViews starts blank, so these values are written
	 * into it each time.
	 */
	String title = "", time = "00:00";
	int playImg = R.drawable.main_player_play_img, max = 100, cur = 0;
	/**
	 * In this constructor, tapping the notification reopens the class of the given context.
	 */
	public  MainPlayerNotification(Context context) {
		this.context = context;
		playerNoti = (NotificationManager)this.context.getSystemService(Context.NOTIFICATION_SERVICE);
		   noti = new Notification(R.drawable.icon, "SMCKihno"
         ,System.currentTimeMillis());
	     // FLAG_ONGOING_EVENT marks the notification as ongoing, so the user cannot clear it; only
	     // closeNotification removes it.
	     noti.flags |= Notification.FLAG_ONGOING_EVENT;
	     Intent play = new Intent("mainPlayer");
		  play.putExtra("notibtn", PLAY);
		  play.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		
		  Intent next = new Intent("mainPlayer");
		  next.putExtra("notibtn", NEXT);
		  next.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
	      Intent i = new Intent(this.context.getApplicationContext(), this.context.getClass());
	      // NEW_TASK is needed because the intent is started from outside an activity. CLEAR_TOP
	      // with SINGLE_TOP reuses a running instance and passes it the "fromNOTI" extra instead
	      // of stacking a new copy.
	      i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
	      i.putExtra("fromNOTI", true);
	      // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent that matches.
	      content = PendingIntent.getActivity(this.context.getApplicationContext(),0, i,PendingIntent.FLAG_UPDATE_CURRENT); 
	      // The play and next intents differ only in their extras, which PendingIntent matching
	      // ignores, so they need the different request codes 0 and 1. With the same code, both
	      // buttons would send the same extra.
	      playContent = PendingIntent.getBroadcast(this.context.getApplicationContext(), 0, play, 0);
	      nextContent = PendingIntent.getBroadcast(this.context.getApplicationContext(), 1, next, 0);
	      // The first view shows an empty title, 00:00 and a bar at 0 of 100. The play image is
	      // not set here, so the layout's default shows until a setter runs.
	      RemoteViews rv = new RemoteViews(this.context.getPackageName(),
	    		  R.layout.noti_main_player);
	      rv.setTextViewText(R.id.noti_player_title, "");
	      rv.setTextViewText(R.id.noti_player_time, "00:00");
	      rv.setProgressBar(R.id.noti_player_seekbar, 100, 0, false);
	      rv.setOnClickPendingIntent(R.id.noti_player_play_btn, playContent);
	      rv.setOnClickPendingIntent(R.id.noti_playrt_next_btn, nextContent);
	      noti.contentView=rv;
	      noti.contentIntent = content;
	}
	/**
	 * In this constructor, KIHNOMAIN opens KihnoMainActivity on tap and any other value opens
	 * AlbumPlayer; the value also chooses the notification id.
	 */
	public  MainPlayerNotification(Context context, int callfrom  ) {//callfrom 초기 키노플레이용0 다른용 1 키노메인 화면에서는2
		this.context = context;
		callPlayer = callfrom;
		playerNoti = (NotificationManager)this.context.getSystemService(Context.NOTIFICATION_SERVICE);
		   noti = new Notification(R.drawable.icon, "SMCKihno"
         ,System.currentTimeMillis());
	     noti.flags |= Notification.FLAG_ONGOING_EVENT;
	     Intent play = new Intent("mainPlayer");
		  play.putExtra("notibtn", PLAY);
		  play.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		
		  Intent next = new Intent("mainPlayer");
		  next.putExtra("notibtn", NEXT);
		  next.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
	      Intent i;
	      if(callPlayer ==KIHNOMAIN)
	      {
	    	  i = new Intent(this.context.getApplicationContext(), KihnoMainActivity.class);
	      }
	      else
	      {
	    	  i = new Intent(this.context.getApplicationContext(), AlbumPlayer.class);
	      }
	      i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
	      i.putExtra("fromNOTI", true);
	      content = PendingIntent.getActivity(this.context.getApplicationContext(),0, i,PendingIntent.FLAG_UPDATE_CURRENT); 
	      playContent = PendingIntent.getBroadcast(this.context.getApplicationContext(), 0, play, 0);
	      nextContent = PendingIntent.getBroadcast(this.context.getApplicationContext(), 1, next, 0);
	      RemoteViews rv = new RemoteViews(this.context.getPackageName(),
	    		  R.layout.noti_main_player);
	      rv.setTextViewText(R.id.noti_player_title, "");
	      rv.setTextViewText(R.id.noti_player_time, "00:00");
	      rv.setProgressBar(R.id.noti_player_seekbar, 100, 0, false);
	      rv.setOnClickPendingIntent(R.id.noti_player_play_btn, playContent);
	      rv.setOnClickPendingIntent(R.id.noti_playrt_next_btn, nextContent);
	      noti.contentView=rv;
	      noti.contentIntent = content;
	}
	
	/**
	 * Stores the new title and also resets the cached time to "00:00" and the progress to 0 of
	 * 100, while keeping the current play image.
	 */
	public void  setTitle(String title)
	{
		this.title = title;
		RemoteViews rv = new RemoteViews(this.context.getPackageName(),
	    		  R.layout.noti_main_player);
	      rv.setTextViewText(R.id.noti_player_title, title);
	      rv.setImageViewResource(R.id.noti_player_playimg, playImg);
	      rv.setTextViewText(R.id.noti_player_time, time = "00:00");
	      rv.setProgressBar(R.id.noti_player_seekbar, max = 100, cur = 0, false);
	      rv.setOnClickPendingIntent(R.id.noti_player_play_btn, playContent);
	      rv.setOnClickPendingIntent(R.id.noti_playrt_next_btn, nextContent);
	      noti.contentView=rv;
	      noti.contentIntent = content;
	      // Chooses the id: KIHNOPLAYER uses uniquePlayer, KIHNOMAIN uses uniqueKihnoMain, and
	      // every other value uses uniqueF.
	      if(callPlayer==KIHNOPLAYER)
	    	  playerNoti.notify(uniquePlayer, noti);
	      else if(callPlayer==KIHNOMAIN){
	    	  playerNoti.notify(uniqueKihnoMain, noti);
		  }
	      else
	      	playerNoti.notify(uniqueF, noti);
	}
	/**
	 * Caches the drawable id in playImg and redraws the view with the title, time and progress it
	 * already had.
	 */
	public void  setPlayButtonImage(int id)
	{
		RemoteViews rv = new RemoteViews(this.context.getPackageName(),
	    		  R.layout.noti_main_player);
		rv.setImageViewResource(R.id.noti_player_playimg, playImg = id);
	      rv.setTextViewText(R.id.noti_player_title, title);
	      rv.setTextViewText(R.id.noti_player_time, time);
	      rv.setProgressBar(R.id.noti_player_seekbar, max, cur, false);
	      rv.setOnClickPendingIntent(R.id.noti_player_play_btn, playContent);
	      rv.setOnClickPendingIntent(R.id.noti_playrt_next_btn, nextContent);
	      noti.contentView=rv;
	      noti.contentIntent = content;
	      if(callPlayer==KIHNOPLAYER)
		    	  playerNoti.notify(uniquePlayer, noti);
		      else if(callPlayer==KIHNOMAIN){
		    	  playerNoti.notify(uniqueKihnoMain, noti);
			  }
		      else
		      	playerNoti.notify(uniqueF, noti);
	}
	/**
	 * Caches the time text and the bar values. For example, ("01:30", 240, 90) shows 01:30 with
	 * the bar at 90 of 240, which is 37.5 percent.
	 */
	public void  setProgessState(String  curmin, int cmax, int curtime)
	{
		RemoteViews rv = new RemoteViews(this.context.getPackageName(),
	    		  R.layout.noti_main_player);
	      rv.setTextViewText(R.id.noti_player_time, time = curmin);
	      rv.setProgressBar(R.id.noti_player_seekbar, max = cmax, cur = curtime, false);
	      rv.setTextViewText(R.id.noti_player_title, title);
	      rv.setImageViewResource(R.id.noti_player_playimg, playImg);
	      rv.setOnClickPendingIntent(R.id.noti_player_play_btn, playContent);
	      rv.setOnClickPendingIntent(R.id.noti_playrt_next_btn, nextContent);
	      noti.contentView=rv;
	      noti.contentIntent = content;
	      if(callPlayer==KIHNOPLAYER)
	    	  playerNoti.notify(uniquePlayer, noti);
	      else if(callPlayer==KIHNOMAIN){
	    	  playerNoti.notify(uniqueKihnoMain, noti);
		  }
	      else
	      	playerNoti.notify(uniqueF, noti);
	}
	/**
	 * Posts the notification as it was last built, without building a new view.
	 */
	public void showNotification()
	{
		Log.d("playerNoti", "notify");
		if(callPlayer==KIHNOPLAYER)
	    	  playerNoti.notify(uniquePlayer, noti);
	      else if(callPlayer==KIHNOMAIN){
	    	  playerNoti.notify(uniqueKihnoMain, noti);
		  }
	      else
	      	playerNoti.notify(uniqueF, noti);
	}
	/**
	 * Cancels the id that matches callPlayer, then sets the manager field to null.
	 */
	public void closeNotification()
	{
		Log.d("playerNoti", "close");
		if(callPlayer==KIHNOPLAYER)
	    	 playerNoti.cancel(uniquePlayer);
	      else if(callPlayer==KIHNOMAIN){
	    	  playerNoti.cancel(uniqueKihnoMain);
		  }
	      else
	      	playerNoti.cancel(uniqueF); 
		playerNoti	=null;
				
	}
}
