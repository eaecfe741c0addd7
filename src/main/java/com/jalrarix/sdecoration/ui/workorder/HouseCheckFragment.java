/*
 * Lists house-check work orders for the checkStatus passed in the arguments (0 for pending, 1 for
 * checked) in a pull-to-refresh list that loads by pages. The first load happens when the view is
 * created, or on becoming visible after that. Later automatic loads happen only after
 * setNeedRefresh(true). Pulling the header reloads and pulling the footer loads more, both through
 * one shared RefreshInfo that the task reads the page from. Tapping a row opens the detail screen
 * through the host activity with request code 101 and clears that row's new marker.
 */
package com.jalrarix.sdecoration.ui.workorder;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.jalrarix.core.http.exception.HtppApiException;
import com.jalrarix.core.http.exception.HttpParseException;
import com.jalrarix.core.http.exception.NetworkUnavailableException;
import com.jalrarix.core.util.RefreshInfo;
import com.jalrarix.core.view.pulltorefresh.PullToRefreshBase;
import com.jalrarix.core.view.pulltorefresh.PullToRefreshListView;
import com.jalrarix.sdecoration.R;
import com.jalrarix.sdecoration.application.DecorationApplication;
import com.jalrarix.sdecoration.model.HasHeadResult;
import com.jalrarix.sdecoration.model.HouseCheckWorkOrderList;
import com.jalrarix.sdecoration.task.HasHeadListAsyncTask;
import com.jalrarix.sdecoration.ui.adapter.HouseCheckListAdapter;

/**
 * 验房列表fragment
 */
// 验房,传进checkStatus int 0：未验房 1:已验房
public class HouseCheckFragment extends Fragment {
	private final static String TAG = "HouseCheckFragment";
	private PullToRefreshListView refreshListView;
	private HouseCheckListAdapter adapter;
	private RefreshInfo refreshInfo;
	private int checkStatus = -1;
	private boolean isInit = false;
	private boolean isNeedRefresh = false;
	private boolean isViewCreate = false;

	/**
	 * Stores the status in the arguments so it can be read back in onCreateView.
	 */
	public static HouseCheckFragment newInstance(int checkStatus) {
		HouseCheckFragment hcf = new HouseCheckFragment();
		Bundle b = new Bundle();
		b.putInt("checkStatus", checkStatus);
		hcf.setArguments(b);
		return hcf;
	}

	/**
	 * Only records the request; flushData acts on it the next time the page becomes visible or its
	 * view is created.
	 */
	public void setNeedRefresh(boolean b) {
		isNeedRefresh = b;
	}

	/**
	 * Visibility changes that arrive before the view exists are ignored because the list and
	 * adapter are not built yet; onViewCreated covers that first load.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			if (isViewCreate) {
				flushData();
			}
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		isViewCreate = true;
		flushData();
	}

	/**
	 * 只在第一次加载或fragment刷新请求时刷新数据.
	 */
	private void flushData() {
		// For example, the first call sees isInit false, loads, and sets isInit. Later calls skip
		// unless isNeedRefresh is set, and clearing it here means each request triggers one load
		// only.
		if (!isInit || isNeedRefresh) {
			isNeedRefresh = false;
			isInit = true;
			headRefresh();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Reads the status again on each view creation, so it must be set through newInstance
		// first.
		checkStatus = getArguments().getInt("checkStatus");
		View view = inflater.inflate(R.layout.check_uncheck_layout, null);
		refreshListView = (PullToRefreshListView) view.findViewById(R.id.pull_listview);
		initFragment();
		return view;
	}

	private void initFragment() {
		refreshListView.setAdapter(adapter = new HouseCheckListAdapter(getActivity(), checkStatus));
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
				intent.setClass(getActivity(), HouseCheckDetailActivity.class);
				intent.putExtra(HouseCheckDetailActivity.W_ID, adapter.getItem(position).getW_id());
				intent.putExtra(HouseCheckDetailActivity.INTENT_TYPE_CHECK_STATE, checkStatus);
				// Started from the activity, so the result for request 101 goes to the activity,
				// not to this fragment.
				getActivity().startActivityForResult(intent, 101);
				((TextView) view.findViewById(R.id.name)).setCompoundDrawables(null, null, null, null);
				adapter.setIsNotNewByPosition(position);
			}
		});
	}

	private void headRefresh() {
		if (refreshInfo == null) {
			refreshInfo = new RefreshInfo();
		}
		// refresh true marks a header reload and false marks a footer load-more. This class never
		// sets refreshInfo.page itself.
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
		// A new task is created for every load, but all of them share the same refreshInfo,
		// adapter and list view.
		new GetHouseCheckWorkOrderInfoTask(getActivity(), refreshListView,
				adapter, refreshInfo, checkStatus).execute();
	}

	class GetHouseCheckWorkOrderInfoTask extends
			HasHeadListAsyncTask<HouseCheckWorkOrderList> {

		private int statusType;

		public GetHouseCheckWorkOrderInfoTask(Context context,
				PullToRefreshListView listView, HouseCheckListAdapter adapter,
				RefreshInfo refreshInfo, int checkStatus) {
			super(context, listView, refreshInfo, adapter,
					new HouseCheckWorkOrderList());
			statusType = checkStatus;
		}

		@Override
		public HasHeadResult onDoInBackgroup() throws NetworkUnavailableException,
				HtppApiException, HttpParseException {
			// Reads the page from the fragment's refreshInfo field, the same object passed to the
			// base task, so both see the same paging state.
			return DecorationApplication.getInstance().getApi()
					.getHouseCheckOrderInfo(statusType, HouseCheckFragment.this.refreshInfo.page);
		}
	}
}
