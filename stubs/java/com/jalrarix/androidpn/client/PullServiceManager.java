package com.jalrarix.androidpn.client;

import android.content.Context;
import android.content.IntentFilter;

import com.jalrarix.androidpn.client.receiver.NotificationReceiver;

/**
 * Stand-in for the androidpn push client's service manager (outside code whose server commands
 * devices, so nothing connects anywhere). It keeps the activity a push notification opens, and
 * while started it listens for SHOW_NOTIFICATION broadcasts, the client's in-process half of a
 * push, and shows them through NotificationReceiver.
 */
public class PullServiceManager {
	private Context context;
	private NotificationReceiver receiver;

	public PullServiceManager(Context context, String callbackActivityClassName) {
		this.context = context.getApplicationContext();
		this.context.getSharedPreferences(NotificationReceiver.PREFERENCES, Context.MODE_PRIVATE).edit()
				.putString(NotificationReceiver.CALLBACK_ACTIVITY_CLASS_NAME, callbackActivityClassName).commit();
	}

	public void startService() {
		if (receiver == null) {
			receiver = new NotificationReceiver();
			context.registerReceiver(receiver, new IntentFilter(NotificationReceiver.ACTION_SHOW_NOTIFICATION));
		}
	}

	public void stopService() {
		if (receiver != null) {
			context.unregisterReceiver(receiver);
			receiver = null;
		}
	}

	public boolean isStarted() {
		return receiver != null;
	}
}
