package com.jalrarix.sdecoration.apn;

import android.content.Context;

import com.jalrarix.androidpn.client.PullServiceManager;
import com.jalrarix.sdecoration.application.DecorationApplication;

public class PushServiceUtil {

	/**
	 * Starts the push client unless the application already holds one; a push notification opens
	 * APNActivity. The type, tags and alias that APNRecevier passes (1, none, "") set nothing
	 * here: the stand-in client keeps no account on a server.
	 */
	public void startPNService(Context context, DecorationApplication app, int type, String[] tags, String alias) {
		if (app.getPullServiceManager() == null) {
			PullServiceManager manager = new PullServiceManager(context, APNActivity.class.getName());
			// Stored before startService, so a later call finds it and does not start a second
			// client.
			app.setPullServiceManager(manager);
			manager.startService();
		}
	}
}
