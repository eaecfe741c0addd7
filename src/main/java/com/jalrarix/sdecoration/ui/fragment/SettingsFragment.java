/*
 * Lets the logged-in user change the avatar, toggle IM notification sound, open the password,
 * update and more-settings screens, and log out. An avatar change runs as a chain of activity
 * results: the camera (into a MediaStore entry kept in takePictureUri) or the album picker, then
 * an orientation fix for camera shots, then a crop. The cropped bitmap is saved under imagePath,
 * uploaded with postDecorationImg, and its returned image is stored in backList. ModifyPicTask
 * then sends that image's name and, on success, rebuilds the avatar URL from backList.
 * onCreateView must run first, because it sets app and imagePath, which every later step reads.
 */
package com.jalrarix.sdecoration.ui.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrarix.core.action.ActionTag;
import com.jalrarix.core.bean.common.CommonResultInfo;
import com.jalrarix.core.http.exception.HtppApiException;
import com.jalrarix.core.http.exception.HttpParseException;
import com.jalrarix.core.http.exception.NetworkUnavailableException;
import com.jalrarix.core.task.CommonAsyncTask;
import com.jalrarix.core.task.UpgradeTask;
import com.jalrarix.core.util.ActivityUtil;
import com.jalrarix.core.util.FileUtil;
import com.jalrarix.core.view.Switch;
import com.jalrarix.im.client.IMManager;
import com.jalrarix.sdecoration.R;
import com.jalrarix.sdecoration.api.HttpApi;
import com.jalrarix.sdecoration.application.DecorationApplication;
import com.jalrarix.sdecoration.model.DecorationImage;
import com.jalrarix.sdecoration.ui.ChangePasswordActivity;
import com.jalrarix.sdecoration.ui.LoginActivity;
import com.jalrarix.sdecoration.ui.dialog.ChoosePicDialog;
import com.jalrarix.sdecoration.ui.picture.AlbumInitHelper;
import com.jalrarix.sdecoration.ui.picture.ImageItem;
import com.jalrarix.sdecoration.ui.picture.PicFolderActivity;
import com.jalrarix.sdecoration.ui.setting.SettingsActivity;
import com.jalrarix.sdecoration.ui.util.CustomProgressDialog;
import com.jalrarix.sdecoration.ui.util.ImageLoaderUtil;
import com.jalrarix.sdecoration.ui.util.PictureUtil;
import com.jalrarix.sdecoration.ui.view.Topbar;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Settings screen: shows the logged-in user's name, phone and avatar, and handles avatar change,
 * password change, update check, the other settings (SettingsActivity) and logout. Requires app.getLoginUser() to be non-null when the view is
 * created.
 */
public class SettingsFragment extends Fragment implements View.OnClickListener {

	public static SettingsFragment newInstance() {
		return new SettingsFragment();
	}

	/**
	 * Set in onCreateView and read by logout, upload and ModifyPicTask, so none of those paths may
	 * run before the view is created.
	 */
	private DecorationApplication app;
	private ImageView mPicImg;

	/**
	 * These three request codes tell onActivityResult which step returned: camera capture, album
	 * pick, or crop.
	 */
	private static final int TAKPICEQUESTCODE = 200;
	private static final int ALBUMREQUESTCODE = 201;

	// 照片路径
	private String imagePath;

	private static final int PHOTORESOULT = 202;
	public static final String IMAGE_UNSPECIFIED = "image/*";
	// 头像名称
	public String tempFileName = System.currentTimeMillis() + ".png";

	/**
	 * Cropped bitmap from the last crop result; it is written to disk before upload.
	 */
	Bitmap photo;
	File picture;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The path ends with a separator, so imagePath + tempFileName forms a file path directly;
		// mkdirs makes sure saveMyBitmap can create that file later.
		imagePath = Environment.getExternalStorageDirectory() + File.separator
				+ "sdecoration" + File.separator;
		File dir = new File(imagePath);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		View view = inflater.inflate(R.layout.personal_setting, null);
		Topbar topbar = (Topbar) view.findViewById(R.id.topbar);
		topbar.setTitle("设置");
		topbar.getLeftButton().setVisibility(View.GONE);
		View picChange = view.findViewById(R.id.personal_info_avatar_layout);
		picChange.setOnClickListener(this);
		mPicImg = (ImageView) view.findViewById(R.id.personal_info_avatar);
		TextView nameView = (TextView) view.findViewById(R.id.name);
		TextView phoneView = (TextView) view.findViewById(R.id.phone);
		View passChange = view.findViewById(R.id.change_pass);
		passChange.setOnClickListener(this);
		final Switch soundSwitch = (Switch) view.findViewById(R.id.sound_switch);
		// Starts from the IM manager's current setting and writes each toggle straight back, so
		// nothing is stored in this fragment.
		soundSwitch.setChecked(IMManager.getIMManager().isNotificationSoundEnabled());
		soundSwitch.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(Switch v, boolean isChecked) {
				soundSwitch.setChecked(isChecked);
				IMManager.getIMManager().setNotificationSoundEnable(isChecked);
			}
		});
		View checkUpdate = view.findViewById(R.id.check_update);
		checkUpdate.setOnClickListener(this);
		view.findViewById(R.id.more).setOnClickListener(this);
		Button quitButton = (Button) view.findViewById(R.id.unlogin_btn);
		quitButton.setOnClickListener(this);

		app = (DecorationApplication) getActivity().getApplication();
		nameView.setText(app.getLoginUser().getU_name());
		phoneView.setText(app.getLoginUser().getU_phone());

		ImageLoaderUtil.getInstance().displayImage(app.getLoginUser().getU_avatar(), mPicImg);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Reads the value under the same key that onSaveInstanceState writes; without saved state
		// the field stays null until the camera option runs.
		if (savedInstanceState != null) {
			takePictureUri = savedInstanceState.getParcelable("takePictureUri");
		}
	}

	@Override
	public void onClick(View v) {
		// Shared by the two branches that only start an activity; the logout branch builds its own
		// intents.
		final Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.personal_info_avatar_layout:
			AlbumInitHelper.init();
			ChoosePicDialog picDialog  = new ChoosePicDialog(getActivity());
			// One picture, matching the "picturesize" extra of 1 sent to PicFolderActivity;
			// onActivityResult only crops the first returned image in any case.
			picDialog.setPictureSize(1);
			picDialog.setChoosePicListener(listener);
			picDialog.show();

			break;
		case R.id.change_pass:
			intent.setClass(getActivity(), ChangePasswordActivity.class);
			startActivity(intent);
			break;
		case R.id.check_update:
			(new UpdateTask()).execute();
			break;
		case R.id.more:
			intent.setClass(getActivity(), SettingsActivity.class);
			startActivity(intent);
			break;
		case R.id.unlogin_btn:
			// The session is cleared before the broadcast and the jump to login: the phone is
			// passed on, null and "" fill the other two arguments, and the user is then set to
			// null.
			app.setUserPass(app.getLoginUser().getU_phone(), null, "");
			app.setUser(null);
			DecorationApplication.getInstance().disconnectIMandCancelAllNotification();
			Intent sendintent = new Intent(ActionTag.INTENT_ACTION_LOGGED_OUT);
			getActivity().sendBroadcast(sendintent);
			Intent intentLogin = new Intent(getActivity(), LoginActivity.class);
			// CLEAR_TOP plus finish() takes this screen off the back stack, so Back from login
			// does not return to a logged-out settings page.
			intentLogin.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intentLogin);
			getActivity().finish();
			break;
		}
	}
	
	/**
	 * Camera and album both lead into onActivityResult; cancel does nothing.
	 */
	private ChoosePicDialog.ChoosePicListener listener = new ChoosePicDialog.ChoosePicListener() {

		@Override
		public void takePicClickListener() {
			if (!FileUtil.isSDCARDMounted()) {
				ActivityUtil.showToast(getActivity(), R.string.no_sd_info);
			} else {
				try {
					// An empty MediaStore entry is inserted first so the camera writes to a known
					// Uri, kept in takePictureUri for the result. A missing camera app shows
					// no_apk; any other failure, including the insert, shows the SD-card toast.
					ContentValues values = new ContentValues(3);
					values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, "示例相册");
					values.put(MediaStore.Images.ImageColumns.DESCRIPTION, "示例相册");
					values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
					takePictureUri = getActivity().getContentResolver()
							.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
					final Intent intent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, takePictureUri);
					startActivityForResult(intent, TAKPICEQUESTCODE);
				} catch (ActivityNotFoundException e) {
					ActivityUtil.showToast(getActivity(), R.string.no_apk);
				} catch (Exception e) {
					ActivityUtil.showToast(getActivity(), R.string.no_sd_info);
				}
			}
			
		}
		
		@Override
		public void cancelClickListener() {
			
		}

		@Override
		public void albumClickListener() {
			// The picker returns a serialized List<ImageItem> under "data", which the
			// ALBUMREQUESTCODE branch reads.
			AlbumInitHelper.init();
			final Intent intent = new Intent(getActivity(), PicFolderActivity.class);
			intent.putExtra("picturesize", 1);
			startActivityForResult(intent, ALBUMREQUESTCODE);
		}
	};

	/**
	 * 拍照得到的大图路径
	 */
	protected Uri takePictureUri;

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Kept for a camera result that comes back after the process was killed.
		outState.putParcelable("takePictureUri", takePictureUri);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled results are ignored for all three request codes, so an abandoned step leaves
		// the avatar unchanged.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case TAKPICEQUESTCODE:
				ImageItem imageItem = new ImageItem();
				if (data != null && data.getData() != null) {
					imageItem.setImagePath(PictureUtil.getRealPath(getActivity(), data.getData()));
				} else {
					// 系统错误，取不到值得时候使用这个路径
					imageItem.setImagePath(PictureUtil.getRealPath(getActivity(), takePictureUri));
				}

				// 处理图片方向问题
				resolvePic(imageItem);
				// Crop always starts from takePictureUri, the MediaStore entry inserted before
				// capture, even when the result intent carried its own Uri. resolvePic has already
				// rewritten the file behind it with the rotation applied, when it could decode it.
				startPhotoZoom(takePictureUri);
				break;
			case ALBUMREQUESTCODE:
				List<ImageItem> images = (List<ImageItem>) data.getSerializableExtra("data");
				// A null or empty list ends the flow with no crop; only index 0 is used.
				if (images != null && images.size() != 0) {
					startPhotoZoom(Uri.fromFile(new File(images.get(0).getImagePath())));
				}
				break;
			case PHOTORESOULT:
				// With return-data set, the cropper puts the bitmap in the extras under "data". It
				// is saved as PNG to imagePath + tempFileName, and that file is uploaded.
				// tempFileName is fixed when the fragment is built, so every crop in one instance
				// overwrites the same <millis>.png.
				Bundle extras = data.getExtras();
				if (extras != null) {
					photo = extras.getParcelable("data");
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					photo.compress(Bitmap.CompressFormat.JPEG, 100, stream);
					saveMyBitmap(imagePath + tempFileName, photo);

					ImageItem avatarItem = new ImageItem();
					avatarItem.setImagePath(imagePath + tempFileName);
					upLoadImg(avatarItem);
				}
				break;
			default:
				break;
			}

		}
	}

	/**
	 * Reads the EXIF angle from the file path, decodes the image through the content Uri, then
	 * overwrites the same path with upright pixels. This is done so the crop step does not see a
	 * sideways image. An image that cannot be decoded is left as it is.
	 */
	private void resolvePic(ImageItem imageItem) {
		int degree = getBitmapDegree(imageItem.getImagePath());
		// 旋转图片 动作
		Bitmap bitmap = getBitmapFromUri(takePictureUri);
		if (bitmap != null) {
			rotateBitmapByDegree(bitmap, degree, imageItem.getImagePath());
		}
	}

	/**
	 * Errors are only printed, so the caller goes on to upload whatever is at pathName.
	 */
	public void saveMyBitmap(String pathName, Bitmap mBitmap) {
		try {
			File f = new File(pathName);
			// createNewFile returns false when the file exists; the stream below truncates it, so
			// an earlier avatar file is overwritten.
			f.createNewFile();
			FileOutputStream fOut = new FileOutputStream(f);
			mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
			fOut.flush();
			fOut.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void startPhotoZoom(Uri uri) {

		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// crop为true是设置在开启的intent中设置显示的view可以剪裁
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 230);
		intent.putExtra("outputY", 230);
		// Makes the cropped 230x230 bitmap come back in the result extras rather than a file;
		// PHOTORESOULT routes it to the save-and-upload branch.
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTORESOULT);
	}

	/**
	 * The second step of the avatar change: it sends the uploaded image's img_s to modifyPic. On
	 * success it sets the avatar to img_ip + img_s of backList's first entry and reloads the
	 * ImageView.
	 */
	class ModifyPicTask extends CommonAsyncTask<CommonResultInfo> {

		private String picImg;

		public ModifyPicTask(Context context, String picImg) {
			super(context, R.string.loading);
			this.picImg = picImg;
		}

		@Override
		public void onAfterDoInBackgroup(CommonResultInfo result) {
			// A null result changes nothing and shows no toast; backList must already hold the
			// upload callback's list.
			if (result != null) {
				app.getLoginUser().setU_avatar(backList.get(0).getImg_ip() + backList.get(0).getImg_s());
				ImageLoaderUtil.getInstance().displayImage(app.getLoginUser().getU_avatar(), mPicImg);
				ActivityUtil.showToast(context, result.getMsg());
			}
		}

		@Override
		public CommonResultInfo onDoInBackgroup() throws NetworkUnavailableException, HtppApiException,
				HttpParseException {
			return app.getApi().modifyPic(picImg);
		}

	}

	/**
	 * Filled by the upload callback right before ModifyPicTask starts and read when it finishes.
	 * It is cleared on each upload, so index 0 is the latest upload's first image.
	 */
	private ArrayList<DecorationImage> backList = new ArrayList<DecorationImage>();

	/**
	 * Wraps the single cropped file in a list for postDecorationImg. badResult and any thrown
	 * exception are ignored, so a failed upload leaves the avatar unchanged with no message.
	 */
	void upLoadImg(ImageItem imageItem) {
		List<ImageItem> imageItems = new ArrayList<ImageItem>();
		imageItems.add(imageItem);
		try {
			app.getApi().postDecorationImg(imageItems, new HttpApi.ImgCallback() {

				@Override
				public void result(ArrayList<DecorationImage> imgList) {
					backList.clear();
					backList.addAll(imgList);
					(new ModifyPicTask(getActivity(), imgList.get(0).getImg_s())).execute();
				}

				@Override
				public void badResult() {

				}
			}, getActivity(), true, 0);

		} catch (Exception e) {
		}
	}

	class UpdateTask extends UpgradeTask {
		/**
		 * Field initializers run after the super(...) call, so context here is read once
		 * UpgradeTask's constructor has finished.
		 */
		CustomProgressDialog dialog = new CustomProgressDialog(context,
				R.style.dialog);

		public UpdateTask() {
			super(getActivity(), false);
			loadingresid = R.string.version_infoing;
			// resid and loadingresid hold the same value here, since the constructor passes
			// loadingresid.
			initLoadDialog(loadingresid);
		}

		/**
		 * When the host activity is already finishing, loadingresid is zeroed and no loading dialog
		 * is set.
		 */
		private void initLoadDialog(int resid) {
			if (context instanceof Activity) {
				if (((Activity) context).isFinishing()) {
					loadingresid = 0;
				}
			}
			if (loadingresid != 0) {
				dialog.setResId(resid);
				setLoadingDialog(dialog);
			}
		}
	}

	/** 读取图片EXIF中的旋转角度 */
	private int getBitmapDegree(String path) {
		// Stays 0 for normal orientation, for flip or transpose values, for a missing tag, and
		// when the file cannot be read; for example, ORIENTATION_ROTATE_90 gives 90.
		int degree = 0;
		try {
			// 从指定路径下读取图片，并获取其EXIF信息
			ExifInterface exifInterface = new ExifInterface(path);
			// 获取图片的旋转信息
			int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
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
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}

	/** 通过uri获取对应的bitmap */
	private Bitmap getBitmapFromUri(Uri uri) {
		// Any decode or resolver exception yields null, which resolvePic takes as "leave the file
		// alone".
		Bitmap bitmap = null;
		try {
			bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), uri);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * 旋转图片并保存到指定路径
	 * 
	 * @param bm
	 *            原始图片
	 * @param degrees
	 *            旋转角度
	 * @param path
	 *            保存路径
	 */
	private void rotateBitmapByDegree(Bitmap bm, int degrees, String path) {
		Bitmap returnBm = null;

		// 根据旋转角度，生成旋转矩阵
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		try {
			// 将原始图片按照旋转矩阵进行旋转，并得到新的图片
			try {
				returnBm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(),
						matrix, true);
			} catch (OutOfMemoryError e) {
			}
			// If createBitmap ran out of memory, the original is saved unrotated. The original is
			// recycled only when a separate rotated copy exists, so returnBm never points at a
			// recycled bitmap before compress.
			if (returnBm == null) {
				returnBm = bm;
			}
			if (bm != returnBm) {
				bm.recycle();
			}

			// 保存图片
			File myCaptureFile = new File(path);
			BufferedOutputStream bos = new BufferedOutputStream(
					new FileOutputStream(myCaptureFile));
			// The result is written as JPEG at quality 80 over the same path the EXIF angle was
			// read from.
			returnBm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
			bos.flush();
			bos.close();
		} catch (FileNotFoundException e) {
			return;
		} catch (IOException e) {
			return;
		} finally {
			// When rotation failed, returnBm is also bm, so the bitmap left in use is released on
			// every path, including write failures.
			if (returnBm != null) {
				returnBm.recycle();
			}
		}
	}
}
