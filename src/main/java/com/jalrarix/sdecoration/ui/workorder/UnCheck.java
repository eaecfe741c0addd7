/*
 * Hosts two work-order lists in a ViewPager under a TopRadioGroup header, keeping both in sync:
 * tapping a label moves the pager and swiping checks the matching label. A HouseCheckFragment sits
 * at page 0 and a SupervisionFragment at page 1, both created with status 0. setNeedRefresh passes
 * a refresh request to one of them, using the same index order. The child fragments exist only
 * after onCreateView has run.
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
import com.jalrarix.sdecoration.ui.view.TopRadioGroup;

import java.util.ArrayList;
import java.util.List;

public class UnCheck extends Fragment implements View.OnClickListener {
    private static final String TAG = "UnCheck";
    private ViewPager vp;
    private HouseCheckFragment hcf;
    private SupervisionFragment sf;
    private TopRadioGroup group;
    private int currentId = 0;
    private TextView title;


    /**
     * Expects the clicked view's tag to hold an Integer page index.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            vp.setCurrentItem((Integer) v.getTag());
        }
    };

    /**
     * Type 0 goes to the house-check page and 1 to the supervision page; other values are ignored.
     * hcf and sf are set in onCreateView, so calling this earlier would hit null.
     */
    public void setNeedRefresh(boolean needRefresh, int type) {
        //0验房，1监理
        switch (type) {
            case 0:
                hcf.setNeedRefresh(needRefresh);
                break;
            case 1:
                sf.setNeedRefresh(needRefresh);
                break;

        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.uncheck_main_layout, null);
        group = (TopRadioGroup) view.findViewById(R.id.uncheck_radio_group);
        //标签文字,选中时的颜色,选中时的背景,点击事件,字号
        group.setContent(new String[]{"验房", "监理"}, R.color.green, R.drawable.search_bottom_select, new TopRadioGroup.ClickListener() {
            @Override
            public void onItemChecked(int position) {
                vp.setCurrentItem(position);
            }
        }, 14f);
        vp = (ViewPager) view.findViewById(R.id.uncheck_vp);
        title = (TextView) view.findViewById(R.id.title);
        title.setText("待验收");
        List<Fragment> list = new ArrayList<>();

        sf = SupervisionFragment.newInstance(0);
        hcf = HouseCheckFragment.newInstance(0);
        // The insertion order fixes the page indices that the header labels and setNeedRefresh
        // rely on.
        list.add(hcf);
        list.add(sf);
        // The child fragment manager nests the pages in this fragment's lifecycle.
        MyFragmentPagerAdapter adapter = new MyFragmentPagerAdapter(getChildFragmentManager(), list);
        vp.setAdapter(adapter);
        vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {


                // Checks the header label for the page reached by swiping, so header and pager
                // agree.
                group.setItemChecked(position);

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Always opens on the house-check page when the view is created.
        vp.setCurrentItem(0);
    }

    @Override
    public void onClick(View v) {

    }


}
