/*
 * Reads a stream into memory in 8 KB chunks until read returns -1; an empty stream gives an empty
 * array.
 */
package com.jalrarix.core.util.store;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class IOUtil {
	/** Reads the whole stream and closes it. */
	public static byte[] toByteArray(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} finally {
			// Closed even when a read throws.
			in.close();
		}
	}
}
