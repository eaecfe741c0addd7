/*
 * Fetches the detail of one secondary item of a work order for the logged-in user and reports it
 * through the listener. Subclasses must supply load_fail, and the base class's onload_fail hook is
 * routed to that abstract method.
 */
package com.jalrarix.sdecoration.task;

import android.app.Activity;
import android.content.Context;

import com.jalrarix.core.http.exception.HtppApiException;
import com.jalrarix.core.http.exception.HttpParseException;
import com.jalrarix.core.http.exception.NetworkUnavailableException;
import com.jalrarix.sdecoration.R;
import com.jalrarix.sdecoration.application.DecorationApplication;
import com.jalrarix.sdecoration.interfaces.DealResultListener;
import com.jalrarix.sdecoration.model.HasHeadResult;
import com.jalrarix.sdecoration.model.WorkOrderSecondaryItemDetailInfo;

import java.io.UnsupportedEncodingException;

/**
 * 获取产品细项信息任务
 *
 */
public abstract class GetWorkOrderSecondaryItemDetailTask extends HasHeadAsyncTask<WorkOrderSecondaryItemDetailInfo>{
	private String w_id;
	private String secondary_item_id;
	private DecorationApplication app;
	
	public GetWorkOrderSecondaryItemDetailTask(Context context,String w_id,String secondary_item_id,DealResultListener<WorkOrderSecondaryItemDetailInfo> listener) {
		super(context, R.string.text_loading, listener,new WorkOrderSecondaryItemDetailInfo());
		// Requires an Activity context, since it is cast to reach the application.
		app = (DecorationApplication) ((Activity) context).getApplication();
		this.w_id = w_id;
		this.secondary_item_id = secondary_item_id;
	}
	
	@Override
	public HasHeadResult onDoInBackgroup() throws NetworkUnavailableException,
			HtppApiException, HttpParseException {
		HasHeadResult result = null;
		try {
			// The current user from getLoginUser() must exist when this runs in the background.
			result = app.getApi().getWorkOrderSecondaryDetails(app.getLoginUser().getU_id(), w_id, secondary_item_id);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	@Override
	public void onload_fail(String reason) {
		// The reason is empty for HTTP errors, parse errors and a null result, and is a fixed
		// network message when the network is unavailable. A reply whose result code is not 1 goes
		// to failResult instead and never reaches load_fail.
		super.onload_fail(reason);
		load_fail(reason);
	}
	
	public abstract void load_fail(String mess);
}
