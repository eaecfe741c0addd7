/*
 * Supplies one zoomable PhotoView per ImageItem in the list, loading its image path with the big
 * default placeholder, and forwards taps to an optional listener.
 */
package com.jalrarix.sdecoration.ui.picture;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.jalrarix.sdecoration.R;
import com.jalrarix.sdecoration.ui.adapter.ListAdapter;
import com.jalrarix.sdecoration.ui.util.ImageLoaderUtil;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class ImageFlowAdapter extends ListAdapter<ImageItem> {
	private PhotoViewAttacher.OnViewTapListener onTapListener;

	public ImageFlowAdapter(Context context) {
		super(context);
	}

	public ImageFlowAdapter(Context context, PhotoViewAttacher.OnViewTapListener onTapListener) {
		super(context);
		this.onTapListener = onTapListener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new view is built on every call; convertView is ignored, so views are never reused.
		PhotoView photoView = new PhotoView(context);
		ImageLoaderUtil.getInstance()
		               .displayImage(list.get(position)
		                                 .getImagePath(),
		                             photoView,
		                             R.drawable.default_load_big);

		// With the single-argument constructor the listener is null.
		photoView.setOnViewTapListener(onTapListener);

		return photoView;
	}
}
