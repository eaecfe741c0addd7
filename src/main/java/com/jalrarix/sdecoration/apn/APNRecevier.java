/*
 * Restarts the push-notification service when a broadcast arrives and push is enabled in
 * DecorationApplication. On a connectivity change it first drops the existing pull service
 * manager.
 */
package com.jalrarix.sdecoration.apn;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.jalrarix.core.constant.CorePreferences;
import com.jalrarix.sdecoration.application.DecorationApplication;

public class APNRecevier extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		CorePreferences.ERROR("action:" + intent.getAction());
		try {
			DecorationApplication mApplicaiton = (DecorationApplication) context
					.getApplicationContext();
			if (mApplicaiton.isEnablePushNotification()) {
				PushServiceUtil pushServiceUtil = new PushServiceUtil();
				if (intent.getAction().equals(
						ConnectivityManager.CONNECTIVITY_ACTION)) {
					// action 是网络变化的话 重启服务
					mApplicaiton.removePullServiceManager();
				}
				pushServiceUtil.startPNService(context,
						(DecorationApplication) context.getApplicationContext(),
						1,
						null,"");
			}
		} catch (Exception e) {
			// Any failure, such as a context that is not a DecorationApplication or a null action,
			// is logged through CorePreferences.ERROR and otherwise ignored.
			CorePreferences.ERROR(e);
		}
	}
}
