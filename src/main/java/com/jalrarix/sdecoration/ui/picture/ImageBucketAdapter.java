package com.jalrarix.sdecoration.ui.picture;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrarix.sdecoration.R;
import com.jalrarix.sdecoration.ui.adapter.ListAdapter;

/**
 * 相册文件夹: a cover, the folder name with its picture count, and a mark when a picture in it is
 * chosen.
 */
public class ImageBucketAdapter extends ListAdapter<ImageBucket> {

	public ImageBucketAdapter(Context context) {
		super(context);
	}

	static class Holder {
		ImageView iv;
		View selected;
		TextView count;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			// Inflated once per row; later binds reuse the views kept in the Holder tag.
			convertView = View.inflate(context, R.layout.item_image_bucket, null);
			holder.iv = (ImageView) convertView.findViewById(R.id.image);
			holder.selected = convertView.findViewById(R.id.isselected);
			holder.count = (TextView) convertView.findViewById(R.id.count);
			convertView.setTag(holder);
		}
		else {
			holder = (Holder) convertView.getTag();
		}
		ImageBucket bucket = list.get(position);
		holder.count.setText(bucket.getBucketName() + "(" + bucket.getImageList().size() + ")");
		boolean hasSelected = false;
		for (ImageItem item : bucket.getImageList()) {
			// Matched by image path through ImageItem.equals, so picks made before a rescan still
			// mark the folder.
			hasSelected |= AlbumInitHelper.getChoosedPicList().contains(item);
		}
		holder.selected.setVisibility(hasSelected ? View.VISIBLE : View.GONE);
		// a folder is made with its first picture, so it always has a cover
		ImageItem cover = bucket.getImageList().get(0);
		holder.iv.setTag(cover.getImagePath());
		BitmapCache.getInstance().displayBmp(holder.iv, cover.getThumbnailPath(), cover.getImagePath());
		return convertView;
	}
}
