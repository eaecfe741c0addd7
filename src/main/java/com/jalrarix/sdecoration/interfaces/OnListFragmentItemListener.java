/*
 * Declares callbacks for a click and for a long press on an item, each given the fragment, view,
 * position and id.
 */
package com.jalrarix.sdecoration.interfaces;

import android.support.v4.app.Fragment;
import android.view.View;

/**
 * Fragment ListView item 的点击与长按事件监听
 */
public interface OnListFragmentItemListener {
    public void onItemClickListener(Fragment mSelf, View view, int position, long id);

    public void onLongItemClickListener(Fragment mSelf, View view, int position, long id);
}
