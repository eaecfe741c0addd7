package com.jalrarix.sdecoration.ui.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class CommonUtils {

	/**
	 * Opens the dialer with the number filled in; the user places the call.
	 */
	public static void dialAction(Context context, String phone) {
		// ACTION_DIAL needs no call permission; the number is appended to tel: as given.
		context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
	}
}
