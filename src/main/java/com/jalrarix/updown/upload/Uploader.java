package com.jalrarix.updown.upload;

import android.content.Context;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Uploads files one at a time on its own thread. Each file is known by its outer id, which holds
 * at most one file and one listener.
 */
public class Uploader {
	/**
	 * files, infos and listeners are guarded by this object's lock. An id's entries go away
	 * together once a listener has been told.
	 */
	private final HttpUploaderManager manager;
	private final HashMap<String, UFile> files = new HashMap<String, UFile>();
	private final HashMap<String, UploaderInfo> infos = new HashMap<String, UploaderInfo>();
	private final HashMap<String, UploadCompleteListener> listeners = new HashMap<String, UploadCompleteListener>();
	private final ExecutorService executor = Executors.newSingleThreadExecutor();

	public interface UploadCompleteListener {
		void onComplete(UFile uFile, String httpResponse);

		void onError(UFile uFile, String httpResponse);
	}

	public Uploader(Context context, HttpUploaderManager.OnServerResponse judge) {
		manager = new HttpUploaderManager(judge);
	}

	/**
	 * Forgets the file and its listener, and stops its upload if it is running.
	 */
	public synchronized void removeFileByOuterId(String outerId) {
		files.remove(outerId);
		listeners.remove(outerId);
		UploaderInfo info = infos.remove(outerId);
		if (info != null && info.getHttpPost() != null) {
			// The running upload then ends as cancel. finish no longer finds this info, so nobody
			// is told.
			info.getHttpPost().abort();
		}
	}

	public synchronized void addUFile(final UFile uFile) {
		final UploaderInfo info = new UploaderInfo();
		files.put(uFile.getOuterid(), uFile);
		// A second file with the same id replaces the info. The older task then skips, or finishes
		// without telling anyone.
		infos.put(uFile.getOuterid(), info);
		executor.submit(new Runnable() {
			public void run() {
				synchronized (Uploader.this) {
					// Checked under the lock: a task whose id was removed or replaced before it
					// started does nothing.
					if (infos.get(uFile.getOuterid()) != info) {
						return;
					}
				}
				// Runs outside the lock, so removeFileByOuterId can abort it meanwhile.
				manager.upload(uFile, info);
				finish(uFile, info);
			}
		});
	}

	/**
	 * A listener added after its upload ended is called at once.
	 */
	public synchronized void addUploadCompleteListener(String outerId, UploadCompleteListener listener) {
		UploaderInfo info = infos.get(outerId);
		// A finished upload with no listener waits here until one comes. That listener is then
		// told at once and the entries are dropped.
		if (info != null && !info.isDownloading()) {
			infos.remove(outerId);
			tell(files.remove(outerId), info, listener);
		} else {
			listeners.put(outerId, listener);
		}
	}

	private void finish(UFile uFile, UploaderInfo info) {
		UploadCompleteListener listener;
		synchronized (this) {
			// With no listener, the entries stay so a later listener gets the result. A replaced
			// or removed info tells nobody.
			listener = infos.get(uFile.getOuterid()) == info ? listeners.remove(uFile.getOuterid()) : null;
			if (listener == null) {
				return;
			}
			files.remove(uFile.getOuterid());
			infos.remove(uFile.getOuterid());
		}
		tell(uFile, info, listener);
	}

	/**
	 * Anything but completed, including cancel, goes to onError.
	 */
	private void tell(UFile uFile, UploaderInfo info, UploadCompleteListener listener) {
		if (info.getStatus() == UploaderInfo.UPLOAD_STATUS_COMPLETED) {
			listener.onComplete(uFile, info.getHttpReponse());
		} else {
			listener.onError(uFile, info.getHttpReponse());
		}
	}
}
