/*
 * Creates or edits a problem entry with a description, advice and pictures, and returns it to the
 * caller as a WorkOrderCheckProblemInfo under ADD_P_PROBLEM. Pictures are tracked in
 * AlbumInitHelper's two lists: pictures the entry already had go to the non-album list, and new
 * album or camera picks go to the chosen list. On submit the fields are checked, new pictures are
 * uploaded through HttpApi, and dealResultOk folds the uploaded images into the non-album list
 * before building the result. isCanSubmit blocks repeat submits while an upload runs, and
 * isDialogDismissByBackKey lets a cancelled upload's result be ignored. finish empties the
 * helper's lists.
 */
package com.jalrarix.sdecoration.ui.workorder;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.jalrarix.core.inter.ConfirmDialogListener;
import com.jalrarix.core.util.ActivityUtil;
import com.jalrarix.core.view.LoadingDialog;
import com.jalrarix.sdecoration.R;
import com.jalrarix.sdecoration.api.HttpApi;
import com.jalrarix.sdecoration.application.DecorationApplication;
import com.jalrarix.sdecoration.model.DecorationImage;
import com.jalrarix.sdecoration.model.WorkOrderCheckProblemInfo;
import com.jalrarix.sdecoration.ui.choosephotoview.HorizontalCommonChoosePhotoView;
import com.jalrarix.sdecoration.ui.picture.AlbumInitHelper;
import com.jalrarix.sdecoration.ui.picture.BaseEditPictureActivity;
import com.jalrarix.sdecoration.ui.picture.ImageItem;
import com.jalrarix.sdecoration.ui.util.CustomDialogUtil;
import com.jalrarix.sdecoration.ui.util.CustomProgressDialog;
import com.jalrarix.sdecoration.ui.util.PictureUtil;
import com.jalrarix.sdecoration.ui.view.Topbar;

import java.util.ArrayList;
import java.util.List;

public class WorkOrderAddProblemActivity extends BaseEditPictureActivity {
    public static final String ADD_P_PROBLEM = "problem";
    private Topbar topbar;
    private HorizontalCommonChoosePhotoView choosePhotoView;
    private EditText problem_name;
    private EditText suggest;
    private WorkOrderCheckProblemInfo problemInfo;
    private DecorationApplication app;
    private String intent_problem_name;
    private String intent_suggest;
    private LoadingDialog loadingDialog;
    private boolean isImgChange = false;
    private boolean isDialogDismissByBackKey = false;
    private boolean isCanSubmit = true;

    @Override
    public void onBackPressed() {
        // Leaves at once only when no picture changed and both fields are blank; otherwise a
        // confirmation dialog decides.
        if (!isImgChange && TextUtils.isEmpty(problem_name.getText().toString().trim()) && TextUtils.isEmpty(suggest.getText().toString().trim())) {
            super.onBackPressed();
        } else {
            CustomDialogUtil.showCustomerDialog(thisInstance, R.string.text_dialog_msg_prompt, R.string.text_dialog_hint_context, R.string.text_apply_submit, R.string.text_apply_cancel, new ConfirmDialogListener() {
                @Override
                public void onPositive(DialogInterface dialog) {
                    // Qualified super call, because a plain super here would refer to the
                    // anonymous listener, not the activity.
                    WorkOrderAddProblemActivity.super.onBackPressed();

                }

                @Override
                public void onNegative(DialogInterface dialog) {
                }
            });
        }
    }

    @Override
    protected void preparedCreate(Bundle arg0) {
        setContentView(R.layout.layout_add_problem_activity);
        AlbumInitHelper.init(true);
        this.app = (DecorationApplication) mApplication;
        problemInfo = (WorkOrderCheckProblemInfo) getIntent().getSerializableExtra(ADD_P_PROBLEM);
        // When editing, the text is kept until initView creates the fields. The existing images go
        // to the non-album list, which the upload never posts, so they are not sent again.
        if (problemInfo != null) {
            intent_problem_name = problemInfo.getP_desc();
            intent_suggest = problemInfo.getP_advice();
            AlbumInitHelper.upDateChoosedPicUnAlbumList(PictureUtil.convertImageBeamToImageItem(problemInfo.getP_imgs()));
        }
    }

    @Override
    protected void initView() {
        topbar = (Topbar) findViewById(R.id.topbar);
        topbar.setTitle("添加问题");
        topbar.setRightButton("完成");
        topbar.setRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stays false from the start of a submission until the loading dialog is
                // dismissed, so repeated taps do nothing.
                if (isCanSubmit) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    View focusView = thisInstance.getCurrentFocus();
                    if (imm.isActive() && focusView != null) {
                        imm.hideSoftInputFromWindow(
                                focusView.getWindowToken(), 0);
                    }
                    // Checks run in order (pictures, description, advice); the first one missing
                    // shows a toast and stops the submission.
                    if (!AlbumInitHelper.isChoosePic()) {
                        ActivityUtil.showToast(thisInstance, "请添加评价图片后，在进行提交");
                    } else if (TextUtils.isEmpty(problem_name.getText().toString().trim())) {
                        ActivityUtil.showToast(thisInstance, "请添加问题描述后，在进行提交");
                    } else if (TextUtils.isEmpty(suggest.getText().toString().trim())) {
                        ActivityUtil.showToast(thisInstance, "请添加问题建议后，在进行提交");
                    } else {
                        isCanSubmit = false;
                        // Only pictures picked from the album or camera need uploading; otherwise
                        // the result is built at once with no new images.
                        if (AlbumInitHelper.isChooseAlbumPic()) {
                            loadingDialog = getLoadingDialog();
                            if (!loadingDialog.isShowing()) {
                                loadingDialog
                                        .show();
                            }
                            app.getApi().postDecorationImg(AlbumInitHelper.getChoosedPicList(), new HttpApi.ImgCallback() {
                                @Override
                                public void result(ArrayList<DecorationImage> imgList) {
                                    if (loadingDialog.isShowing()) {
                                        loadingDialog
                                                .dismiss();
                                    }
                                    // If the user cancelled the dialog with Back, the late result
                                    // is dropped and the flag reset so the next submission is
                                    // handled normally.
                                    if (!isDialogDismissByBackKey) {
                                        dealResultOk(imgList);
                                    } else {
                                        isDialogDismissByBackKey = false;
                                    }
                                }

                                @Override
                                public void badResult() {
                                    // The failure toast appears only while the dialog is still
                                    // showing, so a user who cancelled is not told about the
                                    // failure.
                                    isDialogDismissByBackKey = false;
                                    if (loadingDialog.isShowing()) {
                                        loadingDialog
                                                .dismiss();
                                        ActivityUtil.showToast(thisInstance, "与服务器链接错误，图片上传失败");
                                    }
                                }
                            }, thisInstance, false, 0);
                        } else {
                            dealResultOk(null);
                        }
                    }
                }
            }
        });
        choosePhotoView = (HorizontalCommonChoosePhotoView) findViewById(R.id.choose_photo_view);
        problem_name = (EditText) findViewById(R.id.problem_name);
        if (!TextUtils.isEmpty(intent_problem_name)) {
            problem_name.setText(intent_problem_name);
        }
        suggest = (EditText) findViewById(R.id.suggest);
        if (!TextUtils.isEmpty(intent_suggest)) {
            suggest.setText(intent_suggest);
        }


    }

    private void dealResultOk(ArrayList<DecorationImage> imgList) {
        // Guards against a late upload callback setting a result on an activity that is already
        // closing.
        if (!isFinishing()) {
            WorkOrderCheckProblemInfo problemInfo = new WorkOrderCheckProblemInfo();
            problemInfo.setP_desc(problem_name.getText().toString().trim());
            problemInfo.setP_advice(suggest.getText().toString().trim());
            if (imgList != null && imgList.size() > 0) {
                //部分图片没上传成功
                ArrayList<DecorationImage> imgs = new ArrayList<DecorationImage>();
                for (int i = 0; i < imgList.size(); i++) {
                    // Entries with an empty large-image path are left out. The others get the
                    // server prefix on both paths: prefix "srv/" and path "a.jpg" become
                    // "srv/a.jpg".
                    if (!TextUtils.isEmpty(imgList.get(i).getImg_l())) {
                        DecorationImage image = imgList.get(i);
                        String ip = image.getImg_ip();
                        image.setImg_l(ip + image.getImg_l());
                        image.setImg_s(ip + image.getImg_s());

                        imgs.add(image);
                    }
                }
                // The uploaded images join the existing ones, and clearing the album choice means
                // a later submit would not post them a second time.
                AlbumInitHelper.addALLToChoosedPicUnAlbumList(PictureUtil.convertImageBeamToImageItem(imgs));
                //从相册中选择的图片，赋值完毕，需要清空掉相册选的全部图片
                AlbumInitHelper.clearChooseList();
            }
            // If the helper returns no non-album list, p_imgs is left unset on the result.
            if (AlbumInitHelper.getChoosedPicUnAlbumList() != null) {
                problemInfo.setP_imgs(PictureUtil.convertImageItemToImageBeam(AlbumInitHelper.getChoosedPicUnAlbumList()));
            }
            Intent data = new Intent();
            data.putExtra(ADD_P_PROBLEM, problemInfo);
            // 设置结果，并进行传送
            this.setResult(Activity.RESULT_OK, data);
            this.finish();
        }
    }

    @Override
    protected void initData() {
        // Shows pictures already present, such as those loaded from the incoming problem in
        // preparedCreate.
        if (AlbumInitHelper.isChoosePic()) {
            choosePhotoView.updateByList(AlbumInitHelper.getAllChooseList());
        }
    }

    private LoadingDialog getLoadingDialog() {
        // The dialog is built once; cancelling it with Back marks the running upload's result to
        // be ignored.
        if (loadingDialog == null) {
            loadingDialog = new CustomProgressDialog(thisInstance, R.style.dialog, R.string.text_dialog_upload_image);
            loadingDialog.setCancelable(true);
            loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    isDialogDismissByBackKey = true;
                }
            });
        }
        // The dismiss listener is set on every call and re-enables submission however the dialog
        // closes.
        loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                isCanSubmit = true;
            }
        });
        return loadingDialog;
    }

    @Override
    protected void afterGetPicture(List<ImageItem> imageItems) {
        isImgChange = true;
        choosePhotoView.updateByList(AlbumInitHelper.getAllChooseList());
    }

    @Override
    protected void afterTakePicture(ImageItem imageItem) {
        isImgChange = true;
        // The camera picture is marked selected and appended to the chosen list, so it counts as a
        // new picture and is uploaded on submit.
        imageItem.setSelected(true);
        AlbumInitHelper.getChoosedPicList().add(imageItem);
        choosePhotoView.updateByList(AlbumInitHelper.getAllChooseList());
    }

    @Override
    protected void afterEditPictureList(List<ImageItem> imageItems) {
        // The base class handles the edited list first; the strip is then redrawn from the helper.
        super.afterEditPictureList(imageItems);
        isImgChange = true;
        choosePhotoView.updateByList(AlbumInitHelper.getAllChooseList());
    }

    @Override
    public void finish() {
        // Runs on every exit, including after a result is set, so picture choices do not carry
        // over to the next screen that uses AlbumInitHelper.
        AlbumInitHelper.clearAllChooseList();
        super.finish();
    }
}
