/*
 * Drives the push code through broadcasts. Connectivity changes start and restart the pull service
 * only while push is enabled. A show-notification broadcast posts one notification whose tap opens
 * APNActivity. Bad tap data sends the user on to home and then to login. A start broadcast
 * schedules an alarm for the next notify date. Each broadcast is followed by idling the main
 * looper, so the receivers have run before the asserts.
 */
package com.jalrarix.sdecoration.apn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import com.jalrarix.androidpn.client.PullServiceManager;
import com.jalrarix.androidpn.client.dto.NotificationData;
import com.jalrarix.androidpn.client.receiver.NotificationReceiver;
import com.jalrarix.core.util.TimeUtil;
import com.jalrarix.sdecoration.AppTestSupport;
import com.jalrarix.sdecoration.application.DecorationApplication;
import com.jalrarix.sdecoration.receiver.FirstStartBroadcastRecevier;
import com.jalrarix.sdecoration.ui.HomeActivity;
import com.jalrarix.sdecoration.ui.LoginActivity;

/** Push: the manifest's receivers, the push client stand-in and APNActivity. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
	private final DecorationApplication app = (DecorationApplication) RuntimeEnvironment.getApplication();

	private void broadcast(Intent intent) {
		app.sendBroadcast(intent);
		// Receivers are delivered on the main looper, so nothing has happened until it is idled.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void connectivityChangeStartsPushOnlyWhenEnabled() {
		app.enablePushNotification(false);
		broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// With push off, a connectivity change creates no manager at all.
		assertNull(app.getPullServiceManager());

		app.enablePushNotification(true);
		broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		PullServiceManager first = app.getPullServiceManager();
		assertTrue(first.isStarted());
		// Each further change replaces the manager: the old one is stopped and a new, started one
		// takes its place.
		broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		assertNotSame(first, app.getPullServiceManager());
		assertFalse(first.isStarted());
		assertTrue(app.getPullServiceManager().isStarted());
	}

	@Test
	public void pushIsShownAndItsTapDispatchedByApnActivity() {
		broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// The uri extra is JSON naming apn type 1, detail type 2 and the detail id W1001.
		broadcast(new Intent(NotificationReceiver.ACTION_SHOW_NOTIFICATION).putExtra("NOTIFICATION_TITLE", "验收提醒")
				.putExtra("NOTIFICATION_MESSAGE", "W1001 待验收")
				.putExtra("NOTIFICATION_URI", "{\"apn_type\":\"1\",\"apn_detail_type\":\"2\",\"apn_detail_id\":\"W1001\"}"));
		List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications();
		assertEquals(1, shown.size());
		assertEquals("验收提醒", shadowOf(shown.get(0)).getContentTitle());
		// The intent that the notification's PendingIntent would send on a tap.
		Intent tap = shadowOf(shown.get(0).contentIntent).getSavedIntent();
		assertEquals(APNActivity.class.getName(), tap.getComponent().getClassName());

		APNActivity apn = Robolectric.buildActivity(APNActivity.class, tap).setup().get();
		// APNActivity handles this data within setup, finishes, and starts nothing further.
		assertTrue(apn.isFinishing());
		assertNull(shadowOf(apn).getNextStartedActivity());
	}

	@Test
	public void apnActivityWithBadDataOpensHomeWhichAsksForLoginWhenNobodyIs() {
		// A payload that is not JSON.
		Intent bad = new Intent(app, APNActivity.class).putExtra("NOTIFICATION_DATA", new NotificationData("not json"));
		APNActivity apn = Robolectric.buildActivity(APNActivity.class, bad).setup().get();
		assertTrue(apn.isFinishing());
		// nobody logged in: home, finished in onCreate, goes no further on a device
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, shadowOf(apn).getNextStartedActivity()).create().get();
		assertTrue(home.isFinishing());
		// startedFrom fails the test unless LoginActivity is the next activity that home started.
		AppTestSupport.startedFrom(home, LoginActivity.class);
	}

	@Test
	public void firstStartSetsTheAlarmOfTheNextDateWhenPushIsOn() {
		// notify_dates is a shared static array; its first entry is swapped for a far-future date
		// and restored in finally, so other tests see it unchanged.
		String[] dates = FirstStartBroadcastRecevier.notify_dates;
		String kept = dates[0];
		dates[0] = "2099_01_01 10:00:00";
		try {
			app.enablePushNotification(false);
			// With push off, the boot broadcast schedules no alarm.
			broadcast(new Intent(FirstStartBroadcastRecevier.BOOT_ACTION));
			AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
			assertNull(shadowOf(alarms).peekNextScheduledAlarm());

			app.enablePushNotification(true);
			broadcast(new Intent(FirstStartBroadcastRecevier.START_ACTION));
			assertTrue(app.notifySetted());
			ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
			// The trigger time is that date parsed with the pattern yyyy_MM_dd HH:mm:ss, in
			// milliseconds.
			assertEquals(TimeUtil.parseDate(dates[0], "yyyy_MM_dd HH:mm:ss").getTime(), alarm.getTriggerAtMs());
			// Firing the alarm and idling posts exactly one notification.
			shadowOf(alarms).fireAlarm(alarm);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(1, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
		} finally {
			dates[0] = kept;
		}
	}
}
