package com.jalrarix.sdecoration.ui.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The swipe pager ImageViewFlowActivity shows from API 11 on: the same one as core's ViewFlow,
 * under the name its layout and the activity give it.
 */
public class ViewFlow extends com.jalrarix.core.view.ViewFlow {

	/**
	 * Only the layout constructor exists, so this view can only come from inflation.
	 */
	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
