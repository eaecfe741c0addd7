package com.jalrarix.core.util;

import android.content.Context;
import android.widget.ListView;

import com.jalrarix.core.adapter.BaseListAdapter;
import com.jalrarix.core.view.ListFooterView;
import com.jalrarix.core.view.pulltorefresh.PullToRefreshListView;

import java.util.List;

/**
 * Paging of list screens: the page to ask for before a load, the adapter filled after it.
 */
public class ViewUtil {
	public static <T> void onPreLoadingListData(RefreshInfo refreshInfo, PullToRefreshListView listView, BaseListAdapter<T> adapter) {
		// Call this before each load, with refresh already set.
		nextPage(refreshInfo);
	}

	public static void onPreLoadingListData(RefreshInfo refreshInfo, ListView listView, ListFooterView footerView) {
		nextPage(refreshInfo);
	}

	public static <T> void onListDataComplete(Context context, List<T> list, RefreshInfo refreshInfo, BaseListAdapter<T> adapter,
			PullToRefreshListView listView) {
		fill(context, list, refreshInfo, adapter);
		// Only a refresh shows the update time.
		if (refreshInfo.refresh) {
			listView.onRefreshComplete(TimeUtil.toDateAndTime(TimeUtil.getCurrentTime()));
		} else {
			listView.onRefreshComplete();
		}
	}

	public static <T> void onListDataComplete(Context context, List<T> list, RefreshInfo refreshInfo, BaseListAdapter<T> adapter,
			ListView listView, ListFooterView footerView) {
		fill(context, list, refreshInfo, adapter);
	}

	/** A refresh asks for the first page, a load more for the one after the last. */
	private static void nextPage(RefreshInfo refreshInfo) {
		if (refreshInfo.refresh) {
			refreshInfo.page = 1;
		} else {
			refreshInfo.page++;
		}
	}

	/**
	 * A refresh replaces the rows, a load more appends them; a load more that brings none steps the
	 * page back so that the next one asks for it again.
	 */
	private static <T> void fill(Context context, List<T> list, RefreshInfo refreshInfo, BaseListAdapter<T> adapter) {
		if (refreshInfo.refresh) {
			// A refresh clears the rows even when it brings back none.
			adapter.getList().clear();
		} else if (list == null || list.isEmpty()) {
			// If page 3 was asked for and came back empty, page drops back to 2, so the next load
			// asks for 3 again.
			refreshInfo.page--;
			ActivityUtil.showToast(context, "没有更多数据了");
		}
		// A null list adds nothing, but the adapter is still told to redraw.
		if (list != null) {
			adapter.addAll(list);
		}
		adapter.notifyDataSetChanged();
	}
}
