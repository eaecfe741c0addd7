/*
 * Drives the photo picker screens under Robolectric against an in-memory media provider. setUp
 * registers Pictures under the "media" authority and fills its static row list, openAlbum adds one
 * more row and walks from PicFolderActivity into AlbumActivity, and the tap helpers fire grid item
 * clicks. The tests check the album's selection limit and PNG refusal. They then open
 * PictureViewPagerActivity, PictureActivity and ImageViewFlowActivity from the intents the album
 * started, to check preview text, titles and the delete round trip. Tests that need extra rows add
 * them before calling openAlbum.
 */
package com.jalrarix.sdecoration.ui.picture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.jalrarix.sdecoration.AppTestSupport;
import com.jalrarix.sdecoration.R;

/** The photo screens: the album over the host's MediaStore rows, and the previews as BaseEditPictureActivity opens them. */
@RunWith(RobolectricTestRunner.class)
public class PhotoScreensTest {

	@Before
	public void setUp() {
		// Registering under "media", the MediaStore authority, routes the screens' media queries
		// to Pictures.
		Robolectric.setupContentProvider(Pictures.class, "media");
		// rows is static and outlives each test; clearing it first keeps rows added by openAlbum
		// or by a test out of the next one.
		Pictures.rows.clear();
		String[] names = {"a.jpg", "b.jpg", "c.png"};
		for (int i = 0; i < names.length; i++) {
			// Gives ids 1 to 3 and the DCIM paths a.jpg, b.jpg, c.png; the assertions rely on this
			// order for album positions 0, 1 and 2.
			Pictures.rows.add(new Object[] {String.valueOf(i + 1), "/sdcard/DCIM/" + names[i], "1", "DCIM"});
		}
		AlbumInitHelper.init(true);
	}

	@Test
	public void albumRefusesPngAndPicksOverTheLimit() {
		// With a limit of 1: tapping the PNG at 2 only toasts, and tapping 0 selects it and shows
		// the count 1. Tapping 1 then hits the limit prompt, and unselecting 0 hides the count.
		// After that 1 can be picked, leaving b.jpg as the only choice.
		AlbumActivity album = openAlbum(1);
		tap(album, 2);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.text_picture_png), ShadowToast.getTextOfLatestToast());
		TextView count = (TextView) album.findViewById(R.id.count);
		tap(album, 0);
		assertTrue(count.isShown() && "1".equals(count.getText().toString()));
		tap(album, 1);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.text_picture_prompt, 1, 1), ShadowToast.getTextOfLatestToast());
		tap(album, 0);
		assertFalse(count.isShown());
		tap(album, 1);
		assertEquals(1, AlbumInitHelper.getChoosedPicList().size());
		assertEquals("/sdcard/DCIM/b.jpg", AlbumInitHelper.getChoosedPicList().get(0).getImagePath());
	}

	@Test
	public void previewsOpenAndDelete() {
		// A limit of 5 lets both a.jpg and b.jpg be chosen, so index 1 of the chosen list is
		// b.jpg.
		AlbumActivity album = openAlbum(5);
		tap(album, 0);
		tap(album, 1);
		album.startPictureList(AlbumInitHelper.getChoosedPicList(), 1);
		PictureViewPagerActivity pager = Robolectric.buildActivity(PictureViewPagerActivity.class,
				shadowOf(album).getNextStartedActivity()).setup().get();
		assertTrue(AppTestSupport.screenText(pager.getWindow().getDecorView()).contains("b.jpg"));

		album.startEditPicture(AlbumInitHelper.getChoosedPicList().get(1), 1, true);
		Intent toPicture = shadowOf(album).getNextStartedActivity();
		PictureActivity picture = Robolectric.buildActivity(PictureActivity.class, toPicture).setup().get();
		assertTrue(AppTestSupport.screenText(picture.getWindow().getDecorView()).contains("b.jpg"));
		// Deleting asks for confirmation; idling the main looper lets posted work from the
		// positive button run before the finish and result are checked.
		picture.findViewById(R.id.btn_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(picture.isFinishing());
		assertEquals(1, shadowOf(picture).getResultIntent().getIntExtra(PictureActivity.POSITION, -1));
		// Handing PictureActivity's result back to the album shows that position 1 is only
		// unselected: the chosen list still has both entries and a.jpg stays selected.
		shadowOf(album).receiveResult(toPicture, shadowOf(picture).getResultCode(), shadowOf(picture).getResultIntent());
		assertFalse(AlbumInitHelper.getChoosedPicList().get(1).isSelected());
		assertTrue(AlbumInitHelper.getChoosedPicList().get(0).isSelected());
	}

	@Test
	public void deletingTheMiddlePictureShowsTheNextOne() {
		// Two more DCIM JPEGs go in at indexes 2 and 3, so with openAlbum's Site row the album
		// lists a, b, d, e, c. Tapping 0 to 3 picks the four JPEGs and skips the PNG.
		Pictures.rows.add(2, new Object[] {"4", "/sdcard/DCIM/d.jpg", "1", "DCIM"});
		Pictures.rows.add(3, new Object[] {"5", "/sdcard/DCIM/e.jpg", "1", "DCIM"});
		AlbumActivity album = openAlbum(5);
		for (int i = 0; i < 4; i++) {
			tap(album, i);
		}
		album.startEditPictureList(1, true, true);
		ImageViewFlowActivity flow = Robolectric.buildActivity(ImageViewFlowActivity.class,
				shadowOf(album).getNextStartedActivity()).setup().get();
		TextView title = (TextView) flow.findViewById(R.id.title);
		// Opened at index 1 of four, the title reads 2/4. After deleting b.jpg it reads 2/3, since
		// the next picture moves into the same position.
		assertEquals("查看大图 ( 2/4 ) ", title.getText().toString());
		flow.findViewById(R.id.right_button).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("查看大图 ( 2/3 ) ", title.getText().toString());
	}

	/**
	 * The album as startAlbum(size) opens it: the folders, then the first folder's pictures, after a camera shot into
	 * another folder that is now the newest.
	 */
	private static AlbumActivity openAlbum(int size) {
		// Index 0 puts the Site row ahead of the DCIM rows, matching the newest-first order; the
		// tests still expect the DCIM pictures at album positions 0 to 2.
		Pictures.rows.add(0, new Object[] {"9", "/sdcard/Pictures/Site/s.jpg", "2", "Site"});
		PicFolderActivity folders = Robolectric.buildActivity(PicFolderActivity.class,
				new Intent().putExtra(BaseEditPictureActivity.PICTURESIZE, size)).setup().get();
		// Tapping the first folder starts AlbumActivity, whose intent is then taken from the
		// shadow and set up.
		tap(folders.findViewById(R.id.gridview), 0);
		return Robolectric.buildActivity(AlbumActivity.class, shadowOf(folders).getNextStartedActivity()).setup().get();
	}

	private static void tap(AlbumActivity album, int position) {
		tap(album.findViewById(R.id.gv_photo), position);
	}

	private static void tap(android.view.View view, int position) {
		AdapterView<?> grid = (AdapterView<?>) view;
		// getView with a null convertView builds the item view from the adapter rather than
		// looking for an attached child, and performItemClick hands the listener the adapter's own
		// id.
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, grid.getAdapter().getItemId(position));
	}

	/** The host's MediaStore: its rows newest first, no thumbnails. */
	public static class Pictures extends ContentProvider {
		static final List<Object[]> rows = new ArrayList<Object[]>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(projection);
			// Any URI whose path contains "thumbnails" gets an empty cursor with the requested
			// columns. Every other query returns all rows, ignoring selection, arguments and
			// order.
			if (!uri.getPath().contains("thumbnails")) {
				for (Object[] row : rows) {
					// addRow needs exactly as many values as projection columns, four here, or
					// MatrixCursor throws IllegalArgumentException.
					cursor.addRow(row);
				}
			}
			return cursor;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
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
