/*
 * A single no-argument callback, fired when a tab fragment item is clicked.
 */
package com.jalrarix.sdecoration.interfaces;

/**
 * TabFragment Item的点击事件回调
 *
 */
public interface onTabFragmentItemClickListener {
    public void onFragmentItemClick();
}
