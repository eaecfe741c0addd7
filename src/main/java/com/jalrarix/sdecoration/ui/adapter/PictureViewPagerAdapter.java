/*
 * Feeds a ViewPager one PicturePageFragment per ImageItem and passes along an optional
 * ImageLoadingListener, which stays null when the two-argument constructor is used. The adapter
 * holds the caller's list reference rather than its own list, so the caller edits that list and
 * then calls notifyDataSetChanged to refresh the pages.
 */
package com.jalrarix.sdecoration.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.jalrarix.sdecoration.ui.fragment.PicturePageFragment;
import com.jalrarix.sdecoration.ui.picture.ImageItem;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.List;

public class PictureViewPagerAdapter extends FragmentPagerAdapter {

	private List<ImageItem> picList = null;
	ImageLoadingListener listener = null;

	public PictureViewPagerAdapter(FragmentManager fm, List<ImageItem> picList) {
		super(fm);
		this.picList = picList;
	}
	
	public PictureViewPagerAdapter(FragmentManager fm, List<ImageItem> picList, ImageLoadingListener listener) {
		super(fm);
		this.picList = picList;
		this.listener = listener;
	}

	@Override
	public Fragment getItem(int position) {
		return PicturePageFragment.create(picList.get(position), listener);
	}

	@Override
	public int getCount() {
		return picList.size();
	}
	
	@Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }
	
	@Override
	public int getItemPosition(Object object) {
	   // POSITION_NONE tells the ViewPager that no current page keeps its place. After
	   // notifyDataSetChanged, every page is therefore removed and instantiated again, which lets
	   // edits to picList appear.
	   return POSITION_NONE;
    }
}
