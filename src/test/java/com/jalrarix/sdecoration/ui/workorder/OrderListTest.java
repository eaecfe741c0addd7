/*
 * Checks the order lists on the home screen after a login: pages of 20 added by pulling up, a pull
 * down that reloads from the first page, the empty view, row reuse, and which orders each user and
 * status gets. list taps a home tab and then the house-check or supervision switch on it to reach
 * the PullToRefreshListView, and rows polls until the adapter holds an exact count. Pulls are done
 * as a drag of touch events after the selection has moved to the end or the top. One test cuts the
 * network through the ConnectivityManager shadow to check the error text, and checks that a failed
 * load more does not skip a page.
 */
package com.jalrarix.sdecoration.ui.workorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.Callable;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.jalrarix.core.view.pulltorefresh.PullToRefreshListView;
import com.jalrarix.sdecoration.AppTestSupport;
import com.jalrarix.sdecoration.R;
import com.jalrarix.sdecoration.application.DecorationApplication;
import com.jalrarix.sdecoration.model.HouseCheckWorkOrderList;
import com.jalrarix.sdecoration.ui.HomeActivity;

/** The order lists on home from the app's start: paging with load more, pull to refresh, the empty view, what each list holds. */
@RunWith(RobolectricTestRunner.class)
public class OrderListTest {

	@Before
	public void setUp() throws Exception {
		// Each test starts from fresh API data, since pullDownShowsTheOrdersAsTheyAreNow commits
		// an order.
		AppTestSupport.resetApi();
	}

	@Test
	public void checkedSupervisionOrdersComeTwentyAPageWithLoadMore() throws Exception {
		HomeActivity home = AppTestSupport.login("13800000002", "abc123");
		PullToRefreshListView pull = list(home, 1, SupervisionFragment.class);
		// The first load must fill exactly 20 rows, one page.
		ListView list = rows(pull, 20);
		pullUp(pull);
		// Load more adds the next page, and 21 means that page held one order.
		rows(pull, 21);
		assertTrue(rowText(list).contains("云谷小区3-01(开工验收)"));

		// past the last page: nothing added, and told so
		pullUp(pull);
		AppTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "没有更多数据了".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// The count stays at 21 after the toast, so the empty page added nothing.
		assertEquals(21, list.getAdapter().getCount());

		// a pull down starts again from the first page
		pullDown(pull);
		// Back to 20: the refresh replaces the rows with the first page instead of adding to them.
		rows(pull, 20);
	}

	@Test
	public void houseCheckRowReusedForAnOrderWithoutAddressShowsNone() throws Exception {
		ListView list = rows(list(AppTestSupport.login("13800000001", "123456"), 0, HouseCheckFragment.class), 2);
		((HouseCheckWorkOrderList) list.getAdapter().getItem(1)).setC_address("");
		// Row 0's view is passed as convertView for row 1, as the list does when it recycles; its
		// address must be cleared, not left showing row 0's.
		View row = list.getAdapter().getView(1, list.getAdapter().getView(0, null, list), list);
		assertEquals("", ((TextView) row.findViewById(R.id.address)).getText().toString());
	}

	@Test
	public void pullDownShowsTheOrdersAsTheyAreNow() throws Exception {
		HomeActivity home = AppTestSupport.login("13800000001", "123456");
		PullToRefreshListView pull = list(home, 0, SupervisionFragment.class);
		ListView list = rows(pull, 3);
		// Commits W1003 outside the app, as another device would.
		InputStream in = new URL("http://api.decoration.example/decoration_commitWorkOrder.action?u_id=1001&w_id=W1003").openStream();
		in.close();
		pullDown(pull);
		// After the refresh only 2 orders are left, and the committed order's text is gone.
		rows(pull, 2);
		assertFalse(rowText(list).contains("滨江一号1-1101"));
	}

	@Test
	public void houseCheckListsHoldTheUsersOrdersOfTheirStatus() throws Exception {
		HomeActivity home = AppTestSupport.login("13800000001", "123456");
		String unchecked = rowText(rows(list(home, 0, HouseCheckFragment.class), 2));
		assertTrue(unchecked, unchecked.contains("湖畔新城8-502") && unchecked.contains("湖畔新城9-1202"));
		// The checked house-check list, status 1, holds one order.
		assertTrue(rowText(rows(list(home, 1, HouseCheckFragment.class), 1)).contains("湖畔新城3-301"));
	}

	@Test
	public void emptyViewShowsWhenThereIsNone() throws Exception {
		HomeActivity home = AppTestSupport.login("13800000002", "abc123");
		PullToRefreshListView unchecked = list(home, 0, HouseCheckFragment.class);
		assertTrue(rowText(rows(unchecked, 1)).contains("云谷小区2-202"));
		View none = unchecked.getActureListView().getEmptyView();
		// With rows present, the empty view is either not set or not visible.
		assertTrue(none == null || none.getVisibility() != View.VISIBLE);

		final PullToRefreshListView checked = list(home, 1, HouseCheckFragment.class);
		// The empty view can show only after the checked list's load has ended, so this waits for
		// it.
		AppTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				View empty = checked.getActureListView().getEmptyView();
				return empty != null && empty.isShown();
			}
		});
		assertTrue(AppTestSupport.screenText(checked.getActureListView().getEmptyView()).contains("暂无数据"));
	}

	@Test
	public void withoutNetworkTheListSaysWhyAndLoadMoreAsksTheSamePageAgain() throws Exception {
		DecorationApplication.getInstance().setFirst();
		// The login is done by typing on the login screen, so the network can be cut after that
		// screen finishes and before home is taken from it.
		final Activity login = AppTestSupport.typeLogin("13800000002", "abc123");
		AppTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return login.isFinishing();
			}
		});
		ConnectivityManager connectivity = (ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept so the network can be restored later.
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		// With no active network info, the connection counts as down.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		// Home is taken from the login screen only after the cut, so its first list load already
		// runs offline.
		HomeActivity home = AppTestSupport.startedFrom(login, HomeActivity.class);
		final PullToRefreshListView pull = list(home, 1, SupervisionFragment.class);
		AppTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				View empty = pull.getActureListView().getEmptyView();
				// The empty view must explain the failure with text that mentions the network
				// (网络).
				return empty != null && empty.isShown() && AppTestSupport.screenText(empty).contains("网络");
			}
		});

		shadowOf(connectivity).setActiveNetworkInfo(network);
		pullDown(pull);
		// Back online, a pull down loads the first 20 rows.
		rows(pull, 20);
		shadowOf(connectivity).setActiveNetworkInfo(null);
		pullUp(pull);
		AppTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The failed load has ended once the pulled list springs back to scrollY 0, and
				// only then is the count checked.
				return pull.getScrollY() == 0;
			}
		});
		assertEquals(20, pull.getActureListView().getAdapter().getCount());
		shadowOf(connectivity).setActiveNetworkInfo(network);
		pullUp(pull);
		// 21 shows the retry asked for page 2 again; had the failed attempt moved on to page 3,
		// which is empty, the count would have stayed at 20.
		rows(pull, 21);
	}

	/** Taps the home tab (0 to check, 1 checked), then 验房 or 监理 on it, and returns the list shown. */
	private static PullToRefreshListView list(HomeActivity home, int tab, Class<? extends Fragment> type) {
		// The indicator tab is found by its Integer tag, 0 or 1.
		home.findViewById(R.id.indicator_home).findViewWithTag(tab).performClick();
		for (Fragment host : home.getSupportFragmentManager().getFragments()) {
			// && binds tighter than ||, so this reads as (UnCheck and tab 0) or (Checked and tab
			// 1).
			if (host instanceof UnCheck && tab == 0 || host instanceof Checked && tab == 1) {
				// The radio group's first child holds the two switches, index 0 for house check
				// and 1 for supervision.
				ViewGroup top = (ViewGroup) ((ViewGroup) host.getView().findViewById(R.id.uncheck_radio_group)).getChildAt(0);
				top.getChildAt(type == HouseCheckFragment.class ? 0 : 1).performClick();
				for (Fragment f : host.getChildFragmentManager().getFragments()) {
					if (type.isInstance(f)) {
						return (PullToRefreshListView) f.getView().findViewById(R.id.pull_listview);
					}
				}
			}
		}
		// Reached when no host or no fragment of the type was found, and fails the test naming
		// what was missing.
		throw new AssertionError("no " + type.getSimpleName() + " on tab " + tab);
	}

	private static ListView rows(PullToRefreshListView pull, final int count) throws Exception {
		final ListView list = pull.getActureListView();
		AppTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// An exact match: a count that goes past the target never satisfies it, so the
				// wait runs out.
				return list.getAdapter().getCount() == count;
			}
		});
		return list;
	}

	/** The texts of all the list's rows, as they show when scrolled to. */
	private static String rowText(ListView list) {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each row is built fresh with no convertView, so rows that are off screen count too.
			text.append(AppTestSupport.screenText(list.getAdapter().getView(i, null, list)));
		}
		return text.toString();
	}

	/** Scrolls to the end of the list and drags it up. */
	private static void pullUp(PullToRefreshListView pull) {
		ListView list = pull.getActureListView();
		list.setSelection(list.getAdapter().getCount() - 1);
		// The main looper runs the selection first, so the list is at its end before the drag
		// starts.
		shadowOf(Looper.getMainLooper()).idle();
		drag(pull, -400);
	}

	/** Scrolls to the top of the list and drags it down. */
	private static void pullDown(PullToRefreshListView pull) {
		pull.getActureListView().setSelection(0);
		// The top row is selected and laid out first, so the drag starts at the list's start.
		shadowOf(Looper.getMainLooper()).idle();
		drag(pull, 400);
	}

	private static void drag(PullToRefreshListView pull, float dy) {
		long t = SystemClock.uptimeMillis();
		// Downward drags start 10 px from the top, upward ones 10 px above the bottom.
		float y = dy > 0 ? 10 : pull.getHeight() - 10;
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
		// Ten moves of dy/10 each: for dy -400 and a height of 800 the touch goes 790, 750, … down
		// to 390, then lifts at 390 after 200 ms.
		for (int i = 1; i <= 10; i++) {
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, y + dy * i / 10, 0));
		}
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, y + dy, 0));
	}
}
