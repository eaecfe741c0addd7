/*
 * Circle size, gap and placement all derive from radius, 4 dp: each circle is 2r wide with a gap
 * of r, a step of 3r between centres. Only onPageSelected changes what is drawn; the other two
 * pager callbacks are passed through untouched.
 */
package com.jalrarix.core.view.viewpager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of circles, one per page of a ViewPager, the current page's filled. It listens to the
 * pager's page changes and passes them on to the listener set here.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {
	private ViewPager viewPager;
	private ViewPager.OnPageChangeListener listener;
	private int currentPage;
	private final float radius;
	private final Paint pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CirclePageIndicator(Context context) {
		this(context, null);
	}

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		radius = 4 * getResources().getDisplayMetrics().density;
		pagePaint.setColor(Color.argb(0x88, 0x99, 0x99, 0x99));
		fillPaint.setColor(Color.WHITE);
	}

	public void setViewPager(ViewPager view) {
		viewPager = view;
		// This takes the pager's listener slot and replaces whatever was there, so other code
		// should listen through setOnPageChangeListener here.
		viewPager.setOnPageChangeListener(this);
		currentPage = viewPager.getCurrentItem();
		requestLayout();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.listener = listener;
	}

	private int getPageCount() {
		return viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = getPageCount();
		// At density 2, r is 8, and 5 pages need 5*16 + 4*8 + 1 = 113 px plus padding; the 1
		// covers the fraction cut off by the int cast.
		int width = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * radius + (count - 1) * radius + 1);
		int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * radius + 1);
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int count = getPageCount();
		if (count == 0) {
			return;
		}
		float step = 3 * radius;
		// The row, 3r per page less one gap, is centred across the full width, and adding radius
		// moves from its left edge to the first centre: 113 px wide with 5 pages gives 0.5 + 8 =
		// 8.5.
		float left = (getWidth() - (count * step - radius)) / 2 + radius;
		float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(left + i * step, cy, radius, i == currentPage ? fillPaint : pagePaint);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (listener != null) {
			listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// Starts from getCurrentItem in setViewPager and follows the pager's selection from then
		// on.
		currentPage = position;
		invalidate();
		if (listener != null) {
			listener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (listener != null) {
			listener.onPageScrollStateChanged(state);
		}
	}
}
