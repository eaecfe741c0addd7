/*
 * Shows a four-page swipeable introduction. initView builds one GuideFragment per page from a text
 * and an image resource, hands the list to MyFragmentPagerAdapter on the vp_home pager, and binds
 * a CirclePageIndicator to that pager. A page-change listener on the indicator hides the dots on
 * the final page and shows them again on the others. initView relies on the layout set in
 * preparedCreate, since it looks up vp_home and indicator by id.
 */
package com.jalrarix.sdecoration.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.jalrarix.core.activity.BaseCommonActivity;
import com.jalrarix.core.view.viewpager.CirclePageIndicator;
import com.jalrarix.sdecoration.R;
import com.jalrarix.sdecoration.ui.adapter.MyFragmentPagerAdapter;
import com.jalrarix.sdecoration.ui.fragment.GuideFragment;

import java.util.ArrayList;
import java.util.List;

public class UserGuideActivity extends BaseCommonActivity {

	private ViewPager vp_home;
	private List<Fragment> pagerFragments;
	private MyFragmentPagerAdapter pagerAdapter;
	private CirclePageIndicator indicator;

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.layout_guide);
	}

	@Override
	protected void initView() {
		vp_home = (ViewPager) findViewById(R.id.vp_home);
		pagerFragments = new ArrayList<Fragment>();
		pagerFragments.add(GuideFragment.getInstance(
				getString(R.string.text_guide1), R.drawable.guide1));
		pagerFragments.add(GuideFragment.getInstance(
				getString(R.string.text_guide2), R.drawable.guide2));
		pagerFragments.add(GuideFragment.getInstance(
				getString(R.string.text_guide3), R.drawable.guide3));
		// Only the fourth page receives a third argument, the begin text, in addition to its text
		// and image.
		pagerFragments.add(GuideFragment.getInstance(
				getString(R.string.text_guide4), R.drawable.guide4,
				getString(R.string.text_begin_exper)));

		pagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager(),
				pagerFragments);
		vp_home.setAdapter(pagerAdapter);

		indicator = (CirclePageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(vp_home);
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// hide the indicator on the last guide page
				if (position == 3) {
					indicator.setVisibility(View.GONE);
				}else{
					// Swiping back from the last page needs this branch, or the indicator would
					// stay GONE on the earlier pages.
					indicator.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	@Override
	protected void initData() {
	}

}
