/*
 * Base for background tasks that hand a non-null result to an optional listener and toast a load
 * error when the result is null. Every constructor chains to the (context, resId) one, which
 * records the loading text. It installs a progress dialog unless the context is an activity that
 * is already finishing.
 */
package com.jalrarix.sdecoration.task;

import android.app.Activity;
import android.content.Context;

import com.jalrarix.core.task.CommonAsyncTask;
import com.jalrarix.core.util.ActivityUtil;
import com.jalrarix.sdecoration.R;
import com.jalrarix.sdecoration.ui.util.CustomProgressDialog;

/**
 * 通用任务快捷方式。
 * 
 */
public abstract class DecorationAsyncTask<V> extends CommonAsyncTask<V> {
	public interface DealResultListener {
		void dealResult(Object result);
	}
    protected DealResultListener listener;

    /**
     * Built during field initialization, after the superclass constructor has run, from the
     * inherited context.
     */
    CustomProgressDialog        dialog = new CustomProgressDialog(context, R.style.dialog);

    public DecorationAsyncTask(Context context) {
	this(context, R.string.loading);
    }

    public DecorationAsyncTask(Context context, int resId) {
	super(context);
	this.loadingresid = resId;
	initLoadDialog(loadingresid);
    }

    public DecorationAsyncTask(Context context, int resId, DealResultListener listener) {
	this(context, resId);
	this.listener = listener;
    }
    
    public DecorationAsyncTask(Context context, DealResultListener listener) {
		this(context);
		this.listener = listener;
	    }


    @Override
    public void onAfterDoInBackgroup(V result) {
	if (result != null) {
	    if (listener != null) {
		listener.dealResult(result);
	    }
	} else {
	    // The listener is not called on this branch, so it never sees null.
	    ActivityUtil.showToast(context, R.string.msg_load_error);
	}
    }

    /**
     * For a finishing activity, loadingresid is set to 0, so no dialog is set up.
     */
    private void initLoadDialog(int resid) {
	if (context instanceof Activity) {
	    if (((Activity) context).isFinishing()) {
		loadingresid = 0;
	    }
	}
	if (loadingresid != 0) {
	    dialog.setResId(resid);
	    setLoadingDialog(dialog);
	}
    }
}
