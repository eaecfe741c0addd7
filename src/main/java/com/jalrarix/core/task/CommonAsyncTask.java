/*
 * Base for single background calls. The constructor takes the BaseApplication from the context.
 * onPreExecute shows a dialog, built from loadingresid unless one was set through
 * setLoadingDialog. doInBackground keeps any of the three exceptions in error, and onPostExecute
 * dismisses the dialog and then calls either a hook or onAfterDoInBackgroup. Each default error
 * hook shows a short toast.
 */
package com.jalrarix.core.task;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.jalrarix.core.R;
import com.jalrarix.core.application.BaseApplication;
import com.jalrarix.core.constant.CorePreferences;
import com.jalrarix.core.http.exception.HtppApiException;
import com.jalrarix.core.http.exception.HttpParseException;
import com.jalrarix.core.http.exception.NetworkUnavailableException;
import com.jalrarix.core.util.ActivityUtil;
import com.jalrarix.core.view.LoadingDialog;

/**
 * Runs onDoInBackgroup on a worker thread and hands its result to onAfterDoInBackgroup on the UI
 * thread, or, when it threw, calls onNetworkUnavailable, onHttpRequestError or onParseError.
 * While it runs a loading dialog shows, unless loadingresid is 0.
 */
public abstract class CommonAsyncTask<T> extends AsyncTask<Object, Object, Object> {
	protected Context context;
	/** String id of the loading text; 0 means no loading dialog. */
	protected int loadingresid;
	protected BaseApplication mApplication;
	private LoadingDialog loadingDialog;
	private Exception error;

	public CommonAsyncTask(Context context) {
		this.context = context;
		// The application context must be a BaseApplication, or this cast throws
		// ClassCastException.
		this.mApplication = (BaseApplication) context.getApplicationContext();
	}

	public CommonAsyncTask(Context context, int loadingResId) {
		this(context);
		this.loadingresid = loadingResId;
	}

	/**
	 * A dialog set here replaces the one built from loadingresid, but it is still shown only when
	 * loadingresid is positive.
	 */
	public void setLoadingDialog(LoadingDialog loadingDialog) {
		this.loadingDialog = loadingDialog;
	}

	public abstract T onDoInBackgroup() throws NetworkUnavailableException, HtppApiException, HttpParseException;

	/** Gets the result, which may be null. */
	public abstract void onAfterDoInBackgroup(T result);

	protected void onNetworkUnavailable() {
		ActivityUtil.showToast(context, R.string.text_no_network);
	}

	protected void onHttpRequestError() {
		ActivityUtil.showToast(context, R.string.text_http_request_error);
	}

	protected void onParseError() {
		ActivityUtil.showToast(context, R.string.text_http_parse_error);
	}

	@Override
	protected void onPreExecute() {
		if (loadingresid > 0) {
			if (loadingDialog == null) {
				loadingDialog = new LoadingDialog(context, R.style.dialog, loadingresid);
			}
			loadingDialog.show();
		}
	}

	@Override
	protected Object doInBackground(Object... params) {
		try {
			return onDoInBackgroup();
		} catch (NetworkUnavailableException e) {
			error = e;
		} catch (HtppApiException e) {
			error = e;
		} catch (HttpParseException e) {
			error = e;
		}
		CorePreferences.ERROR(error);
		return null;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onPostExecute(Object result) {
		// isShowing covers a dialog set through setLoadingDialog that was never shown because
		// loadingresid is 0.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		// For a finishing activity neither the result nor the error hooks run.
		if (context instanceof Activity && ((Activity) context).isFinishing()) {
			return;
		}
		if (error instanceof NetworkUnavailableException) {
			onNetworkUnavailable();
		} else if (error instanceof HtppApiException) {
			onHttpRequestError();
		} else if (error instanceof HttpParseException) {
			onParseError();
		} else {
			// A null error means onDoInBackgroup returned normally, so its result, null included,
			// is passed on through an unchecked cast.
			onAfterDoInBackgroup((T) result);
		}
	}
}
