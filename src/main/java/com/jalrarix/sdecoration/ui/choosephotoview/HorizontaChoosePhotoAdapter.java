/*
 * Adapter for the horizontal photo list, using the same scheme as ChoosePhotoAdapter: a leading
 * null entry stands for the add cell while fewer than PIC_MAX_COUNT photos are set, and getItemId
 * returns 0 for it and 1 for photos. Unlike ChoosePhotoAdapter, changeData ignores a null list.
 */
package com.jalrarix.sdecoration.ui.choosephotoview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.jalrarix.core.adapter.BaseListAdapter;
import com.jalrarix.sdecoration.R;
import com.jalrarix.sdecoration.application.DecorationApplication;
import com.jalrarix.sdecoration.ui.picture.ImageItem;
import com.jalrarix.sdecoration.ui.util.ImageLoaderUtil;

import java.util.List;

public class HorizontaChoosePhotoAdapter extends BaseListAdapter<ImageItem> {
	private int add_item_style;
	private int loading_imgid;
	private int add_item_imgid;

	public void changeData(List<ImageItem> photos) {
		// A null list returns early, keeping the current cells.
		if (photos == null) {
			return;
		}
		list.clear();
		// For example, one photo below the limit gives [null, p1]; at the limit the add cell is
		// dropped and taps map straight to photo indexes.
		if (photos.size() < DecorationApplication.PIC_MAX_COUNT) {
			list.add(null);
		}
		list.addAll(photos);
		notifyDataSetChanged();
	}

	public void clearData() {
		list.clear();
		list.add(null);
		notifyDataSetChanged();
	}

	@Override
	public long getItemId(int pos) {
		// The click handler reads id 0 as the add cell; all photos share id 1.
		return getItem(pos) == null ? 0 : 1;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	public HorizontaChoosePhotoAdapter(Context context, int add_item_style,
			int add_item_imgid, int loading_imgid) {
		super(context);
		this.add_item_style = add_item_style;
		this.loading_imgid = loading_imgid;
		this.add_item_imgid = add_item_imgid;
		// Starts with just the add cell.
		list.add(null);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_hor_choose_photo_view_imageview, null);
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.item_choose_iv);
			holder.bar = (ProgressBar) convertView
					.findViewById(R.id.item_choose_pb);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		if (getItem(position) == null) {
			holder.imageView.setImageResource(add_item_imgid);
			holder.imageView.setBackgroundColor(context.getResources()
					.getColor(android.R.color.transparent));
		} else {
			// Photos load by path through ImageLoaderUtil with loading_imgid and img_default as
			// placeholder images, then get the masking background; the add cell gets a transparent
			// one.
			ImageLoaderUtil.getInstance().displayImage(
					list.get(position).getImagePath(), holder.imageView,
					holder.bar, loading_imgid, R.drawable.img_default);
			holder.imageView.setBackgroundResource(R.drawable.masking);
		}
		return convertView;
	}

	static class Holder {
		ImageView imageView;
		ProgressBar bar;

	}

}
