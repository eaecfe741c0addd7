/*
 * Keeps decoded bitmaps in memory within a byte budget, passing each one evicted for space to the
 * soft-reference cache. Its ImageCache methods delegate to LruCacheManager, which works on the
 * shared instance from getBitmapLruCache.
 */
package com.jalrarix.sdecoration.ui.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.util.LruCache;

public class BitmapLruCache extends LruCache<String, Bitmap> implements ImageCache {
	/**
	 * Cache limit is an eighth of the heap the runtime allows, in bytes, since sizeOf counts bytes.
	 */
	public static final int MAXMEMORY = (int) (Runtime.getRuntime().maxMemory() / 8);

	private static BitmapLruCache bitmapLruCache;
	private SoftReferenceCacheManager softReferenceCacheManager = SoftReferenceCacheManager
			.getSoftReferenceCacheManager();
	
	private LruCacheManager mCacheManager = LruCacheManager.getLruCacheManager();

	public BitmapLruCache(int maxSize) {
		super(maxSize);
	}

	public static BitmapLruCache getBitmapLruCache() {
		if (bitmapLruCache == null) {
			bitmapLruCache = new BitmapLruCache(MAXMEMORY);
		}
		return bitmapLruCache;
	}

	@Override
	protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
		// Only space evictions are demoted; removals and replacements by put just drop the old
		// bitmap.
		if (evicted) {
			softReferenceCacheManager.addBitmapToCache(key, oldValue);
		}
	}

	@Override
	protected int sizeOf(String key, Bitmap value) {
		// For example, 400 bytes per row times 100 rows counts 40000 bytes toward MAXMEMORY.
		return value.getRowBytes() * value.getHeight();
	}

	@Override
	public Bitmap getBitmap(String url) {
		return mCacheManager.getBitmapFromLruCache(url);
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		mCacheManager.addBitmapToLruCache(url, bitmap);		
	}

	@Override
	protected Bitmap create(String key) {
		// LruCache.get calls this on a miss, so a key naming a readable file gets decoded and
		// cached.
		return BitmapFactory.decodeFile(key);
	}

}
