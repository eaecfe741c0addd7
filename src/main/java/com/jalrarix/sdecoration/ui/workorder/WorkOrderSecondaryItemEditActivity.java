/*
 * Edits the check result of one secondary item of a work order: unchecked, qualified with photos,
 * or unqualified with a list of problems. The item arrives as an intent extra. If it is already
 * checked, its detail is loaded into one of two pager pages and the two tab rows switch between
 * states, asking first when a switch would drop entered photos or problems. The "完成" button
 * uploads newly picked photos when needed, then CommitSecondaryItem sends the state, the problems
 * and the non-album images; a result of 1 stores the state on the item and finishes with
 * RESULT_OK. Picked photos are held by AlbumInitHelper, which this screen, its picture base class
 * and the qualified page share, and they are cleared in finish().
 */
package com.jalrarix.sdecoration.ui.workorder;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import com.jalrarix.sdecoration.model.WorkOrderCheckProblemInfo;
import com.jalrarix.sdecoration.model.WorkOrderSecondaryItemDetailInfo;
import com.jalrarix.sdecoration.model.WorkOrderSecondaryItemInfo;
import com.jalrarix.sdecoration.task.GetWorkOrderSecondaryItemDetailTask;
import com.jalrarix.sdecoration.ui.adapter.MyFragmentPagerAdapter;
import com.jalrarix.sdecoration.ui.fragment.WorkOrderSecondaryItemEditQualifiedFragment;
import com.jalrarix.sdecoration.ui.fragment.WorkOrderSecondaryItemEditUnQualifiedFragment;
import com.jalrarix.sdecoration.ui.picture.AlbumInitHelper;
import com.jalrarix.sdecoration.ui.picture.BaseEditPictureActivity;
import com.jalrarix.sdecoration.ui.picture.ImageItem;
import com.jalrarix.sdecoration.ui.util.CustomDialogUtil;
import com.jalrarix.sdecoration.ui.util.CustomProgressDialog;
import com.jalrarix.sdecoration.ui.util.PictureUtil;
import com.jalrarix.sdecoration.ui.view.EmptyView;
import com.jalrarix.sdecoration.ui.view.ScrollViewPager;
import com.jalrarix.sdecoration.ui.view.Topbar;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * Receives change callbacks from both pager pages, so the back key can tell whether anything was
 * edited.
 */
public class WorkOrderSecondaryItemEditActivity extends BaseEditPictureActivity implements
		WorkOrderSecondaryItemEditUnQualifiedFragment.SetEditActivityProblems,
		WorkOrderSecondaryItemEditQualifiedFragment.SetEditActivityImgs {

	private Topbar topbar;
	private EmptyView load_fail;
	private LinearLayout load_success;

	private ScrollViewPager vp;
	private List<Fragment> pagerFragments;
	private MyFragmentPagerAdapter pagerAdapter;

	private CustomProgressDialog loading_Dialog;

	private TextView qualified_tv, unqualified_tv;
	private LinearLayout qualified_ll, unqualified_ll;

	private TextView hint;// 未检测时显示

	/**
	 * The "normal" colour and drawables style an unselected tab and the "second" ones a selected
	 * tab, as applied in initTab.
	 */
	private int color_normal;
	private int color_second;

	private Drawable drawable_right_normal;
	private Drawable drawable_right_second;
	private Drawable drawable_error_normal;
	private Drawable drawable_error_second;
	/**
	 * 0未检测，1已合格，2未合格
	 */
	public static final int UNCHECK = 0, QUALIFIED = 1, UNQUALIFIED = 2;

	private DecorationApplication app;

	/**
	 * Set when the upload dialog is cancelled. The image upload callback reads it to skip the
	 * commit and then resets it to false.
	 */
	private boolean isDialogDismissByBackKey = false;

	/**
	 * Creates the progress dialog once and reuses it. It is cancelable, so the back key can close
	 * it during an upload.
	 */
	private CustomProgressDialog getLoadingDialog() {
		if (loading_Dialog == null) {
			loading_Dialog = new CustomProgressDialog(thisInstance, R.style.dialog, R.string.text_dialog_upload_image);
			loading_Dialog.setCancelable(true);
			loading_Dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					// A back-key cancel of this dialog. The upload callback reads the flag to skip
					// the commit and then resets it.
					isDialogDismissByBackKey = true;
				}
			});
		}
		return loading_Dialog;
	}

	private WorkOrderSecondaryItemEditQualifiedFragment qualifiedFragment;
	private WorkOrderSecondaryItemEditUnQualifiedFragment unQualifiedFragment;

	private WorkOrderSecondaryItemInfo info;

	private String c_node_name;

	/**
	 * Both start at -1 until preparedCreate copies the item's stored result. old_qualified_state
	 * keeps that loaded value so the back key can detect a changed state.
	 */
	private int current_qualified_state = -1;
	private int old_qualified_state = -1;

	/**
	 * Tapping the tab that is already selected does nothing. Leaving the unqualified tab with
	 * problems entered, or the qualified tab with photos picked, asks for confirmation first. The
	 * first argument to dealClick is a pager page, so UNCHECK (0) selects the qualified page and
	 * QUALIFIED (1) selects the unqualified page.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.qualified_ll:
				if (current_qualified_state == UNQUALIFIED) {
					if (problems.size() > 0) {
						showStateChangeDialog(UNCHECK, QUALIFIED);
					} else {
						dealClick(UNCHECK, QUALIFIED);
					}
				} else if (current_qualified_state == UNCHECK) {
					dealClick(UNCHECK, QUALIFIED);
				}
				break;
			case R.id.unqualified_ll:
				if (current_qualified_state == QUALIFIED) {
					if (AlbumInitHelper.isChoosePic()) {
						showStateChangeDialog(QUALIFIED, UNQUALIFIED);
					} else {
						dealClick(QUALIFIED, UNQUALIFIED);
					}
				} else if (current_qualified_state == UNCHECK) {
					dealClick(QUALIFIED, UNQUALIFIED);
				}
				break;

			default:
				break;
			}
		}
	};

	/**
	 * The positive button only closes the dialog and leaves the user on the screen. The negative
	 * button finishes the activity without committing.
	 */
	private void showCommitDialog(int msg) {
		CustomDialogUtil.showCustomerDialog(thisInstance, R.string.text_dialog_msg_prompt, msg,
				R.string.text_apply_submit, R.string.text_dialog_sec_item_commit, new ConfirmDialogListener() {

					@Override
					public void onPositive(DialogInterface dialog) {

					}

					@Override
					public void onNegative(DialogInterface dialog) {
						finish();
					}
				});
	}

	/**
	 * Switches to the given state and shows the given pager page. The right button is installed
	 * here for an item that was unchecked when opened, because initView only adds it for items
	 * that were already checked.
	 */
	private void dealClick(int index, int state) {
		current_qualified_state = state;
		if (current_qualified_state != UNCHECK) {
			initTopbarRightButton();
		}
		initTab();
		vp.setCurrentItem(index);
		if (current_qualified_state != UNCHECK) {
			hint.setVisibility(View.GONE);
		}
	}

	/**
	 * The two change flags are set only by the page callbacks. problems is replaced by the server
	 * list or by the unqualified page, and its size decides both the switch prompt and whether an
	 * unqualified commit is allowed.
	 */
	private boolean isImgChange = false;
	private List<WorkOrderCheckProblemInfo> problems = new ArrayList<WorkOrderCheckProblemInfo>();
	private boolean isProblemsChange = false;

	/**
	 * Leaving a checked item asks for confirmation only if problems or images changed or the state
	 * differs from the loaded one. Otherwise, or for an unchecked item, the screen closes at once.
	 */
	@Override
	public void onBackPressed() {
		if (current_qualified_state != UNCHECK) {
			if (isProblemsChange || isImgChange || old_qualified_state != current_qualified_state) {
				String dialog_msg = "您添加的评价内容将被删除，你确认退出吗？";
				CustomDialogUtil.showCustomerDialog(thisInstance, getString(R.string.text_dialog_msg_prompt), dialog_msg,
						getString(R.string.text_apply_submit), getString(R.string.text_apply_cancel),
						new ConfirmDialogListener() {

							@Override
							public void onPositive(DialogInterface dialog) {
								WorkOrderSecondaryItemEditActivity.super.onBackPressed();
							}

							@Override
							public void onNegative(DialogInterface dialog) {

							}
						});
			} else {
				super.onBackPressed();
			}
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.layout_workorder_secondaryitem_edit_activity);
		// The item and the node name used as the title come from the launching intent's extras.
		info = (WorkOrderSecondaryItemInfo) getIntent().getSerializableExtra("w_info");
		c_node_name = getIntent().getStringExtra("w_c_node_name");
		if (info == null) {
			finish();
		}

		current_qualified_state = info.getSecondary_item_check_result();
		// Snapshot of the loaded state, compared in onBackPressed.
		old_qualified_state = current_qualified_state;
		app = (DecorationApplication) mApplication;

		AlbumInitHelper.init(true);

	}

	@Override
	protected void initView() {
		topbar = (Topbar) findViewById(R.id.topbar);
		load_fail = (EmptyView) findViewById(R.id.load_fail);
		// Retry hides both the content and the failure view while the detail is fetched again.
		load_fail.setFailRetryListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				load_success.setVisibility(View.GONE);
				load_fail.setVisibility(View.GONE);
				initDescData();
			}
		});
		load_success = (LinearLayout) findViewById(R.id.load_success);

		topbar.setTitle(c_node_name);
		// For an unchecked item the button is added later by dealClick, once a tab is chosen.
		if (current_qualified_state != UNCHECK) {
			initTopbarRightButton();
		}

		vp = (ScrollViewPager) findViewById(R.id.vp);
		qualified_tv = (TextView) findViewById(R.id.qualified_tv);
		unqualified_tv = (TextView) findViewById(R.id.unqualified_tv);
		qualified_ll = (LinearLayout) findViewById(R.id.qualified_ll);
		qualified_ll.setOnClickListener(onClickListener);
		unqualified_ll = (LinearLayout) findViewById(R.id.unqualified_ll);
		unqualified_ll.setOnClickListener(onClickListener);
		hint = (TextView) findViewById(R.id.hint);
	}

	private void initTopbarRightButton() {
		topbar.setRightButton("完成");
		topbar.setRightListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Commit rules per state: unchecked never commits, qualified may commit through a
				// photo upload, and unqualified commits only with at least one problem.
				switch (current_qualified_state) {
				case UNCHECK:
					showCommitDialog(R.string.text_dialog_sec_item_commit0);
					break;
				case QUALIFIED:
					// Newly picked photos must be uploaded before the commit so that their server
					// paths can be sent with it.
					if (AlbumInitHelper.isChoosePic()) {

						loading_Dialog = getLoadingDialog();
						if (!loading_Dialog.isShowing()) {
							loading_Dialog.show();
						}

						app.getApi().postDecorationImg(AlbumInitHelper.getChoosedPicList(), new HttpApi.ImgCallback() {

							@Override
							public void result(ArrayList<DecorationImage> imgList) {
								// If the dialog is still up, its text changes to the problems
								// upload while the commit runs.
								if (loading_Dialog.isShowing()) {
									loading_Dialog.setResId(R.string.text_dialog_upload_problems, true);
									loading_Dialog.show();
								}

								// A back-key cancel during the upload drops the commit. Without a
								// cancel, commit runs even when the upload returned a null or
								// empty list.
								if (!isDialogDismissByBackKey) {
									if (imgList != null && imgList.size() > 0) {
										ArrayList<DecorationImage> imgs = new ArrayList<DecorationImage>();
										for (int i = 0; i < imgList.size(); i++) {
											// Entries with no large-image path are skipped and are
											// not committed.
											if (TextUtils.isEmpty(imgList.get(i).getImg_l())) {
												continue;
											}
											DecorationImage image = imgList.get(i);
											// The server returns paths without their host part.
											// Each path gets img_ip prepended, so img_ip "H" and
											// img_l "/a.jpg" become "H/a.jpg".
											String ip = image.getImg_ip();
											image.setImg_l(ip + image.getImg_l());
											image.setImg_s(ip + image.getImg_s());
											imgs.add(image);
										}
										// Uploaded images move into the un-album list, which is
										// the list CommitSecondaryItem sends. The picked list is
										// then emptied.
										AlbumInitHelper.addALLToChoosedPicUnAlbumList(PictureUtil
												.convertImageBeamToImageItem(imgs));
										AlbumInitHelper.clearChooseList();
									}
									commit();
								} else {
									isDialogDismissByBackKey = false;
								}
							}

							@Override
							public void badResult() {
								// A failed upload only closes the dialog and clears the cancel flag.
								// No commit is made.
								isDialogDismissByBackKey = false;
								if (loading_Dialog.isShowing()) {
									loading_Dialog.dismiss();
								}

							}
						}, thisInstance, false, 0);
					} else {
						// Qualified with no new photos only shows the prompt and does not commit.
						showCommitDialog(R.string.text_dialog_sec_item_commit1);
					}
					break;
				case UNQUALIFIED:

					// Unqualified needs at least one problem. With an empty list the prompt is
					// shown instead of a commit.
					if (problems.size() > 0) {
						loading_Dialog = getLoadingDialog();

						if (!loading_Dialog.isShowing()) {
							loading_Dialog.setResId(R.string.text_dialog_upload_problems);
							loading_Dialog.show();
						}
						commit();
					} else {
						showCommitDialog(R.string.text_dialog_sec_item_commit2);
					}

					break;

				default:
					break;
				}

			}
		});
	}

	/**
	 * setCompoundDrawables draws a drawable at its bounds, so each icon's bounds are set to its
	 * minimum size here, before initTab uses them.
	 */
	private void initChooseResourse() {
		color_normal = getResources().getColor(R.color.light_grag);
		color_second = getResources().getColor(R.color.main_text_color);

		drawable_right_normal = getResources().getDrawable(R.drawable.icon_right_second);
		drawable_right_normal.setBounds(0, 0, drawable_right_normal.getMinimumWidth(),
				drawable_right_normal.getMinimumHeight());

		drawable_right_second = getResources().getDrawable(R.drawable.icon_right_normal);
		drawable_right_second.setBounds(0, 0, drawable_right_second.getMinimumWidth(),
				drawable_right_second.getMinimumHeight());

		drawable_error_normal = getResources().getDrawable(R.drawable.icon_error_second);
		drawable_error_normal.setBounds(0, 0, drawable_error_normal.getMinimumWidth(),
				drawable_error_normal.getMinimumHeight());

		drawable_error_second = getResources().getDrawable(R.drawable.icon_error_normal);
		drawable_error_second.setBounds(0, 0, drawable_error_second.getMinimumWidth(),
				drawable_error_second.getMinimumHeight());
	}

	/**
	 * Resets both tabs to the unselected look, then highlights the current state. An unchecked
	 * item shows the hint and hides the pager, and dealClick hides the hint again once a state is
	 * picked.
	 */
	private void initTab() {
		qualified_tv.setTextColor(color_normal);
		qualified_tv.setCompoundDrawables(drawable_right_normal, null, null, null);
		unqualified_tv.setTextColor(color_normal);
		unqualified_tv.setCompoundDrawables(drawable_error_normal, null, null, null);
		switch (current_qualified_state) {
		case UNCHECK:
			hint.setVisibility(View.VISIBLE);
			vp.setVisibility(View.GONE);

			break;
		case QUALIFIED:
			vp.setVisibility(View.VISIBLE);
			qualified_tv.setTextColor(color_second);
			qualified_tv.setCompoundDrawables(drawable_right_second, null, null, null);
			break;
		case UNQUALIFIED:
			vp.setVisibility(View.VISIBLE);
			unqualified_tv.setTextColor(color_second);
			unqualified_tv.setCompoundDrawables(drawable_error_second, null, null, null);
			break;

		default:
			break;
		}
	}

	/**
	 * The page order is relied on elsewhere: page 0 is the qualified page and page 1 is the
	 * unqualified page, which is why a state minus 1 gives its page.
	 */
	private void initFragment() {
		qualifiedFragment = new WorkOrderSecondaryItemEditQualifiedFragment();
		qualifiedFragment.setOnSetEditActivityImgsListener(this);
		unQualifiedFragment = new WorkOrderSecondaryItemEditUnQualifiedFragment();
		unQualifiedFragment.setOnSetEditActivityProblemsListener(this);

		pagerFragments = new ArrayList<Fragment>();
		pagerFragments.add(qualifiedFragment);
		pagerFragments.add(unQualifiedFragment);

		pagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), pagerFragments);
		vp.setAdapter(pagerAdapter);
	}

	/**
	 * The colours and drawables must exist before initTab, and the fragments before initDescData
	 * pushes loaded data into them.
	 */
	@Override
	protected void initData() {
		initChooseResourse();
		initFragment();
		initTab();
		initDescData();

	}

	/**
	 * Only checked items have detail to load. For example, QUALIFIED (1) shows page 0 and
	 * UNQUALIFIED (2) shows page 1.
	 */
	private void initDescData() {
		if (current_qualified_state != UNCHECK) {
			vp.setCurrentItem(current_qualified_state - 1);
			new GetWorkOrderSecondaryItemDetailTask(thisInstance, info.getW_id(), info.getSecondary_item_id(),
					new DealResultListener<WorkOrderSecondaryItemDetailInfo>() {

						@Override
						public void dealResult(WorkOrderSecondaryItemDetailInfo result) {
							// Shows the content before filling the page with the result.
							doFailLayout(true);
							afterDealResult(result);
						}
					}) {

				@Override
				public void load_fail(String reason) {
					// Without a reason the failure view keeps its current text.
					if (!TextUtils.isEmpty(reason)) {
						load_fail.setFailReason(reason);
					}
					doFailLayout(false);
				}
			}.execute();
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
	 * The loaded detail goes only to the page of the current state. Qualified images are added to
	 * the un-album list so they are sent again on commit.
	 */
	private void afterDealResult(WorkOrderSecondaryItemDetailInfo result) {
		switch (current_qualified_state) {
		case UNCHECK:

			break;
		case QUALIFIED:
			List<DecorationImage> lists = result.getQualified_imgs();
			if (lists != null && lists.size() > 0) {
				AlbumInitHelper.upDateChoosedPicUnAlbumList(PictureUtil.convertImageBeamToImageItem(lists));
				qualifiedFragment.updateGridByList(AlbumInitHelper.getAllChooseList(), true);
			}

			break;
		case UNQUALIFIED:
			// Replacing problems here makes a later tab switch prompt and an unqualified commit
			// see the loaded problems.
			problems = result.getProblems();
			unQualifiedFragment.setData(result);
			break;

		default:
			break;
		}
	}

	/**
	 * On confirm it switches state and discards what the old state collected: picked photos and
	 * the qualified grid, or the unqualified page's problems.
	 */
	private void showStateChangeDialog(final int index, final int state) {
		CustomDialogUtil.showCustomerDialog(thisInstance, R.string.text_dialog_msg_prompt,
				R.string.text_workorder_check_change, R.string.text_apply_submit, R.string.text_apply_cancel,
				new ConfirmDialogListener() {

					@Override
					public void onPositive(DialogInterface dialog) {
						dealClick(index, state);
						if (AlbumInitHelper.isChoosePic()) {
							AlbumInitHelper.clearAllChooseList();
							qualifiedFragment.clearList();
						}
						if (problems.size() > 0) {
							unQualifiedFragment.clearData();
						}
					}

					@Override
					public void onNegative(DialogInterface dialog) {

					}
				});
	}

	/**
	 * No commit is started once the activity is finishing.
	 */
	private void commit() {
		if (!isFinishing()) {
			new CommitSecondaryItem(thisInstance).execute();
		}
	}

	/**
	 * Posts the check result. Each failure path and the normal completion close the progress
	 * dialog.
	 */
	class CommitSecondaryItem extends CommonAsyncTask<CommonResultInfo> {

		public CommitSecondaryItem(Context context) {
			super(context);
		}

		@Override
		public void onAfterDoInBackgroup(CommonResultInfo r) {
			dismissDialog();
			// A result of 1 means success. Any other value shows the server's message and keeps
			// the screen open.
			if (r.getResult() == 1) {
				dealResultOk();
			} else {
				ActivityUtil.showToast(thisInstance, r.getMsg());
			}
		}

		@Override
		public CommonResultInfo onDoInBackgroup() throws NetworkUnavailableException, HtppApiException,
				HttpParseException {
			try {
				HttpApi api = app.getApi();
				List<ImageItem> imageItems = new ArrayList<ImageItem>();
				// Only the un-album list is sent, which holds the loaded images and the newly
				// uploaded ones after the upload callback.
				if (AlbumInitHelper.isChooseUnAlbumPic()) {
					imageItems.addAll(AlbumInitHelper.getChoosedPicUnAlbumList());
				}
				// The unqualified page's problems are passed whatever the current state is.
				return api.commitSecondaryItemWorkOrder(app.getLoginUser().getU_id(), info.getW_id(),
						info.getSecondary_item_id(), current_qualified_state, unQualifiedFragment.getAllProblems(),
						PictureUtil.convertImageItemToImageBeam(imageItems));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return null;
			}
		}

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

		private void dismissDialog() {
			if (loading_Dialog.isShowing()) {
				loading_Dialog.dismiss();
			}
		}
	}

	/**
	 * Stores the committed state on the item and returns the launching intent as the result before
	 * closing.
	 */
	private void dealResultOk() {
		Intent data = getIntent();
		info.setSecondary_item_check_result(current_qualified_state);
		setResult(RESULT_OK, data);
		finish();
	}

	/**
	 * A null list clears the current problems. Otherwise the given list replaces them. Either way
	 * the screen counts as changed for the back-key prompt.
	 */
	@Override
	public void onSetEditActivityProblems(List<WorkOrderCheckProblemInfo> result) {
		if (result == null) {
			problems.clear();
		} else {
			problems = result;
		}
		isProblemsChange = true;
	}

	@Override
	public void onSetEditActivityImgs() {
		isImgChange = true;
	}

	/**
	 * After photos are picked, taken or edited, the qualified grid is redrawn from the full choose
	 * list.
	 */
	@Override
	protected void afterGetPicture(List<ImageItem> imageItems) {
		qualifiedFragment.updateGridByList(AlbumInitHelper.getAllChooseList());
	}

	@Override
	protected void afterTakePicture(ImageItem imageItem) {
		// A taken photo is marked selected and added to the picked list, so the next upload
		// includes it.
		imageItem.setSelected(true);
		AlbumInitHelper.getChoosedPicList().add(imageItem);
		qualifiedFragment.updateGridByList(AlbumInitHelper.getAllChooseList());
	}

	@Override
	protected void afterEditPictureList(List<ImageItem> imageItems) {
		super.afterEditPictureList(imageItems);
		qualifiedFragment.updateGridByList(AlbumInitHelper.getAllChooseList());
	}

	/**
	 * Clears all picture selections whenever the screen closes, so the next screen starts with
	 * none.
	 */
	@Override
	public void finish() {
		AlbumInitHelper.clearAllChooseList();
		super.finish();
	}
}
