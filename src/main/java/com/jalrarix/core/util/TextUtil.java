package com.jalrarix.core.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import java.nio.charset.Charset;

public class TextUtil {
	private static final Charset UTF8 = Charset.forName("UTF-8");

	/** text as it reads after a round trip through UTF-8 (unpaired surrogates become '?'). */
	public static String getUTF8(String text) {
		// Null passes through unchanged.
		return text == null ? null : new String(text.getBytes(UTF8), UTF8);
	}

	/** Puts text on the clipboard. */
	public static void copy(Context context, String text) {
		ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		// The clip has no label and takes the place of whatever was on the clipboard.
		cm.setPrimaryClip(ClipData.newPlainText(null, text));
	}
}
