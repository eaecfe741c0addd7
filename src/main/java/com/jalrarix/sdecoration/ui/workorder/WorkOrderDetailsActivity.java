/*
 * Shows one work order's community, project manager and secondary items, and lets the user submit
 * the whole order. preparedCreate reads the order id and a mode from the "type" extra.
 * GetWorkOrderDetailsTask then loads the details for the logged-in user, and afterDealResult fills
 * the header, wires the dial button and builds the item list. In mode 0 tapping an item opens the
 * edit screen for a result, and the returned item replaces the one at its position. In mode 1
 * tapping an item opens a read-only screen chosen by its check result. Submit is visible only in
 * mode 0 and commits through WorkOrderCommit only when no item has check result 0.
 */
package com.jalrarix.sdecoration.ui.workorder;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrarix.core.activity.BaseCommonActivity;
import com.jalrarix.core.bean.common.CommonResultInfo;
import com.jalrarix.core.http.exception.HtppApiException;
import com.jalrarix.core.http.exception.HttpParseException;
import com.jalrarix.core.http.exception.NetworkUnavailableException;
import com.jalrarix.core.inter.ConfirmDialogListener;
import com.jalrarix.core.task.CommonAsyncTask;
import com.jalrarix.core.util.ActivityUtil;
import com.jalrarix.core.view.NoScrollListView;
import com.jalrarix.sdecoration.R;
import com.jalrarix.sdecoration.application.DecorationApplication;
import com.jalrarix.sdecoration.interfaces.DealResultListener;
import com.jalrarix.sdecoration.model.HasHeadResult;
import com.jalrarix.sdecoration.model.WorkOrderDetailsInfo;
import com.jalrarix.sdecoration.model.WorkOrderSecondaryItemInfo;
import com.jalrarix.sdecoration.task.HasHeadAsyncTask;
import com.jalrarix.sdecoration.ui.adapter.WorkOrderSecondaryItemListAdapter;
import com.jalrarix.sdecoration.ui.util.CommonUtils;
import com.jalrarix.sdecoration.ui.util.CustomDialogUtil;
import com.jalrarix.sdecoration.ui.util.CustomProgressDialog;
import com.jalrarix.sdecoration.ui.view.EmptyView;
import com.jalrarix.sdecoration.ui.view.Topbar;

import java.io.UnsupportedEncodingException;
import java.util.List;

public class WorkOrderDetailsActivity extends BaseCommonActivity implements
        View.OnClickListener {
    public static final String W_ID = "w_id";
    public static final String W_INFO = "w_info";
    public static final String W_POSITION = "w_position";
    public static final String W_C_NODE_NAME = "w_c_node_name";
    /**
     * Extra key for the mode: 0 allows editing and submitting, 1 shows check results, and a
     * missing extra gives -1, which opens nothing on tap.
     */
    public static final String INTENT_TYPE_CHECK_STATE = "type";
    private String id;
    /**
     * Taken from the loaded order's name and passed to each item screen as its title; null until
     * the details arrive.
     */
    private String c_node_name;
    private DecorationApplication app;
    private int type = -1;

    private Topbar topbar;
    private EmptyView load_fail;
    private LinearLayout load_success;
    private TextView community_name;
    private TextView community_address;
    private ImageView phone;
    private TextView manager_name;
    private TextView manager_tel;

    private NoScrollListView node_state_lv;

    /**
     * Stays null until a load returns at least one item; onClick treats null as a reason to stop.
     */
    private WorkOrderSecondaryItemListAdapter adapter;
    private TextView big_item_name;
    private View big_item_name_line;

    private Button submit;

    @Override
    protected void preparedCreate(Bundle savedInstanceState) {
        setContentView(R.layout.layout_workorder_details_activity);
        app = (DecorationApplication) mApplication;
        // Read with the literal key, which has the same value as W_ID.
        id = getIntent().getStringExtra("w_id");
        type = getIntent().getIntExtra(INTENT_TYPE_CHECK_STATE, -1);
    }

    @Override
    protected void initView() {
        topbar = (Topbar) findViewById(R.id.topbar);
        load_fail = (EmptyView) findViewById(R.id.load_fail);
        // Retry hides both layouts and reloads; the task's callbacks show one of them again.
        load_fail.setFailRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                load_success.setVisibility(View.GONE);
                load_fail.setVisibility(View.GONE);
                initDescData();
            }
        });

        load_success = (LinearLayout) findViewById(R.id.load_success);

        topbar.setTitle(R.string.text_details);

        community_name = (TextView) findViewById(R.id.community_name);
        community_address = (TextView) findViewById(R.id.community_address);
        phone = (ImageView) findViewById(R.id.phone);
        manager_name = (TextView) findViewById(R.id.manager_name);
        manager_tel = (TextView) findViewById(R.id.manager_tel);
        big_item_name = (TextView) findViewById(R.id.big_item_name);
        big_item_name_line = findViewById(R.id.big_item_name_line);

        node_state_lv = (NoScrollListView) findViewById(R.id.node_state_lv);

        submit = (Button) findViewById(R.id.submit);
        submit.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        initDescData();
    }

    private void initDescData() {
        new GetWorkOrderDetailsTask().execute();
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit:
                // Starts true and is cleared by any item whose check result is 0; results 1, 2, 0
                // lead to the refusal dialog, while 1, 3, 2 lead to the confirmation.
                boolean isCanSubmit=true;
                if(adapter==null){
                    // A null adapter means the details never loaded or had no items.
                    ActivityUtil.showToast(thisInstance, "请联系客服处理");
                    return;
                }
                List<WorkOrderSecondaryItemInfo> lists=adapter.getList();
                if(lists!=null&&lists.size()>0){
                    for(int i=0;i<lists.size();i++){
                        if(lists.get(i).getSecondary_item_check_result()==0){
                            isCanSubmit=false;
                        }
                    }
                    if(isCanSubmit){
                        if(lists!=null&&lists.size()>0){
                            CustomDialogUtil.showCustomerDialog(
                                    thisInstance,
                                    R.string.text_dialog_msg_prompt,
                                    R.string.text_workorder_can_submit,
                                    R.string.dialog_button_ok,
                                    R.string.dialog_button_cancel,
                                    new ConfirmDialogListener() {
                                        @Override
                                        public void onPositive(
                                                DialogInterface dialog) {
                                            // The commit runs only after the user confirms; on
                                            // success the activity closes with RESULT_OK.
                                            new WorkOrderCommit(thisInstance).execute();
                                        }

                                        @Override
                                        public void onNegative(
                                                DialogInterface dialog) {

                                        }
                                    });
                        }
                    }else{
                        // Information only: the negative button label is empty and both handlers
                        // do nothing.
                        CustomDialogUtil.showCustomerDialog(
                                thisInstance,
                                getString(R.string.text_dialog_msg_prompt),
                                getString(R.string.text_workorder_cant_submit),
                                getString(R.string.dialog_button_ok),
                                "", new ConfirmDialogListener() {

                            @Override
                            public void onPositive(DialogInterface arg0) {

                            }

                            @Override
                            public void onNegative(DialogInterface arg0) {

                            }
                        });
                    }

                }else{
                    ActivityUtil.showToast(thisInstance, "请联系客服处理");
                }
             break;
            default:
                break;
        }

    }

    private void afterDealResult(final WorkOrderDetailsInfo result) {
        // Kept so the item screens can use the order name as their title.
        c_node_name = result.getW_name();
        community_name.setText(result.getC_name());
        community_address.setText(result.getC_address().trim());
        manager_name.setText(result.getPm_name());
        manager_tel.setText(result.getPm_tel());
        big_item_name.setText(result.getW_name());

        // Submit is revealed only for mode 0; any other mode leaves it as the layout sets it.
        if(type != -1 && type == 0){
            submit.setVisibility(View.VISIBLE);
        }

        // Dials the manager number from this result, captured by the final parameter.
        phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.dialAction(thisInstance, result.getPm_tel());
            }
        });
        initlv(result.getSecondary_items());
    }

    private void initlv(final List<WorkOrderSecondaryItemInfo> listInfos) {
        if (listInfos != null && listInfos.size() > 0) {
            // The mode is passed to the adapter along with the items.
            adapter = new WorkOrderSecondaryItemListAdapter(thisInstance ,type, listInfos);
            node_state_lv.setAdapter(adapter);
            node_state_lv
                    .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent,
                                                View view, int position, long id) {
                            WorkOrderSecondaryItemInfo info = adapter
                                    .getItemData(position);
                            Intent intent = new Intent();
                            switch (type){
                                // 正常工單
                                case 0 :
                                    intent.setClass(thisInstance,
                                            WorkOrderSecondaryItemEditActivity.class);
                                    intent.putExtra(W_POSITION, position);
                                    intent.putExtra("w_info", info);
                                    intent.putExtra(W_C_NODE_NAME, c_node_name);
                                    // Request code 1 is the one onActivityResult checks.
                                    startActivityForResult(intent, 1);
                                    break;
                                //查看结果
                                case 1:
                                    // Check results other than 1, 2 and 3, such as 0, leave isNeed
                                    // false, so tapping that item does nothing.
                                    boolean isNeed=false;
                                    switch (info.getSecondary_item_check_result()){
                                        case 1:
                                            //符合描述
                                            intent.setClass(thisInstance, WorkOrderCheckPassActivity.class);
                                            isNeed=true;
                                            break;
                                        case 2:
                                            //不符合描述
                                            intent.setClass(thisInstance, WorkOrderCheckUnPassActivity.class);
                                            isNeed=true;
                                            break;
                                        case 3:
                                            //安全验收
                                            intent.setClass(thisInstance, HouseCheckSecondarySuccessActivity.class);
                                            isNeed=true;
                                            break;
                                    }
                                    if(isNeed){
                                        intent.putExtra("w_info", info);
                                        intent.putExtra(W_C_NODE_NAME, c_node_name);
                                        startActivity(intent);
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                    });
        } else {
            // With no items the divider under the order name is hidden and the adapter stays null.
            big_item_name_line.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            // Only a RESULT_OK reply with both a position and an item updates the list. A reply
            // with position 2 replaces the third row in place, so a later submit check sees its
            // new check result.
            if (resultCode == RESULT_OK && data != null) {
                int position = data.getIntExtra(W_POSITION, -1);
                WorkOrderSecondaryItemInfo info = (WorkOrderSecondaryItemInfo) data
                        .getSerializableExtra("w_info");
                if (position != -1 && info != null) {
                    adapter.setItemData(position, info);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Loads the order details through HasHeadAsyncTask with a loading message. On success it shows
     * the content layout and then fills it.
     */
    class GetWorkOrderDetailsTask extends
            HasHeadAsyncTask<WorkOrderDetailsInfo> {
        public GetWorkOrderDetailsTask() {
            super(thisInstance, R.string.text_loading,
                    new DealResultListener<WorkOrderDetailsInfo>() {
                        @Override
                        public void dealResult(WorkOrderDetailsInfo result) {
                            doFailLayout(true);
                            afterDealResult(result);
                        }
                    }, new WorkOrderDetailsInfo());
        }

        @Override
        public HasHeadResult onDoInBackgroup()
                throws NetworkUnavailableException, HtppApiException,
                HttpParseException {
            // An UnsupportedEncodingException is printed, and null goes back to the base task.
            HasHeadResult result = null;
            try {
                result = app.getApi().getWorkOrderDetailsInfo(app
                        .getLoginUser().getU_id(), id);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        public void onload_fail(String reason) {
            // The base failure handling runs first; then the reason, if any, is set and the empty
            // view is shown.
            super.onload_fail(reason);
            if (!TextUtils.isEmpty(reason)) {
                load_fail.setFailReason(reason);
            }
            doFailLayout(false);
        }
    }


    /**
     * Submits the whole work order for the logged-in user and closes the screen when the server
     * reports success.
     */
    class WorkOrderCommit extends CommonAsyncTask<CommonResultInfo> {
        /**
         * Built from the base task's context field as the instance is created, before the
         * constructor body runs.
         */
        CustomProgressDialog dialog= new CustomProgressDialog(context, R.style.dialog);

        public WorkOrderCommit(Context context) {
            super(context);
            loadingresid = R.string.text_submit_loading;
            initLoadDialog(R.string.text_submit_loading);
        }

        /**
         * For a finishing activity loadingresid is zeroed. The custom dialog is attached whenever
         * resource_id is nonzero, and the constructor passes the submit text id.
         */
        private void initLoadDialog(int resource_id) {
            if (context instanceof Activity
                    && ((Activity) context).isFinishing()) {
                loadingresid = 0;
            }
            if (resource_id != 0) {
                dialog.setResId(resource_id);
                setLoadingDialog(dialog);
            }
        }

        @Override
        public void onAfterDoInBackgroup(CommonResultInfo r) {
            // A result of 1 marks RESULT_OK and finishes this activity; any other value shows the
            // server's message as a toast.
            if (r.getResult() == 1) {
                setResult(RESULT_OK);
                finish();
            } else {
                ActivityUtil.showToast(thisInstance, r.getMsg());
            }
        }

        @Override
        public CommonResultInfo onDoInBackgroup() throws NetworkUnavailableException, HtppApiException, HttpParseException {
            CommonResultInfo resultInfo = null;
            // An UnsupportedEncodingException is printed, and null goes back to the base task.
            try {
                resultInfo = app.getApi().commitWorkOrder(app.getLoginUser().getU_id(),id);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return resultInfo;
        }
    }

}
