package com.jalrarix.im.client.util;

public class JIDUtil {

	/**
	 * The user name of a JID: "12|zxb_s@im.decoration.example/house365" gives "12|zxb_s"; a bare
	 * name comes back unchanged.
	 */
	public static String getNameOfJID(String jid) {
		int end = jid.indexOf('@');
		if (end < 0) {
			// Without '@' the resource is cut off: "name/res" gives "name".
			end = jid.indexOf('/');
		}
		return end < 0 ? jid : jid.substring(0, end);
	}
}
