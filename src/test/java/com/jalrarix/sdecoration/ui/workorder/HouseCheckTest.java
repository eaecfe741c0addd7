/*
 * Drives house-check orders through the app's screens under Robolectric: log in, find an order in
 * a home list, open its detail and report screens, add camera photos, then submit and commit. Each
 * child screen's result is handed to its parent by hand with receiveResult, against the intent the
 * parent started it with. Photos go through MediaProvider, registered for the media authority,
 * which names a file for each camera output and lists those files back as image rows. The helpers
 * poll with AppTestSupport.waitFor rather than checking once, because loads and uploads finish
 * asynchronously.
 */
package com.jalrarix.sdecoration.ui.workorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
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

import com.jalrarix.core.view.pulltorefresh.PullToRefreshListView;
import com.jalrarix.sdecoration.AppTestSupport;
import com.jalrarix.sdecoration.R;
import com.jalrarix.sdecoration.model.HouseCheckWorkOrderList;
import com.jalrarix.sdecoration.model.HouseWorkOrderDetailInfo;
import com.jalrarix.sdecoration.ui.HomeActivity;
import com.jalrarix.sdecoration.ui.picture.AlbumInitHelper;

/** House check orders from the app's start against the API stand-in: report photos, submit, commit. */
@RunWith(RobolectricTestRunner.class)
public class HouseCheckTest {

	@Before
	public void setUp() throws Exception {
		// Each test starts from fresh API data, since tests commit orders and resetApi undoes
		// that.
		AppTestSupport.resetApi();
		// Marks external storage as mounted, so code that checks
		// Environment.getExternalStorageState before using storage finds it available.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Registers MediaProvider for the media authority, so MediaStore URIs such as
		// EXTERNAL_CONTENT_URI resolve to it; setting it up runs its onCreate, which empties the
		// static file list before each test.
		Robolectric.setupContentProvider(MediaProvider.class, "media");
	}

	@Test
	public void supervisorSubmitsTwoPhotosCommitsAndFindsOrderChecked() throws Exception {
		HomeActivity home = AppTestSupport.login("13800000001", "123456");
		HouseCheckDetailActivity detail = open(home, 0, "H2001");
		detail.findViewById(R.id.house_check_report_item).performClick();
		HouseCheckSecondaryItemActivity item = loaded(AppTestSupport.startedFrom(detail, HouseCheckSecondaryItemActivity.class));
		takePhoto(item);
		takePhoto(item);
		// The grid holds one cell per photo plus one more, so two photos give 3.
		assertEquals(3, ((AdapterView<?>) item.findViewById(R.id.choose_photo_view_gv)).getAdapter().getCount());
		item.findViewById(R.id.right_button).performClick();
		finished(item);
		// Hands the item screen's result to the detail screen against the intent detail started it
		// with, as Android would on return; without it, detail would not get the reported photos.
		shadowOf(detail).receiveResult(shadowOf(detail).getNextStartedActivityForResult().intent, Activity.RESULT_OK, shadowOf(item).getResultIntent());
		detail.findViewById(R.id.submit).performClick();
		// Submit asks first, and the positive button confirms the commit.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		finished(detail);
		assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
		// The detail's RESULT_OK is then passed on to home, with no data.
		shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);

		// The committed order must now be listed under status 1, the checked list; open waits
		// until it appears there.
		HouseCheckDetailActivity checked = open(home, 1, "H2001");
		checked.findViewById(R.id.house_check_report_item).performClick();
		HouseCheckSecondarySuccessActivity report = loaded(AppTestSupport.startedFrom(checked, HouseCheckSecondarySuccessActivity.class));
		// The success report's num text must read 1/2 after the two photos that were sent.
		assertEquals("1/2", ((TextView) report.findViewById(R.id.num)).getText().toString());
	}

	@Test
	public void emptyOrCommittedReportIsRefusedOnItsScreenAndARetrySubmits() throws Exception {
		HomeActivity home = AppTestSupport.login("13800000001", "123456");
		HouseCheckDetailActivity empty = open(home, 0, "H2001");
		empty.findViewById(R.id.submit).performClick();
		assertEquals(empty.getString(R.string.text_house_check_unsubmit),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Confirming the unsubmit message must leave the detail open, not end it.
		assertFalse(empty.isFinishing());

		HouseCheckDetailActivity detail = open(home, 0, "H2002");
		// another device commits the order meanwhile
		new URL("http://api.decoration.example/decoration_commitHouseCheckWorkOrder.action?u_id=1001&w_id=H2002").openStream().close();
		detail.findViewById(R.id.submit).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Submitting an order that is already committed is refused with a toast, and the detail
		// stays open.
		refused(detail);
		detail.findViewById(R.id.house_check_report_item).performClick();
		HouseCheckSecondaryItemActivity item = loaded(AppTestSupport.startedFrom(detail, HouseCheckSecondaryItemActivity.class));
		takePhoto(item);
		item.findViewById(R.id.right_button).performClick();
		// The report screen of the same committed order is refused the same way.
		refused(item);
		// No dialog from the photo choice or the submit may still be showing once the refusal has
		// come.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// Undoes the commit, so the screen that is already open can submit on retry without being
		// reopened.
		AppTestSupport.resetApi();
		takePhoto(item);
		item.findViewById(R.id.right_button).performClick();
		finished(item);
		// The result intent carries the order info under W_INFO, and after the retry it must hold
		// 4 check images.
		HouseWorkOrderDetailInfo sent = (HouseWorkOrderDetailInfo) shadowOf(item).getResultIntent().getSerializableExtra(HouseCheckDetailActivity.W_INFO);
		assertEquals(4, sent.getH_check_imgs().size());
	}

	/** Waits for the stand-in's refusal of a committed order to show, and checks the screen stays. */
	private static void refused(Activity screen) throws Exception {
		// Polls until the latest toast is the refusal text for a committed order.
		AppTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "工单已提交，不能再修改".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// Clears the toasts, so a later call cannot match this same toast again and pass too
		// early.
		ShadowToast.reset();
		assertFalse(screen.isFinishing());
	}

	/** The house-check list of the given status on home, once it shows the order; taps the order and returns its loaded detail. */
	private static HouseCheckDetailActivity open(HomeActivity home, int status, final String id) throws Exception {
		// The list is looked up among fragments already attached under UnCheck or Checked, by
		// their checkStatus argument; no tab is tapped, and the last match wins.
		HouseCheckFragment list = null;
		for (Fragment tab : home.getSupportFragmentManager().getFragments()) {
			if (tab instanceof UnCheck || tab instanceof Checked) {
				for (Fragment f : tab.getChildFragmentManager().getFragments()) {
					if (f instanceof HouseCheckFragment && f.getArguments().getInt("checkStatus") == status) {
						list = (HouseCheckFragment) f;
					}
				}
			}
		}
		final ListView view = ((PullToRefreshListView) list.getView().findViewById(R.id.pull_listview)).getActureListView();
		// A one-cell array, because the anonymous Callable can only change the contents of a final
		// variable.
		final int[] pos = { -1 };
		AppTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Every row is scanned on each poll, so the last row whose w_id matches is the one
				// that gets tapped.
				for (int i = 0; i < view.getAdapter().getCount(); i++) {
					if (((HouseCheckWorkOrderList) view.getAdapter().getItem(i)).getW_id().equals(id)) {
						pos[0] = i;
					}
				}
				return pos[0] >= 0;
			}
		});
		// A fresh row view is built for the click, so the row does not need to be laid out first.
		view.performItemClick(view.getAdapter().getView(pos[0], null, view), pos[0], view.getAdapter().getItemId(pos[0]));
		// The tap starts the detail from home; startedFrom gets that screen and loaded waits until
		// its data shows.
		return loaded(AppTestSupport.startedFrom(home, HouseCheckDetailActivity.class));
	}

	private static void finished(final Activity screen) throws Exception {
		AppTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return screen.isFinishing();
			}
		});
	}

	private static <T extends Activity> T loaded(final T screen) throws Exception {
		AppTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// A screen counts as ready once load_success is visible.
				return screen.findViewById(R.id.load_success).getVisibility() == View.VISIBLE;
			}
		});
		return screen;
	}

	/** Taps the add slot, then the camera button; as the camera does, writes a JPEG where the app asked and returns RESULT_OK. */
	private static void takePhoto(Activity item) throws Exception {
		AdapterView<?> grid = (AdapterView<?>) item.findViewById(R.id.choose_photo_view_gv);
		// Position 0 is tapped each time as the add slot, so this works whatever photos are
		// already in the grid.
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, grid.getAdapter().getItemId(0));
		// The tap opens a chooser dialog, and its btn_take_pic starts the camera intent for a
		// result.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_take_pic).performClick();
		ShadowActivity.IntentForResult camera = shadowOf(item).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The app passes the output location in EXTRA_OUTPUT; MediaProvider.file maps it back to
		// its file by the row id.
		Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The file is written before the result is delivered, so the app finds a real 8×6 JPEG
		// when it handles RESULT_OK.
		ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "jpg", MediaProvider.file(out));
		shadowOf(item).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
	}

	/** The media store as the camera and the gallery fill it: image rows with their files. */
	public static class MediaProvider extends ContentProvider {
		/**
		 * Shared by every provider instance and the test helpers; index i holds the file of row id
		 * i+1.
		 */
		private static final List<File> files = new ArrayList<File>();

		static File file(Uri uri) {
			// Ids start at 1, so id 1 maps to index 0, which is camera1.jpg.
			return files.get((int) ContentUris.parseId(uri) - 1);
		}

		@Override
		public boolean onCreate() {
			// Empties the list each time the provider is created, which setUp does before every
			// test.
			files.clear();
			return true;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Only reserves a name in the cache dir, and no file exists until takePhoto writes
			// one. The first insert gives camera1.jpg with id 1, the second camera2.jpg with id 2.
			files.add(new File(RuntimeEnvironment.getApplication().getCacheDir(), "camera" + (files.size() + 1) + ".jpg"));
			return ContentUris.withAppendedId(uri, files.size());
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor rows = new MatrixCursor(projection);
			for (int i = 0; i < files.size(); i++) {
				// Adds a row for the file whose id ends the URI, or for every file when the whole
				// external images table is queried.
				if (uri.getLastPathSegment().equals(String.valueOf(i + 1)) || uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) {
					Object[] row = new Object[projection.length];
					for (int c = 0; c < projection.length; c++) {
						// _ID gets the 1-based id as text, DATA the file path, and any other
						// column the text camera.
						row[c] = projection[c].equals(MediaStore.Images.Media._ID) ? String.valueOf(i + 1)
								: projection[c].equals(MediaStore.Images.Media.DATA) ? files.get(i).getPath() : "camera";
					}
					rows.addRow(row);
				}
			}
			return rows;
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
			// Opens the file behind the row in whatever mode is asked, for example for the camera
			// writing or the app reading.
			return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode));
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			// Changes nothing and reports 0 rows, like delete below.
			return 0;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void reportRetryCommitsAfterACancelledUploadFailed() throws Exception {
		HouseCheckDetailActivity detail = open(AppTestSupport.login("13800000001", "123456"), 0, "H2001");
		detail.findViewById(R.id.house_check_report_item).performClick();
		HouseCheckSecondaryItemActivity item = loaded(AppTestSupport.startedFrom(detail, HouseCheckSecondaryItemActivity.class));
		takePhoto(item);
		// the photo's file is out of reach for the first upload, which the back key cancels
		File photo = new File(AlbumInitHelper.getChoosedPicList().get(0).getImagePath());
		photo.delete();
		item.findViewById(R.id.right_button).performClick();
		// Back closes the upload dialog, yet the failed upload must still end in the toast.
		ShadowDialog.getLatestDialog().onBackPressed();
		AppTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "图片地址解析失败,请重试".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// The JPEG is written again at the same path the app kept, so the second submit can upload
		// it and the screen finishes.
		ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "jpg", photo);
		item.findViewById(R.id.right_button).performClick();
		finished(item);
	}
}
