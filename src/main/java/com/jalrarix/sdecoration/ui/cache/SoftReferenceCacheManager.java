/*
 * Second tier holding bitmaps through soft references, so the garbage collector can reclaim them
 * under memory pressure and a lookup then misses. It is filled by BitmapLruCache evictions and
 * drained by LruCacheManager promotions; the map is static and lazily created, and the class is a
 * lazily created singleton.
 */
package com.jalrarix.sdecoration.ui.cache;

import android.graphics.Bitmap;
import android.util.Log;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

public class SoftReferenceCacheManager {
	private static final String TAG = "SoftReferenceCacheManager";

	private SoftReferenceCacheManager() {

	}

	private static Map<String, SoftReference<Bitmap>> bitmapCacheMap;
	private static SoftReferenceCacheManager softReferenceCacheManager;

	/**
	 * Every public method calls this before touching the map, so a get or remove before any add
	 * sees an empty map rather than null.
	 */
	private static Map<String, SoftReference<Bitmap>> getMap() {
		if (bitmapCacheMap == null) {
			bitmapCacheMap = new HashMap<String, SoftReference<Bitmap>>();
		}
		return bitmapCacheMap;
	}

	public static SoftReferenceCacheManager getSoftReferenceCacheManager() {
		if (softReferenceCacheManager == null) {
			softReferenceCacheManager = new SoftReferenceCacheManager();
		}
		return softReferenceCacheManager;
	}

	/**
	 * 生成cache
	 * 
	 * @param key
	 * @param bitmap
	 */
	public void addBitmapToCache(String key, Bitmap bitmap) {
		if (bitmapCacheMap == null) {
			bitmapCacheMap = getMap();
		}
		// A stale entry whose bitmap was collected is replaced like a missing one.
		if (getBitmapFromCache(key) == null) {
			// A null key or bitmap is dropped without a log.
			if (key != null && bitmap != null) {
				SoftReference<Bitmap> softBitmapReference = new SoftReference<Bitmap>(bitmap);
				bitmapCacheMap.put(key, softBitmapReference);
			}
		} else {
			Log.w(TAG, "the res is aready exits");
		}
	}

	/**
	 * 获取cache
	 * 
	 * @param key
	 * @return
	 */
	public Bitmap getBitmapFromCache(String key) {
		Bitmap bitmap = null;
		SoftReference<Bitmap> softBitmapReference;
		if (bitmapCacheMap == null) {
			bitmapCacheMap = getMap();
		}
		if (key != null) {
			softBitmapReference = bitmapCacheMap.get(key);
			// A reference whose bitmap was collected yields null, the same as an absent key.
			if (softBitmapReference != null)
				bitmap = softBitmapReference.get();
		} else {
			bitmap = null;
		}

		return bitmap;
	}

	/**
	 * 清除cache
	 * 
	 * @param key
	 */
	public void removeBitmapFromCache(String key) {
		if (bitmapCacheMap == null) {
			bitmapCacheMap = getMap();
		}

		if (key != null && bitmapCacheMap != null) {
			SoftReference<Bitmap> softBitmapReference = bitmapCacheMap.remove(key);
			if (softBitmapReference != null) {
				// Clearing affects only the reference; the bitmap itself is not recycled.
				softBitmapReference.clear();
			}
		}
	}
}
