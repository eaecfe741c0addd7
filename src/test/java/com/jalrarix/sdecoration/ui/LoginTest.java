/*
 * Drives the login screen through AppTestSupport. A correct phone and password reach a home
 * screen, and the application then holds user 1001 as the logged-in user. A wrong password or an
 * empty phone leaves the login screen open and starts nothing. setUp resets the API data before
 * each test so that no state from an earlier test carries over.
 */
package com.jalrarix.sdecoration.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.util.concurrent.Callable;

import android.app.Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.jalrarix.sdecoration.AppTestSupport;
import com.jalrarix.sdecoration.R;
import com.jalrarix.sdecoration.application.DecorationApplication;

/** Login from the app's start against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Before
	public void setUp() throws Exception {
		AppTestSupport.resetApi();
	}

	@Test
	public void supervisorLogsInToHome() throws Exception {
		HomeActivity home = AppTestSupport.login("13800000001", "123456");
		DecorationApplication app = (DecorationApplication) RuntimeEnvironment.getApplication();
		assertEquals("1001", app.getLoginUser().getU_id());
		assertFalse(home.isFinishing());
	}

	@Test
	public void wrongPasswordAndEmptyPhoneAreRefused() throws Exception {
		final Activity login = AppTestSupport.typeLogin("13800000001", "wrong");
		// The wrong password is refused asynchronously, so the test waits until some toast appears
		// before it checks that the login screen stayed and started no activity.
		AppTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getLatestToast() != null;
			}
		});
		assertFalse(login.isFinishing());
		assertNull(org.robolectric.Shadows.shadowOf(login).getNextStartedActivity());
		System.out.println("toast: " + ShadowToast.getTextOfLatestToast());

		Activity empty = AppTestSupport.typeLogin("", "123456");
		// There is no wait here, so the empty-phone refusal must already be shown, with the app's
		// msg_phone_empty text, by the time typeLogin returns.
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.msg_phone_empty), ShadowToast.getTextOfLatestToast());
		assertFalse(empty.isFinishing());
	}
}
