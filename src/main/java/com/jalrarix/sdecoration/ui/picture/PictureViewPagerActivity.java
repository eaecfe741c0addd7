/*
 * Pages through ImageItems with a ViewPager backed by PictureViewPagerAdapter, opening at the
 * passed position. The list is AlbumInitHelper's chosen list when from_album is true, else the
 * serialized PICLIST extra. The top bar title is set from the file name of each page as it is
 * selected.
 */
package com.jalrarix.sdecoration.ui.picture;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.jalrarix.core.activity.BaseCommonActivity;
import com.jalrarix.sdecoration.R;
import com.jalrarix.sdecoration.ui.adapter.PictureViewPagerAdapter;
import com.jalrarix.sdecoration.ui.util.PictureUtil;
import com.jalrarix.sdecoration.ui.view.Topbar;

import java.util.List;

public class PictureViewPagerActivity extends BaseCommonActivity implements View.OnClickListener {

	public static final String PICLIST = "picture_list";
	public static final String POSITION = "postion";

	private ViewPager vp_pager;
	private List<ImageItem> picList;
	private PictureViewPagerAdapter adapter;
	private Topbar topbar;

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.layout_picture_viewpager);
	}

	@Override
	protected void initView() {
		if (getIntent().getBooleanExtra("from_album", false)) {
			picList = AlbumInitHelper.getChoosedPicList();
		} else {
			picList = (List<ImageItem>) getIntent().getSerializableExtra(PICLIST);
		}

		if (picList == null || picList.size() <= 0) {
			PictureViewPagerActivity.this.finish();
		}

		topbar = (Topbar) findViewById(R.id.topbar);
		vp_pager = (ViewPager) findViewById(R.id.vp_pager);
		adapter = new PictureViewPagerAdapter(getSupportFragmentManager(), picList);
		vp_pager.setAdapter(adapter);
		vp_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				topbar.setTitle(PictureUtil.getFileName(picList.get(position).getImagePath()));
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		// The title is also set here because ViewPager reports no page change when the item is
		// already current, such as position 0. The size check keeps get from running on an empty
		// list.
		int postion = getIntent().getIntExtra(POSITION, 0);
		vp_pager.setCurrentItem(postion);
		if (picList != null && picList.size() > 0)
			topbar.setTitle(PictureUtil.getFileName(picList.get(postion).getImagePath()));
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Any exception while saving state is swallowed so it cannot crash the activity; the saved
		// state may then be incomplete.
		try {
			super.onSaveInstanceState(outState);
		} catch (Exception ignored) {
		}
	}

	@Override
	protected void initData() {

	}

	/**
	 * Closes the viewer through the normal back path.
	 */
	public void onItemClick() {
		onBackPressed();
	}

	@Override
	public void onClick(View view) {
	}
}
