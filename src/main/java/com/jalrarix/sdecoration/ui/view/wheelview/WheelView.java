package com.jalrarix.sdecoration.ui.view.wheelview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * 滚轮. Only the type the wheel listeners name: no code in the app builds or turns a wheel.
 */
public class WheelView extends View {

	public WheelView(Context context) {
		super(context);
	}

	/**
	 * The layout constructor, so a WheelView named in a layout still inflates.
	 */
	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
