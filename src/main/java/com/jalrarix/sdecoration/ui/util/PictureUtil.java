/*
 * Maps between DecorationImage records from the server and ImageItem pictures used by the UI. The
 * plain pair copies img_l and img_s across as whole strings. The WithIP pair joins img_ip onto
 * relative paths when reading and splits a full url back into a server prefix and relative paths
 * when writing. Each list converter returns null for a null list and a new list otherwise;
 * getRealPath and getFileName resolve a uri to a file path and a path to its last segment.
 */
package com.jalrarix.sdecoration.ui.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.jalrarix.sdecoration.model.DecorationImage;
import com.jalrarix.sdecoration.ui.picture.ImageItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Converts server images to pictures and back, and resolves picture paths.
 * Work-order images ("Beam") carry full urls in img_l / img_s; house-check images ("Bean ... WithIP")
 * carry paths below img_ip.
 */
public class PictureUtil {

	public static List<ImageItem> convertImageBeamToImageItem(List<DecorationImage> images) {
		if (images == null) {
			return null;
		}
		List<ImageItem> items = new ArrayList<ImageItem>();
		for (DecorationImage image : images) {
			ImageItem item = new ImageItem();
			item.setImagePath(image.getImg_l());
			item.setThumbpath(image.getImg_s());
			items.add(item);
		}
		return items;
	}

	public static List<DecorationImage> convertImageItemToImageBeam(List<ImageItem> items) {
		if (items == null) {
			return null;
		}
		List<DecorationImage> images = new ArrayList<DecorationImage>();
		for (ImageItem item : items) {
			DecorationImage image = new DecorationImage();
			// Work-order images carry full urls, so they send an empty server prefix.
			image.setImg_ip("");
			image.setImg_l(item.getImagePath());
			// A picture without a server small image, such as a newly picked local one, sends its
			// full path as the small image too.
			image.setImg_s(TextUtils.isEmpty(item.getThumbpath()) ? item.getImagePath() : item.getThumbpath());
			images.add(image);
		}
		return images;
	}

	public static List<ImageItem> convertImageBeanToImageItemWithIP(List<DecorationImage> images) {
		if (images == null) {
			return null;
		}
		List<ImageItem> items = new ArrayList<ImageItem>();
		for (DecorationImage image : images) {
			ImageItem item = new ImageItem();
			item.setImagePath(addIP(image.getImg_ip(), image.getImg_l()));
			item.setThumbpath(addIP(image.getImg_ip(), image.getImg_s()));
			items.add(item);
		}
		return items;
	}

	public static List<DecorationImage> convertImageItemToImageBeanWithIP(List<ImageItem> items) {
		if (items == null) {
			return null;
		}
		List<DecorationImage> images = new ArrayList<DecorationImage>();
		for (ImageItem item : items) {
			String path = item.getImagePath();
			String thumb = TextUtils.isEmpty(item.getThumbpath()) ? path : item.getThumbpath();
			// the server part of the url: scheme, host and the first "/"
			int start = path.indexOf("://");
			int end = start < 0 ? -1 : path.indexOf('/', start + 3);
			String ip = end < 0 ? "" : path.substring(0, end + 1);
			DecorationImage image = new DecorationImage();
			image.setImg_ip(ip);
			image.setImg_l(path.substring(ip.length()));
			// The small image is cut only when it shares the same prefix; with an empty ip
			// startsWith is true and substring(0) leaves it whole.
			image.setImg_s(thumb.startsWith(ip) ? thumb.substring(ip.length()) : thumb);
			images.add(image);
		}
		return images;
	}

	/**
	 * Puts ip before a path below it; a path that already has it, or is a full url, stays.
	 */
	private static String addIP(String ip, String path) {
		if (TextUtils.isEmpty(ip) || TextUtils.isEmpty(path) || path.startsWith(ip) || path.contains("://")) {
			return path;
		}
		return ip + path;
	}

	/**
	 * 由Uri得到图片文件路径
	 */
	public static String getRealPath(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		// A uri without a scheme is treated like a file uri and its path is used directly.
		if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		// Other uris are resolved through the MediaStore DATA column; a failed query or an empty
		// result gives null.
		Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null,
				null);
		if (cursor == null) {
			return null;
		}
		String path = cursor.moveToFirst() ? cursor.getString(0) : null;
		cursor.close();
		return path;
	}

	public static String getFileName(String path) {
		if (path == null) {
			return null;
		}
		// Without a '/', lastIndexOf gives -1 and the whole path comes back; a path ending in '/'
		// gives an empty name.
		return path.substring(path.lastIndexOf('/') + 1);
	}
}
