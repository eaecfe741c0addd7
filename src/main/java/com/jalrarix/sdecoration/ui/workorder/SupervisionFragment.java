/*
 * Lists work orders for one check status inside a pager, loading lazily through
 * GetWorkOrderInfoTask. newInstance stores the status in the arguments, and onCreateView reads it
 * and wires a pull-to-refresh list to a WorkorderAdapter. Loading goes through flushData, which
 * runs when the view is created and again each time the page becomes visible. isInit and
 * isNeedRefresh limit it to the first showing and to showings after a parent called
 * setNeedRefresh. Header and footer pulls share one RefreshInfo whose refresh flag is set before
 * each task starts.
 */
package com.jalrarix.sdecoration.ui.workorder;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.jalrarix.core.util.RefreshInfo;
import com.jalrarix.core.view.pulltorefresh.PullToRefreshBase;
import com.jalrarix.core.view.pulltorefresh.PullToRefreshListView;
import com.jalrarix.sdecoration.R;
import com.jalrarix.sdecoration.task.GetWorkOrderInfoTask;
import com.jalrarix.sdecoration.ui.adapter.WorkorderAdapter;

public class SupervisionFragment extends Fragment {
    private static final String TAG = "SupervisionFragment";
    private PullToRefreshListView refreshListView;
    private WorkorderAdapter adapter;
    private int checkStatus = -1;

    private RefreshInfo refreshInfo;
    private boolean isInit = false;
    private boolean isNeedRefresh = false;
    private boolean isViewCreate = false;



    public static SupervisionFragment newInstance(int checkStatus) {
        SupervisionFragment sf = new SupervisionFragment();
        Bundle b = new Bundle();
        b.putInt("checkStatus", checkStatus);
        sf.setArguments(b);
        return sf;
    }

    /**
     * The request is acted on only at the next flushData, that is when the page next becomes
     * visible or its view is created.
     */
    public void setNeedRefresh(boolean needRefresh) {
        isNeedRefresh = needRefresh;
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The visibility hint can arrive before the view exists; isViewCreate stops a load with no
        // list yet, and onViewCreated handles that first case.
        if (isVisibleToUser && isViewCreate) {
            flushData();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        isViewCreate = true;
        flushData();
    }

    private void flushData() {
        // Example: first call loads because isInit is false; a later call with no request does
        // nothing; after setNeedRefresh(true) exactly one load runs and the flag is cleared.
        if (!isInit || isNeedRefresh) {
            isNeedRefresh = false;
            isInit = true;
            headRefresh();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments must be present, so the fragment has to be built through newInstance.
        checkStatus = getArguments().getInt("checkStatus");
        View view = inflater.inflate(R.layout.check_uncheck_layout, null);
        refreshListView = (PullToRefreshListView) view.findViewById(R.id.pull_listview);


        initFragment();
        return view;
    }

    private void initFragment() {
        // The status and the constant 1 given here are also passed to every GetWorkOrderInfoTask,
        // so adapter and task agree on what they list.
        refreshListView.setAdapter(adapter = new WorkorderAdapter(getActivity(), checkStatus, 1));
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onHeaderRefresh() {
                headRefresh();
            }

            @Override
            public void onFooterRefresh() {
                footRefresh();

            }
        });

        refreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), WorkOrderDetailsActivity.class);
                intent.putExtra("w_id", adapter.getItem(position).getW_id());
                intent.putExtra("type", checkStatus);
                // Started from the host activity with request code 100, so the result goes to the
                // activity, not to this fragment.
                getActivity().startActivityForResult(intent, 100);
                ((TextView) view.findViewById(R.id.name)).setCompoundDrawables(null, null, null, null);
                // The row's drawables are cleared at once and the adapter's item is updated too,
                // so its data matches what the row now shows.
                adapter.setIsNotNewByPosition(position);

            }
        });
    }


    private void headRefresh() {
        // Created on first use and reused by both header and footer loads, which differ only in
        // the refresh flag.
        if (refreshInfo == null) {
            refreshInfo = new RefreshInfo();
        }
        refreshInfo.refresh = true;
        refreshData();
    }

    private void footRefresh() {
        if (refreshInfo == null) {
            refreshInfo = new RefreshInfo();
        }
        refreshInfo.refresh = false;
        refreshData();
    }

    private void refreshData() {
        new GetWorkOrderInfoTask(getActivity(), refreshInfo, checkStatus, 1, refreshListView, adapter).execute();
    }
}
