/*
 * Base for screens that get pictures from the album picker, the camera or the picture viewers, and
 * receive them back through overridable after* hooks. The start* methods launch a target with a
 * request code, and onActivityResult dispatches on that code. Album picks arrive as a Serializable
 * list, camera shots are read from a media-store row created before launch, and viewer edits copy
 * the selected flag into AlbumInitHelper's shared list. takePictureUri connects startTakePicture
 * to its result and is saved with instance state, so a recreated activity can still find the
 * photo.
 */
package com.jalrarix.sdecoration.ui.picture;

import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.jalrarix.core.activity.BaseCommonActivity;
import com.jalrarix.core.util.ActivityUtil;
import com.jalrarix.core.util.FileUtil;
import com.jalrarix.sdecoration.R;
import com.jalrarix.sdecoration.ui.dialog.ChoosePicDialog;
import com.jalrarix.sdecoration.ui.util.PictureUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.List;

public abstract class BaseEditPictureActivity extends BaseCommonActivity {
	public static final String SHOW_DELETE = "show_delete";
	public static final String FROM_ALBUM = "from_album";
	public static final String PICTURESIZE = "picturesize";
	public static final int ALBUMREQUESTCODE = 101;
	public static final int TAKPICEQUESTCODE = 102;

	private ChoosePicDialog dialog;

	/**
	 * Request codes for the viewers are private because only this class starts them and handles
	 * their results.
	 */
	private static final int EDIT_PIC_LIST_CODE = 201; // 编辑图片列表
	private static final int EDIT_PIC_CODE = 202; // 编辑单个图片
	/**
	 * Media-store row created just before the camera is launched; the camera writes the photo into
	 * it.
	 */
	private Uri takePictureUri;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any non-OK result, including cancel, skips the handling below; only a cancelled camera's
		// empty media-store row is deleted.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case ALBUMREQUESTCODE:
					// Unchecked cast of the list that AlbumActivity returns under "data".
					afterGetPicture((List<ImageItem>) data.getSerializableExtra("data"));
					break;
				case TAKPICEQUESTCODE:
					ImageItem pic = new ImageItem();
					// When the camera returns no data URI, the photo is read from the row created
					// in setTakePictureUri.
					if (data == null || data.getData() == null) {
						pic.setImagePath(PictureUtil.getRealPath(this, takePictureUri));

						Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
						intent.setData(takePictureUri);

						// 按EXIF角度校正拍照后的图片
						int degree = getBitmapDegree(pic.getImagePath());
						Bitmap bitmap = getBitmapFromUri(takePictureUri);
						if (bitmap != null)
							rotateBitmapByDegree(bitmap, degree, pic.getImagePath());

						// The scan broadcast is sent after the rewrite, so the scanner sees the
						// rotated file, and the album folders are refreshed with the new record.
						this.sendBroadcast(intent);
						AlbumInitHelper.addNewRecord(takePictureUri);
					}
					else {
						// A URI returned by the camera app is used as it is, with no rotation.
						Uri uri = data.getData();
						pic.setImagePath(PictureUtil.getRealPath(this, uri));
					}

					afterTakePicture(pic);
					break;
				case EDIT_PIC_LIST_CODE:
					// The no-argument hook runs first, then the list hook; the list is null if the
					// viewer sent no "picture_list".
					afterEditPictureList();
					afterEditPictureList((List<ImageItem>) data.getSerializableExtra("picture_list"));
					break;
				case EDIT_PIC_CODE:
					ImageItem item = (ImageItem) data.getSerializableExtra("picture");
					// The index points into the shared album selection list and defaults to 0.
					int position = data.getIntExtra("postion", 0);
					// The returned item is a deserialized copy, so its flag is copied onto the
					// object held in the shared list.
					AlbumInitHelper.getChoosedPicList()
					               .get(position)
					               .setSelected(item.isSelected());
					afterEditPicture();
					afterEditPicture(item);
					break;
			}
		}
		else if (requestCode == TAKPICEQUESTCODE && takePictureUri != null) {
			// A cancelled or failed capture leaves an empty media-store row, which is deleted
			// here.
			getContentResolver().delete(takePictureUri, null, null);
		}
		super.onActivityResult(requestCode,
		                       resultCode,
		                       data);
	}

	/**
	 * The after* hooks do nothing by default; subclasses override only the ones they need.
	 */
	protected void afterTakePicture(ImageItem pic) {

	}

	protected void showPictureDialog() {
		dialog = new ChoosePicDialog(this);
		dialog.show();
	}

	protected void afterEditPicture(ImageItem imageItem) {

	}

	protected void afterEditPictureList() {

	}

	protected void afterEditPictureList(List<ImageItem> imageItems) {

	}

	protected void afterEditPicture() {

	}

	protected void afterGetPicture(List<ImageItem> imageItems) {

	}



	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Stored only when a capture has been started; on restore the field becomes null if the
		// key is absent.
		if (takePictureUri != null) {
			outState.putParcelable("takePictureUri",
			                       takePictureUri);
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		takePictureUri = savedInstanceState.getParcelable("takePictureUri");
	}

	/**
	 * Sends only a position and flags, no list, to the list viewer.
	 */
	public void startEditPictureList(int postion, boolean isFromAlbum, boolean isShowDelete) {
		Intent intent = new Intent(this,
		                           ImageViewFlowActivity.class);
		intent.putExtra("postion",
		                postion);
		intent.putExtra(FROM_ALBUM,
		                isFromAlbum);
		intent.putExtra(SHOW_DELETE,
		                isShowDelete);
		startActivityForResult(intent,
		                       EDIT_PIC_LIST_CODE);
	}

	/**
	 * The list viewer always shows delete here, and its result comes back through
	 * EDIT_PIC_LIST_CODE.
	 */
	public void startEditPictureList(List<ImageItem> pictures, int postion) {
		Intent intent = new Intent(this,
		                           ImageViewFlowActivity.class);
		intent.putExtra("postion",
		                postion);
		intent.putExtra("picture_list",
		                (Serializable) pictures);
		intent.putExtra(SHOW_DELETE,
		                true);
		startActivityForResult(intent,
		                       EDIT_PIC_LIST_CODE);
	}

	public void startEditPicture(ImageItem imageItem, int postion, boolean isEdit) {
		Intent intent = new Intent(this,
		                           PictureActivity.class);
		intent.putExtra("picture",
		                imageItem);
		intent.putExtra("postion",
		                postion);
		intent.putExtra(SHOW_DELETE,
		                isEdit);
		startActivityForResult(intent,
		                       EDIT_PIC_CODE);
	}

	/**
	 * Opens the pager read-only with no result expected, so no hook runs afterwards.
	 */
	public void startPictureList(List<ImageItem> pictures, int postion) {
		Intent intent = new Intent(this,
		                           PictureViewPagerActivity.class);
		intent.putExtra("picture_list",
		                (Serializable) pictures);
		intent.putExtra("postion",
		                postion);
		intent.putExtra(SHOW_DELETE,
		                false);
		startActivity(intent);
	}

	public void startPicture(ImageItem imageItem) {
		Intent intent = new Intent(this,
		                           PictureActivity.class);
		intent.putExtra("picture",
		                imageItem);
		intent.putExtra(SHOW_DELETE,
		                false);
		startActivity(intent);
	}

	/**
	 * 设置照片的文件地址
	 */
	public Uri setTakePictureUri() {
		// Inserts an empty JPEG row into external images; the three values match the initial
		// capacity.
		ContentValues values = new ContentValues(3);
		values.put(MediaStore.Images.Media.DISPLAY_NAME, "示例图片");
		values.put(MediaStore.Images.Media.DESCRIPTION, "示例图片");
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		takePictureUri = this.getContentResolver()
		                     .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
		                             values);
		return takePictureUri;
	}

	/**
	 * 打开照相机
	 */
	public void startTakePicture() {
		// No camera is started without mounted external storage, because the output row lives
		// there.
		if (!FileUtil.isSDCARDMounted()) {
			ActivityUtil.showToast(this,
			                       R.string.no_sd_info);
		}
		else {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT,
			                setTakePictureUri());
			// The dialog's listener is notified before the camera is launched.
			if (dialog != null && dialog.getChoosePicListener() != null)
				dialog.getChoosePicListener()
				      .takePicClickListener();
			try {
				startActivityForResult(intent,
				                       TAKPICEQUESTCODE);
			}
			catch (ActivityNotFoundException e) {
				ActivityUtil.showToast(this,
				                       R.string.no_apk);
			}

		}

	}

	/**
	 * 打开相册
	 */
	public void startAlbum() {
		if (dialog != null && dialog.getChoosePicListener() != null)
			dialog.getChoosePicListener()
			      .albumClickListener();
		Intent intent = new Intent(this,
		                           PicFolderActivity.class);
		startActivityForResult(intent,
		                       ALBUMREQUESTCODE);
	}

	/**
	 * Passes the limit under PICTURESIZE, the extra that AlbumActivity reads; the no-argument
	 * startAlbum sends none, so the receiver's default applies.
	 */
	public void startAlbum(int pictureSize) {
		if (dialog != null && dialog.getChoosePicListener() != null)
			dialog.getChoosePicListener()
			      .albumClickListener();
		Intent intent = new Intent(this,
		                           PicFolderActivity.class);
		intent.putExtra(PICTURESIZE,
		                pictureSize);
		startActivityForResult(intent,
		                       ALBUMREQUESTCODE);
	}

	/**
	 * 获取图片角度(直接拍照之后的角度)
	 */
	private int getBitmapDegree(String path) {
		// Stays 0 for normal orientation, for mirrored or other EXIF values, and when reading the
		// tags fails.
		int degree = 0;
		try {
			// 从指定路径下读取图片，并获取其EXIF信息
			ExifInterface exifInterface = new ExifInterface(path);
			// 获取图片的旋转信息
			int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					degree = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					degree = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					degree = 270;
					break;
			}
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}

	/**
	 * 根据Uri获取照相机图片
	 */
	private Bitmap getBitmapFromUri(Uri uri) {
		Bitmap bitmap = null;
		try {
			bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), uri);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * 把图片根据角度进行旋转，并写回到指定路径
	 */
	private void rotateBitmapByDegree(Bitmap bm, int degree, String path) {
		// If rotation runs out of memory, the original bitmap is written back unrotated. The
		// original is recycled only when a new bitmap was made, and finally recycles whichever
		// bitmap was written. At 90 degrees, a 4000x3000 photo becomes 3000x4000.
		Bitmap returnBm = null;
		try {
			// 根据旋转角度，生成旋转矩阵
			Matrix matrix = new Matrix();
			matrix.postRotate(degree);
			try {
				// 将原始图片按照旋转矩阵进行旋转，并得到新的图片
				returnBm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
			}
			catch (OutOfMemoryError e) {
			}
			if (returnBm == null) {
				returnBm = bm;
			}
			if (bm != returnBm) {
				bm.recycle();
			}

			File myCaptureFile = new File(path);
			BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
			//压缩的质量，为0-100，0只是最小质量，100为最高质量
			returnBm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
			bos.flush();
			bos.close();
		}
		catch (FileNotFoundException e) {
			// On a file error the photo stays as the camera wrote it.
			return;
		}
		catch (IOException e) {
			return;
		}
		finally {
			if (returnBm != null) {
				returnBm.recycle();
			}
		}
	}
}
