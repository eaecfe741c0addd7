/*
 * Runs onDoInBackgroup off the UI thread to get one page of rows. When a RefreshInfo is given, it
 * updates the list through ViewUtil before and after the load. The constructor used decides the
 * path: a set pullListView means the pull-to-refresh list, otherwise listView and footerView. A
 * failure is kept in error and, back on the UI thread, goes to one of three hooks that do nothing
 * unless overridden. Without a RefreshInfo the rows go straight to onAfterRefresh.
 */
package com.jalrarix.core.task;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.ListView;

import com.jalrarix.core.R;
import com.jalrarix.core.adapter.BaseListAdapter;
import com.jalrarix.core.constant.CorePreferences;
import com.jalrarix.core.http.exception.HtppApiException;
import com.jalrarix.core.http.exception.HttpParseException;
import com.jalrarix.core.http.exception.NetworkUnavailableException;
import com.jalrarix.core.util.RefreshInfo;
import com.jalrarix.core.util.ViewUtil;
import com.jalrarix.core.view.ListFooterView;
import com.jalrarix.core.view.LoadingDialog;
import com.jalrarix.core.view.pulltorefresh.PullToRefreshListView;

import java.util.List;

/**
 * Loads one page of a list whose answer is the rows themselves, and fills the list's adapter
 * through ViewUtil (replacing the rows on a refresh, appending them otherwise).
 */
public abstract class BaseListAsyncTask<T> extends AsyncTask<Object, Object, List<T>> {
	protected Context context;
	private int loadingresid;
	private LoadingDialog loadingDialog;
	private PullToRefreshListView pullListView;
	private ListView listView;
	private ListFooterView footerView;
	private RefreshInfo listRefresh;
	private BaseListAdapter<T> adapter;
	private Exception error;

	/**
	 * With only a context no list is updated and no dialog shows; the rows reach onAfterRefresh.
	 */
	public BaseListAsyncTask(Context context) {
		this.context = context;
	}

	public BaseListAsyncTask(Context context, PullToRefreshListView listView, RefreshInfo listRefresh, BaseListAdapter<T> adapter) {
		// Passes 0 as loadingresid, so no loading dialog is shown.
		this(context, 0, listView, listRefresh, adapter);
	}

	public BaseListAsyncTask(Context context, int loadingresid, PullToRefreshListView listView, RefreshInfo listRefresh,
			BaseListAdapter<T> adapter) {
		this.context = context;
		this.loadingresid = loadingresid;
		this.pullListView = listView;
		this.listRefresh = listRefresh;
		this.adapter = adapter;
	}

	/**
	 * This constructor leaves loadingresid at 0, so the plain-list path shows no dialog.
	 */
	public BaseListAsyncTask(Context context, ListView listView, ListFooterView footerView, RefreshInfo listRefresh,
			BaseListAdapter<T> adapter) {
		this.context = context;
		this.listView = listView;
		this.footerView = footerView;
		this.listRefresh = listRefresh;
		this.adapter = adapter;
	}

	/** The request for the page listRefresh names. */
	public abstract List<T> onDoInBackgroup() throws NetworkUnavailableException, HtppApiException, HttpParseException;

	/** Runs after a full refresh (or a load without paging) with the rows it got. */
	protected void onAfterRefresh(List<T> list) {
	}

	public PullToRefreshListView getPullListView() {
		return pullListView;
	}

	protected void onNetworkUnavailable() {
	}

	protected void onHttpRequestError() {
	}

	protected void onParseError() {
	}

	@Override
	protected void onPreExecute() {
		if (loadingresid > 0) {
			loadingDialog = new LoadingDialog(context, R.style.dialog, loadingresid);
			loadingDialog.show();
		}
		if (listRefresh != null) {
			if (pullListView != null) {
				ViewUtil.onPreLoadingListData(listRefresh, pullListView, adapter);
			} else {
				ViewUtil.onPreLoadingListData(listRefresh, listView, footerView);
			}
		}
	}

	@Override
	protected List<T> doInBackground(Object... params) {
		try {
			return onDoInBackgroup();
		} catch (NetworkUnavailableException e) {
			error = e;
		} catch (HtppApiException e) {
			error = e;
		} catch (HttpParseException e) {
			error = e;
		}
		// Reached only after one of the three exceptions was caught; onPostExecute goes by error,
		// not by the null return.
		CorePreferences.ERROR(error);
		// a failed load more asks for the same page next time
		if (listRefresh != null && !listRefresh.refresh) {
			listRefresh.page--;
		}
		return null;
	}

	@Override
	protected void onPostExecute(List<T> list) {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
		// A finishing activity gets no hook and no list update, only the dialog dismissal above.
		if (context instanceof Activity && ((Activity) context).isFinishing()) {
			return;
		}
		if (error != null) {
			if (pullListView != null) {
				// ViewUtil.onListDataComplete is not called on the error path, so the pull list's
				// refresh is ended here.
				pullListView.onRefreshComplete();
			}
			if (error instanceof NetworkUnavailableException) {
				onNetworkUnavailable();
			} else if (error instanceof HtppApiException) {
				onHttpRequestError();
			} else {
				// Anything else must be HttpParseException, the only other type doInBackground
				// stores.
				onParseError();
			}
		} else if (listRefresh == null) {
			onAfterRefresh(list);
		} else {
			if (pullListView != null) {
				ViewUtil.onListDataComplete(context, list, listRefresh, adapter, pullListView);
			} else {
				ViewUtil.onListDataComplete(context, list, listRefresh, adapter, listView, footerView);
			}
			// Load-more pages skip onAfterRefresh. A refresh reaches it only after ViewUtil has
			// updated the adapter.
			if (listRefresh.isRefresh()) {
				onAfterRefresh(list);
			}
		}
	}
}
