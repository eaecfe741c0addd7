/*
 * Process-wide helper around one shared MediaPlayer that both measures audio length and plays
 * voice clips. Because getDuration resets that same player, calling it stops any clip being
 * played.
 */
package com.jalrarix.im.client.util;

import android.media.MediaPlayer;
import android.text.TextUtils;

public class MediaUtil {
	private static MediaUtil instance = null;
	private MediaPlayer mp = null;
	private String oldPath;
	private MediaPlayer.OnCompletionListener old;

	private MediaUtil() {
		mp = new MediaPlayer();
	}

	public static MediaUtil getInstance() {
		if (instance == null) {
			instance = new MediaUtil();
		}
		return instance;
	}

	public int getDuration(String path) {
		// Returns the length in milliseconds, or -1 when the source cannot be set or prepared.
		int duration = -1;
		try {
			mp.reset();
			mp.setDataSource(path);
			mp.prepare();
			duration = mp.getDuration();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return duration;
	}

	public void stopPlay() {
		if (mp.isPlaying()) {
			// The listener of the interrupted clip is told it completed, so its caller can reset
			// its playing state.
			if (old != null) {
				old.onCompletion(mp);
			}
			mp.stop();
		}
	}

	public void playVoice(String path, final MediaPlayer.OnCompletionListener listener) {
		try {
			boolean playing = mp.isPlaying();
			if (playing) {
				if (old != null) {
					old.onCompletion(mp);
				}
				mp.stop();
			}
			// Playing the same path again while it plays acts as a toggle. That call clears oldPath
			// and reports completion without replaying.
			if (!playing || TextUtils.isEmpty(oldPath) || !oldPath.equals(path)) {
				mp.reset();
				mp.setDataSource(path);
				mp.prepare();
				mp.start();
				old = listener;
				mp.setOnCompletionListener(listener);
				oldPath = path;
			} else {
				oldPath = null;
				listener.onCompletion(mp);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
