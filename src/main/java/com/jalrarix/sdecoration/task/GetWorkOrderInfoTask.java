/*
 * Loads one page of work-order check records for the logged-in user, filtered by status and check
 * type, into a pull-to-refresh list through HasHeadListAsyncTask. The same RefreshInfo is handed
 * to the base constructor and read again in the background step for its page number.
 */
package com.jalrarix.sdecoration.task;

import android.app.Activity;
import android.content.Context;

import com.jalrarix.core.adapter.BaseListAdapter;
import com.jalrarix.core.http.exception.HtppApiException;
import com.jalrarix.core.http.exception.HttpParseException;
import com.jalrarix.core.http.exception.NetworkUnavailableException;
import com.jalrarix.core.util.RefreshInfo;
import com.jalrarix.core.view.pulltorefresh.PullToRefreshListView;
import com.jalrarix.sdecoration.application.DecorationApplication;
import com.jalrarix.sdecoration.model.CheckInfo;
import com.jalrarix.sdecoration.model.HasHeadResult;

import java.io.UnsupportedEncodingException;

public class GetWorkOrderInfoTask extends HasHeadListAsyncTask<CheckInfo> {
	private int checkType;
	private int statusType;
	private DecorationApplication app;
	private RefreshInfo refreshInfo;


	public GetWorkOrderInfoTask(Context context, RefreshInfo refreshInfo,
			int statusType, int checkType, PullToRefreshListView pullToRefreshListView,
			BaseListAdapter<CheckInfo> adapter) {
		super(context, pullToRefreshListView, refreshInfo,adapter,new CheckInfo());
		this.statusType = statusType;
		this.checkType = checkType;
		this.refreshInfo = refreshInfo;
		// The context must be an Activity; any other Context fails this cast when the task is
		// built.
		app = (DecorationApplication) ((Activity) context).getApplication();
	}

	@Override
	public HasHeadResult onDoInBackgroup() throws NetworkUnavailableException,
			HtppApiException, HttpParseException {
		HasHeadResult result = null;
		try {
			// The page comes from the shared RefreshInfo, so whatever page it holds when the task
			// runs is the one fetched. getLoginUser() must be non-null by then.
			result = app.getApi().getWorkOrderInfo(statusType, checkType,
					app.getLoginUser().getU_id(), refreshInfo.page);
		} catch (UnsupportedEncodingException e) {
			// An encoding failure returns null instead of a result.
			e.printStackTrace();
		}
		return result;
	}

}
