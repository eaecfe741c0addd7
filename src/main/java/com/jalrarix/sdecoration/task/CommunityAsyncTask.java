/*
 * Base for background tasks that pass a non-null result to an optional listener and show a
 * load-error toast for a null result. The constructors chain down to the (context, resId) one,
 * which stores the loading text. It sets up the progress dialog unless the context is a finishing
 * activity.
 */
package com.jalrarix.sdecoration.task;

import android.app.Activity;
import android.content.Context;

import com.jalrarix.core.task.CommonAsyncTask;
import com.jalrarix.core.util.ActivityUtil;
import com.jalrarix.sdecoration.R;
import com.jalrarix.sdecoration.ui.util.CustomProgressDialog;

public abstract class CommunityAsyncTask<V> extends CommonAsyncTask<V> {
	public interface DealResultListener {
		void dealResult(Object result);
	}
	    protected DealResultListener listener;

	    /**
	     * This initializer runs after the superclass constructor, so it sees the context that
	     * constructor left in the inherited field.
	     */
	    CustomProgressDialog        dialog = new CustomProgressDialog(context, R.style.dialog);

	    public CommunityAsyncTask(Context context) {
		this(context, R.string.loading);
	    }

	    public CommunityAsyncTask(Context context, int resId) {
		super(context);
		this.loadingresid = resId;
		initLoadDialog(loadingresid);
	    }

	    public CommunityAsyncTask(Context context, int resId, DealResultListener listener) {
		this(context, resId);
		this.listener = listener;
	    }
	    
	    public CommunityAsyncTask(Context context, DealResultListener listener) {
			this(context);
			this.listener = listener;
		    }

	    @Override
	    protected void onPostExecute(Object result) {
		super.onPostExecute(result);
	    }

	    @Override
	    public void onAfterDoInBackgroup(V result) {
		if (result != null) {
		    if (listener != null) {
			// The listener gets the result as a plain Object, so callers cast it themselves.
			listener.dealResult(result);
		    }
		} else {
		    ActivityUtil.showToast(context, R.string.msg_load_error);
		}
	    }

	    /**
	     * Once loadingresid is set to 0 for a finishing activity, no dialog is set up.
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
