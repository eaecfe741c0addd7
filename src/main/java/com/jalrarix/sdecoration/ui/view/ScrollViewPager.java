/*
 * A pager whose swiping can be switched off, either from an XML attribute or at runtime, by
 * refusing touch events while scrolling is disabled.
 */
package com.jalrarix.sdecoration.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.jalrarix.core.view.viewpager.ex.ViewPagerCustomDuration;
import com.jalrarix.sdecoration.R;

/**
 * 禁止ViewPager滑动处理(自定义属性中设置)
 */
public class ScrollViewPager extends ViewPagerCustomDuration{
    /**
     * Starts as true in both constructors, so paging by touch is on unless it is switched off.
     */
    private boolean isScroll;

    public ScrollViewPager(Context context) {
        super(context);
        isScroll = true;
    }

    public ScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.ScrollViewPager);
        isScroll = typedArray.getBoolean(R.styleable.ScrollViewPager_is_scrool, true);
        typedArray.recycle();
    }

    public boolean isScroll() {
        return isScroll;
    }

    public void setScroll(boolean isScroll) {
        this.isScroll = isScroll;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false without calling super means swipes are neither consumed nor turned into
        // page changes.
        return isScroll ? super.onTouchEvent(event) : false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Not intercepting lets child views keep receiving their touches while paging is off.
        return isScroll ? super.onInterceptTouchEvent(event) : false;
    }
}
