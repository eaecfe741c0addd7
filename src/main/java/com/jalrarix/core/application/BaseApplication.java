/*
 * Sets up the CorePreferences singleton and the SharedPreferencesUtil before it calls the
 * subclass's onAppCreate, and calls onAppDestory before the framework's own onTerminate. The
 * picture and push switches and the fallback device id live in the shared preferences under fixed
 * keys. Both switches default to true. The version name, device id and screen metrics are read
 * again on each call.
 */
package com.jalrarix.core.application;

import android.app.Application;
import android.content.pm.PackageManager;
import android.location.Location;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.jalrarix.core.constant.CorePreferences;
import com.jalrarix.core.util.store.SharedPreferencesUtil;

import java.util.UUID;

/**
 * The application: keeps the preferences, the device and version facts and the last location,
 * and hands its start to onAppCreate.
 */
public abstract class BaseApplication extends Application {
	private static final String PREFERENCE_DEVICE_ID = "core_device_id";
	private static final String PREFERENCE_ENABLE_IMG = "core_enable_img";
	private static final String PREFERENCE_PUSH_NOTIFICATION = "core_push_notification";

	protected SharedPreferencesUtil sharedPrefsUtil;
	private Location location;

	@Override
	public void onCreate() {
		super.onCreate();
		// Built before onAppCreate, so the publishing channel and the SD folder name are set
		// before any subclass code runs.
		CorePreferences.getInstance(this);
		// The preference getters below need onCreate to have run first, because sharedPrefsUtil
		// stays null until this line.
		sharedPrefsUtil = new SharedPreferencesUtil(this);
		onAppCreate();
	}

	@Override
	public void onTerminate() {
		onAppDestory();
		super.onTerminate();
	}

	protected abstract void onAppCreate();

	protected abstract void onAppDestory();

	public abstract void onAppCancel();

	public abstract String getCityName();

	/** Whether pictures are loaded (off in a no-picture mode). */
	public boolean isEnableImg() {
		return sharedPrefsUtil.getBoolean(PREFERENCE_ENABLE_IMG, true);
	}

	/** The manifest's versionName. */
	public String getVersion() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			CorePreferences.ERROR(e);
			// A missing package is logged and gives an empty string, not null.
			return "";
		}
	}

	/** ANDROID_ID, or where the device has none an id made once and kept. */
	public String getDeviceID() {
		String id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		// A null or empty ANDROID_ID falls back to the stored id. A new one is a random UUID with
		// its 4 dashes removed (36 characters become 32), saved so that later calls return the
		// same value.
		if (TextUtils.isEmpty(id)) {
			id = sharedPrefsUtil.getString(PREFERENCE_DEVICE_ID, null);
			if (id == null) {
				id = UUID.randomUUID().toString().replace("-", "");
				sharedPrefsUtil.putString(PREFERENCE_DEVICE_ID, id);
			}
		}
		return id;
	}

	public DisplayMetrics getMetrics() {
		return getResources().getDisplayMetrics();
	}

	public int getScreenWidth() {
		return getMetrics().widthPixels;
	}

	public float getDensity() {
		return getMetrics().density;
	}

	public void setLocation(Location location) {
		this.location = location;
	}

	public boolean isEnablePushNotification() {
		// True until enablePushNotification stores a value.
		return sharedPrefsUtil.getBoolean(PREFERENCE_PUSH_NOTIFICATION, true);
	}

	public void enablePushNotification(boolean enable) {
		sharedPrefsUtil.putBoolean(PREFERENCE_PUSH_NOTIFICATION, enable);
	}
}
