/*
 * Fills a popup grid with pressed/normal selector drawables, one ImageView per cell. A tap on a
 * cell's image passes that cell's position to the PopItemListener given at construction.
 */
package com.jalrarix.sdecoration.ui.adapter;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalrarix.core.adapter.BaseListAdapter;
import com.jalrarix.sdecoration.R;

/**
 * One image cell per selector; a tap on the image reports the cell's position to the listener.
 */
public class PopTypeAdapter extends BaseListAdapter<StateListDrawable> {
	private PopItemListener listener;

	public PopTypeAdapter(Context context, PopItemListener listener) {
		super(context);
		this.listener = listener;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_pop_more_grid, parent, false);
		}
		ImageView imageView = (ImageView) convertView.findViewById(R.id.item_pop_more_grid_iv);
		imageView.setImageDrawable(getItem(position));
		// A new click listener is attached on every bind, so a recycled cell reports the position
		// it shows now, not the one it was first created for.
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.selectItem(position);
			}
		});
		return convertView;
	}

	/**
	 * Implemented by the popup's owner; position is the index of the tapped drawable in the
	 * adapter's items.
	 */
	public interface PopItemListener {
		void selectItem(int position);
	}
}
