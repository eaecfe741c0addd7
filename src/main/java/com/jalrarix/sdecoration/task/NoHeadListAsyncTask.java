/*
 * A list task built on BaseListAsyncTask that reports failures through the pull list's empty view:
 * network, HTTP and parse errors each install an EmptyView with their own string resource. After a
 * successful refresh the empty view is reset with message 0, which replaces any earlier error
 * text. The constructors pass a pull-to-refresh list, or a ListView with footer, or no list at
 * all, and an optional loading resource id, straight to the base class.
 */
package com.jalrarix.sdecoration.task;

import android.content.Context;
import android.widget.ListView;

import com.jalrarix.core.adapter.BaseListAdapter;
import com.jalrarix.core.task.BaseListAsyncTask;
import com.jalrarix.core.util.RefreshInfo;
import com.jalrarix.core.view.ListFooterView;
import com.jalrarix.core.view.pulltorefresh.PullToRefreshListView;
import com.jalrarix.sdecoration.R;
import com.jalrarix.sdecoration.ui.view.EmptyView;

import java.util.List;

public abstract class NoHeadListAsyncTask<T> extends BaseListAsyncTask<T> {

	public NoHeadListAsyncTask(Context context, PullToRefreshListView listView, RefreshInfo listRefresh, BaseListAdapter<T> adapter) {
		super(context, listView, listRefresh, adapter);
	}

	/**
	 * With this form getPullListView yields no pull list in this class's checks, so failures do
	 * not change any empty view.
	 */
	public NoHeadListAsyncTask(Context context, ListView listView,ListFooterView footerView, RefreshInfo listRefresh, BaseListAdapter<T> adapter) {
		super(context, listView,footerView, listRefresh, adapter);
	}

	/**
	 * Built without a list, so setEmptyView finds no pull list and does nothing.
	 */
	public NoHeadListAsyncTask(Context context) {
		super(context);
	}

	public NoHeadListAsyncTask(Context context, int loadingresid, PullToRefreshListView listView, RefreshInfo listRefresh, BaseListAdapter<T> adapter) {
		super(context, loadingresid, listView, listRefresh, adapter);
	}

	@Override
	protected void onAfterRefresh(List<T> list) {
		super.onAfterRefresh(list);
		// Message 0 clears any error text left by an earlier failed load.
		setEmptyView(0);
	}

	protected void setEmptyView(int message) {
		// Only pull-to-refresh lists get an empty view; plain ListView variants are left
		// unchanged. Each call replaces the one shown.
		if (getPullListView() != null) {
			getPullListView().setEmptyView(new EmptyView(context, message));
		}
	}

	@Override
	protected void onNetworkUnavailable() {
		// Subclasses can override setEmptyView to change how all three failure kinds are shown.
		setEmptyView(R.string.text_network_unavailable);
	}

	@Override
	protected void onHttpRequestError() {
		setEmptyView(R.string.text_http_request_error);
	}

	@Override
	protected void onParseError() {
		setEmptyView(R.string.text_http_parse_error);
	}
}
