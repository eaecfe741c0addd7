/*
 * Starts the app as the manifest declares it and checks what its application sets up. It then
 * launches the launcher activity, prints its class and visible texts, and checks that it is the
 * login screen with its name field, password field and login button.
 */
package com.jalrarix.sdecoration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.jalrarix.sdecoration.application.DecorationApplication;
import com.jalrarix.sdecoration.ui.LoginActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

/** The start: the application from the manifest, then the launcher; also the README's start command, printing the screen. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void startShowsLoginScreen() throws Exception {
		assertTrue(RuntimeEnvironment.getApplication() instanceof DecorationApplication);
		final AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
		// Runs the main looper until an alarm is scheduled, failing after the wait's 20 s limit.
		AppTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(alarms).peekNextScheduledAlarm() != null;
			}
		});
		// The repeating alarm fires every 20 s, which is 20 * 1000 ms.
		assertEquals(20 * 1000, shadowOf(alarms).peekNextScheduledAlarm().getIntervalMs());
		assertTrue(ImageLoader.getInstance().isInited());

		Activity login = AppTestSupport.startLauncher();
		// Printed as a header line, then one indented line per visible text or hint.
		System.out.println("== " + login.getClass().getSimpleName() + "\n" + AppTestSupport.screenText(login.getWindow().getDecorView()));
		assertTrue(login instanceof LoginActivity);
		assertNotNull((EditText) login.findViewById(R.id.login_name));
		assertNotNull((EditText) login.findViewById(R.id.login_password));
		assertNotNull((Button) login.findViewById(R.id.login));
	}
}
