/*
 * Shows the conversation list, built from the locally stored message history, after syncing with
 * the IM server. On a first view, handler message 0 starts a background fetch of all messages.
 * When that fetch reports back, or a history broadcast arrives, the list is rebuilt from the local
 * database, sorted and given contact profiles fetched from the API. Two MessageReceivers on the IM
 * callback action trigger reloads and unread-count refreshes in HomeActivity. Once a sync has
 * finished, isInit makes new views and resumes read local data only; onResume reuses profiles
 * cached in conMap.
 */
package com.jalrarix.sdecoration.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.jalrarix.core.http.exception.HtppApiException;
import com.jalrarix.core.http.exception.HttpParseException;
import com.jalrarix.core.http.exception.NetworkUnavailableException;
import com.jalrarix.core.json.JSONArray;
import com.jalrarix.core.reflect.ReflectUtil;
import com.jalrarix.core.task.CommonAsyncTask;
import com.jalrarix.core.util.ActivityUtil;
import com.jalrarix.core.view.pulltorefresh.PullToRefreshBase;
import com.jalrarix.core.view.pulltorefresh.PullToRefreshListView;
import com.jalrarix.im.client.IMManager;
import com.jalrarix.im.client.db.MessageDBService;
import com.jalrarix.im.client.dto.MessageData;
import com.jalrarix.im.client.dto.MessageDto;
import com.jalrarix.im.client.receiver.MessageReceiver;
import com.jalrarix.im.client.util.NetworkUtil;
import com.jalrarix.sdecoration.R;
import com.jalrarix.sdecoration.application.DecorationApplication;
import com.jalrarix.sdecoration.model.HasHeadResult;
import com.jalrarix.sdecoration.model.User;
import com.jalrarix.sdecoration.task.CommunityAsyncTask;
import com.jalrarix.sdecoration.ui.HomeActivity;
import com.jalrarix.sdecoration.ui.im.IMActivity;
import com.jalrarix.sdecoration.ui.im.adapter.IMContactAdapterDecoration;
import com.jalrarix.sdecoration.ui.im.model.IMModel;
import com.jalrarix.sdecoration.ui.view.EmptyView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageFragment extends Fragment {

	public static MessageFragment newInstance() {
		return new MessageFragment();
	}

	private PullToRefreshListView refreshListView;

	private IMContactAdapterDecoration messageAdapter;

	private EmptyView failView;

	private String me;
	private MessageReceiver receiverHistory;
	private MessageReceiver receiverMessage;

	/**
	 * Set only by handler cases 1 and 2; decides whether a new view syncs first or loads local
	 * data directly.
	 */
	private boolean isInit = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fr_list, null);
		((TextView) view.findViewById(R.id.title)).setText("消息");
		refreshListView = (PullToRefreshListView) view
				.findViewById(R.id.pull_listview);
		// Must run before any load, because it creates the messageAdapter that the load tasks fill
		// and registers the receivers.
		initMessageFragment();
		if (isInit)
			loadLocalMsg();
		else {
			// Message 0 is queued on the main thread, so the refresh view and sync thread start
			// after this view has been returned.
			hander.sendEmptyMessage(0);
		}
		return view;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (isInit) {
			// Before the first sync nothing is loaded here; afterwards the list is rebuilt from
			// the database with profiles from conMap and no API call.
			new LoadLocalMsgTaskWithoutNetwork(getActivity()).execute();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Both receivers are registered in onCreateView through initMessageFragment, which first
		// releases the pair of an earlier view, so this releases the last pair.
		getActivity().unregisterReceiver(receiverHistory);
		getActivity().unregisterReceiver(receiverMessage);
	}

	/** 设置模块 **/
	private void initMessageFragment() {
		// Each new view gets a fresh adapter, so rows from an earlier view are not carried over.
		refreshListView.setAdapter(messageAdapter = new IMContactAdapterDecoration(
				getActivity()));
		initMessageData();

		refreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

					// Pulling down repeats the whole sync through message 0.
					@Override
					public void onHeaderRefresh() {
						// 刷新头部
						hander.sendEmptyMessage(0);
					}

					@Override
					public void onFooterRefresh() {

					}
				});

		refreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				IMModel model = messageAdapter.getItem(position);
				// Rows without a contact key are ignored on tap.
				if (model.getContact() != null) {
					Intent intent = new Intent(getActivity(), IMActivity.class);
					// IMActivity gets the contact key under "YOU" and its profile, which is null
					// when no profile has been fetched for it.
					intent.putExtra("YOU", model.getContact());
					intent.putExtra("intent_contact_user",
							model.getContactUser());
					startActivity(intent);
				}
			}
		});
	}

	@SuppressLint("HandlerLeak")
	private Handler hander = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// A sync or reload that ends after the fragment left its activity has nothing to show.
			if (getActivity() == null)
				return;
			// 0 starts a sync, 1 carries the sync result code in obj, and 2 is sent by the history
			// receiver.
			switch (msg.what) {
			case 0:
				refreshListView.showRefreshView();
				// Without a network a fail reason is shown, but the sync thread still starts and
				// posts result code 1.
				if (!NetworkUtil.isNetworkAvailable(getActivity())) {
					setFailViewReason("请检查一下：网络是否畅通？");
				}
				new Thread(getHistoryRunnable).start();
				break;

			case 1:
				int result = (Integer) msg.obj;
				loadLocalMsg();
				refreshListView.onRefreshComplete();
				isInit = true;
				// A failed sync still shows the local list; only a toast reports the failure.
				if (result != IMManager.SEND_SUCCESS) {
					ActivityUtil.showToast(getActivity(),
							R.string.text_im_connect);
				}

				break;
			case 2:
				isInit = true;
				refreshListView.onRefreshComplete();
				loadLocalMsg();
				break;
			}
		}
	};

	/**
	 * Runs off the main thread; a result other than SEND_SUCCESS triggers a fresh login before the
	 * code is posted back as message 1.
	 */
	private Runnable getHistoryRunnable = new Runnable() {

		@Override
		public void run() {
			int result;
			if (!NetworkUtil.isNetworkAvailable(getActivity())) {
				result = 1;
			} else {
				result = IMManager.getIMManager().getAllMessageOfUser();
				if (result != IMManager.SEND_SUCCESS) {
					IMManager.getIMManager().login(true);
				}
			}

			hander.sendMessage(Message.obtain(hander, 1, result));
		}
	};

	private void initMessageData() {
		// Only receiverHistory is checked because both receivers are always created and registered
		// together; unregistering the earlier pair leaves one pair per fragment.
		if (receiverHistory != null) {
			getActivity().unregisterReceiver(receiverHistory);
			getActivity().unregisterReceiver(receiverMessage);
		}
		// The logged-in IM user name, used as the owner side of every database query below.
		me = IMManager.getIMManager().getPullAccount().getUsername();
		// Both receivers listen on the same broadcast action and differ only in namespace; this
		// one reloads through message 2.
		receiverHistory = new MessageReceiver() {

			@Override
			public String getChater() {
				return "";
			}

			@Override
			public String getNamespace() {
				return "rick:message:history";
			}

			@Override
			public void dealMessage(MessageData messageData) {
				hander.sendEmptyMessage(2);
			}
		};
		receiverMessage = new MessageReceiver() {

			@Override
			public String getChater() {
				return "";
			}

			@Override
			public String getNamespace() {
				return "rick:message:all";
			}

			@Override
			public void dealMessage(MessageData messageData) {
				// A history namespace does not reload here; any other namespace reloads the list,
				// and every message refreshes the unread count, which requires the host to be
				// HomeActivity.
				if (!messageData.getNamespace().equals("rick:message:history")) {
					loadLocalMsg();
				}
				((HomeActivity) getActivity()).reFreshUnreadMsgs();
			}
		};
		getActivity().registerReceiver(
				receiverHistory,
				new IntentFilter(IMManager.getIMManager()
						.getCallbackBrocastAction()));
		getActivity().registerReceiver(
				receiverMessage,
				new IntentFilter(IMManager.getIMManager()
						.getCallbackBrocastAction()));
	}

	public void loadLocalMsg() {
		new LoadLocalMsgTask(getActivity()).execute();
	}

	/**
	 * Builds the list from the database, then hands it to GetCSSInfoList, which fetches profiles
	 * and fills the adapter.
	 */
	private class LoadLocalMsgTask extends CommonAsyncTask<List<IMModel>> {

		public LoadLocalMsgTask(Context context) {
			super(context, 0);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		public void onAfterDoInBackgroup(List<IMModel> result) {
			new GetCSSInfoList(result).execute();
		}

		@Override
		public List<IMModel> onDoInBackgroup() {
			List<String> contacters = MessageDBService.getDBService(
					getActivity()).getContactHistory(me);
			List<IMModel> models = new ArrayList<IMModel>();
			StringBuffer u_ids_sb = new StringBuffer();
			String u_id = null;
			String identity = null;
			if (contacters != null && contacters.size() > 0) {
				for (String c : contacters) {
					MessageDto lastMessage = MessageDBService.getDBService(
							getActivity()).getLastMessageDtoBoth(c, me);
					int unread = MessageDBService.getDBService(getActivity())
							.getUnreadMessageCountByFromUser(c, me);
					// Contact keys have the form uid|identity; "42|worker" gives u_id "42" and
					// identity "worker".
					String[] names = c.split("\\|");
					if (names != null && names.length > 1) {
						u_id = names[0];
						identity = names[1];
					}
					u_ids_sb.append(u_id + ",");
					models.add(new IMModel(c, u_id, identity, lastMessage,
							unread));
				}
				// More unread messages sort first; equal counts put the newer last message first,
				// so unread 3 precedes unread 0, and with 0 each, start times 200 and 100 put 200
				// first. Ties read getLastMessage, so it must not be null.
				Collections.sort(models, new Comparator<IMModel>() {
					@Override
					public int compare(IMModel object1, IMModel object2) {
						int t1 = object1.getUnreadcount();
						int t2 = object2.getUnreadcount();
						return (t1 < t2) ? 1 : ((t1 > t2) ? -1 : ((t1 == t2) ? Long.signum(object2
								.getLastMessage().getStarttime() - object1
								.getLastMessage().getStarttime()) : 0));
					}
				});
				return models;
			} else {
				return models;
			}
		}

	}

	/**
	 * Profiles keyed by contact key, written by GetCSSInfoList and read by
	 * LoadLocalMsgTaskWithoutNetwork.
	 */
	Map<String, User> conMap = new HashMap<String, User>();

	/**
	 * Same database read and sort as LoadLocalMsgTask, but it fills the adapter directly with
	 * cached profiles instead of calling the API.
	 */
	private class LoadLocalMsgTaskWithoutNetwork extends
			CommunityAsyncTask<List<IMModel>> {

		public LoadLocalMsgTaskWithoutNetwork(Context context) {
			super(context, 0);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		public void onAfterDoInBackgroup(List<IMModel> result) {
			messageAdapter.clear();
			if (result != null && result.size() > 0) {
				for (IMModel imModel : result) {
					try {
						// Contacts missing from conMap get a null profile.
						imModel.setContactUser(conMap.get(imModel.getContact()));
					} catch (Exception e) {
					}
				}
				messageAdapter.addAll(result);
			} else if (result != null && result.size() == 0) {
				messageAdapter.addAll(new ArrayList<IMModel>());
				setFailViewReason(0);
			} else if (result == null) {
				setFailViewReason(0);
				messageAdapter.addAll(new ArrayList<IMModel>());
				ActivityUtil.showToast(getActivity(), R.string.text_im_connect);
			}
			messageAdapter.notifyDataSetChanged();
		}

		@Override
		public List<IMModel> onDoInBackgroup() {
			List<String> contacters = MessageDBService.getDBService(
					getActivity()).getContactHistory(me);
			List<IMModel> models = new ArrayList<IMModel>();
			StringBuffer u_ids_sb = new StringBuffer();
			String u_id = null;
			String identity = null;
			if (contacters != null && contacters.size() > 0) {
				for (String c : contacters) {
					MessageDto lastMessage = MessageDBService.getDBService(
							getActivity()).getLastMessageDtoBoth(c, me);
					int unread = MessageDBService.getDBService(getActivity())
							.getUnreadMessageCountByFromUser(c, me);
					String[] names = c.split("\\|");
					if (names != null && names.length > 1) {
						u_id = names[0];
						identity = names[1];
					}
					u_ids_sb.append(u_id + ",");
					models.add(new IMModel(c, u_id, identity, lastMessage,
							unread));
				}
				Collections.sort(models, new Comparator<IMModel>() {
					@Override
					public int compare(IMModel object1, IMModel object2) {
						int t1 = object1.getUnreadcount();
						int t2 = object2.getUnreadcount();
						return (t1 < t2) ? 1 : ((t1 > t2) ? -1 : ((t1 == t2) ? Long.signum(object2
								.getLastMessage().getStarttime() - object1
								.getLastMessage().getStarttime()) : 0));
					}
				});
				return models;
			} else {
				return models;
			}
		}

	}

	private void initLoadFailView() {
		if (failView == null) {
			failView = new EmptyView(getActivity());
		}
	}

	private void setFailViewReason(int reasonId) {
		initLoadFailView();
		// A positive reasonId is a string resource naming the reason; zero or less falls back to
		// the text_no_data title.
		if (reasonId > 0) {
			failView.setFailReason(reasonId);
		} else {
			failView.setFailTitle(R.string.text_no_data);
		}

		// The empty view is attached only once; later calls just change its text.
		if (refreshListView != null
				&& refreshListView.getActureListView().getEmptyView() == null) {
			refreshListView.setEmptyView(failView);
		}
	}

	private void setFailViewReason(String reason) {
		initLoadFailView();
		if (!TextUtils.isEmpty(reason)) {
			failView.setFailReason(reason);
		} else {
			failView.setFailTitle(R.string.text_no_data);
		}
		if (refreshListView != null
				&& refreshListView.getActureListView().getEmptyView() == null) {
			refreshListView.setEmptyView(failView);
		}
	}

	/**
	 * Parses a JSON array and copies each object into a new instance of t's class through
	 * ReflectUtil; t serves only for its class. Any failure is rethrown with the raw text in the
	 * message.
	 */
	private <T> List<T> getWithList(String result, T t) throws Exception {
		try {
			List<T> ts = new ArrayList<T>();
			JSONArray aJsonArray = new JSONArray(result);
			if (aJsonArray != null) {
				for (int i = 0; i < aJsonArray.length(); i++) {
					T n = (T) ReflectUtil.copy(t.getClass(),
							aJsonArray.getJSONObject(i));
					ts.add(n);
				}
				return ts;
			} else {
				return ts;
			}
		} catch (Exception e) {
			throw new Exception("data parese  occurs exception:" + result, e);
		}

	}

	/**
	 * Requests the profiles of all listed contacts from the API and pairs them with the models
	 * before filling the adapter.
	 */
	private class GetCSSInfoList extends CommonAsyncTask<HasHeadResult> {

		private List<IMModel> models;

		public GetCSSInfoList(List<IMModel> models) {
			super(getActivity());
			this.models = models;
		}

		@Override
		public void onAfterDoInBackgroup(HasHeadResult result) {
			List<User> users = null;
			// Only a result code of 1 with non-empty data is parsed; anything else leaves users
			// null and the models keep no new profile.
			if (result != null && 1 == result.getResult()
					&& !TextUtils.isEmpty(result.getData())) {
				try {
					users = getWithList(result.getData(), new User());
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			if (users != null) {
				// Profiles are matched to models by position, which requires the API to answer in
				// the order of the uids sent; uids "42,7" put users[0] on contact 42.
				for (int i = 0; i < users.size(); i++) {
					models.get(i).setContactUser(users.get(i));
					conMap.put(models.get(i).getContact(), users.get(i));
				}
			}
			messageAdapter.clear();
			if (models != null && models.size() > 0) {
				messageAdapter.addAll(models);
			} else if (models != null && models.size() == 0) {
				messageAdapter.addAll(new ArrayList<IMModel>());
				setFailViewReason(0);
			} else if (models == null) {
				setFailViewReason(0);
				messageAdapter.addAll(new ArrayList<IMModel>());
				ActivityUtil.showToast(getActivity(), R.string.text_im_connect);
			}
			messageAdapter.notifyDataSetChanged();
		}

		@Override
		public HasHeadResult onDoInBackgroup()
				throws NetworkUnavailableException, HtppApiException,
				HttpParseException {
			try {
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < models.size(); i++) {
					sb.append(models.get(i).getContactUid() + ",");
				}
				// The trailing comma is cut off, so uids 42 and 7 are sent as "42,7"; with no
				// models no request is made and null is returned.
				if (sb.length() > 0) {
					return ((DecorationApplication) getActivity()
							.getApplication()).getApi().getCSSInfoListTask(
							sb.substring(0, sb.length() - 1));
				} else {
					return null;
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return null;
			}
		}

	}

}
