package com.jalrarix.sdecoration.ui.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager for PhotoView pages: a zoomed PhotoView can leave the pager with a pointer index it
 * no longer has, which ViewPager answers with IllegalArgumentException; that touch is dropped.
 */
public class PictureViewPager extends ViewPager {

	/**
	 * Returning false leaves the gesture with the child view, so the zoomed PhotoView keeps
	 * getting the rest of the touch.
	 */
	public PictureViewPager(Context context) {
		super(context);
	}

	public PictureViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		}
		catch (IllegalArgumentException e) {
			return false;
		}
	}
}
