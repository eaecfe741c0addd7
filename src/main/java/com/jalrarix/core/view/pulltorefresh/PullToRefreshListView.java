/*
 * Adds to the base class only the ListView and its two edge tests; the other public methods hand
 * their argument straight to that list.
 */
package com.jalrarix.core.view.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Pull-to-refresh over a ListView. The header and footer are outside the list, so item positions
 * are adapter positions.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		return new ListView(context);
	}

	public ListView getActureListView() {
		return getRefreshableView();
	}

	public void setAdapter(ListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}

	/** Shows view in place of the list while the list is empty. */
	public void setEmptyView(View view) {
		setEmptyViewInternal(view);
		// The view goes into the base wrapper over the list, and ListView switches visibility
		// between itself and the view as its adapter empties or fills.
		getRefreshableView().setEmptyView(view);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		getRefreshableView().setOnItemClickListener(listener);
	}

	public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
		getRefreshableView().setOnItemLongClickListener(listener);
	}

	@Override
	protected boolean isReadyForPullDown() {
		ListView list = getRefreshableView();
		// With no rows a pull down is always allowed, so a reload can be started from an empty
		// list, while a pull up never is.
		if (list.getAdapter() == null || list.getAdapter().isEmpty()) {
			return true;
		}
		// A first row scrolled partly out above the top padding returns false.
		return list.getFirstVisiblePosition() == 0 && list.getChildCount() > 0
				&& list.getChildAt(0).getTop() >= list.getPaddingTop();
	}

	@Override
	protected boolean isReadyForPullUp() {
		ListView list = getRefreshableView();
		if (list.getAdapter() == null || list.getAdapter().isEmpty()) {
			return false;
		}
		int last = list.getChildCount() - 1;
		// Both are needed: the last row must be visible and its bottom must lie inside the bottom
		// padding.
		return list.getLastVisiblePosition() == list.getCount() - 1 && last >= 0
				&& list.getChildAt(last).getBottom() <= list.getHeight() - list.getPaddingBottom();
	}
}
