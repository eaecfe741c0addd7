/*
 * Checks the application's api for the newest version and, when its dotted version name beats the
 * running one, offers a dialog whose positive button starts ApkDownloadTask. The download streams
 * the apk to disk behind a percentage progress dialog, then hands the file to the package
 * installer. The silent flag only suppresses the toasts for a failed check or an up-to-date app; a
 * newer version always shows the dialog.
 */
package com.jalrarix.core.task;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.jalrarix.core.R;
import com.jalrarix.core.application.BaseApplicationWithMapService;
import com.jalrarix.core.bean.VersionInfo;
import com.jalrarix.core.constant.CorePreferences;
import com.jalrarix.core.util.ActivityUtil;
import com.jalrarix.core.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Asks the server for the newest version; when it is newer than the running one, offers to
 * download its apk and then opens the installer.
 */
public class UpgradeTask extends CommonAsyncTask<VersionInfo> {
	/** A check the user did not ask for: it tells nothing unless there is a new version. */
	private boolean silent;

	public UpgradeTask(Context context, boolean silent) {
		super(context);
		this.silent = silent;
	}

	@Override
	public VersionInfo onDoInBackgroup() {
		// The application must be a BaseApplicationWithMapService, or this cast throws
		// ClassCastException.
		return ((BaseApplicationWithMapService<?>) mApplication).getApi().getAppNewVersion();
	}

	@Override
	public void onAfterDoInBackgroup(final VersionInfo info) {
		// A null info or an empty version name counts as a failed check.
		if (info == null || TextUtils.isEmpty(info.getVersion())) {
			if (!silent) {
				ActivityUtil.showToast(context, R.string.version_network_disconnection);
			}
		} else if (isNewer(info.getVersion(), mApplication.getVersion())) {
			// A null content is shown as an empty string in the message.
			new AlertDialog.Builder(context).setTitle(R.string.version_update_title)
					.setMessage(context.getString(R.string.version_update_newver, info.getVersion(), info.getContent() == null ? "" : info.getContent()))
					.setPositiveButton(R.string.version_update_immediately, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Only the positive button downloads; the negative button just closes
							// the dialog.
							new ApkDownloadTask().execute(info.getUrl());
						}
					}).setNegativeButton(R.string.version_cancel, null).show();
		} else if (!silent) {
			// Reached when the remote version equals or is below the running one.
			ActivityUtil.showToast(context, R.string.version_current_is_newset);
		}
	}

	/** Whether the dotted version name remote is above current, part by part. */
	private static boolean isNewer(String remote, String current) {
		String[] r = remote.split("\\.");
		// A null current name splits to one empty part, which part() reads as 0.
		String[] c = (current == null ? "" : current).split("\\.");
		for (int i = 0; i < Math.max(r.length, c.length); i++) {
			// Missing parts count as 0, so "1.2" against "1.2.0" gives 0 throughout and is not
			// newer, while "1.10" against "1.9" gives 10 - 9 = 1 and is newer.
			int diff = part(r, i) - part(c, i);
			if (diff != 0) {
				return diff > 0;
			}
		}
		return false;
	}

	private static int part(String[] parts, int i) {
		try {
			// A part that does not parse, such as "2b", also counts as 0.
			return i < parts.length ? Integer.parseInt(parts[i].trim()) : 0;
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** Downloads the apk with a progress dialog, then opens the installer on it. */
	private class ApkDownloadTask extends AsyncTask<String, Integer, File> {
		private ProgressDialog progress;

		@Override
		protected void onPreExecute() {
			progress = new ProgressDialog(context);
			progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progress.setMessage(context.getString(R.string.version_downloading));
			// The user cannot dismiss the dialog; it stays until onPostExecute.
			progress.setCancelable(false);
			progress.show();
		}

		@Override
		protected File doInBackground(String... urls) {
			InputStream in = null;
			OutputStream out = null;
			try {
				HttpURLConnection connection = (HttpURLConnection) new URL(urls[0]).openConnection();
				// Any status other than 200 returns null, which onPostExecute reports as a
				// download error.
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return null;
				}
				// This is -1 when the server sends no length; then no progress is published.
				int length = connection.getContentLength();
				File file = new File(CorePreferences.getAppSDPathWithSubDir("apk"), FileUtil.getFileNameFromUrl(urls[0]));
				in = connection.getInputStream();
				out = new FileOutputStream(file);
				byte[] buffer = new byte[8192];
				int done = 0;
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
					done += n;
					if (length > 0) {
						// The long multiply keeps the percentage right past about 21 MB, where
						// done * 100 would overflow an int.
						publishProgress((int) (done * 100L / length));
					}
				}
				return file;
			} catch (Exception e) {
				CorePreferences.ERROR(e);
				return null;
			} finally {
				// Both streams are closed on success, failure and the early non-200 return alike.
				try {
					if (in != null) {
						in.close();
					}
					if (out != null) {
						out.close();
					}
				} catch (Exception e) {
					CorePreferences.ERROR(e);
				}
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			progress.setProgress(values[0]);
		}

		@Override
		protected void onPostExecute(File file) {
			// The dialog is dismissed before the null check so it also closes on failure.
			progress.dismiss();
			if (file == null) {
				ActivityUtil.showToast(context, R.string.download_error);
				return;
			}
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
			// The new task flag lets the installer start even when context is not an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}
}
