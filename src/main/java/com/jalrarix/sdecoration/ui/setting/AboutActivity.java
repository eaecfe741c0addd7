/*
 * Shows the about screen: the base activity's creation hooks inflate a static layout, then
 * initView titles the top bar; initData has nothing to load.
 */
package com.jalrarix.sdecoration.ui.setting;

import android.os.Bundle;

import com.jalrarix.core.activity.BaseCommonActivity;
import com.jalrarix.sdecoration.R;
import com.jalrarix.sdecoration.ui.view.Topbar;

public class AboutActivity extends BaseCommonActivity {

    private Topbar topbar;

    @Override
    protected void preparedCreate(Bundle savedInstanceState) {
        setContentView(R.layout.about_layout);
    }

    @Override
    protected void initView() {
        topbar = (Topbar) findViewById(R.id.topbar);
        topbar.setTitle(R.string.text_about);
    }

    @Override
    protected void initData() {

    }
}
