/*
 * Bitmap lookup and storage keyed by URL, implemented by BitmapLruCache.
 */
package com.jalrarix.sdecoration.ui.cache;

import android.graphics.Bitmap;

public interface ImageCache {
	Bitmap getBitmap(String url);

	void putBitmap(String url, Bitmap bitmap);
}
