package com.jalrarix.sdecoration;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.Callable;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.jalrarix.sdecoration.application.DecorationApplication;
import com.jalrarix.sdecoration.ui.HomeActivity;

/** What the tests share: the stand-ins' state, waiting on the app's tasks, the app's start and login, the screen as text. */
public final class AppTestSupport {

	private AppTestSupport() {
	}

	/** Restores the API stand-in's seed state. */
	public static void resetApi() throws Exception {
		// Opening the stream sends the request; the body is never read. Tests that change server
		// data call this first.
		InputStream in = new URL("http://api.decoration.example/admin_reset.action").openStream();
		in.close();
	}

	/** Runs the main looper until the condition holds, while background tasks go on. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// 20 s, then the test fails.
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			// Runs what was posted to the main thread so far; results that background tasks post
			// there only take effect here.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			// Gives background threads time between polls.
			Thread.sleep(20);
		}
		fail("timed out waiting");
	}

	/** Starts the launcher activity the manifest names, as the system does. */
	public static Activity startLauncher() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// asSubclass throws if the launcher entry is not an Activity.
		Class<? extends Activity> type = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		// setup takes it through create, start, post-create, resume and makes it visible.
		return Robolectric.buildActivity(type, launch).setup().get();
	}

	/** From the app's start: types the phone and password on the launcher (the login screen) and presses login. */
	public static Activity typeLogin(String phone, String password) throws Exception {
		Activity login = startLauncher();
		((EditText) login.findViewById(R.id.login_name)).setText(phone);
		((EditText) login.findViewById(R.id.login_password)).setText(password);
		login.findViewById(R.id.login).performClick();
		return login;
	}

	/** Logs in from the app's start, the user guide seen on an earlier login, and returns the home screen that opens. */
	public static HomeActivity login(String phone, String password) throws Exception {
		// Without the guide seen, login would not go straight to home, and startedFrom would fail.
		DecorationApplication.getInstance().setFirst();
		final Activity login = typeLogin(phone, password);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return login.isFinishing();
			}
		});
		return startedFrom(login, HomeActivity.class);
	}

	/** The activity that the given one started last, created and shown. */
	public static <T extends Activity> T startedFrom(Activity from, Class<T> type) {
		Intent next = shadowOf(from).getNextStartedActivity();
		// getNextStartedActivity takes the intent off the queue, so a second call sees the one
		// after. null means nothing was started.
		if (next == null || !next.getComponent().getClassName().equals(type.getName())) {
			fail("expected " + type.getSimpleName() + " to start, got " + next);
		}
		return Robolectric.buildActivity(type, next).setup().get();
	}

	/** The visible texts and hints of a view tree, one per line. */
	public static String screenText(View view) {
		StringBuilder out = new StringBuilder();
		appendText(view, out, "");
		return out.toString();
	}

	private static void appendText(View view, StringBuilder out, String indent) {
		// A view that is not visible hides its whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// An empty field shows its hint; with no hint either, the line ends after the colon.
			CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
			out.append(indent).append(view.getClass().getSimpleName()).append(": ").append(shown == null ? "" : shown).append('\n');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				appendText(group.getChildAt(i), out, indent + "  ");
			}
		}
	}
}
