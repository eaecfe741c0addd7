package com.jalrarix.core.constant;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Log;

import java.io.File;

/**
 * Logging, the app's directories on the SD card and its manifest settings.
 */
public class CorePreferences {
	private static final String TAG = "core";
	/** Manifest meta-data naming the publishing channel. */
	private static final String META_ANALYSE_CHANNEL = "ANALYSE_CHANNEL";
	private static CorePreferences instance;
	/** The app's folder on the SD card, named after its package. */
	private static String appDir = "jalrarix";
	private CoreConfig coreConfig;

	private CorePreferences(Context context) {
		String channel = null;
		try {
			// Without GET_META_DATA the metaData bundle comes back null.
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			if (info.metaData != null) {
				channel = info.metaData.getString(META_ANALYSE_CHANNEL);
			}
		} catch (PackageManager.NameNotFoundException e) {
			ERROR(e);
		}
		// The channel falls back to "default" when the meta-data is missing. It also does so when
		// the value is not a string: a purely numeric value is stored as a number and reads as
		// null.
		coreConfig = new CoreConfig(channel != null ? channel : "default");
		// appDir is "jalrarix" until getInstance runs, so SD paths asked for earlier land there.
		appDir = context.getPackageName();
	}

	public static synchronized CorePreferences getInstance(Context context) {
		if (instance == null) {
			// Only the application context is kept, so the singleton holds no activity.
			instance = new CorePreferences(context.getApplicationContext());
		}
		return instance;
	}

	public CoreConfig getCoreConfig() {
		return coreConfig;
	}

	public static void DEBUG(String msg) {
		Log.d(TAG, msg);
	}

	public static void ERROR(String msg) {
		Log.e(TAG, msg);
	}

	public static void ERROR(Throwable e) {
		Log.e(TAG, String.valueOf(e.getMessage()), e);
	}

	public static void ERROR(String msg, Throwable e) {
		Log.e(TAG, msg, e);
	}

	/** The app's temporary folder on the SD card, made if missing. */
	public static String getAppTmpSDPath() {
		return getAppSDPathWithSubDir("tmp");
	}

	/** A sub folder of the app's folder on the SD card, made if missing. */
	public static String getAppSDPathWithSubDir(String sub) {
		File dir = new File(new File(Environment.getExternalStorageDirectory(), appDir), sub);
		// The path is returned even when the folder could not be made, for example with no storage
		// mounted.
		dir.mkdirs();
		return dir.getAbsolutePath();
	}
}
