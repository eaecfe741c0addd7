/*
 * Shows one house-check work order, fetched by the id passed in the intent, and lets the user open
 * its report and submit it. preparedCreate reads the id and check state, initView binds the views,
 * and initData starts the fetch. On success the task reveals the content layout, and
 * afterDealResult fills it and stores the order in info. On failure the task shows a retry view
 * that fetches again. State 0 offers editing and submission and takes back an edited copy of the
 * order. State 1 only opens a read-only report. Submitting needs at least one check image, and a
 * successful commit finishes with RESULT_OK.
 */
package com.jalrarix.sdecoration.ui.workorder;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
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
import com.jalrarix.sdecoration.R;
import com.jalrarix.sdecoration.application.DecorationApplication;
import com.jalrarix.sdecoration.interfaces.DealResultListener;
import com.jalrarix.sdecoration.model.HasHeadResult;
import com.jalrarix.sdecoration.model.HouseWorkOrderDetailInfo;
import com.jalrarix.sdecoration.task.HasHeadAsyncTask;
import com.jalrarix.sdecoration.ui.util.CommonUtils;
import com.jalrarix.sdecoration.ui.util.CustomDialogUtil;
import com.jalrarix.sdecoration.ui.util.CustomProgressDialog;
import com.jalrarix.sdecoration.ui.view.EmptyView;
import com.jalrarix.sdecoration.ui.view.Topbar;

import java.io.UnsupportedEncodingException;

/**
 * 验房信息详情
 * 包括验房状态0为待验房，1为已验房
 */
public class HouseCheckDetailActivity extends BaseCommonActivity implements View.OnClickListener {
	/**
	 * Check state extra: 0 means pending and 1 means checked, matching the cases in
	 * afterDealResult and initHouseCheckItem. It falls back to -1 when the extra is absent, and
	 * then neither case applies.
	 */
	public static final String INTENT_TYPE_CHECK_STATE = "type";
	public static final String W_ID = "w_id";
	public static final String W_INFO = "w_info";
	public static final String W_C_NODE_NAME = "w_c_node_name";
	public static final String W_POSITION = "w_position";
	private Topbar topbar;
	private EmptyView load_fail;
	private LinearLayout load_success;
	private TextView community_name, community_address, owner_name, owner_tel;
	private ImageView phone, arrow;
	private String id;
	private DecorationApplication app;
	private TextView big_item_name, content;
	private View house_check_report_item;
	private int type = -1;
	/**
	 * Filled by initHouseCheckItem once the details load, replaced by onActivityResult after
	 * editing, and read by the submit click to check for images.
	 */
	private HouseWorkOrderDetailInfo info;
	private Button submit;

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.house_check_detail_layout);
		app = (DecorationApplication) mApplication;
		id = getIntent().getStringExtra(W_ID);
		type = getIntent().getIntExtra(INTENT_TYPE_CHECK_STATE, -1);
	}

	@Override
	protected void initView() {
		topbar = (Topbar) findViewById(R.id.topbar);
		load_fail = (EmptyView) findViewById(R.id.load_fail);
		// Hides both layouts while the retry fetch runs; doFailLayout then shows exactly one of
		// them when the task ends.
		load_fail.setFailRetryListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				load_success.setVisibility(View.GONE);
				load_fail.setVisibility(View.GONE);
				initDescData();
			}
		});
		load_success = (LinearLayout) findViewById(R.id.load_success);
		topbar.setTitle("验房详情");
		community_name = (TextView) findViewById(R.id.community_name);
		community_address = (TextView) findViewById(R.id.community_address);
		phone = (ImageView) findViewById(R.id.phone);
		owner_name = (TextView) findViewById(R.id.owner_name);
		owner_tel = (TextView) findViewById(R.id.owner_tel);
		big_item_name = (TextView) findViewById(R.id.big_item_name);
		house_check_report_item = findViewById(R.id.house_check_report_item);
		content = (TextView) findViewById(R.id.content);
		arrow = (ImageView) findViewById(R.id.arrow);
		submit = (Button) findViewById(R.id.submit);
		submit.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		initDescData();
	}

	private void initDescData() {
		new GetHouseCheckWorkOrderDetailsInfo().execute();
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

	/**
	 * Loads the details on a background task with a loading message. The listener runs only on a
	 * parsed result, and an empty HouseWorkOrderDetailInfo instance is handed to the base class.
	 */
	class GetHouseCheckWorkOrderDetailsInfo extends HasHeadAsyncTask<HouseWorkOrderDetailInfo> {

		public GetHouseCheckWorkOrderDetailsInfo() {
			super(thisInstance, R.string.text_loading,
					new DealResultListener<HouseWorkOrderDetailInfo>() {
						@Override
						public void dealResult(HouseWorkOrderDetailInfo result) {
							// Reveals the content layout first, then fills it from the result.
							doFailLayout(true);
							afterDealResult(result);
						}
					}, new HouseWorkOrderDetailInfo());

		}

		@Override
		public HasHeadResult onDoInBackgroup() throws NetworkUnavailableException,
				HtppApiException, HttpParseException {
			return DecorationApplication.getInstance().getApi()
					.getHouseCheckWorkOrderDetailInfo(HouseCheckDetailActivity.this.id);
		}

		/**
		 * Keeps the view's default fail text when the message is empty and only overrides it with
		 * a non-empty one.
		 */
		@Override
		public void onload_fail(String msg) {
			super.onload_fail(msg);
			if (!TextUtils.isEmpty(msg)) {
				load_fail.setFailReason(msg);
			}
			doFailLayout(false);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit:
			// Blocks submission when there are no check images, null or empty alike. It shows a
			// prompt whose only button just dismisses it, with -1 passed in place of a second
			// button.
			if (info.getH_check_imgs() == null || 0 == info.getH_check_imgs().size()) {
				CustomDialogUtil.showCustomerDialog(thisInstance,
						R.string.text_dialog_msg_prompt,
						R.string.text_house_check_unsubmit,
						R.string.dialog_button_ok, -1,
						new ConfirmDialogListener() {

							@Override
							public void onPositive(DialogInterface dialog) {
								dialog.dismiss();
							}

							@Override
							public void onNegative(DialogInterface dialog) {
							}
						});
			} else {
				// With images present, asks for confirmation; only OK starts the commit task.
				CustomDialogUtil.showCustomerDialog(thisInstance,
						R.string.text_dialog_msg_prompt,
						R.string.text_workorder_can_submit, R.string.dialog_button_ok,
						R.string.dialog_button_cancel, new ConfirmDialogListener() {

							@Override
							public void onPositive(DialogInterface dialog) {
								new HouseCheckWorkOrderCommit(thisInstance).execute();
							}

							@Override
							public void onNegative(DialogInterface dialog) {
							}
						});
			}
			break;
		default:
			break;
		}
	}

	@SuppressWarnings("deprecation")
	private void afterDealResult(final HouseWorkOrderDetailInfo result) {

		community_name.setText(result.getC_name());
		community_address.setText(result.getC_address());
		owner_name.setText(result.getOwner_name());
		owner_tel.setText(result.getOwner_tel());
		big_item_name.setText("验房报告");

		// The check state picks the mode: 0 shows submit and an edit icon, 1 hides submit and
		// shows a go arrow. Other values leave the layout defaults.
		switch (type) {
		case 0:
			submit.setVisibility(View.VISIBLE);
			content.setText("上传现场验房报告");
			arrow.setImageResource(R.drawable.icon_list_write);
			break;
		case 1:
			submit.setVisibility(View.GONE);
			content.setText("查看现场验房报告");
			arrow.setImageResource(R.drawable.arrow_right_go);
			break;
		}

		// Dials the owner's number from the loaded result, not from the text view.
		phone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonUtils.dialAction(thisInstance, result.getOwner_tel());
			}
		});

		if (result != null) {
			initHouseCheckItem(result);
		}
	}

	/**
	 * 初始化基础验房报告
	 */
	private void initHouseCheckItem(final HouseWorkOrderDetailInfo info) {
		// The field is updated for the submit check, but the click listener below sends the
		// captured parameter. A later replacement of the field by onActivityResult therefore does
		// not change what is passed to the next screen.
		this.info = info;
		house_check_report_item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				switch (type) {
				case 0:
					intent.setClass(thisInstance, HouseCheckSecondaryItemActivity.class);
					intent.putExtra(W_INFO, info);
					// Request code 1 ties this launch to the check in onActivityResult.
					startActivityForResult(intent, 1);
					break;
				case 1:
					intent.setClass(thisInstance, HouseCheckSecondarySuccessActivity.class);
					intent.putExtra(W_INFO, info);
					startActivity(intent);
					break;
				}

			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result for request 1 replaces info, taking the edited copy returned under
		// W_INFO, so a following submit sees the images added there.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			info = (HouseWorkOrderDetailInfo) data.getSerializableExtra(W_INFO);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	class HouseCheckWorkOrderCommit extends CommonAsyncTask<CommonResultInfo> {

		CustomProgressDialog dialog = new CustomProgressDialog(context, R.style.dialog);

		public HouseCheckWorkOrderCommit(Context context) {
			super(context);
			loadingresid = R.string.text_submit_loading;
			initLoadDialog(R.string.text_submit_loading);
		}

		/**
		 * A finishing activity clears loadingresid. The dialog is still configured whenever resid
		 * is non-zero, since that test uses the parameter.
		 */
		private void initLoadDialog(int resid) {
			if (context instanceof Activity && ((Activity) context).isFinishing())
				loadingresid = 0;
			if (resid != 0) {
				dialog.setResId(resid);
				setLoadingDialog(dialog);
			}
		}

		@Override
		public void onAfterDoInBackgroup(CommonResultInfo r) {
			// A result of 1 means the commit succeeded: RESULT_OK is set before finish so it
			// reaches the caller. Any other value shows the server's message and keeps the screen
			// open.
			if (r.getResult() == 1) {
				HouseCheckDetailActivity.this.setResult(RESULT_OK);
				HouseCheckDetailActivity.this.finish();
			} else {
				ActivityUtil.showToast(thisInstance, r.getMsg());
			}
		}

		@Override
		public CommonResultInfo onDoInBackgroup() throws NetworkUnavailableException,
				HtppApiException, HttpParseException {
			// An encoding failure is only printed, and then null is returned.
			CommonResultInfo info = null;
			try {
				info = DecorationApplication.getInstance().getApi()
						.commitHouseCheckWorkOrder(HouseCheckDetailActivity.this.id);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return info;
		}
	}
}
