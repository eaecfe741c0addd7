package com.jalrarix.core.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {
	public static boolean isSDCARDMounted() {
		// A card mounted read-only counts as not mounted.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * The file behind uri: its own path for a file uri, the media store's path for a content uri;
	 * where there is no readable path the content is copied to destPath. Null on failure.
	 */
	public static String getFileFromUri(Context context, Uri uri, String destPath) {
		if (uri == null) {
			return null;
		}
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		Cursor cursor = null;
		try {
			// Some providers have no DATA column, or leave it null; either way the content is
			// copied below.
			cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				String path = cursor.getString(0);
				// A path that is there but cannot be read is not returned; the content is copied
				// instead.
				if (path != null && new File(path).canRead()) {
					return path;
				}
			}
		} catch (Exception e) {
			// no path column: the content is copied below
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		InputStream in = null;
		OutputStream out = null;
		try {
			in = context.getContentResolver().openInputStream(uri);
			if (in == null) {
				return null;
			}
			// destPath must have a parent directory, which is created when missing.
			new File(destPath).getParentFile().mkdirs();
			out = new FileOutputStream(destPath);
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return destPath;
		} catch (Exception e) {
			return null;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
				// nothing left to do
			}
		}
	}

	/** The last path segment of url, without its query. */
	public static String getFileNameFromUrl(String url) {
		String name = url;
		if (name.indexOf('?') >= 0) {
			name = name.substring(0, name.indexOf('?'));
		}
		return name.substring(name.lastIndexOf('/') + 1);
	}
}
