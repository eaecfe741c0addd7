package com.jalrarix.core.adapter;

import android.content.Context;

import com.jalrarix.core.application.BaseApplication;
import com.jalrarix.core.image.LocalImageLoader;

/**
 * List adapter with the application and a cache of decoded local pictures.
 */
public abstract class BaseCacheListAdapter<T> extends BaseListAdapter<T> {
	protected BaseApplication application;
	protected LocalImageLoader imageLoader = new LocalImageLoader();

	public BaseCacheListAdapter(Context context) {
		super(context);
		// getApplicationContext lets an activity context work too. The cast needs the app's
		// application class to extend BaseApplication.
		application = (BaseApplication) context.getApplicationContext();
	}

	/** Empties the list; the caller calls notifyDataSetChanged. */
	public void clear() {
		list.clear();
	}
}
