/*
 * Follows a first login into the user guide. The guide's pager holds four pages, and the start
 * button is hidden on the first page. On the last page the indicator is gone and a visible start
 * button opens home and finishes the guide. A fresh launcher start afterwards goes straight to
 * home.
 */
package com.jalrarix.sdecoration.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.jalrarix.sdecoration.AppTestSupport;
import com.jalrarix.sdecoration.R;

/** The user guide that the first login opens: its pages, then home; later logins open home. */
@RunWith(RobolectricTestRunner.class)
public class UserGuideTest {

	@Test
	public void firstLoginShowsTheGuideThatEndsInHome() throws Exception {
		AppTestSupport.resetApi();
		final Activity login = AppTestSupport.typeLogin("13800000001", "123456");
		// The login screen finishes itself once login succeeds, so isFinishing marks the moment
		// the next screen has been started.
		AppTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return login.isFinishing();
			}
		});
		UserGuideActivity guide = AppTestSupport.startedFrom(login, UserGuideActivity.class);
		ViewPager pager = (ViewPager) guide.findViewById(R.id.vp_home);
		assertEquals(4, pager.getAdapter().getCount());
		assertTrue(AppTestSupport.screenText(pager).contains(guide.getString(R.string.text_guide1)));
		assertEquals(View.INVISIBLE, pager.getChildAt(0).findViewById(R.id.btn_begin).getVisibility());

		// Jumping to the last page without animation and then idling the main looper lets the
		// pager lay out that page and lets the guide react to the page change.
		pager.setCurrentItem(3, false);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, guide.findViewById(R.id.indicator).getVisibility());
		Button begin = null;
		// A pager child's index need not match its page position, so the begin button is found as
		// the one that is visible rather than by index.
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).findViewById(R.id.btn_begin).getVisibility() == View.VISIBLE) {
				begin = (Button) pager.getChildAt(i).findViewById(R.id.btn_begin);
			}
		}
		assertEquals(guide.getString(R.string.text_begin_exper), begin.getText().toString());
		// Setting the pressed state should switch the button's state-list background to
		// btn_resent2_press. Comparing the fill colours of the two GradientDrawables checks that.
		begin.setPressed(true);
		assertEquals(((GradientDrawable) guide.getResources().getDrawable(R.drawable.btn_resent2_press)).getColor().getDefaultColor(),
				((GradientDrawable) begin.getBackground().getCurrent()).getColor().getDefaultColor());

		begin.performClick();
		AppTestSupport.startedFrom(guide, HomeActivity.class);
		assertTrue(guide.isFinishing());
		// A new launcher start after the guide must open home, not the guide again.
		AppTestSupport.startedFrom(AppTestSupport.startLauncher(), HomeActivity.class);
	}
}
