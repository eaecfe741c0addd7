package com.jalrarix.sdecoration.ui.picture;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

/**
 * Decodes pictures scaled down and compresses them for upload.
 */
public class Bimp {
	private static final int UPLOAD_MAX_SIDE = 1000;

	/**
	 * 压缩图片, 返回上传用的JPEG数据
	 */
	public static byte[] revitionBitmap(String path) throws IOException {
		Bitmap bitmap = decodeFile(path, UPLOAD_MAX_SIDE);
		if (bitmap == null) {
			throw new IOException("cannot decode " + path);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// JPEG at quality 80.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
		// Only the compressed bytes are needed from here on.
		bitmap.recycle();
		return out.toByteArray();
	}

	/**
	 * Decodes the file at path (which may start with "file://"), halving its size until neither
	 * side exceeds maxSide; null when there is no such picture.
	 */
	static Bitmap decodeFile(String path, int maxSide) {
		String file = path.replace("file://", "");
		if (!new File(file).isFile()) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file, options);
		int i = 0;
		// For example, 4000x3000 with maxSide 1000: 4000>>2 = 1000, so i = 2 and the picture
		// decodes at 1000x750.
		while ((options.outWidth >> i) > maxSide || (options.outHeight >> i) > maxSide) {
			i++;
		}
		options.inSampleSize = 1 << i;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(file, options);
	}
}
