/*
 * Posts and updates one ongoing notification that shows a download's title, an item counter and a
 * progress bar in a custom layout; tapping it brings KihnoIntroActivity to the front with the
 * extra fromNOTI set to true. The constructor only builds the notification: showNotification,
 * setTitle or setProgessState posts it, and closeNotification removes it.
 */
package com.zenteno.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViews;

import com.zenteno.smckihnoapp.KihnoIntroActivity;
import com.zenteno.smckihnoapp.R;

/**
 * A single ongoing download notification. Every post uses id uniqueF, so each update replaces the
 * last one; it differs from the player notifications' ids 35345 to 35347.
 */
public class DownloadNotification {
	private Context context;

	private NotificationManager playerNoti;

	private final int uniqueF = 35348;

	private Notification noti;

	public DownloadNotification(Context context) {

		this.context = context;

		playerNoti = (NotificationManager) this.context
				.getSystemService(this.context.NOTIFICATION_SERVICE);

		noti = new Notification(R.drawable.icon, "SMC",
				System.currentTimeMillis());

		// Ongoing, so the user cannot swipe it away while the download runs.
		noti.flags |= Notification.FLAG_ONGOING_EVENT;

		Intent intent = new Intent(this.context.getApplicationContext(),
				KihnoIntroActivity.class);
		// Reuses an existing intro screen, clears the activities above it, and allows starting
		// from a non-Activity context.
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
				| Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("fromNOTI", true);
		PendingIntent onClick = PendingIntent.getActivity(
				this.context.getApplicationContext(), 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);

		RemoteViews notiView = new RemoteViews(this.context.getPackageName(),
				R.layout.downnoti);
		notiView.setTextViewText(R.id.noti_title, "");
		notiView.setTextViewText(R.id.noti_text, "");
		notiView.setProgressBar(R.id.noti_progress, 100, 0, false);

		noti.contentView = notiView;

		noti.contentIntent = onClick;
	}

	public void setTitle(String title) {
		// Each update builds a new view, so setting the title also resets the counter text and the
		// bar to zero.
		RemoteViews notiView = new RemoteViews(context.getPackageName(),
				R.layout.downnoti);
		notiView.setTextViewText(R.id.noti_title, title);
		notiView.setTextViewText(R.id.noti_text, "");
		notiView.setProgressBar(R.id.noti_progress, 100, 0, false);

		noti.contentView = notiView;

		playerNoti.notify(uniqueF, noti);
	}

	public void setProgessState(int max, int item) {
		RemoteViews notiView = new RemoteViews(context.getPackageName(),
				R.layout.downnoti);
		// For example, max 10 and item 3 show 3/10 with the bar at 30 percent; the title from
		// setTitle is not set on this new view.
		notiView.setTextViewText(R.id.noti_text, item + "/" + max);
		notiView.setProgressBar(R.id.noti_progress, max, item, false);

		noti.contentView = notiView;

		playerNoti.notify(uniqueF, noti);
	}

	public void showNotification() {
		Log.d("playerNoti", "notify");
		playerNoti.notify(uniqueF, noti);
	}

	public void closeNotification() {
		Log.d("playerNoti", "close");
		playerNoti.cancel(uniqueF);
	}
}
