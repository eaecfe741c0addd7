/*
 * Adds no behaviour of its own: both constructors only pass their arguments on, so it acts exactly
 * as a plain ViewPager.
 */
package com.jalrarix.core.view.viewpager.ex;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * Base ViewPager of the app's pagers.
 */
public class ViewPagerCustomDuration extends ViewPager {

	public ViewPagerCustomDuration(Context context) {
		super(context);
	}

	public ViewPagerCustomDuration(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
