/*
 * Shows the accepted work orders as two swipeable pages, a house-check list and a supervision
 * list, both created with status 1. The pager and the top radio group are kept in step both ways:
 * tapping a tab moves the pager, and selecting a page, by swipe or otherwise, checks the matching
 * tab. The host calls setNeedRefresh to flag one child list for reloading; the child acts on the
 * flag the next time it loads.
 */
package com.jalrarix.sdecoration.ui.workorder;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalrarix.sdecoration.R;
import com.jalrarix.sdecoration.ui.adapter.MyFragmentPagerAdapter;
import com.jalrarix.sdecoration.ui.view.ScrollViewPager;
import com.jalrarix.sdecoration.ui.view.TopRadioGroup;

import java.util.ArrayList;
import java.util.List;

//已验收的fragment
public class Checked extends Fragment implements View.OnClickListener {
	private static final String TAG = "Checked";

	private TopRadioGroup group;
	private ScrollViewPager vp;
	private HouseCheckFragment hcf;
	private SupervisionFragment sf;
	private TextView title;

	private int currentId = 0;

	/**
	 * Reads the target page index from the clicked view's tag, so the tag has to be an Integer
	 * page index or the cast throws.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			vp.setCurrentItem((Integer) v.getTag());
		}
	};

	/**
	 * listType 0 goes to the house-check page and 1 to the supervision page, matching the order
	 * the pages are added in onCreateView; any other value is ignored. hcf and sf stay null until
	 * onCreateView has run.
	 */
	public void setNeedRefresh(boolean isNeed, int listType) {
		switch (listType) {
		case 0:// 验房
			hcf.setNeedRefresh(isNeed);
			break;
		case 1:// 监理
			sf.setNeedRefresh(isNeed);
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.uncheck_main_layout, null);
		vp = (ScrollViewPager) view.findViewById(R.id.uncheck_vp);
		title = (TextView) view.findViewById(R.id.title);
		title.setText("已验收");

		List<Fragment> list = new ArrayList<Fragment>();
		sf = SupervisionFragment.newInstance(1);
		hcf = HouseCheckFragment.newInstance(1);
		// The order of adding sets the page index: house check is page 0 and supervision is page
		// 1, which lines up with the tab labels below.
		list.add(hcf);
		list.add(sf);

		// Uses the child fragment manager because the pages are nested inside this fragment rather
		// than in the activity.
		MyFragmentPagerAdapter adapter = new MyFragmentPagerAdapter(
				getChildFragmentManager(), list);

		group = (TopRadioGroup) view.findViewById(R.id.uncheck_radio_group);
		group.setContent(new String[] { "验房", "监理" }, R.color.green,
				R.drawable.search_bottom_select, new TopRadioGroup.ClickListener() {
					@Override
					public void onItemChecked(int position) {
						vp.setCurrentItem(position);
					}
				}, 14.0F);

		vp.setAdapter(adapter);
		// Keeps the tab in step when the user swipes, which is the reverse direction of the tab
		// click listener above.
		vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				group.setItemChecked(position);

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Always opens on the first page, the house-check list.
		vp.setCurrentItem(0);
	}

	@Override
	public void onClick(View v) {
	}
}
