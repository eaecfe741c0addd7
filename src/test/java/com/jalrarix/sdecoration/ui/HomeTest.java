/*
 * Logs in as a test supervisor from the app's start and checks the home screen. It covers tab
 * labels and switching, the unread badge driven by the message store, and the order lists
 * reloading only after a details screen returns OK. It also covers an IM notification opening the
 * message tab, and leaving home while a message sync runs. The helpers find fragments in the
 * support fragment manager, press the supervision tab of an order list, and poll the main looper
 * until the adapter holds an exact row count.
 */
package com.jalrarix.sdecoration.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.Callable;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.jalrarix.core.view.pulltorefresh.PullToRefreshListView;
import com.jalrarix.im.client.IMManager;
import com.jalrarix.im.client.db.MessageDBService;
import com.jalrarix.im.client.dto.MessageData;
import com.jalrarix.im.client.dto.MessageDto;
import com.jalrarix.im.client.dto.NotificationData;
import com.jalrarix.im.client.listener.Notifier;
import com.jalrarix.sdecoration.AppTestSupport;
import com.jalrarix.sdecoration.R;
import com.jalrarix.sdecoration.application.DecorationApplication;
import com.jalrarix.sdecoration.ui.fragment.MessageFragment;
import com.jalrarix.sdecoration.ui.fragment.SettingsFragment;
import com.jalrarix.sdecoration.ui.workorder.Checked;
import com.jalrarix.sdecoration.ui.workorder.SupervisionFragment;
import com.jalrarix.sdecoration.ui.workorder.UnCheck;

/** Home from the app's start: its tabs, the unread badge, the lists after a committed order, the IM notification. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	@Before
	public void setUp() throws Exception {
		// Each test starts from the server's seed data, since one of them commits an order.
		AppTestSupport.resetApi();
	}

	@Test
	public void homeShowsUncheckedSupervisionOrdersAndItsTabsOpen() throws Exception {
		HomeActivity home = AppTestSupport.login("13800000001", "123456");
		RadioGroup tabs = (RadioGroup) home.findViewById(R.id.indicator_home);
		assertEquals("待验收|已验收|消息|设置", tabText(tabs, 0) + "|" + tabText(tabs, 1) + "|" + tabText(tabs, 2) + "|" + tabText(tabs, 3));
		// The first tab is checked on arrival.
		assertEquals(tabs.getChildAt(0).getId(), tabs.getCheckedRadioButtonId());

		// The unchecked tab's supervision list must hold exactly three orders.
		ListView list = supervisionList(home, UnCheck.class, 3);
		String rows = rowText(list);
		assertTrue(rows, rows.contains("翠湖花园3-201(水电验收)") && rows.contains("翠湖花园5-602(泥木验收)") && rows.contains("滨江一号1-1101(油漆验收)"));

		ViewPager pager = (ViewPager) home.findViewById(R.id.vp_pager);
		// Each tab click moves the pager to that tab's index.
		tabs.getChildAt(2).performClick();
		assertEquals(2, pager.getCurrentItem());
		assertTrue(AppTestSupport.screenText(shown(home, MessageFragment.class).getView()).contains("消息"));
		tabs.getChildAt(3).performClick();
		assertEquals(3, pager.getCurrentItem());
		// The settings page shows the logged-in user's name.
		assertTrue(AppTestSupport.screenText(shown(home, SettingsFragment.class).getView()).contains("张监理"));
	}

	@Test
	public void unreadBadgeFollowsTheStoredMessages() throws Exception {
		HomeActivity home = AppTestSupport.login("13800000001", "123456");
		RadioButton message = (RadioButton) ((RadioGroup) home.findViewById(R.id.indicator_home)).getChildAt(2);
		MessageDBService store = MessageDBService.getDBService(home);
		String me = IMManager.getIMManager().getPullAccount().getUsername();
		// The IM account belongs to the logged-in user 1001.
		assertEquals("1001|zxb_s", me);

		// A stored message to another user leaves the plain icon.
		store.saveMessageDto(new MessageDto(System.currentTimeMillis(), "9001|zxb_c", "1002|zxb_s", "", "给别人的", 0));
		received(home);
		assertEquals(R.drawable.icon_message, badge(message));

		// An unread message to this user switches to the unread icon.
		store.saveMessageDto(new MessageDto(System.currentTimeMillis(), "9001|zxb_c", me, "", "您好", 0));
		received(home);
		assertEquals(R.drawable.icon_message_unread, badge(message));

		// Marking the conversation read brings the plain icon back.
		store.setMessageReaded("9001|zxb_c", me);
		received(home);
		assertEquals(R.drawable.icon_message, badge(message));
	}

	@Test
	public void committedOrderReloadsTheListsAndCancelLeavesThem() throws Exception {
		HomeActivity home = AppTestSupport.login("13800000001", "123456");
		ListView unchecked = supervisionList(home, UnCheck.class, 3);
		// Commits order W1003 on the server directly, so only a reload can drop it from the list.
		InputStream in = new URL("http://api.decoration.example/decoration_commitWorkOrder.action?u_id=1001&w_id=W1003").openStream();
		in.close();
		// Clicks the third row, which opens its details for a result.
		unchecked.performItemClick(unchecked.getAdapter().getView(2, null, unchecked), 2, 2);
		Intent details = shadowOf(home).getNextStartedActivityForResult().intent;

		// On cancel, the sleep and idle give any reload time to land; the list must still hold
		// three rows.
		shadowOf(home).receiveResult(details, Activity.RESULT_CANCELED, null);
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, unchecked.getAdapter().getCount());

		// On OK, the list reloads to two rows without the committed order, which then shows among
		// the checked tab's three.
		shadowOf(home).receiveResult(details, Activity.RESULT_OK, null);
		rows(unchecked, 2);
		assertFalse(rowText(unchecked).contains("滨江一号1-1101"));
		((RadioGroup) home.findViewById(R.id.indicator_home)).getChildAt(1).performClick();
		assertTrue(rowText(supervisionList(home, Checked.class, 3)).contains("滨江一号1-1101"));
	}

	@Test
	public void imNotificationOpensTheMessageTab() throws Exception {
		AppTestSupport.login("13800000001", "123456");
		// Posts an IM notification through the Notifier and takes the intent its tap would send.
		new Notifier(IMManager.getXmppManager()).notify(new NotificationData("1", "sdecoration", "你有1条新消息", ""));
		NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(
				Context.NOTIFICATION_SERVICE);
		Intent tapped = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();

		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, tapped).setup().get();
		RadioGroup tabs = (RadioGroup) home.findViewById(R.id.indicator_home);
		// Home built from that intent opens on the message tab, index 2, with that tab's button
		// checked.
		assertEquals(2, ((ViewPager) home.findViewById(R.id.vp_pager)).getCurrentItem());
		assertEquals(tabs.getChildAt(2).getId(), tabs.getCheckedRadioButtonId());
	}

	@Test
	public void leavingHomeWhileTheMessagesSyncLeavesNoCrash() throws Exception {
		// Logs in by hand instead of through login, to keep the ActivityController for the
		// lifecycle calls below.
		DecorationApplication.getInstance().setFirst();
		final Activity login = AppTestSupport.typeLogin("13800000001", "123456");
		AppTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return login.isFinishing();
			}
		});
		ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, shadowOf(login).getNextStartedActivity()).setup();
		((RadioGroup) home.get().findViewById(R.id.indicator_home)).getChildAt(2).performClick();
		// Gives the sync that the message tab started time to run.
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
		// a pull down on the messages starts the sync again, and the user goes back while it runs
		PullToRefreshListView pull = (PullToRefreshListView) shown(home.get(), MessageFragment.class).getView().findViewById(R.id.pull_listview);
		long t = SystemClock.uptimeMillis();
		// A press at y 10, ten moves 40 px apart down to 410, and a release there make a 400 px
		// pull.
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int i = 1; i <= 10; i++) {
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, 10 + 40 * i, 0));
		}
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, 410, 0));
		shadowOf(Looper.getMainLooper()).idle();
		// Home is finished and destroyed while the new sync may still be running.
		home.get().finish();
		home.pause().stop().destroy();
		// The wait and idle let late callbacks arrive after destroy; the test passes if none of
		// them throws.
		Thread.sleep(3000);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String tabText(RadioGroup tabs, int i) {
		return ((RadioButton) tabs.getChildAt(i)).getText().toString();
	}

	/** The tab's fragment, once it is the one shown. */
	private static Fragment shown(HomeActivity home, Class<? extends Fragment> type) {
		// Only a fragment whose user visible hint is set counts as shown.
		for (Fragment f : home.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f) && f.getUserVisibleHint()) {
				return f;
			}
		}
		throw new AssertionError(type.getSimpleName() + " not shown");
	}

	/** Shows 监理 on the given tab and waits for its list to hold the given number of orders. */
	private static ListView supervisionList(HomeActivity home, Class<? extends Fragment> tab, int count) throws Exception {
		for (Fragment host : home.getSupportFragmentManager().getFragments()) {
			if (tab.isInstance(host)) {
				// The first child of the radio group holds the tab buttons; its second child is
				// the supervision tab.
				ViewGroup top = (ViewGroup) ((ViewGroup) host.getView().findViewById(R.id.uncheck_radio_group)).getChildAt(0);
				top.getChildAt(1).performClick();
				for (Fragment f : host.getChildFragmentManager().getFragments()) {
					if (f instanceof SupervisionFragment) {
						// getActureListView gives the ListView inside the pull-to-refresh wrapper.
						ListView list = ((PullToRefreshListView) f.getView().findViewById(R.id.pull_listview)).getActureListView();
						rows(list, count);
						return list;
					}
				}
			}
		}
		throw new AssertionError("no supervision list on " + tab.getSimpleName());
	}

	private static void rows(final ListView list, final int count) throws Exception {
		AppTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Waits for an exact count; more or fewer rows keep it waiting until the 20 s
				// timeout fails the test.
				return list.getAdapter().getCount() == count;
			}
		});
	}

	/** The texts of all the list's rows, as they show when scrolled to. */
	private static String rowText(ListView list) {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each row is built fresh with no convert view, so rows off screen are included.
			text.append(AppTestSupport.screenText(list.getAdapter().getView(i, null, list)));
		}
		return text.toString();
	}

	/** What the IM listener broadcasts once it has stored a received message. */
	private static void received(HomeActivity home) throws Exception {
		// Sent to the IM callback action and limited to the app's package.
		Intent intent = new Intent(IMManager.getIMManager().getCallbackBrocastAction());
		intent.setPackage(home.getPackageName());
		intent.putExtra("NOTIFICATION_DATA", new MessageData("rick:message:text", "9001|zxb_c", "1001|zxb_s", "", "您好"));
		home.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static int badge(RadioButton button) {
		// Index 1 of the compound drawables is the top one; the resource id it was created from
		// tells which icon is shown.
		return shadowOf(button.getCompoundDrawables()[1]).getCreatedFromResId();
	}
}
