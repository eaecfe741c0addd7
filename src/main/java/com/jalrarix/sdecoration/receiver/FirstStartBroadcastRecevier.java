/*
 * Schedules one wake-up alarm that broadcasts to NotificationReceiver at an upcoming entry of a
 * fixed date list, but only while push notifications are enabled in the application. A boot
 * broadcast always reschedules. The custom start broadcast schedules only when a preference flag
 * shows no earlier scheduling, and setNotify sets that flag first.
 */
package com.jalrarix.sdecoration.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.jalrarix.androidpn.client.receiver.NotificationReceiver;
import com.jalrarix.core.util.TimeUtil;
import com.jalrarix.sdecoration.application.DecorationApplication;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class FirstStartBroadcastRecevier extends BroadcastReceiver {

	public static final String BOOT_ACTION = "android.intent.action.BOOT_COMPLETED";
	public static final String START_ACTION = "com.jalrarix.newhouse.startup";
	private SharedPreferences sharedPref;
	/**
	 * Each entry must match the pattern yyyy_MM_dd HH:mm:ss used to parse it in setNotify, and the
	 * first future entry in list order wins, so the list must stay sorted ascending.
	 */
	public static final String[] notify_dates = { "2013_09_19 10:00:00",
			"2013_10_01 10:00:00", "2013_10_15 10:00:00" };

	@Override
	public void onReceive(Context context, Intent intent) {
		sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		DecorationApplication mApplication = (DecorationApplication) context
				.getApplicationContext();
		// On boot the flag is ignored and the alarm is set again.
		if (intent.getAction().equals(BOOT_ACTION)) {
			boolean isNotify = mApplication.isEnablePushNotification();
			if (isNotify) {
				setNotify(context);
			}
		} else if (intent.getAction().equals(START_ACTION)) {
			boolean isNotify = mApplication.isEnablePushNotification();
			if (isNotify) {
				boolean isSetted = sharedPref.getBoolean(
						"PREFERENCE_MESSAGE_NOTIFY_HAS_SETTED", false);
				if (!isSetted) {
					setNotify(context);
				}
			}
		}
	}

	private void setNotify(Context context) {
		// The flag is written before the date search, so it stays true even when no future entry
		// is found and nothing is scheduled.
		sharedPref.edit()
				.putBoolean("PREFERENCE_MESSAGE_NOTIFY_HAS_SETTED", true)
				.commit();
		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(android.content.Context.ALARM_SERVICE);
		Intent toIntent = new Intent(context, NotificationReceiver.class);
		Date date = new Date();
		String nextNotify = null;
		for (int i = 0; i < notify_dates.length; i++) {
			Date recordDate = TimeUtil.parseDate(notify_dates[i],
					"yyyy_MM_dd HH:mm:ss");
			// The first future entry ends the search, but it is kept only if it is not the last
			// one. With the first entry past and the second future, the second is scheduled; with
			// only the last still future, nextNotify stays null.
			if (recordDate.after(date)) {
				if (i < notify_dates.length - 1) {
					nextNotify = notify_dates[i];
				}
				break;
			}
		}
		Calendar cal = Calendar.getInstance();

		if (!TextUtils.isEmpty(nextNotify)) {
			Date nextDate = TimeUtil.parseDate(nextNotify,
					"yyyy_MM_dd HH:mm:ss");
			cal.setTime(nextDate);

			SimpleDateFormat sdf = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			Log.e("下次通知时间：", "" + sdf.format(cal.getTime()));

			// With request code 0 and flags 0, the same intent maps to the same PendingIntent, so
			// setting it again replaces any earlier alarm for it.
			PendingIntent alarmContentIntent = PendingIntent.getBroadcast(
					context, 0, toIntent, 0);
			alarmManager.set(AlarmManager.RTC_WAKEUP,
					cal.getTimeInMillis(), alarmContentIntent);
		}
	}

}
