package com.jalrarix.sdecoration.tool;

import android.content.Context;
import android.content.Intent;

import com.jalrarix.sdecoration.constants.App;
import com.jalrarix.sdecoration.ui.HomeActivity;

public class IntentRedirect {

	/**
	 * Opens the app screen a web page links to. Only the index (home) exists in this app; other
	 * types open nothing.
	 */
	public static void infoLink(String type, Context context) {
		// Constant first, so a null type opens nothing instead of throwing.
		if (App.Category.INDEX.equals(type)) {
			Intent intent = new Intent(context, HomeActivity.class);
			// NEW_TASK lets a non-activity context start it.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}
}
