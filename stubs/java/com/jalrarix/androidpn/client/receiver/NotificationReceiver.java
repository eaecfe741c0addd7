package com.jalrarix.androidpn.client.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalrarix.androidpn.client.dto.NotificationData;

import java.util.Random;

/**
 * Stand-in for the androidpn push client's notification receiver (outside code whose server
 * commands devices). It posts the notification it is handed in the extras NOTIFICATION_TITLE,
 * NOTIFICATION_MESSAGE and NOTIFICATION_URI; a tap opens the callback activity the
 * PullServiceManager stored, or the app's launcher screen, with the uri as NotificationData.
 */
public class NotificationReceiver extends BroadcastReceiver {
	public static final String ACTION_SHOW_NOTIFICATION = "com.jalrarix.androidpn.client.SHOW_NOTIFICATION";
	public static final String PREFERENCES = "androidpn_client";
	public static final String CALLBACK_ACTIVITY_CLASS_NAME = "CALLBACK_ACTIVITY_CLASS_NAME";

	@Override
	public void onReceive(Context context, Intent intent) {
		String title = intent.getStringExtra("NOTIFICATION_TITLE");
		if (title == null) {
			title = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
		}
		String message = intent.getStringExtra("NOTIFICATION_MESSAGE");
		String target = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(CALLBACK_ACTIVITY_CLASS_NAME, null);
		Intent open = target == null ? context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())
				: new Intent().setClassName(context, target);
		open.putExtra("NOTIFICATION_DATA", new NotificationData(intent.getStringExtra("NOTIFICATION_URI")));
		Notification notification = new Notification.Builder(context).setSmallIcon(context.getApplicationInfo().icon)
				.setTicker(message).setContentTitle(title).setContentText(message).setAutoCancel(true)
				.setContentIntent(PendingIntent.getActivity(context, 0, open, PendingIntent.FLAG_UPDATE_CURRENT)).build();
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(new Random().nextInt(), notification);
	}
}
