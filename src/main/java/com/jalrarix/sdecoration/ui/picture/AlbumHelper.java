/*
 * Builds an in-memory index of the device's pictures. One MediaStore query fills an image-id to
 * thumbnail-path map, then a query of the images, newest first, groups each picture into a folder
 * keyed by bucket id. All of this state lives in a process-wide singleton, and init must supply a
 * ContentResolver before the first scan. getImagesBucketList scans once lazily, or again on
 * refresh, while addNewRecord appends only the rows of one uri once the index exists.
 */
package com.jalrarix.sdecoration.ui.picture;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Reads the device's pictures and their thumbnails from the MediaStore and groups them by folder.
 */
public class AlbumHelper {
	private static AlbumHelper instance;
	private ContentResolver cr;
	// 缩略图: image id -> thumbnail path
	private HashMap<String, String> thumbnailMap = new HashMap<String, String>();
	// 相册: bucket id -> bucket
	private LinkedHashMap<String, ImageBucket> bucketMap = new LinkedHashMap<String, ImageBucket>();
	/**
	 * Stays false until the first full scan ends; addNewRecord checks it to choose between a full
	 * scan and appending one uri.
	 */
	private boolean hasBuildImagesBucketList = false;

	private AlbumHelper() {
	}

	public static AlbumHelper getHelper() {
		if (instance == null) {
			instance = new AlbumHelper();
		}
		return instance;
	}

	/**
	 * Only the first context's resolver is kept, and later calls do nothing.
	 */
	public void init(Context context) {
		if (cr == null) {
			cr = context.getContentResolver();
		}
	}

	/**
	 * 得到相册列表, refresh 为 true 时重新扫描
	 */
	public List<ImageBucket> getImagesBucketList(boolean refresh) {
		if (refresh || !hasBuildImagesBucketList) {
			buildImagesBucketList();
		}
		// Changes to the returned list don't touch the index, but its ImageBucket objects are the
		// live ones that a later rescan clears and refills.
		return new ArrayList<ImageBucket>(bucketMap.values());
	}

	/**
	 * 拍照后把新图片加入相册
	 */
	public void addNewRecord(Uri uri) {
		if (!hasBuildImagesBucketList) {
			buildImagesBucketList();
		}
		else {
			// Reads only the rows under uri. It adds them to an existing folder or a new one, and
			// a picture already in its folder is skipped because ImageItem equality compares
			// paths.
			readImages(uri);
		}
	}

	private void buildImagesBucketList() {
		// Thumbnails are read again from scratch. Folders are emptied rather than removed so that
		// they keep their first-seen order.
		thumbnailMap.clear();
		// A rescan keeps the folders in the order of the first scan, so a folder's index stays valid.
		for (ImageBucket bucket : bucketMap.values()) {
			bucket.getImageList().clear();
		}
		Cursor cursor = cr.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, new String[] {
				MediaStore.Images.Thumbnails.IMAGE_ID, MediaStore.Images.Thumbnails.DATA }, null, null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				thumbnailMap.put(cursor.getString(0), cursor.getString(1));
			}
			cursor.close();
		}
		readImages(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		Iterator<ImageBucket> buckets = bucketMap.values().iterator();
		while (buckets.hasNext()) {
			// Folders whose pictures all disappeared since the last scan are dropped, so every
			// remaining folder has at least one picture.
			if (buckets.next().getImageList().isEmpty()) {
				buckets.remove();
			}
		}
		hasBuildImagesBucketList = true;
	}

	private void readImages(Uri uri) {
		Cursor cursor = cr.query(uri, new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME }, null, null,
				MediaStore.Images.Media.DATE_MODIFIED + " desc");
		if (cursor == null) {
			return;
		}
		while (cursor.moveToNext()) {
			String path = cursor.getString(1);
			// Rows without a file path are skipped before a folder is looked up, so a folder is
			// only created for a picture it will hold.
			if (TextUtils.isEmpty(path)) {
				continue;
			}
			String bucketId = cursor.getString(2);
			ImageBucket bucket = bucketMap.get(bucketId);
			if (bucket == null) {
				bucket = new ImageBucket(cursor.getString(3));
				bucketMap.put(bucketId, bucket);
			}
			ImageItem item = new ImageItem();
			item.setImagePath(path);
			item.setThumbnailPath(thumbnailMap.get(cursor.getString(0)));
			// contains compares image paths with a linear search, so adding to a folder of n
			// pictures costs up to n comparisons per row.
			if (!bucket.getImageList().contains(item)) {
				bucket.getImageList().add(item);
			}
		}
		cursor.close();
	}
}
