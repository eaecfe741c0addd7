/*
 * Looks bitmaps up in the memory LRU, then in the soft-reference cache, promoting a soft hit back
 * into memory. One lazily created instance is shared; add, get and remove lock on it, and all of
 * them work on the static BitmapLruCache singleton.
 */
package com.jalrarix.sdecoration.ui.cache;

import android.graphics.Bitmap;
import android.util.Log;

public class LruCacheManager {
	private static final String TAG = "LruCacheManager";
	private static LruCacheManager lruCacheManager;

	private static BitmapLruCache mBitmapLruCache = BitmapLruCache.getBitmapLruCache();
	
	private SoftReferenceCacheManager softReferenceCacheManager = SoftReferenceCacheManager
			.getSoftReferenceCacheManager();
	
	public static LruCacheManager getLruCacheManager(){
		if(lruCacheManager==null){
			lruCacheManager=new LruCacheManager();
		}
		
		return lruCacheManager;
	}
	
	public void clearCache() {
		if(mBitmapLruCache!=null){
			if (mBitmapLruCache.size() > 0) {
				Log.d(TAG, "mMemoryCache.size() " + mBitmapLruCache.size());
				// evictAll reports every entry as evicted, so they all move into the
				// soft-reference cache; dropping the reference afterwards is undone by the next
				// add or get, which refetch the singleton.
				mBitmapLruCache.evictAll();
			}
			mBitmapLruCache = null;			
		}
	}

	/**
	 * 生成cache
	 * 
	 * @param key
	 * @param bitmap
	 */
	public synchronized void addBitmapToLruCache(String key, Bitmap bitmap) {
		if (mBitmapLruCache == null) {
			mBitmapLruCache = BitmapLruCache.getBitmapLruCache();
		}
		// An existing key is kept; a null key or bitmap is ignored.
		if (key == null || mBitmapLruCache.get(key) == null) {
			if (key != null && bitmap!=null) {				
				mBitmapLruCache.put(key, bitmap);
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
	public synchronized Bitmap getBitmapFromLruCache(String key) {
		Bitmap bitmap = null;
		if (mBitmapLruCache == null) {
			mBitmapLruCache = BitmapLruCache.getBitmapLruCache();
		}
		if (key != null) {
			bitmap=mBitmapLruCache.get(key);
			if (bitmap == null) {
				bitmap = softReferenceCacheManager.getBitmapFromCache(key);
				if (bitmap != null) {
					lruCacheManager.addBitmapToLruCache(key, bitmap);
					// Promotion removes the soft entry so the bitmap lives in only one tier.
					softReferenceCacheManager.removeBitmapFromCache(key);
				}
			}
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
	public synchronized void removeBitmapFromLruCache(String key) {
		if (key != null && mBitmapLruCache != null) {
			Bitmap bitmap = mBitmapLruCache.remove(key);
			if (bitmap != null) {
				// The removed bitmap is recycled, so no caller may draw it afterwards.
				bitmap.recycle();
			}
		}
	}
}
