/*
 * Builds and posts a system notification for a push message; tapping it opens an activity whose
 * class name is read from shared preferences. The constructor takes the preferences, context and
 * NotificationManager from the XmppManager once. notify() reads the IMManager's enable, sound and
 * vibrate switches on every call. The tap intent carries the NotificationData under the
 * "NOTIFICATION_DATA" extra.
 */
package com.jalrarix.im.client.listener;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import com.jalrarix.core.R;
import com.jalrarix.im.client.XmppManager;
import com.jalrarix.im.client.dto.NotificationData;
import com.jalrarix.im.client.util.LogUtil;

import java.util.Random;

public class Notifier {

	private static final String LOGTAG = LogUtil.makeLogTag(Notifier.class);

	private static final Random random = new Random(System.currentTimeMillis());

	private XmppManager xmppManager;

	private SharedPreferences sharedPrefs;

	private Context context;

	private NotificationManager notificationManager;

	public Notifier(XmppManager xmppManager) {
		this.xmppManager = xmppManager;
		this.sharedPrefs = xmppManager.getImManager().getSharedPrefs();
		this.context = xmppManager.getContext();
		this.notificationManager = (NotificationManager) xmppManager.getContext().getSystemService(
				Context.NOTIFICATION_SERVICE);
	}

	public void notify(NotificationData notificationData) {
		Log.d(LOGTAG, "notify()...");
		if (xmppManager.getImManager().isNotificationEnabled()) {
			Notification notification = new Notification();
			notification.icon = getNotificationIcon();
			notification.defaults = Notification.DEFAULT_LIGHTS;
			if (xmppManager.getImManager().isNotificationSoundEnabled()) {
				// The sound points at a raw resource of this app through an android.resource URI
				// built from the package name and the resource id.
				notification.sound = Uri.parse("android.resource://" + context.getPackageName() + "/"
						+ R.raw.msg2);
			}

			if (xmppManager.getImManager().isNotificationVibrateEnabled()) {
				notification.defaults |= Notification.DEFAULT_VIBRATE;
			}
			notification.flags |= Notification.FLAG_AUTO_CANCEL;

			notification.when = System.currentTimeMillis();
			notification.tickerText = notificationData.getMessage();
			// The target activity is configured at runtime under CALLBACK_ACTIVITY_CLASS_NAME, and
			// an empty string is read when that key is absent.
			String activityName = sharedPrefs.getString("CALLBACK_ACTIVITY_CLASS_NAME", "");
			Class clazz = null;

			try {
				clazz = Class.forName(activityName);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
			Intent intent = new Intent(context, clazz);
			intent.putExtra("NOTIFICATION_DATA", notificationData);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);

			// recoverBuilder rebuilds a Notification.Builder from the fields set above (icon,
			// defaults, sound, flags, time, ticker), so the title, text and tap intent can be
			// added through the builder.
			notification = Notification.Builder.recoverBuilder(context, notification).setContentTitle(notificationData.getTitle())
					.setContentText(notificationData.getMessage()).setContentIntent(pendingIntent).build();
			// A random id per call gives each message its own notification instead of replacing
			// the previous one.
			notificationManager.notify(random.nextInt(), notification);
		}
	}

	private int getNotificationIcon() {
		return sharedPrefs.getInt("NOTIFICATION_ICON", 0);
	}

	public void cancelAll() {
		if (notificationManager != null) {
			notificationManager.cancelAll();
		}
	}
}
