/*
 * Handles a periodic heartbeat broadcast while holding a partial wake lock: it either pings the IM
 * server or logs in again, on a background thread so onReceive returns at once. The wake lock and
 * the last received Context are shared fields. acquireWakeLock needs that context, so it works
 * only after onReceive has stored it. Both branches of onReceive, with or without network, end in
 * releaseWakeLock.
 */
package com.jalrarix.im.client.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;

import com.jalrarix.im.client.IMManager;
import com.jalrarix.im.client.util.LogUtil;
import com.jalrarix.im.client.util.NetworkUtil;

public class HeartbeatReceiver extends BroadcastReceiver {

	private static final String LOGTAG = LogUtil.makeLogTag(HeartbeatReceiver.class);

	private PowerManager.WakeLock wakeLock;

	private Context context;

	public static final int WAKE_LOCK_OPEN = 1;

	public static final int WAKE_LOCK_CLOSE = 2;

	/**
	 * Lets other code take or drop the wake lock by posting WAKE_LOCK_OPEN or WAKE_LOCK_CLOSE
	 * messages instead of calling the methods directly.
	 */
	private Handler wakeLockHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == WAKE_LOCK_OPEN) {
				acquireWakeLock();// 开始
			} else if (msg.what == WAKE_LOCK_CLOSE) {
				releaseWakeLock();
			}
		}
	};

	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
		Log.i(LOGTAG, "HeartbeatReceiver.onReceive...action:" + intent.getAction());
		// The wake lock keeps the CPU awake until the heartbeat work ends.
		acquireWakeLock();
		if (NetworkUtil.isNetworkAvailable(context)) {
			new Thread() {
				@Override
				public void run() {
					if (IMManager.getIMManager().isConnected()) {
						boolean isSuccess = IMManager.getIMManager().sendHeartBeatPkg();
						Log.i(LOGTAG, "HeartbeatReceiver.sendHeartBeatPkg..." + isSuccess);
						if(!isSuccess){
							IMManager.getIMManager().login(true);
						}
					} else {
						Log.i(LOGTAG, "HeartbeatReceiver.login...");
						IMManager.getIMManager().login(false);
					}
					releaseWakeLock();
				}
			}.start();
		} else {
			Log.i(LOGTAG, "HeartbeatReceiver. Network  Is UnAvailable...,re heart\u2014beat at next min");
			releaseWakeLock();
		}
	}

	public void releaseWakeLock() {
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
			wakeLock = null;
		}
	}

	public void acquireWakeLock() {
		// Only one lock is kept at a time: a call while a lock is stored does nothing, so repeated
		// acquires never stack.
		if (wakeLock == null) {
			PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, this.getClass()
					.getCanonicalName());
			wakeLock.acquire();
		}
	}

}
