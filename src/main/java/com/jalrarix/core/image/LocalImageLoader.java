package com.jalrarix.core.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

/**
 * Decodes pictures from local files and keeps decoded ones in memory, keyed by file path.
 */
public class LocalImageLoader {
	/**
	 * One cache for all instances, sized in bytes at an eighth of the heap limit: a 64 MB limit
	 * gives 8 MB. min keeps the value within an int.
	 */
	private static final LruCache<String, Bitmap> CACHE = new LruCache<String, Bitmap>(
			(int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			// Bytes per row times rows, the same unit as the cache size.
			return value.getRowBytes() * value.getHeight();
		}
	};

	/** The cached bitmap of path, or null when none is cached or it was recycled. */
	public Bitmap getCachedBitMap(String path) {
		Bitmap bitmap = CACHE.get(path);
		// A bitmap recycled elsewhere is dropped rather than returned, since drawing it would
		// throw.
		if (bitmap != null && bitmap.isRecycled()) {
			CACHE.remove(path);
			return null;
		}
		return bitmap;
	}

	public void putCacheBitmap(String path, Bitmap bitmap) {
		if (path != null && bitmap != null) {
			CACHE.put(path, bitmap);
		}
	}

	/**
	 * Decodes a file at 1/sampleSize of its size; not cached, as the caller may recycle it. Null
	 * when the file cannot be decoded.
	 */
	public Bitmap getBitmapFromLocalFile(String path, int sampleSize) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// Values below 1 act as 1. The decoder rounds other values down to a power of two.
		opts.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(path, opts);
	}

	/**
	 * The sample size that keeps the shorter side at least minSideLength and the picture within
	 * maxNumOfPixels (-1 leaves either free), read from opts' bounds. Up to roundLimit it is a
	 * power of two, above it a multiple of roundLimit.
	 */
	public int computeSampleSize(BitmapFactory.Options opts, int minSideLength, int maxNumOfPixels, int roundLimit) {
		double w = opts.outWidth;
		double h = opts.outHeight;
		// Example with 1000x800, at most 100000 pixels and no minimum side: lower = ceil(sqrt(8))
		// = 3, which is rounded up to 4.
		int lower = maxNumOfPixels == -1 ? 1 : (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
		int upper = minSideLength == -1 ? 128 : (int) Math.min(Math.floor(w / minSideLength),
				Math.floor(h / minSideLength));
		int initial;
		if (upper < lower || minSideLength == -1) {
			initial = lower;
		} else {
			initial = upper;
		}
		if (initial > roundLimit) {
			// Example with initial 13 and roundLimit 8: (13 + 7) / 8 * 8 = 16.
			return (initial + roundLimit - 1) / roundLimit * roundLimit;
		}
		int size = 1;
		while (size < initial) {
			size <<= 1;
		}
		return size;
	}
}
