/*
 * Builds two-state button backgrounds from drawable resources.
 */
package com.jalrarix.sdecoration.ui.util;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;

public class BackgroundSelectorUtil {

	/**
	 * A background that shows pressedResId while pressed and normalResId otherwise.
	 */
	public static StateListDrawable getPressedSelector(Context context, int pressedResId, int normalResId) {
		StateListDrawable selector = new StateListDrawable();
		selector.addState(new int[] { android.R.attr.state_pressed }, context.getResources().getDrawable(pressedResId));
		// The empty state set matches every state, so it has to come after the pressed entry
		// because StateListDrawable picks the first entry that matches.
		selector.addState(new int[] {}, context.getResources().getDrawable(normalResId));
		return selector;
	}
}
