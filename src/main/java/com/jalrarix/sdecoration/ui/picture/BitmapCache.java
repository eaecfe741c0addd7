/*
 * Shows album thumbnails in ImageViews. A hit in a soft-reference map is shown at once; a miss
 * clears the view, decodes on a single background thread, then caches and shows the bitmap on the
 * main thread. Each view remembers the key it asked for last, so a result that arrives after the
 * view was rebound is cached but not shown. Both maps are touched only on the main thread when
 * displayBmp is called from it.
 */
package com.jalrarix.sdecoration.ui.picture;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads album thumbnails off the main thread and keeps them in memory.
 */
public class BitmapCache {
	private static final int THUMB_MAX_SIDE = 256;
	private static BitmapCache instance;
	private Handler handler = new Handler(Looper.getMainLooper());
	private ExecutorService executor = Executors.newSingleThreadExecutor();
	private HashMap<String, SoftReference<Bitmap>> cache = new HashMap<String, SoftReference<Bitmap>>();
	// the picture each view shows last, so that a recycled cell drops older results
	private WeakHashMap<ImageView, String> requests = new WeakHashMap<ImageView, String>();

	public static BitmapCache getInstance() {
		if (instance == null) {
			instance = new BitmapCache();
		}
		return instance;
	}

	/**
	 * 显示缩略图; 没有缩略图时按原图缩小
	 */
	public void displayBmp(final ImageView iv, final String thumbPath, final String sourcePath) {
		// The thumbnail path is the key when present, else the source path; a picture without a
		// thumbnail is cached under its own file path.
		final String key = TextUtils.isEmpty(thumbPath) ? sourcePath : thumbPath;
		if (TextUtils.isEmpty(key)) {
			return;
		}
		requests.put(iv, key);
		SoftReference<Bitmap> ref = cache.get(key);
		if (ref != null && ref.get() != null) {
			iv.setImageBitmap(ref.get());
			return;
		}
		// Clears a recycled view so it doesn't show the previous picture while this one decodes.
		iv.setImageBitmap(null);
		executor.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = TextUtils.isEmpty(thumbPath) ? null : BitmapFactory.decodeFile(thumbPath);
				if (bitmap == null && !TextUtils.isEmpty(sourcePath)) {
					// When there is no thumbnail or it won't decode, the original is decoded with
					// halvings until neither side exceeds 256 pixels.
					bitmap = Bimp.decodeFile(sourcePath, THUMB_MAX_SIDE);
				}
				final Bitmap result = bitmap;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (result == null) {
							return;
						}
						cache.put(key, new SoftReference<Bitmap>(result));
						// Compares with the view's latest request; a recycled cell now asking for
						// another key keeps its newer picture.
						if (key.equals(requests.get(iv))) {
							iv.setImageBitmap(result);
						}
					}
				});
			}
		});
	}
}
