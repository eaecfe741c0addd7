/*
 * Runs a request through CommonAsyncTask and, with no list view involved, delivers its rows to a
 * DealListResultListener. When the response result is 1, the data string is parsed into objects of
 * the instance's class and passed on. Any other result goes to the failResult hook and then,
 * unless notShowNetError is set, to a toast with the server message; a null response shows a
 * generic load-error toast. Constructors given a resource id attach a custom progress dialog as
 * the base task's loading dialog.
 */
package com.jalrarix.sdecoration.task;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.jalrarix.core.json.JSONArray;
import com.jalrarix.core.reflect.ReflectUtil;
import com.jalrarix.core.task.CommonAsyncTask;
import com.jalrarix.core.util.ActivityUtil;
import com.jalrarix.sdecoration.R;
import com.jalrarix.sdecoration.model.HasHeadResult;
import com.jalrarix.sdecoration.ui.util.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

public abstract class HasHeadListWithoutListviewAsyncTask<T> extends CommonAsyncTask<HasHeadResult> {
	protected DealListResultListener<T> listener;
	private T instance;
	private boolean notShowNetError = false;

	public HasHeadListWithoutListviewAsyncTask(Context context, int resId, T instance) {
		super(context);
		this.loadingresid = resId;
		initLoadDialog(loadingresid);
		this.instance = instance;
	}

	public HasHeadListWithoutListviewAsyncTask(Context context, int resId, T instance, DealListResultListener<T> listener) {
		super(context);
		this.loadingresid = resId;
		initLoadDialog(loadingresid);
		this.listener = listener;
		this.instance = instance;
	}

	public HasHeadListWithoutListviewAsyncTask(Context context, T instance, DealListResultListener<T> listener) {
		super(context);
		this.listener = listener;
		this.instance = instance;
	}

	/**
	 * Field initializers run right after super(context) and before the constructor body, so this
	 * dialog exists for every instance, even one built without a resource id.
	 */
	CustomProgressDialog dialog = new CustomProgressDialog(this.context, R.style.dialog);

	private void initLoadDialog(int resid) {
		if (context instanceof Activity) {
			if (((Activity) context).isFinishing()) {
				loadingresid = 0;
			}
		}
		if (resid != 0) {
			// The resource id goes to the custom dialog, which then becomes the base task's
			// loading dialog.
			dialog.setResId(resid);
			this.setLoadingDialog(dialog);
		}
	}

	public void setNotShowNetError(boolean notShowNetError) {
		this.notShowNetError = notShowNetError;
	}

	@Override
	public void onAfterDoInBackgroup(HasHeadResult result) {
		// A null response gets only the generic toast; failResult is not called for it.
		if (result != null) {
			// A success result with no listener falls through to the failure branch.
			if (1 == result.getResult() && listener != null) {
				List<T> list = null;
				// Empty data or data that fails to parse makes the listener receive null rather
				// than a list.
				if (!TextUtils.isEmpty(result.getData())) {
					try {
						list = getWithList(result.getData(), instance);
					} catch (Exception e) {
						try {
							throw new Exception("list json data parse error:");
						} catch (Exception e1) {
						}
					}
				}
				listener.dealResult(list);
			} else {
				// The hook runs before the toast, whether or not notShowNetError is set.
				failResult(result);
				if (!notShowNetError) {
					ActivityUtil.showToast(context, result.getMsg() + "");
				}
			}
		} else {
			if (!notShowNetError) {
				ActivityUtil.showToast(context, R.string.msg_load_error);
			}
		}
	}

	/**
	 * Empty hook that subclasses override to react to a non-success result.
	 */
	public void failResult(HasHeadResult result) {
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
		// Each array element becomes a new object of t's runtime class via ReflectUtil.copy; any
		// failure is rethrown with the raw response in the message.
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

	/**
	 * Called only on a success result; the list may be null when the data was empty or failed to
	 * parse.
	 */
	public interface DealListResultListener<E> {
		public void dealResult(List<E> list);
	}

}
