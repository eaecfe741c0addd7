/*
 * Runs supervision orders through the app's screens: open an order from the UnCheck or Checked
 * tab, open its items, mark them passed or failed, add photos from the camera or the album, add
 * problems, and commit. Each child activity is built with Robolectric from the intent its parent
 * started, and finished hands its result back with receiveResult, so the helpers must be called in
 * the order the app starts its screens. MediaRows, registered for the media authority, serves two
 * album pictures and a row for each camera picture; the camera's part is played by writing a JPEG
 * to the path its row names. Waits go through await, which also advances the main looper, so
 * posted layout and work run between polls.
 */
package com.jalrarix.sdecoration.ui.workorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.jalrarix.sdecoration.AppTestSupport;
import com.jalrarix.sdecoration.R;
import com.jalrarix.sdecoration.ui.HomeActivity;
import com.jalrarix.sdecoration.ui.picture.AlbumActivity;
import com.jalrarix.sdecoration.ui.picture.AlbumInitHelper;
import com.jalrarix.sdecoration.ui.picture.ImageViewFlowActivity;
import com.jalrarix.sdecoration.ui.picture.PicFolderActivity;
import com.jalrarix.sdecoration.ui.view.Topbar;

/** Supervision orders from the app's start: item checks with photos and problems, commit, the checked list. */
@RunWith(RobolectricTestRunner.class)
public class SupervisionTest {

	/**
	 * The folder where MediaRows keeps all pictures; it is set in setUp before the provider is
	 * created, because the provider's onCreate writes the album files here.
	 */
	private static File photos;

	@Before
	public void setUp() throws Exception {
		// Each test starts from fresh API data, since tests commit orders.
		AppTestSupport.resetApi();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		photos = new File(RuntimeEnvironment.getApplication().getCacheDir(), "DCIM");
		photos.mkdirs();
		// photos must already be assigned here, since setting up the provider runs its onCreate,
		// which writes album1.jpg and album2.jpg into that folder.
		Robolectric.setupContentProvider(MediaRows.class, "media");
	}

	@Test
	public void supervisorChecksItemsAndCommitsOrder() throws Exception {
		HomeActivity home = AppTestSupport.login("13800000001", "123456");
		// Opens the order from the supervision list under UnCheck, found by its community text.
		WorkOrderDetailsActivity details = openOrder(home, UnCheck.class, "翠湖花园3-201");

		// 强电布线 passes with a photo from the camera and one from the album
		Activity edit = openItem(details, "强电布线");
		edit.findViewById(R.id.qualified_ll).performClick();
		takePhoto(edit, R.id.choose_photo_view);
		pickFromAlbum(edit, R.id.choose_photo_view);
		// done submits the item; finished waits for the screen to close with RESULT_OK and hands
		// the result to details.
		done(edit);
		finished(edit, details);

		// 弱电布线 fails with one problem that has a photo
		edit = openItem(details, "弱电布线");
		Activity problem = addProblem(edit);
		takePhoto(problem, R.id.choose_photo_view);
		((EditText) problem.findViewById(R.id.problem_name)).setText("线管未固定");
		((EditText) problem.findViewById(R.id.suggest)).setText("加装管卡");
		done(problem);
		finished(problem, edit);
		// The problem screen's result must bring the problem name onto the item screen before the
		// item is submitted.
		await(textShown(edit, "线管未固定"));
		done(edit);
		finished(edit, details);

		// 给排水管 passes with one camera photo
		edit = openItem(details, "给排水管");
		edit.findViewById(R.id.qualified_ll).performClick();
		takePhoto(edit, R.id.choose_photo_view);
		done(edit);
		finished(edit, details);

		details.findViewById(R.id.submit).performClick();
		confirm();
		// Confirming the commit makes details finish back to home with RESULT_OK.
		finished(details, home);

		// The committed order must now be listed under Checked.
		WorkOrderDetailsActivity checked = openOrder(home, Checked.class, "翠湖花园3-201");
		// The detail of a committed order hides its submit button.
		assertEquals(View.GONE, checked.findViewById(R.id.submit).getVisibility());
		// lastRow still holds the Checked list's row for this order, set by clickRow in openOrder,
		// and it must carry 不合格.
		assertTrue(lastRow, lastRow.contains("不合格"));
		Activity pass = openItem(checked, "强电布线");
		// Checked items open read-only screens chosen by the item's result: a pass screen here,
		// and an unpass screen for 弱电布线.
		assertTrue(pass instanceof WorkOrderCheckPassActivity);
		// 1/2 shows on this item, which passed with two photos.
		await(textShown(pass, "1/2"));
		Activity unpass = openItem(checked, "弱电布线");
		assertTrue(unpass instanceof WorkOrderCheckUnPassActivity);
		await(textShown(unpass, "加装管卡"));
		// The problem name entered on the problem screen also shows on the unpass screen.
		assertTrue(AppTestSupport.screenText(unpass.getWindow().getDecorView()).contains("线管未固定"));
	}

	@Test
	public void problemWithoutPhotosOpensNoneOfTheRowBefore() throws Exception {
		Activity failed = openItem(openOrder(AppTestSupport.login("13800000001", "123456"), UnCheck.class, "滨江一号1-1101"), "木器漆");
		await(textShown(failed, "踢脚线漏刷"));
		AdapterView<?> problems = (AdapterView<?>) failed.findViewById(R.id.lv);
		View row = problems.getAdapter().getView(0, null, problems);
		// Row 0's view is recycled for row 1, whose problem has no photos, so tapping its pic must
		// not start anything left over from row 0.
		problems.getAdapter().getView(1, row, problems).findViewById(R.id.pic).performClick();
		assertEquals(null, shadowOf(failed).getNextStartedActivity());
	}

	@Test
	public void longPressOnAProblemAsksToDeleteAndOpensNoEdit() throws Exception {
		Activity failed = openItem(openOrder(AppTestSupport.login("13800000001", "123456"), UnCheck.class, "滨江一号1-1101"), "木器漆");
		await(textShown(failed, "踢脚线漏刷"));
		View list = failed.findViewById(R.id.lv);
		// The first child row that is laid out; its centre is pressed below.
		View row = ((ViewGroup) list).getChildAt(0);
		long down = SystemClock.uptimeMillis();
		float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		// Advances the clock past the long-press timeout while the finger is down, so the long
		// press fires before the lift.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 500));
		// The lift after a long press must not also count as a tap on the row.
		list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// A delete dialog shows, and no edit screen starts.
		assertEquals(null, shadowOf(failed).getNextStartedActivity());
	}

	@Test
	public void mixedOrderReopensResultsAndRefusesIncompleteChecks() throws Exception {
		WorkOrderDetailsActivity details = openOrder(AppTestSupport.login("13800000001", "123456"), UnCheck.class, "翠湖花园5-602");
		Activity failed = openItem(details, "吊顶龙骨");
		await(textShown(failed, "龙骨间距过大"));
		details.findViewById(R.id.submit).performClick();
		// With the order's checks still incomplete, submitting it shows
		// text_workorder_cant_submit.
		assertEquals(string(R.string.text_workorder_cant_submit), message());

		Activity edit = openItem(details, "墙面找平");
		edit.findViewById(R.id.qualified_ll).performClick();
		done(edit);
		// A passed item with no photo added here is refused with text_dialog_sec_item_commit1.
		assertEquals(string(R.string.text_dialog_sec_item_commit1), message());

		// 地砖铺贴 passed with two photos; turning it to failed asks first and drops them
		edit = openItem(details, "地砖铺贴");
		final AdapterView<?> grid = adapterView(edit.findViewById(R.id.choose_photo_view));
		await(new Callable<Boolean>() {
			public Boolean call() {
				// The two saved photos plus the add slot make 3 cells.
				return grid.getAdapter().getCount() == 3;
			}
		});
		edit.findViewById(R.id.unqualified_ll).performClick();
		// Turning a passed item with photos to failed first asks with text_workorder_check_change.
		assertEquals(string(R.string.text_workorder_check_change), message());
		confirm();
		await(shown(edit, R.id.add_problem));
		// After confirming, the photos are dropped and only the add slot is left.
		assertEquals(1, grid.getAdapter().getCount());
		done(edit);
		assertEquals(string(R.string.text_dialog_sec_item_commit2), message());
		// A failed item with no problem is refused with text_dialog_sec_item_commit2, and the
		// screen stays.
		assertFalse(edit.isFinishing());
	}

	@Test
	public void itemOfCommittedOrderIsRefusedOnItsScreenAndARetrySubmits() throws Exception {
		WorkOrderDetailsActivity details = openOrder(AppTestSupport.login("13800000001", "123456"), UnCheck.class, "滨江一号1-1101");
		// another device commits the order meanwhile
		new URL("http://api.decoration.example/decoration_commitWorkOrder.action?u_id=1001&w_id=W1003").openStream().close();
		Activity edit = openItem(details, "墙面乳胶漆");
		takePhoto(edit, R.id.choose_photo_view);
		done(edit);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return "工单已提交，不能再修改".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// The item of the committed order is refused with a toast and stays open.
		assertFalse(edit.isFinishing());

		// Undoing the commit lets the same open screen succeed on retry.
		AppTestSupport.resetApi();
		takePhoto(edit, R.id.choose_photo_view);
		done(edit);
		finished(edit, details);
	}

	@Test
	public void problemWithoutPhotoDescriptionOrSuggestionIsRefused() throws Exception {
		WorkOrderDetailsActivity details = openOrder(AppTestSupport.login("13800000001", "123456"), UnCheck.class, "翠湖花园3-201");
		Activity edit = openItem(details, "弱电布线");
		Activity problem = addProblem(edit);
		done(problem);
		// The checks come in order, photo first, then description, then suggestion; each done
		// shows the toast for the first one missing.
		assertEquals("请添加评价图片后，在进行提交", ShadowToast.getTextOfLatestToast());
		takePhoto(problem, R.id.choose_photo_view);
		done(problem);
		assertEquals("请添加问题描述后，在进行提交", ShadowToast.getTextOfLatestToast());
		((EditText) problem.findViewById(R.id.problem_name)).setText("线管未固定");
		done(problem);
		assertEquals("请添加问题建议后，在进行提交", ShadowToast.getTextOfLatestToast());

		// the photo tapped opens in the preview, where it is deleted: the photo is missing again
		AdapterView<?> strip = adapterView(problem.findViewById(R.id.choose_photo_view));
		// Position 1 is the first photo, since position 0 is the add slot.
		tap(strip, 1);
		ImageViewFlowActivity preview = open(problem, ImageViewFlowActivity.class);
		done(preview);
		confirm();
		// done on the preview and the confirmation remove the photo, and finished passes the
		// preview's RESULT_OK back to the problem screen.
		finished(preview, problem);
		// Only the add slot is left.
		assertEquals(1, strip.getAdapter().getCount());
		((EditText) problem.findViewById(R.id.suggest)).setText("加装管卡");
		done(problem);
		// With description and suggestion set, the lost photo is what is missing again, and the
		// screen stays.
		assertEquals("请添加评价图片后，在进行提交", ShadowToast.getTextOfLatestToast());
		assertFalse(problem.isFinishing());
	}

	// ---- the screens as a person taps them

	private static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	private static String message() {
		// The message of the newest AlertDialog, used to tell which prompt came up.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private static WorkOrderDetailsActivity openOrder(HomeActivity home, Class<? extends Fragment> tab, final String community) throws Exception {
		// The last fragment of the tab's class wins, and it is looked up before the tab is tapped.
		Fragment host = null;
		for (Fragment f : home.getSupportFragmentManager().getFragments()) {
			if (tab.isInstance(f)) {
				host = f;
			}
		}
		// Tab tags are 0 for UnCheck and 1 for Checked.
		home.findViewById(R.id.indicator_home).findViewWithTag(tab == UnCheck.class ? 0 : 1).performClick();
		// Switches the tab to its supervision list by tapping the text 监理.
		click(host.getView(), "监理");
		SupervisionFragment list = null;
		for (Fragment f : host.getChildFragmentManager().getFragments()) {
			if (f instanceof SupervisionFragment) {
				list = (SupervisionFragment) f;
			}
		}
		// The pull list wraps its ListView, so adapterView digs it out depth first.
		clickRow(adapterView(list.getView().findViewById(R.id.pull_listview)), community);
		// open takes the activity home started for the tapped row and builds it.
		return open(home, WorkOrderDetailsActivity.class);
	}

	private static Activity openItem(final WorkOrderDetailsActivity details, String item) throws Exception {
		// Rows can only be tapped once the detail has loaded.
		await(shown(details, R.id.load_success));
		clickRow((AdapterView<?>) details.findViewById(R.id.node_state_lv), item);
		// peek leaves the intent in the queue so open can still take it; the class is read from it
		// because different items open different screens.
		Intent next = shadowOf(details).peekNextStartedActivity();
		Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
		return open(details, type);
	}

	/** Taps the add slot, then the camera; writes the picture where the app asked and returns as the camera does. */
	private static void takePhoto(Activity screen, int photoView) throws Exception {
		addSlot(screen, photoView).findViewById(R.id.btn_take_pic).performClick();
		ShadowActivity.IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The output URI's id names the MediaRows row, and its path gets the JPEG before the
		// result comes, so the app finds the file.
		jpeg(MediaRows.path(ContentUris.parseId(out)));
		// Delivered with null data, so only the file at EXTRA_OUTPUT holds the picture.
		shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, null);
	}

	/** Taps the add slot, then the album; picks the first picture of the first folder. */
	private static void pickFromAlbum(Activity screen, int photoView) throws Exception {
		addSlot(screen, photoView).findViewById(R.id.btn_album).performClick();
		ShadowActivity.IntentForResult toFolders = shadowOf(screen).getNextStartedActivityForResult();
		// The folder screen is built from the very intent the screen started.
		PicFolderActivity folders = Robolectric.buildActivity(PicFolderActivity.class, toFolders.intent).setup().get();
		tap((AdapterView<?>) folders.findViewById(R.id.gridview), 0);
		ShadowActivity.IntentForResult toAlbum = shadowOf(folders).getNextStartedActivityForResult();
		AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class, toAlbum.intent).setup().get();
		tap((AdapterView<?>) album.findViewById(R.id.gv_photo), 0);
		album.findViewById(R.id.btn_positive).performClick();
		assertTrue(album.isFinishing());
		// Results go back one level at a time, album to folders and then folders to the screen;
		// each screen must have finished before its result is passed on.
		shadowOf(folders).receiveResult(toAlbum.intent, shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());
		assertTrue(folders.isFinishing());
		shadowOf(screen).receiveResult(toFolders.intent, shadowOf(folders).getResultCode(), shadowOf(folders).getResultIntent());
	}

	private static Dialog addSlot(Activity screen, int photoView) throws Exception {
		await(shown(screen, photoView));
		tap(adapterView(screen.findViewById(photoView)), 0);
		Dialog chooser = ShadowDialog.getLatestDialog();
		// Cell 0 is the add slot, and tapping it must show the chooser dialog from which the
		// caller picks the camera or the album.
		assertTrue(chooser.isShowing());
		return chooser;
	}

	private static void done(Activity screen) {
		((Topbar) screen.findViewById(R.id.topbar)).getRightButton().performClick();
	}

	/** Waits for the screen to finish and hands its result to the one that started it. */
	private static void finished(final Activity child, Activity parent) throws Exception {
		await(new Callable<Boolean>() {
			public Boolean call() {
				return child.isFinishing();
			}
		});
		// Only a successful close is accepted.
		assertEquals(Activity.RESULT_OK, shadowOf(child).getResultCode());
		// child.getIntent() is the intent the parent started, since open builds each child from
		// it, so receiveResult finds the matching request.
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	private static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	private static void tap(AdapterView<?> list, int position) {
		// A fresh view is built for the position, so cells that are not laid out can be tapped
		// too.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
	}

	private static <T extends Activity> T open(Activity from, Class<T> type) {
		// getNextStartedActivity removes the intent from the queue, so each started screen is
		// opened once; setup then runs it up to resumed.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started from " + from, next);
		assertEquals(type.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(type, next).setup().get();
	}

	/** Marks the item failed and opens its add-problem screen. */
	private static Activity addProblem(Activity edit) throws Exception {
		edit.findViewById(R.id.unqualified_ll).performClick();
		await(shown(edit, R.id.add_problem));
		edit.findViewById(R.id.add_problem).performClick();
		return open(edit, WorkOrderAddProblemActivity.class);
	}

	/** Taps the text: the touch lands on the nearest view that listens for it. */
	private static void click(View root, String text) {
		View view = find(root, text);
		assertNotNull(text, view);
		// Climbs from the text view to the first ancestor with a click listener, where a real tap
		// on the text would be handled.
		while (!view.hasOnClickListeners()) {
			view = (View) view.getParent();
		}
		view.performClick();
	}

	private static View find(View view, String text) {
		// Searches depth first, and the first TextView whose whole text equals the given text
		// wins; a partial match does not count.
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static AdapterView<?> adapterView(View view) {
		// Returns the view itself or the first AdapterView found depth first, or null if there is
		// none.
		if (view instanceof AdapterView) {
			return (AdapterView<?>) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				AdapterView<?> found = adapterView(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * The text of the row clickRow tapped last; it is static, so it stays set until the next tap.
	 */
	private static String lastRow;

	/** Waits for the list to show a row with the text, then taps it. */
	private static void clickRow(final AdapterView<?> list, final String text) throws Exception {
		final int[] position = {-1};
		await(new Callable<Boolean>() {
			public Boolean call() {
				// The adapter may still be null before the list is set up, so each poll checks for
				// it; the first row containing the text wins.
				for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
					if (AppTestSupport.screenText(list.getAdapter().getView(i, null, list)).contains(text)) {
						position[0] = i;
						return true;
					}
				}
				return false;
			}
		});
		// The row text is built again after the wait, from the position that was found.
		lastRow = AppTestSupport.screenText(list.getAdapter().getView(position[0], null, list));
		tap(list, position[0]);
	}

	/** Waits as AppTestSupport.waitFor does, letting the frames (layout) that Android would draw meanwhile come too. */
	private static void await(final Callable<Boolean> condition) throws Exception {
		AppTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// Runs 20 ms of main-looper time before each check, so posted work and layout
				// passes happen as they would while waiting on a device.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
				return condition.call();
			}
		});
	}

	private static Callable<Boolean> shown(final Activity screen, final int id) {
		return new Callable<Boolean>() {
			public Boolean call() {
				View view = screen.findViewById(id);
				// isShown also needs every ancestor to be visible, so a hidden parent fails it.
				return view != null && view.isShown();
			}
		};
	}

	private static Callable<Boolean> textShown(final Activity screen, final String text) {
		return new Callable<Boolean>() {
			public Boolean call() {
				// Searches the text of the screen's whole window.
				return AppTestSupport.screenText(screen.getWindow().getDecorView()).contains(text);
			}
		};
	}

	private static void jpeg(String path) throws Exception {
		// An 8×6 RGB image is enough to give a readable JPEG file.
		ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "jpg", new File(path));
	}

	/** The host's MediaStore: two album pictures in one folder, and a row for each camera picture. */
	public static class MediaRows extends ContentProvider {
		/**
		 * Index i holds the path of row id i+1, with the two album pictures first.
		 */
		private static final List<String> paths = new ArrayList<String>();

		static String path(long id) {
			return paths.get((int) id - 1);
		}

		@Override
		public boolean onCreate() {
			// Cleared on each creation, so one test's camera rows are gone in the next.
			paths.clear();
			try {
				for (int i = 1; i <= 2; i++) {
					paths.add(new File(photos, "album" + i + ".jpg").getPath());
					jpeg(paths.get(i - 1));
				}
			} catch (Exception e) {
				// onCreate cannot throw a checked exception, so a failure to write the files is
				// wrapped.
				throw new IllegalStateException(e);
			}
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor rows = new MatrixCursor(projection);
			if (uri.getPath().contains("thumbnails")) {
				// Thumbnail queries get no rows.
				return rows;
			}
			for (int i = 0; i < paths.size(); i++) {
				// media is the last segment of the whole-table URI, so every picture is listed
				// there; a numeric segment picks one row.
				if (uri.getLastPathSegment().equals("media") || uri.getLastPathSegment().equals(String.valueOf(i + 1))) {
					Object[] row = new Object[projection.length];
					for (int c = 0; c < projection.length; c++) {
						String column = projection[c];
						row[c] = column.equals(MediaStore.Images.Media._ID) ? String.valueOf(i + 1)
								: column.equals(MediaStore.Images.Media.DATA) ? paths.get(i)
								: column.equals(MediaStore.Images.Media.BUCKET_ID) ? "1" : "Camera";
					}
					rows.addRow(row);
				}
			}
			return rows;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// The name uses the size before adding and the id the size after: with the two album
			// pictures, the first camera picture is camera2.jpg with id 3, which path(3) finds at
			// index 2. takePhoto writes the file itself.
			paths.add(new File(photos, "camera" + paths.size() + ".jpg").getPath());
			return ContentUris.withAppendedId(uri, paths.size());
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			// The file is always opened read-write, whatever mode is asked.
			return ParcelFileDescriptor.open(new File(path(ContentUris.parseId(uri))), ParcelFileDescriptor.MODE_READ_WRITE);
		}

		@Override
		public String getType(Uri uri) {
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

	@Test
	public void itemRetryCommitsAfterACancelledUploadFailed() throws Exception {
		WorkOrderDetailsActivity details = openOrder(AppTestSupport.login("13800000001", "123456"), UnCheck.class, "翠湖花园3-201");
		Activity edit = openItem(details, "给排水管");
		edit.findViewById(R.id.qualified_ll).performClick();
		takePhoto(edit, R.id.choose_photo_view);
		// the photo's file is out of reach for the first upload, which the back key cancels
		String path = AlbumInitHelper.getChoosedPicList().get(0).getImagePath();
		new File(path).delete();
		done(edit);
		// Back closes the upload dialog, yet the failed upload must still end in the toast.
		ShadowDialog.getLatestDialog().onBackPressed();
		await(toast("图片地址解析失败,请重试"));
		// The JPEG is written back at the same path, so the retry can upload it.
		jpeg(path);
		done(edit);
		finished(edit, details);
	}

	@Test
	public void problemRetrySubmitsAfterAFailedUpload() throws Exception {
		WorkOrderDetailsActivity details = openOrder(AppTestSupport.login("13800000001", "123456"), UnCheck.class, "翠湖花园3-201");
		Activity edit = openItem(details, "弱电布线");
		Activity problem = addProblem(edit);
		takePhoto(problem, R.id.choose_photo_view);
		((EditText) problem.findViewById(R.id.problem_name)).setText("线管未固定");
		((EditText) problem.findViewById(R.id.suggest)).setText("加装管卡");
		// the photo's file is out of reach for the first upload
		String path = AlbumInitHelper.getChoosedPicList().get(0).getImagePath();
		new File(path).delete();
		done(problem);
		// Without a back press, the failed upload also ends in the toast.
		await(toast("图片地址解析失败,请重试"));
		jpeg(path);
		done(problem);
		finished(problem, edit);
	}

	private static Callable<Boolean> toast(final String text) {
		return new Callable<Boolean>() {
			public Boolean call() {
				// Compares the whole text of the newest toast.
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		};
	}
}
