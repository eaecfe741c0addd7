package com.jalrarix.sdecoration.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.jalrarix.core.action.ActionTag;
import com.jalrarix.core.activity.BaseCommonActivity;
import com.jalrarix.im.client.IMManager;
import com.jalrarix.im.client.db.MessageDBService;
import com.jalrarix.sdecoration.R;
import com.jalrarix.sdecoration.application.DecorationApplication;
import com.jalrarix.sdecoration.ui.adapter.MyFragmentPagerAdapter;
import com.jalrarix.sdecoration.ui.fragment.MessageFragment;
import com.jalrarix.sdecoration.ui.fragment.SettingsFragment;
import com.jalrarix.sdecoration.ui.view.PagerIndicatorButtonGroup;
import com.jalrarix.sdecoration.ui.workorder.Checked;
import com.jalrarix.sdecoration.ui.workorder.UnCheck;

import java.util.ArrayList;
import java.util.List;

/**
 * Home: the tabs unchecked, checked, messages (third, where the unread badge goes) and settings.
 * It closes when the user logs out.
 */
public class HomeActivity extends BaseCommonActivity {
	/**
	 * The message fragment's index in the pager; it must follow the order in which fragments are
	 * added.
	 */
	private static final int TAB_MESSAGE = 2;

	private PagerIndicatorButtonGroup indicator_home;
	private ViewPager vp_pager;
	private UnCheck unCheck;
	private Checked checked;

	private BroadcastReceiver logoutReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Logging out from the settings tab already opened the login screen and finished home.
			if (!isFinishing()) {
				startActivity(new Intent(HomeActivity.this, LoginActivity.class));
				finish();
			}
		}
	};

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.layout_home_activity);
	}

	@Override
	protected void initView() {
		indicator_home = (PagerIndicatorButtonGroup) findViewById(R.id.indicator_home);
		vp_pager = (ViewPager) findViewById(R.id.vp_pager);
	}

	@Override
	protected void initData() {
		// Registered before the login check, so the unregister in onDestroy always has a match,
		// even when this screen finishes at once.
		registerReceiver(logoutReceiver, new IntentFilter(ActionTag.INTENT_ACTION_LOGGED_OUT));
		// With nobody logged in (after logout, from a push or the guide) the login screen opens instead.
		if (!((DecorationApplication) mApplication).isLogined()) {
			startActivity(new Intent(this, LoginActivity.class));
			finish();
			return;
		}
		List<Fragment> fragments = new ArrayList<Fragment>();
		fragments.add(unCheck = new UnCheck());
		fragments.add(checked = new Checked());
		fragments.add(MessageFragment.newInstance());
		fragments.add(SettingsFragment.newInstance());
		// All tabs stay alive: UnCheck and Checked keep their lists only while their views do, and
		// MessageFragment registers its receivers once per view.
		vp_pager.setOffscreenPageLimit(fragments.size() - 1);
		vp_pager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragments));
		vp_pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				checkTab(position);
			}
		});
		View.OnClickListener tabListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// No scroll animation; the page listener then marks the tab.
				vp_pager.setCurrentItem(indicator_home.getIndexByView(v), false);
			}
		};
		indicator_home.setResourceDataAndListener(R.string.app_indicator_uncheck, R.drawable.icon_uncheck, tabListener);
		indicator_home.setResourceDataAndListener(R.string.app_indicator_check, R.drawable.icon_checked, tabListener);
		indicator_home.setResourceDataAndListener(R.string.app_indicator_message, R.drawable.icon_message, tabListener);
		indicator_home.setResourceDataAndListener(R.string.app_indicator_settings, R.drawable.icon_settings, tabListener);
		// Setting the adapter does not fire onPageSelected for page 0, so the first tab is marked
		// here.
		checkTab(0);
		// Must come after the adapter is set, since it changes the current page.
		openMessagesIfNotified(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Keeps getIntent current for later reads.
		setIntent(intent);
		openMessagesIfNotified(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The badge is recounted from the database each time this screen returns.
		reFreshUnreadMsgs();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registration at the start of initData.
		unregisterReceiver(logoutReceiver);
	}

	/**
	 * A committed supervision order (request 100) or house check (request 101) moves from the
	 * unchecked to the checked lists, so both reload.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && (requestCode == 100 || requestCode == 101)) {
			// list types: 1 supervision, 0 house check
			int type = requestCode == 100 ? 1 : 0;
			// Flags are set first so the reload below picks up the changed type.
			unCheck.setNeedRefresh(true, type);
			checked.setNeedRefresh(true, type);
			reloadShownList(unCheck);
			reloadShownList(checked);
		}
	}

	/**
	 * The lists reload when they are shown; the one already shown in the host is told so again.
	 */
	private void reloadShownList(Fragment host) {
		List<Fragment> lists = host.getChildFragmentManager().getFragments();
		if (lists != null) {
			for (Fragment list : lists) {
				if (list != null && list.getUserVisibleHint()) {
					// Setting true again triggers the list's show-time load without changing what
					// is visible.
					list.setUserVisibleHint(true);
				}
			}
		}
	}

	/**
	 * Shows the unread badge on the message tab while the IM account has unread messages.
	 */
	public void reFreshUnreadMsgs() {
		// The count belongs to the IM account, which openHome in LoginActivity sets before home
		// opens.
		String me = IMManager.getIMManager().getPullAccount().getUsername();
		if (MessageDBService.getDBService(this).getUnreadMessageCount(me) > 0) {
			indicator_home.setMsgUnread();
		} else {
			indicator_home.setMsgRead();
		}
	}

	/**
	 * An IM notification opens home with the extra NOTIFICATION_DATA: show the messages.
	 */
	private void openMessagesIfNotified(Intent intent) {
		// A null intent, or one without the extra, leaves the current tab.
		if (intent != null && intent.hasExtra("NOTIFICATION_DATA")) {
			vp_pager.setCurrentItem(TAB_MESSAGE, false);
		}
	}

	private void checkTab(int position) {
		// Tab views carry their position as tag, so position must be 0 to 3.
		indicator_home.check(indicator_home.findViewWithTag(position).getId());
	}
}
