/*
 * Fills an emoji grid in which each item is a drawable resource id, shown in the ImageView of a
 * recycled or newly inflated cell.
 */
package com.jalrarix.sdecoration.ui.im.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalrarix.core.adapter.BaseCacheListAdapter;
import com.jalrarix.sdecoration.R;

/**
 * 聊天表情布局
 */
public class FaceAdapter extends BaseCacheListAdapter<Integer>{
	private LayoutInflater inflater;

	public FaceAdapter(Context context) {
		super(context);
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View v, ViewGroup vg) {
		if(v == null){
			// The cell is inflated with no parent, so the layout root's layout_ attributes are not
			// applied and the grid sizes the cell.
			v = inflater.inflate(R.layout.item_grid_im_face, null);
		}
		((ImageView) v.findViewById(R.id.iv_face)).setImageResource(getItem(position));
		return v;
	}

}
