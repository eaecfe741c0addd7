package com.jalrarix.sdecoration.interfaces;

import android.support.v4.app.Fragment;
import android.view.View;

/**
 * Fragment item 的点击监听事件的 callback
 */
public interface OnListFragmentItemClickListener {
    /**
     * 用于处理点击监听
     *
     * @param mSelf Fragment对象
     * @param view
     * @param position
     * @param id
     */
    public void onItemClickListener(Fragment mSelf, View view, int position, long id);
}
