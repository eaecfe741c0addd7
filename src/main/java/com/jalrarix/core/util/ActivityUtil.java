/*
 * Shows short toasts, checks which activity tops the running task, and builds list dialogs whose
 * item clicks go to the caller's listener with the dialog and the chosen index.
 */
package com.jalrarix.core.util;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import java.util.List;

public class ActivityUtil {
	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static void showToast(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	/** Whether the activity named activityClassName is on top of the app's foreground task. */
	@SuppressWarnings("deprecation")
	public static boolean isAppOnForeground(Context context, String activityClassName) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the topmost task is asked for, so the check covers just that task's top activity.
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		// The name must equal the full class name that getClassName returns.
		return tasks != null && !tasks.isEmpty() && tasks.get(0).topActivity != null
				&& activityClassName.equals(tasks.get(0).topActivity.getClassName());
	}

	/** Asks whether to take the picture from the album or with the camera. */
	public static void showPhotoChooseDialog(Context context, final PhotoDialogOnChooseListener listener) {
		new AlertDialog.Builder(context).setItems(new String[] { "相册", "拍照" }, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Item 0 goes to chooseAlbum and any other item to choosePhoto.
				if (which == 0) {
					listener.chooseAlbum(dialog);
				} else {
					listener.choosePhoto(dialog);
				}
			}
		}).show();
	}

	public static void showSingleChooseDialog(Context context, String[] items, final ItemDialogOnChooseListener listener) {
		new AlertDialog.Builder(context).setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which is the index into items.
				listener.onChoose(dialog, which);
			}
		}).show();
	}

	public interface PhotoDialogOnChooseListener {
		void chooseAlbum(DialogInterface dialog);

		void choosePhoto(DialogInterface dialog);
	}

	public interface ItemDialogOnChooseListener {
		void onChoose(DialogInterface dialog, int which);
	}
}
