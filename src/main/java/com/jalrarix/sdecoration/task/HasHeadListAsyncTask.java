/*
 * Runs a list request off the UI thread and feeds the parsed rows into a pull-to-refresh list, or
 * a plain ListView with a footer. onPreExecute shows an optional loading dialog and primes the
 * list through ViewUtil. doInBackground calls the subclass's onDoInBackgroup and maps network,
 * HTTP and parse exceptions to result codes 1, 2 and 3, leaving 0 when none is thrown.
 * onPostExecute branches on that code: on success it parses the response's data string into one
 * object per JSON array element and hands the list to ViewUtil, or to onAfterNoRefresh when no
 * RefreshInfo was given; on failure it updates a shared fail view and finishes the pull animation.
 */
package com.jalrarix.sdecoration.task;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.ListView;

import com.jalrarix.core.adapter.BaseListAdapter;
import com.jalrarix.core.application.BaseApplication;
import com.jalrarix.core.bean.common.CommonTaskInfo;
import com.jalrarix.core.constant.CorePreferences;
import com.jalrarix.core.http.exception.HtppApiException;
import com.jalrarix.core.http.exception.HttpParseException;
import com.jalrarix.core.http.exception.NetworkUnavailableException;
import com.jalrarix.core.json.JSONArray;
import com.jalrarix.core.reflect.ReflectUtil;
import com.jalrarix.core.util.ActivityUtil;
import com.jalrarix.core.util.RefreshInfo;
import com.jalrarix.core.util.TimeUtil;
import com.jalrarix.core.util.ViewUtil;
import com.jalrarix.core.view.ListFooterView;
import com.jalrarix.core.view.LoadingDialog;
import com.jalrarix.core.view.pulltorefresh.PullToRefreshListView;
import com.jalrarix.sdecoration.R;
import com.jalrarix.sdecoration.model.HasHeadResult;
import com.jalrarix.sdecoration.ui.view.EmptyView;

import java.util.ArrayList;
import java.util.List;

public abstract class HasHeadListAsyncTask<T> extends AsyncTask<Object, Object, CommonTaskInfo<HasHeadResult>> {
	protected BaseApplication mApplication;
	/**
	 * Only the runtime class of this object is used, by getWithList, to build each row.
	 */
	private T instance;
	protected Object[] params;
	/**
	 * Zero or less means no loading dialog; show and dismiss both use the same check. Only the
	 * first constructor sets it.
	 */
	protected int loadingresid;
	protected Context context;
	/**
	 * Each list constructor sets one of pullListView and listView; wherever both are checked,
	 * pullListView wins.
	 */
	private PullToRefreshListView pullListView;
	private ListView listView;
	protected RefreshInfo listRefresh;
	protected LoadingDialog loadingDialog;
	private BaseListAdapter<T> adapter;
	/**
	 * When false, a failed server result still shows its message as a toast but skips the fail
	 * view title.
	 */
	private boolean isShowResultError = true;

	/**
	 * Created once on first use, so the loadingresid in effect at that moment is the one the
	 * dialog keeps.
	 */
	public LoadingDialog getLoadingDialog() {
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(context, R.style.dialog, loadingresid);
			loadingDialog.setCancelable(true);
		}
		return loadingDialog;
	}

	public HasHeadListAsyncTask(Context context, int loadingResId, PullToRefreshListView listView, RefreshInfo listRefresh,
			BaseListAdapter<T> adapter, T instance) {
		this.context = context;
		this.loadingresid = loadingResId;
		this.pullListView = listView;
		this.listRefresh = listRefresh;
		this.adapter = adapter;
		// The cast requires an Activity context here and in every other constructor; any other
		// Context throws ClassCastException.
		this.mApplication = (BaseApplication) ((Activity) context).getApplication();
		this.instance = instance;
	}

	public HasHeadListAsyncTask(Context context, ListView listView, RefreshInfo listRefresh, BaseListAdapter<T> adapter,
			T instance) {
		this.context = context;
		this.listRefresh = listRefresh;
		this.adapter = adapter;
		this.listView = listView;
		this.mApplication = (BaseApplication) ((Activity) context).getApplication();
		this.instance = instance;
	}
	
	public HasHeadListAsyncTask(Context context, ListView listView,ListFooterView footerView, RefreshInfo listRefresh, BaseListAdapter<T> adapter,
			T instance) {
		this.context = context;
		this.listRefresh = listRefresh;
		this.footerView = footerView;
		this.adapter = adapter;
		this.listView = listView;
		this.mApplication = (BaseApplication) ((Activity) context).getApplication();
		this.instance = instance;
	}

	public HasHeadListAsyncTask(Context context, PullToRefreshListView listView, RefreshInfo listRefresh,
			BaseListAdapter<T> adapter, T instance) {
		this.context = context;
		this.listRefresh = listRefresh;
		this.adapter = adapter;
		this.pullListView = listView;
		this.mApplication = (BaseApplication) ((Activity) context).getApplication();
		this.instance = instance;
	}

	public HasHeadListAsyncTask(Context context, T instance) {
		this.context = context;
		this.mApplication = (BaseApplication) ((Activity) context).getApplication();
		this.instance = instance;
	}

	protected void onAfterNoRefresh(List<T> list) {
		
	}
	
	/**
	 * Set only by the ListView-with-footer constructor and passed to ViewUtil on the non-pull
	 * paths.
	 */
	private ListFooterView footerView;

	protected void onAfterRefresh(List<T> list) {
		
	}

	@Override
	protected void onPreExecute() {
		if (loadingresid > 0) {
			getLoadingDialog().show();
		}
		// Without a RefreshInfo the list is not primed, and a successful result goes to
		// onAfterNoRefresh instead.
		if (listRefresh != null) {
			if (pullListView != null) {
				ViewUtil.onPreLoadingListData(listRefresh, pullListView, adapter);
			} else {
				ViewUtil.onPreLoadingListData(listRefresh, listView, footerView);
			}
		}
	}
	
	public void setShowResultError(boolean isShowResultError) {
		this.isShowResultError = isShowResultError;
	}
	
	@Override
	protected CommonTaskInfo<HasHeadResult> doInBackground(Object... params) {
		CommonTaskInfo<HasHeadResult> commonTaskInfo = new CommonTaskInfo<HasHeadResult>();
		// 0 stands for no exception; only the three checked exceptions below change it, and any
		// other exception propagates out of the task.
		commonTaskInfo.setResult(0);
		HasHeadResult result = null;
		boolean catchE = false;
		try {
			result = onDoInBackgroup();
		} catch (NetworkUnavailableException e) {
			CorePreferences.ERROR(e);
			catchE = true;
			commonTaskInfo.setResult(1);
		} catch (HtppApiException e) {
			CorePreferences.ERROR(e);
			catchE = true;
			commonTaskInfo.setResult(2);
		} catch (HttpParseException e) {
			CorePreferences.ERROR(e);
			catchE = true;
			commonTaskInfo.setResult(3);
		}
		// Runs after the try so that the rollback decision covers every caught failure.
		pageDecrement(catchE);
		commonTaskInfo.setData(result);
		return commonTaskInfo;
	}

	private void pageDecrement(boolean catchE) {
		// Only load-more requests (refresh false) are rolled back, so a failed page 3 leaves page
		// at 2; refresh requests keep their page.
		if (catchE && listRefresh != null && !listRefresh.refresh) {
			listRefresh.page--;
		}
	}

	@Override
	protected void onPostExecute(CommonTaskInfo<HasHeadResult> result) {
		if (loadingresid > 0) {
			getLoadingDialog().dismiss();
		}
		// A finishing activity still gets its dialog dismissed, but no list, toast or fail view is
		// touched after that.
		if (context instanceof Activity) {
			if (((Activity) context).isFinishing()) {
				return;
			}
		}
		final CommonTaskInfo<HasHeadResult> commonTaskInfo = result;
		// Each error branch ends the pull animation: a refresh stamps the current time in seconds,
		// and a load-more completes without a time.
		if (commonTaskInfo.getResult() == 1) {
			if (pullListView != null) {
				if (listRefresh != null && listRefresh.refresh) {
					pullListView.onRefreshComplete(TimeUtil.toDateAndTime(System.currentTimeMillis() / 1000));
				} else {
					pullListView.onRefreshComplete();
				}
			}
			onNetworkUnavailable();
		} else if (commonTaskInfo.getResult() == 2) {
			if (pullListView != null) {
				if (listRefresh != null && listRefresh.refresh) {
					pullListView.onRefreshComplete(TimeUtil.toDateAndTime(System.currentTimeMillis() / 1000));
				} else {
					pullListView.onRefreshComplete();
				}
			}
			onHttpRequestError();
		} else if (commonTaskInfo.getResult() == 3) {
			if (pullListView != null) {
				if (listRefresh != null && listRefresh.refresh) {
					pullListView.onRefreshComplete(TimeUtil.toDateAndTime(System.currentTimeMillis() / 1000));
				} else {
					pullListView.onRefreshComplete();
				}
			}
			onParseError();
		} else {
			List<T> list = null;
			try {
				// If parsing fails, list stays null and that null is still passed on below.
				list = getWithList(commonTaskInfo.getData().getData(), instance);
			} catch (Exception e) {
				try {
					throw new Exception("list json data parse error:");
				} catch (Exception e1) {
				}
			}
			// A response result of 1 is success; any other value is treated as a server-side
			// failure.
			if (1 == commonTaskInfo.getData().getResult()) {
				if (listRefresh == null) {
					onAfterNoRefresh(list);
				}else {
					if (pullListView!=null) {
						ViewUtil.onListDataComplete(context, list, listRefresh, adapter, pullListView);
					}else {
						ViewUtil.onListDataComplete(context, list, listRefresh, adapter, listView,footerView);
					}
					// After a refresh, reason 0 sets the no-data title and installs the fail view
					// as the pull list's empty view.
					if (listRefresh.isRefresh()) {
						onAfterRefresh(list);
						setFailViewReason(0);
					}
				}
			} else {
				if (pullListView != null) {
					pullListView.onRefreshComplete();
				}
				if (isShowResultError) {
					setFailViewTitle(commonTaskInfo.getData().getMsg());
				}
				// Concatenating "" turns a null message into the text "null".
				ActivityUtil.showToast(context, commonTaskInfo.getData().getMsg() + "");
			}
		}
	}

	/**
	 * http请求
	 * 
	 * @return
	 */
	public abstract HasHeadResult onDoInBackgroup() throws NetworkUnavailableException, HtppApiException, HttpParseException;

	protected void onDialogCancel() {

	}

	/**
	 * This message is a literal string, while the HTTP and parse errors use string resources.
	 */
	protected void onNetworkUnavailable() {
		setFailViewReason("请检查一下：网络是否通畅？");
	}

	protected void onHttpRequestError() {
		setFailViewReason(R.string.text_http_request_error);
	}

	protected void onParseError() {
		setFailViewReason(R.string.text_http_parse_error);
	}

	protected void setEmptyView(int message) {
		// Each call replaces the empty view shown, so the latest message set on a list is shown.
		if (pullListView != null) {
			pullListView.setEmptyView(new EmptyView(context, message));
		}
	}

	/**
	 * 当出现异常，或者出现http错误，解析失败，没有更多数据时
	 */
	private EmptyView failView;

	/**
	 * 显示失败标题
	 * 
	 * @param title
	 */
	private void setFailViewTitle(String title) {
		initLoadFailView();
		failView.setFailTitle(title);
		if (pullListView != null) {
			pullListView.setEmptyView(failView);
		}
	}

	/**
	 * A zero or negative id means no specific reason, and the no-data title is shown instead.
	 */
	private void setFailViewReason(int reasonId) {
		initLoadFailView();
		if (reasonId > 0) {
			failView.setFailReason(reasonId);
		} else {
			failView.setFailTitle(R.string.text_no_data);
		}
		if (pullListView != null) {
			pullListView.setEmptyView(failView);
		}
	}

	/**
	 * A null or empty reason falls back to the no-data title.
	 */
	private void setFailViewReason(String reason) {
		initLoadFailView();
		if (!TextUtils.isEmpty(reason)) {
			failView.setFailReason(reason);
		} else {
			failView.setFailTitle(R.string.text_no_data);
		}
		if (pullListView != null) {
			pullListView.setEmptyView(failView);
		}
	}

	/**
	 * One fail view per task: later calls reuse it and overwrite its title or reason.
	 */
	private void initLoadFailView() {
		if (failView == null) {
			failView = new EmptyView(context);
		}
	}

	/**
	 * 解析json字符串为List
	 * 
	 * @param result
	 * @param t
	 * @return
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	private <T> List<T> getWithList(String result, T t) throws Exception {
		// Each array element becomes a new object of t's runtime class via ReflectUtil.copy, and
		// an empty array gives an empty list. Any failure, including a null t, is rethrown with
		// the raw response text in the message.
		List<T> objs = null;
		try {
			objs = new ArrayList<T>();
			JSONArray aJsonArray = new JSONArray(result);
			if (aJsonArray != null) {
				for (int i = 0; i < aJsonArray.length(); i++) {
					T obj = (T) ReflectUtil.copy(t.getClass(), aJsonArray.getJSONObject(i));
					objs.add(obj);
				}
			}
		} catch (Exception e) {
			throw new Exception("data parese  occurs exception:" + result, e);
		}
		return objs;
	}
}
