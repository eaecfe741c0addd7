package com.jalrarix.sdecoration.ui.adapter;

import android.content.Context;

import com.jalrarix.core.adapter.BaseListAdapter;

import java.util.List;

/**
 * List adapter whose list is handed in whole and kept by reference, so a caller that changes its
 * own list only needs notifyDataSetChanged.
 */
public abstract class ListAdapter<T> extends BaseListAdapter<T> {

	/**
	 * The adapter keeps the caller's list itself, not a copy, so the caller must not swap lists
	 * behind it.
	 */
	public ListAdapter(Context context) {
		super(context);
	}

	public void setList(List<T> list) {
		this.list = list;
		// Redraws at once, so the caller needs no separate notify after setting a list.
		notifyDataSetChanged();
	}
}
