/*
 * Lists the problems recorded for a secondary item that failed its check. The item and the top bar
 * title come from intent extras, and a missing item ends the activity. initData sends
 * GetWorkOrderSecondaryItemDetailTask with the item's work order id and secondary item id. On
 * success the content layout is shown and a new adapter is filled with getProblems. On failure the
 * empty view is shown, and its retry repeats the request.
 */
package com.jalrarix.sdecoration.ui.workorder;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.jalrarix.core.activity.BaseCommonActivity;
import com.jalrarix.sdecoration.R;
import com.jalrarix.sdecoration.interfaces.DealResultListener;
import com.jalrarix.sdecoration.model.WorkOrderSecondaryItemDetailInfo;
import com.jalrarix.sdecoration.model.WorkOrderSecondaryItemInfo;
import com.jalrarix.sdecoration.task.GetWorkOrderSecondaryItemDetailTask;
import com.jalrarix.sdecoration.ui.adapter.WorkOrderSecondaryItemEditUnQualifiedAdapter;
import com.jalrarix.sdecoration.ui.view.EmptyView;
import com.jalrarix.sdecoration.ui.view.Topbar;

/**
 * 功能描述：工单详情不符合描述
 */
public class WorkOrderCheckUnPassActivity extends BaseCommonActivity {
    private Topbar topbar;
    private EmptyView load_fail;
    private LinearLayout load_success;
    private ListView lv;

    private WorkOrderSecondaryItemInfo info;

    private String c_node_name;

    private WorkOrderSecondaryItemEditUnQualifiedAdapter adapter;

    @Override
    protected void preparedCreate(Bundle savedInstanceState) {
        setContentView(R.layout.layout_workorder_checkunpass_activity);
        info = (WorkOrderSecondaryItemInfo) getIntent().getSerializableExtra(
                "w_info");
        c_node_name = getIntent().getStringExtra("w_c_node_name");
        // initDescData dereferences info with no check of its own, so this is the only guard
        // against a missing extra.
        if (info == null) {
            finish();
        }
    }

    @Override
    protected void initView() {
        topbar = (Topbar) findViewById(R.id.topbar);
        load_fail = (EmptyView) findViewById(R.id.load_fail);
        // Retry hides both layouts; the next callback of the reissued task shows one of them
        // again.
        load_fail.setFailRetryListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                load_success.setVisibility(View.GONE);
                load_fail.setVisibility(View.GONE);
                initDescData();

            }
        });

        load_success = (LinearLayout) findViewById(R.id.load_success);

        topbar.setTitle(c_node_name);

        lv = (ListView) findViewById(R.id.lv);

    }

    @Override
    protected void initData() {
        initDescData();
    }

    private void initDescData() {
        new GetWorkOrderSecondaryItemDetailTask(thisInstance, info.getW_id(),
                info.getSecondary_item_id(),
                new DealResultListener<WorkOrderSecondaryItemDetailInfo>() {
                    @Override
                    public void dealResult(WorkOrderSecondaryItemDetailInfo result) {

                        // Shows the content layout before filling it, whether or not the result is
                        // null.
                        doFailLayout(true);
                        afterDealResult(result);
                    }
                }) {
            @Override
            public void load_fail(String reason) {
                // An empty reason keeps whatever message the empty view already holds.
                if (!TextUtils.isEmpty(reason)) {
                    load_fail.setFailReason(reason);
                }
                doFailLayout(false);
            }
        }.execute();
    }

    private void doFailLayout(boolean isSuccess) {
        if (isSuccess) {
            load_success.setVisibility(View.VISIBLE);
            load_fail.setVisibility(View.GONE);
        } else {
            load_success.setVisibility(View.GONE);
            load_fail.setVisibility(View.VISIBLE);
        }
    }

    private void afterDealResult(WorkOrderSecondaryItemDetailInfo result) {
        if (result != null) {
            // A fresh adapter per successful load, so a retry replaces the earlier problem list
            // rather than appending to it.
            adapter=new WorkOrderSecondaryItemEditUnQualifiedAdapter(thisInstance);
            lv.setAdapter(adapter);
            adapter.addAllProblems(result.getProblems());
        }
    }
}
