/*
 * Exercises the settings-related screens under Robolectric against the HTTP API that
 * AppTestSupport.resetApi is called on before each test. Helpers log in and open HomeActivity's
 * settings tab, start SettingsActivity or FeedbackActivity, fill EditTexts and press the Topbar's
 * right button. waitForToast waits for the toast that follows an asynchronous server reply.
 * standIn reads or changes server state with a plain GET, so a test can check what the screens
 * stored (avatar, feedback) or prepare the next reply (version). The camera tests register
 * MediaProvider as the media store so the capture output URI resolves to a file in the cache
 * directory.
 */
package com.jalrarix.sdecoration.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.jalrarix.core.http.MD5Util;
import com.jalrarix.im.client.IMManager;
import com.jalrarix.sdecoration.AppTestSupport;
import com.jalrarix.sdecoration.R;
import com.jalrarix.sdecoration.application.DecorationApplication;
import com.jalrarix.sdecoration.ui.ChangePasswordActivity;
import com.jalrarix.sdecoration.ui.HomeActivity;
import com.jalrarix.sdecoration.ui.LoginActivity;
import com.jalrarix.sdecoration.ui.view.Topbar;

/** The settings tab, the password change, the update check, SettingsActivity's screens and logout, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * The login phone for every test that logs in, always with password 123456 unless a test
	 * changes it.
	 */
	private static final String PHONE = "13800000001";
	private DecorationApplication app;

	@Before
	public void setUp() throws Exception {
		AppTestSupport.resetApi();
		app = (DecorationApplication) RuntimeEnvironment.getApplication();
	}

	@Test
	public void cameraAvatarIsCroppedUploadedAndSaved() throws Exception {
		HomeActivity home = takePicture();

		IntentForResult camera = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		File shot = MediaProvider.file();
		FileOutputStream out = new FileOutputStream(shot);
		// A real 640x480 JPEG is written to the file MediaProvider reports, so whatever decodes
		// the shot gets valid image bytes.
		Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		// The content resolver shadow serves that file's bytes for the capture intent's
		// EXTRA_OUTPUT URI, so opening that URI yields them.
		shadowOf(home.getContentResolver()).registerInputStream((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT),
				new FileInputStream(shot));
		// The camera writes to EXTRA_OUTPUT and returns no data, hence the null intent.
		shadowOf(home).receiveResult(camera.intent, Activity.RESULT_OK, null);

		IntentForResult crop = shadowOf(home).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		shadowOf(home).receiveResult(crop.intent, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(230, 230, Bitmap.Config.ARGB_8888)));
		waitForToast("头像修改成功");
		String avatar = app.getLoginUser().getU_avatar();
		// The stored avatar must be an upload URL with a numeric .jpg name. Logging in again at
		// the API with the MD5 of the password must return that same URL, showing the server saved
		// it.
		assertTrue(avatar, avatar.matches("http://api\\.decoration\\.example/upload/\\d+\\.jpg"));
		assertTrue(standIn("loginAction_supervisionLogin.action?phone=" + PHONE + "&password=" + MD5Util.GetMD5Code("123456"))
				.contains("\"u_avatar\":\"" + avatar + "\""));
	}

	@Test
	public void changedPasswordIsTheOnlyOneThatLogsInAfterLogout() throws Exception {
		HomeActivity home = settingsTab();
		ChangePasswordActivity change = changePassword(home, "123456", "654321", "654321");
		waitForToast("密码修改成功");
		assertTrue(change.isFinishing());
		assertEquals("654321", app.getPassword());

		// A pull account exists while logged in; logout must clear it along with the login state
		// and user.
		assertNotNull(IMManager.getIMManager().getPullAccount());
		home.findViewById(R.id.unlogin_btn).performClick();
		AppTestSupport.startedFrom(home, LoginActivity.class);
		assertTrue(home.isFinishing());
		assertFalse(app.isLogined());
		assertNull(app.getLoginUser());
		assertNull(IMManager.getIMManager().getPullAccount());

		// The old password must now fail with an error toast and leave the login screen open,
		// while the new one logs in.
		Activity old = AppTestSupport.typeLogin(PHONE, "123456");
		waitForToast("手机号或密码错误");
		assertFalse(old.isFinishing());
		AppTestSupport.login(PHONE, "654321");
	}

	@Test
	public void wrongOldPasswordAndMismatchedRepeatAreRefused() throws Exception {
		// The server rejects the wrong old password, so the screen stays open; the old field still
		// holds wrong1 when the mismatched repeat is tried next.
		ChangePasswordActivity change = changePassword(settingsTab(), "wrong1", "654321", "654321");
		waitForToast("原密码错误");
		assertFalse(change.isFinishing());
		type(change, R.id.new_password_agin, "654320");
		submit(change);
		// This toast is read right after submit, without waiting, so the mismatch is refused
		// synchronously on submit.
		assertEquals("两次输入的新密码不一致", ShadowToast.getTextOfLatestToast());
		assertFalse(change.isFinishing());
	}

	@Test
	public void updateCheckSaysNoUpdateThenOffersTheNewerVersion() throws Exception {
		HomeActivity home = settingsTab();
		home.findViewById(R.id.check_update).performClick();
		// With the version AppTestSupport starts from, the first check reports the current version
		// as the newest.
		waitForToast(app.getString(R.string.version_current_is_newset));

		// Publishing version 1.1 through standIn makes the next check, from SettingsActivity,
		// offer an update. The dialog's message carries 1.1 and the content new.
		standIn("admin_setVersion.action?version=1.1&url=http://app.decoration.example/s_decoration.apk&content=new");
		settings().findViewById(R.id.check_verson).performClick();
		AppTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != null;
			}
		});
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.version_update_title), shadowOf(offer).getTitle().toString());
		assertEquals(app.getString(R.string.version_update_newver, "1.1", "new"), shadowOf(offer).getMessage().toString());
	}

	@Test
	public void feedbackReachesTheStandIn() throws Exception {
		// Logging in first gives the feedback the user id 1001 that the stored entry must carry,
		// in the field order u_id, tel, content.
		AppTestSupport.login(PHONE, "123456");
		FeedbackActivity feedback = feedback();
		type(feedback, R.id.et_feedback, "拍照后闪退");
		type(feedback, R.id.et_mobile, "13900000009");
		submit(feedback);
		waitForToast(app.getString(R.string.text_feedback_send_success));
		assertTrue(feedback.isFinishing());
		String stored = standIn("admin_feedbackList.action");
		assertTrue(stored, stored.contains("\"u_id\":\"1001\",\"tel\":\"13900000009\",\"content\":\"拍照后闪退\""));
	}

	@Test
	public void emptyFeedbackAndShortPhoneAreRefused() throws Exception {
		FeedbackActivity feedback = feedback();
		type(feedback, R.id.et_mobile, "13900000009");
		submit(feedback);
		// Both refusals are read without waiting. Empty feedback text is refused first, then a
		// seven-digit phone where eleven digits pass, and nothing reaches the server's feedback
		// list.
		assertEquals(app.getString(R.string.text_feedback_null), ShadowToast.getTextOfLatestToast());
		type(feedback, R.id.et_feedback, "拍照后闪退");
		type(feedback, R.id.et_mobile, "1390000");
		submit(feedback);
		assertEquals(app.getString(R.string.text_user_contact3), ShadowToast.getTextOfLatestToast());
		assertFalse(feedback.isFinishing());
		assertFalse(standIn("admin_feedbackList.action").contains("拍照后闪退"));
	}

	@Test
	public void settingsScreensOpenAndLogoutEndsTheSession() throws Exception {
		HomeActivity home = settingsTab();
		((ViewGroup) home.findViewById(R.id.unlogin_btn).getParent()).findViewById(R.id.more).performClick();
		SettingsActivity settings = AppTestSupport.startedFrom(home, SettingsActivity.class);
		settings.findViewById(R.id.about).performClick();
		assertTrue(AppTestSupport.screenText(AppTestSupport.startedFrom(settings, AboutActivity.class).getWindow().getDecorView())
				.contains(app.getString(R.string.text_about)));
		settings.findViewById(R.id.app_protocol).performClick();
		assertTrue(AppTestSupport.screenText(AppTestSupport.startedFrom(settings, ProtocolActivity.class).getWindow().getDecorView())
				.contains(app.getString(R.string.text_protocol)));
		settings.findViewById(R.id.app_recomment).performClick();
		AppRecommendActivity recommend = AppTestSupport.startedFrom(settings, AppRecommendActivity.class);
		// The recommend page is checked only by the URL its WebView last loaded.
		assertEquals("http://app.portal.example/client/?app=community&type=android",
				shadowOf((WebView) recommend.findViewById(R.id.webview)).getLastLoadedUrl());

		settings.findViewById(R.id.logout).performClick();
		// Logout asks for confirmation; idling the main looper lets posted work finish before the
		// session is checked.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(settings.isFinishing());
		assertFalse(app.isLogined());
		assertNull(app.getLoginUser());
		assertNull(IMManager.getIMManager().getPullAccount());
	}

	@Test
	public void cameraShotGoesToCropAfterHomeIsRecreated() throws Exception {
		HomeActivity home = takePicture();
		IntentForResult camera = shadowOf(home).getNextStartedActivityForResult();
		Bundle state = new Bundle();
		// Saving state and rebuilding HomeActivity with setup(state) mimics recreation while the
		// camera is open. The new instance gets the result under the original request code and
		// must still start the crop on the same output URI.
		InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(home, state);
		HomeActivity again = Robolectric.buildActivity(HomeActivity.class, home.getIntent()).setup(state).get();
		shadowOf(again).callOnActivityResult(camera.requestCode, Activity.RESULT_OK, null);
		assertEquals(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT), shadowOf(again).getNextStartedActivityForResult().intent.getData());
	}

	@Test
	public void linkThatNoAppOpensLeavesTheRecommendPage() throws Exception {
		SettingsActivity settings = settings();
		settings.findViewById(R.id.app_recomment).performClick();
		AppRecommendActivity recommend = AppTestSupport.startedFrom(settings, AppRecommendActivity.class);
		WebView web = (WebView) recommend.findViewById(R.id.webview);
		// checkActivities(true) makes starting an intent that no activity resolves throw
		// ActivityNotFoundException, as on a device without an app for that scheme.
		shadowOf(app).checkActivities(true);
		// For this non-HTTP link the WebViewClient claims the URL (returns true), and the failed
		// launch does not close the page.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "weixin://dl/chat"));
		assertFalse(recommend.isFinishing());
	}

	private HomeActivity settingsTab() throws Exception {
		HomeActivity home = AppTestSupport.login(PHONE, "123456");
		((ViewGroup) home.findViewById(R.id.indicator_home)).getChildAt(3).performClick();
		return home;
	}

	/** The settings tab once its avatar row's 拍照 has started the camera, with the host's media store. */
	private HomeActivity takePicture() throws Exception {
		// Mounted storage and MediaProvider under the media authority are both set up before the
		// camera is started from the dialog.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(MediaProvider.class, "media");
		HomeActivity home = settingsTab();
		home.findViewById(R.id.personal_info_avatar_layout).performClick();
		// The latest dialog is the avatar chooser opened by the row above; its take-picture button
		// starts the camera for result.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_take_pic).performClick();
		return home;
	}

	/** SettingsActivity as its manifest entry starts it. */
	private SettingsActivity settings() {
		// An explicit intent with no extras.
		return Robolectric.buildActivity(SettingsActivity.class, new Intent(app, SettingsActivity.class)).setup().get();
	}

	private FeedbackActivity feedback() {
		SettingsActivity settings = settings();
		settings.findViewById(R.id.feedback).performClick();
		return AppTestSupport.startedFrom(settings, FeedbackActivity.class);
	}

	/**
	 * Submits at once and returns without waiting, so callers wait for the resulting toast
	 * themselves.
	 */
	private ChangePasswordActivity changePassword(HomeActivity home, String old, String password, String repeat) {
		home.findViewById(R.id.change_pass).performClick();
		ChangePasswordActivity change = AppTestSupport.startedFrom(home, ChangePasswordActivity.class);
		type(change, R.id.old_password, old);
		type(change, R.id.new_password, password);
		type(change, R.id.new_password_agin, repeat);
		submit(change);
		return change;
	}

	/**
	 * setText sets the field directly, with no key events or focus changes.
	 */
	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/**
	 * The Topbar's right button is the submit action on ChangePasswordActivity and
	 * FeedbackActivity.
	 */
	private static void submit(Activity activity) {
		((Topbar) activity.findViewById(R.id.topbar)).getRightButton().performClick();
	}

	private static void waitForToast(final String text) throws Exception {
		AppTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// String.valueOf turns a missing toast (null) into the text "null", so the check
				// returns false instead of throwing.
				return String.valueOf(ShadowToast.getTextOfLatestToast()).contains(text);
			}
		});
	}

	private static String standIn(String action) throws Exception {
		// A plain GET to the API host. The same call reads state (login, feedback list) and
		// changes it (setVersion).
		InputStream in = new URL("http://api.decoration.example/" + action).openStream();
		try {
			// The \A delimiter matches only at the start of input, so next() returns the whole
			// body; an empty body makes next() throw NoSuchElementException.
			return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		} finally {
			// Closing in finally releases the stream even when reading fails.
			in.close();
		}
	}

	/** The host's media store: the row inserted for the camera's picture, kept as a file. */
	public static class MediaProvider extends ContentProvider {
		/**
		 * Per-instance flag: a query for id 1 returns data only after insert has run on this
		 * provider.
		 */
		private boolean inserted;

		/**
		 * One fixed path shared by the test, which writes the JPEG there, and by query, which
		 * reports it, so both agree.
		 */
		static File file() {
			return new File(RuntimeEnvironment.getApplication().getCacheDir(), "camera.jpg");
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			inserted = true;
			// Every insert returns the given URI with id 1 appended, whatever the values.
			return ContentUris.withAppendedId(uri, 1);
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(projection);
			// Only the inserted row, id 1, exists, and any other query gets an empty cursor.
			// RowBuilder.add by column name fills DATA only if the projection asked for it.
			if (inserted && "1".equals(uri.getLastPathSegment())) {
				cursor.newRow().add(MediaStore.Images.Media.DATA, file().getPath());
			}
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			// Every URI reports image/jpeg.
			return "image/jpeg";
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
