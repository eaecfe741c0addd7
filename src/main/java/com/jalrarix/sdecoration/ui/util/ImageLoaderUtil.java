/*
 * Wraps Universal Image Loader's shared instance. Every overload turns a local path into a uri and
 * builds options holding placeholders for loading, an empty uri and failure, then passes both to
 * ImageLoader.displayImage. The ProgressBar overload keeps the bar visible from load start until
 * any end state.
 */
package com.jalrarix.sdecoration.ui.util;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

/**
 * Shows server images and local pictures through Universal Image Loader (set up by
 * DecorationApplication), cached in memory and on disc.
 */
public class ImageLoaderUtil {
	private static ImageLoaderUtil instance;

	public static ImageLoaderUtil getInstance() {
		if (instance == null) {
			instance = new ImageLoaderUtil();
		}
		return instance;
	}

	public void displayImage(String uri, ImageView iv) {
		displayImage(uri, iv, 0, null);
	}

	public void displayImage(String uri, ImageView iv, int defaultResId) {
		displayImage(uri, iv, defaultResId, null);
	}

	public void displayImage(String uri, ImageView iv, ImageLoadingListener listener) {
		displayImage(uri, iv, 0, listener);
	}

	/**
	 * defaultResId (0 for none) shows while loading, for an empty uri and on failure.
	 */
	public void displayImage(String uri, ImageView iv, int defaultResId, ImageLoadingListener listener) {
		// One resource serves as the loading, empty-uri and failure image.
		ImageLoader.getInstance().displayImage(toUri(uri), iv, getOptions(defaultResId, defaultResId), listener);
	}

	/**
	 * The bar shows while the picture loads.
	 */
	public void displayImage(String uri, ImageView iv, final ProgressBar bar, int loadingResId, int failResId) {
		ImageLoader.getInstance().displayImage(toUri(uri), iv, getOptions(loadingResId, failResId),
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						bar.setVisibility(View.VISIBLE);
					}

					// Failure, success and cancellation each hide the bar, so it can't stay
					// visible once a load ends.
					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						bar.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						bar.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						bar.setVisibility(View.GONE);
					}
				});
	}

	private DisplayImageOptions getOptions(int loadingResId, int failResId) {
		// Images are kept in memory and on disc and decoded as RGB_565, which uses half the memory
		// per pixel of ARGB_8888 but drops transparency.
		return new DisplayImageOptions.Builder().showStubImage(loadingResId).showImageForEmptyUri(failResId)
				.showImageOnFail(failResId).cacheInMemory().cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	/**
	 * A local file path becomes a "file://" uri; urls pass unchanged.
	 */
	private String toUri(String uri) {
		return uri != null && uri.startsWith("/") ? "file://" + uri : uri;
	}
}
