/*
 * Adapts a list of ImageItem to grid cells. Each cell shows a thumbnail through BitmapCache, plus
 * a checkmark and a cover background chosen by the item's selected flag. Items found in the chosen
 * list are marked selected as their cell is drawn, so the flag follows that list. Every
 * notifyDataSetChanged also calls the registered ImgChooseCallback, so a listener can refresh
 * counts after selection changes.
 */
package com.jalrarix.sdecoration.ui.picture;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.jalrarix.sdecoration.R;
import com.jalrarix.sdecoration.ui.adapter.ListAdapter;

import java.util.List;

public class ImageGridAdapter extends ListAdapter<ImageItem> {

	// 用来控制CheckBox的选中状况
	private List<ImageItem> choosedList;
	/**
	 * Optional listener; null means notifyDataSetChanged only redraws the grid.
	 */
	private ImgChooseCallback textcallback = null;
	final String TAG = getClass().getSimpleName();
	private int maxSize = 3;
	private int itemHeight;
	/**
	 * Both backgrounds are built once in the constructor and shared by every cell. Selected cells
	 * get a filled background with a 4-pixel stroke; the rest get a fully transparent one.
	 */
	private GradientDrawable stokeDrawable;
	private GradientDrawable withoutStokeDrawable;

	public ImageGridAdapter(Context context, List<ImageItem> choosedList) {
		super(context);
		this.choosedList = choosedList;

		stokeDrawable = new GradientDrawable();
		stokeDrawable.setColor(0x80112233);
		stokeDrawable.setStroke(4, Color.parseColor("#85C67A"));

		withoutStokeDrawable = new GradientDrawable();
		withoutStokeDrawable.setColor(Color.TRANSPARENT);
		withoutStokeDrawable.setStroke(1, Color.TRANSPARENT);
	}

	// 回调接口
	public interface ImgChooseCallback {
		void selectedChangedListener();
	}

	/**
	 * 设置选择变化的回调
	 * 
	 * @param listener
	 */
	public void setTextCallback(ImgChooseCallback listener) {
		textcallback = listener;
	}

	/**
	 * 设置高度
	 * 
	 * @param itemHeight
	 */
	public void setItemHeight(int itemHeight) {
		this.itemHeight = itemHeight;
	}

	/**
	 * 设置选择图片的阀值
	 * 
	 * @param maxSize
	 */
	public void setMaxSize(int maxSize) {
		this.maxSize = maxSize;
	}

	/**
	 * Child views of one inflated cell, kept as the cell's tag so a recycled convertView skips the
	 * findViewById lookups.
	 */
	class Holder {
		private ImageView iv;
		private ImageView selected;
		private View v_cover;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = View.inflate(context, R.layout.item_image_grid, null);
			holder.iv = (ImageView) convertView.findViewById(R.id.image);
			holder.v_cover = convertView.findViewById(R.id.v_cover);
			holder.selected = (ImageView) convertView.findViewById(R.id.isselected);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		final ImageItem item = list.get(position);
		// Matching uses ImageItem equality. This only ever sets the flag and never clears it, so
		// an item dropped from choosedList stays selected until other code resets it.
		if (choosedList.contains(item)) {
			item.setSelected(true);
		}

		// The full image path is tagged on the ImageView before displayBmp gets both the thumbnail
		// path and that path.
		holder.iv.setTag(item.getImagePath());
		BitmapCache.getInstance().displayBmp(holder.iv, item.getThumbnailPath(), item.getImagePath());

		if (item.isSelected()) {
			holder.selected.setImageResource(R.drawable.check_box_on);
			holder.v_cover.setBackgroundDrawable(stokeDrawable);
		} else {
			holder.selected.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
			holder.v_cover.setBackgroundDrawable(withoutStokeDrawable);
		}

		// Zero, the default, keeps the height from item_image_grid. Any other value replaces the
		// cell's layout params with full width and that height.
		if (itemHeight != 0) {
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, itemHeight);
			convertView.setLayoutParams(params);
		}

		return convertView;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		if (textcallback != null) {
			textcallback.selectedChangedListener();
		}
	}

	/**
	 * Returns the same list passed to the constructor, so changes made through it are seen by this
	 * adapter.
	 */
	public List<ImageItem> getSelectedList() {
		return choosedList;
	}
}
