package com.jalrarix.core.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter over a typed list; subclasses write getView.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {
	protected Context context;
	protected List<T> list = new ArrayList<T>();

	public BaseListAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public T getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift when rows are inserted or removed above.
		return position;
	}

	/** Appends the items; the caller calls notifyDataSetChanged. */
	public void addAll(List<? extends T> items) {
		list.addAll(items);
	}

	/**
	 * Returns the live list, not a copy; changes need notifyDataSetChanged.
	 */
	public List<T> getList() {
		return list;
	}
}
