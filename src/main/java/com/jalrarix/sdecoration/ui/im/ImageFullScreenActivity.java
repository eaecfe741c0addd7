/*
 * Shows one image file full screen with pinch zoom, drag, double-tap zoom, a single tap that shows
 * or hides the top bar, and a download button that saves the decoded bitmap to the media store.
 * The file path comes from the INTENT_DATA extra. The file is read into memory, decoded as RGB_565
 * and handed to an ImageViewTouch that is added to the layout. Touch events on the layout feed a
 * GestureDetector for scroll and taps and a ScaleGestureDetector for pinches. The shared mOnScale
 * flag is set when a pinch begins, keeps scroll and taps out while set, and is cleared through the
 * handler 300 ms after the pinch ends. initData uses the top bar that initView looked up.
 */
package com.jalrarix.sdecoration.ui.im;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;

import com.jalrarix.core.activity.BaseCommonActivity;
import com.jalrarix.core.constant.CorePreferences;
import com.jalrarix.core.touch.ImageViewTouch;
import com.jalrarix.core.touch.ScaleGestureDetector;
import com.jalrarix.core.util.FileUtil;
import com.jalrarix.core.util.store.IOUtil;
import com.jalrarix.sdecoration.R;
import com.jalrarix.sdecoration.ui.view.Topbar;

import java.io.File;
import java.io.FileInputStream;

/**
 * 查看大图
 */
public class ImageFullScreenActivity extends BaseCommonActivity {

	// 显示和隐藏的动画时间
	private static final int SHOW_HIDE_CONTROL_ANIMATION_TIME = 500;

	/**
	 * Holds the title and the download button; it is hidden at start and shown or hidden by a
	 * single tap.
	 */
	private Topbar topbar;

	/**
	 * Intent extra key whose value is the filesystem path of the image to show.
	 */
	public static final String INTENT_DATA = "data";

	ImageViewTouch imageView;
	/**
	 * The decoded image, which is also what the download button saves; it stays null if reading or
	 * decoding fails.
	 */
	private Bitmap bitmap;
	/**
	 * True from the start of a pinch until 300 ms after it ends; while true, the gesture detector
	 * gets no events and onScroll does not pan.
	 */
	private boolean mOnScale = false;
	/**
	 * While true, the touch listener passes events to neither detector.
	 */
	private boolean mOnPagerScoll = false;
	private GestureDetector mGestureDetector;
	private ScaleGestureDetector mScaleGestureDetector;

	private AlphaAnimation showAnimation, hideAnimation;
	/**
	 * True while the top bar is hidden, which matches the hidden state set in initData.
	 */
	private boolean isFullScreen = true;
	// 图片区域
	private LinearLayout imageViewLayout;

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.im_image_fullscreen);
		mGestureDetector = new GestureDetector(this, new MyGestureListener());
	}

	@Override
	protected void initView() {
		topbar = (Topbar) findViewById(R.id.topbar);
		topbar.setTitle("查看大图");
		topbar.setRightButton("下载");
		topbar.setRightListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						try {
							if (FileUtil.isSDCARDMounted()) {
								// insertImage writes the bitmap into MediaStore with an empty
								// title and description and returns the new content URI as a
								// string.
								String insertedUrlStr = MediaStore.Images.Media
										.insertImage(
												ImageFullScreenActivity.this
														.getContentResolver(),
												bitmap, "", "");
								// 保存时传入的路径
								String fileTostore = CorePreferences
										.getAppTmpSDPath() + "/photo.jpg";

								// 保存后实际路径
								String finalePath = FileUtil.getFileFromUri(
										ImageFullScreenActivity.this,
										Uri.parse(insertedUrlStr), fileTostore);

								// mediastoreScaner 更新
								if (!fileTostore.equals(finalePath)) {
									// The scanner broadcast is sent only when the resolved path
									// differs from the path passed in, so that file gets indexed.
									Intent intent = new Intent(
											Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
									Uri uri = Uri.fromFile(new File(finalePath));
									intent.setData(uri);
									sendBroadcast(intent);
								}
								showToast("图片保存成功");
							} else {
								showToast(R.string.no_sd_info);
							}
						} catch (Exception e) {
							// Any failure in the save path, including a bad or null URI, ends in
							// the failure toast.
							e.printStackTrace();
							showToast("图片保存失败");
						}

					}

				});
		imageViewLayout = (LinearLayout) findViewById(R.id.imageViewLayout);
		imageView = new ImageViewTouch(this);
		imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		imageViewLayout.addView(imageView);

		String path = getIntent().getStringExtra(INTENT_DATA);
		try {
			// Reads the whole file into memory; inSampleSize 1 keeps full resolution, and RGB_565
			// uses 2 bytes per pixel instead of 4, so a 2000x1500 image takes 6,000,000 bytes.
			byte[] data = IOUtil.toByteArray(new FileInputStream(path));
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inSampleSize = 1;
			opts.inPreferredConfig = Bitmap.Config.RGB_565;
			bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
			imageView.setImageBitmapResetBase(bitmap, true);
		} catch (Exception e) {
			// A missing path or a decode error is only logged, and the view stays empty.
			e.printStackTrace();
		}
		// The listener goes on the layout that holds the image view, so the whole area takes
		// gestures.
		setupOnTouchListeners(imageViewLayout);

		// 显示/隐藏 动画
		showAnimation = new AlphaAnimation(0.0F, 1.0F);
		// setFillAfter keeps the final alpha after the animation ends, so a hidden bar stays faded
		// out.
		showAnimation.setFillAfter(true);
		showAnimation.setDuration(SHOW_HIDE_CONTROL_ANIMATION_TIME);

		hideAnimation = new AlphaAnimation(1.0F, 0.0F);
		hideAnimation.setFillAfter(true);
		hideAnimation.setDuration(SHOW_HIDE_CONTROL_ANIMATION_TIME);
	}

	@Override
	protected void initData() {
		// Plays the hide animation once at start and makes the bar INVISIBLE, matching
		// isFullScreen = true.
		topbar.startAnimation(this.hideAnimation);
		topbar.setVisibility(View.INVISIBLE);
	}
	
	private void setupOnTouchListeners(View rootView) {
		// The scale detector is created only on API 7 and up, and the same check at use keeps it
		// from being called while null.
		if (Build.VERSION.SDK_INT >= 7) {
			mScaleGestureDetector = new ScaleGestureDetector(this,
					new MyOnScaleGestureListener());
		}
		mGestureDetector = new GestureDetector(this, new MyGestureListener());
		View.OnTouchListener rootListener = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				try {
					CorePreferences.DEBUG("mOnScale:" + mOnScale
							+ ",mOnPagerScoll:" + mOnPagerScoll);
					// Scroll and taps are handled only when no pinch is active, while the scale
					// detector still gets events during a pinch so it can see the pinch end.
					if (!mOnScale && !mOnPagerScoll) {
						mGestureDetector.onTouchEvent(event);
					}
					if (Build.VERSION.SDK_INT >= 7) {
						if (!mOnPagerScoll) {
							mScaleGestureDetector.onTouchEvent(event);
						}
					}
					if (!mOnScale) {
						// Maps the bitmap bounds, or the screen size when no bitmap is shown,
						// through the current image matrix into view coordinates.
						Matrix m = imageView.getImageViewMatrix();
						RectF rect;
						if (imageView.mBitmapDisplayed.getBitmap() != null) {
							rect = new RectF(0, 0, imageView.mBitmapDisplayed
									.getBitmap().getWidth(), imageView.mBitmapDisplayed
									.getBitmap().getHeight());
						} else {
							rect = new RectF(0, 0, mApplication.getMetrics().widthPixels,
									mApplication.getMetrics().heightPixels);
						}

						m.mapRect(rect);
					}
				} catch (Exception e) {
					CorePreferences.ERROR(e);
				}
				// Consumes every event so the layout keeps getting the rest of each gesture.
				return true;
			}
		};
		rootView.setOnTouchListener(rootListener);
	}
	
	/**
	 * Receives the delayed message from onScaleEnd and clears mOnScale.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mOnScale = false;
		}
	};
	private class MyOnScaleGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		/**
		 * The target scale and focus point from the last onScale call, reused by onScaleEnd for
		 * the final clamp.
		 */
		float currentScale;
		float currentMiddleX;
		float currentMiddleY;

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			mOnScale = true;
			return true;
		}

		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {
			// Clamps to [mMinZoom, mMaxZoom]; an out-of-range value is applied with
			// zoomToNoCenterValue, and an in-range value with zoomToNoCenter.
			if (currentScale > imageView.mMaxZoom) {
				currentScale = imageView.mMaxZoom;
				imageView.zoomToNoCenterValue(currentScale, currentMiddleX,
						currentMiddleY);
			} else if (currentScale < imageView.mMinZoom) {
				currentScale = imageView.mMinZoom;
				imageView.zoomToNoCenterValue(currentScale, currentMiddleX,
						currentMiddleY);
			} else {
				imageView.zoomToNoCenter(currentScale, currentMiddleX,
						currentMiddleY);
			}
			imageView.center(true, true);

			CorePreferences.DEBUG("mOnScale.close" + mOnScale);
			// mOnScale stays true for 300 ms, so events right after a pinch are not turned into a
			// scroll or a tap.
			handler.sendEmptyMessageDelayed(1, 300);

		}

		@Override
		public boolean onScale(ScaleGestureDetector detector, float mx, float my) {
			// Multiplies the current scale by the step factor, for example 1.5 × 1.2 = 1.8; if
			// mMaxZoom were 1.6, the value is clamped to 1.6.
			currentScale = imageView.getScale() * detector.getScaleFactor();
			currentMiddleX = mx;
			currentMiddleY = my;
			CorePreferences.DEBUG("currentScale:" + currentScale
					+ ",detector.isInProgress():" + detector.isInProgress());
			// The zoom is applied only while the detector reports that the pinch is in progress.
			if (detector.isInProgress()) {
				if (currentScale > imageView.mMaxZoom) {
					currentScale = imageView.mMaxZoom;
					imageView.zoomToNoCenterValue(currentScale, currentMiddleX,
							currentMiddleY);
				} else if (currentScale < imageView.mMinZoom) {
					currentScale = imageView.mMinZoom;
					imageView.zoomToNoCenterValue(currentScale, currentMiddleX,
							currentMiddleY);
				} else {
					imageView.zoomToNoCenter(currentScale, currentMiddleX,
							currentMiddleY);
				}
			}

			return true;
		}

	}

	private class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			if (!mOnScale) {
				Log.d("MyGestureListener2", "e1:" + e1);
				// onScroll distances are previous minus current position, so the image moves with
				// the finger only after they are negated.
				imageView.panBy(-distanceX, -distanceY);
				imageView.center(true, true);
			}
			return true;

		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			// onSingleTapConfirmed fires only when no second tap follows, so a double tap does not
			// also toggle the bar.
			if (isFullScreen) {
				topbar.startAnimation(showAnimation);
				topbar.setVisibility(View.VISIBLE);
				isFullScreen = false;
			} else {
				topbar.startAnimation(hideAnimation);
				topbar.setVisibility(View.INVISIBLE);
				isFullScreen = true;
			}
			return true;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {

			// If the base zoom is below 1 (image shrunk to fit), a scale above 2 returns to 1, and
			// anything else zooms to 3 at the tap point.
			if (imageView.mBaseZoom < 1f) {
				if (imageView.getScale() > 2f) {
					imageView.zoomTo(1f);
				} else {
					imageView.zoomToPoint(3f, e.getX(), e.getY());
				}
			} else {
				// Otherwise the scale is compared with the midpoint of the zoom range; with min 1
				// and max 4 the midpoint is 2.5, so at 3 it zooms out to 1 and at 1 it zooms in to
				// 4 at the tap.
				if (imageView.getScale() > (imageView.mMinZoom + imageView.mMaxZoom) / 2f) {
					imageView.zoomTo(imageView.mMinZoom);
				} else {
					imageView.zoomToPoint(imageView.mMaxZoom, e.getX(), e.getY());
				}
			}

			return true;
		}

	}

}
