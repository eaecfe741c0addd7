/*
 * Builds log tags from a class's simple name; for example SmileyParser gives "IM_SmileyParser".
 */
package com.jalrarix.im.client.util;

public class LogUtil {

	public static String makeLogTag(Class<?> cls) {
		return "IM_" + cls.getSimpleName();
	}
}
