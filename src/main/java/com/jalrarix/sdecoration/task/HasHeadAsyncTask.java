/*
 * Runs an API call whose reply carries a result code, a message and a data string, and turns a
 * successful reply into an object of type T for the listener. The instance passed at construction
 * is only a template: its runtime class drives the reflective JSON copy, or, if it is a String,
 * the raw data is passed through. A non-1 result code goes to failResult and a message toast. A
 * missing reply or a network, HTTP or parse error goes to onload_fail, and subclasses override
 * these empty hooks.
 */
package com.jalrarix.sdecoration.task;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.jalrarix.core.json.JSONException;
import com.jalrarix.core.json.JSONObject;
import com.jalrarix.core.reflect.ReflectException;
import com.jalrarix.core.reflect.ReflectUtil;
import com.jalrarix.core.task.CommonAsyncTask;
import com.jalrarix.core.util.ActivityUtil;
import com.jalrarix.sdecoration.R;
import com.jalrarix.sdecoration.interfaces.DealResultListener;
import com.jalrarix.sdecoration.model.HasHeadResult;
import com.jalrarix.sdecoration.ui.util.CustomProgressDialog;

public abstract class HasHeadAsyncTask<T> extends
		CommonAsyncTask<HasHeadResult> {
	/**
	 * When true, the toasts in onAfterDoInBackgroup are suppressed; the default false shows them.
	 */
	private boolean notShowNetError;

	public void setNotShowNetError(boolean notShowNetError) {
		this.notShowNetError = notShowNetError;
	}

	protected DealResultListener<T> listener;
	protected Object[] params;
	private T instance;

	CustomProgressDialog dialog = new CustomProgressDialog(context,
			R.style.dialog);

	public HasHeadAsyncTask(Context context, DealResultListener<T> listener,
			T instance, Object... params) {
		super(context);
		this.loadingresid = R.string.loading;
		initLoadDialog(loadingresid);
		this.params = params;
		this.listener = listener;
		this.instance = instance;
	}

	public HasHeadAsyncTask(Context context, int resId,
			DealResultListener<T> listener, T instance) {
		super(context);
		// loadingresid keeps the default text while the dialog itself shows resId.
		this.loadingresid = R.string.loading;
		initLoadDialog(resId);
		this.listener = listener;
		this.instance = instance;
	}

	public HasHeadAsyncTask(Context context, T instance) {
		this(context, R.string.loading, instance);
	}

	public HasHeadAsyncTask(Context context, int resId, T instance) {
		super(context);
		this.loadingresid = resId;
		initLoadDialog(loadingresid);
		this.instance = instance;
	}

	public HasHeadAsyncTask(Context context, T instance, Object... params) {
		super(context);
		this.loadingresid = R.string.loading;
		initLoadDialog(loadingresid);
		this.params = params;
		this.instance = instance;
	}
	
	public HasHeadAsyncTask(Context context, boolean notShowDialog,
			DealResultListener<T> listener, T instance, Object... params) {
		this(context, R.string.loading, notShowDialog, listener, instance,
				params);
	}

	public HasHeadAsyncTask(Context context, int resId,
			boolean notShowDialog, DealResultListener<T> listener,
			T instance, Object... params) {
		super(context);
		// With notShowDialog true, loadingresid is left untouched and no dialog is set up.
		if (!notShowDialog) {
			this.loadingresid = resId;
			initLoadDialog(loadingresid);
		}
		this.params = params;
		this.listener = listener;
		this.instance = instance;
	}

	@Override
	public void onAfterDoInBackgroup(HasHeadResult result) {
		if (result != null) {
			if (1 == result.getResult()) {
				T object = null;
				// An empty data string leaves object null, so the listener can receive null on
				// success.
				if (!TextUtils.isEmpty(result.getData())) {
					if (instance instanceof String) {
						object = (T) result.getData();
					} else {
						object = getWithObject(result.getData(), instance);
					}
				}
				if (listener != null) {
					listener.dealResult(object);
				}
			} else {
				failResult(result);
				if(!notShowNetError){
					ActivityUtil.showToast(context, "" + result.getMsg());
				}
			}
		} else {
			onload_fail("");
			if(!notShowNetError){
				ActivityUtil.showToast(context, R.string.msg_load_error);
			}
		}
	}

	public void failResult(HasHeadResult result) {
		
	}

	@Override
	protected void onNetworkUnavailable() {
		super.onNetworkUnavailable();
		// This is the only path here that passes a non-empty reason to onload_fail.
		onload_fail("请检查一下：网络是否通畅？");
	}

	@Override
	protected void onHttpRequestError() {
		super.onHttpRequestError();
		onload_fail("");
	}

	@Override
	protected void onParseError() {
		super.onParseError();
		onload_fail("");
	}

	public void onload_fail(String msg) {

	}

	private <T> T getWithObject(String json, T t) {
		T object = null;
		try {
			// Only the class of t is used: ReflectUtil builds a new object from the JSON, and
			// either failure below yields null.
			object = (T) ReflectUtil.copy(t.getClass(), new JSONObject(json));
		} catch (ReflectException e) {
			// unparsable data yields null
		} catch (JSONException e) {
			// unparsable data yields null
		}
		return object;
	}

	private void initLoadDialog(int resid) {
		if (context instanceof Activity) {
			// For a finishing activity loadingresid is cleared, yet the dialog is still set up
			// whenever resid is non-zero.
			if (((Activity) context).isFinishing()) {
				loadingresid = 0;
			}
		}
		if (resid != 0) {
			dialog.setResId(resid);
			setLoadingDialog(dialog);
		}
	}
}
