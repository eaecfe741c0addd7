/*
 * Shows a list of pictures as swipeable pages and keeps the title bar reading "current/total".
 * preparedCreate takes the list either from AlbumInitHelper's chosen pictures (when the intent's
 * "from_album" flag is true) or from the PICLIST extra, and reads the starting page. initView
 * needs both values: it builds the pager over that list, jumps to the starting page and retitles
 * on every page change. currentPostion is the state shared by the page listener and
 * setTopbarTitle.
 */
package com.jalrarix.sdecoration.ui.workorder;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.jalrarix.core.activity.BaseCommonActivity;
import com.jalrarix.sdecoration.R;
import com.jalrarix.sdecoration.ui.adapter.PictureViewPagerAdapter;
import com.jalrarix.sdecoration.ui.picture.AlbumInitHelper;
import com.jalrarix.sdecoration.ui.picture.ImageItem;
import com.jalrarix.sdecoration.ui.view.Topbar;

import java.util.List;

public class LargerImageBrowsingActivity extends BaseCommonActivity {
    public static final String POSITION = "postion";
    public static final String PICLIST = "picture_list";
    private ViewPager vp_pager;
    private PictureViewPagerAdapter adapter;
    private List<ImageItem> picList;
    private int currentPostion;
    private Topbar topbar;

    @Override
    protected void preparedCreate(Bundle arg0) {
        setContentView(R.layout.layout_picture_viewpager);
        // The album flag wins; the PICLIST extra is read only when the flag is absent or false.
        if (getIntent().getBooleanExtra("from_album", false)) {
            picList = AlbumInitHelper.getChoosedPicList();
        } else
            picList = (List<ImageItem>) getIntent().getSerializableExtra(PICLIST);
        // A missing or empty list leaves nothing to page through, so the activity asks to close.
        if (picList == null || picList.size() <= 0)
            finish();
        // With no POSITION extra the first page is shown.
        currentPostion = getIntent().getIntExtra(POSITION, 0);

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        topbar = (Topbar) findViewById(R.id.topbar);
        setTopbarTitle();

        vp_pager = (ViewPager) findViewById(R.id.vp_pager);
        adapter = new PictureViewPagerAdapter(getSupportFragmentManager(), picList);

        vp_pager.setAdapter(adapter);
        vp_pager.setCurrentItem(currentPostion);

        vp_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {
                // Keeps currentPostion in step with the pager so setTopbarTitle shows the newly
                // selected page.
                currentPostion = arg0;
                setTopbarTitle();

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });

    }

    private void setTopbarTitle() {
        // Pager positions are zero-based but shown one-based: with currentPostion 2 and five
        // pictures the text is "3/5".
        String pageText = new StringBuilder().append(currentPostion + 1).append("/").append(picList.size()).toString();
        topbar.setTitle("查看大图(" + pageText + ")");
    }
}
