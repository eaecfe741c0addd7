/*
 * Binds each Category's name into a recycled row and draws an on or off checkbox image at the
 * row's right end, read from a position-keyed SparseBooleanArray the caller supplies. The adapter
 * keeps the caller's map, not a copy. notifyDataSetChanged(SparseBooleanArray) swaps in a new map
 * and redraws.
 */
package com.jalrarix.sdecoration.ui.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalrarix.core.adapter.BaseListAdapter;
import com.jalrarix.sdecoration.R;
import com.jalrarix.sdecoration.model.Category;

import java.util.List;

/**
 * Category rows with a check mark on the rows whose position is true in chooseMap.
 */
public class MultipleSelectTypeDialogListViewAdapter extends BaseListAdapter<Category> {
	private SparseBooleanArray chooseMap;

	public MultipleSelectTypeDialogListViewAdapter(Context context, List<Category> list, SparseBooleanArray chooseMap) {
		super(context);
		this.list = list;
		this.chooseMap = chooseMap;
	}

	/**
	 * Stores the map before notifying, so the redraw that follows reads the new selection.
	 */
	public void notifyDataSetChanged(SparseBooleanArray chooseMap) {
		this.chooseMap = chooseMap;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_chose_type_list, parent, false);
		}
		TextView name = (TextView) convertView.findViewById(R.id.chose_type_item_tv);
		name.setText(getItem(position).getName());
		// A position missing from chooseMap counts as unchecked. The drawable is set on every bind
		// because convertView may still carry a previous row's check mark.
		name.setCompoundDrawablesWithIntrinsicBounds(0, 0,
				chooseMap.get(position, false) ? R.drawable.check_box_on : R.drawable.checkbox_off, 0);
		return convertView;
	}
}
