/*
 * Keeps one ongoing status-bar notification for a music player, drawn from a custom layout with a
 * title, an elapsed-time label, a progress bar, and play and next buttons. A constructor prepares
 * the notification and three PendingIntents: one reopens an activity with the extra fromNOTI set
 * to true, and two send broadcasts with action "mainPlayer" that carry PLAY or NEXT under
 * "notibtn". Each setter stores its values, rebuilds the whole layout from the stored title, time,
 * progress and play image, and reposts it, so values set by earlier calls survive later ones. The
 * caller kind in callPlayer picks which of three notification ids is posted or cancelled.
 */
package com.zenteno.smckihnoapp.AlbumSide3;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViews;

import com.zenteno.smckihnoapp.KihnoMainActivity;
import com.zenteno.smckihnoapp.R;

public class mid_MainPlayerNotification {
	private Context context;
	/**
	 * A single Notification object is reused by every post; each repost swaps in a fresh
	 * contentView.
	 */
	private Notification noti;
	private NotificationManager playerNoti;
	public static final int KIHNOPLAYER = 0;
	public static final int KIHNOALBUMMAIN = 1;
	public static final int KIHNOMAIN = 2;
	/**
	 * There is one id per caller kind. Posting again under the same id replaces the shown
	 * notification instead of adding another.
	 */
	private final int uniqueF = 35345;
	private final int uniquePlayer = 35346;
	private final int uniqueKihnoMain = 35347;
	public static final int PLAY = 876780;
	public static final int NEXT = 876781;
	PendingIntent content;
	PendingIntent playContent;
	PendingIntent nextContent;
	/**
	 * Defaults to KIHNOALBUMMAIN, so an object made with the one-argument constructor posts and
	 * cancels under uniqueF.
	 */
	int callPlayer = KIHNOALBUMMAIN;
	/**
	 * Cached display state. Every rebuild starts from the bare layout, so fields the current
	 * setter does not write are refilled from these.
	 */
	String title = "", time = "00:00";
	int playImg = R.drawable.main_player_play_img, max = 100, cur = 0;

	/**
	 * Builds the notification for the album player, where a tap opens mid_AlbumTabRootActivity.
	 * Nothing is shown until a setter or showNotification posts it.
	 */
	public mid_MainPlayerNotification(Context con) {
		context = con;
		playerNoti = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		noti = new Notification(R.drawable.icon, "SMCKihno",
				System.currentTimeMillis());
		// The user's clear-all does not remove ongoing notifications, so this one stays until
		// closeNotification cancels it.
		noti.flags |= Notification.FLAG_ONGOING_EVENT;

		// Both button intents share one action and differ only in the notibtn extra, which a
		// receiver for "mainPlayer" reads to tell PLAY from NEXT.
		Intent playerIntent = new Intent("mainPlayer");
		playerIntent.putExtra("notibtn", PLAY);
		playerIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		Intent nextIntent = new Intent("mainPlayer");
		nextIntent.putExtra("notibtn", NEXT);
		nextIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

		Intent contentIntent = new Intent(context.getApplicationContext(),
				mid_AlbumTabRootActivity.class);
		// CLEAR_TOP with SINGLE_TOP brings an existing instance of the target forward and closes
		// the activities above it, instead of stacking a new copy. NEW_TASK lets the start come
		// from outside an activity.
		contentIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
				| Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		contentIntent.putExtra("fromNOTI", true);

		// FLAG_UPDATE_CURRENT rewrites the extras of a matching PendingIntent that already exists.
		content = PendingIntent.getActivity(context.getApplicationContext(), 0,
				contentIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		// The system ignores extras when matching PendingIntents, so the request codes 0 and 1 are
		// what keep play and next from resolving to the same broadcast.
		playContent = PendingIntent.getBroadcast(
				context.getApplicationContext(), 0, playerIntent, 0);
		nextContent = PendingIntent.getBroadcast(
				context.getApplicationContext(), 1, nextIntent, 0);

		// The initial face has an empty title, 00:00 and an empty bar out of 100. The play image
		// is set only by a later setter.
		RemoteViews notiview = new RemoteViews(context.getPackageName(),
				R.layout.noti_main_player);
		notiview.setTextViewText(R.id.noti_player_title, "");
		notiview.setTextViewText(R.id.noti_player_time, "00:00");
		notiview.setProgressBar(R.id.noti_player_seekbar, 100, 0, false);

		notiview.setOnClickPendingIntent(R.id.noti_player_play_btn, playContent);
		notiview.setOnClickPendingIntent(R.id.noti_playrt_next_btn, nextContent);
		noti.contentView = notiview;
		noti.contentIntent = content;
	}

	/**
	 * Same setup as the one-argument constructor, except that which is stored in callPlayer and
	 * also picks the activity a tap opens.
	 */
	public mid_MainPlayerNotification(Context con,int which){
		context = con;
		callPlayer = which;
		playerNoti = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		noti = new Notification(R.drawable.icon, "SMCKihno",
				System.currentTimeMillis());
		noti.flags |= Notification.FLAG_ONGOING_EVENT;

		Intent playerIntent = new Intent("mainPlayer");
		playerIntent.putExtra("notibtn", PLAY);
		playerIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		Intent nextIntent = new Intent("mainPlayer");
		nextIntent.putExtra("notibtn", NEXT);
		nextIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

		Intent contentIntent;
		// Only KIHNOMAIN opens KihnoMainActivity. Every other value, KIHNOPLAYER included, opens
		// the player that posted it.
		if(callPlayer==KIHNOMAIN)
			contentIntent = new Intent(context.getApplicationContext(),KihnoMainActivity.class);
		else
			contentIntent= new Intent(context.getApplicationContext(),context.getClass());
		contentIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
				| Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		contentIntent.putExtra("fromNOTI", true);

		content = PendingIntent.getActivity(context.getApplicationContext(), 0,
				contentIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		playContent = PendingIntent.getBroadcast(
				context.getApplicationContext(), 0, playerIntent, 0);
		nextContent = PendingIntent.getBroadcast(
				context.getApplicationContext(), 1, nextIntent, 0);

		RemoteViews notiview = new RemoteViews(context.getPackageName(),
				R.layout.noti_main_player);
		notiview.setTextViewText(R.id.noti_player_title, "");
		notiview.setTextViewText(R.id.noti_player_time, "00:00");
		notiview.setProgressBar(R.id.noti_player_seekbar, 100, 0, false);

		notiview.setOnClickPendingIntent(R.id.noti_player_play_btn, playContent);
		notiview.setOnClickPendingIntent(R.id.noti_playrt_next_btn, nextContent);
		noti.contentView = notiview;
		noti.contentIntent = content;
	}

	/**
	 * Also resets the time to 00:00 and the bar to 0 of 100, keeping only the play image. For
	 * example, after setProgessState("01:23", 240, 83), setTitle("B") shows B at 00:00 with an
	 * empty bar.
	 */
	public void setTitle(String title) {
		this.title = title;
		RemoteViews notiview = new RemoteViews(context.getPackageName(),
				R.layout.noti_main_player);
		notiview.setTextViewText(R.id.noti_player_title, title);
		notiview.setImageViewResource(R.id.noti_player_playimg, playImg);
		notiview.setTextViewText(R.id.noti_player_time, time = "00:00");
		notiview.setProgressBar(R.id.noti_player_seekbar, max = 100, cur = 0, false);

		notiview.setOnClickPendingIntent(R.id.noti_player_play_btn, playContent);
		notiview.setOnClickPendingIntent(R.id.noti_playrt_next_btn, nextContent);
		noti.contentView = notiview;
		noti.contentIntent = content;
		// KIHNOPLAYER posts under uniquePlayer, KIHNOMAIN under uniqueKihnoMain, and any other
		// value under uniqueF. Every posting and cancelling method repeats this same choice.
		if (callPlayer == KIHNOPLAYER)
			playerNoti.notify(uniquePlayer, noti);
		else if(callPlayer == KIHNOMAIN)
			playerNoti.notify(uniqueKihnoMain, noti);
		else
			playerNoti.notify(uniqueF, noti);
	}

	public void setPlayButtonImage(int id) {
		RemoteViews notiview = new RemoteViews(context.getPackageName(),
				R.layout.noti_main_player);
		// Storing the id in playImg makes later rebuilds by setTitle and setProgessState keep this
		// image.
		notiview.setImageViewResource(R.id.noti_player_playimg, playImg = id);
		notiview.setTextViewText(R.id.noti_player_title, title);
		notiview.setTextViewText(R.id.noti_player_time, time);
		notiview.setProgressBar(R.id.noti_player_seekbar, max, cur, false);

		notiview.setOnClickPendingIntent(R.id.noti_player_play_btn, playContent);
		notiview.setOnClickPendingIntent(R.id.noti_playrt_next_btn, nextContent);
		noti.contentView = notiview;
		noti.contentIntent = content;
		if (callPlayer == KIHNOPLAYER)
			playerNoti.notify(uniquePlayer, noti);
		else if(callPlayer == KIHNOMAIN)
			playerNoti.notify(uniqueKihnoMain, noti);
		else
			playerNoti.notify(uniqueF, noti);
	}

	/**
	 * max and cur go straight to the determinate bar, so max 240 and cur 60 fill a quarter of it.
	 * The time text is shown as given.
	 */
	public void setProgessState(String time, int max, int cur) {
		RemoteViews notiview = new RemoteViews(context.getPackageName(),
				R.layout.noti_main_player);
		notiview.setTextViewText(R.id.noti_player_time, this.time = time);
		notiview.setProgressBar(R.id.noti_player_seekbar, this.max = max, this.cur = cur, false);
		notiview.setTextViewText(R.id.noti_player_title, title);
		notiview.setImageViewResource(R.id.noti_player_playimg, playImg);

		notiview.setOnClickPendingIntent(R.id.noti_player_play_btn, playContent);
		notiview.setOnClickPendingIntent(R.id.noti_playrt_next_btn, nextContent);
		noti.contentView = notiview;
		noti.contentIntent = content;
		if (callPlayer == KIHNOPLAYER)
			playerNoti.notify(uniquePlayer, noti);
		else if(callPlayer == KIHNOMAIN)
			playerNoti.notify(uniqueKihnoMain, noti);
		else
			playerNoti.notify(uniqueF, noti);

	}

	/**
	 * Reposts the notification as it stands, without rebuilding its layout.
	 */
	public void showNotification() {
		Log.d("playerNoti", "notify");
		if (callPlayer == KIHNOPLAYER)
			playerNoti.notify(uniquePlayer, noti);
		else if(callPlayer == KIHNOMAIN)
			playerNoti.notify(uniqueKihnoMain, noti);
		else
			playerNoti.notify(uniqueF, noti);
	}

	public void closeNotification() {
		Log.d("playerNoti", "close");
		if (callPlayer == KIHNOPLAYER)
			playerNoti.cancel(uniquePlayer);
		else if(callPlayer == KIHNOMAIN)
			playerNoti.cancel(uniqueKihnoMain);
		else
			playerNoti.cancel(uniqueF);
		// Once the manager is cleared, any later show, setter or close call on this object throws
		// NullPointerException, so the object cannot be reused after closing.
		playerNoti = null;

	}
}
