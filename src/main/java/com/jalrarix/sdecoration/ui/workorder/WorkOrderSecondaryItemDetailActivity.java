/*
 * Activity whose three BaseCommonActivity lifecycle hooks are empty, so it sets no layout and
 * loads no data.
 */
package com.jalrarix.sdecoration.ui.workorder;

import android.os.Bundle;

import com.jalrarix.core.activity.BaseCommonActivity;

public class WorkOrderSecondaryItemDetailActivity extends BaseCommonActivity {

    @Override
    protected void preparedCreate(Bundle savedInstanceState) {

    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {

    }
}
