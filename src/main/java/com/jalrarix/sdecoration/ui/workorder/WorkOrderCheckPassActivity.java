/*
 * Shows a swipeable gallery of the qualified images for one secondary item of a work order.
 * preparedCreate reads the item and the top bar title from intent extras. initData then sends a
 * GetWorkOrderSecondaryItemDetailTask. Its success callback shows the content layout and turns
 * getQualified_imgs into ImageItem entries for the pager, while its failure override shows the
 * empty view, which offers a retry. A single image-loading listener shows the loading dialog while
 * a picture loads and stores each decoded bitmap on the matching ImageItem in picList. A counter
 * text tracks the pager as "current/total".
 */
package com.jalrarix.sdecoration.ui.workorder;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrarix.core.activity.BaseCommonActivity;
import com.jalrarix.core.util.ActivityUtil;
import com.jalrarix.core.view.LoadingDialog;
import com.jalrarix.sdecoration.R;
import com.jalrarix.sdecoration.interfaces.DealResultListener;
import com.jalrarix.sdecoration.model.DecorationImage;
import com.jalrarix.sdecoration.model.WorkOrderSecondaryItemDetailInfo;
import com.jalrarix.sdecoration.model.WorkOrderSecondaryItemInfo;
import com.jalrarix.sdecoration.task.GetWorkOrderSecondaryItemDetailTask;
import com.jalrarix.sdecoration.ui.adapter.PictureViewPagerAdapter;
import com.jalrarix.sdecoration.ui.picture.ImageItem;
import com.jalrarix.sdecoration.ui.util.PictureUtil;
import com.jalrarix.sdecoration.ui.view.EmptyView;
import com.jalrarix.sdecoration.ui.view.PictureViewPager;
import com.jalrarix.sdecoration.ui.view.Topbar;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.List;

/**
 * 功能描述：工单详情图片
 */
public class WorkOrderCheckPassActivity extends BaseCommonActivity {

    /**
     * Read from the "w_info" extra; its work order id and secondary item id key the detail
     * request, and when it is null initDescData sends nothing.
     */
    private WorkOrderSecondaryItemInfo info;

    /**
     * Title for the top bar, read from the "w_c_node_name" extra.
     */
    private String c_node_name;

    private Topbar topbar;
    private EmptyView load_fail;
    private LinearLayout load_success;

    private TextView num;
    private PictureViewPager img_vp;
    private PictureViewPagerAdapter adapter;

    /**
     * The same list handed to the adapter; the loading listener and the page counter both read it,
     * so initImg_vp assigns it before the adapter can start any load.
     */
    private List<ImageItem> picList;

    /**
     * Created in initView through getLoadingDialog and reused by every image load's start and
     * finish callbacks.
     */
    private LoadingDialog loadingDialog;

    @Override
    protected void preparedCreate(Bundle savedInstanceState) {
        setContentView(R.layout.layout_workorder_checkpass_activity);
        info = (WorkOrderSecondaryItemInfo) getIntent().getSerializableExtra(
                "w_info");
        c_node_name = getIntent().getStringExtra("w_c_node_name");

    }

    @Override
    protected void initView() {
        topbar = (Topbar) findViewById(R.id.topbar);
        load_fail = (EmptyView) findViewById(R.id.load_fail);
        // Retry hides both layouts and reissues the request; the task's success or failure
        // callback decides which one becomes visible again.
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
        num = (TextView) findViewById(R.id.num);
        img_vp = (PictureViewPager) findViewById(R.id.img_vp);
        loadingDialog=getLoadingDialog(thisInstance);
    }

    /**
     * Handed to the pager adapter: the dialog is shown while an image loads, dismissed on failure,
     * completion or cancel, and a toast reports a failure.
     */
    private ImageLoadingListener listener=new ImageLoadingListener() {
        @Override
        public void onLoadingStarted(String imageUri, View view) {
            loadingDialog.show();
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            loadingDialog.dismiss();
            ActivityUtil.showToast(thisInstance, R.string.load_error);
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            loadingDialog.dismiss();
            // Every ImageItem whose path equals the loaded URI and has no bitmap yet receives it;
            // an item that already holds a bitmap keeps it, and duplicate paths all get the same
            // bitmap.
            for(ImageItem imageItem:picList){
                if(imageItem.getImagePath().equals(imageUri)&&imageItem.getBitmap()==null){
                    imageItem.setBitmap(loadedImage);
                }
            }

        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
            loadingDialog.dismiss();
        }
    };

    /**
     * Binds a new adapter over the converted images and keeps the counter in step with paging.
     */
    private void initImg_vp(List<ImageItem> imageItems) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        picList=imageItems;
        adapter = new PictureViewPagerAdapter(fragmentManager, imageItems,listener);
        img_vp.setAdapter(adapter);
        img_vp
                .setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                    @Override
                    public void onPageSelected(int position) {
                        // Positions are zero-based, so the third of five pages reads "3/5".
                        num.setText((position + 1) + "/" + picList.size());
                    }

                    @Override
                    public void onPageScrolled(int arg0, float arg1, int arg2) {

                    }

                    @Override
                    public void onPageScrollStateChanged(int arg0) {

                    }
                });
        img_vp.setCurrentItem(0);
        // Set by hand because selecting the page that is already current does not fire
        // onPageSelected; with four images this shows "1/4".
        num.setText("1/" + picList.size());
    }

    @Override
    protected void initData() {
        initDescData();
    }

    private void initDescData() {
        // Without the item extra no request is made and the layouts stay as the layout file sets
        // them.
        if(info!= null){
            new GetWorkOrderSecondaryItemDetailTask(thisInstance , info.getW_id() ,
                    info.getSecondary_item_id() , new DealResultListener<WorkOrderSecondaryItemDetailInfo>() {
                @Override
                public void dealResult(WorkOrderSecondaryItemDetailInfo result) {
                    // The content layout is shown before filling it, even when the result is null.
                    doFailLayout(true);
                    afterDealResult(result);
                }
            }){
                @Override
                public void load_fail(String reason) {
                    // An empty reason leaves the empty view's current message in place.
                    if(!TextUtils.isEmpty(reason)){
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

    private void afterDealResult(WorkOrderSecondaryItemDetailInfo result) {
        if (result!= null) {
            List<DecorationImage> decorationImages=result.getQualified_imgs();
            List<ImageItem> imageItems=PictureUtil.convertImageBeamToImageItem(decorationImages);
            // When conversion returns null the pager gets no adapter and the counter is never set.
            if(imageItems!=null){
                initImg_vp(imageItems);
            }
        }
    }

    /**
     * Builds one cancelable dialog with the big-image layout on first call; later calls return
     * that instance and ignore the context argument.
     */
    public LoadingDialog getLoadingDialog(Context context) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(context, R.style.dialog);
            loadingDialog.setResLayout(R.layout.dialog_decoration_big_image);
            loadingDialog.setCancelable(true);
        }
        return loadingDialog;
    }
}
