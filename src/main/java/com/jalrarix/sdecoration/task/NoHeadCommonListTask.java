/*
 * A list task built on BaseListAsyncTask that keeps extra request parameters and swaps the pull
 * list's empty view to a message for each kind of failure. After a successful refresh, the empty
 * view is reset with message 0, which replaces any earlier error text.
 */
package com.jalrarix.sdecoration.task;

import android.content.Context;

import com.jalrarix.core.adapter.BaseListAdapter;
import com.jalrarix.core.task.BaseListAsyncTask;
import com.jalrarix.core.util.RefreshInfo;
import com.jalrarix.core.view.pulltorefresh.PullToRefreshListView;
import com.jalrarix.sdecoration.R;
import com.jalrarix.sdecoration.ui.view.EmptyView;

import java.util.List;

public abstract class NoHeadCommonListTask<T> extends BaseListAsyncTask<T> {
	/**
	 * Holds the varargs given to the constructor for subclasses building the request.
	 */
	protected Object[] params;

	public NoHeadCommonListTask(Context context, PullToRefreshListView listView, RefreshInfo listRefresh, BaseListAdapter<T> adapter, Object... params) {
		super(context, listView, listRefresh, adapter);
		this.params = params;
	}

	@Override
	protected void onAfterRefresh(List<T> list) {
		super.onAfterRefresh(list);
		// Runs after the base handling, so the reset view replaces whatever an earlier failure
		// installed.
		setEmptyView(0);
	}

	private void setEmptyView(int message) {
		// Each call replaces the empty view shown, so the latest message wins.
		if (getPullListView() != null) {
			getPullListView().setEmptyView(new EmptyView(context, message));
		}
	}

	@Override
	protected void onNetworkUnavailable() {
		// Each failure kind maps to its own string resource, shown only when the list is a
		// pull-to-refresh list.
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
