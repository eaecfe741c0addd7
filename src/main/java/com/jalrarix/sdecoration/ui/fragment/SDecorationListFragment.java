/*
 * A generic list fragment that wraps a PullToRefreshListView with a title, divider choice, empty
 * view, pull-to-refresh listener, item-click forwarding and a BaseListAdapter. Setters store their
 * values in fields; onCreateView applies them to the new view, and the refresh-listener and
 * empty-view setters also apply directly while the view exists. Automatic loading is tracked by
 * isDataRefresh: a header refresh fires either in onCreateView or the first time the fragment
 * becomes visible, and again on becoming visible after setNeedRefresh(true). The adapter is
 * attached in onViewCreated or, if the list already exists, in setListAdapter.
 */
package com.jalrarix.sdecoration.ui.fragment;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrarix.core.adapter.BaseListAdapter;
import com.jalrarix.core.view.pulltorefresh.PullToRefreshBase;
import com.jalrarix.core.view.pulltorefresh.PullToRefreshListView;
import com.jalrarix.sdecoration.R;
import com.jalrarix.sdecoration.interfaces.OnListFragmentItemClickListener;
import com.jalrarix.sdecoration.model.CheckInfo;

import java.util.List;

public class SDecorationListFragment<T> extends Fragment {

    private PullToRefreshListView lv_listview;

    private ListView mListView;

    private BaseListAdapter<T> mAdapter;
    private boolean dontNeedDivider;

    private boolean mListShown;
    private View emptyView;

    private PullToRefreshBase.OnRefreshListener onRefreshListener;

    private boolean isDataRefresh = false;

    /**
     * Attached only in onCreateView when onItemClickListener is set, so a click listener set after
     * the view is built is stored but not attached here.
     */
    private final AdapterView.OnItemClickListener mOnClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            onItemClickListener.onItemClickListener(SDecorationListFragment.this, v, position, id);
        }
    };
    private TextView title;
    /**
     * Default title text; an empty value hides the title view in onCreateView.
     */
    String str_title = "待验收";

    private OnListFragmentItemClickListener onItemClickListener;
    private boolean isActivityCreated;
    private boolean isNeedRefresh = false;
    private boolean dontNeedFirstRefresh;

    public static SDecorationListFragment<CheckInfo> newInstance() {
        return new SDecorationListFragment<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fr_list, null, false);
        title = (TextView) view.findViewById(R.id.title);
        if (TextUtils.isEmpty(str_title)) {
            title.setVisibility(View.GONE);
        } else {
            title.setText(str_title);
        }
        lv_listview = (PullToRefreshListView) view.findViewById(R.id.pull_listview);
        // A drawable of color 0 is transparent, which hides the divider; otherwise the divider is
        // one pixel high.
        if (dontNeedDivider) {
            lv_listview.getRefreshableView().setDivider(new ColorDrawable(0));
        } else {
            lv_listview.getActureListView().setDividerHeight(1);
        }
        if (null != emptyView) {
            lv_listview.setEmptyView(emptyView);
        }
        if (null != onRefreshListener) {
            lv_listview.setOnRefreshListener(onRefreshListener);
            if (!dontNeedFirstRefresh) {
                // Marking the data as refreshed stops setUserVisibleHint from firing a second
                // refresh when the page becomes visible.
                isDataRefresh = true;
                onRefreshListener.onHeaderRefresh();
            }

        }
        if (null != onItemClickListener) {
            lv_listview.setOnItemClickListener(mOnClickListener);
        }
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // For example, with a refresh listener set and dontNeedFirstRefresh true, onCreateView
        // skips the refresh and isDataRefresh stays false, so the first visible hint refreshes;
        // later hints refresh only after setNeedRefresh(true).
        if (isVisibleToUser && (
                (onRefreshListener != null && !isDataRefresh) || isNeedRefresh
        )) {
            isDataRefresh = true;
            isNeedRefresh = false;
            onRefreshListener.onHeaderRefresh();
        }
    }


    public void setNeedRefresh(boolean b) {
        isNeedRefresh = b;
    }

    /**
     * Defers the first load until the fragment becomes visible instead of running it in
     * onCreateView.
     */
    public void setVisiableRefreshDate() {
        isDataRefresh = false;
        dontNeedFirstRefresh = true;
    }

    /**
     * Loads in onCreateView and marks the data as refreshed so the first visible hint does not
     * load again.
     */
    public void setIsFirstFragment() {
        isDataRefresh = true;
        dontNeedFirstRefresh = false;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        isActivityCreated = true;

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Attaches whatever adapter was stored before the view existed, which may still be null.
        mListView = lv_listview.getActureListView();
        if (mListView != null) {
            mListView.setAdapter(mAdapter);
            if (mListShown) {
                return;
            }
            setListShown(true, getView().getWindowToken() != null);
        }
        // The focus request is posted so it runs after this callback returns rather than during
        // view setup.
        mHandler.post(mRequestFocus);
    }


    public void setDontNeedDivider(boolean dontNeedDivider) {
        this.dontNeedDivider = dontNeedDivider;
    }

    public void setOnRefreshListener(PullToRefreshBase.OnRefreshListener onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
        // From onActivityCreated until onDestroyView the view is built, so the listener is applied
        // directly; otherwise onCreateView applies it.
        if (isActivityCreated) {
            lv_listview.setOnRefreshListener(onRefreshListener);
        }

    }

    public void setDontNeedFirstRefresh(boolean dontNeedFirstRefresh) {
        this.dontNeedFirstRefresh = dontNeedFirstRefresh;
    }

    public void setAdapter(BaseListAdapter<T> adapter) {
        setListAdapter(adapter);
    }

    public void setListAdapter(BaseListAdapter<T> adapter) {
        // Read before mAdapter is overwritten so the first adapter set on a live list can be told
        // apart from a replacement.
        boolean hadAdapter = mAdapter != null;
        mAdapter = adapter;
        if (mListView != null) {
            mListView.setAdapter(adapter);
            if (!mListShown && !hadAdapter) {
                // The list was hidden, and previously didn't have an
                // adapter.  It is now time to show it.
                setListShown(true, getView().getWindowToken() != null);
            }
        }
    }

    private void setListShown(boolean shown, boolean animate) {
        if (mListShown != shown) {
            mListShown = shown;
            mHandler.post(mRequestFocus);
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread constructing the fragment.
     */
    private final Handler mHandler = new Handler();

    private final Runnable mRequestFocus = new Runnable() {
        public void run() {
            lv_listview.focusableViewAvailable(lv_listview);
        }
    };

    @Override
    public void onDestroyView() {
        // The posted focus request dereferences lv_listview, which is cleared on the next line, so
        // it is removed first.
        mHandler.removeCallbacks(mRequestFocus);
        lv_listview = null;
        // From here until onActivityCreated runs again, the refresh-listener and empty-view
        // setters only store their values.
        isActivityCreated = false;
        // Reset so the next onViewCreated shows the list and requests focus again.
        mListShown = false;
        super.onDestroyView();
    }


    /**
     * Returns null between onDestroyView and the next onCreateView.
     */
    public PullToRefreshListView getRefreshListview() {
        return lv_listview;
    }

    public BaseListAdapter<T> getListAdapter() {
        return mAdapter;
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;

        if (isActivityCreated) {
            lv_listview.setEmptyView(this.emptyView);
        }

    }

    public View getEmptyView() {
        // Reads the empty view from the inner list, so it is null before onViewCreated.
        return mListView != null ? mListView.getEmptyView() : null;
    }

    public void setOnItemClickListener(OnListFragmentItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public T getItemData(int position) {
        List<T> list = getListAdapter().getList();
        // Returns null for a negative index, a null list, or an index at or past the list size;
        // the adapter itself must be set before calling.
        if (position >= 0 && (list != null && (list == null || position < list.size()))) {
            return list.get(position);
        }
        return null;
    }
}
