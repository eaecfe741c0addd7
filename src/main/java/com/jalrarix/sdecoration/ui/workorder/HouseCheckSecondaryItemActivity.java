/*
 * Lets the user attach photos to a work order's house-inspection report and submit them. On start
 * it reads the work order from the "w_info" intent extra and fetches the report's existing images.
 * It loads those images into the shared AlbumInitHelper picture state and redraws the grid from
 * it. Tapping the top-bar right button uploads the newly chosen pictures with postDecorationImg,
 * moves the returned images into the un-album list, and then runs CommitSecondaryItem. That task
 * sends the whole un-album list for the work order and returns the updated work order as the
 * activity result. User edits to the grid set isImgChange, which makes back press ask for
 * confirmation, and finish clears the shared picture state.
 */
package com.jalrarix.sdecoration.ui.workorder;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.jalrarix.core.bean.common.CommonResultInfo;
import com.jalrarix.core.http.exception.HtppApiException;
import com.jalrarix.core.http.exception.HttpParseException;
import com.jalrarix.core.http.exception.NetworkUnavailableException;
import com.jalrarix.core.inter.ConfirmDialogListener;
import com.jalrarix.core.task.CommonAsyncTask;
import com.jalrarix.core.util.ActivityUtil;
import com.jalrarix.sdecoration.R;
import com.jalrarix.sdecoration.api.HttpApi;
import com.jalrarix.sdecoration.application.DecorationApplication;
import com.jalrarix.sdecoration.interfaces.DealResultListener;
import com.jalrarix.sdecoration.model.DecorationImage;
import com.jalrarix.sdecoration.model.HasHeadResult;
import com.jalrarix.sdecoration.model.HouseCheckWorkOrderSecondaryItemDetailInfo;
import com.jalrarix.sdecoration.model.HouseWorkOrderDetailInfo;
import com.jalrarix.sdecoration.model.WorkOrderCheckProblemInfo;
import com.jalrarix.sdecoration.task.HasHeadAsyncTask;
import com.jalrarix.sdecoration.ui.choosephotoview.CommonChoosePhotoView;
import com.jalrarix.sdecoration.ui.fragment.WorkOrderSecondaryItemEditQualifiedFragment;
import com.jalrarix.sdecoration.ui.fragment.WorkOrderSecondaryItemEditUnQualifiedFragment;
import com.jalrarix.sdecoration.ui.picture.AlbumInitHelper;
import com.jalrarix.sdecoration.ui.picture.BaseEditPictureActivity;
import com.jalrarix.sdecoration.ui.picture.ImageItem;
import com.jalrarix.sdecoration.ui.util.CustomDialogUtil;
import com.jalrarix.sdecoration.ui.util.CustomProgressDialog;
import com.jalrarix.sdecoration.ui.util.PictureUtil;
import com.jalrarix.sdecoration.ui.view.EmptyView;
import com.jalrarix.sdecoration.ui.view.Topbar;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * Of the two fragment callbacks it implements, only the image one changes state; the problems
 * callback has an empty body.
 */
public class HouseCheckSecondaryItemActivity extends
		BaseEditPictureActivity implements WorkOrderSecondaryItemEditUnQualifiedFragment.SetEditActivityProblems,
		WorkOrderSecondaryItemEditQualifiedFragment.SetEditActivityImgs {

	private static final String TAG = "HouseCheckActivity";

	private Topbar topbar;
	private EmptyView load_fail;
	private LinearLayout load_success;

	/**
	 * Work order received from the caller. Its W_id keys both the detail request and the commit,
	 * and it is sent back with the committed images on success.
	 */
	private HouseWorkOrderDetailInfo info;
	
	private CommonChoosePhotoView choose_photo_view;
	private CustomProgressDialog loading_Dialog;
	/**
	 * Set when the upload dialog is cancelled with the back key. The upload callback reads it to
	 * skip the commit and then resets it.
	 */
	private boolean isDialogDismissByBackKey = false;
	
	/**
	 * Creates the dialog once and reuses it for both the image-upload and the report-commit phase.
	 * Cancelling it only sets isDialogDismissByBackKey; the upload request itself keeps running.
	 */
	private CustomProgressDialog getLoadingDialog() {
		if (loading_Dialog == null) {
			loading_Dialog = new CustomProgressDialog(thisInstance, R.style.dialog, R.string.text_dialog_upload_image);
			loading_Dialog.setCancelable(true);
			loading_Dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					isDialogDismissByBackKey = true;
				}
			});
		}
		return loading_Dialog;
	}

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.house_check_secondary_layout);
		info = (HouseWorkOrderDetailInfo) getIntent().getSerializableExtra(
				"w_info");
		AlbumInitHelper.init(true);
	}

	@Override
	protected void initView() {
		topbar = (Topbar) findViewById(R.id.topbar);
		topbar.setTitle("验房报告");
		load_fail = (EmptyView) findViewById(R.id.load_fail);
		// Hides both panes so that neither stale content nor the old error shows while the new
		// request runs; its result then calls doFailLayout to show one of them.
		load_fail.setFailRetryListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				load_success.setVisibility(View.GONE);
				load_fail.setVisibility(View.GONE);
				initDescData();
			}
		});
		load_success = (LinearLayout) findViewById(R.id.load_success);
		choose_photo_view = (CommonChoosePhotoView) findViewById(R.id.choose_photo_view);
		initTopbarRightButton();
	}

	@Override
	protected void initData() {
		initDescData();
	}

	/**
	 * Used for user-driven changes, so it always marks the images as changed.
	 */
	public void updateGridByList(List<ImageItem> imageItems) {
		choose_photo_view.updateGridByList(imageItems);
		onSetEditActivityImgs();
	}
	
	public void clearList(){
		choose_photo_view.clearDate();
		onSetEditActivityImgs();
	}

	/**
	 * Passing isNotCallback as true redraws the grid without setting isImgChange. afterDealResult
	 * uses this so that images already stored on the server do not trigger the exit prompt.
	 */
	public void updateGridByList(List<ImageItem> imageItems, boolean isNotCallback) {
		choose_photo_view.updateGridByList(imageItems);
		if (!isNotCallback) {
			onSetEditActivityImgs();
		}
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
	 * Does nothing when the server returns no images, which leaves the grid as it was. With two
	 * stored images, both are converted, added to the un-album list, and the grid is rebuilt from
	 * getAllChooseList without marking a change.
	 */
	private void afterDealResult(HouseCheckWorkOrderSecondaryItemDetailInfo result) {
		List<DecorationImage> lists = result.getH_check_imgs();
		if (lists != null && lists.size() > 0) {
			AlbumInitHelper.upDateChoosedPicUnAlbumList(PictureUtil.convertImageBeanToImageItemWithIP(lists));
			updateGridByList(AlbumInitHelper.getAllChooseList(), true);
		}
	}

	private void initDescData() {
		new GetHouseCheckWorkOrderSecondaryItemDetail(thisInstance, info.getW_id()).execute();
	}

	private void initTopbarRightButton() {
		topbar.setRightButton("完成");
		topbar.setRightListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no chosen pictures the tap is ignored, so nothing is uploaded or committed.
				if (AlbumInitHelper.isChoosePic()) {
					loading_Dialog = getLoadingDialog();
					if (!loading_Dialog.isShowing()) {
						loading_Dialog.show();
					}
					DecorationApplication.getInstance().getApi().postDecorationImg(
							AlbumInitHelper.getChoosedPicList(), new HttpApi.ImgCallback() {
								@Override
								public void result(ArrayList<DecorationImage> imgList) {
									// The dialog is reshown with the report-upload text only if it
									// is still visible, so a dialog cancelled with the back key
									// stays closed.
									if (loading_Dialog.isShowing()) {
										loading_Dialog.setResId(R.string.text_dialog_upload_report, true);
										loading_Dialog.show();
									}
									// A back-key cancel skips the commit, and the flag is cleared
									// so that the next tap can commit again.
									if (!isDialogDismissByBackKey) {
										if (imgList != null && imgList.size() > 0) {
											ArrayList<DecorationImage> imgs = new ArrayList<DecorationImage>();
											for (int i = 0; i < imgList.size(); i++) {
												// Returned images with an empty large path are
												// dropped. The rest get img_ip prepended to both
												// paths: img_ip "X" and img_l "a.jpg" give "Xa.jpg",
												// and img_s is built the same way.
												if (!TextUtils.isEmpty(imgList.get(i).getImg_l())) {
													DecorationImage image = imgList.get(i);
													image.setImg_l(image.getImg_ip() + image.getImg_l());
													image.setImg_s(image.getImg_ip() + image.getImg_s());
													imgs.add(image);
												}
											}
											// The uploaded pictures join the un-album list, and
											// the chosen list is cleared so that the same pictures
											// are not uploaded again on a later tap.
											AlbumInitHelper.addALLToChoosedPicUnAlbumList(
													PictureUtil.convertImageBeanToImageItemWithIP(imgs));
											AlbumInitHelper.clearChooseList();
										}
										// Runs even when the upload returned no images, and then
										// commits only the images already in the un-album list.
										commit();
									} else {
										isDialogDismissByBackKey = false;
									}
								}
								
								// A failed upload does not commit. It clears the cancel flag and
								// closes the dialog.
								@Override
								public void badResult() {
									isDialogDismissByBackKey = false;
									if (loading_Dialog.isShowing()) {
										loading_Dialog.dismiss();
									}
								}
							}, thisInstance,false,0);
				}
			}
		});
	}
	
	/**
	 * Skips the commit if the activity is already finishing, for example after a back press during
	 * the upload.
	 */
	private void commit(){
		if(!isFinishing()){
			new CommitSecondaryItem(thisInstance).execute();
		}
	}
	
	
	/**
	 * Loads the report's stored images. Success shows the content pane and passes the result to
	 * afterDealResult, and failure shows the error pane.
	 */
	class GetHouseCheckWorkOrderSecondaryItemDetail
			extends HasHeadAsyncTask<HouseCheckWorkOrderSecondaryItemDetailInfo> {

		private String w_id;

		public GetHouseCheckWorkOrderSecondaryItemDetail(Context context,
				String w_id) {
			super(context, R.string.text_loading,
					new DealResultListener<HouseCheckWorkOrderSecondaryItemDetailInfo>() {
						@Override
						public void dealResult(
								HouseCheckWorkOrderSecondaryItemDetailInfo result) {
							HouseCheckSecondaryItemActivity.this
									.doFailLayout(true);
							afterDealResult(result);
						}
					}, new HouseCheckWorkOrderSecondaryItemDetailInfo());
			this.w_id = w_id;
		}

		@Override
		public HasHeadResult onDoInBackgroup() throws NetworkUnavailableException,
				HtppApiException, HttpParseException {
			HasHeadResult result = null;
			try {
				result = DecorationApplication
						.getInstance()
						.getApi()
						.getHouseCheckWorkOrderSecondaryDetails(
								w_id);
			} catch (UnsupportedEncodingException e) {

			}
			return result;
		}

		@Override
		public void onload_fail(String reason) {
			super.onload_fail(reason);
			// An empty reason keeps the failure text the view already had.
			if (!TextUtils.isEmpty(reason)) {
				load_fail.setFailReason(reason);
			}
			HouseCheckSecondaryItemActivity.this.doFailLayout(false);
		}
	}

	@Override
	protected void afterGetPicture(List<ImageItem> imageItems) {
		updateGridByList(AlbumInitHelper.getAllChooseList());
	}

	@Override
	protected void afterTakePicture(ImageItem imageItem) {
		// The photo is marked selected and added to the chosen list, which the Done button
		// uploads.
		imageItem.setSelected(true);
		AlbumInitHelper.getChoosedPicList().add(imageItem);
		updateGridByList(AlbumInitHelper.getAllChooseList());
	}
	
	@Override
	protected void afterEditPictureList(List<ImageItem> imageItems) {
		super.afterEditPictureList(imageItems);
		updateGridByList(AlbumInitHelper.getAllChooseList());
	}

	@Override
	public void finish() {
		// Runs on every exit, including the one after a successful commit, so the shared picture
		// state does not carry over to the next screen.
		AlbumInitHelper.clearAllChooseList();
		super.finish();
	}
	
	/**
	 * Reuses the launching intent as the result and puts the updated work order back under the
	 * same "w_info" key.
	 */
	private void dealResultOk(List<DecorationImage> items){
		Intent data = getIntent();
		info.setH_check_imgs(items);
		data.putExtra("w_info", info);
		setResult(RESULT_OK, data);
		finish();
	}
	
	class CommitSecondaryItem extends CommonAsyncTask<CommonResultInfo>{

		/**
		 * Filled in onDoInBackgroup and read in onAfterDoInBackgroup, so the caller gets exactly
		 * the list that was committed.
		 */
		private List<DecorationImage> items;
		
		public CommitSecondaryItem(Context context) {
			super(context);
		}

		@Override
		public void onAfterDoInBackgroup(CommonResultInfo r) {
			dismissDialog();
			// A result of 1 returns to the caller. Any other value shows the server message and
			// keeps the screen open so the user can retry.
			if(r.getResult() == 1){
				dealResultOk(items);
			}else{
				ActivityUtil.showToast(thisInstance, r.getMsg());
			}
		}

		@Override
		public CommonResultInfo onDoInBackgroup() throws NetworkUnavailableException, HtppApiException, HttpParseException {
			CommonResultInfo info = null;
			try {
				List<ImageItem> imageItems = new ArrayList<ImageItem>();
				
				// Only un-album pictures are committed: those loaded from the server plus those
				// just uploaded. If there are none, an empty list is sent.
				if(AlbumInitHelper.isChooseUnAlbumPic()){
					imageItems.addAll(AlbumInitHelper.getChoosedPicUnAlbumList());
				}
				
				items = PictureUtil.convertImageItemToImageBeanWithIP(imageItems);
				info = DecorationApplication.getInstance().getApi()
						.commitHouseCheckWorkOrderSecondaryItem(HouseCheckSecondaryItemActivity.this.info.getW_id(), items);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return info;
		}
		
		/**
		 * Each error path also closes the upload dialog, which would otherwise stay on screen.
		 */
		@Override
		protected void onNetworkUnavailable() {
			super.onNetworkUnavailable();
			dismissDialog();
		}

		@Override
		protected void onHttpRequestError() {
			super.onHttpRequestError();
			dismissDialog();
		}

		@Override
		protected void onParseError() {
			super.onParseError();
			dismissDialog();
		}
		
		/**
		 * loading_Dialog is non-null here because this task only starts from the upload callback,
		 * after getLoadingDialog has run.
		 */
		private void dismissDialog(){
			if (loading_Dialog.isShowing()) {
				loading_Dialog.dismiss();
			}
		}
	}

	@Override
	public void onBackPressed() {
		// The confirmation appears only after a user change to the images. Confirming uses the
		// normal back behaviour, and cancelling keeps the screen open.
		if(isImgChange){
			String dialog_msg = "您添加的图片将被删除，你确认退出吗？";
			CustomDialogUtil.showCustomerDialog(thisInstance, getString(R.string.text_dialog_msg_prompt), dialog_msg, getString(R.string.text_apply_submit), getString(R.string.text_apply_cancel),new ConfirmDialogListener(){
				@Override
				public void onPositive(DialogInterface dialog) {
					HouseCheckSecondaryItemActivity.super.onBackPressed();
				}
				@Override
				public void onNegative(DialogInterface dialog) {
				}});
		}else{
			super.onBackPressed();
		}
		
	}

	/**
	 * Set by every user-driven grid update and never cleared.
	 */
	private boolean isImgChange = false;
	
	@Override
	public void onSetEditActivityImgs() {
		isImgChange = true;	
	}

	@Override
	public void onSetEditActivityProblems(List<WorkOrderCheckProblemInfo> result) {
		
	}
	
}
