package com.jalrarix.sdecoration.tool;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

public class AppMethods {

	/**
	 * Sends the user to the system location settings.
	 */
	public static void showLocationSets(Context context) {
		Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		// Needed when the context is not an activity, such as the application context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
