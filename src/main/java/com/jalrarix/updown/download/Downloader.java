/*
 * Runs downloads one after another on a single background thread and tracks each one by its outer
 * id in memory. addDFile marks a file as downloading and queues it. download fetches the file over
 * HTTP, then, under the lock, sets the final state, saves a finished file's path to preferences
 * and takes out the waiting listener, which it calls outside the lock. getDFileByOuterId rebuilds
 * a finished entry from preferences when memory has none, so a listener added afterwards is told
 * at once.
 */
package com.jalrarix.updown.download;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads files one at a time on its own thread. Files are known by their outer id; finished
 * ones are remembered in preferences, so they are still found after a restart.
 */
public class Downloader {
	private static final String LOGTAG = "Downloader";
	private static final int TYPE_DOWNLOADING = 1;
	private static final int TYPE_ERROR = 2;
	public static final int TYPE_FINISHED = 3;

	/**
	 * Keyed by outer id and read or written only while holding this object's lock; a later
	 * addDFile for the same id replaces the entry.
	 */
	private final HashMap<String, DFile> files = new HashMap<String, DFile>();
	/**
	 * Holds one listener per outer id: a second registration for a pending id replaces the first.
	 */
	private final HashMap<String, DownloadCompleteListener> listeners = new HashMap<String, DownloadCompleteListener>();
	private final ExecutorService executor = Executors.newSingleThreadExecutor();
	/**
	 * Maps an outer id to the absolute path of a completed file.
	 */
	private final SharedPreferences finished;

	public interface DownloadCompleteListener {
		void onComplete(DFile dFile);

		void onError(DFile dFile);
	}

	public Downloader(Context context) {
		finished = context.getSharedPreferences("downloader_finished", Context.MODE_PRIVATE);
	}

	public synchronized DFile getDFileByOuterId(String outerId) {
		DFile dFile = files.get(outerId);
		String path = finished.getString(outerId, null);
		// The memory entry wins; a saved path is used only if it still names an existing file,
		// otherwise null is returned.
		if (dFile == null && path != null && new File(path).isFile()) {
			dFile = new DFile();
			dFile.setOuterid(outerId);
			dFile.setLocalFileUri(path);
			dFile.setType(TYPE_FINISHED);
			files.put(outerId, dFile);
		}
		return dFile;
	}

	public synchronized void addDFile(final DFile dFile) {
		dFile.setType(TYPE_DOWNLOADING);
		files.put(dFile.getOuterid(), dFile);
		executor.submit(new Runnable() {
			public void run() {
				download(dFile);
			}
		});
	}

	/**
	 * A listener added after its download ended is called at once.
	 */
	public synchronized void addDownloadCompleteListener(String outerId, DownloadCompleteListener listener) {
		DFile dFile = files.get(outerId);
		if (dFile != null && dFile.getType() == TYPE_FINISHED) {
			listener.onComplete(dFile);
		} else if (dFile != null && dFile.getType() == TYPE_ERROR) {
			listener.onError(dFile);
		} else {
			// Also taken for an id not yet added, so the listener waits for a later addDFile.
			listeners.put(outerId, listener);
		}
	}

	private void download(DFile dFile) {
		File local = new File(dFile.getLocalFileUri());
		boolean ok = false;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(dFile.getRemoteFileUri()).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			// Any status other than 200 ends as an error, with no exception logged.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				local.getParentFile().mkdirs();
				InputStream in = conn.getInputStream();
				OutputStream out = new FileOutputStream(local);
				byte[] buffer = new byte[4096];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
				out.close();
				in.close();
				ok = true;
			}
			conn.disconnect();
		} catch (Exception e) {
			Log.e(LOGTAG, "download " + dFile.getRemoteFileUri() + " failed", e);
		}
		DownloadCompleteListener listener;
		// State, saved path and listener removal change together, so a concurrent registration
		// sees either the final state or hands its listener over here.
		synchronized (this) {
			dFile.setType(ok ? TYPE_FINISHED : TYPE_ERROR);
			if (ok) {
				// commit writes synchronously, so the path is stored before any listener is told.
				finished.edit().putString(dFile.getOuterid(), local.getAbsolutePath()).commit();
			}
			listener = listeners.remove(dFile.getOuterid());
		}
		if (listener != null && ok) {
			listener.onComplete(dFile);
		} else if (listener != null) {
			listener.onError(dFile);
		}
	}
}
