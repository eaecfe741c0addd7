/*
 * Records microphone audio to a file as raw AMR-NB and gives a smoothed loudness level to show
 * while recording. start, stop and the recorder error listener share mRecorder and isRecording.
 * Each path that ends a recording releases the recorder and nulls it, so the next start builds a
 * new one.
 */
package com.jalrarix.im.client.util;

import android.media.MediaRecorder;
import android.os.Environment;
import android.util.Log;

public class SoundUtil {

	private static final String LOGTAG = LogUtil.makeLogTag(SoundUtil.class);

	private MediaRecorder mRecorder = null;

	private static final double EMA_FILTER = 0.6;

	private double mEMA = 0.0;

	private boolean isRecording = false;

	public void start(String path) {
		if (!Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
			// 没有挂载SD卡，无法写文件
			return;
		}
		// A start call while a recorder already exists does nothing.
		if (mRecorder == null) {
			mRecorder = new MediaRecorder();
			mRecorder.setOnErrorListener(mErrorListener);
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.RAW_AMR);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mRecorder.setOutputFile(path);
			try {
				mRecorder.prepare();
				mRecorder.start();
				isRecording = true;
				mEMA = 0.0;
			} catch (Exception e) {
				Log.e(LOGTAG, e.getStackTrace().toString());
				mRecorder.release();
				mRecorder = null;
			}
		}
	}

	private MediaRecorder.OnErrorListener mErrorListener = new MediaRecorder.OnErrorListener() {
		@Override
		public void onError(MediaRecorder mr, int what, int extra) {
			if (isRecording) {
				if (mr != null) {
					mr.stop();
					mr.release();
					mRecorder = null;
					isRecording = false;
				}
			}
		}
	};

	public void stop() {
		try {
			if (isRecording && mRecorder != null) {
				mRecorder.stop();
				mRecorder.release();
				mRecorder = null;
				isRecording = false;
			}
		} catch (Exception e) {
			Log.e(LOGTAG, e.getMessage());
			mRecorder.release();
			mRecorder = null;
			isRecording = false;
		}
	}

	public double getAmplitude() {
		// getMaxAmplitude reports the peak since the previous call, and dividing by 2700 scales
		// it: 5400 becomes 2.0.
		if (mRecorder != null)

			return (mRecorder.getMaxAmplitude() / 2700.0);

		else

			return 0;

	}

	public double getAmplitudeEMA() {
		double amp = getAmplitude();
		// Exponential moving average with weight 0.6 on the new sample: from 0, a sample of 2.0
		// gives 1.2, and a second 2.0 gives 0.6*2.0 + 0.4*1.2 = 1.68.
		mEMA = EMA_FILTER * amp + (1.0 - EMA_FILTER) * mEMA;
		return mEMA;
	}

}
