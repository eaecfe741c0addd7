package com.jalrarix.im.client.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class ActivityUtil {

	/**
	 * True while the app's process is in the foreground, whichever of its screens is shown: the
	 * chat screen refreshes only through the broadcast sent in that case, so activityClassName
	 * being the top activity is not required.
	 */
	public static boolean isAppOnForeground(Context context, String activityClassName) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// The list may be null, which counts as not in the foreground.
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo process : processes) {
				// Matched by process name, so only the process named like the package counts.
				if (process.processName.equals(context.getPackageName())
						&& process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					return true;
				}
			}
		}
		return false;
	}
}
